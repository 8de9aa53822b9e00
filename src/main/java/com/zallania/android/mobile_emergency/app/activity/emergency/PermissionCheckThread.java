/*
 * Brings the permission XML files for a list of roles up to date, then flags which
 * permission-gated districts changed. An item is fetched when its saved title in preferences
 * differs from its current title or its file is absent. Fetching clears that role's operated
 * records and downloads through syncDownFile with a PermissionDownloadListener, which parses the
 * file and removes the request from pendingRequests. After polling until nothing is pending, each
 * permission in permissionCheckList is compared with its matching district, per-district and
 * global changed flags are set, and the disaster and main screens are notified.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.db.DisasterOperatedDao;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONObject;

class PermissionCheckThread extends Thread {
    /**
     * Maps request JSON to itself; filled here and emptied by PermissionDownloadListener, and the
     * wait loop below ends only when it is empty.
     */
    Map<String, String> pendingRequests = new HashMap();
    final List items;
    final EmergencyXmlManager emergencyXmlManager;
    /**
     * Read when the thread object is created, so it uses the account current at that moment; the
     * listener writes permission_<hint> entries through it.
     */
    SharedPreferences xmlPrefs = MyApplication.getInstance().getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);


    PermissionCheckThread(EmergencyXmlManager emergencyXmlManager, List items) {
        this.emergencyXmlManager = emergencyXmlManager;
        this.items = items;
    }

    @Override
    public void run() {
        try {
            DebugLog.log("downPermissionCheckListXml", " urls.size=" + this.items.size());
            for (int i1 = 0; i1 < this.items.size(); i1++) {
                ItemInfo item = (ItemInfo) this.items.get(i1);
                // The key lowercases the whole untrimmed hint, e.g. hint "Admin Role" gives
                // "permission_admin role".
                String savedContent = this.xmlPrefs.getString(("permission_" + item.getHint()).toLowerCase(), "");
                String url = (item.getContent() + "").trim();
                // The file name is the trimmed, lowercased hint URL-encoded, e.g. "Admin Role"
                // becomes "admin+role", and "/" is encoded too, so each hint names one flat file
                // in xml/permission.
                String encodedHint = URLEncoder.encode((item.getHint() + "").trim().toLowerCase(), "UTF-8");
                String destPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "permission" + "/" + encodedHint;
                File destFile = new File(destPath);

                DebugLog.log("downPermissionCheckListXml", "name=" + encodedHint + "url=" + url);
                // already downloaded with the same saved value
                if (savedContent.equals(item.getTitle()) && destFile.exists())
                    continue;
                // Operated records for this role are deleted before the new file is fetched, keyed
                // by the trimmed, lowercased hint.
                new DisasterOperatedDao().deleteOperatedByRole(("" + item.getHint()).trim().toLowerCase());
                String requestJson = "";
                // With no content, requestJson stays empty, the empty string becomes the pending
                // key, and the download still runs.
                if (item.getContent() != null && !item.getContent().equals(""))
                    try {
                        String content = item.getContent();
                        String id = content.substring(content.lastIndexOf("/") + 1);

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
                        // Permission requests send sourceType 1, where MapSyncThread sends 3.
                        dataSourceType.put("sourceType", 1);
                        dataSourceType.put("id", id);
                        json.put("dataSourceType", dataSourceType);

                        requestJson = json.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                this.pendingRequests.put(requestJson, requestJson);

                // The listener receives the request key as args[0] and the destination path as
                // args[1].
                new MyRetrofitUtils.Builder()
                        .setSrcUrl(Constants.emergency_main_api_url)
                        .setDesFilePath(new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "permission" + "/" + encodedHint).getAbsolutePath())
                        .setNeedAESEncrypt(true)
                        .setPostJson(requestJson)
                        .create()
                        .syncDownFile(new PermissionDownloadListener(this, item, encodedHint), new String[]{requestJson,
                                new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "permission" + "/" + encodedHint).getAbsolutePath()
                        });

            }
            // Polls once per second with no offline check and no timeout; an interrupt or other
            // exception leaves through the catch, and the comparison below still runs.
            while (this.pendingRequests.size() > 0) {
                Logger.log("lujingang", "dPerCheListXml readingRosters Count=" + this.pendingRequests.size());
                Thread.sleep(1000L);
            }
        } catch (Exception e) {
            DebugLog.log("lujingang", "ReadXml 629 error=" + e.toString());
        }

        try {
            // A fresh preferences handle for the account current now, used only for reading.
            SharedPreferences xmlPrefs = MyApplication.getInstance().getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
            // Only the permission list stored under the lowercased separator key is checked.
            List<ItemInfo> permissionList = EmergencyXmlManager.permissionCheckList.get(("" + AppSettings.separator).toLowerCase());
            boolean isPermissionChanged = false;
            if (permissionList != null) {
                Logger.log("lujingang", "deletefile7 myXmls.size=" + permissionList.size());
                for (int i = 0; i < permissionList.size(); i++) {
                    String savedContent;
                    try {
                        savedContent = xmlPrefs.getString(("permission_" + permissionList.get(i).getHint()).toLowerCase(), "");
                    } catch (Exception e) {
                        savedContent = "";
                    }
                    permissionList.get(i).getContent();
                    String encodedHint = "";
                    try {
                        encodedHint = URLEncoder.encode((permissionList.get(i).getHint() + "").trim().toLowerCase(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String destPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "permission" + "/" + encodedHint;
                    File destFile = new File(destPath);

                    // Updates only the first district that needs permission and whose role equals
                    // the hint, ignoring case and outer spaces. A district whose fields throw is
                    // skipped.
                    for (int j = 0; j < EmergencyXmlManager.emergencyDistricts.size(); j++) {
                        try {
                            if (EmergencyXmlManager.emergencyDistricts.get(j).isNeedPermission()) {
                                if (EmergencyXmlManager.emergencyDistricts.get(j).getPermissionRole().trim().toLowerCase().equals(("" + permissionList.get(i).getHint()).trim().toLowerCase())) {
                                    // Unchanged means the saved title equals the current one and
                                    // the file exists; "" + title turns a null title into "null",
                                    // which matches only a saved "null".
                                    if (savedContent.equals("" + permissionList.get(i).getTitle()) && destFile.exists()) {
                                        EmergencyXmlManager.emergencyDistricts.get(j).setPermissionChanged(false);
                                    } else {
                                        isPermissionChanged = true;
                                        EmergencyXmlManager.emergencyDistricts.get(j).setPermissionChanged(true);
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }

                }
            }
            // Set only when the comparison finishes; an exception before this point leaves the
            // previous value.
            JNIMsgProxy.isEmergencyChanged = isPermissionChanged;
        } catch (Exception e) {
        }

        // These notifications and flags run whether or not the downloads or comparisons failed.
        if (DisastersActivity.messageHandler != null) {
            DisastersActivity.messageHandler.sendEmptyMessage(3);
        }
        DisastersActivity.isLoading = false;
        EmergencyXmlManager.xmlLoaded = true;
        if (BusinessMainActivity.mainHandler != null) {
            BusinessMainActivity.mainHandler.sendEmptyMessage(11);
        }

        // Thread.run does nothing here because no Runnable was supplied.
        super.run();
    }
}
