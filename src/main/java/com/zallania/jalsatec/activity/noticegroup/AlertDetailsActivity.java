/*
 * Shows one alert's detail page in a WebView and connects it to phone features. onCreate builds
 * the page URL from intent extras and session values in Constants, and configureAndLoadUrl records
 * that URL's origin as allowedOrigin before loading it. The WebViewClient keeps every link inside
 * the view except sms: and mailto: links, which become SMS and email intents. The WebChromeClient
 * routes file picks, camera, microphone and location requests and fullscreen video through Android
 * prompts and this activity's callbacks. Page script reaches native actions through JsBridge; the
 * bridge and the media and location prompts act only when the page's origin matches allowedOrigin.
 * Pending callbacks stay in fields until onActivityResult or onRequestPermissionsResult completes
 * them, and onDestroy removes the custom view and then the WebView.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.handler.NetworkStateDetector;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

/**
 * Views and the handler are found or built in setupAlertPage and initActionBar, so they stay null
 * until onCreate has run; the callbacks and the bridge read them later.
 */
public class AlertDetailsActivity extends BaseActivity {
	TextView errorTextView, sendTextView;
	RelativeLayout errorView;
	TextView retryTextView;
	ProgressBar progressBar;// 顶部进度条
	ImageView backButton;
	WebView webView;
	View actionBarView;

	/**
	 * Taken from the alert_state extra in onCreate, falling back to defaultState (1); it goes into
	 * the page query and picks the title in initActionBar.
	 */
	int alertState = 1;
	final int defaultState = 1;

	ContentDialog progressDialog;
	/**
	 * Built in setupAlertPage and set to null by CloseNativeWin, after which TitleDismiss posts
	 * nothing.
	 */
	WebHandler webHandler;

	/**
	 * Origin of the URL given to configureAndLoadUrl. It is null when that URL has no scheme or
	 * host, and then isAllowedOrigin is false for every page.
	 */
	private String allowedOrigin;
	/**
	 * Written on the UI thread by onPageStarted and read by JsBridge methods, which the WebView
	 * calls on its own background thread; volatile makes the newest value visible there.
	 */
	private volatile String currentPageUrl;

	public static String originOf(String url) {
		if (url == null) {
			return null;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return null;
		}
		String origin = scheme.toLowerCase() + "://" + host.toLowerCase();
		return uri.getPort() != -1 ? origin + ":" + uri.getPort() : origin;
	}

	/**
	 * Compares whole origin strings, so a different port, scheme or subdomain fails. A null
	 * allowedOrigin or a URL with no host always gives false.
	 */
	private boolean isAllowedOrigin(String url) {
		return allowedOrigin != null && allowedOrigin.equals(originOf(url));
	}

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity alive. It is built on the UI thread in setupAlertPage and so runs its messages
	 * there, which lets the bridge thread hand view work to it.
	 */
	@SuppressLint("HandlerLeak")
	static class WebHandler extends Handler {
		private final WeakReference<AlertDetailsActivity> activityRef;
		String url = "";

		WebHandler(AlertDetailsActivity activity, String revUrl) {
			activityRef = new WeakReference<>(activity);
			url = revUrl;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AlertDetailsActivity activity = activityRef.get();
			// Drops messages that arrive after the activity is collected or is finishing, when its
			// views may be gone.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				// What 1 reloads the URL given at construction; any exception from loadUrl is
				// ignored.
				case 1:
					try {
						if (activity.webView != null && url != null) {
							activity.webView.loadUrl(url);
						}
					} catch (Exception e) {
					}
					break;
				// What 2, sent by TitleDismiss, hides the whole action bar.
				case 2:
					if (activity.actionBarView != null) {
						activity.actionBarView.setVisibility(View.GONE);
					}
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			// When Constants.isChromeBook is set, the window keeps the screen on while this
			// activity is shown.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_alert_details);
		// Published as the shared context in Constants; onResume sets it again when this activity
		// comes back to the front.
		Constants.mContext = this;

		// Missing extras default to 0 for both ids and 1 for the state. All are added to the query
		// together with the session's user number, client type and token from Constants and the
		// language suffix.
		long alertId = getIntent().getLongExtra("alert_id", 0);
		long groupId = getIntent().getLongExtra("group_id", 0);
		alertState = getIntent().getIntExtra("alert_state", defaultState);
		String paras = "?alert_state=" + alertState + "&group_id=" + groupId + "&alert_id=" + alertId + "&user_id=" + Constants.shortNum + "&resource_id=" + (int) Constants.clientType + "&token=" + Constants.online_token + "&titleDismiss=1" + AppLanguageUtils.getMyLanguage();
		String mainUrl = Constants.alert_details_api_main_url + paras;
		// setupAlertPage runs first because it needs the content view set above; initActionBar
		// then reads the alertState already taken from the intent.
		setupAlertPage(mainUrl);
		initActionBar();
	}

