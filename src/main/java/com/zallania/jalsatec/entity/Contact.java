package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Contact implements Serializable {

    private String description = "";
    private String mobilePhone = "";
    // a subgroup to alert: its name and its members (AlertActivity)
    private String name = "";
    private List<String> members;

    public Contact(String name, String... members) {
        this.name = name;
        this.members = Arrays.asList(members);
    }

    public String getName() {
        return name;
    }

    public List<String> getMembers() {
        return members;
    }

    public String getDescription() {
        return description;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }
}
