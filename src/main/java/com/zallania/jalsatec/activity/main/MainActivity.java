package com.zallania.jalsatec.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.widget.TabHost;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.FastAlertInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.TimeRange;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.dialog.MyAlertDialog;
import com.zallania.jalsatec.dialog.MyPanicDialog;
import com.zallania.jalsatec.dialog.MyAssessmentCloseDialog;
import com.zallania.jalsatec.dialog.MyAssessmentStartDialog;
import com.zallania.jalsatec.dialog.MyCheckInDialog;
import com.zallania.jalsatec.dialog.MyMusterDialog;
import com.zallania.jalsatec.dialog.MyRosterEventCloseDialog;
import com.zallania.jalsatec.dialog.MyRosterEventDialog;
import com.zallania.jalsatec.dialog.MyTeamXCloseDialog;
import com.zallania.jalsatec.dialog.MyTeamXDialog;
import com.zallania.jalsatec.dialog.alert.AlertDialogBuilder;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.MessageSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.GroupEventListener;
import listener.OnTaskChangeListener;
import listener.OnTaskStatusListener;
import logging.Logger;

/**
 * The screen after login: hosts the tabs NoticeGroupsActivity, FastAlertActivity and MeActivity,
 * and holds the process-wide state (groups, alerts, location reports, last messages, listeners)
 * that the message handlers fill and the screens read. Maps are keyed by group id as text
 * unless noted. Where the code reads one list or map under several names, the names share one object.
 */
public class MainActivity extends TabActivity {
    static final String TAG = "MainActivity";

    public static final String TAB_GROUPS = "groups";
    public static final String TAB_FAST_ALERT = "fast_alert";
    public static final String TAB_ME = "me";
    /** The organisation's home (BusinessMainActivity), for an account of an organisation that supports it. */
    public static final String TAB_ORGANIZATION = "organization";

    public static MainActivity instance;
    /** Set while the main screen exists; null otherwise. */
    public static MainActivity current;
    public static MainActivity mainReady;

    /** The main screen's handler; every name below is the same handler (null while no main screen). */
    public static Handler mainHandler;
    public static Handler handler;
    public static Handler uiHandler;
    public static Handler mainUiHandler;
    public static Handler ic;
    public static Handler mHandler;

    public static boolean isEnter = false;
    public static boolean isLoggingIn = false;
    public static boolean networkConnected = true;
    public static boolean sosActive = false;
    public static boolean hasPendingNotice = false;
    public static long sc = 0;
    public static long offlineMuteReqTime = 0;

    // fast alert screen state
    public static boolean fastAlertFirstShow = true;
    public static boolean isFastAlertFirstShow = false;
    public static boolean isSupportFastAlertFirstShow = false;
    public static boolean isInitFastData = false;
    public static boolean isFastAlertShown = false;
    public static boolean isFastAlertRunning = false;
    public static boolean isFastAlertWaiting = false;
    public static boolean isFastAlertHidden = false;
    public static boolean hideFastAlert = false;
    public static boolean isDiscoveryAlertRunning = false;
    public static boolean isVolumeUp = false;
    public static boolean isVolumeDown = false;
    public static boolean hasFastAlertPermission = false;
    public static boolean hasGroupAlertPermission = false;
    public static boolean hasOrgAlertPermission = false;
    public static boolean showCriticalTab = false;
    public static boolean showImportantTab = false;
    public static boolean showReportTab = false;
    public static int topTabCount = 0;
    public static List<FastAlertInfo> importantAlerts = new ArrayList<>();
    public static List<FastAlertInfo> criticalAlerts = new ArrayList<>();
    public static List<GroupInfo2> reportTips = new ArrayList<>();

    // groups
    public static ConcurrentHashMap<String, GroupEntity> groupMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, GroupEntity> groupEntityMap = groupMap;
    public static ConcurrentHashMap<String, GroupEntity> noticeGroupMap = groupMap;
    public static ConcurrentHashMap<String, GroupEntity> groupEntities = groupMap;
    /** Groups whose members are still downloading (the assignee picker waits while its group is here). */
    public static ConcurrentHashMap<String, GroupEntity> pendingGroupMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, GroupEntity> latestNoticeMap = groupMap;
    public static ConcurrentHashMap<String, GroupEntity> groupCache = groupMap;
    public static ConcurrentHashMap<String, GroupEntity> unreportedCheckInMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, GroupEntity> vipGroupMap = new ConcurrentHashMap<>();
    public static GroupEntity groupEntity;
    public static List<GroupEntity> groupCacheList = new ArrayList<>();
    public static List<com.zallania.jalsatec.model.GroupInfo> groupInfoList = new ArrayList<>();
    public static ConcurrentHashMap<String, UserInfo> groupMemberMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupNames = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupOrgCodeMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupVisibilityMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupTimestamps = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupVipIdMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> vipIdMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> vipCodeIdMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> subscribedServices = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> flaggedGroups = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> markedGroups = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> pendingGroups = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> downloadingGroups = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> loadingGroups = downloadingGroups;
    public static ConcurrentHashMap<String, String> pendingRefreshMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupStateMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupExtraMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupDataMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupRecordMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupListMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupNoticeMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupInfoRequestMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> internalGroupMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> specialGroupMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupSyncCache = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupSyncStates = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Object> groupDetailLastActiveTime = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, byte[]> groupDetailBytes = new ConcurrentHashMap<>();
    /** A group's info as GroupDetailsProcessor keeps it (groupDetailBytes), under the names its readers use. */
    public static ConcurrentHashMap<String, byte[]> groupInfoMap = groupDetailBytes;
    public static ConcurrentHashMap<String, byte[]> groupBytesMap = groupInfoMap;
    public static ConcurrentHashMap<String, byte[]> groupDetailsCache = groupDetailBytes;
    /** A group's details as MuteCommandParser reads them (its mute): the stored group info, one map under both names. */
    public static ConcurrentHashMap<String, byte[]> groupPropertyMap = groupDetailBytes;
    public static SharedPreferences groupPreferences;
    public static SharedPreferences tipPrefs;
    /** The signed-in user as the account info reply fills it (tip list address); one user under both names. */
    public static UserInfo currentUser = new UserInfo();
    public static UserInfo ordinaryUser = currentUser;
    public static String selectedGroupId = "";
    public static String openedGroupId = selectedGroupId;
    public static String chatGroupIdA = "";
    public static String chatGroupIdB = "";

    // alerts, keyed by group id, then by alert id
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Alert>> alertMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Alert>> groupAlerts = alertMap;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Alert>> groupAlertMap = alertMap;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Alert>> alertsByGroup = alertMap;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Alert>> groupMessages = alertMap;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Alert>> ongoingAlertMaps = alertMap;
    /** Alerts by card type. */
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Alert>> alertMaps = new ConcurrentHashMap<>();
    /** The group alert status answer (NoticeGroupAlertReceiver) refills a group's ongoing alerts. */
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Alert>> groupAttendanceMap = alertMap;
    public static ConcurrentHashMap<String, List<String>> alertMembersMap = new ConcurrentHashMap<>();
    /** The alerts stacked on the alert dialog (AlertDialogBuilder.addAlert shows the last one). */
    public static List<Alert> alertList = new CopyOnWriteArrayList<>();

    /** Limits the server sets on circles; until it does, none. */
    public static final GroupLimits groupLimits = new GroupLimits();

    public static final class GroupLimits {
        private volatile int maxCreated = Integer.MAX_VALUE;
        private volatile int maxMembers = Integer.MAX_VALUE;

