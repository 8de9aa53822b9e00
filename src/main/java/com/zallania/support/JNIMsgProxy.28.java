package com.zallania.support;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.db.AlertHistoryDB;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.StartReunificationActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.reunification.activity.ChooseReunificationSiteActivity;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.DebugLog;
import logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes native callbacks to screens through their static Handlers. Every callback returns at once
 * while Constants.isSiyataAlarm is set.
 */
public class JNIMsgProxy {
	
	/**
	 * Static, so these maps are shared by every instance and outlive any single response.
	 */
	public static Map<String,String> vip_verify_req_seq_map = new HashMap<String,String>();
	public static Map<String,String> vip_verify_res_seq_map = new HashMap<String,String>();

    /**
     * Keyed by the vipId from entry 0x0A. A later response for the same vipId replaces the stored
     * UserInfo.
     */
    public static Map<String,UserInfo> vipUserMap = new HashMap<String, UserInfo>();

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
                        VipTipDownloader downloader = new VipTipDownloader();
                        downloader.downloadTipList(userInfo.getSignature(),userInfo.getLastLoginTime(),userInfo.getRemark()+"");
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
