package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.OrderList;
import com.zallania.jalsatec.entity.PlaceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

/**
 * The reunification screen of a group's reunification (Intent extra "reunification_id"): lists the
 * students of the roster and finds a student by a scanned or typed id. The statics hold the
 * session the reunification screens share.
 */
public class ReunificationOperateActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = "ReunificationOperate";

    /** Told when the reunification's student states change (the list's total is the new sequence). */
    public interface DataCallback {
        void onDataUpdated(OrderList orderList);
    }

    /** This screen's handler under its two names (null while the screen is closed). */
    public static Handler uiHandler;
    public static Handler reunificationHandler;
    public static DataCallback callback;

    /** The reunification in progress (its id) and the site it takes place at. */
    public static long endTime = 0;
    public static PlaceInfo currentInfo;
    public static int currentTab = 0;
    public static int pageIndex = -1;
    public static boolean isInResultPage = false;
    public static boolean isInSession = false;
    public static boolean isClearingData = false;
    public static boolean finishRequested = false;
    public static boolean scanEnabled = true;
    public static boolean closeScan = false;

    /** The roster's students: all of them, the ones the search shows, the checked and the pending. */
    public static List<SchoolContact> allContacts = Collections.synchronizedList(new ArrayList<SchoolContact>());
    public static List<SchoolContact> filteredContacts = Collections.synchronizedList(new ArrayList<SchoolContact>());
    public static List<SchoolContact> checkedContacts = Collections.synchronizedList(new ArrayList<SchoolContact>());
    public static List<SchoolContact> pendingContacts = Collections.synchronizedList(new ArrayList<SchoolContact>());
    public static Map<String, String> nameIndexMap = new ConcurrentHashMap<>();
    public static List<String> pendingStudentIds = Collections.synchronizedList(new ArrayList<String>());
    /** The release's signature/photo files: local paths, and their upload urls. */
    public static List<String> selectedFilePaths = Collections.synchronizedList(new ArrayList<String>());
    public static List<String> selectedFileIds = Collections.synchronizedList(new ArrayList<String>());

    private ArrayAdapter<String> studentAdapter;
    private TextView resultText;

    private class OperateHandler extends Handler {
        OperateHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9) {
                showStudent(msg.getData().getString("id"));
            } else {
                Logger.log(TAG, "handler what=" + msg.what);
                refreshStudents();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reunification_operate);
        endTime = getIntent().getLongExtra("reunification_id", endTime);
        isInSession = true;
        uiHandler = reunificationHandler = new OperateHandler();

        ((TextView) findViewById(R.id.tv_common_title)).setText(R.string.reunification_operate_title);
        findViewById(R.id.back_btn).setOnClickListener(this);
        resultText = (TextView) findViewById(R.id.tv_search_result);
        studentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lv_students)).setAdapter(studentAdapter);
        refreshStudents();
    }

    private void refreshStudents() {
        studentAdapter.clear();
        synchronized (allContacts) {
            for (SchoolContact contact : allContacts) {
                studentAdapter.add(contact.getName());
            }
        }
        studentAdapter.notifyDataSetChanged();
    }

    /** Shows the student with this id in this reunification, or that there is none. */
    private void showStudent(String id) {
        isInResultPage = true;
        AlertRecord record = null;
        if (id != null && ChatActivity.currentGroup2 != null) {
            record = new ReunificationStudentDb(this).queryStudent(id, "" + ChatActivity.currentGroup2.getGroupId(), endTime);
        }
        resultText.setText(record == null ? getString(R.string.reunification_student_not_found) : record.getName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        uiHandler = reunificationHandler = null;
        isInSession = false;
        isInResultPage = false;
        super.onDestroy();
    }
}
