/*
 * Callback for one unit's map XML download queued by MapSyncThread. A non-empty downloaded file
 * marks the unit selected in mapRosterUnits and is parsed through the thread's
 * EmergencyXmlManager. The unit's value is then saved as map_<unitId> in the thread's preferences,
 * and message 3 goes to the evacuation handler. Either outcome removes the request key from the
 * shared pending map so the thread's wait loop can finish.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.content.SharedPreferences;

import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.util.HashMap;

import logging.DebugLog;

class MapXmlDownloadListener implements MyRetrofitUtils.ObjectDownloadListener {

    final MapSyncThread thread;

    final File file;

    final String unitId;

    final String value;

    final HashMap downloadingMap;

    MapXmlDownloadListener(MapSyncThread thread, File file, String unitId, String value, HashMap downloadingMap) {
        this.thread = thread;
        this.file = file;
        this.unitId = unitId;
        this.value = value;
        this.downloadingMap = downloadingMap;
    }

    @Override
    public <T> void downFailed(T... args) {
        // args[0] is the request JSON that MapSyncThread passed to asyncDownFile and used as the
        // pending key.
        String requestKey = (String) args[0];

        this.downloadingMap.remove(requestKey);
        // Marks the map read as ready on failure; the success path sets it when parsing or the
        // outer block throws.
        EmergencyXmlManager.isMapReadReady = true;
    }

    @Override
    public <T> void downProgress(float progress, T... args) {
    }

    @Override
    public <T> void downSuccess(T... args) {
        String requestKey = (String) args[0];
        try {
            // A missing or empty file skips parsing and preferences, since File.length is 0 for a
            // missing file; the key is still removed below.
            if (this.file.length() > 0L) {
                // "" + unitId turns a null id into a lookup of the key "null".
                if (EmergencyXmlManager.mapRosterUnits.get("" + this.unitId) != null)
                    (EmergencyXmlManager.mapRosterUnits.get("" + this.unitId)).setSelect_(true);
                try {
                    DebugLog.log("lujingang", "readMapXmlByPull  unitId=" + this.unitId);
                    this.thread.emergencyXmlManager.readMapXml(this.file);
                    try {
                        if (this.thread.mapPrefs != null) {
                            SharedPreferences.Editor editor = this.thread.mapPrefs.edit();
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("map_");
                            // Unlike the blank-URL and "null" cases in MapSyncThread, the unit id
                            // is not trimmed here.
                            stringBuilder.append(this.unitId);
                            String key = stringBuilder.toString();
                            String mapValue = this.value;
                            editor.putString(key, mapValue);
                            editor.commit();
                            String unitKey = "" + this.unitId;
                            ItemInfo itemInfo = EmergencyXmlManager.mapRosterUnits.get(unitKey);
                            if (itemInfo != null) {
                                itemInfo.setSelect_(true);
                                EmergencyXmlManager.mapRosterUnits.put(unitKey, itemInfo);
                            }
                        }
                    } catch (Exception exception) {
                    }
                    // Sent after a successful parse even when the preferences write failed.
                    if (EvacutionActivity.messageHandler != null)
                        EvacutionActivity.messageHandler.sendEmptyMessage(3);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    EmergencyXmlManager.isMapReadReady = true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Reached only through the outer catch; parse errors are handled in the inner catch
            // and prefs errors are swallowed.
            EmergencyXmlManager.isMapReadReady = true;
        }
        // Sits outside every try, so the key is removed whatever happened above.
        this.downloadingMap.remove(requestKey);
    }
}
