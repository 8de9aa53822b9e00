/*
 * Parses and holds a short binary header. parse fills timestamp, page size and version, while
 * type, code and status are set only through their setters.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.ByteUtil;

public class Header {

	/**
	 * Package-private default of 5; parse overwrites it with byte 9 of the input.
	 */
	byte version = 5;

	private Long timestamp;
	private byte type;
	private int code;
	private int pageSize;
	private byte status;

	// Layout: 8-byte timestamp, 1-byte page size, 1-byte version
	public static Header parse(byte[] bytes) {
		// The input needs at least 10 bytes, or arraycopy throws IndexOutOfBoundsException.
		Header header = new Header();

		byte[] timer = new byte[8];
		System.arraycopy(bytes, 0, timer, 0, 8);

		byte[] pageByte = new byte[1];
		System.arraycopy(bytes, 8, pageByte, 0, 1);
		   
		byte[] vb = new byte[1];
		System.arraycopy(bytes, 9, vb, 0, 1);	

			header.setTimestamp(ByteUtil.byteToLong(timer));
			// The byte is signed, so values 0x80 to 0xFF become negative page sizes; for example,
			// 0xC8 gives -56.
			header.setPageSize(pageByte[0]);
			header.setVersion(vb[0]);

		return header;
	}

	public byte getStatus() {
		return status;
	}

	public byte getVersion() {
		return version;
	}

	public int getCode() {
		return code;
	}

	public byte getType() {
		return type;
	}

	public int getPageSize() {
		return pageSize;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

}
