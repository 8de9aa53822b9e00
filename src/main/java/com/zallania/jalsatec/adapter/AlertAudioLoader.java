/*
 * Background thread that plays one alert message's attachments in sequence. After a short pause it
 * turns the owner's attachment JSON into Option records and sorts them with
 * Sort.fileSeqComparator. It then downloads each missing file into AlertAttachFiles, showing the
 * progress bar meanwhile. Next it plays each file through the adapter's shared mediaPlayer,
 * polling until each clip finishes. Constants.alretAttachDowningUrls is shared between loader
 * threads to mark uuids being downloaded. Playback stops early once adapter.currentAlertId names
 * another message, and after the final clip the alert animation is stopped on the UI thread.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;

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

class AlertAudioLoader extends Thread {
    final AlertAudioClickListener owner;

    AlertAudioLoader(AlertAudioClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        try {
            // Waits 200 ms before claiming currentAlertId; an interrupt is only logged and the run
            // continues.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        owner.adapter.currentAlertId = owner.messageEntity.getMessageId();
        // Option is used as a carrier: code holds file_uuid, title file_name, index type, and
        // count file_seq.
        List<Option> optionList=new ArrayList<Option>();
        for (int j = 0; j < owner.attachments.length(); j++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = owner.attachments.getJSONObject(j);
                String fileUuid = jsonObject.getString("file_uuid");
                String fileName = jsonObject.getString("file_name");
                int fileType = jsonObject.getInt("type");
                int fileSeq = jsonObject.getInt("file_seq");
                File attachDir = new File(MyApplication.getInstance().getFilesDir()+"/AlertAttachFiles/");
                File targetFile = new File(MyApplication.getInstance().getFilesDir()+"/AlertAttachFiles/" + owner.messageEntity.getMessageId() + "_" + fileName);
                // Skips any entry whose resolved path falls outside AlertAttachFiles, so it is
                // neither downloaded nor played. An entry with a missing key is dropped through
                // the JSONException catch.
                if (!isInsideFolder(attachDir, targetFile)) {
                    continue;
                }
                Option opt = new Option();
                opt.setCode(fileUuid);
                opt.setTitle(fileName);
                opt.setIndex(fileType);
                opt.setCount(fileSeq);
                optionList.add(opt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The sorted order is the playback order, and download order as well.
        Collections.sort(optionList,Sort.fileSeqComparator);

        for(int i=0;i<optionList.size();i++){
            Option opt=optionList.get(i);
            String fileUuid=opt.getCode();
            String fileName=opt.getTitle();
            int fileType=opt.getIndex();
            int fileSeq=opt.getCount();
            File localFile = new File(MyApplication.getInstance().getFilesDir()+"/AlertAttachFiles/" + owner.messageEntity.getMessageId() + "_" + fileName);
            // Each file that is not yet on disk shows the spinner in place of the icon on the UI
            // thread. The file is then downloaded here or waited for.
            if(!localFile.exists()){
                Activity context=(Activity) ChatMessageAdapter.getContext(owner.adapter);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        owner.progressBar.setVisibility(View.VISIBLE);
                        owner.iconView.setVisibility(View.GONE);
                    }
                });

                // The uuid is added to the shared set before the blocking download, so another
                // loader for the same file waits instead of downloading it twice.
                if(!Constants.alretAttachDowningUrls.contains(fileUuid)){
                    //start download file
                    Constants.alretAttachDowningUrls.add(fileUuid);
                    String url=Constants.api_service_main_url+"/cloud-file/fileConfig/common/download?"
                            +"fileUuid="+fileUuid+"&type="+fileType+"&token="+Constants.online_token;
                    MyRetrofitUtils retrofitApi=new MyRetrofitUtils.Builder()
                            .setSrcUrl(url)
                            .setDesFilePath(localFile.getAbsolutePath())
                            .create();
                    retrofitApi.syncDownAlertFileByGet(new AlertAttachDownloadListener(this, fileUuid, url));
                }else {
                    // another thread is already downloading this file
                    while (Constants.alretAttachDowningUrls.contains(fileUuid)){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        }
        // Restores the icon once every file has been handled, whether or not each download
        // succeeded.
        Activity context=(Activity) ChatMessageAdapter.getContext(owner.adapter);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.progressBar.setVisibility(View.GONE);
                owner.iconView.setVisibility(View.VISIBLE);
            }
        });
        for(int i=0;i<optionList.size();i++){
            Option opt=optionList.get(i);
            String fileUuid=opt.getCode();
            String fileName=opt.getTitle();
            int fileType=opt.getIndex();
            int fileSeq=opt.getCount();
            File localFile = new File(MyApplication.getInstance().getFilesDir()+"/AlertAttachFiles/" + owner.messageEntity.getMessageId() + "_" + fileName);
            // A file still absent after the download step is streamed from the same download URL
            // instead of played from disk.
            if(!localFile.exists()){
                Logger.log("ChatMessageAdapter","audio file not exits");

                String url=Constants.api_service_main_url+"/cloud-file/fileConfig/common/download?"
                        +"fileUuid="+fileUuid+"&type="+fileType+"&token="+Constants.online_token;
                try {

                    // Any exception here, including one raised while creating or configuring the
                    // player, is logged, and the loop goes on to the wait step.
                    owner.adapter.mediaPlayer = MediaPlayer.create(ChatMessageAdapter.getContext(owner.adapter), Uri.parse(url));
                    owner.adapter.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Clears the shared field only if it still holds this player, since a
                            // newer tap may already have replaced it; this player is released
                            // either way.
                            if (owner.adapter.mediaPlayer == mp) {
                                owner.adapter.mediaPlayer = null;
                            }
                            mp.release();
                        }
                    });
                    owner.adapter.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning false makes MediaPlayer call the completion listener after
                            // an error, so the same release and cleanup run.
                            return false;
                        }
                    });

                    owner.adapter.mediaPlayer.start();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Logger.log("ChatMessageAdapter","audio file exits");

                try {
                    owner.adapter.mediaPlayer = MediaPlayer.create(ChatMessageAdapter.getContext(owner.adapter), Uri.fromFile(localFile));
                    owner.adapter.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (owner.adapter.mediaPlayer == mp) {
                                owner.adapter.mediaPlayer = null;
                            }
                            mp.release();
                        }
                    });
                    owner.adapter.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return false;
                        }
                    });

                    owner.adapter.mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
			// wait until the current clip has finished playing
			try {
				// Blocks this thread, checking every 100 ms, until the clip ends or the shared
				// player is cleared. An exception from isPlaying ends the wait and is logged.
				while (owner.adapter.mediaPlayer!=null&&owner.adapter.mediaPlayer.isPlaying()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

            // Only after the last clip, and only if this message is still current, is the
            // animation stopped. With 3 clips that happens when i is 2.
            if(owner.adapter.currentAlertId==owner.messageEntity.getMessageId()&&i==optionList.size()-1){
                Log.i("ChatMessageAdapter","stopAlertAudioAnim test1");

                try {
                    context.runOnUiThread(new AlertAnimStopRunnable(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A different message became current, so the remaining clips are not played.
            if(owner.adapter.currentAlertId!=owner.messageEntity.getMessageId()){
                break;
            }
        }
        super.run();
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symlinks; any IOException counts
     * as outside. The trailing separator stops a sibling from matching. For example, with folder
     * /data/files/AlertAttachFiles, the file /data/files/AlertAttachFilesX/a does not start with
     * "/data/files/AlertAttachFiles/" and returns false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
