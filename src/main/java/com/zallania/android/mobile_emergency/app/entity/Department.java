/*
 * Describes one department: its id, name and contact strings, a member name, and a member list
 * kept next to a separate member count. Each field has a plain getter and setter.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.util.ArrayList;
import java.util.List;

public class Department {

	private String memberName = "";

	private String departId;
	private String departName;
	private String phone = "";
	private String email = "";
	private String address = "";

	/**
	 * memberCount is stored on its own and setMembers does not update it, so it matches
	 * members.size() only if callers keep the two in step.
	 */
	private int memberCount;
	/**
	 * Starts as an empty list, so getMembers returns non-null until setMembers(null) is called.
	 */
	private List<OptionItem> members = new ArrayList<>();

	public String getMemberName() {
		return memberName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public List<OptionItem> getMembers() {
		return members;
	}

	public String getDepartId() {
		return departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setMembers(List<OptionItem> members) {
		this.members = members;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

}
