/*
 * Shows an incoming team message in a themed dialog and lets the volume keys stop every running
 * alert. Builder.createTeamXDialog inflates the layout and turns off and releases the shared
 * camera's flash. It also hands the dialog's surface to NoticeGroupsActivity through static fields
 * and fills the text views from a MessageEntity. updateInfo later refreshes those same views for
 * another message, so it must follow createTeamXDialog on the same Builder. Button taps are
 * forwarded to listeners stored in the Builder and read at tap time, while Builder.appContext is a
 * static shared by the key handler, the date formatting and isDifferentContext.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;
import logging.Logger;

/**
 * The dialog adds only key handling of its own; all content, buttons and listeners are set up by
 * the nested Builder.
 */
public class MyTeamXDialog extends Dialog {

    /**
     * Only this constructor stores ownerContext; dispatchKeyEvent replaces the value with the
     * Builder's static context before using it.
     */
    public MyTeamXDialog(Context context) {
        super(context);
        this.ownerContext = context;
    }

    /**
     * The constructor createTeamXDialog uses, applying the theme passed in.
     */
    public MyTeamXDialog(Context context, int theme) {
        super(context, theme);
    }

    private Context ownerContext;

    /**
     * Volume up and down stop the alert player, the panic sound, the release sound and the
     * vibration, and cancel tasks -1008, -1007 and -1039. Every other key goes to the default
     * Dialog handling.
     */
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        Logger.log("devlog" , "onKeyDown keyCode="+event.getKeyCode());
        int keyCode = event.getKeyCode();
        // volume keys silence all running alerts
        if(keyCode ==  KeyEvent.KEYCODE_VOLUME_UP || keyCode== KeyEvent.KEYCODE_VOLUME_DOWN){
            try {
                // Taken from the static Builder field, which holds the context passed to the most
                // recently constructed Builder.
                ownerContext = Builder.getAppContext();
                com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
                // Each vibration check clears isVibrating after stop(), so the later checks in
                // this block skip stop() unless something restarted the vibration in between.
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
                // This has its own try so that a failure in the alert player still lets the timer
                // and vibration steps below run.
                try {
                    AlertSoundPlayer.alertActive = false;
                    AlertSoundPlayer.stopAlertSound();
                } catch (Exception e) {

                }
                TaskHandler.cancelTask(-1039);
                if (VibrateManager.isVibrating) {
                    VibrateManager.stop();
                    VibrateManager.isVibrating = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true marks the key as handled even when a step above threw, so the system
            // volume change never happens while this dialog has focus.
            return true;
        } else{
            return super.dispatchKeyEvent(event);
        }
    }

    public static class Builder {

        /**
         * Static, so every Builder shares it and each new Builder replaces it; date formatting,
         * isDifferentContext and the dialog's key handler all read the latest value.
         */
        private static Context appContext;
        private final Context builderContext;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private String titleText;
        private String positiveText;
        private String negativeText;
        private View customView;
        private EditText editText;
        /**
         * Set by createTeamXDialog and passed as the dialog argument to the caller's
         * DialogInterface listeners when a button is tapped.
         */
        MyTeamXDialog dialog;
        Button positiveButton;
        Button negativeButton;
        ImageView titleIconView;
        TextView nameView;
        TextView groupNameView;
        TextView timeView;
        TextView infoView;
        View splitLineView;
        private String remark;

        TextView senderNameView;

        public Builder(Context context) {
            appContext = context;
            builderContext = context;
        }

        /**
         * Each call builds a new dialog and rebinds all view fields of this Builder to the new
         * layout, so a later updateInfo affects only the most recent dialog; the caller still has
         * to show it.
         */
        public MyTeamXDialog createTeamXDialog(MessageEntity message) {
            LayoutInflater inflater = (LayoutInflater) builderContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            dialog = new MyTeamXDialog(builderContext, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_teamx_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            try {
                // When the shared camera is held open and sound_flash_type is 1, the flash is
                // turned off and the camera released. The static is then cleared so other code
                // sees no camera held. If setting the parameters fails, the camera is still
                // released.
                if (BusinessMainActivity.camera != null && Constants.sound_flash_type == 1) {
                    Camera.Parameters mParameters;
                    mParameters = BusinessMainActivity.camera.getParameters();
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    BusinessMainActivity.camera.setParameters(mParameters);
                    BusinessMainActivity.camera.release();
                    BusinessMainActivity.camera = null;
                    BusinessMainActivity.isFlashOn = false;
                }
            } catch (Exception e) {
                if (Constants.sound_flash_type == 1) {
                    BusinessMainActivity.releaseCamera();
                }
            }

            // 初始化控件
            SurfaceView surfaceView = (SurfaceView) layout.findViewById(R.id.surfaceview);
            SurfaceHolder holder = surfaceView.getHolder();// 取得holder
            // The callback publishes the surface's state through NoticeGroupsActivity statics:
            // surfaceCreated stores the holder and sets isSurfaceCreated, and surfaceDestroyed
            // clears the flag, so other code can tell whether the stored holder is live.
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                }
                @Override
                public void surfaceCreated(SurfaceHolder surfaceholder) {
                    NoticeGroupsActivity.surfaceHolder = surfaceholder;
                    NoticeGroupsActivity.isSurfaceCreated = true;
                    // Only while vibrating with sound_flash_type 1: unless Constants.mContext is a
                    // TakePicActivity or RecordVideoActivity, task -1025 is cancelled before being
                    // started again, and message 13 is sent to noticeHandler when that handler
                    // exists.
                    if (VibrateManager.isVibrating && Constants.sound_flash_type == 1) {
                        Context mContext = Constants.mContext;
                        if (mContext != null && (mContext instanceof TakePicActivity || mContext instanceof RecordVideoActivity)) {
                            if(mContext == null) {
                                TaskHandler.cancelTask(-1025);
                                TaskHandler.startTask(-1025);
                                if (NoticeGroupsActivity.noticeHandler != null) {
                                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(13);
                                }
                            }
                        } else {
                            TaskHandler.cancelTask(-1025);
                            TaskHandler.startTask(-1025);
                            if (NoticeGroupsActivity.noticeHandler != null) {
                                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(13);
                            }
                        }
                    }
                }
                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                    NoticeGroupsActivity.isSurfaceCreated = false;
                }
            });
            // On later Android versions this type setting is deprecated and ignored, and the
            // surface manages its buffers itself.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置Surface不需要维护自己的缓冲区
            positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            negativeButton = (Button) layout.findViewById(R.id.negitive_btn);
            infoView = (TextView) layout.findViewById(R.id.tv_teamx_info);
            nameView = (TextView) layout.findViewById(R.id.tv_teamx_name);

