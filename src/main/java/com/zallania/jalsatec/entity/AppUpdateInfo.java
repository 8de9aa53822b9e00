/*
 * Holds the details of one application update as a serializable bean of plain getter and setter
 * pairs, with every field preset to an empty string, zero or false, so a new instance returns no
 * null until a setter passes one.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class AppUpdateInfo  implements Serializable {
    private String url = "";
    private String fileName = "";
    /**
     * Kept as an int, so a size above 2147483647 cannot be stored here.
     */
    private int size = 0;
    private String content = "";

    private String remark = "";
    private boolean forced = false;
    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRemark() {
        return remark;
    }

    public int getSize() {
        return size;
    }

    public String getContent() {
        return content;
    }

    public boolean isForced() {
        return forced;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
