package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.entity.AuthInfo;
import com.zallania.android.mobile_emergency.app.entity.Notice;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.myaccount.ChangePwdActivity;
import com.zallania.jalsatec.activity.myaccount.EditAccountActivity;
import com.zallania.jalsatec.activity.myaccount.MyAccountActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import api.ApplyActionListener;
import api.ApplyEventListener;
import api.GroupDeleteListener;
import listener.NewsListener;
import api.ServiceListRefreshListener;
import api.SubscribedListListener;
import com.zallania.android.mobile_emergency.app.db.AppLog;
import logging.DebugLog;
import org.json.JSONArray;
import org.json.JSONObject;
import com.jalsatec.alarm.db.JalsaTecConfirmMsgDao;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.AlertGroupDeatilsActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.CreateAlertGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.application.BackgroundViewModel;
import java.util.Iterator;
import logging.Logger;
import org.json.JSONException;
import com.zallania.android.mobile_emergency.app.db.AlertHistoryDB;
import com.zallania.jalsatec.utils.WakeLockUtil;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.zallania.jalsatec.activity.main.ShareToJalsaTecActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.checkin.activity.CheckInReportedMembersActivity;
import com.zallania.jalsatec.checkin.activity.ManagerCheckInActivity;
import com.zallania.jalsatec.handler.task.TimerEventCodes;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import java.util.Set;
import model.AlertMessage;
import android.media.AudioManager;
import com.jalsatec.alarm.viewmodel.PlaySoundViewModel;
import com.zallania.android.mobile_emergency.app.utils.ProtocolCodes;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.checkin.activity.MemberCheckInActivity;
import java.util.Vector;
import com.zallania.jalsatec.checkin.activity.CheckInListActivity;
import com.zallania.jalsatec.checkin.activity.CheckInTypeDetailsActivity;
import com.zallania.jalsatec.checkin.activity.CheckInTypeEditActivity;
import com.zallania.jalsatec.checkin.activity.CheckInTypeListActivity;
import com.zallania.jalsatec.checkin.activity.StartCheckInSmsEmailSettingActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.android.mobile_emergency.app.db.NewsDao;
import com.zallania.jalsatec.activity.noticegroup.TipsManageActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.ReportBundle;
import com.zallania.jalsatec.service.LoginService;
import com.zallania.android.mobile_emergency.app.db.GroupDetailDao;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationSearchStudentActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunifyScanStuIdResultActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertLocationActivity;
import com.zallania.jalsatec.entity.LocationInfo;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.entity.TimeRange;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.db.MusterDao;
import com.zallania.android.mobile_emergency.app.db.MusterDao2;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.handler.NoticeHandler;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.mustering.activity.MusterEventStaticsActivity;
import com.zallania.jalsatec.mustering.activity.MusterUsersActivity;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.zallania.jalsatec.mustering.activity.MusterMemberDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterMemberSubmitActivity;
import com.zallania.jalsatec.mustering.activity.MusterUnReportUsersActivity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.jalsatec.alarm.utils.Comparators;
import com.zallania.jalsatec.entity.TimestampedItem;
import com.zallania.jalsatec.mustering.activity.StartMusterEventActivity;
import java.util.Collections;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.jalsatec.alarm.utils.Comparators;
import com.jalsatec.alarm.utils.MessageParser;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.adapter.NoticeGroupsAdapter;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.android.mobile_emergency.app.db.DeleteNoticeDao;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.noticegroup.ExtMembersActivity;
import com.jalsatec.alarm.utils.ByteUtils;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.activity.main.GroupListRefresher;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationReleaseActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAliasActivity;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;
import com.zallania.jalsatec.entity.ConversationInfo;
import android.content.SharedPreferences.Editor;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.android.mobile_emergency.app.activity.RegisterActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.entity.ItemPage;
import com.zallania.jalsatec.activity.myaccount.MyVerifyInfoActivity;
import com.zallania.jalsatec.activity.noticegroup.StartReunificationActivity;
import com.zallania.jalsatec.dialog.VIPVerifyDialog;
import com.zallania.jalsatec.soinm.Dialog.SosSendDialog;
import com.zallania.jalsatec.soinm.activity.SonimSendMsgActivity;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao2;
import com.zallania.android.mobile_emergency.app.db.ResourceMapDao;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceDocFilesActivity;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceDocMainActivity;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceMapsActivity;
import com.zallania.jalsatec.activity.creategroup.ChooseReunificationSchoolsActivity;
import com.zallania.jalsatec.activity.noticegroup.RosterEventActivity;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.activity.main.ChannelDetailsActivity;
import com.zallania.jalsatec.activity.main.SafetyChannelActivity;
import com.zallania.jalsatec.activity.noticegroup.SendSMSorEmailActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseChatMemberActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.MemberRoleTeamxMainActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.TeamXManagerMainActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAddPersonActivity;
import app.file.FileCrypto;
import android.app.Activity;
import com.zallania.jalsatec.reunification.activity.ChooseReunificationSiteActivity;



/**
 *
 * 功能：用于处理回调（从native到java层）
 *
 */
public class JNIMsgProxy {
    private static final String TAG = "JNIMsgProxy";

    public static List<ApplyActionListener> SERVICE_LISTENERS = new ArrayList<>();

    public static List<GroupDeleteListener> SERVICE_DELETE_LISTENERS = new ArrayList<>();
    public static List<NewsListener> NEWS_LISTENERS = new ArrayList<>();
    // apply action listeners no service group
    public static List<ApplyEventListener> ACCEPT_LISTENERS = new ArrayList<>();
    public static List<SubscribedListListener> ACCEPTED_LISTENERS = new ArrayList<>();
    public static List<ServiceListRefreshListener> SERVICE_LIST_LISTENERS = new ArrayList<>();
    // 添加joininfo消息序列号
    public static List<String> JOININFO_MSGSEQ_LIST = new ArrayList<>();
    public static long loginInTime = 0;
    /**
     * 是否需要再次删除 discover 页面apply列表数据
     */
    public static boolean isNeedDeleteApplyListData = false;
    public static int autherInCount = 0;

    static {
        // Loaded once when the class is first used. Every native callback below needs this library
        // to be present before it can run.
        System.loadLibrary("MsgProxy");
    }

    /**
     * 记录用户上次登录的时间戳
     */
    public static long loginTime = 0;

    public static int oldRosterPermission = 0;
    public static boolean is_synchronous_data_res = false;
    public static int synchronous_data_req_msg_seq = 0;
    public static boolean isNeedReqOrganizationData = false; // 是否需要重新请求
    public static boolean isKickOff = false; // 是否被踢线
    public static boolean isNeedForceLoginAgain = false; // 是否需要重新登录

    /**
     * save group id which message should release
     */
    public static List<String> releasedIds = new ArrayList<String>();

    public static Map<String, String> notice_group_emergency_status_req_ids = new HashMap<String, String>();
    public static Map<String, String> groupModifyInfoReqIds = new HashMap<String, String>();


    public static boolean is_notice_group_list_res = false;
    public static long notice_group_list_res_time = 0L;
    public static Map<String, String> vip_verify_req_seq_map = new HashMap<String, String>();
    public static Map<String, String> vip_verify_res_seq_map = new HashMap<String, String>();
    public static Map<String, UserInfo> vipUserMap = new HashMap<String, UserInfo>();

    public static String apnStr = "";


    public static boolean isReadContact = false;
    public static boolean isContactChanged = false;

    public static boolean isCallBusy = false;

    public static boolean isConferenceBusy = false;

    public static boolean isBroadcastSendBusy = false;
    public static boolean isBroadcastRecvBusy = false;
    public static boolean isPanicBroadcastSendBusy = false;

    public static boolean isKicked = false;

    public static boolean isAlert = false;

    public static List<SortableEntry> emergencies = new ArrayList<SortableEntry>();
    public static boolean isReceiverEmergency = false;

    public static List<SortableEntry> releaseEmergencies = new ArrayList<SortableEntry>();
    public static List<SortableEntry> allReleaseEmergencies = new ArrayList<SortableEntry>();
    public static String alertAudioType = " ";


    public static long local_silence_time = 0;

    public static String schoolName = "";
    public static String clientStr = "";
    public static List<AuthInfo> mapUrlList = new ArrayList<AuthInfo>();
    public static boolean isLan = false; // 是否是内网IP

    public static boolean isEmergencyChanged = false;
    public static int rosterPermission = -1;
    public static int sysInfoCount = 0;


    public static boolean is_internal_notice_group_list_res = false;
    public static long internal_notice_group_list_res_time = 0L;
    public static boolean hasNewVersion = false;
    public static String emgListUrl = "";

    public static boolean is_special_notice_group_list_res = false;
    public static Map<String, List<Long>> specialGroupExt = new HashMap<String, List<Long>>();
    public static long special_notice_group_list_res_time = 0L;

    public static Map<String, String> MyManagenmentUnits = new HashMap<String, String>();
    public static int ManagenmentType = 0;

    public static String featureUrl = "";
    public static String faqUrl = "";
    public static String newVerName = "";

    public static boolean new_meg_info_get_res = false;
    public static boolean is_account_option_res = false;

    public static List<Notice> alertGroups = new ArrayList<Notice>();
    public static long alert_group_last_res_time = 0L;
    public static boolean is_alert_group_list_res = false;

    public static boolean is_profile_ext_res = false;
    public static boolean isScopeRes = false;

    public static List<MenuItemConfig> channelsEntities = new ArrayList<>(); // 功能表单
    public static Map<String, IncidentDetail> map = new HashMap<String, IncidentDetail>(); // incident list
    public static ConcurrentHashMap<String, String> org_alert_release_read_info = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> org_alert_start_read_info = new ConcurrentHashMap<String, String>();

    public static ConcurrentHashMap<String, String> alert_start_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> alert_release_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> panic_release_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> panic_start_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> check_in_release_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> check_in_start_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> roster_event_release_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> roster_event_start_read_info_map = new ConcurrentHashMap<String, String>();
    public static List<SchoolContact> buildinglist = new ArrayList<SchoolContact>();

    public static ConcurrentHashMap<String, String> teamX_start_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> teamX_close_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> assessment_start_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> assessment_close_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> muster_release_read_info_map = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> muster_start_read_info_map = new ConcurrentHashMap<String, String>();

    public static boolean isGeoConfigDataRes = false;

    long time1 = 0L;
    long time2 = 0L;
    int countSeq = 0;

    /**
     * Each callback here is called from native code with a sequence number, a payload length and
     * the payload bytes. Each one returns at once in the Siyata alarm mode. Results reach the
     * screens as Handler messages, and a screen whose handler is null just misses the message.
     */
    public void account_alias_check_res(int seq, int len, byte[] msg) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.log("devuser", "account_alias_check_res len=" + len);
        Message m = new Message();
        // len is stored as a short, so lengths above 32767 wrap around; 40000 would arrive as
        // -25536.
        m.getData().putShort("len", (short) len);
        m.getData().putByteArray("data", msg);
        m.getData().putInt("msgSeq", seq);
        m.what = 12;
        if (LoginActivity.loginHandler != null) {
            LoginActivity.loginHandler.sendMessage(m);
        }
    }


    public void account_alias_set_res(int seq, int len, byte[] msg) {
        DebugLog.log("devuser", "account_alias_set_res msgSeq=" + seq + "len=" + len);
        Message m;
        if (Constants.isSiyataAlarm) {
            return;
        }
        if (len > 0) {
            try {
                byte[] num = new byte[2];
                // The reply is a TLV list: a 2-byte count, then for each entry a 1-byte type, a
                // 2-byte length and that many value bytes. For count 1, type 0x01 and length 4,
                // the int is read from bytes 5..8 and index ends at 9.
                System.arraycopy(msg, 0, num, 0, 2);
                int count = ByteUtil.bytesToShort(num, 0);
                byte[] result_type = new byte[1];
                byte[] result_len = new byte[2];
                byte[] result = null;
                int length = 0;
                int reuslt_msg = 0;
                if (count > 0) {
                    int index = 2;
                    for (int i = 0; i < count; i++) {
                        System.arraycopy(msg, index, result_type, 0, 1);
                        index = index + 1;
                        System.arraycopy(msg, index, result_len, 0, 2);
                        index = index + 2;
                        length = ByteUtil.bytesToShort(result_len, 0);
                        result = new byte[length];
                        System.arraycopy(msg, index, result, 0, length);
                        index = index + length;
                        AppLog.log("devuser", "account_alias_set_res seq=" + result_type[0] + "length=" + length + "index=" + index + "count=" + count);
                        // Only a type 0x01 entry with a non-empty value sets the result, and a
                        // later one overwrites an earlier one. With count 0, or no such entry, 0
                        // is sent.
                        if (length > 0 && result_type[0] == 0x01) {
                            reuslt_msg = ByteUtil.bytesToInt(result, 0);
                            AppLog.log("JNIMsgProxy", "account_alias_set_res result=" + reuslt_msg);
                        }
                    }
                }
                m = new Message();
                m.what = 3;
                m.getData().putInt("result", reuslt_msg);
                if (EditAccountActivity.messageHandler != null) {
                    EditAccountActivity.messageHandler.sendMessage(m);
                }
            } catch (Exception ex) {

            }
        }

    }

    public void account_delete_res(int seq, int len, byte[] msg) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        AppLog.log("devuser", "account_delete_res len=" + len + "data.len=" + msg.length);

        if (MyAccountActivity.handler != null) {
            MyAccountActivity.handler.sendEmptyMessage(1);
        }
    }


    public void account_info_res(int seq, int len, byte[] msg) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // This cancels the pending task -1004 for this reply before the data is handed on.
        boolean stop = TaskHandler.cancelTask(-1004);
        AppLog.log("devuser", "account_info_res len=" + len + "data.len=" + msg.length + "stop=" + stop);
        Message m;

        // The main screen gets priority. The login screen gets the data only when no main handler
        // exists, so at most one of them receives it.
        if (MainActivity.mainHandler != null) {
            m = Message.obtain();
            m.what = 24;

            Bundle bundle = new Bundle();
            bundle.putByteArray("data", msg);
            m.setData(bundle);

            MainActivity.mainHandler.sendMessage(m);
        } else {
            if (LoginActivity.loginHandler != null) {
                m = Message.obtain();
                m.what = 17;

                Bundle bundle = new Bundle();
                bundle.putByteArray("data", msg);
                m.setData(bundle);

                LoginActivity.loginHandler.sendMessage(m);
            }
        }
    }

    public void account_modify_res(int seq, int len, byte[] msg) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // This cancels the pending task -1005 for this reply before the payload is read.
        TaskHandler.cancelTask(-1005);
        byte[] result_data = new byte[4];
        byte[] num = new byte[2];
        System.arraycopy(msg, 0, num, 0, 2);
        int count = ByteUtil.bytesToShort(num, 0);
        if (count > 0) {
            // Offset 5 skips the 2-byte count, the 1-byte type and the 2-byte length of the first
            // entry, so this is the same layout as the alias reply. Only the first entry's 4-byte
            // value is used. If count is 0, result stays 0.
            System.arraycopy(msg, 5, result_data, 0, 4);
        }
        int result = ByteUtil.bytesToInt(result_data, 0);
        AppLog.log("devuser", "account_modify_res len=" + len + "data.len=" + msg.length + "count=" + count + "result=" + result);
        Message m;
        // Only the screen that is currently Constants.mContext is told, so an edit screen and a
        // password screen that both still hold handlers never both react to one reply.
        if (EditAccountActivity.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof EditAccountActivity) {
            m = new Message();
            m.getData().putInt("result", result);
            m.what = 1;
            EditAccountActivity.messageHandler.sendMessage(m);
        }
        if (ChangePwdActivity.handler != null && Constants.mContext != null && Constants.mContext instanceof ChangePwdActivity) {
            m = new Message();
            m.getData().putInt("result", result);
            m.what = 1;
            ChangePwdActivity.handler.sendMessage(m);
        }
    }

    public void account_option_res(int seq, int len, byte[] msg, int len1, byte[] msg1) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.log("devuser", "account_option_res");
        // This is set before parsing, so it is true even when the reply holds no options.
        is_account_option_res = true;
        if (len > 0) {
            byte[] type = null;
            byte[] value = null;
            for (int i = 0; i < len; i++) {
                type = new byte[2];
                value = new byte[4];
                // Each option is a fixed 6-byte record: a 2-byte type and then a 4-byte value, so
                // record i starts at 6 * i. Here len counts records, not bytes; len 3 reads 18
                // bytes.
                System.arraycopy(msg, 6 * i, type, 0, 2);
                System.arraycopy(msg, 6 * i + 2, value, 0, 4);
                int ctype = ByteUtil.bytesToShort(type, 0);
                int optionValue = ByteUtil.bytesToInt(value, 0);
                // Wire types are 1-based. Type 1 maps to case 0 (safety), 4 to case 3 (notice
                // create) and 5 to case 4 (alert group create). Type 3 is only logged, and type 2
                // and anything else fall to default.
                ctype = ctype - 1;

                switch (ctype) {
                    case 0:
                        DebugLog.log("devuser", "account_option_res1=" + optionValue);
                        // Values other than 0 or 1 leave the flag as it was.
                        if(optionValue == 0){
                            BusinessConfig.isSupportSafety = false;
                        }else if (optionValue == 1){
                            BusinessConfig.isSupportSafety = true;
                        }
                        break;
                    case 2:
                        DebugLog.log("devuser", "account_option_res3=" + optionValue);
                        break;
                    case 3:
                        DebugLog.log("devuser", "account_option_res4=" + optionValue);
                        if(optionValue == 0){
                            BusinessConfig.isSupportNoticeCreate = false;
                        }else if (optionValue == 1){
                            BusinessConfig.isSupportNoticeCreate = true;
                        }
                        break;
                    case 4:
                        DebugLog.log("devuser", "account_option_res5=" + optionValue);
                        if(optionValue == 0){
                            BusinessConfig.isSupportAlertGroupCreate = false;
                        }else if (optionValue == 1){
                            BusinessConfig.isSupportAlertGroupCreate = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        String acc = Constants.account;
        // The preferences file is per account ("xml" + account). It is written even when len is 0,
        // so the flags in memory at that moment are saved as they stand.
        SharedPreferences sp = MyApplication
                .getInstance().getSharedPreferences(
                        "xml" + acc, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("isSupportSafety", BusinessConfig.isSupportSafety);
        AppLog.log("devuser", "main BusinessConfig.isSupportAlert2="+ BusinessConfig.isSupportAlert);
        // isSupportAlert is not changed by this reply. Its current value is just saved again with
        // the others.
        editor.putBoolean("isSupportAlert", BusinessConfig.isSupportAlert);
        editor.putBoolean("isSupportNoticeCreate", BusinessConfig.isSupportNoticeCreate);
        editor.putBoolean("isSupportAlertGroupCreate", BusinessConfig.isSupportAlertGroupCreate);

        // commit() writes synchronously, so the file is up to date before the main screen gets
        // message 14.
        editor.commit();

        if (BusinessMainActivity.mainHandler != null) {
            BusinessMainActivity.mainHandler.sendEmptyMessage(14);
        }
    }

    /**
     * 处理用户信息更新更新提醒
     *
     * @param seq  消息序列号
     * @param len  消息长度
     * @param msg  消息字节数组
     */
    public void account_update_info(int seq, int len, byte[] msg) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Any bad JSON or missing update_info_type ends up in the outer catch, and the update is
        // then ignored.
        try {
            String jsonStr = new String(msg).trim();
            DebugLog.log("devuser", "account_update_info jsonStr=" + jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            int update_info_type = jsonObject.getInt("update_info_type");
            if (update_info_type == 1) { // update_info_type 1
                boolean isChanged = false;
                try {
                    // 解析失败时仍按未变化处理
                    try {
                        int org_property = jsonObject.getInt("org_property");
                        int org_pro_property = 0;
                        if (jsonObject.has("org_pro_property")) {
                            org_pro_property = jsonObject
                                    .getInt("org_pro_property");
                        }
                        int notice_property = jsonObject.getInt("notice_property");
                        int alert_property = jsonObject.getInt("alert_property");
                        long bizUid = jsonObject.getLong("bizUid");
                        // The first check assigns isChanged outright. Every later check can only
                        // set it to true, so any single difference forces the logout below.
                        if (bizUid != Constants.organizationShortNum) {
                            isChanged = true;
                        } else {
                            isChanged = false;
                        }
                        boolean alert = false;
                        boolean notice = false;
                        boolean organization = false;
                        if (alert_property == 1) {
                            alert = true;
                        } else {
                            alert = false;
                        }
                        try {
                            if (BusinessConfig.isSupportAlert != alert) {
                                isChanged = true;
                            }
                            if (notice_property == 1) {
                                notice = true;
                            } else {
                                notice = false;
                            }
                            if (BusinessConfig.isSupportNotice != notice) {
                                isChanged = true;
                            }
                            // Organization support counts as on only when the client type is 1.
                            // For other client types it is always false here, whatever the server
                            // sends.
                            if ((org_property == 1 || org_pro_property == 1)
                                    && Constants.softClientType == 1) {
                                organization = true;
                            } else {
                                organization = false;
                            }
                            if (BusinessConfig.isSupportorganization != organization) {
                                isChanged = true;
                            }
                        } catch (Exception ex) {

                        }
                    } catch (Exception ex) {

                    }


                    // A changed organization or permission set cannot be applied in place. The
                    // session is logged out and each live screen is told so it can reset.
                    if (isChanged) {
                        DebugLog.log("account_update_info", "offline_info isChanged=" + isChanged);
                        Constants.isOffline = true;
                        JniRequestSender.msgProxy.proxy_logout();
                        NoticeGroupsActivity.isMessageSyncing = false;
                        NoticeGroupsActivity.isTitleUpdating = false;
                        if (NoticeSender.handler != null) {
                            NoticeSender.handler.sendEmptyMessage(2);
                        }

                        if (NoticeSender.handler != null) {
                            NoticeSender.handler.sendEmptyMessage(1);
                        }

                        if (NoticeGroupsActivity.noticeHandler != null) {
                            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(5);
                        }

                        if (FastAlertActivity.fastAlertHandler != null) {
                            FastAlertActivity.fastAlertHandler
                                    .sendEmptyMessage(6);
                        }
                        if (Constants.mContext != null && Constants.mContext instanceof BusinessMainActivity && BusinessMainActivity.mainHandler != null) {
                            BusinessMainActivity.mainHandler.sendEmptyMessage(20);
                        }
                    } else {
                        // With nothing changed, the account info and the map and doc resources are
                        // requested again. Message 22 is sent only when the business login has run
                        // before and organization support is on.
                        if (BusinessLoginActivity.lastTime > 0
                                && BusinessConfig.isSupportorganization) {
                            NoticeSender.requestAccountInfo();
                            if (NoticeSender.handler != null) {
                                NoticeSender.handler
                                        .sendEmptyMessage(22);
                            }
                        } else {
                            NoticeSender.requestAccountInfo();
                        }
                        NoticeSender.requestMapResources(1);
                        NoticeSender.requestDocResources(1);
                    }
                } catch (Exception ex) {

                }
            } else if (update_info_type == 2) { // 密码发生改变
                try {
                    String local_md5_password = "";
                    String md5_password = jsonObject.getString("md5_password");
                    // 计算本地密码的MD5值与返回的密码进行比对
                    try {
                        // If decryption or hashing fails, local_md5_password stays empty, it can
                        // never match, and the user is logged out.
                        String local_pwd = FileCrypto.decryptString(Constants.pwd, Constants.getEncriptyKey());
                        MessageDigest md = MessageDigest.getInstance("MD5");
                        byte[] byteArray = local_pwd.getBytes();
                        byte[] md5Bytes = md.digest(byteArray);
                        BigInteger bigInt = new BigInteger(1, md5Bytes);
                        // toString(16) gives lowercase hex with no leading zeros. A digest
                        // starting with byte 0x0f gives 31 characters, so a match needs the server
                        // to format md5_password the same way.
                        local_md5_password = bigInt.toString(16);
                    } catch (Exception ex) {
                    }
                    DebugLog.log("devuser", "md5_password matched=" + md5_password.equals(local_md5_password));
                    if (!md5_password.equals(local_md5_password)) {
                        Constants.isOffline = true;
                        JniRequestSender.msgProxy.proxy_logout();
                        // This cancels the pending task -1003 once the session is dropped.
                        TaskHandler.cancelTask(-1003);
                        if (MainActivity.mainHandler != null) {
                            MainActivity.mainHandler.sendEmptyMessage(50);
                        }
                    }
                } catch (Exception ex) {
                    DebugLog.log("devuser", "account_update_info error=" + ex.toString());
                }
            } else if (update_info_type == 3) {
                // Type 3 logs out with no checks and shows message 55 instead of the
                // password-change message 50.
                Constants.isOffline = true;
                JniRequestSender.msgProxy.proxy_logout();
                TaskHandler.cancelTask(-1003);
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(55);
                }
            } else if (update_info_type == 4) {
                // Type 4 only resyncs the fast alert types. Any other type is ignored.
                NoticeSender.syncFastAlertTypes();
            }
        } catch (Exception ex) {
        }

    }

    public void admin_scope_ext_res(int seq, byte len, byte code, int len1, byte[] msg1, int len2, byte[] msg2) {
        if (Constants.isSiyataAlarm) {
            return;
        }
    }

    public void alert_attach_files_get_res(int seq, int len, byte[] msg) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String jsonStr = new String(msg);
        DebugLog.log("cg", "alert_attach_files_get_res jsonStr=" + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            long group_id = jsonObject.getLong("group_id");
            long alert_id = jsonObject.getLong("alert_id");
            JSONArray jsonArray = jsonObject.getJSONArray("attachment_files");
            // The id is recorded before the empty check, so a reply with no files still counts as
            // answered for this group and alert.
            NoticeSender.pendingIds.add(group_id + "_" + alert_id);

            if (jsonArray.length() > 0) {
                MessageDao md = new MessageDao();
                md.updateAttachmentFiles(group_id, alert_id, jsonArray.toString());

                // Alerts are cached per group, keyed by the group id and then the alert id as
                // strings. The file list JSON is stored in the cached alert's subject.
                ConcurrentHashMap groupMap = MainActivity.groupAlertMap.get(group_id + "");
                if (groupMap != null && groupMap.get(alert_id + "") != null) {
                    Alert obj = (Alert) groupMap.get(alert_id + "");
                    obj.setSubject(jsonArray.toString());

                    if (Constants.mContext != null && Constants.mContext instanceof OngoingAlertActivity && OngoingAlertActivity.messageHandler != null) {
                        OngoingAlertActivity.messageHandler.sendEmptyMessage(4);
                    }
                }
                // The chat screen is told only when it is open on the same group the reply is for.
                if (Constants.mContext != null && Constants.mContext instanceof ChatActivity && Constants.inGroupId == group_id && ChatActivity.messageHandler != null) {
                    Message msgTemp = new Message();
                    msgTemp.what = 149;
                    msgTemp.getData().putLong("group_id", group_id);
                    msgTemp.getData().putLong("alert_id", alert_id);
                    msgTemp.getData().putString("attachment_files", jsonArray.toString());
                    ChatActivity.messageHandler.sendMessage(msgTemp);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Receives alert-related responses and notifications and forwards them to UI handlers or caches.
	 * Almost every callback returns early when Constants.isSiyataAlarm is set; alert_read_confirm_res
	 * is the reverse and runs only in that mode.
	 */

    /**
     * Does nothing in either mode.
     */
    public void alert_send_res(int ReqSeq, int ResSeq, byte[] ExternData) {
        if (Constants.isSiyataAlarm) {
            return;
        }
    }

    public void alert_release_res(int reqSeq, int alertId, byte result, int silence_mode, long silence_time) {
        if (Constants.isSiyataAlarm) {
            // Siyata mode keeps the same newest-wins rule on silence_time but records the result
            // in DeviceInfo instead of the mute flags.
            if (local_silence_time < silence_time) {
                local_silence_time = silence_time;
                if (silence_mode == 1) {

                    // With silence_mode 1, a zero retryCount sets lastErrorCode to 1 and any other
                    // retryCount becomes 1. Any other mode clears both to 0.
                    if (DeviceInfo.retryCount == 0) {
                        DeviceInfo.lastErrorCode = 1;
                    } else {
                        DeviceInfo.retryCount = 1;
                    }
                } else {
                    DeviceInfo.retryCount = 0;
                    DeviceInfo.lastErrorCode = 0;
                }
            }
            return;
        }
        // The mute flags and the three screens' refresh messages only change when silence_time is
        // newer. The result below is forwarded to the report screen either way.
        if (local_silence_time < silence_time) {
            local_silence_time = silence_time;
            // Any silence_mode other than 1 counts as unmuted.
            if (silence_mode == 1) {
                Constants.onLineMute = 1;
            } else {
                Constants.onLineMute =0;
            }
            if (BusinessMainActivity.mainHandler != null) {
                BusinessMainActivity.mainHandler.sendEmptyMessage(31);
            }
            if (NoticeGroupsActivity.noticeHandler != null) {
                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
            }
            if (FastAlertActivity.fastAlertHandler != null) {
                FastAlertActivity.fastAlertHandler.sendEmptyMessage(9);
            }
        }
        DebugLog.log("lujingang", "alert_release_res msgSeq=" + reqSeq + "silence_time=" + silence_time + "silence_mode=" + silence_mode);
        Handler mHandler1 = ReportEmergencyActivity.messageHandler;
        Bundle mBundle1 = new Bundle();
        mBundle1.putInt("alertId", alertId);
        mBundle1.putByte("result", result);
        mBundle1.putInt("msgSeq", reqSeq);
        // what=7 carries alertId, result and msgSeq for ReportEmergencyActivity. It is dropped if
        // that handler is null.
        Message msg1 = new Message();
        msg1.what = 7;
        msg1.setData(mBundle1);

        if (mHandler1 != null) {
            mHandler1.sendMessage(msg1);
        }
    }

    /**
     * Queues a received alert for AlertInfoLoader. Non-Siyata clients handle it only when
     * softClientType is 1.
     */
    public void alert_info(int GroupId, byte msgType, byte[] GroupName, byte[] MsgId, byte[] SourceId, byte[] Content, byte[] ProcessStatus, int AlertType, int silence_mode, long silence_time, int releasedSoundMode) {
        if (Constants.isSiyataAlarm) {
            if (local_silence_time < silence_time) {
                local_silence_time = silence_time;
                if (silence_mode == 1) {

                    if (DeviceInfo.retryCount == 0) {
                        DeviceInfo.lastErrorCode = 1;
                    } else {
                        DeviceInfo.retryCount = 1;
                    }
                } else {
                    DeviceInfo.retryCount = 0;
                    DeviceInfo.lastErrorCode = 0;
                }
            }
            return;
        }
        if (Constants.softClientType != (byte) 1) {
            return;
        }
        // 0 is treated as unset and replaced by sound mode 2.
        if(releasedSoundMode == 0){
            releasedSoundMode = 2;
        }
        Bundle mBundle1 = new Bundle();
        // The bundle keys do not match the parameter names (GroupName goes under "alertType",
        // Content under "time", and so on). Consumers must read these exact keys.
        mBundle1.putInt("alertId", GroupId);
        mBundle1.putByte("msgType", msgType);
        mBundle1.putByteArray("alertType", GroupName);
        mBundle1.putByteArray("type", MsgId);
        mBundle1.putByteArray("account", SourceId);
        mBundle1.putByteArray("time", Content);
        mBundle1.putByteArray("msg1", ProcessStatus);
        mBundle1.putInt("releasedSoundMode", releasedSoundMode);
        DebugLog.log("alert_info", "revAlertThread  isRunining=" + AlertInfoLoader.running + "alertId=" + GroupId + "silence_mode=" + silence_mode + "silence_time=" + silence_time+"releasedSoundMode=" + releasedSoundMode);
        if (local_silence_time < silence_time) {
            local_silence_time = silence_time;
            // Unlike alert_release_res, a mute while onLineMute is 0 sets currentOnLineMute and
            // leaves onLineMute at 0. onLineMute is set to 1 only when it is already nonzero.
            if (silence_mode == 1) {
                if (Constants.onLineMute == 0) {
                    Constants.currentOnLineMute = 1;
                } else {
                    Constants.onLineMute = 1;
                }
            } else {
                Constants.onLineMute = 0;
                Constants.currentOnLineMute = 0;
            }
            if (BusinessMainActivity.mainHandler != null) {
                BusinessMainActivity.mainHandler.sendEmptyMessage(31);
            }
            if (NoticeGroupsActivity.noticeHandler != null) {
                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
            }
            if (FastAlertActivity.fastAlertHandler != null) {
                FastAlertActivity.fastAlertHandler.sendEmptyMessage(9);
            }
        }
        AlertInfoLoader thread = new AlertInfoLoader();
        // The bundle is queued before the running check so a loader that is already running can
        // pick it up. A new loader is started only when none is running.
        AlertInfoLoader.pendingAlerts.add(mBundle1);
        if (!AlertInfoLoader.running) {
            thread.startProcessing();
        }
    }


    /**
     * Only the first response is forwarded while ReportEmergencyActivity.pendingReset is true.
     * Later ones are dropped until something else clears the flag.
     */
    public void alert_report_res(int ReqSeq, int ResSeq, byte result) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        if (ReportEmergencyActivity.pendingReset) {
            return;
        }
        DebugLog.log("lujingang", "alert_report_res result=" + result + "msgSeq=" + ReqSeq);
        ReportEmergencyActivity.pendingReset = true;
        Bundle mBundle1 = new Bundle();
        // Java bytes are signed, so this matches only 127. Raw values 128-255 arrive negative and
        // pass through unchanged.
        if (result >= (byte) 127) {
            result = 2;// values from 127 up are reported as 2
        }
        mBundle1.putByte("result", result);
        mBundle1.putInt("id", ResSeq);
        mBundle1.putInt("msgSeq", ReqSeq);
        Message msg = new Message();
        msg.setData(mBundle1);
        msg.what = 1;
        if (ReportActivity.reportHandler != null)
            ReportActivity.reportHandler.sendMessage(msg);
    }

    /**
     * Expects JSON with group_id, alert_id and an optional attachment_files array. Bad or empty
     * input only prints a stack trace.
     */
    public void alert_attach_files_update_info(int alert_id, int time_stamp, byte[] value) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        final String resultData = new String(value);
        DebugLog.log("cg", "alert_attach_files_update_info jsonStr=" + resultData);
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            long group_id = jsonObject.getLong("group_id");
            long alert_id_l = jsonObject.getLong("alert_id");
            JSONArray attachment_files = null;
            if (jsonObject.has("attachment_files")) {
                attachment_files = jsonObject.getJSONArray("attachment_files");
                // An absent or empty attachment_files array changes nothing, neither the database
                // nor the cache.
                if (attachment_files.length() > 0) {
                    MessageDao messageDao = new MessageDao();
                    // The database row is updated even when the alert is not in the in-memory map.
                    messageDao.updateAttachmentFiles(group_id, alert_id_l, attachment_files.toString());
                    // groupAlertMap is keyed by the group id as a decimal string, and each inner
                    // map by the alert id as a decimal string.
                    ConcurrentHashMap<String, Alert> alerts_map = MainActivity.groupAlertMap.get(group_id + "");
                    if (alerts_map != null && alerts_map.get(alert_id_l + "") != null) {
                        alerts_map.get(alert_id_l + "").setAttachmentFiles(attachment_files.toString());
                        // The ongoing-alert screen is refreshed only when it is the current
                        // context.
                        if (Constants.mContext != null && Constants.mContext instanceof OngoingAlertActivity && OngoingAlertActivity.messageHandler != null) {
                            OngoingAlertActivity.messageHandler.sendEmptyMessage(4);
                        }
                    }
                    // The chat screen is told only when it is current and showing this group.
                    if (Constants.mContext != null && Constants.mContext instanceof ChatActivity && Constants.inGroupId == group_id && ChatActivity.messageHandler != null) {
                        Message message = new Message();
                        message.what = 149;
                        message.getData().putLong("group_id", group_id);
                        message.getData().putLong("alert_id", alert_id_l);
                        message.getData().putString("attachment_files", attachment_files.toString());
                        ChatActivity.messageHandler.sendMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Merges pushed alert locations into the cached alert, then passes the new array on through
     * NoticeSender.updateAlertLocation.
     */
    public void alert_location_update_info(int alert_id,int update_time,byte[] value) {
        if(Constants.isSiyataAlarm) {
            return;
        }
        final String resultData = new String(value);
        Logger.log("cg","alert_location_update_info=" + resultData);
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            long group_id = jsonObject.getLong("group_id");
            long alert_id_l = jsonObject.getLong("alert_id");
            JSONArray jsonArrayNew = jsonObject.getJSONArray("alert_locations");
            // An empty array returns before NoticeSender is called.
            if(jsonArrayNew.length()<=0){
                return;
            }
            ConcurrentHashMap<String,Alert> alerts_map = MainActivity.groupAlertMap.get(group_id + "");
            if(alerts_map != null){
                // The alert is found by comparing getEndTime() on each value, not by looking up
                // the key.
                Iterator<String> iterator = alerts_map.keySet().iterator();
                Alert alert = null;
                String key = null;
                boolean found = false;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    alert = alerts_map.get(key);
                    long alertId = alert.getEndTime();
                    if(alertId == alert_id_l){
                        found = true;
                        break;
                    }
                }
                if (found) {
                    // merge the received locations into the stored ones of the alert
                    try {
                        String alertLocationJson = alert.getAlertLocationJson();
                        JSONArray jsonArrayGet = new JSONArray(alertLocationJson);
                        // Entries are matched by index. New entries past the stored length are
                        // dropped, and stored entries past the new length are kept. For example, 2
                        // stored and 3 new updates the first 2 and ignores the third.
                        for (int i = 0; i < jsonArrayNew.length(); i++) {
                            JSONObject jsonObjectNew = jsonArrayNew.getJSONObject(i);

                            // A missing latitude, longitude or floor throws here, and the inner
                            // catch abandons the whole merge for this alert. NoticeSender is still
                            // called afterwards.
                            double latitude = jsonObjectNew.getDouble("latitude");

                            double longitude = jsonObjectNew.getDouble("longitude");

                            String floor = jsonObjectNew.getString("floor");

                            // When accuracy is absent, the stored accuracy is overwritten with 0.
                            double accuracy = 0;

                            if(jsonObjectNew.has("accuracy"))
                            {
                                accuracy = jsonObjectNew.getDouble("accuracy");
                            }

                            if(i < jsonArrayGet.length()){
                                JSONObject jsonObjectGet = jsonArrayGet.getJSONObject(i);

                                jsonObjectGet.put("latitude", latitude);

                                jsonObjectGet.put("longitude", longitude);

                                jsonObjectGet.put("floor", floor);

                                jsonObjectGet.put("accuracy", accuracy);

                                // The remaining fields overwrite stored values only when present
                                // in the new entry.
                                if(jsonObjectNew.has("location_address") && jsonObjectNew.getString("location_address") != null)
                                {
                                    jsonObjectGet.put("location_address",jsonObjectNew.getString("location_address"));
                                }

                                if(jsonObjectNew.has("group_default_building_name") && jsonObjectNew.getString("group_default_building_name") != null) {
                                    jsonObjectGet.put("group_default_building_name",jsonObjectNew.getString("group_default_building_name"));
                                }

                                if(jsonObjectNew.has("group_default_address") && jsonObjectNew.getString("group_default_address") != null) {
                                    jsonObjectGet.put("group_default_address",jsonObjectNew.getString("group_default_address"));
                                }

                                if(jsonObjectNew.has("location_update_time"))
                                {
                                    jsonObjectGet.put("location_update_time",jsonObjectNew.getLong("location_update_time"));
                                }

                                if(jsonObjectNew.has("group_default_location_type"))
                                {
                                    jsonObjectGet.put("group_default_location_type",jsonObjectNew.getInt("group_default_location_type"));
                                }

                            }
                        }
                        String locationJson = jsonArrayGet.toString();
                        Logger.log("cg","alertLocationJson upadte="+locationJson);
                        // The merged JSON is stored on whatever alert is currently mapped to the
                        // matching key.
                        alert = alerts_map.get(key);
                        alert.setAlertLocationJson(locationJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Reached even when the group is not cached or the alert was not found.
            NoticeSender.updateAlertLocation(group_id, alert_id_l,jsonArrayNew);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same merge as alert_location_update_info, but it also copies mbtiles_building_scope when
     * present.
     */
    public void alert_location_get_res(int alert_id,int update_time,byte[] value) {
        if(Constants.isSiyataAlarm) {
            return;
        }
        final String resultData = new String(value);
        Logger.log("cg","alert_location_get_res=" + resultData);
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            long group_id = jsonObject.getLong("group_id");
            long alert_id_l = jsonObject.getLong("alert_id");
            JSONArray jsonArrayNew = jsonObject.getJSONArray("alert_locations");


            if(jsonArrayNew.length()<=0){
                return;
            }

            ConcurrentHashMap<String,Alert> alerts_map = MainActivity.groupAlertMap.get(group_id + "");
            if(alerts_map != null){
                Iterator<String> iterator = alerts_map.keySet().iterator();
                Alert alert = null;
                String key = null;
                boolean found = false;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    alert = alerts_map.get(key);
                    long alertId = alert.getEndTime();
                    if(alertId == alert_id_l){
                        found = true;
                        break;
                    }
                }
                // Mirrors the merge in alert_location_update_info, and the same index rules apply.
                if (found) {
                    // merge the received locations into the stored ones of the alert
                    try {
                        String alertLocationJson = alert.getAlertLocationJson();
                        JSONArray jsonArrayGet = new JSONArray(alertLocationJson);
                        for (int i = 0; i < jsonArrayNew.length(); i++) {
                            JSONObject jsonObjectNew = jsonArrayNew.getJSONObject(i);

                            double latitude = jsonObjectNew.getDouble("latitude");

                            double longitude = jsonObjectNew.getDouble("longitude");

                            String floor = jsonObjectNew.getString("floor");

                            double accuracy = 0;

                            if(jsonObjectNew.has("accuracy"))
                            {
                                accuracy = jsonObjectNew.getDouble("accuracy");
                            }

                            if(i < jsonArrayGet.length()){
                                JSONObject jsonObjectGet = jsonArrayGet.getJSONObject(i);

                                jsonObjectGet.put("latitude", latitude);

                                jsonObjectGet.put("longitude", longitude);

                                jsonObjectGet.put("floor", floor);

                                jsonObjectGet.put("accuracy", accuracy);

                                // This field is copied only by this method, not by
                                // alert_location_update_info.
                                if(jsonObjectNew.has("mbtiles_building_scope"))
                                {
                                    jsonObjectGet.put("mbtiles_building_scope",jsonObjectNew.getJSONArray("mbtiles_building_scope"));
                                }

                                if(jsonObjectNew.has("location_address") && jsonObjectNew.getString("location_address") != null)
                                {
                                    jsonObjectGet.put("location_address",jsonObjectNew.getString("location_address"));
                                }

                                if(jsonObjectNew.has("group_default_building_name") && jsonObjectNew.getString("group_default_building_name") != null)
                                {
                                    jsonObjectGet.put("group_default_building_name",jsonObjectNew.getString("group_default_building_name"));
                                }

                                if(jsonObjectNew.has("group_default_address") && jsonObjectNew.getString("group_default_address") != null)
                                {
                                    jsonObjectGet.put("group_default_address",jsonObjectNew.getString("group_default_address"));
                                }

                                if(jsonObjectNew.has("location_update_time"))
                                {
                                    jsonObjectGet.put("location_update_time",jsonObjectNew.getLong("location_update_time"));
                                }

                                if(jsonObjectNew.has("group_default_location_type"))
                                {
                                    jsonObjectGet.put("group_default_location_type",jsonObjectNew.getInt("group_default_location_type"));
                                }

                            }
                        }
                        String locationJson = jsonArrayGet.toString();
                        Logger.log("cg","alertLocationJson upadte="+locationJson);
                        alert = alerts_map.get(key);
                        alert.setAlertLocationJson(locationJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Reached even when the group is not cached or the alert was not found.
            NoticeSender.updateAlertLocation(group_id, alert_id_l,jsonArrayNew);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only, and runs in both modes.
     */
    public void alert_location_update_res(int rtnCode, int rspSeqNo, byte[] value) {
        Logger.log("JNIMsgProxy", "alert_location_update_res resultData=" + new String(value));
    }

    public void alert_read_confirm_res(int rtnCode, int rspSeqNo, byte[] value) {
        // This response is handled only in Siyata mode.
        if (!Constants.isSiyataAlarm) {
            return;
        }
        try {
            String resultData = new String(value).trim();
            DebugLog.log("JNIMsgProxy", "ALERT_READ_CONFIRM_RES resultJson=" + resultData);
            // A blank payload after trimming is ignored.
            if (!resultData.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(resultData);
                    int result = jsonObject.getInt("result");
                    // Only result 1 deletes the stored confirm records, one per id in alert_ids.
                    if (result == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("alert_ids");
                        JalsaTecConfirmMsgDao dao = new JalsaTecConfirmMsgDao(MyApplication.getInstance());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            long alert_id = jsonArray.getLong(i);
                            dao.deleteMessageById(alert_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no Siyata check, so it runs in both modes.
     */
    public void alert_extended_data_res(int rtnCode, int rspSeqNo, byte[] value) {
        try {
            String resultData = new String(value);
            Logger.log("JNIMsgProxy", "alert_extended_data_res=" + resultData);
            JSONObject jsonObject = new JSONObject(resultData);
            int result = jsonObject.getInt("result");
            // Only result 1 is applied. Any other value is silently ignored.
            if (result == 1) {
                try {
                    long alert_id = jsonObject.getLong("alert_id");
                    long group_id = jsonObject.getLong("group_id");
                    int alert_release_type = jsonObject.getInt("alert_release_type");
                    ConcurrentHashMap<String, Alert> alerts_map = MainActivity.groupAlertMap.get(group_id + "");
                    if (alerts_map != null) {
                        Alert alert = alerts_map.get(alert_id + "");
                        if (alert != null) {
                            alert.setAlertReleaseType(alert_release_type);
                        }
                    }

                    // The refresh is sent even when the alert is not cached.
                    if (OngoingAlertActivity.messageHandler != null) {
                        OngoingAlertActivity.messageHandler.sendEmptyMessage(7);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void alert_group_create_res(int ReqSeq, int ResSeq, byte result, byte[] content, byte[] BgPath, int MemSize, byte[] members) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Forwards the result only when removing pending request -1035 reports true. Otherwise the
        // response is dropped.
        if (TaskHandler.cancelTask(-1035)) {
            Message msg = new Message();
            msg.what = 1;
            Bundle data;
            data = new Bundle();
            data.putByte("result", result);
            // The response sequence is passed under the key "alertId".
            data.putInt("alertId", ResSeq);
            data.putByteArray("time", content);
            data.putByteArray("url", BgPath);
            msg.setData(data);
            if (CreateAlertGroupActivity.messageHandler != null) {
                CreateAlertGroupActivity.messageHandler.sendMessage(msg);
            }
        }

    }

    public void alert_group_modify_res(int ReqSeq, byte result, byte[] StartDate, byte[] EndDate, int GroupId, byte[] MemberList) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("lujingang", "alert_group_modify_res");
        // Clears the same pending request as creation, but the return value is ignored and the
        // result is always forwarded.
        TaskHandler.cancelTask(-1035);
        Bundle data = new Bundle();
        data.putByte("result", result);
        Message msg = new Message();
        msg.what = 3;
        msg.setData(data);
        if (CreateAlertGroupActivity.messageHandler != null) {
            CreateAlertGroupActivity.messageHandler.sendMessage(msg);
        }
    }

    public void alert_group_list_res(int ReqSeq, int listCount, byte[] list, int external_size, byte[] externalData) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Logging is wrapped because list or externalData may be null. A failure here must not
        // stop the dispatch below.
        try {
            DebugLog.log("lujingang", "alert_group_list_res1 listCnt=" + listCount + "externSize=" + external_size + "externData=" + externalData.length + "list.size=" + list.length);
        } catch (Exception e) {
        }
        Message msg = new Message();
        // This is overwritten with 9 before sending, so receivers only ever see what=9.
        msg.what = 13;
        Bundle bundle1;
        bundle1 = new Bundle();
        bundle1.putInt("listCnt", listCount);
        bundle1.putByteArray("list", list);
        msg.setData(bundle1);
        TaskHandler.cancelTask(-1048);
        // The flag and timestamp are set even when no handler receives the list.
        is_alert_group_list_res = true;
        alert_group_last_res_time = System.currentTimeMillis();
        if (NoticeSender.messageHandler != null) {
            msg.what = 9;
            NoticeSender.messageHandler.sendMessage(msg);
        }
        try {
            DebugLog.log("lujingang", "alert_group_list_res2 ");
        } catch (Exception e) {
        }
    }

    public void alert_group_delete_res(int ReqSeq, byte result, int GroupId, byte[] MemberList) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // The pending request is cleared before the handler check, so it is removed even when no
        // screen shows the result.
        TaskHandler.cancelTask(-1036);
        Message msg = new Message();
        msg.what = 2;
        Bundle data;
        data = new Bundle();
        data.putByte("result", result);
        msg.setData(data);
        if (AlertGroupDeatilsActivity.handler != null) {
            AlertGroupDeatilsActivity.handler.sendMessage(msg);
        }
    }

    public void alert_group_change_info(int ReqSeq, byte badgeType, byte[] title, byte[] BgPath, int GroupId, byte[] members) {
        // This is logged before the Siyata check, so it appears in both modes.
        Logger.log("lujingang", "alert_group_change_info opType=" + badgeType);
        if (Constants.isSiyataAlarm) {
            return;
        }
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessage(23);
        }

    }

    public void alert_smart_eoc_status_res(int msgId, int seqNo, byte[] data) {
        try {
            // new String uses the platform default charset, which is UTF-8 on Android.
            String resultData = new String(data);
            AppLog.log("JNIMsgProxy", "alert_smart_eoc_status_res resultData="+resultData);
            JSONObject jsonObject = new JSONObject(resultData);
            int result = jsonObject.getInt("result");
            // Any result other than 1 saves nothing and triggers no screen refresh.
            if (result == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("smart_eoc_status");
                List<Alert> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A bad entry is logged and skipped, so the other entries in the array are
                    // still saved.
                    try {
                        JSONObject json = jsonArray.getJSONObject(i);
                        long group_id = json.getLong("group_id");
                        long alert_id = json.getLong("alert_id");
                        // read only to make sure the fields are present
                        json.getInt("is_support_smart_eoc");
                        json.getLong("eoc_event_id");
                        Alert alert = new Alert();
                        // The stored Alert carries alert_id in endTime, group_id as a string in
                        // tag, and the whole entry JSON in signature.
                        alert.setEndTime(alert_id);
                        alert.setTag(group_id+"");
                        alert.setSignature(json.toString());
                        list.add(alert);
                    } catch (JSONException e) {
                        AppLog.log("JNIMsgProxy", "alert_smart_eoc_status_res1 error="+e.toString());
                        e.printStackTrace();

                    }
                }
                // The list may be empty here if the array was empty or every entry failed to
                // parse.
                AlertHistoryDB dbManager = new AlertHistoryDB();
                dbManager.saveAlerts(list);
                if (ChatActivity.messageHandler != null) {
                    // removeMessages followed by a delayed send collapses a burst of responses
                    // into a single refresh, 500 ms after the last one. The same applies to the
                    // block below.
                    ChatActivity.messageHandler.removeMessages(37);
                    ChatActivity.messageHandler.sendEmptyMessageDelayed(37, 500);
                }
                if (OngoingAlertActivity.messageHandler != null) {
                    OngoingAlertActivity.messageHandler.removeMessages(4);
                    OngoingAlertActivity.messageHandler.sendEmptyMessageDelayed(4, 500);
                }
            }

        } catch (JSONException e) {
            AppLog.log("JNIMsgProxy", "alert_smart_eoc_status_res2 error="+e.toString());
            e.printStackTrace();
        }
    }


    public void app_wakeup() {
        if (Constants.isSiyataAlarm) {
            return;
        }
        AppLog.log("devuser", "app_wakeup");
        // The wakeup timer, command and wake lock are used only while the screen is off.
        if(!Constants.isScreenOn){
            WakeLockUtil.APP_WAKEUP_TIMER_DELAY = 3000L;
            TaskHandler.cancelTask(-1039);
            TaskHandler.startTask(-1039);
            WakeLockUtil.revMessageAcquireWakeLock(MyApplication.getInstance());
        }
    }

    public void assessment_close_info(int msgId,int seqNo,byte[] data){
        if (Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.log("devuser", "assessment_close_info="+ new String(data));
        Bundle bd = new Bundle();
        bd.putByteArray("data", data);
        // messageType 2 marks a close. assessment_start_info queues the same bundle shape with 1.
        bd.putInt("messageType",2);
        // The bundle is always queued. A new processor is started only when none is running, so a
        // running one must pick this bundle up.
        AssessmentMessageProcessor.pendingBundles.add(bd);
        if (!AssessmentMessageProcessor.isRunning) {
            AssessmentMessageProcessor assessmentMessageProcessor = new AssessmentMessageProcessor();
            assessmentMessageProcessor.processAssessmentMessages();
        }
    }

    public void assessment_start_info(int msgId,int seqNo,byte[] data){
        if (Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.log("devuser", "assessment_start_info="+ new String(data));
        Bundle bd = new Bundle();
        bd.putByteArray("data", data);
        bd.putInt("messageType",1);
        AssessmentMessageProcessor.pendingBundles.add(bd);
        if (!AssessmentMessageProcessor.isRunning) {
            AssessmentMessageProcessor assessmentMessageProcessor = new AssessmentMessageProcessor();
            assessmentMessageProcessor.processAssessmentMessages();
        }
    }


    public void assessment_task_assignee_edit_info(int msgId,int seqNo,byte[] data){
        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            String jsonData = new String(data);
            DebugLog.log("devuser", "assessment_task_assignee_edit_info jsonData="+ jsonData);
            JSONObject JsonObject = new JSONObject(jsonData);
            long group_id = JsonObject.getLong("group_id");
            int assessmentType = JsonObject.getInt("assessment_type");
            // If MainActivity has no handler, the event is dropped after parsing.
            if(MainActivity.mainHandler != null){
                Message message = new Message();
                message.what = 115;
                message.getData().putLong("group_id",group_id);
                message.getData().putInt("assessmentType",assessmentType);
                MainActivity.mainHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void assessment_task_status_submit_info(int msgId,int seqNo,byte[] data){
        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            String jsonData = new String(data);
            DebugLog.log("devuser", "assessment_task_status_submit_info jsonData="+ jsonData);
            JSONObject JsonObject = new JSONObject(jsonData);
            long group_id = JsonObject.getLong("group_id");
            int assessmentType = JsonObject.getInt("assessment_type");
            if(MainActivity.mainHandler != null){
                Message message = new Message();
                // This sends the same what=115 and keys as assessment_task_assignee_edit_info, so
                // the main handler cannot tell the two events apart.
                message.what = 115;
                message.getData().putLong("group_id",group_id);
                message.getData().putInt("assessmentType",assessmentType);
                MainActivity.mainHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	
	/**
	 * Handles the native authentication result. A result of 1 means success, and other codes
	 * select error handling. userShortNum is saved only when non-zero. organization_shortnum > 0
	 * marks an organization login and is persisted per account.
	 */
	public void auth_res(int result,int userShortNum,long organization_shortnum){

		DebugLog.log("JNIMsgProxy", "auth_res result=" + result+"IS_DISTURB_MODEL="+Constants.IS_DISTURB_MODEL+"organization_shortnum="+organization_shortnum);
		// The alarm-device build handles auth on its own and returns. None of the steps below run
		// for it.
		if (Constants.isSiyataAlarm) {
			if (result == 1) {
				try {
					String auth_res_echo_json = JniRequestSender.msgProxy
							.get_echo_info();
					JSONObject ping_obj = new JSONObject(auth_res_echo_json);
					long ping_echo = ping_obj.getLong("echo");

					// The result is unused, but a missing "timeout" throws here and skips the log
					// line. The login state below is still set.
					ping_obj.getLong("timeout");
					DebugLog.log("JNIMsgProxy", "auth_res echo_json="
							+ auth_res_echo_json + "ping_echo=" + ping_echo);

				} catch (JSONException err) {
					err.printStackTrace();
				}
				DeviceInfo.isInitialized = true;
				DeviceInfo.userId = userShortNum;
				DeviceInfo.retryCount = 0;

				byte[] silenceModedata = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("silence_mode")];

				JniRequestSender.msgProxy.get_userInfo_payload(
						"silence_mode", silenceModedata);

				String silenceState = new String(silenceModedata).trim();

				byte[] online_token = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("online_token")];


				JniRequestSender.msgProxy.get_userInfo_payload(
						"online_token", online_token);
				DeviceInfo.authToken = new String(online_token).trim();
				Constants.updateBizConfig();
				if (silenceState.equals("1")) {
					com.jalsatec.alarm.utils.AlarmState.silenceMode = 1;
				} else {
					com.jalsatec.alarm.utils.AlarmState.silenceMode = 0;
				}
				DebugLog.log("JNIMsgProxy","auth_res silenceState="+silenceState);
				loginTime=System.currentTimeMillis();
				autherInCount=0;
				loginInTime=System.currentTimeMillis();
				AppBootstrap.getInstance().cancelLoginTimer();
				// the signed-in token opens the alarm's WebSocket link (its CG_REQ_CHECK_TOKEN)
				AppBootstrap.getInstance().alarmViewModel.connect();
				if(DeviceInfo.sentAlerts.size() == 0)
				{
					// Unread messages, up to 2000, are reloaded only when the in-memory list is
					// empty, so a reconnect keeps what is already held.
					DeviceInfo.sentAlerts = new JalsaTecMsgDao(MyApplication.getInstance()).getRecentUnReadMessages(2000);
					RotaryKnobEventReceiver.showUnReadPages(null);
					AppBootstrap.getInstance().cancelUnreadCheck();
					// 5*60 evaluates to 300.
					long delayMs = 5*60;
					AppBootstrap.getInstance().scheduleUnreadCheck(delayMs);
				}

				JniRequestSender.sendNoticeGroupListReq();
				// Pending confirmations are resent on a separate thread, keeping the database read
				// off the thread that delivered auth_res.
				new Thread(){
					@Override
					public void run() {
						try {
							List<AlertMessage> confirmList = new JalsaTecConfirmMsgDao(MyApplication.getInstance()).getAllMessages();
							if (confirmList.size() > 0) {
								JniRequestSender.resendConfirmMessages(confirmList);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.run();
					}
				}.start();
			} else {
				DeviceInfo.isLoggedIn = false;
			}
			// The alarm main screen gets message 6 for both success and failure, after the login flags
			// have been updated.
			Handler handler = com.jalsatec.alarm.MainActivity.handler;
			if (handler != null) {
				handler.sendEmptyMessage(6);
			}
			return;
		}
		if(result == 1){
			isNeedForceLoginAgain = false;
		}
		// Cleared on every result outside the alarm-device build, failures included.
		NoticeSender.pendingIds.clear();
		// This is a successful re-login while the app is in the background. It refreshes config
		// and state without the foreground UI messages, then returns. The shared steps after the
		// main if/else therefore never run for it; the ones it needs are repeated inside this
		// block.
		if(MyApplication.isAppInBackground() && (result == 1 && Constants.isLogin)){
			// The foreground path resets this to false, so it stays true only after a background
			// login.
			Constants.isUpdateUItoForeground = true;
			isNeedReqOrganizationData = false;
			if(MainActivity.cachedParams != null){
				MainActivity.cachedParams.clear();
			}

			try {
				String auth_res_echo_json = JniRequestSender.msgProxy
                        .get_echo_info();
				JSONObject ping_obj = new JSONObject(auth_res_echo_json);
				long ping_echo = ping_obj.getLong("echo");

				// The value is read and dropped, but getLong still throws if "timeout" is missing
				// or not numeric. That skips the next line, so pingIntervalMillis changes only
				// when both "echo" and "timeout" parse.
				ping_obj.getLong("timeout");
				// "echo" is in seconds and is stored as milliseconds. For example, echo 30 gives
				// 30000.
				MyApplication.pingIntervalMillis = ping_echo * 1000;
				DebugLog.log("JNIMsgProxy", "auth_res echo_json="
						+ auth_res_echo_json + "ping_echo=" + ping_echo);

			} catch (JSONException err) {
				err.printStackTrace();
			}
			try {
				// An account with no stored "json_data" yields "", which makes new JSONObject
				// throw. The outer catch then leaves every URL below at its previous value.
				String jsonStr = MyApplication.getInstance().getSharedPreferences(Constants.account + "_api", Context.MODE_PRIVATE).getString("json_data", "");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Each key has its own try, so one missing key skips only that URL and the rest
				// still update. "watch_scan_api_url" is checked with has() and never throws when
				// absent.
				try {
					if (jsonObject.has("watch_scan_api_url")) {
						Constants.watch_scan_api_url = jsonObject.getString("watch_scan_api_url");
					}
				}catch (JSONException e){
					e.printStackTrace();
				}

				try {
					Constants.ROSTER_EVENT_MAIN_API = jsonObject.getString("roster_event_api_url");
				}catch (Exception e){
					e.printStackTrace();
				}

				try {
					Constants.URL_DRILL_ALERT_DESCRIPTION = jsonObject.getString("drill_details_api_url");
				}catch (Exception e){
					e.printStackTrace();
				}
				try {
					// All derived URLs are rebuilt from this base together. If the key is missing,
					// none of them change. For example, a base "B" gives "B/v1.0/roster/" for
					// REUNIFICATION_STUDENT_INFO_API.
					Constants.api_service_main_url = jsonObject.getString("api_service_main_url");
					Constants.emergency_main_api_url = Constants.api_service_main_url + "/v1.0/proxy/getDataSourceFromProxy";
					Constants.TeamXAPIUrl = Constants.api_service_main_url + "/v2.0/taskM/";
					Constants.academy_api_url = Constants.api_service_main_url + "/v1.0/academy/";
					Constants.assessAPIUrl = Constants.api_service_main_url + "/v1.0/safetyAssessment/";
					Constants.REUNIFICATION_STUDENT_INFO_API = Constants.api_service_main_url + "/v1.0/roster/";
					Constants.QR_CODE_INFO_API =  Constants.api_service_main_url + "/v1.0/safetyIPassApp/";
					Constants.JALSATEC_CONFIG_API = Constants.api_service_main_url + "/v1.0/cgConfig/";
					Constants.MBTILES_REQ_API = Constants.api_service_main_url + "/ecomm-biz-http/icontrol/http/monitor/eoc/v1.0/getMbitlesMetaDataByApp";
					Constants.REUNIFICATION_SITE_MBTILES_REQ_API = Constants.api_service_main_url + "/reunification-service/http/reunification/v1.0/getEventSiteMbTilesMetaDataByApp";
				}catch (JSONException e){
					e.printStackTrace();
				}
				Logger.log("devlog", "auth_res jsonStr=" + jsonStr+"Constants.QR_CODE_INFO_API="+Constants.QR_CODE_INFO_API);
				try {
					Constants.de_escaltion_api_main_url = jsonObject.getString("de_escalation_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.alert_details_api_main_url = jsonObject.getString("alert_details_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.map_api_main_url = jsonObject.getString("map_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.site_assessment_main_url = jsonObject.getString("site_assessment_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.threat_assessment_main_url = jsonObject.getString("threat_assessment_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.sms_detail_url = jsonObject.getString("sms_detail_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.email_detail_url = jsonObject.getString("email_detail_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
			}catch (Exception e){

			}
			Constants.isOffline = false;
			Constants.loginType = 0;
			Constants.currentOnLineMute = 0;
			try {
				byte[] mainSetting = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("fast_alert_main_interface")];
				JniRequestSender.msgProxy
						.get_userInfo_payload(
								"fast_alert_main_interface",
								mainSetting);
				// Unlike the other payloads this string is not trimmed. Only a payload of exactly
				// "1" turns the flag on; padding or a trailing NUL leaves it false.
				String mainSettingStr = new String(mainSetting);
				Logger.log("devlog", "fast_alert_main_interface="
						+ mainSettingStr);
				if (mainSettingStr.equals("1")) {
					MainActivity.fastAlertFirstShow = true;
				} else {
					MainActivity.fastAlertFirstShow = false;
				}
			} catch (Exception e) {
				// Any failure in this block, including a negative length from get_userInfo_length,
				// falls back to false, so the flag is never left at an old value.
				MainActivity.fastAlertFirstShow = false;
				e.printStackTrace();
			}

			try {
				byte[] mainSetting = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("welcome_interface")];
				JniRequestSender.msgProxy
						.get_userInfo_payload(
								"welcome_interface",
								mainSetting);
				String mainSettingStr = new String(mainSetting);
				Logger.log("devlog", "welcome_interface="
						+ mainSettingStr);
				if (mainSettingStr.equals("1")) {
					Constants.isNeedShowWelcomeView = true;
				} else {
					Constants.isNeedShowWelcomeView = false;
				}
			} catch (Exception e) {
				Constants.isNeedShowWelcomeView = false;
				e.printStackTrace();
			}

			byte[] version_name = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("version_name")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"version_name", version_name);

			String name = new String(version_name).trim();

			byte[] out_new_version_info = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("url")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"url", out_new_version_info);

			String new_version_info = new String(out_new_version_info).trim();

			byte[] out_support_alert = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("alert_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"alert_property", out_support_alert);

			String supportAlert = new String(out_support_alert).trim();

			byte[] out_support_notice = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("notice_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"notice_property", out_support_notice);

			String supportNotice = new String(out_support_notice).trim();

			byte[] silenceModedata = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("silence_mode")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"silence_mode", silenceModedata);

			String silenceState = new String(silenceModedata).trim();

			byte[] org_property = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("org_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"org_property", org_property);

			String org_propert = new String(org_property).trim();
			String org_pro_propert = "";
			// This payload is read only when its length is positive. Otherwise org_pro_propert
			// stays "", which never equals "1".
			int org_pro_property_len = JniRequestSender.msgProxy
					.get_userInfo_length("org_pro_property");
			if (org_pro_property_len > 0) {
				byte[] org_pro_property = new byte[org_pro_property_len];
				JniRequestSender.msgProxy.get_userInfo_payload(
						"org_pro_property", org_pro_property);
				org_pro_propert = new String(org_pro_property).trim();
			}
			byte[] online_token = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("online_token")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"online_token", online_token);

			Constants.online_token = new String(online_token).trim();
			Constants.updateBizConfig();

			byte[] bizGroupIdData = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("bizGroupId")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"bizGroupId", bizGroupIdData);

			String bizGroupId = new String(bizGroupIdData).trim();

			// trim() after new String never yields null. "0" from the server means no group and is
			// stored as "".
			if (bizGroupId == null || bizGroupId.trim().equals("0")) {
				bizGroupId = "";
			}
			Constants.bizGroupId = bizGroupId;

			byte[] bizDomainIdData = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("bizDomainId")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"bizDomainId", bizDomainIdData);

			String bizDomainId = new String(bizDomainIdData).trim();

			if (bizDomainId == null || bizDomainId.trim().equals("0")) {
				bizDomainId = "";
			}
			Constants.bizDomainId = bizDomainId;
			
			// The online token is masked in the log.
			DebugLog.log("auth_res" ,"supportAlert="+supportAlert
								+"supportNotice="+supportNotice
								+"silenceState="+silenceState
								+"org_propert="+org_propert
								+"online_token="+"***"
								+"bizGroupId="+bizGroupId
								+"bizDomainId="+bizDomainId);
						
			// Organization support needs either org flag to be "1" and softClientType == 1. Any
			// other combination turns it off.
			if (!(org_propert.equals("1") || org_pro_propert.equals("1"))
					|| Constants.softClientType != 1) {
				BusinessConfig.isSupportorganization = false;
			} else {
				BusinessConfig.isSupportorganization = true;
			}
			
			if (silenceState.equals("1")) {
				Constants.onLineMute = 1;
			} else {
				Constants.onLineMute = 0;
			}

			if (supportAlert.equals("1")) {
				BusinessConfig.isSupportAlert = true;
			} else {
				BusinessConfig.isSupportAlert = false;
			}

			if (supportNotice.equals("1")) {
				BusinessConfig.isSupportNotice = true;
			} else {
				BusinessConfig.isSupportNotice = false;
			}

			SharedPreferences.Editor xmlEditor = MyApplication
					.getInstance()
					.getSharedPreferences("xml" + Constants.account,
							Context.MODE_PRIVATE).edit();
			
			Logger.log("devlog", "main BusinessConfig.isSupportAlert1="
					+ BusinessConfig.isSupportAlert);

			xmlEditor.putBoolean("isSupportAlert",
					BusinessConfig.isSupportAlert);
			xmlEditor.putBoolean("isSupportNotice",
					BusinessConfig.isSupportNotice);
			xmlEditor.putBoolean("isSupportorganization",
					BusinessConfig.isSupportorganization);
			xmlEditor.putBoolean("isSupportFastAlertFirstShow",
					MainActivity.fastAlertFirstShow);

			xmlEditor.putLong("organization_shortnum",organization_shortnum);
			xmlEditor.putString("bizGroupId",bizGroupId);
			xmlEditor.putString("bizDomainId",bizDomainId);
			// commit() writes synchronously, so these per-account values are on disk before the
			// code below runs.
			xmlEditor.commit();
			// Vibration defaults to on when the setting was never saved.
			Constants.isVibrateOn = MyApplication.getInstance().getSharedPreferences("mysettings", Context.MODE_PRIVATE).getBoolean("vibrate", true);

			if (organization_shortnum > 0
					&& BusinessConfig.isSupportorganization
					&& Constants.softClientType == 1) {
				BusinessMainActivity.isGroupLoading = true;
			} else {
				BusinessMainActivity.isGroupLoading = false;
			}
				
			Logger.log("devlog", "auth_res111=" + result + "userShortNum="
					+ userShortNum + "name=" + name + "url=" + "new_version_info="
					+ new_version_info);
			Constants.isOffline = false;
			loginTime=System.currentTimeMillis();
			// 180000 ms is 3 minutes.
			TaskHandler.backgroundLoginDelayTime = 180000;
			autherInCount=0;
			isNeedDeleteApplyListData = true;
			NoticeGroupsActivity.isMessageSyncing = false;
			NoticeGroupsActivity.isTitleUpdating = false;
			loginInTime=System.currentTimeMillis();
			// name comes from new String and is never null, so the outcome depends only on whether
			// the "url" payload is empty. newVersionUrl is always cleared. The url payload goes
			// into newVersionInfoUrl.
			if (name != null && !new_version_info.equals("")) {
				Constants.hasNewVersion = true;
				Constants.newVersionName = name;
				Constants.newVersionUrl = "";
				Constants.newVersionInfoUrl = new_version_info;
			} else {
				Constants.hasNewVersion = false;

				Logger.log("devlog", "Constants.hasNewVersion JniMSutil 246");
				Constants.newVersionName = "";
				Constants.newVersionUrl = "";
				Constants.newVersionInfoUrl = "";
			}

			BusinessLoginActivity.lastTime = organization_shortnum;
			Constants.organizationShortNum = organization_shortnum;
			if(userShortNum!=0){
				SharedPreferences mySharedPreferences = MyApplication
						.getInstance().getSharedPreferences("mysettings",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putLong(Constants.account+"_shortNum", userShortNum);
				editor.commit();
			}
			if (Constants.isLogin) {
				Logger.log("devlog", "auth_res1=" + result);
				TaskHandler.cancelTask(-1003);

				Constants.shortNum=userShortNum;
			}
			LoginActivity.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						MessageDao dao=new MessageDao();
						Map<String,List<Long>> groupedList=  dao.getGroupedIds();
						Set<String> keySet=groupedList.keySet();
						for (Iterator<String> i=keySet.iterator(); i.hasNext();)
						{
							String key=i.next();
							List<Long> ids=groupedList.get(key);
							// Keys are group ids parsed as long. A non-numeric key throws, and the
							// empty catch then ends the loop, so later groups are not requested.
							NoticeSender.getNoticeMessageDetails(Long.parseLong(key), ids);
						}
					}catch (Exception e){

					}
				}
			});

			SharedPreferences mySharedPreferences= MyApplication
					.getInstance()
					.getSharedPreferences("ORG_RESOURCE",
							Context.MODE_PRIVATE);
			
			Constants.resource_doc_down_api=mySharedPreferences.getString("resource_doc_down_api"+Constants.account, "");
			Constants.resource_map_down_api=mySharedPreferences.getString("resource_map_down_api"+Constants.account, "");

			NoticeSender.requestMapResources(1);
			NoticeSender.requestDocResources(1);

			try
			{
				// One listener throwing stops the loop, so later listeners miss the offline
				// change.
				for(int i=0;i<MusterEventDetailsActivity.eventListeners.size();i++)
				{
					MusterEventDetailsActivity.eventListeners.get(i).offlineChanged();
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}

			if(result==1) {
				try {
					MusterUsersDao mu = new MusterUsersDao();
					mu.uploadAllSubmittingMuster();
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			if (ChatActivity.messageHandler != null) {
				// Removing the pending message first means repeated auth results leave one message
				// 37, fired 500 ms after the latest one.
				ChatActivity.messageHandler.removeMessages(37);
				ChatActivity.messageHandler.sendEmptyMessageDelayed(37, 500);
			}
			if (OngoingAlertActivity.messageHandler != null) {
				OngoingAlertActivity.messageHandler.removeMessages(4);
				OngoingAlertActivity.messageHandler.sendEmptyMessageDelayed(4, 500);
			}

			NoticeSender.updateOnlineState(true);
			return;
		}
		// Foreground path: success refreshes config and notifies screens, and failure marks the
		// client offline.
		Constants.isUpdateUItoForeground = false;
		isNeedReqOrganizationData = false;
		if(MainActivity.cachedParams != null){
			MainActivity.cachedParams.clear();
		}
		if (result == 1) {
			try {
				String auth_res_echo_json = JniRequestSender.msgProxy
						.get_echo_info();
				JSONObject ping_obj = new JSONObject(auth_res_echo_json);
				long ping_echo = ping_obj.getLong("echo");

				ping_obj.getLong("timeout");
				// Same rule as the background path: this runs only if "timeout" parsed too,
				// otherwise the previous ping interval stays. For example, echo 45 gives 45000.
				MyApplication.pingIntervalMillis = ping_echo * 1000;
				DebugLog.log("JNIMsgProxy", "auth_res echo_json="
						+ auth_res_echo_json + "ping_echo=" + ping_echo);

			} catch (JSONException err) {
				err.printStackTrace();
			}
			try {
				String jsonStr = MyApplication.getInstance().getSharedPreferences(Constants.account + "_api", Context.MODE_PRIVATE).getString("json_data", "");
				JSONObject jsonObject = new JSONObject(jsonStr);
				try {
					if (jsonObject.has("watch_scan_api_url")) {
						Constants.watch_scan_api_url = jsonObject.getString("watch_scan_api_url");
					}
				}catch (JSONException e){
					e.printStackTrace();
				}

				try {
					Constants.ROSTER_EVENT_MAIN_API = jsonObject.getString("roster_event_api_url");
				}catch (Exception e){
					e.printStackTrace();
				}

				try {
					Constants.URL_DRILL_ALERT_DESCRIPTION = jsonObject.getString("drill_details_api_url");
				}catch (Exception e){
					e.printStackTrace();
				}
				try {
					// If the key is missing, every URL built from the base keeps its previous
					// value. A base "B" gives "B/v2.0/taskM/" for TeamXAPIUrl.
					Constants.api_service_main_url = jsonObject.getString("api_service_main_url");
					Constants.emergency_main_api_url = Constants.api_service_main_url + "/v1.0/proxy/getDataSourceFromProxy";
					Constants.TeamXAPIUrl = Constants.api_service_main_url + "/v2.0/taskM/";
					Constants.academy_api_url = Constants.api_service_main_url + "/v1.0/academy/";
					Constants.assessAPIUrl = Constants.api_service_main_url + "/v1.0/safetyAssessment/";
					Constants.REUNIFICATION_STUDENT_INFO_API = Constants.api_service_main_url + "/v1.0/roster/";
					Constants.QR_CODE_INFO_API =  Constants.api_service_main_url + "/v1.0/safetyIPassApp/";
					Constants.JALSATEC_CONFIG_API = Constants.api_service_main_url + "/v1.0/cgConfig/";
					Constants.MBTILES_REQ_API = Constants.api_service_main_url + "/ecomm-biz-http/icontrol/http/monitor/eoc/v1.0/getMbitlesMetaDataByApp";
					Constants.REUNIFICATION_SITE_MBTILES_REQ_API = Constants.api_service_main_url + "/reunification-service/http/reunification/v1.0/getEventSiteMbTilesMetaDataByApp";
				}catch (JSONException e){
					e.printStackTrace();
				}
				Logger.log("devlog", "auth_res jsonStr=" + jsonStr+"Constants.QR_CODE_INFO_API="+Constants.QR_CODE_INFO_API);
				try {
					Constants.de_escaltion_api_main_url = jsonObject.getString("de_escalation_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.alert_details_api_main_url = jsonObject.getString("alert_details_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.map_api_main_url = jsonObject.getString("map_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.site_assessment_main_url = jsonObject.getString("site_assessment_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.threat_assessment_main_url = jsonObject.getString("threat_assessment_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}

				try {
					Constants.sms_detail_url = jsonObject.getString("sms_detail_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.email_detail_url = jsonObject.getString("email_detail_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
			}catch (Exception e){

			}

			Constants.isOffline = false;
			Constants.loginType = 0;
			NoticeSender.syncFastAlertTypes();
			NoticeSender.requestClientInfo();
			NoticeSender.requestSonimSosGroup();
			if(NoticeSender.kickOffHandler != null) {
				NoticeSender.kickOffHandler.sendEmptyMessage(33);
			}
			if(InternalNoticeSendActivity.atHintHandler != null){
				InternalNoticeSendActivity.atHintHandler.sendEmptyMessage(30);
			}
			if(NoticeSender.kickOffHandler != null){
				NoticeSender.kickOffHandler.sendEmptyMessage(19);
			}
			// The instanceof test also rules out a null mContext, so only a visible share screen
			// is told.
			if (Constants.mContext != null && Constants.mContext instanceof ShareToJalsaTecActivity) {
				ShareToJalsaTecActivity.updateHandler.sendEmptyMessage(2);
			}
			is_synchronous_data_res = false;
			if(NoticeSender.kickOffHandler != null){
				NoticeSender.kickOffHandler.sendEmptyMessage(26);
			}
			if(ManagerCheckInActivity.checkInHandler != null){
				ManagerCheckInActivity.checkInHandler.sendEmptyMessage(8);
			}
			if(CheckInReportedMembersActivity.reportHandler != null){
				CheckInReportedMembersActivity.reportHandler.sendEmptyMessage(2);
			}
			Constants.currentOnLineMute = 0;
			try {
				byte[] mainSetting = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("fast_alert_main_interface")];
				JniRequestSender.msgProxy
						.get_userInfo_payload(
								"fast_alert_main_interface",
								mainSetting);
				// Not trimmed, so only an exact "1" enables the fast alert screen. Any exception
				// in the block resets the flag to false.
				String mainSettingStr = new String(mainSetting);
				Logger.log("devlog", "fast_alert_main_interface="
						+ mainSettingStr);
				if (mainSettingStr.equals("1")) {
					MainActivity.fastAlertFirstShow = true;
				} else {
					MainActivity.fastAlertFirstShow = false;
				}
			} catch (Exception e) {
				MainActivity.fastAlertFirstShow = false;
				e.printStackTrace();
			}

			try {
				byte[] mainSetting = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("welcome_interface")];
				JniRequestSender.msgProxy
						.get_userInfo_payload(
								"welcome_interface",
								mainSetting);
				// Not trimmed either, so only an exact "1" shows the welcome view. Message 120
				// below depends on this flag.
				String mainSettingStr = new String(mainSetting);
				Logger.log("devlog", "welcome_interface="
						+ mainSettingStr);
				if (mainSettingStr.equals("1")) {
					Constants.isNeedShowWelcomeView = true;
				} else {
					Constants.isNeedShowWelcomeView = false;
				}
			} catch (Exception e) {
				Constants.isNeedShowWelcomeView = false;
				e.printStackTrace();
			}

			if (Constants.isNeedShowWelcomeView) {
				if (MainActivity.mainUiHandler != null) {
					MainActivity.mainUiHandler.sendEmptyMessage(120);
				}
			}

			byte[] version_name = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("version_name")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"version_name", version_name);

			String name = new String(version_name).trim();

			byte[] out_new_version_info = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("url")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"url", out_new_version_info);

			String new_version_info = new String(out_new_version_info).trim();

			byte[] out_support_alert = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("alert_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"alert_property", out_support_alert);

			String supportAlert = new String(out_support_alert).trim();

			byte[] out_support_notice = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("notice_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"notice_property", out_support_notice);

			String supportNotice = new String(out_support_notice).trim();

			byte[] silenceModedata = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("silence_mode")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"silence_mode", silenceModedata);

			String silenceState = new String(silenceModedata).trim();

			byte[] org_property = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("org_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"org_property", org_property);

			String org_propert =new String(org_property).trim();

			String org_pro_propert = "";
			int org_pro_property_len = JniRequestSender.msgProxy
					.get_userInfo_length("org_pro_property");
			if (org_pro_property_len > 0) {
				byte[] org_pro_property = new byte[org_pro_property_len];
				JniRequestSender.msgProxy.get_userInfo_payload(
						"org_pro_property", org_pro_property);
				org_pro_propert = new String(org_pro_property).trim();
			}

			byte[] online_token = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("online_token")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"online_token", online_token);

			Constants.online_token= new String(online_token).trim();
			Constants.updateBizConfig();

			byte[] bizGroupIdData = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("bizGroupId")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"bizGroupId", bizGroupIdData);

			String bizGroupId = new String(bizGroupIdData).trim();

			// A "0" group id is normalized to "" before it is kept in Constants and saved to
			// prefs.
			if(bizGroupId == null || bizGroupId.trim().equals("0")){
				bizGroupId = "";
			}
			Constants.bizGroupId = bizGroupId;

			byte[] bizDomainIdData = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("bizDomainId")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"bizDomainId", bizDomainIdData);

			String bizDomainId = new String(bizDomainIdData).trim();

			if(bizDomainId == null || bizDomainId.trim().equals("0")){
				bizDomainId = "";
			}
			Constants.bizDomainId = bizDomainId;

			DebugLog.log("auth_res" ,"supportAlert="+supportAlert
								+"supportNotice="+supportNotice
								+"silenceState="+silenceState
								+"org_propert="+org_propert
								+"online_token="+"***"
								+"bizGroupId="+bizGroupId
								+"bizDomainId="+bizDomainId);

			// True only when org_property or org_pro_property is "1" and softClientType is 1.
			if (!(org_propert.equals("1") || org_pro_propert.equals("1"))
					|| Constants.softClientType != 1) {
				BusinessConfig.isSupportorganization = false;
			} else {
				BusinessConfig.isSupportorganization = true;
			}
			if (silenceState.equals("1")) {
				Constants.onLineMute = 1;
			} else {
				Constants.onLineMute = 0;
			}

			if (supportAlert.equals("1")) {
				BusinessConfig.isSupportAlert = true;
			} else {
				BusinessConfig.isSupportAlert = false;
			}

			if (supportNotice.equals("1")) {
				BusinessConfig.isSupportNotice = true;
			} else {
				BusinessConfig.isSupportNotice = false;
			}

			SharedPreferences.Editor xmlEditor = MyApplication
					.getInstance()
					.getSharedPreferences("xml" + Constants.account,
							Context.MODE_PRIVATE).edit();
			
			Logger.log("devlog", "main BusinessConfig.isSupportAlert1="
					+ BusinessConfig.isSupportAlert);

			xmlEditor.putBoolean("isSupportAlert",
					BusinessConfig.isSupportAlert);
			xmlEditor.putBoolean("isSupportNotice",
					BusinessConfig.isSupportNotice);
			xmlEditor.putBoolean("isSupportorganization",
					BusinessConfig.isSupportorganization);
			xmlEditor.putBoolean("isSupportFastAlertFirstShow",
					MainActivity.fastAlertFirstShow);

			xmlEditor.putLong("organization_shortnum",organization_shortnum);
			xmlEditor.putString("bizGroupId",bizGroupId);
			xmlEditor.putString("bizDomainId",bizDomainId);
			xmlEditor.commit();
			Constants.isVibrateOn = MyApplication.getInstance().getSharedPreferences("mysettings", Context.MODE_PRIVATE).getBoolean("vibrate", true);

			if (organization_shortnum > 0
					&& BusinessConfig.isSupportorganization
					&& Constants.softClientType == 1) {
				// Message 93 is sent only on the change from not loading to loading, so a repeated
				// successful auth does not post it again.
				if (!BusinessMainActivity.isGroupLoading) {
					if (MainActivity.mainUiHandler != null) {
						MainActivity.mainUiHandler.sendEmptyMessage(93);
					}
				}
				BusinessMainActivity.isGroupLoading = true;
			} else {
				BusinessMainActivity.isGroupLoading = false;
			}

			if(BusinessMainActivity.mainHandler != null){
				BusinessMainActivity.mainHandler.sendEmptyMessage(14);
			}
			if(BusinessMainActivity.mainHandler != null){
				BusinessMainActivity.mainHandler.sendEmptyMessage(31);
			}
			if(MainActivity.mainUiHandler != null) {
				MainActivity.mainUiHandler.sendEmptyMessage(77);
			}
			if(MainActivity.mainUiHandler != null) {
				MainActivity.mainUiHandler.sendEmptyMessage(86);
			}

			Logger.log("devlog", "auth_res111=" + result + "userShortNum="
					+ userShortNum + "name=" + name + "url=" + "new_version_info="
					+ new_version_info);

			if(NoticeSender.kickOffHandler!=null){
				NoticeSender.kickOffHandler.sendEmptyMessage(15);
			}

			NoticeSender.cachedValues.clear();
			NoticeSender.resultMap.clear();

			if(NoticeSender.kickOffHandler!=null){
				NoticeSender.kickOffHandler.sendEmptyMessage(16);
			}

			Constants.isOffline = false;

			// pendingParams is replaced by a copy of savedParams before message 75 is posted, and
			// only while the main UI handler exists.
			if(MainActivity.mainUiHandler != null){
				MainActivity.pendingParams.clear();
				MainActivity.pendingParams.putAll(MainActivity.savedParams);
				MainActivity.mainUiHandler.sendEmptyMessage(75);
			}

			loginTime=System.currentTimeMillis();
			TaskHandler.backgroundLoginDelayTime = 180000;
			autherInCount=0;
			isNeedDeleteApplyListData = true;
			NoticeGroupsActivity.isMessageSyncing = false;
			NoticeGroupsActivity.isTitleUpdating = false;
			loginInTime=System.currentTimeMillis();
			if (name != null && !new_version_info.equals("")) {
				Constants.hasNewVersion = true;
				Constants.newVersionName = name;
				Constants.newVersionUrl = "";
				Constants.newVersionInfoUrl = new_version_info;
			} else {
				Constants.hasNewVersion = false;

				Logger.log("devlog", "Constants.hasNewVersion JniMSutil 246");
				Constants.newVersionName = "";
				Constants.newVersionUrl = "";
				Constants.newVersionInfoUrl = "";
			}
			// The login screen gets message 3 if it exists. Otherwise the main UI gets 38, so
			// exactly one of them is told.
			Handler handler = LoginActivity.loginHandler;
			if (handler != null) {
				handler.sendEmptyMessage(3);
			}else{
				Handler mainUiHandler = MainActivity.mainUiHandler;
				if(mainUiHandler != null){
					mainUiHandler.sendEmptyMessage(38);
				}
			}
			// With the main UI gone, the login screen gets message 7 after 1500 ms instead.
			if (Constants.isLogin) {
				Handler mainUiHandler = MainActivity.mainUiHandler;
				if(mainUiHandler != null){
					mainUiHandler.sendEmptyMessage(46);
				}else{
					Handler loginHandler = LoginActivity.loginHandler;
					if(loginHandler != null){
						loginHandler.sendEmptyMessageDelayed(7,1500);
					}
				}
			}
			if(ReunificationOperateActivity.uiHandler != null && ReunificationOperateActivity.isClearingData){
				ReunificationOperateActivity.uiHandler.sendEmptyMessage(10);
			}
			BusinessLoginActivity.lastTime = organization_shortnum;
			Constants.organizationShortNum = organization_shortnum;
			DebugLog.log("devlog", "LoginActivity.shorNum="+BusinessLoginActivity.lastTime);

			if(BusinessMainActivity.mainHandler != null){
				BusinessMainActivity.mainHandler.sendEmptyMessage(16);
			}
			is_alert_group_list_res =false;
			if(NoticeSender.kickOffHandler != null) {
				NoticeSender.kickOffHandler.sendEmptyMessage(10);
			}
			if (Constants.isInGroup && ChatActivity.currentGroup2 != null) {
				if (ChatActivity.messageHandler != null) {
					ChatActivity.messageHandler.sendEmptyMessage(81);
				}
			}
			if (Constants.mContext != null && Constants.mContext instanceof ReportChatActivity) {
				if (ReportChatActivity.currentGroupId > 0) {
					if (ReportChatActivity.uiHandler != null) {
						ReportChatActivity.uiHandler.sendEmptyMessage(14);
					}
				}
			}
			// This records the roster permission index as it stands when login succeeds.
			oldRosterPermission = AppSettings.defaultIndex;
			if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {

				if (TipTypeActivity.uiHandler != null) {
					TipTypeActivity.uiHandler.sendEmptyMessageDelayed(23, 1000);
				}
			}

			if(LoginActivity.subscribeGroupId > 0){
				// The returned sequence number is mapped to the group id, both as strings, so the
				// reply can be matched to the group it subscribes.
				int seq = NoticeSender.requestOptionalTlv(ByteUtil.longToByte(LoginActivity.subscribeGroupId),null);
				SubscribeActivity.sSeqToGroupId.put(""+seq, ""+LoginActivity.subscribeGroupId);
			}
			try {
				for(int i=0;i<MainActivity.refreshables.size();i++){
					MainActivity.refreshables.get(i).refresh();
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			if(MainActivity.mainUiHandler != null){
				MainActivity.mainUiHandler.sendEmptyMessage(112);
			}

			SharedPreferences mySharedPreferences= MyApplication
					.getInstance()
					.getSharedPreferences("ORG_RESOURCE",
							Context.MODE_PRIVATE);
			
			Constants.resource_doc_down_api=mySharedPreferences.getString("resource_doc_down_api"+Constants.account, "");
			Constants.resource_map_down_api=mySharedPreferences.getString("resource_map_down_api"+Constants.account, "");

			NoticeSender.requestMapResources(1);
			NoticeSender.requestDocResources(1);

			LoginActivity.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						MessageDao dao=new MessageDao();
						Map<String,List<Long>> groupedList=  dao.getGroupedIds();
						Set<String> keySet=groupedList.keySet();
						for (Iterator<String> i=keySet.iterator(); i.hasNext();)
						{
							String key=i.next();
							List<Long> ids=groupedList.get(key);
							// A parse or request failure for one group ends the loop for all
							// remaining groups, because the catch is outside it.
							NoticeSender.getNoticeMessageDetails(Long.parseLong(key), ids);
						}
					}catch (Exception e){

					}
				}
			});
			if (ChatActivity.messageHandler != null) {
				// Any queued 37 is dropped and re-posted, so back-to-back auths coalesce into a
				// single delayed refresh.
				ChatActivity.messageHandler.removeMessages(37);
				ChatActivity.messageHandler.sendEmptyMessageDelayed(37, 500);
			}
			if (OngoingAlertActivity.messageHandler != null) {
				OngoingAlertActivity.messageHandler.removeMessages(4);
				OngoingAlertActivity.messageHandler.sendEmptyMessageDelayed(4, 500);
			}

		} else {
			// Every non-1 result marks the client offline and sends message 61 before the
			// code-specific handling.
			Constants.isOffline = true;
			if(MainActivity.mainUiHandler!=null) {
				MainActivity.mainUiHandler.sendEmptyMessage(61);
			}
			// && binds tighter than ||, so result 142 forces a new login whether or not
			// Constants.isLogin is set, while 141 does so only when it is set. Either way
			// isNeedForceLoginAgain becomes true, message 127 goes to the main UI and timer -1003
			// is stopped.
			if(result==142 || result==141 && Constants.isLogin) {
				isNeedForceLoginAgain = true;
				if(MainActivity.mainUiHandler !=null){
					MainActivity.mainUiHandler.sendEmptyMessage(127);
				}
				TaskHandler.cancelTask(-1003);
			}
		}

		// From here on the steps are shared by foreground success and failure. The muster upload
		// still runs only on success.
		if(result==1) {
			try {
				MusterUsersDao mu = new MusterUsersDao();
				mu.uploadAllSubmittingMuster();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		try
		{
			for(int i=0;i<MusterEventDetailsActivity.eventListeners.size();i++)
			{
				MusterEventDetailsActivity.eventListeners.get(i).offlineChanged();
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		// A zero short number is never saved, so an earlier non-zero value for this account is
		// kept.
		if(userShortNum!=0){
			SharedPreferences mySharedPreferences = MyApplication
					.getInstance().getSharedPreferences("mysettings",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putLong(Constants.account+"_shortNum", userShortNum);
			editor.commit();
		}

		// 118, 119 and 120 stop timer -1003 before notifying. 121 and 138 only notify, and any
		// other failure just logs.
		if (Constants.isLogin) {
			Logger.log("devlog", "auth_res1=" + result);
			if (result == 1) {
				TaskHandler.cancelTask(-1003);

				Constants.shortNum=userShortNum;
				if(BackgroundViewModel.dialogHandler!=null) {
					BackgroundViewModel.dialogHandler.sendEmptyMessage(2);
				}
				if (NoticeGroupsActivity.noticeHandler != null) {
					NoticeGroupsActivity.noticeHandler.sendEmptyMessage(20);
				}
				if (Constants.isInGroup && ChatActivity.currentGroup2 != null) {
					if (ChatActivity.messageHandler != null) {
						ChatActivity.messageHandler.sendEmptyMessage(100);
					}
				}
			} else if (result == 118) {
				TaskHandler.cancelTask(-1003);
				if(MainActivity.mainUiHandler != null ){
					MainActivity.mainUiHandler.sendEmptyMessage(50);
				}
			} else if (result == 119) {
				TaskHandler.cancelTask(-1003);
				if(MainActivity.mainUiHandler != null ){
					MainActivity.mainUiHandler.sendEmptyMessage(55);
				}
			} else if (result == 120) {
				TaskHandler.cancelTask(-1003);
				if(MainActivity.mainUiHandler != null ){
					MainActivity.mainUiHandler.sendEmptyMessage(54);
				}

			} else if (result == 121) {
				if(MainActivity.mainUiHandler != null ){
					MainActivity.mainUiHandler.sendEmptyMessage(85);
				}
			} else if (result == 138) {
				if(MainActivity.mainUiHandler != null ){
					MainActivity.mainUiHandler.sendEmptyMessage(92);
				}
			} else {
				DebugLog.log("devlog", "delatTime auth="+TaskHandler.backgroundLoginDelayTime+"BackGroundLoginThreadReqStartTime="+TimerEventCodes.latestTimestamp);
			}
		} else {
			Logger.log("devlog", "auth_res2=" + result);
			if(result == 1){
				Constants.shortNum=userShortNum;
			}

			// Without an active login session, the login screen gets what=1 with the raw result in
			// the bundle, on failure as well.
			Message msg = new Message();
			msg.getData().putInt("result", result);
			msg.what = 1;
			if(LoginActivity.loginHandler!=null) {
				LoginActivity.loginHandler.sendMessage(msg);
			}
		}
		if(result==1) {
			DebugLog.log("auth_res  result=1", "");
			if (result == 1) {
				Handler handler = MainActivity.mainUiHandler;
				if (handler != null) {
					handler.sendEmptyMessage(16);
				}else{
					Handler loginHandler = LoginActivity.loginHandler;
					if (loginHandler != null) {
						loginHandler.sendEmptyMessage(6);
					}
				}
			}

			Logger.log("JNIMsgProxy", "auth_res f ");
			Logger.log("JNIMsgProxy", "auth_res g ");
			TaskHandler.startTask(-1004);
			NoticeSender.requestNoticeSync();

			// Stopping before starting restarts timer -1022 from now instead of leaving an earlier
			// run in place.
			TaskHandler.cancelTask(-1022);
			TaskHandler.startTask(-1022);

			NoticeSender.requestSynchronousData();
			// the buildings this account's device watches (geo_fencing_config_data_res registers them)
			NoticeSender.requestGeoFencingConfig(true);

			// With organization support, is_profile_ext_res is reset before message 8 asks for the
			// profile again. Otherwise message 21 is sent.
			if (NoticeSender.kickOffHandler != null && BusinessConfig.isSupportorganization) {
				is_profile_ext_res = false;
				NoticeSender.kickOffHandler.sendEmptyMessage(8);
			}else {
				if (NoticeSender.kickOffHandler != null){
					NoticeSender.kickOffHandler.sendEmptyMessage(21);
				}

			}
		}
		
		// Message 13 is sent at once when the notice screen's handler exists. Otherwise it is
		// delayed 3000 ms.
		if(NoticeSender.kickOffHandler != null && NoticeGroupsActivity.noticeHandler != null) {
			NoticeSender.kickOffHandler.sendEmptyMessage(13);
		}else if(NoticeSender.kickOffHandler != null){
			NoticeSender.kickOffHandler.sendEmptyMessageDelayed(13, 3000);
		}
		
		// Reset on every result, so the group list reloads. Only a visible notice screen gets
		// message 10.
		NoticeGroupsActivity.isLoaded = false;
		if(Constants.mContext!=null&&Constants.mContext instanceof NoticeGroupsActivity ){
			if(NoticeGroupsActivity.noticeHandler!=null){
				NoticeGroupsActivity.noticeHandler.sendEmptyMessage(10);
			}
		}
		
		if(BackgroundViewModel.dialogHandler!=null) {
			BackgroundViewModel.dialogHandler.sendEmptyMessage(2);
		}
		
		// Only for an organization login. Success clears the business message list and emergencies
		// and sets isNeedReqOrganizationData to match organization support. Dialog message 29 goes
		// out whatever the result.
		if(organization_shortnum>0) {
			if (result == 1) {
				BusinessMainActivity.isEmergency = false;
				if (BusinessMainActivity.mainHandler != null) {
					Message msg = new Message();
					msg.what = 15;
					msg.getData().putInt("result", result);
					BusinessMainActivity.mainHandler.sendMessage(msg);
				}
				if (!BusinessConfig.isSupportorganization) {
					isNeedReqOrganizationData = false;
				} else {
					isNeedReqOrganizationData = true;
				}
				BusinessLoginActivity.messageList.clear();
				emergencies.clear();
				if(MainActivity.mainUiHandler != null) {
					MainActivity.mainUiHandler.sendEmptyMessage(73);
				}

				if(BackgroundViewModel.dialogHandler != null) {
					BackgroundViewModel.dialogHandler.sendEmptyMessage(28);
				}

				if(Constants.mContext!=null&&Constants.mContext instanceof ReportEmergencyActivity){
					if(ReportEmergencyActivity.messageHandler != null){
						ReportEmergencyActivity.messageHandler.sendEmptyMessage(4);
					}
				}

			}

			if(BackgroundViewModel.dialogHandler != null) {
				BackgroundViewModel.dialogHandler.sendEmptyMessage(29);
			}

		}
		
		// Online state is set only on success. Failures do not touch it here.
		if(result==1) {
			NoticeSender.updateOnlineState(true);
		}
	}

	/**
	 * Every callback returns at once when Constants.isSiyataAlarm is set, except check_in_info, which
	 * has its own handling for that mode. Screens are reached only through static handlers, each
	 * guarded by the current Constants.mContext.
	 */

    /*********************广播发起端回调begin**************************/
    public void broadcast_alert_group_list_res(int errCode,int jsonLen,byte[] json){

        if(Constants.isSiyataAlarm){

            return;
        }

        DebugLog.d("lujingang","broadcast_alert_group_list_res len=" + jsonLen + "data="+new String(json));
        String jsonData = new String(json);
        if (Constants.mContext != null) {
            // The confirm-send screen takes precedence. The chat handler gets the list only when
            // that screen is not current and the user is in a group.
            if((Constants.mContext instanceof ConfirmSendAlertActivity) && ConfirmSendAlertActivity.uiHandler!=null) {
                Message message =new Message();
                message.what=6;
                message.getData().putString("json", jsonData);
                ConfirmSendAlertActivity.uiHandler.sendMessage(message);
            }else{
                if(Constants.isInGroup && ChatActivity.chatHandler!=null){
                    Message message =new Message();
                    message.what=114;
                    message.getData().putString("json", jsonData);
                    ChatActivity.chatHandler.sendMessage(message);
                }
            }
        }
    }

    public void bst_send_start_res(int prot_ver,byte res,String ip_port){
        DebugLog.d("lujingang","bst_send_start_res msgSeq="+prot_ver+"ipAndPort="+ip_port+"isBroadcastSendBusy="+isBroadcastSendBusy);
        if(Constants.isSiyataAlarm){

            return;
        }
    }


    public void bst_send_stop_res(int prot_ver,byte res){
        if(Constants.isSiyataAlarm){

            return;
        }

    }
    /*********************广播发起端回调end**************************/
    /*********************广播接收端回调begin**************************/
    public void bst_recv_start_res(int prot_ver,byte res, String ip_port, int alertid){
        if(Constants.isSiyataAlarm){

            return;
        }
    }

    public void bst_recv_stop_res(int prot_ver,byte res){
        if(Constants.isSiyataAlarm){

            return;
        }
    }
    /*********************广播接收端回调end**************************/

    /*********************基站广播端回调接口begin**************************/

    public void bst_epg_get_res(int prot_ver,int jsonLength,byte[] json){
        if(Constants.isSiyataAlarm){

            return;
        }
    }

    /*********************基站广播端回调接口end**************************/
    public void check_in_info(int msgSeq,int len,byte[] data) {
        DebugLog.d("lujingang","check_in_info msgSeq="+msgSeq + "data="+new String(data));
        if(Constants.isSiyataAlarm){
            try {
                JSONObject jsonObject = new JSONObject(new String(data));
                long groupId = jsonObject.getLong("group_id");
                long noticeMsgId = jsonObject.getLong("notice_msg_id");

                JSONObject checkInJsonObject = jsonObject.getJSONObject("check_in");
                String checkInSubject = checkInJsonObject.getString("check_in_subject");
                long sendTime = checkInJsonObject.getLong("send_time");
                String senderAlias = checkInJsonObject.getString("sender_alias");
                String senderName = checkInJsonObject.getString("sender_name");
                long senderUserId = checkInJsonObject.getLong("sender_user_id");
                long checkInId = checkInJsonObject.getLong("check_in_id");
                int sound = checkInJsonObject.getInt("sound");
                int is_restart_check_in = 0;
                if (checkInJsonObject.has("is_restart_check_in")) {
                    is_restart_check_in = checkInJsonObject.getInt("is_restart_check_in");
                }
                String device_uuid = "";
                // device_uuid is optional. A missing value leaves the empty string in place.
                try {
                    device_uuid = checkInJsonObject.getString("device_uuid");
                }catch (Exception e){

                }
                // A check-in whose sender_user_id equals DeviceInfo.lastSyncTime is dropped before
                // anything is stored or played.
                if(senderUserId == DeviceInfo.lastSyncTime){
                    //不提醒自己

                    return;
                }
                AlertMessage alertMessage = new AlertMessage();
                alertMessage.setSenderName(senderName);
                alertMessage.setNoticeMsgId(noticeMsgId);
                alertMessage.setSenderUserId(senderUserId);
                alertMessage.setSendTime(sendTime);
                alertMessage.setSubject(checkInSubject);
                String checkIn = checkInJsonObject.toString();
                alertMessage.setCheckInJson(checkIn);
                // Restarted check-ins (is_restart_check_in non-zero) return here, so they are
                // neither stored nor played. The field defaults to 0 when absent.
                if (is_restart_check_in != 0) {
                    return;
                }
                alertMessage.setMsgType(100);
                alertMessage.setGroupId(groupId);
                alertMessage.setDeviceUuid(device_uuid);

                //存表

                JSONObject obj = new JSONObject();

                // The stored play info carries the configured sound list and a display title built
                // from the subject. This JSON is read back below to queue the sounds.
                JSONArray array = new JSONArray(DeviceInfo.CHECKIN_SOUND_JSON);
                obj.put("sound", array);

                String display = DeviceInfo.CHECKIN_TITLE_TEMPLATE
                        .replace("{check_in_subject}", checkInSubject);
                obj.put("display", display);
                obj.put("checkIn", checkInJsonObject);
                obj.put("revLocalTime", System.currentTimeMillis());
                alertMessage.setPlayInfo(obj.toString());

                JalsaTecMsgDao tool = new JalsaTecMsgDao(MyApplication.getInstance());
                boolean result = tool.insertMessage(alertMessage);

                //已经存在不给播放
                if(!result){
                    return;
                }
                try {
                    // A non-zero retryCount bypasses the sound queue. Only the value 1 plays the
                    // default sound; any other non-zero value plays nothing here.
                    if(DeviceInfo.retryCount != 0){
                        //直接尝试播放
                        if(DeviceInfo.retryCount == 1){
                            AppBootstrap.getInstance().deviceViewModel.playDefaultSound(DeviceInfo.silenceAlertSeconds);
                        }
                    } else {
                        JSONObject jsonOb = new JSONObject(alertMessage.getPlayInfo());
                        JSONArray jsonArray = jsonOb.getJSONArray("sound");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject soundObj = jsonArray.getJSONObject(i);


                            int priority =1;
                            if(soundObj.has("priority")) {
                                priority = soundObj.getInt("priority");
                            }
                            boolean playStatus = true;
                            try {
                                // Only priority-0 sounds yield to an alert that is already
                                // playing. Sounds without a priority field count as 1 and are
                                // always queued.
                                if( priority==0 && AppBootstrap.getInstance().deviceViewModel.alertPlayer != null && AppBootstrap.getInstance().deviceViewModel.alertPlayer.isPlaying() )
                                    playStatus = false;
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            try {
                                long now = System.currentTimeMillis();
                                // A priority-0 sound is also suppressed while DeviceInfo.isRunning
                                // is set, sentAlerts is non-empty and at most 20000 ms (20 s) have
                                // passed since DeviceInfo.startTime.
                                if (playStatus == true && priority==0 && DeviceInfo.isRunning && DeviceInfo.sentAlerts.size() > 0 && (now - DeviceInfo.startTime) <= 20000)
                                {
                                    playStatus = false;
                                }
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            if(playStatus)
                            {
                                //任务入列
                                PlaySoundViewModel.pendingSounds.add(jsonArray.getJSONObject(i));
                            }
                        }

                        // If every sound was suppressed, or the array was empty, the default sound
                        // still plays, so a new check-in never passes silently.
                        if(PlaySoundViewModel.pendingSounds.size() == 0){
                            AppBootstrap.getInstance().deviceViewModel.playDefaultSound(DeviceInfo.silenceAlertSeconds);
                        }
                        else {
                            AppBootstrap.getInstance().deviceViewModel.playAlert();
                        }
                    }

                    // DeviceInfo.msgVolumeType selects the volume mode. 1 raises the music stream to
                    // its maximum, 2 only logs the level, and 3 sets a fraction of the maximum.
                    // Any other value leaves the volume alone.
                    int volumeSetting = DeviceInfo.msgVolumeType;
                    switch (volumeSetting) {
                        case 1://max强制最大音量
                            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                            int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            if(currVolume < maxVolume){
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                            break;

                        case 2:
                            AudioManager audioManager1 = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                            int sysVolume = audioManager1.getStreamVolume(AudioManager.STREAM_MUSIC);
                            DebugLog.d("JNIMsgProxy", "sysVolume="+sysVolume);
                            break;

                        case 3:
                            AudioManager audioManager2 = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                            int maxVolume1 = audioManager2.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // For example, a maximum of 15 and a msgVolumeLevel of 0.5 give 7.5, which
                            // rounds half up to 8.
                            double volume = Math.round(maxVolume1 * DeviceInfo.msgVolumeLevel);
                            DebugLog.d("JNIMsgProxy", "maxVolume=" + maxVolume1 + " volume="+volume);
                            audioManager2.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RotaryKnobEventReceiver.showUnReadPages(alertMessage);

                // The pending unread check is cancelled before a new one is scheduled, so each new
                // check-in restarts the delay.
                AppBootstrap.getInstance().cancelUnreadCheck();
                AppBootstrap.getInstance().scheduleUnreadCheck(300L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Outside Siyata mode the raw JSON is handed on unparsed, as what=23, together with
        // msgSeq.
        if(NoticeSender.kickOffHandler!=null) {
            Message message = new Message();
            message.what = 23;
            message.getData().putString("jsonData", new String(data));
            message.getData().putInt("msgSeq", msgSeq);
            NoticeSender.kickOffHandler.sendMessage(message);
        }
    }


    public void check_in_closed_info(int msgSeq,int len,byte[] data){

        if(Constants.isSiyataAlarm){

            return;
        }

        DebugLog.d("lujingang","check_in_closed_info"+new String(data));
        try {
            JSONObject jsonObject = new JSONObject(new String(data));
            long groupId = jsonObject.getLong("group_id");
            // Listeners are notified and the group detail is re-requested before any screen is
            // routed. A parse failure skips both steps but not the routing.
            for(int i =0;i<MainActivity.checkInListeners.size();i++){
                MainActivity.checkInListeners.get(i).onCheckInClosed(groupId);
            }
            NoticeSender.requestGroupDetail(groupId);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Routing precedence is manager screen (what=4), then member screen (what=2), then the
        // background handler (what=25).
        if(Constants.mContext != null  && Constants.mContext instanceof ManagerCheckInActivity && ManagerCheckInActivity.checkInHandler!=null)
        {
            Message message =new Message();
            message.what=4;
            message.getData().putString("jsonData",new String(data));
            message.getData().putInt("msgSeq", msgSeq);
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }else{
            if(Constants.mContext != null  && Constants.mContext instanceof MemberCheckInActivity && MemberCheckInActivity.messageHandler!=null) {
                Message message =new Message();
                message.what=2;
                message.getData().putString("jsonData",new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                MemberCheckInActivity.messageHandler.sendMessage(message);
            }else if(NoticeSender.kickOffHandler!=null){

                Message message =new Message();
                message.what=25;
                message.getData().putString("jsonData",new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                NoticeSender.kickOffHandler.sendMessage(message);
            }
        }
    }

    public void check_in_closed_res(int msgSeq,int len,byte[] data){
        DebugLog.d("lujingang","check_in_closed_res"+new String(data));
       
        if(Constants.isSiyataAlarm){

            return;
        }

        if(Constants.mContext != null  && Constants.mContext instanceof ManagerCheckInActivity && ManagerCheckInActivity.checkInHandler!=null)
        {
            Message message =new Message();
            message.what=2;
            message.getData().putString("jsonData",new String(data));
            message.getData().putInt("msgSeq", msgSeq);
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }else if(NoticeSender.kickOffHandler!=null){
                Message message =new Message();
                message.what=24;
                message.getData().putString("jsonData",new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                NoticeSender.kickOffHandler.sendMessage(message);
        }
        //关闭成功后手动请求新的群组详情
        try {
            JSONObject jsonObject = new JSONObject(new String(data));
            int result = jsonObject.getInt("result");
            if(result == 1){
                long groupId = jsonObject.getLong("group_id");
                NoticeSender.requestGroupDetail(groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void check_in_detail_res(int msgSeq,int len,byte[] data){
        DebugLog.d("lujingang","check_in_detail_res="+new String(data));
       
        if(Constants.isSiyataAlarm){

            return;
        }

        if(Constants.mContext != null  && Constants.isInGroup){
            if(ManagerCheckInActivity.checkInHandler!=null ) {
                Message message = new Message();
                message.what = 1;
                message.getData().putString("jsonData", new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                ManagerCheckInActivity.checkInHandler.sendMessage(message);
            }
        }

    }

    public void check_in_option_seleced_member_list_res(int msgSeq,int len,byte[] data){
        if(Constants.isSiyataAlarm){

            return;
        }
        DebugLog.d("lujingang","check_in_option_seleced_member_list_res"+new String(data)+" len="+len);
        // The manager screen and the reported-members screen can both receive the same list.
        if((Constants.mContext != null  && Constants.isInGroup)){
            if(ManagerCheckInActivity.checkInHandler!=null ) {
                Message message = new Message();
                message.what = 6;
                message.getData().putString("jsonData", new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                ManagerCheckInActivity.checkInHandler.sendMessage(message);
            }
        }

        if((Constants.mContext != null  && Constants.isInGroup)) {
            // A missing report handler ends the method. The reported-members handler is used only
            // while that activity is the current context.
            if( CheckInReportedMembersActivity.reportHandler==null){
                return;
            }

            if(Constants.mContext instanceof CheckInReportedMembersActivity) {
                Message message =new Message();
                message.what=1;
                message.getData().putString("jsonData",new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                CheckInReportedMembersActivity.reportHandler.sendMessage(message);
            }
        }
    }

    public void call_verify_res(int prot_ver,long bizmen_id,long bizmen_type){
        if(Constants.isSiyataAlarm){

            return;
        }

    }

    public void business_account_verify_res(int prot_ver,int msgSeq,byte[] data){

        if(Constants.isSiyataAlarm){

            return;
        }

    }

    public void business_offline_info(int msgSeq,int len,byte[] data){

        if(Constants.isSiyataAlarm){

            return;
        }

    }

    /**
     * 来电请求：空闲时交给idleHandler弹出来电界面，忙时回复忙
     */
    public void call_in_req(long biz_caller,byte calltype,long short_number){
        if(Constants.isSiyataAlarm){

            return;
        }else{
            DebugLog.d("lujingang","call_in_req shortNum=" + short_number + "calltype="+calltype+ "biz_caller="+biz_caller +"Constants.phoneState="+Constants.phoneState);
            // A call is answered busy (what=11 carrying the caller id) while another call or any
            // broadcast, sent or received, is active.
            if(!isCallBusy)
            {
                if(isBroadcastRecvBusy || isBroadcastSendBusy){

                    //发送BusyMsg
                    if(BackgroundViewModel.dialogHandler!=null) {
                        Message message = new Message();
                        message.what = 11;
                        message.getData().putLong("revId", biz_caller);
                        BackgroundViewModel.dialogHandler.sendMessage(message);
                    }
                }else{
                    // Call state is set before the message is posted, so the incoming-call screen
                    // sees callState=1 and a reset dial page.
                    ProtocolCodes.callState=1;
                    ProtocolCodes.dialPageState=0;
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("shortNO",short_number+"");
                    b.putInt("callType",(int)calltype);
                    b.putLong("biz_caller",biz_caller);
                    m.setData(b);
                    try {
                        // The message keeps the default what of 0. A failure to post is only
                        // logged, and callState remains 1.
                        BackgroundViewModel.idleHandler.sendMessage(m);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
            else
            {
                //发送BusyMsg
                if(BackgroundViewModel.dialogHandler!=null) {
                    Message message = new Message();
                    message.what = 11;
                    message.getData().putLong("revId", biz_caller);
                    BackgroundViewModel.dialogHandler.sendMessage(message);
                }
            }
        }
    }

    public void call_stop_in(long short_number){
        if(Constants.isSiyataAlarm){
            return;
        }

    }

    public void call_in_cancel(long short_number){
        if(Constants.isSiyataAlarm){

            return;
        }
    }

    public void call_out_res(byte state){
       
        if(Constants.isSiyataAlarm){

            return;
        }
    }

    public void call_switch_to_audio_in(){
        if(Constants.isSiyataAlarm){

            return;
        }
    }

    public void badge_count_update_info(int msgSeq,int len,byte[] data){
        if(Constants.isSiyataAlarm){

            return;
        }
        DebugLog.d("JNIMsgProxy","badge_count_update_info jsonData="+new String(data));

        if(MyApplication.messageHandler!=null) {
            Message message =new Message();
            message.what=7;
            message.getData().putString("data",new String(data));
            MyApplication.messageHandler.sendMessage(message);
        }

    }

    public void biz_alert_list_info(int alertCount, int jsonLen, byte[] json, int urlLen, byte[] url)
    {
       DebugLog.d("lujingang","v5_0_biz_alert_list_res json="+"jsonLen="+jsonLen +"urlLen="+urlLen+"alertCount="+alertCount);
        if(Constants.isSiyataAlarm){

            return;
        }

        // Alert lists are processed only for soft client type 1.
        if(Constants.softClientType != 1 ){
            return;
        }

        Bundle bundle = new Bundle();
        // JSON is attached only when present and jsonLen > 0. The URL is attached whenever it is
        // non-null, even if empty.
        if(json!= null && jsonLen  > 0){
            DebugLog.d("lujingang","v5_0_biz_alert_list_res json="+new String(json)+"alertCount="+alertCount +"urlLen="+urlLen);
            bundle.putString("alertJson",new String(json));
        }
        if(url!=null){
            DebugLog.d("lujingang","v5_0_biz_alert_list_res url="+new String(url)+"alertCount="+alertCount +"urlLen="+urlLen);
            bundle.putString("url",new String(url));
        }
        // isAlertInfo=false marks this bundle as an alert list rather than a single alert.
        bundle.putBoolean("isAlertInfo", false);
        bundle.putInt("jsonLen",jsonLen);
        AlertInfoLoader alertQueueWorker = new AlertInfoLoader();

        AlertInfoLoader.pendingAlerts.add(bundle);
        // Start processing if not already running
        if (!AlertInfoLoader.running) {
            alertQueueWorker.startProcessing();
        }
    }

	/**
	 * Entry points for check-in payloads; each method decodes jstr as JSON text with the platform
	 * default charset and passes it on to the static handlers of screens that are alive. A null
	 * handler means that screen is skipped and the data is not queued for later. Apart from
	 * checkin_read_confirm_res, every method returns or does nothing when Constants.isSiyataAlarm is
	 * set.
	 */
    /**
     * Handles a pushed check-in report. The raw payload goes to the manager and reported-member
     * screens whether or not it parses. The NoticeSender path runs only for reports that concern
     * this user and that came from another device.
     */
    public void check_in_report_info (int SessionID, int FunctionID, byte[] jstr) {

        DebugLog.a("devtrace", "check_in_report_info" + new String(jstr));
        if(Constants.isSiyataAlarm){
            return;
        }
        // Any missing key throws before the ping, so ChatActivity gets 110 only for payloads with
        // group_id, version, reported_member_num and report.check_in_id. A failure here is
        // swallowed and does not stop the forwarding below.
        try {
            JSONObject reportJson = new JSONObject(new String(jstr));
            long group_id = reportJson.getLong("group_id");
            long version = reportJson.getLong("version");
            long reported_member_num = reportJson.getLong("reported_member_num");
            JSONObject checkInObj =  reportJson.getJSONObject("report");
            long checkin_id = checkInObj.getLong("check_in_id");
            if(ChatActivity.messageHandler != null) {
                ChatActivity.messageHandler.sendEmptyMessage(110);
            }
        }catch(Exception e) {
        }

        // The unparsed text is forwarded, so a malformed payload still reaches this screen.
        if(Constants.mContext != null && ManagerCheckInActivity.checkInHandler != null){
            Message message = new Message();
            message.what = 7;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }

        if(Constants.mContext != null && CheckInReportedMembersActivity.reportHandler != null){
            Message message = new Message();
            message.what = 4;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInReportedMembersActivity.reportHandler.sendMessage(message);
        }

        if(NoticeSender.handler != null) {

            try {
                String result = new String(jstr);
                JSONObject jsonObject = new JSONObject(result);
                long group_id = jsonObject.getLong("group_id");
                long report_id = jsonObject.getLong("report_id");
                // device_uuid is optional; a missing key leaves the default in place instead of
                // aborting the report.
                String deviceUUID = "";
                try {
                    deviceUUID = jsonObject.getString("device_uuid");
                }catch (Exception e){

                }
                JSONObject memberJson = jsonObject.getJSONObject("member");
                long member_id = memberJson.getLong("member_id");
                String member_name = memberJson.getString("member_name");
                long report_by_member_id = memberJson.getLong("report_by_member_id");
                String report_by_member_name = memberJson.getString("report_by_member_name");

                // Every listed user is collected, but only a listed id equal to Constants.shortNum
                // marks this user as selected.
                boolean isSelectedMember = false;
                List<UserInfo> reportUsers = new ArrayList<UserInfo>();
                if(memberJson.has("report_users")) {
                    JSONArray reportUsersArray = memberJson.getJSONArray("report_users");
                    for (int j = 0; j < reportUsersArray.length(); j++) {
                        JSONObject reportUserJson = reportUsersArray.getJSONObject(j);
                        String user_name = reportUserJson.getString("name");
                        long user_id = reportUserJson.getLong("id");
                        UserInfo groupMemberEntity = new UserInfo();
                        groupMemberEntity.setUserName(user_name);
                        groupMemberEntity.setUserId(user_id);
                        reportUsers.add(groupMemberEntity);
                        if(user_id == Constants.shortNum){
                            isSelectedMember = true;
                        }
                    }
                }

                // A report about this user, filed by this user, or naming this user in
                // report_users is acted on. When the sender's device UUID equals this device's
                // UUID it is skipped, so a report made here is not announced again on this device.
                if((member_id == Constants.shortNum || report_by_member_id == Constants.shortNum || isSelectedMember) && !deviceUUID.equals(UUIDUtils.getDeviceUUID(MyApplication.getInstance()))) {
                    // The group detail is requested before the report fields are read. If any
                    // later field is missing, the request has still gone out but message 34 is
                    // never sent.
                    NoticeSender.requestGroupDetail(group_id);
                    JSONObject reportJson = jsonObject.getJSONObject("report");
                    long check_in_id = reportJson.getLong("check_in_id");
                    long reportTime = reportJson.getLong("report_time");
                    int check_in_option_id = reportJson.getInt("check_in_option_id");
                    String comment = reportJson.getString("comment");
                    String check_in_subject = jsonObject.getString("check_in_subject");
                    JSONArray checkInOptionsArray = jsonObject.getJSONArray("check_in_options");
                    // Stays at its default when no option id matches check_in_option_id; the first
                    // match wins.
                    String selected_check_in_option_name = "";
                    for (int k = 0; k < checkInOptionsArray.length(); k++) {
                        JSONObject checkInOptionJson = checkInOptionsArray.getJSONObject(k);
                        if(checkInOptionJson != null){
                            long temp_check_in_option_id = checkInOptionJson.getLong("check_in_option_id");
                            String temp_check_in_option_name = checkInOptionJson.getString("check_in_option");
                            if(check_in_option_id == temp_check_in_option_id){
                                selected_check_in_option_name = temp_check_in_option_name;
                                break;
                            }
                        }
                    }
                    // Message 34 carries the data twice: as JSON text under jsonData and as
                    // separate Bundle fields. report_users and the reporter id and name exist only
                    // in the JSON. Readers of either form must be changed together.
                    Message message = new Message();
                    message.what = 34;
                    JSONObject notifyJson = new JSONObject();
                    notifyJson.put("check_in_id", check_in_id);
                    notifyJson.put("comment", comment);
                    notifyJson.put("check_in_subject", check_in_subject);
                    notifyJson.put("deviceUUID", deviceUUID);
                    notifyJson.put("report_id", report_id);
                    notifyJson.put("group_id", group_id);
                    notifyJson.put("report_time", reportTime);
                    notifyJson.put("check_in_option_id", check_in_option_id);
                    notifyJson.put("selected_check_in_option_name", selected_check_in_option_name);
                    if(memberJson.has("report_users")){
                        notifyJson.put("report_users", memberJson.getJSONArray("report_users"));
                    }
                    notifyJson.put("report_by_user_id", report_by_member_id);
                    notifyJson.put("report_by_user_name", report_by_member_name);

                    message.getData().putString("jsonData", notifyJson.toString());
                    message.getData().putLong("checkInId",check_in_id);
                    message.getData().putString("comment", comment);
                    message.getData().putString("check_in_subject", check_in_subject);
                    message.getData().putString("deviceUUID", deviceUUID);
                    message.getData().putLong("report_id", report_id);
                    message.getData().putLong("group_id", group_id);
                    message.getData().putLong("report_time", reportTime);
                    message.getData().putInt("check_in_option_id", check_in_option_id);
                    message.getData().putString("selected_check_in_option_name", selected_check_in_option_name);
                    NoticeSender.handler.sendMessage(message);

                    // The sound check runs only when someone other than this user filed the
                    // report; a reporter id of 0 also skips it.
                    if(report_by_member_id != 0 && report_by_member_id != Constants.shortNum){
                        // A group that is not in the list counts as not muted
                        boolean isMuted = false;
                        // A null group list is treated the same as a group missing from the list.
                        if(NoticeGroupsActivity.groupList != null){
                            for (GroupEntity groupEntity : NoticeGroupsActivity.groupList) {
                                if(group_id == groupEntity.getGroupId()){
                                    isMuted = groupEntity.isMuted();
                                    break;
                                }
                            }
                        }
                        boolean isNeedPlaySound = true;
                        if(isMuted){
                            isNeedPlaySound = false;
                        }else{
                            // The sound is held back only while this group's chat is the current
                            // screen and the app is in the foreground. In the background it still
                            // plays.
                            if(Constants.mContext != null && Constants.mContext instanceof ChatActivity){
                                if(ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id){
                                    if(!BackgroundViewModel.isAppInBackground){
                                        isNeedPlaySound = false;
                                    }
                                }
                            }
                        }
                        // The flag is always true when this sends, because false skips the message
                        // entirely.
                        if(MainActivity.mainHandler != null && isNeedPlaySound) {
                            message = new Message();
                            message.what = 20;
                            message.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
                            MainActivity.mainHandler.sendMessage(message);
                        }
                    }

                }
            }catch(Exception e){

            }
        }
    }

    /**
     * Handles the server's answer to a report this client sent. Only result 1 is acted on, and
     * result_desc is optional. report_time is read from the top level here, but from inside report
     * in check_in_report_info.
     */
    public void check_in_report_res (int SessionID, int FunctionID, byte[] jstr) {
        DebugLog.a("devtrace", "check_in_report_res msgSeq=" + SessionID  + "data=" + new String(jstr));

        // With Constants.isSiyataAlarm set, no screen handler is notified; the only effect is the
        // rotary-knob confirmation.
        if(Constants.isSiyataAlarm){
            try{
                String result = new String(jstr);
                JSONObject jsonObject = new JSONObject(result);
                int resultCode = jsonObject.getInt("result");
                String result_desc = "";
                try {
                    result_desc = jsonObject.getString("result_desc");
                } catch (Exception e) {
                }
                long group_id = jsonObject.getLong("group_id");
                long report_id = jsonObject.getLong("report_id");
                if(resultCode == 1) {
                    JSONObject reportObj = jsonObject.getJSONObject("report");
                    long check_in_id = reportObj.getLong("check_in_id");
                    long report_time = jsonObject.getLong("report_time");
                    int check_in_option_id = reportObj.getInt("check_in_option_id");

                    // Only the report the knob is waiting for shows success. Answers for other
                    // check-ins are dropped.
                    if(check_in_id == RotaryKnobEventReceiver.pendingCheckInId){
                        RotaryKnobEventReceiver.showCheckInSuccess();
                    }
                }
            }catch(Exception e){
                Logger.a("devtrace", "check_in_report_res error=" + e.toString());
            }
            return;
        }

        // These routes are not exclusive, so one answer can reach the member, manager and chat
        // screens together. The member and chat screens must also be the current context; the
        // manager screen only needs a live handler.
        if(Constants.mContext != null && Constants.mContext instanceof MemberCheckInActivity && MemberCheckInActivity.messageHandler != null){
            Message message = new Message();
            message.what = 1;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            MemberCheckInActivity.messageHandler.sendMessage(message);
        }

        if(ManagerCheckInActivity.checkInHandler != null){
            Message message = new Message();
            message.what = 3;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }

        if(Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.messageHandler != null){
            Message message = new Message();
            message.what = 102;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            ChatActivity.messageHandler.sendMessage(message);
        }

        if(NoticeSender.handler != null) {
            try{

                String result = new String(jstr);
                JSONObject jsonObject = new JSONObject(result);
                int resultCode = jsonObject.getInt("result");
                String result_desc = "";
                try {
                    result_desc = jsonObject.getString("result_desc");
                } catch (Exception e) {
                }
                long group_id = jsonObject.getLong("group_id");
                long report_id = jsonObject.getLong("report_id");

                if(resultCode == 1) {
                    JSONObject reportObj = jsonObject.getJSONObject("report");
                    long check_in_id = reportObj.getLong("check_in_id");
                    long report_time = jsonObject.getLong("report_time");
                    int check_in_option_id = reportObj.getInt("check_in_option_id");
                    NoticeSender.requestGroupDetail(group_id);
                    Message message = new Message();
                    message.what = 30;
                    // checkInId is sent as a String here, while message 34 carries it as a long.
                    // Receivers must read it with the matching getter.
                    message.getData().putString("checkInId", ""+check_in_id);
                    message.getData().putLong("group_id", group_id);
                    message.getData().putLong("report_id", report_id);
                    message.getData().putLong("report_time", report_time);
                    message.getData().putInt("check_in_option_id", check_in_option_id);
                    NoticeSender.handler.sendMessage(message);
                }
            }catch(Exception e){
                Logger.a("devtrace", "check_in_report_res error=" + e.toString());
            }

        }

    }

    /**
     * Caches each check-in's JSON text in a per-group preferences file, "check_in_status_"
     * followed by group_id, keyed by the check-in id.
     */
    public void check_in_report_status_res (int SessionID, int FunctionID, byte[] jstr) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.a("dev", "check_in_report_status_res data=" + new String(jstr));
        try{
            // Trimmed so trailing whitespace or padding in the buffer does not break parsing.
            String result = new String(jstr).trim();
            JSONObject jsonObject = new JSONObject(result);
            long group_id = jsonObject.getLong("group_id");
            JSONArray checkInList = jsonObject.getJSONArray("check_in_list");
            SharedPreferences sharedPreferences =  MyApplication.getInstance().getSharedPreferences("check_in_status_"+group_id, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for(int i = 0; i < checkInList.length(); i++){
                JSONObject checkInJson = checkInList.getJSONObject(i);
                long check_in_id = checkInJson.getLong("id");
                String checkInOldJsonStr = sharedPreferences.getString(""+check_in_id, "");
                // The comparison is textual, so any difference in the serialized text counts as a
                // change. A check-in not stored before always counts as changed. Each changed
                // entry queues its own delayed 37, so one payload can trigger several refreshes.
                if(!checkInOldJsonStr.equals(checkInJson.toString())){
                    if(ChatActivity.messageHandler != null){
                        ChatActivity.messageHandler.sendEmptyMessageDelayed(37, 100);
                    }
                }
                editor.putString(""+check_in_id, checkInJson.toString());

            }
            // Writes happen only after the whole list parses. A JSONException mid-list leaves the
            // stored state unchanged, even though refreshes for earlier entries were already
            // queued. Only JSONException is caught; other exceptions propagate to the caller.
            editor.commit();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Routing is exclusive and the first match wins: chat, then the check-in list (each only when
     * it is the current context), then the manager screen, then the member screen (only needing a
     * live handler). Nothing is sent unless Constants.isInGroup is set. Reordering the branches
     * changes which screen receives the answer.
     */
    public void check_in_selected_status_res (int SessionID, int FunctionID, byte[] jstr) {
        DebugLog.a("devtrace", "check_in_selected_status_res msgSeq=" + SessionID + "data=" + new String(jstr));
        if(Constants.isSiyataAlarm){
            return;
        }

        if(Constants.mContext != null && Constants.isInGroup && ChatActivity.messageHandler != null && Constants.mContext instanceof ChatActivity){
            Message message = new Message();
            message.what = 103;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            ChatActivity.messageHandler.sendMessage(message);
        }else if(Constants.mContext != null && Constants.isInGroup && CheckInListActivity.messageHandler != null && Constants.mContext instanceof CheckInListActivity){
            Message message = new Message();
            message.what = 3;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInListActivity.messageHandler.sendMessage(message);
        }else if(Constants.mContext != null && Constants.isInGroup && ManagerCheckInActivity.checkInHandler != null){
            Message message = new Message();
            message.what = 5;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }else if(Constants.mContext != null && Constants.isInGroup && MemberCheckInActivity.messageHandler != null) {
            Message message = new Message();
            message.what = 3;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            MemberCheckInActivity.messageHandler.sendMessage(message);
        }
    }
    /**
     * Exclusive routing. The SMS/email setting screen receives it only while it is current;
     * otherwise the type-details screen if alive. Otherwise NoticeSender gets a bare 27 with no
     * payload or sequence number.
     */
    public void check_in_send_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_send_res msgSeq=" + SessionID + "data=" + new String(jstr));

        if(Constants.mContext != null && Constants.mContext instanceof StartCheckInSmsEmailSettingActivity && StartCheckInSmsEmailSettingActivity.resultHandler != null){
            Message message = new Message();
            message.what = 2;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            StartCheckInSmsEmailSettingActivity.resultHandler.sendMessage(message);
        }else if(CheckInTypeDetailsActivity.checkInHandler != null){
            Message message = new Message();
            message.what = 1;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeDetailsActivity.checkInHandler.sendMessage(message);
        }else if(NoticeSender.handler != null){
            NoticeSender.handler.sendEmptyMessage(27);
        }
    }

    public void check_in_status_res (int SessionID, int FunctionID, byte[] jstr) {
        DebugLog.a("devtrace", "check_in_status_res msgSeq=" + SessionID +"data=" + new String(jstr));
        if(Constants.isSiyataAlarm){
            return;
        }
        try{
            JSONObject checkInStatusObj = new JSONObject(new String(jstr));
            int result = checkInStatusObj.getInt("result");
            long group_id = checkInStatusObj.getLong("group_id");
            int check_in_status = checkInStatusObj.getInt("check_in_status");
            long check_in_id = checkInStatusObj.getLong("check_in_id");
            int check_in_query_type = checkInStatusObj.getInt("check_in_query_type");
            // Stays -1 when the check_in object or its sender_user_id is missing. A missing
            // check_in object does not abort the method here.
            long sender_user_id = -1;
            try{
                JSONObject checkInObj = checkInStatusObj.getJSONObject("check_in");
                sender_user_id = checkInObj.getLong("sender_user_id");
            }catch (Exception e){

            }

            if(check_in_query_type == 0){
                JSONObject checkInObj = checkInStatusObj.getJSONObject("check_in");
                int check_in_reported_count = checkInObj.getInt("check_in_reported_count");
                long checkInversion = checkInObj.getLong("version");

            }else{
                // For any query type other than 0, the status reaches only the chat screen, and
                // only while it is current and showing this group_id.
                if(Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.messageHandler != null){
                    if(ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id){
                        if(ChatActivity.messageHandler != null) {
                            Message message = new Message();
                            message.getData().putLong("check_in_id", check_in_id);
                            message.getData().putLong("group_id", group_id);
                            message.getData().putInt("check_in_status", check_in_status);
                            message.getData().putInt("msgSeq", SessionID);
                            message.what = 108;
                            ChatActivity.messageHandler.sendMessage(message);
                        }
                    }
                }
            }
        }catch(Exception e){

        }

    }

    public void check_in_tpl_add_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_tpl_add_res msgSeq=" + SessionID + "data=" + new String(jstr));
        // The edit screen takes precedence; NoticeSender receives the result only when the edit
        // screen has no live handler. Add and modify both fall back to NoticeSender as 28, so
        // there the two can be told apart only from the payload.
        if(CheckInTypeEditActivity.resultHandler != null){
            Message message = new Message();
            message.what = 1;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeEditActivity.resultHandler.sendMessage(message);
        }else if(NoticeSender.handler != null){
            Message message = new Message();
            message.what = 28;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            NoticeSender.handler.sendMessage(message);
        }
    }
    public void check_in_tpl_del_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_tpl_del_res msgSeq=" + SessionID +"data=" + new String(jstr));
        // Dropped when the type list screen has no live handler; there is no fallback.
        if(CheckInTypeListActivity.messageHandler != null){
            Message message = new Message();
            message.what = 2;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeListActivity.messageHandler.sendMessage(message);
        }
    }
    public void check_in_tpl_deltal_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_tpl_deltal_res msgSeq=" + SessionID + "data=" + new String(jstr));
        if(CheckInTypeListActivity.messageHandler != null){
            Message message = new Message();
            message.what = 3;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeListActivity.messageHandler.sendMessage(message);
        }
    }
    public void check_in_tpl_list_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_tpl_list_res msgSeq=" + SessionID + "data=" + new String(jstr));
        if(CheckInTypeListActivity.messageHandler != null){
            Message message = new Message();
            message.what = 1;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeListActivity.messageHandler.sendMessage(message);
        }
    }
    public void check_in_tpl_mod_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_tpl_mod_res msgSeq=" + SessionID + "data=" + new String(jstr));
        if(CheckInTypeEditActivity.resultHandler != null){
            Message message = new Message();
            message.what = 2;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeEditActivity.resultHandler.sendMessage(message);
        }else if(NoticeSender.handler != null){
            Message message = new Message();
            message.what = 28;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            NoticeSender.handler.sendMessage(message);
        }
    }
    public void checkin_pro_modify_info (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){

        }
    }

    /**
     * Unlike the other methods, this one acts only when Constants.isSiyataAlarm is set. On result
     * 1 the confirmed check-in ids are removed from the local confirm-message store. An empty or
     * all-whitespace payload is ignored.
     */
    public void checkin_read_confirm_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            try{
                String resultJson = new String(jstr).trim();
                DebugLog.a("JNIMsgProxy", "CHECKIN_READ_CONFIRM_RES resultJson=" + resultJson);
                if(!resultJson.equals("")){
                    try{
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int result = jsonObject.getInt("result");
                        if(result == 1){
                            JSONArray check_in_ids = jsonObject.getJSONArray("check_in_ids");
                            JalsaTecConfirmMsgDao dao = new JalsaTecConfirmMsgDao(MyApplication.getInstance());
                            for(int i = 0; i < check_in_ids.length(); i++){
                                // A non-numeric id throws and ends the loop, leaving the remaining
                                // ids in the store.
                                dao.deleteMessageById(check_in_ids.getLong(i));
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    public void checkin_restart_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        try{
            Logger.a("devtrace", "checkin_restart_res");
            String restartCheckInResJson = new String(jstr);
            DebugLog.a("devtrace", "checkin_restart_res="+restartCheckInResJson);

            // The raw text is forwarded under "data", not "jsonData", before parsing, so the
            // manager screen receives even a payload that fails to parse. It is sent only while
            // that screen is the current context.
            if(Constants.mContext != null && Constants.mContext instanceof ManagerCheckInActivity && ManagerCheckInActivity.checkInHandler != null){
                Message message =  new Message();
                message.what = 13;
                message.getData().putString("data", restartCheckInResJson);
                message.getData().putInt("msgSeq", SessionID);
                ManagerCheckInActivity.checkInHandler.sendMessage(message);
            }

            JSONObject restartCheckInResJsonObject = new JSONObject(restartCheckInResJson);
            int result = restartCheckInResJsonObject.getInt("result");
            // Only a successful restart refreshes the group detail.
            if(result == 1){
                long group_id = restartCheckInResJsonObject.getLong("group_id");
                NoticeSender.requestGroupDetail(group_id);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    public void checkin_unreported_member_search_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        String data = new String(jstr);
        DebugLog.a("devtrace", "checkin_unreported_memner_search_res=" + data);
        if(ManagerCheckInActivity.checkInHandler != null) {
            // Carries the payload under "data" and, unlike the other forwards, no msgSeq.
            Message message = new Message();
            message.getData().putString("data", data);
            message.what = 15;
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }
    }

	/**
	 * JNI消息代理类 - 处理来自后台的各种消息通知
	 */

    /**
     * Every callback returns at once when Constants.isSiyataAlarm is set, except the disconnect
     * handler, which has its own alarm branch. Here the message is only built and sent when
     * BusinessMainActivity's handler exists.
     */
    public void client_init_info_res(int msgSeq, byte[] initInfoStr, int len, byte[] headInfo){
        if(Constants.isSiyataAlarm)return;
        Message msg=new Message();
        msg.getData().putByteArray("listBytes", headInfo);
        msg.getData().putByteArray("configBytes",initInfoStr);
        msg.getData().putInt("num",len);
        if (BusinessMainActivity.mainHandler!=null){
            msg.what=1;
            BusinessMainActivity.mainHandler.sendMessage(msg);
        }
    }


    public void collaborative_ongoing_report_status_res(int msgSeq, int len, byte[] collaborative_status){
        if(Constants.isSiyataAlarm)return;

        try {
            // Logging is wrapped separately so a failure to build the log string cannot skip the
            // parsing that follows.
            DebugLog.log("samlee","collaborative_ongoing_report_status_res="+new String(collaborative_status));
        }catch (Exception e){
            e.printStackTrace();
        }

        try{

            String jsonStr = new String(collaborative_status);
            // The payload is trimmed before parsing.
            jsonStr = jsonStr.trim();

            if (jsonStr != null) {
                JSONObject jObj = new JSONObject(jsonStr);
                int result = jObj.getInt("result");

                MessageEntity crisisMeg = null;

                if (result == 1) {
                    boolean notifyUnread = false;
                    Map<String, String> getReportGroupIdsMap = new HashMap<String, String>();
                    JSONArray jsonArr1 = jObj.getJSONArray("collaborative_report_status");
                    if (jsonArr1 != null) {
                        for (int j = 0; j < jsonArr1.length(); j++) {
                            JSONObject send_obj = jsonArr1.getJSONObject(j);
                            long group_id = send_obj.getLong("group_id");
                            String group_name = send_obj.getString("group_name");
                            int ongoing_report_count = send_obj.getInt("ongoing_report_count");
                            long timestamp = send_obj.getLong("timestamp");
                            ConcurrentHashMap<String, MessageEntity> report_list_map = new ConcurrentHashMap<String, MessageEntity>();
                            JSONArray report_list = send_obj.getJSONArray("collaborate_report_list");

                            Long latestTimestamp = Constants.ongoingCollaborativeReportsGroupTimestamps.get(group_id + "");
                            // A group snapshot older than the last one applied for that group is
                            // discarded. One with an equal or newer timestamp replaces it.
                            if(latestTimestamp != null && timestamp < latestTimestamp){
                                //说明老服时间，抛弃错误的数据
                            }else {

                                if (report_list != null) {
                                    for (int k = 0; k < report_list.length(); k++) {

                                        JSONObject report_obj = report_list.getJSONObject(k);
                                        long report_id = report_obj.getLong("collaborate_report_id");
                                        String report_name = report_obj.getString("collaborate_report_name");
                                        int read_state = report_obj.getInt("read_state");
                                        String send_user_name = report_obj.getString("send_user_name");
                                        String send_user_alias = report_obj.getString("send_user_alias");
                                        long send_user_id = report_obj.getLong("send_user_id");
                                        long send_time = report_obj.getLong("send_time");
                                        String send_information = report_obj.getString("send_information");

                                        MessageEntity report_me = new MessageEntity();
                                        report_me.setGroupName(group_name);
                                        report_me.setGroupId(group_id);
                                        report_me.setCollaborateReportId(report_id);
                                        report_me.setCollaborateReportName(report_name);
                                        report_me.setSendInformation(send_information);
                                        report_me.setSendUserName(send_user_name);
                                        report_me.setSendUserId(send_user_id);
                                        // send_time arrives in milliseconds and is stored in
                                        // seconds, e.g. 1700000000123 becomes 1700000000.
                                        report_me.setSendTime(send_time/1000);
                                        report_me.setLastUpdateTime(send_time/1000);
                                        report_me.setMessageType((byte) 103);
                                        try{
                                            if(send_user_alias != null && !send_user_alias.equals("")){
                                                // The alias replaces the sender name only when the
                                                // group's type is 0. Any failure here is swallowed
                                                // so the report is still added.
                                                if(NoticeGroupsActivity.groupTypeMap.get(group_id+"") != null && NoticeGroupsActivity.groupTypeMap.get(group_id+"") == 0){
                                                    report_me.setSendUserName(send_user_alias);
                                                    report_me.setUseAlias(true);
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }


                                        // Reports already listed in completedTeamXReportsIDs are
                                        // left out of the group's map and raise no alert.
                                        if (Constants.completedTeamXReportsIDs.get(report_id + "") == null) {
                                            report_list_map.put(report_id + "", report_me);
                                            if (read_state == 2) {
                                                SharedPreferences collaborativeReportStartPreferences = MyApplication.getInstance().getSharedPreferences(Constants.account + "received_collaborative_report_start", Context.MODE_PRIVATE);
                                                // A stored value of -1 means this report has not
                                                // been seen before. The entry is written right
                                                // after, so a report alerts at most once per
                                                // account.
                                                long  report_start_time = collaborativeReportStartPreferences.getLong(report_me.getMessageId() +"",-1L);

                                                SharedPreferences.Editor editor = collaborativeReportStartPreferences.edit();
                                                editor.putLong(report_me.getMessageId()+"",report_me.getMessageId());
                                                editor.commit();

                                                // Reports whose sender id equals Constants.shortNum
                                                // never become alerts.
                                                if(report_start_time == -1L && report_me.getSendUserId() != Constants.shortNum) {
                                                    boolean isHasInAlarmUpdateList = false;
                                                    for (int y = 0; y < MainActivity.alarmUpdateList.size(); y++) {
                                                        // A report already in alarmUpdateList is not added
                                                        // again, so repeated snapshots don't duplicate it.
                                                        if (MainActivity.alarmUpdateList.get(y).getMessageId() == report_me.getMessageId()) {
                                                            isHasInAlarmUpdateList = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isHasInAlarmUpdateList) {
                                                        if (report_me.getSendUserId() != Constants.shortNum) {
                                                            // Only the last qualifying report across all groups
                                                            // is kept, so one callback yields at most one alert
                                                            // below.
                                                            crisisMeg = report_me;
                                                        }
                                                        MainActivity.alarmUpdateList.add(report_me);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                getReportGroupIdsMap.put(group_id+"",group_id+"");
                                // The group's report map is replaced wholesale, so reports missing
                                // from the latest snapshot drop out of the ongoing set.
                                Constants.ongoingCollaborativeReports.put(group_id + "", report_list_map);
                                Constants.ongoingCollaborativeReportsGroupTimestamps.put(group_id + "", timestamp);
                                notifyUnread = true;

                            }

                        }
                    }

                    if (notifyUnread) {
                        // If the group list screen is current, it refreshes. Otherwise the open
                        // chat's title refreshes, but only when that chat's group was updated in
                        // this snapshot.
                        if(Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.noticeHandler != null) {
                            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
                        }else if(Constants.isInGroup){
                            if(getReportGroupIdsMap.get(Constants.inGroupId +"") != null){
                                if (ChatActivity.chatHandler != null) {// 更新标题
                                    ChatActivity.chatHandler.sendEmptyMessage(132);
                                }
                            }
                        }
                    }

                }
                // The alert messages are sent only when a new, unseen report from another user was
                // found in this snapshot.
                if (crisisMeg != null) {
                    if (MainActivity.mainHandler != null) {
                        Message msg = new Message();
                        msg.what = 33;
                        // The read state is set before serializing, so the handler receives the
                        // entity already marked as read.
                        crisisMeg.setReadState(1);
                        msg.getData().putSerializable("messageEntity",crisisMeg);
                        MainActivity.mainHandler.sendMessage(msg);
                    }
                    boolean isMuted = false;
                    if(NoticeGroupsActivity.groupList != null) {
                        for (final GroupEntity groupEntity : NoticeGroupsActivity.groupList) {
                            if (crisisMeg.getGroupId() == groupEntity.getGroupId()) {
                                if (groupEntity.isMuted()) {
                                    isMuted = true;
                                }
                                break;
                            }
                        }
                    }

                    // The sound plays only when the report is from another user and its group is
                    // not muted. A group not found in groupList counts as not muted.
                    if (crisisMeg.getSendUserId() != Constants.shortNum && !isMuted) {
                        if (MainActivity.mainHandler != null) {
                            Message message = new Message();
                            message.getData().putBoolean("isNeedPlaySound",true);
                            message.getData().putBoolean("isCheckInSound",true);
                            message.what = 20;
                            MainActivity.mainHandler.sendMessage(message);
                        }
                    }
                    if (MainActivity.mainHandler != null) {
                        if(crisisMeg.getSendUserId() != Constants.shortNum) {
                            Message message = new Message();
                            message.what = 107;
                            MainActivity.mainHandler.sendMessage(message);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void collaborative_report_close_info(int msgSeq, int len, byte[] close_info){
        if(Constants.isSiyataAlarm)return;

        try {
            DebugLog.log("samlee","collaborative_report_close_info="+new String(close_info));
        }catch (Exception e){
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("data",close_info);
        bundle.putInt("messageType",3);
        // Bundles are queued first; a new handler drains the queue only when
        // collaborativeDelRunning is false. messageType is 1 for start, 2 for submit and 3 for
        // close.
        CollaborativeReportHandler.pendingBundles.add(bundle);
        if(!CollaborativeReportHandler.collaborativeDelRunning) {
            new CollaborativeReportHandler().processPending();
        }
    }

    public void collaborative_report_start_info(int msgSeq, int len, byte[] start_info){
        if(Constants.isSiyataAlarm)return;

        try {
            DebugLog.log("samlee","collaborative_report_start_info="+new String(start_info));
        }catch (Exception e){
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("data",start_info);
        bundle.putInt("messageType",1);
        // Queued with messageType 1; see the close handler for the queue rule.
        CollaborativeReportHandler.pendingBundles.add(bundle);
        if(!CollaborativeReportHandler.collaborativeDelRunning) {
            new CollaborativeReportHandler().processPending();
        }
    }

    public void collaborative_report_submit_info(int msgSeq, int len, byte[] submit_info){
        if(Constants.isSiyataAlarm)return;

        try {
            Logger.log("samlee","collaborative_report_submit_info="+new String(submit_info));
        }catch (Exception e){
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putByteArray("data",submit_info);
        // Queued with messageType 2; see the close handler for the queue rule.
        bundle.putInt("messageType",2);
        CollaborativeReportHandler.pendingBundles.add(bundle);
        if(!CollaborativeReportHandler.collaborativeDelRunning) {
            new CollaborativeReportHandler().processPending();
        }
    }
    
    /**
     * 处理签到相关回调
     */
    // 已完成签到列表响应
    public void completed_checkin_list_res(int errorCode, int len, byte[] listStr){
        if(Constants.isSiyataAlarm)return;
        // Without a list screen handler, the response is dropped.
        if(CheckInListActivity.messageHandler==null)return;
        Message msg=new Message();
        msg.what=2;
        String complete= new String(listStr).toString();
        DebugLog.log("samlee", "completed_checkin_list_res=" + complete);
        msg.getData().putString("data",complete);
        // The errorCode travels under the bundle key "msgSeq".
        msg.getData().putInt("msgSeq",errorCode);
        CheckInListActivity.messageHandler.sendMessage(msg);
    }
    
    /**
     * API获取响应，保存各种API URL地址和配置信息
     * @param errorCode 错误码
     * @param len 数据长度
     * @param jsonStr JSON字符串
     */
    public void jalsatec_api_get_res(int errorCode, int len, byte[] jsonStr){

        if(Constants.isSiyataAlarm)return;

        String result = null;
        try {
            result = new String(jsonStr);
            result = result.trim();
            Logger.log("samlee","JALSATEC_API_GET_RES jsonStr="+result);
            JSONObject jObj = new JSONObject(result);
            int ret = jObj.getInt("result");
            if (ret == 1){
                //缓存
                try {
                    // The raw response is cached under the account before any field is read, so a
                    // later field failure does not lose the cached copy.
                    SharedPreferences.Editor apiEditor =MyApplication.getInstance().getSharedPreferences(Constants.account + "_api",Context.MODE_PRIVATE).edit();
                    apiEditor.putString("json_data", result);
                    apiEditor.commit();
                }catch (Exception e){}
                try{
                    // Each field is read in its own try, so a missing key leaves that URL at its
                    // previous value and the other fields still update.
                    if(jObj.has("watch_scan_api_url")){
                        Constants.watch_scan_api_url=jObj.getString("watch_scan_api_url");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.ROSTER_EVENT_MAIN_API=jObj.getString("roster_event_api_url");
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    Constants.URL_DRILL_ALERT_DESCRIPTION=jObj.getString("drill_details_api_url");
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    //api的主目录
                    Constants.api_service_main_url=jObj.getString("api_service_main_url");
                    Constants.emergency_main_api_url=Constants.api_service_main_url+"/v1.0/proxy/getDataSourceFromProxy";
                    Constants.TeamXAPIUrl=Constants.api_service_main_url+"/v2.0/taskM/";
                    Constants.academy_api_url=Constants.api_service_main_url+"/v1.0/academy/";
                    Constants.assessAPIUrl=Constants.api_service_main_url+"/v1.0/safetyAssessment/";
                    Constants.REUNIFICATION_STUDENT_INFO_API=Constants.api_service_main_url+"/v1.0/roster/";
                    Constants.QR_CODE_INFO_API=Constants.api_service_main_url+"/v1.0/safetyIPassApp/";
                    Constants.JALSATEC_CONFIG_API=Constants.api_service_main_url+"/v1.0/cgConfig/";
                    Constants.MBTILES_REQ_API=Constants.api_service_main_url+"/ecomm-biz-http/icontrol/http/monitor/eoc/v1.0/getMbitlesMetaDataByApp";
                    Constants.REUNIFICATION_SITE_MBTILES_REQ_API=Constants.api_service_main_url+"/reunification-service/http/reunification/v1.0/getEventSiteMbTilesMetaDataByApp";

                }catch (JSONException e){
                    e.printStackTrace();
                }

                try{
                    Constants.de_escaltion_api_main_url=jObj.getString("de_escalation_api_main_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.alert_details_api_main_url=jObj.getString("alert_details_api_main_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.map_api_main_url=jObj.getString("map_api_main_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.site_assessment_main_url=jObj.getString("site_assessment_main_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.threat_assessment_main_url=jObj.getString("threat_assessment_main_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.sms_detail_url=jObj.getString("sms_detail_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.email_detail_url=jObj.getString("email_detail_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // the account's own page (the me tab's name row, the scanner's my QR code) and a
                // scanned code's page, which the screens read and nothing else set
                try{
                    Constants.my_user_info_api_url=jObj.getString("my_user_info_api_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.message_scan_api_url=jObj.getString("message_scan_api_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Sent only when result is 1. Parse errors in the outer block are swallowed, so a
                // bad response sends nothing.
                if (MainActivity.mainHandler!=null)
                    MainActivity.mainHandler.sendEmptyMessage(112);

            }
        }catch (Exception ex){
        }
    }
    
    /**
     * 处理新闻和Tips消息
     * @param errorCode 错误码
     * @param len 数据长度
     * @param newsStr 新闻数据
     */
    public void jalsatec_news_res(int errorCode, int len, byte[] newsStr) {

        // This is logged before the alarm-mode check, so it appears even when the callback is
        // ignored.
        Logger.log("JNIMsgProxy", "jalsatec_news_res len="+len);

        if(Constants.isSiyataAlarm)return;

        List<ReportBundle> reportBundles = new ArrayList<ReportBundle>();
        List<String> deleteTipIDs = new ArrayList<String>();
        // Wire format: a 2-byte record count, then per record a 1-byte type, a 2-byte body length
        // and the body. With a count of 2, the first header sits at index 2 and its body starts at
        // 5; the next header follows right after that body.
        if (len > 0) {
            try {
                // 1、截取新闻条数
                byte[] bySize = new byte[2];
                System.arraycopy(newsStr, 0, bySize, 0, 2);
                int index = 2;
                int size = ByteUtil.bytesToShort(bySize, 0);
                // 2、截取具体新闻内容
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        // 1、截取新闻类型
                        byte[] bySeq = new byte[1];
                        System.arraycopy(newsStr, index, bySeq, 0, 1);
                        byte seq = bySeq[0];
                        // 2、截取每条新闻具体内容的长度
                        byte[] byLen = new byte[2];
                        System.arraycopy(newsStr, index + 1, byLen, 0, 2);
                        index += 3;
                        int len2 = ByteUtil.bytesToShort(byLen, 0);
                        // 3、截取每条新闻具体内容
                        byte[] byInfo = new byte[len2];
                        System.arraycopy(newsStr, index, byInfo, 0, len2);
                        index += len2;
                        Logger.log("samlee", "jalsatec_news_res seq=" + seq +
                                "length=" + len2 + "index=" + index + "count=" + size);

                        if (len2 > 0) {
                            switch (seq) {
                                case 1:
                                    int result = ByteUtil.bytesToInt(byInfo, 0);
                                    DebugLog.log("jalsatec_news_res","jalsatec_news_res result="+result);
                                    // A result other than 1 returns from the whole method, so
                                    // bundles and deletions parsed from earlier records are
                                    // neither dispatched nor stored.
                                    if(result != 1){
                                        return;
                                    }
                                    TaskHandler.startTask(-1022);
                                    break;
                                case 2://新闻推送
                                    byte[] bytype = new byte[1];
                                    byte[] byStrid = new byte[32];
                                    byte[] byInt = new byte[4];
                                    byte[] byContent = new byte[4];
                                    System.arraycopy(byInfo, 0, bytype, 0, 1);
                                    System.arraycopy(byInfo, 0 + 1, byStrid, 0, 32);
                                    System.arraycopy(byInfo, 0 + 1 + 32, byInt, 0, 4);
                                    // Type 2 body layout: 1 byte type, 32 bytes id, 4 bytes date,
                                    // 4 bytes content length, then the content. So the length
                                    // field starts at offset 37 and the content at 41.
                                    System.arraycopy(byInfo, 0 + 1 + 32 + 4, byContent, 0,
                                            4);
                                    byte type = bytype[0];
                                    String strid = ByteUtil
                                            .getStringFromByteArray(byStrid, 0, 32);
                                    int iInt = ByteUtil.bytesToInt(byInt, 0);
                                    int contentLen = ByteUtil.bytesToInt(byContent, 0);
                                    byte[] byNewsContent = new byte[contentLen];
                                    System.arraycopy(byInfo, 0 + 1 + 32 + 8,
                                            byNewsContent, 0, contentLen);
                                    String newsContent = ByteUtil
                                            .getStringFromByteArray(byNewsContent, 0,
                                                    contentLen);
                                    Logger.log("JNIMsgProxy",
                                            "jalsatec_news_res newsType=" + type);
                                    Logger.log("JNIMsgProxy",
                                            "jalsatec_news_res newsId=" + strid);
                                    Logger.log("JNIMsgProxy",
                                            "jalsatec_news_res newsDate=" + iInt);
                                    Logger.log("JNIMsgProxy",
                                            "jalsatec_news_res contentLength=" + contentLen);
                                    Logger.log("JNIMsgProxy",
                                            "jalsatec_news_res newsContent=" + newsContent);

                                    ReportBundle reportBundle = new ReportBundle();
                                    reportBundle.setNewsId(strid);
                                    reportBundle.setNewsType(type);
                                    reportBundle.setNewsDate(iInt);
                                    reportBundle.setNewsContent(newsContent);
                                    reportBundles.add(reportBundle);
                                    break;
                                case 3://新闻删除
                                    byte[] bynewsNum = new byte[2];
                                    System.arraycopy(byInfo, 0, bynewsNum, 0, 2);
                                    int newsNum = ByteUtil.bytesToShort(bynewsNum, 0);
                                    Logger.log("JNIMsgProxy", "jalsatec_news_res newsIdNum:"
                                            + newsNum);
                                    if (newsNum > 0) {
                                        for (int j = 0; j < newsNum; j++) {
                                            byte[] byNewsId = new byte[32];
                                            // Type 3 body is a 2-byte id count followed by 32-byte
                                            // ids, so id j starts at 2 + 32*j; for example, the
                                            // second id (j=1) starts at offset 34.
                                            System.arraycopy(byInfo, 0 + (j * 32) + 2,
                                                    byNewsId, 0, 32);
                                            String deleteNewsId = ByteUtil.getStringFromByteArray(
                                                    byNewsId, 0, 32);
                                            Logger.log("JNIMsgProxy",
                                                    "jalsatec_news_res deleteNewsId="
                                                            + deleteNewsId);
                                            deleteTipIDs.add(deleteNewsId);
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log("jalsatec_news_res error", "error=" + e.toString());
            }
        }

        // 已被删除的新闻不再分发
        Iterator<ReportBundle> reportBundleIterator = reportBundles.iterator();
        // A news item whose id also appears in this batch's delete list is dropped, so it is never
        // delivered. The delete ids themselves are still passed on.
        while (reportBundleIterator.hasNext()){
            String deleteItem = reportBundleIterator.next().getNewsId();
            if(deleteTipIDs.contains(deleteItem)){
                reportBundleIterator.remove();
            }
        }

        // When any listener is registered, it receives the batch instead of the database. The
        // insert, the unread counter and the image preload below are then skipped entirely.
        if (NEWS_LISTENERS.size()>0) {
            for (NewsListener listener:NEWS_LISTENERS){
                listener.onNewsReceived(reportBundles,deleteTipIDs);
            }
            return;
        }

        NewsDao newsDao=new NewsDao();
        int newCount=newsDao.insertNews(reportBundles);
        newsDao.deleteByIds(deleteTipIDs);

        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(Constants.account + "unread_info",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The unread count under key "-2" accumulates: it grows by the number of rows the insert
        // reports as new.
        editor.putInt("-2", preferences.getInt("-2", 0) + newCount);
        editor.commit();

        new ImagePreloadThread(reportBundles).start();
    }


    // 删除标签响应
    public void delete_tip_res(int msgSeq,int len,byte[] datab ){
        Logger.log("samlee", "delete_tip_res msgSeq"+msgSeq +"len="+len);
        if (Constants.isSiyataAlarm)return;
        // Without a tips screen handler, the response is dropped.
        if(TipsManageActivity.tipHandler==null)return;
        Message msg=new Message();
        msg.getData().putInt("len", len);
        msg.getData().putByteArray("data", datab);
        msg.getData().putInt("msgSeq", msgSeq);
        msg.what=4;
        TipsManageActivity.tipHandler.sendMessage(msg);
    }

    /**
     * 处理连接断开消息
     */
    public void disconnect_info(){
        // In alarm mode, the device is marked uninitialized, the login throttle is reset to 0, and
        // a re-login starts. None of the regular offline handling below runs.
        if(Constants.isSiyataAlarm){
            com.jalsatec.alarm.utils.DeviceInfo.isInitialized = false;
            if(com.jalsatec.alarm.MainActivity.handler != null){
                com.jalsatec.alarm.MainActivity.handler.sendEmptyMessage(6);
            }
            com.jalsatec.alarm.viewmodel.LoginViewModel.lastLoginTime = 0L;
            if(com.jalsatec.alarm.application.AppBootstrap.getInstance() != null){
                com.jalsatec.alarm.application.AppBootstrap.getInstance().reLogin();
            }
            return;
        }
        // The offline flag and the sync flags are reset before any UI handler is notified, so the
        // handlers see the offline state.
        Constants.isOffline = true;// 设为断网状态
        NoticeGroupsActivity.isMessageSyncing = false;
        NoticeGroupsActivity.isTitleUpdating = false;
        MyApplication.getInstance().stopPing();

        if (NoticeSender.uiHandler != null)
            NoticeSender.uiHandler.sendEmptyMessage(2);

        // The login time is reset to 0 between the two uiHandler messages, so message 1 is handled
        // after the reset.
        LoginService.lastLoginTime = 0;
        if (NoticeSender.uiHandler != null)
            NoticeSender.uiHandler.sendEmptyMessage(1);

        if(NoticeGroupsActivity.noticeHandler != null){
            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(5);
        }

        if (FastAlertActivity.fastAlertHandler != null)
            FastAlertActivity.fastAlertHandler.sendEmptyMessage(6);

        DebugLog.log("JNIMsgProxy", "offline_info");
        // The background tasks run only while the app is in the background. Their failures are
        // caught so disconnect handling still completes.
        if (MyApplication.isAppInBackground()) {
            try {
                TaskHandler.startTask(-1041);
                TaskHandler.startTask(-1040);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void emergency_update_info(byte len, byte[] byeraseFlag, byte[] newEmergencyInfo,
                                      int dataLen, byte[] data){
        // The payload is not read; only message 22 is signalled to uiHandler.
        if(Constants.isSiyataAlarm)return;
        if(NoticeSender.uiHandler!=null){
            NoticeSender.uiHandler.sendEmptyMessage(22);
        }
    }

    /**
     * Handles the reply to a sent alert. a is the message sequence and b the alert id, as logged
     * and forwarded below.
     */
    public void enhanced_alert_res(int a, int b, byte result, int silence_mode, byte[] bcc, int all_on_off, long silence_time) {
        // if send alert res
        DebugLog.log("lujingang", "enhanced_alert_res result=" + result + "is_alert_report_res=" + ReportEmergencyActivity.pendingReset + "alertId=" + b + "msgSeq=" + a + "silence_mode=" + all_on_off + "silence_time=" + silence_time);
        // Siyata builds only update DeviceInfo here; they never notify the UI handlers or the
        // report screen, and never touch pendingReset.
        if (Constants.isSiyataAlarm) {
            // local_silence_time only moves forward, so a response whose silence_time is equal to
            // or older than the last one applied is ignored. It starts at 0, so the first positive
            // value is always applied.
            if (local_silence_time < silence_time) {
                local_silence_time = silence_time;
                // With mute on, lastErrorCode is set to 1 only while retryCount is 0; a nonzero
                // retryCount is forced to 1 instead. With mute off, both are reset to 0.
                if (all_on_off == 1) {
                    if (DeviceInfo.retryCount == 0) {
                        DeviceInfo.lastErrorCode = 1;
                    } else {
                        DeviceInfo.retryCount = 1;
                    }
                } else {
                    DeviceInfo.retryCount = 0;
                    DeviceInfo.lastErrorCode = 0;
                }
            }
        } else {
            // The silence update runs for every response, even when the report part below returns
            // early on pendingReset.
            if (local_silence_time < silence_time) {
                local_silence_time = silence_time;
                if (all_on_off == 1) {
                    Constants.onLineMute = 1;
                } else {
                    Constants.onLineMute = 0;
                }
                // Each screen's handler is null while that screen does not exist, so each send is
                // guarded separately; the what codes differ per handler.
                if (BusinessMainActivity.mainHandler != null) {
                    BusinessMainActivity.mainHandler.sendEmptyMessage(31);
                }
                if (NoticeGroupsActivity.noticeHandler != null) {
                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
                }
                if (FastAlertActivity.fastAlertHandler != null) {
                    FastAlertActivity.fastAlertHandler.sendEmptyMessage(9);
                }
            }
            // Only the first response after pendingReset was cleared reaches the report screen.
            // Later responses return here until the flag is cleared again.
            if (ReportEmergencyActivity.pendingReset) return;
            ReportEmergencyActivity.pendingReset = true;

            Message msg = new Message();
            Bundle bundle = new Bundle();
            // result is a signed byte in -128..127, so this matches only 127, which is reported as
            // 2. Negative codes pass through unchanged.
            if (result >= 127) {
                bundle.putByte("result", (byte) 2); // fix result code 127
            } else {
                bundle.putByte("result", result);
            }
            bundle.putInt("id", b);
            bundle.putInt("msgSeq", a);
            msg.setData(bundle);
            msg.what = 1;
            if (ReportActivity.reportHandler != null) {
                ReportActivity.reportHandler.sendMessage(msg);
            }
        }
    }

    public void fast_alert_list_get_res(int a, int b, byte[] res) {
        if(Constants.isSiyataAlarm){
            return;
        }

        try {
            DebugLog.log(
                    "fast_alert_list_get_res",
                    new String(res).toString());
            SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("fast_alert_types_" + Constants.account, Context.MODE_PRIVATE);
            SharedPreferences.Editor er = sp.edit();
            er.putString("jsonData", new String(res).toString());
            er.commit();

            if (NoticeGroupsActivity.noticeHandler != null) {
                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(26);
            }
            if (BusinessMainActivity.mainHandler != null) {
                BusinessMainActivity.mainHandler.sendEmptyMessage(34);
            }
            if (MeActivity.handler != null) {
                MeActivity.handler.sendEmptyMessage(1);
            }
            if (MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(99);
            }
        } catch (Exception e) {
        }
    }

    public void fast_alert_data_res(int a, int b, byte[] bcc) {
        if(Constants.isSiyataAlarm){
            return;
        }

        String data = new String(bcc);
        DebugLog.log("lujingang", "fast_alert_data_res " + data);
        SharedPreferences sp1 = MyApplication.getInstance().getSharedPreferences("fast_alert_types_" + Constants.account, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp1.edit();
        editor.putString("fast_alert_data", data);
        editor.commit();

        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(99);
        }

    }

    public void fast_alert_send_res(int a, int b, byte[] res) {
        if(Constants.isSiyataAlarm){
            return;
        }

        try {
            DebugLog.log("fast_alert_send_res",
                    new String(res).toString());
        } catch (Exception e) {
        }

        // ConfirmSendAlertActivity's handler acts only on the reply whose msgSeq matches the alert
        // it sent (alertMsgSeq); it compares on the main thread, where the sender has kept that
        // number, since the reply can arrive before the send returns it. This is independent of
        // the chain below, so one reply can reach both it and one of the other screens.
        if (Constants.mContext != null && Constants.mContext instanceof ConfirmSendAlertActivity) {
            if (ConfirmSendAlertActivity.uiHandler != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.getData().putString("jsonData", new String(res).toString());
                msg.getData().putInt("msgSeq", a);
                ConfirmSendAlertActivity.uiHandler.sendMessage(msg);
            }
        }
        // At most one of these receives the reply: SendAlertLocationActivity if it is the current
        // context, else FastAlertActivity if its handler exists, else MainActivity.
        if (Constants.mContext != null && Constants.mContext instanceof SendAlertLocationActivity
                && SendAlertLocationActivity.uiHandler != null) {
            Message msg = new Message();
            msg.what = 3;
            msg.getData().putString("jsonData", new String(res).toString());
            msg.getData().putInt("msgSeq", a);
            SendAlertLocationActivity.uiHandler.sendMessage(msg);
        } else {
            if (FastAlertActivity.fastAlertHandler != null) {// if has
                // fast_alert_activity
                // on view
                Message msg = new Message();
                msg.what = 4;
                msg.getData().putString("jsonData", new String(res).toString());
                msg.getData().putInt("msgSeq", a);
                FastAlertActivity.fastAlertHandler.sendMessage(msg);
            } else {// if no exist fast_alert_activity on view
                if (MainActivity.mainHandler != null) {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.getData().putString("jsonData", new String(res).toString());
                    msg.getData().putInt("msgSeq", a);
                    MainActivity.mainHandler.sendMessage(msg);
                }
            }
        }


    }

    public void geo_fencing_area_regist_res(int a, int b, byte[] bcc) {
        DebugLog.log("JNIMsgProxy", "geo_fencing_area_regist_res jsonData=" + new String(bcc));
    }

    /**
     * Drops stored entry/exit records for buildings no longer in the server's geofence list, then
     * stores the raw response.
     */
    public void geo_fencing_config_data_res(int a, int b, byte[] bcc) {
        String jsonData = new String(bcc);
        isGeoConfigDataRes = true;
        DebugLog.log("JNIMsgProxy", "geo_fencing_config_data_res jsonData=" + jsonData);
        try {
            SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE);

            Map<String, LocationInfo> locMapLocal = new HashMap<String, LocationInfo>();
            String geoEntryOrExitDataJson = sp.getString("geoEntryOrExitData", "");
            DebugLog.log("JNIMsgProxy", "geo_fencing_config_data_res geoEntryOrExitData=" + geoEntryOrExitDataJson);
            // With no stored entry/exit data, pruning is skipped and only the raw response is
            // saved below.
            if (!geoEntryOrExitDataJson.equals("")) {
                //保存本地数据到集合中
                JSONArray geoEntryOrExitDataArr = new JSONArray(geoEntryOrExitDataJson);
                for (int i = 0; i < geoEntryOrExitDataArr.length(); i++) {
                    JSONObject geoEntryOrExitDataJb = geoEntryOrExitDataArr.getJSONObject(i);
                    String building_uuid = geoEntryOrExitDataJb.getString("building_uuid");
                    int type = geoEntryOrExitDataJb.getInt("type");

                    LocationInfo locInfo = new LocationInfo();
                    locInfo.setRegion(building_uuid);
                    locInfo.setIndex(type);

                    // Keyed by building_uuid, so a duplicate uuid in the stored array keeps only
                    // its last record.
                    locMapLocal.put(building_uuid, locInfo);
                }

                // Pruning only happens when local records exist and the server reports result 1;
                // any other result leaves the stored records as they are.
                if (locMapLocal.size() > 0) {
                    JSONObject regJsonOb = new JSONObject(jsonData);
                    int result = regJsonOb.getInt("result");
                    if (result == 1) {
                        JSONArray regJsonArr = regJsonOb.getJSONArray("geofences");

                        //从后台响应数据中保存新的数据
                        Map<String, LocationInfo> locMap = new HashMap<String, LocationInfo>();
                        for (int i = 0; i < regJsonArr.length(); i++) {
                            JSONObject buildingOb = regJsonArr.getJSONObject(i);
                            String building_name = buildingOb.getString("building_name");
                            String building_uuid = buildingOb.getString("building_uuid");
                            double radius = buildingOb.getDouble("radius");
                            double latitude = buildingOb.getDouble("latitude");
                            double longitude = buildingOb.getDouble("longitude");
                            long update_time = buildingOb.getLong("update_time");

                            LocationInfo locInfo = new LocationInfo();
                            locInfo.setCity(building_name);
                            locInfo.setRegion(building_uuid);
                            locInfo.setAccuracy(radius);
                            locInfo.setLatitude(latitude);
                            locInfo.setLongitude(longitude);
                            locInfo.setTimestamp(update_time);

                            // A uuid repeated in the server list keeps its last entry.
                            locMap.put(building_uuid, locInfo);
                        }


                        boolean isChangedGeoData = false;
                        Set set = locMapLocal.keySet();
                        Iterator<String> it = set.iterator();
                        while (it.hasNext()) {
                            String uuid = it.next();
                            if (locMap.get(locMapLocal.get(uuid).getRegion()) == null) {
                                it.remove();//循环遍历时有增删操作会出现ConcurrentModificationException异常
                                isChangedGeoData = true;
                            }
                        }
                        //如果有删除则重新保存本地
                        if (isChangedGeoData) {
                            SharedPreferences.Editor editor = sp.edit();
                            Set set2 = locMapLocal.keySet();
                            Iterator<String> it2 = set2.iterator();
                            JSONArray jsonArr = new JSONArray();
                            while (it2.hasNext()) {
                                String uuid = it2.next();
                                LocationInfo euLoc = locMapLocal.get(uuid);
                                String building_uuid = euLoc.getRegion();
                                int type = euLoc.getIndex();

                                JSONObject geoDataJson = new JSONObject();
                                geoDataJson.put("building_uuid", building_uuid);
                                geoDataJson.put("type", type);
                                jsonArr.put(geoDataJson);
                            }
                            DebugLog.log("JNIMsgProxy", "saveGeoEntryOrExitData geoEntryOrExitData=" + jsonArr.toString());
                            editor.putString("geoEntryOrExitData", jsonArr.toString());
                            editor.commit();
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The raw response is saved even when result is not 1 or when it failed to parse.
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("geofences", jsonData);
        editor.commit();

        if (MyApplication.messageHandler != null) {
            Message msg = new Message();
            msg.what = 4;// save latest data
            msg.getData().putString("registerData", jsonData);
            MyApplication.messageHandler.sendMessage(msg);
        }
    }

    public void get_reunification_status_res(int a, int b, byte[] bcc) {
        if (Constants.isSiyataAlarm) {
            return;
        }

        // softClientType 2 ignores reunification status entirely.
        if (Constants.softClientType == 2) {
            return;
        }

        try {
            Logger.log("lujingang", "get_reunification_status_res =" + new String(bcc));
            JSONObject json_obj = new JSONObject(new String(bcc));
            long group_id = json_obj.getLong("group_id");
            int reunification_state = json_obj.getInt("reunification_state");
            // reunification_id stays 0 when the field is absent.
            long reunification_id = 0l;
            if (json_obj.has("reunification_id")) {
                reunification_id = json_obj.getLong("reunification_id");
            }

            // State 0 removes the group and state 1 adds it; any other value changes nothing, but
            // the screens below are still notified.
            if (reunification_state == 0) {
                MainActivity.ongoingReunifications.remove("" + group_id);
            } else if (reunification_state == 1) {
                TimeRange tr = new TimeRange();
                tr.setGroupId(group_id);
                tr.setReunificationId(reunification_id);
                List<PlaceInfo> psl = new ArrayList<>();

                // If a site entry fails to parse, the sites read before it are kept and the
                // TimeRange is still stored.
                try {
                    if (json_obj.has("sites")) {
                        JSONArray sitesArr = json_obj.getJSONArray("sites");
                        for (int z = 0; z < sitesArr.length(); z++) {
                            JSONObject siteJb = sitesArr.getJSONObject(z);
                            long siteId = siteJb.getLong("id");
                            PlaceInfo psi = new PlaceInfo();
                            psi.setId(siteId);
                            psl.add(psi);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tr.setSites(psl);

                DebugLog.log("NoticeGroupEmergencyStatusThread", "reunificationGroupId=" + group_id);
                byte[] gdata = new GroupDetailDao().getGroupData(Constants.account, "" + group_id);
                // The group counts as ongoing only when this user's shortNum is among its assigned
                // roles. Otherwise, or when no group data is stored locally, it is held in
                // PendingChatCache.reunificationGroups instead.
                if (gdata != null) {
                    if (NoticeSender.parseAssignedRoles(gdata).get("" + Constants.shortNum) != null) {
                        // The map is updated before the chat screen is told to refresh, so the
                        // screen reads the new state.
                        MainActivity.ongoingReunifications.put("" + group_id, tr);
                        if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
                            if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id) {
                                ChatActivity.messageHandler.sendEmptyMessage(60);
                            }
                        }
                    } else {
                        PendingChatCache.reunificationGroups.put("" + group_id, tr);
                    }
                } else {// no local group
                    PendingChatCache.reunificationGroups.put("" + group_id, tr);
                }
            }
            /*
			 * 0 ：没有开始 1 ： 开始
			 */

            if (MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(27);
            }
            if (NoticeGroupsActivity.noticeHandler != null) {
                Logger.log("lujingang", "EmergancyStatue updateadapter2 size="
                        + MainActivity.emergencyStatuses.size());
                // Sent 500 ms later instead of at once.
                NoticeGroupsActivity.noticeHandler.sendEmptyMessageDelayed(6, 500);
            }
            if (Constants.mContext != null && Constants.mContext instanceof OngoingAlertActivity) {
                if (OngoingAlertActivity.messageHandler != null) {
                    OngoingAlertActivity.messageHandler.sendEmptyMessage(3);
                }

            } else if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
                if (ChatActivity.messageHandler != null) {
                    ChatActivity.messageHandler.sendEmptyMessage(106);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void get_reunification_parent_info_res(int a, int b, byte[] bcc) {
        if(Constants.isSiyataAlarm){
            return;
        }

        DebugLog.log("lu", "getReunificationParentInfoRes data="
                + new String(bcc));
        // Only one screen receives the data, in this priority. The scan-result screen gets it
        // whenever its handler exists, whether or not it is the current context.
        if (ReunificationSearchStudentActivity.messageHandler != null
                && Constants.mContext != null
                && Constants.mContext instanceof ReunificationSearchStudentActivity) {
            Message msg = new Message();
            msg.getData().putString("data", new String(bcc));
            msg.what = 9;
            ReunificationSearchStudentActivity.messageHandler.sendMessage(msg);
        } else if (ReunificationOperateActivity.uiHandler != null
                && Constants.mContext != null
                && (Constants.mContext instanceof ReunificationOperateActivity || Constants.mContext instanceof ReunificationStaticsActivity)) {
            DebugLog.log("lu", "getReunificationParentInfoRes test1");
            Message msg = new Message();
            msg.getData().putString("data", new String(bcc));
            msg.what = 21;
            ReunificationOperateActivity.uiHandler.sendMessage(msg);
        } else if (ReunifyScanStuIdResultActivity.messageHandler != null) {
            Message msg = new Message();
            msg.getData().putString("data", new String(bcc));
            msg.what = 2;
            ReunifyScanStuIdResultActivity.messageHandler.sendMessage(msg);
        }

        DebugLog.log("lu", "getReunificationParentInfoRes test2");

    }

    public void get_unread_ongoing_checkin_list_res(int msgSeq, int result,
                                                    byte[] messageBcc) {
        if (Constants.isSiyataAlarm) {
            return;
        }

        try {
            String data = new String(messageBcc).toString();
            DebugLog.log("lujingang", "get_unread_ongoing_checkin_list_res=" + data);
            boolean isNeedPlaySound = false;
            JSONObject jsonOb = new JSONObject(data);
            // A result other than 1 is ignored without notifying any screen.
            if (jsonOb.getInt("result") == 1) {


                long group_id = jsonOb.getLong("group_id");

                JSONArray checkInListArr = jsonOb.getJSONArray("check_in_list");
                List<MessageEntity> checkInMessages = new ArrayList<>();
                for (int i = 0; i < checkInListArr.length(); i++) {
                    JSONObject checkInJO = checkInListArr.getJSONObject(i);
                    long check_in_id = checkInJO.getLong("check_in_id");
                    String check_in_subject = checkInJO.getString("check_in_subject");
                    long send_time = checkInJO.getLong("send_time");
                    long sender_user_id = checkInJO.getLong("sender_user_id");
                    String sender_alias = checkInJO.getString("sender_alias");
                    String sender_name = checkInJO.getString("sender_name");

                    JSONArray check_in_option_list = checkInJO.getJSONArray("check_in_option_list");
                    for (int k = 0; k < check_in_option_list.length(); k++) {
                        JSONObject check_in_option_list_JO = check_in_option_list.getJSONObject(k);
                        long check_in_option_id = check_in_option_list_JO.getLong("check_in_option_id");
                        String check_in_option = check_in_option_list_JO.getString("check_in_option");
                        int check_in_option_order = check_in_option_list_JO.getInt("check_in_option_order");
                    }

                    MessageEntity messageEntity = new MessageEntity();
                    messageEntity.setSenderName(sender_name);
                    if (sender_alias != null && !sender_alias.equals("")) {
                        // The alias replaces the sender name only when the group's type is 0;
                        // otherwise the real name is kept.
                        if (NoticeGroupsActivity.groupTypeMap.get("" + group_id) != null && NoticeGroupsActivity.groupTypeMap.get("" + group_id) == 0) {
                            messageEntity.setSenderName(sender_alias);
                            messageEntity.setUseAlias(true);
                        }
                    }

                    messageEntity.setMessageId(check_in_id);
                    messageEntity.setSenderId(sender_user_id);
                    // send_time is divided by 1000 with the remainder dropped, e.g. 1234567
                    // becomes 1234.
                    messageEntity.setSendTime(send_time / 1000);
                    messageEntity.setMessageTime(send_time / 1000);
                    messageEntity.setSubject(check_in_subject);
                    // the check-in popup shows the subject as the message's text
                    messageEntity.setMessageContent(check_in_subject);
                    messageEntity.setContent(checkInJO.toString());
                    messageEntity.setMessageType((byte) 100);
                    messageEntity.setGroupId(group_id);
                    messageEntity.setStatus((byte) 1);
                    // Anonymous check-ins from other users get sender id 0; the user's own keep
                    // their id.
                    if (messageEntity.getSenderId() != Constants.shortNum) {
                        if (messageEntity.isAnonymous()) {
                            messageEntity.setSenderId(0l);
                        }
                    }
                    // -1 means this check-in id is not recorded in the per-account preferences.
                    // Only such unrecorded check-ins from other users are considered.
                    long msgFlagLong = MyApplication.getInstance().getSharedPreferences(Constants.account + "received_check_in_message", Context.MODE_PRIVATE).getLong("" + check_in_id, -1l);
                    if (msgFlagLong == -1l) {
                        if (sender_user_id != Constants.shortNum) {
                            boolean isExist = false;
                            // Duplicates are looked for only in the unread list as it was before
                            // this response, not among the entries already collected from it.
                            for (int j = 0; j < MainActivity.unreadCheckInMessages.size(); j++) {
                                if (MainActivity.unreadCheckInMessages.get(j).getMessageId() == check_in_id) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                checkInMessages.add(messageEntity);
                            }

                            // A sound is wanted once any unrecorded check-in from another user
                            // arrives in a group that is not muted. A group missing from
                            // groupList, or a null list, counts as not muted. An entry already in
                            // the unread list can still trigger the sound.
                            if (!isNeedPlaySound) {
                                boolean isMuted = false;
                                if (NoticeGroupsActivity.groupList != null) {
                                    for (GroupEntity grouEntity : NoticeGroupsActivity.groupList) {
                                        if (group_id == grouEntity.getGroupId()) {
                                            isMuted = grouEntity.isMuted();
                                            break;
                                        }
                                    }
                                }
                                if (messageEntity.getSenderId() != Constants.shortNum && !isMuted) {
                                    isNeedPlaySound = true;
                                }
                            }

                        }
                    }

                }
                DebugLog.log("lujingang", "get_unread_ongoing_checkin_list_res checkInMessages=" + checkInMessages.size());
                /**
                 * start to add message
                 * */
                if (checkInMessages.size() > 0) {
                    // Only check-ins new to the unread list are appended.
                    MainActivity.unreadCheckInMessages.addAll(checkInMessages);
                    if (MainActivity.mainHandler != null) {
                        Message msgTemp = new Message();
                        msgTemp.what = 33;
                        // Only the last new check-in is sent, with notify flag 1.
                        MessageEntity messageEntity = checkInMessages.get(checkInMessages.size() - 1);
                        messageEntity.setNotifyFlag(1);
                        msgTemp.getData().putSerializable("messageEntity", messageEntity);
                        MainActivity.mainHandler.sendMessage(msgTemp);
                    }
                    // The sound request goes as a separate message, only when some new check-in
                    // qualified.
                    if (MainActivity.mainHandler != null && isNeedPlaySound) {
                        Message msgTemp = new Message();
                        msgTemp.getData().putBoolean("isNeedPlaySound", true);
                        msgTemp.getData().putBoolean("isCheckInSound", true);
                        msgTemp.what = 20;
                        MainActivity.mainHandler.sendMessage(msgTemp);
                    }
                    if (MainActivity.mainHandler != null) {
                        Message msgTemp = new Message();
                        msgTemp.what = 94;
                        MainActivity.mainHandler.sendMessage(msgTemp);
                    }
                }
            }

        } catch (JSONException e) {
            DebugLog.log("lujingang", "get_unread_ongoing_checkin_list_res error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Inserts a received alert into DeviceInfo.sentAlerts.
     */
    public void insertToUnreadList(AlertMessage receiveMessage) {
        /**
         * add alert to unread list
         * */
        if (DeviceInfo.sentAlerts.size() > 0 && RotaryKnobEventReceiver.unReadShowPosition >= 0 && RotaryKnobEventReceiver.currentUnReadMessage!=null) {
            DeviceInfo.sentAlerts.add(1, receiveMessage);
        } else {
            DeviceInfo.sentAlerts.add(0, receiveMessage);
        }
    }

	// Receives native callbacks and forwards them to the app's handlers.;
    public void internal_notice_group_change_info(int id,
                                                  byte type)
    {
        DebugLog.log("zhangsan", "internal_notice_group_change_info type=" + type);
        if (Constants.isSiyataAlarm) {
            return;
        }
        TaskHandler.startTask(-1049);
        // Types 1 and 3 refresh the group in the dialog; only type 1 while online also requests
        // notices, and any failure there is swallowed. Every other type queues the group for
        // deletion.
        if (type == 1 || type ==3) {
            if (BackgroundViewModel.dialogHandler != null) {
                // Marks the group list as stale; internal_notice_group_list_res sets it true again
                // and records when.
                is_internal_notice_group_list_res = false;
                Message message = new Message();
                message.arg1 = id;
                message.what = 12;
                BackgroundViewModel.dialogHandler.sendMessage(message);

            }
            try {
                if (type == 1 && !Constants.isOffline) {
                    NoticeSender.requestOrganizationMessages(id, 1, 0, 20);
                }
            } catch (Exception e) {
            }
        } else {

            File file = new File("");
            if (file.exists()) {
                file.delete();
            }

            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putByte("type", type);
            bundle.putBoolean("isSpecial", false);
            Message message = new Message();
            message.what = 7;
            message.setData(bundle);
            // Same pattern as the notice queue: the deletion request is queued, and a cleanup
            // thread starts only when none is running.
            NoticeCleanupTask.pendingQueue.add(bundle);
            if (!NoticeCleanupTask.running) {
                NoticeCleanupTask noticeCleanupTask = new NoticeCleanupTask();
                noticeCleanupTask.startDeleteThread();
            }

        }
    }

    public void internal_notice_group_create_res(int id,int seqId, byte result)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Set before the handler check so the activity can see a result arrived even while its
        // handler is null.
        CreateNoticeGroupActivity.responseReceived = true;
        if (CreateNoticeGroupActivity.resultHandler != null ) {
            Message message = new Message();
            message.what = 2;
            message.getData().putByte("result", result);
            CreateNoticeGroupActivity.resultHandler.sendMessage(message);
        }
    }

    public void internal_notice_group_delete_res(int id, byte result)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            // pendingMapAlt (where GrroupDetailsActivity keeps the delete request's group) is keyed
            // by the int id as a string; with no mapping, or when the delete did not succeed, the
            // main screen is not told.
            String group_id = NoticeSender.pendingMapAlt.get(id + "");
            if (result == 1 && group_id != null && MainActivity.mainHandler != null) {
                Message message = new Message();
                message.what = 89;
                message.getData().putString("groupId", group_id);
                message.getData().putBoolean("isSpecial", false);
                MainActivity.mainHandler.sendMessage(message);
            }
        } catch (Exception e) {
        }
        Message message2 = new Message();
        message2.getData().putByte("result", result);
        message2.getData().putInt("groupType", 0);
        message2.what = 2;
        // message2 is sent only with what set to 1; its earlier value of 2 never reaches a
        // handler.
        if (GrroupDetailsActivity.uiHandler != null) {
            message2.what = 1;
            GrroupDetailsActivity.uiHandler.sendMessage(message2);
        }

    }

    public void internal_notice_group_details_res(int seqId,int id,int listCnt,byte []list)
    {

        if (Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.log("zhangsan", "internal_notice_group_details_res listCnt=" + listCnt);
        if (BackgroundViewModel.dialogHandler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("listCnt", listCnt);
            bundle.putByteArray("list", list);
            bundle.putInt("id", id);
            message.setData(bundle);
            message.what = 6;
            if (BackgroundViewModel.dialogHandler != null) {
                BackgroundViewModel.dialogHandler.sendMessage(message);
            }

        }
        if (GrroupDetailsActivity.uiHandler != null) {
            // A separate Message is built for each handler because an Android Message can be
            // enqueued only once.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putInt("listCnt", listCnt);
            bundle.putByteArray("list", list);
            message.setData(bundle);
            message.what = 2;
            GrroupDetailsActivity.uiHandler.sendMessage(message);
        }

    }

    public void internal_notice_group_list_res(int seqId,int listCnt,byte []list)
    {

        if (Constants.isSiyataAlarm) {
            return;
        }

        // 已经拉取信息
        internal_notice_group_list_res_time = System.currentTimeMillis();
        is_internal_notice_group_list_res = true;
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("listCnt", listCnt);
        bundle.putByteArray("list", list);

        message.setData(bundle);
        message.what = 3;

        time1 = 0;
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendMessage(message);
        }
    }

    public void internal_notice_group_modify_res(int id,byte result)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Set before the handler check, as in internal_notice_group_create_res.
        CreateNoticeGroupActivity.responseReceived = true;
        if (CreateNoticeGroupActivity.resultHandler != null ) {
            Bundle bundle = new Bundle();
            bundle.putByte("result", result);
            Message message = new Message();
            message.setData(bundle);
            message.what = 3;
            CreateNoticeGroupActivity.resultHandler.sendMessage(message);
        }
    }

    public void json_notification_info(short size, byte []data)
    {
        DebugLog.log("json_notification_info", "size=" + size);
        if (Constants.isSiyataAlarm) {
            return;
        }
    }

    public void kick_off() {

        // In this mode the device is marked uninitialized, the alarm screen is told, and a fresh
        // login starts; the kick-off flag is not touched.
        if (Constants.isSiyataAlarm) {
            DeviceInfo.isInitialized=false;
            if(com.jalsatec.alarm.MainActivity.handler!=null) {
                com.jalsatec.alarm.MainActivity.handler.sendEmptyMessage(6);
            }
            if(AppBootstrap.getInstance()!=null ) {
                AppBootstrap.getInstance().reLogin();
            }
            return;
        }
        isKickOff = true;
        Logger.log("zhangsan", "kick_off");
        DebugLog.log("JNIMsgProxy", "kick_off");
        // The logout message is delayed 3000 ms while the login screen is in front and 1000 ms
        // otherwise.
        if(Constants.mContext!=null&&Constants.mContext instanceof LoginActivity)
        {
            if(NoticeSender.kickOffHandler!=null) {
                NoticeSender.kickOffHandler.sendEmptyMessageDelayed(2, 3000);
            }
        }else {
            if(NoticeSender.kickOffHandler!=null) {
                NoticeSender.kickOffHandler.sendEmptyMessageDelayed(2, 1000);
            }
        }

    }

    public void login_info(int seqId,int id, byte[] data) {

        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            // String.trim drops every char up to U+0020, which includes trailing NUL bytes from
            // fixed-size buffers.
            String loginrs = new String(data).trim();
            Logger.log("zhangsan", "LOGIN_INFO json=" + loginrs.trim() + "msgSeq=" + seqId);
            if (MainActivity.mainHandler != null) {
                Message message = new Message();
                message.what = 97;
                message.getData().putSerializable("data", loginrs);
                MainActivity.mainHandler.sendMessage(message);
            }
        } catch (Exception e) {
        }
    }

    public void logout_res(byte result)
    {
        DebugLog.log("JNIMsgProxy", "logout_res result=" + result);
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("zhangsan", "logout_res result=" + result);

    }

    public void map_safety_data_res(int seqId, int id, byte[] data)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String dataa=new String(data);
        DebugLog.log("cg","map_safety_data_res="+dataa);
        try {
            // A missing or non-numeric "id" throws JSONException and the update is dropped.
            JSONObject mapSfetyResJson = new JSONObject(dataa);
            long user_id = mapSfetyResJson.getLong("id");
            // Without a groupId the value stays 0, so the location screen matches only when the
            // current group id is also 0.
            long groupId = 0;
            if (mapSfetyResJson.has("groupId")) {
                groupId = mapSfetyResJson.getLong("groupId");
            }
            // Goes to the location screen only when it is in front, tracks this user and shows the
            // same group; otherwise to the chat screen if in front, else the update is dropped.
            if (SeeLocationActivity.alertId == user_id && Constants.mContext != null &&
                    Constants.mContext instanceof SeeLocationActivity && SeeLocationActivity.locationHandler != null &&
                    ChatActivity.currentGroup != null && ChatActivity.currentGroup.getGroupId()==groupId) {
                Message message = new Message();
                message.what = 4;
                message.getData().putString("data", dataa);
                SeeLocationActivity.locationHandler.sendMessage(message);
            } else {
                if (Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.chatHandler != null) {
                    Message message = new Message();
                    message.what = 145;
                    message.getData().putString("data", dataa);
                    ChatActivity.chatHandler.sendMessage(message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void map_safety_data_update_info(int seqId, int id, byte[] data)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("cg","map_safety_data_update_info="+new String(data));
        try {
            String dataa=new String(data);
            JSONObject mapSfetyResJson = new JSONObject(dataa);
            long user_id = mapSfetyResJson.getLong("id");
            long groupId = 0;
            if (mapSfetyResJson.has("groupId")) {
                groupId = mapSfetyResJson.getLong("groupId");
            }
            // Same routing as map_safety_data_res with handler codes 5 and 146.
            if (SeeLocationActivity.alertId == user_id && Constants.mContext != null &&
                    ChatActivity.currentGroup != null &&  ChatActivity.currentGroup.getGroupId() == groupId
                    && Constants.mContext instanceof SeeLocationActivity && SeeLocationActivity.locationHandler != null) {
                Message message = new Message();
                message.what = 5;
                message.getData().putString("data", dataa);
                SeeLocationActivity.locationHandler.sendMessage(message);
            } else {

                if (Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.chatHandler != null) {
                    Message message = new Message();
                    message.what = 146;
                    message.getData().putString("data", dataa);
                    ChatActivity.chatHandler.sendMessage(message);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void media_info_in( int seqId, byte[] data)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }

    }

    public void meg_ver_report_res(int seqId, byte result)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
    }

    public void mm_notice_info( int id,long rsid, int number, byte type,byte []content
            ,byte[] notice_title,byte []sender_alias,byte []sendTime,
                                byte[] requireSignatureStatus) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // The 30-byte buffer is filled by get_current_msgId before any early return and travels
        // with the notice as confirmMessageId.
        byte[] msgId = new byte[30];
        JniRequestSender.msgProxy.get_current_msgId(msgId);
        if (BusinessLoginActivity.loginResult == 0) {
            return;
        }
        if (BusinessLoginActivity.logStream != null) {
            Date dt = new Date();
            SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = matter1.format(dt);
            String infoString = currentTime + "mm_notice_info nId:" + number + "groupId=" + id + "\r\n";
            try {
                BusinessLoginActivity.logStream.write(infoString.getBytes(), 0, infoString.getBytes().length);
            } catch (IOException e) {

                e.printStackTrace();
            }

        }
        long sendTime_long = ByteUtil.byteToLong(sendTime);
        IncidentInfo incidentInfo = new IncidentInfo();
        // IncidentInfo fields are reused as carriers: updateTime holds the group id, description
        // the rsid as text, latitude the number, photoPath the signature status and reportCount
        // the type.
        incidentInfo.setUpdateTime(id);
        incidentInfo.setDescription(rsid + "");
        incidentInfo.setLatitude(number);
        String cont = new String(content).trim();
        incidentInfo.setRemark(cont);
        String noticeTitle = new String(notice_title).trim();
        incidentInfo.setTitle(noticeTitle);
        incidentInfo.setSender(new String(sender_alias).trim());
        incidentInfo.setTimestamp(sendTime_long);
        incidentInfo.setPhotoPath(new String(requireSignatureStatus).trim());
        incidentInfo.setReportCount(type);
        // An empty or all-whitespace title falls back to "id number", for example id 12 and number
        // 7 give "12 7".
        if (new String(notice_title).trim().equals("")) {
            incidentInfo.setTitle(id + " " + number);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("internalNotice",incidentInfo);
        bundle.putByteArray("confirmMessageId", msgId);
        try {
            // The bundle is queued first and a new NoticeHandler starts only when none is running,
            // so one processor drains the queue.
            NoticeHandler.pendingBundles.add(bundle);
            if(!NoticeHandler.noticeRunning){
                NoticeHandler noticeHandler = new NoticeHandler();
                // is_sys_info is added after queuing and only when a new processor starts, so
                // bundles queued while one runs carry no such key.
                bundle.putBoolean("is_sys_info", false);
                noticeHandler.processNotices();
            }
        }catch (Exception e1){

        }

    }

    public void mm_notice_send_out_info_res(int seqId, byte result, int id,
                                            int number)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        if (InternalNoticeSendActivity.sendHandler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("time", number);
            bundle.putByte("result", result);
            bundle.putInt("seq", seqId);
            msg.what = 9;
            msg.setData(bundle);
            InternalNoticeSendActivity.sendHandler.sendMessage(msg);
        }
    }

    public void mm_notice_send_res(int len, int id,
                                   byte[]url,byte[] sMsgId, byte type,
                                   int number)
    {
        DebugLog.log("zhangsan", "mm_notice_send_res id=" + id + "url=" + url + "result=" + type + "time=" + number);
        if (Constants.isSiyataAlarm) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putByte("result", type);
        bundle.putByteArray("urlBytes", url);
        bundle.putByteArray("sendTokenBytes", sMsgId);
        bundle.putInt("time", number);
        // The "seq" key carries len here, while mm_notice_send_out_info_res puts seqId under the
        // same key.
        bundle.putInt("seq", len);
        // id is stored as a double, so receivers must read it with getDouble.
        bundle.putDouble("id", id);
        msg.setData(bundle);
        msg.what = 6;
        if (InternalNoticeSendActivity.sendHandler != null) {
            InternalNoticeSendActivity.sendHandler.sendMessage(msg);
        }
    }

    public void muster_close_info( int seqId, int id, byte[]data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("JNIMsgProxy", "muster_close_info data=" + new String(data).trim());
        try {

            // Listeners get the raw JSON first, so they are told even when the parse below fails.
            for (int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++) {
                MusterEventDetailsActivity.eventListeners.get(i).eventEnd(new String(data).trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // All seven keys are read before any cleanup, so a missing key skips both the
            // ongoing-muster removal and the database cleanup.
            JSONObject object = new JSONObject(new String(data).trim());
            long group_id = object.getLong("group_id");
            group_id = object.getLong("group_id");
            long muster_id = object.getLong("muster_id");
            int close_sender_user_id = object.getInt("close_sender_user_id");
            int close_time = object.getInt("close_time");
            String close_sender_alias = object.getString("close_sender_alias");
            String close_sender_name = object.getString("close_sender_name");

            // ongoingMusterGroupIds maps a group id string to a collection of muster id strings;
            // only this muster is removed from it.
            if (Constants.ongoingMusterGroupIds.get(group_id + "") != null) {
                Constants.ongoingMusterGroupIds.get(group_id + "").remove(muster_id + "");
            }
            // The event is marked ended before the muster, its users and report users are deleted;
            // a failure stops the rest of this block.
            try {
                (new MusterDao2()).updateMusterEventEnd(group_id,muster_id);
                (new MusterDao()).deleteByMusterId(muster_id);
                (new MusterUsersDao()).deleteByMusterId(muster_id);
                (new MusterReportUsersDao()).deleteByMusterId(muster_id);
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject object = new JSONObject(new String(data));
            long groupId = object.getLong("group_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message is forwarded whether or not the parse and cleanup succeeded.
        if (NoticeSender.msgHandler != null) {
            Message message = new Message();
            message.what = 40;
            message.getData().putString("jsonData", new String(data));
            message.getData().putInt("msgSeq", seqId);
            NoticeSender.msgHandler.sendMessage(message);
        }

        if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
            if(ChatActivity.chatHandler != null){
                ChatActivity.chatHandler.sendEmptyMessage(106);
            }
        }
    }

    public void muster_close_res( int seqId, int id,byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("JNIMsgProxy", "muster_close_res data=" + new String(data).trim());
        try {
            JSONObject object = new JSONObject(new String(data).trim());
            int result = object.getInt("result");
            long group_id = object.getLong("group_id");
            long muster_id = object.getLong("muster_id");
            int close_sender_user_id = object.getInt("close_sender_user_id");
            int close_time = object.getInt("close_time");
            String close_sender_alias = object.getString("close_sender_alias");
            String close_sender_name = object.getString("close_sender_name");
            // Local state is cleared only when the server reports result 1.
            if (result == 1) {
                if (Constants.ongoingMusterGroupIds.get(group_id + "") != null) {
                    Constants.ongoingMusterGroupIds.get(group_id + "").remove(muster_id + "");
                }
                try{
                    (new MusterDao2()).updateMusterEventEnd(group_id,muster_id);
                    (new MusterDao()).deleteByMusterId(muster_id);
                    (new MusterUsersDao()).deleteByMusterId(muster_id);
                    (new MusterReportUsersDao()).deleteByMusterId(muster_id);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (Constants.mContext != null) {
            // On the muster users screen the details handler is used only for the group with sort
            // index 0 and revision 1.
            if((Constants.mContext instanceof MusterEventDetailsActivity
                    || Constants.mContext instanceof MusterEventStaticsActivity
                    || (Constants.mContext instanceof MusterUsersActivity &&
                    MusterEventDetailsActivity.groupEntity != null &&
                    MusterEventDetailsActivity.groupEntity.getSortIndex() == 0 &&
                    MusterEventDetailsActivity.groupEntity.getRevision() == 1)) &&
                    MusterEventDetailsActivity.myHandler != null){

                Message message = new Message();
                message.what = 2;
                message.getData().putString("jsonData", new String(data));
                message.getData().putInt("msgSeq", seqId);
                if (MusterEventDetailsActivity.myHandler != null) {
                    MusterEventDetailsActivity.myHandler.sendMessage(message);
                }
                // Returning here keeps msgHandler from also receiving the reply.
                return;

            }
        }
        if (NoticeSender.msgHandler != null) {
            Message message = new Message();
            message.what = 44;
            message.getData().putString("jsonData", new String(data));
            message.getData().putInt("msgSeq", seqId);
            NoticeSender.msgHandler.sendMessage(message);
        }
    }

    public void muster_event_readed_info( int seqId, int id, byte[] data) {

        if (Constants.isSiyataAlarm) {
            return;
        }
        // One try covers the whole loop, so a malformed entry silently ends processing of the
        // entries after it.
        try {
            String rs = new String(data).trim();
            DebugLog.log("zhangsan", "muster_event_readed_info=" + rs);
            JSONObject json1 = new JSONObject(rs);
            JSONArray jsonArray = json1.getJSONArray("muster_ids");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                long group_id = jo.getLong("group_id");
                long muster_id = jo.getLong("muster_id");
                int muster_state = jo.getInt("muster_state");
                // Muster ids whose state is not 1 are only recorded in the release map.
                if(muster_state!=1) {
                    muster_release_read_info_map.put("" + muster_id, "" + muster_id);
                    continue;
                }
                try {
                    // The read muster id is stored per account under a file named from
                    // Constants.account; commit writes synchronously on this thread.
                    SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(Constants.account + "received_muster_message", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("" + muster_id, muster_id);
                    editor.commit();
                }catch (Exception e2){}

                // The first matching message is removed and the main screen told; if none matches
                // or the handler is null, the id is cached in the start map to be applied later.
                // With no message list, nothing is cached.
                if (MainActivity.musterMessages != null) {
                    // 已通知主页面时不再缓存读状态
                    boolean notified = false;
                    for (int j = 0; j < MainActivity.musterMessages.size(); j++) {
                        MessageEntity messageEntity = MainActivity.musterMessages.get(j);
                        if (messageEntity.getMusterId() == muster_id) {
                            MainActivity.musterMessages.remove(messageEntity);
                            if (MainActivity.mainHandler != null) {
                                Message message = new Message();
                                message.what = 125;
                                message.getData().putBoolean("isMusterReadInfo", true);
                                MainActivity.mainHandler.sendMessage(message);
                                notified = true;
                            }
                            break;
                        }
                    }
                    if (!notified) {
                        muster_start_read_info_map.put("" + muster_id, "" + muster_id);
                    }
                }
            }

        } catch (Exception e) {

        }
        Logger.log("JNIMsgProxy", "muster_event_readed_info data=" + new String(data).trim());
    }

    public void muster_event_readed_set_res( int seqId, int id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("JNIMsgProxy", "muster_event_readed_set_res data=" + new String(data).trim());
        String json = new String(data);

        // Parsing and database deletes run on the shared pool, not on the callback thread; json is
        // captured as a final local.
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json1 = new JSONObject(json);
                    JSONArray jsonArray = json1.getJSONArray("muster_ids");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        long group_id = jo.getLong("group_id");
                        long muster_id = jo.getLong("muster_id");
                        int muster_state = jo.getInt("muster_state");
                        (new MultiDeviceMsgDao()).deleteExact(12, muster_id, group_id, muster_state);
                    }
                }catch (Exception e){}
            }
        });

    }

	/**
	 * Entry points take a sequence number, a message type and raw JSON bytes. The bytes are decoded
	 * with the platform default charset. Each result fans out to the DAOs, the screen handlers and the
	 * MusterEventDetailsActivity listeners.
	 */
	/**
	 * Three independent stages run in order: store the report, raise a notice, notify listeners. A
	 * failure in one stage is caught and does not stop the next.
	 */
	public void muster_report_info(int msgSeq, int msgType, byte[] data){ // for receiving muster report update
		// With Siyata alarm mode on, nothing is logged, stored or forwarded.
		if(Constants.isSiyataAlarm){
			return;
		}
		// countSeq only counts calls for the log line and is never reset.
		countSeq++;
		// The trim is only for logging. The parser gets the untrimmed text.
		Logger.log( "JNIMsgProxy", "muster_report_info countSeq=" + countSeq + " test data=" + new String(data).trim());
		try {
            JSONObject mainJson = new JSONObject(new String(data));
            long gid = mainJson.getLong("group_id");
            long reportedMemberNum = mainJson.getLong("reported_member_num");
            long version = mainJson.getLong("version");
            JSONObject reportObj = mainJson.getJSONObject("report");
            long musterId = reportObj.getLong("muster_id");
            long musterPointId = reportObj.getLong("muster_point_id");
            String musterPointName = reportObj.getString("muster_point_name");
            long reportTime = reportObj.getLong("report_time");
            boolean ifHasReportUsers = false;
            // Every per-member field below is optional in this pass. Missing keys leave the
            // MusterUser setters uncalled.
            if (mainJson.has("member")){
                MusterUser musterUser = new MusterUser();
                musterUser.setGroupId(gid);
                musterUser.setMusterId(musterId);
                musterUser.setMusterPointName(musterPointName);
                musterUser.setMusterPointId(musterPointId);
                musterUser.setReportTime(reportTime);

                JSONObject submitterObj = mainJson.getJSONObject("member");
                if (submitterObj.has("member_id")) {
                    long memberId = submitterObj.getLong("member_id");
                    musterUser.setMemberId(memberId);
                }
                if (submitterObj.has("member_name")) {
                    String memberName = submitterObj.getString("member_name");
                }
                long lastReportById = 0;
                if (submitterObj.has("report_by_member_id")) {
                    lastReportById = submitterObj.getLong("report_by_member_id");
                    musterUser.setReportById(lastReportById);
                }
                String lastReportByName="";
                if (submitterObj.has("report_by_member_name")) {
                    lastReportByName = submitterObj.getString("report_by_member_name");
                    musterUser.setReportByName(lastReportByName);
                }
                JSONArray reportMembers = null;
                List<MusterUser> reportUsers = new ArrayList<>();
                if (submitterObj.has("report_users")) {
                    reportMembers = submitterObj.getJSONArray("report_users");
                    // The flag becomes true if any listed user has member_type 3. One such user
                    // triggers a muster users request for the whole muster.
                    ifHasReportUsers = false;
                    for (int i = 0; i < reportMembers.length(); i++) {
                        JSONObject memberJson = reportMembers.getJSONObject(i);
                        String name = memberJson.getString("name");
                        long id = memberJson.getLong("id");
                        int memberType = memberJson.getInt("member_type");
                        if (memberType == 3){
                            ifHasReportUsers = true;
                        }
                        String comment = "";
                        if (memberJson.has("comment")){
                            comment = memberJson.getString("comment");
                        }
                        MusterUser reportUser = new MusterUser();
                        reportUser.setMemberType(memberType);
                        reportUser.setMemberId(id);
                        reportUser.setGroupId(gid);
                        reportUser.setMusterId(musterId);
                        reportUser.setMusterPointName(musterPointName);
                        reportUser.setMusterPointId(musterPointId);
                        reportUser.setReportTime(reportTime);
                        reportUser.setReportById(lastReportById);
                        reportUser.setReportByName(lastReportByName);
                        reportUser.setComment(comment);
                        try {
                            // A summary row is saved whenever the listed user is
                            // Constants.shortNum. A failed save is swallowed and the user is still
                            // added to the batch.
                            if (id == Constants.shortNum){
                                MusterSummary musterSummary = new MusterSummary();
                                musterSummary.setMusterId(musterId);
                                musterSummary.setGroupId(gid);
                                musterSummary.setMusterPointId(musterPointId);
                                musterSummary.setReportById(lastReportById);
                                musterSummary.setReportByName(lastReportByName);
                                MusterDao2 musterDao2= new MusterDao2();
                                musterDao2.insertOrUpdateMuster(musterSummary);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        reportUsers.add(reportUser);
                    }
                    // Report users are saved as one batch after the loop. One entry missing name,
                    // id or member_type throws out of the loop, so the batch is never saved. The
                    // outer catch then also skips requestMusterUsers and message 110.
                    try{
                        MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
                        musterReportUsersDao.insertMembers(reportUsers);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (musterUser.getMemberId() == Constants.shortNum){
                            MusterSummary musterSummary = new MusterSummary();
                            musterSummary.setMusterId(musterId);
                            musterSummary.setGroupId(gid);
                            musterSummary.setMusterPointId(musterUser.getMusterPointId());
                            musterSummary.setReportById(musterUser.getReportById());
                            musterSummary.setReportByName(musterUser.getReportByName());
                            MusterDao2 musterDao2= new MusterDao2();
                            musterDao2.insertOrUpdateMuster(musterSummary);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
                        musterReportUsersDao.insertMember(musterUser);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            try {
                if (ifHasReportUsers){
                    NoticeSender.requestMusterUsers(gid, musterId);
                }
                // The chat refresh (110) is sent even when the report has no "member" object, as
                // long as parsing reached this point.
                if (ChatActivity.messageHandler != null) {
                    ChatActivity.messageHandler.sendEmptyMessage(110);
                }
            } catch (Exception e){

            }
		} catch(Exception ex) {
		}

		Logger.log("JNIMsgProxy", "muster_report_info test2");

		if(NoticeSender.noticeHandler!=null)
		{
			// This second pass parses the same data again with stricter rules. report_id,
			// member_name, report_by_member_id and report_by_member_name are required here, so a
			// report that the first pass stored can still fail here. It is then only logged and
			// raises no notice.
			try {
				String test = new String(data);
				JSONObject mainObj = new JSONObject(test);
				long groupId = mainObj.getLong("group_id");
				long report_id = mainObj.getLong("report_id");
				String deviceUUID = "";
				try {
					deviceUUID = mainObj.getString("device_uuid");
				} catch (Exception e) {

				}
				JSONObject reportObj = mainObj.getJSONObject("member");
				long report_by_user_id = reportObj.getLong("member_id");
				String report_by_user_name = reportObj.getString("member_name");
				long lastReportById = reportObj.getLong("report_by_member_id");
				String lastReportByName = reportObj.getString("report_by_member_name");
				JSONArray reportMembers = null;
				List<UserInfo> usersInfos = new ArrayList<>();
				boolean ifHasUser = false;
				if (reportObj.has("report_users")){
                    reportMembers = reportObj.getJSONArray("report_users");
					for (int i = 0; i < reportMembers.length(); i++) {
						JSONObject memberJson = reportMembers.getJSONObject(i);
						String name = memberJson.getString("name");
						long id = memberJson.getLong("id");
						UserInfo userInfo = new UserInfo();
						userInfo.setName(name);
						userInfo.setUserId(id);
						usersInfos.add(userInfo);
						if (id == Constants.shortNum){
							ifHasUser = true;
						}
					}
				}
                // The alert path runs only when the report names Constants.shortNum as the
                // submitter, the last reporter or one of the listed users, and its device_uuid
                // differs from this device's UUID.
                if ((report_by_user_id == Constants.shortNum || lastReportById == Constants.shortNum || ifHasUser)&& !deviceUUID.equals(UUIDUtils.getDeviceUUID(MyApplication.getInstance()))) {

					JSONObject musterObj = mainObj.getJSONObject("report");
					long musterId = musterObj.getLong("muster_id");
					long reportTime = musterObj.getLong("report_time");
					// The point id is read as an int here but compared against long ids from the
					// list.
					int selected_muster_point_id = musterObj
							.getInt("muster_point_id");
					String muster_subject = mainObj.getString("muster_subject");

					String selected_muster_point_name = "";
					JSONArray mulsterPoints = mainObj
							.getJSONArray("muster_point_list");

					// The point name comes from muster_point_list by matching muster_point_id. If
					// no id matches, the name stays blank and message 41 is still sent.
					for (int i = 0; i < mulsterPoints.length(); i++) {
						JSONObject pointObj = mulsterPoints.getJSONObject(i);

						if (pointObj != null) {
							long id = pointObj.getLong("muster_point_id");
							String pointName = pointObj
									.getString("muster_point_name");
							if (selected_muster_point_id == id) {
								selected_muster_point_name = pointName;
								break;
							}
						}
					}

					Message msg = new Message();
					msg.what = 41;

					JSONObject muster = new JSONObject();

					muster.put("muster_id", musterId);
					muster.put("muster_subject", muster_subject);
					muster.put("deviceUUID", deviceUUID);
					muster.put("report_id", report_id);
					muster.put("group_id", groupId);
					muster.put("report_time", reportTime);
					muster.put("muster_point_id", selected_muster_point_id);
					muster.put("selected_muster_point_name",
							selected_muster_point_name);
					if (reportObj.has("report_users")) {
						JSONArray users = reportObj.getJSONArray("report_users");
						muster.put("report_users", users);
					}
					muster.put("report_by_user_id", lastReportById);
					muster.put("report_by_user_name", lastReportByName);

					msg.getData().putString("jsonData", muster.toString());
					msg.getData().putLong("musterId", musterId);
					msg.getData().putString("muster_subject", muster_subject);
					msg.getData().putString("deviceUUID", deviceUUID);
					msg.getData().putLong("report_id", report_id);
					msg.getData().putLong("group_id", groupId);
					msg.getData().putLong("report_time", reportTime);
					msg.getData().putInt("muster_point_id", selected_muster_point_id);
					msg.getData().putString("selected_muster_point_name",
							selected_muster_point_name);
					NoticeSender.noticeHandler.sendMessage(msg);

					// Sound is considered only for reports made by someone else: a reporter id of
					// 0 or Constants.shortNum never plays sound.
					if (lastReportById != 0 && lastReportById != Constants.shortNum) {

						boolean isNeedPlaySound = true;

						GroupEntity needCheckGroup = null;
						List<GroupEntity> tmpList = NoticeGroupsActivity.groupList;
						boolean userOneGroup = false;
						if (tmpList != null) {
							for (GroupEntity groupEntity : tmpList) {
								if (groupId == groupEntity.getGroupId()) {
									needCheckGroup = groupEntity;
									break;
								}
							}
						}
						if (needCheckGroup != null) {
							// Despite its name, userOneGroup holds the group's muted flag.
							userOneGroup = needCheckGroup.isMuted();
						}

						// A muted group silences the sound. So does an open, foreground
						// ChatActivity on this same group. Anywhere else, the sound plays.
						if (userOneGroup) {
							isNeedPlaySound = false;
						} else {
							if (Constants.mContext != null
									&& (Constants.mContext instanceof ChatActivity)) {
								if (ChatActivity.currentGroup2 != null
										&& ChatActivity.currentGroup2.getGroupId() == groupId
										&& !MyApplication.isAppInBackground() ) {
									isNeedPlaySound = false;
								} else {
									isNeedPlaySound = true;
								}
							} else {
								isNeedPlaySound = true;
							}
						}
						if (MainActivity.mainHandler != null && isNeedPlaySound) {
							msg = new Message();
							msg.what = 20;
							msg.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
							MainActivity.mainHandler.sendMessage(msg);

						}
					}

				}
			}
			catch(Exception ex)
			{
				Logger.log( "JNIMsgProxy", "muster_report_info error=" + ex.toString());
			}
		}

		Logger.log( "JNIMsgProxy", "muster_report_info test3");

		// Listeners get the trimmed raw text on every call, even when both parse passes failed or
		// noticeHandler is null.
		try
		{
			Logger.log( "JNIMsgProxy", "muster_report_info sendListener size==" + MusterEventDetailsActivity.eventListeners.size());
			
			for (int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++) {				
				MusterEventDetailsActivity.eventListeners.get(i).musterReportInfo(new String(data).trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}

	public void muster_report_res(int msgSeq, int msgType, byte[] data) { // for receiving muster report submit response
		Logger.log( "JNIMsgProxy", "muster_report_res data=" + new String(data).trim());
		DebugLog.log("devlog","check_in_report_res msgSeq=" + msgSeq
				+ "data=" + new String(data));

		// Unlike muster_report_info, this path logs the response before the Siyata alarm check
		// returns.
		if(Constants.isSiyataAlarm){
			return;
		}

		// Only the first matching screen gets the response. MusterUsersActivity qualifies only
		// when the current group has user role 0 and muster permission 1. ChatActivity below is
		// checked on its own and can get message 150 as well.
		if ((Constants.mContext != null)
				&& ((Constants.mContext instanceof MusterEventDetailsActivity)||(Constants.mContext instanceof MusterEventStaticsActivity)
                ||((Constants.mContext instanceof MusterUsersActivity) && (MusterEventDetailsActivity.groupEntity != null && MusterEventDetailsActivity.groupEntity.getUserRole() == 0 && MusterEventDetailsActivity.groupEntity.getMusterPermission()==1)))
				&& (MusterEventDetailsActivity.myHandler != null)) {
			Message msgRsp = new Message();
			msgRsp.what = 3;
			msgRsp.getData().putString("jsonData", new String(data));
			msgRsp.getData().putInt("msgSeq", msgSeq);
			if (MusterEventDetailsActivity.myHandler != null) {				
				MusterEventDetailsActivity.myHandler.sendMessage(msgRsp);
			}
		}else if((Constants.mContext != null)&&(Constants.mContext instanceof MusterMemberSubmitActivity) && (MusterMemberSubmitActivity.uiHandler != null)){
			Message msgRsp = new Message();
			msgRsp.what = 1;
			msgRsp.getData().putString("jsonData", new String(data));
			msgRsp.getData().putInt("msgSeq", msgSeq);
			MusterMemberSubmitActivity.uiHandler.sendMessage(msgRsp);
		}else if((Constants.mContext != null)&&(Constants.mContext instanceof MusterMemberDetailsActivity) && (MusterMemberDetailsActivity.handler != null)){
			Message msgRsp = new Message();
			msgRsp.what = 1;
			msgRsp.getData().putString("jsonData", new String(data));
			msgRsp.getData().putInt("msgSeq", msgSeq);
			MusterMemberDetailsActivity.handler.sendMessage(msgRsp);
		}else if((Constants.mContext != null)&&(Constants.mContext instanceof MusterUnReportUsersActivity) &&(MusterUnReportUsersActivity.uiHandler != null)){
			Message msgRsp = new Message();
			msgRsp.what = 2;
			msgRsp.getData().putString("jsonData", new String(data));
			msgRsp.getData().putInt("msgSeq", msgSeq);
			MusterUnReportUsersActivity.uiHandler.sendMessage(msgRsp);
		}

		if ((Constants.mContext != null)
				&& (Constants.mContext instanceof ChatActivity)
				&& (ChatActivity.messageHandler != null)) {
			Message msgRsp = new Message();
			msgRsp.what = 150;
			msgRsp.getData().putString("jsonData", new String(data));
			msgRsp.getData().putInt("msgSeq", msgSeq);

			ChatActivity.messageHandler.sendMessage(msgRsp);
		}

		if(NoticeSender.noticeHandler!=null)
		{
			try {
				String test = new String(data);
				JSONObject mainObj = new JSONObject(test);
				int result = mainObj.getInt("result");
				String result_desc = "";
				try {
					// A missing result_desc leaves it blank, so it never matches MUSTER_CLOSED.
					result_desc = mainObj.getString("result_desc");
				} catch (Exception e) {

				}
				long groupId = mainObj.getLong("group_id");
				long report_id = mainObj.getLong("report_id");
				String deviceUuid = "";
				try {
					deviceUuid = mainObj.getString("device_uuid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// report_time is read from the top level here, and the reporter fields are
				// report_by_user_id and report_by_user_name inside "report". These differ from the
				// report_info layout. report_users is required, so a success without it sends no
				// message 42.
				if (result == 1) {
					JSONObject musterObj = mainObj.getJSONObject("report");
					long musterId = musterObj.getLong("muster_id");
					String musterSubject = musterObj
							.getString("muster_subject");
					long reportTime = mainObj.getLong("report_time");
					long musterPointId = musterObj.getLong("muster_point_id");
					String musterPointName = musterObj
							.getString("muster_point_name");
					long lastReportById = musterObj.getLong("report_by_user_id");
					String lastReportByName = musterObj.getString("report_by_user_name");
					JSONArray reportMembers = null;
					reportMembers = musterObj.getJSONArray("report_users");
					List<MusterUser> reportUsers = new ArrayList<>();
					for (int i = 0;i < reportMembers.length();i++){
						JSONObject memberJson = reportMembers.getJSONObject(i);
						long id = memberJson.getLong("id");
						int memberType = memberJson.getInt("member_type");
						String name = memberJson.getString("name");
						String comment = "";
						if (memberJson.has("comment")){
							comment = memberJson.getString("comment");
						}
						MusterUser reportUser = new MusterUser();
						reportUser.setMemberId(id);
						reportUser.setMemberType(memberType);
						reportUser.setGroupId(groupId);
						reportUser.setMusterId(musterId);
						reportUser.setMusterPointId(musterPointId);
						reportUser.setReportById(lastReportById);
						reportUser.setReportByName(lastReportByName);
						reportUser.setReportTime(reportTime);
						reportUser.setComment(comment);
						try {
							if (id == Constants.shortNum){
								MusterSummary musterSummary = new MusterSummary();
								musterSummary.setMusterId(musterId);
								musterSummary.setGroupId(groupId);
								musterSummary.setMusterPointId(musterPointId);
								musterSummary.setReportById(lastReportById);
								musterSummary.setReportByName(lastReportByName);
								MusterDao2 musterDao2= new MusterDao2();
								musterDao2.insertOrUpdateMuster(musterSummary);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						reportUsers.add(reportUser);
					}
					try {
						MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
						musterReportUsersDao.insertMembers(reportUsers);
					} catch (Exception e){
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 42;
					// musterId travels as a String in message 42 but as a long in message 41.
					msg.getData().putString("musterId", "" + musterId);
					msg.getData().putLong("group_id", groupId);
					msg.getData().putLong("report_id", report_id);
					msg.getData().putLong("report_time", reportTime);
					msg.getData().putLong("muster_point_id", musterPointId);
					// If building jsonData fails, message 42 is still sent without it.
					try {
						JSONObject muster = new JSONObject();
						muster.put("muster_id", musterId);
						muster.put("muster_subject", musterSubject);
						muster.put("deviceUUID", deviceUuid);
						muster.put("report_id", report_id);
						muster.put("group_id", groupId);
						muster.put("report_time", reportTime);
						muster.put("muster_point_id", musterPointId);
						muster.put("selected_muster_point_name", musterPointName);
						if (musterObj.has("report_users")) {
							JSONArray users = musterObj.getJSONArray("report_users");
							muster.put("report_users", users);
						}
						muster.put("report_by_user_id", lastReportById);
						muster.put("report_by_user_name", lastReportByName);
						msg.getData().putString("jsonData", muster.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Save the info to the muster report message
					MessageEntity messageEntity = new MessageEntity();
					messageEntity.setUserId(Constants.shortNum);
					messageEntity.setMsgId(musterId);
					JSONObject muster = new JSONObject();
					muster.put("muster_id", musterId);
					muster.put("muster_subject", musterSubject);
					muster.put("muster_point_id", musterPointId);
					muster.put("muster_point_name", musterPointName);
					messageEntity.setContent(muster.toString());
					messageEntity.setMessageType((byte) 115);
					messageEntity.setSubject(musterSubject);
					messageEntity.setGroupId(groupId);
					// The chat message entry is keyed by the muster id as a string and stored
					// before message 42 is sent.
					ChatActivity.musterMessageMap.put(""+musterId, messageEntity);
					NoticeSender.noticeHandler.sendMessage(msg);
				} else if (result_desc.equals("MUSTER_CLOSED")) {
					try {
						JSONObject musterObj = mainObj.getJSONObject("report");
						long musterId = musterObj.getLong("muster_id");
						try {
							MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
							musterReportUsersDao.deleteByMusterId(musterId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			catch(Exception ex)
			{
				Logger.log("devlog","check_in_report_res error=" + ex.toString());
			}
			// In the response path, listeners are notified only when noticeHandler is non-null,
			// unlike muster_report_info.
			try {
				for (int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++) {				
					MusterEventDetailsActivity.eventListeners.get(i).musterReportRes(new String(data).trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

	/**
	 * Receives server responses as raw byte arrays. Every handler except the check-in list returns at
	 * once when Constants.isSiyataAlarm is set.
	 */

	public void muster_start_info(int msgSeq, int status, byte[] data)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}

		String s = new String(data);
		Logger.log("JNIMsgProxy", "muster_start_info data="+s.trim());
		try{
			// An exception in one listener stops the remaining listeners, but the notice handler
			// below still gets the message.
			for(int j=0;j<MusterEventDetailsActivity.eventListeners.size();j++)
			{
				MusterEventDetailsActivity.eventListeners.get(j).eventStart(new String(data).trim());
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(NoticeSender.noticeHandler!=null)
		{
			Message msg = new Message();
			msg.what = 45;
			// Unlike muster_start_res, the JSON is forwarded untrimmed.
			msg.getData().putString("jsonData", new String(data));	
			msg.getData().putInt("msgSeq",msgSeq);	
			NoticeSender.noticeHandler.sendMessage(msg);
		}
	}

	// 集合开始结果：通知事件详情监听者，并转发给当前界面或通知处理器
	public void muster_start_res(int msgSeq, int status, byte[] data)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}

		String s = new String(data);
		Logger.log("JNIMsgProxy", "muster_start_res data="+s.trim());
		try{
			for(int j=0;j<MusterEventDetailsActivity.eventListeners.size();j++)
			{
				MusterEventDetailsActivity.eventListeners.get(j).eventStart(new String(data).trim());
			}	
		}catch(Exception e){
			e.printStackTrace();
		}

		String jsonData = new String(data);
		// When the start-muster screen is current and has a handler, only it receives the result.
		// Otherwise the notice handler gets it.
		if(Constants.mContext!=null 
		&& Constants.mContext instanceof StartMusterEventActivity 
		&& StartMusterEventActivity.handler!=null)
		{
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putInt("msgSeq", msgSeq);
			msg.getData().putString("jsonData", jsonData.trim());
			StartMusterEventActivity.handler.sendMessage(msg);					
		}
		else if(NoticeSender.noticeHandler!=null)
		{
			Message msg = new Message();
			msg.what = 43;
			msg.getData().putInt("msgSeq", msgSeq);
			msg.getData().putString("jsonData", jsonData.trim());
			NoticeSender.noticeHandler.sendMessage(msg);		
		}
	}

    // 我的服务列表：解析服务分组并通知监听者
    public void my_service_list_res(int msgSeq, int status, byte[] data)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}

		if (Constants.softClientType == 1) {
			Logger.log("lujingang","my_service_list_res data.len="+data.length);
			
			List<TimestampedItem> timestampedItems = new ArrayList<TimestampedItem>();			
			int seq = 0;
			// The first two bytes hold the item count. Shorter data leaves the count at 0, so
			// listeners still get called with an empty list.
			if(data.length>=2)
			{
				byte[] byteSeq = new byte[2];
				System.arraycopy(data, 0, byteSeq, 0, 2);
				seq = ByteUtil.bytesToShort(byteSeq, 0);
			}
			// The count is read as a signed short, so a negative value skips parsing just like
			// zero.
			if(seq>0)
			{
				Logger.log("lujingang","count="+seq);
				int off = 2;
				for(int i=0;i<seq;i++)
				{
					// Each item starts with a 3-byte header: one type byte, then a two-byte
					// payload length. Parsing stops once a header no longer fits.
					if(off+3>data.length)
					{
						break;
					}
					byte[] itemType = new byte[1];	
					byte[] itemLen = new byte[2];		
					System.arraycopy(data, off, itemType, 0, 1);
					System.arraycopy(data, off+1, itemLen, 0, 2);
					int nItemDataLen = ByteUtil.bytesToShort(itemLen, 0);
					// The payload must fit in what follows the header. For example, with 80 bytes
					// of data and off = 2, the length can be at most 75. A negative signed length
					// also stops parsing.
					if(nItemDataLen<0 || nItemDataLen>data.length-off-3)
					{
						break;
					}
					byte[] itemData = new byte[nItemDataLen];
					System.arraycopy(data, off+3, itemData, 0, nItemDataLen);
					// Moves past the header and payload, so the next item starts right after this
					// one.
					off += nItemDataLen+3;
					Logger.log("lujingang","seqBytes="+itemType[0]);
					switch(itemType[0])
					{
					case 1:
					{
						// A type 1 item carries a 4-byte int. A shorter payload is skipped without
						// logging it.
						if(itemData.length<4)
						{
							break;
						}
						int nResult = ByteUtil.bytesToInt(itemData, 0);
						Logger.log("lujingang","result="+nResult);
					}break;
					case 2:
					{
						// Type 2 layout: an 8-byte group id, a 64-byte name, then a state byte at
						// offset 72, which makes 73 bytes.
						if(itemData.length<73)
						{
							break;
						}
						byte[] byteGroupId = new byte[8];
						byte[] byteName = new byte[64];
						byte[] byteState = new byte[1];		
						System.arraycopy(itemData, 0, byteGroupId, 0, 8);
						System.arraycopy(itemData, 8, byteName, 0, 64);
						System.arraycopy(itemData, 72, byteState, 0, 1);
						long nGroupId = ByteUtil.bytesToLong(byteGroupId, 0);
						String strGroupName = new String(byteName).trim();
						byte nState = byteState[0];
						// Only groups with state 2 reach the listeners. The group id goes into the
						// timestamp field and the state into the count field.
						if(nState==2){
							TimestampedItem timestampedItem = new TimestampedItem();
							timestampedItem.setTimestamp(nGroupId);
							timestampedItem.setCount(nState);
                            timestampedItem.setLabel(strGroupName);
							Logger.log("lujingang","groupName="+strGroupName+"groupId="+nGroupId);
							timestampedItems.add(timestampedItem);
						}
					}break;
					}
				}
			}

			// Listeners are always called for this client type, even when nothing was parsed.
			if(SERVICE_LIST_LISTENERS.size()>0){
                // 将解析出的服务数据通知给监听者
				for (ServiceListRefreshListener listener : SERVICE_LIST_LISTENERS) {
					listener.onServiceListRefreshed(timestampedItems);
				}
			}
		}else {
			// Other client types forward the raw bytes unparsed.
			Message msg = new Message();
			msg.what = 5;
			msg.getData().putByteArray("data", data);
			if(SubscribeActivity.sHandler!=null){
				SubscribeActivity.sHandler.sendMessage(msg);
			}
		}
	}

	public void new_bst_info(int alertType, byte type, String info, byte state, long time)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}
	}

	public void new_checkin_ongoing_list_res(int msgSeq, int status, byte[] data)
	{
        // This guard is the reverse of the other handlers: the check-in list is processed only
        // when Constants.isSiyataAlarm is set.
        if(!Constants.isSiyataAlarm){
            return;
        }
		try{
			List<AlertMessage> results = new ArrayList<AlertMessage>();
            String jsonData =new String(data);
			DebugLog.log("JNIMsgProxy","get_unread_ongoing_checkin_list_res jsonData="+jsonData);
            JSONObject json = new JSONObject(jsonData);
            // Any result other than 1 drops the whole batch. A missing key throws and is caught by
            // the outer catch.
            int result = json.getInt("result");
            if(result!=1){
                return;
            }
            long groupId = json.getLong("group_id");
            JSONArray checkInListObj = json.getJSONArray("check_in_list");
            if(checkInListObj==null){
                return;
            }
            for (int t=0;t<checkInListObj.length(); t++){
                 // A malformed item is skipped while the others are kept.
                 try {
                    JSONObject checkInItem = checkInListObj.getJSONObject(t);
                    String subject = checkInItem.getString("check_in_subject");
                    long checkInId = checkInItem.getLong("check_in_id");
                    long sendTime = checkInItem.getLong("send_time");
                    String senderName = checkInItem.getString("sender_name");
                    long senderUserId = checkInItem.getLong("sender_user_id");
                    // 跳过自己发出的打点
                    if(senderUserId==DeviceInfo.userId){
                        continue;
                    }
                    AlertMessage message = new AlertMessage();
                    message.setSenderName(senderName);
                    message.setCheckInId(checkInId);
                    message.setSenderUserId(senderUserId);
                    message.setSendTime(sendTime);
                    message.setSubject(subject);
                    message.setRawJson(checkInItem.toString());
                    message.setType(100);
                    message.setGroupId(groupId);
                    JSONObject extra = new JSONObject();
                    extra.put("sound", new JSONArray(DeviceInfo.CHECKIN_SOUND_JSON));
                    String displayFormat = DeviceInfo.CHECKIN_TITLE_TEMPLATE;
                    // Fills the {check_in_subject} placeholder of the title template.
                    String displayTitle = displayFormat.replace("{check_in_subject}", subject);
                    extra.put("display", displayTitle);
                    extra.put("checkIn", checkInItem);
                    extra.put("revLocalTime", System.currentTimeMillis());
                    message.setExtra(extra.toString());
                    results.add(message);
                 } catch (JSONException e) {
                    e.printStackTrace();
				 }
             }

			// Sorted before insertion, so sounds are queued in comparator order.
			Collections.sort(results, Comparators.ASCENDING_BY_POINT);

			boolean isHaveNewMessage = false;
            // Spans the whole batch: at most one priority-0 sound is queued per call. Non-zero
            // priorities are always queued.
            boolean isPlayed = false;

			for(AlertMessage message :results){
				//保存bst到数据库
				JalsaTecMsgDao jalsaTecMsgDao = new JalsaTecMsgDao(MyApplication.getInstance());
				// Only messages the DAO reports as inserted can trigger sound, volume changes or
				// unread entries.
				boolean isSuccess = jalsaTecMsgDao.insertMessage(message);
				DebugLog.log("JNIMsgProxy","get_unread_ongoing_checkin_list_res isSuccess="+isSuccess);
				if(isSuccess){
			        //判断数据小于24小时：
					long currentTimeMillis = System.currentTimeMillis();
					long bstMessageSendTime = message.getSendTime();
                    // 24 h = 86,400,000 ms. Older messages stay stored but do not alert and are
                    // not added to the unread list.
                    if(currentTimeMillis-bstMessageSendTime<=24*60*60*1000){

                        try {
                            int alertMode = DeviceInfo.alertMode;
                            if(alertMode==0){
                                JSONObject extraObj = new JSONObject(message.getExtra());
                                JSONArray soundArray = extraObj.getJSONArray("sound");
                                for(int j=0;j<soundArray.length();j++){
                                    boolean isContinue;
                                    JSONObject soundItem = soundArray.getJSONObject(j);
                                    int priority;
                                    if(soundItem.has("priority")){
                                        priority = soundItem.getInt("priority");
                                        try {
                                            // A priority-0 sound is dropped while the alert player
                                            // is already playing. If that check throws, the sound
                                            // is kept.
                                            if (priority == 0
                                                    && AppBootstrap.getInstance().deviceViewModel.alertPlayer != null
                                                    && AppBootstrap.getInstance().deviceViewModel.alertPlayer.isPlaying()) {
                                                    isContinue = false;
                                            } else {
                                                    isContinue = true;
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            isContinue = true;
                                        }
                                        try {
                                            // A priority-0 sound is also dropped within 20000 ms
                                            // of DeviceInfo.startTime while running with sent
                                            // alerts pending.
                                            if(isContinue && priority==0 && DeviceInfo.isRunning && DeviceInfo.sentAlerts.size()>0
                                                    && (System.currentTimeMillis()-DeviceInfo.startTime<=20000)){
                                                isContinue = false;
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }else{
                                        // A sound without a priority counts as 0 but bypasses both
                                        // skip checks.
                                        priority = 0;
                                        isContinue = true;
                                    }
                                    if(isContinue){
                                        if(priority==0 && !isPlayed){
                                            PlaySoundViewModel.pendingSounds.add(soundArray.getJSONObject(j));
                                            isPlayed = true;
                                        }else if(priority!=0){
                                            PlaySoundViewModel.pendingSounds.add(soundArray.getJSONObject(j));
                                        }
                                    }

                                }
                                // pendingSounds is static, so this checks the shared queue, not
                                // only this message's sounds.
                                if (PlaySoundViewModel.pendingSounds.size() == 0) {
                                    // 没有音频文件播放，设置一个默认通知
                                    AppBootstrap.getInstance().deviceViewModel.startVibration(DeviceInfo.silenceAlertSeconds);
                                } else {
                                    // 播放告警音效
                                    AppBootstrap.getInstance().deviceViewModel.playAlert();
                                }
                            }else if(alertMode==1){
                                // Any alertMode other than 0 or 1 neither plays sound nor
                                // vibrates, but the volume step below still runs.
                                AppBootstrap.getInstance().deviceViewModel.startVibration(DeviceInfo.silenceAlertSeconds);
                            }

                            // 1: 调到最大音量；2: 仅记录当前音量；3: 按比例设置音量
                            int isOpenMax = DeviceInfo.msgVolumeType;
                            if (isOpenMax == 1) {
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                if (sysVolume < maxVolume) {
                                    // Raises the volume only. It never lowers it.
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                }
                            } else if (isOpenMax == 2) {
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                DebugLog.log("JNIMsgProxy","sysVolume=" + sysVolume);
                            } else if (isOpenMax == 3) {
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                // Example: max 15 with msgVolumeLevel 0.6 gives round(9.0), so the
                                // volume is set to 9.
                                double volume = Math.round(maxVolume * DeviceInfo.msgVolumeLevel);
                                DebugLog.log("JNIMsgProxy","maxVolume=" + maxVolume + " volume=" + volume);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


						insertToUnreadList(message);
						isHaveNewMessage = true;
					}
				}
			}
			
			// Runs once per batch. Cancelling first leaves only one unread check scheduled.
			if(isHaveNewMessage){
				RotaryKnobEventReceiver.showUnReadPages(null);
				AppBootstrap.getInstance().cancelUnreadCheck();
				AppBootstrap.getInstance().scheduleUnreadCheck(300L);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void new_fast_alert_lists_res(int msgSeq, int status, byte[] data)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}

		String alertPrepareInfo = new String(data);
		DebugLog.log("lujingang","new_fast_alert_lists_get_res "+alertPrepareInfo);
		// The preferences file is per account. commit() writes synchronously, so the main handler
		// reads the new list.
		SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("fast_alert_types_"+Constants.account,Context.MODE_PRIVATE).edit();
		editor.putString("new_fast_alert_lists",alertPrepareInfo);
		editor.putBoolean("is_need_update_from_fast_data",false);
		editor.commit();

		if(MainActivity.mainHandler!=null)
		{
			MainActivity.mainHandler.sendEmptyMessage(99);
		}
	}

    public void new_meg_info_get_res(int job_id ,byte[] info){
        // Nothing is read or saved while isSiyataAlarm is set.
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.log("new_meg_info_get_res", "new_meg_info_get_res1");
        try {
            if(Constants.isClearRosterPermissionVersion){
                SharedPreferences rosterPermission = MyApplication.getInstance().getSharedPreferences("roster_permission"+ Constants.account, Context.MODE_PRIVATE);
                SharedPreferences.Editor rosterPermissionEditor = rosterPermission.edit();
                rosterPermissionEditor.clear();
                rosterPermissionEditor.commit();
                // The flag is reset before the xml rewrite, so if that rewrite throws it is not
                // attempted again on a later call.
                Constants.isClearRosterPermissionVersion=false;
                //clear xmlFile save value
                SharedPreferences  xmlFileVersion = MyApplication.getInstance().getSharedPreferences("xml"+Constants.account, Context.MODE_PRIVATE);
                // getAll is taken before the clear below, so every key is read from the old
                // contents. Only the keys listed here survive the rewrite; all others in this file
                // are dropped.
                Map<String, ?> xmlMap = xmlFileVersion.getAll();
                SharedPreferences.Editor xmlMapEditor = xmlFileVersion.edit();
                // Used only when "isSupportFastAlertFirstShow" is absent from the old file.
                boolean hasEmergencyReport=MainActivity.isFastAlertFirstShow;
                String name="";
                String ip="";
                String shortNum="";
                long loginShortNum=0;
                boolean isSupportRoster=true;
                String bizDomainId="";
                String bizGroupId="";
                long organization_shortnum=0;
                boolean isSupportorganization=false;
                boolean isSupportFastAlertFirstShow=hasEmergencyReport;
                // Missing feature keys default to true. The loop below still overwrites them when
                // the key is present.
                boolean isSupportSafety = xmlFileVersion.getBoolean("isSupportSafety", true);
                boolean isSupportAlert = xmlFileVersion.getBoolean("isSupportAlert", true);
                boolean isSupportNotice = xmlFileVersion.getBoolean("isSupportNotice", true);
                boolean isSupportNoticeCreate = xmlFileVersion.getBoolean("isSupportNoticeCreate", true);
                boolean isSupportAlertGroupCreate = xmlFileVersion.getBoolean("isSupportAlertGroupCreate", true);
                //read detail values
                Iterator xmlIterator = xmlMap.entrySet().iterator();
                while (xmlIterator.hasNext()) {
                    // Each entry has its own try. A value of an unexpected type, such as an
                    // Integer under "loginShortNum" failing the cast to long, is skipped and its
                    // default kept.
                    try{
                        Map.Entry xmlEntry = (Map.Entry) xmlIterator.next();
                        String key = (String) xmlEntry.getKey();
                        //读取信息
                        if(key.equals("name")){
                            name=(String) xmlEntry.getValue();
                        }
                        if(key.equals("ip")){
                            ip=(String) xmlEntry.getValue();
                        }
                        if(key.equals("shortNum")){
                            shortNum=(String) xmlEntry.getValue();
                        }
                        if(key.equals("loginShortNum")){
                            loginShortNum=(long) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportRoster")){
                            isSupportRoster=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("bizGroupId")){
                            bizGroupId=(String) xmlEntry.getValue();
                        }
                        if(key.equals("bizDomainId")){
                            bizDomainId=(String) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportorganization")){
                            isSupportorganization=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("organization_shortnum")){
                            organization_shortnum=(long) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportFastAlertFirstShow")){
                            isSupportFastAlertFirstShow=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportSafety")){
                            isSupportSafety=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportAlert")){
                            isSupportAlert=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportNotice")){
                            isSupportNotice=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportNoticeCreate")){
                            isSupportNoticeCreate=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportAlertGroupCreate")){
                            isSupportAlertGroupCreate=(boolean) xmlEntry.getValue();
                        }
                    }catch(Exception e){

                    }
                }
                // The clear is committed on its own, before the kept values are put and committed
                // by a second commit.
                xmlMapEditor.clear();
                xmlMapEditor.commit();
                //write the kept values back
                xmlMapEditor.putString("name", name);
                xmlMapEditor.putString("ip", ip);
                xmlMapEditor.putString("shortNum", shortNum);
                xmlMapEditor.putLong("loginShortNum", loginShortNum);
                xmlMapEditor.putBoolean("isSupportRoster", isSupportRoster);
                xmlMapEditor.putString("bizDomainId", bizDomainId);
                xmlMapEditor.putString("bizGroupId", bizGroupId);
                xmlMapEditor.putLong("organization_shortnum", organization_shortnum);
                xmlMapEditor.putBoolean("isSupportorganization", isSupportorganization);
                xmlMapEditor.putBoolean("isSupportFastAlertFirstShow", isSupportFastAlertFirstShow);
                xmlMapEditor.putBoolean("isSupportSafety", isSupportSafety);
                xmlMapEditor.putBoolean("isSupportAlert", isSupportAlert);
                xmlMapEditor.putBoolean("isSupportNotice", isSupportNotice);
                xmlMapEditor.putBoolean("isSupportNoticeCreate", isSupportNoticeCreate);
                xmlMapEditor.putBoolean("isSupportAlertGroupCreate", isSupportAlertGroupCreate);
                xmlMapEditor.commit();
            }
        }catch (Exception e){

        }
        Logger.log("devtrace","new_meg_info_get_res1");
        Logger.log("devtrace", "new_meg_info_get_res2");
        byte[] xmlVersion_data=new byte[24];
        byte[] emg_list_url=new byte[128];
        byte[] checkListVersion_data=new byte[24];
        byte[] check_list_url=new byte[128];
        byte[] location_data=new byte[1];
        byte[] location_name=new byte[50];
        byte[] rosterPermission_data=new byte[1];
        byte[] mapAccess_data=new byte[1];
        byte[] qualifications_data=new byte[1];
        //API抽出的信息
        System.arraycopy(info, 0, xmlVersion_data, 0, xmlVersion_data.length);
        System.arraycopy(info, 24, emg_list_url, 0, emg_list_url.length);
        System.arraycopy(info, 152, checkListVersion_data, 0, checkListVersion_data.length);
        System.arraycopy(info, 176, check_list_url, 0, check_list_url.length);
        System.arraycopy(info, 304, location_data, 0, location_data.length);
        System.arraycopy(info, 305, location_name, 0, location_name.length);
        System.arraycopy(info, 355, rosterPermission_data, 0, rosterPermission_data.length);
        System.arraycopy(info, 356, mapAccess_data, 0, mapAccess_data.length);
        System.arraycopy(info, 357, qualifications_data, 0, qualifications_data.length);

        // Only the value 3 in this byte sets hasNewVersion. Every other value clears it.
        byte result=location_data[0];
        if(result==3){
            hasNewVersion=true;//有新版本
        }else{
            hasNewVersion=false;
        }
        Logger.log("devtrace", "new_meg_info_get_res result="+result+(int)mapAccess_data[0]);
        //以string转换
        String xmlVersion = new String(xmlVersion_data).trim();
        String checkListVersion = new String(checkListVersion_data);
        String emgListFolder = new String(emg_list_url).trim();
        String checkListFolder = new String(check_list_url).trim();
        String checkListName = new String(location_name).trim();
        String absenceVersion = xmlVersion;
        String absenceFolder = checkListFolder;
        //save
        SharedPreferences xmlFileVersion = MyApplication.getInstance().getSharedPreferences("xml"+ Constants.account, Context.MODE_PRIVATE);
        SharedPreferences.Editor xmlFileVersionEditor = xmlFileVersion.edit();
        // unitId comes from Constants, not from info.
        xmlFileVersionEditor.putString("unitId", Constants.main_building_id);
        xmlFileVersionEditor.putString("xmlVersion", xmlVersion);
        xmlFileVersionEditor.putString("checkListUrl", emgListFolder);
        xmlFileVersionEditor.commit();
        // The raw bytes are stored as they are. The branches below compare defaultIndex against
        // the previous oldRosterPermission.
        AppSettings.defaultIndex =rosterPermission_data[0];
        AppSettings.sequence = mapAccess_data[0];
        DebugLog.log("new_meg_info_get_res", "mapAccess="+AppSettings.sequence+"rosterPermission="+AppSettings.defaultIndex+"unitId="+Constants.main_building_id+"emg_list_url="+emgListFolder+"oldRosterPermission="+oldRosterPermission);

        try {
            // Roster caches are dropped on any permission change. The 3 to 1/2 case also rereads
            // the roster file in the background; the other cases only notify.
            if (((RosterReader.studentRosters != null && AppSettings.defaultIndex== 3) && (oldRosterPermission == 1 || oldRosterPermission == 2))) {
                try {
                    for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
                        RosterReader.studentRosters.get(i).setLoaded(false);
                        RosterReader.studentRosters.get(i).getStudentList().clear();
                    }
                } catch (Exception e) {
                }
                // Message 31 is sent only while the current context is a PeriodActivity with a
                // live handler. Otherwise the cleared cache is left for later loading.
                if (Constants.mContext != null) {
                    if (Constants.mContext instanceof PeriodActivity) {
                        if (PeriodActivity.messageHandler != null) {
                            PeriodActivity.messageHandler.sendEmptyMessage(31);
                        }
                    }
                }
            } else if (oldRosterPermission == 3 && (AppSettings.defaultIndex == 2 || AppSettings.defaultIndex == 1)) {
                // This branch does not check studentRosters for null. A null list throws inside
                // this try and is swallowed, so the notify below still runs.
                try {
                    for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
                        RosterReader.studentRosters.get(i).setLoaded(false);
                        RosterReader.studentRosters.get(i).getStudentList().clear();
                    }
                } catch (Exception e) {
                }
                if (Constants.mContext != null) {
                    if (Constants.mContext instanceof PeriodActivity) {
                        if (PeriodActivity.messageHandler != null) {
                            PeriodActivity.messageHandler.sendEmptyMessage(31);
                        }
                    }
                }

                // Database and file reads run off the calling thread, with a notify once the
                // roster has been reread.
                new Thread() {
                    public void run() {
                        try {
                            RosterDatabase RosterDB = new RosterDatabase();
                            boolean isExist = RosterDB.isSchoolExists(checkListName, Constants.account);
                            File rosterFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster/");
                            File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster/" + checkListName + ".xml");
                            // checkListName comes straight from the incoming bytes. The
                            // canonical-path check rejects a name such as "../x" that would
                            // resolve outside the roster folder.
                            if (isExist && isInFolder(rosterFolder, file) && file.exists()) {
                                RosterReader rh = new RosterReader();
                                try {
                                    rh.readRosterByPull(false, checkListName, false,file);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (Constants.mContext != null) {
                                    if (Constants.mContext instanceof PeriodActivity) {
                                        if (PeriodActivity.messageHandler != null) {
                                            PeriodActivity.messageHandler.sendEmptyMessage(31);
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {

                        }
                        super.run();
                    }
                }.start();

            } else if (oldRosterPermission != AppSettings.defaultIndex) {
                try {
                    for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
                        RosterReader.studentRosters.get(i).setLoaded(false);
                        RosterReader.studentRosters.get(i).getStudentList().clear();
                    }
                } catch (Exception e) {
                }
                if (Constants.mContext != null) {
                    if (Constants.mContext instanceof PeriodActivity) {
                        if (PeriodActivity.messageHandler != null) {
                            PeriodActivity.messageHandler.sendEmptyMessage(31);
                        }
                    }
                }
            }
        }catch (Exception e){

        }

        Logger.log("devtrace", "Constants.mapAccess="+AppSettings.sequence);
        Logger.log("devtrace", "xmlVersion="+xmlVersion+"emg_list_url="+emgListFolder+"unitId="+Constants.main_building_id + "Constants.rosterPermission=" + AppSettings.defaultIndex);
        Logger.log("devtrace", "absenceVersion="+absenceVersion+"absenceUrl="+absenceFolder);
        // The download is requested on every call, whatever the version or permission outcome.
        new EmergencyXmlManager().downloadEmgListXml(1, xmlVersion, emgListFolder);//check list

        // The flag and message 26 follow all processing above. Only the arraycopy and save steps
        // can abort this method before reaching them.
        new_meg_info_get_res = true;
        if(BusinessMainActivity.mainHandler!=null){
            BusinessMainActivity.mainHandler.sendEmptyMessage(26);
        }

    }

    /**
     * Compares resolved paths, so ".." and symbolic links are followed before checking
     * containment.
     */
    private static boolean isInFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator is appended so a sibling like ".../roster2/a.xml" does not pass as being
        // inside ".../roster". getCanonicalPath may throw IOException, which the caller's catch
        // absorbs.
        return path.startsWith(base + File.separator);
    }

    /**
     * job_id and msg_id are accepted but only data is forwarded, decoded with the default charset.
     */
    public void new_message_info(int job_id ,int msg_id, byte[] data){
        if(Constants.isSiyataAlarm){
            return;
        }
        String jsonData = new String(data);

        if(MyApplication.messageHandler !=null ) {
            Message message = new Message();
            message.what = 6;
            Bundle b = message.getData();
            b.putString("data", jsonData);
            // The message is delivered 500 ms later as what=6 with the text under "data". It is
            // dropped, apart from the log line, when the handler is null.
            MyApplication.messageHandler.sendMessageDelayed(message, 500);
        }
        DebugLog.log("JNIMsgProxy", "new_message_info jsonData="+ jsonData);
    }

	/**
	 * Handles the group alert status response. Each entry of its alert list becomes an AlertMessage
	 * that is stored, then announced by sound, vibration and volume changes.
	 */

	/**
	 * On the Siyata alarm path the bytes are parsed as JSON here. Otherwise they are queued
	 * unparsed for NoticeGroupAlertReceiver. The result and len arguments never decide the path.
	 */
	public void new_notice_group_alert_status_res(int result, int len, byte[] data){

	    DebugLog.log("jdoe","new_notice_group_alert_status_res len="+len+"data="+new String(data));
        
	    //Siyata Alarm Process
        if(Constants.isSiyataAlarm){
            // Declared outside the try so the second block can read the parsed object and the
            // group id.
            JSONObject json;
            long groupId;
            try {
                String msgString = new String(data);
                DebugLog.log("JNIMsgProxy","new_notice_group_alert_status_res="+msgString);
                json = new JSONObject(msgString);
                int resultCode = json.getInt("result");
                groupId = json.getLong("group_id");
                long alertTimestamp = json.getLong("alert_timestamp");
            } catch (Exception e){
                DebugLog.log("jdoe","new_notice_group_alert_status_res error4="+e.toString());
                return;
            }
            // Inserts happen only after every entry is parsed. So an exception reaching the catch
            // at the end abandons the batch, and any alert not yet inserted is not stored.
            try {
                JSONArray alertInfoArray = json.getJSONArray("alert_info");
                List<AlertMessage> pendingAlerts = new ArrayList<AlertMessage>();

                // 遍历所有预警信息对象
                for (int i = 0; i < alertInfoArray.length(); i++) {
                    AlertMessage alert = new AlertMessage();
                    JSONObject alertObj = alertInfoArray.getJSONObject(i);
                    long alertId = alertObj.getLong("alert_id");
                    String escalationJsonString = "";
                    try {
                        if(alertObj.has("escalation_groups")){
                            JSONArray escalationObj = alertObj.getJSONArray("escalation_groups");
                            escalationJsonString = escalationObj.toString();
                            alert.setEscalationGroups(escalationJsonString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Stays 0 when alert_sound_obj has no alert_sound_type. That 0 is what lets
                    // the fast alert groups supply a sound further down. An index outside
                    // SOUND_FILES throws into the catch below, so the custom sound for that entry
                    // is skipped as well.
                    int soundName = 0;
                    try {
                        // parse sound
                        JSONObject jssoundObj = alertObj.getJSONObject("alert_sound_obj");

                        if(jssoundObj.has("alert_sound_type")){
                            soundName = jssoundObj.getInt("alert_sound_type");
                            alert.addSoundName(DeviceInfo.SOUND_FILES[soundName]);
                        }
                        try {
                            if(jssoundObj.has("custom_alert_sound_type")){
                                JSONObject customSound = jssoundObj.getJSONObject("custom_alert_sound_type");
                                String customUrl = customSound.getString("alert_sound_url");
                                if(!customUrl.equals(""))
                                    alert.addSoundName(customUrl);
                            }
                        } catch (JSONException e) {
                            DebugLog.log("jdoe","new_notice_group_alert_status_res error="+e.toString());
                            e.printStackTrace();
                        }

                    } catch (Exception e){
                        DebugLog.log("jdoe","new_notice_group_alert_status_res error2="+e.toString());
                        e.printStackTrace();
                    }
                    // These fields are required. A missing one throws past the per-entry handlers
                    // and abandons the batch.
                    String alertSenderName = alertObj.getString("alert_sender_name");
                    String alertSenderAlias = alertObj.getString("alert_sender_alias");
                    int alertSenderRoleType = alertObj.getInt("alert_sender_role_type");
                    String alertGroupName = alertObj.getString("alert_group_name");
                    long alertGroupId = alertObj.getLong("alert_group_id");
                    String alertType = alertObj.getString("alert_type");
                    long alertSendTime = alertObj.getLong("alert_send_time");
                    // Optional. An absent or unreadable id leaves 0, which is then stored as the
                    // sender id.
                    long alertSenderId = 0;
                    try {
                        alertSenderId = alertObj.getLong("alert_sender_id");
                    }catch (Exception e){
                    }
                    int senderClientType = -1;
                    if (alertObj.has("sender_client_type")) {
                        senderClientType = alertObj.getInt("sender_client_type");
                    }

                    String alertInformation = "";
                    // An entry whose sender id equals DeviceInfo.lastSyncTime is left out
                    // entirely: it is neither stored nor announced.
                    if(alertSenderId == DeviceInfo.lastSyncTime){

                    }else{
                        try {
                            alertInformation = alertObj.getString("alert_information");
                        }catch (Exception e){
                        }
                        int drill = 0;
                        try {
                            drill= alertObj.getInt("drill");
                        }catch (Exception e){

                        }
                        try {
                            if(alertObj.has("alert_scope")){
                                // The whole alert entry is stored as the scope, not just its
                                // alert_scope array. That is why the scope is later read for both
                                // "alert_id" and "alert_scope".
                                alert.setAlertScope(alertObj.toString());
                            }
                        }catch (Exception e){
                        }
                        // The first id set here is overridden by fast_alert_id when
                        // fast_alert_json parses. If fast_alert_json is absent, the catch at the
                        // end of this block keeps it.
                        alert.setAlertId(alertId);
                        try {
                            JSONObject fastAlertObj = alertObj.getJSONObject("fast_alert_json");
                            if(!fastAlertObj.toString().equals("")){
                                alert.setFastAlertJson(fastAlertObj.toString());
                                String fastAlertJson = alert.getFastAlertJson();
                                JSONObject jsonObject = new JSONObject(fastAlertJson);
                                long fastAlertId = jsonObject.getLong("fast_alert_id");
                                alert.setAlertId(fastAlertId);

                                // Fast alert groups are consulted for a sound only when the main
                                // sound object gave no sound type.
                                if(soundName==0){
                                    JSONArray fastAlertGroupArray = jsonObject.getJSONArray("fast_alert_group_list");
                                    for (int j = 0; j < fastAlertGroupArray.length(); j++) {
                                        JSONObject fastAlertObject = fastAlertGroupArray.getJSONObject(j);
                                        try {
                                            JSONObject fastAlertSoundObj = fastAlertObject.getJSONObject("alert_sound_obj");
                                            // The 4 stays when a group has no alert_sound_type, so
                                            // such a group also stops the loop below. Only an
                                            // explicit type 0 without a custom sound moves on to
                                            // the next group.
                                            int fastAlertSoundName = 4;
                                            if (fastAlertSoundObj.has("alert_sound_type")) {
                                                fastAlertSoundName = fastAlertSoundObj.getInt("alert_sound_type");
                                                String alertSoundName = DeviceInfo.SOUND_FILES[fastAlertSoundName];

                                                Logger.log("TAG", "alertSoundName="+alertSoundName);
                                                alert.addSoundName(alertSoundName);
                                            }

                                            if (fastAlertSoundObj.has("custom_alert_sound_type")) {
                                                JSONObject customSound = fastAlertSoundObj.getJSONObject("custom_alert_sound_type");
                                                // A custom sound without sound_name throws here, so
                                                // its URL is not added and the next group is tried.
                                                String customNameString = customSound.getString("sound_name");
                                                alert.addSoundName(customSound.getString("alert_sound_url"));
                                                break;
                                            }
                                            // only a group without any sound type lets the next group be checked
                                            if (fastAlertSoundName != 0) {
                                                break;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }else{
                                if(!alert.getAlertScope().equals("")){
                                    try {
                                        JSONObject alertScopeObj = new JSONObject(alert.getAlertScope());
                                        alert.setAlertId(alertScopeObj.getLong("alert_id"));
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }catch (Exception e){

                        }

                        alert.setInformation(alertInformation);
                        alert.setDrill(drill);
                        alert.setSenderName(alertSenderName);
                        alert.setGroupId(groupId);
                        alert.setSenderId(alertSenderId);
                        alert.setSendTime(alertSendTime);
                        alert.setMsgType(15);
                        alert.setDrill(drill);
                        alert.setGroupName(alertGroupName);
                        alert.setAlertType(alertType);


                        JSONObject message = new JSONObject();
                        String buildingName="";
                        // The building name comes from the first source present: escalation
                        // groups, then fast alert groups, then alert scope. When none yields a
                        // name, it falls back to the alert's own group name.
                        if(!alert.getEscalationJson().equals("")){
                            String escalationJson = alert.getEscalationJson();
                            JSONObject jsonObject = new JSONObject(escalationJson);
                            message.put("escalationGroups",jsonObject);
                            if(jsonObject.has("escalation_groups")){
                                JSONArray escalationGroups = jsonObject.getJSONArray("escalation_groups");
                                // The alert's own group goes in first. Escalation groups with the
                                // same id are skipped so it is not listed twice. Sorting then sets
                                // the final order, e.g. own "B" with "C" and "A" gives "A, B, C".
                                List<String> sortnames = new ArrayList<String>();
                                sortnames.add(alert.getGroupName());
                                for(int j=0;j<escalationGroups.length();j++){
                                    JSONObject searchGroupObject = escalationGroups.getJSONObject(j);
                                    String name = searchGroupObject.getString("group_name");
                                    long groupIdS = searchGroupObject.getLong("group_id");
                                    if(groupIdS==alert.getGroupId()){
                                    }else{
                                        sortnames.add(name);
                                    }
                                }
                                // Escalation parse errors outside this sort are not caught here
                                // and abandon the batch.
                                try{
                                    Collections.sort(sortnames, Comparators.CASE_INSENSITIVE_ORDER);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                buildingName="";
                                for(int j=0;j<sortnames.size();j++){
                                    String name = sortnames.get(j);
                                    if (buildingName.equals("")) {
                                        buildingName = name;
                                    } else {
                                        buildingName = buildingName + ", " + name;
                                    }
                                }
                            }
                        }else if(!alert.getFastAlertJson().equals("")){
                            try {
                                String fastAlertJson = alert.getFastAlertJson();
                                JSONObject jsonObject = new JSONObject(fastAlertJson);
                                JSONArray fastAlertGroupArray = jsonObject.getJSONArray("fast_alert_group_list");
                                if (fastAlertGroupArray.length()>0){

                                    List<String> sortnames = new ArrayList<String>();
                                    for(int j=0; j<fastAlertGroupArray.length(); j++){
                                        JSONObject fastAlertObject = fastAlertGroupArray.getJSONObject(j);
                                        String groupName = fastAlertObject.getString("group_name");
                                        fastAlertObject.getLong("alert_id");
                                        long fastGroupId = fastAlertObject.getLong("group_id");
                                        // Unlike the other branches, the own group name is not
                                        // prepended. A fast alert group is listed only if it has a
                                        // settings cache entry or matches this response's
                                        // group_id.
                                        if(DeviceInfo.settingsCache.get(""+fastGroupId)!=null||fastGroupId == groupId){
                                            sortnames.add(groupName);
                                        }
                                    }
                                    try{
                                        Collections.sort(sortnames, Comparators.CASE_INSENSITIVE_ORDER);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    buildingName="";
                                    for(int j=0;j<sortnames.size();j++){
                                        String name = sortnames.get(j);
                                        if (buildingName.equals("")) {
                                            buildingName = name;
                                        } else {
                                            buildingName = buildingName + ", " + name;
                                        }
                                    }

                                }
                            }catch (Exception e){
                                // Any parse failure empties the name so the group name fallback
                                // below applies.
                                buildingName = "";
                            }
                        }else if(!alert.getAlertScope().equals("")){
                            try {
                                JSONObject jsonObject = new JSONObject(alert.getAlertScope());
                                JSONArray searchGroup = jsonObject.getJSONArray("alert_scope");
                                List<String> sortnames = new ArrayList<String>();
                                sortnames.add(alert.getGroupName());

                                Logger.log("JNIMsgProxy","broadcast groupname="+alert.getGroupName());
                                for(int j=0;j<searchGroup.length();j++){
                                    JSONObject searchGroupObject = searchGroup.getJSONObject(j);
                                    String name = searchGroupObject.getString("group_name");
                                    long groupIdS = searchGroupObject.getLong("group_id");
                                    Object cacheObj = DeviceInfo.settingsCache.get(""+groupIdS);
                                    // Scope groups are listed only when cached and not the
                                    // response's own group, which was already added first.
                                    if(cacheObj!=null&&groupId!=groupIdS){
                                        sortnames.add(name);
                                    }
                                }
                                Collections.sort(sortnames,Comparators.CASE_INSENSITIVE_ORDER);

                                buildingName = "";
                                for(int j=0;j<sortnames.size();j++){
                                    String name = sortnames.get(j);
                                    if (buildingName.equals("")) {
                                        buildingName = name;
                                    } else {
                                        buildingName = buildingName + ", " + name;
                                    }
                                }
                            }catch (Exception e){
                                buildingName = "";
                            }
                        }
                        if(buildingName.equals("")){
                            buildingName = alert.getGroupName();
                        }

                        // Parsed fresh for every alert so substitutions made for one alert never
                        // carry into the next.
                        JSONArray alert_actions=new JSONArray(DeviceInfo.ALERT_ACTIONS_JSON);
                        for(int j=0;j<alert_actions.length();j++) {
                            try {
                                JSONObject action = alert_actions.getJSONObject(j);

                                String actionName = action.getString("action");
                                if (actionName.equals("sound")) {

                                    if (action.has("soundUrl")) {
                                        action.remove("soundUrl");
                                        action.put("soundUrl", alert.getSoundUrl());
                                    }
                                } else if (actionName.equals("talk")) {
                                    if (action.has("text")) {
                                        try {
                                            String text = action.getString("text");
                                            text = text.replace("{alert_type}", alert.getAlertType());
                                            text = text.replace("{sender_name}", alert.getSenderName());
                                            text = text.replace("{building_name}", buildingName);
                                            action.remove("text");
                                            // With the sound SOUND_FILES[0] the spoken text is
                                            // blanked. The same sound later makes the alert
                                            // vibrate instead of play.
                                            if (DeviceInfo.SOUND_FILES[0].equals(alert.getSoundUrl())) {
                                                action.put("text", "");
                                            } else {
                                                action.put("text", text);
                                            }

                                        } catch (JSONException e) {
                                            Logger.log("JNIMsgProxy", "soundJsonArray error=" + e.toString());
                                            e.printStackTrace();
                                            // A JSON error stops filling the remaining actions.
                                            // Actions already filled are kept and still stored.
                                            break;
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                Logger.log("JNIMsgProxy", "soundJsonArray error=" + e.toString());
                                e.printStackTrace();
                                break;
                            }
                        }
                        Logger.log("JNIMsgProxy","soundJsonArray="+alert_actions.toString());
                        message.put("sound",alert_actions);

                        // Placeholders are replaced in order. An alert with no information removes
                        // the exact text " {alert_information}," including its leading space and
                        // trailing comma. A template written any other way keeps the placeholder.
                        String floorName = DeviceInfo.ALERT_TEXT_TEMPLATE.replace("{alert_type}",alert.getAlertType());
                        if(!alert.getAlertInformation().equals("")){
                            floorName = floorName.replace("{alert_information}",alert.getAlertInformation());
                        }else{
                            floorName = floorName.replace(" {alert_information},","");
                        }
                        floorName = floorName.replace("{building_name}",buildingName);
                        floorName = floorName.replace("{sender_name}",alert.getSenderName());
                        message.put("display",floorName);

                        if(!alert.getFastAlertJson().equals("")){
                            message.put("fastAlert",alert.getFastAlertJson());
                        }


                        // Local receipt time, separate from the server's send time.
                        message.put("revLocalTime",System.currentTimeMillis());

                        alert.setAlertJson(message.toString());
                        pendingAlerts.add(alert);
                    }

                }

                // Sorted before insertion and announcement, so this order decides which alert's
                // priority-0 sound takes the single slot.
                Collections.sort(pendingAlerts,Comparators.ASCENDING_BY_POINT);
                int notifyNum = 0;
                boolean alertWindowIsOpen = false;
                for(int i=0;i<pendingAlerts.size();i++){
                    AlertMessage alert = pendingAlerts.get(i);
                    JalsaTecMsgDao jalsaTecMsgDao = new JalsaTecMsgDao(MyApplication.getInstance());
                    // A failed insert means the alert is neither announced, added to the unread
                    // list nor counted.
                    boolean isSuccess = jalsaTecMsgDao.insertMessage(alert);
                    DebugLog.log("jdoe","new_notice_group_alert_status_res isSuccess="+isSuccess);
                    if(isSuccess){
                        // alerts older than one day are stored but not announced
                        if(System.currentTimeMillis()-alert.getTimestamp()>60*60*24*1000){
                            continue;
                        }
                        boolean isDefaultSound = false;
                        try {
                            if (DeviceInfo.SOUND_FILES[0].equals(alert.getSoundUrl())) {
                                isDefaultSound = true;
                            }
                            // Vibration replaces sound playback when a retry count is set or the
                            // alert uses the default sound.
                            if (DeviceInfo.retryCount != 0 || isDefaultSound) {
                                AppBootstrap.getInstance().deviceViewModel.startVibration(DeviceInfo.silenceAlertSeconds);
                            } else {
                                JSONObject json1 = new JSONObject(alert.getAlertJson());
                                JSONArray soundJsonArray = json1.getJSONArray("sound");
                                for(int j=0;j<soundJsonArray.length();j++){
                                    JSONObject soundObject = soundJsonArray.getJSONObject(j);
                                    int priority = 0;
                                    boolean needPlaySound = true;
                                    if (soundObject.has("priority")) {
                                        priority = soundObject.getInt("priority");
                                        // A priority-0 sound is skipped while the alert player is
                                        // already playing.
                                        if (priority == 0) {
                                            try {
                                                if (AppBootstrap.getInstance().deviceViewModel.alertPlayer != null) {
                                                    if (AppBootstrap.getInstance().deviceViewModel.alertPlayer.isPlaying()) {
                                                        needPlaySound = false;
                                                    }
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            // stay silent shortly after an alert of our own was sent
                                            if (needPlaySound) {
                                                try {
                                                    if(DeviceInfo.isRunning){
                                                        if(DeviceInfo.sentAlerts.size()>0){
                                                            // 20000 ms is a 20 second window from
                                                            // DeviceInfo.startTime.
                                                            if(System.currentTimeMillis()-DeviceInfo.startTime <=20000L){
                                                                needPlaySound =false;
                                                            }
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    if (needPlaySound) {
                                        // alertWindowIsOpen lasts for the whole batch, so only the
                                        // first priority-0 sound across all alerts in this
                                        // response is queued. Sounds with any other priority are
                                        // always queued.
                                        if (priority == 0 && !alertWindowIsOpen) {
                                            PlaySoundViewModel.pendingSounds.add(soundJsonArray.getJSONObject(j));
                                            alertWindowIsOpen=true;
                                        }else if(priority!=0){
                                            PlaySoundViewModel.pendingSounds.add(soundJsonArray.getJSONObject(j));
                                        }
                                    }
                                }
                                // pendingSounds is static, so entries still queued from earlier
                                // count here. Vibration happens only when the queue is empty.
                                if (PlaySoundViewModel.pendingSounds.size() == 0) {
                                    AppBootstrap.getInstance().deviceViewModel.startVibration(DeviceInfo.silenceAlertSeconds);
                                } else {
                                    AppBootstrap.getInstance().deviceViewModel.playAlert();
                                }
                            }

                            // sosVolumeType 1 raises the music stream to its maximum. 2 only logs
                            // the current volume. 3 sets a fraction of the maximum.
                            if(DeviceInfo.sosVolumeType==1){
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)<audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                                }
                            }else if(DeviceInfo.sosVolumeType==2){
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                                DebugLog.log("JNIMsgProxy","sysVolume="+sysVolume);

                            }else if(DeviceInfo.sosVolumeType==3){
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                                // With a maximum of 15 and a ratio of 0.6, this gives
                                // Math.round(9.0) = 9.
                                double volume = Math.round(maxVolume * DeviceInfo.sosVolumeLevel);
                                DebugLog.log("JNIMsgProxy","maxVolume="+maxVolume+" volume="+volume);

                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)volume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        insertToUnreadList(alert);

                        notifyNum++;
                    }


                }
                // Unread pages are shown, and the unread check rescheduled, only when at least one
                // new alert was stored.
                if(notifyNum>0){
                    RotaryKnobEventReceiver.showUnReadPages(null);
                    AppBootstrap.getInstance().cancelUnreadCheck();
                    AppBootstrap.getInstance().scheduleUnreadCheck(300L);

                }

            } catch (Exception e){
                DebugLog.log("jdoe","new_notice_group_alert_status_res error3="+e.toString());
            }

        }else{
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            NoticeGroupAlertReceiver.pendingBundles.add(bundle);
            // While a receiver is already running, the bundle only waits in the shared
            // pendingBundles queue.
            if (!NoticeGroupAlertReceiver.isRunning) {
                new NoticeGroupAlertReceiver().startReceiving();
            }
        }



	}
	public void new_notice_group_panic_status_res(int type, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonStr = new String(data);
		DebugLog.log("cg", "new_notice_group_panic_status_res jsonStr=" + jsonStr);
		// The JSON is queued first and a receiver is started only if none is running.
		NoticeGroupPanicReceiver.pendingMessages.add(jsonStr);
		if (!NoticeGroupPanicReceiver.receiving) {
			new NoticeGroupPanicReceiver().startReceiving();
		}
	}

	public void new_notice_group_reunification_status_res(int type, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}

		String jsonStr = new String(data);
		Logger.log("baoxiaopeng", "NEW_NOTICE_GROUP_REUNIFICATION_STATUS_RES" + jsonStr);
		if (ReunificationOperateActivity.uiHandler != null) {
			Message message = new Message();
			message.what = 1;
			message.getData().putString("data", jsonStr);
			ReunificationOperateActivity.uiHandler.sendMessage(message);
		}
	}

	/**
	 * 收到公告消息
	 */
	public void new_notice_info(int type, int len, byte[] data, int silence_mode, long silence_time, int releasedSoundMode) {
		DebugLog.log("JNIMsgProxy", "new_notice_info len:" + len + "silence_time=" + silence_time);
		if(Constants.isSiyataAlarm){
			if(DeviceInfo.lastErrorCode == 1){
				DeviceInfo.retryCount = 1;
			}
			// Only a silence_time strictly newer than the last one seen changes the mute state.
			// Equal or older values leave it as it is, and so does a silence_time of 0 or less
			// while the stored value is still 0.
			if(local_silence_time < silence_time){
				local_silence_time = silence_time;
				// The first silence_mode 1 only sets lastErrorCode to 1. A later one, with
				// lastErrorCode already 1, sets retryCount to 1. Any other mode clears both.
				if(silence_mode == 1){
					if(DeviceInfo.retryCount == 0){
						if(DeviceInfo.lastErrorCode == 1){
							DeviceInfo.retryCount = 1;
						} else {
							DeviceInfo.lastErrorCode = 1;
						}
					} else {
						DeviceInfo.retryCount = 1;
					}
				} else {
					DeviceInfo.retryCount = 0;
					DeviceInfo.lastErrorCode = 0;
				}
			}
			// The 30-byte buffer is filled by get_current_msgId. trim() strips the trailing NUL
			// and space padding, but only for the log line.
			byte[] confirmMessageId = new byte[30];
			JniRequestSender.msgProxy.get_current_msgId(confirmMessageId);
			DebugLog.log("lujingang", "confirmMessageId=" + new String(confirmMessageId).trim() + "silence_mode=" + silence_mode + "releasedSoundMode=" + releasedSoundMode + "isScreenOn=" + DeviceInfo.isRunning + " userShortNum=" + DeviceInfo.lastSyncTime);
			AlertMessage message = MessageParser.parseMessage(len, data);
			if(message != null) {
				// Messages whose sender id equals DeviceInfo.lastSyncTime are dropped before they
				// are stored or played.
				if(message.getSenderId() == DeviceInfo.lastSyncTime){
					DebugLog.log("JNIMsgProxy", "new_notice_info return getSenderId=" + message.getSenderId());
					return;
				}
				DebugLog.log("JNIMsgProxy", "new_notice_info id=" + message.getId() + " time=" + message.getTime() + " msgType=" + message.getMsgType() + " text=" + message.getText());
				JalsaTecMsgDao dao = new JalsaTecMsgDao(MyApplication.getInstance());
				// Sound, volume and scheduling run only when the insert succeeds.
				boolean ok = dao.insertMessage(message);
				if (ok) {
					try {
						boolean playFlag = false;

						if(message.getMsgType() == 15 && DeviceInfo.SOUND_FILES[0].equals(message.getSoundFile())) {
							playFlag = true;
						}
						// A nonzero retryCount, or a type 15 message naming the first entry of
						// SOUND_FILES, plays the default sound and skips the per-message sound
						// list.
						if(DeviceInfo.retryCount != 0 || playFlag){
							AppBootstrap.getInstance().deviceViewModel.playDefaultSound(DeviceInfo.silenceAlertSeconds);
						}else {
							// A missing "sound" array or bad JSON jumps to the catch below. That
							// skips both playback and the volume step, but the bookkeeping and
							// scheduling after the catch still run.
							JSONObject object = new JSONObject(message.getSoundJson());
							JSONArray temp = object.getJSONArray("sound");
							// playFlag is set back to true for each entry. Entries without a
							// "priority" key are always queued.
							for (int index = 0; index < temp.length(); index++) {
								playFlag = true;
								JSONObject jsonObject = temp.getJSONObject(index);
								if(jsonObject.has("priority")){
									int priority = jsonObject.getInt("priority");
									try {
										//priority为0且正在播放时不加入队列
										if (priority == 0 && AppBootstrap.getInstance().deviceViewModel.alertPlayer != null
												&& AppBootstrap.getInstance().deviceViewModel.alertPlayer.isPlaying()) {
											playFlag = false;
										}
									}catch (Exception e){
										e.printStackTrace();
									}
									//距startTime不超过20秒时不加入队列
									if(playFlag && priority == 0 && DeviceInfo.isRunning && DeviceInfo.sentAlerts.size() > 0){
										try {
											long time = System.currentTimeMillis() - DeviceInfo.startTime;
											if(time <= 20 * 1000){
												playFlag = false;
											}
										}catch (Exception e){
											e.printStackTrace();
										}
									}
								}
								if(playFlag){
									AppBootstrap.getInstance().deviceViewModel.pendingSounds.add(temp.getJSONObject(index));
								}
							}
							// The size check covers the whole pendingSounds queue. If every entry
							// was skipped and nothing else is waiting, the default sound plays
							// instead.
							if (AppBootstrap.getInstance().deviceViewModel.pendingSounds.size() == 0) {
								AppBootstrap.getInstance().deviceViewModel.playDefaultSound(DeviceInfo.silenceAlertSeconds);
							} else {
								AppBootstrap.getInstance().deviceViewModel.playAlert();
							}
						}
						// Type 15 messages take their volume rule from sosVolumeType and
						// sosVolumeLevel, and all others from msgVolumeType and msgVolumeLevel. A value of 1
						// raises the volume to the maximum, 2 only logs it, 3 sets a fraction of
						// the maximum, and any other value leaves it unchanged.
						if (message.getMsgType() == 15) {
							int sosVolumeType = DeviceInfo.sosVolumeType;
							if(sosVolumeType == 1){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								if (sysVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
									// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change from
									// playing its own feedback sound.
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
								}
							}else if(sosVolumeType == 2){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								DebugLog.log("JNIMsgProxy", "sysVolume=" + sysVolume);
							}else if(sosVolumeType == 3){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								// The result is rounded to the nearest step. For example, a
								// maximum of 15 with a ratio of 0.5 gives Math.round(7.5) = 8.
								double volume = Math.round(maxVolume * DeviceInfo.sosVolumeLevel);
								DebugLog.log("JNIMsgProxy", "maxVolume=" + maxVolume + " volume=" + volume);
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							}
						}else {
							int msgVolumeType = DeviceInfo.msgVolumeType;
							if(msgVolumeType == 1){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								if (sysVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
								}
							}else if(msgVolumeType == 2){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								DebugLog.log("JNIMsgProxy", "sysVolume=" + sysVolume);
							}else if(msgVolumeType == 3){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								double volume = Math.round(maxVolume * DeviceInfo.msgVolumeLevel);
								DebugLog.log("JNIMsgProxy", "maxVolume=" + maxVolume + " volume=" + volume);
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This applies again the rule that lastErrorCode 1 forces retryCount to 1, now
					// that the message has been handled.
					if(DeviceInfo.lastErrorCode == 1){
						DeviceInfo.retryCount = 1;
					}
					RotaryKnobEventReceiver.showUnReadPages(message);
					// Any pending unread check is cancelled before a new update is scheduled 300
					// ms later.
					AppBootstrap.getInstance().cancelUnreadCheck();
					AppBootstrap.getInstance().scheduleUnreadCheck(300L);
				}
			}else {
				DebugLog.log("JNIMsgProxy", "new_notice_info null");
			}
			return;
		}
		// On this path, silence_mode 1 sets only currentOnLineMute while onLineMute is 0, and sets
		// onLineMute otherwise. Each open screen is told to refresh through its handler.
		if (local_silence_time < silence_time) {
			local_silence_time = silence_time;
			if (silence_mode == 1) {
				if (Constants.onLineMute == 0) {
					Constants.currentOnLineMute = 1;
				} else {
					Constants.onLineMute = 1;
				}
			} else {
				Constants.onLineMute = 0;
				Constants.currentOnLineMute = 0;
			}

			if (BusinessMainActivity.mainHandler != null) {
				BusinessMainActivity.mainHandler.sendEmptyMessage(31);
			}
			if (NoticeGroupsActivity.noticeHandler != null) {
				NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
			}
			if (FastAlertActivity.fastAlertHandler != null) {
				FastAlertActivity.fastAlertHandler.sendEmptyMessage(9);
			}
		}

		byte[] confirmMessageId = new byte[30];
		JniRequestSender.msgProxy.get_current_msgId(confirmMessageId);
		DebugLog.log("lujingang", "confirmMessageId=" + new String(confirmMessageId).trim() + "silence_mode=" + silence_mode + "releasedSoundMode=" + releasedSoundMode + "isScreenOn=" + Constants.isScreenOn);

		// A releasedSoundMode of 0 is carried on as 2.
		if(releasedSoundMode == 0){
			releasedSoundMode = 2;
		}
		Bundle bundle = new Bundle();
		// len travels as a short, so it holds only values up to 32767.
		bundle.putShort("len", (short) len);
		bundle.putByteArray("data", data);
		bundle.putByteArray("confirmMessageId", confirmMessageId);
		bundle.putInt("releasedSoundMode", releasedSoundMode);

		// The bundle is queued before the running check, so a processor that is already running
		// picks it up.
		NoticeMessageProcessor.messageQueue.add(bundle);

		// With the screen off, message 101 is sent after 3 seconds, and only if the wake lock was
		// acquired.
		if(!Constants.isScreenOn && MainActivity.mainHandler != null) {
			if (WakeLockUtil.revMessageAcquireWakeLock(MyApplication.getInstance())) {
				MainActivity.mainHandler.sendEmptyMessageDelayed(101, 3 * 1000);
			}
		}

		if (!NoticeMessageProcessor.processing) {
			new NoticeMessageProcessor().processQueue();
		}
	}

	public void new_open_tip_res(int type, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("lujingang", "open_tip_res len=" + len + " data=" + new String(data));
		// type is used as the key into musterTimes. A tip for a group other than the open chat is
		// dropped, and when no chat group is open every tip passes.
		if (NoticeSender.musterTimes.get("" + type) != null) {
			long groupId = NoticeSender.musterTimes.get("" + type);
			if (ChatActivity.currentGroup2 != null
					&& ChatActivity.currentGroup2.getGroupId() != groupId) {
				DebugLog.log("lujingang", "open_tip_res len=" + len + "groupId=" + groupId + "seq=" + type);
				return;
			}
		}
		if (ChatActivity.messageHandler != null) {
			Message message = new Message();
			message.what = 36;
			message.getData().putInt("len", len);
			message.getData().putByteArray("data", data);
			ChatActivity.messageHandler.sendMessage(message);
		}
	}

	public void new_ver_info_res(int type, byte r, byte[] data, int len, byte[] data2, int len2, byte[] data3) {
		if (Constants.isSiyataAlarm) {
			return;
		}
	}

	/**
	 * Handlers for server responses that arrive as (seq, len, data_buf). Each one reads data_buf as
	 * JSON text and updates the static maps below and the handlers of open screens. Every handler
	 * returns at once when Constants.isSiyataAlarm is set.
	 */


    /**
     * Parses one VIP verification response into a UserInfo. On success it stores the result and
     * notifies screens. On any failure after parsing starts, only CreateGroupMainActivity is told,
     * and it gets the raw bytes.
     */
    public void new_vip_verify_res(int seq, int len, byte[] data_buf) {
        if(Constants.isSiyataAlarm)
            return;

        Exception error;
        try{
            // The whole buffer is decoded and trimmed. len is only passed on to the screen
            // messages.
            String vipJson = new String(data_buf).trim();
            DebugLog.log("devuser","new_vip_verify_res vipJson=" + vipJson);
            JSONObject jsonObject = new JSONObject(vipJson);
            UserInfo vipUser =  new UserInfo();
            int  vip_result = jsonObject.getInt("result");
            String vip_logo_url = jsonObject.getString("vip_logo_url");
            String vip_mi = jsonObject.getString("vip_code");
            long vip_id = jsonObject.getLong("vip_id");

            long group_id = jsonObject.getLong("group_id");

            double latitude = 0,longitude = 0;
            String geoCodeAddress = "";
            JSONObject jsonLocation = null;
            String groupName = "";
            // A missing "location" leaves 0, 0 and "". Fields read before a missing one keep their
            // values. Example: "lat" present but "address" missing gives that latitude, the
            // longitude read, and an empty address.
            try {
                if (jsonObject.has("location")) {
                    jsonLocation = jsonObject.getJSONObject("location");
                    latitude = jsonLocation.getDouble("lat");
                    // "lon" wins over "lng" when both are present.
                    if (jsonLocation.has("lon")) {
                        longitude = jsonLocation.getDouble("lon");
                    }
                    else if (jsonLocation.has("lng")) {
                        longitude = jsonLocation.getDouble("lng");
                    }
                    geoCodeAddress = jsonLocation.getString("address");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Unlike location, a missing vip_timestamp or organization name throws. The whole
            // response is then handled as failed.
            long vip_timestamp =  jsonObject.getLong("vip_timestamp");

            groupName =  jsonObject.getString("vip_organizationOrbuilding_name");

            if(jsonObject.has("vip_mbtiles_building_scope")){
                JSONArray jsonArray_vip_mbtiles_building_scope = jsonObject.getJSONArray("vip_mbtiles_building_scope");
                vipUser.setMbtilesBuildingScope(jsonArray_vip_mbtiles_building_scope.toString());
            }


            //check-in tip template of this VIP
            JSONObject jsonObjectVipTip = jsonObject.getJSONObject("vip_tip_info" );
            if(jsonObjectVipTip != null){
                long vip_tip_timestamp =  jsonObjectVipTip.getLong("timestamp");
                String tip_template_xml_url =  jsonObjectVipTip.getString("tip_template_xml_url");
                vipUser.setTipTimestamp(vip_tip_timestamp);
                vipUser.setTipTemplateXmlUrl(tip_template_xml_url);
            }


            // If the permission list is absent, no support flag is set and the UserInfo defaults
            // stay.
            JSONObject json_vip_permission_type_list = null;
            try {
                json_vip_permission_type_list = jsonObject.getJSONObject("vip_permission_type_list");
                // a permission that cannot be read stays 0, as do all after it
                int permission_alert = 0;
                int permission_sms = 0;
                int permission_email = 0;
                int permission_check_in = 0;
                int permission_panic = 0;
                int permission_map = 0;
                int permission_muster = 0;
                try {
                    permission_alert =  json_vip_permission_type_list.getInt("is_support_alert");
                    permission_sms =  json_vip_permission_type_list.getInt("is_support_sms");
                    permission_email =  json_vip_permission_type_list.getInt("is_support_email");
                    permission_check_in =  json_vip_permission_type_list.getInt("is_support_check_in");
                    permission_panic =  json_vip_permission_type_list.getInt("is_support_panic");
                    permission_map =  json_vip_permission_type_list.getInt("is_support_map");
                    permission_muster =  json_vip_permission_type_list.getInt("is_support_muster");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the value 1 enables a feature. Any other number disables it.
                if(permission_alert == 1){
                    vipUser.setSupportAlert(true);
                }
                else{
                    vipUser.setSupportAlert(false);
                }

                if(permission_email == 1){
                    vipUser.setSupportEmail(true);
                }
                else{
                    vipUser.setSupportEmail(false);
                }


                if(permission_sms == 1){
                    vipUser.setSupportSms(true);
                }
                else{
                    vipUser.setSupportSms(false);
                }

                if(permission_check_in == 1){
                    vipUser.setSupportCheckIn(true);
                }
                else{
                    vipUser.setSupportCheckIn(false);
                }

                if(permission_panic == 1){
                    vipUser.setSupportPanic(true);
                }
                else{
                    vipUser.setSupportPanic(false);
                }

                if(permission_map == 1){
                    vipUser.setSupportMap(true);
                }
                else{
                    vipUser.setSupportMap(false);
                }

                if(permission_muster == 1){
                    vipUser.setSupportMuster(true);
                }
                else{
                    vipUser.setSupportMuster(false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            vipUser.setAddress(geoCodeAddress);
            vipUser.setLatitude(latitude);
            vipUser.setLongitude(longitude);


            //sound list
            List<Notification2> alertSoundList = new ArrayList<>();

            // Required key: without alert_sound_list the response fails.
            JSONArray jsonArraySoundList= jsonObject.getJSONArray("alert_sound_list");

            if(jsonArraySoundList != null){
                // One preferences file per VIP, keyed by sound URL. It holds the last known
                // timestamp of each sound.
                SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("ALERT_SOUND"+vip_id, Context.MODE_PRIVATE);

                for(int soundIndex = 0; soundIndex < jsonArraySoundList.length(); soundIndex++){
                    JSONObject jsonObjectSound = jsonArraySoundList.getJSONObject(soundIndex);
                    String sound_name =  jsonObjectSound.getString("sound_name");
                    String sound_url =  jsonObjectSound.getString("alert_sound_url");
                    long new_sound_timestamp =  jsonObjectSound.getLong("timestamp");

                    long existed_sound_timstamp = sharedPreferences.getLong(sound_url, 0);
                    // Sounds live in a directory per VIP, so equal sound names under two VIPs do
                    // not share a file.
                    String soundFileDir = Constants.ALERT_SOUNDFILE_PATH+"/"+vip_id;
                    String soundFileName = FileUtils.bytesToHexString(sound_name.getBytes());
                    final File soundFile = new File(soundFileDir + "/" + soundFileName);

                    Notification2 notification2 = new Notification2();
                    notification2.setSource(sound_url);
                    notification2.setTime(new_sound_timestamp);
                    notification2.setUrl(sound_name);
                    notification2.setContent(soundFileDir + "/" + soundFileName);
                    notification2.setCode(""+vip_id);
                    alertSoundList.add(notification2);

                    // Download again when the server timestamp differs from the stored one or the
                    // file is gone. An unknown URL reads as 0, so it is fetched unless its server
                    // timestamp is also 0 and the file exists.
                    if(existed_sound_timstamp != new_sound_timestamp || !soundFile.exists()){
                        // One downloader is started per queued sound. All of them share the static
                        // alertSoundQueue.
                        AlertSoundDownloader.alertSoundQueue.add(notification2);
                        AlertSoundDownloader alertSoundDownloader = new AlertSoundDownloader();
                        alertSoundDownloader.startAlertSoundDownload();
                    }
                }
            }


            // Local receipt time, not the server's vip_timestamp.
            vipUser.setUpdateTime(System.currentTimeMillis());
            vipUser.setLogoUrl(vip_logo_url);
            vipUser.setVipCode(vip_mi+"");
            vipUser.setVipId(vip_id +"");
            vipUser.setOrganizationName(groupName);

            // Lists of zero or one element are already in order.
            if(alertSoundList.size() > 1) {
                Collections.sort(alertSoundList, SortUtils.customAlertSoundComparator);
            }

            vipUser.setAlertSoundList(alertSoundList);


            String vip_mi_query = vip_verify_req_seq_map.get(seq+"");
            if(vip_mi != null){
                try {
                    // An empty VIP code stores no logo and leaves vip_verify_res_seq_map
                    // unchanged.
                    if(!vip_mi.equals("")){
                        SharedPreferences sharedPreferencesVIP = MyApplication.getInstance().getSharedPreferences("VIP_Info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editVIP = sharedPreferencesVIP.edit();
                        // The VIP_Info preferences map a VIP code to its logo URL. The commit
                        // happens before the code is added to vip_verify_res_seq_map.
                        if(vip_logo_url != null){
                            GroupEntity groupEntity = new GroupEntity();
                            groupEntity.setVipLogoUrl(vip_logo_url);
                            editVIP.putString(""+vip_mi, vip_logo_url);
                        }
                        else{
                            editVIP.remove(""+vip_mi);
                        }
                        editVIP.commit();

                        vip_verify_res_seq_map.put(vip_mi, vip_mi);
                    }
                } catch (Exception e) {
                }
            }


            // The tip template is fetched only for a non-empty URL. The VIP id is passed along
            // with it.
            if(vipUser.getTipTemplateXmlUrl() != null){
                if(!vipUser.getTipTemplateXmlUrl().equals("")){
                    VipUserRequester serviceDownloader = new VipUserRequester();
                    serviceDownloader.getTipList(vipUser.getTipTemplateXmlUrl(), vipUser.getTipTimestamp(), vipUser.getVipId() + "");
                }
            }

            // Both maps are filled before any screen is notified, so handlers that read them see
            // this UserInfo.
            vipUserMap.put(vipUser.getVipId() + "", vipUser);
            Constants.groupVipInfoMap.put(group_id + "", vipUser);

            Logger.log("devuser","vipIdres1="+vip_mi + "groupVipInfoMap group_id=" + group_id);
            // The chat screen is refreshed only while a group is open and its VIP code equals this
            // one.
            if(Constants.isInGroup == true){
                if(ChatActivity.currentGroup2 != null){
                    if(ChatActivity.messageHandler != null){
                        if(vip_mi.equals(ChatActivity.currentGroup2.getVipCode() + "")){
                            Logger.log("devuser","vipIdres2="+vip_mi);
                            ChatActivity.messageHandler.sendEmptyMessage(99);
                        }
                    }
                }
            }


            // DetailsActivity gets the raw response only when it is waiting on this exact seq.
            if(DetailsActivity.pendingOperation == seq){
                if(DetailsActivity.messageHandler != null){
                    Message msg = new Message();
                    msg.getData().putByteArray("data", data_buf);
                    msg.getData().putInt("seq", seq);
                    msg.getData().putInt("len", len);
                    msg.what = 11;
                    DetailsActivity.messageHandler.sendMessage(msg);
                }
            }

            // CreateGroupMainActivity gets every response, whatever its seq. It receives the same
            // what = 11 message on success and on failure, so it must parse the bytes itself.
            if(CreateGroupMainActivity.uiHandler != null){
                Message msg = new Message();
                msg.getData().putByteArray("data", data_buf);
                msg.getData().putInt("seq", seq);
                msg.getData().putInt("len", len);
                msg.what = 11;
                CreateGroupMainActivity.uiHandler.sendMessage(msg);
            }

            // The pending entry is removed before notifying, so a repeated response with the same
            // seq does not notify twice.
            if(NoticeGroupsAdapter.requestGroupIds.get(seq+"") != null){
                NoticeGroupsAdapter.requestGroupIds.remove(seq+"");
                if(NoticeGroupsActivity.noticeHandler != null){
                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(19);
                }
            }

            // Skips the failure path below, so CreateGroupMainActivity is told only once.
            return;


        }catch (Exception e) {
            error = e;
        }


        if(CreateGroupMainActivity.uiHandler != null){
            Message msg = new Message();
            msg.getData().putByteArray("data", data_buf);
            msg.getData().putInt("seq", seq);
            msg.getData().putInt("len", len);
            msg.what = 11;
            CreateGroupMainActivity.uiHandler.sendMessage(msg);
        }

        DebugLog.log("vip_verify_res error", "e="+error.toString());
    }


    /**
     * Applies read states reported for alerts. State 1 refers to started alerts and any other
     * value to released ones. A failure on one entry stops the rest of the batch.
     */
    public void notice_group_alert_read_info(int seq, int len, byte[] data_buf){
        if(Constants.isSiyataAlarm)
            return;

        try{
            String alert_read_info = new String(data_buf).trim();
            DebugLog.log("devuser","NOTICE_GROUP_ALERT_READ_INFO=" + alert_read_info);
            JSONObject jsonObject = new JSONObject(alert_read_info);
            JSONArray jsonArray_alerts = jsonObject.getJSONArray("alerts");
            for(int i = 0; i < jsonArray_alerts.length(); i++){

                JSONObject jsonObject_alert = jsonArray_alerts.getJSONObject(i);
                long group_id = jsonObject_alert.getLong("group_id");
                long alert_id = jsonObject_alert.getLong("alert_id");
                int alert_state = jsonObject_alert.getInt("alert_state");
                if(alert_state == 1){
                    // The id is saved per account as already processed before the in-memory list
                    // is touched.
                    SharedPreferences sharedPreferencesAlertProcessed = MyApplication.getInstance().getSharedPreferences("emergency_msg"+ Constants.account, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editAlertByAppAlready = sharedPreferencesAlertProcessed.edit();
                    editAlertByAppAlready.putString(""+alert_id, ""+alert_id);
                    editAlertByAppAlready.commit();
                    // once the main screen has been told of the removal, the id is not recorded
                    boolean isNotified = false;
                    // A started alert matches if its title JSON lists this alert_id in
                    // fast_alert_group_list, or if its end time equals the alert id. Only the
                    // first match is removed, and only one message is sent.
                    for(int k = 0; k < MainActivity.alertStartList.size(); k++){
                        Alert alert =  MainActivity.alertStartList.get(k);
                        if(alert.getTitle() != null && !alert.getTitle().equals("")){

                            boolean isExisted = false;
                            try {
                                JSONObject jsonObject1 = new JSONObject(alert.getTitle());
                                JSONArray jsonArray_fast_alert_group_list = jsonObject1.getJSONArray("fast_alert_group_list");

                                for (int w = 0; w < jsonArray_fast_alert_group_list.length(); w++) {
                                    JSONObject jsonObject_group = jsonArray_fast_alert_group_list.getJSONObject(w);
                                    if(alert_id == jsonObject_group.getLong("alert_id")){
                                        isExisted = true;
                                        break;
                                    }
                                }

                            } catch (Exception e) {
                                // unreadable title: fall back to the alert id check below
                            }

                            if(isExisted){
                                MainActivity.alertStartList.remove(alert);
                            }
                            else if(alert.getEndTime() == alert_id){
                                MainActivity.alertStartList.remove(alert);
                            }
                            else{
                                // No match: keep scanning the remaining alerts.
                                continue;
                            }

                        }
                        else{
                            if(alert.getEndTime() == alert_id){
                                MainActivity.alertStartList.remove(alert);
                            }
                            else{
                                continue;
                            }
                        }

                        if(MainActivity.mainHandler != null){
                            Message msgAlertRead = new Message();
                            msgAlertRead.what = 1;
                            msgAlertRead.getData().putBoolean("isAlertReadInfo", true);
                            MainActivity.mainHandler.sendMessage(msgAlertRead);
                            isNotified = true;
                        }
                        break;
                    }
                    if(!isNotified){
                        alert_start_read_info_map.put(""+alert_id, ""+alert_id);
                    }

                }
                else{
                    // Release ids are always recorded, whether or not a list entry is found or the
                    // main screen is told.
                    alert_release_read_info_map.put(""+alert_id, ""+alert_id);
                    for(int k = 0; k < MainActivity.alertReleaseList.size(); k++){
                        Alert alert =  MainActivity.alertReleaseList.get(k);
                        // Released alerts are matched only by end time, with no title check.
                        if(alert.getEndTime() == alert_id){
                            MainActivity.alertReleaseList.remove(alert);
                            if(MainActivity.mainHandler != null){
                                Message msgAlertRead = new Message();
                                msgAlertRead.what = 82;
                                msgAlertRead.getData().putBoolean("isAlertReleaseReadInfo", true);
                                MainActivity.mainHandler.sendMessage(msgAlertRead);
                            }
                            break;
                        }
                    }
                }
            }
        }catch (Exception e) {
            Logger.log("devuser","error="+e.toString());
        }
    }

    /**
     * Parsing and database work run on LoginActivity.threadPool. The bytes are copied into a
     * String first, so the caller's buffer is not read later. Failures are dropped silently.
     */
    public void notice_group_alert_readed_state_set_res(int seq, int len, final byte[] data_buf){
        if(Constants.isSiyataAlarm)
            return;

        final String data = new String(data_buf);
        Logger.log("devuser","NOTICE_GROUP_ALERT_READED_STATE_SET_RES data=" + data);
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray_alerts = jsonObject.getJSONArray("alerts");
                    for(int i = 0; i < jsonArray_alerts.length(); i++) {

                        JSONObject jsonObject_alert = jsonArray_alerts.getJSONObject(i);
                        long group_id = jsonObject_alert.getLong("group_id");
                        long alert_id = jsonObject_alert.getLong("alert_id");
                        int alert_state = jsonObject_alert.getInt("alert_state");

                        // Each entry goes to deleteExact with its own group, id and state. Alerts
                        // use 2 here, while the assessment handler uses 11.
                        MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                        multiDeviceMsgDao.deleteExact(2, alert_id, group_id,alert_state);
                    }
                }catch (Exception e) {
                }
            }
        });
    }



    /**
     * Same flow as the alert read info, for assessments: state 1 means started, anything else
     * closed. The preferences files are named per account, e.g. "<account>assessment_start".
     */
    public void notice_group_assessment_readed_info(int seq, int len, byte[] data_buf){
        if(Constants.isSiyataAlarm)
            return;


        String assessment_read_info = new String(data_buf);
        DebugLog.log("devuser","notice_group_assessment_readed_info="+assessment_read_info);
        try{
            JSONObject jsonObject = new JSONObject(assessment_read_info);
            JSONArray jsonArray_assessment = jsonObject.getJSONArray("assessment");
            for(int i = 0; i < jsonArray_assessment.length(); i++) {
                JSONObject assessmentObj = jsonArray_assessment.getJSONObject(i);
                long group_id = assessmentObj.getLong("group_id");
                long assessment_id = assessmentObj.getLong("assessment_id");
                int assessment_state = assessmentObj.getInt("assessment_state");
                if(assessment_state == 1){

                    // A preferences failure is ignored so the in-memory update below still runs.
                    try {
                        SharedPreferences sharedPreferencesAlertCheckedByWebAlready = MyApplication.getInstance().getSharedPreferences(Constants.account+"assessment_start", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editAlertByWebAlready = sharedPreferencesAlertCheckedByWebAlready.edit();
                        editAlertByWebAlready.putLong(""+assessment_id, assessment_id);
                        editAlertByWebAlready.commit();
                    } catch (Exception e) {
                    }

                    // Unlike started alerts, the id is recorded before the list scan, even when a
                    // matching entry is then removed.
                    assessment_start_read_info_map.put("" + assessment_id, "" + assessment_id);
                    if(MainActivity.assessmentStartList != null){
                        for(int k = 0; k < MainActivity.assessmentStartList.size(); k++){
                            MessageEntity messageEntity =  MainActivity.assessmentStartList.get(k);
                            // Assessments are matched by their deadline field holding the
                            // assessment id.
                            if(messageEntity.getDeadline() == assessment_id){
                                MainActivity.assessmentStartList.remove(messageEntity);
                                if(MainActivity.mainHandler != null){
                                    Message msgAlertRead = new Message();
                                    msgAlertRead.what = 113;
                                    msgAlertRead.getData().putBoolean("isAssessmentStartReadInfo", true);
                                    MainActivity.mainHandler.sendMessage(msgAlertRead);
                                }
                                break;
                            }
                        }
                    }
                }
                else{
                    try {
                        SharedPreferences sharedPreferencesAssessmentCheckedByWebAlready = MyApplication.getInstance().getSharedPreferences(Constants.account+"assessment_close", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editAlertByWebAlready = sharedPreferencesAssessmentCheckedByWebAlready.edit();
                        editAlertByWebAlready.putLong(""+assessment_id, assessment_id);
                        editAlertByWebAlready.commit();
                    } catch (Exception e) {
                    }

                    assessment_close_read_info_map.put("" + assessment_id, "" + assessment_id);
                    if (MainActivity.assessmentCloseList != null) {
                        for (int k = 0; k < MainActivity.assessmentCloseList.size(); k++) {
                            MessageEntity messageEntity = MainActivity.assessmentCloseList.get(k);
                            if (messageEntity.getDeadline() == assessment_id) {
                                MainActivity.assessmentCloseList.remove(messageEntity);
                                if(MainActivity.mainHandler != null){
                                    Message msgAlertRead = new Message();
                                    msgAlertRead.what = 114;
                                    msgAlertRead.getData().putBoolean("isAssessmentCloseReadInfo", true);
                                    MainActivity.mainHandler.sendMessage(msgAlertRead);
                                }
                                break;
                            }
                        }
                    }
                }
            }

        }catch (Exception e) {
            // processing stops at the first failure
        }
    }

    /**
     * The JSON is parsed on the calling thread. A malformed body is dropped here without a log.
     * Reading the array and deleting records happen on the thread pool, where errors are logged.
     */
    public void notice_group_assessment_readed_state_set_res(int seq, int len, final byte[] data_buf){
        if(Constants.isSiyataAlarm)
            return;


        final String data = new String(data_buf);
        DebugLog.log("devuser","notice_group_assessment_readed_state_set_res="+data);
        try{
            final JSONObject jsonObject = new JSONObject(data);
            LoginActivity.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONArray jsonArray_assessment = jsonObject.getJSONArray("assessment");
                        for(int i = 0; i < jsonArray_assessment.length(); i++) {

                            JSONObject assessmentObj = jsonArray_assessment.getJSONObject(i);
                            long group_id = assessmentObj.getLong("group_id");
                            long assessment_id = assessmentObj.getLong("assessment_id");
                            int assessment_state = assessmentObj.getInt("assessment_state");

                            MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                            multiDeviceMsgDao.deleteExact(11, assessment_id, group_id, assessment_state);


                        }
                    }catch (Exception e) {
                        DebugLog.log("devuser","notice_group_assessment_readed_state_set_res error="+e.toString());
                    }
                }
            });

        }catch (Exception e) {
        }
    }

	/**
	 * Each method handles one native message, given a sequence or release value, a length and the body
	 * bytes. All but notice_group_edit_info return at once when isSiyataAlarm is set.
	 */
	
	
	/**
	 * Replaces the group's entry in ongoingAssessmentMessages with a fresh map, even when the
	 * array is empty. If a key is missing, the JSONException stops parsing and no screen refresh
	 * is sent. Entities already appended to assessmentList still stay, and if one was kept for the
	 * alert, that alert still fires.
	 */
	public void notice_group_assessment_unread_ongoing_res(int release, int len, byte[] data)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}
		MessageEntity highestMessageEntity = null;

		String json = new String(data).trim();
		Map<String, String> setGroupFlag = new HashMap<String, String>();
		DebugLog.log("testuser", "notice_group_assessment_unread_ongoing_res jsonStr="+json);
		boolean isSuccess = false;
		long groupId = 0;
		long assessment_id = 0, notice_id = 0;
		int assessment_type = 0;
		String assessment_name = "";
		long handle_user_id = 0;
		String handle_user_name = "";
		String handle_user_alias = "";
		long handle_time = 0;
		String handle_information = "";
		String groupName = "";
		ConcurrentHashMap<String, MessageEntity> messageList = null;
		JSONObject allObject,object;
		JSONArray assessArray;
		if (json != null) {
			try {
				allObject = new JSONObject(json);
				int result = allObject.getInt("result");
				if (result == 1) {
					groupId = allObject.getLong("group_id");
					groupName = allObject.getString("group_name");
					messageList = new ConcurrentHashMap<String, MessageEntity>();
					assessArray = allObject.getJSONArray("unread_ongoing_assessment");
					if (assessArray != null) {
						for (int i = 0; i < assessArray.length(); i++) {
							object = assessArray.getJSONObject(i);
							notice_id = object.getLong("notice_id");
							assessment_id = object.getLong("assessment_id");
							assessment_name = object.getString("assessment_name");
							assessment_type = object.getInt("assessment_type");
							handle_user_name = object.getString("handle_user_name");
							handle_user_alias = object.getString("handle_user_alias");
							handle_user_id = object.getLong("handle_user_id");
							handle_time = object.getLong("handle_time");
							handle_information = object.getString("handle_information");

							MessageEntity messageEntity = new MessageEntity();
							messageEntity.setGroupId(groupId);
							messageEntity.setAssessmentId(assessment_id);
							messageEntity.setAssessmentName(assessment_name);
							messageEntity.setAssessmentInfo(handle_information);
							messageEntity.setSenderName(handle_user_name);
							messageEntity.setSenderId(handle_user_id);
							messageEntity.setGroupName(groupName);
							// The time is divided by 1000 with truncation; for example, 1234567
							// becomes 1234.
							messageEntity.setSendTime(handle_time/1000);
							messageEntity.setUpdateTime(handle_time/1000);
							messageEntity.setAssessmentType(assessment_type);
							messageEntity.setNoticeId(notice_id);
							messageEntity.setMsgType((byte)110);

							try {
								// The alias replaces the name only when the group's type entry is
								// 0. A failure here is caught, so it never aborts parsing of the
								// rest of the array.
								if (handle_user_alias != null && !handle_user_alias.equals("") && NoticeGroupsActivity.groupTypeMap.get(""+groupId) != null && NoticeGroupsActivity.groupTypeMap.get(""+groupId) == 0) {
									messageEntity.setSenderName(handle_user_alias);
									messageEntity.setUseAlias(true);
								}
							}catch (Exception e){
								e.printStackTrace();
							}

							// Assessments already in completedAssessmentIDs are neither listed nor
							// recorded in preferences.
							if (Constants.completedAssessmentIDs.get("" + assessment_id) == null)
							{
								messageList.put("" + assessment_id, messageEntity);

								// The stored value is read before it is written, so -1 means this
								// account has never seen the assessment; writing afterwards keeps
								// later responses from announcing it again.
								SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences(Constants.account+"assessment_start", Context.MODE_PRIVATE);
								long first_string = sharedPreferences.getLong(""+messageEntity.getAssessmentId(), -1);
								SharedPreferences.Editor sharedata = sharedPreferences.edit();
								sharedata.putLong(""+messageEntity.getAssessmentId(), messageEntity.getAssessmentId());
								sharedata.commit();

								// only a newly seen assessment from another user is added and announced
								if (first_string == -1 && messageEntity.getSenderId() != Constants.shortNum) {
									boolean existed = false;
									for (int k = 0; k < MainActivity.assessmentList.size(); k++) {
										if (MainActivity.assessmentList.get(k).getAssessmentId() == messageEntity.getAssessmentId()) {
											existed = true;
											break;
										}
									}
									if (existed == false) {
										if (messageEntity.getSenderId() != Constants.shortNum) {
											// Only one alert is raised per response; it is for the
											// last new assessment in array order.
											highestMessageEntity = messageEntity;
										}
										MainActivity.assessmentList.add(messageEntity);
									}
								}
							}

						}
					}

					setGroupFlag.put("" + groupId, "" + groupId);
					Constants.ongoingAssessmentMessages.put("" + groupId,messageList);
					isSuccess = true;
				}
			} catch (JSONException e) {
				Logger.log("testuser", "notice_group_assessment_unread_ongoing_res error="+e.toString());
				e.printStackTrace();
			}
		}
		
		if (isSuccess){
			// A foreground NoticeGroupsActivity takes precedence; the chat screen is refreshed
			// only if the open group is the one in this response.
			if(Constants.mContext != null && Constants.mContext  instanceof NoticeGroupsActivity && NoticeGroupsActivity.noticeHandler!=null ){
				NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
			}else if(Constants.isInGroup && setGroupFlag.get(""+Constants.inGroupId) != null){
				if(ChatActivity.handler!=null){
					ChatActivity.handler.sendEmptyMessage(132);
				}
			}
		}
		
		if(highestMessageEntity!=null){
			if(MainActivity.handler!=null){
				Message m = new Message();
				m.what=33;
				highestMessageEntity.setUnreadFlag(1);
				m.getData().putSerializable("messageEntity", highestMessageEntity);
				MainActivity.handler.sendMessage(m);
			}
			
			// play sound
			long sendSoundTime=0;
			
			// The sound and message 113 are delayed 6000 ms when the group is not yet in groupMap,
			// and sent at once otherwise.
			if(MainActivity.groupMap.get(""+groupId) == null){
				sendSoundTime=6000;
				DebugLog.log("testuser", "notice_group_assessment_unread_ongoing_res groupId="+groupId);
			}
			
			
			boolean silence_mode = false;
			List<GroupEntity> groupList=NoticeGroupsActivity.groupList;
			// A group not found in the list counts as not silenced.
			if(groupList != null){
				for(GroupEntity entity:groupList){
					if(highestMessageEntity.getGroupId() == entity.getGroupId()){
						silence_mode = entity.isSilenceMode();
						break;
					}
				}
			}else{
				silence_mode = false;
			}
			
			if(highestMessageEntity.getSenderId()!=Constants.shortNum&&!silence_mode&&MainActivity.handler != null){
				
				Message m = new Message();
				m.getData().putBoolean("isNeedPlaySound", true);
				m.getData().putBoolean("isCheckInSound", true);
				m.what = 20;
				MainActivity.handler.sendMessageDelayed(m,sendSoundTime);
			}
			
			// Unlike the sound, this message is sent even in silence mode.
			if(MainActivity.handler != null && highestMessageEntity.getSenderId()!=Constants.shortNum){
				Message m = new Message();
				m.what = 113;
				MainActivity.handler.sendMessageDelayed(m,sendSoundTime);
			}
		}
	}
	
/**
 * A check-in with a state other than 1 is only recorded in the release map. State 1 is persisted
 * and removed from checkInList. An exception ends processing of all remaining entries.
 */
public void notice_group_checkin_read_info(int release, int len, byte[] data)
{
	if (Constants.isSiyataAlarm) {
		return;
	}
	JSONObject object,allObject;
	JSONArray jsonArray;
	try{
		
		String json = new String(data).trim();
		
		DebugLog.log("testuser", "notice_group_checkin_read_info="+json);
		
		allObject = new JSONObject(json);
		jsonArray = allObject.getJSONArray("check_in_ids");
		for(int i = 0;i < jsonArray.length();i++){
			object = jsonArray.getJSONObject(i);
			
			long group_id =object.getLong("group_id");
			long check_in_id =object.getLong("check_in_id");
			int check_in_state =object.getInt("check_in_state");
			
			if (check_in_state != 1)
			{
				check_in_release_read_info_map.put(""+check_in_id, ""+check_in_id);
				continue;
			}
			
			//save check_in_id to shared preferences
			try {
				SharedPreferences  sharedPreferences = MyApplication.getInstance().getSharedPreferences(Constants.account+"received_check_in_message", Context.MODE_PRIVATE);
				SharedPreferences.Editor sharedata = sharedPreferences.edit();
				sharedata.putLong(""+check_in_id, check_in_id);
				sharedata.commit();
			}catch(Exception e){
				
			}
			
			// With no checkInList, the id is not put into the start map either.
			if (MainActivity.checkInList == null) {
				continue ;
			}
			
			// the start map is only marked when the main screen was not notified
			boolean notified = false;
			for(int j = 0; j < MainActivity.checkInList.size(); j++)
			{
				MessageEntity entity = MainActivity.checkInList.get(j);
				if (entity.getCheckInId() != check_in_id)
				{
					continue;
				}
				
				// Removing during the loop is only sound because the loop breaks right after.
				MainActivity.checkInList.remove(entity);
				if (MainActivity.handler != null)
				{
					Message m = new Message();
					m.what=94;
					m.getData().putBoolean("isCheckInReadInfo", true);
					MainActivity.handler.sendMessage(m);
					notified = true;
				}
				break;
			}
			
			// If the entry was not listed or no handler exists, the id is kept in the start map
			// for later.
			if (!notified) {
				check_in_start_read_info_map.put(""+check_in_id, ""+check_in_id);
			}
			
		}
	}catch (Exception e) {
		
	}
	
}


public void notice_group_checkin_readed_state_set_res(int release, int len, byte[] data)
{
	if (Constants.isSiyataAlarm) {
		return;
	}
	final String json = new String(data);
	Logger.log("testuser", "notice_group_checkin_readed_state_set_res data="+json);
	// Parsing and the database write run on the executor, so this callback returns before anything
	// is saved. Any malformed entry silently ends the loop.
	LoginActivity.threadPool.execute(new Runnable() {
		
		@Override
		public void run() {
			long group_id = 0;
			long check_in_id = 0;
			int check_in_state = 0;
			try{
				JSONObject object,allObject;
				JSONArray jsonArray;
				allObject = new JSONObject(json);
				jsonArray = allObject.getJSONArray("check_in_ids");
				for(int i = 0;i < jsonArray.length();i++){
					object = jsonArray.getJSONObject(i);
					
					group_id =object.getLong("group_id");
					check_in_id =object.getLong("check_in_id");
					check_in_state =object.getInt("check_in_state");
					MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
					multiDeviceMsgDao.saveReadState(4, check_in_id, group_id, check_in_state);
				}
				
			}catch(Exception e){
			}
			
		}
	});
}

public void notice_group_clear_history_res(int release, int len, byte[] data)
{
	if (Constants.isSiyataAlarm) {
		return;
	}
	final String json = new String(data);
	Logger.log("testuser", "NOTICE_GROUP_ALERT_READED_STATE_SET_RES data="+json);
	LoginActivity.threadPool.execute(new Runnable() {
		
		@Override
		public void run() {
			int result = 0;
			long group_id = 0;
			long latest_received_notice_id = 0;
			JSONObject allObject = null;
			try {
				allObject = new JSONObject(json);
				result = allObject.getInt("result");
				// A clear record is saved only when result is 1.
				if(result == 1){
					group_id = allObject.getLong("group_id");
					latest_received_notice_id = allObject.getLong("latest_received_notice_id");
					DeleteNoticeDao dao = new DeleteNoticeDao();
					dao.insertNotice(1, group_id, latest_received_notice_id, 1);
				}
			} catch (Exception e) {
			}
			
		}
	});
}

public void notice_group_collaborative_report_readed_info(int release, int len, byte[] data)
{
	if (Constants.isSiyataAlarm) {
		return;
	}
	JSONObject object,allObject;
	JSONArray jsonArray;
	try{

		String json = new String(data).trim();

		DebugLog.log("testuser", "notice_group_collaborative_report_readed_info="+json);

		allObject = new JSONObject(json);
		jsonArray = allObject.getJSONArray("collaborative_reports");
		for(int i = 0;i < jsonArray.length();i++){
			object = jsonArray.getJSONObject(i);

			long group_id =object.getLong("group_id");
			long report_id =object.getLong("report_id");
			int report_state =object.getInt("report_state");

			// Any report_state other than 1 is handled as a close.
			if (report_state == 1)//start
			{
				try {
					SharedPreferences  sharedPreferences = MyApplication.getInstance().getSharedPreferences(Constants.account+"teamX_start", Context.MODE_PRIVATE);
					SharedPreferences.Editor sharedata = sharedPreferences.edit();
					sharedata.putLong(""+report_id, report_id);
					sharedata.commit();
				}catch(Exception e){

				}

				teamX_start_read_info_map.put(""+report_id, ""+report_id);

				if (MainActivity.checkInList == null) {
					continue ;
				}

				for(int j = 0; j < MainActivity.teamXStartList.size(); j++)
				{
					MessageEntity entity = MainActivity.teamXStartList.get(j);
					if (entity.getReportId() != report_id)
					{
						continue;
					}

					MainActivity.teamXStartList.remove(entity);
					if (MainActivity.handler != null)
					{
						Message m = new Message();
						m.what=107;
						m.getData().putBoolean("isTeamXStartReadInfo", true);
						MainActivity.handler.sendMessage(m);
					}
					break;
				}
			}
			else {
				try {
					SharedPreferences  sharedPreferences = MyApplication.getInstance().getSharedPreferences(Constants.account+"teamX_close", Context.MODE_PRIVATE);
					SharedPreferences.Editor sharedata = sharedPreferences.edit();
					sharedata.putLong(""+report_id, report_id);
					sharedata.commit();
				}catch(Exception e){

				}

				teamX_close_read_info_map.put(""+report_id, ""+report_id);

				if (MainActivity.teamXCloseList == null) {
					continue ;
				}

				for(int j = 0; j < MainActivity.teamXCloseList.size(); j++)
				{
					MessageEntity entity = MainActivity.teamXCloseList.get(j);
					if (entity.getReportId() != report_id)
					{
						continue;
					}

					MainActivity.teamXCloseList.remove(entity);
					if (MainActivity.handler != null)
					{
						Message m = new Message();
						m.what=108;
						m.getData().putBoolean("isTeamXCloseReadInfo", true);
						MainActivity.handler.sendMessage(m);
					}
					break;
				}
			}

		}
	}catch (Exception e) {

	}

}

public void notice_group_collaborative_report_readed_state_set_res(int release, int len, byte[] data)
{
	if (Constants.isSiyataAlarm) {
		return;
	}
	final String json = new String(data).trim();
	DebugLog.log("testuser", "notice_group_collaborative_report_readed_state_set_res="+json);

	try {
		// The JSON is parsed on the calling thread, so an unparsable body is dropped before
		// anything is queued. The array is read on the executor.
		final JSONObject allObject = new JSONObject(json);
		LoginActivity.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject object;
				long group_id = 0;
				long report_id = 0;
				int report_state = 0;
				try{
					JSONArray jsonArray = allObject.getJSONArray("collaborative_reports");
					for(int i = 0;i < jsonArray.length();i++){
						object = jsonArray.getJSONObject(i);

						group_id = object.getLong("group_id");
						report_id = object.getLong("report_id");
						report_state = object.getInt("report_state");
						MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
						multiDeviceMsgDao.saveReadState(10, report_id, group_id, report_state);
					}
				}catch (Exception e){
					DebugLog.log("testuser", "notice_group_collaborative_report_readed_state_set_res error="+e.toString());
				}
			}
		});

	}catch (Exception e){

	}
}

	public void notice_group_edit_info(int msgSeq, int  len, byte[] msgBody,int silence_mode,long silence_time)
	{

		DebugLog.log("notice_group_edit_info", "msgSeq=" + msgSeq
				+ "silence_mode=" + silence_mode
				+ "local_silence_time=" + local_silence_time
				+ "silence_time=" +silence_time);


		if (Constants.isSiyataAlarm) {
			// In this mode the silence flag only sets DeviceInfo.retryCount, and the group list is
			// requested without going through the edit queue.
			if (local_silence_time < silence_time) {
				local_silence_time = silence_time;
				if (silence_mode == 1) {
					DeviceInfo.retryCount = 1;
				}else {
					DeviceInfo.retryCount = 0;
				}
			}

			JniRequestSender.sendNoticeGroupListReq();
			return ;
		}


		// Mute state changes only for a strictly newer silence_time; an equal or older value
		// leaves onLineMute and the screens untouched.
		if (local_silence_time < silence_time) {
			local_silence_time = silence_time;
			if (silence_mode == 1) {
				Constants.onLineMute = 1;
			}else {
				Constants.onLineMute = 0;
			}

			if (BusinessMainActivity.mainHandler != null) {
				BusinessMainActivity.mainHandler.sendEmptyMessage(31);
			}

			if (NoticeGroupsActivity.noticeHandler != null) {
				NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
			}

			if (FastAlertActivity.fastAlertHandler != null) {
				FastAlertActivity.fastAlertHandler.sendEmptyMessage(9);
			}
		}

		TaskHandler.cancelTask(-1034);
		Bundle bundle = new Bundle();
		bundle.putInt("msgSeq", msgSeq);
		bundle.putByteArray("data", msgBody);
		// len is narrowed to short, so lengths above 32767 wrap; for example, 40000 is stored as
		// -25536.
		bundle.putShort("len", (short) len);

		// 将任务添加到队列中进行串行处理
		TaskHandler.cancelTask(-1034);
		GroupEditHandler.pendingBundles.add(bundle);

		// A new GroupEditHandler is started only when none is processing, so queued bundles are
		// handled one at a time in arrival order.
		if (!GroupEditHandler.processing) {
			GroupEditHandler groupEditHandler = new GroupEditHandler();
			groupEditHandler.processPendingBundles();
		}

	}

/**
 * The result is read from bytes 5 to 8 of msgBody. A body shorter than 9 bytes throws, the
 * exception is swallowed, and forwarding below still happens.
 */
public void notice_group_edit_res(int msgSeq, int len, byte[] msgBody)
{
	Logger.log("JNIMsgProxy", "notice_group_edit_res:"+len);
	if (Constants.isSiyataAlarm) {
		return;
	}
	try{
		byte[] rawResult = new byte[4];
		System.arraycopy(msgBody, 5, rawResult, 0, 4);
		int result = ByteUtil.bytesToInt(rawResult, 0);
		
		if(result ==1){//success
			// The group id is found by msgSeq in mapAccessLog; without an entry, message 88 is not
			// sent.
			String groupId = NoticeSender.mapAccessLog.get(""+msgSeq);
		
			if(result == 1 && groupId != null && MainActivity.handler!=null){
				Message m = new Message();
				m.what=88;
				m.getData().putString("groupId", groupId);
				if(MainActivity.handler!=null)
				MainActivity.handler.sendMessage(m);
			}
			
		}
	}catch(Exception e){
		
	}
	
	
	
	
	
	// The raw body is forwarded whatever the result; CreateGroupMainActivity takes precedence over
	// CircleEditActivity.
	if(Constants.mContext != null && Constants.mContext  instanceof CreateGroupMainActivity){
		if(CreateGroupMainActivity.handler!=null){
			Message message = Message.obtain();
			message.what = 3;
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", msgBody);
			bundle.putInt("seq", msgSeq);
			message.setData(bundle);
			CreateGroupMainActivity.handler.sendMessage(message);
		}
	}else if(Constants.mContext != null && Constants.mContext instanceof CircleEditActivity && CircleEditActivity.messageHandler!=null){
		Message message = Message.obtain();
		message.what = 4;
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", msgBody);
		bundle.putInt("seq", msgSeq);
		message.setData(bundle);
		CircleEditActivity.messageHandler.sendMessage(message);
	}
	
	Logger.log("testuser", "notice_group_edit_res");
	
	return;

}

	public void notice_group_emergency_status_res(int msgSeq, int len, byte[] msgBody,int silence_mode,long silence_time)
	{
		if (Constants.isSiyataAlarm) {
			return ;
		}
	}
	/**
	 * The raw body is dropped when no ExtMembersActivity handler exists.
	 */
	public void notice_group_ext_member_get_res(final int seq, final int len, final byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		Message m = new Message();
		m.what=3;
		m.getData().putByteArray("data", data);
		m.getData().putInt("msgSeq", seq);
		if(ExtMembersActivity.messageHandler!=null)
		ExtMembersActivity.messageHandler.sendMessage(m);
	}

	/**
	 * JNI消息代理类：处理从 Native 层（核心通信模块）接收到的各类业务回包，
	 * 并将其分发给UI层或由上层处理。
	 */

    /**
     * 处理群组文件编辑响应
     * @param msgSeq 消息序列号
     * @param len 数据长度
     * @param byteResult 响应数据
     */
    public void notice_group_files_edit_res(int msgSeq, int len, byte[] byteResult) {
        Logger.log("dev_one", "notice_group_files_edit_res len:" + len + ";data.length:" + byteResult.length + "TipTypeActivity.file_send_seq=" + TipTypeActivity.uploadRequestId + "seq=" + msgSeq);
        // Under isSiyataAlarm this response is only logged.
        if(Constants.isSiyataAlarm) {
            return;
        }

        // 根据消息序列号分发到不同的UI界面
        if (ReunificationOperateActivity.pageIndex == msgSeq) {
            ReunificationOperateActivity.pageIndex = 0;

            // The target screen is chosen from the current Constants.mContext. If that screen has
            // no handler, the response is discarded, since pageIndex is already cleared.
            if (Constants.mContext != null && Constants.mContext instanceof ReunificationReleaseActivity) {
                if (ReunificationReleaseActivity.messageHandler != null) {
                    // The pending task is cancelled only when a handler exists to take the data.
                    TaskHandler.cancelTask(-1046);
                    Message msg = Message.obtain();
                    msg.what = 3;
                    Bundle data = new Bundle();
                    data.putByteArray("data", byteResult);
                    data.putShort("len", (short)len);
                    msg.setData(data);
                    ReunificationReleaseActivity.messageHandler.sendMessage(msg);
                }
            }else if (Constants.mContext != null && Constants.mContext instanceof ReunificationSearchStudentActivity) {
                if (ReunificationSearchStudentActivity.messageHandler != null) {
                    TaskHandler.cancelTask(-1046);
                    Message msg = Message.obtain();
                    msg.what = 10;
                    Bundle data = new Bundle();
                    data.putByteArray("data", byteResult);
                    data.putShort("len", (short)len);
                    msg.setData(data);
                    ReunificationSearchStudentActivity.messageHandler.sendMessage(msg);
                }
            }else {
                if(ReunificationOperateActivity.uiHandler!=null){

                    TaskHandler.cancelTask(-1046);
                    Message msg = Message.obtain();
                    msg.what = 24;
                    Bundle data = new Bundle();
                    data.putByteArray("data", byteResult);
                    data.putShort("len", (short)len);
                    msg.setData(data);
                    ReunificationOperateActivity.uiHandler.sendMessage(msg);
                }
            }
            return;
        }
        // Both upload requests cancel task -1019, but each clears only its own request field.
        if (TipTypeActivity.uploadRequestId == msgSeq) {
            TipTypeActivity.uploadRequestId = 0;
            if (TipTypeActivity.uiHandler != null) {
                TaskHandler.cancelTask(-1019);
                Message msg = Message.obtain();
                msg.what = 9;
                Bundle data = new Bundle();
                data.putByteArray("data", byteResult);
                data.putShort("len", (short) len);
                msg.setData(data);
                TipTypeActivity.uiHandler.sendMessage(msg);
            }
        }else if (SubTaskDetailsActivity.uploadResult == msgSeq) {
            SubTaskDetailsActivity.uploadResult = 0;
            if (SubTaskDetailsActivity.handler != null) {
                TaskHandler.cancelTask(-1019);
                Message msg = Message.obtain();
                msg.what = 3;
                Bundle data = new Bundle();
                data.putByteArray("data", byteResult);
                data.putShort("len", (short) len);
                msg.setData(data);
                SubTaskDetailsActivity.handler.sendMessage(msg);
            }
        }else if(Constants.mContext != null && Constants.mContext instanceof CreateGroupMainActivity) {
            /*msgSeq不做判断*/
            if (CreateGroupMainActivity.uiHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putByteArray("data", byteResult);
                data.putShort("len", (short) len);
                msg.setData(data);
                CreateGroupMainActivity.uiHandler.sendMessage(msg);
            }
        }else if (Constants.mContext != null && Constants.mContext instanceof CircleEditActivity) {
            // This branch passes only the data, without len.
            if (CircleEditActivity.messageHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putByteArray("data", byteResult);
                msg.setData(data);
                CircleEditActivity.messageHandler.sendMessage(msg);
            }
        }else if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
            if (CircleEditActivity.messageHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putByteArray("data", byteResult);
                msg.setData(data);
                CircleEditActivity.messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 获取通知未读数量
     * @param msgSeq
     * @param len
     * @param byteResult
     */
    public void notice_group_get_unread_count_res(int msgSeq, int len, byte[] byteResult) {
        if(Constants.isSiyataAlarm) {
            return;
        }
        try {
            // trim() strips leading and trailing characters up to U+0020, including NUL padding.
            // Errors in decoding or sending are swallowed.
            String json = new String(byteResult).trim();
            DebugLog.log("dev_two", "NOTICE_GROUP_GET_UNREAD_COUNT_RES json=" + json.trim()+"msgSeq="+msgSeq);
            if (NoticeSender.handler != null) {
                Message Message_case = new Message();
                Message_case.what = 38;
                Message_case.getData().putSerializable("data", json);
                NoticeSender.handler.sendMessage(Message_case);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 处理群组详细信息查询响应
     * @param msgSeq 消息序列号
     * @param len 数据长度
     * @param byteResult 响应数据
     */
    public void notice_group_info_get_res(final int msgSeq, final int len, final byte[] byteResult) {

        if(Constants.isSiyataAlarm){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("msgSeq", msgSeq);
        bundle.putByteArray("data", byteResult);
        bundle.putInt("len", len);

        // Responses are appended to a shared queue. A new NoticeGroupInfoHandler starts only when
        // none is processing, so bundles that arrive mid-run are left to the running one.
        NoticeGroupInfoHandler.pendingMessages.add(bundle);
        if (!NoticeGroupInfoHandler.processing) {
            NoticeGroupInfoHandler task = new NoticeGroupInfoHandler();
            task.processQueue();
        }
    }

    /**
     * 【核心业务】处理收到的入群申请通知
     * @param msgSeq 消息序列号
     * @param len 数据长度
     * @param byteResult 入群申请信息数据
     */
    public void notice_group_join_apply_info(int msgSeq, int len, byte[] byteResult) {
        Logger.log("JNIMsgProxy", "notice_group_join_apply_info msgSeq=" + msgSeq+";len="+len);

        if(Constants.isSiyataAlarm){
            return;
        }
        // A msgSeq already in the list is dropped without notifying anyone. Past 200 entries, the
        // oldest 100 go, e.g. 201 leaves 101.
        if(JOININFO_MSGSEQ_LIST.size()>200){
            for (int i = 0; i < 100; i++) {
                JOININFO_MSGSEQ_LIST.remove(0);
            }
        }
        if(JOININFO_MSGSEQ_LIST.contains(""+msgSeq)){
            return;
        }

        Logger.log("JNIMsgProxy", "notice_group_join_apply_info len2=" + len);
        com.zallania.jalsatec.entity.Notice notice = new com.zallania.jalsatec.entity.Notice();
        // With no payload or fewer than 2 bytes, the notice stays empty but is still passed to the
        // listeners or the DAO below.
        if (len > 0 && byteResult != null && byteResult.length >= 2) {
            int seq = 0;
            int rind = 2;
            // 读取TLV数量
            byte[] seqdata1 = new byte[2];
            System.arraycopy(byteResult, 0, seqdata1, 0, 2);
            seq = ByteUtil.bytesToShort(seqdata1, 0);
            if (seq > 0) {
                int applyId = 0;
                long groupId = 0;
                for (int i = 0; i < seq; i++) {
                    // A TLV header needs 3 bytes, 1 for type and 2 for length. The loop stops once
                    // fewer remain: with a 10-byte buffer, rind 8 is over 7 and ends the loop.
                    if (rind > byteResult.length - 3) {
                        break;
                    }
                    //tlv类型
                    byte[] byseq = new byte[1];
                    System.arraycopy(byteResult, rind, byseq, 0, 1);
                    //value的value长度
                    rind += 1;
                    byte[] bylen = new byte[2];
                    System.arraycopy(byteResult, rind, bylen, 0, 2);
                    int lenvalue = ByteUtil.bytesToShort(bylen, 0);

                    rind += 2;
                    // The length is checked against the bytes left before copying, so arraycopy
                    // cannot read past the buffer. A negative or oversized length ends parsing,
                    // and the fields read so far are kept.
                    if (lenvalue < 0 || lenvalue > byteResult.length - rind) {
                        break;
                    }
                    //value消息内容
                    byte[] byvalue = new byte[lenvalue];
                    System.arraycopy(byteResult, rind, byvalue, 0, lenvalue);

                    rind += lenvalue;
                    Logger.log("dev_two", "notice_group_join_apply_info seq=" + byseq[0] + "length=" + lenvalue);
                    // A zero-length value moves rind past the header but sets no field.
                    if (lenvalue > 0) {
                        switch (byseq[0]) {
                            case 1:
                                //群组号码id
                                groupId = ByteUtil.bytesToLong(byvalue, 0);
                                notice.setGroupId(groupId);
                                DebugLog.log("notice_group_join_apply_info", "groupId=" + groupId);

                                break;
                            case 2:
                                //申请id
                                applyId = ByteUtil.bytesToInt(byvalue, 0);
                                notice.setApplyId(applyId);
                                break;
                            case 3:
                                //申请者名
                                String applyUserName = ByteUtil.getStringFromByteArray(byvalue, 0, lenvalue);
                                notice.setApplyUserName(applyUserName);
                                break;
                            case 4:
                                //申请标志
                                byte operateResult = byvalue[0];
                                Logger.log("JNIMsgProxy", "applyFlag:" + operateResult);
                                notice.setApplyFlag(operateResult);
                                break;
                        }
                    }
                }
                // 记录已处理的申请，用于去重
                JOININFO_MSGSEQ_LIST.add("" + msgSeq);
            }
        }

        // Registered listeners take the notice instead of the database. The DAO saves or deletes
        // only when no listener exists. Flags other than apply, cancel or rejected are neither
        // saved nor deleted.
        if (SERVICE_LISTENERS.size() > 0) {
            for (ApplyActionListener lis : SERVICE_LISTENERS) {
                lis.onJoinApplyReceived(notice);
            }
        } else {
            if (notice.getApplyFlag() == Constants.FLAG_JOIN_APPLY) {
                ApplyDao applyDao = new ApplyDao();
                // A newly saved application always starts with status 0.
                notice.setStatus((byte) 0);
                applyDao.addApply(notice);
            } else if (notice.getApplyFlag() == Constants.FLAG_JOIN_CANCEL || notice.getApplyFlag() == Constants.FLAG_JOIN_REJECTED) {
                // 如果是取消或被拒绝，删除群组申请
                ApplyDao applyDao = new ApplyDao();
                applyDao.deleteApply(notice);
            }
        }
        // The main screen is signalled for every notice not dropped above, whatever its flag.
        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(30);
        }

    }

    /**
     * 处理获取入群申请列表的响应
     * @param msgSeq
     * @param len
     * @param byteResult
     */
    public void notice_group_join_apply_list_res(int msgSeq, int len, byte[] byteResult) {
        Logger.log("dev_two", "notice_group_join_apply_list_res seq=" + msgSeq + "len=" + len);
        if(Constants.isSiyataAlarm){
            return;
        }

        // Empty responses are not queued at all.
        if (len > 0) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", byteResult);
            JoinApplyListTask.pendingQueue.add(bundle);
            // Same pattern as the group-info queue: only one JoinApplyListTask drains pendingQueue
            // at a time.
            if (!JoinApplyListTask.running) {
                JoinApplyListTask task = new JoinApplyListTask();
                task.startProcessing();
            }
        }
    }

    /**
     * 处理入群申请操作结果通知
     * @param msgSeq
     * @param len
     * @param byteResult
     */
    public void notice_group_join_apply_result_info_res(int msgSeq, int len, byte[] byteResult) {
        Logger.log("JNIMsgProxy", "notice_group_join_apply_result_info_res:seq:" + msgSeq);
        if(Constants.isSiyataAlarm){
            return;
        }

        // If no type-1 TLV with a value is found, the screen receives 2.
        int operateResult=2;
        if (len > 0 && byteResult != null && byteResult.length >= 2) {
            int seq = 0;
            int rind = 2;
            byte[] seqdata1 = new byte[2];
            System.arraycopy(byteResult, 0, seqdata1, 0, 2);
            seq = ByteUtil.bytesToShort(seqdata1, 0);
            if (seq > 0) {
                for (int i = 0; i < seq; i++) {
                    if (rind > byteResult.length - 3) {
                        break;
                    }
                    //tlv类型
                    byte[] byseq = new byte[1];
                    System.arraycopy(byteResult, rind, byseq, 0, 1);
                    //value的value长度
                    rind += 1;
                    byte[] bylen = new byte[2];
                    System.arraycopy(byteResult, rind, bylen, 0, 2);
                    int lenvalue = ByteUtil.bytesToShort(bylen, 0);

                    rind += 2;
                    if (lenvalue < 0 || lenvalue > byteResult.length - rind) {
                        break;
                    }
                    //value消息内容
                    byte[] byvalue = new byte[lenvalue];
                    System.arraycopy(byteResult, rind, byvalue, 0, lenvalue);

                    rind += lenvalue;
                    if (lenvalue > 0) {
                        switch (byseq[0]) {
                            case 1:
                                //操作结果
                                operateResult = ByteUtil.bytesToInt(byvalue, 0);
                                Logger.log("JNIMsgProxy", "notice_group_join_apply_result_info_res,operateResult:" + operateResult);
                                break;
                        }
                    }
                }
            }
        }
        // The screen is notified even when the payload is empty or unparsable, with the default
        // result.
        if (NotificationCenterActivity.messageHandler != null){
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putInt("msgSeq", msgSeq);
            bundle.putInt("result", operateResult);
            msg.setData(bundle);
            msg.what = 2;
            NotificationCenterActivity.messageHandler.sendMessage(msg);
        }

    }

    /**
     * 【核心业务】处理从服务器拉取的群组列表
     * @param msgSeq 消息序列号
     * @param len 数据长度
     * @param byteResult 群组列表数据
     */
    public void notice_group_list_res(int msgSeq, int len, byte[] byteResult) {
        if(Constants.isSiyataAlarm){
            final List<Long> grouplist = new ArrayList<>();
            try {
                byte[] senddata1 = new byte[2];
                //读取数据
                System.arraycopy(byteResult, 0, senddata1, 0, 2);
                // The count is read unsigned, so it ranges from 0 to 65535.
                int intvalue = ByteUtils.readUnsignedShort(senddata1,0);

                byte[] byseq = new byte[1];
                byte[] bylen = new byte[2];
                int rindex = 2;
                int lenvalue = 0;
                byte[] byvalue;
                // 操作结果不为1时停止解析
                boolean failed=false;

                if(intvalue>0){
                    for (int i=0;i<intvalue;i++){
                        if (failed)
                            break;
                        System.arraycopy(byteResult, rindex, byseq, 0, 1);
                        rindex += 1;
                        System.arraycopy(byteResult, rindex, bylen, 0, 2);
                        lenvalue = ByteUtils.readUnsignedShort(bylen, 0);
                        byvalue = new byte[lenvalue];
                        rindex += 2;
                        System.arraycopy(byteResult, rindex, byvalue, 0, lenvalue);
                        rindex += lenvalue;
                        Logger.log("dev_two", "seq=" + byseq[0] + "len=" + lenvalue);

                        switch (byseq[0]) {
                            case 1:
                                //操作结果
                                byte operationResult = byvalue[0];
                                Logger.log("dev_two", "group_list result=" + operationResult);
                                // The result TLV must come before the group records, because a
                                // result of 1 clears the cache. If it came after them, it would
                                // wipe the names just added. Any other result sets failed, and
                                // parsing stops at the next TLV.
                                if(operationResult==1){
                                    DeviceInfo.settingsCache.clear();
                                }else {
                                    failed=true;
                                }
                                break;
                            case 2:

                                // A type-2 value is a fixed 92-byte record: id 8 bytes at offset
                                // 0, name 64 at 8, creator type 1 at 72, creator short number 8 at
                                // 73, parent type 1 at 81, group type 1 at 82, update time 8 at 83
                                // and role 1 at 91. A shorter record throws inside the inner try,
                                // so only that group is skipped and parsing goes on.
                                byte[] senddata = new byte[8];
                                byte[] byteGroupName = new byte[64];// 群组名称;
                                byte[] byteCreaterType = new byte[1]; // 创建者类型（1B）;
                                byte[] byteCreaterShortNumber = new byte[8]; // 创建者短号（8B）;
                                byte[] byteParentType = new byte[1]; // 父群组类型（1B）;
                                byte[] byteGroupType = new byte[1]; // 群组类型（1B）;
                                byte[] byteUpdateTime = new byte[8];
                                byte[] byteMyRole = new byte[1];

                                try{

                                    // 提取群组id（8字节）
                                    System.arraycopy(byvalue, 0, senddata, 0, 8);

                                    System.arraycopy(byvalue, 8, byteGroupName, 0, 64);
                                    System.arraycopy(byvalue, 72, byteCreaterType, 0, 1);
                                    System.arraycopy(byvalue, 73, byteCreaterShortNumber, 0, 8);
                                    System.arraycopy(byvalue, 81, byteParentType, 0, 1);
                                    System.arraycopy(byvalue, 82, byteGroupType, 0, 1);
                                    System.arraycopy(byvalue, 83, byteUpdateTime, 0, 8);
                                    System.arraycopy(byvalue, 91, byteMyRole, 0, 1);

                                    long groupId = ByteUtils.bytesToLong(senddata, 0);
                                    String groupName = ByteUtils.readString(byteGroupName, 0, byteGroupName.length);
                                    byte groupCreaterType = byteCreaterType[0];
                                    long groupCreaterShortNum = ByteUtils.bytesToLong(byteCreaterShortNumber, 0);
                                    byte groupParentType = byteParentType[0];
                                    byte groupType = byteGroupType[0];
                                    long groupUpdateTime = ByteUtils.bytesToLong(byteUpdateTime);
                                    byte groupMyRole = byteMyRole[0];

                                    DeviceInfo.settingsCache.put(groupId+"",groupName);
                                    grouplist.add(groupId);

                                    Logger.log("dev_one","groupId:"+groupId+";groupName:"+groupName
                                            +";groupCreaterType:"+groupCreaterType+";createrShortNum:"+groupCreaterShortNum+";groupParentType:"
                                            +groupParentType+";groupType:"+groupType+";groupUpdateTime:"+groupUpdateTime+";groupMyRole:"+groupMyRole);

                                } catch (Exception e) {
                                    DebugLog.log("dev_two", "groupList_res seq=2 error"+e.toString());
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log("dev_two","error groupslist 653 e="+e.getMessage());
            }


            // Three requests go out per collected group. The two later ones each have their own
            // try, so a failure in one does not stop the others or the next group.
            for (int i = 0; i < grouplist.size(); i++) {

                JniRequestSender.getNoticeGroupMessages(grouplist.get(i),100,0);

                try {
                    JSONObject json = new JSONObject();
                    json.put("group_id",grouplist.get(i));
                    json.put("app_version_code",330);
                    JniRequestSender.sendNewNoticeGroupAlertStatus(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JniRequestSender.sendGroupRequest(grouplist.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }


        Logger.log("dev_one", "notice_group_list_res_len:" + len + "msgSeq=" + msgSeq);

        // The flag and time are set for every response outside isSiyataAlarm, before the sequence
        // check.
        is_notice_group_list_res = true;
        notice_group_list_res_time = System.currentTimeMillis();
        // A response to a sequence recorded in NoticeSender.groupListRequestSeqs goes only to
        // TipTypeActivity. It is delivered only when that screen is current and lastRequestId
        // matches; otherwise it is dropped. Other responses go to the GroupListRefresher queue.
        if (NoticeSender.groupListRequestSeqs.contains("" + msgSeq)) {
            if (Constants.mContext != null
                    && Constants.mContext instanceof TipTypeActivity
                    && TipTypeActivity.lastRequestId == msgSeq) {
                if (TipTypeActivity.uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.getData().putShort("len", (short)len);
                    msg.getData().putByteArray("data", byteResult);
                    TipTypeActivity.uiHandler.sendMessage(msg);
                }
            } else {
                int lastRequestId = TipTypeActivity.lastRequestId;
            }
            return;
        } else {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", byteResult);
            GroupListRefresher.pendingBundles.add(bundle);
            // Only one refresher drains pendingBundles at a time; later bundles wait in that
            // queue.
            if (!GroupListRefresher.refreshing) {
                GroupListRefresher refresher = new GroupListRefresher();
                refresher.startRefresh();
            }
        }
    }

    /**
     * 处理群组成员编辑的响应
     * @param msgSeq
     * @param len
     * @param byteResult
     */
    public void notice_group_member_edit_res(int msgSeq, int len, byte[] byteResult) {
        if(Constants.isSiyataAlarm){
            return;
        }
        Logger.log("dev_two", "notice_group_member_edit_res");
        // Only the create-group and circle-edit screens receive this response; on any other screen
        // it is ignored.
        if (Constants.mContext != null && Constants.mContext instanceof CreateGroupMainActivity) {
            if (CreateGroupMainActivity.uiHandler != null) {
                Message msg = new Message();
                msg.getData().putInt("len", len);
                msg.getData().putByteArray("data", byteResult);
                msg.getData().putInt("msgSeq", msgSeq);
                msg.what = 10;
                CreateGroupMainActivity.uiHandler.sendMessage(msg);
            }
        } else if (Constants.mContext != null && Constants.mContext instanceof CircleEditActivity) {
            if (CircleEditActivity.messageHandler != null) {
                Message msg = new Message();
                msg.getData().putInt("len", len);
                msg.getData().putByteArray("data", byteResult);
                msg.getData().putInt("msgSeq", msgSeq);
                msg.what = 13;
                CircleEditActivity.messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 处理删除消息的响应
     * @param msgSeq
     * @param len
     * @param byteResult
     */
    public void notice_group_message_delete_res(int msgSeq, int len, byte[] byteResult) {
        if(Constants.isSiyataAlarm){
            return;
        }
        // The bytes are decoded with the platform default charset.
        final String json = new String(byteResult);
        Logger.log("dev_two", "NOTICE_GROUP_ALERT_READED_STATE_SET_RES data=" + json);
        // Parsing and deletion run on the login thread pool, not the calling thread. JSON or
        // database errors are swallowed there.
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jb = new JSONObject(json);
                    int result = jb.getInt("result");
                    // Notices are deleted only when result is 1. An empty delete_notice_ids array
                    // passes an empty list.
                    if (result == 1) {
                        long group_id = jb.getLong("group_id");
                        JSONArray jsonNoticeIds = jb.getJSONArray("delete_notice_ids");
                        List<Long> ids = new ArrayList<>();
                        for (int i = 0; i < jsonNoticeIds.length(); i++) {
                            ids.add(jsonNoticeIds.getLong(i));
                        }
                        DeleteNoticeDao deleteNoticeDao = new DeleteNoticeDao();
                        deleteNoticeDao.deleteNotices(1,group_id,ids,0);

                    }
                } catch (Exception e) {
                }
            }
        });
    }

	/**
	 * Each method handles one reply by name and receives account, req_id and the raw JSON bytes. In
	 * Siyata alarm mode most of them return at once. Exceptions are caught inside, so nothing is
	 * thrown to the caller.
	 */
    public void notice_group_notice_read_info(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            // trim() strips leading and trailing characters up to and including space, NUL bytes
            // among them. Several other handlers here parse the untrimmed string.
            String json_data = new String(data).trim();
            Logger.log("tomsen", "notice_group_notice_read_info jsonStr=" + json_data);

            // A parse error or a missing key aborts the remaining groups. It also skips the two
            // handler notifications below, because they are inside this try.
            JSONObject obj = new JSONObject(json_data);
            JSONArray group_array = obj.getJSONArray("notices");

            for (int k = 0; k < group_array.length(); k++) {
                JSONObject group_obj = group_array.getJSONObject(k);
                long group_id = group_obj.getLong("group_id");
                long read_start_notice_id = group_obj.getLong("readed_notice_id");
                int unread_notice_sum = group_obj.getInt("unread_notice_count");
                long latest_notice_id = group_obj.getLong("latest_notice_id");

                try {
                    // This is in its own try so that a missing "furthest_unread_notice_id" key
                    // only skips this value. The unread count below is still written for the
                    // group.
                    SharedPreferences unread_prop = MyApplication.getInstance().getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = null;
                    long furthest_unread_notice_id = group_obj.getLong("furthest_unread_notice_id");
                    editor = unread_prop.edit();
                    // commit() writes to disk synchronously, once here and once more below for
                    // every group in the array.
                    editor.putLong("sys_group_furthest_unread_notice_id_" + group_id, furthest_unread_notice_id);
                    editor.commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // This only raises the stored latest id and never lowers it. A group with no entry
                // in latestNoticeMap is not added.
                if (MainActivity.latestNoticeMap.get(group_id+"") != null && latest_notice_id > MainActivity.latestNoticeMap.get(group_id+"").getLatestNoticeId()) {
                    MainActivity.latestNoticeMap.get(group_id+"").setLatestNoticeId(latest_notice_id);
                }

                SharedPreferences unread_prop = MyApplication.getInstance().getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = unread_prop.edit();
                editor.putInt("sys_group_unread_" + group_id, unread_notice_sum);
                editor.commit();

            }

            // The refresh is sent whenever the handler exists, whatever screen is current.
            if(NoticeGroupsActivity.noticeHandler!=null){
                Message msg = new Message();
                msg.what = 9;
                msg.getData().putBoolean("isNeedSortData",true);
                NoticeGroupsActivity.noticeHandler.sendMessage(msg);
            }
            if(MainActivity.mainHandler!=null){
                MainActivity.mainHandler.sendEmptyMessage(52);
            }
        }catch (Exception e){

        }
    }

    public void notice_group_notice_readed_state_set_res(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data);
        Logger.log("tomsen","notice_group_notice_readed_state_set_res data="+json_data);

        final String jsonStr = json_data;
        // Parsing and database writes run on the pool thread, so this method returns before any
        // row is updated. Parse errors are swallowed there.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray group_array = obj.getJSONArray("notices");
                    for (int j = 0; j < group_array.length(); j++) {
                        JSONObject group_obj = group_array.getJSONObject(j);
                        long group_id = group_obj.getLong("group_id");
                        long readed_notice_id = group_obj.getLong("readed_notice_id");
                        // These values are read and dropped. If either key is missing, getLong
                        // throws, and this entry and all later ones in the array get no read-state
                        // update.
                        group_obj.getLong("latest_notice_id");
                        group_obj.getLong("unread_notice_count");
                        MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
                        // Read type 1 is used for notices, 3 for panics, 10 for taskm entries and
                        // 5 for reports.
                        dao.saveReadState(1, readed_notice_id, group_id, 0);
                    }
                } catch (Exception e) {

                }
            }
        };
        LoginActivity.threadPool.execute(r);

    }

    public void notice_group_taskm_readed_info(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data);
        DebugLog.log("tomsen","notice_group_taskm_readed_info="+json_data);
        try {
            JSONObject obj = new JSONObject(json_data);
            JSONArray taskm_array = obj.getJSONArray("taskm");
            for (int i = 0; i < taskm_array.length(); i++) {
                JSONObject taskm_obj = taskm_array.getJSONObject(i);
                long group_id = taskm_obj.getLong("group_id");
                long taskm_id = taskm_obj.getLong("taskm_id");
                int taskm_state = taskm_obj.getInt("taskm_state");
                // Any state other than 1 is treated as a close.
                if(taskm_state==1){//teamX开始
                    try {
                        SharedPreferences prop = MyApplication.getInstance().getSharedPreferences(Constants.account  + "teamX_start", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prop.edit();
                        editor.putLong(taskm_id + "", taskm_id);
                        editor.commit();
                    }catch (Exception e){

                    }
                    try{
                        // The id is recorded before the dialog check, so it is kept even when no
                        // dialog is showing. Only the first list entry with this task id is
                        // removed, and one message is sent for it.
                        teamX_start_read_info_map.put(taskm_id+"",taskm_id+"");
                        if(MainActivity.teamXStartDialog!=null){
                            for(int j=0;j<MainActivity.teamXStartList.size();j++){
                                MessageEntity teamx_msg = MainActivity.teamXStartList.get(j);
                                if(teamx_msg.getTaskId()==taskm_id){
                                    MainActivity.teamXStartList.remove(teamx_msg);
                                    if(MainActivity.mainHandler!=null){
                                        Message msg = new Message();
                                        msg.what = 107;
                                        msg.getData().putBoolean("isTeamXStartReadInfo",true);
                                        MainActivity.mainHandler.sendMessage(msg);
                                    }
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){
                        // Any exception in this block ends the whole method. The remaining taskm
                        // entries are not processed.
                        return;
                    }
                }else{//teamX结束
                    try {
                        SharedPreferences prop = MyApplication.getInstance().getSharedPreferences(Constants.account  + "teamX_close", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prop.edit();
                        editor.putLong(taskm_id + "", taskm_id );
                        editor.commit();
                    }catch (Exception e){

                    }
                    try {
                        // As in the start branch, the id is recorded whether or not a list entry
                        // matches.
                        teamX_close_read_info_map.put(taskm_id+"",taskm_id+"");
                        if(MainActivity.teamXCloseList!=null){
                            for(int j=0;j<MainActivity.teamXCloseList.size();j++){
                                MessageEntity teamx_close_msg = MainActivity.teamXCloseList.get(j);
                                if(teamx_close_msg.getTaskId()==taskm_id){
                                    MainActivity.teamXCloseList.remove(teamx_close_msg);
                                    if(MainActivity.mainHandler!=null){
                                        Message msg = new Message();
                                        msg.what = 108;
                                        msg.getData().putBoolean("isTeamXCloseReadInfo",true);
                                        MainActivity.mainHandler.sendMessage(msg);
                                    }
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){
                        // As in the start branch, an exception here returns from the method and
                        // skips the remaining entries.
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void notice_group_taskm_readed_state_set_res(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data);
        DebugLog.log("tomsen","notice_group_taskm_readed_state_set_res="+json_data);
        try {
            // The JSON is parsed on the calling thread, so malformed data is dropped before any
            // task is queued. After that, only the pool task reads obj.
            final JSONObject obj = new JSONObject(json_data);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // This handler reads its entries from "collaborative_reports", not from
                        // "taskm".
                        JSONArray report_array = obj.getJSONArray("collaborative_reports");
                        for (int j = 0; j < report_array.length(); j++) {
                            JSONObject report_obj = report_array.getJSONObject(j);
                            long group_id = report_obj.getLong("group_id");
                            long taskm_id = report_obj.getLong("taskm_id");
                            int taskm_state = report_obj.getInt("taskm_state");
                            MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
                            // Unlike the notice path, the taskm state is passed through as the
                            // last argument.
                            dao.saveReadState(10, taskm_id, group_id, taskm_state);
                        }
                    } catch (Exception e) {
                        DebugLog.log("tomsen","notice_group_taskm_readed_state_set_res error="+e.toString());
                    }
                }
            };
            LoginActivity.threadPool.execute(r);
        } catch (Exception e) {
        }
    }

    public void notice_group_panic_read_info(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            String json_data = new String(data).trim();
            DebugLog.log("tomsen","notice_group_panic_read_info="+json_data);
            JSONObject obj = new JSONObject(json_data);
            JSONArray reply_array = obj.getJSONArray("panics");
            for (int i = 0; i < reply_array.length(); i++) {
                JSONObject report_obj = reply_array.getJSONObject(i);
                long group_id = report_obj.getLong("group_id");
                long panic_id = report_obj.getLong("panic_id");
                int state = report_obj.getInt("panic_state");
                // Only state 1 counts as a start. Any other value is handled as a release.
                if (state == 1) {
                    // The id is stored as a string key with the same string as its value, in a
                    // file named per account. This write happens even when panicStartList is null.
                    SharedPreferences taskm_start_read_info = MyApplication.getInstance().getSharedPreferences("emergency_msg" + Constants.account, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = taskm_start_read_info.edit();
                    editor.putString(panic_id + "", panic_id + "");
                    editor.commit();
                    if (MainActivity.panicStartList != null) {
                        int j = 0;
                        // the id is recorded only when no handler was notified for it
                        while (true) {
                            if (j < MainActivity.panicStartList.size()) {
                                LocationReport report = MainActivity.panicStartList.get(j);
                                if (report.getId() != panic_id) {
                                    j++;
                                    continue;
                                }
                                MainActivity.panicStartList.remove(report);
                                if (MainActivity.mainHandler != null) {
                                    Message message = new Message();
                                    message.what = 48;
                                    message.getData().putBoolean("isPanicReadInfo", true);
                                    MainActivity.mainHandler.sendMessage(message);
                                    break;
                                }
                            }
                            // This line is reached when no entry matched, when the list is empty,
                            // or when an entry matched but mainHandler was null. A match that did
                            // notify the handler breaks out above without adding the id to the
                            // map.
                            panic_start_read_info_map.put(panic_id+"",panic_id+"");
                            break;
                        }
                    }
                } else {
                    // Unlike the start branch, the release id is always recorded, before the list
                    // is checked and whether or not a handler is notified.
                    panic_release_read_info_map.put(panic_id + "", panic_id + "");
                    if (MainActivity.panicReleaseList != null) {
                        for (int j = 0; j < MainActivity.panicReleaseList.size(); j++) {
                            LocationReport report = MainActivity.panicReleaseList.get(j);
                            if (report.getId() == panic_id) {
                                MainActivity.panicReleaseList.remove(report);
                                if (MainActivity.mainHandler != null) {
                                    Message message = new Message();
                                    message.what = 81;
                                    message.getData().putBoolean("isPanicReleaseReadInfo", true);
                                    MainActivity.mainHandler.sendMessage(message);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void notice_group_panic_readed_state_set_res(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data);
        Logger.log("tomsen","notice_group_panic_readed_state_set_res data="+json_data);

        final String jsonStr = json_data;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray group_array = obj.getJSONArray("panics");
                    for (int j = 0; j < group_array.length(); j++) {
                        JSONObject group_obj = group_array.getJSONObject(j);
                        long group_id = group_obj.getLong("group_id");
                        long panic_id = group_obj.getLong("panic_id");
                        int panic_status = group_obj.getInt("panic_state");
                        MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
                        dao.saveReadState(3, panic_id, group_id, panic_status);
                    }
                } catch (Exception e) {

                }
            }
        };
        LoginActivity.threadPool.execute(r);

    }
    public void notice_group_report_readed_state_set_res(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data);
        Logger.log("tomsen","notice_group_report_readed_state_set_res data="+json_data);

        final String jsonStr = json_data;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray group_array = obj.getJSONArray("reports");
                    for (int j = 0; j < group_array.length(); j++) {
                        JSONObject group_obj = group_array.getJSONObject(j);
                        long group_id = group_obj.getLong("group_id");
                        // Each group carries a nested array. Every report id in it is marked read
                        // on its own, with a new dao for each.
                        JSONArray report_array = group_obj.getJSONArray("report_ids");
                        for (int k = 0; k < report_array.length(); k++) {
                            JSONObject report_obj = report_array.getJSONObject(k);
                            long report_id = report_obj.getLong("report_id");
                            Logger.log("tomsen","notice_group_report_readed_state_set_res report_id="+report_id+"group_id="+group_id);
                            MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
                            dao.saveReadState(5,report_id,group_id,0);
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        LoginActivity.threadPool.execute(r);

    }

    public void notice_group_panic_status_res(int account, int req_id, byte[] data) {
        // The value logged as len is req_id. Apart from this log line, the method does nothing.
        Logger.log("tomsen","notice_group_panic_status_res len="+req_id);
        if (Constants.isSiyataAlarm) {
            return;
        }

    }

    public void notice_group_private_chat_message_get_res(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data).trim();
        Logger.log("tomsen","notice_group_private_chat_message_get_res jsonStr="+json_data);

        Message msg = new Message();
        msg.what = 117;

        msg.getData().putString("json", json_data);
        // The account argument travels as "msgSeq". The raw JSON is forwarded unchanged and the
        // chat screen parses it again.
        msg.getData().putInt("msgSeq", account);

        try {

            JSONObject obj = new JSONObject(json_data);
            int result = obj.getInt("result");
            long group_id = obj.getLong("group_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is sent even if the JSON above failed to parse.
        if(ChatActivity.chatHandler!=null){
            ChatActivity.chatHandler.sendMessage(msg);
        }

    }

    public void notice_group_message_get_res(int account, int req_id, byte[] data) {

        if (Constants.isSiyataAlarm) {
            String json_data = new String(data).trim();
            Logger.log("tomsen","notice_group_message_get_res jsonStr="+json_data);
            try {
                JSONObject obj = new JSONObject(json_data);
                int result = obj.getInt("result");
                long group_id = obj.getLong("group_id");
                // In Siyata alarm mode, every id in "ids" is requested for result 1 or 2 with no
                // local filtering. Any other result, or a parse error, requests nothing.
                if (result == 1 || result ==2) {
                    JSONArray message_id_array = obj.getJSONArray("ids");
                    List<Long> id_list = new ArrayList<>();
                    for(int i=0;i<message_id_array.length();i++){
                        id_list.add(message_id_array.getLong(i));
                    }
                    JniRequestSender.getNoticeMessageDetails(group_id,id_list);
                }
            }catch (Exception e){

            }
            return;
        }
        String json_data = new String(data).trim();
        Logger.log("tomsen","notice_group_message_get_res jsonStr="+json_data);
        Message msg = new Message();
        msg.what = 115;
        msg.getData().putString("json", json_data);
        msg.getData().putInt("msgSeq", account);
        long group_id = 0;
        try {
            JSONObject obj = new JSONObject(json_data);
            int result = obj.getInt("result");
            group_id = obj.getLong("group_id");
        } catch (Exception e) {
        }
        //如果已在对应的聊天页面
        if(ChatActivity.chatHandler!=null&&Constants.isInGroup&&
                Constants.inGroupId==group_id){
            ChatActivity.chatHandler.sendMessage(msg);
        }else{//获取消息
            if(Constants.mContext!=null&&Constants.mContext instanceof ReportChatActivity
                    &&ReportChatActivity.uiHandler!=null&&ReportChatActivity.currentGroupId==group_id){
                // The same Message is reused with its what changed to 8, because the report chat
                // screen expects that code. The JSON and msgSeq extras stay the same.
                msg.what = 8;
                ReportChatActivity.uiHandler.sendMessage(msg);
            }else{
                final String jsonStr = json_data;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(jsonStr);
                            int result = obj.getInt("result");
                            long group_id = obj.getLong("group_id");
                            if (result == 1 || result ==2) {
                                long read_start_notice_id = obj.getLong("read_start_position_notice_id");
                                JSONArray message_id_array = obj.getJSONArray("ids");
                                List<Long> id_list = new ArrayList<>();
                                long start_id = 0;
                                // This keeps the smallest id and treats 0 as "not set yet". For
                                // example, ids [7, 3, 9] give start_id 3.
                                for (int j = 0; j < message_id_array.length(); j++) {
                                    long id = message_id_array.getLong(j);
                                    if (start_id == 0) {
                                        start_id = id;
                                    } else if (id < start_id) {
                                        start_id = id;
                                    }
                                    id_list.add(id);
                                }
                                MessageDao dao = new MessageDao();
                                // Only ids that findUnreceivedMessages returns for this group are
                                // requested. Messages that are already stored are not fetched
                                // again.
                                NoticeSender.getNoticeMessageDetails(group_id, dao.findUnreceivedMessages(group_id, id_list));
                            }
                        } catch (Exception e) {

                        }
                    }
                };
                LoginActivity.threadPool.execute(r);
            }

        }
    }


    public void notice_group_report_read_info(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_str = new String(data);
        List<Long> group_id_list = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json_str);
            JSONArray report_array = obj.getJSONArray("reports");
            Logger.log("tomsen", "notice_group_report_read_info data=" + json_str);
            for (int i = 0; i < report_array.length(); i++) {
                JSONObject report_obj = report_array.getJSONObject(i);
                long group_id = report_obj.getLong("group_id");
                group_id_list.add(group_id);
                // Tip read state is kept in one preferences file per account and group.
                SharedPreferences read_info = MyApplication.getInstance().getSharedPreferences("tip_" + Constants.account + "_" + group_id, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = read_info.edit();
                JSONArray read_array = report_obj.getJSONArray("report_ids");
                for (int j = 0; j < read_array.length(); j++) {
                    JSONObject sub_obj = read_array.getJSONObject(j);
                    long read_id = sub_obj.getLong("report_id");
                    long op_time = sub_obj.getLong("latest_op_time");
                    // Marking a report read stores its id and clears the "_1" and "_2" keys for
                    // that id.
                    edit.putString(read_id + "", read_id + "");
                    edit.remove(read_id + "_1");
                    edit.remove(read_id + "_2");
                    //检测本地也存了
                    try {
                        // The same report id is also marked read in every other local group's tip
                        // file that lacks it. Each group whose file changed is recounted. Groups
                        // that already hold the id are left untouched.
                        for (int k = 0; k < NoticeGroupsActivity.groupList.size(); k++) {
                            GroupEntity local_group = NoticeGroupsActivity.groupList.get(k);
                            SharedPreferences read_id_info = MyApplication.getInstance().getSharedPreferences("tip_" + Constants.account + "_" + local_group.getGroupId(), Context.MODE_PRIVATE);
                            String read_id_str = read_id_info.getString(read_id + "", "");
                            if (read_id_str.equals("")) {
                                SharedPreferences.Editor editor = read_id_info.edit();
                                editor.putString(read_id + "", read_id + "");
                                editor.remove(read_id + "_1");
                                editor.remove(read_id + "_2");
                                editor.commit();
                                NoticeSender.countUnreadTips(local_group.getGroupId());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The Editor for group_id is committed only here. So if that group is also in
                // groupList, the loop above still sees read_id as absent in its file, writes it
                // there and recounts that group as well.
                edit.commit();
                NoticeSender.countUnreadTips(group_id);
            }
        } catch (Exception e) {
        }
        // These notifications run even if parsing failed partway. group_id_list then holds only
        // the groups handled before the failure.
        if (TipsManageActivity.tipsHandler != null) {
            TipsManageActivity.tipsHandler.sendEmptyMessage(3);
        }
        // Here the sort refresh is sent only when NoticeGroupsActivity is the current context.
        if (Constants.mContext!=null&&Constants.mContext instanceof NoticeGroupsActivity) {
            if (NoticeGroupsActivity.noticeHandler != null) {
                Message msg = new Message();
                msg.what = 9;
                msg.getData().putBoolean("isNeedSortData", true);
                NoticeGroupsActivity.noticeHandler.sendMessage(msg);
            }
        }
        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(72);
        }
        //通知群聊页面刷新未读数
        if(Constants.isInGroup&&ChatActivity.chatHandler!=null){
            // The chat screen is told to refresh only if its current group was among the groups in
            // this payload.
            if(ChatActivity.currentGroup!=null&&
                    group_id_list.contains(ChatActivity.currentGroup.getGroupId())){
                ChatActivity.chatHandler.sendEmptyMessage(72);
            }
        }
    }

    public void notice_group_setting_res(int account, int req_id, byte[] data) {
        Logger.log("JNIMsgProxy", "notice_group_setting_res_len:"+req_id);
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Only the screen that is the current context gets the data, and the alias screen takes
        // priority. If neither screen is current, the reply is dropped.
        if (GroupAliasActivity.messageHandler != null&&Constants.mContext!=null
                &&Constants.mContext instanceof GroupAliasActivity) {
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            // req_id is narrowed to a short. Values above 32767 wrap, so 40000 is stored as
            // -25536.
            b.putShort("len", (short) req_id);
            msg.setData(b);
            GroupAliasActivity.messageHandler.sendMessage(msg);
        }else if(DetailsActivity.messageHandler != null&&Constants.mContext!=null
                &&Constants.mContext instanceof DetailsActivity){
            Message msg = Message.obtain();
            msg.what = 7;
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            b.putShort("len", (short) req_id);
            msg.setData(b);
            DetailsActivity.messageHandler.sendMessage(msg);
        }
    }

	/**
	 * JNI message callback class: handles the notice-group, tip and
	 * send-result messages that arrive from native code and forwards them to the UI.
	 */
	
	public void notice_group_taskm_unread_ongoing_res(int gs_notice_packet_type, int gs_notice_len, byte[] notice_buf) {
		if(Constants.isSiyataAlarm){
			return;
		}
		Map<String, String> groupIdsMap=new HashMap<String, String>();
		String jsonStr = new String(notice_buf).trim();
		DebugLog.print("sample_dev", "notice_group_taskm_unread_ongoing_res jsonStr="+jsonStr);
		MessageEntity alertMsg = null;
		try {
			if (jsonStr != null) {
				JSONObject repoet_json = new JSONObject(jsonStr);
				int res = repoet_json.getInt("result");
				
				if (res == 1) {
					long group_id = repoet_json.getLong("group_id");
					ConcurrentHashMap<String, MessageEntity> messageEntitys=new ConcurrentHashMap<String, MessageEntity>();
					JSONArray unread_ongoing_array = repoet_json.getJSONArray("unread_ongoing_taskm");
					if(unread_ongoing_array!=null){
						for (int i = 0; i < unread_ongoing_array.length(); i++) {
							JSONObject unread_ongoing_json = unread_ongoing_array.getJSONObject(i);
							long notice_id = unread_ongoing_json.getLong("notice_id");
							long taskId = unread_ongoing_json.getLong("taskm_id");
							String taskName=unread_ongoing_json.getString("taskm_name");
							String handleUserName=unread_ongoing_json.getString("handle_user_name");
							String handle_user_alias = "";
							handle_user_alias = unread_ongoing_json.getString("handle_user_alias");
							long handle_user_id=unread_ongoing_json.getLong("handle_user_id");
							long handle_time=unread_ongoing_json.getLong("handle_time");
							String handle_information=unread_ongoing_json.getString("handle_information");
							MessageEntity messageEntity=new MessageEntity();
							messageEntity.setGroupId(group_id);
							messageEntity.setTaskId(taskId);
							messageEntity.setReceiverName(taskName);
							messageEntity.setHandleInformation(handle_information);
							messageEntity.setSenderName(handleUserName);
							messageEntity.setUserId(handle_user_id);
							// handle_time is divided by 1000, so 1234567 becomes 1234.
							messageEntity.setSendTime(handle_time / 1000);
							messageEntity.setUpdateTime(handle_time / 1000);
							messageEntity.setMessageType((byte) (103));
							if (handle_user_alias != null && !handle_user_alias.equals("")) {
								try {
									// The alias replaces the user name only for groups whose type
									// is 0.
									if (NoticeGroupsActivity.groupTypeMap.get(group_id + "") != null&&
											NoticeGroupsActivity.groupTypeMap.get(group_id + "").byteValue()==0) {
										messageEntity.setSenderName(handle_user_alias);
										messageEntity.setMentioned(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							//已完成的回复不保存
							if(Constants.completedTeamXReportsIDs.get(taskId+"")==null){
								messageEntitys.put(taskId+"", messageEntity);
								SharedPreferences preferences = MyApplication.getInstance()
										.getSharedPreferences(Constants.account+"received_collaborative_report_start",
												Context.MODE_PRIVATE);
								// -1 means this task id has never been stored for this account.
								// The put below records it, so a task alerts only on the first
								// response that contains it.
								long startTime = preferences.getLong("" + messageEntity.getTaskId(), -1);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putLong("" + messageEntity.getTaskId(), messageEntity.getTaskId());
								editor.commit();
								boolean isHas=false;
								// Only tasks first seen here, handled by someone other than the
								// current user and not already in ongoingTaskList, produce an
								// alert. When several qualify, alertMsg ends up holding the last
								// one, so at most one alert is raised per response.
								if(startTime == -1&&messageEntity.getUserId()!=Constants.shortNum){
								for(int k=0;k<MainActivity.ongoingTaskList.size();k++){
									if(MainActivity.ongoingTaskList.get(k).getTaskId()==messageEntity.getTaskId()){
										isHas=true;
										break;
									}
								}
								if(!isHas){
									if(messageEntity.getUserId()!=Constants.shortNum){
										alertMsg=messageEntity;
									}
										MainActivity.ongoingTaskList.add(messageEntity);
									}
								}
							}
						}
					}
					groupIdsMap.put(group_id + "", group_id + "");
					// Replaces the whole ongoing-report map for this group, so tasks missing from
					// this response drop out.
					Constants.ongoingCollaborativeReports.put(group_id + "", messageEntitys);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// groupIdsMap is filled only when result is 1. The notice-group screen takes priority; the
		// chat screen is refreshed only if it shows this same group.
		if(groupIdsMap.size()>0){
			if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity
					&& NoticeGroupsActivity.noticeHandler != null) {
				NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
			} else if(Constants.isInGroup&&groupIdsMap.get(Constants.inGroupId+"")!=null) {
				if (ChatActivity.messageHandler != null) {
					ChatActivity.messageHandler.sendEmptyMessage(132);
				}
			}
		}
		if(alertMsg!=null){
			if (MainActivity.mainHandler != null) {
				Message msg=new Message();
				msg.what=33;
				alertMsg.setNotifyType(1);
				msg.getData().putSerializable("messageEntity", alertMsg);
				MainActivity.mainHandler.sendMessage(msg);
			}
			boolean isMuted=false;
			if(NoticeGroupsActivity.groupList!=null){
				for(GroupEntity gp:NoticeGroupsActivity.groupList){
					if(alertMsg.getGroupId()==gp.getGroupId()){
						//群组是否已经静音
						isMuted=gp.isMuted();
						break;
					}
				}
			}
			if(!isMuted&&alertMsg.getUserId()!=Constants.shortNum&&MainActivity.mainHandler!=null){
				Message msg=new Message();
				msg.getData().putBoolean("isNeedPlaySound", true);
				msg.getData().putBoolean("isCheckInSound", true);
				msg.what=20;
				MainActivity.mainHandler.sendMessage(msg);
			}
			if(MainActivity.mainHandler!=null&&alertMsg.getUserId()!=Constants.shortNum){
				Message msg=new Message();
				msg.what=107;
				MainActivity.mainHandler.sendMessage(msg);
			}
		}
	}

	public void notice_group_tip_status_res(int gs_notice_packet_type, int gs_notice_len, byte[] notice_buf) {
		if(Constants.isSiyataAlarm){
			return;
		}
		try {
			List<ConversationInfo> tipStauts=new ArrayList<ConversationInfo>();
			List<String> unreadTips=new ArrayList<String>();
			JSONObject responseJson = new JSONObject(new String(notice_buf));
			long groupId = responseJson.getLong("group_id");
			JSONArray tipsArray = responseJson.getJSONArray("tips");
			SharedPreferences groupSp = MyApplication.getInstance().getSharedPreferences(
					"tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
			// Groups with notifyState 0 count as silenced. For them no tip states or unread ids
			// are collected, groupTipsMap keeps its previous value, and the unread count is stored
			// as 0.
			boolean isSilence=false;
			try {
				for(int j=0;j<NoticeGroupsActivity.groupList.size();j++){
					if(NoticeGroupsActivity.groupList.get(j).getGroupId()==groupId){
						//静音
						if(NoticeGroupsActivity.groupList.get(j).getNotifyState()==0){
							isSilence=true;
						}
						break;
					}
				}
			} catch (Exception e) {
			}
			for (int i = 0; i < tipsArray.length(); i++) {
				JSONObject tipJson = tipsArray.getJSONObject(i);
				long tipId = tipJson.getLong("id");
				int state = tipJson.getInt("state");
				int is_readed = tipJson.getInt("is_readed");
				if(!isSilence){
					if(state==1||state==2){
						unreadTips.add(tipId+"");
					}
					try {
						// Throws and is ignored when there is no set for this group yet.
						MainActivity.unreadTipIdsMap.get(groupId+"").add(tipId+"");
					} catch (Exception e) {
					}
					// Tips not in state 1 or 2 lose their local _1 and _2 markers.
					if(state != 1&&state != 2){
						try {
							SharedPreferences.Editor sp_edit = groupSp.edit();
							sp_edit.remove(tipId+"_1");
							sp_edit.remove(tipId+"_2");
							sp_edit.commit();
							} catch (Exception e) {
						}
					}
					ConversationInfo tipStatus=new ConversationInfo();
					tipStatus.setState(state);
					tipStatus.setTipId(tipId);
					tipStauts.add(tipStatus);
				}
				// The key equal to the plain tip id marks a tip as read locally. 1 sets it, 2
				// clears it, and 0 sets it only if a local _1 or _2 marker exists.
				if (is_readed == 1) {
					SharedPreferences mySharedPreferences= MyApplication.getInstance().getSharedPreferences(
							"tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = mySharedPreferences.edit();
					edit.remove(tipId+"_1");
					edit.remove(tipId+"_2");
					edit.putString(tipId+"", tipId+"");
					edit.commit();
				} else if(is_readed == 2){
					SharedPreferences mySharedPreferences= MyApplication.getInstance().getSharedPreferences(
							"tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = mySharedPreferences.edit();
					edit.remove(tipId+"_1");
					edit.remove(tipId+"_2");
					edit.remove(tipId+"");
					edit.commit();
				}else if (is_readed == 0) {
					SharedPreferences mySharedPreferences= MyApplication.getInstance().getSharedPreferences(
							"tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
					if(!mySharedPreferences.getString(tipId+"_1", "").equals("")||
							!mySharedPreferences.getString(tipId+"_2", "").equals("")){
						SharedPreferences.Editor editEdit = mySharedPreferences.edit();
						editEdit.putString(tipId+"", tipId+"");
						editEdit.commit();
					}
				}
			}
			if(!isSilence){
				Constants.groupTipsMap.put(groupId+"", tipStauts);
			}
			MainActivity.tipIdsByGroup.put(groupId+"", unreadTips);

			SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(
					"tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
			int unreadCount = 0;
			// Counts tips in state 1 or 2 that have no local read key.
			for (int i = 0; i < unreadTips.size(); i++) {
				if (sp.getString(unreadTips.get(i), "").equals("")) {
					unreadCount++;
				}
			}
			MainActivity.unreadTipCountMap.put(groupId+"", unreadCount);

			if (MainActivity.mainHandler != null)
				MainActivity.mainHandler.sendEmptyMessage(27);
			if (NoticeGroupsActivity.noticeHandler != null) {
				// Delayed by 500 ms, unlike the immediate main-screen update above.
				NoticeGroupsActivity.noticeHandler.sendEmptyMessageDelayed(6, 500);
			}
			
			if (Constants.mContext != null&&Constants.mContext instanceof ChatActivity) {
				if (ChatActivity.messageHandler != null) {
					ChatActivity.messageHandler.sendEmptyMessage(106);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void notice_send_out_res(final int seq, int gs_notice_len, byte[] notice_buf) {
		Logger.log("JNIMsgProxy", "notice_send_out_res_len" + gs_notice_len);
		if(Constants.isSiyataAlarm){
			return;
		}
		DebugLog.print("notice_send_out_res", "seq="+seq);
		new Thread() {
			public void run() {
				// Runs off the callback thread so the sleep does not block it. Tries once more
				// after 200 ms if the first stop fails; the outcome is only logged.
				boolean stopTimerTaskMsg=TaskHandler.cancelTask(seq);
				if(!stopTimerTaskMsg){
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					stopTimerTaskMsg=TaskHandler.cancelTask(seq);
				}
				Logger.log("JNIMsgProxy", "notice_send_out_res_stopTimerTaskMsg:" + stopTimerTaskMsg);
			};
		}.start();
		
		if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity
				&& TipTypeActivity.uiHandler != null&&TipTypeActivity.currentTipId==seq) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Lengths above 32767 wrap when cast to short, e.g. 40000 becomes -25536.
			bundle.putShort("len", (short) gs_notice_len);
			bundle.putByteArray("data", notice_buf);
			bundle.putInt("seq", seq);
			msg.setData(bundle);
			msg.what = 2;
			TipTypeActivity.uiHandler.sendMessage(msg);
		} else if (ChatActivity.messageHandler !=null ) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putShort("len", (short) gs_notice_len);
			bundle.putByteArray("data", notice_buf);
			bundle.putInt("seq", seq);
			msg.setData(bundle);
			msg.what = 14;
			ChatActivity.messageHandler.sendMessage(msg);
		}
	}

	public void notice_send_res(final int msgSeq, final int gs_notice_len, byte[] notice_buf,int silence_mode,long silence_time) {
		if(Constants.isSiyataAlarm){
			 // Same newest-wins rule as the normal path, but for the alarm state. A mute request
			 // while not already silenced is only recorded as pending; turning mute off clears
			 // both the current and the pending mode.
			 if (JNIMsgProxy.local_silence_time < silence_time) {
				 JNIMsgProxy.local_silence_time = silence_time;
				 if (silence_mode == 1) {
					 if(com.jalsatec.alarm.utils.AlarmState.silenceMode==0){
						 com.jalsatec.alarm.utils.AlarmState.pendingSilenceMode=1;
					 }else{
						 com.jalsatec.alarm.utils.AlarmState.silenceMode=1;
					 }
				 } else {
					 com.jalsatec.alarm.utils.AlarmState.silenceMode=0;
					 com.jalsatec.alarm.utils.AlarmState.pendingSilenceMode=0;
				 }
			 }
			 return;
		}
		Logger.log("JNIMsgProxy", "notice_send_res_len:" + gs_notice_len);
		DebugLog.print("notice_send_res", "msgSeq="+msgSeq+"len="+gs_notice_len+"silence_mode="+silence_mode+"silence_time="+silence_time);
		ChatActivity.idNameMap.remove(msgSeq+"");
		 // Later silence settings only: a response whose silence_time is not greater than the last
		 // one applied is ignored, so a delayed older response cannot undo a newer mute state.
		 // Starting from 0, the first positive silence_time is always applied.
		 if (JNIMsgProxy.local_silence_time < silence_time) {
			 JNIMsgProxy.local_silence_time = silence_time;
			 if (silence_mode == 1) {
				 Constants.onLineMute = 1;
			 } else {
				 Constants.onLineMute = 0;
			 }
			 if (BusinessMainActivity.mainHandler != null)
				 BusinessMainActivity.mainHandler.sendEmptyMessage(31);
			 if (NoticeGroupsActivity.noticeHandler != null)
				 NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
			 if (FastAlertActivity.fastAlertHandler != null)
				 FastAlertActivity.fastAlertHandler.sendEmptyMessage(9);
		 }

		new Thread() {
			public void run() {
				// Same one-retry pattern with a 300 ms wait.
				boolean stopTimerTaskMsg=TaskHandler.cancelTask(msgSeq);
				if(!stopTimerTaskMsg){
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					stopTimerTaskMsg=TaskHandler.cancelTask(msgSeq);
				}
				Logger.log("JNIMsgProxy", "notice_send_res_stopTimerTaskMsg:" + stopTimerTaskMsg);
			};
		}.start();

		// Payload: 2-byte entry count, then entries of 1-byte type, 2-byte length and value
		byte[] lenBytes = new byte[2];
		int infoCount = 0;
		if (notice_buf != null && notice_buf.length >= 2) {
			System.arraycopy(notice_buf, 0, lenBytes, 0, 2);
			infoCount = ByteUtil.bytesToShort(lenBytes, 0);
		}
		long noticeId = 0;
		long handleTime = 0;
		byte noticeTypeToGroup=0;
		// Entries start after the 2-byte count. Each entry is a 1-byte type, a 2-byte length and
		// the value, so a type-2 entry with an 8-byte value moves pos from 2 to 13.
		int pos = 2;
		int result=0;
		// infoCount stays 0 for a null or 1-byte buffer, so no entries are read.
		for (int i = 0; i < infoCount; i++) {
			// Stops at the first entry whose 3-byte header would run past the buffer. Fields read
			// before that point are kept.
			if (pos + 3 > notice_buf.length) {
				break;
			}
			byte[] valueType = new byte[1];
			System.arraycopy(notice_buf, pos, valueType, 0, 1);
			byte[] valueLenBytes = new byte[2];
			System.arraycopy(notice_buf, pos + 1, valueLenBytes, 0, 2);
			int valueLen = ByteUtil.bytesToShort(valueLenBytes, 0);
			// A negative length, or one longer than what is left after the header, ends parsing
			// instead of copying out of bounds.
			if (valueLen < 0 || valueLen > notice_buf.length - pos - 3) {
				break;
			}
			byte[] value = new byte[valueLen];
			System.arraycopy(notice_buf, pos + 3, value, 0, valueLen);
			Logger.log("sample_dev", "seq[0]=" + valueType[0]);
			pos += 3 + valueLen;
			switch (valueType[0]) {
			case 1:
				result = ByteUtil.bytesToInt(value, 0);
				Logger.log("sample_dev", "result=" + result);
				DebugLog.print("notice_send_res", "result="+result);
				break;
			case 2:
				noticeId = ByteUtil.bytesToLong(value, 0);
				Logger.log("sample_dev", "noticeId=" + noticeId);
				break;
			case 6:
				noticeTypeToGroup=value[0];
				Logger.log("sample_dev", "noticeType=" + noticeTypeToGroup);
				if(noticeTypeToGroup==17){
					if (Constants.mContext != null && Constants.mContext instanceof OngoingAlertActivity) {
						if (OngoingAlertActivity.messageHandler != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putByteArray("data", notice_buf);
							bundle.putInt("msgSeq", msgSeq);
							msg.setData(bundle);
							msg.what = 1;
							OngoingAlertActivity.messageHandler.sendMessage(msg);
						}
					}
				}
				if(noticeTypeToGroup==15){
					if (Constants.mContext != null && Constants.mContext instanceof OngoingAlertActivity) {
						if (OngoingAlertActivity.messageHandler != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putByteArray("data", notice_buf);
							bundle.putInt("msgSeq", msgSeq);
							msg.setData(bundle);
							msg.what = 1;
							OngoingAlertActivity.messageHandler.sendMessage(msg);
						}
					}else if (Constants.mContext != null && Constants.mContext instanceof SendAlertActivity) {
						if(SendAlertActivity.handler!=null){
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putByteArray("data",notice_buf);
							msg.setData(bundle);
							msg.what = 1;
							SendAlertActivity.handler.sendMessage(msg);
						}
					} else if (Constants.mContext != null && Constants.mContext instanceof SendAlertLocationActivity) {
						if (SendAlertLocationActivity.uiHandler != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putByteArray("data", notice_buf);
							msg.setData(bundle);
							msg.what = 1;
							SendAlertLocationActivity.uiHandler.sendMessage(msg);
						}
					}
				}
				break;
			case 9:
				handleTime = ByteUtil.bytesToInt(value, 0);

				break;
			case 17:
				String alertLocationJson = new String(value).trim();
				Logger.log("sample_dev", "notice_send_res alertLocationJson=" + alertLocationJson);
				break;
			default:
				break;
			}
		}
		if (ChatActivity.panicSendId == msgSeq || ChatActivity.stopPanicSeq == msgSeq) {
			if (ChatActivity.messageHandler != null)
				ChatActivity.messageHandler.sendEmptyMessage(42);
		}

		try {
			// A resent tip takes the notice id and time from this response and goes back to
			// NoticeSender. The early return skips all screen and SOS-dialog routing for it. Any
			// exception here is swallowed and normal routing continues.
			if (TipTypeActivity.reSendTipMap.get(msgSeq + "") != null) {
				MessageEntity messageEntity = TipTypeActivity.reSendTipMap.get(msgSeq+"");
				messageEntity.setNoticeId(noticeId);
				messageEntity.setSendTime(handleTime);
				messageEntity.setUpdateTime(handleTime);
				if (NoticeSender.senderHandler != null) {
					Message noticeMsg = new Message();
					noticeMsg.getData().putSerializable("messageEntity", messageEntity);
					noticeMsg.what = 18;
					NoticeSender.senderHandler.sendMessage(noticeMsg);
				}
				return;
			}
		} catch (Exception e) {
		}
		if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity
				&& TipTypeActivity.uiHandler != null
				&& TipTypeActivity.sendingRequestIds.get(msgSeq+"")!=null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putShort("len", (short) gs_notice_len);
			bundle.putByteArray("data", notice_buf);
			bundle.putInt("seq", msgSeq);
			msg.setData(bundle);
			msg.what = 1;
			TipTypeActivity.uiHandler.sendMessage(msg);
		} else if (ChatActivity.messageHandler !=null ) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putShort("len", (short) gs_notice_len);
			bundle.putByteArray("data", notice_buf);
			bundle.putInt("seq", msgSeq);
			msg.setData(bundle);
			msg.what = 15;
			DebugLog.print("notice_send_res", "notice_send_res sendHandler 15");
			ChatActivity.messageHandler.sendMessage(msg);
		}
		// Uses the last type-6 value in the payload: 17 maps to message 2 and 15 maps to message 1
		// on the SOS dialog.
		if(com.zallania.jalsatec.soinm.Dialog.SosSendDialog.messageHandler!=null &&noticeTypeToGroup==17) {
			Message msg = new Message();
			msg.getData().putInt("result", result);
			msg.getData().putInt("msgSeq", msgSeq);
			msg.what = 2;
			com.zallania.jalsatec.soinm.Dialog.SosSendDialog.messageHandler.sendMessage(msg);
		}else if(com.zallania.jalsatec.soinm.Dialog.SosSendDialog.messageHandler!=null&&noticeTypeToGroup==15){
			Message msg = new Message();
			msg.getData().putInt("result", result);
			msg.getData().putInt("msgSeq", msgSeq);
			msg.what = 1;
			com.zallania.jalsatec.soinm.Dialog.SosSendDialog.messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Nothing is done with this response in either mode.
	 */
	public void notice_receiver_list_res(final int res, int list_num, int card_list_size, byte[] notice_buf) {
		if(Constants.isSiyataAlarm){
			return;
		}
	}

	/**
	 * Turns response callbacks into Handler messages or, in Siyata alarm mode, into stored messages
	 * and sounds. Every method checks Constants.isSiyataAlarm first.
	 */

	//time: znacznik czasu
	public void notice_submit_res(int seq_tmp, byte result,  int time, int noticeId)
	{
        // In Siyata alarm mode submit results are ignored.
        if(Constants.isSiyataAlarm)
            return;

		Message msg = new Message();
		msg.what = 2;
		Bundle temp = new Bundle();
		temp.putByte("result", result);
		temp.putInt("time", time);
		temp.putInt("seq", seq_tmp);
		temp.putInt("id", noticeId);
		msg.setData(temp);

		Logger.log("mhollis", "notice_submit_res noticeId=" + noticeId);
        // The message is sent only when JniRequestSender.sharedText is exactly
        // "InternalNoticeActiviy". Otherwise the built message is dropped, and what 2 is always
        // replaced by 5 before sending.
        if(JniRequestSender.sharedText.equals("InternalNoticeActiviy")){
            msg.what = 5;
            if(InternalNoticeSendActivity.atHintHandler != null)
                InternalNoticeSendActivity.atHintHandler.sendMessage(msg);
        }
	}

	public void notices_message_details_get_res(
			int msgSeq, int seq_param, byte[] content) {
		if(Constants.isSiyataAlarm)
        {
            String jsonStr = new String(content);
            jsonStr=jsonStr.trim();
            DebugLog.log("mhollis", "notices_message_details_get_res jsonStr=" + jsonStr);
            try
            {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // "result" and "g_id" are required. If either is missing, the outer catch only
                // logs and nothing from the batch is stored.
                int res = jsonObject.getInt("result");
                Long g_id = jsonObject.getLong("g_id");

                if (res == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("notices");



                    ArrayList<AlertMessage> arrayList_tmp = new ArrayList<AlertMessage>();
                    boolean isUnread = false;

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        AlertMessage alertMessage = new AlertMessage();
                        alertMessage.setGroupId(g_id);
                        JSONObject obj = jsonArray.getJSONObject(i);

                        // Each field has its own try, so a missing or mistyped key leaves that
                        // field at its default and the remaining fields still parse.
                        try {
                            alertMessage.setNoticeId(obj.getLong("n_id"));
                        }catch (Exception e){}
                        try {
                            alertMessage.setMsgType((byte) obj.getInt("msg_type"));
                        }catch (Exception e){}
                        try {
                            alertMessage.setMsgContent(obj.getString("msg_content"));
                        }catch (Exception e){}
                        try {
                            alertMessage.setMsgState((byte) obj.getInt("msg_state"));
                        }catch (Exception e){}

                        try {
                            String alertInfo = obj.getString("alert_information");
                            if(alertInfo != null)
                                alertMessage.setAlertInformation(alertInfo);
                        }catch (Exception e){}

                        try {
                            alertMessage.setDrill(obj.getInt("drill"));
                        }catch (Exception e){}
                        try {
                            alertMessage.setFileName(obj.getString("file_name"));
                        }catch (Exception e){}
                        try {
                            // "&c=download" is appended to the stored path. If file_path is
                            // missing, no path is set at all.
                            alertMessage.setFilePath(obj.getString("file_path") + "&c=download");
                        }catch (Exception e){}
                        try {
                            alertMessage.setSenderName(obj.getString("sender_name"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            alertMessage.setSenderId(obj.getLong("sender_id"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            obj.getString("sender_alias");
                        }catch (Exception e){}
                        try {

                            alertMessage.setTime(obj.getLong("time"));
                        }catch (Exception e){}

                        try {
                            alertMessage.setReleaseAlertId(obj.getLong("release_alert_id"));
                        }catch (Exception e){}

                        try {
                            alertMessage.setAlertType(obj.getString("alert_type"));
                        }catch (Exception e){}

                        try {
                            int alert_sound_type = obj.getInt("alert_sound_type");
                        }catch (Exception e){}

                        // Check-in fields overwrite sender, time and content even for a restarted
                        // check-in; only the type 100 and the check-in JSON wait for
                        // is_restart_check_in == 0. A missing key throws, and the earlier values
                        // stay.
                        try {
                            JSONObject check_in_json_object = obj.getJSONObject("check_in_start_json");
                            if(check_in_json_object != null)
                            {
                                JSONObject check_in_object = check_in_json_object.getJSONObject("check_in");
                                long send_time = check_in_object.getLong("send_time");
                                String sender_alias = check_in_object.getString("sender_alias");
                                String sender_name = check_in_object.getString("sender_name");
                                long sender_user_id = check_in_object.getLong("sender_user_id");
                                check_in_object.getInt("sound");
                                check_in_object.getLong("check_in_id");

                                String check_in_subject = check_in_object.getString("check_in_subject");

                                alertMessage.setSenderName(sender_name);
                                alertMessage.setSenderId(sender_user_id);
                                alertMessage.setTime(send_time);
                                alertMessage.setMsgContent(check_in_subject);


                                int is_restart_check_in = 0;
                                if(check_in_object.has("is_restart_check_in"))
                                {
                                    is_restart_check_in = check_in_object.getInt("is_restart_check_in");
                                }

                                if(is_restart_check_in == 0) {
                                    alertMessage.setMsgType((byte)100);
                                    alertMessage.setGroupId(g_id);
                                    alertMessage.setCheckInJson(check_in_object.toString());
                                }
                            }
                        }catch (Exception e){}

                        // This runs after the check-in block, so a non-empty "message" object sets
                        // type 112 even over a check-in type 100. Type 112 is never queued below.
                        try {
                            if(obj.has("message"))
                            {
                                JSONObject collaborationObject = obj.getJSONObject("message");
                                if(!collaborationObject.toString().equals("") &&  !collaborationObject.toString().trim().equals("{}"))
                                {
                                    alertMessage.setMsgType((byte) 112);
                                }
                            }
                        }catch (Exception e){}

                        // Types 1 and 2 whose sync time equals DeviceInfo.lastSyncTime are dropped
                        // before their alert JSON is built.
                        if(alertMessage.getMsgType() == 1 || alertMessage.getMsgType() == 2){
                            if(alertMessage.getSyncTime() == DeviceInfo.lastSyncTime){
                                continue;
                            }
                        }
                        // Only type 1 with state 0 and type 2 are kept. Every other type,
                        // including 100 and 112, is never inserted, played or marked unread.
                        if(alertMessage.getMsgType() == 1 && alertMessage.getMsgState() == 0)
                        {
                            JSONObject revJSONObject = new JSONObject();
                            JSONArray sound = new JSONArray(DeviceInfo.MESSAGE_SOUND_JSON);
                            revJSONObject.put("sound", sound);
                            // Sender name and content must be non-null here. String.replace throws
                            // on null, and the outer catch then drops the rest of the batch.
                            String msgTitle = DeviceInfo.MESSAGE_TEMPLATE.replace("{sender_name}", alertMessage.getSenderName());
                            String displayString = msgTitle.replace("{message_content}", alertMessage.getMsgContent());
                            revJSONObject.put("display", displayString);
                            revJSONObject.put("revLocalTime", System.currentTimeMillis());
                            alertMessage.setAlertJson(revJSONObject.toString());
                            arrayList_tmp.add(alertMessage);
                        }
                        else if(alertMessage.getMsgType() == 2)
                        {
                            JSONObject revJSONObject = new JSONObject();
                            JSONArray sound = new JSONArray(DeviceInfo.MESSAGE_SOUND_JSON);
                            revJSONObject.put("sound", sound);
                            String msgTitle = DeviceInfo.VOICE_RECORD_TEMPLATE.replace("{sender_name}", alertMessage.getSenderName());
                            revJSONObject.put("display", msgTitle);
                            JSONArray mediaArray = new JSONArray();
                            String audioUrl = alertMessage.getFilePath();
                            String fileName = alertMessage.getFileName();
                            JSONObject mediaObject = new JSONObject();
                            mediaObject.put("url",audioUrl);
                            mediaObject.put("fileName",fileName);
                            mediaArray.put(mediaObject);
                            revJSONObject.put("content", mediaArray);
                            revJSONObject.put("revLocalTime", System.currentTimeMillis());
                            alertMessage.setAlertJson(revJSONObject.toString());
                            arrayList_tmp.add(alertMessage);
                        }
                    }

                    // Sorting before the insert loop decides both insertion order and which
                    // message queues the single priority 0 sound.
                    Collections.sort(arrayList_tmp, Comparators.ASCENDING_BY_POINT);
                    JalsaTecMsgDao jalsaTecMsgDao = new JalsaTecMsgDao(MyApplication.getInstance());
                    // a priority 0 sound is queued only once for all messages
                    boolean isPlayRemind = true;
                    for(int j=0;j<arrayList_tmp.size();j++)
					{
						// Only messages for which insertMessage returns true are played or marked.
						// Messages it rejects are ignored.
						if(jalsaTecMsgDao.insertMessage(arrayList_tmp.get(j)))
						{

							// 86400000 ms is 24 hours. Newer messages alert and go to the unread
							// list; older ones are stored as read.
							if(System.currentTimeMillis()-arrayList_tmp.get(j).getTime()<=86400000)   // 86 400 000   1day
							{
								DebugLog.log("mhollis","notices_message_details_get_res isUnread=true");

                                try {
                                    // Mode 0 queues sounds and adjusts volume, and mode 1 only
                                    // plays the reminder. Other modes play nothing, but the
                                    // message still becomes unread.
                                    switch (DeviceInfo.backgroundMode)
                                    {
                                        case 0:
                                            JSONObject json = new JSONObject(arrayList_tmp.get(j).getAlertJson());
                                            JSONArray sound = json.getJSONArray("sound");
                                            for(int i = 0 ;i < sound.length();i++)
                                            {
                                                JSONObject param = sound.getJSONObject(i);
                                                int priority = 0;
                                                boolean playSound = true;
                                                // Both suppression checks run only when the sound
                                                // has a "priority" key. A sound without it counts as
                                                // priority 0 but is never suppressed, only limited
                                                // by isPlayRemind.
                                                if(param.has("priority")){
                                                    priority = param.getInt("priority");
                                                    try {
                                                        if(priority == 0 ){
                                                            if(AppBootstrap.getInstance().deviceViewModel.alertPlayer!=null && AppBootstrap.getInstance().deviceViewModel.alertPlayer.isPlaying())
                                                            {
                                                                playSound =false;
                                                            }
                                                        }
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }


                                                    try {
                                                        // A priority 0 sound is also held back for 20000 ms
                                                        // (20 s) after DeviceInfo.startTime while running
                                                        // with sent alerts pending.
                                                        if(playSound && priority == 0 && DeviceInfo.isRunning && DeviceInfo.sentAlerts.size() > 0){
                                                            long time = System.currentTimeMillis() - DeviceInfo.startTime;
                                                            if(time <= 20000L)
                                                            {
                                                                playSound = false;

                                                            }
                                                        }
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if(playSound){
                                                    if(priority == 0 && isPlayRemind) {
                                                        PlaySoundViewModel.pendingSounds.add(sound.getJSONObject(i));
                                                        isPlayRemind = false;
                                                    }
                                                    else if(priority != 0)
                                                        PlaySoundViewModel.pendingSounds.add(sound.getJSONObject(i));

                                                }


                                            }
                                            // If every sound was suppressed, the reminder plays
                                            // instead, so a new message is never silent in mode 0.
                                            if(PlaySoundViewModel.pendingSounds.size()==0){
                                                AppBootstrap.getInstance().deviceViewModel.playReminder(DeviceInfo.silenceAlertSeconds);
                                            }
                                            else
                                                AppBootstrap.getInstance().deviceViewModel.playAlert();
                                            switch (DeviceInfo.msgVolumeType)
                                            {
                                                case 1:
                                                    AudioManager mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                                    int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
													int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                                    if(current < max){
                                                        // Flag 8 is
                                                        // AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE, so the
                                                        // volume changes without a UI beep. The volume is
                                                        // only ever raised here.
                                                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                                                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                                                                8);
                                                    }
                                                    break;
                                                case 2:
                                                    AudioManager am = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                                    // Mode 2 leaves the volume unchanged and only logs
                                                    // it.
                                                    int sysVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                                                    DebugLog.log("JNIMsgProxy","sysVolume="+sysVolume);
                                                    break;
                                                case 3:
													AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                                    // Target is max volume times msgVolumeLevel, rounded. For
                                                    // example, max 15 with msgVolumeLevel 0.5 gives
                                                    // Math.round(7.5) = 8.
                                                    double volume = Math.round(maxVolume*DeviceInfo.msgVolumeLevel);
                                                    DebugLog.log("JNIMsgProxy","maxVolume="+maxVolume + " volume="+volume);
                                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)volume , AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            AppBootstrap.getInstance().deviceViewModel.playReminder(DeviceInfo.silenceAlertSeconds);
                                            break;
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                insertToUnreadList(arrayList_tmp.get(j));
                                isUnread = true;
							}
							else {
								DebugLog.log("mhollis","notices_message_details_get_res isUnread=false");
								jalsaTecMsgDao.markMessageAsRead(arrayList_tmp.get(j).getNoticeId());
							}
						}
					}
					// The display refreshes and the unread check is rescheduled only when at least
					// one recent message was inserted. Cancelling first leaves a single pending
					// check.
					if(isUnread)
					{
                        RotaryKnobEventReceiver.showUnReadPages(null);
						AppBootstrap.getInstance().cancelUnreadCheck();
						AppBootstrap.getInstance().scheduleUnreadCheck(300L);
                    }
                }
            } catch (Exception e)
            {
                DebugLog.log("mhollis", "Message_get_details_error="+ e.toString());
            }
			// The Siyata branch always returns here and never reaches the handler routing below.
			return;
		}

		String jsonStr = new String(content).trim();

		Message msg = new Message();
		msg.what = 116;
		// Message.getData() creates an empty Bundle when none is set, so these puts need no
		// setData.
		msg.getData().putString("json", jsonStr);
		msg.getData().putInt("msgSeq", msgSeq);

		DebugLog.log("mhollis", "notices_message_details_get_res jsonStr="+jsonStr);
		try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            long g_id = jsonObject.getLong("g_id");
            // Routing priority: an open ReportChatActivity for this group (what 9), then
            // ChatActivity in this group (what 116), then NoticeSender (what 35). A bad JSON or a
            // missing g_id sends nothing.
            if(Constants.mContext!=null && Constants.mContext instanceof ReportChatActivity
                    && (ReportChatActivity.uiHandler != null)&& ReportChatActivity.currentGroupId == g_id){
                msg.what = 9;
                ReportChatActivity.uiHandler.sendMessage(msg);
            }
            else{
                if(ChatActivity.messageHandler!=null&&Constants.isInGroup&&Constants.inGroupId==g_id){
                    ChatActivity.messageHandler.sendMessage(msg);
                }else if(NoticeSender.handler!=null){
                    msg.what = 35;
                    NoticeSender.handler.sendMessage(msg);
                }
            }
        }catch (Exception e){}
	}


    //Zejście z linii
    public void offline_info() {
        Logger.log("mhollis", "offline_info");
        DebugLog.log("JNIMsgProxy","offline_info");
        // Siyata mode only marks the device uninitialized, notifies MainActivity and logs in
        // again. None of the offline steps below run.
        if(Constants.isSiyataAlarm)
		{
            DeviceInfo.isInitialized = false;
			if(com.jalsatec.alarm.MainActivity.handler!=null)
				com.jalsatec.alarm.MainActivity.handler.sendEmptyMessage(6);
            if (AppBootstrap.getInstance() != null)
                AppBootstrap.getInstance().reLogin();
            return;
		}
        // The offline flag is set before any handler is notified, so receivers already see it.
        Constants.isOffline = true;

        // A failing detail view must not stop the notifications that follow.
        try {
        	for (int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++) {
				MusterEventDetailsActivity.eventListeners.get(i).offlineChanged();
			}
        }catch(Exception e){
        	e.printStackTrace();
        }
        NoticeGroupsActivity.isMessageSyncing = false;
        NoticeGroupsActivity.isTitleUpdating = false;

        MyApplication.getInstance().stopPing();

        // NoticeSender receives 2 and then 1, in that order.
        if (NoticeSender.handler != null) {
            NoticeSender.handler.sendEmptyMessage(2);
        }
        if (NoticeSender.handler != null) {
            NoticeSender.handler.sendEmptyMessage(1);
        }
        if (NoticeGroupsActivity.noticeHandler != null) {
            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(5);
        }
        if(FastAlertActivity.fastAlertHandler != null)
        {
            FastAlertActivity.fastAlertHandler.sendEmptyMessage(6);
        }

		// BusinessMainActivity is notified only while it is the current context.
		if(Constants.mContext!=null && Constants.mContext instanceof BusinessMainActivity)
		{
			if(BusinessMainActivity.mainHandler != null)
			{
				BusinessMainActivity.mainHandler.sendEmptyMessage(20);
			}
		}

		// These tasks run only while the app is in the background; an exception from them is
		// logged and ignored.
		if(MyApplication.isAppInBackground()){
			try {
				TaskHandler.startTask(-1041);
				TaskHandler.startTask(-1040);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
    }
	// 收到离线免打扰设置结果的回调
	public void offline_msg_mute_res(int msg_seq, int len, byte[] buf) {
		Logger.log("lujingang", "offline_msg_mute_res");
		// Every callback in this class returns at once when Constants.isSiyataAlarm is set.
		if (Constants.isSiyataAlarm) {
			return;
		}

		DebugLog.log("offline_msg_mute_res", "msgSeq=" + msg_seq);
		
		// This runs before any parsing, so the task is cancelled even when the reply is empty or
		// malformed.
		TaskHandler.cancelTask(-1024);
		int result = 0;
		byte operateType = 0;
		if (len > 0) {

			byte[] bTemp = new byte[2];
			int len_item = 0;
			// With fewer than 2 bytes the count stays 0, no items are read, and the handlers below
			// still get result 0.
			if (buf.length >= 2) {
				System.arraycopy(buf, 0, bTemp, 0, 2);
				len_item = ByteUtil.bytesToShort(bTemp, 0);
			}

			if (len_item > 0) {
				int index = 2;
				// 逐项解析: 1字节类型, 2字节长度, 再是值
				for (int i = 0; i < len_item; i++) {
					// Each item needs at least its type byte and its 2-byte length. A truncated
					// header stops parsing and keeps what was already read.
					if (index + 3 > buf.length) {
						break;
					}
					byte[] btemp = new byte[1];
					System.arraycopy(buf, index, btemp, 0, 1);
					index += 1;
					byte seq = btemp[0];

					System.arraycopy(buf, index, bTemp, 0, 2);
					index += 2;

					int len_v = ByteUtil.bytesToShort(bTemp, 0);
					// A negative length, or one that runs past the buffer, ends parsing here
					// instead of making arraycopy throw.
					if (len_v < 0 || len_v > buf.length - index) {
						break;
					}
					btemp = new byte[len_v];
					System.arraycopy(buf, index, btemp, 0, len_v);
					index += len_v;

					// Zero-length items are skipped only after index has moved past their header,
					// so the next item is still read from the right place.
					if (len_v <= 0) {
						continue;
					}

					switch (seq) {
					case 1:
						// A result value shorter than 4 bytes is ignored, and result stays 0.
						if (btemp.length >= 4) {
							result = ByteUtil.bytesToInt(btemp, 0);
						}
						break;
					case 2:
						operateType = btemp[0];
						Logger.log("lujingang", "operateType=" + operateType);
						break;
					default:
						break;
					}
				}
			}

			DebugLog.log("offline_msg_mute_res", "msgSeq=" + msg_seq + "result="
					+ result);
			// Only the settings screen's message carries msgSeq.
			if (MySettingsActivity.messageHandler != null) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putInt("result", result);
				b.putByte("operateType", operateType);
				b.putInt("msgSeq", msg_seq);
				m.setData(b);
				m.what = 1;
				MySettingsActivity.messageHandler.sendMessage(m);
			}
			// The login screen is told only when MainActivity has no handler, never both.
			if (MainActivity.handler != null) {
				DebugLog.log("offline_msg_mute_res", "MainActivity.handler!=null");
				Message m = new Message();
				Bundle b = new Bundle();
				b.putInt("result", result);
				b.putByte("operateType", operateType);
				m.setData(b);
				m.what = 17;
				MainActivity.handler.sendMessage(m);
			} else if (LoginActivity.loginHandler != null) {
				DebugLog.log("offline_msg_mute_res",
						"LoginActivity.loginHandler!=null");

				Message m = new Message();
				Bundle b = new Bundle();
				b.putInt("result", result);
				b.putByte("operateType", operateType);
				m.setData(b);
				m.what = 8;
				LoginActivity.loginHandler.sendMessage(m);
			}

			Logger.log("lujingang", "result=" + result);

		}

	}
	// 收到签到列表查询结果的回调
	public void ongoing_checkin_list_res(int msg_seq, int len, byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		// When the list screen has no handler, the reply is dropped.
		if (CheckInListActivity.messageHandler != null) {
			Message m = new Message();
			m.what = 1;
			// Decoded with the platform default charset.
			String s = new String(buf).toString();
			DebugLog.log("lujingang", "ongoing_checkin_list_res=" + s);
			m.getData().putString("data", s);
			m.getData().putInt("msgSeq", msg_seq);
			CheckInListActivity.messageHandler.sendMessage(m);
		}
	}
	// 收到任何未签到数量同步返回的消息
	public void ongoing_checkin_unreport_count_res(int msg_seq, int len,
			byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		try {
			String resData = new String(buf).toString();
			DebugLog.log("lujingang", "ongoing_checkin_unreport_count_res="
					+ resData);
			JSONObject jsonObj = new JSONObject(resData);
			int result = jsonObj.getInt("result");
			if (result == 1) {
				long groupId = jsonObj.getLong("group_id");
				int unreported_count = jsonObj.getInt("unreported_count");
				long time_stamp = jsonObj.getLong("time_stamp");

				GroupEntity e = new GroupEntity();
				e.setCount(unreported_count);
				e.setVersionTime(time_stamp);

				if (unreported_count > 0) {
					if (MainActivity.unreportedCheckInMap.get(groupId + "") == null) {
						MainActivity.unreportedCheckInMap.put(groupId + "", e);
					} else {
						GroupEntity temp = MainActivity.unreportedCheckInMap.get(groupId + "");
						// An equal or older timestamp is ignored and no screen is notified, so a
						// stale reply never overwrites a newer count.
						if (time_stamp <= temp.getVersionTime()) {
							return;
						} else {
							MainActivity.unreportedCheckInMap.put(groupId + "", e);
						}
					}
				} else {
					// A zero count removes the group's entry. When there was no entry, nothing
					// changed and no screen is notified.
					if (MainActivity.unreportedCheckInMap.get(groupId + "") == null) {
						return;
					} else {
						MainActivity.unreportedCheckInMap.remove(groupId + "");
					}
				}

				if (ChatActivity.handler != null) {
					ChatActivity.handler.sendEmptyMessage(110);
				}

				if (Constants.mContext != null
						&& NoticeGroupsActivity.noticeHandler != null) {
					// NoticeGroupsActivity is refreshed only when it is the current
					// Constants.mContext.
					if (Constants.mContext instanceof NoticeGroupsActivity) {
						NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 收到打开消息应答的回调。
	public void open_tip_res(int msg_seq, int len, byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
	}

	// 收到获取用户信息应答的回调。
	public void ordinary_account_info_res(int msg_seq, int len, byte[] buf) {
		Logger.log("lujingang", "ordinary_account_info_res");
		if (Constants.isSiyataAlarm) {
			return;
		}
		UserInfo userInfo = new UserInfo();
		if (len > 0 && buf.length >= 2) {
			byte[] bTemp = new byte[2];
			System.arraycopy(buf, 0, bTemp, 0, 2);
			int count = ByteUtil.bytesToShort(bTemp, 0);
			Logger.log("lujingang", "ordinary_account_info_res count=" + count);

			int index = 2;
			// 逐项解析: 1字节类型, 2字节长度, 再是值
			for (int i = 0; i < count; i++) {

				if (index + 3 > buf.length) {
					break;
				}

				byte[] btemp = new byte[1];
				System.arraycopy(buf, index, btemp, 0, 1);
				index += 1;

				byte seq = btemp[0];

				System.arraycopy(buf, index, bTemp, 0, 2);
				index += 2;

				int len_v = ByteUtil.bytesToShort(bTemp, 0);

				if (len_v < 0 || len_v > buf.length - index) {
					break;
				}

				btemp = new byte[len_v];
				System.arraycopy(buf, index, btemp, 0, len_v);
				index += len_v;

				if (len_v > 0) {

					Logger.log("lujingang", "ordinary_account_info_res seq="
							+ seq + "v.len=" + len_v);

					switch (seq) {
					case 1: {
						byte result = btemp[0];
						Logger.log("lujingang", "ordinary_account_info_res result="
								+ result);
					}
						break;
					case 2: {
						// Needs 8 bytes: the max group count in the first 4 (stored as rank) and
						// the max members per group in the next 4 (stored as fans).
						if (len_v < 8) {
							break;
						}
						byte[] temp = new byte[4];
						System.arraycopy(btemp, 0, temp, 0, 4);

						int maxGroupCount = ByteUtil.bytesToInt(temp, 0);

						temp = new byte[4];
						System.arraycopy(btemp, 4, temp, 0, 4);

						int maxGroupMembersCount = ByteUtil.bytesToInt(temp, 0);

						Logger.log("lujingang", "maxGroupCount=" + maxGroupCount
								+ "maxGroupMembersCount="
								+ maxGroupMembersCount);

						userInfo.setFans(maxGroupMembersCount);
						userInfo.setRank(maxGroupCount);
					}
						break;
					case 3: {
						try {
							// The value is an 8-byte timestamp followed by URL bytes; for example,
							// len_v 20 gives a 12-byte URL. A value shorter than 8 bytes throws
							// here, and the empty catch drops the item.
							byte[] temp = new byte[8];
							System.arraycopy(btemp, 0, temp, 0, 8);

							byte[] urlTemp = new byte[len_v - temp.length];
							System.arraycopy(btemp, 8, urlTemp, 0,
									urlTemp.length);

							long timeStamp = ByteUtil.bytesToLong(temp, 0);

							String url = new String(urlTemp).toString().trim();
							userInfo.setLastLoginTime(timeStamp);
							userInfo.setSignature(url);
							// If this throws, the download below is skipped, but userInfo already
							// holds the time and signature.
							MainActivity.ordinaryUser.setSignature(url);
							Logger.log("lujingang", "ordinary_account_info_res url="
									+ url + "timeStamp=" + timeStamp);

							// A blank URL after trim starts no download.
							if (url != null && !url.equals("")) {

								TipListDownloader t = new TipListDownloader();
								t.downloadTipList(url, timeStamp);
							}

						} catch (Exception e) {
						}

					}
						break;
					default:
						break;
					}
				}
			}
		}

		// Sent even for an empty or unparsable payload, in which case the UserInfo has only
		// default fields.
		if (MainActivity.handler != null) {
			Message m = new Message();
			m.what = 45;
			m.getData().putSerializable("ordinaryUser", userInfo);
			MainActivity.handler.sendMessage(m);
		}

	}
	// 收到从服务器获取单位信息应答的回调(返回jason）。
	public void org_info_res(int msg_seq, byte res, int len, byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		try {
			DebugLog.log("org_info_res", "result=" + res + "msgSeq=" + msg_seq
					+ "len=" + len);
			// Only a successful result with a non-empty body is parsed.
			if (res == 1 && len > 0) {
				String json = new String(buf).trim();
				NoticeSender.parseOrgInfo(json);
			}
		} catch (Exception e) {
			DebugLog.log("lujingang", "org_info error=" + e.toString());
		}
	}
	// 查询组织警报,未执行或解除警报的已读情况(返回jason）。
	public void organization_alert_read_info(int msg_seq, int len, byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		String json;
		// Any failure on one alert ends the loop, and the alerts handled before it stay applied.
		try {
			json = new String(buf).trim();
			DebugLog.log("lujingang", "ORGANIZATION_ALERT_READ_INFO=" + json);
			JSONObject jsonObject = new JSONObject(json);
			JSONArray array = jsonObject.getJSONArray("alerts");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				long alertId = o.getLong("alert_id");
				int state = o.getInt("alert_state");
				// State 1 marks a read alert. Every other state is treated as released.
				boolean isStart = true;
				if (state == 1) {
					// 统计已读组织警报
					isStart = false;
				} else {
					org_alert_release_read_info.put(alertId + "", alertId + "");
					for (int j = 0; j < BackgroundViewModel.alertEmergencies.size(); j++) {
						SortableEntry se = BackgroundViewModel.alertEmergencies
								.get(j);
						// Only the first entry whose getLastModified equals the alert id is
						// removed. The break also keeps the removal from shifting the index loop.
						if (se.getLastModified() == alertId) {
							BackgroundViewModel.alertEmergencies.remove(se);
							if (BackgroundViewModel.emergencyHandler != null) {
								Message m = new Message();
								m.what = 2;
								m.getData().putBoolean(
										"isOrgAlertReleaseReadInfo", true);
								BackgroundViewModel.emergencyHandler
										.sendMessage(m);
							}
							break;
						}
					}

				}

				// A separate try, so a preferences failure does not stop the alertList update
				// below.
				try {
					if (!isStart) {

						// Read alerts are persisted per account, with the key and the value both
						// being the alert id.
						SharedPreferences sharedPreferences = MyApplication
								.getInstance().getSharedPreferences(
										"alertSharePreference"
												+ Constants.account,
										Context.MODE_PRIVATE);
						Editor editor = sharedPreferences.edit();
						editor.putString(alertId + "", alertId + "");
						editor.commit();
					}

				} catch (Exception e) {
				}

				if (!isStart) {
					boolean isExit = false;
					for (int j = 0; j < MainActivity.alertList.size(); j++) {
						Alert se = MainActivity.alertList.get(j);
						if (se.getEndTime() == alertId) {
							MainActivity.alertList.remove(se);
							if (MainActivity.handler != null) {
								// isExit is set only when a handler was told. A removed entry with
								// no handler is still recorded in org_alert_start_read_info.
								isExit = true;
								Message m = new Message();
								m.what = 68;
								m.getData().putBoolean("isOrgAlertReadInfo", true);
								MainActivity.handler.sendMessage(m);
							}
							break;
						}
					}

					if (!isExit) {
						JNIMsgProxy.org_alert_start_read_info.put(alertId + "",
								alertId + "");
					}
				}

			}
		} catch (Exception e) {
		}

	}
	// 确认已读组织警报应答的回调
	public void organization_alert_readed_state_set_res(int msg_seq, int len,
			byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		String json = new String(buf);
		Logger.log("lujingang", "ORGANIZATION_ALERT_READED_STATE_SET_RES data="
				+ json);
		try {
			// Parsed on the calling thread, while the database deletes run later on
			// LoginActivity.threadPool. Invalid JSON queues nothing.
			final JSONObject object = new JSONObject(json);
			LoginActivity.threadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						JSONArray array = object.getJSONArray("alerts");
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							long alertId = o.getLong("alert_id");
							int state = o.getInt("alert_state");

							new MultiDeviceMsgDao()
									.deleteExact(6, alertId, 0L, state);
						}
					} catch (Exception e) {
					}
				}
			});

		} catch (Exception e) {
		}

	}

	// 查询单位所有群组未读消息数量应答的回调(返回jason）。
	public void organization_group_unread_count_get_res(int msg_seq, int len,
			byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		String json = new String(buf).trim();
		DebugLog.log("lujingang", "organization_group_unread_count_get_res json="
				+ json.trim() + "msgSeq=" + msg_seq);

		if (NoticeSender.handler != null) {
			Message m = new Message();
			m.what = 39;

			// Passed as a Serializable String under "data", not with putString.
			m.getData().putSerializable("data", json);
			NoticeSender.handler.sendMessage(m);
		}

	}
	// 查询单位所有群组未读消息数量应答的回调(返回jason）。
	public void organization_message_read_info(int msg_seq, int len, byte[] buf) {
		// 接收到通知时，会返回该消息,用于更新界面
		if (Constants.isSiyataAlarm) {
			return;
		}
		try {
			String json = new String(buf).trim();
			Logger.log("lujingang", "organization_message_read_info jsonStr="
					+ json);

			JSONObject jsonObject = new JSONObject(json);

			SharedPreferences sp = MyApplication
					.getInstance()
					.getSharedPreferences(
							"new_notice_count"
									+ Constants.account, Context.MODE_PRIVATE);

			JSONArray array = jsonObject.getJSONArray("notices");

			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				long groupId = o.getLong("group_id");

				// Both ids are read only to require them: getLong throws if either is missing, and
				// the rest of the update is abandoned.
				o.getLong("readed_notice_id");

				int unread_notice_count = o.getInt("unread_notice_count");

				o.getLong("latest_notice_id");

				int noticeType = o.getInt("notice_group_type");

				// Type 1 groups use plain keys, and all other types use the "special_" keys. Each
				// group is committed on its own, so groups before a failing one stay written.
				if (noticeType == 1) {

					Editor editor = sp.edit();
					editor.putInt("syn_unread_count_"
							+ groupId, unread_notice_count);

					// Also resets the value stored under the bare group id to 0.
					editor.putInt(groupId + "", 0);
					editor.commit();
				} else {
					Editor editor = sp.edit();
					editor.putInt(
							"syn_unread_count_special_"
									+ groupId, unread_notice_count);
					editor.putInt("special_" + groupId, 0);
					editor.commit();
				}

			}

			if (InternalNoticeActiviy.handler != null) {
				InternalNoticeActiviy.handler.sendEmptyMessage(8);
			}

			if (BusinessMainActivity.mainHandler != null) {
				BusinessMainActivity.mainHandler.sendEmptyMessage(33);
			}

		} catch (Exception e) {
		}

	}
	// 确认已读信息回复的回调。
	public void organization_message_readed_state_set_res(int msg_seq, int len,
			byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		try {
			String json = new String(buf).trim();
			Logger.log("lujingang",
					"organization_message_readed_state_set_res json="
							+ json.trim() + "msgSeq=" + msg_seq);
			JSONObject object = new JSONObject(json);

			int res = object.getInt("result");

			if (res == 1) {
				JSONArray array = object.getJSONArray("notices");
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					long groupId = o.getLong("group_id");
					long readed_notice_id = o.getLong("readed_notice_id");
					long latest_notice_id = o.getLong("latest_notice_id");
					int noticeType = o.getInt("notice_group_type");
					MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
					// Type 1 uses one deleteExact kind, and any other type falls to the other.
					if (noticeType == 1) {
						dao.deleteExact(7,
								readed_notice_id, groupId, 0);

					} else {
						dao.deleteExact(8,
								readed_notice_id, groupId, 0);

					}

				}
			}

		} catch (Exception e) {
		}

	}
	// 清空通知群组历史记录应答的回调。
	public void organization_notice_group_clear_history_res(int msg_seq,
			int len, byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		final String json = new String(buf);
		Logger.log("lujingang",
				"organization_notice_group_clear_history_res data=" + json);

		// Parsing and deleting both run on the executor. Only types 1 and 2 delete anything, and
		// other types are ignored.
		LoginActivity.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject(json);
					int res = object.getInt("result");
					if (res == 1) {
						long groupId = object.getLong("group_id");
						int noticetype = object.getInt("notice_group_type");
						long latest_received_notice_id = object
								.getLong("latest_received_notice_id");

						DeleteNoticeDao delDao = new DeleteNoticeDao();
						if (noticetype == 1) {
							delDao.deleteNotice(2,
									groupId, latest_received_notice_id,
									1);
						} else if (noticetype == 2) {
							delDao.deleteNotice(3,
									groupId, latest_received_notice_id,
									1);
						}
					}

				} catch (Exception e) {
				}
			}
		});

	}
	// 删除通知群组消息应答的回调。
	public void organization_notice_group_message_delete_res(int msg_seq,
			int len, byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		final String json = new String(buf);
		Logger.log("lujingang",
				"organization_notice_group_message_delete_res data=" + json);
		LoginActivity.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject(json);
					int res = object.getInt("result");
					if (res == 1) {
						long groupId = object.getLong("group_id");
						int noticetype = object.getInt("notice_group_type");
						// A single unreadable id aborts the whole delete.
						JSONArray ids = object.getJSONArray("delete_notice_ids");
						List<Long> deleteNoticeIds = new ArrayList<Long>();
						for (int i = 0; i < ids.length(); i++) {
							deleteNoticeIds.add(Long.valueOf(ids.getLong(i)));
						}

						DeleteNoticeDao delDao = new DeleteNoticeDao();
						if (noticetype == 1) {

							delDao.deleteNotices(2,
									groupId, deleteNoticeIds,
									0);

						} else if (noticetype == 2) {
							delDao.deleteNotices(3,
									groupId, deleteNoticeIds,
									0);

						}

					}

				} catch (Exception e) {
				}
			}
		});
	}
	// 查询通知群组列表和最新消息应答的回调。
	public void organization_notice_group_message_get_res(int msg_seq, int len,
			byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		final String json = new String(buf).trim();
		Logger.log("lujingang", "organization_notice_group_message_get_res json="
				+ json.trim() + "msgSeq=" + msg_seq);

		// The same Message is used either way: what stays 28 for the send screen and becomes 37
		// for NoticeSender.
		Message m = new Message();
		m.what = 28;
		m.getData().putString("json", json);
		m.getData().putInt("msgSeq", msg_seq);

		try {
			JSONObject object = new JSONObject(json);
			long groupId = object.getLong("group_id");
			int noticeType = object.getInt("notice_group_type");

			// Routed to the send screen only when it is open on this group and its special flag
			// matches the type (2 special, 1 plain). Otherwise NoticeSender gets it. Unparsable
			// JSON drops the message.
			if (InternalNoticeSendActivity.atHintHandler != null
					&& InternalNoticeSendActivity.groupId
							.equals(groupId + "")
					&& ((noticeType == 1 && !InternalNoticeSendActivity.isSpecialNotice) || (noticeType == 2 && InternalNoticeSendActivity.isSpecialNotice))) {
				InternalNoticeSendActivity.atHintHandler.sendMessage(m);
			} else {
				if (NoticeSender.handler != null) {
					m.what = 37;
					NoticeSender.handler.sendMessage(m);
				}
			}
		} catch (Exception e) {
		}

	}
	// 查询通知消息列表详情。
	public void organization_notices_message_details_get_res(int msg_seq,
			int len, byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		final String json = new String(buf).trim();
		DebugLog.log("lujingang",
				"organization_notices_message_details_get_res json="
						+ json.trim() + "msgSeq=" + msg_seq);

		Message m = new Message();
		m.what = 29;
		m.getData().putString("json", json);
		m.getData().putInt("msgSeq", msg_seq);

		try {
			JSONObject object = new JSONObject(json);
			// This reply names the group fields g_id and g_type, unlike the group message reply
			// above.
			long groupId = object.getLong("g_id");
			int noticeType = object.getInt("g_type");
			if (InternalNoticeSendActivity.atHintHandler != null
					&& InternalNoticeSendActivity.groupId
							.equals(groupId + "")
					&& ((noticeType == 1 && !InternalNoticeSendActivity.isSpecialNotice) || (noticeType == 2 && InternalNoticeSendActivity.isSpecialNotice))) {
				InternalNoticeSendActivity.atHintHandler.sendMessage(m);
			} else {
				if (NoticeSender.handler != null) {
					m.what = 36;
					NoticeSender.handler.sendMessage(m);
				}
			}

		} catch (Exception e) {
		}
	}

	public void parent_link_confirm_res(int msg_seq, int len, byte[] buf) {
		if (Constants.isSiyataAlarm) {
			return;
		}
	}

	/**
	 * JNI层消息转发的桥梁
	 */

    /**
     * Parent link response
     */
    public void parent_link_res(int msgSeq, int dataLen, byte[] data) {
        // In Siyata alarm mode these responses are ignored.
        if (Constants.isSiyataAlarm) return;
        Logger.log("alexdev", "parent_link_res seq="+msgSeq + "len="+dataLen);
        if (ReunificationOperateActivity.uiHandler != null) {
            Message msg = new Message();
            msg.what = 8;
            msg.getData().putInt("seq", msgSeq);
            msg.getData().putInt("len", dataLen);
            msg.getData().putByteArray("data", data);
            ReunificationOperateActivity.uiHandler.sendMessage(msg);
        }
    }

    /**
     * Receives the user's personal info
     */
    public void personal_info_get_res(int seq, byte[] data) {
        if (Constants.isSiyataAlarm) return;
        // The roster permission is the single byte at offset 385, so data must hold at least 386
        // bytes. The byte is sign-extended into an int, so 0xFF is stored as -1 and 0x80 as -128.
        if (data != null && data.length > 385) {
            byte[] temp = new byte[1];
            System.arraycopy(data,385,temp,0,1);
            // The same value goes into AppSettings.defaultIndex and rosterPermission. It is also
            // persisted per account under "jni" plus the account name. commit() writes
            // synchronously on the calling thread.
            AppSettings.defaultIndex = rosterPermission = temp[0];
            Logger.log("alexdev", "personal_info_get_res rosterPermission="+AppSettings.defaultIndex);
            SharedPreferences userSp = MyApplication.getInstance().getSharedPreferences("jni"+ Constants.account, Context.MODE_PRIVATE);
            SharedPreferences.Editor userEdit = userSp.edit();
            userEdit.putInt("rosterPermission",rosterPermission);
            userEdit.commit();
        }

        // The data is forwarded even when it is null or too short. Only the permission update
        // above depends on the length.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        msg.setData(bundle);
        msg.what = 1;
        if (BackgroundViewModel.userInfoHandler != null) {
            BackgroundViewModel.userInfoHandler.sendMessage(msg);
        }

        if(BusinessMainActivity.mainHandler != null){
            BusinessMainActivity.mainHandler.sendEmptyMessage(26);
        }
    }

    /**
     * Result of setting the user's info
     */
    public void personal_info_set_res(int seq, byte result) {
        if (Constants.isSiyataAlarm) return;

        Bundle bundle = new Bundle();
        Message msg = new Message();
        msg.what = 2;
        bundle.putByte("result", result);
        msg.setData(bundle);
        if (PasswordChangeActivity.userInfoHandler != null) {
            PasswordChangeActivity.userInfoHandler.sendMessage(msg);
        }
    }

    /**
     * Get the profile of the user
     */
    public void profile_ext_res(int seq, int dataLen, byte[] data) {
        if (Constants.isSiyataAlarm) return;
        Logger.log("alexdev", "profile_ext_res dataLen="+dataLen+" data.len="+data.length);
        // Here the permission byte sits at offset 455, so at least 456 bytes are needed.
        if (data.length > 455) {
            byte[] temp = new byte[1];
            System.arraycopy(data,455,temp,0,1);
            AppSettings.defaultIndex = rosterPermission = temp[0];
            Logger.log("alexdev", "profile_ext_res rosterPermission="+AppSettings.defaultIndex);
            SharedPreferences userSp = MyApplication.getInstance().getSharedPreferences("jni"+ Constants.account, Context.MODE_PRIVATE);
            SharedPreferences.Editor userEdit = userSp.edit();
            userEdit.putInt("rosterPermission",rosterPermission);
            userEdit.commit();
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        msg.setData(bundle);
        msg.what = 1;
        // Afficher dans l'interface utilisateur
        if (BackgroundViewModel.userInfoHandler != null) {
            BackgroundViewModel.userInfoHandler.sendMessage(msg);
        } else if (NoticeSender.messageHandler != null){
            msg.what = 7;
            NoticeSender.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Get register info
     */
    public void register_api_res(int seq, int len, byte[] data) {

        // This logs before the isSiyataAlarm check, so responses are logged even when they are
        // then ignored.
        DebugLog.log("alexdev", "register_api_res len=" + len);

        if (Constants.isSiyataAlarm) return;

        Message msg = new Message();
        msg.what = 1;
        msg.getData().putByteArray("data", data);
        // len is narrowed to short, so lengths above 32767 wrap, for example 40000 becomes -25536.
        msg.getData().putShort("len", (short) len);
        msg.getData().putInt("msgSeq", seq);
        // Only one screen receives the result, and it is chosen by which activity is current.
        // MyVerifyInfoActivity additionally requires its requestCount to equal seq.
        if (RegisterActivity.registerHandler != null && Constants.mContext != null && Constants.mContext instanceof RegisterActivity) {
            RegisterActivity.registerHandler.sendMessage(msg);
        } else if (EditAccountActivity.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof EditAccountActivity) {
            msg.what = 4;
            EditAccountActivity.messageHandler.sendMessage(msg);
        } else if (MyVerifyInfoActivity.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof MyVerifyInfoActivity && MyVerifyInfoActivity.requestCount == seq) {
            MyVerifyInfoActivity.messageHandler.sendMessage(msg);
        }
    }
    /**
     * Get register url
     */
    public void register_url_res(int seq, int len, byte[] data) {
        if (Constants.isSiyataAlarm) return;

    }
    /**
     * Release reunification student
     */
    public void release_reunification_student_res(int seq,int len,byte[] data){
        if (Constants.isSiyataAlarm) return;
        // new String(data) decodes with the platform default charset, which is UTF-8 on Android.
        DebugLog.log("alexdev", "releaseReunificationStudentRes data=" + new String(data));
        if (ReunificationReleaseActivity.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof ReunificationReleaseActivity) {
            Message msg = new Message();
            // Each receiver gets its own Message, because a Message instance can be queued only
            // once.
            msg.getData().putString("data", new String(data));
            msg.what = 1;
            ReunificationReleaseActivity.messageHandler.sendMessage(msg);
        }
        if (ReunificationOperateActivity.uiHandler != null) {
            Message msg = new Message();
            msg.getData().putString("data", new String(data));
            msg.what = 22;
            ReunificationOperateActivity.uiHandler.sendMessage(msg);
        }
        if (ReunificationSearchStudentActivity.messageHandler != null) {
            Message msg = new Message();
            msg.getData().putString("data", new String(data));
            msg.what = 7;
            ReunificationSearchStudentActivity.messageHandler.sendMessage(msg);
        }
    }


    /**
     *Create report group
     */
    public void report_chat_group_create_res(int seq,int len,byte[] data){
        if (Constants.isSiyataAlarm) return;
        String jsonStr = new String(data);

        // trim() drops every leading and trailing char up to U+0020, which includes NUL padding as
        // well as whitespace.
        jsonStr = jsonStr.trim();
        DebugLog.log("report_chat_group_create_res", " jsonStr=" + jsonStr);
        // The result is delivered only while ReportChatActivity is the current screen. Otherwise
        // it is logged and dropped.
        if (Constants.mContext != null && Constants.mContext instanceof ReportChatActivity) {
            if(ReportChatActivity.uiHandler != null){
                Message msg = new Message();
                msg.what = 7;
                msg.getData().putString("data", jsonStr);
                ReportChatActivity.uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     *Get  report group
     */
    public void report_chat_group_get_res(int seq,int len,byte[] data){

        if (Constants.isSiyataAlarm) return;
        String jsonStr = new String(data);

        jsonStr = jsonStr.trim();
        DebugLog.log("report_chat_group_get_res", " jsonStr=" + jsonStr);
        if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
            if(TipTypeActivity.uiHandler != null){
                Message msg = new Message();
                msg.what = 27;
                msg.getData().putString("data", jsonStr);
                TipTypeActivity.uiHandler.sendMessage(msg);
            }
        }
    }


    public void report_details_res(int seq,int len,byte[] data){
        if(Constants.isSiyataAlarm)return;
        String jsonStr = new String(data);
        jsonStr = jsonStr.trim();
        if(ChatActivity.messageHandler != null){
            Message msg = new Message();
            msg.what = 142;
            msg.getData().putString("data", jsonStr);
            ChatActivity.messageHandler.sendMessage(msg);
        }

        DebugLog.log("report_details_res", " jsonStr=" + jsonStr);
    }

    //Timeout for request
    public void request_timeout(int seq) {
        DebugLog.log("alexdev", "request_timeout seq="+seq+"synchronous_data_req_msg_seq="+synchronous_data_req_msg_seq);
        // A timeout for the pending synchronous-data request is handled on its own: it clears
        // is_synchronous_data_res, notifies NoticeSender and returns, so none of the screen
        // routing below runs for that seq.
        if (synchronous_data_req_msg_seq == seq) {
            is_synchronous_data_res = false;
            if (NoticeSender.messageHandler != null) {
                NoticeSender.messageHandler.sendEmptyMessage(26);
            }
            return;
        }

        if (Constants.mContext != null && Constants.mContext instanceof CheckInListActivity && CheckInListActivity.messageHandler != null) {
            Message msg = new Message();
            msg.what = 4;
            msg.getData().putInt("msgSeq", seq);
            CheckInListActivity.messageHandler.sendMessage(msg);
        }

        // MainActivity gets every timeout that reaches this point, with the seq in arg1, alongside
        // whichever screens below also match.
        if(MainActivity.uiHandler != null) {
            Message msg = new Message();
            msg.what = 105;
            msg.arg1 = seq;
            MainActivity.uiHandler.sendMessage(msg);
        }

        if (FastAlertActivity.fastAlertHandler != null && Constants.mContext != null && Constants.mContext instanceof FastAlertActivity) {
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = seq;
            FastAlertActivity.fastAlertHandler.sendMessage(msg);
        }
        if (SosSendDialog.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof SonimSendMsgActivity) {
            Message msg = new Message();
            msg.getData().putInt("msgSeq", seq);
            msg.what = 4;
            SosSendDialog.messageHandler.sendMessage(msg);
        }
        // These are independent ifs rather than a chain, so one seq can notify several screens.
        if (GrroupDetailsActivity.pendingRequestId == seq && GrroupDetailsActivity.uiHandler != null) {
            GrroupDetailsActivity.uiHandler.sendEmptyMessage(8);
        }
        if (SubscribeActivity.sRequestId == seq && SubscribeActivity.sHandler != null) {
            SubscribeActivity.sHandler.sendEmptyMessage(6);
        }
        if (Constants.mContext != null && Constants.mContext instanceof StartReunificationActivity
                && StartReunificationActivity.siteCountState == seq && StartReunificationActivity.uiHandler != null) {
            StartReunificationActivity.uiHandler.sendEmptyMessage(4);
        }
        // If TaskHandler.cancelTask(seq) reports true for a pending chat send, the method returns
        // right after notifying the chat screens. That skips both chains below and the
        // emergency-report lookup. Otherwise execution falls through to the rest.
        if (ChatActivity.sendingMessages.get(seq + "") != null) {
            boolean isUpdate = TaskHandler.cancelTask(seq);
            if (isUpdate) {
                ChatActivity.idNameMap.remove(seq + "");
                if(Constants.mContext != null && Constants.mContext instanceof ReportChatActivity && ReportChatActivity.uiHandler != null){
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.arg1 = seq;
                    ReportChatActivity.uiHandler.sendMessage(msg);
                }
                if (ChatActivity.messageHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 25;
                    msg.arg1 = seq;
                    ChatActivity.messageHandler.sendMessage(msg);
                }
                return;
            }
        } else if (ChatActivity.chatState == seq && ChatActivity.messageHandler != null && Constants.isInGroup) {
            ChatActivity.messageHandler.sendEmptyMessage(88);
        }


        if(TipTypeActivity.tipRequestId == seq && TipTypeActivity.uiHandler != null){
            TipTypeActivity.uiHandler.sendEmptyMessage(21);
        }

        // Only the first matching branch of this else-if chain runs, so the order decides which
        // request table claims a seq. A seq found in memberMap never reaches the notice-group or
        // group-message tables.
        if(InternalNoticeSendActivity.memberMap.get(seq+"")!= null && InternalNoticeSendActivity.sendHandler != null){
            IncidentInfo ii = InternalNoticeSendActivity.memberMap.get(seq+"");
            if(ii != null){
                // extraInfo is keyed by the latitude of the stored IncidentInfo turned into a
                // string, so the key must be built the same way here and where the entry is added.
                InternalNoticeSendActivity.extraInfo.remove(ii.getLatitude() + "");

            }
            Message msg = new Message();
            msg.what = 25;
            msg.getData().putInt("seq", seq);
            InternalNoticeSendActivity.sendHandler.sendMessage(msg);
        } else if (NoticeSender.cache.get(seq + "") != null) {
            // Removing the seq and clearing is_notice_group_list_res means a later response for
            // this seq no longer matches a pending request.
            NoticeSender.cache.remove(seq + "");
            is_notice_group_list_res = false;
        } else if (NoticeSender.pendingGroupRequests.get(seq + "") != null) {
            String grpId = NoticeSender.pendingGroupRequests.get(seq + "");
            // The group id is dropped from pendingGroupIds, but the seq entry stays in
            // pendingGroupRequests.
            NoticeSender.pendingGroupIds.remove(grpId);
        } else if (NetworkAddressUtil.retryCount == seq) {
            // This branch does not notify any screen. A timeout whose seq equals retryCount only
            // sets failureCount to 2.
            NetworkAddressUtil.failureCount = 2;
        } else if (ExtMembersActivity.requestGroupIds.get(seq + "") != null) {
            if (Constants.mContext != null && Constants.mContext instanceof ExtMembersActivity && ExtMembersActivity.messageHandler != null) {
                String grpId = ExtMembersActivity.requestGroupIds.get(seq + "");
                Message msg = new Message();
                msg.getData().putString("groupId", grpId);
                msg.what = 5;
                ExtMembersActivity.messageHandler.sendMessage(msg);
            }
        } else if (MyVerifyInfoActivity.requestCount == seq) {
            if (MyVerifyInfoActivity.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof MyVerifyInfoActivity) {
                MyVerifyInfoActivity.messageHandler.sendEmptyMessage(2);
            }
        } else if (NoticeSender.groupMessageRequests.get(seq + "") != null) {
            long groupId = NoticeSender.groupMessageRequests.get(seq + "");
            // This is delivered only when the timed-out request belongs to the group currently
            // open in ChatActivity and the user is in a group.
            if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == groupId && Constants.isInGroup && ChatActivity.messageHandler != null) {
                ChatActivity.messageHandler.sendEmptyMessage(88);
            }
        } else if (NoticeSender.groupMessageRequests.get(seq + "") != null) {
            long groupId = NoticeSender.groupMessageRequests.get(seq + "");
            if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == groupId && ChatActivity.messageHandler != null) {
                ChatActivity.messageHandler.sendEmptyMessage(88);
            }
        }else if(TipTypeActivity.lastRequestId == seq && Constants.mContext != null && Constants.mContext instanceof TipTypeActivity){
            if(TipTypeActivity.uiHandler != null){
                TipTypeActivity.uiHandler.sendEmptyMessage(22);
            }
        }else if(TipsManageActivity.deleteRequestId == seq && Constants.mContext != null && Constants.mContext instanceof TipsManageActivity){
            if(TipsManageActivity.tipHandler != null){
                TipsManageActivity.tipHandler.sendEmptyMessage(9);
            }
        }

        // This runs for every timeout that gets this far, whatever the chains above did.
        ChatActivity.idNameMap.remove(seq + "");
        // This is a second exclusive chain, independent of the one above. The CircleEditActivity
        // branch tests only the current screen and not the seq, so any timeout not claimed by the
        // panic branch is forwarded there with its seq while that screen is shown.
        if (ChatActivity.panicSendId == seq || ChatActivity.stopPanicSeq == seq) {
            if (ChatActivity.messageHandler != null) {
                ChatActivity.messageHandler.sendEmptyMessage(42);
            }
        } else if (Constants.mContext != null && Constants.mContext instanceof CircleEditActivity) {
            if (CircleEditActivity.messageHandler != null) {
                Message msg = new Message();
                msg.getData().putInt("seq", seq);
                msg.what = 14;
                CircleEditActivity.messageHandler.sendMessage(msg);
            }
        } else if (VIPVerifyDialog.verifyResult == seq) {
            if (CreateGroupMainActivity.uiHandler != null) {
                CreateGroupMainActivity.uiHandler.sendEmptyMessage(12);
            }
        } else if (ReportActivity.pendingEntries.get(seq + "") != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // The timeout is reported in the same shape as a normal response, with what 1 and a
            // "result" byte, using 0 as the result.
            bundle.putByte("result", (byte) 0);
            msg.setData(bundle);
            msg.what = 1;
            DebugLog.log("ReportEmergencyActivity", "Alert Send Timeout");
            if (ReportActivity.reportHandler != null) {
                ReportActivity.reportHandler.sendMessage(msg);
            }
        }
        // This lookup always runs once the method gets past the synchronous and completed-chat
        // returns. When it matches, two messages carrying the same entry are sent in order, first
        // what 8 and then what 21.
        SortableEntry entry = ReportEmergencyActivity.emergencyByRequest.get(seq + "");
        if (entry != null) {
            if (ReportEmergencyActivity.messageHandler != null) {
                Message msg = new Message();
                msg.what = 8;
                msg.getData().putSerializable("emergency", entry);
                ReportEmergencyActivity.messageHandler.sendMessage(msg);
            }
            if (ReportEmergencyActivity.messageHandler != null) {
                Message msg = new Message();
                msg.what = 21;
                msg.getData().putSerializable("emergency", entry);
                ReportEmergencyActivity.messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Start Video
     */
    public void resVodRecvStart(int seq, byte encLevel, String authKey) {

        if (Constants.isSiyataAlarm) return;
    }

    /**
     * Stop Video
     */
    public void resVodRecvStop(int seq, byte Result) {
        if (Constants.isSiyataAlarm) return;
    }

    /**
     * Video EPG list
     */
    public void resVodEpgListGet(int seq, ItemPage itemPage) {

        if (Constants.isSiyataAlarm) return;
    }

	/**
	 * Receives server responses as a version, a request type and a JSON byte payload. Every handler
	 * except resumeconnect_info returns at once when Constants.isSiyataAlarm is set.
	 */

	public void resources_doc_get_res(int ver, int reqType, byte[] data) {
		if (Constants.isSiyataAlarm) return;

		final String jsonStr = new String(data);
		Logger.log("cg", "resources_doc_get_res jsonStr=" + jsonStr);

		// Parsing and database work run on the shared pool. The payload is turned into a string
		// first, on the calling thread.
		LoginActivity.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<FileNode> downDocTempList = new ArrayList<>();
					List<FileNode> downDocCategoryTempList = new ArrayList<>();

					JSONObject jb = new JSONObject(jsonStr);
					int result = jb.getInt("result");
					// The key is read before result is checked, so a response missing it throws
					// and the whole response is dropped, whatever the result.
					String resource_doc_down_api = jb.getString("resource_down_api");

					if (result == 1) {
						Constants.resource_doc_down_api = resource_doc_down_api;

						SharedPreferences sp = MyApplication.getInstance()
								.getSharedPreferences("ORG_RESOURCE",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("resource_doc_down_api" + Constants.account,
								Constants.resource_doc_down_api);
						editor.commit();
					}
					int read_start_page = jb.getInt("read_start_page");
					int page_size = jb.getInt("page_size");
					int unread_page_count = jb.getInt("unread_page_count");
					JSONArray docArr = jb.getJSONArray("docs");

					if(read_start_page == 1){
						// Only page 1 sets the sequence. Later pages reuse it, so every row from
						// one paging pass carries the same request sequence.
						Constants.docResourceRequestSeq = ver;
					}

					for (int i = 0; i < docArr.length(); i++) {
						JSONObject docJb = docArr.getJSONObject(i);
						String category_name = docJb.getString("category_name");
						String category_id = docJb.getString("category_id");
						String category_description = docJb.getString("category_description");
						// A missing permission defaults to 1, and a missing file size (below)
						// defaults to 0.
						int category_permission = 1;
						if(docJb.has("category_permission")){
							category_permission = docJb.getInt("category_permission");
						}

						FileNode categoryNode = new FileNode();
						categoryNode.setCategoryId(category_id);
						categoryNode.setCategoryName(category_name);
						categoryNode.setCategoryDescription(category_description);
						categoryNode.setCategoryPermission(category_permission);
						categoryNode.setRequestSeq(Constants.docResourceRequestSeq);
						downDocCategoryTempList.add(categoryNode);

						JSONArray docFileArr = docJb.getJSONArray("files");
						for (int j = 0; j < docFileArr.length(); j++) {
							JSONObject docFileJb = docFileArr.getJSONObject(j);
							String name = docFileJb.getString("name");
							long id = docFileJb.getLong("id");
							long time_stamp = docFileJb.getLong("time_stamp");
							long file_size = 0L;
							if(docFileJb.has("file_size")){
								file_size = docFileJb.getLong("file_size");
							}

							FileNode docNode = new FileNode();
							docNode.setCategoryId(category_id);
							docNode.setCategoryName(category_name);
							docNode.setCategoryDescription(category_description);
							docNode.setFileName(name);
							docNode.setFileSize(file_size);
							docNode.setTimeStamp(time_stamp);
							docNode.setFileId(id);
							docNode.setCategoryPermission(category_permission);
							docNode.setRequestSeq(Constants.docResourceRequestSeq);
							downDocTempList.add(docNode);
						}
					}

					// A sequence of 0 means nothing is stored, no next page is requested and no
					// pruning runs. This happens when page 1 came with ver 0, or when no page 1
					// has arrived since start.
					if(Constants.docResourceRequestSeq != 0) {
						ResourceDocDao2 resourceDocDao2 = new ResourceDocDao2();
						resourceDocDao2.insertOrUpdateDocs(downDocTempList);

						ResourceDocDao resourceDocDao = new ResourceDocDao();
						resourceDocDao.insertOrUpdateDocCategories(downDocCategoryTempList);

						// Each page is inserted before the next one is requested. Pruning and the
						// screen refresh run once, after the page that reports no unread pages.
						if(unread_page_count > 0){
							NoticeSender.requestDocResources(read_start_page + 1);
						} else {
							resourceDocDao2.deleteDocsExceptRequestSeq(Constants.docResourceRequestSeq);
							resourceDocDao.deleteOtherDocCategories(Constants.docResourceRequestSeq);
							resourceDocDao2.getAllUnDownDocs();

							if (ResourceDocMainActivity.uiHandler != null)
								ResourceDocMainActivity.uiHandler.sendEmptyMessage(2);
							if (MainActivity.mainHandler != null)
								MainActivity.mainHandler.sendEmptyMessage(77);
							if (BusinessMainActivity.mainHandler != null)
								BusinessMainActivity.mainHandler.sendEmptyMessage(33);
						}
					}

					// The files screen is notified after every page, even one that was not stored.
					// The other screens are notified only after the last page.
					if (ResourceDocFilesActivity.uiHandler != null)
						ResourceDocFilesActivity.uiHandler.sendEmptyMessage(2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * This follows the same paging and sequence rules as resources_doc_get_res, using
	 * mapResourceRequestSeq and the map table.
	 */
	public void resources_map_get_res(final int ver, int reqType, byte[] data){
		if (Constants.isSiyataAlarm) return;

		final String jsonStr = new String(data);
		Logger.log("cg", "resources_map_get_res jsonStr=" + jsonStr);
		LoginActivity.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jb = new JSONObject(jsonStr);
					int result = jb.getInt("result");
					String resource_map_down_api = jb.getString("resource_down_api");
					if(result == 1){
						Constants.resource_map_down_api = resource_map_down_api;

						SharedPreferences sp = MyApplication.getInstance()
								.getSharedPreferences("ORG_RESOURCE",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("resource_map_down_api" + Constants.account,
								Constants.resource_map_down_api);
						editor.commit();
					}

					int read_start_page = jb.getInt("read_start_page");
					int page_size = jb.getInt("page_size");
					int unread_page_count = jb.getInt("unread_page_count");
					JSONArray mapArr = jb.getJSONArray("maps");

					List<CategoryNode> downMapTempList = new ArrayList<>();

					if (read_start_page == 1) {
						Constants.mapResourceRequestSeq = ver;
					}

					for (int i = 0; i < mapArr.length(); i++) {
						JSONObject mapJb = mapArr.getJSONObject(i);
						String building_name = mapJb.getString("building_name");
						String building_id = mapJb.getString("building_id");

						JSONArray mapFileArr = mapJb.getJSONArray("files");
						for (int j = 0; j < mapFileArr.length(); j++) {
							JSONObject mapFileJb = mapFileArr.getJSONObject(j);
							String name = mapFileJb.getString("name");
							int type = mapFileJb.getInt("type");
							long id = mapFileJb.getLong("id");
							long time_stamp = mapFileJb.getLong("time_stamp");

							CategoryNode categoryNode = new CategoryNode();
							categoryNode.setLabel(building_id);
							categoryNode.setCode(building_name);
							categoryNode.setCount(type);
							categoryNode.setName(name);
							categoryNode.setParentId(time_stamp);
							categoryNode.setSortKey(id);
							categoryNode.setRequestSeq(Constants.mapResourceRequestSeq);
							downMapTempList.add(categoryNode);
						}
					}

					if (Constants.mapResourceRequestSeq != 0) {
						ResourceMapDao resourceMapDao = new ResourceMapDao();
						resourceMapDao.insertOrUpdateMaps(downMapTempList);

						if(unread_page_count > 0){
							NoticeSender.requestMapResources(read_start_page + 1);
						} else {
							resourceMapDao.deleteByRequestSeqNot(Constants.mapResourceRequestSeq);
							resourceMapDao.getAllUnDownMaps();

							if (ResourceMapsActivity.handler != null)
								ResourceMapsActivity.handler.sendEmptyMessage(2);
							if (MainActivity.mainHandler != null)
								MainActivity.mainHandler.sendEmptyMessage(77);
							if (BusinessMainActivity.mainHandler != null)
								BusinessMainActivity.mainHandler.sendEmptyMessage(33);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the calling thread. A missing status key counts as no update. Each set flag restarts
	 * paging from page 1, which resets that resource's sequence.
	 */
	public void resources_update_info(int ver, int reqType, byte[] data){
		if (Constants.isSiyataAlarm) return;

		String jsonStr = new String(data);
		DebugLog.log("cg", "resources_update_info jsonStr=" + jsonStr);
		try {
			JSONObject jb = new JSONObject(jsonStr);
			if(jb.has("map_update_status") && jb.getInt("map_update_status") == 1){
				NoticeSender.requestMapResources(1);
			}
			if(jb.has("doc_update_status") && jb.getInt("doc_update_status") == 1){
				NoticeSender.requestDocResources(1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Siyata build marks the device initialized and notifies its main screen. Otherwise the
	 * offline and sync flags are cleared and the apply list is flagged for deletion.
	 */
	public void resumeconnect_info() {
		DebugLog.log("JNIMsgProxy", "resumeconnect_info");
		if (Constants.isSiyataAlarm) {
			DeviceInfo.isInitialized = true;
			if (com.jalsatec.alarm.MainActivity.handler != null) {
				com.jalsatec.alarm.MainActivity.handler.sendEmptyMessage(6);
			}
		} else {
			Logger.log("rosterlog", "resumeconnect_info");
			Constants.isOffline = false;
			NoticeGroupsActivity.isTitleUpdating = false;
			NoticeGroupsActivity.isMessageSyncing = false;
			isNeedDeleteApplyListData = true;
			if (NoticeSender.handler != null)
				NoticeSender.handler.sendEmptyMessage(2);
		}
	}
	public void reunification_buildings_get_res(int ver, int reqType,
												byte[] data) {
		if (Constants.isSiyataAlarm) return;

		String jsonStr = new String(data);
		// The shared list is cleared before parsing. After a JSON error it holds only the
		// buildings parsed before the failure, and the screen is still notified.
		buildinglist.clear();
		try {
			JSONObject jb = new JSONObject(jsonStr);
			JSONArray buildingarr = jb.getJSONArray("buildings");
			for (int i = 0; i < buildingarr.length(); i++) {
				JSONObject jb2 = (JSONObject) buildingarr.get(i);
				String name = jb2.getString("building_name");
				String id = jb2.getString("building_id");
				SchoolContact sc = new SchoolContact("");
				sc.setName(name);
				sc.setId(id);
				// the group edit and the reunification start send a building by these names
				sc.setBuildingName(name);
				sc.setBuildingId(id);
				sc.setSelected(false);
				buildinglist.add(sc);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log("buildinglog", "数据大小" + buildinglist.size());

		if (ChooseReunificationSchoolsActivity.handler != null) {
			ChooseReunificationSchoolsActivity.handler.sendEmptyMessage(2);
		}
	}

	public void reunification_status_res(int ver, int reqType, byte[] data) {
		if (Constants.isSiyataAlarm) return;

		Logger.log("rosterlog", "reunification_status_res len=" + reqType);
	}

	public void reunification_roster_res(int ver, int reqType, byte[] data) {
		if (Constants.isSiyataAlarm) return;
	}

	public void roster_absence_info(int ver, byte[] data) {
		if (Constants.isSiyataAlarm) return;
	}

	public void roster_event_details_get_res(int ver, int reqType, byte[] data) {
		if (Constants.isSiyataAlarm) return;

		try {
			String jsonStr = new String(data).trim();
			DebugLog.log("rosterlog", "ROSTER_EVENT_DETAILS_GET_RES=" + jsonStr);

			JSONObject jb = new JSONObject(jsonStr);
			boolean isOnTopPopBtn = false;
			if (jb.has("group_ids")) {
				JSONArray groupIdsArr = jb.getJSONArray("group_ids");
				for (int i = 0; i < groupIdsArr.length(); i++) {
					long res_group_id = groupIdsArr.getLong(i);
					// Each listed group loses its pending event first. Events still ongoing are
					// added back in the loop below.
					MainActivity.pendingRosterEvents.remove(res_group_id + "");
					if (Constants.mContext != null && Constants.isInGroup && ChatActivity.currentGroup2 != null
							&& ChatActivity.currentGroup2.getGroupId() == res_group_id && ChatActivity.messageHandler != null) {
						isOnTopPopBtn = true;
					}
				}

				// This runs only when the response has no ongoing events. It tells the open chat
				// (state 21) and the list screens to refresh.
				if (!jb.has("ongoing_roster_events")) {
					if (Constants.mContext != null && Constants.isInGroup && ChatActivity.currentGroup2 != null
							&& ChatActivity.messageHandler != null && isOnTopPopBtn) {
						Message m = new Message();
						m.what = 120;
						m.getData().putInt("state", 21);
						ChatActivity.messageHandler.sendMessage(m);
					}

					if (MainActivity.mainHandler != null) {
						MainActivity.mainHandler.sendEmptyMessage(77);
					}

					if (NoticeGroupsActivity.noticeHandler != null) {
						NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
					}
				}
			}

			// A response without "ongoing_roster_events" throws here and ends in the silent outer
			// catch, so the group_ids branch above is the only work done for it.
			JSONArray arr = jb.getJSONArray("ongoing_roster_events");
			for (int i = 0; i < arr.length(); i++) {
				// The per-event try lets one malformed event be logged and skipped without losing
				// the rest.
				try {
					JSONObject rosterEventsJb = arr.getJSONObject(i);

					long group_id = rosterEventsJb.getLong("group_id");
					long roster_event_id = rosterEventsJb.getLong("roster_event_id");
					String roster_event_uuid = rosterEventsJb.getString("roster_event_uuid");
					long notice_id = rosterEventsJb.getLong("notice_id");
					String group_name = rosterEventsJb.getString("group_name");
					String sender_name = rosterEventsJb.getString("sender_name");
					String sender_alias = rosterEventsJb.getString("sender_alias");
					long sender_id = rosterEventsJb.getLong("sender_id");
					int sender_role = rosterEventsJb.getInt("sender_role");
					long start_time = rosterEventsJb.getLong("start_time");
					String information = rosterEventsJb.getString("information");
					int read_state = rosterEventsJb.getInt("read_state");

					// The open roster screen for this group reloads when the event pending for it
					// differs from this one.
					if (Constants.isInGroup && Constants.mContext != null
							&& Constants.mContext instanceof RosterEventActivity
							&& Constants.inGroupId == group_id
							&& MainActivity.pendingRosterEvents.get(group_id + "") != null
							&& !MainActivity.pendingRosterEvents.get(group_id + "").equals("")
							&& !MainActivity.pendingRosterEvents.get(group_id + "").equals(roster_event_id + "")) {
						if (RosterEventActivity.reloadHandler != null) {
							RosterEventActivity.reloadHandler.sendEmptyMessage(1);
						}
					}

					// An event already marked seen for its group is not made pending again.
					if (MainActivity.seenRosterEvents.get(group_id + "") != null && MainActivity.seenRosterEvents.get(group_id + "").equals(roster_event_id + "")) {

					} else {
						MainActivity.pendingRosterEvents.put(group_id + "", roster_event_id + "");
					}

					// The user's own events only update the pending state and never produce a
					// message.
					if (sender_id == Constants.shortNum) {
						continue;
					}

					SharedPreferences.Editor spEditor = null;
					SharedPreferences rosterEventSp = MyApplication.getInstance()
							.getSharedPreferences(Constants.account + "received_roster_event_message",
									Context.MODE_PRIVATE);

					// Events already read are remembered in the per-account preferences and
					// produce no message.
					if (read_state == 1) {
						spEditor = rosterEventSp.edit();
						spEditor.putLong(roster_event_id + "", roster_event_id);
						spEditor.commit();
						continue;
					}

					final MessageEntity messageEntity = new MessageEntity();

					messageEntity.setSenderName(sender_name);
					messageEntity.setRosterEventId(roster_event_id);
					messageEntity.setRosterEventUuid(roster_event_uuid);
					messageEntity.setSenderId(sender_id);
					// start_time is in milliseconds and the entity stores seconds, e.g.
					// 1700000000123 becomes 1700000000.
					messageEntity.setSendTime(start_time / 1000);
					messageEntity.setUpdateTime(start_time / 1000);
					messageEntity.setContent(information);
					messageEntity.setSenderRole((byte) sender_role);
					messageEntity.setMessageType((byte) 20);
					messageEntity.setRosterEventInfo(rosterEventsJb.toString());
					messageEntity.setSendState((byte) 1);
					messageEntity.setGroupId(group_id);

					if (messageEntity.getAliasType() == 0 && sender_alias != null && !sender_alias.equals("")) {
						messageEntity.setAnonymous(true);
					} else if (messageEntity.getAliasType() == 1 && sender_alias != null && !sender_alias.equals("")
							&& NoticeGroupsActivity.groupTypeMap.get(group_id + "") != null && (NoticeGroupsActivity.groupTypeMap.get(group_id + "")
							.byteValue() == (byte) 0)) {
						messageEntity.setSenderName(sender_alias);
						messageEntity.setShowAlias(true);
					}

					//判断是否需要播放声音
					boolean isMuted = false;
					// A group missing from groupList counts as not muted.
					if (NoticeGroupsActivity.groupList != null) {
						for (GroupEntity ge : NoticeGroupsActivity.groupList) {
							long gid = ge.getGroupId();
							if (group_id == gid) {
								isMuted = ge.isMuted();
								break;
							}
						}
					}
					boolean isNeedPlaySound;
					isNeedPlaySound = !(messageEntity.getSenderId() == Constants.shortNum || isMuted);

					if (MainActivity.mainHandler != null) {
						final Message m = new Message();
						m.what = 33;
						m.getData().putSerializable("messageEntity", messageEntity);
						MainActivity.mainHandler.sendMessage(m);
					}

					// The anonymous sender id is cleared only after the 33 message is posted and
					// before the 102 message is built.
					if (messageEntity.getSenderId() != Constants.shortNum) {
						if (messageEntity.isAnonymous()) {
							messageEntity.setSenderId(0);
						}
					}

					if (MainActivity.mainHandler != null) {
						final Message m = new Message();
						m.getData().putSerializable("rosterEventMessageEntity", messageEntity);
						m.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
						m.what = 102;
						GroupEntity tmpEntity = MainActivity.groupMap.get(messageEntity.getGroupId() + "");
						// When the group is not in groupMap yet, the message is delayed 5000 ms
						// rather than dropped.
						if (tmpEntity == null)
							MainActivity.mainHandler.sendMessageDelayed(m, 5000);
						else
							MainActivity.mainHandler.sendMessage(m);
					}
				} catch (Exception e) {
					Logger.log("rosterlog", "ROSTER_EVENT_DETAILS_GET_RES error=" + e.toString());
				}
			}
		} catch (Exception e) {
		}
	}

	//收到清除点名的ack
	public void roster_event_read_set_info(int ver, int reqType, byte[] data) {
		if (Constants.isSiyataAlarm) return;

		try {
			String jsonStr = new String(data).trim();
			DebugLog.log("rosterlog", "roster_event_read_set_info=" + jsonStr);

			JSONObject jb = new JSONObject(jsonStr);
			JSONArray roster_events_arr = jb.getJSONArray("roster_events");

			for (int i = 0; i < roster_events_arr.length(); i++) {
				JSONObject roster_event_obj = (JSONObject) roster_events_arr.get(i);
				long group_id = roster_event_obj.getLong("group_id");
				long roster_event_id = roster_event_obj.getLong("roster_event_id");
				int roster_event_state = roster_event_obj.getInt("roster_event_state");   //0:未关闭   1:已关闭,关闭的才添加到已点名列表
				// For a closed event, the id is stored in preferences even when no start message
				// matches.
				if (roster_event_state == 1) {
					try {

						SharedPreferences.Editor spEditor = null;
						SharedPreferences rosterEventSp = MyApplication.getInstance()
								.getSharedPreferences(
										Constants.account + "received_roster_event_message",
										Context.MODE_PRIVATE);
						spEditor = rosterEventSp.edit();
						spEditor.putLong(roster_event_id + "", roster_event_id);
						spEditor.commit();
					} catch (Exception e) {
					}

					if (MainActivity.startMessages != null) {
						boolean isSent = false;
						for (int k = 0; k < MainActivity.startMessages.size(); k++) {
							MessageEntity msgEntity = MainActivity.startMessages.get(k);
							if (msgEntity.getRosterEventId() == roster_event_id) {
								// Removing the item and breaking right away keeps the index loop
								// from skipping entries.
								MainActivity.startMessages.remove(msgEntity);

								if (MainActivity.mainHandler != null) {
									Message m = new Message();
									m.what = 102;
									m.getData().putBoolean("isRosterEventReadInfo", true);
									MainActivity.mainHandler.sendMessage(m);
									isSent = true;
								}
								break;
							}
						}
						// recorded only when no read-info message was sent above
						if (!isSent) {
							roster_event_start_read_info_map.put(roster_event_id + "", roster_event_id + "");
						}
					}
				} else {
					// Open events are always recorded, whether or not a release message matches.
					roster_event_release_read_info_map.put(roster_event_id + "", roster_event_id + "");

					if (MainActivity.releaseMessages != null) {
						for (int k = 0; k < MainActivity.releaseMessages.size(); k++) {
							MessageEntity msgEntity = MainActivity.releaseMessages.get(k);
							if (msgEntity.getRosterEventId() == roster_event_id) {
								MainActivity.releaseMessages.remove(msgEntity);
								if (MainActivity.mainHandler != null) {
									Message m = new Message();
									m.what = 103;
									m.getData().putBoolean("isRosterEventCloseReadInfo", true);
									MainActivity.mainHandler.sendMessage(m);
								}
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Receives server responses and notifications as raw byte payloads and forwards them to whichever
	 * screen handler is live, or records the result directly. Every handler except set_alarm_timer and
	 * set_nat_heartbeat returns at once when Constants.isSiyataAlarm is set.
	 */

	public void roster_event_read_set_res(int seq, int event_id, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		// new String(data) decodes with the platform default charset; trim also drops trailing NUL
		// characters, because it strips every char up to U+0020.
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		DebugLog.log("lujingang", "roster_event_read_set_res=" + jsonData);
		try {
			// Parsed on the calling thread, so malformed JSON ends here silently and nothing is
			// queued.
			JSONObject root = new JSONObject(jsonData);
			LoginActivity.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						JSONArray jsonArray = root.getJSONArray("roster_events");
						// The first bad entry aborts the remaining ones; earlier entries are
						// already deleted.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							long group_id = jsonObject.getLong("group_id");
							long roster_event_id = jsonObject.getLong("roster_event_id");
							int roster_event_state = jsonObject.getInt("roster_event_state");
							MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
							multiDeviceMsgDao.deleteExact(9, roster_event_id, group_id, roster_event_state);
						}
					} catch (Exception e) {
						DebugLog.log("lujingang", "roster_event_read_set_res error=" + e.toString());
					}
				}

			});
		} catch (Exception e) {
		}

	}

	public void  safety_channel_join_info(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		Message msgInfo = new Message();
		//接下来是数据信息
		msgInfo.getData().putInt("seq", seq);
		//接下来是数据信息
		msgInfo.getData().putString("jsonData", jsonData);
		// 12 goes to NotificationCenterActivity; when only NoticeSender is alive the code switches
		// to 31. With neither handler alive the message is dropped.
		msgInfo.what =12;
		if (NotificationCenterActivity.messageHandler!=null) {
			NotificationCenterActivity.messageHandler.sendMessage(msgInfo);
		} else if (NoticeSender.handler != null) {
			msgInfo.what =31;
			NoticeSender.handler.sendMessage(msgInfo);
		}
		DebugLog.log("lujingang","safety_channel_join_info jsonStr=" + jsonData);
	};
	public void  safety_channel_join_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		Message msgInfo = new Message();
		//接下来是数据信息
		msgInfo.getData().putInt("seq", seq);
		//接下来是数据信息
		msgInfo.getData().putString("jsonData", jsonData);
		msgInfo.what =12;

		if (NotificationCenterActivity.messageHandler!=null) {
			NotificationCenterActivity.messageHandler.sendMessage(msgInfo);
		}
		DebugLog.log("lujingang", "safety_channel_join_res jsonStr=" + jsonData);
	};

	public void  safety_channel_quit_info(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		Message msgInfo = new Message();
		//接下来是数据信息
		msgInfo.getData().putInt("seq", seq);
		//接下来是数据信息
		msgInfo.getData().putString("jsonData", jsonData);
		msgInfo.what =1;

		// SafetyChannelActivity only gets the update (what 7) while it is the current context.
		// Otherwise ChannelDetailsActivity gets what 1, and NoticeSender gets 32 as the last
		// fallback.
		if (SafetyChannelActivity.messageHandler!=null && Constants.mContext!=null && Constants.mContext instanceof SafetyChannelActivity) {
			msgInfo.what =7;
			SafetyChannelActivity.messageHandler.sendMessage(msgInfo);
		} else if (ChannelDetailsActivity.refreshHandler != null) {
			ChannelDetailsActivity.refreshHandler.sendMessage(msgInfo);
		} else if (NoticeSender.handler != null) {
			msgInfo.what =32;
			NoticeSender.handler.sendMessage(msgInfo);
		}

		DebugLog.log("lujingang","safety_channel_quit_info jsonStr=" + jsonData);
	};

	public void  safety_channel_quit_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		Message msgInfo = new Message();
		//接下来是数据信息
		msgInfo.getData().putInt("seq", seq);
		//接下来是数据信息
		msgInfo.getData().putString("jsonData", jsonData);
		msgInfo.what =1;

		if (ChannelDetailsActivity.refreshHandler != null) {
			ChannelDetailsActivity.refreshHandler.sendMessage(msgInfo);

		}
		DebugLog.log("lujingang", "SAFETY_CHANNEL_QUIT_RES jsonStr=" + jsonData);
	};

	public void safety_channel_readed_set_info(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		try {
			String jsonData = new String(data);
			Logger.log("lujingang", "safety_channel_readed_set_info jsonData=" + jsonData);

			// Only readed_type 1 changes state; other values are parsed and ignored.
			JSONObject jsonObject = new JSONObject(jsonData);
			long channel_id = jsonObject.getLong("channel_id");
			int readed_type=jsonObject.getInt("readed_type");
			if (readed_type == 1) {
				int menuType = 0;
				if (jsonObject.has("menu_type")) {
					try {
						menuType = jsonObject.getInt("menu_type");


						// Channels are matched by their extras string, e.g. channel_id 42 matches
						// extras "42". Only the first matching channel and its first matching menu
						// entry are changed.
						for (int i = 0; i < NoticeGroupsActivity.channelList.size(); i++) {
							if (NoticeGroupsActivity.channelList.get(i).getExtras().equals("" + channel_id)) {
								String memberRole = NoticeGroupsActivity.channelList.get(i).getMenuItemJson();
								// The channel keeps a JSON array of menu entries; it is
								// re-serialized and written back so the cleared has_new_update
								// flag persists.
								JSONArray channelDetailJsonArray = new JSONArray(memberRole);
								for (int j = 0; j < channelDetailJsonArray.length(); j++) {
									JSONObject channelDetailJsonObject = channelDetailJsonArray.getJSONObject(j);
									int menu_type = channelDetailJsonObject.getInt("menu_type");
									if (menu_type == menuType) {
										channelDetailJsonObject.put("has_new_update", 0);
										Logger.log("lujingang", "safety_channel_readed_set_res set jsonData=" + channelDetailJsonArray.toString());
										NoticeGroupsActivity.channelList.get(i).setMenuItemJson(channelDetailJsonArray.toString());
										if (NoticeGroupsActivity.noticeHandler != null) {
											NoticeGroupsActivity.noticeHandler.sendEmptyMessage(19);
										}
										break;
									}
								}
								break;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// These notifications are sent even when menu_type is absent and the list was not
				// touched.
				if (SafetyChannelActivity.messageHandler != null) {
					Message msgInfo = new Message();
					msgInfo.what = 8;
					msgInfo.getData().putLong("channel_id", channel_id);
					SafetyChannelActivity.messageHandler.sendMessage(msgInfo);
				}
				if (MainActivity.handler!=null) {
					MainActivity.handler.sendEmptyMessage(77);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	};

	public void  safety_channel_readed_set_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		try {
			String jsonData = new String(data);
			Logger.log("lujingang", "safety_channel_readed_set_res jsonData=" + jsonData);

			JSONObject jsonObject = new JSONObject(jsonData);
			int result = jsonObject.getInt("result");
			long channel_id = jsonObject.getLong("channel_id");
			int readed_type=jsonObject.getInt("readed_type");
			// Same list update as safety_channel_readed_set_info, but no screen is notified;
			// result is read but not checked.
			if (readed_type == 1) {
				int menuType = 0;
				if (jsonObject.has("menu_type")) {
					try {
						menuType = jsonObject.getInt("menu_type");


						for (int i = 0; i < NoticeGroupsActivity.channelList.size(); i++) {
							if (NoticeGroupsActivity.channelList.get(i).getExtras().equals("" + channel_id)) {
								String memberRole = NoticeGroupsActivity.channelList.get(i).getMenuItemJson();
								JSONArray channelDetailJsonArray = new JSONArray(memberRole);
								for (int j = 0; j < channelDetailJsonArray.length(); j++) {
									JSONObject channelDetailJsonObject = channelDetailJsonArray.getJSONObject(j);
									int menu_type = channelDetailJsonObject.getInt("menu_type");
									if (menu_type == menuType) {
										channelDetailJsonObject.put("has_new_update", 0);
										Logger.log("lujingang", "safety_channel_readed_set_res set jsonData=" + channelDetailJsonArray.toString());
										NoticeGroupsActivity.channelList.get(i).setMenuItemJson(channelDetailJsonArray.toString());
										if (NoticeGroupsActivity.noticeHandler != null) {
											NoticeGroupsActivity.noticeHandler.sendEmptyMessage(19);
										}
										break;
									}
								}
								break;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}



			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	};


	public void  safety_info_sys_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonStr = new String(data);
		jsonStr = jsonStr.trim();
		Message msgInfo = new Message();
		msgInfo.what = 20;

		//接下来是数据信息
		msgInfo.getData().putString("jsonData", jsonStr);
		msgInfo.getData().putInt("msgSeq", seq);
		// NoticeGroupsActivity gets what 23 at once. The NoticeSender fallback keeps what 20 and
		// is delivered 5000 ms later.
		if (NoticeGroupsActivity.noticeHandler!=null) {
			DebugLog.log("lujingang", "SAFETY_INFO_SYS_RES1 jsonStr=" + jsonStr);
			msgInfo.what = 23;
			NoticeGroupsActivity.noticeHandler.sendMessage(msgInfo);
		} else if (NoticeSender.handler != null) {
			DebugLog.log("lujingang", "SAFETY_INFO_SYS_RES2 jsonStr=" + jsonStr);
			NoticeSender.handler.sendMessageDelayed(msgInfo, 5000);
		} else {
			DebugLog.log("lujingang", "SAFETY_INFO_SYS_RES3 jsonStr=" + jsonStr);
		}
	};

	public void  safety_news_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		DebugLog.log("lujingang","SAFETY_NEWS_RES jsonData="+jsonData);
		// The reply carries its seq to the screen, whose handler drops one that differs from
		// SafetyChannelActivity.newsSeq, so an older request cannot overwrite a newer one. The
		// check runs on the main thread, which sets newsSeq once its send returns; checked here,
		// on the link's thread, a prompt reply could come before that and was dropped.
		if (Constants.mContext!=null && Constants.mContext instanceof SafetyChannelActivity &&
				SafetyChannelActivity.messageHandler!=null) {
			Message msgInfo =new Message();
			msgInfo.what=5;
			msgInfo.arg1=seq;
			msgInfo.getData().putString("jsonData", jsonData);
			SafetyChannelActivity.messageHandler.sendMessage(msgInfo);
		}
	};

	public void  server_pong_received(){
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("lujingang","server_pong_received");
	};

	public void  service_search_res(int search_seq, int search_event_id,byte[] data){
		// Logged before the isSiyataAlarm check, unlike the other handlers.
		Logger.log("lujingang","service_search_res");
		if (Constants.isSiyataAlarm) {
			return;
		}
		if (SubscribeActivity.sHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putByteArray("data", data);
			SubscribeActivity.sHandler.sendMessage(msg);
		}
	};

	public void  service_subscribe_delete_res(int msg_seq, int data_len,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("zhujian","service_subscribe_delete_res_len:"+data_len);
		// Stays 2 unless a tag-1 entry with a non-empty value is found.
		int result = 2;
		// Layout: a 2-byte entry count, then per entry a 1-byte tag, a 2-byte length and that many
		// value bytes. For one tag-1 entry with a 4-byte value, offset moves 0→2→3→5→9.
		if(data_len>0 && data!=null && data.length>=2){
			int offset=0;
			byte[] bv=new byte[2];
			System.arraycopy(data, offset, bv, 0, bv.length);
			offset+=bv.length;
			int tcount=ByteUtil.bytesToShort(bv, 0);
			if(tcount>0)
			{
				byte[] bt=new byte[1];
				byte[] bl=new byte[2];
				for(int i=0;i<tcount;i++)
				{
					// Both checks stop parsing instead of reading past the end of truncated data;
					// a negative decoded length also stops it.
					if(offset+bt.length+bl.length>data.length)
						break;
					System.arraycopy(data, offset, bt, 0, bt.length);
					offset+=bt.length;

					System.arraycopy(data, offset, bl, 0, bl.length);
					offset+=bl.length;
					int count=ByteUtil.bytesToShort(bl, 0);
					if(count<0 || count>data.length-offset)
						break;
					byte[] value = new byte[count];
					System.arraycopy(data, offset, value, 0, value.length);
					offset+=value.length;
					if(count>0)
					{
						if(bt[0]==1)
							result = ByteUtil.bytesToInt(value,0);
					}
				}
			}
		}

		// The group id was stored under the request seq when the delete was sent; it is null for
		// an unknown seq.
		String  groupId = NoticeSender.mapAccessLog
				.get(msg_seq + "");

		if(result==1 && groupId!=null)
		{
			if(MainActivity.handler!=null)
			{
				Message msg =new Message();
				msg.what = 88;
				msg.getData().putString("groupId", groupId);
				MainActivity.handler.sendMessage(msg);
			}

			if(Constants.mContext!=null && Constants.mContext instanceof ChatActivity && ChatActivity.handler!=null)
			{
				Message msg =new Message();
				msg.what = 129;
				msg.getData().putString("groupId", groupId);
				ChatActivity.handler.sendMessage(msg);
			}
			try {
				MainActivity.subscribedServices.remove(""+groupId);
			}catch (Exception e){

			}
		}

		// Listeners are told on every response, including failures, and groupId may be null.
		if(SERVICE_DELETE_LISTENERS!=null)
		{
			for(GroupDeleteListener l:SERVICE_DELETE_LISTENERS)
			{
				l.onServiceDeleted(result, groupId);
			}
		}
	};

	public void  service_subscribe_res(int service_subscribe_seq, int service_subscribe_event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("lujingang","service_subscribe_res data.len="+data.length);
		try {
			// The parse only runs while an auto-subscribe is pending (id > 0).
			if (LoginActivity.subscribeGroupId>0) {
				byte result = 0;
				int offset = 0;
				byte[] bt = new byte[1];
				byte[] bv = new byte[2];
				System.arraycopy(data, offset, bv, 0, bv.length);
				offset += bv.length;
				int tcount = ByteUtil.bytesToShort(bv, 0);
				if (tcount > 0) {
					byte[] bl = new byte[2];
					for (int i = 0; i < tcount; i++) {
						// Unlike the delete parser, offset advances only after the whole entry is
						// checked.
						if (offset + bt.length + bl.length > data.length) {
							break;
						}
						System.arraycopy(data, offset, bt, 0, bt.length);
						System.arraycopy(data, offset + bt.length, bl, 0, bl.length);
						int count = ByteUtil.bytesToShort(bl, 0);
						if (count < 0 || count > data.length - offset - bt.length - bl.length) {
							break;
						}
						byte[] value = new byte[count];
						System.arraycopy(data, offset + bt.length + bl.length, value, 0, value.length);
						offset += bt.length + bl.length + value.length;
						// A zero-length tag-1 value makes value[0] throw. The catch below then
						// skips the auto-subscribe check, but the dispatch after it still runs.
						if (bt[0] == 1) {
							result = value[0];
							Logger.log("lujingang", "result=" + result);
						}
					}
				}
				if (result == 1) {
					String subscribeGroupId = SubscribeActivity.sSeqToGroupId.get("" + service_subscribe_seq);
					if (subscribeGroupId != null && subscribeGroupId.equals("" + LoginActivity.subscribeGroupId)) {
						Logger.log("lujingang", "service_subscribe_res autosubscribe success subscribeGroupId=" + LoginActivity.subscribeGroupId);
						// Resetting to -1 keeps later responses from repeating this parse.
						LoginActivity.subscribeGroupId = -1;
					}
				}
			}
		}catch (Exception e){

		}
		// Matching on seq delivers the response only to the screen that issued that subscribe.
		// ChatActivity takes precedence over SubscribeActivity.
		if(SafetyChannelActivity.messageHandler != null && SafetyChannelActivity.subscribeSeq == service_subscribe_seq)
		{
			SafetyChannelActivity.messageHandler.sendEmptyMessage(4);
		}

		if(ChatActivity.handler != null && ChatActivity.subscribeSeq == service_subscribe_seq)
		{
			ChatActivity.handler.sendEmptyMessage(93);
		}
		else if (SubscribeActivity.sHandler != null) {
			Message msg = new Message();
			msg.what = 2;
			msg.getData().putByteArray("data", data);
			msg.getData().putInt("seq", service_subscribe_seq);
			SubscribeActivity.sHandler.sendMessage(msg);
		}
	};

	public void  service_subscribe_result_info(int service_result_subscribe_seq, int service_result_subscribe_event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("zhujian","service_subscribe_result_info");
	};

	public void  set_alarm_timer(int second){
		DebugLog.log("lu","set_alarm_timer second="+second);
		if (Constants.isSiyataAlarm) {
			AppBootstrap.lastCheckTime = System.currentTimeMillis();
			AppBootstrap.getInstance().schedulePing();
		} else {
			// Seconds are converted to milliseconds, e.g. 30 becomes 30000.
			MyApplication.pingIntervalMillis = second * 1000;
			MyApplication.lastSavedTime = System.currentTimeMillis();
			MyApplication.getInstance().schedulePing();
		}
	};

	public void  set_nat_heartbeat(String heartbeat_name, int max_heart){
		DebugLog.log("lu","set_nat_heartbeat name="+heartbeat_name+"max_heart="+max_heart);
		if (Constants.isSiyataAlarm) {
			// Both branches write the same "set_nat_heartbeat" file; mode 0 equals MODE_PRIVATE.
			// commit writes synchronously before returning.
			SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("set_nat_heartbeat",
					Context.MODE_PRIVATE).edit();
			editor.putInt(heartbeat_name, max_heart);
			editor.commit();
		} else {
			SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("set_nat_heartbeat", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(heartbeat_name, max_heart);
			editor.commit();
		}
	};

	public void  sms_or_email_receivers_info_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}

		DebugLog.log("lujingang","sms_or_email_receivers_info_res="+new String(data));
		if(Constants.mContext!=null && Constants.mContext instanceof SendSMSorEmailActivity && SendSMSorEmailActivity.infoHandler!=null) {
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("data", new String(data));
			SendSMSorEmailActivity.infoHandler.sendMessage(msg);
		}else if(Constants.mContext!=null && Constants.mContext instanceof StartCheckInSmsEmailSettingActivity && StartCheckInSmsEmailSettingActivity.resultHandler!=null) {
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("data", new String(data));
			StartCheckInSmsEmailSettingActivity.resultHandler.sendMessage(msg);
		}else if(Constants.mContext!=null && Constants.mContext instanceof ExtMembersActivity && ExtMembersActivity.messageHandler!=null) {
			Message msg = new Message();
			msg.what = 3;
			msg.getData().putString("data", new String(data));
			ExtMembersActivity.messageHandler.sendMessage(msg);
		}
	};

	public void  sonim_group_list_get_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
	};

	public void  sonim_sos_group_get_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("lujingang", "sonim_sos_group_get_res=" + new String(data).toString().trim());
		try {
			String jsonData =new String(data).trim();
			try {
				// The raw JSON is stored before parsing, so it is kept even if the parsing below
				// fails.
				SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("sonim_group", Context.MODE_PRIVATE).edit();
				editor.putString("sonim_group_json", jsonData);
				editor.commit();
			}catch (Exception e){
				e.printStackTrace();
			}
			JSONObject jsonObject = new JSONObject(jsonData);
			String group_name = jsonObject.getString("group_name");
			long group_id = jsonObject.getLong("group_id");
			int role_type = jsonObject.getInt("role_type");
			String manager_alias = jsonObject.getString("manager_alias");
			String member_alias = jsonObject.getString("member_alias");
			String my_alias = jsonObject.getString("my_alias");
			int alert_switch_state = jsonObject.getInt("alert_switch_state");
			int panic_switch_state = jsonObject.getInt("panic_switch_state");
			List<Alert> alertList=new ArrayList<Alert>();
			// A bad alert entry stops the loop but keeps the alerts read so far; the group is
			// still built.
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("alert_types");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject alertObject = jsonArray.getJSONObject(i);
					String alert_type = alertObject.getString("alert_type");
					int alert_sound_type = alertObject.getInt("alert_sound_type");
					int alert_send_role_type = alertObject.getInt("alert_send_role_type");
					Alert alert = new Alert();
					alert.setReason(alert_type);
					alert.setExtra(alert_sound_type+"");
					alert.setLevel((byte) alert_send_role_type);
					alertList.add(alert);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// GroupEntity fields are reused for this data. my_alias goes in the invite code,
			// manager_alias in the avatar URL, member_alias in the announcement, and role_type in
			// the share mode.
			GroupEntity groupEntity = new GroupEntity();
			groupEntity.setGroupId(group_id);
			groupEntity.setNoticeGroupName(group_name);
			groupEntity.setInviteCode(my_alias);
			groupEntity.setAvatarUrl(manager_alias);
			groupEntity.setAnnouncement(member_alias);
			groupEntity.setShareMode((byte)role_type);
			groupEntity.setAttachments(alertList);
			// Only state 1 sets the flag; any other value leaves the entity's default.
			if(alert_switch_state == 1){
				groupEntity.setArchived(true);
			}
			if (panic_switch_state == 1){
				groupEntity.setDoNotDisturb(true);
			}
			// Replaced only after every required field parsed; a missing field leaves the previous
			// entity in place.
			Constants.avalialeGroupEntity = groupEntity;

		}catch (JSONException e){
			e.printStackTrace();
		}
	};

    public void special_mm_notice_info(int source_id, byte[] group_name, int msg_id,
                                       byte[] content) {
        if(Constants.isSiyataAlarm){
            return;
        }
        if(BusinessLoginActivity.logStream !=null){
            Date date = new Date();
            //将字符串写入到文件中
            String txt = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date))+"special_mm_notice_info nId:"+msg_id+"groupId="+source_id+"\r\n";



            try {
                BusinessLoginActivity.logStream.write(txt.getBytes(), 0, txt.getBytes().length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] messageIdBytes = new byte[30];
        JniRequestSender.msgProxy.get_current_msgId(messageIdBytes);
        DebugLog.log("lujingang","special_mm_notice_info="+new String(messageIdBytes).trim());
        if(BusinessLoginActivity.loginResult == 0)
        {
            return;
        }

        double id = msg_id;


        byte[] report_count = new byte[1];
        byte[] remark_arr = new byte[100];
        byte[] title_arr = new byte[128];
        byte[] sender_arr = new byte[8];
        byte[] time_arr = new byte[8];
        byte[] url_arr = new byte[50];
        System.arraycopy(content, 0, report_count, 0, 1);
        System.arraycopy(content, 1, remark_arr, 0, 100);
        System.arraycopy(content, 101, title_arr, 0, 128);

        System.arraycopy(content, 229, sender_arr, 0, 8);
        System.arraycopy(content, 237, time_arr, 0, 8);
        System.arraycopy(content, 245, url_arr, 0, 50);

        byte[] senderShortNumBytes = new byte[8];
        try{
            System.arraycopy(content, 299, senderShortNumBytes, 0, 8);
        }catch (Exception e){

        }


        long senderShortNum = ByteUtil.byteToLong(senderShortNumBytes);
        long time = ByteUtil.byteToLong(time_arr);
        IncidentInfo incidentInfo = new IncidentInfo();//将incidentinfo充当noticeinfo
        incidentInfo.setUpdateTime(source_id);
        incidentInfo.setDescription(senderShortNum+"");
        incidentInfo.setLatitude(id);//存储msg_id
        incidentInfo.setRemark(new String(remark_arr).trim());
        incidentInfo.setTitle(new String(title_arr).trim());
        incidentInfo.setSender(new String(sender_arr).trim());
        incidentInfo.setTimestamp(time);
        incidentInfo.setPhotoPath(new String(url_arr).trim());
        incidentInfo.setReportCount(report_count[0]);
        incidentInfo.setNote(new String(group_name).trim());//组名称
        incidentInfo.setDeleted(true);
        if(new String(title_arr).trim().equals("")){
            incidentInfo.setTitle(source_id+" "+id);
        }
        Message m = new Message();
        Bundle b = new Bundle();
        b.putSerializable("internalNotice", incidentInfo);
        b.putString("tag", "special_notice");
        b.putByteArray("confirmMessageId",messageIdBytes);
        m.what = 4;
        m.setData(b);
        try{
            NoticeHandler.pendingBundles.add(b);
            if (NoticeHandler.noticeRunning==false)
            {
                NoticeHandler noticeHandler = new NoticeHandler();
                b.putBoolean("is_sys_info",false);
                noticeHandler.processNotices();
            }
        }catch (Exception e){
        }
    }

    public void special_mm_notice_send_out_info_res(int source_id, byte result,
                                                    int size, byte[] extend) {
        if(Constants.isSiyataAlarm){
            return;
        }
        Logger.log("lujingang","special_mm_notice_send_out_info_res result="+(int)result);
        byte[] time_outs_arr = new byte[4];
        if(size >= 12) {
            System.arraycopy(extend, 8, time_outs_arr, 0, 4);
        }
        int time_outs = ByteUtil.bytesToInt(time_outs_arr,0);
        if(InternalNoticeSendActivity.sendHandler !=null){
            Message m = new Message();
            Bundle b = new Bundle();

            b.putByte("result", result);
            b.putInt("seq", source_id);
            b.putInt("time", time_outs);//超时时间
            m.what = 9;
            m.setData(b);
            InternalNoticeSendActivity.sendHandler.sendMessage(m);
        }
    }

    public void special_mm_notice_send_res(int source_id, int msg_id, byte[] url,
                                           byte[] group_name, byte result, int size, byte[] extend) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.log("lujingang","special_mm_notice_send_res result="+(int)result+" url="+new String(url).trim()+"noticeId="+msg_id);
        byte[] time_outs_arr = new byte[4];
        if(size >= 16) {
            System.arraycopy(extend, 12, time_outs_arr, 0, 4);
        }
        int time_outs = ByteUtil.bytesToInt(time_outs_arr,0);
        Message m = new Message();
        Bundle b = new Bundle();
        b.putByte("result", result);
        b.putByteArray("urlBytes", url);

        b.putByteArray("sendTokenBytes", group_name);
        b.putInt("time", time_outs);//超时时间
        b.putInt("seq", source_id);
        b.putDouble("id", msg_id);
        m.setData(b);
        m.what = 6;
        if(InternalNoticeSendActivity.sendHandler !=null){
            InternalNoticeSendActivity.sendHandler.sendMessage(m);
        }

    }

    public void special_notice_group_change_info(int group_id, byte[] data) {
        if(Constants.isSiyataAlarm){
            return;
        }
        byte[] group_type=new byte[1];//本次通知操作的类型
        byte[] operation_flag=new byte[1];
        byte[] group_name=new byte[30];
        byte[] alias_name=new byte[64];
        byte[] operator_type=new byte[1];
        byte[] last_modify_time=new byte[4];
        byte[] access_url=new byte[128];

        System.arraycopy(data, 0, group_type, 0, 1);
        System.arraycopy(data, 1, operation_flag, 0, 1);
        System.arraycopy(data, 2, group_name, 0, 30);
        System.arraycopy(data, 32, alias_name, 0, 64);
        System.arraycopy(data, 96, operator_type, 0, 1);
        System.arraycopy(data, 97, last_modify_time, 0, 4);
        System.arraycopy(data, 101, access_url, 0, 128);

        com.zallania.jalsatec.handler.task.TaskHandler.startTask(-1050);
        Logger.log("lujingang", "special_notice_group_change_info groupId" + group_id + "url="+new String(access_url).trim()+"operType[0]=" + (int)group_type[0]
                + "alainName="+new String(alias_name).trim());
        if(group_type[0] ==(byte)(0x01) || group_type[0] == (byte)(0x03)){
            is_special_notice_group_list_res = false;
            Handler dialogHandler = BackgroundViewModel.dialogHandler;
            if(dialogHandler != null){
                dialogHandler.sendEmptyMessageDelayed(20, 2000);
            }
            try {
                if(group_type[0] ==(byte)(0x01)){
                    if(!Constants.isOffline){
                        NoticeSender.requestOrganizationMessages(group_id, 2, 0L, 20);
                    }
                }
            } catch (Exception e) {
            }

        }
        else{
            Bundle na = new Bundle();
            na.putInt("id", group_id);
            na.putByte("type", (byte)3);
            na.putBoolean("isSpecial",true);
            Message nd = new Message();
            nd.what = 7;
            nd.setData(na);
            NoticeCleanupTask.pendingQueue.add(na);
            if (!NoticeCleanupTask.running) {
                new NoticeCleanupTask().startDeleteThread();
            }
        }
    }

    public void special_notice_group_create_res(int group_id, int list_count,
                                                byte result, byte[] url, byte[] org_info) {
        if(Constants.isSiyataAlarm){
            return;
        }
        Logger.log("lujingang", "special_notice_group_create_res (int)result=" + (int)result+"groupId="+list_count+"url="+new String(org_info).trim());
        CreateNoticeGroupActivity.responseReceived = true;
        if(CreateNoticeGroupActivity.resultHandler != null){
            Message m = new Message();
            m.what = 2;
            m.getData().putByte("result", result);
            m.getData().putBoolean("isSpecial",true);
            CreateNoticeGroupActivity.resultHandler.sendMessage(m);
        }
    }

    public void special_notice_group_delete_res(int version_id, byte result) {
        if(Constants.isSiyataAlarm){
            return;
        }
        try{
            String fengeId = NoticeSender.pendingMapAlt.get(""+version_id);
            if(result == (byte)0x01 && fengeId != null){
                if(MainActivity.mainHandler != null){
                    Message msg=new Message();
                    msg.what=89;
                    msg.getData().putString("groupId", fengeId);
                    msg.getData().putBoolean("isSpecial",true);
                    MainActivity.mainHandler.sendMessage(msg);
                }
            }
        }catch(Exception e){
        }
        Logger.log("lujingang", "special_notice_group_delete_res result=" + (int)result);
        Message m = new Message();
        m.getData().putByte("result", result);
        m.getData().putBoolean("isSpecial",true);
        m.what = 2;
        if(GrroupDetailsActivity.uiHandler != null){
            m.what = 1;
            GrroupDetailsActivity.uiHandler.sendMessage(m);
        }

    }

    public void special_notice_group_list_res(int resultType, int list_count,
                                              byte[] list) {
        if(Constants.isSiyataAlarm){
            return;
        }
        is_special_notice_group_list_res = true;
        special_notice_group_list_res_time = System.currentTimeMillis();
         Logger.log("lujingang", "special_notice_group_list_res listCnt="+list_count+"list.size="+list.length);

        Message m = new Message();
        Bundle data = new Bundle();
        m.what = 17;
        data.putInt("listCnt", list_count);
        data.putByteArray("list", list);
        m.setData(data);
        Handler dialogHandler = BackgroundViewModel.dialogHandler;
        if(dialogHandler != null){
            dialogHandler.sendMessage(m);
        }
    }


    public void special_notice_group_modify_res(int resultType, byte result,
                                                byte[] conf_id, byte[] updateUrl) {
        if(Constants.isSiyataAlarm){
            return;
        }
        Logger.log("lujingang", "special_notice_group_modify_res result=" + (int)result + "url=" + new String(updateUrl).trim());
        CreateNoticeGroupActivity.responseReceived = true;
        if(CreateNoticeGroupActivity.resultHandler!=null){
            Bundle msg=new Bundle();
            msg.putByte("result", result);
            msg.putByteArray("time", conf_id);
            msg.putByteArray("url", updateUrl);
            Message m=new Message();
            m.setData(msg);
            m.what = 3;
            CreateNoticeGroupActivity.resultHandler.sendMessage(m);
        }
    }

    public void special_notice_info(int totalCount, byte[] packet,int index, byte[] data) {
        if(Constants.isSiyataAlarm){
            return;
        }
        if(BusinessLoginActivity.logStream !=null){
            Date date = new Date();
            //将字符串写入到文件中
            String txt = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date))+"special_notice_info nId:"+index+"groupId="+totalCount+"\r\n";


            try {
                BusinessLoginActivity.logStream.write(txt.getBytes(), 0, txt.getBytes().length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] messageIdBytes = new byte[30];
        JniRequestSender.msgProxy.get_current_msgId(messageIdBytes);
        if(BusinessLoginActivity.loginResult == 0)
        {
            return;
        }
        byte[] byteCount = new byte[4];
        System.arraycopy(data, 0, byteCount, 0, 4);
        int remarkLen = ByteUtil.bytesToInt(byteCount, 0);
        if (remarkLen < 0 || remarkLen > data.length - 12) {
            Logger.log("lujingang", "special_notice_info invalid remark length data.len=" + data.length + "len=" + remarkLen);
            return;
        }
        byte[] remark_arr = new byte[remarkLen];
        System.arraycopy(data, 4, remark_arr, 0, remarkLen);

        byte[] time_arr = new byte[8];
        System.arraycopy(data, remarkLen+4, time_arr, 0, 8);
        Logger.log("lujingang", "special_notice_info noticeId=" + index+"name="+new String(packet).trim());
        double id = index;

        byte[] senderShortNumBytes = new byte[8];
        try{
            System.arraycopy(data, remarkLen+16, senderShortNumBytes, 0, 8);

        }catch (Exception e){
            Logger.log("lujingang", "special_notice_info eee  "+"data.len="+data.length+"len="+remarkLen +"e="+e.toString()+e.getMessage());

        }

        Logger.log("lujingang", "special_notice_info senderShortNumBytes="+ByteUtil.byteToLong(senderShortNumBytes));


        long senderShortNum = ByteUtil.byteToLong(senderShortNumBytes);
        long time = ByteUtil.byteToLong(time_arr);
        IncidentInfo incidentInfo = new IncidentInfo();//将incidentinfo充当noticeinfo
        incidentInfo.setUpdateTime(totalCount);
        incidentInfo.setDescription(senderShortNum+"");
        incidentInfo.setLatitude(id);//存储msg_id
        incidentInfo.setRemark(new String(remark_arr).trim());
        incidentInfo.setTimestamp(time);
        incidentInfo.setTitle(totalCount+" "+id);
        incidentInfo.setReportCount(4);
        incidentInfo.setNote(new String(packet).trim());//组名称
        incidentInfo.setDeleted(true);
        Bundle b = new Bundle();
        b.putSerializable("internalNotice", incidentInfo);
        b.putString("tag", "special_notice");
        b.putByteArray("confirmMessageId",messageIdBytes);
        try{
            NoticeHandler.pendingBundles.add(b);
            if (NoticeHandler.noticeRunning==false)
            {
                NoticeHandler noticeHandler = new NoticeHandler();
                b.putBoolean("is_sys_info",true);
                noticeHandler.processNotices();
            }
        }catch (Exception e){
        }
    }

    public void special_text_notice_send_res(int seq, int id, byte result,
                                             int size, byte[] extend) {
        if(Constants.isSiyataAlarm){
            return;
        }
        byte[] time_outs_arr = new byte[4];
        if(size >= 16) {
            System.arraycopy(extend, 12, time_outs_arr, 0, 4);
        }
        int time_outs = ByteUtil.bytesToInt(time_outs_arr,0);
        Logger.log("lujingang", "special_text_notice_send_res result="+(int)result+"flag="+ JniRequestSender.sharedText
                + "externSize="+size+"time="+time_outs);
        Message m = new Message();
        m.what = 2;
        Bundle b = new Bundle();
        b.putByte("result", result);
        b.putInt("time", time_outs);//超时时间
        b.putInt("seq", seq);
        b.putInt("id", id);
        m.setData(b);
        if(JniRequestSender.sharedText.equals("InternalNoticeActiviy")){
            Logger.log("lujingang", "special_text_notice_send_res result2="+(int)result+"flag="+JniRequestSender.sharedText);
            m.what = 5;
            if(InternalNoticeSendActivity.sendHandler != null) {
                InternalNoticeSendActivity.sendHandler.sendMessage(m);
            }
        }
    }

    public void stun_turn_addr_res(byte[] url, byte[] time_Out) {
        if(Constants.isSiyataAlarm){
            return;
        }
    }

	/**
	 * Turns incoming message callbacks into handler messages, queued bundles and follow-up requests.
	 * All work is skipped when Constants.isSiyataAlarm is set, except a reduced form of
	 * synchronous_data_res.
	 */

	public void sys_info(int id, byte type, long sNumSender, int msgLen, byte[] MsgContent, byte[] time,
			int reportCount) {
		// The log line is wrapped so that a null MsgContent cannot stop the notice from being
		// handled.
		try{
			DebugLog.log("sys_info" , "id="+id+"type="+type+"msg="+new String(MsgContent).trim());
		}catch(Exception e){}
		if(Constants.isSiyataAlarm){
			return;
		}
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putByte("type", type);
			bundle.putLong("sNumSender", sNumSender);
			bundle.putInt("msgLen", msgLen);
			bundle.putByteArray("msg", MsgContent);
			bundle.putByteArray("time", time);
			Message msg = new Message();
			msg.setData(bundle);
			// Filled by get_current_msgId. Trailing padding is removed with trim() wherever the id
			// is logged.
			byte[] confirmMessageId = new byte[30];
			
			JniRequestSender.msgProxy.get_current_msgId(confirmMessageId);
			if(type == 1){
				msg.what = 1;
				if(BackgroundViewModel.backgroundHandler!=null){
					BackgroundViewModel.backgroundHandler.sendMessage(msg);
				}
				
			}else if(type == 2){
				DebugLog.log("lujingang", "sys confirmMessageId="+new String(confirmMessageId).trim()+"tire="+BusinessLoginActivity.loginResult);

				// Type 2 notices are dropped when loginTier is 0.
				if(BusinessLoginActivity.loginResult == 0){
					return;
				}
				// IncidentInfo fields carry the raw callback values: reportCount as the update
				// time, the sender number as the description, and id as the latitude. The title
				// joins reportCount and id, so reportCount 2 and id 15 give "2 15". The report
				// count is fixed at 4.
				IncidentInfo incidentInfo = new IncidentInfo();
				incidentInfo.setUpdateTime(reportCount);
				incidentInfo.setDescription(sNumSender+"");
				incidentInfo.setLatitude(id);
				incidentInfo.setRemark(new String(MsgContent).trim());
				incidentInfo.setTimestamp(ByteUtil.byteToLong(time));
				incidentInfo.setTitle(reportCount+" "+id);
				incidentInfo.setReportCount(4);
				Message m = new Message();
				Bundle b = new Bundle();
				b.putSerializable("internalNotice", incidentInfo);
				b.putByteArray("confirmMessageId", confirmMessageId);
				m.what = 4;
				m.setData(b);
				// The bundle is queued before the running check, so a processor that is already
				// running picks it up. "is_sys_info" is set only on the bundle whose call starts a
				// new processor.
				NoticeHandler.pendingBundles.add(b);
				if(!NoticeHandler.noticeRunning){
					NoticeHandler noticeHandler = new NoticeHandler();
					b.putBoolean("is_sys_info", true);
					noticeHandler.processNotices();
				}
			}else if(type == 3){
				if(NoticeSender.senderHandler!=null){
					// Message 14 is delayed by one second, not sent at once.
					NoticeSender.senderHandler.sendEmptyMessageDelayed(14, 1000);
				}
			}
		} catch (Exception e) {

		}
	}
	public void taskm_close_info(int id, int msgLen, byte[] msg){
		if(Constants.isSiyataAlarm){
			return;
		}
		DebugLog.log("lujingang", "taskm_close_info="+new String(msg));
		Bundle b = new Bundle();
		b.putByteArray("data", msg);
		b.putInt("messageType", 3);
		// The close report is queued, and a new processor is started only if none is running.
		// Otherwise the running one drains the queue.
		CollaborativeReportHandler.pendingBundles.add(b);
		if(!CollaborativeReportHandler.collaborativeDelRunning){
			new CollaborativeReportHandler().processPending();
		}
	}

	public void synchronous_data_res(int msgSeq, int len, byte[] info) {
		DebugLog.log("lujingang", ""+"synchronous_data_res len="+len+"msgSeq="+msgSeq);
		// A response needs at least the 2-byte unit count.
		if(info == null || info.length < 2){
			return;
		}
		if(Constants.isSiyataAlarm){
			// Siyata mode parses the same unit layout but handles only check-in units. It returns
			// before any cache is cleared.
			byte[] units_d = new byte[2];
			System.arraycopy(info, 0, units_d, 0, 2);
			int units = ByteUtils.readUnsignedShort(units_d, 0);
			ConcurrentHashMap<String, Boolean> activies = new ConcurrentHashMap<String, Boolean>();
			if(units > 0){
				int offset = 2;
				// Each unit: 1-byte sequence type, 2-byte payload length, then the payload
				for(int i = 0; i < units; i++){
					// A unit header is 3 bytes. Parsing stops once the header or payload would run
					// past the end of info. Units already handled keep their effect.
					if(offset + 3 > info.length){
						break;
					}
					byte[] seq = new byte[1];
					System.arraycopy(info, offset, seq, 0, 1);
					byte[] msg_length = new byte[2];
					System.arraycopy(info, offset+1, msg_length, 0, 2);
					int length = ByteUtils.readUnsignedShort(msg_length, 0);
					if(length < 0 || length > info.length - offset - 3){
						break;
					}
					byte[] message = new byte[length];
					System.arraycopy(info, offset+3, message, 0, length);
					offset+=3+length;
					Logger.log("lujingang", "synchronous_data_res seq[0]="+seq[0]);

					switch (seq[0]) {
					case 4:
					{
						// Payload layout is a 2-byte count, then 16-byte entries, each an 8-byte
						// group id followed by an 8-byte timestamp. Entry k spans bytes 2+16k to
						// 18+16k, so a count of 2 needs 34 bytes.
						if(message.length < 2){
							break;
						}
						byte[] activity_number = new byte[2];
						System.arraycopy(message, 0, activity_number, 0, 2);
						int number = ByteUtils.readUnsignedShort(activity_number, 0);
						int pos = 0;
						for(int activities_units = 0; activities_units < number; activities_units++){
							if(pos + 18 > message.length){
								break;
							}
							byte[] activity_groupId = new byte[8];
							System.arraycopy(message, pos+2, activity_groupId, 0, 8);
							ByteUtils.bytesToLong(activity_groupId, 0);
							byte[] activity_timeStamp = new byte[8];
							System.arraycopy(message, pos+10, activity_timeStamp, 0, 8);
							ByteUtils.bytesToLong(activity_timeStamp, 0);
							pos+=16;
						}
						break;
					}
					case 9:
						// This case has no bounds check. An out-of-range copy throws, is caught,
						// and skips the rest of this unit only.
						try{
							byte[] checkin_number = new byte[2];
							System.arraycopy(message, 0, checkin_number, 0, 2);
							int number = ByteUtils.readUnsignedShort(checkin_number, 0);
							int pos = 0;
							for(int checkinunits = 0; checkinunits < number; checkinunits++){
								byte[] checkin_groupId = new byte[8];
								System.arraycopy(message, pos+2, checkin_groupId, 0, 8);
								long  checkin_gid = ByteUtils.bytesToLong(checkin_groupId, 0);
								byte[] checkin_timeStamp = new byte[8];
								System.arraycopy(message, pos+10, checkin_timeStamp, 0, 8);
								long checkin_timestamp = ByteUtils.bytesToLong(checkin_timeStamp, 0);
								Logger.log("lujingang", "synchronous_data_res groupId="+checkin_gid+"checkInId="
										+checkin_timestamp);
								pos+=16;
								try{
									JSONObject j = new JSONObject();
									j.put("group_id", checkin_gid);
									JniRequestSender.sendCheckInStatusReq(j.toString());
								}catch(JSONException e){e.printStackTrace();}
								
							}
						}catch(Exception e){
							DebugLog.log("lujingang", ""+"synchronous_data_res checkIn error="+e.toString());

						}
						break;
					default:
						break;
					}
				}
			}
			return;
		}
		byte[] units_d = new byte[2];
		System.arraycopy(info, 0, units_d, 0, 2);
		// If the count reads as zero or negative, no unit is parsed. The caches below are still
		// cleared and the screens at the end are still refreshed.
		int units = ByteUtil.bytesToShort(units_d, 0);
		// The caches are cleared before parsing, so this response replaces the earlier sync state
		// instead of adding to it.
		Constants.ongoingCollaborativeReports.clear();
		Constants.ongoingCollaborativeReportsGroupTimestamps.clear();
		Constants.taskMToDoCount.clear();
		Constants.assessThreatToDoCount.clear();
		Constants.assessSiteToDoCount.clear();
		MainActivity.groupSyncCache.clear();
		is_synchronous_data_res = true;
		MainActivity.groupSyncStates.clear();
		// Group names collected from every group details unit of this response
		ConcurrentHashMap<String, String> activies = new ConcurrentHashMap<String, String>();
		if(units > 0){
			int offset = 2;
			for(int i = 0; i < units; i++){
				if(offset + 3 > info.length){
					break;
				}
				byte[] seq = new byte[1];
				System.arraycopy(info, offset, seq, 0, 1);
				byte[] msg_length = new byte[2];
				System.arraycopy(info, offset+1, msg_length, 0, 2);
				// The mask keeps lengths above 32767 positive, so the range check below is
				// meaningful for them.
				int length = ByteUtil.bytesToShort(msg_length, 0) & 0xFFFF;
				if(length > info.length - offset - 3){
					break;
				}
				byte[] message = new byte[length];
				System.arraycopy(info, offset+3, message, 0, length);
				offset+=3+length;
				Logger.log("lujingang", "synchronous_data_res seq[0]="+seq[0]);

				switch (seq[0]) {
				case 3:
				{
					if(message.length < 2){
						break;
					}
					byte[] panic_number = new byte[2];
					System.arraycopy(message, 0, panic_number, 0, 2);
					int number = ByteUtil.bytesToShort(panic_number, 0);
					int pos = 0;
					for(int panicUnits = 0; panicUnits < number; panicUnits++){
						// Same 16-byte entry layout as above. A short payload ends this unit's
						// loop without an exception.
						if(pos + 18 > message.length){
							break;
						}
						byte[] panic_groupId = new byte[8];
						System.arraycopy(message, pos+2, panic_groupId, 0, 8);
						long panic_gid = ByteUtil.bytesToLong(panic_groupId, 0);
						byte[] panic_timeStamp = new byte[8];
						System.arraycopy(message, pos+10, panic_timeStamp, 0, 8);
						pos+=16;
						long panic_timestamp = ByteUtil.bytesToLong(panic_timeStamp, 0);
						NoticeSender.requestEmergencyStatus(ByteUtil.longToByte(panic_gid));
						Logger.log("lujingang", "synchronous_data_res panic groupId="+panic_gid+"groupTimeStamp="
								+panic_timestamp);
					}
					break;
				}
				case 5:
				{
					if(message.length < 2){
						break;
					}
					byte[] reunification_number = new byte[2];
					System.arraycopy(message, 0, reunification_number, 0, 2);
					int number = ByteUtil.bytesToShort(reunification_number, 0);
					int pos = 0;
					for(int reunificationUnits = 0; reunificationUnits < number; reunificationUnits++){
						if(pos + 18 > message.length){
							break;
						}
						byte[] reunification_groupId = new byte[8];
						System.arraycopy(message, pos+2, reunification_groupId, 0, 8);
						long  reunification_gid = ByteUtil.bytesToLong(reunification_groupId, 0);
						byte[] reunification_timeStamp = new byte[8];
						System.arraycopy(message, pos+10, reunification_timeStamp, 0, 8);
						long reunification_timestamp = ByteUtil.bytesToLong(reunification_timeStamp, 0);
						Logger.log("lujingang", "synchronous_data_res reunification groupId="+reunification_gid+" timeStamp="
								+reunification_timestamp);
						NoticeSender.requestReunificationStatus(reunification_gid);
						pos+=16;
					}
					break;
				}
				case 4:
				{
					if(message.length < 2){
						break;
					}
					byte[] activity_number = new byte[2];
					System.arraycopy(message, 0, activity_number, 0, 2);
					int number = ByteUtil.bytesToShort(activity_number, 0);
					int pos = 0;
					boolean isClear = false;
					for(int activities_units = 0; activities_units < number; activities_units++){
						if(pos + 18 > message.length){
							break;
						}
						byte[] activity_groupId = new byte[8];
						System.arraycopy(message, pos+2, activity_groupId, 0, 8);
						long activity_gid = ByteUtil.bytesToLong(activity_groupId, 0);
						byte[] activity_timeStamp = new byte[8];
						System.arraycopy(message, pos+10, activity_timeStamp, 0, 8);
						long activity_timestamp = ByteUtil.bytesToLong(activity_timeStamp, 0);
						Logger.log("lujingang", "synchronous_data_res alert groupId="+activity_gid+"groupTimeStamp="
								+activity_timestamp);

						pos+=16;
						// A non-zero timestamp fetches alert details. A zero timestamp clears that
						// group's alert members instead.
						if(activity_timestamp!=0){
							try{
								JSONObject object = new JSONObject();
								object.put("group_id", activity_gid);
								object.put("app_version_code", 330);
								NoticeSender.sendNoticeGroupAlertStatusReq(object.toString());
							}catch(Exception e){
							}
						}else{
							if(MainActivity.alertMembersMap.get(activity_gid+"")!=null){
								MainActivity.alertMembersMap.get(activity_gid+"").clear();
								isClear = true;
							}
						}

					}
					// Screens are refreshed once after all entries, and only if some group was
					// cleared.
					if(isClear){
						if(Constants.mContext!=null&&Constants.mContext instanceof ChooseChatMemberActivity){
							if(ChooseChatMemberActivity.handler!=null)ChooseChatMemberActivity.handler.sendEmptyMessage(5);
						}
						if(MainActivity.mainHandler!=null)	MainActivity.mainHandler.sendEmptyMessage(27);
						Logger.log("lujingang", "EmergancyStatue updateadapter1");
						if(NoticeGroupsActivity.noticeHandler!=null){
							Logger.log("lujingang", "EmergancyStatue updateadapter2 size="+MainActivity.alertGroups.size());

							NoticeGroupsActivity.noticeHandler.sendEmptyMessageDelayed(6, 500);
						}
						if(Constants.mContext!=null&&Constants.mContext instanceof OngoingAlertActivity){
							if(OngoingAlertActivity.messageHandler!=null)OngoingAlertActivity.messageHandler.sendEmptyMessage(3);
						}else if(Constants.mContext!=null&&Constants.mContext instanceof ChatActivity){
							if(ChatActivity.chatHandler!=null)ChatActivity.chatHandler.sendEmptyMessage(18);
						}
						
					
					}
					break;
				}
				case 10:
				{
					if(message.length < 2){
						break;
					}
					byte[] activity_number1 = new byte[2];
					System.arraycopy(message, 0, activity_number1, 0, 2);
					int number1 = ByteUtil.bytesToShort(activity_number1, 0);
					Logger.log("lujingang", "synchronous_data_res len="+length);
					// Entries here are 8-byte group ids with no timestamp. Entry k spans bytes
					// 2+8k to 10+8k.
					int i1 = 0;
					List<Long> gids = new ArrayList<Long>();
					for(int activities_units = 0; activities_units < number1; activities_units++){
						if(i1 + 10 > message.length){
							break;
						}
						byte[] activity_groupId = new byte[8];
						System.arraycopy(message, i1+2, activity_groupId, 0, 8);
						long activity_gid = ByteUtil.bytesToLong(activity_groupId, 0);
						String groupName = MainActivity.groupNames.get(activity_gid+"");
						
						if(groupName!=null){
							activies.put(activity_gid+"", groupName);
						}else{
							// An empty string is stored for a group with no known name, because
							// ConcurrentHashMap rejects null values.
							activies.put(activity_gid+"", "");
							
						}
						gids.add(activity_gid);
						i1+=8;
						Logger.log("lujingang", "synchronous_data_res groupId="+activity_gid);

						if(Constants.isInGroup){
							if(Constants.mContext!=null&&Constants.mContext instanceof RosterEventActivity){
								// The roster screen is signalled when the open group is in the
								// list but has no known name yet.
								if(Constants.inGroupId==activity_gid){
									String name = MainActivity.groupNames.get(activity_gid+"");
									if(name==null){
										if(RosterEventActivity.reloadHandler!=null)RosterEventActivity.reloadHandler.sendEmptyMessage(1);
									}
								}
							}
						}


					}
					if(Constants.isInGroup){
						if(Constants.mContext!=null&&Constants.mContext instanceof RosterEventActivity){
							String name = MainActivity.groupNames.get(Constants.inGroupId+"");
							String name1 = activies.get(Constants.inGroupId+"");
								
							// The roster screen is also signalled when the open group had a name
							// but is absent from the new list.
							if(name!=null){
								if(name1==null){
									if(RosterEventActivity.reloadHandler!=null)RosterEventActivity.reloadHandler.sendEmptyMessage(1);
								}
							}
						}
					}
					// groupNames is replaced wholesale. Groups missing from every group unit of
					// this response lose their names.
					MainActivity.groupNames.clear();
					MainActivity.groupNames.putAll(activies);
					try{
					// Group details are requested only when at least one id was parsed.
					if(gids.size()>0){
						NoticeSender.sendRosterDetailsRequest(gids);
					}
					}catch(Exception e){}
					break;
				}
				case 8:

					// This case has no bounds check. A truncated payload throws, and only the rest
					// of this unit is skipped.
					try{
						byte[] activity_number2 = new byte[2];
						System.arraycopy(message, 0, activity_number2, 0, 2);
						int number2 = ByteUtil.bytesToShort(activity_number2, 0);
						int i2 = 0;

						for(int activities_units = 0; activities_units < number2; activities_units++){
							byte[] activity_groupId = new byte[8];
							System.arraycopy(message, i2+2, activity_groupId, 0, 8);
							long activity_gid = ByteUtil.bytesToLong(activity_groupId, 0);
							byte[] activity_timeStamp = new byte[8];
							System.arraycopy(message, i2+10, activity_timeStamp, 0, 8);
							long activity_timestamp = ByteUtil.bytesToLong(activity_timeStamp, 0);
							Logger.log("lujingang", "synchronous_data_res tip groupId="+activity_gid+"timestamp="+activity_timestamp);
							i2+=16;
							NoticeSender.requestGroupTipStatus(activity_gid);
						}

					}catch(Exception e){
						Logger.log("lujingang", "synchronous_data_res tip error="+e.toString());

					}
					break;
				case 9:
					try{
						byte[] checkin_number = new byte[2];
						System.arraycopy(message, 0, checkin_number, 0, 2);
						int number = ByteUtil.bytesToShort(checkin_number, 0);
						int pos = 0;
						for(int checkinunits = 0; checkinunits < number; checkinunits++){
							byte[] checkin_groupId = new byte[8];
							System.arraycopy(message, pos+2, checkin_groupId, 0, 8);
							long  checkin_gid = ByteUtil.bytesToLong(checkin_groupId, 0);
							byte[] checkin_timeStamp = new byte[8];
							System.arraycopy(message, pos+10, checkin_timeStamp, 0, 8);
							long checkin_timestamp = ByteUtil.bytesToLong(checkin_timeStamp, 0);
							Logger.log("lujingang", "synchronous_data_res groupId="+checkin_gid+"checkInId="
									+checkin_timestamp);
							pos+=16;
							// Both the check-in details and the check-in status are requested for
							// each group.
							NoticeSender.requestCheckInDetail("{\"group_id\":" + checkin_gid + "}");
							NoticeSender.sendCheckInStatus("{\"group_id\":" + checkin_gid + "}");
						}
					}catch(Exception e){
						DebugLog.log("lujingang", ""+"synchronous_data_res checkIn error="+e.toString());

					}
					break;
				case 12:
					try{
						JSONObject jsonObject = new JSONObject();
						JSONObject jsonObject1 = new JSONObject(new String(message));
						Logger.log("lujingang", "synchronous_data_res taskm"+new String(message));
						JSONArray  array = jsonObject1.getJSONArray("taskm");
						JSONArray gs = new JSONArray();
						for(int j = 0; j < array.length(); j++){
							long id = array.getJSONObject(j).getLong("group_id");
							gs.put(id);
						}
						// All task group ids go out in a single request, and only when the array
						// is not empty.
						if(gs.length()>0){
						jsonObject.put("group_ids", gs);
						
						NoticeSender.requestUnreadOngoingTasks(jsonObject.toString());
						}
					}catch(Exception e){
						Logger.log("lujingang", "synchronous_data_res error"+e.toString());
						e.printStackTrace();
					}
					break;
				case 13:
					try{	
						JSONObject jsonObject = new JSONObject(new String(message));
						Logger.log("lujingang", "synchronous_data_res assessment"+new String(message));
						JSONArray  array = jsonObject.getJSONArray("site_assessment");
						for(int j = 0; j < array.length(); j++){
							long id = array.getJSONObject(j).getLong("group_id");
							// Site assessments use kind 1. Threat assessments below use kind 2.
							NoticeSender.requestGroupAssessmentUnread(id, 1);
						}
					}catch(Exception e){
						Logger.log("lujingang", "synchronous_data_res error"+e.toString());
						e.printStackTrace();
					}
					
					break;
				case 14:
					try{	
						JSONObject jsonObject = new JSONObject(new String(message));
						Logger.log("lujingang", "synchronous_data_res assessment"+new String(message));
						JSONArray  array = jsonObject.getJSONArray("threat_assessment");
						for(int j = 0; j < array.length(); j++){
							long id = array.getJSONObject(j).getLong("group_id");
							NoticeSender.requestGroupAssessmentUnread(id, 2);
						}
					}catch(Exception e){
						Logger.log("lujingang", "synchronous_data_res error"+e.toString());
						e.printStackTrace();
					}
					break;
				case 15:
					try{	
						byte[] activity_number2 = new byte[2];
						System.arraycopy(message, 0, activity_number2, 0, 2);
						int number2 = ByteUtil.bytesToShort(activity_number2, 0);
						int i2 = 0;

						for(int activities_units = 0; activities_units < number2; activities_units++){
							byte[] activity_groupId = new byte[8];
							System.arraycopy(message, i2+2, activity_groupId, 0, 8);
							long activity_gid = ByteUtil.bytesToLong(activity_groupId, 0);
							i2+=8;
							// Share mode is sent only for groups already in groupEntities. Unknown
							// ids are skipped.
							GroupEntity groupEntity = MainActivity.groupEntities.get(activity_gid+"");
								if(groupEntity!=null){
									NoticeSender.sendGroupShareMode(activity_gid, groupEntity.getShareMode());
								}
						
						}
					}catch(Exception e){
						Logger.log("lujingang", "error="+e.toString());
					}
					break;
				default:
					break;

				}
			}
		}
		
		// These refreshes run after every non-Siyata response, even one that had no units or
		// stopped early.
		if(NoticeGroupsActivity.noticeHandler!=null){
			NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
		}
		if(Constants.isInGroup){
			if(ChatActivity.chatHandler!=null){
				ChatActivity.chatHandler.sendEmptyMessage(106);
			}
		}
	}

	public void taskm_count_update_info(int msg_id, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		try {
			String strRet = new String(data);
			DebugLog.log("lujingang", "taskm_count_update_info jsonStr=" + strRet);

			JSONObject jsonObject = new JSONObject(strRet);


			// getLong throws JSONException when "group_id" is absent, which skips every
			// notification below.
			long group_id = jsonObject.getLong("group_id");

			// Wraps the single id in the list form handler 109 reads, e.g. group_id 42 gives
			// {"group_ids":[42]}.
			JSONObject domain_list_json = new JSONObject();
			JSONArray domainListJsonArray =  new JSONArray();
			domainListJsonArray.put(group_id);
			domain_list_json.put("group_ids",domainListJsonArray);

			Message msg = new Message();
			msg.what = 109;
			Bundle bundle = msg.getData();
			bundle.putString("groupsJson", domain_list_json.toString());
			if (MainActivity.mHandler != null) {
				MainActivity.mHandler.sendMessage(msg);
			}
			if (Constants.mContext != null && Constants.mContext instanceof TeamXManagerMainActivity && TeamXManagerMainActivity.uiHandler != null) {
				// TeamX screens are refreshed only when the updated group is the chat group
				// currently open.
				if (ChatActivity.currentGroup != null) {
					if (group_id == ChatActivity.currentGroup.getGroupId()) {
						TeamXManagerMainActivity.uiHandler.sendEmptyMessage(7);
					}
				}
			} else if (Constants.mContext != null && Constants.mContext instanceof MemberRoleTeamxMainActivity) {
				if (ChatActivity.currentGroup == null) {
					return;
				}
				if (group_id == ChatActivity.currentGroup.getGroupId()) {
					// An exception from one listener ends the loop, so later listeners are not
					// called for this update.
					try {
						for (int i = 0; i < MainActivity.subTaskListeners.size(); i++) {
							MainActivity.subTaskListeners.get(i).onSubTaskChanged(0,0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void taskm_previous_task_completed_info(int msg_id, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		DebugLog.log("lujingang", "taskm_close_info=" + new String(data));
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		bundle.putInt("messageType", 5);
		// Same queue pattern as the other taskm handlers; messageType tells the queue which event
		// this is: 1 start, 2 status submit, 4 assignee edit, 5 previous task completed.
		CollaborativeReportHandler.pendingBundles.add(bundle);
		if (!CollaborativeReportHandler.collaborativeDelRunning) {
			new CollaborativeReportHandler().processPending();
		}

	}

	public void taskm_start_info(int msg_id, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		DebugLog.log("lujingang", "taskm_start_info=" + new String(data));
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		bundle.putInt("messageType", 1);
		CollaborativeReportHandler.pendingBundles.add(bundle);
		if (!CollaborativeReportHandler.collaborativeDelRunning) {
			new CollaborativeReportHandler().processPending();
		}
	}

	public void template_chat_group_end_res(int msg_id, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		String send_res_json = new String(data);
		Logger.log("lujingang", "TEMPLATE_CHAT_GROUP_EDN_RES jsonData=" + send_res_json);


		if (ChatActivity.mHandler != null) {
			Message msg = new Message();
			msg.what = 143;
			msg.getData().putString("data", send_res_json);
			ChatActivity.mHandler.sendMessage(msg);
		}
	}

	public void taskm_task_status_submit_info(int msg_id, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		DebugLog.log("lujingang", "taskm_task_status_submit_info=" + new String(data));
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		bundle.putInt("messageType", 2);
		CollaborativeReportHandler.pendingBundles.add(bundle);
		if (!CollaborativeReportHandler.collaborativeDelRunning) {
			new CollaborativeReportHandler().processPending();
		}
	}

	public void taskm_task_assignee_edit_info(int msg_id, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		DebugLog.log("lujingang", "taskm_task_assignee_edit_info=" + new String(data));
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		bundle.putInt("messageType", 4);
		CollaborativeReportHandler.pendingBundles.add(bundle);
		if (!CollaborativeReportHandler.collaborativeDelRunning) {
			new CollaborativeReportHandler().processPending();
		}
	}

	/**
	 * Only a silence_time newer than the last one applied changes the mute state, so older or
	 * repeated alerts never undo a later mute change. In Siyata alarm mode only that state is
	 * updated and no alert is queued.
	 */
	public void v50_biz_alert_info(int len, byte[] data, int silence_mode, long silence_time, int releasedSoundMode) {
		if (Constants.isSiyataAlarm) {
			if (local_silence_time < silence_time) {
				local_silence_time = silence_time;
				if (silence_mode == 1) {
					if (DeviceInfo.retryCount == 0) {
						DeviceInfo.lastErrorCode = 1;
					} else {
						DeviceInfo.retryCount = 1;
					}
				} else {
					DeviceInfo.retryCount = 0;
					DeviceInfo.lastErrorCode = 0;
				}
			}
			return;
		}
		if (Constants.softClientType != 1) {
			return;
		}
		{
			// A releasedSoundMode of 0 is replaced by 2 before it is logged and queued.
			if (releasedSoundMode == 0) {
				releasedSoundMode = 2;
			}
			// With the screen off, the wake lock is taken before message 101 is posted 3 seconds
			// later; if acquiring fails, nothing is posted.
			if (!Constants.isScreenOn) {
				if (MainActivity.mHandler!=null) {
					if (WakeLockUtil.revMessageAcquireWakeLock(MyApplication.getInstance())) {
						MainActivity.mHandler.sendEmptyMessageDelayed(101, 3 * 1000);
					}
				}
			}


			if (local_silence_time < silence_time) {
				local_silence_time = silence_time;
				// silence_mode 1 sets a mute flag; any other value clears both onLineMute and
				// currentOnLineMute.
				if (silence_mode == 1) {
					if (Constants.onLineMute == 0) {
						Constants.currentOnLineMute = 1;
					} else {
						Constants.onLineMute = 1;
					}
				} else {
					Constants.onLineMute = 0;
					Constants.currentOnLineMute = 0;
				}

				if (BusinessMainActivity.mainHandler != null) {
					BusinessMainActivity.mainHandler.sendEmptyMessage(31);
				}
				if (NoticeGroupsActivity.noticeHandler != null) {
					NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
				}
				if (FastAlertActivity.fastAlertHandler != null) {
					FastAlertActivity.fastAlertHandler.sendEmptyMessage(9);
				}
			}
			DebugLog.log("lujingang", "v5_0_biz_alert_info jsonLen=" + len + "releasedSoundMode=" + releasedSoundMode + "silence_mode=" + silence_mode + "silence_time=" + silence_time);
			Bundle bundle = new Bundle();
			// A null data still queues an alert, just without "alertJson".
			if (data != null) {
				DebugLog.log("lujingang", "v5_0_biz_alert_info json=" + new String(data));
				bundle.putString("alertJson", new String(data));
			}
			bundle.putBoolean("isAlertInfo", true);
			bundle.putInt("releasedSoundMode", releasedSoundMode);
			AlertInfoLoader alertQueueWorker = new AlertInfoLoader();
			// The bundle is queued first, and a worker starts only when none is running, so a
			// running worker picks it up instead.
			AlertInfoLoader.pendingAlerts.add(bundle);
			if (!AlertInfoLoader.running) {
				alertQueueWorker.startProcessing();
			}
		}
	}

	/**
	 * Does nothing beyond the Siyata check.
	 */
	public void v50_notice_group_panic_status_res(int msg_id, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
	}

	public void user_id_validation_query_res(int msg_id, int len, byte[] data) {
		Logger.log("zhujian", "user_id_validation_query_res len=" + len);
		if (Constants.isSiyataAlarm) {
			return;
		}
		if (Constants.mContext != null) {
			if (Constants.mContext instanceof GroupAddPersonActivity) {
				if (GroupAddPersonActivity.handler != null) {
					Message msg = Message.obtain();
					msg.what = 1;
					// The length is narrowed to short, so values above 32767 wrap, e.g. 40000
					// becomes -25536.
					msg.getData().putShort("len", (short) len);
					msg.getData().putByteArray("data", data);
					GroupAddPersonActivity.handler.sendMessage(msg);
				}
			} else if (Constants.mContext instanceof CircleEditActivity) {
				if (CircleEditActivity.messageHandler != null) {
					Message msg = Message.obtain();
					msg.what = 12;
					msg.getData().putShort("len", (short) len);
					msg.getData().putByteArray("data", data);
					CircleEditActivity.messageHandler.sendMessage(msg);
				}
			}
		}
	}

	public void tip_process_info_res(int msg_id, int len, byte[] data) {
		Logger.log("lujingang", "tip_process_info_res1 len=" + len);

		// The Siyata check sits inside the try, so in that mode the method returns before
		// TipTypeActivity is notified.
		try {
			if (Constants.isSiyataAlarm) {
				return;
			}
			TaskHandler.cancelTask(msg_id);
		} catch (Exception e) {
		}
		if (TipTypeActivity.uiHandler != null) {
			Logger.log("lujingang", "tip_process_info_res2 len=" + len);
			Message msg = new Message();
			msg.what = 13;
			msg.getData().putShort("len", (short) len);
			msg.getData().putByteArray("data", data);
			msg.getData().putInt("msgSeq", msg_id);
			TipTypeActivity.uiHandler.sendMessage(msg);
		}

	}

	public void vip_list_get_res(int msg_id, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		try {

			String strRet = new String(data).trim();
			DebugLog.log("lujingang", "vip_list_get_res jsonData=" + strRet);
			if (strRet != null && !strRet.equals("")) {
				JSONObject jsonObject = new JSONObject(strRet);

				JSONArray vip_array = jsonObject.getJSONArray("vip_list");

				String name;
				String vip_id;
				String type;
				// The map is cleared before refilling, so it holds only the latest list; a parse
				// error midway leaves it partly filled.
				Constants.avaliableVipList.clear();
				for (int i = 0; i < vip_array.length(); i++) {
					JSONObject jb = vip_array.getJSONObject(i);
					vip_id = jb.getString("vip_id").toString();
					name = jb.getString("name").toString();
					type = jb.getString("type").toString();

					UserInfo user=new UserInfo();
					user.setName(name);
					user.setType(Integer.parseInt(type));
					user.setVipId(vip_id);

					Logger.log("lujingang", "vip_list_get_res name="+name+"vip_id="+vip_id);
					// Keyed by vip_id, so a repeated id keeps the last entry.
					Constants.avaliableVipList.put(vip_id,user);
				}

			}
		} catch (Exception e) {
			Logger.log("lujingang", "vip_list_get_res error" + e.toString());
		}

		// Sent even when the list was empty or failed to parse.
		if (CreateGroupMainActivity.mHandler != null) {
			Message msg = new Message();
			msg.getData().putInt("msgSeq", msg_id);
			msg.what = 14;
			CreateGroupMainActivity.mHandler.sendMessage(msg);
		}
	}

	public void user_dir_get_res(int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
	}

	/**
	 * size carries the request sequence number, not a length; it is the key into pendingPasswords.
	 */
	public void user_info_set_res(int size, byte result, byte type) {
		if (Constants.isSiyataAlarm) {
			return;
		}

		try {
			Message msg = new Message();
			Bundle data1 = new Bundle();
			data1.putByte("result", result);
			data1.putByte("type", type);
			data1.putInt("msgSeq", size);
			msg.setData(data1);
			if (BusinessConfig.isSupportorganization) {
				// result 1 marks success; only then is the pending password stored.
				if(PasswordChangeActivity.pendingPasswords.get(""+size)!=null&&result==1) {
					// 修改密码成功：保存新密码并加密存储
					Constants.pwd = "" + PasswordChangeActivity.pendingPasswords.get("" + size);
					SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit();
					// The parked password is already encrypted, the form login keeps in Constants.pwd.
					String encryptedStr = Constants.pwd;

					// Stored encrypted under a key built from the account, so each account keeps
					// its own password.
					editor.putString(Constants.account+"encrypt_pwd", encryptedStr);
					// commit writes synchronously, so the password is saved before the screen is
					// told.
					editor.commit();
					DebugLog.log("user_info_set_res"," msgSeq="+size);
				}
			}

			// The screen is told only when the last request came from its password change.
			if (JniRequestSender.sharedText != null && JniRequestSender.sharedText.equals("PasswordChangeActivity_changePwd") && PasswordChangeActivity.userInfoHandler != null) {
				msg.what = 1;
				PasswordChangeActivity.userInfoHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			return;
		}
	}

	public void user_id_query_res(int msg_id, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
	}

	/**
	 * Routes native callbacks to screens through their static Handlers. Every callback returns at once
	 * while Constants.isSiyataAlarm is set.
	 */

	/**
	 * Parses a VIP verification payload: a 2-byte count, then count entries, each a 1-byte type, a
	 * 2-byte length and that many data bytes. The raw payload is then forwarded to the detail and
	 * group-creation screens.
	 */
	public void vip_verify_res(final int seq, int len, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
		try {
            // With len of zero or less nothing is parsed, but the handler forwarding below still
            // runs.
            if (len > 0) {
                byte[] bytesCount = new byte[2];
                System.arraycopy(data, 0, bytesCount, 0, 2);
                // Read as a short, so a count of zero or below skips the loop and leaves
                // vipUserMap untouched.
                int count = ByteUtil.bytesToShort(bytesCount, 0);

                Logger.log("lujingang", "VIP_VERIFY_RES count=" +count);

                // Entries start right after the count. Example: count=1 with type 0x04 and length
                // 5 puts the type at offset 2, the length at 3-4 and the data at 5-9, leaving
                // position at 10.
                int position = 2;

                UserInfo userInfo = new UserInfo();
                userInfo.setLastActiveTime(System.currentTimeMillis());

                String vipId = "";
                String logoUrl = "";
                long groupId = 0;


                String buildingName = "";

                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        byte[] bytesType = new byte[1];
                        System.arraycopy(data, position, bytesType, 0, 1);
                        byte type = bytesType[0];
                        position = position + 1;

                        byte[] bytesLen = new byte[2];
                        System.arraycopy(data, position, bytesLen, 0, 2);
                        position = position + 2;

                        int len1 = ByteUtil.bytesToShort(bytesLen, 0);
                        // A length that runs past the end of data makes arraycopy throw. The outer
                        // catch then skips everything after it, including the handler forwarding.
                        byte[] bytesData = new byte[len1];
                        System.arraycopy(data, position, bytesData, 0, len1);
                        // Position advances even for empty entries, so a zero-length entry is
                        // consumed but otherwise ignored.
                        position = position + len1;

                        if (len1 > 0) {
                            Logger.log("lujingang", "VIP_VERIFY_RES seq=" + type + "len=" + len1);
                            if (type == 0x01) {
                                int result = ByteUtil.bytesToInt(bytesData, 0);
                                Logger.log("lujingang", "VIP_VERIFY_RES result=" + result);
                            } else if (type == 0x02) {
                                // Fixed layout: a 32-byte name field, then three 4-byte ints at
                                // offsets 32, 36 and 40. This entry therefore needs at least 44
                                // bytes, and its values are only logged.
                                byte[] bytesUserName = new byte[32];
                                System.arraycopy(bytesData, 0, bytesUserName, 0, 32);
                                // vipUserId is read from the first 4 bytes of the same name field.
                                int vipUserId = ByteUtil.bytesToInt(bytesUserName, 0);
                                Logger.log("lujingang", "vip userName=" + new String(bytesUserName).trim() + "vipUserId=" + vipUserId);

                                byte[] bytesMaxGroupNum = new byte[4];
                                System.arraycopy(bytesData, 32, bytesMaxGroupNum, 0, 4);
                                int maxGroupNum = ByteUtil.bytesToInt(bytesMaxGroupNum, 0);
                                Logger.log("lujingang", "vip maxGroupNum=" + maxGroupNum);

                                byte[] bytesHasCreateNum = new byte[4];
                                System.arraycopy(bytesData, 36, bytesHasCreateNum, 0, 4);
                                int hasCreateNum = ByteUtil.bytesToInt(bytesHasCreateNum, 0);
                                Logger.log("lujingang", "vip hasCreateNum=" + hasCreateNum);

                                byte[] bytesMaxMemberNum = new byte[4];
                                System.arraycopy(bytesData, 40, bytesMaxMemberNum, 0, 4);
                                int maxMemberNum = ByteUtil.bytesToInt(bytesMaxMemberNum, 0);
                                Logger.log("lujingang", "vip groupMaxMemberNum=" + maxMemberNum);
                            }else if(type == 0x04){
                                logoUrl = new String(bytesData).trim();
                                Logger.log("lujingang", "logoUrl=" + logoUrl);

                                userInfo.setCity(logoUrl);

                            } else if(type == 0x0E) {
                                try {
                                    buildingName = new String(bytesData).trim();

                                    userInfo.setRealName(buildingName);
                                } catch (Exception e) {
                                }

                                Logger.log("lujingang", "vip_verify_res" +
                                        " buildingName="+buildingName);
                            }

                            else if(type == 0x0C) {
                                try {
                                    groupId = ByteUtil.bytesToLong(bytesData, 0);
                                } catch (Exception e) {
                                }

                                Logger.log("lujingang", "vip_verify_res" +
                                        " groupId="+groupId);

                            } else if(type == 0x0A) {
                                try {
                                    vipId = new String(bytesData).trim();

                                    userInfo.setRemark(vipId);
                                } catch (Exception e) {
                                }
                            } else if(type == 0x08) {
                                // Only the first byte is read. Values outside 1 to 8 set no flag.
                                byte supportType = bytesData[0];
                                if(supportType == 0x01) {
                                    userInfo.setFriend(true);
                                } else if(supportType == 0x02) {
                                    userInfo.setBlocked(true);
                                } else if(supportType == 0x03) {
                                    userInfo.setTop(true);
                                } else if(supportType == 0x04) {
                                    userInfo.setStar(true);
                                } else if(supportType == 0x05) {
                                    userInfo.setAdmin(true);
                                } else if(supportType == 0x06) {
                                    userInfo.setDeleted(true);
                                } else if(supportType == 0x07) {
                                    userInfo.setVerified(true);
                                } else if(supportType == 0x08) {
                                    userInfo.setNotify(true);
                                }
                                Logger.log("lujingang", "supportType=" + supportType);

                            } else if(type == 0x0B) {
                                    try {
                                        userInfo.setProvince(new String(bytesData).trim());
                                    } catch (Exception e) {
                                    }

                           } else if(type == 0x07) {
                                    // a malformed timestamp/url field is skipped
                                    try {
                                        // Example: 20 data bytes give an 8-byte timestamp and a
                                        // 12-byte URL. With fewer than 8 bytes the copy throws.
                                        byte[] bytesTimeStamp = new byte[8];
                                        System.arraycopy(bytesData, 0, bytesTimeStamp, 0, 8);
                                        long timeStamp = ByteUtil.bytesToLong(bytesTimeStamp, 0);
                                        byte[] bytesUrl = new byte[bytesData.length-8];
                                        System.arraycopy(bytesData, 8, bytesUrl, 0, bytesData.length-8);
                                        String url = new String(bytesUrl).trim();

                                        userInfo.setLastLoginTime(timeStamp);
                                        userInfo.setSignature(url);

                                        Logger.log("lujingang", "VIP_VERIFY_RES url=" + url+"timeStamp="+timeStamp);
                                    } catch (Exception e) {
                                    }

                           }

                            // This block runs after every non-empty entry, not once per response.
                            // Whichever of 0x0A and 0x04 comes first, the last write stores the
                            // final logoUrl under vipId.
                            Logger.log("lujingang", "VIP_VERIFY_RES vipUserId="+vip_verify_req_seq_map.get(seq+"")+"groupId="+groupId+"logoUrl="+logoUrl);
                            if(vipId != null) {
                                try {
                                    if(vipId.equals("")==false) {
                                        SharedPreferences Shared = MyApplication.getInstance().getSharedPreferences("VIP_Info",
                                                Activity.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = Shared.edit();
                                        if(logoUrl!=null) {
                                            GroupEntity group = new GroupEntity();
                                            group.setGroupLabel(logoUrl);
                                            editor.putString("" + vipId, logoUrl);
                                        }else{
                                            editor.remove("" + vipId);
                                        }
                                        editor.commit();
                                        // Key and value are both the vipId, so the map records
                                        // which VIP ids have had a response.
                                        vip_verify_res_seq_map.put(vipId,vipId);
                                    }
                                }catch (Exception e){

                                }
                            }
                         }
                    }

                    // The tip list is fetched only when entry 0x07 supplied a non-empty URL.
                    if(userInfo.getSignature()!=null && !userInfo.getSignature().equals("")){
                        VipUserRequester downloader = new VipUserRequester();
                        downloader.getTipList(userInfo.getSignature(),userInfo.getLastLoginTime(),userInfo.getRemark()+"");
                    }
                    vipUserMap.put(userInfo.getRemark()+"", userInfo);
                }

                Logger.log("lujingang", "vipIdres1="+vipId);
                // The chat screen is told to refresh (message 99) only when the open group's
                // remark matches this vipId.
                if (Constants.isInGroup && ChatActivity.currentGroup2 != null &&
                        ChatActivity.messageHandler != null &&
                        vipId.equals(""+ChatActivity.currentGroup2.getRemark()) ) {
                    Logger.log("lujingang", "vipIdres2="+vipId);
                    ChatActivity.messageHandler.sendEmptyMessage(99);
                }
            }
            // The detail screen receives only the response to the request it is waiting for. The
            // group-creation screen below gets every response.
            if (DetailsActivity.pendingOperation == seq
                    && DetailsActivity.messageHandler != null) {
                // The payload is passed on unparsed, with seq and len, so each screen decodes it
                // itself. The what code must match the receiving handler.
                Message msg = new Message();
                msg.getData().putByteArray("data", data);
                msg.getData().putInt("seq", seq);
                msg.getData().putInt("len", len);
                msg.what = 11;
                DetailsActivity.messageHandler.sendMessage(msg);
            }

            if(CreateGroupMainActivity.uiHandler != null) {
                Message msg = new Message();
                msg.getData().putByteArray("data", data);
                msg.getData().putInt("seq", seq);
                msg.getData().putInt("len", len);
                msg.what = 11;
                CreateGroupMainActivity.uiHandler.sendMessage(msg);
            }
		} catch (Exception e) {
            DebugLog.log("vip_verify_res error", "e="+e.toString());

		}
	}

    public void vod_epg_get_res(int seq, int num, byte[] data) {
        Logger.log("lujingang", "vod_epg_get_res num=" +num);
        if (Constants.isSiyataAlarm) {
            return;
        }
    }
    public void vod_recv_start_res(int seq, byte status,String p2p) {
        if (Constants.isSiyataAlarm) {
            return;
        }
    }

    public void vod_recv_stop_res(int seq, byte status) {
        if (Constants.isSiyataAlarm) {
            return;
        }
    }
    public void xmpp_rx_message(int msg_type, int ack_mode, int msg_len, byte[] msg, int msg_flags, long uTime, int msg_seq) {
        Logger.log("JNIMsgProxy", "xmpp_rx_message msg_type="+msg_type);
        if (Constants.isSiyataAlarm) {
            return;
        }
        // The message body is JSON text, decoded with the platform default charset.
        if(msg_type == 0x1498){

            try {
                String resultData = new String(msg);
                Logger.log("JNIMsgProxy", "alert_additional_status_res resultData="+resultData);

                JSONObject jsonObject = new JSONObject(resultData);

                int result = jsonObject.getInt("result");

                // Any result other than 1 stores nothing and triggers no refresh.
                if(result==1){

                    JSONArray alertArray = jsonObject.getJSONArray("alerts");
                    List<Alert> alertList = new ArrayList<Alert>();
                    for(int i=0;i<alertArray.length();i++){
                        // Each alert is parsed on its own, so a bad entry is skipped and the rest
                        // are still saved.
                        try {
                            JSONObject alertInfo = alertArray.getJSONObject(i);

                            long group_id = alertInfo.getLong("group_id");
                            long alert_id = alertInfo.getLong("alert_id");
                            // These two values are not kept. Reading them still means an alert
                            // lacking either key throws and is skipped.
                            int is_support_smart_eoc  = alertInfo.getInt("is_support_smart_eoc");
                            long eoc_event_id  = alertInfo.getLong("eoc_event_id");

                            Alert alert = new Alert();
                            // alert_id is kept in endTime and group_id in the tag. The full JSON
                            // object goes into the signature.
                            alert.setEndTime(alert_id);
                            alert.setTag(group_id+"");
                            alert.setSignature(alertInfo.toString());
                            alertList.add(alert);

                        } catch (JSONException e) {
                            Logger.log("JNIMsgProxy", "alert_additional_status_res1 error="+e.toString());

                            e.printStackTrace();
                        }
                    }

                    // An empty list is still passed when no alert parsed.
                    new AlertHistoryDB().saveAlerts(alertList);

                    Handler handler = ChatActivity.messageHandler;
                    if (handler != null) {
                        // Removing the pending refresh before posting a new one 500 ms out
                        // collapses a burst of responses into a single refresh.
                        handler.removeMessages(37);
                        ChatActivity.messageHandler.sendEmptyMessageDelayed(37, 500);
                    }

                    Handler alertHandler = OngoingAlertActivity.messageHandler;
                    if (alertHandler != null) {
                        alertHandler.removeMessages(4);
                        OngoingAlertActivity.messageHandler.sendEmptyMessageDelayed(4, 500);
                    }
                }

            } catch (JSONException e) {
                Logger.log("JNIMsgProxy", "alert_additional_status_res2 error="+e.toString());

                e.printStackTrace();
            }

        }else if(msg_type == 0x149A){//REUNIFICATION_BUILDING_DETAILS_RES

            // The reunification responses are not parsed here. The raw text goes to whichever
            // screen has a live handler, and is dropped if none does.
            String resultData = new String(msg);
            Logger.log("JNIMsgProxy", "REUNIFICATION_BUILDING_DETAILS_RES resultData="+resultData);

            if(StartReunificationActivity.uiHandler!=null){
                Message message  = new Message();
                message.what = 5;
                message.getData().putString("resultData",resultData);
                StartReunificationActivity.uiHandler.sendMessage(message);
            }

        }else if(msg_type == 0x149C){//REUNIFICATION_EVENT_STAFF_LOCATION_SET_RES

            String resultData = new String(msg);
            Logger.log("JNIMsgProxy", "REUNIFICATION_EVENT_STAFF_LOCATION_SET_RES resultData="+resultData);

            if(ChooseReunificationSiteActivity.activityHandler!=null){
                Message message  = new Message();
                message.what = 4;
                message.getData().putString("data",resultData);
                ChooseReunificationSiteActivity.activityHandler.sendMessage(message);
            }
        }else if(msg_type == 0x149E){//REUNIFICATION_EVENT_SITE_DETAILS_RES
            String resultData = new String(msg);
            Logger.log("JNIMsgProxy", "REUNIFICATION_EVENT_SITE_DETAILS_RES resultData="+resultData);

            if(ReunificationOperateActivity.uiHandler!=null){
                Logger.log("JNIMsgProxy", "REUNIFICATION_EVENT_SITE_DETAILS_RES 2");

                Message message  = new Message();
                message.what = 26;
                message.getData().putString("data",resultData);
                ReunificationOperateActivity.uiHandler.sendMessage(message);
            }
        }else if(msg_type == 0x14A0){//REUNIFICATION_EVENT_SITE_MAP_DATA_RES
            String resultData = new String(msg);
            Logger.log("JNIMsgProxy", "REUNIFICATION_EVENT_SITE_MAP_DATA_RES resultData="+resultData);

            // Site map data goes to both the site chooser and the statistics screen, each with its
            // own what code.
            if(ChooseReunificationSiteActivity.activityHandler!=null){
                Message message  = new Message();
                message.what = 2;
                message.getData().putString("data",resultData);
                ChooseReunificationSiteActivity.activityHandler.sendMessage(message);
            }

            if(ReunificationStaticsActivity.handler!=null){
                Message message  = new Message();
                message.what = 4;
                message.getData().putString("data",resultData);
                ReunificationStaticsActivity.handler.sendMessage(message);
            }
        }
    }

}
