package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drains alertSoundQueue on its own thread and skips sounds already downloaded for the same alert
 * time.
 */
public class AlertSoundDownloader {

    public static boolean downloading = false;

    public static List<Notification2> alertSoundQueue = new ArrayList<>();


    public void startAlertSoundDownload(){
        if (!downloading) {
            downloading = true;
            (new Thread(){
                @Override
                public void run(){
                    while (alertSoundQueue.size() > 0) {
                        try {
                            final Notification2 alert = alertSoundQueue.get(0);
                            final String name = alert.getSource();
                            final long time = alert.getTime();

                            SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("ALERT_SOUND"
                                    + alert.getCode(), Context.MODE_PRIVATE);
                            // The last downloaded time is kept per alert code and keyed by the
                            // source; it is 0 if that source was never downloaded.
                            long downloadtime = prefs.getLong(name, 0);


                            String dstPath = Constants.ALERT_SOUNDFILE_PATH + "/" + alert.getCode();
                            // The local file name comes from the URL bytes, so the same URL always
                            // maps to the same file.
                            String localname = FileUtils.bytesToHexString(alert.getUrl().getBytes());
                            File file = new File(dstPath + "/" + localname);


                            // A sound is skipped only if both the time matches and the file still
                            // exists; a deleted file is fetched again.
                            if (downloadtime == time && file.exists()){
                                alertSoundQueue.remove(0);
                                // continue skips the removal at the loop end, so each pass removes
                                // exactly one entry.
                                continue;
                            }

                            new MyRetrofitUtils.Builder()
                                    .setSrcUrl(name)//source file url
                                    .setDesFilePath(dstPath + "/" + localname)//destination file path
                                    .create()
                                    .syncDownAlertSoundFile(new MyRetrofitUtils.DownloadListener() {
                                        @Override
                                        public void downSuccess() {
                                            SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("ALERT_SOUND"
                                                    + alert.getCode(), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // The time is recorded only on success, so a failed
                                            // sound is fetched again when it is queued next.
                                            editor.putLong(name, time);
                                            editor.commit();
                                        }

                                        @Override
                                        public void downProgress(float progress) {

                                        }

                                        @Override
                                        public void downFailed() {

                                        }
                                    });
                        } catch (Exception ex) {

                        }
                        // The entry is removed even after an exception, so a bad entry cannot
                        // stall the loop.
                        alertSoundQueue.remove(0);
                    }
                    downloading = false;
                    super.run();
                }
            }).start();
        }
    }
}
