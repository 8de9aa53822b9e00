/*
 * Holds the app's process-wide state as public static fields: server and feature URLs, feature
 * switches, user selections, download and event bookkeeping, and the byte and int codes for chat
 * messages, groups and roles. Any code may read or overwrite these fields directly, and nothing in
 * the class controls that access. Only the ConcurrentHashMap fields support concurrent updates;
 * the HashMap and ArrayList fields do not. The static helpers build per-account paths under the
 * root that getSDPath resolves, delete temporary files, and report network, device and location
 * facts. updateBizConfig fetches the business config, saves it in SharedPreferences named by
 * account and fills reunificationRoles, and initReunificationRoles rebuilds the same map from that
 * saved copy.
 */
package com.zallania.jalsatec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import com.jalsatec.BaseApplication;
import com.zallania.jalsatec.entity.TreeNode;
import com.zallania.jalsatec.entity.Record;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.AttachmentInfo2;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.GroupEntity;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import logging.DebugLog;
import api.HttpCallback;

public class Constants {
    static final String TAG = "Constants";
    /**
     * Shared Context slot. The helpers in this class never read it; each of them calls
     * BaseApplication.getAppContext() instead.
     */
    public static Context mContext;
    /** The background service while it runs. */
    public static Context serviceContext;
    /** Ongoing conversation events waiting for their popup, oldest first. */
    public static List<com.zallania.jalsatec.entity.ChatMessage> conversationOngoingEvents = new ArrayList<>();
    /** Ids (as text) of the conversation events that are ongoing, and of those that were released. */
    public static Map<String, String> conversationOngoingEventIDs = new ConcurrentHashMap<>();
    public static Map<String, String> conversationReleasedEventIDs = new ConcurrentHashMap<>();
    public static final String urlParameters = "?type=safe2speakout";
    /**
     * Reunification roles keyed by roleId as decimal text, kept in the order the config lists
     * them. initReunificationRoles and updateBizConfig replace the whole map at once, clearing it
     * and copying in a map they have already built.
     */
    public static LinkedHashMap<String, TreeNode> reunificationRoles = new LinkedHashMap<>();
    public static String eocEventAPI = "";
    public static int softVer;
    public static int sysVolum;
    public static byte netType;
    /**
     * Starts null, unlike the list fields around it that start empty, so it needs a null check
     * until it is assigned.
     */
    public static List<String> localPhoneNums;
    public static String kioskUrl = "";
    public static boolean isGeoFencingLocationRunning = false;//geofencing location running flag
    public final static int NOTIFICATION_ID_LOCATION = 4;
    public static final int RETRIVE_SERVICE_COUNT = 50;
    public static Map<String, Long> alertAdditionalStatusRequestMap = new HashMap<>();
    public static List<AttachmentInfo2> orgExtItems = new ArrayList<>();
    public static List<AttachmentInfo2> orgItemsSort = new ArrayList<>();
    public static boolean isSupportBLELocation = false;
    public static boolean isSupportWIFILocation = false;
    public static boolean isSiyataAlarm = false;
    public static String sciItem = "sciItem";

    /**
     * Two-level map whose inner maps hold Long values. Like every ConcurrentHashMap field here, it
     * throws NullPointerException on a null key or value, where the plain HashMap fields accept
     * null.
     */
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Long>> ongoingMusterGroupIds =
            new ConcurrentHashMap<>();
    public static final int readMusterOngoingLimitCount = 1;
    public static ConcurrentHashMap<String, GroupEntity> groupMusterCount = new ConcurrentHashMap<>();

    public static List<String> alretAttachDowningUrls = new ArrayList<>();

    /**
     * The iBeacon position fields all start at 0 or "" and keep those values until a fix is
     * stored.
     */
    public static double iBeaconLatitude = 0;
    public static double iBeaconlongitude = 0;
    public static double iBeaconAccuracy = 0;
    public static String iBeaconFloor = "";
    public static long iBeaconLocationTime = 0;

    public static String location_service_api = "";
    public static String muster_api = "";

    //////** map resource **/////////
    public static boolean autoDownResourceMap = false;
    public static boolean autoDownResourceDoc = false;
    public static ConcurrentHashMap<String, String> needDownResourceMapFiles = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> needDownResourceDocFiles = new ConcurrentHashMap<>();
    public static String resource_map_down_api = "";
    public static String resource_doc_down_api = "";
    public static int mapResourceRequestSeq = 0;
    public static int docResourceRequestSeq = 0;
    public static int resource_page_size = 100;
    public static ConcurrentHashMap<String, String> downingResourceMapIds = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> downingResourceDocIds = new ConcurrentHashMap<>();

