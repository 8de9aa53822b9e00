package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class AttachmentInfo implements Serializable {

    private byte contentType;
    private int fileLength;
    private String filePath = "";
    private String text = "";

    public void setContentType(byte contentType) {
        this.contentType = contentType;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setText(String text) {
        this.text = text;
    }
}
