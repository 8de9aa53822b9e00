/*
 * Sends a zipped bundle of the app's log files as feedback. submitFeedback can push an in-progress
 * alert onto the front of DeviceInfo.activeAlerts. It then starts a LogUploadThread unless an
 * upload is already running, which the volatile uploading flag tracks. The thread logs traffic
 * since the last recorded baseline, zips whichever log files exist into a file named with a
 * timestamp and the stored account, and hands it to RetrofitUtils for an asynchronous upload.
 * FeedbackUploadCallback then clears the flag, deletes the zip, removes the in-progress alert if
 * it is still first and, when asked, pushes a result alert.
 */
package com.jalsatec.alarm.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.jalsatec.alarm.MainActivity;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.RetrofitUtils;
import com.jalsatec.alarm.utils.ZipUtils;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import logging.DebugLog;
import logging.Logger;
import model.AlertMessage;

public class FeedbackViewModel  extends AndroidViewModel {
    final String tag="FeedbackViewModel";

    public FeedbackViewModel(@NonNull Application application) {
        super(application);
        this.context = application;
    }

    /**
     * Application context, used by the upload thread to read the "Account" shared preferences.
     */
    Context context;

    /**
     * Set when an upload thread is started and cleared by the zip-failure path or by either upload
     * callback; volatile because it is written away from the thread that calls submitFeedback.
     */
    volatile boolean uploading=false;
    public void submitFeedback(boolean result) {
        // The in-progress alert is pushed before the busy check, so it is added even when the call
        // then returns without starting a thread.
        if(result){
            AlertMessage am = new AlertMessage();
            am.setType(-6);
            am.setText(MyApplication.getInstance().getString(R.string.sd7_sending_feedback));
            DeviceInfo.activeAlerts.add(0,am);
            AppBootstrap.getInstance().refreshData();



        }
        // Only one upload runs at a time; a call made while one is in flight does nothing beyond
        // the optional alert above.
        if(uploading){
            return;
        }
        uploading=true;
        LogUploadThread thread = new LogUploadThread(this,result);
        thread.start();
    }



