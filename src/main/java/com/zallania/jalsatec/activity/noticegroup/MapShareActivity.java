/*
 * Hosts a map-sharing web page inside a WebView and connects it to native Android features.
 * onCreate builds a query string from the intent's group and map ids plus session values in
 * Constants. setupAndLoad binds the views, checks connectivity and hands the URL to
 * configureWebView, which installs the settings, the page clients and the "jalsatec" JavaScript
 * bridge before loading. The page's file, camera, microphone and location requests are held in
 * fields and answered later in onActivityResult or onRequestPermissionsResult, so each callback
 * field holds one pending request at a time. Full-screen video is added straight to the window
 * manager and removed on hide or destroy, and the WebView is torn down in onDestroy.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

public class MapShareActivity extends BaseActivity {

    ContentDialog loadingDialog;

    /**
     * Created in setupAndLoad; a message whose what is 1 reloads the URL captured there, and does
     * nothing once webView has been released and set to null.
     */
    Handler messageHandler;
    WebView webView;
    ProgressBar progressBar;

    RelativeLayout errorView;
    TextView retryText;
    TextView errorText;

    /**
     * Full-screen view currently attached to the window manager by addCustomView, or null when
     * none is shown; removeCustomView uses the null as its guard.
     */
    private View customView;

    /**
     * Single-Uri callback stored by the openFileChooser variants; when set, onActivityResult
     * answers it first and leaves filePathCallback untouched.
     */
    ValueCallback<Uri> uploadMessage;
    /**
     * Multi-Uri callback stored by onShowFileChooser; it is cleared after each answer so the page
     * can open a new chooser.
     */
    ValueCallback<Uri[]> filePathCallback;
    /**
     * Stored with geolocationOrigin by onGeolocationPermissionsShowPrompt so the location
     * permission result can answer the page after the runtime dialog closes.
     */
    GeolocationPermissions.Callback geolocationCallback;
    /**
     * Request code for the file chooser; startActivityForResult and onActivityResult use the
     * literal 1, which has the same value.
     */
    final int FILE_CHOOSER_REQUEST_CODE = 1;
    String geolocationOrigin = "";

    /**
     * The page's camera or microphone request while it waits for a runtime permission result; it
     * is granted or denied once and then cleared.
     */
    private PermissionRequest pendingPermissionRequest;
    private static final int REQUEST_CODE_MEDIA_PERMISSION = 101;
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 102;
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 103;

    @Override
    public void onBackPressed() {
        // Clears the shared ChatActivity.checkInPending flag before closing. The page's
        // CloseNativeWin call and the empty-URL dialog also leave the screen through here.
        ChatActivity.checkInPending = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_map_share);
        // Publishes this activity as the shared context; onResume sets it again in case another
        // screen replaced it meanwhile.
        Constants.mContext = this;

        // Missing extras read as 0, and a map id of 0 selects the form without map_share_id.
        // Example: group 5 and map 9 give
        // "?group_id=5&map_share_id=9&user_id=…&resource_id=…&token=…", appended to
        // Constants.map_api_main_url.
        long mid = getIntent().getLongExtra("map_id", 0);
        long gid = getIntent().getLongExtra("group_id", 0);
        final String url;
        if (mid != 0) {
            url = "?group_id=" + gid + "&map_share_id=" + mid + "&user_id=" + Constants.shortNum + "&resource_id=" + (int) Constants.clientType + "&token=" + Constants.online_token;
        } else {
            url = "?group_id=" + gid + "&user_id=" + Constants.shortNum + "&resource_id=" + (int) Constants.clientType + "&token=" + Constants.online_token;
        }

        setupAndLoad(Constants.map_api_main_url + url);

    }

    @Override
    protected void onDestroy() {
        // The full-screen view is detached first so no extra window stays attached after the
        // activity is gone; the WebView is released before super.onDestroy.
        removeCustomView();
        releaseWebView();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        try {
            if (webView != null) {
                // Undoes the pauseTimers call in releaseWebView; WebView timers are process-wide,
                // so they must be running again whenever this screen is shown.
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Constants.mContext = this;
        super.onResume();
    }

    /**
     * Empties the page and its history and pauses timers. It detaches the view from its parent
     * before destroy and then nulls the field, so the reload handler and later calls skip it.
     * Exceptions are printed and swallowed, and once the field is null a second call does nothing.
     */
    public void releaseWebView() {
        try {
            if (webView != null) {
                // An empty document replaces the map page so its scripts and media stop before the
                // view is destroyed.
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
     * Answers whichever file-chooser callback is pending for request code 1. The single-Uri
     * callback gets the picked item's data Uri, or null on cancel. The array callback gets every
     * ClipData Uri, but a non-null data string replaces that array with a one-element array. Null
     * is delivered on cancel so the page's file input is released.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.a("devuser", "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode + (data == null));
        if (requestCode == 1) {
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            } else if (filePathCallback != null) {
                Uri[] uris = null;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        uris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            uris[i] = item.getUri();
                        }
                    }

                    // Example: a single pick usually sets the data string, giving an array of
                    // length 1; a multi-select that fills only ClipData with 3 items keeps the
                    // 3-element array.
                    if (dataString != null)
                        uris = new Uri[]{Uri.parse(dataString)};
                }

                // The callback is answered even when uris is null, then cleared so the next
                // onShowFileChooser can store a fresh one.
                filePathCallback.onReceiveValue(uris);
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.a("dev", "onRequestPermissionsResult grantResults=" + grantResults);
        // Routes by request code. The media code grants or denies the pending page request. The
        // storage code grants it only when the first result is granted. The location code answers
        // the stored geolocation callback.
        switch (requestCode) {
            case REQUEST_CODE_MEDIA_PERMISSION: {
                // Camera and microphone are requested one at a time under the same code, so the
                // first result alone is not enough. missingMediaPermissions checks every resource
                // of the request against current grants before the whole request is granted.
                if (pendingPermissionRequest != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.missingMediaPermissions(getApplicationContext(), pendingPermissionRequest).isEmpty()) {
                    Logger.a("WebView", "askForPermission 6");
                    pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                    pendingPermissionRequest = null;
                } else if (pendingPermissionRequest != null && grantResults.length > 0) {
                    pendingPermissionRequest.deny();
                    pendingPermissionRequest = null;
                }
                break;
            }
            case REQUEST_CODE_STORAGE_PERMISSION: {
                if (pendingPermissionRequest != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.a("WebView", "askForPermission 6");
                    pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                    pendingPermissionRequest = null;
                }
                break;
            }
            case REQUEST_CODE_LOCATION_PERMISSION: {
                try {
                    if (geolocationCallback != null) {
                        // The grant follows the first result. The third argument false means the
                        // WebView does not remember the decision, so the origin is asked again
                        // next time.
                        geolocationCallback.invoke(geolocationOrigin, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Binds the layout views, then either shows a dialog for a null or empty URL or configures and
     * loads it. It then shows the offline message when detectNetworkType returns 0 or less and
     * creates messageHandler. It must run after setContentView because it looks views up by id.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupAndLoad(final String url) {

        errorText = (TextView) findViewById(R.id.tv_error);
        errorView = (RelativeLayout) findViewById(R.id.error_view);
        retryText = (TextView) findViewById(R.id.tv_retry);
        webView = (WebView) findViewById(R.id.web_view);

        // Pages are always fetched from the network rather than the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        // the query string carries the session token, so it is left out of the log
        Logger.a("devuser", "rosterEventClick url=" + (url != null && url.contains("?") ? url.substring(0, url.indexOf("?")) : url));
        // The dialog's only button runs onBackPressed, so the user leaves the screen instead of
        // staying on an empty WebView.
        if (url == null || url.equals("")) {
            final MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(MapShareActivity.this);
            dialog.setTitleRes(R.string.dialog_title);
            dialog.setMessageRes(R.string.webview_loading_falied);
            dialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
            // With the negative button hidden, OK is the only way out of the dialog.
            dialog.setNegativeHidden(true);
            dialog.buildAlertDialog().show();
        } else {
            configureWebView(url);
        }

        NetworkStateDetector networkStateDetector = new NetworkStateDetector();
        int networkStatus = networkStateDetector.detectNetworkType(MapShareActivity.this);
        // A status of 0 or below counts as no network. The error view is shown over the page with
        // the offline text, while the load attempt still goes ahead.
        if (networkStatus <= 0) {
            errorView.setVisibility(View.VISIBLE);
            errorText.setText(R.string.feedback_web_str3);
        }

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        if (webView != null && url != null) {
                            webView.loadUrl(url);
                        }
                    } catch (Exception e) {
                    }
                }
                super.handleMessage(msg);
            }
        };

        configureWebView(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);                            //支持js
        webSettings.setUseWideViewPort(true);                                //將圖片調整到適合webview的大小
        webSettings.setAllowFileAccess(false);                                //禁止访问文件
        webSettings.setSupportZoom(false);                                //不支持缩放
        webSettings.setLoadWithOverviewMode(true);                        //调整到适合webview大小
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);                            //启用或禁用DOM存储API(localStorage).
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);                            //启用或禁用数据库API
        webSettings.setGeolocationEnabled(true);                            //启用或禁用地理位置API
        // Geolocation permission data goes under the app-private "database" directory.
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());;
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);        //使用js编码打开被拦截的弹窗
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Text zoom is pinned at 100 so the system font size does not rescale the map page's text.
        webView.getSettings().setTextZoom(100);

        // Exposes ShareJsBridge to page scripts as window.jalsatec; only methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new ShareJsBridge(), "jalsatec");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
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
                int networkStatus = networkStateDetector.detectNetworkType(MapShareActivity.this);
                if (networkStatus <= 0) {
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.feedback_web_str3);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.feedback_web_str1);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.a("devuser", "shouldOverrideUrlLoading url=" + url);
                // The match is case-insensitive and can be anywhere in the URL. The part before
                // '?' becomes the SENDTO target, and +6 skips "?body=". Example: "sms:123?body=hi"
                // has '?' at index 7, so sms_body is substring(13), "hi".
                if (url.toLowerCase().contains("sms:")) {
                    int queryIndex = url.indexOf("?");
                    Uri smsToUri = Uri.parse(queryIndex >= 0 ? url.substring(0, queryIndex) : url);
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    try {
                        if (queryIndex >= 0) {
                            sendIntent.putExtra("sms_body", url.substring(queryIndex + 6));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        startActivity(sendIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.toLowerCase().startsWith("mailto:")) {
                    String revEmailAddress = url.substring(7);
                    if (url.indexOf("?") > 7) {
                        revEmailAddress = url.substring(7, url.indexOf("?"));
                    }
                    String[] recipients = new String[]{revEmailAddress};
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.setType("plain/text");
                    sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);

                    // Each '&' part is matched case-insensitively against cc=, subject= and body=,
                    // and its value is URL-decoded. cc can repeat and is gathered into EXTRA_CC; a
                    // repeated subject or body keeps the last value.
                    if (url.indexOf("?") > 7) {
                        String pstr = url.substring(url.indexOf("?") + 1);
                       if (pstr.contains("&")) {
                           List<String> cc = new ArrayList<>();
                           String[] ps = pstr.split("&");
                           for (int i = 0; i < ps.length; i++) {
                               String tpstr = ps[i];
                               if (tpstr == null || tpstr.equals("")) {
                               } else {
                                   if (tpstr.toLowerCase().indexOf("cc=") == 0) {
                                       cc.add(Uri.decode(tpstr.substring(3)));
                                   } else if (tpstr.toLowerCase().indexOf("subject=") == 0) {
                                       sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Uri.decode(tpstr.substring(8)));
                                   } else if (tpstr.toLowerCase().indexOf("body=") == 0) {
                                       sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, Uri.decode(tpstr.substring(5)));
                                   }
                               }
                           }
                           if (cc.size() > 0) {
                               String[] ss = new String[cc.size()];
                               for (int i = 0; i < cc.size(); i++) {
                                   ss[i] = cc.get(i);
                               }
                               sendIntent.putExtra(android.content.Intent.EXTRA_CC, ss);
                           }
                       } else {

                           // With no '&' the whole query is one parameter, matched with the same
                           // three prefixes.
                           List<String> cc = new ArrayList<>();

                               if (pstr == null || pstr.equals("")) {
                               } else {
                                   if (pstr.toLowerCase().indexOf("cc=") == 0) {
                                       cc.add(Uri.decode(pstr.substring(3)));
                                   } else if (pstr.toLowerCase().indexOf("subject=") == 0) {
                                       sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Uri.decode(pstr.substring(8)));
                                   } else if (pstr.toLowerCase().indexOf("body=") == 0) {
                                       sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, Uri.decode(pstr.substring(5)));
                                   }
                               }

                           if (cc.size() > 0) {
                               String[] ss = new String[cc.size()];
                               for (int i = 0; i < cc.size(); i++) {
                                   ss[i] = cc.get(i);
                               }
                               sendIntent.putExtra(android.content.Intent.EXTRA_CC, ss);
                           }
                       }

                    }
                    Logger.a("devuser","shouldOverrideUrlLoading revEmailAddress=" + revEmailAddress  + " indexOf=" + url.indexOf("mailto:"));
                    // The chooser lets the user pick which mail app receives the prepared intent.
                    startActivity(Intent.createChooser(sendIntent, ""));

                    return true;
                }
                // Ordinary links stay inside this WebView rather than opening an external browser.
                webView.loadUrl(url);
                return true;
            }
        });

        // Connects the page's file inputs, location prompts, camera and microphone requests,
        // full-screen video and load progress to native code.
        webView.setWebChromeClient(new WebChromeClient() {

            // These openFileChooser overloads carry no @Override; older WebView versions look them
            // up by signature. Each stores a single-Uri callback that onActivityResult answers.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                Logger.a("devuser","onShowFileChooser2");
                uploadMessage = valueCallback;
                filePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is allowed, and CATEGORY_OPENABLE limits results to items that can
                // be opened as a stream.
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                Logger.a("devuser","onShowFileChooser3");
                uploadMessage = valueCallback;
                filePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                Logger.a("devuser","onShowFileChooser4");
                uploadMessage = valueCallback;
                filePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            }

            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size FrameLayout is shown while a video buffers.
                FrameLayout frameLayout = new FrameLayout(MapShareActivity.this);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Logger.a("dev", "onGeolocationPermissionsShowPrompt1 origin=" + origin);
                geolocationCallback = callback;
                geolocationOrigin = origin;
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MapShareActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
                } else {
                    callback.invoke(origin, true, false);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }


            @Override
            public void onHideCustomView() {
                removeCustomView();
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                pendingPermissionRequest = request;
                for (String permission : request.getResources()) {
                    Logger.a("dev", "setWebChromeClient onPermissionRequest=" + permission);
                    switch (permission) {
                        case PermissionRequest.RESOURCE_VIDEO_CAPTURE: {
                            // The origin is passed only for the log line in
                            // requestPermissionIfNeeded.
                            requestPermissionIfNeeded(request.getOrigin().toString(), Manifest.permission.CAMERA, REQUEST_CODE_MEDIA_PERMISSION);
                            break;
                        }
                        case PermissionRequest.RESOURCE_AUDIO_CAPTURE: {
                            requestPermissionIfNeeded(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, REQUEST_CODE_MEDIA_PERMISSION);
                            break;
                        }
                    }
                }
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebSettings settings = view.getSettings();
                settings.setJavaScriptEnabled(true);
                // 100 marks a finished load and hides the bar; any lower value shows the bar with
                // that percentage.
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

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                addCustomView(view, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                Logger.a("devuser","onShowFileChooser1");
                filePathCallback = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
                return true;
            }

        });

        // Loading comes after the clients are set so the first navigation already goes through
        // them.
        webView.loadUrl(url);

        // Retry hides the error view and reloads the url captured here, then checks connectivity
        // again so the offline message reappears at once if there is still no network.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.loadUrl(url);
                NetworkStateDetector networkStateDetector = new NetworkStateDetector();
                int networkStatus = networkStateDetector.detectNetworkType(MapShareActivity.this);
                if (networkStatus <= 0) {
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.feedback_web_str3);
                }
            }
        });

    }

    /**
     * Asks for one runtime permission when it is not held; both rationale branches make the same
     * request and differ only in the log line. When it is already held, the pending page request
     * is granted only if PermissionUtils reports nothing missing, so a camera-plus-microphone
     * request needs both.
     */
    public void requestPermissionIfNeeded(String origin, final String permission, int requestPermissionCode) {
        Logger.a("WebView", "askForPermission inside askForPermission for" + origin + "with" + permission);
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Logger.a("WebView", "askForPermission 2");
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestPermissionCode);
            } else {

                Logger.a("WebView", "askForPermission 3");
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestPermissionCode);
            }
        } else {
            Logger.a("WebView", "askForPermission 4");
            if (pendingPermissionRequest != null && PermissionUtils.missingMediaPermissions(getApplicationContext(), pendingPermissionRequest).isEmpty()) {
                pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                pendingPermissionRequest = null;
            }
        }
    }


    /**
     * Hides the status and navigation bars on the full-screen view; IMMERSIVE_STICKY lets a swipe
     * reveal them briefly before they hide again.
     */
    private void setImmersiveMode(View v) {
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Does nothing when no view is shown. removeViewImmediate detaches synchronously, which
     * matters in onDestroy just before the window goes away.
     */
    private void removeCustomView() {
        if (customView == null) {
            return;
        }
        WindowManager windowManager = getWindowManager();
        windowManager.removeViewImmediate(customView);
        customView = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResultAboveL(int requestCode, int resultCode, Intent intent) {
        Logger.a("devuser", "onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);
        if (requestCode != 1 || filePathCallback == null) {
            return;
        }
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uris[i] = item.getUri();
                }
            }

            if (dataString != null)
                uris = new Uri[]{Uri.parse(dataString)};
        }

        filePathCallback.onReceiveValue(uris);
        filePathCallback = null;
    }

    /**
     * TYPE_APPLICATION parameters attach the view as a separate window above this activity. It
     * stays there until removeCustomView removes the view tracked in customView.
     */
    private void addCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION);
        WindowManager windowManager = getWindowManager();
        windowManager.addView(view, layoutParams);
        setImmersiveMode(view);
        customView = view;
    }

    /**
     * Methods are called by page script through window.jalsatec. Calls arrive on a WebView
     * background thread, not the UI thread, which is why openSysBrowser posts its work with
     * runOnUiThread.
     */
    public class ShareJsBridge {

        @JavascriptInterface
        public void ArticleShare(String title, String sharedUrl) {
            DebugLog.a("devuser", "ArticleShare sharedUrl=" + sharedUrl);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedUrl);
            startActivity(Intent.createChooser(sendIntent, title));
        }

        @JavascriptInterface
        public void openSysBrowser(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DebugLog.a("devuser", "assessment openSysBrowser url=" + url);
                        Uri uri = Uri.parse(url);
                        // Parse and launch errors are printed and swallowed so a bad URL from the
                        // page does not crash the screen.
                        OpenIntentUtils.openSysBrowser(MapShareActivity.this, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public int CloseNativeWin() {
            Logger.a("devuser", "rosterevent CloseNativeWin");
            onBackPressed();

            return 0;
        }

        @JavascriptInterface
        public void openNewWin(String pageTitle, String url){
            Intent intent = new Intent();
            intent.setClass(MapShareActivity.this, MyWebView.class);
            intent.putExtra("type", 16);
            intent.putExtra("title", pageTitle);
            intent.putExtra("url", url);
            MapShareActivity.this.startActivity(intent);
        }
    }

}
