package com.zallania.support;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.db.DeleteNoticeDao;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.checkin.activity.CheckInListActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JNIMsgProxy {
	/**
	 * Used as a set: the key and the value are both the alert id as a string. It is filled for
	 * alerts whose state is not 1.
	 */
	public static ConcurrentHashMap<String, String> org_alert_release_read_info = new ConcurrentHashMap<String, String>();
	/**
	 * Same set form. It holds read alerts (state 1) that were not removed from
	 * MainActivity.alertList with a handler present.
	 */
	public static ConcurrentHashMap<String, String> org_alert_start_read_info = new ConcurrentHashMap<String, String>();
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
		TaskHandler.cancel(-1024);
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
			if (MySettingsActivity.handler != null) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putInt("result", result);
				b.putByte("operateType", operateType);
				b.putInt("msgSeq", msg_seq);
				m.setData(b);
				m.what = 1;
				MySettingsActivity.handler.sendMessage(m);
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
			} else if (LoginActivity.handler != null) {
				DebugLog.log("offline_msg_mute_res",
						"LoginActivity.handler!=null");

				Message m = new Message();
				Bundle b = new Bundle();
				b.putInt("result", result);
				b.putByte("operateType", operateType);
				m.setData(b);
				m.what = 8;
				LoginActivity.handler.sendMessage(m);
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
		if (CheckInListActivity.handler != null) {
			Message m = new Message();
			m.what = 1;
			// Decoded with the platform default charset.
			String s = new String(buf).toString();
			DebugLog.log("lujingang", "ongoing_checkin_list_res=" + s);
			m.getData().putString("data", s);
			m.getData().putInt("msgSeq", msg_seq);
			CheckInListActivity.handler.sendMessage(m);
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
						&& NoticeGroupsActivity.handler != null) {
					// NoticeGroupsActivity is refreshed only when it is the current
					// Constants.mContext.
					if (Constants.mContext instanceof NoticeGroupsActivity) {
						NoticeGroupsActivity.handler.sendEmptyMessage(6);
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
								t.download(url, timeStamp);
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
						SortableEntry se = MainActivity.alertList.get(j);
						if (se.getLastModified() == alertId) {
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
			// LoginActivity.executor. Invalid JSON queues nothing.
			final JSONObject object = new JSONObject(json);
			LoginActivity.executor.execute(new Runnable() {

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
		LoginActivity.executor.execute(new Runnable() {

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
		LoginActivity.executor.execute(new Runnable() {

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

}
