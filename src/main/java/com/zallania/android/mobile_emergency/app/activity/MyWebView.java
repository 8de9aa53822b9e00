/*
 * Shows a web page from the launching intent's "url" extra in a WebView and connects that page to
 * native screens. An integer "type" extra (pageType) picks the title, the refresh button and the
 * back behaviour. onCreate binds views and reads extras, configures the WebView and its clients,
 * then wires the buttons. Page requests for camera or microphone, location and file picking are
 * held in fields until onRequestPermissionsResult or onActivityResult answers them. JsBridge calls
 * run off the UI thread: they read currentPageUrl, which the WebViewClient updates, and send
 * title-bar changes through messageHandler.
 */
package com.zallania.android.mobile_emergency.app.activity;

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
import android.net.http.SslError;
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

import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.webview.MyNFCWebViewActivity;
import com.zallania.jalsatec.activity.noticegroup.AlertDetailsActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.zxing.CaptureActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

public class MyWebView extends BaseActivity {
    /**
     * Request codes for runtime permission prompts. 101 is the first media request and 102 the
     * retry used when a rationale should be shown; onRequestPermissionsResult treats both the
     * same. 103 is for location on behalf of a page's geolocation prompt.
     */
    private static final int MEDIA_PERMISSION_REQUEST = 101;
    private static final int MEDIA_PERMISSION_RETRY_REQUEST = 102;
    private static final int LOCATION_PERMISSION_REQUEST = 103;
    WebView webView;
    ProgressBar progressBar;
    ImageView backButton;
    ImageView refreshButton;
    TextView errorView;
    TextView titleView;
    View actionBar;
    /**
     * Launch url from the intent, turned into "" when the extra is absent; it is the first page
     * loaded and the reference origin for every origin check in JsBridge.
     */
    String url;
    /**
     * Address the refresh button reloads while the error view is visible; "" means none has been
     * recorded.
     */
    String errorUrl = "";
    /**
     * Value of the "type" extra, 0 when absent; it decides the initial title, whether the refresh
     * button shows, whether the image-click script is injected, whether page titles replace the
     * bar title, and how back behaves.
     */
    int pageType = 0;
    /**
     * Cleared by TitleDismiss and set by TitleShow from the page; while false, back for types 12,
     * 16, 21 and 22 is handed to the page's NativeGoBack function instead of closing.
     */
    boolean titleShown = true;
    /**
     * Handler created in initContent during onCreate, so it runs on the UI thread; what 1 hides
     * the action bar and what 2 shows it with an optional "title" string from the message data.
     */
    Handler messageHandler;

    final int TYPE_ONE = 1;
    final int TYPE_TWO = 2;
    /**
     * Fullscreen view a page hands over through onShowCustomView; it is added to the window, not
     * the layout, and stays non-null until removeCustomView.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    /**
     * Must be told through onCustomViewHidden when the fullscreen view goes away, so the page
     * leaves fullscreen mode.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Single-Uri and Uri-array callbacks waiting on the picker launched with request code 1;
     * onActivityResult serves uploadMessage first and nulls whichever it answers.
     */
    ValueCallback<Uri> uploadMessage;
    ValueCallback<Uri[]> filePathCallback;
    /**
     * Only one page media request is held at a time; a new onPermissionRequest replaces an
     * unanswered one, and grantHeldWebResources clears it once answered.
     */
    private PermissionRequest pendingPermissionRequest;
    /**
     * Callback and origin from the last geolocation prompt, kept so the location permission result
     * can be passed back to the page.
     */
    GeolocationPermissions.Callback geoCallback;
    String geoOrigin="";
    /**
     * Read from the "isScanWatch" extra; when true, the back button, back at the start of history
     * and both CloseNativeWin calls start CaptureActivity with type 6 before finishing.
     */
    boolean isScanWatch = false;
    /** The page now shown; set on the UI thread, read by the bridge on its own thread. */
    private volatile String currentPageUrl;

