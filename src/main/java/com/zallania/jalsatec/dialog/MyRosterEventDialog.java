/*
 * Shows a roster-event notice in a dialog, and stops the app's alerts when a volume key is pressed
 * while the dialog is open. Builder.create inflates the layout and turns off and releases a flash
 * camera held by BusinessMainActivity when sound_flash_type is 1. It then fills the subject,
 * sender, group and time from a MessageEntity and wires the buttons to the listeners the setters
 * stored. refresh later rewrites the same views for another message and records its event id in
 * shared preferences. The static appContext, overwritten by each new Builder, is the context the
 * key handling reads back, and create must run before refresh because refresh reuses the views
 * create looks up.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.RosterEventActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import org.json.JSONObject;

public class MyRosterEventDialog extends Dialog {

	/**
	 * Set only by the one-argument constructor; create uses the themed constructor, so here it
	 * stays null until a volume key replaces it with Builder.getContext().
	 */
	private Context context;

	public MyRosterEventDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyRosterEventDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Volume up and down are consumed and used to stop the alerts listed below, while any other
	 * key goes to the default dialog handling. The method returns true even after a caught
	 * exception, so a volume key is never passed on to change the device volume while the dialog
	 * has focus.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		Logger.log("dev_user", "onKeyDown keyCode=" + event.getKeyCode());

		int keyCode=event.getKeyCode();

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
				keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			try {
				context = MyRosterEventDialog.Builder.getContext();
				// Stops this alert player, vibration, two pending tasks, the panic sound, the
				// release sound, the second AlertSoundPlayer, and one more task, in that order.
				// The vibration check repeats after each group, and each repetition stops the
				// vibrator only if the shared static isVibrating flag is still true at that point.
				com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();

				if (VibrateManager.isVibrating ) {
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}

				TaskHandler.cancelTask(-1008);
				TaskHandler.cancelTask(-1007);
				com.zallania.jalsatec.service.PanicSound.stop();
				if (VibrateManager.isVibrating ) {
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
				PlayReleaseSoundService.releasing = false;
				PlayReleaseSoundService.stopReleaseSound();
				// Separate try so that a failure in the alert sound does not skip the timer
				// removal and the last vibration check.
				try {
					// This is the AlertSoundPlayer imported from the app.service package, a
					// different class from the fully qualified one stopped above; alertActive is
					// cleared before the stop call.
					AlertSoundPlayer.alertActive = false;
					AlertSoundPlayer.stopAlertSound();
				}catch (Exception ex) {

				}

				TaskHandler.cancelTask(-1039);
				if (VibrateManager.isVibrating ) {
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			return true;
		}
		else{
			return super.dispatchKeyEvent( event );
		}
	}

	/**
	 * Holds the texts, listeners and view references for one dialog; create builds the dialog and
	 * keeps it in dialog so that refresh and the click handlers can pass it to the listeners.
	 */
	public static class Builder {
		/**
		 * Static, so every Builder shares it and the last one constructed wins; getContext, the
		 * dialog's key handling and the setters that take a resource id all read it.
		 */
		private static Context appContext;
		/**
		 * Per-instance context that create uses to inflate and construct the dialog; later
		 * Builders do not change it.
		 */
		private final Context builderContext;
		private View customView;
		private String title;
		private String message;
		private EditText codeInput;
		private String positiveText;
		private String negativeText;
		MyRosterEventDialog dialog;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		/**
		 * Cached by create so that refresh can update the same views; they stay null until create
		 * has run.
		 */
		Button negativeButton;
		Button positiveButton;

		View splitLine;
		ImageView titleIcon;
		TextView subjectView;
		TextView senderNameView;
		TextView groupNameView;
		TextView timeView;

		public Builder(Context context) {
			appContext = context;
			builderContext = context;
		}

		static DialogInterface.OnClickListener getNegativeListener(Builder builder){
			return builder.negativeListener;
		}

		static DialogInterface.OnClickListener getPositiveListener(Builder builder){
			return builder.positiveListener;
		}

		/**
		 * Returns the context of the most recently constructed Builder, which need not be the
		 * Builder that built the dialog now showing.
		 */
		static Context getContext(){
			return appContext;
		}

		/**
		 * Builds a new dialog on each call and replaces the dialog field with it; the views are
		 * looked up in the freshly inflated layout and stored in the fields, so a later refresh
		 * targets this latest dialog.
		 */
		public MyRosterEventDialog create(final MessageEntity messageEntity) {
			LayoutInflater inflater = (LayoutInflater) builderContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			dialog = new MyRosterEventDialog(builderContext,
					R.style.MyDialogTheme);
			final View layout = inflater.inflate(
					R.layout.my_roster_event_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			try{
				// The flash is switched off and the camera released only when a camera is held and
				// sound_flash_type is 1. If setting the parameters fails, the camera is still
				// released, and the dialog is still built.
				if(BusinessMainActivity.camera!=null && com.zallania.jalsatec.utils.Constants.sound_flash_type ==1)
				{
					Camera.Parameters parameters = BusinessMainActivity.camera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					BusinessMainActivity.camera.setParameters(parameters);

					BusinessMainActivity.camera.release();
					BusinessMainActivity.camera = null;
					BusinessMainActivity.isFlashOn = false;
				}
			}
			catch(Exception ex){
				if (com.zallania.jalsatec.utils.Constants.sound_flash_type == 1) {
					BusinessMainActivity.releaseCamera();
				}
			}

			SurfaceView evidenceVideoSurfaceView = (SurfaceView) layout.findViewById(R.id.surfaceview);
			final SurfaceHolder surfaceHolder = evidenceVideoSurfaceView.getHolder();
			// Publishes the holder in NoticeGroupsActivity's static fields and marks it created;
			// surfaceDestroyed clears the mark, so the flag is true only between those two
			// callbacks.
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					NoticeGroupsActivity.surfaceHolder = holder;
					NoticeGroupsActivity.isSurfaceCreated= true;

					// When vibration is running and sound_flash_type is 1, task -1025 is restarted
					// and message 13 is sent to the notice handler if one exists. When the current
					// context is the picture or video screen, nothing is done; a null context
					// still takes the restart branch.
					if(com.zallania.jalsatec.service.VibrateManager.isVibrating && Constants.sound_flash_type ==1){
						Context ctx = Constants.mContext;
						if(ctx != null && (ctx instanceof TakePicActivity
								|| ctx instanceof RecordVideoActivity)){

						}else{
							TaskHandler.cancelTask(-1025);
							TaskHandler.startTask(-1025);

							if(NoticeGroupsActivity.noticeHandler!=null)
								NoticeGroupsActivity.noticeHandler.sendEmptyMessage(13);
						}
					}
				}
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

				}
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					NoticeGroupsActivity.isSurfaceCreated= false;
				}
			});
			// Push-buffer is the surface type that older Android versions required for surfaces
			// fed by the camera; newer versions set the type themselves and ignore this call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			positiveButton = (Button) layout.findViewById(R.id.positive_btn);
			negativeButton = (Button) layout.findViewById(R.id.negitive_btn);
			subjectView = (TextView) layout.findViewById(R.id.tv_roster_event_subject);
			senderNameView = (TextView) layout.findViewById(R.id.tv_roster_event_sender_name);
			groupNameView = (TextView) layout.findViewById(R.id.tv_roster_event_group_name);
			timeView = (TextView) layout.findViewById(R.id.tv_roster_event_time);

			// Stays empty if the remark does not parse as JSON or lacks either key. Because
			// roster_event_id is read first, a remark missing that id leaves the subject empty
			// even when information is present, and the error is ignored so the dialog is still
			// built.
			String subject = "";
			try{
				String json = messageEntity.getRemark();
				JSONObject rosterEventJson = new JSONObject(json);
				long roster_event_id=rosterEventJson.getLong("roster_event_id");
				subject = rosterEventJson.getString("information");
			}catch (Exception ex){

			}
			subjectView.setText(subject);
			senderNameView.setText(messageEntity.getSenderName());

			// groupMap is keyed by the group id as a string, so group 42 is looked up as "42"; an
			// unknown group leaves the name empty.
			GroupEntity g = MainActivity.groupMap.get(messageEntity.getGroupId() + "");
			String grpName = "";
			if(g!=null){
				grpName = g.getNoticeGroupName();
			}

			groupNameView.setText(grpName);
			timeView.setText(" "+ DateFormatUtils.secondFormat(appContext, messageEntity.getSendTime()));

			titleIcon = (ImageView) layout.findViewById(R.id.iv_title_icon);

			splitLine = layout.findViewById(R.id.split_botton_line);

			// The message counts as being in the current group when isInGroup is set and inGroupId
			// and its group id give equal strings. Only in that case, and only when the current
			// screen is ChatActivity or RosterEventActivity, are the negative button and split
			// line hidden and the positive text set to ok instead of check.
			if (Constants.isInGroup && (Constants.inGroupId + "").equals(messageEntity.getGroupId() + "")) {
				if(Constants.mContext instanceof ChatActivity
						|| Constants.mContext instanceof RosterEventActivity){
					splitLine.setVisibility(View.GONE);
					negativeButton.setVisibility(View.GONE);
				}else{
					splitLine.setVisibility(View.VISIBLE);
					negativeButton.setVisibility(View.VISIBLE);
				}
			} else {
				splitLine.setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
			}

			if (Constants.isInGroup && (Constants.inGroupId + "").equals(messageEntity.getGroupId() + "")) {
				if(Constants.mContext instanceof ChatActivity
						|| Constants.mContext instanceof RosterEventActivity) {
					positiveButton.setText(R.string.ok);
				}
				else{
					positiveButton.setText(R.string.check);
				}
			} else {
				positiveButton.setText(R.string.check);
			}

			// A missing listener, or one that throws, is swallowed here, so the click then has no
			// effect.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						getPositiveListener(MyRosterEventDialog.Builder.this).onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}catch (Exception ex){

					}
				}
			});

			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						getNegativeListener(MyRosterEventDialog.Builder.this).onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}catch (Exception ex){

					}
				}
			});

			// Sets the same layout as the only content, replacing what addContentView attached
			// above.
			dialog.setContentView(layout);

			// Focus starts on the positive button, so key navigation acts on it first.
			positiveButton.setFocusable(true);
			positiveButton.requestFocus();

			return dialog;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Returns true unless appContext and Constants.mContext are both non-null and have the
		 * same class name; an exception also leaves it true. For example, two different instances
		 * of the same activity class count as unchanged.
		 */
		public boolean isContextChanged(){
			boolean ret = true;
			try{
				if(appContext!=null
						&&Constants.mContext!=null){
					if(Constants.mContext.getClass().getName().equals(appContext.getClass().getName())){
						ret = false;
					}
				}
			}catch (Exception ex){

			}

			return ret;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Builder setCustomView(View v) {
			customView = v;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
										 OnClickListener listener) {
			this.negativeText = (String) appContext.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
										 OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;

		}

		public Builder setPositiveButton(int positiveButtonText,
										 OnClickListener listener) {
			this.positiveText = (String) appContext.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
										 OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) appContext.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Rebinds the views that create cached to another message without building a new dialog,
		 * and records the message's roster event id in the per-account preference file; create
		 * must have been called first.
		 */
		public void refresh(MessageEntity messageEntity){

			String subject = "";
			// Stays 0 if the remark does not parse or lacks roster_event_id, and then key "0" is
			// written below; if only information is missing, the id is still kept.
			long roster_event_id= 0;
			try{
				String json = messageEntity.getRemark();
				JSONObject rosterEventJson = new JSONObject(json);
				roster_event_id=rosterEventJson.getLong("roster_event_id");
				subject = rosterEventJson.getString("information");
			}catch (Exception ex){

			}

			try {
				// Uses one preference file per account, named by the account followed by
				// received_roster_event_message. The id is both the key, as a string, and the
				// value, so id 17 is stored as "17" → 17; commit writes synchronously, and
				// failures are ignored.
				SharedPreferences preferences = appContext.getSharedPreferences((Constants.account + "received_roster_event_message"), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(roster_event_id + "", roster_event_id);
				editor.commit();
			}
			catch (Exception ex){
			}
			subjectView.setText(subject);
			senderNameView.setText(messageEntity.getSenderName());

			GroupEntity g = MainActivity.groupMap.get(messageEntity.getGroupId() + "");
			String grpName = "";
			if(g!=null){
				grpName = g.getNoticeGroupName();
			}

			groupNameView.setText(grpName);
			timeView.setText(" "+ DateFormatUtils.secondFormat(appContext, messageEntity.getSendTime()));

			if (Constants.isInGroup && (Constants.inGroupId + "").equals(messageEntity.getGroupId() + "")) {
				if(Constants.mContext instanceof ChatActivity
						|| Constants.mContext instanceof RosterEventActivity){
					splitLine.setVisibility(View.GONE);
					negativeButton.setVisibility(View.GONE);
				}else{
					splitLine.setVisibility(View.VISIBLE);
					negativeButton.setVisibility(View.VISIBLE);
				}
			} else {
				splitLine.setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
			}

			if (Constants.isInGroup && (Constants.inGroupId + "").equals(messageEntity.getGroupId() + "")) {
				if(Constants.mContext instanceof ChatActivity
						|| Constants.mContext instanceof RosterEventActivity) {
					positiveButton.setText(R.string.ok);
				}
				else{
					positiveButton.setText(R.string.check);;
				}
			} else {
				positiveButton.setText(R.string.check);
			}

			// These listeners replace the ones create set and behave the same way; they pass the
			// dialog field, which is the dialog from the latest create.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						getPositiveListener(MyRosterEventDialog.Builder.this).onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}catch (Exception ex){

					}
				}
			});

			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						getNegativeListener(MyRosterEventDialog.Builder.this).onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}catch (Exception ex){

					}
				}
			});
		}
	}
}
