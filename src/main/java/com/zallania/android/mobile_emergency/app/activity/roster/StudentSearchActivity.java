/*
 * Screen for searching students in the local rosters and showing a chosen student's emergency
 * contacts. On creation it reads roster XML files in the background. After that, each text change
 * schedules a delayed search against RosterDatabase, whose results refill the searchResults list
 * behind the adapter. showStudentContacts opens a loading dialog tagged with the student's email
 * and runs SearchStudentsRunnable; online, the HTTP callback built here parses guardian and
 * medical flags and shows the details dialog, and offline ShowDetailsRunnable does. Both paths
 * share currentStudent, loadingDialog and the root size fields, and each shows a dialog only while
 * the loading dialog still carries currentStudent's email.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;

import api.HttpCallback;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.roster.adapter.RosterStudentSearchAdapter;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.RosterStudentDetailsDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentSearchActivity extends BaseActivity {
	View rootView;
	ImageView backButton;
	EditText searchEditText;
	ListView resultListView;
	View clearButton;
	View noDataView;
	RosterStudentSearchAdapter searchAdapter;
	/**
	 * Null when the intent has no schoolId extra, which changes the search hint; a non-empty value
	 * limits the search to that school's grade students.
	 */
	String schoolId = "";
	Handler searchHandler;
	ContentDialog tipsDialog;
	ContentDialog syncDialog;
	final String TAG = "StudentSearchACtivity";
	/**
	 * Passed to searchAdapter in findViews; the search handler clears and refills this same list
	 * and then calls notifyDataSetChanged.
	 */
	List<ContactInfo> searchResults = new ArrayList<>();
	/**
	 * Set by the decor layout listener added in onResume; it is true when more than 80% of the
	 * window height is visible.
	 */
	boolean isKeyboardHidden = true;
	boolean layoutListenerAdded = false;
	/**
	 * Created once by showStudentContacts. Its text holds the email of the student being loaded
	 * and is the check that a result still belongs to currentStudent.
	 */
	ContentDialog loadingDialog;
	HttpAPIUtils httpUtils;
	ContactInfo currentStudent;
	/**
	 * Fallback contact name and phone of the latest request, read by the HTTP callback when the
	 * student has no subtitle contacts.
	 */
	String currentName = "";
	String currentPhone = "";
	/**
	 * While this dialog is showing, both result paths refuse to open another details dialog.
	 */
	RosterStudentDetailsDialog detailsDialog;
	/**
	 * Root view size, updated on each layout and passed to each details dialog; it stays 0 until
	 * the first layout.
	 */
	int rootWidth = 0;
	int rootHeight = 0;
	/**
	 * Orders emergency contacts by relationship: mother first, then father, then parent, then any
	 * other or null relationship, and within a group by trimmed, case-insensitive name. Example:
	 * c1 father (3) and c2 mother (4) give p2 - p1 = 1, so the result is positive and mother sorts
	 * first. Two mothers named Ann and bob compare as ann and bob, so Ann comes first.
	 */
	private static final Comparator<Contact> parentSortComparator = new Comparator<Contact>() {
		@SuppressLint("DefaultLocale")
		@Override
		public int compare(Contact c1, Contact c2) {

			int fat = 3;
			int mom = 4;
			int parent = 2;
			int other = 1;
			int p1 = 0;
			int p2 = 0;
			if(c1.getNickname() != null && c1.getNickname().trim().toLowerCase().equals("mother")) {
				p1 = mom;
			}else if(c1.getNickname() != null && c1.getNickname().trim().toLowerCase().equals("father")) {
				p1 = fat;
			}else if(c1.getNickname() != null && c1.getNickname().trim().toLowerCase().equals("parent")) {
				p1 = parent;
			}else {
				p1 = other;
			}
			if(c2.getNickname() != null && c2.getNickname().trim().toLowerCase().equals("mother")) {
				p2 = mom;
			}else if(c2.getNickname() != null && c2.getNickname().trim().toLowerCase().equals("father")) {
				p2 = fat;
			}else if(c2.getNickname() != null && c2.getNickname().trim().toLowerCase().equals("parent")) {
				p2 = parent;
			}else {
				p2 = other;
			}

			// Only the sign of the result matters to the sort, so 2 and -1 act simply as positive
			// and negative.
			int returnPriority = p2 - p1;
			if (returnPriority != 0) {
				return returnPriority > 0 ? 2 : -1;
			} else {
				int returnCompare = c1.getName().trim().toLowerCase()
						.compareTo(c2.getName().trim().toLowerCase());
				if (returnCompare != 0) {
					return returnCompare > 0 ? 1 : -2;
				} else {
					return 0;
				}
			}
		}
	};
	/**
	 * Shared with ShowDetailsRunnable so that both dialog paths sort contacts the same way.
	 */
	static Comparator getSortComparator() {
		return parentSortComparator;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.mContext = this;
		// schoolId must be read before findViews, which picks the hint from it. setContentView and
		// findViews must come before setupListeners, which attaches listeners to the found views.
		schoolId = getIntent().getStringExtra("schoolId");
		setContentView(R.layout.activity_roster_student_search);
		// Only starts the background roster pass; the views are set up without waiting for it.
		loadRosterFiles();
		findViews();
		setupListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		}

	public void loadRosterFiles() {
		// The sync dialog stays up until the background pass over the rosters ends; the user may
		// cancel it early.
		syncDialog = new ContentDialog(StudentSearchActivity.this, R.layout.view_tips_loading2);
		syncDialog.setCancelable(true);
		syncDialog.setCanceledOnTouchOutside(true);
		syncDialog.show();
		LoginActivity.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				List<SchoolContact> list = new ArrayList<>();
				// Copies the roster list so that the loop walks a fixed set of schools.
				list.addAll(RosterReader.studentRosters);
				for(int i = 0; i < list.size(); i ++) {
					SchoolContact school = list.get(i);
					String path = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster/" + school.getSchoolId() + ".xml";
					File file = new File(path);
					// Reads a school's XML in two cases: the local version lags a server version
					// that equals the remote one, or the school has an empty local version and no
					// members. Both cases also require the file to exist on disk.
					if(!school.getLocalVersion().equals(school.getServerVersion()) && file.exists() && school.getServerVersion().equals(school.getRemoteVersion())) {
						// readingSchools marks schools being read, so a school already marked is
						// not read again; here the mark is removed only when reading throws.
						if(RosterReader.readingSchools.get(school.getSchoolId()) == null && file.exists()){
							RosterReader.readingSchools.put(school.getSchoolId(),school.getSchoolId());
							try {
								RosterReader reader = new RosterReader();
								reader.readRosterByPull(school.isPrimary(), school.getSchoolId(), true, file);
							} catch (Exception e) {
								RosterReader.readingSchools.remove(school.getSchoolId());
							}
						}else if(RosterReader.readingSchools.get(school.getSchoolId()) != null){
							if(!file.exists()){

							}
						}
					}else  if(school.getLocalVersion().equals("") && school.getMembers().size() == 0) {
						if(RosterReader.readingSchools.get(school.getSchoolId()) == null && file.exists()){
							RosterReader.readingSchools.put(school.getSchoolId(),school.getSchoolId());
							try {
								RosterReader reader = new RosterReader();
								reader.readRosterByPull(school.isPrimary(), school.getSchoolId(), true, file);
							} catch (Exception e) {
								RosterReader.readingSchools.remove(school.getSchoolId());
							}
						}else if(RosterReader.readingSchools.get(school.getSchoolId()) != null){
							if(!file.exists()){

							}
						}
					}
				}
		// Runs after the loop; it dismisses the dialog only if the activity is not finishing and
		// the dialog is still showing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!isFinishing()) {
						if(syncDialog != null && syncDialog.isShowing()) {
							syncDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
			}
		});

	}

	public void findViews() {
		rootView = findViewById(R.id.activity_view);
		backButton = findViewById(R.id.back_btn);
		searchEditText = findViewById(R.id.et_search_content);
		// A null schoolId means a search across all rosters, which gets a different hint.
		if(schoolId == null) {
			searchEditText.setHint(R.string.class_roster_str9);
		}
		resultListView = findViewById(R.id.lv_search_student);
		clearButton = findViewById(R.id.clear_et_search);
		clearButton.setVisibility(View.GONE);
		noDataView = findViewById(R.id.search_no_data_view);
		noDataView.setVisibility(View.GONE);
		searchAdapter = new RosterStudentSearchAdapter(this, searchResults);
		resultListView.setAdapter(searchAdapter);
	}

	public void setupListeners() {
		
		tipsDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		tipsDialog.setCancelable(true);
		tipsDialog.setCanceledOnTouchOutside(true);
		// Handles message 1, which afterTextChanged posts, so at most one search runs per pause in
		// typing; it runs on the thread that created it in onCreate.
		searchHandler = new Handler() {
			@Override
			public void handleMessage(@NonNull Message msg) {
				
				if(msg.what == 1) {
					// A blank keyword hides the list, the clear button and the no-data view, and
					// empties the results.
					if(searchEditText.getText().toString().trim().equals("")) {
						clearButton.setVisibility(View.GONE);
						noDataView.setVisibility(View.GONE);
						searchResults.clear();
						searchAdapter.setKeyword("");
						searchAdapter.notifyDataSetChanged();
						resultListView.setVisibility(View.GONE);
					}else {
						String keyword = searchEditText.getText().toString().trim();
						clearButton.setVisibility(View.VISIBLE);
						RosterDatabase dbHelper = new RosterDatabase();
						List<ContactInfo> searchResultTemp = new ArrayList<>();
						
						// With a school id, only that school's grade students are searched,
						// whatever the mode.
						if(schoolId != null && !schoolId.equals("")) {
							searchResultTemp = dbHelper.searchGradeStudents(schoolId, Constants.account, keyword.toLowerCase());
							searchResults.clear();
							searchResults.addAll(searchResultTemp);
						}else {
							searchResults.clear();
							// Mode 1 passes every roster school as a primary school, together with
							// an empty permission list.
							if(AppSettings.defaultIndex == 1) {
								ArrayList<String> permissionSchoolIds = new ArrayList<>();
								List<String> primarySchoolIds = new ArrayList<>();
								try {
									for(int i = 0; i < RosterReader.studentRosters.size(); i ++) {
										logging.Logger.log(TAG, "permissionSchoolIds=" + RosterReader.studentRosters.get(i).getSchoolId());
										primarySchoolIds.add(RosterReader.studentRosters.get(i).getSchoolId());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								searchResultTemp = dbHelper.searchRosterStudents(permissionSchoolIds, primarySchoolIds,  Constants.account, keyword.toLowerCase());
								searchResults.addAll(searchResultTemp);
							}else if(AppSettings.defaultIndex == 2) {
								List<String> permissionSchoolIds = new ArrayList<>();
								List<String> primarySchoolIds = new ArrayList<>();
								try {
									for(int i = 0; i < RosterReader.studentRosters.size(); i ++) {
										if(!RosterReader.studentRosters.get(i).isPrimary()) {
											permissionSchoolIds.add(RosterReader.studentRosters.get(i).getSchoolId());
										}else {
											primarySchoolIds.add(RosterReader.studentRosters.get(i).getSchoolId());
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								searchResultTemp = dbHelper.searchRosterStudents(permissionSchoolIds, primarySchoolIds,  Constants.account, keyword.toLowerCase());
								searchResults.addAll(searchResultTemp);
							}else if(AppSettings.defaultIndex == 3) {
								List<String> permissionSchoolIds = new ArrayList<>();
								try {
									for(int i = 0; i < RosterReader.studentRosters.size(); i ++) {
										permissionSchoolIds.add(RosterReader.studentRosters.get(i).getSchoolId());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								searchResultTemp = dbHelper.searchStudentsByAccount(Constants.account, keyword.toLowerCase());
								searchResults.addAll(searchResultTemp);
							}
						}
						
						// The check uses searchResultTemp, so a defaultIndex outside 1 to 3 leaves
						// it empty and shows the no-data view.
						if(!searchEditText.getText().toString().trim().equals("") && searchResultTemp.size() == 0) {
							noDataView.setVisibility(View.VISIBLE);
							resultListView.setVisibility(View.GONE);
						}else {
							noDataView.setVisibility(View.GONE);
							resultListView.setVisibility(View.VISIBLE);
						}
						searchAdapter.setKeyword(keyword);
						searchAdapter.notifyDataSetChanged();
					}
				}
				super.handleMessage(msg);
			}
		};
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Removing any pending message first makes this a 700 ms debounce: typing abc
				// quickly runs one search, 700 ms after the c.
				searchHandler.removeMessages(1);
				searchHandler.sendEmptyMessageDelayed(1, 700);
			}
		});
		searchEditText.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On key down, Enter only hides the keyboard; returning false lets the EditText
				// handle the key as usual.
				if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
				}
				return false;
			}
		});
	}


	@Override
	protected void onResume() {
		Constants.mContext = this;
		final View decorView = getWindow().getDecorView();
		// onResume runs on each return to the screen, so the flag keeps the two layout listeners
		// from being added again.
		if (!layoutListenerAdded) {
		layoutListenerAdded = true;
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r2 = new Rect();
				decorView.getWindowVisibleDisplayFrame(r2); //r2为窗口左上角和右下角的坐标
				// Example: a visible frame of 1200 px in a 2000 px decor view gives 0.6, so the
				// keyboard counts as shown.
				double visiblePercent = (double) (r2.bottom - r2.top) / decorView.getHeight();
				if (visiblePercent > 0.8) {
					isKeyboardHidden = true;
				} else {
					isKeyboardHidden = false;
				}
				logging.Logger.log("jdoe", "isHidden=" + isKeyboardHidden);
			}
		});
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Kept current so that each details dialog is sized to the root view.
				rootWidth = rootView.getWidth();
				rootHeight = rootView.getHeight();
			}
		});
		}
		super.onResume();
	}

	/**
	 * Stores the student and the fallback name and phone in fields that the HTTP callback and
	 * ShowDetailsRunnable read later, then runs SearchStudentsRunnable on the thread pool.
	 */
	public void showStudentContacts(String name, String phone, ContactInfo student) {
		// Toggles the keyboard only when the layout listener saw it up, since a toggle works in
		// both directions.
		if(!isKeyboardHidden){
			isKeyboardHidden = true;
			InputMethodManager imm = (InputMethodManager)
					getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Created once and reused for every request, so its text is the single tag that both
		// result paths check.
		if(loadingDialog == null) {
		loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		}
		// The callback is built once; it reads currentStudent, currentName and currentPhone when a
		// response arrives, so those values come from the latest request.
		if(httpUtils == null) {
			
			httpUtils = new HttpAPIUtils(new HttpCallback() {
				@Override
				public void getStudentGuardianMedialInfo_res(String res) {
					// Posted with runOnUiThread so that the dialog work runs on the UI thread,
					// whichever thread delivers the response.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Same guard as ShowDetailsRunnable: nothing is shown unless the
								// loading dialog is still up with this student's email, and
								// nothing opens while a details dialog is showing.
								if(currentStudent != null && loadingDialog.isShowing() && loadingDialog.getText().equals(currentStudent.getEmail())) {
									
									if(detailsDialog != null && detailsDialog.isShowing()) {
										return;
									}
								loadingDialog.dismiss();
						        try {
						        JSONObject detailRes = new JSONObject(res);
						        // Only resultCode 1 copies the flags, alertMedial into rankOrder
						        // and alertGuardian into sortWeight on currentStudent. A JSON
						        // error here is logged, and the dialog is still shown.
						        int resultCode = detailRes.getInt("resultCode");
						        int alertGuardian = 0;
						        int alertMedial = 0;
						        int alertGuardianIsExpires = 0;
						        int alertMedialIsExpires = 0;
						        if (resultCode == 1) {
						            JSONObject alertInfo = detailRes.getJSONObject("data");
						            alertGuardian = alertInfo.getInt("alertGuardian");
						            alertMedial = alertInfo.getInt("alertMedial");
						            alertGuardianIsExpires = alertInfo.getInt("alertGuardianIsExpires");
						            alertMedialIsExpires = alertInfo.getInt("alertMedialIsExpires");
						            currentStudent.setRankOrder(alertMedial);
						            currentStudent.setSortWeight(alertGuardian);
						        }
						        } catch (JSONException e) {
						            e.printStackTrace();
						        }
						        // The subtitle holds a JSON array of contacts with PHONE, NAME and
						        // RELATIONSHIP keys. A missing key reads as "".
						        String allEmergencyContact = null;
						        if(currentStudent != null) {
						        	allEmergencyContact = currentStudent.getSubtitle();
						        	logging.Logger.log("jdoe", "allEmergencyContact=" + allEmergencyContact);
						        	if(allEmergencyContact != null && !allEmergencyContact.equals("")) {
						        		try {
						        			JSONArray array = new JSONArray(allEmergencyContact);
						        			List<Contact> contacts = new ArrayList<>();
											String name = "";
											String phone = "";
											String tag = "";
											for(int i = 0; i < array.length(); i++) {
												JSONObject object = array.getJSONObject(i);
												phone = object.optString("PHONE");
												name = object.optString("NAME");
												tag = object.optString("RELATIONSHIP");
												Contact contact = new Contact();
												contact.setName(name);
												contact.setShortNumber(phone);
												contact.setNickname(tag);
												contacts.add(contact);
											}
											// Uses the same relationship-then-name order as the
											// offline path.
											Collections.sort(contacts, getSortComparator());
											logging.Logger.log("jdoe", "allEmergencyContact  contacts.size=" + contacts.size());
											String studentName = currentStudent.getNickname();
											// setup the alert builder
											final RosterStudentDetailsDialog.Builder builder =
													new RosterStudentDetailsDialog.Builder(StudentSearchActivity.this);
											builder.setTitle(studentName);
											builder.setNegativeHidden(true);
											// add a button
											builder.setPositiveButton(R.string.ok,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialogInterface, int i) {
														 dialogInterface.dismiss();
														}
													});
											// create and show the alert dialog
											RosterStudentDetailsDialog dialog = builder.create(contacts, currentStudent, rootWidth, rootHeight);
											dialog.show();
										} catch (Exception e) {
											try {
												logging.Logger.log("jdoe", "allEmergencyContact  error1" + e.toString() + e.getMessage() );
											} catch (Exception e1) {
												logging.Logger.log("jdoe", "allEmergencyContact  error2");
												e1.printStackTrace();
											}
										}
										// Returns after the subtitle path even when parsing fails,
										// so no fallback dialog follows.
										return;
									}
								}
								String studentName = currentStudent != null ? currentStudent.getNickname() : getString(R.string.ROSTER_emergency_str240);
								// setup the alert builder
								final RosterStudentDetailsDialog.Builder builder =
										new RosterStudentDetailsDialog.Builder(StudentSearchActivity.this);
								builder.setTitle(studentName);
								builder.setNegativeHidden(true);
								// add a button
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												 dialogInterface.dismiss();
											}
										});
								// create and show the alert dialog
								if(currentName.trim().equals("") && currentPhone.trim().equals("")) {
									ArrayList<Contact> list = new ArrayList<>();
									builder.create(list, currentStudent, rootWidth, rootHeight).show();
								}else {
									List<Contact> contacts = new ArrayList<>();
									Contact contact = new Contact();
									contact.setName(currentName);
									contact.setShortNumber(currentPhone);
									contact.setNickname("");
									contacts.add(contact);
									detailsDialog = builder.create(contacts, currentStudent, rootWidth, rootHeight);
									detailsDialog.show();
								}
							}
						} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					super.getStudentGuardianMedialInfo_res(res);
				}
			});
		}
		loadingDialog.show();
		// setText follows show, and currentStudent is assigned before the worker starts, so the
		// guards in both result paths compare against this student's email.
		loadingDialog.setText(student.getEmail());
		currentStudent = student;
		currentName = name;
		currentPhone = phone;
		LoginActivity.threadPool.execute(new SearchStudentsRunnable(this, student, name, phone));
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
