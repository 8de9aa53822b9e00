/*
 * Shows a dialog for a team message: receiver, sender, group name, recipient group and send time,
 * built through a nested Builder. Before showing anything, createDialog turns off the flashlight
 * and releases the shared camera when the flash type is 1. It then attaches a SurfaceView whose
 * callbacks publish the surface holder to NoticeGroupsActivity and may restart task -1025 and
 * notify that activity's handler while vibration is active. Whatever the group state, the finished
 * dialog shows only the OK button. update fills the same views with another message and needs
 * createDialog to have run first.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

/**
 * The Builder is the only way this class gets its layout and buttons; the dialog itself adds no
 * behaviour beyond Dialog.
 */
public class MyTeamXCloseDialog extends Dialog {
    /**
     * Set only by the one-argument constructor; the themed constructor, which createDialog uses,
     * leaves it null.
     */
    private Context context = null;

    public MyTeamXCloseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyTeamXCloseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper classes for creating the dialog widget
     */
    public static class Builder {

        /**
         * Used for resource lookup, layout inflation, dialog construction, time formatting and
         * isDifferentContext.
         */
        private Context context;

        MyTeamXCloseDialog dialog;

        TextView nameText, senderText, groupText, timeText, infoText;

        private String text;
        private String title;
        private String negativeText;
        private String positiveText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private View customView;

        Button positiveButton, negativeButton;
        ImageView iconView;

        View splitLine;

        private EditText inputText;

