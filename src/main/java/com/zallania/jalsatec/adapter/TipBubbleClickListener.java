package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.support.RosterXmlReader;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

import logging.DebugLog;
import logging.Logger;

/**
 * Opens a tip message on tap. If the tip file exists locally it is shown; otherwise it is
 * downloaded into the tips folder and opened when done.
 */
class TipBubbleClickListener
  implements View.OnClickListener
{
  final ChatMessageAdapter val$adapter;
  final MessageEntity val$messageEntity;
  final int val$position;
  final int val$messageType;

  TipBubbleClickListener(ChatMessageAdapter paramChatMessageAdapter, MessageEntity paramMessageEntity, int paramInt1, int paramInt2)
  {
    val$adapter = paramChatMessageAdapter;
    val$messageEntity = paramMessageEntity;
    val$position = paramInt1;
    val$messageType = paramInt2;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Message 71 is posted only while the soft input is not shown. The handler may be null, so
    // each send checks it first.
    if (!ChatActivity.softInputShown)
    {
      Handler localHandler = ChatActivity.messageHandler;
      if (localHandler != null) {
        localHandler.sendEmptyMessage(71);
      }
    }
    // The default path is <sd>/JalsaTec/<account>/<current group id>/tips/<expire time>.tip. For
    // example, account "a", group 5 and expire time 1200 give .../JalsaTec/a/5/tips/1200.tip.
    String str = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tips/" + val$messageEntity.getExpireTime() + ".tip";
    String localFileUrl = val$messageEntity.getFileUrl();
    boolean bool = false;
    // a tip sent by this user may still point at its local file
    if ((Constants.shortNum == val$messageEntity.getSenderShortNum()) && ((val$messageEntity.getExpireTime() == 0L) || ((localFileUrl != null) && localFileUrl.contains("/JalsaTec/" + Constants.account))))
    {
      // For the user's own tip, the file URL itself is used as the path.
      str = val$messageEntity.getFileUrl();
      // With no expire time and a message state other than 1, the message id becomes the tip id.
      if ((val$messageEntity.getExpireTime() == 0L) && (val$messageEntity.getMessageState() != 1)) {
        val$messageEntity.setExpireTime(val$messageEntity.getMessageId());
      }
      // Marks the path as the sender's own file. If that file is missing, nothing is downloaded
      // and the tap ends.
      bool = true;
    }
    final File localFile = new File(str);
    if (localFile.exists())
    {
      // What 7 asks the chat screen to open the tip; nothing happens if the handler is null.
      if (ChatActivity.messageHandler != null)
      {
        Message localMessage = Message.obtain();
        Bundle localBundle = new Bundle();
        localBundle.putInt("position", val$position);
        localBundle.putInt("messageType", val$messageType);
        localBundle.putString("filePath", localFile.getAbsolutePath());
        localBundle.putLong("tipId", val$messageEntity.getExpireTime());
        // The tip travels in ConversationInfo fields: group id holds the tip id, announcement the
        // file URL, group name the thumb URL, avatar the sender name and create time the sender
        // id.
        ConversationInfo localConversationInfo = new ConversationInfo();
        localConversationInfo.setGroupId(val$messageEntity.getExpireTime());
        localConversationInfo.setAnnouncement(val$messageEntity.getFileUrl());
        localConversationInfo.setGroupName(val$messageEntity.getThumbUrl());
        // State code 12 shows the anonymous label instead of the sender name.
        if (val$messageEntity.getStateCode() == 12) {
          localConversationInfo.setAvatar(ChatMessageAdapter.getContext(val$adapter).getString(R.string.Aynamous));
        } else {
          localConversationInfo.setAvatar(val$messageEntity.getForwardFrom());
        }
        localConversationInfo.setCreateTime(val$messageEntity.getSenderId());
        // Codes 7 and 12 give type 1; 8, 10 and 11 give 2; 9 gives 3; 16 gives 4. Any other code
        // leaves the type unset. downSuccess repeats this mapping, so keep both in step.
        if ((val$messageEntity.getStateCode() == 7) || (val$messageEntity.getStateCode() == 12)) {
          localConversationInfo.setType(1);
        } else if (val$messageEntity.getStateCode() == 8) {
          localConversationInfo.setType(2);
        } else if (val$messageEntity.getStateCode() == 9) {
          localConversationInfo.setType(3);
        } else if ((val$messageEntity.getStateCode() == 10) || (val$messageEntity.getStateCode() == 11)) {
          localConversationInfo.setType(2);
        } else if (val$messageEntity.getStateCode() == 16) {
          localConversationInfo.setType(4);
        }
        Logger.log("samreed", "tipSenderName=" + val$messageEntity.getForwardFrom() + "id=" + val$messageEntity.getExpireTime() + "tipUrl=" + val$messageEntity.getFileUrl());
        localBundle.putSerializable("tip", localConversationInfo);
        localMessage.setData(localBundle);
        localMessage.what = 7;
        ChatActivity.messageHandler.sendMessage(localMessage);
      }
    }
    else
    {
      if (bool) {
        return;
      }
      // When offline, only an error dialog is shown and no download state is recorded.
      if (Constants.isOffline)
      {
        MyMessageDialog.Builder localBuilder = new MyMessageDialog.Builder(ChatMessageAdapter.getContext(val$adapter));
        localBuilder.setMessageRes(R.string.network_error);
        localBuilder.setTitleRes(R.string.dialog_title);
        localBuilder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
          {
            paramAnonymousDialogInterface.dismiss();
          }
        });
        localBuilder.setNegativeHidden(true);
        localBuilder.buildAlertDialog().show();
        return;
      }
      // An empty file URL is looked up in tipUrls by group id, then by expire time, both as
      // strings. Any failure leaves the URL unchanged.
      try
      {
        if ((val$messageEntity.getFileUrl() == null) || (val$messageEntity.getFileUrl().trim().equals("")))
        {
          Map localMap = (Map)RosterXmlReader.tipUrls.get("" + val$messageEntity.getGroupId());
          if (localMap != null)
          {
            String localTipUrl = (String)localMap.get("" + val$messageEntity.getExpireTime());
            if (localTipUrl != null) {
              val$messageEntity.setFileUrl(localTipUrl);
            }
          }
        }
      }
      catch (Exception localException) {}
      // A URL already in downloadingUrls is not fetched twice; the user only gets a toast.
      if (ChatMessageAdapter.downloadingUrls.get(val$messageEntity.getFileUrl()) != null) {
        Toast.makeText(ChatMessageAdapter.getContext(val$adapter), R.string.notice_str180, 0).show();
      } else {
        DebugLog.log("DownFileThread tipFile", "messageEntity.getFileUrl()=" + val$messageEntity.getFileUrl());
        // The progress entry, keyed by the message id as a string, starts at 0 and is removed on
        // success or failure.
        if ((ChatMessageAdapter.downloadProgressMap != null) && (val$messageEntity != null)) {
          ChatMessageAdapter.downloadProgressMap.put("" + val$messageEntity.getMessageId(), Integer.valueOf(0));
        }
        // Only a non-empty URL is registered. downFailed and downSuccess remove it again, so a
        // later tap can retry.
        if ((ChatMessageAdapter.downloadingUrls != null) && (val$messageEntity.getFileUrl() != null) && (!val$messageEntity.getFileUrl().equals(""))) {
          ChatMessageAdapter.downloadingUrls.put(val$messageEntity.getFileUrl(), Integer.valueOf(0));
        }
        if (ChatActivity.messageHandler != null)
        {
          Message localMessage = Message.obtain();
          // What 4 hands the entity to the chat screen before the download starts.
          localMessage.what = 4;
          localMessage.obj = val$messageEntity;
          ChatActivity.messageHandler.sendMessage(localMessage);
        }
        // This branch runs only for a tip that is not the user's own, so this path equals the
        // default one built above and localFile points at the same file.
        String localTipPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tips/" + val$messageEntity.getExpireTime() + ".tip";
        // The request URL is the file URL plus "&c=download". For example, ".../tip?id=3" becomes
        // ".../tip?id=3&c=download".
        new MyRetrofitUtils.Builder().setSrcUrl(val$messageEntity.getFileUrl() + "&c=download").setDesFilePath(localTipPath).create().asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener()
        {
          @Override
          public <T> void downFailed(T... paramAnonymousVarArgs)
          {
            // The callback arguments are the array passed to asyncDownFile: [0] is the destination
            // path and [1] the message entity.
            String str = (String)paramAnonymousVarArgs[0];
            MessageEntity localMessageEntity = (MessageEntity)paramAnonymousVarArgs[1];
            if ((ChatMessageAdapter.downloadProgressMap != null) && (localMessageEntity != null)) {
              ChatMessageAdapter.downloadProgressMap.remove("" + localMessageEntity.getMessageId());
            }
            if ((ChatMessageAdapter.downloadingUrls != null) && (localMessageEntity.getFileUrl() != null) && (!localMessageEntity.getFileUrl().equals(""))) {
              ChatMessageAdapter.downloadingUrls.remove(localMessageEntity.getFileUrl());
            }
            // What 6 reports the failure, with state and progress reset to 0.
            if (ChatActivity.messageHandler != null)
            {
              Message localMessage = Message.obtain();
              localMessage.what = 6;
              localMessageEntity.setMessageState(0);
              localMessageEntity.setProgress(0);
              localMessage.getData().putSerializable("message", localMessageEntity);
              ChatActivity.messageHandler.sendMessage(localMessage);
            }
          }
          
          @Override
          public <T> void downProgress(float paramAnonymousFloat, T... paramAnonymousVarArgs)
          {
            String str = (String)paramAnonymousVarArgs[0];
            MessageEntity localMessageEntity = (MessageEntity)paramAnonymousVarArgs[1];
            // Progress is truncated to an int, so 42.7 becomes 42. It is stored per message id and
            // sent as arg1 with what 3.
            if (ChatMessageAdapter.downloadProgressMap != null)
            {
              Logger.log("cg", "downProgress =" + paramAnonymousFloat + " msgid=" + localMessageEntity.getMessageId());
              ChatMessageAdapter.downloadProgressMap.put("" + localMessageEntity.getMessageId(), Integer.valueOf((int)paramAnonymousFloat));
            }
            if (ChatActivity.messageHandler != null)
            {
              Message localMessage = Message.obtain();
              localMessage.what = 3;
              localMessage.arg1 = ((int)paramAnonymousFloat);
              localMessage.getData().putSerializable("message", localMessageEntity);
              ChatActivity.messageHandler.sendMessage(localMessage);
            }
          }
          
          @Override
          public <T> void downSuccess(T... paramAnonymousVarArgs)
          {
            String str = (String)paramAnonymousVarArgs[0];
            MessageEntity localMessageEntity = (MessageEntity)paramAnonymousVarArgs[1];
            // Clearing both maps here lets the same tip be downloaded again later.
            if (localMessageEntity != null)
            {
              localMessageEntity.setMessageState(0);
              localMessageEntity.setProgress(0);
              if (ChatMessageAdapter.downloadProgressMap != null) {
                ChatMessageAdapter.downloadProgressMap.remove("" + localMessageEntity.getMessageId());
              }
              if ((ChatMessageAdapter.downloadingUrls != null) && (localMessageEntity.getFileUrl() != null) && (!localMessageEntity.getFileUrl().equals(""))) {
                ChatMessageAdapter.downloadingUrls.remove(localMessageEntity.getFileUrl());
              }
            }
            // What 65 carries the list position in arg1 and the entity in the bundle.
            Message localMessage = Message.obtain();
            localMessage.arg1 = val$position;
            localMessage.what = 65;
            Bundle localBundle = new Bundle();
            localBundle.putSerializable("message", localMessageEntity);
            localMessage.setData(localBundle);
            Logger.log("samreed", "onDownloadSuccess tip1 file。isexits" + localFile.exists() + "path=" + localFile.getAbsolutePath());
            Handler localHandler = ChatActivity.messageHandler;
            if (localHandler != null) {
              localHandler.sendMessage(localMessage);
            }
            // The tip opens only if the chat screen is the current context and still shows the
            // message's group.
            if ((ChatActivity.messageHandler != null) && ((Constants.mContext instanceof ChatActivity)) && (ChatActivity.currentGroup2.getGroupId() == localMessageEntity.getGroupId()))
            {
              Message localTipMessage = Message.obtain();
              Bundle localTipBundle = new Bundle();
              localTipBundle.putInt("position", val$position);
              localTipBundle.putInt("messageType", val$messageType);
              localTipBundle.putString("filePath", localFile.getAbsolutePath());
              localTipBundle.putLong("tipId", localMessageEntity.getExpireTime());
              ConversationInfo localConversationInfo = new ConversationInfo();
              localConversationInfo.setGroupId(localMessageEntity.getExpireTime());
              localConversationInfo.setAnnouncement(localMessageEntity.getFileUrl());
              localConversationInfo.setGroupName(localMessageEntity.getThumbUrl());
              if (localMessageEntity.getStateCode() == 12) {
                localConversationInfo.setAvatar(ChatMessageAdapter.getContext(val$adapter).getString(R.string.Aynamous));
              } else {
                localConversationInfo.setAvatar(localMessageEntity.getForwardFrom());
              }
              localConversationInfo.setCreateTime(localMessageEntity.getSenderId());
              if ((localMessageEntity.getStateCode() == 7) || (localMessageEntity.getStateCode() == 12)) {
                localConversationInfo.setType(1);
              } else if (localMessageEntity.getStateCode() == 8) {
                localConversationInfo.setType(2);
              } else if (localMessageEntity.getStateCode() == 9) {
                localConversationInfo.setType(3);
              } else if ((localMessageEntity.getStateCode() == 10) || (localMessageEntity.getStateCode() == 11)) {
                localConversationInfo.setType(2);
              } else if (localMessageEntity.getStateCode() == 16) {
                localConversationInfo.setType(4);
              }
              localTipBundle.putSerializable("tip", localConversationInfo);
              localTipMessage.setData(localTipBundle);
              localTipMessage.what = 7;
              ChatActivity.messageHandler.sendMessage(localTipMessage);
            }
            if (ChatMessageAdapter.getUiHandler(val$adapter) != null)
            {
              Message localUiMessage = Message.obtain();
              localUiMessage.arg1 = val$position;
              localUiMessage.what = 1;
              Bundle localUiBundle = new Bundle();
              localUiBundle.putString("filePath", str);
              localUiBundle.putInt("messageType", val$messageType);
              localUiBundle.putSerializable("message", localMessageEntity);
              localUiMessage.setData(localUiBundle);
              ChatMessageAdapter.getUiHandler(val$adapter).sendMessage(localUiMessage);
            }
          }
        }, new Serializable[] { localTipPath, val$messageEntity });
      }
    }
  }
}
