package model;

import java.io.Serializable;

public class CheckInEvent implements Serializable {

    private String comment = "";
    private long memberId;
    private String memberName = "";
    private int memberType;
    private int messageCount;
    private long reportByMemberId;
    private String reportByMemberName = "";
    private long reportTime;
    private long reportUserId;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getMessageCount() {
        return messageCount;
    }

    /** The reporter is the member who reported (reportByMember), whichever setter named them. */
    public long getReportById() {
        return reportByMemberId;
    }

    public long getReportByMemberId() {
        return reportByMemberId;
    }

    public void setReportByMemberId(long reportByMemberId) {
        this.reportByMemberId = reportByMemberId;
    }

    public String getReportByMemberName() {
        return reportByMemberName;
    }

    public void setReportByMemberName(String reportByMemberName) {
        this.reportByMemberName = reportByMemberName;
    }

    public String getReportByName() {
        return reportByMemberName;
    }

    public void setReportByUserId(long reportByUserId) {
        this.reportByMemberId = reportByUserId;
    }

    public void setReportByUserName(String reportByUserName) {
        this.reportByMemberName = reportByUserName;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public long getReportUserId() {
        return reportUserId;
    }

    public void setReportUserId(long reportUserId) {
        this.reportUserId = reportUserId;
    }

    /** The user a row names is the member the report is for. */
    public long getUserId() {
        return memberId;
    }

    public String getUserName() {
        return memberName;
    }
}
