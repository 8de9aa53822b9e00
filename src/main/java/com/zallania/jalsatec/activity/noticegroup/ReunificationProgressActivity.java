/*
 * Shows one student's reunification progress. onCreate installs a static handler, merges the
 * student passed in the intent with its database record and binds it to the layout. initView then
 * stretches three split views to fit their info texts and focuses one section chosen by the
 * student's city value. Other code can post to progressHandler: message 1 re-sizes the split views
 * after layout, and message 2 compares the member level of Constants.shortNum with
 * ReunificationOperateActivity.currentTab and may show a dialog that returns to ChatActivity.
 * Dialogs appear only while Constants.mContext is an instance of this class; onCreate and onResume
 * set it.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class ReunificationProgressActivity extends BaseAppCompatActivity {
	ViewDataBinding binding;

	View okButton;
	View transferProcessSplitView;
	View kidholdProcessSplitView;
	View releaseProcessSplitView;
	TextView releaseProcessInfoText;
	TextView transferProcessInfoText;
	TextView kidholdProcessInfoText;
	View releaseProcessInfoView;
	View transferProcessInfoView;
	View kidholdProcessInfoView;
	View releaseTopView;

	/**
	 * Static and overwritten by each onCreate, so a posted message reaches only the handler of the
	 * most recently created instance of this screen.
	 */
	public static Handler progressHandler;

	AlertRecord student;

	/**
	 * Remembers the handler this instance installed, so onDestroy can tell whether a newer
	 * instance has already replaced progressHandler.
	 */
	private Handler ownProgressHandler;

	/**
	 * These dialogs are kept as fields so a repeated message 2 does not stack a second dialog
	 * while the first is still showing.
	 */
	MyMessageDialog reunifyDialog;
	MyMessageDialog reunifyStatusDialog;

	/**
	 * Must run after initView, because okButton is only assigned there; calling it earlier would
	 * throw a NullPointerException.
	 */
	public void initListener() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Tolerates a null student or city; the focus choice at the end then requests no focus.
	 */
	public void initView() {
		// The text views are fetched first because their own heights are measured below, not the
		// heights of the containers that hold them.
		releaseProcessInfoText = (TextView) findViewById(R.id.tv_release_process_info_view);
		transferProcessInfoText = (TextView) findViewById(R.id.tv_transfer_process_info_view);
		kidholdProcessInfoText = (TextView) findViewById(R.id.tv_kidhold_process_info_view);

		releaseProcessSplitView = findViewById(R.id.release_process_split_view);
		// Measuring with UNSPECIFIED specs gives the height each view asks for with no parent
		// limit, before any layout pass has run.
		releaseProcessSplitView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		int release_process_split_view_height = releaseProcessSplitView.getMeasuredHeight();
		transferProcessSplitView = findViewById(R.id.transfer_process_split_view);
		transferProcessSplitView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		int transfer_process_split_view_height = transferProcessSplitView.getMeasuredHeight();
		kidholdProcessSplitView = findViewById(R.id.kidhold_process_split_view);
		kidholdProcessSplitView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		int kidhold_process_split_view_height = kidholdProcessSplitView.getMeasuredHeight();

		// The container views are stored for the focus logic at the end, but the heights compared
		// below come from the text views inside them.
		releaseProcessInfoView = findViewById(R.id.release_process_info_view);
		releaseProcessInfoText.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		int release_process_info_view_height = releaseProcessInfoText.getMeasuredHeight();
		transferProcessInfoView = findViewById(R.id.transfer_process_info_view);
		transferProcessInfoText.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		int transfer_process_info_view_height = transferProcessInfoText.getMeasuredHeight();
		kidholdProcessInfoView = findViewById(R.id.kidhold_process_info_view);
		kidholdProcessInfoText.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		int kidhold_process_info_view_height = kidholdProcessInfoText.getMeasuredHeight();

		Logger.debug("cg", "release_process_split_view_height="+release_process_split_view_height+" release_process_info_view_height="+release_process_info_view_height);
		// A split view only grows here. Example: split 40 px, text 100 px, list_item_top_padding 8
		// px gives a new height of 100 + 8*4 = 132. The test compares against the bare text
		// height, while the handler's test also adds the padding.
		if(release_process_split_view_height<release_process_info_view_height){
			ViewGroup.LayoutParams linearParams =releaseProcessSplitView.getLayoutParams();
			linearParams.height = release_process_info_view_height+this.getResources().getDimensionPixelOffset(R.dimen.list_item_top_padding)*4;
			releaseProcessSplitView.setLayoutParams(linearParams);
		}
		Logger.debug("cg", "transfer_process_split_view_height="+transfer_process_split_view_height+" transfer_process_info_view_height="+transfer_process_info_view_height);
		if(transfer_process_split_view_height<transfer_process_info_view_height){
			ViewGroup.LayoutParams linearParams =transferProcessSplitView.getLayoutParams();
			linearParams.height = transfer_process_info_view_height+this.getResources().getDimensionPixelOffset(R.dimen.list_item_top_padding)*4;
			transferProcessSplitView.setLayoutParams(linearParams);
		}
		if(kidhold_process_split_view_height<kidhold_process_info_view_height){
			ViewGroup.LayoutParams linearParams =kidholdProcessSplitView.getLayoutParams();
			linearParams.height = kidhold_process_info_view_height+this.getResources().getDimensionPixelOffset(R.dimen.list_item_top_padding)*4;
			kidholdProcessSplitView.setLayoutParams(linearParams);
		}
		// okButton is assigned here, which is why initListener has to run after this method.
		okButton = findViewById(R.id.tv_ok);
		releaseTopView = findViewById(R.id.release_top_view);

		// Each matching city value makes exactly one section focusable and gives it focus. Any
		// other value leaves focus untouched.
		if(student != null && "4".equals(student.getCity())) {
			releaseTopView.setFocusable(true);
			releaseTopView.setFocusableInTouchMode(true);
			releaseTopView.requestFocus();
		} else if(student != null && "3".equals(student.getCity())) {
            transferProcessInfoView.setFocusable(true);
            transferProcessInfoView.setFocusableInTouchMode(true);
            transferProcessInfoView.requestFocus();
        } else if(student != null && "2".equals(student.getCity())) {
            kidholdProcessInfoView.setFocusable(true);
            kidholdProcessInfoView.setFocusableInTouchMode(true);
            kidholdProcessInfoView.requestFocus();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the handler exists, so the instanceof checks in message 2 pass while this
		// screen is current.
		Constants.mContext = this;
		// A no-argument Handler uses the looper of the thread running onCreate. A queued message
		// is therefore handled only after onCreate returns, once initView has assigned the views.
		progressHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message 1 repeats the sizing after layout. A laid-out text that wraps can be
				// taller than its unconstrained measure, so getHeight() is used when it is larger.
				if(msg.what==1) {
					try {
						releaseProcessSplitView.measure(View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
						int release_process_split_view_height = releaseProcessSplitView.getMeasuredHeight();
						transferProcessSplitView.measure(View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
						int transfer_process_split_view_height = transferProcessSplitView.getMeasuredHeight();
						kidholdProcessSplitView.measure(View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
						int kidhold_process_split_view_height = kidholdProcessSplitView.getMeasuredHeight();
						releaseProcessInfoText.measure(View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
						int release_process_info_view_height = releaseProcessInfoText.getMeasuredHeight();
						transferProcessInfoText.measure(View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
						int transfer_process_info_view_height = transferProcessInfoText.getMeasuredHeight();
						kidholdProcessInfoText.measure(View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
						int kidhold_process_info_view_height = kidholdProcessInfoText.getMeasuredHeight();

						Logger.debug("cg", "release_process_split_view_height=" + release_process_split_view_height + " release_process_info_view_height=" + release_process_info_view_height);
						// Example: text measures 60 px, laid-out height 90, padding 8. The target
						// is 90 + 32 = 122, so a split that is currently 100 px is raised to 122.
						if(release_process_info_view_height <releaseProcessInfoText.getHeight()){
							release_process_info_view_height = releaseProcessInfoText.getHeight();
						}
						// Unlike initView, this test includes the four paddings, so the split
						// grows whenever it is shorter than the text plus 4 * padding.
						if (release_process_split_view_height < release_process_info_view_height+ getResources().getDimensionPixelOffset(R.dimen.list_item_top_padding) * 4) {
							ViewGroup.LayoutParams linearParams = releaseProcessSplitView.getLayoutParams();
							linearParams.height = release_process_info_view_height + getResources().getDimensionPixelOffset(R.dimen.list_item_top_padding) * 4;
							releaseProcessSplitView.setLayoutParams(linearParams);
						}
						Logger.debug("cg", "transfer_process_split_view_height="+transfer_process_split_view_height+" transfer_process_info_view_height="
								+transfer_process_info_view_height+" getHeight="+transferProcessInfoText.getHeight()+" getLineCount="+transferProcessInfoText.getLineCount());
						if(transfer_process_info_view_height <transferProcessInfoText.getHeight()){
							transfer_process_info_view_height = transferProcessInfoText.getHeight();
						}
						if(transfer_process_split_view_height<transfer_process_info_view_height+getResources().getDimensionPixelOffset(R.dimen.list_item_top_padding)*4){
							ViewGroup.LayoutParams linearParams =transferProcessSplitView.getLayoutParams();
							linearParams.height = transfer_process_info_view_height+getResources().getDimensionPixelOffset(R.dimen.list_item_top_padding)*4;
							transferProcessSplitView.setLayoutParams(linearParams);
						}
						if(kidhold_process_info_view_height <kidholdProcessInfoText.getHeight()){
							kidhold_process_info_view_height = kidholdProcessInfoText.getHeight();
						}
						if(kidhold_process_split_view_height <kidhold_process_info_view_height+getResources().getDimensionPixelOffset(R.dimen.list_item_top_padding)*4){
							ViewGroup.LayoutParams linearParams =kidholdProcessSplitView.getLayoutParams();
							linearParams.height = kidhold_process_info_view_height+getResources().getDimensionPixelOffset(R.dimen.list_item_top_padding)*4;
							kidholdProcessSplitView.setLayoutParams(linearParams);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				} else if(msg.what==2) {
					// index1 stays 0 when the member is not cached or the lookup throws, which
					// leads to the status dialog branch below.
					int index1 = 0;
					try {
						// The cache is keyed by the short number as a string.
						UserInfo foundMember = ChatActivity.memberCache.get(""
								+ Constants.shortNum);
						if (null != foundMember) {
							int level = foundMember.getLevel();
							index1 = level;
						}
					} catch (Exception e) {
					}

					// Example: level 3 with tab 2 shows the str31 dialog, level 0 shows str32, and
					// a level equal to the tab shows nothing. A negative level also matches
					// neither branch and shows nothing.
					if(ReunificationOperateActivity.currentTab!=index1&&index1>0) {
						if (null == reunifyDialog || !reunifyDialog.isShowing()) {
							Context context =Constants.mContext;
							// The check uses the shared Constants.mContext rather than this
							// instance, so the dialog is skipped while another screen has set
							// mContext more recently.
							if (null != context && context instanceof ReunificationProgressActivity){
								MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(
										ReunificationProgressActivity.this);
								customBuilder.setMessage(R.string.REUNIFY_ReunificationOperateActivity_str31);
								customBuilder.setTitle(R.string.dialog_title);
								customBuilder.setPositiveButton(R.string.ok,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
																		int callId) {
														dialog.dismiss();
														// Pressing OK clears checkInPending, reopens
														// ChatActivity with isAlsoInGroup and CLEAR_TOP,
														// returns result 2, finishes every tracked instance
														// of the three reunification screens and then
														// finishes this one.
														ChatActivity.checkInPending = false;
														Intent i = new Intent(
																ReunificationProgressActivity.this,
																ChatActivity.class);
														Bundle mBundle = new Bundle();
														mBundle.putSerializable("isAlsoInGroup", true);
														i.putExtras(mBundle);
														i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(i);
														setResult(2);
														for (int i1 = 0; i1 < Constants.activities.size(); i1++) {
															Activity activity = Constants.activities.get(i1);
															if (activity instanceof ReunifyScanStuIdResultActivity || activity instanceof ReunificationOperateActivity || activity instanceof ReunificationStaticsActivity) {
																activity.finish();
															}
														}
														finish();
													}
												});

										customBuilder.setSingleButton(true);
										reunifyDialog = customBuilder
												.create();
										// Not cancelable, so only OK dismisses it. The status
										// dialog below does not call setCancelable(false).
										reunifyDialog.setCancelable(false);
										reunifyDialog.show();
							}
						}
					}else if(index1==0){
						if (null == reunifyStatusDialog || !reunifyStatusDialog.isShowing()) {
							Context context =Constants.mContext;
							if (null != context && context instanceof ReunificationProgressActivity){
								MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(
									ReunificationProgressActivity.this);
								customBuilder.setMessage(R.string.REUNIFY_ReunificationOperateActivity_str32);
								customBuilder.setTitle(R.string.dialog_title);
								customBuilder.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {
												// Same return path as the first dialog, but reached
												// when the member has no positive level.
												public void onClick(DialogInterface dialog,
													int callId) {
														dialog.dismiss();
														ChatActivity.checkInPending = false;
														Intent i = new Intent(
															ReunificationProgressActivity.this,
															ChatActivity.class);
														Bundle mBundle = new Bundle();
														mBundle.putSerializable("isAlsoInGroup", true);
														i.putExtras(mBundle);
														i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(i);
														setResult(2);
														for (int i1 = 0; i1 < Constants.activities.size(); i1++) {
															Activity activity = Constants.activities.get(i1);
															if (activity instanceof ReunifyScanStuIdResultActivity || activity instanceof ReunificationOperateActivity || activity instanceof ReunificationStaticsActivity) {
																activity.finish();
															}
														}
														finish();
													}
												});

									customBuilder.setSingleButton(true);
									reunifyStatusDialog = customBuilder
											.create();
									reunifyStatusDialog.show();
								}
							}
						}
					}
				super.handleMessage(msg);
			}
		};
		// Captured right after assignment so it identifies this instance's handler even after
		// progressHandler is overwritten.
		ownProgressHandler = progressHandler;
		// The layout is inflated before initView, so findViewById can resolve the views there.
		binding = DataBindingUtil.setContentView(this, R.layout.activity_reunification_progress);
		// The extra may be absent. In that case nothing is bound and initView requests no focus.
		student = (AlertRecord) this.getIntent().getSerializableExtra("student");
		if(student!=null) {
			//get student from the local database
			ReunificationStudentDb attendanceStudentDb = new ReunificationStudentDb(this);
			// Looked up by contact, the current group's id and the shared endTime. When a record
			// is found, the listed fields overwrite the intent's values; other fields keep the
			// intent's values. A null result leaves the student unchanged.
			AlertRecord student1 = attendanceStudentDb.queryStudent(student.getContact(), ""+ChatActivity.currentGroup2.getId(), ReunificationOperateActivity.endTime);
			if(student1!=null) {
				student.setDetail(student1.getDetail());
				student.setSubType(student1.getSubType());
				student.setSource(student1.getSource());
				student.setSendState(student1.getSendState());
				student.setEndTime(student1.getEndTime());
				student.setSilent(student1.getSilent());
				student.setChannel(student1.getChannel());
				student.setLevel(student1.getLevel());
				student.setMode(student1.getMode());
				student.setReason(student1.getReason());
				student.setReporter(student1.getReporter());
				student.setCode(student1.getCode());
				student.setAddress(student1.getAddress());
				student.setDisplayName(student1.getDisplayName());
				student.setState(student1.getState());
				student.setTag(student1.getTag());
				student.setCity(student1.getCity());
			}
			// Bound after the merge, so the layout shows the database values.
			binding.setVariable(42, student);
		}
		// initView runs after the merge, so the city used to choose focus is the database value;
		// initListener needs okButton from initView.
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// After this, progressHandler is null until another instance is created, unless a newer
		// instance has already set it.
		if (progressHandler == ownProgressHandler) {
			this.progressHandler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Re-set on every resume, so coming back to this screen re-enables message 2 dialogs after
		// another screen had replaced mContext.
		Constants.mContext = this;
		super.onResume();
	}
}
