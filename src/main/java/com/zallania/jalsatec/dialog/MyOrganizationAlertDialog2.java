/*
 * Builds and updates a pop-up for one organization alert held in a SortableEntry, and lets the
 * volume keys silence the alarms while it is shown. Builder.create inflates the layout and turns
 * off and releases a flash-mode camera. It also registers a surface callback that publishes the
 * surface to NoticeGroupsActivity, fills the source, recipients, summary and time views, and wires
 * the buttons. refresh writes a new entry into the same views, so it works only after create on
 * the same Builder. bindChecklistView gives a separate TextView a click that opens the checklist
 * screen. Each new Builder overwrites the static appContext, which the key handler and the
 * checklist click both read.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.jalsatec.MyView.EllipsizeText;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.SpannableUtil;
import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog whose key dispatch consumes volume up and volume down to stop alert sounds, vibration and
 * related timers, and passes every other key to the default handling.
 */
public class MyOrganizationAlertDialog2 extends Dialog {

    /**
     * Only this constructor stores the context field. create uses the themed constructor, so for
     * those dialogs the field stays null until a volume key assigns it.
     */
    public MyOrganizationAlertDialog2(Context context) {
        super(context);
        this.context = context;
    }
    public MyOrganizationAlertDialog2(Context context, int theme) {
        super(context, theme);
    }
    private  Context context;

    /**
     * Case-insensitive search over a two-level contact list. For a type 0 entry (a group) it
     * compares the names of its direct sub-contacts, and for a type 1 entry it compares the
     * entry's own name; other types are skipped. An exception inside one entry, such as a null
     * sub-list or name, skips only that entry. A null name argument throws before the loop.
     * Example: a group holding sub-contact "Fire" and name "FIRE" gives true.
     */
    public static boolean containsContact(List<SchoolContact> contacts ,String name) {
        name = name.toLowerCase();
        for (int i = 0; i < contacts.size(); i++) {
            try {
                if (contacts.get(i).getContactType() == 0) {
                    List<SchoolContact> subContacts = contacts.get(i).getSubContacts();
                    for (int j = 0; j < subContacts.size(); j++) {
                        if (subContacts.get(j).getName().toLowerCase().equals(name)) {
                            return true;
                        }
                    }
                }else if (contacts.get(i).getContactType() == 1) {
                    if (contacts.get(i).getName().toLowerCase().equals(name)) {
                        return true;
                    }
                }
            }catch (Exception e1){

            }
        }
        return false;
    }

    /**
     * Returning true consumes the key, so the system volume is not changed by these presses. The
     * result is true even when a stop step throws.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("devuser","onKeyDown keyCode=" + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                try {
                    // Refreshes the context field from the static appContext of the most recently
                    // constructed Builder.
                    context = Builder.getAppContext();
                    // This stops the player in the service package; the imported AlertSoundPlayer
                    // is stopped further down.
                    com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
                    // Vibration is checked and stopped after each group of stops. Clearing the
                    // flag makes the later checks skip once vibration has stopped.
                    if (VibrateManager.isVibrating) {
                        VibrateManager.stop();
                        VibrateManager.isVibrating = false;
                    }
                    // Cancels the scheduled tasks with ids -1008 and -1007 before the panic sound
                    // is stopped.
                    TaskHandler.cancelTask(-1008);
                    TaskHandler.cancelTask(-1007);
                    PanicSound.stop();
                    if (VibrateManager.isVibrating) {
                        VibrateManager.stop();
                        VibrateManager.isVibrating = false;
                    }
                    // The releasing flag is cleared before the release sound is stopped.
                    PlayReleaseSoundService.releasing = false;
                    PlayReleaseSoundService.stopReleaseSound();
                    try {
                        // This is the imported AlertSoundPlayer, a different class from the one
                        // stopped above. It has its own try so that a failure here still lets the
                        // timer and vibration steps below run.
                        AlertSoundPlayer.alertActive = false;
                        AlertSoundPlayer.stopAlertSound();
                    }catch (Exception e){}
                    // The same timer id is cleared when the checklist is opened from
                    // bindChecklistView.
                    TaskHandler.cancelTask(-1039);
                    if (VibrateManager.isVibrating) {
                        VibrateManager.stop();
                        VibrateManager.isVibrating = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            default:
                // Every key other than the two volume keys follows the normal Dialog dispatch.
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 自定义弹窗
     */
    public static class Builder {
        /**
         * Holds the dialog and its views after create, so that refresh and the button clicks can
         * reach them. One Builder serves one dialog.
         */
        MyOrganizationAlertDialog2 alertDialog;
        /**
         * Static and shared by all Builders: the last one constructed wins. The key handler and
         * the checklist click read it, and create and refresh use it for strings.
         */
        private static Context appContext;
        /**
         * Per-instance context used to construct the dialog and inflate its layout.
         */
        private final Context builderContext;
        private String positiveText, negativeText;
        private String message;
        private String tag;
        private View customView;
        private EditText editText;
        /**
         * These view references are null until create runs. A refresh before create throws inside
         * its try, and the failure is swallowed.
         */
        LinearLayout unitLayout;
        ImageView iconView;
        Button positiveButton, negativeButton, checklistButton;
        EllipsizeText unitText;
        TextView timeText , releaseText,
                alertInfoText, subtitleText, alertToText, sourceText, checklistText, titleText;

