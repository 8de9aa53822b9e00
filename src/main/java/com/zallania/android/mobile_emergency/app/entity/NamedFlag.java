/*
 * Pairs a name string with a single byte flag; they start as null and 0 until set.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class NamedFlag {
	private String name;
	private byte flag;

	public String getName() {
		return name;
	}

	public byte getFlag() {
		return flag;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

}
