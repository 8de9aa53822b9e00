/*
 * Holds one message with media: text fields, int counters such as status, progress and retry
 * count, send, receive and expire times, sent, received and deleted flags, and byte arrays for
 * thumbnail, preview, data and signature. A later block adds account, group and member fields,
 * some stored as raw bytes and two as plain Object. Each accessor reads or writes one field
 * directly, with three exceptions: setExtra and setRemark replace null with "", and getGroupId
 * reads size.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class MediaMessage implements Serializable{

	private String name;
	private String extra = "";
	private String remark = "";
	private String url;

	/**
	 * retryCount and status start at 0 and the three booleans at false; the other numbers default
	 * to 0, and the arrays and url to null.
	 */
	private int retryCount = 0;
	private int status = 0;
	private int progress;
	private int count;
	private int size;
	private int priority;

	private long sendTime;
	private long receiveTime;
	private long expireTime;

	private boolean sent = false;
	private boolean received = false;
	private boolean deleted = false;

	/**
	 * Setters store the caller's array reference without copying, so later changes to that array
	 * show through the getters.
	 */
	private byte[] thumbnail;
	private byte[] preview;
	private byte[] data;
	private byte[] signature;

	public void setSize(int size) {
		this.size = size;
	}

	public void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * Null becomes "", so getExtra never returns null after this setter. setRemark does the same,
	 * while setName and setUrl keep null as passed.
	 */
	public void setExtra(String extra) {
		this.extra = (extra == null) ? "" : extra;
	}

	public void setRemark(String remark) {
		this.remark = (remark == null) ? "" : remark;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte[] getSignature() {
		return signature;
	}

	public byte[] getPreview() {
		return preview;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getProgress() {
		return progress;
	}

	public int getCount() {
		return count;
	}

	public int getSize() {
		return size;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public String getName() {
		return name;
	}

	public String getExtra() {
		return extra;
	}

	public String getRemark() {
		return remark;
	}

	public byte[] getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public long getSendTime() {
		return sendTime;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public int getPriority() {
		return priority;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSent() {
		return sent;
	}

	public boolean isReceived() {
		return received;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public void setPreview(byte[] preview) {
		this.preview = preview;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setCount(int count) {
		this.count = count;
	}

    /**
     * Strings in this block start as "", but their setters, such as setAliasName and setSubject,
     * store null as given.
     */
    private byte accountRole;
    private String aliasName = "";
    private byte[] aliasNameBytes;
    private String content = "";
    private byte[] creatorId;
    private byte[] extend;
    private int groupId;
    private byte groupRole;
    private int id;
    private String memberAliasName = "";
    /**
     * memberInfo and memberState are typed Object, so callers must cast what getMemberInfo and
     * getMemberState return.
     */
    private Object memberInfo;
    private byte memberRole;
    private Object memberState;
    private byte[] nameBytes;
    private byte[] nameLength;
    private boolean special;
    private String subject = "";
    /**
     * syncTimestamp and timestamp are int, while updateTime and the earlier time fields are long.
     */
    private int syncTimestamp;
    private int timestamp;
    private long updateTime;
    private String widgetID = "";

    public void setAccountRole(byte accountRole) {
        this.accountRole = accountRole;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setAliasNameBytes(byte[] aliasNameBytes) {
        this.aliasNameBytes = aliasNameBytes;
    }

    public String getContent() {
        return content;
    }

    public byte[] getCreatorId() {
        return creatorId;
    }

    public void setExtend(byte[] extend) {
        this.extend = extend;
    }

    /**
     * Returns size, so setSize(12) makes getGroupId return 12; the groupId field is not read here.
     */
    public int getGroupId() {
        // a notice group's id is kept as its size (the list reply and NoticeListDao set it there)
        return size;
    }

    public void setGroupRole(byte groupRole) {
        this.groupRole = groupRole;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMemberAliasName(String memberAliasName) {
        this.memberAliasName = memberAliasName;
    }

    public Object getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(Object memberInfo) {
        this.memberInfo = memberInfo;
    }

    public void setMemberRole(byte memberRole) {
        this.memberRole = memberRole;
    }

    public Object getMemberState() {
        return memberState;
    }

    public void setMemberState(Object memberState) {
        this.memberState = memberState;
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    public void setNameBytes(byte[] nameBytes) {
        this.nameBytes = nameBytes;
    }

    public void setNameLength(byte[] nameLength) {
        this.nameLength = nameLength;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSyncTimestamp(int syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setWidgetID(String widgetID) {
        this.widgetID = widgetID;
    }
}
