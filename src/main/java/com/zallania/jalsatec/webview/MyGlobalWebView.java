/*
 * Shows a web page in a WebView and exposes a JavaScript bridge through which the page opens
 * native screens, reads and writes files, scans codes, takes photos and prints labels. Bridge
 * methods run off the UI thread, so those that touch views hand the work to it through
 * runOnUiThread or messageHandler, and answers reach the page as JavaScript calls carrying the
 * page's callback id. Camera, scanner and file-chooser screens report back in onActivityResult.
 * Permission answers land in onRequestPermissionsResult, which reads state saved before asking.
 * Printing goes to PrinterSearchTask, which returns through printWithChannel or printWithDevice.
 */
package com.zallania.jalsatec.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.PictureDrawable;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvovan.sdk.lmprinter.Channel;
import com.obvovan.sdk.lmprinter.MediaInfo;
import com.obvovan.sdk.lmprinter.OpenChannelError;
import com.obvovan.sdk.lmprinter.PrintError;
import com.obvovan.sdk.lmprinter.PrinterDriver;
import com.obvovan.sdk.lmprinter.PrinterDriverGenerateResult;
import com.obvovan.sdk.lmprinter.PrinterDriverGenerator;
import com.obvovan.sdk.lmprinter.PrinterSearcher;
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings;
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings;
import com.caverock.androidsvg.SVG;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Image;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.ShowPictureActivity;
import com.zallania.jalsatec.activity.noticegroup.AlertDetailsActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.activity.setting.FeedbackWebActivity;
import com.zallania.jalsatec.activity.webview.MyNFCWebViewActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.zxing.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

public class MyGlobalWebView extends BaseActivity implements printer.PrinterPermissionCallback {

	final String TAG = "MyGlobalWebView";
	/**
	 * Created in initWebView from onCreate, so it is bound to the UI thread's looper; the bridge
	 * sends it what 1 to hide the action bar and what 2 to show it with an optional new title.
	 */
	Handler messageHandler;
	View commonActionBar;

	TextView titleView;
	ImageView updateIcon;
	ImageView backButton;
	TextView errorView;
	WebView webView;
	ProgressBar progressBar;
	/**
	 * WebView media request waiting on Android permissions. It is granted at once when nothing is
	 * missing; otherwise onRequestPermissionsResult answers and clears it.
	 */
	private PermissionRequest pendingPermissionRequest;
	/**
	 * Fullscreen view the page handed over through onShowCustomView, or null when none is shown;
	 * it lives in the window, not in the layout.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	String url;
	/** The page now shown; set on the UI thread, read by the bridge on its own thread. */
	private volatile String currentPageUrl;
	/**
	 * URL the refresh icon loads again while the error view is visible; it stays empty until
	 * onReceivedError records one.
	 */
	String errorUrl = "";
	/**
	 * Follows TitleShow and TitleDismiss; while it is false, back presses are passed to the page.
	 */
	boolean titleBarShown = true;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	final int REQUEST_CODE_FILE = 1;
	final int REQUEST_CODE_SCAN = 2;
	final int REQUEST_CODE_CAMERA = 3;

	/**
	 * Geolocation answer and origin, held while the location permission prompt is open;
	 * onRequestPermissionsResult invokes the answer.
	 */
	GeolocationPermissions.Callback geoCallback;
	String geoOrigin = "";
	/**
	 * File-chooser answers for the legacy single-URI path and for the Uri[] path; each is answered
	 * once in onActivityResult and then cleared.
	 */
	ValueCallback<Uri> fileCallback;
	ValueCallback<Uri[]> filePathCallback;
	/**
	 * Set by the page through NativeGoBackResult. True sends back presses and the back button to
	 * the page's NativeGoBack; a load error resets it to false.
	 */
	boolean canGoBack = false;

	/**
	 * Codes for ActivityCompat.requestPermissions. PrinterSearchTask asks for Bluetooth with the
	 * literal 105, which lands in the PERMISSION_BLUETOOTH_REQUEST case.
	 */
	private static final int PERMISSION_MEDIA_REQUEST = 101;
	private static final int PERMISSION_WEBVIEW_REQUEST = 102;
	private static final int PERMISSION_LOCATION_REQUEST = 103;
	private static final int PERMISSION_CAMERA_REQUEST = 104;
	private static final int PERMISSION_BLUETOOTH_REQUEST = 105;

