/*
 * Builds a themed dialog that shows an assessment message's share title, sender, share URL text,
 * recipient and send time, and refreshes it for newer messages; while it has focus, the volume
 * keys silence alerts. A caller makes a Builder, sets the button listeners, then calls create with
 * a MessageEntity. create inflates the layout and keeps its views in the Builder. When
 * sound_flash_type is 1 it turns off the flash and releases the camera, and it hooks the dialog's
 * surface into NoticeGroupsActivity's static fields. updateContent must follow create, because it
 * writes into the views that create found. State is shared through static fields of Constants,
 * BusinessMainActivity, NoticeGroupsActivity and the sound, vibration and task services.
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

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

/**
 * The dialog itself adds only volume-key handling; everything it shows is set up by Builder.
 */
public class MyAssessmentStartDialog extends Dialog {

    /**
     * Set by the one-argument constructor; the themed constructor that create uses leaves it null
     * until a volume key replaces it.
     */
    private Context context = null;

    public MyAssessmentStartDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyAssessmentStartDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.log("tomberg", "onKeyDown keyCode=" + event.getKeyCode());
        // Volume up falls through to the volume-down case, so both keys run the same stop
        // sequence.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // volume keys silence every running alert
                try {
                    // This replaces the dialog's context with the application context of the most
                    // recently constructed Builder. It is null if no Builder was ever made.
                    context = Builder.getAppContext();
                    com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
                    // Each vibration check clears isVibrating after stopping, so the later checks
                    // in this chain skip unless something set the flag again in between.
                    if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
                        com.zallania.jalsatec.service.VibrateManager.stop();
                        com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
                    }
                    // Scheduled tasks are cancelled by their numeric ids; the same ids are used
                    // with TaskHandler elsewhere in this file.
                    com.zallania.jalsatec.handler.task.TaskHandler.cancelTask(-1008);
                    com.zallania.jalsatec.handler.task.TaskHandler.cancelTask(-1007);
                    com.zallania.jalsatec.service.PanicSound.stop();
                    if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
                        com.zallania.jalsatec.service.VibrateManager.stop();
                        com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
                    }
                    PlayReleaseSoundService.releasing = false;
                    PlayReleaseSoundService.stopReleaseSound();
                    // A failure here is swallowed, so the timer removal and the last vibration
                    // check below still run.
                    try {
                        AlertSoundPlayer.alertActive = false;
                        AlertSoundPlayer.stopAlertSound();
                    } catch (Exception e) {
                    }
                    TaskHandler.cancelTask(-1039);

                    if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
                        com.zallania.jalsatec.service.VibrateManager.stop();
                        com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
                    }
                } catch (Exception e) {
                    // An exception ends the remaining stop steps at that point, but the key is
                    // still consumed below.
                    e.printStackTrace();
                }
                // Returning true consumes both volume keys, so they never reach the default
                // dispatch; every other key is handled there.
                return true;

            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }



    /**
     * Keeps the views found in create() so that updateContent can refresh the same dialog for a
     * newer message. Each Builder keeps its own context; only the application context of the
     * latest Builder is shared with the dialog's key handler.
     */
    public static class Builder {
        /**
         * Holds the dialog from the latest create call; the click handlers pass it to the caller's
         * listeners.
         */
        MyAssessmentStartDialog dialog;
        private Context context;
        private static Context appContext;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View customView;
        private String message;
        private EditText inputField;
        Button positiveButton, negativeButton;
        TextView titleView, teamNameView, senderNameView, infoView, groupNameView, timeView;
        View splitLine;
        ImageView iconView;
        private String tag;

        public Builder(Context context) {
            this.context = context;
            // Each new Builder overwrites the shared static value, so the key handler always sees
            // the latest Builder's application context.
            Builder.appContext = context.getApplicationContext();
        }

        /**
         * Returns the application context of the latest Builder, or null before any Builder exists.
         */
        static Context getAppContext() {
            return appContext;
        }

        /**
         * Needs a non-null messageEntity and a Builder context that can inflate views; the new
         * dialog is also kept in the dialog field for the click handlers and updateContent.
         */
        public MyAssessmentStartDialog create(MessageEntity messageEntity) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new MyAssessmentStartDialog(context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_assessment_start_dialog, null);

            // The same layout is also set as the content view just before returning.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // turn off the flashlight and release the camera
            try {
                // The camera is released only when sound_flash_type is 1. If setting the
                // parameters fails, the camera is still released, and the dialog is still built.
                if (BusinessMainActivity.camera != null) {

                    // For example, with a non-null camera and sound_flash_type 1, the flash is set
                    // off, the camera is released and nulled, and isFlashOn becomes false; any
                    // other setting leaves the camera alone.
                    if (Constants.sound_flash_type == 1) {
                        Camera.Parameters parameter = BusinessMainActivity.camera
                                .getParameters();
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        BusinessMainActivity.camera.setParameters(parameter);
                        BusinessMainActivity.camera.release();
                        BusinessMainActivity.camera = null;
                        BusinessMainActivity.isFlashOn = false;
                    }

                }
            } catch (Exception ex) {
                // If any camera call throws, releaseCamera is used as the fallback, but only under
                // the same setting.
                if (Constants.sound_flash_type == 1) {
                    BusinessMainActivity.releaseCamera();
                }
            }
            SurfaceView sView = (SurfaceView) layout
                    .findViewById(R.id.surfaceview);
            sView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    NoticeGroupsActivity.surfaceHolder = surfaceHolder;
                    NoticeGroupsActivity.isSurfaceCreated = true;
                    // Acts only while vibrating with sound_flash_type 1. If Constants.mContext is
                    // a TakePicActivity or RecordVideoActivity, nothing more happens. Otherwise
                    // task -1025 is cancelled and started again, and message 13 is sent when
                    // noticeHandler exists.
                    if (com.zallania.jalsatec.service.VibrateManager.isVibrating && Constants.sound_flash_type == 1) {
                        if (Constants.mContext != null
                                && (Constants.mContext instanceof TakePicActivity || Constants.mContext instanceof RecordVideoActivity)) {
                            // nothing to do while a camera screen is in front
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
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i,
                                           int i1, int i2) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    // Clears the shared flag so the stored holder is no longer marked as usable.
                    NoticeGroupsActivity.isSurfaceCreated = false;
                }
            });
            sView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            negativeButton = (Button) layout.findViewById(R.id.negitive_btn);
            titleView = (TextView) layout.findViewById(R.id.tv_title);
            infoView = (TextView) layout.findViewById(R.id.tv_teamx_info);
            teamNameView = (TextView) layout.findViewById(R.id.tv_teamx_name);
            senderNameView = (TextView) layout
                    .findViewById(R.id.tv_teamx_group_sender_name);
            groupNameView = (TextView) layout
                    .findViewById(R.id.tv_teamx_group_name);
            timeView = (TextView) layout.findViewById(R.id.tv_teamx_time);

            teamNameView.setText(messageEntity.getShareTitle());
            senderNameView.setText(messageEntity.getSenderName());
            infoView.setText(messageEntity.getShareUrl());
            groupNameView.setText(messageEntity.getRecipient());
            // The formatted send time gets a leading space; the format comes from
            // DateFormatUtils.secondFormat with the Builder's context.
            timeView.setText(" " + DateFormatUtils.secondFormat(context, messageEntity.getSendTime()));
            iconView = (ImageView) layout.findViewById(R.id.iv_title_icon);
            splitLine = layout.findViewById(R.id.split_botton_line);

            // A shareType of 1 selects the start title and icon; any other value, including 0,
            // selects the second title and the red icon.
            if (messageEntity.getShareType() == 1) {
                titleView.setText(R.string.AssessmentDialog_str1);
                iconView.setImageResource(R.mipmap.assessment_start_icon);
            } else {
                titleView.setText(R.string.AssessmentDialog_str2);
                iconView.setImageResource(R.mipmap.assess_threat_message_red_icon);
            }
            // Both ids are compared as strings, so number types need not match. For example,
            // inGroupId 42 and group id 42 give "42" equals "42", which hides the negative button
            // and split line. Outside a group, or with another id, both are shown.
            if (Constants.isInGroup
                    && (Constants.inGroupId + "").equals(messageEntity
                    .getGroupId() + "")) {
                splitLine.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
            }

            if (Constants.isInGroup
                    && (Constants.inGroupId + "").equals(messageEntity
                    .getGroupId() + "")) {
                // Under the same group match, the positive button reads ok; otherwise it reads
                // check.
                positiveButton.setText(R.string.ok);
            } else {
                positiveButton.setText(R.string.check);
            }

            // Any exception from the listener is swallowed, including the NullPointerException
            // raised when no positive listener was set.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        positiveListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception ex) {
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        negativeListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception ex) {
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        public String getTag() {
            return tag;
        }

        /**
         * Returns false only when both contexts are known and their class names match, as when
         * both are instances of the same activity class; a null on either side, or any exception,
         * leaves true.
         */
        public boolean isDifferentContext() {
            boolean flag = true;
            try {
                if (context != null && Constants.mContext != null) {
                    String currContext = Constants.mContext.getClass().getName();
                    String dialogContext = context.getClass().getName();
                    if (currContext.equals(dialogContext)) {
                        flag = false;
                    }
                }
            } catch (Exception e) {
            }
            return flag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        /**
         * The resource must be plain text, since getText returns a styled CharSequence for
         * formatted strings and the String cast would then throw.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Needs an earlier create on this Builder, since the view fields are null before then. It
         * applies create's text, title, icon, visibility and button-label rules to the new message
         * in the same dialog, and it attaches the click handlers again.
         */
        public void updateContent(MessageEntity messageEntity) {
            teamNameView.setText(messageEntity.getShareTitle());
            senderNameView.setText(messageEntity.getSenderName());
            infoView.setText(messageEntity.getShareUrl());
            groupNameView.setText(messageEntity.getRecipient());
            timeView.setText(" " + DateFormatUtils.secondFormat(context, messageEntity.getSendTime()));
            if (messageEntity.getShareType() == 1) {
                titleView.setText(R.string.AssessmentDialog_str1);
                iconView.setImageResource(R.mipmap.assessment_start_icon);
            } else {
                titleView.setText(R.string.AssessmentDialog_str2);
                iconView.setImageResource(R.mipmap.assess_threat_message_red_icon);
            }

            if (Constants.isInGroup
                    && (Constants.inGroupId + "").equals(messageEntity
                    .getGroupId() + "")) {
                splitLine.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
            }
            if (Constants.isInGroup
                    && (Constants.inGroupId + "").equals(messageEntity
                    .getGroupId() + "")) {
                positiveButton.setText(R.string.ok);
            } else {
                positiveButton.setText(R.string.check);
            }

            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        positiveListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception ex) {
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        negativeListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception ex) {
                    }
                }
            });


        }
    }

}
