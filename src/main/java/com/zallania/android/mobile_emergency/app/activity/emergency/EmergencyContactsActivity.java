/*
 * Shows a two-tab contact browser: tab "one" lists internal contacts from ContactDao and tab "two"
 * lists external contacts from ContactSearchDao. Each tab has a category view and an A–Z view with
 * a letter side bar. Lists of up to 3000 contacts load whole and get a static letter-to-position
 * map; larger lists load 100 rows and grow by 100 on each load-more. Update banners start
 * downloads, and polling threads or other code post to the static listHandler and updateHandler,
 * which reload on the main thread. onCreate adds the tabs before initViews, and initViews runs
 * before setupListeners and the loaders, which use the views it finds.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactDownloader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactXmlLoader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.SideBar;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.db.ContactSearchDao;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.setting.AutoUpdateSettingActivity;
import com.zallania.jalsatec.adapter.InternalContactTreeNodeAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * onTouch returns false and every gesture callback is empty, so touches and gestures pass through
 * this activity unhandled.
 */
public class EmergencyContactsActivity extends BaseTabActivity implements View.OnTouchListener, GestureOverlayView.OnGestureListener {
    ImageView backButton;
    ImageView backButtonAlt;
    RelativeLayout tabBottomLayout;
    RelativeLayout searchLayout1;
    RelativeLayout searchLayout2;
    ContentDialog loadingDialog;
    TabHost tabHost;
    TextView titleText;
    TextView titleText2;
    SideBar externalSideBar;
    TextView sideDialogText;
    SideBar internalSideBar;
    TextView byCategoryTab;
    TextView byCategoryTab2;
    TextView byAzTab;
    TextView byAzTab2;
    ImageView updateInternalButton;
    ImageView updateExternalButton;
    TextView updateInternalText;
    TextView updateExternalText;
    RelativeLayout updateInternalLayout;
    RelativeLayout updateExternalLayout;
    TextView sortTagText;
    TextView sortTagText2;
    LinearLayout sortLayout1;
    LinearLayout sortLayout2;
    TextView internalDialogText;
    TextView externalDialogText;
    ProgressBar internalProgress;
    ProgressBar externalProgress;
    /**
     * Selected top tab: 0 for internal and 1 for external. getView uses it to choose colouring,
     * header style and detail screen, and the search buttons pass it on as the "contactType"
     * extra.
     */
    int contactType;
    /**
     * Internal sub-view: 0 shows the category tree in internalTreeList, and any other value shows
     * the A–Z list in internalRefreshList.
     */
    int internalSubTab;
    /**
     * External sub-view: 0 groups visibleContacts under category headers, and 1 is the A–Z list
     * with letter headers and a side bar.
     */
    int externalSubTab;
    /**
     * Tab widget height read in onCreate before anything can hide the widget. It is written back
     * whenever the tab bar is shown again.
     */
    int tabHeight;
    /**
     * Filled by createTabIndicator in the order the tabs are added, so index 0 holds the internal
     * tab icon and index 1 the external one. The tab listener indexes it that way.
     */
    public List<ImageView> tabIcons;
    boolean internalLoaded;
    boolean externalLoaded;
    boolean internalLoading;
    boolean externalLoading;
    boolean sortChanged;
    boolean tabChanged;
    /**
     * Index of the tab whose title gets the pressed colour. It is set in onCreate and by the tab
     * listener.
     */
    int currentTabIndex;
    int syncCounter;
    /**
     * Adapter of the internal A–Z list, backed by pagedContacts. It is null while the tree view is
     * active. The sort toggle sets it to null so that the next load builds an adapter with a new
     * section table.
     */
    private ListAdapter sectionAdapter;
    /**
     * Adapter of the external list, backed by visibleContacts. The external sort toggle resets it
     * to null for the same reason.
     */
    private ListAdapter contactListAdapter;
    /**
     * Tree adapter of the internal category view. loadInternalContacts keeps it and sectionAdapter
     * mutually exclusive: creating one sets the other to null.
     */
    private BaseAdapter treeAdapter;
    /**
     * Flattened tree list. onResume treats the run of nodes after a node that have a larger level
     * as that node's descendants.
     */
    ArrayList<SchoolContact> treeNodes;
    private ListView internalTreeList;
    private CustomRefreshListView internalRefreshList;
    private CustomRefreshListView externalRefreshList;
    /**
     * Rows behind sectionAdapter, which was built over this same list. Loads clear and refill the
     * list in place, so the adapter sees the new rows after notifyDataSetChanged.
     */
    List<ReportInfo> pagedContacts;
    /**
     * Rows behind contactListAdapter. loadExternalContacts and the external load-more refill this
     * list in place in the same way.
     */
    List<ReportInfo> visibleContacts;
    /**
     * Row counts from the most recent DAO call. When a count is above 3000, that tab pages its
     * rows and hides its side bar.
     */
    int internalCount;
    int externalCount;
    /**
     * Row limit sent to the DAO in paged mode. Each full load resets it to 100, and each load-more
     * raises it by 100, so the query always returns the list from the top. For example, after two
     * load-mores the query asks for 300 rows.
     */
    int internalPageLimit;
    int externalPageLimit;
    /**
     * Shared by both tabs and toggled by either sort button. With 0, sections come from first name
     * then last name; with 1, from last name then first name. Every DAO query also receives it.
     */
    int sortMode;
    /**
     * Static, so the flags outlast the activity. Each is set true when its update banner is
     * tapped. While true, the banners show the in-progress text and hide the button. updateHandler
     * message 3 clears externalUpdating.
     */
    public static boolean internalUpdating = false;
    public static boolean externalUpdating = false;
    public static boolean refreshing = false;
    public static boolean syncRunning = false;
    /**
     * Maps a lower-case section letter to a list position for the side bars. Both tabs share this
     * one static map, so it reflects whichever tab most recently loaded a full A–Z list.
     */
    public static ConcurrentHashMap<String, Integer> alphaIndex = new ConcurrentHashMap<>();
    /**
     * Static so that download code can post to it. createHandlers builds it on the main thread, so
     * its messages run there and may touch views. onBackPressed sets it to null.
     */
    public static Handler updateHandler = null;
    /**
     * Target of the polling threads: messages 1 and 3 reload internal contacts, and message 2
     * reloads external contacts.
     */
    public static Handler listHandler = null;
    /**
     * Most recently created activity. onDestroy clears it only if it still points at that
     * activity.
     */
    public static EmergencyContactsActivity instance;
    final int pageThreshold = 3000;
    final int pageSize = 100;

    public EmergencyContactsActivity() {
        this.tabIcons = new ArrayList();
        // Both paged views start at one page of 100 rows.
        this.internalPageLimit = 100;
        this.externalPageLimit = 100;
        this.internalCount = 0;
        this.externalCount = 0;
        this.visibleContacts = new ArrayList();
        this.pagedContacts = new ArrayList();
        this.contactType = 0;
        this.treeNodes = new ArrayList<>();
        this.sortMode = 0;
        this.tabHeight = 0;
        this.internalSubTab = 0;
        this.externalSubTab = 0;
        this.syncCounter = 0;
        this.internalLoaded = false;
        this.externalLoaded = false;
        this.internalLoading = false;
        this.externalLoading = false;
        this.sortChanged = false;
        this.tabChanged = false;
    }

    /**
     * Shows the external progress bar. Only when update is false does it start a thread that
     * checks EmergencyXmlManager.emergencyContactDownFailed once a second until that flag is true.
     * The thread then posts message 2, so listHandler reloads the external list on the main
     * thread. Callers pass externalUpdating, so only a tap made while no update is marked running
     * starts a thread.
     */
    public void waitForExternalSync(boolean update) {
        ProgressBar pb = this.externalProgress;
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
        if (!update) {
            new Thread() {
                @Override
                public void run() {
                    // An interrupt only prints the stack trace; the loop keeps polling.
                    while (!EmergencyXmlManager.emergencyContactDownFailed) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The handler may be null by the time the flag flips, so it is checked first.
                    // Without a handler, the reload is skipped.
                    if (EmergencyContactsActivity.listHandler != null) {
                        EmergencyContactsActivity.listHandler.sendEmptyMessage(2);
                    }
                    super.run();
                }
            }.start();
        }
    }

    /**
     * Internal counterpart of waitForExternalSync. The thread polls
     * ContactDownloader.contactsDownloaded each second and then posts message 1, which reloads
     * internal contacts. The update banner clears that flag before calling this method, so a
     * leftover true cannot end the wait at once.
     */
    public void waitForInternalSync(boolean update) {
        ProgressBar pb = this.internalProgress;
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
        if (!update) {
            new Thread() {
                @Override
                public void run() {
                    while (!ContactDownloader.contactsDownloaded) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (EmergencyContactsActivity.listHandler != null) {
                        EmergencyContactsActivity.listHandler.sendEmptyMessage(1);
                    }
                    super.run();
                }
            }.start();
        }
    }

