/*
 * Previews a tip file for the group being created. loadTip reads the URL, file name and timestamp
 * from the intent and builds a local path under the account's tips folder. It then either
 * downloads the file through downloadTip or parses the local copy on a worker thread. Both paths
 * report through the static updateHandler: message 1 builds a TipReportLineLayoutAdapter from the
 * parsed tipReports and tipCache, message 2 offers retry or cancel after a failed download, and
 * message 3 hides the soft keyboard. A local copy is reused only when it exists, is non-empty, and
 * the timestamp saved under its URL in "MyTIPFile_<account>" equals the intent's timestamp.
 * downSuccess records that timestamp after each successful download. onResume registers, once, a
 * layout listener that keeps keyboardHidden current for message 3.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.support.TipFileParser;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewTipActivity extends BaseFragmentActivity {
    ListView listView;
    ScrollView scrollView;
    LinearLayout lineLayout;
    TextView titleView;
    ImageView backButton;
    TextView sendView;
    SharedPreferences prefs;

    ContentDialog loadingDialog;

    /**
     * Display width in pixels, taken in onCreate and passed unchanged to the adapter.
     */
    int screenWidth5 = 0;

    /**
     * Static so the worker thread and download callbacks can reach it. loadTip replaces it on
     * every creation of this activity.
     */
    public static Handler updateHandler;
    /**
     * Written by the worker thread or the download callback and read on the handler's thread in
     * message 1. It stays an empty list if parsing throws.
     */
    List<OrgNode> tipReports = new ArrayList<OrgNode>();

    /**
     * The same map is handed to the parser and then to the adapter.
     */
    Map<String, Map<String, List<OrgNode>>> tipCache = new HashMap<String, Map<String, List<OrgNode>>>();
    TipReportLineLayoutAdapter adapter;

    String url = "";
    String fileName = "";
    String timestamp = "";
    /**
     * Set just before each download and cleared when the failure dialog appears, so a failure
     * message without a new download shows no dialog.
     */
    boolean downloading = false;

    /**
     * Kept current by the global layout listener. Message 3 reads it so it only acts while the
     * keyboard is showing.
     */
    boolean keyboardHidden = true;
    /**
     * onResume runs on every return to the screen, and this guard keeps the layout listener from
     * being added more than once.
     */
    boolean layoutListenerAdded = false;

    public void downloadTip() {
        String filePath = "";
        // A null or blank group id uses the folder "0". A groupId of "  " therefore maps to
        // ".../tips/0/<name>", the same path that loadTip builds.
        if (CreateGroupMainActivity.groupId == null || CreateGroupMainActivity.groupId.trim().equals("")) {
            filePath = Constants.getSDPath() + "/AlertHub/" + Constants.account + "/tips/" + "0" + "/" + fileName;
        } else {
            filePath = Constants.getSDPath() + "/AlertHub/" + Constants.account + "/tips/" + CreateGroupMainActivity.groupId + "/" + fileName;
        }
        // loadingDialog must already exist, which loadTip ensures. Any exception from showing it
        // is swallowed, so the download still starts.
        try {
            loadingDialog.show();
        } catch (Exception e) {
        }
        downloading = true;
        // downSuccess expects args[0..2] to be the URL, timestamp and path, which matches the
        // order of the trailing arguments passed here.
        new MyRetrofitUtils.Builder().setSrcUrl(this.url).setDesFilePath(filePath).setNeedAESEncrypt(true).create()
                .asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                    @Override
                    public <T> void downProgress(float progress, T... args) {
                    }

                    @Override
                    public <T> void downSuccess(T... args) {
                        String url = (String) args[0];
                        String timestamp = (String) args[1];
                        String filePath = (String) args[2];
                        try {
                            // Storing the timestamp under the URL is what lets the next loadTip
                            // match it and skip the download.
                            SharedPreferences.Editor edit = MyApplication.getInstance().getSharedPreferences("MyTIPFile_" + Constants.account, MODE_PRIVATE)
                                    .edit();
                            edit.putString(url, timestamp);
                            edit.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The file is parsed only while this activity is still the registered
                        // context, set in onResume. Otherwise only the timestamp is saved.
                        if (args[0] != null && Constants.mContext instanceof PreviewTipActivity) {
                            File targetFile = new File(filePath);
                            tipReports = TipFileParser.readTipOptionsWithChoices(true, targetFile, tipCache);
                            if (updateHandler != null) {
                                updateHandler.sendEmptyMessage(1);
                            }
                        }
                    }

                    @Override
                    public <T> void downFailed(T... args) {
                        // A failure only posts message 2. Whether a dialog appears depends on the
                        // downloading flag and the current context.
                        if (updateHandler != null) {
                            updateHandler.sendEmptyMessage(2);
                        }
                    }
                }, url, "" + timestamp, filePath);

    }

    public void loadTip() {
        // The dialog is created before downloadTip can run, because both downloadTip and the retry
        // button call show() on it.
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        // The handler is created without a Looper argument, so it binds to the thread running
        // onCreate, and messages 1 to 3 are handled there.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int msgId = msg.what;
                switch (msgId) {
                    case 1:
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }

                        // A null result from the parser leaves the previous adapter in place.
                        if (tipReports != null) {
                            adapter = new TipReportLineLayoutAdapter(scrollView, lineLayout, "", PreviewTipActivity.this, tipReports, false,
                                    tipCache, screenWidth5, getSupportFragmentManager());
                        }
                        break;
                    case 2:
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        // The flag is cleared before the dialog is built. Pressing retry sets it
                        // again through downloadTip, so each failed attempt can show the dialog
                        // once.
                        if (Constants.mContext instanceof PreviewTipActivity && downloading) {
                            downloading = false;
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            builder.setMessageRes(R.string.TipTypeActivity_str37);
                            builder.setTitleRes(R.string.dialog_title);

                            builder.setPositiveButtonRes(R.string.retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    downloadTip();

                                }
                            });
                            builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            Dialog mDialog = builder.buildAlertDialog();
                            // The dialog cannot be dismissed except by retry, which downloads
                            // again, or cancel, which closes the preview.
                            mDialog.setCancelable(false);
                            mDialog.show();
                        }
                        break;
                    case 3:
                        // toggleSoftInput flips the keyboard state, so without this check it would
                        // open a hidden keyboard instead of hiding it.
                        if (!keyboardHidden) {
                            keyboardHidden = true;
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        url = getIntent().getStringExtra("path");
        try {
            fileName = getIntent().getStringExtra("name");
        } catch (Exception e1) {
        }

        prefs = getSharedPreferences("MyTIPFile_" + Constants.account, MODE_PRIVATE);
        timestamp = getIntent().getStringExtra("timestamp");
        // A missing timestamp becomes "", so the equality test below compares against an empty
        // string instead of null.
        if (timestamp == null) {
            timestamp = "";
        }

        // "0" is the stored value assumed when no timestamp is saved for this URL. Both branches
        // read the same URL key and differ only in the folder.
        String oldTimeStamp = "0";
        String filePath = "";
        if (CreateGroupMainActivity.groupId == null || CreateGroupMainActivity.groupId.trim().equals("")) {
            filePath = Constants.getSDPath() + "/AlertHub/" + Constants.account + "/tips/" + "0" + "/" + fileName;
            oldTimeStamp = prefs.getString("" + url, "0");
        } else {
            filePath = Constants.getSDPath() + "/AlertHub/" + Constants.account + "/tips/" + CreateGroupMainActivity.groupId + "/" + fileName;
            oldTimeStamp = prefs.getString("" + url, "0");
        }
        DebugLog.log("dymorrow", "showTipeFile timestamp=" + timestamp + "oldTimeStamp=" + oldTimeStamp);
        final File file = new File(filePath);
        // download again unless a non-empty local copy with the same timestamp exists
        if (!file.exists() || file.length() <= 0 || !oldTimeStamp.equals("" + timestamp)) {
            // This path is taken, for example, when nothing is stored (old "0") and the intent has
            // no timestamp (""), because the two strings differ.
            Logger.log("dmorrow", "filePath=" + filePath + "url=" + url);
            downloadTip();
        } else {
            try {
                loadingDialog.show();
            } catch (Exception e) {
            }
            // The cached file is parsed off the main thread. Message 1 is posted even if parsing
            // throws, which dismisses the dialog and shows whatever tipReports holds.
            new Thread() {
                public void run() {
                    try {
                        tipReports = TipFileParser.readTipOptionsWithChoices(true, file, tipCache);
                    } catch (Exception e) {
                    }
                    if (updateHandler != null) {
                        updateHandler.sendEmptyMessage(1);
                    }
                    super.run();
                };
            }.start();
        }

    }

    public void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void initView() {
        scrollView = (ScrollView) findViewById(R.id.scroll_tip_report);
        lineLayout = (LinearLayout) findViewById(R.id.linelayout_tip_report);

        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.SelectTipFilesActivity_str2);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setVisibility(View.GONE);
        listView = findViewById(R.id.lv_report_preview);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_tip_preview);

        // The width is read before loadTip, because the adapter built on message 1 receives it.
        Display disp = getWindowManager().getDefaultDisplay();
        screenWidth5 = disp.getWidth();
        initView();
        // loadTip creates loadingDialog and updateHandler, which downloadTip, the worker thread
        // and the retry button all depend on.
        loadTip();
        initListener();
    }

    @Override
    protected void onResume() {
        // This context is what the download callbacks check with instanceof before parsing or
        // showing the failure dialog.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);//获取屏幕的可见区域
                // The visible frame is compared with the full decor height. A 1000-pixel visible
                // frame in a 2000-pixel decor gives 0.5, which is at most 0.8, so the keyboard
                // counts as shown.
                double visibleHeight = r.bottom - r.top;
                double screenHeight = decorView.getHeight();

                //if rate <= 0.8,indicate that the key is show
                //otherwise, indicate that the key is hidden
                double showKeyRate = visibleHeight / screenHeight;
                if (showKeyRate > 0.8) {
                    keyboardHidden = true;
                } else {
                    keyboardHidden = false;
                }
                Logger.log("dmorrow", "isHidden=" + keyboardHidden);
            }
        });
        }
        if (NoticeSender.handler != null) {// reset the background unread count and notify the handler
            Message msg_getData = new Message();
            Constants.backgroundUnReadCount = 0;
            msg_getData.what = 5;
            NoticeSender.handler.sendMessage(msg_getData);
        }
    }
}