	/**
	 * Shows the back button and hides the send button on the shared action bar. Back goes through
	 * onBackPressed, so a fullscreen video closes before the activity does.
	 */
	public void initActionBar() {
		actionBarView = findViewById(R.id.common_actionbar);
		TextView title = actionBarView.findViewById(R.id.tv_common_title);
		backButton = actionBarView.findViewById(R.id.back_btn);
		sendTextView = actionBarView.findViewById(R.id.tv_send);
		backButton.setVisibility(View.VISIBLE);
		sendTextView.setVisibility(View.GONE);
		// A state equal to 1 gets the first title string; any other state gets the second.
		if (alertState == defaultState) {
			title.setText(R.string.AlertDetailsActivity_str1);
		} else {
			title.setText(R.string.AlertDetailsActivity_str2);
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setupAlertPage(String url) {
		errorTextView = findViewById(R.id.tv_error);
		errorView = findViewById(R.id.error_view);
		retryTextView = findViewById(R.id.tv_retry);
		webView = findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		// No-cache mode, set here and again in configureAndLoadUrl, makes every load go to the
		// network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		progressBar = findViewById(R.id.myProgressBar);

		DebugLog.log("lujingang", "rosterEventClick url=" + url);
		// A null or empty URL shows a one-button dialog whose OK closes the activity through
		// onBackPressed.
		if (url != null && !url.equals("")) {
			configureAndLoadUrl(url);
		} else {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setTitleRes(R.string.dialog_title);
			builder.setMessageRes(R.string.webview_loading_falied);
			builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			});
			builder.setNegativeHidden(true);
			builder.buildAlertDialog().show();
		}
		// A network type of 0 or below counts as offline, so the error panel shows the no-network
		// text right away.
		if (new NetworkStateDetector().detectNetworkType(this) <= 0) {
			errorView.setVisibility(View.VISIBLE);
			errorTextView.setText(R.string.feedback_web_str3);
		}


		// Built here on the UI thread so that its messages are handled on that thread.
		webHandler = new WebHandler(this, url);
		configureAndLoadUrl(url);
	}