    /**
     * Only ever shows the tab bar, never hides it. It does so when emergency reading is needed,
     * external permission is not "0" and internal_contact_permission2 is not 0, and it restores
     * the height captured in onCreate.
     */
    public void updateTabVisibility() {
        if (EmergencyXmlManager.isNeedReadEmergency && !Constants.external_contact_permission.equals("0") && Constants.internal_contact_permission2 != 0) {
            this.tabHost.getTabWidget().setVisibility(View.VISIBLE);
            this.tabBottomLayout.setVisibility(View.VISIBLE);
            this.tabHost.getTabWidget().getLayoutParams().height = this.tabHeight;
        }
    }

    /**
     * Brings both banners in line with the change flags. When a side's flag is set, its banner is
     * shown: with the in-progress text and hidden button while that side's updating flag is true,
     * and otherwise with the update prompt and no progress bar. With no change pending the banner
     * is hidden. The external progress bar is also hidden then, unless an external update is still
     * running.
     */
    public void refreshUpdateBanners() {
        if (JNIMsgProxy.isContactChanged) {
            this.updateInternalLayout.setVisibility(View.VISIBLE);
            if (internalUpdating) {
                // Passing true only shows the progress bar again; no second polling thread starts.
                waitForInternalSync(internalUpdating);
                this.updateInternalButton.setVisibility(View.GONE);
                this.updateInternalText.setText(R.string.emergency_str282);
            } else {
                this.updateInternalText.setText(R.string.emergency_str281);
                this.updateInternalButton.setVisibility(View.VISIBLE);
                this.internalProgress.setVisibility(View.GONE);
            }
        } else {
            this.updateInternalLayout.setVisibility(View.GONE);
        }
        if (EmergencyXmlManager.emergencyContactChanged) {
            this.updateExternalLayout.setVisibility(View.VISIBLE);
            if (externalUpdating) {
                waitForExternalSync(externalUpdating);
                this.updateExternalButton.setVisibility(View.GONE);
                this.updateExternalText.setText(R.string.emergency_str282);
            } else {
                this.updateExternalText.setText(R.string.emergency_str281);
                this.updateExternalButton.setVisibility(View.VISIBLE);
                this.externalProgress.setVisibility(View.GONE);
            }
        } else {
            this.updateExternalLayout.setVisibility(View.GONE);
            if (!externalUpdating) {
                this.externalProgress.setVisibility(View.GONE);
            }
        }
        updateTabBadges();
        Logger.log("mhartley", "bbbbb");
    }

    /**
     * Builds a tab indicator and returns lay_tab rather than the inflated root. Each call appends
     * its icon to tabIcons, so the order of calls fixes each icon's index.
     */
    public View createTabIndicator(String strTitle, int iconId) {
        // Inflated with a null root, so the item root's layout parameters are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, (ViewGroup) null);
        LinearLayout layoutParent = (LinearLayout) view.findViewById(R.id.lay_tab_parent);
        RelativeLayout layoutBase = (RelativeLayout) view.findViewById(R.id.lay_tab);
        ImageView ivIconNormal = (ImageView) view.findViewById(R.id.tab_img);
        TextView tabalTv = (TextView) view.findViewById(R.id.tv_new);
        TextView titleTv = (TextView) view.findViewById(R.id.tab_tv);
        layoutParent.removeAllViews();
        ivIconNormal.setImageResource(iconId);
        this.tabIcons.add(ivIconNormal);
        titleTv.setText(strTitle);
        return layoutBase;
    }

    /**
     * Builds side-bar positions from each contact's first name only. A letter is recorded at the
     * first row where it differs from the row before. Example: rows whose converted names start a,
     * a, b, b, c give a→0, b→2, c→4. Rows of contactListExternal are offset by contactList.size(),
     * so contactList must be non-null whenever contactListExternal is. A letter that appears again
     * later overwrites its earlier position.
     */
    public ConcurrentHashMap<String, Integer> buildInternalAlphaIndex(List<ReportInfo> contactList, List<ReportInfo> contactListExternal) {
        ConcurrentHashMap<String, Integer> map = new ConcurrentHashMap<>();
        if (contactList != null) {
            for (int i = 0; i < contactList.size(); i++) {
                String currentStr = toSectionLetter(PinyinHelper.toPinyin(contactList.get(i).getFirstName()));
                // Row 0 is compared with " ", which toSectionLetter never returns, so the first
                // row always starts a section.
                String previewStr = i - 1 >= 0 ? toSectionLetter(PinyinHelper.toPinyin(contactList.get(i - 1).getFirstName())) : " ";
                if (!previewStr.equals(currentStr)) {
                    Logger.log("mhartley", "alphaPostions.put=" + currentStr);
                    // Keys are lower-cased to match the side-bar listeners, which lower-case the
                    // touched letter before the lookup.
                    map.put(currentStr.toLowerCase(), Integer.valueOf(i));
                }
            }
        }
        // With five rows in contactList, an external first row starting with d maps d→5.
        if (contactListExternal != null) {
            for (int i2 = 0; i2 < contactListExternal.size(); i2++) {
                String currentStr2 = toSectionLetter(PinyinHelper.toPinyin(contactListExternal.get(i2).getFirstName()));
                String previewStr2 = i2 - 1 >= 0 ? toSectionLetter(PinyinHelper.toPinyin(contactListExternal.get(i2 - 1).getFirstName())) : " ";
                if (!previewStr2.equals(currentStr2)) {
                    Logger.log("mhartley", "alphaPostions.put=" + currentStr2);
                    map.put(currentStr2.toLowerCase(), Integer.valueOf(contactList.size() + i2));
                }
            }
        }
        return map;
    }

