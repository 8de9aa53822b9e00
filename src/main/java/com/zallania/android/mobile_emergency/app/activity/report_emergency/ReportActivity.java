/*
 * Lets the user send an emergency alert for one organisation node to a chosen audience, either a
 * set of units or a single alert group, and tracks the server's reply. The node comes from the
 * launching intent. The two tabs fill one list view with adapters that share the selection lists
 * kept here. The static handler redraws the summary label, reloads lists, reacts to contact-sync
 * progress and finishes the screen on a matching reply. The send path packs fixed-width byte
 * fields into one request buffer and keeps a pending entry under the request's sequence number
 * until the reply arrives.
 */
package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactDownloader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.adapter.ChooseAlertGroupScopeAdapter;
import com.zallania.android.mobile_emergency.app.adapter.ChooseUnitScopeAdapter;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.entity.Notice;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.setting.AutoUpdateSettingActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;

import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity registers itself as the spell-checker listener. Two static members, the handler and
 * the pending-entry map, can be reached from outside the activity instance. The scope selected on
 * the tabs is kept in the shared ReportEmergencyActivity.currentSelection string rather than in
 * this class.
 */
@SuppressLint("NewApi")
public class ReportActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {

    ImageView backButton;
    TextView titleView;
    TextView byAlertGroupTab;
    TextView byUnitsTab;
    TextView alertToInfoView;
    ListView listView;
    /**
     * The active tab: 1 shows the unit list and 2 shows the alert-group list. Each tab click and
     * each handler branch checks it before it rebuilds anything.
     */
    int tabMode =1;
    MaxByteLengthEditText alertInfoInput;
    TextView sendView;
    /**
     * Read from the "node" intent extra in initData; it sets the title, currentKey and subName.
     */
    SchoolContact selectedNode;
    /**
     * The organisation key written into the first 100-byte field of the request. Send stays
     * disabled while it is empty.
     */
    String currentKey="";
    /**
     * Empty for a top-level node, otherwise the node's own name; it goes into the 100-byte
     * sub-name field.
     */
    String subName="";
    /**
     * Static, so code outside this instance can post to it. It is reassigned on every initData
     * call, so it always points at the most recently created activity.
     */
    public static Handler reportHandler;
    Dialog sendDialog;
    /**
     * The sequence number returned by the last request. Replies carrying any other msgSeq are
     * ignored by the handler.
     */
    int sendSeq=0;
    /**
     * At most one loading dialog is kept. The old one is dismissed before a new one is shown, and
     * a reply dismisses it.
     */
    ContentDialog loadingDialog;
    /**
     * This same list instance goes to ChooseUnitScopeAdapter, so the units selected in the list
     * and the ones packed into the request are the same objects. Switching to the group tab
     * empties it.
     */
    List<SchoolContact> selectedUnits = new ArrayList<SchoolContact>();
    /**
     * A local copy of JNIMsgProxy.alertGroups, refilled each time the group tab is built.
     */
    List<Notice> alertGroups = new ArrayList<Notice>();
    /**
     * Only element 0 is used, both for the label and for the request, so one group is effectively
     * chosen.
     */
    List<Notice> selectedGroups = new ArrayList<Notice>();
    /**
     * Maps a request sequence number, as a string, to the entry built for it. The reply handler
     * uses it to find which entry to publish.
     */
    public static Map<String,SortableEntry> pendingEntries = new HashMap<String,SortableEntry>();
    LinearLayout bottomView;
    /**
     * The trimmed input text captured when the send is confirmed; it is cleared on success.
     */
    String alertText="";
    RelativeLayout updateLayout;
    ImageView updateButton;
    ProgressBar progressBar;
    TextView updateText;
    /**
     * Orders the unit list by these rules in turn: the synthetic all-units row, then the main
     * building, then other buildings, then management units, then the name. Only the sign of the
     * return value matters to Collections.sort, so the different magnitudes (5, 4, -2 and so on)
     * have no effect on the order.
     */
    private static final Comparator<SchoolContact> sortComparator = new Comparator<SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(SchoolContact d1, SchoolContact d2) {
            int compareValue = 0;
            int selected1allunits = d1.isAllUnits() ? 1 : 0;
            int selected2allunits = d2.isAllUnits() ? 1 : 0;
            // Example: if d1 is the all-units row and d2 is not, then 0 - 1 = -1, so the method
            // returns -1 and d1 sorts first.
            compareValue = selected2allunits - selected1allunits;
            if (compareValue != 0)
                return (compareValue > 0) ? 5 : -1;
            // The main building id is a number, so it is turned into a string before it is
            // compared with the string id.
            int mainBuilding1 = d1.getId().equals(Constants.main_building_id + "") ? 1 : 0;
            int mainBuilding2 = d2.getId().equals(Constants.main_building_id + "") ? 1 : 0;
            compareValue = mainBuilding2 - mainBuilding1;
            if (compareValue != 0)
                return (compareValue > 0) ? 4 : -2;
            // A unit counts as another building when its id is a key in Constants.other_buildings.
            int otherBuilding1 = Constants.other_buildings.get(d1.getId() + "") != null ? 1 : 0;
            int otherBuilding2 = Constants.other_buildings.get(d2.getId() + "") != null ? 1 : 0;

            compareValue = otherBuilding2 - otherBuilding1;
            if (compareValue != 0)
                return (compareValue > 0) ? 3 : -3;

            // A unit ranks as a management unit only if it is in MyManagenmentUnits and the other
            // unit's id is not an other-building key.
            int Managemenent1 = (JNIMsgProxy.MyManagenmentUnits.get(d1.getId() + "") != null && Constants.other_buildings.get(d2.getId() + "") == null) ? 1 : 0;
            int Managemenent2 = (JNIMsgProxy.MyManagenmentUnits.get(d2.getId() + "") != null && Constants.other_buildings.get(d1.getId() + "") == null) ? 1 : 0;
            compareValue = Managemenent2 - Managemenent1;
            if (compareValue != 0)
                return (compareValue > 0) ? 2 : -4;
            // The last tie-break compares names case-insensitively after trimming. Appending ""
            // turns a null name into the text "null" instead of throwing.
            compareValue = (d1.getName()+"").trim().toLowerCase().compareTo((d2.getName()+"").trim().toLowerCase());
            if (compareValue != 0)
                return (compareValue > 0) ? 1 : -5;

            // Zero only when every rule ties, for example when two units' names differ only in
            // case or in leading or trailing spaces.
            return 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_organization_alert);

