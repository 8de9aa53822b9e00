/*
 * Derives a device identifier string. getDeviceId joins the Android ID, the build serial and a
 * UUID made from build fields with "|" separators, hashes them with SHA-1 and returns uppercase
 * hex. When neither the Android ID nor the serial is present, or hashing yields nothing, it
 * returns a random UUID kept in private preferences. getDeviceUuid caches the result in the static
 * deviceUuid, and randomId makes an unrelated dash-free random UUID.
 */
package com.jalsatec.alarm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.zallania.application.MyApplication;

import java.security.MessageDigest;
import java.util.UUID;

import logging.DebugLog;
import logging.Logger;

public class DeviceIdUtil {

    /**
     * Two uppercase hex digits per byte, masked to 0..255 and zero-padded: 0x0A becomes "0A" and
     * -1 becomes "FF"; an empty array gives an empty string.
     */
    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            String str = Integer.toHexString(buffer[i] & 0xFF);
            if (str.length() == 1) {
                sb.append("0");
            }
            sb.append(str);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Returns an empty string when the lookup throws; otherwise whatever the settings provider
     * returns is passed through.
     */
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    // SHA-1 of the hardware identifiers; falls back to a random UUID kept in preferences
    public static String getDeviceId(Context context) {
        StringBuilder sbDeviceId = new StringBuilder();
        String androidId = getAndroidId(context);
        String serial = getSerial();

        // getBuildUuid returns an empty string on failure, in which case the uuid part is left out
        // of the joined id.
        String uuid = getBuildUuid().replace("-", "");
        if (androidId != null && androidId.length() > 0) {
            sbDeviceId.append(androidId).append("|");
        }

        if (serial != null && serial.length() > 0) {
            sbDeviceId.append(serial).append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            sbDeviceId.append(uuid);
        }

        // && binds tighter than ||, so hashing is tried when the Android ID is non-empty or the
        // serial is not blank; the build UUID alone never selects this path.
        if (!"".equals(androidId) && androidId != null || !serial.trim().equals("")) {
            try {
                if (sbDeviceId != null && sbDeviceId.length() > 0) {
                    byte[] sha1 = sha1(sbDeviceId.toString());
                    String sha1Str = toHex(sha1);
                    // sha1 returns an empty array on failure, which toHex turns into an empty
                    // string, so control falls through to the stored random UUID.
                    if (sha1Str != null && sha1Str.length() > 0) {
                        DebugLog.log("johndoe", "sbDeviceId=" + sbDeviceId + " androidid=" + androidId + " serial=" + serial + " sha1=" + sha1Str + " uuid=" + uuid);
                        return sha1Str;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String randomUUID = "";
        try {
            // The first call stores a new random UUID under the key "UUID"; later calls read it
            // back, so the fallback stays the same while the app's data is kept.
            SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
            randomUUID = sp.getString("UUID", "");
            if (randomUUID.equals("")) {
                try {
                    randomUUID = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("UUID", randomUUID);
                    editor.commit();
                } catch (Exception ignored) {

                }
                DebugLog.log("getDeviceUUID2", "randomUUID=" + randomUUID);
            }
        } catch (Exception ignored) {

        }
        DebugLog.log("johndoe", "sbDeviceId=" + sbDeviceId + " androidid=" + androidId + " serial=" + serial + " randomUUID=" + randomUUID + " uuid=" + uuid);
        return randomUUID;
    }

    private static String getBuildUuid() {
        String storedCartUUID = "";
        try {
            String m_szDevIDShort = Build.BOARD
                    + Build.BRAND
                    + Build.DEVICE
                    + Build.HARDWARE
                    + Build.ID
                    + Build.MODEL
                    + Build.PRODUCT;
            String serial = android.os.Build.SERIAL;
            // The two string hash codes fill the high and low 64 bits of the UUID, so the value
            // depends only on these build fields and the serial; a null serial throws and leaves
            // an empty string.
            UUID deviceUUID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
            storedCartUUID = deviceUUID.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storedCartUUID;
    }

    public static String deviceUuid = "";

    public static String getDeviceUuid(Context context) {
        Logger.log("johndoe", "device_uuid=" + deviceUuid);
        // After the first non-empty result the cached value is returned; the computed id is
        // trimmed before it is cached and returned.
        if (!deviceUuid.equals("")) {
            return deviceUuid;
        }
        String device_uuid = DeviceIdUtil.getDeviceId(MyApplication.getInstance());
        deviceUuid = "" + device_uuid.trim();
        return device_uuid.trim();
    }

    private static byte[] sha1(String data) {
        try {
            MessageDigest mesdigest = MessageDigest.getInstance("SHA1");
            mesdigest.reset();
            mesdigest.update(data.getBytes("UTF-8"));
            return mesdigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private static String getSerial() {
        String storedCartUUID = "";
        try {
            String serial = android.os.Build.SERIAL;
            // The literal "unknown" is treated as no serial and becomes an empty string.
            if (serial.equals("unknown")) {
                storedCartUUID = "";
            } else {
                storedCartUUID = serial;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storedCartUUID;
    }

    public static String randomId() {
        String uuid = UUID.randomUUID().toString();
        return uuid.replace("-", "").trim();
    }
}
