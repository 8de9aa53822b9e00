/*
 * Holds one picture attached to a muster point: its name, server path, thumbnail path, size,
 * upload flag and a local path. MusterPlan.toJson sends only pictures whose filePath is non-empty,
 * so a picture left with the default empty path is not sent.
 */
package com.zallania.jalsatec.mustering.entity;

import java.io.Serializable;

public class MusterPicture implements Serializable {
    private String fileName = "";
    private String thumbnailPath = "";
    /**
     * Starts as an empty string, and MusterPlan.toJson calls equals on it, so it is expected to
     * stay non-null.
     */
    private String filePath = "";
    private long fileSize = 0;
    private boolean uploaded = false;

    public String getFilePath() {
        return filePath;
    }


    public String getFileName() {
        return fileName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isUploaded(){
        return uploaded;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }


    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUploaded(boolean b){
        this.uploaded = b;
    }

    private String localPath = "";

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
