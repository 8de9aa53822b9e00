package com.zallania.jalsatec.handler;
import android.content.SharedPreferences;
import android.os.Handler;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import log.DebugLog;
import log.Logger;

public class NoticeSender {

    private static final String BADGE_COUNT_ACTION =  "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String TAG = "BadgeUtil";
    public static Map<String,String>mapAccessLog=new HashMap<>();
    public static Map<String,String>pendingMapAlt=new HashMap<>();

    // REUNIFICATION_EVENT_STAFF_LOCATION_SET_REQ type:5275
    public static int sendReunificationSitesLocation(long eventId, List<PlaceInfo> sites, double lat, double lon) {
        // Offline mode returns 0 without sending anything.
        if (Constants.isOffline) return 0;
        JSONObject jresp = new JSONObject();
        try {
            jresp.put("reunification_event_id", eventId);
            JSONArray sitesArray = new JSONArray();
            for (int i = 0; i < sites.size(); i++) {
                JSONObject siteObj = new JSONObject();
                siteObj.put("site_id", sites.get(i).getId());
                JSONObject location = new JSONObject();
                // Every site gets the same lat and lon.
                location.put("lat", lat);
                location.put("lon", lon);
                siteObj.put("location", location);
                sitesArray.put(siteObj);
            }
            jresp.put("sites", sitesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jresp.toString();
        Logger.log(TAG, "REUNIFICATION_EVENT_STAFF_LOCATION_SET_REQ jsonStr=" + jsonStr);
        byte[] data = jsonStr.getBytes();
        // The JSON is sent as the platform's default-charset bytes, and the byte count is the
        // length.
        return JniRequestSender.msgProxy.proxy_Request_send((short) 5275, (short) data.length, data);
    }

    // 解析返回的 userinfo 列表
    public static Map<String, UserInfo> parseAssignedRoles(byte[] bArr) {
        Map<String, UserInfo> assignedRoleUserMap = new HashMap<>();
        Logger.log("devlog", "NOTICE_GROUP_INFO_GET_RES");
        // Layout is a 2-byte entry count followed by entries of type (1 byte), length (2 bytes)
        // and content; a null or 1-byte input yields an empty map.
        if (bArr == null || bArr.length < 2) {
            return assignedRoleUserMap;
        }
        byte[] data = new byte[2];
        System.arraycopy(bArr, 0, data, 0, data.length);
        int tmp = ByteUtil.bytesToShort(data, 0);
        Logger.log("devlog", "公告组详细信息获取响应 count=" + tmp + "len=" + bArr.length);
        if (tmp > 0) {
            // 内容
            int start = 2;
            for (int i = 0; i < tmp; i++) {
                // Each entry needs a 1-byte type and a 2-byte length, so fewer than 3 remaining
                // bytes ends parsing and keeps whatever was collected so far.
                if (bArr.length - start < 3) {
                    break;
                }
                byte[] type = new byte[1];
                System.arraycopy(bArr, start, type, 0, 1);
                start += 1;
                byte[] len = new byte[2]; // 内容长度
                System.arraycopy(bArr, start, len, 0, len.length);
                start += 2;
                int contentLen = ByteUtil.bytesToShort(len, 0);
                // A negative or overlong length stops parsing instead of reading past the buffer;
                // entries already parsed are still returned.
                if (contentLen < 0 || contentLen > bArr.length - start) {
                    break;
                }
                byte[] contentByte = new byte[contentLen]; // 内容
                System.arraycopy(bArr, start, contentByte, 0, contentByte.length);
                start += contentByte.length;
                Logger.log("devlog", "seq=" + type[0]);
                switch (type[0]) {
                    case 1: // result
                        if (contentByte.length < 4) {
                            break;
                        }
                        int result = ByteUtil.bytesToInt(contentByte, 0);
                        Logger.log("devlog", "result=" + result);
                        if (result != 1) {
                            DebugLog.log("devlog", "公告组详细信息获取响应 result!=1 count=" + tmp);
                            // Any result other than 1 returns immediately, so later entries are
                            // ignored, while roles from a type-54 entry that came earlier stay in
                            // the map.
                            return assignedRoleUserMap;
                        }
                        break;
                    case 2:// 组ID
                        if (contentByte.length < 8) {
                            break;
                        }
                        long groupid = ByteUtil.bytesToLong(contentByte, 0);
                        break;
                    case 6:
                        if (contentByte.length < 1) {
                            break;
                        }
                        byte data5 = contentByte[0];
                        break;
                    case 54:  // reunification assigned roles（events）
                        try {
                            String assignedRoleString = new String(contentByte);
                            Logger.log("devlog", "Reunification info=" + assignedRoleString);
                            JSONObject assignedRoleObj = new JSONObject(assignedRoleString);
                            JSONArray assignedRoles = assignedRoleObj.getJSONArray("assign_roles");
                            // Only the last type-54 entry survives, since each one clears the map
                            // before filling it.
                            assignedRoleUserMap.clear();

                            for (int j = 0; j < assignedRoles.length(); j++) {
                                // A malformed role is skipped on its own without dropping the
                                // other roles.
                                try {
                                    JSONObject roleObj = assignedRoles.getJSONObject(j);
                                    int role_type = roleObj.getInt("role_type");
                                    // A missing role_id becomes 0, while missing role_type,
                                    // user_name or user_id skips the whole role.
                                    int role_id = roleObj.has("role_id") ? roleObj.getInt("role_id") : 0;
                                    String user_name = roleObj.getString("user_name");
                                    long user_id = roleObj.getLong("user_id");

                                    UserInfo userInfo = new UserInfo();
                                    userInfo.setUserId(user_id);
                                    userInfo.setRoleId(role_id);
                                    userInfo.setRoleType(role_type);
                                    // Keyed by the user id as a string, so a later role for the
                                    // same user replaces the earlier one.
                                    assignedRoleUserMap.put("" + user_id, userInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
        return assignedRoleUserMap;
    }

    // GET_REUNIFICATION_STATUS_REQ type:5175
    public static int requestReunificationStatus(long groupId) {
        if (Constants.isOffline) return 0;
        try {
            JSONObject object = new JSONObject();
            object.put("group_id", groupId);
            byte[] data = object.toString().getBytes();
            Logger.log("devlog", "GET_REUNIFICATION_STATUS_REQ");
            return JniRequestSender.msgProxy.proxy_Request_send((short) 5175,
                    (short) data.length, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 is returned both when offline and when building or sending throws.
        return 0;

    }


    public static void sendPacketWithHeader(byte[] seqNumberBytes, byte[] payloadBytes) {
        if (Constants.isOffline) return;
        // The header is 16 bytes (type 2, seq 1, len 2, seq number 8, seq 1, len 2) plus the
        // payload, so a 10-byte payload gives a 26-byte packet.
        int totalLength = 2 + 1 + 2 + 8 + 1 + 2 + payloadBytes.length;

        byte[] packet = new byte[totalLength];
        int offset = 0;

        // Type = 2 (Short) - Packet Type
        byte[] typeBytes = ByteUtil.shortToByte((short) 2);
        System.arraycopy(typeBytes, 0, packet, offset, 2);
        offset += 2;

        // Seq = 1 (Byte) - Fixed sequence
        byte[] seqFixed = new byte[]{0x01};
        System.arraycopy(seqFixed, 0, packet, offset, seqFixed.length);
        offset += seqFixed.length;

        // Len = 8 (Short) - Length of seqNumber
        byte[] lenSeqNum = ByteUtil.shortToByte((short) 8);
        System.arraycopy(lenSeqNum, 0, packet, offset, 2);
        offset += 2;

        // Content = seqNumber (8 bytes)
        System.arraycopy(seqNumberBytes, 0, packet, offset, 8);
        offset += 8;

        // Seq = 2 (Byte) - Fixed sequence
        byte[] seqPayload = new byte[]{0x02};
        System.arraycopy(seqPayload, 0, packet, offset, seqPayload.length);
        offset += seqPayload.length;

        // Len = payload length
        byte[] lenPayload = ByteUtil.shortToByte((short) payloadBytes.length);
        System.arraycopy(lenPayload, 0, packet, offset, 2);
        offset += 2;

        // Content = payload
        System.arraycopy(payloadBytes, 0, packet, offset, payloadBytes.length);

        // Send data
        JniRequestSender.msgProxy.proxy_Request_send((short) 3049, (short) packet.length, packet);
    }


    /**
     * Compares the stored contact version with the new one, updates the contact-changed flag
     * and notifies the background handler.
     *
     * @param path
     * @param currVer new contact version
     */
    public static void checkContactVersion(String path, String currVer) {
        boolean isChanged = false;
        try {
            String spFileName = "xml" + Constants.account;
            SharedPreferences sp = Constants.mContext.getSharedPreferences(spFileName, 0);

            String oldVer = "";
            try {
                oldVer = sp.getString("contactVersion", "");
            } catch (Exception e) {
            }
            DebugLog.log("devlog", "user_dir_get_res oldContactVersion=" + oldVer + "newContactVersion=" + currVer);
            // An empty stored version always counts as changed; otherwise the versions are
            // compared as strings.
            if ("".equals(oldVer) || !oldVer.equals("" + currVer)) {
                isChanged = true;
            }

            if (isChanged) {
                JNIMsgProxy.isContactChanged = true;
            } else {
                JNIMsgProxy.isContactChanged = false;
                DebugLog.log("devlog", "user_dir_get_res isContactChanged=" + JNIMsgProxy.isContactChanged);
            }
            Handler dialogHandler = BackgroundViewModel.dialogHandler;
            if (dialogHandler != null) {
                // Message 28 is sent whether or not the version changed, and the new version is
                // not saved here.
                dialogHandler.sendEmptyMessage(28);
            }

        } catch (Exception e) {
        }
    }

    //MUSTER_CLOSE_REQ
    public static int sendMusterCloseRequest(long groupId, long musterId, String closeSenderName, String closeSenderAlias) {
        if (Constants.isOffline) return 0;
        JSONObject jresp = new JSONObject();
        try {
            jresp.put("group_id", groupId);
            jresp.put("muster_id", musterId);
            jresp.put("close_sender_alias", closeSenderAlias);
            jresp.put("close_sender_name", closeSenderName);
            // The closer's user id comes from Constants.shortNum rather than from a parameter.
            jresp.put("close_sender_user_id", Constants.shortNum);
            jresp.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jresp.toString();
        Logger.log(TAG, "MUSTER_CLOSE_REQ jsonStr=" + jsonStr);
        byte[] data = jsonStr.getBytes();
        return JniRequestSender.msgProxy.proxy_Request_send((short) 5249, (short) data.length, data);
    }

}
