/*
 * Hosts a full-screen WebView that shows an office web page, whose address is a constant followed
 * by the app's language, and connects that page to native features. onCreate first finds the views
 * and builds homeUrl. It then configures the WebView's settings, clients and JavaScript bridge,
 * and finally wires the toolbar buttons; that order matters because each step reads fields the
 * earlier ones set. The host of homeUrl gates bridge calls, geolocation prompts and camera or
 * microphone requests. Permission requests and file pickers leave a callback in a field, which
 * onRequestPermissionsResult or onActivityResult completes and then clears.
 */
package com.zallania.jalsatec.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

public class MyOfficeActivity extends BaseActivity{
	/**
	 * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult
	 * switches on them, and the two media codes share one branch.
	 */
	private static final int REQUEST_MEDIA_PERMISSION = 101;
	private static final int REQUEST_CODE_SECONDARY = 102;
	private static final int REQUEST_LOCATION_PERMISSION = 103;
	ImageView backButton;
	TextView titleView;
	ImageView updateButton;
	WebView webView;

	View actionBarView;
	/**
	 * geoOrigin and geoCallback hold a pending geolocation prompt from
	 * onGeolocationPermissionsShowPrompt until the location branch of onRequestPermissionsResult
	 * answers it.
	 */
	String geoOrigin = "";
	GeolocationPermissions.Callback geoCallback;
	TextView errorView;
	/**
	 * Starts empty so the update button's equals check works before any load error;
	 * onReceivedError fills it with the address to retry.
	 */
	String errorUrl = "";

	/**
	 * Set once in initViews; besides being the first and retry page, its host is what
	 * isTrustedOrigin compares against.
	 */
	String homeUrl;
	/** The page now shown; set on the UI thread, read by the bridge on its own thread. */
	private volatile String currentPageUrl;

	/**
	 * customView is non-null only while a page element is shown full screen in its own window;
	 * onBackPressed and onDestroy test it to remove that window first.
	 */
	private View customView;
	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	protected static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Created in loadInitialPage on the UI thread, so its messages are handled there;
	 * TitleDismiss, which runs on the bridge's thread, posts message 1 through it to hide the
	 * action bar.
	 */
	Handler uiHandler;

	ProgressBar progressBar;

	final int layoutMode = 1;
	/**
	 * titleDismissed switches the back key from closing the screen to calling the page's own
	 * NativeGoBack function.
	 */
	boolean titleShown = true;
	boolean titleDismissed = false;

