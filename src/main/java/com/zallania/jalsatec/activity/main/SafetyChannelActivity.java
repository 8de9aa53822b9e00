package com.zallania.jalsatec.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.android.mobile_emergency.app.db.SubscribedChannelDao;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.ChannelNewsAdapter;
import com.zallania.jalsatec.adapter.ChooseGroupMembersSearchAdapter;
import com.zallania.jalsatec.adapter.ForwardNoticeGroupsAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.ContactDetail;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.SafetyNewsEntityFileCopyUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.ServerInfo;
import com.zallania.support.AlertReadTask;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one channel's news with pull-to-refresh and forwarding to groups. For channel type "3" it
 * also shows a bottom menu with unread badges. Server replies and download results arrive through
 * messageHandler.
 */
public class SafetyChannelActivity extends BaseActivity{
    /**
     * Public and static so it can be posted to from outside this activity. It is set in
     * loadChannelNews and cleared in onDestroy. The what codes are: 1 stores a news reply
     * directly, 2 opens forwarding, 3 subscribes to an endorsed group, 4 ends subscribing, 5
     * queues a reply for file download, 6 reports one finished download, 7 removes a deleted
     * channel, and 8 refreshes menu badges.
     */
    public static Handler messageHandler;
    PullToRefreshListView newsListView;
    ImageView titleRightButton;
    TextView titleView;
    ImageView backButton;
    boolean keyboardHidden = true;
    boolean layoutListenerAdded = false;
    ChannelNewsAdapter newsAdapter;
    List<IncidentDetail> newsList = new ArrayList<>();
    ContentDialog refreshDialog;
    String channelId = "";
    String channelType = "";
    String menuItemsJson = "";
    String channelName = "";
    public static boolean shouldExit = false;
    /**
     * Sequence numbers returned by NoticeSender for the latest news request and subscribe request.
     */
    public static int newsSeq = 0;
    public static int subscribeSeq = 0;
    ContentDialog loadingDialog = null;
    ServerInfo.DownloadCallback newsListener;
    /**
     * Holds news from the latest reply that is still waiting for file downloads. While it is not
     * empty, pull-to-refresh sends no request.
     */
    public static List<IncidentDetail> pendingNewsList = new ArrayList<>();

    View bottomView;
    View schoolView;
    View casesView;
    View guideView;
    View moreView;
    View workView;

    View schoolView2;
    View casesView2;
    View moreView2;
    View workView2;

    View schoolUnreadView;
    View casesUnreadView;
    View moreUnreadView;
    View workplaceUnreadView;

    View schoolUnreadView2;
    View casesUnreadView2;
    View moreUnreadView2;
    View workplaceUnreadView2;

    ContentDialog subscribeDialog;

