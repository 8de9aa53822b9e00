/*
 * Lets the user pick members from the locally stored contacts, either for an alert group or for an
 * organisation group (plain or special), with a live search over the same contacts. onCreate reads
 * the intent flags, binds views, builds the member list adapter from ContactDao, then wires the
 * back, update-banner and search listeners. Search results show in a second list that hides the
 * main one. Tapping a result toggles that contact in the main list's adapter instead of keeping a
 * separate selection. The static noticeHandler links this screen to other code and to a
 * download-polling thread. Contact refresh state is shared through static flags on
 * EmergencyContactsActivity, ContactDownloader and JNIMsgProxy.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactDownloader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactTreeBuilder;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.activity.setting.AutoUpdateSettingActivity;
import com.zallania.jalsatec.adapter.ChooseAlertGroupMembersFromInternalAdapter;
import com.zallania.jalsatec.adapter.ChooseGroupMembersSearchAdapter;
import com.zallania.jalsatec.adapter.ChooseOrgGroupMembersFromInternalAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NoticeCleanupTask;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseNoticeMembersActivity extends BaseActivity {

	ImageView backButton;
	TextView sendView;
	TextView titleView;
	ListView membersListView;
	/**
	 * When true the screen uses the alert adapter and search mode 2; otherwise it uses the org
	 * adapter, with mode 3 or 4 chosen by isSpecial.
	 */
	boolean isCreateAlert = false;
	int alertGroupId = 0;
	boolean isSpecial = false;
	
	/**
	 * Update banner, shown only while JNIMsgProxy.isContactChanged is set; tapping it starts a
	 * contact download.
	 */
	RelativeLayout updateEmergencyLayout;
	ImageView updateButton;
	ProgressBar progressBar;
	TextView updateTextView;
	
	RelativeLayout searchLayout;
	CustomRefreshListView searchListView;
	EditText searchEditText;
	ImageView searchIcon;
	TextView errorInfoView;
	ChooseGroupMembersSearchAdapter searchAdapter;
	List<SchoolContact> searchResults = new ArrayList<SchoolContact>();
	/**
	 * Passed unchanged to every searchContacts call and to each search adapter; this class puts no
	 * entries in it.
	 */
	Map<String,String> extraMap = new HashMap<String,String>();
	/**
	 * Count passed to searchContacts. It is reset to 100 on each text change and grows by 100 per
	 * load-more. Example: the first load-more asks for 200 and leaves pageSize at 200; the second
	 * asks for 300.
	 */
	int pageSize = 100;
	
	List<SchoolContact> treeNodes = new ArrayList<SchoolContact>();
	/**
	 * Cleared together with selectedSpecialMembers and treeNodes whenever the member list is
	 * rebuilt.
	 */
	Map<String,SchoolContact> selectedMembers = new HashMap<String,SchoolContact>();
	Map<String,SchoolContact> selectedSpecialMembers = new HashMap<String,SchoolContact>();
	/**
	 * Read from the intent with a default of 1. It picks the title and is forwarded to the org and
	 * search adapters.
	 */
	int type = 1;
	boolean isEdit = false;
	/**
	 * A value of 0 means no group; message 1 never closes the screen in that case.
	 */
	int groupId = 0;
	boolean needSelectMyself = false;
	ChooseAlertGroupMembersFromInternalAdapter alertMembersAdapter;
	ChooseOrgGroupMembersFromInternalAdapter orgMembersAdapter;
	/**
	 * Static so other code and the poller thread in showLoading can reach the live screen. Exits
	 * here set it to null first, so null-checking senders skip a finished screen.
	 */
	public static Handler noticeHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_notice_member_activity);
		isCreateAlert = getIntent().getBooleanExtra("isCreateAlert", false);
		alertGroupId = getIntent().getIntExtra("alertGroupId", 0);
		isSpecial = getIntent().getBooleanExtra("isSpecial", false);
		// Order matters: views must be bound before initData sets the title and adapters.
		// bindSearchListeners also needs the search views that findViews looks up.
		initTitleViews();
		findViews();
		initData();
		setListeners();
		bindSearchListeners();
	}
	public void initTitleViews()
	{
		titleView = (TextView) findViewById(R.id.tv_common_title);
		titleView.setText(R.string.ChooseGroupembersActivity_str1);
		
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		sendView = (TextView) findViewById(R.id.tv_send);
		sendView.setVisibility(View.INVISIBLE);
		sendView.setText(R.string.save);
		membersListView = (ListView)findViewById(R.id.members_listview);
		updateEmergencyLayout = (RelativeLayout)findViewById(R.id.update_emergency_lay);
		updateButton = (ImageView)findViewById(R.id.update_btn);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		updateTextView = (TextView)findViewById(R.id.update_textview);
		updateEmergencyLayout.setVisibility(View.GONE);
		// If a download is already running, showLoading(true) only shows the spinner and starts no
		// poller. The button is then swapped for the in-progress text.
		if (JNIMsgProxy.isContactChanged) {
			updateEmergencyLayout.setVisibility(View.VISIBLE);
			if (EmergencyContactsActivity.internalUpdating) {
				showLoading(EmergencyContactsActivity.internalUpdating);
				updateButton.setVisibility(View.GONE);
				updateTextView.setText(R.string.emergency_str282);
			}
		}
	}
	
	public void findViews()
	{
		searchListView =(CustomRefreshListView)findViewById(R.id.lv_search_contacts);
		searchListView.setVisibility(View.GONE);
		searchEditText =(EditText)findViewById(R.id.et_search_content);
		searchIcon =(ImageView)findViewById(R.id.iv_search);
		errorInfoView =(TextView)findViewById(R.id.tv_error_info);
		errorInfoView.setVisibility(View.GONE);
		searchLayout =(RelativeLayout)findViewById(R.id.relay_search1);
		searchLayout.setVisibility(View.GONE);
	}
	
	public void initData()
	{
		groupId = getIntent().getIntExtra("groupId", 0);
		needSelectMyself = getIntent().getBooleanExtra("isNeedSelectMyself", false);
		// 1: group removed while editing, 2: contact download finished, 3: contacts changed, 4: reload member list
		noticeHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Example: while editing group 7, a message with id 7 shows a toast and closes the
				// screen. When groupId is 0, a matching id of 0 is ignored.
				if (msg.what==1) {
					Logger.debug("jdoe","ChooseNoticeMembersActivity isEdit="+isEdit);
					if (isEdit) {
						int id = msg.getData().getInt("id");
						Logger.debug("jdoe","ChooseNoticeMembersActivity id="+id+"groupId="+groupId);
						if (groupId==id) {
							if (groupId!=0) {
								Toast.makeText(ChooseNoticeMembersActivity.this, R.string.ORGNOTICE_emergency_str254, Toast.LENGTH_SHORT).show();
								Logger.debug("jdoe","ChooseNoticeMembersActivity finished");
								ChooseNoticeMembersActivity.this.finish();
								// Cleared right after finish so later posts from null-checking
								// senders are dropped.
								noticeHandler = null;
							}
						}
					}
					
				} else {
					try {
						if (msg.what==2) {
							// Clearing the shared flag lets the next banner tap start a new
							// download. The banner's idle look is restored before it is hidden, so
							// it looks right when it reappears.
							EmergencyContactsActivity.internalUpdating = false;
							if (progressBar!=null) {
								progressBar.setVisibility(View.GONE);
							}
							if (updateTextView!=null) {
								updateTextView.setText(R.string.emergency_str281);
							}
							
							if (updateButton!=null) {
								updateButton.setVisibility(View.VISIBLE);
							}
							if (updateEmergencyLayout!=null) {
								updateEmergencyLayout.setVisibility(View.GONE);
							}
							// A non-empty query is re-run so the results reflect the freshly
							// downloaded contacts. This is the same path as onTextChanged.
							if (!searchEditText.getText().toString().trim().equals("")) {
								ContactDao contactDao =new ContactDao();
								List<SchoolContact> results = contactDao.searchContacts(0,searchEditText.getText().toString().trim(),pageSize,extraMap);
								searchResults.clear();
								searchResults.addAll(results);
								
								if (!searchEditText.getText().toString().trim().equals("") && results.size() == 0) {
									errorInfoView.setVisibility(View.VISIBLE);
								} else {
									errorInfoView.setVisibility(View.GONE);
								}
								searchListView.setVisibility(View.VISIBLE);
								membersListView.setVisibility(View.GONE);
								// Mode code passed last to the adapter: 2 for alert groups, 3 for
								// plain org groups, 4 for special ones. Each click listener
								// forwards the contact to the matching main-list adapter.
								if (isCreateAlert) {
									searchAdapter = new ChooseGroupMembersSearchAdapter(ChooseNoticeMembersActivity.this, searchResults, type, searchEditText.getText().toString().trim(), new ChooseGroupMembersSearchAdapter.OnItemActionListener() {

										@Override
										public void onStateChanged(int state) {
										}

										@Override
										public void onContactClicked(SchoolContact contact) {
											if (isCreateAlert) {
												if (alertMembersAdapter!=null) {
													alertMembersAdapter.toggleSelect(contact , null, ChooseNoticeMembersActivity.this, 0);
												}
											}
										}
									}, extraMap, groupId, 2);
								} else {
									if (!isSpecial) {
										searchAdapter = new ChooseGroupMembersSearchAdapter(ChooseNoticeMembersActivity.this, searchResults, type, searchEditText.getText().toString().trim(), new ChooseGroupMembersSearchAdapter.OnItemActionListener() {

											@Override
											public void onStateChanged(int state) {
											}

											@Override
											public void onContactClicked(SchoolContact item) {
												if (orgMembersAdapter!=null) {
													orgMembersAdapter.toggleCheck(item, null, ChooseNoticeMembersActivity.this, 0);
												}
											}
										}, extraMap, groupId, 3);
									} else {
										searchAdapter = new ChooseGroupMembersSearchAdapter(ChooseNoticeMembersActivity.this, searchResults, type, searchEditText.getText().toString().trim(), new ChooseGroupMembersSearchAdapter.OnItemActionListener() {

											@Override
											public void onStateChanged(int state) {
											}

											@Override
											public void onContactClicked(SchoolContact item) {
												if (orgMembersAdapter!=null) {
													orgMembersAdapter.toggleCheck(item, null, ChooseNoticeMembersActivity.this, 0);
												}
											}
										}, extraMap, groupId, 4);
									}
								}
								searchListView.setAdapter(searchAdapter);
								searchAdapter.setSearchKey(searchEditText.getText().toString().trim());
								searchAdapter.notifyDataSetChanged();
							}
						} else if (msg.what==3) {
							// Another part of the app reports changed contacts. The banner is
							// shown, and switched to in-progress if a download is already running.
							if (JNIMsgProxy.isContactChanged) {
								if (updateEmergencyLayout!=null) {
									updateEmergencyLayout.setVisibility(View.VISIBLE);
									if (EmergencyContactsActivity.internalUpdating) {
										showLoading(EmergencyContactsActivity.internalUpdating);
										updateButton.setVisibility(View.GONE);
										updateTextView.setText(R.string.emergency_str282);
									}
								}
								
							}
						} else if (msg.what==4) {
							// Rebuilds the member list from scratch, as initData does. It reuses
							// isEdit and type already read there.
							ContactTreeBuilder builder = new ContactTreeBuilder();
							if (treeNodes!=null) {
								treeNodes.clear();
							}
							selectedMembers.clear();
							selectedSpecialMembers.clear();
							if (isCreateAlert) {
								ContactDao contactDao = new ContactDao();
								List contactList = contactDao.getContacts(0);
								alertMembersAdapter = new ChooseAlertGroupMembersFromInternalAdapter(ChooseNoticeMembersActivity.this, contactList, alertGroupId+"");
								membersListView.setAdapter(alertMembersAdapter);
							} else {
								ContactDao contactDao1 = new ContactDao();
								List contactList1 = contactDao1.getContacts(0);
								if (!isSpecial) {
									orgMembersAdapter = new ChooseOrgGroupMembersFromInternalAdapter(ChooseNoticeMembersActivity.this,contactList1,groupId+"",isSpecial,type,0);
								} else {
									long lastTime = 0;
									if (isEdit) {
										lastTime = InternalNoticeSendActivity.lastActionTime;
									}
									// For a type other than 1 or 2, no new adapter is made and the
									// previous orgMembersAdapter is set again.
									if (type == 1) {
										orgMembersAdapter = new ChooseOrgGroupMembersFromInternalAdapter(ChooseNoticeMembersActivity.this,contactList1,groupId+"",isSpecial,type,lastTime);
									} else if (type == 2) {
										orgMembersAdapter = new ChooseOrgGroupMembersFromInternalAdapter(ChooseNoticeMembersActivity.this,contactList1,groupId+"",isSpecial,type,lastTime);
									}
									
								}
								membersListView.setAdapter(orgMembersAdapter);
							}
						}
					} catch (Exception e) {
						
					}
				}
				
				super.handleMessage(msg);
			}
		};
		type = getIntent().getIntExtra("type", 1);
		 // Any other type keeps the type-1 title set in initTitleViews.
		 if (type == 1) {
			titleView.setText(R.string.ChooseGroupembersActivity_str1);
		} else if (type == 2) {
			titleView.setText(R.string.ChooseGroupembersActivity_str2);
		}
		// Must be read before the special branch below, which uses it to choose lastTime. Only a
		// special group being edited gets InternalNoticeSendActivity.lastActionTime; everything else
		// passes 0.
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		ContactTreeBuilder builder = new ContactTreeBuilder();
		if (treeNodes!=null) {
			treeNodes.clear();
		}
		Logger.debug("jdoe","type="+type+"treeNodes.szie="+treeNodes.size()+"isCreateAlert="+isCreateAlert);
		selectedMembers.clear();
		selectedSpecialMembers.clear();
		
		if (isCreateAlert) {
			ContactDao contactDao = new ContactDao();
			List contactList = contactDao.getContacts(0);
			alertMembersAdapter = new ChooseAlertGroupMembersFromInternalAdapter(ChooseNoticeMembersActivity.this, contactList, alertGroupId+"");
			membersListView.setAdapter(alertMembersAdapter);
		} else {
			ContactDao contactDao1 = new ContactDao();
			List contactList1 = contactDao1.getContacts(0);
			if (!isSpecial) {
				// Plain org groups always pass 0 as the last argument.
				orgMembersAdapter = new ChooseOrgGroupMembersFromInternalAdapter(ChooseNoticeMembersActivity.this,contactList1,groupId+"",isSpecial,type,0);
			} else {
				long lastTime = 0;
				if (isEdit) {
					lastTime = InternalNoticeSendActivity.lastActionTime;
				}
				// For a type other than 1 or 2, orgMembersAdapter stays null here and the list
				// receives a null adapter.
				if (type == 1) {
					orgMembersAdapter = new ChooseOrgGroupMembersFromInternalAdapter(ChooseNoticeMembersActivity.this,contactList1,groupId+"",isSpecial,type,lastTime);
				} else if (type == 2) {
					orgMembersAdapter = new ChooseOrgGroupMembersFromInternalAdapter(ChooseNoticeMembersActivity.this,contactList1,groupId+"",isSpecial,type,lastTime);
				}
				
			}
			
			membersListView.setAdapter(orgMembersAdapter);
		}
	}
	public void setListeners()
	{
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same exit as the second branch of onBackPressed, but without first clearing an
				// active search. Result code 1 is returned.
				noticeHandler = null;
				ChooseNoticeMembersActivity.this.setResult(1);
				ChooseNoticeMembersActivity.this.finish();
			}
		});
	
		updateEmergencyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An offline device gets a toast and no download.
				if (Constants.isOffline) {
					Toast.makeText(ChooseNoticeMembersActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					return;
				}
				// The preference file is per account. The prompt appears on each tap until either
				// dialog button stores false under auto_down_settings_show.
				SharedPreferences mPre = ChooseNoticeMembersActivity.this.getSharedPreferences("auto_down_settings_"
						+ Constants.account, 0);
				if (mPre.getBoolean("auto_down_settings_show", true)) {
					
					final SharedPreferences.Editor mEdit = mPre.edit();
					final MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ChooseNoticeMembersActivity.this);
					dialogBuilder.setMessageRes(R.string.activity_my_setting_xml_str26);
					dialogBuilder.setTitleRes(R.string.dialog_title);
					dialogBuilder.setPositiveButtonRes(R.string.activity_my_setting_xml_str28, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mEdit.putBoolean("auto_down_settings_show", false);
							mEdit.commit();
							dialog.dismiss();
							Intent i = new Intent(ChooseNoticeMembersActivity.this, AutoUpdateSettingActivity.class);
							startActivity(i);
						}
					});
					dialogBuilder.setNegativeButtonRes(R.string.activity_my_setting_xml_str27, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mEdit.putBoolean("auto_down_settings_show", false);
							mEdit.commit();
							dialog.dismiss();
						}
					});
					// The dialog cannot be cancelled, so it closes only through a button. It does
					// not block, so the download below starts at once.
					Dialog autoDownDialog = dialogBuilder.buildAlertDialog();
					autoDownDialog.setCancelable(false);
					autoDownDialog.show();
				}
				// contactsDownloaded is reset before showLoading(false) starts the poller;
				// otherwise a stale true would end the poll at once and send message 2 early. The
				// shared flag is set after that call, so the poller is started and a second tap
				// does nothing.
				if (!EmergencyContactsActivity.internalUpdating) {
					ContactDownloader.contactsDownloaded = false;
					showLoading(EmergencyContactsActivity.internalUpdating);
					EmergencyContactsActivity.internalUpdating = true;
					updateButton.setVisibility(View.GONE);
					updateTextView.setText(R.string.emergency_str282);
					ContactDownloader downLoader = new ContactDownloader();
					downLoader.downloadContacts();
				}
			}
		});
	}
	public void bindSearchListeners()
	{
		
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each new query starts again from the first 100 matches.
				pageSize = 100;
				// An empty query restores the main list and leaves the old search adapter in place
				// with an empty key.
				if (searchEditText.getText().toString().trim().equals("")) {
					searchResults.clear();
					if (searchAdapter != null) {
						searchAdapter.setSearchKey("");
						searchAdapter.notifyDataSetChanged();
					}
					searchListView.setVisibility(View.GONE);
					membersListView.setVisibility(View.VISIBLE);
				} else {
					ContactDao contactDao = new ContactDao();
					List<SchoolContact> results = contactDao.searchContacts(0,searchEditText.getText().toString().trim(),pageSize,extraMap);
					searchResults.clear();
					searchResults.addAll(results);
					
					// The no-match message appears only when a non-empty query returns zero
					// contacts.
					if (!searchEditText.getText().toString().trim().equals("") && results.size() == 0) {
						errorInfoView.setVisibility(View.VISIBLE);
					} else {
						errorInfoView.setVisibility(View.GONE);
					}
					searchListView.setVisibility(View.VISIBLE);
					membersListView.setVisibility(View.GONE);
					if (isCreateAlert) {
						searchAdapter = new ChooseGroupMembersSearchAdapter(ChooseNoticeMembersActivity.this, searchResults, type, searchEditText.getText().toString().trim(), new ChooseGroupMembersSearchAdapter.OnItemActionListener() {

							@Override
							public void onStateChanged(int state) {
							}

							@Override
							public void onContactClicked(SchoolContact contact) {
								if (isCreateAlert) {
									if (alertMembersAdapter!=null) {
										alertMembersAdapter.toggleSelect(contact , null, ChooseNoticeMembersActivity.this, 0);
									}
								}
							}
						}, extraMap, groupId, 2);
					} else {
						if (!isSpecial) {
							searchAdapter = new ChooseGroupMembersSearchAdapter(ChooseNoticeMembersActivity.this, searchResults, type, searchEditText.getText().toString().trim(), new ChooseGroupMembersSearchAdapter.OnItemActionListener() {

								@Override
								public void onStateChanged(int state) {
								}

								@Override
								public void onContactClicked(SchoolContact item) {
									if (orgMembersAdapter!=null) {
										orgMembersAdapter.toggleCheck(item, null, ChooseNoticeMembersActivity.this, 0);
									}
								}
							}, extraMap, groupId, 3);
						} else {
							searchAdapter = new ChooseGroupMembersSearchAdapter(ChooseNoticeMembersActivity.this, searchResults, type, searchEditText.getText().toString().trim(), new ChooseGroupMembersSearchAdapter.OnItemActionListener() {

								@Override
								public void onStateChanged(int state) {
								}

								@Override
								public void onContactClicked(SchoolContact item) {
									if (orgMembersAdapter!=null) {
										orgMembersAdapter.toggleCheck(item, null, ChooseNoticeMembersActivity.this, 0);
									}
								}
							}, extraMap, groupId, 4);
						}
					}
					
					// A new adapter is built on every keystroke, so it must be set on the list and
					// given the current key each time.
					searchListView.setAdapter(searchAdapter);
					searchAdapter.setSearchKey(searchEditText.getText().toString().trim());
					searchAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		searchListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {
			
			@Override
			public void onPullRefresh() {
			}
			
			@Override
			public void onLoadingMore() {
				// Load-more fetches 100 more than pageSize in the background, then swaps the whole
				// result list on the main thread.
				new AsyncTask<Void, List<SchoolContact>, List<SchoolContact>>() {
					
					@Override
					protected List<SchoolContact> doInBackground(Void... arg0) {
						int rows = pageSize + 100;
						
						// With no query, nothing is fetched. The task returns null after a
						// one-second pause.
						if (searchEditText.getText().toString().trim().equals("")) {
							
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}else {
							ContactDao contactDao = new ContactDao();
							List<SchoolContact> results = contactDao.searchContacts(0,searchEditText.getText().toString().trim(),rows,extraMap);
							return results;
						}
					}
					
					@Override
					protected void onPostExecute(List<SchoolContact> result) {
						// pageSize grows even when nothing was fetched, so it matches the count
						// asked for by the next load-more.
						pageSize +=100;
						if (searchEditText.getText().toString().trim().equals("")) {
							searchResults.clear();
							searchAdapter.setSearchKey("");
							searchAdapter.notifyDataSetChanged();
						}else {
							// A null result comes only from the empty-query branch, so the current
							// list is kept.
							if (result != null) {
								searchResults.clear();
								searchResults.addAll(result);
								searchAdapter.setSearchKey(searchEditText.getText().toString().trim());
								searchAdapter.notifyDataSetChanged();
							}
							
						}
						// Runs in both branches, so the loading footer is always dismissed.
						searchListView.completeRefresh();
						super.onPostExecute(result);
					}
					
				}.execute();
				
			}
		});
	}
	/**
	 * Always shows the spinner. A poller thread starts only when isUpdating is false, that is,
	 * when the caller is starting a new download.
	 */
	public void showLoading(boolean isUpdating) {
		if (progressBar!=null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		
		if (!isUpdating) {
			// Poll until the contact download completes, then notify the handler.
			new Thread() {
				public void run() {
					// Checks the flag once a second with no time limit. Message 2 is sent only if
					// a handler is still registered when the download finishes.
					while (!ContactDownloader.contactsDownloaded) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					if (noticeHandler != null) {
						noticeHandler.sendEmptyMessage(2);
					}
					super.run();
				}
			}.start();
		}
		
	}
	@Override
	public void onBackPressed() {
		// The first back press with a query clears the search and shows the main list; the second
		// closes the screen with result 1. searchAdapter exists here because the non-empty text
		// passed through onTextChanged.
		if (!searchEditText.getText().toString().trim().equals("")) {
			searchEditText.setText("");
			searchResults.clear();
			searchAdapter.setSearchKey("");
			searchAdapter.notifyDataSetChanged();
			searchListView.setVisibility(View.GONE);
			membersListView.setVisibility(View.VISIBLE);
		} else {
			noticeHandler = null;
			this.setResult(1);
			ChooseNoticeMembersActivity.this.finish();
		}
		
	}
	@Override
	protected void onResume() {
		// Marks this screen as the current context and clears the stopped flag that onStop sets.
		Constants.isStop = false;
		Constants.mContext = this;
		super.onResume();
		// When the app is no longer active, the handler is cleared and the screen closes.
		if(!Constants.isActive){
			noticeHandler = null;
			finish();
		}
		// Resets the background unread count and tells NoticeSender with message code 5.
		if(NoticeSender.handler!=null){
			Message msg1 = new Message();
			Constants.backgroundUnReadCount = 0;
			msg1.what = 5;
			NoticeSender.handler.sendMessage(msg1);
		}
		// A group being edited that appears in NoticeCleanupTask.deletedIds closes the screen on
		// return. This covers a deletion whose message 1 was missed.
		if (isEdit) {
			if (NoticeCleanupTask.deletedIds.get(groupId+"")!=null) {
				noticeHandler = null;
				finish();
			}
			
		}
	}
	
	
	@Override
	protected void onStop() {
		// Paired with onResume, which sets the flag back to false.
		Constants.isStop = true;
		super.onStop();
	}
}
