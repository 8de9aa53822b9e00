package com.zallania.android.mobile_emergency.app.organization.resource;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.DocHistoryDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFilePathFromUri;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;

import logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * run blocks the thread that calls it in 200 ms sleeps while network callbacks arrive. The fields
 * hold the task's inputs and the state that run shares with those callbacks.
 */
class DocFileUploadTask implements Runnable {
    /**
     * History record for this upload. run and its callbacks write the length into updateTime, the
     * MD5 into path and the outcome into rowIndex, and its owner id, as a string, is the key into
     * uploadingDocs.
     */
    final FileNode fileNode;
    /**
     * The URI is opened twice: once for length and hashing, and again for reading chunks, because
     * hashing uses up the first stream.
     */
    final Uri uri;
    /**
     * Base address given to each MyRetrofitUtils builder, for both the existence check and every
     * chunk request.
     */
    final String srcUrl;
    /**
     * Sent with the existence check and with every chunk, and put into the success toast when the
     * file goes through the chunked path.
     */
    final String fileName;
    /**
     * True lets the chunked transfer run. CheckFileCallback sets it false on resultCode 1, and run
     * then registers the file without sending bytes. It is volatile so that the polling thread
     * sees the callback's write.
     */
    volatile boolean checkOk;
    /**
     * fileUuid from the existence check. It becomes the path of the uploadingDocs entry when
     * chunks are skipped, and stays empty if the response carried no fileUuid.
     */
    volatile String serverFileUuid;
    /**
     * 0 while the existence check is pending, 1 once a callback has answered. The first wait loop
     * in run polls it.
     */
    volatile int checkState;
    /**
     * Byte count behind the chunk count, the last chunk's size and the progress percentage. It
     * comes from available() on the first stream, or from the hashing result when that gives 0.
     */
    long fileLength;

    /**
     * Starts with checkOk true, no server uuid and the check pending. run resets checkOk and
     * checkState again just before issuing the check.
     */
    DocFileUploadTask(Uri uri, FileNode fileNode, String srcUrl, String fileName) {
        this.uri = uri;
        this.fileNode = fileNode;
        this.srcUrl = srcUrl;
        this.fileName = fileName;
        this.checkOk = true;
        this.serverFileUuid = "";
        this.checkState = 0;
        this.fileLength = 0;
    }

