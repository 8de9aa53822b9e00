// Stand-in for the app's server (see StandInServer): the item lists that NoticeSender builds and
// JNIMsgProxy parses - a 2-byte item count, then per item a 1-byte tag, a 2-byte length and the
// value. Numbers are little-endian, as the app's ByteUtil packs them.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tlv {
    private final ByteArrayOutputStream items = new ByteArrayOutputStream();
    private int count;

    Tlv add(int tag, byte[] value) {
        items.write(tag);
        items.write(value.length);
        items.write(value.length >> 8);
        items.write(value, 0, value.length);
        count++;
        return this;
    }

    Tlv add(int tag, String text) {
        return add(tag, text.getBytes(StandardCharsets.UTF_8));
    }

    byte[] bytes() {
        byte[] body = items.toByteArray();
        byte[] out = new byte[body.length + 2];
        out[0] = (byte) count;
        out[1] = (byte) (count >> 8);
        System.arraycopy(body, 0, out, 2, body.length);
        return out;
    }

    /** The items of a list by tag (a later item of the same tag wins). */
    static Map<Integer, byte[]> parse(byte[] data) {
        Map<Integer, byte[]> map = new LinkedHashMap<>();
        if (data == null || data.length < 2) {
            return map;
        }
        int count = (data[0] & 0xff) | (data[1] & 0xff) << 8;
        int at = 2;
        for (int i = 0; i < count && at + 3 <= data.length; i++) {
            int tag = data[at] & 0xff;
            int len = (data[at + 1] & 0xff) | (data[at + 2] & 0xff) << 8;
            at += 3;
            if (at + len > data.length) {
                break;
            }
            byte[] v = new byte[len];
            System.arraycopy(data, at, v, 0, len);
            map.put(tag, v);
            at += len;
        }
        return map;
    }

    /** The values of every item of one tag, in order (a list may hold a tag more than once). */
    static List<byte[]> all(byte[] data, int tag) {
        List<byte[]> values = new ArrayList<>();
        int count = data == null || data.length < 2 ? 0 : (data[0] & 0xff) | (data[1] & 0xff) << 8;
        for (int i = 0, at = 2; i < count && at + 3 <= data.length; i++) {
            int len = (data[at + 1] & 0xff) | (data[at + 2] & 0xff) << 8;
            if (at + 3 + len > data.length) {
                break;
            }
            if ((data[at] & 0xff) == tag) {
                values.add(java.util.Arrays.copyOfRange(data, at + 3, at + 3 + len));
            }
            at += 3 + len;
        }
        return values;
    }

    static byte[] le(long n, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (n >> (8 * i));
        }
        return b;
    }

    static long le(byte[] b) {
        long n = 0;
        for (int i = b.length - 1; i >= 0; i--) {
            n = (n << 8) | (b[i] & 0xff);
        }
        return n;
    }

    /** Text in a zero-padded field of size bytes. */
    static byte[] fixed(String text, int size) {
        byte[] out = new byte[size];
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, out, 0, Math.min(size, t.length));
        return out;
    }

    /** Text up to the first zero byte. */
    static String text(byte[] b) {
        if (b == null) {
            return "";
        }
        int end = 0;
        while (end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, 0, end, StandardCharsets.UTF_8).trim();
    }
}
