/*
 * Holds one list item: title, content, sender, remark, hint and extra texts, selected and checked
 * flags, and file fields such as id, name, url and version. Four getters turn a null field into ""
 * before returning it. The others return fields as stored.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class ItemInfo {
    private String title;
    private String content;

    private String sender = "";

    private String remark = "";

    private String hint = "";

    private String extra = "";

    private boolean selected = false;

    private boolean checked = false;

    public String getHint() {
        // Writes "" back into the field, so after setHint(null) the first getHint call stores ""
        // and later reads see it too. getRemark, getContent and getTitle work the same way.
        if(hint == null){
            hint = "";
        }
        return hint;
    }


    public String getRemark() {
        if(remark == null){
            remark = "";
        }
        return remark;
    }

    /**
     * There is no null guard here or in getExtra, so setSender(null) makes this return null.
     */
    public String getSender() {
        return sender;
    }

    public String getExtra() {
        return extra;
    }


    public String getContent() {
        if (content == null) {
            content = "";
        }
        return content;
    }

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * selected and checked are independent; setting one never changes the other.
     */
    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }


    public void setHint(String mHint) {
        this.hint = mHint;
    }

    public void setRemark(String mRemark) {
        this.remark = mRemark;
    }

    public void setSender(String mSender) {
        this.sender = mSender;
    }

    public void setExtra(String mExtra) {
        this.extra = mExtra;
    }


    public void setContent(String mContent) {
        this.content = mContent;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    private boolean downloaded;
    private String fileName = "";
    private String id = "";
    private String name = "";
    private String role = "";
    /**
     * select_ is a separate field from selected, so setSelect_ does not change what isSelected
     * returns.
     */
    private boolean select_;
    private String url = "";
    private String version = "";

    /**
     * downloaded has no setter in this class and starts false.
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public void setSelect_(boolean select_) {
        this.select_ = select_;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