        public int getMaxCreated() {
            return maxCreated;
        }

        public int getMaxMembers() {
            return maxMembers;
        }

        public void setMaxCreated(int maxCreated) {
            this.maxCreated = maxCreated;
        }
    }
    public static List<Alert> alertStartList = new CopyOnWriteArrayList<>();
    public static List<Alert> alertReleaseList = new CopyOnWriteArrayList<>();
    public static List<Alert> unreadAlertList = new CopyOnWriteArrayList<>();
    public static List<Alert> unreadList = unreadAlertList;
    public static List<Alert> pendingAlerts = new CopyOnWriteArrayList<>();
    public static List<Alert> activeAlerts = pendingAlerts;
    public static List<Alert> alerts = new CopyOnWriteArrayList<>();
    public static List<Alert> otherAlerts = new CopyOnWriteArrayList<>();
    public static List<Alert> iosAlertList = new CopyOnWriteArrayList<>();
    public static List<Alert> alertMessageList = new CopyOnWriteArrayList<>();
    public static List<Alert> alertQueue = new CopyOnWriteArrayList<>();
    public static List<Alert> alertGroups = new CopyOnWriteArrayList<>();
    public static List<Alert> alertStatusList = alertGroups;
    public static List<Alert> emergencyStatuses = alertGroups;
    public static List<Alert> duressAlertList = new CopyOnWriteArrayList<>();
    public static List<Alert> escortAlertList = new CopyOnWriteArrayList<>();
    public static List<Alert> intrusionAlertList = new CopyOnWriteArrayList<>();
    public static List<Alert> osaAlertList = new CopyOnWriteArrayList<>();
    public static List<Alert> panicAlertList = new CopyOnWriteArrayList<>();
    public static List<Alert> rollCallAlertList = new CopyOnWriteArrayList<>();
    public static List<Alert> sosAlertList = new CopyOnWriteArrayList<>();
    public static List<Alert> unackSafetyBoardList = new CopyOnWriteArrayList<>();
    public static Alert currentAlert;
    public static Alert playingAlert;
    public static String playingAlertId = "";
    public static String currentAlertSound;
    public static String alertKey = "";

    /** Alert names (trimmed, lower case) of the alert types that call 911; every name below is the same map. */
    public static ConcurrentHashMap<String, String> e911AlertTypes = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> e911AlertMap = e911AlertTypes;
    public static ConcurrentHashMap<String, String> e911AlertTypeMap = e911AlertTypes;
    public static ConcurrentHashMap<String, String> dial911AlertTypes = e911AlertTypes;
    public static ConcurrentHashMap<String, String> emergencyCallAlertMap = e911AlertTypes;
    public static ConcurrentHashMap<String, String> emergencyCallAlerts = e911AlertTypes;
    public static ConcurrentHashMap<String, String> Wc = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> fastAlertMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> trackedFastAlertMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> responseAlerts = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> topAlertTypes = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> secondaryAlertTypes = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> emergencyReasons = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> pcGroupIds = new ConcurrentHashMap<>();

    // location reports and panics, keyed by group id, then by report id
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> groupPanics = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> panicMap = groupPanics;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> groupPanicMap = groupPanics;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> locationMap = groupPanics;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> groupLocations = groupPanics;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> groupReports = groupPanics;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> Db = groupPanics;
    /** Interval location reports by device token or session id. */
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> userLocationMaps = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> intervalLocationAlerts = userLocationMaps;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> relTimeLocationReports = userLocationMaps;
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, LocationReport>> locationReportTable = userLocationMaps;
    public static ConcurrentHashMap<String, String> handledPanicMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> singlePanicMap = new ConcurrentHashMap<>();
    /** Push times of the panics of each group. */
    public static ConcurrentHashMap<String, ConcurrentHashMap> panicGroupMap = new ConcurrentHashMap<>();
    public static String panicGroupId = "";
    public static List<LocationReport> newPanics = new CopyOnWriteArrayList<>();
    public static List<LocationReport> panicStartList = new CopyOnWriteArrayList<>();
    public static List<LocationReport> panicReleaseList = new CopyOnWriteArrayList<>();
    public static List<LocationReport> audioPanicList = new CopyOnWriteArrayList<>();
    public static List<LocationReport> locationReportList = new CopyOnWriteArrayList<>();
    public static List<LocationReport> locationReports = new CopyOnWriteArrayList<>();
    public static List<LocationReport> otherLocationReports = new CopyOnWriteArrayList<>();
    public static List<LocationReport> activeReports = new CopyOnWriteArrayList<>();
    public static List<LocationReport> pendingReports = activeReports;
    public static List<LocationReport> reportList = new CopyOnWriteArrayList<>();
    public static List<LocationReport> reportQueue = new CopyOnWriteArrayList<>();

    // messages
    /** The last message of each group; every name below is the same map. */
    public static ConcurrentHashMap<String, MessageEntity> lastMessageMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, MessageEntity> pendingLastMessageMap = lastMessageMap;
    public static ConcurrentHashMap<String, MessageEntity> pendingLastMessages = lastMessageMap;
    public static ConcurrentHashMap<String, MessageEntity> pendingLatestMessages = lastMessageMap;
    public static ConcurrentHashMap<String, MessageEntity> latestMessages = lastMessageMap;
    public static ConcurrentHashMap<String, MessageEntity> latestMessageMap = lastMessageMap;
    public static ConcurrentHashMap<String, MessageEntity> messageMap = lastMessageMap;
    public static ConcurrentHashMap<String, MessageEntity> newMessageMap = lastMessageMap;
    public static ConcurrentHashMap<String, MessageEntity> lastGroupMessages = lastMessageMap;
    public static ConcurrentHashMap<String, MessageEntity> lastMessageCache = lastMessageMap;
    public static ConcurrentHashMap<String, MessageEntity> lastMessageWithoutGroupMap = lastMessageMap;
    public static ConcurrentHashMap<String, String> tempChatMessage = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ConcurrentHashMap> draftMessageMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ConcurrentHashMap> pendingMessageMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> typingStateMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> pendingNoticeMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> pendingAlertMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> tipFlagMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> noticeIdMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> specialNoticeIdMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> receivedNoticeIds = new ConcurrentHashMap<>();
    /** Notice ids the message processor has already handled (a flat set, beside the per-group map above). */
    public static ConcurrentHashMap<String, String> processedNoticeIds = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> seenRosterEvents = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> pendingRosterEvents = seenRosterEvents;
    public static ConcurrentHashMap<String, String> groupRosterEventMap = new ConcurrentHashMap<>();
    public static List<MessageEntity> startMessages = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> releaseMessages = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> musterMessages = new CopyOnWriteArrayList<>();
    /** The started check-ins waiting for the check-in popup (queue 94): the unread list fills it, the read info empties it. */
    public static List<MessageEntity> unreadCheckInMessages = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> checkInList = unreadCheckInMessages;
    /** The started TeamX tasks and reports waiting for the TeamX popup (queue 107); queue 108 the ended ones. */
    public static List<MessageEntity> teamXStartList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> ongoingTaskList = teamXStartList;
    public static List<MessageEntity> alarmUpdateList = teamXStartList;
    public static List<MessageEntity> teamXCloseList = new CopyOnWriteArrayList<>();
    /** The started assessments waiting for their popup (queue 113); queue 114 the closed ones. */
    public static List<MessageEntity> assessmentStartList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> assessmentStartMessages = assessmentStartList;
    public static List<MessageEntity> assessmentList = assessmentStartList;
    public static List<MessageEntity> assessmentCloseList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> assessmentCloseMessages = assessmentCloseList;
    public static List<MessageEntity> sendTextMessageList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> sendCapTextMessageList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> sendCrisisCastList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> crisisCastList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> sendAudioMessageList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> sendAudioReplyList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> audioMessageList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> audioReplyList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> captureList = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> pendingMessages = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> pendingNotices = pendingMessages;
    public static List<MessageEntity> cachedNotices = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> ackNoticeList = new CopyOnWriteArrayList<>();
    public static List<Spanned> announcementList = new CopyOnWriteArrayList<>();
    public static List<Spanned> spannedMessages = announcementList;
    public static List<Spanned> pendingSpannedTexts = announcementList;
    public static List<Spanned> pendingSpannedNotices = announcementList;
    public static List<SortableEntry> sortableEntries = new CopyOnWriteArrayList<>();
    public static List<SortableEntry> callCastList = new CopyOnWriteArrayList<>();
    public static List<SortableEntry> entryList = new CopyOnWriteArrayList<>();

