/*
 * Plain holder for a name, address, phone and count. It is filled either through setters after the
 * empty constructor or all at once by the four-argument constructor. No field has an initializer,
 * so the strings start as null.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class Entry {
	private String name;
	private String address;
	private String phone;
	private int count;

	public Entry() {}

	public String getAddress() {
		return address;
	}

	public int getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Entry(String name, String address, String phone, int count) {
		super();
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.count = count;
	}
}
