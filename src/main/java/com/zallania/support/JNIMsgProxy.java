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
import com.zallania.jalsatec.entity.GroupMemberInfo;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import crypto.CryptoHelper;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import listener.ApplyActionListener;
import listener.ApplyEventListener;
import listener.GroupDeleteListener;
import listener.NewsListener;
import listener.ServiceListRefreshListener;
import listener.SubscribedListListener;
import logging.AppLog;
import logging.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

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
    public static Map<String, GroupMemberInfo> vipUserMap = new HashMap<String, GroupMemberInfo>();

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
        boolean stop = TaskHandler.stopTask(-1004);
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
        TaskHandler.stopTask(-1005);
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

                        if (FastAlertActivity.messageHandler != null) {
                            FastAlertActivity.messageHandler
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
                        String local_pwd = CryptoHelper.decryptString(Constants.pwd, Constants.getEncriptyKey());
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
                        TaskHandler.stopTask(-1003);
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
                TaskHandler.stopTask(-1003);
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
            NoticeSender.attachFilesResIds.add(group_id + "_" + alert_id);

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
}
