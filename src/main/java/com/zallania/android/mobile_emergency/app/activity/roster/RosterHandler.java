/*
 * Main-thread dispatcher for the roster screen: StudentsActivity, its worker threads and its
 * callbacks post numbered messages here, and each number selects one UI or network step. Message 1
 * posts the roster built by sendRosterData to the server, RosterPostListener turns the reply into
 * message 2, and a success there starts ClearAttendanceThread, which ends with message 4. Messages
 * 7 and 15 form the student-details flow: 7 shows a waiting dialog and starts SearchStudentsTask,
 * whose online reply comes back as 15. All state read or written here lives in fields of the
 * owning activity and in PeriodActivity's statics.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.jalsatec.dialog.RosterStudentDetailsDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.sipjni.JniRequestSender;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 花名册详情Handler
 *
 */
class RosterHandler extends Handler {
    /**
     * The owning activity; its dialogs, flags and current student are shared with the threads and
     * tasks that post here.
     */
    final StudentsActivity activity;

    RosterHandler(StudentsActivity act) {
        activity = act;
    }


    /**
     * The chain on msg.what has no default branch, so codes it does not list, such as 11, reach
     * only the base call at the end.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // "data" holds the URL-encoded roster JSON prepared by sendRosterData.
            String data = msg.getData().getString("data");

            String spacesecret = "";

            String secret_key = "YOUR_SECRET_KEY";

            try {
                // The password parameter is the MD5 digest of a fixed key, printed as a base-16
                // number; if hashing throws, an empty password is sent instead.
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] messageDigest = md.digest(secret_key.getBytes());
                BigInteger number = new BigInteger(1, messageDigest);
                spacesecret = number.toString(16);
            } catch (Exception e) {
                spacesecret = "";
            }
            // The body is one form-style pair, "&checkdata=" followed by the already encoded JSON.
            String postData = "&checkdata=" + data;
            // The URL carries method, username, password and workspace as query parameters;
            // serverUrl and workspaceId are statics set by other screens.
            String postUrl = PeriodActivity.serverUrl + "?method=checkRoster&username=webentry&password=" + spacesecret + "&workspace="
                    + EmergencyXmlManager.workspaceId;
            Logger.debug("lujingang", "post data=" + postData);

            MyRetrofitUtils utils = new MyRetrofitUtils.Builder()
                    .setSrcUrl(postUrl)
                    .setPostJson(postData)
                    .create();
            // The listener answers by posting message 2 to StudentsActivity's handler with a
            // result code in arg1.
            MyRetrofitUtils.PostDataListener listener = new RosterPostListener(this);
            utils.postDisasterData(listener);
        } else if (msg.what == 2) {
            // Setting sendFinished makes a later message 3 do nothing, since a reply has now
            // arrived.
            activity.sendFinished = true;

            try {
                // -1052 is the task that sendRosterData starts just before posting; it is
                // cancelled as soon as any reply comes back.
                TaskHandler.cancelTask(-1052);
            } catch (Exception e) {
            }

            try {
                // While the message 3 dialog is showing, the reply is ignored, so neither the
                // clearing nor a toast follows.
                if (activity.messageDialog != null && activity.messageDialog.isShowing()) {
                    return;
                }
            } catch (Exception e1) {
            }


            // 200 means success as RosterPostListener decides and starts clearing all checks; code
            // 2 and every other code close the sending dialog and show one of two failure toasts.
            if (msg.arg1 == 200) {
                new ClearAttendanceThread(this).start();
            } else {
                if (msg.arg1 == 2) {
                    if (activity.sendDialog != null && activity.sendDialog.isShowing()) {
                        activity.sendDialog.dismiss();
                    }
                    Toast.makeText(activity, R.string.ROSTER_emergency_str252, Toast.LENGTH_SHORT).show();
                } else {
                    if (activity.sendDialog != null && activity.sendDialog.isShowing()) {
                        activity.sendDialog.dismiss();
                    }

                    Toast.makeText(activity, R.string.ROSTER_emergency_str25, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (msg.what == 3) {
            try {
                // Message 3 acts only while no reply has arrived for the current send.
                if (!activity.sendFinished) {
                    // The sending dialog is closed only while JniRequestSender.sharedText still
                    // names this screen, as onCreate and onRestart set it.
                    if (activity.sendDialog != null && activity.sendDialog.isShowing() &&
                            JniRequestSender.sharedText.equals("StudentsActivity")) {
                        activity.sendDialog.dismiss();
                    }

                    // The dialog is built on Constants.mContext and only when that context is a
                    // StudentsActivity, so nothing shows while another screen is in front.
                    if (Constants.mContext != null
                            && (Constants.mContext instanceof StudentsActivity)) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                        builder.setMessage(R.string.ROSTER_emergency_str159);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.ok,
                                new CloseMessageListener(this));

                        // Keeping the dialog on the activity lets message 2 see it and skip a late
                        // reply.
                        activity.messageDialog = builder.create();
                        activity.messageDialog.show();
                    }
                }
            } catch (Exception ex) {
            }
        } else if (msg.what == 4) {
            // Message 4 follows ClearAttendanceThread: it closes the sending dialog and shows a
            // confirmation whose button finishes the activity.
            if (activity.sendDialog != null && activity.sendDialog.isShowing()) {
                activity.sendDialog.dismiss();
            }

            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
            builder.setMessage(R.string.ROSTER_emergency_str431);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok,
                    new FinishActivityListener(this));
            Dialog myMessageDialog = builder.create();
            // Making the built dialog non-cancellable leaves its OK button, which also finishes
            // the activity, as the way to close it.
            myMessageDialog.setCancelable(false);
            myMessageDialog.show();

            try {
                // Index 1 of activityStack is where onCreate inserted this activity; if the stack
                // is too short, the exception is swallowed.
                PeriodActivity.activityStack.remove(1);
            } catch (Exception e) {
            }
        } else if (msg.what == 5) {
            if (activity.sendDialog != null && activity.sendDialog.isShowing()) {
                activity.sendDialog.dismiss();
            }

            // Message 5 closes the sending dialog and shows a short toast.
            Toast.makeText(activity, R.string.ROSTER_emergency_str167, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 6) {
            try {
                // Message 6 places a call: it asks for CALL_PHONE with request code 33, checks the
                // grant, and dials only when granted.
                String permission[] = new String[]{Manifest.permission.CALL_PHONE};
                PermissionUtils.checkAndApplyfPermissionActivity(activity, permission, 33);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                int currentVersion = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0).applicationInfo.targetSdkVersion;
                // The check is chosen by the app's target SDK, not the device's: 23 or higher uses
                // checkCallingOrSelfPermission, lower uses PermissionChecker; a denial shows a
                // toast and returns without dialling.
                if (currentVersion >= 23) {
                    int permission1 = activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
                    Logger.debug("lujingang", "permission1=" + permission1 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
                    if (permission1 != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(activity, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    int permission2 = PermissionChecker.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
                    Logger.debug("lujingang", "permission2=" + permission2 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
                    if (permission2 != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(activity, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String phone = msg.getData().getString("phone");
            try {
                // "*67" is put before the "phone" extra, so "12345" dials "tel:*6712345"; a failed
                // start is only printed.
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + "*67" + phone));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == 7) {
            // Message 7 starts the details flow: it stores the fallback contact name and phone,
            // shows the waiting dialog tagged with the student's email and runs SearchStudentsTask
            // on LoginActivity's pool.
            Bundle bundle = msg.getData();
            activity.contactorName = bundle.getString("contactor", "");
            activity.contactPhone = bundle.getString("phone", "");
            // The "student" extra must be present, since its email is read right away with no null
            // check.
            ContactInfo student = (ContactInfo) bundle.getSerializable("student");
            // The email written into the waiting dialog works as a request tag: message 15 and
            // ShowStudentDetailsTask compare it with currentStudent's email before showing
            // anything.
            activity.guardianDialog.setText(student.getEmail());
            activity.guardianDialog.show();

            activity.currentStudent = student;
            LoginActivity.threadPool.execute(new SearchStudentsTask(this, student));
        } else if (msg.what == 8) {
            // Messages 8 and 9 start marking or clearing absences on their own threads; both raise
            // absenceCheckDone when they end.
            new AbsenceCheckThread(this).start();
        } else if (msg.what == 9) {
            new ClearAbsenceThread(this).start();
        } else if (msg.what == 10) {
            // Message 10 redraws the list after the shared student list has changed.
            if (activity.rosterAdapter != null) {
                activity.rosterAdapter.notifyDataSetChanged();
            }
        } else if (msg.what == 11) {
        } else if (msg.what == 12) {
            // Message 12 comes from onBackPressed once any pending database update is over: it
            // clears the screen tag, removes this activity from activityStack, closes the back
            // dialog and finishes.
            JniRequestSender.sharedText = "";

            try {
                PeriodActivity.activityStack.remove(1);
            } catch (Exception e) {
            }

            if (activity.backDialog != null && activity.backDialog.isShowing()) {
                activity.backDialog.dismiss();
            }

            activity.finish();
        } else if (msg.what == 13) {
            // Message 13 resets the select-all toggle to unchecked, both its image and its flag.
            if (activity.selectAllImage != null) {
                activity.selectAllImage.setImageResource(R.mipmap.iv_no_checked);
                activity.allSelected = false;
            }
        } else if (msg.what == 14) {//back pressed
            // Message 14 runs the activity's own back flow, then posts 27 to PeriodActivity's
            // handler when that handler exists.
            activity.onBackPressed();

            if (PeriodActivity.messageHandler != null) {
                PeriodActivity.messageHandler.sendEmptyMessage(27);
            }
        } else if (msg.what == 15) {
            try {
                // Message 15 carries the guardian and medical reply; it is shown only if the
                // waiting dialog is still up for the same student and no details dialog is open,
                // otherwise it is dropped.
                if (activity.currentStudent != null && activity.guardianDialog.isShowing() &&
                        activity.guardianDialog.getText().equals(activity.currentStudent.getEmail())
                        && (activity.detailsDialog == null || !activity.detailsDialog.isShowing())) {
                    activity.guardianDialog.dismiss();
                } else {
                    return;
                }

                try {
                // With resultCode 1, alertMedial goes to rankOrder and alertGuardian to
                // sortWeight; all four fields must parse, or none is copied, and any parse error
                // is printed while the dialog is still built.
                String resData = msg.getData().getString("data");
                JSONObject jsonData = new JSONObject(resData);
                int resultCode = jsonData.getInt("resultCode");
                if (resultCode == 1) {
                    JSONObject info = jsonData.getJSONObject("data");
                    int alertGuardian = info.getInt("alertGuardian");
                    int alertMedial = info.getInt("alertMedial");
                    int alertGuardianIsExpires = info.getInt("alertGuardianIsExpires");
                    int alertMedialIsExpires = info.getInt("alertMedialIsExpires");

                    activity.currentStudent.setRankOrder(alertMedial);
                    activity.currentStudent.setSortWeight(alertGuardian);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The steps below match ShowStudentDetailsTask, run here on the online path after
                // the reply.
                String title = "";
                if (activity.currentStudent != null) {
                    // The subtitle holds the contacts as a JSON array of objects with PHONE, NAME
                    // and RELATIONSHIP; optString gives "" for a missing key.
                    String allEmergencyContact = activity.currentStudent.getSubtitle();
                    Logger.debug("lujingang", "allEmergencyContact=" + allEmergencyContact);
                    if (allEmergencyContact != null && !allEmergencyContact.equals("")) {
                        try {
                            JSONArray jsonArray = new JSONArray(allEmergencyContact);
                            List<Contact> contacts = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tmpObj = jsonArray.getJSONObject(i);
                                String phoneString = tmpObj.optString("PHONE");
                                String nameString = tmpObj.optString("NAME");
                                String relationString = tmpObj.optString("RELATIONSHIP");
                                Contact contact1 = new Contact();
                                contact1.setName(nameString);
                                contact1.setShortNumber(phoneString);
                                contact1.setNickname(relationString);
                                contacts.add(contact1);
                            }
                            // Sorted with the activity's relation comparator: mother, then father,
                            // parent and others, with names ordering each group.
                            Collections.sort(contacts, StudentsActivity.getContactComparator());
                            Logger.debug("lujingang", "allEmergencyContact  contacts.size=" + contacts.size());
                            title = activity.currentStudent.getNickname();
                            RosterStudentDetailsDialog.Builder builder = new RosterStudentDetailsDialog.Builder(activity);
                            builder.setTitle(title);
                            builder.setNegativeHidden(true);
                            builder.setPositiveButton(R.string.ok,
                                    new CloseContactDetailsListener(this));

                            // The dialog is kept on the activity so that a later message 15 or
                            // ShowStudentDetailsTask sees details already showing.
                            activity.detailsDialog = builder.create(contacts, activity.currentStudent,
                                    activity.viewWidth, activity.viewHeight);
                            activity.detailsDialog.show();
                        } catch (Exception e) {
                            // A malformed array only logs; no dialog is shown.
                            try {
                                Logger.debug("lujingang", "allEmergencyContact  error1" + e.toString() + e.getMessage());
                            } catch (Exception ex) {
                                Logger.debug("lujingang", "allEmergencyContact  error2");
                                ex.printStackTrace();
                            }
                        }
                        // A non-empty subtitle always ends here, even after a parse error, so the
                        // fallback dialog and the base call are skipped.
                        return;
                    }
                }

                // The fallback title is the student's nickname, or a generic string when
                // currentStudent is null.
                if (activity.currentStudent != null) {
                    title = activity.currentStudent.getNickname();
                } else {
                    title = activity.getString(R.string.ROSTER_emergency_str240);
                }
                RosterStudentDetailsDialog.Builder builder = new RosterStudentDetailsDialog.Builder(activity);
                builder.setTitle(title);
                builder.setNegativeHidden(true);
                builder.setPositiveButton(R.string.ok,
                        new CloseGuardianDetailsListener(this));

                // Without a contact list, the name and phone from message 7 form a one-entry list;
                // when both are blank the dialog opens with an empty list.
                if (activity.contactorName.trim().equals("") && activity.contactPhone.trim().equals("")) {
                    List<Contact> contacts = new ArrayList<>();
                    activity.detailsDialog = builder.create(contacts, activity.currentStudent,
                            activity.viewWidth, activity.viewHeight);
                    activity.detailsDialog.show();
                } else {
                    List<Contact> contacts = new ArrayList<>();
                    Contact contact = new Contact();
                    contact.setName(activity.contactorName);
                    contact.setShortNumber(activity.contactPhone);
                    contact.setNickname("");
                    contacts.add(contact);
                    activity.detailsDialog = builder.create(contacts, activity.currentStudent,
                            activity.viewWidth, activity.viewHeight);
                    activity.detailsDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached by every code except those that return early above.
        super.handleMessage(msg);
    }
}