        // initialize the views
        initViews();

        // data init
        initData();

        // bind Listener
        bindListeners();
    }

    /**
     * Opened in onResume and closed in onPause, so there is one session for each foreground
     * period.
     */
    private SpellCheckerSession spellSession;

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        // Closing here matches the new session created on each resume, so sessions don't pile up
        // across pause and resume cycles.
        if (spellSession != null)
            spellSession.close();
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        final TextServicesManager tsm = (TextServicesManager) this.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        // The null locale and null suggestion-service arguments ask for the default spell checker,
        // and the final true makes it use the text-input locale.
        spellSession = tsm.newSpellCheckerSession(null, null, this,
                true);
        // Registers this screen as the current context. Handler branch 3 checks this before going
        // back, and the failure dialog is built on it.
        Constants.mContext = this;
        super.onResume();
        // If the app is no longer marked active, the screen closes itself even though resuming
        // continues.
        if (!Constants.isActive) {
            finish();
        }

        if (NoticeSender.mainHandler != null) {
            Message identifier = new Message();
            // The counter is zeroed before message 5 is posted to NoticeSender's main handler.
            Constants.backgroundUnReadCount = 0;
            identifier.what = 5;
            NoticeSender.mainHandler.sendMessage(identifier);
        }
    }

    /**
     * Initialize the views
     */
    public void initViews() {
        updateLayout = (RelativeLayout) findViewById(R.id.update_emergency_lay);
        updateButton = (ImageView) findViewById(R.id.update_btn);
        progressBar = (android.widget.ProgressBar)findViewById(R.id.progress_bar);
        updateText = (TextView)findViewById(R.id.update_textview);
        // The update banner is hidden by default and shown only when the contact data has changed.
        updateLayout.setVisibility(View.GONE);
        if(JNIMsgProxy.isContactChanged){
            updateLayout.setVisibility(View.VISIBLE);
            // When a download is already running, no new poll thread is started (updating is
            // true). Only the progress bar shows, and the update button gives way to the
            // in-progress text.
            if(EmergencyContactsActivity.internalUpdating){
                waitForContactSync(EmergencyContactsActivity.internalUpdating);
                updateButton.setVisibility(View.GONE);
                updateText.setText(R.string.emergency_str282);
            }
        }
        bottomView = (LinearLayout)findViewById(R.id.bottom_view);
        titleView   = (TextView) this.findViewById(R.id.tv_common_title);
        sendView = (TextView) this.findViewById(R.id.tv_send);
        sendView.setText(R.string.Send);
        sendView.setVisibility(View.VISIBLE);
        sendView.setTextColor(getResources().getColor(R.color.gray));
        backButton   = (ImageView) this.findViewById(R.id.back_btn);
        byUnitsTab = (TextView) findViewById(R.id.tv_by_units);
        byAlertGroupTab = (TextView) findViewById(R.id.tv_by_alert_group);
        alertToInfoView = (TextView) findViewById(R.id.tv_alert_to_info);
        try {
            // Colours the first str426-length characters of the label. Any failure while setting
            // it up is swallowed and leaves the label as it is.
            SpannableUtil.initTextViewColor(getString(R.string.ORGALERT_emergency_str426), alertToInfoView,
                    ReportActivity.this,0, getString(R.string.ORGALERT_emergency_str426).length());
        }catch (Exception e){
        }
        byUnitsTab = (TextView) findViewById(R.id.tv_by_units);
        listView = (ListView) findViewById(R.id.lv_list);
        alertInfoInput = (MaxByteLengthEditText) findViewById(R.id.et_alert_info);
        // The alert text is limited to 99 bytes, one under the 100-byte text field in the request.
        // The emoji filter is given the same limit.
        alertInfoInput.setMaxByteLength(99);
        EmojiFilter emojiFilter=new EmojiFilter();
        emojiFilter.setMaxByteLength(99);
        // setFilters replaces the input's filter array with the emoji filter alone.
        alertInfoInput.setFilters(new InputFilter[]{emojiFilter});

    }
    /**
     * The data initialization
     */
    public void initData() {
        // Resets the shared scope to "0", so Send stays disabled until a selection is made here.
        ReportEmergencyActivity.currentSelection = "0";
        Intent intent = this.getIntent();
        // The intent must carry a SchoolContact under "node". Without it, selectedNode is null and
        // the next line throws.
        selectedNode = (SchoolContact) intent.getSerializableExtra("node");
        if (selectedNode.getParentName() != null && !selectedNode.getParentName().equals("")) {
            titleView.setText(selectedNode.getParentName() + "-" + selectedNode.getName());
        } else {
            titleView.setText(selectedNode.getName());
        }
        // For a top-level node the node name is the key. For a child, the parent name is the key
        // and the child name becomes the sub-name, so "Parent-Child" is sent as key "Parent" with
        // sub "Child".
        if (selectedNode.isTopLevel()) {
            currentKey = selectedNode.getName();
            subName = "";
        } else {
            currentKey = selectedNode.getParentName();
            subName = selectedNode.getName();
        }
        selectedGroups.clear();

        // Starts on the units tab, styling it as selected and the group tab as unselected.
        tabMode = 1;
        byUnitsTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
        byUnitsTab.setTextColor(getResources().getColor(R.color.white));
        byAlertGroupTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
        byAlertGroupTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
        List<SchoolContact> sortList = new ArrayList<SchoolContact>();
        // A synthetic, pre-checked all-units row is added before the DAO units. The comparator
        // always moves it to the top.
        SchoolContact allUnits = new SchoolContact(getString(R.string.emergency_str299));
        allUnits.setAllUnits(true);
        allUnits.setChecked(true);
        sortList.add(allUnits);
        sortList.addAll(new ContactDao().getAllUnits());
        Collections.sort(sortList, sortComparator);
        ChooseUnitScopeAdapter chooseUnitScopeAdapter = new ChooseUnitScopeAdapter(ReportActivity.this, sortList, selectedUnits);
        listView.setAdapter(chooseUnitScopeAdapter);

        // Codes handled: 1 is a send reply, 2 reloads the current tab's list, 3 goes back, 4
        // redraws the label and Send state, 5 marks the contact sync finished and 6 refreshes
        // after contacts change. Every branch runs on the thread that created the handler.
        reportHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // update UI
                if (msg.what == 1) {
                    // The loading dialog is dismissed before the sequence check, so even a reply
                    // to an older request closes it.
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    byte result = msg.getData().getByte("result");
                    int id = msg.getData().getInt("id");
                    int msgSeq = msg.getData().getInt("msgSeq");
                    Logger.log("jdoe","alert_report_res2 result=" + result+"sendAlertMsgSeq="+sendSeq+"msgSeq="+msgSeq);
                    // Drops replies whose sequence number doesn't match the most recent request,
                    // so an old reply cannot finish this screen.
                    if(sendSeq != msgSeq)return;
                    // On success the shared selection, the key and the text are all cleared before
                    // finishing, so the next report starts fresh.
                    if (result == 1) {
                        ReportEmergencyActivity.currentSelection = "0";
                        ReportEmergencyActivity.currentKey = "";
                        selectedUnits.clear();
                        selectedGroups.clear();
                        currentKey = "";
                        alertText = "";
                        subName = "";
                        Toast.makeText(ReportActivity.this, R.string.ORGALERT_emergency_str22, Toast.LENGTH_SHORT).show();
                        // Finds the entry stored under this reply's sequence number. If it is
                        // missing, the success toast still shows and the screen still finishes.
                        SortableEntry entry = pendingEntries.get(msgSeq + "");
                        DebugLog.log("jdoe","send Alert success1 "+ (entry != null));
                        if (entry != null) {
                            // The id returned by the server is stored in the entry's lastModified
                            // field before the entry is added to the message list and forwarded.
                            entry.setLastModified(id);
                            BusinessLoginActivity.messageList.add(entry);
                            Message msgToActivity = new Message();
                            Bundle bundleToEmergency = new Bundle();
                            bundleToEmergency.putSerializable("emergency", entry);
                            msgToActivity.setData(bundleToEmergency);
                            msgToActivity.what = 1;
                            msgToActivity.arg1 = 1;
                            // The entry is forwarded as "emergency" with what 1 and arg1 1, only
                            // when the emergency handler exists.
                            if (BackgroundViewModel.emergencyHandler != null)
                                BackgroundViewModel.emergencyHandler.sendMessage(msgToActivity);
                        }
                        if(ReportEmergencyActivity.messageHandler != null){
                            ReportEmergencyActivity.messageHandler.sendEmptyMessage(23);
                        }
                        finish();
                    } else {
                        // Any result other than 1 shows a generic error dialog and leaves the
                        // screen open, so the user can try again.
                        String tip = getString(R.string.ChatActivity_str40);
                        if(tip != null && !tip.equals("")) {
                            try{
                                // The dialog is built on Constants.mContext rather than on this
                                // activity. Failures while building or dismissing it are
                                // swallowed.
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                                builder.setMessageText(tip);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try{
                                            dialog.dismiss();
                                        }catch (Exception e){
                                        }
                                    }
                                });
                                builder.setCancelable(true);
                                builder.create().show();
                            }catch (Exception e){}
                        }
                    }
                } else if (msg.what == 2) {
                    try {
                        // Rebuilds the list of whichever tab is active, so a data change is
                        // reflected without a tab switch. Exceptions are swallowed.
                        if(tabMode == 1){
                            List<SchoolContact> sortList = new ArrayList<SchoolContact>();
                            SchoolContact allUnits = new SchoolContact(getString(R.string.emergency_str299));
                            allUnits.setAllUnits(true);
                            allUnits.setChecked(true);
                            sortList.add(allUnits);
                            sortList.addAll(new ContactDao().getAllUnits());
                            Collections.sort(sortList, sortComparator);
                            ChooseUnitScopeAdapter chooseUnitScopeAdapter = new ChooseUnitScopeAdapter(ReportActivity.this, sortList, selectedUnits);
                            listView.setAdapter(chooseUnitScopeAdapter);
                        }else if(tabMode == 2){
                            if(alertGroups != null) {
                                alertGroups.clear();
                                alertGroups.addAll(JNIMsgProxy.alertGroups);
                            }
                            ChooseAlertGroupScopeAdapter adapter = new ChooseAlertGroupScopeAdapter(ReportActivity.this, alertGroups, selectedGroups);
                            listView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                    }
                }
                else if(msg.what == 3){
                    // Goes back only when this activity is the one registered as the current
                    // context.
                    if(Constants.mContext != null && (Constants.mContext instanceof  ReportActivity)) {
                        onBackPressed();
                    }
                }else if(msg.what == 4){
                    // Chooses the label text from the tab and the shared selection. In every case
                    // only the leading str426-length characters are coloured.
                    if(tabMode == 1) {
                        if (ReportEmergencyActivity.currentSelection.equals("1")) {
                            if (selectedUnits.size() == 1) {
                                String str = getString(R.string.ORGALERT_emergency_str426)+" "+selectedUnits.get(0).getName();
                                SpannableUtil.initTextViewColor(str, alertToInfoView, ReportActivity.this, 0, getString(R.string.ORGALERT_emergency_str426).length());
                            } else if (selectedUnits.size() > 1) {
                                int num = selectedUnits.size();
                                // With 3 selected units, "[%1]" in str428 becomes "3". The
                                // highlight length still comes from str426, not from str428.
                                String str = getString(R.string.ORGALERT_emergency_str428).replace("[%1]", num+"");
                                SpannableUtil.initTextViewColor(str, alertToInfoView, ReportActivity.this, 0, getString(R.string.ORGALERT_emergency_str426).length());
                            }
                        } else if(ReportEmergencyActivity.currentSelection.equals("3")){
                            String str = getString(R.string.ORGALERT_emergency_str427);
                            SpannableUtil.initTextViewColor(str, alertToInfoView, ReportActivity.this, 0, getString(R.string.ORGALERT_emergency_str426).length());
                        } else {
                            String str=getString(R.string.ORGALERT_emergency_str426);
                            SpannableUtil.initTextViewColor(str, alertToInfoView,ReportActivity.this,0,getString(R.string.ORGALERT_emergency_str426).length());
                        }
                    }else{
                        if (ReportEmergencyActivity.currentSelection.equals("2")) {
                            if (selectedGroups.size() > 0) {
                                String str = getString(R.string.ORGALERT_emergency_str426) + " " + selectedGroups.get(0).getName();
                                SpannableUtil.initTextViewColor(str, alertToInfoView, ReportActivity.this, 0, getString(R.string.ORGALERT_emergency_str426).length());
                            } else {
                                String str = getString(R.string.ORGALERT_emergency_str426);
                                SpannableUtil.initTextViewColor(str, alertToInfoView, ReportActivity.this, 0, getString(R.string.ORGALERT_emergency_str426).length());
                            }
                        } else {
                            String str=getString(R.string.ORGALERT_emergency_str426);
                            SpannableUtil.initTextViewColor(str, alertToInfoView,ReportActivity.this,0,getString(R.string.ORGALERT_emergency_str426).length());
                        }
                    }
                    // Send turns blue and the input area appears only when there is a key and a
                    // scope other than "0". Otherwise both go back to their disabled look.
                    if(currentKey != null && !currentKey.equals("") && !ReportEmergencyActivity.currentSelection.equals("0")) {
                        sendView.setTextColor(getResources().getColor(R.color.blue));
                        bottomView.setVisibility(View.VISIBLE);
                    }else{
                        sendView.setTextColor(getResources().getColor(R.color.gray));
                        bottomView.setVisibility(View.GONE);
                    }
                }else if(msg.what == 5){
                    // Clears the shared in-progress flag and hides the progress bar and banner.
                    // The poll thread posts this message once the download has finished.
                    EmergencyContactsActivity.internalUpdating = false;
                    if(progressBar != null)progressBar.setVisibility(View.GONE);
                    if(updateText != null)updateText.setText(R.string.emergency_str281);
                    if(updateButton != null)updateButton.setVisibility(View.VISIBLE);
                    if(updateLayout != null)updateLayout.setVisibility(View.GONE);
                }else if(msg.what == 6){
                    try {
                        // Shows the banner again when contacts have changed. If a download is
                        // running, it shows progress without starting another poll thread.
                        if (JNIMsgProxy.isContactChanged) {
                            if (updateLayout != null) {
                                updateLayout.setVisibility(View.VISIBLE);
                                if (EmergencyContactsActivity.internalUpdating) {
                                    waitForContactSync(EmergencyContactsActivity.internalUpdating);
                                    updateButton.setVisibility(View.GONE);
                                    updateText.setText(R.string.emergency_str282);
                                }
                            }
                        }
                    }catch (Exception e){}
                    // A contact change only reloads the unit tab. The group tab keeps its current
                    // list.
                    if(tabMode == 1){
                        List<SchoolContact> sortList = new ArrayList<SchoolContact>();
                        SchoolContact allUnits = new SchoolContact(getString(R.string.emergency_str299));
                        allUnits.setAllUnits(true);
                        allUnits.setChecked(true);
                        sortList.add(allUnits);
                        sortList.addAll(new ContactDao().getAllUnits());
                        Collections.sort(sortList, sortComparator);
                        ChooseUnitScopeAdapter chooseUnitScopeAdapter = new ChooseUnitScopeAdapter(ReportActivity.this, sortList, selectedUnits);
                        listView.setAdapter(chooseUnitScopeAdapter);
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Bind Listener
     */
    public void bindListeners() {
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference file is per account. The prompt shows while
                // "auto_down_settings_show" is missing or true.
                SharedPreferences mPreferences = getSharedPreferences("auto_down_settings_" + Constants.account, Context.MODE_PRIVATE);
                if(mPreferences.getBoolean("auto_down_settings_show", true)){
                    final SharedPreferences.Editor editor = mPreferences.edit();
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReportActivity.this);
                    builder.setMessage(R.string.activity_my_setting_xml_str26);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.activity_my_setting_xml_str28, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Either button stores false, so the prompt about automatic updates
                            // appears at most once per account.
                            editor.putBoolean("auto_down_settings_show", false);
                            editor.commit();
                            dialog.dismiss();
                            Intent intent = new Intent(ReportActivity.this, AutoUpdateSettingActivity.class);
                            ReportActivity.this.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.activity_my_setting_xml_str27, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            editor.putBoolean("auto_down_settings_show", false);
                            editor.commit();
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
                // Starts a download only when none is running. The downloaded flag is reset before
                // the poll thread starts, or the thread could see the old true value and report
                // completion at once. The call passes false, read before internalUpdating is set,
                // so a poll thread is started.
                if(!EmergencyContactsActivity.internalUpdating){
                    ContactDownloader.contactsDownloaded = false;
                    waitForContactSync(EmergencyContactsActivity.internalUpdating);
                    EmergencyContactsActivity.internalUpdating = true;
                    updateButton.setVisibility(View.GONE);
                    updateText.setText(R.string.emergency_str282);
                    ContactDownloader contactDownloader = new ContactDownloader();
                    contactDownloader.downloadContacts();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Offline users get a network-error dialog and nothing is sent.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReportActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();return;
                }
                try{
                    // User type 2 is shown the str62 dialog and cannot send. Any exception here,
                    // such as a missing businessUser, is swallowed and the send carries on.
                    if(BackgroundViewModel.businessUser.getUserType() == 2){
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReportActivity.this);
                        builder.setMessage(R.string.ORGALERT_emergency_str62);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                }catch (Exception e){}
                // With no scope or no key the click does nothing. These are the same conditions
                // that keep Send grey.
                if(ReportEmergencyActivity.currentSelection.equals("0"))return;
                String key=currentKey;
                if(key == null || key.equals(""))return;
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReportActivity.this);
                builder.setTitleText("");
                builder.setHideTitle(true);
                builder.setMessageText(getString(R.string.emergency_str362));
                builder.setPositiveButton(R.string.emergency_str361, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The text is read when the confirmation is accepted, not when Send is
                        // tapped.
                        alertText = alertInfoInput.getText().toString().trim();
                        // Measured in default-charset bytes. Over 100 bytes shows a toast and
                        // aborts; the 99-byte input limit normally keeps the text below this.
                        if(alertText.getBytes().length > 100){
                            Toast.makeText(ReportActivity.this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Fixed-width, zero-filled buffers. Each string is copied in up to the
                        // field width and the unused tail stays 0.
                        byte[] orgKey = new byte[100];
                        byte[] from = new byte[32];
                        byte[] text = new byte[100];
                        String acc = Constants.account + "";
                        String key=currentKey;
                        if(key == null || key.equals("")){
                            Toast.makeText(ReportActivity.this, R.string.ORGALERT_emergency_str30, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Longer values are cut to the field width. For example, a 120-byte key
                        // keeps its first 100 bytes, and a 10-byte key is followed by 90 zero
                        // bytes.
                        if (currentKey.getBytes().length <= 100) {
                            System.arraycopy(currentKey.getBytes(), 0, orgKey, 0, currentKey.getBytes().length);
                        } else {
                            System.arraycopy(currentKey.getBytes(), 0, orgKey, 0, 100);
                        }

                        // The account gets the narrower 32-byte sender field, with the same rule:
                        // cut if longer, zero-padded if shorter.
                        if (acc.getBytes().length <= 32)
                            System.arraycopy(acc.getBytes(), 0, from, 0, acc.getBytes().length);
                        else
                            System.arraycopy(acc.getBytes(), 0, from, 0, 32);

                        if (alertText.getBytes().length <= 100) {
                            System.arraycopy(alertText.getBytes(), 0, text, 0, alertText.getBytes().length);
                        } else {
                            System.arraycopy(alertText.getBytes(), 0, text, 0, 100);
                        }
                        byte[] sub = new byte[100];
                        if (subName.getBytes().length <= 100) {
                            System.arraycopy(subName.getBytes(), 0, sub, 0, subName.getBytes().length);
                        } else {
                            System.arraycopy(subName.getBytes(), 0, sub, 0, 100);
                        }
                        String acc2 = Constants.account;
                        // The nickname is the account text before its last "@", so the account is
                        // expected to contain one.
                        String nickName = acc2.substring(0, acc2.lastIndexOf("@"));
                        SortableEntry entry = new SortableEntry();
                        entry.setLabel(currentKey);
                        entry.setKeyword(nickName);
                        // The creation time is stored in seconds in the entry's fileSize field.
                        entry.setFileSize(System.currentTimeMillis()/1000L);
                        entry.setSummary(alertText);
                        if (BackgroundViewModel.businessUser != null) {
                            entry.setCode(BackgroundViewModel.businessUser.getFirstName() + " " + BackgroundViewModel.businessUser.getLastName());
                        }
                        entry.setNote(subName);
                        // Raw lists are used. The selected list always holds just the main
                        // building name, whatever scope was chosen.
                        List selectedStr = new ArrayList();
                        selectedStr.add(Constants.main_building_name);
                        entry.setSelected(selectedStr);
                        List namesStr = new ArrayList();
                        // Rank and names depend on the scope. "1" stores every selected unit name
                        // with rank 3, "2" stores the first group name with rank 4, and "3" stores
                        // rank 2 and sets the title to the district name.
                        if (ReportEmergencyActivity.currentSelection.equals("1")) {
                            for (int g = 0; g< selectedUnits.size(); g++) {
                                namesStr.add(selectedUnits.get(g).getName());
                            }
                            entry.setNames(namesStr);
                            entry.setRank(3);
                        } else if (ReportEmergencyActivity.currentSelection.equals("2")) {
                            try {
                                namesStr.add(selectedGroups.get(0).getName());
                                entry.setNames(namesStr);
                            }catch (Exception e){}
                            entry.setRank(4);
                        } else if(ReportEmergencyActivity.currentSelection.equals("3")){
                            entry.setRank(2);
                            entry.setTitle(Constants.district_name);
                        }
                        // A group scope with no group selected stops here, after the entry is
                        // built but before any dialog is shown or request sent.
                        if (ReportEmergencyActivity.currentSelection.equals("2") && selectedGroups.isEmpty()) return;
                        if(loadingDialog !=null&& loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        loadingDialog = new ContentDialog(ReportActivity.this, R.layout.view_tips_loading2);
                        loadingDialog.setCancelable(true);
                        loadingDialog.setCanceledOnTouchOutside(true);
                        loadingDialog.show();
                        ReportEmergencyActivity.pendingReset = false;
                        // This one-byte placeholder is replaced by each scope branch with a buffer
                        // of the right size.
                        byte[] data = new byte[1];
                        Logger.log("jdoe","scopeType=" + ReportEmergencyActivity.currentSelection);
                        // layout: org key(100) | sender(32) | sub name(100) | text(100) | scope type(1) | scope data | 0 (4)
                        if (ReportEmergencyActivity.currentSelection.equals("0")) {
                            // 100 + 32 + 100 + 100 for the text fields, then 1 scope byte at 332
                            // and a 4-byte zero at 333, gives 337.
                            int size = 337;
                            data = new byte[size];
                            byte[] scopeType = {1};
                            byte[] key_zero = ByteUtil.int2byte(0);
                            System.arraycopy(orgKey, 0, data, 0, 100);
                            System.arraycopy(from, 0, data, 100, 32);
                            System.arraycopy(sub, 0, data, 132, 100);
                            System.arraycopy(text, 0, data, 232, 100);
                            System.arraycopy(scopeType, 0, data, 332, 1);
                            System.arraycopy(key_zero, 0, data, 333, 4);
                        }else if (ReportEmergencyActivity.currentSelection.equals("1")) {
                            // The unit count is cast to short and written as 2 bytes at offset
                            // 333. The unit ids follow at 335.
                            short num = (short) selectedUnits.size();
                            // Each unit id takes 24 bytes. With 2 units the size is 339 + 48 =
                            // 387, the ids sit at 335 and 359, and the zero trailer sits at 383.
                            int size = 339 + 24 * num;
                            data = new byte[size];
                            byte[] scopeType = {3};
                            byte[] key_zero = ByteUtil.int2byte(0);
                            System.arraycopy(orgKey, 0, data, 0, 100);
                            System.arraycopy(from, 0, data, 100, 32);
                            System.arraycopy(sub, 0, data, 132, 100);
                            System.arraycopy(text, 0, data, 232, 100);
                            System.arraycopy(scopeType, 0, data, 332, 1);
                            Logger.log("jdoe","alert_report num=" + num);
                            byte[] buildingCount = ByteUtil.shortToByte(num);
                            System.arraycopy(buildingCount, 0, data, 333, 2);
                            for (int i = 0; i < selectedUnits.size(); i++) {
                                String unitId = selectedUnits.get(i).getId()+"";
                                Logger.log("jdoe","alert_report unitId=" + unitId);
                                byte[] str24 = new byte[24];
                                if (unitId.getBytes().length <= 24) {
                                    System.arraycopy(unitId.getBytes(), 0, str24, 0, unitId.getBytes().length);
                                } else {
                                    System.arraycopy(unitId.getBytes(), 0, str24, 0, 24);
                                }
                                // Each unit id is zero-padded or cut to 24 bytes, the same rule as
                                // the text fields.
                                System.arraycopy(str24, 0, data, 335 + 24 * i,
                                        24);
                            }
                            // The trailing zero comes right after the last id slot, which takes
                            // the last 4 bytes of the buffer.
                            System.arraycopy(key_zero, 0, data, 335 + 24 * num, 4);
                        } else if (ReportEmergencyActivity.currentSelection.equals("2")) {
                            // After the scope byte come the group index (4 bytes at 333) and the
                            // zero trailer at 337, so 337 + 4 = 341.
                            int size = 341;
                            data = new byte[size];
                            byte[] scopeType = {4};
                            byte[] key_zero = ByteUtil.int2byte(0);
                            // Only the first selected group's index is sent.
                            int id = selectedGroups.get(0).getIndex();
                            byte[] alertId = ByteUtil.int2byte(id);
                            Logger.log("jdoe","getAlertId id=" + id);
                            System.arraycopy(orgKey, 0, data, 0, 100);
                            System.arraycopy(from, 0, data, 100, 32);
                            System.arraycopy(sub, 0, data, 132, 100);
                            System.arraycopy(text, 0, data, 232, 100);
                            System.arraycopy(scopeType, 0, data, 332, 1);
                            System.arraycopy(alertId, 0, data, 333, 4);
                            System.arraycopy(key_zero, 0, data, 337, 4);
                        }else if (ReportEmergencyActivity.currentSelection.equals("3")) {
                            // Same 337-byte layout as scope "0", except the scope byte.
                            int size = 337;
                            data = new byte[size];
                            byte[] scopeType = {2};
                            byte[] key_zero = ByteUtil.int2byte(0);
                            System.arraycopy(orgKey, 0, data, 0, 100);
                            System.arraycopy(from, 0, data, 100, 32);
                            System.arraycopy(sub, 0, data, 132, 100);
                            System.arraycopy(text, 0, data, 232, 100);
                            System.arraycopy(scopeType, 0, data, 332, 1);
                            System.arraycopy(key_zero, 0, data, 333, 4);
                        }
                        // The returned sequence number is kept as sendSeq, so the handler accepts
                        // only this request's reply. It is also stored in the entry's count.
                        sendSeq = JniRequestSender.msgProxy.enhanced_alert_req(data.length, data);
                        entry.setCount(sendSeq);
                        DebugLog.log("jdoe","enhanced_alert_req data.len=" + data.length+"seq="+sendSeq);
                        // The entry is stored under the sequence string, which is how the success
                        // branch of the handler finds it.
                        pendingEntries.put("" + sendSeq, entry);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                sendDialog = builder.create();
                sendDialog.show();return;
            }
        });
        byUnitsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner is re-checked on each units-tab tap, even when that tab is already
                // showing.
                if(JNIMsgProxy.isContactChanged) {
                    updateLayout.setVisibility(View.VISIBLE);
                    if(EmergencyContactsActivity.internalUpdating){
                        waitForContactSync(EmergencyContactsActivity.internalUpdating);
                        updateButton.setVisibility(View.GONE);
                        updateText.setText(R.string.emergency_str282);
                    }
                }
                // Switching from the group tab clears the text, the group selection and the shared
                // scope, then rebuilds the unit list and disables Send.
                if(tabMode == 2) {
                    alertInfoInput.setText("");
                    selectedGroups.clear();
                    tabMode = 1;
                    ReportEmergencyActivity.currentSelection = "0";
                    String str = getString(R.string.ORGALERT_emergency_str426);
                    SpannableUtil.initTextViewColor(str, alertToInfoView, ReportActivity.this, 0, getString(R.string.ORGALERT_emergency_str426).length());
                    byUnitsTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
                    byUnitsTab.setTextColor(getResources().getColor(R.color.white));
                    byAlertGroupTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
                    byAlertGroupTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
                    List<SchoolContact> sortList = new ArrayList<SchoolContact>();
                    SchoolContact allUnits = new SchoolContact(getString(R.string.emergency_str299));
                    allUnits.setAllUnits(true);
                    allUnits.setChecked(true);
                    sortList.add(allUnits);
                    sortList.addAll(new ContactDao().getAllUnits());
                    Collections.sort(sortList, sortComparator);
                    ChooseUnitScopeAdapter chooseUnitScopeAdapter = new ChooseUnitScopeAdapter(ReportActivity.this, sortList, selectedUnits);
                    listView.setAdapter(chooseUnitScopeAdapter);
                    sendView.setTextColor(getResources().getColor(R.color.gray));
                    bottomView.setVisibility(View.GONE);
                }
            }
        });

        byAlertGroupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group tab never shows the contact-update banner.
                updateLayout.setVisibility(View.GONE);
                // Switching from the units tab clears the text, the unit selection and the shared
                // scope, then shows a fresh copy of the alert groups and disables Send.
                if(tabMode == 1) {
                    alertInfoInput.setText("");
                    tabMode = 2;
                    selectedUnits.clear();
                    ReportEmergencyActivity.currentSelection = "0";
                    byAlertGroupTab.setTextColor(getResources().getColor(R.color.white));
                    String str = getString(R.string.ORGALERT_emergency_str426);
                    SpannableUtil.initTextViewColor(str, alertToInfoView, ReportActivity.this, 0, getString(R.string.ORGALERT_emergency_str426).length());
                    byUnitsTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
                    byUnitsTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
                    byAlertGroupTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
                    // The list is filled from JNIMsgProxy.alertGroups on every switch, so groups
                    // loaded after the activity opened still appear.
                    if (alertGroups != null) {
                        alertGroups.clear();
                        alertGroups.addAll(JNIMsgProxy.alertGroups);
                    }
                    ChooseAlertGroupScopeAdapter adapter = new ChooseAlertGroupScopeAdapter(ReportActivity.this, alertGroups, selectedGroups);
                    listView.setAdapter(adapter);
                    sendView.setTextColor(getResources().getColor(R.color.gray));
                    bottomView.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Shows the progress bar. When updating is false it also starts a thread that checks
     * ContactDownloader.contactsDownloaded about once a second and posts message 5 when it turns
     * true. When updating is true no thread is started, since the caller has found a download
     * already marked as running. Callers that start a download must reset contactsDownloaded
     * before calling, or the thread posts 5 immediately.
     */
    public void waitForContactSync(boolean updating) {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (!updating) {
            // poll until the contact download finishes, then notify the handler
            Thread thread = new Thread() {
                public void run() {
                    // Loops until the flag turns true. If a download never sets it, the thread
                    // keeps running.
                    while ((!ContactDownloader.contactsDownloaded)) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Posts to whichever handler is current when the loop ends, which may belong
                    // to a newer instance of this activity.
                    if(reportHandler != null)reportHandler.sendEmptyMessage(5);
                    super.run();
                }
            };
            thread.start();
        }
    }

    /*
    * 返回原来状态
    * */

    @Override
    public void onBackPressed() {
        // Clears the shared scope before leaving, so the next screen that reads currentSelection
        // doesn't see this screen's choice.
        ReportEmergencyActivity.currentSelection = "0";
        super.onBackPressed();
    }


    @Override
    public void onGetSuggestions(SuggestionsInfo[] sugs) {

    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] sugs) {

    }

    /**
     * Exposes the unit comparator to other classes in this package, as a raw Comparator.
     */
    static Comparator getSortComparator() {
        return sortComparator;
    }
}
