package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.ChooseChatMembersAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

public class ChooseChatMemberActivity extends BaseActivity implements View.OnClickListener {

	public static Handler handler;
	static SharedPreferences unreadPrefs;
	ChooseChatMembersAdapter adapter;
	List<UserInfo> members = new ArrayList<>();
	CustomRefreshListView memberListView;
	TextView titleView;
	ImageView backButton;

	LinearLayout mainLayout;

	boolean running = false;

	RelativeLayout chatToAllLayout;
	TextView newTextView;
	ContentDialog loadingDialog;

	boolean loading = false;
	long chatUserId = -100;

	int pageLimit = 100;
	public static boolean loadMoreEnabled = true;

	static ConcurrentHashMap<String, LocationReport> memberMap;

	private static final Comparator<UserInfo> memberComparator = new Comparator<UserInfo>() {
		@SuppressLint("DefaultLocale")
		@Override
		public int compare(UserInfo userInfo1, UserInfo userInfo2) {

			int priority1 = 0, priority2 = 0;

			// the -2 entry comes first, then the -1 entry, then the members
			if (userInfo1.getUserId() == -1) {
				priority1 = 1;
			} else if (userInfo1.getUserId() == -2) {
				priority1 = 2;
			}

			if (userInfo2.getUserId() == -1) {
				priority2 = 1;
			} else if (userInfo2.getUserId() == -2) {
				priority2 = 2;
			}
			int priorityDiff = priority2 - priority1;
			if (priorityDiff != 0) {
				return priorityDiff > 0 ? 4 : -1;
			} else {// members with location reports or messages come next

				boolean bDb1 = false;

				boolean bDb2 = false;

				boolean bDb21 = false;
				boolean bDb22 = false;
				try {
					if (memberMap != null) {
						Iterator<String> keys = memberMap.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							if (memberMap.get(key).getUserId() == (int) userInfo1.getUserId()) {
								bDb21 = true;
							} else if (memberMap.get(key).getUserId() == (int) userInfo2.getUserId()) {
								bDb22 = true;
							}
						}
					}
				} catch (Exception e) {
				}
				try {

					ConcurrentHashMap<String, Alert> messages = MainActivity.groupMessages
							.get("" + ChatActivity.currentGroup.getGroupId());
					if(messages != null)
					{
						Iterator<String> keys = messages.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							Alert msg = messages.get(key);
							if(msg.getSenderId().equals("" + userInfo1.getUserId()))
							{
								bDb1 = true;
							}
							if(msg.getSenderId().equals("" + userInfo2.getUserId()))
							{
								bDb2 = true;
							}
						}
					}
				} catch (Exception e) {
				}

				if(bDb1 || bDb21)
				{
					priority1 = 1;
				}
				if(bDb2 || bDb22)
				{
					priority2 = 1;
				}

				if (priority1 != priority2) {
					return priority2 - priority1 > 0 ? 3 : -2;
				} else {
					// then the latest sender with unread messages, then by name

					long proirity1 = 0, proirity2 = 0;

					try {

						int count1 = 0, count2 = 0;

						String userId = userInfo1.getUserId() + "";
						if (unreadPrefs != null) {
							count1 = unreadPrefs.getInt("sender_" + userId, 0);
						}

						Long lastTime = ChatActivity.lastMessageTimes.get(userId);
						if (lastTime != null) {
							proirity1 = lastTime;
						}

						userId = userInfo2.getUserId() + "";
						if (unreadPrefs != null) {
							count2 = unreadPrefs.getInt("sender_" + userId, 0);
						}
						lastTime = ChatActivity.lastMessageTimes.get(userId);
						if (lastTime != null) {
							proirity2 = lastTime;
						}
						if (count1 <= 0) {
							proirity1 = 0;
						}
						if (count2 <= 0) {
							proirity2 = 0;
						}
					} catch (Exception e) {
					}

					int p2 = Long.compare(proirity2, proirity1);
					Logger.log("jdoe", "proity2=" + p2);
					if (p2 != 0) {
						return p2 > 0 ? 2 : -3;
					} else {
						Logger.log("jdoe", "proity3=" + (userInfo1.getUserName() == null) + (userInfo2.getUserName() == null));
						p2 = (userInfo1.getUserName() + "").toLowerCase().compareTo((userInfo2.getUserName() + "").toLowerCase());
						if (p2 != 0) {
							return p2 > 0 ? 1 : -4;
						}
					}
					return priorityDiff;
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.mContext = this;
		setContentView(R.layout.activity_choose_chatmember);
		running = true;
		loadMoreEnabled = true;
		chatUserId = getIntent().getLongExtra("chatUserId", (long) -100);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void onBackPressed() {
		running = false;
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive || !Constants.isInGroup) {
			finish();
		}
		if (NoticeSender.handler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.handler.sendMessage(msg);
		}
	}

	public void loadMembers(boolean clear) {
		if ((ChatActivity.currentGroup.getChatRestriction() != null) && !ChatActivity.currentGroup.getChatRestriction().equals("")) {
			if(members != null)
				members.clear();

			if (chatUserId == -100) {
				UserInfo info = new UserInfo();
				info.setUserId(-1);
				info.setUserName(getString(R.string.ChatActivity_str63));
				members.add(info);
			} else if (chatUserId == -1) {
				UserInfo info = new UserInfo();
				info.setUserId(-2);
				info.setUserName(getString(R.string.ChatActivity_str71));
				members.add(info);
			}
			adapter = new ChooseChatMembersAdapter(this, members);
			memberListView.setAdapter(adapter);
		} else {
			if(members != null)
				members.clear();

			if(adapter != null)
				adapter.notifyDataSetChanged();

			if (loading) {
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
			} else {
				loading = true;
				new Thread() {
					public void run() {
						try {
							if (handler != null) {
								handler.sendEmptyMessage(3);
							}

							String groupId = "";
							if(ChatActivity.currentGroup != null) {
								groupId += ChatActivity.currentGroup.getGroupId();
							}
							// wait until the group data is ready
							while (!ChatActivity.groupDataReady || MainActivity.loadingGroups.get(groupId + "") != null) {
								try {
									if (!running)
										break;
									sleep(1000);

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							if (!running)
								return;

							Logger.log("jdoe", "choosechatMembers loading3");
							final List<UserInfo> tmp = queryMembers(
									pageLimit, members);
							if(memberListView != null)
							{
								if (!loadMoreEnabled) {
									memberListView.setLoadMoreEnable(false);
								} else {
									memberListView.setLoadMoreEnable(true);
								}
							}

							// the list backs the adapter: change it on the UI thread, ahead of message 6
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (tmp != null) {
										members.clear();
										members.addAll(tmp);
									}

									Collections.sort(members, memberComparator);

									Logger.log("jdoe", "choosechatMembers loading4");
									if (members.size() > 0)
										Logger.log("jdoe", "firstuser="
												+ members.get(0).getUserName());
								}
							});
						}catch (Exception ex)
						{
							Logger.log("jdoe", "choosechatMembers error="
									+ ex.toString());
						}

						loading = false;
						if (handler != null) {
							handler.sendEmptyMessage(6);
						}
						super.run();
					}
				}.start();
			}
		}
	}

