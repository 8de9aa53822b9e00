/*
 * Callback for one permission file download from PermissionCheckThread. When the file at args[1]
 * exists and is non-empty, it saves the item's title as permission_<hint> in the thread's
 * preferences. PermissionCheckThread compares that saved title to decide whether a file is
 * current. The file is then parsed with readLocalEmergency for that hint, and both callbacks
 * remove args[0] from pendingRequests.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.content.SharedPreferences;

import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;

class PermissionDownloadListener implements MyRetrofitUtils.ObjectDownloadListener {

    final PermissionCheckThread thread;

    final ItemInfo item;

    final String fileName;

    PermissionDownloadListener(PermissionCheckThread thread, ItemInfo item, String fileName) {
        this.thread = thread;
        this.item = item;
        this.fileName = fileName;
    }

    @Override
    public <T> void downFailed(T... args) {
        String requestKey = (String) args[0];
        this.thread.pendingRequests.remove(requestKey);
    }

    @Override
    public <T> void downProgress(float progress, T... args) {
    }

    @Override
    public <T> void downSuccess(T... args) {
        String requestKey = (String) args[0];
        String data = (String) args[1];
        File file = new File(data);
        // An empty or missing file leaves the saved title and the parsed data untouched.
        if (file.exists() && file.length() > 0L) {
            SharedPreferences.Editor editor = thread.xmlPrefs.edit();
            String key = ("permission_" + item.getHint()).toLowerCase();
            String content = item.getTitle();
            editor.putString(key, content);
            editor.commit();
            StringBuilder name = new StringBuilder();
            name.append(Constants.getSDPath());
            name.append("/JalsaTec/");
            name.append(Constants.account);
            name.append("/organization/");
            name.append(Constants.account);
            name.append("/xml/permission/");
            name.append(this.fileName);
            // Rebuilt from fileName, the encoded hint, so it names the same file as args[1].
            data = name.toString();
            File resultFile = new File(data);
            thread.emergencyXmlManager.readLocalEmergency(resultFile, item.getHint());
        }
        // Removed only after parsing returns, so the thread's wait loop cannot pass before this
        // file has been read.
        thread.pendingRequests.remove(requestKey);
    }
}
