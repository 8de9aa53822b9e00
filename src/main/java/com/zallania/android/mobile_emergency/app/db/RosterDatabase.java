/*
 * Keeps a per-account school roster in SQLite and serves it back as tree nodes and student
 * records. Six tables hold schools, staff, sections, section enrolments, grades and grade
 * students, and every row carries the account string. Insert methods store lists of SchoolContact
 * nodes. Read methods turn cursor rows into SchoolContact nodes (level 0 school, level 1 staff or
 * grade, level 2 section or student) or into ContactInfo records. Update and delete methods change
 * or remove rows by account and school. Every database method runs inside a synchronized block on
 * the helper object, and two static flags, updating and allSelected, are shared by all instances
 * and set by the selection methods.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.DebugLog;
import logging.Logger;

public class RosterDatabase {
    /**
     * Supplies every database handle and is also the monitor for all synchronized blocks in this
     * class; it is assigned once in the constructor and never replaced.
     */
    private CrisisDbHelper dbHelper = null;

    /**
     * Static, so every instance and caller sees one value. It is true only while
     * updateOneStudentSelected or updateStudentSelectedBySection is inside its update step; both
     * lower it after their inner catch, so an exception in the update still leaves it false.
     */
    public static boolean updating = false;
    /**
     * Static result flag of getSelectedSectionStudents: that method first sets it to true, then
     * clears it for any distinct student whose isSelected value is not "1". It stays true for a
     * section with no rows. Read it only after that call returns.
     */
    public static boolean allSelected = true;

    /**
     * Tag for the log calls in searchRosterStudents, getSelectedStudentsTree and
     * getStaffPermissionUnit; the other methods log under a literal tag.
     */
    final String logTag = "RosterDB";

    public RosterDatabase() {
        // The helper is obtained with the application instance as its context, so this constructor
        // needs that instance to exist.
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Returns true when at least one rosterSchoolTable row matches both the account and the school
     * id. It returns false when no row matches, and duplicate rows give the same answer.
     */
    public boolean isSchoolExists(String schoolId, String account) {
        boolean isExit = false;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from rosterSchoolTable where account=? and schoolId=?", new String[]{account, schoolId});
            // The loop body runs at most once: the first row sets the flag and breaks, so the
            // cursor is never read past its first row.
            while(cursor.moveToNext()){
                isExit = true;
                break;
            }
            cursor.close();
            db.close();
        }
        return isExit;
    }

    /**
     * The query matches on account, school, staff, section and student only. An enrolment of that
     * student in the section under any period therefore counts. The period argument appears only
     * in the log line.
     */
    public boolean isStudentExistsBySectionId(String account, String schoolId, String staffId, String sectionId, String period, String studentId) {
        Logger.log("jdoe", "schoolId=" + schoolId + "staffId=" + staffId + "sectionId=" + sectionId + "myPeriod=" + period);
        boolean isExit = false;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from rosterSectionStudentTable where account=? and schoolId=? and staffId=? and sectionId=? and studentId=? ", new String[]{account, schoolId, staffId, sectionId, studentId});
            while(cursor.moveToNext()){
                isExit = true;
                break;
            }
            cursor.close();
            db.close();
            Logger.log("isStudentExitsBySectionId", "isExit=" + isExit);
        }
        return isExit;
    }

    /**
     * Sorts the list in place, ascending by the integer value of each node's sortTag, by comparing
     * every position i with every later position j and swapping when i is larger. Example: tags
     * "10", "2", "7". At i=0, 10 against 2 swaps, giving "2", "10", "7", and 2 against 7 keeps. At
     * i=1, 10 against 7 swaps, giving "2", "7", "10". A null or non-integer tag makes parseInt
     * throw. The catch then ends the sort silently, and the list stays in whatever order it had
     * reached.
     */
    public void sortByNumericId(List<SchoolContact> treeNodes) {

        try {
            for (int i = 0; i < treeNodes.size(); i++) {
                for (int j = i + 1; j <= treeNodes.size() - 1; j++) {
                    // Only a strictly greater tag causes a swap, so equal tags are left where the
                    // earlier passes put them.
                    if (Integer.parseInt(treeNodes.get(i).getSortTag()) > Integer.parseInt(treeNodes.get(j).getSortTag())) {
                        SchoolContact node = treeNodes.get(i);
                        treeNodes.set(i, treeNodes.get(j));
                        treeNodes.set(j, node);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds leaf nodes (level 2, not folders) for every student of one grade in one school,
     * ordered case-insensitively by the full name column. Each node gets the grade id, student id,
     * first and last names and the emergency-contact string. An empty list comes back when nothing
     * matches.
     */
    public List<SchoolContact> getGradeStudentNodes(String selectedSchoolId, String selectedGradeId, String account) {
        Logger.log("jdoe", "selectedSchoolId=" + selectedSchoolId + "selectedGradeId=" + selectedGradeId);
        List<SchoolContact> treeNodes = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // All three filters come in as bound parameters, so no value is spliced into the SQL
            // text.
            Cursor cursor = db.rawQuery("select * from rosterGradeStudentTable where account=? AND schoolId=? AND gradeId=? order by lower(name)", new String[]{account, selectedSchoolId, selectedGradeId});
            while (cursor.moveToNext()) {
                String schoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
                String gradeId = cursor.getString(cursor.getColumnIndex("gradeId"));
                String studentName = cursor.getString(cursor.getColumnIndex("name"));
                String myDays = cursor.getString(cursor.getColumnIndex("allemergencycontactors"));
                String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                // The node's display name is the stored full name, not a join of the first and
                // last name columns.
                SchoolContact student =  new SchoolContact(studentName);
                student.setAllEmergencyContactors(myDays);
                student.setGradeId(gradeId);
                student.setStudentId(studentId);
                student.setFirstName(firstName);
                student.setLastName(lastName);
                student.setLevel(2);
                student.setFolder(false);
                treeNodes.add(student);
            }
            cursor.close();
            db.close();
        }
        Logger.log("jdoe", "selectedSchoolId=" + selectedSchoolId + "selectedGradeId=" + selectedGradeId + "students.size=" + treeNodes.size());
        return treeNodes;
    }

    /**
     * Runs the same query as getGradeStudentNodes and returns ContactInfo records instead of tree
     * nodes. The row's school id is copied into both schoolId and fileId, so later code can use
     * either field to reach the school.
     */
    public List<ContactInfo> getGradeStudents(String selectedSchoolId, String selectedGradeId, String account) {
        Logger.log("jdoe", "selectedSchoolId=" + selectedSchoolId + "selectedGradeId=" + selectedGradeId);
        List<ContactInfo> students = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from rosterGradeStudentTable where account=? AND schoolId=? AND gradeId=? order by lower(name)", new String[]{account, selectedSchoolId, selectedGradeId});
            while (cursor.moveToNext()) {
                String schoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
                String gradeId = cursor.getString(cursor.getColumnIndex("gradeId"));
                String studentName = cursor.getString(cursor.getColumnIndex("name"));
                String myDays = cursor.getString(cursor.getColumnIndex("allemergencycontactors"));
                String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                ContactInfo student =  new ContactInfo();
                student.setAllEmergencyContactors(myDays);
                student.setSchoolId(schoolId);
                // fileId and schoolId receive the same value here and in every other ContactInfo
                // builder in this class.
                student.setFileId(schoolId);
                student.setGradeId(gradeId);
                student.setStudentId(studentId);
                student.setStudentName(studentName);
                student.setFirstName(firstName);
                student.setLastName(lastName);
                students.add(student);
            }
            cursor.close();
            db.close();
        }
        Logger.log("jdoe", "selectedSchoolId=" + selectedSchoolId + "selectedGradeId=" + selectedGradeId + "students.size=" + students.size());
        return students;
    }

    /**
     * Lists the distinct students enrolled in one section of one staff member, enriched with name,
     * grade and contacts from the grade-student table, and records in the static allSelected
     * whether they are all selected. The LEFT JOIN keeps enrolments that have no grade-student
     * row. Their name, grade and contact columns come back null, and because SQLite sorts NULL
     * first in ascending order, those rows lead the list.
     */
    public List<ContactInfo> getSelectedSectionStudents(String account, String schoolId, String staffId, String sectionId, String myPeriod) {
        // Reset before the query so the flag reflects only this section; the loop can only lower
        // it.
        allSelected = true;
        Logger.log("jdoe", "schoolId=" + schoolId + "staffId=" + staffId + "sectionId=" + sectionId + "myPeriod=" + myPeriod);
        List<ContactInfo> students = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Tracks student ids already emitted. A student enrolled in the section under several
            // periods yields one row per enrolment, and only the first row in name order is kept.
            Map<String, String> studentIdMap = new HashMap<>();
            // Binding order must match the placeholders: the enrolment subquery takes account,
            // school, staff and section, and the grade-student subquery takes account and school
            // again.
            Cursor cursor = db.rawQuery("select * from " + "(select * from rosterSectionStudentTable where account=? and schoolId=? and staffId=? and sectionId=? ) AS t1"
                    + " LEFT  JOIN " + "(select * from rosterGradeStudentTable where account=? and schoolId=? ) AS t2" + " ON t1.studentId=t2.studentId" + " order by lower(t2.name) ASC ", new String[]{account, schoolId, staffId, sectionId, account, schoolId});
            while (cursor.moveToNext()) {
                String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
                String sSchoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
                String gradeId = cursor.getString(cursor.getColumnIndex("gradeId"));
                String studentName = cursor.getString(cursor.getColumnIndex("name"));
                String myDays = cursor.getString(cursor.getColumnIndex("allemergencycontactors"));
                String isSelected = cursor.getString(cursor.getColumnIndex("isSelected"));
                String period = cursor.getString(cursor.getColumnIndex("period"));
                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                // The +"" turns a null student id into the key "null", so all rows without an id
                // collapse into one record. The surviving row decides the period and the selection
                // state for that student.
                if (studentIdMap.get(studentId+"") == null) {
                    studentIdMap.put(studentId+"", studentId+"");
                    ContactInfo student =  new ContactInfo();
                    student.setAllEmergencyContactors(myDays);
                    student.setFileId(schoolId);
                    student.setSchoolId(schoolId);
                    student.setGradeId(gradeId);
                    student.setStudentId(studentId);
                    student.setStudentName(studentName);
                    student.setStaffId(staffId);
                    student.setPeriod(period);
                    student.setSectionId(sectionId);
                    student.setFirstName(firstName);
                    student.setLastName(lastName);
                    // The isSelected column comes from the enrolment table, where
                    // insertSectionStudents writes "1" or "0". Any value other than "1" leaves the
                    // record unselected and clears allSelected. Example: three distinct students
                    // with "1", "0", "1" give three records, only the first and third selected,
                    // and allSelected false.
                    if(isSelected.equals("1")) {
                        student.setSelected(true);
                    } else {
                        allSelected = false;
                    }
                    students.add(student);
                    Logger.log("jdoe", "studentId=" + studentId + "isSelected=" + isSelected);
                }
            }
            cursor.close();
            db.close();
            Logger.log("jdoe", "students.size=" + students.size());
        }
        return students;
    }

    /**
     * Substring search inside one school. The search text is wrapped in % on both sides and
     * matched against the lower-cased first name, last name and full name. Any of the three
     * matching includes the row. Results are ordered by lower-cased name.
     */
    public List<ContactInfo> searchGradeStudents(String selectedSchoolId, String account, String searchName) {
        Logger.log("jdoe", "searchRosterStudents selectedSchoolId=" + selectedSchoolId);
        List<ContactInfo> students = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The text is not escaped, so a % or _ typed by the user works as a LIKE wildcard. An
            // empty search text gives "%%", which matches every non-null value.
            String likePattern = "%" + searchName + "%";
            // SQLite's LIKE already ignores case for ASCII letters, so a search in capitals still
            // finds lower-case names.
            Cursor cursor = db.rawQuery("select * from rosterGradeStudentTable where account=? AND schoolId=?   and (lower(firstName) like ? or lower(lastName) like ?  or lower(name) like ?) order by lower(name)", new String[]{account, selectedSchoolId, likePattern, likePattern, likePattern});
            while (cursor.moveToNext()) {
                String schoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
                String gradeId = cursor.getString(cursor.getColumnIndex("gradeId"));
                String studentName = cursor.getString(cursor.getColumnIndex("name"));
                String myDays = cursor.getString(cursor.getColumnIndex("allemergencycontactors"));
                String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                ContactInfo student =  new ContactInfo();
                student.setAllEmergencyContactors(myDays);
                student.setSchoolId(schoolId);
                student.setFileId(schoolId);
                student.setGradeId(gradeId);
                student.setStudentId(studentId);
                student.setStudentName(studentName);
                student.setFirstName(firstName);
                student.setLastName(lastName);
                students.add(student);
            }
            cursor.close();
            db.close();
        }
        Logger.log("jdoe", "searchRosterStudents selectedSchoolId=" + selectedSchoolId + "students.size=" + students.size());
        return students;
    }

    /**
     * Searches every grade student of the account by name, then keeps a row only when one of three
     * rules below accepts it. The LEFT JOIN pairs each student with its enrolments in the same
     * school. One student can therefore produce several rows, one per enrolment, or a single row
     * with null staffId and period when there is none. The map keyed "schoolId_studentId" is
     * shared by all three rules, so the first accepted row for a student in a school wins.
     */
    public List<ContactInfo> searchRosterStudents(List<String> selectedSchoolId, List<String> mySchoolIds, String account, String searchName) {
        Logger.log(logTag, "searchRosterStudents start");
        List<ContactInfo> students = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Map<String, String> studentIdMap = new HashMap<>();
            // The same pattern fills all three name placeholders; see searchGradeStudents for how
            // an empty or wildcard-bearing search text behaves.
            String likePattern = "%" + searchName + "%";
            // The column list is explicit, so each selected name such as studentId or schoolId
            // refers to t1, the grade-student side. period and staffId are the only columns taken
            // from the enrolment side.
            String sql3 = "select t1.name,"
                    + "t1.studentId,"
                    + "t1.schoolId,"
                    + "t1.gradeId,"
                    + "t1.allemergencycontactors,"
                    + "t1.firstName,"
                    + "t1.lastName,"
                    + "t2.period,"
                    + "t2.staffId" +
                    " from " + "(select * from rosterGradeStudentTable where account=?  and " + " (lower(firstName) like ?" + " or lower(lastName) like ? or lower(name) like ?)) AS t1"
                    + " LEFT  JOIN " + "(select * from rosterSectionStudentTable where account=? ) AS t2" + " ON (t1.studentId=t2.studentId and t1.schoolId=t2.schoolId)" + " order by lower(name)";

            // The logged text holds only placeholders; the bound values are passed separately
            // below.
            Logger.log(logTag, "searchRosterStudents sql3=" + sql3);
            // Binding order: account for the grade-student subquery, the pattern three times, then
            // account for the enrolment subquery.
            Cursor cursor = db.rawQuery(sql3, new String[]{account, likePattern, likePattern, likePattern, account});
            while (cursor.moveToNext()) {
                String staffId = cursor.getString(cursor.getColumnIndex("staffId"));
                String period = cursor.getString(cursor.getColumnIndex("period"));
                String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
                String schoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
                String gradeId = cursor.getString(cursor.getColumnIndex("gradeId"));
                String studentName = cursor.getString(cursor.getColumnIndex("name"));
                String myDays = cursor.getString(cursor.getColumnIndex("allemergencycontactors"));
                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                Logger.log(logTag, "searchRosterStudents staffId=" + staffId + " studentSchoolId=" + schoolId + " studentId=" + studentId);
                // Rule one: a student from a school in selectedSchoolId is kept whatever its
                // enrolment, with that row's period, which is null when the student has no
                // enrolment.
                if(selectedSchoolId != null && selectedSchoolId.contains(schoolId)) {
                    // The composite key lets the same student id exist in two schools as two
                    // separate results.
                    if (studentIdMap.get(schoolId+"_"+studentId) == null) {
                        studentIdMap.put(schoolId+"_"+studentId, schoolId+"_"+studentId);
                        ContactInfo student =  new ContactInfo();
                        student.setAllEmergencyContactors(myDays);
                        student.setFileId(schoolId);
                        student.setSchoolId(schoolId);
                        student.setGradeId(gradeId);
                        student.setStudentId(studentId);
                        student.setStudentName(studentName);
                        student.setPeriod(period);
                        student.setFirstName(firstName);
                        student.setLastName(lastName);
                        students.add(student);
                    }
                }
                // Rule two: a school in mySchoolIds keeps only rows whose enrolment belongs to the
                // current business user, which needs BackgroundViewModel.businessUser to be set by
                // then. Otherwise the else-branch (rule three) keeps students of schools outside
                // mySchoolIds that have no enrolment at all. Example: school A is in mySchoolIds
                // but not selected, and a student is enrolled only with another staff member, so
                // the student is dropped. School B is in neither list and its student has no
                // enrolment, so that student is kept with an empty period.
                if (mySchoolIds != null && mySchoolIds.contains(schoolId) && staffId != null && staffId.equals(BackgroundViewModel.businessUser.getUserId())) {
                    if (studentIdMap.get(schoolId+"_"+studentId) == null) {
                        studentIdMap.put(schoolId+"_"+studentId, schoolId+"_"+studentId);
                        ContactInfo student =  new ContactInfo();
                        student.setAllEmergencyContactors(myDays);
                        student.setFileId(schoolId);
                        student.setSchoolId(schoolId);
                        student.setGradeId(gradeId);
                        student.setStudentId(studentId);
                        student.setStudentName(studentName);
                        student.setPeriod(period);
                        student.setFirstName(firstName);
                        student.setLastName(lastName);
                        students.add(student);
                    }
                } else if (staffId == null && mySchoolIds != null && !mySchoolIds.contains(schoolId)) {
                    // Rule three never applies when mySchoolIds is null, so a null list and a null
                    // selectedSchoolId together return nothing.
                    if (studentIdMap.get(schoolId+"_"+studentId) == null) {
                        studentIdMap.put(schoolId+"_"+studentId, schoolId+"_"+studentId);
                        ContactInfo student =  new ContactInfo();
                        student.setAllEmergencyContactors(myDays);
                        student.setFileId(schoolId);
                        student.setSchoolId(schoolId);
                        student.setGradeId(gradeId);
                        student.setStudentId(studentId);
                        student.setStudentName(studentName);
                        // No enrolment row exists in this branch, so the period is set to an empty
                        // string rather than left as the null from the join.
                        student.setPeriod("");
                        student.setFirstName(firstName);
                        student.setLastName(lastName);
                        students.add(student);
                    }
                }
            }
            cursor.close();
            db.close();
        }
        Logger.log(logTag, "searchRosterStudents students.size=" + students.size());
        return students;
    }

    /**
     * Same search as searchGradeStudents without the school filter, so it covers every school of
     * the account. A student listed in two schools appears twice.
     */
    public List<ContactInfo> searchStudentsByAccount(String account, String searchName) {
        Logger.log("jdoe", "searchRosterStudents ");
        List<ContactInfo> students = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String likePattern = "%" + searchName + "%";
            // Account comes first, then the pattern for first name, last name and full name, in
            // placeholder order.
            Cursor cursor = db.rawQuery("select * from rosterGradeStudentTable where account=?    and (lower(firstName) like ? or lower(lastName) like ?  or lower(name) like ?) order by lower(name)", new String[]{account, likePattern, likePattern, likePattern});
            while (cursor.moveToNext()) {
                String schoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
                String gradeId = cursor.getString(cursor.getColumnIndex("gradeId"));
                String studentName = cursor.getString(cursor.getColumnIndex("name"));
                String myDays = cursor.getString(cursor.getColumnIndex("allemergencycontactors"));
                String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                ContactInfo student =  new ContactInfo();
                student.setAllEmergencyContactors(myDays);
                student.setSchoolId(schoolId);
                student.setFileId(schoolId);
                student.setGradeId(gradeId);
                student.setStudentId(studentId);
                student.setStudentName(studentName);
                student.setFirstName(firstName);
                student.setLastName(lastName);
                students.add(student);
            }
            cursor.close();
            db.close();
        }
        Logger.log("jdoe", "searchRosterStudents students.size=" + students.size());
        return students;
    }

    /**
     * Sets the selection flag of every enrolment row of the account, across all schools, staff and
     * sections, in one UPDATE. An exception from the update is caught, and the transaction is
     * still marked successful, so nothing is rolled back.
     */
    public void updateAllStudentsSelected(String account, boolean isSelected) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    ContentValues newUpdate = new ContentValues();
                    // Selection is stored as the text "1" or "0", the same encoding
                    // getSelectedSectionStudents and getSelectedStudentsTree test for.
                    String isSelectedString = "0";
                    if (isSelected) {
                        isSelectedString = "1";
                    }
                    newUpdate.put("isSelected", isSelectedString);
                    // db.update returns the number of rows changed; the count is only logged.
                    long count = db.update("rosterSectionStudentTable", newUpdate, "account = ?", new String[]{account});
                    Logger.log("jdoe", "updateAllSchoolStudentSelectedStatue result=" + count);
                } catch (Exception e) {

                }
                // setTransactionSuccessful followed by endTransaction commits; the outer catch
                // swallows a failure in opening or committing.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * Writes the same dayAlains string to every school row of the account. getSchoolDayAlains
     * later returns the first non-empty value, and clearDayAlains empties it for a single school.
     */
    public void updateDayAlains(String days, String account) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    ContentValues newUpdate = new ContentValues();
                    newUpdate.put("dayAlains", days);
                    // A zero count, meaning the account has no school rows, is not an error; it is
                    // only logged.
                    long count = db.update("rosterSchoolTable", newUpdate, "account = ?", new String[]{account});
                    Logger.log("jdoe", "updateDayAlains result=" + count);
                } catch (Exception e) {
                    Logger.log("jdoe", "updateDayAlains error=" + e.toString());
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * Stores one student's selection state in the enrolment row that matches account, school,
     * staff, section, student id and period. Unlike isStudentExistsBySectionId, the period is part
     * of the match, so a different period string updates nothing. Only student.isSelected() and
     * student.getStudentId() are read from the record.
     */
    public void updateOneStudentSelected(String account, String schoolId, String staffId, String sectionId, String period, ContactInfo student) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                // The flag is raised after the transaction opens; if opening the database throws,
                // it is never raised.
                updating = true;
                try {
                    ContentValues newUpdate = new ContentValues();
                    String isSelectedString = "0";
                    if (student.isSelected()) {
                        isSelectedString = "1";
                    }
                    Logger.log("jdoe", "sectionId=" + sectionId + "staffId=" + staffId + "selectedSchoolId=" + schoolId + "studentId=" + student.getStudentId() + "isSelected=" + isSelectedString + "period=" + period);
                    newUpdate.put("isSelected", isSelectedString);
                    // Six placeholders, bound in the order account, school, staff, section,
                    // student id, period.
                    long count = db.update("rosterSectionStudentTable", newUpdate, "account = ? and schoolId = ? and staffId = ? and sectionId=? and studentId=? and period=?", new String[]{account, schoolId, staffId, sectionId, student.getStudentId(), period});
                    Logger.log("jdoe", "updateOneStudentSelectedStatue result=" + count);
                } catch (Exception e) {

                }
                // Lowered after the inner catch, so a failed update still clears the flag before
                // the commit steps run.
                updating = false;
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * Updates the existing school row for the account and school id; it never inserts, so with no
     * matching row the update changes 0 rows. Several fields keep their stored value when the node
     * carries a marker: the text "no need update" for dayAlains and myDays, an empty string for
     * the version and read version, and null or empty for postUrl. If one of those getters returns
     * null, the equals call throws. The catch then skips the update, and the empty transaction
     * still commits.
     */
    public void updateSchool(SchoolContact schoolNode, String account) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("account", account);
                newValues.put("schoolId", schoolNode.getSchoolId());
                newValues.put("schoolName", schoolNode.getName());
                // The literal "no need update" is compared exactly; any other value, including an
                // empty string, overwrites the stored dayAlains.
                if(!schoolNode.getDayAlains().equals("no need update")) {
                    newValues.put("dayAlains", schoolNode.getDayAlains());
                }
                if(!schoolNode.getMyDays().equals("no need update")) {
                    newValues.put("myDays", schoolNode.getMyDays());
                }

                // isHasSchoolData is written as the node gives it, with no marker check.
                newValues.put("isHasSchoolData", schoolNode.getHasSchoolData());
                // postUrl is the only field here guarded against null; null or empty keeps the
                // stored URL.
                if(schoolNode.getPostUrl() != null && !schoolNode.getPostUrl().equals("")) {
                    newValues.put("postUrl", schoolNode.getPostUrl());
                }
                // The node's version goes into the timestamp column, the one getSchools reads back
                // as the version.
                if(!schoolNode.getVersion().equals("")) {
                    newValues.put("timestamp", schoolNode.getVersion());
                }
                if(!schoolNode.getReadedVersion().equals("")) {
                    newValues.put("readedVersion", schoolNode.getReadedVersion());
                }
                // url is always written, so a null URL on the node replaces the stored one with
                // null; updateSchoolNoUrl is the variant that leaves url alone.
                newValues.put("url", schoolNode.getUrl());
                String isPermission = "0";
                if (schoolNode.isPermission()) {
                    isPermission = "1";
                }
                Logger.log("jdoe", "updateSchool testPostion=" + schoolNode.isPermission());
                newValues.put("isPermission", isPermission);

                if (schoolNode.isNeedUpdate()) {
                    newValues.put("isNeedUpdate", "1");
                } else {
                    newValues.put("isNeedUpdate", "0");
                }

                // account and schoolId are also in the value set, so they are rewritten with the
                // same values they were matched on.
                long result = db.update("rosterSchoolTable", newValues, "account = ? and schoolId = ?", new String[]{account, schoolNode.getSchoolId()});
                Logger.log("jdoe", "updateStudentSelectedStatueBySection result=" + result);
            } catch (Exception e) {

            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Sets fileVersion for one school of the account; getSchoolVersion reads it back and
     * resetSchoolVersion sets it to "1" for all schools.
     */
    public void updateSchoolFileVersion(String schoolId, String account, String fileVersion) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("fileVersion", fileVersion);
                // A missing school row gives 0 changed rows and no error.
                long result = db.update("rosterSchoolTable", newValues, "account = ? and schoolId = ?", new String[]{account, schoolId});
                Logger.log("jdoe", "updateSchoolFileVersion result=" + result);
            } catch (Exception e) {

            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }


    /**
     * Same update as updateSchool except that url is never touched and dayAlains and myDays are
     * always written, with no "no need update" check. Empty version and read version still keep
     * the stored values, and null or empty postUrl keeps the stored postUrl.
     */
    public void updateSchoolNoUrl(SchoolContact schoolNode, String account) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("account", account);
                newValues.put("schoolId", schoolNode.getSchoolId());
                newValues.put("schoolName", schoolNode.getName());
                DebugLog.log("updateSchoolNoUrl", "dayalain="+schoolNode.getDayAlains());
                // Written unconditionally, so a null value replaces the stored dayAlains with
                // null.
                newValues.put("dayAlains", schoolNode.getDayAlains());
                newValues.put("myDays", schoolNode.getMyDays());
                newValues.put("isHasSchoolData", schoolNode.getHasSchoolData());
                if(schoolNode.getPostUrl() != null && !schoolNode.getPostUrl().equals("")) {
                    newValues.put("postUrl", schoolNode.getPostUrl());
                }
                if(!schoolNode.getVersion().equals("")) {
                    newValues.put("timestamp", schoolNode.getVersion());
                }
                if(!schoolNode.getReadedVersion().equals("")) {
                    newValues.put("readedVersion", schoolNode.getReadedVersion());
                }

                newValues.put("isPermission", schoolNode.isPermission() ? "1" : "0");
                Logger.log("jdoe", "updateSchoolNoUrl testPostion=" + schoolNode.isPermission());

                if (schoolNode.isNeedUpdate()) {
                    newValues.put("isNeedUpdate", "1");
                } else {
                    newValues.put("isNeedUpdate", "0");
                }

                long result = db.update("rosterSchoolTable", newValues, "account = ? and schoolId = ?", new String[]{account, schoolNode.getSchoolId()});
                Logger.log("jdoe", "updateStudentSelectedStatueBySection result=" + result);
            } catch (Exception e) {

            }
            // The commit and close steps sit in their own try, so a failure there is swallowed as
            // well.
            try {
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Changes only the permission flag and the school name of one school row, leaving versions,
     * URLs and days as stored.
     */
    public void updateSchoolPermission(SchoolContact schoolNode, String account) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    ContentValues newValues = new ContentValues();
                    // The boolean is stored as "1" or "0", the encoding getSchools tests with
                    // equals("1").
                    newValues.put("isPermission", schoolNode.isPermission() ? "1" : "0");
                    newValues.put("schoolName", schoolNode.getName());
                    db.update("rosterSchoolTable", newValues, "account = ? and schoolId = ?", new String[]{account, schoolNode.getSchoolId()});
                } catch (Exception e) {

                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * Sets the same selection state for every enrolment row of one section under one period, in a
     * single UPDATE. updating is raised for the duration as in updateOneStudentSelected.
     */
    public void updateStudentSelectedBySection(String account, String selectedSchoolId, String staffId, String sectionId, String period, boolean isSelected) {
        Logger.log("jdoe", "staffId=" + staffId + "sectionId=" + sectionId + "period=" + period);
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                // Raised only after the transaction has begun, so a failure in getWritableDatabase
                // leaves it untouched.
                updating = true;
                try {
                    ContentValues newValues = new ContentValues();
                    String isSelectedString = "0";
                    if (isSelected) {
                        isSelectedString = "1";
                    }
                    newValues.put("isSelected", isSelectedString);
                    // Bound in the order account, school, staff, section, period; the student id
                    // is not matched, so the whole section changes at once.
                    long result = db.update("rosterSectionStudentTable", newValues, "account = ? and schoolId = ? and staffId = ? and sectionId=? and period=?", new String[]{account, selectedSchoolId, staffId, sectionId, period});
                    Logger.log("jdoe", "updateStudentSelectedStatueBySection result=" + result);
                } catch (Exception e) {

                }
                updating = false;
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }
    }

    // Shell sort by lower-cased name, then nodes with a numeric sort tag are moved to the front in numeric order.
    public void sortNodesByName(List<SchoolContact> treeNodes, int n) {
        try {
            // Shell sort over the first n elements with gaps n/2, n/4 down to 1. Example: n=5 uses
            // gap 2, then gap 1. Names are compared after toLowerCase with String.compareTo, which
            // orders by UTF-16 code units, so accented letters sort after z. A null name, or an n
            // larger than the list, throws, and the outer catch ends the whole method, skipping
            // the numeric step.
            for( int a = n / 2; a > 0 ; a /= 2 ) {
                // Each residue class i, i+a, i+2a and so on is insertion-sorted independently for
                // the current gap.
                for( int i = 0; i < a; i++ ) {
                    for( int t = i+a; t < n; t += a ) {
                        String title = treeNodes.get(t).getName();
                        String titleSort = treeNodes.get(t-a).getName();
                        // The shift loop is entered only when an element is smaller than its gap
                        // neighbour, so runs already in order cost a single comparison each.
                        if (title.toLowerCase().compareTo(titleSort.toLowerCase())<0) {
                            SchoolContact node = treeNodes.get(t);
                            int j = t-a;
                            // Shifts larger elements one gap forward until the slot for node is
                            // found; j ends one gap before that slot.
                            while( j>=0 && (treeNodes.get(j).getName().toLowerCase().compareTo(node.getName().toLowerCase())) > 0) {
                                treeNodes.set(j+a,treeNodes.get(j));
                                j-=a;
                            }
                            // j is at least -a here, so j+a is always a valid index.
                            treeNodes.set(j+a,node);
                        }
                    }
                }
            }
            for (int i = 0; i < treeNodes.size(); i++) {
                Logger.log("jdoe", "treeNodes.title1=" + treeNodes.get(i).getName());
            }
            // Second stage: nodes whose sortTag parses as an integer are pulled out in their name
            // order, sorted numerically and put in front of the rest. Example: Art with no tag,
            // Bio with tag "2" and Chem with tag "1" come out of the name sort as Art, Bio, Chem.
            // Bio and Chem are pulled out and ordered Chem(1), Bio(2), giving Chem, Bio, Art.
            List<SchoolContact> treeNodesNum = new ArrayList<>();
            for (int i = 0; i < treeNodes.size(); i++) {
                String title = treeNodes.get(i).getSortTag();
                int integerTitle = -1;
                try {
                    integerTitle = Integer.parseInt(title);
                } catch (Exception e) {

                }
                // -1 marks both a failed parse and a tag that really is "-1", so a node tagged
                // "-1" stays with the name-ordered nodes.
                if (integerTitle != -1) {
                    Logger.log("jdoe", "integerId=" + integerTitle);
                    treeNodesNum.add(treeNodes.get(i));
                    // Removing shifts the next node into index i, so i is decremented to look at
                    // that slot again.
                    treeNodes.remove(i);
                    i--;
                }
            }
            // The numeric nodes are inserted at index 0, so every node with a parseable tag comes
            // before every node without one.
            if (treeNodesNum.size() >= 1) {
                sortByNumericId(treeNodesNum);
                treeNodes.addAll(0, treeNodesNum);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Empties dayAlains for a single school of the account; fileId is matched against the schoolId
     * column.
     */
    public void clearDayAlains(String account, String fileId) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {

                    ContentValues newValues = new ContentValues();
                    newValues.put("dayAlains", "");
                    // No school row for that id simply changes 0 rows.
                    long result = db.update("rosterSchoolTable", newValues, "account = ? and schoolId=?", new String[]{account, fileId});
                    Logger.log("jdoe", "updateSchoolFileVersion result=" + result);
                } catch (Exception e) {

                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * Sets the stored version columns of every school of the account to fixed values: fileVersion
     * "1", timestamp "2" and an empty readedVersion.
     */
    public void resetSchoolVersion(String account) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {

                    ContentValues newValues = new ContentValues();
                    // getSchoolVersion will return "1" and getReadedVersion will return "" for
                    // each school after this call.
                    newValues.put("fileVersion", "1");
                    newValues.put("timestamp", "2");
                    newValues.put("readedVersion", "");
                    long result = db.update("rosterSchoolTable", newValues, "account = ? ", new String[]{account});
                    Logger.log("jdoe", "updateSchoolFileVersion result=" + result);
                } catch (Exception e) {

                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * Removes every row of the account from all six roster tables. The deletes do not run inside a
     * transaction, so each one takes effect by itself. An exception stops the remaining deletes,
     * and the catch swallows it.
     */
    public void deleteAccountData(String account) {
        synchronized (dbHelper) {
            try {
                DebugLog.log("deleteAllSchoolDB", "account="+account);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Table order is school, staff, section, enrolment, grade, grade student; an
                // interruption leaves the later tables untouched.
                db.delete("rosterSchoolTable", "account = ? ", new String[]{account});
                db.delete("rosterStaffTable", "account = ? ", new String[]{account});
                db.delete("rosterSectionTable", "account = ? ", new String[]{account});
                db.delete("rosterSectionStudentTable", "account = ? ", new String[]{account});
                db.delete("rosterGradeTable", "account = ? ", new String[]{account});
                db.delete("rosterGradeStudentTable", "account = ? ", new String[]{account});
                db.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * Removes one school's staff, sections, enrolments, grades and grade students but keeps its
     * row in rosterSchoolTable. It runs the same five deletes as deleteSchoolRecordsKeepSchool,
     * with the same lack of a transaction.
     */
    public void deleteSchoolRecords(String account, String fileId) {
        synchronized (dbHelper) {
            try {
                DebugLog.log("deleteSchoolDB", "schoolId="+fileId);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("rosterStaffTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.delete("rosterSectionTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.delete("rosterSectionStudentTable", "account = ? and schoolId=? ", new String[]{account, fileId});
                db.delete("rosterGradeTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.delete("rosterGradeStudentTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * Same five deletes as deleteSchoolRecords plus the school row itself, which is removed first,
     * so the school disappears from getSchools and getSchoolIdMap.
     */
    public void deleteSchoolAndRecords(String account, String fileId) {
        synchronized (dbHelper) {
            try {
                DebugLog.log("deleteSchoolDB", "schoolId="+fileId);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // fileId is matched against schoolId in every table, exactly as in the other
                // delete methods.
                db.delete("rosterSchoolTable", "account = ? and schoolId=?", new String[]{account, fileId});
                db.delete("rosterStaffTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.delete("rosterSectionTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.delete("rosterSectionStudentTable", "account = ? and schoolId=? ", new String[]{account, fileId});
                db.delete("rosterGradeTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.delete("rosterGradeStudentTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * Same statements as deleteSchoolRecords: the school row stays, so a later updateSchool or
     * updateSchoolNoUrl still has a row to change.
     */
    public void deleteSchoolRecordsKeepSchool(String account, String fileId) {
        synchronized (dbHelper) {
            try {
                DebugLog.log("deleteSchoolDB", "schoolId="+fileId);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("rosterStaffTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.delete("rosterSectionTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.delete("rosterSectionStudentTable", "account = ? and schoolId=? ", new String[]{account, fileId});
                db.delete("rosterGradeTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.delete("rosterGradeStudentTable", "account = ?  and schoolId=?", new String[]{account, fileId});
                db.close();
            } catch (Exception e){

            }
        }
    }

    /**
     * Groups the selected enrolment rows of the account that carry the given selectedTime into a
     * map school id → staff id → section id → students. A student selected in two periods of the
     * same section appears twice in that section's list. On an exception the error is logged and
     * the map built so far is returned.
     */
    public Map<String, Map<String, Map<String, List<ContactInfo>>>> getSelectedStudentsTree(String account, String time) {
        Map<String, Map<String, Map<String, List<ContactInfo>>>> selectedTreeNodesMap = new HashMap<>();
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // The read is wrapped in a transaction, and the finally block ends it before
                // closing the cursor and the database, so cleanup runs even when a column lookup
                // throws.
                db.beginTransaction();
                // selectedTime must equal the value insertSectionStudents stored, compared as
                // exact text; "1" selects only selected rows.
                Cursor cursor = db.rawQuery("select * from rosterSectionStudentTable where account=? and isSelected=? and selectedTime=?", new String[]{account, "1", time});
                try {
                while (cursor.moveToNext()) {
                    String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
                    String schoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
                    String gradeId = cursor.getString(cursor.getColumnIndex("gradeId"));
                    String studentName = cursor.getString(cursor.getColumnIndex("name"));
                    String myDays = cursor.getString(cursor.getColumnIndex("allemergencycontactors"));
                    String staffId = cursor.getString(cursor.getColumnIndex("staffId"));
                    String sectionId = cursor.getString(cursor.getColumnIndex("sectionId"));
                    String period = cursor.getString(cursor.getColumnIndex("period"));
                    // Each level is created the first time its key is seen. HashMap accepts null
                    // keys, so a row with null staffId or sectionId is grouped under null.
                    if (selectedTreeNodesMap.get(schoolId) == null) {
                        selectedTreeNodesMap.put(schoolId, new HashMap<>());
                    }
                    if (selectedTreeNodesMap.get(schoolId).get(staffId) == null) {
                        selectedTreeNodesMap.get(schoolId).put(staffId, new HashMap<>());
                    }
                    if (selectedTreeNodesMap.get(schoolId).get(staffId).get(sectionId) == null) {
                        selectedTreeNodesMap.get(schoolId).get(staffId).put(sectionId, new ArrayList<>());
                    }

                    ContactInfo student =  new ContactInfo();
                    student.setAllEmergencyContactors(myDays);
                    student.setSchoolId(schoolId);
                    student.setGradeId(gradeId);
                    student.setStudentId(studentId);
                    student.setStudentName(studentName);
                    student.setPeriod(period);
                    // Students keep the row order of the query, which has no ORDER BY, so their
                    // order within a section is not defined by this code.
                    selectedTreeNodesMap.get(schoolId).get(staffId).get(sectionId).add(student);
                }
                // Reached only when the whole loop ran without throwing; otherwise the transaction
                // ends without being marked successful.
                db.setTransactionSuccessful();
                } finally {
                    // endTransaction runs before cursor.close, and the database is closed last.
                    db.endTransaction();
                    cursor.close();
                    db.close();
                }
            } catch (Exception e) {
                Logger.log(logTag, "getSelectedStudentsTree error=" + e.toString());
            }
        }
        return selectedTreeNodesMap;
    }

    /**
     * Lists the grades of one school as level-1 non-folder nodes. The SQL order depends on a
     * per-school flag in the "sortGradeByNum" preferences file, defaulting to numeric. The list is
     * then re-sorted with SortUtils.ROSTER_SORT_BY_GRADE. Collections.sort is stable, so the SQL
     * order survives among grades that comparator treats as equal.
     */
    public List<SchoolContact> getGrades(String account, String schoolId) {
        boolean isSortByNum = true;
        if (MyApplication.getInstance() != null) {
            // Without an application instance the numeric order is kept as the default.
            isSortByNum = MyApplication.getInstance().getSharedPreferences("sortGradeByNum", Context.MODE_PRIVATE).getBoolean(schoolId, true);
        }
        List<SchoolContact> treeNodes = new ArrayList<>();
        // The numeric cast orders "9" before "10", while the text order would put "10" first.
        // SQLite casts a non-numeric grade id to 0, so such ids come before "1".
        String sql = "select * from rosterGradeTable where account=? and schoolId=? order by  cast(gradeId as int) ASC";
        if (!isSortByNum) {
            sql = "select * from rosterGradeTable where account=? and schoolId=? order by gradeId ASC";
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, schoolId});
            while (cursor.moveToNext()) {
                String gradeId = cursor.getString(cursor.getColumnIndex("gradeId"));
                SchoolContact node =  new SchoolContact(gradeId);
                node.setSchoolId(schoolId);
                node.setGradeId(gradeId);
                node.setFolder(false);
                node.setLevel(1);
                treeNodes.add(node);
            }
            // The sort runs while the lock is still held and before the cursor is closed.
            Collections.sort(treeNodes, SortUtils.ROSTER_SORT_BY_GRADE);

            cursor.close();
            db.close();
        }
        return treeNodes;
    }

    /**
     * Returns the fileVersion of the first matching school row, or an empty string when there is
     * none. Unlike getReadedVersion, a null column value is returned as null.
     */
    public String getSchoolVersion(String schoolId, String account) {
        String fileVersion = "";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from rosterSchoolTable where account=? AND schoolId= ?", new String[]{account, schoolId});
            while (cursor.moveToNext()) {
                // Only the first row is read; duplicates of the same account and school are
                // ignored.
                fileVersion = cursor.getString(cursor.getColumnIndex("fileVersion"));
                break;
            }
            cursor.close();
            db.close();
        }
        DebugLog.log("getSchoolVersion", "fileVersion="+fileVersion+"account="+account+"count="+0+"selectedSchoolId="+schoolId);
        return fileVersion;
    }

    /**
     * Looks up the unit of one staff member in one school. The account comes from the static
     * Constants.account, not from a parameter. It returns an empty string when no row matches, or
     * the stored value, which may be null. Failures are logged and the empty string is returned.
     */
    public String getStaffPermissionUnit(String schoolId, String staffId) {
        String unit = "";
        Logger.log(logTag, "getMySchoolPermissionUnits schoolId=" + schoolId + " staffId=" + staffId);
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = dbHelper.getReadableDatabase();
                    // account, school and staff are bound in that order; a second matching row is
                    // never read.
                    cursor = db.rawQuery("select * from rosterStaffTable where account=?   and schoolId=? and staffId=?", new String[]{Constants.account, schoolId, staffId});
                    // moveToNext on a fresh cursor moves to the first row, so a single if reads at
                    // most one value.
                    if (cursor.moveToNext()) {
                        unit = cursor.getString(cursor.getColumnIndex("unit"));
                    }
                } catch (Exception e) {
                    Logger.log(logTag, "getMySchoolPermissionUnits error1=" + e.toString());
                    e.printStackTrace();
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            Logger.log(logTag, "getMySchoolPermissionUnits error2=" + e.toString());
            e.printStackTrace();
        }
        return unit;
    }

    /**
     * Returns the readedVersion of the first matching school row. Both a missing row and a null
     * column give an empty string.
     */
    public String getReadedVersion(String schoolId, String account) {
        String readedVersion = "";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from rosterSchoolTable where account=? AND schoolId= ?", new String[]{account, schoolId});
            while (cursor.moveToNext()) {
                readedVersion = cursor.getString(cursor.getColumnIndex("readedVersion"));
                break;
            }
            cursor.close();
            db.close();
        }
        DebugLog.log("getSchoolVersion", "readedVersion="+readedVersion+"account="+account+"count="+0+"selectedSchoolId="+schoolId);
        // Converts a stored null to "", so callers can call equals on the result.
        if (readedVersion == null) {
            readedVersion = "";
        }
        return readedVersion;
    }

    /**
     * Builds the folder node (level 1) for one staff member of one school. Every row shares the
     * staffId argument, so the map lets at most one node through: the first row in
     * case-insensitive name order. An empty list means the staff id is unknown for that school.
     */
    public List<SchoolContact> getStaffNodes(String account, String selectedSchoolId, String staffId) {
        List<SchoolContact> treeNodes = new ArrayList<>();
        Map<String, String> staffNameMap = new HashMap<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from rosterStaffTable where account=? and schoolId=? and staffId=? order by lower(name) ASC", new String[]{account, selectedSchoolId, staffId});
            while (cursor.moveToNext()) {
                String staffName = cursor.getString(cursor.getColumnIndex("name"));
                String unit = cursor.getString(cursor.getColumnIndex("unit"));
                String days = cursor.getString(cursor.getColumnIndex("myDays"));
                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                // The key is the argument, not the row's own column, so the first row fills the
                // map and every later row is skipped.
                if (staffNameMap.get(staffId) == null) {
                    SchoolContact node =  new SchoolContact(staffName);
                    node.setSchoolId(selectedSchoolId);
                    node.setFolder(true);
                    node.setLevel(1);
                    node.setStaffId(staffId);
                    node.setUnit(unit);
                    node.setMyDays(days);
                    node.setFirstName(firstName);
                    node.setLastName(lastName);
                    treeNodes.add(node);
                    staffNameMap.put(staffId, staffId);
                }
            }
            cursor.close();
            db.close();
        }

        return treeNodes;
    }

    /**
     * Scans the school rows of the account and returns the first non-empty dayAlains. If every row
     * is empty or null, the variable holds the last row's value, "" or null. With no rows it stays
     * "".
     */
    public String getSchoolDayAlains(String account) {
        String dayAlains = "";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from rosterSchoolTable where account=? ", new String[]{account});
            while (cursor.moveToNext()) {
                dayAlains = cursor.getString(cursor.getColumnIndex("dayAlains"));
                // The break happens only on a non-empty value; empty values are overwritten as the
                // loop continues.
                if (dayAlains != null && !dayAlains.equals("")) {
                    break;
                }
            }
            cursor.close();
            db.close();
        }

        DebugLog.log("getSchoolDayAlains", "dayAlains="+dayAlains+"schoolName="+"account="+account+"count="+0);
        return dayAlains;
    }

    /**
     * Returns the account's school ids as a map from each id to itself, so callers can use it as a
     * set; duplicate rows collapse to one entry.
     */
    public Map<String, String> getSchoolIdMap(String account) {
        Map<String, String> schoolIdMap = new HashMap<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from rosterSchoolTable where account=?", new String[]{account});
            while (cursor.moveToNext()) {
                String schoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
                // A null school id becomes a null key, which HashMap allows.
                schoolIdMap.put(schoolId, schoolId);
            }
            cursor.close();
            db.close();
        }

        return schoolIdMap;
    }

    /**
     * Reads the school name from the first grade row of the school for the static
     * Constants.account, so a school without grade rows gives "". The name there is the one
     * insertGrades took from the node's school name.
     */
    public String getSchoolName(String schoolId) {
        String schoolName = "";
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = dbHelper.getReadableDatabase();
                    // rosterGradeTable is queried, not rosterSchoolTable, so the value reflects
                    // what the grade import stored.
                    cursor = db.rawQuery("select * from rosterGradeTable where account=?   and schoolId=?", new String[]{Constants.account, schoolId});
                    if (cursor.moveToNext()) {
                        schoolName = cursor.getString(cursor.getColumnIndex("schoolName"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schoolName;
    }

    /**
     * Builds one top-level folder node (level 0) per school id of the account, ordered by
     * lower-cased school name. Each node carries the URL, versions, days, data flag, post URL and
     * file version. When a school id appears in more than one row, only its first row in name
     * order becomes a node.
     */
    public List<SchoolContact> getSchools(String validDate, String account) {
        List<SchoolContact> treeNodes;
        Map<String, String> schoolNameMap = new HashMap<>();
        synchronized (dbHelper) {
            treeNodes = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from rosterSchoolTable where account=? order by lower(schoolName) ASC", new String[]{account});
            while (cursor.moveToNext()) {
                String selectedSchoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
                String schoolName = cursor.getString(cursor.getColumnIndex("schoolName"));
                String isPermission = cursor.getString(cursor.getColumnIndex("isPermission"));
                String version = cursor.getString(cursor.getColumnIndex("timestamp"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String readedVersion = cursor.getString(cursor.getColumnIndex("readedVersion"));
                String myDays = cursor.getString(cursor.getColumnIndex("myDays"));
                String isHasSchoolData = cursor.getString(cursor.getColumnIndex("isHasSchoolData"));
                String postUrl = cursor.getString(cursor.getColumnIndex("postUrl"));
                String fileVersion = cursor.getString(cursor.getColumnIndex("fileVersion"));
                Logger.log("jdoe", "schoolId=" + selectedSchoolId + "schoolName=" + schoolName + "url=" + url
                            + "readedVersion=" + readedVersion
                            + "version=" + version + "isPermission=" + isPermission);
                SchoolContact node =  new SchoolContact(schoolName);
                // Only the exact text "1" grants permission; "0", any other value or a missing
                // flag leaves the node's default.
                if(isPermission.equals("1")) {
                    node.setPermission(true);
                }
                // The node is created before this check, so for a duplicate school id the extra
                // node is discarded, not added.
                if (schoolNameMap.get(selectedSchoolId) == null) {
                    node.setSchoolId(selectedSchoolId);
                    node.setId(selectedSchoolId);
                    node.setFolder(true);
                    node.setLevel(0);
                    node.setUrl(url);
                    node.setVersion(version);
                    node.setReadedVersion(readedVersion);
                    node.setHasSchoolData(isHasSchoolData);
                    node.setMyDays(myDays);
                    node.setPostUrl(postUrl);
                    node.setFileVersion(fileVersion);
                    treeNodes.add(node);
                    schoolNameMap.put(selectedSchoolId, selectedSchoolId);
                }
            }
            cursor.close();
            db.close();
        }
        return treeNodes;
    }

    /**
     * Counts the enrolment rows of one section that have a non-null student id, matching account,
     * school, staff and section. A student enrolled under several periods counts once per row.
     */
    public int countSectionStudents(String account, String schoolId, String staffId, String sectionId, String period) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // count(studentId) skips null ids; the alias number is the column read below.
            final String SELECT_ALL_FRIEND_QUERY = "SELECT count(studentId) AS number FROM rosterSectionStudentTable where account=? and schoolId=? and staffId=? and sectionId=?";
            Cursor cursor = db.rawQuery(SELECT_ALL_FRIEND_QUERY, new String[]{account, schoolId, staffId, sectionId});
            // An aggregate without GROUP BY always yields exactly one row, so this loop runs once
            // and gives 0 for an empty section.
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
        }


        return count;
    }

    /**
     * Lists the sections of one staff member in one school as level-2 section nodes, each carrying
     * the given teacher first and last name. A section id plus period is kept once, and sections
     * whose period has a date part that does not match the roster date are left out. The SQL order
     * is replaced by sortNodesByName whenever more than one node remains.
     */
    public List<SchoolContact> getSections(String account, String schoolId, String staffId, String firstName, String lastName) {
        List<SchoolContact> treeNodes;
        Map<String, String> sectionTitleMap = new HashMap<>();
        synchronized (dbHelper) {
            treeNodes = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The cast puts numeric sort tags in numeric order, with title as the tie-breaker, but
            // this order only matters when sortNodesByName does not run.
            Cursor cursor = db.rawQuery("select * from rosterSectionTable where account=? and schoolId=? and staffId=? order by  cast(sortTag as int) ASC, lower(title) ASC", new String[]{account, schoolId, staffId});
            while (cursor.moveToNext()) {
                 String title = cursor.getString(cursor.getColumnIndex("title"));
                String sectionId = cursor.getString(cursor.getColumnIndex("sectionId"));
                String period = cursor.getString(cursor.getColumnIndex("period"));
                String grade = cursor.getString(cursor.getColumnIndex("grade"));
                String room = cursor.getString(cursor.getColumnIndex("room"));
                String term = cursor.getString(cursor.getColumnIndex("term"));
                String startdate = cursor.getString(cursor.getColumnIndex("startdate"));
                String sectionName = cursor.getString(cursor.getColumnIndex("sectionName"));
                String enddate = cursor.getString(cursor.getColumnIndex("enddate"));
                String subject = cursor.getString(cursor.getColumnIndex("subject"));
                String coursename = cursor.getString(cursor.getColumnIndex("coursename"));
                String coursenumber = cursor.getString(cursor.getColumnIndex("coursenumber"));
                String sortTag = cursor.getString(cursor.getColumnIndex("sortTag"));
                // The key is the two strings joined with nothing in between, so two rows with the
                // same section id and period produce one node.
                if (sectionTitleMap.get(sectionId+period) == null) {
                    sectionTitleMap.put(sectionId+period, sectionId+period);
                    // A section whose period carries a "(...)" part is only shown when that part contains the roster date.
                    boolean isNeedRead = true;
                    try {
                        // The check runs only when "(" appears after the first character. The text
                        // between "(" and the first ")" is compared with RosterReader.rosterDate.
                        // Example: period "3(A-B)" gives "A-B", and the section is shown only when
                        // "A-B" contains the roster date. A period with "(" but no ")" makes
                        // substring throw, and the catch keeps isNeedRead true, so the section is
                        // shown.
                        if(period != null && period.indexOf("(") > 0) {
                            String nowPeriod = period.substring(period.indexOf("(") + 1, period.indexOf(")"));
                            // An empty "()" part also keeps the section visible.
                            if(nowPeriod != null && !nowPeriod.equals("") && !nowPeriod.contains(RosterReader.rosterDate)) {
                                isNeedRead=false;
                                Logger.log("jdoe", "noread name=" + title);
                            }
                        }
                    } catch (Exception e) {

                    }
                    Logger.log("jdoe", "getSections name=" + title + "isNeedRead=" + isNeedRead + "period=" + period + "selectedPeriod=" + RosterReader.rosterDate);
                    // Sections hidden by the date check are skipped, but their key stays in the
                    // map, so a later row with the same key is skipped as well.
                    if(isNeedRead) {
                        SchoolContact node = new SchoolContact(title);
                        node.setExpanded(false);
                        node.setLevel(2);
                        node.setSectionNode(true);
                        node.setFolder(false);
                        node.setStaffId(staffId);
                        node.setSchoolId(schoolId);
                        node.setRoom(room);
                        node.setCourseName(coursename);
                        node.setSectionId(sectionId);
                        node.setPeriod(period);
                        node.setSectionName(sectionName);
                        node.setSubject(subject);
                        node.setStartDate(startdate);
                        node.setEndDate(enddate);
                        node.setTerm(term);
                        node.setCourseNumber(coursenumber);
                        node.setGradeId(grade);
                        node.setSortTag(sortTag);
                        node.setFirstName(firstName);
                        node.setLastName(lastName);
                        treeNodes.add(node);
                    }
                }
            }
            cursor.close();
            db.close();
        }
        // Sorting runs outside the synchronized block, because it touches only the local list.
        try {
            // With zero or one node there is nothing to order, and the numeric-tag step is skipped
            // too.
            if (treeNodes.size() > 1) {
                sortNodesByName(treeNodes, treeNodes.size());
            }
        } catch (Exception e) {

        }
        return treeNodes;
    }

    /**
     * Lists every staff member of one school as a level-1 folder node in case-insensitive name
     * order. Each node carries the unit, days and names. A staff id that appears in several rows
     * yields only its first node.
     */
    public List<SchoolContact> getStaffs(String account, String selectedSchoolId) {
        List<SchoolContact> treeNodes = new ArrayList<>();
        Map<String, String> staffNameMap = new HashMap<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from rosterStaffTable where account=? and schoolId=? order by lower(name) ASC",   new String[]{account, selectedSchoolId});
            while (cursor.moveToNext()) {
                String staffName = cursor.getString(cursor.getColumnIndex("name"));
                String staffId = cursor.getString(cursor.getColumnIndex("staffId"));
                String unit = cursor.getString(cursor.getColumnIndex("unit"));
                String days = cursor.getString(cursor.getColumnIndex("myDays"));
                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                // Deduplicates by the row's staff id, so two staff members who share a name still
                // get separate nodes.
                if (staffNameMap.get(staffId) == null) {
                    SchoolContact node =  new SchoolContact(staffName);
                    node.setSchoolId(selectedSchoolId);
                    node.setFolder(true);
                    node.setLevel(1);
                    node.setStaffId(staffId);
                    node.setUnit(unit);
                    node.setMyDays(days);
                    node.setFirstName(firstName);
                    node.setLastName(lastName);
                    treeNodes.add(node);
                    staffNameMap.put(staffId, staffId);
                }
            }
            cursor.close();
            db.close();
        }

        return treeNodes;
    }

    /**
     * Inserts one grade row per node in a single transaction. db.insert adds rows and returns -1
     * on failure instead of throwing; repeated calls add rows again, and the return value is only
     * logged. Any exception is swallowed, and rows from a transaction that was not marked
     * successful are not committed.
     */
    public void insertGrades(List<SchoolContact> treeNodes, String account) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                for (int i = 0; i < treeNodes.size(); i++) {
                    SchoolContact node = treeNodes.get(i);
                    ContentValues newValues = new ContentValues();
                    newValues.put("account", account);
                    newValues.put("schoolId", node.getSchoolId());
                    newValues.put("gradeId", node.getGradeId());
                    newValues.put("timestamp", node.getVersion());
                    if (node.isNeedUpdate()) {
                        newValues.put("isNeedUpdate", "1");
                    } else {
                        newValues.put("isNeedUpdate", "0");
                    }
                    newValues.put("schoolName", node.getSchoolName());
                    // The school name stored here is what getSchoolName reads back later.
                    long result = db.insert("rosterGradeTable", null, newValues);
                    DebugLog.log("insertGrade", "result="+result+"node.getVersion="+node.getVersion());
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }
    }

    // Inserts and removes up to 1000 nodes per transaction, then continues with the rest after a short pause.
    public void insertGradeStudents(List<SchoolContact> oldTreeNodes, String account) {
        // The caller's list is consumed: each inserted node is removed from it, so it is empty
        // when the last batch finishes. Example: 2,500 nodes give three transactions of 1,000,
        // 1,000 and 500 rows, with two 20 ms pauses. The lock is released between batches, so
        // other methods can run in the gaps.
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                int i = 0;
                // Always reads index 0, because the previous node has just been removed.
                while (oldTreeNodes.size() > 0) {
                    SchoolContact node = oldTreeNodes.get(0);
                    ContentValues newValues = new ContentValues();
                    newValues.put("account", account);
                    newValues.put("schoolId", node.getSchoolId());
                    newValues.put("gradeId", node.getGradeId());
                    newValues.put("studentId", node.getStudentId());
                    newValues.put("name", node.getName());
                    newValues.put("firstName", node.getFirstName());
                    newValues.put("lastName", node.getLastName());
                    newValues.put("allemergencycontactors", node.getAllEmergencyContactors());
                    long result = db.insert("rosterGradeStudentTable", null, newValues);
                    // Removal happens right after the insert, whatever its result, so a failed row
                    // is not retried.
                    oldTreeNodes.remove(0);
                    i++;
                    // i counts rows in this call only; each recursive call starts again at 0.
                    if (i == 1000) {
                        break;
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }

        // Recursion depth grows by one per 1,000 remaining nodes; a pending interrupt stops only
        // the pause, and the next batch still runs.
        if (oldTreeNodes.size() > 0) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            insertGradeStudents(oldTreeNodes, account);
        }
    }

    /**
     * Inserts a single school row outside any transaction. Columns not set here, such as
     * dayAlains, myDays, readedVersion, fileVersion and isHasSchoolData, take the table's defaults
     * until updateSchool, updateSchoolNoUrl or updateSchoolFileVersion set them. The returned id
     * is only logged.
     */
    public void insertSchool(SchoolContact schoolNode, String account) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues newValues = new ContentValues();
            newValues.put("account", account);
            newValues.put("schoolId", schoolNode.getSchoolId());
            newValues.put("schoolName", schoolNode.getName());
            newValues.put("timestamp", schoolNode.getVersion());
            newValues.put("url", schoolNode.getUrl());
            // Null or empty postUrl leaves the column unset, the same rule as in the update
            // methods.
            if(schoolNode.getPostUrl() != null && !schoolNode.getPostUrl().equals("")) {
                newValues.put("postUrl", schoolNode.getPostUrl());
            }
            String isPermission = "0";
            if (schoolNode.isPermission()) {
                isPermission = "1";
            }
            Logger.log("jdoe", "insertSchool testPostion=" + schoolNode.isPermission());
            newValues.put("isPermission", isPermission);

            if (schoolNode.isNeedUpdate()) {
                newValues.put("isNeedUpdate", "1");
            } else {
                newValues.put("isNeedUpdate", "0");
            }

            // A plain insert: calling it for an existing school adds another row, and getSchools
            // then keeps only the first in name order.
            long id = db.insert("rosterSchoolTable", null, newValues);
            DebugLog.log("insertSchool", "timestamp=" + schoolNode.getVersion() + "schoolName=" + schoolNode.getName() + "account=" + account+"selectedSchoolId="+schoolNode.getSchoolId()+"id="+id);
            db.close();
        }
    }

    /**
     * Inserts all section nodes in one transaction; the node's name becomes the title column that
     * getSections turns back into the node name.
     */
    public void insertSections(List<SchoolContact> treeNodes, String account) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();

                for (int i = 0; i < treeNodes.size(); i++) {
                    SchoolContact node = treeNodes.get(i);
                    ContentValues newValues = new ContentValues();
                    newValues.put("account", account);
                    newValues.put("schoolId", node.getSchoolId());
                    newValues.put("staffId", node.getStaffId());
                    newValues.put("title", node.getName());
                    newValues.put("sectionName", node.getSectionName());
                    newValues.put("sectionId", node.getSectionId());
                    newValues.put("period", node.getPeriod());
                    newValues.put("grade", node.getGradeId());
                    newValues.put("room", node.getRoom());
                    newValues.put("term", node.getTerm());
                    newValues.put("startdate", node.getStartDate());
                    newValues.put("enddate", node.getEndDate());
                    newValues.put("subject", node.getSubject());
                    newValues.put("coursename", node.getCourseName());
                    newValues.put("coursenumber", node.getCourseNumber());
                    // sortTag is stored as text and later used both by the numeric cast in
                    // getSections and by sortNodesByName.
                    newValues.put("sortTag", node.getSortTag());
                    long result = db.insert("rosterSectionTable", null, newValues);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }
    }

    // Inserts and removes up to 1000 nodes per transaction, then continues with the rest after a short pause.
    public void insertSectionStudents(List<SchoolContact> oldTreeNodes, String account) {
        // Enrolment rows are written in batches of 1,000, each with its own transaction, and the
        // caller's list is emptied as it goes. Selection is stored as "1" or "0", and selectedTime
        // is stored as given, which is the value getSelectedStudentsTree filters on.
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                int i = 0;
                while (oldTreeNodes.size() > 0) {
                    SchoolContact node = oldTreeNodes.get(0);
                    ContentValues newValues = new ContentValues();
                    newValues.put("account", account);
                    newValues.put("schoolId", node.getSchoolId());
                    newValues.put("staffId", node.getStaffId());
                    newValues.put("sectionId", node.getSectionId());
                    newValues.put("period", node.getPeriod());
                    newValues.put("studentId", node.getStudentId());
                    newValues.put("startdate", node.getStartDate());
                    newValues.put("enddate", node.getEndDate());
                    Logger.log("jdoe", "insert student2 id=" + node.getStudentId());
                    if (node.isSelected()) {
                        newValues.put("isSelected", "1");
                    }else {
                        newValues.put("isSelected", "0");
                    }
                    // Stored exactly as given, since getSelectedStudentsTree finds these rows by
                    // equality on this value.
                    newValues.put("selectedTime", node.getSelectedTime());
                    long result = db.insert("rosterSectionStudentTable", null, newValues);
                    i++;
                    oldTreeNodes.remove(0);
                    if (i == 1000) {
                        break;
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e){

            }
        }
        // Any nodes left over go to the next batch after a short pause; this is the same scheme as
        // insertGradeStudents.
        if (oldTreeNodes.size() > 0) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            insertSectionStudents(oldTreeNodes, account);
        }
    }

    /**
     * Inserts staff rows in one transaction, one per node. A swallowed exception leaves the
     * transaction without a commit, and the "finished" log line is skipped.
     */
    public void insertStaffs(List<SchoolContact> staffs, String account) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                for (int i = 0; i < staffs.size(); i++) {
                    SchoolContact node = staffs.get(i);
                    ContentValues newValues = new ContentValues();
                    newValues.put("account", account);
                    newValues.put("schoolId", node.getSchoolId());
                    // The staffId column is filled from the node's getStudentId(), so the staff id
                    // must sit in that field of each node passed in.
                    newValues.put("staffId", node.getStudentId());
                    newValues.put("name", node.getName());
                    newValues.put("unit", node.getUnit());
                    newValues.put("firstName", node.getFirstName());
                    newValues.put("lastName", node.getLastName());
                    newValues.put("myDays", node.getMyDays());
                    long result = db.insert("rosterStaffTable", null, newValues);
                    Logger.log("jdoe", "insertStaff result=" + result + "schoolId=" + node.getSchoolId());
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                Logger.log("jdoe", "insertStaff finished");
            } catch (Exception e){

            }
        }
    }

}
