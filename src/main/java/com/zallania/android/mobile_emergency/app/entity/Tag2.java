package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

/**
 * Serializable holder for three strings, key, value and label, each null until its setter runs.
 * The accessors read or write the fields directly, with no checks.
 */
public class Tag2 implements Serializable {
 
	private String key;
	private String value;
	private String label;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