    /**
     * Worker that collects, zips and uploads the logs off the calling thread; showResult decides
     * whether the callback pushes a result alert at the end.
     */
    class LogUploadThread extends Thread {
        final FeedbackViewModel feedbackViewModel;
        final boolean showResult;
        LogUploadThread(FeedbackViewModel feedbackViewModel,boolean result){
            this.feedbackViewModel=feedbackViewModel;
            this.showResult=result;
        }
        @Override
        public void run() {
            // Logs bytes received and sent by this app's uid since the baseline in
            // AppBootstrap.rxBytes/txBytes, which uploadSuccess resets; any failure here is only
            // printed and the upload still goes ahead.
            try {
                ApplicationInfo applicationInfo = MyApplication.getInstance().getPackageManager().getApplicationInfo(MyApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
                Logger.log("!!","!!" + applicationInfo.uid );
                long rx = TrafficStats.getUidRxBytes(applicationInfo.uid);
                long tx = TrafficStats.getUidTxBytes(applicationInfo.uid);
                DebugLog.log(tag,"statics received=" + (rx - AppBootstrap.rxBytes) + "B sent=" + (tx - AppBootstrap.txBytes) + "B");
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<File> fileList = new ArrayList<>();

            // The account is an empty string if none was stored, and it becomes part of the zip
            // file name.
            SharedPreferences sharedPreferences = context.getSharedPreferences("Account",Context.MODE_PRIVATE);
            String account = sharedPreferences.getString("userAccount","");
            // The first four files are added only when non-empty, while the crash dump and the
            // last three logs are added whenever they exist, even at zero length; list order is
            // the order handed to zipFileList.
            File logFile1 = new File(MyApplication.getInstance().getFilesDir()+"/log/mylog.txt");
            if(logFile1.exists() && logFile1.length() > 0){
                fileList.add(logFile1);
            }
            File logFile2 = new File(MyApplication.getInstance().getFilesDir()+"/log/old_mylog.txt");
            if(logFile2.exists() && logFile2.length() > 0){
                fileList.add(logFile2);
            }
            File logFile3 = new File(MyApplication.getInstance().getFilesDir()+"/log/msgProxy.txt.old");
            if(logFile3.exists() && logFile3.length() > 0){
                fileList.add(logFile3);
            }
            File logFile4 = new File(MyApplication.getInstance().getFilesDir()+"/log/msgProxy.txt");
            if(logFile4.exists() && logFile4.length() > 0){
                fileList.add(logFile4);
            }
            File file5 = new File(MyApplication.getInstance().getFilesDir()+"/log/native_crash.dmp");
            if(file5.exists()){
                fileList.add(file5);
            }
            File logFile6 = new File(MyApplication.getInstance().getFilesDir()+"/log/xmpp_client_core.log.bak");
            if(logFile6.exists()){
                fileList.add(logFile6);
            }
            File logFile7 = new File(MyApplication.getInstance().getFilesDir()+"/log/xmpp_client_core.log");
            if(logFile7.exists()){
                fileList.add(logFile7);
            }
            File logFile8 = new File(MyApplication.getInstance().getFilesDir()+"/log/error2_log.txt");
            if(logFile8.exists()){
                fileList.add(logFile8);
            }

            // The name has the form <millis>_<account>.zip in the same log directory as the
            // inputs, so an empty account gives <millis>_.zip.
            String zipPath = MyApplication.getInstance().getFilesDir()+"/log/"+System.currentTimeMillis()+"_"+account+".zip";
            File zipFile = new File(zipPath);
            // Any exception while opening or writing the zip runs the failure callback directly on
            // this thread, which clears uploading and deletes the partial zip.
            try {
                FileOutputStream fos2 = new FileOutputStream(zipPath);
                ZipOutputStream zipOut = new ZipOutputStream(fos2);
                ZipUtils.zipFileList(fileList,zipOut);
            } catch (Exception e) {
                uploading=false;
                DebugLog.log("zip error=",e.toString());
                new FeedbackUploadCallback(this,logFile1,logFile2,zipFile).uploadFailed();
                return;
            }

            // Only the zip path goes to the uploader; the callback gets the current and old main
            // logs so that a success deletes just those two.
            RetrofitUtils retrofitUtils = new RetrofitUtils.RetrofitUtilsBuilder().setUrl("https://upload.example/feedback/index.php").setFilePath(zipFile.getAbsolutePath()).build();
            retrofitUtils.uploadFileAsync(new FeedbackUploadCallback(this,logFile1,logFile2,zipFile));
            // This Thread subclass has no Runnable target, so the superclass run adds no work.
            super.run();
        }

        /**
         * Holds the two main log files and the zip so the outcome can clean them up; the other
         * collected logs are never touched here.
         */
        class FeedbackUploadCallback implements RetrofitUtils.UploadCallback{
            final LogUploadThread logUploadThread;
            final File logFile;
            final File oldLogFile;
            final File zipFile;
            String message="";
            FeedbackUploadCallback(LogUploadThread logUploadThread,File logFile,File oldLogFile, File zipFile){
                this.logUploadThread=logUploadThread;
                this.logFile = logFile;
                this.oldLogFile = oldLogFile;
                this.zipFile = zipFile;
            }

            @Override
            public void uploadFailed() {
                // Cleared first so that a later submitFeedback can start a new upload.
                logUploadThread.feedbackViewModel.uploading=false;
                zipFile.delete();
                Logger.log("FeedbackViewModel","uploadFailed");
                try{
                    // The in-progress alert is removed only if it is still at index 0 with type
                    // -6; if another alert was pushed in front of it, it stays in the list.
                    if(DeviceInfo.activeAlerts.size()>0) {
                        if (DeviceInfo.activeAlerts.get(0).getType() == -6) {
                            DeviceInfo.activeAlerts.remove(0);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // A result alert goes to the front of the list and the app data is refreshed, but
                // only when the caller asked for a result.
                if(showResult) {
                    AlertMessage am = new AlertMessage();
                    am.setType(-4);
                    am.setText(MyApplication.getInstance().getString(R.string.sd7_sending_feedback_failed));

                    DeviceInfo.activeAlerts.add(0, am);
                    AppBootstrap.getInstance().refreshData();
                }
            }

            @Override
            public void uploadSuccess(String result) {
                logUploadThread.feedbackViewModel.uploading=false;
                Logger.log("FeedbackViewModel","uploadSuccess");
                try{
                    // Only the main log and its old copy are deleted; the proxy, xmpp, crash and
                    // error logs remain and are sent again on the next upload.
                    logFile.delete();
                    oldLogFile.delete();
                }catch(Exception e){
                    e.printStackTrace();
                }
                try{
                    zipFile.delete();
                }catch(Exception e){
                    e.printStackTrace();
                }
                try{
                    if(DeviceInfo.activeAlerts.size()>0) {
                        if (DeviceInfo.activeAlerts.get(0).getType() == -6) {
                            DeviceInfo.activeAlerts.remove(0);
                        }
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

                if(showResult) {
                    AlertMessage am = new AlertMessage();
                    am.setType(-4);
                    am.setText(MyApplication.getInstance().getString(R.string.sd7_sending_feedback_success));
                    DeviceInfo.activeAlerts.add(0, am);
                    AppBootstrap.getInstance().refreshData();
                }


                // MainActivity.handler can be null, in which case message 9 is simply not sent.
                Handler handler = MainActivity.handler;
                if(handler!=null) {
                    handler.sendEmptyMessage(9);
                }
                try {
                    // Moves the traffic baseline to the current totals, so the next upload's
                    // logged counts cover only traffic since this success; a failed upload leaves
                    // the baseline unchanged.
                    ApplicationInfo applicationInfo = MyApplication.getInstance().getPackageManager().getApplicationInfo(MyApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
                    Logger.log("!!","!!" + applicationInfo.uid );
                    AppBootstrap.rxBytes = TrafficStats.getUidRxBytes(applicationInfo.uid);
                    AppBootstrap.txBytes = TrafficStats.getUidTxBytes(applicationInfo.uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void uploadProgress(float percentage) {

            }
        }
    }
}
