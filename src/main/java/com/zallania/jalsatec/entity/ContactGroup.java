/*
 * Holds a named group of key/value members, along with an id and a count. The count is stored on
 * its own and is not worked out from members, so the two change independently. Fields start as
 * null or 0.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.List;

public class ContactGroup implements Serializable {

    // id
    private String id;

    // 名称
    private String name;

    // 数目
    private int count;

    // 列表
    private List<KeyValuePair> members;

    // a report type's last report time and its count of new reports (BullyReportTypeAdapter)
    private String lastTime;
    private int newCount;

    public String getName() {
        return name;
    }

    public List<KeyValuePair> getMembers() {
        return members;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getLastTime() {
        return lastTime;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the list the caller passes, not a copy, so later changes to that list show through
     * getMembers.
     */
    public void setMembers(List<KeyValuePair> members) {
        this.members = members;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }
}
