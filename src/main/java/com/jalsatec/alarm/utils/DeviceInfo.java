/*
 * Keeps the app's shared runtime state in public static fields and collects device, network and
 * telephony facts as strings and org.json objects. The fields are plain mutable statics with no
 * locking, read and written from anywhere in the process. Every helper that needs a system service
 * fetches it through MyApplication.getInstance(). getSysInfoJson combines TelephonyManager
 * identifiers with Android system properties read through getSystemProperty, which reaches the
 * hidden SystemProperties.get by reflection via invokeStaticMethod. getWifiIpAddress passes the
 * Wi-Fi manager's packed int address to intToIpString to get dotted text.
 */
package com.jalsatec.alarm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zallania.application.MyApplication;

import alert.AlertListener;
import model.AlertMessage;
import logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	public static AlertListener alertListener;
	public static AlertListener secondAlertListener;

	public static final int TELNET_PORT = 23;
	public static final int DELAY_MS = 2000;
	public static final int STATE_IDLE = 0;

	/**
	 * Unlike the port and delay constants above, this one is not final, so other code can reassign
	 * the connect timeout at runtime.
	 */
	public static int CONNECT_TIMEOUT_MS = 10000;

	public static boolean autoReconnect = true;
	public static boolean keepAlive = true;

	public static final String MENU_KEY = "cg_menu";
	public static final String MENU_MESSAGE_KEY = "cg_menu_message";
	public static final String MENU_SETTINGS_KEY = "cg_menu_settings";
	public static final String MENU_FEEDBACK_KEY = "cg_menu_feedback";
	public static final String MENU_HISTORY_KEY = "cg_menu_history";
	public static final String MENU_ABOUT_KEY = "cg_menu_about";

	public static final String MENU_ABOUT_DETAILS_KEY = "cg_menu_about_details";
	public static final String MENU_SETTINGS_FONT_KEY = "cg_menu_settings_font";
	public static final String MENU_SETTINGS_SOUND_KEY = "cg_menu_settings_sound";
	public static final String MENU_FONT_NORMAL_KEY = "cg_menu_settings_font_normal";
	public static final String MENU_SOUND_MEDIUM_KEY = "cg_menu_settings_sound_medium";
	public static final String MENU_SOUND_LARGE_KEY = "cg_menu_settings_sound_large";

	/**
	 * Values up to 112 still fit a signed byte, whose range ends at 127; a value of 128 or more
	 * here would not compile without a cast.
	 */
	public static final byte MSG_TYPE_1 = 0x01;
	public static final byte MSG_TYPE_2 = 0x02;
	public static final byte MSG_TYPE_15 = 0x0F;
	public static final byte MSG_TYPE_100 = 100;
	public static final byte MSG_TYPE_101 = 101;
	public static final byte MSG_TYPE_106 = 106;
	public static final byte MSG_TYPE_112 = 112;

	public static final int RESULT_MINUS_6 = -6;

	public static final int RESULT_MINUS_5 = -5;

	public static final int RESULT_MINUS_4 = -4;

	public static final int RESULT_MINUS_3 = -3;

	public static final int RESULT_MINUS_2 = -2;

	public static final int RESULT_MINUS_1 = -1;

	public static final int RESULT_ZERO = 0;

	public static final int RESULT_TWO = 2;
	/**
	 * A plain HashMap, so threads that share this cache must synchronize their writes themselves.
	 */
	public static Map<String, String> settingsCache = new HashMap<>();
	/**
	 * Holds 18 entries: index 0 is the label "No Sound" rather than a file, and indexes 1 to 17
	 * name audio files, so code that turns an index into a file must treat 0 separately.
	 */
	public static final String[] SOUND_FILES = { "No Sound", "siren.mp3", "hardlock_down.mp3", "shelter_in_place.mp3",
			"alert_tones_escalation1.mp3", "alert_tones_escalation2.mp3", "alert_tones_escalation3.mp3",
			"alert_tones_escalation4.mp3", "alert_tones_escalation5.mp3", "alert_tones_escalation6.mp3",
			"zevacuate_the_building.mp3", "hold_in_the_classroom.mp3", "lockdown.mp3", "lockout.mp3",
			"shelter_for_tornado.mp3", "hold.mp3", "secure.mp3", "shelter.mp3" };
	/**
	 * The brace-wrapped names such as {sender_name} are placeholders that callers replace before
	 * use; inside the JSON texts a replacement containing a double quote or backslash has to be
	 * escaped, or the array no longer parses.
	 */
	public static String MESSAGE_SOUND_JSON = "[{\"loop\": 1, \"action\": \"local_sound\", \"length\": 5, \"priority\": 0, \"soundUrl\": \"message.mp3\"}]";
	public static String MESSAGE_TEMPLATE = "{sender_name}: {message_content}";
	public static String VOICE_RECORD_TEMPLATE = "{sender_name} sent a voice record.";
	/**
	 * Two actions in one array: a sound step whose URL is the {alert_sound_url} placeholder, then
	 * a talk step that speaks the filled-in text with the en_US language setting.
	 */
	public static String ALERT_ACTIONS_JSON = "[{\"loop\": 1, \"action\": \"sound\", \"length\": 10, \"priority\": 1, \"soundUrl\": \"{alert_sound_url}\"}, {\"loop\": 2, \"text\": \"{alert_type}, {alert_type}, this is {building_name}, {sender_name}\", \"action\": \"talk\", \"language\": \"en_US\", \"priority\": 1}]";

	public static String ALERT_TEXT_TEMPLATE = "{alert_type}, {alert_information}, this is {building_name}, {sender_name}";
	public static String CHECKIN_SOUND_JSON = "[{\"loop\": 1, \"action\": \"local_sound\", \"length\": 5, \"priority\": 0, \"soundUrl\": \"checkin.mp3\"}]";
	public static String CHECKIN_TITLE_TEMPLATE = "CheckIn: {check_in_subject}";

	/**
	 * Session strings start empty rather than null, so callers can test them with isEmpty() until
	 * something assigns null.
	 */
	public static String authToken = "";
	public static String accountId = "";

	public static short serverPort = 8000;
	public static boolean isLoggedIn = false;
	/** The alarm's WebSocket link (AlarmViewModel) is signed in. */
	public static boolean isLogin = false;
	public static String userName = "";
	public static String LOG_PATH = "/log";

	public static String LOGIN_HOST = "login.service.example";

	public static int loginState = STATE_IDLE;

	public static String phoneNumber = "";
	public static String deviceToken = "";
	public static String sessionId = "";

	public static int heartbeatIntervalSec = 240;

	public static byte PROTOCOL_VERSION = 0x17;
	public static byte connectionStatus = 0;

	public static long lastSyncTime = 0L;

	public static int retryCount = 0;

	public static int lastErrorCode = 0;

	public static String locationText = "";
	/**
	 * The alert lists are unsynchronized ArrayLists shared across the process, so code touching
	 * them from more than one thread needs its own locking.
	 */
	public static List<AlertMessage> pendingAlerts = new ArrayList<>();
	public static List<AlertMessage> sentAlerts = new ArrayList<>();
	public static boolean isSyncing = false;

	public static int mode = 1;

	public static boolean soundEnabled = true;

	public static int vibrateMode = 2;

	public static int currentIndex = 0;

	public static long lastHeartbeat = 0L;

	public static String lastMessage = "";

	public static boolean isRunning = false;

	public static long startTime = 0L;

	public static List<AlertMessage> activeAlerts = new ArrayList<>();

	public static int currentAlertId = -1;

	public static long lastUpdateTime = 0L;

	public static int silenceAlertSeconds = 10;

	public static boolean isPaused = false;

	public static int ttsRepeatTimes = 1;

	public static int sosVolumeType = 1;

	public static double sosVolumeLevel = 0.5;

	public static int msgVolumeType = 3;

	public static double msgVolumeLevel = 0.2;

	public static int pingIntervalSec = 30;

	public static int reconnectDelaySec = 30;

	public static int timeoutSec = 60;

	public static long lastPingTime = 0L;

	public static int retryLimit = 4;

	public static boolean isInitialized = false;

	public static long lastSentTime = 0L;

	/**
	 * Generated once when the class loads, so each new process gets a different value unless other
	 * code stores and restores it.
	 */
	public static String deviceUuid = UUID.randomUUID().toString();

	public static String userAccount = "";

	public static String userPassword = "";

	public static long lastReceiveTime = 0L;

	public static int ongoingSosType = 0;

	public static long totalBytes = 0L;

	public static long lastDelay = 0L;

	public static long sosCheckLengthAtLogin = 0L;

	public static String capiUrl = "";

	public static String wssUrl = "";

	public static int HTTPS_PORT = 443;

	public static long lastSuccessTime = 0;
	public static long lastFailureTime = 0;
	public static int statusCode = 0;
	public static long expiresAt = 0;
	public static int errorCount = 0;

	public static int batteryLevel = 0;
	public static long ongoingAlertId = 0L;
	public static long releasedAlertId = 0L;
	public static long userId = 0L;
	public static long lastSoundTime = 0L;
	public static int vibrateSeconds = 0;
	public static int volumeMode = 0;
	public static long requestId = 0L;
	public static int unreadCount = 0;
	/** 0: a new alert plays its own sounds; other values leave the alert silent here. */
	public static int alertMode = 0;
	/** In the background, 0 queues each message sound, 1 plays the reminder only. */
	public static int backgroundMode = 0;

	/**
	 * Returns defaultValue whenever the reflective call fails or returns anything that is not a
	 * String, so the caller gets null only by passing null as the default; for example
	 * getSystemProperty("ro.product.model", "") yields "" when the class cannot be loaded.
	 */
	public static String getSystemProperty(String key, String defaultValue) {
		Object obj = invokeStaticMethod("android.os.SystemProperties", "get", new Class[] { String.class, String.class },
				key, defaultValue);
		if (obj instanceof String) {
			return (String) obj;
		}
		return defaultValue;
	}

	@SuppressWarnings("rawtypes")
	private static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";

	/**
	 * Uses getDeclaredMethod, so only methods declared on that exact class are found, not
	 * inherited ones, then invokes with the Class object as receiver, which reflection ignores for
	 * a static method. Each failure is logged at debug level and becomes a null result, so null
	 * means either an error or a method that returned null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object invokeStaticMethod(String clsName, String methodName, Class<?>[] paramTypes, Object... paramValues) {
		Object obj = null;
		try {
			Class cls = Class.forName(clsName);
			Method method = cls.getDeclaredMethod(methodName, paramTypes);
			obj = method.invoke(cls, paramValues);
		} catch (NoSuchMethodException e) {
			Logger.debug("TAG", "invoke NoSuchMethodException");
		} catch (IllegalAccessException e) {
			Logger.debug("TAG", "invoke IllegalAccessException");
		} catch (IllegalArgumentException e) {
			Logger.debug("TAG", "invoke IllegalArgumentException");
		} catch (InvocationTargetException e) {
			Logger.debug("TAG", "invoke InvocationTargetException");
		} catch (SecurityException e) {
			Logger.debug("TAG", "invoke SecurityException");
		} catch (ClassNotFoundException e) {
			Logger.debug("TAG", "invoke ClassNotFoundException");
		} catch (Exception e) {
			Logger.debug("TAG", "unknown Exception in invoke");
		}
		return obj;
	}

	/**
	 * Returns the address only while the active network is Wi-Fi; with no active network or
	 * another type such as mobile data it returns an empty string.
	 */
	@SuppressWarnings("deprecation")
	public static String getWifiIpAddress() {
		ConnectivityManager connManager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				// WIFI已经断开连接

			}

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			int ipAddress = wifiInfo.getIpAddress();
			return intToIpString(ipAddress);
		}
		return "";
	}

	public static final int BATCH_SIZE = 100;
	public static final int MAX_PAYLOAD_BYTES = 2000;
	public static final String SERVER_BASE_URL = "https://alarm.service.example/";

	/**
	 * 获取网络类型：移动网络返回子类型名，WiFi 返回 SSID，其他返回 unknown
	 *
	 * @return
	 */
	public static String getNetworkType() {
		// Stays "unknown" when no network is active and for active types other than mobile and
		// Wi-Fi.
		String type = "unknown";
		ConnectivityManager connManager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		if (activeNetwork == null) {
			return type;
		} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			// 手机网络
			type = activeNetwork.getSubtypeName();
		} else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			// wifi
			WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				// WIFI已经断开连接

			}

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				// getSSID usually returns the name wrapped in double quotes, and without location
				// access it can return a placeholder instead of the real name, so a bare network
				// name will not match it.
				type = wifiInfo.getSSID();
			} else {
				// This makes the result null, so callers must handle null as well as text.
				type = null;
			}
		}
		return type;
	}

	public static String getDeviceName() {
		String deviceName = "";
		try {
			// Reads the user-visible device name from the global settings table; the result is
			// null when the setting is absent and stays "" when the read throws.
			deviceName = Settings.Global.getString(MyApplication.getInstance().getContentResolver(), "device_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceName;
	}

	public static JSONArray getIpAddresses() {

		JSONArray ipsJSONArray = new JSONArray();
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				// 遍历所用的IP
				Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = inetAddresses.nextElement();
					if (inetAddress instanceof Inet6Address) {
						// IPv6地址
					} else {
						// IPv4地址
						if ("127.0.0.1".equals(inetAddress.getHostAddress())) {
							// 跳过本地回环地址
						} else {
							ipsJSONArray.put(inetAddress.getHostAddress());
						}
					}
				}
			}
		} catch (SocketException e) {
			Logger.debug("sambell", "SocketException");
			e.printStackTrace();
		}
		return ipsJSONArray;
	}

	public static final String APP_VERSION = "6.28.0";

	public static JSONObject getAppInfoJson() {
		JSONObject appInfoObject = new JSONObject();
		try {
			// This literal is independent of APP_VERSION; changing one does not change the other.
			appInfoObject.put("app_version", "6.28.0.2425");
			appInfoObject.put("channel", "global");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return appInfoObject;
	}

	/**
	 * 收集 IMEI、IMSI、软件版本号以及若干系统属性
	 *
	 * @return
	 */
	public static JSONObject getSysInfoJson() {
		// Each telephony group sits in its own try block, so a SecurityException in one group,
		// such as from missing phone-state permission, leaves the other groups' keys in place.
		// org.json drops a key when put is given null, so an identifier the platform returns as
		// null is absent rather than stored.
		JSONObject sysInfoObject = new JSONObject();
		try {// imeis

			TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance()
					.getSystemService(android.content.Context.TELEPHONY_SERVICE);
			String imsi1 = "";
			String imsi2 = "";
			try {
				// If getImei(0) throws, imei2 is never attempted and both keys are missing.
				sysInfoObject.put("imei1", telephonyManager.getImei(0));
				sysInfoObject.put("imei2", telephonyManager.getImei(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// imsi1 comes from the default subscription; imsi2 is read only when SIM slot
				// index 1 has an active subscription, through a TelephonyManager bound to that
				// subscription.
				imsi1 = telephonyManager.getSubscriberId();
				SubscriptionInfo subInfo2 = SubscriptionManager.from(MyApplication.getInstance())
						.getActiveSubscriptionInfoForSimSlotIndex(1);
				imsi2 = subInfo2 == null ? ""
						: telephonyManager.createForSubscriptionId(subInfo2.getSubscriptionId()).getSubscriberId();
			} catch (Exception e) {
				Log.i("getSysInfo", "getSubscriberId e=" + e.toString());
				e.printStackTrace();
			}
			// An exception above leaves any unread IMSI as "", so these keys are present once this
			// line runs, though a null imsi1 from the platform still drops its key.
			sysInfoObject.put("imsi1", imsi1);
			sysInfoObject.put("imsi2", imsi2);

			String imeisv1 = null;
			String imeisv2 = null;
			try {
				imeisv1 = telephonyManager.getDeviceSoftwareVersion();
				imeisv2 = telephonyManager.getDeviceSoftwareVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sysInfoObject.put("imeisv1", imeisv1);
			sysInfoObject.put("imeisv2", imeisv2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// getSystemProperty turns an unset or unreadable property into "", so all 16 keys
			// below are written even on builds that lack these properties.
			String gsmVersionBaseband = getSystemProperty("gsm.version.baseband", "");
			String firmwareVer = getSystemProperty("ro.firmware.ver", "");
			String abi = getSystemProperty("ro.product.cpu.abi", "");
			String abilist = getSystemProperty("ro.product.cpu.abilist", "");
			String abilist32 = getSystemProperty("ro.product.cpu.abilist32", "");
			String abilist64 = getSystemProperty("ro.product.cpu.abilist64", "");
			String productDevice = getSystemProperty("ro.product.device", "");
			String firstApiLevel = getSystemProperty("ro.product.first_api_level", "");
			String productLocale = getSystemProperty("ro.product.locale", "");
			String productModel = getSystemProperty("ro.product.model", "");
			String productName = getSystemProperty("ro.product.name", "");
			String adbTcpPort = getSystemProperty("service.adb.tcp.port", "");
			String roSiyataVerType = getSystemProperty("ro.siyata.ver.type", "");
			String roBluetoothEmbWpMode = getSystemProperty("ro.bluetooth.emb_wp_mode", "");
			String roBluetoothLibraryName = getSystemProperty("ro.bluetooth.library_name", "");
			String roBluetoothWipower = getSystemProperty("ro.bluetooth.wipower", "");

			sysInfoObject.put("gsm_version_baseband", gsmVersionBaseband);
			sysInfoObject.put("firmware_ver", firmwareVer);
			sysInfoObject.put("abi", abi);
			sysInfoObject.put("abilist", abilist);
			sysInfoObject.put("abilist32", abilist32);
			sysInfoObject.put("abilist64", abilist64);
			sysInfoObject.put("product_device", productDevice);
			sysInfoObject.put("first_api_level", firstApiLevel);
			sysInfoObject.put("product_locale", productLocale);
			sysInfoObject.put("product_model", productModel);
			sysInfoObject.put("product_name", productName);
			sysInfoObject.put("adb_tcp_port", adbTcpPort);
			// Key names follow no single pattern, some keeping the ro_ prefix and others dropping
			// it, so the receiving side must use these exact spellings.
			sysInfoObject.put("ro_siyata_ver_type", roSiyataVerType);
			sysInfoObject.put("bluetooth_emb_wp_mode", roBluetoothEmbWpMode);
			sysInfoObject.put("bluetooth_library_name", roBluetoothLibraryName);
			sysInfoObject.put("ro_bluetooth_wipower", roBluetoothWipower);
		} catch (Exception e) {
			Log.i("getSysInfo", "sysInfoObject error=" + e.toString());
			e.printStackTrace();
		}
		Logger.debug("getSysInfo", "sysInfoObject=" + sysInfoObject.toString());
		return sysInfoObject;
	}

	/**
	 * 获取 wlan0 网卡的 MAC 地址，格式为 XX:XX:XX:XX:XX:XX
	 *
	 * @return
	 */
	public static String getWlanMacAddress() {
		// Matches the interface name wlan0 ignoring case and returns at the first match; "" comes
		// back when no such interface exists, it has no hardware address, or enumeration throws.
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;
				byte[] macBytes = nif.getHardwareAddress();

				if (macBytes == null) {
					return "";
				}
				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// Formatter prints a negative byte as its unsigned 8-bit value, so -1 becomes
					// "FF"; each byte adds two hex digits and a colon.
					res1.append(String.format("%02X:", b));
				}
				// Drops the trailing colon: six bytes give 18 characters, trimmed to the 17 of
				// "0A:1B:2C:3D:4E:5F"; the length check covers an empty address, which returns "".
				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the lowest byte first: shifts of 0, 8, 16 and 24 bits give the four octets in that
	 * order, so 0x0100A8C0 becomes 192.168.0.1.
	 */
	public static final String intToIpString(int ipAddress) {
		StringBuilder ipStringBuilder = new StringBuilder();
		boolean addSep = false; // 添加分割符
		// 从最低字节开始依次取出
		for (int i = 3; i >= 0; i--) {
			if (addSep) {
				ipStringBuilder.append('.');
			}
			addSep = true;
			// 位运算与0xff可以取到相应字节
			int byteVlaue = (ipAddress >> (8 * (3 - i))) & 0xff;
			ipStringBuilder.append(byteVlaue);
		}
		return ipStringBuilder.toString();
	}
}
