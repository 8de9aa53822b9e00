/*
 * Runs the screen that starts a reunification: it loads building and site details, lets the user
 * pick buildings and a site, then passes a start request with a typed description to the chat
 * screen's handler. onCreate resets the static selection state, shows a loading dialog and asks
 * for building details. When a building details message (what 5) reaches the static uiHandler, it
 * fills buildingSitesMap keyed by building id. Each time the building or site picker returns,
 * onActivityResult recounts the sites of the selected buildings, keeps or clears selectedSite and
 * decides whether Send is enabled. Sending shows a second loading dialog that uiHandler closes on
 * message 3 (then finishing) or 4 (then showing an error), while details mode sends the user to
 * the reunification operation flow by user level instead.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

/**
 * Screen state is held partly in instance fields and partly in public static fields; the static
 * ones outlive any single instance, so onCreate resets them before each use.
 */
@SuppressLint("NewApi")
public class StartReunificationActivity extends BaseActivity implements
        OnClickListener {
    TextView titleText;
    TextView sendText;
    ImageView backButton;
    ListView schoolListView;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a
     * building pick (1) from a site pick (2).
     */
    final int REQUEST_SELECT_BUILDINGS = 1;
    final int REQUEST_SELECT_SITES = 2;
    /**
     * Static, so code outside this instance can post to it; set in initMessageHandler and cleared
     * in onDestroy only while it still is this instance's handler.
     */
    public static Handler uiHandler;
    RelativeLayout roleAssignmentLayout;
    TextView selectedRiskText;
    TextView buildingsCountText;
    /**
     * Both loading dialogs are cancelable, so the user may close one before its reply arrives;
     * messages 3 and 4 then find isShowing() false and do nothing.
     */
    ContentDialog sendLoadingDialog;
    ContentDialog buildingLoadingDialog;
    /**
     * Starts true, so the keyboard toggle after sending runs only once something sets it to false.
     */
    boolean keyboardShown = true;
    /**
     * Buildings the user has picked, read here through SchoolContact.getBuildingId() to look up
     * their sites.
     */
    public static List<SchoolContact> selectedBuildings = new ArrayList<SchoolContact>();
    /**
     * Sites per building id, filled from the building details message; an entry may hold an empty
     * list when a building has no sites.
     */
    public static Map<String, List<PlaceInfo>> buildingSitesMap = new HashMap<String, List<PlaceInfo>>();
    /**
     * Site chosen for the reunification; null means none, which keeps Send disabled whenever the
     * selected buildings have any site.
     */
    public static PlaceInfo selectedSite = null;
    /**
     * Reset in onCreate together with the other static selection state.
     */
    public static int siteCountState = 0;
    View reunificationSchoolView, reunificationSiteView;
    boolean showDetails = false;
    String reunificationExtra = "";
    /**
     * Set once a building details message is handled; while it stays false, every onActivityResult
     * sends the details request again.
     */
    boolean buildingsLoaded = false;
    /**
     * This instance's own handler, kept so onDestroy can drop its queued messages and tell whether
     * the static uiHandler has since been replaced by another instance.
     */
    private Handler ownUiHandler;

    final String TAG = "StartReunificationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Chromebook builds the window keeps the screen on while this screen is shown.
        if (Constants.isChromeBook){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Static state from an earlier visit is wiped first, so sites, buildings or a selected
        // site left by another instance do not carry over.
        buildingSitesMap.clear();
        ChatActivity.checkInPending = false;
        setContentView(R.layout.activity_start_reunification);
        selectedBuildings.clear();
        selectedSite = null;
        siteCountState = 0;
        // initViews must run before initMessageHandler, which hides reunificationSiteView and
        // needs it already looked up.
        initViews();
        initMessageHandler();
        // Captured right after creation, before another instance can overwrite the static field.
        ownUiHandler = uiHandler;
        bindClickListeners();
        buildingsLoaded = false;
        // The loading dialog is shown before the request goes out; it closes when the building
        // details message is handled, whatever its result.
        showBuildingLoadingDialog();
        NoticeSender.sendReunificationBuildings(ChatActivity.buildingList);
    }

    /**
     * Looks up the views and puts the screen into its empty state: no site text, no building
     * count, and a visible but disabled gray Send.
     */
    private void initViews() {

        selectedRiskText = (TextView) findViewById(R.id.tv_selected_risk);
        selectedRiskText.setText("");
        buildingsCountText = (TextView) findViewById(R.id.tv_buildings_count);
        buildingsCountText.setText("");
        reunificationSchoolView = findViewById(R.id.reunification_school_view);
        reunificationSiteView = findViewById(R.id.reunification_site_view);
        roleAssignmentLayout = (RelativeLayout) findViewById(R.id.lay_roleAssignment);

        titleText = (TextView) findViewById(R.id.tv_common_title);
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleText.setText(R.string.REUNIFY_StartReunificationActivity_str3);

        sendText = (TextView) findViewById(R.id.tv_send);
        sendText.setVisibility(View.VISIBLE);
        sendText.setText(R.string.REUNIFY_StartReunificationActivity_str2);
        sendText.setEnabled(false);
        sendText.setTextColor(getResources().getColor(R.color.gray));
        schoolListView = (ListView) findViewById(R.id.lv_schools);
        // In details mode Send leads to the reunification operation flow instead of starting a new
        // one; the label changes only when MainActivity.reunificationMap has an entry for the
        // current group's id as a string.
        showDetails = this.getIntent().getBooleanExtra("isShowDetails",false);
        reunificationExtra = this.getIntent().getStringExtra("Rreunification");
        if (showDetails &&
                ChatActivity.currentGroup2!=null&&
                MainActivity.reunificationMap.get(ChatActivity.currentGroup2.getId()+"") != null) {
            sendText.setText(R.string.REUNIFY_reunifican_enter);
        }
    }

    /**
     * Replaces any building loading dialog that is still showing with a fresh one, so this field
     * never leaves an older one open.
     */
    public void showBuildingLoadingDialog() {
        if (buildingLoadingDialog != null && buildingLoadingDialog.isShowing()) {
            buildingLoadingDialog.dismiss();

        }
        buildingLoadingDialog = new ContentDialog(this,
                R.layout.view_tips_loading2);
        buildingLoadingDialog.setCancelable(true);
        buildingLoadingDialog.setCanceledOnTouchOutside(true);
        buildingLoadingDialog.show();
    }

    /**
     * Same as showBuildingLoadingDialog but for the send request; messages 3 and 4 act only while
     * this dialog is still showing.
     */
    public void showSendLoadingDialog() {
        if (sendLoadingDialog != null && sendLoadingDialog.isShowing()) {
            sendLoadingDialog.dismiss();

        }
        sendLoadingDialog = new ContentDialog(this,
                R.layout.view_tips_loading2);
        sendLoadingDialog.setCancelable(true);
        sendLoadingDialog.setCanceledOnTouchOutside(true);
        sendLoadingDialog.show();
    }

    /**
     * Built with the no-argument Handler constructor, so the handler is bound to the thread
     * calling onCreate, the main thread, and all view updates below run there.
     */
    private void initMessageHandler() {
        reunificationSiteView.setVisibility(View.GONE);
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Message 3: closes the send dialog, clears ChatActivity.checkInPending and
                // finishes; if the dialog was already dismissed or cancelled nothing happens, and
                // exceptions are swallowed.
                if (msg.what == 3) {
                    Logger.log("alexkim", "StartReunificationActivity.msg.what == 3");
                    try {
                        if (sendLoadingDialog != null && sendLoadingDialog.isShowing()) {
                            sendLoadingDialog.dismiss();
                            ChatActivity.checkInPending = false;
                            finish();
                        }
                    } catch (Exception e) {
                    }
                } else if (msg.what == 4) {
                    try {
                        if (sendLoadingDialog != null && sendLoadingDialog.isShowing()) {
                            sendLoadingDialog.dismiss();
                            MyMessageDialog.Builder moreBuilder = new MyMessageDialog.Builder(
                                    StartReunificationActivity.this);
                            moreBuilder.setMessageRes(R.string.REUNIFY_reunification_start_error);
                            moreBuilder.setTitleRes(R.string.dialog_title);
                            moreBuilder.setPositiveButtonRes(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            moreBuilder.setNegativeHidden(true);
                            moreBuilder.buildAlertDialog().show();
                        }
                    } catch (Exception e) {
                    }
                } else if (msg.what == 5) {// building details response
                    // Expects JSON with an int result; a result other than 1 still dismisses the
                    // loading dialog and marks buildings as loaded but leaves buildingSitesMap
                    // untouched.
                    try {
                        String resultString = msg.getData().getString("resultData");
                        DebugLog.log(TAG, "REUNIFICATION_BUILDING_DETAILS_RES resultData=" + resultString);
                        JSONObject jsonObject = new JSONObject(resultString);
                        int reunificationResult = jsonObject.getInt("result");
                        if (buildingLoadingDialog != null && buildingLoadingDialog.isShowing()) {
                            buildingLoadingDialog.dismiss();
                        }
                        // Set before result is checked, so a failed reply also stops
                        // onActivityResult from asking again.
                        buildingsLoaded = true;
                        if (reunificationResult == 1) {
                            JSONArray buildingArray =jsonObject.getJSONArray("buildings");
                            for(int i=0;i<buildingArray.length();i++){
                                JSONObject buildingDic= buildingArray.getJSONObject(i);
                                // The value is unused, but getString throws when name is missing,
                                // which drops the rest of the reply into the outer catch.
                                buildingDic.getString("name");
                                String building_id=buildingDic.getString("building_id");
                                List<PlaceInfo> reunificationSiteEntities = new ArrayList<PlaceInfo>();
                                // A bad site stops reading that building's sites but keeps those
                                // read so far: with three sites where the second lacks address,
                                // the list holds only the first.
                                try {
                                    if (buildingDic.has("sites")) {
                                        JSONArray sitesArray = buildingDic.getJSONArray("sites");
                                        for (int j = 0; j < sitesArray.length(); j++) {
                                            JSONObject siteDic = sitesArray.getJSONObject(j);
                                            String siteName = siteDic.getString("name");
                                            String siteAddress = siteDic.getString("address");
                                            long siteId = siteDic.getLong("id");
                                            PlaceInfo placeInfo = new PlaceInfo();
                                            placeInfo.setTitle(siteName);
                                            placeInfo.setId(siteId);
                                            placeInfo.setAddress(siteAddress);
                                            reunificationSiteEntities.add(placeInfo);
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.log(TAG, "REUNIFICATION_BUILDING_DETAILS_RES error1=" + e.toString());
                                    e.printStackTrace();
                                }
                                // put replaces any earlier list under the same building id, so a
                                // repeated id keeps the last one read.
                                buildingSitesMap.put(building_id, reunificationSiteEntities);
                                Logger.log(TAG, "reunificationSiteEntities size=" + reunificationSiteEntities.size() + " building_id=" + building_id);
                            }
                            Logger.log(TAG, "allBUildingsSitesMap size=" + buildingSitesMap.size());
                            // Same site counting as in onActivityResult; it runs here too because
                            // buildings may already be selected when the details arrive, the
                            // loading dialog being cancelable.
                            if (buildingSitesMap.size() > 0) {
                                if (selectedBuildings != null && selectedBuildings.size() > 0) {
                                    Logger.log(TAG, "selectedBuildings !=null");
                                    // siteCount sums the site lists of all selected buildings, and
                                    // buildings missing from the map add nothing; buildings with
                                    // 0, 1 and 2 sites give 3.
                                    int siteCount = 0;
                                    for (int buildingIndex = 0; buildingIndex < selectedBuildings.size(); buildingIndex++) {
                                        SchoolContact schoolContact = selectedBuildings.get(buildingIndex);
                                        String buildingId = schoolContact.getBuildingId();
                                        if (buildingSitesMap.get(buildingId) != null) {
                                            siteCount += buildingSitesMap.get(buildingId).size();
                                        }
                                        Logger.log(TAG, "siteCount=" + siteCount + " buildingId=" + buildingId);
                                    }
                                    if (siteCount == 0) {
                                        reunificationSiteView.setVisibility(View.GONE);
                                    } else if (siteCount == 1) {
                                        // With exactly one site in total, the only building whose
                                        // list has size 1 owns it, so that site is selected
                                        // automatically; buildings with 0 and 1 sites select the
                                        // second building's site.
                                        for (int buildingIndex = 0; buildingIndex < selectedBuildings.size(); buildingIndex++) {
                                            SchoolContact schoolContact = selectedBuildings.get(buildingIndex);
                                            String buildingId = schoolContact.getBuildingId();
                                            if (buildingSitesMap.get(buildingId) != null && buildingSitesMap.get(buildingId).size() == 1) {
                                                selectedSite = buildingSitesMap.get(buildingId).get(0);
                                                selectedRiskText.setText(selectedSite.getTitle() + "");
                                                break;
                                            }
                                        }
                                        reunificationSiteView.setVisibility(View.VISIBLE);
                                    } else if (siteCount > 1) {
                                        reunificationSiteView.setVisibility(View.VISIBLE);
                                        // With several sites and none picked, Send is disabled; no
                                        // branch here enables Send, which is left to
                                        // onActivityResult.
                                        if (selectedSite == null) {
                                            sendText.setEnabled(false);
                                            sendText.setTextColor(getResources().getColor(R.color.gray));
                                        }
                                    }
                                } else {
                                    reunificationSiteView.setVisibility(View.GONE);
                                }
                            } else {
                                reunificationSiteView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.log(TAG, "REUNIFICATION_BUILDING_DETAILS_RES error=" + e.toString());
                        e.printStackTrace();
                    }
                }

                // Passed on to the base Handler after every message, including those ignored
                // above.
                super.handleMessage(msg);
            }

        };
    }

    /**
     * Used in details mode: offline shows a network error; otherwise the current user is looked up
     * by Constants.shortNum in ChatActivity.memberCache and routed by level, and a user missing
     * from the cache gets no reaction.
     */
    public void enterReunificationOperation() {
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                    StartReunificationActivity.this);
            builder.setMessageRes(R.string.network_error);
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }

                        }
                    });
            builder.setNegativeHidden(true);
            builder.buildAlertDialog().show();
            return;
        }
        UserInfo userEntity = ChatActivity.memberCache.get(Constants.shortNum+"");
        Logger.log("samlee","selectAssignRoleMap userEntity==null"+(userEntity==null));
        DebugLog.log("samlee","selectAssignRoleMap userEntity==null"+(userEntity==null));
        // Level 1: with a reunification for the current group, ReunificationOperateActivity opens;
        // without one, this screen restarts as a fresh instance, whose onCreate clears the static
        // selections.
        if(userEntity!=null&&userEntity.getLevel()==1){
            if(ChatActivity.currentGroup2!=null&&MainActivity.reunificationMap.get(ChatActivity.currentGroup2.getId()+"")!=null) {
                ChatActivity.checkInPending=false;
                Intent reunification = new Intent(StartReunificationActivity.this, ReunificationOperateActivity.class);
                // A failed id lookup is caught and printed, so the operate screen still opens,
                // only without reunification_id.
                try{
                    reunification.putExtra("reunification_id",MainActivity.reunificationMap.get(ChatActivity.currentGroup2.getId()+"").getReunificationId());
                }catch (Exception e){
                    e.printStackTrace();
                }
                startActivity(reunification);
                finish();
            }else {
                ChatActivity.checkInPending=false;
                Intent reunification = new Intent(StartReunificationActivity.this, StartReunificationActivity.class);
                startActivity(reunification);
                finish();
            }
        }else if(userEntity!=null){
            if(ChatActivity.currentGroup2!=null&&MainActivity.reunificationMap.get(ChatActivity.currentGroup2.getId()+"")==null) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                        StartReunificationActivity.this);
                builder.setMessageRes(R.string.REUNIFY_ChatActivity_str26);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
            }else {
                // Also reached when currentGroup2 is null; the id lookup below then throws inside
                // the try and the screen opens without reunification_id.
                ChatActivity.checkInPending=false;
                Intent reunification = new Intent(StartReunificationActivity.this, ReunificationOperateActivity.class);
                try{
                    reunification.putExtra("reunification_id",MainActivity.reunificationMap.get(ChatActivity.currentGroup2.getId()+"").getReunificationId());
                }catch (Exception e){
                    e.printStackTrace();
                }
                startActivity(reunification);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the shared current context each time it comes to the front.
        Constants.mContext = this;
    }

    @Override
    protected void onDestroy() {
        // Queued messages are dropped so none runs after destruction; the static field is cleared
        // only if no newer instance, such as one started by enterReunificationOperation, has
        // installed its own handler.
        if (ownUiHandler != null) {
            ownUiHandler.removeCallbacksAndMessages(null);
            if (uiHandler == ownUiHandler) {
                uiHandler = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Every clickable view routes to this activity's onClick, which branches on the view id.
     */
    private void bindClickListeners() {
        roleAssignmentLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendText.setOnClickListener(this);
        reunificationSchoolView.setOnClickListener(this);
        reunificationSiteView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a building pick, a selected site survives only if its id belongs to one of the
        // now-selected buildings: site 7 of building A stays while A is selected and becomes null
        // once A is dropped. resultCode is not checked, so a cancelled pick is handled the same
        // way.
        if (requestCode == REQUEST_SELECT_BUILDINGS) {
            // Keys and values are both site ids as strings, so the map acts as a set.
            Map<String, String> buildingIdMap = new HashMap<String, String>();
            if (buildingSitesMap.size() > 0) {
                if (selectedBuildings != null && selectedBuildings.size() > 0) {
                    for (int buildingIndex = 0; buildingIndex < selectedBuildings.size(); buildingIndex++) {
                        SchoolContact schoolContact = selectedBuildings.get(buildingIndex);
                        String buildingId = schoolContact.getBuildingId();
                        if (buildingSitesMap.get(buildingId) != null) {
                            List<PlaceInfo> buildingSites = buildingSitesMap.get(buildingId);
                            for (int siteIndex = 0; siteIndex < buildingSites.size(); siteIndex++) {
                                PlaceInfo reunificationSiteEntity = buildingSites.get(siteIndex);
                                if (buildingIdMap.get(reunificationSiteEntity.getId()+"") == null) {
                                    buildingIdMap.put(reunificationSiteEntity.getId()+"", reunificationSiteEntity.getId()+"");
                                }
                            }
                        }
                    }
                }
            }
            if(selectedSite!=null){
                if(buildingIdMap.get(selectedSite.getId()+"")==null){
                    selectedSite=null;
                }
            }
        }
        // Records whether the selected buildings have any site; that decides whether Send also
        // needs a selected site.
        boolean containSites = false;
        Logger.log(TAG, "onActivityResult test requestCode=" + requestCode);
        if (requestCode == REQUEST_SELECT_BUILDINGS || requestCode == REQUEST_SELECT_SITES) {
            DebugLog.log(TAG, "onActivityResult test1 size=" + buildingSitesMap.size());
            if (buildingSitesMap.size() > 0) {
                if (selectedBuildings != null && selectedBuildings.size() > 0) {
                    Logger.log(TAG, "selectedBuildings !=null");
                    int siteCount = 0;
                    for (int buildingIndex = 0; buildingIndex < selectedBuildings.size(); buildingIndex++) {
                        SchoolContact schoolContact = selectedBuildings.get(buildingIndex);
                        String buildingId = schoolContact.getBuildingId();
                        if (buildingSitesMap.get(buildingId) != null) {
                            siteCount += buildingSitesMap.get(buildingId).size();
                        }
                        Logger.log(TAG, "siteCount=" + siteCount + " buildingId=" + buildingId);
                    }
                    if (siteCount == 0) {
                        Logger.log(TAG, "onActivityResult test0");
                        reunificationSiteView.setVisibility(View.GONE);
                        containSites = false;
                    } else if (siteCount == 1) {
                        // As in the message handler, a single site in total is selected without
                        // asking.
                        for (int buildingIndex = 0; buildingIndex < selectedBuildings.size(); buildingIndex++) {
                            SchoolContact schoolContact = selectedBuildings.get(buildingIndex);
                            String buildingId = schoolContact.getBuildingId();
                            if (buildingSitesMap.get(buildingId) != null && buildingSitesMap.get(buildingId).size() == 1) {
                                selectedSite = buildingSitesMap.get(buildingId).get(0);
                                selectedRiskText.setText(selectedSite.getTitle() + "");
                                break;
                            }
                        }
                        Logger.log(TAG, "onActivityResult test2");
                        reunificationSiteView.setVisibility(View.VISIBLE);
                        containSites = true;
                    } else if (siteCount > 1) {
                        Logger.log(TAG, "onActivityResult test2");
                        reunificationSiteView.setVisibility(View.VISIBLE);
                        containSites = true;
                    }
                } else {
                    Logger.log(TAG, "onActivityResult test3");
                    reunificationSiteView.setVisibility(View.GONE);
                    containSites = false;
                }
            } else {
                Logger.log(TAG, "onActivityResult test4");
                reunificationSiteView.setVisibility(View.GONE);
                containSites = false;
            }
            Logger.log(TAG, "onActivityResult test5");
            // Send rule: no buildings selected means disabled; buildings with sites need a
            // selected site; buildings without sites enable it. The building count shows whenever
            // any building is selected.
            if (selectedBuildings.size() == 0) {
                sendText.setEnabled(false);
                sendText.setTextColor(getResources().getColor(R.color.gray));
                buildingsCountText.setText("");
            } else {
                if (containSites) {
                    if (selectedSite != null) {
                        sendText.setEnabled(true);
                        sendText.setTextColor(getResources().getColor(R.color.blue));
                        buildingsCountText.setText(selectedBuildings.size() + "");
                    } else {
                        sendText.setEnabled(false);
                        sendText.setTextColor(getResources().getColor(R.color.gray));
                        buildingsCountText.setText(selectedBuildings.size() + "");
                    }
                } else {
                    sendText.setEnabled(true);
                    sendText.setTextColor(getResources().getColor(R.color.blue));
                    buildingsCountText.setText(selectedBuildings.size() + "");
                }
            }

            // The site text follows selectedSite, so a site cleared above also disappears from the
            // screen.
            if (selectedSite == null) {
                selectedRiskText.setText("");
            } else {
                selectedRiskText.setText(selectedSite.getTitle() + "");
            }
        }
        // Sends the building details request again after any returning pick while no reply has
        // been handled; the loading dialog is not shown again.
        if (!buildingsLoaded){
            NoticeSender.sendReunificationBuildings(ChatActivity.buildingList);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // In details mode Send skips the description dialog and goes through
                // enterReunificationOperation.
                if (showDetails) {
                    enterReunificationOperation();
                } else {
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                StartReunificationActivity.this);
                        builder.setMessageRes(R.string.network_error);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                        return;
                    }
                    MyEditDialog.Builder editbBuilder = new MyEditDialog.Builder(
                            StartReunificationActivity.this);
                    editbBuilder.setTitle(R.string.REUNIFY_StartReunificationActivity_str3);
                    // Caps the description the user can type.
                    editbBuilder.setMaxByteLength(200);
                    editbBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Connectivity is checked again because it may drop while the
                                    // dialog is open.
                                    if (Constants.isOffline) {
                                        MyMessageDialog.Builder builder4 = new MyMessageDialog.Builder(
                                                StartReunificationActivity.this);
                                        builder4.setMessageRes(R.string.network_error);
                                        builder4.setTitleRes(R.string.dialog_title);
                                        builder4.setPositiveButtonRes(R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder4.setNegativeHidden(true);
                                        builder4.buildAlertDialog().show();
                                        return;
                                    }

                                    // Read from MyEditDialog's static currentText after the dialog
                                    // is dismissed.
                                    String desc = MyEditDialog.currentText;
                                    // The request goes to ChatActivity as message 49 only if its
                                    // handler exists; the loading dialog below is shown either
                                    // way.
                                    if (ChatActivity.messageHandler != null) {
                                        Message message = new Message();
                                        message.what = 49;
                                        message.getData().putString("start_reunification_info", desc);
                                        try {
                                            // sites holds at most one object: a selected site with
                                            // id 12 gives [{"id":12}], no site gives [].
                                            JSONArray sites=new JSONArray();
                                            if(selectedSite!=null){
                                                JSONObject site=new JSONObject();
                                                site.put("id",selectedSite.getId());
                                                sites.put(site);
                                            }
                                            message.getData().putString("sites", sites.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        ChatActivity.messageHandler.sendMessage(message);
                                    }
                                    // Closed by message 3 or 4 on uiHandler, or by the user
                                    // cancelling it.
                                    showSendLoadingDialog();
                                    // Runs only while keyboardShown is false, toggling the soft
                                    // keyboard with HIDE_NOT_ALWAYS and setting the flag back to
                                    // true.
                                    if (!keyboardShown) {
                                        keyboardShown = true;
                                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                                INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0,
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                }
                            });
                    editbBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    editbBuilder.create().show();
                }
                break;
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.lay_roleAssignment:
                // Opens role assignment without waiting for a result.
                startActivity(new Intent(this, RoleAssignmentActivity.class));
                break;

            case R.id.reunification_school_view:
                Intent startReunificationBuildingIntent = new Intent(StartReunificationActivity.this,
                        StartReunificationBuildingsActivity.class);
                // Building and site pickers report back through onActivityResult under these
                // request codes.
                startActivityForResult(startReunificationBuildingIntent, REQUEST_SELECT_BUILDINGS);
                break;

            case R.id.reunification_site_view:
                Intent startReunificationSiteIntent = new Intent(StartReunificationActivity.this,
                        StartReunificationSitesActivity.class);
                startActivityForResult(startReunificationSiteIntent, REQUEST_SELECT_SITES);
                break;

            default:
                break;
        }
    }

}
