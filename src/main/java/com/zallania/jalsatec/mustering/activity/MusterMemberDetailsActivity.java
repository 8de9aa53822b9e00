/*
 * Shows one member's mustering details for a muster event and lets the user pick a muster point
 * for that member. onCreate reads a MusterSummary and a MusterUser from the launching Intent,
 * resolves the member's current point name, binds both to the layout and builds one row per point
 * in populatePoints. Tapping a row writes that point's signTime into the member's pushTime and
 * posts it through musterUserLiveData, whose observer rebinds the header. Report results arrive
 * through the MusterEventListener callbacks, onActivityResult and the static MyHandler; each one
 * merges its data into the same musterUser object and rebinds it. The activity joins
 * MusterEventDetailsActivity.eventListeners in onCreate and leaves it in onDestroy.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterMemberDetailsBinding;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import listener.MusterEventListener;
import logging.Logger;

public class MusterMemberDetailsActivity extends BaseAppCompatActivity implements MusterEventListener {


    /**
     * Holds the member shown on screen. Each setValue triggers the observer registered at the end
     * of onCreate, which rebinds the header. LiveData requires setValue on the main thread, and
     * the tap listener and onActivityResult both call it from there.
     */
    MutableLiveData<MusterUser> musterUserLiveData = new MutableLiveData();
    final String TAG = "MusterMemberDetailsActivity";


    /**
     * Both come from Intent extras in onCreate and are changed in place by the callbacks below.
     * musteringEntity supplies the point list, and incoming muster_id values are compared with its
     * getEndTime().
     */
    MusterSummary musteringEntity;
    MusterUser musterUser;

    MusterMemberDetailsBinding binding;

    View progressView;
    /**
     * Public and static, so it can be reached without an activity reference. Each onCreate
     * replaces it with a handler that refers weakly to the newest instance.
     */
    public static MyHandler handler;
    LinearLayout pointListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        // While registered, this activity receives the listener callbacks below; onDestroy removes
        // the registration.
        MusterEventDetailsActivity.eventListeners.add(this);
        handler = new MyHandler(this);

        // Both extras are required: the point loop below dereferences musteringEntity and
        // musterUser without null checks.
        musteringEntity = (MusterSummary) this.getIntent().getSerializableExtra("musteringEntity");
        musterUser = (MusterUser) this.getIntent().getSerializableExtra("musterUserEntity");

        // Resolves the member's current point. The first point whose signTime equals the member's
        // replyTime gives its name, which is stored through setMobile. When nothing matches, the
        // mobile value from the Intent stays.
        List<MusterPoint> points = musteringEntity.getMusterPoints();
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).getSignTime() == musterUser.getReplyTime()) {
                musterUser.setMobile(points.get(i).getName());
                break;
            }
        }

        // The LiveData is seeded before the observer is attached. The observer receives this value
        // once it becomes active, so the same member is bound a second time.
        musterUserLiveData.setValue(musterUser);
        // The binding has to be created before findViewById looks up views in this layout. It must
        // also exist before populatePoints, which looks up tv_submit and muster_point_view.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_muster_member_details);
        progressView = findViewById(R.id.progress_view);
        binding.setMusterEvent(musteringEntity);
        binding.setMusterMember(musterUser);
        // The handler receives the same progressView, LiveData and summary objects that this
        // activity uses, not separate copies.
        MusterMemberDetailsActivityEventHandler eventHandler = new MusterMemberDetailsActivityEventHandler(MusterMemberDetailsActivity.this,
                progressView, musterUserLiveData, musteringEntity);
        binding.setEventHandler(eventHandler);
        pointListView = (LinearLayout) findViewById(R.id.muster_point_view);
        populatePoints();

        musterUserLiveData.observe(this, new Observer<MusterUser>() {
            @Override
            public void onChanged(MusterUser musterUser) {
                Logger.log(TAG, "observe onChanged");
                binding.setMusterMember(musterUser);
            }
        });
    }
    TextView submitView;
    /**
     * Row bindings keyed by the point's signTime as a string, so a tap can refresh every row. Two
     * points with the same signTime share one key, and only the later row stays in the map.
     */
    Map<String, ViewDataBinding> itemBindings = new HashMap<>();

    /**
     * Inflates one row per muster point and appends it to pointListView. It is called once, from
     * onCreate, and each call appends to the container without clearing it first.
     */
    public void populatePoints() {
        List<MusterPoint> points = musteringEntity.getMusterPoints();
        submitView = (TextView) findViewById(R.id.tv_submit);
        // Submit starts enabled when the member already has a replyTime or a pushTime above zero.
        // For example, replyTime 0 with pushTime 1200 enables it through the second branch, while
        // both at 0 leave it disabled in the grey colour until a row is chosen.
        if (musterUser != null && musterUser.getReplyTime() > 0) {
            submitView.setEnabled(true);
            submitView.setTextColor(Color.parseColor("#0599E9"));
        } else if (musterUser != null && musterUser.getPushTime() > 0) {
            submitView.setEnabled(true);
            submitView.setTextColor(Color.parseColor("#0599E9"));
        } else {
            submitView.setEnabled(false);
            submitView.setTextColor(Color.parseColor("#BFBFBF"));
        }
        for (int i = 0; i < points.size(); i++) {
            final MusterPoint point = points.get(i);
            MusterPointHolder pointHolder = new MusterPointHolder(MusterMemberDetailsActivity.this, point);
            View view = this.getLayoutInflater().inflate(R.layout.muster_users_point_item, null);
            // ViewDataBinding exposes only setVariable, so the row's point, member and holder are
            // set by numeric ids. The member id used here is the one refreshed on every tap below.
            ViewDataBinding itemBinding = DataBindingUtil.bind(view);
            itemBinding.setVariable(26, point);
            itemBinding.setVariable(47, musterUser);
            itemBinding.setVariable(8, pointHolder);
            ImageView muster_option = (ImageView) view.findViewById(R.id.iv_muster_option);
            GroupEntity entity = MusterEventDetailsActivity.groupEntity;
            // At revision 0 only the member matching Constants.shortNum may pick a point
            if (entity != null && entity.getRevision() == 0) {
                // The selector is hidden only when the group is at revision 0 and the departmentId
                // differs. With a null group or any other revision, every row keeps its selector.
                long departmentId = musterUser.getDepartmentId();
                if (departmentId != Constants.shortNum) {
                    muster_option.setVisibility(View.GONE);
                }
            }
            //取到引用
            View point_left_view = view.findViewById(R.id.point_left_view);
            View split_view = view.findViewById(R.id.split_view);
            // Hides the divider under the final row only; with three points, only index 2 loses
            // it.
            if (i == points.size() - 1) {
                split_view.setVisibility(View.GONE);
            }
            // Checks the row whose signTime equals the member's pushTime and enables submit. For
            // example, pushTime 42 checks the point with signTime 42, and every other row gets the
            // unchecked image.
            if (musterUser.getPushTime() == point.getSignTime()) {
                muster_option.setImageResource(R.mipmap.radio_btn_check);
                submitView.setEnabled(true);
                submitView.setTextColor(Color.parseColor("#0599E9"));
            } else {
                muster_option.setImageResource(R.mipmap.radio_btn_no_check);
            }
            itemBindings.put(point.getSignTime() + "", itemBinding);
            point_left_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap makes this point the member's selection. pushTime takes the point's
                    // signTime, the LiveData update rebinds the header, and every stored row
                    // binding receives the member again so its bound expressions re-read pushTime.
                    musterUser.setPushTime(point.getSignTime());
                    musterUserLiveData.setValue(musterUser);
                    // Any exception while refreshing rows is printed and swallowed, so submit is
                    // still enabled after the loop.
                    try {
                        Iterator<String> iterator = itemBindings.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            ViewDataBinding itemBinding = itemBindings.get(key);
                            itemBinding.setVariable(47, musterUser);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    submitView.setEnabled(true);
                    submitView.setTextColor(Color.parseColor("#0599E9"));

                }
            });

            pointListView.addView(view);
        }
    }

    /**
     * Records which submission the spinner is waiting for. MyHandler leaves the page only when a
     * result arrives carrying this same msgSeq.
     */
    public void showProgressView(int msgSeq) {
        pendingSeq = msgSeq;
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when it actually hid a visible spinner. onBackPressed and MyHandler both
     * use the result to tell whether a wait was in progress.
     */
    public boolean hideProgressView() {
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Zero until showProgressView is first called. A later call overwrites it, so only the newest
     * submission's result can close the page.
     */
    int pendingSeq = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Only requestCode 1 with resultCode 1 is handled; any other pair goes straight to the
        // superclass call. In the handled case, data must hold a MusterUser under
        // reportedMusterUserEntity.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1:
                        MusterUser reportedMusterUserEntity = (MusterUser) data.getSerializableExtra("reportedMusterUserEntity");
                        musterUser.setSignState(reportedMusterUserEntity.getSignState());
                        musterUser.setSendTime(reportedMusterUserEntity.getSendTime());
                        musterUser.setReplyTime(reportedMusterUserEntity.getReplyTime());
                        musterUser.setLocationTime(reportedMusterUserEntity.getLocationTime());
                        musterUser.setAddress(reportedMusterUserEntity.getAddress());
                        // pushTime is taken from the reported replyTime, so the selected point
                        // follows the report.
                        musterUser.setPushTime(reportedMusterUserEntity.getReplyTime());

                        // Same lookup as in onCreate: the point whose signTime matches the new
                        // replyTime supplies the name stored through setMobile.
                        List<MusterPoint> points = musteringEntity.getMusterPoints();
                        for (int index = 0; index < points.size(); ++index) {
                            MusterPoint _point = points.get(index);
                            if (_point.getSignTime() == musterUser.getReplyTime()) {
                                musterUser.setMobile(_point.getName());
                                break;
                            }
                        }
                        musterUserLiveData.setValue(musterUser);
                        Logger.log(TAG, "onActivityResult getReportPointId=" + reportedMusterUserEntity.getReplyTime());
                        // Sets binding variable 22 directly, in addition to the LiveData post
                        // above, whose observer calls setMusterMember.
                        binding.setVariable(22, musterUser);
                        break;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // If the spinner is visible, it is hidden and the back press is consumed; only the next
        // press leaves the activity.
        if (hideProgressView()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        MusterEventDetailsActivity.eventListeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Points Constants.mContext back at this activity on every resume. If Constants.isActive
        // is false, the activity finishes at once.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            this.finish();
        }
    }

    @Override
    public void musterUserListUpdate() {

    }

    @Override
    public void eventStart(String json) {

    }

    @Override
    public void eventEnd(String json) {
        try {
            // Finishes only when the ended muster's muster_id equals musteringEntity.getEndTime(),
            // and the finish is posted through runOnUiThread. Malformed JSON or a missing
            // muster_id is printed and ignored.
            JSONObject jsonObject = new JSONObject(new String(json).trim());
            long muster_id = jsonObject.getLong("muster_id");
            if (musteringEntity != null && muster_id == musteringEntity.getEndTime()) {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        MusterMemberDetailsActivity.this.finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void musterReportInfo(String json_) {
        Logger.log(TAG, "musterReportInfo");
        try {
            String json = new String(json_);
            JSONObject jsonObject = new JSONObject(json);
            long group_id = jsonObject.getLong("group_id");
            long reported_member_num = jsonObject.getLong("reported_member_num");
            long version = jsonObject.getLong("version");
            JSONObject report = jsonObject.getJSONObject("report");
            long muster_id = report.getLong("muster_id");
            long point_id = report.getLong("muster_point_id");
            String name = report.getString("muster_point_name");
            long report_time = report.getLong("report_time");
            if (jsonObject.has("member")) {
                MusterUser musterUserEntity = new MusterUser();
                musterUserEntity = new MusterUser();
                musterUserEntity.setConfirmTime(group_id);
                musterUserEntity.setReadTime(muster_id);
                musterUserEntity.setMobile(name);
                musterUserEntity.setReplyTime(point_id);
                musterUserEntity.setSendTime(report_time);
                musterUserEntity.setCreateTime(version);
                JSONObject object = jsonObject.getJSONObject("member");
                if (object.has("member_id")) {
                    long departmentId = object.getLong("member_id");
                    musterUserEntity.setDepartmentId(departmentId);
                }
                if (object.has("member_name")) {
                    String departmentName = object.getString("member_name");
                }
                long report_by_user_id = 0;
                if (object.has("report_by_member_id")) {
                    report_by_user_id = object.getLong("report_by_member_id");
                    musterUserEntity.setLocationTime(report_by_user_id);
                }
                String report_by_user_name = "";
                if (object.has("report_by_member_name")) {
                    report_by_user_name = object.getString("report_by_member_name");
                    musterUserEntity.setAddress(report_by_user_name);
                }

                // With report_users present, each listed id is checked against the shown member's
                // departmentId. For example, ids 5 and 9 with departmentId 9 match on the second
                // entry. The loop does not stop at a match, so a repeated id applies the update
                // again.
                if (object.has("report_users")) {
                    List<MusterUser> list = new ArrayList<>();
                    JSONArray array = object.getJSONArray("report_users");
                    for (int index = 0; index < array.length(); ++index) {
                        JSONObject reportObj = array.getJSONObject(index);
                        String name_ = reportObj.getString("name");
                        long id = reportObj.getLong("id");
                        int member_type = reportObj.getInt("member_type");
                        MusterUser entity = new MusterUser();
                        entity.setType(member_type);
                        entity.setDepartmentId(id);
                        entity.setConfirmTime(group_id);
                        entity.setReadTime(muster_id);
                        entity.setMobile(name);
                        entity.setReplyTime(point_id);
                        entity.setSendTime(report_time);
                        entity.setCreateTime(version);
                        entity.setLocationTime(report_by_user_id);
                        entity.setAddress(report_by_user_name);
                        list.add(entity);

                        // The fields, including pushTime, are updated on the calling thread, and
                        // signState is reset to 0. The rebind and the enabling of submit are
                        // posted to the UI thread.
                        if (entity.getDepartmentId() == musterUser.getDepartmentId()) {
                            musterUser.setMobile(name);
                            musterUser.setReplyTime(point_id);
                            musterUser.setPushTime(point_id);
                            musterUser.setSendTime(report_time);
                            musterUser.setCreateTime(version);
                            musterUser.setLocationTime(report_by_user_id);
                            musterUser.setAddress(report_by_user_name);
                            musterUser.setSignState(0);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    binding.setMusterMember(musterUser);
                                    submitView.setEnabled(true);
                                    submitView.setTextColor(Color.parseColor("#0599E9"));
                                }
                            });
                        }
                    }
                } else if (musterUserEntity.getDepartmentId() == musterUser.getDepartmentId()) {
                    musterUser.setMobile(name);
                    musterUser.setReplyTime(point_id);
                    musterUser.setPushTime(point_id);
                    musterUser.setSendTime(report_time);
                    musterUser.setCreateTime(version);
                    musterUser.setLocationTime(report_by_user_id);
                    musterUser.setAddress(report_by_user_name);
                    musterUser.setSignState(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.setMusterMember(musterUser);
                            submitView.setEnabled(true);
                            submitView.setTextColor(Color.parseColor("#0599E9"));
                        }
                    });
                }
            }

        } catch (Exception e) {
            Logger.log(TAG, "musterReportInfo error=" + e.toString());
        }
    }

    @Override
    public void musterReportRes(String json_) {
        Logger.log(TAG, "musterReportRes");
        try {
            String json = new String(json_);
            JSONObject jsonObject = new JSONObject(json);
            int result = jsonObject.getInt("result");
            String result_desc = null;
            try {
                result_desc = jsonObject.getString("result_desc");
            } catch (Exception e) {
            }
            long group_id = jsonObject.getLong("group_id");
            long report_id = jsonObject.getLong("report_id");
            long muster_id = 0;
            long point_id = 0;
            long report_time = 0;
            if (result == 1) {
                JSONObject report = jsonObject.getJSONObject("report");
                muster_id = report.getLong("muster_id");
                report_time = jsonObject.getLong("report_time");
                point_id = report.getLong("muster_point_id");
                long report_by_user_id = report.getLong("report_by_user_id");
                String report_by_user_name = report.getString("report_by_user_name");
                JSONArray report_users = report.getJSONArray("report_users");

                int index = 0;
                MusterUser entity = null;
                List<MusterUser> list = new ArrayList<>();
                for (index = 0; index < report_users.length(); ++index) {
                    JSONObject reportObj = report_users.getJSONObject(index);
                    long id = reportObj.getLong("id");
                    int member_type = reportObj.getInt("member_type");
                    String name = reportObj.getString("name");
                    entity = new MusterUser();
                    entity.setDepartmentId(id);
                    entity.setType(member_type);
                    entity.setConfirmTime(group_id);
                    entity.setReadTime(muster_id);
                    entity.setSendTime(report_time);
                    entity.setReplyTime(point_id);
                    entity.setLocationTime(report_by_user_id);
                    entity.setAddress(report_by_user_name);
                    list.add(entity);
                    // For the matching entry, the fields are set on the calling thread. The
                    // point-name lookup against the new replyTime and the rebind run later on the
                    // UI thread.
                    if (entity.getDepartmentId() == musterUser.getDepartmentId()) {
                        musterUser.setReplyTime(point_id);
                        musterUser.setSendTime(report_time);
                        musterUser.setLocationTime(report_by_user_id);
                        musterUser.setAddress(report_by_user_name);
                        musterUser.setSignState(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<MusterPoint> points = musteringEntity.getMusterPoints();
                                for (int index = 0; index < points.size(); ++index) {
                                    MusterPoint _point = points.get(index);
                                    if (_point.getSignTime() == musterUser.getReplyTime()) {
                                        musterUser.setMobile(_point.getName());
                                        break;
                                    }
                                }
                                binding.setMusterMember(musterUser);
                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            Logger.log(TAG, "musterReportRes error=" + e.toString());
        }
    }

    @Override
    public void offlineSubmit(MusterUser musterUser_) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (musterUser_ != null) {
                    if (musterUser_.getDepartmentId() == musterUser.getDepartmentId()) {

                        musterUser.setMobile(musterUser_.getMobile());
                        musterUser.setReplyTime(musterUser_.getReplyTime());
                        musterUser.setSendTime(musterUser_.getSendTime());
                        musterUser.setLocationTime(musterUser_.getLocationTime());
                        musterUser.setAddress(musterUser_.getAddress());
                        musterUser.setSignState(musterUser_.getSignState());
                        binding.setMusterMember(musterUser);
                    }
                }
            }
        });

    }

    @Override
    public void offlineSubmit(List<MusterUser> musterUsers) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int index = 0; index < musterUsers.size(); ++index) {
                    MusterUser musterUser_ = musterUsers.get(index);
                    if (musterUser_ != null) {
                        if (musterUser_.getDepartmentId() == musterUser.getDepartmentId()) {

                            musterUser.setMobile(musterUser_.getMobile());
                            musterUser.setReplyTime(musterUser_.getReplyTime());
                            musterUser.setSendTime(musterUser_.getSendTime());
                            musterUser.setLocationTime(musterUser_.getLocationTime());
                            musterUser.setAddress(musterUser_.getAddress());
                            musterUser.setSignState(musterUser_.getSignState());

                            binding.setMusterMember(musterUser);
                            break;
                        }
                    }
                }

            }
        });
    }

    @Override
    public void offlineChanged() {
        if (MusterMemberDetailsActivity.this.isFinishing()) {
            return;
        }
        this.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Receives submission results as Messages. It holds the activity through a WeakReference, so a
     * queued message does not keep a destroyed activity reachable.
     */
    public static class MyHandler extends android.os.Handler {
        private WeakReference<MusterMemberDetailsActivity> activityRef;

        public MyHandler(MusterMemberDetailsActivity activity) {
            activityRef = new WeakReference<MusterMemberDetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is processed. The Bundle carries the JSON under jsonData and the
            // sequence under msgSeq; Bundle.getInt returns 0 when msgSeq is absent.
            if (msg.what == 1) {
                try {
                    String jsonReport = msg.getData().getString("jsonData");
                    JSONObject jsonObject = new JSONObject(jsonReport);
                    int result = jsonObject.getInt("result");
                    int msgSeq = msg.getData().getInt("msgSeq");

                    String result_desc = null;
                    try {
                        result_desc = jsonObject.getString("result_desc");
                    } catch (Exception e) {
                    }
                    long group_id = jsonObject.getLong("group_id");
                    long report_id = jsonObject.getLong("report_id");
                    long muster_id = 0;
                    long point_id = 0;
                    long report_time = 0;
                    if (result == 1) {
                        JSONObject report = jsonObject.getJSONObject("report");
                        muster_id = report.getLong("muster_id");
                        report_time = jsonObject.getLong("report_time");
                        point_id = report.getLong("muster_point_id");
                        // The result is applied only when muster_id equals the summary's
                        // getEndTime(). The point name comes from the point whose signTime equals
                        // muster_point_id, and stays empty when no point matches.
                        if (activityRef.get().musteringEntity.getEndTime() == muster_id) {
                            String pointName = "";
                            List<MusterPoint> points = activityRef.get().musteringEntity.getMusterPoints();
                            for (int index = 0; index < points.size(); ++index) {
                                MusterPoint _point = points.get(index);
                                if (_point.getSignTime() == point_id) {
                                    pointName = _point.getName();
                                    break;
                                }
                            }
                            activityRef.get().musterUser.setMobile(pointName);

                            activityRef.get().musterUser.setReplyTime(point_id);
                            activityRef.get().musterUser.setSendTime(report_time);
                            // locationTime is set to Constants.shortNum here, not to a value from
                            // the JSON.
                            activityRef.get().musterUser.setLocationTime(Constants.shortNum);
                            activityRef.get().binding.setVariable(25, activityRef.get().musteringEntity);
                            // Leave the page once the pending submission with this sequence is confirmed
                            if(activityRef.get().pendingSeq==msgSeq&&activityRef.get().hideProgressView()){
                                // hideProgressView has already hidden the spinner, so
                                // onBackPressed falls through to super and leaves the page. For
                                // example, showProgressView(7) followed by a result with msgSeq 7
                                // closes the page, while msgSeq 6 only updates the member and
                                // leaves the spinner showing.
                                activityRef.get().onBackPressed();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    }
}
