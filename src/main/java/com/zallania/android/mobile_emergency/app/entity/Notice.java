/*
 * Holds one notice: name, index, start and end times, and description, plus apply fields for flag,
 * id, user name and group id. The times start at 0 and the strings at "".
 */
package com.zallania.android.mobile_emergency.app.entity;

public class Notice {

	private String name = "";
	private int index;
	private long startTime = 0;
	private long endTime = 0;
	private String description = "";

	public String getName() {
		// Replaces a null name with "" and stores it, so later reads also return "";
		// getDescription has no such guard.
		if (name == null) {
			name = "";
		}
		return name;
	}

	public int getIndex() {
		return index;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getDescription() {
		return description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    /**
     * applyId, applyUserName and groupId can only be written through this class; applyFlag is the
     * one apply field with a getter.
     */
    private byte applyFlag;
    private int applyId;
    private String applyUserName = "";
    private long groupId;

    public byte getApplyFlag() {
        return applyFlag;
    }

    public void setApplyFlag(byte applyFlag) {
        this.applyFlag = applyFlag;
    }

    public void setApplyId(int applyId) {
        this.applyId = applyId;
    }

    public void setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