    /**
     * Runs the whole upload in order on the calling thread: prepare length and MD5, check the MD5
     * with the server, then either register directly or send the chunks and register. Only
     * IOException is caught at this outer level.
     */
    @Override
    public void run() {
        try {
            // This DAO instance serves the preparation stage only; each callback creates its own.
            DocHistoryDao docHistoryDao = new DocHistoryDao();
            // Stays empty only when preparation fails, and that path returns before the MD5 is
            // used.
            String fileMd5 = "";
            try {
                Logger.log("ResourceDoc", "syncUploadFile start uri=" + uri.toString());
                // This first stream is used only for measuring and hashing.
                InputStream inputStream = GetFilePathFromUri.getFileInputStream(MyApplication.getInstance(), uri);
                // available() returns the number of bytes the stream reports as readable now. A 0
                // here is replaced below by the length that the hashing step returns.
                fileLength = inputStream.available();
                // updateTime carries the file length on this record, and it is persisted at once,
                // before the hash is computed.
                fileNode.setUpdateTime(fileLength);
                docHistoryDao.updateDocHistory(fileNode);
                Logger.log("ResourceDoc", "syncUploadFile  fileLen=" + fileLength + " uri=" + uri.toString());

                // Reads the stream to compute the MD5. The returned node carries the digest in
                // path and a length in updateTime, and run reads both back below.
                FileNode tempFileNode =  FileUtils.getResourceFileMD5(inputStream);
                fileMd5 = tempFileNode.getPath();
                fileNode.setPath(fileMd5);
                // Example: a stream that reports available() as 0 but holds 3,000 bytes gets
                // fileLength 3,000 from the hashing result, so the chunk count below is 1 instead
                // of 0.
                if (fileLength == 0) {
                    fileLength = tempFileNode.getUpdateTime();
                    fileNode.setUpdateTime(fileLength);
                }
                // Second persist: stores the MD5 as path, plus any corrected length.
                docHistoryDao.updateDocHistory(fileNode);
                try {
                    // Sends message 1 to the upload screen's handler, if one is set, once
                    // preparation is done. An exception here is only printed and does not stop the
                    // upload.
                    Handler handler = ResourceUploadOrDownActivity.handler;
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log("ResourceDoc", "syncUploadFile start fileMde5=" + fileMd5 + " fileLen=" + fileLength + " uri=" + uri.toString());
            } catch (Exception e) {
                Logger.log("ResourceDoc", "syncUploadFile start error=" + e.toString());
                e.printStackTrace();
                fileNode.setRowIndex(2);
                docHistoryDao.updateDocHistory(fileNode);
                docHistoryDao.resetFailedReadStatus(fileNode.getOwnerId());
                ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                try {
                    for (int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                        ResourceDocFilesActivity.listeners.get(i).onDataDeleted(fileNode.getOwnerId());
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (MyApplication.messageHandler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
                    MyApplication.messageHandler.sendMessage(msg);
                }
                return;
            }
            // Reset just before the check is issued, so that a result from an earlier check cannot
            // end the wait loop early.
            checkOk = true;
            checkState = 0;
            // Example: 12,000,000 bytes gives ceil(12,000,000 / 5,242,880) = ceil(2.29) = 3
            // chunks. A length of 0 gives 0 chunks, so the chunk loop below sends nothing and
            // issues no registration.
            int trunkNum = (int) Math.ceil((double) fileLength / 5242880);
            // checkOk turns false when the server already holds a file with this MD5
            new MyRetrofitUtils.Builder().setSrcUrl(srcUrl).create().checkDocFileIsExit(fileName,fileMd5,trunkNum, new DocFileUploadTaskListener(this));
            // Blocks this thread, polling every 200 ms, until DocFileUploadTaskListener sets checkState to
            // 1. It also stops waiting as soon as the document leaves uploadingDocs, because a
            // callback that finds the entry gone returns without touching checkState.
            while(ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) != null && checkState == 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt is rethrown unchecked and ends run. The outer catch handles
                    // only IOException, so the record is left as it was.
                    throw new RuntimeException(e);
                }
            }
            // Three outcomes. If the entry is gone, nothing happens. If the check cleared checkOk,
            // the file is registered with the server's fileUuid and no bytes are sent. If the
            // check answered and checkOk is still true, the else branch does the chunked upload.
            if(ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null || checkState != 1 || !checkOk) {
                if(ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) != null && !checkOk) {
                    // The node taken from the map, which need not be the same object as fileNode,
                    // is the one passed to uploadDocFile with the server's fileUuid as its path.
                    // The callback below records the outcome on fileNode.
                    FileNode tempFileNode = ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId());
                    if (tempFileNode != null) {
                        tempFileNode.setPath(serverFileUuid);
                        // Registration callback for the direct path. It has the same shape as the
                        // one used after the last chunk, but takes the toast name from
                        // fileNode.getName() instead of fileName.
                        new HttpAPIUtils(new HttpCallback() {
                            @Override
                            public void docUploadRes(String response) {
                                if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null ) {
                                    return;
                                }
                                Logger.log("ResourceDoc", "docUploadRes data=" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int resultCode = jsonObject.getInt("resultCode");

                                    // resultCode 1 means the file was registered: a success toast
                                    // with [%1] replaced by the name, rowIndex 1, the success read
                                    // status reset, the entry removed and listeners told
                                    // onDataInserted. Any other code takes the common failure
                                    // handling.
                                    if (resultCode == 1) {
                                        String info = MyApplication.getInstance().getString(R.string.resource_doc_str12).replace("[%1]", fileNode.getName());
                                        if (MyApplication.messageHandler != null) {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.getData().putString("toastInfo", info);
                                            MyApplication.messageHandler.sendMessage(msg);
                                        }
                                        // rowIndex 1 marks success on the history record, the
                                        // counterpart of 2 on the failure paths.
                                        fileNode.setRowIndex(1);
                                        DocHistoryDao docHistoryDao = new DocHistoryDao();
                                        docHistoryDao.updateDocHistory(fileNode);
                                        docHistoryDao.resetSuccessReadStatus(fileNode.getOwnerId());
                                        ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                                        try {
                                            for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                                ResourceDocFilesActivity.listeners.get(i).onDataInserted(fileNode.getOwnerId());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        fileNode.setRowIndex(2);
                                        DocHistoryDao docHistoryDao = new DocHistoryDao();
                                        docHistoryDao.updateDocHistory(fileNode);
                                        docHistoryDao.resetFailedReadStatus(fileNode.getOwnerId());
                                        ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                                        try {
                                            for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                                ResourceDocFilesActivity.listeners.get(i).onDataDeleted(fileNode.getOwnerId());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (MyApplication.messageHandler != null) {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
                                            MyApplication.messageHandler.sendMessage(msg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A response that is not JSON, or that lacks resultCode, is
                                    // rethrown unchecked without marking the record failed.
                                    throw new RuntimeException(e);
                                }
                                super.docUploadRes(response);
                            }
                            // The no-argument failure passes straight to the superclass. It does
                            // no bookkeeping here and leaves the entry in uploadingDocs.
                            @Override
                            public void requestFailed() {
                                super.requestFailed();
                            }
                            // The guard means nothing happens once the entry is gone. Otherwise
                            // the record gets the same failure handling as the other failure
                            // paths.
                            @Override
                            public void requestFailed(long jobId, int errno) {
                                if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null ) {
                                    return;
                                }
                                fileNode.setRowIndex(2);
                                DocHistoryDao docHistoryDao = new DocHistoryDao();
                                docHistoryDao.updateDocHistory(fileNode);
                                docHistoryDao.resetFailedReadStatus(fileNode.getOwnerId());
                                ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                                try {
                                    for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                        ResourceDocFilesActivity.listeners.get(i).onDataDeleted(fileNode.getOwnerId());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (MyApplication.messageHandler != null) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
                                    MyApplication.messageHandler.sendMessage(msg);
                                }
                                super.requestFailed(jobId, errno);
                            }
                        }).uploadDocFile(tempFileNode);
                    }
                }
            } else {
                // A single buffer is reused for every chunk. It is refilled only after the wait
                // loop below sees that the current chunk has reported.
                byte[] buffer = new byte[5242880];
                Logger.log("ResourceDoc", "syncUploadFile trunkNum=" + trunkNum + "file.len=" + fileLength);
                // Byte counts per chunk, keyed ownerId_index, kept across all chunks so that
                // progress adds them up. A chunk that reports again overwrites its own entry
                // instead of adding to it.
                Map<String, Float> uploadProgress = new HashMap<>();
                // A fresh stream, because hashing used up the first one.
                InputStream inputStream = GetFilePathFromUri.getFileInputStream(MyApplication.getInstance(), uri);
                // Running sum of the planned chunk lengths; it is only logged.
                long readAllLen = 0;
                for (int i = 0; i < trunkNum; i++) {
                    // Every chunk but the last is full size, and the last takes the rest. Example:
                    // 12,000,000 bytes at i = 2 gives 12,000,000 - 10,485,760 = 1,514,240.
                    long readLen = (i == (trunkNum - 1)) ?  (fileLength - 5242880 * i) : 5242880L;
                    readAllLen += readLen;
                    int readOff = 0;
                    // read may return fewer bytes than asked for, so reading continues at readOff
                    // until the chunk is full or the stream ends.
                    while (readOff < readLen) {
                        int n = inputStream.read(buffer, readOff, (int) readLen - readOff);
                        if (n < 0) {
                            break;
                        }
                        readOff += n;
                    }
                    Logger.log("ResourceDoc", "readAllLen=" + readAllLen + "fileLen=" + fileLength + " index=" + i);
                    // Recreated for each chunk. uploadState starts at 0 (pending) and the
                    // callbacks set 1 (accepted) or 2 (failed). tempUuids receives only this
                    // chunk's fileUuid, so registration uses the value from the last chunk.
                    Map<String, Integer> uploadState = new HashMap<>();
                    uploadState.put("" + fileNode.getOwnerId(), 0);
                    Map<String, String> tempUuids = new HashMap<>();
                    Logger.log("ResourceDoc", "readLen=" + readLen + " trunkSize=5242880 trunkNum=" + trunkNum + " index=" + i);

                    // Sends chunk i of trunkNum together with the file's name, MD5 and total
                    // length, passing the shared buffer with readLen as the count of bytes filled.
                    new MyRetrofitUtils.Builder()
                            .setSrcUrl(srcUrl)
                            .create()
                            .formUploadDocFile(fileName,fileMd5,fileLength,buffer,(int) readLen,trunkNum,i, new MyRetrofitUtils.TrunkUploadListener() { @Override
                                public void uploadedBytes(float uploadedLen, float allBytesLen,int index, long fileLen) {
                                    if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null ) {
                                        return;
                                    }
                                    uploadProgress.put(fileNode.getOwnerId() + "_" + index, uploadedLen);
                                    float allUploadedLen = 0;
                                    for (String key : uploadProgress.keySet()) {
                                        float uploadLen = uploadProgress.get(key);
                                        allUploadedLen += uploadLen;
                                        Logger.log("ResourceDoc", "key=" + key + " uploadLen=" + uploadLen + " allUploadedLen=" + allUploadedLen);
                                    }
                                    int progress = (int) (allUploadedLen * 100 / fileLen);
                                    Logger.log("ResourceDoc", "uploadedBytesLen=" + uploadedLen + " allBytesLen=" + allBytesLen + " allUploadedLen=" + allUploadedLen + " progress=" + progress);
                                    try {
                                        if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) != null) {
                                            // colIndex on the uploadingDocs entry holds the
                                            // progress percentage that the listeners are told
                                            // about.
                                            ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()).setColIndex(progress);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                            ResourceDocFilesActivity.listeners.get(i).onDataChanged(fileNode.getOwnerId());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Transport failure of this chunk. uploadState 2 releases the wait
                                // loop and makes it break, and the common failure handling marks
                                // the record, removes the entry and notifies listeners.
                                @Override
                                public void uploadFailed() {
                                    if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null ) {
                                        return;
                                    }
                                    uploadState.put("" +fileNode.getOwnerId(),2);
                                    fileNode.setRowIndex(2);
                                    DocHistoryDao docHistoryDao = new DocHistoryDao();
                                    docHistoryDao.updateDocHistory(fileNode);
                                    docHistoryDao.resetFailedReadStatus(fileNode.getOwnerId());
                                    ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                                    if (MyApplication.messageHandler != null) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
                                        MyApplication.messageHandler.sendMessage(msg);
                                    }
                                    try {
                                        for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                            ResourceDocFilesActivity.listeners.get(i).onDataDeleted(fileNode.getOwnerId());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A chunk counts as accepted only when its response parses and
                                // resultCode is 1. Then progress is recalculated with the chunk's
                                // final byte count, and uploadState becomes 1. Any other result or
                                // parse error is handled as a failed chunk, which also sets
                                // uploadState to 2.
                                @Override
                                public void uploadSuccess(String response, int index , float uploadedLen) {
                                    if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null ) {
                                        return;
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getInt("resultCode") != 1) {
                                            uploadState.put("" +fileNode.getOwnerId(),2);
                                            fileNode.setRowIndex(2);
                                            DocHistoryDao docHistoryDao = new DocHistoryDao();
                                            docHistoryDao.updateDocHistory(fileNode);
                                            docHistoryDao.resetFailedReadStatus(fileNode.getOwnerId());
                                            ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                                            try {
                                                for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                                    ResourceDocFilesActivity.listeners.get(i).onDataDeleted(fileNode.getOwnerId());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (MyApplication.messageHandler != null) {
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
                                                MyApplication.messageHandler.sendMessage(msg);
                                            }
                                            return;
                                        }
                                        // Records the chunk's final byte count so that the
                                        // percentage includes all of it.
                                        uploadProgress.put(fileNode.getOwnerId() + "_" + index, uploadedLen);
                                        float allUploadedLen = 0;
                                        for (String key : uploadProgress.keySet()) {
                                            float uploadLen = uploadProgress.get(key);
                                            allUploadedLen += uploadLen;
                                            Logger.log("ResourceDoc", "key=" + key + " uploadLen=" + uploadLen + " allUploadedLen=" + allUploadedLen);
                                        }
                                        try {
                                            if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) != null) {
                                                // Divides by the task's fileLength, while
                                                // uploadedBytes divides by the fileLen passed to it.
                                                ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()).setColIndex((int) (allUploadedLen * 100 / fileLength));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                                ResourceDocFilesActivity.listeners.get(i).onDataChanged(fileNode.getOwnerId());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Logger.log("ResourceDoc", "file uploadSuccess");
                                        // Setting 1 lets the wait loop in run go on to the next
                                        // chunk, or to registration after the last one.
                                        uploadState.put("" +fileNode.getOwnerId(),1);
                                        JSONObject object = jsonObject.getJSONObject("data");
                                        // A response without fileUuid leaves tempUuids empty, and
                                        // after the last chunk that gives a null path for
                                        // registration.
                                        if (object.has("fileUuid")) {
                                            String fileUuid = object.getString("fileUuid");
                                            tempUuids.put("" +fileNode.getOwnerId(), fileUuid);
                                        }
                                    } catch (Exception e) {
                                        // Covers JSON errors from both resultCode and the data
                                        // object, after the status check has passed.
                                        uploadState.put("" +fileNode.getOwnerId(),2);
                                        fileNode.setRowIndex(2);
                                        DocHistoryDao docHistoryDao = new DocHistoryDao();
                                        docHistoryDao.updateDocHistory(fileNode);
                                        docHistoryDao.resetFailedReadStatus(fileNode.getOwnerId());
                                        ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                                        try {
                                            for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                                ResourceDocFilesActivity.listeners.get(i).onDataDeleted(fileNode.getOwnerId());
                                            }
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                        if (MyApplication.messageHandler != null) {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
                                            MyApplication.messageHandler.sendMessage(msg);
                                        }
                                        e.printStackTrace();
                                    }
                                }
                            });

                    // Waits, polling every 200 ms, until a callback for this chunk moves
                    // uploadState from 0 to 1 or 2, or the document leaves uploadingDocs. Chunks
                    // are therefore sent strictly one after another, and the buffer is refilled
                    // only after the current chunk has reported.
                    while (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) != null && uploadState.get("" + fileNode.getOwnerId()) != null && uploadState.get("" + fileNode.getOwnerId()) == 0) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // Stops sending when the entry is gone or this chunk failed. The failure
                    // callback has already done the bookkeeping, so nothing more is needed here.
                    if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null || (uploadState.get("" +fileNode.getOwnerId()) != null && uploadState.get("" +fileNode.getOwnerId()) == 2)) {
                        break;
                    }
                    // The file is registered only once the last chunk has been accepted, with the
                    // path set to that chunk's fileUuid.
                    if (i == (trunkNum - 1)) {
                        // The node taken from the map is the one sent for registration, while the
                        // callback records the outcome on fileNode.
                        FileNode uploadUUid = ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId());
                        if (uploadUUid != null ) {
                            uploadUUid.setPath(tempUuids.get("" + fileNode.getOwnerId()));
                            // Registration callback for the chunked path: resultCode 1 means
                            // success, any other code means failure, and a cleared entry makes it
                            // do nothing.
                            new HttpAPIUtils(new HttpCallback() {
                                @Override
                                public void docUploadRes(String response) {
                                    if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null ) {
                                        return;
                                    }
                                    Logger.log("ResourceDoc", "docUploadRes data=" + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        int resultCode = jsonObject.getInt("resultCode");

                                        if (resultCode == 1) {
                                            // The success toast here uses fileName, not the name
                                            // stored on fileNode.
                                            String info = MyApplication.getInstance().getString(R.string.resource_doc_str12).replace("[%1]", fileName);
                                            if (MyApplication.messageHandler != null) {
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.getData().putString("toastInfo", info);
                                                MyApplication.messageHandler.sendMessage(msg);
                                            }
                                            fileNode.setRowIndex(1);
                                            DocHistoryDao docHistoryDao = new DocHistoryDao();
                                            docHistoryDao.updateDocHistory(fileNode);
                                            docHistoryDao.resetSuccessReadStatus(fileNode.getOwnerId());
                                            ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                                            try {
                                                for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                                    ResourceDocFilesActivity.listeners.get(i).onDataInserted(fileNode.getOwnerId());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Failure handling, identical to that of the
                                            // rejected-chunk path: rowIndex 2, failed read status
                                            // reset, entry removed, onDataDeleted and a failure
                                            // toast.
                                            fileNode.setRowIndex(2);
                                            DocHistoryDao docHistoryDao = new DocHistoryDao();
                                            docHistoryDao.updateDocHistory(fileNode);
                                            docHistoryDao.resetFailedReadStatus(fileNode.getOwnerId());
                                            ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                                            try {
                                                for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                                    ResourceDocFilesActivity.listeners.get(i).onDataDeleted(fileNode.getOwnerId());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (MyApplication.messageHandler != null) {
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
                                                MyApplication.messageHandler.sendMessage(msg);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    super.docUploadRes(response);
                                }
                                // Passes straight to the superclass and leaves the entry and the
                                // record unchanged.
                                @Override
                                public void requestFailed() {
                                    super.requestFailed();
                                }
                                // Guarded by the entry like the other callbacks, so an upload that
                                // has already finished or been removed is not marked failed later.
                                @Override
                                public void requestFailed(long jobId, int errno) {
                                    if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null ) {
                                        return;
                                    }
                                    fileNode.setRowIndex(2);
                                    DocHistoryDao docHistoryDao = new DocHistoryDao();
                                    docHistoryDao.updateDocHistory(fileNode);
                                    docHistoryDao.resetFailedReadStatus(fileNode.getOwnerId());
                                    ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                                    try {
                                        for(int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                                            ResourceDocFilesActivity.listeners.get(i).onDataDeleted(fileNode.getOwnerId());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (MyApplication.messageHandler != null) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
                                        MyApplication.messageHandler.sendMessage(msg);
                                    }
                                    super.requestFailed(jobId, errno);
                                }
                            }).uploadDocFile(uploadUUid);
                        } else {
                            // The entry vanished between the wait loop and here, so there is
                            // nothing to register.
                            break;
                        }
                    }
                }
                // Reached when the loop finishes and when it breaks, so the second stream is
                // closed in both cases.
                Logger.log("ResourceDoc", "readAllLen=" + readAllLen + "fileLen=" + fileLength);
                inputStream.close();
            }
            // Printed after either branch, including the direct registration and the case where
            // nothing was done.
            System.out.println("Split completed.");
        } catch (IOException e) {
            e.printStackTrace();
            if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) != null) {
                fileNode.setRowIndex(2);
                DocHistoryDao docHistoryDao = new DocHistoryDao();
                docHistoryDao.updateDocHistory(fileNode);
                docHistoryDao.resetFailedReadStatus(fileNode.getOwnerId());
                ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                try {
                    for (int i = 0; i < ResourceDocFilesActivity.listeners.size(); i++) {
                        ResourceDocFilesActivity.listeners.get(i).onDataDeleted(fileNode.getOwnerId());
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (MyApplication.messageHandler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
                    MyApplication.messageHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Retrofit callback for the existence check. Both methods end by setting checkState to 1,
     * which ends the first wait loop in run, but onResponse changes nothing once the entry is
     * gone.
     */
    class CheckFileCallback implements Callback<String> {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null ) {
                return;
            }
            try {
                // resultCode 1 clears checkOk and stores data.fileUuid when it is present. Any
                // other code sets checkOk true for a chunked upload. A body that fails to parse is
                // caught and leaves checkOk as run set it, true, so the upload goes ahead in
                // chunks.
                JSONObject jsonObject = new JSONObject(response.body());
                if (jsonObject.getInt("resultCode") == 1) {
                    checkOk =false;
                    JSONObject object = jsonObject.getJSONObject("data");
                    if (object.has("fileUuid")) {
                        serverFileUuid =  object.getString("fileUuid");
                    }
                } else {
                    checkOk =true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkState = 1;
        }

        /**
         * checkState is set before the guard, so the wait loop ends whether or not the entry
         * remains. With the entry present, a failed check leaves checkOk true and run goes on to
         * the chunked upload.
         */
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            checkState = 1;
            if (ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId()) == null ) {
                return;
            }

            checkOk =true;
        }
    }
}
