/*
 * Searches contacts as the user types, and lists the matches with the keyword passed to the
 * adapter. The intent extra "contactType" chooses the title, the data source and what a tap opens.
 * Types 0 and 2 use ContactDao; every other value uses ContactSearchDao. Typing, the search button
 * and pulling up for more all refill the shared contacts list, which the adapter also holds. They
 * then call notifyDataSetChanged. resultLimit starts at 100 for each new search and grows by 100
 * on each load-more.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ContactSearchDao;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.SearchContactAdapter;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchContactActivity extends BaseActivity {

	TextView titleView;
	ImageView backButton;
	EditText searchInput;
	ImageView searchButton;
	CustomRefreshListView contactList;
	SearchContactAdapter contactAdapter;
	TextView errorInfoView;
	/**
	 * Updated by the layout listener added in onResume, and read by onBackPressed to decide
	 * whether the keyboard must be hidden first.
	 */
	boolean keyboardHidden = true;
	/**
	 * Guards against adding a second global layout listener each time the activity resumes.
	 */
	boolean layoutListenerAdded = false;
	
	/**
	 * The same list object is handed to the adapter, so it is cleared and refilled in place and
	 * never replaced.
	 */
	List<ReportInfo> contacts = new ArrayList<ReportInfo>();
	int contactType = 0;	// 0:internal, 1:emergency, 2:directory
	/**
	 * Maximum rows asked of the DAO; new searches reset it to 100 and each load-more adds 100.
	 */
	int resultLimit = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Constants.mContext = this;
		setContentView(R.layout.activity_search_contact);
		
		// findViews must run first: setupList writes to titleView and contactList, and
		// bindListeners uses contactAdapter, which setupList creates.
		findViews();
		
		setupList();
		
		bindListeners();
	}
	
	@Override
	protected void onResume() {
		Constants.mContext = this;
		final View decorView = getWindow().getDecorView();
		if (!layoutListenerAdded) {
		layoutListenerAdded = true;
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	        	Rect r = new Rect();
	            decorView.getWindowVisibleDisplayFrame(r);
	            // Compares the visible window height with the full decor height. With a 1920-pixel
	            // decor, a 1000-pixel visible frame gives about 0.52, so the keyboard counts as
	            // shown. A 1800-pixel frame gives about 0.94, so it counts as hidden.
	            double heightRatio = (r.bottom - r.top)/(double)decorView.getHeight();
	            if (heightRatio > 0.8) {
	                // Keyboard is hidden
	            	keyboardHidden = true;
	            } else {
	                // Keyboard is shown
	            	keyboardHidden = false;
	            }
	            Logger.log("contactsearch", "isHidden=" + keyboardHidden);
	        }
	    });
		}
		
		super.onResume();
		// Closes this screen on resume whenever the shared Constants.isActive flag is false.
		if (!Constants.isActive) {
			this.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hides the soft keyboard first when it is showing, then continues with the normal back
		// handling.
		if (!keyboardHidden) {
			keyboardHidden = true;
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onBackPressed();
	}
	
	public void findViews() {
		this.titleView = (TextView) findViewById(R.id.tv_common_title);
		this.backButton = (ImageView) findViewById(R.id.back_btn);
		this.contactList = (CustomRefreshListView) findViewById(R.id.lv_search_contacts);
		this.searchInput = (EditText) findViewById(R.id.et_search_content);
		this.searchButton = (ImageView) findViewById(R.id.iv_search);
		this.errorInfoView = (TextView) findViewById(R.id.tv_error_info);
		this.errorInfoView.setVisibility(View.GONE);
	}
	
	public void setupList() {
		// The type defaults to 0 when the extra is missing. A value other than 0, 1 or 2 leaves
		// the title as the layout sets it.
		this.contactType = getIntent().getIntExtra("contactType", 0);
		if (this.contactType == 0) {
			this.titleView.setText(R.string.emergency_str91);
		} else if (this.contactType == 1) {
			this.titleView.setText(R.string.emergency_str92);
		} else if (this.contactType == 2) {
			this.titleView.setText(R.string.Directory);
		}
		
		this.contactAdapter = new SearchContactAdapter(this, this.contacts, this.contactType, "", new SearchContactAdapter.OnPositionClickListener() {
			
			@Override
			public void onItemClick(int position) {
				try {
					ReportInfo tbContact = SearchContactActivity.this.contacts.get(position);
					if (SearchContactActivity.this.contactType == 0) {
						// Internal Contacts
						if (Constants.internal_contact_permission.equals("0")) { // Restricted
				    		if (!Constants.main_building_id.equals(tbContact.getCaption()) && 
				    				Constants.other_buildings.get(tbContact.getCaption()) == null) {
				    			Toast.makeText(SearchContactActivity.this, R.string.emergency_str443, Toast.LENGTH_SHORT).show();
				    			return;
				    		}
				    		Intent intent = new Intent();
							intent.setClass(SearchContactActivity.this, InternalDetailsActivity.class);
							intent.putExtra("emergencyContact", tbContact);
							startActivity(intent);
				    	} else {	// Default
				    		Intent intent = new Intent();
							intent.setClass(SearchContactActivity.this, InternalDetailsActivity.class);
							intent.putExtra("emergencyContact", tbContact);
							startActivity(intent);
				    	}
					} else if (SearchContactActivity.this.contactType == 1) {
						// Emergency Contacts
						Intent intent = new Intent();
						intent.setClass(SearchContactActivity.this, EmergencyContactDetailsActivity.class);
						intent.putExtra("contact", tbContact);
						startActivity(intent);
					}
				} catch (Exception e) {
					
				}
			}
		});
		contactList.setAdapter(contactAdapter);
		contactList.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {
			
			@Override
			public void onPullRefresh() {
				
			}
			
			@Override
			public void onLoadingMore() {
				// Each pull for more widens the same query: 100 becomes 200, then 300, and so on.
				// The limit and keyword are copied into finals so the background task uses the
				// values from when loading started.
				resultLimit = resultLimit + 100;
				final int limit = resultLimit;
				final String keyword = searchInput.getText().toString().trim();
				new AsyncTask<Void, List<ReportInfo>, List<ReportInfo>>() {

					@Override
					protected List<ReportInfo> doInBackground(Void... params) {
						// With an empty keyword, nothing is queried. The task waits one second and
						// returns null, so the loading footer still shows briefly before
						// completeRefresh runs.
						if (keyword.equals("")) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						} else {
							if (contactType == 0 || contactType == 2) {
								return new ContactDao().searchContacts(0, keyword, limit);
							} else {
								return new ContactSearchDao().searchContacts(0, keyword, limit);
							}
						}
					}
					
					@Override
					protected void onPostExecute(List<ReportInfo> result) {
						// The text changed while loading; the newer search already filled the list.
						if (!keyword.equals(searchInput.getText().toString().trim())) {
							SearchContactActivity.this.contactList.completeRefresh();
							return;
						}
						if (searchInput.getText().toString().trim().equals("")) {
							SearchContactActivity.this.contacts.clear();
					    	SearchContactActivity.this.contactAdapter.setKeyword("");
					    	SearchContactActivity.this.contactAdapter.notifyDataSetChanged();
						} else {
							if (contactType == 0 || contactType == 2) {
								// A null result leaves the current rows unchanged.
								if (result != null) {
									SearchContactActivity.this.contacts.clear();
						    		SearchContactActivity.this.contacts.addAll(result);
						    		SearchContactActivity.this.contactAdapter.setKeyword(SearchContactActivity.this.searchInput.getText().toString().trim());
						    		SearchContactActivity.this.contactAdapter.notifyDataSetChanged();
								}
							} else {
								if (result != null) {
									SearchContactActivity.this.contacts.clear();
						    		SearchContactActivity.this.contacts.addAll(result);
						    		SearchContactActivity.this.contactAdapter.setKeyword(SearchContactActivity.this.searchInput.getText().toString().trim());
						    		SearchContactActivity.this.contactAdapter.notifyDataSetChanged();
								}
							}
						}
						
				    	// Runs on every path except the early return above, which ends the
				    	// indicator itself, so the footer always closes.
				    	SearchContactActivity.this.contactList.completeRefresh();
						super.onPostExecute(result);
					}
				}.execute();
			}
		});
	}
	
	public void bindListeners() {
		this.backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchContactActivity.this.onBackPressed();
			}
		});
		
		this.searchInput.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	               // Any edit restarts paging at 100 rows. The query then runs right inside this
	               // callback, on the thread that delivers text changes. The error view is shown
	               // only when a non-empty keyword returns no rows.
	               SearchContactActivity.this.resultLimit = 100;
	               if (SearchContactActivity.this.searchInput.getText().toString().trim().equals("")) {
	            	   SearchContactActivity.this.errorInfoView.setVisibility(View.GONE);
	            	   SearchContactActivity.this.contacts.clear();
	            	   SearchContactActivity.this.contactAdapter.setKeyword("");
	            	   SearchContactActivity.this.contactAdapter.notifyDataSetChanged();
	               } else {
		        	   if (contactType == 0 || contactType == 2) {
		        		   ContactDao dao = new ContactDao();
			        	   List<ReportInfo> reports = dao.searchContacts(0, SearchContactActivity.this.searchInput.getText().toString().trim(), resultLimit);
			        	   SearchContactActivity.this.contacts.clear();
			        	   SearchContactActivity.this.contacts.addAll(reports);
			        	   if (!SearchContactActivity.this.searchInput.getText().toString().trim().equals("") && reports.size() == 0) {
			        		   SearchContactActivity.this.errorInfoView.setVisibility(View.VISIBLE);
			        	   } else {
			        		   SearchContactActivity.this.errorInfoView.setVisibility(View.GONE);
			        	   }
			        	   
			        	   SearchContactActivity.this.contactAdapter.setKeyword(SearchContactActivity.this.searchInput.getText().toString().trim());
			        	   SearchContactActivity.this.contactAdapter.notifyDataSetChanged();
		        	   } else {
			        	   ContactSearchDao dao = new ContactSearchDao();
			        	   List<ReportInfo> reports = dao.searchContacts(0, SearchContactActivity.this.searchInput.getText().toString().trim(), resultLimit);
			        	   SearchContactActivity.this.contacts.clear();
			        	   SearchContactActivity.this.contacts.addAll(reports);
			        	   if (!SearchContactActivity.this.searchInput.getText().toString().trim().equals("") && reports.size() == 0) {
			        		   SearchContactActivity.this.errorInfoView.setVisibility(View.VISIBLE);
			        	   } else {
			        		   SearchContactActivity.this.errorInfoView.setVisibility(View.GONE);
			        	   }
			        	   
			        	   SearchContactActivity.this.contactAdapter.setKeyword(SearchContactActivity.this.searchInput.getText().toString().trim());
			        	   SearchContactActivity.this.contactAdapter.notifyDataSetChanged();
		        	   }
	               }
	            }
	            
				@Override
				public void afterTextChanged(Editable s) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
	        });
		
		this.searchInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter hides the keyboard on key-down. Both branches return false, so the key
				// event still reaches the default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
					return false;
				} else {
					return false;
				}
			}
		});
		
		this.searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeats the typed search with the limit reset to 100. Unlike the text watcher,
				// this path leaves the error view's visibility unchanged.
				resultLimit = 100;
				if (searchInput.getText().toString().trim().equals("")) {
					SearchContactActivity.this.contacts.clear();
					SearchContactActivity.this.contactAdapter.setKeyword(SearchContactActivity.this.searchInput.getText().toString().trim());
					SearchContactActivity.this.contactAdapter.notifyDataSetChanged();
				} else {
					if (contactType == 0 || contactType == 2) {
						ContactDao dao = new ContactDao();
						List<ReportInfo> reports = dao.searchContacts(0, SearchContactActivity.this.searchInput.getText().toString().trim(), resultLimit);
						SearchContactActivity.this.contacts.clear();
						SearchContactActivity.this.contacts.addAll(reports);
						SearchContactActivity.this.contactAdapter.setKeyword(SearchContactActivity.this.searchInput.getText().toString().trim());
						SearchContactActivity.this.contactAdapter.notifyDataSetChanged();
					} else {
						ContactSearchDao dao = new ContactSearchDao();
						List<ReportInfo> reports = dao.searchContacts(0, SearchContactActivity.this.searchInput.getText().toString().trim(), resultLimit);
						SearchContactActivity.this.contacts.clear();
						SearchContactActivity.this.contacts.addAll(reports);
						SearchContactActivity.this.contactAdapter.setKeyword(SearchContactActivity.this.searchInput.getText().toString().trim());
						SearchContactActivity.this.contactAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
