package com.zallania.jalsatec.adapter;

import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import logging.DebugLog;

/**
 * Tracks one alert attachment download. Both outcomes remove the file name from
 * alretAttachDowningUrls, so a later attempt is not blocked. Progress is ignored.
 */
class AlertAttachDownloadListener
  implements MyRetrofitUtils.DownloadListener
{
  final AlertAudioLoader this$2;
  final String val$downFileName;
  final String val$fileUrl;

  AlertAttachDownloadListener(AlertAudioLoader paramAlertAudioLoader, String paramString1, String paramString2)
  {
    this$2 = paramAlertAudioLoader;
    val$downFileName = paramString1;
    val$fileUrl = paramString2;
  }
  
  @Override
  public void downFailed()
  {
    Constants.alretAttachDowningUrls.remove(val$downFileName);
    DebugLog.log("ChatMessageAdapter", "downFailed downFileName=" + val$downFileName + " fileUrl=" + val$fileUrl);
  }
  
  @Override
  public void downProgress(float paramFloat) {}
  
  @Override
  public void downSuccess()
  {
    Constants.alretAttachDowningUrls.remove(val$downFileName);
    DebugLog.log("ChatMessageAdapter", "downSuccess downFileName=" + val$downFileName);
  }
}
