/*
 * Holds compile-time constants that describe this build: its type, flavor, version numbers,
 * release channel, debug and logging switches, and the server and login hosts it targets.
 */
package com.zallania.android.mobile_emergency.app.activity;

public final class AppBuildConfig {
    /**
     * These are static final primitives and strings, so Java copies their values into each class
     * that reads them when that class is compiled; changing a value here has no effect on those
     * classes until they are recompiled.
     */
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zallania.android.mobile_emergency.app.activity";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "global";
    public static final int VERSION_CODE = 2425;
    public static final String VERSION_NAME = "6.28.0";
    public static final int BUILD_NUMBER = 2425;
    public static final String CHANNEL = "stable";
    public static final int MIN_SDK_LEVEL = 6;
    public static final int REVISION = 330;
    public static final int PATCH_LEVEL = 1;
    public static final boolean ENABLE_LOGGING = false;
    public static final String SERVER_URL = "https://api.example/";
    public static final String LOGIN_HOST = "auth.example";
}
