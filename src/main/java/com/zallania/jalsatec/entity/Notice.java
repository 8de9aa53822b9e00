package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class Notice implements Serializable {

    private byte applyFlag;
    private int applyId;
    private String applyUserName = "";
    private String content = "";
    private long createTime;
    private byte flag;
    private long id;
    private int msgId;
    private byte state;
    private byte status;
    private String time = "";
    private byte type;
    private long updateTime;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    /** A join apply's group id: the apply list and ApplyDao keep it as createTime. */
    public long getGroupId() {
        return createTime;
    }

    public void setGroupId(long groupId) {
        this.createTime = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMsgId() {
        return msgId;
    }

    /** The applying user's name: kept as content. */
    public String getSenderName() {
        return content;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /** The applying user's id: kept as updateTime. */
    public long getUserId() {
        return updateTime;
    }
}
