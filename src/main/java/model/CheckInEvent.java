package model;

import java.io.Serializable;

public class CheckInEvent implements Serializable {

    private String comment = "";
    private long memberId;
    private String memberName = "";
    private int memberType;
    private int messageCount;
    private long reportById;
    private long reportByMemberId;
    private String reportByMemberName = "";
    private String reportByName = "";
    private long reportByUserId;
    private String reportByUserName = "";
    private long reportTime;
    private long reportUserId;
    private long userId;
    private String userName = "";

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

    public long getReportById() {
        return reportById;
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
        return reportByName;
    }

    public void setReportByUserId(long reportByUserId) {
        this.reportByUserId = reportByUserId;
    }

    public void setReportByUserName(String reportByUserName) {
        this.reportByUserName = reportByUserName;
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

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
