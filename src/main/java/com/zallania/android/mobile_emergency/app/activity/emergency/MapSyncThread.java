/*
 * Background sync of unit map data for the current account. A run first deletes the cached map
 * images of the children of each listed unit. For each entry in JNIMsgProxy.mapUrlList it then
 * either records the entry's value in preferences or downloads the unit's map XML, and polls until
 * the pending map is empty or the app goes offline. Next it downloads every roster child image
 * missing on disk and waits the same way. Finally it decides whether the maps changed and
 * publishes that through static flags and handler messages, while the download listeners share the
 * pending map and read this thread's fields.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONObject;

class MapSyncThread extends Thread {

    /**
     * MapXmlDownloadListener parses each downloaded map XML through this manager.
     */
    final EmergencyXmlManager emergencyXmlManager;

    /**
     * Null until run starts; MapXmlDownloadListener writes the map_<unitId> value through it and
     * skips that write while it is null.
     */
    SharedPreferences mapPrefs;

    MapSyncThread(EmergencyXmlManager emergencyXmlManager) {
        this.emergencyXmlManager = emergencyXmlManager;
    }

    /**
     * Returns true only when the file's canonical path lies below the folder, so ".." segments
     * cannot resolve outside it. The separator is appended so that .../map2/x.png does not match
     * .../map, and the folder itself also fails. An IOException yields false, and callers then
     * skip the delete or download.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void run() {
        // Both flags are cleared before any work; mapSyncDone is set true again only at the end of
        // run, and MapXmlDownloadListener sets isMapReadReady when a download or parse fails.
        EmergencyXmlManager.isMapReadReady = false;
        EmergencyXmlManager.mapSyncDone = false;
        // Same account-keyed preferences file that PermissionCheckThread uses, so map_<unitId>
        // entries sit beside permission_<hint> entries.
        this.mapPrefs = MyApplication.getInstance().getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
        // Pending requests are keyed by request JSON in the XML phase and by JSON plus "#" and an
        // index in the image phase. The listeners remove entries, and both wait loops block until
        // the map is empty.
        HashMap<String, String> downloadingMap = new HashMap<>();
        // Phase one: for each listed unit found in the roster tree, delete every child's cached
        // image so the image phase fetches it again; children without a map name are skipped, and
        // an exception only skips the current entry.
        for (int i = 0; i < JNIMsgProxy.mapUrlList.size(); i++) {
            try {
                String key = JNIMsgProxy.mapUrlList.get(i).getUnitId();
                SchoolContact contact = EmergencyXmlManager.rosterTreeNodes.get(key);
                if (contact != null) {
                    List<SchoolContact> children = contact.getChildren();
                    for (int j = 0; children != null && j < children.size(); j++) {
                        if (children.get(j).getMapName() == null)
                            continue;
                        // Each "%20" becomes "_", e.g. "floor%201.png" is stored as "floor_1.png";
                        // the later image phases apply the same rule, so they resolve the same
                        // path.
                        String photoUrl = children.get(j).getMapName().replace("%20", "_");
                        String imgPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/" + photoUrl;
                        File imgFile = new File(imgPath);
                        if (isInsideFolder(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map", imgFile) && imgFile.exists())
                            imgFile.delete();
                    }
                }
                // Message 6 is sent once per list entry, even when the unit is not in the roster
                // tree.
                if (EvacutionActivity.messageHandler != null)
                    EvacutionActivity.messageHandler.sendEmptyMessage(6);
            } catch (Exception e) {
            }
        }
        for (int i1 = 0; i1 < JNIMsgProxy.mapUrlList.size(); i1++) {
            String url;
            String unitId;
            String value;
            // Blank or missing URL: the unit's cached XML is deleted if it lies inside the xml/map
            // folder, and only its value is stored under map_<trimmed unitId>.
            if (JNIMsgProxy.mapUrlList.get(i1).getUrl() == null || JNIMsgProxy.mapUrlList.get(i1).getUrl().trim().equals("")) {
                String filePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "map" + "/" + JNIMsgProxy.mapUrlList.get(i1).getUnitId() + ".xml";
                File resultFile = new File(filePath);
                if (isInsideFolder(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "map", resultFile) && resultFile.exists()) {
                    Logger.log("lujingang", "delete1:1271");
                    EmergencyXmlManager.deleteFileSafely(resultFile);
                }
                try {
                    if (this.mapPrefs != null) {
                        SharedPreferences.Editor editor = this.mapPrefs.edit();

                        StringBuilder keyPrefix = new StringBuilder();
                        keyPrefix.append("map_");
                        keyPrefix.append(JNIMsgProxy.mapUrlList.get(i1).getUnitId().trim());
                        String key = keyPrefix.toString();

                        String value1 = JNIMsgProxy.mapUrlList.get(i1).getValue();
                        editor.putString(key, value1);

                        editor.commit();
                    }
                } catch (Exception e) {
                    DebugLog.log("lujingang", "ReadXml 1235 error=" + e.toString());
                }
                continue;
            }
            // A URL whose trimmed text is the literal "null" stores the value like the blank case
            // but keeps the cached XML file.
            if (JNIMsgProxy.mapUrlList.get(i1).getUrl() != null && JNIMsgProxy.mapUrlList.get(i1).getUrl().trim().equals("null")) {
                try {
                    if (this.mapPrefs != null) {
                        SharedPreferences.Editor editor = this.mapPrefs.edit();
                        StringBuilder keyPrefix = new StringBuilder();
                        keyPrefix.append("map_");
                        keyPrefix.append(JNIMsgProxy.mapUrlList.get(i1).getUnitId().trim());
                        String key = keyPrefix.toString();

                        String value1 = JNIMsgProxy.mapUrlList.get(i1).getValue();
                        editor.putString(key, value1);
                        editor.commit();
                    }
                } catch (Exception e) {
                    DebugLog.log("lujingang", "ReadXml 1255 error=" + e.toString());
                }
                continue;
            }
            url = JNIMsgProxy.mapUrlList.get(i1).getUrl();
            unitId = JNIMsgProxy.mapUrlList.get(i1).getUnitId();
            value = JNIMsgProxy.mapUrlList.get(i1).getValue();

            String requestJson = "";
            if (url != null && !url.equals("")) {
                try {
                    // The resource id is the text after the last "/", e.g. ".../files/abc123"
                    // gives "abc123"; with no "/", lastIndexOf returns -1 and the whole URL is
                    // used.
                    String id = url.substring(url.lastIndexOf("/") + 1);
                    JSONObject json = new JSONObject();
                    int domainID = 0;
                    try {
                        // The two constants are joined as text and parsed as one integer; if
                        // parsing fails, customerId is sent as 0.
                        domainID = Integer.parseInt(
                                Constants.bizGroupId + Constants.bizDomainId
                        );
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    json.put("customerId", domainID);
                    json.put("token", Constants.online_token);
                    json.put("userId", Constants.shortNum);
                    json.put("resourceId", "" + (int) Constants.clientType);

                    JSONObject dataSourceType = new JSONObject();
                    dataSourceType.put("sourceType", 3);
                    dataSourceType.put("id", id);
                    json.put("dataSourceType", dataSourceType);

                    // If building the JSON throws, requestJson stays empty and the download below
                    // still runs with it.
                    requestJson = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String filePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "map" + "/" + JNIMsgProxy.mapUrlList.get(i1).getUnitId() + ".xml";

            File destFile = new File(filePath);
            // A unit id that resolves outside the xml/map folder is skipped with no request and no
            // pending entry.
            if (!isInsideFolder(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "map", destFile))
                continue;
            // Requests with identical JSON share one key, so the first callback for either of them
            // removes it.
            downloadingMap.put(requestJson, requestJson);

            // The request JSON is passed as the callback argument so MapXmlDownloadListener can
            // remove the matching pending key.
            new MyRetrofitUtils.Builder()
                    .setSrcUrl(Constants.emergency_main_api_url)
                    .setDesFilePath(destFile.getAbsolutePath())
                    .setNeedAESEncrypt(true)
                    .setPostJson(requestJson)
                    .create()
                    .asyncDownFile(new MapXmlDownloadListener(this, destFile, unitId, value, downloadingMap), new String[]{requestJson});

        }


        // Waits in one-second steps for the XML callbacks; going offline ends the wait even with
        // requests still pending, and there is no other timeout.
        while (!Constants.isOffline && downloadingMap.size() > 0) {
            Logger.log("cg", "readMap downingUrlMap.size=" + downloadingMap.size());
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        DebugLog.log("lujingang", "update map 4");
        // Parallel lists holding an image URL and a file name, one pair per roster child whose
        // image is not on disk.
        List<String> downloadedImageList = new ArrayList<>();
        List<String> downloadedImageNames = new ArrayList<>();
        // The try wraps the whole scan, so an exception such as a child with a null map name ends
        // collection and keeps the pairs gathered so far.
        try {

            for (String nodeKey : EmergencyXmlManager.rosterTreeNodes.keySet()) {
                List<SchoolContact> units = EmergencyXmlManager.rosterTreeNodes.get(nodeKey).getChildren();
                if (units != null && units.size() > 0) {
                    for (int j = 0; j < units.size(); j++) {
                        SchoolContact rosterUnit = units.get(j);
                        String mapName = rosterUnit.getMapName().replace("%20", "_");
                        String path = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/" + mapName;
                        File image = new File(path);
                        if (!image.exists()) {
                            downloadedImageList.add(rosterUnit.getMapUrl());
                            downloadedImageNames.add(mapName);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        DebugLog.log("lujingang", "update map 5=" + downloadedImageList.size());
        int k;
        // Phase four queues one download per missing image; an exception outside the inner try
        // stops the remaining images.
        for (k = 0; k < downloadedImageList.size(); k++) {
            try {
                String imgUrl = downloadedImageList.get(k);
                if (imgUrl != null) {
                    // The request uses the id from its URL; the image is saved under the unit's map name.
                    String id = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                    if (!imgUrl.equals("")) {
                        try {
                            String id1 = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                            JSONObject json = new JSONObject();
                            int domainID = 0;
                            try {
                                domainID = Integer.parseInt(
                                        Constants.bizGroupId + Constants.bizDomainId
                                );
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            json.put("customerId", domainID);
                            json.put("token", Constants.online_token);
                            json.put("userId", Constants.shortNum);
                            json.put("resourceId", "" + (int) Constants.clientType);

                            JSONObject dataSourceType = new JSONObject();
                            dataSourceType.put("sourceType", 3);
                            dataSourceType.put("id", id1);
                            json.put("dataSourceType", dataSourceType);

                            String requestJson = json.toString();


                            // the request carries the session token, so only the resource id is logged
                            Logger.log("lujingang", "downImg reauestData=" + id1);
                            String path = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/" + downloadedImageNames.get(k);
                            File image = new File(path);
                            // An image name that resolves outside the map folder is skipped before
                            // it is added to the pending map.
                            if (!isInsideFolder(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map", image))
                                continue;
                            // The "#" plus index keeps keys distinct, e.g. two children with the
                            // same image id at k=0 and k=2 get keys ending in "#0" and "#2", so
                            // each callback removes only its own entry.
                            downloadingMap.put(requestJson + "#" + k, requestJson);

                            new MyRetrofitUtils.Builder()
                                    .setSrcUrl(Constants.emergency_main_api_url)
                                    .setDesFilePath(image.getAbsolutePath())
                                    .setNeedAESEncrypt(true)
                                    .setPostJson(requestJson)
                                    .create()
                                    .asyncDownFile(new MapImageDownloadListener(this, downloadingMap, requestJson + "#" + k));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                break;
            }

        }

        DebugLog.log("lujingang", "update map 6");
        while (!Constants.isOffline && downloadingMap.size() > 0) {
            Logger.log("cg", "readMap downingUrlMap.size=" + downloadingMap.size());
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        boolean isChanged = false;

        // isSelected becomes true when any mapRosterUnits entry is not marked selected; the XML
        // listener marks a unit selected only after a non-empty download.
        boolean isSelected = false;
        for (Map.Entry<String, ItemInfo> entry : EmergencyXmlManager.mapRosterUnits.entrySet()) {
            if (!entry.getValue().isSelected()) {
                isSelected = true;
                break;
            }
        }
        // When every unit is selected, or there are none, the maps count as changed only if a
        // roster node reports isMapChanged or some child image is still missing; otherwise they
        // count as changed outright.
        if (!isSelected) {
            try {
                for (String nodeKey : EmergencyXmlManager.rosterTreeNodes.keySet()) {
                    SchoolContact schoolContact = EmergencyXmlManager.rosterTreeNodes.get(nodeKey);
                    if (schoolContact.isMapChanged()) {
                        isChanged = true;
                        break;
                    }
                    List<SchoolContact> units = EmergencyXmlManager.rosterTreeNodes.get(nodeKey).getChildren();
                    for (int n = 0; units != null && n < units.size(); n++) {
                        SchoolContact rosterUnit = units.get(n);
                        String mapName = rosterUnit.getMapName().replace("%20", "_");
                        String path = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/" + mapName;
                        File image = new File(path);
                        if (!image.exists()) {
                            isChanged = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }

        } else {
            isChanged = true;
        }
        // These flags are set before the messages below are sent, so handlers that read them see
        // this run's result.
        EvacutionActivity.isDownloading = false;
        EmergencyXmlManager.mapSyncDone = true;
        // The second value printed is the previous EvacutionActivity.isChanged, before it is
        // overwritten.
        DebugLog.log("lujingang", "update map 6 isChanged=" + isChanged + EvacutionActivity.isChanged);
        if (!isChanged) {
            EvacutionActivity.isChanged = false;

        } else {
            EvacutionActivity.isChanged = true;
        }

        // Sends message 11 to the main handler and, after 100 ms, message 2 to the evacuation
        // handler; each is skipped when its handler is null.
        if (BusinessMainActivity.mainHandler != null)
            BusinessMainActivity.mainHandler.sendEmptyMessage(11);
        if (EvacutionActivity.messageHandler != null)
            EvacutionActivity.messageHandler.sendEmptyMessageDelayed(2, 100L);
        // Thread.run does nothing here because this thread was built without a Runnable.
        super.run();
    }
}
