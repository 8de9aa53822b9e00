/*
 * Handles the result of an upload check for one DocFileUploadTask, writing it back into the task's
 * checkState, checkOk and serverFileUuid fields. A response counts only while the task's owner id,
 * as a string, is still a key in ResourceDocFilesActivity.uploadingDocs; otherwise the task is
 * just set to state 2. A resultCode of 1 sets state 1. Any other code, a parse error or a reported
 * failure runs the same failure path. That path sets the node's row index to 2 and saves it
 * through DocHistoryDao, drops the owner id from uploadingDocs, calls onDataDeleted on each
 * registered listener and posts a toast message to the application handler.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.DocHistoryDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import logging.Logger;

import org.json.JSONObject;

class DocFileUploadTaskListener implements MyRetrofitUtils.UploadListener{

    final DocFileUploadTask task;

    DocFileUploadTaskListener(DocFileUploadTask that){
        this.task = that;
    }

    @Override
    public void uploadProgress(float percent) {
    }

    @Override
    public void uploadSuccess(String result) {
        // An absent key stops here with state 2 and leaves the history, the listeners and the
        // toast untouched.
        if(ResourceDocFilesActivity.uploadingDocs.get(""+task.fileNode.getOwnerId())==null){
            task.checkState = 2;
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("resultCode");
            if(code==1){
                Logger.log("ResourceDoc","file uploadSuccess");
                JSONObject dataJson = jsonObject.getJSONObject("data");
                // When data has no exist field, checkOk keeps its earlier value and serverFileUuid
                // is not set. An exist of 1 records the server's fileUuid if given; any other
                // value sets checkOk true.
                if(dataJson.has("exist")){
                    int exist = dataJson.getInt("exist");
                    if(exist==1){
                        task.checkOk = false;
                        if(dataJson.has("fileUuid")){
                            task.serverFileUuid = dataJson.getString("fileUuid");
                        }
                    }else{
                        task.checkOk = true;
                    }
                }
                task.checkState = 1;
            }else{
                task.checkState = 2;
                task.fileNode.setRowIndex(2);
                // failed
                DocHistoryDao docHistoryDao = new DocHistoryDao();
                docHistoryDao.updateDocHistory(task.fileNode);
                docHistoryDao.resetFailedReadStatus(task.fileNode.getOwnerId());
                ResourceDocFilesActivity.uploadingDocs.remove(""+task.fileNode.getOwnerId());

                // The loop runs inside try, so an exception from one listener skips the remaining
                // listeners but still lets the toast message below be posted.
                try{
                    for(int k=0;k<ResourceDocFilesActivity.listeners.size();k++){
                        ResourceDocFilesActivity.listeners.get(k).onDataDeleted(task.fileNode.getOwnerId());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Message what 1 carries the text under the toastInfo key; with no handler set,
                // the failure shows no toast.
                if (MyApplication.messageHandler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
                    MyApplication.messageHandler.sendMessage(msg);
                }
            }
        }catch (Exception e){
            // Any JSON error, such as a missing resultCode or data object, lands here and repeats
            // the failure path above.
            task.checkState = 2;
            task.fileNode.setRowIndex(2);
            DocHistoryDao docHistoryDao = new DocHistoryDao();
            docHistoryDao.updateDocHistory(task.fileNode);
            docHistoryDao.resetFailedReadStatus(task.fileNode.getOwnerId());
            ResourceDocFilesActivity.uploadingDocs.remove(""+task.fileNode.getOwnerId());

            try{
                for(int k=0;k<ResourceDocFilesActivity.listeners.size();k++){
                    ResourceDocFilesActivity.listeners.get(k).onDataDeleted(task.fileNode.getOwnerId());
                }
            }catch (Exception e2){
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

    @Override
    public void uploadFailed() {

        if(ResourceDocFilesActivity.uploadingDocs.get(""+task.fileNode.getOwnerId())==null){
            task.checkState = 2;
            return;
        }
        // Same failure steps as in uploadSuccess, except that the toast is posted before listeners
        // are notified.
        task.checkState = 2;
        task.fileNode.setRowIndex(2);
        // failed
        DocHistoryDao docHistoryDao = new DocHistoryDao();
        docHistoryDao.updateDocHistory(task.fileNode);
        docHistoryDao.resetFailedReadStatus(task.fileNode.getOwnerId());
        ResourceDocFilesActivity.uploadingDocs.remove(""+task.fileNode.getOwnerId());

        if (MyApplication.messageHandler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.getData().putString("toastInfo", MyApplication.getInstance().getString(R.string.resource_doc_str19));
            MyApplication.messageHandler.sendMessage(msg);
        }
        try{
            for(int k=0;k<ResourceDocFilesActivity.listeners.size();k++){
                ResourceDocFilesActivity.listeners.get(k).onDataDeleted(task.fileNode.getOwnerId());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
