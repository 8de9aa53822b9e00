package com.zallania.android.mobile_emergency.app.activity.roster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.jalsatec.handler.task.TaskHandler;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.adapter.PeriodActivityAdapter;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.setting.AutoUpdateSettingActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyItemDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.sipjni.JniRequestSender;

import java.io.File;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the spell-checker session listener, because onResume opens a session with
 * itself as the callback; both callbacks are empty, so suggestions are ignored.
 */
@SuppressLint("NewApi")
public class PeriodActivity extends BaseTabActivity implements SpellCheckerSession.SpellCheckerSessionListener {

    /**
     * Index of the tab whose label is drawn in the highlight colour: 0 for tab "one", 1 for tab
     * "two".
     */
    int selectedTab;
    LinearLayout sortLayout;
    ImageView backButton, searchButton, searchButton2, backButton2;
    TextView titleText, dateText, titleText2;
    TextView sortLabel;
    RelativeLayout tabhostBottom;
    public List<SchoolContact> nodes = new ArrayList<SchoolContact>();
    /**
     * Filled by createTabView in the order the tabs are added, so index 0 belongs to tab "one" and
     * index 1 to tab "two"; the tab listener relies on this order.
     */
    public List<ImageView> tabIcons = new ArrayList<ImageView>();
    int pendingIndex = 0;
    /**
     * Set in onStop and cleared in onResume; while true, messages 9, 10 and 11 drop their
     * navigation to StudentsActivity.
     */
    boolean isPaused = false;
    TabHost tabHost;
    /**
     * Static, so it outlives this instance; messages 1 and 7 replace it from worker threads before
     * StudentsActivity is started, and onBackPressed resets it to an empty list.
     */
    public static List<ContactInfo> students = new ArrayList<ContactInfo>();
    /**
     * Only read here, as the base of the checkRoster request URL built for message 2.
     */
    public static String serverUrl = "";
    PeriodActivityAdapter adapter, adapter2;
    ListView listView1, listView2;
    SharedPreferences rosterPrefs;
    RelativeLayout updateLayout, updateLayout2;
    ImageView updateButton, updateButton2;
    ProgressBar progressBar, progressBar2;
    /**
     * Instances in creation order, newest first; onDestroy searches it to decide whether another
     * PeriodActivity still needs the shared handler, and onBackPressed empties it.
     */
    public static List<Context> activityStack = new ArrayList<Context>();
    public static boolean isReady = false;
    /**
     * True while an emergency roster reload is running: set by the update layouts and by message
     * 22, cleared by message 13; showLoadingProgress starts its completion waiter only while it is
     * false.
     */
    public static boolean isEmergencyActive = false;
    /**
     * Ordering passed to each new adapter (0 or 1); the sort layout toggles it, and message 8
     * overwrites it with the index of the tab just selected.
     */
    public static int sortMode = 1;
    /**
     * The three role names are normalised in initViews to lower case with spaces removed, e.g.
     * "incident commander" becomes "incidentcommander".
     */
    String roleSuperintendent = "Superintendent";
    String roleCommunicationDirector = "communication director";
    String roleIncidentCommander = "incident commander";
    private SpellCheckerSession spellSession;
    /**
     * One handler shared by every instance and by worker threads; it is created on the UI thread,
     * so its messages run there; it is set to null on back navigation and when the last
     * PeriodActivity is destroyed, and every poster checks for null first so late results are
     * dropped.
     */
    public static Handler messageHandler;
    TextView updateText;
    TextView updateText2;
    ContentDialog loadingDialog;
    ContentDialog waitDialog;
    ContentDialog tipsDialog;
    Dialog progressDialog;
    boolean isBackground;
    /**
     * Set by message 3 when a checkRoster reply is handled; the timeout thread in
     * showCommentDialog polls it to decide whether to post message 4.
     */
    boolean responseReceived = false;
    List<ContactInfo> studentList;
    /**
     * Backing lists owned by adapter and adapter2; they are cleared and refilled in place rather
     * than replaced, because the adapters keep references to these exact list objects.
     */
    List<SchoolContact> displayedNodes = new ArrayList<SchoolContact>();
    List<SchoolContact> displayedNodes2 = new ArrayList<SchoolContact>();

    Dialog dayDialog;
    /**
     * Incremented for each day change; an AsyncTask applies its result only if its captured id
     * still equals this counter, so only the latest selection updates the lists.
     */
    int dayRequestCounter = 0;
    ContentDialog dayLoadingDialog;

    /**
     * Reset when the comment dialog opens and set as soon as the upload payload contains at least
     * one checked student.
     */
    boolean hasCheckedStudents = false;
    int lastSelectedDay = 0;
    /**
     * Position picked in the day dialog, read from the static
     * MyItemDialog.Builder.selectedPosition when an item is chosen.
     */
    int selectedDayPosition = 0;

    /**
     * Builds the two tabs, highlights the first, loads the account's roster preferences, then
     * creates the handler, finds the views, wires listeners, may prompt for a day and starts a
     * background roster refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Chromebook builds the screen is kept on while this activity is visible.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.peroid_actiity);
        // Other parts of the app read these shared flags to know that this screen is in front;
        // sharedText must equal "PeriodActivity" for message 4 to dismiss the wait dialog.
        Constants.isStop = false;
        sortMode = 1;
        JniRequestSender.sharedText = "PeriodActivity";
        Constants.mContext = this;
        selectedTab = 0;
        tabHost = getTabHost();
        // Each tab's indicator comes from createTabView, which also appends its icon to tabIcons,
        // so the order of these two addTab calls fixes the icon indexes used later.
        tabHost.addTab(tabHost
                .newTabSpec("one")
                .setIndicator(
                        createTabView(
                                "" + getString(R.string.ROSTER_emergency_str183),
                                R.drawable.ic_tab_roster_current_icon1))
                .setContent(R.id.tab1));
        tabHost.addTab(tabHost
                .newTabSpec("two")
                .setIndicator(
                        createTabView(
                                "" + getString(R.string.ROSTER_emergency_str184),
                                R.drawable.ic_tab_roster_icon2))
                .setContent(R.id.tab2));
        tabHost.setCurrentTab(0);
        // Colours the selected tab's label in the highlight blue (ARGB 255, 2, 154, 228) and every
        // other label in the normal tab colour; a missing tab_tv view throws and is ignored for
        // that tab.
        for (int j = 0; j < tabHost.getTabWidget().getChildCount(); j++) {
            if (j == selectedTab) {
                TextView tv = null;
                try {
                    tv = (TextView) tabHost.getTabWidget().getChildAt(selectedTab).findViewById(R.id.tab_tv);
                    Logger.log("devlog", "tv==null" + (tv == null));
                    tv.setTextColor(Color.argb(255, 2, 154, 228));
                } catch (Exception e) {
                }
            } else {
                try {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(j).findViewById(R.id.tab_tv);
                    tv.setTextColor(getResources().getColor(R.color.tab_text_color));
                } catch (Exception e) {
                }
            }
        }
        // Preferences file named "roster" plus the account; showDayPicker keys it by today's date
        // to remember which roster day was chosen.
        rosterPrefs = getSharedPreferences("roster" + Constants.account, Context.MODE_PRIVATE);
        // initHandler queues message 19, which runs only after onCreate returns, by which point
        // initViews has created the adapters it notifies.
        initHandler();
        initViews();
        setupListeners();
        // Inserted at the front so the stack lists instances newest first.
        activityStack.add(0, this);
        // Needs rosterPrefs and dateText, so it must come after the preferences are loaded and
        // initViews has run.
        showDayPicker();
        startBackgroundSync();
    }

    /**
     * Refreshes the roster on a plain background thread; nothing is posted back, so the lists only
     * change when a later message rebuilds them.
     */
    public void startBackgroundSync() {
        Thread thread = new Thread() {
            public void run() {
                RosterManager manager = RosterManager.getInstance();
                // Locking the singleton serialises this refresh with the day-change refreshes in
                // showDayPicker and openDayChooser, which lock the same object.
                synchronized (manager) {
                    manager.refreshRoster();
                }
                super.run();
            }
        };
        thread.start();
    }

