package com.zallania.support;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.CollaborativeReport.activity.MemberRoleTeamxMainActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.TeamXManagerMainActivity;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAddPersonActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.WakeLockUtil;
import com.zallania.sipjni.JniRequestSender;

import app.file.FileCrypto;
import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JNIMsgProxy {
	/**
	 * Highest silence_time applied so far, shared by all instances; starts at 0, so the first
	 * positive silence_time is always applied.
	 */
	public static long local_silence_time = 0;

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
			MainActivity.mHandler.sendMessage(msg);
			if (Constants.mContext != null && Constants.mContext instanceof TeamXManagerMainActivity && TeamXManagerMainActivity.mHandler != null) {
				// TeamX screens are refreshed only when the updated group is the chat group
				// currently open.
				if (ChatActivity.currentGroup != null) {
					if (group_id == ChatActivity.currentGroup.getGroupId()) {
						TeamXManagerMainActivity.mHandler.sendEmptyMessage(7);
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
			new CollaborativeReportHandler().process();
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
			new CollaborativeReportHandler().process();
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
			new CollaborativeReportHandler().process();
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
			new CollaborativeReportHandler().process();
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

				if (BusinessMainActivity.mHandler != null) {
					BusinessMainActivity.mHandler.sendEmptyMessage(31);
				}
				if (NoticeGroupsActivity.mHandler != null) {
					NoticeGroupsActivity.mHandler.sendEmptyMessage(22);
				}
				if (FastAlertActivity.mHandler != null) {
					FastAlertActivity.mHandler.sendEmptyMessage(9);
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
			AlertQueueWorker alertQueueWorker = new AlertQueueWorker();
			// The bundle is queued first, and a worker starts only when none is running, so a
			// running worker picks it up instead.
			AlertQueueWorker.pendingAlerts.add(bundle);
			if (!AlertQueueWorker.running) {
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
				if (GroupAddPersonActivity.mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 1;
					// The length is narrowed to short, so values above 32767 wrap, e.g. 40000
					// becomes -25536.
					msg.getData().putShort("len", (short) len);
					msg.getData().putByteArray("data", data);
					GroupAddPersonActivity.mHandler.sendMessage(msg);
				}
			} else if (Constants.mContext instanceof CircleEditActivity) {
				if (CircleEditActivity.mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 12;
					msg.getData().putShort("len", (short) len);
					msg.getData().putByteArray("data", data);
					CircleEditActivity.mHandler.sendMessage(msg);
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
			TaskHandler.onTipProcessed(msg_id);
		} catch (Exception e) {
		}
		if (TipTypeActivity.mHandler != null) {
			Logger.log("lujingang", "tip_process_info_res2 len=" + len);
			Message msg = new Message();
			msg.what = 13;
			msg.getData().putShort("len", (short) len);
			msg.getData().putByteArray("data", data);
			msg.getData().putInt("msgSeq", msg_id);
			TipTypeActivity.mHandler.sendMessage(msg);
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
					user.setType(type);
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
					SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("mysettings", 0).edit();
					String encryptedStr = FileCrypto.encryptString(Constants.pwd, Constants.getEncriptyKey());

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
			if (JniRequestSender.sharedText != null && JniRequestSender.sharedText.equals("PasswordChangeActivity_changePwd") && PasswordChangeActivity.mHandler != null) {
				msg.what = 1;
				PasswordChangeActivity.mHandler.sendMessage(msg);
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
}
