/*
 * Produces identifiers for the device. getDeviceId joins the Android ID, the hardware serial and a
 * UUID built from Build fields with "|". It returns the upper-case hex SHA-1 of that string when
 * the Android ID or serial is non-empty; otherwise it returns a random UUID saved once in the
 * "UUID" preferences file. getDeviceUUID(Context) caches that result in device_uuid, while getUUID
 * returns a fresh random value on each call.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.jalsatec.BaseApplication;

import java.security.MessageDigest;
import java.util.UUID;

import logging.DebugLog;
import logging.Logger;

public class UUIDUtils {

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
            // "ffffffff"; one-digit results such as "a" get a leading zero, so a 20-byte SHA-1
            // becomes 40 characters.
            String str = Integer.toHexString(bytes[i] & 0xFF);
            if (str.length() == 1) {
                hex.append("0");
            }
            hex.append(str);
        }
        return hex.toString().toUpperCase();
    }

    private static byte[] getHashByString(String info) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            sha.reset();
            sha.update(info.getBytes("UTF-8"));
            byte[] bytes = sha.digest();

            return bytes;
        } catch (Exception e) {
            // An empty array here makes bytesToHex return "", which getDeviceId treats as failure
            // before falling back to the stored random UUID.
            String tem = "";
            return tem.getBytes();
        }
    }

    private static String getAndroidId(Context context) {
        String androidID = "";
        try {
            String tmAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidID = tmAndroidId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidID;
    }

    private static String getSERIAL() {
        String serial = "";
        try {
            String serialSys = Build.SERIAL;
            // A serial reported as Build.UNKNOWN is treated as absent, so it neither joins the
            // hashed string nor counts toward using the hash.
            if (serialSys.equals(Build.UNKNOWN))
                serialSys = "";
            serial = serialSys;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    public static String getUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "").trim();
    }

    private static String getDeviceUUID() {
        try {
            String dev = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                    + Build.ID + Build.MODEL + Build.PRODUCT;

            // Each int hash code is widened to a long for the UUID's high and low halves, so the
            // value depends only on the build and serial strings and repeats across calls.
            UUID deviceUuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            String deviceId = deviceUuid.toString();

            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String device_uuid = "";

    public static String getDeviceUUID(Context context) {
        Logger.d("devlog", "device_uuid=" + device_uuid);
        // device_uuid starts empty; if getDeviceId also yields "", nothing is cached and the next
        // call computes again. The given context is not used; the application context is.
        if (!device_uuid.equals("")) {
            return device_uuid;
        } else {
            String deviceId = getDeviceId(BaseApplication.getAppContext());
            device_uuid += deviceId.trim();
            return deviceId.trim();
        }
    }

    public static String getDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();

        String androidid = getAndroidId(context);
        String serial = getSERIAL();
        String uuid = getDeviceUUID().replace("-", "");

        if (androidid != null && androidid.length() > 0) {
            sb.append(androidid);
            sb.append("|");
        }

        if (serial != null && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }

        String sbDeviceId = "";
        // The Build-derived part alone never triggers hashing; for example, Android ID "abc" with
        // an empty serial hashes "abc|" followed by that UUID.
        if ((androidid != null && !androidid.equals("")) || !serial.trim().equals("")) {
            if (sb.length() > 0) {
                try {
                    byte[] sha1 = getHashByString(sb.toString());

                    sbDeviceId = bytesToHex(sha1);

                    if (sbDeviceId != null && sbDeviceId.length() > 0) {
                        DebugLog.d("devlog", "sbDeviceId=" + sb + " androidid=" + androidid + " serial=" + serial + " sha1=" + sbDeviceId + " uuid=" + uuid);
                        return sbDeviceId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // fall back to a random UUID stored in the preferences
        String randomUUID = "";
        try {
            // The fallback keeps its dashes, so it is 36 characters and differs in form from the
            // 40-character hash; commit writes it synchronously before it is returned.
            SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
            randomUUID = sp.getString("UUID", "");
            if (randomUUID.equals("")) {
                try {
                    randomUUID = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("UUID", randomUUID);
                    editor.commit();
                } catch (Exception e) {
                }

                DebugLog.d("getDeviceUUID2", "randomUUID=" + randomUUID);
            }
        } catch (Exception e) {
        }

        DebugLog.d("devlog", "sbDeviceId=" + sb + " androidid=" + androidid + " serial=" + serial + " randomUUID=" + randomUUID + " uuid=" + uuid);

        return randomUUID;
    }

}
