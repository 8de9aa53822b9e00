/*
 * Shows a drill-alert description page in a WebView and connects that page to the device. onCreate
 * builds the page URL from the intent's alert_id and shared Constants values, then openUrl and
 * configureWebView set up the WebView, its error and retry views and its clients. The
 * WebViewClient opens sms: and mailto: links in other apps, and the WebChromeClient handles file
 * choosers, geolocation prompts and camera or microphone requests. Pending web callbacks and
 * requests are kept in fields until onActivityResult or onRequestPermissionsResult answers them.
 * Each callback is cleared after its one answer. Media and location requests are granted only to
 * pages whose scheme and host match the description URL.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.handler.NetworkStateDetector;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

public class DrillAlertDescriptionActivity extends BaseActivity {

    /**
     * The origin and callback from the latest geolocation prompt are kept until
     * onRequestPermissionsResult receives the location permission result and invokes the callback.
     */
    String geoOrigin = "";
    GeolocationPermissions.Callback geolocationCallback;

    ImageView backButton;
    TextView sendButton;
    WebView webView;
    TextView retryButton;
    RelativeLayout errorView;
    TextView errorText;
    EditText inputField1;
    EditText inputField2;
    EditText inputField3;
    ContentDialog loadingDialog;
    ProgressBar progressBar;

    /**
     * Pending file-chooser callbacks: the single-URI form is set by the legacy openFileChooser
     * overloads and the array form by onShowFileChooser. onActivityResult answers whichever one is
     * set and then clears it.
     */
    ValueCallback<Uri> filePathCallback;
    ValueCallback<Uri[]> filePathCallbackAboveL;

    /**
     * Request code for the file chooser. Methods with a parameter of the same name compare against
     * this.requestCode.
     */
    final int requestCode = 1;

    Handler reloadHandler;

    /**
     * Stores the page's pending media request in the instance field so that askForPermission and
     * onRequestPermissionsResult can grant or deny it later.
     */
    static void setPermissionRequest(DrillAlertDescriptionActivity activity, PermissionRequest permissionRequest) {
        activity.permissionRequest = permissionRequest;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        Logger.log("tlarsen", "onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);
        // Results with another request code, or when no array callback is waiting, are ignored so
        // they can't answer a chooser that never opened.
        if (requestCode != this.requestCode || filePathCallbackAboveL == null) {
            return;
        }
        // Stays null when the picker is cancelled or returns no data, and that null is what the
        // page's callback receives.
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

            // A non-null data string replaces the ClipData list. For example, three clip items
            // plus a data string yield a single-element array built from the data string.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        filePathCallbackAboveL.onReceiveValue(results);
        filePathCallbackAboveL = null;
    }

    /**
     * Request codes for runtime permissions, routed in onRequestPermissionsResult: 101 and 102
     * share the camera/microphone branch and 103 answers the geolocation prompt.
     */
    private static final int REQUEST_MEDIA_PERMISSION = 101;
    private static final int REQUEST_MEDIA_PERMISSION_ALT = 102;
    private static final int REQUEST_LOCATION_PERMISSION = 103;

    private boolean isDescriptionOrigin(Uri origin) {
        if (origin == null) {
            return false;
        }
        Uri base = Uri.parse(Constants.URL_DRILL_ALERT_DESCRIPTION);
        String baseHost = base.getHost();
        String baseScheme = base.getScheme();
        return baseHost != null && baseScheme != null
                && baseHost.equalsIgnoreCase(origin.getHost())
                && baseScheme.equalsIgnoreCase(origin.getScheme());
    }


    /**
     * When the permission is missing and no rationale is due, the system dialog opens and the
     * answer arrives in onRequestPermissionsResult under requestCode. When a rationale is due, no
     * dialog is shown here and the page's request is denied.
     */
    public void askForPermission(String origin, String permission, int requestCode) {
        Logger.log("WebView", "askForPermission inside askForPermission for" + origin + "with" + permission);
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Logger.log("WebView", "askForPermission 2");
                if (permissionRequest != null) {
                    // The stored request is denied and cleared so a later permission result can't
                    // answer it a second time.
                    permissionRequest.deny();
                    permissionRequest = null;
                }
            } else {
                Logger.log("WebView", "askForPermission 3");
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }

        } else {

            // Already granted: grant the resource behind this permission
            Logger.log("WebView", "askForPermission 4");
            // Grants only the resource behind this permission, not every resource in the
            // stored request.
            permissionRequest.grant(new String[]{Manifest.permission.CAMERA.equals(permission)
                    ? PermissionRequest.RESOURCE_VIDEO_CAPTURE : PermissionRequest.RESOURCE_AUDIO_CAPTURE});
        }

    }


    /**
     * 【释放WebView】
     */
    public void releaseWebView() {
        try {
            if (webView != null) {
                // Loading empty content stops the current page before the view is torn down. The
                // view is removed from its parent before destroy() so the layout no longer holds
                // it.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                // pauseTimers pauses JavaScript timers for every WebView in the process, and
                // onResume calls resumeTimers to restore them.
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
     * Sets up the shared title bar: back is shown and wired to onBackPressed, and the send action
     * is hidden because this screen has nothing to submit.
     */
    public void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.tv_common_title);
        backButton = (ImageView) findViewById(R.id.back_btn);
        sendButton = (TextView) findViewById(R.id.tv_send);
        backButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        titleView.setText(R.string.DrillAlertDescriptionActivity_str1);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void openUrl(final String url) {
        // These lookups must come first, because configureWebView and the error handlers use
        // errorView, errorText, retryButton, webView and progressBar.
        errorText = (TextView) findViewById(R.id.tv_error);
        errorView = (RelativeLayout) findViewById(R.id.error_view);
        retryButton = (TextView) findViewById(R.id.tv_retry);
        webView = (WebView) findViewById(R.id.web_view);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        Logger.log("tlarsen", "rosterEventClick url=" + url);
        // A null or empty URL shows a message dialog with no negative button, and its OK button
        // leaves the screen through onBackPressed.
        if (url == null || url.equals("")) {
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
        } else {
            configureWebView(url);
        }

        NetworkStateDetector networkStateDetector = new NetworkStateDetector();
        int networkType = networkStateDetector.detectNetworkType(this);
        // A network type of zero or less is treated as no connection, and the no-network message
        // is shown over the page.
        if (networkType <= 0) {
            errorView.setVisibility(View.VISIBLE);
            errorText.setText(R.string.feedback_web_str3);
        }

        // A message whose what is 1 reloads the URL captured by this method into the current
        // WebView. Other message codes are ignored, and any exception from the load is swallowed.
        reloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            if (webView != null && url != null) {
                                webView.loadUrl(url);
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // configureWebView installs the clients, loads the URL and wires the retry button, so the
        // views looked up above must already be set.
        configureWebView(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView(final String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Text zoom is fixed at 100 so the system font-size setting does not rescale the page.
        webView.getSettings().setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setGeolocationEnabled(true);
        // The geolocation database lives in the app-private "database" directory.
        String dbPath =
                getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dbPath);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);//设置是否支持Plugin

        /**
         * 设置WebViewClient,为当前WebView接管响应事件
         * sms:和mailto:链接交给系统应用处理，其他链接在当前WebView中继续打开；
         * 加载出错时显示错误提示。
         */
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView arg0, String arg1) {
                super.onPageFinished(arg0, arg1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // 通知用户加载错误
                try {
                    // Each step is wrapped separately so a failure in stopLoading or clearView
                    // does not stop the blank page from loading.
                    view.stopLoading();
                } catch (Exception e) {
                }

                try {
                    view.clearView();
                } catch (Exception e) {
                }

                // Loading about:blank replaces the WebView's built-in error page, so only the
                // app's error view is visible over it.
                view.loadUrl("about:blank");

                // The error text depends on connectivity: no network gives feedback_web_str3 and
                // any other failure gives feedback_web_str1.
                NetworkStateDetector networkStateDetector = new NetworkStateDetector();
                int networkType = networkStateDetector.detectNetworkType(DrillAlertDescriptionActivity.this);
                if (networkType <= 0) {
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.feedback_web_str3);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.feedback_web_str1);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("tlarsen", "shouldOverrideUrlLoading url=" + url);

                // Matches "sms:" anywhere in the URL, not only as a prefix. Everything from "?" on
                // is dropped to form the SENDTO URI.
                if (url.toLowerCase().contains("sms:")) {
                    Uri smsUri = Uri.parse(url.indexOf("?") >= 0 ? url.substring(0, url.indexOf("?")) : url);

                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    try {
                        // The body is read from six characters past "?", which skips "?body=". For
                        // example, "sms:555?body=hi" gives the URI "sms:555" and the body "hi".
                        if (url.indexOf("?") >= 0)
                            intent.putExtra("sms_body", url.substring(url.indexOf("?") + 6));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.toLowerCase().startsWith("mailto:")) {
                    // substring(7) drops the seven characters of "mailto:". The address stops at
                    // "?" only when "?" comes after that prefix.
                    String revEmailAddress = url.substring(7);

                    if (url.indexOf("?") > 7) {
                        revEmailAddress = url.substring(7, url.indexOf("?"));
                    }

                    String[] re = {revEmailAddress};

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    intent.putExtra(Intent.EXTRA_EMAIL, re);

                    if (url.indexOf("?") > 7) {
                        String otherStr = url.substring(url.indexOf("?") + 1);

                        // Parameters are matched by case-insensitive prefix: cc=, subject= and
                        // body=. Unknown keys and empty parts are ignored. Each cc is collected, a
                        // later subject or body overwrites an earlier one, and values are
                        // URL-decoded.
                        if (otherStr.contains("&")) {
                            List<String> ccList = new ArrayList<String>();

                            String[] otherStrAt = otherStr.split("&");

                            for (int j = 0; j < otherStrAt.length; j++) {
                                String attr = otherStrAt[j];
                                if (attr != null && !attr.equals("") && attr.toLowerCase().indexOf("cc=") == 0) {
                                    ccList.add(Uri.decode(attr.substring(3)));
                                } else if (attr != null && !attr.equals("") && attr.toLowerCase().indexOf("subject=") == 0) {
                                    intent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(attr.substring(8)));
                                } else if (attr != null && !attr.equals("") && attr.toLowerCase().indexOf("body=") == 0) {
                                    intent.putExtra(Intent.EXTRA_TEXT, Uri.decode(attr.substring(5)));
                                }
                            }

                            if (ccList.size() > 0) {
                                String[] cc = new String[ccList.size()];

                                for (int s = 0; s < ccList.size(); s++) {
                                    cc[s] = ccList.get(s);
                                }

                                intent.putExtra(Intent.EXTRA_CC, cc);
                            }
                        } else {
                            // With a single query parameter the same prefix rules apply, so at
                            // most one cc, subject or body is set.
                            List<String> ccList = new ArrayList<String>();

                            String attr = otherStr;

                            if (attr != null && !attr.equals("") && attr.toLowerCase().indexOf("cc=") == 0) {
                                ccList.add(Uri.decode(attr.substring(3)));
                            } else if (attr != null && !attr.equals("") && attr.toLowerCase().indexOf("subject=") == 0) {
                                intent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(attr.substring(8)));
                            } else if (attr != null && !attr.equals("") && attr.toLowerCase().indexOf("body=") == 0) {
                                intent.putExtra(Intent.EXTRA_TEXT, Uri.decode(attr.substring(5)));
                            }

                            if (ccList.size() > 0) {
                                String[] cc = new String[ccList.size()];

                                for (int s = 0; s < ccList.size(); s++) {
                                    cc[s] = ccList.get(s);
                                }

                                intent.putExtra(Intent.EXTRA_CC, cc);
                            }
                        }
                    }

                    Logger.log("tlarsen", "shouldOverrideUrlLoading revEmailAddress=" + revEmailAddress + " indexOf=" + url.indexOf("mailto:"));
                    // The chooser has an empty title and lets the user pick the mail app. Unlike
                    // the sms branch, a missing handler is not caught here.
                    startActivity(Intent.createChooser(intent, ""));
                    return true;
                } else {
                    // Every other URL loads in this same WebView. Returning true tells the WebView
                    // not to load the URL a second time itself.
                    webView.loadUrl(url);

                }

                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not saved in-app. The progress bar is hidden and the download URL
                // is passed to OpenIntentUtils.openSysBrowser.
                progressBar.setVisibility(View.GONE);
                DebugLog.log("tlarsen", "onDownloadStart=" + url
                        + "contentDisposition=" + contentDisposition
                        + "mimeType=" + mimetype);
                Uri uri = Uri.parse(url);
                OpenIntentUtils.openSysBrowser(DrillAlertDescriptionActivity.this, uri);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // For Lollipop 5.0+ Devices
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallbackP, FileChooserParams fileChooserParams) {
                Logger.log("tlarsen", "onShowFileChooser1");
                // Returning true commits this activity to calling the callback exactly once, which
                // happens in onActivityResult under requestCode. The picker accepts any openable
                // content type.
                filePathCallbackAboveL = filePathCallbackP;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, requestCode);
                return true;
            }

            // Legacy file chooser callback without accept type
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                Logger.log("tlarsen", "onShowFileChooser2");
                // Legacy overloads store the single-URI callback, and onActivityResult checks that
                // one before the array callback.
                filePathCallback = valueCallback;
                filePathCallbackAboveL = filePathCallbackAboveL;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, requestCode);
            }

            // Legacy file chooser callback with accept type
            public void openFileChooser(ValueCallback valueCallback, String s) {
                Logger.log("tlarsen", "onShowFileChooser3");
                filePathCallback = valueCallback;
                filePathCallbackAboveL = filePathCallbackAboveL;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, requestCode);
            }


            // Legacy file chooser callback with accept type and capture
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                Logger.log("tlarsen", "onShowFileChooser4");
                filePathCallback = valueCallback;
                filePathCallbackAboveL = filePathCallbackAboveL;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, requestCode);
            }

            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size FrameLayout is returned as the video loading placeholder.
                FrameLayout frameLayout = new FrameLayout(DrillAlertDescriptionActivity.this);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

            }

            @Override
            public void onHideCustomView() {

            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Logger.log("tl", "onGeolocationPermissionsShowPrompt1 origin=" + origin);
                // Prompts from any other origin are refused at once, without asking the user, and
                // remember is false.
                if (origin == null || !isDescriptionOrigin(Uri.parse(origin))) {
                    callback.invoke(origin, false, false);
                    return;
                }
                // Kept so onRequestPermissionsResult can answer the prompt after the runtime
                // location dialog closes.
                geolocationCallback = callback;
                geoOrigin = origin;
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DrillAlertDescriptionActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_LOCATION_PERMISSION);
                } else {
                    // When location is already granted, the prompt is answered right away. Passing
                    // false for remember means the page is asked again on its next request.
                    callback.invoke(origin, true, false);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Requests from pages outside the description origin are denied before anything is
                // stored.
                if (!isDescriptionOrigin(request.getOrigin())) {
                    request.deny();
                    return;
                }
                // The request is stored before the loop because askForPermission and
                // onRequestPermissionsResult answer the stored request, not this local variable.
                DrillAlertDescriptionActivity.setPermissionRequest(DrillAlertDescriptionActivity.this, request);
                String[] req = request.getResources();
                List<String> grantedResources = new ArrayList<String>();
                boolean pending = false;

                for (int i = 0; i < req.length; i++) {
                    Logger.log("tl", "setWebChromeClient onPermissionRequest=" + req[i]);
                    String permission = null;

                    switch (req[i]) {
                        case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                            permission = Manifest.permission.CAMERA;
                            break;
                        case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                            permission = Manifest.permission.RECORD_AUDIO;
                            break;
                    }
                    // Resources other than video and audio capture are skipped and never granted
                    // here.
                    if (permission == null) {
                        continue;
                    }
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                        grantedResources.add(req[i]);
                    } else {
                        // Every missing permission starts its own askForPermission call under
                        // REQUEST_MEDIA_PERMISSION. For example, video plus audio with only the
                        // camera granted asks for RECORD_AUDIO and grants nothing yet.
                        pending = true;
                        askForPermission(request.getOrigin().toString(), permission, REQUEST_MEDIA_PERMISSION);
                    }
                }
                // The page is answered here only when no permission is pending and at least one
                // resource is already allowed. Otherwise the answer comes later from the
                // permission flow.
                if (!pending && !grantedResources.isEmpty()) {
                    request.grant(grantedResources.toArray(new String[0]));
                }

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // JavaScript is switched on again at every progress step, not just at setup.
                view.getSettings().setJavaScriptEnabled(true);
                // The bar is hidden at 100 and shown with the current value for any lower
                // progress.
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
        });
        webView.loadUrl(url);

        // Retry hides the error view, reloads the original URL and then checks connectivity again,
        // so with no network the error view reappears at once.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.loadUrl(url);
                NetworkStateDetector networkStateDetector = new NetworkStateDetector();
                int networkType = networkStateDetector.detectNetworkType(DrillAlertDescriptionActivity.this);
                if (networkType <= 0) {
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.feedback_web_str3);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.log("tlarsen", "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode + (intent == null));
        // Only results from the file chooser are handled. For a single-URI callback, a cancelled
        // or empty result sends null.
        if (requestCode == this.requestCode) {
            Uri uri = null;
            if (intent != null && resultCode == RESULT_OK) {
                uri = intent.getData();
            }
            // The single-URI callback takes priority. The array callback is answered only when no
            // legacy callback is waiting.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(uri);
                filePathCallback = null;
            } else if (filePathCallbackAboveL != null) {
                Uri[] results = null;
                if (resultCode == RESULT_OK && intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();

                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }

                    // As in onActivityResultAboveL, a non-null data string replaces any ClipData
                    // list with a single URI.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }

                filePathCallbackAboveL.onReceiveValue(results);
                filePathCallbackAboveL = null;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Clears ChatActivity's shared checkInPending flag and finishes directly without calling
        // super.
        ChatActivity.checkInPending = false;

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Chromebook the window keeps the screen on while this page is shown.
        if (Constants.isChromeBook)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_drill_alert_description);

        // The shared Constants context is pointed at this activity here and again in onResume.
        Constants.mContext = this;

        // Example: alert_id 42 gives "?alert_id=42&user_id=…&resource_id=…" followed by the
        // language string as returned and "&token=…". A missing alert_id extra becomes 0, and
        // clientType is cast to int.
        String params = "?alert_id=" + this.getIntent().getLongExtra("alert_id", 0)
                + "&user_id=" + Constants.shortNum
                + "&resource_id=" + (int) Constants.clientType
                + AppLanguageUtils.getMyLanguage()
                + "&token=" + Constants.online_token;

        // openUrl needs the layout from setContentView, because it looks up its views there.
        openUrl(Constants.URL_DRILL_ALERT_DESCRIPTION + params);

        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before super.onDestroy, while it is still attached to this
        // activity's view tree.
        releaseWebView();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log("tl", "onRequestPermissionsResult grantResults=" + grantResults);
        switch (requestCode) {
            case REQUEST_MEDIA_PERMISSION:
            case REQUEST_MEDIA_PERMISSION_ALT:
                // If permissions granted, grant the web page's request; if refused, deny it
                if (permissionRequest != null && grantResults.length > 0) {
                    // Only the first result is read, because askForPermission requests one
                    // permission at a time. Granting passes every resource of the stored request.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Logger.log("WebView", "askForPermission 6");
                        permissionRequest.grant(permissionRequest.getResources());
                    } else {
                        permissionRequest.deny();
                    }
                    permissionRequest = null;
                }
                break;

            case REQUEST_LOCATION_PERMISSION:
                try {
                    if (geolocationCallback != null) {
                        // An empty grantResults array, as when the dialog is dismissed, counts as
                        // a denial. The result is not remembered, and exceptions from the callback
                        // are caught and printed.
                        geolocationCallback.invoke(geoOrigin, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * The page's pending camera or microphone request. onPermissionRequest sets it, and
     * askForPermission or onRequestPermissionsResult grants or denies it.
     */
    private PermissionRequest permissionRequest;

    @Override
    protected void onResume() {

        Constants.mContext = this;

        try {
            if (webView != null) {
                // Restores the JavaScript timers that releaseWebView pauses with pauseTimers,
                // which apply to every WebView in the process.
                webView.resumeTimers();// 恢复javascrip执行
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();

    }

}