        View splitLine, splitLine2;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        /**
         * Besides keeping its own context, construction replaces the shared static appContext.
         */
        public Builder(Context context) {

            appContext = context;
            builderContext = context;

        }

        static Context getAppContext() {
            return appContext;
        }

        /**
         * Set custom view
         */
        public Builder setCustomView(View v) {

            customView = v;

            return this;
        }

        /**
         * Set the Cancel button and resource ID
         */
        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            // The resource must be plain text, because the CharSequence from getText is cast to
            // String.
            this.negativeText = (String) appContext
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the Cancel button and display the string
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the OK button and resource ID
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveText = (String) appContext
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the OK button and display the string
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the display content tag and resource ID
         */
        public Builder setMessage(int message) {
            this.message = (String) appContext.getText(message);
            return this;
        }

        /**
         * Set the display content tag
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Builds the dialog without showing it. The entry supplies the labels, and the listener is
         * attached to the checklist button. The camera release comes first, and content filling is
         * wrapped in its own try, so a malformed entry still yields a dialog with its buttons
         * wired.
         */
        public MyOrganizationAlertDialog2 create(SortableEntry entry, View.OnClickListener listener) {

            LayoutInflater inflater = (LayoutInflater) builderContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            alertDialog = new MyOrganizationAlertDialog2(builderContext,
                    R.style.MyDialogTheme);

            // Inflated with no parent, so the layout params passed to addContentView decide its
            // width and height.
            View layout = inflater.inflate(R.layout.my_organization_alert_dialog, null);
            alertDialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            try {
                // In flash mode (sound_flash_type 1), a held camera has its flash turned off
                // before it is released. Parameters cannot be set after release. The static
                // reference is then nulled so no one uses the released camera. If setting the
                // parameters fails, the camera is still released, and the dialog is still built.
                if (BusinessMainActivity.camera != null && Constants.sound_flash_type == 1) {
                    Camera.Parameters parameters = BusinessMainActivity.camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    BusinessMainActivity.camera.setParameters(parameters);
                    BusinessMainActivity.camera.release();
                    BusinessMainActivity.camera = null;
                    BusinessMainActivity.isFlashOn = false;
                }
            }catch (Exception e){
                // If turning off the flash fails, the camera is released through
                // BusinessMainActivity in flash mode only.
                if (Constants.sound_flash_type == 1) {
                    BusinessMainActivity.releaseCamera();
                }
            }

            // The callback publishes the surface holder and a created flag to NoticeGroupsActivity
            // statics, so other code can draw on this dialog's surface.
            SurfaceView surfaceView = (SurfaceView) layout.findViewById(R.id.surfaceview);
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceDestroyed(SurfaceHolder arg0) {
                    // Cleared on destroy so that other code stops using the stale holder.
                    NoticeGroupsActivity.isSurfaceCreated = false;
                }

                @Override
                public void surfaceCreated(SurfaceHolder arg0) {

                    // The holder is stored before the flag is set, so any code that sees the flag
                    // as true also finds the holder.
                    NoticeGroupsActivity.surfaceHolder = arg0;
                    NoticeGroupsActivity.isSurfaceCreated = true;

                    // Runs only when vibrating in flash mode. The restart then happens when
                    // Constants.mContext is null or is neither a TakePicActivity nor a
                    // RecordVideoActivity.
                    if (VibrateManager.isVibrating && Constants.sound_flash_type == 1) {
                        Context mContext = Constants.mContext;
                        if (mContext != null && (mContext instanceof TakePicActivity || mContext instanceof RecordVideoActivity)) {
                            if (mContext == null) {
                                TaskHandler.cancelTask(-1025);
                                TaskHandler.startTask(-1025);
                                if (NoticeGroupsActivity.noticeHandler != null) {
                                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(13);
                                }
                            }
                        } else {
                            // Cancelling before starting keeps task -1025 to a single scheduled
                            // run. Message 13 is then posted to the notice handler if one exists.
                            TaskHandler.cancelTask(-1025);
                            TaskHandler.startTask(-1025);
                            if (NoticeGroupsActivity.noticeHandler != null) {
                                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(13);
                            }
                        }
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

                }
            });

            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            sourceText = layout.findViewById(R.id.emergency_item_src);
            timeText = layout.findViewById(R.id.emergency_item_time);
            releaseText = layout.findViewById(R.id.release_btn);
            alertInfoText = layout.findViewById(R.id.alert_info);
            unitText = layout.findViewById(R.id.emergency_item_unit);
            unitLayout = layout.findViewById(R.id.unit_lay);
            checklistText = layout.findViewById(R.id.checklist_btn);
            subtitleText = layout.findViewById(R.id.tv_title2);
            alertToText = layout.findViewById(R.id.tv_alert_to_tag);

