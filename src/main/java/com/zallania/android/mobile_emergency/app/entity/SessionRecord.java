/*
 * Holds a session's type, state, start time and end time. The fields are package-private, so
 * same-package code can reach them without the accessors. State and both times start at 0.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class SessionRecord {
	int type;
	int state = 0;
	long startTime = 0;
	long endTime = 0;

	public int getType() {
		return type;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getState() {
		return state;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
