/*
 * Shows a web assessment form in a WebView and connects it to native features. onCreate builds a
 * query string from intent extras and session values in Constants, then picks one of two base
 * URLs. loadPage finds the error views, and setupWebView configures the WebView with a
 * WebViewClient that sends sms:, mailto: and off-host links to other apps, plus a WebChromeClient
 * that handles file pickers, geolocation and camera or microphone requests. Pending file,
 * geolocation and media callbacks are kept in fields and completed later in onActivityResult and
 * onRequestPermissionsResult. The page calls back through JsBridge to close the screen, share a
 * link or open new windows.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import logging.DebugLog;
import logging.Logger;

public class AssessActivity extends BaseActivity {

    /**
     * Read from the "assess_type" extra. Only the exact value 1 selects the site URL and title;
     * every other value takes the threat branch in onCreate and initTitleBar.
     */
    int assessType = 1; // type=1 Site assess, type=2 Threat assess
    /**
     * Codes 101 and 102 share the media branch of onRequestPermissionsResult. Code 103 answers the
     * pending geolocation prompt.
     */
    private static final int REQUEST_MEDIA_PERMISSION = 101;
    private static final int REQUEST_MEDIA_PERMISSION_2 = 102;
    private static final int REQUEST_LOCATION_PERMISSION = 103;
    /**
     * The WebView media request that is still waiting for an answer. It is set in
     * onPermissionRequest and cleared after grant or deny, and a new request replaces an older
     * unanswered one.
     */
    private PermissionRequest permissionRequest;
    TextView sendButton, errorText, retryButton;
    ImageView backButton;
    final int defaultType = 1;
    /**
     * Set to true only by JsBridge.OnPageLoaded. Once it is true, onBackPressed hands Back to the
     * page instead of closing the screen.
     */
    boolean pageLoaded = false;
    /**
     * Together with geoCallback, holds the geolocation prompt so it can be answered after the
     * system permission dialog returns.
     */
    String geoOrigin = "";
    WebView webView;
    RelativeLayout errorView;
    ProgressBar progressBar;
    /**
     * The single-Uri callback of the older chooser hooks. onActivityResult completes it before
     * filePathCallback, which serves onShowFileChooser.
     */
    ValueCallback<Uri> fileCallback;
    ValueCallback<Uri[]> filePathCallback;
    GeolocationPermissions.Callback geoCallback;
    /**
     * Created in loadPage with the page URL and set back to null in every path that finishes the
     * screen.
     */
    LoadUrlHandler loadUrlHandler;
    ContentDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_assess);

        Constants.mContext = this;
        // A missing extra gives 0. A missing assess_id therefore takes the branch with no
        // assessmentId.
        long group_id = getIntent().getLongExtra("group_id",0);
        long assess_id = getIntent().getLongExtra("assess_id", 0);
        assessType = getIntent().getIntExtra("assess_type", defaultType);
        String strParams = "";
        // Example: group_id 5 and assess_id 9 give
        // "?groupId=5&assessmentId=9&userId=…&resourceId=…&token=…&viewType=2". With no assess_id,
        // the assessmentId and viewType parts are left out.
        if (assess_id != 0){
            strParams = "?groupId=" + group_id +
                    "&assessmentId=" + assess_id +
                    "&userId=" + Constants.shortNum +
                    "&resourceId=" + (int) Constants.clientType +
                    "&token=" + Constants.online_token + "&viewType=2";
        } else {
            strParams = "?groupId=" + group_id +
                    "&userId=" + Constants.shortNum +
                    "&resourceId=" + (int) Constants.clientType +
                    "&token=" + Constants.online_token;
        }
        if(assessType == 1) {
            loadPage(Constants.site_assessment_main_url + strParams);
        } else {
            loadPage(Constants.threat_assessment_main_url + strParams);
        }
        // Runs after loadPage and reads assessType to choose the title string.
        initTitleBar();
    }

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a closed
     * screen in memory. Messages are dropped once the activity is gone or finishing.
     */
    static class LoadUrlHandler extends Handler {
        private final WeakReference<AssessActivity> activityRef;
        String url = "";
        LoadUrlHandler(AssessActivity activity, String url) {
            this.activityRef = new WeakReference<>(activity);
            this.url = url;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AssessActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Only what == 1 does anything. It loads the URL given at construction, and any
                // exception it throws is swallowed.
                case 1:
                    try{
                        if(activity.webView!=null && url != null) {
                            activity.webView.loadUrl(url);
                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    }

    /**
     * Shows the back button and hides the send button. The back button closes the screen in the
     * same way as the other exits: it clears loadUrlHandler, resets ChatActivity.checkInPending,
     * then calls finish.
     */
    public void initTitleBar(){
        TextView title_name = (TextView) findViewById(R.id.tv_common_title);

        backButton = (ImageView) findViewById(R.id.back_btn);
        sendButton = (TextView) findViewById(R.id.tv_send);
        backButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        if(assessType == 1) {
            title_name.setText(R.string.AssessActivity_str1);
        } else {
            title_name.setText(R.string.AssessActivity_str2);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrlHandler = null;
                ChatActivity.checkInPending = false;
                finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage(String url){
        // These view fields are looked up here, after setContentView in onCreate. setupWebView,
        // the retry button and the error callbacks all depend on them, so loadPage must run before
        // setupWebView.
        errorText = (TextView) findViewById(R.id.tv_error);
        errorView = (RelativeLayout) findViewById(R.id.error_view);
        retryButton = (TextView) findViewById(R.id.tv_retry);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        // The query string carries the session token, so only the part before it is logged
        Logger.log("lujingang","rosterEventClick url=" + (url != null && url.contains("?") ? url.substring(0, url.indexOf("?")) : url));

        // A null or empty URL brings up a one-button dialog, with the negative button hidden. Its
        // OK closes the screen like the back button.
        if(url != null && !url.equals("")) {
            setupWebView(url);
        } else {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AssessActivity.this);
            builder.setTitleRes(R.string.dialog_title);
            builder.setMessageRes(R.string.webview_loading_falied);
            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        loadUrlHandler = null;
                        ChatActivity.checkInPending = false;
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeHidden(true);
            builder.buildAlertDialog().show();
        }

        // A detectNetworkType result of zero or less counts as no connection. The error view then
        // shows the offline text, but the load still goes ahead.
        NetworkStateDetector networkStateDetector = new NetworkStateDetector();
        if (networkStateDetector.detectNetworkType(AssessActivity.this) <= 0) {
            errorView.setVisibility(View.VISIBLE);
            errorText.setText(R.string.feedback_web_str3);
        }

        loadUrlHandler = new AssessActivity.LoadUrlHandler(AssessActivity.this, url);
        setupWebView(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(String activityUrl) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // File access is turned off. Geolocation data is stored under the app-private "database"
        // directory set just below.
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        String dir = this.getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Makes sure the per-account directory exists. mkdirs also creates any missing parent
        // directories.
        File pathDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/catch");
        if(!pathDir.exists()) {
            pathDir.mkdirs();
        }
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // A fixed text zoom of 100 keeps the page's font size the same whatever the system font
        // scale is.
        webView.getSettings().setTextZoom(100);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DebugLog.log("lujingang","onDownloadStart=" + url +
                        "contentDisposition=" + contentDisposition + "mimeType=" + mimetype);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Uri uri = Uri.parse(url);
                        OpenIntentUtils.openSysBrowser(AssessActivity.this,uri);
                    }
                });
            }
        });
        // Makes the public JsBridge methods callable from page script under this name.
        // onBackPressed uses the same name in its javascript: call.
        webView.addJavascriptInterface(new AssessActivity.JsBridge(), "jalsatec");
        webView.setWebViewClient(new WebViewClient() {
            @Override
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
                NetworkStateDetector networkStateDetector = new NetworkStateDetector();
                if (networkStateDetector.detectNetworkType(AssessActivity.this) <= 0) {
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.feedback_web_str3);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.feedback_web_str1);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("lujingang","shouldOverrideUrlLoading url=" + url);

                // Matches "sms:" anywhere in the URL, ignoring case. The query is removed before
                // building the SENDTO URI.
                if(url.toLowerCase().contains("sms:")) {
                    int queryIndex = url.indexOf("?");
                    final Uri uri = Uri.parse(queryIndex >= 0 ? url.substring(0,queryIndex) : url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    try {
                        if (queryIndex >= 0) {
                            // Skips six characters past "?", which assumes the query starts with
                            // "body=". For "sms:555?body=hi", queryIndex is 7 and substring(13) is
                            // "hi". For "sms:555?b", index 13 is past the end, the exception is
                            // caught, and the intent is sent with no body.
                            intent.putExtra("sms_body", url.substring(queryIndex+6));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When no app handles SMS, the error is only logged. Returning true still
                    // stops the WebView from trying to load the sms: URL.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if(url.toLowerCase().startsWith("mailto:")) {
                    String revEmailAddress = url.substring(7);
                    if (url.indexOf("?")>7) {
                        revEmailAddress = url.substring(7,url.indexOf("?"));
                    }
                    String[] revAddress = {revEmailAddress};
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, revAddress);

                    // The check indexOf("?") > 7 requires a non-empty address before the query.
                    // Parameter keys are matched at the start of each part, ignoring case, and
                    // unknown keys are ignored.
                    if (url.indexOf("?")>7) {
                        String param = url.substring(url.indexOf("?")+1);
                        if(param.contains("&")) {
                            String[] paramSplit = param.split("&");
                            List<String> ccList = new ArrayList<>();

                            for (int i = 0;i<paramSplit.length;i++) {
                                if(paramSplit[i] != null && !paramSplit[i].equals("") && paramSplit[i].toLowerCase().indexOf("cc=") == 0) {
                                    ccList.add(Uri.decode(paramSplit[i].substring(3)));
                                } else if(paramSplit[i] != null && !paramSplit[i].equals("") && paramSplit[i].toLowerCase().indexOf("subject=") == 0) {
                                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Uri.decode(paramSplit[i].substring(8)));
                                } else if(paramSplit[i] != null && !paramSplit[i].equals("") && paramSplit[i].toLowerCase().indexOf("body=") == 0) {
                                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Uri.decode(paramSplit[i].substring(5)));
                                }
                            }
                            // EXTRA_CC takes a String array, so the collected list is copied into
                            // one. The extra is left off when no cc parameter was found.
                            if(ccList.size() > 0) {
                                String[] ccAddressList = new String[ccList.size()];
                                for(int i = 0;i<ccList.size();i++) {
                                    ccAddressList[i] = ccList.get(i);
                                }
                                emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccAddressList);
                            }
                        } else {
                            List<String> ccList = new ArrayList<>();

                            if(!param.equals("") && param.toLowerCase().indexOf("cc=") == 0) {
                                ccList.add(Uri.decode(param.substring(3)));
                            } else if(!param.equals("") && param.toLowerCase().indexOf("subject=") == 0) {
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Uri.decode(param.substring(8)));
                            } else if(!param.equals("") && param.toLowerCase().indexOf("body=") == 0) {
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Uri.decode(param.substring(5)));
                            }
                            if(ccList.size() > 0) {
                                String[] ccAddressList = new String[ccList.size()];
                                for(int i = 0;i<ccList.size();i++) {
                                    ccAddressList[i] = ccList.get(i);
                                }
                                emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccAddressList);
                            }
                        }
                    }

                    Logger.log("lujingang","shouldOverrideUrlLoading revEmailAddress=" + revEmailAddress + " indexOf=" + url.indexOf("mailto:"));
                    // Sends the email through a chooser with an empty title. Returning true keeps
                    // the mailto: URL out of the WebView.
                    startActivity(Intent.createChooser(emailIntent, ""));
                    return true;
                } else {
                    // A link whose host differs from the page's host, ignoring case, goes to an
                    // external app. Example: a page on a.example and a link to b.example opens
                    // outside. Links with the same host or no host load in this WebView.
                    Uri target = Uri.parse(url);
                    if (target.getHost() != null && !target.getHost().equalsIgnoreCase(Uri.parse(activityUrl).getHost())) {
                        OpenIntentUtils.openSysBrowser(AssessActivity.this, target);
                        return true;
                    }
                    webView.loadUrl(url);
                    return true;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Keeps the single-Uri callback and opens any openable file with request code 1. The
            // result arrives in onActivityResult.
            public void openFileChooserLegacy(ValueCallback<Uri> uploadFile) {
                Logger.log("lujingang","onShowFileChooser2");
                fileCallback = uploadFile;
                filePathCallback = filePathCallback;
                Intent MyIntent = new Intent(Intent.ACTION_GET_CONTENT);
                MyIntent.setType("*/*");
                MyIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(MyIntent, 1);
            }

            public void openFileChooserWithType(ValueCallback uploadFile, String acceptType) {
                Logger.log("lujingang","onShowFileChooser3 acceptType=" + acceptType);

                fileCallback = uploadFile;
                filePathCallback = filePathCallback;
                Intent MyIntent = new Intent(Intent.ACTION_GET_CONTENT);
                if(acceptType != null && !acceptType.equals("")) {
                    try {
                        if(acceptType.contains("[")) {
                            JSONArray accept = new JSONArray(acceptType);
                            String[] mimetype = new String[accept.length()];
                            for(int j = 0;j<accept.length();j++) {
                                mimetype[j] = accept.getString(j);
                            }
                            MyIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetype);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MyIntent.setType(acceptType);
                } else {
                    MyIntent.setType("*/*");
                }
                MyIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(MyIntent, 1);
            }

            // Works like openFileChooserWithType; the capture argument is not used.
            public void openFileChooserWithTypeAndCapture(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                Logger.log("lujingang","onShowFileChooser4 acceptType=" + acceptType);

                fileCallback = uploadFile;
                filePathCallback = filePathCallback;
                Intent MyIntent = new Intent(Intent.ACTION_GET_CONTENT);
                if(acceptType != null && !acceptType.equals("")) {
                    try {
                        if(acceptType.contains("[")) {
                            JSONArray accept = new JSONArray(acceptType);
                            String[] mimetype = new String[accept.length()];
                            for(int j = 0;j<accept.length();j++) {
                                mimetype[j] = accept.getString(j);
                            }
                            MyIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetype);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MyIntent.setType(acceptType);
                } else {
                    MyIntent.setType("*/*");
                }
                MyIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(MyIntent, 1);
            }

            // These overrides do nothing, so requests to show a fullscreen custom view get no
            // native handling.
            @Override
            public void onHideCustomView() {
            }

            @Override
            public void onShowCustomView(View view,CustomViewCallback callback) {

            }

            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(AssessActivity.this);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            // Stores the callback and origin first, because the answer may come later in
            // onRequestPermissionsResult. When fine location is already granted, it allows at once
            // with retain false, so the WebView does not remember the decision.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
                Logger.log("lu","onGeolocationPermissionsShowPrompt1 origin=" + origin);

                geoCallback = callback;
                geoOrigin = origin;
                // 检查是否已经有定位权限
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // 请求定位权限
                    ActivityCompat.requestPermissions(AssessActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }else {
                    callback.invoke(origin, true, false);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                permissionRequest = request;
                for(String permission : request.getResources()) {
                    Logger.log("lu","setWebChromeClient onPermissionRequest=" + permission);
                    switch (permission) {
                        case "android.webkit.resource.AUDIO_CAPTURE":
                            //request for microphone permission to Android OS.
                            requestWebPermission(request.getOrigin().toString(),Manifest.permission.RECORD_AUDIO,REQUEST_MEDIA_PERMISSION);
                            break;
                        case "android.webkit.resource.VIDEO_CAPTURE":
                            //request for camera permission to Android OS.
                            requestWebPermission(request.getOrigin().toString(),Manifest.permission.CAMERA,REQUEST_MEDIA_PERMISSION);
                            break;
                    }
                }
            }

            @Override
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

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
                String[] acceptTypes = null;
                try{
                    if(fileChooserParams != null) {
                        acceptTypes = fileChooserParams.getAcceptTypes();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log("lujingang","onShowFileChooser1 acceptType=" + "*/*");
                filePathCallback = uploadFile;
                Intent MyIntent = new Intent(Intent.ACTION_GET_CONTENT);
                if(acceptTypes != null && acceptTypes.length > 0) {
                    MyIntent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
                    MyIntent.setType("*/*");
                } else {
                    MyIntent.setType("*/*");
                }
                MyIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(MyIntent, 1);

                return true;
            }
        });

        // The first load starts only after both clients are set, so that navigation already goes
        // through them.
        webView.loadUrl(activityUrl);

        // Retry hides the error view and reloads the original URL. It shows the offline message
        // again right away if there is still no network.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.loadUrl(activityUrl);
                NetworkStateDetector networkStateDetector = new NetworkStateDetector();
                if (networkStateDetector.detectNetworkType(AssessActivity.this) <= 0) {
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.feedback_web_str3);
                }
            }
        });
    }

    /**
     * The authority is only logged, and both rationale branches make the same system request. When
     * the permission is already held, the stored WebView request is granted in full, but only if
     * no media permission is missing, and is then cleared.
     */
    public void requestWebPermission(String authority, String permission, int requestCode){
        Logger.log("WebView","askForPermission inside askForPermission for" + authority + "with" + permission);
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Logger.log("WebView","askForPermission 2");
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                Logger.log("WebView","askForPermission 3");
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            Logger.log("WebView","askForPermission 4");
            if (permissionRequest != null && PermissionUtils.missingMediaPermissions(getApplicationContext(), permissionRequest).isEmpty()) {
                permissionRequest.grant(permissionRequest.getResources());
                permissionRequest = null;
            }
        }
    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread.
     */
    public class JsBridge {
        /**
         * Close this page when the function is called by web.
         */
        @JavascriptInterface
        public int CloseNativeWin() {
            Logger.log("lujingang","assessment CloseNativeWin1");
            loadUrlHandler = null;
            ChatActivity.checkInPending = false;
            finish();
            Logger.log("lujingang","assessment CloseNativeWin2");
            return 0;
        }
        @JavascriptInterface
        public void ArticleShare(String title, final String sharedUrl){
            DebugLog.log("lujingang","ArticleShare sharedUrl=" + sharedUrl);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, sharedUrl);
            startActivity(Intent.createChooser(intent, title));
        }

        @JavascriptInterface
        public void OnPageLoaded(){
            Logger.log("lujingang","assessment OnPageLoaded");
            pageLoaded = true;
        }

        @JavascriptInterface
        public void openSysBrowser(String scheme){
            //Forward URL to other apps
            try {
                DebugLog.log("lujingang","assessment openSysBrowser url=" + scheme);
                final Uri uri = Uri.parse(scheme);
                OpenIntentUtils.openSysBrowser(AssessActivity.this,uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openNewWin(String title, final String url){
            Intent intent = new Intent();
            intent.setClass(AssessActivity.this,MyWebView.class);
            intent.putExtra("type", 16);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent){
        Logger.log("lujingang","onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);
        if (requestCode != 1 || filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log("lujingang","onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode + (data==null));

        if(requestCode==1) {
            Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
            if(fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            } else if(filePathCallback != null) {
                Uri[] results = null;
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
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log("lu","onRequestPermissionsResult grantResults=" + grantResults);
        // A media request is granted when the first result is granted and nothing is missing. Any
        // other non-empty result denies it. An empty result array, as when the dialog is
        // interrupted, leaves the request waiting. Location is allowed only when the first result
        // is granted, and is never retained.
        switch (requestCode) {
            case REQUEST_MEDIA_PERMISSION:
            case REQUEST_MEDIA_PERMISSION_2:
                if(permissionRequest != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.missingMediaPermissions(getApplicationContext(), permissionRequest).isEmpty()) {
                    Logger.log("WebView","askForPermission 6");
                    permissionRequest.grant(permissionRequest.getResources());
                    permissionRequest = null;
                } else if (permissionRequest != null && grantResults.length > 0) {
                    permissionRequest.deny();
                    permissionRequest = null;
                }
                break;
            case REQUEST_LOCATION_PERMISSION:
                try {
                    if(geoCallback != null) {
                        geoCallback.invoke(geoOrigin, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(webView!=null && pageLoaded) {
            webView.loadUrl("javascript:jalsatec.NativeGoBack()");
        } else {
            if(webView != null) {
                webView.clearHistory();
            }
            loadUrlHandler = null;
            ChatActivity.checkInPending = false;
            finish();
        }
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        try {
            if(webView != null) {
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    /**
     * Blanks the page and clears history, then pauses timers and detaches the view from its parent
     * before destroy. The field is set to null so that onBackPressed and onResume skip it later.
     */
    public void releaseWebView() {
        try{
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
}