            alertToText.setText(R.string.business_alert_dialog_str2);
            positiveButton = layout.findViewById(R.id.positive_btn);
            negativeButton = layout.findViewById(R.id.negitive_btn);
            iconView = layout.findViewById(R.id.iv_title_icon);
            titleText = layout.findViewById(R.id.tv_title);
            splitLine = layout.findViewById(R.id.split_botton_line);
            splitLine2 = layout.findViewById(R.id.split_botton_line2);
            checklistButton = layout.findViewById(R.id.btn_checklist);

            titleText.setText(R.string.organization_alert_dialog_title2);

            // The checklist button and its divider start hidden. They appear only when the entry's
            // label and note match a group in the emergency districts list.
            checklistButton.setVisibility(View.GONE);
            splitLine2.setVisibility(View.GONE);
            // The label is trimmed and lowercased here and the note is passed as is. The matcher
            // trims and lowercases both sides anyway.
            if (containsContactInGroup(EmergencyXmlManager.emergencyDistricts, entry.getLabel().trim().toLowerCase(), entry.getNote())) {
                checklistButton.setVisibility(View.VISIBLE);
                splitLine2.setVisibility(View.VISIBLE);
            }

            // Any exception from here to the time text leaves the remaining views as the layout
            // defines them. The dialog is still returned.
            try {

                unitLayout.setVisibility(View.VISIBLE);
                subtitleText.setText(entry.getLabel().trim() + "/" + entry.getNote());

                if (entry.getSummary() != null) {
                    alertInfoText.setText(entry.getSummary());
                }
                // Joins the trimmed selected items with ", " and appends them in parentheses to
                // the code. Example: code "F1" with selected [" A", "B "] gives "F1(A, B)". A null
                // or empty list gives just "F1".
                String selectType = "";
                List<String> selected = entry.getSelected();
                if (selected != null && selected.size() > 0) {

                    for (int i = 0; i < selected.size(); i++) {
                        if (selectType.equals("")) {
                            selectType += selected.get(i).trim();
                        } else {
                            selectType += ", " + selected.get(i).trim();
                        }
                    }
                }

                if (selectType.trim().equals("")) {
                    selectType = entry.getCode();
                } else {
                    selectType = entry.getCode() + "(" + selectType + ")";
                }

                sourceText.setText(selectType);

                String planText = "";
                String dialogMessageTag = "";
                // Rank 2 uses a template with "[%1]" replaced by the trimmed title, or a default
                // string when the title is null or blank. Any other rank joins the trimmed names
                // with ", ". Rank 3 also builds a tag with "[%1]" replaced by the name count, so
                // two names give "2".
                if (entry.getRank() == 2) {
                    String defaultPlanText = appContext.getString(R.string.organization_alert_dialog_srt1);
                    if (entry.getTitle() != null && !entry.getTitle().trim().equals("")) {
                        planText += appContext.getString(R.string.organization_alert_dialog_srt3).replace("[%1]", entry.getTitle().trim());
                    } else {
                        planText += defaultPlanText;
                    }
                } else {
                    List<String> senderName = entry.getNames();
                    if (senderName != null && senderName.size() > 0) {


                        for (int k = 0; k < senderName.size(); k++) {
                            if (planText.equals("")) {
                                planText += senderName.get(k).trim();
                            } else {
                                planText += ", " + senderName.get(k).trim();
                            }
                        }

                        if (entry.getRank() == 3) {

                            dialogMessageTag = appContext.getString(R.string.organization_alert_dialog_srt2).replace("[%1]", senderName.size() + "");
                        }
                    }
                }

                //send to
                String sendTo = appContext
                        .getResources().getString(R.string.business_alert_dialog_str2);

                // The tag is shown only when it is non-empty and there is more than one name.
                // Example: rank 3 with a single name drops the tag. The extra tag takes one more
                // line, so the fold limit rises from 3 to 4.
                if (dialogMessageTag == null || dialogMessageTag.equals("") || entry.getNames().size() <= 1) {
                    sendTo = sendTo + " \n" + planText;
                    unitText.setFoldLine(3);
                } else {
                    sendTo = sendTo + " " + dialogMessageTag + "\n" + planText;
                    unitText.setFoldLine(4);
                }

                unitText.setText(sendTo);

                // Re-sets the text, then gives the fold view its " …" marker, the label prefix to
                // mark, and an expand listener that does nothing.
                if (sendTo != null && !sendTo.equals("")) {
                    String text = appContext
                            .getResources().getString(R.string.business_alert_dialog_str2);
                    unitText.setText(sendTo);
                    unitText.setUnFoldText(" …");
                    unitText.setAlertToInfoTag(text);
                    unitText.setExpandListener(new EllipsizeText.ExpandListener() {
                        @Override
                        public void expandText() {
                        }
                    });
                }

                // Formats entry.getFileSize() with DateFormatUtils.secondFormat and shows it after
                // one leading space.
                String timeString = DateFormatUtils.secondFormat(appContext, entry.getFileSize()).trim();
                timeText.setText(" " + timeString);
            } catch (Exception e) {
            }

