/*
 * Filters the group list held in NoticeGroupsActivity by a typed keyword, shows the matches in a
 * list, and opens a different screen depending on which group is tapped. Each text change in the
 * search box, and each message with what equal to 1 sent to the static searchHandler, clears the
 * shared searchResults list and refills it by case-insensitive substring match on group names. It
 * then shows or hides the no-result message and refreshes the adapter with the keyword. onCreate
 * must run initViews, setupAdapter and setupListeners in that order, because each later step uses
 * the views or adapter an earlier one set. A window layout listener tracks whether the soft
 * keyboard is up, so onBackPressed can hide it before leaving.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.NoticeGroupSearchAdapter;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class NoticeGroupSearchActivity extends BaseActivity {
	ListView resultListView;
	
	//title bar
	ImageView backButton;
	TextView titleView;
	
	NoticeGroupSearchAdapter adapter;
	EditText searchInput;
	ImageView searchIcon;

	TextView errorInfoView;

	/**
	 * Set by the global layout listener added in onResume and read by onBackPressed; it starts
	 * true so back does not toggle the keyboard before any layout pass has measured it.
	 */
	boolean keyboardHidden = true;
	/**
	 * Guards onResume so only one layout listener is attached to the decor view, however often the
	 * activity resumes.
	 */
	boolean layoutListenerAdded = false;
	/**
	 * Static so other code can ask for a fresh search. It is set in initViews and cleared in
	 * onBackPressed and onDestroy.
	 */
	public static Handler searchHandler;
	/**
	 * Instance copy of the handler this activity created; onDestroy uses it to drop pending
	 * messages and to clear the static field only if that field still points at this handler.
	 */
	private Handler ownSearchHandler;
	/**
	 * The list handed to the adapter; searches clear and refill it in place, so the adapter sees
	 * the new contents after notifyDataSetChanged.
	 */
	List<GroupEntity> searchResults = new ArrayList<>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Refreshed here and again in onResume, so it points at this activity after creation and
		// after each resume.
		Constants.mContext = this;
		setContentView(R.layout.activity_notice_group_search);

		initViews();
		setupAdapter();
		setupListeners();
	}

	public void setupListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Focus goes to the search box at once, so typing lands there.
		searchInput.requestFocus();
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any exception during filtering or adapter work is swallowed, and the list keeps
				// whatever was added before it.
				try {
					searchResults.clear();
					String keyWords = s.toString().trim();
					// An empty or whitespace-only keyword yields no results, not the whole list.
					if (!keyWords.trim().equals("")) {
						for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
							String groupName =  NoticeGroupsActivity.groupList.get(i).getNoticeGroupName();
							if (groupName == null)
								continue;
							groupName = groupName.toLowerCase().trim();
							// Both sides are lower-cased and trimmed, so keyword "Fire " becomes
							// "fire" and matches the name "Big FIRE drill" at index 4 of "big fire
							// drill".
							int index = groupName.indexOf(keyWords.toLowerCase().trim());
							if (index >= 0)
								searchResults.add(NoticeGroupsActivity.groupList.get(i));
						}
					}
					// This check uses the raw, untrimmed text, so a box holding only spaces gives
					// no results and still shows the error view; a truly empty box hides it.
					if (searchResults.size() == 0 && !searchInput.getText().toString().equals("")) {
						errorInfoView.setVisibility(View.VISIBLE);
					} else {
						errorInfoView.setVisibility(View.GONE);
					}
					// setupAdapter has already created the adapter before this watcher is added,
					// so this path normally just passes in the new keyword and refreshes. The else
					// branch builds one with the same click routing when none exists.
					if (adapter != null) {
						adapter.setKeyword(keyWords);
						adapter.notifyDataSetChanged();
					} else {
						adapter = new NoticeGroupSearchAdapter(NoticeGroupSearchActivity.this, searchResults, keyWords, new NoticeGroupSearchAdapter.ItemClickListener() {
							@Override
							public void onItemClick(int position) {
								GroupEntity group = searchResults.get(position);
								if (group.isForbidden()) {
									Intent intent = new Intent(NoticeGroupSearchActivity.this, SafetyChannelActivity.class);
									intent.putExtra("channelId", group.getGroupId()+"");
									intent.putExtra("name", group.getNoticeGroupName());
									String menuItemJson = "";
									String channelCategory = "";
									try {
										for (int i = 0; i < NoticeGroupsActivity.safetyChannelList.size(); i++) {
											Logger.log("dev", "list getMenuItemJson=" + NoticeGroupsActivity.safetyChannelList.get(i).getMenuItemJson());
											if (NoticeGroupsActivity.safetyChannelList.get(i).getChannelId().equals(group.getGroupId()+"")) {
												menuItemJson = NoticeGroupsActivity.safetyChannelList.get(i).getMenuItemJson();
												channelCategory = NoticeGroupsActivity.safetyChannelList.get(i).getChannelType();
												break;
											}
										}
									} catch (Exception e) {}
									intent.putExtra("channel_type", channelCategory);
									intent.putExtra("channel_menu_items", menuItemJson);
									startActivity(intent);
								} else if(group.getGroupId() ==-1 || group.getGroupId() ==-2){
									Intent intent = new Intent(NoticeGroupSearchActivity.this, ExtendGroupActivity.class);
									intent.putExtra("group", group);
									startActivity(intent);
								}else if(group.getGroupId() ==-3){
									Intent intentNotification = new Intent(NoticeGroupSearchActivity.this, NotificationCenterActivity.class);
									startActivity(intentNotification);
								}else {
									Intent intent = new Intent();
									intent.setClass(NoticeGroupSearchActivity.this, ChatActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("groupEntity", group);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						});
						resultListView.setAdapter(adapter);
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On Enter key-down the soft keyboard is hidden; returning false lets the EditText
				// still handle the key.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(NoticeGroupSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
	}
	
	public void setupAdapter(){
		// Binds the result list to an adapter over searchResults with an empty keyword, so nothing
		// is highlighted before the first search.
		adapter = new NoticeGroupSearchAdapter(this, searchResults, "", new NoticeGroupSearchAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				GroupEntity group = searchResults.get(position);
				// Forbidden groups open SafetyChannelActivity with the id as a string. The
				// safetyChannelList entry whose channel id equals that string supplies the menu
				// JSON and channel type; both stay empty strings when nothing matches or the
				// lookup throws.
				if (group.isForbidden()) {
					Intent intent = new Intent(NoticeGroupSearchActivity.this, SafetyChannelActivity.class);
					intent.putExtra("channelId", group.getGroupId()+"");
					intent.putExtra("name", group.getNoticeGroupName());
					String menuItemJson = "";
					String channelCategory = "";
					try {
						for (int i = 0; i < NoticeGroupsActivity.safetyChannelList.size(); i++) {
							Logger.log("dev", "list getMenuItemJson=" + NoticeGroupsActivity.safetyChannelList.get(i).getMenuItemJson());
							if (NoticeGroupsActivity.safetyChannelList.get(i).getChannelId().equals(group.getGroupId()+"")) {
								menuItemJson = NoticeGroupsActivity.safetyChannelList.get(i).getMenuItemJson();
								channelCategory = NoticeGroupsActivity.safetyChannelList.get(i).getChannelType();
								break;
							}
						}
					} catch (Exception e) {}
					intent.putExtra("channel_type", channelCategory);
					intent.putExtra("channel_menu_items", menuItemJson);
					startActivity(intent);
				} else if(group.getGroupId() ==-1 || group.getGroupId() ==-2){
					Intent intent = new Intent(NoticeGroupSearchActivity.this, ExtendGroupActivity.class);
					intent.putExtra("group", group);
					startActivity(intent);
				}else if(group.getGroupId() ==-3){
					Intent intentNotification = new Intent(NoticeGroupSearchActivity.this, NotificationCenterActivity.class);
					startActivity(intentNotification);
				}else {
					Intent intent = new Intent();
					intent.setClass(NoticeGroupSearchActivity.this, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("groupEntity", group);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		resultListView.setAdapter(adapter);
	}

	public void initViews() {
		titleView = (TextView)findViewById(R.id.tv_common_title);
		titleView.setText(R.string.NoticeGroupSearchActivity_str1);

		errorInfoView = findViewById(R.id.tv_error_info);

		backButton = (ImageView)findViewById(R.id.back_btn);
		resultListView = (ListView)findViewById(R.id.lv_search_groups);
		searchInput = (EditText)findViewById(R.id.et_search_content);
		searchIcon = (ImageView)findViewById(R.id.iv_search);
		// Message what 1 reruns the same filter as the text watcher, reading the keyword from the
		// box's current text, so results can be recomputed without a text change. Every message,
		// handled or not, is then passed to the default handling.
		searchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						searchResults.clear();
						String keyWords = searchInput.getText().toString().trim();
						if (!keyWords.trim().equals("")) {
							for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
								String groupName =  NoticeGroupsActivity.groupList.get(i).getNoticeGroupName();
								if (groupName == null)
									continue;
								groupName = groupName.toLowerCase().trim();
								int index = groupName.indexOf(keyWords.toLowerCase().trim());
								if (index >= 0)
									searchResults.add(NoticeGroupsActivity.groupList.get(i));
							}
						}
						if (searchResults.size() == 0 && !searchInput.getText().toString().equals("")) {
							errorInfoView.setVisibility(View.VISIBLE);
						} else {
							errorInfoView.setVisibility(View.GONE);
						}
						if (adapter != null) {
							adapter.setKeyword(keyWords);
							adapter.notifyDataSetChanged();
						} else {
							adapter = new NoticeGroupSearchAdapter(NoticeGroupSearchActivity.this, searchResults, keyWords, new NoticeGroupSearchAdapter.ItemClickListener() {
								@Override
								public void onItemClick(int position) {
									GroupEntity group = searchResults.get(position);
									if (group.isForbidden()) {
										Intent intent = new Intent(NoticeGroupSearchActivity.this, SafetyChannelActivity.class);
										intent.putExtra("channelId", group.getGroupId()+"");
										intent.putExtra("name", group.getNoticeGroupName());
										String menuItemJson = "";
										String channelCategory = "";
										try {
											for (int i = 0; i < NoticeGroupsActivity.safetyChannelList.size(); i++) {
												Logger.log("dev", "list getMenuItemJson=" + NoticeGroupsActivity.safetyChannelList.get(i).getMenuItemJson());
												if (NoticeGroupsActivity.safetyChannelList.get(i).getChannelId().equals(group.getGroupId()+"")) {
													menuItemJson = NoticeGroupsActivity.safetyChannelList.get(i).getMenuItemJson();
													channelCategory = NoticeGroupsActivity.safetyChannelList.get(i).getChannelType();
													break;
												}
											}
										} catch (Exception e) {}
										intent.putExtra("channel_type", channelCategory);
										intent.putExtra("channel_menu_items", menuItemJson);
										startActivity(intent);
									} else if(group.getGroupId() ==-1 || group.getGroupId() ==-2){
										Intent intent = new Intent(NoticeGroupSearchActivity.this, ExtendGroupActivity.class);
										intent.putExtra("group", group);
										startActivity(intent);
									}else if(group.getGroupId() ==-3){
										Intent intentNotification = new Intent(NoticeGroupSearchActivity.this, NotificationCenterActivity.class);
										startActivity(intentNotification);
									}else {
										Intent intent = new Intent();
										intent.setClass(NoticeGroupSearchActivity.this, ChatActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("groupEntity", group);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								}
							});
							resultListView.setAdapter(adapter);
						}
					} catch (Exception e) {
					}
				}
				super.handleMessage(msg);
			}
		};
		// Kept so onDestroy can tell whether the static field still refers to this instance's
		// handler.
		ownSearchHandler = searchHandler;
	}
	
	@Override
	protected void onResume(){
		Constants.mContext = this;
		
		final View decorView = getWindow().getDecorView();
		if (!layoutListenerAdded) {
		layoutListenerAdded = true;
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// r receives the part of the window left visible. With a 2000 px tall decor view
				// and a 1200 px visible frame the ratio is 0.6, so the keyboard is taken as shown.
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);
				// the keyboard counts as hidden while the visible frame covers most of the window
				if ((double) (r.bottom - r.top) / decorView.getHeight() > 0.8 ) {
					keyboardHidden = true;
				} else {
					keyboardHidden = false;
				}
				Logger.log("devtag", "isHidden="+keyboardHidden);
			}
		});
		}
		super.onResume();
		// After super.onResume, the activity closes itself whenever Constants.isActive is false.
		if (!Constants.isActive) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// toggleSoftInput flips the current keyboard state, so it is called only when the layout
		// listener last saw the keyboard shown.
		if (!keyboardHidden) {
			keyboardHidden = true;
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Cleared before leaving, so later refresh requests sent through searchHandler no longer
		// reach this activity.
		searchHandler = null;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed first. The static field is cleared only if it still holds
		// this instance's handler, so a newer instance that replaced it keeps its own.
		if (ownSearchHandler != null) {
			ownSearchHandler.removeCallbacksAndMessages(null);
			if (searchHandler == ownSearchHandler) {
				searchHandler = null;
			}
		}
		super.onDestroy();
	}
	
}
