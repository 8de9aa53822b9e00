/*
 * Holds process-wide settings as static fields. The final ones are fixed codes and limits, and the
 * rest are mutable values that any class can read or overwrite, starting from the defaults below
 * and not reset here.
 */
package com.zallania.android.mobile_emergency.app.utils;

public class AppSettings {
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final byte BYTE_ONE = 1;
	public static final byte BYTE_TWO = 2;
	public static final byte BYTE_THREE = 3;
	public static final byte BYTE_FOUR = 4;
	public static final byte BYTE_FIVE = 5;
	public static String account = "";
	public static String deviceId = "";
	public static String separator = "  ";
	public static boolean debugMode = true;
	public static String filePath;
	/**
	 * 30000 ms, that is 30 seconds.
	 */
	public static final int requestTimeoutMs = 30000;
	public static String tempPath;
	public static String sdcardPath;
	public static String cachedToken;
	public static String lastMessage = "";
	public static String ipServiceInfo = "";
	public static int sequence;
	public static int retryCount;
	public static int defaultIndex = -1;
	/**
	 * The text form of videoWidth and videoHeight; nothing here keeps the two in step if one of
	 * them is changed.
	 */
	public static String resolution = "320*240";
	public static String skinName = "default1";
	public static String qualityLevel = "Medium";
	public static boolean autoRotate = true;
	public static boolean autoFocus = true;
	public static boolean speakerEnabled = true;
	public static boolean micEnabled = true;
	public static boolean cameraEnabled = true;
	public static int videoWidth = 320;
	public static int videoHeight = 240;
}
