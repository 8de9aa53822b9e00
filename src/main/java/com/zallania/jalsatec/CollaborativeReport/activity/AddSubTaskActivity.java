/*
 * Lets the user create or edit one subtask of a task. The subtask is either handed back to the
 * caller or, when a task id is supplied, saved straight to the server. onCreate reads the intent
 * flags and then calls initView, initListener, initHttpApi and initViewData in that order. That
 * order matters: initViewData writes into views that initView binds, and it creates the handler
 * that the HTTP callbacks post to. Picker screens report back through onActivityResult, which
 * updates the shared subTaskEntity and taskEntity. onBackPressed checks the input and returns both
 * entities with result code 1, while the save button posts the subtask and ActivityHandler turns
 * the server's resultCode into a dialog or a finish.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.Assignee;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimeListener;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimePicker;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog.Builder;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.utils.UUIDUtils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.Logger;

/**
 * 添加新的子任务
 */
public class AddSubTaskActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Read from the "isStartTask" extra in onCreate. When true, the due-time row is shown, and
     * onBackPressed also offers to discard a named subtask that has no assignees.
     */
    boolean isStartTask = false;
    /**
     * Read from the "isNeedShowMoreIcon" extra. When true, onCreate hides the dependency and
     * due-time rows behind showMoreView2, even in edit or start-task mode.
     */
    boolean needShowMoreIcon = false;
    /**
     * Set in initViewData, and replaced wholesale when the dependency screen returns an entity.
     * Code that needs the current subtask must therefore read this field each time rather than
     * keep an earlier reference.
     */
    SubTask subTaskEntity = null;
    /**
     * Decided in initViewData by whether the intent carried a subtask. It picks the screen title
     * and whether the template id is copied into subTaskTemplate.
     */
    boolean isEditing = false;//true - 编辑，false - 新增
    /**
     * Taken from the "taskMId" extra in initView. A non-zero value shows the Save button and is
     * passed to createSubTasks; zero means the subtask is only handed back to the caller.
     */
    long taskMId = 0;

    TextView titleView;
    ImageView backButton;
    MaxByteLengthEditText nameEdit;
    View dueTimeView;
    TextView dueTimeText;
    View showMoreView;
    View moreViews;
    View addAssigneeView;
    TextView assignedTagView;
    TextView templateTagView;
    View showMoreView2;
    LinearLayout templateLayout;
    ImageView switchTemplateView;
    View dependencyView;
    TextView dependencyTagText;
    TextView sendView;
    /**
     * Stays null until initViewData runs, which is why every HTTP callback checks it before
     * posting.
     */
    ActivityHandler handler;
    //子任务模板
    Assignee subTaskTemplate;

    /**
     * Flipped by the global layout listener in onResume. The listener compares the visible window
     * height with the full decor height.
     */
    boolean keyboardHidden = true;
    /**
     * Ensures the layout listener is registered only once. Without this guard, every onResume
     * would stack another listener on the same view tree.
     */
    boolean layoutListenerAdded = false;

    ContentDialog submitDialog;//提交进度框
    ContentDialog templatesDialog;//获取子任务模板进度框
    ContentDialog previewDialog;//预览子任务模板进度框
    /**
     * All four loading dialogs share one layout. On a network failure, message 4 dismisses the
     * first one found showing, checked in the order templates, preview, network, submit.
     */
    ContentDialog networkDialog;

    /**
     * The parent task, whose subtask list holds this subtask alongside its siblings. New subtasks
     * are appended to that list, and the whole object is returned to the caller or passed on to
     * the dependency screen.
     */
    ReportDetail taskEntity;

    /**
     * Request codes for the three picker screens. onActivityResult treats only result code 1 from
     * each of them as a successful choice.
     */
    private final int assigneeRequestCode = 1;
    private final int templateRequestCode = 2;
    private final int dependencyRequestCode = 3;

    /**
     * Mirrors subTaskEntity's type: 0 means the template is on, 1 means it is off. It is set from
     * the entity in updateTemplateSwitch and flipped together with the type in onClick.
     */
    int templateSwitchState = 0;
    /**
     * Created once in initHttpApi and reused for the createSubTasks request.
     */
    HttpAPIUtils httpApi;

    /**
     * Builds the assignee label from the current list. For three users Ann, Bo and Cy the result
     * is "label (3): Ann, Bo, Cy"; for a single user it is "label: Ann", with no count. With no
     * users, only the resource text is shown.
     */
    public void updateAssigneeText(){
        if(subTaskEntity.getAssignedUsers().size() > 0) {
            List<SchoolContact> users = subTaskEntity.getAssignedUsers();
            int assigneeNum = subTaskEntity.getAssignedUsers().size();
            StringBuilder addAlluserName = new StringBuilder();
            for(int i = 0; i < users.size(); i++) {
                // The first name starts a fresh builder, and each later name is appended after ",
                // ".
                if(i == 0) {
                    addAlluserName  = new StringBuilder(users.get(i).getUserName());
                }else {
                    addAlluserName.append(", ").append(users.get(i).getUserName());
                }
                // The loop stops as soon as the joined text passes 250 characters. The name that
                // crossed the limit is kept, but the count in parentheses still shows every
                // assignee.
                if(addAlluserName.length() > 250) {
                    break;
                }
            }
            if(subTaskEntity.getAssignedUsers().size() > 1) {
                assignedTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str2) + " (" + assigneeNum + "): " + addAlluserName);
            }else{
                assignedTagView.setText(getString( R.string.SubTaskDetailsInStartTask_str2) + ": " +addAlluserName);
            }
        }else{
            // The empty case goes through Html.fromHtml, so any markup in the resource string is
            // rendered here, but not in the two branches above.
            assignedTagView.setText(Html.fromHtml(getString( R.string.SubTaskDetailsInStartTask_str2)));
        }
    }
    /**
     * Loads the subtask and parent task from the intent. It then decides between new and edit mode
     * and fills the labels, title and name field from the resulting entity.
     */
    public void initViewData(){
        // The cast is wrapped so that an extra of the wrong type leaves subTaskEntity null, which
        // is then handled as a new subtask.
        try{
            subTaskEntity = (SubTask) getIntent().getSerializableExtra("subTaskEntity");
        }catch (Exception e){
            e.printStackTrace();
        }

        taskEntity = (ReportDetail) getIntent().getSerializableExtra("taskEntity");
        // A missing parent falls back to an empty ReportDetail, so the list calls below still have
        // an object to work on.
        if (taskEntity == null) {
            taskEntity = new ReportDetail();
        } else {
            Logger.log("jdoe", "initViewData subTaskEntities.size=" + taskEntity.getSubTaskEntities().size());
        }

        // New subtask: it gets a fresh UUID and is appended to the parent list. Then every entry
        // is renumbered 0..n-1 in list order; for example, existing seqs 3 and 7 become 0 and 1,
        // and the new entry gets 2.
        if(subTaskEntity == null){
            isEditing = false;
            subTaskEntity = new SubTask();
            subTaskEntity.setSubTaskUuid(UUIDUtils.getUUID());

            List<SubTask> taskEntities = taskEntity.getSubTaskEntities();
            taskEntities.add(subTaskEntity);
            taskEntity.setSubTaskEntities(taskEntities);
            for(int i = 0; i < taskEntity.getSubTaskEntities().size(); i++){
                // This local shadows the field and refers only to the loop item being renumbered.
                SubTask subTaskEntity = taskEntity.getSubTaskEntities().get(i);
                subTaskEntity.setSubTaskSeq(i);
            }
        }else{
            isEditing = true;
            // An edited subtask with an empty UUID is treated as not yet listed, so it is given an
            // id, appended and renumbered like a new one. A non-empty UUID is assumed to be in the
            // list already and is not added a second time.
            if(subTaskEntity.getSubTaskUuid().equals("")){
                subTaskEntity.setSubTaskUuid(UUIDUtils.getUUID());
                List<SubTask> taskEntities = taskEntity.getSubTaskEntities();
                taskEntities.add(subTaskEntity);
                taskEntity.setSubTaskEntities(taskEntities);
                for(int i = 0; i < taskEntity.getSubTaskEntities().size(); i++){
                    SubTask subTaskEntity = taskEntity.getSubTaskEntities().get(i);
                    subTaskEntity.setSubTaskSeq(i);
                }
            }
        }
        // The dependency label shows predecessors plus successors; for example, two pre and one
        // next subtask give "label: 3". With none, only the bare label appears.
        if(subTaskEntity.getPreSubtasks().size() + subTaskEntity.getNextSubtasks().size() > 0){
            dependencyTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str4) + ": " + (subTaskEntity.getPreSubtasks().size() + subTaskEntity.getNextSubtasks().size()));
        }else{
            dependencyTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str4));
        }
        // subTaskTemplate reuses Assignee as an id holder. Its id is filled only in edit mode,
        // from the subtask's template id.
        subTaskTemplate = new Assignee();
        if(isEditing){
            subTaskTemplate.setUserId(subTaskEntity.getSubTaskTplId());
            titleView.setText(R.string.AddSubTaskActivity_str12);
        }else{
            titleView.setText(R.string.AddSubTaskActivity_str1);
        }
        // The stored name is trimmed before it is shown.
        nameEdit.setText(subTaskEntity.getName().trim());
        // The handler is created on the UI thread, so handleMessage runs there. Because it is
        // created after initHttpApi, any callback that arrives before this line is dropped by the
        // null checks.
        handler=new ActivityHandler(this);
        // updateTemplateSwitch sets templateSwitchState from the entity's type before the first
        // toggle click can read it.
        updateTemplateSwitch();
        updateAssigneeText();
    }
    /**
     * Creates the HTTP client only once. Each callback wraps the raw response string as "data" in
     * a message: 5 for subtask creation, 2 for template detail, 1 for the template list, and 4 for
     * any failed request.
     */
    public void initHttpApi(){
        if(httpApi == null){
            httpApi = new HttpAPIUtils(new HttpCallback() {
                @Override
                public void createSubTasks_res(String messageAttr) {
                    if (handler != null) {
                        Message message = new Message();
                        message.what = 5;
                        message.getData().putString("data", messageAttr);
                        handler.sendMessage(message);
                    }
                    // Only this callback also hands the response to the superclass; the other
                    // overrides just post their message.
                    super.createSubTasks_res(messageAttr);
                }

                @Override
                public void getSubtaskTplDetail_res(long taskTplMode, String messageAttr) {
                    Message message = new Message();
                    message.what = 2;
                    message.getData().putString("data", messageAttr);
                    if(handler != null){
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void getSubtaskTpls_res(long taskTplMode, String messageAttr) {
                    Message message = new Message();
                    message.what = 1;
                    message.getData().putString("data", messageAttr);
                    if(handler != null){
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void requestFailed(long requestID) {
                    if(handler != null){
                        handler.sendEmptyMessage(4);
                    }
                }
            });
        }
    }
    /**
     * Type 0 shows the on icon and the template row, and the label names the template when its id
     * is non-zero. Any other type shows the off icon and a plain label, and leaves
     * templateLayout's visibility as it was; initView starts it hidden.
     */
    public void updateTemplateSwitch(){
        templateSwitchState = subTaskEntity.getType();
        if(subTaskEntity.getType() == 0){
            switchTemplateView.setImageResource(R.mipmap.switch_on_icon);
            templateLayout.setVisibility(View.VISIBLE);
            if(subTaskEntity.getSubTaskTplId() != 0){
                templateTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str5)+ ": " + subTaskEntity.getSubtaskTplName());
            }else{
                templateTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str5));
            }
        }else{
            switchTemplateView.setImageResource(R.mipmap.switch_off_icon);
            templateTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str5));
        }
    }

    /**
     * Detaches this subtask from the parent. It strips every predecessor and successor link whose
     * UUID matches from all siblings, then drops the list entry itself. It is called only when the
     * user confirms discarding the subtask.
     */
    public void removeFromDependencies() {
        String uuid = subTaskEntity.getSubTaskUuid();
        List<SubTask> subTaskEntities = taskEntity.getSubTaskEntities();
        for (int i = 0; i < subTaskEntities.size(); i++) {
            SubTask subTaskEntity = subTaskEntities.get(i);
            List<SubTask> preSubtasks = subTaskEntity.getPreSubtasks();
            for (int j = 0; j < preSubtasks.size(); j++) {
                if (preSubtasks.get(j).getSubTaskUuid().equals(uuid)) {
                    // After a removal, later items shift down one place, so j-- re-checks the same
                    // index. For [A,X,X,B], removing the X at 1 moves the second X to 1, which is
                    // then checked again.
                    preSubtasks.remove(j);
                    j--;
                }
            }
            List<SubTask> nextSubtasks = subTaskEntity.getNextSubtasks();
            for (int j = 0; j < nextSubtasks.size(); j++) {
                if (nextSubtasks.get(j).getSubTaskUuid().equals(uuid)) {
                    nextSubtasks.remove(j);
                    j--;
                }
            }
            // Every entry with this UUID is removed, and i-- keeps the scan from skipping the
            // element that slides into the freed slot.
            if (subTaskEntity.getSubTaskUuid().equals(this.subTaskEntity.getSubTaskUuid())) {
                subTaskEntities.remove(i);
                i--;
            }
        }
        taskEntity.setSubTaskEntities(subTaskEntities);
    }

    /**
     * A single onClick handles all nine views. This must run after initView, which assigns them.
     */
    public void initListener(){
        showMoreView2.setOnClickListener(this);
        dueTimeView.setOnClickListener(this);
        switchTemplateView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        showMoreView.setOnClickListener(this);
        templateLayout.setOnClickListener(this);
        addAssigneeView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        dependencyView.setOnClickListener(this);
    }

    /**
     * Binds the views and builds the four loading dialogs. Each dialog can be cancelled by back or
     * by an outside touch, so the user can dismiss a request that never answers.
     */
    public void initView(){
        submitDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        submitDialog.setCancelable(true);
        submitDialog.setCanceledOnTouchOutside(true);

        templatesDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        templatesDialog.setCancelable(true);
        templatesDialog.setCanceledOnTouchOutside(true);

        previewDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        previewDialog.setCancelable(true);
        previewDialog.setCanceledOnTouchOutside(true);

        networkDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        networkDialog.setCancelable(true);
        networkDialog.setCanceledOnTouchOutside(true);

        titleView = findViewById(R.id.tv_common_title);
        titleView.setText(R.string.AddSubTaskActivity_str1);

        backButton = findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

        nameEdit = findViewById(R.id.et_sub_task_name);
        // setFilters replaces any filters already on the view, capping the name at 255 characters.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        dueTimeView = findViewById(R.id.add_due_time_view);
        dueTimeText = findViewById(R.id.tv_due_time_info);
        showMoreView = findViewById(R.id.show_more_view);
        moreViews = findViewById(R.id.more_views);
        templateLayout = findViewById(R.id.add_report_template_view);
        // The template row starts hidden. updateTemplateSwitch reveals it when the subtask's type
        // is 0.
        templateLayout.setVisibility(View.GONE);
        switchTemplateView = findViewById(R.id.iv_switch_template);
        dependencyView = findViewById(R.id.dependency_view);
        dependencyTagText = findViewById(R.id.tv_dependency_tag);
        addAssigneeView = findViewById(R.id.add_assignee_view);
        assignedTagView = findViewById(R.id.tv_assigned_tag);
        templateTagView = findViewById(R.id.tv_add_template_tag);
        showMoreView2 = findViewById(R.id.show_more_view2);

        sendView = findViewById(R.id.tv_send);
        // A non-zero taskMId means the subtask belongs to an existing task and can be saved
        // directly. Zero hides Save, leaving onBackPressed as the only way to hand the subtask
        // back.
        taskMId = getIntent().getLongExtra("taskMId", 0);
        if(taskMId != 0){
            sendView.setVisibility(View.VISIBLE);
            sendView.setText(R.string.Save);
        }else {
            sendView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("jdoe", "onActivityResult requestCode=" + requestCode +" resultCode=" + resultCode);
        // "selectedNode" is a JSON array of {user_id, user_name}, and each id is stored as a
        // decimal string. If parsing fails partway, the users read so far are kept. A null or
        // empty string leaves the list empty, so all assignees are cleared.
        if(requestCode == assigneeRequestCode && resultCode == 1) {//添加assignee
            String str = data.getStringExtra("selectedNode");
            List<SchoolContact> list = new ArrayList<>();
            if(str != null && !str.equals("")) {
                JSONArray array;
                try {
                    array = new JSONArray(str);
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String u = object.getString("user_name");
                        long id = object.getLong("user_id");
                        SchoolContact user = new SchoolContact(u);
                        user.setUserId(id + "");
                        user.setUserName(u);
                        list.add(user);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The list is sorted with the shared assignee comparator before it replaces the
            // entity's list.
            Collections.sort(list, SortUtils.taskMAssigneesSort);
            //保存
            Constants.assigneeJsonMap.put(subTaskEntity.getSubTaskUuid()+subTaskEntity.getSubTaskId(), str);
            // The existing list object is cleared and refilled rather than replaced, so
            // updateAssigneeText reads the new users from it.
            subTaskEntity.getAssignedUsers().clear();
            subTaskEntity.getAssignedUsers().addAll(list);
            updateAssigneeText();
        }else if(requestCode == templateRequestCode && resultCode == 1){//添加详细报告模板
            try{
                Assignee entity = (Assignee) data.getSerializableExtra("selectSubTaskTemplateEntity");
                if(entity != null){
                    Logger.log("jdoe", "onActivityResult id=" + entity.getUserId() + " name=" + entity.getName());
                    subTaskEntity.setSubTaskTplId(entity.getUserId());
                    subTaskEntity.setSubtaskTplName(entity.getName());
                }
                updateTemplateSwitch();
            }catch (Exception e){
                Logger.log("jdoe", "onActivityResult error=" + e.toString());
                e.printStackTrace();
            }
        }else if(requestCode == dependencyRequestCode && resultCode == 1){//添加依赖项
            // The dependency screen returns both entities. Each one replaces the local field only
            // if it is present, and when the subtask is replaced the dependency count label is
            // recomputed from the new copy.
            SubTask entity = (SubTask) data.getSerializableExtra("subTaskEntity");
            ReportDetail tempTask = (ReportDetail) data.getSerializableExtra("taskEntity");
            if(tempTask != null){
                taskEntity = tempTask;
            }
            Logger.log("jdoe","ADD_DEPENDENCY_REQUEST=" + (entity != null));
            if(entity != null){
                this.subTaskEntity = entity;
                if(subTaskEntity.getPreSubtasks().size() + subTaskEntity.getNextSubtasks().size() > 0){
                    dependencyTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str4) + ": " + (subTaskEntity.getPreSubtasks().size() + subTaskEntity.getNextSubtasks().size()));
                }else{
                    dependencyTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str4));
                }
            }
        }

        // super runs for every request code, including the three handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in order, and the first match shows a dialog and returns. When no check matches,
     * the name is stored and both entities may be returned with result 1.
     */
    @Override
    public void onBackPressed() {
        // In template mode (type 0) with no template chosen, leaving is blocked behind a dialog
        // with a single OK button.
        if(subTaskEntity.getType() == 0 && subTaskEntity.getSubTaskTplId() == 0){
            Builder builder = new Builder(this);
            builder.setMessageRes(R.string.SubTemplateDetailsActivity_str5);
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeHidden(true);
            builder.buildAlertDialog().show();
            return;
        }else if(nameEdit.getText().toString().trim().equals("")){
            Builder builder = new Builder(this);
            builder.setMessageRes(R.string.SubTemplateDetailsActivity_str2);
            builder.setTitleRes(R.string.dialog_title);

            builder.setPositiveButtonRes(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeFromDependencies();
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButtonRes(R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.buildAlertDialog().show();
            return;
        }else if (((!nameEdit.getText().toString().trim().equals("") && subTaskEntity.getAssignedUsers().size() == 0) && (isStartTask))) {
            Builder builder = new Builder(this);
            builder.setMessageRes(R.string.SubTemplateDetailsActivity_str2);
            builder.setTitleRes(R.string.dialog_title);

            builder.setPositiveButtonRes(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeFromDependencies();
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButtonRes(R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.buildAlertDialog().show();
            return;

        }else if(nameEdit.getText().toString().trim().equals("") && isStartTask){
            Builder builder = new Builder(this);
            builder.setMessageRes(R.string.SubTemplateDetailsActivity_str2);
            builder.setTitleRes(R.string.dialog_title);

            builder.setPositiveButtonRes(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeFromDependencies();
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButtonRes(R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.buildAlertDialog().show();
            return;
        }

        // The trimmed name is written back before the result is built, so the caller receives it.
        subTaskEntity.setName(nameEdit.getText().toString().trim().trim());

        Logger.log("jdoe", "onBackPressed selectItem=" +subTaskEntity.getSubTaskTplId());
        Logger.log("jdoe", "onBackPressed getAssignedUsers=" +subTaskEntity.getAssignedUsers().size() + "getSubTaskId=" + subTaskEntity.getSubTaskId() +  " name=" + subTaskEntity.getName());
        // Result 1 with both entities is set whenever the trimmed name is non-empty. An empty name
        // never reaches this point because an earlier branch returned.
        if(!subTaskEntity.getName().equals("") && subTaskEntity.getAssignedUsers().size() > 0 && subTaskEntity.getSubTaskTplId() > 0){//先判断模板，再判断subTask
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("subTaskEntity", subTaskEntity);
            b.putSerializable("taskEntity", taskEntity);
            i.putExtras(b);
            setResult(1, i);
        }else if(!nameEdit.getText().toString().trim().equals("")){
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("subTaskEntity", subTaskEntity);
            b.putSerializable("taskEntity", taskEntity);
            i.putExtras(b);
            setResult(1, i);
        }else if(!subTaskEntity.getName().equals("") && subTaskEntity.getAssignedUsers().size() > 0 && subTaskEntity.getSubTaskId() > 0){
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("subTaskEntity", subTaskEntity);
            b.putSerializable("taskEntity", taskEntity);
            i.putExtras(b);
            setResult(1, i);
        }
        // Finishing here without setResult leaves the caller with the default cancelled result.
        finish();
    }

    @Override
    public void onClick(View v) {
        int menuId = v.getId();
        switch (menuId){
            // Reveals the dependency and due-time rows that needShowMoreIcon hid, and hides this
            // toggle itself.
            case R.id.show_more_view2:
                dependencyView.setVisibility(View.VISIBLE);
                dueTimeView.setVisibility(View.VISIBLE);
                showMoreView2.setVisibility(View.GONE);
                break;
            case R.id.add_due_time_view:
                // The picker opens at the current time. Clearing sets dueTime to 0, which onCreate
                // reads as no due time. Picking a date stores its epoch milliseconds and shows it
                // in the locale's format built from two resource patterns. Cancelling changes
                // nothing.
                new SlideDateTimePicker.Builder(getSupportFragmentManager()).setShowClearDialogListener(new SlideDateTimeListener() {
                    //设置可选
                    @Override
                    public void onClearTime() {
                        subTaskEntity.setDueTime(0);
                        dueTimeText.setText(getString(R.string.StartNewTaskActivity_str18));
                        super.onClearTime();
                    }

                    @Override
                    public void onDateTimeSet(Date date) {
                        subTaskEntity.setDueTime(date.getTime());
                        DateFormat sdf2 = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format4),  AppLanguageUtils.getMyLocal());
                        dueTimeText.setText(getString(R.string.StartNewTaskActivity_str18) + ": " + sdf2.format(date));
                    }

                    @Override
                    public void onDateTimeCancel() {}
                }).setInitialDate(new Date()).build().show();
                break;
            case R.id.iv_switch_template:
                // State 1 (off) switches to 0, which shows the template row and sets type 0. Any
                // other state switches to 1, which hides the row and sets type 1, keeping the
                // field and the entity in step.
                if(templateSwitchState == 1){//开
                    templateSwitchState = 0;
                    switchTemplateView.setImageResource(R.mipmap.switch_on_icon);
                    templateLayout.setVisibility(View.VISIBLE);
                    subTaskEntity.setType(0);
                }else {//关
                    templateSwitchState = 1;
                    switchTemplateView.setImageResource(R.mipmap.switch_off_icon);
                    templateLayout.setVisibility(View.GONE);
                    subTaskEntity.setType(1);
                }
                break;
            case R.id.back_btn:
                // Routes through onBackPressed so the on-screen back button applies the same
                // checks and result.
                onBackPressed();
                break;
            case R.id.show_more_view:
                showMoreView.setVisibility(View.GONE);
                moreViews.setVisibility(View.VISIBLE);
                break;
            case R.id.dependency_view:
                // The dependency screen gets both entities and the "isAddDependencyLocal" flag.
                // Its result comes back under dependencyRequestCode.
                Intent mIntent = new Intent(AddSubTaskActivity.this, AddDependecnyActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("subTaskEntity", subTaskEntity);
                mBundle.putSerializable("taskEntity", taskEntity);
                mIntent.putExtra("isAddDependencyLocal",true);
                mIntent.putExtras(mBundle);
                startActivityForResult(mIntent, dependencyRequestCode);
                break;
            case R.id.add_report_template_view:

                Intent mmIntent = new Intent(AddSubTaskActivity.this, SelectReportTemplateActivity.class);
                // The current template is passed as an id/name pair so the picker can preselect
                // it.
                Assignee entity = new Assignee();
                entity.setName(subTaskEntity.getSubtaskTplName());
                entity.setUserId(subTaskEntity.getSubTaskTplId());
                mmIntent.putExtra("selectSubTaskTemplateEntity", entity);
                startActivityForResult(mmIntent, templateRequestCode);
                break;
            case R.id.add_assignee_view:
                Intent intent = new Intent(AddSubTaskActivity.this, SelectAssignedMemberActivity.class);
                //如果在编辑状态,可以已选择的成员数据回显
                if(subTaskEntity.getAssignedUsers().size() > 0) {
                    Bundle b = new Bundle();
                    JSONArray array = new JSONArray();
                    if(subTaskEntity.getAssignedUsers().size() > 0) {
                        List<SchoolContact> user = subTaskEntity.getAssignedUsers();
                        for (int i = 0; i < user.size(); i++) {
                            try {
                                SchoolContact istaff = user.get(i);
                                JSONObject o = new JSONObject();
                                o.put("user_id", Long.parseLong(istaff.getUserId()));
                                o.put("user_name", istaff.getUserName());
                                array.put(o);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        b.putString("selectedNode", array.toString());
                    }
                    intent.putExtras(b);
                }
                startActivityForResult(intent, assigneeRequestCode);
                break;
            case R.id.tv_send:
                // When Constants.isOffline is set, saving is refused with a network-error dialog
                // and no request is made.
                if(Constants.isOffline){
                    Builder builder = new Builder(this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }
                // Saving needs a name and at least one assignee. The subtask's seq becomes the
                // largest sibling seq plus one: seqs 0, 1 and 2 give 3, and an empty list gives 1,
                // because the maximum starts at 0. The reply arrives as message 5.
                if(!nameEdit.getText().toString().trim().equals("") && subTaskEntity.getAssignedUsers().size() != 0) {
                    if(submitDialog != null) {
                        submitDialog.show();
                    }
                    subTaskEntity.setName(nameEdit.getText().toString().trim());
                    int maxSeq = 0;
                    List<SubTask> subTaskEntities = taskEntity.getSubTaskEntities();
                    for (int i = 0; i < subTaskEntities.size(); i++) {
                        if (subTaskEntities.get(i).getSubTaskSeq() > maxSeq) {
                            maxSeq = subTaskEntities.get(i).getSubTaskSeq();
                        }
                    }
                    Logger.log("jdoe", "maxSeq=" + maxSeq);
                    subTaskEntity.setSubTaskSeq(maxSeq + 1);
                    httpApi.createSubTasks(Constants.shortNum, taskMId, ChatActivity.currentGroup2.getGroupId(), subTaskEntity);
                }else{
                    Builder builder = new Builder(this);
                    builder.setMessageRes(R.string.SubTemplateDetailsActivity_str2);
                    builder.setTitleRes(R.string.dialog_title);

                    builder.setPositiveButtonRes(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.setNegativeButtonRes(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.buildAlertDialog().show();
                    return;
                }
                break;
        }
    }
    /**
     * The intent flags are read before the init methods run. Constants.mContext is pointed at this
     * screen; the handler's dialogs later use it to build the intent that opens ChatActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStartTask = getIntent().getBooleanExtra("isStartTask", false);
        needShowMoreIcon = getIntent().getBooleanExtra("isNeedShowMoreIcon", false);
        Constants.mContext = this;

        setContentView(R.layout.activity_add_sub_task);
        initView();
        initListener();
        initHttpApi();
        initViewData();
        // Edit and start-task modes open the extra rows straight away. In start-task mode the
        // due-time row shows the saved date, or the bare label when dueTime is 0.
        if((isEditing) || isStartTask) {
            showMoreView.setVisibility(View.GONE);
            moreViews.setVisibility(View.VISIBLE);
            if(isStartTask){
                dueTimeView.setVisibility(View.VISIBLE);
                if(subTaskEntity.getDueTime() != 0){
                    dueTimeView.setVisibility(View.VISIBLE);
                    DateFormat sdf2 = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                    dueTimeText.setText(getString(R.string.SubTaskDetailsInStartTask_str3) + ": " + sdf2.format(new Date(subTaskEntity.getDueTime())));
                }else{
                    dueTimeView.setVisibility(View.VISIBLE);
                    dueTimeText.setText(getString(R.string.SubTaskDetailsInStartTask_str3));
                }
            }

            // This runs after the block above, so it overrides it: the dependency and due-time
            // rows are hidden again behind showMoreView2, and the assignee row is forced visible.
            if(needShowMoreIcon){
                showMoreView2.setVisibility(View.VISIBLE);
                addAssigneeView.setVisibility(View.VISIBLE);
                dependencyView.setVisibility(View.GONE);
                dueTimeView.setVisibility(View.GONE);
            }
        }
        // Template editing (CreateOrEditTaskActivity) passes isNeedShowAssignLay false: a
        // template's subtask has no assignees, so the assignee row is hidden.
        if (!getIntent().getBooleanExtra("isNeedShowAssignLay", true)) {
            addAssigneeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Constants.mContext is reset on every resume so that it refers to the screen in front.
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // The ratio of visible height to decor height estimates whether the keyboard is
                // shown. With a 1920-pixel decor and 1100 visible, 0.57 is at or below 0.8, so the
                // keyboard counts as shown.
                double visualHeight = rect.bottom - rect.top;
                double rootViewHeight = decorView.getHeight();
                double d = visualHeight / rootViewHeight;
                if (d > 0.8) {
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                    }
                } else {
                    if (keyboardHidden) {
                        keyboardHidden = false;
                    }
                }
            }
        });
        }
        // super.onResume runs before the Constants.isActive check, which closes this screen when
        // the flag is false.
        super.onResume();
        if(!Constants.isActive){
            finish();
        }
    }

    /**
     * A static class holding only a WeakReference, so queued replies do not keep the activity
     * alive. Messages that arrive after the activity is gone or finishing are ignored.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<AddSubTaskActivity> activityRef;
        ActivityHandler(AddSubTaskActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddSubTaskActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Template list reply: on resultCode 1, each entry's reportTplId and subtaskTplName
            // become an Assignee. Codes 11008 and 11006 show the same error, and OK reopens
            // ChatActivity for currentGroup2 when one is set. Any other code shows a generic
            // error, and malformed JSON is only logged.
            if(msg.what == 1){//获取模板列表 回调结果 - hanlder
                try{
                    if(activity.templatesDialog != null && activity.templatesDialog.isShowing()){
                        activity.templatesDialog.dismiss();
                    }
                    JSONObject j = new JSONObject(msg.getData().getString("data"));
                    int resultCode = j.getInt("resultCode");
                    if(resultCode == 1){
                        List<Assignee> list = new ArrayList<>();
                        JSONObject mobject = j.getJSONObject("data");
                        JSONArray subtaskTplsArray = mobject.getJSONArray("subtaskTpls");
                        for (int i = 0; i < subtaskTplsArray.length(); i++) {
                            JSONObject jsonObject = subtaskTplsArray.getJSONObject(i);
                            String temName = jsonObject.getString("subtaskTplName");
                            long temID = jsonObject.getLong("reportTplId");
                            Assignee entity = new Assignee();
                            entity.setUserId(temID);
                            entity.setName(temName);
                            list.add(entity);
                        }
                    }else if(resultCode == 11008) {
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error1);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                            // The intent is built with Constants.mContext, but it
                                            // is started from the activity held by the handler.
                                            if(ChatActivity.currentGroup2 != null) {
                                                Intent intent = new Intent();
                                                intent.setClass(Constants.mContext, ChatActivity.class);
                                                Bundle b = new Bundle();
                                                b.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                                intent.putExtras(b);
                                                activity.startActivity(intent);
                                            }
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else if(resultCode == 11006){
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error1);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                            if(ChatActivity.currentGroup2 != null) {
                                                Intent intent = new Intent();
                                                intent.setClass(Constants.mContext, ChatActivity.class);
                                                Bundle b = new Bundle();
                                                b.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                                intent.putExtras(b);
                                                activity.startActivity(intent);
                                            }

                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else{
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error2);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(msg.what == 2){//获取子任务模板详情 回调结果 - Handler
                try{
                    JSONObject j = new JSONObject(msg.getData().getString("data"));
                    int resultCode = j.getInt("resultCode");
                    if(resultCode == 1){
                        JSONObject mobject = j.getJSONObject("data");
                        long id = mobject.getLong("reportTplId");
                        String tempContent = mobject.getString("reportTplContent");
                        if(activity.previewDialog != null && activity.previewDialog.isShowing()){
                            activity.previewDialog.dismiss();
                            Intent intent = new Intent(activity, PreviewSubTemplateActivity.class);
                            Bundle b = new Bundle();
                            b.putString("subtaskTplContent", tempContent);
                            intent.putExtras(b);
                            activity.startActivity(intent);
                        }
                    }else if(resultCode == 11008) {
                        if(activity.previewDialog != null && activity.previewDialog.isShowing()){
                            activity.previewDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error1);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(ChatActivity.currentGroup2 != null) {
                                            Intent intent = new Intent();
                                            intent.setClass(Constants.mContext, ChatActivity.class);
                                            Bundle b = new Bundle();
                                            b.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                            intent.putExtras(b);
                                            activity.startActivity(intent);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else if(resultCode == 11006){
                        if(activity.previewDialog != null && activity.previewDialog.isShowing()){
                            activity.previewDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error1);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                            if(ChatActivity.currentGroup2 != null) {
                                                Intent intent = new Intent();
                                                intent.setClass(Constants.mContext, ChatActivity.class);
                                                Bundle b = new Bundle();
                                                b.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                                intent.putExtras(b);
                                                activity.startActivity(intent);
                                            }
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else {
                        if(activity.previewDialog != null && activity.previewDialog.isShowing()){
                            activity.previewDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error2);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(msg.what == 4){
                if(activity.templatesDialog != null && activity.templatesDialog.isShowing()){
                    activity.templatesDialog.dismiss();
                }else if(activity.previewDialog != null && activity.previewDialog.isShowing()){
                    activity.previewDialog.dismiss();
                }else if(activity.networkDialog != null && activity.networkDialog.isShowing()){
                    activity.networkDialog.dismiss();
                }else if(activity.submitDialog != null && activity.submitDialog.isShowing()){
                    activity.submitDialog.dismiss();
                }else{
                    return;
                }
                Builder builder = new Builder(activity);
                builder.setMessageRes(R.string.network_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
            }else if(msg.what == 5){//新增子任务 回调结果- Handler
                try{
                    JSONObject j = new JSONObject(msg.getData().getString("data"));
                    int resultCode = j.getInt("resultCode");
                    if(resultCode ==  1){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()){
                            activity. submitDialog.dismiss();
                        }
                        activity.setResult(1);
                        activity.finish();
                        return;
                    }else if(resultCode == 20505 || resultCode == 20508){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()){
                            activity. submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error6);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else if(resultCode == 20506 || resultCode ==20504){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()){
                            activity. submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error7);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else if(resultCode == 20505 || resultCode == 20508){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()){
                            activity. submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error6);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else if(resultCode == 20509){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()){
                            activity. submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        // The task title is inserted as HTML: "<" and ">" are escaped and newlines
                        // become <br>, then the title is wrapped in bold in place of "[%1]". For
                        // example, "a<b" plus a newline plus "c" becomes "a&lt;b<br>c".
                        String rTitle = activity.taskEntity.getReportTitle();
                        if(rTitle != null && !rTitle.equals("")){
                            rTitle = rTitle.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                        }
                        builder.setMessageSpanned(Html.fromHtml(activity.getString(R.string.taskM_error8).replace("[%1]", "<b>" + rTitle + "</b>")));
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else if(resultCode == 20512){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()){
                            activity. submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.teamx_str5);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else if(resultCode == 20514){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()){
                            activity. submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.teamx_str6);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else if(resultCode == 20516){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()){
                            activity. submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error12);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else if(resultCode == 20517){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()){
                            activity. submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error13);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    } else if(resultCode == 11006){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()) {
                            activity. submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error1);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, (dialog, which) -> dialog.dismiss());
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else if(resultCode == 11007){
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()) {
                            activity. submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error1);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, (dialog, which) -> dialog.dismiss());
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }else{
                        if(activity.submitDialog != null && activity.submitDialog.isShowing()) {
                            activity.submitDialog.dismiss();
                        }
                        Builder builder = new Builder(activity);
                        builder.setMessageRes(R.string.taskM_error2);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, (dialog, which) -> dialog.dismiss());
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
