/*
 * Holds a page's title, path, status code, index and count as plain fields with paired accessors
 * and no checks. Nothing here ties pageIndex to pageCount, so any pair of values is accepted and
 * callers must keep them consistent. Unlike most entities here, the class is not Serializable.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class PageInfo {
    private String title;
    private String path;
    private int status;
    private int pageIndex;
    private int pageCount;

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPath() {
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
