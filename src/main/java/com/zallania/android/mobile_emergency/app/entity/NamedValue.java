/*
 * Serializable pair of name and value strings. Both start as "", so the getters return non-null
 * until a setter is passed null.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class NamedValue implements Serializable{

	private String name = "";
	private String value = "";

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
