package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao2;
import com.zallania.android.mobile_emergency.app.db.ResourceMapDao;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceDocFilesActivity;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceDocMainActivity;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceMapsActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.creategroup.ChooseReunificationSchoolsActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RosterEventActivity;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server responses as a version, a request type and a JSON byte payload. Every handler
 * except resumeconnect_info returns at once when Constants.isSiyataAlarm is set.
 */
public class JNIMsgProxy {

	/**
	 * Set to true on every non-Siyata reconnect. It is never cleared here.
	 */
	public static boolean isNeedDeleteApplyListData = false;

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
						resourceDocDao2.insertFiles(downDocTempList);

						ResourceDocDao resourceDocDao = new ResourceDocDao();
						resourceDocDao.insertCategories(downDocCategoryTempList);

						// Each page is inserted before the next one is requested. Pruning and the
						// screen refresh run once, after the page that reports no unread pages.
						if(unread_page_count > 0){
							NoticeSender.requestDocResources(read_start_page + 1);
						} else {
							resourceDocDao2.deleteOutdatedFiles(Constants.docResourceRequestSeq);
							resourceDocDao.deleteOutdatedCategories(Constants.docResourceRequestSeq);
							resourceDocDao2.cleanUpFiles();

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
							categoryNode.setBuildingId(building_id);
							categoryNode.setBuildingName(building_name);
							categoryNode.setFileType(type);
							categoryNode.setFileName(name);
							categoryNode.setTimeStamp(time_stamp);
							categoryNode.setFileId(id);
							categoryNode.setRequestSeq(Constants.mapResourceRequestSeq);
							downMapTempList.add(categoryNode);
						}
					}

					if (Constants.mapResourceRequestSeq != 0) {
						ResourceMapDao resourceMapDao = new ResourceMapDao();
						resourceMapDao.insertMaps(downMapTempList);

						if(unread_page_count > 0){
							NoticeSender.requestMapResources(read_start_page + 1);
						} else {
							resourceMapDao.deleteOutdatedMaps(Constants.mapResourceRequestSeq);
							resourceMapDao.cleanUpMaps();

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
	 * Both maps use the roster event id as key and as value. Ids are added to the release map for
	 * open events, and to the start map for closed events that had no start message sent.
	 */
	public static ConcurrentHashMap<String, String> roster_event_release_read_info_map = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, String> roster_event_start_read_info_map = new ConcurrentHashMap<>();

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

	public static List<SchoolContact> buildinglist = new ArrayList<>();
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
}
