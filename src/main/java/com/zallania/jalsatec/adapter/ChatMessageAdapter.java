package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.CheckInEntity;

/**
 * The rows of a group chat (ChatActivity, ReportChatActivity): one bubble per message, on the right
 * for the user's own messages and on the left for the others. A long press opens the delete/more
 * menu (MessageMenuLongClickListener); in select mode a tap on a row's check mark toggles it
 * (SelectCheckClickListener).
 */
public class ChatMessageAdapter extends BaseAdapter {
    static final String TAG = "ChatMessageAdapter";
    private static final int TYPE_RECEIVED = 0;
    private static final int TYPE_SENT = 1;

    /** File urls being downloaded (url to progress), and each download's progress by message id. */
    public static Map<String, Integer> downloadingUrls = new ConcurrentHashMap<>();
    public static Map<String, Integer> downloadProgressMap = new ConcurrentHashMap<>();
    public static Map<String, Integer> downloadProgress = downloadProgressMap;

    /** Told the number of selected messages whenever it changes. */
    public interface OnCheckedCountListener {
        void onCheckedCountChanged(int count);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<MessageEntity> messages;
    private final GroupEntity currentGroup;
    private final long furthestUnreadNoticeId;
    /** Selected messages by thread id, in selection order. */
    private final Map<String, MessageEntity> checkedMap = new LinkedHashMap<>();
    /** Stays null: neither chat's select mode shows the selected count (the row listeners skip a null one). */
    private OnCheckedCountListener checkedListener;

    /** Told of a tapped text bubble (BubbleTextClick) and of a copied one (ChatBubbleCopyClickListener). */
    public interface OnTextClickListener {
        void onTextClick(double latitude, double longitude, String content, String shownText, long senderShortNum);
    }

    public interface OnCopyListener {
        void onCopy(long messageId, byte messageType, long senderId, String text, long createTime);
    }

    private OnTextClickListener editListener;
    private OnCopyListener copyCallback;
    private boolean checkBoxesShown = false;

