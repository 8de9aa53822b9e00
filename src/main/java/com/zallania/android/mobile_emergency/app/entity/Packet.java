/*
 * Parses and holds a fixed-size binary record: timestamp, expire time, name, type and level. parse
 * sets those five fields, while flag and enabled keep their defaults until their setters run.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.ByteUtil;

import java.io.Serializable;

public class Packet implements Serializable{

	long timestamp;
	String name;
	byte type;
	byte flag;
	byte level;
	long expireTime;

	boolean enabled;

	// Layout: 8-byte timestamp (its second int is the expire time), 30-byte zero-terminated name, type, level
	public static Packet parse(byte[] bytes) {

		// The input must hold at least 40 bytes, or arraycopy throws IndexOutOfBoundsException.
		Packet broadcast = new Packet();

		byte[] timer = new byte[8];
		System.arraycopy(bytes, 0, timer, 0, 8);

		byte[] length = new byte[4];
		System.arraycopy(bytes, 0, length, 0, 4);

		byte[] expire = new byte[4];
		System.arraycopy(bytes, 4, expire, 0, 4);

		byte[] names = new byte[30];
		System.arraycopy(bytes, 8, names, 0, 30);
		// Stops at the first zero byte among bytes 8 to 37. A zero at byte 11 leaves a 3-byte
		// name, and with no zero all 30 bytes are kept.
		for (int i = 8; i < 38; i++) {
			if (bytes[i] == 0) {
				names = new byte[i - 8];
				System.arraycopy(bytes, 8, names, 0, names.length);
				break;
			}
		}

		byte[] type = new byte[1];
		System.arraycopy(bytes, 38, type, 0, 1);

		byte[] level = new byte[1];
		System.arraycopy(bytes, 39, level, 0, 1);

		long time = ByteUtil.byteToLong(timer);
		ByteUtil.byteArrayToString(names);

		broadcast.setTimestamp(time);
		// Decodes with the platform default charset and trims surrounding characters up to and
		// including space.
		broadcast.setName(new String(names).trim());
		broadcast.setType(type[0]);
		broadcast.setLevel(level[0]);
		// The int read from bytes 4 to 7 is widened to long, so a negative int stays negative
		// rather than becoming a large unsigned value.
		broadcast.setExpireTime(ByteUtil.bytesToInt(expire, 0));

		return broadcast;
	}

	public byte getFlag() {
		return flag;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getName() {
		return name;
	}

	public byte getType() {
		return type;
	}

	public byte getLevel() {
		return level;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	@Override public String toString() {
		return this.timestamp + " " + this.name + "  " + (int) this.type + "  " + (int) this.level;
	}

}
