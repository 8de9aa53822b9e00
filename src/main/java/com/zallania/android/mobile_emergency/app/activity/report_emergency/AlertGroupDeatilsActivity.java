/*
 * Shows the members of the alert group held in the static alertGroup and lets the user edit or
 * delete that group. onCreate builds the views, then initData, then the listeners. initData either
 * reads the members from the local database or downloads and imports the group XML on a worker
 * thread and posts message 1 to the static handler. Delete sends a native request, and the handler
 * treats what 2 and 3 as delete outcomes and what 4 as a request to close. onDestroy clears the
 * handler so that later posts are dropped.
 */
package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.adapter.GroupDetailsAdapter;
import com.zallania.android.mobile_emergency.app.db.AlertGroupMemberDao;
import com.zallania.android.mobile_emergency.app.entity.Notice;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.BusinessConfig;
import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class AlertGroupDeatilsActivity extends BaseActivity {
	//title
	TextView titleView;
	TextView editView;   
	
	ImageView backButton; 

	ListView membersListView;
	Button deleteButton;

	ContentDialog deleteDialog;
	ContentDialog loadingDialog;

	GroupDetailsAdapter adapter;
	
	/**
	 * Static so the caller can set it before starting this screen. initData, the worker thread,
	 * delete and edit all read it. If the caller never sets it, the default Notice created here is
	 * used.
	 */
	public static Notice alertGroup = new Notice();
	
	/**
	 * Static so other code can post results to the live screen. ownHandler keeps this instance's
	 * own handler, so onDestroy nulls the static field only if a newer instance has not replaced
	 * it.
	 */
	public static Handler handler;
	
	private Handler ownHandler;
	
	public void initViews(){
		
		titleView = (TextView) findViewById(R.id.tv_common_title);
		editView = (TextView) findViewById(R.id.tv_send);
		editView.setVisibility(View.VISIBLE);
		
		titleView.setText(R.string.CreateAlertGroupActivity_str7);
		
		editView.setText(R.string.Edit);
		
		backButton = (ImageView) findViewById(R.id.back_btn);
		
		membersListView = (ListView) findViewById(R.id.alert_group_members_listView);
		
		deleteButton = (Button) findViewById(R.id.delete_alert_group_btn);
		// Delete and edit stay hidden unless the configuration allows creating alert groups, so
		// their listeners can only fire when creation is supported.
		if (!BusinessConfig.isSupportAlertGroupCreate) {
			deleteButton.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			editView.setVisibility(View.VISIBLE);
		}
	}
	
	public void initData() {
		
		handler = new Handler(){
			
			public void handleMessage(Message msg) {
				
                // what 1 is posted by the import thread in initData. It closes the loading dialog
                // and rebuilds the adapter from the freshly imported database rows.
                if (msg .what == 1) {
                	if (loadingDialog != null && loadingDialog.isShowing()) {
        				loadingDialog.dismiss();
        			}
                	
                	if (membersListView != null && alertGroup != null) {
                		AlertGroupMemberDao alertGroupMemberDao = new AlertGroupMemberDao();
                		// The group index is used as a string key, the same key that
                		// getGroupVersion and importUsersXml use.
                		List<ProfileInfo> listUser = alertGroupMemberDao.getMembersByFlag("" + alertGroup.getIndex(), false);
                		
                		adapter = new GroupDetailsAdapter(AlertGroupDeatilsActivity.this, listUser, false, false);
                		membersListView.setAdapter(adapter);
                	}
                }
                
                if (msg.what == 2) {
                	if (deleteDialog != null && deleteDialog.isShowing()) {
                		deleteDialog.dismiss();
                	}
                	
                	// getByte returns 0 when the key is absent, so a message without "result"
                	// takes the failure branch.
                	byte result = msg.getData().getByte("result");
                	
                	// Only 1 counts as success. The screen then asks for the group list again
                	// through the native proxy and closes. Any other value shows a failure toast
                	// and the screen stays open.
                	if (result == 1) {
                		Logger.log("jdoe", "alert_group_list_req ");
                		JniRequestSender.msgProxy.alert_group_list_req(0, null);
                		
                		AlertGroupDeatilsActivity.this.finish();
                	} else {
	                	Toast.makeText(AlertGroupDeatilsActivity.this, 
	              				R.string.ORGALERT_delete_failed, 
	              				Toast.LENGTH_SHORT).show();
                	}
                } else if (msg.what == 3) {
                	if (deleteDialog != null && deleteDialog.isShowing()) {
                		deleteDialog.dismiss();
                	}
                	
                	Toast.makeText(AlertGroupDeatilsActivity.this,
                			R.string.ORGALERT_emergency_str268, Toast.LENGTH_SHORT).show();
                } else if (msg.what == 4) {
                	AlertGroupDeatilsActivity.this.finish();
                }
                
                super.handleMessage(msg);
			}
		};
		
		deleteDialog = new ContentDialog(AlertGroupDeatilsActivity.this, R.layout.view_tips_loading2);
		deleteDialog.setCancelable(true);
		deleteDialog.setCanceledOnTouchOutside(true);
		
		// Kept before any thread is started, so onDestroy can tell whether the static handler
		// still belongs to this instance.
		ownHandler = handler;
		loadingDialog = new ContentDialog(AlertGroupDeatilsActivity.this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		
		AlertGroupMemberDao alertGroupMemberDao = new AlertGroupMemberDao();
		String dbVersion = alertGroupMemberDao.getGroupVersion("" + alertGroup.getIndex());
		Logger.log("jdoe", "dbVersion=" + dbVersion);
		
		// The stored version is compared as text with the group's end time. For example, an end
		// time of 1700 and a stored "1700" load from the database with no download. When offline,
		// local rows are always used, even if they are stale.
		if (dbVersion.equals("" + alertGroup.getEndTime()) || Constants.isOffline) {
			List<ProfileInfo> listUser = alertGroupMemberDao.getMembersByFlag("" + alertGroup.getIndex(), false);
			
			adapter = new GroupDetailsAdapter(AlertGroupDeatilsActivity.this, listUser, false, false);
    		membersListView.setAdapter(adapter);
		
		} else {
			loadingDialog.show();
			new Thread () {
				
				public void run() {
					//导入XML并加入数据库
					File xmlfile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/alertgroup/" + alertGroup.getIndex() + ".xml");
					
					EmergencyXmlManager xmlManager = new EmergencyXmlManager();

					File xmlDirectory = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/alertgroup");
					if (!xmlDirectory.exists()) {
						xmlDirectory.mkdirs();
					}
					
					// The download is synchronous, so the import that follows reads the file that
					// has just been written.
					xmlManager.downloadAlertGroupXmlSync(alertGroup.getDescription(), 1, alertGroup.getIndex(), alertGroup.getEndTime());
					
					//添加到数据库
					try {
						xmlManager.importUsersXml("" + alertGroup.getEndTime(), 
								"" + alertGroup.getIndex(), xmlfile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// handler is null once onDestroy has run, so a thread that finishes late does
					// not post to a destroyed screen.
					if (handler != null) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
					
					super.run();
				}
			}.start();
		}
	}
	
	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, only a network error dialog is shown and no request is sent.
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							AlertGroupDeatilsActivity.this);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					builder.setCancelable(true);
					builder.create().show();
					
					return;
				}
				
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						AlertGroupDeatilsActivity.this);
				builder.setMessage(R.string.ORGALERT_emergency_str439);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						if (deleteDialog != null) {
							if (deleteDialog.isShowing()) {
								deleteDialog.dismiss();
							}
						}
						
						// A fresh progress dialog is made for each confirmation. The handler
						// dismisses it when a what 2 or 3 message arrives.
						deleteDialog = new ContentDialog(AlertGroupDeatilsActivity.this, R.layout.view_tips_loading2);
						deleteDialog.setCancelable(true);
						deleteDialog.setCanceledOnTouchOutside(true);
						deleteDialog.show();
						
					    TaskHandler.startTask(-1036);
						JniRequestSender.msgProxy.alert_group_delete_req(alertGroup.getIndex(),  0, null);
					}
				});
				builder.setNegativeButton(R.string.cancel,
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
								return;
							}
						});
				builder.create().show();
			}
		});
		
		// Edit keeps this screen open underneath. It opens CreateAlertGroupActivity in edit mode
		// with the group id and name.
		editView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							AlertGroupDeatilsActivity.this);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					builder.setCancelable(true);
					builder.create().show();
					
					return;
				}
				
				// Concatenation turns a null name into the text "null" instead of passing null.
				String alertGroupName = "" + alertGroup.getName();
				Intent createAlertIntent = new Intent();
				createAlertIntent.putExtra("isEdit", true);
				createAlertIntent.putExtra("alertGroupId", alertGroup.getIndex());
				createAlertIntent.putExtra("name", alertGroupName);
				createAlertIntent.setClass(AlertGroupDeatilsActivity.this, CreateAlertGroupActivity.class);
				startActivity(createAlertIntent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		AlertGroupDeatilsActivity.this.finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_group_details_activity);
		// Both onCreate and onResume point the shared context at this screen while it is in front.
		Constants.mContext = this;
		initViews();
		initData();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		if (ownHandler != null) {
			// Passing null removes every pending message and callback, so queued results are not
			// handled after destruction.
			ownHandler.removeCallbacksAndMessages(null);
			if (handler == ownHandler) {
				handler = null;
			}
			ownHandler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();		
		// The screen closes itself when the app is flagged inactive.
		if (!Constants.isActive) {
			AlertGroupDeatilsActivity.this.finish();
		}
		// Resets the background unread count and posts what 5 to the notice handler, but only when
		// that handler exists.
		if (NoticeSender.messageHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.messageHandler.sendMessage(msg);
		}
	}

}
