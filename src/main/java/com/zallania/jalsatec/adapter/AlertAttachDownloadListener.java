/*
 * Download callback for an alert attachment that clears the file's entry from
 * Constants.alretAttachDowningUrls once the download ends, on success or failure, and logs the
 * outcome; progress reports are ignored.
 */
package com.zallania.jalsatec.adapter;

import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import logging.DebugLog;

class AlertAttachDownloadListener
  implements MyRetrofitUtils.DownloadListener
{
  final AlertAudioLoader loader;
  /**
   * Key removed from the shared downloading collection; the url appears only in the failure log.
   */
  final String downFileName;
  final String fileUrl;

  AlertAttachDownloadListener(AlertAudioLoader loader, String downFileName, String fileUrl)
  {
    this.loader = loader;
    this.downFileName = downFileName;
    this.fileUrl = fileUrl;
  }
  
  @Override
  public void downFailed()
  {
    Constants.alretAttachDowningUrls.remove(downFileName);
    DebugLog.log("ChatMessageAdapter", "downFailed downFileName=" + downFileName + " fileUrl=" + fileUrl);
  }
  
  @Override
  public void downProgress(float progress) {}
  
  @Override
  public void downSuccess()
  {
    Constants.alretAttachDowningUrls.remove(downFileName);
    DebugLog.log("ChatMessageAdapter", "downSuccess downFileName=" + downFileName);
  }
}
