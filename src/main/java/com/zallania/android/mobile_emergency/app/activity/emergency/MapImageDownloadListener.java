/*
 * Callback for one map image download queued by MapSyncThread. On success it posts message 6 to
 * the evacuation screen's handler when one exists. On success or failure it removes its own key
 * from the shared pending map, which lets the thread's one-second wait loop end. Progress is
 * ignored.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.os.Handler;

import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.util.HashMap;

class MapImageDownloadListener implements MyRetrofitUtils.DownloadListener {

    final MapSyncThread thread;

    final HashMap downloadingMap;

    final String url;

    MapImageDownloadListener(MapSyncThread thread, HashMap downloadingMap, String url) {
        this.thread = thread;
        this.downloadingMap = downloadingMap;
        this.url = url;
    }

    @Override
    public void downFailed() {
        this.downloadingMap.remove(this.url);
    }

    @Override
    public void downProgress(float progress) {
    }

    @Override
    public void downSuccess() {
        Handler handler = EvacutionActivity.messageHandler;
        if (handler != null)
            handler.sendEmptyMessage(6);
        this.downloadingMap.remove(this.url);
    }
}
