/*
 * Background worker that uploads a muster's pending pictures and then announces the muster start.
 * run makes two upload passes. Each pass starts an async upload for every picture whose file path
 * is still empty, then polls the shared counter once a second until all of that pass's callbacks
 * have come back. After the second pass, if every picture has a file path, NoticeSender sends the
 * start with the plan's description, page number, confirmed and received counts, and the plan
 * itself. Otherwise the progress is closed on the UI thread. Callbacks on other threads write the
 * file paths and the counter that this thread reads.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class StartMusterUploadThread extends Thread{
    /**
     * Raw list of MusterPicture objects; each element is cast on read.
     */
    List pictures;
    StartMusterActivityEventHandler handler;
    /**
     * Number of uploads still in flight; uploadFiles raises it before each async call and the
     * callback lowers it, on another thread, so it is atomic.
     */
    final AtomicInteger uploadCount = new AtomicInteger();
    StartMusterUploadThread(StartMusterActivityEventHandler handler, List data){
        this.handler = handler;
        pictures=data;
    }
    @Override
    public void run() {
        logging.Logger.log("StartMusterActivityEventHandler","onClickStart3 uploadCount="+uploadCount);
        uploadFiles();
        logging.Logger.log("StartMusterActivityEventHandler","onClickStart4 uploadCount="+uploadCount);
        // Polls with a one-second sleep until every upload from this pass has called back; an
        // interrupt is printed and the waiting carries on.
        while (uploadCount.get() > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // second pass retries the files whose first upload failed
        logging.Logger.log("StartMusterActivityEventHandler","onClickStart5 uploadCount="+uploadCount);
        uploadFiles();
        logging.Logger.log("StartMusterActivityEventHandler","onClickStart6 uploadCount="+uploadCount);
        while (uploadCount.get() > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        logging.Logger.log("StartMusterActivityEventHandler","onClickStart7 uploadCount="+uploadCount);
        // Success is judged only by file paths: any picture still without a url after both passes
        // stops the send.
        if(allFilesUploaded()) {
            NoticeSender.sendMusterStart(ChatActivity.currentGroup.getGroupId(), handler.templateLiveData.getValue().getDescription(), handler.templateLiveData.getValue().getPageNumber(),
                    handler.templateLiveData.getValue().getConfirmedCount(), handler.templateLiveData.getValue().getReceivedCount(), handler.templateLiveData.getValue());
        }else{
            handler.activity.runOnUiThread(new StartMusterCloseProgressRunnable(this));
        }
        // This subclass is built without a Runnable target, so Thread.run does nothing here.
        super.run();
    }
    public void uploadFiles(){
        for(int i=0;i<pictures.size();i++){
            MusterPicture picture=(MusterPicture) pictures.get(i);
            String filePath=picture.getFilePath();
            // Only pictures without a server path are sent, which is what limits the second pass
            // to the first pass's failures.
            if(filePath.equals("")) {
                // Raised before the async call, so the wait loop cannot see zero while this
                // callback is still pending.
                uploadCount.incrementAndGet();
                File file = new File(picture.getThumbnailPath());
                String fileName = file.getName();
                String md5 = "";
                // If a step throws, values not yet computed keep their defaults, the raw name or
                // an empty md5, and the upload is still made.
                try {
                    // URLEncoder turns "a b.jpg" into "a+b.jpg" so the name can sit in the query
                    // string.
                    fileName = URLEncoder.encode(fileName, "UTF-8");
                    md5 = FileUtils.getFileMD5(file);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String uploadUrl = Constants.muster_api + "/uploadMusterPointFile?user_id=" + Constants.shortNum
                        + "&group_id=" + ChatActivity.currentGroup.getGroupId() + "&device_type=" + (int) Constants.clientType + "&online_token=" + Constants.online_token
                        + "&filename=" + fileName + "&file_md5=" + md5;
                // Logs only the part of the url before online_token, so the token is left out of
                // the log line.
                logging.Logger.log("StartMusterActivityEventHandler", "uploadUrl=" + uploadUrl.substring(0, uploadUrl.indexOf("&online_token=")));
                MyRetrofitUtils UpLoadMyRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(uploadUrl)
                        .setDesFilePath(file.getAbsolutePath()).setNeedDecrypt(false).setUploadContentType("application/octet-stream").create();

                com.zallania.jalsatec.mustering.dateBindingEventHandler.StartMusterUploadCallback listener = new StartMusterUploadCallback(this, picture);
                UpLoadMyRetrofitUtils.aSyncUploadFile(listener);
            }
        }
    }

    /**
     * Returns true for an empty list, so a start with no pictures goes straight to sending.
     */
    public boolean allFilesUploaded(){
        for(int i=0;i<pictures.size();i++){
            MusterPicture picture=(MusterPicture) pictures.get(i);
            String filePath=picture.getFilePath();
            if((filePath.equals(""))){
                return false;
            }
        }
        return true;
    }
}
