/*
 * Runs a camera scan screen in which DefaultCameraScan hands each decoded code to
 * onScanResultCallback, which holds back repeats and passes the rest to showResult. There the
 * "type" extra (fromType) and the web view flag choose the outcome: collect codes for a web page,
 * look up an entry badge, open a web page, report a muster, or return a numeric id to the caller.
 * Network replies and timers are funnelled into one Handler, created on the main thread, whose
 * what codes 1 to 9 drive the UI. onCreate reads the extras first, then runs setContentView,
 * initUI, initView, initListener and initSacnBadgeData in that order. Scan mode and lens choice
 * persist per account in SharedPreferences.
 */
package com.zallania.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;

import com.google.android.gms.common.util.Base64Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.activity.main.ShowEntryBadgeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationProgressActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationReleaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunifyScanStuIdResultActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.NamedCount;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.reunification.activity.ChooseReunificationSiteActivity;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.StringUtils;
import logging.LogUtils;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.io.File;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;

import listener.MusterEventListener;

import logging.DebugLog;

/**
 * Acts as the result callback for its own CameraScan and as a MusterEventListener. onCreate adds
 * it to MusterEventDetailsActivity.eventListeners and onDestroy removes it, so muster report
 * replies reach musterReportRes only while this activity is alive.
 */
public class CaptureActivity extends BaseAppCompatActivity implements CameraScan.OnScanResultCallback, MusterEventListener {

    public static final String QR_RESULT = "RESULT";
    protected PreviewView previewView;
    private ViewfinderView viewfinderView;
    /**
     * Built by initCameraScan during onCreate and released in onDestroy. Camera start, stop and
     * torch control all go through this object, which is why several methods test it for null
     * first.
     */
    private CameraScan mCameraScan;
    /**
     * Copied from the "type" extra and read by showResult to pick a branch. 2 and 3 accept numeric
     * ids of up to 10 and 19 digits, 4 returns any text, 5 looks up an entry badge, 6 opens a web
     * page and 7 reports a muster. Any other value shows the code-error dialog.
     */
    private int fromType;
    private ImageView img_back;
    private TextView tv_common_title;
    ImageView title_right_imageview;
    View titleView;
    ImageView img_qrcode;
    ImageView img_search;
    EditText et_search_content;
    RelativeLayout lay_search;
    TextView tv_title;
    final String TAG = "CaptureActivity";

    ImageView iv_scan_result;
    TextView tv_scan_result;
    View scan_result_view;
    View scan_error_view;
    TextView tv_cancel_scan;
    TextView tv_continue_scan;
    TextView tv_error_info;
    ImageView iv_my_qrcode;
    ImageView iv_switch_flash;

    LinearLayout scan_self_point_view;
    LinearLayout scan_auto_point_view;
    TextView tv_scan_self;
    TextView tv_scan_auto;
    ImageView iv_scan_self_point;
    ImageView iv_scan_auto_point;
    View switch_view;
    View bottom_switch_view;
    TextView tv_scan_description;
    TextView tv_bottom_info;
    /**
     * Shown while a badge lookup is in flight. onScanResultCallback will not re-handle a repeated
     * code while it is visible, and the what=1 handler dismisses it when the reply arrives.
     */
    com.zallania.jalsatec.dialog.ContentDialog loadindQRCode;
    /**
     * Shown while a muster scan request is pending. The muster reply and failure callbacks act
     * only if it is still showing, so cancelling it by hand discards a late reply. Its dismiss
     * listener clears musterRequestUserId.
     */
    com.zallania.jalsatec.dialog.ContentDialog loadindMusterQRCode;
    /**
     * Static: holds the handler of the most recently created instance until that instance is
     * destroyed, and other code posts to it.
     */
    public static Handler entryBadgeHandler;
    /**
     * This instance's own handler. onDestroy uses it to clear only this activity's pending
     * messages, and to null the static entryBadgeHandler only when no newer instance has replaced
     * it.
     */
    private Handler ownEntryBadgeHandler;
    /**
     * Created in initSacnBadgeData with callbacks that turn badge lookups and photo downloads into
     * handler messages, so it must exist before any badge scan is sent.
     */
    HttpAPIUtils httpAPIUtils;
    View entry_badge_view;

    ImageView iv_user_icon;
    TextView tv_organization_name;
    TextView tv_school_name;
    TextView tv_user_id;
    TextView tv_user_name;
    TextView tv_update_time;
    TextView tv_entry_info;
    TextView tv_entry_badge_tag;
    ImageView back_btn;
    View catagory_names_view;
    View catagory_name_split_view1;
    View catagory_name_split_view2;
    View catagory_name_split_view3;
    View catagory_name_split_view4;
    TextView tv_catagory_name1;
    TextView tv_catagory_name2;
    TextView tv_catagory_name3;
    TextView tv_catagory_name4;
    TextView tv_catagory_name5;
    View scan_badge_title_view;

    View scan_badge_back_view;
    View scan_badge_switch_camera;

    /**
     * Holds the one sound cue currently playing. Every place that plays a cue releases the
     * previous player and sets this field to null before creating a new one, so at most one player
     * is held.
     */
    MediaPlayer scanEntryMediaPlayer;

    View message_scan_bottom_view;
    /**
     * Per-account preferences file named "CaptureScanSetting" plus the account. It stores
     * "scanMode" and "cameraMode" so both choices survive across launches.
     */
    SharedPreferences sharedPreferences;
    /**
     * Static, so every instance shares it; onCreate reloads it from preferences. In mode 0 a
     * successful badge lookup opens ShowEntryBadgeActivity. In mode 1 the badge is drawn in place
     * inside entry_badge_view and scanning stays on this screen.
     */
    public static int scanMode = 0;
    /**
     * Chooses the lens: 0 starts the back camera and any other value the front one. The camera
     * switch button toggles it between 0 and 1 and persists it. A web view scan takes it from the
     * intent instead.
     */
    private int cameraMode = 0;

