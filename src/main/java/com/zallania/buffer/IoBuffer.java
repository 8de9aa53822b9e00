package com.zallania.buffer;

import java.util.Arrays;

/**
 * A byte buffer written from the start; with auto-expand it grows as bytes are put past its end.
 * array() is the backing array, of which the first position() bytes are written.
 */
public class IoBuffer {
    private byte[] data;
    private int position;
    private boolean autoExpand;

    private IoBuffer(int capacity) {
        data = new byte[capacity];
    }

    public static IoBuffer allocate(int capacity) {
        return new IoBuffer(capacity);
    }

    public IoBuffer setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
        return this;
    }

    public IoBuffer put(byte b) {
        return put(new byte[]{b});
    }

    public IoBuffer put(byte[] bytes) {
        if (position + bytes.length > data.length) {
            if (!autoExpand) {
                throw new IndexOutOfBoundsException("buffer full");
            }
            data = Arrays.copyOf(data, Math.max(data.length * 2, position + bytes.length));
        }
        System.arraycopy(bytes, 0, data, position, bytes.length);
        position += bytes.length;
        return this;
    }

    public int position() {
        return position;
    }

    public byte[] array() {
        return data;
    }
}
