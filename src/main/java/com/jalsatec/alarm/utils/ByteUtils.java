/*
 * Static helpers converting numbers and strings to and from little-endian byte arrays, with the
 * lowest-order byte at the lowest index. Readers and writers pair up: readInt with writeInt or
 * intToBytes, readUnsignedShort with writeShort or intToTwoBytes, bytesToDouble with
 * doubleToBytes, bytesToLong with longToBytes. String reads copy a range with copyRange and decode
 * it with bytesToString up to the first zero byte.
 */
package com.jalsatec.alarm.utils;

import java.nio.ByteBuffer;

public class ByteUtils {

    /**
     * Needs at least eight bytes and reads indexes 0 to 7. Each widened byte is sign-extended, so
     * the masks keep only its own eight bits: byte 0xFF becomes -1L, and shifted left 8 and masked
     * it is 0xFF00.
     */
    public static double bytesToDouble(byte[] bufer){
        return  Double.longBitsToDouble(((long)bufer[ 0 ]) & 0xFF |
                (((long)bufer[ 1 ]) << 8 & 0xff00) |
                (((long)bufer[ 2 ]) << 16 & 0xff0000) |
                (((long)bufer[ 3 ]) << 24 & 0xff000000L)|
                (((long)bufer[ 4 ]) << 32 & 0xff00000000L) |
                (((long)bufer[ 5 ]) << 40 & 0xff0000000000L) |
                (((long)bufer[ 6 ]) << 48 & 0xff000000000000L) |
                (((long)bufer[ 7 ]) << 56 & 0xff00000000000000L));
    }

    public static  byte[] doubleToBytes(double val){
        long    l;
        // Raw bits keep NaN payloads unchanged; 1.0 has bits 0x3FF0000000000000 and yields 00 00
        // 00 00 00 00 F0 3F.
        l = Double.doubleToRawLongBits(val);
        return new byte[]{
                (byte) ((l) & 0xFF),
                (byte) ((l >> 8) & 0xFF),
                (byte) ((l >> 16) & 0xFF),
                (byte) ((l >> 24) & 0xFF),
                (byte) ((l >> 32) & 0xFF),
                (byte) ((l >> 40) & 0xFF),
                (byte) ((l >> 48) & 0xFF),
                (byte) ((l >> 56) & 0xFF)
                };
    }

    /**
     * Reads idx to idx+3; bytes 01 02 00 00 give 513, and a last byte of 0x80 or more gives a
     * negative int.
     */
    public static int readInt(byte[]buffer, int idx) {
        return (buffer[idx + 0] & 0xff) | ((buffer[idx + 1] & 0xff)<< 8)
                | ((buffer[idx + 2] & 0xff)<< 16)
                | ((buffer[idx + 3] & 0xff) << 24);
    }
    /**
     * Result lies in 0 to 65535; FF FF gives 65535, not -1.
     */
    public static int readUnsignedShort(byte[]buffer, int idx) {
        return (buffer[idx + 0] & 0xff) | ((buffer[idx + 1] & 0xff)<< 8);
    }

