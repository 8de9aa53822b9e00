/*
 * Lets the user pick one reunification site from among the sites of the buildings already chosen,
 * and returns it through the static StartReunificationActivity.selectedSite. loadSites starts from
 * the earlier site and gathers the sites that buildingSitesMap lists for each selected building.
 * It drops repeated site ids, sorts the result and binds it to the adapter, whose listener updates
 * selectedSite on each pick. Every exit (the back arrow, system back and the hidden save view)
 * writes selectedSite back, sets result code 1 and finishes. The static handler is created after
 * loading and holds the activity weakly.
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
import com.zallania.jalsatec.adapter.ReunificationSitesAdapter;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartReunificationSitesActivity extends BaseActivity {
    TextView titleView, sendView;
    ImageView backButton;

    ListView siteListView;
    ReunificationSitesAdapter siteAdapter;
    List<PlaceInfo> sites = new ArrayList<>();
    /**
     * Stays null until a site is carried over or picked; writing back a null leaves the shared
     * value null.
     */
    PlaceInfo selectedSite = null;
    /**
     * Site ids already added, with the id as a string for both key and value; only the key is
     * looked up.
     */
    Map<String, String> addedSiteIds = new HashMap<>();

    /**
     * Static so other code can post to the open screen; replaced on each onCreate.
     */
    public static MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Constants.isChromeBook)
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start_reunification_sites);

        initViews();
        loadSites();
        setListeners();

        handler = new MyHandler(this);
    }

    public void setListeners() {
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes back whatever is current, even if nothing was picked, in which case the
                // carried-over site is stored again.
                StartReunificationActivity.selectedSite = selectedSite;
                setResult(1);
                StartReunificationSitesActivity.this.finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow saves exactly like the save view.
                StartReunificationActivity.selectedSite = selectedSite;
                setResult(1);
                StartReunificationSitesActivity.this.finish();
            }
        });
    }

    public void initViews() {
        titleView = findViewById(R.id.tv_common_title);
        backButton = findViewById(R.id.back_btn);

        titleView.setText(R.string.REUNIFY_StartReunificationActivity_str6);

        sendView = findViewById(R.id.tv_send);
        // The save view is hidden, so the back arrow and system back are the visible ways out.
        sendView.setVisibility(View.GONE);
        sendView.setText(R.string.save);

        siteListView = findViewById(R.id.lv_sites);
    }

    public void loadSites() {
        // The earlier site is carried over whole, so an exit without a new pick keeps all its fields.
        if(StartReunificationActivity.selectedSite != null) {
            selectedSite = StartReunificationActivity.selectedSite;
        }

        // With no building-to-site entries or no selected buildings the list stays empty, but the
        // adapter is still built and bound below.
        if(StartReunificationActivity.buildingSitesMap.size() > 0) {
            if(StartReunificationActivity.selectedBuildings != null && StartReunificationActivity.selectedBuildings.size() > 0) {
                for(int i = 0; i < StartReunificationActivity.selectedBuildings.size(); i++) {
                    SchoolContact selectedBuilding = StartReunificationActivity.selectedBuildings.get(i);
                    String selectedBuildingId = selectedBuilding.getId();

                    // A building with no entry in the map adds no sites.
                    if(StartReunificationActivity.buildingSitesMap.get(selectedBuildingId) != null) {
                        List<PlaceInfo> sitesForBuilding = StartReunificationActivity.buildingSitesMap.get(selectedBuildingId);
                        for(int j = 0; j < sitesForBuilding.size(); j++) {
                            PlaceInfo placeInfo = sitesForBuilding.get(j);

                            // skip sites already added for another building
                            String existed = addedSiteIds.get("" + placeInfo.getId());
                            // Example: building A lists sites 1 and 2, and building B lists 2 and
                            // 3. Site 2 from B is found in addedSiteIds and skipped, giving 1, 2,
                            // 3 before sorting.
                            if(existed == null) {
                                sites.add(placeInfo);
                                // Recorded right after adding, so a site repeated within one
                                // building's own list is also added only once.
                                addedSiteIds.put("" + placeInfo.getId(), "" + placeInfo.getId());
                            }
                        }
                    }
                }
            }
        }

        // Deduplication happens before sorting, so the copy kept for a repeated site is the one
        // from the earliest selected building.
        Collections.sort(sites, SortUtils.reunifySitesComparator);
        // The adapter receives the carried-over site along with the list. The listener only
        // records each pick locally, and nothing shared changes until an exit.
        siteAdapter = new ReunificationSitesAdapter(StartReunificationSitesActivity.this, sites, selectedSite, new ReunificationSitesAdapter.SiteSelectListener() {
            @Override
            public void onSiteSelected(PlaceInfo pi) {
                selectedSite = pi;
            }
        });

        siteListView.setAdapter(siteAdapter);
    }

    @Override
    public void onBackPressed() {
        // System back skips super and instead stores the site and finishes, like the back arrow.
        StartReunificationActivity.selectedSite = selectedSite;
        setResult(1);
        StartReunificationSitesActivity.this.finish();
    }

    public static class MyHandler extends Handler {
        WeakReference<StartReunificationSitesActivity> activityRef;
        public MyHandler(StartReunificationSitesActivity activity) {
            activityRef = new WeakReference<StartReunificationSitesActivity>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages are ignored once the activity has been collected or is finishing.
            if(activityRef.get() != null && !activityRef.get().isFinishing()) {
                if(msg.what == 1) {
                    String jstrs = msg.getData().getString("resultData");
                }
            }
            super.handleMessage(msg);
        }
    }
}
