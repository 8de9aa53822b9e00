/*
 * Holds one public static flag that starts false; nothing here changes it.
 */
package com.zallania.support;

public class AppFlags {

    private AppFlags() {}

    public static boolean initialized = false;
}