	/**
	 * Static, so the launch extra of the most recently created instance decides kiosk behaviour
	 * for every instance; back handling, key handling and the screens the bridge opens all read
	 * it.
	 */
	public static boolean kioskMode = false;
	/** Carries a web page's USB printer request on once USBBroadcastPermissionReceiver hears the user allowed the device; null while none waits. */
	public static printer.PrinterPermissionCallback printerCallback;
	/**
	 * Camera request JSON last passed to getCameraData, kept so the camera launch can be rebuilt
	 * once the permission arrives.
	 */
	String cameraDataJson = "";
	int cameraDataType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A kiosk launch allows full-sensor rotation and sets the shared account name to "kiosk";
		// an exception while reading the extra leaves kioskMode as it was.
		try {
			kioskMode = getIntent().getBooleanExtra("isKiosk", false);
			if(kioskMode) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				DebugLog.log("MyGlobalWebView","isKiosk Constants.account=" + Constants.account);
				Constants.account = "kiosk";
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		// Shared context that openImage later uses to start ShowPictureActivity.
		Constants.mContext = this;

		setContentView(R.layout.my_webview_activity);

		// findViews must run first, because initWebView reads url and uses webView, and both are
		// set there.
		findViews();

		initWebView();

		bindClickListeners();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		// Each time this screen comes forward, it clears the background unread count and posts
		// message 5 to NoticeSender's handler.
		if (NoticeSender.noticeHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.noticeHandler.sendMessage(msg);
		}

		// WebView timers are process-wide, and destroyWebView pauses them whenever an instance of
		// this screen is destroyed. Resuming here restarts them for the view now in front, for
		// example after a window opened by openNewWin closes.
		try {
			if(webView != null) {
				webView.resumeTimers();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();

		// Runs after super.onResume; when Constants.isActive is false, the screen closes at once.
		if(!Constants.isActive) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The fullscreen view sits in the window manager, so it is removed before the WebView is
		// torn down.
		removeCustomView();
		destroyWebView();
		super.onDestroy();
	}


	/**
	 * Whether the page now shown may read the file at path: the page has the scheme, host and port
	 * of the url this view was opened with, and the file lies in the app's folder, where createFile
	 * and the camera put the files they hand to the page.
	 */
	private boolean mayReadFile(String path) {
		// Only scheme, host and port are compared, so any page of the opening site passes and a
		// page on another site is refused. A null origin on either side also refuses.
		String loaded = AlertDetailsActivity.originOf(url);
		try {
			// Canonical paths resolve .. and links, so a path like <app folder>/x/../../other is
			// judged by where it really lands. The appended separator keeps a sibling folder whose
			// name only begins with the app folder's name from passing. A null path or an
			// IOException refuses.
			return path != null && loaded != null && loaded.equals(AlertDetailsActivity.originOf(currentPageUrl))
					&& new File(path).getCanonicalPath().startsWith(new File(FileUtils.getSDPath()).getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void findViews() {
		commonActionBar = findViewById(R.id.common_actionbar);
		titleView = (TextView) findViewById(R.id.tv_common_title);
		updateIcon = (ImageView) findViewById(R.id.iv_update);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		errorView = (TextView) findViewById(R.id.tv_error);
		webView = (WebView) findViewById(R.id.web_view);
		progressBar = findViewById(R.id.myProgressBar);

		// A missing url becomes the empty string, which initWebView answers with a loading-failed
		// dialog instead of a page load.
		url = getIntent().getStringExtra("url");

		if(url == null) {
			url = "";
		}
		Logger.log("lujingang","url="+url);

		// The intent title is shown until onReceivedTitle or TitleShow replaces it.
		String title = getIntent().getStringExtra("title");

		if (title == null) {
			title = "";
		}

		titleView.setText(title);
		updateIcon.setVisibility(View.VISIBLE);
		updateIcon.setImageResource(R.mipmap.update_icon);
	}


	public void bindClickListeners() {
		// Tapping the error text hides it and loads the URL the screen was opened with, not the
		// one that failed.
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				webView.loadUrl(url);
			}
		});

		// While the page claims back handling, the press goes through onBackPressed to the page.
		// Otherwise history and cache are cleared before leaving; kiosk mode only sends the task
		// to the background.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(canGoBack) {
					MyGlobalWebView.this.onBackPressed();
				}else {
					webView.clearHistory();
					webView.clearCache(true);
					if(kioskMode) {
						moveTaskToBack(true);
					}else {
						finish();
					}
				}

			}
		});

		// Refresh: while the error view shows and a failing URL was recorded, that URL is loaded
		// again; otherwise the current page is reloaded.
		updateIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView != null) {
					Logger.log("lujingang","errorUrl="+errorUrl);
					if(!errorUrl.equals("") && errorView.getVisibility() == View.VISIBLE) {
						errorView.setVisibility(View.GONE);
						webView.loadUrl(errorUrl);
					}else {
						errorView.setVisibility(View.GONE);
						webView.reload();
					}

				}
			}
		});

	}

	/**
	 * Runs a javascript: URL that gives each img present at that moment an onclick calling
	 * window.imageListener.openImage with the image's src; images added later get no handler.
	 */
	private void injectImageClickScript(WebView webView) {
		String javascript=
				"javascript:(function(){" +
						"var objs = document.getElementsByTagName(\"img\"); " +
						"for(var i=0;i<objs.length;i++) " +
						"{ objs[i].onclick=function()  { " +
						" window.imageListener.openImage(this.src);" +
						"  } }" +
						"})()";

		webView.loadUrl(javascript);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {

		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// What 1 hides the action bar. What 2 shows it and replaces the title only when a
				// non-empty one was sent.
				switch (msg.what) {
					case 1:
						try {
							if (commonActionBar != null)
								commonActionBar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					case 2:
						try {
							if (commonActionBar != null) {
								String title = msg.getData().getString("title");

								commonActionBar.setVisibility(View.VISIBLE);
								if (title != null && !title.equals("")) {
									titleView.setText("" + title);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
				super.handleMessage(msg);

			}

		};

		// A non-empty url configures the view and loads it. An empty one shows a dialog whose OK
		// button runs onBackPressed.
		if (url != null && !url.equals("")) {
			loadPage(url);
		} else {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyGlobalWebView.this);
			builder.setTitle(R.string.dialog_title);
			builder.setMessage(R.string.webview_loading_falied);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyGlobalWebView.this.onBackPressed();
				}
			});
			builder.setCancelable(true);
			builder.create().show();
		}
	}

	/**
	 * Configures the WebView, installs the bridge, the clients and the download listener, then
	 * loads url. addJavascriptInterface takes effect from the next page load, which is why the
	 * load comes last.
	 */
	public void loadPage(String url) {
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);

		// File URLs are refused; the page gets local files only as base64 through the bridge,
		// gated by mayReadFile.
		setting.setAllowFileAccess(false);

		setting.setSupportZoom(true);
		setting.setLoadWithOverviewMode(true);
		// The HTTP cache is never used, so each load fetches the page afresh.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Text zoom is pinned at 100% so the system font-size setting does not rescale the page's
		// text.
		webView.getSettings().setTextZoom(100);

		// Compatibility mode lets an https page load some http subresources, such as images,
		// instead of blocking all mixed content.
		setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		setting.setDomStorageEnabled(true);
		setting.setLoadsImagesAutomatically(true);
		setting.setDatabaseEnabled(true);

		setting.setGeolocationEnabled(true);
		// The geolocation database is kept in the app-private "database" folder.
		setting.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setPluginState(WebSettings.PluginState.ON);

		Logger.log("lujingang","addJavascriptInterface");
		// The page reaches JsBridge as window.jalsatec.
		webView.addJavascriptInterface(new JsBridge(), "jalsatec");
		// Seeded with the starting URL so mayReadFile has a value before onPageStarted first
		// fires.
		currentPageUrl = url;

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView webView, String s, Bitmap favicon) {
				// Each navigation updates the page URL that mayReadFile checks for the bridge.
				currentPageUrl = s;
				super.onPageStarted(webView, s, favicon);
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
			}

			@Override
			public void onReceivedError(WebView webView, int i, String s, String s1) {
				Logger.log("lu","onReceivedError" + s);
				try {
					// The broken page is stopped and cleared before the native error view covers
					// it; failures of either step are ignored.
					webView.stopLoading();
				}catch (Exception e) {

				}

				try {
					webView.clearView();
				}catch (Exception e) {

				}

				// Records the failing URL for the refresh icon. The view's current URL is used
				// when it is real, the starting url when the view has none, and an about:blank URL
				// leaves the previous value.
				if(webView != null && webView.getUrl() != null && !(webView.getUrl().trim().toLowerCase().equals("about:blank"))) {
					errorUrl = webView.getUrl();
				}else if(webView == null || webView.getUrl() == null){
					errorUrl = url;
				}

				// The error view is shown, and canGoBack drops so that back leaves the screen
				// instead of asking the broken page.
				errorView.setVisibility(View.VISIBLE);
				canGoBack = false;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logger.log("lu","onReceivedSslError"+error);
				// Only logs, then leaves the decision to the default handling, which cancels the
				// load.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				DebugLog.log("lujingang","shouldOverrideUrlLoading url="+url);
				// Matches "sms:" anywhere in the URL. The part before "?" becomes the SENDTO
				// target, and the text after "?" minus six characters becomes the body. For
				// example, "sms:123?body=hi" gives target "sms:123" and body "hi".
				if(url.toLowerCase().contains("sms:")) {
					int queryIndex = url.indexOf("?");
					Uri smsToUri = Uri.parse(queryIndex >= 0 ? url.substring(0, queryIndex) : url);

					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

					if (queryIndex >= 0) {
						try {
							intent.putExtra("sms_body", url.substring(queryIndex + 6));
						}catch (Exception e) {
							e.printStackTrace();
						}
					}

					// If no app takes the intent, this only logs; the link is still consumed.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

					return true;
				}else if(url.toLowerCase().startsWith("mailto:")) {
					String revEmailAddress = url.substring(7);

					if(url.indexOf("?")>7) {
						revEmailAddress = url.substring(7,url.indexOf("?"));
					}

					String[] reciver = new String[] { revEmailAddress };
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, reciver);

					if(url.indexOf("?")>7) {
						String otherParams = url.substring(url.indexOf("?")+1);

						// Several parameters are split on "&". Each piece is matched
						// case-insensitively by its cc=, subject= or body= prefix, and other
						// pieces are ignored; each cc= adds one CC address.
						if(otherParams.contains("&")) {
							List<String> ccEmailAddress = new ArrayList<String>();
							String[] tempArray = otherParams.split("&");
							int i=0;
							for(i=0 ;i < tempArray.length;i++) {
								String temp = tempArray[i];

								if(temp!=null && !temp.equals("") && temp.toLowerCase().indexOf("cc=")==0) {
									ccEmailAddress.add(Uri.decode(temp.substring(3)));
								}else if(temp!=null && !temp.equals("") && temp.toLowerCase().indexOf("subject=")==0) {
									emailIntent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(temp.substring(8)));
								}else if(temp!=null && !temp.equals("") && temp.toLowerCase().indexOf("body=")==0) {
									emailIntent.putExtra(Intent.EXTRA_TEXT, Uri.decode(temp.substring(5)));
								}
							}

							if(ccEmailAddress.size() > 0) {
								String[] ccreceiver = new String[ccEmailAddress.size()];
								for(int j=0 ; j< ccEmailAddress.size() ; j++) {
									ccreceiver[j] = ccEmailAddress.get(j);
								}

								emailIntent.putExtra(Intent.EXTRA_CC, ccreceiver); // 抄送人
							}
						}else {
							// A single parameter is matched the same way as one piece of the split
							// case.
							List<String> ccEmailAddress = new ArrayList<String>();

							String temp = otherParams;

							if(temp!=null && !temp.equals("") && temp.toLowerCase().indexOf("cc=")==0) {
								ccEmailAddress.add(Uri.decode(temp.substring(3)));
							}else if(temp!=null && !temp.equals("") && temp.toLowerCase().indexOf("subject=")==0) {
								emailIntent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(temp.substring(8)));
							}else if(temp!=null && !temp.equals("") && temp.toLowerCase().indexOf("body=")==0) {
								emailIntent.putExtra(Intent.EXTRA_TEXT, Uri.decode(temp.substring(5)));
							}

							if(ccEmailAddress.size() > 0) {
								String[] ccreceiver = new String[ccEmailAddress.size()];
								for(int j=0 ; j< ccEmailAddress.size() ; j++) {
									ccreceiver[j] = ccEmailAddress.get(j);
								}

								emailIntent.putExtra(Intent.EXTRA_CC, ccreceiver); // 抄送人
							}
						}
					}

					Logger.log("lujingang","shouldOverrideUrlLoading revEmailAddress="+revEmailAddress+" indexOf="+url.indexOf("mailto:"));
					// A chooser with an empty title lets the user pick the mail app.
					startActivity(Intent.createChooser(emailIntent, ""));

					return true;
				}else {
					// Other URLs load in this view; returning true stops WebView from also loading
					// the same URL itself.
					MyGlobalWebView.this.webView.loadUrl(url);
				}


				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onPermissionRequest(final PermissionRequest request) {
				// Kept so onRequestPermissionsResult can grant or deny it after the Android
				// prompt; the request is granted whole, never in part.
				pendingPermissionRequest = request;
				for (final String permission : request.getResources()) {
					Logger.log("lu","setWebChromeClient onPermissionRequest=" + permission);
				}
				// PermissionUtils works out which Android permissions the requested resources
				// need; when none are missing, the request is granted immediately.
				List<String> missing = PermissionUtils.missingMediaPermissions(getApplicationContext(), request);
				if (missing.isEmpty()) {
					request.grant(request.getResources());
				} else {
					ActivityCompat.requestPermissions(MyGlobalWebView.this, missing.toArray(new String[0]), PERMISSION_MEDIA_REQUEST);
				}

			}

			// handles input[type="file"] requests
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				// These openFileChooser overloads are the older entry points for file inputs. They
				// keep the single-URI callback for onActivityResult and offer any file type.
				Logger.log("lujingang","onShowFileChooser4");
				fileCallback = uploadFile;
				filePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("*/*");
				i.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(i, REQUEST_CODE_FILE);
			}

			// handles input[type="file"] requests
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				Logger.log("lujingang","onShowFileChooser1");
				// The Uri[] callback is answered in onActivityResult; returning true tells WebView
				// the chooser is being handled.
				MyGlobalWebView.this.filePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("*/*");
				i.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(i, REQUEST_CODE_FILE);
				return true;
			}

			// handles input[type="file"] requests
			public void openFileChooser(ValueCallback uploadFile, String acceptType) {
				Logger.log("lujingang","onShowFileChooser3");
				fileCallback = uploadFile;
				filePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("*/*");
				i.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(i, REQUEST_CODE_FILE);
			}


			// handles input[type="file"] requests
			public void openFileChooser(ValueCallback<Uri> uploadFile) {
				Logger.log("lujingang","onShowFileChooser2");
				fileCallback = uploadFile;
				filePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("*/*");
				i.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(i, REQUEST_CODE_FILE);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				Logger.log("lu","onGeolocationPermissionsShowPrompt1 origin="+origin);
				geoCallback = callback;
				geoOrigin = origin;
				// When fine location is already held, the origin is answered at once with retain
				// false, so WebView asks again next time; otherwise the callback waits for the
				// permission answer.
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(MyGlobalWebView.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST);
				} else {
					callback.invoke(origin, true, false);
				}

				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public View getVideoLoadingProgressView() {
				// An empty full-size frame stands in for the default video loading indicator.
				final FrameLayout layout = new FrameLayout(MyGlobalWebView.this);
				layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return layout;
			}

			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				webView.getSettings().setJavaScriptEnabled(true);

				// The progress bar shows during loading and disappears when progress reaches 100.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}

				super.onProgressChanged(webView, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				if (titleView != null && title != null && !title.trim().equals("") && !title.trim().toLowerCase().contains("http")) {
					titleView.setText(title);
				}
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Fullscreen video and similar views go into the window above the layout through
				// addCustomView.
				addCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				removeCustomView();
			}

		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String s1, String contentDisposition, String mimeType, long l) {
				// Downloads are not handled in the view; the URL is handed to the system browser.
				progressBar.setVisibility(View.GONE);
				DebugLog.log("lujingang", "onDownloadStart=" + url + "contentDisposition=" + contentDisposition + "mimeType=" + mimeType);

				Uri uri = Uri.parse(url);
				OpenIntentUtils.openSysBrowser(MyGlobalWebView.this, uri);
			}
		});

		webView.loadUrl(url);
	}

	@TargetApi(21)
	private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
		Logger.log("lujingang","onActivityResultAboveL requestCode="+requestCode+"resultCode="+resultCode);
		if (requestCode == this.REQUEST_CODE_FILE && filePathCallback != null) {
			Uri[] results = null;

// check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String dataString = data.getDataString();
					ClipData clipData = data.getClipData();

					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];

						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}

					if (dataString != null)
						results = new Uri[] { Uri.parse(dataString) };
				}
			}

			// The callback is answered once and cleared, so a later chooser result cannot reach
			// it; null still completes the request.
			filePathCallback.onReceiveValue(results);
			filePathCallback = null;
		}
	}

	// Returns a copy of the bitmap scaled to twice its width and height
	public static Bitmap upscaleBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			throw new IllegalArgumentException("Invalid original bitmap");
		}

		// The target is ARGB_8888 at double size, so 120x40 becomes 240x80. It is drawn through a
		// 2x matrix with filtering and dithering to smooth the enlarged pixels.
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap.getWidth() * 2, bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		Matrix matrix = new Matrix();
		matrix.postScale(2.0f, 2.0f);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setDither(true);
		canvas.drawBitmap(bitmap, matrix, paint);

		return scaledBitmap;
	}

	/**
	 * Methods the page sees as window.jalsatec.*. WebView calls them on its own background thread,
	 * so the methods that touch the WebView post that work to the UI thread, and several answer
	 * through page functions keyed by the callback id the page passed.
	 */
	public class JsBridge {

		@JavascriptInterface
		public void openImage(String img) {
			System.out.println(img);
			Logger.log("lujingang","openImage img="+img);
			Intent intent = new Intent();
			// Started from Constants.mContext, hence FLAG_ACTIVITY_NEW_TASK; the image's src URL
			// travels as the path extra.
			intent.setClass(Constants.mContext, ShowPictureActivity.class);
			intent.putExtra("path", img);
			intent.putExtra("isWebImage", true);
			intent.putExtra("isShowPicture", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		@JavascriptInterface
		public String getFileBase64(String path) {
			String fileBase64 = "";
			// Returns "" for a null, empty or refused path; a file that cannot be read gives null
			// from fileToBase64. The Base64.DEFAULT output contains line breaks.
			if(path != null && !path.equals("") && mayReadFile(path)) {
				fileBase64 = fileToBase64(path);
			}

			Logger.log("MyGlobalWebView","getFileBase64 path="+path+" fileBase64="+fileBase64);

			return fileBase64;
		}

		@JavascriptInterface
		public boolean logoutFromKiosk() {
			Logger.log("MyGlobalWebView","logoutFromKiosk");
			try {
				// commit, not apply, so the cleared kiosk data and restored account are on disk
				// before LoginActivity starts and reads them. The account goes back to the saved
				// kioskAccount ("kiosk" when none was saved), with an empty alias.
				SharedPreferences.Editor myedit = getSharedPreferences("kiosk", Activity.MODE_PRIVATE).edit();
				myedit.clear();
				myedit.commit();

				SharedPreferences pre = getSharedPreferences("mysettings", Activity.MODE_PRIVATE);
				String kioskAccount= pre.getString("kioskAccount", "kiosk");
				SharedPreferences.Editor myedit2 = pre.edit();
				myedit2.putString("account", kioskAccount);
				myedit2.putString("account_alias", "");
				myedit2.commit();

				Intent intent = new Intent(MyGlobalWebView.this, LoginActivity.class);
				intent.putExtra("isKiosk", kioskMode);
				startActivity(intent);
				MyGlobalWebView.this.finish();

				return true;
			} catch (Exception e) {
				// Any failure returns false to the page and leaves the screen open.
				return false;
			}
		}

		@JavascriptInterface
		public int CloseNativeWin(int type) {
			DebugLog.log("lujingang","MyWebview CloseNativeWin1 closeType="+type);

			// Type 1 sets result code 1 for the caller before closing; kiosk mode only moves the
			// task to the background.
			if (type == 1) {
				MyGlobalWebView.this.setResult(1);
			}

			if(kioskMode) {
				moveTaskToBack(true);
			}else {
				finish();
			}

			return 0;
		}

		@JavascriptInterface
		public int CloseNativeWin() {
			DebugLog.log("lujingang","MyWebview CloseNativeWin1 ");

			if(kioskMode) {
				moveTaskToBack(true);
			}else {
				finish();
			}

			return 0;
		}

		@JavascriptInterface
		public void openNewWin(String title, String url) {
			Intent intent = new Intent();
			// Opens a new instance of this screen, with its own title and url, above the current
			// one.
			intent.setClass(MyGlobalWebView.this, MyGlobalWebView.class);
			intent.putExtra("type", 16);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void openNFCWebViewWin(String title, String url) {
			Intent intent = new Intent();
			intent.setClass(MyGlobalWebView.this, MyNFCWebViewActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void TitleShow(String title) {
			DebugLog.log("lujingang","TitleShow title="+title);
			titleBarShown = true;

			// Handed to messageHandler because bridge calls arrive off the UI thread;
			// titleBarShown changes at once, so the next back press already sees it.
			if (messageHandler != null) {
				Message message = new Message();
				message.what = 2;
				message.getData().putString("title", title);
				messageHandler.sendMessage(message);
			}
		}

		@JavascriptInterface
		public void TitleDismiss() {
			DebugLog.log("lujingang","TitleDismiss");
			titleBarShown = false;

			if (messageHandler != null) {
				messageHandler.sendEmptyMessage(1);
			}
		}

		@JavascriptInterface
		public void NativeGoBackResult(boolean goBack) {
			DebugLog.log("lujingang","NativeGoBackResult"+goBack);
			// The page reports whether it will handle back itself; onBackPressed and the back
			// button read this.
			canGoBack = goBack;
		}

		@JavascriptInterface
		public void openSysBrowser(final String url) {
			try {
				// Posted to the UI thread before the browser intent is built from url.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DebugLog.log("lujingang", "assessment openSysBrowser url=" + url);
						Uri uri = Uri.parse(url);
						OpenIntentUtils.openSysBrowser(MyGlobalWebView.this, uri);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void ArticleShare(String urlTitle, String url) {
			DebugLog.log("lujingang", "ArticleShare sharedUrl=" + url);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, url);
			startActivity(Intent.createChooser(shareIntent, urlTitle));
		}

		@JavascriptInterface
		public void webViewReload(String url) {
			Logger.log("MyGlobalWebView", "webViewReload url=" + url);
			// Loads the given URL on the UI thread rather than reloading the current page, and
			// does nothing once the view is destroyed.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(webView != null) {
							webView.loadUrl(url);
						}
					}catch (Exception e) {
						Logger.log("MyGlobalWebView", "webViewReload error=" + e.toString());
						e.printStackTrace();
					}
				}
			});
		}
		@JavascriptInterface
		public void createFile(String base64File, String fileName, String callbackID) {
			DebugLog.log("lujingang", "createFile fileName=" + fileName + " callbackID=" + callbackID);

			File outputFile;
			try {
				// The file is written on the bridge thread. Success needs an existing non-empty
				// file, whose absolute path the page receives in createFileCallback and can pass
				// back to readFile or getFileBase64. Any exception reports IOExceptionError with
				// an empty path.
				outputFile = FileUtils.saveBase64ToFile(base64File, fileName);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(outputFile.exists() && outputFile.length() > 0) {
							webView.loadUrl("javascript:createFileCallback('"+callbackID+"','NoError','"+outputFile.getAbsolutePath()+"')");
						}else {
							webView.loadUrl("javascript:createFileCallback('"+callbackID+"','IOExceptionError','')");
						}
					}
				});
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:createFileCallback('"+callbackID+"','IOExceptionError','')");
					}
				});
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void readFile(String filePath, String callbackID) {
			// Reading and encoding run on LoginActivity's shared pool so the bridge thread returns
			// at once; the answer arrives later through readFileCallback.
			LoginActivity.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					// A path refused by mayReadFile is answered like a failed read, with
					// IOExceptionError.
					String base64File = mayReadFile(filePath) ? FileUtils.fileToBase64(filePath) : null;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The screen may have been destroyed while the pool worked, and
							// destroyWebView sets webView to null.
							if (webView == null) {
								return;
							}
							if(base64File != null) {
								webView.loadUrl("javascript:readFileCallback('"+callbackID+"','NoError','" + base64File+"')");
							}else {
								webView.loadUrl("javascript:readFileCallback('"+callbackID+"','IOExceptionError','')");
							}
						}
					});
				}
			});
		}

		@JavascriptInterface
		public void getCameraData(String cameraJsonData) {
			int cameraDataTypeValue = 0;
			int cameraMode = 0;
			int countDownSeconds = 0;
			String language = "";
			String localStrings = "";
			try {
				// Every key is optional, and absent keys keep 0 or the empty string. Malformed
				// JSON keeps all defaults and the camera still opens; locale is passed on as its
				// JSON text.
				JSONObject cameraObject = new JSONObject(cameraJsonData);

				if(cameraObject.has("viewfinderType")) {
					cameraDataTypeValue = cameraObject.getInt("viewfinderType");
				}

				if(cameraObject.has("cameraMode")) {
					cameraMode = cameraObject.getInt("cameraMode");
				}

				if(cameraObject.has("countdownSeconds")) {
					countDownSeconds = cameraObject.getInt("countdownSeconds");
				}

				if(cameraObject.has("language")) {
					language = cameraObject.getString("language");
				}

				if(cameraObject.has("locale")) {
					localStrings = cameraObject.getJSONObject("locale").toString();
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}

			// An empty language leaves the locale alone (see setLanguage).
			setLanguage(language);

			// Saved before the permission check so onRequestPermissionsResult can rebuild the same
			// launch if a prompt is shown.
			cameraDataJson = cameraJsonData;

			DebugLog.log("MyGlobalWebView", "getCameraData getCameraDataType="+cameraDataTypeValue+" cameraMode="+cameraMode+"countDownSeconds="+countDownSeconds+" cameraDataJson="+cameraJsonData);

			cameraDataType = cameraDataTypeValue;

			// When the check returns true, the camera starts now. Otherwise PermissionUtils is
			// given PERMISSION_CAMERA_REQUEST, and onRequestPermissionsResult starts the camera
			// after a grant. The photo path comes back in onActivityResult.
			if (PermissionUtils.checkAndApplyfPermissionActivity(MyGlobalWebView.this,
					new String[]{ Manifest.permission.CAMERA}, PERMISSION_CAMERA_REQUEST)) {
				Intent intent = new Intent();
				intent.setClass(MyGlobalWebView.this, TakePicActivity.class);
				intent.putExtra("isNeedEncryptFile", false);
				intent.putExtra("isKiosk", kioskMode);
				intent.putExtra("screenOrientationType", getScreenRotation());
				intent.putExtra("cameraMode", cameraMode);
				intent.putExtra("countDownSeconds", countDownSeconds);
				intent.putExtra("getCameraDataType", cameraDataTypeValue);
				intent.putExtra("language", language);
				intent.putExtra("localStrings", localStrings);
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		}

		@JavascriptInterface
		public String getDeviceCode() {
			String deviceCode = "";
			// Returns "" when the lookup throws.
			try {
				deviceCode = Settings.System.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
				Logger.log("MyGlobalWebView","getDeviceCode ANDROID_ID="+deviceCode);
			}catch (Exception e) {
				Logger.log("MyGlobalWebView","getDeviceCode ANDROID_ID="+e.toString());
				e.printStackTrace();
			}

			return deviceCode;
		}

		@JavascriptInterface
		public String getJalsatecBaseInfo() {
			JSONObject infoObject = new JSONObject();

			try {
				infoObject.put("deviceType", Constants.clientType);
				infoObject.put("appVersionCode", 330);
				infoObject.put("deviceModel", "" + Build.MODEL);
				infoObject.put("systemVersion", "" + Build.VERSION.SDK);

				SharedPreferences pre = getSharedPreferences("language", MODE_PRIVATE);
				String language = pre.getString("name", "");

				try {
					// The saved language preference wins; when none is saved, the language of the
					// first system locale is used.
					if(language.equals("")) {
						language = getResources().getConfiguration().getLocales().get(0).getLanguage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				infoObject.put("language", language);
			}catch (JSONException je) {
				je.printStackTrace();
			}

			return infoObject.toString();
		}

		@JavascriptInterface
		public void startScan(String lotScanJsonData) {
			int type = 0;
			int cameraMode = 0;
			String language = "";
			String localStrings = "";
			try {
				JSONObject lotScanObject = new JSONObject(lotScanJsonData);

				if(lotScanObject.has("type")) {
					type = lotScanObject.getInt("type");
				}

				if(lotScanObject.has("cameraMode")) {
					cameraMode = lotScanObject.getInt("cameraMode");
				}

				if(lotScanObject.has("language")) {
					language = lotScanObject.getString("language");
				}

				if(lotScanObject.has("locale")) {
					localStrings = lotScanObject.getJSONObject("locale").toString();
				}

			}catch (JSONException e) {
				e.printStackTrace();
			}

			setLanguage(language);

			DebugLog.log("lujingang","startScan cameraMode="+cameraMode+" type="+type+" scanJsonData="+lotScanJsonData);

			// The scanner reports in onActivityResult under REQUEST_CODE_SCAN, which passes
			// scanResult to the page's scanEnd. The JSON is parsed with the same defaults as in
			// getCameraData.
			Intent intent = new Intent(MyGlobalWebView.this, CaptureActivity.class);
			intent.putExtra("isKiosk", kioskMode);
			intent.putExtra("screenOrientationType", getScreenRotation());
			intent.putExtra("scanBarCodeType", type);
			intent.putExtra("cameraMode", cameraMode);
			intent.putExtra("isWebViewScan", true);
			intent.putExtra("localStrings", localStrings);
			intent.putExtra("language", language);
			startActivityForResult(intent, REQUEST_CODE_SCAN);
		}

		@JavascriptInterface
		public void printBrotherLabel(String printerSettingJson, String callbackID) {
			// Returns at once; the search and the print run on the shared pool and report through
			// the page's label callback.
			startPrinterSearch(printerSettingJson, callbackID);
		}

		@JavascriptInterface
		public boolean fileExist(String filePath) {
			File file = new File(filePath);

			// A path refused by mayReadFile reports false even when the file exists.
			return mayReadFile(filePath) && file.exists();
		}

		@JavascriptInterface
		public void gotoFeedback() {
			// Started on the UI thread, with the kiosk flag carried over.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent feedbackActivityIntent = new Intent(MyGlobalWebView.this, FeedbackWebActivity.class);
					feedbackActivityIntent.putExtra("isKiosk", kioskMode);
					MyGlobalWebView.this.startActivity(feedbackActivityIntent);
				}
			});
		}
	}

	public void startPrinterSearch(String printerSettingJson, String callbackID) {
		DebugLog.log("BrotherPrinter", "startScanPrinter  callBackID=" + callbackID);
		// PrinterSearchTask waits on the SDK's searches, which return their results directly, so
		// it runs on LoginActivity's shared pool rather than the bridge thread.
		LoginActivity.threadPool.execute(new PrinterSearchTask(this, printerSettingJson, callbackID));
	}

	/**
	 * Opens the channel, prints the image described by the settings JSON and closes the channel,
	 * all on the shared pool. Each outcome reaches the page's label callback through the UI thread
	 * as (callbackID, category, detail). A null channel does nothing.
	 */
	public void printWithChannel(Channel channel, String printerSettingJson, String callbackID) {
		if (channel != null) {
			LoginActivity.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					DebugLog.log("BrotherPrinter", "printerTemplate getExtraInfo=" + channel.getExtraInfo().toString());
					// openChannel returns its result directly on this pool thread.
					PrinterDriverGenerateResult result = PrinterDriverGenerator.openChannel(channel);
					// When opening fails, the page gets OpenChannelError with the SDK's error
					// code, and there is no driver to close.
					if (result.getError().getCode() != OpenChannelError.ErrorCode.NoError) {
						DebugLog.log("BrotherPrinter", "printerTemplate Error - Open Channel: " + result.getError().getCode());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (webView == null) {
									return;
								}
								webView.loadUrl("javascript:printBrotherLabelCallback('" + callbackID + "','OpenChannelError','" + result.getError().getCode() + "')");
							}
						});
						return;
					}

					PrinterDriver printerDriver = result.getDriver();
					try {
					DebugLog.log("BrotherPrinter", "printerDriver start1");
					// The ink color of the loaded media picks the default label size.
					MediaInfo.InkColor inkColor = printerDriver.getPrinterStatus().getPrinterStatus().getMediaInfo().getInkColor();
					DebugLog.log("BrotherPrinter", "inkColor=" + inkColor);
					DebugLog.log("BrotherPrinter", "printTemplate start1");

					PrintImageSettings.ScaleMode scaleMode = PrintImageSettings.ScaleMode.FitPageAspect;
					PrintImageSettings.Orientation printOrientation = PrintImageSettings.Orientation.Landscape;
					PrintImageSettings.Resolution resolution = PrintImageSettings.Resolution.High;
					QLPrintSettings.LabelSize labelSize = QLPrintSettings.LabelSize.RollW62RB;

					// Only Black ink switches to DieCutW60H86; RedAndBlack or any other color
					// keeps RollW62RB.
					if (inkColor != MediaInfo.InkColor.RedAndBlack && inkColor == MediaInfo.InkColor.Black) {
						labelSize = QLPrintSettings.LabelSize.DieCutW60H86;
					}

					String imageType = "";
					int numCopies = 1;
					boolean autoCut = true;
					String fileBase64 = "";

					try {
						// Every key is optional: autoCut defaults to true, numCopies to 1, and the
						// enums keep the defaults above. Malformed JSON keeps all defaults and
						// leaves fileBase64 empty, which ends in nullBitmapError below.
						JSONObject printerSettingObject = new JSONObject(printerSettingJson);

						autoCut = printerSettingObject.has("autoCut") ? printerSettingObject.getBoolean("autoCut") : true;
						numCopies = printerSettingObject.has("numCopies") ? printerSettingObject.getInt("numCopies") : 1;

						if (printerSettingObject.has("scaleMode")) {
							String scaleModeName = printerSettingObject.getString("scaleMode");
							try {
								// valueOf needs the exact constant name, such as "FitPageAspect";
								// any other name throws, and the default stays.
								scaleMode = PrintImageSettings.ScaleMode.valueOf(scaleModeName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (printerSettingObject.has("printOrientation")) {
							String orientationName = printerSettingObject.getString("printOrientation");
							try {
								printOrientation = PrintImageSettings.Orientation.valueOf(orientationName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (printerSettingObject.has("resolution")) {
							String resolutionName = printerSettingObject.getString("resolution");
							try {
								resolution = PrintImageSettings.Resolution.valueOf(resolutionName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						imageType = printerSettingObject.has("imageType") ? printerSettingObject.getString("imageType") : "";

						// The image itself travels inside the same JSON as base64.
						if (printerSettingObject.has("fileBase64")) {
							fileBase64 = printerSettingObject.getString("fileBase64");
						}
					} catch (JSONException e) {
						DebugLog.log("BrotherPrinter", "printerSettingObject error=" + e.toString());
						e.printStackTrace();
					}

					// imageType picks the decoder (svg, png, jpg or jpeg); any other value gives
					// null.
					Bitmap bitmap = base64ToBitmap(fileBase64, imageType);
					DebugLog.log("BrotherPrinter", "printTemplate start2 bitmap=" + (bitmap == null) + " scaleMode=" + scaleMode.name() + " labelSize=" + labelSize.name() + " resolution=" + resolution.name() + " printOrientation=" + printOrientation.name());

					// With no image, the page gets nullBitmapError and the channel is closed here,
					// since this return skips the close at the end.
					if (bitmap == null) {
						DebugLog.log("BrotherPrinter", "printTemplate nullBitmapError");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (webView == null) {
									return;
								}
								webView.loadUrl("javascript:printBrotherLabelCallback('" + callbackID + "','PrintError','nullBitmapError')");
							}
						});

						try {
							printerDriver.closeChannel();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}

					// Settings are built for the model the connected printer reports; compression,
					// halftone and work folder are fixed.
					QLPrintSettings printSettings = new QLPrintSettings(printerDriver.getPrinterStatus().getPrinterStatus().getModel());
					printSettings.setNumCopies(numCopies);
					printSettings.setLabelSize(labelSize);
					printSettings.setScaleMode(scaleMode);
					printSettings.setAutoCut(autoCut);
					printSettings.setPrintOrientation(printOrientation);
					printSettings.setResolution(resolution);
					printSettings.setCompress(PrintImageSettings.CompressMode.Tiff);
					printSettings.setHalftone(PrintImageSettings.Halftone.ErrorDiffusion);
					printSettings.setWorkPath(getFilesDir().getAbsolutePath());

					// printImage returns its result on this pool thread. The code's name, the
					// success code included, goes to the page under PrintError.
					PrintError.ErrorCode printResult = printerDriver.printImage(bitmap, printSettings).getCode();
					DebugLog.log("BrotherPrinter", "printTemplate finished printerResult=" + printResult.name() + " printOrientation=" + printOrientation.name());

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (webView == null) {
								return;
							}
							webView.loadUrl("javascript:printBrotherLabelCallback('" + callbackID + "','PrintError','" + printResult.name() + "')");
						}
					});
					} catch (Exception e) {
						// Any exception while reading status or printing reports printException.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (webView != null) {
									webView.loadUrl("javascript:printBrotherLabelCallback('" + callbackID + "','PrintError','printException')");
								}
							}
						});
					}

					// Reached after a print or a caught exception, so the channel is closed on
					// both paths.
					try {
						printerDriver.closeChannel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/** The user allowed the USB printer the search asked for (USBBroadcastPermissionReceiver): the page's print goes on to it. */
	@Override
	public void printWithDevice(String callBackID, String printerJson, UsbDevice device) {
		// Cleared first, so a later permission broadcast cannot print again through this activity.
		printerCallback = null;
		// A fresh USB search supplies the Channel; a channel matches when its info equals the
		// device name. When nothing matches, the method ends without a callback to the page.
		for (Channel channel : PrinterSearcher.startUSBSearch(this).getChannels()) {
			if (channel.getChannelInfo().equals(device.getDeviceName())) {
				printWithChannel(channel, printerJson, callBackID);
				return;
			}
		}
	}

	/** Nothing here asks for a USB printer only to connect (the search's request is a print), so there is nothing to go on with. */
	@Override
	public void connectDevice(String callBackID, UsbDevice device) {
		printerCallback = null;
		DebugLog.log("BrotherPrinter", "connectDevice callBackID=" + callBackID + " device=" + device.getDeviceName());
	}

	public void playVideo(Context context, String videoFilePath) {
		// Opens the video player for a file path with a scale-in transition; context must be an
		// Activity, or the cast below throws.
		Intent intent = new Intent(context, MyVideoViewActivity.class);
		intent.putExtra("videoPath", videoFilePath);
		context.startActivity(intent);

		((Activity) context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
	}

	private void addCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		final WindowManager manager = getWindowManager();
		// The view goes straight into the window manager as an application window covering the
		// layout; removeCustomView takes it out again.
		manager.addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION));
		setImmersiveMode(view);

		customView = view;
		customViewCallback = callback;
	}

	private void removeCustomView() {
		// Does nothing when no view is shown, which lets onDestroy call it without checking.
		if (customView == null) {
			return;
		}

		final WindowManager manager = getWindowManager();
		manager.removeViewImmediate(customView);
		customView = null;

		if (customViewCallback != null) {
			// Tells WebView the fullscreen view is gone so it can restore its normal display; the
			// callback is used once.
			customViewCallback.onCustomViewHidden();
			customViewCallback = null;
		}
	}

	private void setImmersiveMode(View view) {
		// Hides the status and navigation bars; the sticky immersive flag lets a swipe show them
		// briefly before they hide again.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	@Override
	public void onBackPressed() {
		// While the title bar is hidden or the page claims back, the page's NativeGoBack decides.
		// Otherwise a fullscreen view is closed first, and only then does the screen leave (kiosk
		// mode only moves the task to the background).
		if(webView != null && (!titleBarShown || canGoBack)) {
			webView.loadUrl("javascript:NativeGoBack()");
		}else if(webView != null) {
			if (customView != null) {
				removeCustomView();
			} else {
				webView.clearHistory();
				if(kioskMode) {
					moveTaskToBack(true);
				}else {
					finish();
				}
			}
		}else {
			if(kioskMode) {
				moveTaskToBack(true);
			}else {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.log("lujingang","onActivityResult requestCode="+requestCode+"resultCode="+resultCode+(data == null));

		// Cancel or missing data gives null, which still completes the pending chooser.
		if(requestCode == REQUEST_CODE_FILE) {
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			// The legacy single-URI callback takes precedence when both are set.
			if (fileCallback != null) {
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			} else if(filePathCallback != null) {
				Uri[] results = null;

				// check that the response is a good one
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						String dataString = data.getDataString();
						ClipData clipData = data.getClipData();

						// Multiple picks come as ClipData; a single data URI, if present, replaces
						// that list, so one picked file gives one URI.
						if (clipData != null) {
							results = new Uri[clipData.getItemCount()];

							for (int i = 0; i < clipData.getItemCount(); i++) {
								ClipData.Item item = clipData.getItemAt(i);
								results[i] = item.getUri();
							}
						}


						if (dataString != null)
							results = new Uri[]{Uri.parse(dataString)};
					}
				}

				filePathCallback.onReceiveValue(results);
				filePathCallback = null;
			}
		}else if(requestCode == REQUEST_CODE_SCAN) {
				if (data != null) {
					try {
						String scanResult = data.getStringExtra("scanResult");
						Logger.log("WebViewScan","scanResult=" + scanResult);

						// JSONObject.quote turns the result into a JavaScript string literal,
						// escaping quotes and backslashes, before scanEnd is evaluated.
						webView.evaluateJavascript("scanEnd(" + JSONObject.quote(scanResult) + ")", null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}else if(requestCode == REQUEST_CODE_CAMERA) {
			if (data != null) {
				try {
					String takePhotoPath = data.getStringExtra("path");
					String fileBase64 = "";

					if(takePhotoPath!=null && !takePhotoPath.equals("")) {
						// The photo's base64 is only logged; the page receives the path and
						// fetches the contents through the bridge's file methods.
						fileBase64 = fileToBase64(takePhotoPath);
					}

					Logger.log("MyGlobalWebView","path="+takePhotoPath+" fileBase64="+fileBase64);

					webView.loadUrl("javascript:getCameraDataCallBack('"+takePhotoPath+"')");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Black frame that never consumes touches itself: onTouchEvent returns false, so events its
	 * children do not take go back up to the parent.
	 */
	class PassThroughFrameLayout extends FrameLayout {

		public PassThroughFrameLayout(final Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			return false;
		}
	}

	public void destroyWebView() {
		try {
			if (webView != null) {

				// Loads empty content and clears history before teardown.
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				webView.clearHistory();

				// pauseTimers acts on every WebView in the process; onResume resumes the timers.
				webView.pauseTimers();
				ViewGroup parent = (ViewGroup)webView.getParent();
				// The view is detached before destroy. A missing parent throws here and is caught,
				// so destroy is not reached.
				parent.removeView(webView);

				webView.destroy();
				// null marks the view as gone; the pooled callbacks check it before calling into
				// the page.
				webView = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rasterizes a base64 SVG into a one-page PDF in the app files folder and returns its path.
	 * Returns null when the SVG does not parse or any step throws.
	 */
	public static String svgToPdf(String base64SvgStr) {
		String testPdf = null;
		try {
			// Named by the current time in milliseconds.
			testPdf = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/"+System.currentTimeMillis()+".pdf";
			SVG svg = null;
			Logger.log("BrotherPrinter","svgToBitmap1");

			try {
				InputStream stream = new ByteArrayInputStream(Base64.decode(base64SvgStr, Base64.DEFAULT));
				svg = SVG.getFromInputStream(stream);
			} catch (Exception e) {
				Logger.log("BrotherPrinter","error="+e.toString());
			}
			if (svg == null) {
				return null;
			}
			PdfWriter pdfWriter = new PdfWriter(testPdf);

			PdfDocument pdfDocument = new PdfDocument(pdfWriter);

			Document document = new Document(pdfDocument);

			Logger.log("BrotherPrinter"," svg.getDocumentHeight="+svg.getDocumentHeight()+","+svg.getDocumentWidth());
			float width = svg.getDocumentWidth();
			float height = svg.getDocumentHeight();
			// The page takes the SVG's document size in PDF units, and the image is placed at that
			// same size, filling the page.
			pdfDocument.setDefaultPageSize(new PageSize(width, height));

			// Bitmap sizes are rounded up, so a width of 100.4 becomes 101 pixels.
			int widthInt = (int) Math.ceil(width);
			int heightInt = (int) Math.ceil(height);

			Bitmap b = Bitmap.createBitmap(widthInt,heightInt, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			svg.renderToCanvas(canvas);

			// Encoded as lossless PNG bytes so iText can read the raster as an image.
			ByteArrayOutputStream os = new com.itextpdf.io.source.ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, os);

			byte[] byteArray = os.toByteArray();

			ImageData data = ImageDataFactory.create(byteArray);

			Image image = new Image(data).setWidth(width).setHeight(height);
			document.add(image);
			document.close();

			b.recycle();

		}catch (Exception e) {
			e.printStackTrace();
			testPdf = null;
		}

		return testPdf;
	}

	/**
	 * Display rotation as a Surface.ROTATION_* value from 0 to 3, or 0 without a window manager;
	 * it is passed to the camera and scanner screens.
	 */
	public int getScreenRotation() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenRotation = 0;
		if (wm != null) {
			screenRotation = wm.getDefaultDisplay().getRotation();
		}

		return screenRotation;
	}

	public static String fileToBase64(String path) {

		InputStream in = null;
		byte[] data = null;
		String base64FileStr = null;
		//读取文件字节数组
		try {

			File file = new File(path);

			in = new FileInputStream(file);
			// The whole file is read into one array sized by its length.
			data = new byte[(int) file.length()];
			in.read(data);

			// Base64.DEFAULT wraps lines. Returns null when opening or reading throws; an empty
			// file gives an empty string.
			base64FileStr = Base64.encodeToString(data, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return base64FileStr;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if(kioskMode) {
			// In kiosk mode, a back key-down only moves the task to the background and is not
			// passed on to super.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				moveTaskToBack(true);
				return false;
			}

			return super.dispatchKeyEvent(event);
		}else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void setLanguage(String selectLanguage) {

		// Runs on the UI thread. It starts from the saved "name" preference, with entry 7 of
		// Constants.languageArrays treated as entry 0.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences pre = MyGlobalWebView.this.getSharedPreferences("language", MODE_PRIVATE);
				String language = pre.getString("name", "");

				String[] languages = Constants.languageArrays;

				if (language.equals(languages[7]))
					language = languages[0];

				// The prefix before "_" picks the saved entry and the locale, case-insensitively;
				// for example, "zh_CN" saves entry 4 and switches to Locale("zh").
				if (selectLanguage.toLowerCase().startsWith("en_")) {
					language = languages[0];
					updateLocale(Locale.US);
				} else if (selectLanguage.toLowerCase().startsWith("zh_")) {
					language = languages[4];
					updateLocale(new Locale("zh"));
				} else if (selectLanguage.toLowerCase().startsWith("pt_")) {
					language = languages[6];
					updateLocale(new Locale("pt"));
				}else if (selectLanguage.toLowerCase().startsWith("es_")) {
					language = languages[2];
					updateLocale(new Locale("es"));
				}else if (selectLanguage.toLowerCase().startsWith("ja_")) {
					language = languages[5];
					updateLocale(new Locale("ja"));
				}else if (selectLanguage.toLowerCase().startsWith("fr_")) {
					language = languages[3];
					updateLocale(new Locale("fr"));
				} else if (!selectLanguage.equals("")) {
					updateLocale(Locale.ENGLISH);
				}

				// commit writes synchronously, so getJalsatecBaseInfo and later screens read the
				// new value.
				SharedPreferences.Editor pre_editor = pre.edit();
				pre_editor.putString("name", language);
				pre_editor.commit();
			}

		});
	}

	public void updateLocale(Locale locale) {

		Resources resources = getApplication().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		//获取相关配置对象
		Configuration configuration = getResources().getConfiguration();

		LocaleList localeList = new LocaleList(locale);
		// Sets the process-wide default list and updates the application's resources, so strings
		// loaded afterward use the new locale.
		LocaleList.setDefault(localeList);
		configuration.setLocales(localeList);

		resources.updateConfiguration(configuration, metrics);
	}

	public void requestPermissionOrGrant(final String origin, final String permission, final int permissionRequestID) {
		Logger.log("WebView","askForPermission inside askForPermission for" + origin + "with" + permission);
		if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
			// Both branches make the same request and differ only in their log line; the answer
			// arrives in onRequestPermissionsResult under permissionRequestID.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				Logger.log("WebView","askForPermission 2");
				ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestID);
			} else {
				Logger.log("WebView","askForPermission 3");
				ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestID);
			}
		} else {
			Logger.log("WebView","askForPermission 4");
			// With the permission already held, the pending WebView request is granted once every
			// permission it needs is present.
			if (PermissionUtils.missingMediaPermissions(getApplicationContext(), pendingPermissionRequest).isEmpty()) {
				pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
				pendingPermissionRequest = null;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		Logger.log("lu","onRequestPermissionsResult grantResults=" + grantResults);

		switch (requestCode) {
			case PERMISSION_MEDIA_REQUEST:
			case PERMISSION_WEBVIEW_REQUEST: {
				// Media and WebView answers both settle pendingPermissionRequest; with none
				// pending, they are ignored.
				if (pendingPermissionRequest == null) {
					break;
				}
				// An empty grantResults, as when the prompt was interrupted, leaves the request
				// pending. Otherwise it is granted only if every needed permission is now held,
				// else denied, and cleared either way.
				if (grantResults.length > 0 && PermissionUtils.missingMediaPermissions(getApplicationContext(), pendingPermissionRequest).isEmpty()) {
					Logger.log("WebView","askForPermission 6");
					pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
					pendingPermissionRequest = null;
				} else if (grantResults.length > 0) {
					pendingPermissionRequest.deny();
					pendingPermissionRequest = null;
				}
				break;
			}

			case PERMISSION_LOCATION_REQUEST: {
				try {
					if (geoCallback != null) {
						// Granted only when the first result is PERMISSION_GRANTED; retain false
						// keeps WebView from remembering the answer.
						boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
						geoCallback.invoke(geoOrigin, granted, false);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			case PERMISSION_CAMERA_REQUEST: {
				try {
					boolean permissionGranted = true;

					// Counts as granted only when every result is granted.
					for (int i = 0; i < grantResults.length; i++) {
						if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							permissionGranted = false;
						}
					}

					if (!permissionGranted) {
						// After a denial, no rationale usually means the user chose not to be
						// asked again, so the dialog offers the app's system settings page; when a
						// rationale applies, nothing is shown.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyGlobalWebView.this);

							if (!ActivityCompat.shouldShowRequestPermissionRationale(MyGlobalWebView.this, Manifest.permission.CAMERA)) {
								builder.setMessage(R.string.permission_request_info2);
							}

							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.open_gps_button, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										Logger.log("lu","startActivity 1");

										Intent intent = new Intent();
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

										Uri uri = Uri.fromParts("package", getPackageName(), null);

										intent.setData(uri);
										startActivity(intent);
										Logger.log("lu","startActivity 2");
									} catch (Exception e) {
										Logger.log("lu","startActivity error="+e.toString());
										e.printStackTrace();
									}

									dialog.dismiss();
								}
							});

							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

							builder.create().show();
						}
					} else {
						String localStrings = "";
						int cameraDataTypeValue = 0;
						int cameraMode = 0;
						int countDownSeconds = 0;
						String language ="";
						try {
							// Rebuilds the launch getCameraData prepared, from the saved
							// cameraDataJson, with the same defaults.
							JSONObject cameraObject = new JSONObject(cameraDataJson);

							if(cameraObject.has("viewfinderType")) {
								cameraDataTypeValue = cameraObject.getInt("viewfinderType");
							}

							if(cameraObject.has("cameraMode")) {
								cameraMode = cameraObject.getInt("cameraMode");
							}

							if(cameraObject.has("countdownSeconds")) {
								countDownSeconds = cameraObject.getInt("countdownSeconds");
							}

							if(cameraObject.has("language")) {
								language = cameraObject.getString("language");
							}

							if(cameraObject.has("locale")) {
								localStrings = cameraObject.getJSONObject("locale").toString();
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}

						setLanguage(language);

						DebugLog.log("MyGlobalWebView", "getCameraData getCameraDataType="+cameraDataTypeValue+" cameraMode="+cameraMode+"countDownSeconds="+countDownSeconds+" cameraDataJson="+cameraDataJson);

						cameraDataType = cameraDataTypeValue;

						Intent intent = new Intent();
						intent.setClass(MyGlobalWebView.this, TakePicActivity.class);
						intent.putExtra("isNeedEncryptFile", false);
						intent.putExtra("isKiosk", kioskMode);
						intent.putExtra("screenOrientationType", getScreenRotation());
						intent.putExtra("cameraMode", cameraMode);
						intent.putExtra("countDownSeconds", countDownSeconds);
						intent.putExtra("getCameraDataType", cameraDataTypeValue);
						intent.putExtra("language", language);
						intent.putExtra("localStrings", localStrings);
						startActivityForResult(intent, REQUEST_CODE_CAMERA);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			case PERMISSION_BLUETOOTH_REQUEST: {
				// Only logged: the search that asked has already gone on without Bluetooth, so the
				// grant serves later print requests.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					DebugLog.log("MyGlobalWebView","MY_PERMISSIONS_REQUEST_BROTHER_PRINTER_BLUETOOTH get permission");
				}else{
					DebugLog.log("MyGlobalWebView","MY_PERMISSIONS_REQUEST_BROTHER_PRINTER_BLUETOOTH not get permission");
				}
				break;
			}
		}
	}

	/**
	 * Decodes a base64 image into a Bitmap for printing, with imageType matched exactly and
	 * case-sensitively. Any other type, a parse failure or an exception gives null.
	 */
	public Bitmap base64ToBitmap(String base64File, String imageType) {
		DebugLog.log("BrotherPrinter","base64ToBitmap imageType="+imageType);

		try {
			if (imageType.equals("svg")) {
				SVG svg = null;
				try {
					InputStream stream = new ByteArrayInputStream(Base64.decode(base64File, Base64.DEFAULT));
					svg = SVG.getFromInputStream(stream);
					stream.close();
				} catch (Exception e) {
					Logger.log("BrotherPrinter","error="+e.toString());
				}
				if (svg == null) {
					return null;
				}
				// The SVG is recorded into a Picture and drawn at its intrinsic size, so the
				// bitmap matches the SVG's own width and height.
				PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());

				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				Logger.log("BrotherPrinter","width="+width+"height="+height);
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
				DebugLog.log("BrotherPrinter","width="+bitmap.getWidth()+"height="+bitmap.getHeight()+" imageType="+imageType);
				return bitmap;
			} else if (imageType.equals("png") || imageType.equals("jpg") || imageType.equals("jpeg")) {
				InputStream stream = new ByteArrayInputStream(Base64.decode(base64File, Base64.DEFAULT));
				// Data that BitmapFactory cannot decode also leads to null.
				Bitmap bitmap= BitmapFactory.decodeStream(stream);
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				DebugLog.log("BrotherPrinter","width="+bitmap.getWidth()+"height="+bitmap.getHeight()+" imageType="+imageType);
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("BrotherPrinter","base64ToBitmap error =" + e.toString() + " imageType="+imageType);
		}

		return null;
	}

}
