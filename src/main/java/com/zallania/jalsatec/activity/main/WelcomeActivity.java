/*
 * Hosts a full-screen WebView that loads a welcome page built from values in Constants. It bridges
 * that page to native features: sms: and mailto: links become Android intents, and the page can
 * call native methods through the object it sees as "jalsatec". The page also gets file picking,
 * camera and microphone grants, location prompts and full-screen video. Camera, microphone and
 * location requests park their callbacks in fields until onRequestPermissionsResult answers them;
 * a file pick parks its callback until onActivityResult does. onCreate must run initViews, then
 * loadWebContent, then bindClickListeners, because each step reads views or URLs set by the one
 * before.
 */
package com.zallania.jalsatec.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

public class WelcomeActivity extends BaseActivity {
	TextView titleView, errorView;
	ImageView backButton, updateButton;
	WebView webView;
	ProgressBar progressBar;
	Handler messageHandler;
	/**
	 * While true, the back key is handled natively; TitleDismiss clears it so that back is handed
	 * to the page's own NativeGoBack script function.
	 */
	boolean nativeBackEnabled;
	View actionBarView;

	String welcomeUrl;
	/**
	 * Holds the page URL from the last load error; the update button reloads this URL while the
	 * error view is visible.
	 */
	String errorUrl = "";
	final int pageType = 1;
	/**
	 * The latest WebView camera or microphone request, kept so the permission result callback can
	 * grant or deny it.
	 */
	private PermissionRequest pendingPermissionRequest;
	private static final int REQUEST_MEDIA_PERMISSION = 101;
	private static final int REQUEST_MEDIA_PERMISSION_RETRY = 102;
	private static final int REQUEST_LOCATION_PERMISSION = 103;

	/**
	 * Holds at most one pending file-pick callback per kind; onActivityResult answers it and then
	 * clears it, so the next pick can register a new one.
	 */
	ValueCallback<Uri> fileChooserCallback;
	ValueCallback<Uri[]> fileChooserCallbackAboveL;

	/**
	 * The geolocation callback and origin from the latest prompt, answered later in
	 * onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
	 */
	GeolocationPermissions.Callback geolocationCallback;
	String geolocationOrigin = "";

	/**
	 * Static flag other code can read: true from onCreate until onDestroy, or until back leaves
	 * the page stack and finishes.
	 */
	public static boolean isWelcomeVisible = false;

	public WelcomeActivity() {
		nativeBackEnabled = true;
	}

	protected static final FrameLayout.LayoutParams FULL_SCREEN_LAYOUT_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	@SuppressLint("SetJavaScriptEnabled")
	public void loadWebContent() {
		// JavascriptInterface methods run off the main thread, so TitleDismiss posts message 1
		// here; this Handler, created during onCreate, runs on the main thread and can hide the
		// action bar.
		messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						if (actionBarView != null) {
							actionBarView.setVisibility(View.GONE);
						}
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};

