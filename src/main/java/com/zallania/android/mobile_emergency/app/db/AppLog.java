package com.zallania.android.mobile_emergency.app.db;

/** Another name of the app's logger, {@link logging.Logger}, with its two inner names. */
public class AppLog extends logging.Logger {

    public static class Logger extends logging.Logger {
    }

    public static class DebugLog extends logging.Logger {
    }
}