            // The divider and the negative button are shown whatever the entry holds.
            splitLine.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);

            checklistButton.setOnClickListener(listener);

            // The positive label is fixed here; the text given to setPositiveButton is not
            // applied.
            positiveButton.setText(R.string.check);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // A missing listener throws here and is logged. The button never
                        // dismisses the dialog itself, so the listener must do so.
                        positiveListener.onClick(alertDialog,
                                DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","positive button listener failed: " + e);
                    }

                }
            });

            // A null negative text leaves the button blank. A missing negative listener throws on
            // click, and the exception is caught and logged.
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        negativeListener.onClick(alertDialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","negative button listener failed: " + e);
                    }
                }
            });

            // setContentView replaces the content added through addContentView with the same
            // inflated layout.
            alertDialog.setContentView(layout);
            return alertDialog;
        }

        /**
         * Makes viewChecklist visible and clickable when the entry's label and note match a group.
         * When there is no match, the view is left untouched. The match runs over a copy of the
         * districts list. Any exception is swallowed.
         */
        public void bindChecklistView(final SortableEntry entry, TextView viewChecklist) {
            try {
                List<SchoolContact> list = new ArrayList<>();
                list.addAll(EmergencyXmlManager.emergencyDistricts);
                boolean haveChecklist = containsContactInGroup(list, entry.getLabel().trim().toLowerCase(), entry.getNote());
                list.clear();
                if (haveChecklist) {
                    viewChecklist.setVisibility(View.VISIBLE);
                    viewChecklist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Click order: notify the main handler (84), clear the timer, mark the
                            // alert inactive, stop vibration, notify the report screen (19),
                            // record the alerts in the background, then open DisastersActivity.
                            Handler mainHandler = MainActivity.mainHandler;
                            if (mainHandler != null) {
                                mainHandler.sendEmptyMessage(84);
                            }
                            TaskHandler.cancelTask(-1039);
                            com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive = false;
                            VibrateManager.stop();
                            VibrateManager.isVibrating = false;

                            Handler releaseHandler = ReportEmergencyActivity.messageHandler;
                            if (null != releaseHandler) {
                                releaseHandler.sendEmptyMessage(19);
                            }

                            // For each alert in BusinessLoginActivity.messageList, stores its
                            // lastModified under that same value as key in the per-account
                            // preferences, only when the key is absent. For example, lastModified
                            // 42 stores "42" under "42". commit() writes synchronously, so this
                            // runs off the main thread.
                            new Thread() {
                                public void run() {

                                    try {
                                        // The preferences file is named per account by appending
                                        // Constants.account.
                                        SharedPreferences shareAlert = getAppContext().getSharedPreferences("alertSharePreference" + Constants.account, Context.MODE_PRIVATE);
                                        for (int i = 0; i < BusinessLoginActivity.messageList.size(); i++) {

                                            // An absent key returns "", which marks the alert as
                                            // not yet recorded.
                                            String alertLastModified = shareAlert.getString("" + BusinessLoginActivity.messageList.get(i).getLastModified(), "");
                                            if (alertLastModified == null || alertLastModified.equals("")) {
                                                try {
                                                    SortableEntry entry = BusinessLoginActivity.messageList.get(i);
                                                    SharedPreferences.Editor editor = shareAlert.edit();
                                                    editor.putString("" + entry.getLastModified(), entry.getLastModified() + "");
                                                    editor.commit();
                                                } catch (Exception e2) {
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                    }
                                    super.run();
                                }
                            }.start();

                            // The activity receives the raw label, the note as "action" and a
                            // checklist flag. NEW_TASK is required because the start goes through
                            // appContext, which need not be an Activity.
                            Intent intent = new Intent(Constants.mContext, DisastersActivity.class);
                            intent.putExtra("alertType", entry.getLabel());
                            intent.putExtra("isOrganizationChecklist", true);
                            intent.putExtra("action", entry.getNote());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getAppContext().startActivity(intent);

                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        /**
         * Updates the views from create with a new entry and does nothing for a null one. The
         * checklist listener and the positive label are re-set only on a match. Unlike create, it
         * colours the label prefix through SpannableUtil and leaves the fold limit as it was.
         */
        public void refresh(SortableEntry entry, View.OnClickListener listener) {
            if (entry != null) {
                try {
                    checklistButton.setVisibility(View.GONE);
                    splitLine2.setVisibility(View.GONE);
                    if (containsContactInGroup(EmergencyXmlManager.emergencyDistricts, entry.getLabel().trim().toLowerCase(), entry.getNote())) {
                        checklistButton.setVisibility(View.VISIBLE);
                        splitLine2.setVisibility(View.VISIBLE);
                        checklistButton.setOnClickListener(listener);
                        positiveButton.setText(R.string.check);
                    }
                    unitLayout.setVisibility(View.VISIBLE);
                    // Fills the subtitle, summary and source exactly as create does, so the two
                    // methods must be changed together.
                    subtitleText.setText(entry.getLabel().trim() + "/" + entry.getNote());

                    if (entry.getSummary() != null) {
                        alertInfoText.setText(entry.getSummary());
                    }
                    String selectType = "";
                    List<String> selected = entry.getSelected();
                    if (selected != null && selected.size() > 0) {

                        for (int i = 0; i < selected.size(); i++) {
                            if (selectType.equals("")) {
                                selectType += selected.get(i).trim();
                            } else {
                                selectType += ", " + selected.get(i).trim();
                            }
                        }
                    }

                    if (selectType.trim().equals("")) {
                        selectType = entry.getCode();
                    } else {
                        selectType = entry.getCode() + "(" + selectType + ")";
                    }

                    sourceText.setText(selectType);

                    String planText = "";
                    String dialogMessageTag = "";
                    if (entry.getRank() == 2) {
                        String defaultPlanText = appContext.getString(R.string.organization_alert_dialog_srt1);
                        if (entry.getTitle() != null && !entry.getTitle().trim().equals("")) {
                            planText += appContext.getString(R.string.organization_alert_dialog_srt3).replace("[%1]", entry.getTitle().trim());
                        } else {
                            planText += defaultPlanText;
                        }
                    } else {
                        List<String> senderName = entry.getNames();
                        if (senderName != null && senderName.size() > 0) {


                            for (int k = 0; k < senderName.size(); k++) {
                                if (planText.equals("")) {
                                    planText += senderName.get(k).trim();
                                } else {
                                    planText += ", " + senderName.get(k).trim();
                                }
                            }

                            if (entry.getRank() == 3) {

                                dialogMessageTag = appContext.getString(R.string.organization_alert_dialog_srt2).replace("[%1]", senderName.size() + "");
                            }
                        }
                    }

                    //send to
                    String sendTo = appContext
                            .getResources().getString(R.string.business_alert_dialog_str2);

                    // Same tag rule as create: the tag shows only when non-empty and with more
                    // than one name.
                    if (dialogMessageTag == null || dialogMessageTag.equals("") || entry.getNames().size() <= 1) {
                        sendTo = sendTo + " \n" + planText;
                    } else {
                        sendTo = sendTo + " " + dialogMessageTag + "\n" + planText;
                    }

                    unitText.setText(sendTo);

                    if (sendTo != null && !sendTo.equals("")) {
                        String text = appContext
                                .getResources().getString(R.string.business_alert_dialog_str2);

                        // Colours the characters from 0 up to the label string's length, which is
                        // the "send to" prefix at the start of sendTo.
                        SpannableUtil.initTextViewColor(sendTo, unitText, appContext, 0, text.length());
                    }

                    String timeString = DateFormatUtils.secondFormat(appContext, entry.getFileSize()).trim();
                    timeText.setText(" " + timeString);
                } catch (Exception e) {
                }

            }
        }

        /**
         * Compares only class names: two different MainActivity instances count as unchanged. The
         * result is true when either context is null or when the comparison throws.
         */
        public boolean isContextChanged() {
            boolean isChanged = true;
            try {
                if (appContext != null && Constants.mContext != null && Constants.mContext.getClass().getName().equals(appContext.getClass().getName())) {
                    isChanged = false;
                }
            } catch (Exception e) {
            }
            return isChanged;
        }
        /**
         * Only type 0 entries (groups) are searched, and their direct sub-contacts are matched by
         * trimmed, lowercased name. A null or empty sub then suffices. Otherwise one of that
         * sub-contact's own sub-contacts must match sub the same way. Example: group, sub-contact
         * "fire", inner sub-contact "evacuate"; name "Fire" with sub "Evacuate" gives true. An
         * exception skips the rest of that group.
         */
        public static boolean containsContactInGroup(List<SchoolContact> contacts, String name, String sub) {
            name = name.toLowerCase();
            for (int i = 0; i < contacts.size(); i++) {
                try {
                    if (contacts.get(i).getContactType() == 0) {
                        //group
                        List<SchoolContact> subCons = contacts.get(i).getSubContacts();
                        for (int j = 0; j < subCons.size(); j++) {
                            if (subCons.get(j).getName().toLowerCase().trim().equals(name.toLowerCase().trim())) {
                                if (sub != null && !sub.equals("")) {
                                    List<SchoolContact> subSubContacts = subCons.get(j).getSubContacts();
                                    //cons
                                    for (int k = 0; k < subSubContacts.size(); k++) {
                                        if (subSubContacts.get(k).getName().toLowerCase().trim().equals(sub.toLowerCase().trim())) {
                                            return true;
                                        }
                                    }
                                } else {
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception e1) {

                }
            }
            return false;
        }
    }
}