    boolean loadingFlag = false;
    /**
     * The oldest push time seen in message 5 replies; 0 until the first one.
     */
    long lastPushTime = 0;
    List<GroupEntity> searchResults = new ArrayList<>();
    TextView sendButton;
    TextView popupTitleView;
    ImageView forwardBackButton;
    ListView forwardGroupsListView;
    ListView searchContactsListView;
    EditText searchEditText;
    ImageView searchIcon;
    TextView errorInfoView;
    Map<String, String> stringCache = new HashMap<>();
    int defaultLimit = 100;
    ForwardNoticeGroupsAdapter forwardSearchAdapter;
    ChooseGroupMembersSearchAdapter membersSearchAdapter;
    PopupWindow forwardPopup;
    GroupEntity selectedGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_center);
        // The subscribe dialog and the search adapter are built with Constants.mContext, so it is
        // set before the views and the handler are made.
        Constants.mContext = this;
        // shouldExit and pendingNewsList are static and outlive a previous instance, so both are
        // reset before anything reads them.
        SafetyChannelActivity.shouldExit = false;
        pendingNewsList.clear();
        // Order matters: loadChannelNews and bindClickListeners both use the views found here.
        // loadChannelNews also creates newsAdapter, which the refresh listener updates.
        initViews();
        loadChannelNews();
        bindClickListeners();
    }

    public void initViews() {

        titleRightButton = (ImageView) findViewById(R.id.title_right_imageview);
        titleRightButton.setImageResource(R.drawable.support_more);
        titleRightButton.setVisibility(View.VISIBLE);

        newsListView = (PullToRefreshListView) findViewById(R.id.lv_news);

        titleView = (TextView) findViewById(R.id.tv_common_title);
        channelName = this.getIntent().getStringExtra("name");
        titleView.setText(channelName);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

        bottomView = findViewById(R.id.bottom_view);
        schoolView = findViewById(R.id.school_view);
        casesView = findViewById(R.id.cases_view);
        moreView = findViewById(R.id.more_view);
        workView = findViewById(R.id.work_view);
        guideView = findViewById(R.id.guide_view);

        schoolView2 = findViewById(R.id.school_view2);
        casesView2 = findViewById(R.id.cases_view2);
        moreView2 = findViewById(R.id.more_view2);
        workView2 = findViewById(R.id.work_view2);

        schoolUnreadView = findViewById(R.id.school_unread_view);
        casesUnreadView = findViewById(R.id.cases_unread_view);
        moreUnreadView = findViewById(R.id.more_unread_view);
        workplaceUnreadView = findViewById(R.id.workplace_unread_view);

        schoolUnreadView2 = findViewById(R.id.school_unread_view2);
        casesUnreadView2 = findViewById(R.id.cases_unread_view2);
        moreUnreadView2 = findViewById(R.id.more_unread_view2);
        workplaceUnreadView2 = findViewById(R.id.workplace_unread_view2);

    }

    public void bindClickListeners() {
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the guide as seen for this account, the same as pressing back while it
                // shows.
                SharedPreferences isFirstPreferences = getSharedPreferences("SafetyCenter", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = isFirstPreferences.edit();
                editor.putBoolean("isGuideShowed"+ Constants.account, true);
                editor.commit();
                guideView.setVisibility(View.GONE);
                bottomView.setVisibility(View.VISIBLE);
            }
        });

        schoolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four menu buttons differ only in the type extra, the menu_type value and the
                // badge they clear.
                Intent xndActivity = new Intent(SafetyChannelActivity.this, MyWebView.class);
                xndActivity.putExtra("type", 17);
                xndActivity.putExtra("url", Constants.safetyCenterMenuUrl+
                        "?token=" + Constants.online_token +
                        "&user_type=" + Constants.safetyCenterUserType +
                        "&resource_id=" + (int) Constants.clientType +
                        "&menu_type=" + 1 + AppLanguageUtils.getMyLanguage()
                        + "&user_uuid=" + Constants.safetyCenterUserUUID);
                startActivity(xndActivity);
                NoticeSender.reportSafetyChannelMenuReaded(channelId, 1);
                // The badge is cleared only while online; the read report is sent either way.
                if (!Constants.isOffline) {
                    schoolUnreadView.setVisibility(View.GONE);
                }
            }
        });

        casesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent xndActivity = new Intent(SafetyChannelActivity.this, MyWebView.class);
                xndActivity.putExtra("type", 18);
                xndActivity.putExtra("url", Constants.safetyCenterMenuUrl+
                        "?token=" + Constants.online_token +
                        "&user_type=" + Constants.safetyCenterUserType +
                        "&resource_id=" + (int) Constants.clientType +
                        "&menu_type=" + 2 + AppLanguageUtils.getMyLanguage()
                        + "&user_uuid=" + Constants.safetyCenterUserUUID);
                startActivity(xndActivity);
                NoticeSender.reportSafetyChannelMenuReaded(channelId, 2);
                if (!Constants.isOffline) {
                    casesUnreadView.setVisibility(View.GONE);
                }
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myWebView = new Intent(SafetyChannelActivity.this, MyWebView.class);
                myWebView.putExtra("type", 19);
                myWebView.putExtra("url", Constants.safetyCenterMenuUrl+
                        "?token=" + Constants.online_token +
                        "&user_type=" + Constants.safetyCenterUserType +
                        "&resource_id=" + (int) Constants.clientType +
                        "&menu_type=" + 3 + AppLanguageUtils.getMyLanguage()
                        + "&user_uuid=" + Constants.safetyCenterUserUUID);
                startActivity(myWebView);
                NoticeSender.reportSafetyChannelMenuReaded(channelId, 3);
                if (!Constants.isOffline) {
                    moreUnreadView.setVisibility(View.GONE);
                }
            }
        });
        workView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myWebView = new Intent(SafetyChannelActivity.this, MyWebView.class);
                myWebView.putExtra("type", 20);
                myWebView.putExtra("url", Constants.safetyCenterMenuUrl+
                        "?token=" + Constants.online_token +
                        "&user_type=" + Constants.safetyCenterUserType +
                        "&resource_id=" + (int) Constants.clientType +
                        "&menu_type=" + 4 + AppLanguageUtils.getMyLanguage()
                        + "&user_uuid=" + Constants.safetyCenterUserUUID);
                startActivity(myWebView);
                NoticeSender.reportSafetyChannelMenuReaded(channelId, 4);
                if (!Constants.isOffline) {
                    workplaceUnreadView.setVisibility(View.GONE);
                }
            }
        });

        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailsActivity = new Intent(SafetyChannelActivity.this, ChannelDetailsActivity.class);
                detailsActivity.putExtra("name", "" + channelName);
                detailsActivity.putExtra("channelId", channelId);
                // Makes onResume finish this screen when the user returns from the details screen.
                SafetyChannelActivity.shouldExit = true;
                startActivity(detailsActivity);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        newsListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!Constants.isOffline) {
                    try {
                        // A new request goes out only when no earlier reply is still waiting for
                        // its files. Message 6 clears pendingNewsList once every file is in. When
                        // nothing is sent here, the pull indicator stays until a later reply or
                        // onResume calls onRefreshComplete.
                        if (pendingNewsList.size() == 0) {
                            if (newsList.size() > 0) {
                                newsList.get(0);
                            }
                            JSONObject requestAutoNewsObj = new JSONObject();
                            requestAutoNewsObj.put("channel_id", channelId);
                            // last_news_time carries the oldest push time seen so far, set in
                            // message 5. It is "0" until a reply has been parsed.
                            requestAutoNewsObj.put("last_news_time", "" + lastPushTime);
                            Logger.log("devlog", "lastGetPushTime=" + lastPushTime);
                            newsSeq = NoticeSender.sendRequest5007(requestAutoNewsObj.toString());
                        }
                    } catch (Exception e) {
                    }
                }else{
                    // offline: page in more news from the local database
                    new AsyncTask<String,Void, List<IncidentDetail>>(){
                        @Override
                        protected List<IncidentDetail> doInBackground(String... strings) {
                            SafetyNewsDao safetyNewsDao = new SafetyNewsDao();
                            // An offline pull loads 10 more stored rows than are listed; for
                            // example, 10 listed rows query 20.
                            List<IncidentDetail>list = safetyNewsDao.queryByChannelIdWithLimit(channelId,newsList.size()+10);
                            return list;
                        }
                        @Override
                        protected void onPostExecute(List<IncidentDetail> result) {
                            newsListView.onRefreshComplete();
                            int oldlistCount = newsList.size();
                            newsList.clear();
                            newsList.addAll(result);
                            Collections.sort(newsList, SortUtils.safetyNewsComparator);
                            newsAdapter.notifyDataSetChanged();
                            // With an empty list, scroll to the end. Otherwise, at the top, jump
                            // to the new count minus the old count; for example, 20 rows after 10
                            // select row 10.
                            if(oldlistCount==0) {
                                newsListView.setSelection(result.size());
                            }else {
                                try {
                                    if (result.size()-1 >= 0 && newsListView.getFirstVisiblePosition()==0)
                                        newsListView.setSelection(result.size() - oldlistCount);
                                }catch (Exception e){
                                }
                            }
                            super.onPostExecute(result);
                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * Offline, only an error dialog appears. The target is looked up again in groupList by id, and
     * the last match wins. If the group is no longer there, nothing opens.
     */
    private synchronized void forwardToGroup(MessageEntity messageEntity,GroupEntity g){
        if(Constants.isOffline){
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SafetyChannelActivity.this);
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
        GroupEntity group = null;
        // news messages ask for an optional forward note first
        if (messageEntity.getMessageType() == 1
                && (messageEntity.getStateCode() == 19||messageEntity.getStateCode() == 18)
              ) {
            // News messages (type 1, state 18 or 19) first ask for a single-line note of up to 200
            // bytes, which replaces forward_info in the extra data. If the extra data is not valid
            // JSON, it goes on unchanged.
            MyEditDialog.Builder editDialogBuilder = new MyEditDialog.Builder(SafetyChannelActivity.this);
            editDialogBuilder.setTitle(R.string.forward_news_dialog_title);
            editDialogBuilder.setHasHint(true);
            editDialogBuilder.setHint(getString(R.string.forward_hint_info));
            editDialogBuilder.setAllowNewline(false);
            editDialogBuilder.setMaxByteLength(200);
            editDialogBuilder.setPositiveButton(R.string.forward_share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String forwardInfo = MyEditDialog.currentText;
                    try{
                        JSONObject json = new JSONObject(messageEntity.getExtraData());
                        json.remove("forward_info");
                        json.put("forward_info",forwardInfo);
                        messageEntity.setExtraData(json.toString());
                        DebugLog.log("forwardNews","json="+json.toString());
                    }catch (Exception e){

                    }
                    GroupEntity groupEntity = null;
                    for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                        if ((NoticeGroupsActivity.groupList.get(i).getGroupId() + "").equals(g.getGroupId() + "")) {
                            groupEntity = NoticeGroupsActivity.groupList.get(i);
                        }
                    }
                    if(groupEntity!=null) {
                        Bundle args = new Bundle();
                        args.putSerializable("groupEntity", groupEntity);
                        Intent i = new Intent(SafetyChannelActivity.this, ChatActivity.class);
                        i.putExtras(args);
                        i.putExtra("forwardMessageEntity", messageEntity);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            });
            editDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            editDialogBuilder.create().show();
        }else {
            for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                if ((NoticeGroupsActivity.groupList.get(i).getGroupId() + "").equals(g.getGroupId() + "")) {
                    group = NoticeGroupsActivity.groupList.get(i);
                }
            }
            if(group!=null) {
                Bundle args = new Bundle();
                args.putSerializable("groupEntity", group);
                Intent i = new Intent(SafetyChannelActivity.this, ChatActivity.class);
                i.putExtras(args);
                i.putExtra("forwardMessageEntity", messageEntity);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    private void showForwardPopup(final MessageEntity messageEntity) {
        DebugLog.log("Forward", "Forward1");
        // toggleSoftInput flips the keyboard state. It is therefore called only while
        // keyboardHidden says the keyboard is up; calling it with the keyboard closed would open
        // it.
        if (keyboardHidden == false) {
            keyboardHidden = true;
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.pop_show_forward, null);
        sendButton = (TextView) view.findViewById(R.id.tv_send);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.Send);
        // Send stays disabled until a group is selected in either list. Any change to the search
        // text disables it again.
        sendButton.setEnabled(false);
        sendButton.setTextColor(getResources().getColor(R.color.gray));
        popupTitleView = (TextView) view.findViewById(R.id.tv_common_title);
        popupTitleView.setText(R.string.forward_news_activity_title);
        forwardBackButton = (ImageView) view.findViewById(R.id.back_btn);
        forwardGroupsListView = (ListView) view.findViewById(R.id.lv_forward_groups);


        initSearchView(view);
        final ForwardNoticeGroupsAdapter forwardNoticeGroupsAdapter;
        final List<GroupEntity> menuItems = new ArrayList<GroupEntity>();
        try {
            // Groups left out are type 9 with share mode 0, forbidden groups, and groups in state
            // 1. An exception partway keeps the groups added so far.
            for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                GroupEntity ge = NoticeGroupsActivity.groupList.get(i);
                if (ge.getGroupType() == 9
                        && ge.getShareMode() == 0) {
                    continue;
                }
                if (ge.isForbidden()) continue;
                if (ge.getState() != 1) {
                    menuItems.add(ge);
                }
            }
        }catch (Exception e){
        }

        forwardNoticeGroupsAdapter = new ForwardNoticeGroupsAdapter(false, this, menuItems, new ForwardNoticeGroupsAdapter.GroupSelectionListener() {
            @Override
            public void onGroupSelected(GroupEntity group) {
                selectedGroup = group;
                sendButton.setEnabled(true);
                sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
            }

            @Override
            public void onSelectionCleared() {
                selectedGroup = null;
                sendButton.setEnabled(false);
                sendButton.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        forwardGroupsListView.setAdapter(forwardNoticeGroupsAdapter);
        bindSearchWatcher(forwardGroupsListView,forwardNoticeGroupsAdapter,menuItems);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardHidden == false) {
                    keyboardHidden = true;
                    InputMethodManager inputManager = (InputMethodManager) SafetyChannelActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(loadingDialog!=null) {
                    loadingDialog.show();
                }
                try {
                    forwardPopup.dismiss();
                }catch (Exception e){}
                // copy the news' downloaded files into the target group before forwarding
                new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... voids) {
                        IncidentDetail safetyNewsEntity = new IncidentDetail();
                        AlertReadTask.fillNewsItem(safetyNewsEntity,messageEntity.getExtraData(),null);
                        // Files are copied from
                        // <sd>/JalsaTec/<account>/News/download/<channelId>/<newsId> into the
                        // target group before the chat opens.
                        String sourcePathString =  FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/News/download/"+channelId+"/"+safetyNewsEntity.getCategory();
                        SafetyNewsEntityFileCopyUtils.safetyNewsFileCopy(sourcePathString,selectedGroup.getGroupId()+"",safetyNewsEntity.getCategory());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        try {
                            // The forward only goes ahead if the loading dialog is still showing.
                            // The dialog is cancelable, so cancelling it while files copy drops
                            // the forward, although the copy itself still runs.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                forwardToGroup(messageEntity, selectedGroup);
                            }
                        }catch (Exception e){
                        }
                        super.onPostExecute(aVoid);
                    }
                }.execute();
            }
        });
        forwardBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardHidden == false) {
                    keyboardHidden = true;
                    InputMethodManager inputManager = (InputMethodManager) SafetyChannelActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                try{
                    forwardPopup.dismiss();
                }catch (Exception e){}
            }
        });
        forwardPopup = new PopupWindow(view,
                ChatActivity.popupWidth, ChatActivity.pendingCount);
        forwardPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the popup close it and are consumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    try {
                        forwardPopup.dismiss();
                    }catch (Exception e){}
                    return true;

                }
                return false;
            }
        });

        forwardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        forwardPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        forwardPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        forwardPopup.setTouchable(true);
        forwardPopup.setFocusable(true);
        forwardPopup.setOutsideTouchable(true);
        // A background drawable is set so that outside touches and back can dismiss the popup on
        // older platform versions.
        forwardPopup.setBackgroundDrawable(new BitmapDrawable());
        forwardPopup.setAnimationStyle(R.style.pop_style);
        forwardPopup.showAtLocation(popupTitleView, Gravity.BOTTOM, 0, 0);
    }
    public void initSearchView(View view){
        searchContactsListView = (ListView) view.findViewById(R.id.lv_search_contacts);
        searchContactsListView.setVisibility(View.GONE);
        searchEditText = (EditText) view.findViewById(R.id.et_search_content);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);
        errorInfoView = (TextView)view.findViewById(R.id.tv_error_info);
        errorInfoView.setVisibility(View.GONE);
        // This adapter shares searchResults, which the text watcher refills on every change.
        forwardSearchAdapter = new ForwardNoticeGroupsAdapter(true, Constants.mContext, searchResults, new ForwardNoticeGroupsAdapter.GroupSelectionListener() {
            @Override
            public void onGroupSelected(GroupEntity group) {
                selectedGroup = group;
                sendButton.setEnabled(true);
                sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
            }
            @Override
            public void onSelectionCleared() {
                selectedGroup = null;
                sendButton.setEnabled(false);
                sendButton.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        searchContactsListView.setAdapter(forwardSearchAdapter);

    }
    public void bindSearchWatcher(ListView groupInfoListView,ForwardNoticeGroupsAdapter adapter,List<GroupEntity> groups){
        final ListView list = groupInfoListView;
        final List<GroupEntity> gs = groups;
        final ForwardNoticeGroupsAdapter a = adapter;
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                try {
                    // Search is a case-insensitive substring match on the trimmed group name,
                    // excluding ids -2 and -3; for example, "fire" matches "Fire Drill".
                    // Whitespace-only text counts as empty and restores the full list. An
                    // exception leaves the views as they were.
                    searchResults.clear();
                    String searchString = cs.toString().trim();
                    if (!searchString.trim().equals("")) {
                        for (int i = 0; i < gs.size(); i++) {
                            if (gs.get(i).getNoticeGroupName().toLowerCase().trim().indexOf(searchString.toLowerCase().trim()) >= 0
                                    && gs.get(i).getGroupId()!= -2 && gs.get(i).getGroupId()!= -3) {
                                searchResults.add(gs.get(i));
                            }
                        }
                    }
                    if(forwardSearchAdapter!=null){
                        forwardSearchAdapter.setSearchKeyword(searchString);
                        selectedGroup = null;
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                        forwardSearchAdapter.replaceGroups(searchResults);
                    }
                    if(a!=null){
                        a.setSearchKeyword("");
                    }
                    if (!searchString.equals("")) {
                        searchContactsListView.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                        if(searchResults.size()==0){
                            errorInfoView.setVisibility(View.VISIBLE);
                        }else{
                            errorInfoView.setVisibility(View.GONE);
                        }
                    } else {
                        errorInfoView.setVisibility(View.GONE);
                        searchContactsListView.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                    }
                }catch (Exception exception){
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    public void loadChannelNews() {
        loadingDialog = new ContentDialog(SafetyChannelActivity.this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        newsListener = new ServerInfo.DownloadCallback() {
            @Override
            public void onDownloadStart(IncidentDetail news) {
                // Marks the pending entry with this channel and the same news id as done, the same
                // check message 6 makes.
                for(int i=0;i<pendingNewsList.size();i++){
                    IncidentDetail temp = pendingNewsList.get(i);
                    if(temp.getTitle().equals(channelId)
                            && temp.getCategory().equals(news.getCategory())){
                        temp.setFlagged(true);
                    }
                }
            }
            @Override
            public void onDownloadComplete(IncidentDetail news) {
                // Posted only while a handler exists; after onDestroy the result is dropped.
                Message msg = new Message();
                msg.getData().putSerializable("safetyNewsEntity", news);
                msg.what = 6;
                if(SafetyChannelActivity.messageHandler!=null) {
                    SafetyChannelActivity.messageHandler.sendMessage(msg);
                }
            }
        };

        channelId = getIntent().getStringExtra("channelId");
        channelType = getIntent().getStringExtra("channel_type");
        menuItemsJson = getIntent().getStringExtra("channel_menu_items");

        Logger.log("dev","channel_menu_items="+menuItemsJson);
        // Channel type "3" hides the details button, so such channels never open the details
        // screen.
        if (channelType != null && channelType.equals("3")) {
            titleRightButton.setVisibility(View.GONE);
        }
        SafetyNewsDao safetyNewsDao = new SafetyNewsDao();
        // The screen first shows at most 10 stored rows, scrolled to the end when there is more
        // than one.
        newsList = safetyNewsDao.queryByChannelIdWithLimit(channelId,10);
        Collections.sort(newsList, SortUtils.safetyNewsComparator);
        newsAdapter = new ChannelNewsAdapter(this, newsList);
        newsListView.setAdapter(newsAdapter);
        if(newsList.size()>1&&newsListView!=null) {
            newsListView.setSelection(newsListView.getCount());
        }
        refreshDialog = new ContentDialog(SafetyChannelActivity.this, R.layout.view_tips_loading2);
        refreshDialog.setCancelable(true);
        refreshDialog.setCanceledOnTouchOutside(true);
        messageHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 1) {
                    // Message 1 stores a whole news reply straight into the database and the list,
                    // without waiting for file downloads as message 5 does.
                    Bundle bundle = msg.getData();
                    String jsonData = bundle.getString("jsonData");
                    new AsyncTask<String, Void, List<IncidentDetail>>() {
                        @Override
                        protected List<IncidentDetail> doInBackground(String... strings) {
                            List<IncidentDetail> writeToDB = new ArrayList<>();
                            List<IncidentDetail> allSafetyNewsEntities = new ArrayList<>();
                            try {
                                JSONObject dataObj = new JSONObject(jsonData);
                                JSONArray newsArray = dataObj.getJSONArray("news");
                                SafetyNewsDao safetyNewsDao = new SafetyNewsDao();
                                int resultLength = newsArray.length();
                                for (int i = 0; i < resultLength; i++) {
                                    IncidentDetail newsEntity = new IncidentDetail();
                                    JSONObject newsObj = newsArray.getJSONObject(i);
                                    // These keys are required. A missing one ends the loop, and
                                    // the news collected for insertion so far is not inserted.
                                    // This local channelId hides the field only inside the loop;
                                    // code after the loop uses the activity's channelId.
                                    String channelId = newsObj.get("channel_id").toString();
                                    String newsId = newsObj.get("news_id").toString();
                                    String pushTimestamp = newsObj.get("push_timestamp").toString();
                                    String author = newsObj.get("cp_creator_image_url").toString();
                                    String creatorOrg = newsObj.get("cp_org_name").toString();
                                    String creator = newsObj.get("cp_creator").toString();
                                    String creatorInfoUrl = newsObj.get("cp_creator_url").toString();
                                    String subject = newsObj.get("subject").toString();
                                    String priority = newsObj.get("news_type").toString();
                                    String previewImage = newsObj.get("preview_image_url").toString();
                                    // Here IncidentDetail fields carry news data. title holds the
                                    // channel id, category the news id, count the push timestamp
                                    // and notes the raw JSON. Matching by news id, the shown-flag
                                    // keys and the download paths in this class all rely on this
                                    // mapping.
                                    newsEntity.setTitle(channelId);
                                    newsEntity.setCategory(newsId);
                                    newsEntity.setCount(pushTimestamp);
                                    newsEntity.setReporter(creator);
                                    newsEntity.setPhone(creatorOrg);
                                    newsEntity.setEmail(author);
                                    newsEntity.setRemark(subject);
                                    newsEntity.setLevel(priority);
                                    newsEntity.setCode(previewImage);
                                    newsEntity.setStatus(creatorInfoUrl);
                                    // Media URLs and group_id are optional; a missing key leaves
                                    // the field at its default.
                                    try {
                                        newsEntity.setDescription(newsObj.get("media_image_url").toString());
                                    } catch (Exception e) {
                                    }
                                    try {
                                        newsEntity.setLocation(newsObj.get("media_video_url").toString());
                                    } catch (Exception e) {
                                    }
                                    try {
                                        newsEntity.setTime(newsObj.get("media_text_url").toString());
                                    } catch (Exception e) {
                                    }
                                    try {

                                        newsEntity.setEndTime(newsObj.get("group_id").toString());
                                    } catch (Exception e) {
                                    }
                                    // A missing sponsors key leaves items unset. A sponsor missing
                                    // one of its keys keeps the others. Each sponsor's address
                                    // holds the news id.
                                    try {
                                        String sponsors = newsObj.get("sponsors").toString();
                                        JSONArray sponsorsArr = newsObj.getJSONArray("sponsors");
                                        List<ContactDetail> items = new ArrayList<>();
                                        for (int j = 0; j < sponsorsArr.length(); j++) {
                                            JSONObject itemObj = sponsorsArr.getJSONObject(j);
                                            ContactDetail entity = new ContactDetail();
                                            try {
                                                entity.setTitle(itemObj.getString("sponsor_name"));
                                            } catch (Exception e) {
                                            }
                                            try {
                                                entity.setPhone(itemObj.getString("sponsor_logo_url"));
                                            } catch (Exception e) {
                                            }
                                            try {
                                                entity.setMobile(itemObj.getString("sponsor_details_url"));
                                            } catch (Exception e) {
                                            }
                                            try {
                                                entity.setAddress(newsId);
                                            } catch (Exception e) {
                                            }
                                            items.add(entity);
                                        }
                                        Logger.log("devlog", "sponsors=" + items.size());
                                        newsEntity.setItems(items);
                                    } catch (Exception e) {
                                        Logger.log("devlog", "sponsors e=" + e.toString());
                                    }
                                    newsEntity.setNotes(newsObj.toString());
                                    // News already stored is updated one item at a time; new news
                                    // is inserted together after the loop.
                                    if (!safetyNewsDao.checkSafetyNewsExists(newsEntity)) {
                                        writeToDB.add(newsEntity);
                                    }else{
                                        safetyNewsDao.updateNews(newsEntity);
                                    }
                                    allSafetyNewsEntities.add(newsEntity);
                                }
                                if (writeToDB.size() > 0) {
                                    safetyNewsDao.insertNewsList(writeToDB);
                                }
                            } catch (Exception e) {
                            }
                            try {
                                SafetyNewsDao safetyNewsDao = new SafetyNewsDao();
                                // The newest stored news of this channel sets its last news time,
                                // both in the database and in the in-memory channel list. A
                                // non-numeric push time stops the in-memory update.
                                IncidentDetail newsObj = safetyNewsDao.queryLatestByChannelId(channelId);
                                if (newsObj != null) {
                                    SubscribedChannelDao subscribedChannelDao = new SubscribedChannelDao();
                                    subscribedChannelDao.updateLastNewsTime(channelId, newsObj.getCount() + "");
                                    for (int j = 0; j < NoticeGroupsActivity.channelList.size(); j++) {
                                        if (channelId != null && channelId.equals(NoticeGroupsActivity.channelList.get(j).getGroupId() + "")) {
                                            NoticeGroupsActivity.channelList.get(j).setLastMessageTime(Long.parseLong(newsObj.getCount()));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            return allSafetyNewsEntities;
                        }

                        @Override
                        protected void onPostExecute(List<IncidentDetail> result) {
                            try {
                                SharedPreferences preferences = getSharedPreferences(Constants.account + "unread_info", MODE_PRIVATE);
                                SharedPreferences.Editor edi = preferences.edit();
                                // Clears this channel's unread count. loadChannelNews reads the
                                // same key to decide whether to show the refresh dialog.
                                edi.putInt("channel_" + channelId, 0);
                                edi.commit();
                            } catch (final Exception e) {
                            }
                            try {
                                // Rows already listed with the same news id are replaced in place
                                // and removed from result, so the addAll below adds only new rows.
                                for(int i=0;i<result.size();i++){
                                    IncidentDetail temp = result.get(i);
                                    for(int j=0;j<newsList.size();j++){
                                        IncidentDetail temp2 = newsList.get(j);
                                        if(temp.getCategory().equals(temp2.getCategory())){
                                            newsList.set(j,temp);
                                            result.remove(i);
                                            i--;
                                        }
                                    }
                                }
                            }catch (Exception e){}
                            int oldSize = newsList.size();
                            newsList.addAll(result);
                            Collections.sort(newsList, SortUtils.safetyNewsComparator);
                            newsAdapter.notifyDataSetChanged();
                            newsListView.onRefreshComplete();
                            // When the list sits at its top and something new was added, jump to
                            // position result.size(); for example, 3 new rows select row 3.
                            if (result.size() >= 0 && result.size()-1 >= 0 && newsListView.getFirstVisiblePosition()==0) {
                                newsListView.setSelection(result.size());
                            }
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (msg.what == 2) {
                    // Builds a news message for forwarding. Type 1 with state 19 makes
                    // forwardToGroup ask for a forward note, and the extra data is the news item's
                    // raw JSON.
                    Bundle bundle = msg.getData();
                    IncidentDetail newsEntity = (IncidentDetail) bundle.getSerializable("safetyNewsEntity");
                    if (newsEntity != null) {
                        MessageEntity messageEntity = new MessageEntity();
                        messageEntity.setMessageType((byte)1);
                        messageEntity.setMessageContent("");
                        messageEntity.setExtraData(newsEntity.getNotes());
                        messageEntity.setSenderName(Constants.loginUser.getName());
                        messageEntity.setSenderShortNum(Constants.shortNum);
                        messageEntity.setStateCode((byte)19);
                        showForwardPopup(messageEntity);
                    }
                } else if (msg.what == 3) {
                    // If the endorsed group is already in the group list, the user is told and
                    // nothing is sent. The return also skips super.handleMessage.
                    Bundle bundle = msg.getData();
                    IncidentDetail newsEntity = (IncidentDetail) bundle.getSerializable("safetyNewsEntity");
                    if (newsEntity != null) {
                        // already a member of the group: nothing to subscribe
                        for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                            if ((NoticeGroupsActivity.groupList.get(i).getGroupId() + "").equals(newsEntity.getEndorsedGroupId())) {

                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SafetyChannelActivity.this);
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setMessageRes(R.string.SubsribeActivity_str8);
                                builder.setNegativeHidden(true);
                                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.buildAlertDialog().show();
                                return;
                            }
                        }

                        // The dialog stays up until message 4. The request's sequence number is
                        // kept in subscribeSeq.
                        subscribeDialog = new ContentDialog(Constants.mContext, R.layout.view_tips_loading2);
                        subscribeDialog.setCancelable(true);
                        subscribeDialog.setCanceledOnTouchOutside(true);
                        subscribeDialog.show();
                        long endorsedGroupId = Long.parseLong(newsEntity.getEndorsedGroupId());
                        byte[] gIdData = ByteUtil.longToByte(endorsedGroupId);
                        subscribeSeq = NoticeSender.requestOptionalTlv(gIdData, null);
                    }
                } else if (msg.what == 4) {
                    // Only an instance that started a subscribe has subscribeDialog, so other
                    // instances skip the toast.
                    if (subscribeDialog != null) {
                        subscribeDialog.dismiss();
                        Toast.makeText(SafetyChannelActivity.this, R.string.SubsribeActivity_str7,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 5 && msg.arg1 == newsSeq) {
                    // Message 5 parses a reply to the last news request, queues news not yet
                    // shown for file download and moves lastPushTime. Storing waits for message 6.
                    Bundle bundle = msg.getData();
                    String jsonData = bundle.getString("jsonData");
                    new AsyncTask<String, Void, List<IncidentDetail>>() {
                        @Override
                        protected List<IncidentDetail> doInBackground(String... strings) {
                            List<IncidentDetail> allSafetyNewsEntities = new ArrayList<>();
                            long receivedMaxTime = 0;
                            try {
                                JSONObject dataObj = new JSONObject(jsonData);
                                JSONArray newsArray = dataObj.getJSONArray("news");
                                SafetyNewsDao safetyNewsDao = new SafetyNewsDao();
                                int resultLength = newsArray.length();
                                SharedPreferences preferences = getSharedPreferences(Constants.account + "_safetynews", MODE_PRIVATE);
                                for (int i = 0; i < resultLength; i++) {
                                    IncidentDetail newsEntity = new IncidentDetail();
                                    JSONObject newsObj = newsArray.getJSONObject(i);
                                    // These keys are required. A missing one ends the loop and
                                    // leaves the rest of the reply unqueued, while news queued
                                    // before it stays in pendingNewsList.
                                    String channelId = newsObj.get("channel_id").toString();
                                    String newsId = newsObj.get("news_id").toString();
                                    String pushTimestamp = newsObj.get("push_timestamp").toString();
                                    String author = newsObj.get("cp_creator_image_url").toString();
                                    String creatorOrg = newsObj.get("cp_org_name").toString();
                                    String creator = newsObj.get("cp_creator").toString();
                                    String creatorInfoUrl = newsObj.get("cp_creator_url").toString();
                                    String subject = newsObj.get("subject").toString();
                                    String priority = newsObj.get("news_type").toString();
                                    String previewImage = newsObj.get("preview_image_url").toString();
                                    newsEntity.setTitle(channelId);
                                    newsEntity.setCategory(newsId);
                                    newsEntity.setCount(pushTimestamp);
                                    newsEntity.setReporter(creator);
                                    newsEntity.setPhone(creatorOrg);
                                    newsEntity.setEmail(author);
                                    newsEntity.setRemark(subject);
                                    newsEntity.setLevel(priority);
                                    newsEntity.setCode(previewImage);
                                    newsEntity.setStatus(creatorInfoUrl);
                                    Logger.log("devlog", "lastGetPushTime=" + pushTimestamp + "newsid=" + newsId);
                                    try {
                                        newsEntity.setDescription(newsObj.get("media_image_url").toString());
                                    } catch (Exception e) {
                                    }
                                    try {
                                        newsEntity.setLocation(newsObj.get("media_video_url").toString());
                                    } catch (Exception e) {
                                    }
                                    try {
                                        newsEntity.setTime(newsObj.get("media_text_url").toString());
                                    } catch (Exception e) {
                                    }
                                    try {

                                        newsEntity.setEndTime(newsObj.get("group_id").toString());
                                    } catch (Exception e) {
                                    }
                                    try {
                                        String sponsors = newsObj.get("sponsors").toString();
                                        JSONArray sponsorsArr = newsObj.getJSONArray("sponsors");
                                        List<ContactDetail> items = new ArrayList<>();
                                        for (int j = 0; j < sponsorsArr.length(); j++) {
                                            JSONObject itemObj = sponsorsArr.getJSONObject(j);
                                            ContactDetail entity = new ContactDetail();
                                            try {
                                                entity.setTitle(itemObj.getString("sponsor_name"));
                                            } catch (Exception e) {
                                            }
                                            try {
                                                entity.setPhone(itemObj.getString("sponsor_logo_url"));
                                            } catch (Exception e) {
                                            }
                                            try {
                                                entity.setMobile(itemObj.getString("sponsor_details_url"));
                                            } catch (Exception e) {
                                            }
                                            try {
                                                entity.setAddress(newsId);
                                            } catch (Exception e) {
                                            }
                                            items.add(entity);
                                        }
                                        Logger.log("devlog", "sponsors=" + items.size());
                                        newsEntity.setItems(items);
                                    } catch (Exception e) {
                                        Logger.log("devlog", "sponsors e=" + e.toString());
                                    }
                                    newsEntity.setNotes(newsObj.toString());
                                    // keeps the oldest push time of this batch
                                    try{
                                        // Example: push times 500, 300 and 400 in one reply give
                                        // receivedMaxTime 300. A value that fails to parse is
                                        // skipped.
                                        long pushTimestampLong = Long.parseLong(pushTimestamp);
                                        if(receivedMaxTime == 0 || receivedMaxTime > pushTimestampLong){
                                            receivedMaxTime = pushTimestampLong;
                                        }
                                    }catch (Exception e){}

                                    try {
                                        // A news item counts as already shown when
                                        // "<channelId>_<newsId>" maps to 1 in the account's
                                        // _safetynews preferences; for example, channel 7 and news
                                        // 42 give the key "7_42". Only items not yet shown are
                                        // queued.
                                        boolean hasShowed = preferences.getInt("" + newsEntity.getTitle() +"_"+ newsEntity.getCategory(), 0) == 1;
                                        if (!hasShowed) {
                                            pendingNewsList.add(newsEntity);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }
                            try{
                                // lastPushTime only ever moves to an earlier push time, so it
                                // tracks the oldest news received on this screen. Example: replies
                                // whose oldest times are 300, then 200, then 350 leave it at 300,
                                // 200 and 200. A reply with no parsable push time leaves
                                // receivedMaxTime at 0, and the stored value is then kept.
                                if(receivedMaxTime != 0 && (lastPushTime == 0 || lastPushTime > receivedMaxTime)) {
                                    lastPushTime = receivedMaxTime;
                                    DebugLog.log("devlog", "lastGetPushTime=" + lastPushTime);
                                }
                            }catch (Exception e){}
                            // downloads the pending news' files; completion comes back as message 6
                            ServerInfo.pendingNews.addAll(pendingNewsList);
                            new ServerInfo().enqueue(newsListener);
                            // Returns the shared static list, so onPostExecute sees whatever it
                            // holds at that moment.
                            return pendingNewsList;
                        }

                        @Override
                        protected void onPostExecute(List<IncidentDetail> result) {
                            // With nothing queued for download, message 6 never arrives for this
                            // reply. The refresh dialog and pull indicator are therefore closed
                            // here instead.
                            if(result==null || result.size()==0){
                                if (refreshDialog != null && refreshDialog.isShowing()) {
                                    try {
                                        Context context = ((ContextWrapper) refreshDialog.getContext()).getBaseContext();
                                        if (context instanceof Activity) {
                                            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                                refreshDialog.dismiss();
                                            } else {
                                                refreshDialog.dismiss();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                newsListView.onRefreshComplete();
                            }
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (msg.what == 6) {
                    final IncidentDetail newsEntity = (IncidentDetail) msg.getData().getSerializable("safetyNewsEntity");
                    // Only downloads for this channel are handled; others are ignored here.
                    if (newsEntity != null && channelId != null && newsEntity.getTitle()!=null && newsEntity.getTitle().equals(channelId)) {
                        boolean allDownloadFinish = true;
                        for(int i=0;i<pendingNewsList.size();i++){
                            IncidentDetail temp = pendingNewsList.get(i);
                            if(temp.getTitle().equals(channelId)
                                    && temp.getCategory().equals(newsEntity.getCategory())){
                                temp.setFlagged(true);
                            }
                            // Every pending entry must be flagged before the batch is stored,
                            // either by this message or by onNewsReady. Until then, each finished
                            // download only marks its own entry and returns.
                            if(!temp.isFlagged()){
                                allDownloadFinish = false;
                            }
                        }
                        if(!allDownloadFinish){
                            return;
                        }
                        SafetyNewsDao safetyNewsDao = new SafetyNewsDao();
                        List<IncidentDetail> allSafetyNewsEntities = new ArrayList<>();
                        List<IncidentDetail> writeToDB = new ArrayList<>();
                        for(int i=0;i<pendingNewsList.size();i++){
                            IncidentDetail newsEntity2 = pendingNewsList.get(i);
                            if (!safetyNewsDao.checkSafetyNewsExists(newsEntity2)) {
                                writeToDB.add(newsEntity2);
                            }else{
                                safetyNewsDao.updateNews(newsEntity2);
                            }
                            allSafetyNewsEntities.add(newsEntity2);
                        }
                        if (writeToDB.size() > 0) {
                            safetyNewsDao.insertNewsList(writeToDB);
                        }
                        try {
                            IncidentDetail newsObjold = safetyNewsDao.queryLatestByChannelId(channelId);
                            if (newsObjold != null) {
                                SubscribedChannelDao subscribedChannelDao = new SubscribedChannelDao();
                                subscribedChannelDao.updateLastNewsTime(channelId, newsObjold.getCount() + "");
                                for (int j = 0; j < NoticeGroupsActivity.channelList.size(); j++) {
                                    if (channelId != null && channelId.equals(NoticeGroupsActivity.channelList.get(j).getGroupId() + "")) {
                                        NoticeGroupsActivity.channelList.get(j).setLastMessageTime(Long.parseLong(newsObjold.getCount()));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            SharedPreferences preferences = getSharedPreferences(Constants.account + "unread_info", MODE_PRIVATE);
                            SharedPreferences.Editor edi = preferences.edit();
                            edi.putInt("channel_" + channelId, 0);
                            edi.commit();
                        } catch (final Exception e) {
                        }
                        try {
                            // This is the same merge as in message 1, but it stops at the first
                            // match per item. Whatever remains in allSafetyNewsEntities is new.
                            for(int i=0;i<allSafetyNewsEntities.size();i++) {
                                boolean isExit = false;
                                IncidentDetail temp = allSafetyNewsEntities.get(i);
                                for (int j = 0; j < newsList.size(); j++) {
                                    IncidentDetail temp2 = newsList.get(j);
                                    if (temp.getCategory().equals(temp2.getCategory())) {
                                        newsList.set(j, temp);
                                        allSafetyNewsEntities.remove(i);
                                        i--;
                                        isExit = true;
                                        break;
                                    }
                                }
                                Logger.log("devlog","isExit="+isExit+"newsid="+temp.getCategory()+"allSafetyNewsEntities.size="+allSafetyNewsEntities.size());
                            }
                        }catch (Exception e){}
                        int oldSize = newsList.size();
                        int oldSelection = newsListView.getFirstVisiblePosition();
                        int oldSelection2 = newsListView.getLastVisiblePosition();
                        newsList.addAll(allSafetyNewsEntities);
                        Collections.sort(newsList, SortUtils.safetyNewsComparator);
                        newsAdapter.notifyDataSetChanged();
                        newsListView.onRefreshComplete();
                        if (allSafetyNewsEntities.size() > 0) {
                            Logger.log("devlog", "oldselectiont=" + oldSelection+"getLastVisiblePosition2="+newsListView.getLastVisiblePosition()
                                    +"lv_news.getCount()="+newsListView.getCount()+"lv_news.getScrollY()="+newsListView.getScrollY()+"getFirstVisiblePosition="+newsListView.getFirstVisiblePosition()
                            +"getCount="+newsListView.getCount());
                            // There are three cases. At the top of the list, jump to the position
                            // equal to the added count (3 added selects row 3). If the last
                            // visible position equalled the old count, move it down by the added
                            // count (10 and 2 give 12). Otherwise shift the first visible position
                            // the same way (4 and 2 give 6).
                            if (allSafetyNewsEntities.size() - 1 >= 0 && newsListView.getFirstVisiblePosition()==0) {
                                newsListView.setSelection(allSafetyNewsEntities.size());
                            } else if(oldSelection2 == oldSize) {
                                newsListView.setSelection(oldSelection2+allSafetyNewsEntities.size());
                            }else{
                                newsListView.setSelection(oldSelection + allSafetyNewsEntities.size());
                            }
                        }
                        if (refreshDialog != null && refreshDialog.isShowing()) {
                            try {
                                Context context = ((ContextWrapper) refreshDialog.getContext()).getBaseContext();
                                if (context instanceof Activity) {
                                    if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                        refreshDialog.dismiss();
                                    } else {
                                        refreshDialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Clearing the list here is what lets the next pull-to-refresh send a
                        // request again.
                        pendingNewsList.clear();
                    }
                } else if (msg.what == 7) {
                    // Message 7 removes a deleted channel everywhere: the in-memory lists, the
                    // subscription row, downloaded files, stored news and shown-flags. The screen
                    // closes if it shows that channel. The download folder is the same one the
                    // forward copy reads from.
                    Bundle bundle = msg.getData();
                    int seq = bundle.getInt("seq");
                    String jsonData = bundle.getString("jsonData");
                    try {
                        JSONObject jo = new JSONObject(jsonData);
                        String deleteChannelId = jo.getString("channel_id");
                        final MenuItemConfig menuItemConfig = new MenuItemConfig();
                        menuItemConfig.setTitle(deleteChannelId);
                        try {

                            for (int i = 0; i < NoticeGroupsActivity.safetyChannelList.size(); i++) {
                                if (NoticeGroupsActivity.safetyChannelList.get(i).getExtras().equals(deleteChannelId)) {
                                    NoticeGroupsActivity.safetyChannelList.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {

                            for (int i = 0; i < NoticeGroupsActivity.channelList.size(); i++) {
                                if ((NoticeGroupsActivity.channelList.get(i).getGroupId() + "").equals(deleteChannelId)) {
                                    NoticeGroupsActivity.channelList.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {

                            // A second pass over safetyChannelList removes one more entry with the
                            // same id, if there is one.
                            for (int i = 0; i < NoticeGroupsActivity.safetyChannelList.size(); i++) {
                                if (NoticeGroupsActivity.safetyChannelList.get(i).getExtras().equals(deleteChannelId)) {
                                    NoticeGroupsActivity.safetyChannelList.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {

                            for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                                if ((NoticeGroupsActivity.groupList.get(i).getGroupId() + "").equals(deleteChannelId)) {
                                    NoticeGroupsActivity.groupList.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        SubscribedChannelDao subscribedChannelDao = new SubscribedChannelDao();
                        subscribedChannelDao.deleteByChannelId(deleteChannelId);
                        final String dir2 = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + deleteChannelId;
                        FileUtils.deleteFileDirSafelyDeleteDir(new File(dir2));
                        SafetyNewsDao safetyNewsDao = new SafetyNewsDao();
                        safetyNewsDao.deleteByChannelId(deleteChannelId);

                        if (NoticeGroupsActivity.noticeHandler != null) {
                            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
                        }

                        try {
                            SharedPreferences preferences = getSharedPreferences(Constants.account + "_safetynews", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            Map<String, ?> all = preferences.getAll();
                            for (String key : all.keySet()) {
                                // Shown-flag keys have the form "<channelId>_<newsId>", as written
                                // in message 5.
                                if(key.startsWith(deleteChannelId+"_")) {
                                    Logger.log("devlog","newsShare key="+key);
                                    editor.remove(key);
                                }
                            }
                            editor.commit();
                        } catch (Exception e) {
                        }

                        if(channelId!=null && channelId.equals(deleteChannelId)){
                            SafetyChannelActivity.shouldExit=true;
                            SafetyChannelActivity.this.finish();
                        }
                    } catch (Exception e) {
                    }
                } else if(msg.what == 8){
                    // Message 8 applies only to a type "3" channel with a matching id; a null
                    // channelType throws and is caught below. The menu JSON is read from
                    // safetyChannelList, not from the intent. An empty value leaves the badges as
                    // they are.
                    try {
                        Long channelId = msg.getData().getLong("channel_id");
                        String channelId2 = "" + channelId;
                        if (channelId2.equals(SafetyChannelActivity.this.channelId) && SafetyChannelActivity.this.channelType.equals("3")) {
                            String menuItemsJson = "";
                            try {
                                for (int i = 0; i < NoticeGroupsActivity.safetyChannelList.size(); i++) {
                                    Logger.log("dev","list getMenuItemJson="+ NoticeGroupsActivity.safetyChannelList.get(i).getMenuItemJson());
                                    if (NoticeGroupsActivity.safetyChannelList.get(i).getExtras().equals("" + SafetyChannelActivity.this.channelId)) {
                                        menuItemsJson =NoticeGroupsActivity.safetyChannelList.get(i).getMenuItemJson();
                                        break;
                                    }
                                }
                            }catch (Exception e){}
                            if(!menuItemsJson.equals("")) {
                                schoolUnreadView.setVisibility(View.GONE);
                                casesUnreadView.setVisibility(View.GONE);
                                moreUnreadView.setVisibility(View.GONE);
                                workplaceUnreadView.setVisibility(View.GONE);

                                schoolUnreadView2.setVisibility(View.GONE);
                                casesUnreadView2.setVisibility(View.GONE);
                                moreUnreadView2.setVisibility(View.GONE);
                                workplaceUnreadView2.setVisibility(View.GONE);
                                try {
                                    JSONArray menuItems = new JSONArray(menuItemsJson);
                                    for (int i = 0; i < menuItems.length(); i++) {
                                        try {
                                            JSONObject menuItemObj = menuItems.getJSONObject(i);
                                            int menuType2 = menuItemObj.getInt("menu_type");
                                            int has_new_update = menuItemObj.getInt("has_new_update");
                                            if (menuType2 == 1 && has_new_update == 1) {
                                                schoolUnreadView.setVisibility(View.VISIBLE);
                                                schoolUnreadView2.setVisibility(View.VISIBLE);
                                            } else if (menuType2 == 2 && has_new_update == 1) {
                                                casesUnreadView.setVisibility(View.VISIBLE);
                                                casesUnreadView2.setVisibility(View.VISIBLE);
                                            } else if (menuType2 == 3 && has_new_update == 1) {
                                                moreUnreadView.setVisibility(View.VISIBLE);
                                                moreUnreadView2.setVisibility(View.VISIBLE);
                                            } else if (menuType2 == 4 && has_new_update == 1) {
                                                workplaceUnreadView.setVisibility(View.VISIBLE);
                                                workplaceUnreadView2.setVisibility(View.VISIBLE);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        };
        // The news request goes out once its reply has a handler to reach (a reply that came
        // before was dropped).
        try {
            JSONObject requestAutoNewsObj = new JSONObject();
            requestAutoNewsObj.put("channel_id", channelId);
            // The first request sends only channel_id; later pulls add last_news_time.
            newsSeq = NoticeSender.sendRequest5007(requestAutoNewsObj.toString());

            SharedPreferences preferences = getSharedPreferences(Constants.account + "unread_info", MODE_PRIVATE);
            int unreadNum = preferences.getInt("channel_" + channelId, 0);
            if (!Constants.isOffline) {
                // The refresh dialog appears only online, and only when there is unread news or
                // nothing stored. It closes from message 5 when nothing needs downloading, or from
                // message 6.
                if (unreadNum > 0 || newsList.size() == 0) {
                    refreshDialog.show();
                }
            }
        } catch (Exception e) {
        }

        // User type 0 hides the bottom menu. Type 1 shows cases instead of work, and type 2 shows
        // work instead of cases. Any other non-zero type keeps the layout's defaults. The guide
        // covers the bottom menu until it has been seen once for this account.
        if ("3".equals(channelType))
        {
            if (Constants.safetyCenterUserType == 0)
            {
                bottomView.setVisibility(View.GONE);
                guideView.setVisibility(View.GONE);
            } else if(Constants.safetyCenterUserType == 1)
            {
                workView.setVisibility(View.GONE);
                casesView.setVisibility(View.VISIBLE);

                workView2.setVisibility(View.GONE);
                casesView2.setVisibility(View.VISIBLE);
            } else if (Constants.safetyCenterUserType == 2) {
                workView.setVisibility(View.VISIBLE);
                casesView.setVisibility(View.GONE);

                workView2.setVisibility(View.VISIBLE);
                casesView2.setVisibility(View.GONE);
            }
            if (Constants.safetyCenterUserType != 0) {
                bottomView.setVisibility(View.VISIBLE);
                SharedPreferences isFirstPreferences = getSharedPreferences("SafetyCenter", Context.MODE_PRIVATE);
                boolean isShowed = isFirstPreferences.getBoolean("isGuideShowed" + Constants.account, false);
                if(!isShowed) {
                    guideView.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.GONE);
                }else{
                    guideView.setVisibility(View.GONE);
                }
            }

            // Both branches start with every badge hidden, so only a non-empty JSON can show any.
            // Menu types 1 to 4 map to school, cases, more and workplace, the same numbers the
            // click handlers send as menu_type.
            if (menuItemsJson.equals("")) {
                schoolUnreadView.setVisibility(View.GONE);
                casesUnreadView.setVisibility(View.GONE);
                moreUnreadView.setVisibility(View.GONE);
                workplaceUnreadView.setVisibility(View.GONE);

                schoolUnreadView2.setVisibility(View.GONE);
                casesUnreadView2.setVisibility(View.GONE);
                moreUnreadView2.setVisibility(View.GONE);
                workplaceUnreadView2.setVisibility(View.GONE);
            } else {
                schoolUnreadView.setVisibility(View.GONE);
                casesUnreadView.setVisibility(View.GONE);
                moreUnreadView.setVisibility(View.GONE);
                workplaceUnreadView.setVisibility(View.GONE);

                schoolUnreadView2.setVisibility(View.GONE);
                casesUnreadView2.setVisibility(View.GONE);
                moreUnreadView2.setVisibility(View.GONE);
                workplaceUnreadView2.setVisibility(View.GONE);
                // show the unread badge of each menu that has an update
                try {
                    JSONArray menuItems = new JSONArray(menuItemsJson);
                    for (int i = 0; i < menuItems.length(); i++) {
                        try {
                            JSONObject menuItemObj = menuItems.getJSONObject(i);
                            int menuType2 = menuItemObj.getInt("menu_type");
                            int has_new_update = menuItemObj.getInt("has_new_update");
                            if (menuType2 == 1 && has_new_update == 1) {
                                schoolUnreadView.setVisibility(View.VISIBLE);
                                schoolUnreadView2.setVisibility(View.VISIBLE);
                            } else if (menuType2 == 2 && has_new_update == 1) {
                                casesUnreadView.setVisibility(View.VISIBLE);
                                casesUnreadView2.setVisibility(View.VISIBLE);
                            } else if (menuType2 == 3 && has_new_update == 1) {
                                moreUnreadView.setVisibility(View.VISIBLE);
                                moreUnreadView2.setVisibility(View.VISIBLE);
                            } else if (menuType2 == 4 && has_new_update == 1) {
                                workplaceUnreadView.setVisibility(View.VISIBLE);
                                workplaceUnreadView2.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            bottomView.setVisibility(View.GONE);
            guideView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // Posting code checks the static handler for null first, as onNewsDownloaded does.
        // Clearing it here stops messages from reaching a destroyed screen.
        messageHandler = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the guide shows, back only dismisses it and records it as seen.
        if(guideView!=null && guideView.getVisibility() == View.VISIBLE){
            SharedPreferences isFirstPreferences = getSharedPreferences("SafetyCenter", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = isFirstPreferences.edit();
            editor.putBoolean("isGuideShowed"+ Constants.account, true);
            editor.commit();
            guideView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // the soft keyboard counts as hidden while the visible frame covers over 80% of the window
                Rect rect = new Rect();
                // Example: a 2000-pixel window with a 1100-pixel visible frame gives 0.55, so the
                // keyboard counts as shown. A 1700-pixel frame gives 0.85 and counts as hidden.
                // keyboardHidden drives the toggle checks in the forward popup.
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getHeight();
                int displayHeight = rect.bottom - rect.top;
                double screenRatio = (double) displayHeight / screenHeight;
                if (screenRatio > 0.80) {
                    keyboardHidden = true;

                } else {
                    keyboardHidden = false;
                }
                Logger.log("devlog", "isHidden=" + keyboardHidden);
            }
        });
        }
        // Clears a pull indicator left running while the screen was away.
        if(newsListView!= null) {
            newsListView.onRefreshComplete();
        }
        super.onResume();
        // shouldExit is set before opening channel details and when this channel is deleted, so
        // coming back to this screen closes it.
        if (!Constants.isActive || SafetyChannelActivity.shouldExit) {
            finish();
        }
    }
}
