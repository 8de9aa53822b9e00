/*
 * Carries one call record: the number, display name and name, the account, an int call type and
 * status, several long timing values, and deleted and answered flags. Three constructors fill
 * different subsets of these fields. The string constants below are fixed keys that other code can
 * share; nothing in this class reads them.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class CallLog implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized CallLog objects readable after compatible field
	 * changes; altering it breaks deserialization of data stored earlier.
	 */
	private static final long serialVersionUID = -7872404291463091139L;
	
	private int logId;
	private String number;
	
	private String displayName;
	private String name;
	
	private String accountId;
	
	private int callType;
	private int status;
	private long duration;
	private long connectTime;
	private long lastTime;
	/**
	 * No constructor sets startTime or endTime, so they stay 0 until their setters run.
	 */
	private long startTime = 0;
	private long endTime = 0;

	private boolean deleted = false;
	private boolean answered = false;
	
	public static final String CALL_LOG_ID = "callLogId";
	public static final String CALL_LOG_TYPE = "callLogType";
	public static final String CALL_LOG_NAME = "callLogName";
	public static final String CALL_LOG_SHORT_NUM = "callLogShortNum";
	public static final String ACCOUNT = "account";
	public static final String START_TIME = "startTime";
	public static final String CALL_LOG = "CallLog";
	public static final String END_TIME = "endTime";
	public static final String LAST_TIME = "lastTime";
	public static final String LOGIN = "login";
	public static final String CALL_TYPE = "callType";
	
	public String getName() {
		return name;
	}
	

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getLogId() {
		return logId;
	}

	public String getNumber() {
		return number;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getCallType() {
		return callType;
	}

	public int getStatus() {
		return status;
	}

	public long getConnectTime() {
		return connectTime;
	}

	public long getLastTime() {
		return lastTime;
	}

	public long getDuration() {
		return duration;
	}

	public boolean isAnswered() {
		return answered;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * Leaves logId at 0 and accountId null; deleted and answered stay false.
	 */
	public CallLog(int callType, String number, String displayName, String name, long duration, long connectTime,
			long lastTime, int status) {
		this.callType = callType;
		this.number = number;
		this.displayName = displayName;
		this.name = name;
		this.duration = duration;
		this.connectTime = connectTime;
		this.lastTime = lastTime;
		this.status = status;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Same as the constructor above, but also sets logId.
	 */
	public CallLog(int logId, int callType, String number, String displayName, String name, long duration, long connectTime,
			long lastTime, int status) {
		this.logId = logId;
		this.callType = callType;
		this.number = number;
		this.displayName = displayName;
		this.name = name;
		this.duration = duration;
		this.connectTime = connectTime;
		this.lastTime = lastTime;
		this.status = status;
	}

	/**
	 * The other two constructors take status as an argument, while this one starts it at 2 and
	 * leaves every other field at its default.
	 */
	public CallLog() {
		this.status = 2;
	}
}
