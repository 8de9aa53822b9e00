/*
 * Lets the user choose a subtask report template for the current chat group and preview it.
 * HttpAPIUtils callbacks forward each JSON response to a Handler as a Message: what 1 is the
 * template list and what 2 is one template's detail, with the JSON under "JsonData". The Handler
 * parses the list into Assignee objects, with the template id in userId and the name in name, then
 * sorts and shows them. The adapter's callbacks track the selection and start detail requests. A
 * matching detail response opens PreviewSubTemplateActivity. Going back returns the selection with
 * result code 1. onCreate must call initView before initData, because initData uses the list view
 * and dialogs that initView creates.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.Assignee;
import com.zallania.jalsatec.CollaborativeReport.adapter.SelectSubTaskTemplateAdapter;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;

import api.HttpCallback;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectReportTemplateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the list shown by the adapter. Each list response appends to it after any entries
     * already there.
     */
    List<Assignee> templates = new ArrayList<Assignee>();
    /**
     * Starts as the "selectSubTaskTemplateEntity" extra or as an empty Assignee. Deselecting a
     * template sets it back to a new empty Assignee.
     */
    Assignee selectedTemplate;
    SelectSubTaskTemplateAdapter templateAdapter;
    ListView templateList;
    TextView titleText;
    ImageView backButton;
    TextView emptyInfoText;
    // 请求的dialog
    ContentDialog listLoadingDialog;
    ContentDialog detailLoadingDialog;
    HttpAPIUtils api;
    Handler messageHandler;
    /**
     * This is the template whose detail was last requested. A detail response for any other
     * reportTplId does not open the preview.
     */
    Assignee pendingTemplate;

    ListView reportList;

    public void initData() {
        // Responses arriving while messageHandler is still null are dropped. The list request is
        // only sent at the end of initData, after the handler exists.
        api = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getSubtaskTplDetail_res(long groupId, String jsonString) {
                if (messageHandler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle data = msg.getData();
                    data.putString("JsonData", jsonString);
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void getSubtaskTpls_res(long groupId, String jsonString) {
                if (messageHandler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle data = msg.getData();
                    data.putString("JsonData", jsonString);
                    messageHandler.sendMessage(msg);
                }
                super.getSubtaskTpls_res(groupId, jsonString);
            }
        });

        selectedTemplate = (Assignee) getIntent().getSerializableExtra("selectSubTaskTemplateEntity");
        if (selectedTemplate == null) {
            selectedTemplate = new Assignee();
        }
        // The adapter receives the starting selection so it can show it, and reports later
        // selection changes through these callbacks.
        templateAdapter = new SelectSubTaskTemplateAdapter(selectedTemplate, this, templates, new SelectSubTaskTemplateAdapter.OnTemplateActionListener() {
            @Override
            public void onTemplateSelected(Assignee entity) {
                selectedTemplate = entity;
            }

            @Override
            public void onTemplateDetailClick(Assignee entity) {
                // When offline, a network error dialog is shown and no request is made.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectReportTemplateActivity.this);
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

                // The loading dialog is shown and the pending template stored before the request,
                // so the response handler can check both. userId holds the reportTplId here.
                detailLoadingDialog.show();
                pendingTemplate = entity;
                api.getSubtaskTplDetail(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, 0, entity.getUserId());
            }

            @Override
            public void onTemplateDeselected(Assignee entity) {
                selectedTemplate = new Assignee();
            }
        });
        templateList.setAdapter(templateAdapter);
        // A Handler built with no Looper argument runs handleMessage on the thread that creates
        // it, here the one running onCreate, so the views can be updated directly.
        messageHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {

                // 1: template list response, 2: template detail response
                switch (msg.what) {
                    case 1:
                        Bundle data = msg.getData();
                        String val = data.getString("JsonData");
                        if (val != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(val);
                                // If resultCode is missing, getInt throws and the outer catch
                                // skips the rest. In that case the loading dialog is not dismissed
                                // here, but notifyDataSetChanged below still runs.
                                int resultCode = jsonObject.getInt("resultCode");


                                try {
                                    if (listLoadingDialog != null && listLoadingDialog.isShowing()
                                            ) {
                                        listLoadingDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // Only resultCode 1 adds templates; any other code leaves the list
                                // and the empty notice as they were.
                                if (resultCode == 1) {
                                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                    JSONArray jsonArray = jsonObjectData.getJSONArray("subtaskTpls");
                                    List<Assignee> temp = new ArrayList<Assignee>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        long reportTplId = object.getLong("reportTplId");
                                        String subtaskTplName = object.getString("subtaskTplName");
                                        Assignee entity = new Assignee();
                                        entity.setName(subtaskTplName);
                                        // The template id goes into userId. For example,
                                        // {"reportTplId":7,"subtaskTplName":"Fire"} becomes an
                                        // Assignee with userId 7 and name "Fire".
                                        entity.setUserId(reportTplId);
                                        temp.add(entity);
                                    }
                                    // Only the batch in this response is sorted before it is
                                    // appended, so entries already in the list stay ahead of it.
                                    Collections.sort(temp, SortUtils.subTaskTemplateEntityComparator);
                                    templates.addAll(temp);

                                    // The empty notice depends on the whole list, not just this
                                    // batch.
                                    if (templates.size() == 0) {
                                        emptyInfoText.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyInfoText.setVisibility(View.GONE);
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (templateAdapter != null) {
                                templateAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 2:
                        Logger.log("devlog", "PreviewSubTemplateActivity1");
                        // The response is only used while the loading dialog is still showing and
                        // the activity is not finishing. Because the dialog can be cancelled, a
                        // user who dismisses it drops the late response and no preview opens.
                        if (detailLoadingDialog != null && detailLoadingDialog.isShowing()
                                && !isFinishing()) {
                            Logger.log("devlog", "PreviewSubTemplateActivity2");
                            try {
                                detailLoadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Bundle d = msg.getData();
                            String reqValue = d.getString("JsonData");
                            if (reqValue != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(reqValue);
                                    int resultCode = jsonObject.getInt("resultCode");
                                    if (resultCode == 1) {
                                        JSONObject jsonObjectData = jsonObject
                                                .getJSONObject("data");
                                        long reportTplId = jsonObjectData.getLong("reportTplId");
                                        String reportTplContent = jsonObjectData.getString("reportTplContent");
                                        // For example, if the template with id 7 was requested and
                                        // then the one with id 9, a late response for 7 no longer
                                        // matches and is ignored.
                                        if (reportTplId == pendingTemplate.getUserId()) {
                                            Intent intent = new Intent(
                                                    SelectReportTemplateActivity.this,
                                                    PreviewSubTemplateActivity.class);
                                            Bundle bundle = new Bundle();
                                            // This key matches the extra that
                                            // PreviewSubTemplateActivity reads in its initView.
                                            bundle.putString("subtaskTplContent", reportTplContent);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    }


                                } catch (JSONException e) {
                                    Logger.log("devlog", "Taskm error=" + e.toString());
                                    e.printStackTrace();
                                }
                            }


                        }
                        break;

                }
                super.handleMessage(msg);
            }
        };

        // initView has already run by this point, so the dialog exists and is shown while the list
        // loads.
        if (listLoadingDialog != null) {
            listLoadingDialog
                    .show();
        }

        // The list is fetched once per creation; the result comes back through getSubtaskTpls_res
        // as message 1.
        api.getSubtaskTpls(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum);

    }

    public void setListeners() {
        backButton.setOnClickListener(this);
    }

    public void initView() {


        // Both loading dialogs can be cancelled with back or by touching outside them, which lets
        // the user abandon a slow request.
        detailLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        detailLoadingDialog.setCancelable(true);
        detailLoadingDialog.setCanceledOnTouchOutside(true);

        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.SelectReportTemplateActivity_str1);

        // The title's maximum width is capped at the display width only when that width is
        // reported as non-zero.
        if (getWindowManager().getDefaultDisplay().getWidth() != 0) {
            titleText.setMaxWidth(getWindowManager().getDefaultDisplay().getWidth());
        }

        emptyInfoText = (TextView) findViewById(R.id.tv_no_data_info);
        emptyInfoText.setText(R.string.SelectReportTemplateActivity_str2);

        // 初始化按钮
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        templateList = (ListView) findViewById(R.id.lv_report_template);
        TextView rightText = (TextView) findViewById(R.id.tv_send);
        // INVISIBLE hides the send button but keeps its space in the title bar.
        rightText.setVisibility(View.INVISIBLE);

        listLoadingDialog = new ContentDialog(this,
                R.layout.view_tips_loading2);

        listLoadingDialog.setCancelable(true);
        listLoadingDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onBackPressed() {
        // The current selection, which may be an empty Assignee after a deselect, goes back under
        // the same key that initData reads, with result code 1.
        if (selectedTemplate != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectSubTaskTemplateEntity", selectedTemplate);
            intent.putExtras(bundle);
            setResult(1, intent);
        }
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_report_template);

        // initView runs before initData, and setListeners comes last, after the back button has
        // been found.
        initView();

        initData();

        setListeners();


    }


    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // Like the other activities, this updates Constants.mContext and closes itself when
        // isActive is false.
        if (Constants.isActive == false) {
            finish();
        }
    }
}