		// With no welcome URL, a dialog with only an OK button is shown, and OK leaves through
		// onBackPressed.
		if (welcomeUrl != null && !welcomeUrl.equals("")) {
			loadWebPage(welcomeUrl);
		} else {
			MyMessageDialog.Builder alertMessageBox = new MyMessageDialog.Builder(this);
			alertMessageBox.setTitleRes(R.string.dialog_title);
			alertMessageBox.setMessageRes(R.string.webview_loading_falied);
			alertMessageBox.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			});
			alertMessageBox.setNegativeHidden(true);
			alertMessageBox.buildAlertDialog().show();
		}
	}

	/**
	 * Sets up the WebView, installs the link and chrome clients, then loads url; the same clients
	 * then serve every later navigation in this WebView.
	 */
	public void loadWebPage(String url) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		// This no-cache mode replaces the LOAD_DEFAULT set in initViews, because initViews runs
		// first.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setTextZoom(100);

		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);

		// Geolocation data is stored in the app-private "database" directory.
		webSettings.setGeolocationDatabasePath(this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setPluginState(WebSettings.PluginState.ON);

		// Page scripts reach WebAppBridge under the global name "jalsatec".
		webView.addJavascriptInterface(new WebAppBridge(), "jalsatec");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Each cleanup step has its own try, so a failure in stopLoading still lets
				// clearView run.
				try {
					view.stopLoading();
				} catch (Exception e) {
				}

				try {
					view.clearView();
				} catch (Exception e) {
				}

				// Remembers the WebView's current URL unless it is about:blank, in which case
				// errorUrl keeps its old value; with no current URL at all, this uses url, the
				// parameter of loadWebPage, because this method's own parameter is named
				// failingUrl.
				if (view != null && view.getUrl() != null && !view.getUrl().trim().toLowerCase().equals("about:blank")) {
					errorUrl = view.getUrl();
				} else if (view != null && view.getUrl() != null) {

				} else {
					errorUrl = url;
				}

				errorView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.log("devtrace", "shouldOverrideUrlLoading url=" + url);

				// Splits an SMS link at '?': the part before it becomes the SENDTO target, and
				// everything after it becomes the message body.
				if (url.toLowerCase().contains("sms:")) {
//					sms:<number>?body=<message>
					int queryStart = url.indexOf("?");
					Uri message_Uri = Uri.parse(queryStart >= 0 ? url.substring(0, queryStart) : url);
					Intent intent = new Intent(Intent.ACTION_SENDTO, message_Uri);
					if (queryStart >= 0) {
						try {
							// The offset 6 skips the six characters of "?body=": for
							// "sms:123?body=hi", queryStart is 7 and the body is the substring
							// from 13, which is "hi".
							intent.putExtra("sms_body", url.substring(queryStart + 6));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}

				// Hands a mailto link to an email app through a chooser, filling recipient, CC,
				// subject and body extras from the link.
				if (url.toLowerCase().startsWith("mailto:")) {
//					mailto:<address>?cc=<address>&subject=<subject>&body=<body>
					String revEmailAddress = url.substring(7);

					// The query is only parsed when at least one address character sits between
					// "mailto:" (7 characters) and '?'.
					if (url.indexOf("?") > 7) {
						revEmailAddress = url.substring(7, url.indexOf("?"));
					}

					String[] TO = {revEmailAddress};
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

					if (url.indexOf("?") > 7) {
						String last = url.substring(url.indexOf("?") + 1);
						if (last.contains("&")) {
							List<String> mEmailList = new ArrayList<String>();

							String[] elem = last.split("&");

							for (int i = 0; i < elem.length; i++) {
								if (elem[i] != null && !elem[i].equals("") && elem[i].toLowerCase().indexOf("cc=") == 0) {
									mEmailList.add(Uri.decode(elem[i].substring("cc=".length())));
								} else if (elem[i] != null && !elem[i].equals("") && elem[i].toLowerCase().indexOf("subject=") == 0) {
									emailIntent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(elem[i].substring("subject=".length())));
								} else if (elem[i] != null && !elem[i].equals("") && elem[i].toLowerCase().indexOf("body=") == 0) {
									emailIntent.putExtra(Intent.EXTRA_TEXT, Uri.decode(elem[i].substring("body=".length())));
								}
							}

							// Every cc= pair adds one address, so repeated cc pairs all end up in
							// EXTRA_CC.
							if (mEmailList.size() > 0) {
								String[] addr = new String[mEmailList.size()];
								for (int i = 0; i < mEmailList.size(); i++) {
									addr[i] = mEmailList.get(i);
								}

								emailIntent.putExtra(Intent.EXTRA_CC, addr);
							}

						} else {
							// With a single query pair there is no '&', so that one pair is
							// matched on its own.
							List<String> mEmailList = new ArrayList<String>();

							if (!last.equals("") && last.toLowerCase().indexOf("cc=") == 0) {
								mEmailList.add(Uri.decode(last.substring("cc=".length())));
							} else if (!last.equals("") && last.toLowerCase().indexOf("subject=") == 0) {
								emailIntent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(last.substring("subject=".length())));
							} else if (!last.equals("") && last.toLowerCase().indexOf("body=") == 0) {
								emailIntent.putExtra(Intent.EXTRA_TEXT, Uri.decode(last.substring("body=".length())));
							}

							if (mEmailList.size() > 0) {
								String[] addr = new String[mEmailList.size()];
								for (int i = 0; i < mEmailList.size(); i++) {
									addr[i] = mEmailList.get(i);
								}

								emailIntent.putExtra(Intent.EXTRA_CC, addr);
							}
						}
					}

					Logger.log("devtrace",
							"shouldOverrideUrlLoading revEmailAddress=" + revEmailAddress + " indexOf=" + url.indexOf("mailto:"));
					startActivity(Intent.createChooser(emailIntent, ""));

					return true;
				}

				// Every other URL loads in this same WebView; returning true keeps the system from
				// opening it elsewhere.
				webView.loadUrl(url);
				return true;
			}
		});

		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

				Logger.log("devperm", "onGeolocationPermissionsShowPrompt1 origin=" + origin);

				geolocationCallback = callback;
				geolocationOrigin = origin;

				// If location is already granted, the page gets an answer at once and the request
				// is not retained; otherwise the answer waits for the REQUEST_LOCATION_PERMISSION
				// result.
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							REQUEST_LOCATION_PERMISSION);
				}

				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onPermissionRequest(PermissionRequest request) {
				// The request is stored before anything else, so onRequestPermissionsResult can
				// answer it after the system dialog.
				setPermissionRequest(WelcomeActivity.this, request);
				for (String permission : request.getResources()) {
					Logger.log("devperm", "setWebChromeClient onPermissionRequest=" + permission);
				}
				// Asks the system only for the Android permissions PermissionUtils reports
				// missing; when none are missing, all requested resources are granted at once.
				List<String> missing = PermissionUtils.missingMediaPermissions(getApplicationContext(), request);
				if (missing.isEmpty()) {
					request.grant(request.getResources());
				} else {
					ActivityCompat.requestPermissions(WelcomeActivity.this, missing.toArray(new String[0]), REQUEST_MEDIA_PERMISSION);
				}

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Turns JavaScript on again at every progress step; at 100 the bar hides, below
				// 100 it shows the percentage.
				view.getSettings().setJavaScriptEnabled(true);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			// Keeps the single-Uri callback and opens a picker for any openable file under request
			// code 1, which onActivityResult routes back here.
			public void openFileChooserLegacy(ValueCallback<Uri> valueCallback) {
				Logger.log("devtrace", "onShowFileChooser2");
				fileChooserCallback = valueCallback;
				fileChooserCallbackAboveL = fileChooserCallbackAboveL;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("*/*");
				i.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(i, 1);
			}

			public void openFileChooserAcceptType(ValueCallback uploadMsg, String acceptType) {
				Logger.log("devtrace", "onShowFileChooser3");

				fileChooserCallback = uploadMsg;
				fileChooserCallbackAboveL = fileChooserCallbackAboveL;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("*/*");
				i.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(i, 1);
			}

			// Newer file-chooser path: keeps the Uri[] callback and opens the same picker;
			// returning true tells the WebView the callback will be answered.
			@Override
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				Logger.log("devtrace", "onShowFileChooser1");

				fileChooserCallbackAboveL = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("*/*");
				i.addCategory(Intent.CATEGORY_OPENABLE);

				startActivityForResult(i, 1);
				return true;
			}

			public void openFileChooserCapture(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				Logger.log("devtrace", "onShowFileChooser4");

				fileChooserCallback = uploadMsg;
				fileChooserCallbackAboveL = fileChooserCallbackAboveL;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("*/*");
				i.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(i, 1);
			}

			// Full-screen content, such as video, goes into its own window through
			// showCustomViewFor.
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				Logger.log("devtrace", "onShowCustomView");

				showCustomViewFor(WelcomeActivity.this, view, callback);

				super.onShowCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView(WelcomeActivity.this);
			}

			// While a video loads, the WebView shows an empty full-size frame.
			@Override
			public View getVideoLoadingProgressView() {
				FrameLayout frameLayout = new FrameLayout(WelcomeActivity.this);
				frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

		};

		webView.setWebChromeClient(wvcc);

		webView.loadUrl(url);
	}

	/**
	 * If the permission is missing, the system is asked only when no rationale is due; when a
	 * rationale is due, only a log line is written. If the permission is already held,
	 * pendingPermissionRequest must be non-null, and it is granted when no media permission is
	 * missing.
	 */
	public void askForPermission(String origin, String permission, int requestCode) {
		Logger.log("WebView", "askForPermission inside askForPermission for" + origin + "with" + permission);
		if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				Logger.log("WebView", "askForPermission 2");
			} else {
				Logger.log("WebView", "askForPermission 3");
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
		} else {
			Logger.log("WebView", "askForPermission 4");
			if (PermissionUtils.missingMediaPermissions(getApplicationContext(), pendingPermissionRequest).isEmpty()) {
				pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
			}
		}

	}

	/**
	 * Immersive sticky mode: status and navigation bars hide and return only briefly on a swipe.
	 */
	private void hideSystemUi(View view) {
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Binds views, sends downloads to the system browser and builds welcomeUrl from session values
	 * in Constants.
	 */
	public void initViews() {
		actionBarView = findViewById(R.id.common_actionbar);
		this.titleView = ((TextView) findViewById(R.id.tv_common_title));
		this.updateButton = ((ImageView) findViewById(R.id.iv_update));
		this.backButton = ((ImageView) findViewById(R.id.back_btn));
		this.backButton.setVisibility(View.VISIBLE);

		this.errorView = ((TextView) findViewById(R.id.tv_error));
		this.webView = ((WebView) findViewById(R.id.web_view));
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		this.progressBar = ((ProgressBar) findViewById(R.id.myProgressBar));
		this.webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				try {
					Uri uri = Uri.parse(url);
					OpenIntentUtils.openSysBrowser(WelcomeActivity.this, uri);
				} catch (Exception e) {

				}
			}
		});

		// Appends query pairs with '&', so Constants.welcome_url is expected to already contain
		// '?'; the language suffix is appended directly after the token.
		this.welcomeUrl = Constants.welcome_url + "&user_id=" + Constants.shortNum + "&source=" + (int) Constants.clientType + "&token="
				+ Constants.online_token + AppLanguageUtils.getMyLanguage();

		Logger.log("devtrace", "url=" + welcomeUrl);

		if (welcomeUrl == null) {
			welcomeUrl = "";
		}

		this.titleView.setText("");

		this.updateButton.setVisibility(View.VISIBLE);
		this.updateButton.setImageResource(R.mipmap.update_icon);
	}

	/**
	 * Tapping the error text reloads the welcome URL. The update button reloads the failed URL
	 * while an error is showing, and otherwise reloads the current page.
	 */
	public void bindClickListeners() {
		this.errorView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				errorView.setVisibility(View.GONE);
				webView.loadUrl(welcomeUrl);
			}
		});
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
		this.updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (webView != null) {
					Logger.log("devtrace", "errorUrl=" + errorUrl);
					if (!errorUrl.equals("") && errorView.getVisibility() == View.VISIBLE) {
						errorView.setVisibility(View.GONE);
						webView.loadUrl(errorUrl);
					} else {
						errorView.setVisibility(View.GONE);
						webView.reload();

					}

				}
			}
		});
	}

	/**
	 * Steps run in order: blank the page, clear history, pause timers, detach from the parent,
	 * destroy, then drop the reference. Any exception, such as a missing parent, is caught and
	 * printed. pauseTimers pauses JavaScript timers for every WebView in the process; onResume
	 * resumes them.
	 */
	public void destroyWebView() {
		try {
			if (webView != null) {
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				webView.clearHistory();
				webView.pauseTimers();
				((ViewGroup) webView.getParent()).removeView(webView);
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context must be an Activity, because it is cast to one for the transition animation.
	 */
	public void playVideo(Context context, String url) {
		Intent i = new Intent(context, MyVideoViewActivity.class);
		i.putExtra("videoPath", url);
		context.startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		Logger.log("devtrace", "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode + (intent == null));

		// Request code 1 is the file picker. A cancelled or empty result passes null to the
		// waiting callback, and each callback is cleared after its one answer.
		if (requestCode == 1) {
			Uri uri = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;

			// The single-Uri callback is served first; the Uri[] callback is only used when no
			// single-Uri callback is waiting.
			if (fileChooserCallback != null) {
				fileChooserCallback.onReceiveValue(uri);
				fileChooserCallback = null;
			} else if (fileChooserCallbackAboveL != null) {
				Uri[] results = null;

				if (resultCode == Activity.RESULT_OK && intent != null) {
					String dataString = intent.getDataString();
					ClipData clipData = intent.getClipData();
					// ClipData items fill the array first, but a non-null data string then
					// replaces it with a one-element array holding only that URI.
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

				fileChooserCallbackAboveL.onReceiveValue(results);
				fileChooserCallbackAboveL = null;
			}

		}
	}

	/**
	 * Does the same Uri[] result handling as onActivityResult, but only for request code 1 with a
	 * waiting array callback.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileResultAboveL(
			final int requestCode, final int resultCode, final Intent data) {
		Logger.log("devtrace", "onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);

		if (requestCode != 1 || fileChooserCallbackAboveL == null) {
			return;
		}

		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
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
				results = new Uri[]{Uri.parse(dataString)};
		}

		fileChooserCallbackAboveL.onReceiveValue(results);
		fileChooserCallbackAboveL = null;
	}

	/**
	 * Back goes, in order, to the page script (when native back is off), then to closing
	 * full-screen content, then to the WebView's history. Only after those does it notify
	 * MainActivity with message 121, clear the welcome flags and finish.
	 */
	public void onBackPressed() {
		if (!nativeBackEnabled) {
			webView.loadUrl("javascript:NativeGoBack()");
		} else {
			if (customView != null) {
				removeCustomView();
			} else if (webView.canGoBack()) {
				webView.goBack();
			} else {
				if (MainActivity.ic != null) {
					MainActivity.ic.sendEmptyMessage(121);
				}

				isWelcomeVisible = false;
				Constants.isNeedShowWelcomeView = false;
				webView.clearHistory();
				finish();
			}
		}

	}

	/**
	 * The order matters: loadWebContent reads the views and welcomeUrl that initViews sets, and
	 * bindClickListeners needs those views too.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview_activity);
		initViews();
		loadWebContent();
		bindClickListeners();

		isWelcomeVisible = true;
	}

	/**
	 * Clears the flags before tearing down the full-screen window and the WebView, and only then
	 * calls super.
	 */
	@Override
	protected void onDestroy() {
		isWelcomeVisible = false;
		Constants.isNeedShowWelcomeView = false;

		removeCustomView();
		destroyWebView();
		super.onDestroy();
	}

	/**
	 * Media results re-check the real permission state through PermissionUtils instead of reading
	 * grantResults entry by entry; an empty grantResults, as for an interrupted request, denies.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Logger.log("devperm", "onRequestPermissionsResult grantResults=" + grantResults);
		switch (requestCode) {
			case REQUEST_MEDIA_PERMISSION:
			case REQUEST_MEDIA_PERMISSION_RETRY:
				if (pendingPermissionRequest == null) {
					break;
				}
				if (grantResults.length > 0 && PermissionUtils.missingMediaPermissions(getApplicationContext(), pendingPermissionRequest).isEmpty()) {
					Logger.log("WebView", "askForPermission 6");
					pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
				} else {
					pendingPermissionRequest.deny();
				}
				break;
			// Location uses only grantResults[0], and the third argument false means the WebView
			// does not remember the answer.
			case REQUEST_LOCATION_PERMISSION:
				try {
					if (geolocationCallback != null) {
						boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
						geolocationCallback.invoke(geolocationOrigin, granted, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Registers this activity as Constants.mContext. If NoticeSender has a handler, it zeroes the
	 * background unread count and sends message 5. It then resumes WebView timers and finishes
	 * when Constants.isActive is false.
	 */
	@Override
	protected void onResume() {
		Constants.mContext = this;

		if (NoticeSender.handler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.handler.sendMessage(msg);
		}

		try {
			if (webView != null) {
				webView.resumeTimers();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();

		if (Constants.isActive == false) {
			finish();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Methods the page calls through window.jalsatec; they run on a WebView background thread, not
	 * the main thread.
	 */
	public class WebAppBridge {
		/**
		 * Clears the welcome flag, notifies MainActivity with message 121 and finishes; the page
		 * gets 0 back.
		 */
		@JavascriptInterface
		public int CloseNativeWin() {
			DebugLog.log("devtrace", "assessment CloseNativeWin1");
			Constants.isNeedShowWelcomeView = false;

			if (MainActivity.ic != null) {
				MainActivity.ic.sendEmptyMessage(121);
			}

			finish();
			return 0;
		}

		/**
		 * Shares only share_url as plain text; share_title is used only as the chooser title.
		 */
		@JavascriptInterface
		public void ArticleShare(String share_title, String share_url) {
			DebugLog.log("devtrace", "ArticleShare sharedUrl=" + share_url);
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, share_url);
			sendIntent.setType("text/plain");

			startActivity(Intent.createChooser(sendIntent, share_title));
		}

		/**
		 * Hops to the main thread before opening the URL in the system browser; parse or launch
		 * failures are printed, not passed to the page.
		 */
		@JavascriptInterface
		public void openSysBrowser(final String url) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						DebugLog.log("devtrace", "assessment openSysBrowser url=" + url);
						Uri uri = Uri.parse(url);
						OpenIntentUtils.openSysBrowser(WelcomeActivity.this, uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Opens the URL in a separate MyWebView activity, passing type 16 and the title as extras.
		 */
		@JavascriptInterface
		public void openNewWin(String title, String url) {
			Intent getCon = new Intent();
			getCon.setClass(WelcomeActivity.this, MyWebView.class);
			getCon.putExtra("type", 16);
			getCon.putExtra("title", title);
			getCon.putExtra("url", url);
			startActivity(getCon);
		}

		/**
		 * After this call, back presses go to the page script, and the action bar is hidden
		 * through messageHandler on the main thread.
		 */
		@JavascriptInterface
		public void TitleDismiss() {
			DebugLog.log("devtrace", "TitleDismiss");

			nativeBackEnabled = false;
			if (messageHandler != null) {
				messageHandler.sendEmptyMessage(1);
			}
		}

	}

	// -- Custom view handling --

	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * Does nothing if no custom view is shown. Otherwise it removes the window at once, then tells
	 * the WebView through the saved callback so it can restore its own content.
	 */
	private void removeCustomView() {
		if (customView == null) {
			return;
		}

		getWindowManager().removeViewImmediate(customView);

		customView = null;

		if (customViewCallback != null) {
			customViewCallback.onCustomViewHidden();
			customViewCallback = null;
		}

	}

	// true clears FLAG_FULLSCREEN, false sets it
	private void setFullscreen(boolean showStatusBar) {
		// Only the FLAG_FULLSCREEN bit is masked, so other window flags stay as they are.
		int winFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(showStatusBar ? 0 : winFlags, winFlags);
	}

	private View customView;

	/**
	 * Adds the view as its own application window; WindowManager.LayoutParams created from a type
	 * alone fill the screen.
	 */
	private void addCustomView(View v, WebChromeClient.CustomViewCallback cb) {
		final int flags = WindowManager.LayoutParams.TYPE_APPLICATION;

		getWindowManager().addView(v, new WindowManager.LayoutParams(flags));

		hideSystemUi(v);

		customView = v;
		customViewCallback = cb;
	}

	/**
	 * Static entry points that let the anonymous WebChromeClient reach private members through the
	 * activity instance.
	 */
	static void showCustomViewFor(WelcomeActivity activity, View view, WebChromeClient.CustomViewCallback callback) {
		activity.addCustomView(view, callback);
	}

	static void hideCustomView(WelcomeActivity activity) {
		activity.removeCustomView();
	}

	/**
	 * Black frame whose onTouchEvent returns false, so this layout never consumes a touch itself.
	 */
	static class TouchBlockingLayout extends FrameLayout {

		public TouchBlockingLayout(Context context) {
			super(context);

			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return false;
		}

	}

	/**
	 * Lets the anonymous WebChromeClient set the private pending request through the activity
	 * instance.
	 */
	static void setPermissionRequest(WelcomeActivity activity, PermissionRequest request) {
		activity.pendingPermissionRequest = request;
	}

}
