/*
 * Runs a barcode scanner screen that decodes either through the HMS scan kit's RemoteView
 * (cameraMode 0) or through a local pipeline of CameraManager, a SurfaceView and
 * CaptureActivityHandler (cameraMode 1). Both modes, and the auto or self scan mode, are stored
 * per account in SharedPreferences and restored in onCreate. Decoded text, whether from the camera
 * or from key events gathered by ScanKeyManager, either returns a numeric code to the caller
 * (types 2, 3, 4) or is sent to HttpAPIUtils.getScanQRCodeResult (type 5). The HTTP callbacks post
 * to entryBadgeHandler, which opens ShowEntryBadgeActivity in self mode or fills the sliding badge
 * panel in auto mode, plays a sound and restarts scanning. The decode handler, entryBadgeHandler
 * and scanMode are public statics, reachable from outside any one instance.
 */
package com.zallania.jalsatec.widget.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.OnErrorCallback;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.ShowEntryBadgeActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.entity.SafetyiPassCategory;
import com.zallania.jalsatec.dialog.AlertDialog2;
import com.zallania.jalsatec.dialog.ContentDialog;
import api.HttpCallback;
import com.zallania.jalsatec.message.sender.MessageSender;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.StringUtils;
import com.zallania.jalsatec.widget.qr.camera.CameraManager;
import com.zallania.jalsatec.widget.qr.decoding.CaptureActivityHandler;
import com.zallania.jalsatec.widget.qr.view.ViewfinderView;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描二维码和条码（华为扫码或相机），并显示员工卡扫描结果。
 * Scans QR codes and barcodes with the HMS scan kit or the camera, and shows entry badge results.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
	public static final String QR_RESULT = "RESULT";
	/**
	 * Decode handler for local mode. initCamera creates it only when it is null, and stopScan and
	 * onPause quit it and set it back to null, so a null value means no local decode loop is
	 * running. Because it is static it is not tied to one activity instance.
	 */
	public static CaptureActivityHandler handler;
	/**
	 * Main-thread handler for badge lookup results, created in initSacnBadgeData. The HTTP
	 * callbacks post to it only while it is non-null, and onDestroy clears its queue and nulls it,
	 * so responses arriving later are dropped.
	 */
	public static Handler entryBadgeHandler;
	/**
	 * 0 is self scan, where a successful lookup opens ShowEntryBadgeActivity; 1 is auto scan,
	 * where the badge is drawn in entry_badge_view on this screen. It is read from preferences in
	 * onCreate and saved by each mode switch tap.
	 */
	public static int scanMode = 0;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. initCamera is called directly only while
	 * it is true; otherwise the camera opens later from surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Passed with characterSet to CaptureActivityHandler. Each local-camera start sets both to
	 * null before the handler is built.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;

	/** 扫描音效 Sound beep for scan entry badge */
	MediaPlayer scanEntryMediaPlayer;

	private boolean playBeep;
	/**
	 * Starts false and becomes true only when the local camera path starts;
	 * playBeepSoundAndVibrate vibrates only while it is true.
	 */
	private boolean vibrate;
	/**
	 * Rewinds a finished player to position 0 so the same MediaPlayer can be started again.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Per-account store whose name is "CaptureScanSetting" followed by Constants.account, holding
	 * the int keys "scanMode" and "cameraMode".
	 */
	SharedPreferences sharedPreferences;
	// HuaWei Scan
	private SurfaceView surfaceView;
	/**
	 * HMS scanner view. It is built and added to frameLayout whenever mode 0 is entered, and
	 * paused, stopped, destroyed and removed when switching to mode 1. It stays null when the
	 * activity is created in mode 1, which is why each lifecycle call on it checks cameraMode
	 * first.
	 */
	RemoteView remoteView;
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Decides the branch taken by every lifecycle method; scan_badge_switch_camera toggles it at
	 * runtime and saves it for the next launch.
	 */
	private int cameraMode = 0;// 0--HuaWei API，1--JAVA API
	private ImageView img_back;
	CameraManager cameraManager;
	/**
	 * From the "type" extra: 5 is badge scanning with a server lookup, 4 adds the manual search
	 * row, and 2, 3 and 4 return an accepted code to the caller. With any other value a scan never
	 * returns a result.
	 */
	private int fromType;
	/**
	 * Host layout that receives each newly built RemoteView at full size.
	 */
	FrameLayout frameLayout;
	View titleView;
	/** 扫描员工卡布局 Scanner staff layout */
	View scan_badge_title_view;
	/** 扫描员工卡预览view Scan badge preview view */
	View entry_badge_view;

	/**
	 * Row of up to five category labels separated by four split views; showEntryBadgeView looks
	 * these views up again each time it runs.
	 */
	View catagory_names_view;
	TextView tv_catagory_name1;
	// 分隔符
	View catagory_name_split_view1;
	TextView tv_catagory_name2;
	// 分隔符
	View catagory_name_split_view2;
	TextView tv_catagory_name3;
	// 分隔符
	View catagory_name_split_view3;
	TextView tv_catagory_name4;
	// 分隔符
	View catagory_name_split_view4;
	TextView tv_catagory_name5;
	ImageView iv_user_icon;
	TextView tv_organization_name;// 组织机构名称
	TextView tv_school_name;// 学校名称
	TextView tv_user_id;// 员工ID
	TextView tv_user_name;// 员工名称
	ImageView img_qrcode;// 二维码
	TextView tv_update_time;
	TextView tv_entry_info;
	ImageView back_btn;

	/** 扫描模式（自动扫描和自主扫描） Scan mode (auto scan and self scan) */
	View switch_view;
	TextView tv_scan_self;
	/** 自动扫描 Auto scan */
	TextView tv_scan_auto;
	/** 自动扫描条目 */
	ImageView iv_scan_auto_point;
	/** 自主扫描条目 */
	ImageView iv_scan_self_point;
	LinearLayout scan_self_point_view;
	LinearLayout scan_auto_point_view;
	TextView tv_scan_description;
	View bottom_switch_view;
	TextView tv_bottom_info;
	/** 返回按钮 Return key */
	View scan_badge_back_view;
	View scan_badge_switch_camera;
	/** 设置按钮 Setting button */
	ImageView title_right_imageview;
	private TextView tv_common_title;
	/** 员工卡大图样式的滑动坐标x,y */
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	/**
	 * Layout params shared by every change to entry_badge_view. Its topMargin is the panel's
	 * vertical position, moved by the drag listener and reset to minus half the screen height
	 * whenever an auto-mode badge is shown.
	 */
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	/** 手机屏幕高度 Cell phone screen height */
	int screenHeight = 0;// 屏幕高度
	/**
	 * Also bounds the drag: while moving, topMargin is only accepted between minus this height and
	 * minus half of it.
	 */
	int entry_badge_view_height = 0;// 员工卡实际高度所占的位置
	/**
	 * Keeps this activity from being added as a SurfaceHolder callback more than once. Nothing
	 * sets it back to false, so the callback stays registered after switching back to HMS mode.
	 */
	boolean isAddSurfaceCallBack = false;
	/**
	 * True after an HMS result has paused the RemoteView. The loading dialog's cancel listener and
	 * restartPreviewAfterDelay resume the scanner only while it is true.
	 */
	boolean isHuaWeiScanPause = false;
	int categoryColor = 0;// iPass分类颜色
	int soundType = 1;// 提示音 1--绿色声音，其它--红色和黄色声音
	String userName = "";// 用户名称
	String userNum = "";// 用户ID
	String unitName = "";// 学校名称
	String organizationName = "";// 机构名称
	/**
	 * Epoch milliseconds from the badge JSON; a value of 0 hides tv_update_time.
	 */
	long reportTime = 0;
	/**
	 * Together with userNum it forms the avatar cache key, so both must be set before the avatar
	 * is loaded or saved.
	 */
	int accountType = 1;// 1--职员
	long workSpaceId = 0;// 学校WorkSpaceId

	/**
	 * Localized name of the top-level category from the last parsed badge; tv_entry_info shows it
	 * with categoryColor.
	 */
	String categoryName = "";
	/**
	 * Cleared and refilled on each successful badge parse; only the first five entries are drawn.
	 */
	List<SafetyiPassCategory> safetyiPassCategories = new ArrayList<SafetyiPassCategory>();

	int oldlastX, oldlastY;
	int lastX, lastY;
	EditText et_search_content;
	ImageView img_search;
	RelativeLayout lay_search;
	/**
	 * Reads the saved modes before building any view, because initView and initListener style the
	 * screen from scanMode and fromType. In HMS mode it builds a RemoteView limited to a centered
	 * bounding box and registers its result and error callbacks; in local mode it only shows the
	 * SurfaceView and leaves opening the camera to onResume.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are keyed by account, so each account keeps its own scan mode and camera
		// mode.
		sharedPreferences = getSharedPreferences("CaptureScanSetting" + Constants.account, MODE_PRIVATE);
		scanMode = sharedPreferences.getInt("scanMode", 0);
		cameraMode = sharedPreferences.getInt("cameraMode", CaptureActivity.this.cameraMode);
		// Input from a key-event scanner arrives through dispatchKeyEvent, which hands every key
		// except Back to this manager; its listener receives the assembled value. Only type 5 acts
		// on it, sending it straight to the lookup without the numeric checks of showResult.
		scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {

			@Override
			public void onScanValue(String value) {
				Log.i("lujingang", "ScanValue=" + value);
				// 员工卡扫描，自动连接扫出来的二维码
				if (fromType == 5) {
					if (value != null && !value.equals("")) {
						if (loadindQRCode != null) {
							loadindQRCode.show();
						}
						// A full-width colon is replaced with an ASCII colon before the lookup.
						// onActivityResult does the same, while camera and HMS results are sent
						// unchanged.
						if (value.contains("：")) {
							value = value.replace("：", ":");
						}
						entry_badge_view.setVisibility(View.GONE);
						Log.i("lujingang", "qrcode=" + value);
						httpAPIUtils.getScanQRCodeResult(value);
					}
				}

			}
		});
		// fromType must be read before initView and initHeadView, which branch on it.
		fromType = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_scan_qrcode);
		// These static flags are reset on each creation; onResume finishes the activity if another
		// screen has since set closeScan or cleared scanEnabled.
		ReunificationOperateActivity.closeScan = false;
		ReunificationOperateActivity.scanEnabled = true;
		initView();
		initListener();
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮 Keep the screen always on
		// Type 5 also hides the status bar.
		if (fromType == 5)
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		/** 判断surface是不是源自一个存在的状态 Is surface source from an existing state */
		hasSurface = false;
		// 初始化员工卡成功与失败音效
		initSacnBadgeData();
		frameLayout = (FrameLayout) this.findViewById(R.id.scan_frame);
		// Local mode needs nothing more here; onResume opens the camera once the surface exists.
		if (cameraMode == 1) {
			surfaceView.setVisibility(View.VISIBLE);
		} else {
			surfaceView.setVisibility(View.INVISIBLE);
			WindowManager manager = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			int mScreenWidth = display.getWidth();
			int mScreenHeight = display.getHeight();

			// The scan box is 70 percent of the display width and 50 percent of its height, each
			// clamped to 400 through 900 pixels, centered horizontally and placed one third of the
			// spare height from the top.
			Point point = new Point(mScreenWidth, mScreenHeight);
			Rect rect = new Rect();

			// 设置自定义扫码区域
			int width = point.x * 7 / 10;
			if (width < 400) {
				width = 400;
			} else if (width > 900) {
				width = 900;
			}

			int height = point.y * 5 / 10;
			if (height < 400) {
				height = 400;
			} else if (height > 900) {
				height = 900;
			}
			// Example: on a 1080 by 2340 display the width is 756 and the height 1170 is clamped
			// to 900, so leftOffset is 162, topOffset is 480 and the box is (162, 480, 918, 1380).
			int leftOffset = (point.x - width) / 2;
			int topOffset = (point.y - height) / 3;
			rect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);

			// Default continuous scanning mode
			remoteView = new RemoteView.Builder().setContext(this)
						.setBoundingBox(rect)
						.setIsCustomView(true)
					    .setContinuouslyScan(true)
						.setFormat(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE, HmsScan.CODABAR_SCAN_TYPE,
								HmsScan.AZTEC_SCAN_TYPE, HmsScan.PDF417_SCAN_TYPE, HmsScan.CODE39_SCAN_TYPE, HmsScan.CODE93_SCAN_TYPE, HmsScan.CODE128_SCAN_TYPE,
								HmsScan.EAN13_SCAN_TYPE, HmsScan.EAN8_SCAN_TYPE, HmsScan.ITF14_SCAN_TYPE, HmsScan.UPCCODE_A_SCAN_TYPE,
								HmsScan.UPCCODE_E_SCAN_TYPE)
						.build();

			// 加载(必须调用）
			remoteView.onCreate(savedInstanceState);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			frameLayout.addView(remoteView, params);
			// 注册扫码结果回调(必须调用）
			((RemoteView) remoteView).setOnResultCallback(new OnResultCallback() {

				@Override
				public void onResult(HmsScan[] result) {
					AppLogger.log("lu","setOnResultCallback");
					// Only the first decoded code is used. After any result, even an empty array,
					// the scanner is paused and isHuaWeiScanPause is set, so nothing more is
					// decoded until reStartScan, the loading dialog's cancel or
					// restartPreviewAfterDelay resumes it.
					if (result.length > 0) {
						String resultstr = result[0].showResult;
						showResult(resultstr);
					}
					((RemoteView) remoteView).onPause();
					isHuaWeiScanPause = true;
				}
			});
			// 将分析仪的状态告知相关
			remoteView.setOnErrorCallback(new OnErrorCallback() {

				@Override
				public void onError(int error) {
					AppLogger.log("lu","OnErrorCallback error="+error);
				}
			});
			isHuaWeiScanPause = false;
			// 自定义扫描区域需要绘制界面，绘制界面可参考CameraManager类
			drawViewfinder();
			// The hint is placed below the scan box: its top margin is rect.bottom plus its own
			// measured height. With the example box it starts at 1380 plus one text height. Layout
			// errors are only printed and leave the hint where the layout put it.
			try {
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				tv_scan_description.measure(w, h);
				int height1 = tv_scan_description.getMeasuredHeight();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = rect.bottom + height1;
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				tv_scan_description.setLayoutParams(layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Forwards the lifecycle to the RemoteView only in HMS mode, since remoteView is null when the
	 * activity was created in mode 1.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (cameraMode != 1) {
			this.isHuaWeiScanPause = false;
			remoteView.onStart();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The RemoteView is stopped only in HMS mode; local mode releases the camera in onPause
		// instead.
		if (cameraMode != 1) {
			remoteView.onStop();
		}

	}

	/** 初始化View views */
	private void initView() {
		/** 标题栏View */
		initHeadView();
		/** 提示信息 TextView */
		tv_error_info = (TextView) findViewById(R.id.tv_error_info);
		// The error line starts hidden; the badge handler shows it with a message chosen by result
		// code.
		tv_error_info.setVisibility(View.GONE);
		/** 扫描类型图片 Scan type picture */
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
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
		entry_badge_view = findViewById(R.id.entry_badge_view);
		lay_search = (RelativeLayout) findViewById(R.id.lay_search);
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		img_search = (ImageView) findViewById(R.id.img_search);
		scan_badge_back_view = findViewById(R.id.scan_badge_back_view);
		scan_badge_switch_camera = findViewById(R.id.scan_badge_switch_camera);
		// The manual search row appears only for type 4.
		if (fromType == 4) {
			lay_search.setVisibility(View.VISIBLE);
		} else {
			lay_search.setVisibility(View.GONE);
		}
		// Type 5 replaces the common title bar with the badge title, shows the mode switch and the
		// scan hint, and sizes each indicator container to its label's width.
		if (fromType == 5) {
			titleView.setVisibility(View.GONE);
			scan_badge_title_view.setVisibility(View.VISIBLE);
			tv_bottom_info.setVisibility(View.GONE);
			switch_view.setVisibility(View.VISIBLE);
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			tv_scan_self.measure(w, h);
			// Despite its name, height1 holds the label's measured width, so each indicator
			// container becomes exactly as wide as its label.
			int height1 = tv_scan_self.getMeasuredWidth();
			scan_self_point_view.getLayoutParams().width = height1;
			tv_scan_description.setVisibility(View.VISIBLE);
			tv_scan_description.setText(R.string.Scan_badge_str3);
			w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			tv_scan_auto.measure(w, h);
			height1 = tv_scan_auto.getMeasuredWidth();
			scan_auto_point_view.getLayoutParams().width = height1;
			iv_scan_auto_point.setVisibility(View.INVISIBLE);
			iv_scan_self_point.setVisibility(View.VISIBLE);
			// Starts as tall as the display; initListener, which runs right after, replaces these
			// params with the shared layoutParams.
			entry_badge_view.getLayoutParams().height = this.getWindowManager().getDefaultDisplay().getHeight();
			// The active mode gets white text, a visible indicator and its own hint string; the
			// other label gets the muted color.
			if (scanMode == 1) {
				tv_scan_auto.setTextColor(getResources().getColor(R.color.white));
				tv_scan_self.setTextColor(getResources().getColor(R.color.uncertified_color));
				iv_scan_auto_point.setVisibility(View.VISIBLE);
				iv_scan_self_point.setVisibility(View.INVISIBLE);
				tv_scan_description.setText(R.string.Scan_badge_str4);
			} else {
				tv_scan_self.setTextColor(getResources().getColor(R.color.white));
				tv_scan_auto.setTextColor(getResources().getColor(R.color.uncertified_color));
				iv_scan_auto_point.setVisibility(View.INVISIBLE);
				iv_scan_self_point.setVisibility(View.VISIBLE);
				tv_scan_description.setText(R.string.Scan_badge_str3);
			}
		} else {
			// Other types hide every badge-only view, including the hint whose position onCreate
			// and surfaceCreated still compute.
			tv_scan_description.setVisibility(View.GONE);
			scan_badge_title_view.setVisibility(View.GONE);
			switch_view.setVisibility(View.GONE);
			bottom_switch_view.setVisibility(View.GONE);
		}
		/** 右边设置图片 Right setting picture */
		title_right_imageview = (ImageView) findViewById(R.id.iv_update);
		// The right title icon stays hidden until an auto-mode badge is shown; its listener then
		// dismisses the badge and restarts scanning.
		title_right_imageview.setVisibility(View.GONE);
		title_right_imageview.setImageResource(R.mipmap.scaner_black);
	}

	/** 初始化HeadView Initialize HeadView */
	private void initHeadView() {
		img_back = (ImageView) findViewById(R.id.back_btn);
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText(R.string.CaptureActivity_str2);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppLogger.log("lujingang","Scan Finish9");
				onBackPressed();
			}
		});
		// Type 5 replaces the default title set just above.
		if (fromType == 5) {
			tv_common_title.setText(R.string.EntryBadgeActivity_str2);
		}

	}

	/**
	 * The hardware Back key is handled by onKeyDown, which finishes directly, so this runs from
	 * the two on-screen back buttons. The badge sound is released here only while it is playing;
	 * onDestroy releases any remaining player.
	 */
	@Override
	public void onBackPressed() {
		AppLogger.log("lujingang","Scan Finish7");
		try {
			if (scanEntryMediaPlayer != null && scanEntryMediaPlayer.isPlaying()) {
				scanEntryMediaPlayer.release();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	/** 初始化监听器 Initialize the listener */
	public void initListener() {
		// The title is measured without constraints because it has not been laid out yet. The
		// badge panel height is the screen height minus that title height, and its top margin
		// starts at minus half the screen height. Example: a 2340-pixel screen with a 168-pixel
		// title gives height 2172 and topMargin -1170.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		scan_badge_title_view.measure(w, h);
		int height1 = scan_badge_title_view.getMeasuredHeight();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		layoutParams.topMargin = -screenHeight / 2;
		entry_badge_view_height = screenHeight - height1;
		layoutParams.height = entry_badge_view_height;
		entry_badge_view.setLayoutParams(layoutParams);
		// Drag handling for the badge panel. ACTION_DOWN records the start point, ACTION_MOVE
		// marks the gesture as up or down once it passes 50 pixels vertically and shifts the
		// panel, and ACTION_UP snaps it. Returning true keeps the rest of the gesture coming to
		// this listener.
		entry_badge_view.setOnTouchListener(new View.OnTouchListener() {
			boolean down = false;
			boolean up = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX();
					y1 = event.getY();
					down = false;
					up = false;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					x2 = event.getX();
					y2 = event.getY();
					Log.i("lujingang", "y2=" + y2 + "y1=" + y1);
					float moveYStart = 50.0F;
					// y2 > 0 keeps a drag that ends above the view's top edge from counting as
					// upward.
					if (y1 - y2 > moveYStart && y2 > 0) {// 向上滑动
						up = true;
					} else if (y2 - y1 > moveYStart) {// 向下滑动
						down = true;
					} else if (x1-x2 > moveYStart) {

					} else if (x2 - x1 > moveYStart) {

					} else {

					}
				}
				Log.i("lujingang", "setOnTouchListener (y2 - y1)=" + Math.abs(y2-y1)+ "y2=" + y2 + "y1=" + y1+ "up="+up+"down="+down);
				
				int rawY = (int) event.getRawY();
				int offsetY = rawY - lastY;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// The new margin is the current margin plus or minus the whole distance from
					// the start point, and it is applied only inside the range
					// -entry_badge_view_height to -entry_badge_view_height/2. Example with height
					// 2172: range -2172 to -1086, so an upward drag of 100 pixels from -1170 gives
					// -1270, which is accepted.
					int top = layoutParams.topMargin;
					int downHeight =(int) Math.abs(y2 - y1)+ top;
					int upheight = top-(int)Math.abs(y2 - y1);
					
					Log.i("lujingang", "ACTION_MOVE up="+up+"down="+down + " entry_badge_view_height=" + entry_badge_view_height + " upheight=" + (upheight) + " downHeight=" + (downHeight));
					// 如果往上滑动
					if (up) {
						if ((-entry_badge_view_height) <= (upheight) && (upheight) <= -entry_badge_view_height / 2) {
							Log.i("lujingang", "ACTION_MOVE up");
							layoutParams.topMargin = (upheight);
							entry_badge_view.setLayoutParams(layoutParams);
						}
					}else if (down) {
						if ((-entry_badge_view_height) <= (downHeight) && (downHeight) <= -entry_badge_view_height / 2) {
							Log.i("lujingang", "ACTION_MOVE down");
							layoutParams.topMargin = (downHeight);
							entry_badge_view.setLayoutParams(layoutParams);
						}
					}
					break;
				case MotionEvent.ACTION_HOVER_MOVE:
					break;
				// On release an upward drag that ended below minus half the height snaps to minus
				// the full height, and a downward drag snaps to 0. Both end by stopping and
				// removing MessageSender entry -1044, as the auto-mode success path also does.
				case MotionEvent.ACTION_UP:
					Log.i("lujingang", "ACTION_UP");
					if (up) {
						if (layoutParams.topMargin < -entry_badge_view_height / 2) {
							layoutParams.topMargin = -entry_badge_view_height;
							entry_badge_view.setLayoutParams(layoutParams);
						}
					}else if (down) {
						layoutParams.topMargin = 0;
						entry_badge_view.setLayoutParams(layoutParams);
					}
					try {
						MessageSender.stop(-1044);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						MessageSender.remove(-1044);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				return true;
			}
		});

		// The indicator containers and the labels both select a mode, through four listeners with
		// the same body. A change restyles the labels and restarts scanning by stopScan then
		// reStartScan; the mode is saved on every tap, even when it did not change.
		scan_self_point_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scanMode == 1) {
					scanMode = 0;
					tv_scan_self.setTextColor(getResources().getColor(R.color.white));
					tv_scan_auto.setTextColor(getResources().getColor(R.color.uncertified_color));
					iv_scan_auto_point.setVisibility(View.INVISIBLE);
					iv_scan_self_point.setVisibility(View.VISIBLE);
					tv_scan_description.setText(R.string.Scan_badge_str3);
					stopScan();
					reStartScan();
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("scanMode", scanMode);
				editor.commit();
			}
		});
		scan_auto_point_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scanMode == 0) {
					scanMode = 1;
					tv_scan_auto.setTextColor(getResources().getColor(R.color.white));
					tv_scan_self.setTextColor(getResources().getColor(R.color.uncertified_color));
					iv_scan_auto_point.setVisibility(View.VISIBLE);
					iv_scan_self_point.setVisibility(View.INVISIBLE);
					tv_scan_description.setText(R.string.Scan_badge_str4);
					stopScan();
					reStartScan();
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("scanMode", scanMode);
				editor.commit();
			}
		});

		tv_scan_self.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scanMode == 1) {
					scanMode = 0;
					tv_scan_self.setTextColor(getResources().getColor(R.color.white));
					tv_scan_auto.setTextColor(getResources().getColor(R.color.uncertified_color));
					iv_scan_auto_point.setVisibility(View.INVISIBLE);
					iv_scan_self_point.setVisibility(View.VISIBLE);
					tv_scan_description.setText(R.string.Scan_badge_str3);
					stopScan();
					reStartScan();
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("scanMode", scanMode);
				editor.commit();
			}
		});

		tv_scan_auto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scanMode == 0) {
					scanMode = 1;
					tv_scan_auto.setTextColor(getResources().getColor(R.color.white));
					tv_scan_self.setTextColor(getResources().getColor(R.color.uncertified_color));
					iv_scan_auto_point.setVisibility(View.VISIBLE);
					iv_scan_self_point.setVisibility(View.INVISIBLE);
					tv_scan_description.setText(R.string.Scan_badge_str4);
					stopScan();
					reStartScan();
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("scanMode", scanMode);
				editor.commit();
			}
		});

		scan_badge_back_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppLogger.log("lujingang","Scan Finish8");
				onBackPressed();
			}
		});

		// Toggles between the HMS scanner and the local camera, saves the choice and switches the
		// live scanner at once.
		scan_badge_switch_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cameraMode == 0) {
					cameraMode = 1;
				} else {
					cameraMode = 0;
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("cameraMode", cameraMode);
				editor.commit();
				Log.i("lu", "cameraMode=" + cameraMode);
				if (cameraMode == 1) {
					// The surface callback is added once. The RemoteView is then torn down in the
					// order pause, stop, destroy and removed from the frame; the local camera
					// opens when surfaceCreated fires for the SurfaceView made visible here.
					if (!isAddSurfaceCallBack) {
						isAddSurfaceCallBack = true;
						/** 获得SurfaceHolder引用 Obtain SurfaceHolder references */
						SurfaceHolder surfaceHolder = surfaceView.getHolder();
						surfaceHolder.addCallback(CaptureActivity.this);
						surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					}
					decodeFormats = null;
					characterSet = null;

					playBeep = true;
					AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
					if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
						playBeep = false;
					}
					vibrate = true;
					remoteView.setVisibility(View.GONE);
					remoteView.onPause();
					remoteView.onStop();
					remoteView.onDestroy();
					frameLayout.removeView(remoteView);
					surfaceView.setVisibility(View.VISIBLE);
				} else {
					surfaceView.setVisibility(View.GONE);
					stopScan();

					WindowManager manager = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
					Display display = manager.getDefaultDisplay();
					// The size here comes from display metrics, while onCreate used the Display
					// object; this local screenHeight shadows the field of the same name.
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					int screenHeight = getResources().getDisplayMetrics().heightPixels;
					Point point = new Point(screenWidth, screenHeight);
					Rect rect = new Rect();

					// 设置自定义扫码区域
					int width = point.x * 7 / 10;
					if (width < 400) {
						width = 400;
					} else if (width > 900) {
						width = 900;
					}

					int height = point.y * 5 / 10;
					if (height < 400) {
						height = 400;
					} else if (height > 900) {
						height = 900;
					}
					int leftOffset = (point.x - width) / 2;
					int topOffset = (point.y - height) / 3;
					rect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);

					Log.d("lu", "Calculated framing right=" + rect.right + "bottom=" + rect.bottom + "x=" + point.x + "y=" + point.y);
					// Default continuous scanning mode
					remoteView = new RemoteView.Builder().setContext(CaptureActivity.this)
							.setIsCustomView(true)
							.setBoundingBox(rect)
							.setContinuouslyScan(true)
							.setFormat(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE, HmsScan.CODABAR_SCAN_TYPE,
									HmsScan.AZTEC_SCAN_TYPE, HmsScan.PDF417_SCAN_TYPE, HmsScan.CODE39_SCAN_TYPE, HmsScan.CODE93_SCAN_TYPE,
									HmsScan.CODE128_SCAN_TYPE, HmsScan.EAN13_SCAN_TYPE, HmsScan.EAN8_SCAN_TYPE, HmsScan.ITF14_SCAN_TYPE,
									HmsScan.UPCCODE_A_SCAN_TYPE, HmsScan.UPCCODE_E_SCAN_TYPE).build();
					// 加载(必须调用）
					remoteView.onCreate(null);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					frameLayout.addView(remoteView, params);
					// 注册扫码结果回调(必须调用）
					// Register the scan result callback
					remoteView.setOnResultCallback(new OnResultCallback() {
						@Override
						public void onResult(HmsScan[] result) {
							AppLogger.log("lu","setOnResultCallback");
							if (result.length > 0 ) {
								String resultstr = result[0].showResult;
								showResult(resultstr);
							}
							remoteView.onPause();
							isHuaWeiScanPause = true;
						}
					});
					// 将分析仪的状态告知相关
					remoteView.setOnErrorCallback(new OnErrorCallback() {

						@Override
						public void onError(int error) {
							AppLogger.log("lu", "OnErrorCallback error=" + error);
						}
					});
					remoteView.onResume();
					drawViewfinder();
					isHuaWeiScanPause = false;
				}

			}
		});
		/** 系统图片 Setting button */
		title_right_imageview.setOnClickListener(new View.OnClickListener() {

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
		
		 // Manual entry for type 4. An empty field does nothing. A numeric value of at most 10
		 // characters is sent as message 9 with key "id" to ReunificationOperateActivity's
		 // handler, if one exists, and the activity finishes; anything else shows the error
		 // dialog.
		 img_search.setOnClickListener(new View.OnClickListener() {
		
			@Override
			 public void onClick(View v) {
				String textString = et_search_content.getText().toString();
				Log.i("lujingang", "qrcode=" + textString);
				if (textString.equals("")) {
					return;
				}
				if (StringUtils.isNumeric(textString) && textString.length() <= 10) {
					if(ReunificationOperateActivity.reunificationHandler != null){
						Message msg = new Message();
						msg.getData().putString("id", textString);
						msg.what = 9;
						ReunificationOperateActivity.reunificationHandler.sendMessage(msg);
					}
					AppLogger.log("lujingang","Scan Finish4");
					finish();
				} else {
					AlertDialog2.Builder builder = new AlertDialog2.Builder(CaptureActivity.this);
					builder.setMessage(R.string.qrcode_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							restartPreviewAfterDelay(200L);
						}
					});
					builder.setCancelable(true);
					builder.create().show();
				}
			}
		});
	}

	/**
	 * Finishes at once when another screen has closed scanning. Otherwise it registers this
	 * activity in Constants, forces portrait, and in local mode opens the camera now if the
	 * surface exists or waits for surfaceCreated; in HMS mode it resumes the RemoteView.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (ReunificationOperateActivity.closeScan || !ReunificationOperateActivity.scanEnabled) {
			AppLogger.log("lujingang","Scan Finish5");
			finish();
		} else {
			Constants.mContext = this;
			Constants.isStop = false;
	        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
			/** CameraManager初始化也做了工作 Also work in CameraManager initializes */
			cameraManager = new CameraManager(getApplication());
			viewfinderView.setCameraManager(cameraManager);
			/** 获得SurfaceHolder引用 Obtain SurfaceHolder references */
			if (cameraMode == 1) {
				SurfaceHolder surfaceHolder = surfaceView.getHolder();
				// 防止sdk8的设备初始化预览异常
				if (hasSurface) {
					initCamera(surfaceHolder);
				} else {
					if (!isAddSurfaceCallBack) {
						isAddSurfaceCallBack = true;
						surfaceHolder.addCallback(this);
						surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					}
				}
				decodeFormats = null;
				characterSet = null;

				playBeep = true;
				AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
				if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
					playBeep = false;
				}
				vibrate = true;
			} else {
				remoteView.onResume();
				isHuaWeiScanPause = false;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is quit and set to null before the driver closes, so initCamera
		// builds a fresh handler on the next start. Any exception here is ignored.
		if (cameraMode == 1) {
			try {
				if (handler != null) {
					handler.quitSynchronously();
					handler = null;
				}
				cameraManager.closeDriver();
			} catch (Exception e) {

			}
		} else {
			remoteView.onPause();
		}

	}

	@Override
	protected void onDestroy() {
		// The badge handler is cleared first so pending lookup results stop reaching this
		// activity; remoteView.onDestroy runs only in HMS mode.
		AppLogger.log("lujingang","Scan Finish onDestroy");
		super.onDestroy();
		if (entryBadgeHandler != null) {
			entryBadgeHandler.removeCallbacksAndMessages(null);
			entryBadgeHandler = null;
		}
		if (scanEntryMediaPlayer != null) {
			scanEntryMediaPlayer.release();
			scanEntryMediaPlayer = null;
		}
		if (cameraMode != 1) {
			remoteView.onDestroy();
		}

	}

	/**
	 * 初始化相机 判断是在相机已经打开的状态
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If opening the driver throws an IOException or RuntimeException, the method returns
		// without creating the decode handler, so no decoding happens until a later start
		// succeeds.
		try {
			cameraManager.openDriver(surfaceHolder, cameraMode);
		} catch (IOException e) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		/** 创建一个handler，如果handler已经存在则不处理 */
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Only the first surface creation opens the camera. After that the scan hint is positioned
	 * below the framing rect from cameraManager, matching what onCreate does for the HMS box.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("lu", "surfaceCreated hasSurface=" + hasSurface);
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
		try {
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			tv_scan_description.measure(w, h);
			int height1 = tv_scan_description.getMeasuredHeight();
			Rect rect = cameraManager.getViewFinderFramingRect();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = rect.bottom + height1;
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			Log.i("lujingang", "rect bottom=" + rect.bottom + "top=" + rect.top + "left=" + rect.left + "right="
					+ rect.right);
			tv_scan_description.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the flag makes the next onResume or reStartScan wait for surfaceCreated instead of
	 * opening the camera on a destroyed surface.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("lu", "surfaceDestroyed");
		hasSurface = false;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Redraws the overlay; the HMS paths call it after each new RemoteView is built.
	 */
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * 处理解码出的文本 Handle decoded text
	 * 
	 * @param text
	 */
	public void handleDecode(String text) {
		// Both overloads vibrate first, then pass a non-null result to showResult; a null result
		// is only logged.
		Log.i("lujingang", "handleDecode");
		playBeepSoundAndVibrate();
		if (text != null) {
			showResult(text);
		} else {
			AppLogger.log("lujingang","handleDecode null object");
		}
	}
	/**
	 * Same flow for a ZXing Result; only its text decides what happens next.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		Log.i("lujingang", "handleDecode");
		playBeepSoundAndVibrate();

		if (rawResult != null) {
			showResult(rawResult, barcode);
		} else {
			AppLogger.log("lujingang","handleDecode null object");
		}
	}
	
	/**
	 * 处理新的扫描结果 Handle new scan results
	 * 
	 * @param rawResult
	 *            识别信息 Identify information
	 * @param barcode
	 */
	private void showResult(Result rawResult, Bitmap barcode) {
		// Type 5 shows the loading dialog, hides any badge panel and sends the text to the server;
		// the answer arrives in entryBadgeHandler as message 1 or 2.
		String qrcode = rawResult.getText();
		if (fromType == 5) {
			if (loadindQRCode != null) {
				loadindQRCode.show();
			}
			entry_badge_view.setVisibility(View.GONE);
			Log.i("lujingang", "qrcode=" + qrcode);
			httpAPIUtils.getScanQRCodeResult(qrcode);
		} else {
			Log.i("lujingang", "showResult qrcode=" + qrcode);
			// Other types accept only numeric text within a per-type length: 10 for types 2 and 4,
			// 19 for type 3. Example: "1234567890" is returned for type 2, while "12345678901" or
			// "12A" gets the error dialog.
			boolean res = StringUtils.isNumeric(qrcode);
			boolean isHandle = false;
			if (res) {
				int size = 0;
				switch (fromType) {
					case 2:
						size = 10;
						break;
					case 3:
						size = 19;
						break;
					case 4:
						size = 10;
						break;

					default:
						break;
				}
				if (qrcode.length() <= size) {
					isHandle = true;
				} else {
					isHandle = false;
				}
			} else {
				isHandle = false;
			}
			// An accepted code is put in the "qrcode" extra with RESULT_OK and the activity
			// finishes; the three cases differ only in their log text.
			if (isHandle) {
				switch (fromType) {
					case 2:
						Intent resultIntent2 = new Intent();
						resultIntent2.putExtra("qrcode", qrcode);
						setResult(Activity.RESULT_OK, resultIntent2);
						AppLogger.log("lujingang","Scan Finish1");
						finish();
						break;
					case 3:
						Intent resultIntent = new Intent();
						resultIntent.putExtra("qrcode", qrcode);
						setResult(Activity.RESULT_OK, resultIntent);
						AppLogger.log("lujingang","Scan Finish2");
						finish();
						break;
					case 4:
						Intent resultIntent3 = new Intent();
						resultIntent3.putExtra("qrcode", qrcode);
						setResult(Activity.RESULT_OK, resultIntent3);
						AppLogger.log("lujingang","Scan Finish3");
						finish();
						break;

					default:
						break;
				}
			} else {
				// Pressing OK dismisses the dialog and restarts decoding, after 200 ms through the
				// decode handler in local mode, or at once in HMS mode when the result had paused
				// the scanner.
				AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
				builder.setMessage(R.string.qrcode_error);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						restartPreviewAfterDelay(200L);
					}
				});
				builder.setCancelable(true);
				builder.create().show();

			}
		}

	}

	
	/**
	 * 处理新的扫描结果 Handle new scan results
	 * 
	 * @param qrcode
	 *            识别信息 Identify information
	 */
	private void showResult( String qrcode) {
		// Same decisions as the Result overload, for plain text from the HMS callback or
		// handleDecode(String); both must be changed together to keep the rules the same.
		if (fromType == 5) {
			if (loadindQRCode != null) {
				loadindQRCode.show();
			}
			entry_badge_view.setVisibility(View.GONE);
			Log.i("lujingang", "qrcode=" + qrcode);
			httpAPIUtils.getScanQRCodeResult(qrcode);
		} else {
			Log.i("lujingang", "showResult qrcode=" + qrcode);
			boolean res = StringUtils.isNumeric(qrcode);
			boolean isHandle = false;
			if (res) {
				int size = 0;
				switch (fromType) {
					case 2:
						size = 10;
						break;
					case 3:
						size = 19;
						break;
					case 4:
						size = 10;
						break;

					default:
						break;
				}
				// Non-numeric text never reaches this length check and goes straight to the error
				// dialog.
				if (qrcode.length() <= size) {
					isHandle = true;
				} else {
					isHandle = false;
				}
			} else {
				isHandle = false;
			}
			if (isHandle) {
				switch (fromType) {
					case 2:
						Intent resultIntent2 = new Intent();
						resultIntent2.putExtra("qrcode", qrcode);
						setResult(Activity.RESULT_OK, resultIntent2);
						AppLogger.log("lujingang","Scan Finish1");
						finish();
						break;
					case 3:
						Intent resultIntent = new Intent();
						resultIntent.putExtra("qrcode", qrcode);
						setResult(Activity.RESULT_OK, resultIntent);
						AppLogger.log("lujingang","Scan Finish2");
						finish();
						break;
					case 4:
						Intent resultIntent3 = new Intent();
						resultIntent3.putExtra("qrcode", qrcode);
						setResult(Activity.RESULT_OK, resultIntent3);
						AppLogger.log("lujingang","Scan Finish3");
						finish();
						break;

					default:
						break;
				}
			} else {
				AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
				builder.setMessage(R.string.qrcode_error);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						restartPreviewAfterDelay(200L);
					}
				});
				builder.setCancelable(true);
				builder.create().show();

			}
		}

	}

	/**
	 * 延迟后重新开始预览解码 Restart preview decoding after a delay
	 * 
	 * @param delayMS
	 *            延迟时间 Delay
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			// Posts message 8 to the decode handler after delayMS. In HMS mode the handler is
			// null, and a paused scanner is resumed at once instead.
			handler.sendEmptyMessageDelayed(8, delayMS);
		} else if (cameraMode == 0 && isHuaWeiScanPause) {
			// reStartScan restarts the RemoteView by stop, start and resume and clears the pause
			// flag.
			reStartScan();
		}
	}

	/**
	 * 声音和震动 Sound and vibration
	 */
	private void playBeepSoundAndVibrate() {
		// Only vibration happens here, for VIBRATE_DURATION of 200 ms.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * 控制手机返回键 Control cell phone Back key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_CANCELED before finishing, so a caller waiting for a code receives a
		// cancel. Focus and camera keys are consumed so they are not handled further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			AppLogger.log("lujingang","Scan Finish3-1");
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Built in onCreate before any key can be dispatched; dispatchKeyEvent feeds it every key
	 * except Back.
	 */
	ScanKeyManager scanKeyManager;

	/** 提示信息 Error information */
	TextView tv_error_info;
	/**
	 * Loading dialog shown while a badge lookup is pending; cancelling it resumes an HMS scanner
	 * paused by a result.
	 */
	ContentDialog loadindQRCode;
	/**
	 * Sends the badge lookup and avatar requests; its callbacks are defined in initSacnBadgeData.
	 */
	HttpAPIUtils httpAPIUtils;

	/**
	 * Creates the loading dialog, entryBadgeHandler and the HttpAPIUtils whose callbacks post to
	 * that handler. It must run before any lookup can be sent, which is why onCreate calls it
	 * before the scanner is built.
	 */
	@SuppressLint("HandlerLeak")
	public void initSacnBadgeData() {
		loadindQRCode = new ContentDialog(CaptureActivity.this, R.layout.view_tips_loading2);
		loadindQRCode.setCancelable(true);
		loadindQRCode.setCanceledOnTouchOutside(true);
		loadindQRCode.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				AppLogger.log("lu", "setOnCancelListener cameraMode=" + cameraMode + "isHuaWeiScanPause="+isHuaWeiScanPause);
				// The cancel listener restarts only an HMS scanner that a result had paused; local
				// mode is restarted by the badge handler.
				if (cameraMode == 0){
					if (remoteView != null && isHuaWeiScanPause) {
						try {
							isHuaWeiScanPause = false;
							remoteView.onStop();
							remoteView.onStart();
							remoteView.onResume();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		});
		// Message codes: 1 is a lookup response under "data", 2 a failed lookup, 3 hides the badge
		// panel, 4 reloads the avatar from the cache, 5 restarts scanning. The handler is created
		// on the thread running onCreate, so these branches can update views directly.
		entryBadgeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 成功
					String responseString = msg.getData().getString("data");
					if (loadindQRCode != null && loadindQRCode.isShowing() && !isFinishing()) {
						loadindQRCode.dismiss();
					}
					// resultCode stays 0 if the response is not valid JSON or has no "resultCode",
					// which falls through to the generic Scan_badge_str7 message.
					int resultCode = 0;
					// Self mode: code 1 opens ShowEntryBadgeActivity with the raw JSON under
					// "qr_code_info_json" and request code 1. 22250 and 22252 get their own
					// messages, and any other code gets Scan_badge_str7.
					if (scanMode == 0) {
						try {
							JSONObject dataJson = new JSONObject(responseString);
							resultCode = dataJson.getInt("resultCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (resultCode == 22250) {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str6);
						} else if (resultCode == 22252) {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str5);
						} else if (resultCode == 1) {
							tv_error_info.setVisibility(View.GONE);
							Intent scan_intent = new Intent(CaptureActivity.this, ShowEntryBadgeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("qr_code_info_json", responseString);
							scan_intent.putExtras(bundle);
							startActivityForResult(scan_intent, 1);
						} else {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str7);
						}
						// On code 1 nothing is restarted here; onResume restarts the scanner when
						// the badge screen closes. Every other code restarts scanning and plays
						// the yellow-red sound.
						if (resultCode != 1) {
							stopScan();
							reStartScan();
							try {
								// The previous player is released before a new one is created,
								// so the alert does not overlap the previous sound.
								if (scanEntryMediaPlayer != null) {
									scanEntryMediaPlayer.release();
									scanEntryMediaPlayer = null;
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this,
										R.raw.scan_badge_yellow_red);
								scanEntryMediaPlayer.start();
							} catch (Exception e) {
								AppLogger.log("PanicSoundService", "MediaPlayer error=" + e.toString());
							}
						}

					} else {
						// Auto mode: code 1 shows the badge in entry_badge_view through
						// showEntryBadgeView, which plays its own sound. Scanning is restarted for
						// every code, and the yellow-red sound plays only for codes other than 1.
						try {
							JSONObject dataJson = new JSONObject(responseString);
							resultCode = dataJson.getInt("resultCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (resultCode == 22250) {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str6);
						} else if (resultCode == 22252) {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str5);
						} else if (resultCode == 1) {
							tv_error_info.setVisibility(View.GONE);
							// The reset margin matches the starting position set in initListener,
							// so each new badge appears half shown regardless of where it was
							// dragged before.
							layoutParams.topMargin = -screenHeight / 2;
							layoutParams.height = entry_badge_view_height;
							entry_badge_view.setLayoutParams(layoutParams);
							try {
								MessageSender.stop(-1044);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								MessageSender.remove(-1044);
							} catch (Exception e) {
								e.printStackTrace();
							}
							entry_badge_view.setVisibility(View.VISIBLE);
							title_right_imageview.setVisibility(View.VISIBLE);
							showEntryBadgeView(responseString);
						} else {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str7);
						}
						/** 重置扫描状态 Reset scan state */
						stopScan();
						reStartScan();
						if (resultCode != 1) {
							try {
								if (scanEntryMediaPlayer != null) {
									scanEntryMediaPlayer.release();
									scanEntryMediaPlayer = null;
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this,
										R.raw.scan_badge_yellow_red);
								scanEntryMediaPlayer.start();
							} catch (Exception e) {
								AppLogger.log("PanicSoundService", "MediaPlayer error=" + e.toString());
							}
						}
					}

					break;
				// Sent only for status 42 from requestFailed; it shows the generic message, plays
				// the yellow-red sound and restarts scanning.
				case 2:// 失败
					if (loadindQRCode != null && loadindQRCode.isShowing() && !isFinishing()) {
						loadindQRCode.dismiss();
					}
					tv_error_info.setVisibility(View.VISIBLE);
					tv_error_info.setText(R.string.Scan_badge_str7);
					try {
						if (scanEntryMediaPlayer != null) {
							scanEntryMediaPlayer.release();
							scanEntryMediaPlayer = null;
						}
					} catch (Exception e5) {
						e5.printStackTrace();
					}
					try {
						scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this, R.raw.scan_badge_yellow_red);
						scanEntryMediaPlayer.start();
					} catch (Exception e) {
						AppLogger.log("PanicSoundService", "MediaPlayer error=" + e.toString());
					}
					stopScan();
					reStartScan();
					break;
				case 3:// 关闭界面
					// The panel is hidden only while the activity is not finishing.
					if (!isFinishing()) {
						if (entry_badge_view != null)
							entry_badge_view.setVisibility(View.GONE);
					}

					break;
				case 4:// 更新头像
					Log.i("lujingang", "updateIcon what==4");
					updateIcon();
					break;
				case 5:// 重新扫描
					reStartScan();
					break;

				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
		// These callbacks do not touch views; they post to entryBadgeHandler and drop the result
		// if the handler is already null.
		httpAPIUtils = new HttpAPIUtils(new HttpCallback() {

			@Override
			public void getScanQrCodeResult_res(String result) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("data", result);
				if (entryBadgeHandler != null) {
					entryBadgeHandler.sendMessage(msg);
				}
				super.getScanQrCodeResult_res(result);
			}

			@Override
			public void requestFailed(long pid, int status_code) {
				// Only status code 42 is passed to the badge handler, as message 2.
				if (status_code == 42) {
					if (entryBadgeHandler != null) {
						entryBadgeHandler.sendEmptyMessage(2);
					}
				}
				super.requestFailed(pid, status_code);
			}

			@Override
			public void getStudentPhotoInfo_res(String result) {
				// The cache name is derived from accountType and userNum exactly as in
				// showEntryBadgeView and updateIcon: lowercase hex MD5, or the raw text if MD5 is
				// unavailable.
				String fileName = "";
				try {
						MessageDigest md = MessageDigest.getInstance("MD5");
						md.update((accountType + "_" + userNum).getBytes());
						byte[] result1 = md.digest();
						BigInteger bi = new BigInteger(1, result1);
						fileName = bi.toString(16);
				} catch (Exception e) {
					fileName = accountType + "_" + userNum;
				}
				// 将照片复制到缓存文件中
				File thumbFile = new File(result);
				Log.i("lujingang",
						"updateIcon getStudentPhotoInfo_res=" + result + " tempFile=" + thumbFile.exists() + " userNum="
								+ userNum);
				File file1 = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + fileName);
				
				// result is used as a file path. An existing file is moved into the avatar cache,
				// and an empty string deletes the cached avatar.
				if (result.equals("")) {
					file1.delete();// 删除文件缓存
				}
				// Message 4 is sent whether or not the file existed, so the icon is refreshed from
				// whatever the cache now holds.
				if (thumbFile.exists()) {
					thumbFile.renameTo(file1);
					if(entryBadgeHandler != null){
						entryBadgeHandler.sendEmptyMessage(4);
					}
				} else {
					if (entryBadgeHandler != null) {
						entryBadgeHandler.sendEmptyMessage(4);
					}
				}
				if (result.equals("")) {
					file1.delete();// 删除文件缓存
					if(entryBadgeHandler != null){
						entryBadgeHandler.sendEmptyMessage(4);
					}
				} 
				super.getStudentPhotoInfo_res(result);
			}

		});
	}

	/**
	 * 生成二维码 Generate a QR code
	 * 
	 * @param code
	 *            二维码内容 QR code contents
	 * @param widthPix
	 *            二维码图片宽 QR code image as wide
	 * @param heightPix
	 *            二维码图片高 QR code picture
	 * @param imgview
	 *            填充二维码的imageview Fill the QR code imageview
	 * @param color
	 *            二维码颜色 QR code color
	 */
	public void createQRImage(String code, int widthPix, int heightPix, ImageView imgview, int color) {
		try {
			// Null or empty content draws nothing and leaves the ImageView unchanged.
			if (code == null || "".equals(code) || code.length() < 1) {
				return;
			}
			// UTF-8 lets non-ASCII content be encoded, and a margin of 1 module leaves more of the
			// requested size for the code itself.
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 文本编码
			hst.put(EncodeHintType.MARGIN, "1"); // 外边框的宽度，整数，默认是4，不要小于0

			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(code, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);// 生成二维码矩阵信息

			// The writer scales the matrix to the requested size, so there is one pixel per matrix
			// cell, stored row by row. Dark cells become color and light cells opaque white.
			// Example: 200 by 200 needs 40000 ints, and cell (x, y) is stored at y * 200 + x.
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				int matrixY = y * widthPix;
				for (int x = 0; x < widthPix; x++) {
					if (matrix.get(x, y)) {
						Log.i("lujingang", "tempColor=" + -7566196 + "color=" + color);
						pixels[matrixY + x] = color;
					} else {
						pixels[matrixY + x] = 0xffffffff;
					}

				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			Log.i("lujingang", "setImageBitmap");
			imgview.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the auto-mode badge panel from the lookup JSON. It looks up its views, parses the
	 * "data" object into fields, draws a QR code of qrCodeId tinted with the category color, shows
	 * up to five category names, shows a cached avatar while requesting a fresh one, and plays a
	 * sound chosen by soundType. A parse error is logged, and the later steps still run with the
	 * field values left from before.
	 */
	public void showEntryBadgeView(String qrCodeToJosn) {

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

		// The time line first shows the current time; a successful parse replaces it with
		// reportTime.
		SimpleDateFormat df = new SimpleDateFormat(this.getString(R.string.date_format1) + " hh:mm:ss a",
				AppLanguageUtils.getMyLocal());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = df.format(curDate);
		tv_update_time.setText(CaptureActivity.this.getString(R.string.entry_badge_str9) + " " + str);
		int mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// 解析JSON 字符串

		try {
			JSONObject qrCodeToJosnObj = new JSONObject(qrCodeToJosn);
			if (qrCodeToJosnObj.getInt("resultCode") == 1) {
				JSONObject entry_item = qrCodeToJosnObj.getJSONObject("data");
				categoryName = entry_item.getString("categoryName");
				if (categoryName != null && !categoryName.equals("")) {
					// The three known category names, compared case-insensitively, are replaced
					// with localized strings; any other name is shown as sent.
					if (categoryName.toLowerCase().equals("entry denied")) {
						categoryName = getString(R.string.iPass_category_name1);
					} else if (categoryName.toLowerCase().equals("entry")) {
						categoryName = getString(R.string.iPass_category_name2);
					} else if (categoryName.toLowerCase().equals("uncertified")) {
						categoryName = getString(R.string.iPass_category_name3);
					}
				}
				String categoryColor = entry_item.getString("categoryColor");
				String qrCodeId = entry_item.getString("qrCodeId");

				// Colors arrive as text with three comma-separated numbers in parentheses.
				// Example: "rgb(0, 128, 255)" gives the inner text "0, 128, 255" and the color
				// argb(255, 0, 128, 255). Text missing either parenthesis or having fewer than
				// three numbers throws and ends the parse.
				String tempString = categoryColor.substring(categoryColor.indexOf("(") + 1, categoryColor.indexOf(")"));
				String[] colors = tempString.split(",");
				this.categoryColor = Color.argb(255, Integer.parseInt(colors[0].trim()), Integer.parseInt(colors[1].trim()), Integer.parseInt(colors[2].trim()));
				soundType = entry_item.getInt("soundType");
				unitName = entry_item.getString("unitName");
				workSpaceId = entry_item.getLong("workSpaceId");
				organizationName = entry_item.getString("organizationName");
				reportTime = entry_item.getLong("reportTime");
				userName = entry_item.getString("userName");
				userNum = entry_item.getString("userNum");
				accountType = entry_item.getInt("userType");
				// Cleared just before the list is read; entries after the fifth are stored but
				// never drawn.
				safetyiPassCategories.clear();
				// 分类列表
				JSONArray categoryList = entry_item.getJSONArray("categoryList");
				for (int i = 0; i < categoryList.length(); i++) {
					JSONObject categoryListItem = (JSONObject) categoryList.get(i);
					String categoryName = categoryListItem.getString("categoryName");
					if (categoryName != null && !categoryName.equals("")) {
						if (categoryName.toLowerCase().equals("entry denied")) {
							categoryName = getString(R.string.iPass_category_name1);
						} else if (categoryName.toLowerCase().equals("entry")) {
							categoryName = getString(R.string.iPass_category_name2);
						} else if (categoryName.toLowerCase().equals("uncertified")) {
							categoryName = getString(R.string.iPass_category_name3);
						}
					}
					String categoryColor1 = categoryListItem.getString("categoryColor");
					tempString = categoryColor1.substring(categoryColor1.indexOf("(") + 1, categoryColor1.indexOf(")"));
					String[] color1s = tempString.split(",");
					// Color.rgb gives the same fully opaque result as the argb call above.
					int categoryColor1int = Color.rgb(Integer.parseInt(color1s[0].trim()), Integer.parseInt(color1s[1].trim()), Integer.parseInt(color1s[2].trim()));
					SafetyiPassCategory safetyiPassCategory = new SafetyiPassCategory();
					safetyiPassCategory.setName(categoryName);
					safetyiPassCategory.setColor(categoryColor1int);
					safetyiPassCategories.add(safetyiPassCategory);
				}
				tv_user_name.setText(userName);
				tv_user_id.setText(CaptureActivity.this.getString(R.string.entry_badge_str11) + " " + userNum);
				tv_organization_name.setText(organizationName);
				tv_school_name.setText(unitName);
				SimpleDateFormat df1 = new SimpleDateFormat(CaptureActivity.this.getString(R.string.date_format1) + " hh:mm:ss a",
						AppLanguageUtils.getMyLocal());
				Date curDate1 = new Date(reportTime);// 更新时间
				String str1 = df1.format(curDate1);
				tv_update_time.setText(CaptureActivity.this.getString(R.string.entry_badge_str9) + " " + str1);
				
				// The QR side is two fifths of the screen width on phones and three sixteenths on
				// large screens. Example: a width of 1080 gives 432 pixels, and a 1600-pixel
				// tablet gives 300.
				boolean isPad = isPad(this);
				int wh = mScreenWidth * 2 / 5;
				if (isPad)
					wh = mScreenWidth * 3 / 16;
				createQRImage(qrCodeId + "", wh, wh, img_qrcode, this.categoryColor);
				if (reportTime == 0) {
					tv_update_time.setVisibility(View.GONE);
				} else {
					tv_update_time.setVisibility(View.VISIBLE);
				}
				// accountType other than 1 gets the entry_badge_str1 tag and shows the user ID
				// only when it is non-empty; type 1 gets entry_badge_str12 and always hides the
				// ID.
				if (accountType != 1) {
					tv_entry_badge_tag = (TextView) findViewById(R.id.tv_entry_badge_tag);
					tv_entry_badge_tag.setText(R.string.entry_badge_str1);
					if (userNum != null && !userNum.equals("")) {
						tv_user_id.setVisibility(View.VISIBLE);
					} else {
						tv_user_id.setVisibility(View.GONE);
					}
				} else {
					tv_entry_badge_tag = (TextView) findViewById(R.id.tv_entry_badge_tag);
					tv_entry_badge_tag.setText(R.string.entry_badge_str12);
					tv_user_id.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			AppLogger.log("lujingang","showEntryBadgeView error="+e.toString());
			e.printStackTrace();
		}
		// Labels are filled by index, so the first category always lands in tv_catagory_name1.
		for (int i = 0; i < safetyiPassCategories.size(); i++) {
			SafetyiPassCategory category = safetyiPassCategories.get(i);
			if (i == 0) {
				tv_catagory_name1.setText(category.getName());
				tv_catagory_name1.setTextColor(category.getColor());
			} else if (i == 1) {
				tv_catagory_name2.setText(category.getName());
				tv_catagory_name2.setTextColor(category.getColor());
			} else if (i == 2) {
				tv_catagory_name3.setText(category.getName());
				tv_catagory_name3.setTextColor(category.getColor());
			} else if (i == 3) {
				tv_catagory_name4.setText(category.getName());
				tv_catagory_name4.setTextColor(category.getColor());
			} else if (i == 4) {
				tv_catagory_name5.setText(category.getName());
				tv_catagory_name5.setTextColor(category.getColor());
			}
		}
		// For 1 to 5 categories, n labels and n - 1 separators are shown; with 0 the whole row is
		// hidden. With more than 5, the row is shown and the earlier label visibility is kept.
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
		// The avatar cache file name is the lowercase hex MD5 of accountType + "_" + userNum, or
		// that raw text if MD5 is unavailable. BigInteger.toString(16) drops leading zeros, so the
		// name can be shorter than 32 characters. getStudentPhotoInfo_res and updateIcon derive the name the
		// same way, and all three must match to find the same file.
		String fileName = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			String md5Str = accountType + "_" + userNum;
			md.update(md5Str.getBytes());
			byte[] result = md.digest();
			BigInteger bi = new BigInteger(1, result);
			fileName = bi.toString(16);
		} catch (Exception e) {
			fileName = accountType + "_" + userNum;
		}
		// The icon is cleared first so a previous person's photo does not show on this badge. A
		// readable cached photo is shown at once, and an unreadable one is deleted. The photo is
		// requested again in both cases; getStudentPhotoInfo_res then redraws it through message 4.
		iv_user_icon.setImageBitmap(null);
		iv_user_icon.setVisibility(View.INVISIBLE);
		File fileDir = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + fileName);
		if (fileDir.exists()) {
			GetFileImageView getFileImageView = new GetFileImageView();
			final Bitmap bitmap2 = getFileImageView.getImageThumbnail(fileDir.getAbsolutePath(), dip2px(this, 60), dip2px(this, 60));
			
			if (bitmap2 == null) {
				iv_user_icon.setImageBitmap(null);
				iv_user_icon.setVisibility(View.INVISIBLE);
				fileDir.delete();
			} else {
				iv_user_icon.setImageBitmap(bitmap2);
				iv_user_icon.setVisibility(View.VISIBLE);
			}
			
			// accountType other than 1 uses getSafetyiPassStudentPhotoInfo and type 1 uses
			// getStaffPhotoInfo; both are given Constants.shortNum, userNum and workSpaceId.
			if (accountType != 1) {
				httpAPIUtils
					.getSafetyiPassStudentPhotoInfo(0L , Constants.shortNum, "", userNum, workSpaceId);
			} else {
				httpAPIUtils
						.getStaffPhotoInfo(Constants.shortNum, userNum, workSpaceId);
			}
		} else {
			iv_user_icon.setImageBitmap(null);
			iv_user_icon.setVisibility(View.INVISIBLE);
			if (accountType != 1) {
				httpAPIUtils
					.getSafetyiPassStudentPhotoInfo(0L , Constants.shortNum, "", userNum, workSpaceId);
			} else {
				httpAPIUtils
						.getStaffPhotoInfo(Constants.shortNum, userNum, workSpaceId);
			}
		}

		// tv_entry_info shows the top-level category name and color, not an entry from the list.
		tv_entry_info.setText(categoryName);
		tv_entry_info.setTextColor(this.categoryColor);

		int music = 0;
		// soundType 1 plays the green sound, and any other value plays the yellow-red one.
		if (this.soundType == 1) {
			music = R.raw.scan_badge_green;
		} else {
			music = R.raw.scan_badge_yellow_red;
		}
		if (music != 0) {
			try {
				// Start playing the success sound of scanning the entry badge
				if (scanEntryMediaPlayer != null) {
					scanEntryMediaPlayer.release();
					scanEntryMediaPlayer = null;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// MediaPlayer.create returns null when it fails; start then throws, and the error is
			// only logged.
			try {
				scanEntryMediaPlayer = MediaPlayer.create(this, music);
				scanEntryMediaPlayer.start();
			} catch (Exception e) {
				AppLogger.log("PanicSoundService", "MediaPlayer error=" + e.toString());
			}
		}
	}

	/**
	 * In HMS mode the RemoteView is restarted by stop, start and resume and marked unpaused, and a
	 * null view is skipped. In local mode a new CameraManager is built and the camera opens now if
	 * the surface exists, or later on surfaceCreated; the decode settings are reset as in
	 * onResume.
	 */
	public void reStartScan() {
		if (cameraMode == 0) {
			if (remoteView != null) {
				remoteView.onStop();
				remoteView.onStart();
				remoteView.onResume();
				isHuaWeiScanPause = false;
			}
		} else {
			/** CameraManager初始化也做了工作 Also work in CameraManager initializes */
			cameraManager = new CameraManager(getApplication());
			viewfinderView.setCameraManager(cameraManager);
			/** 获得SurfaceHolder引用 Obtain SurfaceHolder references */
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			// Both z-order flags keep the preview surface behind the window, so the views drawn
			// over it stay visible.
			surfaceView.setZOrderOnTop(false);
			surfaceView.setZOrderMediaOverlay(false);
			// 防止sdk8的设备初始化预览异常
			if (hasSurface) {
				initCamera(surfaceHolder);
			} else {
				if (!isAddSurfaceCallBack) {
					isAddSurfaceCallBack = true;
					surfaceHolder.addCallback(this);
					surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}
			}
			decodeFormats = null;
			characterSet = null;

			playBeep = true;
			AudioManager audioService = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				playBeep = false;
			}
			vibrate = true;
		}

	}

	/**
	 * Converts dp to pixels, rounding to the nearest value: 60 dp at density 2.75 gives 165 + 0.5,
	 * truncated to 165.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Runs for message 4. It redraws the avatar from the cache file named as in
	 * showEntryBadgeView; an unreadable file is deleted and the icon hidden, and a missing file
	 * just hides the icon.
	 */
	public void updateIcon() {
		String s = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update((accountType + "_" + userNum).getBytes());
			byte[] result = md.digest();
			BigInteger bi = new BigInteger(1, result);
			s = bi.toString(16);
		} catch (Exception e) {
			s = accountType + "_" + userNum;
		}
		File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + s);
		Log.i("lujingang", "updateIcon userNum=" + userNum + "file=" + file.exists());
		if (file.exists()) {
			GetFileImageView getFileImageView = new GetFileImageView();
			Bitmap bitmap2 = getFileImageView.getImageThumbnail(file.getAbsolutePath(), dip2px(this, 60), dip2px(this, 60));
			
			if (bitmap2 != null) {
				iv_user_icon.setImageBitmap(bitmap2);
				iv_user_icon.setVisibility(View.VISIBLE);
			} else {
				iv_user_icon.setImageBitmap(null);
				iv_user_icon.setVisibility(View.INVISIBLE);
				file.delete();
			}
		} else {
			iv_user_icon.setImageBitmap(null);
			iv_user_icon.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Quits the decode handler before closing the camera driver. Any exception is ignored,
	 * including the one from a null cameraManager before the first resume.
	 */
	public void stopScan() {
		try {
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			cameraManager.closeDriver();
		} catch (Exception e) {

		}
	}
	
	
	/**
	 * Every key except Back goes to scanKeyManager and is consumed, so those key events never
	 * reach focused views such as the search field. Back takes the normal path to onKeyDown.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() != KeyEvent.KEYCODE_BACK){
			scanKeyManager.analysisKeyEvent(event);
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
		
	}

	/**
	 * The badge screen started with request code 1 can return result code 1 with a "scanResult"
	 * extra; for type 5 that text has its colon normalized and is looked up like a new scan.
	 * Missing extras or any other exception are printed and ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				try {
					String qrcodeString = data.getExtras().getString("scanResult");
					if(fromType == 5){
						if (loadindQRCode != null) {
							loadindQRCode.show();
						}
						entry_badge_view.setVisibility(View.GONE);
						if (qrcodeString.contains("：")) {
							qrcodeString = qrcodeString.replace("：", ":");
						}
						Log.i("lujingang", "onActivityResult qrcode=" + qrcodeString);
						httpAPIUtils.getScanQRCodeResult(qrcodeString);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Compares the screen-size bits as numbers, so both large and extra-large layouts count as
	 * tablets.
	 */
	public static boolean isPad(Context mContext) {
		return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
