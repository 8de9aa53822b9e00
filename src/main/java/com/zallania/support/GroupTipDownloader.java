/*
 * Downloads group tip files queued in tipQueue one after another on a new thread per run. The
 * downloading flag is checked and set while holding tipQueue, the same monitor the synchronized
 * list locks on. The worker clears the flag under that lock when it finds the queue empty. On
 * success the entry's timestamp is stored in per-group preferences keyed by its url; a failed
 * download is dropped without a retry.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupTipDownloader {

    /**
     * Read and written in this class only while holding tipQueue, so a start call and the worker's
     * empty check cannot interleave.
     */
    public static boolean downloading = false;

    public static List<Bundle> tipQueue = Collections.synchronizedList(new ArrayList<Bundle>());


    public void startGroupTipDownload(){
        synchronized (tipQueue) {
            // A second call while a worker runs returns here; the existing loop reads its queued
            // entry.
            if (downloading) return;
            downloading = true;
        }
            (new Thread(){
                @Override
                public void run(){
                    while (true) {
                        synchronized (tipQueue) {
                            if (tipQueue.isEmpty()) {
                                downloading = false;
                                break;
                            }
                        }
                        try {
                            final String url = tipQueue.get(0).getString("url");
                            final String fileName = tipQueue.get(0).getString("fileName");
                            final String dstPath = tipQueue.get(0).getString("dstPath");
                            final String memberTimestamp = tipQueue.get(0).getString("memberTimestamp");
                            final long groupId = tipQueue.get(0).getLong("groupId");

                            logging.Logger.log("devAlpha", "DownGroupMemberThread 1 groupId=" + groupId + " memberTimestamp=" + memberTimestamp + " url=" + url);
                            final String FILEPATH = dstPath + "/" + fileName;

                            new MyRetrofitUtils.Builder()
                                    .setSrcUrl(url)//source file url
                                    .setDesFilePath(FILEPATH)//destination file path
                                    .create()
                                    .syncDownFile(new MyRetrofitUtils.DownloadListener() {

                                        @Override
                                        public void downSuccess() {

                                            logging.Logger.log("devAlpha", "DownGroupMemberThread success groupId=" + groupId + " memberTimestamp=" + memberTimestamp + " url=" + url);
                                            // One preferences file per group, e.g.
                                            // "group_tip_timestamp_42", maps each tip url to the
                                            // timestamp it was downloaded for.
                                            SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" + groupId, Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString(url, memberTimestamp);
                                            editor.commit();
                                        }

                                        @Override
                                        public void downProgress(float progress) {

                                        }

                                        // Nothing is recorded on failure; the entry is still
                                        // removed below, so the tip is fetched again only if it is
                                        // queued again.
                                        @Override
                                        public void downFailed() {

                                        }
                                    });
                            logging.Logger.log("devAlpha", "DownGroupMemberThread 2");
                        } catch (Exception ex) {
                            logging.Logger.log("devAlpha", "DownGroupMemberThread error " + ex);
                        }
                        // The head is removed after every attempt, whether it succeeded, failed or
                        // threw, so each entry is tried once.
                        tipQueue.remove(0);
                    }
                    super.run();
                }
            }).start();
    }
}