	public List<UserInfo> queryMembers(int limit, List<UserInfo> s) {

		ConcurrentHashMap<String, LocationReport> reports = MainActivity.groupReports
				.get("" + ChatActivity.currentGroup.getGroupId());
		ConcurrentHashMap<String, Alert> messages = MainActivity.groupMessages.get(""
				+ ChatActivity.currentGroup.getGroupId());

		String sharename = "members_unread_count";
		sharename += ChatActivity.currentGroup.getGroupId();
		SharedPreferences cPrefs = getSharedPreferences(sharename,
				MODE_PRIVATE);

		Map<String, ?> allUnreads = cPrefs.getAll();

		List<String> keyUserIds = new ArrayList<>();

		ConcurrentHashMap<String, Integer> unreads = new ConcurrentHashMap<>();

		ConcurrentHashMap<String, Long> lastMessageTimes = new ConcurrentHashMap<>();
		for (String value : allUnreads.keySet()) {
			String userId = value;
			String userId2 = userId.replace("sender_", "");
			try {
				long tmpuserId = Long.parseLong(userId2);
				if (tmpuserId < 0) {
					continue;
				}
				Integer count = (Integer) allUnreads.get(userId);
				if (count == null) {
					count = 0;
				}

				Long lastMessageTime = ChatActivity.lastMessageTimes.get(userId2);
				if (lastMessageTime == null) {
					lastMessageTime = Long.parseLong("0");
					lastMessageTimes.put(userId2, lastMessageTime);
				} else {
					lastMessageTimes.put(userId2, lastMessageTime);
				}
				unreads.put(userId2, count);
				Logger.log("jdoe", "userId=" + userId2 + " " + "count=" + count
						+ "" + "lastMessageTime=" + lastMessageTime);
				if (userId2 != null && count > 0) {
					if (!keyUserIds.contains(userId2)) {
						keyUserIds.add(userId2);
					}

				}
			} catch (Exception e) {
			}
		}

		if (reports != null) {
			Iterator<String> keys = reports.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String userId = "" + reports.get(key).getUserId();
				if (userId != null && !keyUserIds.contains(userId)) {
					keyUserIds.add(userId);
				}
			}
		}

