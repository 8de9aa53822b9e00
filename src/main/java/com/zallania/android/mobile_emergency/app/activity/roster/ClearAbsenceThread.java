/*
 * Runs on a background thread and unchecks every student in PeriodActivity's shared list, stopping
 * early if StudentsActivity.checkCancelled is set, then raises the activity's absenceCheckDone
 * flag. A null entry, or an exception on one entry, is skipped and the walk goes on.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import com.zallania.android.mobile_emergency.app.entity.ContactInfo;

class ClearAbsenceThread extends Thread {
    final RosterHandler handler;

    ClearAbsenceThread(RosterHandler hnd) {
        handler = hnd;
    }

    public void run() {
        for (int i = 0; i < PeriodActivity.students.size(); i++) {
            if (StudentsActivity.checkCancelled) {
                break;
            }

            try {
                ContactInfo student = PeriodActivity.students.get(i);
                if (student != null && student.isOnline()) {
                    PeriodActivity.students.get(i).setOnline(false);
                }
            } catch (Exception ex) {
            }
        }

        handler.activity.absenceCheckDone = true;

        super.run();
    }
}
