/*
 * Handles a tap on a tip message bubble by opening the tip file if it is on disk, or downloading
 * it first. Opening means posting message 7 to ChatActivity.messageHandler with a Bundle holding
 * the position, message type, file path, tip id and a ConversationInfo built from the message. A
 * download is skipped for the user's own tips, replaced by a dialog when offline, and guarded
 * against duplicates by the static ChatMessageAdapter.downloadingUrls map, while
 * ChatMessageAdapter.downloadProgressMap tracks progress by message id. The asynchronous callbacks
 * clear both maps and report progress, failure and success through the chat and adapter handlers,
 * opening the tip after success.
 */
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

class TipBubbleClickListener
  implements View.OnClickListener
{
  final ChatMessageAdapter adapter;
  final MessageEntity messageEntity;
  /**
   * Adapter position, sent with every opened tip and as arg1 of the success messages.
   */
  final int position;
  /**
   * Passed through unchanged into the open and UI bundles.
   */
  final int messageType;

  TipBubbleClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity, int position, int messageType)
  {
    this.adapter = adapter;
    this.messageEntity = messageEntity;
    this.position = position;
    this.messageType = messageType;
  }
  
  @Override
  public void onClick(View view)
  {
    // Same keyboard signal as the other chat listeners: message 71 only while the soft input is
    // not shown.
    if (!ChatActivity.softInputShown)
    {
      Handler handler = ChatActivity.messageHandler;
      if (handler != null) {
        handler.sendEmptyMessage(71);
      }
    }
    // The default path is <sd>/JalsaTec/<account>/<current group id>/tips/<expire time>.tip. For
    // example, account "a", group 5 and expire time 1200 give .../JalsaTec/a/5/tips/1200.tip.
    String filePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tips/" + messageEntity.getExpireTime() + ".tip";
    String fileUrl = messageEntity.getFileUrl();
    // Set for the user's own tips, which are never downloaded when their file is missing.
    boolean ownTip = false;
    // a tip sent by this user may still point at its local file
    if ((Constants.shortNum == messageEntity.getSenderShortNum()) && ((messageEntity.getExpireTime() == 0L) || ((fileUrl != null) && fileUrl.contains("/JalsaTec/" + Constants.account))))
    {
      // For own tips the stored file url is used as a local path, replacing the default one.
      filePath = messageEntity.getFileUrl();
      if ((messageEntity.getExpireTime() == 0L) && (messageEntity.getMessageState() != 1)) {
        // A zero expire time is replaced by the message id unless the state is 1, so the tip id
        // used below comes from the message id.
        messageEntity.setExpireTime(messageEntity.getMessageId());
      }
      ownTip = true;
    }
    // Final because the download callbacks read it; for other users' tips it names the same path
    // as tipPath below, so after a successful download it is the downloaded file.
    final File localFile = new File(filePath);
    if (localFile.exists())
    {
      // With no chat handler, a tap on an existing file has no effect.
      if (ChatActivity.messageHandler != null)
      {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("messageType", messageType);
        bundle.putString("filePath", localFile.getAbsolutePath());
        bundle.putLong("tipId", messageEntity.getExpireTime());
        // ConversationInfo carries the tip: group id gets the expire time, announcement the file
        // url, group name the thumb url, avatar the sender name or the R.string.Aynamous text for
        // state code 12, and create time the sender id.
        ConversationInfo tipInfo = new ConversationInfo();
        tipInfo.setGroupId(messageEntity.getExpireTime());
        tipInfo.setAnnouncement(messageEntity.getFileUrl());
        tipInfo.setGroupName(messageEntity.getThumbUrl());
        if (messageEntity.getStateCode() == 12) {
          tipInfo.setAvatar(ChatMessageAdapter.getContext(adapter).getString(R.string.Aynamous));
        } else {
          tipInfo.setAvatar(messageEntity.getForwardFrom());
        }
        tipInfo.setCreateTime(messageEntity.getSenderId());
        // State codes map to tip types: 7 or 12 give 1, 8 gives 2, 9 gives 3, 10 or 11 give 2, 16
        // gives 4; any other code leaves setType uncalled, so code 11 yields type 2.
        if ((messageEntity.getStateCode() == 7) || (messageEntity.getStateCode() == 12)) {
          tipInfo.setType(1);
        } else if (messageEntity.getStateCode() == 8) {
          tipInfo.setType(2);
        } else if (messageEntity.getStateCode() == 9) {
          tipInfo.setType(3);
        } else if ((messageEntity.getStateCode() == 10) || (messageEntity.getStateCode() == 11)) {
          tipInfo.setType(2);
        } else if (messageEntity.getStateCode() == 16) {
          tipInfo.setType(4);
        }
        Logger.log("samreed", "tipSenderName=" + messageEntity.getForwardFrom() + "id=" + messageEntity.getExpireTime() + "tipUrl=" + messageEntity.getFileUrl());
        bundle.putSerializable("tip", tipInfo);
        message.setData(bundle);
        message.what = 7;
        ChatActivity.messageHandler.sendMessage(message);
      }
    }
    else
    {
      if (ownTip) {
        // An own tip whose local file is missing is left alone: no dialog and no download.
        return;
      }
      // Offline, only a dialog with a single OK button is shown and nothing is downloaded.
      if (Constants.isOffline)
      {
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChatMessageAdapter.getContext(adapter));
        builder.setMessageRes(R.string.network_error);
        builder.setTitleRes(R.string.dialog_title);
        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        builder.setNegativeHidden(true);
        builder.buildAlertDialog().show();
        return;
      }
      try
      {
        // A blank url is filled from RosterXmlReader.tipUrls, keyed by group id then expire time
        // as strings; group 5 and expire time 1200 read tipUrls.get("5").get("1200"). Any
        // exception keeps the url as it was.
        if ((messageEntity.getFileUrl() == null) || (messageEntity.getFileUrl().trim().equals("")))
        {
          Map tipUrls = (Map)RosterXmlReader.tipUrls.get("" + messageEntity.getGroupId());
          if (tipUrls != null)
          {
            String tipUrl = (String)tipUrls.get("" + messageEntity.getExpireTime());
            if (tipUrl != null) {
              messageEntity.setFileUrl(tipUrl);
            }
          }
        }
      }
      catch (Exception e) {}
      // A url already in downloadingUrls marks a download in progress, so a repeat tap only shows
      // a toast instead of starting another.
      if (ChatMessageAdapter.downloadingUrls.get(messageEntity.getFileUrl()) != null) {
        Toast.makeText(ChatMessageAdapter.getContext(adapter), R.string.notice_str180, Toast.LENGTH_SHORT).show();
      } else {
        DebugLog.log("DownFileThread tipFile", "messageEntity.getFileUrl()=" + messageEntity.getFileUrl());
        if ((ChatMessageAdapter.downloadProgressMap != null) && (messageEntity != null)) {
          // Progress starts at 0 under the message id as a string, so id 42 is stored as "42".
          ChatMessageAdapter.downloadProgressMap.put("" + messageEntity.getMessageId(), Integer.valueOf(0));
        }
        // Blank urls are never registered, so they cannot block a later tap.
        if ((ChatMessageAdapter.downloadingUrls != null) && (messageEntity.getFileUrl() != null) && (!messageEntity.getFileUrl().equals(""))) {
          ChatMessageAdapter.downloadingUrls.put(messageEntity.getFileUrl(), Integer.valueOf(0));
        }
        // Message 4 carries the entity itself as obj, announcing the download before it starts.
        if (ChatActivity.messageHandler != null)
        {
          Message message = Message.obtain();
          message.what = 4;
          message.obj = messageEntity;
          ChatActivity.messageHandler.sendMessage(message);
        }
        // Built with the same formula as the default filePath, so the file lands where localFile
        // points.
        String tipPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tips/" + messageEntity.getExpireTime() + ".tip";
        // The source url gets "&c=download" appended; the trailing array {tipPath, messageEntity}
        // comes back to every callback as args[0] and args[1], which is why each casts in that
        // order.
        new MyRetrofitUtils.Builder().setSrcUrl(messageEntity.getFileUrl() + "&c=download").setDesFilePath(tipPath).create().asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener()
        {
          @Override
          public <T> void downFailed(T... args)
          {
            // Failure clears the progress and downloading entries so a later tap can retry, then
            // resets state and progress to 0 and posts message 6 with the entity under "message".
            String destPath = (String)args[0];
            MessageEntity entity = (MessageEntity)args[1];
            if ((ChatMessageAdapter.downloadProgressMap != null) && (entity != null)) {
              ChatMessageAdapter.downloadProgressMap.remove("" + entity.getMessageId());
            }
            if ((ChatMessageAdapter.downloadingUrls != null) && (entity.getFileUrl() != null) && (!entity.getFileUrl().equals(""))) {
              ChatMessageAdapter.downloadingUrls.remove(entity.getFileUrl());
            }
            if (ChatActivity.messageHandler != null)
            {
              Message message = Message.obtain();
              message.what = 6;
              entity.setMessageState(0);
              entity.setProgress(0);
              message.getData().putSerializable("message", entity);
              ChatActivity.messageHandler.sendMessage(message);
            }
          }
          
          @Override
          public <T> void downProgress(float progress, T... args)
          {
            // Progress is truncated to an int for both the map and message 3's arg1, so 42.7
            // becomes 42.
            String destPath = (String)args[0];
            MessageEntity entity = (MessageEntity)args[1];
            if (ChatMessageAdapter.downloadProgressMap != null)
            {
              Logger.log("cg", "downProgress =" + progress + " msgid=" + entity.getMessageId());
              ChatMessageAdapter.downloadProgressMap.put("" + entity.getMessageId(), Integer.valueOf((int)progress));
            }
            if (ChatActivity.messageHandler != null)
            {
              Message message = Message.obtain();
              message.what = 3;
              message.arg1 = ((int)progress);
              message.getData().putSerializable("message", entity);
              ChatActivity.messageHandler.sendMessage(message);
            }
          }
          
          @Override
          public <T> void downSuccess(T... args)
          {
            // Success clears both map entries and resets state and progress before any message is
            // posted, so the handlers see the entity as idle.
            String destPath = (String)args[0];
            MessageEntity entity = (MessageEntity)args[1];
            if (entity != null)
            {
              entity.setMessageState(0);
              entity.setProgress(0);
              if (ChatMessageAdapter.downloadProgressMap != null) {
                ChatMessageAdapter.downloadProgressMap.remove("" + entity.getMessageId());
              }
              if ((ChatMessageAdapter.downloadingUrls != null) && (entity.getFileUrl() != null) && (!entity.getFileUrl().equals(""))) {
                ChatMessageAdapter.downloadingUrls.remove(entity.getFileUrl());
              }
            }
            // Message 65 carries the position in arg1 and the entity in its bundle.
            Message message = Message.obtain();
            message.arg1 = position;
            message.what = 65;
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", entity);
            message.setData(bundle);
            Logger.log("samreed", "onDownloadSuccess tip1 file。isexits" + localFile.exists() + "path=" + localFile.getAbsolutePath());
            Handler handler = ChatActivity.messageHandler;
            if (handler != null) {
              handler.sendMessage(message);
            }
            // The tip opens automatically only while Constants.mContext is a ChatActivity showing
            // the entity's group; the bundle mirrors the one built for an existing file.
            if ((ChatActivity.messageHandler != null) && ((Constants.mContext instanceof ChatActivity)) && (ChatActivity.currentGroup2.getGroupId() == entity.getGroupId()))
            {
              Message tipMessage = Message.obtain();
              Bundle tipBundle = new Bundle();
              tipBundle.putInt("position", position);
              tipBundle.putInt("messageType", messageType);
              tipBundle.putString("filePath", localFile.getAbsolutePath());
              tipBundle.putLong("tipId", entity.getExpireTime());
              ConversationInfo tipInfo = new ConversationInfo();
              tipInfo.setGroupId(entity.getExpireTime());
              tipInfo.setAnnouncement(entity.getFileUrl());
              tipInfo.setGroupName(entity.getThumbUrl());
              if (entity.getStateCode() == 12) {
                tipInfo.setAvatar(ChatMessageAdapter.getContext(adapter).getString(R.string.Aynamous));
              } else {
                tipInfo.setAvatar(entity.getForwardFrom());
              }
              tipInfo.setCreateTime(entity.getSenderId());
              if ((entity.getStateCode() == 7) || (entity.getStateCode() == 12)) {
                tipInfo.setType(1);
              } else if (entity.getStateCode() == 8) {
                tipInfo.setType(2);
              } else if (entity.getStateCode() == 9) {
                tipInfo.setType(3);
              } else if ((entity.getStateCode() == 10) || (entity.getStateCode() == 11)) {
                tipInfo.setType(2);
              } else if (entity.getStateCode() == 16) {
                tipInfo.setType(4);
              }
              tipBundle.putSerializable("tip", tipInfo);
              tipMessage.setData(tipBundle);
              tipMessage.what = 7;
              ChatActivity.messageHandler.sendMessage(tipMessage);
            }
            // The adapter's own UI handler gets message 1 with the downloaded path, the position
            // and the message type.
            if (ChatMessageAdapter.getUiHandler(adapter) != null)
            {
              Message uiMessage = Message.obtain();
              uiMessage.arg1 = position;
              uiMessage.what = 1;
              Bundle uiBundle = new Bundle();
              uiBundle.putString("filePath", destPath);
              uiBundle.putInt("messageType", messageType);
              uiBundle.putSerializable("message", entity);
              uiMessage.setData(uiBundle);
              ChatMessageAdapter.getUiHandler(adapter).sendMessage(uiMessage);
            }
          }
        }, new Serializable[] { tipPath, messageEntity });
      }
    }
  }
}
