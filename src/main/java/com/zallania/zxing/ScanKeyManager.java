package com.zallania.zxing;

import android.view.KeyEvent;

/**
 * Reads a hardware barcode scanner that types like a keyboard: the characters of the key-down
 * events are collected until Enter, and the collected text is handed to the listener as one scan.
 */
public class ScanKeyManager {

    public interface OnScanValueListener {
        void onScanValue(String result);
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
            String value = buffer.toString();
            buffer.setLength(0);
            if (listener != null && !value.isEmpty()) {
                listener.onScanValue(value);
            }
            return;
        }
        int c = event.getUnicodeChar();
        if (c != 0) {
            buffer.append((char) c);
        }
    }

    /**
     * Hands over (and empties) what was typed since the last Enter; ChromeScanActivity and the
     * muster NFC/scan screen read it on their timers when a scanner sends no Enter.
     */
    public String getScanResult() {
        String value = buffer.toString();
        buffer.setLength(0);
        return value;
    }
}
