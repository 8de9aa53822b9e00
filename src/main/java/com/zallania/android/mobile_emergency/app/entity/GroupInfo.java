/*
 * Holds one group's code, name, description, owner, color and icon, three lists of strings, and a
 * map from string keys to lists of ContactInfo. Description, owner, color and icon start as "".
 * The code, name, lists and map start as null, and their getters return null until set. Only
 * setDescription guards against null input.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GroupInfo implements Serializable {

    /**
     * Both fields are declared on one line and both start as null.
     */
    private String groupCode, groupName;
    private String description = "";
    private String owner = "";
    private String color = "";
    private String icon = "";
    private List<String> aliases;
    private List<String> tags;
    private List<String> permissions;
    /**
     * Each key maps to a list of ContactInfo. The class stores the map reference as given and
     * neither copies nor validates it.
     */
    private Map<String, List<ContactInfo>> memberMap;

    public String getIcon() {
        return icon;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public Map<String, List<ContactInfo>> getMemberMap() {
        return memberMap;
    }

    public String getOwner() {
        return owner;
    }

    public String getColor() {
        return color;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setMemberMap(Map<String, List<ContactInfo>> memberMap) {
        this.memberMap = memberMap;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDescription(String description) {
        // Null is stored as "", so a value passed here never reaches getDescription as null.
        this.description = description == null ? "" : description;
    }

}
