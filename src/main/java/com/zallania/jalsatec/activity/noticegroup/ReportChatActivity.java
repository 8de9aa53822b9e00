/*
 * Runs a report chat screen: it shows a group's stored messages from MessageDao, pages older or
 * newer notices from the server through NoticeSender, parses notice details into MessageEntity
 * rows, stores them and redraws the ChatMessageAdapter. Background threads and senders report back
 * through the static uiHandler, whose msg.what codes pick the step to run. Paging state is shared
 * in fields: currentFetchSeqValue and messageRequestSeq match replies to requests,
 * isReadingMessages gates them and earliestLoadedId bounds database queries. Sending creates the
 * group first when its id is still 0, and forwarding picks a target group in a popup and then
 * hands off to ChatActivity.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.adapter.ChatMessageAdapter;
import com.zallania.jalsatec.adapter.ForwardNoticeGroupsAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.CalendarFileCopyUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SafetyNewsEntityFileCopyUtils;
import com.zallania.jalsatec.widget.MyEditText;
import com.zallania.support.AlertReadTask;
import logging.DebugLog;
import logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one report chat group, taken from the "groupEntity" intent extra, with a
 * "report_id" extra used to create the group on the first send. The public static fields
 * (currentGroupId, uiHandler, isKeyboardHidden, isSelectMode) are shared by every instance and
 * reachable from other classes. onBackPressed resets currentGroupId to 0, and onDestroy sets
 * uiHandler to null so late posts from worker threads are dropped by their null checks.
 */
