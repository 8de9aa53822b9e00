/*
 * Runs on a background thread and walks PeriodActivity's shared student list, marking students as
 * checked (online) unless a matching absence record is dated today. Absence records come from the
 * activity's studentMap, keyed by display name, email and student number. The walk stops early
 * once StudentsActivity.checkCancelled is set, and the activity's absenceCheckDone flag is raised
 * when the walk ends, whether it finished or was cancelled.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import com.zallania.android.mobile_emergency.app.entity.ContactInfo;

import logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

class AbsenceCheckThread extends Thread {
    final RosterHandler handler;

    AbsenceCheckThread(RosterHandler hnd) {
        handler = hnd;
    }

    public void run() {
        for (int i = 0; i < PeriodActivity.students.size(); i++) {
            try {
                if (StudentsActivity.checkCancelled) {
                    break;
                }

                ContactInfo student = PeriodActivity.students.get(i);

                // Extra info may end in a bracketed part, and only the text before the first "("
                // is kept: "1234(A)" yields "1234". If the text starts with "(", the index is 0
                // and the text is left as it is.
                String studentNumber = "" + student.getExtraInfo();
                try {
                    if (studentNumber.indexOf("(") > 0) {
                        studentNumber = studentNumber.substring(0, studentNumber.indexOf("("));
                    }
                } catch (Exception e) {
                    studentNumber = "";
                }

                boolean isAbsence = false;
                // The key joins name, email and number, then trims and lower-cases the whole, so
                // it must be built the same way studentMap was filled.
                String studentKey = (student.getDisplayName() +
                        student.getEmail() +
                        studentNumber).trim().toLowerCase();
                ContactInfo absenceStudent = handler.activity.studentMap.get(studentKey);
                // A key hit only counts when the student's extra info also contains the record's
                // department; the record's full name is read as the absence date.
                if (absenceStudent != null &&
                        student.getExtraInfo().contains(absenceStudent.getDepartment())) {
                    String absenceDate = absenceStudent.getFullName();
                    isAbsence = true;
                    Date date = new Date();
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy/MM/dd");
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyyMMdd");
                    String today1 = dateFormat1.format(date);
                    String today2 = dateFormat2.format(date);
                    String today3 = dateFormat3.format(date);
                    Logger.debug("lujingang", "absenceDate=" + absenceDate);
                    // Today is formatted with slashes, with dashes and with no separator, so a
                    // record in any of these three forms matches; a match skips the student,
                    // leaving it unchecked.
                    if (absenceDate.equals(today1) || absenceDate.equals(today2) || absenceDate.equals(today3)) {
                        isAbsence = false;
                        Logger.debug("lujingang", "absenceDate=" + absenceDate + "isAbsence=" + isAbsence);
                        continue;
                    }
                }

                // Every other student, with or without a record, ends up checked.
                if (!student.isOnline()) {
                    PeriodActivity.students.get(i).setOnline(true);
                }
            } catch (Exception ex) {
            }
        }

        handler.activity.absenceCheckDone = true;

        super.run();
    }
}
