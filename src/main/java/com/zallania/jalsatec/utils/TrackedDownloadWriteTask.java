/*
 * Writes a tracked download to a temp file beside the destination and lets other code cancel it
 * mid-stream. After every chunk, the loop looks up the shared map using the owner id of the
 * FileNode in args[0], and a missing entry stops the copy. The temp file is then deleted and the
 * Call cancelled, so the length check reports downFailed. Otherwise the flow matches
 * LoggingDownloadWriteTask, including MD5 checking, optional encryption and temp cleanup on error.
 */
package com.zallania.jalsatec.utils;

import com.zallania.jalsatec.entity.FileNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import logging.Logger;

import app.file.FileCrypto;

class TrackedDownloadWriteTask implements Runnable {
    final TrackedDownloadCallback parent;
    final Response response;
    final Call call;
    TrackedDownloadWriteTask(TrackedDownloadCallback parent,Response response,Call call){
        this.parent = parent;
        this.response = response;
        this.call = call;
    }


    @Override
    public void run() {
        File desFile = new File(parent.utils.desFilePath);
        File paf = desFile.getParentFile();
        if(!paf.exists())
            paf.mkdirs();
        // One random temp name per run, in the destination directory.
        File tempFile = new File(desFile.getParentFile().getAbsolutePath()+"/.tmp_"+ UUID.randomUUID());
        try {
            int resCode = response.code();
            Logger.log("lu", "MyRetrofitUtils resCode=" + resCode);
            if (response.errorBody() != null) {
                Logger.log("lu", "MyRetrofitUtils error=" + response.errorBody().string());
            }
            // Stays 0 when the length can't be read, and OkHttp returns -1 for unknown lengths;
            // either way progress is disabled.
            long fileLength = 0;
            try {
                fileLength = ((ResponseBody) response.body()).contentLength();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String fileMD5 = response.headers().get("CGMD5");
            Logger.log("lu", "MyRetrofitUtils fileMD5=" + fileMD5 + " fileLength=" + fileLength + "resCode=" + resCode);
            try (InputStream inputStream = ((ResponseBody) response.body()).byteStream();
                 FileOutputStream outputStream = new FileOutputStream(tempFile)) {
            byte[] b = new byte[2048];
            long l = 0;
            long time = 0;
            int j = 0;
            while ((j = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, j);
                l += j;
                // Throttled progress: the first chunk starts the timer, and a report is sent once
                // more than 500 ms pass. For example, 3000 of 12000 bytes gives 25.
                if (fileLength > 0 && time > 0 && System.currentTimeMillis() - time > 500) {
                    long precent = 100 * l / fileLength;
                    parent.listener.downProgress(precent, parent.args);
                    time = 0;
                }
                if (time == 0) {
                    time = System.currentTimeMillis();
                }
                // stop once the download is no longer tracked in the map
                if(parent.map.get(""+((FileNode)parent.args[0]).getOwnerId())==null){
                    break;
                }
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            }
            // Checked again after the loop because the stream may also have ended normally. Only a
            // missing key deletes the file and cancels the call, and any exception from cancelling
            // is only printed.
            if(parent.map.get(""+((FileNode)parent.args[0]).getOwnerId())==null){
                tempFile.delete();
                try {
                    Logger.log("DownFile","cancel down1="+call.isCanceled());
                    call.cancel();
                    Logger.log("DownFile","cancel down2="+call.isCanceled());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //check file md5
            try {
                // Only a non-empty header triggers verification; a mismatched non-empty digest
                // deletes the file, so the length check below fails it.
                if (fileMD5 != null && !fileMD5.equals("")) {
                    File fileTemp = new File(Constants.getSDPath() + "/JalsaTec/temp");
                    if (!fileTemp.exists())
                        fileTemp.mkdirs();
                    String resultFileMD5 = FileUtils.getFileMD5(tempFile);
                    Logger.log("lujingang", "MyRetrofitUtils resultFileMD5=" + resultFileMD5 + "fileMD5=" + fileMD5);
                    if (resultFileMD5 != null && !resultFileMD5.equals("") && !resultFileMD5.equals(fileMD5)) {
                        Logger.log("lujingang", "MyRetrofitUtils MD5 failed filename=" + tempFile.getName() + " request=" + parent.utils.postJson+" resultFileMD5="+resultFileMD5+" fileMD5="+fileMD5);
                        tempFile.delete();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // File.length() reads 0 for a deleted file, so cancellation and MD5 mismatches both
            // land in the failure branch.
            if(tempFile.length()>0) {
                Logger.log("MyRetrofitUtils","success");
                if(parent.utils.isNeedAESEncrypt){
                    FileCrypto.encryptFileReplacing(tempFile,desFile);
                }else{
                    tempFile.renameTo(desFile);
                }
                parent.listener.downSuccess(parent.args);
            }else{
                Logger.log("MyRetrofitUtils","tempFile=0 exists="+tempFile.exists()+" path="+tempFile.getAbsolutePath());
                if(tempFile.exists()){
                    tempFile.delete();
                }
                parent.listener.downFailed(parent.args);
            }
        } catch (Exception e) {
            Logger.log("lu", "MyRetrofitUtils test5 error=" + e.toString());
            if (tempFile.exists()) {
                tempFile.delete();
            }
            parent.listener.downFailed(parent.args);
            e.printStackTrace();
        }
    }
}
