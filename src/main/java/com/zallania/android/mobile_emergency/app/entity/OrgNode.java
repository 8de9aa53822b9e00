/*
 * One node in a tree of organisation units. It holds its own code, name and level, its parent's
 * code, a list of child OrgNode objects, a list of ProfileInfo items and an expanded flag.
 * Children are linked downward by reference, while the parent is recorded only as a code, so
 * finding the parent means matching parentCode against another node's code.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.List;

public class OrgNode implements Serializable {

    private String parentCode;
    private int level;
    private String code;
    private String name;
    /**
     * Starts as null rather than empty, so code walking the tree must handle a node whose children
     * list was never set.
     */
    private List<OrgNode> children;
    private List<ProfileInfo> items;
    private boolean expanded;

    public List<OrgNode> getChildren() {
        return children;
    }

    public String getParentCode() {
        return parentCode;
    }

    public List<ProfileInfo> getItems() {
        return items;
    }

    public String getCode() {
        return code;
    }

    public int getLevel() {
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setChildren(List<OrgNode> children) {
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setItems(List<ProfileInfo> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