    // tips
    public static ConcurrentHashMap<String, String> sentTipIds = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, List<String>> tipIdsByGroup = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, List<String>> unreadTipIdsMap = tipIdsByGroup;
    public static ConcurrentHashMap<String, List<String>> groupTipIds = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, List<String>> tipListMap = groupTipIds;
    public static ConcurrentHashMap<String, List<String>> openTipIdsByGroup = groupTipIds;
    public static ConcurrentHashMap<String, Integer> unreadTipCountMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Integer> unreadTipCounts = unreadTipCountMap;

    // reports, check-ins, reunification
    public static ConcurrentHashMap<String, String> groupReportFlagMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Integer> groupReportCountMap = new ConcurrentHashMap<>();
    /** The reunification going on in each group; every name below is the same map. */
    public static ConcurrentHashMap<String, TimeRange> reunificationMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, TimeRange> ongoingReunifications = reunificationMap;
    public static ConcurrentHashMap<String, TimeRange> reunificationInfos = reunificationMap;
    public static ConcurrentHashMap<String, TimeRange> groupSiteMap = reunificationMap;
    public static ConcurrentHashMap<String, TimeRange> mPendingGroupBundles = reunificationMap;
    public static ConcurrentHashMap<String, TimeRange> reunificationAssignmentMap = reunificationMap;
    public static ConcurrentHashMap<String, TimeRange> activeGroupMap = reunificationMap;
    public static ConcurrentHashMap<String, String> openedReunifications = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> groupReunificationMap = new ConcurrentHashMap<>();

    /** Told when an assessment starts. */
    public interface AssessmentListener {
        void onAssessmentStart(long assessmentId);
    }

    /** Told when a group's check-in is closed. */
    public interface CheckInCloseListener {
        void onCheckInClosed(long groupId);
    }

    public static List<AssessmentListener> assessmentListeners = new CopyOnWriteArrayList<>();
    /** Collaborative task screens (added in onCreate, removed in onDestroy); subTaskListeners is the same list. */
    public static List<OnTaskChangeListener> taskChangeListeners = new CopyOnWriteArrayList<>();
    public static List<OnTaskChangeListener> subTaskListeners = taskChangeListeners;
    public static List<OnTaskStatusListener> taskStatusListeners = new CopyOnWriteArrayList<>();
    public static List<GroupEventListener> checkInEventListeners = new CopyOnWriteArrayList<>();
    public static List<CheckInCloseListener> checkInListeners = new CopyOnWriteArrayList<>();
    /** Views redrawn once the login's sync is done. */
    public static List<listener.PendingTask> refreshables = new CopyOnWriteArrayList<>();
    /** The sequence number of the last message read in each group. */
    public static ConcurrentHashMap<String, Long> readMarkMap = new ConcurrentHashMap<>();

    // events waiting for login, and saved request parameters
    public static List<AsyncTask> loginTasks = new CopyOnWriteArrayList<>();
    public static ConcurrentHashMap<String, Object> pendingEventMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Object> cachedEventMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Object> pendingParams = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Object> savedParams = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Object> cachedParams = savedParams;

    /** Screens alive in the process (added in onCreate, removed in onDestroy); one list under three names. */
    public static List<Object> activityList = Collections.synchronizedList(new ArrayList<>());
    public static List<Object> activityStack = activityList;
    public static List<Object> activeActivities = activityList;

    // popups the screens ask the main screen to show again; none is open until the main screen shows one
    public static Popup activeDialog, activeReportDialog, alertDialog, alertListDialog, alertQueueDialog,
            alertMessageDialog, alertsDialog, audioMessageDialog, audioPanicDialog, audioReplyDialog,
            callCastDialog, captureDialog, crisisCastDialog, entryListDialog, iosAlertDialog,
            locationReportDialog, locationReportsDialog, notifyDialog, otherAlertsDialog,
            otherLocationReportsDialog, pendingDialog, pendingReportDialog, reportListDialog,
            reportQueueDialog, sendAudioMessageDialog, sendAudioReplyDialog, sendCapTextMessageDialog,
            sendCrisisCastDialog, sendTextMessageDialog, sortableEntriesDialog, sortableEntryDialog,
            loadingDialog;
    public static Popup alertController, alertMessageBuilder, audioMessageBuilder, audioPanicBuilder,
            audioReplyBuilder, callCastBuilder, captureBuilder, globalMessageDialogBuilder, iosAlertBuilder,
            locationReportBuilder, notifyController, pendingController, sendAudioMessageBuilder,
            sendAudioReplyBuilder, sendCapTextMessageBuilder, sendCrisisCastBuilder, sendTextMessageBuilder;