	/**
	 * Applies full-screen, sticky immersive flags to a view; it is used on the full-screen video
	 * window so the status and navigation bars stay hidden until the user swipes from an edge.
	 */
	private void applyImmersiveMode(View view){
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
				| View.SYSTEM_UI_FLAG_FULLSCREEN//隐藏状态栏
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);	//粘性模式 只能通过从屏幕边缘滑动隐藏显示，不隐藏状态
	}

	/** What the page calls as window.jalsatec; each call does nothing unless the page now shown is on the office page's host. */
	public class JsBridge{

		/**
		 * WebView calls these methods on its own background thread, not the UI thread, which is
		 * why currentPageUrl is volatile and why UI work is posted. This one opens a MyWebView
		 * screen with the page's title and url and a fixed type extra of 16.
		 */
		@JavascriptInterface
		public void openNewWin(String titleStr, String url){
			if (!isTrustedOrigin(currentPageUrl)) return;
			Intent intent = new Intent();
			intent.setClass(MyOfficeActivity.this, MyWebView.class);
			intent.putExtra("type", 16);
			intent.putExtra("title", titleStr);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void openSysBrowser(String url){
			if (!isTrustedOrigin(currentPageUrl)) return;
			// The parse and the intent run on the UI thread; any exception, such as from a
			// malformed url, is caught and printed, so the bridge call returns quietly.
			MyOfficeActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						DebugLog.log("devtrace", "assessment openSysBrowser url=" + url);
						Uri uri = Uri.parse(url);
                        OpenIntentUtils.openSysBrowser(MyOfficeActivity.this, uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Closes this screen; the return value is 0 whether or not the host check passes, so the
		 * page cannot tell the two cases apart from it.
		 */
		@JavascriptInterface
		public int CloseNativeWin(){
			if (!isTrustedOrigin(currentPageUrl)) return 0;
			DebugLog.log("devtrace", "assessment CloseNativeWin1");
			MyOfficeActivity.this.finish();
			return 0;
		}

		/**
		 * Hands the shared url to any app that accepts plain text, with title used as the
		 * chooser's heading.
		 */
		@JavascriptInterface
		public void ArticleShare(String title, String sharedUrl){
			if (!isTrustedOrigin(currentPageUrl)) return;
			DebugLog.log("devtrace", "ArticleShare sharedUrl="+sharedUrl);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, sharedUrl);
			startActivity(Intent.createChooser(intent,title));
		}

		/**
		 * Marks the title as dismissed, which also changes onBackPressed, and asks uiHandler to
		 * hide the action bar; the null check covers a call arriving before loadInitialPage
		 * created the handler.
		 */
		@JavascriptInterface
		public void TitleDismiss(){
			if (!isTrustedOrigin(currentPageUrl)) return;
			DebugLog.log("devtrace", "TitleDismiss");
			titleDismissed = true;
			titleShown = false;
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * A black FrameLayout whose onTouchEvent returns false, so touches that reach it are not
	 * consumed and go back up to its parent.
	 */
	static class TouchBlockLayout extends FrameLayout {
		public TouchBlockLayout(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) { return false; }
	}

	/**
	 * Reverses addCustomView: it removes the full-screen view from the window manager
	 * synchronously, then calls onCustomViewHidden so the WebView returns the content to the page.
	 * It does nothing when no view is shown, which lets onDestroy call it unconditionally.
	 */
	private void removeCustomView() {
		if (customView == null)
			return;
		WindowManager wm = getWindowManager();
		wm.removeViewImmediate(customView);
		customView = null;
		if (customViewCallback != null) {
			customViewCallback.onCustomViewHidden();
			customViewCallback = null;
		}
	}

	/**
	 * setFlags with FLAG_FULLSCREEN as the mask changes only that flag: it is set when bits
	 * carries it and cleared when bits is 0.
	 */
	private void setFullScreen(boolean fullScreen) {
		int bits = fullScreen ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(bits, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// 视频，主要代码
	private void addCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// The view the WebView hands over for full screen goes straight into the window manager as
		// an application window over this activity, not into the layout, so removeCustomView must
		// take it out the same way.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_APPLICATION
		);
		WindowManager wm = getWindowManager();
		wm.addView(view, lp);
		applyImmersiveMode(view);

		customView = view;
		customViewCallback = callback;
	}

	/**
	 * fileUploadCallback is set by the older openFileChooser entry points, which return one Uri;
	 * filePathCallback is set by onShowFileChooser, which returns an array. Whichever is set must
	 * receive a value, null on cancel, or the WebView will not offer a chooser again.
	 */
	ValueCallback<Uri> fileUploadCallback;
	ValueCallback<Uri[]> filePathCallback;

	@TargetApi(21)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		Logger.log("devtrace", "onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);
		if (requestCode == 1 && filePathCallback != null) {
			Uri[] results = null;
			if (resultCode == RESULT_OK && data != null) {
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
			filePathCallback.onReceiveValue(results);
			filePathCallback = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("devtrace", "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode+(data==null));
		// Request code 1 is the one every file chooser in configureWebView uses.
		if (requestCode == 1) {
			// Cancel, failure or missing data all give null, so the page's pending pick still
			// completes.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			// The single-Uri callback takes priority; either callback is cleared after use so the
			// next chooser starts with no pending callback.
			if(fileUploadCallback!=null){
				fileUploadCallback.onReceiveValue(result);
				fileUploadCallback = null;
			}else if(filePathCallback!=null){
				Uri[] results = null;
				if (resultCode == RESULT_OK) {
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
							results = new Uri[]{Uri.parse(dataString)};
					}
				}
				filePathCallback.onReceiveValue(results);
				filePathCallback = null;
			}
		}
	}

	/**
	 * Three cases in order: a full-screen video is closed first; after TitleDismiss, the page's
	 * NativeGoBack() handles going back; otherwise history is cleared and the screen closes. For
	 * example, with the title dismissed and no video shown, the key only runs the page's script
	 * and the activity stays open.
	 */
	public void onBackPressed() {
		if (customView != null) {
			removeCustomView();
		}else if (webView != null && titleDismissed) {
			webView.loadUrl("javascript:NativeGoBack()");
		}else {
			webView.clearHistory();
			this.finish();
		}
	}

	/**
	 * If the permission is already held, it grants every resource of pendingPermissionRequest at
	 * once, so that field must be set before calling. If the permission is missing and a rationale
	 * should be shown, it only logs; otherwise it asks the system with requestCode, and the answer
	 * arrives in onRequestPermissionsResult.
	 */
	public void requestPermissionIfNeeded(String url,String permession,int requestCode){
		Logger.log("WebView", "askForPermission inside askForPermission for" + url + "with" + permession);
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permession)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permession))  {
				Logger.log("WebView","askForPermission 2");
            } else {
				Logger.log("WebView","askForPermission 3");
                ActivityCompat.requestPermissions(this,
                        new String[]{permession},
                        requestCode);
            }
        } else {
			Logger.log("WebView","askForPermission 4");
			pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
        }
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults
	){
		Logger.log("dev","onRequestPermissionsResult grantResults="+grantResults);
		// The media branch completes the stored WebView PermissionRequest; the location branch
		// completes the stored geolocation callback.
		switch (requestCode){
			case REQUEST_MEDIA_PERMISSION:
			case REQUEST_CODE_SECONDARY:
				if (pendingPermissionRequest != null) {
					// An empty result array, as when the system dialog is dismissed, counts as
					// refused; otherwise every entry must be granted, so grantResults {GRANTED,
					// DENIED} leads to deny.
					boolean granted = grantResults.length > 0;
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							granted = false;
						}
					}
					if (granted) {
						Logger.log("WebView","askForPermission 6");
						// pendingResources, filled by onPermissionRequest, holds only the audio
						// and video resources, so other requested resources are not granted.
						pendingPermissionRequest.grant(pendingResources != null ? pendingResources : pendingPermissionRequest.getResources());
					} else {
						pendingPermissionRequest.deny();
					}
					pendingPermissionRequest = null;
				}
				break;
			case REQUEST_LOCATION_PERMISSION:
				try{
					if(geoCallback!=null){
						// Only the first result is read because only ACCESS_FINE_LOCATION is
						// requested; the final false tells WebView not to remember the decision
						// for this origin.
						boolean allowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
						geoCallback.invoke(geoOrigin,allowed,false);
					}
					break;
				}catch (Exception e){
					e.printStackTrace();
				}
		}
	}

	/**
	 * Tears the WebView down in order: blank content stops the page, timers are paused, then the
	 * view is detached from its parent before destroy. The field is then set to null so later null
	 * checks skip it. pauseTimers affects every WebView in the process, and onResume undoes it
	 * with resumeTimers. Any exception is caught and printed.
	 */
	public void destroyWebView() {
		try{
			if (webView != null) {
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				webView.clearHistory();
				webView.pauseTimers();
				((ViewGroup) webView.getParent()).removeView(webView);
				webView.destroy();
				webView = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * initViews must run first: it sets webView and homeUrl, which loadInitialPage reads, and the
	 * views that bindClickListeners attaches to.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_office);
        initViews();
        loadInitialPage();
        bindClickListeners();
    }

    public void initViews(){
	    actionBarView = findViewById(R.id.common_actionbar);
	    titleView = findViewById(R.id.tv_common_title);
        updateButton = findViewById(R.id.iv_update);
	    backButton = findViewById(R.id.back_btn);
	    backButton.setVisibility(View.VISIBLE);
	    errorView = findViewById(R.id.tv_error);
	    webView = findViewById(R.id.web_view);
	    // configureWebView later sets LOAD_NO_CACHE, replacing this mode.
	    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	    progressBar = findViewById(R.id.myProgressBar);

	    // Downloads are not saved here; the download URL is handed to the system browser, and
	    // failures are ignored.
	    webView.setDownloadListener(new DownloadListener() {
		    @Override
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			    try {
				    Uri uri = Uri.parse(url);
				    OpenIntentUtils.openSysBrowser(MyOfficeActivity.this, uri);
			    } catch (Exception e) {
			    }
		    }
	    });

	    // The language string is appended as is, with no separator added here.
	    homeUrl = Constants.my_office_url+ AppLanguageUtils.getMyLanguage();
	    Logger.log("devtrace","url="+homeUrl);
	    if(null==homeUrl){
		    homeUrl="";
	    }

	    titleView.setText("");
	    updateButton.setVisibility(View.VISIBLE);
	    updateButton.setImageResource(R.mipmap.update_icon);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadInitialPage(){
	    // Message 1, sent by TitleDismiss, hides the action bar; other codes are ignored.
	    uiHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
			    switch (msg.what) {
				    case 1:
					    if (actionBarView != null) {
						    actionBarView.setVisibility(View.GONE);
					    }
					    break;
			    }
			    super.handleMessage(msg);
		    }
	    };
		// An empty homeUrl loads nothing and shows a dialog whose only button goes through
		// onBackPressed. That closes the screen because no video is shown and the title was not
		// dismissed.
		if(homeUrl!=null&&!homeUrl.equals("")){
			configureWebView(homeUrl);
		}else{
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setTitleRes(R.string.dialog_title);
			builder.setMessageRes(R.string.webview_loading_falied);
			builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					onBackPressed();
				}
			});
			builder.setNegativeHidden(true);
			builder.buildAlertDialog().show();
		}
    }

    /**
     * Applies the WebView settings, registers the bridge and both clients, and only then loads
     * targetUrl, so the first page already has the bridge and the handlers for links, errors,
     * files and permissions.
     */
    public void configureWebView(String targetUrl){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setTextZoom(100);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// The page reaches JsBridge as window.jalsatec.
		webView.addJavascriptInterface(new JsBridge(), "jalsatec");
		// Seeds the address the bridge checks, so calls are accepted before onPageStarted first
		// reports the page.
		currentPageUrl = targetUrl;

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each new page replaces currentPageUrl, so bridge calls are checked against the
				// page now shown rather than the first one.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errCode,
			                            String description, String failingUrl) {
				try {
					view.stopLoading();
				} catch (Exception e1) {
				}
				try {
					view.clearView();
				} catch (Exception e) {
				}
				// The address to retry is the WebView's current URL unless it is about:blank, in
				// which case errorUrl keeps its earlier value; with no URL at all, the page first
				// requested is used.
				if (view != null && view.getUrl() != null && !view.getUrl().trim().toLowerCase().equals("about:blank")) {
					errorUrl = view.getUrl();
				} else if (view == null || view.getUrl() == null) {
					errorUrl = targetUrl;
				}
				errorView.setVisibility(View.VISIBLE);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 调用该方法将导致该页面在该WebView中加载，返回true表示此应用程序要处理该URL，false 表示不处理。
				Logger.log("devtrace","shouldOverrideUrlLoading url="+url);
				// Any URL containing sms: goes to the messaging app. Everything after the '?' plus
				// five more characters becomes the message body, matching a query of body=: for
				// "sms:123?body=hi", queryIndex is 7 and the body is "hi".
				if(url.toLowerCase().contains("sms:")){
					int queryIndex = url.indexOf("?");
					Uri uri = Uri.parse(queryIndex >= 0 ? url.substring(0, queryIndex) : url);
					Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
					if (queryIndex >= 0) {
						try {
							intent.putExtra("sms_body", url.substring(queryIndex + 6));
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					try {
						startActivity(intent);
					} catch (android.content.ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}else if(url.toLowerCase().startsWith("mailto:")){
					// Strips the 7-character "mailto:" prefix; when a '?' follows the address,
					// only the part before it is the recipient.
					String revEmailAddress = url.substring(7);
					if(url.indexOf("?")>7) {
						revEmailAddress = url.substring(7, url.indexOf("?"));
					}
					String[] recEmailAddress = {revEmailAddress};
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("plain/text");
					i.putExtra(Intent.EXTRA_EMAIL, recEmailAddress);
					if(url.indexOf("?")>7){
						String leftString = url.substring(url.indexOf("?")+1);
						if(leftString.contains("&")){
							List<String> ccEmailList = new ArrayList<String>();
							String[] parms = leftString.split("&");
							for(int i1=0;i1<parms.length;i1++){
								if(parms[i1]!=null && !parms[i1].equals("") && parms[i1].toLowerCase().indexOf("cc=")==0){
									ccEmailList.add(Uri.decode(parms[i1].substring(3)));
								}else if(parms[i1]!=null && !parms[i1].equals("") && parms[i1].toLowerCase().indexOf("subject=")==0){
									i.putExtra(Intent.EXTRA_SUBJECT,Uri.decode(parms[i1].substring(8)));
								}else if(parms[i1]!=null && !parms[i1].equals("") && parms[i1].toLowerCase().indexOf("body=")==0){
									i.putExtra(Intent.EXTRA_TEXT,Uri.decode(parms[i1].substring(5)));
								}
							}
							if (ccEmailList.size() > 0) {
								String[] strCCEmails = new String[ccEmailList.size()];
								for (int i2 = 0; i2 < ccEmailList.size(); i2++) {
									strCCEmails[i2] = ccEmailList.get(i2);
								}
								i.putExtra(Intent.EXTRA_CC, strCCEmails);
							}
						}else{
							// With a single parameter and no '&', the same three names are
							// recognised.
							List<String> ccEmailList = new ArrayList<String>();
							if(!leftString.equals("") && leftString.toLowerCase().indexOf("cc=")==0){
								ccEmailList.add(Uri.decode(leftString.substring(3)));
							}else if(!leftString.equals("") && leftString.toLowerCase().indexOf("subject=")==0){
								i.putExtra(Intent.EXTRA_SUBJECT,Uri.decode(leftString.substring(8)));
							}else if(!leftString.equals("") && leftString.toLowerCase().indexOf("body=")==0){
								i.putExtra(Intent.EXTRA_TEXT,Uri.decode(leftString.substring(5)));
							}
							if (ccEmailList.size() > 0) {
								String[] strCCEmails = new String[ccEmailList.size()];
								for (int i2 = 0; i2 < ccEmailList.size(); i2++) {
									strCCEmails[i2] = ccEmailList.get(i2);
								}
								i.putExtra(Intent.EXTRA_CC, strCCEmails);
							}
						}
					}
					Logger.log("devtrace","shouldOverrideUrlLoading revEmailAddress="+revEmailAddress+" indexOf="+url.indexOf("mailto:"));
					startActivity(Intent.createChooser(i, ""));
					return true;
				}else{
					// All other links load in this same WebView; returning true means the WebView
					// does not also load them itself.
					webView.loadUrl(url);
					return true;
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			// Legacy file chooser entry points
			public void openFileChooser(ValueCallback callback, String acceptType) {
				Logger.log("devtrace", "onShowFileChooser3");
				fileUploadCallback = callback;
				filePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}

			public void openFileChooser(ValueCallback<Uri> callback) {
				Logger.log("devtrace", "onShowFileChooser2");
				fileUploadCallback = callback;
				filePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}

			public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
				Logger.log("devtrace", "onShowFileChooser4");
				fileUploadCallback = callback;
				filePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}

			// Stores the array callback on the activity, since the parameter shadows the field,
			// and opens the same any-type picker; returning true promises that onActivityResult
			// will call it.
			public boolean onShowFileChooser(
					WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams
			) {
				Logger.log("devtrace", "onShowFileChooser1");
				MyOfficeActivity.this.filePathCallback = filePathCallback;

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
				return true;
			}

			// An empty full-size frame shown while a video loads.
			public View getVideoLoadingProgressView(){
				FrameLayout container = new FrameLayout(MyOfficeActivity.this);
				container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				return container;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				Logger.log("dev","onGeolocationPermissionsShowPrompt1 origin="+origin);
				// Other hosts are refused at once, without storing anything.
				if (!isTrustedOrigin(origin)) {
					callback.invoke(origin, false, false);
					return;
				}
				// Kept so onRequestPermissionsResult can answer after the system dialog; if the
				// app already holds fine location, the prompt is answered here directly.
				geoCallback = callback;
				geoOrigin = origin;
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(MyOfficeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
				} else {
					callback.invoke(origin, true, false);
				}
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onHideCustomView() {
				removeCustomView();
			}

			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				addCustomView(view, callback);
			}

			// The bar is hidden at 100 and otherwise shows the current percentage.
			public void onProgressChanged(WebView view, int progress) {
				view.getSettings().setJavaScriptEnabled(true);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			// Only audio and video capture are mapped to app permissions, RECORD_AUDIO and CAMERA;
			// other resources are dropped. If none remain, the request is denied; if the app
			// already holds every mapped permission, it is granted now. Otherwise the missing ones
			// are requested and onRequestPermissionsResult finishes it. Example: audio and video
			// are requested with CAMERA held, so grantable has both, missing has RECORD_AUDIO, and
			// a yes grants both.
			public void onPermissionRequest(PermissionRequest request) {
				pendingPermissionRequest = request;
				// The request is stored before this check and cleared again on denial, so a
				// refused origin leaves no pending request.
				if (!isTrustedOrigin(request.getOrigin().toString())) {
					request.deny();
					pendingPermissionRequest = null;
					return;
				}
				String[] resources = request.getResources();
				List<String> grantable = new ArrayList<String>();
				List<String> missing = new ArrayList<String>();
				for (String resource : resources) {
					Logger.log("dev","setWebChromeClient onPermissionRequest="+resource);
					String permission = null;
					switch (resource) {
						case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
							permission = Manifest.permission.RECORD_AUDIO;
							break;
						case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
							permission = Manifest.permission.CAMERA;
							break;
						default:
							break;
					}
					if (permission != null) {
						grantable.add(resource);
						if (ContextCompat.checkSelfPermission(getApplicationContext(), permission)
								!= PackageManager.PERMISSION_GRANTED) {
							missing.add(permission);
						}
					}
				}
				pendingResources = grantable.toArray(new String[0]);
				if (pendingResources.length == 0) {
					request.deny();
					pendingPermissionRequest = null;
				} else if (missing.isEmpty()) {
					request.grant(pendingResources);
					pendingPermissionRequest = null;
				} else {
					ActivityCompat.requestPermissions(MyOfficeActivity.this,
							missing.toArray(new String[0]),
							REQUEST_MEDIA_PERMISSION);
				}
			}
		});
		webView.loadUrl(targetUrl);
    }

	/**
	 * Shared between onPermissionRequest and onRequestPermissionsResult; set while the system
	 * permission dialog is open and cleared once the request is granted or denied.
	 */
	private PermissionRequest pendingPermissionRequest;
	private String[] pendingResources;

	private boolean isTrustedOrigin(String origin) {
		String homeHost = homeUrl == null ? null : Uri.parse(homeUrl).getHost();
		return origin != null && homeHost != null && homeHost.equalsIgnoreCase(Uri.parse(origin).getHost());
	}

	/**
	 * context must be an Activity, because it is cast for the transition animation after the video
	 * screen starts.
	 */
	public void playVideo(Context context,String filePathAndName){
		Intent intent = new Intent(context, MyVideoViewActivity.class);
		intent.putExtra("videoPath", filePathAndName);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
	}

	public void bindClickListeners(){
		// Tapping the error message hides it and reloads the home page, not the page that failed.
		errorView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				webView.loadUrl(homeUrl);
			}
		});
		// Clears history and cache before closing.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webView.clearHistory();
				webView.clearCache(true);
				finish();
			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webView != null) {
					Logger.log("devtrace","errorUrl="+errorUrl);
					// When an error is on screen and a failing address was recorded, that address
					// is loaded again; otherwise the current page reloads.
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

	@Override
	protected void onRestart() {
		super.onRestart();
	}

    @Override
    protected void onResume() {
        // Publishes this activity in the shared Constants and resets the background unread count;
        // message 5 is sent to NoticeSender's handler only when one exists.
        Constants.mContext = this;
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
        try{
        	if(webView!=null){
				// Undoes the pauseTimers call in destroyWebView, which pauses timers for every
				// WebView in the process.
				webView.resumeTimers();
			}
        }catch (Exception e){
        	e.printStackTrace();
		}
        super.onResume();
        // Closes this screen when Constants.isActive is false at resume.
        if (!Constants.isActive) {
            finish();
        }
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onDestroy() {
		// The full-screen view lives in the window manager rather than the layout, so it is
		// removed before the WebView is destroyed.
		removeCustomView();
		destroyWebView();
        super.onDestroy();
    }
}
