/*
 * Shows the users assigned to one subtask, passed in as the "subTaskEntity" extra, in a list, with
 * a back button. onCreate must call initView before loadData, because loadData sets the adapter on
 * the ListView that initView looks up. The activity adds itself to MainActivity.activityList when
 * created and removes itself on destroy. When a change arrives for the subtask it shows, it
 * removes itself from that list and shows a dialog whose OK button ends it with result 100. The
 * other task listener callbacks do nothing.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.adapter.AssigneeAdapter;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.Constants;

import listener.OnTaskChangeListener;

import java.util.ArrayList;
import java.util.List;

public class AssigneeActivity extends BaseActivity implements OnTaskChangeListener {
    String assigneeName = "";
    String taskContent = "";
    // UI references.
    ImageView backButton;
    TextView titleText;
    /**
     * loadData appends the subtask's assigned users here and then builds the AssigneeAdapter from
     * this list.
     */
    List<SchoolContact> assignees=new ArrayList<SchoolContact>();
    AssigneeAdapter adapter;
    ListView assigneeList;
    SubTask subTaskEntity;


    /**
     * 加载数据
     */
    public void loadData() {
        subTaskEntity = (SubTask) getIntent().getSerializableExtra("subTaskEntity");
        // Without the extra, an empty SubTask is used, so subTaskEntity is not null afterwards and
        // onSubTaskChanged compares against that object's id.
        if(subTaskEntity==null){
            subTaskEntity = new SubTask();
        }
        // addAll appends to the list and does not replace it; loadData is only called once, from
        // onCreate.
        assignees.addAll(subTaskEntity.getAssignedUsers());
        adapter=new AssigneeAdapter(this,assignees);
        assigneeList.setAdapter(adapter);

    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    public void initView() {
        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.AssigneeActivity_str1);
        TextView rightText = (TextView) findViewById(R.id.tv_send);
        rightText.setVisibility(View.GONE);
        // 初始化按钮
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        assigneeList = (ListView)findViewById(R.id.lv_assignee);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assignee);
        // Registering here pairs with the removal in onDestroy and in onSubTaskChanged.
        MainActivity.activityList.add(this);

        initView();

        loadData();

        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Removing an activity that onSubTaskChanged has already removed is harmless: List.remove
        // just returns false.
        MainActivity.activityList.remove(this);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // Constants.mContext is pointed at this activity first; the activity then closes itself at
        // once if the shared isActive flag is false.
        if (Constants.isActive == false) {
            finish();
        }
    }

    @Override
    public void onSubTaskChanged(long taskId,long subTaskId) {
        // Changes to any other subtask are ignored; the ids must match exactly.
        if (subTaskEntity != null  && subTaskId == subTaskEntity.getSubTaskId()) {
            taskContent = subTaskEntity.getName();
            if (taskContent != null && !taskContent.equals("")) {
                // Angle brackets are escaped so Html.fromHtml shows the text as typed, and
                // newlines become <br>. For example, "a<b>" followed by a newline and "c" becomes
                // "a&lt;b&gt;<br>c".
                taskContent = taskContent.replace("<", "&lt;");
                taskContent = taskContent.replace(">", "&gt;");
                taskContent = taskContent.replace("\n", "<br>");
            }

            // The value from getTaskName is the part shown before the colon, and it gets the same
            // escaping as taskContent.
            assigneeName = subTaskEntity.getTaskName();
            if (assigneeName != null && !assigneeName.equals("")) {
                assigneeName = assigneeName.replace("<", "&lt;");
                assigneeName = assigneeName.replace(">", "&gt;");
                assigneeName = assigneeName.replace("\n", "<br>");
            }

            MainActivity.activityList.remove(this);

            // The dialog is built and shown through runOnUiThread, so this callback can arrive on
            // any thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MyMessageDialog.Builder builder;
                    // The "[%1]" placeholder in the resource string is replaced by the bold pair.
                    // For example, assigneeName "Ann" and taskContent "Check&lt;br&gt;" produce
                    // "<b>Ann: Check&lt;br&gt;</b>", and Html.fromHtml then shows the literal
                    // brackets.
                    Spanned s = Html.fromHtml(getString(R.string.taskM_error16).replace("[%1]", "<b>"+assigneeName + ": "+taskContent+"</b>"));
                    builder = new MyMessageDialog.Builder(AssigneeActivity.this);
                    builder.setMessageSpanned(s);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The caller receives result code 100 with no data Intent.
                            setResult(100);
                            finish();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                }
            });
        }

    }

    @Override
    public void onTaskRemoved(long subTaskId) {

    }

    @Override
    public void onTaskUpdated(long subTaskId) {

    }

    @Override
    public void onSubTaskUpdated(long taskId,long subTaskId) {

    }

    @Override
    public void onTaskClosed(long taskId) {

    }

    @Override
    public void onSubTaskClosed(long taskId,long subTaskId) {

    }
}
