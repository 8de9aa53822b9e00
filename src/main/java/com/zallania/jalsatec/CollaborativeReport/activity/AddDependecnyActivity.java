/*
 * Shows and edits the dependency links of one subtask on a two-page ViewPager: page 0 lists the
 * subtasks in its pre list and page 1 those in its next list. A dialog adds links, and slide
 * actions on rows remove them. In local mode every edit is applied in memory to the subtask and to
 * the report's subtask list, keeping the reverse link on the other subtask, and the edited objects
 * go back to the caller on back. Otherwise each change is an HttpAPIUtils request whose callback
 * posts the JSON to MessageHandler, which refills preSubTasks and nextSubTasks in place for the
 * adapters that share them. onCreate's init order matters, since each step reads fields set by the
 * one before.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.MyView.CustomViewPager;
import com.zallania.jalsatec.CollaborativeReport.adapter.AddDependencyAdapter;
import com.zallania.jalsatec.MyView.DisableLoadMoreSlideListView;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.AddDependencyDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;

import listener.OnTaskChangeListener;
import listener.OnTaskStatusListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.Logger;

/**
 * Besides being the screen, it listens for task and subtask events, and reacts only when the
 * closed or changed report or subtask is the one shown here.
 */
public class AddDependecnyActivity extends BaseActivity implements OnTaskChangeListener, OnTaskStatusListener {
    TextView sendButton,preTitle,nextTitle;
    ImageView backButton,scrollBar;
    CustomViewPager viewPager;
    /**
     * Holds the two inflated page views in pager order: index 0 is the pre list page and index 1
     * the next list page. The pager adapter returns these same view objects, so they are built
     * once and reused.
     */
    List<View> pages;
    DisableLoadMoreSlideListView preListView,nextListView;
    TextView preDescription,nextDescription;
    AddDependencyAdapter preAdapter,nextAdapter;
    View preSplitView,nextSplitView;
    /**
     * The report whose subtasks can be linked. It is never null after initData, because a missing
     * extra is replaced by an empty ReportDetail. In remote mode handler case 3 may overwrite its
     * fields and subtask list.
     */
    ReportDetail taskEntity;
    /**
     * Only loadingDialog is shown in this class: it opens before an add or delete request and is
     * dismissed when the response reaches handler case 2 or 4. All three are cancelable by
     * touching outside.
     */
    ContentDialog loadingDialog,secondaryDialog,tertiaryDialog;
    /**
     * subTaskEntity is the subtask whose links are edited. Its pre and next lists hold link
     * entries compared by uuid, not the full entities shown in the lists.
     */
    SubTask subTaskEntity,unusedSubTaskEntity;
    String subTaskNameHtml="";
    String ownerNameHtml="";
    /**
     * Maps each uuid to the full subtask taken from taskEntity's list when initData runs. Local
     * mode uses it to turn uuid-only link entries into displayable entities, and skips any uuid it
     * does not contain.
     */
    HashMap<String, SubTask> subTaskMap = new HashMap<>();
    HttpAPIUtils httpUtils;
    /**
     * Stays null until initData creates it. Until then, every HttpCallback response is dropped
     * instead of posted.
     */
    MessageHandler handler;
    /**
     * Set in onCreate so that the first onResume does not repeat the list requests initData
     * already sent.
     */
    boolean firstResume=false;
    /**
     * Read once from the intent. When true, edits change only the in-memory objects and no
     * dependency request is sent. When false, every change goes to the server.
     */
    boolean isLocal=false;
    /**
     * Read once from the intent. When true, the send button is hidden, and in local mode row
     * clicks and item selections return early.
     */
    boolean isStartTask=false;
    /**
     * These two lists are the backing data of preAdapter and nextAdapter. They are always cleared
     * and refilled in place rather than replaced, so the adapters keep seeing the same objects and
     * only need notifyDataSetChanged.
     */
    List<SubTask> preSubTasks = new ArrayList<>();
    List<SubTask> nextSubTasks = new ArrayList<>();
    long lastTime=0;
    /**
     * Despite the name, it follows getNextSubtasks links. It copies the entity's direct next
     * subtasks, then walks result by index, including entries appended during the walk, and
     * appends each one's recursive result. For A->B->C it returns [B, C]. An entity with no next
     * subtasks yields an empty list.
     */
    public List<SubTask> collectPreSubTasks(SubTask entity){
        List<SubTask> result = new ArrayList<>();
        if(entity.getNextSubtasks().size()>0){
            result.addAll(entity.getNextSubtasks());
            for(int i=0;i<result.size();i++){
                result.addAll(collectPreSubTasks(result.get(i)));
            }
        }
        return  result;
    }

