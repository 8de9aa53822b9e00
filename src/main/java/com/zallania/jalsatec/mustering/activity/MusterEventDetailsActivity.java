/*
 * Shows one muster event as a tab screen: a statistics or users tab hosted from another activity,
 * plus a my-report tab listing muster points the user can pick and open. onCreate reads the muster
 * summary from the intent and builds the current user's report state. It then runs initTabs,
 * refreshPointList, creates the handler and runs finishTabSetup, in an order each later step
 * depends on. Server responses arrive through the listener callbacks and the static MyHandler,
 * which update the shared static summary and rebuild the point rows through refreshDetails.
 * Location fixes fill each point's distance, and exitActivity and onBackPressed stop the location
 * service unless a panic send or real-time alert still needs it.
 */
package com.zallania.jalsatec.mustering.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusteringDetailsManagerBinding;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.support.GeoDistance;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import listener.BeaconCallback;
import listener.MusterEventListener;
import logging.DebugLog;
import logging.Logger;

/**
 * Registers itself in the static listener lists while alive. The summary and group copies are
 * static, so MyHandler and any later instance read the values the newest onCreate stored.
 */
public class MusterEventDetailsActivity extends BaseTabActivity implements MusterEventListener, BeaconCallback {
    /**
     * Listener lists this screen appends itself to in onCreate and leaves in onDestroy.
     */
    public static List<MusterEventListener> eventListeners = new ArrayList<>();
    public static List<BeaconCallback> beaconListeners = new ArrayList<>();
    /**
     * Copy of the chat's current group taken in onCreate. initTabs and refreshPointList read its
     * sort index, revision, display order and share mode to choose the tabs and the submit state;
     * it stays an empty group when no chat group is set.
     */
    public static GroupEntity groupEntity = null;
    WeakReference<MusterEventDetailsActivity> selfRef;
    /**
     * The current user's report, loaded from stored reports or built fresh in onCreate. A reply
     * time of 0 means no point has been reported, and that decides which row layout
     * refreshPointList uses.
     */
    MusterUser myUser;
    MusteringDetailsManagerBinding detailsBinding;
    /**
     * Static so MyHandler can read it without an activity. The handler's close and report branches
     * and eventEnd compare its getEndTime value with incoming muster ids, and its last check time
     * marks the selected point.
     */
    static MusterSummary musterEntity;
    LinearLayout pointContainer;
    View progressView;
    /**
     * Static and replaced on every onCreate, so messages posted from elsewhere reach the newest
     * instance; the handler itself holds the activity only weakly.
     */
    public static MyHandler myHandler;
    /**
     * Time of the last immediate refresh in musterReportInfo, used to limit refreshes to one per
     * second.
     */
    long lastRefreshTime = 0;
    MutableLiveData<MusterSummary> musterLiveData = new MutableLiveData<>();
    boolean showMyReport = false;
    /**
     * Set when finishTabSetup opens the my-report tab first; the next switch to tab one consumes
     * it and asks the statistics screen to reload.
     */
    boolean pendingRefresh = false;
    int selectedTab = 0;
    /**
     * True when the group has a non-zero share mode; initTabs then leaves tab 0 open instead of
     * moving to the second tab.
     */
    boolean skipDefaultTab = false;
    Button submitButton;
    TextView submitText;
    final String logTag = "ManagerEventDetailsActivity";
    /**
     * Set by checkLocationPermission when any point has a non-zero longitude; onLocationUpdate
     * ignores fixes while it is false.
     */
    boolean hasLocation = false;

    /**
     * Created in onCreate with the no-argument Handler constructor, so it runs on the main looper
     * and its branches may touch views. The what code selects the branch: 1 leaves after a
     * muster-closed notice, 2 handles a close message, 3 a report reply, 4 re-selects the
     * my-report tab, 5 and 6 refresh, and 7 exits.
     */
    public static class MyHandler extends Handler {
        /**
         * Weak so queued messages do not keep a finished activity from being collected.
         */
        private WeakReference<MusterEventDetailsActivity> activityRef;

