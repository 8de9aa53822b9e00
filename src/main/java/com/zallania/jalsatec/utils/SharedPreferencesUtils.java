/*
 * Moves app settings from the plain "mysettings" preferences into an EncryptedSharedPreferences
 * file named myEncryptSettings, and provides that encrypted store with a fallback.
 * getEncryptSettingsSharedPreferences tries to open the encrypted file and records the outcome in
 * the static flag isGetEncryptSettingsSharedPreSuccess; when opening fails, callers get the plain
 * file instead. copyOldSettingsToEncryptSettingsSharedPreferences calls it first and migrates only
 * when the flag shows the encrypted store opened.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.zallania.application.MyApplication;

import java.util.Iterator;
import java.util.Map;

import com.zallania.logging.AppLogger;
import logging.ErrorLog;

public class SharedPreferencesUtils {
    final static String TAG = "SharedPreferencesUtils";
    /**
     * Holds the result of the most recent getEncryptSettingsSharedPreferences call only.
     */
    public static boolean isGetEncryptSettingsSharedPreSuccess = false;

    public static void copyOldSettingsToEncryptSettingsSharedPreferences() {
        ErrorLog.log(TAG, "copyOldSettingsToEncryptSettingsSharedPreferences start");
        try {
            SharedPreferences sharedPreferences = getEncryptSettingsSharedPreferences();
            // Without this check, the fallback would be that same "mysettings" file, so the copy
            // would write into it and then clear it.
            if (isGetEncryptSettingsSharedPreSuccess) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                SharedPreferences oldSharedPreferences = MyApplication.getAppContext().getSharedPreferences(
                        "mysettings", 0);
                SharedPreferences.Editor oldSharedPreferencesEdit = oldSharedPreferences.edit();
                Map<String, ?> allEntries = oldSharedPreferences.getAll();
                Iterator<String> iterator = allEntries.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = allEntries.get(key);
                    // Each value is re-put with the editor method that matches its runtime type.
                    // String sets and any other type are logged and not copied.
                    if (value instanceof String) {
                        AppLogger.log(TAG, "copyOldSettingsToEncrypt String");
                        edit.putString(key, (String) value);
                    } else if (value instanceof Boolean) {
                        AppLogger.log(TAG, "copyOldSettingsToEncrypt Boolean");
                        edit.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        AppLogger.log(TAG, "copyOldSettingsToEncrypt Integer");
                        edit.putInt(key, (Integer) value);
                    } else if (value instanceof Float) {
                        AppLogger.log(TAG, "copyOldSettingsToEncrypt Float");
                        edit.putFloat(key, (Float) value);
                    } else if (value instanceof Long) {
                        AppLogger.log(TAG, "copyOldSettingsToEncrypt Long");
                        edit.putLong(key, (Long) value);
                    } else {
                        ErrorLog.log(TAG, "Unsupported type for key: " + key);
                    }
                }
                // The encrypted writes are applied before the old file is cleared. Both use apply,
                // so the disk writes complete asynchronously.
                edit.apply();
                oldSharedPreferencesEdit.clear();
                oldSharedPreferencesEdit.apply();
            }
            ErrorLog.log(TAG, "copyOldSettingsToEncryptSettingsSharedPreferences finished");
        } catch (Exception e) {
            ErrorLog.log(TAG, "copyOldSettingsToEncryptSettingsSharedPreferences error= " + e.toString());
        }
    }

    public static SharedPreferences getEncryptSettingsSharedPreferences() {
        try {
            // MasterKeys.getOrCreate creates or reuses an AES-256-GCM key in the Android Keystore.
            // Preference names are encrypted with deterministic AES256-SIV, so the same name
            // always maps to the same stored key; values use AES256-GCM.
            SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(
                    "myEncryptSettings",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    // SharedPreferences实例保存在本地存储，app内共享
                    MyApplication.getAppContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
            isGetEncryptSettingsSharedPreSuccess = true;
            return sharedPreferences;
        } catch (Exception e) {
            ErrorLog.log(TAG, "getEncryptSettingsSharedPreferences error=" + e.toString());
            e.printStackTrace();
            isGetEncryptSettingsSharedPreSuccess = false;
        }
        // Fallback: the unencrypted "mysettings" file, the same file the migration reads from.
        return MyApplication.getAppContext().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }
}
