package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class ResourceFileNode implements Serializable {

    private String categoryDescription = "";
    private String categoryId = "";
    private String categoryName = "";
    private int categoryPermission;
    private String childNodes = "";
    private long docId;
    private String docName = "";
    private long downFileTimestamp;
    private long fileSize;
    private long requestSeq;
    private long timestamp;

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryPermission() {
        return categoryPermission;
    }

    public void setCategoryPermission(int categoryPermission) {
        this.categoryPermission = categoryPermission;
    }

    public String getChildNodes() {
        return childNodes;
    }

    public long getDocId() {
        return docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public long getDownFileTimestamp() {
        return downFileTimestamp;
    }

    public void setDownFileTimestamp(long downFileTimestamp) {
        this.downFileTimestamp = downFileTimestamp;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getRequestSeq() {
        return requestSeq;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
