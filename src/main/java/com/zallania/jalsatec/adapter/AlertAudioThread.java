/*
 * Runs on a background thread started by a play click: it collects an alert's attachment entries,
 * downloads any that are not yet on disk, then plays them one after another with MediaPlayer. View
 * changes (progress bar, play button, animation) are posted to the activity through runOnUiThread.
 * State is shared through static fields: OngoingAertAdapter.playingAlertId marks which alert owns
 * playback, and Constants.alretAttachDowningUrls holds uuids being downloaded so two threads do
 * not fetch the same file. The adapter's mediaPlayer field is written here and set to null by the
 * completion listeners, which is how the playback loop learns a track has ended.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.Option;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the alert, attachment JSON, context, views and adapter through the click listener that
 * started it.
 */
class AlertAudioThread extends Thread {
    final PlayAudioClickListener clickListener;

    AlertAudioThread(PlayAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both paths are resolved canonically, so a file_name whose '..' segments or links resolve
     * outside filesDir/AlertAttachFiles returns false. The trailing separator stops a sibling
     * directory whose name only begins with AlertAttachFiles from matching. Any IOException while
     * resolving also counts as outside.
     */
    private static boolean isInAttachDir(File file) {
        try {
            String base = new File(MyApplication.getInstance().getFilesDir(), "AlertAttachFiles").getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void run() {
        try {
            // An interrupt during this pause is only logged, and the thread carries on.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Claims playback for this alert; a later click overwrites or clears this value, and the
        // loop below checks that to stop early.
        OngoingAertAdapter.playingAlertId = clickListener.alert.getEndTime();

        // Option fields are reused: code holds file_uuid, title file_name, index type and count
        // file_seq. An entry with a missing or mistyped key throws JSONException and is skipped,
        // as is one whose local path falls outside the attachment directory.
        List<Option> attachList = new ArrayList<Option>();
        for(int j=0;j< clickListener.attachments.length();j++){
            try {
                JSONObject object = clickListener.attachments.getJSONObject(j);
                String file_uuid = object.getString("file_uuid");
                String file_name = object.getString("file_name");
                if (!isInAttachDir(new File(MyApplication.getInstance().getFilesDir() + "/AlertAttachFiles/" + clickListener.alert.getEndTime() + "_" + file_name))) {
                    continue;
                }
                int type = object.getInt("type");
                int file_seq = object.getInt("file_seq");
                Option option = new Option();
                option.setCode(file_uuid);
                option.setTitle(file_name);
                option.setIndex(type);
                option.setCount(file_seq);
                attachList.add(option);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both the download pass and the play pass follow the order set by Sort.fileSeqComparator.
        Collections.sort(attachList, Sort.fileSeqComparator);


        // First pass makes each file local at filesDir/AlertAttachFiles/<endTime>_<file_name>, the
        // same path the click handler and the play pass check.
        for(int j=0;j<attachList.size();j++) {
            Option option = attachList.get(j);
            String fileUuid = option.getCode();
            String fileName = option.getTitle();
            int type = option.getIndex();
            int fileSeq = option.getCount();
            File downFile = new File(MyApplication.getInstance().getFilesDir() + "/AlertAttachFiles/" + clickListener.alert.getEndTime() + "_" + fileName);
            if (!downFile.exists()) {
                ((Activity) clickListener.context).runOnUiThread(new ShowProgressBarRunnable(AlertAudioThread.this));
                // The first thread to see a uuid adds it and starts the download, and
                // FileDownloadListener removes it on success or failure, which is what ends the
                // wait loop in the else branch.
                if (!Constants.alretAttachDowningUrls.contains(fileUuid)) {
                    Constants.alretAttachDowningUrls.add(fileUuid);
                    String fileUrl = Constants.api_service_main_url + "/cloud-file/fileConfig/common/download?fileUuid=" + fileUuid + "&type=" + type + "&token=" + Constants.online_token;
                    MyRetrofitUtils downFileUtils = new MyRetrofitUtils.Builder().setSrcUrl(fileUrl).setDesFilePath(downFile.getAbsolutePath()).create();
                    downFileUtils.syncDownAlertFileByGet(new FileDownloadListener(AlertAudioThread.this, fileUuid, fileUrl));

                } else {
                    // another thread is already downloading this file, wait until it is done
                    while (Constants.alretAttachDowningUrls.contains(fileUuid)) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        ((Activity) clickListener.context).runOnUiThread(new ShowPlayButtonRunnable(AlertAudioThread.this));
        // Second pass plays each attachment in turn; the play button and animation were shown just
        // before it, once the download pass had ended.
        for(int j=0;j<attachList.size();j++) {
            Option option = attachList.get(j);
            String fileUuid = option.getCode();
            String fileName = option.getTitle();
            int type = option.getIndex();
            int fileSeq = option.getCount();
            File downFile = new File(MyApplication.getInstance().getFilesDir() + "/AlertAttachFiles/" + clickListener.alert.getEndTime() + "_" + fileName);
            // Missing files use AudioCompletionListener and AudioErrorListener, and local files
            // use the ...2 variants, which behave the same way.
            if(!downFile.exists()) {
                try {
                    Logger.log("OngoingAlertAdapter", "audio file not exits");
                    // stream the file from the server when it could not be downloaded
                    String fileUrl = Constants.api_service_main_url + "/cloud-file/fileConfig/common/download?fileUuid=" + fileUuid + "&type=" + type + "&token=" + Constants.online_token;
                    // MediaPlayer.create returns null when preparation fails; the next call then
                    // throws, the catch logs it, and mediaPlayer stays null, so the wait loop
                    // below exits at once.
                    clickListener.adapter.mediaPlayer = MediaPlayer.create(clickListener.context, Uri.parse(fileUrl));
                    clickListener.adapter.mediaPlayer.setOnCompletionListener(new AudioCompletionListener(AlertAudioThread.this));
                    clickListener.adapter.mediaPlayer.setOnErrorListener(new AudioErrorListener(AlertAudioThread.this));
                    clickListener.adapter.mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                Logger.log("OngoingAlertAdapter", "audio file exits");
                try {
                    clickListener.adapter.mediaPlayer = MediaPlayer.create(clickListener.context, Uri.fromFile(downFile));
                    clickListener.adapter.mediaPlayer.setOnCompletionListener(new AudioCompletionListener2(AlertAudioThread.this));
                    clickListener.adapter.mediaPlayer.setOnErrorListener(new AudioErrorListener2(AlertAudioThread.this));
                    clickListener.adapter.mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                MediaPlayer player;
                // Polls every 100 ms until the completion listener clears mediaPlayer or playback
                // stops. Reading the field once into player means a null written by the listener
                // between the check and isPlaying() cannot cause a NullPointerException.
                while ((player = clickListener.adapter.mediaPlayer) != null && player.isPlaying()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("OngoingAlertAdapter", "test playingAlertId=" + OngoingAertAdapter.playingAlertId+" alertId="+clickListener.alert.getEndTime());
            // On the last attachment, if this alert still owns playback, the animation is stopped
            // on the UI thread. Example: with three attachments, this test passes only when j ==
            // 2.
            if(OngoingAertAdapter.playingAlertId==clickListener.alert.getEndTime()&&j==attachList.size()-1){
                Log.i("OngoingAlertAdapter", "stopAlertAudioAnim test1");
                try {
                    ((Activity) clickListener.context).runOnUiThread(new RefreshAlertRunnable(this));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            // If a click changed or cleared playingAlertId, the thread stops before playing the
            // next attachment.
            if(OngoingAertAdapter.playingAlertId!=clickListener.alert.getEndTime()){
                break;
            }
        }

        // Thread was built without a Runnable, so super.run() does nothing here.
        super.run();
    }
}
