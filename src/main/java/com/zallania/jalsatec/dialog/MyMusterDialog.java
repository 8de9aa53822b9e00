/*
 * Shows a received muster message (subject, sender, group name, send time and optional extra
 * information) in a dialog, and while it has focus the volume keys stop alert sounds, vibration
 * and several scheduled tasks instead of changing the volume. Builder inflates the layout, fills
 * the views from a MessageEntity, turns off the flash, wires the two buttons to listeners given
 * through setPositiveButton and setNegativeButton, and returns the dialog. Builder.update refills
 * the same views for a newer message and records it in shared preferences, so it needs create to
 * have run first. Builder keeps a static context shared by every builder, which the dialog's key
 * handling, text lookups and isContextChanged all read.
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
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import org.json.JSONObject;

public class MyMusterDialog extends Dialog {

    /**
     * Only the one-argument constructor sets this; the themed constructor leaves it null until a
     * volume key copies in Builder's static context.
     */
    private Context context;

    /**
     * Builder.create uses this constructor, so dialogs it builds start with a null context field.
     */
    public MyMusterDialog(Context context, int theme) {
        super(context, theme);
    }

    public MyMusterDialog(Context context) {
        super(context);
        this.context = context;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.log("muster_dialog", "onKeyDown keyCode=" + event.getKeyCode());
        //判断按下的是否是已监听的音量按键（上下音量按键）
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            try {
                context = Builder.getContext();

                // This fully qualified AlertSoundPlayer is the jalsatec one; the unqualified
                // AlertSoundPlayer further down is the imported mobile_emergency class, so both
                // players are stopped.
                com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();

                // isVibrating is cleared here after stop(), and the same check repeats after later
                // batches of stops.
                if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
                    com.zallania.jalsatec.service.VibrateManager.stop();
                    com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
                }

                // Scheduled tasks are cancelled by the ids TaskHandler knows them by; a separate
                // id is cancelled after the second player below.
                TaskHandler.cancelTask(-1008);

                TaskHandler.cancelTask(-1007);

                PanicSound.stop();
                if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
                    com.zallania.jalsatec.service.VibrateManager.stop();
                    com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
                }
                // The releasing flag is cleared before the release sound is stopped.
                PlayReleaseSoundService.releasing = false;
                PlayReleaseSoundService.stopReleaseSound();

                try {
                    // Failures here are ignored so the timer task removal and the last vibration
                    // stop still run.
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
                e.printStackTrace();
            }
            // Returning true marks the volume key as handled.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds and refreshes one MyMusterDialog; the view fields are only filled by create, so
     * update and the click listeners rely on create having run.
     */
    public static class Builder {
        /**
         * Static and shared by all builders: each constructor overwrites it, so with two builders
         * alive the most recently constructed one supplies the context for every builder's text
         * lookups, date formatting, ChatActivity checks, isContextChanged and
         * MyMusterDialog.dispatchKeyEvent.
         */
        private static Context context;
        /**
         * Per-instance context, used only to get the inflater and construct the dialog.
         */
        private final Context builderContext;
        /**
         * The message currently shown; replaced by create and update and returned by getMuster.
         */
        MessageEntity muster;
        private String title;
        private String positiveText;
        private String negativeText;
        private View view;
        private String tag;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private EditText inputView;
        TextView subjectView;
        TextView senderView;
        TextView groupView;
        TextView timeView;
        TextView informationView;
        View informationLayout;
        ImageView iconView;
        Button positiveButton;
        Button negativeButton;
        MyMusterDialog dialog;
        View splitLine;


        public Builder(Context context) {
            Builder.context = context;
            builderContext = context;
        }

        /**
         * Expects a non-null muster; its group id is looked up in MainActivity.groupMap and its
         * localPath is parsed as JSON for the optional information line.
         */
        public MyMusterDialog create(MessageEntity muster) {

            LayoutInflater inflater = (LayoutInflater) builderContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new MyMusterDialog(builderContext, R.style.MyDialogTheme);

            // 试图获取
            View layout = inflater.inflate(R.layout.my_muster_dialog, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            //试图传进来的时候，关闭闪光灯
            try {
                // The flash is turned off and the camera is released only when sound_flash_type is
                // 1. If setting the parameters fails, the camera is still released, and the
                // dialog is still built.
                if (BusinessMainActivity.camera != null) {
                    // Flash handling happens only when sound_flash_type is 1; for other types any
                    // open camera is left as it is.
                    if (Constants.sound_flash_type == 1) {
                        Camera.Parameters parameter = BusinessMainActivity.camera.getParameters();
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        BusinessMainActivity.camera.setParameters(parameter);
                        BusinessMainActivity.camera.release();
                        BusinessMainActivity.camera = null;
                        BusinessMainActivity.isFlashOn = false;
                    }
                }
            } catch (Exception ex) {
                // Falls back to BusinessMainActivity.releaseCamera when changing the parameters or
                // releasing threw, again only for type 1.
                if (Constants.sound_flash_type == 1) {
                    BusinessMainActivity.releaseCamera();
                }
            }

            SurfaceView dialog_surface_view = (SurfaceView) layout.findViewById(R.id.surfaceview);
            SurfaceHolder surfaceHolder = dialog_surface_view.getHolder();

            // The callback publishes this dialog's surface holder and its created state into
            // NoticeGroupsActivity statics.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    NoticeGroupsActivity.surfaceHolder = holder;
                    NoticeGroupsActivity.isSurfaceCreated = true;

                    if (VibrateManager.isVibrating) {
                        if (Constants.sound_flash_type == 1) {
                            boolean ignore = false;
                            // A null Constants.mContext counts as not being on a camera screen, so
                            // the task still restarts.
                            if (Constants.mContext != null && (Constants.mContext instanceof TakePicActivity || Constants.mContext instanceof RecordVideoActivity)) {
                                ignore = true;
                            }
                            if (!ignore) {
                                // Reschedule the flash task and notify the notice handler, unless a camera screen is open
                                TaskHandler.cancelTask(-1025);
                                TaskHandler.startTask(-1025);
                                if (NoticeGroupsActivity.noticeHandler != null) {
                                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(13);
                                }
                            }
                        }
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder arg0, int arg1,
                                           int arg2, int arg3) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder arg0) {

                    // Only the flag is cleared; NoticeGroupsActivity.surfaceHolder keeps the old
                    // holder.
                    NoticeGroupsActivity.isSurfaceCreated = false;
                }
            });
            // Push-buffer surfaces were required for camera preview before API level 11; newer
            // platforms set this type themselves and ignore the call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            negativeButton = (Button) layout.findViewById(R.id.negitive_btn);

            subjectView = layout.findViewById(R.id.tv_muster_subject);
            senderView = layout.findViewById(R.id.tv_muster_group_sender_name);
            groupView = layout.findViewById(R.id.tv_muster_group_name);
            timeView = layout.findViewById(R.id.tv_muster_time);
            this.muster = muster;
            subjectView.setText(muster.getMessageContent());
            senderView.setText(muster.getSenderName());
            String temp = "";
            // The map is keyed by the group id as text, so a group id of 42 looks up "42"; an
            // unknown group leaves the group name empty.
            GroupEntity gpe = MainActivity.groupMap.get("" + muster.getGroupId());
            if (gpe != null) {
                temp = gpe.getNoticeGroupName();
            }
            groupView.setText(temp);
            // The formatted time gets one leading space and is formatted with the static context.
            timeView.setText(" " + DateFormatUtils.secondFormat(context, muster.getSendTime()));

            informationView = layout.findViewById(R.id.tv_muster_information);
            informationLayout = layout.findViewById(R.id.muster_information_view);
            // Hidden by default; only a non-empty "information" value makes it visible.
            informationLayout.setVisibility(View.GONE);
            try {
                String localPath = muster.getLocalPath();
                // localPath is read as JSON: {"information":"Gate B"} shows "Gate B"; a missing
                // key or "" keeps the row hidden; a null or non-JSON localPath throws, is printed
                // and leaves it hidden.
                JSONObject object = new JSONObject(localPath);
                if (object.has("information")) {
                    String information = object.getString("information");
                    if (!information.equals("")) {
                        informationView.setText(information);
                        informationLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            iconView = layout.findViewById(R.id.iv_title_icon);

            splitLine = layout.findViewById(R.id.split_botton_line);

            // When the user is already in the chat of this message's group, only one button is
            // shown. The ids are compared as decimal text, so inGroupId 7 matches group id 7
            // whatever their numeric types.
            if (Constants.isInGroup && (Constants.inGroupId + "").equals("" + muster.getGroupId())
                    && context instanceof ChatActivity) {
                splitLine.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
            }


            // Same condition as above: the single button reads ok, otherwise check.
            if (Constants.isInGroup && (Constants.inGroupId + "").equals("" + muster.getGroupId())
                    && context instanceof ChatActivity) {
                positiveButton.setText(R.string.ok);
            } else {
                positiveButton.setText(R.string.check);
            }

            // set the confirm button
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If no listener is set, the resulting exception is logged and the
                        // click does nothing else.
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","positive button listener failed: " + e);
                    }
                }
            });
            // set the cancel button
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // As with the positive button, a missing listener only produces a log
                        // line.
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","negative button listener failed: " + e);
                    }
                }
            });

            // setContentView replaces the content added by addContentView above with the same
            // layout.
            dialog.setContentView(layout);
            positiveButton.setFocusable(true);
            // Initial focus goes to the positive button, so a D-pad or Enter press lands on it.
            positiveButton.requestFocus();

            return dialog;
        }

        public String getTag() {
            return tag;
        }

        public MessageEntity getMuster() {
            return muster;
        }

        /**
         * Returns false only when both the static context and Constants.mContext are non-null and
         * have the same class name; two different ChatActivity instances therefore count as
         * unchanged. Any exception yields true.
         */
        public boolean isContextChanged() {
            boolean result = true;
            try {
                if (context != null
                        &&
                        Constants.mContext != null
                        && Constants.mContext.getClass().getName().equals(context.getClass().getName())) {
                    result = false;
                }
            } catch (Exception e) {
            }
            return result;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }


        public Builder setView(View v) {
            this.view = v;
            return this;
        }

        public Builder setPositiveButton(int positiveText,
                                         DialogInterface.OnClickListener listener) {
            // The text is looked up through the static context shared by all builders.
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeText,
                                         DialogInterface.OnClickListener listener) {
            // Same static-context lookup as setPositiveButton(int).
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setTitle(int title) {
            // Same static-context lookup as the button setters.
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Must follow create, since the views it writes to are only found there. It first records
         * the message's cache time, then refreshes the same views and rebinds the buttons for the
         * new message.
         */
        public void update(MessageEntity muster) {


            try {
                // The preferences file is named by the current account plus
                // "received_muster_message", with mode 0 (private); the key is the cache time as
                // text and the value the same number. Any failure is ignored and the views are
                // still refreshed.
                SharedPreferences prefs = MyApplication.getInstance()
                        .getSharedPreferences(Constants.account
                                + "received_muster_message", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("" + muster.getCacheTime(), muster.getCacheTime());
                // commit writes synchronously, so the entry is stored before the views change.
                editor.commit();
            } catch (Exception e) {
            }

            this.muster = muster;
            subjectView.setText(muster.getMessageContent());
            senderView.setText(muster.getSenderName());
            String temp = "";
            GroupEntity gpe = MainActivity.groupMap.get("" + muster.getGroupId());
            if (gpe != null) {
                temp = gpe.getNoticeGroupName();
            }
            groupView.setText(temp);
            timeView.setText(" " + DateFormatUtils.secondFormat(context, muster.getSendTime()));

            // Hidden again first so information from the previous message does not remain when the
            // new one has none.
            informationLayout.setVisibility(View.GONE);
            try {
                String localPath = muster.getLocalPath();
                JSONObject object = new JSONObject(localPath);
                if (object.has("information")) {
                    String information = object.getString("information");
                    if (!information.equals("")) {
                        informationView.setText(information);
                        informationLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The same group and ChatActivity check as in create decides whether the negative
            // button and split line are shown.
            if (Constants.isInGroup && (Constants.inGroupId + "").equals("" + muster.getGroupId())
                    && context instanceof ChatActivity) {
                splitLine.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
            }

            if (Constants.isInGroup && (Constants.inGroupId + "").equals("" + muster.getGroupId())
                    && context instanceof ChatActivity) {
                positiveButton.setText(R.string.ok);
            } else {
                positiveButton.setText(R.string.check);
            }

            // set the confirm button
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
            // set the cancel button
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

        /**
         * Package-private accessor that MyMusterDialog.dispatchKeyEvent uses to pick up the shared
         * static context.
         */
        static Context getContext() {
            return context;
        }

        /**
         * Returns the given builder's own listener, which may be null if none was set.
         */
        static DialogInterface.OnClickListener getPositiveListener(Builder builder) {
            return builder.positiveListener;
        }

        static DialogInterface.OnClickListener getNegativeListener(Builder builder) {
            return builder.negativeListener;
        }
    }
}
