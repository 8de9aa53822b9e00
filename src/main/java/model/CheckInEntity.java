package model;

import java.io.Serializable;

public class CheckInEntity implements Serializable {

    private long checkInId;
    private String checkInName = "";
    private long endTime;
    private String enderName = "";
    private long groupId;
    private long optionId;
    private String optionName = "";
    private int reportState;
    private int reportedCount;
    private String senderName = "";
    private long senderUserId;
    private long startTime;

    public long getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(long checkInId) {
        this.checkInId = checkInId;
    }

    public String getCheckInName() {
        return checkInName;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEnderName(String enderName) {
        this.enderName = enderName;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setOptionId(long optionId) {
        this.optionId = optionId;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public int getReportState() {
        return reportState;
    }

    public void setReportState(int reportState) {
        this.reportState = reportState;
    }

    public int getReportedCount() {
        return reportedCount;
    }

    public void setReportedCount(int reportedCount) {
        this.reportedCount = reportedCount;
    }

    /** When the check-in was sent (its start time, as the lists set it). */
    public long getSendTime() {
        return startTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderUserId(long senderUserId) {
        this.senderUserId = senderUserId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** The check-in's title is its name (the lists set the title, the rows show the name). */
    public void setTitle(String title) {
        this.checkInName = title;
    }

    public String getEnderName() {
        return enderName;
    }
}