    /**
     * Mirrors the method above but follows getPreSubtasks links. Entries appended during the loop
     * are themselves expanded on later iterations. A subtask with an empty pre list gives an empty
     * result.
     */
    public List<SubTask> collectNextSubTasks(SubTask entity){
        List<SubTask> result = new ArrayList<>();
        if(entity.getPreSubtasks().size()>0){
            result.addAll(entity.getPreSubtasks());
            for(int i=0;i<result.size();i++){
                result.addAll(collectNextSubTasks(result.get(i)));
            }
        }
        return  result;
    }
    /**
     * Builds the single HttpAPIUtils instance. Each callback wraps the raw JSON in a Bundle under
     * "data" and posts it with a code: 1 for a dependency list, 2 for an add, 3 for the subtask
     * list and 4 for a delete. MessageHandler switches on that code. This must run before
     * initData, which calls httpUtils.
     */
    public void initHttpUtils(){
        httpUtils = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getDependencyList_res(String json) {
                // handler is assigned late in initData. A response that arrives while it is still
                // null is not delivered to the screen at all.
                if(handler!=null){
                    Message message = new Message();
                    message.what = 1;
                    Bundle bd = new Bundle();
                    bd.putString("data",json);
                    message.setData(bd);
                    handler.sendMessage(message);
                }
                // Only the list and add callbacks also pass the response on to HttpCallback's own
                // implementation. The subtask list and delete callbacks only post the message.
                super.getDependencyList_res(json);
            }

            @Override
            public void addDependency_res(String json) {
                if(handler!=null){
                    Message message = new Message();
                    message.what = 2;
                    Bundle bd = new Bundle();
                    bd.putString("data",json);
                    message.setData(bd);
                    handler.sendMessage(message);
                }
                super.addDependency_res(json);
            }

            @Override
            public void getSubTaskList_res(long sTime, String json) {
                if(handler!=null){
                    Message message = new Message();
                    message.what = 3;
                    Bundle bd = new Bundle();
                    bd.putString("data",json);
                    message.setData(bd);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void deleteDependency_res(String json) {
                if(handler!=null){
                    Message message = new Message();
                    message.what = 4;
                    Bundle bd = new Bundle();
                    bd.putString("data",json);
                    message.setData(bd);
                    handler.sendMessage(message);
                }
            }
        });
    }
    /**
     * Both fields are set by initScrollBar and read when PageChangeListener is constructed. Half
     * the screen width is the width of one tab indicator.
     */
    int halfScreenWidth=0;
    float scrollOffset=0;
    /**
     * Sizes the indicator image to half the screen width, one tab's width, and places it with an
     * image matrix. It needs scrollBar from initViews, and it must run before initListeners
     * constructs PageChangeListener, which captures these values.
     */
    public void initScrollBar(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        halfScreenWidth = displayMetrics.widthPixels/2;
        ViewGroup.LayoutParams params =scrollBar.getLayoutParams() ;
        params.width=halfScreenWidth  ;
        // The width was just set to halfScreenWidth, so the int expression is (540 - 540) / 2 = 0
        // on a 1080-pixel-wide screen, and scrollOffset becomes 0.0f.
        scrollOffset=(halfScreenWidth - scrollBar.getLayoutParams().width)/2;
        Matrix matrix = new Matrix();
        // The matrix shifts only the image content inside the ImageView by scrollOffset. Page
        // changes move the whole view with a TranslateAnimation in PageChangeListener.
        matrix.postTranslate(scrollOffset,0);
        scrollBar.setImageMatrix(matrix);
    }
    /**
     * Index of the selected pager page, 0 or 1. It is updated in onPageSelected and passed to
     * AddDependencyDialog, so the dialog knows which list the new links belong to.
     */
    int currentPage=0;
    /**
     * Wires list row clicks, pager page changes, back, send and both tab titles. It must run after
     * initData, because the handlers read taskEntity, subTaskEntity and the adapters' lists.
     */
    public void initListeners(){
        nextListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every action first checks the global offline flag. If it is set, an OK-only
                // network error dialog is shown and nothing else happens.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddDependecnyActivity.this);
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
                    return;
                }
                // In local mode a row click has no effect. In remote mode it opens the details
                // screen unless the user's role in ChatActivity.currentGroup2 is 0.
                if (isLocal) {
                    if (isStartTask) {
                        return;
                    }
                } else {
                    // A role of 0 makes rows inert, and the same value also hides the send button
                    // in initData.
                    if (ChatActivity.currentGroup2.getUserRole() == 0) {
                        return;
                    }
                    Intent intent = new Intent(AddDependecnyActivity.this, StartedSubTaskDetailsActivity.class);
                    intent.putExtra("taskMId", taskEntity.getReportId());
                    Bundle bundle = new Bundle();
                    // The click position is used directly as an index into nextSubTasks, the list
                    // backing this ListView's adapter. Both the subtask and the report go to
                    // StartedSubTaskDetailsActivity as Serializable extras.
                    bundle.putSerializable("subTaskEntity", nextSubTasks.get(position));
                    bundle.putSerializable("taskEntity", taskEntity);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Same flow as the next list's click handler, but it indexes preSubTasks.
        preListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddDependecnyActivity.this);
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
                    return;
                }
                if (isLocal) {
                    if (isStartTask) {
                        return;
                    }
                } else {
                    if (ChatActivity.currentGroup2.getUserRole() == 0) {
                        return;
                    }
                    Intent intent = new Intent(AddDependecnyActivity.this, StartedSubTaskDetailsActivity.class);
                    intent.putExtra("taskMId", taskEntity.getReportId());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subTaskEntity", preSubTasks.get(position));
                    bundle.putSerializable("taskEntity", taskEntity);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // PageChangeListener computes its step distance from halfScreenWidth and scrollOffset when
        // it is constructed here, so those values must already be set by initScrollBar.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddDependencyDialog with both buttons only dismissing it. Selection
                // results arrive through the DependencySelectListener passed to createDialog
                // below.
                AddDependencyDialog.Builder builder = new AddDependencyDialog.Builder(AddDependecnyActivity.this);

                               builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                List<SubTask> disable = taskEntity.getSubTaskEntities();
                if(disable.size()>0){
                    for(int i=0;i<disable.size();i++){
                        SubTask temp = disable.get(i);
                    }
                }

                // The dialog receives the current page, the edited subtask and the report's full
                // subtask list. It hands back the page it was opened on together with the chosen
                // subtasks.
                Dialog dialog = builder.createDialog(currentPage, subTaskEntity, taskEntity.getSubTaskEntities(), new AddDependencyDialog.DependencySelectListener() {
                    @Override
                    public void onSelected(int currentPage, List<SubTask> selectedEntities) {
                        // An empty selection returns at once, so nothing changes and no request is
                        // sent.
                        if(selectedEntities.size()<=0)
                            return ;
                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddDependecnyActivity.this);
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
                            return;
                        }
                        if (isLocal) {
                            // Type 1 adds to the predecessor list, any other type to the successor list
                            if (currentPage == 1) {
                                // Besides adding the chosen entries to the edited subtask's own
                                // list, each chosen subtask in the report list gets a reverse
                                // entry pointing back at the edited subtask. This keeps both sides
                                // of the link consistent. The reverse entry is a new SubTask that
                                // carries only the uuid, name, subtask id and task id.
                                subTaskEntity.getPreSubtasks().addAll(selectedEntities);
                                List<SubTask> tempSubTasks = taskEntity.getSubTaskEntities();
                                for (int i = 0; i < selectedEntities.size(); i++) {
                                    SubTask tempSubTask = selectedEntities.get(i);
                                    for (int j = 0; j < tempSubTasks.size(); j++) {
                                        // The second test keeps the edited subtask from receiving
                                        // a link to itself. Matching is by uuid, so a chosen
                                        // entity only needs the right uuid, not the same object.
                                        if (tempSubTasks.get(j).getSubTaskUuid().equals(tempSubTask.getSubTaskUuid()) &&
                                                !tempSubTasks.get(j).getSubTaskUuid().equals(subTaskEntity.getSubTaskUuid())
                                                ) {
                                            boolean has = false;
                                            SubTask tempSubTask2 = new SubTask();
                                            tempSubTask2.setSubTaskUuid(subTaskEntity.getSubTaskUuid());
                                            tempSubTask2.setName(subTaskEntity.getName());
                                            tempSubTask2.setSubTaskId(subTaskEntity.getSubTaskId());
                                            tempSubTask2.setTaskId(subTaskEntity.getTaskId());
                                            // If the other subtask already lists the edited one by
                                            // uuid, no second reverse entry is added. Either way
                                            // the break leaves the j loop, so at most one report
                                            // entry is touched for each chosen subtask.
                                            List<SubTask> tempNextSubTasks = tempSubTasks.get(j).getNextSubtasks();
                                            for (int k = 0; k < tempNextSubTasks.size(); k++) {
                                                if (tempNextSubTasks.get(k).getSubTaskUuid().equals(tempSubTask2.getSubTaskUuid())) {
                                                    has = true;
                                                    break;
                                                }
                                            }
                                            if (has) {
                                                break;
                                            }
                                            tempSubTasks.get(j).getNextSubtasks().add(tempSubTask2);
                                            break;
                                        }
                                    }
                                }
                                // Stores the list back on the report, which was mutated through
                                // the reference returned by getSubTaskEntities.
                                taskEntity.setSubTaskEntities(tempSubTasks);
                            } else {
                                // For any page other than 1, the chosen subtasks join the edited
                                // subtask's next list, and each gets a reverse entry in its pre
                                // list. The uuid checks and early breaks work the same way as in
                                // the page 1 branch above.
                                subTaskEntity.getNextSubtasks().addAll(selectedEntities);
                                List<SubTask> tempSubTasks = taskEntity.getSubTaskEntities();
                                for (int i = 0; i < selectedEntities.size(); i++) {
                                    SubTask tempSubTask = selectedEntities.get(i);
                                    for (int j = 0; j < tempSubTasks.size(); j++) {
                                        if (tempSubTasks.get(j).getSubTaskUuid().equals(tempSubTask.getSubTaskUuid()) &&
                                                !tempSubTasks.get(j).getSubTaskUuid().equals(subTaskEntity.getSubTaskUuid())
                                                ) {
                                            boolean has = false;
                                            SubTask tempSubTask2 = new SubTask();
                                            tempSubTask2.setSubTaskUuid(subTaskEntity.getSubTaskUuid());
                                            tempSubTask2.setName(subTaskEntity.getName());
                                            tempSubTask2.setSubTaskId(subTaskEntity.getSubTaskId());
                                            tempSubTask2.setTaskId(subTaskEntity.getTaskId());
                                            List<SubTask> tempPreSubTasks = tempSubTasks.get(j).getPreSubtasks();
                                            for (int k = 0; k < tempPreSubTasks.size(); k++) {
                                                if (tempPreSubTasks.get(k).getSubTaskUuid().equals(tempSubTask2.getSubTaskUuid())) {
                                                    has = true;
                                                    break;
                                                }
                                            }
                                            if (has) {
                                                break;
                                            }
                                            tempSubTasks.get(j).getPreSubtasks().add(tempSubTask2);
                                            break;
                                        }
                                    }
                                }

                                taskEntity.setSubTaskEntities(tempSubTasks);
                            }
                            // Only the list changed for this page is rebuilt: its link entries are
                            // resolved through subTaskMap into full entities. The title count is
                            // the size of the link list.
                            if (currentPage == 1) {
                                preTitle.setText(getString(R.string.AddDependencyDialog_str3) + " (" + subTaskEntity.getPreSubtasks().size() + ")");
                                preSubTasks.clear();
                                List<SubTask> tempPreSubTasks = subTaskEntity.getPreSubtasks();
                                for (int i = 0; i < tempPreSubTasks.size(); i++) {
                                    String tempUUID = tempPreSubTasks.get(i).getSubTaskUuid();
                                    Logger.log("sampledev", "tempPreSubTasks uuid=" + tempUUID);
                                    // A link whose uuid is not in subTaskMap, for example a
                                    // subtask added after initData built the map, is left out of
                                    // the visible list.
                                    if (subTaskMap.get(tempUUID) != null) {
                                        preSubTasks.add(subTaskMap.get(tempUUID));
                                    }
                                }
                                // The visible list is re-sorted with
                                // SortUtils.SubTaskEntitySeqSortComparator after every rebuild, so
                                // rows keep a stable order however the links were added.
                                Collections.sort(preSubTasks, SortUtils.SubTaskEntitySeqSortComparator);
                                if (preAdapter != null)
                                    preAdapter.notifyDataSetChanged();
                            } else {
                                nextTitle.setText(getString(R.string.AddDependencyDialog_str4) + " (" + subTaskEntity.getNextSubtasks().size() + ")");
                                nextSubTasks.clear();
                                List<SubTask> tempNextSubTasks = subTaskEntity.getNextSubtasks();
                                for (int i = 0; i < tempNextSubTasks.size(); i++) {
                                    String tempUUID = tempNextSubTasks.get(i).getSubTaskUuid();
                                    Logger.log("sampledev", "tempNextSubTasks uuid=" + tempUUID);
                                    if (subTaskMap.get(tempUUID) != null) {
                                        nextSubTasks.add(subTaskMap.get(tempUUID));
                                    }
                                }
                                Collections.sort(nextSubTasks, SortUtils.SubTaskEntitySeqSortComparator);
                                if (nextAdapter != null)
                                    nextAdapter.notifyDataSetChanged();
                            }

                            // The divider under each list is shown only when that list has at
                            // least one row. Both are re-evaluated, even though only one list
                            // changed.
                            if (preSubTasks.size() != 0) {
                                preSplitView.setVisibility(View.VISIBLE);
                            } else {
                                preSplitView.setVisibility(View.GONE);
                            }
                            if (nextSubTasks.size() != 0) {
                                nextSplitView.setVisibility(View.VISIBLE);
                            } else {
                                nextSplitView.setVisibility(View.GONE);
                            }
                        } else {
                            // In remote mode nothing is changed locally. The request carries the
                            // report and subtask ids, the current page and the selection, and the
                            // reply arrives as handler case 2, which dismisses loadingDialog and
                            // reloads the lists.
                            loadingDialog.show();
                            // The only difference between the two calls is the sixth argument: 2
                            // when the report id is positive and 1 otherwise, including for an
                            // empty ReportDetail.
                            if (taskEntity.getReportId() > 0) {
                                httpUtils.addDependency(ChatActivity.currentGroup2.getGroupId(),
                                        Constants.shortNum,
                                        taskEntity.getReportId(),
                                        subTaskEntity.getSubTaskId(),
                                        subTaskEntity.getSubTaskUuid(),
                                        2,
                                        currentPage,
                                        selectedEntities,
                                        0);
                            } else {
                                httpUtils.addDependency(ChatActivity.currentGroup2.getGroupId(),
                                        Constants.shortNum,
                                        taskEntity.getReportId(),
                                        subTaskEntity.getSubTaskId(),
                                        subTaskEntity.getSubTaskUuid(),
                                        1,
                                        currentPage,
                                        selectedEntities,
                                        0);
                            }
                        }
                    }
                });

                // With setCancelable(false), the back key cannot close the dialog; only its
                // buttons or a selection do.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        // Tapping a tab title switches pages: the pre title goes to page 0 and the next title to
        // page 1. This also fires onPageSelected, which moves the indicator and reloads that list
        // in remote mode.
        preTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        nextTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

    }

    /**
     * Finds the header views and inflates add_dependency_list_view twice, once for each page, then
     * gives the pager a fixed two-page adapter. initScrollBar and initData rely on the views
     * assigned here.
     */
    public void initViews(){

        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.AddDependecnyActivity_str8);
        backButton = (ImageView) findViewById(R.id.back_btn);

        TextView title = (TextView) findViewById(R.id.tv_common_title);
        title.setText(R.string.AddDependencyDialog_str10);
        title.setVisibility(View.VISIBLE);

        LayoutInflater layoutInflater=getLayoutInflater();
        // Each inflated page has its own split_view, tv_description_info and lv_dependency. The
        // ids repeat, so they must be looked up inside preView or nextView and not through the
        // activity.
        View preView=layoutInflater.inflate(R.layout.add_dependency_list_view,null);

        preSplitView = preView.findViewById(R.id.split_view);

        preDescription = (TextView) preView.findViewById(R.id.tv_description_info);
        preListView =  (DisableLoadMoreSlideListView) preView.findViewById(R.id.lv_dependency);
        View nextView=layoutInflater.inflate(R.layout.add_dependency_list_view,null);

        nextSplitView = nextView.findViewById(R.id.split_view);
        nextDescription = (TextView) nextView.findViewById(R.id.tv_description_info);
        nextListView =  (DisableLoadMoreSlideListView) nextView.findViewById(R.id.lv_dependency);


        preTitle=(TextView) findViewById(R.id.tv_pre_subtask_list);
        nextTitle=(TextView) findViewById(R.id.tv_next_subtask_list);

        viewPager=(CustomViewPager) findViewById(R.id.dependency_viewpager);
        scrollBar = (ImageView) findViewById(R.id.scrollbar);

        pages=new ArrayList<>();
        pages.add(preView);
        pages.add(nextView);
        // The adapter uses the older overloads that take a View container. instantiateItem adds
        // the pre-built page view and returns it as the page key, and destroyItem removes it
        // again, so page views are never recreated.
        PagerAdapter mPagerAdapter=new PagerAdapter(){

            @Override
            public void destroyItem(View container, int position, Object object)
            {
                ((ViewPager)container).removeView(pages.get(position));

            }
            @Override
            public int getCount()
            {
                return pages.size();
            }

            @Override
            public Object instantiateItem(View container, int position)
            {
                ((ViewPager)container).addView(pages.get(position));

                return pages.get(position);

            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1)
            {
                // Identity comparison works because instantiateItem returns the page view itself
                // as the key.
                return arg0==arg1;
            }
        };
        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Creates the dialogs, reads the intent, builds subTaskMap and the initial lists, and creates
     * the adapters. It then sets the description text, decides whether the send button and slide
     * actions are available, creates the handler, and in remote mode requests both lists. It needs
     * httpUtils and the views to exist already.
     */
    public void initData(){
        tertiaryDialog = new ContentDialog(this,R.layout.view_tips_loading2);
        tertiaryDialog.setCancelable(true);
        tertiaryDialog.setCanceledOnTouchOutside(true);
        loadingDialog = new ContentDialog(this,R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        secondaryDialog = new ContentDialog(this,R.layout.view_tips_loading2);
        secondaryDialog.setCancelable(true);
        secondaryDialog.setCanceledOnTouchOutside(true);
        // Both flags default to false when the extras are absent, which means remote mode with the
        // send button allowed.
        isStartTask = getIntent().getBooleanExtra("isStartTaskFunction",false);
        isLocal = getIntent().getBooleanExtra("isAddDependencyLocal",false);
        taskEntity = (ReportDetail)getIntent().getSerializableExtra("taskEntity");
        subTaskEntity = (SubTask)getIntent().getSerializableExtra("subTaskEntity");
        // A missing report becomes an empty ReportDetail, so later calls such as getReportId and
        // getSubTaskEntities run on it instead of on null.
        if(taskEntity==null){
            taskEntity = new ReportDetail();
        }else{
            List<SubTask> list = taskEntity.getSubTaskEntities();
            Logger.log("sampledev","initViewData subTaskEntities.size="+list.size());
            for(int i=0;i<list.size();i++){
                // Keyed by uuid, so if two subtasks share a uuid, the later one in the list
                // replaces the earlier one.
                subTaskMap.put(list.get(i).getSubTaskUuid(),list.get(i));
            }
        }
        // A missing subtask becomes an empty SubTask, so code below can call its getters without
        // null checks.
        if(subTaskEntity==null){
            subTaskEntity = new SubTask();
        }
        // Only local mode fills the lists here, from the edited subtask's link entries resolved
        // through subTaskMap. In remote mode they start empty and are filled by handler case 1.
        if(isLocal){
            List<SubTask> templist = subTaskEntity.getPreSubtasks();
            for(int i=0;i<templist.size();i++){
                String uuid = templist.get(i).getSubTaskUuid();
                if(subTaskMap.get(uuid)!=null){
                    preSubTasks.add(subTaskMap.get(uuid));
                }
            }
            List<SubTask> templist2 = subTaskEntity.getNextSubtasks();
            for(int i=0;i<templist2.size();i++){
                String uuid = templist2.get(i).getSubTaskUuid();
                if(subTaskMap.get(uuid)!=null){
                    nextSubTasks.add(subTaskMap.get(uuid));
                }
            }
        }
        // Both lists are sorted before the adapters receive them. In remote mode they are still
        // empty at this point.
        Collections.sort(preSubTasks, SortUtils.SubTaskEntitySeqSortComparator);
        Collections.sort(nextSubTasks, SortUtils.SubTaskEntitySeqSortComparator);
        // The adapter receives preSubTasks itself, not a copy, so later clear and addAll calls on
        // that list show up after notifyDataSetChanged. isLocal is passed on so the adapter knows
        // the mode.
        preAdapter = new AddDependencyAdapter(preSubTasks,
                this, isLocal,
                new AddDependencyAdapter.OnDependencyActionListener() {
                    @Override
                    public void onItemSelected(SubTask item) {
                        // scrollBack is called first so the row's slide state is reset before any
                        // dialog or navigation.
                        preListView.scrollBack();
                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddDependecnyActivity.this);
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
                            return;
                        }
                        // Selecting an item shows nothing in local mode. In remote mode it opens
                        // the details screen for the passed item.
                        if (isLocal) {
                            if (isStartTask) {
                                return;
                            }
                        } else {
                            Intent intent = new Intent(AddDependecnyActivity.this, StartedSubTaskDetailsActivity.class);
                            intent.putExtra("taskMId", taskEntity.getReportId());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("subTaskEntity", item);
                            bundle.putSerializable("taskEntity", taskEntity);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                    // Removing a row in local mode unlinks the item from the edited subtask and
                    // unlinks the edited subtask from the item, in memory only. In remote mode it
                    // sends a delete request instead, and the lists are reloaded from the server
                    // response.
                    @Override
                    public void onItemCleared(SubTask item) {
                        preListView.scrollBack();
                        if (isLocal) {
                            String uuid = item.getSubTaskUuid();
                            // Removes the object the adapter reported from the visible list. The
                            // link lists below are cleaned by uuid instead.
                            preSubTasks.remove(item);
                            List<SubTask> templist = subTaskEntity.getPreSubtasks();
                            // Both link lists are purged of the uuid. The i-- after a removal
                            // re-checks the element that shifted into slot i: for [a, b, b, c]
                            // with b removed at i=1, the list becomes [a, b, c] and i returns to
                            // 1, where the second b is removed as well.
                            for (int i = 0; i < templist.size(); i++) {
                                if (templist.get(i).getSubTaskUuid().equals(uuid)) {
                                    templist.remove(i);
                                    i--;
                                }
                            }
                            List<SubTask> templist2 = subTaskEntity.getNextSubtasks();
                            for (int i = 0; i < templist2.size(); i++) {
                                if (templist2.get(i).getSubTaskUuid().equals(uuid)) {
                                    templist2.remove(i);
                                    i--;
                                }
                            }
                            // Finds the removed subtask in the report list by uuid and removes any
                            // entry naming the edited subtask from both of its lists. This undoes
                            // the reverse link that the add path creates.
                            List<SubTask> tempSubTasks = taskEntity.getSubTaskEntities();
                            for (int j = 0; j < tempSubTasks.size(); j++) {
                                SubTask tempSubTask = tempSubTasks.get(j);
                                if (tempSubTask.getSubTaskUuid().equals(uuid)) {
                                    List<SubTask> tempList1 = tempSubTask.getPreSubtasks();
                                    for(int i=0;i<tempList1.size();i++){
                                        if(tempList1.get(i).getSubTaskUuid().equals(subTaskEntity.getSubTaskUuid())){
                                            tempList1.remove(i);
                                            i--;
                                        }
                                    }
                                    List<SubTask> tempList2 = tempSubTask.getNextSubtasks();
                                    for(int i=0;i<tempList2.size();i++){
                                        if(tempList2.get(i).getSubTaskUuid().equals(subTaskEntity.getSubTaskUuid())){
                                            tempList2.remove(i);
                                            i--;
                                        }
                                    }
                                }
                            }
                            taskEntity.setSubTaskEntities(tempSubTasks);
                            // Both adapters are refreshed, since the reverse-link cleanup may have
                            // affected either list.
                            nextAdapter.notifyDataSetChanged();
                            preAdapter.notifyDataSetChanged();
                            // Here divider visibility follows the link list sizes, not the visible
                            // lists, because those are the lists that were just edited.
                            if (templist.size() != 0) {
                                preSplitView.setVisibility(View.VISIBLE);
                            } else {
                                preSplitView.setVisibility(View.GONE);
                            }
                            if (templist2.size() != 0) {
                                nextSplitView.setVisibility(View.VISIBLE);
                            } else {
                                nextSplitView.setVisibility(View.GONE);
                            }
                            preTitle.setText(getString(R.string.AddDependencyDialog_str3) + " (" + subTaskEntity.getPreSubtasks().size() + ")");
                            nextTitle.setText(getString(R.string.AddDependencyDialog_str4) + " (" + subTaskEntity.getNextSubtasks().size() + ")");
                        } else {
                            // Offline is checked only on the remote path, since the local path
                            // above needs no network.
                            if (Constants.isOffline) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddDependecnyActivity.this);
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
                                return;
                            }
                            // Shows loadingDialog until handler case 4 receives the reply. The
                            // second argument, 1, marks removal from the pre page's list. The
                            // first argument is 2 for a positive report id and 1 otherwise, as in
                            // the add request.
                            loadingDialog.show();
                            if (taskEntity.getReportId() > 0) {
                                httpUtils.deleteDependency(2,
                                        1,
                                        taskEntity.getReportId(),
                                        subTaskEntity.getSubTaskId(),
                                        item.getSubTaskUuid(),
                                        ChatActivity.currentGroup2.getGroupId());
                            } else {
                                httpUtils.deleteDependency(1,
                                        1,
                                        taskEntity.getReportId(),
                                        subTaskEntity.getSubTaskId(),
                                        item.getSubTaskUuid(),
                                        ChatActivity.currentGroup2.getGroupId());
                            }
                        }
                    }
                });

        // Built like preAdapter but backed by nextSubTasks. Its removal path calls scrollBack on
        // nextListView and sends 2 as the second delete argument.
        nextAdapter = new AddDependencyAdapter(nextSubTasks,
                this, isLocal,
                new AddDependencyAdapter.OnDependencyActionListener() {
                    @Override
                    public void onItemSelected(SubTask item) {
                        nextListView.scrollBack();
                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddDependecnyActivity.this);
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
                            return;
                        }
                        if (isLocal) {
                            if (isStartTask) {
                                return;
                            }
                        } else {
                            Intent intent = new Intent(AddDependecnyActivity.this, StartedSubTaskDetailsActivity.class);
                            intent.putExtra("taskMId", taskEntity.getReportId());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("subTaskEntity", item);
                            bundle.putSerializable("taskEntity", taskEntity);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemCleared(SubTask item) {
                        nextListView.scrollBack();
                        if (isLocal) {
                            String uuid = item.getSubTaskUuid();
                            // Removes the item from nextSubTasks. The link cleanup on both lists
                            // of both subtasks matches the pre adapter's path.
                            nextSubTasks.remove(item);
                            List<SubTask> templist = subTaskEntity.getPreSubtasks();
                            for (int i = 0; i < templist.size(); i++) {
                                if (templist.get(i).getSubTaskUuid().equals(uuid)) {
                                    templist.remove(i);
                                    i--;
                                }
                            }
                            List<SubTask> templist2 = subTaskEntity.getNextSubtasks();
                            for (int i = 0; i < templist2.size(); i++) {
                                if (templist2.get(i).getSubTaskUuid().equals(uuid)) {
                                    templist2.remove(i);
                                    i--;
                                }
                            }
                            List<SubTask> tempSubTasks = taskEntity.getSubTaskEntities();
                            for (int j = 0; j < tempSubTasks.size(); j++) {
                                SubTask tempSubTask = tempSubTasks.get(j);
                                if (tempSubTask.getSubTaskUuid().equals(uuid)) {
                                    List<SubTask> tempList1 = tempSubTask.getPreSubtasks();
                                    for(int i=0;i<tempList1.size();i++){
                                        if(tempList1.get(i).getSubTaskUuid().equals(subTaskEntity.getSubTaskUuid())){
                                            tempList1.remove(i);
                                            i--;
                                        }
                                    }
                                    List<SubTask> tempList2 = tempSubTask.getNextSubtasks();
                                    for(int i=0;i<tempList2.size();i++){
                                        if(tempList2.get(i).getSubTaskUuid().equals(subTaskEntity.getSubTaskUuid())){
                                            tempList2.remove(i);
                                            i--;
                                        }
                                    }
                                }
                            }
                            taskEntity.setSubTaskEntities(tempSubTasks);
                            nextAdapter.notifyDataSetChanged();
                            preAdapter.notifyDataSetChanged();
                            if (templist.size() != 0) {
                                preSplitView.setVisibility(View.VISIBLE);
                            } else {
                                preSplitView.setVisibility(View.GONE);
                            }
                            if (templist2.size() != 0) {
                                nextSplitView.setVisibility(View.VISIBLE);
                            } else {
                                nextSplitView.setVisibility(View.GONE);
                            }
                            preTitle.setText(getString(R.string.AddDependencyDialog_str3) + " (" + subTaskEntity.getPreSubtasks().size() + ")");
                            nextTitle.setText(getString(R.string.AddDependencyDialog_str4) + " (" + subTaskEntity.getNextSubtasks().size() + ")");
                        } else {
                            if (Constants.isOffline) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddDependecnyActivity.this);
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
                                return;
                            }
                            loadingDialog.show();
                            // The second argument, 2, marks removal from the next page's list. The
                            // first argument again depends on whether the report id is positive.
                            if (taskEntity.getReportId() > 0) {
                                httpUtils.deleteDependency(2,
                                        2,
                                        taskEntity.getReportId(),
                                        subTaskEntity.getSubTaskId(),
                                        item.getSubTaskUuid(),
                                        ChatActivity.currentGroup2.getGroupId());
                            } else {
                                httpUtils.deleteDependency(1,
                                        2,
                                        taskEntity.getReportId(),
                                        subTaskEntity.getSubTaskId(),
                                        item.getSubTaskUuid(),
                                        ChatActivity.currentGroup2.getGroupId());
                            }
                        }
                    }
                });

        // The adapters are attached only now, after both have been built with their listeners.
        preListView.setAdapter(preAdapter);
        nextListView.setAdapter(nextAdapter);
        if (preSubTasks.size() != 0) {
            preSplitView.setVisibility(View.VISIBLE);
        } else {
            preSplitView.setVisibility(View.GONE);
        }
        if (nextSubTasks.size() != 0) {
            nextSplitView.setVisibility(View.VISIBLE);
        } else {
            nextSplitView.setVisibility(View.GONE);
        }
        // With a non-empty name, the "[%1]" placeholder in each string is replaced by the bold
        // name, and the result is parsed as HTML. An empty name uses the two generic strings
        // instead.
        if(!subTaskEntity.getName().equals("")){
            Spanned sp1 = Html.fromHtml(getString(R.string.AddDependencyDialog_str14).replace("[%1]","<b>"+subTaskEntity.getName()+"</b>"));
            Spanned sp2 = Html.fromHtml(getString(R.string.AddDependencyDialog_str16).replace("[%1]","<b>"+subTaskEntity.getName()+"</b>"));
            preDescription.setText(sp1);
            nextDescription.setText(sp2);
        }else{
            Spanned sp1 = Html.fromHtml(getString(R.string.AddDependencyDialog_str15));
            Spanned sp2 = Html.fromHtml(getString(R.string.AddDependencyDialog_str17));
            preDescription.setText(sp1);
            nextDescription.setText(sp2);
        }

        // Title counts here are the sizes of the link lists, so in remote mode they show the
        // passed-in subtask's counts until handler case 1 replaces them with the server's counts.
        preTitle.setText(getString(R.string.AddDependencyDialog_str3) + " (" + subTaskEntity.getPreSubtasks().size() + ")");
        nextTitle.setText(getString(R.string.AddDependencyDialog_str4) + " (" + subTaskEntity.getNextSubtasks().size() + ")");
        // The send button stays visible and rows get MOD_BOTH sliding unless one of these holds:
        // start-task mode, a saved report of type 2, a group role of 0, or a subtask in state 2.
        // When the button is hidden, no slide mode is set here.
        if (isStartTask) {
            sendButton.setVisibility(View.GONE);
        } else if (taskEntity != null && taskEntity.getReportId() > 0) {
            if (taskEntity.getReportType() == 2 || ChatActivity.currentGroup2.getUserRole() == 0) {
                sendButton.setVisibility(View.GONE);
            } else {
                if (subTaskEntity != null && subTaskEntity.getSubTaskState() == 2) {
                    sendButton.setVisibility(View.GONE);
                }else{
                    preListView.initSlideMode(SlideListView2.MOD_BOTH);
                    nextListView.initSlideMode(SlideListView2.MOD_BOTH);
                }
            }
        }else{
            preListView.initSlideMode(SlideListView2.MOD_BOTH);
            nextListView.initSlideMode(SlideListView2.MOD_BOTH);
        }

        // The handler must exist before the requests below; otherwise their callbacks would find
        // it null and drop the responses.
        handler = new MessageHandler(this);
        if(!isLocal){
            // Two requests differ only in the last argument, 1 and then 2. Each response carries
            // its own dependencyType, which handler case 1 uses to pick the list, so the order in
            // which they arrive does not matter.
            httpUtils.getDependencyList(ChatActivity.currentGroup2.getGroupId(),
                    Constants.shortNum,
                    taskEntity.getReportId(),
                    subTaskEntity.getSubTaskId(),
                    2,
                    1);
            httpUtils.getDependencyList(ChatActivity.currentGroup2.getGroupId(),
                    Constants.shortNum,
                    taskEntity.getReportId(),
                    subTaskEntity.getSubTaskId(),
                    2,
                    2);
        }
    }
    /**
     * Registers the activity in MainActivity.activityStack, then runs the init methods in
     * dependency order. Views come first. Then initScrollBar sizes the indicator, initHttpUtils
     * creates httpUtils for initData, and initListeners comes last because PageChangeListener
     * reads the scroll values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dependecny);
        MainActivity.activityStack.add(this);
        // Set before the init methods run, so the onResume that follows onCreate skips the
        // duplicate reload.
        firstResume=true;
        initViews();
        initScrollBar();
        initHttpUtils();
        initData();
        initListeners();
    }
    /**
     * Static, with only a WeakReference to the activity, so queued messages do not keep a
     * destroyed activity alive. It is created with the no-argument Handler constructor inside
     * initData, on the main thread, so handleMessage runs on the UI thread and may touch views.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<AddDependecnyActivity> activityWeakReference;
        MessageHandler(AddDependecnyActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddDependecnyActivity activity = activityWeakReference.get();
            // A message for an activity that has been collected or is finishing is ignored.
            if (activity==null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Parses one dependency list and replaces either preSubTasks or nextSubTasks in
                // place. A resultCode other than 1 leaves the screen unchanged.
                case 1:
                    try {
                        Bundle b = msg.getData();
                        // A missing payload becomes an empty string, which JSONObject rejects with
                        // a JSONException. That is caught below, so the message does nothing.
                        String json = b.getString("data", "");
                        JSONObject jsonObject = new JSONObject(json);
                        int result = jsonObject.getInt("resultCode");
                        if (result == 1) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            int dependencyType = dataObj.getInt("dependencyType");
                            int type = dataObj.getInt("type");
                            JSONArray dependencyArray = dataObj.getJSONArray("dependency");
                            List<SubTask> tempList = new ArrayList<>();
                            for (int i = 0; i < dependencyArray.length(); i++) {
                                JSONObject item = dependencyArray.getJSONObject(i);
                                // subtaskId is read as a long.
                                long subtaskId = item.getLong("subtaskId");
                                String subtaskUuid = item.getString("subtaskUuid");
                                int subtaskSqe = item.getInt("subtaskSqe");
                                String subtaskName = item.getString("subtaskName");
                                long taskDueTime = item.getLong("taskDueTime");
                                int status = item.getInt("status");
                                // isExpire is optional in each item and defaults to 0. Every other
                                // field is required, so a missing one throws and drops the whole
                                // response.
                                int isExpire = 0;
                                if (item.has("isExpire")) {
                                    isExpire = item.getInt("isExpire");
                                }
                                SubTask temp = new SubTask();
                                temp.setSubTaskId(subtaskId);
                                // The server item does not carry the report id, so each entry
                                // takes the activity's own report id.
                                temp.setTaskId(activity.taskEntity.getReportId());
                                temp.setName(subtaskName);
                                temp.setDueTime(taskDueTime);
                                temp.setSubTaskState(status);
                                temp.setIsExpire(isExpire);
                                temp.setSubTaskSeq(subtaskSqe);
                                temp.setSubTaskUuid(subtaskUuid);
                                tempList.add(temp);
                            }
                            // Sorted with the same comparator as the local lists before it is
                            // copied into the adapter's list.
                            Collections.sort(tempList, SortUtils.SubTaskEntitySeqSortComparator);
                            // dependencyType 1 fills the pre page. Any other value fills the next
                            // page. The title count is the number of parsed items.
                            if (dependencyType == 1) {
                                activity.preTitle.setText(activity.getString(R.string.AddDependencyDialog_str3) + " (" +  tempList.size() + ")");
                                activity.preSubTasks.clear();
                                activity.preSubTasks.addAll(tempList);
                                if (activity.preAdapter != null)
                                    activity.preAdapter.notifyDataSetChanged();
                            } else {
                                activity.nextTitle.setText(activity.getString(R.string.AddDependencyDialog_str4) + " (" +tempList.size()  + ")");
                                activity.nextSubTasks.clear();
                                activity.nextSubTasks.addAll(tempList);
                                if (activity.nextAdapter != null)
                                    activity.nextAdapter.notifyDataSetChanged();
                            }
                            // Both dividers are re-evaluated, so one response also corrects the
                            // divider of the list it did not change.
                            if (activity.preSubTasks.size() != 0) {
                                activity.preSplitView.setVisibility(View.VISIBLE);
                            } else {
                                activity.preSplitView.setVisibility(View.GONE);
                            }
                            if (activity.nextSubTasks.size() != 0) {
                                activity.nextSplitView.setVisibility(View.VISIBLE);
                            } else {
                                activity.nextSplitView.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Handles the reply to an add request. loadingDialog is dismissed first, so it
                // closes even when parsing fails.
                case 2:
                    try {
                        if (activity.loadingDialog != null
                                && activity.loadingDialog.isShowing()) {
                            activity.loadingDialog.dismiss();
                        }
                        Bundle b = msg.getData();
                        String json = b.getString("data", "");
                        JSONObject jsonObject = new JSONObject(json);
                        int result = jsonObject.getInt("resultCode");
                        // On success both lists are requested again, and the views update when
                        // those replies arrive as case 1. On failure an OK-only error dialog is
                        // shown.
                        if (result == 1) {
                            activity.httpUtils.getDependencyList(ChatActivity.currentGroup2.getGroupId(),
                                    Constants.shortNum,
                                    activity.taskEntity.getReportId(),
                                    activity.subTaskEntity.getSubTaskId(),
                                    2,
                                    1);
                            activity.httpUtils.getDependencyList(ChatActivity.currentGroup2.getGroupId(),
                                    Constants.shortNum,
                                    activity.taskEntity.getReportId(),
                                    activity.subTaskEntity.getSubTaskId(),
                                    2,
                                    2);
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(activity);
                            builder.setMessageRes(R.string.taskM_error2);
                            builder.setTitleRes(R.string.dialog_title);
                            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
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
                    // The subtask list is requested after every add reply, whether it succeeded,
                    // failed or could not be parsed. Its reply is handled as case 3.
                    activity.httpUtils.getSubTaskList(ChatActivity.currentGroup2.getGroupId(),
                            Constants.shortNum,
                            activity.taskEntity.getReportId());
                    break;
                // Rebuilds the report's subtask list from the server. Each subtask gets link lists
                // of uuid-only stubs, and the edited subtask's link lists are refreshed when its
                // id matches. Nothing on screen is redrawn here.
                case 3:
                    if (activity.taskEntity != null) {
                        try {
                            Bundle b = msg.getData();
                            String json = b.getString("data");
                            JSONObject jo = new JSONObject(json);
                            int result = jo.getInt("resultCode");
                            if (result == 1) {
                                List<SubTask> subTasks = new ArrayList<>();
                                JSONObject data = jo.getJSONObject("data");
                                long taskMId = data.getLong("taskMId");
                                long taskMStartTime = data.getLong("taskMStartTime");
                                long taskMStartUserId = data.getLong("taskMStartUserId");
                                String taskMStartUserName = data.getString("taskMStartUserName");
                                long taskMEndTime = data.getLong("taskMEndTime");
                                long taskMEndUserId = data.getLong("taskMEndUserId");
                                String taskMTEndUserName = data.getString("taskMTEndUserName");
                                long taskMDueTime = data.getLong("taskMDueTime");
                                int taskMStatus = data.getInt("taskMStatus");
                                JSONArray jsonArray = data.getJSONArray("subtasks");
                                int i = 0;
                                while (i < jsonArray.length()) {
                                    // This local variable is a new SubTask for each array item. It
                                    // shadows the activity's field, which is reached only through
                                    // activity.subTaskEntity.
                                    SubTask subTaskEntity = new SubTask();
                                    List<SchoolContact> accountList = new ArrayList<>();
                                    JSONObject job = jsonArray.getJSONObject(i);
                                    subTaskEntity.setSubTaskUuid(job.getString("subtaskUuid"));
                                    long subtaskId = job.getLong("subtaskId");
                                    String subtaskName = job.getString("subtaskName");
                                    int subtaskStatus = job.getInt("subtaskStatus");
                                    int isExpire = 0;
                                    if (job.has("isExpire")) {
                                        isExpire = job.getInt("isExpire");
                                    }
                                    long subTaskDueTime = job.getLong("subTaskDueTime");
                                    int dependenyNum = job.getInt("dependenyNum");
                                    List<SubTask> preSubtasks = new ArrayList<>();
                                    // The pre and next arrays are optional. Each entry becomes a
                                    // SubTask holding only its uuid. A malformed array is logged,
                                    // and the link list built so far is kept.
                                    if (job.has("preSubtasks")) {
                                        try {
                                            JSONArray jsonArray1 = job.getJSONArray("preSubtasks");
                                            for (int k = 0; k < jsonArray1.length(); k++) {
                                                JSONObject tempPreSubtaskObj = jsonArray1.getJSONObject(k);
                                                String uuid = tempPreSubtaskObj.getString("subtaskUuid");
                                                SubTask preSubtask = new SubTask();
                                                preSubtask.setSubTaskUuid(uuid);
                                                preSubtasks.add(preSubtask);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    List<SubTask> nextSubtasks = new ArrayList<>();
                                    if (job.has("nextSubtasks")) {
                                        try {
                                            JSONArray jsonArray2 = job.getJSONArray("nextSubtasks");
                                            for (int k = 0; k < jsonArray2.length(); k++) {
                                                JSONObject tempNextSubtaskObj = jsonArray2.getJSONObject(k);
                                                String uuid = tempNextSubtaskObj.getString("subtaskUuid");
                                                SubTask nextSubtask = new SubTask();
                                                nextSubtask.setSubTaskUuid(uuid);
                                                nextSubtasks.add(nextSubtask);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    subTaskEntity.setIsExpire(isExpire);
                                    subTaskEntity.setPreSubtasks(preSubtasks);
                                    subTaskEntity.setNextSubtasks(nextSubtasks);

                                    JSONArray jsonArray1 = job.getJSONArray("assignee");
                                    for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                        JSONObject it = jsonArray1.getJSONObject(i1);
                                        String nickname = it.getString("userName");
                                        long uid = it.getLong("userId");
                                        SchoolContact linkerUser = new SchoolContact(nickname);
                                        linkerUser.setUserId("" + uid);
                                        linkerUser.setUserName(nickname);
                                        accountList.add(linkerUser);
                                    }
                                    subTaskEntity.setSubTaskId(subtaskId);
                                    subTaskEntity.setName(subtaskName);
                                    subTaskEntity.setSubTaskState(subtaskStatus);
                                    subTaskEntity.setDueTime(subTaskDueTime);
                                    subTaskEntity.setDependencyNum(dependenyNum);
                                    // The assignee array is kept as raw JSON in a global map. The
                                    // key is the uuid followed by the id, so uuid "u1" with id 42
                                    // gives "u142".
                                    Constants.assigneeJsonMap.put(subTaskEntity.getSubTaskUuid() + subtaskId, jsonArray1.toString());
                                    // Matching here is by subtask id, not uuid. The matching
                                    // server subtask's link lists become the edited subtask's link
                                    // lists.
                                    if (activity.subTaskEntity != null && activity.subTaskEntity.getSubTaskId() == subTaskEntity.getSubTaskId()) {
                                        activity.subTaskEntity.setPreSubtasks(preSubtasks);
                                        activity.subTaskEntity.setNextSubtasks(nextSubtasks);
                                    }
                                    subTasks.add(subTaskEntity);
                                    i++;
                                }
                                // The task fields and the new subtask list are applied only when
                                // the reply is for this screen's report. Otherwise the parsed list
                                // is discarded.
                                if (activity.taskEntity != null && activity.taskEntity.getReportId() == taskMId) {
                                    activity.taskEntity.setCreateTime(taskMStartTime);
                                    activity.taskEntity.setDeadline(taskMEndTime);
                                    activity.taskEntity.setSubmitTime(taskMDueTime);
                                    activity.taskEntity.setReportName(taskMStartUserName);
                                    activity.taskEntity.setReportUserName(taskMTEndUserName);
                                    activity.taskEntity.setReportUserId(taskMStartUserId);
                                    activity.taskEntity.setTaskId(taskMEndUserId);
                                    activity.taskEntity.setSubmitTime(taskMDueTime);
                                    activity.taskEntity.setReportType(taskMStatus);
                                    Logger.log("sampledev", "getsubTask setSubTaskEntities");
                                    activity.taskEntity.setSubTaskEntities(subTasks);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Handles the reply to a delete request. loadingDialog is dismissed before
                // parsing.
                case 4:
                    try {
                        if (activity.loadingDialog != null &&
                                activity.loadingDialog.isShowing()) {
                            activity.loadingDialog.dismiss();
                        }
                        Bundle b = msg.getData();
                        String json = b.getString("data");
                        JSONObject jo = new JSONObject(json);
                        int result = jo.getInt("resultCode");
                        if (result == 1) {
                            // This read requires a data object. Without one it throws, and the
                            // three refresh requests are skipped. The catch is for any Exception,
                            // not only JSON errors.
                            JSONObject data = jo.getJSONObject("data");
                            // On success both dependency lists and the subtask list are requested
                            // again, and their replies arrive as cases 1 and 3.
                            activity.httpUtils.getDependencyList(ChatActivity.currentGroup2.getGroupId(),
                                    Constants.shortNum,
                                    activity.taskEntity.getReportId(),
                                    activity.subTaskEntity.getSubTaskId(),
                                    2,
                                    1);
                            activity.httpUtils.getDependencyList(ChatActivity.currentGroup2.getGroupId(),
                                    Constants.shortNum,
                                    activity.taskEntity.getReportId(),
                                    activity.subTaskEntity.getSubTaskId(),
                                    2,
                                    2);
                            activity.httpUtils.getSubTaskList(ChatActivity.currentGroup2.getGroupId(),
                                    Constants.shortNum,
                                    activity.taskEntity.getReportId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
    /**
     * Always finishes with result code 1. Only in local mode are the edited subtask and report
     * attached, so the caller can take the in-memory changes. In remote mode the server already
     * holds them.
     */
    @Override
    public void onBackPressed(){
        if (isLocal) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("subTaskEntity", subTaskEntity);
            bundle.putSerializable("taskEntity", taskEntity);
            intent.putExtras(bundle);
            setResult(1, intent);
        } else {
            setResult(1);
        }
        this.finish();
    }
    /**
     * Undoes the activityStack registration from onCreate.
     */
    @Override
    protected void onDestroy() {
        MainActivity.activityStack.remove(this);
        super.onDestroy();
    }
    /**
     * Marks this activity as Constants.mContext on every resume, including the first.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;
        // Only later resumes, such as returning from StartedSubTaskDetailsActivity, reload both
        // dependency lists, and nothing is requested while offline or in local mode.
        if(firstResume){
            firstResume=false;
        }else{
            if (!Constants.isOffline && !isLocal) {
                httpUtils.getDependencyList(ChatActivity.currentGroup2.getGroupId(),
                        Constants.shortNum,
                        taskEntity.getReportId(),
                        subTaskEntity.getSubTaskId(),
                        2,
                        1);
                httpUtils.getDependencyList(ChatActivity.currentGroup2.getGroupId(),
                        Constants.shortNum,
                        taskEntity.getReportId(),
                        subTaskEntity.getSubTaskId(),
                        2,
                        2);
            }
        }
        super.onResume();
        // After super.onResume, the screen finishes at once whenever the global Constants.isActive
        // flag is false.
        if(!Constants.isActive){
            finish();
        }
    }
    @Override
    public void onTaskRemoved(long taskId) {

    }

    /**
     * When this screen's report is closed elsewhere, adding is hidden and slide actions are
     * switched to MOD_FORBID on both lists.
     */
    @Override
    public void onTaskClosed(long taskId) {
        if(taskEntity!=null){
            if(taskId== taskEntity.getReportId()){
                sendButton.setVisibility(View.GONE);
                nextListView.initSlideMode(DisableLoadMoreSlideListView.MOD_FORBID);
                preListView.initSlideMode(DisableLoadMoreSlideListView.MOD_FORBID);
            }
        }
    }
    @Override
    public void onSubTaskUpdated(long taskId, long subTaskId) {

    }
    @Override
    public void refreshTaskList() {
    }

    @Override
    public void onTaskUpdated(long taskId) {

    }

    /**
     * When the shown subtask is closed elsewhere, the screen leaves activityStack and shows a
     * dialog naming the owner and the subtask. Its OK button sets result 100 and finishes the
     * activity.
     */
    @Override
    public void onSubTaskClosed(long taskId, long subTaskId) {
        if(subTaskEntity!=null){
            if(subTaskId== subTaskEntity.getSubTaskId()){
                subTaskNameHtml = subTaskEntity.getName();
                if(subTaskNameHtml!=null && !subTaskNameHtml.equals("")){
                    // <, > and newlines are escaped or converted before the names go into
                    // Html.fromHtml, so a name renders as literal text and its line breaks are
                    // kept. Null or empty names are left as they are.
                    subTaskNameHtml = subTaskNameHtml.replace("<","&lt;");
                    subTaskNameHtml = subTaskNameHtml.replace(">","&gt;");
                    subTaskNameHtml = subTaskNameHtml.replace("\n","<br>");
                }
                ownerNameHtml = subTaskEntity.getTaskName();
                if(ownerNameHtml!=null && !ownerNameHtml.equals("")){
                    ownerNameHtml = ownerNameHtml.replace("<","&lt;");
                    ownerNameHtml = ownerNameHtml.replace(">","&gt;");
                    ownerNameHtml = ownerNameHtml.replace("\n","<br>");
                }
                // The activity is removed from the stack right away, before the user confirms the
                // dialog.
                MainActivity.activityStack.remove(this);
                // runOnUiThread shows the dialog on the main thread. It runs immediately when the
                // listener is already called on that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Spanned sp = Html.fromHtml(getString(R.string.taskM_error16).replace("[%1]","<b>"+ownerNameHtml+": "+subTaskNameHtml+"</b>"));
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddDependecnyActivity.this);
                        builder.setMessageSpanned(sp);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(100);
                                AddDependecnyActivity.this.finish();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }
                });
            }
        }
    }

    /**
     * When the shown subtask changes, it is set to state 2 locally, which is the same state that
     * makes initData hide the send button. The button is hidden and row sliding is forbidden.
     */
    @Override
    public void onSubTaskChanged(long taskId, long subTaskId) {
        if(subTaskEntity!=null){
            if(subTaskId== subTaskEntity.getSubTaskId()){
                subTaskEntity.setSubTaskState(2);
                nextListView.initSlideMode(DisableLoadMoreSlideListView.MOD_FORBID);
                preListView.initSlideMode(DisableLoadMoreSlideListView.MOD_FORBID);
                sendButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An inner class, so it reads the activity's scroll fields, currentPage and the tab titles.
     * Only onPageSelected does any work.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener{
        /**
         * The indicator's step per page, fixed when the listener is constructed. With scrollOffset
         * 0 and halfScreenWidth 540, one is 540.
         */
        float one = scrollOffset*1+halfScreenWidth;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // The animation uses the old currentPage as its start, so it must be built before
            // currentPage is updated. From page 0 to page 1 with one = 540, the bar slides from 0
            // to 540 pixels in 500 ms.
            Animation animation = new TranslateAnimation(one*currentPage, one*position, 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(500);
            scrollBar.startAnimation(animation);
            currentPage = position;
            // In remote mode selecting a page reloads only that page's list: page 0 requests type
            // 1 and page 1 requests type 2.
            if(!isLocal){
                if(position==0){
                    httpUtils.getDependencyList(ChatActivity.currentGroup2.getGroupId(),
                            Constants.shortNum,
                            taskEntity.getReportId(),
                            subTaskEntity.getSubTaskId(),
                            2,
                            1);
                }else if(position==1){
                    httpUtils.getDependencyList(ChatActivity.currentGroup2.getGroupId(),
                            Constants.shortNum,
                            taskEntity.getReportId(),
                            subTaskEntity.getSubTaskId(),
                            2,
                            2);
                }
            }
            // The selected page's title is drawn in normal_black_color and the other in
            // describe_info_color.
            if(currentPage==0){
                preTitle.setTextColor(getResources().getColor(R.color.normal_black_color));
                nextTitle.setTextColor(getResources().getColor(R.color.describe_info_color));
            }else if(currentPage==1){
                preTitle.setTextColor(getResources().getColor(R.color.describe_info_color));
                nextTitle.setTextColor(getResources().getColor(R.color.normal_black_color));
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
