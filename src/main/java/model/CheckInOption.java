package model;

import java.io.Serializable;

public class CheckInOption implements Serializable {

    private boolean checkInInfo;
    private boolean checked;
    private String endInfo = "";
    private long endTime;
    private boolean ended;
    private boolean header;
    private String option = "";
    private long optionId;
    private String optionName = "";
    private int optionOrder;
    private int order;
    private long reportedMemberNum;
    private boolean selected;
    private String sender = "";
    private int sortOrder;
    private long startTime;
    private String subject = "";
    private String title = "";

    public boolean isCheckInInfo() {
        return checkInInfo;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getEndInfo() {
        return endInfo;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public long getOptionId() {
        return optionId;
    }

    public void setOptionId(long optionId) {
        this.optionId = optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setOptionOrder(int optionOrder) {
        this.optionOrder = optionOrder;
    }

    /** The option's text is what the details screen keeps with setOption. */
    public String getOptionText() {
        return option;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setReportedMemberNum(long reportedMemberNum) {
        this.reportedMemberNum = reportedMemberNum;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** How many members chose the option (the check-in details' option_reported_member_num). */
    public long getSelectedCount() {
        return reportedMemberNum;
    }

    public String getSender() {
        return sender;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHeader() {
        return header;
    }

    public String getSubject() {
        return subject;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setEndInfo(String endInfo) {
        this.endInfo = endInfo;
    }
}
