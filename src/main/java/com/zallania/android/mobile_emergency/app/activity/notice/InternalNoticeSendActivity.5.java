package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.android.mobile_emergency.app.db.ContactDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.service.AudioPlayerService;
import com.zallania.android.mobile_emergency.app.service.BlobDataDao;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.widget.Mydialog;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.BusinessConfig;
import com.zallania.support.CameraRecorder;
import com.zallania.support.JNIMsgProxy;
import crypto.CryptoHelper;
import logging.DebugLog;
import logging.Logger;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机构内部消息的内容页面
 */
@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {
    public static Handler sendHandler;
    public static Handler atHintHandler;
    /**
     * Unsent text per group: special groups use "<groupId>_special" and normal groups use the bare
     * group id.
     */
    public static Map<String, String> drafts = new HashMap<>();
    public static String cachedText = "";
    /**
     * Upload progress per notice id (as a string), in whole percent.
     */
    public static Map<String, String> extraInfo = new HashMap<>();
    public static boolean isSoftInputShown = false;
    /**
     * "<id>_<title>" of the audio notice the user last chose. An empty value blocks auto-opening
     * of finished downloads.
     */
    public static String lastSource = "";
    public static boolean downloading = false;
    public static String groupId = "";
    public static List<ProfileInfo> allMembers = new ArrayList<>();
    public static boolean isSpecialNotice = false;
    public static int groupType = 0;
    /**
     * Notices waiting for a server reply, keyed by the request sequence as a string. The entry is
     * re-keyed when a follow-up request gets a new sequence.
     */
    public static Map<String, IncidentInfo> memberMap = new HashMap<>();
    LinearLayout chatMoreLayout;
    IncidentInfo currentNotice;
    LinearLayout bottomLayout;
    Button actionButton;
    SurfaceView previewSurface;
    ImageView groupDetailsButton;
    MediaMessage attachment;
    TextView hintView;
    PullToRefreshListView noticeListView;
    LoadingDialog progressDialog;
    Dialog optionDialog;
    CameraRecorder fileUploader;
    int inputType;
    boolean hasMore;
    LoadingDialog fetchDialog;
    EditText contentEdit;
    LoadingDialog sendDialog;
    ChooseFile chooseFile;
    int screenWidth;
    int lastPosition;
    TranslateAnimation slideInAnim;
    TranslateAnimation slideOutAnim;
    ReceiveInternalNoticeAdapter noticeAdapter;
    LinearLayout inputLayout;
    Mydialog myDialog;
    public final int noticeType;
    final int codeDefault;
    final int codeSendVideo;
    final int codeSendAudio;
    final int codeSendFile;
    final int codeSendPhoto;
    final int codeTakeVideo;
    final int codeChooseFile;
    int pageCount;
    int currentMsgSeq;
    int uploadIndex;
    /**
     * Maps a detail request sequence to the smallest notice id from the list that caused it.
     */
    Map<String, Long> fileSizes;
    long duration;
    boolean isInputMode;
    String[] menuItems;
    String[] menuLabels;
    /**
     * When set, the next send to a type 1 group appends the -1 alias marker to its receivers.
     */
    boolean isBackPressed;
    long lastProgressTime;
    int chatType;
    byte sendType;
    /**
     * Number of the sender last replied to. It is used as the receiver when no member is selected.
     */
    long lastClickTime2;
    boolean audioStopped;
    boolean isRecording;
    boolean isFinished;
    int recordState;
    long recordDuration;
    String recordFilePath;
    List<IncidentInfo> notices;
    boolean chatMoreShown;
    long lastUpdate;
    String draftText;
    int atCount;//1:at，0：正常
    int detailsButtonState;
    String broadcastUrl;
    long minNoticeSenderTime;

    public void initViews() {
        // Slides in from one view height above (-100%) to its place in 500 ms. slideOutAnim
        // reverses that.
        slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnim.setDuration(500);

        slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        slideOutAnim.setDuration(500);

        // Screen width and height are read once here. lastPosition starts as the screen height.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        lastPosition = getWindowManager().getDefaultDisplay().getHeight();

        chooseFile = new ChooseFile(this);
        chooseFile.setFileSelectListener(new ChooseFile.FileSelectListener() {
            @Override
            public void onFileSelected(String path) {
                File file = new File(path);
                // Files over 2 * 1024 * 1024 = 2097152 bytes are refused with a dialog. A path
                // that does not exist passes this check.
                if (file.exists() && file.length() > 2 * 1024 * 1024) {
                    final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                    builder.setMessage(R.string.ORGNOTICE_emergency_str227);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    return;
                }
                final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                builder.setMessage(getString(R.string.ORGNOTICE_emergency_str397).replace("[%1]", path));
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                if (sendHandler != null) {
                                    // Confirming marks the screen finished for playback (see case
                                    // 2) and queues send case 3 with the chosen path and current
                                    // text.
                                    isFinished = true;
                                    Message message = new Message();
                                    message.what = 3;
                                    Bundle data = new Bundle();
                                    data.putString("path", path);
                                    data.putByte("sendType", sendType);
                                    data.putString("info", contentEdit.getText().toString());
                                    message.setData(data);
                                    if (sendHandler != null) {
                                        sendHandler.sendMessage(message);
                                    }
                                    try {
                                        // After sending, the @ selection and the input are
                                        // cleared.
                                        if (atCount > 0) {
                                            atCount = 0;
                                            draftText = "";
                                            for (int i = 0; i < allMembers.size(); i++) {
                                                allMembers.get(i).setActive(false);
                                            }
                                            contentEdit.setText("");
                                        } else {
                                            contentEdit.setText("");
                                        }
                                        // Special type 1 groups whose attachment has an empty
                                        // remark show hint str1 again. All others show no hint.
                                        if (isSpecialNotice && groupType == 1) {
                                            if (attachment != null && attachment.getRemark().equals("")) {
                                                hintView.setText(getString(R.string.include_chat_bottom_str1));
                                            } else {
                                                hintView.setText("");
                                            }
                                        } else {
                                            hintView.setText("");
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onCancel() {

            }
        });
        // atHintHandler is static so download threads and other screens can post to it. It handles
        // list reloads, playback, the item menus and notice sync replies.
        atHintHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1://重新加载数据库中的通知
                        // Reloads up to 20 notices of the group from the database, with duration
                        // passed as the lower bound.
                        List<IncidentInfo> newGotNitices = new NoticeDao().getNoticeByCount(groupId, 20, isSpecialNotice, duration);
                        notices.clear();
                        try {
                            if (newGotNitices.size() > 0) {
                                // minNoticeSenderTime takes the timestamp of the first reloaded
                                // notice. An empty result leaves it unchanged.
                                minNoticeSenderTime = newGotNitices.get(0).getTimestamp();
                                Logger.log("jdoe", "minNoticeSenderTime3=" + minNoticeSenderTime);
                            }
                        } catch (Exception e) {

                        }
                        notices.addAll(newGotNitices);
                        try {
                            Logger.log("jdoe", "historyNoticeListView.getLastVisiblePosition()=" + noticeListView.getLastVisiblePosition() + "size=" + (notices.size() - 2));
                            boolean lastVisible = false;
                            // The check is made against the reloaded size. The list is pinned to
                            // the bottom only if the user was already at the end.
                            if (noticeListView.getLastVisiblePosition() == (notices.size() - 2)) {
                                lastVisible = true;
                            }
                            if (noticeAdapter != null) {
                                noticeAdapter.notifyDataSetChanged();
                            }
                            if (lastVisible) {
                                //滚动到列表底部
                                if (noticeListView != null && noticeAdapter.getCount() > 0) {
                                    noticeListView.setSelection(noticeAdapter.getCount());
                                }
                            }
                        } catch (Exception e) {
                        }

                        break;
                    case 2:
                        DebugLog.log("InternalNoticeSendActivity playFile", "isStop=" + isFinished);
                        // Once isFinished is set by confirming a file send, play requests are
                        // ignored.
                        if (isFinished) {
                            return;
                        }
                        String filePath = msg.getData().getString("filePath");
                        int fileType = msg.getData().getInt("fileType");
                        File file = new File(filePath);
                        DebugLog.log("InternalNoticeSendActivity playFile", "filePath=" + filePath + "fileType=" + fileType + "file.exists()=" + file.exists());
                        if (file.exists()) {
                            String file_ext = file.getName().substring(
                                    file.getName().lastIndexOf(".") + 1).toLowerCase();
                            // 播放语音，视频
                            if (fileType == 2) {
                                audioStopped = false;
                                Intent intent = new Intent();
                                intent.putExtra("path", filePath);
                                intent.setClass(InternalNoticeSendActivity.this,
                                        VideoPlayerActivity.class);
                                startActivity(intent);
                            } else if (fileType == 3) {
                                audioStopped = false;
                                OpenFile of = new OpenFile();
                                Intent o_intent = of.open(filePath);
                                if (o_intent != null) {
                                    startActivity(o_intent);
                                }
                            } else if (fileType == 1) {

                                // The row that was playing is animated through animateAudioIcon
                                // before the next file starts.
                                if (AudioPlayerService.playingView != null) {
                                    animateAudioIcon(InternalNoticeSendActivity.this, AudioPlayerService.playingView);
                                }
                                // cachedText holds the path of the audio file now playing.
                                cachedText = filePath;
                                Logger.log("jdoe", "playaudio adapter 0");
                                if (noticeAdapter != null) {
                                    noticeAdapter.notifyDataSetChanged();
                                }
                                Intent intent = new Intent();
                                intent.setClass(InternalNoticeSendActivity.this,
                                        AudioPlayerService.class);
                                intent.putExtra("path", filePath);
                                // Stopping first lets startService begin again with the new path.
                                stopService(intent);
                                startService(intent);
                            }
                        } else {
                            Toast.makeText(InternalNoticeSendActivity.this,
                                    R.string.emergency_str226,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3://下载文件失败
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(InternalNoticeSendActivity.this,
                                R.string.file_download_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // The group can no longer be used here: the screen closes and the member
                        // list is reset.
                        Toast.makeText(InternalNoticeSendActivity.this, R.string.ORGNOTICE_emergency_str254, Toast.LENGTH_SHORT).show();
                        finish();
                        allMembers = new ArrayList<ProfileInfo>();
                        break;
                    case 5:
                    case 6:
                        break;
                    case 7:
                        if (groupType == 1) {
                            if (groupDetailsButton != null) {
                                groupDetailsButton.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 8://关闭语音
                        Intent intent = new Intent();
                        intent.setClass(InternalNoticeSendActivity.this,
                                AudioPlayerService.class);
                        stopService(intent);
                        break;
                    case 9://点击item
                        // A tap on a list row. arg2 is the row index into notices.
                        int position = msg.arg2;
                        if (chatMoreShown) {
                            chatMoreLayout.setVisibility(View.GONE);
                            chatMoreShown = false;
                        }
                        //关闭播放
                        Intent intent2 = new Intent();
                        intent2.setClass(InternalNoticeSendActivity.this,
                                AudioPlayerService.class);
                        stopService(intent2);
                        // The report count gives the kind of attachment: 1 plays as audio, 2 as
                        // video, 3 opens as a file, and 4 has no file, so nothing happens.
                        final IncidentInfo notice = notices.get(position);
                        if (notice.getReportCount() == 4) {
                            return;
                        }
                        String strUrl = notice.getTitle();
                        // The downloaded copy lives in the account's notice download folder for
                        // this group, as "<lastTime>_<name>". entryName keeps the name inside that
                        // folder.
                        String reportSite = entryName(Constants.getSDPath()
                                + "/JalsaTec/"
                                + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                + groupId, BusinessLoginActivity.lastTime + "_", notice.getPhotoPath());
                        String fileName = Constants.getSDPath()
                                + "/JalsaTec/"
                                + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                + groupId
                                + "/" + BusinessLoginActivity.lastTime + "_"
                                + reportSite;
                        // The description holds the sender's number. If it cannot be parsed, it
                        // stays 0 and is handled as someone else's notice.
                        long sendNum = 0;
                        try {
                            sendNum = Long.parseLong(notice.getDescription());
                        } catch (Exception e) {
                        }

                        // For own notices the original local file is tried first, and only then
                        // the downloaded copy.
                        if (sendNum == BusinessLoginActivity.lastTime) {
                            boolean isFileExists = false;
                            File sendFile = new File(notice.getPhotoPath().trim());
                            if (sendFile.exists()) {
                                isFileExists = true;
                            }
                            if (isFileExists) {
                                lastSource = "";
                                String file_ext = sendFile.getName().substring(
                                        sendFile.getName().lastIndexOf(".") + 1).toLowerCase();
                                if (notice.getReportCount() == 2) {
                                    audioStopped = false;
                                    Intent intent3 = new Intent();
                                    intent3.putExtra("path", notice.getPhotoPath()
                                            .trim());
                                    intent3.setClass(InternalNoticeSendActivity.this,
                                            VideoPlayerActivity.class);
                                    startActivity(intent3);
                                } else if (notice.getReportCount() == 3) {
                                    audioStopped = false;
                                    OpenFile of = new OpenFile();
                                    Intent o_intent = of.open(notice
                                            .getPhotoPath().trim());
                                    if (o_intent != null) {
                                        startActivity(o_intent);
                                    }
                                } else if (notice.getReportCount() == 1) {
                                    lastSource = notice.getLatitude() + "_" + notice.getTitle();
                                    Intent intent3 = new Intent();
                                    intent3.putExtra("path", notice.getPhotoPath()
                                            .trim());
                                    intent3.setClass(InternalNoticeSendActivity.this,
                                            AudioPlayerService.class);
                                    stopService(intent3);
                                    startService(intent3);
                                }
                            } else {
                                // A download is attempted only when the title holds an http or
                                // https URL. Otherwise the file is reported as unavailable.
                                if (strUrl != null && !strUrl.equals("")
                                        && (strUrl.toLowerCase().contains("http:") || strUrl.toLowerCase().contains("https:"))) {
                                    File localFile = new File(fileName);
                                    if (localFile.exists() && localFile.length() > 0) {
                                        lastSource = "";
                                        if (localFile.exists()) {
                                            String file_ext = localFile.getName().substring(localFile.getName().lastIndexOf(".") + 1).toLowerCase();
                                            if (notice.getReportCount() == 2) {
                                                audioStopped = false;
                                                Intent intent3 = new Intent();
                                                intent3.putExtra("path", fileName);
                                                intent3.setClass(InternalNoticeSendActivity.this, VideoPlayerActivity.class);
                                                startActivity(intent3);
                                            } else if (notice.getReportCount() == 3) {
                                                audioStopped = false;
                                                OpenFile of = new OpenFile();
                                                Intent o_intent = of.open(fileName);
                                                if (o_intent != null) {
                                                    startActivity(o_intent);
                                                }
                                            } else if (notice.getReportCount() == 1) {
                                                lastSource = notice.getLatitude() + "_" + notice.getTitle();
                                                Intent intent3 = new Intent();
                                                intent3.putExtra("path", fileName);
                                                intent3.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
                                                stopService(intent3);
                                                startService(intent3);
                                            }
                                        } else {
                                            Toast.makeText(InternalNoticeSendActivity.this,
                                                    R.string.emergency_str226,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Offline, only an error dialog is shown and no download
                                        // starts.
                                        if (com.zallania.jalsatec.utils.Constants.isOffline) {
                                            final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                                            builder.setMessage(R.string.network_error);
                                            builder.setTitle(R.string.dialog_title);
                                            builder.setPositiveButton(R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setCancelable(true);
                                            builder.create().show();
                                            return;
                                        }
                                        // The notice is identified as "<id>_<title>". The finished
                                        // download is opened only if lastSource still holds this
                                        // value when it completes.
                                        final String sourceFlag = notice.getLatitude() + "_" + notice.getTitle();
                                        // No download during an emergency, and none while another
                                        // download for the same URL is running.
                                        if (!BusinessMainActivity.isEmergency && DownloadThread.downloadTasks.get(strUrl) == null) {
                                            File noticeFile = new File(Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                                    + groupId);
                                            if (!noticeFile.exists()) {
                                                noticeFile.mkdirs();
                                            }
                                            fileName = Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                                    + groupId
                                                    + "/" + BusinessLoginActivity.lastTime + "_"
                                                    + reportSite;

                                            // The data is written to a "temp_" file first and ends
                                            // up under fileName. onSuccess reports the final path.
                                            String tempFileName = Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                                    + groupId
                                                    + "/temp_" + BusinessLoginActivity.lastTime + "_"
                                                    + reportSite;
                                            // Download callbacks arrive through atHintHandler: 23
                                            // redraws the list, 3 reports failure and 2 opens the
                                            // file.
                                            new DownloadThread(true, strUrl, "" + groupId, tempFileName, fileName, notice.getReportCount(), new DownloadThread.DownloadCallback() {
                                                @Override
                                                public void onProgress(int progress) {
                                                    if (atHintHandler != null) {
                                                        atHintHandler.sendEmptyMessage(23);
                                                    }
                                                }

                                                @Override
                                                public void onFailed() {
                                                    downloading = false;
                                                    if (atHintHandler != null) {
                                                        atHintHandler.sendEmptyMessage(3);
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(int result, String path) {
                                                    if (atHintHandler != null && sourceFlag.equals("" + lastSource) && !lastSource.equals("")) {
                                                        Message message = new Message();
                                                        message.getData().putString("filePath", path);
                                                        message.getData().putInt("fileType", result);
                                                        message.what = 2;
                                                        atHintHandler.sendMessage(message);
                                                        downloading = false;
                                                    }
                                                    // Every finished download is also reported to the
                                                    // main screen (79) with its path.
                                                    if (MainActivity.mainHandler != null) {
                                                        Message message = new Message();
                                                        message.getData().putString("filePath", path);
                                                        message.what = 79;
                                                        MainActivity.mainHandler.sendMessage(message);
                                                    }
                                                }
                                            }).start();
                                        }
                                    }

                                } else {
                                    Toast.makeText(InternalNoticeSendActivity.this,
                                            R.string.emergency_str226,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            boolean isFileExists = false;
                            File localFile = new File(fileName);
                            if (localFile.exists() && localFile.length() > 0) {
                                isFileExists = true;
                            }
                            if (isFileExists) {
                                lastSource = "";
                                if (localFile.exists()) {
                                    String file_ext = localFile.getName().substring(localFile.getName().lastIndexOf(".") + 1).toLowerCase();
                                    if (notice.getReportCount() == 2) {
                                        audioStopped = false;
                                        Intent intent3 = new Intent();
                                        intent3.putExtra("path", fileName);
                                        intent3.setClass(InternalNoticeSendActivity.this, VideoPlayerActivity.class);
                                        startActivity(intent3);
                                    } else if (notice.getReportCount() == 3) {
                                        audioStopped = false;
                                        OpenFile of = new OpenFile();
                                        Intent o_intent = of.open(fileName);
                                        if (o_intent != null) {
                                            startActivity(o_intent);
                                        }
                                    } else if (notice.getReportCount() == 1) {
                                        lastSource = notice.getLatitude() + "_" + notice.getTitle();
                                        Intent intent3 = new Intent();
                                        intent3.putExtra("path", fileName);
                                        intent3.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
                                        stopService(intent3);
                                        startService(intent3);
                                    }
                                } else {
                                    Toast.makeText(InternalNoticeSendActivity.this,
                                            R.string.emergency_str226,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (com.zallania.jalsatec.utils.Constants.isOffline) {
                                    final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                                    builder.setMessage(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                    return;
                                }
                                final String sourceFlag = notice.getLatitude() + "_" + notice.getTitle();
                                if (!BusinessMainActivity.isEmergency && DownloadThread.downloadTasks.get(strUrl) == null) {
                                    File noticeFile = new File(Constants.getSDPath()
                                            + "/JalsaTec/"
                                            + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                            + groupId);
                                    if (!noticeFile.exists()) {
                                        noticeFile.mkdirs();
                                    }
                                    fileName = Constants.getSDPath()
                                            + "/JalsaTec/"
                                            + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                            + groupId
                                            + "/" + BusinessLoginActivity.lastTime + "_"
                                            + reportSite;

                                    String tempFileName = Constants.getSDPath()
                                            + "/JalsaTec/"
                                            + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                            + groupId
                                            + "/temp_" + BusinessLoginActivity.lastTime + "_"
                                            + reportSite;
                                    new DownloadThread(true, strUrl, "" + groupId, tempFileName, fileName, notice.getReportCount(), new DownloadThread.DownloadCallback() {
                                        @Override
                                        public void onProgress(int progress) {
                                            if (atHintHandler != null) {
                                                atHintHandler.sendEmptyMessage(23);
                                            }
                                        }

                                        @Override
                                        public void onFailed() {
                                            downloading = false;
                                            if (atHintHandler != null) {
                                                atHintHandler.sendEmptyMessage(3);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int result, String path) {
                                            if (atHintHandler != null && sourceFlag.equals("" + lastSource) && !lastSource.equals("")) {
                                                Message message = new Message();
                                                message.getData().putString("filePath", path);
                                                message.getData().putInt("fileType", result);
                                                message.what = 2;
                                                atHintHandler.sendMessage(message);
                                                downloading = false;
                                            }
                                            if (MainActivity.mainHandler != null) {
                                                Message message = new Message();
                                                message.getData().putString("filePath", path);
                                                message.what = 79;
                                                MainActivity.mainHandler.sendMessage(message);
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                        break;
                    case 10://item长按事件
                        final int position2 = msg.arg2;
                        final IncidentInfo selectedNotice = notices.get(position2);
                        // 打开菜单
                        byte[] targets = selectedNotice.getThumbnail();
                        // The thumbnail holds receiver ids, 8 bytes each. Example: 16 bytes give 2
                        // ids. Trailing bytes beyond a multiple of 8 are ignored.
                        if (isSpecialNotice && targets != null) {
                            byte[] revByte = targets;
                            List<Long> rev = new ArrayList<Long>();
                            for (int t = 0; t < revByte.length / 8; t++) {
                                byte[] tmp = new byte[8];
                                System.arraycopy(revByte, t * 8, tmp, 0, 8);
                                rev.add(ByteUtil.byteToLong(tmp));
                            }
                            notices.get(position2).setTargetIds(rev);
                        }
                        // Index use of menuLabels as this menu handles it: 0 deletes, 1 starts a
                        // reply, 2 lists receivers, 3 copies the text.
                        menuLabels = getResources().getStringArray(R.array.emergency_array12);
                        hasMore = false;
                        lastUpdate = 0;
                        // hasMore is true when the notice was sent by the current user. If the
                        // description is not a number, the member whose name matches it is looked
                        // up and their number is compared instead.
                        try {
                            lastUpdate = Long.parseLong(selectedNotice.getDescription());
                            if (lastUpdate == BusinessLoginActivity.lastTime) {
                                hasMore = true;
                            }
                        } catch (Exception e) {
                            if (allMembers != null && allMembers.size() > 0) {
                                for (int a = 0; a < allMembers.size(); a++) {
                                    if (allMembers.get(a).getName().equals(selectedNotice.getDescription())) {
                                        Logger.log("jdoe", "aaaaaaa");
                                        if (allMembers.get(a).getBio().equals(BusinessLoginActivity.lastTime + "")) {
                                            hasMore = true;
                                        } else {
                                            hasMore = false;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        Logger.log("jdoe", "sendNum=" + lastUpdate + "LoginActivity.shorNum=" + BusinessLoginActivity.lastTime);
                        // Menus by case. In a type 1 group, own notices get delete, receivers and
                        // copy. Other senders get delete and copy during an emergency; otherwise
                        // they get delete, reply and copy, and reply is removed when attachment is
                        // flagged and has a remark. Other group types get delete and copy. Copy
                        // appears only when the text is not blank.
                        if (groupType == 1) {
                            if (BusinessMainActivity.isEmergency) {
                                if (hasMore) {
                                    if (selectedNotice.getRemark() != null && !selectedNotice.getRemark().trim().equals("")) {
                                        menuItems = new String[3];
                                        menuItems[2] = menuLabels[3];
                                    } else {
                                        menuItems = new String[2];
                                    }
                                    menuItems[0] = menuLabels[0];
                                    menuItems[1] = menuLabels[2];
                                } else {
                                    if (selectedNotice.getRemark() != null && !selectedNotice.getRemark().trim().equals("")) {
                                        menuItems = new String[2];
                                        menuItems[1] = menuLabels[3];
                                    } else {
                                        menuItems = new String[1];
                                    }
                                    menuItems[0] = menuLabels[0];
                                }
                            } else {
                                if (selectedNotice.getRemark() != null && !selectedNotice.getRemark().trim().equals("")) {
                                    menuItems = new String[3];
                                    menuItems[2] = menuLabels[3];
                                } else {
                                    menuItems = new String[2];
                                }
                                if (hasMore) {
                                    menuItems[0] = menuLabels[0];
                                    menuItems[1] = menuLabels[2];
                                } else {
                                    menuItems[0] = menuLabels[0];
                                    menuItems[1] = menuLabels[1];
                                    String localRevStr = "";
                                    if (attachment != null && attachment.isDeleted()) {
                                        localRevStr = attachment.getRemark();
                                    }
                                    if (localRevStr.equals("")) {
                                        menuItems[1] = menuLabels[1];
                                    } else {
                                        if (menuItems.length == 2) {
                                            String[] tmpItems = new String[1];
                                            tmpItems[0] = menuItems[0];
                                            menuItems = tmpItems;
                                        } else if (menuItems.length == 3) {
                                            String[] tmpItems = new String[2];
                                            tmpItems[0] = menuItems[0];
                                            tmpItems[1] = menuItems[2];
                                            menuItems = tmpItems;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (selectedNotice.getRemark() != null && !selectedNotice.getRemark().trim().equals("")) {
                                menuItems = new String[2];
                                menuItems[1] = menuLabels[3];
                            } else {
                                menuItems = new String[1];
                            }
                            menuItems[0] = menuLabels[0];
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                InternalNoticeSendActivity.this);
                        builder.setItems(menuItems,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Item 1 can be copy, receivers or reply depending on the
                                        // menu built above. It is told apart by comparing its
                                        // label, and item 2 is always copy.
                                        switch (which) {
                                            case 0:// 删除
                                                if (chatMoreShown) {
                                                    chatMoreLayout.setVisibility(View.GONE);
                                                    chatMoreShown = false;
                                                }
                                                new NoticeDao().deleteNotice(
                                                        selectedNotice, isSpecialNotice);
                                                // Special notices also keep their receiver list as a
                                                // blob, which is removed along with the notice.
                                                if (isSpecialNotice) {
                                                    new BlobDataDao().deleteById("notice_revs_" + selectedNotice.getLatitude());
                                                }
                                                notices.remove(selectedNotice);
                                                noticeAdapter.notifyDataSetChanged();

                                                // Only notices that are not marked uploaded have a
                                                // downloaded attachment here. That path has no group
                                                // id, and entryName is given the same directory.
                                                if (!selectedNotice.isUploaded()) {
                                                    String oldReportPhotoPath = entryName(Constants.getSDPath()
                                                            + "/JalsaTec/"
                                                            + Constants.account
                                                            + "/organization/"
                                                            + Constants.account
                                                            + "/notice/download", BusinessLoginActivity.lastTime + "_", selectedNotice.getPhotoPath());
                                                    String fileName = Constants.getSDPath()
                                                            + "/JalsaTec/"
                                                            + Constants.account
                                                            + "/organization/"
                                                            + Constants.account
                                                            + "/notice/download/"
                                                            + BusinessLoginActivity.lastTime
                                                            + "_"
                                                            + oldReportPhotoPath;
                                                    File attachFile = new File(fileName);
                                                    if (attachFile.exists()) {
                                                        attachFile.delete();
                                                    }
                                                }

                                                break;
                                            case 1:
                                                if (menuItems[1].equals("" + menuLabels[3])) {//复制内容
                                                    try {
                                                        ClipboardManager cmb_pc = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                        cmb_pc.setText(selectedNotice.getRemark().trim());
                                                    } catch (Exception e) {
                                                        android.content.ClipboardManager cmb_3 = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                                                        String remark = selectedNotice.getRemark();
                                                        cmb_3.setText(remark.trim());
                                                    }
                                                    break;
                                                }
                                                if (hasMore) {
                                                    List<Long> rev = selectedNotice.getTargetIds();
                                                    if (rev != null && rev.size() > 0) {
                                                        String[] menuItems2 = new String[rev.size()];
                                                        String remarkTmp = "";
                                                        if (attachment != null) {
                                                            remarkTmp = attachment.getRemark();
                                                        }
                                                        // A receiver list of [id, -1] marks a reply
                                                        // addressed to the alias, so only the alias is shown
                                                        // when one is set.
                                                        if ((remarkTmp != null && !remarkTmp.equals("")) && rev.size() == 2 && rev.get(1) == -1) {
                                                            String[] menuItems3 = new String[1];
                                                            menuItems3[0] = remarkTmp;
                                                            menuItems2 = menuItems3;
                                                        } else if (rev.size() > 0) {
                                                            menuItems2 = new String[rev.size()];
                                                            // Receiver ids are turned into member names by
                                                            // matching each member's number. Without loaded
                                                            // members the raw ids are shown.
                                                            if (allMembers != null && allMembers.size() > 0) {
                                                                for (int h = 0; h < rev.size(); h++) {
                                                                    for (int k = 0; k < allMembers.size(); k++) {
                                                                        if (allMembers.get(k).getBio().equals("" + rev.get(h))) {
                                                                            menuItems2[h] = allMembers.get(k).getName();
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                for (int h = 0; h < rev.size(); h++) {
                                                                    menuItems2[h] = "" + rev.get(h);
                                                                }
                                                            }
                                                        }
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(InternalNoticeSendActivity.this);
                                                        builder.setItems(menuItems2, null);
                                                        builder.setTitle(R.string.ORGNOTICE_emergency_str294);
                                                        builder.setPositiveButton(R.string.ok,
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                                    }
                                                                });
                                                        builder.show();
                                                    } else {
                                                        String[] menuItems2 = new String[1];
                                                        menuItems2[0] = getString(R.string.ORGNOTICE_emergency_str302);
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(InternalNoticeSendActivity.this);
                                                        builder.setItems(menuItems2, null);
                                                        builder.setTitle(R.string.ORGNOTICE_emergency_str294);
                                                        builder.setPositiveButton(R.string.ok,
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                                    }
                                                                });
                                                        builder.show();
                                                    }
                                                } else {//回复
                                                    // Reply: the sender's number becomes the default
                                                    // receiver for the next send. If it does not parse,
                                                    // the previous value is kept.
                                                    String num = selectedNotice.getDescription();
                                                    String ddd = new String();
                                                    String tmpTalk = draftText;
                                                    try {
                                                        lastClickTime2 = Long.parseLong(num);
                                                    } catch (Exception e) {
                                                    }
                                                    isBackPressed = false;
                                                    atCount = 1;
                                                    draftText = "";
                                                    boolean memberIsAdmin = false;
                                                    String memberName = "";
                                                    for (int h = 0; h < allMembers.size(); h++) {
                                                        Logger.log("jdoe", "num=" + num + "allMembers.get(a).getName()=" + allMembers.get(h).getName() + "allMembers.get(a).getUserShortNum()=" + allMembers.get(h).getBio());
                                                        if (allMembers.get(h).getBio().equals(num)) {
                                                            allMembers.get(h).setActive(true);
                                                            memberName = allMembers.get(h).getName();

                                                            // A member whose gender value is not 0 is handled as
                                                            // an admin and is addressed by name, never by the
                                                            // alias.
                                                            if (allMembers.get(h).getGender() != 0) {
                                                                memberIsAdmin = true;
                                                            }
                                                        } else {
                                                            allMembers.get(h).setActive(false);
                                                        }

                                                    }

                                                    String localRevStr = "";
                                                    if (attachment != null) {
                                                        localRevStr = attachment.getRemark();
                                                    }
                                                    // Replying to a non-admin while an alias is set
                                                    // addresses the alias. isBackPressed makes the next
                                                    // send append the -1 marker.
                                                    if ((localRevStr != null && !localRevStr.equals("")) && !memberIsAdmin) {
                                                        draftText = "@" + localRevStr;
                                                        isBackPressed = true;
                                                    } else {
                                                        draftText = "@" + memberName;
                                                    }
                                                    Logger.log("jdoe", "setHint2 talkStr=" + draftText + "allMembers.szie=" + allMembers.size());
                                                    hintView.setText(draftText);
                                                    if (draftText != null && !draftText.equals("")) {
                                                        Message message = new Message();
                                                        message.what = 5;
                                                        message.getData().putString(
                                                                "info", draftText);
                                                        message.getData().putString(
                                                                "oldStr", tmpTalk);
                                                        atHintHandler.sendMessage(message);
                                                    } else {
                                                        Message message = new Message();
                                                        message.what = 6;
                                                        atHintHandler.sendMessage(message);
                                                    }
                                                }
                                                break;
                                            case 2:
                                                try {
                                                    ClipboardManager cmb_pc = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cmb_pc.setText(selectedNotice.getRemark().trim());
                                                } catch (Exception e) {
                                                    android.content.ClipboardManager cmb_3 = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                                                    String remark = selectedNotice.getRemark();
                                                    cmb_3.setText(remark.trim());
                                                }
                                                break;
                                        }
                                    }
                                });
                        builder.show();
                        break;
                    case 11:
                        if (fetchDialog != null && fetchDialog.isShowing()) {
                            fetchDialog.dismiss();
                        }
                        break;
                    case 12:
                        break;
                    case 13:
                        if (sendDialog != null && sendDialog.isShowing()) {
                            sendDialog.dismiss();
                        }
                        Bundle bstReq = msg.getData();
                        // Broadcast start result. A result of 1 stores the stream URL, marks the
                        // broadcast sender busy and shows the preview.
                        byte broadcastResult = bstReq.getByte("result");
                        if (broadcastResult == 1) {
                            broadcastUrl = bstReq.getString("url");
                            Logger.log("jdoe", "bst_send_start_res4");
                            JNIMsgProxy.isBroadcastSendBusy = true;
                            Logger.log("jdoe", "bst_send_start_res5");
                            previewSurface.setVisibility(View.VISIBLE);
                            scheduleRefresh();
                            Logger.log("jdoe", "bst_send_start_res6");
                        } else {
                            JNIMsgProxy.isBroadcastSendBusy = false;
                        }
                        break;
                    case 14:
                        groupDetailsButton.setVisibility(View.VISIBLE);
                        detailsButtonState = 1;
                        break;
                    case 15:
                        if (groupDetailsButton != null) {
                            groupDetailsButton.setEnabled(true);
                        }
                        break;
                    case 16:
                    case 17:
                        break;
                    case 18:
                        actionButton.setVisibility(View.GONE);
                        break;
                    case 19:
                        if (sendDialog != null && sendDialog.isShowing()) {
                            sendDialog.dismiss();
                        }
                        break;
                    case 20:
                        break;
                    case 21:
                        Logger.log("jdoe", "memberssize=0 2");
                        loadMembers();
                        if (allMembers != null) {
                            Logger.log("jdoe", "memberssize=0 3 allmembers.szie=" + allMembers.size());
                        }
                        break;
                    case 22:
                        break;
                    case 23:
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 24:
                        if (myDialog != null && myDialog.isShowing()) {
                            if (fileUploader != null) {
                                if (fileUploader != null) {
                                    fileUploader.stop();
                                    fileUploader = null;
                                }
                            }
                        }
                        break;
                    case 25:
                        // The recorded audio is sent as type 3 after 500 ms, and the main screen
                        // is told about the file.
                        String content5 = contentEdit.getText().toString();
                        Message message = new Message();
                        message.what = 3;
                        Bundle data = new Bundle();
                        data.putString("path", recordFilePath);
                        data.putString("info", content5);
                        data.putByte("sendType",(byte) 3);
                        message.setData(data);
                        if (sendHandler != null) {
                            sendHandler.sendMessageDelayed(message, 500);
                        }
                        if (MainActivity.mainHandler != null) {
                            Message message1 = new Message();
                            message1.getData().putString("filePath", recordFilePath);
                            message1.what = 79;
                            MainActivity.mainHandler.sendMessage(message1);
                        }
                        break;
                    case 26:
                        Bundle tmpData = msg.getData();
                        String rev = tmpData.getString("rev");
                        // Receiver suggestion. It applies only to special type 1 groups when
                        // attachment is flagged and has no remark.
                        if (isSpecialNotice && rev != null && !rev.equals("")) {
                            if (attachment != null && attachment.isDeleted()
                                    && attachment.getRemark().equals("") && groupType == 1) {
                                new String();
                                String oldStr = draftText;
                                atCount = 0;
                                // The previous @ selection is cleared before searching, even when
                                // no match is found.
                                draftText = "";
                                boolean findNum = false;
                                try {
                                    for (int h = 0; h < allMembers.size(); h++) {
                                        if (allMembers.get(h).getBio().equals(rev)) {
                                            // Only a member whose number matches and whose gender
                                            // value is 0 is selected. The hint becomes "@<title>
                                            // <company>".
                                            if (allMembers.get(h).getGender() == 0) {
                                                allMembers.get(h).setActive(true);
                                                atCount = 1;
                                                draftText = "@" + allMembers.get(h).getTitle() + " " + allMembers.get(h).getCompany();
                                                findNum = true;
                                            }
                                        } else {
                                            allMembers.get(h).setActive(false);
                                        }

                                    }
                                } catch (Exception e) {
                                }
                                // With no match, the hint text and the handler messages are
                                // skipped.
                                if (!findNum) {
                                    return;
                                }
                                Logger.log("jdoe", "setHint1 talkStr=" + draftText + "allMembers.szie=" + allMembers.size());
                                hintView.setText(draftText);

                                if (draftText != null && !draftText.equals("")) {
                                    Message message1 = new Message();
                                    message1.what = 5;
                                    message1.getData().putString(
                                            "info", draftText);
                                    if (oldStr != null && !oldStr.trim().equals("")) {
                                        message1.getData().putString(
                                                "oldStr", oldStr);
                                    }
                                    atHintHandler.sendMessage(message1);
                                }
                            }
                        }
                        break;
                    case 27:
                        break;
                    case 28:
                        try {
                            String strJson = msg.getData().getString("json");
                            int uploadedId = msg.getData().getInt("msgSeq");
                            if (uploadedId == currentMsgSeq) {
                                JSONObject curObj = new JSONObject(strJson);
                                // notices, groupId and groupType declared here are locals parsed
                                // from the reply. They hide the fields of the same names until the
                                // end of this try block, so attachment.getSize() is compared with
                                // the group id from the reply.
                                JSONArray notices = curObj.getJSONArray("notice_ids");
                                long groupId = curObj.getLong("group_id");
                                int result = curObj.getInt("result");
                                int groupType = curObj.getInt("notice_group_type");
                                // Failed list request: reading stops and the locally stored
                                // notices of the group are shown, but only under the same guard as
                                // the success path.
                                if (result != 1) {
                                    if (isInputMode && attachment != null && attachment.getSize() == groupId && currentMsgSeq == uploadedId) {
                                        isInputMode = false;
                                        loadGroupNotices(groupId, groupType);
                                    }
                                } else {
                                    List<Long> currentNoticeIds = new ArrayList<>();
                                    NoticeDao internalNoticeDao = new NoticeDao();
                                    List<Long> newNoticeIds = new ArrayList<>();
                                    long startId = 0;
                                    // startId ends as the smallest id in the reply, with 0 meaning
                                    // "not set yet". Example: [105, 98, 120] gives 98.
                                    for (int j = 0; j < notices.length(); j++) {
                                        long tmpMmId = notices.getLong(j);
                                        currentNoticeIds.add(tmpMmId);
                                        if (startId == 0) {
                                            startId = tmpMmId;
                                        } else if (tmpMmId < startId) {
                                            startId = tmpMmId;
                                        }
                                    }
                                    // Only ids that are not stored locally yet are requested in
                                    // detail.
                                    newNoticeIds = internalNoticeDao.getNotExistNoticeIds(isSpecialNotice, currentNoticeIds);
                                    Logger.log("jdoe", "isReadingMessages=" + isInputMode + "current_message_get_msg_seq=" + currentMsgSeq + "msgSeq=" + uploadedId);
                                    // The reply is used only while this screen is still reading
                                    // (isInputMode), still shows the same group, and no newer list
                                    // request has replaced currentMsgSeq.
                                    if (isInputMode && attachment != null && attachment.getSize() == groupId && currentMsgSeq == uploadedId) {
                                        if (newNoticeIds.size() > 0) {
                                            //存在更多的通知需要下载
                                            if (!isSpecialNotice) {
                                                uploadIndex = NoticeSender.requestOrganizationNoticeDetails(groupId, groupType, newNoticeIds);
                                            } else {
                                                uploadIndex = NoticeSender.requestOrganizationNoticeDetails(groupId, groupType, newNoticeIds);
                                            }

                                            // The smallest id is stored under the detail request's
                                            // sequence. Case 29 moves duration to it once that
                                            // reply arrives.
                                            fileSizes.put("" + uploadIndex, startId);
                                        } else {
                                            // Nothing new to fetch: reading ends here, duration
                                            // moves to the smallest id, and the list is rebuilt
                                            // from the database.
                                            isInputMode = false;
                                            duration = startId;
                                            fileSizes.put("" + uploadIndex, startId);
                                            loadGroupNotices(groupId, groupType);
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 29:
                        final String strDetailNotices = msg.getData().getString("json");
                        final int detailId = msg.getData().getInt("msgSeq");
                        // Replies to an older detail request are dropped, because uploadIndex only
                        // holds the latest one.
                        if (detailId == uploadIndex) {
                            // Parsing and saving run on the shared thread pool, not on this
                            // handler's thread. Other screens learn of the results only through
                            // their handlers and through loadGroupNotices.
                            LoginActivity.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    long noticeGroupId;
                                    int noticeGroupType;
                                    IncidentInfo firstMentionedNotice = null;
                                    List<IncidentInfo> newReceivedNotices = new ArrayList<IncidentInfo>();
                                    int newMessageNotify = 0;
                                    try {
                                        JSONObject detailsObj = new JSONObject(strDetailNotices);
                                        int detailResult = detailsObj.getInt("result");
                                        // Failed detail request: the locally stored notices of the
                                        // group named in the reply are reloaded, and nothing else
                                        // is done.
                                        if (detailResult != 1) {
                                            int failedGroupType = detailsObj.getInt("g_type");
                                            long failedGroupId = detailsObj.getLong("g_id");
                                            loadGroupNotices(failedGroupId, failedGroupType);
                                            return;
                                        }
                                        noticeGroupId = detailsObj.getLong("g_id");
                                        noticeGroupType = detailsObj.getInt("g_type");

                                        JSONArray noticeArray = detailsObj.getJSONArray("notices");
                                        for (int i = 0; i < noticeArray.length(); i++) {
                                            JSONObject noticeInfo = noticeArray.getJSONObject(i);
                                            long mmId = noticeInfo.getLong("n_id");
                                            int noticeType = noticeInfo.getInt("msg_type");
                                            String content = noticeInfo.getString("msg_content");
                                            String fileName = noticeInfo.getString("file_name");
                                            String filePath = noticeInfo.getString("file_path");
                                            String externalToken = "";
                                            try {
                                                externalToken = noticeInfo.getString("token");
                                            } catch (Exception e) {
                                            }
                                            long tmpSender = noticeInfo.getLong("sender_id");
                                            String senderName = noticeInfo.getString("sender_name");
                                            long sendTime = noticeInfo.getLong("time");

                                            int groupRole = noticeInfo.getInt("sender_role");
                                            int needReply = noticeInfo.getInt("rev_scope");
                                            int replyCount = noticeInfo.getInt("rev_count");
                                            List<Long> revs = new ArrayList<Long>();
                                            try {
                                                JSONArray revsInfo = noticeInfo.getJSONArray("revs");
                                                for (int t = 0; t < revsInfo.length(); t++) {
                                                    revs.add(revsInfo.getLong(t));
                                                }
                                            } catch (Exception e) {
                                            }
                                            IncidentInfo notice = new IncidentInfo();
                                            // Notices of group type 1 are stored as normal
                                            // notices. Every other type gets setDeleted(true).
                                            // Throughout this class that flag marks a special
                                            // notice: it selects the table in saveNotice and
                                            // updateNotice and the id map used below.
                                            if (noticeGroupType == 1) {
                                                // Type 4 carries no file, so the title gets the
                                                // placeholder "groupId mmId", for example "12 345".
                                                if (noticeType == 4) {
                                                    notice.setCategory(noticeGroupId);
                                                    notice.setSender("" + tmpSender);
                                                    notice.setLatitude(mmId);
                                                    notice.setContent(content);
                                                    notice.setCreateTime(sendTime);
                                                    notice.setTimestamp(sendTime);
                                                    notice.setTitle(noticeGroupId + " " + mmId);
                                                    notice.setStatus(4);
                                                } else {
                                                    notice.setCategory(noticeGroupId);
                                                    notice.setSender("" + tmpSender);
                                                    notice.setLatitude(mmId);
                                                    notice.setContent(content);
                                                    notice.setTitle(filePath);
                                                    notice.setToken(new String(externalToken).trim());
                                                    notice.setTimestamp(sendTime);
                                                    notice.setCreateTime(sendTime);
                                                    notice.setPhotoPath(fileName);
                                                    notice.setStatus(noticeType);
                                                    // The same placeholder replaces an empty file path,
                                                    // so the title is never empty.
                                                    if (filePath.trim().equals("")) {
                                                        notice.setTitle(noticeGroupId + " " + mmId);
                                                    }
                                                }
                                            } else {
                                                if (noticeType == 4) {
                                                    notice.setCategory(noticeGroupId);
                                                    notice.setSender("" + tmpSender);
                                                    notice.setLatitude(mmId);
                                                    notice.setContent(content);
                                                    notice.setTimestamp(sendTime);
                                                    notice.setCreateTime(sendTime);
                                                    notice.setTitle(noticeGroupId + " " + mmId);
                                                    notice.setStatus(4);
                                                    notice.setDescription(senderName);
                                                    notice.setDeleted(true);
                                                } else {
                                                    notice.setCategory(noticeGroupId);
                                                    notice.setSender("" + tmpSender);
                                                    notice.setLatitude(mmId);
                                                    notice.setContent(content);
                                                    notice.setTitle(filePath);
                                                    notice.setToken(new String(externalToken).trim());
                                                    notice.setTimestamp(sendTime);
                                                    notice.setCreateTime(sendTime);
                                                    notice.setPhotoPath(fileName);
                                                    notice.setStatus(noticeType);
                                                    notice.setDescription(senderName);
                                                    notice.setDeleted(true);
                                                    if (filePath.trim().equals("")) {
                                                        notice.setTitle(noticeGroupId + " " + mmId);
                                                    }
                                                }
                                                // Receiver ids are packed 8 bytes each into the
                                                // thumbnail. Example: 3 receivers give 24 bytes.
                                                // Long-press case 10 and send case 3 unpack the same
                                                // layout.
                                                if (revs.size() > 0) {
                                                    notice.setTargetIds(revs);
                                                    byte[] revByte = new byte[revs.size() * 8];
                                                    for (int t = 0; t < revs.size(); t++) {
                                                        System.arraycopy(ByteUtil.longToByte(revs.get(t)), 0, revByte, t * 8, 8);
                                                    }
                                                    notice.setThumbnail(revByte);
                                                }
                                            }
                                            //跳过已处理过的通知
                                            if (notice.isDeleted()) {
                                                // Each group keeps a map of notice ids that were
                                                // already handled. A notice found there is skipped
                                                // completely: it is not counted, not shown and not
                                                // saved. The key is the double id turned into a
                                                // string, so id 345 is stored as "345.0", and every
                                                // writer must use that same form.
                                                double curLatitude = notice.getLatitude();
                                                ConcurrentHashMap<String, String> tmpMap999 = MainActivity.specialNoticeIdMap.get("" + notice.getGroupId());
                                                if (tmpMap999 == null || tmpMap999.get("" + curLatitude) == null) {
                                                    if (tmpMap999 != null) {
                                                        tmpMap999.put("" + curLatitude, "");
                                                    } else {
                                                        tmpMap999 = new ConcurrentHashMap<String, String>();
                                                        tmpMap999.put("" + curLatitude, "");
                                                        MainActivity.specialNoticeIdMap.put("" + notice.getGroupId(), tmpMap999);
                                                    }
                                                    MediaMessage tmpGroup = BackgroundViewModel.specialNoticeGroups.get("" + noticeGroupId);
                                                    if (tmpGroup != null) {
                                                        // A group's receive time only moves forward. An
                                                        // older notice arriving later leaves it unchanged.
                                                        if (tmpGroup.getReceiveTime() < notice.getTimestamp()) {
                                                            tmpGroup.setReceiveTime(notice.getTimestamp());
                                                        }
                                                    }
                                                    tmpGroup = BackgroundViewModel.specialNoticeGroups.get("" + notice.getGroupId());
                                                    if (tmpGroup != null) {
                                                        if (tmpGroup.getReceiveTime() < notice.getTimestamp()) {
                                                            tmpGroup.setReceiveTime(notice.getTimestamp());
                                                            // The notice list screen is refreshed only when the
                                                            // second lookup, by the notice's own group id, moved
                                                            // its time forward.
                                                            if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                                                                InternalNoticeActiviy.handler.sendEmptyMessage(3);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    continue;
                                                }
                                            } else {
                                                // Normal notices use MainActivity.noticeIdMap with
                                                // the same key form, so ids of the two kinds never
                                                // block each other.
                                                ConcurrentHashMap<String, String> tmpMap999 = MainActivity.noticeIdMap.get("" + notice.getGroupId());
                                                if (tmpMap999 == null || tmpMap999.get("" + notice.getLatitude()) == null) {
                                                    if (tmpMap999 != null) {
                                                        tmpMap999.put("" + notice.getLatitude(), "");
                                                    } else {
                                                        tmpMap999 = new ConcurrentHashMap<String, String>();
                                                        tmpMap999.put("" + notice.getLatitude(), "");
                                                        MainActivity.noticeIdMap.put("" + notice.getGroupId(), tmpMap999);
                                                    }
                                                    MediaMessage tmpGroup = BackgroundViewModel.noticeGroups.get("" + noticeGroupId);
                                                    if (tmpGroup != null) {
                                                        if (tmpGroup.getReceiveTime() < notice.getTimestamp()) {
                                                            tmpGroup.setReceiveTime(notice.getTimestamp());
                                                        }
                                                    }
                                                    tmpGroup = BackgroundViewModel.noticeGroups.get("" + notice.getGroupId());
                                                    if (tmpGroup != null) {
                                                        if (tmpGroup.getReceiveTime() < notice.getTimestamp()) {
                                                            tmpGroup.setReceiveTime(notice.getTimestamp());
                                                            if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                                                                InternalNoticeActiviy.handler.sendEmptyMessage(3);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    continue;
                                                }
                                            }
                                            // Unread counters are read from per-account
                                            // preferences, with separate keys for special and
                                            // normal groups. A key that does not exist, or any
                                            // failure, counts as 0, and then this notice changes
                                            // no badge and no popup choice.
                                            int unReadCount;
                                            try {
                                                SharedPreferences syncConfigSp = MyApplication.getInstance().getSharedPreferences(
                                                        "new_notice_count" + Constants.account, Context.MODE_PRIVATE);
                                                if (notice.isDeleted()) {
                                                    unReadCount = syncConfigSp.getInt(
                                                            "syn_unread_count_special_" + notice.getGroupId(), 0);
                                                } else {
                                                    unReadCount = syncConfigSp.getInt(
                                                            "syn_unread_count_" + notice.getGroupId(), 0);
                                                }
                                            } catch (Exception e) {
                                                unReadCount = 0;
                                            }
                                            if (unReadCount > 0) {
                                                // firstMentionedNotice ends as the notice with the
                                                // highest id among those whose description is not
                                                // Constants.organizationShortNum.
                                                if ((firstMentionedNotice == null && !notice.getDescription().equals("" + Constants.organizationShortNum)) || ((firstMentionedNotice != null && notice.getLatitude() > firstMentionedNotice.getLatitude()) && !notice.getDescription().equals("" + Constants.organizationShortNum))) {
                                                    firstMentionedNotice = notice;
                                                }
                                                // newMessageNotify turns to 1 at most once per
                                                // batch. That happens when the user is on this
                                                // screen but for another group, or on any other
                                                // screen.
                                                if ((newMessageNotify == 0) && (Constants.mContext != null && (Constants.mContext instanceof InternalNoticeSendActivity)) && !("" + groupId).equals("" + notice.getGroupId()) && (!notice.getDescription().equals("" + Constants.organizationShortNum))) {
                                                    newMessageNotify = 1;
                                                } else {
                                                    if ((newMessageNotify == 0) && (Constants.mContext != null && !(Constants.mContext instanceof InternalNoticeSendActivity)) && (!notice.getDescription().equals("" + Constants.organizationShortNum))) {
                                                        newMessageNotify = 1;
                                                    }
                                                }
                                                // Badge counters grow once per counted notice, and
                                                // only when notices are supported. The background
                                                // counter grows only while the app is in the
                                                // background.
                                                if (!notice.getDescription().equals("" + Constants.organizationShortNum)) {
                                                    if (BusinessConfig.isSupportNotice) {
                                                        BusinessMainActivity.pendingCount++;
                                                    }
                                                    if (BackgroundViewModel.isAppInBackground && BusinessConfig.isSupportNotice) {
                                                        Constants.backgroundUnReadCount++;
                                                    }
                                                }
                                            }

                                            newReceivedNotices.add(notice);
                                        }
                                    } catch (Exception e) {
                                        // Any parse error abandons the whole batch, so nothing is
                                        // saved and the list is not reloaded.
                                        return;
                                    }
                                    try {
                                        // The notice dialog is asked for only outside
                                        // do-not-disturb, when notices are supported and online
                                        // mute is 0.
                                        if (BackgroundViewModel.noticeDialogHandler != null && !Constants.IS_DISTURB_MODEL && newMessageNotify != 0 && BusinessConfig.isSupportNotice && Constants.onLineMute == 0) {
                                            BackgroundViewModel.noticeDialogHandler.sendEmptyMessage(2);
                                        }
                                        if (newReceivedNotices.size() > 0) {
                                            BusinessMainActivity.isLoading = true;
                                            if (BackgroundViewModel.dialogHandler != null) {
                                                BackgroundViewModel.dialogHandler.sendEmptyMessage(28);
                                            }
                                            if (BackgroundViewModel.isAppInBackground) {
                                                if (NoticeSender.notifyHandler != null) {
                                                    NoticeSender.notifyHandler.sendEmptyMessage(5);
                                                }
                                            }
                                        }

                                        if (firstMentionedNotice != null && firstMentionedNotice.isDeleted()) {
                                            // By Java precedence this reads (different group &&
                                            // special) || !special || isStop || isScreenLocaked.
                                            // The popup is therefore held back only when this
                                            // screen shows the same special group and the app is
                                            // neither stopped nor locked.
                                            if (!("" + groupId).equals("" + firstMentionedNotice.getGroupId()) && isSpecialNotice || !isSpecialNotice || Constants.isStop || Constants.isScreenLocaked) {
                                                MessageEntity messageEntity = new MessageEntity();
                                                messageEntity.setRead(true);
                                                messageEntity.setMessageContent("" + firstMentionedNotice.getRemark());
                                                messageEntity.setDirection(3);
                                                messageEntity.setGroupId(firstMentionedNotice.getGroupId());
                                                MediaMessage noticeGroup = BackgroundViewModel.specialNoticeGroups.get("" + firstMentionedNotice.getGroupId());
                                                if (noticeGroup != null) {
                                                    messageEntity.setRecipient(noticeGroup.getName());
                                                }
                                                // The popup message type follows the report count: 1
                                                // gives 2, 2 gives 3, 3 gives 4, and anything else
                                                // gives 1.
                                                if (firstMentionedNotice.getReportCount() == 1) {
                                                    messageEntity.setMessageType((byte) 2);
                                                } else if (firstMentionedNotice.getReportCount() == 2) {
                                                    messageEntity.setMessageType((byte) 3);
                                                } else if (firstMentionedNotice.getReportCount() == 3) {
                                                    messageEntity.setMessageType((byte) 4);
                                                } else {
                                                    messageEntity.setMessageType((byte) 1);
                                                }
                                                String senderName = "";
                                                if (noticeGroup != null) {
                                                    try {
                                                        int senderGroupRole = noticeGroup.getProgress();
                                                        String memberAlianName = noticeGroup.getRemark();
                                                        String alaiName = noticeGroup.getExtra();
                                                        Logger.log("jdoe", "rev message memberAlianName=" + memberAlianName + " alaiName=" + alaiName);
                                                        // Sender name rules: the current user's own number
                                                        // shows str262, "0" shows str149, and other senders
                                                        // show the group alias when one is set, otherwise
                                                        // their sender name.
                                                        if (senderGroupRole != 1) {
                                                            if (("" + firstMentionedNotice.getDescription()).trim().equals("" + BusinessLoginActivity.lastTime)) {
                                                                senderName = MyApplication.getInstance().getString(R.string.emergency_str262);
                                                            } else if (("" + firstMentionedNotice.getDescription()).trim().equals("0")) {
                                                                senderName = MyApplication.getInstance().getString(R.string.emergency_str149);
                                                            } else {
                                                                if (alaiName != null && !alaiName.trim().equals("")) {
                                                                    senderName = alaiName + "";
                                                                } else {
                                                                    senderName = firstMentionedNotice.getSenderName() + "";
                                                                }
                                                            }
                                                        } else {
                                                            if (("" + firstMentionedNotice.getDescription()).trim().equals("" + BusinessLoginActivity.lastTime)) {
                                                                senderName = MyApplication.getInstance().getString(R.string.emergency_str262);
                                                            } else if (("" + firstMentionedNotice.getDescription()).trim().equals("0")) {
                                                                senderName = MyApplication.getInstance().getString(R.string.emergency_str149);
                                                            } else {
                                                                senderName = firstMentionedNotice.getSenderName() + "";
                                                                // In role-1 groups the member alias replaces the
                                                                // sender name only for members whose gender value is
                                                                // 0, and never for the current user.
                                                                if (!memberAlianName.equals("") && !firstMentionedNotice.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                                                                    if (allMembers != null && allMembers.size() > 0) {
                                                                        GroupMemberDao2 dao22 = new GroupMemberDao2();
                                                                        ProfileInfo groupMember = dao22.getMember(Constants.account, noticeGroup.getSize() + "", firstMentionedNotice.getDescription() + "");
                                                                        Logger.log("jdoe", "NoticeThread member.isAdmin=" + groupMember.getGender());
                                                                        if (groupMember.getGender() == 0) {
                                                                            senderName = memberAlianName;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                messageEntity.setSenderName(senderName);
                                                Message tmpMessage = new Message();
                                                tmpMessage.getData().putSerializable("messageEntity", messageEntity);
                                                tmpMessage.what = 30;
                                                if (BackgroundViewModel.dialogHandler != null) {
                                                    BackgroundViewModel.dialogHandler.sendMessage(tmpMessage);
                                                }
                                            }

                                        } else if (firstMentionedNotice != null && !firstMentionedNotice.isDeleted() && (!("" + groupId).equals("" + noticeGroupId) && !isSpecialNotice || isSpecialNotice || Constants.isStop || Constants.isScreenLocaked)) {
                                            // This branch is the normal-notice counterpart of the
                                            // one above. The condition parses as (different group
                                            // && !special) || special || isStop ||
                                            // isScreenLocaked, so the popup is skipped only when
                                            // this screen shows the same normal group while the
                                            // app runs unlocked.
                                            MessageEntity messageEntity = new MessageEntity();
                                            messageEntity.setMessageContent("" + firstMentionedNotice.getRemark());
                                            messageEntity.setRead(true);
                                            messageEntity.setDirection(2);
                                            MediaMessage noticeGroup = BackgroundViewModel.noticeGroups.get("" + firstMentionedNotice.getGroupId());
                                            if (noticeGroup != null) {
                                                messageEntity.setRecipient(noticeGroup.getName());
                                            }
                                            messageEntity.setGroupId(noticeGroupId);
                                            if (firstMentionedNotice.getReportCount() == 1) {
                                                messageEntity.setMessageType((byte) 2);
                                            } else if (firstMentionedNotice.getReportCount() == 2) {
                                                messageEntity.setMessageType((byte) 3);
                                            } else if (firstMentionedNotice.getReportCount() == 3) {
                                                messageEntity.setMessageType((byte) 4);
                                            } else {
                                                messageEntity.setMessageType((byte) 1);
                                            }
                                            String senderName = "";
                                            Logger.log("jdoe", "normal group message");
                                            try {
                                                // Normal notices look the sender up in contacts. If
                                                // no contact is found or it has no display name, the
                                                // raw description is shown instead.
                                                if (("" + firstMentionedNotice.getDescription()).trim().equals("0")) {
                                                    senderName = MyApplication.getInstance().getString(R.string.emergency_str149);
                                                } else {
                                                    ContactDao dao = new ContactDao();
                                                    SchoolContact contact2 = null;
                                                    try {
                                                        contact2 = dao.getContact(firstMentionedNotice.getDescription() + "");
                                                    } catch (Exception e) {
                                                    }
                                                    if (contact2 != null && !contact2.getDisplayKey().equals("")) {
                                                        senderName = contact2.getDisplayName();
                                                    }

                                                    if (contact2 == null) {
                                                        senderName = "" + firstMentionedNotice.getDescription();
                                                    } else if (senderName == null || senderName.equals("")) {
                                                        senderName = "" + firstMentionedNotice.getDescription();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                senderName = "";
                                            }
                                            messageEntity.setSenderName(senderName);
                                            Message tmpMessage = new Message();
                                            tmpMessage.getData().putSerializable("messageEntity", messageEntity);
                                            tmpMessage.what = 30;
                                            if (BackgroundViewModel.dialogHandler != null) {
                                                BackgroundViewModel.dialogHandler.sendMessage(tmpMessage);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                    try {
                                        // Notices are saved only after the popups have been
                                        // decided. The list is then rebuilt from the database,
                                        // even when nothing new was saved.
                                        if (newReceivedNotices.size() > 0) {
                                            NoticeDao internalNoticeDao = new NoticeDao();
                                            for (int j = 0; j < newReceivedNotices.size(); j++) {
                                                internalNoticeDao.saveNotice(newReceivedNotices.get(j), newReceivedNotices.get(j).isDeleted());
                                            }
                                            newReceivedNotices.clear();
                                        }
                                        loadGroupNotices(noticeGroupId, noticeGroupType);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // duration moves to the smallest id that case 28 recorded
                                        // for this detail request.
                                        if (fileSizes.get("" + detailId) != null) {
                                            duration = fileSizes.get("" + detailId);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        break;
                    case 30:
                        if (!Constants.isOffline) {
                            loadHistory();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        sendHandler = new Handler() {

            @Override
            @SuppressLint("NewApi")
            public void handleMessage(Message msg) {
                String path;
                String info;
                Logger.log("jdoe", "");
                switch (msg.what) {

                    case 1:// 倒记时
                        long currentTime = System.currentTimeMillis();
                        // Recording is limited to 60 seconds. span is the number of whole seconds
                        // left: started 45500 ms ago gives 60 - 45 = 15.
                        long span = 60 - (currentTime - recordDuration) / 1000;
                        // At zero the recorder stops and the user is asked what to do. Send queues
                        // message 3 with sendType 1 one second later, and Cancel discards the
                        // recording.
                        if (span <= 0) {
                            myDialog.updateRecordTime("0");
                            if (fileUploader != null) {
                                fileUploader.stop();
                                fileUploader = null;
                            }
                            try {
                                if (myDialog != null && myDialog.isShowing()) {
                                    myDialog.dismiss();
                                }
                            } catch (Exception e) {

                            }

                            final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                            builder.setMessage(R.string.RecordVideoActivity_str2);
                            builder.setPositiveButton(R.string.Send,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {

                                            }
                                            if (fileUploader != null) {
                                                fileUploader.stop();
                                                fileUploader = null;
                                            }
                                            Message message = new Message();
                                            message.what = 3;
                                            Bundle data = new Bundle();
                                            data.putString("path", recordFilePath);
                                            data.putByte("sendType", (byte) 1);
                                            data.putString("info", contentEdit.getText().toString());
                                            message.setData(data);
                                            if (sendHandler != null) {
                                                sendHandler.sendMessageDelayed(message, 1000);
                                            }

                                        }
                                    });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {

                                    }
                                    if (fileUploader != null) {
                                        fileUploader.stop();
                                        fileUploader = null;
                                    }
                                }
                            });
                            try {
                                builder.create().show();
                            } catch (Exception e) {

                            }
                        } else {
                            myDialog.updateRecordTime(span + "");
                        }
                        break;
                    case 2:
                        // The recorder is stopped here only while recordState is 1.
                        if (recordState == 1) {
                            if (fileUploader != null) {
                                fileUploader.stop();
                                fileUploader = null;
                            }
                        }
                        break;
                    case 3:
                        Bundle data = msg.getData();
                        double mmId4 = data.getDouble("mmId");
                        byte _sendType4 = data.getByte("sendType");
                        info = data.getString("info");
                        path = data.getString("path");
                        // Offline, every send goes through sendNotice and nothing further happens
                        // here. A new send without a path is dropped.
                        if (com.zallania.jalsatec.utils.Constants.isOffline) {
                            if (mmId4 > 0) {
                                sendNotice(_sendType4, path, info);
                            } else {
                                if (path != null && !path.equals("")) {
                                    sendNotice(_sendType4, path, info);
                                }
                            }
                            return;
                        }
                        IncidentInfo notice = (IncidentInfo) data.getSerializable("InternalNotice");
                        // Resending a text notice (type 4) takes a separate path that uses no file
                        // buffers.
                        if (mmId4 > 0 && _sendType4 == 4) {
                            if (notice != null) {
                                resendTextNotice(notice);
                            }
                            return;
                        }
                        byte[] noticeOwner = new byte[100];
                        byte[] filename = new byte[50];
                        String tempName = new File(path).getName();
                        // The file name is limited to 50 bytes. Longer names keep their last 50
                        // bytes so the extension survives: a 60-byte name keeps bytes 10 to 59.
                        // Unused bytes stay zero.
                        if (tempName.trim().getBytes().length <= 50) {
                            System.arraycopy(tempName.trim().getBytes(), 0, filename, 0,
                                    tempName.trim().getBytes().length);
                        } else {
                            System.arraycopy(
                                    tempName.trim().getBytes(),
                                    tempName.trim().getBytes().length - 50, filename, 0,
                                    50);
                        }

                        // The content is limited to its first 100 bytes. Unused bytes stay zero
                        // and are removed again by trim() when the buffer is turned back into a
                        // String.
                        if (info.trim().getBytes().length > 100) {
                            System.arraycopy(info.trim().getBytes(), 0, noticeOwner, 0, 100);
                        } else {
                            System.arraycopy(info.trim().getBytes(), 0, noticeOwner, 0,
                                    info.trim().getBytes().length);
                        }
                        Logger.log("jdoe", "sendType=" + (int) _sendType4);
                        currentNotice = new IncidentInfo();
                        currentNotice.setRead(false);
                        currentNotice.setStatus(_sendType4);
                        currentNotice.setSender(BusinessLoginActivity.lastTime + "");
                        currentNotice.setDeleted(isSpecialNotice);
                        // A resend keeps its old id and gets level 1. Level 1 later selects
                        // update-in-place instead of insert.
                        if (notice != null) {
                            currentNotice.setLatitude(notice.getLatitude());
                            currentNotice.setLevel(1);
                        } else {
                            // A new send gets a temporary id just above the largest stored one, so
                            // it sorts last, for example 512 becomes 512.0001. The fraction keeps
                            // it apart from the whole-number ids the server assigns in cases 5 and
                            // 6.
                            double maxNoticeId = new NoticeDao().getMaxMmId();
                            maxNoticeId = maxNoticeId + 0.0001;
                            if (notices.size() > 0) {
                                currentNotice.setLatitude(maxNoticeId);
                            } else {
                                currentNotice.setLatitude(maxNoticeId);
                            }

                        }
                        DebugLog.log("jdoe", "what=3 sendNotice mmid=" + currentNotice.getLatitude());

                        currentNotice.setPhotoPath(path);
                        currentNotice.setTimestamp(System.currentTimeMillis() / 1000);
                        int noticeId4 = (int) System.currentTimeMillis();
                        // For a resend the original content bytes are copied in again and the
                        // title becomes the stored URL from the message.
                        if (mmId4 > 0) {
                            try {
                                System.arraycopy(info.getBytes(), 0, noticeOwner, 0,
                                        info.getBytes().length);
                            } catch (Exception e) {

                            }
                            String photoUrl1 = data.getString("url");
                            currentNotice.setTitle("" + photoUrl1);
                        } else {
                            currentNotice.setTitle(noticeId4 + new String(noticeOwner).trim());
                        }
                        noticeId4 = (int) currentNotice.getLatitude();
                        currentNotice.setContent(new String(noticeOwner).trim());
                        currentNotice.setUploaded(true);
                        try {
                            currentNotice.setCategory(Integer.parseInt(groupId));
                        } catch (Exception e) {
                        }

                        if (groupType == 1) {
                            byte[] revs = null;
                            List<Long> revPersons = new ArrayList<Long>();
                            List<byte[]> revPersons2 = new ArrayList<byte[]>();

                            if (mmId4 > 0 && notice != null) {
                                byte[] revByte = notice.getThumbnail();
                                if (isSpecialNotice && revByte != null) {

                                    for (int i = 0; i < revByte.length / 8; i++) {
                                        byte[] tmp = new byte[8];
                                        System.arraycopy(revByte, i * 8, tmp, 0, 8);
                                        long tNum = 0;
                                        tNum = ByteUtil.byteToLong(tmp);
                                        revPersons.add(tNum);
                                        try {
                                            revPersons2.add(ByteUtil.longToByte(tNum));
                                        } catch (Exception e) {
                                        }
                                    }
                                    notice.setTargetIds(revPersons);
                                }
                            } else {
                                // A new send to a type 1 group goes to the members marked active
                                // by the @ selection. Their names, except the current user's, are
                                // joined with commas, for example "A,B".
                                String sendStr = "";
                                for (int i = 0; i < allMembers.size(); i++) {
                                    if (allMembers.get(i).isActive()) {
                                        String memberName = "";
                                        long tmpCurlastTime = 0;
                                        try {
                                            memberName = allMembers.get(i).getName();
                                        } catch (Exception e) {
                                        }
                                        try {
                                            tmpCurlastTime = Long.parseLong(allMembers.get(i).getBio());
                                        } catch (Exception e) {
                                        }
                                        try {
                                            if (!(tmpCurlastTime + "").equals(BusinessLoginActivity.lastTime)) {
                                                if (sendStr.equals("")) {
                                                    sendStr = memberName + "";
                                                } else {
                                                    sendStr = sendStr + "," + memberName;
                                                }
                                            }

                                        } catch (Exception e) {

                                        }
                                        revPersons.add(tmpCurlastTime);
                                        revPersons2.add(ByteUtil.longToByte(tmpCurlastTime));
                                    }
                                }
                                currentNotice.setReceiverNames(sendStr);
                            }
                            Logger.log("jdoe", "revs.size()=" + revPersons.size() + "revShortNum=" + lastClickTime2);
                            // When nobody is selected, the notice goes to the sender of the notice
                            // last replied to (lastClickTime2). If isBackPressed is set, -1 is
                            // appended. Long-press case 10 reads the pair [id, -1] as a reply
                            // addressed to the alias in attachment's remark.
                            if (revPersons.size() == 0) {
                                if (lastClickTime2 != 0) {
                                    String tmpName = "";
                                    for (int i = 0; i < allMembers.size(); i++) {
                                        if (allMembers.get(i).getBio().equals("" + lastClickTime2)) {
                                            try {
                                                tmpName = allMembers.get(i).getName();
                                            } catch (Exception e) {
                                                tmpName = "";
                                            }
                                            break;

                                        }
                                    }
                                    currentNotice.setReceiverNames(tmpName);
                                    byte[] tmpRevByte = ByteUtil.longToByte(lastClickTime2);
                                    revPersons.add(lastClickTime2);
                                    revPersons2.add(tmpRevByte);
                                    if (isBackPressed) {
                                        isBackPressed = false;
                                        revPersons.add((long) -1);
                                        tmpRevByte = ByteUtil.longToByte(-1L);
                                        revPersons2.add(tmpRevByte);
                                    }

                                }
                            }
                            currentNotice.setTargetIds(revPersons);
                            // 8 bytes per receiver. With no receivers the thumbnail is left unset.
                            revs = new byte[revPersons2.size() * 8];
                            for (int i = 0; i < revPersons2.size(); i++) {
                                System.arraycopy(revPersons2.get(i), 0, revs, i * 8, 8);
                            }
                            if (revPersons2.size() > 0) {
                                currentNotice.setThumbnail(revs);
                            }

                        }
                        // The JNI call returns a request sequence. memberMap keys the notice by it
                        // so that the replies in cases 5, 6, 8, 9, 13 and 25 can find it.
                        if (!isSpecialNotice) {
                            int noticeSendResult = JniRequestSender.msgProxy
                                    .mm_notice_send_req(_sendType4, noticeOwner, filename);
                            currentNotice.setSeq(noticeSendResult);
                            memberMap.put("" + noticeSendResult,
                                    currentNotice);
                        } else {
                            Logger.log("jdoe", "special_mm_notice_send_req1");
                            int noticeSendResult = JniRequestSender.msgProxy
                                    .special_mm_notice_send_req(Integer.parseInt(groupId), _sendType4, noticeOwner, filename, 0, null);
                            currentNotice.setSeq(noticeSendResult);
                            memberMap.put("" + noticeSendResult,
                                    currentNotice);
                        }
                        // Level 1 marks a resend: the old list entry is replaced and the database
                        // row is updated. Level 2 marks a send in progress. Case 9 sets 0 on
                        // success, and failures set 1.
                        if (currentNotice.getLevel() == 1) {
                            try {
                                for (int i = notices.size() - 1; i >= 0; i--) {
                                    if (notices.get(i).getLatitude() == currentNotice.getLatitude()) {
                                        notices.remove(i);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            currentNotice.setLevel(2);
                            new NoticeDao().updateNotice(
                                    currentNotice, isSpecialNotice);
                            notices.add(currentNotice);
                            noticeAdapter.notifyDataSetChanged();
                            //滚动到列表底部
                            noticeListView.setSelection(noticeAdapter.getCount());

                        } else {
                            currentNotice.setLevel(2);
                            new NoticeDao().saveNotice(currentNotice, isSpecialNotice);
                            notices.add(currentNotice);
                            noticeAdapter.notifyDataSetChanged();
                            //滚动到列表底部
                            noticeListView.setSelection(noticeAdapter.getCount());
                        }
                        // The draft for this group is dropped after sending. Special drafts are
                        // keyed "<groupId>_special" and normal ones by the bare group id.
                        if (isSpecialNotice) {
                            drafts.remove(groupId + "_special");
                        } else {
                            drafts.remove("" + groupId);
                        }
                        try {
                            // Sending clears the @ selection so the next notice does not reuse it.
                            if (atCount > 0) {
                                atCount = 0;
                                draftText = "";

                                for (int i = 0; i < allMembers.size(); i++) {
                                    allMembers.get(i).setActive(false);
                                }
                                contentEdit.setText("");
                            } else {
                                contentEdit.setText("");
                            }
                            if (isSpecialNotice && groupType == 1) {
                                if (attachment != null && attachment.getRemark().equals("")) {
                                    hintView.setText(getString(R.string.include_chat_bottom_str1));
                                } else {
                                    hintView.setText("");
                                }
                            } else {
                                hintView.setText("");
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case 4:

                        break;
                    case 5:
                        Bundle revState = msg.getData();
                        byte noticeReceiptState = revState.getByte("result");
                        int noticeId = revState.getInt("time");
                        int currentNoticeSeq4 = revState.getInt("seq");
                        int groupId2 = revState.getInt("id");
                        // Reply to a text send. Unknown sequences, for example from a notice sent
                        // on another screen, are ignored.
                        IncidentInfo notice5 = memberMap.get("" + currentNoticeSeq4);
                        if (notice5 == null) {
                            return;
                        }
                        // On success the server time, order and id replace the temporary values
                        // and the level becomes 0. On failure the level becomes 1, and the time is
                        // replaced only when the reply carries a positive one.
                        if (noticeReceiptState == 1) {
                            notice5.setTimestamp(noticeId);
                            notice5.setOrder(groupId2);
                            notice5.setLatitude(groupId2);
                            notice5.setLevel(0);
                            new NoticeDao().updateNotice(notice5, notice5.isDeleted());
                            // The list changes only when the notice belongs to the group and kind
                            // shown here. While the list still holds the same object as memberMap,
                            // the search finds it by its new id and re-adding moves it to the end.
                            if ((notice5.isDeleted() && isSpecialNotice && ("" + notice5.getGroupId()).equals(groupId)) || (!notice5.isDeleted() && !isSpecialNotice && ("" + notice5.getGroupId()).equals(groupId))) {
                                try {
                                    for (int i = notices.size() - 1; i >= 0; i--) {
                                        if (notices.get(i).getLatitude() == notice5.getLatitude()) {
                                            notices.remove(i);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                notices.add(notice5);
                                noticeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (noticeId > 0) {
                                notice5.setTimestamp(noticeId);
                            }
                            notice5.setLevel(1);
                            new NoticeDao().updateNotice(notice5, notice5.isDeleted());
                            if ((notice5.isDeleted() && isSpecialNotice && ("" + notice5.getGroupId()).equals(groupId)) || (!notice5.isDeleted() && !isSpecialNotice && ("" + notice5.getGroupId()).equals(groupId))) {
                                try {
                                    for (int i = notices.size() - 1; i >= 0; i--) {
                                        if (notices.get(i).getLatitude() == notice5.getLatitude()) {
                                            notices.remove(i);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                notices.add(notice5);
                                noticeAdapter.notifyDataSetChanged();
                            }

                        }
                        if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                            if (InternalNoticeActiviy.handler != null) {
                                InternalNoticeActiviy.handler.sendEmptyMessage(7);
                            }
                        }
                        break;
                    case 6:
                        Bundle data2 = msg.getData();
                        byte noticeReceiptState2 = data2.getByte("result");
                        // Reply to a file send. urlBytes holds the upload target, and the result
                        // byte decides between upload and failure.
                        byte[] commandObj2 = data2.getByteArray("urlBytes");
                        byte[] commandID2 = data2.getByteArray("sendTokenBytes");
                        double mmId = data2.getDouble("id");
                        int timestamp2 = data2.getInt("time");
                        final int currentNoticeSeq2 = data2.getInt("seq");
                        IncidentInfo notice2 = memberMap.get("" + currentNoticeSeq2);
                        if (notice2 == null) {
                            return;
                        }
                        if (timestamp2 > 0) {
                            notice2.setTimestamp(timestamp2);
                        }
                        // The server id is stored both as order (int) and as the notice id
                        // (double).
                        int orderId2 = (int) mmId;
                        notice2.setOrder(orderId2);
                        notice2.setLatitude(mmId);
                        DebugLog.log("jdoe", "mm_sendnoticeres isSpecialNotice=" + isSpecialNotice + "noticeId=" + notice2.getGroupId() + "groupId=" + groupId + "id=" + mmId);
                        ByteUtil b = new ByteUtil();
                        if (noticeReceiptState2 == 1) {
                            new NoticeDao().updateNotice(notice2, notice2.isDeleted());
                            if ((notice2.isDeleted() && isSpecialNotice && ("" + notice2.getGroupId()).equals("" + groupId)) || (!notice2.isDeleted() && !isSpecialNotice && ("" + notice2.getGroupId()).equals("" + groupId))) {
                                try {
                                    for (int i = notices.size() - 1; i >= 0; i--) {
                                        if (notices.get(i).getLatitude() == notice2.getLatitude()) {
                                            notices.get(i).setTimestamp(timestamp2);
                                            notices.get(i).setOrder(orderId2);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                if (noticeAdapter != null) {
                                    noticeAdapter.notifyDataSetChanged();
                                }
                            }
                            String commandIDStr = ByteUtil.byteArrayToString(commandObj2);
                            String photostr = notice2.getPhotoPath() + "";
                            File originalUploadFile = null;
                            boolean isFileExists = true;
                            try {
                                originalUploadFile = new File(photostr);
                                isFileExists = originalUploadFile.exists();
                                // If the local file no longer exists, the send is marked failed
                                // through message 13, a toast is shown, and the upload never
                                // starts.
                                if (!isFileExists) {
                                    //文件已经不存在了
                                    extraInfo.remove("" + notice2.getLatitude());
                                    if (sendHandler != null) {
                                        Message message = new Message();
                                        message.what = 13;
                                        try {
                                            message.getData().putInt("seq", currentNoticeSeq2);
                                        } catch (Exception e) {

                                        }
                                        sendHandler.sendMessage(message);
                                    }
                                    Toast.makeText(InternalNoticeSendActivity.this,
                                            R.string.emergency_str226,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (Exception e) {
                                isFileExists = false;
                            }
                            lastProgressTime = 0;
                            File uploadFile = new File(photostr);
                            File tmpFile = new File(Constants.getSDPath()
                                    + "/JalsaTec/Temp/"
                                    + System.currentTimeMillis());
                            boolean isEncryptFile = false;
                            try {
                                // Only whether the file is encrypted is passed on to the uploader,
                                // through setNeedDecrypt.
                                if (CryptoHelper.isEncryptedFile(uploadFile)) {
                                    isEncryptFile = true;
                                    CryptoHelper.decryptFile(uploadFile, tmpFile);
                                    tmpFile.delete();
                                    isEncryptFile = true;
                                } else {
                                    isEncryptFile = false;
                                }
                            } catch (Exception e) {
                                Logger.log("jdoe", "UpFileSocket error1=" + e.toString() + "isEncryptFile=" + isEncryptFile);
                            }
                            // The extras array [seq, groupId] comes back as list[0] and list[1] in
                            // every callback.
                            new MyRetrofitUtils.Builder()
                                    .setSrcUrl(commandIDStr)
                                    .setDesFilePath(photostr)
                                    .setNeedDecrypt(isEncryptFile)
                                    .setUploadContentType("application/octet-stream")
                                    .create()
                                    .aSyncUploadFile(new MyRetrofitUtils.ObjectUploadListener() {
                                @Override
                                public void uploadFailed(Object... list) {
                                    int noticeInfoIndex = (int) list[0];
                                    String revGroupId = (String) list[1];
                                    IncidentInfo notice = memberMap.get("" + noticeInfoIndex);
                                    if (notice != null) {
                                        if (extraInfo != null) {
                                            extraInfo.remove("" + notice.getLatitude());
                                        }

                                    }
                                    if (sendHandler != null) {
                                        // Callbacks for a group that is no longer shown post
                                        // nothing to this screen.
                                        if (groupId.equals(revGroupId)) {
                                            Message message = new Message();
                                            message.what = 13;
                                            try {
                                                message.getData().putInt("seq", noticeInfoIndex);
                                            } catch (Exception e) {

                                            }
                                            sendHandler.sendMessage(message);
                                        }
                                    }
                                }

                                @Override
                                public void uploadProgress(float progress, Object... list) {
                                    int noticeInfoIndex = (int) list[0];
                                    String revGroupId = (String) list[1];
                                    IncidentInfo notice = memberMap.get("" + noticeInfoIndex);
                                    if (notice != null) {
                                        if (extraInfo != null) {
                                            // extraInfo maps the notice id, as a string, to a
                                            // whole upload percentage. It is cleared on success or
                                            // failure.
                                            extraInfo.put("" + notice.getLatitude(), "" + (int) progress);
                                            notice.setUpdateTime((long) progress);
                                            if (revGroupId != null) {
                                                if (("" + notice.getGroupId()).equals(revGroupId)) {
                                                    if (noticeAdapter != null) {
                                                        if (groupId.equals(revGroupId)) {
                                                            long nowTime = System.currentTimeMillis();
                                                            // The list is redrawn at most once every 3000 ms
                                                            // during an upload.
                                                            if ((nowTime - lastProgressTime) > 3000) {
                                                                lastProgressTime = System.currentTimeMillis();
                                                                if (sendHandler != null) {
                                                                    sendHandler.sendEmptyMessage(26);
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }

                                @Override
                                public void uploadSuccess(String response, Object... list) {
                                    int noticeInfoIndex = (int) list[0];
                                    String revGroupId = (String) list[1];
                                    String returnStr = "";
                                    IncidentInfo notice = memberMap.get("" + noticeInfoIndex);
                                    if (notice != null) {
                                        if (extraInfo != null) {
                                            extraInfo.remove("" + notice.getLatitude());
                                        }

                                    }
                                    // The response may wrap the JSON in brackets. For example,
                                    // "[{"result":1}]" is cut down to {"result":1}.
                                    if (response != null && response.indexOf("[") >= 0) {
                                        String jsonStr = response.substring(response.indexOf("[") + 1,
                                                response.lastIndexOf("]"));
                                        try {
                                            JSONObject jsonUpRes = new JSONObject(
                                                    jsonStr);
                                            returnStr = jsonUpRes.get("result")
                                                    .toString();
                                        } catch (Exception e) {
                                            DebugLog.log("jdoe",
                                                    "upfileThread JSONObject error="
                                                            + e.toString());
                                        }
                                    } else {
                                        try {
                                            JSONObject jsonUpRes = new JSONObject(
                                                    response);
                                            returnStr = jsonUpRes.get("result")
                                                    .toString();
                                        } catch (Exception e) {
                                            DebugLog.log("jdoe",
                                                    "upfileThread JSONObject error="
                                                            + e.toString());
                                        }
                                    }
                                    Logger.log("cg", "upfileThread groupId="
                                            + groupId + " revgroupId=" + revGroupId + " result="
                                            + returnStr + " seq=" + noticeInfoIndex);
                                    // A result other than "1", including a response that cannot be
                                    // parsed, counts as failure (13). "1" moves on to the send-out
                                    // step (8).
                                    if (!returnStr.equals("1")) {
                                        if (sendHandler != null && groupId.equals(revGroupId)) {
                                            Message message = new Message();
                                            message.what = 13;
                                            try {
                                                message.getData().putInt("seq", noticeInfoIndex);
                                            } catch (Exception e) {

                                            }
                                            sendHandler.sendMessage(message);
                                        }
                                    } else if (sendHandler != null && groupId.equals(revGroupId)) {
                                        Message message = new Message();
                                        message.what = 8;
                                        try {
                                            message.getData().putInt("seq", noticeInfoIndex);
                                        } catch (Exception e) {

                                        }
                                        sendHandler.sendMessage(message);
                                    }
                                }
                            }, new Serializable[]{currentNoticeSeq2, "" + groupId});
                        } else {
                            // The server refused the file: the level becomes 1 and any upload
                            // progress is cleared.
                            notice2.setLevel(1);
                            new NoticeDao().updateNoticeStatus(notice2);
                            if ((notice2.isDeleted() && isSpecialNotice && ("" + notice2.getGroupId()).equals(groupId)) || (!notice2.isDeleted() && !isSpecialNotice && ("" + notice2.getGroupId()).equals(groupId))) {
                                try {
                                    for (int i = notices.size() - 1; i >= 0; i--) {
                                        if (notices.get(i).getLatitude() == notice2.getLatitude()) {
                                            notices.get(i).setLevel(1);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                if (noticeAdapter != null) {
                                    noticeAdapter.notifyDataSetChanged();
                                }
                                extraInfo.remove("" + notice2.getLatitude());
                            }
                            if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                                if (InternalNoticeActiviy.handler != null) {
                                    InternalNoticeActiviy.handler.sendEmptyMessage(7);
                                }
                            }

                        }
                        break;
                    case 7:
                        Bundle progressBundle = msg.getData();
                        int currentProgress = progressBundle.getInt("progressPercent", 0);
                        break;
                    case 8://发送小视频或者音频成功
                        Bundle videoBundle = msg.getData();
                        int currentNoticeSeq = videoBundle.getInt("seq");
                        IncidentInfo notice8 = memberMap.get("" + currentNoticeSeq);
                        if (notice8 == null) {
                            return;
                        }
                        int noticeServerIdTmp8 = (int) notice8.getGroupId();
                        byte[] groupIdByteTmp8 = ByteUtil.int2byte(noticeServerIdTmp8);

                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        int noticeId8 = notice8.getOrder();
                        DebugLog.log("jdoe", "isSpecialNotice=" + notice8.isDeleted() + "noticeId=" + noticeId8 + "groupId=" + noticeServerIdTmp8);
                        if (!notice8.isDeleted()) {
                            Logger.log("jdoe", "noticeId=" + noticeId8);
                            // A normal notice is confirmed with its server notice id (kept in
                            // order) and the 4-byte group id.
                            int tmpSequenceNum = JniRequestSender.msgProxy.mm_notice_send_out_info(noticeId8, 1,
                                    groupIdByteTmp8);
                            // The confirm call issues a new request sequence. The notice is
                            // re-keyed under it so the reply handled in case 9 can find it.
                            memberMap.remove("" + currentNoticeSeq);
                            notice8.setSeq(tmpSequenceNum);
                            memberMap.put("" + tmpSequenceNum, notice8);
                        } else {
                            byte[] groupIdByte = ByteUtil.int2byte(noticeServerIdTmp8);
                            byte[] noticeIdByte = ByteUtil.int2byte(noticeId8);
                            List<byte[]> receivers2 = new ArrayList<byte[]>();
                            List<Long> receivers = new ArrayList<Long>();
                            MediaMessage mediaMessage = BackgroundViewModel.specialNoticeGroups.get("" + notice8.getGroupId());
                            // Without the group record the role byte cannot be filled in. The send
                            // is marked failed through message 13 and stops here.
                            if (mediaMessage == null) {
                                extraInfo.remove("" + notice8.getLatitude());
                                if (sendHandler != null) {
                                    Message message = new Message();
                                    message.what = 13;
                                    try {
                                        message.getData().putInt("seq", currentNoticeSeq);
                                    } catch (Exception e) {

                                    }
                                    sendHandler.sendMessage(message);
                                }
                                return;
                            }
                            DebugLog.log("jdoe", "mm_notice_info getGroupRole=" + mediaMessage.getProgress());
                            // Receivers are read back from the thumbnail only when the group
                            // record's progress value is 1. For any other value the list stays
                            // empty, so the count is 0 and the flag byte is 0.
                            if (mediaMessage.getProgress() == 1) {
                                byte[] revByte = notice8.getThumbnail();
                                if (notice8.isDeleted() && revByte != null) {

                                    for (int i = 0; i < revByte.length / 8; i++) {
                                        byte[] tmp = new byte[8];
                                        System.arraycopy(revByte, i * 8, tmp, 0, 8);
                                        long tNum = ByteUtil.byteToLong(tmp);
                                        receivers.add(tNum);
                                        try {
                                            receivers2.add(ByteUtil.longToByte(tNum));
                                        } catch (Exception e) {
                                        }
                                    }
                                    notice8.setTargetIds(receivers);
                                }
                            }
                            // The flag is 1 exactly when at least one receiver is listed.
                            byte isAdmin = (byte) (receivers2.size() == 0 ? 0 : 1);
                            byte groupRole = (byte) mediaMessage.getProgress();
                            byte[] targetsStrBytes = new byte[1];
                            targetsStrBytes[0] = groupRole;

                            byte atOne[] = new byte[]{isAdmin};//是否需要@回复人信息
                            byte[] allActiveMembers = ByteUtil.int2byte(receivers2.size());//接收人数量
                            int receiverCount = receivers2.size();
                            byte[] actives = new byte[receiverCount * 8];
                            for (int i = 0; i < receiverCount; i++) {
                                // Only the first 4 bytes of each 8-byte receiver value are copied
                                // into its slot. The other 4 bytes of the slot stay zero.
                                System.arraycopy(receivers2.get(i), 0, actives, i * 8, 4);
                            }
                            // Byte layout of the special send-out request. Offsets 0-3 hold the
                            // group id, 4-7 the notice id, 8 the group role, 9 the flag that
                            // receivers follow, 10-13 the receiver count, and from 14 on there is
                            // one 8-byte slot per receiver. Example: 2 receivers give 14 + 2 * 8 =
                            // 30 bytes.
                            byte[] result = new byte[receiverCount * 8 + 14];
                            System.arraycopy(groupIdByte, 0, result, 0, 4);
                            System.arraycopy(noticeIdByte, 0, result, 4, 4);
                            System.arraycopy(targetsStrBytes, 0, result, 8, 1);
                            System.arraycopy(atOne, 0, result, 9, 1);

                            System.arraycopy(allActiveMembers, 0, result, 10, 4);
                            System.arraycopy(actives, 0, result, 14, receiverCount * 8);
                            Logger.log("jdoe", "special_mm_notice_send_out_info groupType=" + groupType);
                            // As in the normal branch, the notice is re-keyed under the sequence
                            // this call returns.
                            int tmpSequenceNum = JniRequestSender.msgProxy.special_mm_notice_send_out_info(result.length, result);
                            memberMap.remove("" + currentNoticeSeq);
                            notice8.setSeq(tmpSequenceNum);
                            memberMap.put("" + tmpSequenceNum, notice8);
                        }

                        break;
                    case 9:
                        Bundle data9 = msg.getData();
                        byte noticeReceiptState9 = data9.getByte("result");
                        int timestamp9 = data9.getInt("time");
                        int currentNoticeSeq9 = data9.getInt("seq");
                        // Reply to the send-out step. The memberMap entry is removed whether it
                        // succeeded or failed.
                        IncidentInfo notice9 = memberMap.get("" + currentNoticeSeq9);
                        if (notice9 == null) {
                            return;
                        }
                        if (timestamp9 > 0) {
                            notice9.setTimestamp(timestamp9);
                        }
                        // Success gives level 0 and failure gives level 1, in the list entry with
                        // the same id and in the database.
                        if (noticeReceiptState9 == 1) {
                            try {
                                for (int i = notices.size() - 1; i >= 0; i--) {
                                    if (notices.get(i).getLatitude() == notice9.getLatitude()) {
                                        notices.get(i).setLevel(0);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            notice9.setLevel(0);
                            new NoticeDao().updateNoticeStatus(notice9);
                            memberMap.remove("" + currentNoticeSeq9);
                            if (noticeAdapter != null) {
                                noticeAdapter.notifyDataSetChanged();
                            }

                        } else {
                            try {
                                for (int i = notices.size() - 1; i >= 0; i--) {
                                    if (notices.get(i).getLatitude() == notice9.getLatitude()) {
                                        notices.get(i).setLevel(1);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            notice9.setLevel(1);
                            new NoticeDao().updateNoticeStatus(notice9);
                            memberMap.remove("" + currentNoticeSeq9);
                            noticeAdapter.notifyDataSetChanged();
                        }
                        if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                            if (InternalNoticeActiviy.handler != null) {
                                InternalNoticeActiviy.handler.sendEmptyMessage(7);
                            }
                        }
                        break;
                    case 10:
                        break;
                    case 11:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 12:
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                        break;
                    case 13:
                        int pos = msg.getData().getInt("seq");
                        // Failure marker. The memberMap entry is kept, so case 25 can still resend
                        // the notice by its sequence.
                        IncidentInfo notice12 = memberMap.get("" + pos);
                        if (notice12 == null) {
                            return;
                        }
                        notice12.setLevel(1);
                        new NoticeDao().updateNoticeStatus(notice12);
                        try {
                            for (int i = notices.size() - 1; i >= 0; i--) {
                                if (notices.get(i).getLatitude() == notice12.getLatitude()) {
                                    notices.get(i).setLevel(1);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                            if (InternalNoticeActiviy.handler != null) {
                                InternalNoticeActiviy.handler.sendEmptyMessage(7);
                            }
                        }
                        break;
                    case 14:
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 15:
                        break;
                    case 16:
                        break;
                    case 17://禁言
                        Toast.makeText(InternalNoticeSendActivity.this, R.string.ORGNOTICE_emergency_str235, Toast.LENGTH_SHORT).show();
                        break;
                    case 18:
                        break;
                    case 19:
                        // In emergency mode this menu does not open.
                        if (BusinessMainActivity.isEmergency) {
                            return;
                        }
                        final IncidentInfo notice19 = (IncidentInfo) msg.getData().getSerializable("notice");
                        String[] menuItems19 = getResources().getStringArray(R.array.emergency_array10);
                        AlertDialog.Builder builder19 = new AlertDialog.Builder(
                                InternalNoticeSendActivity.this);
                        builder19.setItems(menuItems19,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        if (chatMoreShown) {
                                            chatMoreLayout.setVisibility(View.GONE);
                                            chatMoreShown = false;
                                        }
                                        new NoticeDao().deleteNotice(
                                                notice19, isSpecialNotice);
                                        notices.remove(notice19);
                                        noticeAdapter.notifyDataSetChanged();
                                        // Only notices that are not marked uploaded have a local
                                        // attachment to remove.
                                        if (!notice19.isUploaded()) {
                                            String oldReportPhotoPath = entryName(Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account
                                                    + "/organization/"
                                                    + Constants.account
                                                    + "/notice/download/"
                                                    + groupId, BusinessLoginActivity.lastTime + "_", notice19.getPhotoPath());
                                            String fileName = Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account
                                                    + "/organization/"
                                                    + Constants.account
                                                    + "/notice/download/"
                                                    + groupId
                                                    + "/"
                                                    + BusinessLoginActivity.lastTime
                                                    + "_"
                                                    + oldReportPhotoPath;
                                            File attachFile = new File(
                                                    fileName);
                                            if (attachFile.exists()) {
                                                attachFile.delete();
                                            }
                                        }
                                    }
                                });
                        builder19.show();
                        break;
                    case 20:
                        try {
                            if (noticeListView != null || downloading) {
                                noticeAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 21:
                        try {
                            noticeAdapter.notifyDataSetChanged();
                            //滚动到列表底部
                            noticeListView.setSelection(noticeAdapter.getCount());
                        } catch (Exception e) {
                        }
                        break;
                    case 22:
                        IncidentInfo notice22 = (IncidentInfo) msg.getData().get("internalNotice");
                        if (notice22 != null) {
                            notices.add(notice22);
                        }
                        Logger.log("jdoe", "historyNoticeListView.getLastVisiblePosition()=" + noticeListView.getLastVisiblePosition() + "size=" + (notices.size() - 2));
                        boolean lastVisible = false;
                        // The list stays pinned to the bottom only if the user was looking at the
                        // row before the new one. The comparison is made after the add, with size
                        // - 2.
                        if (noticeListView.getLastVisiblePosition() == (notices.size() - 2)) {
                            lastVisible = true;
                        }
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        //滚动到列表底部
                        if (lastVisible) {
                            if (noticeListView != null && noticeAdapter.getCount() - 1 > 0) {
                                noticeListView.setSelection(noticeAdapter.getCount());
                            }
                        }
                        break;
                    case 23:
                        // The soft keyboard is toggled once, guarded by a static flag.
                        if (!isSoftInputShown) {
                            isSoftInputShown = true;
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                    case 24:
                        if (myDialog != null && myDialog.isShowing()) {
                            if (fileUploader != null) {
                                fileUploader.stop();
                                fileUploader = null;
                            }
                            try {
                                if (myDialog.isShowing()) {
                                    myDialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                            final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                            builder.setMessage(R.string.mic_error);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setTitle(R.string.mic_error_title);
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                        break;
                    case 25:
                        int seq25 = msg.getData().getInt("seq");
                        IncidentInfo notice25 = memberMap.get("" + seq25);
                        if (notice25 != null) {
                            resendNotice(notice25);
                        }
                        break;
                    case 26:
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 27:
                        reloadNotices();
                        break;
                    case 28:
                        try {
                            Logger.log("jdoe", "read messages timeout" + isFinishing() + " isReadingMessages=" + isInputMode);
                            if (!isFinishing()) {
                                if (attachment != null && noticeListView.isRefreshing()) {
                                    // Read timeout: if the list is still refreshing, server
                                    // reading is abandoned and the locally stored notices are
                                    // shown. Type 1 is normal and type 2 is special.
                                    int readGroupType = !isSpecialNotice ? 1 : 2;
                                    isInputMode = false;
                                    loadGroupNotices(attachment.getSize(), readGroupType);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 29:
                        break;
                    case 30:
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Gives back the file name to place after prefix inside dir. The name is returned as given
     * only when dir + "/" + prefix + name, after canonical resolution, still lies under dir.
     * Otherwise, or when resolution throws an IOException, only the name's last path element is
     * returned. Example: prefix "7_" and name "a/../../../c.mp4" resolve above dir, so "c.mp4"
     * comes back. A null name gives null.
     */
    private static String entryName(String dir, String prefix, String name) {
        if (name == null) {
            return null;
        }
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, prefix + name).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator makes the prefix test match whole directory names. Without
            // it, a base of "/sd/n" would also accept "/sd/n2/x".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Both paths are canonical at this point, so ".." segments and symbolic links are
            // already resolved and a plain string prefix test is enough.
            if (target.getPath().startsWith(basePath)) {
                return name;
            }
        } catch (IOException e) {
        }
        return new File(name).getName();
    }

}