    /**
     * Every feature switch in this block starts false and stays off until it is assigned at
     * runtime.
     */
    public static boolean isSupportOrgAlert = false;
    public static boolean isSupportOrgCheckList = false;
    public static boolean isSupportOrgRoster = false;
    public static boolean isSupportOrgContact = false;
    public static boolean isSupportOrgLight = false;
    public static boolean isSupportOrgSiren = false;
    public static boolean isSupportOrgMap = false;
    public static boolean isSupportResourceMap = false;
    public static boolean isSupportLocalMap = false;
    public static boolean isSupportSmartMap = false;
    public static boolean isSupportResourceFiles = false;
    public static boolean isSupportOrgProfiles = false;
    public static boolean isSupportOrgNotice = false;

    public static Map<String, UserInfo> groupVipInfoMap = new HashMap<>();


    public static String MBTILES_REQ_API = "";
    public static String REUNIFICATION_SITE_MBTILES_REQ_API = "";
    public final static int MBTILES_REQ_TYPE_ALERT = 1;
    public final static int MBTILES_REQ_TYPE_PANIC = 2;

    public static ConcurrentHashMap<String, List<ConversationInfo>> groupTipsMap = new ConcurrentHashMap<>();
    public static String message_scan_api_url = "";
    public static String my_user_info_api_url = "";
    public static boolean isArc = false;
    public static String sms_detail_url = "";
    public static String email_detail_url = "";
    public static int sendType = 0;
    /**
     * Each recipient selection pairs a map of ids with an int user type. The maps are plain
     * HashMaps, so they accept null keys and values and carry no synchronization.
     */
    public static Map<String, Long> selectedCheckInGroupUserIds = new HashMap<>();
    public static int selectedCheckInGroupUserType = 0;
    public static Map<String, Long> selectedSMSGroupUserIds = new HashMap<>();
    public static int selectedSMSGroupUserType = 0;
    public static Map<String, Long> selectedSMSMembersIds = new HashMap<>();
    public static int selectedSMSMemberUserType = 0;
    public static Map<String, Long> selectedEmailGroupUserIds = new HashMap<>();
    public static int selectedEmailGroupUserType = 0;
    public static Map<String, Long> selectedEmailMembersIds = new HashMap<>();
    public static int selectedEmailMemberUserType = 0;

    public static boolean isUpdateUItoForeground = false;
    public static String safetyCenterMenuUrl = "";
    public static String safetyCenterUserUUID = "";
    public static int safetyCenterUserType = 0;
    public static String iPassMainUrl = "";
    public static boolean isSupportiPass = false;
    public static int setType = 0;
    public static boolean isNeedShowGuideView = true;
    public static boolean isSupportMyOffice = false;
    public static boolean isNeedShowWelcomeView = false;
    public static String welcome_url = "";
    public static String my_office_url = "";
    public static String myLocalSystemLanguage = "";

    /**
     * Holds 18 sound names, indices 0 to 17, with "No Sound" at index 0. Any code that refers to a
     * sound by its position depends on this order, and inserting an entry shifts every later index
     * by one.
     */
    public static final String[] new_alert_sound_in_app_array = {"No Sound", "siren", "hardlock_down", "shelter_in_place",
            "alert_tones_escalation1", "alert_tones_escalation2", "alert_tones_escalation3",
            "alert_tones_escalation4", "alert_tones_escalation5", "alert_tones_escalation6",

            "zevacuate_the_building", "hold_in_the_classroom", "lockdown", "lockout",
            "shelter_for_tornado", "hold", "secure", "shelter"};

    /**
     * This array and showLanguageArrays list their languages in different orders, and only this
     * one ends with plain "English" (8 entries against 7). A position in one therefore does not
     * match the other: index 4 is "简体中文" here but "Português (Brasil)" in showLanguageArrays.
     */
    public static final String[] languageArrays = {"English (United States)", "English (United Kingdom)",
            "Español (México)", "Français", "简体中文", "日本語", "Português (Brasil)"
            , "English"};
    public static final String[] showLanguageArrays = {"English (United States)", "English (United Kingdom)",
            "Español (México)", "Français", "Português (Brasil)", "简体中文", "日本語"};

    public static int safetyiPassSwitch = 0;
    public static String myQrCodeUrl = "";
    public static String preSelfCertificationUrl = "";
    public static int myEntryBadgeUserPermission = 0;


    public static Map<String, String> assigneeJsonMap = new HashMap<>();
    public static Map<String, String> taskEntitySubtasksJsonMap = new HashMap<>();
    public static Map<String, String> templateTaskEntitySubtasksJsonMap = new HashMap<>();
    /**
     * Scan source codes 1 to 7, one distinct value per scan entry point.
     */
    public final static int SCAN_FROM_REPORT = 1;
    public final static int SCAN_FROM_CREATE_GROUP = 2;
    public final static int SCAN_FROM_SUBSCRIBE = 3;
    public final static int SCAN_REUNIFICATION_PARENT = 4;
    public final static int SCAN_ENTRY_BADGE = 5;
    public final static int SCAN_MESSAGE = 6;
    public final static int SCAN_MUSTER_USERS = 7;

