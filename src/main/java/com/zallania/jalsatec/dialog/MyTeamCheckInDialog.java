/*
 * Shows a team check-in message in a custom dialog. The nested Builder inflates the layout, fills
 * the time, tracking id and, by sort order, the subject, title and option rows from a
 * MessageEntity, and wires two buttons to listeners it stores. update puts a new message into the
 * same views and so needs createDialog to have run first. While the dialog has focus, volume key
 * presses are consumed and stop every alert source instead of changing the volume: both alert
 * sound players, vibration, the panic sound, the release sound and three scheduled tasks. One
 * static context is shared by all builders and is overwritten each time a Builder is constructed.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import logging.Logger;

public class MyTeamCheckInDialog extends Dialog {
    /**
     * Set by the constructors, then replaced with the Builder's shared static context on the first
     * volume key press.
     */
    private Context context = null;

    public MyTeamCheckInDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyTeamCheckInDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Compares class names, not instances, so two different instances of the same activity class
     * count as the same context. A null on either side, or any exception, gives true; for example,
     * a dialog built in one ChatActivity, checked while another ChatActivity is in
     * Constants.mContext, gives false.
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
     * Key events arrive here before any view sees them. The action is not checked, so the stop
     * sequence runs for both the key-down and the key-up of one press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        Logger.log("logtag", "onKeyDown keyCode=" + keyEvent.getKeyCode());

        int keyCode = keyEvent.getKeyCode();

        // volume keys silence all running alerts
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            try {

                // Takes the context of the most recently constructed Builder, which may differ
                // from the one this dialog was built with.
                context = Builder.getAppContext();

                AlertSoundPlayer.stopAlertSound();

                // Vibration is stopped and its flag cleared only while isVibrating is set; the
                // same check is repeated after the panic-sound and release-sound steps.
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

                // The release flag is cleared and the sound stopped without first checking whether
                // it was playing.
                PlayReleaseSoundService.releasing = false;
                PlayReleaseSoundService.stopReleaseSound();

                // This second player is silenced in its own try block, so a failure there still
                // lets task -1039 be cancelled and the final vibration check run.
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
                e.printStackTrace();
            }
            // Returning true consumes the volume keys, so the system volume does not change while
            // the dialog has focus.
            return true;
        } else {
            // All other keys, including back, go through the normal dialog handling.
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    /**
     * Helper classes for creating the dialog widget
     */
    public static class Builder {

        /**
         * Static and shared by every Builder, and overwritten by each constructor. The
         * int-resource setters, text formatting and the volume-key handler therefore use the
         * newest builder's context, even when called on an older builder.
         */
        private static Context appContext;

        /**
         * Per-instance context, used to inflate the layout and construct the dialog.
         */
        private final Context builderContext;

        /**
         * Created by createDialog and passed as the DialogInterface argument to both button
         * listeners.
         */
        MyTeamCheckInDialog dialog;
        TextView titleText, subjectText, optionText, locationText, timeText;

        View locationView, optionView, titleBar;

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

        /**
         * The message now shown; createDialog sets it and update replaces it.
         */
        MessageEntity checkIn;

        public Builder(Context context) {
            appContext = context;
            builderContext = context;
        }

        public void setText(String text) {
            this.text = text;
        }


        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveText, OnClickListener listener) {
            this.positiveText = (String) appContext.getText(positiveText);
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
            this.negativeText = (String) appContext.getText(negativeText);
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
            this.title = (String) appContext.getText(title);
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

        /**
         * Read at click time, so a listener set after createDialog still applies. A null listener
         * makes the click handler throw, and that exception is caught and logged.
         */
        static OnClickListener getPositiveListener(Builder builder) {
            return builder.positiveListener;
        }

        /**
         * Like the positive listener, read at click time; a null listener throws inside the click
         * handler, and that exception is caught and logged.
         */
        static OnClickListener getNegativeListener(Builder builder) {
            return builder.negativeListener;
        }

        /**
         * Lets the dialog's volume-key handler reach the shared context without holding a Builder.
         */
        static Context getAppContext() {
            return appContext;
        }

        public String getText() {
            return text;
        }

        public Context getContext() {
            return appContext;
        }

        public MessageEntity getCheckIn() {
            return checkIn;
        }

        /**
         * Create the custom dialog
         */
        public MyTeamCheckInDialog createDialog(MessageEntity message) {
            LayoutInflater inflater = (LayoutInflater) builderContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new MyTeamCheckInDialog(builderContext, R.style.MyDialogTheme);

            View layout = inflater.inflate(R.layout.my_team_checkin_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            // These views are kept in fields so that update can fill them again for a later
            // message.
            positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            negativeButton = (Button) layout.findViewById(R.id.negitive_btn);
            subjectText = (TextView) layout.findViewById(R.id.tv_check_in_subject);

            titleBar =layout.findViewById(R.id.title_view);
            titleText = (TextView) layout.findViewById(R.id.tv_check_in_title);
            optionView = layout.findViewById(R.id.option_view);
            optionText = (TextView) layout.findViewById(R.id.tv_check_in_option);
            locationView = layout.findViewById(R.id.location_view);
            locationText = (TextView) layout.findViewById(R.id.tv_check_in_location);
            timeText = (TextView) layout.findViewById(R.id.tv_check_in_time);

            checkIn = message;
            // The time comes from the message's send time; the location row shows the tracking id.
            timeText.setText(DateFormatUtils.timeMillisFormat(appContext,checkIn.getSendTime()));
            locationText.setText(checkIn.getTrackingId());
            // The sort order picks the layout. With 1 the action text is the subject and the title
            // and option rows are hidden. With 2 the subject is a fixed string and the action text
            // becomes the title. With 5 the title is shown and the option row displays
            // getVoiceUrl. Any other value leaves these rows as the layout defines them.
            if (checkIn.getSortOrder() == 1) {//普通Check消息
                subjectText.setText(checkIn.getActionText());
                titleBar.setVisibility(View.GONE);
                optionView.setVisibility(View.GONE);
            } else if (checkIn.getSortOrder() == 2) {
                subjectText.setText(appContext.getString(R.string.team_check_in_dialog_str6));
                titleBar.setVisibility(View.VISIBLE);
                titleText.setText(checkIn.getActionText());
                optionView.setVisibility(View.GONE);
            } else if (checkIn.getSortOrder() == 5) {//有option的Check in
                String str=appContext.getString(R.string.team_check_in_dialog_str7);
                // Every "[%1]" in the template is replaced with the check text; for example, a
                // check text of "Gate 3" is placed wherever "[%1]" appears.
                String subject =str.replace("[%1]",checkIn.getCheckText());
                subjectText.setText(subject);
                titleBar.setVisibility(View.VISIBLE);
                titleText.setText(checkIn.getActionText());
                optionView.setVisibility(View.VISIBLE);
                optionText.setText(checkIn.getVoiceUrl());
            }

            iconView = (ImageView) layout.findViewById(R.id.iv_title_icon);
            splitLine=layout.findViewById(R.id.split_botton_line);
            // The split line and negative button are always shown here, and the positive label is
            // always R.string.check whatever text the setters stored.
            splitLine.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.check);

            // set the confirm button
            positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The dialog is not dismissed here, so the listener must
                        // do that itself.
                        MyTeamCheckInDialog.Builder.getPositiveListener(MyTeamCheckInDialog.Builder.this).onClick(
                                dialog, DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {
                        Logger.log("devlog","positive button listener failed: " + e);
                    }
                }
            });
            // set the cancel button
            negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                // As with the positive button, the dialog stays open unless the listener dismisses
                // it, and a failing listener is only logged.
                public void onClick(View v) {
                    try {
                        MyTeamCheckInDialog.Builder.getNegativeListener(MyTeamCheckInDialog.Builder.this).onClick(
                                dialog, DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {
                        Logger.log("devlog","negative button listener failed: " + e);
                    }
                }
            });
            dialog.setContentView(layout);
            // Gives the positive button initial focus, so key navigation starts there.
            positiveButton.setFocusable(true);
            positiveButton.requestFocus();
            return dialog;
        }


        /**
         * Uses the views captured by createDialog, so calling it first throws. A sort order other
         * than 1, 2 or 5 leaves the previous message's subject, title and option on screen.
         */
        public void update(MessageEntity message) {
            this.checkIn = message;
            timeText.setText(DateFormatUtils.timeMillisFormat(appContext,checkIn.getSendTime()));
            locationText.setText(checkIn.getTrackingId());
            if (checkIn.getSortOrder() == 1) {//普通Check消息
                subjectText.setText(checkIn.getActionText());
                titleBar.setVisibility(View.GONE);
                optionView.setVisibility(View.GONE);
            } else if (checkIn.getSortOrder() == 2) {
                subjectText.setText(appContext.getString(R.string.team_check_in_dialog_str6));
                titleBar.setVisibility(View.VISIBLE);
                titleText.setText(checkIn.getActionText());
                optionView.setVisibility(View.GONE);
            } else if (checkIn.getSortOrder() == 5) {//有option的Check in
                String str=appContext.getString(R.string.team_check_in_dialog_str7);
                String subject =str.replace("[%1]",checkIn.getCheckText());
                subjectText.setText(subject);
                titleBar.setVisibility(View.VISIBLE);
                titleText.setText(checkIn.getActionText());
                optionView.setVisibility(View.VISIBLE);
                optionText.setText(checkIn.getVoiceUrl());
            }

            // Replaces the click handlers with equivalent ones; the listeners are still looked up
            // in the builder at click time.
            positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        MyTeamCheckInDialog.Builder.getPositiveListener(MyTeamCheckInDialog.Builder.this).onClick(
                                dialog, DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {
                        Logger.log("devlog","positive button listener failed: " + e);
                    }
                }
            });
            negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        MyTeamCheckInDialog.Builder.getNegativeListener(MyTeamCheckInDialog.Builder.this).onClick(
                                dialog, DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {
                        Logger.log("devlog","negative button listener failed: " + e);
                    }
                }
            });
        }
    }

}
