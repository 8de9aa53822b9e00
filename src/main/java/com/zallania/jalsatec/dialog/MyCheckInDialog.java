/*
 * Builds and runs a dialog that shows one received check-in message: its content, sender, group
 * name and send time, with a positive and a negative button. Builder.create inflates the layout
 * and fills the views. It also turns off the flashlight camera held in BusinessMainActivity and
 * registers a surface callback that publishes its holder into NoticeGroupsActivity's static
 * fields. updateCheckIn reuses the same views to show a newer message, so it depends on create
 * having run. While the dialog is shown, a volume key stops the sound, vibration and task activity
 * that VibrateManager, PanicSound, PlayReleaseSoundService, AlertSoundPlayer and TaskHandler share
 * as static state.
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

import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.MessageSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;
import logging.Logger;

public class MyCheckInDialog extends Dialog {

	private Context context;

	public MyCheckInDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Volume up and down are consumed here and never reach super.dispatchKeyEvent, so the default
	 * volume handling does not run while the dialog has focus. Every other key goes through the
	 * normal Dialog dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.log("testuser", "onKeyDown keyCode="+event.getKeyCode());
		int keymode = event.getKeyCode();
		switch (keymode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			try {
				// Switches this dialog's context to the one shared by all Builders, which is the
				// context of the last Builder constructed.
				context = Builder.appContext;
				MessageSoundPlayer.stopSound();
				if (VibrateManager.isVibrating) {
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
				TaskHandler.cancelTask(-1008);
				TaskHandler.cancelTask(-1007);
				PanicSound.stop();
				if (VibrateManager.isVibrating) {
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
				PlayReleaseSoundService.releasing = false;
				PlayReleaseSoundService.stopReleaseSound();
				// Has its own catch, so a failure in the alert player does not skip the timer
				// removal and the vibration stop that follow.
				try {
					com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive = false;
					com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.stopAlertSound();
				} catch (Exception e) {
				}
				TaskHandler.cancelTask(-1039);
				if (VibrateManager.isVibrating) {
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
			} catch (Exception e) {
				// A failure anywhere in the stop sequence skips the steps after it, but the key is
				// still reported as handled.
				e.printStackTrace();
			}
			return true;
		default:
			break;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * This constructor does not set the context field, so it stays null until a volume key copies
	 * Builder.appContext into it.
	 */
	public MyCheckInDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		/**
		 * Static, so every Builder shares it: the last Builder constructed decides the context for
		 * the getText calls and dispatchKeyEvent.
		 */
		private static Context appContext;
		/**
		 * Per-instance context, used to inflate the layout and construct the dialog, unlike the
		 * static appContext, which a later Builder can replace.
		 */
		private final Context builderContext;
		private String title;
		private String positiveText;
		private String negativeText;
		private View customView;
		/**
		 * Null until create runs. Both button handlers pass it to the client listeners as the
		 * DialogInterface.
		 */
		MyCheckInDialog dialog;

		/**
		 * These views are assigned only in create and are rewritten by updateCheckIn, which fails
		 * with a NullPointerException if it is called before create.
		 */
		Button positiveButton, negativeButton;
		TextView subjectView, senderNameView, groupNameView, timeView;
		MessageEntity checkIn;
		ImageView titleIconView;
		View bottomLineView;

		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private EditText subjectText;
		private String extraTag;

		/**
		 * Setting the static field makes this Builder's context the one used by every Builder's
		 * getText calls and by the volume-key handler.
		 */
		public Builder(Context context) {
			appContext = context;
			builderContext = context;
		}

		/**
		 * Inflates the layout into a themed dialog, releases the flashlight camera, hooks the
		 * flashlight surface, fills the message views, and picks the button set for the message's
		 * group. Once create has run, the Builder keeps the dialog and its views, so updateCheckIn
		 * can redraw them later.
		 */
		public MyCheckInDialog create(MessageEntity message) {
			LayoutInflater inflater = (LayoutInflater) builderContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new MyCheckInDialog(builderContext, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_check_in_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			//关闭手电筒并释放相机
			try {
				// The flashlight is turned off only in flash mode 1. If setting the parameters
				// fails, the camera is still released, and the dialog still gets built.
				if (BusinessMainActivity.camera != null && Constants.sound_flash_type == 1) {
					// Turns the flash off before releasing the camera, then clears the static
					// reference and flag so other code sees that no camera is held.
					Camera.Parameters p = BusinessMainActivity.camera.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					BusinessMainActivity.camera.setParameters(p);
					BusinessMainActivity.camera.release();
					BusinessMainActivity.camera = null;	
					BusinessMainActivity.isFlashOn = false;
				}
			} catch (Exception e) {
				// If any camera call throws, the code falls back to
				// BusinessMainActivity.releaseCamera, again only in flash mode 1.
				if (Constants.sound_flash_type == 1) {
					BusinessMainActivity.releaseCamera();
				}
			}
	        //手电筒
	        SurfaceView surfaceView = (SurfaceView) layout.findViewById(R.id.surfaceview);
	        SurfaceHolder surfaceHolder = surfaceView.getHolder();
	        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
	            // Publishes this holder for NoticeGroupsActivity. If the device is vibrating in
	            // flash mode 1 and the current screen is not the photo or video activity, task
	            // -1025 is cancelled and started again. Message 13 is sent only when the notice
	            // handler exists.
	            public void surfaceCreated(SurfaceHolder holder) {
	                //初始化holder
	            	NoticeGroupsActivity.surfaceHolder = holder;
	            	NoticeGroupsActivity.isSurfaceCreated = true;
	                if(VibrateManager.isVibrating && Constants.sound_flash_type == 1){
	                	// 当前在相机界面不做手电筒
	    				if (!(Constants.mContext != null && (Constants.mContext instanceof TakePicActivity ||Constants.mContext instanceof RecordVideoActivity))) {
	    		            TaskHandler.cancelTask(-1025);
	    		            TaskHandler.startTask(-1025);
	    		            if(NoticeGroupsActivity.noticeHandler != null){
	    			            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(13);
	    					}
	    				}
	                }
	            }

	            public void surfaceChanged(SurfaceHolder holder, int format,
	                                       int width, int height) {

	            }

	            // Clears the flag so other code stops treating the published holder as ready.
	            public void surfaceDestroyed(SurfaceHolder holder) {
	            	NoticeGroupsActivity.isSurfaceCreated = false;
	            }
	        });
	        // Older Android versions require this surface type for a camera preview surface.
	        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// set the confirm button
			positiveButton = (Button) layout.findViewById(R.id.positive_btn);

			negativeButton = (Button) layout.findViewById(R.id.negitive_btn);

			subjectView = (TextView) layout.findViewById(R.id.tv_check_in_subject);
			senderNameView = (TextView) layout.findViewById(R.id.tv_check_in_group_sender_name);
			groupNameView = (TextView) layout.findViewById(R.id.tv_check_in_group_name);
			timeView = (TextView) layout.findViewById(R.id.tv_check_in_time);
			this.checkIn= message;
			subjectView.setText(message.getMessageContent());
			senderNameView.setText(message.getSenderName());
			// Groups are keyed by the group id as a string. An unknown id leaves the group name
			// empty rather than null.
			GroupEntity group = MainActivity.groupMap.get(message
					.getGroupId() + "");
			String groupName = "";
			if (group != null)
				groupName = group.getNoticeGroupName();
			
			groupNameView.setText(groupName);
			
			timeView.setText(" "+DateFormatUtils.secondFormat(appContext, message.getSendTime()));
			
			titleIconView = (ImageView) layout
					.findViewById(R.id.iv_title_icon);
			
			bottomLineView = layout.findViewById(R.id.split_botton_line);
			//如果当前收到的消息是当前打开的群组则隐藏取消按钮
			if(Constants.isInGroup && ("" + Constants.inGroupId).equals(""+message.getGroupId()) && (appContext instanceof ChatActivity)){
				bottomLineView.setVisibility(View.GONE);
				negativeButton.setVisibility(View.GONE);
			}else{
				bottomLineView.setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
			}

			//如果当前收到的消息是当前打开的群组则按钮显示OK
			if(Constants.isInGroup && ("" + Constants.inGroupId).equals(""+message.getGroupId()) && (appContext instanceof ChatActivity)){
				positiveButton.setText(R.string.ok);
			}else{
				positiveButton.setText(R.string.check);
			}

			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click does not dismiss the dialog; the listener has to. A missing
					// listener or an exception inside it is logged and swallowed.
					try {
						Builder.this.positiveListener.onClick(dialog,
								BUTTON_POSITIVE);
					} catch (Exception e) {
						logging.Logger.log("devlog","positive button listener failed: " + e);
					}
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Builder.this.negativeListener.onClick(dialog,
								BUTTON_NEGATIVE);
					} catch (Exception e) {
						logging.Logger.log("devlog","negative button listener failed: " + e);
					}
				}
			});
			dialog.setContentView(layout);
			positiveButton.setFocusable(true);
			positiveButton.requestFocus();

			return dialog;
		}

		public String getExtraTag() {
			return extraTag;
		}

		public MessageEntity getCheckIn() {
			return checkIn;
		}
		
		/**
		 * Records the message's cache time in a preferences file named after the account, using
		 * that time as both key and value; a failure there is ignored. It then redraws the
		 * existing views with the same group rules as create and rebinds both buttons.
		 */
		public void updateCheckIn(MessageEntity checkIn){
			try {
				SharedPreferences sp = Constants.mContext.getSharedPreferences(Constants.account+""+ "received_check_in_message",Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putLong(""+checkIn.getCacheTime(),checkIn.getCacheTime());
				edit.commit();
			} catch (Exception e) {
			}
			this.checkIn = checkIn;
			subjectView.setText(checkIn.getMessageContent());
			senderNameView.setText(checkIn.getSenderName());
			GroupEntity group = MainActivity.groupMap.get(checkIn
					.getGroupId() + "");
			String groupName = "";
			if (group != null)
				groupName = group.getNoticeGroupName();
			
			groupNameView.setText(groupName);
			
			timeView.setText(" "+DateFormatUtils.secondFormat(appContext, checkIn.getSendTime()));
			
			//如果当前收到的消息是当前打开的群组则隐藏取消按钮
			if(Constants.isInGroup && ("" + Constants.inGroupId).equals(""+checkIn.getGroupId()) && (appContext instanceof ChatActivity)){
				bottomLineView.setVisibility(View.GONE);
				negativeButton.setVisibility(View.GONE);
			}else{
				bottomLineView.setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
			}

			//如果当前收到的消息是当前打开的群组则按钮显示OK
			if(Constants.isInGroup && ("" + Constants.inGroupId).equals(""+checkIn.getGroupId()) && (appContext instanceof ChatActivity)){
				positiveButton.setText(R.string.ok);
			}else{
				positiveButton.setText(R.string.check);
			}
			
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Builder.this.positiveListener.onClick(dialog,
								BUTTON_POSITIVE);
					} catch (Exception e) {
						logging.Logger.log("devlog","positive button listener failed: " + e);
					}
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Builder.this.negativeListener.onClick(dialog,
								BUTTON_NEGATIVE);
					} catch (Exception e) {
						logging.Logger.log("devlog","negative button listener failed: " + e);
					}
				}
			});
		}

		/**
		 * Returns false only when both contexts are set and belong to the same class. For example,
		 * two different ChatActivity instances count as unchanged, while a null context or any
		 * exception counts as changed.
		 */
		public boolean isContextChanged() {
			boolean flag = true;
			try {
				if (Builder.appContext != null && Constants.mContext != null
						&& Constants.mContext.getClass().getName()
								.equals(Builder.appContext.getClass().getName()))
					flag = false;
			} catch (Exception e) {
				flag = true;
			}
			return flag;
		}

		public void setExtraTag(String extraTag) {
			this.extraTag = extraTag;
		}

		/**
		 * Set a custom content view for the Dialog.
		 */

		public Builder setCustomView(View view) {
			this.customView = view;
			return this;
		}
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			// The resource text is resolved through the static appContext, not this Builder's own
			// context.
			this.negativeText = (String) appContext.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) appContext.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}
		
		
		public Builder setTitle(int title) {
			this.title = (String) appContext.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

	}

}