    public static boolean isEnableAcademy = false;
    public static String emergency_main_api_url = "";
    public static String academy_api_url = "";
    public static String api_service_main_url = "";
    public static String QR_CODE_INFO_API = "";
    public static String JALSATEC_CONFIG_API = "";
    public static String REUNIFICATION_STUDENT_INFO_API = "";
    public static String TeamXAPIUrl = "";
    public static String assessAPIUrl = "";
    public static String de_escaltion_api_main_url = "";
    public static String alert_details_api_main_url = "";
    public static String map_api_main_url = "";

    /**
     * Reunification status labels. String.equals compares them as exact, case-sensitive text.
     */
    public final static String REUNIFICATION_MISSING = "Missing";
    public final static String REUNIFICATION_FATALITY = "Fatality";
    public final static String REUNIFICATION_HOSPITAL = "Hospital";
    public final static String REUNIFICATION_UNKNOWN = "Unknown";
    public final static String REUNIFICATION_ABSENT = "Absent";
    public final static String REUNIFICATION_OTHER = "Other";

    public static Map<String, Long> alert_group_status_time_stamps = new HashMap<>();


    public static String site_assessment_main_url = "";
    public static String threat_assessment_main_url = "";

    public static ConcurrentHashMap<String, Long> taskMToDoCount = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> completedTeamXReportsIDs = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Long> ongoingCollaborativeReportsGroupTimestamps = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, MessageEntity>> ongoingCollaborativeReports = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> completedAssessmentIDs = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, MessageEntity>> ongoingAssessmentMessages = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Long> assessThreatToDoCount = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Long> assessSiteToDoCount = new ConcurrentHashMap<>();


    public static boolean autoDownChecklist = false;
    public static boolean autoDownRoster = false;
    public static boolean autoDownContact = false;
    public static boolean autoDownMap = false;

    /**
     * Int counterparts of the boolean autoDown flags above. All of them start at 0.
     */
    public static int dmdAutoDownResourceMap = 0;
    public static int dmdAutoDownResourceDoc = 0;
    public static int dmdAutoDownChecklist = 0;
    public static int dmdAutoDownRoster = 0;
    public static int dmdAutoDownContact = 0;
    public static int dmdAutoDownMap = 0;

    public static String ALERT_SOUNDFILE_PATH = "";

    public static boolean isNeedCloseApp = true;
    public static List<Activity> activities = new ArrayList<Activity>(); //save all the activities

    public static boolean isClearRosterPermissionVersion = false;


    /**
     * inAppMsgSoundType starts at 1, while the other three sound types start at 0.
     */
    public static int inAppAlertSoundType = 0;
    public static int inAppMsgSoundType = 1;
    public static int outAppMsgSoundType = 0;
    public static int inAlertMsgSoundType = 0;
    public static boolean isVibrateOn = true;
    public static int loginType = 0;
    public static String district_name = "";

    public static String bizGroupId = "";
    public static String bizDomainId = "";
    public static String main_building_id = "";
    public static String main_building_name = "";
    public static ConcurrentHashMap<String, String> other_buildings = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> other_buildings_by_name = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> manager_scope_by_name = new ConcurrentHashMap<>();
    public static String external_contact_permission = "";
    public static String internal_contact_permission = "";
    public static int internal_contact_permission2 = 0;
    public static String internal_contact_url = "";
    public static String internal_contact_url_version = "";
    public static String trainingCenterUrl = "";
    public static String invitation_url = "";
    public static String statistic_url = "";
    public static String online_token = "";
    public static boolean isInitProxy = false;
    public static int onLineMute = 0;
    public static int currentOnLineMute = 0;
    public static int phoneState = 0;


    /**
     * Notice send states 1 to 5. Send and release come in pairs for panic (1, 2) and for alert (3,
     * 4), and panic location is 5.
     */
    public final static int NOTICE_SEND_PANIC_SEND_STATE = 0x01;
    public final static int NOTICE_SEND_PANIC_RELEASE_STATE = 0x02;
    public final static int NOTICE_SEND_ALERT_SEND_STATE = 0x03;
    public final static int NOTICE_SEND_ALERT_RELEASE_STATE = 0x04;

    public final static int NOTICE_SEND_PANIC_LOCATION_STATE = 0x05;

    public static ConcurrentHashMap<String, com.zallania.jalsatec.entity.UserInfo> avaliableVipList = new ConcurrentHashMap<>();

    public static GroupEntity avalialeGroupEntity;

    /*** Message chat types */
    public static final byte CHAT_MESSAGE_TYPE_TEXT = 0x01;
    public static final byte CHAT_MESSAGE_TYPE_AUDIO = 0x02;
    public static final byte CHAT_MESSAGE_TYPE_VIDEO = 0x03;
    public static final byte CHAT_MESSAGE_TYPE_PIC = 0x04;
    public static final byte CHAT_MESSAGE_TYPE_FILE = 0x05;