    // per message type N: the messages waiting for the popup, the popup, and its builder (one object under four names each)
    /** Queue 1 waits for the alert popup: the started alerts (alertStartList); queue 82 the released ones (alertReleaseList). */
    public static List<Alert> pendingList1 = alertStartList, pendingPopups1 = pendingList1, pendingPopupsMsg1 = pendingList1, pendingForMsg1 = pendingList1;
    public static Popup pendingDialog1, popupDialog1, popupDialogMsg1, dialogForMsg1, pendingDialogBuilder1, popupBuilder1, popupControllerMsg1, builderForMsg1;
    /** Queue 48 waits for the panic popup: the started panics (panicStartList); queue 81 the released ones (panicReleaseList). */
    public static List<LocationReport> pendingList48 = panicStartList, pendingPopups48 = pendingList48, pendingPopupsMsg48 = pendingList48, pendingForMsg48 = pendingList48;
    public static Popup pendingDialog48, popupDialog48, popupDialogMsg48, dialogForMsg48, pendingDialogBuilder48, popupBuilder48, popupControllerMsg48, builderForMsg48;
    public static List<MessageEntity> pendingList68 = new CopyOnWriteArrayList<>(), pendingPopups68 = pendingList68, pendingPopupsMsg68 = pendingList68, pendingForMsg68 = pendingList68;
    public static Popup pendingDialog68, popupDialog68, popupDialogMsg68, dialogForMsg68, pendingDialogBuilder68, popupBuilder68, popupControllerMsg68, builderForMsg68;
    public static List<LocationReport> pendingList81 = panicReleaseList, pendingPopups81 = pendingList81, pendingPopupsMsg81 = pendingList81, pendingForMsg81 = pendingList81;
    public static Popup pendingDialog81, popupDialog81, popupDialogMsg81, dialogForMsg81, pendingDialogBuilder81, popupBuilder81, popupControllerMsg81, builderForMsg81;
    public static List<Alert> pendingList82 = alertReleaseList, pendingPopups82 = pendingList82, pendingPopupsMsg82 = pendingList82, pendingForMsg82 = pendingList82;
    public static Popup pendingDialog82, popupDialog82, popupDialogMsg82, dialogForMsg82, pendingDialogBuilder82, popupBuilder82, popupControllerMsg82, builderForMsg82;
    public static List<MessageEntity> pendingList94 = unreadCheckInMessages, pendingPopups94 = pendingList94, pendingPopupsMsg94 = pendingList94, pendingForMsg94 = pendingList94;
    public static Popup pendingDialog94, popupDialog94, popupDialogMsg94, dialogForMsg94, pendingDialogBuilder94, popupBuilder94, popupControllerMsg94;
    public static List<MessageEntity> pendingForMsg97 = new CopyOnWriteArrayList<>();
    public static List<MessageEntity> pendingList102 = startMessages, pendingPopups102 = pendingList102, pendingPopupsMsg102 = pendingList102, pendingForMsg102 = pendingList102;
    public static Popup pendingDialog102, popupDialog102, popupDialogMsg102, dialogForMsg102, pendingDialogBuilder102, popupBuilder102, popupControllerMsg102, builderForMsg102;
    public static List<MessageEntity> pendingList103 = releaseMessages, pendingPopups103 = pendingList103, pendingPopupsMsg103 = pendingList103, pendingForMsg103 = pendingList103;
    public static Popup pendingDialog103, popupDialog103, popupDialogMsg103, dialogForMsg103, pendingDialogBuilder103, popupBuilder103, popupControllerMsg103, builderForMsg103;
    public static List<MessageEntity> pendingList107 = teamXStartList, pendingPopups107 = pendingList107, pendingPopupsMsg107 = pendingList107, pendingForMsg107 = pendingList107;
    public static Popup pendingDialog107, popupDialog107, popupDialogMsg107, dialogForMsg107, pendingDialogBuilder107, popupBuilder107, popupControllerMsg107, builderForMsg107;
    public static List<MessageEntity> pendingList108 = teamXCloseList, pendingPopups108 = pendingList108, pendingPopupsMsg108 = pendingList108, pendingForMsg108 = pendingList108;
    public static Popup pendingDialog108, popupDialog108, popupDialogMsg108, dialogForMsg108, pendingDialogBuilder108, popupBuilder108, popupControllerMsg108, builderForMsg108;
    public static List<MessageEntity> pendingList113 = assessmentStartList, pendingPopups113 = pendingList113, pendingPopupsMsg113 = pendingList113, pendingForMsg113 = pendingList113;
    public static Popup pendingDialog113, popupDialog113, popupDialogMsg113, dialogForMsg113, pendingDialogBuilder113, popupBuilder113, popupControllerMsg113, builderForMsg113;
    public static List<MessageEntity> pendingList114 = assessmentCloseList, pendingPopups114 = pendingList114, pendingPopupsMsg114 = pendingList114, pendingForMsg114 = pendingList114;
    public static Popup pendingDialog114, popupDialog114, popupDialogMsg114, dialogForMsg114, pendingDialogBuilder114, popupBuilder114, popupControllerMsg114, builderForMsg114;
    public static List<MessageEntity> pendingList125 = musterMessages, pendingPopups125 = pendingList125, pendingPopupsMsg125 = pendingList125, pendingForMsg125 = pendingList125;
    public static Popup pendingDialog125, popupDialog125, popupDialogMsg125, dialogForMsg125, pendingDialogBuilder125, popupBuilder125, popupControllerMsg125, builderForMsg125;
    public static List<MessageEntity> pendingList126 = new CopyOnWriteArrayList<>(), pendingPopups126 = pendingList126, pendingPopupsMsg126 = pendingList126, pendingForMsg126 = pendingList126;
    public static Popup pendingDialog126, popupDialog126, popupDialogMsg126, dialogForMsg126;

    private TabHost tabHost;
    /** Whether the tab host has the organisation tab. */
    private boolean organizationTab;
    /** The alert popup and the release popup, each with its builder (which holds the alert shown). */
    static AlertDialogBuilder alertPopupBuilder;
    static MyAlertDialog alertPopup, releasePopup;
    static MyAlertDialog.Builder releasePopupBuilder;
    /** The panic popup and the panic release popup (MyPanicDialog), each with its builder and the panic shown. */
    static MyPanicDialog panicPopup, panicReleasePopup;
    static MyPanicDialog.Builder panicPopupBuilder, panicReleasePopupBuilder;
    static LocationReport shownPanic, shownPanicRelease;

    /** A popup of the main screen; it has to be shown again once the screen it was opened on is gone. */
    public static class Popup extends Dialog {
        public Popup(Context context) {
            super(context);
        }

        public boolean needsReshow() {
            return getOwnerActivity() == null || getOwnerActivity().isFinishing()
                    || getOwnerActivity() != Constants.mContext;
        }
    }

