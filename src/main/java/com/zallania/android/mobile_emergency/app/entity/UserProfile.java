/*
 * Holds a user's identity and contact strings, an enabled flag, a level, a signature and two group
 * maps. One map holds NamedValue lists and the other is a nested map of Article lists. clone
 * exposes Object.clone, which makes a shallow copy.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfile implements Serializable, Cloneable {

	private String userId = "";
	private String userName = "";
	private String mobile = "";
	private String email = "";
	private String avatar = "";

    private boolean enabled;

	private String signature = "";

	/**
	 * Null until setGroups runs; the same holds for contactGroups.
	 */
	private Map<String, List<NamedValue>> groups;

	/**
	 * Object.clone copies field references only. A clone therefore shares the groups and
	 * contactGroups maps with the original, and changes to those maps show in both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private int level;
	private HashMap<String, HashMap<String, List<Article>>> contactGroups;

	public String getEmail() {
		return email;
	}

	public String getSignature() {
		// Stores "" in place of null, so later reads see "" too; the other getters return fields
		// as stored.
		if (signature == null) {
			signature = "";
		}
		return signature;
	}

	public Map<String, List<NamedValue>> getGroups() {
		return groups;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getLevel() {
		return level;
	}

	public String getUserId() {
		return userId;
	}

	public HashMap<String, HashMap<String, List<Article>>> getContactGroups() {
		return contactGroups;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUserName() {
		return userName;
	}

    public boolean isEnabled() {
        return enabled;
    }

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGroups(Map<String, List<NamedValue>> groups) {
		this.groups = groups;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setContactGroups(HashMap<String, HashMap<String, List<Article>>> contactGroups) {
		this.contactGroups = contactGroups;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
