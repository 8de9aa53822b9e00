/*
 * Shows a notification list that puts subscribed safety channels first and pending join applies
 * after them, and lets the user accept or reject each apply. Service callbacks reach the listener
 * methods only while the screen is resumed. Each callback becomes a Message for the static
 * messageHandler, which updates the apply, channel and news tables, the shared lists of
 * NoticeGroupsActivity and the list views. Accept and reject requests are stored in
 * pendingEntities under their send sequence, so the later result message can find and remove the
 * matching apply. onCreate must run initViews before initData, because initData uses the views and
 * creates the handler that the callbacks post to.
 */
package com.zallania.jalsatec.activity.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.SafetyChannelDao;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.android.mobile_emergency.app.db.SubscribedChannelDao;
import com.zallania.jalsatec.adapter.ApplyAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.entity.Notice;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.ApplyActionListener;
import api.ApplyEventListener;
import logging.DebugLog;
import logging.Logger;

public class NotificationCenterActivity extends BaseActivity implements View.OnClickListener, ApplyActionListener,
		ApplyEventListener {
	private static final int MSG_OPERATE_GROUP = 6;
	private static final int MSG_APPLY_UPDATE = 1;
	/**
	 * Static so that service-side code can post to it without an activity reference. It is created
	 * in initData and cleared in onDestroy only while it still belongs to that instance.
	 */
	public static Handler messageHandler;
	/**
	 * Public, unlike the other codes, so a result can be posted here with this what code from
	 * outside the class; the Bundle must carry "msgSeq" and "result".
	 */
	public static final int MSG_APPLY_RESULT = 2;
	private static final int MSG_SAVE_APPLIES = 3;
	private static final int MSG_REFRESH = 4;
	private static final int MSG_UPDATE_NUM = 5;

	/**
	 * Shared by every instance and loaded from SafetyChannelDao only while empty, so a second
	 * visit reuses the first load. Message 9 replaces it with a fresh query.
	 */
	public static List<MenuItemConfig> channelList = new ArrayList<MenuItemConfig>();

	private SwipeMenuListView swipeListView;
	SwipeMenuCreator swipeMenuCreator;
	TextView titleView;
	View noDataView, topView;
	ImageView backButton;
	TextView sendView;
	ApplyAdapter adapter;
	File cacheFile;
	/**
	 * Channel rows (MenuItemConfig) come first, then Notice rows. Swipe positions index straight
	 * into this list, and the empty-state checks below read its size.
	 */
	List<Object> applyList = new ArrayList<Object>();
	/**
	 * Static map from send sequence to the Notice that was answered. An entry leaves the map only
	 * when a result of 1 arrives for that sequence; failed results leave it in place.
	 */
	private static Map<Integer, Notice> pendingEntities = new HashMap<Integer, Notice>();
	ProgressDialog progressDialog;
	GroupEntity atTempEntity;
	/**
	 * Sequences of the last swipe request and the last accept request. MSG_APPLY_RESULT compares
	 * against them to decide which progress dialog to dismiss.
	 */
	int joinMsgSeq = 0;
	int cancelMsgSeq = 0;
	ContentDialog sendingDialog;
	ContentDialog channelDialog;
	ContentDialog unreadDialog;
	ContentDialog joinDialog;
	/**
	 * Sequences of the last channel-cancel request (11) and channel-info request (10). Responses
	 * 13 and 12 are matched against them before the loading dialog closes.
	 */
	int unreadSeq = 0;
	int channelSeq = 0;
	/**
	 * Keeps this instance's handler so onDestroy can tell whether the static field was since
	 * replaced by another instance.
	 */
	private Handler ownHandler;

	@SuppressWarnings("unchecked")
	public void initData() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(0);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		if(channelList.size() == 0) {
			SafetyChannelDao safetyChannelDao = new SafetyChannelDao();
			channelList = safetyChannelDao.queryAllChannels();
		}
		channelDialog = new ContentDialog(NotificationCenterActivity.this, R.layout.view_tips_loading2);
		channelDialog.setCancelable(true);
		channelDialog.setCanceledOnTouchOutside(true);

		joinDialog = new ContentDialog(NotificationCenterActivity.this, R.layout.view_tips_loading2);
		joinDialog.setCancelable(true);
		joinDialog.setCanceledOnTouchOutside(true);

		unreadDialog = new ContentDialog(NotificationCenterActivity.this, R.layout.view_tips_loading2);
		unreadDialog.setCancelable(true);
		unreadDialog.setCanceledOnTouchOutside(true);
		Collections.sort(channelList, SortUtils.channelComparator);
		applyList.addAll(0, channelList);
		// The adapter reports through setFirst whether the header area should show, and topView
		// follows it. The null check covers calls made before initViews has run.
		adapter = new ApplyAdapter(this, applyList, new ApplyAdapter.ApplyFirstListener() {

			@Override
			public void setFirst(boolean isFirst) {
				if(topView!=null){
				if (isFirst) {
					topView.setVisibility(View.VISIBLE);
				} else {
					topView.setVisibility(View.GONE);
				}
				}
			}
		});
		adapter.setListener(this);
		swipeListView.setAdapter(adapter);

		// Shows the empty view in place of the list when there are no rows; the same check is
		// repeated after each change below.
		if (applyList.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			swipeListView.setVisibility(View.GONE);
			topView.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
			swipeListView.setVisibility(View.VISIBLE);
		}
		// Each swipe menu has a single red delete item, sized from dimension resources.
		swipeMenuCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setTitle(R.string.notification_center_str1);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth((int) (getResources().getDimension(R.dimen.applt_swipe_item_width)));
				deleteItem.setTitleSize(getResources().getDimensionPixelOffset(R.dimen.content_normal_text));
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}

		};
		swipeListView.setMenuCreator(swipeMenuCreator);
		swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				try {
					// Channel rows (MenuItemConfig) share this list with Notice rows, so swiping a
					// channel row makes this cast throw. The catch below shows a failure message
					// and nothing is sent.
					Notice notice = (Notice) applyList.get(position);
					long userId = notice.getUserId();
					int msgId = notice.getMsgId();
					// Wire data is the applicant's user id as bytes plus one 5-byte record. Action
					// 2 here is the same value onReject sends, and onAccept sends 1.
					byte[] idByte = ByteUtil.longToByte(userId);
					List<byte[]> data = new ArrayList<byte[]>();
					// 4-byte msg id followed by a 1-byte action
					byte[] tmpData = new byte[5];
					byte[] msgIdByte = ByteUtil.int2byte(msgId);
					byte[] actionByte = new byte[] { (byte) 2 };
					System.arraycopy(msgIdByte, 0, tmpData, 0, 4);
					System.arraycopy(actionByte, 0, tmpData, 4, 1);
					data.add(tmpData);
					// The returned sequence keys the pending entry and is later matched by
					// MSG_APPLY_RESULT to dismiss joinDialog.
					joinMsgSeq = NoticeSender.sendJoinApplyResultRequest(idByte, data);
					pendingEntities.put(joinMsgSeq, notice);
					if (joinDialog != null) {
						if (!joinDialog.isShowing()) {
							joinDialog.show();
						}
					}
				} catch (Exception e) {
					showAlertMessage(R.string.notice_str203);
				}

				return false;
			}
		});

		// The no-argument Handler binds to the thread running onCreate, the main thread. The DAO
		// and view work below therefore runs there, whatever thread the listener callbacks come
		// from.
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_APPLY_UPDATE) {
					Notice eachEntity = (Notice) msg.obj;
					// A new join apply is stored with status 1, and the row id from the insert is
					// set on the entity before it is added to the adapter. Cancelled or rejected
					// applies are deleted from the table and the adapter.
					if (eachEntity.getFlag() == Constants.FLAG_JOIN_APPLY) {
						eachEntity.setStatus((byte) 1);
						int id = (int) new ApplyDao().addApply(eachEntity);
						eachEntity.setId(id);
						adapter.addItem(eachEntity);
						if (applyList.size() == 0) {
							noDataView.setVisibility(View.VISIBLE);
							swipeListView.setVisibility(View.GONE);
							topView.setVisibility(View.GONE);
						} else {
							noDataView.setVisibility(View.GONE);
							swipeListView.setVisibility(View.VISIBLE);
						}
					} else if (eachEntity.getFlag() == Constants.FLAG_JOIN_CANCEL
							|| eachEntity.getFlag() == Constants.FLAG_JOIN_REJECTED) {
						new ApplyDao().deleteApply(eachEntity);
						adapter.removeItem(eachEntity);
						if (applyList.size() == 0) {
							noDataView.setVisibility(View.VISIBLE);
							swipeListView.setVisibility(View.GONE);
							topView.setVisibility(View.GONE);
						} else {
							noDataView.setVisibility(View.GONE);
							swipeListView.setVisibility(View.VISIBLE);
						}
					}

				} else if (msg.what == MSG_APPLY_RESULT) {
					Bundle data = msg.getData();
					int msgId = data.getInt("msgSeq");
					int result = data.getInt("result");
					// 更新joinpending对话框
					if (joinDialog != null) {
						if (joinDialog.isShowing()) {
							if (msgId == joinMsgSeq) {
								joinDialog.dismiss();
							}
						}
					}
					// 更新cancel对话框
					if (sendingDialog != null) {
						if (sendingDialog.isShowing()) {
							if (msgId == cancelMsgSeq) {
								sendingDialog.dismiss();
							}
						}
					}
					// Only result 1 counts as success. Example: a result for sequence 17 with
					// value 1 removes key 17, deletes that apply and its row, then shows the
					// success message. A result of 0 only shows the failure message.
					if (result == 1) {
						Notice entity = pendingEntities.remove(msgId);
						if (entity != null) {
							new ApplyDao().deleteApply(entity);
							if (adapter != null) {
								adapter.removeItem(entity);
							}
							if (applyList.size() == 0) {
								noDataView.setVisibility(View.VISIBLE);
								swipeListView.setVisibility(View.GONE);
								topView.setVisibility(View.GONE);
							} else {
								noDataView.setVisibility(View.GONE);
								swipeListView.setVisibility(View.VISIBLE);
							}
							showAlertMessage(R.string.success);

						}
					} else {
						showAlertMessage(R.string.notice_str203);
					}
				} else if (msg.what == MSG_SAVE_APPLIES) {
					// A batch of applies, all marked status 1 before insert. The list is rebuilt
					// only when insertNew reports at least one row.
					List<Notice> joinApplyEntities = (List<Notice>) msg.obj;
					if (joinApplyEntities != null && joinApplyEntities.size() > 0) {
						for (Notice entity : joinApplyEntities) {
							entity.setStatus((byte) 1);
						}
						ApplyDao applyDao = new ApplyDao();
						int rows = applyDao.insertNew(joinApplyEntities);
						if (rows > 0) {
							updateList();
						}
					}
				} else if (msg.what == MSG_REFRESH) {
					updateList();
				} else if (msg.what == MSG_UPDATE_NUM) {
					Bundle b = msg.getData();
					// Removes the stored applies of the removed users in that group, then the
					// matching rows in the adapter.
					List<Long> userIds = (List<Long>) b.getSerializable("list");
					long groupId = b.getLong("groupid");
					int i = new ApplyDao().deleteByUsers(userIds, groupId);
					Logger.log("jdoe", "updateNum :" + i);
					adapter.removeItemsByIds(userIds, groupId);
					if (applyList.size() == 0) {
						noDataView.setVisibility(View.VISIBLE);
						swipeListView.setVisibility(View.GONE);
						topView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.GONE);
						swipeListView.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == MSG_OPERATE_GROUP) {
					Bundle b = msg.getData();
					byte operateType = b.getByte("operatetype");
					long groupId = b.getLong("groupid");
					// Only operate type 0x02 deletes the group's applies here. The visible list is
					// not rebuilt in this branch.
					if (operateType == 0x02) {// 删除组
						new ApplyDao().deleteByGroup(groupId);
					}
					if (MainActivity.mainHandler != null) {
						MainActivity.mainHandler.sendEmptyMessage(27);
					}
				} else if (msg.what == 7) {
					// applies of a group dropped
					int groupId = (int) msg.getData().getLong("groupId");
					ApplyDao applyDao = new ApplyDao();
					applyDao.deleteByGroup(groupId);
					if (adapter != null) {
						try {
							updateList();
						} catch (Exception e) {
						}

					}
				} else if (msg.what == 8) {
					// apply list of a group received
					ApplyDao applyDao = new ApplyDao();
					Logger.log("rroe", "apply_list_res msg.what==8");
					// The group's stored applies are dropped first, then the received list is
					// inserted, so the table mirrors the latest list. With no "groupId" in the
					// Bundle, getLong returns 0.
					applyDao.deleteByGroup(msg.getData().getLong("groupId"));
					List<Notice> joinApplyEntities = (List<Notice>) msg.obj;
					if (joinApplyEntities != null && joinApplyEntities.size() > 0) {

						Logger.log("rroe", "apply_list_res joinApplyEntities.size=" + joinApplyEntities.size());
						for (Notice entity : joinApplyEntities) {
							entity.setStatus((byte) 1);
						}
						int rows = applyDao.insertNew(joinApplyEntities);
						if (rows > 0) {
							updateList();
						}
					} else {
						updateList();
					}
				} else if (msg.what == 9) {
					// reload channels
					try {

						// Channels are reloaded only while Constants.mContext is a
						// NotificationCenterActivity, that is, after onResume set it.
						Context mContext = Constants.mContext;
						if (mContext != null) {
							if (mContext instanceof NotificationCenterActivity) {
								SafetyChannelDao safetyChannelDao = new SafetyChannelDao();
							    channelList = safetyChannelDao.queryAllChannels();
								updateList();
							}
						}

					} catch (Exception e) {

					}
				} else if (msg.what == 10) {
					// request channel info
					if (channelDialog != null) {
						// Shows the loading dialog, then sends the channel id as JSON
						// {"channel_id": id}; any JSON or send exception is ignored and leaves the
						// dialog open.
						channelDialog.show();
					}
					Bundle b = msg.getData();
					String channelId = b.getString("channelID");
					try{
					JSONObject jsonobj = new JSONObject();
					jsonobj.put("channel_id", channelId);
					channelSeq = NoticeSender.sendRequest5003(jsonobj.toString());
					}catch(Exception e){
						
					}
				} else if (msg.what == 11) {
					// request channel cancel
					if (unreadDialog != null) {
						// Same request shape as message 10, sent through sendRequest5005; the
						// sequence is kept for response 13.
						unreadDialog.show();
					}
					Bundle b = msg.getData();
					String channelId = b.getString("channelID");
					try{
					JSONObject jsonobj = new JSONObject();
					jsonobj.put("channel_id", channelId);
					unreadSeq = NoticeSender.sendRequest5005(jsonobj.toString());
					}catch(Exception e){
						
					}
				} else if (msg.what == 12) {
					// channel info response
					int result = msg.getData().getInt("seq");
					String jsonData = msg.getData().getString("jsonData");
					if (result == channelSeq) {
						if (channelDialog != null) {
							if (channelDialog.isShowing()) {
								channelDialog.dismiss();
							}
						}
					}
					// getString throws if any of the five keys is missing, which skips the whole
					// branch through the outer catch.
					try {
						JSONObject json = new JSONObject(jsonData);
						String channel_name = json.getString("channel_name");
						String channel_id = json.getString("channel_id");
						String channel_logo_url = json.getString("channel_logo_url");
						String update_time = json.getString("update_time");
						String unread_count = json.getString("unread_count");
						// MenuItemConfig fields carry channel data: title is the channel id, icon
						// the name, badge the update time, order the unread count and link the
						// logo URL. A non-numeric count leaves order unset.
						MenuItemConfig menuItemConfig = new MenuItemConfig();
						menuItemConfig.setTitle(channel_id);
						menuItemConfig.setIcon(channel_name);
						menuItemConfig.setBadge(update_time);
						try {
							menuItemConfig.setOrder(Integer.parseInt(unread_count));
						} catch (Exception e) {
						}
						menuItemConfig.setLink(channel_logo_url);
						try {

							for (int i = 0; i < NoticeGroupsActivity.safetyChannelList.size(); i++) {

								if (NoticeGroupsActivity.safetyChannelList.get(i).getTitle().equals(channel_id)) {
									break;
								}

							}
						} catch (Exception e) {
						}
						SubscribedChannelDao subscribedChannelDao = new SubscribedChannelDao();
						// Only a channel not yet subscribed is added to the three
						// NoticeGroupsActivity lists and to the subscription table.
						if (!subscribedChannelDao.isSubscribed(menuItemConfig)) {
							GroupEntity groupEntity = new GroupEntity();
							groupEntity.setForbidden(true);
							groupEntity.setNoticeGroupName(channel_name);
							// An empty or null channel id becomes "0" so that the group id can be
							// parsed.
							if (channel_id == null||channel_id.equals("")) {
								channel_id = "0";
							}
							try {
								// Stores the unread count per channel in preferences named account
								// plus "unread_info". Example: channel "42" with count "3" writes
								// channel_42 = 3. A non-numeric count writes nothing.
								int a = Integer.parseInt(unread_count);
								SharedPreferences preferences = getSharedPreferences(Constants.account+"unread_info", MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putInt("channel_"+channel_id, a);
								editor.commit();
								DebugLog.log("safetyChannelsEntity","unread=" + a + "channel_id=" +channel_id);
							}catch (Exception e){
								//不是数字
							}
							// A non-numeric channel id makes parseLong throw here, so nothing is
							// added to the lists or the table.
							groupEntity.setGroupId(Long.parseLong(channel_id));
							groupEntity.setGroupLabel(channel_logo_url);
							NoticeGroupsActivity.channelList.add(groupEntity);
							NoticeGroupsActivity.safetyChannelList.add(menuItemConfig);
							NoticeGroupsActivity.groupList.add(groupEntity);
							subscribedChannelDao.insert(menuItemConfig);
						}

						// Only notifyDataSetChanged is called; applyList itself is not rebuilt in
						// this branch.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							if (applyList.size() == 0) {
								noDataView.setVisibility(View.VISIBLE);
								swipeListView.setVisibility(View.GONE);
								topView.setVisibility(View.GONE);
							} else {
								noDataView.setVisibility(View.GONE);
								swipeListView.setVisibility(View.VISIBLE);
							}

						}

						// Asks the groups screen, if it exists, to refresh after its static
						// channel lists changed.
						if (NoticeGroupsActivity.noticeHandler != null) {

							NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);

						}

					} catch (Exception e) {
					}
				} else if (msg.what == 13) {
					// channel cancel response
					int result = msg.getData().getInt("seq");
					String jsonData = msg.getData().getString("jsonData");
					// As in message 12, the sequence gates only the dialog dismissal.
					if (result == unreadSeq) {
						if (unreadDialog != null) {
							if (unreadDialog.isShowing()) {
								unreadDialog.dismiss();
							}
						}
					}
					// Removes the channel everywhere it is kept: the static lists (channels
					// compared by title, groups by group id as a string), the subscription table,
					// its download folder and its news rows.
					try {
						JSONObject json = new JSONObject(jsonData);
						String channel_id = json.getString("channel_id");
						final MenuItemConfig menuItemConfig = new MenuItemConfig();
						menuItemConfig.setTitle(channel_id);

						try {
							for (int i = 0; i < NoticeGroupsActivity.safetyChannelList.size(); i++) {

								if (NoticeGroupsActivity.safetyChannelList.get(i).getTitle().equals(channel_id)) {
									NoticeGroupsActivity.safetyChannelList.remove(i);
									break;
								}

							}
						} catch (Exception e) {
						}

						try {
							for (int i = 0; i < NoticeGroupsActivity.channelList.size(); i++) {
								String aStr = NoticeGroupsActivity.channelList.get(i).getGroupId() + "";
								if (aStr.equals(channel_id)) {
									NoticeGroupsActivity.channelList.remove(i);
									break;
								}

							}
						} catch (Exception e) {
						}
						try {

							for (int i = 0; i < NoticeGroupsActivity.safetyChannelList.size(); i++) {

								if (NoticeGroupsActivity.safetyChannelList.get(i).getTitle().equals(channel_id)) {
									NoticeGroupsActivity.safetyChannelList.remove(i);
									break;
								}

							}
						} catch (Exception e) {
						}
						try {
							for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
								String aStr = NoticeGroupsActivity.groupList.get(i).getGroupId() + "";
								if (aStr.equals(channel_id)) {
									NoticeGroupsActivity.groupList.remove(i);
									break;
								}

							}
						} catch (Exception e) {
						}
						SubscribedChannelDao subscribedChannelDao = new SubscribedChannelDao();
						subscribedChannelDao.deleteByChannelId(channel_id);
						// Removes the channel's downloaded files under SD root +
						// "/JalsaTec/<account>/News/download/<channel id>", then its news rows.
						String fileDiction = "/JalsaTec/" + Constants.account
								+ "/News/download/" + channel_id;
						File file = new File(FileUtils.getSDPath() + fileDiction);
						FileUtils.deleteFileDirSafelyDeleteDir(file);
						SafetyNewsDao safetyNewsDao = new SafetyNewsDao();
						safetyNewsDao.deleteByChannelId(channel_id);

						if (adapter != null) {
							adapter.notifyDataSetChanged();
							if (applyList.size() == 0) {
								noDataView.setVisibility(View.VISIBLE);
								swipeListView.setVisibility(View.GONE);
								topView.setVisibility(View.GONE);
							} else {
								noDataView.setVisibility(View.GONE);
								swipeListView.setVisibility(View.VISIBLE);
							}

						}

						if (NoticeGroupsActivity.noticeHandler != null) {

							NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);

						}

					} catch (Exception e) {
					}
				}else if (msg.what == 14) {
					// refresh the list
					if (adapter != null) {
	                    adapter.notifyDataSetChanged();
	                    if (applyList.size() == 0) {
	                        noDataView.setVisibility(View.VISIBLE);
	                        swipeListView.setVisibility(View.GONE);
	                        topView.setVisibility(View.GONE);
	                    } else {
	                        noDataView.setVisibility(View.GONE);
	                        swipeListView.setVisibility(View.VISIBLE);
	                    }

	                }
				}
				// Runs after every message, including codes that no branch matches.
				if (MainActivity.mainHandler != null) {

					MainActivity.mainHandler.sendEmptyMessage(30);

				}

			}

		};

	}

	/**
	 * Looks up the views that initData later uses, hides the send action and shows the back
	 * button.
	 */
	public void initViews() {
		titleView = (TextView) findViewById(R.id.tv_common_title);
		titleView.setText(R.string.notification_center);
		backButton = (ImageView) findViewById(R.id.back_btn);
		sendView = (TextView) findViewById(R.id.tv_send);
		sendView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		swipeListView = (SwipeMenuListView) findViewById(R.id.lv_apply);
		noDataView = findViewById(R.id.no_data_view);
		topView = findViewById(R.id.top_view);
	}

	/**
	 * Only the back button has a click listener; onClick handles just that id.
	 */
	public void bindListeners() {
		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_notification_center);
		initViews();
		bindListeners();
		initData();
		ownHandler = messageHandler;
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Unregisters from both JNIMsgProxy listener sets, so callbacks arrive only between
		// onResume and onPause.
		JNIMsgProxy.SERVICE_LISTENERS.remove(this);
		JNIMsgProxy.ACCEPT_LISTENERS.remove(this);
	}

	@Override
	protected void onResume() {
		// Registers before the list is rebuilt, so callbacks during the rebuild still reach
		// messageHandler.
		JNIMsgProxy.SERVICE_LISTENERS.add(this);
		JNIMsgProxy.ACCEPT_LISTENERS.add(this);
		// Marks every stored apply handled on each resume, before the pending applies are read
		// back by updateList.
		new ApplyDao().markAllHandled();
		Constants.mContext = this;
		// The background unread counter is reset and message 5 is sent only when NoticeSender's
		// handler exists.
		if (NoticeSender.handler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.handler.sendMessage(msg);
		}
		Constants.isStop = false;
		super.onResume();
		updateList();
		// When Constants.isActive is false the screen closes right after resuming.
		if (!Constants.isActive) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		Constants.isStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages for this handler. The static field is cleared only if no newer
		// instance has replaced it.
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
			if (messageHandler == ownHandler) {
				messageHandler = null;
			}
		}
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	private void updateList() {
		List<Object> updateList = new ApplyDao().findPending();
		if (adapter == null) {
			Collections.sort(channelList, SortUtils.channelComparator);
			updateList.addAll(0, channelList);
			adapter = new ApplyAdapter(this, updateList, new ApplyAdapter.ApplyFirstListener() {

				@Override
				public void setFirst(boolean isFirst) {
					if (topView != null) {
						if (isFirst) {
							topView.setVisibility(View.VISIBLE);
						} else {
							topView.setVisibility(View.GONE);
						}
					}
				}
			});
			adapter.setListener(this);
			swipeListView.setAdapter(adapter);
			if (updateList.size() == 0) {
				noDataView.setVisibility(View.VISIBLE);
				swipeListView.setVisibility(View.GONE);
				topView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.GONE);
				swipeListView.setVisibility(View.VISIBLE);
			}
		} else {
			Collections.sort(channelList, SortUtils.channelComparator);
			updateList.addAll(0, channelList);
			adapter.replaceItems(updateList);
			adapter.notifyDataSetChanged();
			if (updateList.size() == 0) {
				noDataView.setVisibility(View.VISIBLE);
				swipeListView.setVisibility(View.GONE);
				topView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.GONE);
				swipeListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onJoinApplyReceived(Notice notice) {
		// Callbacks only post to messageHandler, so all storage and view changes happen on the
		// handler's thread.
		Message msg = Message.obtain();
		msg.what = MSG_APPLY_UPDATE;
		msg.obj = notice;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onAccept(Notice notice) {
		// When offline, only an error dialog appears and nothing is sent.
		if (Constants.isOffline) {
			MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(NotificationCenterActivity.this);
			dialogBuilder.setMessageRes(R.string.network_error);
			dialogBuilder.setTitleRes(R.string.dialog_title);
			dialogBuilder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialogBuilder.setNegativeHidden(true);
			dialogBuilder.buildAlertDialog().show();
		} else {
			// A new sendingDialog is created for each accept; MSG_APPLY_RESULT dismisses it when
			// cancelMsgSeq matches.
			sendingDialog = new ContentDialog(NotificationCenterActivity.this, R.layout.view_tips_loading2);
			sendingDialog.setCancelable(true);
			sendingDialog.setCanceledOnTouchOutside(true);
			sendingDialog.show();
			long userId = notice.getUserId();
			int msgId = notice.getMsgId();
			byte[] idByte = ByteUtil.longToByte(userId);
			List<byte[]> data = new ArrayList<byte[]>();
			// 4-byte msg id followed by a 1-byte action
			byte[] tmpData = new byte[5];
			byte[] msgIdByte = ByteUtil.int2byte(msgId);
			// Action 1 marks an accept; reject and swipe send 2.
			byte[] actionByte = new byte[] { (byte) 1 };
			System.arraycopy(msgIdByte, 0, tmpData, 0, 4);
			System.arraycopy(actionByte, 0, tmpData, 4, 1);
			data.add(tmpData);
			cancelMsgSeq = NoticeSender.sendJoinApplyResultRequest(idByte, data);
			pendingEntities.put(cancelMsgSeq, notice);
		}
	}

	@Override
	public void onApplyListReceived(List<Notice> joinApplyEntities) {
		Message msg = Message.obtain();
		msg.what = 8;
		// an apply's createTime holds its group id
		if (joinApplyEntities != null && joinApplyEntities.size() > 0) {
			// Without a list, "groupId" is never put, so message 8 later reads 0 for it.
			msg.getData().putLong("groupId", joinApplyEntities.get(0).getCreateTime());
		}
		msg.obj = joinApplyEntities;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onGroupOperated(long groupId, byte statusType) {

		// Forwards the operation type and group id to MSG_OPERATE_GROUP.
		Message msg = Message.obtain();
		Bundle b = new Bundle();
		b.putByte("operatetype", statusType);
		b.putLong("groupid", groupId);
		msg.setData(b);
		msg.what = MSG_OPERATE_GROUP;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onReject(Notice notice) {
		// Builds the same payload as the swipe path with action 2 but shows no progress dialog.
		// The sequence is used only as the pendingEntities key.
		long userId = notice.getUserId();
		int msgId = notice.getMsgId();
		byte[] idByte = ByteUtil.longToByte(userId);
		List<byte[]> data = new ArrayList<byte[]>();
		// 4-byte msg id followed by a 1-byte action
		byte[] tmpData = new byte[5];
		byte[] msgIdByte = ByteUtil.int2byte(msgId);
		byte[] actionByte = new byte[] { (byte) 2 };
		System.arraycopy(msgIdByte, 0, tmpData, 0, 4);
		System.arraycopy(actionByte, 0, tmpData, 4, 1);
		data.add(tmpData);
		int joinMsgSeq = NoticeSender.sendJoinApplyResultRequest(idByte, data);
		pendingEntities.put(joinMsgSeq, notice);
	}

	@Override
	public void onMembersRemoved(List<Long> userIds, long groupId) {
		// The cast requires userIds to be Serializable, for example an ArrayList; other List types
		// make it throw before anything is posted.
		Message msg = Message.obtain();
		msg.what = MSG_UPDATE_NUM;
		Bundle b = new Bundle();
		b.putSerializable("list", (Serializable) userIds);
		b.putLong("groupid", groupId);
		msg.setData(b);
		messageHandler.sendMessage(msg);
	}

}