        public MyHandler(MusterEventDetailsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Both ids come from the message bundle; a missing key reads as 0.
                long closed_muster_id = msg.getData().getLong("closed_muster_id");
                long close_sender_user_id = msg.getData().getLong("close_sender_user_id");
                MusterEventDetailsActivity musterEventsAcvitity = activityRef.get();
                // Only the close of the muster this screen shows has any effect.
                if (musterEntity.getEndTime() == closed_muster_id) {
                    // When this user sent the close, the muster list activity is finished too; for
                    // a close from anyone else it is kept, because the second loop's exception
                    // list adds it.
                    if (close_sender_user_id == Constants.shortNum) {
                        ChatActivity.checkInPending = false;
                        // Walks the tracked activity list and finishes each entry whose class is
                        // not one of the seven kept screens.
                        for (int i = 0; i < Constants.activities.size(); i++) {
                            if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
                                // Activities that are already finishing are only dropped from the
                                // list.
                                if (!Constants.activities.get(i).isFinishing()) {
                                    Constants.activities.get(i).finish();
                                    Constants.activities.remove(i);
                                } else
                                    Constants.activities.remove(i);
                                // After a removal the next entry has shifted into index i, so i
                                // steps back. For example, removing index 2 of A, B, C, D moves D
                                // to index 2, which the loop then checks instead of skipping.
                                i--;
                            }
                        }
                    } else {
                        for (int i = 0; i < Constants.activities.size(); i++) {
                            if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(MusterEventListActivity.class.getName())
                                    && !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
                                DebugLog.log("jdoe", "remove getClassName()" + Constants.activities.get(i).getClass().getName());
                                if (!Constants.activities.get(i).isFinishing()) {
                                    Constants.activities.get(i).finish();
                                    Constants.activities.remove(i);
                                } else
                                    Constants.activities.remove(i);
                                i--;
                            }
                        }
                    }
                    // Leaves through onBackPressed so the location service check runs before
                    // finishing; if progress is showing, that call only hides it.
                    if (musterEventsAcvitity != null)
                        musterEventsAcvitity.onBackPressed();
                }
            } else if (msg.what == 2) {
                try {
                    // Raw JSON of a close message. group_id, muster_id and close_id must all be
                    // present, or the JSON exception ends the branch without any effect.
                    String jsonData = msg.getData().getString("jsonData");
                    JSONObject json = new JSONObject(jsonData);
                    int msgSeq = msg.getData().getInt("msgSeq");
                    int result = json.getInt("result");
                    long group_id = json.getLong("group_id");
                    long groupId = json.getLong("group_id");
                    long muster_id = json.getLong("muster_id");
                    long close_id = json.getLong("close_id");
                    // Only a successful result of 1 is turned into a chat message.
                    if (result == 1) {
                        long close_sender_user_id = json.getLong("close_sender_user_id");
                        String close_sender_alias = json.getString("close_sender_alias");
                        long close_time = json.getLong("close_time");
                        String muster_subject = json.getString("muster_subject");
                        String close_sender_name = json.getString("close_sender_name");
                        //handle the close muster
                        MessageEntity messageEntity = new MessageEntity();
                        // The close becomes a chat message: the muster id goes in the cache time,
                        // the raw JSON in the local path, and the close time divided by 1000 in
                        // both send and message time, so 5000 becomes 5.
                        messageEntity.setSenderName(close_sender_name);
                        messageEntity.setCacheTime(muster_id);
                        messageEntity.setSenderShortNum(close_sender_user_id);
                        messageEntity.setSendTime(close_time / 1000);
                        messageEntity.setMessageTime(close_time / 1000);
                        messageEntity.setMessageContent(muster_subject);
                        messageEntity.setReadFlag((byte) 1);
                        messageEntity.setLocalPath(jsonData);
                        messageEntity.setMessageType((byte) 114);
                        messageEntity.setGroupId(group_id);
                        messageEntity.setMessageId(close_id);
                        // The read flag was just set to 1, so the first test is false and only the
                        // second can apply: with a non-empty alias and a group whose type in
                        // groupTypeMap is 0, the alias replaces the sender name and the message is
                        // marked.
                        if (messageEntity.getReadFlag() == 0 && close_sender_alias != null && !close_sender_alias.equals(""))
                            messageEntity.setFavorite(true);
                        else if (messageEntity.getReadFlag() == 1 && close_sender_alias != null && !close_sender_alias.equals("") && NoticeGroupsActivity.groupTypeMap.get(group_id + "") != null && NoticeGroupsActivity.groupTypeMap.get(group_id + "") == 0) {
                            messageEntity.setSenderName(close_sender_alias);
                            messageEntity.setMarked(true);
                        }
                        if (NoticeGroupsActivity.groupList != null) {
                            for (GroupEntity groupEntity : NoticeGroupsActivity.groupList) {
                                if (group_id == groupEntity.getGroupId()) {
                                    groupEntity.isMuted();
                                    break;
                                }
                            }
                        }

                        // The main screen receives every successful close as a what 33 message,
                        // before the duplicate check below.
                        if (MainActivity.mainHandler != null) {
                            Message message = new Message();
                            message.what = 33;
                            message.getData().putSerializable("messageEntity", messageEntity);
                            MainActivity.mainHandler.sendMessage(message);
                        }
                        // A favourite message from another sender has its sender number cleared to
                        // 0.
                        if (messageEntity.getSenderShortNum() != Constants.shortNum) {
                            if (messageEntity.isFavorite())
                                messageEntity.setSenderShortNum(0);
                        }
                        MessageDao messageDao = new MessageDao();
                        // A close already stored for this group, muster and close id is not
                        // delivered or counted again.
                        if (!messageDao.hasMusterCloseMessage(group_id, muster_id, close_id)) {
                            // While a chat screen is the current context or the chat handler
                            // exists, the message is sent to that handler as what 10 if it exists,
                            // and is neither stored nor counted as unread here.
                            if ((Constants.mContext instanceof ChatActivity) || ChatActivity.messageHandler != null) {
                                if (ChatActivity.messageHandler != null) {
                                    Message message = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("message", messageEntity);
                                    message.setData(bundle);
                                    message.what = 10;
                                    ChatActivity.messageHandler.sendMessage(message);
                                }

                            } else {
                                GroupEntity groupEntity = MainActivity.groupMap.get(messageEntity.getGroupId() + "");
                                // Only closes sent by other users are inserted and counted; the
                                // user's own close updates nothing in this branch.
                                if (messageEntity.getSenderShortNum() != Constants.shortNum) {
                                    messageDao.insertMessage(messageEntity, Constants.account);
                                    GroupEntity groupEntity1 = MainActivity.groupMap.get(messageEntity.getGroupId() + "");
                                    if (groupEntity1 != null) {
                                        MessageEntity messageEntity1 = groupEntity1.getSettings();
                                        if (messageEntity1 == null) {
                                            groupEntity1.setSettings(messageEntity);
                                        } else {
                                            // The group's latest message is replaced only by a
                                            // strictly newer send time; with 100 stored and 100
                                            // arriving, the stored one stays.
                                            if (messageEntity1.getSendTime() < messageEntity.getSendTime()) {
                                                groupEntity1.setSettings(messageEntity);
                                            }
                                        }
                                    }else {
                                        // Groups not yet in groupMap keep their latest message in
                                        // lastMessageMap under the same newer-wins rule.
                                        MessageEntity messageEntity1 = MainActivity.lastMessageMap.get(messageEntity.getGroupId() + "");
                                        if (messageEntity1 == null) {
                                            MainActivity.lastMessageMap.put(messageEntity.getGroupId() + "", messageEntity);
                                        } else {
                                            if (messageEntity1.getSendTime() < messageEntity.getSendTime()) {
                                                MainActivity.lastMessageMap.put(messageEntity.getGroupId() + "", messageEntity);
                                            }
                                        }
                                        DebugLog.log("jdoe", "GetMessage setLastMessageEntity groupEntity==null");
                                    }
                                    // messageMap takes this message whatever its time.
                                    MainActivity.messageMap.put(messageEntity.getGroupId() + "", messageEntity);

                                    if (Constants.mContext != null && (messageEntity.getSenderShortNum() != Constants.shortNum || messageEntity.getStateCode() == 11)) {
                                        // Unread counts live in preferences named after the
                                        // account plus unread_info, keyed by group id; a count of
                                        // 3 for the group becomes 4. commit writes synchronously
                                        // before the handler continues.
                                        SharedPreferences shre = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = shre.edit();
                                        int unread = shre.getInt(messageEntity.getGroupId() + "", 0);
                                        unread++;
                                        editor.putInt(messageEntity.getGroupId() + "", unread);
                                        editor.commit();
                                        // While the app is in the background the separate
                                        // background count grows too; it feeds the badge reset
                                        // below.
                                        if (BackgroundViewModel.isAppInBackground) {
                                            Constants.backgroundUnReadCount++;
                                        }
                                    } else {
                                        if (BackgroundViewModel.isAppInBackground) {
                                            Constants.backgroundUnReadCount++;
                                        }
                                    }
                                    // If isInGroup is set and the chat's current group is this
                                    // group, the chat handler also gets the message as what 67.
                                    if (Constants.mContext != null && Constants.isInGroup && ChatActivity.currentGroup2 != null && messageEntity.getGroupId() == ChatActivity.currentGroup2.getGroupId() && ChatActivity.messageHandler != null) {
                                        Message message = new Message();
                                        message.what = 67;
                                        message.getData().putSerializable("messageEntity", messageEntity);
                                        ChatActivity.messageHandler.sendMessage(message);
                                    }
                                    if (MainActivity.mainHandler != null)
                                        MainActivity.mainHandler.sendEmptyMessage(30);
                                    if (Constants.mContext instanceof NoticeGroupsActivity) {
                                        if (NoticeGroupsActivity.noticeHandler != null)
                                            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(3);
                                    }
                                }
                            }
                            // The badge is reset to the background count after any new close,
                            // including one routed to the chat.
                            if (BackgroundViewModel.isAppInBackground) {
                                NoticeSender.resetBadge(Constants.mContext, Constants.backgroundUnReadCount);
                            }
                        }
                        MusterEventDetailsActivity musterEventMapActivity = activityRef.get();
                        // For the muster on screen, the screen leaves only when the chat's current
                        // group is the message's group; the same kept list as branch 1's second
                        // loop applies.
                        if (musterEntity.getEndTime() == muster_id) {
                            if (ChatActivity.currentGroup2 != null && groupId == ChatActivity.currentGroup2.getGroupId()) {
                                for (int i = 0; i < Constants.activities.size(); i++) {
                                    if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
                                            && !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
                                            && !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
                                            && !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
                                            && !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
                                            && !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName())
                                            && !Constants.activities.get(i).getClass().getName().equals(MusterEventListActivity.class.getName())
                                            && !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
                                        DebugLog.log("jdoe", "remove getClassName()" + Constants.activities.get(i).getClass().getName());

                                        if (!Constants.activities.get(i).isFinishing()) {
                                            Constants.activities.get(i).finish();
                                            Constants.activities.remove(i);
                                        } else
                                            Constants.activities.remove(i);
                                        i--;
                                    }
                                }
                                activityRef.get().onBackPressed();
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            } else if (msg.what == 3) {
                try {
                    // Report reply: result_desc is optional and falls back to an empty string,
                    // while group_id and report_id are required.
                    String jsonData = msg.getData().getString("jsonData");
                    JSONObject json = new JSONObject(jsonData);
                    int result = json.getInt("result");
                    int msgSeq = msg.getData().getInt("msgSeq");
                    String resultDesc;
                    try {
                        resultDesc = json.getString("result_desc");
                    } catch (Exception ex) {
                        resultDesc = "";
                    }
                    long group_id = json.getLong("group_id");
                    long record_id = json.getLong("report_id");
                    if (result == 1) {
                        JSONObject report = json.getJSONObject("report");
                        long muster_id = report.getLong("muster_id");
                        long send_time = json.getLong("report_time");
                        long muster_point_id = report.getLong("muster_point_id");
                        MusterEventDetailsActivity musterEventsAcvitity = activityRef.get();
                        // Only a reply for the muster on screen updates it.
                        if (musterEntity.getEndTime() == muster_id) {
                            MusterEventDetailsActivity musterEventMapActivity2 = activityRef.get();
                            List<MusterPoint> musterPoints = musterEntity.getMusterPoints();
                            String name = "";
                            // Finds the point whose sign time equals the reported point id; if
                            // none matches, the name stays empty.
                            for (int i = 0; i < musterPoints.size(); i++) {
                                MusterPoint musterPointEntity = musterPoints.get(i);
                                if (musterPointEntity.getSignTime() == muster_point_id) {
                                    name = musterPointEntity.getName();
                                    break;
                                }
                            }
                            MusterEventDetailsActivity musterEventMapActivity = activityRef.get();
                            // The summary stores the point name as its notice and the point id as
                            // its last check time, which refreshPointList uses to mark the
                            // selected row.
                            musterEntity.setNotice(name);
                            MusterEventDetailsActivity musterEventMapActivity3 = activityRef.get();
                            musterEntity.setLastCheckTime(muster_point_id);
                            ViewDataBinding binding = activityRef.get().detailsBinding;
                            MusterEventDetailsActivity musterEventMapActivity4 = activityRef.get();
                            // Rebinds the summary so the header reflects the reported point.
                            binding.setVariable(25, musterEntity);
                            // The progress view is hidden, and the screen closes, only when the
                            // response's msgSeq equals the one stored by showProgress(int). A
                            // response to an earlier request leaves both as they are.
                            if (activityRef.get().pendingMsgSeq == msgSeq) {
                                // hideProgressIfVisible has just hidden the view, so the following
                                // onBackPressed passes its first check and finishes the screen.
                                if (activityRef.get().hideProgressIfVisible())
                                    activityRef.get().onBackPressed();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (msg.what == 4) {
                MusterEventDetailsActivity musterEventDetailsActivity = activityRef.get();
                // Repeats finishTabSetup's switch to the my-report tab on a later pass of the
                // message loop, 100 ms after setup, under the same three conditions.
                if (musterEntity.getStartTime() == 0 && activityRef.get().showMyReport && activityRef.get().tabCount > 1) {
                    activityRef.get().tabHost.setCurrentTab(1);
                }
            } else if (msg.what == 5) {
                // Codes 5 and 6 both rebuild from the current static summary; 5 is the deferred
                // refresh that musterReportInfo queues and removes.
                if (activityRef.get() != null)
                    activityRef.get().refreshDetails(null);
            } else if (msg.what == 6) {
                if (activityRef.get() != null)
                    activityRef.get().refreshDetails(null);
            } else if (msg.what == 7) {
                if (activityRef.get() != null) {
                    // Code 7 leaves through exitActivity, which checks the location service before
                    // finishing.
                    activityRef.get().exitActivity();
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Muster starts need no action on this screen.
     */
    @Override
    public void eventStart(String response) {
    }

    @Override
    public void offlineChanged() {
        // The binding update is posted to the UI thread, where views may be touched; nothing is
        // posted once the activity is finishing.
        if (!isFinishing())
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (detailsBinding != null) {
                        // The enabled flag mirrors the global offline state.
                        detailsBinding.setEnabledFlag(Constants.isOffline);
                        detailsBinding.setVariable(25, musterEntity);
                    }
                }
            });
    }

    @Override
    public void offlineSubmit(MusterUser musterUser) {
        // A single offline submission refreshes with that user, so the summary and myUser take its
        // reply time when it is this user.
        refreshDetails(musterUser);
    }

    @Override
    public void offlineSubmit(List<MusterUser> musterUserList) {
        // A batch submission gives no single user, so the screen just redraws from the stored
        // state.
        refreshDetails(null);
    }

    @Override
    public void eventEnd(String response) {
        // Closes the screen when the ended muster matches the one shown; the response is trimmed
        // before parsing, and any parse error is only printed.
        try {
            JSONObject json = new JSONObject(new String(response).trim());
            long muster_id = json.getLong("muster_id");
            if (musterEntity != null && muster_id == musterEntity.getEndTime()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void musterUserListUpdate() {

    }

    @Override
    protected void onDestroy() {
        // Leaves both static lists so this instance stops receiving events after destruction.
        eventListeners.remove(this);
        beaconListeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh group copy is made each time. Only six fields are copied from the chat's current
        // group, so without one the tab and submit checks see an empty group.
        groupEntity = new GroupEntity();

        GroupEntity curGroup = ChatActivity.currentGroup2;
        if (curGroup != null) {
            groupEntity.setGroupId(curGroup.getGroupId());
            groupEntity.setShareMode(curGroup.getShareMode());
            groupEntity.setSortIndex(curGroup.getSortIndex());
            groupEntity.setDisplayOrder(curGroup.getDisplayOrder());
            groupEntity.setRevision(curGroup.getRevision());
            groupEntity.setRank(curGroup.getRank());
        }
        // Registered before the intent is checked, so even an instance that exits at once stays in
        // the lists until onDestroy removes it.
        eventListeners.add(this);
        beaconListeners.add(this);
        // Marks this screen as the current context for global code such as the close handling in
        // MyHandler.
        Constants.mContext = this;
        showMyReport = this.getIntent().getBooleanExtra("showMyReport", false);
        if (this.getIntent().hasExtra("musteringEntity")) {
            musterEntity = (MusterSummary) this.getIntent().getSerializableExtra("musteringEntity");
            musterLiveData.setValue(musterEntity);
            // For a start time of 0 the user's stored report is loaded. Otherwise, or when no
            // stored report exists, a blank one is built with this user's number, the muster id,
            // the summary's expire time as reply time and its notice as mobile.
            if (musterEntity.getStartTime() == 0) {
                MusterReportUsersDao reportUsersDao = new MusterReportUsersDao();
                myUser = reportUsersDao.getMyReportedWithPoints(musterEntity.getEndTime(), musterEntity);
                if (myUser == null) {
                    myUser = new MusterUser();
                    myUser.setDepartmentId(Constants.shortNum);
                    myUser.setReadTime(musterEntity.getEndTime());
                    myUser.setReplyTime(musterEntity.getExpireTime());
                    myUser.setMobile(musterEntity.getNotice());
                }
            } else {
                myUser = new MusterUser();
                myUser.setDepartmentId(Constants.shortNum);
                myUser.setReadTime(musterEntity.getEndTime());
                myUser.setReplyTime(musterEntity.getExpireTime());
                myUser.setMobile(musterEntity.getNotice());
            }
        } else {
            // Without a summary in the intent the screen leaves before any view is created; the
            // return stops every later step, all of which need musterEntity.
            exitActivity();
            return;
        }

        // setContentView must run before initTabs, which looks up the tab host and the point views
        // in this layout.
        detailsBinding = (MusteringDetailsManagerBinding) DataBindingUtil
                .setContentView(this, R.layout.activity_mustering_details_manager);
        detailsBinding.setVariable(25, musterEntity);
        detailsBinding.setVariable(11, ChatActivity.currentGroup2);
        detailsBinding.setEnabledFlag(Constants.isOffline);
        detailsBinding.setVariable(28, myUser);
        // The layout-action handler gets the same user and summary objects, so changes it makes
        // are seen here; refreshDetails replaces it after each rebuild.
        ManagerMusterDetailsActivityHandler managerHandler = new ManagerMusterDetailsActivityHandler(this, myUser, musterEntity);
        detailsBinding.setManagerHandler(managerHandler);
        // initTabs assigns the point container and submit views that refreshPointList uses, so
        // this order is required. The handler must exist before finishTabSetup, which posts code 4
        // only when it is non-null, and the row bindings must exist before checkLocationPermission
        // writes distances into them.
        initTabs();
        refreshPointList();
        myHandler = new MyHandler(MusterEventDetailsActivity.this);
        finishTabSetup();
        checkLocationPermission();

    }

    /**
     * Stops the location service unless another feature still needs it, then finishes. The scan
     * marks a panic send when any queued location report has a duration equal to this user's
     * number and a status equal to the client type. The break only leaves the inner loop, but the
     * flag stays set, and any exception skips the stop but still finishes.
     */
    public void exitActivity() {
        try {
            boolean isPanicSending = false;
            Iterator iter = MainActivity.locationMap.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                ConcurrentHashMap<String, LocationReport> locationQueue = MainActivity.locationMap.get(key);
                for (String sKey : locationQueue.keySet()) {
                    if (locationQueue.get(sKey).getDuration() == Constants.shortNum && locationQueue.get(sKey).getStatus() == Constants.clientType) {
                        Logger.log(logTag, " test isPanicSending=" + isPanicSending + " " + MyApplication.relTimeLocationStarted);
                        isPanicSending = true;
                        break;
                    }
                }
            }
            Logger.log(logTag, " test2 isPanicSending=" + isPanicSending + " " + MyApplication.relTimeLocationStarted);
            // An active real-time location alert also keeps the service running.
            if (!isPanicSending)
                if (!MyApplication.hasRelTimeLocationAlert())
                    MyApplication.getInstance().stopLocationService();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        finish();
    }


    /**
     * Builds a tab indicator from the shared tab item layout and records its icon in tabIcons, so
     * icon index 0 belongs to the first tab added and index 1 to the second.
     */
    public View createTabView(String txt, int id) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);

        LinearLayout lay_tab_parent = (LinearLayout) tabView.findViewById(R.id.lay_tab_parent);
        RelativeLayout rl_tab = (RelativeLayout) tabView.findViewById(R.id.lay_tab);
        ImageView iv_tab = (ImageView) tabView.findViewById(R.id.tab_img);
        TextView tv_new = (TextView) tabView.findViewById(R.id.tv_new);
        TextView tv_tab = (TextView) tabView.findViewById(R.id.tab_tv);
        // Detaches the views inside lay_tab_parent so the returned lay_tab can be attached to the
        // tab widget; Android rejects adding a view that still has a parent.
        lay_tab_parent.removeAllViews();
        iv_tab.setImageResource(id);
        tabIcons.add(iv_tab);
        tv_tab.setText(txt);


        return rl_tab;
    }

    TabHost tabHost;
    /**
     * Number of tabs initTabs added: 2 only when a statistics or users tab is paired with the
     * my-report tab.
     */
    int tabCount = 0;

    public List<ImageView> getTabIcons() {
        return tabIcons;
    }

    /**
     * Installs the tab-change listener that swaps icons and text colours, then may open the
     * my-report tab first. It must run after initTabs, which creates the tab host and the icons.
     */
    public void finishTabSetup() {
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                List<ImageView> tabIcons = getTabIcons();
                // Tab id one maps to index 0 and two to index 1; any other id leaves index 0
                // highlighted.
                if (tabIcons.size() > 0) {
                    int myReportIndex = 0;
                    if (!tabId.equals("one")) {
                        if (tabId.equals("two"))
                            myReportIndex = 1;
                    }
                    // Both icons are reset to their plain images before the chosen tab gets its
                    // current image, so only one shows as current.
                    tabIcons.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_reported));
                    tabIcons.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_my_report));
                    if (tabId.equalsIgnoreCase("one")) {
                        tabIcons.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_reported_current));
                        MusterEventDetailsActivity musterEventDetailsActivity = MusterEventDetailsActivity.this;
                        // Returning to tab one after the my-report tab was opened first asks the
                        // statistics screen to handle code 7 after 100 ms. The flag is cleared so
                        // this happens only once.
                        if (musterEventDetailsActivity.pendingRefresh) {
                            musterEventDetailsActivity.pendingRefresh = false;
                            if (MusterEventStaticsActivity.musterHandler != null)
                                MusterEventStaticsActivity.musterHandler.sendEmptyMessageDelayed(7, 100);
                        }
                    } else if (tabId.equalsIgnoreCase("two")) {
                        tabIcons.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_my_report_current));
                    }
                    // Text colour follows the same index: the chosen tab uses the pressed colour
                    // and the rest the normal colour. A tab without tab_tv is skipped by the
                    // catch.
                    for (int i = 0; i < MusterEventDetailsActivity.this.tabHost.getTabWidget().getChildCount(); i++) {
                        try {
                            if (i == myReportIndex) {
                                TextView tv = (TextView) MusterEventDetailsActivity.this.tabHost.getTabWidget().getChildAt(myReportIndex).findViewById(R.id.tab_tv);
                                tv.setTextColor(getResources().getColor(R.color.tab_pressed_color));
                            } else {
                                TextView tv = (TextView) MusterEventDetailsActivity.this.tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv);
                                tv.setTextColor(getResources().getColor(R.color.tab_text_color));
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
        // An open muster with showMyReport set and two tabs starts on the my-report tab and sets
        // pendingRefresh for the first return to tab one.
        if (musterEntity.getStartTime() == 0 && showMyReport && tabCount > 1) {
            pendingRefresh = true;
            tabHost.setCurrentTab(1);
        }

        // Code 4 repeats that tab choice 100 ms later through MyHandler.
        if (myHandler != null)
            myHandler.sendEmptyMessageDelayed(4, 100);
    }

    /**
     * Decides whether any point has coordinates, fills in distances from the last known position,
     * and for an open muster requests location permission and starts the location service. A point
     * with longitude 0 counts as having no location, here and in onLocationUpdate.
     */
    public void checkLocationPermission() {
        List<MusterPoint> points = musterEntity.getMusterPoints();
        for (int i = 0; i < points.size(); i++) {
            MusterPoint musterPointEntity = points.get(i);
            if (musterPointEntity.getLongitude() != 0) {
                hasLocation = true;
                break;
            }
        }
        if (hasLocation) {
            // Distances are filled only when a last position exists and neither coordinate is 0.
            if (MyApplication.getInstance().getMyLatLngOrZero() != null) {
                try {
                    double lon = MyApplication.getInstance().getMyLatLngOrZero().longitude;
                    double lat = MyApplication.getInstance().getMyLatLngOrZero().latitude;
                    if (lon != 0 && lat != 0) {
                        for (int i = 0; i < points.size(); i++) {
                            MusterPoint musterPointEntity = points.get(i);
                            if (musterPointEntity.getLongitude() != 0) {
                                // The value from GeoDistance.distanceMeters is cast to int,
                                // dropping the fraction, so 152.8 becomes 152. It is stored in the
                                // point's total count, which refreshPointList binds as variable 6,
                                // and the point's existing row binding is updated directly.
                                int distance = (int) GeoDistance.distanceMeters(lon, lat, musterPointEntity.getLongitude(), musterPointEntity.getLatitude());
                                musterPointEntity.setTotalCount(distance);
                                try {
                                    // Row bindings are keyed by the point's sign time as a string,
                                    // so the match builds the same key.
                                    for (String keyStr : pointBindings.keySet()) {
                                        if (keyStr.equals(musterPointEntity.getSignTime() + ""))
                                            pointBindings.get(keyStr).setVariable(6, distance);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // Once the distances are known, the same panic check as exitActivity
                        // decides whether the location service can stop.
                        try {
                            // if user is panic sending, we can't close location server
                            boolean isPanicSending = false;
                            Iterator iter = MainActivity.locationMap.keySet().iterator();
                            while (iter.hasNext()) {
                                String key = (String) iter.next();
                                ConcurrentHashMap<String, LocationReport> locationQueue = MainActivity.locationMap.get(key);
                                for (String sKey : locationQueue.keySet()) {
                                    if (locationQueue.get(sKey).getDuration() == Constants.shortNum && locationQueue.get(sKey).getStatus() == Constants.clientType) {
                                        Logger.log(logTag, " test isPanicSending=" + isPanicSending + " " + MyApplication.relTimeLocationStarted);
                                        isPanicSending = true;
                                        break;
                                    }
                                }
                            }
                            Logger.log(logTag, " test2 isPanicSending=" + isPanicSending + " " + MyApplication.relTimeLocationStarted);
                            if (!isPanicSending) {
                                if (!MyApplication.hasRelTimeLocationAlert())
                                    MyApplication.getInstance().stopLocationService();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Permissions are requested only for an open muster, start time 0, whose points have
        // coordinates; request code 1 ties the answer to onRequestPermissionsResult.
        if (hasLocation && musterEntity.getStartTime() == 0) {
            String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // On Android 12 and later, with BLE location supported, the Bluetooth connect and scan
            // permissions are requested along with the two location ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Constants.isSupportBLELocation)
                permission = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // When this returns true, the GPS check and service start run here;
            // onRequestPermissionsResult repeats the same steps after a granted request.
            if (PermissionUtils.checkAndApplyfPermissionActivity(this, permission, 1)) {
                boolean gpsEnabled = Constants.isLocationEnabled();
                // With location turned off, a non-cancelable dialog offers the system location
                // settings, opened with request code 1; the service start below runs either way.
                if (!gpsEnabled) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setMessageRes(R.string.open_gps_info);
                    builder.setTitleRes(R.string.gps_dialog_title);
                    builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(myIntent, 1);
                            } catch (Exception ex) {
                            }
                        }
                    });
                    builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.buildAlertDialog();
                    dialog.setCancelable(false);
                    dialog.show();
                }

                try {
                    // relTimeLocationStarted is a process-wide flag, so the location service is
                    // restarted at most once until something clears it.
                    if (!MyApplication.relTimeLocationStarted) {
                        MyApplication.relTimeLocationStarted = true;
                        MyApplication.getInstance().restartLocationService();
                    }
                } catch (Exception exception) {

                }

            }

        }
    }

    /**
     * Appends one row per muster point to pointContainer and records its binding in pointBindings.
     * It never clears either, so callers that rebuild must empty both first, as updateMyReport and
     * refreshDetails do. A reply time of 0 on myUser selects the pick-a-point layout; any other
     * value selects the reported layout.
     */
    public void refreshPointList() {
        if (myUser.getReplyTime() == 0) {
            // Before a report, the submit text is enabled only for a group with non-zero share
            // mode, display order 1, revision 0 and sort index 0; a row matching the last check
            // time below enables it regardless.
            if (groupEntity != null  && groupEntity.getShareMode() != 0 && groupEntity.getDisplayOrder() == 1  && groupEntity.getRevision() == 0 && groupEntity.getSortIndex() == 0){
                submitText.setEnabled(true);
                submitText.setTextColor(Color.parseColor("#0599E9"));
            }else{
                submitText.setEnabled(false);
                submitText.setTextColor(Color.parseColor("#BFBFBF"));
            }
            // The submit button starts disabled and is enabled once a row is already selected or
            // the left part of a row is tapped.
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_disable_gray_bg);
            List<MusterPoint> points = musterEntity.getMusterPoints();
            for (int i = 0; i < points.size(); i++) {
                MusterPoint musterPointEntity = points.get(i);
                MusterPointHolder musterPointHolder = new MusterPointHolder(this, musterPointEntity);
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.my_report_point_item, null);
                ViewDataBinding binding = DataBindingUtil.bind(convertView);
                binding.setVariable(26, musterPointEntity);
                binding.setVariable(25, musterEntity);
                binding.setVariable(6, musterPointEntity.getTotalCount());
                binding.setVariable(8, musterPointHolder);
                ImageView iv_muster_option = (ImageView) convertView.findViewById(R.id.iv_muster_option);
                View pointLeftView = convertView.findViewById(R.id.point_left_view);
                View pointRightView = convertView.findViewById(R.id.point_right_view);
                View split_view = convertView.findViewById(R.id.split_view);
                // The last row hides its divider.
                if (i == points.size() - 1)
                    split_view.setVisibility(View.GONE);
                // The row whose point sign time equals the summary's last check time shows the
                // checked radio image.
                if (musterEntity.getLastCheckTime() == musterPointEntity.getSignTime()) {
                    iv_muster_option.setImageResource(R.mipmap.radio_btn_check);
                    submitText.setEnabled(true);
                    submitText.setTextColor(Color.parseColor("#0599E9"));
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.login_btn_bg);
                } else {
                    iv_muster_option.setImageResource(R.mipmap.radio_btn_no_check);
                }
                pointBindings.put(musterPointEntity.getSignTime() + "", binding);
                // Sets the point list back on the live data's summary, once per row.
                musterLiveData.getValue().setMusterPoints(points);
                // Tapping the left part selects the point: its sign time becomes the summary's
                // last check time, the submit controls are enabled, and every row binding is
                // rebound so the radio images follow.
                pointLeftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitText.setEnabled(true);
                        submitText.setTextColor(Color.parseColor("#0599E9"));
                        submitButton.setEnabled(true);
                        submitButton.setBackgroundResource(R.drawable.login_btn_bg);
                        musterEntity.setLastCheckTime(musterPointEntity.getSignTime());
                        musterLiveData.setValue(musterEntity);
                        try {
                            for (String keyStr : pointBindings.keySet()) {
                                pointBindings.get(keyStr).setVariable(25, musterEntity);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // The right part opens the point's details, passing the point and the summary as
                // extras.
                pointRightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MusterEventDetailsActivity.this, MusterPointDetailsActivity.class);
                        intent.putExtra("musteringPointEntity", musterPointEntity);
                        intent.putExtra("musteringEntity", musterEntity);
                        startActivity(intent);
                    }
                });
                pointContainer.addView(convertView);
            }
        } else {
            // After a report the submit controls are always enabled, and rows use the reported
            // layout, which also binds myUser as variable 27.
            submitText.setEnabled(true);
            submitText.setTextColor(Color.parseColor("#0599E9"));
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.login_btn_bg);
            List<MusterPoint> points = musterEntity.getMusterPoints();
            for (int i = 0; i < points.size(); i++) {
                MusterPoint musterPointEntity = points.get(i);
                MusterPointHolder musterPointHolder = new MusterPointHolder(this, musterPointEntity);
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.my_reported_point_item, null);
                ViewDataBinding binding = DataBindingUtil.bind(convertView);
                binding.setVariable(26, musterPointEntity);
                binding.setVariable(25, musterEntity);
                binding.setVariable(27, myUser);
                binding.setVariable(6, musterPointEntity.getTotalCount());
                binding.setVariable(8, musterPointHolder);
                ImageView iv_muster_option = (ImageView) convertView.findViewById(R.id.iv_muster_option);
                View split_view = convertView.findViewById(R.id.split_view);
                if (i == points.size() - 1)
                    split_view.setVisibility(View.GONE);
                // Only the reported point's row shows its check image; the other rows keep the
                // space but hide the image, as INVISIBLE does.
                if (musterEntity.getLastCheckTime() == musterPointEntity.getSignTime()) {
                    iv_muster_option.setImageResource(R.mipmap.blue_select_icon);
                    iv_muster_option.setVisibility(View.VISIBLE);
                } else {
                    iv_muster_option.setImageResource(R.mipmap.radio_btn_no_check);
                    iv_muster_option.setVisibility(View.INVISIBLE);
                }
                pointBindings.put(musterPointEntity.getSignTime() + "", binding);
                musterLiveData.getValue().setMusterPoints(points);
                // The whole row opens the point's details; there is no selection in this mode.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MusterEventDetailsActivity.this, MusterPointDetailsActivity.class);
                        intent.putExtra("musteringPointEntity", musterPointEntity);
                        intent.putExtra("musteringEntity", musterEntity);
                        startActivity(intent);
                    }
                });
                pointContainer.addView(convertView);
            }
        }
    }

    /**
     * Colours the tab at selectedTab with a fixed ARGB value and the rest with the normal tab
     * colour; a tab whose tab_tv is missing is skipped.
     */
    public void updateTabTextColors() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            try {
                if (i == selectedTab) {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(selectedTab).findViewById(R.id.tab_tv);
                    tv.setTextColor(Color.argb(255, 2, 154, 228));
                } else {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv);
                    tv.setTextColor(getResources().getColor(R.color.tab_text_color));
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Builds the tabs from the group flags, checked in order: sort index 1 gives a statistics tab,
     * otherwise revision 1 gives a users tab, otherwise display order 1 gives only the my-report
     * tab. A second my-report tab is added only when the summary's priority is 1. With a single
     * tab the tab bar is hidden, and if no flag matches no tab is added.
     */
    public void initTabs() {
        selectedTab = 0;
        tabHost = getTabHost();
        if (groupEntity != null && groupEntity.getSortIndex() == 1) {
            Intent statisticsListIntent = new Intent(this, MusterEventStaticsActivity.class);
            statisticsListIntent.putExtra("showMyReport", showMyReport);
            statisticsListIntent.putExtra("musteringEntity", musterEntity);
            tabHost.addTab(tabHost.newTabSpec("one")
                    .setIndicator(createTabView(getString(R.string.muster_str39), R.drawable.ic_tab_reported_current)).setContent(statisticsListIntent));
            if (musterEntity.getPriority() == 1) {
                tabHost.addTab(tabHost.newTabSpec("two")
                        .setIndicator(createTabView(getString(R.string.muster_str40), R.drawable.ic_tab_my_report)).setContent(R.id.my_report_lay));
                tabCount = 2;
            } else {
                tabCount = 1;
                tabHost.getTabWidget().setVisibility(View.GONE);
            }
        } else if (groupEntity != null && groupEntity.getRevision() == 1) {
            Intent missingUsersIntent = new Intent(this, MusterUsersActivity.class);
            missingUsersIntent.putExtra("musteringEntity", musterEntity);
            missingUsersIntent.putExtra("isMusterDetailsActivity", true);
            tabHost.addTab(tabHost.newTabSpec("one")
                    .setIndicator(createTabView(getString(R.string.muster_str39), R.drawable.ic_tab_reported_current)).setContent(missingUsersIntent));
            if (musterEntity.getPriority() == 1) {
                tabCount = 2;
                tabHost.addTab(tabHost.newTabSpec("two")
                        .setIndicator(createTabView(getString(R.string.muster_str40), R.drawable.ic_tab_my_report)).setContent(R.id.my_report_lay));
            } else {
                tabCount = 1;
                tabHost.getTabWidget().setVisibility(View.GONE);
            }
        } else if (groupEntity != null && groupEntity.getDisplayOrder() == 1) {
            tabHost.addTab(tabHost.newTabSpec("two")
                    .setIndicator(createTabView(getString(R.string.muster_str40), R.drawable.ic_tab_my_report)).setContent(R.id.my_report_lay));
            tabCount = 1;
            tabHost.getTabWidget().setVisibility(View.GONE);
        }

        // Starts on tab 0; the default switch to tab 1 below runs only when there are two tabs and
        // the share mode is 0.
        tabHost.setCurrentTab(0);
        tabHost.getTabWidget().setDividerDrawable(null);
        updateTabTextColors();
        if (groupEntity != null && groupEntity.getShareMode() != 0)
            skipDefaultTab = true;
        if (!skipDefaultTab) {
            if (tabCount > 1)
                tabHost.setCurrentTab(1);
        }
        // These lookups must run before refreshPointList, which uses all four views.
        pointContainer = (LinearLayout) findViewById(R.id.my_report_muster_point_view);
        progressView = findViewById(R.id.progress_view);
        submitText = findViewById(R.id.tv_submit);
        submitButton = findViewById(R.id.btn_bottom_submmit);
    }

    /**
     * Sequence number of the last request that showed progress; a report reply with a different
     * msgSeq leaves the progress view and the screen as they are.
     */
    int pendingMsgSeq = 0;

    /**
     * Returns true only when it actually hid the view, which tells callers whether the back press
     * was used up.
     */
    public boolean hideProgressIfVisible() {
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
            return true;
        } else
            return false;
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the request's sequence number so MyHandler's report branch can match the reply.
     */
    public void showProgress(int msgSeq) {
        pendingMsgSeq = msgSeq;
        progressView.setVisibility(View.VISIBLE);
    }

    public List<ImageView> tabIcons = new ArrayList<>();


    /**
     * Row bindings keyed by the point's sign time as a string; points sharing a sign time keep
     * only the last row's binding.
     */
    Map<String, ViewDataBinding> pointBindings = new HashMap<>();

    /**
     * Parses a report reply and, when this user appears in report_users, copies the point id,
     * reporter id and name, and report time onto myUser and the summary. No view is refreshed
     * here, so the changes show on the next rebuild. result_desc is optional, group_id and
     * report_id are required, and any parse error is only logged.
     */
    @Override
    public void musterReportRes(String response) {
        Logger.log(logTag, "musterReportRes");
        try {
            String jsonData = new String(response);
            JSONObject json = new JSONObject(jsonData);
            int result = json.getInt("result");
            String resultDesc;
            try {
                resultDesc = json.getString("result_desc");
            } catch (Exception ex) {
                resultDesc = "";
            }
            long group_id = json.getLong("group_id");
            long record_id = json.getLong("report_id");
            if (result == 1) {
                JSONObject report = json.getJSONObject("report");
                long muster_id = report.getLong("muster_id");
                long send_time = json.getLong("report_time");
                long muster_point_id = report.getLong("muster_point_id");
                long report_by_user_id = report.getLong("report_by_user_id");
                String report_by_user_name = report.getString("report_by_user_name");
                JSONArray report_users = report.getJSONArray("report_users");
                List<MusterUser> userList = new ArrayList<>();
                for (int i = 0; i < report_users.length(); i++) {
                    JSONObject report_user_json = report_users.getJSONObject(i);
                    long id = report_user_json.getLong("id");
                    int member_type = report_user_json.getInt("member_type");
                    String name = report_user_json.getString("name");
                    MusterUser user = new MusterUser();
                    user.setDepartmentId(id);
                    user.setType(member_type);
                    user.setConfirmTime(group_id);
                    user.setReadTime(muster_id);
                    userList.add(user);
                    MusterUser curUser = myUser;
                    // Matches by myUser's department id, the field onCreate sets to this user's
                    // number.
                    if (curUser != null && curUser.getDepartmentId() == id) {
                        curUser.setReplyTime(muster_point_id);
                        curUser.setLocationTime(report_by_user_id);
                        curUser.setAddress(report_by_user_name);
                        curUser.setSendTime(send_time);

                        musterEntity.setUpdateTime(report_by_user_id);
                        musterEntity.setReportUrl(report_by_user_name);
                        musterEntity.setExpireTime(muster_point_id);
                    }

                }
            }
        } catch (Exception ex) {
            Logger.log(logTag, "musterReportRes error=" + ex.toString());

        }
    }


    /**
     * Applies a report passed back from another screen. For this user's own number it sets the
     * point id as both expire time and last check time and updates myUser's reply and push time.
     * The rows are then rebuilt from scratch, so the reported layout appears once the reply time
     * is non-zero.
     */
    public void updateMyReport(MusterUser musterUser) {
        Logger.log(logTag, "updateMyReport");
        if (musterUser.getDepartmentId() == Constants.shortNum) {
            musterEntity.setExpireTime(musterUser.getReplyTime());
            musterEntity.setLastCheckTime(musterUser.getReplyTime());
            MusterUser curUser = myUser;
            if (curUser != null) {
                curUser.setReplyTime(musterUser.getReplyTime());
                curUser.setPushTime(musterUser.getReplyTime());
            }
        }
        musterLiveData.setValue(musterEntity);
        detailsBinding.setPointEntity(musterEntity);

        // Container and bindings are cleared before refreshPointList, which only appends.
        pointContainer.removeAllViews();
        pointBindings.clear();
        refreshPointList();
        // Binds the passed user, not myUser, as variable 28.
        detailsBinding.setVariable(28, musterUser);
    }

    /**
     * Rebuilds the whole screen on the UI thread from the static summary, so it may be called from
     * any thread. A non-null user that is this user first updates the summary's expire time and
     * myUser's reply time; any other user changes nothing before the rebuild.
     */
    public void refreshDetails(MusterUser singleUser) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (singleUser != null) {
                    if (singleUser.getDepartmentId() == Constants.shortNum) {
                        musterEntity.setExpireTime(singleUser.getReplyTime());
                        myUser.setReplyTime(singleUser.getReplyTime());
                    }
                    musterLiveData.setValue(musterEntity);
                    detailsBinding.setPointEntity(musterEntity);
                    pointContainer.removeAllViews();
                    pointBindings.clear();
                    refreshPointList();
                    detailsBinding.setVariable(28, myUser);

                } else {
                    musterLiveData.setValue(musterEntity);
                    detailsBinding.setPointEntity(musterEntity);
                    pointContainer.removeAllViews();
                    pointBindings.clear();
                    refreshPointList();
                    detailsBinding.setVariable(28, myUser);
                }
                detailsBinding.setVariable(25, musterEntity);
                // A new layout-action handler is built each time so it holds the current myUser
                // and summary.
                ManagerMusterDetailsActivityHandler managerHandler = new ManagerMusterDetailsActivityHandler(MusterEventDetailsActivity.this, myUser, musterEntity);
                detailsBinding.setManagerHandler(managerHandler);
                // The statistics screen, if present, gets code 6 after each rebuild.
                if (MusterEventStaticsActivity.musterHandler != null)
                    MusterEventStaticsActivity.musterHandler.sendEmptyMessage(6);
            }
        });
    }


    /**
     * Parses a report notice. group_id, reported_member_num, version and the report's muster id,
     * point id, point name and report time are required, and a missing one ends the call with a
     * log line. Without a member object nothing changes and no refresh is scheduled.
     */
    @Override
    public void musterReportInfo(String response) {
        Logger.log(logTag, "musterReportInfo");
        try {
            String jsonData = new String(response);
            JSONObject json = new JSONObject(jsonData);
            long group_id = json.getLong("group_id");
            long rep_members = json.getLong("reported_member_num");
            long version = json.getLong("version");
            JSONObject report = json.getJSONObject("report");
            long muster_id = report.getLong("muster_id");
            long muster_point_id = report.getLong("muster_point_id");
            String muster_point_name = report.getString("muster_point_name");
            long report_time = report.getLong("report_time");

            if (json.has("member")) {
                MusterUser currentUser = new MusterUser();
                // Carries the shared report fields. member_id and the reporter fields are optional
                // and keep their defaults, 0 or empty, when absent.
                MusterUser reportedMember = new MusterUser();
                reportedMember.setConfirmTime(group_id);
                reportedMember.setReadTime(muster_id);
                reportedMember.setMobile(muster_point_name);
                reportedMember.setReplyTime(muster_point_id);
                reportedMember.setSendTime(report_time);
                reportedMember.setCreateTime(version);

                JSONObject member = json.getJSONObject("member");
                if (member.has("member_id"))
                    reportedMember.setDepartmentId(member.getLong("member_id"));
                if (member.has("member_name"))
                    member.getString("member_name");

                long report_by_member_id = 0;
                if (member.has("report_by_member_id")) {
                    report_by_member_id = member.getLong("report_by_member_id");
                    reportedMember.setLocationTime(report_by_member_id);
                }

                String report_by_member_name = "";
                if (member.has("report_by_member_name")) {
                    report_by_member_name = member.getString("report_by_member_name");
                    reportedMember.setAddress(report_by_member_name);
                }

                // With report_users, each listed user gets a copy of the report fields, and an
                // entry with this user's number updates myUser and the summary. Without the list,
                // the member id alone decides.
                if (member.has("report_users")) {
                    List<MusterUser> musterUserList = new ArrayList<>();
                    JSONArray report_users = member.getJSONArray("report_users");
                    for (int i = 0; i < report_users.length(); i++) {
                        JSONObject user = report_users.getJSONObject(i);
                        String name = user.getString("name");
                        long id = user.getLong("id");
                        int member_type = user.getInt("member_type");
                        MusterUser musterUser = new MusterUser();
                        musterUser.setType(member_type);
                        musterUser.setDepartmentId(id);
                        musterUser.setConfirmTime(group_id);
                        musterUser.setReadTime(muster_id);
                        musterUser.setMobile(muster_point_name);
                        musterUser.setReplyTime(muster_point_id);
                        musterUser.setSendTime(report_time);
                        musterUser.setCreateTime(version);
                        musterUser.setLocationTime(report_by_member_id);
                        musterUser.setAddress(report_by_member_name);
                        musterUserList.add(musterUser);

                        MusterUser curUser = myUser;

                        // A self-update sets the reply and push time on myUser, and the expire and
                        // last check time on the summary, to the point id, so the rebuilt rows
                        // show the reported point.
                        if (musterUser.getDepartmentId() == Constants.shortNum) {
                            if (curUser != null) {
                                curUser.setReplyTime(muster_point_id);
                                curUser.setLocationTime(report_by_member_id);
                                curUser.setAddress(report_by_member_name);
                                curUser.setSendTime(report_time);
                                curUser.setPushTime(muster_point_id);

                                musterEntity.setUpdateTime(report_by_member_id);
                                musterEntity.setReportUrl(report_by_member_name);
                                musterEntity.setExpireTime(muster_point_id);
                                musterEntity.setLastCheckTime(muster_point_id);
                            }
                        }
                    }
                } else {
                    if (reportedMember.getDepartmentId() == Constants.shortNum) {
                        MusterUser curUser = myUser;
                        if (curUser != null) {
                            curUser.setReplyTime(muster_point_id);
                            curUser.setLocationTime(report_by_member_id);
                            curUser.setAddress(report_by_member_name);
                            curUser.setSendTime(report_time);
                            curUser.setPushTime(muster_point_id);

                            musterEntity.setUpdateTime(report_by_member_id);
                            musterEntity.setReportUrl(report_by_member_name);
                            musterEntity.setExpireTime(muster_point_id);
                            musterEntity.setLastCheckTime(muster_point_id);
                        }

                    }
                }
                // refresh at most once per second, otherwise defer through the handler
                if (System.currentTimeMillis() - lastRefreshTime >= 1000) {
                    lastRefreshTime = System.currentTimeMillis();
                    // A queued deferred refresh is dropped because this immediate one covers it.
                    myHandler.removeMessages(5);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshDetails(null);
                        }
                    });
                } else {
                    if (myHandler != null) {
                        // A report arriving while a deferred refresh is queued re-posts it with a
                        // delay equal to the time remaining until one second after the last
                        // refresh. For example, 300 ms after a refresh the pending one is re-posted
                        // 700 ms out. Without one queued, the refresh waits a full 1000 ms.
                        if (myHandler.hasMessages(5)) {
                            myHandler.removeMessages(5);
                            myHandler.sendEmptyMessageDelayed(5, 1000 - (System.currentTimeMillis() - lastRefreshTime));
                        } else {
                            myHandler.sendEmptyMessageDelayed(5, 1000);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(logTag, "musterReportInfo error=" + ex.toString());
        }
    }

    /**
     * Updates each point's distance and its row from a new fix when the points have coordinates,
     * then runs the panic check. Unless a panic send or real-time alert needs it, the location
     * service is stopped after this one fix. A latitude of exactly 0 is ignored.
     */
    @Override
    public void onLocationUpdate(double latitude, double longitude, double accuracy, String provider) {
        Logger.log(logTag, "onLocationChanged lat=" + latitude);
        if (hasLocation && latitude != 0) {
            List<MusterPoint> points = musterEntity.getMusterPoints();
            for (int i = 0; i < points.size(); i++) {
                MusterPoint musterPointEntity = points.get(i);
                if (musterPointEntity.getLongitude() != 0) {
                    // Uses the same int truncation and binding key as checkLocationPermission.
                    int distance = (int) GeoDistance.distanceMeters(longitude, latitude, musterPointEntity.getLongitude(), musterPointEntity.getLatitude());
                    musterPointEntity.setTotalCount(distance);
                    try {
                        for (String keyStr : pointBindings.keySet()) {
                            if (keyStr.equals(musterPointEntity.getSignTime() + ""))
                                pointBindings.get(keyStr).setVariable(6, distance);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            try {
                // if user is panic sending, we can't close location server
                boolean isPanicSending = false;
                Iterator iter = MainActivity.locationMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    ConcurrentHashMap<String, LocationReport> locationQueue = MainActivity.locationMap.get(key);
                    for (String sKey : locationQueue.keySet()) {
                        if (locationQueue.get(sKey).getDuration() == Constants.shortNum && locationQueue.get(sKey).getStatus() == Constants.clientType) {
                            Logger.log(logTag, " test isPanicSending=" + isPanicSending + " " + MyApplication.relTimeLocationStarted);
                            isPanicSending = true;
                            break;
                        }
                    }
                }
                Logger.log(logTag, " test2 isPanicSending=" + isPanicSending + " " + MyApplication.relTimeLocationStarted);
                if (!isPanicSending) {
                    if (!MyApplication.hasRelTimeLocationAlert())
                        MyApplication.getInstance().stopLocationService();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Handles the answer to checkLocationPermission's request code 1 for an open muster; an empty
     * result array, as after a cancelled request, does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log(logTag, "onRequestPermissionsResult");
        if (grantResults.length > 0) {
            if (requestCode == 1 && musterEntity != null && musterEntity.getStartTime() == 0) {
                boolean granted = true;
                // Granted only when every entry is 0, the platform's granted value; one denied
                // Bluetooth or location entry counts as a denial.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != 0)
                        granted = false;
                }
                if (!granted) {
                    // When the system will not show a rationale for either location permission, a
                    // dialog offers this app's system settings page instead of asking again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setMessageRes(R.string.permission_request_info5);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Logger.log(logTag, "startActivity 1");
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    Logger.log(logTag, "startActivity 2");
                                } catch (Exception ex) {
                                    Logger.log(logTag, "startActivity error=" + ex.toString());
                                    ex.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.buildAlertDialog().show();
                    }
                } else {
                    // After a grant, the same GPS dialog and one-time service start as in
                    // checkLocationPermission run here.
                    boolean gpsEnabled = Constants.isLocationEnabled();
                    if (!gpsEnabled) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setMessageRes(R.string.open_gps_info);
                        builder.setTitleRes(R.string.gps_dialog_title);
                        builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(myIntent, 1);
                                } catch (Exception ex) {
                                }
                            }
                        });
                        builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog dialog = builder.buildAlertDialog();
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                    try {
                        if (!MyApplication.relTimeLocationStarted) {
                            MyApplication.relTimeLocationStarted = true;
                            MyApplication.getInstance().restartLocationService();
                        }
                    } catch (Exception exception) {

                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(logTag, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Request code 1 is shared with the location settings screen. Only a result code of 1 is
        // taken as a report, read from the reportedMusterUserEntity extra and applied by
        // updateMyReport.
        if (requestCode == 1) {
            if (resultCode == 1) {
                MusterUser musterUser = (MusterUser) data.getSerializableExtra("reportedMusterUserEntity");
                updateMyReport(musterUser);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A first back press while progress is showing only hides it. Otherwise the panic check
        // from exitActivity runs and the screen finishes; MyHandler's branches 1, 2 and 3 leave
        // through here as well.
        if (hideProgressIfVisible())
            return;
        try {
            boolean isPanicSending = false;
            Iterator iter = MainActivity.locationMap.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                ConcurrentHashMap<String, LocationReport> locationQueue = MainActivity.locationMap.get(key);
                for (String sKey : locationQueue.keySet()) {
                    if (locationQueue.get(sKey).getDuration() == Constants.shortNum && locationQueue.get(sKey).getStatus() == Constants.clientType) {
                        Logger.log(logTag, " test isPanicSending=" + isPanicSending + " " + MyApplication.relTimeLocationStarted);
                        isPanicSending = true;
                        break;
                    }
                }
            }
            Logger.log(logTag, " test2 isPanicSending=" + isPanicSending + " " + MyApplication.relTimeLocationStarted);
            if (!isPanicSending)
                if (!MyApplication.hasRelTimeLocationAlert())
                    MyApplication.getInstance().stopLocationService();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        finish();
    }


    @Override
    protected void onResume() {
        // Rebinds the summary, group and user, and every row's summary, so changes made to the
        // shared objects while paused appear. Each step catches its own exception, so a failed
        // header bind does not block the rows.
        Constants.mContext = this;
        try {
            detailsBinding.setVariable(25, musterEntity);
            detailsBinding.setVariable(11, ChatActivity.currentGroup2);
            detailsBinding.setVariable(28, myUser);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            for (String keyStr : pointBindings.keySet()) {
                pointBindings.get(keyStr).setVariable(25, musterEntity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
        // After super.onResume, a false global active flag finishes the screen at once.
        if (!Constants.isActive)
            finish();
    }
}
