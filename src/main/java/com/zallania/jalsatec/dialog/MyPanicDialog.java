/*
 * Shows a panic or panic-release alert dialog filled from a LocationReport, and lets the volume
 * keys silence all alert sound and vibration while the dialog is up. The nested Builder collects
 * button labels and listeners. Its createDialog inflates the layout, keeps the views in fields and
 * fills them. updateDialog later rewrites those same views for a newer report, so createDialog
 * must have run first on that builder. Which buttons show and what the positive button says depend
 * on shared static state in Constants, and group names come from the static MainActivity.groupMap.
 * The builder's context sits in a static field that the key handler reads, so the most recently
 * constructed Builder supplies it.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

public class MyPanicDialog extends Dialog {

	/**
	 * Set only by the one-argument constructor; dispatchKeyEvent replaces it with the context of
	 * the most recently constructed Builder.
	 */
	private Context context;
	public MyPanicDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public MyPanicDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Volume up or down runs the stop sequence and returns true, which consumes the key so the
	 * volume level does not change; every other key goes to the normal Dialog handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.log("jdoe", "onKeyDown keyCode="+event.getKeyCode());
		int shortcutKeyCode = event.getKeyCode();
		// Volume keys silence every running alert sound and vibration
		if(shortcutKeyCode == KeyEvent.KEYCODE_VOLUME_UP || shortcutKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// An exception in any step skips the remaining steps and is only logged; the key is
			// still reported as handled.
			try {
				context = Builder.getAppContext();
				com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
				// isVibrating is cleared right after stop so the shared flag matches the stopped
				// state for the later checks in this sequence and for other code that reads only
				// the flag.
				if (VibrateManager.isVibrating)
				{
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
				
				TaskHandler.cancelTask(-1008);
				TaskHandler.cancelTask(-1007);
				
				PanicSound.stop();
				if (VibrateManager.isVibrating)
				{
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
				
				PlayReleaseSoundService.releasing = false;
                PlayReleaseSoundService.stopReleaseSound();

				// A failure in AlertSoundPlayer is swallowed here so the timer clear and the last
				// vibration stop still run.
				try
				{
					AlertSoundPlayer.alertActive = false;
					AlertSoundPlayer.stopAlertSound();
				}
				catch(Exception e)
				{
					
				}
				
				TaskHandler.cancelTask(-1039);
				if (VibrateManager.isVibrating)
				{
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
			} catch (Exception e) {
				Logger.log("jdoe", "dispatchKeyEvent error="+e.toString());
				e.printStackTrace();
			}
			return true; 
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Keeps references to the views of the dialog it built so updateDialog can refresh them; each
	 * createDialog call overwrites those fields, so one Builder drives one live dialog at a time.
	 */
	public static class Builder {
		/**
		 * Static, so all Builders share it: each constructor overwrites it, and dispatchKeyEvent,
		 * the int label setters and date formatting use the latest value.
		 */
		private static Context appContext;
		/**
		 * Per-instance context used to inflate the layout and construct the dialog; later Builders
		 * do not change it.
		 */
		private final Context builderContext;
		
		TextView titleText,senderText,timeText,groupText,groupNameTagText,senderTagText;
		TextView releaseBySenderText;
		RelativeLayout panicReleaseLayout;
		TextView panicReleaseInfoText;
		ImageView titleIcon;
		MyPanicDialog dialog;
		Button checklistButton;
		Button positiveButton;
		Button negativeButton;
		View splitLine;
		View splitLine2;
		
		private String detailLabel;
		private String titleLabel;
		private EditText inputField;
		private View customView;
		private String positiveLabel;
		private String negativeLabel;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		
		/**
		 * Set by hideNegativeButton; once true, createDialog and updateDialog hide the Cancel
		 * button and its divider after applying their normal visibility rules.
		 */
		boolean buttonsHidden = false;

		public Builder(Context context) {
			appContext = context;
			builderContext = context;
		}

		/**
		 * The report must be non-null: its city keys the group lookup and its type picks title,
		 * icon and labels. Only types 1, 2 and 5 set a title here; for type 0 the title views keep
		 * the layout defaults, while the positive-label logic below treats 0 like 1.
		 */
		public MyPanicDialog createDialog( LocationReport emergencyInfo) {
			LayoutInflater inflater = (LayoutInflater) builderContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new MyPanicDialog(builderContext, R.style.MyDialogTheme);
			
			View layout = inflater.inflate(R.layout.my_alert_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			releaseBySenderText = layout.findViewById(R.id.tv_release_by_sender);
			panicReleaseLayout = layout.findViewById(R.id.panic_release_by_lay);
			// Release-only views start hidden; only type 5 shows the release layout.
			panicReleaseLayout.setVisibility(View.GONE);
			positiveButton = ((Button) layout.findViewById(R.id.positive_btn));
			negativeButton = ((Button) layout.findViewById(R.id.negitive_btn));
			senderText = layout.findViewById(R.id.tv_sender);
			timeText = layout.findViewById(R.id.tv_time);
			titleText = layout.findViewById(R.id.tv_title);
			groupText = layout.findViewById(R.id.tv_group);
			senderTagText = layout.findViewById(R.id.tv_sender_tag);
			titleIcon = layout.findViewById(R.id.iv_title_icon);
			groupNameTagText = layout.findViewById(R.id.tv_groupname_tag);
			splitLine = layout.findViewById(R.id.split_botton_line);
			splitLine2 = layout.findViewById(R.id.split_botton_line2);
			checklistButton = layout.findViewById(R.id.btn_checklist);
			panicReleaseInfoText = layout.findViewById(R.id.tv_panic_release_info);
			panicReleaseInfoText.setVisibility(View.GONE);
			SurfaceView surfaceView = layout.findViewById(R.id.surfaceview);
			
			// The key is the city turned into a string by concatenation, e.g. city 42 becomes
			// "42"; a miss leaves groupEntity null.
			GroupEntity groupEntity= MainActivity.groupMap.get(""+emergencyInfo.getCity());
			
			SurfaceHolder surfaceHolder= surfaceView.getHolder();
			// The callback publishes this dialog's surface through NoticeGroupsActivity's static
			// fields so other code can use the holder once the surface exists.
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					NoticeGroupsActivity.surfaceHolder = holder;
					NoticeGroupsActivity.isSurfaceCreated = true;
					// When vibration is on and sound_flash_type is 1, task -1025 is restarted and
					// message 13 is sent to noticeHandler, but only if the current context is null
					// or is neither TakePicActivity nor RecordVideoActivity.
					if (VibrateManager.isVibrating && Constants.sound_flash_type == 1){
						Context mContext = Constants.mContext;
						if(mContext!=null&&(mContext instanceof TakePicActivity || mContext instanceof RecordVideoActivity)) {
								if (mContext == null) {
									TaskHandler.cancelTask(-1025);
									TaskHandler.startTask(-1025);
									if(NoticeGroupsActivity.noticeHandler!=null){
										NoticeGroupsActivity.noticeHandler.sendEmptyMessage(13);
									}
								}
							}
							else{
								TaskHandler.cancelTask(-1025);
								TaskHandler.startTask(-1025);
								if(NoticeGroupsActivity.noticeHandler!=null){
									NoticeGroupsActivity.noticeHandler.sendEmptyMessage(13);
								}
							}
					}
				}
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					// Cleared so code that checks isSurfaceCreated stops using the holder once the
					// surface is gone.
					NoticeGroupsActivity.isSurfaceCreated = false;
				}
			});

			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// Falls back to the report's street when the group is missing from groupMap; the group
			// tag then keeps its layout text.
			String groupName = emergencyInfo.getStreet();
			
			if(groupEntity != null) {
				groupName =groupEntity.getNoticeGroupName();
				int type = groupEntity.getGroupType();
				// Group type 8 gets the MyPanicDialog_str5 tag and every other type gets str4.
				if(type==8){
					groupNameTagText.setText(R.string.MyPanicDialog_str5);
				}else{
					groupNameTagText.setText(R.string.MyPanicDialog_str4);
				}
			}
			
			senderText.setText(emergencyInfo.getAddress());
			String dateTime = DateFormatUtils.secondFormat(appContext,emergencyInfo.getStartTime());
			timeText.setText(" "+dateTime);
			groupText.setText(groupName);

			if(emergencyInfo.getType() == 1){
				titleText.setText(R.string.MyPanicDialog_str1);
				titleIcon.setImageResource(R.mipmap.panic_red);
				senderTagText.setText(R.string.OngoingAlertAdapter_str2);
			}else if(emergencyInfo.getType() == 2){
				titleText.setText(R.string.MyPanicDialog_str2);
				titleIcon.setImageResource(R.mipmap.chat_bottom_panic);
				senderTagText.setText(R.string.MyPanicDialog_str6);
			}else if(emergencyInfo.getType() == 5){
				panicReleaseLayout.setVisibility(View.VISIBLE);
				releaseBySenderText.setText(emergencyInfo.getAddress());
				titleText.setText(R.string.MyPanicDialog_str3);
				titleIcon.setImageResource(R.mipmap.chat_bottom_panic);
				senderTagText.setText(R.string.OngoingAlertAdapter_str6);
				senderText.setText(""+emergencyInfo.getDevice());
			}

			checklistButton.setVisibility(View.GONE);
			splitLine2.setVisibility(View.GONE);

			// Cancel and its divider are hidden when Constants.isInGroup is set and the current
			// screen is ChatActivity for the report's own group (ids compared as strings), or when
			// the current screen is OngoingAlertActivity.
			if( (Constants.isInGroup && (""+Constants.inGroupId).equals(""+emergencyInfo.getCity()) && Constants.mContext instanceof ChatActivity)
					|| Constants.mContext instanceof OngoingAlertActivity){
				splitLine.setVisibility(View.GONE);
				negativeButton.setVisibility(View.GONE);
			}else{
				splitLine.setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
			}

			if (buttonsHidden) {
				// Hide the divider and Cancel button
				splitLine.setVisibility(View.GONE);
				negativeButton.setVisibility(View.GONE);
			}
			
			// For types 0 and 1 the same screen test picks "ok" or "check". Other types use the
			// label from setPositiveButton, so that label has to be set before createDialog.
			if (emergencyInfo.getType() == 1 || emergencyInfo.getType() == 0) {
				if ((Constants.isInGroup && (""+Constants.inGroupId).equals(""+emergencyInfo.getCity())
						&& Constants.mContext instanceof ChatActivity)
						|| Constants.mContext instanceof OngoingAlertActivity){
					positiveButton.setText(R.string.ok);
				}else{
					positiveButton.setText(R.string.check);
				}
			} else {
				positiveButton.setText(positiveLabel);
				
			}
			

			// set the confirm button
			// Set the positive button click listener
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The listener is read at click time, so calling setPositiveButton after
						// createDialog still takes effect; with no listener set the call throws
						// and the exception is only logged.
						getPositiveListener(Builder.this).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} catch (Exception e) {
						logging.Logger.log("devlog","positive button listener failed: " + e);
					}
				}
			});

			// set the cancel button
			negativeButton.setText(negativeLabel);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Same click-time lookup as the positive button; a missing negative
						// listener is logged, not raised.
						getNegativeListener(Builder.this).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} catch (Exception e) {
						logging.Logger.log("devlog","negative button listener failed: " + e);
					}
				}
			});

			dialog.setContentView(layout);
			positiveButton.setFocusable(true);
			// Focus goes to the positive button so key-driven input reaches it first.
			positiveButton.requestFocus();
			return dialog;
		}

		public String getDetailLabel() {
			return detailLabel;
		}

		public Builder setCustomView(View v) {
			customView = v;
			return this;
		}

		public Builder setNegativeButton(int negativeBtnText, DialogInterface.OnClickListener listener) {
			// Resolves the text through the static context, so some Builder must already exist;
			// the cast needs the resource to be plain text without styling.
			this.negativeLabel = (String) appContext.getText(negativeBtnText);
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeBtnText, DialogInterface.OnClickListener listener) {
			this.negativeLabel = negativeBtnText;
			negativeListener = listener;
			return this;
		}

		/**
		 * Works before or after createDialog: the flag covers later builds and updates, and an
		 * existing button is hidden immediately.
		 */
		public void hideNegativeButton() {
			buttonsHidden = true;
			if (negativeButton != null) {
				negativeButton.setVisibility(View.GONE);
			}
		}

		public Builder setPositiveButton(int positiveBtnText, DialogInterface.OnClickListener listener) {
			this.positiveLabel = (String) appContext.getText(positiveBtnText);
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveBtnText, DialogInterface.OnClickListener listener) {
			this.positiveLabel = positiveBtnText;
			positiveListener = listener;
			return this;
		}

		public Builder setTitle(int title) {
			this.titleLabel = (String) appContext.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.titleLabel = title;
			return this;
		}

		/**
		 * Compares the class names of Constants.mContext and the static builder context. Returns
		 * true when they differ, when either is null or when the check throws; e.g. MainActivity
		 * against ChatActivity gives true, and two MainActivity instances give false.
		 */
		public boolean isContextChanged() {
			try {
				if (appContext != null) {
					Context currentActivity = Constants.mContext;
					if (currentActivity != null) {
						return !currentActivity.getClass().getName().equals(appContext.getClass().getName());
					}
				}
			} catch (Exception e) {
				
			}
			return true;
		}

		public void setDetailLabel(String detailLabel) {
			this.detailLabel = detailLabel;
		}

		static Context getAppContext(){
			return appContext;
		}
		static DialogInterface.OnClickListener getPositiveListener(Builder builder){
			return builder.positiveListener;
		}
		static DialogInterface.OnClickListener getNegativeListener(Builder builder){
			return builder.negativeListener;
		}

		/**
		 * Refreshes the views from the last createDialog without rebuilding the dialog. A null
		 * report returns at once; if createDialog has not run, the first view access throws and
		 * the catch swallows it, so nothing changes.
		 */
		public void updateDialog(LocationReport emergencyInfo) {
			try {

				if(emergencyInfo == null) {
					return;
				}

				senderText.setText(emergencyInfo.getAddress());

				String dateTime = DateFormatUtils.secondFormat(appContext,emergencyInfo.getStartTime());
				timeText.setText(" "+dateTime);
				GroupEntity companyEntity = MainActivity.groupMap.get(""+emergencyInfo.getCity());
				String groupName = emergencyInfo.getStreet();
				if(companyEntity != null) {
					groupName =companyEntity.getNoticeGroupName();
				}
				groupText.setText(groupName);

				checklistButton.setVisibility(View.GONE);
				splitLine2.setVisibility(View.GONE);
				
				// Visibility is reset first because the views are reused, e.g. a type 5 report
				// followed by a type 1 report must hide the release layout again.
				splitLine.setVisibility(View.VISIBLE);
				positiveButton.setVisibility(View.VISIBLE);
				panicReleaseLayout.setVisibility(View.GONE);

				if( (Constants.isInGroup && (""+Constants.inGroupId).equals(""+emergencyInfo.getCity()) && Constants.mContext instanceof ChatActivity)
						|| Constants.mContext instanceof OngoingAlertActivity){
					splitLine.setVisibility(View.GONE);
					negativeButton.setVisibility(View.GONE);
				}else{
					splitLine.setVisibility(View.VISIBLE);
					negativeButton.setVisibility(View.VISIBLE);
				}

				if (companyEntity != null) {
					if(companyEntity.getGroupType()==8){
						groupNameTagText.setText(R.string.MyPanicDialog_str5);
					}else{
						groupNameTagText.setText(R.string.MyPanicDialog_str4);
					}
				}

				
				
				// Unlike createDialog, type 0 shares type 1's title and icon here, and the release
				// info text is hidden for types 0, 1 and 2.
				if(emergencyInfo.getType() == 1 || emergencyInfo.getType() == 0){
					titleText.setText(R.string.MyPanicDialog_str1);
					titleIcon.setImageResource(R.mipmap.panic_red);
					senderTagText.setText(R.string.OngoingAlertAdapter_str2);
					panicReleaseInfoText.setVisibility(View.GONE);
				}else if(emergencyInfo.getType() == 2){
					titleText.setText(R.string.MyPanicDialog_str2);
					titleIcon.setImageResource(R.mipmap.chat_bottom_panic);
					senderTagText.setText(R.string.MyPanicDialog_str6);
					panicReleaseInfoText.setVisibility(View.GONE);
				}else if(emergencyInfo.getType() == 5){
					panicReleaseLayout.setVisibility(View.VISIBLE);
					releaseBySenderText.setText(emergencyInfo.getAddress());
					titleText.setText(R.string.MyPanicDialog_str3);
					titleIcon.setImageResource(R.mipmap.chat_bottom_panic);
					senderTagText.setText(R.string.OngoingAlertAdapter_str6);
					senderText.setText(""+emergencyInfo.getDevice());
				}

				if (emergencyInfo.getType() == 1 || emergencyInfo.getType() == 0) {
					if ((Constants.isInGroup && (""+Constants.inGroupId).equals(""+emergencyInfo.getCity())
							&& Constants.mContext instanceof ChatActivity)
							|| Constants.mContext instanceof OngoingAlertActivity){
						positiveButton.setText(R.string.ok);
					}else{
						positiveButton.setText(R.string.check);
					}
				} else {
					positiveButton.setText(positiveLabel);

				}


				// Applied last so it overrides the screen-based Cancel visibility set above.
				if (buttonsHidden) {
					// Hide the divider and Cancel button
					splitLine.setVisibility(View.GONE);
					negativeButton.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

		}


	}
}