    public PopupWindow popupWindow;
    public MediaPlayer mediaPlayer;
    public long currentAlertId = -1;
    public long pendingMessageId = -1;
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                notifyDataSetChanged();
            } else if (msg.what == 2) {
                Intent intent = new Intent();
                intent.setClassName(context, "com.zallania.jalsatec.service.AudioPlayService");
                intent.putExtra("path", msg.getData().getString("destFilePath"));
                intent.putExtra("autoId", msg.getData().getString("autoId"));
                context.startService(intent);
            }
        }
    };

    public ChatMessageAdapter(Context context, List<MessageEntity> messages, GroupEntity currentGroup, long furthestUnreadNoticeId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
        this.currentGroup = currentGroup;
        this.furthestUnreadNoticeId = furthestUnreadNoticeId;
    }

    static Context getContext(ChatMessageAdapter adapter) {
        return adapter.context;
    }

    static OnTextClickListener getEditListener(ChatMessageAdapter adapter) {
        return adapter.editListener;
    }

    static OnCopyListener getCallback(ChatMessageAdapter adapter) {
        return adapter.copyCallback;
    }

    static Activity getActivity(ChatMessageAdapter adapter) {
        return (Activity) adapter.context;
    }

    static LayoutInflater getInflater(ChatMessageAdapter adapter) {
        return adapter.inflater;
    }

    static Map<String, MessageEntity> getCheckedMap(ChatMessageAdapter adapter) {
        return adapter.checkedMap;
    }

    static OnCheckedCountListener getCheckedListener(ChatMessageAdapter adapter) {
        return adapter.checkedListener;
    }

    static GroupEntity getCurrentGroup(ChatMessageAdapter adapter) {
        return adapter.currentGroup;
    }

    /** The selection map and its listener, as the row listeners name them. */
    static Map<String, MessageEntity> getCheckedMessages(ChatMessageAdapter adapter) {
        return adapter.checkedMap;
    }

    static Map<String, MessageEntity> getSelectedMessages(ChatMessageAdapter adapter) {
        return adapter.checkedMap;
    }

    static OnCheckedCountListener getCheckListener(ChatMessageAdapter adapter) {
        return adapter.checkedListener;
    }

    static OnCheckedCountListener getSelectionListener(ChatMessageAdapter adapter) {
        return adapter.checkedListener;
    }

    public OnCheckedCountListener getSelectionListener() {
        return checkedListener;
    }

    /** Refreshes the rows once a tip or file a row asked for has been downloaded (what 1). */
    static Handler getUiHandler(ChatMessageAdapter adapter) {
        return adapter.uiHandler;
    }

    /**
     * Plays a voice message's file (what 2 with destFilePath and autoId) through AudioPlayService,
     * named by class name as that service builds on the chat screens.
     */
    static Handler getAudioHandler(ChatMessageAdapter adapter) {
        return adapter.uiHandler;
    }

    /**
     * Opens the downloaded picture of a news item of the chat (the file its row downloaded for
     * the current group), then reports the open.
     */
    static void openImageDetail(ChatMessageAdapter adapter, ImageView imageView, IncidentDetail incident) {
        String fileName = "";
        try {
            fileName = incident.getDescription().substring(incident.getDescription().lastIndexOf("/") + 1) + ".data";
        } catch (Exception ignored) {
        }
        String groupId = "" + adapter.currentGroup.getGroupId();
        try {
            Intent intent = new OpenFile().open(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId
                    + "/download/news/" + incident.getCategory() + "/image_" + fileName);
            intent.putExtra("isNeedAnim", true);
            adapter.context.startActivity(intent);
            ((Activity) adapter.context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
        } catch (Exception e) {
        }
        adapter.handleItemClick(incident, adapter.context, groupId);
    }

    /**
     * The local copy of a file message: the sender's own file where it still exists, else the
     * place a download of it goes (notice/&lt;group&gt;/download/&lt;message id&gt;_&lt;name&gt;).
     */
    static File resolveFile(ChatMessageAdapter adapter, MessageEntity message, boolean own) {
        if (own && message.getLocalPath() != null && new File(message.getLocalPath()).exists()) {
            return new File(message.getLocalPath());
        }
        String name = message.getFileName() == null ? "" : new File(message.getFileName()).getName();
        return new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
                + adapter.currentGroup.getGroupId() + "/download/" + message.getMessageId() + "_" + name);
    }

    /** Stops the alert that is playing after its current clip (its loader checks currentAlertId). */
    static void clearPlayingUri(ChatMessageAdapter adapter) {
        adapter.currentAlertId = -1;
    }

    public Context getContext() {
        return context;
    }

    public Map<String, MessageEntity> getSelectedMessages() {
        return checkedMap;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isMine(messages.get(position)) ? TYPE_SENT : TYPE_RECEIVED;
    }

    private boolean isMine(MessageEntity message) {
        return message.getSenderId() == Constants.shortNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageEntity message = messages.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(getItemViewType(position) == TYPE_SENT
                    ? R.layout.chat_message_send_text_item : R.layout.chat_message_rev_text_item, parent, false);
        }
        TextView timeText = (TextView) view.findViewById(R.id.tv_time);
        TextView senderText = (TextView) view.findViewById(R.id.tv_sender);
        TextView contentText = (TextView) view.findViewById(R.id.tv_msg_text_content);
        ImageView checkIcon = (ImageView) view.findViewById(R.id.cb_delete);
        View bubble = view.findViewById(R.id.bubbleLay);

        ImageView kindIcon = (ImageView) view.findViewById(R.id.iv_audio_icon);
        ProgressBar kindProgress = (ProgressBar) view.findViewById(R.id.alert_audio_process_bar1);
        TextView enterText = (TextView) view.findViewById(R.id.tv_reunification_info);

        timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(message.getTime() * 1000)));
        senderText.setText(message.getSenderName());
        contentText.setText(message.getContent());
        bindKind(message, position, bubble, contentText, kindIcon, kindProgress, enterText);

        if (checkBoxesShown) {
            checkIcon.setVisibility(View.VISIBLE);
            checkIcon.setImageResource(checkedMap.get("" + message.getThreadId()) == null
                    ? R.mipmap.iv_no_checked : R.mipmap.iv_checked);
            checkIcon.setOnClickListener(new SelectCheckClickListener(this, message, checkIcon));
        } else {
            checkIcon.setVisibility(View.GONE);
            checkIcon.setOnClickListener(null);
        }
        return view;
    }

    /**
     * What a row's taps do by its message type: a text row's long press offers copy besides delete
     * and more; a file row opens or downloads its file (FileMessageClickListener), a tip row its tip
     * (TipBubbleClickListener), an SMS or e-mail row its read-only screen (BubbleMessage140Click), a shared map's row the map
     * (MapClickListener), an alert row's icon
     * plays its attachments (AlertAudioClickListener) and a check-in row opens the check-in (CheckInBubbleClickListener), a reunification row
     * its role assignment (OpenReunificationClickListener) and, through its enter text, the
     * reunification screen (OpenReunificationOperateClickListener); their long press offers delete
     * and more (MessageMenuLongClickListener).
     */
    private void bindKind(MessageEntity message, int position, View bubble, TextView contentText,
                          ImageView kindIcon, ProgressBar kindProgress, TextView enterText) {
        int type = message.getMsgType();
        bubble.setOnClickListener(null);
        enterText.setVisibility(View.GONE);
        enterText.setOnClickListener(null);
        kindIcon.setVisibility(View.GONE);
        kindIcon.setOnClickListener(null);
        kindProgress.setVisibility(View.GONE);
        if (type == Constants.CHAT_MESSAGE_TYPE_TEXT && (message.getMsgState() == 22 || message.getMsgState() == 23)) {
            // a map shared to the group (state 22) or its share updated (23), as the notifications name it: a tap
            // opens the map (MapClickListener, what 137)
            try {
                JSONObject share = new JSONObject(message.getMapShareJson());
                contentText.setText(context.getString(message.getMsgState() == 22 ? R.string.ChatActivity_str101
                        : R.string.ChatActivity_str102).replace("[%1]", share.optString("map_name")));
                bubble.setOnClickListener(new MapClickListener(this, share.optLong("map_share_id")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bubble.setOnLongClickListener(new MessageMenuLongClickListener(this, message, position, bubble));
            return;
        }
        if (type == Constants.CHAT_MESSAGE_TYPE_TEXT) {
            bubble.setOnLongClickListener(new LongClickTextListener(this, message, position, contentText));
            return;
        }
        bubble.setOnLongClickListener(new MessageMenuLongClickListener(this, message, position, bubble));
        if (type >= Constants.CHAT_MESSAGE_TYPE_AUDIO && type <= Constants.CHAT_MESSAGE_TYPE_FILE) {
            contentText.setText(message.getFileName());
            kindIcon.setVisibility(View.VISIBLE);
            kindIcon.setImageResource(isMine(message) ? R.mipmap.audio_send1 : R.mipmap.audio_rev1);
            bubble.setOnClickListener(new FileMessageClickListener(this, message, type, kindIcon, position));
        } else if (type == Constants.CHAT_MESSAGE_TYPE_TIP) {
            bubble.setOnClickListener(new TipBubbleClickListener(this, message, position, type));
        } else if (type == Constants.CHAT_MESSAGE_TYPE_SMS || type == Constants.CHAT_MESSAGE_TYPE_Email) {
            // the chat opens a sent SMS or e-mail read-only (what 140)
            bubble.setOnClickListener(new BubbleMessage140Click(this, message));
        } else if (type == Constants.CHAT_MESSAGE_TYPE_ALERT) {
            JSONArray attachments;
            try {
                attachments = new JSONArray(message.getAttachmentFiles());
            } catch (Exception e) {
                attachments = new JSONArray();
            }
            kindIcon.setVisibility(View.VISIBLE);
            kindIcon.setImageResource(R.mipmap.audio_rev1);
            kindIcon.setOnClickListener(new AlertAudioClickListener(this, message, attachments, kindProgress, kindIcon));
        } else if (type == Constants.CHAT_MESSAGE_TYPE_CHECK_IN || type == Constants.CHAT_MESSAGE_TYPE_CHECK_IN_RESTART) {
            CheckInEntity checkIn = new CheckInEntity();
            // The chat's own check-in messages carry the id as checkInId, the report chat's as eventId.
            checkIn.setCheckInId(message.getCheckInId() != 0 ? message.getCheckInId() : message.getEventId());
            checkIn.setGroupId(message.getGroupId());
            // a start shows its subject: the histories keep it as content, the check-in's start screen as message content
            if (message.getContent() == null || message.getContent().isEmpty()) {
                contentText.setText(message.getMessageContent());
            }
            bubble.setOnClickListener(new CheckInBubbleClickListener(this, checkIn));
        } else if (type == Constants.CHAT_MESSAGE_TYPE_MUSTER_CLOSE && (message.getContent() == null || message.getContent().isEmpty())) {
            // a muster close shows its event's subject, which the close answer keeps as message content
            contentText.setText(message.getMessageContent());
        } else if (type == Constants.CHAT_MESSAGE_TYPE_REUNIFICATION) {
            bubble.setOnClickListener(new OpenReunificationClickListener(this, message));
            enterText.setVisibility(View.VISIBLE);
            enterText.setOnClickListener(new OpenReunificationOperateClickListener(this, message));
        }
    }

    /**
     * Whether the user takes part in the group's reunifications: the group's role assignment (the
     * chat keeps it as memberCache, each member's role as level) gives the user a role. The
     * message is any reunification message of the group.
     */
    public boolean hasReunificationAccess(long messageId) {
        UserInfo me = ChatActivity.memberCache.get("" + Constants.shortNum);
        return me != null && me.getLevel() > 0;
    }

    public void addMessage(MessageEntity message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    /** A message of the user's own that is on its way to the server. */
    public void addSendingMessage(MessageEntity message) {
        addMessage(message);
    }

    /** Replaces the row of the same local id (a sent message the server has answered for). */
    public void updateMessage(MessageEntity message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() == message.getId()) {
                messages.set(i, message);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void deleteMessage(int position) {
        if (position >= 0 && position < messages.size()) {
            MessageEntity removed = messages.remove(position);
            checkedMap.remove("" + removed.getThreadId());
            forget(Collections.singletonList(removed));
            notifyDataSetChanged();
        }
    }

    /**
     * Deleted rows leave the message store, and the server is told of those it sent (their notice
     * ids), so the chat neither reloads nor fetches them again.
     */
    private void forget(List<MessageEntity> deleted) {
        MessageDao dao = new MessageDao();
        List<Long> noticeIds = new ArrayList<>();
        for (MessageEntity message : deleted) {
            dao.deleteMessage(message);
            if (message.getNoticeMsgId() > 0) {
                noticeIds.add(message.getNoticeMsgId());
            }
        }
        if (!noticeIds.isEmpty()) {
            NoticeSender.deleteGroupNotices(currentGroup.getGroupId(), noticeIds, true);
        }
    }

    public void dismissMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissPopups() {
        dismissMenu();
    }

    /** A new tap forgets the file that was to open when its download ended. */
    public void resetTransientState() {
        pendingMessageId = -1;
    }

    /**
     * The long-press menu of a row that shows text: delete and more as for every row
     * (MessageMenuLongClickListener), and copy, which puts the row's text on the clipboard.
     */
    public void showLongClickMenu(View anchor, MessageEntity message, int position, final String text) {
        new MessageMenuLongClickListener(this, message, position, anchor).onLongClick(anchor);
        if (popupWindow == null || !popupWindow.isShowing() || text == null) {
            return;
        }
        View copy = popupWindow.getContentView().findViewById(R.id.lay_copy);
        copy.setVisibility(View.VISIBLE);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
                dismissMenu();
            }
        });
    }

    /** The check mark of a row in select mode, as SelectCheckClickListener toggles it. */
    public void toggleCheck(ImageView checkIcon, MessageEntity message) {
        new SelectCheckClickListener(this, message, checkIcon).onClick(checkIcon);
    }

    /** Selects or unselects a row by its message and redraws the rows. */
    public void selectItem(int position, MessageEntity message) {
        String key = "" + message.getThreadId();
        if (checkedMap.remove(key) == null) {
            checkedMap.put(key, message);
        }
        if (checkedListener != null) {
            checkedListener.onCheckedCountChanged(checkedMap.size());
        }
        notifyDataSetChanged();
    }

    /** Ends the alert audio of the chat: its loader stops and the rows redraw their play icons. */
    public void stopAlertAnim() {
        currentAlertId = -1;
        notifyDataSetChanged();
    }

    /**
     * Tells the statistics service that the user opened an event or news item of this chat
     * (the same post the safety channel makes for its news, with the chat's group id).
     */
    public void reportEvent(String eventId, Context context, String groupId) {
        if (Constants.statistic_url.equals("")) {
            Constants.statistic_url = context.getSharedPreferences("" + Constants.account, Context.MODE_PRIVATE)
                    .getString("statistic_url", "");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Constants.shortNum + "");
            jsonObject.put("msg_type", "1");
            jsonObject.put("id", eventId);
            jsonObject.put("group_id", groupId);
            jsonObject.put("online_token", Constants.online_token);
        } catch (Exception e) {
        }
        new MyRetrofitUtils.Builder().setSrcUrl(Constants.statistic_url).setPostJson(jsonObject.toString())
                .create().postData(new MyRetrofitUtils.PostDataListener() {
                    @Override
                    public void sendSuccess(String result) {
                    }

                    @Override
                    public void sendFailed() {
                    }
                });
    }

    /**
     * Opens the muster event a row tells of (MusterEventDetailsActivity, named by class name as
     * the muster screens build on the main screens), showing the user's own report when
     * showMyReport is set.
     */
    public void sendMusterSummary(MusterSummary summary, boolean showMyReport) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity");
        intent.putExtra("musteringEntity", summary);
        intent.putExtra("showMyReport", showMyReport);
        context.startActivity(intent);
    }

    /** Plays a video of the chat (a news or calendar item's video url) full screen. */
    public void playVideo(Context context, String videoPath) {
        Intent intent = new Intent(context, MyVideoViewActivity.class);
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
    }

    /** A news item of the chat was opened: reported under its category, as the news list does. */
    public void handleItemClick(IncidentDetail incident, Context context, String groupId) {
        reportEvent(incident.getCategory() + "", context, groupId);
    }

    /** Enters select mode: every row shows its check mark. */
    public void showCheckBoxes() {
        checkBoxesShown = true;
        checkedMap.clear();
        notifyDataSetChanged();
    }

    public void hideCheckBoxes() {
        checkBoxesShown = false;
        checkedMap.clear();
        notifyDataSetChanged();
    }

    public boolean hasSelectedItems() {
        return !checkedMap.isEmpty();
    }

    /** Removes the selected rows from the list and the store, and leaves select mode. */
    public void deleteSelectedItems() {
        List<MessageEntity> kept = new ArrayList<>();
        List<MessageEntity> deleted = new ArrayList<>();
        for (MessageEntity message : messages) {
            if (checkedMap.get("" + message.getThreadId()) == null) {
                kept.add(message);
            } else {
                deleted.add(message);
            }
        }
        messages.clear();
        messages.addAll(kept);
        forget(deleted);
        hideCheckBoxes();
    }
}