            senderNameView = (TextView) layout.findViewById(R.id.tv_teamx_group_sender_name);

            groupNameView = (TextView) layout.findViewById(R.id.tv_teamx_group_name);
            timeView = (TextView) layout.findViewById(R.id.tv_teamx_time);
            // Receiver, sender and group names are written directly without null checks; a
            // TextView shows a null text as empty.
            nameView.setText(message.getReceiverName());


            senderNameView.setText(message.getSenderName());
            infoView.setText(message.getGroupName());
            // A blank recipient falls back to the notice-group name from MainActivity.groupMap,
            // keyed by the group id as a string, so id 42 looks up "42". The name, or "" when no
            // group matches, is written back into the message, so a later updateInfo call takes
            // the first branch when the name was found.
            if (message.getRecipient() != null && !message.getRecipient().equals("")) {
                groupNameView.setText(message.getRecipient());
            } else {
                try {
                    GroupEntity entity = MainActivity.groupMap.get("" + message.getGroupId());
                    message.setRecipient(entity != null ? entity.getNoticeGroupName() : "");
                    groupNameView.setText(message.getRecipient());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            timeView.setText(" " + DateFormatUtils.secondFormat(appContext, message.getSendTime()));
            titleIconView = (ImageView) layout.findViewById(R.id.iv_title_icon);
            splitLineView = layout.findViewById(R.id.split_botton_line);

            // Ids are compared as strings, so an int 7 and a long 7 both give "7" and match.
            // Inside the message's own group only the positive button remains and reads ok;
            // otherwise both buttons and the split line show, and the positive button reads check.
            if (Constants.isInGroup && ("" + Constants.inGroupId).equals("" + message.getGroupId())) {
                splitLineView.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            } else {
                splitLineView.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
            }

            if (Constants.isInGroup && ("" + Constants.inGroupId).equals("" + message.getGroupId())) {
                positiveButton.setText(R.string.ok);
            } else {
                positiveButton.setText(R.string.check);
            }
            // The listener field is read at click time, so a listener set after creation still
            // takes effect. With no listener set, the resulting exception is logged and the tap
            // does nothing else.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","positive button listener failed: " + e);
                    }
                }
            });
            // Follows the same rule as the positive button, and can only be tapped when the button
            // is visible, that is outside the message's group.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","negative button listener failed: " + e);
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Returns false only when both the static appContext and Constants.mContext are set and
         * belong to the same class, so two different MainActivity instances count as the same
         * context. A null on either side, or any exception, gives true.
         */
        public boolean isDifferentContext() {
            try {
                if (appContext != null && Constants.mContext != null && Constants.mContext.getClass().getName().equals(appContext.getClass().getName())) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }
        
        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            titleText = (String) appContext.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            titleText = title;
            return this;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * Set the Dialog custom view
         *
         * @param v
         * @return
         */
        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) appContext.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) appContext.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Package-level access to the shared static context, read by the dialog's volume-key
         * handling.
         */
        static Context getAppContext() {
            return appContext;
        }

        /**
         * Static accessors that read a given Builder's stored listeners from outside the Builder;
         * they return null when no listener was set.
         */
        static DialogInterface.OnClickListener getNegativeListener(Builder mBuilder) {
            return mBuilder.negativeListener;
        }

        static DialogInterface.OnClickListener getPositiveListener(Builder mBuilder) {
            return mBuilder.positiveListener;
        }

        /**
         * createTeamXDialog must have run on this Builder first, because this method writes to the
         * view fields that call assigns; otherwise the first setText throws a
         * NullPointerException. It repeats the recipient fallback, the group check and the button
         * labels, and replaces both click listeners with new ones that still read the listener
         * fields at tap time.
         */
        public void updateInfo(MessageEntity message) {
            nameView.setText(message.getReceiverName());
            senderNameView.setText(message.getSenderName());
            infoView.setText(message.getGroupName());

            if (message.getRecipient() != null && !message.getRecipient().equals("")) {
                groupNameView.setText(message.getRecipient());
            } else {
                try {
                    GroupEntity entity = MainActivity.groupMap.get("" + message.getGroupId());
                    message.setRecipient(entity != null ? entity.getNoticeGroupName() : "");
                    groupNameView.setText(message.getRecipient());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            timeView.setText(" " + DateFormatUtils.secondFormat(appContext, message.getSendTime()));

            if (Constants.isInGroup && ("" + Constants.inGroupId).equals("" + message.getGroupId())) {
                splitLineView.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            } else {
                splitLineView.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
            }

            if (Constants.isInGroup && ("" + Constants.inGroupId).equals("" + message.getGroupId())) {
                positiveButton.setText(R.string.ok);
            } else {
                positiveButton.setText(R.string.check);
            }

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","positive button listener failed: " + e);
                    }
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","negative button listener failed: " + e);
                    }
                }
            });
        }

    }
}