		if (messages != null) {
			Iterator<String> keys = messages.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				Alert msg = messages.get(key);
				String userId = msg.getSenderId();

				if (userId != null && !keyUserIds.contains(userId)) {
					keyUserIds.add(userId);
				}
			}
		}

		// nothing to reload when every wanted user is already in the list
		if (s.size() > 0) {
			Map<String, String> ids = new HashMap<>();

			try {
				for (int i = 0; i < s.size(); i++) {
					ids.put(s.get(i).getUserId() + "", "");
				}
			}catch (Exception exception)
			{}
			boolean addFound = false;
			try {
				for (int i = 0; i < keyUserIds.size(); i++) {

					String key = keyUserIds.get(i) + "";
					if (ids.get(key) == null) {
						addFound = true;
						break;
					}
				}
			}catch (Exception exception)
			{}
			if (!addFound)
				return null;
		}

		List<UserInfo> userInfos = new GroupMemberDao3().getChatMembers(Constants.account,
				"" + ChatActivity.currentGroup.getGroupId(), keyUserIds);
		if (chatUserId == -100) {
			UserInfo info = new UserInfo();
			info.setUserId(-1);
			info.setUserName(getString(R.string.ChatActivity_str63));
			userInfos.add(info);
		} else if (chatUserId == -1) {
			UserInfo info = new UserInfo();
			info.setUserId(-2);
			info.setUserName(getString(R.string.ChatActivity_str71));
			userInfos.add(info);
		} else if (chatUserId > 0) {
			UserInfo info = new UserInfo();
			info.setUserId(-2);
			info.setUserName(getString(R.string.ChatActivity_str71));
			userInfos.add(info);
			info = new UserInfo();
			info.setUserId(-1);
			info.setUserName(getString(R.string.ChatActivity_str63));
			userInfos.add(info);
		}

		return userInfos;
	}

	public void setListeners() {
		backButton.setOnClickListener(this);

		chatToAllLayout.setOnClickListener(this);

		memberListView
				.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {

					@Override
					public void onPullRefresh() {

					}

					@Override
					public void onLoadingMore() {
						if ((ChatActivity.currentGroup.getChatRestriction() != null) && !ChatActivity.currentGroup.getChatRestriction().equals("")) {
								if(members !=null)
									members.clear();
								if (chatUserId == -100) {
									UserInfo info = new UserInfo();
									info.setUserId(-1);
									info.setUserName(getString(R.string.ChatActivity_str63));
									members.add(info);
								} else if (chatUserId == -1) {
									UserInfo info = new UserInfo();
									info.setUserId(-2);
									info.setUserName(getString(R.string.ChatActivity_str71));
									members.add(info);
								}
								adapter = new ChooseChatMembersAdapter(ChooseChatMemberActivity.this, members);
								memberListView.setAdapter(adapter);
						} else {
							// load the next page of members
							pageLimit += 100;
							new AsyncTask<Void, List<UserInfo>, List<UserInfo>>() {

								@Override
								protected List<UserInfo> doInBackground(
										Void... voids) {
									List<UserInfo> tmpMember = new ArrayList<>();

									try {
										List<UserInfo> tmp = queryMembers(
												pageLimit, tmpMember);
										if (tmp != null) {
											tmpMember.addAll(tmp);
										}
										if(memberListView != null)
										{
											if (!loadMoreEnabled) {
												memberListView.setLoadMoreEnable(false);
											} else {

												memberListView.setLoadMoreEnable(true);

											}
										}

										Collections.sort(tmpMember, memberComparator);
									} catch (Exception ex) {
									}
									return tmpMember;
								}

								@Override
								protected void onPostExecute(List<UserInfo> result) {
									if(result != null) {
										try {
											members.clear();
											members.addAll(result);
											adapter.notifyDataSetChanged();
										} catch (Exception e) {
										}
									}

										if(memberListView != null)
											memberListView.completeRefresh();

									super.onPostExecute(result);
								}
							}.execute();
						}

					}
				});


		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				try {
					int index = position - 1;
					UserInfo info = members.get(index);
					SharedPreferences chatPrefs = getSharedPreferences(
							"members_unread_count" + ChatActivity.currentGroup.getGroupId(),
							MODE_PRIVATE);
					int unread = chatPrefs.getInt(
							"sender_" + info.getUserId(), 0);
					int allunread = chatPrefs.getInt(
							"all_sender", 0);

					SharedPreferences.Editor edit = chatPrefs.edit();
					edit.putInt("sender_" + info.getUserId(), 0);
					Logger.log("jdoe", "allUnread=" + allunread + "unread="
							+ unread);
					allunread = allunread - unread;
					if (allunread < 0) {
						allunread = 0;
					}
					edit.putInt("all_sender", allunread);
					edit.commit();
					ChatActivity.lastMessageTimes.remove(info.getUserId() + "");
					if (info.getUserId() == -2) {
						Intent data = new Intent();
						setResult(2, data);
						ChooseChatMemberActivity.this.finish();
					} else {
						Intent data = new Intent();
						data.putExtra("userEntity", info);
						setResult(1, data);
						ChooseChatMemberActivity.this.finish();
					}
				} catch (Exception ex) {
				}
			}
		});
	}

	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ContentDialog(this,
					R.layout.view_tips_loading2);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.show();
		} else if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void initData() {
		String sname = "members_unread_count" + ChatActivity
				.currentGroup.getGroupId();

		unreadPrefs = getSharedPreferences(sname,
				MODE_PRIVATE);

		memberMap = MainActivity.groupReports.get("" + ChatActivity
				.currentGroup.getGroupId());

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if ((ChatActivity.currentGroup.getChatRestriction() != null) && !ChatActivity.currentGroup.getChatRestriction().equals("")) {
						if(members !=null)
							members.clear();
						if (chatUserId == -100) {
							UserInfo info = new UserInfo();
							info.setUserId(-1);
							info.setUserName(getString(R.string.ChatActivity_str63));
							members.add(info);
						} else if (chatUserId == -1) {
							UserInfo info = new UserInfo();
							info.setUserId(-2);
							info.setUserName(getString(R.string.ChatActivity_str71));
							members.add(info);
						}
						adapter = new ChooseChatMembersAdapter(ChooseChatMemberActivity.this, members);
						memberListView.setAdapter(adapter);
						return;
					}
					if (loading) {
						return;
					} else {
						try {
							if (adapter != null) {
								Context context = Constants.mContext;
								if(context != null && context instanceof ChooseChatMemberActivity) {
									List<UserInfo> tmp = queryMembers(
											pageLimit, members);

									if(memberListView != null)
									{
										if (!loadMoreEnabled) {
											memberListView.setLoadMoreEnable(false);
										} else {

											memberListView.setLoadMoreEnable(true);
										}
									}

									if (tmp != null) {
										members.clear();
										members.addAll(tmp);
									}
									Collections.sort(members, memberComparator);
									adapter.notifyDataSetChanged();
								}

							}

						} catch (Exception e) {
						}
					}

				} else if (msg.what == 5) {

						if ((ChatActivity.currentGroup.getChatRestriction() != null) && !ChatActivity.currentGroup.getChatRestriction().equals("")) {
							if(members !=null)
								members.clear();
							if (chatUserId == -100) {
								UserInfo info = new UserInfo();
								info.setUserId(-1);
								info.setUserName(getString(R.string.ChatActivity_str63));
								members.add(info);
							} else if (chatUserId == -1) {
								UserInfo info = new UserInfo();
								info.setUserId(-2);
								info.setUserName(getString(R.string.ChatActivity_str71));
								members.add(info);
							}
							adapter = new ChooseChatMembersAdapter(ChooseChatMemberActivity.this, members);
							memberListView.setAdapter(adapter);
							return;
						} else {
							memberMap = MainActivity.groupReports.get("" + ChatActivity
									.currentGroup.getGroupId());
							try {
								List<UserInfo> tmp = queryMembers(
										pageLimit, members);
								if(memberListView != null)
								{
									if (!loadMoreEnabled) {
										memberListView.setLoadMoreEnable(false);
									} else {
										memberListView.setLoadMoreEnable(true);
									}
								}
								if (tmp != null) {
									members.clear();
									members.addAll(tmp);
								}
								Collections.sort(members, memberComparator);
								adapter.notifyDataSetChanged();
							} catch (Exception ex) {
							}
						}

				} else if (msg.what == 3) {// show the loading dialog
					if (running && loading) {
						try {
							showLoadingDialog();
						} catch (Exception ex) {
						}
					}
				} else if (msg.what == 6) {// loading finished
					try {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception ex) {
					}
					adapter = new ChooseChatMembersAdapter(
							ChooseChatMemberActivity.this,
							members);
					memberListView.setAdapter(adapter);
				} else if (msg.what == 2) {// reload the members
					if(loadingDialog != null) {
						try {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (Exception ex) {
						}
					}
					loadMembers(false);
					adapter = new ChooseChatMembersAdapter(
							ChooseChatMemberActivity.this,
							members);
					memberListView.setAdapter(adapter);

				} else if (msg.what == 4) {

					if ((ChatActivity.currentGroup.getChatRestriction() != null) && !ChatActivity.currentGroup.getChatRestriction().equals("")) {
						if(members !=null)
							members.clear();
						if (chatUserId == -100) {
							UserInfo info = new UserInfo();
							info.setUserId(-1);
							info.setUserName(getString(R.string.ChatActivity_str63));
							members.add(info);
						} else if (chatUserId == -1) {
							UserInfo info = new UserInfo();
							info.setUserId(-2);
							info.setUserName(getString(R.string.ChatActivity_str71));
							members.add(info);
						}
						adapter = new ChooseChatMembersAdapter(ChooseChatMemberActivity.this, members);
						memberListView.setAdapter(adapter);
						return;
					} else {
						try {
							List<UserInfo> tmp = queryMembers(
									pageLimit, members);
							if(memberListView != null)
							{
								if (!loadMoreEnabled) {
									memberListView.setLoadMoreEnable(false);
								} else {
									memberListView.setLoadMoreEnable(true);
								}
							}
							if (tmp != null) {
								members.clear();
								members.addAll(tmp);
							}
							Collections.sort(members, memberComparator);
							adapter.notifyDataSetChanged();
						} catch (Exception ex) {
						}
					}
				}
				super.handleMessage(msg);
			}
		};
		loadMembers(true);
	}

	public void initViews() {
		memberListView = findViewById(R.id.lv_members);
		titleView = findViewById(R.id.tv_common_title);
		titleView.setText(R.string.ChooseChatMemberActivity_str1);
		backButton = findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		chatToAllLayout = findViewById(R.id.lay_chat_to_all);
		newTextView = findViewById(R.id.tv_new);
		newTextView.setVisibility(View.GONE);
		chatToAllLayout.setVisibility(View.GONE);
		mainLayout = findViewById(R.id.lay_main);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				running = false;
				onBackPressed();
				break;
			case R.id.lay_chat_to_all:
				running = false;
				setResult(2);
				ChooseChatMemberActivity.this.finish();
				break;
			default:
				break;
		}
	}


}
