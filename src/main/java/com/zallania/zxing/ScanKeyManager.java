package com.zallania.zxing;

import android.view.KeyEvent;

/**
 * Collects the key events a hardware scanner (keyboard wedge) types. Each key-down adds its
 * character to the buffer; Enter hands the buffered value to the listener and empties it.
 * getScanResult hands over (and empties) whatever is buffered when no Enter came.
 */
public class ScanKeyManager {

    public interface OnScanValueListener {
        void onScanValue(String value);
    }

    private final OnScanValueListener listener;
    private final StringBuilder buffer = new StringBuilder();

    public ScanKeyManager(OnScanValueListener listener) {
        this.listener = listener;
    }

    public void analysisKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String value = getScanResult();
            if (listener != null) {
                listener.onScanValue(value);
            }
            return;
        }
        int ch = event.getUnicodeChar();
        if (ch != 0) {
            synchronized (buffer) {
                buffer.append((char) ch);
            }
        }
    }

    public String getScanResult() {
        synchronized (buffer) {
            String value = buffer.toString();
            buffer.setLength(0);
            return value;
        }
    }
}
