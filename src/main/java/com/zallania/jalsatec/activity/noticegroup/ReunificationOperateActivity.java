package com.zallania.jalsatec.activity.noticegroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.ReunificationOperateAdapter4;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.OrderList;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.reunification.activity.ChooseReunificationSiteActivity;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.PendingChatCache;
import com.zallania.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * The reunification screen of a group's reunification (Intent extra "reunification_id"): lists the
 * reunification's students of one state (1 to 4, the list adapter's operate type) with the actions
 * the user's reunification role (currentTab) may take on them, and finds a student by a scanned or
 * typed id, or asks the server about a scanned code. The statics hold the session the
 * reunification screens share.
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

    private static final int[] STATE_TABS = {R.id.tv_operate_state1, R.id.tv_operate_state2,
            R.id.tv_operate_state3, R.id.tv_operate_state4};

    /** The students of the shown state, which the adapter opens and closes rows in. */
    private final List<AlertRecord> students = new ArrayList<>();
    private int operateType = 1;
    private ReunificationOperateAdapter4 studentAdapter;
    private ListView studentList;
    private TextView resultText;

    /** While a row is swiped the list does not take the gesture for scrolling. */
    private final ReunificationOperateAdapter4.TouchCallback swipeCallback = new ReunificationOperateAdapter4.TouchCallback() {
        @Override
        public void onSwipeStart() {
            studentList.requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onSwipeExpandChanged(boolean expanded) {
            // the adapter keeps which row is open (expandedStudentId)
        }

        @Override
        public void onSwipeMove() {
            studentList.requestDisallowInterceptTouchEvent(true);
        }
    };

    private class OperateHandler extends Handler {
        OperateHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9 && !msg.getData().containsKey("id")) {
                // the statistics screen's back (it does not close itself): back on this screen
                for (Activity screen : new ArrayList<>(Constants.activities)) {
                    if (screen instanceof ReunificationStaticsActivity) {
                        screen.finish();
                    }
                }
            } else if (msg.what == 9) {
                showStudent(msg.getData().getString("id"));
            } else if (msg.what == 23) {
                // a student row's tap (ReunificationOperateAdapter4): the student and its parents
                // from the server, as the search screen asks for them
                NoticeSender.requestReunificationParentInfo(msg.getData().getString("stuId"),
                        ChatActivity.currentGroup2.getGroupId(), currentTab);
            } else if (msg.what == 21) {
                openLookup(msg.getData().getString("data"));
            } else if (msg.what == 1) {
                queueStudentList(msg.getData().getString("data"));
            } else if (msg.what == 22) {
                // a student released (release_reunification_student_res): the list as the
                // server now keeps it
                requestStudentList();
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
        UserInfo me = ChatActivity.memberCache.get("" + Constants.shortNum);
        if (me != null) {
            currentTab = me.getLevel();
        }
        studentList = (ListView) findViewById(R.id.lv_students);
        for (int tab : STATE_TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        findViewById(R.id.iv_scan).setOnClickListener(this);
        findViewById(R.id.tv_statistics).setOnClickListener(this);
        findViewById(R.id.tv_staff_site).setOnClickListener(this);
        showState(1);
        requestStudentList();
    }

    /**
     * Asks the server for the reunification's students since the state this device holds (the
     * group's student_status_seq); the answer comes as what 1.
     */
    private void requestStudentList() {
        if (ChatActivity.currentGroup2 != null) {
            long groupId = ChatActivity.currentGroup2.getGroupId();
            NoticeSender.sendReunificationStatus(groupId, getSharedPreferences("New_Reunification_Stu" + groupId,
                    MODE_PRIVATE).getInt("student_status_seq", 0), endTime);
        }
    }

    /**
     * The server's student list (new_notice_group_reunification_status_res): the whole list
     * (type 2, or 1 at its address) or the changes since this device's state (4, or 3 at its
     * address), which PendingChatCache's worker stores; it tells this screen (what 16 to 18) to
     * list them. The reunification it names is the one this screen shows.
     */
    private void queueStudentList(String data) {
        try {
            JSONObject res = new JSONObject(data);
            if (res.optInt("result") != 1) {
                return;
            }
            Bundle task = new Bundle();
            task.putInt("type", res.getInt("type"));
            task.putInt("student_status_seq", res.getInt("student_status_seq"));
            task.putInt("local_student_status_seq", res.optInt("local_student_status_seq"));
            task.putString("group_id", res.getString("group_id"));
            task.putString("latest_reunification_id", res.getString("latest_reunification_id"));
            task.putString("student_status_xml_content", res.optString("student_status_xml_content"));
            task.putString("reunificationUrl", res.optString("reunificationUrl"));
            task.putString("filePath", getFilesDir() + "/reunification_student" + res.getString("group_id") + ".xml");
            endTime = res.getLong("latest_reunification_id");
            PendingChatCache.pendingBundles.add(task);
            new PendingChatCache().startReunificationWorker();
        } catch (JSONException e) {
            Logger.log(TAG, "student list error=" + e);
        }
    }

    /** Lists the students in this state, with the actions the adapter offers for it. */
    private void showState(int state) {
        operateType = state;
        // a missing student's row shows the missing reason, the others the comment
        studentAdapter = new ReunificationOperateAdapter4(this, students, currentTab, state == 1, state, swipeCallback);
        studentAdapter.setItemClickListener(new ReunificationOperateAdapter4.ItemClickListener() {
            @Override
            public void onNodeClick(AlertRecord node) {
                Intent release = new Intent(ReunificationOperateActivity.this, ReunificationReleaseActivity.class);
                release.putExtra("student", node);
                startActivityForResult(release, 1);
            }
        });
        studentList.setAdapter(studentAdapter);
        refreshStudents();
    }

    private void refreshStudents() {
        students.clear();
        if (ChatActivity.currentGroup2 != null) {
            students.addAll(new ReunificationStudentDb(this).queryListByState("" + operateType,
                    "" + ChatActivity.currentGroup2.getGroupId(), endTime, 1));
        }
        studentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            refreshStudents();
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null && ChatActivity.currentGroup2 != null) {
            // a scanned code (a student's or a parent's): the server names it (what 21)
            NoticeSender.requestReunificationParentInfo(data.getStringExtra("qrcode"),
                    ChatActivity.currentGroup2.getGroupId(), currentTab);
        }
    }

    /**
     * The server's answer to a lookup (JNIMsgProxy.get_reunification_parent_info_res): a parent's
     * code (qrCodeType 1) opens the parent's details, a student's its scan result with the stored
     * student, as the search screen opens them.
     */
    private void openLookup(String data) {
        try {
            JSONObject res = new JSONObject(data);
            if (res.getInt("resultCode") != 1) {
                return;
            }
            Intent intent = new Intent(this, res.getInt("qrCodeType") == 1
                    ? ReunificationStudentDetailsActivity.class : ReunifyScanStuIdResultActivity.class);
            intent.putExtra("data", data);
            AlertRecord record = res.has("data") ? new ReunificationStudentDb(this).queryStudent(
                    res.getJSONObject("data").optString("stuId"), "" + ChatActivity.currentGroup2.getGroupId(), endTime) : null;
            if (record != null) {
                intent.putExtra("student", record);
            }
            startActivity(intent);
        } catch (JSONException e) {
            Logger.log(TAG, "lookup answer error=" + e);
        }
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
            return;
        }
        if (v.getId() == R.id.iv_scan) {
            startActivityForResult(new Intent(this, CaptureActivity.class)
                    .putExtra("type", Constants.SCAN_REUNIFICATION_PARENT), 2);
            return;
        }
        if (v.getId() == R.id.tv_statistics) {
            // the reunification's students counted by state, and its sites' map
            startActivity(new Intent(this, ReunificationStaticsActivity.class));
            return;
        }
        if (v.getId() == R.id.tv_staff_site) {
            // where the user stands at the reunification's sites
            startActivity(new Intent(this, ChooseReunificationSiteActivity.class));
            return;
        }
        for (int i = 0; i < STATE_TABS.length; i++) {
            if (v.getId() == STATE_TABS[i]) {
                showState(i + 1);
            }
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
