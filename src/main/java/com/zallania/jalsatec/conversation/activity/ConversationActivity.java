/*
 * Shows one group conversation's messages in a pull-to-refresh list: cached rows from EventDao
 * first, then pages requested from the server through MyApplication.requestMessageList. Each load
 * raises pageIndex, and every refresh path clears the shared messages list and refills it from the
 * local store with (pageIndex+1)*pageSize rows. Server replies are therefore saved to the database
 * first and then read back. A delayed handler message tagged with the request sequence acts as a
 * 10-second timeout that falls back to local rows, and any reply cancels it. Event start and close
 * notices append the referenced message if it is not shown, and the read position is sent on
 * resume and on back.
 */
package com.zallania.jalsatec.conversation.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.android.mobile_emergency.app.db.ConversationUpdateDao;
import com.zallania.android.mobile_emergency.app.db.EventDao;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.conversation.adapter.ConversationMessageListAdapter;
import com.zallania.jalsatec.entity.ChatMessage;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zallania.logging.AppLogger;
import logging.ErrorLog;

public class ConversationActivity extends BaseActivity {
    GroupEntity groupEntity;
    ConversationMessageListAdapter adapter;
    ImageView backButton;
    TextView titleView;
    EventDao messageDao;
    /**
     * Starts at -1 because initData calls loadMoreMessages, which increments it to 0 before the
     * first load, giving a first window of (0+1)*6 = 6 rows.
     */
    int pageIndex = -1;
    /**
     * The shown window grows by this many rows per load; at pageIndex 2 it is (2+1)*6 = 18 rows.
     */
    final int pageSize = 6;
    /**
     * lastSavedReadId keeps saveReadPosition from sending an id that is not newer than the last
     * one sent.
     */
    long lastSyncId = 0, lastSavedReadId=0;
    /**
     * Smallest message_id seen in any server reply so far, with 0 meaning none yet; it is passed
     * as the last argument of each requestMessageList call.
     */
    long latestMinNoticeId = 0;
    PullToRefreshListView listView;
    List<ChatMessage> messages = new ArrayList<>();
    /**
     * Static so the static MyHandler can pass it to EventDao; each initData overwrites it with
     * this screen's conversation id.
     */
    public static long conversationId;
    boolean initialized = false;
    final String TAG = "ConversationActivity";
    /**
     * Static and replaced by every initData; onConversationGetMessageListRes uses it to cancel the
     * pending timeout.
     */
    public static MyHandler handler;
    boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        // Without a group entity there is no conversation id, so the activity closes before any
        // view or data setup.
        groupEntity = (GroupEntity) getIntent().getSerializableExtra("groupEntity");
        if(groupEntity == null) {
            finish();
            return;
        }
        // Order matters: initData uses listView found by initViews, and loadMoreMessages inside
        // initData needs the handler that initData creates first.
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Sequence returned by the latest requestMessageList call; the timeout message carries it in
     * arg1 so that only the newest request's timeout rebuilds the list.
     */
    int requestSeq = 0;
    public void initData(){
        handler = new MyHandler(this);
        conversationId = groupEntity.getConversationId();
        messageDao = new EventDao();
        // Shows up to one page of cached messages at once, before any server reply.
        messages = messageDao.getMessages(conversationId, pageSize);
        adapter = new ConversationMessageListAdapter(this, messages);
        listView.setAdapter(adapter);
        // Jumps to the end only when getCount() is at least 2.
        if(listView.getCount() - 1 > 0) {
            AppLogger.log(TAG, "setSelection4");
            listView.setSelection(listView.getCount());
        }
        loadMoreMessages();
    }
    public void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Each pull calls loadMoreMessages, which widens the window by one page.
        listView.setLoadMoreEnable(true);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppLogger.log(TAG, "setOnRefreshListener loadMoreMessages hasMoreData="+hasMoreData);
                loadMoreMessages();
            }
        });
    }
    public void initViews(){
        titleView = findViewById(R.id.tv_common_title);
        if(groupEntity != null)
            titleView.setText(groupEntity.getGroupName());
        backButton = findViewById(R.id.back_btn);
        listView = findViewById(R.id.lv_messages);
    }
    public void loadMoreMessages(){
        // Drops any pending timeout so an earlier request's fallback cannot fire after a new
        // request has gone out.
        handler.removeMessages(1);
        AppLogger.log(TAG, "loadMoreMessages1");
        pageIndex ++;
        if(!Constants.isOffline) {
            // Online path only sends the request; the list is rebuilt later by
            // onConversationGetMessageListRes or by the timeout in MyHandler.
            requestSeq = MyApplication.requestMessageList(pageSize, 0, conversationId
                    , 0, latestMinNoticeId);
            // Fall back to local messages if no response arrives in time
            Message msg = new Message();
            msg.arg1 = requestSeq;
            msg.what = 1;
            // If no reply calls removeMessages(1) within 10000 ms, MyHandler case 1 rebuilds the
            // list from local rows.
            handler.sendMessageDelayed(msg, 10000);
            AppLogger.log(TAG, "loadMoreMessages2");
        }else {
            // Offline path rebuilds at once from local rows using the same window size as the
            // other paths.
            int count = listView.getCount();
            int len = (pageIndex+1)*pageSize;
            messages.clear();
            messages.addAll(messageDao.getMessages(conversationId, len));
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            int countAfter = listView.getCount();
            // Keeps the old rows in view after older rows are added at the top: with 6 rows before
            // and 12 after, selection goes to position 12 - 6 = 6, the old first row. An empty
            // list before jumps to the end instead.
            if(countAfter > count){
                if(count > 0)
                    listView.setSelection(countAfter - count);
                else
                    listView.setSelection(countAfter);
            }
        }
    }
    public void saveReadPosition(){
        ConversationUpdateDao conversationUpdateDao = new ConversationUpdateDao();
        // The local read mark is set on every call, even offline or with no messages; only the
        // server update below is skipped.
        conversationUpdateDao.markConversationRead(conversationId);
        if(groupEntity == null || messages == null
                || messages.isEmpty() || Constants.isOffline) {
            return;
        }
        // Takes the id of the last message in the list as the newest one read.
        long latestMessageId = messages.get(messages.size()-1).getMessageId();
        // Sends only a larger id; with lastSavedReadId 40 and a latest id of 40, nothing is sent
        // again on the next resume.
        if(lastSavedReadId < latestMessageId){
            lastSavedReadId = latestMessageId;
            MyApplication.sendReadPosition(conversationId, latestMessageId);
        }
    }
    @Override
    protected void onResume() {
        // There is no return after finish, so saveReadPosition and super.onResume still run.
        if(!Constants.isActive) {
            finish();
        }
        saveReadPosition();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        saveReadPosition();
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Holds the activity weakly so a delayed timeout does not keep it reachable; messages that
     * arrive once it is gone or finishing do nothing.
     */
    public static class MyHandler extends Handler {
        WeakReference<ConversationActivity> activityRef;
        public MyHandler(ConversationActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            AppLogger.log("ConversationActivity", "handleMessage what="+msg.what);
            try {
                if(activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    AppLogger.log("ConversationActivity", "handleMessage1");
                    switch (msg.what) {
                        case 1:
                            // A timeout from a superseded request has an older arg1, fails the
                            // comparison below and is ignored.
                            long seq = msg.arg1;
                            ErrorLog.log("ConversationActivity", "get messages timeout seq1=" + seq + " seq2=" + activityRef.get().requestSeq+" read_page_index="+activityRef.get().pageIndex);
                            if(seq == activityRef.get().requestSeq){
                                {
                                    // Same rebuild as the offline path, read through the activity
                                    // reference; the shown window comes from local rows only.
                                    int count = activityRef.get().listView.getCount();
                                    EventDao eventDao = new EventDao();
                                    int len = (activityRef.get().pageIndex + 1) * activityRef.get().pageSize;
                                    activityRef.get().messages.clear();
                                    activityRef.get().messages.addAll(eventDao.getMessages(conversationId, len));
                                    activityRef.get().adapter.notifyDataSetChanged();
                                    activityRef.get().listView.onRefreshComplete();
                                    int countAfter = activityRef.get().listView.getCount();
                                    if (countAfter > count) {
                                        if (count > 0)
                                            activityRef.get().listView.setSelection(countAfter - count);
                                        else
                                            activityRef.get().listView.setSelection(countAfter);
                                    }
                                }

                            }
                            break;
                        // Only logs, and only when no refresh is in progress.
                        case 2:
                            if(!activityRef.get().listView.isRefreshing()) {

                                AppLogger.log("ConversationActivity", "loadingFurthestMessage2");
                            }
                            break;
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }
    @Override
    public void onConversationGetMessageListRes(String info) {
        try {
            JSONObject responseObj = new JSONObject(info);
            int result = responseObj.getInt("result");
            // Cancelled for every parsed reply, success or not, because the failure branch below
            // rebuilds from local rows itself.
            if(handler != null) {
                AppLogger.log(TAG, "removeMessages what="+1);
                handler.removeMessages(1);
            }
            // result 1 is the only case that parses and stores messages; any other value just
            // reloads the local window.
            if(result == 1) {
                int read_page_size = responseObj.getInt("read_page_size");
                int total_page_count = responseObj.getInt("total_page_count");
                int read_page_index = responseObj.getInt("read_page_index");
                // Read with getInt, so the id is limited to int range before being widened to
                // long.
                long conversation_id = responseObj.getInt("conversation_id");
                long read_start_message_id = responseObj.getLong("read_start_message_id");
                long read_end_message_id = responseObj.getLong("read_end_message_id");
                JSONArray messagesArray = responseObj.getJSONArray("messages");
                List<ChatMessage> conversationMessages = new ArrayList<>();
                AppLogger.log(TAG, "conversationMessages messagesArray.len=" + messagesArray.length() + " read_latest_min_notice_id=" + latestMinNoticeId);
                for (int i = 0; i < messagesArray.length(); i++) {
                    JSONObject messageObj = messagesArray.getJSONObject(i);
                    long message_id = messageObj.getLong("message_id");
                    String message_type = messageObj.getString("message_type");
                    // message_time is optional and stays 0 when absent.
                    long time = 0;
                    if (messageObj.has("message_time"))
                        time = messageObj.getLong("message_time");

                    AppLogger.log(TAG, "conversationMessages messagesArray message_id=" + message_id);
                    JSONObject datObj = messageObj.getJSONObject("message_content");
                    // event_id stays 0 when message_content has no event_details or event_details
                    // has no id.
                    long event_id = 0;
                    if (datObj.has("event_details")) {
                        JSONObject eventDetailsObj = datObj.getJSONObject("event_details");
                        if (eventDetailsObj.has("id"))
                            event_id = eventDetailsObj.getLong("id");
                    }


                    ChatMessage message = new ChatMessage();
                    message.setMessageType(message_type);
                    message.setMessageId(message_id);
                    message.setConversationId(conversation_id);
                    message.setMessageJson(messageObj.toString());
                    message.setMessageTime(time);
                    message.setEventId(event_id);
                    // State 0 only when the event id is in the ongoing map and not in the released
                    // map, for example ongoing {"7"} and released {} for event 7; any other case
                    // gives 1.
                    if (Constants.conversationOngoingEventIDs.get("" + event_id) != null
                            && Constants.conversationReleasedEventIDs.get("" + event_id) == null)
                        message.setEventState(0);
                    else message.setEventState(1);
                    conversationMessages.add(message);
                    // 0 marks "unset", so the first message_id is taken as is and later ones only
                    // replace it when smaller: ids 50, 44, 48 leave 44.
                    if (latestMinNoticeId == 0) {
                        latestMinNoticeId = message_id;
                    } else if (message_id < latestMinNoticeId) {
                        latestMinNoticeId = message_id;
                    }
                }
                // Saved before the UI runnable reads back, so the reloaded window includes the
                // rows just received.
                EventDao eventDao = new EventDao();
                eventDao.saveMessages(conversationMessages);


                // With a total_page_count of exactly 1, the runnable turns off further pulls; any
                // other count leaves loading enabled.
                int d = total_page_count;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int count = listView.getCount();
                        int len = (pageIndex+1)*pageSize;
                        messages.clear();
                        // Reads by the conversation_id from the reply, not by the static
                        // conversationId field.
                        messages.addAll(eventDao.getMessages(conversation_id, len));
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                        if(d == 1) {
                            hasMoreData = false;
                            listView.setLoadMoreEnable(false);
                        }
                        int countAfter = listView.getCount();
                        if(countAfter > count){
                            if(count > 0)
                                listView.setSelection(countAfter - count);
                            else
                                listView.setSelection(countAfter);
                        }
                    }
                });
            }else {
                // Failure reply: the window is rebuilt from local rows so the pull indicator still
                // ends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                int count = listView.getCount();
                int len = (pageIndex+1)*pageSize;
                messages.clear();
                messages.addAll(messageDao.getMessages(conversationId, len));
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                int countAfter = listView.getCount();
                if(countAfter > count){
                    if(count > 0)
                        listView.setSelection(countAfter - count);
                    else
                        listView.setSelection(countAfter);
                }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLog.log(TAG, "onConversationGetMessageListRes error=" + e.toString());
        }
        super.onConversationGetMessageListRes(info);
    }

    @Override
    public void onConversationEventCloseInfo(String info) {
        try {
            JSONObject data = new JSONObject(info);
            long conversation_id = data.getLong("conversation_id");
            long message_id = data.getLong("message_id");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 检查最后可见位置
                    int lastVisiblePosition = listView.getLastVisiblePosition();
                    // Whether the list was at the bottom is measured before the new row is added,
                    // as the last visible position being getCount() - 2; only then does it scroll
                    // to the new end.
                    boolean isLast = lastVisiblePosition == listView.getCount() - 2;
                    boolean isExits = false;
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getMessageId() == message_id) {
                            isExits = true;
                            break;
                        }
                    }
                    AppLogger.log(TAG, "onConversationEventCloseInfo" + " isExits=" + isExits + " isLast=" + isLast);
                    if (!isExits) {
                        EventDao localdb = new EventDao();
                        ChatMessage message = localdb.getMessage(conversation_id, message_id);
                        messages.add(message);
                        adapter.notifyDataSetChanged();
                        AppLogger.log(TAG, "onConversationEventCloseInfo" + " notifyDataSetChanged");
                    }
                    if (isLast && listView != null) {
                        AppLogger.log(TAG, "onConversationEventCloseInfo" + " setSelection=" + (listView.getCount() - 1));
                        listView.setSelection(listView.getCount() - 1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onConversationEventCloseInfo(info);
    }
    @Override
    public void onConversationEventStartInfo(String info) {
        try {
            JSONObject data = new JSONObject(info);
            long conversation_id = data.getLong("conversation_id");
            long message_id = data.getLong("message_id");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 检查最后可见位置
                    int lastVisiblePosition = listView.getLastVisiblePosition();
                    boolean isLast = lastVisiblePosition == listView.getCount() - 2;
                    boolean isExits = false;
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getMessageId() == message_id) {
                            isExits = true;
                            break;
                        }
                    }
                    AppLogger.log(TAG, "onConversationEventStartInfo" + " isExits=" + isExits + " isLast=" + isLast);
                    if (!isExits) {
                        EventDao localdb = new EventDao();
                        ChatMessage message = localdb.getMessage(conversation_id, message_id);
                        messages.add(message);
                        adapter.notifyDataSetChanged();
                        AppLogger.log(TAG, "onConversationEventStartInfo" + " notifyDataSetChanged");
                    }
                    if (isLast && listView != null) {
                        AppLogger.log(TAG, "onConversationEventStartInfo" + " setSelection=" + (listView.getCount() - 1));
                        listView.setSelection(listView.getCount() - 1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onConversationEventStartInfo(info);
    }
    @Override
    public void onConversationGetOngoingEventsUpdate(String info) {
        // Only redraws the rows already shown; no messages are reloaded and no event states are
        // recomputed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        super.onConversationGetOngoingEventsUpdate(info);
    }
}
