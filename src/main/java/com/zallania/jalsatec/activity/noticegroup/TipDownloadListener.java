/*
 * Receives the result of a tip process-file download made through MyRetrofitUtils. Both outcomes
 * remove the download's url from TipTypeActivity.pendingFiles. Only results whose params[3] equals
 * the current tip entity's group id, and only while titleText is set, reach the UI through message
 * 18. On success, the download timestamp is first saved to preferences, then the file's handle
 * list is parsed, sorted and placed into TipDetailsActivity.tipList.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallania.jalsatec.entity.MediaItem;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.support.RosterXmlReader;
import logging.DebugLog;

import java.io.File;
import java.util.List;

class TipDownloadListener implements  MyRetrofitUtils.ObjectDownloadListener{

    TipDownloadListener(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }
    final MessageHandler messageHandler;

    @Override
    public <T> void downFailed(T... params) {
        // Params layout shared with downSuccess: [0] file path, [1] tip id as Long, [2] timestamp,
        // [3] value compared with the tip group id, [4] url.
        String imei=(String) params[3];
        String url=(String) params[4];
        TipTypeActivity.pendingFiles.remove(url);
        // With a null tip entity, a result for another group, or a null titleText, no UI message
        // is sent.
        if(TipTypeActivity.tipEntity!=null&&
                imei.equals(""+ TipTypeActivity.tipEntity.getGroupId())&&
                messageHandler.activity.titleText!=null){
            if(TipTypeActivity.uiHandler!=null){
                TipTypeActivity.uiHandler.sendEmptyMessage(18);
            }
        }
    }
    @Override
    public <T> void downProgress(float progress, T... params) {

    }
    @Override
    public <T> void downSuccess(T... params) {

        String imei=(String) params[3];
        String timeStamp=(String) params[2];
        long tipId=(Long) params[1];
        String filePath=(String) params[0];
        String url=(String) params[4];
        TipTypeActivity.pendingFiles.remove(url);
        // Timestamp is saved under key timeStamp_<params[3]>_<tipId> in private preferences
        // tip_process_file_timestamp, for example timeStamp_7_42 for group 7 and tip 42, and
        // commit writes it synchronously.
        SharedPreferences preferences=
                messageHandler.activity.getSharedPreferences("tip_process_file_timestamp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("timeStamp_"+imei+"_"+tipId,timeStamp);
        editor.commit();
        DebugLog.log("TipDebug","onDownloadSuccess tipId="+messageHandler.activity.tipFileId+
                "downtipId="+imei);
        File tipFile=new File(filePath);
        if(TipTypeActivity.tipEntity!=null&&
                imei.equals(""+ TipTypeActivity.tipEntity.getGroupId())&&
                messageHandler.activity.titleText!=null){
            RosterXmlReader rosterXmlReader = new RosterXmlReader();
            List<MediaItem> tipHandleList = rosterXmlReader.readTipHandles(tipFile);

            // The details list is replaced in place with clear then addAll, so anything holding
            // the same list sees the new items, and its handler gets message 1.
            if(TipDetailsActivity.tipList!=null){
                messageHandler.activity.sortDescending(
                        tipHandleList, tipHandleList.size());

                TipDetailsActivity.tipList.clear();
                TipDetailsActivity.tipList.addAll(tipHandleList);
                if(TipDetailsActivity.handler!=null){
                    TipDetailsActivity.handler.sendEmptyMessage(1);
                }
            }
            if(TipTypeActivity.uiHandler!=null){
                TipTypeActivity.uiHandler.sendEmptyMessage(18);
            }
        }
    }
}
