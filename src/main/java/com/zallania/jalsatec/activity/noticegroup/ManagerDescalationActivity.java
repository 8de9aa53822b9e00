/*
 * Hosts a de-escalation web page for one group in a WebView and connects that page to the device.
 * onCreate builds the page URL from the intent's group id and shared session values.
 * initWebContent shows an error dialog or an offline notice and configures the WebView;
 * configureWebView records the page host and installs the clients. The clients send sms: and
 * mailto: links to other apps, keep other navigation in place, pass downloads to the browser and
 * start a file picker whose result returns in onActivityResult. Camera, microphone and location
 * requests are answered only for origins whose host equals the page host, with Android's answers
 * matched back in onRequestPermissionsResult through the pending request and geolocation callback
 * fields.
 */
package com.zallania.jalsatec.activity.noticegroup;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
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

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.handler.NetworkStateDetector;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

public class ManagerDescalationActivity extends BaseActivity {
	ImageView backButton;
	TextView sendButton;
	WebView webView;
	ProgressBar progressBar;
	RelativeLayout errorView;
	TextView errorText;
	/**
	 * Single-Uri callback stored by the openFileChooser overloads; onActivityResult answers it
	 * before filePathCallback.
	 */
	ValueCallback<Uri> uploadMessage;
	/**
	 * Request codes that route Android permission answers in onRequestPermissionsResult: 101 and
	 * 102 share the media branch, and 103 goes to the location branch.
	 */
	private static final int REQUEST_MEDIA_PERMISSION = 101;
	private static final int REQUEST_OTHER_PERMISSION = 102;
	private static final int REQUEST_LOCATION_PERMISSION = 103;
	/**
	 * WebView media request waiting for a camera or microphone answer; cleared once it is granted
	 * or denied.
	 */
	private PermissionRequest pendingPermissionRequest;
	// 地理授权回调
	GeolocationPermissions.Callback geoCallback;

	TextView retryButton;
	/**
	 * Multi-Uri callback from onShowFileChooser, answered and cleared in onActivityResult or
	 * handleFileResult.
	 */
	ValueCallback<Uri[]> filePathCallback;
	final int loadMode = 0x01;

	ContentDialog loadingDialog;
	/**
	 * Reloads the page URL when it receives a message whose what is 1.
	 */
	Handler reloadHandler;
	// origin of the pending geolocation prompt
	String geoOrigin = "";
	// host of the page loaded by this activity
	String pageHost;

	private boolean isPageOrigin(String origin) {
		if (origin == null || pageHost == null) {
			return false;
		}
		String host = Uri.parse(origin).getHost();
		return host != null && pageHost.equalsIgnoreCase(host);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileResult(int requestCode, int resultCode, Intent intent) {
		Logger.log("devtrace", "onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);

		// Acts only on the file-picker request code 1, and only when a multi-Uri callback is
		// waiting.
		if (requestCode != 1 || filePathCallback == null) {
			return;
		}
		Uri[] results = null;
		// A cancelled pick or a missing intent leaves results null, which still answers the
		// callback so the page's pending file request ends.
		if (resultCode != Activity.RESULT_OK || intent == null) {

		} else {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}

			// A single data URI replaces any ClipData list, so when both are present only the data
			// URI is returned.
			if (dataString != null) {
				results = new Uri[]{Uri.parse(dataString)};
			}
		}
		filePathCallback.onReceiveValue(results);
		// Cleared so a later result cannot reach a callback that was already answered.
		filePathCallback = null;
	}

	/**
	 * Stores the request that onPermissionRequest is about to ask Android about.
	 */
	static void setPendingRequest(ManagerDescalationActivity activity, PermissionRequest request) {
		activity.pendingPermissionRequest = request;
	}

	/**
	 * Needs pendingPermissionRequest set first. When every permission the request needs is already
	 * granted, every resource of that request is granted once. Otherwise the answer arrives in
	 * onRequestPermissionsResult.
	 */
	public void askForPermission(String origin, String permission, int requestCode) {
		Logger.log("WebView", "askForPermission inside askForPermission for" + origin + "with" + permission);
		if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
			// When Android says a rationale should be shown, no prompt is raised and the pending
			// request is denied at once.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				Logger.log("WebView", "askForPermission 2");
				if (pendingPermissionRequest != null) {
					pendingPermissionRequest.deny();
					pendingPermissionRequest = null;
				}
			} else {
				Logger.log("WebView", "askForPermission 3");

				// The answer comes back in onRequestPermissionsResult under this request code.
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
		} else {
			Logger.log("WebView", "askForPermission 4");
			if (pendingPermissionRequest != null && PermissionUtils.missingMediaPermissions(getApplicationContext(), pendingPermissionRequest).isEmpty()) {
				pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
				pendingPermissionRequest = null;
			}
		}

	}

