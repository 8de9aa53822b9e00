/*
 * Handles taps on file and audio messages. If a non-empty local copy exists, audio (type 2) starts
 * or stops AudioPlayService, and other types pass the path to ChatActivity's handler. Otherwise a
 * download starts, tracked in two static adapter maps: downloadProgress keyed by message id string
 * and downloadingUrls keyed by file url. Both are filled before the request and cleared on success
 * or failure, so a second tap during a download only shows a toast. Progress, failure and
 * completion go to ChatActivity.messageHandler as Messages carrying the entity. A finished
 * download opens or plays only when it matches adapter.pendingMessageId and the screen check
 * passes.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.regex.Pattern;

class FileMessageClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final com.zallania.jalsatec.entity.MessageEntity entity;
    /**
     * Type 2 is handled as audio. The value is also copied into the handler bundles for other
     * types.
     */
    final int messageType;
    final ImageView iconView;
    /**
     * Adapter position of the tapped row, carried as the "position" extra or arg1 in the handler
     * messages.
     */
    final int position;

    FileMessageClickListener(ChatMessageAdapter adapter, com.zallania.jalsatec.entity.MessageEntity entity, int messageType, ImageView iconView, int position) {
        this.adapter = adapter;
        this.entity = entity;
        this.messageType = messageType;
        this.iconView = iconView;
        this.position = position;
    }

    /**
     * Returns only the last path segment, so "docs/a.pdf" gives "a.pdf". A null name stays null,
     * and the destination file name then ends in "_null" through string concatenation.
     */
    private static String baseName(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(fileName).getName();
    }

    @Override
    public void onClick(View view) {
        Logger.log("jdoe", "Myclick1");
        // Open popups are dismissed and the adapter's transient state reset before the tap is
        // acted on.
        adapter.dismissPopups();
        adapter.resetTransientState();
        // Same keyboard-gated message as a plain tap on the chat area: 71 to ChatActivity or 18 to
        // ReportChatActivity.
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if (!ChatActivity.softInputShown) {
                if (ChatActivity.messageHandler != null) {
                    ChatActivity.messageHandler
                            .sendEmptyMessage(71);
                }
            }
        } else if (ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isKeyboardHidden) {
                if (ReportChatActivity.uiHandler != null) {
                    ReportChatActivity.uiHandler.sendEmptyMessage(18);
                }
            }
        }
        File file;
        // The boolean passed to resolveFile is true exactly when the message's sender short number
        // equals Constants.shortNum.
        if (Constants.shortNum == entity.getSenderShortNum()) {
            file = ChatMessageAdapter.resolveFile(adapter, entity, true);
        } else {
            file = ChatMessageAdapter.resolveFile(adapter, entity, false);
        }
        // A local copy counts only if it exists and holds at least one byte. A zero-length file
        // falls through to the download branch.
        if (file != null && file.exists() && file.length() > 0) {
            if (messageType == 2) {
                DebugLog.log("", "AudioPlayService onClick1");
                // The shared play icon is reset to a still frame, send or receive by the tapped
                // message's sender. Any running animation is stopped and dropped.
                if (AudioPlayService.playIcon != null) {
                    if (entity.getSenderShortNum() == Constants.shortNum) {
                        AudioPlayService.playIcon
                                .setImageResource(R.mipmap.audio_send1);
                    } else {
                        AudioPlayService.playIcon
                                .setImageResource(R.mipmap.audio_rev1);
                    }
                }

                if (AudioPlayService.animationDrawable != null) {
                    AudioPlayService.animationDrawable.stop();
                    AudioPlayService.animationDrawable = null;
                }
                // currentPath is compared with the absolute path followed by the thread id, so
                // "/x/a.amr" with thread 42 gives "/x/a.amr42". A match means this item is
                // current, so the tap stops the service and clears currentPath.
                if (AudioPlayService.currentPath.equals(file.getAbsolutePath() + entity.getThreadId())) {
                    Intent service = new Intent();
                    service.setClass(ChatMessageAdapter.getContext(adapter), AudioPlayService.class);
                    ChatMessageAdapter.getContext(adapter).stopService(service);
                    AudioPlayService.currentPath = "";
                } else {
                    DebugLog.log("", "AudioPlayService onClick2");
                    // For a different item, the service is stopped first. playIcon then points at
                    // this row's icon, and the service is started with the path and the thread id
                    // as the "autoId" string.
                    Intent service = new Intent();
                    service.setClass(ChatMessageAdapter.getContext(adapter), AudioPlayService.class);
                    ChatMessageAdapter.getContext(adapter).stopService(service);

                    AudioPlayService.playIcon = iconView;
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(ChatMessageAdapter.getContext(adapter), AudioPlayService.class);
                    serviceIntent.putExtra("path", file.getAbsolutePath());
                    serviceIntent.putExtra("autoId", "" + entity.getThreadId());
                    ChatMessageAdapter.getContext(adapter).startService(serviceIntent);
                }
            } else if (ChatActivity.messageHandler != null) {
                Logger.log("jdoe", "Myclick3");
                Message message = Message.obtain();

                Bundle data = new Bundle();
                data.putInt("position", position);
                data.putInt("messageType", messageType);
                data.putString("filePath", file.getAbsolutePath());

                message.setData(data);
                message.what = 7;
                ChatActivity.messageHandler.sendMessage(message);
            }
        } else {
            Logger.log("jdoe", "Myclick3");
            String OFFICIALURL = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";
            Pattern pattern = Pattern.compile(OFFICIALURL);
            String url = entity.getFileUrl();
            // The "https:" and "http:" checks are case-insensitive and match anywhere in the url.
            // For the user's own messages whose url has neither, a toast is shown and no download
            // starts.
            if (Constants.shortNum == entity.getSenderShortNum() && !url.toLowerCase().contains("https:") &&
                    !url.toLowerCase().contains("http:")) {
                Toast.makeText(ChatMessageAdapter.getContext(adapter), R.string.emergency_str226,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // When Constants.isOffline is set, only an OK dialog is shown that dismisses itself,
            // and nothing is downloaded.
            if (Constants.isOffline) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                        ChatMessageAdapter.getContext(adapter));
                builder.setMessageRes(R.string.network_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
                return;
            } else {
                // A url already present in downloadingUrls means a download for it is in progress.
                // The tap only shows a toast, even when it comes from another message with the
                // same url.
                if (ChatMessageAdapter.downloadingUrls.get(entity.getFileUrl()) != null) {
                    Toast.makeText(ChatMessageAdapter.getContext(adapter), R.string.notice_str180,
                            Toast.LENGTH_SHORT).show();

                } else {
                    // Each new download overwrites pendingMessageId. If the user taps message A
                    // and then message B before A finishes, only B's completion goes on to open or
                    // play.
                    adapter.pendingMessageId = entity.getMessageId();
                    DebugLog.log("DownFileThread tipFile", "messageEntity.getFileUrl()="
                            + entity.getFileUrl());
                    // Progress starts at 0 under the message id string. The url is registered only
                    // when non-empty, so an empty url never trips the duplicate check above.
                    if (ChatMessageAdapter.downloadProgress != null) {
                        if (entity != null) {
                            ChatMessageAdapter.downloadProgress.put("" + entity.getMessageId(), 0);
                        }
                    }
                    if (ChatMessageAdapter.downloadingUrls != null) {
                        if (entity.getFileUrl() != null && !entity.getFileUrl().equals("")) {
                            ChatMessageAdapter.downloadingUrls.put(entity.getFileUrl(), 0);
                        }
                    }
                    // Before the request starts, the chat screen gets what 4 with the entity as
                    // obj.
                    if (ChatActivity.messageHandler != null) {
                        Message message = Message.obtain();
                        message.what = 4;
                        message.obj = entity;
                        ChatActivity.messageHandler.sendMessage(message);
                    }

                    // The file goes under the adapter's current group, not the entity's group.
                    // Message 15 with name "a/b.pdf" ends in
                    // "/notice/<groupId>/download/15_b.pdf".
                    String destFilePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + ChatMessageAdapter.getCurrentGroup(adapter).getGroupId()
                            + "/download/" + entity.getMessageId() + "_" + baseName(entity.getFileName());

                    // "&c=download" is appended to the stored url as is, and both the
                    // encrypt-header and AES options are switched on.
                    MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(entity.getFileUrl() + "&c=download")
                            .setDesFilePath(destFilePath).setNeedAddEncryptHeader(true).setNeedAESEncrypt(true).create();
                    // The callbacks cast e[0] to String and e[1] to MessageEntity, matching the
                    // order of the array passed at the end of this call. The local entity inside
                    // each callback shadows the field.
                    myRetrofitUtils.asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                        @Override
                        public <T> void downFailed(T... e) {
                            String errbr = (String) e[0];
                            MessageEntity entity = (MessageEntity) e[1];
                            DebugLog.log("DownFile", "onDownloadFail");

                            // Failure removes the message from both tracking maps so a later tap
                            // can retry. It then resets state and progress to 0 and sends what 6
                            // with the entity under "message".
                            if (ChatMessageAdapter.downloadProgress != null) {
                                if (entity != null) {
                                    ChatMessageAdapter.downloadProgress.remove("" + entity.getMessageId());
                                }
                            }
                            if (ChatMessageAdapter.downloadingUrls != null) {
                                if (entity.getFileUrl() != null && !entity.getFileUrl().equals("")) {
                                    ChatMessageAdapter.downloadingUrls.remove(entity.getFileUrl());
                                }
                            }
                            if (ChatActivity.messageHandler != null) {
                                Message message = Message.obtain();
                                message.what = 6;
                                entity.setMessageState(0);
                                entity.setProgress(0);
                                message.getData().putSerializable("message", entity);

                                ChatActivity.messageHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public <T> void downProgress(float progress, T... e) {
                            String urlStr = (String) e[0];

                            MessageEntity entity = (MessageEntity) e[1];
                            // Progress is stored truncated to int, so 37.8 becomes 37. It is also
                            // sent as arg1 of what 3 together with the entity.
                            if (ChatMessageAdapter.downloadProgress != null) {
                                if (entity != null) {
                                    Logger.log("cg",
                                            "downProgress =" + progress + " msgid=" + entity.getMessageId());
                                    ChatMessageAdapter.downloadProgress
                                            .put("" + entity.getMessageId(), (int) progress);
                                }
                            }
                            if (ChatActivity.messageHandler != null) {
                                Message message = Message.obtain();
                                message.what = 3;
                                message.arg1 = (int) progress;
                                message.getData().putSerializable("message", entity);

                                ChatActivity.messageHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public <T> void downSuccess(T... entitys) {
                            String filePath = (String) entitys[0];// 目标文件

                            final MessageEntity entity = (MessageEntity) entitys[1];
                            // MainActivity's handler is told of every finished file with what 79
                            // and the file path, whether or not a chat screen is open.
                            if (MainActivity.mainHandler != null) {
                                Message msg = new Message();
                                msg.getData().putString("filePath", filePath);
                                msg.what = 79;
                                MainActivity.mainHandler.sendMessage(msg);
                            }
                            // State, progress and both maps are cleared before any notification,
                            // so the row already looks idle when the chat handler redraws it.
                            entity.setMessageState(0);
                            entity.setProgress(0);

                            if (ChatMessageAdapter.downloadProgress != null) {
                                ChatMessageAdapter.downloadProgress.remove("" + entity.getMessageId());
                            }
                            if (ChatMessageAdapter.downloadingUrls != null) {
                                if (entity.getFileUrl() != null && !entity.getFileUrl().equals("")) {
                                    ChatMessageAdapter.downloadingUrls.remove(entity.getFileUrl());
                                }
                            }
                            // The completion notice uses what 65 with the position in arg1. It and
                            // the auto-open below are sent only while ChatActivity's handler
                            // exists.
                            Message message = Message.obtain();
                            message.arg1 = position;
                            message.what = 65;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("message", entity);
                            message.setData(bundle);

                            if (ChatActivity.messageHandler != null) {
                                ChatActivity.messageHandler.sendMessage(message);
                                // Only the download started by the most recent tap goes on to open
                                // or play; earlier downloads just finish silently.
                                if (entity.getMessageId() == adapter.pendingMessageId) {
                                    // continue only without a current screen or while this message's group chat is open
                                    Context mContext = Constants.mContext;
                                    // && binds tighter than ||, so the test passes when mContext
                                    // is null, or when it is a ChatActivity whose currentGroup2
                                    // has the message's group id.
                                    if (mContext == null || mContext instanceof ChatActivity
                                            && ChatActivity.currentGroup2.getGroupId() == entity.getGroupId()) {
                                        if (messageType == 2) {
                                            // playIcon is moved to this row's icon only when this
                                            // item is not the one already recorded in currentPath.
                                            // The audio handler then gets what 2 with the path and
                                            // the thread id as "autoId".
                                            if (!AudioPlayService.currentPath
                                                    .equals(filePath + entity
                                                            .getThreadId())) {
                                                AudioPlayService.playIcon = iconView;
                                            }
                                            if (ChatMessageAdapter.getAudioHandler(adapter) != null) {
                                                Message msg = new Message();
                                                msg.what = 2;
                                                msg.getData().putString("destFilePath", filePath);
                                                msg.getData().putString("autoId", entity.getThreadId() + "");
                                                ChatMessageAdapter.getAudioHandler(adapter).sendMessage(msg);
                                            }
                                        } else {
                                            // Other types are opened through what 5, with the
                                            // position in arg1 and filePath, messageType and the
                                            // entity in the bundle.
                                            Message openMessage = Message.obtain();
                                            openMessage.arg1 = position;
                                            openMessage.what = 5;
                                            Bundle openBundle = new Bundle();
                                            openBundle.putString("filePath", filePath);
                                            openBundle.putInt("messageType", messageType);
                                            openBundle.putSerializable("message", entity);

                                            openMessage.setData(openBundle);
                                            ChatActivity.messageHandler.sendMessage(openMessage);
                                        }
                                    }
                                }
                            }
                        }
                    }, new Serializable[]{destFilePath, entity});
                }

            }

        }
    }
}