    /**
     * The chat type codes skip 0x06 between FILE and LOCATION.
     */
    public static final byte CHAT_MESSAGE_TYPE_LOCATION = 0x07;
    public static final byte CHAT_MESSAGE_TYPE_VAI = 0x08;

    public static final byte CHAT_MESSAGE_TYPE_ROSTER = 0x09;
    public static final byte CHAT_MESSAGE_TYPE_CHECKLIST = 0x0A;
    public static final byte CHAT_MESSAGE_TYPE_GUIDE = 0x0B;
    public static final byte CHAT_MESSAGE_TYPE_MAP = 0x0C;
    public static final byte CHAT_MESSAGE_TYPE_CONTACT = 0x0D;
    public static final byte CHAT_MESSAGE_TYPE_REPORTFORM = 0x0E;
    public static final byte CHAT_MESSAGE_TYPE_ALERT = 0x0F;
    public static final byte CHAT_MESSAGE_TYPE_CALL_UP = 0x10;
    public static final byte CHAT_MESSAGE_TYPE_PANIC = 0x11;
    public static final byte CHAT_MESSAGE_TYPE_TIP = 0x12;
    public static final byte CHAT_MESSAGE_TYPE_SMS = 0x13;
    public static final byte CHAT_MESSAGE_TYPE_Email = 0x14;
    public static final byte CHAT_MESSAGE_TYPE_REUNIFICATION = 0x1f;
    /**
     * 0x64 is 100 in decimal. The check-in, report, task, assessment and muster codes continue
     * upward from here, up to 0x75 (117). That still fits in a signed byte, whose largest value is
     * 127.
     */
    public static final byte CHAT_MESSAGE_TYPE_CHECK_IN = 0x64;
    public static final byte CHAT_MESSAGE_TYPE_CHECK_IN_CLOSE = 0x65;
    public static final byte CHAT_MESSAGE_TYPE_CHECK_IN_SUBMIT = 0x66;

    public static final byte CHAT_MESSAGE_TYPE_COLLABORATIVE_REPORT_START = 0x67;
    public static final byte CHAT_MESSAGE_TYPE_COLLABORATIVE_REPORT_SUBMIT = 0x68;
    public static final byte CHAT_MESSAGE_TYPE_COLLABORATIVE_REPORT_CLOSE = 0x69;

    public static final byte CHAT_MESSAGE_TYPE_CHECK_IN_RESTART = 0x6a;

    public static final byte CHAT_MESSAGE_TYPE_TASKM_START = 0x67;
    public static final byte CHAT_MESSAGE_TYPE_TASKM_STATUS_SUBMIT = 0x68;
    public static final byte CHAT_MESSAGE_TYPE_TASKM_CLOSE = 0x69;

    public static final byte CHAT_MESSAGE_TYPE_TASKM_ASSIGNEE_EDIT_INFO = 0x6b;

    public static final byte CHAT_MESSAGE_TYPE_PREVIOUS_TASK_COMPLETED_INFO = 0x6d;
    public static final byte CHAT_MESSAGE_TYPE_ASSESSMENT_START = 0x6e;
    public static final byte CHAT_MESSAGE_TYPE_ASSESSMENT_CLOSE = 0x6f;

    public static final byte CHAT_MESSAGE_TYPE_EXTEND_MESSAGE = 0x70;

    public static final byte CHAT_MESSAGE_TYPE_MUSTER = 0x71;
    public static final byte CHAT_MESSAGE_TYPE_MUSTER_CLOSE = 0x72;
    public static final byte CHAT_MESSAGE_TYPE_MUSTER_SUBMIT = 0x73;

    public static final byte CHAT_MESSAGE_TYPE_MUSTER_RESTART = 0x74;

    public static final byte CHAT_MESSAGE_TYPE_TEAM_CHECK_IN = 0x75;

    /*** Message chat receive type */
    public static final byte CHAT_RECEIVE_TYPE_ALL = 0;
    public static final byte CHAT_RECEIVE_TYPE_PART = 1;

    public static final byte CHAT_STATE_TYPE_DEFAULT = 0x00;
    public static final byte CHAT_STATE_TYPE_PANIC_START = 0x01;
    public static final byte CHAT_STATE_TYPE_PANIC_END = 0x02;
    public static final byte CHAT_STATE_TYPE_ALERT = 0x03;
    public static final byte CHAT_STATE_TYPE_ALERT_RELEASE = 0x04;

    /************** group message info states **************/
    public static final byte CHAT_STATE_NEW_CALENDAR = 0x11;
    public static final byte CHAT_STATE_FORWARD_CALENDAR = 0x12;
    public static final byte CHAT_STATE_FORWARD_NEWS = 0x13;

    /************** social message info states **************/
    public static final byte CHAT_STATE_ROSTER_EVENT_START = 0x14;
    public static final byte CHAT_STATE_ROSTER_EVENT_CLOSE = 0x15;

