/*
 * Lets the user choose reunification buildings from a list and hands the choice back to
 * StartReunificationActivity through its static selectedBuildings list. onCreate builds the views,
 * then loadSchools fills the list with one leading entry followed by ChatActivity.buildingList
 * sorted in place, seeds the selectedSchools map from the earlier choice and creates the static
 * handler. The adapter is given the same selectedSchools map, and every exit (back arrow, system
 * back and the hidden save view) rewrites selectedBuildings from that map, sets result code 1 and
 * finishes. A message with what 1 rebuilds the list the same way while keeping the current
 * selection.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.adapter.ChooseReunificationSchoolAdapter2;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StartReunificationBuildingsActivity extends BaseActivity {
    TextView titleView, sendView;
    ImageView backButton;
    ListView schoolListView;
    ChooseReunificationSchoolAdapter2 schoolAdapter;
    List<SchoolContact> schoolList = new ArrayList<>();
    /**
     * Selection keyed by the building id as a string, so one building picked twice is held once.
     * The adapter receives this same map object, and the exits read it back from here.
     */
    Map<String, SchoolContact> selectedSchools = new HashMap<>();

    /**
     * Static so other code can post to the open screen; it is replaced each time loadSchools runs
     * and holds the activity only through a weak reference.
     */
    public static MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a Chromebook the screen is kept awake while this activity is open.
        if(Constants.isChromeBook)
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_start_reunification_buildings);

        initViews();
        loadSchools();
        setListeners();
    }

    public void setListeners() {
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so the shared list ends up holding exactly the map's entries. The
                // order written follows the HashMap's key iteration, not the order the buildings
                // were shown or picked.
                StartReunificationActivity.selectedBuildings.clear();
                Iterator<String> iterator = selectedSchools.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    SchoolContact value = selectedSchools.get(key);
                    StartReunificationActivity.selectedBuildings.add(value);
                }

                // Result code 1 is set on every exit, so the caller gets the same code whether or
                // not anything changed.
                setResult(1);
                StartReunificationBuildingsActivity.this.finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow stores the picks the same way as the save view, so leaving never
                // discards them.
                StartReunificationActivity.selectedBuildings.clear();
                Iterator<String> iterator = selectedSchools.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    SchoolContact value = selectedSchools.get(key);
                    StartReunificationActivity.selectedBuildings.add(value);
                }

                setResult(1);
                StartReunificationBuildingsActivity.this.finish();
            }
        });
    }

    public void initViews() {
        titleView = findViewById(R.id.tv_common_title);
        backButton = findViewById(R.id.back_btn);

        titleView.setText(R.string.REUNIFY_StartReunificationActivity_str5);

        sendView = findViewById(R.id.tv_send);
        // The save view is hidden, so the back arrow and system back are the visible ways out, and
        // both store the picks.
        sendView.setVisibility(View.GONE);
        sendView.setText(R.string.save);

        schoolListView = findViewById(R.id.lv_schools);
    }

    public void loadSchools() {
        schoolList.clear();

        // leading entry placed before the sorted buildings
        SchoolContact schoolContact = new SchoolContact();
        // Built fresh on each load with item type 1 and only a localized name set, unlike the
        // building rows that follow.
        schoolContact.setItemType(1);
        schoolContact.setName(getString(R.string.REUNIFY_StartReunificationActivity_str7));
        schoolList.add(schoolContact);

        // Sorts the shared ChatActivity.buildingList itself, so every other reader of that list
        // also sees the new order.
        Collections.sort(ChatActivity.buildingList, SortUtils.ReunificationSelectBuildComparator);

        schoolList.addAll(ChatActivity.buildingList);

        // Reseeded from the earlier choice: if the selected buildings have ids 5 and 9, the map
        // becomes keys "5" and "9". Two entries with one id collapse into one.
        selectedSchools.clear();
        for(int i = 0; i < StartReunificationActivity.selectedBuildings.size(); i++) {
            SchoolContact sc = StartReunificationActivity.selectedBuildings.get(i);
            selectedSchools.put("" + sc.getId(), sc);
        }

        // The adapter gets this activity's list and map; notifyDataSetChanged after setAdapter
        // redraws it with the seeded selection.
        schoolAdapter = new ChooseReunificationSchoolAdapter2(StartReunificationBuildingsActivity.this, schoolList, selectedSchools);
        schoolListView.setAdapter(schoolAdapter);
        schoolAdapter.notifyDataSetChanged();

        // Created only after the adapter exists, because a what 1 message replaces and redraws
        // that adapter.
        handler = new MyHandler(StartReunificationBuildingsActivity.this);
    }

    public static class MyHandler extends Handler {
        WeakReference<StartReunificationBuildingsActivity> activityRef = null;

        public MyHandler(StartReunificationBuildingsActivity activity) {
            activityRef = new WeakReference<StartReunificationBuildingsActivity>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages that arrive after the activity has been collected, or while it is
            // finishing, are ignored.
            if(activityRef.get() != null && !activityRef.get().isFinishing()) {
                if (msg.what == 1) {
                    // Rebuilds the list exactly as loadSchools does but leaves selectedSchools
                    // untouched, so picks made on screen survive a refresh.
                    activityRef.get().schoolList.clear();

                    SchoolContact schoolContact = new SchoolContact();
                    schoolContact.setItemType(1);
                    schoolContact.setName(activityRef.get().getString(R.string.REUNIFY_StartReunificationActivity_str7));
                    activityRef.get().schoolList.add(schoolContact);

                    Collections.sort(ChatActivity.buildingList, SortUtils.ReunificationSelectBuildComparator);

                    activityRef.get().schoolList.addAll(ChatActivity.buildingList);
                    // A new adapter is set rather than notifying the old one; it is built over the
                    // same list and map objects.
                    activityRef.get().schoolAdapter = new ChooseReunificationSchoolAdapter2(activityRef.get(), activityRef.get().schoolList, activityRef.get().selectedSchools);
                    activityRef.get().schoolListView.setAdapter(activityRef.get().schoolAdapter);
                    activityRef.get().schoolAdapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        // System back skips super and instead stores the picks and finishes, just like the back
        // arrow.
        StartReunificationActivity.selectedBuildings.clear();
        Iterator<String> iterator = selectedSchools.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            SchoolContact value = selectedSchools.get(key);
            StartReunificationActivity.selectedBuildings.add(value);
        }

        setResult(1);
        StartReunificationBuildingsActivity.this.finish();
    }
}