    @Override
    public void onBackPressed() {
        // Drops the static reference to this activity's update handler before finishing.
        // listHandler stays set.
        updateHandler = null;
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // 2 is Configuration.ORIENTATION_LANDSCAPE, which selects the landscape layout.
        if (getResources().getConfiguration().orientation == 2) {
            setContentView(R.layout.emergency_contatcts_activity_landspace);
        } else {
            setContentView(R.layout.emergency_contatcts_activity);
        }
        // Marks this activity as the current context and clears the stopped flag. onRestart and
        // onResume repeat this, and onStop sets isStop again.
        Constants.isStop = false;
        Constants.mContext = this;
        JniRequestSender.sharedText = "EmergencyContactsActivity";
        this.tabHost = getTabHost();
        TabHost tabHost = this.tabHost;
        // Tab "one" (internal) is added before tab "two" (external). The tabIcons indices and the
        // tab listener depend on this order.
        tabHost.addTab(tabHost.newTabSpec("one").setIndicator(createTabIndicator(getString(R.string.emergency_str91), R.drawable.ic_tab_internal_current_icon)).setContent(R.id.emergency_tab1));
        TabHost tabHost2 = this.tabHost;
        tabHost2.addTab(tabHost2.newTabSpec("two").setIndicator(createTabIndicator(getString(R.string.emergency_str92), R.drawable.ic_tab_external_icon)).setContent(R.id.emergency_tab2));
        this.tabHost.setCurrentTab(0);
        this.tabHost.getTabWidget().setDividerDrawable(null);
        // Read before updateTabsForPermission or initViews can hide the widget, so the height can
        // be restored later.
        this.tabHeight = this.tabHost.getTabWidget().getLayoutParams().height;
        BackgroundViewModel.alertCount = 0;
        this.contactType = 0;
        this.currentTabIndex = 0;
        // Gives the current tab's title the pressed colour and the other titles the normal colour.
        // An exception for one tab is swallowed, so the remaining tabs are still coloured.
        for (int i = 0; i < this.tabHost.getTabWidget().getChildCount(); i++) {
            try {
                if (i == this.currentTabIndex) {
                    TextView tv = (TextView) this.tabHost.getTabWidget().getChildAt(this.currentTabIndex).findViewById(R.id.tab_tv);
                    Logger.log("mhartley", "tv==null" + (tv == null));
                    tv.setTextColor(getResources().getColor(R.color.tab_pressed_color));
                } else {
                    ((TextView) this.tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv)).setTextColor(getResources().getColor(R.color.tab_text_color));
                }
            } catch (Exception e) {
            }
        }
        // The order of these calls matters. Handlers exist before any polling thread posts.
        // initViews finds the views that setupListeners and the loaders use. setupListeners also
        // finds externalSideBar, which loadExternalContacts needs. The tab listener is registered
        // before updateTabsForPermission can switch tabs.
        createHandlers();
        initViews();
        setupListeners();
        updateTabsForPermission();
        loadCurrentTab();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer activity may already have replaced instance, so only this activity's own
        // reference is cleared.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onRestart() {
        JniRequestSender.sharedText = "EmergencyContactsActivity";
        Constants.mContext = this;
        Constants.isStop = false;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        JniRequestSender.sharedText = "EmergencyContactsActivity";
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000L);
        }
        // Example of the pass below: levels [0 collapsed, 1, 2, 1, 0] become [0, 0], and the three
        // removed nodes are marked collapsed. Any exception ends the pass and is ignored.
        try {
            // Drop the deeper-level nodes that follow a collapsed node
            for (int i = 0; i < this.treeNodes.size(); i++) {
                SchoolContact st = this.treeNodes.get(i);
                if (!st.isExpanded() && st.hasChildren()) {
                    List<SchoolContact> tempList = new ArrayList<>();
                    int j = i + 1;
                    // j never advances: each remove shifts the next node into slot j. The loop
                    // ends at the first node that is not deeper than st, or at the end of the
                    // list.
                    while (j < this.treeNodes.size() && st.getLevel() < this.treeNodes.get(j).getLevel()) {
                        this.treeNodes.get(j).setExpanded(false);
                        this.treeNodes.remove(j);
                    }
                }
            }
        } catch (Exception e) {
        }
        BaseAdapter baseAdapter = this.sectionAdapter;
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
        BaseAdapter baseAdapter2 = this.contactListAdapter;
        if (baseAdapter2 != null) {
            baseAdapter2.notifyDataSetChanged();
        }
        super.onResume();
        // After super.onResume, the activity closes itself if the app is no longer marked active.
        if (!Constants.isActive) {
            finish();
        }
        // Resets the background unread counter and sends message 5 to the notice UI handler, but
        // only when that handler exists.
        if (NoticeSender.uiHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStop() {
        Constants.isStop = true;
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureEnded(GestureOverlayView arg0, MotionEvent arg1) {
    }

    @Override
    public void onGestureCancelled(GestureOverlayView arg0, MotionEvent arg1) {
    }

    /**
     * Maps a name to its side-bar section: the first non-space character, upper-cased, if it is an
     * ASCII letter, and "#" otherwise. Examples: "  bob" gives "B", "3com" gives "#", and null or
     * blank gives "#". ListAdapter sorts these results, and "#" sorts before "A".
     */
    private String toSectionLetter(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        String strLowerCase = str.toLowerCase();
        char firstChar = strLowerCase.trim().substring(0, 1).charAt(0);
        String strX = "" + firstChar;
        // The character class also admits a space, but after trim the first character cannot be
        // one, so only A–Z and a–z match.
        boolean match = Pattern.compile("^[A-Z a-z]{1}").matcher(strX).matches();
        if (match) {
            return ("" + firstChar).toUpperCase();
        }
        return "#";
    }

    /**
     * Same first-change scheme as buildInternalAlphaIndex, but keyed on last name followed by
     * first name. The loaders use it when sortMode is 1. Example: rows whose converted
     * last-plus-first names start y, y, z give y→0 and z→2.
     */
    public ConcurrentHashMap<String, Integer> buildExternalAlphaIndex(List<ReportInfo> contactList, List<ReportInfo> contactListExternal) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<>();
        if (contactList != null) {
            for (int i = 0; i < contactList.size(); i++) {
                String currentStr = toSectionLetter(PinyinHelper.toPinyin(contactList.get(i).getLastName() + contactList.get(i).getFirstName()));
                String previewStr = i - 1 >= 0 ? toSectionLetter(PinyinHelper.toPinyin(contactList.get(i - 1).getLastName() + contactList.get(i - 1).getFirstName())) : " ";
                if (!previewStr.equals(currentStr)) {
                    Logger.log("mhartley", "alphaPostions.put=" + currentStr);
                    alphaPostions.put(currentStr.toLowerCase(), Integer.valueOf(i));
                }
            }
        }
        if (contactListExternal != null) {
            for (int i2 = 0; i2 < contactListExternal.size(); i2++) {
                String currentStr2 = toSectionLetter(PinyinHelper.toPinyin(contactListExternal.get(i2).getLastName() + contactListExternal.get(i2).getFirstName()));
                String previewStr2 = i2 - 1 >= 0 ? toSectionLetter(PinyinHelper.toPinyin(contactListExternal.get(i2 - 1).getLastName() + contactListExternal.get(i2 - 1).getFirstName())) : " ";
                if (!previewStr2.equals(currentStr2)) {
                    Logger.log("mhartley", "alphaPostions.put=" + currentStr2);
                    alphaPostions.put(currentStr2.toLowerCase(), Integer.valueOf(contactList.size() + i2));
                }
            }
        }
        return alphaPostions;
    }

    /**
     * Section positions from each contact's category instead of a name. It uses the same
     * first-change rule and takes no second list.
     */
    public ConcurrentHashMap<String, Integer> buildAlphaIndex(List<ReportInfo> contactList) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<>();
        for (int i = 0; i < contactList.size(); i++) {
            String currentStr = toSectionLetter(PinyinHelper.toPinyin(contactList.get(i).getCategory()));
            String previewStr = i - 1 >= 0 ? toSectionLetter(PinyinHelper.toPinyin(contactList.get(i - 1).getCategory())) : " ";
            if (!previewStr.equals(currentStr)) {
                Logger.log("mhartley", "alphaPostions.put=" + currentStr);
                alphaPostions.put(currentStr.toLowerCase(), Integer.valueOf(i));
            }
        }
        return alphaPostions;
    }

    /**
     * List adapter for flat contact lists that also acts as a SectionIndexer. Its section table is
     * built once in the constructor from the rows present at that time. Later notifyDataSetChanged
     * calls do not rebuild it, so sort changes make the activity create a new adapter.
     */
    public class ListAdapter extends BaseAdapter implements SectionIndexer {
        private LayoutInflater inflater;
        private List<ReportInfo> contacts = new ArrayList();
        private String[] sections;
        /**
         * Maps an upper-case section letter or "#" to the first position where it occurs.
         */
        private HashMap<String, Integer> sectionIndex;
        /**
         * Chooses the name order for sections and headers. getView also reads the activity's
         * contactType and externalSubTab.
         */
        int sortMode = 0;

        public ListAdapter(Context context, List<ReportInfo> items, int sortMode) {
            this.inflater = LayoutInflater.from(context);
            this.contacts = items;
            this.sectionIndex = new HashMap<>();
            this.sortMode = sortMode;
            // Only the first position of each letter is kept, and a row that throws during
            // conversion is skipped. Example: rows A, A, #, B give {A→0, #→2, B→3}.
            int listItemNum = items.size();
            for (int i = 0; i < listItemNum; i++) {
                try {
                    if (sortMode == 0) {
                        PinyinHelper.getInstance();
                        String pinyin = PinyinHelper.toPinyin(items.get(i).getFirstName() + items.get(i).getLastName());
                        String alpha = EmergencyContactsActivity.this.toSectionLetter(pinyin);
                        if (!this.sectionIndex.containsKey(alpha)) {
                            this.sectionIndex.put(alpha, Integer.valueOf(i));
                        }
                    } else {
                        PinyinHelper.getInstance();
                        String pinyin2 = PinyinHelper.toPinyin(items.get(i).getLastName() + items.get(i).getFirstName());
                        String alpha2 = EmergencyContactsActivity.this.toSectionLetter(pinyin2);
                        if (!this.sectionIndex.containsKey(alpha2)) {
                            this.sectionIndex.put(alpha2, Integer.valueOf(i));
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Sorted in String order, where "#" precedes A–Z. The example above therefore yields
            // sections [#, A, B].
            Set<String> sectionLetters = this.sectionIndex.keySet();
            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
            Collections.sort(sectionList);
            this.sections = new String[sectionList.size()];
            sectionList.toArray(this.sections);
        }

        /**
         * Only changes how each row's section is computed; the section table from the constructor
         * stays as it was.
         */
        public void setSortMode(int mode) {
            this.sortMode = mode;
        }

        @Override
        public int getCount() {
            return this.contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return this.contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Clamps section to the last index and returns 0 for negative values. With sections [#, A,
         * C], section 7 becomes 2 and returns C's first position. With no sections, section
         * becomes -1 and 0 is returned.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section > this.sections.length - 1) {
                section = this.sections.length - 1;
            }
            if (section < 0) {
                return 0;
            }
            String letter = this.sections[section];
            return this.sectionIndex.get(letter).intValue();
        }

        /**
         * Recomputes the row's section letter in the adapter's name order and scans the sections
         * for it. A letter missing from the table, or any exception such as an out-of-range
         * position, gives section 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            try {
                if (this.sortMode == 0) {
                    String pinyin = EmergencyContactsActivity.this.toSectionLetter(PinyinHelper.toPinyin(this.contacts.get(position).getFirstName() + this.contacts.get(position).getLastName()));
                    for (int i = 0; i < this.sections.length; i++) {
                        if (this.sections[i].equals(pinyin)) {
                            return i;
                        }
                    }
                } else {
                    String pinyin2 = EmergencyContactsActivity.this.toSectionLetter(PinyinHelper.toPinyin(this.contacts.get(position).getLastName() + this.contacts.get(position).getFirstName()));
                    for (int i2 = 0; i2 < this.sections.length; i2++) {
                        if (this.sections[i2].equals(pinyin2)) {
                            return i2;
                        }
                    }
                }
                return 0;
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public Object[] getSections() {
            return this.sections;
        }

        /**
         * Reuses recycled rows through the ContactViewHolder stored in the view's tag. The name
         * text is always first name, a space, then last name, whatever the sort mode.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder viewHolder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_item, (ViewGroup) null);
                viewHolder = new ContactViewHolder();
                viewHolder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
                viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_lay);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ContactViewHolder) convertView.getTag();
            }
            final ReportInfo report = this.contacts.get(position);
            String name = this.contacts.get(position).getFirstName() + " " + this.contacts.get(position).getLastName();
            viewHolder.nameText.setText(name);
            // Internal-tab colouring: when internal_contact_permission is not "0", every name is
            // black. When it is "0", only contacts in the main building or listed in
            // other_buildings are black, and the rest are greyed.
            if (EmergencyContactsActivity.this.contactType == 0) {
                if (!Constants.internal_contact_permission.equals("0")) {
                    viewHolder.nameText.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.black));
                } else if (Constants.main_building_id.equals(report.getBuildingId()) || Constants.other_buildings.get(report.getBuildingId()) != null) {
                    viewHolder.nameText.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.black));
                } else {
                    viewHolder.nameText.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.hint_text_color));
                }
            }
            PinyinHelper.getInstance();
            String firstLetter = EmergencyContactsActivity.this.toSectionLetter(PinyinHelper.toPinyin(this.contacts.get(position).getFirstName()));
            // Section letters of this row and the row before it, in the adapter's name order.
            // Position 0 gets " " as its predecessor, which never equals a letter or "#", so the
            // first row always shows a header.
            String cuurentSection = this.sortMode == 0 ? EmergencyContactsActivity.this.toSectionLetter(PinyinHelper.toPinyin(this.contacts.get(position).getFirstName() + this.contacts.get(position).getLastName())) : EmergencyContactsActivity.this.toSectionLetter(PinyinHelper.toPinyin(this.contacts.get(position).getLastName() + this.contacts.get(position).getFirstName()));
            String previewSection = this.sortMode == 0 ? position - 1 >= 0 ? EmergencyContactsActivity.this.toSectionLetter(PinyinHelper.toPinyin(this.contacts.get(position - 1).getFirstName() + this.contacts.get(position - 1).getLastName())) : " " : position - 1 >= 0 ? EmergencyContactsActivity.this.toSectionLetter(PinyinHelper.toPinyin(this.contacts.get(position - 1).getLastName() + this.contacts.get(position - 1).getFirstName())) : " ";
            // The internal tab and the external A–Z view show a letter header where the letter
            // changes. The external category view instead shows the category name where it
            // changes.
            if (EmergencyContactsActivity.this.contactType == 0) {
                if (!previewSection.equals(cuurentSection)) {
                    viewHolder.alphaText.setVisibility(View.VISIBLE);
                    viewHolder.alphaText.setText(cuurentSection);
                } else {
                    viewHolder.alphaText.setVisibility(View.GONE);
                }
            } else if (EmergencyContactsActivity.this.externalSubTab == 1) {
                if (!previewSection.equals(cuurentSection)) {
                    viewHolder.alphaText.setVisibility(View.VISIBLE);
                    viewHolder.alphaText.setText(cuurentSection);
                } else {
                    viewHolder.alphaText.setVisibility(View.GONE);
                }
            } else {
                // A null category counts as " ", so a first row with a null category gets no
                // header, because its predecessor is also " ".
                String currSection = position - 1 >= 0 ? this.contacts.get(position - 1).getCategory() : " ";
                String nextSection = this.contacts.get(position).getCategory();
                if (currSection == null) {
                    currSection = " ";
                }
                if (nextSection == null) {
                    nextSection = " ";
                }
                if (!currSection.equals(nextSection)) {
                    viewHolder.alphaText.setVisibility(View.VISIBLE);
                    viewHolder.alphaText.setText(nextSection);
                } else {
                    viewHolder.alphaText.setVisibility(View.GONE);
                }
            }
            // A new listener is attached on every bind, because a recycled row may now show a
            // different report. It captures this row's report.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Internal contacts open InternalDetailsActivity under the
                        // "emergencyContact" extra, and external ones open
                        // EmergencyContactDetailsActivity under "contact". With internal
                        // permission "0", only the black-named rows open. Exceptions while
                        // starting an activity are swallowed.
                        if (EmergencyContactsActivity.this.contactType == 0) {
                            if (Constants.internal_contact_permission.equals("0")) {
                                // Greyed contacts get a short toast instead of opening details.
                                if (!Constants.main_building_id.equals(report.getBuildingId()) && Constants.other_buildings.get(report.getBuildingId()) == null) {
                                    Toast.makeText(EmergencyContactsActivity.this, R.string.emergency_str443, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent intentContactDetails = new Intent();
                                intentContactDetails.setClass(EmergencyContactsActivity.this, InternalDetailsActivity.class);
                                intentContactDetails.putExtra("emergencyContact", report);
                                EmergencyContactsActivity.this.startActivity(intentContactDetails);
                                return;
                            }
                            Intent intentContactDetails2 = new Intent();
                            intentContactDetails2.setClass(EmergencyContactsActivity.this, InternalDetailsActivity.class);
                            intentContactDetails2.putExtra("emergencyContact", report);
                            EmergencyContactsActivity.this.startActivity(intentContactDetails2);
                            return;
                        }
                        Intent intentContactDetails3 = new Intent();
                        intentContactDetails3.setClass(EmergencyContactsActivity.this, EmergencyContactDetailsActivity.class);
                        intentContactDetails3.putExtra("contact", report);
                        EmergencyContactsActivity.this.startActivity(intentContactDetails3);
                    } catch (Exception e) {
                    }
                }
            });
            return convertView;
        }
    }

    private class ContactViewHolder {
        TextView alphaText;
        TextView nameText;
        LinearLayout itemLayout;

        private ContactViewHolder() {
        }
    }

    /**
     * Reloads the external tab into visibleContacts, and the count chooses the mode. Up to 3000
     * rows load whole and disable load-more. Beyond that, the first 100 rows load, load-more is
     * enabled and externalPageLimit is reset. Only a full A–Z load rebuilds alphaIndex; a paged
     * load leaves it unchanged, and its side bar is hidden then.
     */
    public void loadExternalContacts() {
        this.visibleContacts.clear();
        ContactSearchDao cdao = new ContactSearchDao();
        this.externalCount = cdao.getContactCount();
        // Example: 3500 contacts hide the side bar and page the list. 2000 contacts show the side
        // bar, but the category sub-view hides it again just below.
        if (this.externalCount > 3000) {
            this.externalSideBar.setVisibility(View.GONE);
        } else {
            this.externalSideBar.setVisibility(View.VISIBLE);
        }
        // The category view never shows the side bar. Whole lists come from
        // getAllContactsByCategory and paged lists from getContactsByCategory.
        if (this.externalSubTab == 0) {
            this.externalSideBar.setVisibility(View.GONE);
            if (this.externalCount <= 3000) {
                List<ReportInfo> listAll = cdao.getAllContactsByCategory(this.sortMode);
                this.visibleContacts.addAll(listAll);
                this.externalRefreshList.setLoadMoreEnable(false);
            } else {
                this.externalRefreshList.setLoadMoreEnable(true);
                this.externalPageLimit = 100;
                List<ReportInfo> list = cdao.getContactsByCategory(this.sortMode, 100);
                this.visibleContacts.addAll(list);
            }
        } else if (this.externalCount <= 3000) {
            List<ReportInfo> listAll2 = cdao.getAllContacts(this.sortMode);
            this.visibleContacts.addAll(listAll2);
            if (this.sortMode == 0) {
                alphaIndex = buildInternalAlphaIndex(listAll2, null);
            } else {
                alphaIndex = buildExternalAlphaIndex(listAll2, null);
            }
            this.externalRefreshList.setLoadMoreEnable(false);
        } else {
            this.externalRefreshList.setLoadMoreEnable(true);
            this.externalPageLimit = 100;
            List<ReportInfo> list2 = cdao.getContacts(this.sortMode, 100);
            this.visibleContacts.addAll(list2);
        }
        // The adapter is built once over visibleContacts and afterwards only notified, so it keeps
        // the section table from its first build.
        if (this.contactListAdapter == null) {
            this.contactListAdapter = new ListAdapter(this, this.visibleContacts, this.sortMode);
            this.externalRefreshList.setAdapter(this.contactListAdapter);
            return;
        }
        this.contactListAdapter.notifyDataSetChanged();
        ListAdapter listAdapter2 = this.contactListAdapter;
        if (listAdapter2 != null) {
            listAdapter2.setSortMode(this.sortMode);
        }
    }

    /**
     * Reloads the internal tab. A non-zero internalSubTab shows the A–Z list in pagedContacts: the
     * whole list, with alphaIndex rebuilt, up to 3000 contacts, or the first 100 beyond that.
     * Sub-tab 0 shows the category tree from getContactTree with every node collapsed. Creating
     * either adapter sets the other to null, so switching views builds a fresh adapter for the one
     * being shown.
     */
    public void loadInternalContacts() {
        ContactDao dao = new ContactDao();
        this.internalCount = dao.getContactCount();
        if (this.internalSubTab != 0) {
            if (this.internalCount > 3000) {
                this.internalSideBar.setVisibility(View.GONE);
            } else {
                this.internalSideBar.setVisibility(View.VISIBLE);
            }
            this.internalRefreshList.setVisibility(View.VISIBLE);
            this.internalTreeList.setVisibility(View.GONE);
            this.pagedContacts.clear();
            if (this.internalCount > 3000) {
                this.internalPageLimit = 100;
                List<ReportInfo> list = dao.getContacts(this.sortMode, 100);
                this.pagedContacts.addAll(list);
                // Footer dividers are enabled only in paged mode, where load-more can extend the
                // list.
                this.internalRefreshList.setFooterDividersEnabled(true);
            } else {
                List<ReportInfo> listAll = dao.getAllContacts(this.sortMode);
                this.pagedContacts.addAll(listAll);
                if (this.sortMode == 0) {
                    alphaIndex = buildInternalAlphaIndex(this.pagedContacts, null);
                } else {
                    alphaIndex = buildExternalAlphaIndex(this.pagedContacts, null);
                }
                this.internalRefreshList.setFooterDividersEnabled(false);
            }
            // On the first build, treeAdapter is set to null and a new section adapter is
            // attached. Otherwise the existing adapter is notified and given the current sortMode.
            if (this.sectionAdapter == null) {
                this.treeAdapter = null;
                this.sectionAdapter = new ListAdapter(this, this.pagedContacts, this.sortMode);
                this.internalRefreshList.setAdapter(this.sectionAdapter);
                return;
            }
            this.sectionAdapter.notifyDataSetChanged();
            ListAdapter listAdapter = this.sectionAdapter;
            if (listAdapter != null) {
                listAdapter.setSortMode(this.sortMode);
                return;
            }
            return;
        }
        // Tree branch: the side bar and the A–Z list are hidden, and the nodes are fetched again.
        // Every node is reset to collapsed on each load, whether the adapter is new or reused.
        this.internalSideBar.setVisibility(View.GONE);
        this.internalRefreshList.setVisibility(View.GONE);
        this.internalTreeList.setVisibility(View.VISIBLE);
        this.treeNodes.clear();
        List<SchoolContact> listTree = dao.getContactTree(this.sortMode);
        this.treeNodes.addAll(listTree);
        if (this.treeAdapter == null) {
            for (int i = 0; i < this.treeNodes.size(); i++) {
                this.treeNodes.get(i).setExpanded(false);
            }
            this.sectionAdapter = null;
            this.treeAdapter = new InternalContactTreeNodeAdapter(this, this.treeNodes, this.sortMode);
            this.internalTreeList.setAdapter(this.treeAdapter);
            return;
        }
        for (int i2 = 0; i2 < this.treeNodes.size(); i2++) {
            this.treeNodes.get(i2).setExpanded(false);
        }
        this.treeAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the search, back, side-bar, update-banner and tab-change listeners. It must run after
     * initViews, because every view it touches, except externalSideBar and sideDialogText, is
     * found there.
     */
    public void setupListeners() {
        // Both search entries open SearchContactActivity with the contactType current at the time
        // of the click.
        this.searchLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSearch = new Intent();
                intentSearch.putExtra("contactType", EmergencyContactsActivity.this.contactType);
                intentSearch.setClass(EmergencyContactsActivity.this, SearchContactActivity.class);
                EmergencyContactsActivity.this.startActivity(intentSearch);
            }
        });
        this.searchLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSearch = new Intent();
                intentSearch.putExtra("contactType", EmergencyContactsActivity.this.contactType);
                intentSearch.setClass(EmergencyContactsActivity.this, SearchContactActivity.class);
                EmergencyContactsActivity.this.startActivity(intentSearch);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyContactsActivity.this.onBackPressed();
            }
        });
        this.backButtonAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyContactsActivity.this.onBackPressed();
            }
        });
        // externalSideBar is found here, not in initViews. loadExternalContacts uses it, so no
        // external load may run before this line.
        this.externalSideBar = (SideBar) findViewById(R.id.sidrbar);
        this.sideDialogText = (TextView) findViewById(R.id.dialog);
        this.externalSideBar.setTextView(this.sideDialogText);
        this.externalSideBar.setVisibility(View.GONE);
        this.internalSideBar.setTextView(this.internalDialogText);
        // Touching a letter lower-cases it and jumps to alphaIndex's position for that letter.
        // Letters with no entry, or with -1, do nothing. Both side bars read the same static map.
        this.internalSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (s != null) {
                    s = s.toLowerCase();
                }
                if (EmergencyContactsActivity.alphaIndex != null && s != null && EmergencyContactsActivity.alphaIndex.get(s) != null) {
                    int position = EmergencyContactsActivity.alphaIndex.get(s).intValue();
                    if (position != -1) {
                        EmergencyContactsActivity.this.internalRefreshList.setSelection(position);
                    }
                }
            }
        });
        this.externalSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (s != null) {
                    s = s.toLowerCase();
                }
                if (EmergencyContactsActivity.alphaIndex != null && s != null && EmergencyContactsActivity.alphaIndex.get(s) != null) {
                    int position = EmergencyContactsActivity.alphaIndex.get(s).intValue();
                    if (position != -1) {
                        EmergencyContactsActivity.this.externalRefreshList.setSelection(position);
                    }
                }
            }
        });
        // Tapping the internal banner while online may show the auto-download prompt, then starts
        // a contact download and the wait for it.
        this.updateInternalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isOffline) {
                    Toast.makeText(EmergencyContactsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The preference file is per account and private. The prompt shows
                // until either button is pressed, because both set the flag to false. The download
                // below starts without waiting for the dialog.
                SharedPreferences sp = EmergencyContactsActivity.this.getSharedPreferences("auto_down_settings_" + Constants.account, Context.MODE_PRIVATE);
                if (sp.getBoolean("auto_down_settings_show", true)) {
                    final SharedPreferences.Editor ed = sp.edit();
                    MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(EmergencyContactsActivity.this);
                    builder1.setMessageRes(R.string.activity_my_setting_xml_str26);
                    builder1.setTitleRes(R.string.dialog_title);
                    builder1.setPositiveButtonRes(R.string.activity_my_setting_xml_str28, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ed.putBoolean("auto_down_settings_show", false);
                            ed.commit();
                            dialog.dismiss();
                            Intent intentAuto = new Intent(EmergencyContactsActivity.this, AutoUpdateSettingActivity.class);
                            EmergencyContactsActivity.this.startActivity(intentAuto);
                        }
                    });
                    builder1.setNegativeButtonRes(R.string.activity_my_setting_xml_str27, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ed.putBoolean("auto_down_settings_show", false);
                            ed.commit();
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialog1 = builder1.buildAlertDialog();
                    alertDialog1.setCancelable(false);
                    alertDialog1.show();
                }
                // The flag is cleared before the wait begins, so the polling thread cannot see the
                // previous download's true and reload at once. waitForInternalSync reads
                // internalUpdating before it is set true on the next line, so only a tap made
                // while no update is marked running starts a thread.
                ContactDownloader.contactsDownloaded = false;
                EmergencyContactsActivity.this.waitForInternalSync(EmergencyContactsActivity.internalUpdating);
                EmergencyContactsActivity.internalUpdating = true;
                EmergencyContactsActivity.this.updateInternalButton.setVisibility(View.GONE);
                EmergencyContactsActivity.this.updateInternalText.setText(R.string.emergency_str282);
                ContactDownloader downloader = new ContactDownloader();
                downloader.downloadContacts();
            }
        });
        // External counterpart of the internal banner: the same prompt, then it clears
        // emergencyContactDownFailed, which the external polling thread waits on, and downloads
        // the file named by emergencyContactEntry, passing its version as a string.
        this.updateExternalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isOffline) {
                    Toast.makeText(EmergencyContactsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences sp = EmergencyContactsActivity.this.getSharedPreferences("auto_down_settings_" + Constants.account, Context.MODE_PRIVATE);
                if (sp.getBoolean("auto_down_settings_show", true)) {
                    final SharedPreferences.Editor ed = sp.edit();
                    MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(EmergencyContactsActivity.this);
                    builder1.setMessageRes(R.string.activity_my_setting_xml_str26);
                    builder1.setTitleRes(R.string.dialog_title);
                    builder1.setPositiveButtonRes(R.string.activity_my_setting_xml_str28, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ed.putBoolean("auto_down_settings_show", false);
                            ed.commit();
                            dialog.dismiss();
                            Intent intentAuto = new Intent(EmergencyContactsActivity.this, AutoUpdateSettingActivity.class);
                            EmergencyContactsActivity.this.startActivity(intentAuto);
                        }
                    });
                    builder1.setNegativeButtonRes(R.string.activity_my_setting_xml_str27, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ed.putBoolean("auto_down_settings_show", false);
                            ed.commit();
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialog1 = builder1.buildAlertDialog();
                    alertDialog1.setCancelable(false);
                    alertDialog1.show();
                }
                EmergencyXmlManager.emergencyContactDownFailed = false;
                EmergencyContactsActivity.this.waitForExternalSync(EmergencyContactsActivity.externalUpdating);
                EmergencyContactsActivity.externalUpdating = true;
                EmergencyContactsActivity.this.updateExternalButton.setVisibility(View.GONE);
                EmergencyContactsActivity.this.updateExternalText.setText(R.string.emergency_str282);
                EmergencyXmlManager dm = new EmergencyXmlManager();
                dm.downloadEmergencyContactXml(EmergencyXmlManager.emergencyContactEntry.getFileName(), "" + EmergencyXmlManager.emergencyContactEntry.getVersion());
            }
        });
        // Switching tabs sets contactType and reloads that tab. It then resets both icons to
        // normal, marks the current one, records the tab index in BackgroundViewModel.alertCount
        // and recolours the titles. Ids are matched exactly for loading and case-insensitively for
        // icons; both are the "one" and "two" added in onCreate.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("one")) {
                    EmergencyContactsActivity.this.contactType = 0;
                    EmergencyContactsActivity.this.loadInternalContacts();
                } else if (tabId.equals("two")) {
                    EmergencyContactsActivity.this.contactType = 1;
                    EmergencyContactsActivity.this.loadExternalContacts();
                }
                EmergencyContactsActivity.this.tabIcons.get(0).setImageDrawable(EmergencyContactsActivity.this.getResources().getDrawable(R.drawable.ic_tab_internal_icon));
                EmergencyContactsActivity.this.tabIcons.get(1).setImageDrawable(EmergencyContactsActivity.this.getResources().getDrawable(R.drawable.ic_tab_external_icon));
                if (tabId.equalsIgnoreCase("one")) {
                    BackgroundViewModel.alertCount = 0;
                    EmergencyContactsActivity.this.currentTabIndex = 0;
                    EmergencyContactsActivity.this.tabIcons.get(0).setImageDrawable(EmergencyContactsActivity.this.getResources().getDrawable(R.drawable.ic_tab_internal_current_icon));
                } else if (tabId.equalsIgnoreCase("two")) {
                    BackgroundViewModel.alertCount = 1;
                    EmergencyContactsActivity.this.currentTabIndex = 1;
                    EmergencyContactsActivity.this.tabIcons.get(1).setImageDrawable(EmergencyContactsActivity.this.getResources().getDrawable(R.drawable.ic_tab_external_current_icon));
                }
                // Same title colouring as in onCreate; a tab that throws is skipped.
                for (int i = 0; i < EmergencyContactsActivity.this.tabHost.getTabWidget().getChildCount(); i++) {
                    try {
                        if (i == EmergencyContactsActivity.this.currentTabIndex) {
                            TextView tv = (TextView) EmergencyContactsActivity.this.tabHost.getTabWidget().getChildAt(EmergencyContactsActivity.this.currentTabIndex).findViewById(R.id.tab_tv);
                            Logger.log("mhartley", "tv==null" + (tv == null));
                            tv.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.tab_pressed_color));
                        } else {
                            ((TextView) EmergencyContactsActivity.this.tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv)).setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.tab_text_color));
                        }
                    } catch (Exception e) {
                    }
                }
                Logger.log("mhartley", "bbbbb");
            }
        });
    }

    /**
     * Internal contacts load when internal_contact_permission2 is 1, and external contacts load
     * for any other value. contactType is left as initViews and updateTabsForPermission set it.
     */
    public void loadCurrentTab() {
        if (Constants.internal_contact_permission2 == 1) {
            loadInternalContacts();
        } else {
            loadExternalContacts();
        }
    }

    /**
     * Three cases. If emergency reading is needed and external permission is not "0": with
     * internal_contact_permission2 at 0, the bar is hidden and the external tab is forced; with
     * any other value, the bar is shown at tabHeight. Otherwise the bar is hidden and the internal
     * tab is selected. setCurrentTab fires the tab listener only when the index actually changes.
     */
    public void updateTabsForPermission() {
        if (EmergencyXmlManager.isNeedReadEmergency && !Constants.external_contact_permission.equals("0")) {
            if (Constants.internal_contact_permission2 == 0) {
                this.tabHost.getTabWidget().setVisibility(View.GONE);
                this.tabBottomLayout.setVisibility(View.GONE);
                this.tabHost.setCurrentTab(1);
                this.contactType = 1;
                return;
            }
            this.tabHost.getTabWidget().setVisibility(View.VISIBLE);
            this.tabBottomLayout.setVisibility(View.VISIBLE);
            this.tabHost.getTabWidget().getLayoutParams().height = this.tabHeight;
            return;
        }
        this.tabHost.getTabWidget().setVisibility(View.GONE);
        this.tabBottomLayout.setVisibility(View.GONE);
        this.tabHost.setCurrentTab(0);
    }

    /**
     * Hides the alert icon, new icon and text on every tab, then shows the new icon on tab 0 if
     * internal contacts changed or on tab 1 if external ones did. An exception, such as a missing
     * view, ends the loop for the remaining tabs and is ignored.
     */
    public void updateTabBadges() {
        try {
            for (int i = 0; i < this.tabHost.getTabWidget().getChildCount(); i++) {
                ImageView iv = (ImageView) this.tabHost.getTabWidget().getChildAt(i).findViewById(R.id.iv_alert_icon);
                ImageView newImageView = (ImageView) this.tabHost.getTabWidget().getChildAt(i).findViewById(R.id.iv_new_icon);
                TextView tv = (TextView) this.tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tv_new);
                tv.setVisibility(View.GONE);
                newImageView.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
                if (JNIMsgProxy.isContactChanged && i == 0) {
                    newImageView.setVisibility(View.VISIBLE);
                } else if (EmergencyXmlManager.emergencyContactChanged && i == 1) {
                    newImageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both handlers are created on the main thread from onCreate, so their messages run there.
     * Every message reaches super.handleMessage after its case.
     */
    public void createHandlers() {
        listHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages 1 and 3 reload internal contacts, message 2 reloads external contacts,
                // and any other code does nothing.
                if (msg.what == 1) {
                    EmergencyContactsActivity.this.loadInternalContacts();
                } else if (msg.what == 2) {
                    EmergencyContactsActivity.this.loadExternalContacts();
                } else if (msg.what == 3) {
                    EmergencyContactsActivity.this.loadInternalContacts();
                }
                super.handleMessage(msg);
            }
        };
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 3 means the external update finished. It clears externalUpdating, resets
                // and hides the external banner, reloads the visible tab and shows the tab bar
                // again if allowed. refreshUpdateBanners then shows the banner again if
                // emergencyContactChanged is still set.
                if (msg.what == 3) {
                    EmergencyContactsActivity.externalUpdating = false;
                    if (EmergencyContactsActivity.this.externalProgress != null) {
                        EmergencyContactsActivity.this.externalProgress.setVisibility(View.GONE);
                    }
                    if (EmergencyContactsActivity.this.updateExternalText != null) {
                        EmergencyContactsActivity.this.updateExternalText.setText(R.string.emergency_str281);
                    }
                    if (EmergencyContactsActivity.this.updateExternalButton != null) {
                        EmergencyContactsActivity.this.updateExternalButton.setVisibility(View.VISIBLE);
                    }
                    if (EmergencyContactsActivity.this.updateExternalLayout != null) {
                        EmergencyContactsActivity.this.updateExternalLayout.setVisibility(View.GONE);
                    }
                    if (EmergencyContactsActivity.this.contactType == 0) {
                        EmergencyContactsActivity.this.loadInternalContacts();
                    } else if (EmergencyContactsActivity.this.contactType == 1) {
                        EmergencyContactsActivity.this.loadExternalContacts();
                    }
                    EmergencyContactsActivity.this.updateTabVisibility();
                    try {
                        EmergencyContactsActivity.this.refreshUpdateBanners();
                    } catch (Exception e) {
                    }
                } else if (msg.what == 4) {
                    // Message 4 first updates both banners, then reloads the visible tab. A
                    // failure in the banner update does not stop the reload.
                    try {
                        EmergencyContactsActivity.this.refreshUpdateBanners();
                    } catch (Exception e2) {
                    }
                    if (EmergencyContactsActivity.this.contactType == 0) {
                        EmergencyContactsActivity.this.loadInternalContacts();
                    } else if (EmergencyContactsActivity.this.contactType == 1) {
                        EmergencyContactsActivity.this.loadExternalContacts();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Finds views and sets click handlers. It calls updateTabBadges, which needs tabHost and the
     * tabs added in onCreate.
     */
    public void initViews() {
        this.searchLayout1 = (RelativeLayout) findViewById(R.id.relay_search1);
        this.searchLayout2 = (RelativeLayout) findViewById(R.id.relay_search2);
        // The loading dialog can be dismissed with back or by touching outside it.
        this.loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setCanceledOnTouchOutside(true);
        this.byCategoryTab = (TextView) findViewById(R.id.tv_by_catagory);
        this.byCategoryTab2 = (TextView) findViewById(R.id.tv_by_catagory2);
        this.tabBottomLayout = (RelativeLayout) findViewById(R.id.tabhost_bottom);
        this.byAzTab = (TextView) findViewById(R.id.tv_by_az);
        this.byAzTab2 = (TextView) findViewById(R.id.tv_by_az2);
        this.internalProgress = (ProgressBar) findViewById(R.id.progress_bar);
        this.externalProgress = (ProgressBar) findViewById(R.id.progress_bar2);
        this.sortTagText = (TextView) findViewById(R.id.tv_sort_tag);
        this.sortTagText2 = (TextView) findViewById(R.id.tv_sort_tag2);
        this.sortLayout1 = (LinearLayout) findViewById(R.id.sort_lay1);
        this.sortLayout2 = (LinearLayout) findViewById(R.id.sort_lay2);
        this.internalDialogText = (TextView) findViewById(R.id.internal_dialog);
        this.internalSideBar = (SideBar) findViewById(R.id.internal_sidrbar);
        // Hidden until the A–Z sub-tab is chosen.
        this.internalSideBar.setVisibility(View.GONE);
        // Sort labels: the internal label is set only when ContactXmlLoader is not busy, and the
        // external label only when the roster has not changed. Otherwise each label keeps its
        // layout text.
        if (this.sortMode == 0 && !ContactXmlLoader.isBusy) {
            this.sortTagText.setText(R.string.ReunificationOperateActivity_str37);
        } else if (this.sortMode == 1 && !ContactXmlLoader.isBusy) {
            this.sortTagText.setText(R.string.ReunificationOperateActivity_str38);
        }
        if (this.sortMode == 0 && !EmergencyXmlManager.isRosterChanged) {
            this.sortTagText2.setText(R.string.ReunificationOperateActivity_str37);
        } else if (this.sortMode == 1 && !EmergencyXmlManager.isRosterChanged) {
            this.sortTagText2.setText(R.string.ReunificationOperateActivity_str38);
        }
        // The internal sort toggle flips the shared sortMode, relabels both tabs and drops both
        // internal adapters, so the reload builds a new adapter with sections for the new order.
        // The external list keeps its old order until it next reloads.
        this.sortLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmergencyContactsActivity.this.sortMode == 0) {
                    EmergencyContactsActivity.this.sortMode = 1;
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str38);
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str38);
                } else {
                    EmergencyContactsActivity.this.sortMode = 0;
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str37);
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str37);
                }
                EmergencyContactsActivity.this.sectionAdapter = null;
                EmergencyContactsActivity.this.treeAdapter = null;
                EmergencyContactsActivity.this.loadInternalContacts();
            }
        });
        // The external toggle flips sortMode the same way, but drops only contactListAdapter and
        // reloads only the external tab.
        this.sortLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmergencyContactsActivity.this.sortMode == 0) {
                    EmergencyContactsActivity.this.sortMode = 1;
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str38);
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str38);
                } else {
                    EmergencyContactsActivity.this.sortMode = 0;
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str37);
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str37);
                }
                EmergencyContactsActivity.this.contactListAdapter = null;
                EmergencyContactsActivity.this.loadExternalContacts();
            }
        });
        // Each sub-tab button sets the sub-view, swaps the button styles, sets side-bar
        // visibility, reloads, then reapplies the sort labels under the same busy and roster
        // checks. The loader's own count rule then overrides the side-bar visibility set here.
        this.byCategoryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyContactsActivity.this.internalSubTab = 0;
                EmergencyContactsActivity.this.byCategoryTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
                EmergencyContactsActivity.this.byCategoryTab.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.white));
                EmergencyContactsActivity.this.byAzTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
                EmergencyContactsActivity.this.byAzTab.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.ongoing_top_color));
                EmergencyContactsActivity.this.internalSideBar.setVisibility(View.GONE);
                EmergencyContactsActivity.this.loadInternalContacts();
                if (EmergencyContactsActivity.this.sortMode == 0 && !ContactXmlLoader.isBusy) {
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str37);
                } else if (EmergencyContactsActivity.this.sortMode == 1 && !ContactXmlLoader.isBusy) {
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str38);
                }
                if (EmergencyContactsActivity.this.sortMode == 0 && !EmergencyXmlManager.isRosterChanged) {
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str37);
                } else if (EmergencyContactsActivity.this.sortMode == 1 && !EmergencyXmlManager.isRosterChanged) {
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str38);
                }
            }
        });
        this.byCategoryTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyContactsActivity.this.externalSubTab = 0;
                EmergencyContactsActivity.this.byCategoryTab2.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
                EmergencyContactsActivity.this.byCategoryTab2.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.white));
                EmergencyContactsActivity.this.byAzTab2.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
                EmergencyContactsActivity.this.byAzTab2.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.ongoing_top_color));
                EmergencyContactsActivity.this.externalSideBar.setVisibility(View.GONE);
                EmergencyContactsActivity.this.loadExternalContacts();
                if (EmergencyContactsActivity.this.sortMode == 0 && !ContactXmlLoader.isBusy) {
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str37);
                } else if (EmergencyContactsActivity.this.sortMode == 1 && !ContactXmlLoader.isBusy) {
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str38);
                }
                if (EmergencyContactsActivity.this.sortMode == 0 && !EmergencyXmlManager.isRosterChanged) {
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str37);
                } else if (EmergencyContactsActivity.this.sortMode == 1 && !EmergencyXmlManager.isRosterChanged) {
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str38);
                }
            }
        });
        this.byAzTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyContactsActivity.this.internalSubTab = 1;
                EmergencyContactsActivity.this.byAzTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
                EmergencyContactsActivity.this.byAzTab.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.white));
                EmergencyContactsActivity.this.byCategoryTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
                EmergencyContactsActivity.this.byCategoryTab.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.ongoing_top_color));
                EmergencyContactsActivity.this.internalSideBar.setVisibility(View.VISIBLE);
                EmergencyContactsActivity.this.loadInternalContacts();
                if (EmergencyContactsActivity.this.sortMode == 0 && !ContactXmlLoader.isBusy) {
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str37);
                } else if (EmergencyContactsActivity.this.sortMode == 1 && !ContactXmlLoader.isBusy) {
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str38);
                }
                if (EmergencyContactsActivity.this.sortMode == 0 && !EmergencyXmlManager.isRosterChanged) {
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str37);
                } else if (EmergencyContactsActivity.this.sortMode == 1 && !EmergencyXmlManager.isRosterChanged) {
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str38);
                }
            }
        });
        this.byAzTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyContactsActivity.this.externalSubTab = 1;
                EmergencyContactsActivity.this.byAzTab2.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
                EmergencyContactsActivity.this.byAzTab2.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.white));
                EmergencyContactsActivity.this.byCategoryTab2.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
                EmergencyContactsActivity.this.byCategoryTab2.setTextColor(EmergencyContactsActivity.this.getResources().getColor(R.color.ongoing_top_color));
                EmergencyContactsActivity.this.externalSideBar.setVisibility(View.VISIBLE);
                EmergencyContactsActivity.this.loadExternalContacts();
                if (EmergencyContactsActivity.this.sortMode == 0 && !ContactXmlLoader.isBusy) {
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str37);
                } else if (EmergencyContactsActivity.this.sortMode == 1 && !ContactXmlLoader.isBusy) {
                    EmergencyContactsActivity.this.sortTagText.setText(R.string.ReunificationOperateActivity_str38);
                }
                if (EmergencyContactsActivity.this.sortMode == 0 && !EmergencyXmlManager.isRosterChanged) {
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str37);
                } else if (EmergencyContactsActivity.this.sortMode == 1 && !EmergencyXmlManager.isRosterChanged) {
                    EmergencyContactsActivity.this.sortTagText2.setText(R.string.ReunificationOperateActivity_str38);
                }
            }
        });
        // Found here, before setupListeners attaches their handlers.
        this.backButton = (ImageView) findViewById(R.id.back_btn);
        this.backButtonAlt = (ImageView) findViewById(R.id.back_btn2);
        this.updateInternalLayout = (RelativeLayout) findViewById(R.id.update_emergency_lay);
        this.updateExternalLayout = (RelativeLayout) findViewById(R.id.update_emergency_lay2);
        this.updateInternalButton = (ImageView) findViewById(R.id.update_btn);
        this.updateExternalButton = (ImageView) findViewById(R.id.update_btn2);
        this.updateInternalText = (TextView) findViewById(R.id.update_textview);
        this.updateExternalText = (TextView) findViewById(R.id.update_textview2);
        // The banners start hidden; the checks at the end of this method show them if a change is
        // pending.
        this.updateInternalLayout.setVisibility(View.GONE);
        this.updateExternalLayout.setVisibility(View.GONE);
        updateTabBadges();
        this.internalRefreshList = (CustomRefreshListView) findViewById(R.id.emergency_contacts1);
        this.externalRefreshList = (CustomRefreshListView) findViewById(R.id.emergency_contacts2);
        this.internalTreeList = (ListView) findViewById(R.id.lv_internal_category);
        this.internalRefreshList.setVisibility(View.GONE);
        this.internalTreeList.setVisibility(View.VISIBLE);
        // Pull-to-refresh reloads nothing; it only ends the refresh animation after 2.5 seconds.
        this.internalRefreshList.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EmergencyContactsActivity.this.internalRefreshList.completeRefresh();
                    }
                }, 2500L);
            }

            @Override
            public void onLoadingMore() {
                // Load-more raises internalPageLimit by 100 on the background thread and queries
                // again from the top with the larger limit. onPostExecute swaps the whole result
                // into pagedContacts, but only if sectionAdapter still exists; after a switch to
                // the tree, the result is dropped. The limit is raised even when the result is
                // dropped.
                new AsyncTask<Void, List<ReportInfo>, List<ReportInfo>>() {
                    @Override
                    protected List<ReportInfo> doInBackground(Void... params) {
                        EmergencyContactsActivity.this.internalPageLimit += 100;
                        ContactDao dao = new ContactDao();
                        return dao.getContacts(EmergencyContactsActivity.this.sortMode, EmergencyContactsActivity.this.internalPageLimit);
                    }

                    @Override
                    protected void onPostExecute(List<ReportInfo> list) {
                        if (EmergencyContactsActivity.this.internalRefreshList != null && EmergencyContactsActivity.this.sectionAdapter != null) {
                            EmergencyContactsActivity.this.pagedContacts.clear();
                            EmergencyContactsActivity.this.pagedContacts.addAll(list);
                            EmergencyContactsActivity.this.sectionAdapter.notifyDataSetChanged();
                            EmergencyContactsActivity.this.internalRefreshList.completeRefresh();
                        }
                        super.onPostExecute(list);
                    }
                }.execute(new Void[0]);
            }
        });
        this.externalRefreshList.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EmergencyContactsActivity.this.externalRefreshList.completeRefresh();
                    }
                }, 2500L);
            }

            @Override
            public void onLoadingMore() {
                // External load-more uses the same scheme, querying by category or A–Z to match
                // externalSubTab. It also ignores a null result.
                new AsyncTask<Void, List<ReportInfo>, List<ReportInfo>>() {
                    @Override
                    protected List<ReportInfo> doInBackground(Void... params) {
                        // externalSubTab is read on the background thread when the query runs, so
                        // a sub-tab switch during the load changes which query is used.
                        EmergencyContactsActivity.this.externalPageLimit += 100;
                        ContactSearchDao cdao = new ContactSearchDao();
                        if (EmergencyContactsActivity.this.externalSubTab == 0) {
                            return cdao.getContactsByCategory(EmergencyContactsActivity.this.sortMode, EmergencyContactsActivity.this.externalPageLimit);
                        }
                        return cdao.getContacts(EmergencyContactsActivity.this.sortMode, EmergencyContactsActivity.this.externalPageLimit);
                    }

                    @Override
                    protected void onPostExecute(List<ReportInfo> list) {
                        if (EmergencyContactsActivity.this.externalRefreshList != null && EmergencyContactsActivity.this.contactListAdapter != null && list != null) {
                            EmergencyContactsActivity.this.visibleContacts.clear();
                            EmergencyContactsActivity.this.visibleContacts.addAll(list);
                            EmergencyContactsActivity.this.contactListAdapter.notifyDataSetChanged();
                            EmergencyContactsActivity.this.externalRefreshList.completeRefresh();
                        }
                        super.onPostExecute(list);
                    }
                }.execute(new Void[0]);
            }
        });
        this.titleText = (TextView) findViewById(R.id.tv_common_title);
        this.titleText2 = (TextView) findViewById(R.id.tv_common_title2);
        this.titleText.setText(R.string.emergency_str95);
        this.titleText2.setText(R.string.emergency_str94);
        // Starts on the internal tab. When internal_contact_permission2 is 0, it switches to
        // external and hides the tab bar. This runs before the tab listener exists, so it loads
        // nothing.
        this.tabHost.setCurrentTab(0);
        this.contactType = 0;
        if (EmergencyXmlManager.isNeedReadEmergency && !Constants.external_contact_permission.equals("0")) {
            if (Constants.internal_contact_permission2 == 0) {
                this.tabHost.getTabWidget().setVisibility(View.GONE);
                this.tabBottomLayout.setVisibility(View.GONE);
                this.tabHost.setCurrentTab(1);
                this.contactType = 1;
            }
        } else {
            this.tabHost.getTabWidget().setVisibility(View.GONE);
            this.tabBottomLayout.setVisibility(View.GONE);
        }
        // Shows any pending update banner. If that update is still running, the banner shows the
        // in-progress state; otherwise its button and text keep their layout defaults.
        if (JNIMsgProxy.isContactChanged) {
            this.updateInternalLayout.setVisibility(View.VISIBLE);
            if (internalUpdating) {
                waitForInternalSync(internalUpdating);
                this.updateInternalButton.setVisibility(View.GONE);
                this.updateInternalText.setText(R.string.emergency_str282);
            }
        }
        if (EmergencyXmlManager.emergencyContactChanged) {
            this.updateExternalLayout.setVisibility(View.VISIBLE);
            if (externalUpdating) {
                waitForExternalSync(externalUpdating);
                this.updateExternalButton.setVisibility(View.GONE);
                this.updateExternalText.setText(R.string.emergency_str282);
            }
        }
        updateTabBadges();
        // Runs after the checks above, so the case that shows the tab bar also restores tabHeight.
        updateTabsForPermission();
    }
}
