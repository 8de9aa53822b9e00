package com.zallania.jalsatec.utils;

import java.nio.charset.StandardCharsets;

/**
 * Number and string packing for the binary server messages. Multi-byte values are little-endian
 * (index 0 holds the lowest byte), the order of the alarm app's ByteUtils; strings are UTF-8 and
 * end at the first zero byte.
 */
public class ByteUtil {

    public static byte[] shortToByte(short n) {
        return toBytes(n, 2);
    }

    public static byte[] int2byte(int n) {
        return toBytes(n, 4);
    }

    public static byte[] longToByte(long n) {
        return toBytes(n, 8);
    }

    public static byte[] DoubleToArray(double d) {
        return longToByte(Double.doubleToLongBits(d));
    }

    public static short bytesToShort(byte[] b, int offset) {
        return (short) fromBytes(b, offset, 2);
    }

    public static int bytesToInt(byte[] b, int offset) {
        return (int) fromBytes(b, offset, 4);
    }

    public static long bytesToLong(byte[] b, int offset) {
        return fromBytes(b, offset, 8);
    }

    public static long byteToLong(byte[] b) {
        return fromBytes(b, 0, 8);
    }

    public static double getDouble(byte[] b) {
        return Double.longBitsToDouble(byteToLong(b));
    }

    public static String byteArrayToString(byte[] b) {
        return getStringFromByteArray(b, 0, b.length);
    }

    public static String getStringFromByteArray(byte[] b, int offset, int len) {
        int end = offset;
        while (end < offset + len && b[end] != 0) {
            end++;
        }
        return new String(b, offset, end - offset, StandardCharsets.UTF_8);
    }

    static byte[] toBytes(long n, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (n >> (8 * i));
        }
        return b;
    }

    static long fromBytes(byte[] b, int offset, int size) {
        long n = 0;
        for (int i = size - 1; i >= 0; i--) {
            n = (n << 8) | (b[offset + i] & 0xff);
        }
        return n;
    }
}
