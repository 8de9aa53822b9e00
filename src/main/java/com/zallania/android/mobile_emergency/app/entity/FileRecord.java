/*
 * Records one file by name, path and long timestamp, with a read flag that stays false until
 * setRead is called. It is Serializable, so instances can be written with standard Java
 * serialization.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class FileRecord implements Serializable{

	private String name;
	private String path;
	private long timestamp;
	private boolean read = false;

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isRead() {
		return read;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}
