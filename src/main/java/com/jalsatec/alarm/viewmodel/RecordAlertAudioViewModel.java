/*
 * Records an audio clip on a background thread and uploads it, keeping the device awake meanwhile
 * and posting status entries into the shared DeviceInfo.activeAlerts list. startRecording takes a
 * wake lock, waits out any earlier capture, and records until stopRecording clears the static
 * isRecording flag or a limit taken from DeviceInfo.lastSuccessTime passes. It then removes type
 * -5 entries, uploads the clip with at most one retry through retryUpload, and adds type -4 status
 * entries. On both the short-clip path and the upload path, the wake lock is released by posting
 * message 1 to uiHandler. The static flags isRecording and isCapturing are shared by all instances
 * and are also read by ShowLedMessageViewModel.
 */
package com.jalsatec.alarm.viewmodel;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.AudioRecorder;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.RetrofitUtils;
import com.jalsatec.alarm.utils.WakeLockUtil2;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import model.AlertAttachment;
import model.AlertMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAlertAudioViewModel extends AndroidViewModel {
    AudioRecorder recorder;
    long startTime=0;
    Handler uiHandler;
    List<AlertAttachment> pendingItems=new ArrayList<>();
    long maxDurationSec=5;
    /**
     * Static, so every instance and every capture thread share it; the capture loop runs while it
     * is true. Because the constructor resets it, creating another instance also ends a running
     * capture loop within one 50 ms poll.
     */
    public static boolean isRecording=false;

    public RecordAlertAudioViewModel(@NonNull Application application) {
        super(application);
        isRecording=false;
        // With no Looper argument the Handler binds to the constructing thread's looper, so the
        // capture thread can post message 1 to it to release the wake lock.
        uiHandler =new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                if(msg.what==1){
                    WakeLockUtil2.releaseWakeLock();
                }
                super.handleMessage(msg);
            }
        };
    }
    final String logTag="RecordAlertAudioViewModel";
    public void startRecording(long ownerId, OnFileUploadedListener listener){
        DebugLog.log(logTag,"recordAudio1");
        isRecording=true;
        uploadListener=listener;

        WakeLockUtil2.acquireWakeLock(MyApplication.getInstance());

        // Drops a release message still queued from an earlier run, so it cannot release the lock
        // just taken above.
        if(uiHandler !=null) {
            uiHandler .removeMessages(1);
        }
        new Thread(){
            @Override
            public void run() {

                // wait until a previous capture has finished
                while (isCapturing){
                    stopRecording();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // stopRecording also cleared isRecording for this run, so once the earlier
                    // thread has cleared isCapturing the flag is set true again; without this the
                    // loop below would exit at once.
                    if(!isCapturing){
                        isRecording = true;
                    }
                }

                try {
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // For ownerId 42 this gives <filesDir>/Audio/<current millis>_42.mp4.
                File f = new File(getApplication().getFilesDir() + "/Audio/" + System.currentTimeMillis() + "_" + ownerId + ".mp4");
                AudioRecorder ar=new AudioRecorder(f.getAbsolutePath(), new AudioRecorder.AudioRecorderListener() {
                    @Override
                    public void onStopped() {

                    }

                    @Override
                    public void onError() {
                    }
                });

                // Set before the recorder starts so that a concurrent startRecording thread waits
                // in its loop above.
                isCapturing=true;
                ar.start();
                long timer2=0;
                // timer2 counts elapsed milliseconds in 50 ms steps; with lastSuccessTime 5 the
                // test 5000 > 5000 fails once more, so the loop breaks at timer2 = 5050.
                while (isRecording) {
                    if(timer2 > DeviceInfo.lastSuccessTime * 1000L){
                       break;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timer2+=50;
                }

                try {
                    if(ar.isRecording()){
                        ar.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Clearing both flags lets a startRecording thread waiting in its loop proceed.
                isRecording=false;
                isCapturing=false;

                try{
                // Removes every type -5 entry; --i re-checks the element shifted into slot i, so
                // adjacent entries at 0 and 1 are both removed.
                for (int i=0;i<DeviceInfo.activeAlerts.size();i++){
                    if(DeviceInfo.activeAlerts.get(i).getType()==-5){
                        DeviceInfo.activeAlerts.remove(i);
                        --i;
                    }
                }
                }
                catch (Exception e){
                    e.printStackTrace();
                }


                DebugLog.log(logTag,"uploadPath="+ DeviceInfo.capiUrl+" fileLen="+f.length()+" sos_id="+ownerId+" ongoing_sos_id="+ DeviceInfo.totalBytes+" recordLength="+timer2);

                // Under 1000 ms means recording stopped before 20 polls; such a clip is not
                // uploaded, but the wake lock is still released and the display refreshed.
                if(timer2 < 1000){
                    if(uiHandler !=null) {
                        uiHandler .sendEmptyMessage(1);
                    }
                    AppBootstrap.getInstance().refreshData();
                    return;
                }

                AlertMessage ale_record=new AlertMessage();
                ale_record.setType(-4);
                ale_record.setText(MyApplication.getInstance().getString(R.string.sd7_sending_audio));
                // Inserted at index 0 because ShowLedMessageViewModel shows the first active entry
                // when no capture is running.
                DeviceInfo.activeAlerts.add(0,ale_record);

                AppBootstrap.getInstance().refreshData();

                // A one-element array lets the anonymous callback write the result; it is read
                // right after uploadAudioSync returns.
                final boolean[] uploaded=new boolean[]{false};
                RetrofitUtils.uploadAudioSync("https://api.service.example/",
                        RetrofitUtils.buildAudioAttachmentJson(f,0),
                        new RetrofitUtils.UploadCallback() {
                            @Override
                            public void uploadProgress(float progress) {
                            }

                            @Override
                            public void uploadSuccess(String response) {
                                try {
                                    JSONObject jobj=new JSONObject(response);
                                    int resultCode=jobj.getInt("result_code");
                                    DebugLog.log(logTag,"upload result_code="+resultCode);
                                    // Only result_code 1 is success. Any other code or a parse
                                    // error gets one retry.
                                    if (resultCode==1){
                                        uploaded[0]=true;
                                        listener.onFileUploaded(f,0);
                                    }
                                    else {
                                        uploaded[0]=retryUpload(f);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    uploaded[0]=retryUpload(f);
                                }
                            }

                            @Override
                            public void uploadFailed() {
                                uploaded[0]=retryUpload(f);
                            }
                        });


                // This entry is added after the upload call returns, only when the upload or its
                // retry succeeded.
                if(uploaded[0]) {
                    ale_record = new AlertMessage();
                    ale_record.setType(-4);
                    ale_record.setText(MyApplication.getInstance().getString(R.string.sd7_recording_audio_send_success));
                    DeviceInfo.activeAlerts.add(0, ale_record);
                }

                // Refreshes after the outcome is known, whether or not the success entry was
                // added.
                AppBootstrap.getInstance().refreshData();

                if(uiHandler !=null){
                    uiHandler .sendEmptyMessage(1);
                }


                super.run();
            }
        }.start();
    }

    public static boolean isCapturing=false;

    /**
     * Plays a bundled sound once and releases the player when it completes; a null player from
     * MediaPlayer.create or a start failure ends in the catch and is only logged.
     */
    public void playStartSound(){
        DebugLog.log(logTag, "playRecordStartSound start");
        try {
            MediaPlayer player = MediaPlayer.create(MyApplication.getInstance(), R.raw.record_audio);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    DebugLog.log(logTag, "playRecordStartSound finsihed");
                    mp.release();
                }
            });
            player.setLooping(false);
            player.start();
        } catch (Exception e) {
            DebugLog.log(logTag, "playRecordStartSound start error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Set by startRecording and used by retryUpload, so calling retryUpload before any
     * startRecording leaves it null.
     */
    OnFileUploadedListener uploadListener;
    /**
     * Makes a single further attempt with nothing after it on failure. Success notifies the
     * listener passed to the last startRecording. Returns whether it succeeded.
     */
    public boolean retryUpload(File file) {
        // Stays false on uploadFailed, on any result_code other than 1 and on a parse error.
        final boolean[] uploaded=new boolean[]{false};
        RetrofitUtils.uploadAudioSync("https://api.service.example/",
                RetrofitUtils.buildAudioAttachmentJson(file,0),
                new RetrofitUtils.UploadCallback() {
                    @Override
                    public void uploadProgress(float progress) {
                    }

                    @Override
                    public void uploadSuccess(String response) {
                        try {
                            JSONObject jobj=new JSONObject(response);
                            int resultCode=jobj.getInt("result_code");
                            if (resultCode==1){
                                uploaded[0]=true;
                                uploadListener.onFileUploaded(file,0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void uploadFailed() {
                    }
                });
        return uploaded[0];
    }

    /**
     * Empties pendingItems only; recording state and the static flags are left as they are.
     */
    public void clear() {
        pendingItems.clear();
    }

    public interface OnFileUploadedListener{
        void onFileUploaded(File f, int type);
    }

    /**
     * Only clears the flag; the capture thread notices within one 50 ms poll, stops the recorder
     * and goes on to the upload step.
     */
    public void stopRecording(){
        isRecording=false;
    }
}
