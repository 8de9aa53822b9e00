/*
 * Shows the emergency-contact details dialog for the searched student on the UI thread; it is used
 * in offline mode after SearchStudentsRunnable finishes. It first checks that the loading dialog
 * opened by StudentSearchActivity.showStudentContacts still shows this student's email, so a stale
 * or cancelled search shows nothing. Contacts come from the JSON array in the student's subtitle.
 * Without one, a single contact made from the searched name and phone is shown, or an empty list
 * if both are blank. The new dialog is kept in the activity's detailsDialog field, and its showing
 * state blocks a second dialog.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.dialog.RosterStudentDetailsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ShowDetailsRunnable implements Runnable {
    ShowDetailsRunnable(SearchStudentsRunnable outer) {
        this.outer = outer;
    }

    /**
     * Supplies the activity, the student contact, and the fallback name and phone.
     */
    final SearchStudentsRunnable
            outer;

    @Override
    public void run() {
        // Example: if the user cancelled the loading dialog or started a search for another
        // student, the dialog text no longer equals currentStudent's email, and the run ends here.
        if (outer.activity.loadingDialog == null || !outer.activity.loadingDialog.isShowing() || outer.activity.currentStudent == null || !outer.activity.loadingDialog.getText().equals(outer.activity.currentStudent.getEmail())) {
            return;
        }
        if (outer.activity.detailsDialog != null && outer.activity.detailsDialog.isShowing()) {
            return;
        }
        // Reached only after both guards pass, so an open details dialog leaves the loading dialog
        // showing.
        outer.activity.loadingDialog.dismiss();
        String allEmergencyContact = null;
        if (outer.contact != null) {
            allEmergencyContact = outer.contact.getSubtitle();
            logging.Logger.log("jdoe", "allEmergencyContact=" + allEmergencyContact);
            // A non-empty subtitle is parsed as the contact array. A missing key reads as "";
            // any parse error is logged, and no dialog appears.
            if (allEmergencyContact != null && !allEmergencyContact.equals("")) {
                try {
                    JSONArray array = new JSONArray(allEmergencyContact);
                    List<Contact> contacts = new ArrayList<>();
                    String name = "";
                    String phone = "";
                    String tag = "";
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        phone = object.optString("PHONE");
                        name = object.optString("NAME");
                        tag = object.optString("RELATIONSHIP");
                        Contact contact = new Contact();
                        contact.setName(name);
                        contact.setShortNumber(phone);
                        contact.setNickname(tag);
                        contacts.add(contact);
                    }
                    // Sorts mother first, then father, then parent, then all others, with each
                    // group ordered by name, using the activity's shared comparator.
                    Collections.sort(contacts, StudentSearchActivity.getSortComparator());
                    logging.Logger.log("jdoe", "allEmergencyContact  contacts.size=" + contacts.size());
                    String studentName = outer.contact.getNickname();
                    // setup the alert builder
                    final RosterStudentDetailsDialog.Builder builder =
                            new RosterStudentDetailsDialog.Builder(outer.activity);
                    builder.setTitle(studentName);
                    builder.setNegativeHidden(true);
                    // add a button
                    builder.setPositiveButton(R.string.ok,
                            new DismissClickListener(ShowDetailsRunnable.this));
                    // create and show the alert dialog
                    outer.activity.detailsDialog = builder.create(contacts, outer.contact, outer.activity.rootWidth, outer.activity.rootHeight);
                    outer.activity.detailsDialog.show();
                } catch (Exception e) {
                    try {
                        logging.Logger.log("jdoe", "allEmergencyContact  error1" + e.toString() + e.getMessage());
                    } catch (Exception e1) {
                        logging.Logger.log("jdoe", "allEmergencyContact  error2");
                        e1.printStackTrace();
                    }
                }
                // Returns after the subtitle path whether or not parsing succeeded, so the
                // fallback dialog never follows a subtitle that fails to parse.
                return;
            }
        }
        // The title falls back to a string resource only when the contact is null.
        String studentName = outer.contact != null ? outer.contact.getNickname() : outer.activity.getString(R.string.ROSTER_emergency_str240);
        // setup the alert builder
        final RosterStudentDetailsDialog.Builder builder =
                new RosterStudentDetailsDialog.Builder(outer.activity);
        builder.setTitle(studentName);
        builder.setNegativeHidden(true);
        // add a button
        builder.setPositiveButton(R.string.ok,
                new DismissClickListener2(ShowDetailsRunnable.this));
        // create and show the alert dialog
        if (outer.name.trim().equals("") && outer.phone.trim().equals("")) {
            ArrayList<Contact> list = new ArrayList<>();
            outer.activity.detailsDialog = builder.create(list, outer.activity.currentStudent, outer.activity.rootWidth, outer.activity.rootHeight);
            outer.activity.detailsDialog.show();
        } else {
            List<Contact> contacts = new ArrayList<>();
            Contact contact = new Contact();
            contact.setName(outer.name);
            contact.setShortNumber(outer.phone);
            contact.setNickname("");
            contacts.add(contact);
            outer.activity.detailsDialog = builder.create(contacts, outer.activity.currentStudent, outer.activity.rootWidth, outer.activity.rootHeight);
            outer.activity.detailsDialog.show();
        }
    }
}