public class ReportChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of notice ids asked from the server per requestGroupMessages call. Database pages use
     * steps of 20 instead, in initChatState, onResume and loadMessages, so one server page can
     * cover several local reads.
     */
    private final int pageSize = 60;
    /**
     * Report id from the "report_id" extra, 0 when absent. It is read only by the send button
     * while the group id is still 0, to ask the server through createReportChatGroup for a chat
     * group tied to this report.
     */
    long reportId = 0;

    /**
     * Maps a detail request's sequence number, as a string key, to the smallest notice id of the
     * id page it covered. what==8 writes the entry when it sends the request, and what==9 reads it
     * back to move earliestLoadedId once that request's details are stored.
     */
    Map<String, Long> minIdByRequest = new HashMap<>();
    /**
     * Lower bound on notice ids for local queries and the anchor for fetching older pages from the
     * server; 0 means no page has been resolved yet. requestLatestMessages resets it to 0, what==8
     * sets it to a page's smallest id when nothing is missing, and what==9 sets it after the
     * matching detail reply.
     */
    long earliestLoadedId = 0L;
    /**
     * Sequence returned by the latest requestGroupMessages call. A what==8 reply whose msgSeq
     * differs belongs to an older request and is ignored, so only the newest page request can move
     * paging forward.
     */
    int currentFetchSeqValue = 0;
    /**
     * True until the first onResume, which loads a fresh page of 20 stored rows; later resumes
     * reload every row from firstMessageTime onward so pages loaded by scrolling up are kept.
     */
    boolean firstResume = true;
    /**
     * Latest notice id reported read to the server for this group. onPullRefresh only reports
     * again when the newest loaded notice id is higher, which avoids repeating the same read
     * report on every pull.
     */
    long lastReadMessageId = 0;

    EditText searchEditText;
    Button sendButton;
    MyEditText inputEditText;
    ImageView backButton;
    Button clearAllButton;
    ImageView rightImageView;
    LinearLayout rightLayout;
    TextView sendTextView;
    /**
     * Backing list of chatAdapter. Index 0 is treated as the oldest row (its notice id is compared
     * with earliestLoadedId) and the last index as the newest. Reloads replace its contents
     * wholesale, so any stored position must be recomputed afterwards.
     */
    List<MessageEntity> messageList = new ArrayList<>();
    ListView forwardGroupList;
    GroupEntity currentGroup;
    PopupWindow forwardPopup;

    private PullToRefreshListView messageListView;
    private ChatMessageAdapter chatAdapter;


    /**
     * Group id of the open report chat. It is 0 before the report group exists and after
     * onBackPressed, and what==7 replaces it with the id the server created. Other code compares
     * it with incoming messages to decide whether this screen is showing their group.
     */
    public static long currentGroupId = 0;
    /**
     * Main-thread handler created in initChatState. Worker threads and senders post msg.what codes
     * to it, and every post in this class checks for null first because onDestroy clears it.
     */
    public static Handler uiHandler;
    RelativeLayout frontPullLayout;
    TextView frontPullText, bottomPullText;
    TextView forwardTitleText, forwardSendText;
    ImageView forwardBackButton, searchIcon;
    /**
     * Unread count for this group read from the "sys_group_unread_" preference. The jump-to-unread
     * banner is shown only when both this and furthestUnreadNoticeId are above 0.
     */
    int unreadCount = 0;
    /**
     * 0 means no detail request is pending. what==9 finishes a paging cycle only for the reply
     * whose msgSeq equals this value.
     */
    int messageRequestSeq = 0; // sequence of the last message details request
    /**
     * Shared keyboard flag, kept current by the global layout listener registered in onResume.
     * Code that hides the keyboard sets it to true first, since toggleSoftInput would show the
     * keyboard again if called while it is already hidden.
     */
    public static boolean isKeyboardHidden = true;
    /**
     * Time, in seconds, of the oldest row last loaded from the database. A later onResume reloads
     * every message from this time on, so the depth reached by scrolling up survives a pause.
     */
    long firstMessageTime = 0L;
    long refreshOffsetTime = 0L;

    /**
     * Group picked in the forward popup, either from the full list or from the search results. Any
     * change of search text sets it back to null and disables Send, so Send always acts on a row
     * the user can currently see.
     */
    GroupEntity selectedGroup;
    ListView searchContactList;
    /**
     * Shared backing list of searchAdapter, cleared and refilled on every text change in the
     * forward popup's search box.
     */
    List<GroupEntity> searchResults = new ArrayList<>();
    ForwardNoticeGroupsAdapter searchAdapter;
    TextView searchErrorText;
    /**
     * Makes onResume scroll once per instance, to the bottom or to the scroll saved in
     * PullToRefreshListView, so later resumes keep the user's position.
     */
    boolean needsInitialScroll = true;
    /**
     * Guards the keyboard-detecting global layout listener so that repeated onResume calls
     * register it only once for this window.
     */
    private boolean layoutListenerAdded = false;
    View chatLayout;
    View editMoreLayout;
    public static boolean isSelectMode = false;
    /**
     * Oldest unread notice id stored for this group. initChatState reads it and writes 0 back, so
     * the jump is offered only once per stored value. It is handed to ChatMessageAdapter and used
     * by the banner click and what==17 to find a list position.
     */
    long furthestUnreadNoticeId = 0;
    /**
     * Compared with the current time by what==1 and what==13: within 1000 ms the database is read
     * again instead of applying refreshedMessages. While it holds 0 the gap is far above 1000 ms,
     * so those codes apply the loaded rows directly.
     */
    long lastRefreshTime = 0;
    /**
     * Spinner shown while a news-like forward copies files. The forward itself runs in
     * onPostExecute only if this dialog is still showing; since it can be cancelled by Back or an
     * outside touch, dismissing it during the copy stops the forward.
     */
    ContentDialog forwardProgressDialog;
    ContentDialog loadingDialog;
    /**
     * Spinner shown while the server creates the report chat group. Outside touches do not close
     * it, and what==7 dismisses it when the reply arrives, whatever the result.
     */
    ContentDialog createGroupDialog;
    ImageView recordCancelIcon;
    /**
     * Count of incoming messages from other senders that arrived while the list was not at the
     * bottom. It is shown on bottomPullText, capped at "99+", and reset by tapping that text or by
     * what==15.
     */
    int newMessageCount = 0;
    /**
     * True while a jump to the furthest unread message waits for older pages. what==17 keeps
     * paging until that notice id shows up in messageList; a what==8 reply with a result other
     * than 1 or what==16 clears it.
     */
    boolean loadingFurthest = false;
    /**
     * True from a server page request until its reply has been handled. what==8 and what==9 drop
     * replies while it is false, so a reply from an earlier cycle is not applied a second time.
     */
    boolean isReadingMessages = false;
    /**
     * Set while a loadMessages worker thread runs; calls made meanwhile are dropped rather than
     * queued, and the flag is cleared when the thread ends.
     */
    boolean isRefreshing = false;
    /**
     * Result of the latest loadMessages query, written on the worker thread and copied into
     * messageList on the main thread by what==1 or what==13.
     */
    List<MessageEntity> refreshedMessages = new ArrayList<>();

    /**
     * Binds the title bar views shared by initChatState, bindListeners and the forward flow; it
     * must run before them because they read these fields without null checks. The right image
     * starts hidden and the close-chat text is drawn in red.
     */
    private void bindTopBarViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        rightLayout = (LinearLayout) findViewById(R.id.lay_right_imageview);
        rightImageView = (ImageView) findViewById(R.id.title_right_imageview);
        rightImageView.setVisibility(View.GONE);
        sendTextView = findViewById(R.id.tv_send);
        sendTextView.setTextColor(ReportChatActivity.this.getResources().getColor(R.color.red));
    }

    /**
     * Hands the message to ChatActivity for the chosen target group, through the
     * "forwardMessageEntity" extra, and finishes this screen. Offline it only shows a network
     * error dialog. The target must be found in NoticeGroupsActivity.groupList by group id,
     * otherwise nothing happens. Before leaving it reports this chat read up to its newest stored
     * notice and zeroes its unread counters. The method is synchronized on the activity, so
     * concurrent calls run one at a time.
     */
    private synchronized void forwardMessageToGroup(MessageEntity messageEntity, GroupEntity forwardGroupEntity) {
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setMessage(R.string.network_error);

            // Type 1 messages in state 17, 18 or 19 get the news forward title; every other
            // message gets the normal forward title.
            if (messageEntity.getMsgType() == 1 && (messageEntity.getMsgState() == 19 || messageEntity.getMsgState() == 18 || messageEntity.getMsgState() == 17)) {
                builder.setTitle(R.string.forward_news_dialog_title);
            } else {
                builder.setTitle(R.string.forward_normal_dialog_title);
            }

            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(true);
            Dialog dialog = builder.create();
            dialog.show();
        } else {
            GroupEntity forwardGroup = null;
            // Linear scan of the shared group list, comparing ids as strings. The loop does not
            // stop at the first hit, so if an id were listed twice the last match would be used.
            for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                if (!("" + NoticeGroupsActivity.groupList.get(i).getGroupId()).equals("" + forwardGroupEntity.getGroupId())) {
                    continue;
                }
                forwardGroup = NoticeGroupsActivity.groupList.get(i);
            }

            if (forwardGroup != null) {
                // The flag is set before toggling because toggleSoftInput flips the keyboard;
                // calling it while already hidden would open it.
                if (!isKeyboardHidden) {
                    isKeyboardHidden = true;
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                try {
                    MessageDao messageDao = new MessageDao();
                    // The read position comes from the newest notice stored for this report chat,
                    // not from the forwarded message, so the whole chat is marked read on the
                    // server.
                    lastReadMessageId = messageDao.getLatestNoticeId("" + currentGroup.getGroupId());
                    //服务器标记已读消息
                    NoticeSender.reportNoticeRead(currentGroup.getGroupId(), lastReadMessageId, true);

                    // Unread counters live in a per-account preferences file named from
                    // Constants.account plus "unread_info". The plain group-id key, its "_tip" key
                    // and the "sys_group_unread_" key are all set to 0 and committed
                    // synchronously, so list badges read 0 before the next screen appears.
                    SharedPreferences sp_unread_info = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor_unread_info = sp_unread_info.edit();
                    editor_unread_info.putInt(currentGroup.getGroupId() + "", 0);
                    editor_unread_info.putInt(currentGroup.getGroupId() + "_tip", 0);

                    String sysGroupKey = "sys_group_unread_" + currentGroup.getGroupId();
                    editor_unread_info.putInt(sysGroupKey, 0);
                    editor_unread_info.commit();


                } catch (Exception e) {
                }
                // Reached even when marking read failed, since the catch above ignores every
                // exception; the forward never depends on that step.
                Bundle mExtras = new Bundle();
                // The target group travels as a Serializable extra under "groupEntity", the same
                // key initViews reads, together with the message under "forwardMessageEntity".
                mExtras.putSerializable("groupEntity", forwardGroup);
                Intent popChatInt = new Intent(ReportChatActivity.this, ChatActivity.class);
                popChatInt.putExtras(mExtras);
                popChatInt.putExtra("forwardMessageEntity", messageEntity);

                // Started as a new task, and this screen is finished right after, so it is removed
                // from the back stack once the forward has been handed over.
                popChatInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ReportChatActivity.this.startActivity(popChatInt);
                ReportChatActivity.this.finish();
            }
        }
    }




    /**
     * Deep copy through Java serialization: the object is written to an in-memory byte array and
     * read back as a new graph. Every object it reaches must be Serializable or writeObject
     * throws. what==6 uses it so the forward flow can edit the copy (forward_info, state 17 to 18)
     * without touching the entity shown in the list.
     */
    private Object serializeRoundTrip(Object object) throws Exception {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        new ObjectOutputStream(bytesOut).writeObject(object);
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytesOut.toByteArray());
        return new ObjectInputStream(bytesIn).readObject();
    }

    /**
     * Sends the typed text as a type 1 notice to currentGroupId, saves it locally with send state
     * 1, shows it at the bottom of the list and registers it in ChatActivity.sendingMessages under
     * the returned check id, where what==2 finds it later. currentGroupId must already be
     * non-zero; the send button creates the group first otherwise.
     */
    private void sendTextMessage() {
        String messageTxt;
        LocationReport locationReport = new LocationReport();
        // The box is cleared and this group's saved draft in MainActivity.tempChatMessage removed
        // before sending, so the sent text does not come back as a draft.
        messageTxt = inputEditText.getRealText().toString();
        inputEditText.setRealText("");
        MainActivity.tempChatMessage.remove("" + currentGroup.getGroupId());
        Logger.log("chatlog", "tempChatMessage remove 8236");
        byte[] fileNameBytes = new byte[0];
        byte[] filePathBytes = new byte[0];
        MessageEntity sendMessageEntity;

        // 构建MessageEntity对象并发送到服务器
        sendMessageEntity = new MessageEntity();
        sendMessageEntity.setGroupId(currentGroupId);  // 设置组ID
        // Type 1 with state 0, send state 1 and no file fields: the same plain text shape the list
        // shows while the send is pending.
        sendMessageEntity.setMsgType((byte) 1);  // 设置消息的类型
        sendMessageEntity.setContent(messageTxt);  // 设置消息的内容
        sendMessageEntity.setSenderName(currentGroup.getUserName());  // 设置发送者的昵称
        sendMessageEntity.setSenderId(Constants.shortNum);  // 设置发送者的ID

        // Both times are whole seconds since the epoch, matching the received notices, whose
        // server milliseconds are divided by 1000.
        sendMessageEntity.setCreateTime(System.currentTimeMillis() / 1000L);
        sendMessageEntity.setTime(System.currentTimeMillis() / 1000L);
        sendMessageEntity.setFileName(null);  // 文件名null
        sendMessageEntity.setFileLength(0);   // 文件长度0
        sendMessageEntity.setFileLastTime(0);
        sendMessageEntity.setSendState(1);
        sendMessageEntity.setMsgState((byte) 0);
        sendMessageEntity.setAlertType(null);  // null
        sendMessageEntity.setEmailSubject(null);
        sendMessageEntity.setEmailContent(null);
        // The list is created empty here, so the loop below never runs, revStr stays "" and the
        // notice goes out with receiver scope 0.
        List<UserInfo> memberList = new ArrayList<>();

        sendMessageEntity.setRevScope((byte) 0);
        sendMessageEntity.setPropertyFileFlag((short) 0);
        String revStr = "";
        if (memberList.size() > 0) {
            for (UserInfo groupMemberInfo : memberList) {
                if (revStr.equals("")) {
                    revStr = groupMemberInfo.getUserId() + "";
                } else {
                    revStr += "," + groupMemberInfo.getUserId();
                }
            }
        }
        sendMessageEntity.setRevs(revStr);
        DebugLog.log("operateSendMsg3", "revStr=" + revStr);
        // Own short number turned into bytes by ByteUtil.int2byte for the sender-id argument.
        byte[] selfIdBytes = ByteUtil.int2byte((int) Constants.shortNum);
        // Fixed 64-byte field for the sender name bytes in the platform default charset. Shorter
        // names are copied in and the rest stays 0; longer ones are cut to the first 64 bytes.
        // Example: a 10-byte name fills bytes 0 to 9 and leaves 10 to 63 at 0.
        byte[] groupBytes = new byte[64];
        String tempgroupCode = currentGroup.getUserName();
        boolean hasGroupInvite = false;
        // A null or blank invite code counts as absent; only a non-blank one is passed on to
        // sendNotice, the other branch sends null in that position.
        if (currentGroup.getInviteCode() != null && !currentGroup.getInviteCode().trim().equals("")) {
            hasGroupInvite = true;
        }
        if (tempgroupCode == null) {
            tempgroupCode = "";
        }

        if (tempgroupCode.getBytes().length <= 64) {
            System.arraycopy(tempgroupCode.getBytes(), 0, groupBytes, 0,
                    tempgroupCode.getBytes().length);
        } else {
            System.arraycopy(tempgroupCode.getBytes(), 0, groupBytes, 0,
                    64);
        }
        // Check id returned by sendNotice; it links the pending task, the sendingMessages entry
        // and the later what==2 result for this message.
        int check_id;
        if (hasGroupInvite) {

            check_id = NoticeSender.sendNotice(currentGroupId, (byte) 1, messageTxt,
                    null, (byte) 0, (byte) 1, (byte) 0, (short) 0, memberList,
                    0, 0, fileNameBytes, filePathBytes, null,
                    0L, 0, null, null, null,
                    groupBytes,
                    selfIdBytes, currentGroup.getInviteCode(), null, null, (byte) -1, null, null);

        } else {

            check_id = NoticeSender.sendNotice(currentGroupId, (byte) 1, messageTxt,
                    null, (byte) 0, (byte) 1, (byte) 0, (short) 0, memberList,
                    0, 0, fileNameBytes, filePathBytes, null,
                    0L, 0, null, null, null,
                    groupBytes,
                    selfIdBytes, null, null, null, (byte) -1, null, null);
        }

        // Stored before tracking starts. The returned row id is set on the entity, so what==2
        // updates that row instead of inserting a second one.
        long current_sending_message_id = new MessageDao().insertMessage(sendMessageEntity, Constants.account);
        Logger.log("dblog", "insertMessage5");
        sendMessageEntity.setId(current_sending_message_id);
        // Starts the task for this check id, then registers the entity under the same key string.
        TaskHandler.startTask(check_id);
        ChatActivity.sendingMessages.put("" + check_id, sendMessageEntity);

        // Added through addSendingMessage, and the list jumps to the last row so the pending
        // message is visible.
        chatAdapter.addSendingMessage(sendMessageEntity);
        Logger.log("chatlog", "setSelection16");
        messageListView.setSelection(chatAdapter.getCount() - 1);
        // Refreshes the group list preview: the sent message becomes the group's last message when
        // there is none or the stored one has an earlier time in seconds.
        GroupEntity groupEntity = MainActivity.groupEntityMap.get("" + sendMessageEntity.getGroupId());

        if (groupEntity != null) {
            MessageEntity groupMessageEntity = groupEntity.getLastMessageEntity();

            if (groupMessageEntity == null) {
                groupEntity.setLastMessageEntity(sendMessageEntity);
            } else {
                if (groupMessageEntity.getTime() < sendMessageEntity.getTime()) {
                    groupEntity.setLastMessageEntity(sendMessageEntity);
                }
            }

        }

        // Offline right after sending, the task is cancelled and a what==2 with this check id is
        // posted, so the message goes through the same result path, ending with send state 2, as a
        // server reply would give it.
        try {
            if (Constants.isOffline) {
                TaskHandler.cancelTask(check_id);
                ChatActivity.pendingSendTasks.remove("" + check_id);
                //send fail
                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.arg1 = check_id;
                    uiHandler.sendMessage(msg);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Adds a pushed message to the list, then decides between counting it as new and
     * auto-scrolling. The list counts as at the bottom when its last visible position equals
     * getCount() - 2. Example: with getCount() 31, position 29 being the last visible one counts
     * as the bottom.
     */
    private void appendMessageToView(MessageEntity messageEntity) {
        chatAdapter.addMessage(messageEntity);
        boolean isLast = messageListView.getLastVisiblePosition() == messageListView.getCount() - 2;
        // Only messages from other senders that arrive while the list is away from the bottom
        // raise the counter; the user's own messages never do.
        if (messageEntity.getSenderId() != Constants.shortNum && !isLast) {

            // Notices at or below DetailsActivity.lastClearedSeq are not counted; while that value
            // is 0 every such message counts.
            if (DetailsActivity.lastClearedSeq == 0 ||
                    messageEntity.getNoticeId() > DetailsActivity.lastClearedSeq) {
                newMessageCount++;

                // Exact numbers up to 99; from 100 on the text reads "99+".
                if (newMessageCount <= 99) {
                    bottomPullText.setText(newMessageCount + "");
                } else {
                    bottomPullText.setText("99+");
                }

                bottomPullText.setVisibility(View.VISIBLE);
            }

        }

        // Checked again after the counter update; when the list is at the bottom it jumps to the
        // last row so the new message stays in view.
        isLast = messageListView.getLastVisiblePosition() == messageListView.getCount() - 2;

        Logger.log("chatlog", "savemessage isLast=" + isLast);
        if (isLast && messageListView != null) {
            Logger.log("chatlog", "setSelection20");
            messageListView.setSelection(messageListView.getCount() - 1);
        }
    }

    /**
     * Builds a full-screen popup listing groups the message may go to, with a search box, and
     * enables Send only once a group is chosen. Which groups are listed, and what Send does,
     * depend on the first message: news-like messages (state 17, 18 or 19 with non-empty calendar
     * info) may go to any writable joined group, others only to groups in the same organisation.
     * The candidates come from NoticeGroupsActivity.groupList.
     */
    private void showForwardPopup(List<MessageEntity> messageEntityList) {

        if (!isKeyboardHidden) {
            isKeyboardHidden = true;
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        DebugLog.log("Forward", "Forward1");
        // The popup layout carries its own title bar ids (tv_send, back_btn, tv_common_title), so
        // they are looked up on this view rather than on the activity.
        View v = LayoutInflater.from(this).inflate(R.layout.pop_show_forward, null);
        // Must run before bindSearchWatcher, which uses searchEditText, searchAdapter and
        // searchContactList bound here.
        initSearchView(v);

        forwardSendText = v.findViewById(R.id.tv_send);
        forwardSendText.setVisibility(View.VISIBLE);
        forwardSendText.setText(R.string.Send);
        // Send starts disabled and grey; only the two selection listeners enable it, and search
        // changes disable it again.
        forwardSendText.setEnabled(false);
        forwardSendText.setTextColor(this.getResources().getColor(R.color.gray));

        forwardTitleText = (TextView) v.findViewById(R.id.tv_common_title);

        // News-like title only when the first message is in state 17, 18 or 19 and its calendar
        // info is not blank.
        if ((messageEntityList.get(0).getMsgState() == 19
                || messageEntityList.get(0).getMsgState() == 18
                || messageEntityList.get(0).getMsgState() == 17)
                && !messageEntityList.get(0).getCalendarInfos().trim().equals("")) {
            forwardTitleText.setText(R.string.forward_news_activity_title);
        } else {
            forwardTitleText.setText(R.string.forward_notice_view_str1);
        }

        forwardBackButton = (ImageView) v.findViewById(R.id.back_btn);
        forwardGroupList = (ListView) v
                .findViewById(R.id.lv_forward_groups);
        // Filter over the shared group list; an exception during the scan is ignored and leaves
        // whatever was collected until then.
        List<GroupEntity> currentGroupList = new ArrayList<>();
        try {
            for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                GroupEntity groupTempEntity = NoticeGroupsActivity.groupList.get(i);
                // Groups of type 9 with hold state 0, and groups whose join state is not 1, are
                // never offered.
                if (groupTempEntity.getGroupType() == 9
                        && groupTempEntity.getHoldState() == 0) {
                    continue;
                }

                if (groupTempEntity.getJoinState() != 1) {
                    continue;
                }

                if ((messageEntityList.get(0).getMsgState() == 19
                        || messageEntityList.get(0).getMsgState() == 18
                        || messageEntityList.get(0).getMsgState() == 17)
                        && !messageEntityList.get(0).getCalendarInfos().trim().equals("")) {
                    // News-like messages may go to any listed group that is not read-only, across
                    // organisations.
                    if (groupTempEntity.isReadOnly()) {
                        continue;
                    }
                    currentGroupList.add(groupTempEntity);
                } else {

                    if (groupTempEntity.getGroupType() == 9
                            && groupTempEntity.getHoldState() == 0) {
                        continue;
                    }

                    if (groupTempEntity.isReadOnly()) {
                        continue;
                    }

                    // Other messages stay inside the organisation: when the current chat has an
                    // org code, only groups whose code in MainActivity.groupOrgCodeMap equals it
                    // are listed; without one, only groups missing from that map are. The org code
                    // is read from ChatActivity.currentGroupEntity.
                    if (ChatActivity.currentGroupEntity.getOrgCode() != null
                            && !ChatActivity.currentGroupEntity.getOrgCode().trim().equals("")) {

                        String groupCode = MainActivity.groupOrgCodeMap.get(""
                                + groupTempEntity.getGroupId());
                        if (groupCode != null && groupCode.equals("" + ChatActivity.currentGroupEntity.getOrgCode())) {
                            currentGroupList.add(groupTempEntity);
                        }

                    } else {
                        String groupCode = MainActivity.groupOrgCodeMap.get(""
                                + groupTempEntity.getGroupId());
                        if (groupCode == null) {
                            currentGroupList.add(groupTempEntity);
                        }
                    }

                }
            }
        } catch (Exception e) {
        }

        // The same selection callbacks are installed on the search adapter in initSearchView, so a
        // pick in either list ends up in selectedGroup.
        final ForwardNoticeGroupsAdapter adapter = new ForwardNoticeGroupsAdapter(false, this, currentGroupList, new ForwardNoticeGroupsAdapter.GroupSelectionListener() {
            @Override
            public void onGroupSelected(GroupEntity selectedGroupEntity) {
                selectedGroup = selectedGroupEntity;
                forwardSendText.setEnabled(true);
                forwardSendText.setTextColor(ReportChatActivity.this.getResources().getColor(R.color.blue_text_color));
            }

            @Override
            public void onSelectionCleared() {
                selectedGroup = null;
                forwardSendText.setEnabled(false);
                forwardSendText.setTextColor(ReportChatActivity.this.getResources().getColor(R.color.gray));
            }

        });

        forwardGroupList.setAdapter(adapter);

        // Three paths: type 1 news-like messages whose calendar_type is "0" forward without asking
        // for text; other type 1 messages in state 17, 18 or 19 first ask for up to 200 characters
        // of forward text; every other message is forwarded one by one with empty forward info.
        // Each path ends by leaving select mode and restoring the title bar.
        forwardSendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isKeyboardHidden) {
                    isKeyboardHidden = true;
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                if (messageEntityList.get(0).getMsgType() == 1 && (messageEntityList.get(0).getMsgState() == 19 || messageEntityList.get(0).getMsgState() == 18 || messageEntityList.get(0).getMsgState() == 17)) {
                    String calendarType = "";
                    JSONObject newsJSON;
                    try {
                        // Any earlier forward_info is removed from the calendar JSON before reuse;
                        // if the text is not valid JSON the exception is ignored and the text
                        // stays as it was.
                        newsJSON = new JSONObject(messageEntityList.get(0).getCalendarInfos());
                        newsJSON.remove("forward_info");

                        messageEntityList.get(0).setCalendarInfos(newsJSON.toString());
                        DebugLog.log("forwardNews", "json=" + newsJSON.toString());
                    } catch (Exception e) {

                    }

                    // calendar_type is read as text, so both the number 0 and the string "0" pass
                    // the check below. If the key is missing, get throws, calendarType stays ""
                    // and the edit dialog path is taken.
                    try {
                        JSONObject jsonObj = new JSONObject(messageEntityList.get(0).getCalendarInfos());
                        if (jsonObj.get("calendar_type") != null) {
                            calendarType = jsonObj.get("calendar_type").toString();
                        }
                    } catch (Exception e) {

                    }

                    if (calendarType != null && calendarType.equals("0")) {
                        if (forwardProgressDialog != null) {
                            forwardProgressDialog.show();
                        }
                        // Inside this branch the message is in state 17, 18 or 19, so the files
                        // are copied in the background before the forward.
                        MessageEntity item = messageEntityList.get(0);

                        if (item.getMsgState() != 17 && item.getMsgState() != 18 && item.getMsgState() != 19) {
                            String currentText = MyEditDialog.currentText;
                            if (item.getMsgState() == 17 || item.getMsgState() == 18 || item.getMsgState() == 19) {
                                item.setForwardInfo(currentText);
                            }
                            forwardMessageToGroup(item, selectedGroup);
                            try {
                                forwardPopup.dismiss();
                            } catch (Exception e) {
                            }
                            isSelectMode = false;
                            rightImageView.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            editMoreLayout.setVisibility(View.GONE);
                            if (currentGroup != null && currentGroup.getJoinState() == 1) {
                                sendTextView.setVisibility(View.VISIBLE);
                                rightImageView.setVisibility(View.GONE);

                            }

                            chatAdapter.notifyDataSetChanged();
                        } else {
                            // The popup closes before the copy starts; the progress dialog stays
                            // up until onPostExecute.
                            try {
                                forwardPopup.dismiss();
                            } catch (Exception e) {
                            }
                            // Background copy of attached files into the target group: states 17
                            // and 18 through CalendarFileCopyUtil, state 19 by filling an
                            // IncidentDetail from the calendar JSON and passing it to
                            // SafetyNewsEntityFileCopyUtils. When source and target group ids are
                            // equal nothing is copied.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {

                                    if (item.getGroupId() != selectedGroup.getGroupId()) {
                                        //file copy
                                        if (item.getMsgState() == 17 || item.getMsgState() == 18) {
                                            CalendarFileCopyUtil.CalendarFileCopy(item.getCalendarInfos(), item.getGroupId() + "", selectedGroup.getGroupId() + "");
                                        } else if (item.getMsgState() == 19) {
                                            IncidentDetail incidentDetail = new IncidentDetail();
                                            AlertReadTask.fillNewsItem(incidentDetail, item.getCalendarInfos(), item.getGroupId() + "");
                                            SafetyNewsEntityFileCopyUtils.safetyNewsFileCopy(item, selectedGroup.getGroupId() + "", incidentDetail);
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    try {
                                        // The forward goes ahead only while the progress dialog is
                                        // still showing; if it was cancelled during the copy,
                                        // nothing is forwarded and select mode stays as it was.
                                        if (forwardProgressDialog != null && forwardProgressDialog.isShowing()) {
                                            forwardProgressDialog.dismiss();
                                            // A state 17 message is forwarded as state 18.
                                            if (item.getMsgState() == 17) {
                                                item.setMsgState((byte) 18);
                                            }
                                            MessageEntity forwardMessageEntity = item;
                                            if (forwardMessageEntity != null) {
                                                forwardMessageToGroup(forwardMessageEntity, selectedGroup);
                                            }

                                            // Leaving select mode restores the back button and
                                            // hides the edit bar; for a joined group (join state
                                            // 1) the close-chat text replaces the right image,
                                            // then the adapter redraws without check boxes.
                                            isSelectMode = false;

                                            rightImageView.setVisibility(View.VISIBLE);
                                            backButton.setVisibility(View.VISIBLE);
                                            editMoreLayout.setVisibility(View.GONE);
                                            if (currentGroup != null && currentGroup.getJoinState() == 1) {
                                                sendTextView.setVisibility(View.VISIBLE);
                                                rightImageView.setVisibility(View.GONE);

                                            }

                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                    }

                                    super.onPostExecute(result);

                                }
                            }.execute();
                        }

                    } else {
                        // Asks for a forward note before news-like messages whose calendar_type is
                        // not "0"; the title follows the same news or normal choice as elsewhere.
                        MyEditDialog.Builder editBuilder = new MyEditDialog.Builder(ReportChatActivity.this);
                        if (messageEntityList.get(0).getMsgState() == 19
                                || messageEntityList.get(0).getMsgState() == 18
                                || messageEntityList.get(0).getMsgState() == 17) {
                            if (messageEntityList.get(0).getCalendarInfos().trim().equals("")) {
                                editBuilder.setTitle(R.string.forward_normal_dialog_title);
                            } else {
                                editBuilder.setTitle(R.string.forward_news_dialog_title);
                            }

                        } else {
                            editBuilder.setTitle(R.string.forward_normal_dialog_title);
                        }
                        editBuilder.setCancelable(true);
                        // The note is capped at 200 characters and may span several lines; the
                        // positive button later reads it from MyEditDialog.currentText.
                        editBuilder.setMaxLength(200);
                        editBuilder.setSingleLine(false);
                        editBuilder.setHint(ReportChatActivity.this.getString(R.string.forward_hint_info));
                        editBuilder.setPositiveButton(R.string.forward_share,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();

                                        // The dialog closes first and the spinner opens; the same
                                        // copy-then-forward steps as the no-note path follow, with
                                        // the note added.
                                        if (forwardProgressDialog != null) {
                                            forwardProgressDialog.show();
                                        }
                                        MessageEntity item = messageEntityList.get(0);

                                        if (item.getMsgState() != 17 && item.getMsgState() != 18 && item.getMsgState() != 19) {
                                            String currentText = MyEditDialog.currentText;
                                            if (item.getMsgState() == 17 || item.getMsgState() == 18 || item.getMsgState() == 19) {
                                                try {
                                                    JSONObject newsJSON = new JSONObject(item.getCalendarInfos());
                                                    newsJSON.remove("forward_info");
                                                    item.setCalendarInfos(newsJSON.toString());
                                                    DebugLog.log("forwardNews", "json=" + newsJSON.toString());
                                                } catch (Exception e) {
                                                }
                                            }

                                            forwardMessageToGroup(item, selectedGroup);
                                            try {
                                                forwardPopup.dismiss();
                                            } catch (Exception e) {
                                            }
                                            isSelectMode = false;
                                            rightImageView.setVisibility(View.VISIBLE);
                                            backButton.setVisibility(View.VISIBLE);
                                            editMoreLayout.setVisibility(View.GONE);
                                            if (currentGroup != null && currentGroup.getJoinState() == 1) {
                                                sendTextView.setVisibility(View.VISIBLE);
                                                rightImageView.setVisibility(View.GONE);

                                            }

                                            chatAdapter.notifyDataSetChanged();
                                        } else {
                                            try {
                                                forwardPopup.dismiss();
                                            } catch (Exception e) {
                                            }
                                            // Same background file copy as the no-note path; the
                                            // note is only written after the copy has finished.
                                            new AsyncTask<Void, Void, Void>() {
                                                @Override
                                                protected Void doInBackground(Void... params) {

                                                    if (item.getGroupId() != selectedGroup.getGroupId()) {
                                                        //file copy
                                                        if (item.getMsgState() == 17 || item.getMsgState() == 18) {
                                                            CalendarFileCopyUtil.CalendarFileCopy(item.getCalendarInfos(), item.getGroupId() + "", selectedGroup.getGroupId() + "");
                                                        } else if (item.getMsgState() == 19) {
                                                            IncidentDetail incidentDetail = new IncidentDetail();
                                                            AlertReadTask.fillNewsItem(incidentDetail, item.getCalendarInfos(), item.getGroupId() + "");
                                                            SafetyNewsEntityFileCopyUtils.safetyNewsFileCopy(item, selectedGroup.getGroupId() + "", incidentDetail);
                                                        }
                                                    }
                                                    return null;
                                                }

                                                @Override
                                                protected void onPostExecute(Void result) {
                                                    try {
                                                        if (forwardProgressDialog != null && forwardProgressDialog.isShowing()) {
                                                            forwardProgressDialog.dismiss();

                                                            // The note replaces any earlier forward_info inside
                                                            // the calendar JSON, then state 17 becomes 18 and
                                                            // the message is forwarded. A JSON failure is
                                                            // ignored and the message goes out without the note.
                                                            String currentText = MyEditDialog.currentText;
                                                            if (item.getMsgState() == 17 || item.getMsgState() == 18 || item.getMsgState() == 19) {
                                                                JSONObject newsJSON;
                                                                try {
                                                                    newsJSON = new JSONObject(item.getCalendarInfos());
                                                                    newsJSON.remove("forward_info");
                                                                    newsJSON.put("forward_info", currentText);

                                                                    item.setCalendarInfos(newsJSON.toString());

                                                                    DebugLog.log("forwardNews", "json=" + newsJSON.toString());
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                            if (item.getMsgState() == 17) {
                                                                item.setMsgState((byte) 18);
                                                            }
                                                            MessageEntity forwardMessageEntity = item;
                                                            if (forwardMessageEntity != null) {
                                                                forwardMessageToGroup(forwardMessageEntity, selectedGroup);
                                                            }

                                                            isSelectMode = false;

                                                            rightImageView.setVisibility(View.VISIBLE);
                                                            backButton.setVisibility(View.VISIBLE);
                                                            editMoreLayout.setVisibility(View.GONE);
                                                            if (currentGroup != null && currentGroup.getJoinState() == 1) {
                                                                sendTextView.setVisibility(View.VISIBLE);
                                                                rightImageView.setVisibility(View.GONE);

                                                            }

                                                            chatAdapter.notifyDataSetChanged();
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                    super.onPostExecute(result);

                                                }
                                            }.execute();
                                        }

                                    }
                                });
                        editBuilder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        Dialog editAlertDialog = editBuilder.create();
                        editAlertDialog.show();
                    }

                } else {

                    // Non-news messages: each one gets empty forward info and is forwarded to the
                    // selected group in list order.
                    if (messageEntityList != null) {
                        for (MessageEntity messageEntity : messageEntityList) {
                            messageEntity.setForwardInfo("");
                            forwardMessageToGroup(messageEntity, selectedGroup);
                        }
                    }

                    try {
                        forwardPopup.dismiss();
                    } catch (Exception e) {
                    }
                    isSelectMode = false;
                    rightImageView.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    editMoreLayout.setVisibility(View.GONE);
                    if (currentGroup != null && currentGroup.getJoinState() == 1) {
                        sendTextView.setVisibility(View.VISIBLE);
                        rightImageView.setVisibility(View.GONE);

                    }

                    chatAdapter.notifyDataSetChanged();
                }
            }
        });

        // Wires the popup's search box to this popup's full list and its adapter.
        bindSearchWatcher(forwardGroupList, adapter, currentGroupList);

        // Back in the popup only hides the keyboard and closes the popup; the chat screen stays in
        // whatever mode it was in.
        forwardBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isKeyboardHidden) {
                    isKeyboardHidden = true;
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                try {
                    forwardPopup.dismiss();
                } catch (Exception e) {
                }
            }
        });

        // Created with ChatActivity's stored popup size and then set to MATCH_PARENT both ways, so
        // it covers the screen.
        forwardPopup = new PopupWindow(v, ChatActivity.popupWidth,
                ChatActivity.popupHeight);
        forwardPopup
                .setTouchInterceptor(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // An outside touch closes the popup and consumes the event; other touches
                        // return false and reach the popup's views.
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            try {
                                forwardPopup.dismiss();
                            } catch (Exception e) {
                            }
                            return true;
                        }
                        return false;
                    }

                });
        forwardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        forwardPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        forwardPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        forwardPopup.setTouchable(true);
        forwardPopup.setFocusable(true);
        forwardPopup.setOutsideTouchable(true);
        // Touchable, focusable and outside-touchable with a background drawable, so the search box
        // can take input and outside touches reach the interceptor above.
        forwardPopup.setBackgroundDrawable(new BitmapDrawable());
        forwardPopup.setAnimationStyle(R.style.pop_style);
        // Shown at the bottom of the window that holds the message list, with the pop_style
        // animation.
        forwardPopup.showAtLocation(messageListView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Filters the given groups by a case-insensitive substring of the group name as the user
     * types, and swaps between the full list and the result list. Groups with id -2 or -3 never
     * appear in results. Each change clears the selection and disables Send. Example: "ops"
     * matches "Night Ops" and "OPS-2" but not "Operations".
     */
    public void bindSearchWatcher(ListView groupListView, ForwardNoticeGroupsAdapter groupsAdapter, List<GroupEntity> groups) {
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Results are emptied and the adapter notified before the rescan, so rows from
                    // the previous text are gone even if the scan throws.
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                    String str = s.toString().trim();
                    // Blank or whitespace-only text leaves the results empty, and the branch below
                    // returns to the full list.
                    if (!str.trim().equals("")) {
                        for (int i = 0; i < groups.size(); i++) {
                            if (groups.get(i).getGroupName().toLowerCase().trim()
                                    .indexOf(str.toLowerCase().trim()) < 0
                                    || groups.get(i).getGroupId() == -2
                                    || groups.get(i).getGroupId() == -3) {
                                continue;
                            }
                            searchResults.add(groups.get(i));
                        }

                    }

                    if (searchAdapter != null) {
                        // The result adapter gets the keyword, then the selection is dropped and
                        // Send disabled before the new results are set, so a group picked under
                        // the old text cannot be sent.
                        searchAdapter.setSearchKeyword(str);
                        selectedGroup = null;
                        forwardSendText.setEnabled(false);
                        forwardSendText.setTextColor(getResources().getColor(R.color.gray));
                        searchAdapter.replaceGroups(searchResults);
                    }

                    if (groupsAdapter != null) {
                        // The full list is always shown without a highlight keyword.
                        groupsAdapter.setSearchKeyword("");
                    }

                    // Non-empty text shows the result list, plus the error text when nothing
                    // matched; empty text hides both and restores the full list.
                    if (!str.equals("")) {
                        searchContactList.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.GONE);
                        if (searchResults.size() == 0) {
                            searchErrorText.setVisibility(View.VISIBLE);
                        } else {
                            searchErrorText.setVisibility(View.GONE);
                        }
                    } else {
                        searchErrorText.setVisibility(View.GONE);
                        searchContactList.setVisibility(View.GONE);
                        groupListView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Binds the chat views and reads the intent. currentGroup comes from the "groupEntity" extra;
     * when it is missing a blank GroupEntity is used and onBackPressed is called, and setup
     * continues with that blank entity. report_id defaults to 0. Must run before initChatState,
     * which relies on the fields set here.
     */
    public void initViews() {
        bindTopBarViews();
        editMoreLayout = findViewById(R.id.lay_edit_more);
        chatLayout = findViewById(R.id.chat_lay);
        frontPullText = findViewById(R.id.tv_pull_front_message);
        bottomPullText = findViewById(R.id.tv_pull_bottom_message);
        frontPullLayout = findViewById(R.id.lay_pull_front_message);
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        inputEditText = (MyEditText) findViewById(R.id.et_chat_content);
        // Typed text is limited to 500 characters by a length filter.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        clearAllButton = (Button) findViewById(R.id.iv_clear_all);
        recordCancelIcon = (ImageView) findViewById(R.id.iv_record_audio_cancel);

        currentGroup = (GroupEntity) getIntent().getSerializableExtra("groupEntity");

        Bundle parameters = getIntent().getExtras();
        // getExtras is read directly, so this line expects the intent to carry extras.
        reportId = parameters.getLong("report_id", 0);
        try {
            if (currentGroup == null) {

                currentGroup = new GroupEntity();
                onBackPressed();
            }


        } catch (Exception e1) {
        }

        try {
            // Logs the saved draft for this group; any failure, for example with no group, is
            // ignored.
            Logger.log("chatlog", "MainActivity.tempChatMessage.get realStr=" + MainActivity.tempChatMessage.get("" + currentGroup.getGroupId()) + "id=" + currentGroup.getGroupId());

        } catch (Exception e) {
        }
        // currentGroupId mirrors currentGroup's id; code here reads either one, so both must
        // change together, as what==7 does.
        currentGroupId = currentGroup.getGroupId();

        messageListView = (PullToRefreshListView) findViewById(R.id.lv_receive_messages);

        // Starts with empty real text and the chat hint, then redraws the preview.
        inputEditText.setRealText("");
        inputEditText.setHint(R.string.include_chat_bottom_str1);
        inputEditText.showPreviewText();
    }

    /**
     * Sets up dialogs, the unread banner, the adapter with its first database page and uiHandler.
     * The first page is a query for 20 stored rows bounded by earliestLoadedId, which is 0 at this
     * point. Must run after initViews, since it uses currentGroup, currentGroupId and the bound
     * views.
     */
    public void initChatState() {
        createGroupDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        createGroupDialog.setCancelable(true);
        createGroupDialog.setCanceledOnTouchOutside(false);

        try {
            SharedPreferences sp_unread_info = getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
            // The furthest unread id is consumed: read, then set to 0 in preferences, so another
            // open sees 0 unless something writes it again.
            furthestUnreadNoticeId = sp_unread_info.getLong("sys_group_furthest_unread_notice_id_" + currentGroup.getGroupId(), 0);
            unreadCount = sp_unread_info.getInt("sys_group_unread_" + currentGroup.getGroupId(), 0);
            SharedPreferences.Editor editor_unread_info = sp_unread_info.edit();
            editor_unread_info.putLong("sys_group_furthest_unread_notice_id_" + currentGroup.getGroupId(), 0);
            editor_unread_info.commit();

            DebugLog.log("chatlog", "VISIBLE furthest_unread_notice_id=" + furthestUnreadNoticeId);
            frontPullLayout.setVisibility(View.GONE);
            // Example: 5 unread with furthest id 1200 shows "5 " plus the unread label; when
            // either value is 0 the banner stays hidden.
            if (unreadCount > 0 && furthestUnreadNoticeId > 0) {
                frontPullLayout.setVisibility(View.VISIBLE);
                frontPullText.setText(unreadCount + " " + getString(R.string.ChatActivity_str85));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loading and forward spinners share one layout and can both be closed by Back or an
        // outside touch.
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        forwardProgressDialog = new ContentDialog(
                this, R.layout.view_tips_loading2);
        forwardProgressDialog.setCancelable(true);
        forwardProgressDialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) findViewById(R.id.tv_common_title);
        title.setText(currentGroup.getGroupName());
        title.setTextColor(Color.BLACK);

        backButton.setVisibility(View.VISIBLE);
        // The close-chat text is hidden at first and the right image ends hidden too, since it is
        // set GONE again two lines below.
        rightLayout.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.VISIBLE);
        sendTextView.setVisibility(View.GONE);

        sendTextView.setText(R.string.ChatActivity_str91);
        rightImageView.setVisibility(View.GONE);

        // The adapter holds messageList itself, so later changes to that list show after
        // notifyDataSetChanged.
        chatAdapter = new ChatMessageAdapter(ReportChatActivity.this, messageList, currentGroup, furthestUnreadNoticeId);


        messageListView.setAdapter(chatAdapter);


        // This first scroll runs while the adapter is still empty; the real positioning happens
        // after the query below.
        if ((messageListView.getCount() - 1) > 0) {
            Logger.log("chatlog", "setSelection4");
            messageListView.setSelection(messageListView.getCount() - 1);
        }

        String groupId = "" + currentGroupId;
        messageList.clear();

        // The list is cleared and filled with the stored page; firstMessageTime records the time
        // of its first row for later resumes.
        List<MessageEntity> tempMessages = new MessageDao().queryMessages(groupId, 20, earliestLoadedId);
        if (tempMessages.size() > 0) {
            firstMessageTime = tempMessages.get(0).getTime();
        }
        messageList.addAll(tempMessages);
        chatAdapter.notifyDataSetChanged();
        // A saved scroll in PullToRefreshListView.scrollX and scrollY is restored unless both are
        // -1, in which case the list goes to the bottom.
        if (PullToRefreshListView.scrollX == -1 && PullToRefreshListView.scrollY == -1) {
            if ((messageListView.getCount() - 1) > 0) {
                messageListView.setSelection(messageListView.getCount() - 1);
            }

        } else {
            messageListView.scrollTo(PullToRefreshListView.scrollX, PullToRefreshListView.scrollY);
        }

        // Runs after either branch, so whenever the list has more than one row it ends at the
        // bottom even if a saved scroll was just restored.
        if ((messageListView.getCount() - 1) > 0) {
            messageListView.setSelection(messageListView.getCount() - 1);
        }

        // Created on the main thread, so it dispatches there. Codes: 1 and 13 apply a finished
        // loadMessages result, 2 records a send result, 3 updates a message from a response, 4
        // appends a pushed message, 5 enters edit mode, 6 opens the forward popup, 7 handles group
        // creation, 8 and 9 handle server id pages and details, 10 resends, 11 reads from the
        // database, 14 asks for the newest page, and 15 to 18 drive the banners, furthest-unread
        // paging and the keyboard.
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        // Within 1000 ms of lastRefreshTime the result is dropped and the database
                        // read again with the current row count; otherwise refreshedMessages
                        // replaces messageList when it has rows.
                        if (Math.abs(System.currentTimeMillis() - lastRefreshTime) <= 1000) {
                            DebugLog.log("chatlog", "refresh 3 what=68");
                            loadMessages(currentGroupId, false);
                        } else {

                            int oldCount = msg.arg1;
                            Logger.log("chatlog",
                                    "refresh 3" + "oldCount=" + oldCount + " isRefreshing=" + messageListView.isRefreshing());
                            if (refreshedMessages != null && refreshedMessages.size() > 0) {
                                messageList.clear();
                                messageList.addAll(refreshedMessages);
                            }
                            chatAdapter.notifyDataSetChanged();


                            // Ends the pull-to-refresh header animation, then cancels the task
                            // -1038 that onPullRefresh started.
                            messageListView.onRefreshComplete();


                            TaskHandler.cancelTask(-1038);
                            if (refreshedMessages.size() > 0) {
                                // Keeps the reader's place after older rows are added on top.
                                // Example: oldCount 20 and 40 refreshed rows select 40 - 20 - 1 =
                                // 19, the row just above the old top; with fewer rows than before
                                // the selection is left alone.
                                if ((refreshedMessages.size() - oldCount - 1) >= 0) {
                                    Logger.log("chatlog", "setSelection13");
                                    Logger.log("chatlog",
                                            "refresh 3" + " setSelection=" + ((refreshedMessages.size() - oldCount - 1)));
                                    messageListView.setSelection(refreshedMessages.size() - oldCount - 1);
                                }
                            }


                        }
                    } catch (Exception e) {
                    }
                    Logger.log("chatlog", "refresh 4");

                } else if (msg.what == 2) {
                    Logger.log("chatlog", "notice_send_res_result:" + "h");

                    // Send result: the sending entity is found by check id and set to send state
                    // 2, and a zero time is filled with the current time in seconds. Rows with a
                    // database id are updated in the adapter and the database; entities without
                    // one are inserted and shown only if they belong to this group.
                    int check_id = msg.arg1;

                    MessageEntity responseMessage = ChatActivity.sendingMessages.get("" + check_id);
                    if (responseMessage != null) {
                        responseMessage.setSendState(2);
                        if (responseMessage.getTime() == 0) {
                            long timestamp = System.currentTimeMillis() / 1000L;
                            responseMessage.setTime(timestamp);
                            responseMessage.setCreateTime(timestamp);
                        }

                        if (responseMessage.getId() > 0) {
                            if(chatAdapter != null) {
                                chatAdapter.updateMessage(responseMessage);
                            }
                            MessageDao messageDao = new MessageDao();
                            messageDao.updateMessage(responseMessage, Constants.account);
                        } else {
                            MessageDao messageDao = new MessageDao();
                            long current_sending_message_id = messageDao.insertMessage(responseMessage, Constants.account);
                            Logger.log("dblog", "insertMessage17");
                            responseMessage.setId(current_sending_message_id);
                            if (responseMessage.getGroupId() == currentGroup.getGroupId()) {
                                if (chatAdapter != null && messageListView != null) {
                                    Logger.log("chatlog", "setSelection10");
                                    chatAdapter.addMessage(responseMessage);
                                    messageListView.setSelection(chatAdapter.getCount() - 1);
                                }
                            }

                        }

                    }

                    // When the group's preview message is this same row (same id), its send state
                    // is copied, and NoticeGroupsActivity gets code 9 to redraw, but only while it
                    // is the current context.
                    if (responseMessage != null) {
                        GroupEntity groupEntity = MainActivity.groupEntityMap.get("" + responseMessage.getGroupId());
                        if (groupEntity != null) {
                            MessageEntity lastMessageEntity = groupEntity.getLastMessageEntity();

                            if (lastMessageEntity != null && lastMessageEntity.getId() == responseMessage.getId()) {
                                lastMessageEntity.setSendState(responseMessage.getSendState());
                                if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.noticeHandler != null) {
                                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(9);
                                }
                            }
                        }
                    }

                } else if (msg.what == 3) {
                    // Response for a message: result and entity travel in the data bundle under
                    // "result" and "messageEntityRes"; both branches replace the adapter's copy
                    // when the message belongs to this group.
                    int result = msg.getData().getInt("result");
                    final MessageEntity messageEntity = (MessageEntity) msg.getData().getSerializable("messageEntityRes");
                    Logger.log("chatlog", "ReportChatActivity res");
                    if (result == 1 && currentGroup != null && messageEntity != null) {
                        if (messageEntity.getGroupId() == currentGroup.getGroupId()) {
                            Logger.log("chatlog", "setSelection7");

                            if(chatAdapter != null) {
                                chatAdapter.updateMessage(messageEntity);
                            }
                        }

                    } else {
                        if (messageEntity.getGroupId() == currentGroup.getGroupId()) {
                            if(chatAdapter != null) {
                                chatAdapter.updateMessage(messageEntity);
                            }
                        }

                    }
                } else if (msg.what == 4) {
                    // Pushed message: added through appendMessageToView only when it belongs to
                    // this chat's group.
                    final MessageEntity messageEntity = (MessageEntity) msg.getData().getSerializable("messageEntity");
                    if (messageEntity.getGroupId() == currentGroup.getGroupId()) {
                        appendMessageToView(messageEntity);
                    }
                } else if (msg.what == 5) {
                    // Edit mode: hides the input bar, shows the edit bar and clear-all button,
                    // shows check boxes and hides the keyboard.
                    enterEditMode();
                    chatAdapter.showCheckBoxes();
                    hideSoftInputView();
                } else if (msg.what == 6) {
                    // Forward request: a deep copy of the tapped message is forwarded, so edits
                    // made while forwarding do not reach the list entry.
                    MessageEntity item = (MessageEntity) msg.getData().getSerializable("messageEntity");
                    try {
                        MessageEntity DRMessage = (MessageEntity) serializeRoundTrip(item);
                        List<MessageEntity> messageEntityList = new ArrayList<>();
                        messageEntityList.add(DRMessage);
                        showForwardPopup(messageEntityList);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 7) {
                    // Group creation reply: the spinner closes first. On result 1 the new group_id
                    // replaces currentGroupId and currentGroup's id, the typed text is sent to it
                    // and, when online, a first page of 60 ids is requested. Other results leave
                    // the typed text in the box.
                    String jsonStr = msg.getData().getString("data");
                    try {
                        if (createGroupDialog != null && createGroupDialog.isShowing()) {
                            createGroupDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (jsonStr != null) {
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(jsonStr);
                            int result = jsonObj.getInt("result");
                            if (result == 1) {
                                // group created
                                long temp_group_id = jsonObj.getLong("group_id");
                                currentGroupId = temp_group_id;
                                currentGroup.setGroupId(temp_group_id);

                                sendTextMessage();
                                if (!Constants.isOffline) {
                                    isReadingMessages = true;
                                    messageRequestSeq = 0;
                                    currentFetchSeqValue = NoticeSender.requestGroupMessages(currentGroupId, pageSize, 0L);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.what == 8) {
                    // Handles a page of notice ids on LoginActivity.threadPool. The smallest id in
                    // "ids" becomes startId, and the list is passed through
                    // MessageDao.filterMissingNoticeIds. The reply is applied only while paging is
                    // active, the user is still in this group and msgSeq equals
                    // currentFetchSeqValue.
                    final String json = msg.getData().getString("json");
                    int msgSeq = msg.getData().getInt("msgSeq");
                    LoginActivity.threadPool.execute(new Runnable() {
                        public void run() {
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject(json);
                                int result = jsonObj.getInt("result");
                                long groupId = jsonObj.getLong("group_id");

                                // Any result other than 1 ends a pending jump to the furthest
                                // unread message.
                                if (result != 1) {
                                    loadingFurthest = false;
                                }

                                // Results 1 and 2 carry "read_start_position_notice_id" and "ids";
                                // anything else takes the else branch below.
                                if (result == 1 || result == 2) {
                                    long messageStartId = jsonObj.getLong("read_start_position_notice_id");
                                    JSONArray messageIds = jsonObj.getJSONArray("ids");

                                    // Example: ids [512, 498, 530] give startId 498, the anchor
                                    // for the next older page.
                                    long startId = 0L;
                                    List<Long> messageIdList = new ArrayList<Long>();
                                    for (int i = 0; i < messageIds.length(); i++) {
                                        long messageId = messageIds.getLong(i);
                                        if (startId == 0L) {
                                            startId = messageId;
                                        } else {
                                            if (messageId < startId) {
                                                startId = messageId;
                                            }
                                        }
                                        messageIdList.add(messageId);
                                    }

                                    messageIdList = new MessageDao().filterMissingNoticeIds(groupId, messageIdList);

                                    Logger.log("chatlog", "isReadingMessages=" + isReadingMessages + "current_message_get_msg_seq=" + currentFetchSeqValue + "msgSeq="
                                            + msgSeq + "size=" + messageIdList.size());

                                    if (isReadingMessages) {
                                        if (Constants.isInGroup && currentGroup != null && currentGroup.getGroupId() == groupId) {
                                            if (currentFetchSeqValue == msgSeq) {
                                                // Ids still needing details trigger a detail
                                                // request; its sequence is stored with this page's
                                                // startId so what==9 can move earliestLoadedId when
                                                // the details arrive.
                                                if (messageIdList.size() > 0) {
                                                    messageRequestSeq = JniRequestSender.getNoticeMessageDetails(groupId, messageIdList);
                                                    minIdByRequest.put("" + messageRequestSeq, startId);
                                                } else {
                                                    // Nothing to fetch: paging ends here,
                                                    // earliestLoadedId becomes startId and the page is
                                                    // read from the database.
                                                    isReadingMessages = false;
                                                    earliestLoadedId = startId;
                                                    minIdByRequest.put("" + messageRequestSeq, startId);
                                                    // A read start position of 0 reloads the current row
                                                    // count; any other value reads 20 rows more.
                                                    if (messageStartId == 0) {
                                                        loadMessages(currentGroup.getGroupId(), false);
                                                    } else {
                                                        loadMessages(currentGroup.getGroupId(), true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Results other than 1 and 2 end paging and read 20 more
                                    // stored rows, provided the reply matches the current request
                                    // and this group.
                                    if (isReadingMessages && Constants.isInGroup) {
                                        if (currentGroup != null && currentGroup.getGroupId() == groupId) {
                                            if (currentFetchSeqValue == msgSeq) {
                                                isReadingMessages = false;
                                                loadMessages(currentGroup.getGroupId(), true);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }
                    });
                } else if (msg.what == 9) {
                    // Parses a detail reply ("notices" under group "g_id") on the thread pool into
                    // MessageEntity objects, stores the ones not seen before, updates group
                    // previews and unread notifications and, when it answers the pending detail
                    // request, ends the paging cycle by posting what==11. Most fields are read in
                    // their own try, so a missing key leaves that field at its default.
                    final String json = msg.getData().getString("json");
                    int msgSeq = msg.getData().getInt("msgSeq");

                    LoginActivity.threadPool.execute(new Runnable() {
                        public void run() {
                            JSONObject jsonObj;
                            try {
                                MessageEntity messageEntity = null;
                                MessageEntity newUnreadMessageEntity = null;
                                jsonObj = new JSONObject(json);
                                int result = jsonObj.getInt("result");
                                long groupId = jsonObj.getLong("g_id");
                                boolean isMuted = false;
                                if (result == 1) {
                                    JSONArray messageDetailsJsonArray = jsonObj.getJSONArray("notices");

                                    List<MessageEntity> receivedMessages = new ArrayList<>();

                                    // The group's mute flag is taken from the shared group list
                                    // and suppresses the sound request below.
                                    List<GroupEntity> groupList = NoticeGroupsActivity.groupList;
                                    if (groupList != null) {
                                        for (GroupEntity groupEntity : groupList) {
                                            if (groupId == groupEntity.getGroupId()) {
                                                isMuted = groupEntity.isMuted();
                                                break;
                                            }
                                        }
                                    }

                                    boolean isNeedPlaySound = false;
                                    for (int i = 0; i < messageDetailsJsonArray.length(); i++) {
                                        JSONObject messageDetailJson = messageDetailsJsonArray
                                                .getJSONObject(i);

                                        MessageEntity messageDetailEntity = new MessageEntity();
                                        messageDetailEntity.setGroupId(groupId);
                                        try {
                                            messageDetailEntity.setNoticeId(messageDetailJson.getLong("n_id"));
                                        } catch (Exception e) {
                                        }
                                        try {
                                            messageDetailEntity.setMsgType((byte) messageDetailJson.getInt("msg_type"));
                                        } catch (Exception e) {
                                        }
                                        try {
                                            messageDetailEntity.setContent(messageDetailJson.getString("msg_content"));
                                        } catch (Exception e) {
                                        }
                                        // The raw state is kept in a local as well, for the alias
                                        // handling of states 3 and 4 further down.
                                        int msgState = 0;
                                        try {
                                            msgState = messageDetailJson.getInt("msg_state");
                                            messageDetailEntity.setMsgState((byte) msgState);
                                        } catch (Exception e) {
                                        }
                                        try {
                                            messageDetailEntity.setFileName(messageDetailJson.getString("file_name"));
                                        } catch (Exception e) {
                                        }
                                        try {
                                            messageDetailEntity.setFileLength(messageDetailJson.getInt("file_length"));
                                        } catch (Exception e) {
                                        }
                                        try {
                                            messageDetailEntity.setFileLastTime((int) messageDetailJson.getLong("file_last_time"));
                                        } catch (Exception e) {
                                        }
                                        try {
                                            String file_path = messageDetailJson.getString("file_path");
                                            messageDetailEntity.setFilePath(file_path);
                                        } catch (Exception e) {
                                        }
                                        try {
                                            String sender_name = messageDetailJson.getString("sender_name");
                                            messageDetailEntity.setSenderName(sender_name);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            long sender_id = messageDetailJson.getLong("sender_id");
                                            messageDetailEntity.setSenderId(sender_id);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Alias from the notice, reset for each entry. Muster and
                                        // check-in start blocks overwrite it, and the alias rules
                                        // at the end of the entry use its final value.
                                        String senderAlias = "";
                                        try {
                                            senderAlias = messageDetailJson.getString("sender_alias");


                                        } catch (Exception e) {
                                        }

                                        try {
                                            String alertContent = messageDetailJson.getString("alert_information");
                                            if (alertContent != null) {
                                                messageDetailEntity.setAlertInformation(alertContent);
                                            }

                                        } catch (Exception e) {
                                        }

                                        try {
                                            int isDrillAlert = messageDetailJson.getInt("drill");
                                            messageDetailEntity.setDrill(isDrillAlert);
                                        } catch (Exception e) {
                                        }

                                        try {
                                            int revertToView = messageDetailJson.getInt("sender_role");
                                            Logger.log("chatlog", "sender_role=" + revertToView);
                                            messageDetailEntity.setSenderRole( (byte) revertToView);

                                        } catch (Exception e) {
                                        }

                                        try {
                                            int revScope = messageDetailJson.getInt("rev_scope");
                                            Logger.log("chatlog", "rev_scope=" + revScope);
                                            messageDetailEntity.setRevScope((byte) revScope);
                                        } catch (Exception e) {
                                        }

                                        // Receiver ids are joined with commas. Example: [11, 12,
                                        // 15] becomes "11,12,15"; an empty array gives "".
                                        try {
                                            JSONArray revJsonArray = messageDetailJson.getJSONArray("revs");
                                            if (revJsonArray != null) {
                                                String reviStr = "";
                                                for (int k = 0; k < revJsonArray.length(); k++) {
                                                    long revId = revJsonArray.getLong(k);
                                                    if (reviStr.equals("")) {
                                                        reviStr = "" + revId;
                                                    } else {
                                                        reviStr += "," + revId;
                                                    }
                                                }
                                                messageDetailEntity.setRevs(reviStr);
                                            }

                                        } catch (Exception e) {
                                        }

                                        // Server times are milliseconds and stored times are
                                        // seconds. Example: 123456 ms becomes 123 s, the remainder
                                        // is dropped.
                                        try {
                                            long current_message_time = messageDetailJson.getLong("time");

                                            messageDetailEntity.setCreateTime(current_message_time / 1000);
                                            messageDetailEntity.setTime(current_message_time / 1000);
                                        } catch (Exception e) {
                                        }

                                        try {
                                            long release_alert_id = messageDetailJson.getLong("release_alert_id");
                                            messageDetailEntity.setReleaseAlertId(release_alert_id);
                                        } catch (Exception e) {
                                        }

                                        try {
                                            JSONObject locationJSON = messageDetailJson.getJSONObject("location");
                                            if (locationJSON != null) {
                                                double lat = locationJSON.getDouble("lat");
                                                double lon = locationJSON.getDouble("lon");
                                                messageDetailEntity.setLatitude(lat);
                                                messageDetailEntity.setLongitude(lon);
                                            }

                                        } catch (Exception e) {
                                        }

                                        // Only the first report_* key found is used: its object is
                                        // wrapped as {key: object} in reportJson and the type
                                        // becomes 18 whatever msg_type said.
                                        if (messageDetailJson.has("report_new")) {
                                            JSONObject report_newJSON = messageDetailJson.getJSONObject("report_new");
                                            JSONObject reportJSON = new JSONObject();
                                            reportJSON.put("report_new", report_newJSON);
                                            messageDetailEntity.setReportJson(reportJSON.toString());
                                            messageDetailEntity.setMsgType((byte) 18);
                                        } else if (messageDetailJson.has("report_open")) {
                                            JSONObject report_openJSON = messageDetailJson.getJSONObject("report_open");
                                            JSONObject reportJSON = new JSONObject();
                                            reportJSON.put("report_open", report_openJSON);
                                            messageDetailEntity.setReportJson(reportJSON.toString());
                                            messageDetailEntity.setMsgType((byte) 18);
                                        } else if (messageDetailJson.has("report_comment")) {
                                            JSONObject report_commentJSON = messageDetailJson.getJSONObject("report_comment");
                                            JSONObject reportJSON = new JSONObject();
                                            reportJSON.put("report_comment", report_commentJSON);
                                            messageDetailEntity.setReportJson(reportJSON.toString());
                                            messageDetailEntity.setMsgType((byte) 18);
                                        } else if (messageDetailJson.has("report_close")) {
                                            JSONObject report_closeJSON = messageDetailJson.getJSONObject("report_close");
                                            JSONObject reportJSON = new JSONObject();
                                            reportJSON.put("report_close", report_closeJSON);
                                            messageDetailEntity.setReportJson(reportJSON.toString());
                                            messageDetailEntity.setMsgType((byte) 18);
                                        } else if (messageDetailJson.has("report_forward_to")) {
                                            JSONObject report_forward_toJSON = messageDetailJson.getJSONObject("report_forward_to");
                                            JSONObject reportJSON = new JSONObject();
                                            reportJSON.put("report_forward_to", report_forward_toJSON);
                                            messageDetailEntity.setReportJson(reportJSON.toString());
                                            messageDetailEntity.setMsgType((byte) 18);
                                        } else if (messageDetailJson.has("report_forward_from")) {
                                            JSONObject report_forward_fromJSON = messageDetailJson.getJSONObject("report_forward_from");
                                            JSONObject reportJSON = new JSONObject();
                                            reportJSON.put("report_forward_from", report_forward_fromJSON);
                                            messageDetailEntity.setReportJson(reportJSON.toString());
                                            messageDetailEntity.setMsgType((byte) 18);
                                        } else if (messageDetailJson.has("report_escalation_from")) {
                                            JSONObject report_escalation_fromJSON = messageDetailJson.getJSONObject("report_escalation_from");
                                            JSONObject reportJSON = new JSONObject();
                                            reportJSON.put("report_escalation_from", report_escalation_fromJSON);
                                            messageDetailEntity.setReportJson(reportJSON.toString());
                                            messageDetailEntity.setMsgType((byte) 18);
                                        }

                                        try {
                                            String alertType = messageDetailJson.getString("alert_type");
                                            messageDetailEntity.setAlertType(alertType);
                                        } catch (Exception e) {
                                        }

                                        try {
                                            int alertSoundType = messageDetailJson.getInt("alert_sound_type");
                                        } catch (Exception e) {
                                        }


                                        // calendar_json and news_json both fill calendarInfos;
                                        // when both are present news_json wins because it is read
                                        // later.
                                        try {
                                            JSONObject calendarJSON = messageDetailJson.getJSONObject("calendar_json");
                                            if (calendarJSON != null) {
                                                messageDetailEntity.setCalendarInfos(calendarJSON.toString());
                                            }

                                        } catch (Exception e) {
                                        }

                                        try {
                                            JSONObject bstAlertJSON = messageDetailJson.getJSONObject("bst_alert_json");
                                            if (bstAlertJSON != null) {
                                                messageDetailEntity.setBstAlertJson(bstAlertJSON.toString());
                                            }
                                        } catch (Exception e) {
                                        }

                                        try {
                                            JSONObject messageJSON = messageDetailJson.getJSONObject("message");
                                            if (messageJSON != null) {
                                                messageDetailEntity.setMessageJson(messageJSON.toString());
                                            }
                                        } catch (Exception e) {
                                        }

                                        try {
                                            JSONObject newsJSON = messageDetailJson.getJSONObject("news_json");
                                            if (newsJSON != null) {
                                                messageDetailEntity.setCalendarInfos(newsJSON.toString());
                                            }
                                        } catch (Exception e) {
                                        }

                                        // These keys are checked with has() and read without their
                                        // own try, so a value of the wrong kind ends the whole
                                        // reply through the outer catch.
                                        if (messageDetailJson.has("panic_release_json")) {
                                            JSONObject panicReleaseJSON = messageDetailJson.getJSONObject("panic_release_json");

                                            messageDetailEntity.setPanicReleaseJson(panicReleaseJSON.toString());

                                        }

                                        if (messageDetailJson.has("alert_location_infos")) {
                                            JSONArray alert_location_infos = null;

                                            try {
                                                alert_location_infos = messageDetailJson.getJSONArray("alert_location_infos");
                                                messageDetailEntity.setAlertLocationInfos(alert_location_infos.toString());

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (messageDetailJson.has("alert_location_type")) {
                                            int alert_location_type = messageDetailJson.getInt("alert_location_type");
                                            messageDetailEntity.setAlertLocationType(alert_location_type);

                                        }
                                        if (messageDetailJson.has("escalation_groups")) {
                                            JSONArray escalationJSON = null;

                                            try {
                                                escalationJSON = messageDetailJson.getJSONArray("escalation_groups");
                                                Logger.log("chatlog", "messagedetails escalationJSON=" + escalationJSON.toString());
                                                messageDetailEntity.setEscalationGroups(escalationJSON.toString());

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        //roster_event_json
                                        try {
                                            JSONObject rosterEventJSON = messageDetailJson.getJSONObject("roster_event_json");
                                            if (rosterEventJSON != null) {
                                                messageDetailEntity.setRosterEventJson(rosterEventJSON.toString());
                                                String rosterEventUUID = rosterEventJSON.getString("roster_event_uuid");
                                                long rosterId = rosterEventJSON.getLong("roster_event_id");
                                                messageDetailEntity.setRosterEventId(rosterId);
                                                messageDetailEntity.setRosterEventUuid(rosterEventUUID);
                                            }

                                        } catch (Exception e) {
                                        }

                                        try {
                                            JSONObject emailJSON = messageDetailJson.getJSONObject("email_json");
                                            if (emailJSON != null) {
                                                String email_subject = emailJSON.getString("email_subject");
                                                String email_content = emailJSON.getString("email_content");

                                                // Email subject and content are stored as bytes in
                                                // the platform default charset.
                                                messageDetailEntity.setEmailSubject(email_subject.getBytes());
                                                messageDetailEntity.setEmailContent(email_content.getBytes());
                                            }

                                        } catch (Exception e) {
                                        }

                                        // Types 19 and 20 carry the receiver scope value in the
                                        // file length field.
                                        if (messageDetailEntity.getMsgType() == 20 || messageDetailEntity.getMsgType() == 19) {
                                            messageDetailEntity.setFileLength(messageDetailEntity.getRevScope());
                                        }

                                        // Assessment start (type 110) and close (type 111) replace
                                        // the entity with a fresh one, dropping the fields parsed
                                        // above. A handler alias replaces the sender name only for
                                        // groups whose type in NoticeGroupsActivity.groupTypeMap
                                        // is 0.
                                        if (messageDetailJson.has("assessment_start_info")) {

                                            JSONObject assessment_start_infoJSON;
                                            try {
                                                assessment_start_infoJSON = messageDetailJson.getJSONObject("assessment_start_info");

                                                long notice_id = assessment_start_infoJSON.getLong("notice_id");
                                                String group_name = assessment_start_infoJSON.getString("group_name");
                                                long assessment_id = assessment_start_infoJSON.getLong("assessment_id");
                                                String assessment_name = assessment_start_infoJSON.getString("assessment_name");

                                                long handle_user_id = assessment_start_infoJSON.getLong("handle_user_id");
                                                String handle_user_name = assessment_start_infoJSON.getString("handle_user_name");
                                                String handle_user_alias = assessment_start_infoJSON.getString("handle_user_alias");
                                                String handle_information = assessment_start_infoJSON.getString("handle_information");
                                                long handle_time = assessment_start_infoJSON.getLong("handle_time");
                                                int assessment_type = assessment_start_infoJSON.getInt("assessment_type");

                                                messageDetailEntity = new MessageEntity();
                                                messageDetailEntity.setAssessmentType(assessment_type);
                                                messageDetailEntity.setMsgType((byte) 110);
                                                messageDetailEntity.setNoticeId(notice_id);
                                                messageDetailEntity.setGroupName(group_name);
                                                messageDetailEntity.setAssessmentJson(assessment_start_infoJSON.toString());
                                                messageDetailEntity.setAssessmentId(assessment_id);
                                                messageDetailEntity.setAssessmentName(assessment_name);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setSenderId(handle_user_id);
                                                messageDetailEntity.setSenderName(handle_user_name);
                                                messageDetailEntity.setHandleInformation(handle_information);
                                                messageDetailEntity.setTime(handle_time / 1000);
                                                messageDetailEntity.setCreateTime(handle_time / 1000);
                                                messageDetailEntity.setSenderRole( (byte) 1);
                                                if (handle_user_alias != null && !handle_user_alias.equals("")
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(handle_user_alias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        if (messageDetailJson.has("assessment_close_info")) {

                                            JSONObject assessment_close_infoJSON;
                                            try {
                                                assessment_close_infoJSON = messageDetailJson.getJSONObject("assessment_close_info");

                                                long notice_id = assessment_close_infoJSON.getLong("notice_id");
                                                String group_name = assessment_close_infoJSON.getString("group_name");
                                                long assessment_id = assessment_close_infoJSON.getLong("assessment_id");
                                                String assessment_name = assessment_close_infoJSON.getString("assessment_name");

                                                long handle_user_id = assessment_close_infoJSON.getLong("handle_user_id");
                                                String handle_user_name = assessment_close_infoJSON.getString("handle_user_name");
                                                String handle_user_alias = assessment_close_infoJSON.getString("handle_user_alias");
                                                String handle_information = assessment_close_infoJSON.getString("handle_information");
                                                long handle_time = assessment_close_infoJSON.getLong("handle_time");
                                                int assessment_type = assessment_close_infoJSON.getInt("assessment_type");

                                                messageDetailEntity = new MessageEntity();
                                                messageDetailEntity.setAssessmentType(assessment_type);
                                                messageDetailEntity.setMsgType((byte) 111);
                                                messageDetailEntity.setNoticeId(notice_id);
                                                messageDetailEntity.setAssessmentJson(assessment_close_infoJSON.toString());
                                                messageDetailEntity.setAssessmentId(assessment_id);
                                                messageDetailEntity.setAssessmentName(assessment_name);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setGroupName(group_name);
                                                messageDetailEntity.setSenderId(handle_user_id);
                                                messageDetailEntity.setSenderName(handle_user_name);
                                                messageDetailEntity.setTime(handle_time / 1000);
                                                messageDetailEntity.setCreateTime(handle_time / 1000);
                                                messageDetailEntity.setSenderRole( (byte) 1);
                                                messageDetailEntity.setHandleInformation(handle_information);
                                                if (handle_user_alias != null && !handle_user_alias.equals("")
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(handle_user_alias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        // Muster start: sender, time and content are taken from
                                        // the nested "muster" object and the entry becomes type
                                        // 113 with the muster id as event id. senderAlias is
                                        // replaced by the muster's alias.
                                        try {
                                            JSONObject musterStartJSON = messageDetailJson.getJSONObject("muster_start_json");

                                            if (musterStartJSON != null) {
                                                JSONObject musterJSON = musterStartJSON.getJSONObject("muster");
                                                long send_time = musterJSON.getLong("send_time") / 1000;
                                                senderAlias = musterJSON.getString("sender_alias");
                                                String sender_name = musterJSON.getString("sender_name");
                                                long sender_user_id = musterJSON.getLong("sender_user_id");
                                                int sound = musterJSON.getInt("sound");
                                                long muster_id = musterJSON.getLong("muster_id");
                                                String muster_subject = musterJSON.getString("muster_subject");

                                                messageDetailEntity.setSenderName(sender_name);
                                                messageDetailEntity.setSenderId(sender_user_id);
                                                messageDetailEntity.setTime(send_time);
                                                messageDetailEntity.setCreateTime(send_time);
                                                messageDetailEntity.setContent(muster_subject);
                                                messageDetailEntity.setSenderRole( (byte) 1);
                                                messageDetailEntity.setMsgType((byte) 113);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setEventId(muster_id);
                                                messageDetailEntity.setEventJson(musterJSON.toString());


                                                if (messageDetailEntity.getSenderRole() == 0 && (senderAlias != null && !senderAlias.equals(""))) {
                                                    messageDetailEntity.setHasAlias(true);
                                                } else if (messageDetailEntity.getSenderRole() == 1 && (senderAlias != null && !senderAlias.equals(""))
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(senderAlias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }

                                            }
                                        } catch (Exception e) {
                                        }

                                        try {
                                            JSONObject musterReportJSON = messageDetailJson.getJSONObject("muster_report_json");

                                            // Muster report: the entry is marked as the user's own
                                            // (Constants.shortNum), type 115, keyed by muster id,
                                            // with time from report_time.
                                            if (musterReportJSON != null) {
                                                long muster_id = musterReportJSON.getLong("muster_id");
                                                String muster_point_name = musterReportJSON.getString("muster_point_name");
                                                long report_time = musterReportJSON.getLong("report_time");
                                                String muster_subject = musterReportJSON.getString("muster_subject");
                                                int muster_point_id = musterReportJSON.getInt("muster_point_id");

                                                messageDetailEntity.setSenderId(Constants.shortNum);
                                                messageDetailEntity.setEventId(muster_id);
                                                messageDetailEntity.setEventJson(musterReportJSON.toString());
                                                messageDetailEntity.setMsgType((byte) 115);
                                                messageDetailEntity.setContent(muster_subject);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setTime(report_time / 1000);
                                                messageDetailEntity.setCreateTime(report_time / 1000);

                                                if (messageDetailEntity.getSenderRole() == 0 && (senderAlias != null && !senderAlias.equals(""))) {
                                                    messageDetailEntity.setHasAlias(true);
                                                } else if (messageDetailEntity.getSenderRole() == 1 && (senderAlias != null && !senderAlias.equals(""))
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(senderAlias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }
                                            }
                                        } catch (Exception e) {
                                        }


                                        try {
                                            JSONObject musterCloseJSON = messageDetailJson.getJSONObject("muster_close_json");

                                            // Muster close: type 114 from the closing user's
                                            // fields. When that user is someone else and the
                                            // entity reports itself anonymous, the sender id
                                            // becomes 0.
                                            if (musterCloseJSON != null) {
                                                long muster_id = musterCloseJSON.getLong("muster_id");
                                                long close_user_id = musterCloseJSON.getLong("close_sender_user_id");
                                                String close_sender_alias = musterCloseJSON.getString("close_sender_alias");
                                                long close_time = musterCloseJSON.getLong("close_time");
                                                String muster_subject = musterCloseJSON.getString("muster_subject");

                                                messageDetailEntity.setSenderName(musterCloseJSON.getString("close_sender_name"));
                                                messageDetailEntity.setEventId(muster_id);
                                                messageDetailEntity.setSenderId(close_user_id);
                                                messageDetailEntity.setTime(close_time / 1000);
                                                messageDetailEntity.setCreateTime(close_time / 1000);
                                                messageDetailEntity.setContent(muster_subject);
                                                messageDetailEntity.setSenderRole( (byte) 1);
                                                messageDetailEntity.setEventJson(musterCloseJSON.toString());
                                                messageDetailEntity.setMsgType((byte) 114);

                                                if (messageDetailEntity.getSenderRole() == 0 && (close_sender_alias != null && !close_sender_alias.equals(""))) {
                                                    messageDetailEntity.setHasAlias(true);
                                                } else if (messageDetailEntity.getSenderRole() == 1 && (close_sender_alias != null && !close_sender_alias.equals(""))
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(close_sender_alias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }

                                                if (messageDetailEntity.getSenderId() != Constants.shortNum) {
                                                    if (messageDetailEntity.isAnonymous()) {
                                                        messageDetailEntity.setSenderId(0l);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }

                                        try {
                                            JSONObject checkInStartJSON = messageDetailJson.getJSONObject("check_in_start_json");

                                            // Check-in start: type 100, or 106 when
                                            // is_restart_check_in is non-zero, in which case the
                                            // time comes from restart_info.restart_time instead of
                                            // send_time.
                                            if (checkInStartJSON != null) {
                                                JSONObject checkInJSON = checkInStartJSON.getJSONObject("check_in");
                                                long send_time = checkInJSON.getLong("send_time") / 1000;
                                                senderAlias = checkInJSON.getString("sender_alias");
                                                String sender_name = checkInJSON.getString("sender_name");
                                                long sender_user_id = checkInJSON.getLong("sender_user_id");
                                                int sound = checkInJSON.getInt("sound");
                                                long check_in_id = checkInJSON.getLong("check_in_id");
                                                String check_in_subject = checkInJSON.getString("check_in_subject");

                                                messageDetailEntity.setSenderName(sender_name);
                                                messageDetailEntity.setSenderId(sender_user_id);
                                                messageDetailEntity.setTime(send_time);
                                                messageDetailEntity.setCreateTime(send_time);
                                                messageDetailEntity.setContent(check_in_subject);
                                                messageDetailEntity.setSenderRole( (byte) 1);

                                                boolean is_restart_check_in = false;
                                                if (checkInJSON.has("is_restart_check_in")) {
                                                    int is_restart_check_in_int = checkInJSON.getInt("is_restart_check_in");
                                                    if (is_restart_check_in_int == 0) {
                                                        is_restart_check_in = false;
                                                    } else {
                                                        is_restart_check_in = true;
                                                    }
                                                }

                                                if (is_restart_check_in) {
                                                    messageDetailEntity.setMsgType((byte) 106);
                                                    JSONObject restartInfoJSON = checkInJSON.getJSONObject("restart_info");
                                                    long restart_time = restartInfoJSON.getLong("restart_time") / 1000;
                                                    messageDetailEntity.setTime(restart_time);
                                                    messageDetailEntity.setCreateTime(restart_time);

                                                } else {
                                                    messageDetailEntity.setMsgType((byte) 100);
                                                }
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setEventId(check_in_id);
                                                messageDetailEntity.setEventJson(checkInJSON.toString());


                                                if (messageDetailEntity.getSenderRole() == 0 && (senderAlias != null && !senderAlias.equals(""))) {
                                                    messageDetailEntity.setHasAlias(true);
                                                } else if (messageDetailEntity.getSenderRole() == 1 && (senderAlias != null && !senderAlias.equals(""))
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(senderAlias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }

                                            }
                                        } catch (Exception e) {
                                        }

                                        try {
                                            JSONObject checkInReportJSON = messageDetailJson.getJSONObject("check_in_report_json");

                                            // Check-in report: the user's own entry, type 102,
                                            // keyed by check_in_id, with time from report_time.
                                            if (checkInReportJSON != null) {
                                                long check_in_id = checkInReportJSON.getLong("check_in_id");
                                                String check_in_option_name = checkInReportJSON.getString("check_in_option_name");
                                                String comment = checkInReportJSON.getString("comment");
                                                long report_time = checkInReportJSON.getLong("report_time");
                                                String check_in_subject = checkInReportJSON.getString("check_in_subject");
                                                int check_in_option_id = checkInReportJSON.getInt("check_in_option_id");

                                                messageDetailEntity.setSenderId(Constants.shortNum);
                                                messageDetailEntity.setEventId(check_in_id);
                                                messageDetailEntity.setEventJson(checkInReportJSON.toString());
                                                messageDetailEntity.setMsgType((byte) 102);
                                                messageDetailEntity.setContent(check_in_subject);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setTime(report_time / 1000);
                                                messageDetailEntity.setCreateTime(report_time / 1000);

                                                if (messageDetailEntity.getSenderRole() == 0 && (senderAlias != null && !senderAlias.equals(""))) {
                                                    messageDetailEntity.setHasAlias(true);
                                                } else if (messageDetailEntity.getSenderRole() == 1 && (senderAlias != null && !senderAlias.equals(""))
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(senderAlias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }
                                            }
                                        } catch (Exception e) {
                                        }

                                        try {
                                            JSONObject checkInCloseJSON = messageDetailJson.getJSONObject("check_in_close_json");

                                            // Check-in close: type 101 from the closing user's
                                            // fields, with the same anonymous rule as the muster
                                            // close.
                                            if (checkInCloseJSON != null) {
                                                long check_in_id = checkInCloseJSON.getLong("check_in_id");
                                                long close_user_id = checkInCloseJSON.getLong("close_sender_user_id");
                                                String close_sender_alias = checkInCloseJSON.getString("close_sender_alias");
                                                long close_time = checkInCloseJSON.getLong("close_time");
                                                String check_in_subject = checkInCloseJSON.getString("check_in_subject");

                                                messageDetailEntity.setSenderName(checkInCloseJSON.getString("close_sender_name"));
                                                messageDetailEntity.setEventId(check_in_id);
                                                messageDetailEntity.setSenderId(close_user_id);
                                                messageDetailEntity.setTime(close_time / 1000);
                                                messageDetailEntity.setCreateTime(close_time / 1000);
                                                messageDetailEntity.setContent(check_in_subject);
                                                messageDetailEntity.setSenderRole( (byte) 1);
                                                messageDetailEntity.setEventJson(checkInCloseJSON.toString());
                                                messageDetailEntity.setMsgType((byte) 101);

                                                if (messageDetailEntity.getSenderRole() == 0 && (close_sender_alias != null && !close_sender_alias.equals(""))) {
                                                    messageDetailEntity.setHasAlias(true);
                                                } else if (messageDetailEntity.getSenderRole() == 1 && (close_sender_alias != null && !close_sender_alias.equals(""))
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(close_sender_alias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }

                                                if (messageDetailEntity.getSenderId() != Constants.shortNum) {
                                                    if (messageDetailEntity.isAnonymous()) {
                                                        messageDetailEntity.setSenderId(0l);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }

                                        // Collaborate report start, submit and close become types
                                        // 103, 104 and 105 on fresh entities; the submit entry
                                        // takes its notice id from "report_id".
                                        if (messageDetailJson.has("collaborate_report_start_json")) {

                                            JSONObject collaborate_report_start_infoJSON;
                                            try {
                                                collaborate_report_start_infoJSON = messageDetailJson.getJSONObject("collaborate_report_start_json");

                                                long notice_id = collaborate_report_start_infoJSON.getLong("notice_id");
                                                String group_name = collaborate_report_start_infoJSON.getString("group_name");
                                                long report_id = collaborate_report_start_infoJSON.getLong("collaborate_report_id");
                                                String report_name = collaborate_report_start_infoJSON.getString("collaborate_report_name");

                                                long send_user_id = collaborate_report_start_infoJSON.getLong("send_user_id");
                                                String send_user_name = collaborate_report_start_infoJSON.getString("send_user_name");
                                                String send_user_alias = collaborate_report_start_infoJSON.getString("send_user_alias");
                                                String send_information = collaborate_report_start_infoJSON.getString("send_information");
                                                long send_time = collaborate_report_start_infoJSON.getLong("send_time");

                                                messageDetailEntity = new MessageEntity();
                                                messageDetailEntity.setMsgType((byte) 103);
                                                messageDetailEntity.setNoticeId(notice_id);
                                                messageDetailEntity.setGroupName(group_name);
                                                messageDetailEntity.setTaskJson(collaborate_report_start_infoJSON.toString());
                                                messageDetailEntity.setTaskmId(report_id);
                                                messageDetailEntity.setTaskmName(report_name);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setSenderId(send_user_id);
                                                messageDetailEntity.setSenderName(send_user_name);
                                                messageDetailEntity.setSendInformation(send_information);
                                                messageDetailEntity.setTime(send_time / 1000);
                                                messageDetailEntity.setCreateTime(send_time / 1000);
                                                messageDetailEntity.setSenderRole( (byte) 1);
                                            } catch (Exception e) {
                                            }

                                        }

                                        if (messageDetailJson.has("collaborate_report_submit_json")) {

                                            JSONObject submit_json;
                                            try {
                                                submit_json = messageDetailJson.getJSONObject("collaborate_report_submit_json");

                                                long report_id = submit_json.getLong("report_id");
                                                String group_name = submit_json.getString("group_name");
                                                long submit_report_id = submit_json.getLong("collaborate_report_id");
                                                String submit_report_name = submit_json.getString("collaborate_report_name");

                                                long task_id = submit_json.getLong("task_id");
                                                String task_name = submit_json.getString("task_name");

                                                long report_user_id = submit_json.getLong("report_user_id");
                                                String report_user_name = submit_json.getString("report_user_name");
                                                String report_user_alias = submit_json.getString("report_user_alias");
                                                long report_time = submit_json.getLong("report_time");

                                                messageDetailEntity = new MessageEntity();
                                                messageDetailEntity.setMsgType((byte) 104);
                                                messageDetailEntity.setNoticeId(report_id);
                                                messageDetailEntity.setGroupName(group_name);
                                                messageDetailEntity.setTaskJson(submit_json.toString());
                                                messageDetailEntity.setTaskmId(submit_report_id);
                                                messageDetailEntity.setTaskmName(submit_report_name);
                                                messageDetailEntity.setTaskName(task_name);
                                                messageDetailEntity.setTaskId(task_id);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setSenderId(report_user_id);
                                                messageDetailEntity.setSenderName(report_user_name);
                                                messageDetailEntity.setTime(report_time / 1000);
                                                messageDetailEntity.setCreateTime(report_time / 1000);
                                                messageDetailEntity.setSenderRole( (byte) 1);
                                            } catch (Exception e) {
                                            }

                                        }


                                        if (messageDetailJson.has("collaborate_report_close_json")) {

                                            JSONObject close_json;
                                            try {
                                                close_json = messageDetailJson.getJSONObject("collaborate_report_close_json");

                                                long notice_id = close_json.getLong("notice_id");
                                                String group_name = close_json.getString("group_name");
                                                long close_report_id = close_json.getLong("collaborate_report_id");
                                                String close_report_name = close_json.getString("collaborate_report_name");


                                                long end_user_id = close_json.getLong("end_user_id");
                                                String end_user_name = close_json.getString("end_user_name");
                                                String end_user_alias = close_json.getString("end_user_alias");
                                                String end_information = close_json.getString("end_information");
                                                long end_time = close_json.getLong("end_time");

                                                messageDetailEntity = new MessageEntity();
                                                messageDetailEntity.setMsgType((byte) 105);
                                                messageDetailEntity.setNoticeId(notice_id);
                                                messageDetailEntity.setTaskJson(close_json.toString());
                                                messageDetailEntity.setTaskmId(close_report_id);
                                                messageDetailEntity.setTaskmName(close_report_name);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setGroupName(group_name);
                                                messageDetailEntity.setSenderId(end_user_id);
                                                messageDetailEntity.setSenderName(end_user_name);
                                                messageDetailEntity.setTime(end_time / 1000);
                                                messageDetailEntity.setCreateTime(end_time / 1000);
                                                messageDetailEntity.setSenderRole( (byte) 1);
                                                messageDetailEntity.setSendInformation(end_information);
                                            } catch (Exception e) {
                                            }

                                        }

                                        // Previous task completed (type 109) reads the key without
                                        // has(), so a missing key throws JSONException here and is
                                        // caught below.
                                        try {
                                            JSONObject taskmPreviousTaskCompletedInfoJSON = messageDetailJson.getJSONObject("taskm_previous_task_completed_info");

                                            if (taskmPreviousTaskCompletedInfoJSON != null) {
                                                long notice_id = taskmPreviousTaskCompletedInfoJSON.getLong("notice_id");
                                                // the group id given by this notice applies to this notice only
                                                long task_group_id = taskmPreviousTaskCompletedInfoJSON.getLong("group_id");
                                                String task_group_name = taskmPreviousTaskCompletedInfoJSON.getString("group_name");
                                                long taskm_id = taskmPreviousTaskCompletedInfoJSON.getLong("taskm_id");
                                                String taskm_name = taskmPreviousTaskCompletedInfoJSON.getString("taskm_name");
                                                long task_id = taskmPreviousTaskCompletedInfoJSON.getLong("task_id");
                                                String task_name = taskmPreviousTaskCompletedInfoJSON.getString("task_name");
                                                long completed_time = taskmPreviousTaskCompletedInfoJSON.getLong("completed_time");

                                                messageDetailEntity = new MessageEntity();
                                                messageDetailEntity.setMsgType((byte) 109);
                                                messageDetailEntity.setNoticeId(notice_id);
                                                messageDetailEntity.setGroupName(task_group_name);
                                                messageDetailEntity.setTaskJson(taskmPreviousTaskCompletedInfoJSON.toString());
                                                messageDetailEntity.setTaskmId(taskm_id);
                                                messageDetailEntity.setTaskmName(taskm_name);
                                                messageDetailEntity.setTaskName(task_name);
                                                messageDetailEntity.setTaskId(task_id);
                                                messageDetailEntity.setGroupId(task_group_id);
                                                messageDetailEntity.setTime(completed_time / 1000);
                                                messageDetailEntity.setCreateTime(completed_time / 1000);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                        // Task start, status submit, assignee edit and close
                                        // become types 103, 104, 107 and 105 on fresh entities.
                                        // Submit and edit entries take the role sent by the
                                        // server; start and close use role 1.
                                        if (messageDetailJson.has("taskm_start_info")) {

                                            JSONObject taskm_start_infoJSON;
                                            try {
                                                taskm_start_infoJSON = messageDetailJson.getJSONObject("taskm_start_info");

                                                long notice_id = taskm_start_infoJSON.getLong("notice_id");
                                                String group_name = taskm_start_infoJSON.getString("group_name");
                                                long taskm_id = taskm_start_infoJSON.getLong("taskm_id");
                                                String taskm_name = taskm_start_infoJSON.getString("taskm_name");

                                                long handle_user_id = taskm_start_infoJSON.getLong("handle_user_id");
                                                String handle_user_name = taskm_start_infoJSON.getString("handle_user_name");
                                                String handle_user_alias = taskm_start_infoJSON.getString("handle_user_alias");
                                                String handle_information = taskm_start_infoJSON.getString("handle_information");
                                                long handle_time = taskm_start_infoJSON.getLong("handle_time");

                                                messageDetailEntity = new MessageEntity();
                                                messageDetailEntity.setMsgType((byte) 103);
                                                messageDetailEntity.setNoticeId(notice_id);
                                                messageDetailEntity.setGroupName(group_name);
                                                messageDetailEntity.setTaskJson(taskm_start_infoJSON.toString());
                                                messageDetailEntity.setTaskmId(taskm_id);
                                                messageDetailEntity.setTaskmName(taskm_name);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setSenderId(handle_user_id);
                                                messageDetailEntity.setSenderName(handle_user_name);
                                                messageDetailEntity.setSendInformation(handle_information);
                                                messageDetailEntity.setTime(handle_time / 1000);
                                                messageDetailEntity.setCreateTime(handle_time / 1000);
                                                messageDetailEntity.setSenderRole( (byte) 1);
                                                if (handle_user_alias != null && !handle_user_alias.equals("")
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(handle_user_alias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }
                                            } catch (Exception e) {
                                            }

                                        }

                                        if (messageDetailJson.has("taskm_task_status_submit_info")) {

                                            JSONObject taskm_task_status_submit_infoJSON;
                                            try {
                                                taskm_task_status_submit_infoJSON = messageDetailJson.getJSONObject("taskm_task_status_submit_info");
                                                long notice_id = taskm_task_status_submit_infoJSON.getLong("notice_id");
                                                String group_name = taskm_task_status_submit_infoJSON.getString("group_name");
                                                long taskm_id = taskm_task_status_submit_infoJSON.getLong("taskm_id");
                                                String taskm_name = taskm_task_status_submit_infoJSON.getString("taskm_name");

                                                long task_id = taskm_task_status_submit_infoJSON.getLong("task_id");
                                                String task_name = taskm_task_status_submit_infoJSON.getString("task_name");
                                                long submit_user_id = taskm_task_status_submit_infoJSON.getLong("submit_user_id");
                                                String submit_user_name = taskm_task_status_submit_infoJSON.getString("submit_user_name");
                                                String submit_user_alias = taskm_task_status_submit_infoJSON.getString("submit_user_alias");
                                                long submit_time = taskm_task_status_submit_infoJSON.getLong("submit_time");
                                                int submit_user_role = taskm_task_status_submit_infoJSON.getInt("submit_user_role");

                                                messageDetailEntity = new MessageEntity();
                                                messageDetailEntity.setSubmitAction(taskm_task_status_submit_infoJSON.getInt("submit_action"));
                                                messageDetailEntity.setMsgType((byte) 104);
                                                messageDetailEntity.setNoticeId(notice_id);
                                                messageDetailEntity.setGroupName(group_name);
                                                messageDetailEntity.setTaskJson(taskm_task_status_submit_infoJSON.toString());
                                                messageDetailEntity.setTaskmId(taskm_id);
                                                messageDetailEntity.setTaskmName(taskm_name);
                                                messageDetailEntity.setTaskName(task_name);
                                                messageDetailEntity.setTaskId(task_id);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setSenderId(submit_user_id);
                                                messageDetailEntity.setSenderName(submit_user_name);
                                                messageDetailEntity.setTime(submit_time / 1000);
                                                messageDetailEntity.setCreateTime(submit_time / 1000);
                                                messageDetailEntity.setSenderRole( (byte) submit_user_role);
                                                if (messageDetailEntity.getSenderRole() == 0 && (submit_user_alias != null && !submit_user_alias.equals(""))) {
                                                    messageDetailEntity.setHasAlias(true);
                                                } else if (messageDetailEntity.getSenderRole() == 1 && (submit_user_alias != null && !submit_user_alias.equals(""))
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(submit_user_alias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }
                                            } catch (Exception e) {
                                            }

                                        }


                                        if (messageDetailJson.has("taskm_task_assignee_edit_info")) {

                                            JSONObject taskm_task_assignee_edit_infoJSON;
                                            try {
                                                taskm_task_assignee_edit_infoJSON = messageDetailJson.getJSONObject("taskm_task_assignee_edit_info");
                                                String group_name = taskm_task_assignee_edit_infoJSON.getString("group_name");
                                                long notice_id = taskm_task_assignee_edit_infoJSON.getLong("notice_id");
                                                long taskm_id = taskm_task_assignee_edit_infoJSON.getLong("taskm_id");
                                                String taskm_name = taskm_task_assignee_edit_infoJSON.getString("taskm_name");
                                                long task_id = taskm_task_assignee_edit_infoJSON.getLong("task_id");
                                                String task_name = taskm_task_assignee_edit_infoJSON.getString("task_name");
                                                long edit_user_id = taskm_task_assignee_edit_infoJSON.getLong("edit_user_id");
                                                String edit_user_name = taskm_task_assignee_edit_infoJSON.getString("edit_user_name");
                                                int edit_user_role = taskm_task_assignee_edit_infoJSON.getInt("edit_user_role");
                                                String edit_user_alias = taskm_task_assignee_edit_infoJSON.getString("edit_user_alias");
                                                long edit_time = taskm_task_assignee_edit_infoJSON.getLong("edit_time");
                                                messageDetailEntity = new MessageEntity();
                                                messageDetailEntity.setMsgType((byte) 107);
                                                messageDetailEntity.setNoticeId(notice_id);
                                                messageDetailEntity.setTaskJson(taskm_task_assignee_edit_infoJSON.toString());
                                                messageDetailEntity.setTaskmId(taskm_id);
                                                messageDetailEntity.setTaskmName(taskm_name);
                                                messageDetailEntity.setTaskId(task_id);
                                                messageDetailEntity.setTaskName(task_name);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setGroupName(group_name);
                                                messageDetailEntity.setSenderId(edit_user_id);
                                                messageDetailEntity.setSenderName(edit_user_name);
                                                messageDetailEntity.setTime(edit_time / 1000);
                                                messageDetailEntity.setCreateTime(edit_time / 1000);
                                                messageDetailEntity.setSenderRole( (byte) edit_user_role);
                                                if (messageDetailEntity.getSenderRole() == 0 && (edit_user_alias != null && !edit_user_alias.equals(""))) {
                                                    messageDetailEntity.setHasAlias(true);
                                                } else if (messageDetailEntity.getSenderRole() == 1 && (edit_user_alias != null && !edit_user_alias.equals(""))
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(edit_user_alias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }
                                            } catch (Exception e) {
                                            }

                                        }

                                        if (messageDetailJson.has("taskm_close_info")) {

                                            JSONObject taskm_close_infoJSON;
                                            try {
                                                taskm_close_infoJSON = messageDetailJson.getJSONObject("taskm_close_info");

                                                long notice_id = taskm_close_infoJSON.getLong("notice_id");
                                                String group_name = taskm_close_infoJSON.getString("group_name");
                                                long taskm_id = taskm_close_infoJSON.getLong("taskm_id");
                                                String taskm_name = taskm_close_infoJSON.getString("taskm_name");

                                                long handle_user_id = taskm_close_infoJSON.getLong("handle_user_id");
                                                String handle_user_name = taskm_close_infoJSON.getString("handle_user_name");
                                                String handle_user_alias = taskm_close_infoJSON.getString("handle_user_alias");
                                                String handle_information = taskm_close_infoJSON.getString("handle_information");
                                                long handle_time = taskm_close_infoJSON.getLong("handle_time");

                                                messageDetailEntity = new MessageEntity();
                                                messageDetailEntity.setMsgType((byte) 105);
                                                messageDetailEntity.setNoticeId(notice_id);
                                                messageDetailEntity.setTaskJson(taskm_close_infoJSON.toString());
                                                messageDetailEntity.setTaskmId(taskm_id);
                                                messageDetailEntity.setTaskmName(taskm_name);
                                                messageDetailEntity.setGroupId(groupId);
                                                messageDetailEntity.setGroupName(group_name);
                                                messageDetailEntity.setSenderId(handle_user_id);
                                                messageDetailEntity.setSenderName(handle_user_name);
                                                messageDetailEntity.setTime(handle_time / 1000);
                                                messageDetailEntity.setCreateTime(handle_time / 1000);
                                                messageDetailEntity.setSenderRole( (byte) 1);
                                                messageDetailEntity.setSendInformation(handle_information);
                                                if (messageDetailEntity.getSenderRole() == 0 && (handle_user_alias != null && !handle_user_alias.equals(""))) {
                                                    messageDetailEntity.setHasAlias(true);
                                                } else if (messageDetailEntity.getSenderRole() == 1 && (handle_user_alias != null && !handle_user_alias.equals(""))
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                        && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                                    messageDetailEntity.setSenderName(handle_user_alias);
                                                    messageDetailEntity.setShowAlias(true);
                                                }
                                            } catch (Exception e) {
                                            }

                                        }

                                        // Map share data is attached to whichever entity this
                                        // entry ended up with, including one replaced above.
                                        try {
                                            if (messageDetailJson.has("map_share_json")) {
                                                JSONObject mapShareJSON = messageDetailJson.getJSONObject("map_share_json");

                                                if (mapShareJSON != null) {
                                                    messageDetailEntity.setMapShareJson(mapShareJSON.toString());
                                                }

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // For states 17, 18 and 19 the shown content becomes the
                                        // "subject" from calendarInfos when that text is present.
                                        try {

                                            if (messageDetailEntity.getMsgState() == 17) {
                                                if (messageDetailEntity.getCalendarInfos() != null && !messageDetailEntity.getCalendarInfos().equals("")) {
                                                    JSONObject newsJSON = new JSONObject(messageDetailEntity.getCalendarInfos());
                                                    if (newsJSON.get("subject") != null) {
                                                        messageDetailEntity.setContent(newsJSON.get("subject").toString());
                                                    }
                                                }

                                            } else if (messageDetailEntity.getMsgState() == 18) {

                                                if (messageDetailEntity.getCalendarInfos() != null && !messageDetailEntity.getCalendarInfos().equals("")) {
                                                    JSONObject calendarJSON = new JSONObject(messageDetailEntity.getCalendarInfos());
                                                    if (calendarJSON.get("subject") != null) {
                                                        messageDetailEntity.setContent(calendarJSON.get("subject").toString());
                                                    }
                                                }

                                            } else if (messageDetailEntity.getMsgState() == 19) {
                                                if (messageDetailEntity.getCalendarInfos() != null && !messageDetailEntity.getCalendarInfos().equals("")) {
                                                    JSONObject safetyNewsJSON = new JSONObject(messageDetailEntity.getCalendarInfos());
                                                    if (safetyNewsJSON.get("subject") != null) {
                                                        messageDetailEntity.setContent(safetyNewsJSON.get("subject").toString());
                                                    }
                                                }
                                            }


                                        } catch (Exception e) {

                                        }


                                        // States 3 and 4 show the alias as sender name only in
                                        // groups of type 0.
                                        if (msgState == 3 || msgState == 4) {
                                            Byte groupTypeTemp = NoticeGroupsActivity.groupTypeMap.get("" + messageDetailEntity.getGroupId());
                                            if (senderAlias != null && (!senderAlias.equals("") && groupTypeTemp != null && groupTypeTemp.byteValue() == 0)) {
                                                messageDetailEntity.setSenderName(senderAlias);
                                            } else if (senderAlias != null && !senderAlias.equals("")) {
                                            }
                                        }
                                        Logger.log("chatlog", "revMessage senderAlias=" + senderAlias);
                                        // Role 0 with an alias only sets hasAlias; role 1 with an
                                        // alias in a type 0 group shows the alias as sender name.
                                        if (messageDetailEntity.getSenderRole() == 0 && (senderAlias != null && !senderAlias.equals(""))) {
                                            messageDetailEntity.setHasAlias(true);
                                        } else if (messageDetailEntity.getSenderRole() == 1 && (senderAlias != null && !senderAlias.equals(""))
                                                && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                            messageDetailEntity.setSenderName(senderAlias);
                                            messageDetailEntity.setShowAlias(true);
                                        }

                                        // Type 15: state 3 shows the address; state 4 in a group
                                        // whose type is not 0 fills the OngoingAlertActivity_str8
                                        // text with the display name for "[%1]" and the address
                                        // for "[%2]".
                                        if (messageDetailEntity.getMsgType() == 15 && messageDetailEntity.getMsgState() == 3) {
                                            messageDetailEntity.setContent(messageDetailEntity.getAddress());
                                        } else if (messageDetailEntity.getMsgType() == 15 && messageDetailEntity.getMsgState() == 4
                                                && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() != 0) {
                                            try {
                                                messageDetailEntity.setContent(Constants.mContext.getString(R.string.OngoingAlertActivity_str8).replace("[%1]", messageDetailEntity.getDisplayName()).replace("[%2]", messageDetailEntity.getAddress()));

                                            } catch (Exception e) {

                                            }
                                        }
                                        receivedMessages.add(messageDetailEntity);

                                        // Keeps the newest entry of the reply for the group
                                        // preview, by time and then notice id. Example: two
                                        // entries at time 100 with ids 7 and 9 keep id 9.
                                        if (messageEntity == null) {
                                            messageEntity = messageDetailEntity;
                                        } else {
                                            if (messageDetailEntity.getTime() > messageEntity.getTime() ||
                                                    (messageEntity.getTime() == messageDetailEntity.getTime() && messageDetailEntity.getNoticeId() > messageEntity.getNoticeId())) {
                                                messageEntity = messageDetailEntity;
                                            }
                                        }

                                        // The group's unread counter is read per entry; only a
                                        // positive count lets the entry drive notifications.
                                        int unread_count = 0;
                                        try {
                                            SharedPreferences sp_unread_info = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
                                            String sysGroupKey = "sys_group_unread_" + messageDetailEntity.getGroupId();
                                            unread_count = sp_unread_info.getInt(sysGroupKey, 0);

                                        } catch (Exception e) {

                                        }

                                        if (unread_count > 0) {
                                            // The newest unread entry from another sender, by
                                            // notice id, is the one sent to the main screen.
                                            if ((newUnreadMessageEntity == null && messageDetailEntity.getSenderId() != Constants.shortNum) ||
                                                    (newUnreadMessageEntity != null && messageDetailEntity.getSenderId() != Constants.shortNum && messageDetailEntity.getNoticeId() > newUnreadMessageEntity.getNoticeId())) {
                                                newUnreadMessageEntity = messageDetailEntity;
                                            }

                                            // Sound is requested at most once per reply, for
                                            // unmuted groups, not for types 101 and 114 or own
                                            // messages, and not while the user is viewing that
                                            // group in a foreground ChatActivity or in this report
                                            // chat.
                                            if (isNeedPlaySound == false && !isMuted) {
                                                try {
                                                    if (messageDetailEntity.getMsgType() != 101
                                                            && messageDetailEntity.getMsgType() != 114
                                                            && messageDetailEntity.getSenderId() != Constants.shortNum) {
                                                        if (Constants.mContext instanceof ChatActivity &&
                                                                ChatActivity.currentGroupEntity != null &&
                                                                ChatActivity.currentGroupEntity.getGroupId() == messageDetailEntity.getGroupId() &&
                                                                !Constants.isApplicationBackGround) {

                                                        } else {
                                                            if (Constants.mContext != null && Constants.mContext instanceof ReportChatActivity
                                                                    && currentGroupId == messageDetailEntity.getGroupId()) {

                                                            } else {
                                                                isNeedPlaySound = true;
                                                            }
                                                        }

                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }


                                    // MainActivity.mainHandler gets code 20 with the sound flag
                                    // and, for entries not in state 15 and not the user's own,
                                    // code 33 with the entry flagged unread. In background the
                                    // badge count rises by one per reply.
                                    if (newUnreadMessageEntity != null) {
                                        if (MainActivity.mainHandler != null) {
                                            Message msg = new Message();
                                            msg.what = 20;
                                            msg.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
                                            MainActivity.mainHandler.sendMessage(msg);
                                        }

                                        if (MainActivity.mainHandler != null && newUnreadMessageEntity.getMsgState() != 15 && newUnreadMessageEntity.getSenderId() != Constants.shortNum) {
                                            Message msgUnread = new Message();
                                            msgUnread.what = 33;
                                            newUnreadMessageEntity.setUnreadFlag(1);

                                            msgUnread.getData().putSerializable("messageEntity", newUnreadMessageEntity);
                                            MainActivity.mainHandler.sendMessage(msgUnread);
                                        }

                                        if (BackgroundViewModel.isAppInBackground) {
                                            Constants.backgroundUnReadCount++;
                                            NoticeSender.resetBadge(Constants.mContext, Constants.backgroundUnReadCount);
                                        }
                                    }

                                    // Duplicate checks before insert: types 114 and 101 look for
                                    // an existing close row, 113 and 100 for a start row, 115 and
                                    // 102 for a report row, each by event id and notice id. Other
                                    // types use MainActivity.receivedNoticeIds, a per-group map of
                                    // notice ids. inserted turns true when any row is stored.
                                    boolean inserted = false;
                                    for (int m = 0; m < receivedMessages.size(); m++) {
                                        MessageEntity tempMessage = receivedMessages
                                                .get(m);
                                        if (tempMessage.getMsgType() == 114) {
                                            MessageDao messageDaoChecked = new MessageDao();
                                            boolean isInserted = messageDaoChecked.hasCloseMessage(
                                                    groupId,
                                                    tempMessage.getEventId(),
                                                    tempMessage.getNoticeId()
                                            );
                                            if (isInserted) {
                                                continue;
                                            }

                                            messageDaoChecked.insertMessage(tempMessage, Constants.account);
                                            Logger.log("dblog", "insertMessage1");
                                        } else if (tempMessage.getMsgType() == 113) {
                                            MessageDao messageDaoChecked = new MessageDao();
                                            boolean isInserted = messageDaoChecked.hasStartMessage(
                                                    groupId,
                                                    tempMessage.getEventId(),
                                                    tempMessage.getNoticeId()
                                            );
                                            if (isInserted) {
                                                continue;
                                            }

                                            messageDaoChecked.insertMessage(tempMessage, Constants.account);
                                            Logger.log("dblog", "insertMessage2");
                                        } else if (tempMessage.getMsgType() == 115) {
                                            MessageDao messageDaoChecked = new MessageDao();
                                            boolean isInserted = messageDaoChecked.hasReportMessage(
                                                    groupId,
                                                    tempMessage.getEventId(),
                                                    tempMessage.getNoticeId()
                                            );
                                            if (isInserted) {
                                                continue;
                                            }
                                            messageDaoChecked.insertMessage(tempMessage, Constants.account);
                                            Logger.log("dblog", "insertMessage3");
                                        } else if (tempMessage.getMsgType() == 101) {
                                            MessageDao messageDaoChecked = new MessageDao();
                                            boolean isInserted = messageDaoChecked.hasCloseMessage(
                                                    groupId,
                                                    tempMessage.getEventId(),
                                                    tempMessage.getNoticeId()
                                            );
                                            if (isInserted) {
                                                continue;
                                            }
                                            messageDaoChecked.insertMessage(tempMessage, Constants.account);
                                            Logger.log("dblog", "insertMessage1");

                                        } else if (tempMessage.getMsgType() == 100) {
                                            MessageDao messageDaoChecked = new MessageDao();
                                            boolean isInserted = messageDaoChecked.hasStartMessage(
                                                    groupId,
                                                    tempMessage.getEventId(),
                                                    tempMessage.getNoticeId()
                                            );
                                            if (isInserted) {
                                                continue;
                                            }
                                            messageDaoChecked.insertMessage(tempMessage, Constants.account);
                                            Logger.log("dblog", "insertMessage2");
                                        } else if (tempMessage.getMsgType() == 102) {
                                            // getString and getInt act as checks here: a type 102
                                            // entry without comment or check_in_option_id throws,
                                            // and the outer catch ends handling of the whole
                                            // reply.
                                            String moreContent = tempMessage.getEventJson();
                                            JSONObject jsonObject = new JSONObject(moreContent);
                                            jsonObject.getString("comment");
                                            jsonObject.getInt("check_in_option_id");

                                            MessageDao messageDaoChecked = new MessageDao();
                                            boolean isInserted = messageDaoChecked.hasReportMessage(
                                                    groupId,
                                                    tempMessage.getEventId(),
                                                    tempMessage.getNoticeId()
                                            );
                                            if (isInserted) {
                                                continue;
                                            }
                                            messageDaoChecked.insertMessage(tempMessage, Constants.account);
                                            Logger.log("dblog", "insertMessage3");
                                        } else {
                                            MessageDao messageDaoChecked = new MessageDao();

                                            ConcurrentHashMap<String, String> messageIds_temp = MainActivity.receivedNoticeIds.get("" + tempMessage.getGroupId());
                                            if (messageIds_temp != null && messageIds_temp.get("" + tempMessage.getNoticeId()) != null) {
                                                continue;
                                            }

                                            // The notice id is recorded before the insert, so a
                                            // repeat in this or a later reply is skipped.
                                            if (messageIds_temp == null) {
                                                messageIds_temp = new ConcurrentHashMap<String, String>();
                                                messageIds_temp.put("" + tempMessage.getNoticeId(), "");
                                                MainActivity.receivedNoticeIds.put("" + tempMessage.getGroupId(), messageIds_temp);
                                            } else {
                                                messageIds_temp.put("" + tempMessage.getNoticeId(), "");
                                            }

                                            messageDaoChecked.insertMessage(tempMessage, Constants.account);
                                            Logger.log("dblog", "insertMessage4");

                                        }
                                        inserted = true;

                                    }

                                    // Group preview: when the group is in
                                    // MainActivity.groupEntityMap its last message is replaced
                                    // only by a newer one; otherwise the candidate goes to
                                    // pendingLatestMessages. latestMessages follows in both cases.
                                    GroupEntity groupEntity = MainActivity.groupEntityMap.get("" + messageEntity.getGroupId());

                                    if (groupEntity != null) {
                                        MessageEntity groupMessageEntity = groupEntity.getLastMessageEntity();

                                        if (groupMessageEntity == null) {
                                            groupEntity.setLastMessageEntity(messageEntity);
                                            MainActivity.latestMessages.put("" + messageEntity.getGroupId(), messageEntity);
                                        } else {
                                            if (groupMessageEntity.getTime() < messageEntity.getTime()) {
                                                groupEntity.setLastMessageEntity(messageEntity);
                                                MainActivity.latestMessages.put("" + messageEntity.getGroupId(), messageEntity);
                                            }
                                        }

                                    } else {
                                        MessageEntity groupMessageEntity = MainActivity.pendingLatestMessages.get("" + messageEntity.getGroupId());
                                        if (groupMessageEntity == null) {
                                            MainActivity.pendingLatestMessages.put("" + messageEntity.getGroupId(), messageEntity);
                                            MainActivity.latestMessages.put("" + messageEntity.getGroupId(), messageEntity);
                                        } else {
                                            if (groupMessageEntity.getTime() < messageEntity.getTime()) {
                                                MainActivity.pendingLatestMessages.put("" + messageEntity.getGroupId(), messageEntity);
                                                MainActivity.latestMessages.put("" + messageEntity.getGroupId(), messageEntity);
                                            }
                                        }
                                        DebugLog.log("chatlog", "GetMessage setLastMessageEntity groupEntity==null");
                                    }


                                    Logger.log("chatlog", "current_message_details_get_req_msg_seq="
                                            + messageRequestSeq + "msgSeq=" + msgSeq);
                                    // Only the reply to the pending detail request ends paging:
                                    // earliestLoadedId takes that request's stored minimum, and
                                    // what==11 reads 20 more rows when earliestLoadedId was
                                    // already non-zero, or the current count on a first page.
                                    if (msgSeq == messageRequestSeq && isReadingMessages) {
                                        boolean hasMore = (earliestLoadedId != 0);
                                        isReadingMessages = false;

                                        Long minIdTemp = minIdByRequest.get("" + messageRequestSeq);
                                        Logger.log("chatlog", "minId=" + minIdTemp + "msgSeq=" + msgSeq);

                                        if (minIdTemp != null) {
                                            earliestLoadedId = minIdTemp;
                                        }

                                        if (uiHandler != null) {
                                            Message msg_temp = new Message();
                                            msg_temp.what = 11;
                                            msg_temp.getData().putBoolean("isReadMore", hasMore);
                                            uiHandler.sendMessage(msg_temp);
                                        }

                                        // Returning here skips the newest-page request below for
                                        // this reply.
                                        return;

                                    }

                                    // Other replies that stored rows request the newest page
                                    // again, but only while a ChatActivity is the current context
                                    // and the user is in the group.
                                    if (inserted && Constants.isInGroup && groupEntity != null &&
                                            groupId == groupEntity.getGroupId() && Constants.mContext instanceof ChatActivity) {
                                        requestLatestMessages();
                                    }


                                }


                            } catch (Exception e) {
                                return;
                            }
                        }
                    });
                } else if (msg.what == 10) {
                    //send fail
                    final MessageEntity messageEntity = (MessageEntity) msg.getData().getSerializable("message");
                    // Resend request: the failed message travels in the bundle under "message".
                    resendMessage(messageEntity);
                } else if (msg.what == 11) {
                    // A missing flag counts as true, so 20 more rows are read.
                    final boolean isReadMore = msg.getData().getBoolean("isReadMore", true);
                    loadMessages(currentGroup.getGroupId(), isReadMore);
                } else if (msg.what == 13) {
                    // Same steps as code 1; loadMessages posts this code when its thread finishes.
                    try {
                        if (Math.abs(System.currentTimeMillis() - lastRefreshTime) <= 1000) {
                            DebugLog.log("chatlog", "refresh 3 what=68");
                            loadMessages(currentGroupId, false);
                        } else {

                            int oldCount = msg.arg1;
                            Logger.log("chatlog",
                                    "refresh 3" + "oldCount=" + oldCount + " isRefreshing=" + messageListView.isRefreshing());
                            if (refreshedMessages != null && refreshedMessages.size() > 0) {
                                messageList.clear();
                                messageList.addAll(refreshedMessages);
                            }
                            chatAdapter.notifyDataSetChanged();


                            messageListView.onRefreshComplete();


                            TaskHandler.cancelTask(-1038);
                            if (refreshedMessages.size() > 0) {
                                if ((refreshedMessages.size() - oldCount - 1) >= 0) {
                                    Logger.log("chatlog", "setSelection13");
                                    Logger.log("chatlog",
                                            "refresh 3" + " setSelection=" + ((refreshedMessages.size() - oldCount - 1)));
                                    messageListView.setSelection(refreshedMessages.size() - oldCount - 1);
                                }
                            }


                        }
                    } catch (Exception e) {
                    }
                    Logger.log("chatlog", "refresh 4");

                } else if (msg.what == 14) {
                    // Asks the server for the newest page, restarting paging from anchor 0.
                    requestLatestMessages();
                } else if (msg.what == 15) {
                    // Hides the new-message counter and resets it to 0.
                    if (bottomPullText != null) {
                        bottomPullText.setVisibility(View.GONE);
                        newMessageCount = 0;
                    }
                } else if (msg.what == 16) {
                    // Hides the jump-to-unread banner and cancels a pending jump.
                    if (frontPullText != null) {
                        Logger.log("chatlog", "GONE furthest_unread_notice_id=" + furthestUnreadNoticeId);
                        frontPullLayout.setVisibility(View.GONE);
                        loadingFurthest = false;
                    }
                } else if (msg.what == 17) {
                    // Runs while a jump to the furthest unread message is pending: looks for its
                    // notice id in messageList. If found it selects the row above; if the oldest
                    // loaded id is already below the target it stops at the top; otherwise it
                    // pulls another older page unless a refresh is running.
                    if (loadingFurthest) {
                        new AsyncTask<Void, Integer, Integer>() {
                            @Override
                            protected Integer doInBackground(Void... params) {
                                int furthestUnreadPosition = -1;
                                for (int i = 0; i < messageList.size(); i++) {
                                    if (furthestUnreadNoticeId == messageList.get(i).getNoticeId()) {
                                        furthestUnreadPosition = i;
                                        loadingFurthest = false;
                                        break;
                                    }
                                }
                                return furthestUnreadPosition;
                            }

                            protected void onPostExecute(Integer position) {
                                if (position != null && position != -1) {
                                    // Example: the unread row at index 3 selects index 2, so one
                                    // earlier message shows above it; index 0 selects 0.
                                    if ((position - 1) >= 0) {
                                        messageListView.setSelection(position - 1);
                                    } else {
                                        messageListView.setSelection(0);
                                    }

                                } else {

                                    if (messageList.size() > 0) {
                                        long ltemp = messageList.get(0).getNoticeId();
                                        if (ltemp < furthestUnreadNoticeId) {
                                            messageListView.setSelection(0);
                                            super.onPostExecute(position);
                                            return;
                                        }

                                    }
                                    if (!messageListView.isRefreshing()) {
                                        messageListView.setSelection(0);
                                        Logger.log("chatlog", "loadingFurthestMessage2");
                                        messageListView.loadingMoreData();
                                    }
                                }
                                super.onPostExecute(position);
                            }

                        }.execute();
                    }
                } else if (msg.what == 18) {
                    // Hides the keyboard when it is showing.
                    Logger.log("chatlog", "setOnTouchListener msg.what==18 isHidden=" + isKeyboardHidden);
                    if (!isKeyboardHidden) {
                        isKeyboardHidden = true;
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                super.handleMessage(msg);

            }
        };
    }

    /**
     * In edit mode Back only leaves edit mode. Otherwise it hides the keyboard, reports the group
     * read up to its newest stored notice when the id is above 0, resets the static currentGroupId
     * and closes. The edit flag lives in ChatActivity.isEditMode, shared with that screen.
     */
    @Override
    public void onBackPressed() {
        if (ChatActivity.isEditMode) {
            exitEditMode();
        } else {
            if (!isKeyboardHidden) {
                isKeyboardHidden = true;
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            try {
                if (currentGroup != null && currentGroup.getGroupId() > 0) {
                    MessageDao messageDao = new MessageDao();
                    lastReadMessageId = messageDao.getLatestNoticeId("" + currentGroup.getGroupId());
                    //服务器标记已读消息
                    NoticeSender.reportNoticeRead(currentGroup.getGroupId(), lastReadMessageId, true);
                }


            } catch (Exception e) {
            }
            currentGroupId = 0;
            super.onBackPressed();
        }
    }

    /**
     * Only the title back button is routed here; it behaves like the system Back key.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }

    /**
     * Order matters: initViews reads the intent and binds views, initChatState needs them and
     * creates uiHandler, bindListeners wires the views. This activity becomes Constants.mContext,
     * which several checks here compare against. Online with an existing group, a first server
     * page of 60 ids with anchor 0 is requested, handled by what==8.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_chat);
        Constants.mContext = this;
        initViews();
        initChatState();
        bindListeners();

        if (!Constants.isOffline && currentGroupId > 0) {
            isReadingMessages = true;
            messageRequestSeq = 0;
            currentFetchSeqValue = NoticeSender.requestGroupMessages(currentGroupId, pageSize, 0L);
        }
    }

    /**
     * Clearing uiHandler makes the posts in this class, which all check it for null, skip a
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        uiHandler = null;
        super.onDestroy();
    }

    /**
     * The first resume loads a page of 20 rows; later resumes reload every row from
     * firstMessageTime so paged-in history is kept. It then scrolls once, reports the group read,
     * registers the keyboard listener once and finishes if the app is inactive or the user is not
     * in a group.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;
        if (firstResume) {
            firstResume = false;
            if (messageListView != null && chatAdapter != null) {
                messageList.clear();
                List<MessageEntity> tempMessages = new MessageDao().queryMessages("" + currentGroupId, 20, earliestLoadedId);
                if (tempMessages.size() > 0) {
                    firstMessageTime = tempMessages.get(0).getTime();
                }
                messageList.addAll(tempMessages);
                chatAdapter.notifyDataSetChanged();
            }
        } else if (messageListView != null && chatAdapter != null) {
            messageList.clear();
            List<MessageEntity> tempMessages = new MessageDao().queryMessagesAfter("" + currentGroupId, "" + firstMessageTime);
            messageList.addAll(tempMessages);
            chatAdapter.notifyDataSetChanged();
        }


        // As in initChatState, the final jump to the bottom follows a restored scroll whenever
        // there is more than one row.
        if (needsInitialScroll) {
            needsInitialScroll = false;
            if (PullToRefreshListView.scrollX == -1 && PullToRefreshListView.scrollY == -1) {
                if ((messageListView.getCount() - 1) > 0) {
                    messageListView.setSelection(messageListView.getCount() - 1);
                }

            } else {
                messageListView.scrollTo(PullToRefreshListView.scrollX, PullToRefreshListView.scrollY);
            }

            if ((messageListView.getCount() - 1) > 0) {
                messageListView.setSelection(messageListView.getCount() - 1);
            }
        }

        // Each resume reports the chat read up to its newest stored notice; failures, such as with
        // a blank group, are ignored.
        try {
            MessageDao messageDao = new MessageDao();
            lastReadMessageId = messageDao.getLatestNoticeId("" + currentGroup.getGroupId());
            //服务器标记已读消息
            NoticeSender.reportNoticeRead(currentGroup.getGroupId(), lastReadMessageId, true);

        } catch (Exception e) {
        }

        // Keyboard detection: visible frame height divided by window height, with more than 0.8
        // meaning hidden. Example: a 2000 px window with 1900 px visible gives 0.95, hidden; 1100
        // px gives 0.55, shown.
        final View decorView =
                getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                double ratio = (double) (r.bottom - r.top) / decorView.getHeight();
                if (ratio > 0.8) {
                    if (!isKeyboardHidden) {
                        isKeyboardHidden = true;
                    }
                } else {
                    if (isKeyboardHidden) {
                        isKeyboardHidden = false;
                    }
                }
                Logger.log("chatlog", "isHidden=" + isKeyboardHidden);

            }
        });
        }

        super.onResume();

        // Checked after super.onResume; the chat closes when Constants.isActive or
        // Constants.isInGroup is false.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }
    }

    /**
     * Wires clear-all, back, close-chat, both banners, list touch, pull-to-refresh, the input
     * watcher and the send button; must run after initViews and initChatState, whose views and
     * dialogs these listeners use.
     */
    public void bindListeners(){
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing selected shows a toast; otherwise a confirm dialog that cannot be
                // cancelled deletes the selected items and leaves edit mode.
                if (chatAdapter == null || (chatAdapter != null && !chatAdapter.hasSelectedItems())) {
                    Toast.makeText(ReportChatActivity.this, R.string.ChatActivity_str66, Toast.LENGTH_LONG).show();
                    return;
                }

                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReportChatActivity.this);
                builder.setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                chatAdapter.deleteSelectedItems();
                                exitEditMode();
                                chatAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.main_str67,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();

                            }

                        });
                builder.setMessage(R.string.notice_str170);
                builder.setTitle(R.string.dialog_title);
                Dialog dialog = builder.create();
                dialog.setCancelable(false);

                dialog.show();
            }
        });

        backButton.setOnClickListener(this);

        // Closing the report chat: after confirmation it reports the group read, sends
        // closeReportChat with the group id as bytes from ByteUtil.longToByte, and finishes.
        // Offline only an error dialog appears.
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReportChatActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    dialog.dismiss();

                                }
                            });
                    builder.setCancelable(true);
                    Dialog dialog = builder.create();
                    dialog.show();
                } else {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReportChatActivity.this);
                    builder.setPositiveButton(
                            R.string.ChatActivity_str93,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    try {
                                        long groupId = currentGroup.getGroupId();
                                        MessageDao messageDao = new MessageDao();
                                        long tempMsgId = messageDao.getLatestNoticeId("" + groupId);

                                        NoticeSender.reportNoticeRead(groupId, tempMsgId, true);
                                    } catch (Exception e) {
                                    }

                                    NoticeSender.closeReportChat(ByteUtil.longToByte(currentGroup.getGroupId()));
                                    finish();
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();

                                }

                            });
                    builder.setMessage(R.string.ChatActivity_str124);
                    builder.setTitle(R.string.emergency_str313);
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);

                    dialog.show();
                }
            }
        });

        // Jump to the furthest unread message. Offline it clears the target and hides the banner.
        // Otherwise it selects the row above the target when loaded, or scrolls to the top and
        // starts paging through loadFurthestMessages, which what==17 continues after each page.
        frontPullLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Constants.isOffline) {
                    furthestUnreadNoticeId = 0;
                    frontPullLayout.setVisibility(View.GONE);
                    Toast.makeText(ReportChatActivity.this, R.string.list_view_loading_network_error, Toast.LENGTH_SHORT).show();
                } else if (messageListView != null) {
                    try {
                        frontPullLayout.setVisibility(View.GONE);
                        int furthestUnreadPosition = -1;
                        for (int i = 0; i < messageList.size(); i++) {
                            if (furthestUnreadNoticeId == messageList.get(i).getNoticeId()) {
                                furthestUnreadPosition = i;
                                break;
                            }

                        }

                        if (furthestUnreadPosition != -1) {
                            if ((furthestUnreadPosition - 1) >= 0) {
                                messageListView.setSelection(furthestUnreadPosition - 1);
                            } else {
                                messageListView.setSelection(0);
                            }

                        } else {
                            // the message is not loaded yet, fetch older messages
                            messageListView.setSelection(0);
                            loadFurthestMessages();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Jumps to the last row and clears the new-message counter.
        bottomPullText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (messageListView != null) {
                    messageListView.setSelection(messageListView.getCount() - 1);
                    bottomPullText.setVisibility(View.GONE);
                    newMessageCount = 0;

                }
            }
        });

        // Hides the keyboard on a touch down; returning false lets the list still scroll and
        // handle the touch.
        messageListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!isKeyboardHidden && event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.log("chatlog", "setOnTouchListener isHidden=" + isKeyboardHidden);
                    isKeyboardHidden = true;
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return false;
            }
        });

        messageListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullRefresh();
            }
        });

        // Keeps the draft and the send button in step with the real text. oldStr is captured
        // before each change, so clearing a non-empty draft still writes the empty text to
        // MainActivity.tempChatMessage, while a box that stays empty writes nothing.
        inputEditText.addTextChangedListener(new TextWatcher() {
            String oldStr = "";

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                oldStr = "" + inputEditText.getRealText();
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {

                Logger.log("chatlog", "et_chat_content onTextChanged s=" + s.toString() +
                        " pre=" + inputEditText.getPreString() + " rel=" + inputEditText.getRealText());
                try {
                    String preStr = inputEditText.getPreString();
                    // When the shown text is shorter than getPreString() and that string is
                    // non-empty, showPreviewText redraws it and the cursor moves to its end.
                    if (inputEditText.getText().length() < preStr.length() && !preStr.equals("")) {
                        inputEditText.showPreviewText();
                        inputEditText.setSelection(preStr.length());
                    }
                } catch (Exception e) {
                }

                try {
                    String realStr = inputEditText.getRealText().toString();
                    Logger.log("chatlog", "MainActivity.tempChatMessage.put realStr=" + realStr + "oldStr=" + oldStr);
                    if ((realStr == null || realStr.trim().equals(""))
                            && oldStr.equals("")) {
                    } else {
                        Logger.log("chatlog", "MainActivity.tempChatMessage.put realStr=" + realStr + "id=" + currentGroup.getGroupId());
                        MainActivity.tempChatMessage.put("" + currentGroup.getGroupId(), realStr);
                    }
                } catch (Exception e) {
                }

                // The send button shows only when the real text has non-blank characters.
                if (inputEditText.getRealText().toString()
                        .toString().trim().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A group id of 0 means the report group has not been created yet: the spinner
                // opens and createReportChatGroup is sent with reportId, and what==7 sends the
                // text once the group exists. Otherwise the text is sent at once.
                if (currentGroup.getGroupId() == 0) {
                    createGroupDialog.show();
                    NoticeSender.createReportChatGroup(reportId);
                } else {
                    sendTextMessage();
                }
            }
        });
    }
    /**
     * Binds the search views of the forward popup and a result adapter over searchResults, with
     * the same selection callbacks as the full list, so either list sets selectedGroup and the
     * Send state.
     */
    public void initSearchView(View view) {
        searchContactList = (ListView) view
                .findViewById(R.id.lv_search_contacts);
        searchContactList.setVisibility(View.GONE);
        searchEditText = (EditText) view
                .findViewById(R.id.et_search_content);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);
        searchErrorText = (TextView) view.findViewById(R.id.tv_error_info);
        searchErrorText.setVisibility(View.GONE);
        searchAdapter = new ForwardNoticeGroupsAdapter(true, Constants.mContext,
                searchResults, new ForwardNoticeGroupsAdapter.GroupSelectionListener() {
            @Override
            public void onGroupSelected(GroupEntity selectedGroupEntity) {
                selectedGroup = selectedGroupEntity;
                forwardSendText.setEnabled(true);
                forwardSendText.setTextColor(ReportChatActivity.this.getResources().getColor(R.color.blue_text_color));
            }

            @Override
            public void onSelectionCleared() {
                selectedGroup = null;
                forwardSendText.setEnabled(false);
                forwardSendText.setTextColor(ReportChatActivity.this.getResources().getColor(R.color.gray));
            }
        });
        searchContactList.setAdapter(searchAdapter);
    }

    /**
     * Sets the shared ChatActivity.isEditMode flag and swaps the input bar for the edit bar with
     * its clear-all button.
     */
    public void enterEditMode() {
        ChatActivity.isEditMode = true;
        chatLayout.setVisibility(View.GONE);
        editMoreLayout.setVisibility(View.VISIBLE);
        clearAllButton.setVisibility(View.VISIBLE);
    }

    /**
     * Undo of enterEditMode: the shared flag is cleared, the back button and input bar return and
     * the adapter redraws.
     */
    public void exitEditMode() {
        ChatActivity.isEditMode = false;
        backButton.setVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.VISIBLE);
        editMoreLayout.setVisibility(View.GONE);
        clearAllButton.setVisibility(View.GONE);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a fresh paging cycle from anchor 0: earliestLoadedId and messageRequestSeq reset, and
     * isReadingMessages is set so what==8 accepts the reply. Does nothing offline.
     */
    public void requestLatestMessages() {
        if (!Constants.isOffline) {
            messageRequestSeq = 0;
            earliestLoadedId = 0;
            currentFetchSeqValue = NoticeSender.requestGroupMessages(currentGroupId, pageSize, 0L);
            isReadingMessages = true;
        }
    }

    /**
     * Marks a jump as pending and pulls an older page unless a refresh is already running;
     * what==17 continues after each page.
     */
    public void loadFurthestMessages() {
        loadingFurthest = true;
        if (!messageListView.isRefreshing()) {
            Logger.log("chatlog", "loadingFurthestMessage1");
            messageListView.loadingMoreData();
        }


    }

    /**
     * Sends a message again with its type, content, receiver scope, receivers and file flag
     * through sendNoticeRequest, sets send state 1 under the new check id and updates its existing
     * row and list entry. Group, sender name and sender id are set to this chat's values and the
     * file name cleared. Offline it only shows an error dialog.
     */
    public void resendMessage(MessageEntity messageEntity) {
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(true);

            builder.create().show();
        } else {

            byte b = messageEntity.getMsgType();
            String text = messageEntity.getContent();
            byte[] fileName = new byte[0];
            byte[] filePath = new byte[0];


            messageEntity.setGroupId(currentGroupId);
            messageEntity.setMsgType(messageEntity.getMsgType());
            messageEntity.setSenderName(currentGroup.getUserName());

            messageEntity.setSenderId(Constants.shortNum);
            messageEntity.setFileName(null);

            messageEntity.setSendState(1);

            messageEntity.setId(messageEntity.getId());

            messageEntity.setPropertyFileFlag(messageEntity.getPropertyFileFlag());

            messageEntity.setRevScope(messageEntity.getRevScope());
            messageEntity.setRevs(messageEntity.getRevs());

            byte revScope = messageEntity.getRevScope();
            short propertyFileFlag = messageEntity.getPropertyFileFlag();
            String revStr = messageEntity.getRevs();

            List<UserInfo> memberList = new ArrayList<>();
            int check_id = 0;
            byte[] selfIdBytes = ByteUtil.int2byte((int) Constants.shortNum);
            byte[] groupBytes = new byte[64];
            String tempgroupCode = currentGroup.getUserName();
            boolean hasGroupInvite = false;
            if (currentGroup.getInviteCode() != null && !currentGroup.getInviteCode().trim().equals("")) {
                hasGroupInvite = true;
            }
            if (tempgroupCode == null) {
                tempgroupCode = "";
            }

            if (tempgroupCode.getBytes().length <= 64) {
                System.arraycopy(tempgroupCode.getBytes(), 0, groupBytes, 0,
                        tempgroupCode.getBytes().length);
            } else {
                System.arraycopy(tempgroupCode.getBytes(), 0, groupBytes, 0,
                        64);
            }
            // The invite code is passed only when it is non-blank, matching sendTextMessage.
            if (hasGroupInvite) {
                check_id = NoticeSender.sendNoticeRequest(currentGroupId, b, text,
                        null, (byte) 0, (byte) 1,
                        revScope, propertyFileFlag, memberList, 0, 0,
                        fileName, filePath, null, 0L, 0,
                        null, null, null,
                        groupBytes,
                        selfIdBytes, currentGroup.getInviteCode(), null, null, null, null);
            } else {
                check_id = NoticeSender.sendNoticeRequest(currentGroupId, b, text,
                        null, (byte) 0, (byte) 1,
                        revScope, propertyFileFlag, memberList, 0, 0,
                        fileName, filePath, null, 0L, 0,
                        null, null, null,
                        groupBytes,
                        selfIdBytes, null, null, null, null, null);
            }
            // The new check id replaces the old one as the link between task, sendingMessages and
            // the next what==2.
            TaskHandler.startTask(check_id);
            ChatActivity.sendingMessages.put("" + check_id, messageEntity);
            //save message to database
            MessageDao messageDao = new MessageDao();
            messageDao.updateMessage(messageEntity, Constants.account);
            chatAdapter.updateMessage(messageEntity);

            Logger.log("JNIMsgProxy",
                    "currentId:" + messageEntity.getId());
        }
    }

    /**
     * Reloads messageList from the database on a new thread after a pause of 1 s online or 2 s
     * offline, then posts what==13 with the old row count so the handler can keep the reading
     * position. A call made while one runs is dropped, and the post is skipped when the group
     * changed meanwhile.
     */
    public void loadMessages(final long groupId, final boolean isReadMore) {
        Logger.log("chatlog", "refresh 0" + " isReading=" + isRefreshing + "latestGetMessageMinId=" + earliestLoadedId);
        if (!isRefreshing) {
            isRefreshing = true;

            new Thread() {
                int oldCount = 0;

                @Override
                public void run() {
                    Logger.log("chatlog", "refresh 1");
                    try {
                        refreshedMessages = new ArrayList<MessageEntity>();
                        Logger.log("chatlog", "OnRefreshListener doInBackground2");
                        if (Constants.isOffline) {
                            Thread.sleep(2000);
                        } else {
                            Thread.sleep(1000);
                        }
                        refreshOffsetTime = 0;
                        MessageDao messageDao = new MessageDao();
                        oldCount = messageList.size();

                        if (isReadMore) {
                            // isReadMore asks for 20 rows more than are loaded, otherwise the same
                            // count. Example: 40 loaded rows with isReadMore query 60 rows bounded
                            // by earliestLoadedId.
                            refreshedMessages = messageDao.queryMessages("" + groupId, messageList.size() + 20, earliestLoadedId);
                        } else {
                            refreshedMessages = messageDao.queryMessages("" + groupId, messageList.size(), earliestLoadedId);
                        }

                        if (refreshedMessages.size() > 0) {
                            firstMessageTime = refreshedMessages.get(0).getTime();
                        }
                        DebugLog.log("chatlog", "refresh 2" + " groupId=" + groupId);
                        if (uiHandler != null && Constants.mContext != null && groupId == currentGroup.getGroupId()) {
                            Logger.log("chatlog", "refresh 3-1");
                            Message msg_temp = new Message();
                            msg_temp.what = 13;
                            msg_temp.arg1 = oldCount;
                            msg_temp.getData().putBoolean("isreadMore", isReadMore);
                            uiHandler.sendMessage(msg_temp);
                        }
                    } catch (Exception e) {

                    }
                    // Reached after success and after a swallowed exception alike, so a failed
                    // read does not block later calls.
                    isRefreshing = false;
                    super.run();
                }

            }.start();
        }

    }

    /**
     * Pull at the top of the list. First the newest loaded notice is reported read when newer than
     * lastReadMessageId. Then, when the oldest loaded row has reached earliestLoadedId, the server
     * is asked for the next older page anchored there; with no rows or no bound yet the newest
     * page is requested; otherwise, or offline, 20 more stored rows are read.
     */
    public void onPullRefresh() {
        try {
            if (currentGroup != null && messageList != null && messageList.size() > 0 && !Constants.isOffline) {
                long newestNoticeId = messageList.get(messageList.size() - 1).getNoticeId();
                if (lastReadMessageId < newestNoticeId) {
                    lastReadMessageId = newestNoticeId;
                    NoticeSender.reportNoticeRead(currentGroup.getGroupId(), newestNoticeId, true);
                }
            }

        } catch (Exception e) {
        }

        Logger.log("chatlog", "OnRefreshListener1 latestGetMessageMinId000=" + earliestLoadedId + "size=" + messageList.size());
        if (messageList.size() > 0) {
            Logger.log("chatlog", "OnRefreshListener1 latestGetMessageMinId=" + earliestLoadedId + "id=" + messageList.get(0).getNoticeId());
        }

        // Example: oldest loaded id 480 with earliestLoadedId 480 fetches older ids from the
        // server; oldest 520 with bound 480 still has stored rows, so the database is read.
        if (messageList.size() > 0 && messageList.get(0).getNoticeId() <= earliestLoadedId) {
            if (!Constants.isOffline) {
                // fetch older messages from the server
                messageRequestSeq = 0;
                currentFetchSeqValue = NoticeSender.requestGroupMessages(currentGroupId, pageSize, earliestLoadedId);
                isReadingMessages = true;
                // Server requests restart task -1038, which what==1 and what==13 cancel when the
                // rows arrive.
                TaskHandler.cancelTask(-1038);
                TaskHandler.startTask(-1038);
            } else {
                isReadingMessages = false;
                loadMessages(currentGroup.getGroupId(), true);
                Logger.log("chatlog", "OnRefreshListener2");
            }

        } else if ((messageList.size() == 0 || earliestLoadedId == 0) && !Constants.isOffline) {
            requestLatestMessages();
            TaskHandler.cancelTask(-1038);
            TaskHandler.startTask(-1038);
        } else {
            isReadingMessages = false;
            loadMessages(currentGroup.getGroupId(), true);
            Logger.log("chatlog", "OnRefreshListener2");
        }
    }

}