    /**
     * Returns a new array of len bytes from start, or null when buffer is null or shorter than
     * start+len; a negative start or len throws inside the try and also yields null, and len 0
     * yields an empty array.
     */
    public static byte[] copyRange(byte[]buffer, int start, int len) {
        int end = start + len;
        try {
            if (buffer != null && buffer.length >= end) {
                byte[] newBuf = new byte[end - start];
                System.arraycopy(buffer, start, newBuf, 0, newBuf.length);
                return newBuf;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Also null when the range is empty or its first byte is zero.
     */
    public static String readString(byte[] buffer, int offset, int length) {
        try {
            byte[] newBuf = copyRange(buffer, offset, length);
            if (newBuf != null) {
                return bytesToString(newBuf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * offset indexes the backing array directly, ignoring the buffer's position and arrayOffset; a
     * direct or read-only buffer makes array() throw, and null is returned.
     */
    public static String readStringFromBuffer(ByteBuffer buffer, int offset, int length) {
        try {
            if (buffer != null && buffer.capacity() > 0) {
                byte[] bufferBytes = buffer.array();
                return readString(bufferBytes, offset, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) ((n >> 8) & 0xff);
        b[2] = (byte) ((n >> 16) & 0xff);
        // The unsigned shift leaves just the top eight bits, the same byte the masked form gives.
        b[3] = (byte) (n >>> 24);
        return b;
    }
    public static String ipIntToString(int ip) {
        return (new StringBuffer().append(String.valueOf(ip & 0xff)).append(".").append(String.valueOf((ip & 0xffff) >>> 8))
                .append(".").append(String.valueOf((ip & 0xffffff) >>> 16))
                .append(".").append(String.valueOf(ip >>> 24))).toString();
    }
    public static byte[] longToBytes(long num) {
        byte[] byteNum = new byte[8];
        for (int ix = 0; ix < 8; ++ix) {
            // Only the low eight bits are kept each round, so the arithmetic shift does not
            // matter.
            byteNum[ix] = Long.valueOf(num & 0xff).byteValue();
            num >>= 8;
        }
        return byteNum;
    }
    /**
     * Example: (short) -2 gives FE FF.
     */
    public static byte[] shortToBytes(short num) {
        byte[] byteNum = new byte[2];
        int x = num;
        for (int i = 0; i < 2; i++) {
            byteNum[i] = new Integer(x & 0xff).byteValue();// 将最低位保存在最低位
            x = x >> 8; // 向右移8位
        }
        return byteNum;
    }

    public static long bytesToLong(byte[] bufer){
        long   num = 0;
        // Null or any length other than 8 or 4 gives 0, same as a real zero; four bytes FF FF FF
        // FF give -1.
        if (bufer != null && bufer.length == 8) {
            try {
                num = ((((long)bufer[ 0 ]) & 0xFFL) |
                        ( ( (long)bufer[ 1 ] << 8L ) & 0xFF00L ) |
                        ( ( (long)bufer[ 2 ] << 16L ) & 0xFF0000L ) |
                        ( ( (long)bufer[ 3 ] << 24L ) & 0xFF000000L ) |
                        ( ( (long)bufer[ 4 ] << 32L ) & 0xFF00000000L ) |
                        ( ( (long)bufer[ 5 ] << 40L ) & 0xFF0000000000L ) |
                        ( ( (long)bufer[ 6 ] << 48L ) & 0xFF000000000000L ) |
                        ( ( (long)bufer[ 7 ] << 56L ) & 0xFF00000000000000L ) );
            } catch (Exception e) {
                num = 0;
            }
        } else if (bufer != null && bufer.length == 4) {
            try {
                // computed as an int, so the result is sign-extended
                num = (bufer[ 0 ] & 0xff) |
                        ( ( bufer[ 1 ] & 0xff ) << 8 ) |
                        ( ( bufer[ 2 ] & 0xff ) << 16 ) |
                        ( ( bufer[ 3 ] & 0xff ) << 24 );
            } catch (Exception e) {
                num = 0;
            }
        }
        return num;
    }

    /**
     * Both branches match the one-argument bytesToLong, so the overloads return the same value for
     * every input.
     */
    public static long bytesToLong(byte[] bufer, int offset){
        long   num = 0;
        // offset is not applied; the whole array is read from index 0
        if (bufer != null && bufer.length == 8) {
            try {
                num = ((((long)bufer[ 0 ]) & 0xFFL) |
                        ( ( (long)bufer[ 1 ] << 8L ) & 0xFF00L ) |
                        ( ( (long)bufer[ 2 ] << 16L ) & 0xFF0000L ) |
                        ( ( (long)bufer[ 3 ] << 24L ) & 0xFF000000L ) |
                        ( ( (long)bufer[ 4 ] << 32L ) & 0xFF00000000L ) |
                        ( ( (long)bufer[ 5 ] << 40L ) & 0xFF0000000000L ) |
                        ( ( (long)bufer[ 6 ] << 48L ) & 0xFF000000000000L ) |
                        ( ( (long)bufer[ 7 ] << 56L ) & 0xFF00000000000000L ) );
            } catch (Exception e) {
                num = 0;
            }

        } else if (bufer != null && bufer.length == 4) {
            try {
                // computed as an int, so the result is sign-extended
                num = (bufer[ 0 ] & 0xff) |
                        ( ( bufer[ 1 ] & 0xff ) << 8 ) |
                        ( ( bufer[ 2 ] & 0xff ) << 16 ) |
                        ( ( bufer[ 3 ] & 0xff ) << 24 );
            } catch (Exception e) {
                num = 0;
            }
        }
        return num;
    }

    public static byte[] intToFourBytes(int num) {
        byte[] b = new byte[4];
        b[0] = (byte) (num & 0xff);
        b[1] = (byte) ((num >> 8) & 0xff);
        b[2] = (byte) ((num >> 16) & 0xff);
        b[3] = (byte) ((num >> 24) & 0xff);
        return b;
    }

    /**
     * Writes offset to offset+3 of the caller's array; if offset+3 is past the end, the bytes
     * before it are already written when the exception is thrown.
     */
    public static void writeInt(int num, byte[] bufer, int offset){
        bufer[ offset + 0 ] = (byte)( num & 0xff );
        bufer[ offset + 1 ] = (byte)( ( num >> 8 ) & 0xff );
        bufer[ offset + 2 ] = (byte)( ( num >> 16 ) & 0xff );
        bufer[ offset + 3 ] = (byte)( num >>> 24 );
    }

    /**
     * Only the low 16 bits are written: 0x12345 becomes 45 23.
     */
    public static void writeShort(int num, byte[] bufer, int offset){
        bufer[ offset + 0 ] = (byte)( num & 0xff );
        bufer[ offset + 1 ] = (byte)( ( num >> 8 ) & 0xff );
    }

    public static byte[] intToTwoBytes(int num) {
        byte[] bufer = new byte[2];
        bufer[0] = (byte) (num & 0xff);
        bufer[1] = (byte) ((num >> 8) & 0xff);
        return bufer;
    }
    /**
     * Decodes as UTF-8 just the bytes before the first zero, so {'a','b',0,'c'} gives "ab"; null,
     * empty or zero-first input gives null, not an empty string.
     */
    public static String bytesToString(byte[] bs) {
        try {
            int effectiveSize = 0;
            if (bs != null && bs.length > 0) {
                int size = bs.length;
                for (int i = 0; i < size; i++) {
                    if (bs[i] != 0) {
                        effectiveSize++;
                    } else {
                        break;
                    }
                }
                if (effectiveSize > 0) {
                    byte[] tmp = new byte[effectiveSize];
                    System.arraycopy(bs, 0, tmp, 0, tmp.length);
                    return new String(tmp, "UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
