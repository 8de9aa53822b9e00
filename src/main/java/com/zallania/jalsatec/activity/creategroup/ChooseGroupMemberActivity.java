/*
 * Lets the user pick group members from the local contact list, with a text search that swaps the
 * full list for a capped result list. The full list comes from ContactDao.getContacts(0) and is
 * shown through ChooseBasicGroupMembersFromInternalAdapter. Typing runs ContactDao.searchContacts
 * with a cap that starts at 100, and pulling to load more runs the query again in an AsyncTask
 * with the cap raised by 100. Tapping the update bar starts a contact download, and a polling
 * thread posts message 1 to the static updateHandler when it ends. Message 2 reloads the contacts
 * and repeats any active search. Back with an empty search box copies selectedMembers into
 * GroupAddPersonActivity.memberMap and returns RESULT_OK; with text in the box, back only clears
 * the search.
 */
package com.zallania.jalsatec.activity.creategroup;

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

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactDownloader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.activity.setting.AutoUpdateSettingActivity;
import com.zallania.jalsatec.adapter.ChooseBasicGroupMembersFromInternalAdapter;
import com.zallania.jalsatec.adapter.ChooseGroupMembersSearchAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseGroupMemberActivity extends BaseActivity {
	
	CustomRefreshListView searchListView;
	EditText searchEditText;
	ChooseGroupMembersSearchAdapter searchAdapter;
	ImageView searchIcon;
	TextView errorInfoView;
	/**
	 * The search adapter displays this list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	List<SchoolContact> searchResults = new ArrayList<SchoolContact>();
	/**
	 * The same map goes to every searchContacts call and every search adapter, so they all share
	 * one set of ids.
	 */
	Map<String, String> selectedIds = new HashMap<String, String>();
	/**
	 * Row cap for the search query. Every text change resets it to 100. It rises only when a
	 * load-more result arrives for the same text, for example from 100 to 200.
	 */
	int searchLimit = 100;
	
	/**
	 * Static so the polling thread in waitForContacts can reach it. It is set to null when the
	 * activity finishes, and the poller checks for null before it posts.
	 */
	public static Handler updateHandler;
	
    TextView titleView;
	ChooseBasicGroupMembersFromInternalAdapter memberAdapter;
    ListView membersListView;
    RelativeLayout emergencyLayout;
    TextView sendView;
    
    /**
     * Read from the "type" intent extra, default 0. Values 1 and 2 pick the title, and the value
     * is passed to both adapters.
     */
    int type;
    
    ImageView updateButton;
    ProgressBar progressBar;
    TextView updateTextView;
    
    ImageView backButton;
    
    List<SchoolContact> members = new ArrayList<SchoolContact>();
	Map<String, SchoolContact> selectedMembers = new HashMap<String, SchoolContact>();
	
	boolean needSelectMyself = false;
	
	Map<String, String> idNameMap = new HashMap<String, String>();
	String createUserId = "";

	
	public void initListeners() {
		// Tapping the update bar can show a one-time dialog about auto-update settings and starts
		// a download if none is running. The download starts at once and does not wait for the
		// dialog.
		emergencyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The preferences file is keyed per account, and the "show" flag defaults to true,
				// so each account sees the dialog until one of its buttons is pressed.
				SharedPreferences sharedPreferences = getSharedPreferences("auto_down_settings_" + Constants.account, MODE_PRIVATE);
				boolean show = sharedPreferences.getBoolean("auto_down_settings_show", true);
				
				if (show && BusinessConfig.isSupportorganization) {
					final SharedPreferences.Editor editor = sharedPreferences.edit();
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							ChooseGroupMemberActivity.this);
					builder.setMessage(R.string.activity_my_setting_xml_str26);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.activity_my_setting_xml_str28,
							new DialogInterface.OnClickListener() {
								// Both buttons clear the flag so the dialog does not appear again.
								// Only this button opens AutoUpdateSettingActivity.
								public void onClick(DialogInterface dialog,
										int which) {
									editor.putBoolean(
											"auto_down_settings_show",
											false);
									editor.commit();
									dialog.dismiss();
									Intent intent = new Intent(ChooseGroupMemberActivity.this,
											AutoUpdateSettingActivity.class);
									startActivity(intent);

								}
							});
					builder.setNegativeButton(R.string.activity_my_setting_xml_str27,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									editor.putBoolean(
											"auto_down_settings_show",
											false);
									editor.commit();
									dialog.dismiss();
								}
							});
					
					Dialog dialog = builder.create();
					// Not cancelable, so the dialog can only close through a button, and the flag
					// is always written.
					dialog.setCancelable(false);
					dialog.show();
				}

				// The shared internalUpdating flag stops a second download while one is running.
				if (!EmergencyContactsActivity.internalUpdating) {
					// The downloaded flag is reset first so the new poller does not exit at once
					// on a stale true. waitForContacts gets the old state (false), so it starts a
					// poller before the flag is set to true.
					ContactDownloader.contactsDownloaded = false;
					waitForContacts(EmergencyContactsActivity.internalUpdating);
					EmergencyContactsActivity.internalUpdating=true;
					updateButton.setVisibility(View.GONE);
					updateTextView.setText(R.string.emergency_str282);
        			new ContactDownloader().downloadContacts();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-empty box means onTextChanged has already built searchAdapter, so
				// searchAdapter is not null here.
				if (!searchEditText.getText().toString().trim().equals("")) {
					searchEditText.setText("");
					searchResults.clear();
			        searchAdapter.setSearchKey("");
			        searchAdapter.notifyDataSetChanged();
			        searchListView.setVisibility(View.GONE);
			        membersListView.setVisibility(View.VISIBLE);
			        return;
				} else {
					// Clearing before putAll leaves memberMap holding exactly the entries of
					// selectedMembers.
					GroupAddPersonActivity.memberMap.clear();
					GroupAddPersonActivity.memberMap.putAll(selectedMembers);
					setResult(RESULT_OK);
					updateHandler = null;
					finish();
				}
			}
		});
	}
	
	public void initSearchListeners() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit starts over at the base cap, so a raised cap never carries over to new
				// text.
				searchLimit = 100;
				if (searchEditText.getText().toString().trim().equals("")) {
			        searchResults.clear();
			        searchAdapter.setSearchKey("");
			        searchAdapter.notifyDataSetChanged();
			        searchListView.setVisibility(View.GONE);
			        membersListView.setVisibility(View.VISIBLE);
			    }
			    else {
			    	ContactDao contactDao = new ContactDao();
			        // Runs on the UI thread in the same call, with the trimmed text, the current
			        // cap and the shared selectedIds.
			        List<SchoolContact> results = contactDao.searchContacts(0, searchEditText.getText().toString().trim(), searchLimit, selectedIds);
			        searchResults.clear();
			        searchResults.addAll(results);
			        // In this branch the text is non-empty, so the error view shows exactly when
			        // the query returns no rows.
			        if (!searchEditText.getText().toString().trim().equals("") && results.size() == 0)
			        	errorInfoView.setVisibility(View.VISIBLE);
			        else
			        	errorInfoView.setVisibility(View.GONE);
			        searchListView.setVisibility(View.VISIBLE);
			        membersListView.setVisibility(View.GONE);
			        // A new adapter is built for each change and given the current key. A tap on a
			        // result toggles the contact in memberAdapter, so the member adapter holds the
			        // checked state for both lists.
			        searchAdapter = new ChooseGroupMembersSearchAdapter(ChooseGroupMemberActivity.this, searchResults,
			        		type, searchEditText.getText().toString().trim(), new ChooseGroupMembersSearchAdapter.OnItemActionListener() {
			            @Override
			            public void onStateChanged(int newState) {

			            }

			            @Override
			            public void onContactClicked(SchoolContact contact) {
			                	if (memberAdapter != null)
			                		memberAdapter.toggleMemberChecked(contact, null, ChooseGroupMemberActivity.this, 0);
			            }
			        }, selectedIds, CreateGroupMainActivity.currentGroup.getGroupId(), 1);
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
				// The cap is raised only in a local copy. searchLimit changes only after results
				// come back for unchanged text, so a stale or empty load leaves it as it was.
				final int queryLimit = searchLimit + 100;
				// The key is captured at pull time so onPostExecute can tell whether the box still
				// holds the same text.
				final String queryKey = searchEditText.getText().toString().trim();
				new AsyncTask<Void, List<SchoolContact>, List<SchoolContact>>() {
					@Override
					protected List<SchoolContact> doInBackground(Void... params) {
						// With an empty key there is nothing to query, so it waits one second and
						// returns null. The pull indicator then ends with no change to the
						// results.
						if (queryKey.equals("")) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}
						else {
							ContactDao contactDao = new ContactDao();
							List<SchoolContact> results = contactDao.searchContacts(0, queryKey, queryLimit, selectedIds);
							return results;
						}
					}
					
					@Override
					protected void onPostExecute(List<SchoolContact> result) {
						// The text is read again because it may have changed while the query ran
						// in the background. Results and the raised cap apply only to the text
						// they were queried for.
						if (searchEditText.getText().toString().trim().equals("")) {
							searchResults.clear();
				            searchAdapter.setSearchKey("");
				            searchAdapter.notifyDataSetChanged();
						} else if (result != null && queryKey.equals(searchEditText.getText().toString().trim())) {
							searchLimit = queryLimit;
				    		searchResults.clear();
				    		searchResults.addAll(result);
				            searchAdapter.setSearchKey(searchEditText.getText().toString().trim());
				            searchAdapter.notifyDataSetChanged();
				    	}
						// Called on every path, including stale or null results, so the loading
						// indicator always ends.
						searchListView.completeRefresh();
						super.onPostExecute(result);
					}
				}.execute();
			}
		});
	}
	
	public void initSearchViews() {
		// The search list and the error text start hidden, so the full member list shows until the
		// user types.
		searchListView = (CustomRefreshListView)findViewById(R.id.lv_search_contacts);
        searchListView.setVisibility(View.GONE);
        searchEditText = (EditText)findViewById(R.id.et_search_content);
        searchIcon = (ImageView)findViewById(R.id.iv_search);
        errorInfoView = (TextView)findViewById(R.id.tv_error_info);
        errorInfoView.setVisibility(View.GONE);
	}

	public void initData() {
		// Must run after initViews, because it sets titleView and membersListView's adapter.
		createUserId = getIntent().getStringExtra("createUserId");
		type = getIntent().getIntExtra("type", 0);
        ContactDao contactDao = new ContactDao();
        // Loaded on the UI thread before the adapter is built.
        members = contactDao.getContacts(0);
		if (type == 1)
			titleView.setText(R.string.ChooseGroupembersActivity_str1);
		else if (type == 2)
			titleView.setText(R.string.ChooseGroupembersActivity_str2);
		needSelectMyself = getIntent().getBooleanExtra("isNeedSelectMyself", false);
		
		long createId = 0;
		// With no groupInfo the creator id passed to the adapter stays 0.
		if (CreateGroupMainActivity.groupInfo != null)
			createId = CreateGroupMainActivity.groupInfo.getCreateId();

		memberAdapter = new ChooseBasicGroupMembersFromInternalAdapter(ChooseGroupMemberActivity.this,
        		members, type, "" + CreateGroupMainActivity.currentGroup.getGroupId(), createId);
		membersListView.setAdapter(memberAdapter);
		
		//handler 用于更新 自动更新通讯录的进度信息
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				// Download finished: the running flag is cleared so a later tap can start a new
				// download. The progress is hidden and the done text shown, then the whole bar is
				// hidden.
				case 1:
					EmergencyContactsActivity.internalUpdating=false;
					if(progressBar!=null)
						progressBar.setVisibility(View.GONE);
					if(updateTextView!=null)
						updateTextView.setText(R.string.emergency_str281);
					if(updateButton!=null)
						updateButton.setVisibility(View.VISIBLE);
					if(emergencyLayout!=null)
						emergencyLayout.setVisibility(View.GONE);
				
					break;
				case 2:
					if (members != null)
						members.clear();
					try {
						for (int i = 0; i < members.size(); i++) {
							SchoolContact sc = members.get(i);
							if (sc.getUserType() > 0) {
								members.remove(i);
								i--;
							}
						}
					} catch (Exception e) {
					}
					
					long createId = 0;
					if (CreateGroupMainActivity.groupInfo != null)
						createId = CreateGroupMainActivity.groupInfo.getCreateId();

					// The list is loaded again and given to a new adapter, so contacts from the
					// finished download appear.
					ContactDao contactDao = new ContactDao();
					members = contactDao.getContacts(0);
					memberAdapter = new ChooseBasicGroupMembersFromInternalAdapter(ChooseGroupMemberActivity.this,
							members, type, "" + CreateGroupMainActivity.currentGroup.getGroupId(), createId);
					membersListView.setAdapter(memberAdapter);
					
					// If a search is active, it runs again with the current cap so the results
					// also reflect the new contacts.
					if (!searchEditText.getText().toString().trim().equals("")) {
						ContactDao cd = new ContactDao();
				        List<SchoolContact> results = cd.searchContacts(0, searchEditText.getText().toString().trim(), searchLimit, selectedIds);
				        searchResults.clear();
				        searchResults.addAll(results);
				        if (!searchEditText.getText().toString().trim().equals("") && results.size() == 0)
				        	errorInfoView.setVisibility(View.VISIBLE);
				        else
				        	errorInfoView.setVisibility(View.GONE);
				        searchListView.setVisibility(View.VISIBLE);
				        membersListView.setVisibility(View.GONE);
				        searchAdapter = new ChooseGroupMembersSearchAdapter(ChooseGroupMemberActivity.this, searchResults,
				        		type, searchEditText.getText().toString().trim(), new ChooseGroupMembersSearchAdapter.OnItemActionListener() {
				            @Override
				            public void onStateChanged(int newState) {

				            }

				            @Override
				            public void onContactClicked(SchoolContact contact) {
				                	if (memberAdapter != null)
				                		memberAdapter.toggleMemberChecked(contact, null, ChooseGroupMemberActivity.this, 0);
				            }
				        }, selectedIds, CreateGroupMainActivity.currentGroup.getGroupId(), 1);
				        searchListView.setAdapter(searchAdapter);
				        searchAdapter.setSearchKey(searchEditText.getText().toString().trim());
				        searchAdapter.notifyDataSetChanged();
					}
					
					break;
				}
				
				super.handleMessage(msg);
			}
		};
	}

	public void initViews() {
		titleView = (TextView)findViewById(R.id.tv_common_title);
		// Default title. initData replaces it when type is 1 or 2.
		titleView.setText(R.string.ChooseGroupembersActivity_str1);
		backButton = (ImageView)findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

		sendView = (TextView)findViewById(R.id.tv_send);
		sendView.setVisibility(View.INVISIBLE);
		sendView.setText(R.string.save);
		
		membersListView = (ListView)findViewById(R.id.members_listview);
		emergencyLayout = (RelativeLayout)findViewById(R.id.update_emergency_lay);
		updateButton=(ImageView)findViewById(R.id.update_btn);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		updateTextView = (TextView) findViewById(R.id.update_textview);
		
		emergencyLayout.setVisibility(View.GONE);
		
		// The update bar appears only when contacts have changed. If a download is already
		// running, waitForContacts(true) only shows the progress and does not start a second
		// poller.
		if (JNIMsgProxy.isContactChanged) {
			emergencyLayout.setVisibility(View.VISIBLE);
			if (EmergencyContactsActivity.internalUpdating) {
				waitForContacts(EmergencyContactsActivity.internalUpdating);
				updateButton.setVisibility(View.GONE);
				updateTextView.setText(R.string.emergency_str282);
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the views must exist before initData sets the title and adapters, and
		// before the listeners are attached to them.
		setContentView(R.layout.choose_notice_member_activity);
		Constants.mContext = ChooseGroupMemberActivity.this;
		initViews();
		initSearchViews();
		initData();
		initListeners();
		initSearchListeners();
	}

	@Override
	public void onBackPressed() {
		// Same two-step behavior as the on-screen back button: the first press clears a search,
		// and a press with an empty box hands the selection back.
		if (!searchEditText.getText().toString().trim().equals("")) {
			searchEditText.setText("");
			searchResults.clear();
	        searchAdapter.setSearchKey("");
	        searchAdapter.notifyDataSetChanged();
	        searchListView.setVisibility(View.GONE);
	        membersListView.setVisibility(View.VISIBLE);
	        return;
		} else {
			GroupAddPersonActivity.memberMap.clear();
			GroupAddPersonActivity.memberMap.putAll(selectedMembers);
			updateHandler = null;
			setResult(RESULT_OK);
			finish();
		}
	}
	

	// Shows the progress bar and, unless an update is already running, polls until the contact download finishes
	public void waitForContacts(final boolean updateState) {
		if(progressBar!=null)
			progressBar.setVisibility(View.VISIBLE);
		if(!updateState)
		new Thread(){
			public void run() {
				// Checks once a second. The loop ends only when the downloader sets the flag, and
				// then posts message 1 if the activity has not cleared the handler.
				while (!ContactDownloader.contactsDownloaded) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (updateHandler != null)
					updateHandler.sendEmptyMessage(1);
				super.run();
			};
		}.start();
	}
	
 
	@Override
	protected void onResume() {
		Constants.mContext = ChooseGroupMemberActivity.this;
		super.onResume();
		// If the app is not marked active the activity finishes. The code after this still runs,
		// so message 5 is still sent.
		if (!Constants.isActive){
			updateHandler = null;
			finish();
		}
		if(NoticeSender.handler!=null){
			Message msg=new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what=5;
			NoticeSender.handler.sendMessage(msg);
		}
		
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

}