    /** Whether the page has the scheme, host and port of the url this view was opened with. */
    private boolean isLoadedOrigin(String pageUrl) {
        // Both origins come from the same helper; if the launch url gives no origin the result is
        // false for every page, so each guarded bridge call does nothing.
        String loaded = AlertDetailsActivity.originOf(url);
        return loaded != null && loaded.equals(AlertDetailsActivity.originOf(pageUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come first: it binds webView, errorView and the buttons and reads url and
        // pageType, all of which initContent and setupClickListeners rely on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_webview_activity);
        initViews();
        initContent();
        setupClickListeners();
    }

    /**
     * Adds the page's fullscreen view straight to the window manager as an application window
     * above the activity, then hides the system bars on it. The view and callback are stored
     * afterwards so the back key and onHideCustomView can remove it through removeCustomView.
     */
    private void addCustomViewToWindow(View view, WebChromeClient.CustomViewCallback callback) {
        WindowManager wm = getWindowManager();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION
        );

        wm.addView(view, params);
        hideSystemUi(view);

        this.customView = view;
        this.customViewCallback = callback;
    }

    /**
     * Builds a javascript: URL that sets an onclick on every img element present when it runs;
     * each click passes the image's src to the bridge's openImage. Images added to the page later
     * get no handler.
     */
    private void injectImageClickScript(WebView webView) {
        String javascript = "javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++) " +
                "{ " +
                "objs[i].onclick=function()  " +
                "{  " +
                "window.jalsatec.openImage(this.src);  " +
                "} " +
                "}" +
                "})()";
        webView.loadUrl(javascript);
    }

    /**
     * url is only logged. A missing permission is requested with the retry code when a rationale
     * should be shown, else with the given code. If it is already held, the pending page request
     * is answered only if every resource in it is held. Example: a page asks for video and audio
     * with the camera granted and the microphone not. The camera pass finds one of two resources
     * held and answers nothing. The audio pass requests RECORD_AUDIO, and its result grants camera
     * plus the microphone, or camera alone.
     */
    public void requestWebPermission(String url, String permission, int requestCode) {
        Logger.info("WebView", "askForPermission inside askForPermission for" + url + "with" + permission);
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                Logger.info("WebView", "askForPermission 2");
                ActivityCompat.requestPermissions(this, new String[]{permission}, MEDIA_PERMISSION_RETRY_REQUEST);
            } else {
                Logger.info("WebView", "askForPermission 3");
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }

        } else {
            Logger.info("WebView", "askForPermission 4");
            grantHeldWebResources(true);
        }

    }

    /**
     * Only video capture (CAMERA) and audio capture (RECORD_AUDIO) map to runtime permissions; any
     * other resource counts as held and is granted with the rest.
     */
    private boolean isWebResourceHeld(String resource) {
        String permission = PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) ? Manifest.permission.CAMERA
                : PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) ? Manifest.permission.RECORD_AUDIO : null;
        return permission == null || ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With onlyIfAllHeld true the request is answered only when every resource is held, else it
     * stays pending. With false it grants whatever subset is held, or denies when none is.
     * Clearing the field afterwards means each request is answered once, and later calls return at
     * the first check.
     */
    private void grantHeldWebResources(boolean onlyIfAllHeld) {
        if (pendingPermissionRequest == null) return;
        List<String> held = new ArrayList<String>();
        for (String resource : pendingPermissionRequest.getResources()) {
            if (isWebResourceHeld(resource)) held.add(resource);
        }
        if (onlyIfAllHeld && held.size() < pendingPermissionRequest.getResources().length) return;
        if (held.isEmpty()) {
            pendingPermissionRequest.deny();
        } else {
            pendingPermissionRequest.grant(held.toArray(new String[0]));
        }
        pendingPermissionRequest = null;
    }

    /**
     * Immersive sticky hides the status and navigation bars; a swipe shows them briefly and they
     * hide again on their own.
     */
    private void hideSystemUi(View view) {
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }

    /**
     * The guard makes repeated calls harmless. customView is cleared before the callback runs, so
     * if notifying the page leads to onHideCustomView, the second call returns at the guard.
     */
    private void removeCustomView() {
        if (customView == null) return;

        WindowManager wm = getWindowManager();
        wm.removeViewImmediate(customView);
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    /**
     * Answers only the picker started with request code 1 while a Uri-array callback is pending. A
     * cancelled result, or a result with no data, passes null. Multiple picks come from ClipData,
     * but a data string replaces them. Example: three files in ClipData with no data string give
     * three Uris; if a data string is also set, only that one Uri is passed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void deliverFileChooserResultAboveL(int requestCode, int resultCode, Intent data) {
        Logger.info("jdoe", "onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);
        if (requestCode != 1 || filePathCallback == null) {
            return;
        }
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

        // The callback is nulled after use so a stale result cannot be sent to it twice.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initContent() {
        try {
            // Errors while reading the extra leave isScanWatch false.
            isScanWatch = getIntent().getBooleanExtra("isScanWatch", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bridge methods run off the UI thread and post here, so action-bar and title changes
        // happen on the UI thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        if (actionBar != null) {
                            actionBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 2) {
                    try {
                        if (actionBar != null) {
                            String title = msg.getData().getString("title");
                            actionBar.setVisibility(View.VISIBLE);
                            // A null or empty title only shows the bar and keeps the text already
                            // there.
                            if (title != null && !title.equals("")) {
                                titleView.setText("" + title);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        };

        // initViews has already turned a missing url into "", so this check covers both a missing
        // and an empty extra; in that case an error dialog is shown whose OK button goes through
        // onBackPressed.
        if (this.url != null && !this.url.equals("")) {
            configureWebView(this.url);
        } else {

            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyWebView.this);
            builder.setTitleRes(R.string.dialog_title);
            builder.setMessageRes(R.string.webview_loading_falied);
            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
            builder.setNegativeHidden(true);
            builder.buildAlertDialog().show();
        }

    }

    /**
     * Applies settings, registers the bridge and clients, then starts the first load; every step
     * comes before loadUrl so the first page sees them. LOAD_NO_CACHE sends each load to the
     * network. The geolocation database sits in a private app directory named "database".
     */
    public void configureWebView(final String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setTextZoom(100);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        Logger.info("jdoe", "addJavascriptInterface type=" + pageType);
        // The bridge object is visible to every page this view loads; the origin checks inside
        // JsBridge are what limit its calls.
        webView.addJavascriptInterface(new MyWebView.JsBridge(), "jalsatec");
        // Seeded with the launch url so bridge checks have a value before the first onPageStarted
        // arrives.
        currentPageUrl = url;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated at the start of each navigation, so bridge calls made while a new page
                // loads are judged against that page's url.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pages of the listed types get no image-click script, so tapping their images
                // opens nothing unless the page calls openImage itself.
                if (!(pageType == 8 || pageType == 12 || pageType == 16 || pageType == 21 || pageType == 22 || pageType == 17 || pageType == 18 || pageType == 19 || pageType == 20)) {
                    view.getSettings().setJavaScriptEnabled(true);

                    Logger.info("jdoe", "onPageFinished");
                    injectImageClickScript(webView);


                }

            }

            // Hides the failed content and shows the tappable error view. Inside this method url
            // is configureWebView's parameter (the launch url), not failingUrl.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                Logger.info("jd", "onReceivedError" + description);
                try {
                    view.stopLoading();
                } catch (Exception e) {
                }
                try {
                    view.clearView();
                } catch (Exception e) {
                }
                if (view != null && view.getUrl() != null && !view.getUrl().trim().toLowerCase().equals("about:blank")) {
                    errorUrl = view.getUrl();
                } else if (view != null && view.getUrl() != null) {

                } else {
                    errorUrl = url;
                }
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
                Logger.info("jd", "onReceivedSslError" + error);
                super.onReceivedSslError(view, handler, error);
            }

            // Every url returns true: sms and mailto links go to other apps, type-12 video links
            // go to the video player, and everything else is loaded in this same WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.info("jdoe", "shouldOverrideUrlLoading url=" + url);
                // Matches "sms:" anywhere in the url, case-insensitively. The part before "?"
                // becomes the SENDTO Uri and the text from six characters past "?" becomes the
                // message body. Example: "sms:123?body=hi" gives Uri "sms:123" and body "hi". A
                // query shorter than six characters throws inside the try and the message opens
                // without a body.
                if (url.toLowerCase().contains("sms:")) {
                    int queryIndex = url.indexOf("?");
                    Uri uri = Uri.parse(queryIndex >= 0 ? url.substring(0, queryIndex) : url);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    try {
                        if (queryIndex >= 0) it.putExtra("sms_body", url.substring(queryIndex + 6));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        startActivity(it);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.toLowerCase().startsWith("mailto:")) {


                    // Seven is the length of "mailto:". The address runs up to the first "?" when
                    // one comes after it; the address itself is not Uri-decoded.
                    String revEmailAddress = url.substring(7);
                    if (url.indexOf("?") > 7) {
                        revEmailAddress = url.substring(7, url.indexOf("?"));
                    }
                    String[] reciver = new String[]{revEmailAddress};
                    Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
                    myIntent.setType("plain/text");
                    myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
                    if (url.indexOf("?") > 7) {
                        String condition = url.substring(url.indexOf("?") + 1);
                        if (condition.contains("&")) {
                            List<String> carbon_copy = new ArrayList<String>();
                            String[] allPara = condition.split("&");
                            for (int i = 0; i < allPara.length; i++) {
                                String oneParaStr = allPara[i];
                                if (oneParaStr != null && !oneParaStr.equals("") && oneParaStr.toLowerCase().indexOf("cc=") == 0) {
                                    carbon_copy.add(Uri.decode(oneParaStr.substring(3)));
                                } else if (oneParaStr != null && !oneParaStr.equals("") && oneParaStr.toLowerCase().indexOf("subject=") == 0) {
                                    myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Uri.decode(oneParaStr.substring(8)));
                                } else if (oneParaStr != null && !oneParaStr.equals("") && oneParaStr.toLowerCase().indexOf("body=") == 0) {
                                    myIntent.putExtra(android.content.Intent.EXTRA_TEXT, Uri.decode(oneParaStr.substring(5)));
                                }
                            }
                            if (carbon_copy.size() > 0) {
                                String[] ccto = new String[carbon_copy.size()];
                                for (int i = 0; i < carbon_copy.size(); i++) {
                                    ccto[i] = carbon_copy.get(i);
                                }
                                myIntent.putExtra(android.content.Intent.EXTRA_CC, ccto);
                            }
                        } else {
                            List<String> carbon_copy = new ArrayList<String>();

                            if (!condition.equals("") && condition.toLowerCase().indexOf("cc=") == 0) {
                                carbon_copy.add(Uri.decode(condition.substring(3)));
                            } else if (!condition.equals("") && condition.toLowerCase().indexOf("subject=") == 0) {
                                myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Uri.decode(condition.substring(8)));
                            } else if (!condition.equals("") && condition.toLowerCase().indexOf("body=") == 0) {
                                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, Uri.decode(condition.substring(5)));
                            }
                            if (carbon_copy.size() > 0) {
                                String[] ccto = new String[carbon_copy.size()];
                                for (int i = 0; i < carbon_copy.size(); i++) {
                                    ccto[i] = carbon_copy.get(i);
                                }
                                myIntent.putExtra(android.content.Intent.EXTRA_CC, ccto);
                            }

                        }
                    }
                    Logger.info("jdoe", "shouldOverrideUrlLoading revEmailAddress=" + revEmailAddress + " indexOf=" + url.indexOf("mailto:"));
                    // An empty chooser title is passed; the mail app is picked by the user.
                    startActivity(Intent.createChooser(myIntent, ""));
                    return true;
                } else if (pageType == 12) {
                    try {
                        boolean isVideo = false;

                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        if (fileName != null && fileName.indexOf(".") > 0) {
                            String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                            if (type != null) {
                                if (type.equals("3gp")) {
                                    isVideo = true;
                                } else if (type.equals("mp4")) {
                                    isVideo = true;
                                } else if (type.equals("mov")) {
                                    isVideo = true;
                                } else if (type.equals("avi")) {
                                    isVideo = true;
                                } else if (type.equals("mpeg")) {
                                    isVideo = true;
                                } else if (type.equals("mpg")) {
                                    isVideo = true;
                                }
                            }
                        }
                        if (isVideo) {
                            openVideo(MyWebView.this, url);
                            return true;
                        }

                    } catch (Exception e) {

                    }
                }
                // The url is loaded here because returning true stops the WebView from loading it
                // on its own.
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Logger.info("jd", "onGeolocationPermissionsShowPrompt1 origin=" + origin);
                geoCallback = callback;
                geoOrigin = origin;
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyWebView.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
                } else {
                    callback.invoke(origin, true, false);
                }

                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				Logger.info("jdoe", "onShowFileChooser1");
				MyWebView.this.filePathCallback =  filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
				return true;
			}
			// Single-file chooser entry points for older WebView versions
			public void openFileChooserLegacy(ValueCallback<Uri> valueCallback) {
				// Sets uploadMessage, which onActivityResult serves first with a single Uri; the
				// picker intent is the same as in onShowFileChooser.
				Logger.info("jdoe", "onShowFileChooser2");
				MyWebView.this.uploadMessage = valueCallback;
				MyWebView.this.filePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}
			public void openFileChooserWithType(ValueCallback valueCallback, String type) {
				// Same as the single-Uri variant; type is ignored and any file type may be picked.
				Logger.info("jdoe", "onShowFileChooser3");
				MyWebView.this.uploadMessage = valueCallback;
				MyWebView.this.filePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}
			public void openFileChooserWithCapture(ValueCallback<Uri> valueCallback, String acceptType,
												   String capture) {
				// acceptType and capture are ignored; the same any-type picker opens.
				Logger.info("jdoe", "onShowFileChooser4");
				MyWebView.this.uploadMessage = valueCallback;
				MyWebView.this.filePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}

            @Override
            public View getVideoLoadingProgressView() {

                FrameLayout frameLayout = new FrameLayout(MyWebView.this);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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
            public void onShowCustomView(View view, CustomViewCallback callback) {
                addCustomViewToWindow(view, callback);
            }

            @Override
            public void onHideCustomView() {
                removeCustomView();
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                pendingPermissionRequest = request;

                for (String permission : request.getResources()) {
                    Logger.info("jd", "setWebChromeClient onPermissionRequest=" + permission);
                    switch (permission) {
                        case "android.webkit.resource.VIDEO_CAPTURE": {
                            requestWebPermission(request.getOrigin().toString(), Manifest.permission.CAMERA, 101);
                            break;
                        }
                        case "android.webkit.resource.AUDIO_CAPTURE": {
                            requestWebPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, 101);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!(pageType == 14 || pageType == 15 || pageType == 17 || pageType == 18 || pageType == 19 || pageType == 20 || pageType == 21 || pageType == 22)) {

                    if (titleView != null) {
                        if (title != null && !title.trim().equals("") && !title.trim().toLowerCase().contains("http")) {
                            titleView.setText(title);
                        }
                    }
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, final String mimetype,
                                        long contentLength) {
                progressBar.setVisibility(View.GONE);
                DebugLog.info("jdoe", "onDownloadStart=" + url + "contentDisposition=" + contentDisposition + "mimeType=" + mimetype);
                Uri uri = Uri.parse(url);
                OpenIntentUtils.openSysBrowser(MyWebView.this, uri);
            }

        });

        webView.loadUrl(url);
    }

    /**
     * Binds views and reads the extras. A null url becomes "" so later equality checks cannot
     * throw. Types 9, 16, 21 and 22 take the "title" extra, with null turned into "". Type 11
     * passes that extra through unchanged. Types 10, 13 and 17 to 20 start with an empty title,
     * and types not listed keep the layout's text.
     */
    public void initViews() {
        actionBar = findViewById(R.id.common_actionbar);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        refreshButton = (ImageView) findViewById(R.id.iv_update);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        errorView = (TextView) findViewById(R.id.tv_error);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        this.pageType = getIntent().getIntExtra("type", 0);
        this.url = getIntent().getStringExtra("url");
        Logger.info("jdoe", "url=" + this.url);
        if (this.url == null) {
            this.url = "";
        }
        if (pageType == 0) {
            titleView.setText(R.string.emergency_str277);
        } else if (pageType == 1) {
            titleView.setText(R.string.emergency_str278);

        } else if (pageType == 2) {
            titleView.setText(R.string.emergency_str339);

        } else if (pageType == 3) {
            titleView.setText(R.string.emergency_str389);
        } else if (pageType == 4) {
            titleView.setText(R.string.emergency_str390);
        } else if (pageType == 5) {
            titleView.setText(R.string.emergency_str391);
        } else if (pageType == 6) {
            titleView.setText(R.string.emergency_str392);
        } else if (pageType == 7) {
            titleView.setText(R.string.emergency_str393);
        } else if (pageType == 8) {
            titleView.setText(R.string.emergency_str394);
        } else if (pageType == 9) {
            String title = getIntent().getStringExtra("title");
            if (title == null) {
                title = "";
            }
            titleView.setText(title);
        } else if (pageType == 10) {
            String title = "";
            titleView.setText(title);
        } else if (pageType == 11) {
            String title = getIntent().getStringExtra("title");
            titleView.setText(title);
        } else if (pageType == 12) {
            titleView.setText(R.string.TrainingCenterTitle);
        } else if (pageType == 13) {
            titleView.setText("");
        } else if (pageType == 14) {
            titleView.setText(R.string.EntryBadgeActivity_str1);
        } else if (pageType == 15) {
            titleView.setText(R.string.entry_badge_str13);
        } else if (pageType == 16) {
            String title = getIntent().getStringExtra("title");
            if (title == null) {
                title = "";
            }
            titleView.setText(title);
        } else if (pageType == 17) {
            String title = "";
            titleView.setText(title);
        } else if (pageType == 18) {
            String title = "";
            titleView.setText(title);
        } else if (pageType == 19) {
            String title = "";
            titleView.setText(title);
        } else if (pageType == 20) {
            String title = "";
            titleView.setText(title);
        } else if (pageType == 21) {
            String title = getIntent().getStringExtra("title");
            if (title == null) {
                title = "";
            }
            titleView.setText(title);
        } else if (pageType == 22) {
            String title = getIntent().getStringExtra("title");
            if (title == null) {
                title = "";
            }
            titleView.setText(title);
        }
        // Types 17 to 20 hide the refresh button; all others show it with the update icon.
        if (pageType == 17 || pageType == 18 || pageType == 19 || pageType == 20) {
            refreshButton.setVisibility(View.GONE);
        } else {
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setImageResource(R.mipmap.update_icon);
        }
    }

    /**
     * The error view reloads the launch url. The back button skips web history: it clears history
     * and cache and finishes, starting the scanner first when isScanWatch is set.
     */
    public void setupClickListeners() {

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.loadUrl(url);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.clearHistory();
                webView.clearCache(true);
                if (isScanWatch) {
                    Intent intent = new Intent(MyWebView.this, CaptureActivity.class);
                    intent.putExtra("type", 6);
                    startActivity(intent);
                }
                finish();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    Logger.info("jdoe", "errorUrl=" + errorUrl);
                    // The recorded errorUrl is used only while the error view is visible;
                    // otherwise the current page is reloaded.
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
     * The cast needs context to be an Activity; this class passes itself.
     */
    public void openVideo(Context context, String filePath) {
        Intent intent = new Intent(context, MyVideoViewActivity.class);
        intent.putExtra("videoPath", filePath);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("jdoe", "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode + (data == null));

        if (requestCode == 1) {
            // A cancelled pick, or one with no intent, gives null to the single-Uri callback.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (null != uploadMessage) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            } else if (null != filePathCallback) {
				// Same rules as deliverFileChooserResultAboveL: null on cancel, ClipData for
				// multiple files, and a data string replaces them.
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
        } else if (requestCode == 2) {
            try {
                if (data != null) {
                    String scanResult = data.getStringExtra("scanResult");
                    Logger.info("WebViewScan", "scanResult=" + scanResult);
                    // Quote the scanned text so it is passed to the page as a string literal
                    webView.loadUrl("javascript:scanEnd(" + JSONObject.quote(String.valueOf(scanResult)) + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info("jd", "onRequestPermissionsResult grantResults=" + grantResults);
        switch (requestCode) {
            case MEDIA_PERMISSION_REQUEST:
            case MEDIA_PERMISSION_RETRY_REQUEST:
                if (grantResults.length > 0) {
                    Logger.info("WebView", "askForPermission 6");
                    grantHeldWebResources(false);
                }
                break;
            case LOCATION_PERMISSION_REQUEST: {
                try {
                    if(geoCallback!=null){
                        geoCallback.invoke(geoOrigin, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (pageType == 22 || pageType == 21 || pageType == 12) {
            if (webView != null && !titleShown) {
                webView.loadUrl("javascript:NativeGoBack()");
            } else if (webView != null) {
                if (customView != null) {
                    removeCustomView();
                } else {
                    webView.clearHistory();
                    finish();
                }
            }
            return;
        } else if (pageType == 16) {
            if (webView != null && !titleShown) {
                webView.loadUrl("javascript:NativeGoBack()");
            } else if (customView != null) {
                removeCustomView();
            } else {
                webView.clearHistory();
                finish();
            }
            return;
        }

        // finish() does not return, so for types 14 and 15 the steps below still run after it.
        if (pageType == 14 || pageType == 15) {
            finish();
        }

        // Order: first leave fullscreen, then go back in web history, and only at the start of
        // history finish, starting the scanner first when isScanWatch is set.
        if (customView != null) {
            removeCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.clearHistory();
            if (isScanWatch) {
                Intent intent = new Intent(MyWebView.this, CaptureActivity.class);
                intent.putExtra("type", 6);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        // The WebView is torn down before the base class finishes destroying the activity.
        destroyWebView();
        super.onDestroy();
    }

    /**
     * Loads an empty page to stop content, clears history and pauses timers, then detaches the
     * view from its parent before destroy, since a WebView still attached cannot be destroyed.
     * pauseTimers affects every WebView in the process; onResume resumes them. Exceptions are
     * printed and ignored.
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
     * What the page calls as window.jalsatec. Each call but openImage (which the script injected
     * into every page shown calls on an image tap) does nothing unless the page now shown has the
     * origin of the url this view was opened with.
     */
    public class JsBridge {
        @JavascriptInterface
        public void openNFCWebViewWin(final String title, final String url) {
            if (!isLoadedOrigin(currentPageUrl)) return;
            Intent intent = new Intent();
            intent.setClass(MyWebView.this, MyNFCWebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void openNewWin(final String title, final String url) {
            if (!isLoadedOrigin(currentPageUrl)) return;
            Intent intent = new Intent();
            intent.setClass(MyWebView.this, MyWebView.class);
            intent.putExtra("type", 16);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @JavascriptInterface
        public int CloseNativeWin() {
            if (!isLoadedOrigin(currentPageUrl)) return 0;
            DebugLog.info("jdoe", "MyWebview CloseNativeWin1 type=" + pageType);
            if (isScanWatch) {
                Intent intent = new Intent(MyWebView.this, CaptureActivity.class);
                intent.putExtra("type", 6);
                startActivity(intent);
            }
            finish();
            return 0;
        }

        @JavascriptInterface
        public void openImage(String img) {
            if (pageType == 14 || pageType == 15) {
                return;
            }
            System.out.println(img);
            Logger.info("jdoe", "openImage img=" + img);
            Intent intent = new Intent();
            intent.setClass(Constants.mContext,
                    ShowPictureActivity.class);
            intent.putExtra("path", img);
            intent.putExtra("isWebImage", true);
            intent.putExtra("isShowPicture", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @JavascriptInterface
        public void ArticleShare(String title, String sharedUrl) {
            if (!isLoadedOrigin(currentPageUrl)) return;
            DebugLog.info("jdoe", "ArticleShare sharedUrl=" + sharedUrl);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedUrl);
            startActivity(Intent.createChooser(shareIntent, title));
        }

        @JavascriptInterface
        public void TitleShow(String title) {
            if (!isLoadedOrigin(currentPageUrl)) return;
            DebugLog.info("jdoe", "TitleShow type=" + pageType + "title=" + title);
            titleShown = true;
            if (messageHandler != null) {
                Message message = new Message();
                message.what = 2;
                message.getData().putString("title", title);
                messageHandler.sendMessage(message);
            }

        }

        @JavascriptInterface
        public void TitleDismiss() {
            if (!isLoadedOrigin(currentPageUrl)) return;
            DebugLog.info("jdoe", "TitleDismiss type=" + pageType);
            titleShown = false;
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(1);
            }
        }

        @JavascriptInterface
        public void startScan(int scanRuleType, int cameraType) {
            if (!isLoadedOrigin(currentPageUrl)) return;
            DebugLog.info("jdoe", "startScan cameraMode=" + cameraType+" scanBarCodeType="+scanRuleType);
            Intent intent = new Intent(MyWebView.this, CaptureActivity.class);
            intent.putExtra("isWebViewScan", true);
            intent.putExtra("scanBarCodeType", scanRuleType);
            intent.putExtra("cameraMode",cameraType);
            startActivityForResult(intent, 2);
        }

        @JavascriptInterface
        public void openSysBrowser(String url) {
            if (!isLoadedOrigin(currentPageUrl)) return;
            try {
                DebugLog.info("jdoe", "assessment openSysBrowser url=" + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public int CloseNativeWin(int callBackType) {
            if (!isLoadedOrigin(currentPageUrl)) return 0;
            DebugLog.info("jdoe", "MyWebview CloseNativeWin1 closeType=" + callBackType);
            if (callBackType == 1) {
                setResult(1);
            }
            if (isScanWatch) {
                Intent intent = new Intent(MyWebView.this, CaptureActivity.class);
                intent.putExtra("type", 6);
                startActivity(intent);
            }
            finish();
            return 0;
        }
    }
    /**
     * Black frame whose onTouchEvent returns false, so it never consumes touches that reach it.
     */
    class TouchBlockLayout extends FrameLayout {

        public TouchBlockLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        // Sets Constants.mContext to this screen; openImage relies on it. When a NoticeSender
        // handler exists, the background unread count is reset and message 5 is sent to it.
        Constants.mContext = this;
        if (NoticeSender.handler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.handler.sendMessage(message);
        }
        try {
            if (webView != null) {
                // Undoes pauseTimers; timers are global to the process's WebViews.
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
        // When Constants.isActive is false, the screen closes right after resuming.
        if (!Constants.isActive) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
