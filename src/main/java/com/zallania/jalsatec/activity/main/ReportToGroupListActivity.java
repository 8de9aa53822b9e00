/*
 * Lets the user pick one group from a list passed in through the intent, filter that list by name,
 * and then fetch and open that group's tip. The groups arrive inside a serialized GroupInfo2 extra
 * and are sorted by name. They feed two list views: the full list, and a search list backed by
 * filteredGroups. Picking a row in either adapter sets selectedGroup and enables Next. Next bumps
 * requestId and hands the group's owner entity to downloadAndOpenTip, whose worker thread reports
 * back through uiHandler. The handler then opens a URL in the browser or starts TipTypeActivity,
 * and a result code of 1 from that activity closes this screen with the same code.
 */
package com.zallania.jalsatec.activity.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.adapter.FastReportToAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.TipFileParser;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportToGroupListActivity extends BaseActivity{

	Handler uiHandler;
	GroupInfo2 tipTypeEntity;
	/**
	 * Replaced in initData by the list from the intent's entity, and stays empty when that extra
	 * is absent.
	 */
	List<GroupEntity> groups = new ArrayList<GroupEntity>();
	/**
	 * The search adapter holds this same list instance, so it is cleared and refilled in place and
	 * never reassigned.
	 */
	List<GroupEntity> filteredGroups = new ArrayList<GroupEntity>();
	GroupEntity selectedGroup;
	TextView nextButton;
	TextView titleView;
	TextView errorInfoView;
	EditText searchEdit;
	ImageView backButton;
	ListView groupListView;
	ListView searchListView;
	FastReportToAdapter groupAdapter;
	FastReportToAdapter searchAdapter;
	/**
	 * Written by the global layout listener from the visible-frame ratio; in this class it is only
	 * logged.
	 */
	boolean isKeyboardHidden = true;
	/**
	 * onResume runs on every return to the screen, so this flag keeps the layout listener to a
	 * single registration.
	 */
	boolean layoutListenerAdded = false;
	final int defaultFlag = 1;
	/**
	 * Incremented on each Next click; each worker carries the value it was started with and
	 * compares it with this field to know whether it is still the latest request.
	 */
	int requestId=0;
	ContentDialog loadingDialog;
	Alert groupSummary;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       	setContentView(R.layout.activity_report_to_group_list);
		// Order matters: initData sets an adapter on groupListView and bindListeners attaches to
		// views, so both need initViews to have run first.
		initViews();
		initData();
		bindListeners();
	}

	@Override
	protected void onResume() {
		// Publishes this activity as the shared context and clears the stop flag on each resume.
		Constants.mContext=ReportToGroupListActivity.this;
		Constants.isStop = false;
		final View decorView = getWindow().getDecorView();  
           
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {  
              Rect rect = new Rect();  
              decorView.getWindowVisibleDisplayFrame(rect);  
              
              // a visible area above 80% of the window means the soft keyboard is hidden
              double displayRatio = (double) (rect.bottom - rect.top) / decorView.getHeight();
              if(displayRatio > 0.8){
            	  if(!isKeyboardHidden){
            		  isKeyboardHidden = true;
            	  }
              }else{
            	  if(isKeyboardHidden){
            		  isKeyboardHidden = false;
            	  }
              }
              Logger.log("devlog", "isHidden="+isKeyboardHidden);
            }  
       });
        }
        super.onResume();
		// When the shared active flag is false, the screen closes right after resuming.
		if (!Constants.isActive) {
			finish();
		}
		
		// Only when NoticeSender has a handler: the background unread count is reset to 0 and a
		// message with what 5 is posted to it.
		if (NoticeSender.handler != null) {
        	Message message = new Message();
        	Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.handler.sendMessage(message);
        }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// TipTypeActivity is started with request code 1. A result code of 1 is passed up and this
		// screen finishes; any other code leaves it open. The request code is not checked.
		if(resultCode==1){
			setResult(1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	public void initData() {
		tipTypeEntity = (GroupInfo2) getIntent().getSerializableExtra("tipTypeEntity");
		if(tipTypeEntity!=null) {
			groups = tipTypeEntity.getMessages();
		}
		// Sorts in place with the groupNameSort comparator, so both adapters see the groups in
		// this order.
		Collections.sort(groups, SortUtils.groupNameSort);

		// Created on the main thread with no Looper argument, so it runs on the main looper.
		// Workers send 1 for the current request and 2 for an outdated one.
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// The loading dialog is cancelable, so a result that arrives after the
						// user dismissed it is dropped here.
						if(loadingDialog!=null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
							String exploreUrl = msg.getData().getString("exploreUrl");
							GroupInfo2 tipEntity = (GroupInfo2) msg.getData().getSerializable("tipTypeEntity");
							// A non-empty URL read from the tip file wins; only an empty or null
							// URL with a non-null entity opens TipTypeActivity.
							if(exploreUrl!=null && !exploreUrl.equals("")){
								Uri uri = Uri.parse(exploreUrl);
								OpenIntentUtils.openSysBrowser(ReportToGroupListActivity.this, uri);
							}else{
								if(tipEntity!=null){
									// These shared statics are set before the activity starts, so
									// TipTypeActivity can read the chosen group.
									ChatActivity.currentGroup2=selectedGroup;
									Constants.inGroupId = selectedGroup.getGroupId();
									Constants.isInGroup=true;
									Intent intent = new Intent(ReportToGroupListActivity.this,TipTypeActivity.class);
									intent.putExtra("tip", tipEntity);
									intent.putExtra("listType", (int) tipEntity.getMode());
									intent.putExtra("isNeedShowGroupName", true);
									startActivityForResult(intent, 1);
									Logger.log("devlog", "StartTipActivity");
								}
							}
						}
						break;
					case 2:
						try{
							// arg1 holds the request id of the worker that sent the message.
							if(msg.arg1==requestId && loadingDialog!=null && loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}

		};

		// Empty search text for the full list; a null selection greys out and disables Next, any
		// group enables it.
		groupAdapter=new FastReportToAdapter(ReportToGroupListActivity.this,groups,"",new FastReportToAdapter.OnReportSelectedListener() {
			@Override
			public void onReportSelected(GroupEntity g) {
				selectedGroup = g;
				if(g==null){
					nextButton.setTextColor(getResources().getColor(R.color.gray));
					nextButton.setEnabled(false);
				}else{
					nextButton.setTextColor(getResources().getColor(R.color.blue_text_color));
					nextButton.setEnabled(true);
				}
			}
		});
		groupListView.setAdapter(groupAdapter);
	}
	/**
	 * The work runs on a new thread, and the result goes back through uiHandler. Files live under
	 * <SD path>/JalsaTec/<account>/<groupId>/default_tips, so group 42 uses
	 * .../42/default_tips/<name>.
	 */
	public void downloadAndOpenTip(String keyword,final String tipValue, final GroupInfo2 tipEntity,final int requestId){
		// Dismissing an earlier dialog first keeps only one loading dialog referenced in
		// loadingDialog.
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		loadingDialog= new ContentDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.show();
		Thread thread = new Thread(){
			@Override
			public void run() {
				String exploreUrl = "";
				// selectedGroup is read on the worker thread when it runs, not when the click
				// happened.
				String dstPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + selectedGroup.getGroupId() + "/default_tips";
				File tipFile = new File(dstPath + "/" + tipValue);
				// When the tip is not cached yet, it is fetched from the entity's cover URL into
				// the group's default_tips folder.
				if(!tipFile.exists()){
					String tipUrl = tipEntity.getCoverUrl();
					File dir = new File(dstPath);
					if(!dir.exists()){
						dir.mkdirs();
					}
					// The Next click passes the entity's keyword as tipValue, so on that path
					// tipFile and fileCache name the same file. For example, keyword "a.txt" in
					// group 42 gives .../42/default_tips/a.txt.
					String tipName = tipEntity.getKeyword();
					long timeStamp = tipEntity.getStartTime();
					String timeStampStr = timeStamp + "";
					long groupId = selectedGroup.getGroupId();
					DebugLog.log("devlog", "downTipFile 1 groupId=" + groupId);
					String dstPathCache = dstPath + "/" + tipName;
					MyRetrofitUtils retrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(tipUrl)
							.setDesFilePath(dstPathCache).create();
					retrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
						@Override
						public void downSuccess() {
							// Preferences are kept per group, e.g. group_tip_timestamp_42, with
							// the tip's start time stored under its cover URL.
							SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" + groupId, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString(tipUrl, timeStampStr);
							editor.commit();
						}

						@Override
						public void downFailed() {

						}

						@Override
						public void downProgress(float progress) {

						}
					});
					DebugLog.log("devlog", "downTipFile 2 dstPath=" + dstPath);
					File fileCache = new File(dstPath + "/" + tipName);
					// If no file exists after the download call, exploreUrl stays "" and the
					// handler falls back to TipTypeActivity.
					if(fileCache.exists()){
						exploreUrl = TipFileParser.readTipsUrl(tipFile);
					}
				}else{
					exploreUrl = TipFileParser.readTipsUrl(tipFile);
				}
				// only the most recent request opens the tip; older ones close the loading dialog only if no newer request owns it
				if(uiHandler!=null && requestId==ReportToGroupListActivity.this.requestId){
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putString("exploreUrl", exploreUrl);
					msg.getData().putSerializable("tipTypeEntity", tipEntity);
					uiHandler.sendMessage(msg);
				}else if(uiHandler!=null){
					// The worker's own id goes in arg1 so the handler can compare it with the
					// current requestId.
					uiHandler.obtainMessage(2, requestId, 0).sendToTarget();
				}
				super.run();
			}
		};
		thread.start();
	}
	
	public void initViews() {
		titleView=(TextView)findViewById(R.id.tv_common_title);
		titleView.setText(R.string.ReportToGroupListActivity_str1);
		nextButton = (TextView)findViewById(R.id.tv_send);
		nextButton.setText(R.string.Next);
		nextButton.setVisibility(View.VISIBLE);
		// Next starts grey and disabled until a group is selected in one of the adapters.
		nextButton.setTextColor(getResources().getColor(R.color.gray));
		nextButton.setEnabled(false);
		errorInfoView = (TextView)findViewById(R.id.tv_error_info);
		searchEdit = (EditText)findViewById(R.id.et_search_content);
		backButton = (ImageView)findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		
		groupListView = (ListView)findViewById(R.id.lv_groups);
		searchListView = (ListView)findViewById(R.id.lv_search_groups);
	}
	public void bindListeners() {
		// Runs on every edit and rebuilds filteredGroups from groups, then switches between the
		// full list and the search list.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					filteredGroups.clear();
					String searchStr = s.toString().trim();
					if (!searchStr.trim().equals("")) {
						for (int i = 0; i < groups.size(); i++) {
							// Case-insensitive substring match on the trimmed name, e.g. "ops"
							// matches "DevOps Team". Groups with id -1 never enter the search
							// results.
							if (groups.get(i).getNoticeGroupName().toLowerCase().trim().indexOf(searchStr.toLowerCase().trim()) >= 0) {
								if(groups.get(i).getGroupId()!=-1){
									filteredGroups.add(groups.get(i));
								}
							}
						}
						groupListView.setVisibility(View.GONE);
						searchListView.setVisibility(View.VISIBLE);

						if(searchAdapter!=null){
							searchAdapter.notifyDataSetChanged();
						}

						if(filteredGroups.size()>0){
							errorInfoView.setVisibility(View.GONE);
						}else{
							errorInfoView.setVisibility(View.VISIBLE);
						}
					} else {
						errorInfoView.setVisibility(View.GONE);
						// With empty text, filteredGroups takes every group, including id -1 ones,
						// and the full list is shown again.
						filteredGroups.addAll(groups);

						groupListView.setVisibility(View.VISIBLE);
						searchListView.setVisibility(View.GONE);

						if(groupAdapter!=null){
							groupAdapter.notifyDataSetChanged();
						}
					}

					// The search adapter is created on the first text change and keeps
					// filteredGroups by reference; later edits only update its search text and
					// refresh.
					if(searchAdapter!=null){
						searchAdapter.setSearchText(searchStr);
						searchAdapter.notifyDataSetChanged();
					}else{
						searchAdapter = new FastReportToAdapter(ReportToGroupListActivity.this,filteredGroups,searchStr,new FastReportToAdapter.OnReportSelectedListener() {
							@Override
							public void onReportSelected(GroupEntity g) {
								selectedGroup = g;
								if(g==null){
									nextButton.setTextColor(getResources().getColor(R.color.gray));
									nextButton.setEnabled(false);
								}else{
									nextButton.setTextColor(getResources().getColor(R.color.blue_text_color));
									nextButton.setEnabled(true);
								}
							}
						});
						searchListView.setAdapter(searchAdapter);
					}
				}catch (Exception e){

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
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While offline, only an OK dialog is shown and no request starts.
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder=new MyMessageDialog.Builder(ReportToGroupListActivity.this);
					builder.setMessageRes(R.string.network_error);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeHidden(true);
					MyMessageDialog dialog=builder.buildAlertDialog();
					dialog.show();
				} else {
					// Next is enabled only after a non-null selection, so selectedGroup is set
					// when this runs.
					GroupInfo2 tipTypeEntity = selectedGroup.getOwner();
					if(tipTypeEntity!=null){
						// Incremented before the call so the new worker carries the newest id, and
						// any worker from an earlier click then sees a mismatch.
						requestId ++;
						downloadAndOpenTip(tipTypeEntity.getTitle(), tipTypeEntity.getKeyword(), tipTypeEntity, requestId);
					}
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				GroupEntity entity = groups.get(pos);
			}
		});	
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
									long id) {
			}
		});	
	}
}
