/*
 * Holds one configurable item as mostly string fields: display text, icon, link and url, colour,
 * badge, count and position, followed by a block of channel and media fields. Fields that look
 * numeric (color, badge, count, position) are kept as strings that start as "0", while order and
 * unreadCount are ints. A JSON string can be kept in menuItemJson; its setter passes the value to
 * Logger.log under the tag dev before storing it. Most strings start empty, so a getter returns
 * null only after a setter has been given null.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

import logging.Logger;

public class MenuItemConfig implements Serializable {

    private String title = "";

    private String icon = "";

    private String link = "";

    private String tag = "";

    private String content = "";

    /**
     * A string that starts as "0"; this class never turns it into a colour value, so any parsing
     * is up to whoever reads it.
     */
    private String color = "0";

    private String url = "";

    /**
     * badge, count and position are strings, so callers compare text rather than numbers: a test
     * for equals("0") treats "00" or " 0" as different from "0".
     */
    private String badge = "0";

    private String count = "0";

    private String position = "0";

    private String summary = "";

    /**
     * An int that starts at 0, set as given by setOrder with no check; nothing here sorts items by
     * it.
     */
    private int order = 0;

    private String label = "";

    /**
     * Public, so it can also be assigned directly, and that path skips the call to Logger.log in
     * setMenuItemJson.
     */
    public String menuItemJson = "";

    private String note = "";

    private String hint = "";

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getTag() {
        return tag;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }

    public String getMenuItemJson() {
        return menuItemJson;
    }

    public String getLabel() {
        return label;
    }

    public String getSummary() {
        return summary;
    }

    public int getOrder() {
        return order;
    }

    public String getBadge() {
        return badge;
    }

    public String getNote() {
        return note;
    }

    public String getHint() {
        return hint;
    }

    public String getCount() {
        return count;
    }

    public String getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Passes the whole value to Logger.log on every call before storing it, so a large JSON string
     * reaches the logger in full.
     */
    public void setMenuItemJson(String menuItemJson) {
        Logger.log("dev", "setMenuItemJson=" + menuItemJson);
        this.menuItemJson = menuItemJson;
    }

    /**
     * Channel and media fields start as empty strings; each setter stores its argument as given,
     * null included.
     */
    private String channelId = "";
    private String channelName = "";
    private String channelType = "";
    private String contentUrl = "";
    private String description = "";
    private String extras = "";
    private String id = "";
    private String imagePreviewUrl = "";
    private String imageUrl = "";
    /**
     * isDelete and isEnableSubscribe are strings, not booleans: the text is kept as given, so "1"
     * and "true" are different values.
     */
    private String isDelete = "";
    private String isEnableSubscribe = "";
    private String joinFlag = "";
    private String logoUrl = "";
    private String script = "";
    private String subject = "";
    private String topImageUrl = "";
    /**
     * Unlike the strings around it, an int that starts at 0 and is changed only by setUnreadCount.
     */
    private int unreadCount;
    private String updateTime = "";
    private String videoPath = "";
    private String videoPreviewUrl = "";
    private String videoUrl = "";

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getExtras() {
        return extras;
    }

    public String getId() {
        return id;
    }

    public void setImagePreviewUrl(String imagePreviewUrl) {
        this.imagePreviewUrl = imagePreviewUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsEnableSubscribe(String isEnableSubscribe) {
        this.isEnableSubscribe = isEnableSubscribe;
    }

    public String getJoinFlag() {
        return joinFlag;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTopImageUrl() {
        return topImageUrl;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPreviewUrl(String videoPreviewUrl) {
        this.videoPreviewUrl = videoPreviewUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
