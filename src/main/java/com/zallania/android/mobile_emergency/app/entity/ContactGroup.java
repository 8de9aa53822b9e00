/*
 * Describes a group of contacts identified by a code, with a label, a flat member list, a list of
 * GroupInfo subgroups, and a three-level map of string keys that ends in ContactInfo values.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactGroup implements Serializable {

    private String code;
    private String label;
    /**
     * Three nested string keys lead to one ContactInfo. The class neither fills nor checks this
     * map; it only keeps the reference given to setMemberMap.
     */
    private Map<String, Map<String, Map<String, ContactInfo>>> memberMap;
    /**
     * Starts as an empty list, so getMembers returns a list on a new object; setMembers can still
     * replace it with null.
     */
    private List<ContactInfo> members = new ArrayList<>();
    private List<GroupInfo> subGroups;

    public Map<String, Map<String, Map<String, ContactInfo>>> getMemberMap() {
        return memberMap;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    /**
     * getKey and setKey read and write the same code field as getCode and setCode, so setKey("A")
     * makes getCode() return "A".
     */
    public String getKey() {
        return code;
    }

    public List<ContactInfo> getMembers() {
        return members;
    }

    public List<GroupInfo> getSubGroups() {
        return subGroups;
    }

    public void setMemberMap(Map<String, Map<String, Map<String, ContactInfo>>> memberMap) {
        this.memberMap = memberMap;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setKey(String key) {
        code = key;
    }

    public void setMembers(List<ContactInfo> members) {
        this.members = members;
    }

    public void setSubGroups(List<GroupInfo> subGroups) {
        this.subGroups = subGroups;
    }

}
