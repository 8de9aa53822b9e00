/*
 * Shows the statistics screen for one muster event: a list of muster points with how many users
 * reported at each, and a map area the user drags between a collapsed and an expanded height.
 * onCreate takes the summary from the static MusterEventDetailsActivity.musterEntity, loads or
 * builds the current user's own report record, binds both to the layout, adds one row per muster
 * point and creates the static musterHandler. Report callbacks and handler messages change the
 * shared musterEvent and myReport objects in place, then call refreshData, which rebinds the
 * layout and rebuilds every point row. Messages about a closed muster finish other activities
 * listed in Constants.activities and then leave this screen through onBackPressed.
 */
package com.zallania.jalsatec.mustering.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.ManagerMusterStaticsActivityBinding;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.mustering.myView.MusterPointsMapView;
import com.zallania.jalsatec.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import listener.BeaconCallback;
import listener.MusterEventListener;

/**
 * Statistics screen for the muster in MusterEventDetailsActivity.musterEntity. It adds itself to
 * MusterEventDetailsActivity.eventListeners in onCreate and removes itself in onDestroy, so
 * MusterEventListener and BeaconCallback calls reach it only between those two points. Other code
 * reaches it through the static musterHandler.
 */
public class MusterEventStaticsActivity extends BaseAppCompatActivity implements MusterEventListener, BeaconCallback {

    /**
     * Container for the point rows. loadMusterPoints appends one inflated row per muster point, so
     * refreshData calls removeAllViews on it first to keep rows from being doubled.
     */
    LinearLayout statisticsPointView;
    /**
     * Holds the same musterEvent object, set in onCreate, refreshData and updateMyReport.
     * loadMusterPoints calls getValue() on it, so a value must already be set before the rows are
     * built.
     */
    MutableLiveData<MusterSummary> musterLiveData = new MutableLiveData<>();

    /**
     * Overlay shown by both showProgressView overloads. While it is visible, the first back press
     * only hides it, and a successful report response in MyHandler uses its visibility to decide
     * whether to leave the screen.
     */
    View progressView;
    /**
     * Drag handle shown while the map area is collapsed. The collapse branch of collapseView and
     * myDrawerView shows it again, and every expand branch hides it.
     */
    View expandView;
    View collapseView;
    ImageView drawerIcon;
    /**
     * Drawer that holds the map. Its measured height becomes maxStretch, and its height switches
     * between maxStretch (expanded) and MATCH_PARENT (collapsed).
     */
    View myDrawerView;
    View tipsView;
    ImageView closeTipsIcon;
    ImageView myLocationIcon;

    ImageView closeMapTypePopIcon;
    View selectMapTypeView;
    View selectMapTypeBgView;
    ImageView mapDefaultIcon;
    ImageView mapSatelliteIcon;
    ImageView changeMapTypeIcon;

    /**
     * View whose layout height the three drag listeners change on every move, within the range
     * minStretch to maxStretch.
     */
    View mapContentView;
    /**
     * Upper and lower bounds for mapContentView's height. Both stay 0 until the first ACTION_DOWN
     * on expandView, which reads myDrawerView's and expandView's measured heights. After that they
     * are never re-read, because the check runs only while maxStretch is 0.
     */
    private float maxStretch = 0;
    private float minStretch = 0;

    MusterPointsMapView pointsMapView;

    /**
     * 1 after a drag ends in the expanded state, 0 after one ends collapsed. updateDrawerState
     * reads it to choose which icons to show, and myDrawerView's listener passes touches on while
     * it is 0.
     */
    int drawerViewStatus = 0;

    WeakReference<MusterEventStaticsActivity> activityRef;

    ManagerMusterStaticsActivityBinding binding;

    /**
     * Summary shared with MusterEventDetailsActivity.musterEntity, not a copy made here. The
     * report callbacks, the handler and updateMyReport all write into it in place and then rebind
     * it.
     */
    MusterSummary musterEvent;
    /**
     * The current user's report record, bound to layout slot 28. In this class it is never null
     * after onCreate, because onCreate either loads it or builds a new one whose department id is
     * Constants.shortNum.
     */
    MusterUser myReport;

    /**
     * Time in milliseconds of the last refresh started by musterReportInfo. It is used to allow at
     * most one immediate refresh per second.
     */
    long lastRefreshTime = 0;

    final String TAG = "MusterEventStaticsActivity";

    /**
     * Static, so code outside this activity can post messages to it. Each onCreate replaces it.
     * The handler holds the activity only through a WeakReference.
     */
    public static MyHandler musterHandler;

    /**
     * Becomes false once the user closes the tips, which stops updateDrawerState from showing them
     * again while this instance lives.
     */
    boolean tipsShown = true;

    @Override
    public void eventStart(String json) {

    }

