/*
 * Runs on a background thread after a successful roster send: it unchecks every student in memory,
 * stores the unchecked state for this section and period in RosterDatabase while
 * Constants.mContext is set, then posts message 4 so that RosterHandler closes the sending dialog
 * and shows the completion dialog.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.jalsatec.utils.Constants;

class ClearAttendanceThread extends Thread {
    final RosterHandler handler;

    ClearAttendanceThread(RosterHandler hnd) {
        handler = hnd;
    }

    public void run() {
        for (int i = 0; i < PeriodActivity.students.size(); i++) {
            PeriodActivity.students.get(i).setOnline(false);
        }

        if (Constants.mContext != null) {
            RosterDatabase rosterDatabase = new RosterDatabase();
            rosterDatabase.updateStudentSelectedBySection(Constants.account, handler.activity.schoolId, handler.activity.staffId,
                    handler.activity.sectionId, handler.activity.period, false);
        }

        StudentsActivity.messageHandler.sendEmptyMessage(4);

        super.run();
    }
}
