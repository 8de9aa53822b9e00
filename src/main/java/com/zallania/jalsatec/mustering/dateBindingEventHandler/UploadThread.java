/*
 * Runs off the UI thread to upload a template's pending pictures and then send the template. run()
 * starts an asynchronous upload for each picture still lacking a server path, polls pendingUploads
 * once a second until every callback has reported, and then repeats that once for pictures still
 * without a path. If every picture then has a path, it sends owner.templateLiveData's JSON with an
 * HttpResponseCallback, which closes the screen. Otherwise it only hides the activity's progress
 * on the UI thread. FileUploadListener writes each returned path into these shared MusterPicture
 * objects.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.mustering.activity.MusterTemplateCreateActivity;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger;

class UploadThread extends Thread{
    final View view;
    final CreateTempHandlerListener owner;
    /**
     * Holds MusterPicture objects in a raw list, so each element is cast on access.
     */
    final List pictures;
    /**
     * Counts uploads started but not yet answered. It goes up here and down in FileUploadListener
     * on both success and failure, on another thread, so it is atomic.
     */
    final AtomicInteger pendingUploads = new AtomicInteger();

    UploadThread(CreateTempHandlerListener owner, View view, List pictures){
        this.owner = owner;
        this.view = view;
        this.pictures = pictures;
    }

    public void uploadPendingFiles(){
        for(int i = 0; i < pictures.size(); i++){
            MusterPicture musterPicture = (MusterPicture) pictures.get(i);
            String oldFilePath = musterPicture.getFilePath();
            // Only pictures with no path are sent, so the second pass retries just the failures.
            // The counter is incremented before the asynchronous call so a fast callback cannot
            // bring it to zero early.
            if(oldFilePath.equals("")){
                pendingUploads.incrementAndGet();
                File photoFile = new File(musterPicture.getThumbnailPath());
                String filename = photoFile.getName();
                String fileMD5 = "";
                // If encoding or hashing fails, the error is logged and the upload still proceeds,
                // with the raw file name or an empty MD5.
                try {
                    filename = URLEncoder.encode(filename, "UTF-8");
                    fileMD5 = FileUtils.getFileMD5(photoFile);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The file name is URL-encoded, so "my photo.jpg" becomes "my+photo.jpg". The
                // group id comes from ChatActivity.currentGroup2, which must be set.
                String musterPointPictureUploadUrl = Constants.muster_api + "/uploadMusterPointFile" + "?user_id=" + Constants.shortNum
                        + "&group_id=" + ChatActivity.currentGroup2.getGroupId()
                        + "&device_type=" + Constants.clientType
                        + "&online_token=" + Constants.online_token
                        + "&filename=" + filename
                        + "&file_md5=" + fileMD5;
                // the full URL carries the online token, so only the endpoint and file name are logged
                Logger.log("CreateTempHandlerListener", "uploadUrl=" + Constants.muster_api + "/uploadMusterPointFile?filename=" + filename);
                MyRetrofitUtils.Builder builder = new MyRetrofitUtils.Builder().setSrcUrl(musterPointPictureUploadUrl)
                        .setDesFilePath(photoFile.getAbsolutePath()).setNeedDecrypt(false).setUploadContentType("application/octet-stream");
                MyRetrofitUtils retrofitUtils = builder.create();
                retrofitUtils.aSyncUploadFile(new FileUploadListener(this, musterPicture));
            }
        }
    }

    public boolean allFilesUploaded(){
        for(int i = 0; i < pictures.size(); i++){
            MusterPicture musterPicture = (MusterPicture) pictures.get(i);
            String oldFilePath = musterPicture.getFilePath();
            // An empty path means the picture is not uploaded. An empty list returns true, so a
            // template without new pictures is sent straight away.
            if(oldFilePath.equals("")){
                return false;
            }
        }

        return true;
    }

    @Override
    public void run() {
        uploadPendingFiles();

        // Polls once a second. An interruption is only logged, and the loop keeps waiting while
        // the count is above zero.
        while (pendingUploads.get() > 0){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // second pass retries the files whose upload did not succeed
        uploadPendingFiles();

        while (pendingUploads.get() > 0){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(allFilesUploaded()){
            // getValue() must still hold the template at this point, because it is serialised
            // without a null check.
            HttpAPIUtils.musterTemplateCreateOrEditReq(owner.templateLiveData.getValue().toJson(),new HttpResponseCallback(this));
        }else {
            final MusterTemplateCreateActivity activity = (MusterTemplateCreateActivity)owner.context;
            // View changes have to happen on the UI thread, so hiding the progress is posted there.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.hideProgress();
                }
            });
        }
        // No Runnable was passed to this Thread, so super.run() has nothing to execute.
        super.run();
    }
}
