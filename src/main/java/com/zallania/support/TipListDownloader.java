/*
 * Fetches the tip list for the current account on the login activity's thread pool and saves it as
 * tips/0/tips.xml under the account's folder. The fetch is skipped when the saved file is
 * non-empty and its stored stamp equals the requested one. The static tipsDownloading flag turns
 * away new requests while a download is in progress. After either outcome, SelectTipFilesActivity
 * is told to refresh when it is the current context.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.creategroup.SelectTipFilesActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;

public class TipListDownloader {
    /**
     * Set when a download starts and cleared in both download callbacks; while it is true, further
     * requests return without fetching.
     */
    public static boolean tipsDownloading = false;

    public void downloadTipList(String url, long timeStamp) {
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                File tipsDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/" + 0);
                if(!tipsDir.exists()){
                    // Creates any missing folders up to tips/0 so the download has a place to
                    // write.
                    tipsDir.mkdirs();
                }
                String tipFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/" + 0 + "/" + "tips.xml";
                File f = new File(tipFilePath);
                // skip the download when the stored file already matches this time stamp
                if(f.exists() && f.length() > 0){
                    Context context = Constants.mContext;
                    if(context != null){
                        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.account + "normalTip", Context.MODE_PRIVATE);
                        // With no stored stamp the default "0" is compared, so any other requested
                        // stamp forces a download.
                        String tipListFiletimeStamp = sharedPreferences.getString("tipListFiletimeStamp", "0");
                        if (tipListFiletimeStamp.equals("" + timeStamp)) {
                            return;
                        }
                    }
                }
                if(tipsDownloading){
                    return;
                }
                tipsDownloading = true;
                // The request turns on AES encryption, and the time stamp is passed as the extra
                // string argument of asyncDownFile.
                MyRetrofitUtils myRetrofitUtils =  new MyRetrofitUtils.Builder().setSrcUrl(url).setNeedAESEncrypt(true).setDesFilePath(tipFilePath).create();
                myRetrofitUtils.asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                    @Override
                    public <T> void downFailed(T... t) {
                        // Clearing the flag on failure lets the next call try again.
                        tipsDownloading = false;
                        Context context = Constants.mContext;
                        if(context != null){
                            // Sent only when the current context is SelectTipFilesActivity and its
                            // handler exists: message 1 with an empty VIPID, the same as after a
                            // success.
                            if (context instanceof SelectTipFilesActivity && SelectTipFilesActivity.uiHandler != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.getData().putString("VIPID", "");
                                SelectTipFilesActivity.uiHandler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public <T> void downSuccess(T... t) {
                        // The first value handed back is saved under tipListFiletimeStamp, the key
                        // the early-return check compares with the requested stamp; a failed save
                        // is ignored.
                        String data = (String) t[0];
                        tipsDownloading = false;
                        try {
                            SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences(Constants.account + "normalTip", Context.MODE_PRIVATE).edit();
                            editor.putString("tipListFiletimeStamp", data);
                            editor.commit();
                        } catch (Exception e) {
                        }
                        Context context = Constants.mContext;
                        if(context != null){
                            if (context instanceof SelectTipFilesActivity && SelectTipFilesActivity.uiHandler != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.getData().putString("VIPID", "");
                                SelectTipFilesActivity.uiHandler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public <T> void downProgress(float percent, T... t) {

                    }
                }, new String[]{"" + timeStamp});
            }
        });
    }
}
