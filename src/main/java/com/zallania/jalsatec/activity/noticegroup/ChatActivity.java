package com.zallania.jalsatec.activity.noticegroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.MemberRoleTeamxMainActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.TeamXManagerMainActivity;
import com.zallania.jalsatec.adapter.ChatMessageAdapter;
import com.zallania.jalsatec.adapter.GroupFunctionAdapter;
import com.zallania.jalsatec.checkin.activity.CheckInListActivity;
import com.zallania.jalsatec.checkin.activity.ManagerCheckInActivity;
import com.zallania.jalsatec.checkin.activity.MemberCheckInActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.PanicSendDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.PriceQuantity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.activity.MusterEventListActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.support.FileUploader;

import api.ChatCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

/**
 * A group's chat: the group's messages from the local store, the ones the server has and the store
 * lacks (fetched on opening), and a text box to send a message to the group. The screen opened last
 * is the current group's chat; the statics below are what the rest of the app reads about it.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatCallback {
    static final String TAG = "ChatActivity";
    private static final int PAGE_SIZE = 20;

    /** The group whose chat is open (or was opened last); every name is the same group. */
    public static GroupEntity currentGroup;
    public static GroupEntity currentGroup2;
    public static GroupEntity currentGroupEntity;

    /** The open chat screen; null when none is open. */
    public static ChatActivity instance;
    public static ChatActivity activeInstance;

    /** The chat screen's handler; every name is the same handler (null while no chat is open). */
    public static Handler messageHandler;
    public static Handler chatHandler;
    public static Handler handler;
    public static Handler Handler_Main_Activity;
    public static Handler mHandler;
    public static Handler messageHandler2;

    /** Screens opened from a chat, finished together when the chat closes; one list under three names. */
    public static List<Activity> activityStack = Collections.synchronizedList(new ArrayList<Activity>());
    public static List<Activity> openedActivities = activityStack;
    public static List<Activity> chatActivities = activityStack;

    public static boolean softInputShown = false;
    public static boolean checkInPending = false;
    public static boolean panicSoundPlaying = false;
    public static boolean downloadDone = true;
    public static boolean groupDataReady = true;
    public static boolean isDownloadingSchoolData = false;
    public static boolean isFromPanic = false;
    public static boolean needClose = false;
    public static boolean isCheckInOpen = false;
    public static boolean reopenOnBack = false;
    public static boolean needReturnToChat = false;
    public static boolean isShowingLocation = false;
    public static boolean isEditMode = false;
    public static boolean isSelectMode = false;
    public static boolean isChecked = false;
    public static boolean isStartingActivity = false;
    public static boolean badgeHidden = false;
    public static int popupWidth = 0;
    public static int popupHeight = 0;
    public static int pendingCount = 0;
    public static int panicSendId = -1;
    public static int stopPanicSeq = -1;
    public static int sendingSeq = -1;
    public static int subscribeSeq = -1;
    public static int chatState = -1;
    public static String currentPath = "";

    public static List<SchoolContact> buildingList = new ArrayList<>();
    public static List<SchoolContact> selectbuilding = buildingList;
    public static List<String> pendingMessageIds = new ArrayList<>();
    public static List<Object> permissionList = Collections.synchronizedList(new ArrayList<>());
    public static GroupEntity chatGroup;
    public static Map<String, UserInfo> memberCache = new ConcurrentHashMap<>();
    public static Map<String, UserInfo> memberMap = memberCache;
    public static Map<String, String> memberRoleMap = new ConcurrentHashMap<>();
    public static Map<String, String> idNameMap = new ConcurrentHashMap<>();
    public static Map<String, String> colorMap = new ConcurrentHashMap<>();
    public static Map<String, String> labelMap = new ConcurrentHashMap<>();
    public static Map<String, String> addressMap = new ConcurrentHashMap<>();
    public static Map<String, Long> lastMessageTimes = new ConcurrentHashMap<>();
    public static Map<String, Object> bundleCache = new ConcurrentHashMap<>();
    public static Map<String, Object> groupCache = new ConcurrentHashMap<>();
    public static Map<String, MessageEntity> groupMap = new ConcurrentHashMap<>();
    public static Map<String, MessageEntity> musterMessageMap = new ConcurrentHashMap<>();
    public static Map<String, MessageEntity> musterMessages = new ConcurrentHashMap<>();
    /** Messages on their way to the server, by the request's sequence number. */
    public static Map<String, MessageEntity> sendingMessages = new ConcurrentHashMap<>();
    public static Map<String, MessageEntity> pendingSendTasks = sendingMessages;
    public static Map<String, List<ConversationInfo>> chatMessageCache = new ConcurrentHashMap<>();
    public static Map<String, List<ConversationInfo>> chatMessageCacheB = chatMessageCache;

    private final List<MessageEntity> messageList = new ArrayList<>();
    private ChatMessageAdapter chatAdapter;
    private PanicSendDialog panicDialog;
    private ListView messageListView;
    private EditText inputEditText;
    private GroupEntity group;
    private long groupId;

    /** A member of this role may send to a group where only managers may send. */
    public static boolean isManager(int roleType) {
        return roleType == Constants.GROUP_ROLE_MANAGER || roleType == Constants.GROUP_ROLE_CREATER
                || roleType == Constants.GROUP_ROLE_MANAGER_NOEDIT;
    }

    /** Share modes 1 to 3 share the sender's location with the group. */
    public static boolean isShareModeSupported(int shareMode) {
        return shareMode >= 1 && shareMode <= 3;
    }

    private class ChatHandler extends Handler {
        ChatHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 115:
                    requestMissingMessages(msg.getData().getString("json"));
                    break;
                case 116:
                    storeMessages(msg.getData().getString("json"));
                    break;
                case 15:
                    if (msg.getData().getInt("seq") == StartReunificationActivity.siteCountState
                            && StartReunificationActivity.uiHandler != null) {
                        // the reunification start's answer (what 49): the start screen closes
                        StartReunificationActivity.uiHandler.sendEmptyMessage(3);
                    }
                    if (msg.getData().getInt("seq") == panicSendId) {
                        // the answer to this member's panic; JNIMsgProxy posts 42 itself only when
                        // the answer comes after NoticeSender has kept the send's id
                        sendEmptyMessage(42);
                    }
                    markSent(msg.getData().getInt("seq"), msg.getData().getByteArray("data"));
                    break;
                case 37:
                    loadMessages();
                    break;
                case 18:
                case 89:
                    // the group's ongoing alerts (18) or panics (89) changed
                    showOngoing();
                    break;
                case 69:
                    isEditMode = true;
                    chatAdapter.showCheckBoxes();
                    findViewById(R.id.iv_clear_all).setVisibility(View.VISIBLE);
                    break;
                case 71:
                    hideSoftInput();
                    break;
                case 3:
                case 4:
                case 65:
                case 72:
                    // A row's tip or file download started (4), moved on (3) or ended (65), or a tip was read (72).
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    chatAdapter.notifyDataSetChanged();
                    Toast.makeText(ChatActivity.this, R.string.file_download_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                case 7:
                    openFileOrTip(msg.getData());
                    break;
                case 107:
                    // A check-in row: its status for this user is asked for, and the answer (103) opens it.
                    try {
                        model.CheckInEntity checkIn = (model.CheckInEntity) msg.getData().getSerializable("checkInMessageEntity");
                        NoticeSender.sendCheckInSelectedStatus(new JSONObject().put("group_id", groupId)
                                .put("check_in_id", checkIn.getCheckInId()).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 103:
                    openCheckIn(msg.getData().getString("jsonData"));
                    break;
                case 127:
                    // the panic tone stopped (PanicSound.stop): the floating panic button goes
                    MainActivity.showPanicButton(false);
                    break;
                case 42:
                    // the server's answer to this member's panic
                    if (panicDialog != null && panicDialog.isShowing()) {
                        panicDialog.dismiss();
                    }
                    break;
                case 43: {
                    // An alert confirmed on the alert screens is sent to this group. A broadcast
                    // (urgent) alert goes as the group's alert notice, whose answer comes to
                    // markSent; any other goes as a fast alert to this group with what was typed on
                    // the confirm screen (information, drill, location), as that screen sends one to
                    // several groups, and its answer (fast_alert_send_res) reaches the screen under
                    // its alertMsgSeq.
                    Alert alert = (Alert) msg.getData().getSerializable("alertEntity");
                    if (alert.isUrgent() || Constants.mContext instanceof BroadcastAlertSendActivity) {
                        NoticeSender.sendAlertMessage(alert, group, ChatActivity.this);
                        break;
                    }
                    ConfirmSendAlertActivity.alertMsgSeq = NoticeSender.sendFastAlert(Collections.singletonList(group),
                            alert.getReason(), alert.getMessage(), alert.getType(), alert.getAreaCode(), alert.getSpeed(),
                            alert.getAccuracy(), alert.getCity(), alert.getRadius(), alert.getMemo());
                    break;
                }
                case 49:
                    // the commander's reunification start (StartReunificationActivity): the group's reunification
                    // message with its description, state 13 (started, as its push reads), its schools and chosen
                    // site; that screen waits under this send's seq for the answer (markSent) or a timeout
                    StartReunificationActivity.siteCountState = NoticeSender.sendNotice(groupId,
                            Constants.CHAT_MESSAGE_TYPE_REUNIFICATION, msg.getData().getString("start_reunification_info"),
                            null, (byte) 13, (byte) 1, (byte) 0, (short) 0, null, 0, 0, null, null, null, 0L, 0, null, null,
                            null, senderNameBytes(), com.zallania.jalsatec.utils.ByteUtil.int2byte((int) Constants.shortNum),
                            null, null, null, null, StartReunificationActivity.selectedBuildings, msg.getData().getString("sites"));
                    break;
                case 78:
                    // an SMS to the group, typed on SmsSendActivity or SendSMSorEmailActivity
                    sendSmsOrEmail(Constants.CHAT_MESSAGE_TYPE_SMS, msg.getData().getString("smsInfo"), null,
                            msg.getData().getInt("sendType"));
                    break;
                case 79:
                    // an e-mail to the group, typed on EmailSendActivity or SendSMSorEmailActivity
                    sendSmsOrEmail(Constants.CHAT_MESSAGE_TYPE_Email, msg.getData().getString("email_subject"),
                            msg.getData().getString("email_content"), msg.getData().getInt("sendType"));
                    break;
                case 59:
                    // the group was deleted while its chat is open (GroupEditHandler)
                    finish();
                    break;
                case 125:
                case 149:
                    // the details screen cleared the group's history, or an alert's attachment
                    // files were stored with its message (JNIMsgProxy)
                    loadMessages();
                    break;
                case 11:
                    // the group's info came anew (NoticeGroupInfoHandler; the chat asks for it on opening): its
                    // reunification role assignment, its title, the member's role as the group now holds it, and its
                    // member list when new
                    keepRoleAssignment(msg.getData().getByteArray("data"));
                    showTitle(MainActivity.groupMap.get("" + groupId));
                    if (MainActivity.groupMap.get("" + groupId) != null) {
                        group.setShareMode(MainActivity.groupMap.get("" + groupId).getShareMode());
                    }
                    syncMembers(msg.getData().getByteArray("data"));
                    break;
                case 132:
                    // the group's title changed
                    showTitle(MainActivity.groupMap.get("" + groupId));
                    break;
                case 81:
                case 100:
                    // signed in again: the messages the server got meanwhile are fetched as on opening
                    NoticeSender.requestGroupMessages(groupId, group.getGroupType(), 0L);
                    break;
                case 128:
                    // a message NoticeSender sent to this group (a panic's start or end), kept under its send
                    chatAdapter.addSendingMessage((MessageEntity) msg.getData().getSerializable("messageEntity"));
                    messageListView.setSelection(chatAdapter.getCount() - 1);
                    break;
                case 133:
                case 140:
                    openSmsOrEmail((MessageEntity) msg.getData().getSerializable("messageEntity"));
                    break;
                case 141:
                    // a tip row: the tip screen, as a downloaded tip opens (what 5)
                    ConversationInfo tipEntity = (ConversationInfo) msg.getData().getSerializable("tipEntity");
                    startActivity(new Intent(ChatActivity.this, TipTypeActivity.class).putExtra("tipEntity", tipEntity)
                            .putExtra("tipId", tipEntity.getTipId()));
                    break;
                case 137:
                    // a map row: the shared map it names, in this group (the map page takes both)
                    startActivity(new Intent(ChatActivity.this, MapShareActivity.class)
                            .putExtra("map_id", msg.getData().getLong("map_id")).putExtra("group_id", groupId));
                    break;
                case 10: {
                    // a check-in this user started, handed over while the chat is in front: kept unless stored already
                    MessageEntity started = (MessageEntity) msg.getData().getSerializable("message");
                    MessageDao dao = new MessageDao();
                    if (started != null && started.getGroupId() == groupId
                            && !dao.isMessageExist(started.getGroupId(), started.getCheckInId(), started.getNoticeMsgId())) {
                        dao.insertMessage(started, Constants.account);
                    }
                    loadMessages();
                    break;
                }
                case 67:
                case 104:
                case 105:
                case 110:
                    // the store changed: a check-in message was kept (67), closed (104), its answers updated (105),
                    // or check-in and muster report counts changed (110), which the function tiles' badges show
                    loadMessages();
                    if (msg.what == 110) {
                        ((GroupFunctionAdapter) ((GridView) findViewById(R.id.function_grideview)).getAdapter())
                                .notifyDataSetChanged();
                    }
                    break;
                default:
                    Logger.log(TAG, "chat handler what=" + msg.what);
                    break;
            }
        }

        /**
         * A sent SMS or e-mail row opens read-only on the screen it was typed on, which reads the
         * message (its text, or its subject and content, and its send type).
         */
        private void openSmsOrEmail(MessageEntity message) {
            Class<?> screen = message.getMsgType() == Constants.CHAT_MESSAGE_TYPE_SMS ? SmsSendActivity.class
                    : message.getMsgType() == Constants.CHAT_MESSAGE_TYPE_Email ? EmailSendActivity.class : null;
            if (screen != null) {
                startActivity(new Intent(ChatActivity.this, screen).putExtra("messageEntity", message));
            }
        }

        /**
         * A downloaded tip row (messageType tip, with its tip and id) opens in the tip screen; any
         * other file opens in the app for its type, as the rows' own open-file taps do.
         */
        private void openFileOrTip(Bundle data) {
            String path = data.getString("filePath");
            if (data.getInt("messageType") == Constants.CHAT_MESSAGE_TYPE_TIP) {
                ConversationInfo tip = (ConversationInfo) data.getSerializable("tip");
                // The row carries the tip's id in the bundle; the tip screen reads it from the tip.
                tip.setTipId(data.getLong("tipId"));
                startActivity(new Intent(ChatActivity.this, TipTypeActivity.class).putExtra("tipEntity", tip)
                        .putExtra("tipId", data.getLong("tipId")).putExtra("filePath", path));
                return;
            }
            try {
                Intent intent = new OpenFile().open(path);
                intent.putExtra("isNeedAnim", true);
                startActivity(intent);
                overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The check-in status answer for this group opens the check-in as the check-in list does:
         * managers (share mode other than 0) get the manager screen, members the member screen.
         */
        private void openCheckIn(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getLong("group_id") != groupId) {
                    return;
                }
                if (obj.getInt("result") == 1) {
                    startActivity(new Intent(ChatActivity.this, group.getShareMode() != 0
                            ? ManagerCheckInActivity.class : MemberCheckInActivity.class)
                            .putExtra("checkInSelectedStatusJson", json));
                    return;
                }
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChatActivity.this);
                builder.setMessageRes("CHECK_IN_CLOSED".equals(obj.optString("result_desc"))
                        ? R.string.CheckIn_str2 : R.string.notice_str203);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        GroupEntity fromIntent = (GroupEntity) getIntent().getSerializableExtra("groupEntity");
        group = fromIntent != null ? fromIntent : currentGroup2;
        if (group == null) {
            finish();
            return;
        }
        groupId = group.getGroupId();
        currentGroup = currentGroup2 = currentGroupEntity = MainActivity.groupEntity = group;
        instance = activeInstance = this;
        Constants.isInGroup = true;
        Constants.inGroupId = groupId;
        messageHandler = chatHandler = handler = Handler_Main_Activity = mHandler = messageHandler2 = new ChatHandler();
        popupWidth = getResources().getDisplayMetrics().widthPixels;

        // the groups synced from the server carry their name as the notice group name
        ((TextView) findViewById(R.id.tv_common_title)).setText(android.text.TextUtils.isEmpty(group.getNoticeGroupName())
                ? group.getGroupName() : group.getNoticeGroupName());
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.iv_clear_all).setOnClickListener(this);
        // the group's details (DetailsActivity, which stands on this chat's group), under the details' own title
        findViewById(R.id.title_right_imageview).setOnClickListener(this);
        inputEditText = (EditText) findViewById(R.id.et_chat_content);
        // text shared into the app (ShareToJalsaTecActivity) waits in the box for sending
        if (getIntent().getStringExtra("shareInfo") != null) {
            inputEditText.setText(getIntent().getStringExtra("shareInfo"));
        }
        ((Button) findViewById(R.id.btn_chat_send)).setOnClickListener(this);
        messageListView = (ListView) findViewById(R.id.lv_receive_messages);
        chatAdapter = new ChatMessageAdapter(this, messageList, group, 0);
        messageListView.setAdapter(chatAdapter);

        findViewById(R.id.tv_ongoing_list).setOnClickListener(this);
        initFunctionGrid();
        initSmsEmailButtons();
        loadMessages();
        // The group's info (what 11, NoticeGroupInfoHandler), as the group list asks for it, brings its channels,
        // the user's muster permissions, its reunification role assignment and its member list to this group.
        memberCache.clear();
        int infoSeq = NoticeSender.requestGroupInfo(com.zallania.jalsatec.utils.ByteUtil.longToByte(groupId));
        if (infoSeq != 0) {
            com.zallania.support.JNIMsgProxy.groupModifyInfoReqIds.put("" + infoSeq, "" + groupId);
        }
        // The server answers with the group's message ids (what 115); the ones not stored yet are
        // then fetched (what 116).
        NoticeSender.requestGroupMessages(groupId, group.getGroupType(), 0L);
        // files shared into the app (ShareToJalsaTecActivity, after its confirm) are sent at once
        ArrayList<String> sharedFiles = getIntent().getStringArrayListExtra("files");
        getIntent().removeExtra("files");
        for (int i = 0; sharedFiles != null && i < sharedFiles.size(); i++) {
            sendFile(sharedFiles.get(i));
        }
    }

    /**
     * The group's info names its member list's version (item 7) and address (item 8). While its chat is open
     * the group sync leaves the group to it (GroupDetailsProcessor): a list the member store doesn't hold in that
     * version is fetched into it (GroupMemberDownloader), and the screens that wait on downloadDone wait for it.
     */
    private void syncMembers(byte[] info) {
        if (info == null || info.length < 2) {
            return;
        }
        String version = new com.zallania.support.NoticeGroupInfoHandler().getMemberTimestamp(info);
        String url = null;
        long infoGroup = 0;
        int count = com.zallania.jalsatec.utils.ByteUtil.bytesToShort(info, 0);
        for (int i = 0, pos = 2; i < count && pos + 3 <= info.length; i++) {
            int len = com.zallania.jalsatec.utils.ByteUtil.bytesToShort(info, pos + 1);
            if (info[pos] == 8 && pos + 3 + len <= info.length) {
                url = new String(info, pos + 3, len).trim();
            } else if (info[pos] == 0x02 && len >= 8 && pos + 3 + len <= info.length) {
                infoGroup = com.zallania.jalsatec.utils.ByteUtil.bytesToLong(info, pos + 3);
            }
            pos += 3 + len;
        }
        // an open circle editor fetches its circle's list itself (FILL_INFO, downloadMembers)
        if (url == null || infoGroup != groupId
                || Constants.mContext instanceof com.zallania.jalsatec.activity.circle.CircleEditActivity
                || version.equals(new com.zallania.android.mobile_emergency.app.db.GroupMemberDao3()
                .getVersion(Constants.account, "" + groupId))) {
            return;
        }
        Bundle download = new Bundle();
        download.putString("url", url);
        download.putString("fileName", groupId + ".xml");
        download.putString("dstPath", Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId);
        download.putString("memberTimestamp", version);
        download.putLong("groupId", groupId);
        downloadDone = false;
        com.zallania.support.GroupMemberDownloader.memberQueue.add(download);
        new com.zallania.support.GroupMemberDownloader().startGroupMemberDownload();
    }

    /**
     * The group's function tiles under the messages (GroupFunctionAdapter; its quantity is the
     * tile kind, its price the order): alert (1), panic (2), reports (3), check-in (4), TeamX
     * tasks (10), mustering (14) and
     * reunification (5).
     */
    private void initFunctionGrid() {
        final List<PriceQuantity> functions = new ArrayList<>();
        for (int kind : new int[]{1, 2, 3, 4, 10, 14, 5}) {
            PriceQuantity function = new PriceQuantity();
            function.setQuantity(kind);
            // the reunification tile comes last
            function.setPrice(kind == 5 ? 15 : kind);
            functions.add(function);
        }
        GridView functionGrid = (GridView) findViewById(R.id.function_grideview);
        functionGrid.setAdapter(new GroupFunctionAdapter(this, functions));
        functionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFunction(functions.get(position).getQuantity());
            }
        });
    }

    /**
     * Opens a function tile's screen for the current group: the group's alert types to send (1),
     * the tips hub (3) and the lists below; the panic tile (2) sends a panic. TeamX members get their own task list;
     * managers are the share mode other than 0, as the check-in and muster lists tell them apart.
     */
    private void openFunction(int kind) {
        Class<?> screen = null;
        if (kind == 2) {
            // the panic tile sends the group a panic from this member (NoticeSender keeps its send
            // as panicSendId); the panic notice shows until the server's answer (what 42)
            if (NoticeSender.sendPanicStart(group, this) != 0) {
                PanicSendDialog.Builder builder = new PanicSendDialog.Builder(this);
                panicDialog = builder.create();
                builder.setInfo(getString(R.string.panic_start).replace("[%1]", group.getInviteCode()));
                panicDialog.show();
            }
            return;
        }
        if (kind == 1) {
            screen = SendAlertActivity.class;
        } else if (kind == 3) {
            screen = BullyOrTIPManagerActivity.class;
        } else if (kind == 4) {
            screen = CheckInListActivity.class;
        } else if (kind == 10) {
            screen = group.getShareMode() == 0 ? MemberRoleTeamxMainActivity.class : TeamXManagerMainActivity.class;
        } else if (kind == 14) {
            screen = MusterEventListActivity.class;
        } else if (kind == 5) {
            // the group's reunification: entered when one runs, else started by its commander
            // (StartReunificationActivity.enterReunificationOperation)
            startActivity(new Intent(this, StartReunificationActivity.class).putExtra("isShowDetails", true));
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
    }

    /**
     * The group info answer's role assignment (item 0x23: a 4-byte count, then per member an
     * 8-byte user id and its reunification role) as memberCache, each member's role as its level,
     * which the reunification screens read for the user; and its reunification data (item 54, as the
     * group edit sends it: buildings, assign_roles) as buildingList, the group's schools, which its
     * reunification setting's school picker checks and its reunification start offers.
     */
    private void keepRoleAssignment(byte[] data) {
        Map<String, UserInfo> roles = new ConcurrentHashMap<>();
        List<SchoolContact> buildings = new ArrayList<>();
        long infoGroup = 0;
        for (int i = 0, count = data == null || data.length < 2 ? 0 : com.zallania.jalsatec.utils.ByteUtil.bytesToShort(data, 0),
             pos = 2; i < count && pos + 3 <= data.length; i++) {
            int len = com.zallania.jalsatec.utils.ByteUtil.bytesToShort(data, pos + 1);
            if (len < 0 || pos + 3 + len > data.length) {
                break;
            }
            if (data[pos] == 0x02 && len >= 8) {
                infoGroup = com.zallania.jalsatec.utils.ByteUtil.bytesToLong(data, pos + 3);
            } else if (data[pos] == 0x23 && len >= 4) {
                int members = com.zallania.jalsatec.utils.ByteUtil.bytesToInt(data, pos + 3);
                for (int k = 0; k < members && 4 + k * 9 + 9 <= len; k++) {
                    UserInfo member = new UserInfo();
                    member.setUserId(com.zallania.jalsatec.utils.ByteUtil.bytesToLong(data, pos + 7 + k * 9));
                    member.setLevel(data[pos + 7 + k * 9 + 8]);
                    roles.put("" + member.getUserId(), member);
                }
            } else if (data[pos] == 54) {
                try {
                    JSONArray kept = new JSONObject(new String(data, pos + 3, len)).getJSONArray("buildings");
                    for (int k = 0; k < kept.length(); k++) {
                        // as the school picker's list (reunification_buildings_get_res) holds a building
                        SchoolContact building = new SchoolContact(kept.getJSONObject(k).optString("building_name"));
                        building.setBuildingName(building.getName());
                        building.setId(kept.getJSONObject(k).optString("building_id"));
                        building.setBuildingId(building.getId());
                        buildings.add(building);
                    }
                } catch (org.json.JSONException e) {
                    Logger.log(TAG, "reunification data " + e);
                }
            }
            pos += 3 + len;
        }
        if (infoGroup == groupId) {
            memberCache.clear();
            memberCache.putAll(roles);
            buildingList.clear();
            buildingList.addAll(buildings);
        }
    }

    /**
     * Shows the newest stored messages of the group, oldest first: by their time in seconds, those
     * of one second by the server's message id (the fetched ones are stored newest first), one still
     * sending after them.
     */
    private void loadMessages() {
        messageList.clear();
        messageList.addAll(new MessageDao().queryMessages("" + groupId, PAGE_SIZE, 0L));
        messageList.sort(new java.util.Comparator<MessageEntity>() {
            @Override
            public int compare(MessageEntity a, MessageEntity b) {
                int byTime = Long.compare(a.getTime(), b.getTime());
                return byTime != 0 ? byTime : Long.compare(a.getNoticeId() > 0 ? a.getNoticeId() : Long.MAX_VALUE,
                        b.getNoticeId() > 0 ? b.getNoticeId() : Long.MAX_VALUE);
            }
        });
        chatAdapter.notifyDataSetChanged();
        messageListView.setSelection(chatAdapter.getCount() - 1);
    }

    private void requestMissingMessages(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int result = obj.getInt("result");
            if (obj.getLong("group_id") != groupId || (result != 1 && result != 2)) {
                return;
            }
            JSONArray ids = obj.getJSONArray("ids");
            List<Long> idList = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                idList.add(ids.getLong(i));
            }
            List<Long> missing = new MessageDao().findUnreceivedMessages(groupId, idList);
            if (missing.size() > 0) {
                NoticeSender.getNoticeMessageDetails(groupId, missing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void storeMessages(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getInt("result") != 1 || obj.getLong("g_id") != groupId) {
                return;
            }
            JSONArray notices = obj.getJSONArray("notices");
            MessageDao messageDao = new MessageDao();
            for (int i = 0; i < notices.length(); i++) {
                JSONObject notice = notices.getJSONObject(i);
                // details come here whoever asked (the sign-in asks again for stored rows): a stored message stays one row
                if (messageDao.findUnreceivedMessages(groupId, Collections.singletonList(notice.getLong("n_id"))).isEmpty()) {
                    continue;
                }
                MessageEntity message = new MessageEntity();
                message.setGroupId(groupId);
                message.setNoticeId(notice.getLong("n_id"));
                message.setNoticeMsgId(message.getNoticeId());
                message.setMsgType((byte) notice.optInt("msg_type", 1));
                message.setContent(notice.optString("msg_content", ""));
                message.setSenderName(notice.optString("sender_name", ""));
                message.setSenderId(notice.optLong("sender_id", 0));
                // its state (a map shared to the group is 22, its share updated 23) and the shared map, as the report chat reads them
                message.setMsgState((byte) notice.optInt("msg_state"));
                if (notice.optJSONObject("map_share_json") != null) {
                    message.setMapShareJson(notice.getJSONObject("map_share_json").toString());
                }
                // a check-in's start names its check-in, whose status the row's tap asks for
                JSONObject checkInStart = notice.optJSONObject("check_in_start_json");
                if (checkInStart != null && checkInStart.optJSONObject("check_in") != null) {
                    message.setCheckInId(checkInStart.getJSONObject("check_in").optLong("check_in_id"));
                }
                // Server times are milliseconds; the store keeps seconds.
                long time = notice.optLong("time", System.currentTimeMillis()) / 1000;
                message.setCreateTime(time);
                message.setTime(time);
                messageDao.insertMessage(message, Constants.account);
            }
            loadMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The group's name as the title (the synced groups carry it as the notice group name). */
    private void showTitle(GroupEntity shown) {
        if (shown != null) {
            ((TextView) findViewById(R.id.tv_common_title)).setText(android.text.TextUtils.isEmpty(shown.getNoticeGroupName())
                    ? shown.getGroupName() : shown.getNoticeGroupName());
        }
    }

    /**
     * The chat's SMS and e-mail buttons open the group's SMS or e-mail screen (its sendType 1 or
     * 2), which hands what is typed back to this screen (what 78 or 79).
     */
    private void initSmsEmailButtons() {
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatActivity.this, SendSMSorEmailActivity.class)
                        .putExtra("sendType", v.getId() == R.id.iv_chat_send_sms ? 1 : 2));
            }
        };
        findViewById(R.id.iv_chat_send_sms).setOnClickListener(open);
        findViewById(R.id.iv_chat_send_email).setOnClickListener(open);
    }

    /** A message of this kind that this user sends to the group, shown as sending until its answer. */
    private MessageEntity outgoing(byte type) {
        MessageEntity message = new MessageEntity();
        message.setGroupId(groupId);
        message.setMsgType(type);
        message.setSenderName(group.getUserName());
        message.setSenderId(Constants.shortNum);
        message.setCreateTime(System.currentTimeMillis() / 1000L);
        message.setTime(System.currentTimeMillis() / 1000L);
        message.setSendState(1);
        return message;
    }

    /** The sender's name as a notice request carries it (64 bytes). */
    private byte[] senderNameBytes() {
        byte[] senderName = new byte[64];
        byte[] name = (group.getUserName() == null ? "" : group.getUserName()).getBytes();
        System.arraycopy(name, 0, senderName, 0, Math.min(64, name.length));
        return senderName;
    }

    /** Keeps a message sent under this request sequence and shows it as sending. */
    private void showSending(int seq, MessageEntity message) {
        message.setId(new MessageDao().insertMessage(message, Constants.account));
        sendingMessages.put("" + seq, message);
        chatAdapter.addSendingMessage(message);
        messageListView.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Sends an SMS (type 0x13, its text) or an e-mail (type 0x14, its subject as the text and in
     * item 26, its content in item 27) to the group as a notice, with the send type the screen
     * chose in item 30, and shows it as sending until the answer (what 15).
     */
    private void sendSmsOrEmail(byte type, String text, String content, int sendType) {
        MessageEntity message = outgoing(type);
        message.setContent(text);
        // the SMS screen shows a sent SMS's text as its message content
        message.setMessageContent(text);
        if (type == Constants.CHAT_MESSAGE_TYPE_Email) {
            message.setThumbBytes(text.getBytes());
            message.setPreviewBytes((content == null ? "" : content).getBytes());
        }
        message.setFileSize(sendType);

        int seq = NoticeSender.sendNotice(groupId, type, text,
                null, (byte) 0, (byte) 1, (byte) 0, (short) 0, new ArrayList<UserInfo>(),
                0, 0, new byte[0], new byte[0], null,
                0L, 0, null, null, null,
                senderNameBytes(), com.zallania.jalsatec.utils.ByteUtil.int2byte((int) Constants.shortNum),
                null, message.getThumbBytes(), message.getPreviewBytes(), (byte) sendType, null, null, null);
        showSending(seq, message);
    }

    /** Sends the typed text to the group and shows it as sending. */
    private void sendTextMessage() {
        String text = inputEditText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        inputEditText.setText("");
        MessageEntity message = outgoing((byte) 1);
        message.setContent(text);

        int seq = NoticeSender.sendNotice(groupId, (byte) 1, text,
                null, (byte) 0, (byte) 1, (byte) 0, (short) 0, new ArrayList<UserInfo>(),
                0, 0, new byte[0], new byte[0], null,
                0L, 0, null, null, null,
                senderNameBytes(), com.zallania.jalsatec.utils.ByteUtil.int2byte((int) Constants.shortNum),
                null, null, null, (byte) -1, null, null);
        sendingSeq = seq;
        showSending(seq, message);
    }

    /**
     * Sends a file to the group as a tip sends its report file: a notice of its kind (picture 4,
     * video 3, else file 5) naming the file (item 4) and its size (item 10), whose answer names where
     * the file goes (markSent); it shows as sending until the file is there.
     */
    private void sendFile(String path) {
        java.io.File file = new java.io.File(path);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        byte type = ext.matches("jpg|jpeg|png|gif|bmp") ? Constants.CHAT_MESSAGE_TYPE_PIC
                : ext.matches("mp4|3gp|mpg") ? Constants.CHAT_MESSAGE_TYPE_VIDEO : Constants.CHAT_MESSAGE_TYPE_FILE;
        MessageEntity message = outgoing(type);
        message.setFileName(file.getName());
        message.setFilePath(path);
        int seq = NoticeSender.sendNoticeRequest(groupId, type, "", file.getName(), (byte) 0, group.getGroupType(),
                (byte) 0, (short) 0, null, (int) file.length(), 0, null, null, null, 0L, 0, null, null, null,
                senderNameBytes(), com.zallania.jalsatec.utils.ByteUtil.int2byte((int) Constants.shortNum),
                null, null, null, null, null, null);
        showSending(seq, message);
    }

    /**
     * Uploads a sent file's notice's file to the address its answer named (the uploader keeps itself
     * in permissionList while it runs); the message is then sent (2), or failed (4).
     */
    private void uploadFile(final MessageEntity message, String address) {
        FileUploader.UploadCallback done = new FileUploader.UploadCallback() {
            public void onFailed(MessageEntity m, int pos) {
                uploaded(m, 4);
            }

            public void onProgress(MessageEntity m) {
            }

            public void onSucceeded(MessageEntity m, int pos) {
                uploaded(m, 2);
            }
        };
        final FileUploader uploader = new FileUploader(1, address + "&c=upload", message.getFilePath(), message, done, 0);
        permissionList.add(uploader);
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploader.upload();
            }
        }, "chat-file-upload").start();
    }

    private void uploaded(final MessageEntity message, final int state) {
        runOnUiThread(new Runnable() {
            public void run() {
                message.setSendState(state);
                new MessageDao().updateMessage(message, Constants.account);
                chatAdapter.updateMessage(message);
            }
        });
    }

    /**
     * The server's answer to a sent message (notice_send_res's items: 1 result, 2 the server's
     * notice id, 3 where a sent file goes, 9 its time in seconds): the message is sent (2) under
     * that id, a file once uploaded there, or failed (4).
     */
    private void markSent(int seq, byte[] data) {
        MessageEntity message = sendingMessages.remove("" + seq);
        if (message == null || data == null || data.length < 2) {
            return;
        }
        int result = 0;
        String fileAddress = null;
        int count = com.zallania.jalsatec.utils.ByteUtil.bytesToShort(data, 0);
        for (int i = 0, pos = 2; i < count && pos + 3 <= data.length; i++) {
            int len = com.zallania.jalsatec.utils.ByteUtil.bytesToShort(data, pos + 1);
            if (len < 0 || pos + 3 + len > data.length) {
                break;
            }
            byte[] value = new byte[len];
            System.arraycopy(data, pos + 3, value, 0, len);
            if (data[pos] == 1) {
                result = com.zallania.jalsatec.utils.ByteUtil.bytesToInt(value, 0);
            } else if (data[pos] == 2) {
                message.setNoticeId(com.zallania.jalsatec.utils.ByteUtil.bytesToLong(value, 0));
                message.setNoticeMsgId(message.getNoticeId());
            } else if (data[pos] == 9) {
                message.setTime(com.zallania.jalsatec.utils.ByteUtil.bytesToInt(value, 0));
            } else if (data[pos] == 3) {
                fileAddress = new String(value).trim();
            }
            pos += 3 + len;
        }
        message.setSendState(result == 1 ? 2 : 4);
        if (result == 1 && fileAddress != null && message.getFilePath() != null) {
            message.setSendState(1);
            uploadFile(message, fileAddress);
        }
        if (message.getMessageType() == 15) {
            // the alert screen that handed the alert over (what 43) waits for 3 (sent) or 4 (failed)
            Handler alertScreen = Constants.mContext instanceof BroadcastAlertSendActivity
                    ? BroadcastAlertSendActivity.handler : ConfirmSendAlertActivity.uiHandler;
            if (alertScreen != null) {
                alertScreen.sendEmptyMessage(result == 1 ? 3 : 4);
            }
            return;
        }
        new MessageDao().updateMessage(message, Constants.account);
        chatAdapter.updateMessage(message);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && inputEditText != null) {
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
        softInputShown = false;
    }

    /** Bluetooth was switched on or off; the chat shows nothing that depends on it. */
    public void onBluetoothStateChanged(int state) {
        Logger.log(TAG, "onBluetoothStateChanged " + state);
    }

    /** A new location fix; the chat shows nothing that depends on it. */
    @Override
    public void onLocationUpdate(double latitude, double longitude, double accuracy, String floor, String name) {
        Logger.log(TAG, "onLocationUpdate " + latitude + "," + longitude);
    }

    /** A location provider was switched on or off; the chat shows nothing that depends on it. */
    @Override
    public void onProviderStatus(int status) {
        Logger.log(TAG, "onProviderStatus " + status);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_chat_send) {
            sendTextMessage();
        } else if (v.getId() == R.id.back_btn) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_ongoing_list) {
            startActivity(new Intent(this, OngoingAlertActivity.class));
        } else if (v.getId() == R.id.iv_clear_all) {
            deleteSelected();
        } else if (v.getId() == R.id.title_right_imageview) {
            startActivity(new Intent(this, DetailsActivity.class));
        }
    }

    /** Select mode's delete, as the report chat's: the selected rows go once confirmed; with none selected a toast says so. */
    private void deleteSelected() {
        if (!chatAdapter.hasSelectedItems()) {
            Toast.makeText(this, R.string.ChatActivity_str66, Toast.LENGTH_LONG).show();
            return;
        }
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                chatAdapter.deleteSelectedItems();
                isEditMode = false;
                findViewById(R.id.iv_clear_all).setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.main_str67, new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(R.string.notice_str170);
        builder.setTitle(R.string.dialog_title);
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showOngoing();
    }

    /** The bar over the messages counts the group's ongoing alerts and panics, which it opens (OngoingAlertActivity). */
    private void showOngoing() {
        java.util.Map<String, ?> alerts = MainActivity.groupAlerts.get("" + groupId);
        java.util.Map<String, ?> panics = MainActivity.groupPanics.get("" + groupId);
        int count = (alerts == null ? 0 : alerts.size()) + (panics == null ? 0 : panics.size());
        TextView bar = (TextView) findViewById(R.id.tv_ongoing_list);
        bar.setText(getString(R.string.chat_ongoing_alerts) + " (" + count + ")");
        bar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (isEditMode) {
            isEditMode = false;
            chatAdapter.hideCheckBoxes();
            findViewById(R.id.iv_clear_all).setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = activeInstance = null;
            messageHandler = chatHandler = handler = Handler_Main_Activity = mHandler = messageHandler2 = null;
            Constants.isInGroup = false;
            Constants.inGroupId = -1;
            isEditMode = false;
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                activityStack.get(i).finish();
                activityStack.remove(i);
            }
        }
        super.onDestroy();
    }
}