    /*** Check File Flag */
    public static byte FLAG_CHECK_FILESIZE_NOEXITS = 0;
    public static byte FLAG_CHECK_FILESIZE_FIX = 1;
    public static byte FLAG_CHECK_FILESIZE_EMPTY = 2;
    public static byte FLAG_CHECK_FILESIZE_BIG = 3;

    /*** Group Assistants type */
    public static final byte MESSAGE_TYPE_ROSTER = 0x01; //roster event
    public static final byte MESSAGE_TYPE_CHECKLIST = 0x02;
    public static final byte MESSAGE_TYPE_GUIDE = 0x03;
    public static final byte MESSAGE_TYPE_MAP = 0x04;
    public static final byte MESSAGE_TYPE_CONTACT = 0x05;
    public static final byte MESSAGE_TYPE_REPORT = 0x06;
    public static final byte MESSAGE_TYPE_ALERT = 0x07;

    /*** Group Operate Type*/
    public static final byte GROUP_OPERATE_TYPE_ADD = 0x01;
    public static final byte GROUP_OPERATE_TYPE_DEL = 0x02;
    public static final byte GROUP_OPERATE_TYPE_MOD = 0x03;

    /*** Group Type */
    public static final byte GROUP_TYPE_BASIC = 0x01;
    public static final byte GROUP_TYPE_STANDARD = 0x02;
    public static final byte GROUP_TYPE_PANIC = 0x03;
    public static final byte GROUP_TYPE_BULLY = 0x04;
    public static final byte GROUP_TYPE_TIPS = 0x05;
    public static final byte GROUP_TYPE_REUNIFICATION = 0x06;
    public static final byte GROUP_TYPE_REPORT = 0x07;
    public static final byte GROUP_TYPE_CIRCLE = 0x08;
    /**
     * The group type codes jump from 8 to 10, so no group type here uses 9.
     */
    public static final byte GROUP_TYPE_NIMS = 10;


    /*** GROUP Role Type*/
    public static final byte GROUP_UNUSE_VALUE = -1;
    /**
     * Shares -1 with GROUP_UNUSE_VALUE, so the two names cannot be told apart by their stored
     * value.
     */
    public static final byte GROUP_ROLE_UNKNOW = -1;
    public static final byte GROUP_ROLE_MEMBER = 0x00;
    public static final byte GROUP_ROLE_MANAGER = 0x01;
    public static final byte GROUP_ROLE_CREATER = 0x02;
    public static final byte GROUP_ROLE_MANAGER_NOEDIT = 0x03;

    /**
     * The first seven URLs start null and the rest start as "". String calls on the null ones need
     * a guard until they are assigned.
     */
    public static String URL_REGISTER = null;
    public static String URL_FAQ = null;
    public static String URL_USERS = null;
    public static String URL_FEEDBACK = null;
    public static String URL_FEATURES = null;
    public static String URL_TERMS = null;
    public static String URL_PRIVACY = null;
    public static String URL_FORGET_PWD = "";
    public static String URL_FEEDBACK_ATTACHMENT = "";
    public static String ROSTER_EVENT_MAIN_API = "";
    public static String watch_scan_api_url = "";
    public static String URL_FEEDBACK_WEB = "";
    public static int REQ_NEWS_FREQUENCY = 0;

    /**
     * Cache for getSDPath. While it is "", the next getSDPath call resolves the root again, so
     * setting it back to "" forces a fresh lookup.
     */
    public static String jalsatecDir = "";
    public static boolean isMovingJalsaTecDir = false;

    /**
     * Non-null from the start, so reading loginUser never needs a null check. isLogin starts
     * false.
     */
    public static Record loginUser = new Record();
    public static boolean isLogin = false;

    public static String manufacturer = "";
    public static String devModel = "";
    public static String opSysVer = "";

    /**
     * A short holds at most 32767, so any port assigned here must stay within that range.
     */
    public static short serverPort = 8000;
    public static String ip1 = "";
    public static String ip2 = "";

    //owner app info
    public static boolean isSonimClient = false;
    public static byte clientType = 1;
    public static int softClientType = 1;


    /**
     * The methods below use it as a path segment under the getSDPath root and as the suffix of the
     * "BizConfig" preferences name. It must therefore be set before those methods run, or they act
     * on other paths and another preferences file.
     */
    public static String account = "";
    public static String pwd = "";
    public static String OMAS_JSON_INFO = "";

    public static boolean isSSOLogin = false;

    ///disturd modle
    public static boolean IS_DISTURB_MODEL = false;

    public static boolean SHOW_BACKGROUND_JALSATEC_ICON = true;

    //offline mode/////////
    public static boolean isOffline = true;
    public static String tipUrl = "tip_tpl_api.php?vip_id";
    public static long shortNum = 0;
    public static boolean isInGroup = false;
    public static long inGroupId = -1;
    /**
     * 180000, the same value as ELAPSED_TIME (60000 × 3 = 180000).
     */
    public final static int BROADCAST_ELAPSED_TIME_DELAY = 180000;
    public final static int ELAPSED_TIME = 60000 * 3;

