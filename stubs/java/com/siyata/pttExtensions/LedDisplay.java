// Stand-in for the Siyata radio's LED display SDK (part of the radio's firmware, which the alarm
// flavour reaches by reflection through LedDisplayController): one display per process that keeps
// what the app draws on it - the message shown (drawMsgText, cleared by exit), the input shown, the
// settings menu and the device options - so that it can be read back.
package com.siyata.pttExtensions;

import android.content.Context;

import org.json.JSONObject;

public class LedDisplay {
    private static LedDisplay instance;

    private JSONObject message;
    private JSONObject input;
    private JSONObject settingsMenu;
    private JSONObject deviceOptions;

    private LedDisplay() {
    }

    /** The SDK version: 2 takes the calling package in getInstance. */
    public static int getVersion() {
        return 2;
    }

    public static synchronized LedDisplay getInstance(Context context, String packageName) {
        if (instance == null) {
            instance = new LedDisplay();
        }
        return instance;
    }

    public synchronized void drawMsgText(JSONObject params) {
        message = params;
    }

    public synchronized void displayInput(JSONObject params) {
        input = params;
    }

    /** Leaves the message and input screens. */
    public synchronized void exit(int level) {
        message = null;
        input = null;
    }

    public synchronized void setSettingsMenu(JSONObject menu) {
        settingsMenu = menu;
    }

    public synchronized void setDeviceOptions(JSONObject options) {
        deviceOptions = options;
    }

    /** The message on the display, or null. */
    public synchronized JSONObject getMessage() {
        return message;
    }

    public synchronized JSONObject getSettingsMenu() {
        return settingsMenu;
    }

    public synchronized JSONObject getDeviceOptions() {
        return deviceOptions;
    }
}