	/**
	 * Blanks the page, drops history, pauses timers, detaches and destroys the view, then nulls
	 * the field so later calls do nothing. pauseTimers applies to every WebView in the process,
	 * which is why onResume resumes them. Any exception, such as one from a view with no parent,
	 * is printed and the remaining steps are skipped.
	 */
	public void releaseWebView() {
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
	 * Shows the back button, hides the send button and sets a fixed title; back runs this
	 * activity's onBackPressed.
	 */
	public void initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.tv_common_title);
		backButton = (ImageView) findViewById(R.id.back_btn);
		sendButton = (TextView) findViewById(R.id.tv_send);
		backButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		titleView.setText(R.string.DetailsActivity_str19);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebContent(final String url) {
		errorText = (TextView) findViewById(R.id.tv_error);
		errorView = (RelativeLayout) findViewById(R.id.error_view);
		retryButton = (TextView) findViewById(R.id.tv_retry);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		Logger.log("devtrace", "rosterEventClick url=" + url);
		// A null or empty URL gets a one-button dialog whose OK leaves the page through
		// onBackPressed.
		if (url == null || url.equals("")) {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setTitleRes(R.string.dialog_title);
			builder.setMessageRes(R.string.webview_loading_falied);
			builder.setPositiveButtonRes(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					});
			builder.setNegativeHidden(true);
			MyMessageDialog dialog = builder.buildAlertDialog();
			dialog.show();
		} else {
			configureWebView(url);
		}
		NetworkStateDetector detector = new NetworkStateDetector();
		int netWorkState = detector.detectNetworkType(this);
		// A detected network type of zero or less shows the offline notice over the page.
		if (netWorkState <= 0) {
			errorView.setVisibility(View.VISIBLE);
			errorText.setText(R.string.feedback_web_str3);
		}
		reloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 1 reloads. The load is skipped once releaseWebView has cleared the
				// view, and any error from it is dropped.
				if (msg.what == 1) {
					try {
						if (webView != null && url != null)
							webView.loadUrl(url);
					} catch (Exception e) {

					}
				}
				super.handleMessage(msg);
			}
		};
		configureWebView(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void configureWebView(final String url) {
		// pageHost gates every media and geolocation prompt through isPageOrigin, so it is set
		// before the page can load and ask. A null URL leaves it null, and every origin is then
		// refused.
		pageHost = url == null ? null : Uri.parse(url).getHost();
		WebSettings settings = webView.getSettings();
		// 让 WebView 能够执行javaScript
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(false);
		settings.setSupportZoom(false);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDatabaseEnabled(true);

		settings.setGeolocationEnabled(true);
		// Geolocation data is kept in the app's private "database" directory.
		settings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		//enable the plugin
		settings.setPluginState(WebSettings.PluginState.ON);
		// Text zoom is fixed at 100 percent so page text is not scaled.
		webView.getSettings().setTextZoom(100);
		// 设置WebViewClient

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
				try {
					// Stops, clears and loads about:blank so WebView's own error page does not
					// show under the error view; failures in the first two steps are ignored.
					view.stopLoading();
				} catch (Exception e) {
				}
				try {
					view.clearView();
				} catch (Exception e) {
				}
				view.loadUrl("about:blank");
				NetworkStateDetector detector = new NetworkStateDetector();
				int netWorkState = detector.detectNetworkType(ManagerDescalationActivity.this);
				// Shows feedback_web_str3 when no network is detected and feedback_web_str1 when
				// the network is up but the load failed.
				if (netWorkState <= 0) {
					errorView.setVisibility(View.VISIBLE);
					errorText.setText(R.string.feedback_web_str3);
				} else {
					errorView.setVisibility(View.VISIBLE);
					errorText.setText(R.string.feedback_web_str1);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlToLoad) {
				Logger.log("devtrace", "shouldOverrideUrlLoading url=" + urlToLoad);

				// Any URL containing "sms:" anywhere, in any case, goes to SENDTO with the part
				// before "?" as its data. The body extra skips six characters from "?": for
				// "sms:123?body=hi" queryIndex is 7 and substring(13) gives "hi". A shorter query
				// throws, which is caught, and the intent goes without a body.
				if (urlToLoad.toLowerCase().contains("sms:")) {
					int queryIndex = urlToLoad.indexOf("?");
					Uri revPhoneNumber = Uri.parse(queryIndex >= 0 ? urlToLoad.substring(0, queryIndex) : urlToLoad);
					Intent intent = new Intent("android.intent.action.SENDTO", revPhoneNumber);
					try {
						if (queryIndex >= 0) {
							intent.putExtra("sms_body", urlToLoad.substring(queryIndex + 6));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// With no app to take SENDTO, the exception is printed and the link still
						// counts as handled.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				} else if (urlToLoad.toLowerCase().startsWith("mailto:")) {
					String revEmailAddress = urlToLoad.substring(7);
					if (urlToLoad.indexOf("?") > 7) {
						revEmailAddress = urlToLoad.substring(7, urlToLoad.indexOf("?"));
					}
					String[] reciver = new String[]{revEmailAddress};
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("plain/text");
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
					if (urlToLoad.indexOf("?") > 7) {
						String subDatString = urlToLoad.substring(urlToLoad.indexOf("?") + 1);
						// Each "&" part is matched by prefix in any case. cc= entries collect into
						// EXTRA_CC, while subject= and body= set single extras, with a later
						// duplicate overwriting an earlier one; other keys are ignored.
						if (subDatString.contains("&")) {
							List<String> cces = new ArrayList<String>();
							String[] subDataList = subDatString.split("&");
							for (int i = 0; i < subDataList.length; i++) {
								if (subDataList[i] != null && !subDataList[i].equals("") && subDataList[i].toLowerCase().indexOf("cc=") == 0) {
									cces.add(Uri.decode(subDataList[i].substring(3)));
								} else if (subDataList[i] != null && !subDataList[i].equals("") && subDataList[i].toLowerCase().indexOf("subject=") == 0) {
									intent.putExtra(android.content.Intent.EXTRA_SUBJECT, Uri.decode(subDataList[i].substring(8)));
								} else if (subDataList[i] != null && !subDataList[i].equals("") && subDataList[i].toLowerCase().indexOf("body=") == 0) {
									intent.putExtra(android.content.Intent.EXTRA_TEXT, Uri.decode(subDataList[i].substring(5)));
								}
							}
							if (cces.size() > 0) {
								String[] ccsInfo = new String[cces.size()];
								for (int i = 0; i < cces.size(); i++) {
									ccsInfo[i] = cces.get(i);
								}
								intent.putExtra(android.content.Intent.EXTRA_CC, ccsInfo);
							}
						} else {
							// A query with no "&" holds one field, so at most one of cc, subject
							// or body is set.
							List<String> cces = new ArrayList<String>();
							if (!subDatString.equals("") && subDatString.toLowerCase().indexOf("cc=") == 0) {
								cces.add(Uri.decode(subDatString.substring(3)));
							} else if (!subDatString.equals("") && subDatString.toLowerCase().indexOf("subject=") == 0) {
								intent.putExtra(android.content.Intent.EXTRA_SUBJECT, Uri.decode(subDatString.substring(8)));
							} else if (!subDatString.equals("") && subDatString.toLowerCase().indexOf("body=") == 0) {
								intent.putExtra(android.content.Intent.EXTRA_TEXT, Uri.decode(subDatString.substring(5)));
							}
							if (cces.size() > 0) {
								String[] ccsInfo = new String[cces.size()];
								for (int i = 0; i < cces.size(); i++) {
									ccsInfo[i] = cces.get(i);
								}
								intent.putExtra(android.content.Intent.EXTRA_CC, ccsInfo);
							}
						}
					}
					Logger.log("devtrace", "shouldOverrideUrlLoading revEmailAddress=" + revEmailAddress + " indexOf=" + urlToLoad.indexOf("mailto:"));
					// The mail intent is shown through a chooser with an empty title.
					startActivity(Intent.createChooser(intent, ""));
					return true;
				} else {
					// Every other URL is loaded in this same WebView and reported as handled, so
					// navigation stays inside the activity.
					webView.loadUrl(urlToLoad);
					return true;
				}

			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not fetched here: the progress bar is hidden and the URL goes to
				// the system browser through OpenIntentUtils.
				progressBar.setVisibility(View.GONE);
				DebugLog.log("devtrace", "onDownloadStart=" + url + "contentDisposition=" + contentDisposition + "mimeType=" + mimetype);
				Uri uri = Uri.parse(url);
				OpenIntentUtils.openSysBrowser(ManagerDescalationActivity.this, uri);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onHideCustomView() {
			}

			@Override
			public void onShowCustomView(View arg0, CustomViewCallback arg1) {
			}

			@Override
			public View getVideoLoadingProgressView() {
				// Returns an empty full-size frame as the placeholder shown while a video loads.
				FrameLayout frameLayout = new FrameLayout(ManagerDescalationActivity.this);
				frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

			// The openFileChooser overloads override no public method; WebView builds before
			// Android 5.0 call them by name. Each stores the single-Uri callback and opens a
			// picker for any openable type under request code 1.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				Logger.log("devtrace", "onShowFileChooser2");
				uploadMessage = uploadMsg;
				filePathCallback = filePathCallback;
				Intent mFilePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				mFilePickerIntent.setType("*/*");
				mFilePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(mFilePickerIntent, 1);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				Logger.log("devtrace", "onShowFileChooser3");
				uploadMessage = uploadMsg;
				filePathCallback = filePathCallback;
				Intent mFilePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				mFilePickerIntent.setType("*/*");
				mFilePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(mFilePickerIntent, 1);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				Logger.log("devtrace", "onShowFileChooser4");
				uploadMessage = uploadMsg;
				filePathCallback = filePathCallback;
				Intent mFilePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				mFilePickerIntent.setType("*/*");
				mFilePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(mFilePickerIntent, 1);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				Logger.log("devtrace", "onShowFileChooser1");
				// The parameter hides the activity field of the same name, so the field is set
				// through the outer this. Returning true tells WebView that this callback will be
				// answered.
				ManagerDescalationActivity.this.filePathCallback = filePathCallback;

				Intent mFilePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				mFilePickerIntent.setType("*/*");
				mFilePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(mFilePickerIntent, 1);

				return true;
			}

			@Override
			public void onPermissionRequest(PermissionRequest request) {
				// Requests from an origin whose host differs from the page host are denied before
				// any Android prompt.
				if (request.getOrigin() == null || !isPageOrigin(request.getOrigin().toString())) {
					request.deny();
					return;
				}
				setPendingRequest(ManagerDescalationActivity.this, request);

				// A request for both camera and microphone calls askForPermission twice with the
				// same request code; other resource types get no call here.
				for (final String permission : request.getResources()) {
					Logger.log("devlog", "setWebChromeClient onPermissionRequest=" + permission);
					switch (permission) {
						case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
							askForPermission(request.getOrigin().toString(), Manifest.permission.CAMERA, REQUEST_MEDIA_PERMISSION);
							break;
						case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
							askForPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, REQUEST_MEDIA_PERMISSION);
							break;
					}

				}
			}

			@Override
			public void
			onProgressChanged(final WebView webView, final int newProgress) {
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				// At 100 the bar hides; any lower value shows the bar with that value.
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
			}


			// 授权请求
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				Logger.log("devlog", "onGeolocationPermissionsShowPrompt1 origin=" + origin);
				// Foreign origins are refused without asking Android. For the page's own origin,
				// the callback and origin are kept so onRequestPermissionsResult can answer after
				// the system dialog. With location already granted, the origin is allowed at once.
				// The last argument false means WebView does not remember the choice.
				if (!isPageOrigin(origin)) {
					callback.invoke(origin, false, false);
					return;
				}
				geoCallback = callback;
				geoOrigin = origin;
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(ManagerDescalationActivity.this, new
							String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
				} else {
					// 授权
					callback.invoke(origin, true, false);
				}
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}


		});
		webView.loadUrl(url);
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				webView.loadUrl(url);
				NetworkStateDetector detector = new NetworkStateDetector();
				int netWorkState = detector.detectNetworkType(ManagerDescalationActivity.this);
				if (netWorkState <= 0) {
					errorView.setVisibility(View.VISIBLE);
					errorText.setText(R.string.feedback_web_str3);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("devtrace", "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode + (data == null));
		// Request code 1 is the file picker. A waiting single-Uri callback is answered before the
		// multi-Uri one, and a cancelled or empty result passes null.
		if (requestCode == 1) {
			// 注意回调
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			} else if (filePathCallback != null) {
				// Same conversion as handleFileResult: ClipData items first, then a data string
				// that replaces them with a single URI.
				Uri[] results = null;
				if (resultCode != Activity.RESULT_OK || data == null) {

				} else {
					String dataString = data.getDataString();
					ClipData clipData = data.getClipData();
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}

					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
				filePathCallback.onReceiveValue(results);
				filePathCallback = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen: it clears ChatActivity.checkInPending,
		// opens DetailsActivity and finishes this activity, without calling super.
		ChatActivity.checkInPending = false;
		startActivity(new Intent(ManagerDescalationActivity.this, DetailsActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is kept on only when the ChromeBook flag is set.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_manager_descalation);
		Constants.mContext = this;
		// A missing group_id gives 0, so the URL carries group_id=0. The string from
		// AppLanguageUtils is appended straight after the token, with no separator added here.
		long group_tableid = getIntent().getLongExtra("group_id", 0);
		String param = "?group_id=" + group_tableid
				+ "&user_id=" + Constants.shortNum
				+ "&resource_id=" + (int) Constants.clientType
				+ "&token=" + Constants.online_token
				+ AppLanguageUtils.getMyLanguage();
		String weburl = Constants.de_escaltion_api_main_url + param;

		initWebContent(weburl);
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down before super.onDestroy runs.
		releaseWebView();
		super.onDestroy();
	}

	//The onRequestPermissionResult handles all permission callbacks.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Logger.log("devlog", "onRequestPermissionsResult grantResults=" + grantResults);
		switch (requestCode) {

			case REQUEST_MEDIA_PERMISSION:
			case REQUEST_OTHER_PERMISSION:
				// Only the first grant result is read, and the pending request is granted in full
				// only if the media check also finds nothing missing; otherwise it is denied. An
				// empty result array, as when the dialog is dismissed, leaves the pending request
				// untouched.
				if (pendingPermissionRequest != null && grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.missingMediaPermissions(getApplicationContext(), pendingPermissionRequest).isEmpty()) {
						Logger.log("WebView", "askForPermission 6");
						pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
					} else {
						pendingPermissionRequest.deny();
					}
					pendingPermissionRequest = null;
				}
				break;
			case REQUEST_LOCATION_PERMISSION:
				// Allows the stored origin only when the first result is granted; nothing is
				// retained, and an exception from invoke is printed.
				try {
					// 授权
					if (geoCallback != null) {
						geoCallback.invoke(geoOrigin, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

		}
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		try {
			// Restarts the process-wide WebView timers that releaseWebView pauses.
			if (webView != null) {
				webView.resumeTimers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

}