    /**
     * The log levels rise with severity, from kTrace at 0 to kOff at 6.
     */
    public final static int kTrace = 0;          // Print trace messages, internal logic errors.
    public final static int kDebug = 1;          // Print debug messages.
    public final static int kInfo = 2;           // Print information only.
    public final static int kWarning = 3;        // Print warning messages.
    public final static int kError = 4;          // Print error messages.
    public final static int kFatal = 5;          // Print fatal error messages.
    public final static int kOff = 6;            // Disables messaging.

    public static byte FLAG_JOIN_APPLY = 0;
    public static byte FLAG_JOIN_CANCEL = 1;
    public static byte FLAG_JOIN_REJECTED = 2;//驳回
    public final static int GROUP_MEMBER_READ_COUNT = 100;
    public static String XMPP_MESSAGE_STORAGE_PATH = "/log";

    public static String URL_DRILL_ALERT_DESCRIPTION = "";
    public static String URL_SSO_WEB = "";
    public static boolean isStop = false;
    public static boolean isActivityOnStop = true;

    public static int backgroundUnReadCount = 0;

    public static long organizationShortNum = 0;


    public static boolean isScreenOn = true;//运行程序时，屏幕默认为打开
    public static boolean isScreenLocaked = false;

    public static boolean isSupportOpenGl = true;

    public static int sound_flash_type = 0;

    public static boolean isApplicationBackGround = false; // is the app in background?

    public static boolean isUpdateDB = false;

    public static boolean isActive = false;

    public static boolean isNeedChangeToMessageActivity = false;

    public static int versionCode = 0;
    public static boolean hasNewVersion = true;
    public static String newVersionName = "";
    public static String newVersionUrl = "";
    public static String newVersionInfoUrl = "";
    public static boolean isChromeBook = false;

    public static boolean isConnetInternet = false;

    public static String serverAddr = "";

    public static String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * 5 * 1000 = 5000.
     */
    public static int panicSendTimeTask = 5 * 1000;

    public static String regId = "";

