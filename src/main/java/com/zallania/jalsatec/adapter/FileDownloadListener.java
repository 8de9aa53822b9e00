/*
 * Receives the outcome of one attachment download and removes its uuid from
 * Constants.alretAttachDowningUrls on success or failure, which releases any AlertAudioThread
 * waiting on that uuid. Progress updates are ignored.
 */
package com.zallania.jalsatec.adapter;

import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import logging.DebugLog;

class FileDownloadListener implements MyRetrofitUtils.DownloadListener {
    final AlertAudioThread thread;
    /**
     * Holds the file uuid that AlertAudioThread passes in, not the file name; it must equal the
     * entry added to the set, or the waiting loop never ends.
     */
    final String fileName;
    final String fileUrl;

    FileDownloadListener(AlertAudioThread thread, String fileName, String fileUrl) {
        this.thread = thread;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
    }

    @Override
    public void downFailed() {
        Constants.alretAttachDowningUrls.remove(fileName);
        // keep the access token out of the log
        int tokenIndex = fileUrl == null ? -1 : fileUrl.indexOf("&token=");
        // Example: for ...?fileUuid=a&type=1&token=x the log shows ...?fileUuid=a&type=1, and a
        // null URL is logged as null.
        String logUrl = tokenIndex >= 0 ? fileUrl.substring(0, tokenIndex) : fileUrl;
        DebugLog.log("OngoingAlertAdapter", "downFailed downFileName=" + fileName+" fileUrl="+logUrl);
    }

    @Override
    public void downSuccess() {
        Constants.alretAttachDowningUrls.remove(fileName);
        DebugLog.log("OngoingAlertAdapter", "downSuccess downFileName=" + fileName);
    }

    @Override
    public void downProgress(float progress) {

    }
}
