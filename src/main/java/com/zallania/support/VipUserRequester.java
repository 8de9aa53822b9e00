/*
 * Downloads a VIP user's tip list into a per-account file. It skips the request when one for that
 * id is already pending, or when the file exists and the size saved after the last download
 * matches. The id is marked pending in a static map and unmarked in both callbacks. On success the
 * new size is saved, and on either outcome SelectTipFilesActivity is told through its handler when
 * it is the current context.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.creategroup.SelectTipFilesActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VipUserRequester {
    /**
     * Keys are ids of downloads in flight; the map is static, so the guard spans every instance.
     */
    public static Map<String, String> mPendingTipGetList = new HashMap<>();
    
    public void getTipList(String url, long tipListFileSiz, String vipId) {

        if (mPendingTipGetList.get(vipId) != null) {
            return;
        }

        String destFile = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/" + vipId + "/tips.xml";
        File file = new File(destFile);
        // The skip needs a non-empty file and a context; with Constants.mContext null the file is
        // fetched again. A saved "2048" with tipListFileSiz 2048 returns early.
        if (file.exists() && file.length() > 0) {
            if (Constants.mContext != null) {
                SharedPreferences settings = Constants.mContext.getSharedPreferences(Constants.account + "vipTip", Context.MODE_PRIVATE);
                String oldFilesize = settings.getString("tipListFiletimeStamp" + vipId, "0");
                if (oldFilesize.equals("" + tipListFileSiz)) {
                    return;
                }
            }
        }

        mPendingTipGetList.put("" + vipId, "" + vipId);

        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder()
                .setSrcUrl(url)
                .setNeedAESEncrypt(true)
                .setDesFilePath(destFile)
                .create();
        myRetrofitUtils.asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
            @Override
            public <T> void downFailed(T... result) {
                // result[0] is the id and result[1] the size, matching the order of the array
                // passed with the listener.
                String vipIdTemp = (String) result[0];

                // Removing the mark lets a later call retry.
                mPendingTipGetList.remove("" + vipIdTemp);

                if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity
                        && SelectTipFilesActivity.uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putString("VIPID", vipIdTemp);
                    SelectTipFilesActivity.uiHandler.sendMessage(msg);
                }
            }

            @Override
            public <T> void downProgress(float progress, T... resultT) {

            }

            @Override
            public <T> void downSuccess(T... result) {
                String vipIdTemp = (String) result[0];
                String fileSize = (String) result[1];

                mPendingTipGetList.remove("" + vipIdTemp);

                try {
                    SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(Constants.account + "vipTip", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // The value saved is the size the skip check above compares; the key uses the
                    // captured vipId.
                    editor.putString("tipListFiletimeStamp" + vipId, fileSize);
                    // commit writes synchronously, so the next call sees the new size.
                    editor.commit();
                } catch (Exception ex) {
                }

                if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity
                        && SelectTipFilesActivity.uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putString("VIPID", vipId);
                    SelectTipFilesActivity.uiHandler.sendMessage(msg);
                }
            }
        }, new String[]{"" + vipId, "" + tipListFileSiz});
    }
}
