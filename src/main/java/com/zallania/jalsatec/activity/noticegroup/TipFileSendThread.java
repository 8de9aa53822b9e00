/*
 * Uploads the file at activity.firstMediaPath through FileUploader with type 1 and url plus
 * &c=upload, then updates the tip's options from the result. On success, it subtracts the file's
 * length from tipTotalLength, drops that path from mediaOptions, and points matching attachment
 * and multimedia entries at url. It then calls sendTipFileNow when no media remain, or otherwise
 * posts message 10. On failure it clears hasAttachments and posts 14, and progress stores the
 * attach count in tipFileLength and posts 15.
 */
package com.zallania.jalsatec.activity.noticegroup;

import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.support.FileUploader;
import logging.Logger;

import java.io.File;

/******
 * 描述：
 *    发送tip上传文件到文件服务器线程
 *****/
class TipFileSendThread extends Thread{
    /**
     * Base upload address; without the &c=upload suffix it becomes the new address of uploaded
     * attachment and multimedia entries.
     */
    private String url;

    TipFileSendThread(MessageHandler messageHandler, String url) {
        this.messageHandler = messageHandler;
        this.url=url;
    }
    final MessageHandler messageHandler;

    @Override
    public void run() {
        new FileUploader(1,
                url + "&c=upload",
                messageHandler.activity.firstMediaPath, new MediaUploadCallback(this)).upload();
    }
    class MediaUploadCallback implements FileUploader.UploadCallback{

        MediaUploadCallback(TipFileSendThread sendThread) {
            this.sendThread = sendThread;
        }
        final TipFileSendThread sendThread;

        @Override
        public void onSucceeded(MessageEntity message,int type) {
            // A cancelled load cancels task -1019 and skips every state change; each of the three
            // callbacks checks this first.
            if(messageHandler.activity.loadingCancelled){
                TaskHandler.cancelTask(-1019);
                return;
            }
            // File.length returns 0 for a missing file, so in that case tipTotalLength stays
            // unchanged.
            File file=new File(messageHandler.activity.firstMediaPath);
            messageHandler.activity.tipTotalLength=
                    messageHandler.activity.tipTotalLength-file.length();
            //删除已经上传的图片
            for (int i=0;i<messageHandler.activity.mediaOptions.size();i++){
                if(messageHandler.activity.mediaOptions.get(i).getAddress().equals(
                        messageHandler.activity.firstMediaPath)){
                    // i-- after remove makes the entry that shifted into slot i be checked next;
                    // for example, matches at 0 and 1 are both removed.
                    messageHandler.activity.mediaOptions.remove(i);
                    i--;
                }
            }

            //更改tip各分区文件地址为上传后的地址
            for(int i=0;i<messageHandler.activity.attachmentOptions.size();i++){
                if(messageHandler.activity.attachmentOptions.get(i).getAddress().equals(
                        messageHandler.activity.firstMediaPath)){
                    messageHandler.activity.attachmentOptions.get(i).setAddress(url);
                }
            }
            for(int i=0;i<messageHandler.activity.multimediaOptions.size();i++){
                if(messageHandler.activity.multimediaOptions.get(i).getAddress().equals(
                        messageHandler.activity.firstMediaPath)){
                    messageHandler.activity.multimediaOptions.get(i).setAddress(url);
                }
            }
            Logger.log("TipDebug","send tip file success 1fileOptions.size()="+
                    messageHandler.activity.mediaOptions.size());
            //进行循环判断
            if(messageHandler.activity.mediaOptions.size()==0){
                if(TipTypeActivity.hasAttachments){
                    TipTypeActivity.hasAttachments=false;
                }
                Logger.log("TipDebug","send tip file success 2fileOptions.size()="+
                        messageHandler.activity.mediaOptions.size());
               messageHandler. activity.sendTipFileNow();
            }else{
                if(TipTypeActivity.uiHandler!=null){
                    TipTypeActivity.uiHandler.sendEmptyMessage(10);
                }


            }
        }

        @Override
        public void onFailed(MessageEntity message,int type) {
            if(messageHandler.activity.loadingCancelled){
                TaskHandler.cancelTask(-1019);
                return;
            }
            if(TipTypeActivity.hasAttachments){
                TipTypeActivity.hasAttachments=false;
            }
            if(TipTypeActivity.uiHandler!=null){
                TipTypeActivity.uiHandler.sendEmptyMessage(14);
            }
        }

        @Override
        public void onProgress(MessageEntity message) {
            if(messageHandler.activity.loadingCancelled){
                message.setSelf(true);
                TaskHandler.cancelTask(-1019);
                return;
            }
            // The attach count reported by the uploader is stored as the current file progress
            // before message 15 is posted.
            if(message!=null){
                messageHandler.activity.tipFileLength=message.getAttachCount();
            }
            if(TipTypeActivity.uiHandler!=null){
                TipTypeActivity.uiHandler.sendEmptyMessage(15);
            }
        }
    }
}
