/*
 * Uploads one local file to a URL by handing it to MyRetrofitUtils.syncUploadFile as
 * application/octet-stream. Decryption is requested when fileType is 1 and FileCrypto reports the
 * file as encrypted. Upload progress is written into the instance's MessageEntity and passed to
 * the UploadCallback. When the server replies, the JSON "result" field decides the outcome, and
 * only "1" counts as success. The outcome goes to the callback with the stored position and to
 * CircleEditActivity.messageHandler as empty message 2 for success or 3 for failure, and the
 * instance is then removed from ChatActivity.permissionList.
 */
package com.zallania.support;

import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

import app.file.FileCrypto;
import logging.DebugLog;
import logging.Logger;

public class FileUploader {


    public static boolean enabled;
    String token;
    String remoteName;
    String localName;
    String extension;
    String charset = "UTF-8";
    String filePath;
    String srcUrl;
    private final String tag = "HttpSendFile";
    String boundary = UUID.randomUUID().toString();
    String boundaryPrefix = "--";
    String lineEnd = "\r\n";
    String contentType = "multipart/form-data";
    int fileType = 0;
    long byteCount = 0;
    boolean finished = false;
    /**
     * Listener, message and position are set only by the constructors and read back in the upload
     * callbacks. Position is passed unchanged to onFailed and onSucceeded.
     */
    private UploadCallback listener;
    private MessageEntity message;
    private int position;
    private boolean cancelled = false;
    public FileUploader(){
    }

    /**
     * Leaves listener and message null, so an upload from this instance updates no progress and
     * calls no callback. The first argument becomes the target URL and the second the local file
     * path.
     */
    public FileUploader(String download, String des) {
        filePath = des;
        srcUrl = download;
    }

    /**
     * A fresh MessageEntity carries the progress, and position stays 0.
     */
    public FileUploader(int type, String s, String path, UploadCallback uploadCallback) {
        filePath=path;
        srcUrl=s;
        listener=uploadCallback;
        message=new MessageEntity();
        this.fileType=type;
    }

    /**
     * The caller's MessageEntity is the one whose progress is updated and handed back together
     * with index.
     */
    public FileUploader(int type, String s, String path, MessageEntity messageEntity, UploadCallback uploadCallback,int index) {
        filePath=path;
        srcUrl=s;
        listener=uploadCallback;
        message=messageEntity;
        position=index;
        this.fileType=type;
    }
    public interface UploadCallback{
        void  onFailed(MessageEntity messageEntity,int pos);
        void  onProgress(MessageEntity messageEntity);
        void  onSucceeded (MessageEntity messageEntity,int pos);
    }

    public FileUploader(int type, String s, String path, UploadCallback uploadCallback, int index) {
        filePath=path;
        srcUrl=s;
        listener=uploadCallback;
        message=new MessageEntity();
        position=index;
        this.fileType=type;
    }

    public void upload() {
        java.io.File file = new File(filePath);
        // The decrypt flag can be true only for fileType 1; every other type is sent with the flag
        // false.
        boolean needDecrypt = fileType == 1 && FileCrypto.isEncryptedFile(file);
        MyRetrofitUtils retrofitUtils = new MyRetrofitUtils.Builder()
                .setSrcUrl(srcUrl)
                .setDesFilePath(filePath)
                .setNeedDecrypt(needDecrypt)
                .setUploadContentType("application/octet-stream")
                .create();
        retrofitUtils.syncUploadFile(new MyRetrofitUtils.UploadListener() {
            @Override
            public void uploadProgress(float progress) {
                // Progress is cast to int, so 57.9 is stored as 57.
                if (getMessage(FileUploader.this) !=null) {
                    getMessage(FileUploader.this).setProgress((int) progress);
                }
                if (getListener(FileUploader.this) != null) {
                    getListener(FileUploader.this).onProgress(getMessage(FileUploader.this));
                }

            }

            @Override
            public void uploadSuccess(String responsInfo) {
                // Progress is set to 100 and reported once more before the response is checked, so
                // the callback sees 100 even when the upload then ends on the failure path.
                if(listener!=null){
                    if(getMessage(FileUploader.this)!=null) {
                        getMessage(FileUploader.this).setProgress(100);
                    }
                    listener.onProgress(getMessage(FileUploader.this));
                }
                String result = "";
                // A bracket-wrapped response is cut to the text between the first "[" and the last
                // "]", so [{"result":1}] becomes {"result":1} and result becomes "1".
                if (responsInfo != null && responsInfo.trim().startsWith("[") && responsInfo.trim().endsWith("]")) {
                    responsInfo = responsInfo.substring(responsInfo.indexOf("[") + 1, responsInfo.lastIndexOf("]"));

                    try {
                        // 创建 JSONObject 实例
                        JSONObject jsonObject = new JSONObject(responsInfo);
                        // 使用 JSONObject 的方法来获取数据
                        result = jsonObject.get("result").toString();
                    } catch (Exception je) {
                        Logger.log("jdoe", "upfileThread JSONObject error=" + je.toString());
                    }
                } else {
                    // Without brackets the whole response is parsed. Null or non-JSON text throws,
                    // is logged, and leaves result as the empty string.
                    try {
                        // 创建 JSONObject 实例
                        JSONObject jsonObject = new JSONObject(responsInfo);
                        // 使用 JSONObject 的方法来获取数据
                        result = jsonObject.get("result").toString();
                    } catch (Exception je) {
                        Logger.log("jdoe", "upfileThread JSONObject error=" + je.toString());
                    }
                }
                Logger.log("jdoe", "upfileThread result=" + result);
                DebugLog.log("UpFileSocket", "url=" + srcUrl + " result=" + result + "88888");
                // Anything other than exactly "1" takes the failure path, including the empty
                // string left by a parse error.
                if (!result.equals("1")) {
                    if(CircleEditActivity.messageHandler!=null){
                        CircleEditActivity.messageHandler.sendEmptyMessage(3);
                    }
                    if(listener!=null){
                        listener.onFailed(getMessage(FileUploader.this),position);
                    }
                } else {
                    if(CircleEditActivity.messageHandler!=null){
                        CircleEditActivity.messageHandler.sendEmptyMessage(2);
                    }
                    if(listener!=null){
                        listener.onSucceeded(getMessage(FileUploader.this),position);
                    }
                }
                // The instance is removed after success and after failure alike.
                if(ChatActivity.permissionList!=null){
                    ChatActivity.permissionList.remove(FileUploader.this);
                }
            }

            @Override
            public void uploadFailed() {
                if(listener!=null){
                    listener.onFailed(getMessage(FileUploader.this),position);
                }
                if(ChatActivity.permissionList!=null){
                    ChatActivity.permissionList.remove(FileUploader.this);
                }
                if(CircleEditActivity.messageHandler!=null){
                    CircleEditActivity.messageHandler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * These static accessors return the fields of the given instance. The anonymous listener calls
     * them with FileUploader.this.
     */
    static UploadCallback getListener(FileUploader fileUploader) {
        return fileUploader.listener;
    }

    static MessageEntity getMessage(FileUploader fileUploader) {
        return fileUploader.message;
    }

    static int getPosition(FileUploader fileUploader) {
        return fileUploader.position;
    }
}
