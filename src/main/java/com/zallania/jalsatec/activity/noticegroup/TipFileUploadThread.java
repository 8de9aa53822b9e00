/*
 * Uploads the edited tip file at activity.tipFilePath through FileUploader with type 0 and url
 * plus &c=upload. Before uploading, it copies the file into the group's tips folder under
 * tipFileId. All three callbacks first check the activity's loadingCancelled flag; when it is set,
 * they cancel task -1019 and return. Otherwise, success posts message 3 (also requiring
 * Constants.mContext to be a TipTypeActivity), failure posts 14 when reSendTip is set or 4
 * otherwise, and progress records the attach count and posts 15.
 */
package com.zallania.jalsatec.activity.noticegroup;

import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.FileUploader;
import logging.Logger;

import java.io.File;

/******
 * 描述：
 *   上传tip文件线程
 *****/
class TipFileUploadThread extends Thread{
    private int type;

    /**
     * type is passed to FileUploader and compared with TipTypeActivity.tipSendId. The
     * callbacks touch the UI only when the two match.
     */
    TipFileUploadThread(MessageHandler messageHandler, String url,int type) {
        this.messageHandler = messageHandler;
        this.url=url;
        this.type=type;
    }
    final MessageHandler messageHandler;
    /**
     * Base upload address; &c=upload is appended when the uploader is built.
     */
    private String url;
    @Override
    public void run() {
        //上传的时候先把本地编辑的文件copy,再发送
        try {
            // The edited tip is copied to <sd>/JalsaTec/<account>/<groupId>/tips/<tipFileId>.tip,
            // e.g. account a, group 7, tip 42 gives .../JalsaTec/a/7/tips/42.tip. Any exception is
            // swallowed and the upload still runs.
            File folder=new File(FileUtils.getSDPath()+"/JalsaTec/"+Constants.account
                    +"/"+ ChatActivity.currentGroup2.getId()+"/tips");
            if(!folder.exists()){
                folder.mkdirs();
            }
            String filePath=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account
                    +"/"+ ChatActivity.currentGroup2.getId()+"/tips/"+messageHandler.activity.tipFileId+".tip";
            File srcFile=new File(messageHandler.activity.tipFilePath);
            if(srcFile.exists()){
                messageHandler.activity.copyFile(filePath,new File(messageHandler.activity.tipFilePath));
            }
        }catch (Exception e){

        }
        // The upload starts only after the copy attempt has finished, and it runs even when the
        // copy fails or the source file is missing.
        new FileUploader(0,
                url + "&c=upload",
                messageHandler.activity.tipFilePath, new TipFileUploadCallback(this),type).upload();
    }
    class TipFileUploadCallback implements FileUploader.UploadCallback{

        TipFileUploadCallback(TipFileUploadThread uploadThread) {
            this.uploadThread = uploadThread;
        }
        final TipFileUploadThread uploadThread;

        @Override
        public void onSucceeded(MessageEntity message,int type) {
            Logger.log("TipDebug","SEND_TIP_file Success 1");
            if(messageHandler.activity.loadingCancelled){
                TaskHandler.cancelTask(-1019);
                return;
            }
            // The tip file's length is removed from the remaining total; File.length gives 0 if
            // the file no longer exists.
            File file=new File(messageHandler.activity.tipFilePath);
            messageHandler.activity.tipTotalLength=
                    messageHandler.activity.tipTotalLength-file.length();
            Logger.log("TipDebug","SEND_TIP_file Success 2tipFilePath="+
                    messageHandler.activity.tipFilePath+"file.exists()="+
                    file.exists());
            if(Constants.mContext instanceof TipTypeActivity &&
                    uploadThread.type==TipTypeActivity.tipSendId){
                Logger.log("TipDebug","SEND_TIP_file Success 3");
                if(TipTypeActivity.uiHandler!=null){
                    TipTypeActivity.uiHandler.sendEmptyMessage(3);
                }
            }
        }

        @Override
        public void onFailed(MessageEntity message,int type) {
            Logger.log("TipDebug","SEND_TIP_file failed 1");
            if(messageHandler.activity.loadingCancelled){
                TaskHandler.cancelTask(-1019);
                return;
            }
            Logger.log("TipDebug","SEND_TIP_file failed 2");
            // With a matching type, a set reSendTip selects message 14 over 4; a stale type posts
            // nothing.
            if(messageHandler.activity.reSendTip!=null&&TipTypeActivity.uiHandler!=null&&uploadThread.type==TipTypeActivity.tipSendId){
                TipTypeActivity.uiHandler.sendEmptyMessage(14);
            }else if(TipTypeActivity.uiHandler!=null&&uploadThread.type==TipTypeActivity.tipSendId){
                TipTypeActivity.uiHandler.sendEmptyMessage(4);
            }

        }

        @Override
        public void onProgress(MessageEntity message) {
            if(messageHandler.activity.loadingCancelled){
                message.setSelf(true);
                TaskHandler.cancelTask(-1019);
                return;
            }
            // A stale upload whose type no longer equals tipSendId neither updates tipFileLength
            // nor posts 15.
            if(message!=null&&uploadThread.type==TipTypeActivity.tipSendId){
                messageHandler.activity.tipFileLength=message.getAttachCount();
            }
            if(TipTypeActivity.uiHandler!=null&&uploadThread.type==TipTypeActivity.tipSendId){
                TipTypeActivity.uiHandler.sendEmptyMessage(15);
            }
        }
    }
}
