package com.zallania.jalsatec.handler;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactXmlLoader;
import com.zallania.android.mobile_emergency.app.db.ContactDao;
import com.zallania.android.mobile_emergency.app.db.DeleteNoticeDao;
import com.zallania.android.mobile_emergency.app.db.MusterEventFilterDao;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.android.mobile_emergency.app.db.SpecialNoticeDB;
import com.zallania.android.mobile_emergency.app.service.NoticeListDao;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;
import api.HttpCallback;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSender {
	private static final String TAG = "BadgeUtil";
	public static List<String> list = new ArrayList<String>();
	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String BADGE_COUNT_KEY = "badge_count";
	// group id -> request id of the pending vip_info_req
	public static Map<String, String> resultMap = new HashMap<>();
	// request id -> group id
	public static Map<String, String> cachedValues = new HashMap<>();

    /**
     * Runs after login. It decides whether the notice groups cached in the DB may be reused,
     * records the login marker, requests org info, and imports contacts from the downloaded XML on
     * a background thread.
     */
    public static void dataReq1() {
		SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("xml" + Constants.account, 0);
		String name = sharedPreferences.getString("name", "");
		String ip = sharedPreferences.getString("ip", "");
		String shortNum = sharedPreferences.getString("shortNum", "");
		DebugLog.log("delLogin","oldShortNum=" + shortNum+"BusinessLoginActivity.shorNum="+BusinessLoginActivity.lastTime);
		// The stored shortNum is compared with BusinessLoginActivity.lastTime as a decimal string.
		// When they differ, the new value is stored and the cached groups are not loaded into
		// BackgroundViewModel. Only a matching value reuses the DB copies.
		if (!shortNum.equals(""+ BusinessLoginActivity.lastTime)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("name", Constants.account.trim());
			editor.putString("shortNum", "" + BusinessLoginActivity.lastTime);
			editor.commit();
		} else {
			Logger.log("devtrace", "au1");
			NoticeListDao dao = new NoticeListDao();
			BackgroundViewModel.internalGroups = dao.loadAll();
			SpecialNoticeDB specialNoticeDB = new SpecialNoticeDB();
            BackgroundViewModel.specialGroups = specialNoticeDB.findAll();
			Logger.log("devtrace", "au3");
		}
		Logger.log("devtrace", "dataReq1");

		// 创建SD卡的物理目录
		Constants.makDir();

		// loginShortNum is written on every call, whichever branch ran above.
		SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences("xml" + Constants.account, 0).edit();
		editor.putLong("loginShortNum", BusinessLoginActivity.lastTime);
		editor.commit();

		Logger.log("devtrace", "dataReq2");

		DebugLog.log("BusinessMainActivity dataReq","account_option_req BusinessLoginActivity.shorNum=" + BusinessLoginActivity.lastTime);

		//获取手机品牌
		String mobilebrand = android.os.Build.BRAND;
		//获取Android的版本号
		String mobileVersion = android.os.Build.VERSION.RELEASE;
		SharedPreferences xmlPreferences = Constants.mContext.getSharedPreferences("xml" + Constants.account, 0);

		String mobiletype = android.os.Build.MODEL;
		// 手机型号信息 20
		byte[] type2 = new byte[20];
		// The model goes into a fixed 20-byte field. Longer values are cut to the first 20 bytes
		// and shorter ones leave the rest zero. getBytes uses the platform default charset, so a
		// cut may split a multi-byte character.
		if (mobiletype != null) {
			if (mobiletype.getBytes().length > 20) {
				System.arraycopy(mobiletype.getBytes(), 0, type2, 0,
						20);
			} else {
				System.arraycopy(mobiletype.getBytes(), 0, type2, 0,
						mobiletype.getBytes().length);
			}
		}

		Logger.log("devtrace", "new_meg_info_get_req");

		String checkListUrl = xmlPreferences.getString("checkListUrl","");
		Logger.log("devtrace", "checkListUrl=" + checkListUrl);
		// 请求版本文件路径 128
		final byte[] xmlBytes = new byte[128];
		// Same rule with 128 bytes for the check list URL. An unset URL leaves every byte zero.
		if (checkListUrl.getBytes().length > 128) {
			System.arraycopy(checkListUrl.getBytes(), 0, xmlBytes, 0, 128);
		} else {
			System.arraycopy(checkListUrl.getBytes(), 0, xmlBytes, 0,
					checkListUrl.getBytes().length);
		}

		final byte[] xmlVersionByte = new byte[24];
		// xml版本号
		String xmlVersion = xmlPreferences.getString("xmlVersion", "");
		// Same rule with 24 bytes for the xml version.
		if (xmlVersion.getBytes().length > 24) {
			System.arraycopy(xmlVersion.getBytes(), 0, xmlVersionByte, 0,
					24);
		} else {
			System.arraycopy(xmlVersion.getBytes(), 0, xmlVersionByte, 0,
					xmlVersion.getBytes().length);
		}

		JNIMsgProxy.isScopeRes = false;

		// 手机品牌信息 20
		byte[] type4 = new byte[20];
		// Same 20-byte rule for the brand, and below for the system version. A null value leaves
		// the field all zero.
		if (mobilebrand != null) {
			if (mobilebrand.getBytes().length > 20) {
				System.arraycopy(mobilebrand.getBytes(), 0, type4, 0,
						20);
			} else {
				System.arraycopy(mobilebrand.getBytes(), 0, type4, 0,
						mobilebrand.getBytes().length);
			}
		}
		byte[] type5 = new byte[20];
		// 手机系统版本
		if (mobileVersion != null) {
			if (mobileVersion.getBytes().length > 20) {
				System.arraycopy(mobileVersion.getBytes(), 0, type5, 0,
						20);
			} else {
				System.arraycopy(mobileVersion.getBytes(), 0, type5, 0,
						mobileVersion.getBytes().length);
			}
		}

		DebugLog.log("devtrace", "org_info_req Main2");
		JniRequestSender.SipRequests.org_info_req();

		// Any failure while reading roleGroup leaves AppSettings.roleGroup at its previous value.
		try {
			SharedPreferences xmlSharedPreferences = Constants.mContext.getSharedPreferences("business_user_info" +
					Constants.account, 0);
			AppSettings.roleGroup = xmlSharedPreferences.getString("roleGroup", "");
		} catch (Exception e) {
		}

		// Both values default to 0 when never stored.
		JNIMsgProxy.rosterPermission = MyApplication.getInstance().getSharedPreferences("jni" + Constants.account, 0).getInt("rosterPermission", 0);
		AppSettings.defaultIndex = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getInt("setRosterPermission", 0);

		Logger.log("devtrace", "dataReq4");
		// Contact import runs off the calling thread because it reads a file and writes the DB.
		new Thread() {
			public void run() {
				Logger.log("devtrace", "dataReq5");
				File xmlFileDown = new File(Constants.getSDPath()
						+ "/JalsaTec/"
						+ Constants.account
						+ "/organization/"
						+ Constants.account
						+ "/xml/"
						+ "new_contact.xml");
				ContactDao contactDao = new ContactDao();
				// Imports only when the contact table is empty, so an existing contact set is not
				// parsed over again here.
				if (xmlFileDown.exists() && contactDao.getCount() == 0) {
					ContactXmlLoader spaLoader = new ContactXmlLoader();
					spaLoader.parseXml(xmlFileDown, 1, 0);
				}
				super.run();
			}
		}.start();
	}

    /**
     * Fetches muster members changed since the newest timestamp stored for the event, and saves
     * them. Only result_code 1 is handled. A missing required field throws JSONException and
     * nothing from that response is stored, because insertMembers runs only after the whole array
     * is parsed.
     */
    public static void requestMusterUsers(final long groupId, final long eventId) {
        MusterUsersDao dao = new MusterUsersDao();
        long time = dao.getMembersTimestamp(eventId);
        HttpAPIUtils.musterUsersReq(groupId, eventId, time, new HttpCallback() {

            @Override
            public void http_send_res(String result) {
                try {
                    Logger.log(TAG, "musterUsersRes=" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("result_code");
                    if (resultCode == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        long userListVersion = data.getLong("user_list_version");
                        long muster_event_id = data.getLong("muster_event_id");
                        long group_id = data.getLong("group_id");
                        // Filters are saved under group_id from the response, while the users
                        // below keep the groupId passed in.
                        if (data.has("filters")) {
                            org.json.JSONObject filtersObj = data.getJSONObject("filters");
                            MusterEventFilterDao filterDao = new MusterEventFilterDao();
                            filterDao.saveFilters(group_id,muster_event_id,filtersObj.toString());
                        }
                        JSONArray usersArray = data.getJSONArray("users");
                        List<MusterUser> users = new ArrayList<MusterUser>(); //服务器返回的人员列表
                        for (int i = 0; i < usersArray.length(); i++) {
                            JSONObject userObj = usersArray.getJSONObject(i);
                            long user_id = userObj.getLong("user_id");
                            int type = userObj.getInt("type");
                            String first_name = userObj.getString("first_name");
                            String last_name = userObj.getString("last_name");
                            // Optional fields default to "" or 0 when absent.
                            String staff_id = userObj.has("staff_id") ? userObj.getString("staff_id") : "";
                            String email = userObj.has("email") ? userObj.getString("email") : "";
                            long last_badge_in_time = userObj.has("last_badge_in_time") ? userObj.getLong("last_badge_in_time") : 0;
                            MusterUser musterUser = new MusterUser();
                            musterUser.setUserId(user_id);
                            musterUser.setFirstName(first_name);
                            musterUser.setLastName(last_name);
                            musterUser.setType(type);
                            musterUser.setGroupId(groupId);
                            musterUser.setMusterEventId(muster_event_id);
                            musterUser.setUserListVersion(userListVersion);  //additional field
                            musterUser.setEmail(email); //additional field
                            musterUser.setStaffId(staff_id); //additional field
                            musterUser.setLastBadgeInTime(last_badge_in_time); //additional field
                            if (userObj.has("department")) {
                                // A malformed department only skips the department fields; the
                                // user is still added.
                                try {
                                    JSONObject departmentNode = userObj.getJSONObject("department");
                                    String name = departmentNode.getString("name");
                                    String uuid = departmentNode.getString("uuid");
                                    musterUser.setDepartmentName(name);//additional field
                                    musterUser.setDepartmentUuid(uuid);//additional field
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            users.add(musterUser);
                        }

                        dao.insertMembers(users);
                        // Message 6 is sent even when the response had no users. The listeners
                        // below are notified only when at least one user came back.
                        Handler handler = MusterEventDetailsActivity.musterHandler;
                        if(null != handler) {
                            handler.sendEmptyMessage(6);
                        }
                        if(users.size() > 0) {
                            try {
                                Logger.log(TAG,"updateMusterMembers Res sendListener size==" + MusterEventDetailsActivity.musterListeners.size());
                                // One listener throwing stops the rest of the loop, since the
                                // catch wraps the whole loop.
                                for(int k = 0 ; k<MusterEventDetailsActivity.musterListeners.size();k++){
                                    MusterEventDetailsActivity.musterListeners.get(k).musterUserListUpdate();

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The base callback runs for every response, including other result codes and
                // failed parses.
                super.http_send_res(result);
            }

        });
    }

    /**
     * Sends request 3009 with no body. Nothing is sent offline.
     */
    public static void reqSettings() {
        if (Constants.isOffline) {

            return;
        }

        JniRequestSender.SipRequests.proxy_Request_send((short) 3009, 0, null);

    }

    /**
     * Records a clear-history marker locally when isSave2DB is set or when offline. Then, if
     * online, it sends the request. Type 1 is stored as kind 2 and type 2 as kind 3. Other types
     * are sent but not stored. Storage errors are swallowed. Returns 0 offline, otherwise the JNI
     * result.
     */
    public static int clearNoticeHistory(long regionID, Long msgId,
                                          int type, boolean isSave2DB) {
        try {
            if((isSave2DB || Constants.isOffline) ){
                DeleteNoticeDao deleteNoticeDao = new DeleteNoticeDao();
                if(type == 1)
                deleteNoticeDao.saveClearHistory(2,regionID,msgId,1);
                else if(type == 2)
                    deleteNoticeDao.saveClearHistory(3,regionID,msgId,1);
            }
        }catch (Exception e)
        {
        }

        if (Constants.isOffline) {
            return 0;
        }
        int jniRes =0;
        String jniJsonStr = "";
        try {
            String device_uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", regionID);
            jsonObject.put("device_uuid", device_uuid);
            jsonObject.put("notice_group_type", type);
            // org.json drops the key when msgId is null.
            jsonObject.put("latest_received_notice_id", msgId);
            jniJsonStr = jsonObject.toString();
        }catch (Exception e){
        }
        Logger.log("devtrace", "ORGANIZATION_NOTICE_GROUP_CLEAR_HISTORY_REQ jsonData=" + jniJsonStr);
        // If building the JSON failed, an empty body is sent.
        byte[] sendData = jniJsonStr.getBytes();

        /**
         * organization_notice_group_clear_history_req JSON格式请求
         */
        jniRes = JniRequestSender.SipRequests.organization_notice_group_clear_history_req(sendData.length,sendData);
        return jniRes;
    }

    /**
     * Builds a 3073 request that removes tip entries for the groups in list. The layout is a
     * 2-byte value 1, a 1-byte flag 1, a 2-byte length, a 2-byte count, then each group id as 8
     * bytes. For example, 3 conversations give a 7-byte header, 31 bytes in total and a length
     * field of 26. An empty list sends only the header with count 0. Nothing is sent offline and 0
     * is returned.
     */
    public static int deleteTips(List<ConversationInfo> list) {
        if (Constants.isOffline) {

            return 0;
        }
        int jniRes = 0;
        byte[] cmdLen;
        byte[] delFlag;
        byte[] lenFlag;
        byte[] delRegNum; //数量
        byte[] regionID;
        byte[] jniData;
        int allLen = 0;
        int hearderLen = 0;
        int itemPosition = 0;

        Logger.log("devtrace","delete_tip_req");

        cmdLen = new byte[2];
        delFlag = new byte[1];
        delFlag[0] = 1;

        lenFlag = new byte[2];
        delRegNum = new byte[2];
        // The header size is taken from the placeholder arrays. The values written later by
        // ByteUtil.shortToByte must also be 2 bytes each, or the offsets below shift.
        hearderLen = cmdLen.length + delFlag.length + lenFlag.length + delRegNum.length;
        int allRegionIDLen = 8*list.size();
        allLen = hearderLen + allRegionIDLen;
        jniData = new byte[allLen];

        cmdLen = ByteUtil.shortToByte((short)1);
        // length field covers the count and the group ids
        lenFlag = ByteUtil.shortToByte((short) (delRegNum.length + allRegionIDLen));
        // The count is cast to short, so more than 32767 entries wraps.
        delRegNum = ByteUtil.shortToByte((short) list.size());
        System.arraycopy(cmdLen, 0, jniData, 0, cmdLen.length);
        System.arraycopy(delFlag,0,jniData,cmdLen.length,delFlag.length);
        System.arraycopy(lenFlag,0,jniData,cmdLen.length+delFlag.length,lenFlag.length);
        System.arraycopy(delRegNum,0,jniData,cmdLen.length
                + delFlag.length + lenFlag.length,delRegNum.length);
        for (int o=0;o<list.size();o++){
            // Each id goes at header + 8 * index, in list order.
            itemPosition = hearderLen + o*8;
            regionID = ByteUtil.longToByte(list.get(o).getGroupId());
            System.arraycopy(regionID,0,jniData,itemPosition,regionID.length);
        }

        jniRes = JniRequestSender.SipRequests.proxy_Request_send((short) 3073,(short)jniData.length,jniData);

        return jniRes;
    }

    /**
     * Same flow for members who have reported, keyed by the latest report timestamp. user_id,
     * point_id, op_time, op_user_id and op_user_name are required, and one missing field drops the
     * whole batch. Only the handler is told here, not the listeners.
     */
    public static void requestReportedUsers(final long groupId, final long eventId) {
        MusterReportUsersDao dao = new MusterReportUsersDao();
        long time = dao.getLatestReportTimestamp(eventId);
        HttpAPIUtils.musterReportedUsersReq(groupId, eventId, time, new HttpCallback() {

            @Override
            public void http_send_res(String result) {
                try {
                    Logger.log(TAG, "musterReportedUsersRes=" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("result_code");
                    if (resultCode == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        long muster_event_version = data.getLong("muster_event_version");
                        long muster_event_id = data.getLong("muster_event_id");
                        JSONArray usersArray = data.getJSONArray("users");
                        List<MusterUser> users = new ArrayList<MusterUser>(); //服务器返回的人员列表
                        for (int i = 0; i < usersArray.length(); i++) {
                            JSONObject userObj = usersArray.getJSONObject(i);
                            long user_id = userObj.getLong("user_id"); //用户ID
                            long point_id = userObj.getLong("point_id"); //集合点ID号
                            long op_time = userObj.getLong("op_time");  //操作时间
                            long op_user_id = userObj.getLong("op_user_id"); //操作人ID
                            String op_user_name = userObj.getString("op_user_name"); //操作人名
                            String staff_id = userObj.has("staff_id") ? userObj.getString("staff_id") : "";
                            String email = userObj.has("email") ? userObj.getString("email") : "";
                            String comment = userObj.has("comment") ? userObj.getString("comment") : "";
                            long last_badge_in_time = userObj.has("last_badge_in_time") ? userObj.getLong("last_badge_in_time") : 0;
                            MusterUser user = new MusterUser();
                            user.setUserId(user_id);
                            user.setPointId(point_id);
                            user.setOpTime(op_time);
                            user.setOpUserId(op_user_id);
                            user.setOpUserName(op_user_name);
                            user.setMusterEventId(muster_event_id); //additional field
                            user.setGroupId(groupId); //additional field
                            user.setMusterEventVersion(muster_event_version); //additional field
                            user.setComment(comment);
                            user.setEmail(email);
                            user.setStaffId(staff_id);
                            user.setLastBadgeInTime(last_badge_in_time);
                            users.add(user);
                        }
                        dao.insertMembers(users);
                        Handler handler = MusterEventDetailsActivity.musterHandler;
                        if(null != handler) {
                            handler.sendEmptyMessage(6);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.http_send_res(result);
            }

        });
    }

    /**
     * Packs up to eight optional byte fields into one 3011 request. Each present field is written
     * as a tag byte (0x01 for b1 through 0x08 for b10), then a 2-byte length from
     * ByteUtil.shortToByte, then the raw bytes. A null field writes nothing. Nothing is sent when
     * offline.
     */
    public static void sendCombinedData(byte[] b1, byte[] b3, byte[] b4, byte[] b6, byte[] b7, byte[] b8, byte[] b9, byte[] b10) {
        if (Constants.isOffline)
            return;
        int allByteLen = 0;
        if (b1 != null) {
            allByteLen += b1.length;
        }
        if (b3 != null) {
            allByteLen += b3.length;
        }
        if (b4 != null) {
            allByteLen += b4.length;
        }
        if (b6 != null) {
            allByteLen += b6.length;
        }
        if (b7 != null) {
            allByteLen += b7.length;
        }
        if (b8 != null) {
            allByteLen += b8.length;
        }
        if (b9 != null) {
            allByteLen += b9.length;
        }
        if (b10 != null) {
            allByteLen += b10.length;
        }
        allByteLen += 20;
        byte[] jni = new byte[allByteLen];
        byte[] cmd = ByteUtil.shortToByte((short) 0x0006);
        // The first two bytes hold command 0x0006, so b1's data starts at offset 5, after the
        // command and b1's tag and length.
        System.arraycopy(cmd, 0, jni, 0, 2);
        // Each field is a tag byte, a 2-byte length and the data; the offsets
        // reserve a 3-byte header for every earlier field, present or not.
        int dataLen;
        if (b1 != null) {
            cmd = new byte[1];
            cmd[0] = 0x01;
            // Lengths are stored as a signed short, so a field longer than 32767 bytes gets a
            // wrapped length.
            byte[] data = ByteUtil.shortToByte((short) b1.length);
            System.arraycopy(cmd, 0, jni, 2, 1);
            System.arraycopy(data, 0, jni, 3, 2);
            System.arraycopy(b1, 0, jni, 5, b1.length);
            dataLen = b1.length;
        } else {
            dataLen = 0;
        }
        // The b3 header sits right after b1's data. For example, with a 4-byte b1, b3's tag lands
        // at 9, its length at 10 and its data at 12.
        if (b3 != null) {
            cmd = new byte[1];
            cmd[0] = 0x02;
            byte[] data = ByteUtil.shortToByte((short) b3.length);
            System.arraycopy(cmd, 0, jni, b1.length + 5, 1);
            System.arraycopy(data, 0, jni, b1.length + 6, 2);
            System.arraycopy(b3, 0, jni, b1.length + 8, b3.length);
            dataLen += b3.length;
        }
        // From here dataLen is the running sum of earlier field lengths. The constant adds 2 for
        // the command plus 3 per earlier field. For example, with b1 = 4 and b3 = 6 bytes, dataLen
        // is 10 and b4's tag goes to offset 18.
        if (b4 != null) {
            cmd = new byte[1];
            cmd[0] = 0x03;
            byte[] data = ByteUtil.shortToByte((short) b4.length);
            Logger.log("devtrace", "pwd.length=" + b4.length);
            System.arraycopy(cmd, 0, jni, dataLen + 8, 1);
            System.arraycopy(data, 0, jni, dataLen + 9, 2);
            System.arraycopy(b4, 0, jni, dataLen + 11, b4.length);
            dataLen += b4.length;
        }
        if (b6 != null) {
            cmd = new byte[1];
            cmd[0] = 0x04;
            byte[] data = ByteUtil.shortToByte((short) b6.length);
            System.arraycopy(cmd, 0, jni, dataLen + 11, 1);
            System.arraycopy(data, 0, jni, dataLen + 12, 2);
            System.arraycopy(b6, 0, jni, dataLen + 14, b6.length);
            dataLen += b6.length;
        }
        if (b7 != null) {
            cmd = new byte[1];
            cmd[0] = 0x05;
            byte[] data = ByteUtil.shortToByte((short) b7.length);
            System.arraycopy(cmd, 0, jni, dataLen + 14, 1);
            System.arraycopy(data, 0, jni, dataLen + 15, 2);
            System.arraycopy(b7, 0, jni, dataLen + 17, b7.length);
            dataLen += b7.length;
        }
        if (b8 != null) {
            cmd = new byte[1];
            cmd[0] = 0x06;
            byte[] data = ByteUtil.shortToByte((short) b8.length);
            System.arraycopy(cmd, 0, jni, dataLen + 17, 1);
            System.arraycopy(data, 0, jni, dataLen + 18, 2);
            System.arraycopy(b8, 0, jni, dataLen + 20, b8.length);
            dataLen += b8.length;
        }
        if (b9 != null) {
            cmd = new byte[1];
            cmd[0] = 0x07;
            byte[] data = ByteUtil.shortToByte((short) b9.length);
            System.arraycopy(cmd, 0, jni, dataLen + 20, 1);
            System.arraycopy(data, 0, jni, dataLen + 21, 2);
            System.arraycopy(b9, 0, jni, dataLen + 23, b9.length);
            dataLen += b9.length;
        }
        if (b10 != null) {
            cmd = new byte[1];
            cmd[0] = 0x08;
            byte[] data = ByteUtil.shortToByte((short) b10.length);
            System.arraycopy(cmd, 0, jni, dataLen + 23, 1);
            dataLen += 24;
            System.arraycopy(data, 0, jni, dataLen, 2);
            System.arraycopy(b10, 0, jni, dataLen, b10.length);
        }


        Logger.log("devtrace", "proxy_Request_send");
        TaskHandler.addTask(-1005);
        JniRequestSender.SipRequests.proxy_Request_send((short) 3011, (short) allByteLen, jni);

    }
	/**
	 * Sends request 3013 with no body. Nothing is sent offline.
	 */
	public static void requestAccountInfo() {
        if (Constants.isOffline) {

            return;
        }

        Logger.log("devtrace", "ACCOUNT_INFO_REQ");
        JniRequestSender.SipRequests.proxy_Request_send((short) 3013, 0, null);
	}

    /**
     * Same flow as clearNoticeHistory for single notices. Local records pass 0 as the last
     * argument, where the clear passes 1.
     */
    public static int deleteNoticeMessages(long group_id, List<Long> messageIds, int notice_group_type,
                                       boolean b) {
        try {
            if((b || Constants.isOffline) ){
                    DeleteNoticeDao deleteNoticeDao = new DeleteNoticeDao();
                    if(notice_group_type == 1)
                    deleteNoticeDao.saveDeletedNotices(2,group_id,messageIds,0);
                    else if(notice_group_type == 2)
                        deleteNoticeDao.saveDeletedNotices(3,group_id,messageIds,0);

            }
        }catch (Exception e)
        {
        }
        if (Constants.isOffline) {
            return 0;
        }
        int jniRes = 0;
        String jniJsonStr = "";
        try {
            String device_uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id",group_id);
            jsonObject.put("device_uuid",device_uuid);
            jsonObject.put("notice_group_type",notice_group_type);

            JSONArray delete_notice_ids = new JSONArray();

            // A null list or null id is caught below and leaves an empty body to send.
            for (int i = 0; i < messageIds.size(); i++) {
                long noticeID = messageIds.get(i);
                delete_notice_ids.put(noticeID);
            }

            jsonObject.put("delete_notice_ids",delete_notice_ids);
            jniJsonStr = jsonObject.toString();
        }catch (Exception e){
        }
        Logger.log("devtrace","ORGANIZATION_NOTICE_GROUP_MESSAGE_DELETE_REQ jsonData="+jniJsonStr);
        byte[] sendData = jniJsonStr.getBytes();

        /**
         * organization_notice_group_message_delete_req JSON格式请求
         */
        jniRes = JniRequestSender.SipRequests.organization_notice_group_message_delete_req(sendData.length,sendData);
        return jniRes;
    }

    /**
     * Sends request 5187 with no body and returns the JNI result. Offline returns 0 without
     * sending.
     */
    public static int requestFastAlertData(){
        if (Constants.isOffline) {
            return 0;
        }
        Logger.log("devtrace", "fast_alert_data_req");

        int res = JniRequestSender.SipRequests.proxy_Request_send((short) 5187, 0, null);
        return res;
    }

    /**
     * Sends at most one vip_info_req per group. The first call stores the returned request id in
     * both maps. Later calls for the same group return that stored id without sending again, since
     * nothing here removes the entry. It returns 0 and sends nothing when offline, for group id 0,
     * or when the JSON cannot be built.
     */
    public static int requestVipInfo(long groupId) {
        if (Constants.isOffline) {
            return 0;
        }
        if(groupId == 0){
            return 0;
        }
        int jniRes = 0;
        String jniJsonStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject vip_info_req = new JSONObject();
            vip_info_req.put("group_id",groupId);
            jsonObject.put("vip_info_req",vip_info_req);
            jniJsonStr = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
            return 0;
        }
        byte[] sendData = jniJsonStr.getBytes();
        // Keys are the group id and request id as decimal strings. For example, group 42 with
        // request id 7 stores "42" -> "7" in resultMap and "7" -> "42" in cachedValues.
        if(resultMap.get(groupId + "") == null) {
            Logger.log("devtrace", "vip_Infor_req jsonStr=" + jniJsonStr);
            jniRes = JniRequestSender.SipRequests.proxy_Request_send((short) 5109, (short) sendData.length, sendData);
            resultMap.put(groupId+"",jniRes+"");
            cachedValues.put(jniRes+"",groupId+"");
        }else{
            try {
                jniRes = Integer.parseInt(resultMap.get(groupId + ""));
            }catch (Exception e){}
        }

        return jniRes;
    }
}
