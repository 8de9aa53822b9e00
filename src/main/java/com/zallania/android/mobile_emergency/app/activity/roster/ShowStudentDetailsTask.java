/*
 * Builds and shows the student details dialog on the UI thread for the offline path of
 * SearchStudentsTask. It first checks that the waiting dialog is still up for the same student and
 * that no details dialog is open, then lists emergency contacts parsed from the student's subtitle
 * JSON, or falls back to the single name and phone stored from message 7. The steps mirror
 * RosterHandler's message 15, without a server reply.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.jalsatec.dialog.RosterStudentDetailsDialog;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ShowStudentDetailsTask implements Runnable {
    /**
     * Source of the student and of the handler, and through the handler of the activity whose
     * dialogs and fields are read.
     */
    final SearchStudentsTask searchTask;

    ShowStudentDetailsTask(SearchStudentsTask task) {
        searchTask = task;
    }

    @Override
    public void run() {
        // Any one of these means the request is out of date or already served: the waiting dialog
        // was closed, a different student is current (the dialog text no longer equals the current
        // email) or details are already showing. Nothing is shown then.
        if (searchTask.handler.activity.guardianDialog == null || !searchTask.handler.activity.guardianDialog.isShowing() ||
                searchTask.handler.activity.currentStudent == null ||
                !searchTask.handler.activity.guardianDialog.getText().equals(searchTask.handler.activity.currentStudent.getEmail())
                || (searchTask.handler.activity.detailsDialog != null && searchTask.handler.activity.detailsDialog.isShowing())) {
            return;
        }

        // The waiting dialog is closed before the details dialog opens.
        searchTask.handler.activity.guardianDialog.dismiss();
        ContactInfo student = searchTask.contact;
        String title = "";
        if (student != null) {
            // The subtitle is a JSON array of objects with PHONE, NAME and RELATIONSHIP; optString
            // turns a missing key into "", so an object without PHONE still yields a contact.
            String allEmergencyContact = student.getSubtitle();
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
                        Contact contact = new Contact();
                        contact.setName(nameString);
                        contact.setShortNumber(phoneString);
                        // The relationship goes into nickname because the relation comparator
                        // reads nickname for its weights.
                        contact.setNickname(relationString);
                        contacts.add(contact);
                    }
                    // Orders mother, father, parent, then others, by name within each group.
                    Collections.sort(contacts, StudentsActivity.getContactComparator());
                    Logger.debug("lujingang", "allEmergencyContact  contacts.size=" + contacts.size());
                    title = student.getNickname();
                    RosterStudentDetailsDialog.Builder builder = new RosterStudentDetailsDialog.Builder(searchTask.handler.activity);
                    builder.setTitle(title);
                    builder.setNegativeHidden(true);
                    builder.setPositiveButton(R.string.ok,
                            new CloseDetailsListener(this));

                    searchTask.handler.activity.detailsDialog = builder.create(contacts, student,
                            searchTask.handler.activity.viewWidth, searchTask.handler.activity.viewHeight);
                    searchTask.handler.activity.detailsDialog.show();
                } catch (Exception e) {
                    // A parse error only logs, and the method returns without any dialog.
                    try {
                        Logger.debug("lujingang", "allEmergencyContact  error1" + e.toString() + e.getMessage());
                    } catch (Exception ex) {
                        Logger.debug("lujingang", "allEmergencyContact  error2");
                        ex.printStackTrace();
                    }
                }
                // A non-empty subtitle ends the method here whether or not the dialog opened.
                return;
            }
        }

        if (student != null) {
            title = student.getNickname();
        } else {
            // A null student gets the generic title string.
            title = searchTask.handler.activity.getString(R.string.ROSTER_emergency_str240);
        }
        RosterStudentDetailsDialog.Builder builder = new RosterStudentDetailsDialog.Builder(searchTask.handler.activity);
        builder.setTitle(title);
        builder.setNegativeHidden(true);
        builder.setPositiveButton(R.string.ok,
                new CloseEmptyDetailsListener(this));

        // Both blank gives an empty contact list; otherwise the message 7 name and phone form one
        // contact with an empty relationship.
        if (searchTask.handler.activity.contactorName.trim().equals("") &&
                searchTask.handler.activity.contactPhone.trim().equals("")) {
            List<Contact> contacts = new ArrayList<>();
            // The dialog gets currentStudent rather than the task's contact; the guard above
            // ensured both have the same email.
            searchTask.handler.activity.detailsDialog = builder.create(contacts, searchTask.handler.activity.currentStudent,
                    searchTask.handler.activity.viewWidth, searchTask.handler.activity.viewHeight);
            searchTask.handler.activity.detailsDialog.show();
        } else {
            List<Contact> contacts = new ArrayList<>();
            Contact contact = new Contact();
            contact.setName(searchTask.handler.activity.contactorName);
            contact.setShortNumber(searchTask.handler.activity.contactPhone);
            contact.setNickname("");
            contacts.add(contact);
            searchTask.handler.activity.detailsDialog = builder.create(contacts, searchTask.handler.activity.currentStudent,
                    searchTask.handler.activity.viewWidth, searchTask.handler.activity.viewHeight);
            searchTask.handler.activity.detailsDialog.show();
        }
    }
}
