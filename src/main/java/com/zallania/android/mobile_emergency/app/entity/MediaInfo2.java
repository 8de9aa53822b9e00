/*
 * Holds metadata for one media item: a type code, file name, URL, local path, thumbnail, title,
 * dimensions, checksum, size, timestamp, duration, page count, MIME type, flags for cached, pinned
 * and hidden, and an optional raw byte array. Unlike most other entity classes here, it does not
 * implement Serializable. Each field is set and read through paired accessors with no checks or
 * conversion. Numeric fields keep Java's zero default, and the strings and the array stay null
 * until set.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class MediaInfo2 {
    private int type;
    private String fileName;
    private String url;
    private String localPath;
    private String thumbnail;
    private String title;
    private int width;
    private String checksum;
    /**
     * fileSize and timestamp are long, while width, height, durationSeconds and pageCount are int,
     * so only the long fields can hold values beyond the int range.
     */
    private long fileSize;
    private long timestamp;
    private int durationSeconds;
    /**
     * Package-private rather than private, so classes in the same package can read or replace the
     * array directly without going through setData or getData.
     */
    byte[] data;
    private int pageCount;
    private int height;
    private String mimeType;
    private boolean cached;
    private int sortOrder;
    private boolean pinned;
    private boolean hidden;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setData(byte[] data) {
        // Stores the caller's array reference, so later changes to that array are visible through
        // getData, which returns the same reference.
        this.data = data;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public String getFileName() {
        return fileName;
    }

    public String getChecksum() {
        return checksum;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public byte[] getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
