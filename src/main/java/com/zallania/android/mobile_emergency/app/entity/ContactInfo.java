/*
 * Describes one contact entry, with many string fields starting as "" and a few left null, plus a
 * list of LocationInfo2. A second set of accessors reuses the same fields for roster students: the
 * first name is stored in level, the last name in category, the grade in remark, the student id in
 * email, the selection in online, the student name in nickname and the emergency contacts in
 * subtitle. Because of this sharing, setting a student value also changes the matching contact
 * value, and the other way round. Several getters replace a null field with "" and store it, while
 * the other getters return null when the field was never set.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.entity.LocationInfo2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactInfo implements Serializable {

    /**
     * groupName, position, phone, title, department, nickname and signature have no initial value,
     * so they are null until set; of these, only getDepartment and getNickname substitute "".
     */
    private String groupName;
    private String displayName = "";
    private String position;
    private String note = "";
    private String phone;
    private String email = "";
    private String avatar = "";
    private String code = "";
    private String seatNo = "";
    private String title;
    private String remark = "";
    private String address = "";
    private String job = "";
    private String tag = "";
    private boolean online;
    private String department;
    private String unit = "";
    private String extraInfo = "";
    private boolean leader;
    private String workplace = "";
    private String superior = "";
    private String nickname;
    private String rank = "";
    private String level = "";
    private String category = "";
    private int sortWeight = 0;
    private String pinyin = "";
    private String subtitle = "";
    private String fullName = "";
    private String signature;
    private String nickAlias = "";
    private int rankOrder = 0;
    /**
     * Starts as an empty list. setMembers replaces the reference, so whatever list the caller
     * passed, or null, is what getMembers returns afterwards.
     */
    private List<LocationInfo2> members = new ArrayList<LocationInfo2>();

    public String getUnit() {
        return unit;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        // Null becomes "" and is written back to the field, so setNickname(null) followed by
        // getNickname() yields "". setStudentName writes this same field.
        if (nickname == null)
            nickname = "";
        return nickname;
    }

    public String getWorkplace() {
        return workplace;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLeader() {
        return leader;
    }

    public boolean isOnline() {
        return online;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public void setRankOrder(int rankOrder) {
        this.rankOrder = rankOrder;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setNickAlias(String nickAlias) {
        this.nickAlias = nickAlias;
    }

    public void setMembers(List<LocationInfo2> members) {
        this.members = members;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setSuperior(String superior) {
        this.superior = superior;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * A null remark is ignored and the previous value kept, so setRemark(null) after
     * setRemark("A") leaves "A". setGradeId writes the same field without this check and can store
     * null.
     */
    public void setRemark(String remark) {
        if (remark == null)
            return;
        this.remark = remark;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFullName() {
        return fullName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getRankOrder() {
        return rankOrder;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getNickAlias() {
        return nickAlias;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<LocationInfo2> getMembers() {
        return members;
    }

    public void setDisplayName(String displayName) {
        // Null is stored as "", so displayName stays non-null whatever is passed here.
        this.displayName = displayName == null ? "" : displayName;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public String getRank() {
        return rank;
    }

    public String getSuperior() {
        return superior;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setNote(String note) {
        // Follows the same null-to-empty rule as setDisplayName.
        this.note = note == null ? "" : note;
    }

    public String getAddress() {
        return address;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getJob() {
        return job;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLevel() {
        return level;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getRemark() {
        return remark;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignature() {
        return signature;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getExtraInfo() {
        // Like getNickname, a null extraInfo is replaced by "" on the first read and stays ""
        // afterwards.
        if (extraInfo == null)
            extraInfo = "";
        return extraInfo;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public String getDepartment() {
        // department starts as null, so before any setDepartment call this getter returns "" and
        // stores it.
        if (department == null)
            department = "";
        return department;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPinyin() {
        // pinyin starts as "", but setPinyin(null) can make it null; this getter then restores "".
        if (pinyin == null) {
            pinyin = "";
        }
        return pinyin;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhone() {
        return phone;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public String getNote() {
        return note;
    }

    public String getTag() {
        return tag;
    }

    public String getPosition() {
        return position;
    }

    /**
     * These roster fields stand apart from the contact fields above and share storage with none of
     * them.
     */
    private String fileId = "";
    private String name = "";
    private String period = "";
    private String schoolId = "";
    private String sectionId = "";
    private String staffId = "";
    /**
     * Kept apart from members; setStudentList does not touch the members list, and setMembers does
     * not touch this one.
     */
    private List<LocationInfo2> studentList = new ArrayList<>();

    /** A roster student's emergency contacts (JSON), which the student details read as the subtitle. */
    public void setAllEmergencyContactors(String allEmergencyContactors) {
        this.subtitle = allEmergencyContactors;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    // A roster student (RosterDatabase) is named by studentId, firstName, lastName, gradeId and
    // selected; the roster screens read the same values as email, level, category, remark and
    // online (StudentsActivity's attendance, RosterAdapter's tick).
    public String getFirstName() {
        return level;
    }

    public void setFirstName(String firstName) {
        this.level = firstName;
    }

    public void setGradeId(String gradeId) {
        // Writes remark directly and bypasses setRemark's null check, so getRemark returns the
        // grade id.
        this.remark = gradeId;
    }

    public String getLastName() {
        // Reads category, so setCategory and setLastName overwrite each other.
        return category;
    }

    public void setLastName(String lastName) {
        this.category = lastName;
    }

    public String getName() {
        return name;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public boolean isSelected() {
        // isSelected and setSelected use the same online flag as isOnline and setOnline, so
        // selecting a student also makes isOnline() return true.
        return online;
    }

    public void setSelected(boolean selected) {
        this.online = selected;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStudentId() {
        // getStudentId and setStudentId use the email field, so getEmail returns the student id
        // once one is set.
        return email;
    }

    public void setStudentId(String studentId) {
        this.email = studentId;
    }

    public void setStudentList(List<LocationInfo2> studentList) {
        this.studentList = studentList;
    }

    /** The roster's student name is the nickname the roster list, sort and search read. */
    public void setStudentName(String studentName) {
        this.nickname = studentName;
    }
}
