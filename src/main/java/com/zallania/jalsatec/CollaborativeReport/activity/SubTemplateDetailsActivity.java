/*
 * Shows a sub task's report template read-only and lets the user change its assignees.
 * XMLReaderUtils parses the template text from the intent's sub task into a list of OrgNode tips
 * and fills tipMap while doing so. Both the tips and tipMap go to SubTaskTemplateDetailsAdapter,
 * which draws them into the scrolling layout. The assignee row opens SelectAssignedMemberActivity,
 * and onActivityResult writes the chosen users back into subTaskEntity. Back returns the sub task
 * with result code 1 only when it has a name and at least one assignee.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.adapter.SubTaskTemplateDetailsAdapter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.XMLReaderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class SubTemplateDetailsActivity extends BaseFragmentActivity {
	SubTaskTemplateDetailsAdapter tipAdapter;
	LinearLayout tipLayout;
	/**
	 * Filled by XMLReaderUtils.readDefaultTipXML during parsing. The same map instance is then
	 * given to the adapter.
	 */
	Map<String, Map<String, List<OrgNode>>> tipMap = new HashMap<>();
	ScrollView scrollView;
	SubTask subTaskEntity;
	String templateContent = "";
	/**
	 * Display width in pixels, set in initView and passed to the adapter.
	 */
	int screenWidth4 = 0;
    List<OrgNode> tips = new ArrayList<OrgNode>();


    TextView assignedNameView;
    TextView titleView;
    RelativeLayout assigneeLayout;
    MaxByteLengthEditText nameEdit;
    ContentDialog loadingDialog;
    Handler handler;



	/**
	 * Reads the sub task, draws its template tips and fills the name and assignee rows. It relies
	 * on initView having already looked up the views and set screenWidth4.
	 */
	public void initData() {
		// This handler matches no message codes; every message just goes to the superclass.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};

        // If the intent carries no sub task, reading its content throws inside this try. The error
        // is printed, templateContent stays empty, and an empty SubTask is used below, so no tips
        // are drawn.
        try {
			subTaskEntity = (SubTask) getIntent().getSerializableExtra("subTaskEntity");
			templateContent = subTaskEntity.getSubTaskContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		if(subTaskEntity == null) {
			subTaskEntity = new SubTask();
		}

		// The adapter is set up only for non-empty template content, using the parsed tips, the
		// shared tipMap, the width from initView and the current group's id as a string.
		if (templateContent != null && !templateContent.equals("")) {

			tips = loadTemplateTips(templateContent);

			tipAdapter = new SubTaskTemplateDetailsAdapter();
			tipAdapter.setup(scrollView, tipLayout, "" + ChatActivity.currentGroup2.getGroupId(), SubTemplateDetailsActivity.this, tips, false, tipMap, screenWidth4, getSupportFragmentManager(), 0L);
		}

        String name = subTaskEntity.getName();
        nameEdit.setText(name);

        // Shows the assignee count by replacing [%1] in the string resource; three users put 3 in
        // its place. With no assignees the row is blank.
        if(subTaskEntity.getAssignedUsers().size() > 0) {
            assignedNameView.setText(getString(R.string.AddSubTaskActivity_str11).replace("[%1]", "" + subTaskEntity.getAssignedUsers().size()));
        }else {
            assignedNameView.setText("");
        }

	}

	/**
	 * Returns the tips XMLReaderUtils reads from the template text and lets it fill tipMap. The
	 * empty list created first is replaced by the reader's result.
	 */
	public List<OrgNode> loadTemplateTips(String TemplateContent) {
		List<OrgNode> ips = new ArrayList<OrgNode>();
		ips = XMLReaderUtils.readDefaultTipXML(false, TemplateContent, tipMap);
		return ips;
	}
	
	/**
	 * The assignee row sends the current users under selectedNode as a JSON array of user_id and
	 * user_name objects, which is the format the picker returns. It uses request code 1.
	 */
	public void initListener() {
        assigneeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubTemplateDetailsActivity.this, SelectAssignedMemberActivity.class);
                if(subTaskEntity.getAssignedUsers().size() > 0) {
                    Bundle bundle = new Bundle();
                    JSONArray users = new JSONArray();
                    if (subTaskEntity.getAssignedUsers().size() > 0) {
                        List<SchoolContact> userList = subTaskEntity.getAssignedUsers();
                        for (int i = 0; i < userList.size(); i++) {
                            try {
                                SchoolContact userOrg = userList.get(i);
                                JSONObject objParent = new JSONObject();
                                // User ids are stored as strings and parsed to longs here. An
                                // entry whose JSON put fails is skipped.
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

                startActivityForResult(intent, 1);
            }
        });
	}
	
	/**
	 * Looks up the views, sets the title and screen width, and wires the back button. It must run
	 * before initData.
	 */
	public void initView() {
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        assigneeLayout = (RelativeLayout)findViewById(R.id.view3);

        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.SubTaskDetailsActivity_str3);

		scrollView = (ScrollView) findViewById(R.id.scroll_tip_report);
		tipLayout = (LinearLayout) findViewById(R.id.layout_tip_report);
        screenWidth4 = getWindowManager().getDefaultDisplay().getWidth();

        nameEdit = (MaxByteLengthEditText)findViewById(R.id.et_sub_task_name);
        // The name is not editable here, so onBackPressed stores the name the sub task arrived
        // with.
        nameEdit.setEnabled(false);

        assignedNameView = (TextView) findViewById(R.id.tv_assigned_name);

		ImageView back = (ImageView) findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's JSON is parsed into user ids and contacts. A null, empty or fully
        // unparseable selection leaves both lists empty and clears all assignees. Entries parsed
        // before a JSON error are kept.
        if (1 == requestCode && resultCode == 1) {
            String selectedNodeJSON = data.getStringExtra("selectedNode");
            Logger.log("alexmorgan","onActivityResult selectedNodeJSON=" + selectedNodeJSON);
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
                    Logger.log("alexmorgan","onActivityResult error=" + e.toString());
                    e.printStackTrace();
                }
            }

            // The row uses the new count; two selected users replace [%1] with 2.
            if(usersTargetList.size() > 0) {
                assignedNameView.setText(getString(R.string.AddSubTaskActivity_str11).replace("[%1]", "" + usersTargetList.size()));
            }else {
                assignedNameView.setText("");
            }
            // Stores the ids, caches the raw JSON in Constants.assigneeJsonMap under the sub task
            // uuid concatenated with its id, and refills the assigned list in place. Users keep
            // the picker's order.
            subTaskEntity.setTaskIds(targetList);
            Constants.assigneeJsonMap.put(subTaskEntity.getSubTaskUuid() + subTaskEntity.getSubTaskId(), selectedNodeJSON);
            subTaskEntity.getAssignedUsers().clear();
            subTaskEntity.getAssignedUsers().addAll(usersTargetList);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The field's text is copied into the name first. Result 1 with the sub task is set only
        // when that name is non-empty and at least one user is assigned; otherwise the activity
        // finishes without setting a result.
        subTaskEntity.setName(nameEdit.getText().toString());
        if(!subTaskEntity.getName().equals("") && subTaskEntity.getAssignedUsers().size() > 0) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("subTaskEntity", subTaskEntity);
            intent.putExtras(b);
            setResult(1, intent);
        }
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Constants.mContext is set before the views are built. initView, initData and
		// initListener run in that order because each later step uses fields set by the one
		// before.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_template_details);
		Constants.mContext=this;
        initView();
		initData();
		initListener();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && requestCode == 5) {
            boolean isDenied = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isDenied = false;
                }
            }
            if (!isDenied) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTemplateDetailsActivity.this);
                builder.setMessageRes(R.string.permission_request_info3);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.open_gps_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                try {
                                    Logger.log("morgan", "startActivity 1");
                                    Intent intent = new Intent();
                                    // Opens the application details settings for this package
                                    // through a package Uri. Any failure to start it is logged,
                                    // and the dialog closes either way.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                    Logger.log("morgan", "startActivity 2");
                                } catch (Exception e) {
                                    Logger.log("morgan", "startActivity error=" + e.toString());
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButtonRes(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.buildAlertDialog().show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Registers this activity as Constants.mContext before the superclass resumes. It finishes
        // at once when Constants.isActive is false.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {

            finish();
        }
    }
}