    /**
     * Loads the roster permission level if it is still unset, creates the shared handler with one
     * branch per message number, collapses the static student roster to its top level and queues
     * message 19 to show it.
     */
    public void initHandler() {

        Logger.log("devlog", "rosterPermission=" + AppSettings.defaultIndex);
        // -1 means the level has not been read yet; it is loaded from the default preferences key
        // "setRosterPermission", falling back to 0, which hides both lists in initViews.
        if (AppSettings.defaultIndex == -1) {
            AppSettings.defaultIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt(
                    "setRosterPermission", 0);
        }

        messageHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // The do-while(false) only groups the branches; a return inside a branch leaves
                // handleMessage without reaching super.handleMessage.
                do {
                    // Message 1: a section node was tapped. A cancelable loading dialog is shown,
                    // the section's students are read on a worker thread, and message 10 carries
                    // the node's identifiers back to open StudentsActivity.
                    if (msg.what == 1) {
                        final SchoolContact node = (SchoolContact) msg.getData().getSerializable("node");

                        loadingDialog = new ContentDialog(PeriodActivity.this, R.layout.view_tips_loading2);
                        loadingDialog.setCancelable(true);
                        loadingDialog.setCanceledOnTouchOutside(true);
                        loadingDialog.show();

                        new Thread() {
                            public void run() {
                                // With a null node the thread ends without posting, so the loading
                                // dialog stays until the user cancels it.
                                if (node != null) {
                                    String schoolId = node.getSchoolId();
                                    String staffId = node.getStaffId();
                                    String sectionId = node.getSectionId();
                                    // Empty last argument to the database query; the result
                                    // replaces the static students list before StudentsActivity is
                                    // started.
                                    students = new RosterDatabase().getSelectedSectionStudents(
                                            Constants.account, schoolId, staffId, sectionId, "");
                                    Logger.log("devlog", "selected sectionId=" + node.getSectionId());
                                    Bundle bundle = new Bundle();
                                    Message msg3 = new Message();
                                    msg3.what = 10;
                                    bundle.putString("roomId", node.getRoomId());
                                    bundle.putString("staffId", node.getStaffId());
                                    bundle.putString("schoolId", node.getSchoolId());
                                    bundle.putString("sectionId", node.getSectionId());
                                    bundle.putString("period", node.getPeriod());
                                    bundle.putString("course", node.getCourse());
                                    bundle.putString("sectionName", node.getSectionName());
                                    bundle.putSerializable("selectedNode", node);
                                    msg3.setData(bundle);
                                    if (messageHandler != null) {
                                        messageHandler.sendMessage(msg3);
                                        return;
                                    }
                                }
                                super.run();
                            }
                        }.start();
                    } else if (msg.what == 2) {
                        // Message 2: posts the URL-encoded comment payload from showCommentDialog,
                        // prefixed with "&checkdata=", to the checkRoster method; the reply is
                        // turned into message 3.
                        String tempData = msg.getData().getString("data");
                        tempData = "&checkdata=" + tempData;

                        String md5Str = "";
                        // The password parameter is the MD5 digest of a fixed string written as
                        // unsigned hexadecimal; if the digest cannot be created the parameter is
                        // sent empty.
                        try {
                            MessageDigest digest = MessageDigest.getInstance("MD5");
                            digest.update("PASSWORD_PLACEHOLDER".getBytes());
                            byte messageDigest[] = digest.digest();
                            md5Str = new BigInteger(1, messageDigest).toString(16);
                        } catch (Exception ee) {

                        }
                        String url = serverUrl + "?method=checkRoster&username=webentry"
                                + "&password=" + md5Str + "&workspace=" + EmergencyXmlManager.workspace;
                        MyRetrofitUtils.Builder b = new MyRetrofitUtils.Builder();
                        final MyRetrofitUtils myRetrofitUtils =
                                b.setSrcUrl(url).setPostJson(tempData).create();

                        // The reply is handed on as message 3
                        myRetrofitUtils.postDisasterData(new MyRetrofitUtils.PostDataListener() {
                            @Override
                            public void sendSuccess(String result) {
                                // Decides success from the reply in two ways: JSON with "result"
                                // equal to 1 gives 200, any other number gives 0. If the text is
                                // not JSON, 200 is kept when it contains "\"result\":1", otherwise
                                // 200 only if "success" appears anywhere. Example: {"Result":1}
                                // gives 200, plain "Success" gives 200, plain "error" gives 0.
                                Logger.log("cg", "Roster resData=" + result);
                                if (result != null) {
                                    // Case-insensitive search, because the whole reply is
                                    // lower-cased; successCode is only the fallback used when the
                                    // reply is not JSON.
                                    int z = result.toLowerCase().indexOf("success");
                                    int respCode = 200;
                                    int successCode = 0;
                                    if (z >= 0) {
                                        successCode = 200;
                                    }
                                    try {
                                        JSONObject json = new JSONObject(result.toLowerCase());
                                        int r = json.getInt("result");
                                        respCode = r == 1 ? 200 : 0;
                                    } catch (Exception e6) {
                                        if (!result.toLowerCase().contains("\"result\":1")) {
                                            respCode = successCode;
                                        }
                                    }

                                    if (messageHandler != null) {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.arg1 = respCode;
                                        messageHandler.sendMessage(msg);
                                    }

                                } else {
                                    // A null reply is reported as failure code 0.
                                    if (messageHandler != null) {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.arg1 = 0;
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            }

                            @Override
                            public void sendFailed() {
                            }

                        });


                    } else if (msg.what == 3) {
                        // Message 3: the checkRoster reply arrived. Setting responseReceived stops
                        // the 20-second timeout thread before it posts message 4; code 200 reloads
                        // both lists from RosterReader.
                        responseReceived = true;
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        int respCode = msg.arg1;
                        if (respCode == 200) {
                            Toast.makeText(PeriodActivity.this, R.string.ROSTER_emergency_str24, Toast.LENGTH_SHORT)
                                    .show();
                            // The usual rebuild: list one gets every student roster node, list two
                            // every unit roster node that is not hidden; an exception while
                            // scanning units leaves list two partly filled.
                            displayedNodes.clear();
                            displayedNodes2.clear();
                            displayedNodes.addAll(RosterReader.studentRosters);
                            try {
                                for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                    SchoolContact z = RosterReader.unitRosters.get(j);
                                    if (z.isHidden()) {
                                    } else {
                                        displayedNodes2.add(z);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // Re-setting the adapters makes both lists redraw from their first
                            // row.
                            if (adapter != null && listView1 != null) {
                                listView1.setAdapter(adapter);
                                listView2.setAdapter(adapter2);
                            }
                        } else if (respCode == 2) {
                            if (waitDialog != null && waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(PeriodActivity.this, R.string.ROSTER_emergency_str252, Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            Toast.makeText(PeriodActivity.this, R.string.ROSTER_emergency_str25, Toast.LENGTH_SHORT)
                                    .show();
                        }

                    } else if (msg.what == 4) {
                        // Message 4: no reply within 20 seconds. The wait dialog is closed only
                        // while this screen's marker is the shared text, but the timeout toast is
                        // shown either way.
                        if (waitDialog != null && waitDialog.isShowing()
                                && JniRequestSender.sharedText.equals("PeriodActivity")) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(PeriodActivity.this, R.string.ROSTER_emergency_str159, Toast.LENGTH_SHORT)
                                .show();
                    } else if (msg.what == 5) {
                        // Message 5: reloads both lists and rebinds the adapters without any
                        // dialog handling.
                        displayedNodes.clear();
                        displayedNodes2.clear();
                        displayedNodes.addAll(RosterReader.studentRosters);
                        try {
                            for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                SchoolContact z = RosterReader.unitRosters.get(j);
                                if (z.isHidden()) {
                                } else {
                                    displayedNodes2.add(z);
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (adapter != null && listView1 != null) {
                            listView1.setAdapter(adapter);
                            listView2.setAdapter(adapter2);
                        }
                    } else if (msg.what == 6) {
                        // Message 6: closes the wait dialog and shows a result toast.
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(PeriodActivity.this, R.string.ROSTER_emergency_str167, Toast.LENGTH_SHORT)
                                .show();
                    } else if (msg.what == 7) {

                        // Message 7: a grade was chosen. Its students are read on a worker thread
                        // with TaskHandler task -1034 started around the query, then message 11
                        // opens StudentsActivity for that grade.
                        final String gradeId = msg.getData().getString("gradeId");
                        final String schoolId1 = msg.getData().getString("schoolId");

                        // Emptied before the query so nothing from a previous section is shown if
                        // the read fails.
                        students = new ArrayList<ContactInfo>();
                        loadingDialog = new ContentDialog(PeriodActivity.this, R.layout.view_tips_loading2);
                        loadingDialog.setCancelable(true);
                        loadingDialog.setCanceledOnTouchOutside(true);
                        loadingDialog.show();

                        TaskHandler.startTask(-1034);
                        new Thread() {
                            public void run() {
                                students = new RosterDatabase().getGradeStudents(schoolId1, gradeId, Constants.account);
                                Logger.log("devlog", "students1.size=" + students.size());
                                // When the handler is gone (back was pressed) the thread neither
                                // cancels the task nor posts anything.
                                if (messageHandler != null) {
                                    Logger.log("devlog", "students2.size=" + students.size());
                                    TaskHandler.cancelTask(-1034);
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("grade", gradeId);
                                    msg.what = 11;
                                    msg.setData(bundle);
                                    messageHandler.sendMessage(msg);
                                    return;
                                } else {
                                    if (messageHandler != null) {
                                        TaskHandler.cancelTask(-1034);
                                        messageHandler.sendEmptyMessage(12);
                                    }

                                }
                                super.run();
                            }

                        }.start();
                    } else if (msg.what == 8) {
                        // Message 8: posted by the tab listener with arg1 set to the tab index,
                        // which becomes the sort mode; both branches rebuild the lists the same
                        // way, and the adapters are notified only for permission levels 2 and 3.
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                        } catch (Exception e3) {
                        }
                        sortMode = msg.arg1;
                        if (sortMode == 0) {
                            displayedNodes.clear();
                            displayedNodes2.clear();
                            displayedNodes.addAll(RosterReader.studentRosters);
                            try {
                                for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                    SchoolContact z = RosterReader.unitRosters.get(j);
                                    if (z.isHidden()) {
                                    } else {
                                        displayedNodes2.add(z);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // At level 1 nothing is notified here; the lists redraw on their next
                            // refresh.
                            if (AppSettings.defaultIndex == 2) {
                                if (adapter2 != null) {
                                    adapter2.notifyDataSetChanged();
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (AppSettings.defaultIndex == 3) {
                                if (adapter2 != null) {
                                    adapter2.notifyDataSetChanged();
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            displayedNodes.clear();
                            displayedNodes2.clear();
                            displayedNodes.addAll(RosterReader.studentRosters);
                            try {
                                for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                    SchoolContact z = RosterReader.unitRosters.get(j);
                                    if (z.isHidden()) {
                                    } else {
                                        displayedNodes2.add(z);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            if (AppSettings.defaultIndex == 2) {
                                if (adapter2 != null) {
                                    adapter2.notifyDataSetChanged();
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (AppSettings.defaultIndex == 3) {
                                if (adapter2 != null) {
                                    adapter2.notifyDataSetChanged();
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                    } else if (msg.what == 9) {
                        // Message 9: opens StudentsActivity for a room and position taken from the
                        // message bundle, unless the screen has been stopped.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                        if (isPaused == true) {
                            return;
                        }
                        Bundle bundle = msg.getData();
                        String roomId = bundle.getString("roomId");
                        String staffId = bundle.getString("staffId");
                        int position = bundle.getInt("position");
                        String period = bundle.getString("period");
                        String course = bundle.getString("course");


                        Intent intent = new Intent();
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("position", position);
                        intent.putExtra("staffId", staffId);
                        intent.putExtra("period", period);
                        intent.putExtra("course", course);
                        intent.setClass(PeriodActivity.this, StudentsActivity.class);
                        startActivity(intent);

                    } else if (msg.what == 10) {
                        // Message 10: if the user has already cancelled the loading dialog from
                        // message 1, the tap is abandoned and no screen opens.
                        if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
                            return;
                        }
                        loadingDialog.cancel();
                        // A stopped screen still closes its loading dialog but does not start the
                        // next activity.
                        if (isPaused == true) {
                            return;
                        }
                        Bundle bundle = msg.getData();
                        String roomId = bundle.getString("roomId");
                        String staffId = bundle.getString("staffId");
                        String period = bundle.getString("period");
                        String course = bundle.getString("course");
                        String sectionName = bundle.getString("sectionName");
                        String schoolId = bundle.getString("schoolId");
                        String sectionId = bundle.getString("sectionId");
                        SchoolContact node = (SchoolContact) bundle.getSerializable("selectedNode");

                        Intent intent = new Intent();
                        intent.putExtra("period", period);
                        intent.putExtra("staffId", staffId);
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("course", course);
                        intent.putExtra("sectionName", sectionName);
                        // Concatenating with "" turns a null id into the text "null" rather than a
                        // missing extra.
                        intent.putExtra("schoolId", "" + schoolId);
                        intent.putExtra("sectionId", "" + sectionId);
                        if (node != null) {
                            intent.putExtra("selectedNode", node);
                        }

                        intent.setClass(PeriodActivity.this, StudentsActivity.class);
                        long recordTime = System.currentTimeMillis();
                        startActivity(intent);
                    } else if (msg.what == 11) {
                        // Message 11: same guards as message 10, then StudentsActivity receives
                        // only the grade id from message 7.
                        if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
                            return;
                        }
                        loadingDialog.cancel();
                        if (isPaused == true) {
                            return;
                        }
                        Bundle bundle = msg.getData();
                        String grade = bundle.getString("grade");
                        Intent intent = new Intent();
                        intent.putExtra("gradeId", grade);

                        intent.setClass(PeriodActivity.this, StudentsActivity.class);
                        startActivity(intent);
                    } else if (msg.what == 12) {
                        // Message 12: tells the user the grade could not be loaded and closes the
                        // loading dialog.
                        Toast.makeText(PeriodActivity.this, R.string.ROSTER_emergency_str269, Toast.LENGTH_SHORT)
                                .show();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } else if (msg.what == 13) {
                        // Message 13: posted by the showLoadingProgress waiter once the emergency
                        // roster load has finished. It resets the update controls, may reopen the
                        // day picker, applies the permission layout, rebuilds the lists, replaces
                        // adapters whose item type no longer matches the level, and schedules
                        // message 15 one second later.
                        isEmergencyActive = false;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (progressBar2 != null) {
                            progressBar2.setVisibility(View.GONE);
                        }
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.GONE);
                        }
                        if (updateLayout2 != null) {
                            updateLayout2.setVisibility(View.GONE);
                        }
                        if (updateText != null) {
                            updateText.setText(R.string.emergency_str281);
                        }
                        if (updateButton != null) {
                            updateButton.setVisibility(View.VISIBLE);
                        }
                        if (updateText2 != null) {
                            updateText2.setText(R.string.emergency_str281);
                        }
                        if (updateButton2 != null) {
                            updateButton2.setVisibility(View.VISIBLE);
                        }

                        // Only the first tab's update layout is shown here; message 15 later shows
                        // both.
                        if (EmergencyXmlManager.showUpdateLayout == true) {
                            updateLayout.setVisibility(View.VISIBLE);
                            updateLayout2.setVisibility(View.GONE);
                        } else {
                            updateLayout.setVisibility(View.GONE);
                            updateLayout2.setVisibility(View.GONE);
                        }

                        // The day picker is refreshed only when its dialog is not already on
                        // screen.
                        if (dayDialog == null || (dayDialog != null && dayDialog.isShowing() == false)) {
                            refreshDayPicker();
                        }

                        // The permission level may have been reset to -1 during the reload, so it
                        // is read again before laying out the lists.
                        if (AppSettings.defaultIndex == -1) {
                            AppSettings.defaultIndex = PreferenceManager.getDefaultSharedPreferences(
                                    PeriodActivity.this).getInt("setRosterPermission", 0);

                        }
                        displayedNodes.clear();
                        displayedNodes2.clear();
                        displayedNodes.addAll(RosterReader.studentRosters);
                        try {
                            for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                SchoolContact z = RosterReader.unitRosters.get(j);
                                if (z.isHidden()) {
                                } else {
                                    displayedNodes2.add(z);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Level 2 shows the tab bar and sort control, level 1 and level 3 hide
                        // them, and any other level hides both lists.
                        if (AppSettings.defaultIndex == 2) {
                            tabHost.getTabWidget().setVisibility(View.VISIBLE);
                            sortLayout.setVisibility(View.VISIBLE);
                            if (adapter2 != null) {
                                adapter2.notifyDataSetChanged();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            tabHost.setCurrentTab(0);
                        } else if (AppSettings.defaultIndex == 1) {
                            sortLayout.setVisibility(View.GONE);
                            tabHost.getTabWidget().setVisibility(View.GONE);
                            tabhostBottom.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            listView1.setVisibility(View.VISIBLE);
                            listView2.setVisibility(View.VISIBLE);
                        } else if (AppSettings.defaultIndex == 3) {
                            sortLayout.setVisibility(View.GONE);
                            tabHost.getTabWidget().setVisibility(View.GONE);
                            tabhostBottom.setVisibility(View.GONE);
                            tabHost.setCurrentTab(0);
                            if (adapter2 != null) {
                                adapter2.notifyDataSetChanged();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            listView1.setVisibility(View.GONE);
                            listView2.setVisibility(View.GONE);
                        }
                        // An adapter built for another level is replaced by one for the current
                        // level; a null adapter, as left by level 0 in initViews, is not created
                        // here.
                        if (adapter != null && adapter.getItemType() != AppSettings.defaultIndex) {
                            adapter = new PeriodActivityAdapter(PeriodActivity.this, displayedNodes,
                                    0, AppSettings.defaultIndex, sortMode);
                            listView1.setAdapter(adapter);
                        }
                        if (adapter2 != null && adapter2.getItemType() != AppSettings.defaultIndex) {
                            adapter2 = new PeriodActivityAdapter(PeriodActivity.this, displayedNodes2,
                                    1, AppSettings.defaultIndex, sortMode);
                            listView2.setAdapter(adapter2);
                        }
                        // The second pass one second later repeats the rebuild and sets the final
                        // state of the update layouts.
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessageDelayed(15, 1000);
                        }
                    } else if (msg.what == 15) {
                        // Message 15: closes the loading dialog, rebuilds both lists and notifies
                        // them; the update controls are shown only when updates are allowed and no
                        // reload is running, and the day picker is re-checked.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        displayedNodes.clear();
                        displayedNodes2.clear();
                        displayedNodes.addAll(RosterReader.studentRosters);
                        try {
                            for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                SchoolContact z = RosterReader.unitRosters.get(j);
                                if (z.isHidden()) {
                                } else {
                                    displayedNodes2.add(z);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // At level 1 only the first adapter is notified.
                        if (AppSettings.defaultIndex == 1) {
                            Logger.log("devlog", "handler15");
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            if (adapter2 != null) {
                                adapter2.notifyDataSetChanged();
                            }
                        }
                        if (EmergencyXmlManager.showUpdateLayout == true && isEmergencyActive != true) {
                            updateText.setText(R.string.emergency_str281);
                            updateText2.setText(R.string.emergency_str281);
                            progressBar.setVisibility(View.GONE);
                            progressBar2.setVisibility(View.GONE);
                            Logger.log("devlog", "warning_red 15");

                            updateButton.setVisibility(View.VISIBLE);
                            updateButton2.setVisibility(View.VISIBLE);
                            updateLayout.setVisibility(View.VISIBLE);
                            updateLayout2.setVisibility(View.VISIBLE);

                        } else if (EmergencyXmlManager.showUpdateLayout == false) {
                            updateLayout.setVisibility(View.GONE);
                            updateLayout2.setVisibility(View.GONE);
                        }
                        refreshDayPicker();
                    } else if (msg.what == 16) {
                        // Message 16: replaces any loading dialog with a new cancelable one;
                        // failures showing it are ignored.
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = new ContentDialog(PeriodActivity.this, R.layout.view_tips_loading2);
                            loadingDialog.setCancelable(true);
                            loadingDialog.setCanceledOnTouchOutside(true);
                            loadingDialog.show();
                        } catch (Exception e) {
                        }

                    } else if (msg.what == 17) {
                        // Message 17: closes the loading dialog if one is showing.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } else if (msg.what == 18) {
                        // Message 18: rebuilds both lists and rebinds the adapters, which scrolls
                        // them back to the top.
                        displayedNodes.clear();
                        displayedNodes2.clear();
                        displayedNodes.addAll(RosterReader.studentRosters);
                        try {
                            for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                SchoolContact z = RosterReader.unitRosters.get(j);
                                if (z.isHidden()) {
                                } else {
                                    displayedNodes2.add(z);
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (adapter != null && listView1 != null) {
                            listView1.setAdapter(adapter);
                            listView2.setAdapter(adapter2);
                        }
                    } else if (msg.what == 19) {
                        // Message 19: rebuilds both lists and only notifies the adapters, keeping
                        // scroll positions; onCreate queues this after collapsing the roster.
                        Logger.log("devlog", "removesize=" + RosterReader.removedNodes.size());
                        displayedNodes.clear();
                        displayedNodes2.clear();
                        displayedNodes.addAll(RosterReader.studentRosters);
                        try {
                            for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                SchoolContact z = RosterReader.unitRosters.get(j);
                                if (z.isHidden()) {
                                } else {
                                    displayedNodes2.add(z);
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (adapter != null && listView1 != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (adapter2 != null && listView2 != null) {
                            adapter2.notifyDataSetChanged();
                        }
                    } else if (msg.what == 20) {
                        // Message 20: shows the progress bars and, when no reload is marked
                        // active, starts the completion waiter.
                        showLoadingProgress();

                    } else if (msg.what == 21) {
                        // Message 21: rebuild and notify, the same as message 19 without the log
                        // line.
                        displayedNodes.clear();
                        displayedNodes2.clear();
                        displayedNodes.addAll(RosterReader.studentRosters);
                        try {
                            for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                SchoolContact z = RosterReader.unitRosters.get(j);
                                if (z.isHidden()) {
                                } else {
                                    displayedNodes2.add(z);
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (adapter != null && listView1 != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (adapter2 != null && listView2 != null) {
                            adapter2.notifyDataSetChanged();
                        }
                    } else if (msg.what == 22) {

                        // Message 22: starts the reload display. The load flag is cleared before
                        // showLoadingProgress so its waiter waits for the new load.
                        // isEmergencyActive is set only after that call, because
                        // showLoadingProgress does not start the waiter while the flag is true.
                        EmergencyXmlManager.isLoadFinished = false;
                        showLoadingProgress();
                        isEmergencyActive = true;
                        updateButton.setVisibility(View.GONE);
                        updateText.setText(R.string.emergency_str282);
                        updateButton2.setVisibility(View.GONE);
                        updateText2.setText(R.string.emergency_str282);
                    } else if (msg.what == 23) {

                        // Message 23: rebuild and notify without null checks on the list views.
                        displayedNodes.clear();
                        displayedNodes2.clear();
                        displayedNodes.addAll(RosterReader.studentRosters);
                        try {
                            for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                SchoolContact z = RosterReader.unitRosters.get(j);
                                if (z.isHidden()) {
                                } else {
                                    displayedNodes2.add(z);
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (adapter2 != null) {
                            adapter2.notifyDataSetChanged();
                        }
                    } else if (msg.what == 24) {
                        // Message 24: applies the update-layout visibility to both tabs, then
                        // rebuilds and notifies.
                        updateEmergencyVisibility();
                        displayedNodes.clear();
                        displayedNodes2.clear();
                        displayedNodes.addAll(RosterReader.studentRosters);
                        try {
                            for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                SchoolContact z = RosterReader.unitRosters.get(j);
                                if (z.isHidden()) {
                                } else {
                                    displayedNodes2.add(z);
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (adapter != null && listView1 != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (adapter2 != null && listView2 != null) {
                            adapter2.notifyDataSetChanged();
                        }
                    } else if (msg.what == 25) {

                        // Message 25: clears the day label.
                        if (dateText != null) {
                            dateText.setText("");
                        }
                    } else if (msg.what == 26) {
                        // Message 26: re-checks the day picker.
                        refreshDayPicker();
                    } else if (msg.what == 27) {
                        // Message 27: leaves the screen through the same path as the back button.
                        onBackPressed();
                    } else if (msg.what == 28) {
                        // Message 28: re-checks the day picker, starts another background roster
                        // refresh and restores the reload display. showLoadingProgress is called
                        // while a reload is marked active, so it only shows the progress bars.
                        refreshDayPicker();
                        startBackgroundSync();
                        if (isEmergencyActive) {
                            showLoadingProgress();
                            updateButton.setVisibility(View.GONE);
                            updateButton2.setVisibility(View.GONE);
                            updateText.setText(R.string.emergency_str282);
                            updateText2.setText(R.string.emergency_str282);
                        }

                        if (EmergencyXmlManager.showUpdateLayout == true) {
                            updateLayout.setVisibility(View.VISIBLE);
                            updateLayout2.setVisibility(View.VISIBLE);
                        } else {
                            updateLayout.setVisibility(View.GONE);
                            updateLayout2.setVisibility(View.GONE);
                        }
                    } else if (msg.what == 29) {
                        // Message 29: shows the day label for the day stored for today; the stored
                        // key is shown as it is if RosterReader has no display name for it.
                        try {
                            Date d = new Date();
                            // Today's preference key is the date written as year-day-month; the
                            // same pattern is used wherever this key is read or written, so a
                            // stored choice applies only to the calendar day it was made.
                            String today = new SimpleDateFormat("yyyy-dd-MM").format(d);
                            today += "";
                            String temp = rosterPrefs.getString(today, "");
                            if (temp != null && temp.equals("") == false) {
                                dateText.setVisibility(View.VISIBLE);
                                String dateString = RosterReader.dayalainItems.get(temp);
                                if (dateString == null) {
                                    dateString = temp;
                                }
                                dateText.setText(dateString);
                            }
                        } catch (Exception e2) {
                        }
                    } else if (msg.what == 30) {
                        // Message 30: with no roster days the label is hidden; otherwise, unless
                        // the sender sets isNeedShowSelectDateDialog to false, the label is shown
                        // and the picker re-checked.
                        boolean isNeedShowSelectDateDialog = msg.getData().getBoolean("isNeedShowSelectDateDialog",
                                true);
                        if (RosterReader.dayalainItems.size() == 0) {
                            dateText.setText("");
                            dateText.setVisibility(View.GONE);

                        } else {
                            if (isNeedShowSelectDateDialog) {
                                dateText.setVisibility(View.VISIBLE);
                                refreshDayPicker();
                            }
                        }
                    } else if (msg.what == 31) {
                        // Message 31: reloads only the first list.
                        displayedNodes.clear();
                        displayedNodes.addAll(RosterReader.studentRosters);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (msg.what == 32) {
                        // Message 32: re-checks the day picker and ignores whether a dialog was
                        // opened.
                        showDayPicker();
                    } else if (msg.what == 33) {
                        // Message 33: the school details screen opens only when showDayPicker did
                        // not open the day dialog, so choosing a day comes first.
                        try {
                            boolean show = showDayPicker();
                            final SchoolContact node = (SchoolContact) msg.getData().getSerializable("node");
                            if (node != null && show != true) {
                                Intent intent = new Intent(PeriodActivity.this, RosterSchoolDetailsActivity.class);
                                intent.putExtra("schoolNode", node);
                                PeriodActivity.this.startActivity(intent);
                            }
                        } catch (Exception e) {
                        }
                    }

                } while (false);

                // Reached only when no branch returned early.
                super.handleMessage(msg);
            }
        };
        // Keeps only top-level nodes in the shared student roster and marks them collapsed; after
        // a removal the i-- and i++ cancel out so the next node is not skipped. Example: levels
        // [0, 1, 1, 0] leave [0, 0].
        try {
            for (int i = 0; i < RosterReader.studentRosters.size(); ) {
                if (RosterReader.studentRosters.get(i).getLevel() > 0) {
                    RosterReader.studentRosters.get(i).setExpanded(false);
                    RosterReader.studentRosters.remove(i);
                    i--;
                } else {
                    RosterReader.studentRosters.get(i).setExpanded(false);
                }
                i++;
            }
        } catch (Exception e) {
        }
        // Message 19 copies the collapsed roster into displayedNodes after onCreate has set up the
        // adapters.
        messageHandler.sendEmptyMessage(19);
    }

    /**
     * Collapses each expanded node in the map and then collapses expanded nodes among its
     * children; a null map value throws.
     */
    public void collapseSelectedNodes(Map<String, SchoolContact> map) {

        for (String tempKey : map.keySet()) {

            SchoolContact z = map.get(tempKey);

            if (z.isExpandable() && z.isExpanded()) {
                z.setExpanded(false);
                if (z.hasChildren()) {
                    if (z.getChildren().size() > 0) {
                        collapseChildren(z.getChildren());
                    }
                }
            }
        }
    }

    /**
     * Empties the child list of every node in the map, in place; a null value or null child list
     * throws.
     */
    public void clearChildren(Map<String, SchoolContact> map) {

        for (String tempKey : map.keySet()) {

            SchoolContact z = map.get(tempKey);

            z.getChildren().clear();
        }
    }

    public void collapseChildren(List<SchoolContact> list) {
        // Example with levels [0, 1, 2, 0] and the first node expanded: it is collapsed, then
        // nodes 1 and 2 are collapsed as well, and the scan stops at node 3 because its level is
        // not deeper.
        for (int i = 0; i < list.size(); i++) {
            SchoolContact z = list.get(i);
            if (z.isExpandable() && z.isExpanded()) {
                z.setExpanded(false);
                // Collapse the deeper nodes that follow this one
                for (int j = i + 1; j < list.size(); j++) {
                    if (z.getLevel() < list.get(j).getLevel()) {

                        list.get(j).setExpanded(false);
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Finds the views, sets the labels and the reload display, resolves the role group and builds
     * the adapters and tab layout for the current permission level.
     */
    public void initViews() {
        sortLayout = (LinearLayout) findViewById(R.id.sort_lay1);
        sortLabel = (TextView) findViewById(R.id.tv_sort_tag);
        // The label matches the sortMode onCreate has just reset to 1.
        if (sortMode == 0) {
            sortLabel.setText(R.string.ReunificationOperateActivity_str37);
        } else {
            sortLabel.setText(R.string.ReunificationOperateActivity_str38);
        }
        sortLayout.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.tv_common_title);
        backButton = (ImageView) findViewById(R.id.back_btn);

        titleText.setText(R.string.ROSTER_notice_str13);

        titleText2 = (TextView) findViewById(R.id.tv_common_title2);
        backButton2 = (ImageView) findViewById(R.id.back_btn2);

        titleText2.setText(R.string.ROSTER_notice_str13);
        dateText = (TextView) findViewById(R.id.tv_send);
        dateText.setVisibility(View.VISIBLE);
        dateText.setText("");

        Logger.log("devlog", "rosterPermission=" + AppSettings.defaultIndex);
        tabhostBottom = (RelativeLayout) findViewById(R.id.tabhost_bottom);
        updateLayout = (RelativeLayout) findViewById(R.id.update_emergency_lay);
        updateLayout2 = (RelativeLayout) findViewById(R.id.update_emergency_lay2);

        updateButton = (ImageView) findViewById(R.id.update_btn);
        updateButton2 = (ImageView) findViewById(R.id.update_btn2);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar2 = (ProgressBar) findViewById(R.id.progress_bar2);

        updateText = (TextView) findViewById(R.id.update_textview);
        updateText2 = (TextView) findViewById(R.id.update_textview2);
        // An emergency reload still running from an earlier instance is shown as in progress; the
        // flag is already true, so no new waiter thread is started.
        if (isEmergencyActive) {
            showLoadingProgress();
            updateButton.setVisibility(View.GONE);
            updateButton2.setVisibility(View.GONE);
            updateText.setText(R.string.emergency_str282);
            updateText2.setText(R.string.emergency_str282);
        }

        // Only the first tab is visible at this point, so only its update layout can be shown.
        if (EmergencyXmlManager.showUpdateLayout == true) {
            updateLayout.setVisibility(View.VISIBLE);
            updateLayout2.setVisibility(View.GONE);
        } else {
            updateLayout.setVisibility(View.GONE);
            updateLayout2.setVisibility(View.GONE);
        }

        listView1 = (ListView) findViewById(R.id.period_list_view1);
        listView2 = (ListView) findViewById(R.id.period_list_view2);

        // Lower-cases the names and removes spaces so they can be compared in that normalised
        // form.
        roleSuperintendent = roleSuperintendent.trim().toLowerCase().replace(" ", "");
        roleCommunicationDirector = roleCommunicationDirector.trim().toLowerCase().replace(" ", "");
        roleIncidentCommander = roleIncidentCommander.trim().toLowerCase().replace(" ", "");
        // During an emergency the role group is always reloaded from the account's user info;
        // otherwise it is loaded only when it is still empty.
        if (BusinessMainActivity.isEmergency) {
            try {
                final SharedPreferences preference = getSharedPreferences("business_user_info" + Constants.account,
                        Context.MODE_PRIVATE);
                AppSettings.separator = preference.getString("roleGroup", "");
            } catch (Exception e3) {
            }
        } else {
            if (AppSettings.separator == null || AppSettings.separator.trim().equals("")) {
                try {
                    final SharedPreferences preference = getSharedPreferences("business_user_info"
                            + Constants.account, Context.MODE_PRIVATE);
                    AppSettings.separator = preference.getString("roleGroup", "");
                } catch (Exception e3) {
                }
            }

        }
        // Level 2 uses both tabs and the sort control; level 1 shows both lists without tabs;
        // level 3 hides tabs and sort; any other level, including 0, leaves both adapters null and
        // hides the lists.
        if (AppSettings.defaultIndex == 2) {
            adapter = new PeriodActivityAdapter(this, displayedNodes, 0, AppSettings.defaultIndex, sortMode);
            adapter2 = new PeriodActivityAdapter(this, displayedNodes2, 1, AppSettings.defaultIndex, sortMode);
            listView1.setAdapter(adapter);
            listView2.setAdapter(adapter2);
            tabHost.getTabWidget().setVisibility(View.VISIBLE);
            sortLayout.setVisibility(View.VISIBLE);
        } else if (AppSettings.defaultIndex == 1) {
            adapter = new PeriodActivityAdapter(this, displayedNodes, 0, AppSettings.defaultIndex, sortMode);
            adapter2 = new PeriodActivityAdapter(this, displayedNodes2, 1, AppSettings.defaultIndex, sortMode);
            tabHost.getTabWidget().setVisibility(View.GONE);
            tabhostBottom.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
            listView2.setAdapter(adapter2);
            listView1.setAdapter(adapter);
            // Both branches show both lists; the emergency state makes no difference here.
            if (BusinessMainActivity.isEmergency) {

                listView1.setVisibility(View.VISIBLE);
                listView2.setVisibility(View.VISIBLE);

            } else {
                listView1.setVisibility(View.VISIBLE);
                listView2.setVisibility(View.VISIBLE);
            }
        } else if (AppSettings.defaultIndex == 3) {
            tabHost.getTabWidget().setVisibility(View.GONE);
            tabhostBottom.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
            adapter2 = new PeriodActivityAdapter(this, displayedNodes2, 1, AppSettings.defaultIndex, sortMode);
            adapter = new PeriodActivityAdapter(this, displayedNodes, 0, AppSettings.defaultIndex, sortMode);
            listView1.setAdapter(adapter);
            listView2.setAdapter(adapter2);
        } else {
            listView1.setVisibility(View.GONE);
            listView2.setVisibility(View.GONE);
        }

        // The search buttons on both tabs open the same student search screen.
        searchButton = (ImageView) findViewById(R.id.iv_update);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.mipmap.roster_search_icon);

        searchButton2 = (ImageView) findViewById(R.id.iv_update2);
        searchButton2.setVisibility(View.VISIBLE);
        searchButton2.setImageResource(R.mipmap.roster_search_icon);

    }

    /**
     * Attaches click handlers for search, sorting, the day label, back, the two update layouts and
     * tab changes; it needs the views found by initViews.
     */
    public void setupListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(PeriodActivity.this, StudentSearchActivity.class);
                startActivity(searchIntent);
            }
        });
        searchButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(PeriodActivity.this, StudentSearchActivity.class);
                startActivity(searchIntent);
            }
        });
        // Created here but not shown by any of this file's code.
        tipsDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        tipsDialog.setCancelable(true);
        tipsDialog.setCanceledOnTouchOutside(true);
        // Toggles between sort modes 0 and 1, collapses the first list by removing every nested
        // row, and tells the adapter the new order; the control is shown only at level 2, where
        // initViews always creates the adapter.
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sortMode == 0) {
                    sortMode = 1;
                    sortLabel.setText(R.string.ReunificationOperateActivity_str38);

                    // After a removal the index steps back so the row that moved into the slot is
                    // still checked, e.g. levels [0, 1, 0] become [0, 0].
                    int i = 0;
                    while (i < displayedNodes.size()) {
                        displayedNodes.get(i).setExpanded(false);
                        if (displayedNodes.get(i).getLevel() > 0) {
                            displayedNodes.remove(i);
                            i--;
                        }
                        i++;
                    }
                    adapter.setSortOrder(1);
                    adapter.notifyDataSetChanged();
                } else {
                    sortMode = 0;
                    sortLabel.setText(R.string.ReunificationOperateActivity_str37);
                    int i = 0;
                    while (i < displayedNodes.size()) {
                        displayedNodes.get(i).setExpanded(false);
                        if (displayedNodes.get(i).getLevel() > 0) {
                            displayedNodes.remove(i);
                            i--;
                        }
                        i++;
                    }
                    adapter.setSortOrder(0);
                    adapter.notifyDataSetChanged();
                }

            }
        });
        // Tapping the day label always opens the day chooser, even when a day is already stored.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDayChooser();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Starts an emergency roster reload from the first tab; when offline only a network error
        // is shown.
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isOffline) {
                    Toast.makeText(PeriodActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                } else {

                    SharedPreferences preferences = getSharedPreferences("auto_down_settings_" + Constants.account,
                            Context.MODE_PRIVATE);
                    // The auto-update hint is offered once per account: either button stores
                    // false. The reload continues while the dialog is open.
                    boolean showAlert = preferences.getBoolean("auto_down_settings_show", true);
                    if (showAlert) {
                        final SharedPreferences.Editor editor = preferences.edit();
                        final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(PeriodActivity.this);
                        builder.setMessage(R.string.activity_my_setting_xml_str26);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.activity_my_setting_xml_str28,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Storing false before opening the settings screen keeps
                                        // the hint from being offered again.
                                        editor.putBoolean("auto_down_settings_show", false);
                                        editor.commit();
                                        dialog.dismiss();
                                        Intent intent = new Intent(PeriodActivity.this, AutoUpdateSettingActivity.class);
                                        startActivity(intent);
                                    }
                                });
                        builder.setNegativeButton(R.string.activity_my_setting_xml_str27, new DialogInterface.OnClickListener() {

                            @Override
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

                    // Same order as message 22: clear the load flag, start the waiter while
                    // isEmergencyActive is still false, then mark the reload active and start the
                    // asynchronous read.
                    EmergencyXmlManager.isLoadFinished = false;
                    showLoadingProgress();
                    isEmergencyActive = true;
                    updateButton.setVisibility(View.GONE);
                    updateText.setText(R.string.emergency_str282);
                    updateButton2.setVisibility(View.GONE);
                    updateText2.setText(R.string.emergency_str282);

                    new EmergencyXmlManager().readRosterXmlAsync();
                }
            }
        });

        // Same as the first update layout, except that the second load flag is cleared as well
        // before the reload starts.
        updateLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isOffline) {
                    Toast.makeText(PeriodActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                } else {

                    SharedPreferences preferences = getSharedPreferences("auto_down_settings_" + Constants.account,
                            Context.MODE_PRIVATE);
                    boolean showAlert = preferences.getBoolean("auto_down_settings_show", true);
                    if (showAlert) {
                        final SharedPreferences.Editor editor = preferences.edit();
                        final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(PeriodActivity.this);
                        builder.setMessage(R.string.activity_my_setting_xml_str26);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.activity_my_setting_xml_str28,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        editor.putBoolean("auto_down_settings_show", false);
                                        editor.commit();
                                        dialog.dismiss();
                                        Intent intent = new Intent(PeriodActivity.this, AutoUpdateSettingActivity.class);
                                        startActivity(intent);
                                    }
                                });
                        builder.setNegativeButton(R.string.activity_my_setting_xml_str27, new DialogInterface.OnClickListener() {

                            @Override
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
                    EmergencyXmlManager.isLoadFinished2 = false;
                    EmergencyXmlManager.isLoadFinished = false;
                    showLoadingProgress();
                    isEmergencyActive = true;
                    updateButton2.setVisibility(View.GONE);
                    updateText2.setText(R.string.emergency_str282);
                    updateButton.setVisibility(View.GONE);
                    updateText.setText(R.string.emergency_str282);
                    EmergencyXmlManager parser = new EmergencyXmlManager();
                    Logger.log("devlog", "load4");
                    parser.readRosterXmlAsync();
                }
            }
        });

        // Resets both tab icons, highlights the chosen one, records the tab index in
        // BackgroundViewModel.alertCount, recolours the labels, shows the chosen tab's update
        // layout, and posts message 8 so the tab index becomes the sort mode.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Assumes two icons in tabIcons; createTabView supplies exactly one per tab added
                // in onCreate.
                tabIcons.get(0).setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_tab_roster_icon1));
                tabIcons.get(1).setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_tab_roster_icon2));
                if (tabId.equalsIgnoreCase("one")) {
                    BackgroundViewModel.alertCount = 0;
                    selectedTab = 0;
                    tabIcons.get(0).setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_tab_roster_current_icon1));
                } else if (tabId.equalsIgnoreCase("two")) {
                    BackgroundViewModel.alertCount = 1;
                    selectedTab = 1;
                    tabIcons.get(1).setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_tab_roster_current_icon2));
                }
                // The same colouring as in onCreate; a missing label is skipped.
                for (int j = 0; j < tabHost.getTabWidget().getChildCount(); j++) {
                    try {
                        if (j == selectedTab) {
                            TextView tv = null;
                            tv = (TextView) tabHost.getTabWidget().getChildAt(selectedTab)
                                    .findViewById(R.id.tab_tv);
                            Logger.log("devlog", "tv==null" + (tv == null));
                            tv.setTextColor(Color.argb(255, 2, 154, 228));
                        } else {

                            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(j)
                                    .findViewById(R.id.tab_tv);
                            tv.setTextColor(getResources().getColor(R.color.tab_text_color));

                        }
                    } catch (Exception e) {
                    }
                }
                if (tabId.equals("one")) {
                    if (EmergencyXmlManager.showUpdateLayout == true) {
                        updateLayout.setVisibility(View.VISIBLE);
                        updateLayout2.setVisibility(View.GONE);
                    } else {
                        updateLayout.setVisibility(View.GONE);
                        updateLayout2.setVisibility(View.GONE);
                    }
                    // Message 8 with arg1 0 for tab "one" and 1 for tab "two".
                    Message msg = new Message();
                    msg.what = 8;
                    msg.arg1 = 0;
                    if (messageHandler != null) {
                        messageHandler.sendMessage(msg);
                    }
                } else if (tabId.equals("two")) {
                    if (EmergencyXmlManager.showUpdateLayout == true) {
                        updateLayout2.setVisibility(View.VISIBLE);
                        updateLayout.setVisibility(View.GONE);
                    } else {
                        updateLayout.setVisibility(View.GONE);
                        updateLayout2.setVisibility(View.GONE);
                    }
                    Message msg = new Message();
                    msg.what = 8;
                    msg.arg1 = 1;
                    if (messageHandler != null) {
                        messageHandler.sendMessage(msg);
                    }
                }
            }
        });

    }

    /**
     * Shows both progress bars and, unless a reload is already marked active, starts a thread that
     * waits for the roster load to finish.
     */
    public void showLoadingProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (progressBar2 != null) {
            progressBar2.setVisibility(View.VISIBLE);
        }
        if (isEmergencyActive != true) {
            // Waits for the roster load to finish, then reports it as message 13
            Thread t = new Thread() {
                public void run() {
                    // Checks once per second, and an interrupt does not end the wait. After the
                    // load finishes the thread pauses two more seconds, so a load finishing at 3.4
                    // s is seen at 4 s and message 13 follows at about 6 s.
                    while (!EmergencyXmlManager.isLoadFinished) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(13);
                    }
                    super.run();
                }

            };
            t.start();
        }
    }

    /**
     * Creates the per-account storage folders under the external storage path; mkdirs creates
     * missing parent folders, and any failure is ignored so the screen still opens. It runs on
     * every resume, and folders that already exist are skipped.
     */
    public void createDirectories() {
        try {
            Logger.log("devlog", "makDir1");
            File file = new File(Constants.getSDPath() + "/JalsaTec/log/");
            Logger.log("devlog", "makDir2");
            File file2 = null;
            file2 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/roster");
            File file22 = null;
            file22 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/map/");
            File file23 = null;
            file23 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/map");
            File file3 = null;
            file3 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/record/");

            File file4 = null;
            file4 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/download/");

            File absenceFile = null;
            absenceFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/absence/");

            File sponsorImageFile = null;
            sponsorImageFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/sponsor_image/");

            File userGroupMembersFile = null;
            userGroupMembersFile =
                    new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                            + Constants.account + "/xml/group_members/");

            if (!absenceFile.exists()) {
                absenceFile.mkdirs();
            }

            if (!sponsorImageFile.exists()) {
                sponsorImageFile.mkdirs();
            }

            if (!userGroupMembersFile.exists()) {
                userGroupMembersFile.mkdirs();
            }

            if (!file.exists()) {
                file.mkdirs();
            }

            if (!file2.exists()) {
                file2.mkdirs();
            }

            if (!file22.exists()) {
                file22.mkdirs();
            }

            if (!file23.exists()) {
                file23.mkdirs();
            }

            if (!file3.exists()) {
                file3.mkdirs();
            }
            if (!file4.exists()) {
                file4.mkdirs();
            }
        } catch (Exception e4) {
        }
    }

    /**
     * Leaving the screen drops the shared state: the students list is emptied, the screen marker
     * cleared and the shared handler nulled, so worker threads that finish later post nothing.
     */
    @Override
    public void onBackPressed() {

        students = null;
        students = new ArrayList<ContactInfo>();

        JniRequestSender.sharedText = "";
        isBackground = false;
        messageHandler = null;

        finish();
        try {
            // The whole stack is cleared, so onDestroy finds no other PeriodActivity.
            activityStack.clear();
        } catch (Exception e6) {
        }
        super.onBackPressed();
    }

    /**
     * Drops the shared handler only when no other PeriodActivity remains on the stack, because
     * every instance shares the one static handler.
     */
    @Override
    protected void onDestroy() {
        activityStack.remove(this);
        boolean periodLeft = false;
        // Stays true once any remaining entry is a PeriodActivity.
        for (Context c : activityStack) {
            periodLeft = periodLeft || c instanceof PeriodActivity;
        }
        if (!periodLeft && messageHandler != null) {
            // Removing pending callbacks and messages keeps delayed messages such as 15 from
            // running after the screen is gone.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Closes the spell-checker session opened in onResume, so each visible period has its own
     * session.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        Constants.isStop = true;
        if (spellSession != null) {
            spellSession.close();
        }

        super.onPause();

    }

    /**
     * Restores the screen marker that message 4 checks before closing the wait dialog.
     */
    @Override
    protected void onRestart() {
        Constants.isStop = false;
        JniRequestSender.sharedText = "PeriodActivity";
        super.onRestart();
    }

    /**
     * Opens a spell-checker session, marks this screen as current, asks the background dialog
     * handler for message 16 one second later, makes sure the storage folders exist, refreshes the
     * day label and resets the notice unread count.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        final TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        spellSession = tsm.newSpellCheckerSession(null, null, PeriodActivity.this, true);

        isPaused = false;
        Constants.mContext = this;
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        }

        createDirectories();
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(29);
        }
        super.onResume();
        // When the app is no longer marked active the screen closes right after resuming.
        if (Constants.isActive == false) {
            finish();
        }
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }

    /**
     * Marks the screen stopped so queued navigation messages are ignored;
     * BusinessLoginActivity.prepareContext runs from the second stop on, because isBackground is
     * false until the first stop and is reset only by back navigation.
     */
    @Override
    protected void onStop() {
        isPaused = true;
        Constants.isStop = true;
        if (isBackground) {
            BusinessLoginActivity.prepareContext(this);
        }
        isBackground = true;
        super.onStop();
    }

    /**
     * Asks for a comment. On Send it builds a JSON payload of today's checked students on a worker
     * thread, starts a 20-second timeout watcher and posts message 2 to upload the payload.
     */
    public void showCommentDialog() {
        hasCheckedStudents = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup.LayoutParams lp;
        final EditText et = new EditText(this);
        // The text box is 200 pixels tall and fills the dialog width.
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
        et.setLayoutParams(lp);
        builder.setTitle(R.string.ROSTER_emergency_str147);
        builder.setView(et);
        builder.setPositiveButton(R.string.Send, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before the upload so the new timeout watcher does not see the previous
                // reply.
                responseReceived = false;
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                waitDialog = new ContentDialog(PeriodActivity.this, R.layout.view_tips_loading2);
                waitDialog.setCancelable(true);
                waitDialog.setCanceledOnTouchOutside(true);
                waitDialog.show();
                new Thread() {
                    public void run() {
                        try {
                            final JSONObject root = new JSONObject();
                            try {
                                root.put("Account", Constants.account);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            Date d = new Date();
                            String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
                            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(d);
                            try {
                                root.put("Date", dateString);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            try {
                                root.put("Unit", Constants.main_building_id);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            try {
                                root.put("CrisisType", "Null");
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            try {
                                root.put("Comment", et.getText().toString());
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            JSONArray staffList = new JSONArray();
                            Date d2 = new Date();
                            String dateString2 = new SimpleDateFormat("yyyy-MM-dd").format(d2);

                            // Nested map keyed by unit, then staff id, then section id, holding
                            // the checked students for today's date.
                            Map<String, Map<String, Map<String, List<ContactInfo>>>> map =
                                    new RosterDatabase().getSelectedStudentsTree(Constants.account, dateString2);

                            // Each staff entry becomes {"ID": staff id, "Unit": unit,
                            // "SectionList": [...]}, each section {"ID", "Period", "StudentList"},
                            // and each student a one-key object mapping the email to "Check".
                            for (String tempKey : map.keySet()) {
                                Map<String, Map<String, List<ContactInfo>>> map2 = map.get(tempKey);
                                for (String tempKey2 : map2.keySet()) {

                                    Map<String, List<ContactInfo>> map3 = map2.get(tempKey2);

                                    JSONObject unitId = new JSONObject();
                                    try {
                                        unitId.put("ID", tempKey2);
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                    try {
                                        unitId.put("Unit", tempKey);
                                    } catch (Exception e6) {
                                    }
                                    JSONArray sectionList = new JSONArray();

                                    for (String tempKey3 : map3.keySet()) {
                                        List<ContactInfo> list = map3.get(tempKey3);
                                        JSONObject sectionId = new JSONObject();
                                        try {
                                            sectionId.put("ID", tempKey3);
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }
                                        // The period comes from the first student's extra info; an
                                        // empty section is sent with an empty period.
                                        String period = "";
                                        if (list.size() > 0) {
                                            period = list.get(0).getExtraInfo();
                                        }
                                        Logger.log("devlog", "period=" + period);
                                        try {
                                            sectionId.put("Period", period);
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }
                                        JSONArray students = new JSONArray();
                                        for (int j = 0; j < list.size(); j++) {
                                            hasCheckedStudents = true;
                                            JSONObject student = new JSONObject();
                                            try {
                                                student.put(list.get(j).getEmail(), "Check");
                                            } catch (JSONException e2) {
                                                e2.printStackTrace();
                                            }
                                            students.put(student);
                                        }
                                        try {
                                            sectionId.put("StudentList", students);
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }
                                        sectionList.put(sectionId);
                                    }
                                    try {
                                        unitId.put("SectionList", sectionList);
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                    staffList.put(unitId);
                                }
                            }
                            try {
                                root.put("StaffList", staffList);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            // The payload is wrapped as {"Data": root, "timestamp":
                            // yyyyMMddHHmmss}, with both times taken from the same instant.
                            final JSONObject root2 = new JSONObject();
                            try {
                                root2.put("Data", root);
                                root2.put("timestamp", timeStamp);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // Reports a timeout (message 4) if no reply arrives within 20 seconds
                            new Thread() {
                                @Override
                                public void run() {
                                    // Forty checks 500 ms apart give the 20-second limit; if the
                                    // reply flag is seen the watcher ends silently, otherwise it
                                    // posts message 4.
                                    int count = 0;
                                    while (count < 40) {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (responseReceived) {
                                            return;
                                        }
                                        count++;
                                    }

                                    if (messageHandler != null) {
                                        messageHandler.sendEmptyMessage(4);
                                    }
                                    super.run();
                                }
                            }.start();
                            Logger.log("devlog", "data=" + root2.toString());
                            // URL-encoded here; message 2 adds the "&checkdata=" prefix before
                            // posting it.
                            String resData = URLEncoder.encode(root2.toString());

                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", resData);
                            msg.setData(bundle);
                            msg.what = 2;
                            messageHandler.sendMessage(msg);

                        } catch (Exception e7) {
                        }
                        super.run();
                    }
                }.start();

            }
        });
        // Cancel only closes the dialog; nothing is sent.
        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * No spell-checking results are used; both callbacks exist only to satisfy the listener
     * interface.
     */
    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] arg0) {

    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] arg0) {

    }

    /**
     * Orders nodes by lower-cased section name and returns only 1 or -1: 1 when the first name is
     * equal to or after the second.
     */
    private class NodeNameComparator implements Comparator {

        @Override
        public int compare(Object one, Object two) {
            if (((SchoolContact) one).getSectionName().toLowerCase()
                    .compareTo(((SchoolContact) two).getSectionName().toLowerCase()) >= 0) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * The same ordering rule for strings, ignoring case and returning only 1 or -1.
     */
    private class CaseInsensitiveComparator implements Comparator {

        @Override
        public int compare(Object one, Object two) {

            if (((String) one).toLowerCase().compareTo(((String) two).toLowerCase()) >= 0) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    // Shell sort of the first n nodes by section name, ignoring case
    public void shellSortNodes(List<SchoolContact> list, int n) {
        // Gaps halve from n/2 down to 1, and each gap runs an insertion sort over every gap-spaced
        // chain. For n = 5 the gaps are 2 and 1; for n of 0 or 1 no pass runs. A null name throws,
        // is caught, and leaves the list partly sorted.
        try {
            int i, j, gap;
            for (gap = n / 2; gap > 0; gap /= 2) {
                for (i = 0; i < gap; i++) {
                    for (j = i + gap; j < n; j += gap) {

                        if (list.get(j).getSectionName().toLowerCase()
                                .compareTo(list.get(j - gap).getSectionName().toLowerCase()) < 0) {
                            SchoolContact temp = list.get(j);
                            int k = j - gap;
                            while (k >= 0
                                    && list.get(k).getSectionName().toLowerCase()
                                    .compareTo(temp.getSectionName().toLowerCase()) > 0) {
                                list.set(k + gap, list.get(k));
                                k -= gap;
                            }
                            list.set(k + gap, temp);
                        }
                    }
                }
            }
        } catch (Exception e5) {
        }
    }

    // Shell sort of the first n students by name, ignoring case
    public void shellSortStudents(List<ContactInfo> list, int n) {
        // Same gap sequence and shifting as shellSortNodes, comparing lower-cased student names;
        // errors leave the list partly sorted.
        try {
            int i, j, gap;
            for (gap = n / 2; gap > 0; gap /= 2) {
                for (i = 0; i < gap; i++) {
                    for (j = i + gap; j < n; j += gap) {

                        if (list.get(j).getName().toLowerCase()
                                .compareTo(list.get(j - gap).getName().toLowerCase()) < 0) {
                            ContactInfo temp = list.get(j);
                            int k = j - gap;
                            while (k >= 0
                                    && list.get(k).getName().toLowerCase()
                                    .compareTo(temp.getName().toLowerCase()) > 0) {
                                list.set(k + gap, list.get(k));
                                k -= gap;
                            }
                            list.set(k + gap, temp);
                        }
                    }
                }
            }
        } catch (Exception e5) {
        }
    }

    /**
     * Runs showDayPicker and ignores whether it opened a dialog.
     */
    public void refreshDayPicker() {
        showDayPicker();
    }

    /**
     * Position of RosterReader.rosterDate among the days listed by the last picker built, or -1
     * when it is not among them; choosing that same position skips the reload.
     */
    int currentDayIndex = 0;

    String pendingRoomId = "";
    String pendingStaffId = "";
    String pendingPeriod = "";

    /**
     * Updates the day label from today's stored choice, drops a stored choice that RosterReader no
     * longer offers, and opens the day dialog only when nothing was stored for today and days
     * exist; returns true only when it opened the dialog.
     */
    public boolean showDayPicker() {
        try {

            // The stored value is a RosterReader day key; the label shows its display name, or the
            // key itself when no name is found, and is hidden when nothing is stored.
            Date d = new Date();
            String today = new SimpleDateFormat("yyyy-dd-MM").format(d);
            today += "";
            String defaultTemp = rosterPrefs.getString(today, "");

            if (defaultTemp != null && defaultTemp.equals("") == false && RosterReader.dayalainItems != null) {
                dateText.setVisibility(View.VISIBLE);
                String dateString = RosterReader.dayalainItems.get(defaultTemp);
                if (dateString == null) {
                    dateString = defaultTemp;
                }
                dateText.setText(dateString);
            } else {
                dateText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        // A dialog already on screen is left as it is, and the method reports that it did not open
        // one.
        if (dayDialog != null && dayDialog.isShowing()) {
            return false;
        }

        try {
            Date d = new Date();
            String today = new SimpleDateFormat("yyyy-dd-MM").format(d);
            today += "";
            String defaultTemp = rosterPrefs.getString(today, "");

            // A stored key with no matching day, including an empty one, clears the label and the
            // roster date and wipes the whole roster preferences file for this account.
            String str = RosterReader.dayalainItems.get(defaultTemp);
            if (str == null) {
                dateText.setText("");
                RosterReader.rosterDate = "";
                SharedPreferences.Editor edit = rosterPrefs
                        .edit();
                edit.clear();
                edit.commit();
            }
            // Both lists follow the key order of dayalainItems, so position i in the dialog maps
            // to dates.get(i).
            currentDayIndex = -1;
            final List<String> list = new ArrayList<String>();
            final List<String> dates = new ArrayList<String>();
            for (String tempKey : RosterReader.dayalainItems.keySet()) {
                list.add(RosterReader.dayalainItems.get(tempKey));
                dates.add(tempKey);
                if (tempKey.equals(RosterReader.rosterDate + "")) {
                    currentDayIndex = list.size() - 1;
                }
            }

            // Uses the value read before the wipe. Example: a stale stored key "X" clears the
            // preferences but is not empty, so no dialog opens and false is returned; the next
            // call reads "" and opens the picker.
            if ((defaultTemp == null || (defaultTemp != null && defaultTemp.equals("")))
                    && list.size() > 0) {
                ContextThemeWrapper themeWrapper =
                        new ContextThemeWrapper(this, R.style.period_choose_day_dialog_style);
                MyItemDialog.Builder builder = new MyItemDialog.Builder(themeWrapper);
                builder.setTitle(R.string.ROSTER_emergency_str418);
                builder.setHideNegativeButton(true);
                final String[] items = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    String tempStr = list.get(i);
                    items[i] = tempStr;
                }
                // Choosing an item stores the day for today and updates the label; only a
                // different day also triggers a reload of the roster.
                builder.setItemClickListener(new MyItemDialog.ItemSelectionListener() {

                    @Override
                    public void onItemSelected() {
                        if (dayDialog != null) {
                            dayDialog.dismiss();
                        }

                        selectedDayPosition = MyItemDialog.Builder.selectedPosition;

                        // The day already in use is saved again without clearing selections or
                        // reloading.
                        if (selectedDayPosition == currentDayIndex) {
                            try {
                                RosterReader.rosterDate = dates.get(selectedDayPosition);
                            } catch (Exception e) {
                            }
                            if (items[selectedDayPosition] != null) {
                                dateText.setText(items[selectedDayPosition]);
                                dateText.setVisibility(View.VISIBLE);
                            }

                            SharedPreferences sp = getSharedPreferences("roster" + Constants.account, Context.MODE_PRIVATE);
                            Date d = new Date();
                            String today = new SimpleDateFormat("yyyy-dd-MM").format(d);
                            today += "";

                            SharedPreferences.Editor ed = sp
                                    .edit();
                            ed.putString(today, RosterReader.rosterDate);
                            ed.commit();
                            return;
                        }
                        try {
                            RosterReader.rosterDate = dates.get(selectedDayPosition);
                        } catch (Exception e) {
                        }
                        try {
                            if (items[selectedDayPosition] != null) {
                                dateText.setText(items[selectedDayPosition]);
                                dateText.setVisibility(View.VISIBLE);
                            }
                            SharedPreferences sp = getSharedPreferences("roster" + Constants.account, Context.MODE_PRIVATE);
                            Date d = new Date();
                            String today = new SimpleDateFormat("yyyy-dd-MM").format(d);
                            today += "";
                            SharedPreferences.Editor ed = sp
                                    .edit();
                            ed.putString(today, RosterReader.rosterDate);
                            ed.commit();
                            // Before reloading, every top-level roster node is collapsed and its
                            // children cleared, so no rows from the old day remain.
                            try {
                                for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
                                    RosterReader.studentRosters.get(i).setExpanded(false);
                                    RosterReader.studentRosters.get(i).getChildren().clear();
                                }
                            } catch (Exception e) {
                            }
                            // Cancelable, so the user can dismiss it while the reload continues in
                            // the background.
                            dayLoadingDialog = new ContentDialog(PeriodActivity.this, R.layout.view_tips_loading2);
                            dayLoadingDialog.setCancelable(true);
                            dayLoadingDialog.setCanceledOnTouchOutside(true);
                            dayLoadingDialog.show();
                            // Only the latest day selection updates the lists
                            final int requestId = ++dayRequestCounter;
                            // Clears every student selection for the account, then reloads the
                            // roster with the loaded and refreshed flags reset, holding the
                            // RosterManager lock shared with startBackgroundSync.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    new RosterDatabase().updateAllStudentsSelected(Constants.account, false);
                                    try {
                                        RosterReader.isLoaded = false;
                                        RosterReader.isRefreshed = false;
                                        RosterManager rm = RosterManager.getInstance();
                                        synchronized (rm) {
                                            rm.refreshRoster();
                                        }
                                        RosterReader.isRefreshed = true;
                                    } catch (Exception ignored) {
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    if (dayLoadingDialog != null) {
                                        // A stale task is skipped. Example: day A gets id 1 and
                                        // day B id 2 before A finishes, so A's result sees 1
                                        // against a counter of 2 and does nothing, while B's
                                        // result closes the dialog and rebuilds both lists.
                                        if (requestId == dayRequestCounter) {
                                            dayLoadingDialog.dismiss();
                                            displayedNodes.clear();
                                            displayedNodes2.clear();
                                            displayedNodes.addAll(RosterReader.studentRosters);
                                            try {
                                                for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                                    SchoolContact z = RosterReader.unitRosters.get(j);
                                                    if (z.isHidden()) {
                                                    } else {
                                                        displayedNodes2.add(z);
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                            if (adapter2 != null) {
                                                adapter2.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                    super.onPostExecute(result);
                                }
                            }.execute();
                        } catch (Exception e) {
                        }

                    }
                });
                // The only button just closes the dialog; the dialog cannot be cancelled with back
                // or an outside tap, so it ends by choosing a day or pressing this button.
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The current day's position is passed as the preselected item; -1 when the roster
                // date is not among the days.
                dayDialog = builder.create(items, currentDayIndex);
                dayDialog.setCancelable(false);
                dayDialog.show();
                return true;

            } else {
                return false;
            }

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Inflates one tab indicator with the given label and icon and records the icon view in
     * tabIcons for the tab listener.
     */
    public View createTabView(final String text, final int icon) {
        View view = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);
        LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.lay_tab_parent);
        RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.lay_tab);
        ImageView img = (ImageView) view.findViewById(R.id.tab_img);
        TextView tv_new = (TextView) view.findViewById(R.id.tv_new);
        TextView tv = (TextView) view.findViewById(R.id.tab_tv);
        // Empties lay_tab_parent so the lay_tab view returned below is not still attached to that
        // parent when the tab widget adds it.
        mLayout.removeAllViews();
        img.setImageResource(icon);
        tabIcons.add(img);
        tv.setText(text);
        return lay;
    }

    /**
     * Opens the day dialog on request, whatever is stored for today; choosing a day behaves as in
     * showDayPicker, including the request counter that lets only the latest reload update the
     * lists.
     */
    public void openDayChooser() {
        currentDayIndex = -1;
        final List<String> list = new ArrayList<String>();
        final List<String> dates = new ArrayList<String>();
        for (String tempKey : RosterReader.dayalainItems.keySet()) {
            list.add(RosterReader.dayalainItems.get(tempKey));
            dates.add(tempKey);
            if (tempKey.equals(RosterReader.rosterDate + "")) {
                currentDayIndex = list.size() - 1;
            }
        }

        ContextThemeWrapper themeWrapper =
                new ContextThemeWrapper(this, R.style.period_choose_day_dialog_style);
        MyItemDialog.Builder builder = new MyItemDialog.Builder(themeWrapper);
        builder.setTitle(R.string.ROSTER_emergency_str418);
        builder.setHideNegativeButton(true);
        final String[] items = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String tempStr = list.get(i);
            items[i] = tempStr;
        }
        builder.setItemClickListener(new MyItemDialog.ItemSelectionListener() {

            @Override
            public void onItemSelected() {
                if (dayDialog != null) {
                    dayDialog.dismiss();
                }
                selectedDayPosition = MyItemDialog.Builder.selectedPosition;

                // Re-choosing the day already in use only stores it again and updates the label.
                if (selectedDayPosition == currentDayIndex) {
                    try {
                        RosterReader.rosterDate = dates.get(selectedDayPosition);
                    } catch (Exception e) {
                    }
                    if (items[selectedDayPosition] != null) {
                        dateText.setText(items[selectedDayPosition]);
                        dateText.setVisibility(View.VISIBLE);
                    }

                    SharedPreferences sp = getSharedPreferences("roster" + Constants.account, Context.MODE_PRIVATE);
                    Date d = new Date();
                    String today = new SimpleDateFormat("yyyy-dd-MM").format(d);
                    today += "";

                    SharedPreferences.Editor ed = sp
                            .edit();
                    ed.putString(today, RosterReader.rosterDate);
                    ed.commit();
                    return;
                }
                try {
                    RosterReader.rosterDate = dates.get(selectedDayPosition);
                } catch (Exception e) {
                }
                try {
                    if (items[selectedDayPosition] != null) {
                        dateText.setText(items[selectedDayPosition]);
                        dateText.setVisibility(View.VISIBLE);
                    }
                    SharedPreferences sp = getSharedPreferences("roster" + Constants.account, Context.MODE_PRIVATE);
                    Date d = new Date();
                    String today = new SimpleDateFormat("yyyy-dd-MM").format(d);
                    today += "";
                    SharedPreferences.Editor ed = sp
                            .edit();
                    ed.putString(today, RosterReader.rosterDate);
                    ed.commit();
                    try {
                        for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
                            RosterReader.studentRosters.get(i).setExpanded(false);
                            RosterReader.studentRosters.get(i).getChildren().clear();
                        }
                    } catch (Exception e) {
                    }
                    dayLoadingDialog = new ContentDialog(PeriodActivity.this, R.layout.view_tips_loading2);
                    dayLoadingDialog.setCancelable(true);
                    dayLoadingDialog.setCanceledOnTouchOutside(true);
                    dayLoadingDialog.show();
                    // Shares dayRequestCounter with showDayPicker, so a selection from either
                    // dialog supersedes reloads still running from the other.
                    final int requestId = ++dayRequestCounter;
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            new RosterDatabase().updateAllStudentsSelected(Constants.account, false);
                            try {
                                RosterReader.isLoaded = false;
                                RosterReader.isRefreshed = false;
                                RosterManager rm = RosterManager.getInstance();
                                synchronized (rm) {
                                    rm.refreshRoster();
                                }
                                RosterReader.isRefreshed = true;
                            } catch (Exception ignored) {
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            if (dayLoadingDialog != null) {
                                if (requestId == dayRequestCounter) {
                                    dayLoadingDialog.dismiss();
                                    displayedNodes.clear();
                                    displayedNodes2.clear();
                                    displayedNodes.addAll(RosterReader.studentRosters);
                                    try {
                                        for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                                            SchoolContact z = RosterReader.unitRosters.get(j);
                                            if (z.isHidden()) {
                                            } else {
                                                displayedNodes2.add(z);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (adapter2 != null) {
                                        adapter2.notifyDataSetChanged();
                                    }
                                }
                            }
                            super.onPostExecute(result);
                        }
                    }.execute();
                } catch (Exception e) {
                }

            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Replaces any earlier dialog reference, so the next selection dismisses this one.
        dayDialog = builder.create(items, currentDayIndex);
        dayDialog.setCancelable(false);
        dayDialog.show();
    }

    /**
     * Shows or hides both tabs' update layouts together; when updateLayout is null nothing
     * changes.
     */
    public void updateEmergencyVisibility() {
        if (EmergencyXmlManager.showUpdateLayout == true && updateLayout != null) {
            updateLayout.setVisibility(View.VISIBLE);
            updateLayout2.setVisibility(View.VISIBLE);
        } else if (updateLayout != null) {
            updateLayout.setVisibility(View.GONE);
            updateLayout2.setVisibility(View.GONE);
        }
    }

}
