/*
 * Parses a 44-byte block into a response code and a name.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.ByteUtil;

public class ResponseHeader {
    int code;
    String name;
    String message;

    /**
     * buffer needs at least 44 bytes or arraycopy throws. Bytes 0-3 become code via bytesToInt,
     * and byteArrayToString turns bytes 4-43 into name. message is not read from the buffer, so it
     * stays null unless setMessage is called.
     */
    public static ResponseHeader fromBytes(byte[] buffer) {
        ResponseHeader header = new ResponseHeader();
        byte[] reserved = new byte[4];
        byte[] message = new byte[40];

        System.arraycopy(buffer, 0, reserved, 0, 4);
        System.arraycopy(buffer, 4, message, 0, 40);

        ByteUtil byteUtil = new ByteUtil();

        int code = byteUtil.bytesToInt(reserved, 0);

        String name = byteUtil.byteArrayToString(message);

        header.setCode(code);
        header.setName(name);

        return header;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