	@SuppressLint({"SetJavaScriptEnabled", "SuspiciousIndentation", "QueryPermissionsNeeded"})
	public void configureAndLoadUrl(String url) {
		// Recorded before loading, so every later origin check compares against this URL and not
		// against pages the user moves to.
		allowedOrigin = originOf(url);
		WebSettings settings = webView.getSettings();
		// Script runs with file access off; the page gets DOM storage, a database, geolocation
		// backed by a private app directory, and may open windows.
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(false);
		settings.setSupportZoom(false);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setTextZoom(100);

		settings.setDomStorageEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDatabaseEnabled(true);
		settings.setGeolocationEnabled(true);
		String systemLocaldir = getApplicationContext().getDir("database", MODE_PRIVATE).getPath();//设置定位数据库路径
		settings.setGeolocationDatabasePath(systemLocaldir);  //设置定位缓存路径

		settings.setJavaScriptCanOpenWindowsAutomatically(true); ///支持javascript调用window.open
		settings.setPluginState(WebSettings.PluginState.ON); //支持plugin
		// Gives page script a new JsBridge. Each bridge method checks currentPageUrl itself,
		// because the object is reachable from whatever page the view loads.
		webView.addJavascriptInterface(new JsBridge(), "jalsatec"); //js调用native define

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start updates the URL the bridge checks, including about:blank after
				// an error. That page has no host, so the bridge does nothing while it is shown.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				try {
					view.stopLoading();
				} catch (Exception e) {
				}
				try {
					view.clearView();
				} catch (Exception e) {
				}
				view.loadUrl("about:blank");
				if (new NetworkStateDetector().detectNetworkType(AlertDetailsActivity.this) <= 0) {
					errorView.setVisibility(View.VISIBLE);
					errorTextView.setText(R.string.feedback_web_str3);
				} else {
					errorView.setVisibility(View.VISIBLE);
					errorTextView.setText(R.string.feedback_web_str1);
				}
			}

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Logger.log("lujingang", "shouldOverrideUrlLoading url=" + url);
				// Matches sms: anywhere in the URL, ignoring case. The part before ? becomes the
				// SENDTO target, and the body starts six characters past ?, which fits the form
				// ?body=. For sms:123?body=Hi the ? is at 7, so the target is sms:123 and the body
				// starts at 13, giving Hi.
				if (url.toLowerCase().contains("sms:")) {
					int queryIndex = url.indexOf("?");
					Uri smsToUri = Uri.parse(queryIndex >= 0 ? url.substring(0, queryIndex) : url);
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					String smsBody = "";
					try {
						if (queryIndex >= 0) {
							smsBody = url.substring(queryIndex + 6);
							intent.putExtra("sms_body", smsBody);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// A missing SMS app is only logged; returning true consumes the link either
					// way.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}

				if (url.toLowerCase().startsWith("mailto:")) {
					String revEmailAddress = url.substring(7);
					if (url.indexOf("?") > 7) {
						revEmailAddress = url.substring(7, url.indexOf("?"));// address between "mailto:" and "?"
					}
					String subject = "";
					String body = "";
					List<String> cc = new ArrayList<String>();
					String[] address = {revEmailAddress};
					Intent data = new Intent(Intent.ACTION_SEND);
					data.setType("plain/text");
					data.putExtra(Intent.EXTRA_EMAIL, address);

					// The query is split on & only when an & is present; otherwise the whole query
					// is tested as one cc=, subject= or body= pair. Prefixes match regardless of
					// case, and their lengths 3, 8 and 5 are cut off. A later subject or body
					// overwrites an earlier one, while every cc= entry is kept.
					if (url.indexOf("?") > 7) {
						String values = url.substring(url.indexOf("?") + 1);
						if (values.contains("&")) {
							String temp[] = values.split("&");
							for (int i = 0; i < temp.length; i++) {
								String tempStr = temp[i];
								if (tempStr != null && !tempStr.equals("") && tempStr.toLowerCase().indexOf("cc=") == 0) {
									cc.add(Uri.decode(tempStr.substring(3)));
								} else {
									if (tempStr != null && !tempStr.equals("") && tempStr.toLowerCase().indexOf("subject=") == 0) {
										subject = Uri.decode(tempStr.substring(8));
										data.putExtra(Intent.EXTRA_SUBJECT, subject);
									} else {
										if (tempStr != null && !tempStr.equals("") && tempStr.toLowerCase().indexOf("body=") == 0) {
											body = Uri.decode(tempStr.substring(5));
											data.putExtra(Intent.EXTRA_TEXT, body);
										}
									}
								}
							}
							// EXTRA_CC needs a String array, so the collected list is copied into
							// one; no CC extra is added when the list is empty.
							if (cc.size() > 0) {

								String[] address_cc = new String[cc.size()];
								for (int i = 0; i < cc.size(); i++) {
									address_cc[i] = cc.get(i);
								}
								data.putExtra(Intent.EXTRA_CC, address_cc);
							}

						} else {
							if (!values.equals("") && values.toLowerCase().indexOf("cc=") == 0) {
								cc.add(Uri.decode(values.substring(3)));
							} else {
								if (!values.equals("") && values.toLowerCase().indexOf("subject=") == 0) {
									subject = Uri.decode(values.substring(8));
									data.putExtra(Intent.EXTRA_SUBJECT, subject);
								} else {
									if (!values.equals("") && values.toLowerCase().indexOf("body=") == 0) {
										body = Uri.decode(values.substring(5));
										data.putExtra(Intent.EXTRA_TEXT, body);
									}
								}
							}
							if (cc.size() > 0) {

								String[] address_cc = new String[cc.size()];
								for (int i = 0; i < cc.size(); i++) {
									address_cc[i] = cc.get(i);
								}
								data.putExtra(Intent.EXTRA_CC, address_cc);
							}
						}

					}
					Logger.log("lujingang", "shouldOverrideUrlLoading revEmailAddress=" + revEmailAddress + " indexOf=" + url.indexOf("mailto:"));

					// The chooser lets the user pick a mail app; the link itself never loads in
					// the WebView.
					startActivity(Intent.createChooser(data, ""));
					return true;
				}

				// Every other URL, of any scheme, loads in this same WebView, and returning true
				// stops the WebView from handling it on its own.
				webView.loadUrl(url); //添加代码后，在webview中加载连接时由系统调用
				return true;
			}
		});

