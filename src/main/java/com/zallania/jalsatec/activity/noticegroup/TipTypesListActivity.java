/*
 * Shows a list of tip types taken from the current chat group and opens the one a user taps.
 * initData copies each owner entry whose sort order is 0 into tipTypes, sorts it and binds it to
 * the adapter. A tap raises clickSeq and starts downloadAndOpenTip, whose worker thread reads a
 * URL from the tip file, downloading it first from a cached bundle if needed. The worker posts
 * back to the static uiHandler, which opens a browser or TipTypeActivity, closes the loading
 * dialog, rebuilds the list or finishes the screen, depending on the message code.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.TipTypesListAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.TipFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipTypesListActivity extends BaseActivity implements View.OnClickListener {

    int notifyCount = 0;
    TextView titleView;
    ImageView backBtn;
    ListView tipsListView;

    TipTypesListAdapter tipTypesAdapter;

    GroupEntity tipsData;

    Map<String, List<ConversationInfo>> groupedTipsA = new HashMap<String, List<ConversationInfo>>();
    Map<String, List<ConversationInfo>> groupedTipsB = new HashMap<String, List<ConversationInfo>>();
    /**
     * Static and public so the worker thread and other code can post to the most recently built
     * instance; it is set in initData and cleared in onDestroy only by the instance that owns it.
     */
    public static Handler uiHandler;

    /**
     * This instance's own handler, kept so onDestroy can tell whether the static handler has since
     * been replaced by a newer instance.
     */
    private Handler ownHandler;

    boolean loadingFlag = false;
    ContentDialog loadingDialog;

    List<GroupInfo2> tipTypes = new ArrayList<GroupInfo2>();

    /**
     * 0 and 1 choose the title; any other value keeps the title set in initViews.
     */
    int listType = 0;

    /**
     * Incremented on the main thread for each tap and read by worker threads, hence volatile; a
     * worker's result is used only while its captured value still matches.
     */
    volatile int clickSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this screen is in front, but only when the Chromebook flag
        // is set.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_tips_list);
        initViews();
        bindListeners();
        initData();
        // A caller can pass isOffline to show a network-error notice on top of the freshly built
        // list.
        if (getIntent().getBooleanExtra("isOffline", false)) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }

    public void initViews() {
        titleView = findViewById(R.id.tv_common_title);
        titleView.setText(R.string.TipListActivity_title1);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        TextView sendBtn = findViewById(R.id.tv_send);
        // INVISIBLE rather than GONE, so the hidden send button still keeps its space in the title
        // bar.
        sendBtn.setVisibility(View.INVISIBLE);
        tipsListView = findViewById(R.id.lv_tips);
    }

    public void bindListeners() {

        backBtn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initData() {

        listType = getIntent().getIntExtra("listType", 0);

        if (listType == 0) {
            titleView.setText(R.string.TipListActivity_title1);
        } else if (listType == 1) {
            titleView.setText(R.string.TipListActivity_title2);
        }

        // Reads the group shared through ChatActivity; a null group is replaced by an empty
        // GroupEntity.
        tipsData = ChatActivity.currentGroup2;

        if (tipsData == null) {
            tipsData = new GroupEntity();
        }

        try {
            // Each kept entry is a fresh GroupInfo2 with only title, cover, keyword, status,
            // level, mode and start time copied; entries whose sort order is not 0 are skipped,
            // and a failing entry is dropped without stopping the loop.
            for (int i = 0; i < tipsData.getOwners().size(); i++) {
                try {
                    GroupInfo2 any = tipsData.getOwners().get(i);
                    GroupInfo2 GroupInfo = new GroupInfo2();
                    GroupInfo.setTitle(any.getTitle());
                    GroupInfo.setCoverUrl(any.getCoverUrl());
                    GroupInfo.setKeyword(any.getKeyword());
                    GroupInfo.setStatus(any.getStatus());
                    GroupInfo.setLevel(any.getLevel());
                    GroupInfo.setMode(any.getMode());
                    GroupInfo.setStartTime(any.getStartTime());
                    if (any.getSortOrder() == 0) {

                        tipTypes.add(GroupInfo);
                    }
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {

        }

        loadingFlag = false;

        if (tipTypes.size() > 1) {
            if (tipTypes.size() > 1) {
                Collections.sort(tipTypes, SortUtils.tipListcomparator);//排序
            }
        }
        // The click callback passes the title as the cache key and the keyword as the tip file
        // name, along with the sequence number taken right after incrementing.
        tipTypesAdapter = new TipTypesListAdapter(this, tipTypes, ChatActivity.memberRoleMap, new TipTypesListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GroupInfo2 tipTypeEntity) {
                if (tipTypeEntity != null) {

                    clickSeq++;

                    String tipTitle = tipTypeEntity.getTitle();
                    String tipUrl = tipTypeEntity.getKeyword();

                    downloadAndOpenTip(tipTitle, tipUrl, tipTypeEntity, clickSeq);
                }

            }
        });
        tipsListView.setAdapter(tipTypesAdapter);

        // Message codes: 1 closes this screen, 2 rebuilds the list, 3 delivers a tap's result and
        // 4 closes the loading dialog. Messages are handled on the main thread, since the handler
        // is created there with the default looper.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {
                    TipTypesListActivity.this.finish();
                } else if (msg.what == 2) {

                    try {
                        // The rebuild reads tipsData, the group captured when the screen was set
                        // up, using the same filter and sort as initData; currentGroup2 only has
                        // to be non-null for it to run.
                        if (ChatActivity.currentGroup2 != null) {
                            if (tipTypesAdapter != null && tipsListView != null) {

                                tipTypes.clear();

                                try {
                                    for (int i = 0; i < tipsData.getOwners().size(); i++) {
                                        try {
                                            GroupInfo2 any = tipsData.getOwners().get(i);
                                            GroupInfo2 GroupInfo = new GroupInfo2();
                                            GroupInfo.setTitle(any.getTitle());
                                            GroupInfo.setCoverUrl(any.getCoverUrl());
                                            GroupInfo.setKeyword(any.getKeyword());
                                            GroupInfo.setStatus(any.getStatus());
                                            GroupInfo.setLevel(any.getLevel());
                                            GroupInfo.setMode(any.getMode());
                                            GroupInfo.setStartTime(any.getStartTime());
                                            if (any.getSortOrder() == 0) {
                                                tipTypes.add(GroupInfo);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                } catch (Exception e) {

                                }
                                if (tipTypes.size() > 1) {
                                    Collections.sort(tipTypes, SortUtils.tipListcomparator);//排序
                                }
                                tipTypesAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {

                    }
                } else if (msg.what == 3) {

                    // A result is used only while the loading dialog is still up, so cancelling it
                    // with back or an outside touch drops the tap. A non-empty URL opens the
                    // system browser; otherwise the tip opens in TipTypeActivity with its mode as
                    // listType.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();

                        String exploreUrl = msg.getData().getString("exploreUrl");
                        GroupInfo2 tipTypeEntity = (GroupInfo2) msg.getData().getSerializable("tipTypeEntity");

                        if (exploreUrl != null && !exploreUrl.equals("")) {
                            Uri uri = Uri.parse(exploreUrl);
                            OpenIntentUtils.openSysBrowser(TipTypesListActivity.this, uri);
                        } else if (tipTypeEntity != null) {
                            Intent intent = new Intent(TipTypesListActivity.this, TipTypeActivity.class);
                            intent.putExtra("tip", tipTypeEntity);
                            intent.putExtra("listType", (int) tipTypeEntity.getMode());
                            startActivity(intent);
                        }
                    }
                } else if (msg.what == 4) {
                    try {
                        // arg1 0 always closes the dialog; otherwise arg1 must match the latest
                        // tap. Example: taps give seq 1 then 2; when tap 1's worker sends arg1 1,
                        // it matches neither 0 nor 2, so tap 2's dialog stays.
                        if ((msg.arg1 == 0 || msg.arg1 == clickSeq) && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        };
        ownHandler = uiHandler;
        // Checks the raw owner count, not the filtered list: three owners with non-zero sort order
        // leave the list empty but show no notice.
        if (tipsData.getOwners().size() == 0) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypesListActivity.this);
            builder.setMessage(R.string.no_tip_types_info2);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * Called on the main thread from the list click. Any earlier loading dialog is closed and
     * replaced so only one is tracked, and the file work runs on a new thread so reading or
     * downloading does not block the UI.
     */
    public void downloadAndOpenTip(String key, String tipName, GroupInfo2 tipType, int seq) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = new ContentDialog(TipTypesListActivity.this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();

        new Thread() {
            @Override
            public void run() {

                String tipsUrl;

                // Example layout: <sd>/JalsaTec/<account>/<groupId>/default_tips/<tipName>.
                String fileClientDir = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/default_tips";

                File tipFile = new File(fileClientDir + "/" + tipName);

                // Fetch the tip file first when it is missing locally but a download is cached
                if (!tipFile.exists() && ChatActivity.bundleCache.get(key) != null) {
                    // The cached bundle supplies url, fileName, dstPath, memberTimestamp and
                    // groupId; the download is written to dstPath/fileName.
                    Bundle b = (Bundle) ChatActivity.bundleCache.get(key);
                    String url = b.getString("url");
                    String fileName = b.getString("fileName");
                    String dstPath = b.getString("dstPath");
                    String memberTimestamp = b.getString("memberTimestamp");
                    long groupId = b.getLong("groupId");

                    logging.DebugLog.log("jdoe", "downTipFile 1 groupId=" + groupId);

                    String filepath = dstPath + "/" + fileName;

                    MyRetrofitUtils util = new MyRetrofitUtils.Builder()
                            .setSrcUrl(url)
                            .setDesFilePath(filepath)
                            .create();
                    util.syncDownFile(new MyRetrofitUtils.DownloadListener() {

                        @Override
                        public void downProgress(float progress) {
                        }

                        @Override
                        public void downSuccess() {
                            // On success the member timestamp is stored under the download URL in
                            // one preferences file per group, e.g. group_tip_timestamp_42 for
                            // groupId 42; commit writes it before returning.
                            SharedPreferences pref1 = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" + groupId, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = pref1.edit();
                            editor1.putString(url, memberTimestamp);
                            editor1.commit();
                        }

                        @Override
                        public void downFailed() {

                        }
                    });

                    logging.DebugLog.log("jdoe", "downTipFile 2 dstPath=" + dstPath);

                    // If the downloaded file exists, the URL is read from tipFile; otherwise it is
                    // empty, which the code-3 branch treats as no URL, opening TipTypeActivity.
                    tipsUrl = new File(dstPath + "/" + fileName).exists() ? TipFileParser.readTipsUrl(tipFile) : "";
                } else {
                    tipsUrl = TipFileParser.readTipsUrl(tipFile);
                }

                // Constants.mContext is set in this screen's onResume; the instanceof test fails
                // once it holds a different context.
                Context context = Constants.mContext;
                Handler handler = uiHandler;

                // Only open the result if this is still the latest click and the list is in front
                if (context != null && context instanceof TipTypesListActivity && handler != null && seq == clickSeq) {

                    Message msg = new Message();
                    msg.what = 3;
                    msg.getData().putString("exploreUrl", tipsUrl);

                    msg.getData().putSerializable("tipTypeEntity", tipType);
                    handler.sendMessage(msg);
                } else if (handler != null) {
                    // A different screen in front only closes the loading dialog; a stale tap's
                    // message is ignored so the newer dialog stays.
                    handler.sendMessage(handler.obtainMessage(4, seq, 0));
                }

                super.run();
            }
        }.start();
    }

    @Override
    protected void onResume() {
        // Registers this screen as the global context that the worker thread and
        // ReconnectOnClickListener check, and clears the stop flag that onPause sets.
        Constants.mContext = this;
        Constants.isStop = false;

        if (tipTypesAdapter != null) {
            tipTypesAdapter.notifyDataSetChanged();
        }

        super.onResume();

        // Leaves at once when the app is not active or the user is no longer in the group; finish
        // still lets the rest of onResume run.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }

        // Zeroes the background unread count and notifies NoticeSender with code 5, only when its
        // handler exists.
        if (NoticeSender.sendHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.sendHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so no result reaches a destroyed screen, and clears the static
        // handler only if it is still this instance's, leaving a newer screen's handler in place.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (uiHandler == ownHandler) {
                uiHandler = null;
            }
        }
        super.onDestroy();
    }
}
