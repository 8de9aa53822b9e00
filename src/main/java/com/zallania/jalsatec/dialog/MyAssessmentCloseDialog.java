/*
 * Builds an alert dialog for an assessment message, filling title, icon, name, sender, info, group
 * and time from a MessageEntity. Before the dialog shows, createDialog may turn off and release
 * the shared camera held by BusinessMainActivity. It also registers a surface callback that
 * publishes its holder through static fields of NoticeGroupsActivity and, under the vibrate and
 * flash conditions, restarts a task and messages a handler. The Builder keeps the views and the
 * built dialog in fields so bindData can refresh the same dialog for another message, which means
 * createDialog must run before bindData.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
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
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

public class MyAssessmentCloseDialog extends Dialog {

	/**
	 * Set only by the one-argument constructor; the themed constructor used by the Builder leaves
	 * it null.
	 */
	private Context context;

	public MyAssessmentCloseDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyAssessmentCloseDialog(Context context) {
		super(context);
		this.context = context;
	}


	/**
	 * Listeners are read from the Builder fields at click time, so they may be set before or after
	 * createDialog.
	 */
	public static class Builder {
		private Context context;
		private String positiveText;
		private String negativeText;
		private String message;
		private String extraText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		private EditText titleField;
		/**
		 * Assigned by createDialog and passed to the listeners when a button is clicked.
		 */
		MyAssessmentCloseDialog dialog;
		private View view;
		/**
		 * Filled by createDialog; bindData writes to them and needs them to be non-null.
		 */
		TextView timeView,senderView,infoView,nameView,groupView, titleView;
		Button positiveButton,negativeButton;
		ImageView iconView;
		View splitLine;

		public Builder(Context context) {
			this.context = context;

		}

		/**
		 * Returns false only when both contexts exist and have the same class name. Two instances
		 * of the same activity class therefore count as the same context, while a null context or
		 * any exception yields true.
		 */
		public boolean isDifferentContext() {
			try {
				if (context != null && Constants.mContext != null) {
					if (Constants.mContext.getClass().getName().equals(context.getClass().getName())) {
						return false;
					}
				}
			} catch (Exception e) {

			}
			return true;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * The MessageEntity sets the initial content; the negative button and its divider are
		 * hidden before the dialog is returned.
		 */
		public MyAssessmentCloseDialog createDialog(MessageEntity messageEntity) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom theme
			dialog = new MyAssessmentCloseDialog(context, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_assessment_close_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// With flash type 1 the shared camera is turned off and released before the alert
			// shows. The static fields are then cleared so other code sees no camera and no flash.
			// If setting the parameters fails, the camera is still released, and the dialog
			// still opens.
			try {
				if(BusinessMainActivity.camera!=null&&Constants.sound_flash_type==1) {
					Camera.Parameters parameters = BusinessMainActivity.camera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					BusinessMainActivity.camera.setParameters(parameters);
					BusinessMainActivity.camera.release();
					BusinessMainActivity.camera = null;
					BusinessMainActivity.isFlashOn = false;
				}
			}catch (Exception e){
				if (Constants.sound_flash_type == 1) {
					BusinessMainActivity.releaseCamera();
				}
			}
			SurfaceView surfaceView;
			// The layout carries its own SurfaceView, whose lifecycle callbacks update shared
			// static state.
			surfaceView = (SurfaceView) layout.findViewById(R.id.surfaceview);
			SurfaceHolder holder = surfaceView.getHolder();
			holder.addCallback(new SurfaceHolder.Callback() {
				public void surfaceCreated(SurfaceHolder holder) {
					// Publishes the holder and the created flag so other code can use this surface
					// while the dialog is up; surfaceDestroyed clears the flag.
					NoticeGroupsActivity.surfaceHolder = holder;
					NoticeGroupsActivity.isSurfaceCreated = true;
					// Only runs while vibration is active and flash type 1 is set.
					if(VibrateManager.isVibrating&& Constants.sound_flash_type==1){
						if(Constants.mContext!=null&&(Constants.mContext instanceof  TakePicActivity|| Constants.mContext instanceof RecordVideoActivity)){
							if(Constants.mContext==null) {
								TaskHandler.cancelTask(-1025);
								TaskHandler.startTask(-1025);
								if(NoticeGroupsActivity.noticeHandler!=null)
									NoticeGroupsActivity.noticeHandler.sendEmptyMessage (13);
							}
						}else {
							// Reached for any current context other than a TakePicActivity or
							// RecordVideoActivity: task -1025 is cancelled and started again, and
							// message 13 is sent if the handler exists.
							TaskHandler.cancelTask(-1025);
							TaskHandler.startTask(-1025);
							if(NoticeGroupsActivity.noticeHandler!=null)
								NoticeGroupsActivity.noticeHandler.sendEmptyMessage (13);
						}
					}
				}

				public void surfaceDestroyed(SurfaceHolder holder) {
					NoticeGroupsActivity.isSurfaceCreated = false;
				}

				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				}
			});
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			//set the confirm button
			positiveButton = (Button) layout.findViewById(R.id.positive_btn);
			//set the cancel button

			negativeButton = (Button) layout.findViewById(R.id.negitive_btn);
			infoView = (TextView) layout.findViewById(R.id.tv_teamx_info);
			nameView = (TextView) layout.findViewById(R.id.tv_teamx_name);
			senderView = (TextView) layout.findViewById(R.id.tv_teamx_group_sender_name);
			groupView = (TextView) layout.findViewById(R.id.tv_teamx_group_name);
			timeView = (TextView) layout.findViewById(R.id.tv_teamx_time);
			titleView = (TextView) layout.findViewById(R.id.tv_title);
			iconView = (ImageView) layout.findViewById(R.id.iv_title_icon);
			// Status 1 selects str3 with the close icon; every other status gets str4 with the
			// gray icon.
			if(messageEntity.getAssessmentStatus() == 1){
				titleView.setText(R.string.AssessmentDialog_str3);
				iconView.setImageResource(R.mipmap.assessment_close_icon);
			}else{
				titleView.setText(R.string.AssessmentDialog_str4);
				iconView.setImageResource(R.mipmap.assess_threat_message_gray_icon);
			}
			nameView.setText(messageEntity.getAssessmentName());
			senderView.setText(messageEntity.getSenderName());
			infoView.setText(messageEntity.getAssessmentInfo());
			groupView.setText(messageEntity.getGroupName());
			// The formatted send time is shown with a leading space.
			timeView.setText(" " + DateFormatUtils.secondFormat(context, messageEntity.getSendTime()));
			iconView =(ImageView) layout.findViewById(R.id.iv_title_icon);
			splitLine = layout.findViewById(R.id.split_botton_line);
			// Both ids are compared as strings, so ids of different types still match on their
			// text, e.g. 5 and "5".
			if(Constants.isInGroup&& (Constants.inGroupId+"").equals(messageEntity.getGroupId()+"")){
				if(Constants.mContext instanceof ChatActivity){
					splitLine.setVisibility(View.GONE);
					negativeButton.setVisibility(View.GONE);
				}else{
					splitLine.setVisibility(View.VISIBLE);
					negativeButton.setVisibility(View.VISIBLE);
				}
			}else{
				splitLine.setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
			}
			// set the confirm button
			positiveButton.setText(R.string.ok);
			// Runs after the group check above and hides the negative button and its divider in
			// every case.
			splitLine.setVisibility(View.GONE);
			negativeButton.setVisibility(View.GONE);
			// The positive listener is optional. If it is missing, the click does nothing because
			// the exception is caught and logged.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						positiveListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
					} catch (Exception e) {
						logging.Logger.log("devlog","positive button listener failed: " + e);
					}
				}
			});
			// set the cancel button
			negativeButton.setOnClickListener(new View.OnClickListener() {
				// A missing negative listener is caught and logged, leaving the click without
				// effect.
				public void onClick(View v) {
					try {

						negativeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
					} catch (Exception e) {
						logging.Logger.log("devlog","negative button listener failed: " + e);
					}
				}
			});


			// Sets the inflated layout as the dialog content before the dialog is returned.
			dialog.setContentView(layout);
			return dialog;
		}

		public String getExtraText() {
			return extraText;
		}

		public void setExtraText(String extraText) {
			this.extraText = extraText;
		}

		/**
		 * The listener is what the OK button calls; the stored text is not applied by createDialog
		 * or bindData.
		 */
		public Builder setPositiveButton(String positiveText,
										 DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveText,
										 DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeText,
										 DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeText,
										 DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeText);
			this.negativeListener = listener;
			return this;
		}


		public Builder setView(View v){
			this.view = v;
			return this;
		}

		/**
		 * Refreshes an already built dialog in place with another message, applying the same
		 * status rule and hiding the same controls as createDialog; it throws if createDialog has
		 * not run, because the view fields are still null.
		 */
		public void bindData(MessageEntity messageEntity){

			nameView.setText(messageEntity.getAssessmentName());
			senderView.setText(messageEntity.getSenderName());
			infoView.setText(messageEntity.getAssessmentInfo());
			groupView.setText(messageEntity.getGroupName());
			timeView.setText(" " + DateFormatUtils.secondFormat(context, messageEntity.getSendTime()));
			if(messageEntity.getAssessmentStatus() == 1){
				titleView.setText(R.string.AssessmentDialog_str3);
				iconView.setImageResource(R.mipmap.assessment_close_icon);
			}else{
				titleView.setText(R.string.AssessmentDialog_str4);
				iconView.setImageResource(R.mipmap.assess_threat_message_gray_icon);
			}

			splitLine.setVisibility(View.GONE);
			negativeButton.setVisibility(View.GONE);
			positiveButton.setText(R.string.ok);
			// Replaces the click listeners with ones of the same behaviour, still reading the
			// current listener fields and dialog at click time.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						positiveListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
					} catch (Exception e) {
						logging.Logger.log("devlog","positive button listener failed: " + e);
					}
				}
			});

			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						negativeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
					} catch (Exception e) {
						logging.Logger.log("devlog","negative button listener failed: " + e);
					}
				}
			});
		}

	}

}
