package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

/**
 * Serializable pair of name and value strings with a selected flag. The strings start as "" and
 * selected starts false; every accessor reads or writes one field directly.
 */
public class OptionItem implements Serializable{

	private String name = "";
	private String value = "";
	
	private boolean selected = false;

	public String getValue() {
		return value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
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
