package com.zallania.jalsatec.entity;

import java.io.Serializable;

/**
 * A pop-up message: the pushed message (srcData, read as first / orgName: the message body with its
 * openMessageId and popUpData) and its pop-up template (templateData, read as second / msgContent).
 */
public class StringPair implements Serializable {

    private String srcData = "";
    private String templateData = "";

    public String getFirst() {
        return srcData;
    }

    public String getMsgContent() {
        return templateData;
    }

    public String getOrgName() {
        return srcData;
    }

    public String getSecond() {
        return templateData;
    }

    public void setSrcData(String srcData) {
        this.srcData = srcData;
    }

    public void setTemplateData(String templateData) {
        this.templateData = templateData;
    }
}
