package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class StringPair implements Serializable {

    private String first = "";
    private String msgContent = "";
    private String orgName = "";
    private String second = "";
    private String srcData = "";
    private String templateData = "";

    public String getFirst() {
        return first;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getSecond() {
        return second;
    }

    public void setSrcData(String srcData) {
        this.srcData = srcData;
    }

    public void setTemplateData(String templateData) {
        this.templateData = templateData;
    }
}
