/*
 * Builds, on a worker thread, the list of places where a searched student appears, then starts the
 * contact-details step. It walks each staff record of the student's school and keeps or skips it
 * by the AppSettings.defaultIndex permission mode. For each kept staff it adds one LocationInfo2
 * per section that holds the student's email, with duplicates of place and staff removed. The
 * sorted list is stored on the contact. When online, the activity then requests guardian and
 * medical info and its HTTP callback shows the dialog; when offline, ShowDetailsRunnable is posted
 * to the UI thread at once.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.LocationInfo2;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SearchStudentsRunnable implements Runnable {
    /**
     * Started by StudentSearchActivity.showStudentContacts on its thread pool; name and phone
     * become the fallback contact when the student's subtitle holds no contacts.
     */
    SearchStudentsRunnable(StudentSearchActivity activity, ContactInfo contact, String name, String phone) {
        this.activity = activity;
        this.contact = contact;
        this.name = name;
        this.phone = phone;
    }

    final StudentSearchActivity
            activity;
    final ContactInfo contact;

    public void run() {
        final List<LocationInfo2> studentSchoolList = new ArrayList<>();
        RosterDatabase dbHelper = new RosterDatabase();
        RosterManager manager = RosterManager.getInstance();
        List<SchoolContact> staffs = manager.getAllStaffsForSchool(contact.getSchoolId());
        // Records the keys already added to studentSchoolList; the value is unused, and only the
        // presence of a key matters.
        Map<String, String> temp = new HashMap<>();
        for (int j = 0; j < staffs.size(); j++) {
            SchoolContact staff = staffs.get(j);
            try {
                // Mode 1 keeps only the signed-in user's own staff records, and only in schools
                // listed in RosterReader.studentRosters.
                if(AppSettings.defaultIndex == 1) {
                    List<String> permissionSchoolIds = new ArrayList<>();
                    try {
                        for (int k = 0; k < RosterReader.studentRosters.size(); k++) {
                            permissionSchoolIds.add(RosterReader.studentRosters.get(k).getSchoolId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    logging.Logger.log("cg", "permissionSchoolIds="+ permissionSchoolIds.size() +  " staff=" + staff + " myStaffId=" + BackgroundViewModel.businessUser.getUserId());
                    if(!permissionSchoolIds.contains(staff.getSchoolId()) || !staff.getStaffId().equals(BackgroundViewModel.businessUser.getUserId())){
                        logging.Logger.log("cg", "permissionSchoolIds continue 1");
                        continue;
                    }
                }else if(AppSettings.defaultIndex == 2) {
                    List<String> permissionSchoolIds = new ArrayList<>();
                    List<String> primarySchoolIds = new ArrayList<>();
                    try {
                        for (int k = 0; k < RosterReader.studentRosters.size(); k++) {
                            if(!RosterReader.studentRosters.get(k).isPrimary()) {
                                permissionSchoolIds.add(RosterReader.studentRosters.get(k).getSchoolId());
                            }else{
                                primarySchoolIds.add(RosterReader.studentRosters.get(k).getSchoolId());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    logging.Logger.log("cg", "permissionSchoolIds="+ primarySchoolIds.size() +   " myStaffId=" + BackgroundViewModel.businessUser.getUserId());
                    if(primarySchoolIds.contains(staff.getSchoolId()) && !staff.getStaffId().equals(BackgroundViewModel.businessUser.getUserId())){
                        logging.Logger.log("cg", "permissionSchoolIds continue 2");
                        continue;
                    }
                }
            } catch (Exception e) {
                logging.DebugLog.log("searchStudent", "error1=" + e.toString());
                e.printStackTrace();
            }

            List<SchoolContact> classes = manager.getSections(staff.getSchoolId(), staff.getStaffId(), staff.getGradeCode(), staff.getClassCode());
            for (int k = 0; k < classes.size(); k++) {
                SchoolContact s = classes.get(k);
                // Skips sections that hold no student with this email under the current account,
                // school and staff.
                if (!dbHelper.isStudentExistsBySectionId(Constants.account, staff.getSchoolId(), staff.getStaffId(), s.getSectionId(), "", contact.getEmail())) {
                    continue;
                }
                LocationInfo2 locationBox = new LocationInfo2();
                locationBox.setCity(s.getCity());
                locationBox.setProvince(s.getProvince());
                locationBox.setDistrict(s.getDistrict());
                locationBox.setStreet(staff.getStreetName());
                // Example: two sections with the same city, province and district under one staff
                // give one entry, but under two different staffs they give two.
                if (temp.get(s.getCity() + s.getProvince() + s.getDistrict() + staff.getStaffId()) == null) {
                    studentSchoolList.add(locationBox);
                    temp.put(s.getCity() + s.getProvince() + s.getDistrict() + staff.getStaffId(), "");
                }
            }
        }
        Collections.sort(studentSchoolList, SortUtils.courseComparator);
        contact.setStudentList(studentSchoolList);

        // currentStudent is set before the request so that the callback's check against the
        // loading dialog text matches this student's email.
        if (!Constants.isOffline) {
            activity.currentStudent = contact;
            String email = contact.getEmail();
            activity.httpUtils.getStudentGuardianMedialInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, "", email);
        } else {
            activity.runOnUiThread(new ShowDetailsRunnable(SearchStudentsRunnable.this));
        }
    }

    final String name, phone;
}
