/*
 * Builds and submits a muster event: the plan comes from a "musterTemplateEntity" intent extra or
 * starts as a new MusterPlan, and each of its points is shown as an inflated, data-bound row with
 * edit and delete actions. Rows are edited or created through MusterPointEditActivity (request
 * code 1), and template extras are applied with request code 2. The plan is held in
 * musterLiveData, and both a data-binding property callback and a LiveData observer enable the
 * start button only when the plan has at least one point and a non-blank subject. The static
 * MyHandler takes a JSON result in a message with what == 1, records the resulting message in
 * shared static maps, handlers and the database, then closes the screen or shows an error dialog.
 * A global layout listener installed in onResume tracks whether the soft keyboard is showing.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.StartMusterEventBinding;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.activity.CheckInTypeListActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempPointHandlerListener;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.StartMusterActivityEventHandler;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import listener.MusterEventListener;
import logging.DebugLog;
import logging.Logger;

public class StartMusterEventActivity extends BaseAppCompatActivity implements MusterEventListener {

    /**
     * Tag used for every Logger and Log call in the activity, except the layout listener and
     * MyHandler, which log under their own tag.
     */
    final String logTag = "StartMusterEventActivity";
    /**
     * Binding for the whole screen; variable slot 20 is set to the current plan after every change
     * so the layout re-reads the plan's fields.
     */
    StartMusterEventBinding viewBinding;

    /**
     * Main UI
     */
    LinearLayout pointLayout;

    /** loading view */
    View progressView;

    /**
     * Start button whose enabled state and colour the two plan callbacks in onCreate set.
     */
    TextView startButton;

    /**
     * Replaced by a new MyHandler on every onCreate, so it always targets the most recently
     * created instance; it is static so it can be reached without a reference to the activity.
     */
    public static MyHandler handler;

    WeakReference<StartMusterEventActivity> activityRef;

    /**
     *  Muster LiveData
     */
    MusterPlan musterEvent;
    /**
     * Holds the one MusterPlan being edited; after onCreate it is the same object as musterEvent,
     * and every row and callback reads the plan through getValue().
     */
    MutableLiveData<MusterPlan> musterLiveData = new MutableLiveData<>();
    /*********************************************** Muster LiveData End*****************************************/


    /**
     * Muster Plan Template Request Code
     */
    public final int templateRequestCode = 2;

    Map<String, String> pointValues = new HashMap<>();
    /**
     * Row bindings keyed by the point id as a string. Rows for brand-new points are stored while
     * their id is still 0, so they share the key "0"; onActivityResult only looks up non-zero ids.
     */
    Map<String, ViewDataBinding> pointBindings = new HashMap<>();

    /**
     * Running sequence passed to setSignTime. Template points get 1..n in onCreate, and each new
     * point continues from there, e.g. a 3-point template gives 1, 2, 3 and the next added point
     * gets 4.
     */
    int pointCounter = 0;

    /**
     * Mirrors keyboard visibility as measured by the layout listener. toggleSoftInput flips the
     * current state, so this flag must be checked first, or a call made while the keyboard is
     * hidden would open it.
     */
    boolean keyboardHidden = true;
    /**
     * Stops onResume from adding a second global layout listener each time the activity resumes.
     */
    boolean layoutListenerAdded = false;

    /**
     * Hides the keyboard if the flag says it is showing, then hides the progress overlay.
     */
    public void closeInputAndProgress(){
        //隐藏弹出框和进度条
        if(!keyboardHidden){
            // The flag is set before toggling so a repeated call cannot toggle the keyboard back
            // open before the layout listener reports again.
            keyboardHidden = true;
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
        }
        hideProgressView();
    }

    /**
     * Same keyboard step as closeInputAndProgress, but leaves the progress overlay alone.
     */
    public void hideKeyboard(){
        if(!keyboardHidden){
            keyboardHidden = true;
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
        }
    }

    /**
     * Returns true only when it actually hid the overlay, which lets onBackPressed use the first
     * back press to dismiss the overlay.
     */
    public boolean hideProgressView(){
        if(progressView.getVisibility() == View.VISIBLE){
            progressView.setVisibility(View.GONE);
            return true;
        }else
            return false;
    }

    /**
     * Called once from onCreate to build a row for each point already in the plan, in list order.
     * Each row binds its point into slot 26, is stored in pointBindings, and gets a delete and an
     * edit handler. getMusterPoints() must not return null, because size() is called on it.
     */
    public void addPointViews(){
        List<MusterPoint> points = musterLiveData.getValue().getMusterPoints();
        for(int i = 0; i < points.size(); i++){
            MusterPoint point = points.get(i);
            // The listener object is created and not kept; any effect comes from its constructor.
            new CreateTempPointHandlerListener(this, point);
            // Inflated with no parent, so the row takes its layout parameters only when it is
            // added to pointLayout below.
            View pointView = getLayoutInflater().inflate(R.layout.mustering_point_edit_view, null);
            ViewDataBinding pointViewBinding = DataBindingUtil.bind(pointView);
            pointViewBinding.setVariable(26, point);
            pointBindings.put("" + point.getPointId(), pointViewBinding);

            musterLiveData.getValue().setMusterPoints(points);

            LinearLayout deleteOption = pointView.findViewById(R.id.lay_delete_option);
            deleteOption.setVisibility(View.VISIBLE);
            // Delete removes the row view and this point from the plan's own list (the captured
            // points), then rebinds slot 20 so the plan's dependent views and the button state
            // update.
            deleteOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pointLayout.removeView(pointView);
                    points.remove(point);
                    musterLiveData.getValue().setMusterPoints(points);
                    viewBinding.setVariable(20, musterLiveData.getValue());
                }
            });

            // On a tap, the row looks the point up again by id in the current list rather than
            // using the captured object, so the editor receives whatever entry the list now holds.
            // The result returns through onActivityResult with request code 1.
            pointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<MusterPoint> points = musterLiveData.getValue().getMusterPoints();
                    for(int i = 0; i < points.size(); i++){
                        if(points.get(i).getPointId() == point.getPointId()){
                            MusterPoint selectedPoint = points.get(i);
                            Intent intent = new Intent(StartMusterEventActivity.this, MusterPointEditActivity.class);
                            intent.putExtra("musteringPointEntity", selectedPoint);
                            startActivityForResult(intent, 1);
                            break;
                        }
                    }
                }
            });
            pointLayout.addView(pointView);
        }
    }

    public void showProgressView(){
        progressView.setVisibility(View.VISIBLE);
    }
    /**
     * Must run after setContentView, because it looks up views in the inflated layout.
     */
    public void initView(){
        pointLayout = (LinearLayout)findViewById(R.id.pointLinearLayout);

        startButton = (TextView)findViewById(R.id.tv_start);
    }

    /**
     * Request 1 with result 1 returns an edited or new point, and request 2 with result 1 returns
     * a template. Any other pair only reaches super. For those two pairs, data must be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1 && resultCode == 1){
            // An extra passed through an Intent is deserialized into a new object, so it is never
            // the instance held in the plan's list. That is why existing points are updated field
            // by field below.
            MusterPoint point = (MusterPoint)data.getSerializableExtra("musteringPointEntity");
            List<MusterPoint> points = musterLiveData.getValue().getMusterPoints();

            Logger.log(logTag, "getPointName=" + point.getName() + " getInformation=" + point.getInformation());
            // Id 0 marks a point created in the editor. Example: with 2 points and pointCounter 2,
            // the new point gets signTime 3 and sortIndex 2, and is appended last.
            if(point.getPointId() == 0){
                pointCounter++;
                point.setSignTime(pointCounter);
                point.setSortIndex(points.size());

                points.add(point);

                View pointView = getLayoutInflater().inflate(R.layout.mustering_point_edit_view, null);

                ViewDataBinding pointViewBinding = DataBindingUtil.bind(pointView);
                pointViewBinding.setVariable(26, point);
                // Stored under the key "0" while the point is still unsaved; see pointBindings.
                pointBindings.put("" + point.getPointId(), pointViewBinding);

                musterLiveData.getValue().setMusterPoints(points);
                viewBinding.setVariable(20, musterLiveData.getValue());
                LinearLayout deleteOption = pointView.findViewById(R.id.lay_delete_option);
                deleteOption.setVisibility(View.VISIBLE);
                // Same delete behaviour as rows built in addPointViews, acting on the captured
                // list and point.
                deleteOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pointLayout.removeView(pointView);
                        points.remove(point);
                        musterLiveData.getValue().setMusterPoints(points);
                        viewBinding.setVariable(20, musterLiveData.getValue());
                    }
                });

                pointView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<MusterPoint> points = musterLiveData.getValue().getMusterPoints();
                        for(int i = 0; i < points.size(); i++){
                            if(points.get(i).getPointId() == point.getPointId()){
                                MusterPoint selectedPoint = points.get(i);
                                Intent intent = new Intent(StartMusterEventActivity.this, MusterPointEditActivity.class);
                                intent.putExtra("musteringPointEntity", selectedPoint);
                                startActivityForResult(intent, 1);
                                break;
                            }
                        }
                    }
                });
                pointLayout.addView(pointView);
            }else{
                // Finds the list entry with the same id and copies the editable fields onto it. If
                // no entry matches, nothing changes.
                for(int i = 0; i < points.size(); i++){
                    if(points.get(i).getPointId() == point.getPointId()){
                        new CreateTempPointHandlerListener(this, point);
                        points.get(i).setAddress(point.getAddress());
                        points.get(i).setLatitude(point.getLatitude());
                        points.get(i).setLongitude(point.getLongitude());
                        points.get(i).setFloor(point.getFloor());
                        points.get(i).setName(point.getName());
                        points.get(i).setInformation(point.getInformation());
                        points.get(i).setPictures(point.getPictures());
                        points.get(i).setExtraInfo(point.getExtraInfo());

                        // If the point has a row, its binding is rebound to the returned copy; the
                        // list keeps the original object with the copied values.
                        ViewDataBinding pointViewBinding = pointBindings.get("" + point.getPointId());
                        if(pointViewBinding != null)
                            pointViewBinding.setVariable(26, point);
                        musterLiveData.getValue().setMusterPoints(points);
                        viewBinding.setVariable(20, musterLiveData.getValue());
                        break;
                    }
                }
            }
        }else if(requestCode == 2 && resultCode == 1){
            // Only the template's extras are taken; the current subject and points are kept.
            MusterPlan plan = (MusterPlan)data.getSerializableExtra("musterTemplateEntity");
            if(plan != null && musterLiveData.getValue() != null){
                musterLiveData.getValue().setExtras(plan.getExtras());
                viewBinding.setVariable(20, musterLiveData.getValue());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first back press hides the keyboard if it is showing. If the progress overlay was
     * visible, that press only hides it; otherwise the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        //隐藏软键盘
        if(!keyboardHidden){
            keyboardHidden = true;
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
        }

        if(hideProgressView())
            return;

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MyHandler reads this shared context to decide how to route an incoming message, so it is
        // reset here and again in onResume.
        Constants.mContext = this;

        // Template points are renumbered, so signTime runs 1..n and sortIndex runs 0..n-1 in list
        // order, whatever values the template carried.
        if(getIntent().hasExtra("musterTemplateEntity")){
            musterEvent = (MusterPlan)getIntent().getSerializableExtra("musterTemplateEntity");
            List<MusterPoint> points = musterEvent.getMusterPoints();
            for(int i = 0; i < points.size(); i++){
                pointCounter++;
                points.get(i).setSignTime(pointCounter);
                points.get(i).setSortIndex(i);
            }
        }else{
            musterEvent = new MusterPlan();
        }
        // The value is set before the layout is bound, because binding, addPointViews and both
        // callbacks read it through getValue().
        musterLiveData.setValue(musterEvent);

        viewBinding = DataBindingUtil.setContentView(this, R.layout.activity_start_muster_event);
        initView();
        progressView = findViewById(R.id.progress_view);
        // This local variable has the same name as the static field but only feeds the binding's
        // event handler, which shares the progress view and the LiveData.
        StartMusterActivityEventHandler handler = new StartMusterActivityEventHandler(this, progressView, musterLiveData);
        viewBinding.setEventHandler(handler);
        viewBinding.setVariable(20, musterLiveData.getValue());

        //为New point章节下的子元素动态添加View
        addPointViews();

        // Fires when the plan object itself reports a property change, which setValue on the
        // LiveData does not cause. It recomputes the button state and rebinds slot 20. A null
        // subject would throw on trim().
        musterLiveData.getValue().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                Logger.log(logTag, "addOnPropertyChangedCallback");
                if(startButton != null){
                    // Disabled when there are no points or the subject is blank, e.g. a subject of
                    // "  " with two points still disables the button.
                    if(musterLiveData.getValue().getMusterPoints().size() == 0 || musterLiveData.getValue().getSubject().trim().equals("")){
                        startButton.setTextColor(getResources().getColor(R.color.gray));
                        startButton.setEnabled(false);
                    }
                    else{
                        startButton.setEnabled(true);
                        startButton.setTextColor(getResources().getColor(R.color.blue));
                    }
                }
                viewBinding.setVariable(20, musterLiveData.getValue());
            }
        });

        // A LiveData observer is called when a value is set and also when the activity becomes
        // active with a value already present. That second case gives the button its initial state
        // when the screen first starts.
        musterLiveData.observe(this, new Observer<MusterPlan>() {
            @Override
            public void onChanged(MusterPlan musterBasic) {
                Log.i(logTag, "observe onChanged");
                if(startButton != null){
                    if(musterBasic.getMusterPoints().size() == 0 || musterBasic.getSubject().trim().equals("")){
                        startButton.setTextColor(getResources().getColor(R.color.gray));
                        startButton.setEnabled(false);
                    }
                    else{
                        startButton.setEnabled(true);
                        startButton.setTextColor(getResources().getColor(R.color.blue));
                    }
                }
            }
        });

        // Assigned last, after the views exist, because MyHandler reaches progressView through the
        // activity.
        StartMusterEventActivity.handler = new MyHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the shared listener list so the list does not keep it after
        // destruction.
        MusterEventDetailsActivity.eventListeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        // Compares the visible window frame with the decor height after each layout to tell
        // whether the keyboard is showing.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // Example: a visible frame of 1200 px over a decor height of 2000 px gives 0.6, so
                // the keyboard counts as shown; anything above 0.8 counts as hidden.
                double rate = (double) (r.bottom - r.top) / decorView.getHeight();
                if ( rate > 0.8) {
                    keyboardHidden = true;
                } else {
                    keyboardHidden = false;
                }
                Logger.log("alexchen", "isHidden=" + keyboardHidden);
            }
        });
        }

        Constants.mContext = this;

        super.onResume();

        // If the shared active flag has been cleared, this screen closes as soon as it resumes.
        if (!Constants.isActive) {
            StartMusterEventActivity.this.finish();
        }
    }
    /**
     * A static class holding only a weak reference to the activity, so a queued message does not
     * keep a destroyed activity in memory. Messages with any what other than 1 go straight to
     * super.
     */
    public static class MyHandler extends Handler {

        private WeakReference<StartMusterEventActivity> activityRef;

        public MyHandler(StartMusterEventActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    int msgSeq = msg.getData().getInt("msgSeq");
                    String jsonData = msg.getData().getString("jsonData");
                    // Any exception from here on, including a missing field or a null activity
                    // reference, is caught by the outer catch and ignored, so the screen simply
                    // stays as it is.
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int result = jsonObject.getInt("result");
                    long groupId = jsonObject.getLong("group_id");

                    String result_desc = "";
                    // result_desc is optional and stays "" when it is absent.
                    try {
                        result_desc = jsonObject.getString("result_desc");
                    } catch (Exception ignored) { }

                    // Any result other than 1 takes the failure branch at the end.
                    if(result == 1) { // 成功
                        long noticeMsgId = jsonObject.getLong("notice_msg_id");
                        JSONObject checkInObject = jsonObject.getJSONObject("muster");
                        String subject = checkInObject.getString("muster_subject");
                        long musterId = checkInObject.getLong("muster_id");

                        // NoticeGroupsActivity is notified first, before the message entity is
                        // built, so it learns of the change even if building the entity fails.
                        Handler refreshHandler6=NoticeGroupsActivity.noticeHandler;
                        if(refreshHandler6!=null){
                            refreshHandler6.sendEmptyMessage(6);
                        }
                        try{
                            long sendTime = checkInObject.getLong("send_time") / 1000;

                            String aliasNameTemp = checkInObject.getString("sender_alias");
                            final String senderAlias = aliasNameTemp;
                            String sendLiveName = checkInObject.getString("sender_name");
                            long sendAccId = checkInObject.getLong("sender_user_id");

                            MessageEntity messageEntity=new MessageEntity();
                            messageEntity.setSenderName(sendLiveName);
                            messageEntity.setSenderId(sendAccId);
                            messageEntity.setSendTime(sendTime);
                            messageEntity.setCreateTime(sendTime);
                            messageEntity.setSubject(subject);//subject

                            messageEntity.setState((byte)1);
                            messageEntity.setMessageType((byte)113);
                            messageEntity.setNoticeMsgId(noticeMsgId);
                            messageEntity.setGroupId(groupId);
                            messageEntity.setMusterId(musterId);//musterId
                            messageEntity.setJsonData(checkInObject.toString());//jsonObject
                            // The alias rules are: sender type 0 with a non-empty alias only sets
                            // hasAlias; sender type 1 also needs the group's type in groupTypeMap
                            // to be 0, and then the alias replaces the sender name.
                            if(messageEntity.getSenderType()==0&&senderAlias!=null&&!senderAlias.equals("")){
                                messageEntity.setHasAlias(true);
                            }else if(messageEntity.getSenderType()==1&&senderAlias!=null&&!senderAlias.equals("")&&
                                    (NoticeGroupsActivity.groupTypeMap.get(""+groupId) != null &&
                                            NoticeGroupsActivity.groupTypeMap.get(""+groupId).byteValue() == 0)){
                                messageEntity.setSenderName(senderAlias);
                                messageEntity.setUseAlias(true);
                            }
                            // MainActivity receives the entity with what 33 whenever its handler
                            // exists, whichever screen is current.
                            if(MainActivity.mainHandler!=null){
                                Message message=new Message();
                                message.what=33;
                                message.getData().putSerializable("messageEntity",messageEntity);
                                MainActivity.mainHandler.sendMessage(message);
                            }
                            MessageDao messageDao = new MessageDao();
                            // When a chat screen is current, the entity is only forwarded to that
                            // chat (what 10) and only if it is not already stored; it is not
                            // inserted here. On any other screen it is inserted if absent, and the
                            // last-message data is updated.
                            if(Constants.mContext instanceof ChatActivity){
                                boolean isMessageExit=messageDao.isMessageExist(messageEntity.getGroupId(), musterId, noticeMsgId);
                                Handler messageListener = null;
                                if ((messageListener = ChatActivity.messageHandler) != null && !isMessageExit) {
                                    Message m = Message.obtain();
                                    Bundle b = new Bundle();
                                    b.putSerializable("message", messageEntity);
                                    m.setData(b);
                                    m.what = 10;
                                    messageListener.sendMessage(m);
                                }
                            }else{
                                GroupEntity targetGroupEntity = MainActivity.groupMap.get(""+messageEntity.getGroupId());
                                boolean isMessageExit=messageDao.isMessageExist(messageEntity.getGroupId(), musterId, noticeMsgId);
                                if(!isMessageExit){
                                    messageDao.insertMessage(messageEntity, Constants.account);
                                }
                                GroupEntity groupEntity =MainActivity.groupMap.get(""+messageEntity.getGroupId());
                                // A known group keeps whichever last message has the larger
                                // timestamp. For a group not yet in groupMap, the message is
                                // parked in pendingLastMessageMap under the same rule.
                                if(groupEntity!=null){
                                    MessageEntity me =groupEntity.getLastMessageEntity();
                                    if(me==null){
                                        groupEntity.setLastMessageEntity(messageEntity);
                                    }else if(me.getTimestamp()<messageEntity.getTimestamp()){
                                        groupEntity.setLastMessageEntity(messageEntity);
                                    }
                                }else{
                                    MessageEntity me =MainActivity.pendingLastMessageMap.get(""+messageEntity.getGroupId());
                                    if(me==null){
                                        MainActivity.pendingLastMessageMap.put(""+messageEntity.getGroupId(),messageEntity);
                                    }else if(me.getTimestamp()<messageEntity.getTimestamp()){
                                        MainActivity.pendingLastMessageMap.put(""+messageEntity.getGroupId(),messageEntity);
                                    }
                                    DebugLog.log("alexchen", "GetMessage setLastMessageEntity groupEntity==null");
                                }
                                // Unlike the two maps above, lastMessageMap is overwritten without
                                // comparing timestamps.
                                MainActivity.lastMessageMap.put(""+messageEntity.getGroupId(), messageEntity);

                                // If the chat for this same group is open, it also gets the entity
                                // with what 67.
                                if (Constants.mContext != null && Constants.isInGroup && ChatActivity.currentGroup2 != null && messageEntity.getGroupId() == ChatActivity.currentGroup2.getGroupId() && ChatActivity.messageHandler!=null) {
                                    Message messageMsg = new Message();
                                    messageMsg.what = 67;
                                    messageMsg.getData().putSerializable("messageEntity", messageEntity);
                                    ChatActivity.messageHandler.sendMessage(messageMsg);
                                }
                                if(MainActivity.mainHandler!=null) {
                                    MainActivity.mainHandler.sendEmptyMessage(30);
                                }
                                if(Constants.mContext instanceof NoticeGroupsActivity){
                                    Handler refreshHandler=NoticeGroupsActivity.noticeHandler;
                                    if(refreshHandler!=null){
                                        refreshHandler.sendEmptyMessage(3);
                                    }
                                }
                            }
                            // The badge count is refreshed only while the app is in the
                            // background.
                            if(BackgroundViewModel.isAppInBackground){
                                NoticeSender.resetBadge(Constants.mContext,Constants.backgroundUnReadCount);
                            }

                        } catch (Exception e){
                            Logger.log("alexchen", "check in info error=" + e.toString());
                        }

                        // This block runs only when the user is in the chat of the group the
                        // muster was sent to. It notifies the check-in list (what 8), finishes
                        // every tracked activity except the listed main screens, and closes this
                        // screen with result 1.
                        if (Constants.isInGroup && ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == groupId){
                            Handler handler1=CheckInTypeListActivity.messageHandler;
                            if(handler1!=null){
                                handler1.sendEmptyMessage(8);
                            }

                            // After an entry is removed, z-- steps back so the next entry, which
                            // has shifted into slot z, is not skipped.
                            for (int z = 0; z < Constants.activities.size(); z++) {

                                // The empty branches are the activity classes that stay open;
                                // every other class goes to the final else and is finished.
                                if (Constants.activities.get(z).getClass().getName().equals(
                                        MainActivity.class.getName())){
                                } else if(Constants.activities.get(z).getClass().getName().equals(
                                        NoticeGroupsActivity.class.getName())) {
                                } else if (Constants.activities.get(z).getClass().getName().equals(
                                        MeActivity.class.getName())){
                                } else if (Constants.activities.get(z).getClass().getName().equals(
                                        FastAlertActivity.class.getName())) {
                                } else if (Constants.activities.get(z).getClass().getName().equals(
                                        BusinessMainActivity.class.getName())) {
                                } else if (Constants.activities.get(z).getClass().getName().equals(
                                        ChatActivity.class.getName())){
                                } else if (Constants.activities.get(z).getClass().getName().equals(
                                        StartMusterEventActivity.class.getName())){
                                }else if (Constants.activities.get(z).getClass().getName().equals(
                                        MyiPassWebViewActivity.class.getName())) {
                                }else {
                                    DebugLog.log("alexchen", "remove getClassName()" + Constants.activities.get(z).getClass().getName());
                                    if (!Constants.activities.get(z).isFinishing()) {
                                        Constants.activities.get(z).finish();
                                        Constants.activities.remove(z);
                                    } else {
                                        Constants.activities.remove(z);
                                    }

                                    z--;
                                }
                            }

                            ChatActivity.checkInPending = false;

                            activityRef.get().setResult(1);
                            activityRef.get().finish();
                        }if (activityRef.get().progressView != null && activityRef.get().progressView.getVisibility() == View.VISIBLE) {
                            activityRef.get().progressView.setVisibility(View.GONE);
                            activityRef.get().setResult(1);
                            activityRef.get().onBackPressed();
                        }
                    }else{
                        // Failures produce a dialog only for the group currently open in chat;
                        // otherwise the response changes nothing on screen.
                        if (Constants.isInGroup && ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == groupId) {
                            // Each of the two known result_desc codes has its own message string;
                            // any other code falls through to a generic one.
                            if (result_desc.equals("ERROR_MEMBER_PERMISSION")) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(activityRef.get());
                                builder.setMessage(R.string.CheckInTypeDetailsActivity_str4);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);
                                MyMessageDialog messageDialog = builder.create();
                                messageDialog.show();
                            }else if (result_desc.equals("ONGOING_MUSTER")) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(activityRef.get());
                                builder.setMessage(R.string.muster_str56);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);
                                MyMessageDialog messageDialog = builder.create();
                                messageDialog.show();
                            } else {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(activityRef.get());
                                builder.setMessage(R.string.muster_str55);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);
                                MyMessageDialog messageDialog = builder.create();
                                messageDialog.show();
                            }

                            // After the dialog is shown, the overlay is hidden so the user can
                            // edit and try again.
                            if (activityRef.get().progressView != null && activityRef.get().progressView.getVisibility() == View.VISIBLE) {
                                activityRef.get().progressView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            super.handleMessage(msg);
        }
    }

    /**
     * The MusterEventListener callbacks from here to the end of the class have empty bodies, so
     * calling them has no effect on this screen.
     */
    @Override
    public void eventStart(String data) {

    }

    @Override
    public void eventEnd(String data) {

    }

    @Override
    public void musterReportInfo(String data) {

    }

    @Override
    public void musterReportRes(String data) {

    }

    @Override
    public void musterUserListUpdate() {

    }

    @Override
    public void offlineSubmit(MusterUser user) {

    }

    @Override
    public void offlineSubmit(List<MusterUser> users) {

    }

    @Override
    public void offlineChanged() {

    }
}