        public Builder(Context context) {
            this.context = context;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeText, OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the nagative button text and it's listener
         */
        public Builder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        static OnClickListener getPositiveListener(Builder builder) {
            return builder.positiveListener;
        }

        static OnClickListener getNegativeListener(Builder builder) {
            return builder.negativeListener;
        }

        public String getText() {
            return text;
        }

        /**
         * Compares the class name of the builder's context with Constants.mContext's, so separate
         * instances of the same activity class match. A null on either side, or any exception,
         * gives true.
         */
        public boolean isDifferentContext() {
            try {
                if (context == null || Constants.mContext == null) {
                    return true;
                }

                if (Constants.mContext.getClass().getName().equals(context.getClass().getName())) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }

        }

        /**
         * Create the custom dialog
         */
        public MyTeamXCloseDialog createDialog(MessageEntity message) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new MyTeamXCloseDialog(context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_teamx_close_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // turn the flash light off and release the camera
            try {
                // Only when flash type 1 is set and a camera is held: the flash mode is set off,
                // the camera is released and the static reference cleared, so other code sees the
                // flash as off.
                if (BusinessMainActivity.camera != null && Constants.sound_flash_type == 1) {
                    Camera.Parameters parameters = BusinessMainActivity.camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    BusinessMainActivity.camera.setParameters(parameters);
                    BusinessMainActivity.camera.release();
                    BusinessMainActivity.camera = null;
                    BusinessMainActivity.isFlashOn = false;
                }
            } catch (Exception e) {
                // If any camera call throws, the activity's own release routine is used instead,
                // again only for flash type 1.
                if (Constants.sound_flash_type == 1) {
                    BusinessMainActivity.releaseCamera();
                }
            }

            SurfaceView surfaceView = (SurfaceView) layout.findViewById(R.id.surfaceview);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            // The surface callbacks run after the dialog is shown, when the SurfaceView gets or
            // loses its surface.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Lets other code know the published holder can no longer be drawn on.
                    NoticeGroupsActivity.isSurfaceCreated = false;
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Publishes this dialog's surface holder globally, replacing whatever holder
                    // NoticeGroupsActivity held before.
                    NoticeGroupsActivity.surfaceHolder = holder;
                    NoticeGroupsActivity.isSurfaceCreated = true;
                    // Acts only while vibration runs in flash type 1. When mContext is not one of
                    // the two camera activities, including when it is null, task -1025 is
                    // cancelled and started again and message 13 is posted if the handler exists.
                    if (VibrateManager.isVibrating && Constants.sound_flash_type == 1) {
                        if (Constants.mContext instanceof TakePicActivity
                                || Constants.mContext instanceof RecordVideoActivity) {
                            if (Constants.mContext == null) {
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
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }
            });
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            negativeButton = (Button) layout.findViewById(R.id.negitive_btn);
            infoText = (TextView) layout.findViewById(R.id.tv_teamx_info);
            nameText = (TextView) layout.findViewById(R.id.tv_teamx_name);
            senderText = (TextView) layout.findViewById(R.id.tv_teamx_group_sender_name);
            groupText = (TextView) layout.findViewById(R.id.tv_teamx_group_name);
            timeText = (TextView) layout.findViewById(R.id.tv_teamx_time);

            // The info row shows the group name and the name row shows the receiver.
            nameText.setText(message.getReceiverName());
            senderText.setText(message.getSenderName());
            infoText.setText(message.getGroupName());

            // A null or empty recipient is looked up in MainActivity.groupMap using the group id
            // as a string; for example, group id 42 becomes the key "42". The result, or "" for an
            // unknown group, is written back into the message itself. An exception is printed and
            // leaves the row as the layout defines it.
            if (message.getRecipient() != null && !message.getRecipient().equals("")) {
                groupText.setText(message.getRecipient());
            } else {
                try {
                    GroupEntity groupModel = MainActivity.groupMap.get(message.getGroupId() + "");
                    message.setRecipient(groupModel == null ? "" : groupModel.getNoticeGroupName());
                    groupText.setText(message.getRecipient());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A leading space is added before the formatted send time.
            timeText.setText(" " + DateFormatUtils.secondFormat(context,message.getSendTime()));
            iconView = (ImageView) layout.findViewById(R.id.iv_title_icon);
            splitLine = layout.findViewById(R.id.split_botton_line);

            if (Constants.isInGroup
                    && (Constants.inGroupId + "").equals(message.getGroupId() + "")
                    && (Constants.mContext instanceof ChatActivity)) {
                splitLine.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
            }


            // Whatever the branch above chose, the split line and negative button end hidden, so
            // only the OK button is visible.
            positiveButton.setText(R.string.ok);
            splitLine.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);

            // set the confirm button
            positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // -1 equals DialogInterface.BUTTON_POSITIVE. The listener is read from the
                        // builder at click time, the dialog is not dismissed here, and a null or
                        // failing listener is only logged.
                        MyTeamXCloseDialog.Builder.getPositiveListener(MyTeamXCloseDialog.Builder.this).onClick(dialog,
                                -1);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","positive button listener failed: " + e);
                    }
                }
            });
            negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // -2 equals DialogInterface.BUTTON_NEGATIVE; the handler is wired even
                        // though the button is hidden.
                        MyTeamXCloseDialog.Builder.getNegativeListener(MyTeamXCloseDialog.Builder.this).onClick(dialog,
                                -2);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","negative button listener failed: " + e);
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }


        /**
         * Uses the views captured by createDialog, so calling it first throws. It does not touch
         * the camera or the surface and only refreshes the text, hides the negative button again
         * and rewires both buttons.
         */
        public void update(MessageEntity message) {
            nameText.setText(message.getReceiverName());
            senderText.setText(message.getSenderName());
            infoText.setText(message.getGroupName());

            if (message.getRecipient() != null && !message.getRecipient().equals("")) {
                groupText.setText(message.getRecipient());
            } else {
                try {
                    GroupEntity groupModel = MainActivity.groupMap.get(message.getGroupId() + "");
                    // As in createDialog, an unknown group writes "" into the message, so a later
                    // call skips the lookup only if a name was found.
                    message.setRecipient(groupModel == null ? "" : groupModel.getNoticeGroupName());
                    groupText.setText(message.getRecipient());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            timeText.setText(" " + DateFormatUtils.secondFormat(context,message.getSendTime()));

            splitLine.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setText(R.string.ok);
            // Replaces the click handlers with equivalent ones that still read the listeners from
            // the builder when clicked.
            positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        MyTeamXCloseDialog.Builder.getPositiveListener(MyTeamXCloseDialog.Builder.this).onClick(dialog,
                                -1);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","positive button listener failed: " + e);
                    }
                }
            });
            negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        MyTeamXCloseDialog.Builder.getNegativeListener(MyTeamXCloseDialog.Builder.this).onClick(dialog,
                                -2);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","negative button listener failed: " + e);
                    }
                }
            });
        }

    }

}
