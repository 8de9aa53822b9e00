/*
 * Parses a 24-byte block into an integer id and a name string.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.ByteUtil;

public class NamedHeader {
    private int id;
    private String name;

    /**
     * buffer must hold at least 24 bytes or arraycopy throws. Bytes 0-3 become the id via
     * ByteUtil.bytesToInt. Bytes 4-23 become the name, cut at the first zero byte, decoded with
     * the platform default charset and trimmed. Example: a zero at buffer[9] gives len 5, so the
     * name comes from bytes 4 to 8; with no zero byte all 20 bytes are used.
     */
    public static NamedHeader fromBytes(byte[] buffer) {
        NamedHeader header = new NamedHeader();
        byte[] identity = new byte[4];
        byte[] value = new byte[20];

        System.arraycopy(buffer, 0, identity, 0, 4);
        System.arraycopy(buffer, 4, value, 0, 20);
        for (int i = 4; i < 24; i ++) {
            if (buffer[i] == 0x00) {
                int len = i - 4;
                value = new byte[len];
                System.arraycopy(buffer, 4, value, 0, len);
                break;
            }
        }
        String namestr = new String(value).trim();
        int id = ByteUtil.bytesToInt(identity, 0);
        header.setId(id);
        header.setName(namestr);

        return header;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
