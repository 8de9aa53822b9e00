/*
 * Runs on LoginActivity's thread pool and collects every course section the chosen student belongs
 * to, across all staff of the student's school. For each staff member allowed by the roster mode,
 * it asks RosterManager for that staff member's sections and keeps those where RosterDatabase
 * lists the student, dropping repeats. The sorted sections are stored on the student. Online, the
 * guardian and medical info is then requested and returns through the activity's callback as
 * message 15; offline, ShowStudentDetailsTask opens the details dialog on the UI thread.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.LocationInfo2;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SearchStudentsTask implements Runnable {
    final RosterHandler handler;
    /**
     * The student sent with message 7; its email serves as the student id in the database check
     * and in the request.
     */
    final ContactInfo contact;

    SearchStudentsTask(RosterHandler hnd, ContactInfo contact) {
        handler = hnd;
        this.contact = contact;
    }

    @Override
    public void run() {
        List<LocationInfo2> sections = new ArrayList<>();
        RosterDatabase rosterDatabase = new RosterDatabase();

        RosterManager rosterManager = RosterManager.getInstance();
        List<SchoolContact> staffs = rosterManager.getAllStaffsForSchool(contact.getSchoolId());
        // Keys are course name, period, room and staff id run together; a section already seen
        // under the same key is not added twice.
        Map<String, String> courseMap = new HashMap<>();
        for (int i = 0; i < staffs.size(); i++) {
            SchoolContact staffContact = staffs.get(i);

            try {
                int isRosterBySchool = AppSettings.defaultIndex;
                // Mode 1 keeps only the user's own staff record, and only in schools found in
                // RosterReader.studentRosters; every other staff member is skipped.
                if (isRosterBySchool == 1) {
                    List<String> permissionSchoolIds = new ArrayList<>();
                    try {
                        for (int j = 0; j < RosterReader.studentRosters.size(); j++) {
                            permissionSchoolIds.add(RosterReader.studentRosters.get(j).getSchoolId());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Logger.debug("cg", "permissionSchoolIds=" + permissionSchoolIds.size() + " staff="
                            + staffContact + " myStaffId=" + BackgroundViewModel.businessUser.getStaffId());
                    // The empty branch keeps the staff member; only the else branch skips it.
                    if (permissionSchoolIds.contains(staffContact.getSchoolId()) &&
                            staffContact.getStaffId().equals(BackgroundViewModel.businessUser.getStaffId())) {
                    } else {
                        Logger.debug("cg", "permissionSchoolIds continue 1");
                        continue;
                    }
                } else if (isRosterBySchool == 2) {
                    // Mode 2 splits the rosters into shared and normal schools: in a shared school
                    // only the user's own sections are kept, while in any other school every staff
                    // member passes. Other mode values apply no filter.
                    List<String> normalSchoolIds = new ArrayList<>();
                    List<String> permissionSchoolIds = new ArrayList<>();
                    try {
                        for (int j = 0; j < RosterReader.studentRosters.size(); j++) {
                            if (!RosterReader.studentRosters.get(j).isSharedSchool()) {
                                normalSchoolIds.add(RosterReader.studentRosters.get(j).getSchoolId());
                            } else {
                                permissionSchoolIds.add(RosterReader.studentRosters.get(j).getSchoolId());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Logger.debug("cg", "permissionSchoolIds=" + permissionSchoolIds.size()
                            + " myStaffId=" + BackgroundViewModel.businessUser.getStaffId());
                    if (permissionSchoolIds.contains(staffContact.getSchoolId()) &&
                            !staffContact.getStaffId().equals(BackgroundViewModel.businessUser.getStaffId())) {
                        Logger.debug("cg", "permissionSchoolIds continue 2");
                        continue;
                    }
                }
            } catch (Exception ex) {
                // If filtering throws, for example on a null staff id, the error is logged and the
                // staff member is kept, not skipped.
                DebugLog.log("searchStudent", "error2=" + ex.toString());
                ex.printStackTrace();
            }

            List<SchoolContact> tmpSections = rosterManager.getSections(staffContact.getSchoolId(),
                    staffContact.getStaffId(), staffContact.getStaffFirstName(), staffContact.getStaffLastName());
            for (int k = 0; k < tmpSections.size(); k++) {
                SchoolContact tmpSection = tmpSections.get(k);

                // Membership is tested by account, school, staff, section and the student's email.
                if (rosterDatabase.isStudentExistsBySectionId(Constants.account,
                        staffContact.getSchoolId(), staffContact.getStaffId(),
                        tmpSection.getSectionId(), "", contact.getEmail())) {
                    // LocationInfo2 fields hold the section data: city is the course name,
                    // province the period, district the room and street the staff's street.
                    LocationInfo2 section = new LocationInfo2();
                    section.setCity(tmpSection.getCourseName());
                    section.setProvince(tmpSection.getPeriod());
                    section.setDistrict(tmpSection.getRoom());
                    section.setStreet(staffContact.getStreet());
                    // The check and the put use the same key, so a teacher listing one course
                    // twice yields one entry.
                    if (courseMap.get(tmpSection.getCourseName() + tmpSection.getPeriod()
                            + tmpSection.getRoom() + staffContact.getStaffId()) == null) {
                        sections.add(section);
                        courseMap.put(tmpSection.getCourseName() + tmpSection.getPeriod()
                                + tmpSection.getRoom() + staffContact.getStaffId(), "");
                    }
                }
            }
        }

        // The order comes from SortUtils.courseComparator.
        Collections.sort(sections, SortUtils.courseComparator);

        contact.setMembers(sections);

        // Online, currentStudent is set again, and the reply to this request arrives through the
        // activity's HttpCallback as message 15.
        if (!Constants.isOffline) {
            handler.activity.currentStudent = contact;
            String studentId = handler.activity.currentStudent.getEmail();
            // Needs ChatActivity.currentGroup2 to be set, since its group id goes into the
            // request.
            handler.activity.httpUtils.getStudentGuardianMedialInfo(ChatActivity.currentGroup2.getGroupId(),
                    Constants.shortNum, "", studentId);
        } else {
            // This runs on a pool thread, so the dialog is opened through runOnUiThread.
            handler.activity.runOnUiThread(new ShowStudentDetailsTask(this));
        }
    }
}
