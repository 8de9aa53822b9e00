/*
 * Shows a settings screen where the user turns automatic downloads on or off for checklists,
 * rosters, contacts, organization maps and resource maps, and can clear cached organization data.
 * onCreate runs initViews, which finds views and decides which rows are visible, then
 * bindClickListeners, then refreshSwitchStates, which opens the per-account preferences that
 * onClick later writes to. Each switch flips a static flag in Constants, swaps the icon and saves
 * the flag. Clearing data runs resetUserData on a worker thread, and that thread posts message 1
 * to WeakActivityHandler on the main thread to dismiss the loading dialog.
 */
package com.zallania.jalsatec.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.ResourceMapDao;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NetworkAddressUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import logging.Logger;

/**
 * Every click in the screen comes to this activity's onClick, which tells the views apart by id.
 */
public class AutoUpdateSettingActivity extends BaseActivity implements View.OnClickListener {

    View autoView;
    View resourceMapAutoView;
    View resourceDocAutoView;
    View checklistAutoView;
    View rosterAutoView;
    View orgMapAutoView;
    ImageView rosterSwitch;
    ImageView contactSwitch;
    ImageView checklistSwitch;
    ImageView mapSwitch;
    ImageView resourceDocSwitch; // resource document switch
    ImageView resourceMapSwitch; // resource map switch
    /**
     * Created in initViews on the main thread, so messages sent from the clear-data worker thread
     * are handled on the main thread.
     */
    WeakActivityHandler handler;
    LinearLayout rosterLayout;
    View rosterSplitView;
    View contactLay;
    View contactLaySplitLine;
    ImageView backButton;
    TextView titleView;
    /**
     * Number of auto-download rows that initViews leaves visible. It starts at 0 and is only ever
     * incremented, so the count is right only if initViews runs once for each instance.
     */
    int visibleItemCount = 0;
    /**
     * Set by refreshSwitchStates. onClick writes through it, so it must be set before any switch
     * is tapped.
     */
    SharedPreferences autoDownPrefs;
    View clearDataLayout;
    /**
     * Loading indicator shown while resetUserData runs. The user can cancel it, and message 1
     * dismisses it only if it is still showing.
     */
    ContentDialog loadingDialog;

    View splitView1,splitView2;

