package com.jalsatec.alarm.utils;

/**
 * The alarm's silence state as the server sets it: silenceMode is in force now; a silence request
 * that arrives while sound is allowed waits in pendingSilenceMode.
 */
public class AlarmState {
    public static int silenceMode = 0;
    public static int pendingSilenceMode = 0;
}
