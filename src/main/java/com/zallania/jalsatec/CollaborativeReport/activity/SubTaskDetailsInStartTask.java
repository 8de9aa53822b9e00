/*
 * Shows and edits one sub task while a task is being started. It reads a sub task and its parent
 * task from the launching intent and fills the screen's rows. From there the user can preview the
 * report template, pick assignees, set or clear a due time and edit dependencies. Assignees and
 * dependencies are edited in other activities started for a result, and onActivityResult folds
 * their answers back into subTaskEntity and taskEntity. A template not held locally is fetched
 * over HTTP, and the reply is posted to a main-thread Handler that opens the preview. Back returns
 * both entities with result code 1.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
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

public class SubTaskDetailsInStartTask extends BaseFragmentActivity {

    TextView addTemplateTagView;
    TextView assignedTagView;
    TextView dueTimeInfoView;
    TextView dependencyTagView;

    View addReportTemplateView;
    View assigneeView;
    View addDueTimeView;
    View addDependencyView;

    ImageView switchImage;
    TextView titleView;
    ImageView backButton;
    MaxByteLengthEditText nameEdit;

    /**
     * The sub task being edited and its parent task. Both are replaced wholesale when the
     * dependency screen returns, and both are sent back to the caller on back press.
     */
    SubTask subTaskEntity;
    ReportDetail taskEntity;
    /**
     * Shown while a template is fetched. The reply handler acts only while this dialog is still
     * showing, and the dialog is cancelable, so cancelling it drops the reply.
     */
    ContentDialog loadingDialog;
    /**
     * Created in loadIntentData. The HTTP callback posts template replies to it as what = 1
     * messages.
     */
    Handler handler;
    HttpAPIUtils httpAPIUtils;
    /**
     * Request codes for the assignee and dependency pickers. onActivityResult accepts an answer
     * from either picker only when it carries result code 1.
     */
    private final int REQUEST_ASSIGNEE = 1;
    private final int REQUEST_DEPENDENCY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_task_details_in_start_task);
        initView();
        loadIntentData();
        initListener();
    }

    /**
     * Rewrites the assignee row from the sub task's assigned users, joining their names with
     * commas. With no users, only the label is shown, parsed as HTML.
     */
    public void updateAssignedText() {
        if(subTaskEntity.getAssignedUsers().size() > 0) {
            List<SchoolContact> assigneeMembers = subTaskEntity.getAssignedUsers();
            String assigneeName = "";
            for(int i = 0; i < assigneeMembers.size(); i++) {
                if(i == 0) {
                    assigneeName = assigneeMembers.get(i).getName();
                }else {
                    assigneeName = assigneeName  + ", " + assigneeMembers.get(i).getName();
                }
                // Appending stops once the joined text passes 250 characters, and the name that
                // crossed the limit is kept whole. With three 100-character names the length goes
                // 100, 202, 304, and the loop breaks after the third.
                if(assigneeName.length() > 250) {
                    break;
                }
            }
            // The count in parentheses is the full number of assigned users, even when the name
            // list was cut short. It appears only for two or more users.
            if(subTaskEntity.getAssignedUsers().size() > 1) {
                assignedTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str2) + " (" + subTaskEntity.getAssignedUsers().size() + "): " + assigneeName);
            }else {
                assignedTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str2) + ": " + assigneeName);
            }
        }else {
            assignedTagView.setText(Html.fromHtml(getString(R.string.SubTaskDetailsInStartTask_str2)));
        }
    }


    /**
     * A missing taskEntity is replaced by an empty ReportDetail, so the dependency screen and
     * onBackPressed always get a non-null task. A missing subTaskEntity leaves the rows as
     * initView set them.
     */
    public void loadIntentData() {
        subTaskEntity = (SubTask) getIntent().getSerializableExtra("subTaskEntity");
        taskEntity = (ReportDetail) getIntent().getSerializableExtra("taskEntity");
        if(taskEntity == null) {
            taskEntity = new ReportDetail();
        }
        if(subTaskEntity != null) {
            // A due time of 0 means none is set. The row is visible either way and only its text
            // changes. A set value is epoch milliseconds, formatted with two date format strings
            // joined by a space, in the app locale.
            if (subTaskEntity.getDueTime() != 0) {
                addDueTimeView.setVisibility(View.VISIBLE);
                SimpleDateFormat dataFormat = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                dueTimeInfoView.setText(getString(R.string.SubTaskDetailsInStartTask_str3) + ": " + dataFormat.format(new Date(subTaskEntity.getDueTime())));
            } else {
                addDueTimeView.setVisibility(View.VISIBLE);
                dueTimeInfoView.setText(getString(R.string.SubTaskDetailsInStartTask_str3));
            }

            // 0 means a report template is attached to the sub task
            if (subTaskEntity.getTemplateStatus() == 0) {
                switchImage.setImageResource(R.mipmap.switch_on_icon);
                addReportTemplateView.setVisibility(View.VISIBLE);
                addTemplateTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str5) + ": " + subTaskEntity.getTemplateName());
            } else {
                switchImage.setImageResource(R.mipmap.switch_off_icon);
                addReportTemplateView.setVisibility(View.GONE);
            }

            // Task and sub-task dependencies are counted together. For example, 2 task
            // dependencies and 1 sub-task dependency show the label followed by ": 3".
            int totalDependencyNum = subTaskEntity.getTaskDependencies().size() + subTaskEntity.getSubTaskDependencies().size();
            if (totalDependencyNum > 0) {
                dependencyTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str4) + ": " + totalDependencyNum);
            } else {
                dependencyTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str4));
            }
            updateAssignedText();
            nameEdit.setText(subTaskEntity.getName());
        }

        // Built with no Looper argument, so it is bound to the thread running onCreate, which is
        // the main thread. The dialog dismissal and the preview start therefore run there,
        // whatever thread the HTTP callback uses.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Logger.log("alexmorgan","PreviewSubTemplateActivity1");
                    // The reply is used only while the loading dialog is still up. If the user has
                    // already cancelled it, the message is ignored and no preview opens.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        Logger.log("alexmorgan","PreviewSubTemplateActivity2");
                        loadingDialog.dismiss();
                        String jsonData = msg.getData().getString("JsonData");
                        if (jsonData != null) {
                            try {
                                JSONObject obj = new JSONObject(jsonData);
                                int resultCode = obj.getInt("resultCode");
                                // Only resultCode 1 opens the preview, using the server's template
                                // content. Any other code only closes the dialog.
                                if (resultCode == 1) {
                                    JSONObject objData = obj.getJSONObject("data");
                                    long templaterId = objData.getLong("reportTplId");
                                    String reportTplContent = objData.getString("reportTplContent");
                                    Logger.log("alexmorgan","reportTplId=" + templaterId);

                                    Intent intent = new Intent(SubTaskDetailsInStartTask.this, PreviewSubTemplateActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("subtaskTplContent", reportTplContent);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                Logger.log("alexmorgan","Taskm error=" + e.toString());
                                e.printStackTrace();
                            }
                        }

                    }
                }
                super.handleMessage(msg);
            }
        };
    }


    /**
     * Creates the HTTP client and the loading dialog, then attaches click handling to the
     * template, dependency, due time, back and assignee views.
     */
    public void initListener() {

        httpAPIUtils = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getSubtaskTplDetail_res(long resultCode, String jsonData) {
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putString("JsonData", jsonData);
                    handler.sendMessage(msg);
                }
            }
        });

        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        addReportTemplateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Template content already held in the sub task is previewed at once. Only
                    // when it is null or empty is the template requested by its template id. While
                    // Constants.isOffline is set, an error dialog is shown instead of sending the
                    // request.
                    if (subTaskEntity.getSubTaskContent() == null || subTaskEntity.getSubTaskContent().equals("")) {
                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsInStartTask.this);
                            builder.setMessageRes(R.string.network_error);
                            builder.setTitleRes(R.string.dialog_title);
                            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeHidden(true);
                            builder.buildAlertDialog().show();
                        } else {
                            // The dialog is shown before the request so that the handler's
                            // isShowing check passes when the reply arrives.
                            loadingDialog.show();
                            httpAPIUtils.getSubtaskTplDetail(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, 0, subTaskEntity.getTemplateId());
                        }
                    } else {
                        Intent intent = new Intent(SubTaskDetailsInStartTask.this, PreviewSubTemplateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("subtaskTplContent", subTaskEntity.getSubTaskContent());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

        addDependencyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dependency screen receives both entities plus two boolean flags. Its
                    // answer replaces both entities in onActivityResult under REQUEST_DEPENDENCY.
                    Intent intent = new Intent(SubTaskDetailsInStartTask.this, AddDependecnyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subTaskEntity", subTaskEntity);
                    bundle.putSerializable("taskEntity", taskEntity);
                    intent.putExtra("isAddDependencyLocal", true);
                    intent.putExtra("isStartTaskFunction", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_DEPENDENCY);
                }
            });

        addDueTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens at the current time. Clearing stores 0, meaning no due
                    // time. Choosing stores the date's epoch milliseconds. Cancelling leaves the
                    // stored value unchanged.
                    new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setShowClearDialogListener(new SlideDateTimeListener() {

                                @Override
                                public void onClearTime() {
                                    subTaskEntity.setDueTime(0);
                                    dueTimeInfoView.setText(getString(R.string.StartNewTaskActivity_str18));
                                    super.onClearTime();
                                }

                            @Override
                            public void onDateTimeSet(Date date) {
                                subTaskEntity.setDueTime(date.getTime());
                                SimpleDateFormat dataFormat = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                                dueTimeInfoView.setText(getString(R.string.StartNewTaskActivity_str18) + ": " + dataFormat.format(date));
                            }

                            @Override
                            public void onDateTimeCancel() {

                            }

                        }).setInitialDate(new Date()).build().show();
                }
            });

        backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

        assigneeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Current assignees are passed under selectedNode as a JSON array string of
                    // user_id and user_name objects, with user ids parsed from strings to longs.
                    // With no assignees, the picker starts without that extra.
                    Intent intent = new Intent(SubTaskDetailsInStartTask.this, SelectAssignedMemberActivity.class);
                    if(subTaskEntity.getAssignedUsers().size() > 0) {
                        Bundle bundle = new Bundle();
                        JSONArray users = new JSONArray();
                        if (subTaskEntity.getAssignedUsers().size() > 0) {
                            List<SchoolContact> userList = subTaskEntity.getAssignedUsers();
                            for (int i = 0; i < userList.size(); i++) {
                                try {
                                    SchoolContact userOrg = userList.get(i);
                                    JSONObject objParent = new JSONObject();
                                    objParent.put("user_id", Long.parseLong(userOrg.getUserId()));
                                    objParent.put("user_name", userOrg.getName());
                                    users.put(objParent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            bundle.putString("selectedNode", users.toString());
                        }
                        intent.putExtras(bundle);
                    }
                    startActivityForResult(intent, REQUEST_ASSIGNEE);
                }
            });
    }


    /**
     * Looks up the views and shows the back button. loadIntentData and initListener both use these
     * fields.
     */
    public void initView() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.SubTaskDetailsInStartTask_str1);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

        addReportTemplateView = findViewById(R.id.add_report_template_view);
        assigneeView = findViewById(R.id.assignee_view);
        addDueTimeView = findViewById(R.id.add_due_time_view);
        addDependencyView = findViewById(R.id.dependency_view);

        addTemplateTagView = (TextView) findViewById(R.id.tv_add_template_tag);
        assignedTagView = (TextView) findViewById(R.id.tv_assigned_tag);
        dueTimeInfoView = (TextView) findViewById(R.id.tv_due_time_info);
        dependencyTagView = (TextView) findViewById(R.id.tv_dependency_tag);

        switchImage = (ImageView) findViewById(R.id.iv_switch_template);
        nameEdit = (MaxByteLengthEditText) findViewById(R.id.et_sub_task_name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("alexmorgan","onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Rebuilds the assignees from the picker's selectedNode JSON, the same format the assignee
        // click sends out. A null or empty string, or a JSON error on the first entry, leaves the
        // lists empty and so clears all assignees. An error partway through keeps the entries
        // parsed before it.
        if (REQUEST_ASSIGNEE == requestCode && resultCode == 1) {
            String selectedNodeJSON = data.getStringExtra("selectedNode");
            List<Long> targetList = new ArrayList<>();
            List<SchoolContact> usersTargetList = new ArrayList<>();
            if (selectedNodeJSON != null && !selectedNodeJSON.equals("")) {
                try {
                    JSONArray selectedNode = new JSONArray(selectedNodeJSON);
                    for (int i = 0; i < selectedNode.length(); i++) {
                        JSONObject obj = selectedNode.getJSONObject(i);
                        String name = obj.getString("user_name");
                        long userId = obj.getLong("user_id");
                        SchoolContact entity = new SchoolContact(name);
                        entity.setUserId(userId + "");
                        entity.setName(name);
                        targetList.add(userId);
                        usersTargetList.add(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sorted with SortUtils.taskMAssigneesSort before storing, so the assignee row lists
            // names in that order.
            Collections.sort(usersTargetList, SortUtils.taskMAssigneesSort);
            // The ids go to setTaskIds, and the raw JSON is cached in Constants.assigneeJsonMap
            // under the sub task uuid concatenated with its id. The assigned list is then cleared
            // and refilled in place rather than replaced.
            subTaskEntity.setTaskIds(targetList);
            Constants.assigneeJsonMap.put(subTaskEntity.getSubTaskUuid() + subTaskEntity.getSubTaskId(), selectedNodeJSON);
            subTaskEntity.getAssignedUsers().clear();
            subTaskEntity.getAssignedUsers().addAll(usersTargetList);
            updateAssignedText();
        }else if(REQUEST_DEPENDENCY == requestCode && resultCode == 1){
            // The dependency screen returns whole entities that replace the current ones. If it
            // returns no sub task, nothing changes. If it returns a sub task but no task,
            // taskEntity becomes null.
            SubTask resultSubTaskEntity = (SubTask) data.getSerializableExtra("subTaskEntity");
            ReportDetail resultTaskEntity = (ReportDetail) data.getSerializableExtra("taskEntity");
            Logger.log("alexmorgan","onActivityResult resultSubTaskEntity=" + (resultSubTaskEntity != null));
            if(resultSubTaskEntity != null) {
                Logger.log("alexmorgan","onActivityResult getAssignedUserNodes=" + resultSubTaskEntity.getAssignedUsers().size());
                subTaskEntity = resultSubTaskEntity;
                taskEntity = resultTaskEntity;
                if(resultTaskEntity != null) {
                    Logger.log("alexmorgan","onActivityResult 2-1=" + resultTaskEntity.getSubTaskList().size());
                }
                if(subTaskEntity.getTaskDependencies().size() + subTaskEntity.getSubTaskDependencies().size() > 0) {
                    Logger.log("alexmorgan","onActivityResult getAssignedUserNodes=" + subTaskEntity.getTaskDependencies().size());
                    // The combined dependency count is stored on the sub task and shown in the
                    // row. With no dependencies, only the label is shown.
                    subTaskEntity.setDependencyNum(subTaskEntity.getTaskDependencies().size() + subTaskEntity.getSubTaskDependencies().size());
                    dependencyTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str4) + ": " + subTaskEntity.getDependencyNum());
                }else {
                    dependencyTagView.setText(getString(R.string.SubTaskDetailsInStartTask_str4));
                }
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        if(!nameEdit.getText().toString().equals("")) {
            subTaskEntity.setName(nameEdit.getText().toString());
        }
        b.putSerializable("subTaskEntity", subTaskEntity);
        b.putSerializable("taskEntity", taskEntity);
        intent.putExtras(b);
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {

            finish();
        }
    }
}