    /**
     * Clears temporary data in two independent try blocks, so a failure in the internal cleanup
     * does not stop the external one. The folders go through
     * FileUtils.deleteFileDirSafelyDeleteDir. The dot-prefixed preview and record paths use
     * File.delete, which removes a file or an empty directory and returns false otherwise.
     */
    public static void deleteAllTempFile() {
        try {
            // The internal files dir, which does not depend on getSDPath or account.
            String tempPath = BaseApplication.getAppContext().getFilesDir().getAbsolutePath() + "/temp";
            FileUtils.deleteFileDirSafelyDeleteDir(new File(tempPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Per-account paths under the getSDPath root. account forms one segment, so it must
            // already be set.
            String tempDir = getSDPath() + "/JalsaTec/" + account + "/temp";
            FileUtils.deleteFileDirSafelyDeleteDir(new File(tempDir));
            String previewPath = getSDPath() + "/JalsaTec/" + account + "/.temp_preview";
            new File(previewPath).delete();
            String picPreviewPath = getSDPath() + "/JalsaTec/" + account + "/.temp_pic_preview";
            new File(picPreviewPath).delete();
            String recordPath = getSDPath() + "/JalsaTec/" + account + "/.temp_record";
            new File(recordPath).delete();
            new File(getSDPath() + "/JalsaTec/" + account + "/.temp_audio_preview").delete();
            // Shared Temp folder directly under JalsaTec, not under any account.
            FileUtils.deleteFileDirSafelyDeleteDir(new File(getSDPath() + "/JalsaTec/Temp"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs part of deleteAllTempFile's external cleanup, only the per-account audio preview and
     * temp folder. Any exception is printed and swallowed.
     */
    public static void deleteTempExtDir() {
        try {
            new File(getSDPath() + "/JalsaTec/" + account + "/.temp_audio_preview").delete();
            String tempDir = getSDPath() + "/JalsaTec/" + account + "/temp";
            FileUtils.deleteFileDirSafelyDeleteDir(new File(tempDir));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the global "device_name" setting. Settings.Global.getString returns null when the key
     * is absent, so callers can get null as well as the "" that an exception produces.
     */
    public static String getDeviceName() {
        String deviceName;
        try {
            deviceName = Settings.Global.getString(BaseApplication.getAppContext().getContentResolver(), "device_name");
        } catch (Exception e) {
            e.printStackTrace();
            deviceName = "";
        }
        return deviceName;
    }

    public static String getEncriptyKey() {
        return "YOUR_ENCRYPTION_KEY";
    }

    /**
     * Walks every network interface and its addresses, looking for an IPv4 address that is not
     * 127.0.0.1.
     */
    public static String getLocalMyhostIp() {
        String hostIp = null;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    if (!(address instanceof Inet6Address) && !"127.0.0.1".equals(address.getHostAddress())) {
                        hostIp = address.getHostAddress();
                        // break ends only the inner loop, and the outer loop goes on to the next
                        // interface. A later interface with a match overwrites hostIp, so the
                        // match from the last such interface is returned.
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            Logger.log("ray", "SocketException");
            e.printStackTrace();
        }
        // null when no address qualifies or when enumeration throws SocketException.
        return hostIp;
    }

    /**
     * Returns the dotted IPv4 address when the active network is Wi-Fi, and "" when there is no
     * active network or it is another type.
     */
    public static String getMyWifiIp() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) BaseApplication.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.getWifiState();
            // ip2String treats the lowest byte as the first octet, which is how getIpAddress packs
            // the address.
            return ip2String(wifiManager.getConnectionInfo().getIpAddress());
        }
        return "";
    }

    /**
     * Resolves the storage root once and caches it in jalsatecDir. The app-specific external files
     * dir is preferred and the internal files dir is the fallback. If the context is null or
     * neither dir is available, the result stays "" and the lookup is retried on the next call.
     */
    public static String getSDPath() {
        if (jalsatecDir.equals("") && BaseApplication.getAppContext() != null) {
            if (BaseApplication.getAppContext().getExternalFilesDir(null) != null) {
                jalsatecDir = BaseApplication.getAppContext().getExternalFilesDir(null).getAbsolutePath() + "/JalsaTecFiles";
            } else if (BaseApplication.getAppContext().getFilesDir() != null) {
                jalsatecDir = BaseApplication.getAppContext().getFilesDir().getAbsolutePath() + "/JalsaTecFiles";
            }
        }
        // Logs on every call, including each path built by makDir and the delete helpers.
        Logger.log("kevin", "jalsatecDir=" + jalsatecDir);
        return jalsatecDir;
    }

    /**
     * Names the active network. Mobile gives its subtype name, Wi-Fi gives its SSID, and no
     * network or any other type gives "unknown".
     */
    public static String getWifiName() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return "unknown";
        }
        int type = activeNetworkInfo.getType();
        String name;
        if (type == ConnectivityManager.TYPE_MOBILE) {
            name = activeNetworkInfo.getSubtypeName();
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) BaseApplication.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.getWifiState();
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            name = connectionInfo != null ? connectionInfo.getSSID() : null;
        } else {
            name = "unknown";
        }
        // A mobile network may report no subtype name, and Wi-Fi no SSID.
        return name == null ? "unknown" : name;
    }

    /**
     * Rebuilds reunificationRoles from the config that updateBizConfig saved under "data", without
     * a network call. Nothing changes when no copy is stored, when resultCode is not 1, or when
     * parsing fails. Each failure is caught and printed.
     */
    public static void initReunificationRoles() {
        try {
            Context context = BaseApplication.getAppContext();
            String data = context.getSharedPreferences("BizConfig" + account, Context.MODE_PRIVATE)
                    .getString("data", "");
            if (data != null && !data.equals("")) {
                JSONObject object = new JSONObject(data);
                if (object.getInt("resultCode") == 1) {
                    JSONArray roleList = object.getJSONObject("data").getJSONObject("reunification")
                            .getJSONArray("roleList");
                    LinkedHashMap<String, TreeNode> roles = new LinkedHashMap<>();
                    for (int i = 0; i < roleList.length(); i++) {
                        JSONObject roleObject = roleList.getJSONObject(i);
                        String name = roleObject.getString("name");
                        int roleType = roleObject.getInt("roleType");
                        int roleId = roleObject.getInt("roleId");
                        TreeNode role = new TreeNode();
                        role.setName(name);
                        role.setRoleType(roleType);
                        role.setRoleId(roleId);
                        // Keyed by roleId as text. For a repeated roleId, LinkedHashMap keeps the
                        // first position but stores the later value: ids 3, 5, 3 give keys "3"
                        // then "5", with the third entry's role under "3".
                        roles.put("" + roleId, role);
                    }
                    // The map is cleared only after the whole list has parsed, so a bad entry
                    // leaves the previous roles in place.
                    reunificationRoles.clear();
                    reunificationRoles.putAll(roles);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String ip2String(int ip) {
        StringBuilder builder = new StringBuilder();
        // lowest byte first
        for (int i = 0; i < 4; i++) {
            if (i != 0) {
                builder.append('.');
            }
            // The & 0xff keeps each part within 0 to 255 even when ip is negative, because >>
            // copies the sign bit into the high bits.
            builder.append((ip >> (i * 8)) & 0xff);
        }
        return builder.toString();
    }

    /**
     * Finds the class and method by reflection, so the check can run on any device. A missing
     * class or method, or any other Throwable, gives false, and so does a brand other than
     * "Harmony" (case ignored).
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            return "Harmony".equalsIgnoreCase(buildExClass.getMethod("getOsBrand").invoke(buildExClass).toString());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Checks only the GPS provider, so a device with only network location on still gets false.
     * Any exception, such as a missing service, also gives false.
     */
    public static boolean isLocationEnabled() {
        try {
            return ((LocationManager) BaseApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            DebugLog.log("kevin", "isLocationEnabled error=" + e.toString());
            return false;
        }
    }

    /**
     * Creates the log folder and the per-account folder tree under the getSDPath root. mkdirs also
     * creates missing parents and leaves existing folders as they are. Every exception is
     * swallowed without a log, so a failure can leave the tree partly built.
     */
    public static void makDir() {
        try {
            Logger.log("kevin", "makDir1");
            File logDir = new File(getSDPath() + "/JalsaTec/log/");
            Logger.log("kevin", "makDir2");
            // account appears twice in these paths, as
            // .../JalsaTec/<account>/organization/<account>/...
            File rosterDir = new File(getSDPath() + "/JalsaTec/" + account + "/organization/" + account + "/xml/roster");
            File mapDir = new File(getSDPath() + "/JalsaTec/" + account + "/organization/" + account + "/map/");
            File mapXmlDir = new File(getSDPath() + "/JalsaTec/" + account + "/organization/" + account + "/xml/map");
            File recordDir = new File(getSDPath() + "/JalsaTec/" + account + "/organization/" + account
                    + "/notice/record/");
            File downloadDir = new File(getSDPath() + "/JalsaTec/" + account + "/organization/" + account
                    + "/notice/download/");
            File absenceDir = new File(getSDPath() + "/JalsaTec/" + account + "/organization/" + account
                    + "/xml/absence/");
            File sponsorImageDir = new File(getSDPath() + "/JalsaTec/" + account + "/organization/" + account
                    + "/sponsor_image/");
            File groupMembersDir = new File(getSDPath() + "/JalsaTec/" + account + "/organization/" + account
                    + "/xml/group_members/");
            if (!absenceDir.exists()) {
                absenceDir.mkdirs();
            }
            if (!sponsorImageDir.exists()) {
                sponsorImageDir.mkdirs();
            }
            if (!groupMembersDir.exists()) {
                groupMembersDir.mkdirs();
            }
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            if (!rosterDir.exists()) {
                rosterDir.mkdirs();
            }
            if (!mapDir.exists()) {
                mapDir.mkdirs();
            }
            if (!mapXmlDir.exists()) {
                mapXmlDir.mkdirs();
            }
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            // drop the offline log once it grows past 200 KB
            File offlineLog = new File(getSDPath() + "/JalsaTec/log/offline_log.txt");
            // Uses integer division, so the file is deleted only from 201 × 1024 = 205824 bytes
            // up. For example, 205823 bytes divides to 200 and the file is kept.
            if (offlineLog.exists() && offlineLog.length() / 1024L > 200L) {
                offlineLog.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the legacy shared-storage JalsaTec folder when external storage is mounted, and a
     * fixed fallback path otherwise.
     */
    public static String oldJalsaTecSDPath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString() + "/JalsaTec";
        }
        return "mnt/sdcard/JalsaTec";
    }

    /**
     * The work happens in the callback passed to HttpAPIUtils.getBizConfig, which receives the raw
     * response text.
     */
    public static void updateBizConfig() {
        HttpAPIUtils.getBizConfig(new HttpCallback() {
            @Override
            public void http_send_res(String s) {
                try {
                    Logger.log("Constants", "getBizConfig=" + s);
                    JSONObject object = new JSONObject(s);
                    // Only a resultCode of 1 is saved or applied. Any other code leaves both the
                    // saved copy and the role map as they were.
                    if (object.getInt("resultCode") == 1) {
                        try {
                            // The raw response is saved before the roles are parsed, so it stays
                            // stored even if role parsing then fails, and initReunificationRoles
                            // can rebuild from it later. commit writes synchronously, and a
                            // storage error is printed while parsing goes on.
                            SharedPreferences.Editor editor = BaseApplication.getAppContext()
                                    .getSharedPreferences("BizConfig" + Constants.account, Context.MODE_PRIVATE).edit();
                            editor.putString("data", s);
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONArray roleList = object.getJSONObject("data").getJSONObject("reunification")
                                .getJSONArray("roleList");
                        LinkedHashMap<String, TreeNode> roles = new LinkedHashMap<>();
                        for (int i = 0; i < roleList.length(); i++) {
                            JSONObject roleObject = roleList.getJSONObject(i);
                            String name = roleObject.getString("name");
                            int roleType = roleObject.getInt("roleType");
                            int roleId = roleObject.getInt("roleId");
                            TreeNode role = new TreeNode();
                            role.setName(name);
                            role.setRoleType(roleType);
                            role.setRoleId(roleId);
                            roles.put("" + roleId, role);
                        }
                        // Cleared only after the whole list has parsed, as in
                        // initReunificationRoles, so a bad entry keeps the old roles.
                        Constants.reunificationRoles.clear();
                        Constants.reunificationRoles.putAll(roles);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also runs after a caught JSONException, so the base callback still gets the
                // response when parsing fails that way.
                super.http_send_res(s);
            }
        });
    }
}
