package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.TextServicesManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.service.AudioPlayerService;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.Mydialog;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.CameraRecorder;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NoticeCleanupTask;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import logging.DebugLog;
import logging.Logger;

@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {
    /**
     * Must hold digits, because it is passed to Integer.parseInt and Long.parseLong. onCreate
     * turns null into "0", but an empty string is not replaced.
     */
    public static String groupId = "";
    public static boolean isSpecialNotice;
    public static int groupType;
    public static List<IncidentInfo> groupMembers = new ArrayList<>();
    public static List<ProfileInfo> allMembers = new ArrayList<>();
    public static boolean hasAttachment;
    public static boolean softInputShown;
    public static int fileCount;
    public static int mediaCount;
    public static int noticeCount;
    public final int chatType;
    final int noticeType;
    final int finalFlagO;
    final int finalFlagP;
    final int codeDefault;
    final int codeSendAudio;
    final int cancelCode;
    MediaMessage attachment;
    PullToRefreshListView noticeListView;
    List<IncidentInfo> notices;
    ReceiveInternalNoticeAdapter noticeAdapter;
    TextView hintView;
    View emojiView, extraViewA;
    View extraView;
    LinearLayout chatMoreLayout;
    EditText contentEdit;
    Mydialog myDialog;
    int pageCount;
    long duration;
    boolean isBackPressed;
    boolean isInputMode;
    boolean isOnRestart;
    boolean isLoaded;
    CameraRecorder fileUploader;
    long lastLoadTime;
    boolean isCanceled;
    boolean isFinished;
    boolean chatMoreShown;
    boolean audioStopped;
    FrameLayout bottomFrameLayout;
    long minNoticeSenderTime;
    private SpellCheckerSession spellSession;
    int currentMsgSeq;
    int inputType;
    boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_notice_send_activity);

        isLoaded = true;
        softInputShown = true;
        isCanceled = true;
        isSpecialNotice = false;
        hasAttachment = false;
        JNIMsgProxy.isPanicBroadcastSendBusy = false;
        groupMembers.clear();
        Constants.isStop = false;
        // onStop compares Constants.mContext with this class to tell whether another screen has
        // taken over.
        Constants.mContext = this;
        audioStopped = true;
        initViews2();
        bindListeners();
        initViews();

        JniRequestSender.currentActivity = "InternalNoticeActiviy";
        isFinished = false;
        if (groupId == null) {
            groupId = "0";
        }

        if (!Constants.isOffline) {
            if (!isSpecialNotice) {
                GroupMemberDB groupMemberDB = new GroupMemberDB();
                // Group details are requested from the server only when no member rows are stored
                // locally for this account and group.
                int s = groupMemberDB.getMemberCount(Constants.account, "" + groupId);
                if (s == 0) {
                    DebugLog.log("internal_notice_group_details_req", "groupId=" + groupId);
                    JniRequestSender.msgProxy.internal_notice_group_details_req(Integer.parseInt(groupId));
                }
            }
        }

        restoreDraft();

        // The hint appears only for a special notice in group type 1 whose attachment has empty
        // content.
        if (isSpecialNotice && groupType == 1 && attachment != null && attachment.getContent().equals("")) {
            hintView.setText(getString(R.string.include_chat_bottom_str1));
        } else {
            hintView.setText("");
        }

        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        // fileCount receives the display width in pixels and mediaCount the height.
        fileCount = localDisplayMetrics.widthPixels;
        mediaCount = localDisplayMetrics.heightPixels;
        if (!Constants.isOffline) {
            isInputMode = true;
            if (isSpecialNotice) {
                // Notice kind 2 marks special notices and 1 normal ones. The same codes are used
                // by updateReadNoticeId and refreshNotices.
                currentMsgSeq = NoticeSender.requestNoticeHistory(Long.parseLong(groupId), 2, 0, 20);
            } else {
                currentMsgSeq = NoticeSender.requestNoticeHistory(Long.parseLong(groupId), 1, 0, 20);
            }
        }

        TaskHandler.handleEvent(-1038);
    }

    @Override
    protected void onDestroy() {
        Constants.deleteAllTempFile();
        isBackPressed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // onResume opens a new session each time, so the one from the last resume is closed here.
        if (spellSession != null) {
            spellSession.close();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean getPermission;
        Logger.log("NoticeDebug", "onRequestPermissionsResult");
        // grantResults entries other than 0 (PERMISSION_GRANTED) clear getPermission. That flag is
        // only logged: codes 1 (video), 2 (audio) and 3 (picture) run their action whatever was
        // granted. An empty result array runs nothing.
        if (grantResults.length > 0 && requestCode == 1) {
            getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    getPermission = false;
                }
            }
            Logger.log("NoticeDebug", "video onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
            startRecordVideo();
        } else if (grantResults.length > 0 && requestCode == 2) {
            getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    getPermission = false;
                }
            }
            Logger.log("NoticeDebug", "audio onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
            confirmAudioSend();
        } else if (grantResults.length > 0 && requestCode == 3) {
            getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    getPermission = false;
                }
            }
            Logger.log("NoticeDebug", "takePic onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
            startTakePic();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        isFinished = false;

        audioStopped = true;
        Constants.mContext = this;
        Constants.isStop = false;
        isOnRestart = true;
        super.onRestart();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        Constants.deleteTempExtDir();
        // Marks everything up to the newest stored notice of this group as read. onStop repeats
        // this on the way out.
        if (isSpecialNotice) {
            NoticeDao noticeDao = new NoticeDao();
            long max_noticeId = noticeDao.getMaxNoticeId(groupId, isSpecialNotice);
            NoticeSender.updateReadNoticeId(Long.parseLong(groupId), 2, max_noticeId);
        } else {
            NoticeDao noticeDao = new NoticeDao();
            long max_noticeId = noticeDao.getMaxNoticeId(groupId, isSpecialNotice);
            NoticeSender.updateReadNoticeId(Long.parseLong(groupId), 1, max_noticeId);
        }
        // Any failure creating the spell checker session is ignored. onPause checks spellSession
        // for null before closing it.
        try {
            TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            spellSession = tsm.newSpellCheckerSession(null, null, this, true);

        } catch (Exception ex) {

        }
        DebugLog.log("NoticeDebug", "InternalNoticeSendActivity onResume");

        try {
            final View decorView = getWindow().getDecorView();
            decorView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            decorView.getWindowVisibleDisplayFrame(r);
                            // Example: a 2000 px window with a 1700 px visible frame gives 0.85,
                            // so softInputShown is true. With the keyboard covering 800 px,
                            // 1200/2000 = 0.6 gives false. The double cast means a zero height
                            // gives Infinity or NaN rather than an exception.
                            int heightDiff = r.bottom - r.top;
                            // A visible frame above 80% of the window height means the soft keyboard is hidden
                            if (((double) heightDiff / decorView.getHeight()) > 0.80) {
                                softInputShown = true;
                            } else {
                                softInputShown = false;
                            }
                            Logger.log("NoticeDebug", "isHidden=" + softInputShown);
                        }
                    });
        } catch (Exception ex) {
        }

        if (!isCanceled) {
            isCanceled = false;
            reloadCachedNotices();
        }
        if (noticeAdapter != null) {
            noticeAdapter.notifyDataSetChanged();
        }
        createStorageDirs();
        isFinished = false;
        isBackPressed = false;
        JniRequestSender.currentActivity = "InternalNoticeActiviy";
        Constants.mContext = this;

        if (JNIMsgProxy.isKicked) {
            if (BackgroundViewModel.kickOffHandler != null)
                BackgroundViewModel.kickOffHandler.sendEmptyMessage(0);
        }

        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        }
        audioStopped = true;
        Constants.isStop = false;
        // An entry for this group in NoticeCleanupTask.deletedIds closes the screen and drops the
        // cached member list.
        if (NoticeCleanupTask.deletedIds.get("" + groupId) != null) {
            allMembers = new ArrayList();
            finish();
        }
        // super.onResume must still be called after finish(), otherwise the framework rejects the
        // lifecycle call.
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }

        if (NoticeSender.messageHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.messageHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onStop() {
        try {
            // An empty groupId is skipped so Long.parseLong is not reached. Any other parse or
            // database failure is swallowed so the rest of onStop still runs.
            if (groupId != null && !groupId.equals("")) {
                if (isSpecialNotice) {
                    NoticeDao noticeDao = new NoticeDao();
                    long max_noticeId = noticeDao.getMaxNoticeId(groupId, isSpecialNotice);
                    NoticeSender.updateReadNoticeId(Long.parseLong(groupId), 2, max_noticeId);
                } else {
                    NoticeDao noticeDao = new NoticeDao();
                    long max_noticeId = noticeDao.getMaxNoticeId(groupId, isSpecialNotice);
                    NoticeSender.updateReadNoticeId(Long.parseLong(groupId), 1, max_noticeId);
                }
            }
        } catch (Exception ex) {

        }
        // Constants.mContext points elsewhere only once another screen has claimed it. In that
        // case an open recording dialog is closed and its recorder stopped and released.
        if (Constants.mContext != null) {
            if (!(Constants.mContext instanceof InternalNoticeSendActivity)) {
                AudioPlayerService.currentFile = "";
                Intent serviceIntent = new Intent();
                serviceIntent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
                stopService(serviceIntent);

                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                    if (fileUploader != null) {
                        fileUploader.stop();
                        fileUploader = null;
                    }
                }

            }
        }

        // Unread counters live in a per-account preferences file. Special notices use the keys
        // "special_<id>" and "syn_unread_count_special_<id>"; normal notices use "<id>" and
        // "syn_unread_count_<id>". Leaving the screen clears both for this group. commit() writes
        // synchronously.
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("new_notice_count" + Constants.account, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (isSpecialNotice) {
            editor.remove("special_" + groupId);
            editor.remove("syn_unread_count_special_" + groupId);
        } else {
            editor.remove(groupId + "");
            editor.remove("syn_unread_count_" + groupId);
        }

        editor.commit();
        // startRecordVideo clears audioStopped before opening the recorder, so Constants.isStop
        // stays false while that screen is in front.
        if (audioStopped) {
            Constants.isStop = true;
        }
        AudioPlayerService.currentFile = "";
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
        stopService(serviceIntent);
        noticeAdapter.notifyDataSetChanged();

        if (chatMoreShown) {
            chatMoreLayout.setVisibility(View.GONE);
            chatMoreShown = false;
        }

        isFinished = true;
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (extraViewA != null) {
            extraViewA.setVisibility(View.GONE);
        }
        if (emojiView != null) {
            emojiView.setVisibility(View.GONE);
        }
        if (extraView != null) {
            extraView.setVisibility(View.GONE);
        }
        bottomFrameLayout.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }


    public void noOp() {

    }

    /**
     * mkdirs also creates missing parents, so creating f10 first also creates notice/record/, and
     * the later record_4 check finds it present. Failures are swallowed and leave later
     * directories uncreated.
     */
    public void createStorageDirs() {
        try {
            Logger.log("NoticeDebug", "makDir1");
            File file_log = new File(Constants.getSDPath() + "/JalsaTec/log/");
            Logger.log("NoticeDebug", "makDir2");
            File f8 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/roster");
            File f4 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/map/");
            File f5 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/map");
            File record_4 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/record/");
            File f9 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/download/");
            File absenceFile2 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/absence/");
            File sponsorImageFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/sponsor_image/");
            File groupMemberXMLFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/group_members/");

            File f10 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/record/" + groupId);
            if (!f10.exists()) {
                f10.mkdirs();
            }

            if (!absenceFile2.exists()) {
                absenceFile2.mkdirs();
            }
            if (!sponsorImageFile.exists()) {
                sponsorImageFile.mkdirs();
            }
            if (!groupMemberXMLFile.exists()) {
                groupMemberXMLFile.mkdirs();
            }
            if (!file_log.exists()) {
                file_log.mkdirs();
            }
            if (!f8.exists()) {
                f8.mkdirs();
            }
            if (!f4.exists()) {
                f4.mkdirs();
            }
            if (!f5.exists()) {
                f5.mkdirs();
            }
            if (!record_4.exists()) {
                record_4.mkdirs();
            }

            if (!f9.exists()) {
                f9.mkdirs();
            }
        } catch (Exception ex) {

        }

    }

    public void checkAndShowPicOptions() {
        String content = "" + contentEdit.getText().toString();

        if (content == null) {
            content = "";
        }

        int number = 0;

        if (content != null && !content.trim().equals("")) {
            number = content.trim().getBytes().length;
        }

        // Counts bytes of the trimmed text in the platform charset, not characters. For example,
        // 100 ASCII letters pass, while 40 characters of 3 bytes each (120 bytes) are refused.
        if (number > 100) {
            Toast.makeText(InternalNoticeSendActivity.this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();
            return;
        }

        showPicOptions(getString(R.string.ORGNOTICE_emergency_str217),
                getString(R.string.ORGNOTICE_emergency_str220),
                getString(R.string.cancle));
    }

    /**
     * hasAttachment serves as a busy flag: a call made while a load is running returns at once.
     * The flag is cleared at the end of the thread even when loading fails, because every
     * exception is caught.
     */
    public void loadGroupMembers() {
        if (hasAttachment) {
            return;
        }
        hasAttachment = true;
        final File file = new File(Constants.getSDPath() + "/JalsaTec/"
                + Constants.account + "/organization/" + Constants.account
                + "/xml/group_members/" + groupId + ".xml");

        new Thread() {
            public void run() {
                EmergencyXmlManager exm2 = new EmergencyXmlManager();
                Logger.log("NoticeDebug", "file.exists=" + file.exists() + "fileName=" + file.getName() + "url=" + attachment.getUrl() + "time=" + attachment.getUpdateTime());
                // allMembers is replaced before loading, so other readers see an empty list until
                // the thread fills it.
                allMembers = new ArrayList();
                GroupMemberDao2 groupMemberDao2 = new GroupMemberDao2();
                String lastAsTime = groupMemberDao2.getLastUpdateTime(Constants.account, groupId);
                // Cached members are current when the stored time matches; otherwise fetch and parse the member XML again
                if (lastAsTime != null && lastAsTime.equals("" + attachment.getUpdateTime())) {
                    try {
                        List<ProfileInfo> groupMemberList = groupMemberDao2.getGroupMembers(
                                Constants.account, InternalNoticeSendActivity.groupId);
                        allMembers.addAll(groupMemberList);
                    } catch (Exception ex) {

                    }
                } else {
                    try {
                        // The long update time is cast to int here. Values above 2147483647 wrap.
                        exm2.downloadXml(attachment.getUrl(), 1, Integer.parseInt(groupId), (int) attachment.getUpdateTime());
                        exm2.parseGroupMembersXml(groupId, attachment.getUpdateTime() + "", file);
                        List<ProfileInfo> groupMemberList = groupMemberDao2.getGroupMembers(
                                Constants.account, InternalNoticeSendActivity.groupId);
                        allMembers.addAll(groupMemberList);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only ChooseOrgGroupChatMembersActivity, and only while it holds
                // Constants.mContext, is told (message 6) that members are ready.
                hasAttachment = false;
                if (Constants.mContext != null && Constants.mContext instanceof ChooseOrgGroupChatMembersActivity) {
                    if (ChooseOrgGroupChatMembersActivity.updateHandler != null) {
                        ChooseOrgGroupChatMembersActivity.updateHandler.sendEmptyMessage(6);
                    }
                }
                super.run();
            }
        }.start();
    }

    public void startRecordVideo() {

        try {
            String content = "";
            content += contentEdit.getText().toString();

            // Unlike checkAndShowPicOptions the text is not trimmed, so surrounding spaces count
            // toward the 100-byte limit.
            int number = 0;
            if (content != null) {
                number = content.getBytes().length;
            }

            if (number > 100) {
                Toast.makeText(InternalNoticeSendActivity.this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception ex) {

        }

        TaskHandler.handleEvent(-1025);
        // While a vibration runs, message 15 goes to NoticeGroupsActivity before the recorder
        // opens.
        if (VibrateManager.isVibrating) {
            if (NoticeGroupsActivity.noticeHandler != null) {
                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(15);
            }
        }
        Intent intent = new Intent();
        Bundle sendion_info = new Bundle();
        sendion_info.putString("groupId", groupId);
        intent.putExtra("isSpecialNotice", isSpecialNotice);
        intent.putExtra("isOrgGroup", true);
        // Keeps onStop from setting Constants.isStop while RecordVideoActivity is on top.
        audioStopped = false;
        intent.setClass(InternalNoticeSendActivity.this,
                RecordVideoActivity.class);
        intent.putExtra("groupId", groupId + "");
        startActivityForResult(intent, 102);
    }

    /**
     * isSpecial 1 means normal and 2 means special; any other value is treated as normal. Nothing
     * is loaded unless the attachment's group and kind match this screen.
     */
    public void refreshNotices(final long gid, final int isSpecial) {

        boolean isSpecialNotice2 = false;

        if (isSpecial == 1) {
            isSpecialNotice2 = false;
        } else if (isSpecial == 2) {
            isSpecialNotice2 = true;
        }

        if (attachment != null && attachment.getGroupId() == gid && isSpecialNotice2 == isSpecialNotice) {
            new AsyncTask<Void, Void, Void>() {

                List<IncidentInfo> newMsgArray = new ArrayList<IncidentInfo>();
                int oldCount = 0;
                boolean isCanUpate = true;

                @Override
                protected Void doInBackground(Void... params) {
                    NoticeDao noticeDao = new NoticeDao();
                    Logger.log("NoticeDebug", "setOnRefreshListener doInBackground");

                    if (isCanUpate) {
                        // A pull-to-refresh asks for 20 more rows than are listed. For example, 40
                        // shown leads to a query for 60.
                        if (noticeListView != null && noticeListView.isRefreshing()) {
                            newMsgArray = noticeDao.queryNotices(
                                    gid + "", noticeListView.getCount() + 20,
                                    isSpecialNotice, duration);
                        } else {
                            newMsgArray = noticeDao.queryNotices(
                                    gid + "", noticeListView.getCount(),
                                    isSpecialNotice, duration);
                        }

                        if (noticeAdapter != null) {
                            oldCount = noticeAdapter.getCount();
                        }
                        noticeCount = newMsgArray.size();
                    }


                    // Offline, the background step waits 2 s before onPostExecute runs.
                    if (Constants.isOffline) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (isCanUpate) {
                        if (newMsgArray != null) {
                            notices.clear();
                            try {
                                if (newMsgArray.size() > 0) {
                                    // The send time of the first row returned is kept.
                                    // reloadCachedNotices later queries from this time.
                                    minNoticeSenderTime = newMsgArray.get(0).getSendTime();
                                    Logger.log("NoticeDebug", "minNoticeSenderTime2=" + minNoticeSenderTime);
                                }
                            } catch (Exception ex) {

                            }

                            notices.addAll(newMsgArray);
                        }

                        Logger.log("NoticeDebug", "setOnRefreshListener onPostExecute oldCount=" + oldCount);
                        noticeAdapter.notifyDataSetChanged();
                        noticeListView.onRefreshComplete();
                        TaskHandler.handleEvent(-1038);

                        if (newMsgArray.size() > 0) {
                            // With 60 rows loaded and 40 before, the list moves to index 19. When
                            // no more rows arrive than before, the position is left alone.
                            if ((newMsgArray.size() - oldCount - 1) >= 0) {
                                noticeListView.setSelection(newMsgArray.size() - oldCount - 1);
                            }
                        }
                    } else {
                        if (noticeListView != null) {
                            noticeListView.onRefreshComplete();
                            TaskHandler.handleEvent(-1038);
                        }
                    }
                    super.onPostExecute(result);
                }

            }.execute();
        }
    }

    /**
     * If the query throws, notices keeps its earlier contents.
     */
    public void reloadCachedNotices() {
        try {
            Logger.log("NoticeDebug", "minNoticeSenderTime=" + minNoticeSenderTime);
            NoticeDao noticeDao = new NoticeDao();
            List<IncidentInfo> cacheNoticeList = noticeDao.queryNoticesSince(groupId + "", minNoticeSenderTime + "",
                    isSpecialNotice);
            notices.clear();
            notices.addAll(cacheNoticeList);
            if (noticeAdapter != null) {
                noticeAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {

        }
    }
}