    static class MainHandler extends Handler {
        MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.log(TAG, "mainHandler what=" + msg.what);
            MainActivity main = instance;
            if (main == null) {
                return;
            }
            Bundle data = msg.getData();
            switch (msg.what) {
                case 17:
                case 24: {
                    // replies JNIMsgProxy posts here while this screen is up, and to the login screen otherwise,
                    // go on to the login screen's handler, which reads them: the offline push registration's
                    // answer (offline_msg_mute_res) as its what 8, the account info (account_info_res) as its what 17
                    if (com.zallania.android.mobile_emergency.app.activity.LoginActivity.loginHandler != null) {
                        Message reply = Message.obtain(com.zallania.android.mobile_emergency.app.activity.LoginActivity.loginHandler,
                                msg.what == 17 ? 8 : 17);
                        reply.setData(data);
                        reply.sendToTarget();
                    }
                    break;
                }
                case 45: {
                    // the account's info after sign-in (ordinary_account_info_res): its item 2 gives the most groups
                    // the account may create (the user info's rank) and the most members of each (its fans), which
                    // the circle editor holds new circles and added members to; none when the server sets none
                    UserInfo account = (UserInfo) data.getSerializable("ordinaryUser");
                    if (account != null) {
                        groupLimits.setMaxCreated(account.getRank() > 0 ? account.getRank() : Integer.MAX_VALUE);
                        groupLimits.maxMembers = account.getFans() > 0 ? account.getFans() : Integer.MAX_VALUE;
                    }
                    break;
                }
                case 19: {
                    // an unread alert of a group's alert status (NoticeGroupAlertReceiver): its tone; what 1 shows it
                    Alert alert = (Alert) data.getSerializable("alertEntity");
                    if (alert != null && queueAlert(alertStartList, alert)) {
                        main.playAlertSound(alert);
                    }
                    break;
                }
                case 1: {
                    // a pushed alert (NoticeMessageProcessor) is unread, sounds and is notified; then the alert
                    // popup shows the newest started alert waiting, or closes once none waits (isAlertReadInfo:
                    // another device read it)
                    Alert alert = (Alert) data.getSerializable("alert");
                    if (alert != null && queueAlert(alertStartList, alert)) {
                        queueAlert(unreadAlertList, alert);
                        main.playAlertSound(alert);
                        main.notifyAlert(alert, R.string.notice_str222);
                    }
                    main.showAlertPopup();
                    break;
                }
                case 2: {
                    // an alert left its group's ongoing alerts (released): it no longer waits to be seen
                    String alertId = data.getString("alertId");
                    removeAlert(alertStartList, alertId);
                    removeAlert(unreadAlertList, alertId);
                    main.showAlertPopup();
                    break;
                }
                case 82: {
                    // a released alert (NoticeMessageProcessor) sounds as its release says and is notified;
                    // the release popup shows the newest release waiting, or closes once none waits
                    Alert alert = (Alert) data.getSerializable("alertEntity");
                    if (alert != null && queueAlert(alertReleaseList, alert)) {
                        main.playReleaseSound(data.getInt("releasedSoundMode"));
                        main.notifyAlert(alert, R.string.notice_str223);
                    }
                    main.showReleasePopup();
                    break;
                }
                case 18:
                    // a panic of another member (NoticeGroupPanicReceiver, its panic in panicMap): the panic tone
                    if (!PanicSound.panicActive && !Constants.IS_DISTURB_MODEL && Constants.onLineMute == 0) {
                        PanicSound.start(new Intent().putExtras(data));
                        showPanicButton(true);
                    }
                    break;
                case 10: {
                    // a member's panic was released (NoticeMessageProcessor; the geofence timer's stop too):
                    // the panic tone ends with the group's last panic
                    boolean panic = false;
                    for (Map<String, LocationReport> reports : panicMap.values()) {
                        panic |= !reports.isEmpty();
                    }
                    if (PanicSound.panicActive && !panic) {
                        PanicSound.stop();
                    }
                    // a released panic (no longer among its group's panics) no longer waits to be seen
                    for (LocationReport p : panicStartList) {
                        Map<String, LocationReport> reports = panicMap.get(p.getGroupId());
                        if (reports == null || !reports.containsKey("" + p.getPanicId())) {
                            panicStartList.remove(p);
                        }
                    }
                    main.showPanicPopup();
                    break;
                }
                case 48: {
                    // another member's panic (NoticeMessageProcessor's report, or the new panics of a group's panic
                    // status, NoticeGroupPanicReceiver's newPanics) waits for the panic popup, notified, with the
                    // panic tone; the popup shows the newest panic waiting, or closes once none waits
                    // (isPanicReadInfo: another device read it)
                    List<LocationReport> panics = new ArrayList<>(newPanics);
                    newPanics.removeAll(panics);
                    LocationReport pushed = (LocationReport) data.getSerializable("panic");
                    if (pushed != null) {
                        panics.add(pushed);
                    }
                    for (LocationReport p : panics) {
                        if (queuePanic(panicStartList, p)) {
                            main.notifyPanic(p);
                            main.playPanicSound(p);
                        }
                    }
                    main.showPanicPopup();
                    break;
                }
                case 81: {
                    // another member's panic released (NoticeMessageProcessor): the release sounds as its
                    // releasedSoundMode says; the release popup shows the newest release waiting, or closes once
                    // none waits (isPanicReleaseReadInfo)
                    LocationReport release = (LocationReport) data.getSerializable("panic");
                    if (release != null && queuePanic(panicReleaseList, release)) {
                        main.playReleaseSound(data.getInt("releasedSoundMode"));
                    }
                    main.showPanicReleasePopup();
                    break;
                }
                case 94:
                case 107:
                case 108:
                case 102:
                case 103:
                case 125:
                case 113:
                case 114: {
                    // a started check-in (94), a TeamX task started (107) or ended (108), a roster event started (102)
                    // or ended (103), a muster event started (125), an assessment started (113) or closed (114): the
                    // senders queue it (94, 107) or hand it over with the message (102, 125, 113, 114; the entity
                    // under its own key), or took it off once read elsewhere; the popup of the queue shows the newest
                    // waiting, or closes once none waits
                    List<MessageEntity> queue = messageQueue(msg.what);
                    for (String key : new String[] {"rosterEventMessageEntity", "musterMessageEntity",
                            "assessmentStartMessageEntity", "assessmentCloseMessageEntity"}) {
                        MessageEntity m = (MessageEntity) data.getSerializable(key);
                        if (m != null && !queue.contains(m)) {
                            queue.add(m);
                        }
                    }
                    main.showMessagePopup(msg.what, queue);
                    break;
                }
                case 20:
                    // new messages (MessagePoller and the other senders): the message tone when one asks for it
                    if (data.getBoolean("isNeedPlaySound")) {
                        MessageSoundPlayer.handleIntentSound(new Intent().putExtras(data));
                    }
                    break;
                case 5:
                    // a group's details (NoticeGroupInfoHandler's raw group info): GroupDetailsProcessor keeps
                    // them as the group's (groupDetailBytes), applies the member's mute they carry and fetches
                    // the group's member list (GroupMemberDao3) when its version changed
                    com.zallania.support.GroupDetailsProcessor.groupDetailsVector.add(data);
                    new com.zallania.support.GroupDetailsProcessor().processGroupDetailsVector();
                    break;
                case 53: {
                    // a managed group's join applications (JoinApplyListTask): the group's pending
                    // applications, which the notification center lists, as it keeps them while it is open
                    ApplyDao applies = new ApplyDao();
                    applies.deleteByGroup(data.getLong("groupId"));
                    if (msg.obj != null) {
                        applies.insertNew((List<com.zallania.jalsatec.entity.Notice>) msg.obj);
                    }
                    break;
                }
                case 90:
                    // the settings' clear data (AutoUpdateSettingActivity.resetUserData) reset the account's organisation
                    // data: with no organisation home up (its handler's 29, requestOrgData), it is asked for again
                    if (com.zallania.support.BusinessConfig.isSupportorganization) {
                        com.zallania.jalsatec.handler.NoticeSender.dataReq1();
                    }
                    break;
                case 101:
                    // a message came with the screen off (JNIMsgProxy took the wake lock for it): after the 3 s it had
                    // to be handled, the lock goes
                    com.zallania.jalsatec.utils.WakeLockUtil.releaseWakeLock();
                    break;
                case 93:
                    // the sign-in's answer (auth_res) marked the account an organisation's after this screen opened
                    main.addOrganizationTab();
                    break;
                case 98:
                    // the fast alert button of the Me tab
                    main.tabHost.setCurrentTabByTag(TAB_FAST_ALERT);
                    break;
                case 129:
                    // the groups tab found notifications not allowed (asked again a day after the last time)
                    main.getSharedPreferences("permission", MODE_PRIVATE).edit().putBoolean("notificationPermissionRequested", true)
                            .putLong("notificationPermissionRequestedDate", System.currentTimeMillis()).apply();
                    main.requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 129);
                    break;
                default:
                    break;
            }
            main.requestOrganizationData();
            // the fast alert answers came (99), or the groups changed or the fast alert tab shows (27)
            if (msg.what == 99 || msg.what == 27) {
                readFastAlertLists();
            }
            main.refreshTabs();
        }
    }

    /** Adds the alert to the list unless an alert with its id is there; true when added. */
    static boolean queueAlert(List<Alert> list, Alert alert) {
        for (Alert a : list) {
            if (a.getEndTime() == alert.getEndTime()) {
                return false;
            }
        }
        return list.add(alert);
    }

    /** Adds the panic to the list unless a panic with its id is there; true when added. */
    static boolean queuePanic(List<LocationReport> list, LocationReport panic) {
        for (LocationReport p : list) {
            if (p.getPanicId() == panic.getPanicId()) {
                return false;
            }
        }
        return list.add(panic);
    }

    static void removeAlert(List<Alert> list, String alertId) {
        for (Alert a : list) {
            if (("" + a.getEndTime()).equals(alertId)) {
                list.remove(a);
            }
        }
    }

    /**
     * The alert's tone (its sound type; "0" is silent) with vibration (AlertSoundPlayer.startAlert),
     * unless an alert tone plays already, do-not-disturb is on or the server muted the account.
     */
    void playAlertSound(Alert alert) {
        if (AlertSoundPlayer.alertSoundPlaying || Constants.IS_DISTURB_MODEL || Constants.onLineMute != 0) {
            return;
        }
        playingAlertId = alert.getEndTime() + "";
        playingAlert = alert;
        AlertSoundPlayer.startAlert(new Intent().putExtra("audioType", alert.getAlertSoundType()));
    }

    /** A release's sound mode: 1 vibrates, 2 plays the release tone, 3 the message tone. */
    void playReleaseSound(int releasedSoundMode) {
        if (Constants.IS_DISTURB_MODEL) {
            return;
        }
        if (releasedSoundMode == 1) {
            MessageSoundPlayer.startVibration();
        } else if (Constants.onLineMute == 0 && releasedSoundMode == 2 && !PlayReleaseSoundService.releasing) {
            PlayReleaseSoundService.releasing = true;
            PlayReleaseSoundService.playReleaseSound(new Intent());
        } else if (Constants.onLineMute == 0 && releasedSoundMode == 3) {
            MessageSoundPlayer.handleIntentSound(new Intent().putExtra("isNeedPlaySound", true));
        }
    }

    /** The panic tone (PanicSound, with vibration), unless it plays already, do-not-disturb is on or the server muted the account. */
    void playPanicSound(LocationReport panic) {
        if (!PanicSound.panicActive && !Constants.IS_DISTURB_MODEL && Constants.onLineMute == 0) {
            PanicSound.start(new Intent().putExtra("panicId", "" + panic.getPanicId()));
            showPanicButton(true);
        }
    }

    /**
     * The floating panic button of the screen in front (the screens inside a group carry it): shown while the panic
     * tone plays (its tap stops the tone), dismissed once the tone stops (PanicSound.stop's 127 to the chat).
     */
    public static void showPanicButton(boolean show) {
        Context front = Constants.mContext;
        if (front instanceof BaseActivity) {
            if (show) ((BaseActivity) front).showPanicSoundBtn(); else ((BaseActivity) front).dismissPanicSoundBtn();
        } else if (front instanceof BaseAppCompatActivity) {
            if (show) ((BaseAppCompatActivity) front).showPanicSoundBtn(); else ((BaseAppCompatActivity) front).dismissPanicSoundBtn();
        } else if (front instanceof BaseFragmentActivity) {
            if (show) ((BaseFragmentActivity) front).showPanicSoundBtn(); else ((BaseFragmentActivity) front).dismissPanicSoundBtn();
        } else if (front instanceof com.zallania.android.mobile_emergency.app.activity.base.BaseActivity) {
            com.zallania.android.mobile_emergency.app.activity.base.BaseActivity screen = (com.zallania.android.mobile_emergency.app.activity.base.BaseActivity) front;
            if (show) screen.showPanicSoundBtn(); else screen.dismissPanicSoundBtn();
        } else if (front instanceof com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity) {
            com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity screen = (com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity) front;
            if (show) screen.showPanicSoundBtn(); else screen.dismissPanicSoundBtn();
        }
    }

    /** The app's notification of a panic: "[sender] started a panic". */
    void notifyPanic(LocationReport panic) {
        if (BackgroundViewModel.notificationHandler != null) {
            Message m = Message.obtain(BackgroundViewModel.notificationHandler, 7);
            m.getData().putInt("type", 3);
            m.getData().putString("info", getString(R.string.panic_start).replace("[%1]", panic.getAddress()));
            m.sendToTarget();
        }
    }

    /** The app's notification of an alert (BackgroundViewModel's notification handler): "sender: [state alert type]". */
    void notifyAlert(Alert alert, int state) {
        if (BackgroundViewModel.notificationHandler != null) {
            Message m = Message.obtain(BackgroundViewModel.notificationHandler, 7);
            m.getData().putInt("type", 3);
            m.getData().putString("info", alert.getRecipient() + ": [" + getString(state) + " " + alert.getReason() + "]");
            m.sendToTarget();
        }
    }

    /** The screen a popup shows on: the one in use, this screen for its tabs. */
    Activity popupHost() {
        Activity screen = Constants.mContext instanceof Activity ? (Activity) Constants.mContext : this;
        if (screen.getParent() != null) {
            screen = screen.getParent();
        }
        return screen.isFinishing() ? this : screen;
    }

    /**
     * The alert popup (MyAlertDialog, the restart service's AlertDialogBuilder) on the screen in use,
     * with the newest started alert waiting; Check opens the alert's group, both buttons mark it seen.
     */
    void showAlertPopup() {
        if (alertStartList.isEmpty()) {
            if (alertPopup != null && alertPopup.isShowing()) {
                alertPopup.dismiss();
            }
            return;
        }
        Alert newest = alertStartList.get(alertStartList.size() - 1);
        final Activity host = popupHost();
        if (alertPopup != null && alertPopup.isShowing() && alertPopup.getOwnerActivity() == host) {
            alertPopupBuilder.addAlert(newest, null);
            return;
        }
        if (alertPopup != null && alertPopup.isShowing()) {
            alertPopup.dismiss();
        }
        alertPopupBuilder = new AlertDialogBuilder(host);
        alertPopupBuilder.setTitle(R.string.Alert_dialog_title);
        alertPopupBuilder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Alert alert = alertPopupBuilder.getAlert();
                GroupEntity group = groupMap.get("" + alert.getTag());
                if (group != null && !(Constants.isInGroup && ("" + Constants.inGroupId).equals(alert.getTag()))) {
                    host.startActivity(new Intent(host, com.zallania.jalsatec.activity.noticegroup.ChatActivity.class)
                            .putExtra("groupEntity", group));
                }
                alertSeen(alert);
            }
        });
        alertPopupBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertSeen(alertPopupBuilder.getAlert());
            }
        });
        alertPopup = alertPopupBuilder.create(newest, null);
        alertPopup.setOwnerActivity(host);
        alertPopup.setCancelable(false);
        alertPopup.show();
    }

    /** The popup's alert was seen: it is read, its tone stops and the next alert waiting shows. */
    void alertSeen(Alert alert) {
        currentAlert = null;
        removeAlert(alertStartList, "" + alert.getEndTime());
        removeAlert(unreadAlertList, "" + alert.getEndTime());
        AlertSoundPlayer.stopAlertSound();
        showAlertPopup();
        refreshTabs();
    }

    /** The release popup (MyAlertDialog on a released alert) with the newest release waiting; OK takes it away. */
    void showReleasePopup() {
        if (alertReleaseList.isEmpty()) {
            if (releasePopup != null && releasePopup.isShowing()) {
                releasePopup.dismiss();
            }
            return;
        }
        Alert newest = alertReleaseList.get(alertReleaseList.size() - 1);
        Activity host = popupHost();
        if (releasePopup != null && releasePopup.isShowing() && releasePopup.getOwnerActivity() == host) {
            releasePopupBuilder.bindAlert(newest, null);
            return;
        }
        if (releasePopup != null && releasePopup.isShowing()) {
            releasePopup.dismiss();
        }
        releasePopupBuilder = new MyAlertDialog.Builder(host);
        releasePopupBuilder.setTitle(R.string.Alert_dialog_title);
        releasePopupBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeAlert(alertReleaseList, "" + releasePopupBuilder.getAlert().getEndTime());
                PlayReleaseSoundService.stopReleaseSound();
                showReleasePopup();
            }
        });
        releasePopupBuilder.hideNegativeButton();
        releasePopup = releasePopupBuilder.create(newest, null);
        releasePopup.setOwnerActivity(host);
        releasePopup.setCancelable(false);
        releasePopup.show();
    }

    /**
     * The panic popup (MyPanicDialog) on the screen in use, with the newest panic waiting; Check opens the
     * panic's group, both buttons take it off the queue and stop the panic tone.
     */
    void showPanicPopup() {
        if (panicStartList.isEmpty()) {
            if (panicPopup != null && panicPopup.isShowing()) {
                panicPopup.dismiss();
            }
            return;
        }
        shownPanic = panicStartList.get(panicStartList.size() - 1);
        final Activity host = popupHost();
        if (panicPopup != null && panicPopup.isShowing() && panicPopup.getOwnerActivity() == host) {
            panicPopupBuilder.updateDialog(shownPanic);
            return;
        }
        if (panicPopup != null && panicPopup.isShowing()) {
            panicPopup.dismiss();
        }
        panicPopupBuilder = new MyPanicDialog.Builder(host);
        panicPopupBuilder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupEntity group = groupMap.get(shownPanic.getGroupId());
                if (group != null && !(Constants.isInGroup && ("" + Constants.inGroupId).equals(shownPanic.getGroupId()))) {
                    host.startActivity(new Intent(host, com.zallania.jalsatec.activity.noticegroup.ChatActivity.class)
                            .putExtra("groupEntity", group));
                }
                panicSeen();
            }
        });
        panicPopupBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                panicSeen();
            }
        });
        panicPopup = panicPopupBuilder.createDialog(shownPanic);
        panicPopup.setOwnerActivity(host);
        panicPopup.setCancelable(false);
        panicPopup.show();
    }

    /** The popup's panic was seen: its tone stops and the next panic waiting shows. */
    void panicSeen() {
        panicStartList.remove(shownPanic);
        PanicSound.stop();
        showPanicPopup();
    }

    /** The panic release popup (MyPanicDialog on a released panic) with the newest release waiting; OK takes it away. */
    void showPanicReleasePopup() {
        if (panicReleaseList.isEmpty()) {
            if (panicReleasePopup != null && panicReleasePopup.isShowing()) {
                panicReleasePopup.dismiss();
            }
            return;
        }
        shownPanicRelease = panicReleaseList.get(panicReleaseList.size() - 1);
        Activity host = popupHost();
        if (panicReleasePopup != null && panicReleasePopup.isShowing() && panicReleasePopup.getOwnerActivity() == host) {
            panicReleasePopupBuilder.updateDialog(shownPanicRelease);
            return;
        }
        if (panicReleasePopup != null && panicReleasePopup.isShowing()) {
            panicReleasePopup.dismiss();
        }
        panicReleasePopupBuilder = new MyPanicDialog.Builder(host);
        panicReleasePopupBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                panicReleaseList.remove(shownPanicRelease);
                PlayReleaseSoundService.stopReleaseSound();
                showPanicReleasePopup();
            }
        });
        panicReleasePopupBuilder.hideNegativeButton();
        panicReleasePopup = panicReleasePopupBuilder.createDialog(shownPanicRelease);
        panicReleasePopup.setOwnerActivity(host);
        panicReleasePopup.setCancelable(false);
        panicReleasePopup.show();
    }

    /** The popups of the message queues by code, and the message each shows. */
    static final Map<Integer, Dialog> messagePopups = new ConcurrentHashMap<>();
    static final Map<Integer, MessageEntity> shownMessages = new ConcurrentHashMap<>();
    /** The TeamX start popup (107) once shown: a task read on another device then leaves its queue (taskm_readed_info). */
    public static Dialog teamXStartDialog;

    /** The queue of popup code what: the list its senders fill and the screens' pendingListN read. */
    static List<MessageEntity> messageQueue(int what) {
        switch (what) {
            case 94:
                return pendingList94;
            case 107:
                return pendingList107;
            case 108:
                return pendingList108;
            case 102:
                return pendingList102;
            case 103:
                return pendingList103;
            case 125:
                return pendingList125;
            case 113:
                return pendingList113;
            default:
                return pendingList114;
        }
    }

    /**
     * The popup of queue what (MyCheckInDialog, MyTeamXDialog, MyTeamXCloseDialog, MyRosterEventDialog,
     * MyRosterEventCloseDialog, MyMusterDialog, MyAssessmentStartDialog, MyAssessmentCloseDialog) on the screen
     * in use, with the newest message waiting; Check opens the message's group, both buttons take it off the queue.
     */
    void showMessagePopup(final int what, final List<MessageEntity> queue) {
        Dialog popup = messagePopups.get(what);
        if (queue.isEmpty()) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            return;
        }
        final MessageEntity newest = queue.get(queue.size() - 1);
        final Activity host = popupHost();
        if (popup != null && popup.isShowing() && popup.getOwnerActivity() == host && shownMessages.get(what) == newest) {
            return;
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        DialogInterface.OnClickListener check = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupEntity group = groupMap.get("" + newest.getGroupId());
                if (group != null && !(Constants.isInGroup && ("" + Constants.inGroupId).equals("" + newest.getGroupId()))) {
                    host.startActivity(new Intent(host, com.zallania.jalsatec.activity.noticegroup.ChatActivity.class)
                            .putExtra("groupEntity", group));
                }
                messageSeen(what, queue, newest);
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                messageSeen(what, queue, newest);
            }
        };
        popup = createMessagePopup(what, host, newest, check, cancel);
        popup.setOwnerActivity(host);
        popup.setCancelable(false);
        popup.show();
        messagePopups.put(what, popup);
        shownMessages.put(what, newest);
        if (what == 107) {
            teamXStartDialog = popup;
        }
    }

    static Dialog createMessagePopup(int what, Activity host, MessageEntity m, DialogInterface.OnClickListener check,
                                     DialogInterface.OnClickListener cancel) {
        switch (what) {
            case 94:
                return new MyCheckInDialog.Builder(host).setPositiveButton(R.string.check, check)
                        .setNegativeButton(R.string.cancel, cancel).create(m);
            case 107:
                return new MyTeamXDialog.Builder(host).setPositiveButton(R.string.check, check)
                        .setNegativeButton(R.string.cancel, cancel).createTeamXDialog(m);
            case 108:
                return new MyTeamXCloseDialog.Builder(host).setPositiveButton(R.string.check, check)
                        .setNegativeButton(R.string.cancel, cancel).createDialog(m);
            case 102:
                return new MyRosterEventDialog.Builder(host).setPositiveButton(R.string.check, check)
                        .setNegativeButton(R.string.cancel, cancel).create(m);
            case 103:
                return new MyRosterEventCloseDialog.Builder(host).setPositiveButton(R.string.check, check)
                        .setNegativeButton(R.string.cancel, cancel).create(m);
            case 125:
                return new MyMusterDialog.Builder(host).setPositiveButton(R.string.check, check)
                        .setNegativeButton(R.string.cancel, cancel).create(m);
            case 113:
                return new MyAssessmentStartDialog.Builder(host).setPositiveButton(R.string.check, check)
                        .setNegativeButton(R.string.cancel, cancel).create(m);
            default:
                return new MyAssessmentCloseDialog.Builder(host).setPositiveButton(R.string.check, check)
                        .setNegativeButton(R.string.cancel, cancel).createDialog(m);
        }
    }

    /** The popup's message was seen: it leaves its queue and the next message waiting shows. */
    void messageSeen(int what, List<MessageEntity> queue, MessageEntity m) {
        queue.remove(m);
        messagePopups.get(what).dismiss();
        showMessagePopup(what, queue);
    }

    /** After a sign-in of an organisation account (auth_res sets the flag), its organisation data is asked for once. */
    void requestOrganizationData() {
        if (com.zallania.support.JNIMsgProxy.isNeedReqOrganizationData) {
            com.zallania.support.JNIMsgProxy.isNeedReqOrganizationData = false;
            com.zallania.jalsatec.handler.NoticeSender.dataReq1();
        }
    }

    /**
     * Main what 99 and 27: the fast alert tab's lists (and its tab count) from
     * the server's last lists (new_fast_alert_lists, else fast_alert_data) over the groups the app
     * holds. Each list entry names its title, fast type, order and group ids; a report tip's groups
     * carry the group's tip of that name as owner, which the tab opens.
     */
    static void readFastAlertLists() {
        SharedPreferences sp = com.zallania.application.MyApplication.getInstance().getSharedPreferences("fast_alert_types_" + Constants.account, Context.MODE_PRIVATE);
        String json = sp.getString("new_fast_alert_lists", "");
        JSONObject lists;
        try {
            lists = new JSONObject(json.equals("") ? sp.getString("fast_alert_data", "") : json);
        } catch (JSONException e) {
            return;
        }
        readFastAlerts(lists.optJSONArray("critical_alerts"), criticalAlerts);
        readFastAlerts(lists.optJSONArray("important_alerts"), importantAlerts);
        List<FastAlertInfo> tips = new ArrayList<>();
        readFastAlerts(lists.optJSONArray("report_tips"), tips);
        reportTips.clear();
        for (FastAlertInfo tip : tips) {
            GroupInfo2 reportTip = new GroupInfo2();
            reportTip.setTitle(tip.getTitle());
            reportTip.setMessages(tip.getItems());
            reportTips.add(reportTip);
        }
        showCriticalTab = !criticalAlerts.isEmpty();
        showImportantTab = !importantAlerts.isEmpty();
        showReportTab = !reportTips.isEmpty();
        topTabCount = (showCriticalTab ? 1 : 0) + (showImportantTab ? 1 : 0) + (showReportTab ? 1 : 0);
        isInitFastData = true;
        if (FastAlertActivity.fastAlertHandler != null) {
            FastAlertActivity.fastAlertHandler.sendEmptyMessage(3);
        }
    }

    private static void readFastAlerts(JSONArray entries, List<FastAlertInfo> into) {
        into.clear();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            FastAlertInfo alert = new FastAlertInfo();
            alert.setTitle(entry.optString("title"));
            alert.setFastType(entry.optInt("fast_type"));
            alert.setOrder(entry.optInt("order"));
            JSONArray ids = entry.optJSONArray("group_ids");
            for (int k = 0; ids != null && k < ids.length(); k++) {
                GroupEntity group = groupMap.get("" + ids.optLong(k));
                if (group == null) {
                    continue;
                }
                for (GroupInfo2 owner : group.getOwners()) {
                    if (owner.getTitle().equals(alert.getTitle())) {
                        group.setOwner(owner);
                    }
                }
                alert.getItems().add(group);
            }
            if (!alert.getItems().isEmpty()) {
                into.add(alert);
            }
        }
        Collections.sort(into, com.zallania.jalsatec.utils.SortUtils.fastAlertEntityComparator);
    }

    public static boolean isMainStarted() {
        return instance != null;
    }

    public static boolean isActive() {
        return isMainStarted();
    }

    /** Organisation ("agency") mode: the sign-in's organisation properties turned it on (BusinessConfig). */
    public static boolean isAgencyMode() {
        return com.zallania.support.BusinessConfig.isSupportorganization;
    }

    /** Whether the app's background icon notification (ApplicationObserver's, id 2) is up. */
    public static boolean isBackgroundIconShown() {
        return BackgroundViewModel.isPopUpShown;
    }

    /** Whether the fast alert shows first: the server's fast_alert_main_interface setting at sign-in. */
    public static boolean isShowFastAlert() {
        return fastAlertFirstShow;
    }

    /** The background notification carries the fast alert views where the fast alert shows first. */
    public static boolean isFastAlertNoticeEnabled() {
        return isShowFastAlert();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        current = this;
        mainReady = this;
        isEnter = true;
        Constants.mContext = this;
        mainHandler = new MainHandler();
        handler = uiHandler = mainUiHandler = ic = mHandler = mainHandler;
        activityList.add(this);

        tabHost = getTabHost();
        addTab(TAB_GROUPS, R.string.main_tab_groups, "com.zallania.jalsatec.activity.main.NoticeGroupsActivity");
        addTab(TAB_FAST_ALERT, R.string.main_tab_fast_alert, "com.zallania.jalsatec.activity.main.FastAlertActivity");
        addTab(TAB_ME, R.string.main_tab_me, "com.zallania.jalsatec.activity.main.MeActivity");
        // auth_res marks an account of an organisation with organisation support (isGroupLoading)
        if (com.zallania.support.BusinessConfig.isSupportorganization
                && com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity.isGroupLoading) {
            addOrganizationTab();
        }
        // the device's PTT/SOS keys (and the sign-in they pass through) open the app on the fast alerts
        tabHost.setCurrentTabByTag(getIntent().getBooleanExtra("isNeedShowFastView", false) ? TAB_FAST_ALERT : TAB_GROUPS);
        refreshTabs();
        requestOrganizationData();
        // the sign-in hands over to the running app's account check, which keeps the server's URLs (muster_api, ...)
        if (getIntent().getBooleanExtra("isNeedStartLoginService", false)) {
            new com.zallania.jalsatec.service.LoginService().checkNetworkAndLogin();
        }
    }

    /** The organisation tab, unless the screen has it. */
    private void addOrganizationTab() {
        if (!organizationTab) {
            organizationTab = true;
            addTab(TAB_ORGANIZATION, R.string.main_tab_organization,
                    "com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity");
        }
    }

    private void addTab(String tag, int label, String screen) {
        Intent intent = new Intent().setClassName(this, screen);
        intent.putExtras(getIntent());
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(intent));
    }

    /** Shows the number of unread alerts on the groups tab. */
    void refreshTabs() {
        int unread = unreadAlertList.size();
        String label = getString(R.string.main_tab_groups);
        android.view.View tab = tabHost.getTabWidget().getChildTabViewAt(0);
        android.widget.TextView title = tab == null ? null : (android.widget.TextView) tab.findViewById(android.R.id.title);
        if (title != null) {
            title.setText(unread > 0 ? label + " (" + unread + ")" : label);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.mContext = this;
    }

    @Override
    protected void onDestroy() {
        activityList.remove(this);
        if (instance == this) {
            instance = null;
            current = null;
            mainReady = null;
            isEnter = false;
            mainHandler = handler = uiHandler = mainUiHandler = ic = mHandler = null;
        }
        super.onDestroy();
    }
}
