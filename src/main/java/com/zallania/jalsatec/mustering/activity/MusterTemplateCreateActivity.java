/*
 * Creates a muster plan, or shows an existing one read-only, with an editable list of muster
 * points. onCreate builds the plan, either new with the current group's id or taken from the
 * intent with its points numbered. It wraps the plan in a LiveData and inflates the layout, then
 * adds one bound row per point. Each row's binding is stored in bindingMap under the point's
 * signTime. Tapping a row opens MusterPointEditActivity with request code 1, and onActivityResult
 * either appends the returned point or copies its fields into the matching one. Two callbacks
 * enable the create button only while the plan has at least one point and a non-blank subject.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusteringTemplateCreateBinding;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempPointHandlerListener;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class MusterTemplateCreateActivity extends BaseAppCompatActivity {
    EditText subjectEdit;
    MusterPlan template;
    TextView privateInfoView;
    TextView createView;
    LinearLayout pointLayout;
    MutableLiveData<MusterPlan> templateLiveData = new MutableLiveData<>();
    View progressView;
    private String logTag = MusterTemplateCreateActivity.class.getSimpleName();
    /**
     * Last signTime handed out; signTime serves as this screen's key for points, and loaded points
     * take 1..n.
     */
    int pointCounter = 0;
    MusteringTemplateCreateBinding binding;
    /**
     * Maps signTime as a string to the row binding, so an edited point can refresh its existing
     * row.
     */
    Map<String, ViewDataBinding> bindingMap = new HashMap<>();
    LinearLayout scrollContentLayout;
    public static ActivityHandler activityHandler;
    WeakReference<MusterTemplateCreateActivity> activityRef;
    ScrollView scrollView;
    /**
     * Read from the "isViewMusterTemplate" extra; hides delete buttons and sizes the scroll view
     * to its content.
     */
    boolean viewOnly = false;

    // Moves the cursor of the subject field to the start once the screen is shown
    private static class ActivityHandler extends Handler {
        /**
         * A weak reference, so a pending delayed message does not keep a finished activity in
         * memory.
         */
        private WeakReference<MusterTemplateCreateActivity> activityRef;

        public ActivityHandler(MusterTemplateCreateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // onCreate sends message 1 with a 200 ms delay after the rows are added.
            if (msg.what == 1) {
                activityRef.get().subjectEdit.setSelection(0);
            }
            super.handleMessage(msg);
        }
    }

    public void hideProgress(){
        progressView.setVisibility(View.GONE);
    }

    /**
     * Returns true only when it hid the progress view, letting onBackPressed use the back press
     * for that instead of leaving.
     */
    public boolean hideProgressIfVisible(){
        if(progressView.getVisibility() == View.VISIBLE){
            progressView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Builds one row per point in the plan; called once from onCreate after initView has found
     * pointLayout.
     */
    public void addPointViews(){
        List<MusterPoint> points = templateLiveData.getValue().getMusterPoints();
        for(int i = 0; i <  points.size(); i++){
            final MusterPoint point = points.get(i);
            new CreateTempPointHandlerListener(this, point);
            // Inflated with no parent; the row is attached by addView at the end of the loop.
            View pointView = getLayoutInflater().inflate(R.layout.mustering_point_edit_view, null);
            ViewDataBinding dataBinding = DataBindingUtil.bind(pointView);
            dataBinding.setVariable(26, point);
            // Keyed by signTime, for example signTime 3 gives "3", the same key onActivityResult
            // uses to find this binding.
            bindingMap.put(point.getSignTime() + "", dataBinding);
            templateLiveData.getValue().setMusterPoints(points);
            LinearLayout delLay = pointView.findViewById(R.id.lay_delete_option);
            if(viewOnly){
                delLay.setVisibility(View.GONE);
            }else{
                delLay.setVisibility(View.VISIBLE);
            }
            // Deleting removes the row and the point, stores the list back and rebinds the plan so
            // the layout reflects the shorter list.
            delLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pointLayout.removeView(pointView);
                    points.remove(point);
                    templateLiveData.getValue().setMusterPoints(points);
                    binding.setVariable(20, templateLiveData.getValue());
                }
            });
            // Sends both the plan and the point; the edited point comes back with result code 1 to
            // onActivityResult.
            pointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MusterTemplateCreateActivity.this, MusterPointEditActivity.class);
                    intent.putExtra("musterTemplateEntity", template);
                    intent.putExtra("musteringPointEntity", point);
                    startActivityForResult(intent, 1);
                }
            });
            pointLayout.addView(pointView);
        }
    }

    public void showProgress(){
        progressView.setVisibility(View.VISIBLE);
    }

    public void initView(){
        privateInfoView = findViewById(R.id.tv_switch_private_template_info);
        pointLayout = findViewById(R.id.pointLinearLayout);
        createView = findViewById(R.id.tv_create);
        progressView = findViewById(R.id.progress_view);
        subjectEdit = findViewById(R.id.et_muster_subject);
        scrollContentLayout = findViewById(R.id.scroll_content_view);
        // Starts the layout listener only in view-only mode.
        scrollView = findViewById(com.google.maps.android.R.id.scrollView);
        if(viewOnly){
            scrollContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the resize runs once, on the first layout pass when the
                    // content height is known.
                    scrollContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = scrollContentLayout.getMeasuredHeight();
                    ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                    // Sets the scroll view as tall as its content: content measured at 1200 px
                    // gives a 1200 px scroll view.
                    layoutParams.height = height;
                    scrollView.requestLayout();
                    Logger.log(logTag, "onGlobalLayout height=" +height);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 1 with result code 1; any other combination falls straight
        // through to the superclass.
        if (requestCode == 1) {
            if(resultCode == 1){
                MusterPoint musterPoint = (MusterPoint) data.getSerializableExtra("musteringPointEntity");
                List<MusterPoint> points = templateLiveData.getValue().getMusterPoints();
                Logger.log(logTag, "getPointName=" + musterPoint.getName() + " getInformation=" +musterPoint.getInformation()
                + " getMusterPointId=" +musterPoint.getSignTime());
                // A returned signTime of 0 marks a new point; any other value names an existing
                // one.
                if(musterPoint.getSignTime() == 0) {
                    // With three loaded points, pointCounter is 3, so this point gets 4, existing
                    // points are renumbered 0..2 and it gets sortIndex 3.
                    musterPoint.setSignTime(++pointCounter);
                    for(int j = 0; j < points.size(); j++){
                        points.get(j).setSortIndex(j);
                    }
                    musterPoint.setSortIndex(points.size());
                    points.add(musterPoint);
                    // Built the same way as the rows in addPointViews, so new and loaded points
                    // behave alike.
                    final View pointView = getLayoutInflater().inflate(R.layout.mustering_point_edit_view, null);
                    ViewDataBinding dataBinding = DataBindingUtil.bind(pointView);
                    dataBinding.setVariable(26, musterPoint);
                    bindingMap.put(musterPoint.getSignTime() + "", dataBinding);

                    templateLiveData.getValue().setMusterPoints(points);
                    binding.setVariable(20, templateLiveData.getValue());
                    final MusterPoint point = musterPoint;
                    LinearLayout delLay = pointView.findViewById(R.id.lay_delete_option);
                    if(viewOnly){
                        delLay.setVisibility(View.GONE);
                    }else{
                        delLay.setVisibility(View.VISIBLE);
                    }
                    delLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pointLayout.removeView(pointView);
                            points.remove(point);
                            templateLiveData.getValue().setMusterPoints(points);
                            binding.setVariable(20, templateLiveData.getValue());
                        }
                    });

                    pointView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MusterTemplateCreateActivity.this, MusterPointEditActivity.class);
                            intent.putExtra("musteringPointEntity", point);
                            intent.putExtra("musterTemplateEntity", template);
                            startActivityForResult(intent, 1);
                        }
                    });
                    pointLayout.addView(pointView);
                }else{
                    // Finds the point by signTime and copies the edited fields onto it; its own
                    // signTime and sortIndex stay as they were.
                    for(int i = 0; i <points.size(); i++ ){
                        if(points.get(i).getSignTime() == musterPoint.getSignTime()){
                            new CreateTempPointHandlerListener(this, musterPoint);
                            points.get(i).setAddress(musterPoint.getAddress());
                            points.get(i).setLatitude(musterPoint.getLatitude());
                            points.get(i).setLongitude(musterPoint.getLongitude());
                            points.get(i).setFloor(musterPoint.getFloor());
                            points.get(i).setName(musterPoint.getName());
                            points.get(i).setInformation(musterPoint.getInformation());
                            points.get(i).setPictures(musterPoint.getPictures());
                            points.get(i).setExtraInfo(musterPoint.getExtraInfo());
                            ViewDataBinding dataBinding = bindingMap.get(musterPoint.getSignTime() + "");
                            if(dataBinding != null){
                                // Rebinds the existing row to the returned object so the row shows
                                // the edits without being inflated again.
                                dataBinding.setVariable(26, musterPoint);
                            }
                            template.setMusterPoints(points);
                            // Setting the LiveData value triggers the onChanged observer, which
                            // re-checks the create button.
                            templateLiveData.setValue(template);
                            binding.setVariable(20, templateLiveData.getValue());
                            break;
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if(hideProgressIfVisible()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The template gets the current group's id only when it is new; a template from the intent
        // replaces it entirely.
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        template = new MusterPlan();
        template.setGroupId(ChatActivity.currentGroup2.getGroupId());
        Intent intent = getIntent();
        viewOnly = intent.getBooleanExtra("isViewMusterTemplate", false);
        if(getIntent().hasExtra("musterTemplateEntity")){
            template = (MusterPlan) getIntent().getSerializableExtra("musterTemplateEntity");
            List<MusterPoint> points = template.getMusterPoints();
            // Gives loaded points signTime 1..n and sortIndex 0..n-1, leaving pointCounter at n.
            for(int i =0; i < points.size(); i++){
                pointCounter ++;
                points.get(i).setSignTime(pointCounter);
                points.get(i).setSortIndex(i);
            }
        }
        template.setChecked(viewOnly);
        templateLiveData.setValue(template);
        // Runs whenever an observable property of the plan changes, such as the subject, and
        // recomputes the create button and the privacy text.
        templateLiveData.getValue().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                Logger.log(logTag, "entityMutableLiveData onPropertyChanged");
                // Both callbacks are registered before initView finds the views, so they check for
                // null first.
                if(createView != null){
                    if(template.getMusterPoints().size() == 0 || template.getSubject().trim().equals("")){
                        createView.setTextColor(getResources().getColor(R.color.gray));
                        createView.setEnabled(false);
                    }else{
                        createView.setEnabled(true);
                        createView.setTextColor(getResources().getColor(R.color.blue));
                    }
                }
                if(privateInfoView != null){
                    // Only a flag value of 1 selects the first text; any other value selects the
                    // second.
                    if(template.getPrivateEditFlag() ==1){
                        privateInfoView.setText(R.string.muster_str15);
                    }else{
                        privateInfoView.setText(R.string.CheckInTypeEditActivity_str15);
                    }
                }
            }
        });
        templateLiveData.observe(this, new Observer<MusterPlan>() {
            @Override
            public void onChanged(MusterPlan musterPlanEntity) {
                Logger.log(logTag, "entityMutableLiveData onChanged");
                if(createView != null){
                    if(musterPlanEntity.getMusterPoints().size() == 0 || musterPlanEntity.getSubject().trim().equals("")){
                        createView.setTextColor(getResources().getColor(R.color.gray));
                        createView.setEnabled(false);
                    }else{
                        createView.setEnabled(true);
                        createView.setTextColor(getResources().getColor(R.color.blue));
                    }
                }
            }
        });
        // The content view must be set before initView, and initView before the handler listener,
        // which is given progressView.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_mustering_template_create);
        initView();
        binding.setVariable(20, templateLiveData.getValue());
        CreateTempHandlerListener handlerListener = new CreateTempHandlerListener(this, templateLiveData, progressView);
        binding.setHandlerListener(handlerListener);
        activityHandler = new ActivityHandler(this);
        addPointViews();
        // The cursor move is delayed 200 ms so it happens after the rows are added and the field
        // is laid out.
        activityHandler.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    protected void onResume() {
        Constants.mContext = MusterTemplateCreateActivity.this;
        super.onResume();
        // Closes the screen on resume whenever the shared Constants.isActive flag is false.
        if (!Constants.isActive) {
            finish();
        }

    }
}
