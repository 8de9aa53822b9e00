/*
 * Holds an integer id, a content string and a tag string; id defaults to 0 and the strings to null
 * until set.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class TaggedItem {
    private int id;
    private String content;
    private String tag;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