    /**
     * Finishes the screen when a muster-end push carries a "muster_id" equal to
     * musterEvent.getEndTime(). finish is posted with runOnUiThread, so it runs on the main thread
     * whichever thread delivers the callback. Bad JSON or a missing key is caught and only
     * printed.
     */
    @Override
    public void eventEnd(String json) {
        try {
            // trim lets JSON with surrounding whitespace still parse.
            JSONObject obj = new JSONObject(json.trim());
            long closeTime = obj.getLong("muster_id");
            if (musterEvent != null && closeTime == musterEvent.getEndTime()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void musterUserListUpdate() {

    }

    /**
     * refreshData copies the model's reply time into the summary and into myReport only when the
     * model's department id equals Constants.shortNum. Otherwise it only rebinds and rebuilds the
     * rows.
     */
    @Override
    public void offlineSubmit(MusterUser model) {
        refreshData(model);
    }

    /**
     * For a batch, the list itself is not read. The screen is redrawn from the data it already
     * holds.
     */
    @Override
    public void offlineSubmit(List<MusterUser> muList) {
        refreshData(null);
    }

    /**
     * Rebinds the offline flag and the summary on the main thread. It is skipped while finishing,
     * and binding is checked because it stays null until onCreate reaches setContentView.
     */
    @Override
    public void offlineChanged() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (binding != null) {
                        binding.setFlag(Constants.isOffline);
                        binding.setVariable(25, musterEvent);
                    }
                }
            });
        }
    }

    @Override
    public void onLocationUpdate(double latitude, double longitude, double direction, String address) {
        Logger.log(TAG,"onLocationChanged lat=" + latitude);
    }

    /**
     * Handles a pushed report. It reads group_id, reported_member_num, version and the nested
     * "report" object, and acts only when a "member" object is present. If any of the required
     * getters throws, the exception is caught and logged. Fields already changed in the loop keep
     * their new values, and no refresh is scheduled.
     */
    @Override
    public void musterReportInfo(String json) {
        Logger.log(TAG, "musterReportInfo");
        try {
            JSONObject jsonObj = new JSONObject(json);
            long group_id = jsonObj.getLong("group_id");
            long reported_member_num = jsonObj.getLong("reported_member_num");
            long version = jsonObj.getLong("version");

            JSONObject jsonObject = jsonObj.getJSONObject("report");
            long muster_id = jsonObject.getLong("muster_id");
            long muster_point_id = jsonObject.getLong("muster_point_id");
            String muster_point_name = jsonObject.getString("muster_point_name");
            long report_time = jsonObject.getLong("report_time");

            // Without "member", nothing is changed and no refresh is scheduled.
            if (jsonObj.has("member")) {
                MusterUser mue = new MusterUser();
                MusterUser mu = new MusterUser();
                // The report's values go into MusterUser through these setters: group id as
                // confirm time, muster id as read time, point name as mobile, point id as reply
                // time, report time as send time, version as create time. Each report user below
                // and myReport use the same mapping, which is why refreshData reads the point id
                // with getReplyTime.
                mu.setConfirmTime(group_id);
                mu.setReadTime(muster_id);
                mu.setMobile(muster_point_name);
                mu.setReplyTime(muster_point_id);
                mu.setSendTime(report_time);
                mu.setCreateTime(version);

                JSONObject report_user_info = jsonObj.getJSONObject("member");
                long member_id;
                // member_id is optional. Without it, mu keeps the department id that a new
                // MusterUser has, and the check against Constants.shortNum in the else branch uses
                // that value.
                if (report_user_info.has("member_id")) {
                    member_id = report_user_info.getLong("member_id");
                    mu.setDepartmentId(member_id);
                }
                String member_name = "";
                if (report_user_info.has("member_name")) {
                    member_name = report_user_info.getString("member_name");
                }
                // The defaults 0 and "" are what get copied into each report user, and into
                // myReport, when the reporter keys are missing.
                long report_by_member_id = 0;
                if (report_user_info.has("report_by_member_id")) {
                    report_by_member_id = report_user_info.getLong("report_by_member_id");
                    mu.setLocationTime(report_by_member_id);
                }
                String report_by_member_name = "";
                if (report_user_info.has("report_by_member_name")) {
                    report_by_member_name = report_user_info.getString("report_by_member_name");
                    mu.setAddress(report_by_member_name);
                }
                // When a list of reported users is present, each entry becomes an entity, and the
                // current user's entry (department id equal to Constants.shortNum) updates
                // myReport and musterEvent. Any key missing in an entry throws and ends the whole
                // handler.
                if (report_user_info.has("report_users")) {
                    List<MusterUser> userEntities = new ArrayList<>();
                    JSONArray report_users = report_user_info.getJSONArray("report_users");
                    for (int i = 0; i < report_users.length(); i++) {
                        JSONObject report_user = report_users.getJSONObject(i);
                        String name = report_user.getString("name");
                        long id = report_user.getLong("id");
                        int memeber_type = report_user.getInt("member_type");

                        MusterUser musterReportUserEntity = new MusterUser();
                        musterReportUserEntity.setType(memeber_type);
                        musterReportUserEntity.setDepartmentId(id);
                        musterReportUserEntity.setConfirmTime(group_id);
                        musterReportUserEntity.setReadTime(muster_id);
                        musterReportUserEntity.setMobile(muster_point_name);
                        musterReportUserEntity.setReplyTime(muster_point_id);
                        musterReportUserEntity.setSendTime(report_time);
                        musterReportUserEntity.setCreateTime(version);
                        musterReportUserEntity.setLocationTime(report_by_member_id);
                        musterReportUserEntity.setAddress(report_by_member_name);
                        userEntities.add(musterReportUserEntity);

                        // If the current user appears more than once in the list, the same values
                        // are simply written again.
                        if (musterReportUserEntity.getDepartmentId() == Constants.shortNum) {
                            if (myReport != null) {
                                myReport.setReplyTime(muster_point_id);
                                myReport.setLocationTime(report_by_member_id);
                                myReport.setAddress(report_by_member_name);
                                myReport.setSendTime(report_time);
                                myReport.setPushTime(muster_point_id);
                                // musterEvent mirrors the user's own report: update time holds the
                                // reporter id, report URL the reporter name, and expire time and
                                // last check time both hold the point id. musterEvent is only
                                // touched inside the myReport null check, which is never null
                                // after onCreate.
                                musterEvent.setUpdateTime(report_by_member_id);
                                musterEvent.setReportUrl(report_by_member_name);
                                musterEvent.setExpireTime(muster_point_id);
                                musterEvent.setLastCheckTime(muster_point_id);
                            }
                        }
                    }
                } else {
                    // With no report_users list, the member object itself is the reported user, so
                    // its member_id decides whether myReport changes.
                    if (mu.getDepartmentId() == Constants.shortNum) {
                        if (myReport != null) {
                            myReport.setReplyTime(muster_point_id);
                            myReport.setLocationTime(report_by_member_id);
                            myReport.setAddress(report_by_member_name);
                            myReport.setSendTime(report_time);
                            myReport.setPushTime(muster_point_id);
                            musterEvent.setUpdateTime(report_by_member_id);
                            musterEvent.setReportUrl(report_by_member_name);
                            musterEvent.setExpireTime(muster_point_id);
                            musterEvent.setLastCheckTime(muster_point_id);
                        }
                    }
                }

                // refresh at most once per second, later updates are delayed
                if (System.currentTimeMillis() - lastRefreshTime >= 1000) {
                    // An immediate refresh also removes any pending message 5, so a delayed
                    // refresh queued earlier does not redraw again right after. Example: the last
                    // refresh was at 10000 ms and this update arrives at 11200 ms; 1200 is at
                    // least 1000, so it refreshes now and records 11200.
                    lastRefreshTime = System.currentTimeMillis();
                    musterHandler.removeMessages(5);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshData(null);
                        }
                    });
                } else {
                    // Inside the one-second window, a pending refresh is moved to the end of the
                    // window, and if none is pending one is queued a full second ahead. Example:
                    // last refresh at 10000, update at 10300 with message 5 pending, so it is
                    // requeued after 1000 - 300 = 700 ms. With nothing pending, the delay is 1000
                    // ms.
                    if (musterHandler != null) {
                        if (musterHandler.hasMessages(5)) {
                            musterHandler.removeMessages(5);
                            musterHandler.sendEmptyMessageDelayed(5, 1000 - (System.currentTimeMillis() - lastRefreshTime));
                        } else {
                            musterHandler.sendEmptyMessageDelayed(5, 1000);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "musterReportInfo error=" + e.toString());
        }
    }

    /**
     * Handles the server's answer to a report. It reads result, group_id and report_id up front,
     * and a missing key throws and is logged. When result is 1, every listed user whose id equals
     * myReport's department id copies the point id, reporter and report_time into myReport and
     * musterEvent. This method does not start a refresh itself.
     */
    @Override
    public void musterReportRes(String json) {
        Logger.log(TAG, "musterReportRes");
        try {
            JSONObject jsonObject = new JSONObject(json);
            int result = jsonObject.getInt("result");
            // result_desc is optional: its own try block swallows the error so a missing
            // description does not abort the rest.
            try {
                jsonObject.getString("result_desc");
            } catch (Exception e) {
            }
            long group_id = jsonObject.getLong("group_id");
            jsonObject.getLong("report_id");
            if (result == 1) {
                JSONObject report = jsonObject.getJSONObject("report");
                long muster_id = report.getLong("muster_id");
                // report_time is read from the top-level object here, while the other report
                // fields come from the nested "report" object.
                long report_time = jsonObject.getLong("report_time");
                long muster_point_id = report.getLong("muster_point_id");
                long report_by_user_id = report.getLong("report_by_user_id");
                String report_by_user_name = report.getString("report_by_user_name");
                JSONArray report_users = report.getJSONArray("report_users");
                List<MusterUser> userEntities = new ArrayList<>();
                for (int i = 0; i < report_users.length(); i++) {
                    JSONObject report_user = report_users.getJSONObject(i);
                    long id = report_user.getLong("id");
                    int memeber_type = report_user.getInt("member_type");
                    report_user.getString("name");

                    MusterUser musterReportUserEntity = new MusterUser();
                    musterReportUserEntity.setDepartmentId(id);
                    musterReportUserEntity.setType(memeber_type);
                    musterReportUserEntity.setConfirmTime(group_id);
                    musterReportUserEntity.setReadTime(muster_id);
                    userEntities.add(musterReportUserEntity);

                    if (myReport != null && myReport.getDepartmentId() == id) {
                        myReport.setReplyTime(muster_point_id);
                        myReport.setLocationTime(report_by_user_id);
                        myReport.setAddress(report_by_user_name);
                        myReport.setSendTime(report_time);
                        musterEvent.setUpdateTime(report_by_user_id);
                        musterEvent.setReportUrl(report_by_user_name);
                        musterEvent.setExpireTime(muster_point_id);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "musterReportRes error=" + e.toString());
        }
    }

    /**
     * Handles messages by what: 1 for a pushed muster close, 2 for the response to closing a
     * muster, 3 for the response to a report, 5 and 6 for a refresh, 7 to move the map camera
     * back, and 4 is ignored. Holding the activity weakly keeps queued messages from keeping a
     * destroyed activity reachable. Most branches check activityRef.get() for null before using
     * it.
     */
    public static class MyHandler extends Handler {
        private WeakReference<MusterEventStaticsActivity> activityRef;

        public MyHandler(MusterEventStaticsActivity aty) {
            activityRef = new WeakReference<MusterEventStaticsActivity>(aty);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                // The closed muster id and the sender's user id come from the message bundle. The
                // rest runs only when the activity still exists and its summary's getEndTime()
                // equals that id.
                long pushMusterId = msg.getData().getLong("closed_muster_id");
                long close_sender_user_id = msg.getData().getLong("close_sender_user_id");
                if (activityRef.get() != null && activityRef.get().musterEvent.getEndTime() == pushMusterId) {

                    // When the current user closed the muster, ChatActivity.checkInPending is
                    // cleared and MusterEventListActivity is not on the keep list, so it is
                    // finished too. When someone else closed it, the list screen is kept.
                    if (close_sender_user_id == (Constants.shortNum)) {
                        ChatActivity.checkInPending = false;
                        // remove(i) shifts later entries down, so i-- makes the next pass check
                        // the entry that moved into slot i. Example: with [A, B, C] and B removed
                        // at index 1, C moves to index 1, i goes back to 0, and the loop's ++
                        // checks index 1 again.
                        for (int i = 0; i < Constants.activities.size(); i++) {
                            if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
                                // Activities already finishing are only dropped from the list,
                                // without calling finish a second time.
                                if (!Constants.activities.get(i).isFinishing()) {
                                    Constants.activities.get(i).finish();
                                    Constants.activities.remove(i);
                                    i--;
                                } else {
                                    Constants.activities.remove(i);
                                    i--;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < Constants.activities.size(); i++) {
                            if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(MusterEventListActivity.class.getName()) &&
                                    !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
                                DebugLog.log("jsmith", "remove getClassName()" + Constants.activities.get(i).getClass().getName());
                                if (!Constants.activities.get(i).isFinishing()) {
                                    Constants.activities.get(i).finish();
                                    Constants.activities.remove(i);
                                    i--;
                                } else {
                                    Constants.activities.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                    // Leaves this screen once the others are closed. onBackPressed first closes a
                    // visible progress overlay or map-type popup and returns, so in that case the
                    // screen stays open.
                    activityRef.get().onBackPressed();
                }
            } else if (what == 3) {
                try {
                    // jsonData holds the server response, and msgSeq identifies which request it
                    // answers. Any parse error is caught and printed.
                    String jsonData = msg.getData().getString("jsonData");
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int result = jsonObject.getInt("result");
                    String description = null;
                    int msgSeq = msg.getData().getInt("msgSeq");
                    try {
                        description = jsonObject.getString("result_desc");
                    } catch (Exception e) {
                    }
                    long group_id = jsonObject.getLong("group_id");
                    long report_id = jsonObject.getLong("report_id");
                    if (result == 1) {// success
                        JSONObject report = jsonObject.getJSONObject("report");
                        long muster_id = report.getLong("muster_id");
                        long report_time = jsonObject.getLong("report_time");
                        long muster_point_id = report.getLong("muster_point_id");
                        // Only a response for the muster this screen shows is applied. The point
                        // name is found by matching each point's getSignTime() against
                        // muster_point_id. If no point matches, the notice becomes "".
                        if (activityRef.get().musterEvent.getEndTime() == muster_id) {
                            List<MusterPoint> musterPoints = activityRef.get().musterEvent.getMusterPoints();
                            String name = "";
                            for (int i = 0; i < musterPoints.size(); i++) {
                                if (musterPoints.get(i).getSignTime() == muster_point_id) {
                                    name = musterPoints.get(i).getName();
                                    break;
                                }
                            }
                            activityRef.get().musterEvent.setNotice(name);
                            activityRef.get().musterEvent.setLastCheckTime(muster_point_id);

                            // Rebinding slot 25 with the same object lets the layout show the new
                            // notice and last check time.
                            activityRef.get().binding.setVariable(25, activityRef.get().musterEvent);

                            // The overlay is hidden, and the screen left, only when this response
                            // carries the msgSeq stored by showProgressView(int) and the overlay
                            // was showing.
                            if (activityRef.get().pendingMsgSeq == msgSeq && activityRef.get().dismissProgressView()) {
                                activityRef.get().onBackPressed();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (what == 2) {// muster closed
                try {
                    // The response to closing a muster. Every error in this branch, including a
                    // missing key, is swallowed without logging. group_id is read twice: group_id
                    // is used for the message and closeGroupId for the check at the end.
                    String jsonData = msg.getData().getString("jsonData");
                    JSONObject json = new JSONObject(jsonData);
                    msg.getData().getInt("msgSeq");
                    int result = json.getInt("result");
                    long group_id = json.getLong("group_id");
                    long closeGroupId = json.getLong("group_id");
                    long muster_id = json.getLong("muster_id");
                    long close_id = json.getLong("close_id");
                    if (result == 1) {
                        long close_sender_user_id = json.getLong("close_sender_user_id");
                        String close_sender_alias = json.getString("close_sender_alias");
                        long close_time = json.getLong("close_time");
                        String muster_subject = json.getString("muster_subject");
                        String close_sender_name = json.getString("close_sender_name");

                        // Builds a stored chat message of type 114 for the close event. close_time
                        // is divided by 1000 for the send and receive times, so 12345 becomes 12.
                        // The raw response is kept as its JSON data.
                        MessageEntity messageEntity = new MessageEntity();
                        messageEntity.setSenderName(close_sender_name);
                        messageEntity.setMusterId(muster_id);
                        messageEntity.setSenderId(close_sender_user_id);
                        messageEntity.setSendTime(close_time / 1000);
                        messageEntity.setReceiveTime(close_time / 1000);
                        messageEntity.setContent(muster_subject);
                        messageEntity.setStatus((byte) 1);
                        messageEntity.setJsonData(jsonData);
                        messageEntity.setMessageType((byte) 114);
                        messageEntity.setGroupId(group_id);
                        messageEntity.setCloseId(close_id);
                        // The alias applies in two cases. For sender type 0 with a non-empty
                        // alias, the alias is only enabled. For sender type 1, the sender name is
                        // replaced by the alias, but only when groupTypeMap has the group with
                        // type 0.
                        if (messageEntity.getSenderType() == 0 && close_sender_alias != null && !close_sender_alias.equals("")) {
                            messageEntity.setAliasEnabled(true);
                        } else if (messageEntity.getSenderType() == 1 && close_sender_alias != null && !close_sender_alias.equals("")
                                && NoticeGroupsActivity.groupTypeMap.get("" + group_id) != null
                                && NoticeGroupsActivity.groupTypeMap.get("" + group_id).byteValue() == 0) {
                            messageEntity.setSenderName(close_sender_alias);
                            messageEntity.setShowAlias(true);
                        }

                        List<GroupEntity> groupList = NoticeGroupsActivity.groupList;
                        if (groupList != null) {
                            for (GroupEntity groupEntity : groupList) {
                                if (group_id == groupEntity.getGroupId()) {
                                    groupEntity.isMuted();
                                    break;
                                }
                            }
                        }

                        // The main screen is told about the message before the sender id may be
                        // cleared below.
                        if (MainActivity.mainHandler != null) {
                            Message message = new Message();
                            message.what = 33;
                            message.getData().putSerializable("messageEntity", messageEntity);
                            MainActivity.mainHandler.sendMessage(message);
                        }

                        // A hidden sender other than the current user is stored with sender id 0.
                        if (messageEntity.getSenderId() != Constants.shortNum && messageEntity.isHiddenSender()) {
                            messageEntity.setSenderId(0L);
                        }

                        MessageDao messageDao = new MessageDao();
                        // The check on group, muster and close id means a repeated close response
                        // for the same close is not stored or counted twice.
                        if (!messageDao.hasMusterCloseMessage(group_id, muster_id, close_id)) {
                            // When no chat screen is in front and none has a handler, the message
                            // is saved and counted here. Otherwise, if ChatActivity.chatHandler
                            // exists, it gets the message as what 10 instead.
                            if (!(Constants.mContext instanceof ChatActivity) && ChatActivity.chatHandler == null) {
                                GroupEntity groupEntity = MainActivity.groupMap.get("" + messageEntity.getGroupId());
                                // Close messages sent by the current user are not saved or
                                // counted.
                                if (messageEntity.getSenderId() != Constants.shortNum) {
                                    messageDao.saveMessage(messageEntity, Constants.account);
                                    GroupEntity messageGroup = MainActivity.groupMap.get("" + messageEntity.getGroupId());
                                    // The group's last message is replaced only by a newer one,
                                    // compared with getMessageTime. If the group is not in
                                    // MainActivity.groupMap yet, MainActivity.pendingLastMessages
                                    // holds it under the same newer-wins rule.
                                    // MainActivity.latestMessages is overwritten either way.
                                    if (messageGroup != null) {
                                        MessageEntity lastMessage = messageGroup.getLastMessageEntity();
                                        if (lastMessage == null) {
                                            messageGroup.setLastMessageEntity(messageEntity);
                                        } else if (lastMessage.getMessageTime() < messageEntity.getMessageTime()) {
                                            messageGroup.setLastMessageEntity(messageEntity);
                                        }
                                    } else {
                                        MessageEntity lastMessage = MainActivity.pendingLastMessages.get("" + messageEntity.getGroupId());
                                        if (lastMessage == null) {
                                            MainActivity.pendingLastMessages.put("" + messageEntity.getGroupId(), messageEntity);
                                        } else if (lastMessage.getMessageTime() < messageEntity.getMessageTime()) {
                                            MainActivity.pendingLastMessages.put("" + messageEntity.getGroupId(), messageEntity);
                                        }
                                        DebugLog.log("jsmith", "GetMessage setLastMessageEntity groupEntity==null");
                                    }
                                    MainActivity.latestMessages.put("" + messageEntity.getGroupId(), messageEntity);

                                    // The unread count lives in per-account preferences, keyed by
                                    // the group id as a string. Example: a stored 2 becomes 3.
                                    // commit writes it at once. While the app is in the
                                    // background, backgroundUnReadCount goes up in this branch and
                                    // in the else branch.
                                    if (Constants.mContext != null
                                            && (messageEntity.getSenderId() != Constants.shortNum || messageEntity.getSubType() == 11)) {
                                        SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(Constants.account
                                                + "unread_info", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        int unreadCount = sharedPreferences.getInt("" + messageEntity.getGroupId(), 0) + 1;
                                        editor.putInt("" + messageEntity.getGroupId(), unreadCount);
                                        editor.commit();
                                        if (BackgroundViewModel.isAppInBackground) {
                                            Constants.backgroundUnReadCount++;
                                        }
                                    } else if (BackgroundViewModel.isAppInBackground) {
                                        Constants.backgroundUnReadCount++;
                                    }

                                    if (Constants.mContext != null && Constants.isInGroup && ChatActivity.currentGroup2 != null
                                            && messageEntity.getGroupId() == ChatActivity.currentGroup2.getGroupId()
                                            && ChatActivity.chatHandler != null) {
                                        Message message = new Message();
                                        message.what = 67;
                                        message.getData().putSerializable("messageEntity", messageEntity);
                                        ChatActivity.chatHandler.sendMessage(message);
                                    }

                                    // MainActivity's handler gets message 30, and
                                    // NoticeGroupsActivity's handler gets message 3 only when that
                                    // screen is the current context.
                                    Handler mainHandler = MainActivity.mainHandler;
                                    if (mainHandler != null) {
                                        mainHandler.sendEmptyMessage(30);
                                    }

                                    if (Constants.mContext instanceof NoticeGroupsActivity) {
                                        Handler noticeGroupsHandler = NoticeGroupsActivity.noticeHandler;
                                        if (noticeGroupsHandler != null) {
                                            noticeGroupsHandler.sendEmptyMessage(3);
                                        }
                                    }
                                }
                            } else if (ChatActivity.chatHandler != null) {
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("message", messageEntity);
                                message.setData(bundle);
                                message.what = 10;
                                ChatActivity.chatHandler.sendMessage(message);
                            }
                            // In the background, the badge is reset to the running background
                            // unread count.
                            if (BackgroundViewModel.isAppInBackground) {
                                NoticeSender.resetBadge(Constants.mContext, Constants.backgroundUnReadCount);
                            }
                        }

                        // If the closed muster is this screen's and its group is the chat group in
                        // ChatActivity.currentGroup2, other screens are finished as in what 1 and
                        // this one leaves.
                        if (activityRef.get().musterEvent.getEndTime() == muster_id) {
                            GroupEntity currentGroup = ChatActivity.currentGroup2;
                            if (currentGroup != null && closeGroupId == currentGroup.getGroupId()) {
                                for (int i = 0; i < Constants.activities.size(); i++) {
                                    if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName()) &&
                                            !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName()) &&
                                            !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName()) &&
                                            !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName()) &&
                                            !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName()) &&
                                            !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName()) &&
                                            !Constants.activities.get(i).getClass().getName().equals(MusterEventListActivity.class.getName()) &&
                                            !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
                                        DebugLog.log("jsmith", "remove getClassName()" + Constants.activities.get(i).getClass().getName());
                                        if (!Constants.activities.get(i).isFinishing()) {
                                            Constants.activities.get(i).finish();
                                            Constants.activities.remove(i);
                                            i--;
                                        } else {
                                            Constants.activities.remove(i);
                                            i--;
                                        }
                                    }
                                }
                                activityRef.get().onBackPressed();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else if (what == 5) {
                // Queued by musterReportInfo's one-second throttle; refreshData does the redraw.
                if (activityRef.get() != null) {
                    activityRef.get().refreshData(null);
                }
            } else if (what == 6) {
                if (activityRef.get() != null) {
                    activityRef.get().refreshData(null);
                }
            } else if (what != 4) {
                try {
                    if (what == 7 && activityRef.get().pointsMapView != null) {
                        activityRef.get().pointsMapView.moveCameraToDefault();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Order matters here. musterEvent and myReport must exist before the binding is filled.
     * initViews must run before loadMusterPoints and initListener, which use the views it finds.
     * musterHandler is created only after the first rows are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before the null check below, so a screen that finishes early
        // is still removed again in onDestroy.
        MusterEventDetailsActivity.eventListeners.add(this);
        MusterEventDetailsActivity.eventListeners.add(this);
        Constants.mContext = this;

        musterEvent = MusterEventDetailsActivity.musterEntity;
        musterLiveData.setValue(musterEvent);

        // With no summary to show, the details screen gets message 7 and this screen finishes
        // straight away.
        if (musterEvent == null) {
            if (MusterEventDetailsActivity.myHandler != null) {
                MusterEventDetailsActivity.myHandler.sendEmptyMessage(7);
            }
            finish();
            return;
        }

        // When getStartTime() is 0, the user's report is loaded from MusterReportUsersDao. If none
        // is stored, or for any other start time, a new record is built for Constants.shortNum
        // from the summary's end time, expire time and notice.
        if (musterEvent.getStartTime() == 0) {
            MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
            myReport = musterReportUsersDao.getMyReportedWithPoints(musterEvent.getEndTime(), musterEvent);
            if (myReport == null) {
                myReport = new MusterUser();
                myReport.setDepartmentId(Constants.shortNum);
                myReport.setReadTime(musterEvent.getEndTime());
                myReport.setReplyTime(musterEvent.getExpireTime());
                myReport.setMobile(musterEvent.getNotice());
            }
        } else {
            myReport = new MusterUser();
            myReport.setDepartmentId(Constants.shortNum);
            myReport.setReadTime(musterEvent.getEndTime());
            myReport.setReplyTime(musterEvent.getExpireTime());
            myReport.setMobile(musterEvent.getNotice());
        }

        // The layout is bound to the summary (slot 25), ChatActivity.currentGroup2 (slot 11), the
        // offline flag and myReport (slot 28).
        binding = DataBindingUtil.setContentView(this, R.layout.muster_manager_statics_activity);
        binding.setVariable(25, musterEvent);
        binding.setVariable(11, ChatActivity.currentGroup2);
        binding.setFlag(Constants.isOffline);
        binding.setVariable(28, myReport);
        // The handler object gets the current myReport and musterEvent. refreshData replaces it
        // with a new one built from the same fields.
        ManagerMusterStaticsActivityHandler handler = new ManagerMusterStaticsActivityHandler(this,myReport,musterEvent);
        binding.setHandler(handler);

        initViews(savedInstanceState);
        loadMusterPoints();
        musterHandler = new MyHandler(this);
        initListener();
    }

    /**
     * Finds the views and hides the tips, my-location icon and map-type icon until a drag expands
     * the drawer. Then it builds the map view with the saved state, the summary and the icons it
     * controls.
     */
    public void initViews(Bundle savedInstanceState) {
        statisticsPointView = findViewById(R.id.statics_muster_point_view);
        progressView = findViewById(R.id.progress_view);
        expandView = findViewById(R.id.expand_view);
        collapseView = findViewById(R.id.collapse_view);
        myDrawerView = findViewById(R.id.my_drawer_view);

        drawerIcon = findViewById(R.id.iv_drawer_icon);
        tipsView = findViewById(R.id.tips_view);
        tipsView.setVisibility(View.GONE);
        closeTipsIcon = findViewById(R.id.iv_close_tips);

        myLocationIcon = findViewById(R.id.iv_my_location);
        myLocationIcon.setVisibility(View.GONE);
        closeMapTypePopIcon = findViewById(R.id.iv_close_map_type_pop);
        selectMapTypeView = findViewById(R.id.select_map_type_view);
        selectMapTypeBgView = findViewById(R.id.select_map_type_bg_view);
        mapDefaultIcon = findViewById(R.id.iv_map_default);
        mapSatelliteIcon = findViewById(R.id.iv_map_satellite);

        mapDefaultIcon.setImageResource(R.mipmap.map_default);
        mapSatelliteIcon.setImageResource(R.mipmap.map_satellite_1);

        changeMapTypeIcon = findViewById(R.id.iv_change_map_type);
        changeMapTypeIcon.setVisibility(View.GONE);

        mapContentView = findViewById(R.id.map_content_view);
        // pointsMapView is created here and reached again through the lifecycle methods and
        // handler message 7.
        pointsMapView = new MusterPointsMapView(this, savedInstanceState, musterEvent,mapDefaultIcon,mapSatelliteIcon,myLocationIcon);
        closeTipsIcon = findViewById(R.id.iv_close_tips);
    }

    /**
     * Adds one row per muster point. When getStartTime() is 0, the reported count comes from
     * MusterUsersDao by point id and sign time. Otherwise it is the point's getUpdateTime(). An
     * empty point list adds no rows.
     */
    public void loadMusterPoints() {
        List<MusterPoint> musterPoints = musterEvent.getMusterPoints();
        for (int i = 0; i < musterPoints.size(); i++) {
            MusterPoint musterPoint = musterPoints.get(i);
            long reportedUserCount = 0;
            if (musterEvent.getStartTime() == 0) {
                MusterUsersDao musterUsersDao = new MusterUsersDao();
                reportedUserCount = musterUsersDao.getReportedCountByPoint(musterPoint.getPointId(), musterPoint.getSignTime());
            } else {
                reportedUserCount = musterPoint.getUpdateTime();
            }
            // Each row binds the point, the summary, the reported count, a MusterPointHolder and
            // its 1-based position.
            MusterPointHolder holder = new MusterPointHolder(this,musterPoint);
            View view = getLayoutInflater().inflate(R.layout.mmanage_point_item, null);
            ViewDataBinding pointBinding = DataBindingUtil.bind(view);
            pointBinding.setVariable(26,musterPoint);
            pointBinding.setVariable(25,musterEvent);
            pointBinding.setVariable(36,reportedUserCount);
            pointBinding.setVariable(8,holder);
            // The expression is evaluated left to right, so the numbers are added before the
            // string is joined. Example: i = 0 gives "1", not "01".
            pointBinding.setVariable(37,i+1+"");
            View splitView = view.findViewById(R.id.split_view);
            // Only the last row hides its divider. Example: with 3 points, the third row has no
            // split line.
            if(i == musterPoints.size()-1){
                splitView.setVisibility(View.GONE);
            }
            // This stores the point list back into the LiveData value, which is the same summary
            // object, on every pass.
            musterLiveData.getValue().setMusterPoints(musterPoints);
            // Tapping a row opens MusterReportedPointDetailsActivity with that point and the
            // summary as extras.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(MusterEventStaticsActivity.this, MusterReportedPointDetailsActivity.class);
                    myIntent.putExtra("musteringPointEntity", musterPoint);
                    myIntent.putExtra("musteringEntity", musterEvent);
                    startActivity(myIntent);
                }
            });
            statisticsPointView.addView(view);
        }

    }

    /**
     * Request number stored by showProgressView(int). A report response in MyHandler leaves the
     * screen only when its msgSeq equals this value. It is 0 until that method is called.
     */
    int pendingMsgSeq = 0;

    public void showProgressView() {
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores msgSeq so the matching response can hide the overlay and leave the screen.
     */
    public void showProgressView(int msgSeq) {
        pendingMsgSeq = msgSeq;
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the overlay was visible and has now been hidden. onBackPressed and
     * MyHandler use that to tell whether the overlay was showing.
     */
    public boolean dismissProgressView() {
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Attaches the drag listeners for expandView, collapseView and myDrawerView, and the click
     * listeners for the map-type popup and the tips. Each drag listener keeps its own gesture
     * state and ends by calling updateDrawerState.
     */
    public void initListener() {
        expandView.setOnTouchListener(new View.OnTouchListener() {

            // Gesture state for this listener only. downHeight holds the map height at
            // ACTION_DOWN, and moved records whether any ACTION_MOVE followed.
            boolean zoomOut = false;
            int downHeight = 0;
            float downY;
            float downRawY;
            float lastRawY;
            private float startTop;
            private float startHeight;
            private float endHeight;
            boolean moved = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // disY is the finger's vertical change since the last event, positive when moving
                // down. lastRawY is stored cut to an int. On ACTION_DOWN, disY is computed against
                // the previous gesture but is not used.
                float disY = event.getRawY() - lastRawY;
                lastRawY = (int) event.getRawY();
                Logger.log(TAG, "expand_view onTouch getAction=" + event.getAction() + "maxStretch=" + maxStretch + " minStretch=" + minStretch);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The bounds are read on the first touch, once layout has measured the
                        // views.
                        if (maxStretch == 0) {
                            maxStretch = myDrawerView.getHeight();
                            minStretch = expandView.getHeight();
                        }

                        downRawY = event.getRawY();
                        downY = event.getY();
                        ViewGroup.LayoutParams lpup = mapContentView.getLayoutParams();
                        downHeight = lpup.height;

                        zoomOut = false;
                        moved = false;
                        break;

                    // The new height is the current height plus disY, clamped to minStretch and
                    // maxStretch. Example: with min 200, max 1200 and height 300, disY 50 gives
                    // 350, while disY -150 gives 150, clamped to 200.
                    case MotionEvent.ACTION_MOVE:
                        //屏幕滑动
                        ViewGroup.LayoutParams lp = mapContentView.getLayoutParams();

                        float srcHeight = lp.height;
                        float destH = srcHeight + disY;
                        moved = true;

                        // zoomOut compares the height before this move with the height at
                        // ACTION_DOWN, so it reflects where the previous step left the map.
                        if (srcHeight >= downHeight) {
                            zoomOut = true;
                        } else {
                            zoomOut = false;
                        }
                        Logger.log(TAG, "zoomOut=" + zoomOut + " disY=" + disY + " maxStretch=" + maxStretch + " destH=" + destH);

                        if (destH > maxStretch) {
                            lp.height = (int) maxStretch;
                        } else if (destH < minStretch) {
                            lp.height = (int) minStretch;
                        } else {
                            lp.height = (int) destH;
                        }

                        mapContentView.setLayoutParams(lp);

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ViewGroup.LayoutParams lpUp = mapContentView.getLayoutParams();
                        int upHeight = lpUp.height;
                        Logger.log(TAG, "ACTION_CANCEL=" + Math.abs(upHeight - downHeight) + " downSrcHeght=" + downHeight + " upHeight=" + upHeight);

                        // A tap, or a drag whose end height is within 10 px of the start height,
                        // puts the map back to its starting height without changing state.
                        if (!moved || Math.abs(upHeight - downHeight) <= 10) {
                            lpUp.height = downHeight;
                            mapContentView.setLayoutParams(lpUp);
                            break;
                        }


                        Logger.log(TAG, "zoomOut=" + zoomOut + " my_drawer_view_status=" + drawerViewStatus);

                        // Expanded state: the map and the drawer both take maxStretch, the
                        // collapse icon and floor mode 1 are set, and the floor list is shown only
                        // if the map view reports it as shown.
                        if (zoomOut) {
                            lpUp.height = (int) maxStretch;
                            mapContentView.setLayoutParams(lpUp);
                            //展开myDrawerView
                            ViewGroup.LayoutParams params = myDrawerView.getLayoutParams();
                            params.height = (int) maxStretch;
                            myDrawerView.setLayoutParams(params);

                            drawerIcon.setImageResource(R.mipmap.muster_point_map_collapse_icon);
                            drawerViewStatus = 1;
                            if (pointsMapView != null) {
                                pointsMapView.setFloorViewMode(1);
                            }

                            expandView.setVisibility(View.GONE);
                            if (pointsMapView != null && pointsMapView.isFloorListShown()) {
                                pointsMapView.setFloorViewVisibility(View.VISIBLE);
                            }
                        } else {
                            lpUp.height = (int) minStretch;
                            mapContentView.setLayoutParams(lpUp);
                            drawerViewStatus = 0;
                            if (pointsMapView != null) {
                                pointsMapView.setFloorViewMode(0);
                            }
                            drawerIcon.setImageResource(R.mipmap.muster_point_map_expand_icon);

                            if (pointsMapView != null) {
                                pointsMapView.setFloorViewVisibility(View.GONE);
                            }

                            ViewGroup.LayoutParams params = myDrawerView.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            myDrawerView.setLayoutParams(params);
                        }
                        // Icon and tips visibility follow the drawerViewStatus just set.
                        updateDrawerState();

                        break;
                }

                return true;
            }
        });

        // Same gesture logic as expandView. Here disY is measured the other way and subtracted, so
        // the new height is still the current height plus the finger's downward movement.
        collapseView.setOnTouchListener(new View.OnTouchListener() {

            boolean zoomOut = false;
            int downHeight = 0;
            float downY;
            float downRawY;
            float lastRawY;
            private float startTop;
            private float startHeight;
            private float endHeight;
            boolean moved = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float disY = lastRawY - event.getRawY();
                lastRawY = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawY = event.getRawY();
                        downY = event.getY();
                        ViewGroup.LayoutParams lpup = mapContentView.getLayoutParams();
                        downHeight = lpup.height;
                        zoomOut = false;
                        moved = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        //屏幕滑动
                        ViewGroup.LayoutParams lp = mapContentView.getLayoutParams();

                        float srcHeight = lp.height;
                        float destH = srcHeight - disY;
                        moved = true;

                        if (srcHeight >= downHeight) {
                            zoomOut = true;
                        } else {
                            zoomOut = false;
                        }
                        Logger.log(TAG, "zoomOut=" + zoomOut + " disY=" + disY);

                        if (destH > maxStretch) {
                            lp.height = (int) maxStretch;
                        } else if (destH < minStretch) {
                            lp.height = (int) minStretch;
                        } else {
                            lp.height = (int) destH;
                        }

                        mapContentView.setLayoutParams(lp);

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ViewGroup.LayoutParams lpUp = mapContentView.getLayoutParams();
                        int upHeight = lpUp.height;
                        Logger.log(TAG, "ACTION_CANCEL=" + Math.abs(upHeight - downHeight) + " downSrcHeght=" + downHeight);

                        if (!moved || Math.abs(upHeight - downHeight) <= 10) {
                            lpUp.height = downHeight;
                            mapContentView.setLayoutParams(lpUp);
                            break;
                        }


                        Logger.log(TAG, "zoomOut=" + zoomOut + " my_drawer_view_status=" + drawerViewStatus);

                        if (zoomOut) {
                            lpUp.height = (int) maxStretch;
                            mapContentView.setLayoutParams(lpUp);

                            //展开myDrawerView
                            ViewGroup.LayoutParams params = myDrawerView.getLayoutParams();
                            params.height = (int) maxStretch;
                            myDrawerView.setLayoutParams(params);

                            drawerIcon.setImageResource(R.mipmap.muster_point_map_collapse_icon);

                            drawerViewStatus = 1;

                            expandView.setVisibility(View.GONE);

                            if (pointsMapView != null) {
                                pointsMapView.setFloorViewMode(1);
                            }

                            if (pointsMapView != null && pointsMapView.isFloorListShown()) {
                                pointsMapView.setFloorViewVisibility(View.VISIBLE);
                            }
                        } else {
                            if (pointsMapView != null) {
                                pointsMapView.setFloorViewMode(0);
                            }
                            lpUp.height = (int) minStretch;
                            mapContentView.setLayoutParams(lpUp);

                            drawerIcon.setImageResource(R.mipmap.muster_point_map_expand_icon);

                            drawerViewStatus = 0;

                            // Collapsing from this handle shows expandView again so the user can
                            // drag it back out.
                            expandView.setVisibility(View.VISIBLE);

                            if (pointsMapView != null) {
                                pointsMapView.setFloorViewVisibility(View.GONE);
                            }

                            ViewGroup.LayoutParams params = myDrawerView.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            myDrawerView.setLayoutParams(params);
                        }

                        updateDrawerState();

                        break;
                }

                return true;
            }
        });

        // Same gesture logic as collapseView, but it only takes part while the drawer is expanded.
        myDrawerView.setOnTouchListener(new View.OnTouchListener() {

            boolean zoomOut = false;
            int downHeight = 0;
            float downY;
            float downRawY;
            float lastRawY;
            private float startTop;
            private float startHeight;
            private float endHeight;
            boolean moved = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false while collapsed passes the touch on, so the drawer does not take
                // in-map gestures in that state.
                if (drawerViewStatus == 0) {
                    return false;
                }

                float disY = lastRawY - event.getRawY();
                lastRawY = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawY = event.getRawY();
                        downY = event.getY();
                        ViewGroup.LayoutParams lpup = mapContentView.getLayoutParams();
                        downHeight = lpup.height;
                        zoomOut = false;
                        moved = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        //屏幕滑动
                        ViewGroup.LayoutParams lp = mapContentView.getLayoutParams();

                        float srcHeight = lp.height;
                        float destH = srcHeight - disY;
                        moved = true;

                        if (srcHeight >= downHeight) {
                            zoomOut = true;
                        } else {
                            zoomOut = false;
                        }
                        Logger.log(TAG, "zoomOut=" + zoomOut + " disY=" + disY);

                        if (destH > maxStretch) {
                            lp.height = (int) maxStretch;
                        } else if (destH < minStretch) {
                            lp.height = (int) minStretch;
                        } else {
                            lp.height = (int) destH;
                        }

                        mapContentView.setLayoutParams(lp);

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ViewGroup.LayoutParams lpUp = mapContentView.getLayoutParams();
                        int upHeight = lpUp.height;
                        Logger.log(TAG, "ACTION_CANCEL=" + Math.abs(upHeight - downHeight) + " downSrcHeght=" + downHeight);

                        if (!moved || Math.abs(upHeight - downHeight) <= 10) {
                            lpUp.height = downHeight;
                            mapContentView.setLayoutParams(lpUp);
                            break;
                        }


                        Logger.log(TAG, "zoomOut=" + zoomOut + " my_drawer_view_status=" + drawerViewStatus);

                        if (zoomOut) {
                            lpUp.height = (int) maxStretch;
                            mapContentView.setLayoutParams(lpUp);

                            //展开myDrawerView
                            ViewGroup.LayoutParams params = myDrawerView.getLayoutParams();
                            params.height = (int) maxStretch;
                            myDrawerView.setLayoutParams(params);

                            drawerIcon.setImageResource(R.mipmap.muster_point_map_collapse_icon);

                            drawerViewStatus = 1;

                            expandView.setVisibility(View.GONE);

                            if (pointsMapView != null) {
                                pointsMapView.setFloorViewMode(1);
                            }

                            if (pointsMapView != null && pointsMapView.isFloorListShown()) {
                                pointsMapView.setFloorViewVisibility(View.VISIBLE);
                            }
                        } else {
                            if (pointsMapView != null) {
                                pointsMapView.setFloorViewMode(0);
                            }
                            lpUp.height = (int) minStretch;
                            mapContentView.setLayoutParams(lpUp);

                            drawerIcon.setImageResource(R.mipmap.muster_point_map_expand_icon);

                            drawerViewStatus = 0;

                            expandView.setVisibility(View.VISIBLE);

                            if (pointsMapView != null) {
                                pointsMapView.setFloorViewVisibility(View.GONE);
                            }

                            ViewGroup.LayoutParams params = myDrawerView.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            myDrawerView.setLayoutParams(params);
                        }

                        updateDrawerState();

                        break;
                }

                return true;
            }
        });

        // The map-type popup opens from the change-type icon. Tapping its background or its close
        // icon hides it, and so does a back press.
        changeMapTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapTypeView.setVisibility(View.VISIBLE);
            }
        });

        selectMapTypeBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapTypeView.setVisibility(View.GONE);
            }
        });

        closeMapTypePopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapTypeView.setVisibility(View.GONE);
            }
        });

        // Closing the tips clears tipsShown, so later expansions do not show them again.
        closeTipsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsShown = false;
                tipsView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The my-location icon is hidden in both states. Expanded shows the map-type icon and the tips
     * unless they were closed. Collapsed hides both. Any other status value changes nothing.
     */
    public void updateDrawerState() {
        if (drawerViewStatus == 1) {
            myLocationIcon.setVisibility(View.GONE);
            changeMapTypeIcon.setVisibility(View.VISIBLE);
            if (tipsShown) {
                tipsView.setVisibility(View.VISIBLE);
            }
        } else if (drawerViewStatus == 0) {
            myLocationIcon.setVisibility(View.GONE);
            changeMapTypeIcon.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws on the main thread. A model belonging to the current user first copies its reply
     * time into the summary's expire time and into myReport. Then the summary, myReport and a new
     * handler object are rebound and every point row is rebuilt. Example: with 4 points, the 4 old
     * rows are removed and 4 new ones are inflated with fresh counts.
     */
    public void refreshData(final MusterUser model) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (model != null && model.getDepartmentId() == Constants.shortNum) {
                    musterEvent.setExpireTime(model.getReplyTime());
                    myReport.setReplyTime(model.getReplyTime());
                }
                musterLiveData.setValue(musterEvent);
                binding.setSummary(musterEvent);
                binding.setVariable(28, myReport);

                binding.setVariable(25, musterEvent);
                ManagerMusterStaticsActivityHandler handler = new ManagerMusterStaticsActivityHandler(MusterEventStaticsActivity.this, myReport, musterEvent);
                binding.setHandler(handler);
                statisticsPointView.removeAllViews();
                loadMusterPoints();
            }
        });
    }

    /**
     * Only request 1 with result code 1 is handled. Its "reportedMusterUserEntity" extra is
     * applied through updateMyReport.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);

        if (requestCode == 1) {
            if (resultCode == 1) {
                MusterUser model = (MusterUser) data.getSerializableExtra("reportedMusterUserEntity");
                updateMyReport(model);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For the current user's report, the reply time is copied into the summary's expire time and
     * last check time, and into myReport's reply and push times. The layout then binds reportUser
     * itself in slot 28 and the new summary. The point rows are not rebuilt here.
     */
    public void updateMyReport(MusterUser reportUser) {
        Logger.log(TAG, "updateMyReport");
        if (reportUser.getDepartmentId() == Constants.shortNum) {
            musterEvent.setExpireTime(reportUser.getReplyTime());
            musterEvent.setLastCheckTime(reportUser.getReplyTime());
            if (myReport != null) {
                myReport.setReplyTime(reportUser.getReplyTime());
                myReport.setPushTime(reportUser.getReplyTime());
            }
        }

        musterLiveData.setValue(musterEvent);

        binding.setSummary(musterEvent);
        binding.setVariable(28,reportUser);
    }

    /**
     * Makes this the current context and rebinds the summary, chat group and report, printing any
     * error. The map view is resumed before super.onResume, and the screen finishes if
     * Constants.isActive is false.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;

        try {
            binding.setVariable(25,musterEvent);
            binding.setVariable(11,ChatActivity.currentGroup2);
            binding.setVariable(28,myReport);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pointsMapView != null)
            pointsMapView.onResume();

        super.onResume();

        if (!Constants.isActive) {
            finish();
        }
    }

    /**
     * A back press closes, in this order and one per press, the progress overlay and then the
     * map-type popup. Only when neither is showing does it send message 7 to the details screen
     * and leave.
     */
    @Override
    public void onBackPressed() {
        if (dismissProgressView()) {
            return;
        }

        if (selectMapTypeView != null && selectMapTypeView.getVisibility() == View.VISIBLE) {
            selectMapTypeView.setVisibility(View.GONE);
            return;
        }

        if (MusterEventDetailsActivity.myHandler != null) {
            MusterEventDetailsActivity.myHandler.sendEmptyMessage(7);
        }
        super.onBackPressed();
    }

    /**
     * Acts only on request 1 with results, and only when the summary's getStartTime() is 0. If
     * every permission was granted, it offers the location settings when location is off and
     * starts the location service once, guarded by MyApplication.relTimeLocationStarted. Otherwise
     * it may offer the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.log(TAG, "onRequestPermissionsResult");

        if (grantResults.length > 0 && requestCode == 1 && musterEvent != null && musterEvent.getStartTime() == 0) {
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            if (isAllGranted) {
                if (!Constants.isLocationEnabled()) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setMessageRes(R.string.open_gps_info);
                    builder.setTitleRes(R.string.gps_dialog_title);
                    builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 1);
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
                    // The dialog cannot be dismissed by back or an outside touch, so the user must
                    // pick one of its two buttons.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                try {
                    // The flag is set before restarting, so a later grant does not restart the
                    // service again. Any error is swallowed.
                    if (!MyApplication.relTimeLocationStarted) {
                        MyApplication.relTimeLocationStarted = true;
                        MyApplication.getInstance().restartLocationService();
                    }
                } catch (Exception ex) {
                }
            } else {
                // These hold whether Android would show a rationale for each permission, which is
                // false after a permanent denial. The dialog appears when either one is false.
                boolean hasFineLocationPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean hasCoarseLocationPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

                if (!hasFineLocationPermission || !hasCoarseLocationPermission) {
                    final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setMessageRes(R.string.permission_request_info5);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.open_gps_button,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Logger.log(TAG, "startActivity 1");
                                        Intent intent = new Intent();
                                        // The app details page is opened in a new task, using the
                                        // app's own package URI.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        Logger.log(TAG, "startActivity 2");
                                    } catch (Exception ex) {
                                        Logger.log(TAG, "startActivity error=" + ex.toString());
                                        ex.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButtonRes(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.buildAlertDialog().show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    /**
     * The map view is paused before the activity's own pause.
     */
    @Override
    protected void onPause() {
        if (pointsMapView != null) {
            pointsMapView.onPause();
        }

        super.onPause();
    }

    /**
     * The map view is destroyed, and this activity leaves the listener list so muster events no
     * longer reach it.
     */
    @Override
    protected void onDestroy() {
        if (pointsMapView != null)
            pointsMapView.onDestroy();

        MusterEventDetailsActivity.eventListeners.remove(this);
        MusterEventDetailsActivity.eventListeners.remove(this);

        super.onDestroy();
    }
}
