/*
 * Builds one subtask from a name, assignees, an optional report template, dependencies and a due
 * time, with each value picked in a child screen or dialog and written back into subTaskEntity.
 * onCreate runs initView, initListener, initHttpApi and loadData in that order, so the views exist
 * before listeners are attached and before loadData fills them. When isStartTask is set, Back
 * hands the edited entity back to the caller through setResult. When a nonzero taskMId is given,
 * the Save button sends the entity to the server instead. Server replies are forwarded as numbered
 * messages to SubTaskHandler, which closes the matching loading dialog and shows the outcome.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.app.Dialog;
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
import android.view.inputmethod.InputMethodManager;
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
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.utils.UUIDUtils;

import api.HttpCallback;
import logging.Logger;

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

public class AddSubTaskInStartedTask extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. onActivityResult only acts on a result whose
     * resultCode is 1, and uses these codes to tell the assignee, template and dependency screens
     * apart.
     */
    private final int assigneeRequestCode = 1;
    private final int templateRequestCode = 2;
    private final int dependencyRequestCode = 3;
    /**
     * Save button. initView shows it only when a nonzero taskMId came in the intent, so the server
     * submit path in onClick is reachable only in that case.
     */
    TextView sendButton;
    MaxByteLengthEditText nameEdit;
    ImageView backBtn;
    ImageView templateSwitch;
    LinearLayout templateView;
    View showMoreView;
    View moreViews;
    View dependencyView;
    View assigneeView;
    View dueTimeView;
    TextView dueTimeInfo;
    TextView dependencyTag;
    TextView assignedTag;
    TextView templateTag;
    TextView titleText;
    /**
     * Created in loadData, which runs after initHttpApi has registered the callbacks. Each
     * callback checks it for null, so a reply that arrived before then would be dropped rather
     * than crash.
     */
    SubTaskHandler handler;
    HttpAPIUtils httpAPIUtils;
    /**
     * Holds the chosen template id in its userId. loadData fills it from subTaskEntity, and only a
     * non-zero template id is copied in.
     */
    Assignee templateEntity;
    /**
     * Four loading dialogs, each cancellable by Back or an outside touch. The failure message
     * closes whichever is showing, and a cancelled one makes later replies skip their follow-up.
     */
    ContentDialog submitLoadingDialog, tplLoadingDialog, previewLoadingDialog, statusLoadingDialog;
    /**
     * Read from the "isStartTask" extra in onCreate. It decides whether Back returns the entity to
     * the caller (true) or only asks to discard (false).
     */
    boolean isStartTask = false;
    /**
     * The subtask being edited. After loadData it is never null and always has a non-empty uuid.
     * All pickers read from it and write into it.
     */
    com.zallania.jalsatec.CollaborativeReport.Entity.SubTask subTaskEntity = null;
    /**
     * Parent task. Its subtasks give the highest sequence number when saving, and its name fills
     * the 20509 error text. loadData replaces a missing extra with an empty instance.
     */
    ReportDetail taskEntity;
    /**
     * Parent id from the "taskMId" extra. 0 means no server submit, so the Save button stays
     * hidden. Any other value is passed to createSubTasks.
     */
    long taskMId = 0l;
    /**
     * Kept up to date by the global layout listener from onResume. Each finish path checks it
     * because toggleSoftInput toggles, and calling it while the keyboard is already hidden would
     * open the keyboard instead of closing it.
     */
    boolean keyboardHidden = true;
    /**
     * Stops onResume from adding a second layout listener each time the screen returns to the
     * foreground.
     */
    boolean layoutListenerAdded = false;
    //1: switched on, 0: switched off (set by the template switch click)
    int templateSwitchState = 0;

    /**
     * Writes the assignee label from subTaskEntity's assigned users. With three users A, B and C
     * the text is the label, then " (3): A, B, C". With one user it is the label, then ": A". With
     * none it is only the label.
     */
    public void showAssignees() {
        if (subTaskEntity.getAssignedUsers().size() > 0) {
            List<SchoolContact> tempAssignees = subTaskEntity.getAssignedUsers();
            String tempAssigneesStr = "";
            for (int i = 0; i < tempAssignees.size(); i++) {
                if (i == 0) {
                    tempAssigneesStr = tempAssignees.get(i).getName();
                } else {
                    tempAssigneesStr = tempAssigneesStr + ", " + tempAssignees.get(i).getName();
                }
                // The name list stops growing once it passes 250 characters, so long selections
                // are shortened. The count in brackets still uses the full list size.
                if (tempAssigneesStr.length() > 250) {
                    break;
                }
            }
            // The count in brackets appears only for two or more assignees. One assignee gets the
            // plain label followed by the name.
            if (subTaskEntity.getAssignedUsers().size() > 1) {
                assignedTag.setText(getString(R.string.SubTaskDetailsInStartTask_str2) + " (" + subTaskEntity.getAssignedUsers().size() + "): " + tempAssigneesStr);
            } else {
                assignedTag.setText(getString(R.string.SubTaskDetailsInStartTask_str2) + ": " + tempAssigneesStr);
            }
        } else {
            // No assignees: the label string is passed through Html.fromHtml, so any markup in the
            // resource is rendered.
            assignedTag.setText(Html.fromHtml(getString(R.string.SubTaskDetailsInStartTask_str2)));
        }
    }

    /**
     * Syncs the switch icon, the template row and its label with subTaskEntity. A templateState of
     * 0 means the template is on, the opposite of templateSwitchState, where 1 means on.
     */
    public void updateTemplateView() {
        // The "on" branch sets templateSwitchState to 1 so the next switch click turns it off. The
        // "off" branch leaves templateSwitchState and the row visibility unchanged, keeping the
        // values set by initView or by the last click.
        if (subTaskEntity.getTemplateState() == 0) {
            templateSwitchState = 1;
            templateSwitch.setImageResource(R.mipmap.switch_on_icon);
            templateView.setVisibility(View.VISIBLE);
            // A template id of 0 means none is chosen yet, so only the label is shown. Otherwise
            // the label is followed by ": " and the template name.
            if (subTaskEntity.getTemplateId() != 0) {
                templateTag.setText(getString(R.string.SubTaskDetailsInStartTask_str5) + ": " + subTaskEntity.getTemplateName());
            } else {
                templateTag.setText(getString(R.string.SubTaskDetailsInStartTask_str5));
            }
        } else {
            templateSwitch.setImageResource(R.mipmap.switch_off_icon);
            templateTag.setText(getString(R.string.SubTaskDetailsInStartTask_str5));
        }
    }

    /**
     * Fills the screen from the intent extras. It runs last in onCreate because it writes into
     * views that initView found, and it creates the handler the network callbacks post to.
     */
    public void loadData() {
        // A failed or missing "subTaskEntity" extra only logs a stack trace. The null check below
        // then starts a fresh subtask.
        try {
            subTaskEntity = (com.zallania.jalsatec.CollaborativeReport.Entity.SubTask) getIntent().getSerializableExtra("subTaskEntity");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (subTaskEntity == null) {
            subTaskEntity = new com.zallania.jalsatec.CollaborativeReport.Entity.SubTask();
        }
        // Gives a new subtask a uuid. onActivityResult builds its assigneeJsonMap key from this
        // uuid, so it must be set before the assignee picker returns.
        if (subTaskEntity.getUuid().equals("")) {
            subTaskEntity.setUuid(UUIDUtils.getUUID());
        }
        taskEntity = (ReportDetail) getIntent().getSerializableExtra("taskEntity");
        if (taskEntity == null) {
            taskEntity = new ReportDetail();
        }
        templateEntity = new Assignee();
        // A non-zero template id switches the title to the editing text, overriding the title
        // initView set. Otherwise the add title stays.
        if (subTaskEntity.getTemplateId() != 0) {
            templateEntity.setUserId(subTaskEntity.getTemplateId());
            titleText.setText(R.string.AddSubTaskActivity_str12);
        } else {
            titleText.setText(R.string.AddSubTaskActivity_str1);
        }

        nameEdit.setText(subTaskEntity.getName().trim());
        // The handler is made only here. Replies that arrive before this line find handler null
        // and are discarded.
        handler = new SubTaskHandler(this);
        updateTemplateView();
        showAssignees();
    }

    /**
     * Registers HttpAPIUtils once, guarded by the null check. Each override turns one reply into a
     * handler message, so every UI change happens in SubTaskHandler and not inside the callback.
     */
    public void initHttpApi() {
        if(httpAPIUtils==null){
            httpAPIUtils = new HttpAPIUtils(new HttpCallback(){
                @Override

                public void createSubTasks_res(String result) {
                    if (handler != null) {
                        Message message = new Message();
                        // Message 5 carries the createSubTasks reply that the Save button
                        // triggers. The raw JSON string travels in the "data" key of the message
                        // bundle.
                        message.what = 5;
                        message.getData().putString("data", result);
                        handler.sendMessage(message);
                    }
                    // The base callback still runs after the message is queued, so any handling in
                    // HttpCallback itself is kept.
                    super.createSubTasks_res(result);

                }
                @Override
                public void getSubtaskTplDetail_res(long id, String result) {
                    Message message = new Message();
                    // Message 2 is the template-detail reply. Message 1, below, is the template
                    // list. Both put the raw string under "data" for the handler to parse.
                    message.what = 2;
                    message.getData().putString("data", result);
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
                @Override
                public void getSubtaskTpls_res(long id, String result) {
                    Message message = new Message();
                    message.what = 1;
                    message.getData().putString("data", result);
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void requestFailed(long id) {
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                    }
                }
            });
        }
    }

    /**
     * Every clickable view routes to this activity's onClick, which tells them apart by view id.
     */
    public void initListener() {
        templateSwitch.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        showMoreView.setOnClickListener(this);
        templateView.setOnClickListener(this);
        assigneeView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        dependencyView.setOnClickListener(this);
        dueTimeView.setOnClickListener(this);
    }

    /**
     * Finds the views and makes the four loading dialogs. It must run before loadData and
     * initListener, which both use these fields.
     */
    public void initView() {
        dueTimeView = findViewById(R.id.add_due_time_view);
        dueTimeInfo = findViewById(R.id.tv_due_time_info);
        submitLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        submitLoadingDialog.setCancelable(true); // 可按返回键取消
        submitLoadingDialog.setCanceledOnTouchOutside(true);
        tplLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        tplLoadingDialog.setCancelable(true);
        tplLoadingDialog.setCanceledOnTouchOutside(true);

        previewLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        previewLoadingDialog.setCancelable(true);
        previewLoadingDialog.setCanceledOnTouchOutside(true);

        statusLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        statusLoadingDialog.setCancelable(true);
        statusLoadingDialog.setCanceledOnTouchOutside(true);

        titleText = findViewById(R.id.tv_common_title);
        titleText.setText(R.string.AddSubTaskActivity_str1);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        nameEdit = findViewById(R.id.et_sub_task_name);
        // Caps the name at 255 characters.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        showMoreView = findViewById(R.id.show_more_view);
        moreViews = findViewById(R.id.more_views);

        templateView = findViewById(R.id.add_report_template_view);

        // The template row starts hidden. It appears only when the switch is turned on or loadData
        // finds a templateState of 0.
        templateView.setVisibility(View.GONE);
        templateSwitch = findViewById(R.id.iv_switch_template);
        dependencyView = findViewById(R.id.dependency_view);
        dependencyTag = findViewById(R.id.tv_dependency_tag);
        assigneeView = findViewById(R.id.add_assignee_view);
        assignedTag = findViewById(R.id.tv_assigned_tag);
        templateTag = findViewById(R.id.tv_add_template_tag);
        sendButton = findViewById(R.id.tv_send);
        // A nonzero taskMId means the screen can save to the server, so Save is shown and labelled
        // with the Save text. Otherwise the button is hidden.
        taskMId = getIntent().getLongExtra("taskMId", 0l);
        if (taskMId != 0) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText(R.string.Save);
        } else {
            sendButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("jdoe", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Literal 1 here is the same value as assigneeRequestCode. The picker returns its
        // selection as a JSON array string under "selectedNode".
        if (requestCode == 1 && resultCode == 1) {
            String selectedNode = data.getStringExtra("selectedNode");
            List<SchoolContact> list = new ArrayList<>();

            // A null or empty selection leaves the list empty, so the branch clears all assignees
            // and the label falls back to the bare text.
            if (selectedNode != null && !selectedNode.equals("")) {
                try {
                    // Each element needs "user_name" and "user_id". The long id is stored on
                    // SchoolContact as a string, which onClick later converts back with
                    // Long.parseLong.
                    JSONArray jsonArray = new JSONArray(selectedNode);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String userName = jsonObject.getString("user_name");
                        long userId = jsonObject.getLong("user_id");
                        SchoolContact contact = new SchoolContact(userName);
                        contact.setUserId(userId + "");
                        contact.setName(userName);
                        list.add(contact);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // Sorted with SortUtils.taskMAssigneesSort before saving, so showAssignees lists names
            // in that order.
            Collections.sort(list, SortUtils.taskMAssigneesSort);
            // Keeps the raw picker JSON in a shared static map. The key joins the uuid and the
            // subtask id, so uuid "u" with id 0 gives "u0".
            Constants.assigneeJsonMap.put(subTaskEntity.getUuid()+subTaskEntity.getSubTaskId(), selectedNode);
            // Clears and refills the existing list rather than setting a new one, so any other
            // holder of the same list object sees the change.
            subTaskEntity.getAssignedUsers().clear();
            subTaskEntity.getAssignedUsers().addAll(list);
            showAssignees();

        } else if (requestCode == templateRequestCode && resultCode == 1) {
            try {
                // This local variable hides the templateEntity field, so the field keeps its old
                // value. Only subTaskEntity's template id and name are updated.
                Assignee templateEntity = (Assignee) data.getSerializableExtra("selectSubTaskTemplateEntity");
                if (templateEntity != null) {
                    Logger.log("jdoe", "onActivityResult id=" + templateEntity.getUserId() + " name=" + templateEntity.getName());
                    subTaskEntity.setTemplateId(templateEntity.getUserId());
                    subTaskEntity.setTemplateName(templateEntity.getName());
                }
                // Runs even when no template came back, so the view is redrawn from the unchanged
                // entity.
                updateTemplateView();
            } catch (Exception e) {
                Logger.log("jdoe", "onActivityResult error=" + e.toString());
                e.printStackTrace();
            }
        }else if (requestCode == dependencyRequestCode && resultCode == 1) {
            // The dependency screen returns a whole subtask, but only its predecessor and
            // successor lists are copied. The rest of the local entity is kept.
            SubTask tempSubtask = (SubTask) data.getSerializableExtra("subTaskEntity");
            if(tempSubtask!=null){
                subTaskEntity.setPreSubtasks(tempSubtask.getPreSubtasks());
                subTaskEntity.setNextSubtasks(tempSubtask.getNextSubtasks());
                // The tag shows the combined count. For example, 2 predecessors and 1 successor
                // give the label followed by ": 3". A total of 0 shows the bare label.
                if(subTaskEntity.getPreSubtasks().size()+subTaskEntity.getNextSubtasks().size()>0){
                    dependencyTag.setText(getString(R.string.SubTaskDetailsInStartTask_str4)+": "+(subTaskEntity.getPreSubtasks().size()+subTaskEntity.getNextSubtasks().size()));
                }else{
                    dependencyTag.setText(getString(R.string.SubTaskDetailsInStartTask_str4));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // In start-task mode, an empty name, no assignees, or neither a template nor a subtask id
        // asks whether to leave. Yes finishes with no result and No stays on the screen.
        if ((nameEdit.getText().toString().trim().equals("") || subTaskEntity.getAssignedUsers().size() == 0 || (subTaskEntity.getTemplateId() == 0 && subTaskEntity.getSubTaskId() == 0)) && isStartTask) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setMessage(R.string.SubTemplateDetailsActivity_str2);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    finish();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        // Same prompt for an empty name or for neither template nor subtask id. Every case it
        // tests already satisfies the check above, so only the first prompt is ever shown.
        if ((nameEdit.getText().toString().trim().equals("") || (subTaskEntity.getTemplateId() == 0 && subTaskEntity.getSubTaskId() == 0)) && isStartTask) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setMessage(R.string.SubTemplateDetailsActivity_str2);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    finish();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        // Reached in start-task mode only when all checks above passed. The trimmed name is saved
        // into the entity before it is returned.
        if (isStartTask) {
            subTaskEntity.setName(nameEdit.getText().toString().trim().trim());
            Logger.log("jdoe", "onBackPressed selectItem=" + subTaskEntity.getTemplateId());
            Logger.log("jdoe", "onBackPressed getAssignedUsers=" + subTaskEntity.getAssignedUsers().size() + "getSubTaskId=" + subTaskEntity.getSubTaskId() + " name=" + subTaskEntity.getName());
            // Each branch returns the same extra: resultCode 1 with the entity under
            // "subTaskEntity". The caller reads the finished subtask from there.
            if (!subTaskEntity.getName().equals("") && subTaskEntity.getAssignedUsers().size() > 0 && subTaskEntity.getTemplateId() > 0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("subTaskEntity", subTaskEntity);
                intent.putExtras(bundle);
                setResult(1, intent);
            } else if (!nameEdit.getText().toString().trim().equals("")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("subTaskEntity", subTaskEntity);
                intent.putExtras(bundle);
                setResult(1, intent);
            } else if (!subTaskEntity.getName().equals("") && subTaskEntity.getAssignedUsers().size() > 0 && subTaskEntity.getSubTaskId() > 0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("subTaskEntity", subTaskEntity);
                intent.putExtras(bundle);
                setResult(1, intent);
            }
            // Closes the keyboard only when it is known to be open, because toggleSoftInput would
            // open a hidden one.
            if (!keyboardHidden) {
                keyboardHidden = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();
            return;
        }
        // Outside start-task mode, Back never returns data. It only asks, with the
        // AddSubTaskActivity_str18 message, whether to discard the subtask.
        if (!isStartTask) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setMessage(R.string.AddSubTaskActivity_str18);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    finish();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_assignee_view:
                // Current assignees go to the picker as the same JSON array shape that
                // onActivityResult parses, user_id as a long and user_name. With no assignees the
                // intent carries no extras.
                Intent intent = new Intent(this, SelectAssignedMemberActivity.class);
                if (subTaskEntity.getAssignedUsers().size() > 0) {
                    Bundle bundle = new Bundle();
                    JSONArray jsonArray = new JSONArray();
                    if (subTaskEntity.getAssignedUsers().size() > 0) {
                        List<SchoolContact> assignees = subTaskEntity.getAssignedUsers();
                        for (int i = 0; i < assignees.size(); i++) {
                            try {
                                SchoolContact assignee = assignees.get(i);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("user_id", Long.parseLong(assignee.getUserId()));
                                jsonObject.put("user_name", assignee.getName());
                                jsonArray.put(jsonObject);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        bundle.putString("selectedNode", jsonArray.toString());
                    }
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, assigneeRequestCode);
                break;
            case R.id.add_due_time_view:
                // The due time is kept in subTaskEntity as epoch milliseconds, and 0 means none.
                // The label shows the chosen time in the app locale.
                SlideDateTimeListener listener = new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        subTaskEntity.setDueTime(date.getTime());
                        // The pattern joins the date_format1 and date_format4 resources with a
                        // space and uses the app's chosen locale, not the device default.
                        DateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                        dueTimeInfo.setText(getString(R.string.StartNewTaskActivity_str18) + ": " + dateFormat.format(date));
                    }

                    @Override
                    public void onClearTime() {
                        // Clearing stores 0 and puts back the bare label before the base clear
                        // handling runs.
                        subTaskEntity.setDueTime(0L);
                        dueTimeInfo.setText(getString(R.string.StartNewTaskActivity_str18));
                        super.onClearTime();
                    }

                    @Override
                    public void onDateTimeCancel() {

                    }
                };

                // The picker always opens at the current time, even when a due time is already
                // set.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setShowClearDialogListener(listener)
                        .setInitialDate(new Date())
                        .build()
                        .show();
                break;
            case R.id.add_report_template_view:
                // Sends the current template id and name wrapped in an Assignee under
                // "selectSubTaskTemplateEntity", the same key the result is read back from.
                Intent intentSelectTask = new Intent(this, SelectReportTemplateActivity.class);
                Assignee reportTemplate = new Assignee();
                reportTemplate.setName(subTaskEntity.getTemplateName());
                reportTemplate.setUserId(subTaskEntity.getTemplateId());
                intentSelectTask.putExtra("selectSubTaskTemplateEntity", reportTemplate);
                startActivityForResult(intentSelectTask,templateRequestCode);
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.dependency_view:
                // Both the subtask and its parent task are serialized into the intent. The
                // "isAddDependencyLocal" flag is set to true, and the result is handled by the
                // dependencyRequestCode branch.
                Intent intentDependency = new Intent(AddSubTaskInStartedTask.this, AddDependecnyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("subTaskEntity", subTaskEntity);
                bundle.putSerializable("taskEntity", taskEntity);
                intentDependency.putExtra("isAddDependencyLocal", true);
                intentDependency.putExtras(bundle);
                startActivityForResult(intentDependency,dependencyRequestCode);
                break;
            case R.id.iv_switch_template:
                // Toggles between on (templateSwitchState 1, row shown, templateState 0) and off
                // (templateSwitchState 0, row hidden, templateState 1). The chosen template id is
                // kept when the switch is turned off.
                if (templateSwitchState == 0) {
                    templateSwitchState = 1;
                    templateSwitch.setImageResource(R.mipmap.switch_on_icon);
                    templateView.setVisibility(View.VISIBLE);
                    subTaskEntity.setTemplateState(0);
                } else {
                    templateSwitchState = 0;
                    templateSwitch.setImageResource(R.mipmap.switch_off_icon);
                    templateView.setVisibility(View.GONE);
                    subTaskEntity.setTemplateState(1);
                }
                break;
            case R.id.show_more_view:
                // Show more is one-way: the trigger hides itself, and nothing here brings the
                // extra fields back to hidden.
                showMoreView.setVisibility(View.GONE);
                moreViews.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_send:
                // When Constants.isOffline is set, only a network error dialog is shown and no
                // request is made.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder3 = new MyMessageDialog.Builder(this);
                    builder3.setMessage(R.string.network_error);
                    builder3.setTitle(R.string.dialog_title);
                    builder3.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder3.setCancelable(true);
                    builder3.create().show();
                } else if (nameEdit.getText().toString().trim().equals("") || subTaskEntity.getAssignedUsers().size() == 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setMessage(R.string.SubTemplateDetailsActivity_str2);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!keyboardHidden) {
                                keyboardHidden = true;
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // The submit dialog stays up until message 4 or 5 closes it. If the user
                    // cancels it first, a later failure shows no error dialog.
                    if (submitLoadingDialog != null) {
                        submitLoadingDialog.show();
                    }
                    // The new subtask is placed after the parent's highest sequence. Sequences 1,
                    // 4 and 2 give 5, and a parent with no subtasks gives 1.
                    int maxSeq = 0;
                    List<SubTask> subTaskEntities = taskEntity.getSubTasks();
                    for(int i=0;i<subTaskEntities.size();i++){
                        if(subTaskEntities.get(i).getSeq()>maxSeq){
                            maxSeq = subTaskEntities.get(i).getSeq();
                        }
                    }
                    Logger.log("jdoe","maxSeq="+maxSeq);
                    subTaskEntity.setSeq(maxSeq + 1);
                    subTaskEntity.setName(nameEdit.getText().toString().trim());
                    // The request is sent with the short number, the parent id, the current chat
                    // group's id and the full entity. The reply comes back through
                    // createSubTasks_res as message 5.
                    httpAPIUtils.createSubTasks(Constants.shortNum, taskMId, ChatActivity.currentGroup2.getGroupId(), subTaskEntity);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStartTask = getIntent().getBooleanExtra("isStartTask", false);
        // Constants.mContext is set to this screen here and again in onResume. The handler's OK
        // buttons use that context to open ChatActivity.
        Constants.mContext = this;
        setContentView(R.layout.activity_add_sub_task_in_started_task);
        initView();
        initListener();
        initHttpApi();
        loadData();
    }
    @Override
    protected void onResume(){
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override

            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // Ratio of visible window height to full decor height. With a 2000-pixel decor and
                // a 1200-pixel visible frame, p is 0.6, so the keyboard is counted as open. Above
                // 0.8 it is counted as hidden.
                double p = (double) (rect.bottom - rect.top) / decorView.getHeight();
                if (p > 0.8) {
                    if (keyboardHidden == false) {
                        keyboardHidden = true;
                    }
                } else {
                    if (keyboardHidden == true) {
                        keyboardHidden = false;
                    }
                }
            }
        });
        }
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
    }
    /**
     * Runs server replies on the thread whose looper it was created on, which is the UI thread
     * because loadData builds it there. It holds the activity weakly so a pending message does not
     * keep a closed screen alive.
     */
    static class SubTaskHandler extends Handler {
        private final WeakReference<AddSubTaskInStartedTask> activityRef;

        SubTaskHandler(AddSubTaskInStartedTask activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            AddSubTaskInStartedTask activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are dropped
            // without any UI work.
            if (activity != null && !activity.isFinishing()) {
                // Message 1: the template list reply. The list dialog is closed first, then the
                // reply's resultCode decides what follows.
                if (message.what == 1) {
                    Dialog dialog = activity.tplLoadingDialog;
                    if (dialog != null && dialog.isShowing()) {
                        activity.tplLoadingDialog.dismiss();
                    }
                    try {
                        String ret = message.getData().getString("data");
                        JSONObject jsonObject = new JSONObject(ret);
                        int resultCode = jsonObject.getInt("resultCode");
                        // On success each entry becomes an Assignee whose userId is the
                        // reportTplId and whose name is the subtaskTplName. The list is then left
                        // unused.
                        if (resultCode == 1) {
                            List<Assignee> subtaskTplList = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("subtaskTpls");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject typeObject = jsonArray.getJSONObject(i);
                                String subtaskTplName = typeObject.getString("subtaskTplName");
                                long reportTplId = typeObject.getLong("reportTplId");
                                Assignee assignee = new Assignee();
                                assignee.setUserId(reportTplId);
                                assignee.setName(subtaskTplName);
                                subtaskTplList.add(assignee);
                            }
                        } else if (resultCode == 11008) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(activity);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent intent = new Intent();
                                        intent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        intent.putExtras(bundle);
                                        activity.startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        } else if (resultCode == 11006) {
                            MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(activity);
                            builder2.setMessage(R.string.taskM_error1);
                            builder2.setTitle(R.string.dialog_title);
                            builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent intent = new Intent();
                                        intent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        intent.putExtras(bundle);
                                        activity.startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder2.setCancelable(true);
                            builder2.create().show();
                        } else {
                            MyMessageDialog.Builder builder3 = new MyMessageDialog.Builder(activity);
                            builder3.setMessage(R.string.taskM_error2);
                            builder3.setTitle(R.string.dialog_title);
                            builder3.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder3.setCancelable(true);
                            builder3.create().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.what == 2) {
                    try {
                        String ret2 = message.getData().getString("data");
                        JSONObject jsonObject2 = new JSONObject(ret2);
                        int resultCode2 = jsonObject2.getInt("resultCode");
                        if (resultCode2 == 1) {
                            JSONObject object = jsonObject2.getJSONObject("data");
                            // Both fields must be present, or the JSONException skips the rest of
                            // this branch and the preview dialog stays open.
                            long subtaskTplID = object.getLong("reportTplId");
                            String subtaskTplContent = object.getString("reportTplContent");
                            if (activity.previewLoadingDialog != null && activity.previewLoadingDialog.isShowing()) {
                                activity.previewLoadingDialog.dismiss();
                                Intent intent2 = new Intent(activity, PreviewSubTemplateActivity.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("subtaskTplContent", subtaskTplContent);
                                intent2.putExtras(bundle2);
                                activity.startActivity(intent2);
                            }
                        } else if (resultCode2 == 11008) {
                            if (activity.previewLoadingDialog != null && activity.previewLoadingDialog.isShowing()) {
                                activity.previewLoadingDialog.dismiss();
                            }
                            MyMessageDialog.Builder builder4 = new MyMessageDialog.Builder(activity);
                            builder4.setMessage(R.string.taskM_error1);
                            builder4.setTitle(R.string.dialog_title);
                            builder4.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent intent = new Intent();
                                        intent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        intent.putExtras(bundle);
                                        activity.startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder4.setCancelable(true);
                            builder4.create().show();
                        } else if (resultCode2 == 11006) {
                            if (activity.previewLoadingDialog != null && activity.previewLoadingDialog.isShowing()) {
                                activity.previewLoadingDialog.dismiss();
                            }
                            MyMessageDialog.Builder builder5 = new MyMessageDialog.Builder(activity);
                            builder5.setMessage(R.string.taskM_error1);
                            builder5.setTitle(R.string.dialog_title);
                            builder5.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent intent = new Intent();
                                        intent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        intent.putExtras(bundle);
                                        activity.startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder5.setCancelable(true);
                            builder5.create().show();
                        } else {
                            if (activity.previewLoadingDialog != null && activity.previewLoadingDialog.isShowing()) {
                                activity.previewLoadingDialog.dismiss();
                            }
                            MyMessageDialog.Builder builder6 = new MyMessageDialog.Builder(activity);
                            builder6.setMessage(R.string.taskM_error2);
                            builder6.setTitle(R.string.dialog_title);
                            builder6.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder6.setCancelable(true);
                            builder6.create().show();
                        }
                    } catch (JSONException e5) {
                        e5.printStackTrace();
                    }
                } else if (message.what != 3) {
                    // A failed request closes the first showing dialog among the template, preview,
                    // status and submit loading dialogs, checked in that order, and only one of them. If
                    // none is showing, the user has already cancelled, so no network error dialog
                    // is shown.
                    if (message.what == 4) {
                        if (activity.tplLoadingDialog != null && activity.tplLoadingDialog.isShowing()) {
                            activity.tplLoadingDialog.dismiss();
                        } else if (activity.previewLoadingDialog != null && activity.previewLoadingDialog.isShowing()) {
                            activity.previewLoadingDialog.dismiss();
                        } else if (activity.statusLoadingDialog != null && activity.statusLoadingDialog.isShowing()) {
                            activity.statusLoadingDialog.dismiss();
                        } else if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                            activity.submitLoadingDialog.dismiss();
                        } else {
                            return;
                        }
                        // Reached only after one loading dialog was closed, so the network error
                        // dialog appears once per failure the user was still waiting on.
                        MyMessageDialog.Builder builder7 = new MyMessageDialog.Builder(activity);
                        builder7.setMessage(R.string.network_error);
                        builder7.setTitle(R.string.dialog_title);
                        builder7.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder7.setCancelable(true);
                        builder7.create().show();
                    } else if (message.what == 5) {
                        try {
                            String ret2 = message.getData().getString("data");
                            int resultCode = new JSONObject(ret2).getInt("resultCode");
                            if (resultCode == 1) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                if (!activity.keyboardHidden) {
                                    activity.keyboardHidden = true;
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                // Success returns resultCode 1 with no data, unlike the Back path,
                                // which attaches the entity.
                                activity.setResult(1);
                                activity.finish();
                            } else if (resultCode == 20505 || resultCode == 20508) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder8 = new MyMessageDialog.Builder(activity);
                                builder8.setMessage(R.string.taskM_error6);
                                builder8.setTitle(R.string.dialog_title);
                                builder8.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder8.setCancelable(true);
                                builder8.create().show();
                            } else if (resultCode == 20506 || resultCode == 20504) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder9 = new MyMessageDialog.Builder(activity);
                                builder9.setMessage(R.string.taskM_error7);
                                builder9.setTitle(R.string.dialog_title);
                                builder9.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder9.setCancelable(true);
                                builder9.create().show();
                            } else if (resultCode == 20505 || resultCode == 20508) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder10 = new MyMessageDialog.Builder(activity);
                                builder10.setMessage(R.string.taskM_error6);
                                builder10.setTitle(R.string.dialog_title);
                                builder10.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder10.setCancelable(true);
                                builder10.create().show();
                            } else if (resultCode == 20509) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder11 = new MyMessageDialog.Builder(activity);
                                // The task name is inserted into the bold "[%1]" placeholder as
                                // HTML, so "<", ">" and line breaks are converted first. "Plan
                                // <A>" followed by a newline and "B" becomes "Plan
                                // &lt;A&gt;<br>B".
                                String taskMName = activity.taskEntity.getName();
                                // A null or empty name is not escaped and is put in as is, so a
                                // null name shows as the text "null" between the bold tags.
                                if (taskMName != null && !taskMName.equals("")) {
                                    taskMName = taskMName.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                                }
                                // The "[%1]" placeholder is replaced before Html.fromHtml runs, so
                                // the escaping above is what keeps the name's own angle brackets
                                // as text.
                                builder11.setMessageSpanned(Html.fromHtml(activity.getString(R.string.taskM_error8).replace("[%1]", "<b>" + taskMName + "</b>")));
                                builder11.setTitle(R.string.dialog_title);
                                builder11.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder11.setCancelable(true);
                                builder11.create().show();
                            } else if (resultCode == 20512) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder12 = new MyMessageDialog.Builder(activity);
                                builder12.setMessage(R.string.teamx_str5);
                                builder12.setTitle(R.string.dialog_title);
                                builder12.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder12.setCancelable(true);
                                builder12.create().show();
                            } else if (resultCode == 20514) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder13 = new MyMessageDialog.Builder(activity);
                                builder13.setMessage(R.string.teamx_str6);
                                builder13.setTitle(R.string.dialog_title);
                                builder13.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder13.setCancelable(true);
                                builder13.create().show();
                            } else if (resultCode == 20516) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder14 = new MyMessageDialog.Builder(activity);
                                builder14.setMessage(R.string.taskM_error12);
                                builder14.setTitle(R.string.dialog_title);
                                builder14.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder14.setCancelable(true);
                                builder14.create().show();
                            } else if (resultCode == 20517) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder15 = new MyMessageDialog.Builder(activity);
                                builder15.setMessage(R.string.taskM_error13);
                                builder15.setTitle(R.string.dialog_title);
                                builder15.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder15.setCancelable(true);
                                builder15.create().show();
                            } else if (resultCode == 11006) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder16 = new MyMessageDialog.Builder(activity);
                                builder16.setMessage(R.string.taskM_error1);
                                builder16.setTitle(R.string.dialog_title);
                                builder16.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder16.setCancelable(true);
                                builder16.create().show();
                            } else if (resultCode == 11007) {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder17 = new MyMessageDialog.Builder(activity);
                                builder17.setMessage(R.string.taskM_error1);
                                builder17.setTitle(R.string.dialog_title);
                                builder17.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder17.setCancelable(true);
                                builder17.create().show();
                            } else {
                                if (activity.submitLoadingDialog != null && activity.submitLoadingDialog.isShowing()) {
                                    activity.submitLoadingDialog.dismiss();
                                }
                                MyMessageDialog.Builder builder18 = new MyMessageDialog.Builder(activity);
                                builder18.setMessage(R.string.taskM_error2);
                                builder18.setTitle(R.string.dialog_title);
                                builder18.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder18.setCancelable(true);
                                builder18.create().show();
                            }
                        } catch (Exception e7) {
                            e7.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