    /**
     * Rewinds the player to the start when playback completes, so the same player can be started
     * again from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    /**
     * Receives every non-back key event from dispatchKeyEvent. Its listener is called with a whole
     * scanned value, which for type 5 is sent as a badge lookup just like a camera result.
     */
    ScanKeyManager scanKeyManager;
    /**
     * Id of the person returned by the last successful muster scan. musterReportRes compares
     * report users against it; 0 means no scan is awaiting confirmation, and the muster dialog's
     * dismiss listener resets it to 0.
     */
    long musterRequestUserId = 0;
    String musterRequestUserName = "";
    String point_name = "";
    long muster_id;
    long point_id;
    View network_error_view;
    /**
     * Batch mode for a web page caller. Every code seen within a short window is collected, and
     * the list is returned as JSON through setResult instead of being handled one by one.
     */
    boolean isWebViewScan = false;
    /**
     * Passed to DefaultCameraScan and also used by initView to pick the prompt text: 1 and 2
     * select two badge prompts, and any other value selects the muster prompt.
     */
    int scanBarCodeType = 0;
    /**
     * Kiosk launches may request any of four orientations, get a camera switch button and never
     * show the offline banner.
     */
    boolean isKiosk = false;
    String title = "";
    /**
     * Kiosk-only orientation choice: 0 portrait, 1 landscape, 2 reverse portrait, 3 reverse
     * landscape. Any other value leaves the orientation untouched.
     */
    int screenOrientationType = 0;
    /**
     * Request code matched in onRequestPermissionsResult, so only the camera request this screen
     * made restarts the camera.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 0x0000086;
    /**
     * Wires the common title bar. Its back arrow goes through onBackPressed, so an open muster
     * result panel is closed first instead of leaving the screen.
     */
    private void initHeadView() {
        img_back = findViewById(R.id.back_btn);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.CaptureActivity_str2);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.log("lujingang","Scan Finish9");
                onBackPressed();
            }
        });

        // Badge scanning (type 5) gets its own title. Every branch of initView later hides this
        // bar anyway, so only the custom badge title view is seen.
        if (fromType == 5) {
            tv_common_title.setText(R.string.EntryBadgeActivity_str2);
        }
    }

    /**
     * Optional JSON string from the intent. Only its "title" key is read; when present it
     * overrides the prompt shown under the scan frame.
     */
    String localStrings = "";

    /**
     * Binds the result panels and prompt views and lays them out for the current fromType. It must
     * run after setContentView and after fromType, isKiosk, isWebViewScan, scanBarCodeType and
     * title have been read, because every choice here depends on them.
     */
    private void initView() {
        initHeadView();
        iv_close_scan_result = (ImageView) findViewById(R.id.iv_close_scan_result);
        tv_muster_user_name = (TextView) findViewById(R.id.tv_muster_user_name);
        tv_muster_report_time = (TextView) findViewById(R.id.tv_muster_report_time);
        tv_point_name = (TextView) findViewById(R.id.tv_point_name);
        tv_report_by_name = (TextView) findViewById(R.id.tv_report_by_name);
        scan_muster_user_view = findViewById(R.id.scan_muster_user_view);
        iv_scan_result = (ImageView) findViewById(R.id.iv_scan_result);
        tv_scan_result = (TextView) findViewById(R.id.tv_scan_result);
        scan_result_view = findViewById(R.id.scan_result_view);
        scan_error_view = findViewById(R.id.scan_error_view);
        tv_cancel_scan = (TextView) findViewById(R.id.tv_cancel_scan);
        tv_continue_scan = (TextView) findViewById(R.id.tv_continue_scan);
        network_error_view = findViewById(R.id.network_error_view);
        // The offline banner starts in the state of the global offline flag. Later changes arrive
        // through offlineChanged or handler message 7.
        if (Constants.isOffline && !isKiosk) {
            network_error_view.setVisibility(View.VISIBLE);
        } else {
            network_error_view.setVisibility(View.GONE);
        }

        tv_error_info = (TextView) findViewById(R.id.tv_error_info);
        // Hidden until a badge lookup fails. The what=1 and what=2 handlers then show it with the
        // matching message.
        tv_error_info.setVisibility(View.GONE);

        iv_scan_auto_point = (ImageView) findViewById(R.id.iv_scan_auto_point);
        iv_scan_self_point = (ImageView) findViewById(R.id.iv_scan_self_point);
        switch_view = findViewById(R.id.switch_view);
        switch_view.setVisibility(View.GONE);
        tv_scan_self = (TextView) findViewById(R.id.tv_scan_self);
        tv_scan_auto = (TextView) findViewById(R.id.tv_scan_auto);
        scan_self_point_view = (LinearLayout) findViewById(R.id.scan_self_point_view);
        scan_auto_point_view = (LinearLayout) findViewById(R.id.scan_auto_point_view);
        tv_scan_description = (TextView) findViewById(R.id.tv_scan_description);
        bottom_switch_view = findViewById(R.id.bottom_switch_view);
        tv_bottom_info = (TextView) findViewById(R.id.tv_bottom_info);
        titleView = findViewById(R.id.common_actionbar);
        scan_badge_title_view = findViewById(R.id.scan_badge_title_view);
        entry_badge_view = findViewById(R.id.entry_badge_view);
        lay_search = findViewById(R.id.lay_search);
        et_search_content = findViewById(R.id.et_search_content);
        img_search = findViewById(R.id.img_search);

        scan_badge_back_view = findViewById(R.id.scan_badge_back_view);
        scan_badge_switch_camera = findViewById(R.id.scan_badge_switch_camera);
        message_scan_bottom_view = findViewById(R.id.message_scan_bottom_view);
        iv_my_qrcode = (ImageView) findViewById(R.id.iv_my_qrcode);
        iv_switch_flash = (ImageView) findViewById(R.id.iv_switch_flash);

        lay_search.setVisibility(View.GONE);

        // Badge scanning shows the mode switch between the two scan modes and the full-height
        // badge panel.
        if (fromType == 5) {
            titleView.setVisibility(View.GONE);
            scan_badge_title_view.setVisibility(View.VISIBLE);
            tv_bottom_info.setVisibility(View.GONE);
            switch_view.setVisibility(View.VISIBLE);

            // Measuring with UNSPECIFIED gives the label's natural width, so the tap area that
            // contains the label and its dot is exactly as wide as the text. The auto label below
            // is measured the same way.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            tv_scan_self.measure(w, h);
            int selfTextWidth = tv_scan_self.getMeasuredWidth();
            ViewGroup.LayoutParams params = scan_self_point_view.getLayoutParams();
            params.width = selfTextWidth;

            tv_scan_description.setVisibility(View.VISIBLE);
            tv_scan_description.setText(R.string.Scan_badge_str3);

            w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            tv_scan_auto.measure(w, h);
            int autoTextWidth = tv_scan_auto.getMeasuredWidth();
            params = scan_auto_point_view.getLayoutParams();
            params.width = autoTextWidth;
            iv_scan_auto_point.setVisibility(View.INVISIBLE);
            iv_scan_self_point.setVisibility(View.VISIBLE);

            // Makes the badge panel as tall as the display. initListener later replaces these
            // params with its own height and negative top margin.
            entry_badge_view.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight();

            // Shows the persisted scan mode: mode 1 highlights the auto label and its dot, and any
            // other value highlights the self label.
            if (CaptureActivity.scanMode == 1) {
                tv_scan_auto.setTextColor(this.getResources().getColor(R.color.white));
                tv_scan_self.setTextColor(this.getResources().getColor(R.color.uncertified_color));
                iv_scan_auto_point.setVisibility(View.VISIBLE);
                iv_scan_self_point.setVisibility(View.INVISIBLE);
                tv_scan_description.setText(R.string.Scan_badge_str4);
            } else {
                tv_scan_self.setTextColor(this.getResources().getColor(R.color.white));
                tv_scan_auto.setTextColor(this.getResources().getColor(R.color.uncertified_color));
                iv_scan_auto_point.setVisibility(View.INVISIBLE);
                iv_scan_self_point.setVisibility(View.VISIBLE);
                tv_scan_description.setText(R.string.Scan_badge_str3);
            }
        } else if (fromType == 6) {
            titleView.setVisibility(View.GONE);
            tv_bottom_info.setVisibility(View.GONE);
            scan_badge_title_view.setVisibility(View.VISIBLE);
            tv_scan_description.setVisibility(View.VISIBLE);
            tv_scan_description.setText(R.string.Scan_badge_str8);
            switch_view.setVisibility(View.GONE);
            bottom_switch_view.setVisibility(View.GONE);
            scan_badge_switch_camera.setVisibility(View.GONE);
            message_scan_bottom_view.setVisibility(View.VISIBLE);


        } else {
            titleView.setVisibility(View.GONE);
            tv_bottom_info.setVisibility(View.GONE);

            scan_badge_title_view.setVisibility(View.VISIBLE);
            tv_scan_description.setVisibility(View.VISIBLE);
            tv_scan_description.setText(R.string.Scan_badge_str8);
            switch_view.setVisibility(View.GONE);
            bottom_switch_view.setVisibility(View.GONE);
            scan_badge_switch_camera.setVisibility(View.GONE);

            if (isKiosk) {
                scan_badge_switch_camera.setVisibility(View.VISIBLE);
            }

            message_scan_bottom_view.setVisibility(View.GONE);
            // Muster scanning (type 7) replaces the default prompt. The web view branch below runs
            // afterwards and wins when both apply.
            if (fromType == 7) {
                tv_scan_description.setText(R.string.muster_str114);
            }
            // For web view scans the prompt follows scanBarCodeType: 1 and 2 pick two badge
            // prompts, and any other value, 0 included, picks the muster prompt.
            if (isWebViewScan) {
                if (scanBarCodeType == 1) {
                    tv_scan_description.setText(R.string.Scan_badge_str9);
                } else if (scanBarCodeType == 2) {
                    tv_scan_description.setText(R.string.Scan_badge_str8);
                } else {
                    tv_scan_description.setText(R.string.muster_str114);
                }
            }
        }
        // A caller-supplied title overrides every prompt chosen above. An empty string is treated
        // the same as no title.
        if (this.title != null && !this.title.equals("")) {
            tv_scan_description.setText(this.title);
        }
        // The right title icon stays hidden until a mode-1 badge is shown. Tapping it then closes
        // the badge and stops its sound.
        title_right_imageview = (ImageView) findViewById(R.id.iv_update);
        title_right_imageview.setVisibility(View.GONE);
        title_right_imageview.setImageResource(R.mipmap.scaner_black);
    }

    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    /**
     * 震动提示
     */
    private void playBeepSoundAndVibrate() {
        // Vibrates once for VIBRATE_DURATION through the system vibrator service; despite the
        // name, no sound is played here.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    /**
     * Frees the camera scan once the activity is destroyed, so the camera is given up after the
     * screen goes away.
     */
    private void releaseCamera() {
        if (mCameraScan != null) {
            mCameraScan.release();
        }
    }

    /**
     * 处理扫描结果
     *
     * @param result
     */
    private void showResult(final Result result) {
        // Dispatches one accepted scan by mode. It is reached only through onScanResultCallback,
        // which has already held back repeats.
        String qrcode = result.getText();
        logging.Logger.log("lujingang", "qrcode=" + qrcode + " isWebViewScan=" + isWebViewScan);
        // Web view batch collection. The first distinct code starts a 1200 ms window, and each
        // later call inside it adds its code if new and pushes the what=9 reply back to 1200 ms
        // from now. Example: A at 0 ms and B at 500 ms are both kept and the reply is due at 1700
        // ms. A call at 1300 ms returns at once, so the reply still goes out at 1700 with [A, B].
        if (isWebViewScan) {
            if (webViewScanResultTimestamp != 0 && System.currentTimeMillis() - webViewScanResultTimestamp >= 1200) {
                return;
            }
            if (qrcode != null) {
                if (!webViewScanResults.contains(qrcode)) {
                    if (webViewScanResults.size() == 0) {
                        webViewScanResultTimestamp = System.currentTimeMillis();
                    }
                    webViewScanResults.add(qrcode);
                }
            }

            // Only one pending what=9 message may exist. Removing it before sending again turns a
            // stream of scans into a single reply after the last one.
            entryBadgeHandler.removeMessages(9);
            entryBadgeHandler.sendEmptyMessageDelayed(9, 1200);

        } else if (fromType == 5) {
            if (loadindQRCode != null) {
                loadindQRCode.show();
            }
            entry_badge_view.setVisibility(View.GONE);
            logging.Logger.log("lujingang", "qrcode=" + qrcode);

            httpAPIUtils.getScanQRCodeResult(qrcode);
        } else if (fromType == 6) {
            Intent intent = new Intent();
            intent.setClass(CaptureActivity.this, MyWebView.class);
            intent.putExtra("type", 22);
            // Codes starting with "android_watch:", compared case-insensitively, go to the watch
            // URL when it is configured. The raw code bytes are Base64-encoded and then
            // URL-encoded so they survive as a query parameter. This screen finishes right after
            // starting the page.
            if (qrcode.toLowerCase().startsWith("android_watch:") && !Constants.watch_scan_api_url.equals("")) {
                try {
                    String encoded = URLEncoder.encode(Base64Utils.encode(qrcode.getBytes()), "UTF-8");
                    intent.putExtra("url",
                            Constants.watch_scan_api_url + "?userId=" + Constants.shortNum + "&source="
                                    + (int) Constants.clientType + "&token=" + Constants.online_token
                                    + "&qrcode=" + encoded);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("isScanWatch", true);
                CaptureActivity.this.startActivityForResult(intent, 6);
                finish();
            } else {
                // Every other code is appended as qr_code_id to the message scan URL, together
                // with the session's user uuid, client type, language and token.
                intent.putExtra("url", Constants.message_scan_api_url + "&user_uuid=" + Constants.safetyCenterUserUUID + "&resource_id="
                        + (int) Constants.clientType + AppLanguageUtils.getMyLanguage() + "&token="
                        + Constants.online_token + "&qr_code_id=" + qrcode + "&type=1");
                CaptureActivity.this.startActivityForResult(intent, 6);
            }
        } else if (fromType == 7) {
            if (loadindMusterQRCode != null) {
                loadindMusterQRCode.show();
            }
            HttpAPIUtils.musterScanReq(ChatActivity.currentGroup2.getGroupId(), 1,
                    qrcode, new HttpCallback() {

                        @Override
                        public void http_send_res(String data) {
                            logging.Logger.log("CaptureActivity", "musterScanRes data=" + data);
                            try {
                                if (!CaptureActivity.this.isFinishing()
                                        && loadindMusterQRCode != null
                                        && loadindMusterQRCode.isShowing()) {
                                    // UI work is posted through runOnUiThread, so it runs on the
                                    // main thread whatever thread delivers the HTTP callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject obj2 = new JSONObject(data);
                                                int result_code = obj2.getInt("result_code");
                                                // Any result_code other than 1 is a failure: the
                                                // camera stops, the failure panel appears with a
                                                // 3-second countdown, and the warning sound plays.
                                                // When the countdown ends, handler message 8 closes
                                                // the panel and restarts scanning.
                                                if (result_code != 1) {

                                                    if (loadindMusterQRCode != null) {
                                                        loadindMusterQRCode.dismiss();
                                                    }
                                                    scan_result_view.setVisibility(View.VISIBLE);
                                                    musterStopScan();
                                                    iv_scan_result.setImageResource(R.mipmap.scan_failed_icon);
                                                    tv_scan_result.setText(R.string.muster_str96);
                                                    scan_error_view.setVisibility(View.VISIBLE);
                                                    scan_muster_user_view.setVisibility(View.GONE);
                                                    String key = CaptureActivity.this.getString(R.string.muster_str99);
                                                    // The "[%1]" placeholder starts at 3. Handler
                                                    // message 8, sent one second later with arg1 2,
                                                    // counts the button text down from there.
                                                    key = key.replace("[%1]", "3");
                                                    tv_continue_scan.setText(key);
                                                    if (entryBadgeHandler != null) {
                                                        entryBadgeHandler.removeMessages(8);
                                                        Message msg = new Message();
                                                        msg.arg1 = 2;
                                                        msg.what = 8;
                                                        entryBadgeHandler.sendMessageDelayed(msg, 1000);
                                                    }
                                                    try {
                                                        // The previous cue is released before the
                                                        // next one is created, so cues do not overlap.
                                                        if (scanEntryMediaPlayer != null) {
                                                            scanEntryMediaPlayer.release();
                                                            scanEntryMediaPlayer = null;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        // MediaPlayer.create returns null when the sound
                                                        // cannot be prepared. The exception that start then
                                                        // throws is caught and logged, so a missing sound
                                                        // never blocks the failure display.
                                                        scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this, R.raw.scan_badge_yellow_red);
                                                        scanEntryMediaPlayer.start();
                                                    } catch (Exception e) {
                                                        DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                                    }
                                                    return;
                                                }

                                                JSONObject dataObj = obj2.getJSONObject("data");
                                                JSONArray users = dataObj.getJSONArray("users");
                                                // A muster report is sent for each returned user,
                                                // and each pass overwrites musterRequestUserName and
                                                // musterRequestUserId. After the loop they hold the
                                                // last user, which is the one musterReportRes later
                                                // waits for.
                                                for (int i = 0; i < users.length(); i++) {
                                                    JSONObject userInfo = users.getJSONObject(i);
                                                    long user_id = userInfo
                                                            .getLong("user_id");
                                                    int group_member_type = userInfo
                                                            .getInt("group_member_type");
                                                    String user_name = userInfo
                                                            .getString("user_name");
                                                    String email = userInfo
                                                            .getString("email");
                                                    String role = userInfo
                                                            .getString("role");
                                                    String staff_id = userInfo
                                                            .getString("staff_id");

                                                    musterRequestUserName = user_name;
                                                    musterRequestUserId = user_id;

                                                    NoticeSender.sendMusterReport(ChatActivity.currentGroup2
                                                                    .getGroupId(), CaptureActivity.this.muster_id,
                                                            CaptureActivity.this.point_id,
                                                            musterRequestUserId, user_name,
                                                            group_member_type);
                                                }

                                                // A successful reply with no users is treated like a
                                                // failure: same panel, same countdown and same
                                                // warning sound.
                                                if (users.length() == 0) {

                                                    if (loadindMusterQRCode != null) {
                                                        loadindMusterQRCode.dismiss();
                                                    }
                                                    scan_result_view.setVisibility(View.VISIBLE);
                                                    musterStopScan();
                                                    iv_scan_result.setImageResource(R.mipmap.scan_failed_icon);
                                                    tv_scan_result.setText(R.string.muster_str96);
                                                    scan_error_view.setVisibility(View.VISIBLE);
                                                    scan_muster_user_view.setVisibility(View.GONE);
                                                    String key = CaptureActivity.this.getString(R.string.muster_str99);
                                                    key = key.replace("[%1]", "3");
                                                    tv_continue_scan.setText(key);
                                                    if (entryBadgeHandler != null) {
                                                        entryBadgeHandler.removeMessages(8);
                                                        Message msg = new Message();
                                                        msg.arg1 = 2;
                                                        msg.what = 8;
                                                        entryBadgeHandler.sendMessageDelayed(msg, 1000);
                                                    }
                                                    try {
                                                        if (scanEntryMediaPlayer != null) {
                                                            scanEntryMediaPlayer.release();
                                                            scanEntryMediaPlayer = null;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this, R.raw.scan_badge_yellow_red);
                                                        scanEntryMediaPlayer.start();
                                                    } catch (Exception e) {
                                                        DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                                    }
                                                    return;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Hands the data on to the base callback after the local handling has
                            // been scheduled.
                            super.http_send_res(data);
                        }

                        @Override
                        public void requestFailed() {
                            try {
                                if (!CaptureActivity.this.isFinishing()
                                        && loadindMusterQRCode != null
                                        && loadindMusterQRCode.isShowing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {


                                            if (loadindMusterQRCode != null) {
                                                loadindMusterQRCode.dismiss();
                                            }
                                            scan_result_view.setVisibility(View.VISIBLE);
                                            musterStopScan();
                                            iv_scan_result.setImageResource(R.mipmap.scan_failed_icon);
                                            tv_scan_result.setText(R.string.muster_str96);
                                            scan_error_view.setVisibility(View.VISIBLE);
                                            scan_muster_user_view.setVisibility(View.GONE);
                                            String key = CaptureActivity.this.getString(R.string.muster_str99);
                                            key = key.replace("[%1]", "3");
                                            tv_continue_scan.setText(key);
                                            if (entryBadgeHandler != null) {
                                                entryBadgeHandler.removeMessages(8);
                                                Message msg = new Message();
                                                msg.arg1 = 2;
                                                msg.what = 8;
                                                entryBadgeHandler.sendMessageDelayed(msg, 1000);
                                            }
                                            try {
                                                if (scanEntryMediaPlayer != null) {
                                                    scanEntryMediaPlayer.release();
                                                    scanEntryMediaPlayer = null;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this, R.raw.scan_badge_yellow_red);
                                                scanEntryMediaPlayer.start();
                                            } catch (Exception e) {
                                                DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                            }


                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            super.requestFailed();
                        }
                    });
        } else {
            // Covers types 2, 3, 4 and every unlisted type. flag ends up true only for an
            // all-numeric code within the type's length limit. Example: 11 digits pass type 3,
            // which allows up to 19, but fail type 2, which allows up to 10.
            logging.Logger.log("lujingang", "showResult qrcode=" + qrcode);
            boolean flag = StringUtils.isNumeric(qrcode);
            if (flag) {
                if (fromType == 2) {
                    if (qrcode.length() > 10) {
                        flag = false;
                    }
                } else if (fromType == 3) {
                    if (qrcode.length() > 19) {
                        flag = false;
                    }
                } else {
                    flag = false;
                }
            }
            // Type 4 skips the numeric check and returns whatever text was read.
            if (fromType == 4) {
                Intent intent = new Intent();
                intent.putExtra("qrcode", qrcode);
                setResult(RESULT_OK, intent);
                DebugLog.log("lujingang","Scan Finish3");
                finish();
            } else if (flag) {
                if (fromType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("qrcode", qrcode);
                    setResult(RESULT_OK, intent);
                    DebugLog.log("lujingang","Scan Finish1");
                    finish();
                } else if (fromType == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("qrcode", qrcode);
                    setResult(RESULT_OK, intent);
                    DebugLog.log("lujingang","Scan Finish2");
                    finish();
                }
            } else {

                // Rejected codes, and every code for an unlisted type, get a single-button error
                // dialog. Confirming it dismisses the dialog and calls restartPreviewAfterDelay
                // with 200.
                final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                builder.setMessageRes(R.string.qrcode_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                restartPreviewAfterDelay(200);
                            }
                        });

                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
            }
        }
    }


    /**
     * 生成二维码
     *
     * @param url     二维码链接
     * @param imgSize 二维码大小
     */
    public void createQRImage(String url, final int imgSize, final int imgSize2, final ImageView iv_code, int color) {
        // Draws a QR code for url into iv_code at imgSize by imgSize2 pixels. Dark modules take
        // the given colour and light ones opaque white. A null or empty url returns early and
        // leaves the image unchanged. An encoding failure is printed and likewise leaves the image
        // unchanged.
        try {
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            // 创建二维码图片的承载对象
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // 字符转码格式设置
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 空白边距设置
            hints.put(EncodeHintType.MARGIN, "1");
            // 生成二维码
            QRCodeWriter writer = new QRCodeWriter();

            // ZXing scales the code to the requested size, so the matrix has exactly imgSize by
            // imgSize2 cells and maps one to one onto pixels.
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, imgSize, imgSize2, hints);
            // Pixels are stored row by row, with index y * imgSize + x. A 300 by 300 image needs
            // 90000 entries, and cell (5, 2) lands at index 605.
            int[] pixels = new int[imgSize * imgSize2];

            for (int y = 0; y < imgSize2; y++) {
                for (int x = 0; x < imgSize; x++) {
                    if (bitMatrix.get(x, y)) {
                        logging.Logger.log("lujingang","tempColor=-7566196color="+color);
                        pixels[y * imgSize + x] = color;
                    } else {
                        pixels[y * imgSize + x] = 0xFFFFFFFF;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(imgSize, imgSize2, Bitmap.Config.ARGB_8888);
            // The stride equals imgSize, matching the row-major order in which the array was
            // filled.
            bitmap.setPixels(pixels, 0, imgSize, 0, 0, imgSize, imgSize2);
            logging.Logger.log("lujingang", "setImageBitmap");
            iv_code.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back keeps the normal path through onKeyDown and onBackPressed. Every other key event,
        // down and up, goes to scanKeyManager and is consumed, so the default key handling never
        // sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        } else {
            scanKeyManager.analysisKeyEvent(event);
            return true;
        }
    }

    /**
     * Layout and view ids used by this screen; initUI looks up the preview and viewfinder through
     * the two getters below.
     */
    public int getLayoutId() {
        return R.layout.zxl_capture;
    }

    /**
     * 预览视图
     *
     * @return View id
     */
    public int getPreviewViewId() {
        return R.id.previewView;
    }

    /**
     * 相机扫描区域时滤镜视图
     *
     * @return View id
     */
    public int getViewfinderViewId() {
        return R.id.viewfinderView;
    }

    /**
     * 是否覆写布局
     *
     * @return 默认覆写
     */
    public boolean isContentView(@LayoutRes int layoutResID) {
        // Always reports true, whatever layout id is passed.
        return true;
    }

    public CameraScan getCameraScan() {
        return mCameraScan;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are split per account, so each signed-in account keeps its own scan mode and
        // lens.
        sharedPreferences = getSharedPreferences("CaptureScanSetting" + Constants.account, Context.MODE_PRIVATE);
        CaptureActivity.scanMode = sharedPreferences.getInt("scanMode", 0);
        cameraMode = sharedPreferences.getInt("cameraMode", 0);
        isWebViewScan = getIntent().getBooleanExtra("isWebViewScan", false);
        scanBarCodeType = getIntent().getIntExtra("scanBarCodeType", 0);
        isKiosk = getIntent().getBooleanExtra("isKiosk", false);
        localStrings = getIntent().getStringExtra("localStrings");
        screenOrientationType = getIntent().getIntExtra("screenOrientationType", 0);
        // Only kiosk launches honour the requested orientation; all others are locked to portrait,
        // and onResume locks them again.
        if (isKiosk) {
            if (screenOrientationType == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (screenOrientationType == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenOrientationType == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (screenOrientationType == 3) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A title inside the localStrings JSON wins over the "title" extra. When localStrings is
        // present without a "title" key, title stays an empty string, and malformed JSON is only
        // printed.
        if (localStrings != null && !localStrings.isEmpty()) {
            try {
                JSONObject localStringObj = new JSONObject(localStrings);
                if (localStringObj.has("title")) {
                    title = localStringObj.getString("title");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            title = getIntent().getStringExtra("title");
        }

        // A web view caller can pick the lens per launch. This value is not saved to preferences.
        if (isWebViewScan) {
            this.cameraMode = getIntent().getIntExtra("cameraMode", 0);
        }

        // Key-event scanner input is used only for badge scanning. Full-width colons are turned
        // into ASCII colons before the lookup. getFromType is read when a value arrives, so
        // fromType, assigned just below, is already set by then.
        scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {

            @Override
            public void onScanValue(String result) {
                logging.Logger.log("lujingang", "ScanValue=" + result);

                if (getFromType() == 5) {
                    if (result != null && !result.equals("")) {
                        if (loadindQRCode != null) {
                            loadindQRCode.show();
                        }

                        if (result.contains("：")) {
                            result = result.replace("：", ":");
                        }
                        entry_badge_view.setVisibility(View.GONE);
                        logging.Logger.log("lujingang", "qrcode=" + result);
                        httpAPIUtils.getScanQRCodeResult(result);
                    }
                }
            }
        });
        // Type and muster context come from the intent. muster_id and point_id default to 0, and
        // offlineChanged treats muster_id 0 as no muster.
        fromType = getIntent().getIntExtra("type", 0);
        muster_id = getIntent().getLongExtra("muster_id", 0);
        point_id = getIntent().getLongExtra("point_id", 0);
        point_name = getIntent().getStringExtra("point_name");
        // The layout must be set before initUI, initView and initListener, since all of them look
        // views up by id.
        setContentView(R.layout.zxl_capture);

        // initUI builds the camera scan and starts the camera before the rest of the views are set
        // up.
        initUI();
        // Clears the reunification flags that onResume checks. When other code later sets
        // finishRequested, or clears isClearingData, the next onResume finishes this screen.
        ReunificationOperateActivity.finishRequested = false;
        ReunificationOperateActivity.isClearingData = true;
        initView();
        initListener();
        Window window = getWindow();
        // Keeps the display awake while scanning; badge scanning also goes full screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (fromType == 5) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Creates the loading dialogs, the shared handler and the HTTP callbacks. Until this line,
        // entryBadgeHandler may still point to the handler of an earlier instance.
        initSacnBadgeData();

        frameLayout = (FrameLayout) findViewById(R.id.scan_frame);
        DebugLog.log("lu", "Scan onCreate cameraMode=" + cameraMode);
        // Registers for muster events; onDestroy removes this entry again.
        MusterEventDetailsActivity.eventListeners.add(this);
    }

    FrameLayout frameLayout;

    /**
     * Finds the preview and viewfinder views and creates the camera scan, then starts the camera
     * with the lens chosen by cameraMode.
     */
    public void initUI() {
        previewView = findViewById(getPreviewViewId());
        int id = getViewfinderViewId();
        if (id != 0) {
            viewfinderView = findViewById(id);
            // Each time the scan frame moves or resizes, the prompt text is moved to sit just
            // below it.
            viewfinderView.addFrameChangeListener(new ViewfinderView.FrameChangeListener() {
                @Override
                public void frameChanged(Rect rect) {
                    logging.Logger.log("lu", "addFrameChangeListener rect=" + (rect == null));
                    initTextViewPosition(rect);
                }
            });
        }

        initCameraScan();
        if (cameraMode == 0) {
            startCamera(CameraSelector.LENS_FACING_BACK);
        } else {
            startCamera(CameraSelector.LENS_FACING_FRONT);
        }

    }

    /**
     * Places the prompt below the scan frame, with a gap equal to the prompt's own measured
     * height, and centres it horizontally. Example: frame bottom 900 and text height 60 give a top
     * margin of 960. A null frame leaves the prompt where it is, and any error is only printed.
     */
    public void initTextViewPosition(Rect rect) {
        try {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            tv_scan_description.measure(w, h);
            int height = tv_scan_description.getMeasuredHeight();
            if (rect != null) {

                // Fresh params replace the old ones each time, so only the top margin and
                // horizontal centring apply afterwards.
                RelativeLayout.LayoutParams layoutParams_content_tv_content = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams_content_tv_content.topMargin = rect.bottom + height;
                layoutParams_content_tv_content.addRule(RelativeLayout.CENTER_HORIZONTAL);
                logging.Logger.log("lujingang", "rect bottom=" + rect.bottom + "top=" + rect.top + "left=" + rect.left + "right=" + rect.right);
                tv_scan_description.setLayoutParams(layoutParams_content_tv_content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化CameraScan
     */
    public void initCameraScan() {
        // Passes the web view flag and barcode type to the scanner so its analysis matches the
        // launch, then makes this activity the result callback.
        mCameraScan = new DefaultCameraScan(this, previewView, isWebViewScan, scanBarCodeType);
        mCameraScan.setOnScanResultCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the muster result panel open closes the panel and restarts the camera, instead
        // of leaving the screen. Otherwise the screen ends with RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (scan_result_view.getVisibility() == View.VISIBLE) {
                scan_result_view.setVisibility(View.GONE);
                musterStartScan();
                return true;
            } else {
                setResult(Activity.RESULT_CANCELED);
                DebugLog.log("lujingang","Scan Finish3-1");
                finish();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {// 拍照
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        DebugLog.log("lujingang", "Scan Finish7");
        // Same panel rule as onKeyDown: the first back only closes the result panel and resumes
        // scanning.
        if (scan_result_view.getVisibility() == View.VISIBLE) {
            scan_result_view.setVisibility(View.GONE);
            musterStartScan();
            return;
        }
        try {
            // Stops a cue that is still playing before leaving. The field keeps its reference and
            // onDestroy releases it as well.
            if (scanEntryMediaPlayer != null && scanEntryMediaPlayer.isPlaying()) {
                scanEntryMediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Resuming re-enables result handling and resets the repeat timer, so the first code after
        // returning is not held back by a scan made earlier.
        isScanActive = true;
        scanResultCallbackTime = 0;
        super.onResume();
        // When other code has asked the reunification screens to close, this screen finishes on
        // resume. Otherwise it becomes the global current context, which the what=6 handler checks
        // before showing its dialogs.
        if (!ReunificationOperateActivity.finishRequested && ReunificationOperateActivity.isClearingData) {
            Constants.mContext = this;
            Constants.isStop = false;

            // Non-kiosk screens are forced back to portrait in case a launched screen changed the
            // orientation.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !isKiosk) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // The flash icon is synced with the torch state, since the torch can be on when the
            // screen comes back.
            if (mCameraScan != null && mCameraScan.isTorchEnabled()) {
                iv_switch_flash.setImageResource(R.mipmap.scan_flash_icon_open);
            } else {
                iv_switch_flash.setImageResource(R.mipmap.scan_flash_icon);
            }
        } else {
            DebugLog.log("lujingang","Scan Finish5");
            finish();
        }
    }

    @Override
    protected void onPause() {
        // While paused, onScanResultCallback ignores results, and a badge reply in handler message
        // 1 only dismisses the loading dialog.
        isScanActive = false;
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Tear-down order: stop receiving muster events, free the camera, drop this instance's
        // pending handler messages (countdown, web view reply), then the sound.
        MusterEventDetailsActivity.eventListeners.remove(this);
        releaseCamera();
        if (ownEntryBadgeHandler != null) {
            ownEntryBadgeHandler.removeCallbacksAndMessages(null);
        }
        // A newer instance may already have set entryBadgeHandler to its own handler. Only a
        // static still pointing to this instance's handler is cleared.
        if (entryBadgeHandler == ownEntryBadgeHandler) {
            entryBadgeHandler = null;
        }
        if (scanEntryMediaPlayer != null) {
            scanEntryMediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Starts the given lens only when the camera permission is already granted. Otherwise it asks
     * for it, and requestCameraPermissionResult starts the camera once the answer arrives.
     */
    public void startCamera(int lensFacing) {
        DebugLog.log("lu", "startCamera lensFacing=" + lensFacing);
        if (mCameraScan != null) {
            if (PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                mCameraScan.startCamera(lensFacing);
            } else {
                LogUtils.d("checkPermissionResult != PERMISSION_GRANTED");
                PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Restarts the camera with the lens given by cameraMode. It is used whenever the muster result
     * panel closes.
     */
    public void musterStartScan() {
        if (cameraMode == 0) {
            startCamera(CameraSelector.LENS_FACING_BACK);
        } else {
            startCamera(CameraSelector.LENS_FACING_FRONT);
        }
    }

    public void reStartScan() {
    }

    public void stopScan() {
    }

    /**
     * Stops the camera while a muster result or failure panel is shown, so no scans arrive behind
     * it.
     */
    public void musterStopScan() {
        if (mCameraScan != null) {
            mCameraScan.stopCamera();
        }
    }

    public void restartPreviewAfterDelay(long delayMS) {
    }

    @Override
    public void onScanResultFailure() {
    }

    /**
     * Converts dp to whole pixels, rounding to nearest. Example: 60 dp at density 2.75 is 165.0,
     * plus 0.5 is 165.5, truncated to 165.
     */
    private int dip2px(Context context, float dpValue) {
        float deg = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * deg + 0.5f);
    }

    /**
     * Views of the muster result panel, bound in initView and filled by musterReportRes.
     */
    TextView tv_muster_user_name;
    TextView tv_muster_report_time;
    TextView tv_point_name;
    TextView tv_report_by_name;
    View scan_muster_user_view;
    ImageView iv_close_scan_result;

    @Override
    public void musterUserListUpdate() {
    }

    @Override
    public void musterReportInfo(String data) {
    }

    @Override
    public void musterReportRes(String data) {
        logging.Logger.log("CaptureActivity", "musterReportRes");
        try {
            String info = new String(data);
            JSONObject obj = new JSONObject(info);
            int res = obj.getInt("result");
            String res_desc = "";
            // result_desc is optional; when it is missing the value stays an empty string.
            try {
                res_desc = obj.getString("result_desc");
            } catch (Exception e) {
            }
            // group_id and report_id are required even for failed reports. When either is missing,
            // the whole reply goes to the outer catch and is only logged.
            final long safetyGroupId = obj.getLong("group_id");
            final long report_id = obj.getLong("report_id");
            if (res == 1) {
                JSONObject musterObj = obj.getJSONObject("report");
                long muster_id = musterObj.getLong("muster_id");
                long report_time = obj.getLong("report_time");
                long muster_point_id = musterObj.getLong("muster_point_id");
                long report_by_user_id = musterObj.getLong("report_by_user_id");
                final String report_by_user_name = musterObj.getString("report_by_user_name");
                JSONArray report_users = musterObj.getJSONArray("report_users");
                List<MusterUser> users = new ArrayList<MusterUser>();
                for (int i = 0; i < report_users.length(); i++) {
                    JSONObject user = report_users.getJSONObject(i);
                    long user_id = user.getLong("id");
                    int group_member_type = user.getInt("member_type");
                    String user_name = user.getString("name");

                    MusterUser musterUser = new MusterUser();
                    musterUser.setDepartmentId(user_id);
                    musterUser.setType(group_member_type);
                    musterUser.setConfirmTime(safetyGroupId);
                    musterUser.setReadTime(muster_id);
                    users.add(musterUser);
                    logging.Logger.log("CaptureActivity", "test1 musterRequestUserId=" + musterRequestUserId + " userId=" + user_id);
                    // Only the first entry matching the pending id is handled; the break ends the
                    // loop. Dismissing the loading dialog resets musterRequestUserId to 0, so
                    // later reports for the same person no longer match.
                    if (musterRequestUserId == user_id) {
                        logging.Logger.log("CaptureActivity", "test2 musterRequestUserId=" + musterRequestUserId + " userId=" + user_id);
                        if (!CaptureActivity.this.isFinishing()) {
                            logging.Logger.log("CaptureActivity", "test3 musterRequestUserId=" + musterRequestUserId + " userId=" + user_id);
                            if (loadindMusterQRCode != null
                                    && loadindMusterQRCode.isShowing()) {
                                logging.Logger.log("CaptureActivity", "test4 musterRequestUserId=" + musterRequestUserId + " userId=" + user_id);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (loadindMusterQRCode != null) {
                                            loadindMusterQRCode.dismiss();
                                        }
                                        // The panel is filled and then hidden again in the same
                                        // pass, so scanning resumes at once and the toast gives
                                        // the visible confirmation.
                                        scan_result_view.setVisibility(View.VISIBLE);
                                        iv_scan_result.setImageResource(R.mipmap.muster_scan_success_icon);
                                        tv_scan_result.setText(R.string.muster_str103);
                                        scan_error_view.setVisibility(View.GONE);
                                        scan_muster_user_view.setVisibility(View.VISIBLE);
                                        tv_muster_user_name.setText(musterRequestUserName);
                                        tv_point_name.setText(point_name);
                                        tv_report_by_name.setText(report_by_user_name);
                                        // Report time is formatted with the app's date and time
                                        // patterns and the app's locale.
                                        SimpleDateFormat tsdt = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
                                        tv_muster_report_time.setText(tsdt.format(new Date(report_time)));

                                        String key = CaptureActivity.this.getString(R.string.muster_str99);
                                        key = key.replace("[%1]", "3");
                                        tv_continue_scan.setText(key);

                                        Toast.makeText(MyApplication.getInstance(), R.string.muster_str103, Toast.LENGTH_SHORT).show();
                                        scan_result_view.setVisibility(View.GONE);
                                        // Cancels any countdown left over from an earlier failure,
                                        // so it cannot later close the panel or restart the camera
                                        // a second time.
                                        entryBadgeHandler.removeMessages(8);
                                        musterStartScan();
                                        try {
                                            if (scanEntryMediaPlayer != null) {
                                                scanEntryMediaPlayer.release();
                                                scanEntryMediaPlayer = null;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this, R.raw.scan_badge_green);
                                            scanEntryMediaPlayer.start();
                                        } catch (Exception e) {
                                            DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    }
                }

            }

        } catch (Exception e) {
            logging.Logger.log("CaptureActivity", "musterReportRes error=" + e.toString());
        }
    }

    @Override
    public void offlineChanged() {
        // Runs on the main thread because the event can arrive from anywhere. The banner reacts
        // only on screens opened for a muster, where muster_id is above 0, and kiosk screens never
        // show it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((muster_id > 0) && (network_error_view != null)) {
                    if (Constants.isOffline && !isKiosk) {
                        network_error_view.setVisibility(View.VISIBLE);
                    } else {
                        network_error_view.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void eventStart(String title) {
    }

    @Override
    public void eventEnd(String title) {
    }

    @Override
    public void offlineSubmit(MusterUser musterUser) {
    }

    @Override
    public void offlineSubmit(List<MusterUser> departmentUsers) {
    }

    /**
     * Wires every button and gesture. It needs the views bound by initView. The entryBadgeHandler
     * calls inside the listeners run only on a tap, after initSacnBadgeData has created it.
     */
    public void initListener() {
        // Closing or continuing from the result panel hides it, cancels its countdown and restarts
        // the camera. Cancelling cancels the countdown and leaves the screen.
        iv_close_scan_result.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                scan_result_view.setVisibility(View.GONE);
                entryBadgeHandler.removeMessages(8);
                musterStartScan();
            }
        });

        tv_cancel_scan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                entryBadgeHandler.removeMessages(8);
                finish();
            }
        });

        tv_continue_scan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                scan_result_view.setVisibility(View.GONE);
                entryBadgeHandler.removeMessages(8);
                musterStartScan();
            }
        });

        // Opens the user's own code page in a web view, built from the global session values and
        // the app language.
        iv_my_qrcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(CaptureActivity.this, MyWebView.class);
                intent.putExtra("type", 21);
                intent.putExtra("title", getString(R.string.main_str53));
                intent.putExtra("url", Constants.my_user_info_api_url + "&user_uuid=" + Constants.safetyCenterUserUUID + "&resource_id=" + (int) Constants.clientType + AppLanguageUtils.getMyLanguage() + "&token=" + Constants.online_token + "&type=1");
                CaptureActivity.this.startActivity(intent);
            }
        });

        iv_switch_flash.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Does nothing on devices without a flash unit. The icon changes only when the
                // torch call reports success, so icon and torch stay in step.
                if (!getCameraScan().hasFlashUnit()) {
                    return;
                }
                if (!getCameraScan().isTorchEnabled()) {
                    if (getCameraScan().turnLightOn()) {
                        iv_switch_flash.setImageResource(R.mipmap.scan_flash_icon_open);
                    }
                } else {
                    if (getCameraScan().turnLightOff()) {
                        iv_switch_flash.setImageResource(R.mipmap.scan_flash_icon);
                    }
                }
            }
        });


        // Sizes the badge panel to the screen height minus the measured badge title, and starts it
        // with its top pushed up by half the screen height. Example: screen 2000 and title 200
        // give a height of 1800 and a top margin of -1000.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        scan_badge_title_view.measure(w, h);
        int top_height = scan_badge_title_view.getMeasuredHeight();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.topMargin = -screenHeight / 2;
        entry_badge_view_height = screenHeight - top_height;
        layoutParams.height = entry_badge_view_height;
        entry_badge_view.setLayoutParams(layoutParams);

        // Drags the badge panel vertically and snaps it on release. down and up record which way
        // the finger has gone beyond 50 px since touch-down, and both are reset on each new touch.
        entry_badge_view.setOnTouchListener(new View.OnTouchListener() {
            boolean down = false;
            boolean up = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                    down = false;
                    up = false;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moveX = event.getX();
                    moveY = event.getY();
                    logging.Logger.log("lujingang", "y2=" + moveY + "y1=" + downY);
                    // Upward counts only while the finger is still inside the view, where moveY is
                    // above 0. If both flags become set during one gesture, the up branches take
                    // priority.
                    if (downY - moveY > 50 && moveY > 0) {
                        up = true;
                    } else if (moveY - downY > 50) {
                        down = true;
                    }

                }

                logging.Logger.log("lujingang", "setOnTouchListener (y2 - y1)=" + Math.abs(moveY - downY) + "y2=" + moveY + "y1=" + downY + "up=" + up + "down=" + down);
                int rawY = (int) event.getRawY();
                int lastY = CaptureActivity.this.lastY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // 记录手指虚拟点击的y值
                        CaptureActivity.this.lastY = rawY;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        int topHeight = CaptureActivity.this.layoutParams.topMargin;
                        logging.Logger.log("lujingang", "ACTION_MOVE up=" + up + "down=" + down + " entry_badge_view_height=" + entry_badge_view_height + " upheight=" + (topHeight - (int) Math.abs(moveY - downY)) + " downHeight=" + (topHeight + (int) Math.abs(moveY - downY)));
                        // Each move adds only the distance since the previously applied move to
                        // the current margin. The result is accepted
                        // only while it stays between -height and -height/2. With height 1800, a
                        // 300 px upward step from -1000 gives -1300 and is kept, while a 200 px
                        // downward step gives -800 and is refused.
                        int step = Math.abs(rawY - lastY);
                        if (up) {
                            if (entry_badge_view_height >= -(topHeight - step)
                                    && (topHeight - step) <= -entry_badge_view_height / 2) {
                                logging.Logger.log("lujingang", "ACTION_MOVE up");
                                layoutParams.topMargin = topHeight - step;
                                entry_badge_view.setLayoutParams(layoutParams);
                            }
                        } else if (down) {
                            if (entry_badge_view_height >= -(step + topHeight)
                                    && (step + topHeight) <= -entry_badge_view_height / 2) {
                                logging.Logger.log("lujingang", "ACTION_MOVE down");
                                layoutParams.topMargin = topHeight + step;
                                entry_badge_view.setLayoutParams(layoutParams);
                            }
                        }
                        if (up || down) {
                            // lastY moves on only once a direction is known, so the distance
                            // covered before the 50 px threshold is added to the first step.
                            // Example: touch-down at raw y 500 and a first move to 560 give a 60
                            // px step.
                            CaptureActivity.this.lastY = rawY;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        logging.Logger.log("lujingang", "ACTION_UP");
                        // On release an upward drag that passed the halfway mark snaps the panel
                        // fully out of sight, and a downward drag snaps it fully into view.
                        // Example: height 1800, margin -1300 is below -900 and becomes -1800.
                        if (up) {
                            if (layoutParams.topMargin < -entry_badge_view_height / 2) {
                                layoutParams.topMargin = -entry_badge_view_height;
                                entry_badge_view.setLayoutParams(layoutParams);
                            }
                        } else if (down) {
                            layoutParams.topMargin = 0;
                            entry_badge_view.setLayoutParams(layoutParams);
                        }
                        try {
                            TaskHandler.cancelTask(-1044);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            TaskHandler.cancelTask(-1044);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
                // The listener consumes every touch, so the panel receives the whole gesture, down
                // through up.
                return true;
            }

        });
        // The dot-and-label areas and the labels themselves switch the scan mode. A tap on the
        // mode already active changes nothing but still writes the current value. commit writes to
        // disk synchronously.
        scan_self_point_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (CaptureActivity.scanMode == 1) {
                    CaptureActivity.scanMode = 0;
                    tv_scan_self.setTextColor(CaptureActivity.this.getResources().getColor(R.color.white));
                    tv_scan_auto.setTextColor(CaptureActivity.this.getResources().getColor(R.color.uncertified_color));
                    iv_scan_auto_point.setVisibility(View.INVISIBLE);
                    iv_scan_self_point.setVisibility(View.VISIBLE);
                    tv_scan_description.setText(R.string.Scan_badge_str3);
                    stopScan();
                    reStartScan();
                }
                Editor e = sharedPreferences.edit();
                e.putInt("scanMode", CaptureActivity.scanMode);
                e.commit();
            }
        });

        scan_auto_point_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (CaptureActivity.scanMode == 0) {
                    CaptureActivity.scanMode = 1;
                    tv_scan_auto.setTextColor(CaptureActivity.this.getResources().getColor(R.color.white));
                    tv_scan_self.setTextColor(CaptureActivity.this.getResources().getColor(R.color.uncertified_color));
                    iv_scan_auto_point.setVisibility(View.VISIBLE);
                    iv_scan_self_point.setVisibility(View.INVISIBLE);
                    tv_scan_description.setText(R.string.Scan_badge_str4);
                    stopScan();
                    reStartScan();
                }
                Editor e = sharedPreferences.edit();
                e.putInt("scanMode", CaptureActivity.scanMode);
                e.commit();
            }
        });

        tv_scan_self.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (CaptureActivity.scanMode == 1) {
                    CaptureActivity.scanMode = 0;
                    tv_scan_self.setTextColor(CaptureActivity.this.getResources().getColor(R.color.white));
                    tv_scan_auto.setTextColor(CaptureActivity.this.getResources().getColor(R.color.uncertified_color));
                    iv_scan_auto_point.setVisibility(View.INVISIBLE);
                    iv_scan_self_point.setVisibility(View.VISIBLE);
                    tv_scan_description.setText(R.string.Scan_badge_str3);
                    stopScan();
                    reStartScan();
                }
                Editor e = sharedPreferences.edit();
                e.putInt("scanMode", CaptureActivity.scanMode);
                e.commit();
            }
        });

        tv_scan_auto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (CaptureActivity.scanMode == 0) {
                    CaptureActivity.scanMode = 1;
                    tv_scan_auto.setTextColor(CaptureActivity.this.getResources().getColor(R.color.white));
                    tv_scan_self.setTextColor(CaptureActivity.this.getResources().getColor(R.color.uncertified_color));
                    iv_scan_auto_point.setVisibility(View.VISIBLE);
                    iv_scan_self_point.setVisibility(View.INVISIBLE);
                    tv_scan_description.setText(R.string.Scan_badge_str4);
                    stopScan();
                    reStartScan();
                }
                Editor e = sharedPreferences.edit();
                e.putInt("scanMode", CaptureActivity.scanMode);
                e.commit();
            }
        });

        scan_badge_back_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.log("lujingang","Scan Finish8");
                onBackPressed();
            }
        });

        // Toggles between back (0) and front (1) lens, persists the choice and restarts the camera
        // with the new lens.
        scan_badge_switch_camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CaptureActivity.this.getCameraMode() == 0) {
                    CaptureActivity.this.setCameraMode(1);
                } else {
                    CaptureActivity.this.setCameraMode(0);
                }
                Editor e = sharedPreferences.edit();
                e.putInt("cameraMode", CaptureActivity.this.getCameraMode());
                e.commit();
                logging.Logger.log("lu", "cameraMode=" + CaptureActivity.this.getCameraMode());
                if (CaptureActivity.this.getCameraMode() == 0) {
                    startCamera(CameraSelector.LENS_FACING_BACK);
                } else {
                    startCamera(CameraSelector.LENS_FACING_FRONT);
                }

            }
        });

        // Closes the in-place badge from mode 1 and stops its sound.
        title_right_imageview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                title_right_imageview.setVisibility(View.GONE);
                entry_badge_view.setVisibility(View.GONE);
                try {
                    if (scanEntryMediaPlayer != null) {
                        scanEntryMediaPlayer.release();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                reStartScan();
            }
        });

        // Manual id entry: an empty field is ignored. Up to 10 digits are sent as message 9 with
        // key "id" to the reunification screen's handler, when it exists, and this screen then
        // finishes either way. Anything else shows the code-error dialog.
        img_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String qrcode = et_search_content.getText().toString();
                logging.Logger.log("lujingang", "qrcode=" + qrcode);
                if (qrcode.equals("")) {
                    return;
                }
                boolean flag = StringUtils.isNumeric(qrcode);
                if (flag && qrcode.length() <= 10) {
                    if (ReunificationOperateActivity.uiHandler != null) {
                        Message msg = new Message();
                        msg.getData().putString("id", qrcode);
                        msg.what = 9;
                        ReunificationOperateActivity.uiHandler.sendMessage(msg);
                    }
                    DebugLog.log("lujingang","Scan Finish4");
                    finish();
                } else {
                    final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CaptureActivity.this);
                    builder.setMessageRes(R.string.qrcode_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    restartPreviewAfterDelay(200);
                                }
                            });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                }
            }
        });
    }

    /**
     * Shared params for the badge panel. The drag listener and the what=1 handler both change
     * topMargin and height through this one object.
     */
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * Display height read in initListener. A successful mode-1 badge resets the panel's top margin
     * to minus half of it.
     */
    int screenHeight = 0;
    /**
     * Finger positions from the current drag, relative to the badge panel, used to decide up or
     * down against the 50 px threshold.
     */
    float downX = 0, moveX = 0;//记录按下和移动时的位置
    float downY = 0, moveY = 0;
    /**
     * lastY holds the raw screen y of the last applied drag step.
     */
    int lastX, lastY;
    int oldlastX, oldlastY;
    /**
     * Badge panel height: screen height minus the badge title height. Drag limits and snap
     * positions are derived from it.
     */
    int entry_badge_view_height = 0;

    /**
     * Creates both loading dialogs, the shared handler and the HTTP callbacks. The handler
     * replaces the static entryBadgeHandler, so messages posted from elsewhere now reach this
     * instance.
     */
    public void initSacnBadgeData() {
        loadindMusterQRCode = new com.zallania.jalsatec.dialog.ContentDialog(this, R.layout.view_tips_loading2);
        loadindMusterQRCode.setCancelable(true);
        loadindMusterQRCode.setCanceledOnTouchOutside(true);
        // Dismissing the muster dialog, by the user or after a reply, clears the pending id so
        // late reports no longer match. It calls reStartScan when no result panel is open.
        loadindMusterQRCode.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                musterRequestUserId = 0;
                if (scan_result_view != null && scan_result_view.getVisibility() == View.GONE) {
                    reStartScan();
                }
            }
        });

        loadindQRCode = new com.zallania.jalsatec.dialog.ContentDialog(this, R.layout.view_tips_loading2);
        loadindQRCode.setCancelable(true);
        loadindQRCode.setCanceledOnTouchOutside(true);
        loadindQRCode.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        loadindQRCode.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.log("lu", "setOnCancelListener cameraMode=" + getCameraMode() + "isHuaWeiScanPause=" + isHuaWeiScanPause);
            }
        });

        // Created with the no-argument Handler constructor on the main thread, so every message
        // runs there. what codes: 1 badge reply, 2 badge failure, 3 hide badge, 4 refresh photo, 5
        // restart, 6 reunification role check, 7 offline banner, 8 countdown, 9 web view reply.
        entryBadgeHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The reply arrives in the "data" string. Dismissing the dialog sets
                // scanResultCallbackTime to two seconds ahead, which keeps the same code from
                // being handled again until about five seconds after the reply. Example: reply at
                // 10000 ms, the same code at 14000 is ignored, and at 15001 it is accepted.
                if (msg.what == 1) {
                    String data = msg.getData().getString("data");
                    if (loadindQRCode != null && loadindQRCode.isShowing()) {
                        if (!CaptureActivity.this.isFinishing()) {
                            scanResultCallbackTime = System.currentTimeMillis() + 2000;
                            loadindQRCode.dismiss();
                        }
                    }

                    // A reply that arrives while the screen is paused only closes the dialog and
                    // is otherwise dropped.
                    if (!isScanActive) {
                        DebugLog.log("lu", "qrcode get res isScanActive=" + isScanActive);
                        return;
                    }
                    // Mode 0 maps resultCode to a message: 22250 and 22252 each get their own text
                    // and 1 opens the badge screen. Anything else, including the default 0 left by
                    // unparsable JSON, gets the generic error. Every non-1 code plays the warning
                    // sound.
                    if (CaptureActivity.scanMode == 0) {
                        JSONObject jobj = null;
                        int resultCode = 0;
                        try {
                            jobj = new JSONObject(data);
                            resultCode = jobj.getInt("resultCode");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (resultCode == 22250) {
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setText(R.string.Scan_badge_str6);
                        } else if (resultCode == 22252) {
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setText(R.string.Scan_badge_str5);
                        } else if (resultCode == 1) {
                            tv_error_info.setVisibility(View.GONE);
                            // Result handling stays off until onResume runs again, so nothing is
                            // scanned behind the badge screen.
                            isScanActive = false;
                            Intent intent = new Intent(CaptureActivity.this, ShowEntryBadgeActivity.class);
                            Bundle qr_code_info_data = new Bundle();
                            qr_code_info_data.putString("qr_code_info_json", data);
                            intent.putExtras(qr_code_info_data);
                            // Request code 1: when the badge screen returns result code 1 with a
                            // "scanResult" extra, onActivityResult starts the next lookup.
                            startActivityForResult(intent, 1);
                        } else {
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setText(R.string.Scan_badge_str7);
                        }

                        if (resultCode != 1) {
                            stopScan();
                            reStartScan();
                            try {
                                if (scanEntryMediaPlayer != null) {
                                    scanEntryMediaPlayer.release();
                                    scanEntryMediaPlayer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this, R.raw.scan_badge_yellow_red);
                                scanEntryMediaPlayer.start();
                            } catch (Exception e) {
                                DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                            }
                        }

                    } else {
                        // Mode 1 draws the badge in place: the panel is reset to half-hidden with
                        // its full height and then filled. A success plays its sound from
                        // showEntryBadgeView, so only failures play the warning here.
                        JSONObject jobj = null;
                        int resultCode = 0;
                        try {
                            jobj = new JSONObject(data);
                            resultCode = jobj.getInt("resultCode");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (resultCode == 22250) {
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setText(R.string.Scan_badge_str6);
                        } else if (resultCode == 22252) {

                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setText(R.string.Scan_badge_str5);
                        } else if (resultCode == 1) {
                            tv_error_info.setVisibility(View.GONE);
                            layoutParams.topMargin = -screenHeight / 2;
                            layoutParams.height = entry_badge_view_height;
                            entry_badge_view.setLayoutParams(layoutParams);
                            try {
                                TaskHandler.cancelTask(-1044);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                TaskHandler.cancelTask(-1044);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            entry_badge_view.setVisibility(View.VISIBLE);
                            title_right_imageview.setVisibility(View.VISIBLE);
                            showEntryBadgeView(data);
                        } else {
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setText(R.string.Scan_badge_str7);
                        }

                        stopScan();
                        reStartScan();

                        if (resultCode != 1) {
                            try {
                                if (scanEntryMediaPlayer != null) {
                                    scanEntryMediaPlayer.release();
                                    scanEntryMediaPlayer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this, R.raw.scan_badge_yellow_red);
                                scanEntryMediaPlayer.start();
                            } catch (Exception e) {
                                DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                            }
                        }
                    }

                } else if (msg.what == 2) {
                    // Lookup failure, sent by requestFailed for case 42: closes the dialog, shows
                    // the generic error and plays the warning sound.
                    if (loadindQRCode != null && loadindQRCode.isShowing()) {
                        if (!CaptureActivity.this.isFinishing()) {
                            loadindQRCode.dismiss();
                        }
                    }

                    tv_error_info.setVisibility(View.VISIBLE);
                    tv_error_info.setText(R.string.Scan_badge_str7);
                    try {
                        if (scanEntryMediaPlayer != null) {
                            scanEntryMediaPlayer.release();
                            scanEntryMediaPlayer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this, R.raw.scan_badge_yellow_red);
                        scanEntryMediaPlayer.start();
                    } catch (Exception e) {
                        DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                    }
                    stopScan();
                    reStartScan();
                } else if (msg.what == 3) {
                    if (!CaptureActivity.this.isFinishing()
                            && entry_badge_view != null) {
                        entry_badge_view.setVisibility(View.GONE);
                    }
                } else if (msg.what == 4) {
                    // Sent after a photo download finishes, so the badge picture is reloaded from
                    // the cache file.
                    logging.Logger.log("lujingang", "updateIcon what==4");
                    updateIcon();
                } else if (msg.what == 5) {
                    reStartScan();
                } else if (msg.what == 6) {
                    // Checks the user's reunification role only while isClearingData is set. The
                    // level comes from the member cache entry for this user, and a lookup failure
                    // leaves it at 0.
                    logging.Logger.log("cg", "reunify role change3");
                    if (ReunificationOperateActivity.isClearingData) {
                        int level = 0;
                        try {
                            UserInfo gmi = ChatActivity.memberCache.get(Constants.shortNum + "");
                            if (gmi != null) {
                                level = gmi.getLevel();
                            }
                        } catch (Exception e) {

                        }

                        // A non-zero level that differs from the current tab means the role
                        // changed, and level 0 means it was removed. Each dialog appears only if
                        // it is not already showing and this screen is the current context set by
                        // onResume.
                        if (ReunificationOperateActivity.currentTab != level && level > 0) {
                            if (ReunificationOperateActivity.isClearingData) {
                                logging.Logger.log("cg", "reunify role change4");
                                if (assignChangedDialog == null || !assignChangedDialog.isShowing()) {
                                    if (Constants.mContext != null && Constants.mContext instanceof CaptureActivity) {

                                        final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CaptureActivity.this);
                                        builder.setMessageRes(R.string.REUNIFY_ReunificationOperateActivity_str31);
                                        builder.setTitleRes(R.string.dialog_title);
                                        builder.setPositiveButtonRes(R.string.ok, new
                                                DialogInterface.OnClickListener() {
                                                    // Confirming returns to ChatActivity with CLEAR_TOP
                                                    // and result code 2. It finishes every reunification
                                                    // screen in the global activity list, then this
                                                    // screen.
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                        ChatActivity.checkInPending = false;
                                                        Intent intent = new Intent(CaptureActivity.this, ChatActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("isAlsoInGroup", true);
                                                        intent.putExtras(bundle);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        CaptureActivity.this.startActivity(intent);
                                                        CaptureActivity.this.setResult(2);

                                                        for (int i = 0; i < Constants.activities.size(); i++) {
                                                            Activity activity = Constants.activities.get(i);

                                                            if (activity instanceof ReunifyScanStuIdResultActivity
                                                                    || activity instanceof ReunificationOperateActivity
                                                                    || activity instanceof ReunificationStaticsActivity
                                                                    || activity instanceof ReunificationReleaseActivity
                                                                    || activity instanceof ReunificationProgressActivity
                                                                    || activity instanceof ChooseReunificationSiteActivity) {
                                                                activity.finish();
                                                            }
                                                        }
                                                        CaptureActivity.this.finish();

                                                    }
                                                });
                                        builder.setNegativeHidden(true);
                                        assignChangedDialog = builder.buildAlertDialog();
                                        // The role-change dialog cannot be cancelled, so the only
                                        // way out is the confirm path above.
                                        assignChangedDialog.setCancelable(false);
                                        assignChangedDialog.show();
                                    }
                                }
                            }
                        } else if (level == 0) {
                            logging.Logger.log("cg", "reunify role change5");
                            if (assignRemovedDialog == null || !assignRemovedDialog.isShowing()) {
                                if (Constants.mContext != null && Constants.mContext instanceof CaptureActivity) {


                                    final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CaptureActivity.this);
                                    builder.setMessageRes(R.string.REUNIFY_ReunificationOperateActivity_str32);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new
                                            DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                    ChatActivity.checkInPending = false;
                                                    Intent intent = new Intent(CaptureActivity.this, ChatActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("isAlsoInGroup", true);
                                                    intent.putExtras(bundle);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    CaptureActivity.this.startActivity(intent);
                                                    CaptureActivity.this.setResult(2);
                                                    for (int i = 0; i < Constants.activities.size(); i++) {
                                                        Activity activity = Constants.activities.get(i);

                                                        if (activity instanceof ReunifyScanStuIdResultActivity
                                                                || activity instanceof ReunificationOperateActivity
                                                                || activity instanceof ReunificationStaticsActivity
                                                                || activity instanceof ReunificationReleaseActivity
                                                                || activity instanceof ReunificationProgressActivity
                                                                || activity instanceof ChooseReunificationSiteActivity) {
                                                            activity.finish();
                                                        }
                                                    }
                                                    CaptureActivity.this.finish();

                                                }
                                            });
                                    builder.setNegativeHidden(true);
                                    assignRemovedDialog = builder.buildAlertDialog();
                                    assignRemovedDialog.show();
                                }
                            }
                        }
                    }
                } else if (msg.what == 7) {
                    if (Constants.isOffline && !isKiosk) {
                        network_error_view.setVisibility(View.VISIBLE);
                    } else {
                        network_error_view.setVisibility(View.GONE);
                    }
                } else if (msg.what == 8) {
                    // Countdown step: arg1 2 or 1 shows that number and schedules the next step
                    // one second later with one less. Any other value closes the panel and
                    // restarts the camera. Example: 3 shown at 0 s, 2 at 1 s, 1 at 2 s, scanning
                    // resumes at 3 s.
                    int total2 = msg.arg1;
                    if (total2 == 2 || total2 == 1) {
                        String key = CaptureActivity.this.getString(R.string.muster_str99);
                        key = key.replace("[%1]", total2 + "");
                        tv_continue_scan.setText(key);
                        if (total2 == 2) {
                            Message msg2 = new Message();
                            msg2.arg1 = 1;
                            msg2.what = 8;
                            entryBadgeHandler.sendMessageDelayed(msg2, 1000);
                        } else {
                            Message msg2 = new Message();
                            msg2.arg1 = 0;
                            msg2.what = 8;
                            entryBadgeHandler.sendMessageDelayed(msg2, 1000);
                        }
                    } else {

                        scan_result_view.setVisibility(View.GONE);
                        entryBadgeHandler.removeMessages(8);
                        musterStartScan();
                    }

                } else if (msg.what == 9) {
                    // Sends the collected codes in scan order as JSON under "scanResult" with
                    // result code 1 and finishes. Example: A then B gives
                    // [{"result":"A"},{"result":"B"}].
                    if (isWebViewScan && !CaptureActivity.this.isFinishing()) {
                        JSONArray arr = new JSONArray();
                        try {
                            for (int i = 0; i < webViewScanResults.size(); i++) {
                                JSONObject obj = new JSONObject();
                                obj.put("result", webViewScanResults.get(i));
                                arr.put(obj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        logging.Logger.log("CaptureActivity", "WebViewScan scanResult=" + arr.toString());
                        Intent intent = new Intent();
                        intent.putExtra("scanResult", arr.toString());
                        setResult(1, intent);
                        finish();
                    }
                }
                super.handleMessage(msg);
            }
        };

        // Keeps a reference to this instance's handler for onDestroy, because the static may later
        // point to another instance's handler.
        ownEntryBadgeHandler = entryBadgeHandler;
        httpAPIUtils = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getScanQrCodeResult_res(String data) {
                Message msg = new Message();
                msg.what = 1;
                msg.getData().putString("data", data);
                if (entryBadgeHandler != null) {
                    entryBadgeHandler.sendMessage(msg);
                }
                super.getScanQrCodeResult_res(data);
            }

            @Override
            public void getStudentPhotoInfo_res(String data) {
                String name2 = "";
                try {
                    // The cache name is the MD5 of "accountType_userNum" in hex. BigInteger drops
                    // leading zeros, so it can be shorter than 32 characters. If MD5 is
                    // unavailable the plain text is used. showEntryBadgeView and updateIcon build
                    // the same name, so all three must stay in step.
                    MessageDigest md = null;
                    md = MessageDigest.getInstance("MD5");
                    md.update((accountType + "_" + userNum).getBytes());
                    byte[] encr = md.digest();
                    String result = new BigInteger(1, encr).toString(16);
                    name2 = result;
                } catch (Exception e) {
                    name2 = accountType + "_" + userNum;
                }
                File tempFile = new File(data);
                logging.Logger.log("lujingang", "updateIcon getStudentPhotoInfo_res=" + data + " tempFile=" + tempFile.exists() + " userNum=" + userNum);
                File f2 = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + name2);
                // An empty reply deletes any cached photo for the current badge, so an outdated
                // picture is not shown again.
                if (data.equals("")) {
                    f2.delete();
                }
                if (tempFile.exists()) {
                    tempFile.renameTo(f2);
                    if (entryBadgeHandler != null) {
                        entryBadgeHandler.sendEmptyMessage(4);
                    }
                } else {
                    if (entryBadgeHandler != null) {
                        entryBadgeHandler.sendEmptyMessage(4);
                    }
                }
                if (data.equals("")) {
                    f2.delete();
                    if (entryBadgeHandler != null) {
                        entryBadgeHandler.sendEmptyMessage(4);
                    }
                }

                super.getStudentPhotoInfo_res(data);
            }

            @Override
            public void requestFailed(long senderId, int failCase) {
                // Only fail case 42 is reported to the user, as message 2; other failures go only
                // to the base callback.
                if (failCase == 42) {
                    if (entryBadgeHandler != null) {
                        entryBadgeHandler.sendEmptyMessage(2);
                    }
                }
                super.requestFailed(senderId, failCase);
            }

        });
    }

    /**
     * Start time of the web view batch window; 0 means no code has been collected yet.
     */
    long webViewScanResultTimestamp = 0;
    /**
     * Distinct codes from a web view scan, in the order they were first seen.
     */
    List<String> webViewScanResults = new ArrayList<String>();
    /**
     * True between onResume and onPause. A mode-0 badge result also sets it to false while the
     * badge screen is open.
     */
    boolean isScanActive = false;
    /**
     * Time used to hold back repeats of the same code. The what=1 handler may set it in the future
     * to lengthen the pause, and onResume resets it to 0.
     */
    long scanResultCallbackTime = 0;
    /**
     * Last code passed on to showResult; it starts empty, so the first non-empty code is always
     * handled.
     */
    String latestScanQrCode = "";
    @Override
    public boolean onScanResultCallback(Result result) {
        String scanQrCode="";
        try {
            if(result!=null){
                scanQrCode=result.getText();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        DebugLog.log("lu","onScanResultCallback time="+Math.abs(System.currentTimeMillis() - scanResultCallbackTime)
                +" isScanActive="+isScanActive+" scanResultCallbackTime="+scanResultCallbackTime
                + "scanQrCode="+scanQrCode + "latestScanQrCode="+latestScanQrCode);
        if (Math.abs(System.currentTimeMillis() - scanResultCallbackTime) > 3000 && (loadindQRCode == null || (loadindQRCode != null && !loadindQRCode.isShowing()))
                && isScanActive) {
            if(latestScanQrCode.equals(scanQrCode)) {
                scanResultCallbackTime = System.currentTimeMillis();
                latestScanQrCode=scanQrCode;
                showResult(result); // 下面的showResult里面有多处判断，仅符合条件的会被显示
                return true;
            }
        }
        // A different code goes straight to showResult even while a badge lookup is still loading.
        if(!latestScanQrCode.equals(scanQrCode) && isScanActive) {
            scanResultCallbackTime = System.currentTimeMillis();
            latestScanQrCode=scanQrCode;
            showResult(result); // 下面的showResult里面有多处判断，仅符合条件的会被显示
        }
        return true; // 继续分析
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            requestCameraPermissionResult(permissions, grantResults);
        }
    }

    /**
     * Granting the camera starts the lens given by cameraMode; refusing it closes the screen,
     * since it cannot scan without the camera.
     */
    public void requestCameraPermissionResult(String[] permissions, int[] grantResults) {
        if (PermissionUtils.requestPermissionsResult(Manifest.permission.CAMERA, permissions, grantResults)) {
            if (cameraMode == 0) {
                startCamera(CameraSelector.LENS_FACING_BACK);
            } else {
                startCamera(CameraSelector.LENS_FACING_FRONT);
            }
        } else {
            finish();
        }
    }

    /**
     * Kept so that repeated role-check messages do not stack several copies of the same dialog.
     */
    MyMessageDialog assignChangedDialog = null;
    MyMessageDialog assignRemovedDialog = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the badge screen: result code 1 with a "scanResult" extra triggers the
        // next badge lookup for type 5, with the same colon fix as key input. Request code 6 is
        // the message web page, and its result code 1 closes this screen.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            try {
                String qr_code_id = data.getExtras().getString("scanResult");

                if (getFromType() == 5) {
                    if (loadindQRCode != null) {
                        loadindQRCode.show();
                    }

                    entry_badge_view.setVisibility(View.GONE);
                    if (qr_code_id.contains("：")) {
                        qr_code_id = qr_code_id.replace("：", ":");
                    }
                    logging.Logger.log("lujingang", "onActivityResult qrcode=" + qr_code_id);
                    httpAPIUtils.getScanQRCodeResult(qr_code_id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 6 && resultCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int getCameraMode() {
        return this.cameraMode;
    }

    private void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;

    }

    private int getFromType() {
        return this.fromType;
    }

    /**
     * Categories of the badge being shown. The colour int is kept through setCount and read back
     * with getCount as the text colour, and only the first five are displayed.
     */
    List<NamedCount> safetyiPassCategories = new ArrayList<>();

    /**
     * Fills the in-place badge from the lookup JSON. It draws the code in the category colour,
     * lays out the category names, shows any cached photo and asks for a fresh one, then plays the
     * sound that soundType selects.
     */
    public void showEntryBadgeView(String qr_code_info_json) {
        catagory_names_view = findViewById(R.id.catagory_names_view);
        tv_catagory_name1 = (TextView) findViewById(R.id.tv_catagory_name1);
        tv_catagory_name2 = (TextView) findViewById(R.id.tv_catagory_name2);
        tv_catagory_name3 = (TextView) findViewById(R.id.tv_catagory_name3);
        tv_catagory_name4 = (TextView) findViewById(R.id.tv_catagory_name4);
        tv_catagory_name5 = (TextView) findViewById(R.id.tv_catagory_name5);

        catagory_name_split_view1 = findViewById(R.id.catagory_name_split_view1);
        catagory_name_split_view2 = findViewById(R.id.catagory_name_split_view2);
        catagory_name_split_view3 = findViewById(R.id.catagory_name_split_view3);
        catagory_name_split_view4 = findViewById(R.id.catagory_name_split_view4);

        iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
        tv_organization_name = (TextView) findViewById(R.id.tv_organization_name);
        tv_school_name = (TextView) findViewById(R.id.tv_school_name);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        tv_entry_info = (TextView) findViewById(R.id.tv_entry_info);

        back_btn = (ImageView) findViewById(R.id.back_btn);

        SimpleDateFormat tsdt = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
        Date reportTime2 = new Date(System.currentTimeMillis());
        // The current time is shown until the reply's reportTime replaces it.
        tv_update_time.setText(getString(R.string.entry_badge_str9) + " " + tsdt.format(reportTime2));

        int width = getWindowManager().getDefaultDisplay().getWidth();

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(qr_code_info_json);
            int resultCode = jobj.getInt("resultCode");
            if (resultCode == 1) {
                JSONObject data = jobj.getJSONObject("data");
                categoryName = data.getString("categoryName");
                if (categoryName != null && !categoryName.equals("")) {
                    // The three known category names are matched case-insensitively and replaced
                    // with translated strings; other names are shown as sent.
                    if (categoryName.toLowerCase().equals("entry denied")) {
                        categoryName = getString(R.string.iPass_category_name1);
                    } else if (categoryName.toLowerCase().equals("entry")) {
                        categoryName = getString(R.string.iPass_category_name2);
                    } else if (categoryName.toLowerCase().equals("uncertified")) {
                        categoryName = getString(R.string.iPass_category_name3);
                    }
                }
                String categoryColor2 = data.getString("categoryColor");
                String qrCodeId = data.getString("qrCodeId");
                // Reads the first three numbers between the first "(" and ")" and builds an opaque
                // colour. Example: "rgb(0, 128, 255)" gives red 0, green 128, blue 255. A string
                // without brackets throws, and the rest of the JSON fill is skipped.
                String color[] = (categoryColor2.substring(categoryColor2.indexOf("(") + 1, categoryColor2.indexOf(")"))).split(",");
                this.categoryColor = Color.argb(255, Integer.parseInt(color[0].trim()), Integer.parseInt(color[1].trim()), Integer.parseInt(color[2].trim()));
                soundType = data.getInt("soundType");
                unitName = data.getString("unitName");
                workSpaceId = data.getLong("workSpaceId");
                organizationName = data.getString("organizationName");
                reportTime = data.getLong("reportTime");
                userName = data.getString("userName");
                userNum = data.getString("userNum");
                accountType = data.getInt("userType");

                // The list is cleared before refilling, so a badge with fewer categories leaves no
                // stale entries behind.
                safetyiPassCategories.clear();
                JSONArray categoryList = data.getJSONArray("categoryList");
                for (int i = 0; i < categoryList.length(); i++) {
                    JSONObject category = categoryList.getJSONObject(i);
                    String categoryName2 = category.getString("categoryName");
                    if (categoryName2 != null && !categoryName2.equals("")) {
                        if (categoryName2.toLowerCase().equals("entry denied")) {
                            categoryName2 = getString(R.string.iPass_category_name1);
                        } else if (categoryName2.toLowerCase().equals("entry")) {
                            categoryName2 = getString(R.string.iPass_category_name2);
                        } else if (categoryName2.toLowerCase().equals("uncertified")) {
                            categoryName2 = getString(R.string.iPass_category_name3);
                        }
                    }

                    String categoryColor22 = category.getString("categoryColor");
                    String color2[] = (categoryColor22.substring(categoryColor22.indexOf("(") + 1, categoryColor22.indexOf(")"))).split(",");
                    int categoryColor222 = Color.rgb(Integer.parseInt(color2[0].trim()), Integer.parseInt(color2[1].trim()), Integer.parseInt(color2[2].trim()));
                    NamedCount namedCount = new NamedCount();
                    namedCount.setName(categoryName2);
                    namedCount.setCount(categoryColor222);
                    safetyiPassCategories.add(namedCount);
                }

                tv_user_name.setText(userName);
                tv_user_id.setText(getString(R.string.entry_badge_str11) + " " + userNum);
                tv_organization_name.setText(organizationName);
                tv_school_name.setText(unitName);

                SimpleDateFormat tsdt2 = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
                Date reportTime2_2 = new Date(reportTime);
                tv_update_time.setText(getString(R.string.entry_badge_str9) + " " + tsdt2.format(reportTime2_2));
                // The code image takes two fifths of the display width on phones and three
                // sixteenths on large screens. Example: 1080 px gives 432 px, and a 1600 px tablet
                // gives 300 px.
                int imgSize = width * 2 / 5;
                if (isPad(this)) {
                    imgSize = width * 3 / 16;

                }

                createQRImage("" + qrCodeId, imgSize, imgSize, img_qrcode, this.categoryColor);

                // A reportTime of 0 means there is no time to show, so the line is hidden.
                if (reportTime == 0) {
                    tv_update_time.setVisibility(View.GONE);
                } else {
                    tv_update_time.setVisibility(View.VISIBLE);
                }

                // accountType 1 uses the other tag text and always hides the id line. Every other
                // type shows the id when userNum is not empty.
                if (this.accountType != 1) {
                    tv_entry_badge_tag = findViewById(R.id.tv_entry_badge_tag);
                    tv_entry_badge_tag.setText(R.string.entry_badge_str1);

                    if (userNum != null && !userNum.equals("")) {
                        tv_user_id.setVisibility(View.VISIBLE);
                    } else {
                        tv_user_id.setVisibility(View.GONE);
                    }
                } else {
                    tv_entry_badge_tag = findViewById(R.id.tv_entry_badge_tag);
                    tv_entry_badge_tag.setText(R.string.entry_badge_str12);
                    tv_user_id.setVisibility(View.GONE);
                }
            }
        } catch (Exception e1) {
            DebugLog.log("lujingang", "showEntryBadgeView error=" + e1.toString());
            e1.printStackTrace();
        }

        // Fills up to five name slots in order; a sixth category onward is not shown.
        for (int i = 0; i < safetyiPassCategories.size(); i++) {
            NamedCount namedCount = safetyiPassCategories.get(i);
            if (i == 0) {
                tv_catagory_name1.setText(namedCount.getName());
                tv_catagory_name1.setTextColor(namedCount.getCount());
            } else if (i == 1) {
                tv_catagory_name2.setText(namedCount.getName());
                tv_catagory_name2.setTextColor(namedCount.getCount());
            } else if (i == 2) {
                tv_catagory_name3.setText(namedCount.getName());
                tv_catagory_name3.setTextColor(namedCount.getCount());
            } else if (i == 3) {
                tv_catagory_name4.setText(namedCount.getName());
                tv_catagory_name4.setTextColor(namedCount.getCount());
            } else if (i == 4) {
                tv_catagory_name5.setText(namedCount.getName());
                tv_catagory_name5.setTextColor(namedCount.getCount());
            }
        }

        // n categories show n names and n - 1 separators; with none the whole row is hidden.
        catagory_names_view.setVisibility(View.VISIBLE);
        if (safetyiPassCategories.size() == 0) {
            catagory_names_view.setVisibility(View.GONE);
        } else if (safetyiPassCategories.size() == 1) {
            tv_catagory_name1.setVisibility(View.VISIBLE);
            tv_catagory_name2.setVisibility(View.GONE);
            tv_catagory_name3.setVisibility(View.GONE);
            tv_catagory_name4.setVisibility(View.GONE);
            tv_catagory_name5.setVisibility(View.GONE);

            catagory_name_split_view1.setVisibility(View.GONE);
            catagory_name_split_view2.setVisibility(View.GONE);
            catagory_name_split_view3.setVisibility(View.GONE);
            catagory_name_split_view4.setVisibility(View.GONE);
        } else if (safetyiPassCategories.size() == 2) {
            tv_catagory_name1.setVisibility(View.VISIBLE);
            tv_catagory_name2.setVisibility(View.VISIBLE);
            tv_catagory_name3.setVisibility(View.GONE);
            tv_catagory_name4.setVisibility(View.GONE);
            tv_catagory_name5.setVisibility(View.GONE);

            catagory_name_split_view1.setVisibility(View.VISIBLE);
            catagory_name_split_view2.setVisibility(View.GONE);
            catagory_name_split_view3.setVisibility(View.GONE);
            catagory_name_split_view4.setVisibility(View.GONE);
        } else if (safetyiPassCategories.size() == 3) {
            tv_catagory_name1.setVisibility(View.VISIBLE);
            tv_catagory_name2.setVisibility(View.VISIBLE);
            tv_catagory_name3.setVisibility(View.VISIBLE);
            tv_catagory_name4.setVisibility(View.GONE);
            tv_catagory_name5.setVisibility(View.GONE);

            catagory_name_split_view1.setVisibility(View.VISIBLE);
            catagory_name_split_view2.setVisibility(View.VISIBLE);
            catagory_name_split_view3.setVisibility(View.GONE);
            catagory_name_split_view4.setVisibility(View.GONE);
        } else if (safetyiPassCategories.size() == 4) {
            tv_catagory_name1.setVisibility(View.VISIBLE);
            tv_catagory_name2.setVisibility(View.VISIBLE);
            tv_catagory_name3.setVisibility(View.VISIBLE);
            tv_catagory_name4.setVisibility(View.VISIBLE);
            tv_catagory_name5.setVisibility(View.GONE);

            catagory_name_split_view1.setVisibility(View.VISIBLE);
            catagory_name_split_view2.setVisibility(View.VISIBLE);
            catagory_name_split_view3.setVisibility(View.VISIBLE);
            catagory_name_split_view4.setVisibility(View.GONE);
        } else if (safetyiPassCategories.size() == 5) {
            tv_catagory_name1.setVisibility(View.VISIBLE);
            tv_catagory_name2.setVisibility(View.VISIBLE);
            tv_catagory_name3.setVisibility(View.VISIBLE);
            tv_catagory_name4.setVisibility(View.VISIBLE);
            tv_catagory_name5.setVisibility(View.VISIBLE);

            catagory_name_split_view1.setVisibility(View.VISIBLE);
            catagory_name_split_view2.setVisibility(View.VISIBLE);
            catagory_name_split_view3.setVisibility(View.VISIBLE);
            catagory_name_split_view4.setVisibility(View.VISIBLE);
        }

        String name2 = "";
        try {
            MessageDigest md = null;
            md = MessageDigest.getInstance("MD5");
            md.update((accountType + "_" + userNum).getBytes());
            byte[] encr = md.digest();
            String result = new BigInteger(1, encr).toString(16);
            name2 = result;
        } catch (Exception e) {
            name2 = accountType + "_" + userNum;
        }
        // The old photo is cleared first, so the previous badge's picture never stays on a new
        // badge.
        iv_user_icon.setImageBitmap(null);
        iv_user_icon.setVisibility(View.INVISIBLE);
        File tempFile = new File(FileUtils.getSDPath() + "/JalsaTec/cache/" + "." + name2);
        // A cached file is shown right away, and an undecodable one is deleted. Either way a fresh
        // photo is requested, and its reply refreshes the picture through message 4 and
        // updateIcon.
        if (tempFile.exists()) {
            GetFileImageView getImageIconView = new GetFileImageView();
            Bitmap bm = getImageIconView.getImageThumbnail(tempFile.getAbsolutePath(), dip2px(this, 60), dip2px(this, 60));
            if (bm == null) {
                iv_user_icon.setImageBitmap(null);
                iv_user_icon.setVisibility(View.INVISIBLE);
                tempFile.delete();
            } else {
                iv_user_icon.setImageBitmap(bm);
                iv_user_icon.setVisibility(View.VISIBLE);
            }
            if (this.accountType != 1) {
                httpAPIUtils.getSafetyiPassStudentPhotoInfo(0, Constants.shortNum, "", userNum, workSpaceId);
            } else {
                httpAPIUtils.getStaffPhotoInfo(Constants.shortNum, userNum, workSpaceId);
            }
        } else {
            iv_user_icon.setImageBitmap(null);
            iv_user_icon.setVisibility(View.INVISIBLE);

            if (this.accountType != 1) {
                httpAPIUtils.getSafetyiPassStudentPhotoInfo(0, Constants.shortNum, "", userNum, workSpaceId);
            } else {
                httpAPIUtils.getStaffPhotoInfo(Constants.shortNum, userNum, workSpaceId);
            }
        }

        tv_entry_info.setText(categoryName);
        tv_entry_info.setTextColor(this.categoryColor);

        // soundType 1 plays the green sound and every other value the warning sound, so soundId is
        // never 0 here.
        int soundId = 0;
        if (soundType == 1) {
            soundId = R.raw.scan_badge_green;
        } else {
            soundId = R.raw.scan_badge_yellow_red;
        }
        if (soundId != 0) {
            try {
                if (scanEntryMediaPlayer != null) {
                    scanEntryMediaPlayer.release();
                    scanEntryMediaPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                scanEntryMediaPlayer = MediaPlayer.create(this, soundId);
                scanEntryMediaPlayer.start();
            } catch (Exception e) {
                DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
            }
        }
    }

    /**
     * Reloads the badge picture from the cache file named from the current accountType and
     * userNum. A file that fails to decode is deleted, and a missing one hides the picture.
     */
    public void updateIcon() {
        String name2 = "";
        try {
            MessageDigest md = null;
            md = MessageDigest.getInstance("MD5");
            md.update((accountType + "_" + userNum).getBytes());
            byte[] encr = md.digest();
            name2 = new BigInteger(1, encr).toString(16);
        } catch (Exception e) {
            name2 = accountType + "_" + userNum;
        }
        File tempFile = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + name2);
        logging.Logger.log("lujingang", "updateIcon userNum=" + userNum + "file=" + tempFile.exists());
        if (tempFile.exists()) {
            GetFileImageView getImageIconView = new GetFileImageView();
            Bitmap bm = getImageIconView.getImageThumbnail(tempFile.getAbsolutePath(), dip2px(this, 60), dip2px(this, 60));
            if (bm != null) {
                iv_user_icon.setImageBitmap(bm);
                iv_user_icon.setVisibility(View.VISIBLE);
            } else {
                iv_user_icon.setImageBitmap(null);
                iv_user_icon.setVisibility(View.INVISIBLE);
                tempFile.delete();
            }
        } else {
            iv_user_icon.setImageBitmap(null);
            iv_user_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fields of the badge on screen, overwritten by each showEntryBadgeView. The photo callback
     * and updateIcon read accountType and userNum later, so a photo reply that arrives after a
     * newer badge is filed under the newer badge's name.
     */
    String userName = "";
    String userNum = "";
    String unitName = "";
    String organizationName = "";
    long reportTime = 0;
    int accountType = 1;
    long workSpaceId = 0;
    String categoryName = "";
    int categoryColor = 0;
    int soundType = 1;

    /**
     * Counts a screen as large when its configured size class is LARGE or above, which picks the
     * smaller code image size.
     */
    public static boolean isPad(Context context) {
        if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        } else {
            return false;
        }
    }

    boolean isHuaWeiScanPause = false;
}
