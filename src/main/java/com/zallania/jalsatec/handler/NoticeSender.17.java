package com.zallania.jalsatec.handler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.MusterDao;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.SipManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.DebugLog;
import logging.Logger;

/**
 * Static senders for muster, reunification, check-in, account and client requests. Every request
 * method returns 0 without sending while Constants.isOffline is set.
 */
public class NoticeSender {

    private final static String TAG = "BadgeUtil";
    private final static String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    public static Map<String, String> stringCache = new HashMap<>();
    public static List<String> pendingEntries = new ArrayList<>();
    public static Map<String,String> cachedValues = new HashMap<>();
    public static List<String> pendingIds = new ArrayList<>();
    public static MyMessageDialog messageDialog;

    /**
     * Fetches the ongoing muster events of a group over HTTP, stores them as MusterSummary rows
     * and announces unread ones to MainActivity.mainHandler.
     */
    public static void loadOngoingMusterEvents(final long groupId, final byte isNewRequest) {
        HttpAPIUtils.musterOngoingEventListReq(groupId, 1,0, new HttpCallback() {
            @Override
            public void http_send_res(final String data) {
                Logger.log(TAG, "musterOngoingEventListRes data=" + data + "threadname=" + Thread.currentThread().getName()+"id="+Thread.currentThread().getId());
                // Parsing and database work run on LoginActivity.threadPool, so
                // super.http_send_res is called without waiting for them.
                LoginActivity.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject parent = new JSONObject(data);
                            int resultCode = parent.getInt("result_code");
                            // Any result_code other than 1 drops the response without touching
                            // stored data or the ongoing-group map.
                            if (resultCode != 1) {
                                return;
                            }
                            List<MusterSummary> muster_datas = new ArrayList<MusterSummary>();
                            JSONObject data = parent.getJSONObject("data");
                            int page_read_count = data.getInt("page_read_count");
                            int read_start_page_index = data.getInt("read_start_page_index");
                            long group_id = data.getLong("group_id");
                            JSONArray ongoing_list = data.getJSONArray("ongoing_list");
                            // An empty list is the only path that clears the group. Its entry
                            // leaves Constants.ongoingMusterGroupIds and its stored musters are
                            // deleted, because the save below runs only for a non-empty list.
                            if (ongoing_list.length() == 0) {
                                Constants.ongoingMusterGroupIds.remove("" + group_id);
                                MusterDao musterdb = new MusterDao();
                                musterdb.deleteByGroupId(group_id);
                            }
                            for (int i = 0; i < ongoing_list.length(); i++) {
                                JSONObject muster_event = ongoing_list.getJSONObject(i);
                                final long event_id = muster_event.getLong("muster_event_id");
                                int read_status = muster_event.getInt("muster_event_read_status");
                                long event_version = muster_event.getLong("muster_event_version");
                                final String subject = muster_event.getString("subject");
                                String information = muster_event.getString("information");
                                // Events without my_report_permission get permission 1.
                                int permission = 1;
                                if (muster_event.has("my_report_permission")) {
                                    permission = muster_event.getInt("my_report_permission");
                                }
                                final long start_time = muster_event.getLong("start_time");
                                final String sender_name = muster_event.getString("sender_name");
                                final long sender_user_id = muster_event.getLong("sender_user_id");
                                final String sender_alias = muster_event.getString("sender_alias");
                                long check_point_id = muster_event.getLong("my_check_point_id");
                                int sync_num_of_checked = muster_event.getInt("num_of_checked");
                                int sync_num_of_unchecked = muster_event.getInt("num_of_unchecked");
                                MusterSummary muster_data = new MusterSummary();
                                muster_data.setGroupId(group_id);
                                muster_data.setReportPermission(permission);
                                muster_data.setEventId(event_id);
                                muster_data.setEventVersion(event_version);
                                muster_data.setSubject(subject);
                                muster_data.setInformation(information);
                                muster_data.setStartTime(start_time);
                                muster_data.setSenderUserId(sender_user_id);
                                muster_data.setSenderName(sender_name);
                                muster_data.setSenderAlias(sender_alias);
                                muster_data.setSyncNumOfChecked(sync_num_of_checked);
                                muster_data.setSyncNumOfUnchecked(sync_num_of_unchecked);
                                muster_data.setCheckPointId(check_point_id);
                                // The same id seeds both the check point and its sync copy.
                                muster_data.setSyncCheckPointId(check_point_id);
                                muster_data.setReadStatus(read_status);
                                // Each group key maps to the ids of its ongoing events, keyed by
                                // the id as a string. The first event seen for a group creates
                                // that map.
                                if (Constants.ongoingMusterGroupIds.get("" + group_id) == null) {
                                    ConcurrentHashMap<String, Long> event_ids = new ConcurrentHashMap<String, Long>();
                                    event_ids.put("" + event_id, event_id);
                                    Constants.ongoingMusterGroupIds.put("" + group_id, event_ids);
                                } else {
                                    Constants.ongoingMusterGroupIds.get("" + group_id).put("" + event_id, event_id);
                                }
                                JSONArray point_list = muster_event.getJSONArray("muster_point_list");
                                List<MusterPoint> loopdata = new ArrayList<MusterPoint>();
                                for (int j = 0; j < point_list.length(); j++) {
                                    MusterPoint one_muster_point = new MusterPoint();
                                    JSONObject point = point_list.getJSONObject(j);
                                    int sort_index;
                                    long point_id;
                                    sort_index = point.getInt("sort_index");
                                    point_id = point.getLong("point_id");
                                    one_muster_point.setName(point.getString("name"));
                                    one_muster_point.setEventId(event_id);
                                    one_muster_point.setPointId(point_id);
                                    one_muster_point.setSortIndex(sort_index);
                                    JSONArray detail = point.getJSONArray("detail");
                                    // A JSONException here stops reading further details of this
                                    // point, but the point is still added with whatever was
                                    // already set.
                                    try {
                                        for (int k = 0; k < detail.length(); k++) {
                                            JSONObject detailinfo = detail.getJSONObject(k);
                                            String type = detailinfo.getString("type");
                                            if (type.equals("information")) {
                                                try {
                                                    one_muster_point.setInformation(detailinfo.getString("content"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (type.equals("location")) {
                                                try {
                                                    if (detailinfo.has("lat")) {
                                                        one_muster_point.setLat(detailinfo.getDouble("lat"));
                                                    }
                                                    if (detailinfo.has("lon")) {
                                                        one_muster_point.setLon(detailinfo.getDouble("lon"));
                                                    }
                                                    if (detailinfo.has("address") && detailinfo.getString("address") != null) {
                                                        one_muster_point.setAddress(detailinfo.getString("address"));
                                                    }
                                                    if (detailinfo.has("floor") && detailinfo.getString("floor") != null) {
                                                        one_muster_point.setFloor(detailinfo.getString("floor"));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (type.equals("picture")) {
                                                List<MusterPicture> pictures = new ArrayList<MusterPicture>();
                                                if (detailinfo.has("files")) {
                                                    JSONArray files = detailinfo.getJSONArray("files");
                                                    for (int m = 0; m < files.length(); m++) {
                                                        JSONObject fileinfo = files.getJSONObject(m);
                                                        String file_name = fileinfo.getString("file_name");
                                                        String file_path = fileinfo.getString("file_path");
                                                        MusterPicture picture = new MusterPicture();
                                                        picture.setFileName(file_name);
                                                        picture.setFilePath(file_path);
                                                        pictures.add(picture);
                                                    }
                                                }
                                                // Each "picture" detail replaces the point's picture
                                                // list; a detail without "files" leaves it empty.
                                                one_muster_point.setPictures(pictures);
                                            }
                                        }
                                    } catch (JSONException e1) {
                                        String error1 = "error1=" + e1.toString();

                                        Logger.log(TAG, error1);

                                        e1.printStackTrace();
                                    }
                                    loopdata.add(one_muster_point);
                                }
                                // Points are sorted with SortUtils.musterPointSort before they are
                                // stored.
                                Collections.sort(loopdata, SortUtils.musterPointSort);
                                muster_data.setMusterPoints(loopdata);
                                muster_data.setJsonData(muster_event.toString());
                                muster_datas.add(muster_data);

                                // Any nonzero isNewRequest also calls requestMusterUsers and
                                // requestReportedUsers for each event.
                                if (isNewRequest != 0) {
                                    requestMusterUsers(group_id, event_id);
                                    requestReportedUsers(group_id, event_id);
                                }

                                if (read_status == 0) {
                                    MessageEntity msgentity = new MessageEntity();
                                    msgentity.setSenderName(sender_name);
                                    msgentity.setMessageId(event_id);
                                    msgentity.setSenderUserId(sender_user_id);
                                    // start_time is divided by 1000 with truncation, so
                                    // 1712345678901 becomes 1712345678.
                                    msgentity.setSendTime(start_time / 1000);
                                    msgentity.setReceiveTime(start_time / 1000);
                                    msgentity.setSubject(subject);
                                    msgentity.setContent(muster_event.toString());
                                    msgentity.setContentType((byte) 113);
                                    // The entity and the mute and group-info lookups use the
                                    // groupId argument, while the stored summaries use group_id
                                    // from the response.
                                    msgentity.setGroupId(groupId);
                                    msgentity.setMusterEventId(event_id);

                                    if (msgentity.getSenderType() == 0 && sender_alias != null && !sender_alias.equals("")) {
                                        msgentity.setHasAlias(true);
                                    } else if (msgentity.getSenderType() == 1) {
                                        if (sender_alias == null || sender_alias.equals("")) {
                                        } else {
                                            if (NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null && NoticeGroupsActivity.groupTypeMap.get("" + groupId) == 0) {
                                                msgentity.setSenderName(sender_alias);
                                                msgentity.setShowAlias(true);
                                            }
                                        }
                                    }


                                    boolean isGroupMuted = false;

                                    // A null group list, or a group missing from it, counts as not
                                    // muted.
                                    List<GroupEntity> groups = NoticeGroupsActivity.groupList;
                                    if (groups != null) {
                                        for (GroupEntity g : groups) {
                                            if (groupId == g.getGroupId()) {
                                                isGroupMuted = g.isMuted();
                                                break;
                                            }
                                        }

                                    }

                                    // Anonymous entities from senders other than shortNum have
                                    // their sender user id set to 0.
                                    if ((msgentity.getSenderNum() == Constants.shortNum) == false) {
                                        if (msgentity.isAnonymous() == true) {
                                            msgentity.setSenderUserId(0);
                                        }
                                    }

                                    // When MainActivity.groupInfoMap has no entry for the group
                                    // yet, all three messages below are posted 5000 ms later
                                    // instead of at once.
                                    boolean needDelay = false;
                                    if (MainActivity.groupInfoMap.get(""+groupId) == null) {
                                        needDelay = true;
                                    }
                                    SharedPreferences messages_history_sp = Constants.mContext.getSharedPreferences(Constants.account + "received_muster_message", Context.MODE_PRIVATE);
                                    long ishistory_msg = messages_history_sp.getLong("" + event_id, -1);
                                    // -1 is the default for a missing key. Only events with no
                                    // value under this account's "received_muster_message"
                                    // preferences are announced; events already recorded there
                                    // stay silent.
                                    if (ishistory_msg == -1) {
                                        // Announce when the sender is not Constants.shortNum, or
                                        // when it is but the entity's device UUID differs from
                                        // this device's.
                                        if ((msgentity.getSenderNum() == Constants.shortNum) == false ||
                                                ((msgentity.getSenderNum() == Constants.shortNum) &&
                                                        (!msgentity.getDeviceUuid().equals(UUIDUtils.getDeviceUUID(Constants.mContext))))) {
                                            // The sound message (what 20) skips muted groups and
                                            // shortNum senders. The content type is always 113
                                            // here, so both sound flags are set.
                                            if ((msgentity.getSenderNum() == Constants.shortNum) == false && !isGroupMuted) {
                                                if (MainActivity.mainHandler != null) {
                                                    // Each post builds its own Message, because a
                                                    // Message already queued on a Handler cannot be sent
                                                    // again.
                                                    Message mess = new Message();
                                                    if (msgentity.getContentType() == 113) {
                                                        mess.getData().putBoolean("isNeedPlaySound", true);
                                                        mess.getData().putBoolean("isCheckInSound", true);
                                                    }
                                                    mess.what = 20;
                                                    if (needDelay) {
                                                        MainActivity.mainHandler.sendMessageDelayed(mess, 5000);
                                                    } else {
                                                        MainActivity.mainHandler.sendMessage(mess);
                                                    }
                                                }
                                            }
                                            // The message entity (what 33) is posted with new flag
                                            // 1 even for muted groups.
                                            if (MainActivity.mainHandler != null) {
                                                Message mess = new Message();
                                                mess.what = 33;
                                                msgentity.setNewFlag(1);
                                                mess.getData().putSerializable("messageEntity", msgentity);
                                                if (needDelay) {
                                                    MainActivity.mainHandler.sendMessageDelayed(mess, 5000);
                                                } else {
                                                    MainActivity.mainHandler.sendMessage(mess);
                                                }
                                            }

                                            // The muster entity (what 125) is posted only for
                                            // senders other than shortNum.
                                            if (MainActivity.mainHandler != null && (msgentity.getSenderNum() == Constants.shortNum) == false && (msgentity.getContentType() == 113) == true) {
                                                Message mess = new Message();
                                                mess.getData().putSerializable("musterMessageEntity", msgentity);
                                                mess.what = 125;
                                                if (needDelay) {
                                                    MainActivity.mainHandler.sendMessageDelayed(mess, 5000);
                                                } else {
                                                    MainActivity.mainHandler.sendMessage(mess);
                                                }
                                            }
                                        }

                                    }
                                }

                            }
                            // Stored musters for the group are replaced only after every event has
                            // parsed. A JSONException anywhere in the response skips this step and
                            // keeps the previous rows. Notifications and user requests for earlier
                            // events may already have gone out by then.
                            if (muster_datas.size() > 0) {
                                MusterDao musterdb = new MusterDao();
                                musterdb.deleteByGroupId(group_id);
                                musterdb.saveMusters(muster_datas);
                            }
                        } catch (JSONException e) {
                            String error = "error1-1=" + e.toString();

                            Logger.log(TAG, error);

                            e.printStackTrace();
                        }
                    }
                });

                super.http_send_res(data);
            }
        });
    }

    /**
     * Builds a fixed 108-byte binary request and sends it as command 3065. Returns what
     * proxy_Request_send returns, or 0 when offline.
     */
    public static int verifyBusinessAccount(String userName, String password, byte identity) {
        if (Constants.isOffline) {
            return 0;
        }
        Logger.log("devuser", "BUSINESS_ACCOUNT_VERIFY_REQ");
        byte[] userNameBytes = new byte[64];
        // The name goes into a zero-padded 64-byte field. A name whose default-charset bytes
        // exceed 64 makes arraycopy throw IndexOutOfBoundsException before anything is sent.
        System.arraycopy(userName.getBytes(), 0, userNameBytes, 0, userName.getBytes().length);
        byte[] passwordBytes = new byte[32];
        // The password follows the same rule, with a 32-byte field.
        System.arraycopy(password.getBytes(), 0, passwordBytes, 0, password.getBytes().length);
        // The 108 bytes are 2 for the header, 3+64 for the name, 3+32 for the password and 3+1 for
        // the identity. Each value starts 3 bytes after its type byte, so the values begin at
        // offsets 5, 72 and 107.
        byte[] reqData = new byte[108];

        // header value 3, then user name, password and identity, each as type (1 byte), length (2 bytes) and value
        System.arraycopy(ByteUtil.shortToByte((short) 3), 0, reqData, 0, 2);

        byte[] userNameByte = {1};
        byte[] userNameLength = ByteUtil.shortToByte((short) 64);
        System.arraycopy(userNameByte, 0, reqData, 2, 1);
        System.arraycopy(userNameLength, 0, reqData, 3, 2);
        System.arraycopy(userNameBytes, 0, reqData, 5, 64);

        byte[] passwordByte = {2};
        byte[] passwordLength = ByteUtil.shortToByte((short) 32);
        System.arraycopy(passwordByte, 0, reqData, 69, 1);
        System.arraycopy(passwordLength, 0, reqData, 70, 2);
        System.arraycopy(passwordBytes, 0, reqData, 72, 32);

        byte[] identityBytes = {identity};
        byte[] identifyByte = {3};
        byte[] identityLength = ByteUtil.shortToByte((short) 1);
        System.arraycopy(identifyByte, 0, reqData, 104, 1);
        System.arraycopy(identityLength, 0, reqData, 105, 2);
        System.arraycopy(identityBytes, 0, reqData, 107, 1);

        return SipManager.msgProxy.proxy_Request_send((short) 3065,
                (short) reqData.length, reqData);
    }

    public static int requestReunificationSiteDetails(long eventId,List<PlaceInfo> siteIds) {
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("reunification_event_id", eventId);
            JSONArray ids= new JSONArray();
             // An empty list sends an empty site_ids array.
             for (int i=0;i<siteIds.size();i++) {
                 ids.put(siteIds.get(i).getId());
            }
            jsonObj.put("site_ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String reqStr = jsonObj.toString();
        Logger.log(TAG, "REUNIFICATION_EVENT_SITE_DETAILS_REQ jsonStr=" + reqStr);
        byte[] reqData = reqStr.getBytes();

        // The (short) cast keeps only the low 16 bits, so the payload must stay under 32768 bytes
        // for the sent length to match. The same limit holds for every short-cast length in this
        // class.
        return SipManager.msgProxy.proxy_Request_send((short) 5277,
                (short) reqData.length, reqData);
    }

    public static int requestReunificationParentInfo(String qrCode,long reunification_event_Id,int reunificationRoleType){
        if(Constants.isOffline){
            return 0;
        }
        JSONObject jsonObject=new JSONObject();
        try {
            // The QR code is trimmed of surrounding whitespace. The reunification event id is sent
            // under the key "groupId".
            jsonObject.put("qrCode",qrCode.trim());
            jsonObject.put("groupId",reunification_event_Id);
            jsonObject.put("reunificationRoleType",reunificationRoleType);
            jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        String reqStr=jsonObject.toString();
        byte[] reqData=reqStr.getBytes();
        Logger.log("devuser","getReunificationParentInfoReq ="+reqStr);
        return SipManager.msgProxy.proxy_Request_send((short) 5203,reqData.length,reqData);
    }

    public static int searchUnreportedCheckInMembers(long groupId, long checkInId,
                                                     int pageStart, int pageSize, String searchKeyWords) {
        if (Constants.isOffline) {
            return 0;
        }
        int sendResult = 0;
        // Any exception while building or sending leaves sendResult at 0.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", groupId);
            jsonObject.put("check_in_id", checkInId);
            jsonObject.put("page_start", pageStart);
            jsonObject.put("page_size", pageSize);
            // org.json removes a key whose value is null, so a null searchKeyWords sends no
            // search_key_words field.
            jsonObject.put("search_key_words", searchKeyWords);

            byte[] reqData = jsonObject.toString().getBytes();
            DebugLog.log("devuser", "CHECK_IN_UNREPORTED_MEMBER_SEARCH_REQ=" + jsonObject.toString());

            sendResult = SipManager.msgProxy.proxy_Request_send((short) 5149,
                    (short) reqData.length, reqData);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return sendResult;
    }

    public static int requestReunificationSiteMap(long eventId) {
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("reunification_event_id", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String reqStr = jsonObj.toString();
        Logger.log(TAG, "REUNIFICATION_EVENT_SITE_MAP_DATA_REQ jsonStr=" + reqStr);
        byte[] reqData = reqStr.getBytes();

        return SipManager.msgProxy.proxy_Request_send((short) 5279,
                (short) reqData.length, reqData);
    }

    public static int requestMusterGroupInfo(long groupId) {
        if (Constants.isOffline) {
            return 0;
        }
        // Returns what proxy_Request_send returns, or 0 when offline or when building the request
        // throws.
        int msgId = 0;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", groupId);

            byte[] reqData = jsonObject.toString().getBytes();
            msgId = SipManager.msgProxy.proxy_Request_send((short) 5131,
                    (short) reqData.length, reqData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgId;
    }

    public static int requestClientInfo() {
        if (Constants.isOffline) {
            return 0;
        }
        byte[] reqData = null;
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_type", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.log("devuser", "JALSATEC_API_GET_REQ jsonStr=" + jsonStr);
            reqData = jsonStr.getBytes();
        } catch (Exception e) {

        }

        // If building the JSON failed, reqData stays null and nothing is sent.
        if (reqData != null) {
            return SipManager.msgProxy.proxy_Request_send((short) 5097,
                    (short) reqData.length, reqData);
        }
        return 0;
    }
}
