/*
 * Carries one contact's name, phone, email, description, unread count and selection flag, plus an
 * id, type, value, checked flag and character limit. Strings start empty rather than null, but the
 * setters store null as given. selected and checked are separate flags: isSelected reads only
 * selected, and setChecked leaves it unchanged.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    /**
     * 名称
     * */
    private String name = "";

    /**
     * 手机
     * */
    private String phone = "";

    /**
     * 邮箱
     * */
    private String email = "";

    /**
     * 未读消息数目
     * */
    private int unreadCount = 0;

    private String description = "";

    /**
     * 选中标识
     * */
    private boolean selected;


    public String getDescription() {
        return description;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    /**
     * No range check is made: any int is stored as given, a negative one included.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The fields from here on have setters only; they start as false, an empty string or 0.
     */
    private boolean checked;
    private String id = "";
    /**
     * Starts at 0, and setMaxCharacter stores any int without comparing it to the length of value.
     */
    private int maxCharacter;
    private String type = "";
    private String value = "";

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxCharacter(int maxCharacter) {
        this.maxCharacter = maxCharacter;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
