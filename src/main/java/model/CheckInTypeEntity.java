package model;

import java.io.Serializable;

public class CheckInTypeEntity implements Serializable {

    private long creatorId;
    private long id;
    private String name = "";
    private int privateState;
    private boolean safety;
    private int scope;

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrivateState() {
        return privateState;
    }

    public void setPrivateState(int privateState) {
        this.privateState = privateState;
    }

    public boolean isSafety() {
        return safety;
    }

    public void setSafety(boolean safety) {
        this.safety = safety;
    }

    public int getScope() {
        return scope;
    }

    /** The editor's template, creator, subject and id are the creator, name and id the template list reads. */
    public void setShortNum(long shortNum) {
        this.creatorId = shortNum;
    }

    public void setSubject(String subject) {
        this.name = subject;
    }

    public void setTemplateId(long templateId) {
        this.id = templateId;
    }
}