		// Downloads are not saved here: the progress bar is hidden and the URL is handed to the
		// system browser through OpenIntentUtils.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				progressBar.setVisibility(View.GONE);
				DebugLog.log("lujingang", "onDownloadStart=" + url + "contentDisposition=" + contentDisposition + "mimeType=" + mimetype);
				Uri uri = Uri.parse(url);
				OpenIntentUtils.openSysBrowser(AlertDetailsActivity.this, uri);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {


			//扩展浏览器上传文件
			public void openFileChooser(ValueCallback uploadFile, String acceptType) {
				// These openFileChooser overloads have no @Override and store the single-Uri
				// callback. Like onShowFileChooser they open a picker for any openable file with
				// request code 1, and onActivityResult then picks the route by which callback
				// field is set.
				Logger.log("lujingang", "onShowFileChooser3");
				AlertDetailsActivity.this.fileUploadCallback = uploadFile;
				fileUploadCallbackArray = fileUploadCallbackArray;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				Logger.log("lujingang", "onShowFileChooser2");
				AlertDetailsActivity.this.fileUploadCallback = uploadMsg;
				fileUploadCallbackArray = fileUploadCallbackArray;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				Logger.log("lujingang", "onShowFileChooser4");
				AlertDetailsActivity.this.fileUploadCallback = uploadFile;
				fileUploadCallbackArray = fileUploadCallbackArray;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				Logger.log("lujingang", "onShowFileChooser1");
				AlertDetailsActivity.this.fileUploadCallbackArray = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
				return true;
			}

			@Override
			public View getVideoLoadingProgressView() {//视频加载时进程loading
				// A full-size empty frame stands in while a video loads.
				FrameLayout frameLayout = new FrameLayout(AlertDetailsActivity.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				frameLayout.setLayoutParams(layoutParams);
				return frameLayout;
			}

			@Override
			public void onHideCustomView() {//退出全屏视频
				// Takes away the fullscreen window added by onShowCustomView; does nothing when
				// none is shown.
				AlertDetailsActivity.this.removeCustomView();
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onPermissionRequest(PermissionRequest request) {//允许webview对网页占用相机，录音请求授权
				// Requests from any origin other than allowedOrigin are denied at once. Otherwise
				// the request is parked, and each audio or video resource asks for its Android
				// permission; other resource kinds get no prompt.
				if (!isAllowedOrigin(request.getOrigin() == null ? null : request.getOrigin().toString())) {
					request.deny();
					return;
				}
				AlertDetailsActivity.this.pendingPermissionRequest = request;
				// Suppose both microphone and camera are held and PermissionUtils reports nothing
				// missing: the first pass grants the whole request and clears the pending field,
				// so the second pass does nothing. If the helper still reports something missing,
				// the request stays pending while the camera prompt runs, and
				// onRequestPermissionsResult settles it.
				for (String perm : request.getResources()) {
					Logger.log("lu", "setWebChromeClient onPermissionRequest=" + perm);
					switch (perm) {
						case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
							AlertDetailsActivity.this.askForPermission(request.getOrigin().toString(), android.Manifest.permission.RECORD_AUDIO, MEDIA_PERMISSION_REQUEST);
							break;
						case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
							AlertDetailsActivity.this.askForPermission(request.getOrigin().toString(), android.Manifest.permission.CAMERA, MEDIA_PERMISSION_REQUEST);
							break;
					}
				}
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {//全屏播放视频
				AlertDetailsActivity.this.addCustomView(view, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				view.getSettings().setJavaScriptEnabled(true);

				// Progress 100 hides the bar; any lower value shows the bar at that value.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {//定位权限请求
				Logger.log("lu", "onGeolocationPermissionsShowPrompt1 origin=" + origin);
				// Other origins are refused without a prompt. The callback and origin are kept in
				// fields because, when fine location is not yet held, the answer comes later in
				// onRequestPermissionsResult; if it is held, the origin is allowed at once. The
				// final false means the WebView does not remember the choice.
				if (!isAllowedOrigin(origin)) {
					callback.invoke(origin, false, false);
					return;
				}
				AlertDetailsActivity.this.geolocationCallback = callback;
				AlertDetailsActivity.this.geolocationOrigin = origin;
				int hasFineLocationPerm = ContextCompat.checkSelfPermission(AlertDetailsActivity.this.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
				if (hasFineLocationPerm != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(AlertDetailsActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
				} else {
					callback.invoke(origin, true, false);
				}

				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		webView.loadUrl(url);

		// Retry hides the error panel, reloads the URL this method was given rather than the last
		// page shown, and shows the offline text again if there is still no network.
		retryTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				webView.loadUrl(url);
				if (new NetworkStateDetector().detectNetworkType(AlertDetailsActivity.this) <= 0) {
					errorView.setVisibility(View.VISIBLE);
					errorTextView.setText(R.string.feedback_web_str3);
				}
			}
		});
	}


	/**
	 * These methods are reachable from page script as window.jalsatec. Each one first checks that
	 * the page now shown has the allowed origin and otherwise does nothing; CloseNativeWin returns
	 * 0 either way.
	 */
	public class JsBridge {// js 交互封装

		@JavascriptInterface
		public void openNewWin(String title, String url) {
			if (!isAllowedOrigin(currentPageUrl)) {
				return;
			}
			Intent newWindowIntent = new Intent();
			newWindowIntent.setClass(AlertDetailsActivity.this, MyWebView.class);
			// Passes the page-supplied title and URL to MyWebView along with a fixed type extra.
			newWindowIntent.putExtra("type", 16);
			newWindowIntent.putExtra("title", title);
			newWindowIntent.putExtra("url", url);
			startActivity(newWindowIntent);
		}

		@JavascriptInterface
		public int CloseNativeWin() {
			if (!isAllowedOrigin(currentPageUrl)) {
				return 0;
			}
			DebugLog.log("lujingang", "assessment CloseNativeWin1");
			// Clearing webHandler makes later TitleDismiss calls do nothing.
			// ChatActivity.checkInPending is reset before finishing, as onBackPressed also does.
			webHandler = null;
			ChatActivity.checkInPending = false;
			finish();
			Logger.log("lujingang", "CloseNativeWin2");
			return 0;
		}

		@JavascriptInterface
		public void TitleDismiss() {
			DebugLog.log("lujingang", "TitleDismiss");
			if (!isAllowedOrigin(currentPageUrl)) {
				return;
			}
			// Hiding the action bar touches views, so it is posted to webHandler, which runs on
			// the UI thread; it is skipped when CloseNativeWin has already cleared the handler.
			if (webHandler != null) {
				webHandler.sendEmptyMessage(2);
			}
		}

		@JavascriptInterface
		public void openSysBrowser(final String url) {
			if (!isAllowedOrigin(currentPageUrl)) {
				return;
			}
			// Parsing and launching run on the UI thread, and any exception is only printed.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						DebugLog.log("lujingang", "assessment openSysBrowser url=" + url);
						Uri uri = Uri.parse(url);
						OpenIntentUtils.openSysBrowser(AlertDetailsActivity.this, uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@JavascriptInterface
		public void ArticleShare(String msgTitle, String sharedUrl) {
			DebugLog.log("lujingang", "ArticleShare sharedUrl=" + sharedUrl);
			if (!isAllowedOrigin(currentPageUrl)) {
				return;
			}
			// Shares the URL as plain text through a chooser titled with msgTitle.
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, sharedUrl);
			startActivity(Intent.createChooser(shareIntent, msgTitle));
		}
	}

	/**
	 * Request codes 101 to 103 let onRequestPermissionsResult tell media prompts from the location
	 * prompt; 102 is handled the same way as 101.
	 */
	private static final int MEDIA_PERMISSION_REQUEST = 101;//媒体授权请求码
	private static final int SECONDARY_PERMISSION_REQUEST = 102;//二次媒体授权请求码
	private static final int LOCATION_PERMISSION_REQUEST = 103;//位置授权请求码
	/**
	 * The one WebView permission request awaiting an answer. A newer request replaces it, and it
	 * is cleared once it has been granted or denied.
	 */
	private PermissionRequest pendingPermissionRequest; //等待授权PermissionRequest
	/**
	 * The fullscreen video view while one is shown, otherwise null; onBackPressed and onDestroy
	 * test it.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.log("lujingang", "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode + (data == null));
		// Code 1 is the file picker. A cancel or missing data gives null, which is still delivered
		// to the waiting callback. When both callback fields are set, the single-Uri one is
		// served.
		if (requestCode == 1) {
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			if (fileUploadCallback != null) {
				fileUploadCallback.onReceiveValue(result);
				fileUploadCallback = null;
			} else if (fileUploadCallbackArray != null) {
				handleFileChooserResultLollipop(requestCode, resultCode, data);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResultLollipop(int requestCode, int resultCode, Intent data) {
		Logger.log("lujingang", "onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);
		// A cancelled pick or missing data leaves results null, and that null is what the callback
		// receives.
		if (requestCode == 1) {
			Uri[] results = null;

			if (fileUploadCallbackArray == null) {
				return;
			}

			// Check that the response is a good one
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String dataString = data.getDataString();
					ClipData clipData = data.getClipData();
					// Several picks arrive as ClipData items, one Uri each. When a data string is
					// also present, it replaces them with a one-element array parsed from
					// getDataString.
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							Uri uri = item.getUri();
							results[i] = uri;
						}
					}
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}

			// The field is cleared after delivery so that a later result does not reach a used
			// callback.
			fileUploadCallbackArray.onReceiveValue(results);
			fileUploadCallbackArray = null;
		}
	}

	/**
	 * When every permission the pending request needs is already held, the whole request is
	 * granted once. When Android asks for a rationale, no prompt is shown and the pending request
	 * is denied.
	 */
	public void askForPermission(String origin, String permission, int requestCode) {
		Logger.log("WebView", "askForPermission inside askForPermission for" + origin + "with" + permission);
		int permissionCheck = ContextCompat.checkSelfPermission(this.getApplicationContext(),
				permission);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			boolean shouldProvideRationale =
					ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

			if (shouldProvideRationale) {
				Logger.log("WebView", "askForPermission 2");
				if (this.pendingPermissionRequest != null) {
					this.pendingPermissionRequest.deny();
					this.pendingPermissionRequest = null;
				}
			} else {
				Logger.log("WebView", "askForPermission 3");
				// The answer comes back in onRequestPermissionsResult under the code passed in,
				// which is MEDIA_PERMISSION_REQUEST when the call comes from onPermissionRequest.
				ActivityCompat.requestPermissions(this,
						new String[]{permission},
						requestCode);
			}
		} else {
			Logger.log("WebView", "askForPermission 4");
			if (this.pendingPermissionRequest != null && PermissionUtils.missingMediaPermissions(getApplicationContext(), this.pendingPermissionRequest).isEmpty()) {
				this.pendingPermissionRequest.grant(this.pendingPermissionRequest.getResources());
				this.pendingPermissionRequest = null;
			}
		}
	}

	/**
	 * The array form is set by onShowFileChooser and the single form by the openFileChooser
	 * overloads; each is cleared after its result is delivered.
	 */
	ValueCallback<Uri[]> fileUploadCallbackArray;
	ValueCallback<Uri> fileUploadCallback;
	/**
	 * Kept from onGeolocationPermissionsShowPrompt until the location prompt is answered.
	 */
	GeolocationPermissions.Callback geolocationCallback;
	String geolocationOrigin = "";

	@Override
	public void onRequestPermissionsResult(int requestCode,
												  String permissions[], int[] grantResults) {
		Logger.log("lu", "onRequestPermissionsResult grantResults=" + grantResults);
		// For the media codes only the first result is checked, and the pending request is
		// denied when it was refused. An empty result (a cancelled request) leaves it pending.
		switch (requestCode) {
			case MEDIA_PERMISSION_REQUEST:
			case SECONDARY_PERMISSION_REQUEST:
				if (this.pendingPermissionRequest == null || grantResults.length == 0) {
					return;
				}
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.missingMediaPermissions(getApplicationContext(), this.pendingPermissionRequest).isEmpty()) {
					Logger.log("WebView", "askForPermission 6");
					this.pendingPermissionRequest.grant(this.pendingPermissionRequest.getResources());
				} else {
					this.pendingPermissionRequest.deny();
				}
				this.pendingPermissionRequest = null;
				return;
			case LOCATION_PERMISSION_REQUEST:
				// An empty or refused result denies location, and the final false again stops the
				// WebView from remembering the answer; exceptions from the callback are only
				// printed.
				try {
					if (this.geolocationCallback != null) {
						boolean granted = grantResults.length > 0
								&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
						this.geolocationCallback.invoke(geolocationOrigin, granted, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
		}
	}

	private void hideSystemUi(View decorView) {
		// Immersive flags let the fullscreen video window hide the status and navigation bars.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}

	private void removeCustomView() {
		if (this.customView == null) {
			return;
		}

		// removeViewImmediate takes the window away at once; the null check above makes repeat
		// calls from onBackPressed, onHideCustomView and onDestroy do nothing.
		getWindowManager().removeViewImmediate(this.customView);
		this.customView = null;
	}

	private void addCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// The video view becomes its own application window over the activity. Its callback is
		// kept so that onDestroy can tell the WebView the view is gone.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION);
		getWindowManager().addView(view, params);
		this.hideSystemUi(view);
		this.customView = view;
		this.customViewCallback = callback;
	}

	@Override
	public void onBackPressed() {
		// Back first leaves fullscreen video; only when none is shown does it reset
		// ChatActivity.checkInPending and finish.
		if (this.customView != null) {
			this.removeCustomView();
		} else {
			ChatActivity.checkInPending = false;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The callback runs before removeCustomView because that call nulls customView. The
		// WebView is released last, before the superclass runs.
		if (this.customView != null && this.customViewCallback != null) {
			this.customViewCallback.onCustomViewHidden();
		}
		this.removeCustomView();
		this.releaseWebView();
		super.onDestroy();
	}

	public void releaseWebView() {
		try {
			// 加载null内容
			if (webView != null) {
				// The page is swapped for an empty document and its history cleared, then the view
				// is detached from its parent and destroyed. pauseTimers affects every WebView in
				// the process, and onResume undoes it for a live view. Any exception, such as a
				// missing parent, is printed and the remaining steps are skipped.
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				// 清除历史记录
				webView.clearHistory();
				// 暂停WebView（调用webview.resumeTimers()恢复WebView）
				webView.pauseTimers();
				ViewGroup vg = (ViewGroup) (webView.getParent());
				vg.removeView(webView);
				webView.destroy();
				// Nulling the field lets onResume see that the view is gone.
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Restores the shared context in Constants, then resumes the WebView timers that
		// releaseWebView pauses, but only while the view still exists.
		Constants.mContext = this;
		try {
			if (null != webView) {
				webView.resumeTimers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

}
