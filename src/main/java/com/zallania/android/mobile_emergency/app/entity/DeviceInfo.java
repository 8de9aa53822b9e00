/*
 * Describes a device by sequence number, name, online flag, status byte, id and address. parse
 * builds one from a fixed binary record and fills only sequence, name and online.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.ByteUtil;

public class DeviceInfo {
	private boolean online;
	private byte status;

	private int sequence;
	private String deviceName;
	private String deviceId;
	private String deviceAddress;

	// Layout: 4-byte id, 20-byte zero-terminated name, 1-byte online flag
	public static DeviceInfo parse(byte[] bytes) {

		// The input must hold at least 25 bytes; shorter arrays make System.arraycopy throw
		// IndexOutOfBoundsException.
		DeviceInfo device = new DeviceInfo();

		byte[] ids = new byte[4];
		System.arraycopy(bytes, 0, ids, 0, 4);

		byte[] names = new byte[20];
		System.arraycopy(bytes, 4, names, 0, 20);
		// Scans for the first zero byte in the name field. A zero at index 6 cuts the name to 2
		// bytes, and with no zero all 20 bytes are kept.
		for (int i = 4; i < 24; i++) {
			if (bytes[i] == 0) {
				names = new byte[i - 4];
				System.arraycopy(bytes, 4, names, 0, names.length);
				break;
			}
		}
		// Decodes with the platform default charset, then trim drops leading and trailing
		// characters up to and including space.
		String name = new String(names).trim();

		byte[] onlines = new byte[1];
		System.arraycopy(bytes, 24, onlines, 0, 1);

		int id = ByteUtil.bytesToInt(ids, 0);
		byte status = onlines[0];
		device.setSequence(id);
		device.setDeviceName(name);
		// Only a byte value of exactly 1 means online; 0, 2 or any other value gives false.
		// status, deviceId and deviceAddress stay unset.
		device.setOnline(status == 1);

		return device;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getSequence() {
		return sequence;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public byte getStatus() {
		return status;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	@Override
	public String toString() {
		return "[  " + this.sequence + " , " + this.deviceName + " , " + this.isOnline() + " , " + (int) this.getStatus() + "  ]";
	}

}
