/*
 * Shows one muster member's report screen: it reads the muster summary, the member and an
 * isMyReport flag from the launching intent, binds them to the layout, and inflates one row per
 * muster point. Tapping a row sets the member's push time to that point's sign time and rebinds
 * the member into every row through bindingMap. The activity adds itself to
 * MusterEventDetailsActivity.eventListeners in onCreate and removes itself in onDestroy; between
 * the two, report and event messages reach it through the listener methods, which push view
 * changes through runOnUiThread. When a successful report response names this member while the
 * progress view is showing, the updated member goes back as result code 1 and the screen closes.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterMemberSubmitBinding;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import listener.MusterEventListener;
import logging.Logger;

public class MusterMemberSubmitActivity extends BaseAppCompatActivity implements MusterEventListener {
    MusterMemberSubmitBinding binding;
    MusterSummary musteringEntity;
    MusterUser musterUserEntity;

    LinearLayout musterPointView;
    View progressView;

    /**
     * Static, so each onCreate replaces it with a handler for the newest instance; the handler
     * holds its activity only through a WeakReference, so it does not keep a destroyed activity
     * reachable.
     */
    public static MyHandler uiHandler;
    WeakReference<MusterMemberSubmitActivity> activityRef;
    final String className = "MusterMemberSubmitActivity";

    public static class MyHandler extends Handler {
        private WeakReference<MusterMemberSubmitActivity> activityRef;

        public MyHandler(MusterMemberSubmitActivity activity) {
            activityRef = new WeakReference<MusterMemberSubmitActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else in onCreate, so the static field always points at a handler
        // for this instance once the screen exists.
        uiHandler = new MyHandler(this);

        // Shared global context, set again in onResume so it follows whichever screen is in front.
        Constants.mContext = this;
        // Registration makes this activity receive the muster listener callbacks; onDestroy
        // removes it, so the two calls must stay paired.
        MusterEventDetailsActivity.eventListeners.add(this);
        // Both entities must be present in the intent: addMusterPointViews and the report handlers
        // dereference them without null checks.
        musteringEntity = (MusterSummary) getIntent().getSerializableExtra("musteringEntity");
        musterUserEntity = (MusterUser) getIntent().getSerializableExtra("musterUserEntity");
        // Defaults to false when the extra is missing, which leaves the submit action disabled
        // below.
        isMyReport = getIntent().getBooleanExtra("isMyReport", false);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_muster_member_submit);
        binding.setMusterEvent(musteringEntity);

        binding.setSubmitEnabled(isMyReport);
        binding.setMusterMember(musterUserEntity);

        // The event handler gets the same summary and member objects, so changes made through it
        // and through this activity's listener methods act on one member instance.
        SubmitActivityEventHandler eventHandler = new SubmitActivityEventHandler(this, musteringEntity, musterUserEntity);

        binding.setEventHandler(eventHandler);

        progressView = findViewById(R.id.progress_view);
        musterPointView = findViewById(R.id.muster_point_view);
        // Must run after the member, the summary and musterPointView are set, since it reads all
        // three.
        addMusterPointViews();
    }

    boolean isMyReport = false;

    /**
     * Stores the index passed to showProgressView.
     */
    int position = 0;

    /**
     * Returns true only when the progress view was visible and has just been hidden;
     * musterReportRes uses this to tell whether a submission from this screen is waiting for its
     * reply.
     */
    public boolean hideProgressView() {
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Row bindings keyed by the point's sign time as text; two points with the same sign time
     * share one key, so only the later row's binding is kept.
     */
    Map<String, ViewDataBinding> bindingMap = new HashMap<>();

    /**
     * Builds one row per muster point in list order and appends it to musterPointView; an empty
     * point list leaves the container empty.
     */
    public void addMusterPointViews() {
        List<MusterPoint> musterPointList = musteringEntity.getMusterPoints();
        for (int i = 0; i < musterPointList.size(); i++) {
            final MusterPoint point = musterPointList.get(i);
            MusterPointHolder musterPointHolder = new MusterPointHolder(this, point);
            // Inflated without a parent, so the row gets its layout parameters only when addView
            // attaches it.
            View view = this.getLayoutInflater().inflate(R.layout.muster_users_point_item, null);
            ViewDataBinding binding = DataBindingUtil.bind(view);
            // binding variable ids: 26 = muster point, 47 = muster member, 8 = holder
            binding.setVariable(26, point);
            binding.setVariable(47, musterUserEntity);
            binding.setVariable(8, musterPointHolder);
            ImageView ivOption = view.findViewById(R.id.iv_muster_option);
            View pointLeftView = view.findViewById(R.id.point_left_view);
            View splitView = view.findViewById(R.id.split_view);
            // Only the last row hides its divider; with three points, the row at i = 2 does.
            if (i == musterPointList.size() - 1) {
                splitView.setVisibility(View.GONE);
            }
            // The radio image is chosen once, at inflation: a member whose push time is 5 gets the
            // checked image only on the row whose point has sign time 5.
            if (musterUserEntity.getPushTime() == point.getSignTime()) {
                ivOption.setImageResource(R.mipmap.radio_btn_check);
            } else {
                ivOption.setImageResource(R.mipmap.radio_btn_no_check);
            }

            bindingMap.put("" + point.getSignTime(), binding);
            // The click target is the row's left view, not the whole row.
            pointLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the selection into the shared member object, then sets it on every
                    // row binding again so each row re-evaluates its bound expressions against the
                    // new push time.
                    musterUserEntity.setPushTime(point.getSignTime());
                    try {
                        for (String key : bindingMap.keySet()) {
                            bindingMap.get(key).setVariable(47, musterUserEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            musterPointView.addView(view);
        }
    }

    @Override
    public void musterUserListUpdate() {

    }

    /**
     * Handles a pushed report notice: group_id, reported_member_num, version and the report
     * object's four fields are all required, and a missing one throws into the catch, which only
     * logs, so the member stays unchanged. Nothing is applied unless the message has a "member"
     * object.
     */
    @Override
    public void musterReportInfo(String xmppmsg) {
        Logger.log(className, "musterReportInfo");
        JSONObject musterReportInfoJson = null;
        try {
            musterReportInfoJson = new JSONObject(new String(xmppmsg));
            long group_id = musterReportInfoJson.getLong("group_id");
            long reported_member_num = musterReportInfoJson.getLong("reported_member_num");
            long event_last_update_time = musterReportInfoJson.getLong("version");
            JSONObject reportJson = musterReportInfoJson.getJSONObject("report");
            long muster_id = reportJson.getLong("muster_id");
            long muster_point_id = reportJson.getLong("muster_point_id");
            String muster_point_name = reportJson.getString("muster_point_name");
            long report_time = reportJson.getLong("report_time");
            if (musterReportInfoJson.has("member")) {
                new MusterUser();
                // Carries the report's values in the fields named by these setters, such as the
                // point name in mobile and the point id in reply time.
                MusterUser musterMemberUser = new MusterUser();
                musterMemberUser.setConfirmTime(group_id);
                musterMemberUser.setReadTime(muster_id);
                musterMemberUser.setMobile(muster_point_name);
                musterMemberUser.setReplyTime(muster_point_id);
                musterMemberUser.setSendTime(report_time);
                musterMemberUser.setCreateTime(event_last_update_time);
                JSONObject memberJson = musterReportInfoJson.getJSONObject("member");
                if (memberJson.has("member_id")) {
                    musterMemberUser.setDepartmentId(memberJson.getLong("member_id"));
                }
                if (memberJson.has("member_name")) {
                    String member_name = memberJson.getString("member_name");
                }
                // Defaults of 0 and an empty name when the reporter fields are absent; the same
                // values are then copied into every listed user and into the member.
                long report_by_member_id = 0;
                if (memberJson.has("report_by_member_id")) {
                    report_by_member_id = memberJson.getLong("report_by_member_id");
                    musterMemberUser.setLocationTime(report_by_member_id);
                }
                String report_by_member_name = "";
                if (memberJson.has("report_by_member_name")) {
                    report_by_member_name = memberJson.getString("report_by_member_name");
                    musterMemberUser.setAddress(report_by_member_name);
                }
                // With a report_users list, each entry is compared with this screen's member by
                // department id; a match copies point name, point id, report time, version and
                // reporter into the member and rebinds it on the UI thread.
                if (memberJson.has("report_users")) {
                    List<MusterUser> musterUserList = new ArrayList<>();
                    JSONArray musterUsersListJsonArray = memberJson.getJSONArray("report_users");
                    for (int i = 0; i < musterUsersListJsonArray.length(); i++) {
                        JSONObject musterUserObj = musterUsersListJsonArray.getJSONObject(i);
                        String name = musterUserObj.getString("name");
                        long id = musterUserObj.getLong("id");
                        int member_type = musterUserObj.getInt("member_type");
                        MusterUser mmUser = new MusterUser();
                        mmUser.setType(member_type);
                        mmUser.setDepartmentId(id);
                        mmUser.setConfirmTime(group_id);
                        mmUser.setReadTime(muster_id);
                        mmUser.setMobile(muster_point_name);
                        mmUser.setReplyTime(muster_point_id);
                        mmUser.setSendTime(report_time);
                        mmUser.setCreateTime(event_last_update_time);
                        mmUser.setLocationTime(report_by_member_id);
                        mmUser.setAddress(report_by_member_name);
                        musterUserList.add(mmUser);
                        if (mmUser.getDepartmentId() == musterUserEntity.getDepartmentId()) {
                            musterUserEntity.setMobile(muster_point_name);
                            musterUserEntity.setReplyTime(muster_point_id);
                            musterUserEntity.setSendTime(report_time);
                            musterUserEntity.setCreateTime(event_last_update_time);
                            musterUserEntity.setLocationTime(report_by_member_id);
                            musterUserEntity.setAddress(report_by_member_name);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    binding.setMusterMember(musterUserEntity);
                                }
                            });
                        }
                    }
                } else {
                    // Without a list, the member object itself is compared; its department id
                    // comes from member_id when that key is present.
                    if (musterMemberUser.getDepartmentId() == musterUserEntity.getDepartmentId()) {
                        musterUserEntity.setMobile(muster_point_name);
                        musterUserEntity.setReplyTime(muster_point_id);
                        musterUserEntity.setSendTime(report_time);
                        musterUserEntity.setCreateTime(event_last_update_time);
                        musterUserEntity.setLocationTime(report_by_member_id);
                        musterUserEntity.setAddress(report_by_member_name);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.setMusterMember(musterUserEntity);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(className, "musterReportInfo error=" + e.toString());
        }
    }

    @Override
    public void offlineSubmit(MusterUser userView) {

    }

    @Override
    public void offlineSubmit(List<MusterUser> list) {

    }

    /**
     * Handles the reply to a report submission: result, group_id and report_id are required, and
     * only result 1 reaches the update below.
     */
    @Override
    public void musterReportRes(String xmppmsg) {
        Logger.log(className, "musterReportRes");
        try {
            String JSONObj = new String(xmppmsg);
            JSONObject json = new JSONObject(JSONObj);

            int result = json.getInt("result");
            // Read in its own try so a missing result_desc does not abort the reply.
            try {
                json.getString("result_desc");
            } catch (Exception e) {
            }
            long groupId = json.getLong("group_id");
            long fromReport_id = json.getLong("report_id");
            if (result == 1) {
                JSONObject reportJson = json.getJSONObject("report");
                long muster_id = reportJson.getLong("muster_id");
                // The report time is read from the top-level message, while the other report
                // fields come from the nested report object.
                long reportTime = json.getLong("report_time");
                long muster_point_id = reportJson.getLong("muster_point_id");

                long report_by_user_id = reportJson.getLong("report_by_user_id");
                String report_by_user_name = reportJson.getString("report_by_user_name");
                JSONArray reported_users = reportJson.getJSONArray("report_users");
                List<MusterUser> reportUserList = new ArrayList<>();
                for (int i = 0; i < reported_users.length(); i++) {
                    JSONObject curUserJson = reported_users.getJSONObject(i);
                    long id = curUserJson.getLong("id");
                    int member_type = curUserJson.getInt("member_type");
                    String name = curUserJson.getString("name");
                    MusterUser musterUser = new MusterUser();
                    musterUser.setDepartmentId(id);
                    musterUser.setType(member_type);
                    musterUser.setConfirmTime(groupId);
                    musterUser.setReadTime(muster_id);
                    musterUser.setSendTime(reportTime);
                    musterUser.setReplyTime(muster_point_id);
                    musterUser.setLocationTime(report_by_user_id);
                    musterUser.setAddress(report_by_user_name);
                    reportUserList.add(musterUser);
                    // Only the listed user whose department id equals this member's updates the
                    // screen; other entries are only collected into the local list.
                    if (musterUser.getDepartmentId() == musterUserEntity.getDepartmentId()) {
                        musterUserEntity.setReplyTime(muster_point_id);
                        musterUserEntity.setSendTime(reportTime);
                        musterUserEntity.setLocationTime(report_by_user_id);
                        musterUserEntity.setAddress(report_by_user_name);

                        // Runs on the UI thread: finds the point whose sign time equals the new
                        // reply time and stores its name as the member's mobile. For example,
                        // point id 7 matches the point with sign time 7; with no match, mobile
                        // keeps its previous value.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<MusterPoint> musterPointList = musteringEntity.getMusterPoints();
                                for (int j = 0; j < musterPointList.size(); j++) {
                                    if (musterPointList.get(j).getSignTime() == musterUserEntity.getReplyTime()) {
                                        musterUserEntity.setMobile(musterPointList.get(j).getName());
                                        break;
                                    }
                                }
                                binding.setMusterMember(musterUserEntity);
                                // Result and close happen only if the progress view was showing,
                                // so a reply that arrives with no submission waiting here just
                                // refreshes the bound member.
                                if (hideProgressView()) {
                                    Intent intent = new Intent();
                                    intent.putExtra("reportedMusterUserEntity", musterUserEntity);
                                    MusterMemberSubmitActivity.this.setResult(1, intent);
                                    onBackPressed();
                                }
                            }
                        });
                    }
                }

            }
        } catch (Exception e) {
            Logger.log(className, "musterReportRes error=" + e.toString());
        }
    }

    @Override
    public void eventStart(String xmppmsg) {

    }

    /**
     * Reads muster_id from the trimmed message and finishes on the UI thread when it equals the
     * summary's end time; a null summary or any parse error leaves the screen open.
     */
    @Override
    public void eventEnd(String xmppmsg) {
        JSONObject json;
        try {
            json = new JSONObject(new String(xmppmsg).trim());
            long muster_id = json.getLong("muster_id");
            if (musteringEntity != null && muster_id == musteringEntity.getEndTime()) {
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
    public void offlineChanged() {

    }

    /**
     * Records the given position and shows the progress view that hideProgressView later checks.
     */
    public void showProgressView(int position) {
        this.position = position;
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        MusterEventDetailsActivity.eventListeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Each return to the foreground sets the shared context again, and the screen closes
        // itself when Constants.isActive is false.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            this.finish();
        }
    }

}