    /**
     * Clears per-account cached data and marks dependent screens as changed. It runs on the
     * clear-data worker thread, not the UI thread. It reads Constants.mContext and
     * Constants.account, so onCreate or onResume must have set them first.
     */
    public void resetUserData() {
        ResourceMapDao resourceMapDao = new ResourceMapDao();
        // Download timestamps are cleared first, so the resource requests that follow are not
        // skipped because of old timestamps.
        resourceMapDao.clearDownFileTimestamps();
        // Network requests are made only when online. The worker thread sets Constants.isOffline
        // before calling this method when no network is available.
        if(!Constants.isOffline){
            NoticeSender.requestMapResources(1);
            NoticeSender.requestDocResources(1);

            resourceMapDao.getAllUnDownMaps();
        }

        // These are static lists shared with other screens, so clearing them here empties the
        // roster everywhere until it is loaded again.
        RosterReader.studentRosters.clear();
        RosterReader.unitRosters.clear();

        // MySettingsActivity's two offline flags are both set to match Constants.isOffline: both
        // false when online, both true when offline.
        if(!Constants.isOffline){
            MySettingsActivity.wasOffline = false;
            MySettingsActivity.isOffline = false;
        }else{
            MySettingsActivity.isOffline = true;
            MySettingsActivity.wasOffline = true;
        }

        RosterDatabase rosterDatabase = new RosterDatabase();
        rosterDatabase.resetSchoolVersion(Constants.account);
        // Per-account preferences named "xml" plus the account. Only a whitelist of keys survives
        // the clear below.
        SharedPreferences xmlpre = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
        Map<String, ?> allxml = xmlpre.getAll();
        Editor ed = xmlpre.edit();

        Iterator iter = allxml.entrySet().iterator();
        String Role = "";
        String  Name = "";
        String Shortnum = "";
        String ip = "";
        long LoginShortnum = 0;
        String Bizdomainid = "";
        String Bizgroupid = "";
        boolean isSupportorganization = false;
        long my_organization_shortnum = 0;
        // Each local holds the value to write back when its key is missing or unreadable. The five
        // support flags default to true through getBoolean, and the fast-alert flag defaults to
        // MainActivity's current value.
        boolean is_support_first_fastalert = MainActivity.isFastAlertFirstShow;
        boolean isSupportSafety = xmlpre.getBoolean("isSupportSafety",true);//是否支持 safety
        boolean is_support_alert = xmlpre.getBoolean("isSupportAlert",true);//是否支持 alert
        boolean is_support_notice = xmlpre.getBoolean("isSupportNotice",true);//是否支持 notice
        boolean is_support_notice_onFly = xmlpre.getBoolean("isSupportNoticeCreate",true);//是否支持 OnFlyNotice
        boolean is_support_alertGroup_onFly = xmlpre.getBoolean("isSupportAlertGroupCreate",true);//是否支持 OnFly 的 AlertGroup

        // Each entry is cast to the type expected for its key. If the cast fails, the exception is
        // caught and that key keeps its default. For example, a "loginShortNum" stored as an
        // Integer fails the Long cast, so 0 is written back.
        while (iter.hasNext()) {
            try{
                Entry entry = (Entry) iter.next();
                String key = (String) entry.getKey();
                Logger.log("lu", "xmlshrepreference key=" + key);
                if (key.equals("name")) {
                    Name = (String) entry.getValue();
                }
                if (key.equals("ip")) {
                    ip = (String) entry.getValue();
                }
                if (key.equals("shortNum")) {
                    Shortnum = (String) entry.getValue();
                }
                if (key.equals("loginShortNum")) {
                    LoginShortnum = (Long) entry.getValue();
                }
                if (key.equals("role")) {
                    Role = (String) entry.getValue();
                }
                if (key.equals("bizGroupId")) {
                    Bizgroupid = (String) entry.getValue();
                }
                if (key.equals("bizDomainId")) {
                    Bizdomainid = (String) entry.getValue();
                }
                if (key.equals("isSupportorganization")) {
                    isSupportorganization = (Boolean) entry.getValue();
                }
                if (key.equals("organization_shortnum")){
                    my_organization_shortnum = (Long) entry.getValue();
                }
                if (key.equals("isSupportFastAlertFirstShow")){
                    is_support_first_fastalert = (Boolean) entry.getValue();
                }
                if (key.equals("isSupportSafety")){
                    isSupportSafety = (Boolean) entry.getValue();
                }
                if (key.equals("isSupportAlert")){
                    is_support_alert = (Boolean) entry.getValue();
                }
                if (key.equals("isSupportNotice")){
                    is_support_notice = (Boolean) entry.getValue();
                }
                if (key.equals("isSupportNoticeCreate")){
                    is_support_notice_onFly = (Boolean) entry.getValue();
                }
                if (key.equals("isSupportAlertGroupCreate")){
                    is_support_alertGroup_onFly = (Boolean) entry.getValue();
                }
            }catch (Exception e){
                // skip entries of an unexpected type
            }
        }

        // The values are already held in locals at this point. The first commit empties the file,
        // and the second commit writes the kept keys back, so for a short time the preferences are
        // empty.
        ed.clear();
        ed.commit();
        // Every whitelisted key is written back even if it was missing before, with its default,
        // for example "" for name or 0 for organization_shortnum.
        ed.putString("name", Name);
        ed.putString("ip", ip);
        ed.putString("shortNum", Shortnum);
        ed.putLong("loginShortNum", LoginShortnum);
        ed.putString("role", Role);
        ed.putString("bizDomainId", Bizdomainid);
        ed.putString("bizGroupId", Bizgroupid);
        ed.putLong("organization_shortnum",my_organization_shortnum);
        ed.putBoolean("isSupportorganization", isSupportorganization);
        ed.putBoolean("isSupportFastAlertFirstShow",is_support_first_fastalert);
        ed.putBoolean("isSupportSafety",isSupportSafety);
        ed.putBoolean("isSupportAlert",is_support_alert);
        ed.putBoolean("isSupportNotice",is_support_notice);
        ed.putBoolean("isSupportNoticeCreate",is_support_notice_onFly);
        ed.putBoolean("isSupportAlertGroupCreate",is_support_alertGroup_onFly);
        ed.commit();

        // Setting these static change flags tells the contact and emergency views to reload the
        // next time they are used.
        if (Constants.internal_contact_url != null && !Constants.internal_contact_url.equals("")) {
            JNIMsgProxy.isContactChanged = true;
        }

        // Failures while reading schools are swallowed, so a database error leaves
        // isEmgListChanged unchanged and does not stop the reset.
        try {
            List<SchoolContact> schoolListForContact = rosterDatabase.getSchools(RosterReader.rosterDate, Constants.account);
            if (schoolListForContact != null && schoolListForContact.size() > 0) {
                EmergencyXmlManager.isEmgListChanged = true;
            }
        } catch (Exception e) {

        }

        // EvacutionActivity is marked changed only when at least one roster unit exists, and every
        // unit is then deselected.
        if(EmergencyXmlManager.mapRosterUnits != null){
            Iterator<Entry<String, ItemInfo>> iterator = EmergencyXmlManager.mapRosterUnits.entrySet().iterator();
            if(iterator.hasNext()){
                EvacutionActivity.isChanged = true;
            }
            while (iterator.hasNext()) {
                ItemInfo itemInfo = iterator.next().getValue();
                itemInfo.setSelected(false);
            }
        }
        if (EmergencyXmlManager.emergencyContactEntry != null && !EmergencyXmlManager.emergencyContactEntry.getContent().equals("")) {
            EmergencyXmlManager.emergencyContactChanged = true;
        }

        // Only one main screen is notified. BusinessMainActivity gets message 29 when its handler
        // exists; otherwise MainActivity gets 90. If neither handler exists, no message is sent.
        if (BusinessMainActivity.mainHandler != null) {
            BusinessMainActivity.mainHandler.sendEmptyMessage(29);
        } else {
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(90);
            }
        }
    }

    /**
     * The icons follow the static Constants flags, not values read from autoDownPrefs. This method
     * only opens the per-account file so that onClick can save later changes.
     */
    public void refreshSwitchStates() {
        // The file name includes the account, so each account keeps its own switch settings.
        autoDownPrefs = getSharedPreferences("auto_down_settings_" + Constants.account, MODE_PRIVATE);
        if (Constants.autoDownChecklist) {
            checklistSwitch.setImageResource(R.mipmap.switch_on_icon);
        } else {
            checklistSwitch.setImageResource(R.mipmap.switch_off_icon);
        }
        if (Constants.autoDownRoster) {
            rosterSwitch.setImageResource(R.mipmap.switch_on_icon);
        } else {
            rosterSwitch.setImageResource(R.mipmap.switch_off_icon);
        }
        if (Constants.autoDownContact) {
            contactSwitch.setImageResource(R.mipmap.switch_on_icon);
        } else {
            contactSwitch.setImageResource(R.mipmap.switch_off_icon);
        }
        if (Constants.autoDownMap) {
            mapSwitch.setImageResource(R.mipmap.switch_on_icon);
        } else {
            mapSwitch.setImageResource(R.mipmap.switch_off_icon);
        }

        // resource document switch
        if (Constants.autoDownResourceDoc) {
            resourceDocSwitch.setImageResource(R.mipmap.switch_on_icon);
        } else {
            resourceDocSwitch.setImageResource(R.mipmap.switch_off_icon);
        }

        // resource map switch
        if (Constants.autoDownResourceMap) {
            resourceMapSwitch.setImageResource(R.mipmap.switch_on_icon);
        } else {
            resourceMapSwitch.setImageResource(R.mipmap.switch_off_icon);
        }
    }

    /**
     * Must run after initViews, because every field used here is assigned there and would
     * otherwise still be null.
     */
    public void bindClickListeners() {
        // resource doc listener
        resourceDocSwitch.setOnClickListener(this);

        // resource map listener
        resourceMapSwitch.setOnClickListener(this);

        clearDataLayout.setOnClickListener(this);
        checklistSwitch.setOnClickListener(this);
        rosterSwitch.setOnClickListener(this);
        contactSwitch.setOnClickListener(this);
        mapSwitch.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Finds views and sets visibility from login state, server capabilities and the dmd* values. A
     * dmd* value of 0 is required before the related auto-download row is shown.
     */
    public void initViews() {
        autoView = findViewById(R.id.auto_view);
        resourceMapAutoView = findViewById(R.id.resource_map_auto_view);
        resourceDocAutoView = findViewById(R.id.resource_doc_auto_view);
        resourceDocSwitch = (ImageView) findViewById(R.id.iv_switch_resource_doc);
        resourceMapSwitch = (ImageView) findViewById(R.id.iv_switch_resource_map);
        checklistAutoView = findViewById(R.id.checklist_auto_view);
        rosterAutoView = findViewById(R.id.roster_auto_view);
        orgMapAutoView = findViewById(R.id.org_map_auto_view);
        handler = new WeakActivityHandler(this);
        // The dialog is created once here and reused for every clear-data run.
        loadingDialog = new ContentDialog(AutoUpdateSettingActivity.this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        clearDataLayout = findViewById(R.id.lay_clear_data);

        splitView1 = findViewById(R.id.split_view1);
        splitView2 = findViewById(R.id.split_view2);

        // The clear-data row and both split lines are shown only when logged in,
        // BusinessConfig.isSupportorganization is true and softClientType is not 2. For example, a
        // logged-in type-1 client with organization support sees them, while a type-2 client does
        // not.
        if (!Constants.isLogin) {
            clearDataLayout.setVisibility(View.GONE);
            splitView1.setVisibility(View.GONE);
            splitView2.setVisibility(View.GONE);
        } else {
            if (BusinessConfig.isSupportorganization) {
                if (Constants.softClientType == 2) {
                    clearDataLayout.setVisibility(View.GONE);
                    splitView1.setVisibility(View.GONE);
                    splitView2.setVisibility(View.GONE);
                } else {
                    clearDataLayout.setVisibility(View.VISIBLE);
                    splitView1.setVisibility(View.VISIBLE);
                    splitView2.setVisibility(View.VISIBLE);
                }
            } else {
                clearDataLayout.setVisibility(View.GONE);
                splitView1.setVisibility(View.GONE);
                splitView2.setVisibility(View.GONE);
            }
        }

        checklistSwitch = (ImageView) findViewById(R.id.iv_switch_checklist);
        rosterSwitch = (ImageView) findViewById(R.id.iv_switch_roster);
        contactSwitch = (ImageView) findViewById(R.id.iv_switch_contact);
        mapSwitch = (ImageView) findViewById(R.id.iv_switch_map);

        rosterLayout = (LinearLayout) findViewById(R.id.roster_lay);
        rosterSplitView = findViewById(R.id.roster_splite_view);
        // The roster layout is hidden when the default index is 0. This is separate from
        // rosterAutoView, which is decided further down.
        if (AppSettings.defaultIndex == 0) {
            rosterLayout.setVisibility(View.GONE);
            rosterSplitView.setVisibility(View.GONE);
        }
        contactLay = findViewById(R.id.contact_lay);
        contactLaySplitLine = findViewById(R.id.contact_lay_split_line);

        // The contact row is hidden when there is no internal contact permission and emergency
        // contacts are either not read or not permitted externally. Otherwise it still needs
        // org-contact support and dmdAutoDownContact not equal to 1. Only a shown row adds to
        // visibleItemCount.
        if (Constants.internal_contact_permission2 == 0
                && (!EmergencyXmlManager.isNeedReadEmergency || Constants.external_contact_permission.equals("0"))) {
            contactLay.setVisibility(View.GONE);
            contactLaySplitLine.setVisibility(View.GONE);
        } else {
            if (!Constants.isSupportOrgContact) {
                contactLay.setVisibility(View.GONE);
                contactLaySplitLine.setVisibility(View.GONE);
            } else {
                if (Constants.dmdAutoDownContact == 1) {
                    contactLay.setVisibility(View.GONE);
                    contactLaySplitLine.setVisibility(View.GONE);
                } else {
                    visibleItemCount++;
                }
            }
        }

        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.activity_my_setting_xml_str19);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

        // Both this resource map row and the organization map row below depend on dmdAutoDownMap
        // being 0.
        if (Constants.isSupportResourceMap && Constants.dmdAutoDownMap == 0) {
            resourceMapAutoView.setVisibility(View.VISIBLE);
            visibleItemCount++;
        } else {
            resourceMapAutoView.setVisibility(View.GONE);
        }

        // The resource document row is always hidden, whatever the state of its switch.
        resourceDocAutoView.setVisibility(View.GONE);

        if (Constants.isSupportOrgRoster && Constants.dmdAutoDownRoster == 0) {
            visibleItemCount++;
            rosterAutoView.setVisibility(View.VISIBLE);
        } else {
            rosterAutoView.setVisibility(View.GONE);
        }

        if (Constants.isSupportOrgCheckList && Constants.dmdAutoDownChecklist == 0) {
            visibleItemCount++;
            checklistAutoView.setVisibility(View.VISIBLE);
        } else {
            checklistAutoView.setVisibility(View.GONE);
        }

        if (Constants.isSupportOrgMap && Constants.dmdAutoDownMap == 0) {
            visibleItemCount++;
            orgMapAutoView.setVisibility(View.VISIBLE);
        } else {
            orgMapAutoView.setVisibility(View.GONE);
        }

        // With no visible rows, the whole auto-download section and the first split line are
        // hidden. For example, if only the roster row passes its checks, the count is 1 and the
        // section stays visible.
        if (visibleItemCount == 0) {
            splitView1.setVisibility(View.GONE);
            autoView.setVisibility(View.GONE);
        } else {
            autoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static so that it holds no implicit reference to the activity. It keeps only a weak one, so
     * queued messages do not keep a closed screen alive.
     */
    static class WeakActivityHandler extends Handler {
        private final WeakReference<AutoUpdateSettingActivity> activityRef;

        WeakActivityHandler(AutoUpdateSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoUpdateSettingActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are dropped, so
            // the dialog is never dismissed on a dead window.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Sent by the clear-data thread when the reset finishes.
                case 1:
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each switch case follows the same pattern: flip the static flag, show the matching icon, and
     * save the flag under a key of the same name. The commit writes the value synchronously on the
     * UI thread.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.iv_switch_checklist:
                if (Constants.autoDownChecklist) {
                    Constants.autoDownChecklist = false;
                    checklistSwitch.setImageResource(R.mipmap.switch_off_icon);
                } else {
                    Constants.autoDownChecklist = true;
                    checklistSwitch.setImageResource(R.mipmap.switch_on_icon);
                }
                // autoDownPrefs must be non-null here; refreshSwitchStates in onCreate sets it
                // before the switches can be tapped.
                Editor ed = autoDownPrefs.edit();
                ed.putBoolean("autoDownChecklist", Constants.autoDownChecklist);
                ed.commit();
                break;
            case R.id.iv_switch_roster:
                if (Constants.autoDownRoster) {
                    Constants.autoDownRoster = false;
                    rosterSwitch.setImageResource(R.mipmap.switch_off_icon);
                } else {
                    Constants.autoDownRoster = true;
                    rosterSwitch.setImageResource(R.mipmap.switch_on_icon);
                }
                Editor edRoster = autoDownPrefs.edit();
                edRoster.putBoolean("autoDownRoster", Constants.autoDownRoster);
                edRoster.commit();
                break;
            case R.id.iv_switch_contact:
                if (Constants.autoDownContact) {
                    Constants.autoDownContact = false;
                    contactSwitch.setImageResource(R.mipmap.switch_off_icon);
                } else {
                    Constants.autoDownContact = true;
                    contactSwitch.setImageResource(R.mipmap.switch_on_icon);
                }
                Editor edContact = autoDownPrefs.edit();
                edContact.putBoolean("autoDownContact", Constants.autoDownContact);
                edContact.commit();
                break;
            case R.id.iv_switch_map:
                if (Constants.autoDownMap) {
                    Constants.autoDownMap = false;
                    mapSwitch.setImageResource(R.mipmap.switch_off_icon);
                } else {
                    Constants.autoDownMap = true;
                    mapSwitch.setImageResource(R.mipmap.switch_on_icon);
                }
                Editor edMap = autoDownPrefs.edit();
                edMap.putBoolean("autoDownMap", Constants.autoDownMap);
                edMap.commit();
                break;
            case R.id.iv_switch_resource_map: // resource map switch
                if (Constants.autoDownResourceMap) {
                    Constants.autoDownResourceMap = false;
                    resourceMapSwitch.setImageResource(R.mipmap.switch_off_icon);
                } else {
                    Constants.autoDownResourceMap = true;
                    resourceMapSwitch.setImageResource(R.mipmap.switch_on_icon);
                }
                Editor edResourceMap = autoDownPrefs.edit();
                edResourceMap.putBoolean("autoDownResourceMap", Constants.autoDownResourceMap);
                edResourceMap.commit();
                break;
            case R.id.iv_switch_resource_doc: // resource document switch
                if (Constants.autoDownResourceDoc) {
                    Constants.autoDownResourceDoc = false;
                    resourceDocSwitch.setImageResource(R.mipmap.switch_off_icon);
                } else {
                    Constants.autoDownResourceDoc = true;
                    resourceDocSwitch.setImageResource(R.mipmap.switch_on_icon);
                }
                Editor edResourceDoc = autoDownPrefs.edit();
                edResourceDoc.putBoolean("autoDownResourceDoc", Constants.autoDownResourceDoc);
                edResourceDoc.commit();
                break;
            // Asks for confirmation before clearing. The dialog cannot be dismissed with back, so
            // the user must choose OK or cancel.
            case R.id.lay_clear_data:
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AutoUpdateSettingActivity.this);
                builder.setMessageRes(R.string.emergency_str379);
                builder.setTitleRes(R.string.dialog_title);
                // On OK the confirmation is dismissed, the loading dialog is shown, and the reset
                // runs on a new thread so the UI thread is not blocked.
                builder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        new Thread() {
                            public void run() {
                                // Marks the app offline before the reset so that resetUserData
                                // skips the server requests. Nothing here sets it back to true.
                                if(!NetworkAddressUtil.getInstance().isNetworkAvailable()){
                                    Constants.isOffline = true;
                                }
                                // The sleep keeps the loading dialog up for about two extra
                                // seconds. If resetUserData throws, the exception is swallowed and
                                // the sleep is skipped, but message 1 is still sent.
                                try {
                                    resetUserData();
                                    sleep(2000);
                                } catch (Exception e) {

                                }
                                // The handler delivers the message on the main thread, where the
                                // loading dialog is dismissed.
                                if (handler != null) {
                                    handler.sendEmptyMessage(1);
                                }
                                super.run();
                            }
                        }.start();

                    }
                });

                // Cancel only closes the confirmation; no data is touched.
                builder.setNegativeButtonRes(R.string.cancle, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Built here each time, so every tap on the clear-data row shows a new dialog.
                Dialog dialog = builder.buildAlertDialog();
                dialog.setCancelable(false);
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initViews, because findViewById would otherwise
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_update_setting);
        // Constants.mContext is used by resetUserData to open preferences, so it must point to a
        // live context before a reset can start.
        Constants.mContext = AutoUpdateSettingActivity.this;
        // The order matters: views are found first, then listeners are bound, then icons are set
        // and the preferences file is opened.
        initViews();
        bindClickListeners();
        refreshSwitchStates();
    }

    /**
     * Points Constants.mContext back at this activity whenever the screen is shown again, because
     * other screens may have set it to themselves meanwhile.
     */
    @Override
    protected void onResume() {
        Constants.mContext = AutoUpdateSettingActivity.this;
        super.onResume();
    }
}
