package com.zallania.jalsatec.handler;

import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.entity.TimeRecord;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.SipRequests;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

public class NoticeSender {
    private static final String BADGE_TAG = "BadgeUtil";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static int sendRawMessage(String message) {
        // Offline mode sends nothing and returns 0, so callers cannot tell it apart from a
        // response code of 0.
        if (Constants.isOffline) {
            return 0;
        }
        byte[] requestData = message.getBytes();
        // The length is cast to short, so the payload must stay under 32768 bytes. getBytes uses
        // the platform default charset.
        return SipRequests.proxy_Request_send((short) 4053, (short) requestData.length, requestData);
    }

    public static int requestOrganizationNoticeDetails(
            long parseLong,
            int noticeGroupType,
            List<Long> groupNoticeIdList
    ) {
        if (Constants.isOffline) {
            return 0;
        }
        try {
            // If building the JSON fails, for example on a null list, jsonData stays empty and a
            // zero-length request is still sent.
            String jsonData = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("group_id", parseLong);
                jsonObject.put("notice_group_type", noticeGroupType);
                JSONArray detailsArray = new JSONArray();
                for (int i = 0; i < groupNoticeIdList.size(); i++) {
                    detailsArray.put(groupNoticeIdList.get(i));
                }
                jsonObject.put("notice_ids", detailsArray);
                jsonData = jsonObject.toString();
                DebugLog.log("devlog", "organization_notices_message_details_get_req jsonData=" + jsonData);
            } catch (Exception e) {
            }
            byte[] requestData = jsonData.getBytes();
            int response_code =
                    SipRequests.organization_notices_message_details_get_req(
                            requestData.length,
                            requestData
                    );
            return response_code;
        } catch (Exception e) {
        }
        // Reached when the request call throws. The error is dropped and 0 is returned.
        return 0;
    }

    public static int reportNoticeRead(long noticeId, long updateTime, boolean sentLocalMsg) {

        // 消息离线处理，sentLocalMsg表示可以强制发送
        // 判断是否处于离线状态，或者允许本地消息发送
        try {
            // The local record is written before the offline check, so a read made offline is kept
            // even though nothing is sent. sentLocalMsg forces the write while online too.
            if (sentLocalMsg || Constants.isOffline) {
                // 创建多设备消息记录对象
                TimeRecord timeRecord = new TimeRecord();
                timeRecord.setDeadline(noticeId);
                timeRecord.setUpdateTime(updateTime);
                timeRecord.setStatus(1);
                // Deleting first keeps one record per notice for type 1 and state 0.
                MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                // 删除已存在的多设备消息记录
                multiDeviceMsgDao.deleteByTypeGroupState(1, noticeId, 0);
                // 保存新的多设备消息记录
                multiDeviceMsgDao.insert(timeRecord);
            }
        } catch (Exception e) {
        }
        if (Constants.isOffline) {
            return 0;
        }
        String jsonData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", noticeId);
            jsonObject.put("readed_notice_id", updateTime);
            JSONArray detailsArray = new JSONArray();
            // The single read entry is wrapped in a one-element "notices" array.
            detailsArray.put(jsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("notices", detailsArray);
            jsonData = jsonObject2.toString();
        } catch (Exception e) {
        }
        Logger.log("devlog", "NOTICE_GROUP_NOTICE_READED_STATE_SET_REQ=" + jsonData);
        byte[] requestData = jsonData.getBytes();
        int response_code =
                SipRequests.proxy_Request_send(
                        (short) 5071,
                        (short) requestData.length,
                        requestData
                );
        return response_code;
    }
    public static int reportCheckIn(long noticeId, long[] checkInIdList) {
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            // An empty checkInIdList leaves out the "checkin_ids" key. A null one throws, since
            // only JSONException is caught.
            jsonObject.put("group_id", noticeId);
            // 处理签到ID列表
            if (checkInIdList.length > 0) {
                JSONArray detailsArray = new JSONArray();
                for (int i = 0; i < checkInIdList.length; i++) {
                    detailsArray.put(checkInIdList[i]);
                }
                jsonObject.put("checkin_ids", detailsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String checkInReportStatusInfo = jsonObject.toString();

        byte[] jsonBytes = checkInReportStatusInfo.getBytes();// 将 JSON 字符串转换为字节数组
        Logger.log("devlog", "checkInReportStatusReq =" + checkInReportStatusInfo);
        // 调用 JNI 方法发送请求
        int responseCode =
                SipRequests.proxy_Request_send((short) 5209, jsonBytes.length, jsonBytes);
        return responseCode;
    }
}
