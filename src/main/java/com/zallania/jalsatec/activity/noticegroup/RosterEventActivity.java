/*
 * Hosts a single WebView screen that loads the page named by the launching intent's "url" extra
 * and links it to native features. onCreate wires views, settings and clients; the page then calls
 * back through the JsBridge object, and link clicks pass through shouldOverrideUrlLoading, which
 * routes sms:, mailto: and tel: links to other apps and loads everything else in place. Permission
 * prompts from the page are parked in fields (myRequest, myCallback, mycallNumber) until
 * onRequestPermissionsResult answers them. File picks go out with request code 1 and come back
 * through onActivityResult. A background thread and the static reloadHandler let layout refreshes
 * and outside reloads reach the UI thread.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

/**
 * Screen holding one WebView whose lifetime runs from onCreate to onDestroy; most members depend
 * on webView having been found by initViews first.
 */
public class RosterEventActivity extends BaseActivity {

    /**
     * Request codes for runtime permissions; they differ from code 1, which
     * onRequestPermissionsResult reserves for the call permission asked for by tel: links.
     */
    private static final int REQUEST_MEDIA_PERMISSION = 101;
    private static final int REQUEST_EXTRA_PERMISSION = 102;
    private static final int REQUEST_LOCATION_PERMISSION = 103;

    /**
     * Single-URI upload callback set by the legacy openFileChooser overloads; onActivityResult
     * serves it before filePathCallback and then clears it.
     */
    ValueCallback<android.net.Uri> uploadMessage;
    WebView webView;
    String url;
    /**
     * Set by onReceivedError to the page that failed, or to the starting URL when the view reports
     * no URL.
     */
    String errorUrl = "";
    TextView errorView;
    ProgressBar progressBar;
    /**
     * Loop flag for the layout thread started in onCreate; onDestroy sets it false so the thread
     * stops after its current one-second sleep.
     */
    boolean refreshing = false;
    /**
     * Static so other screens can post a message with what == 1 to reload this page; set to null
     * on every exit path so no message reaches a finished screen.
     */
    public static Handler reloadHandler;
    /**
     * Geolocation callback and origin held between the page's prompt and the location permission
     * result, which answers them in onRequestPermissionsResult.
     */
    GeolocationPermissions.Callback myCallback;
    /**
     * The page's pending camera or microphone request; each path that answers it by grant or deny
     * sets it back to null.
     */
    private PermissionRequest myRequest;
    /**
     * Once true, back presses go to the page's NativeGoBack script instead of closing the screen.
     */
    private boolean nativeWinClosed = false;
    final int webViewMode = 1;
    String myGeolocationOrigin = "";
    /**
     * tel: URL stored while the call permission is being asked for, so the call can be placed once
     * the result arrives.
     */
    String mycallNumber = "";

    /**
     * Methods exposed to page script under the name "jalsatec" by configureWebView; WebView calls
     * them on its own background thread, not the UI thread, and returned ints go back to the
     * script.
     */
    public class JsBridge {

        /**
         * Lets the page close the screen: clears the static reload hook and
         * ChatActivity.checkInPending, then finishes; always returns 0.
         */
        @JavascriptInterface
        public int CloseNativeWin() {
            nativeWinClosed = true;
            Logger.a("devtrace", "rosterevent CloseNativeWin");
            reloadHandler = null;
            ChatActivity.checkInPending = false;
            finish();
            return 0;
        }

        /**
         * Returns R.dimen.activity_top_height in pixels so the page can lay out under the native
         * top bar; a page that asks for it is treated as managing its own back navigation, so
         * nativeWinClosed is set true.
         */
        @JavascriptInterface
        public int GetNavigationBarHeight() {
            Logger.a("devtrace", "rosterevent GetNavigationBarHeight");
            int height = getResources().getDimensionPixelSize(R.dimen.activity_top_height);
            Logger.a("devtrace", "rosterevent GetNavigationBarHeight hight=" + height);
            nativeWinClosed = true;
            return height;
        }

        /**
         * Shares only sharedUrl as plain text; title is used just as the chooser's heading.
         */
        @JavascriptInterface
        public void ArticleShare(String title, String sharedUrl) {
            DebugLog.a("devtrace", "ArticleShare sharedUrl=" + sharedUrl);
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedUrl);
            startActivity(Intent.createChooser(sharingIntent, title));
        }

        /**
         * Opens the URL in a separate MyWebView screen, passing type 16 together with the title
         * and URL extras.
         */
        @JavascriptInterface
        public void openNewWin(String title, String url) {

            Intent intent = new Intent();
            intent.setClass(RosterEventActivity.this, MyWebView.class);
            intent.putExtra("type", 16);
			intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);

        }

        /**
         * Hops to the UI thread before parsing the URL and opening the system browser; any
         * failure, such as a null url, is caught and only printed.
         */
        @JavascriptInterface
        public void openSysBrowser(String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DebugLog.a("devtrace", "assessment openSysBrowser url=" + url);
                        Uri uri = Uri.parse(url);
                        OpenIntentUtils.openSysBrowser(RosterEventActivity.this, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Turns a file chooser result into the Uri array expected by filePathCallback, using the same
     * steps as the filePathCallback branch of onActivityResult.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(final int requestCode, final int resultCode, final Intent intent) {
        Logger.a("devtrace", "onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);
        // Results for other request codes, or with no page waiting, are ignored.
        if (requestCode != 1 || filePathCallback == null) {
            return;
        }

        // Stays null when the user cancels or no data comes back; passing null tells the page that
        // no file was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A single data URI replaces any clip list built above, so a result carrying both
            // yields one element.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        // The callback is cleared after it is answered so a later chooser can start; WebView
        // expects exactly one answer per chooser.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    /**
     * Multi-URI callback from onShowFileChooser, answered once in onActivityResult or
     * handleFileChooserResult.
     */
    ValueCallback<Uri[]> filePathCallback;

    /**
     * Resolves one Android permission behind a pending web media request. Called once per resource
     * by onPermissionRequest, so a request for both video and audio runs this twice with the same
     * myRequest.
     */
    public void requestWebPermission(String origin, final String permString, final int requestPermissionCode) {
        Logger.a("WebView", "askForPermission inside askForPermission for" + origin + "with" + permString);
        // 判断是否需要获取 permission
        int permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                permString);

        // When the user has already refused once and a rationale would be due, the page's request
        // is denied at once rather than prompting again.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permString)) {
                Logger.a("WebView", "askForPermission 2");
                if (myRequest != null) {
                    myRequest.deny();
                    myRequest = null;
                }
            } else {
                Logger.a("WebView", "askForPermission 3");
                // Asks the system; the answer reaches onRequestPermissionsResult under
                // requestPermissionCode.
                ActivityCompat.requestPermissions(this,
                        new String[]{permString},
                        requestPermissionCode);
            }
        } else {
            Logger.a("WebView", "askForPermission 4");
            // Grants only when no media permission the request needs is still missing, so a
            // video-plus-audio request is granted on the call that finds both granted.
            if (myRequest != null && PermissionUtils.missingMediaPermissions(getApplicationContext(), myRequest).isEmpty()) {
                myRequest.grant(myRequest.getResources());
                myRequest = null;
            }
        }
    }


    /**
     * Tears the WebView down before the activity is destroyed: blanks the page, drops history,
     * pauses timers and detaches it from its parent before destroy(); any exception is only
     * printed.
     */
    public void destoryWebView() {
        try {
            if (webView != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                // pauseTimers is process-wide, affecting every WebView; onResume calls
                // resumeTimers to undo it.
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
     * Tapping the error text hides it and reloads the starting url, not errorUrl.
     */
    public void setupErrorRetry() {
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                errorView.setVisibility(View.GONE);
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Shows an error dialog whose OK button runs onBackPressed when no URL was supplied; otherwise
     * configures and loads the page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {


        // initViews turns a missing extra into "", so both empty and null land here.
        if (url == null || url.equals("")) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setTitleRes(R.string.dialog_title);
            builder.setMessageRes(R.string.webview_loading_falied);
            builder.setPositiveButtonRes(R.string.ok,
                    new DialogInterface.OnClickListener() {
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

        // Created on the thread running onCreate, the main thread, so the reload runs on the UI
        // thread; errors during reload are swallowed.
        reloadHandler = new Handler() {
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

    }

    /**
     * Applies settings, the script bridge and both clients, then loads url; webView must already
     * be set by initViews.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView(String url) {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setSupportZoom(false);
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);
        // Creates the per-account cache folder under the storage path from Constants if absent;
        // the mkdirs result is not checked.
        File appCacheDir = new File(Constants
                .getSDPath() + "/JalsaTec/" + Constants.account + "/cache");

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Geolocation permissions are stored in the app-private "database" directory.
        webSetting.setGeolocationDatabasePath(getApplicationContext().getDir("database", MODE_PRIVATE).getPath());
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        // Page script reaches JsBridge as window.jalsatec, for example jalsatec.CloseNativeWin().
        webView.addJavascriptInterface(new JsBridge(), "jalsatec");
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        DebugLog.a("devtrace", "onPageFinished url=" + url);
                        super.onPageFinished(view, url);
                    }

                    // On a load failure, stops and clears the view, records the failing page and
                    // shows about:blank under the error text, which setupErrorRetry makes
                    // tappable.
                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {

                        DebugLog.a("devtrace", "onReceivedError errorCode=" + errorCode + "description=" + description);
                        try {
                            view.stopLoading();
                        } catch (Exception e) {

                        }
                        try {
                            view.clearView();
                        } catch (Exception e) {

                        }
                        // A URL already at about:blank is not recorded, so a failure on the
                        // placeholder page keeps the earlier errorUrl; url here is
                        // configureWebView's parameter, the starting URL.
                        if (view != null && view.getUrl() != null && !view.getUrl().trim().toLowerCase().equals("about:blank")) {
                            errorUrl = view.getUrl();
                        } else if (view == null || view.getUrl() == null) {
                            errorUrl = url;
                        }

                        view.loadUrl("about:blank");
                        errorView.setVisibility(View.VISIBLE);
                    }

                    // Every URL is handled here and true is always returned, so WebView never
                    // navigates by itself: special schemes open other apps and anything else is
                    // loaded explicitly at the end.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        DebugLog.a("devtrace", "shouldOverrideUrlLoading url=" + url);
                        // Matches "sms:" anywhere in the URL, case-insensitively.
                        if (url.toLowerCase().contains("sms:")) {
                            // Drops the query for the SENDTO target: "sms:123?body=hi" becomes
                            // "sms:123".
                            Uri smsToUri = Uri.parse(url.indexOf("?") >= 0 ? url.substring(0, url.indexOf("?")) : url);

                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

                            try {
                                if (url.indexOf("?") >= 0) {
                                    // Skips the six characters "?body=" after the '?':
                                    // "sms:123?body=hi" gives the body "hi". Any other query name
                                    // is cut the same way.
                                    intent.putExtra("sms_body", url.substring(url.indexOf("?") + 6));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                startActivity(intent);
                            } catch (android.content.ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }

                        // Builds an email intent from the mailto: URL by hand, taking the address,
                        // cc, subject and body.
                        if (url.toLowerCase().startsWith("mailto:")) {
                            String revEmailAddress = url.substring(7);
                            // A '?' right after the prefix (index 7) is not treated as a query, so
                            // "mailto:?subject=x" keeps "?subject=x" as the address.
                            if (url.indexOf("?") > 7) {
                                revEmailAddress = url.substring(7, url.indexOf("?"));
                            }
                            String[] TO = {revEmailAddress};
                            String[] CC = {};
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(Intent.EXTRA_EMAIL, TO);

                            if (url.indexOf("?") > 7) {
                                String other = url.substring(url.indexOf("?") + 1);
                                if (other.contains("&")) {
                                    List<String> ccs = new ArrayList<String>();
                                    String[] others = other.split("&");
                                    for (int i = 0; i < others.length; i++) {
                                        String other1 = others[i];
                                        if (other1 != null && !other1.equals("") && other1.toLowerCase().indexOf("cc=") == 0) {
                                            ccs.add(Uri.decode(other1.substring(3)));
                                        } else if (other1 != null && !other1.equals("") && other1.toLowerCase().indexOf("subject=") == 0) {
                                            intent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(other1.substring(8)));
                                        } else if (other1 != null && !other1.equals("") && other1.toLowerCase().indexOf("body=") == 0) {
                                            intent.putExtra(Intent.EXTRA_TEXT, Uri.decode(other1.substring(5)));
                                        }

                                    }
                                    // EXTRA_CC is added only when at least one cc= part was found.
                                    if (ccs.size() > 0) {
                                        CC = new String[ccs.size()];
                                        for (int i = 0; i < ccs.size(); i++) {
                                            CC[i] = ccs.get(i);
                                        }
                                        intent.putExtra(Intent.EXTRA_CC, CC);
                                    }
                                } else {
                                    List<String> ccs = new ArrayList<String>();
                                    if (!other.equals("") && other.toLowerCase().indexOf("cc=") == 0) {
                                        ccs.add(Uri.decode(other.substring(3)));
                                    } else if (!other.equals("") && other.toLowerCase().indexOf("subject=") == 0) {
                                        intent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(other.substring(8)));
                                    } else if (!other.equals("") && other.toLowerCase().indexOf("body=") == 0) {
                                        intent.putExtra(Intent.EXTRA_TEXT, Uri.decode(other.substring(5)));
                                    }

                                    if (ccs.size() > 0) {
                                        CC = new String[ccs.size()];
                                        for (int i = 0; i < ccs.size(); i++) {
                                            CC[i] = ccs.get(i);
                                        }
                                        intent.putExtra(Intent.EXTRA_CC, CC);
                                    }
                                }

                            }
                            Logger.a("devtrace", "shouldOverrideUrlLoading revEmailAddress=" + revEmailAddress + " indexOf=" + url.indexOf("mailto:"));
                            startActivity(Intent.createChooser(intent, ""));
                            return true;
                        }
                        // Asks for CALL_PHONE with code 1, then checks it; if not yet granted the
                        // number is parked in mycallNumber and the call is placed from
                        // onRequestPermissionsResult.
                        if (url.startsWith("tel:")) {
                            try {

                                String[] PERMISSIONS_STORAGE = new String[]{
                                        Manifest.permission.CALL_PHONE
                                };
                                PermissionUtils.checkAndApplyfPermissionActivity(RosterEventActivity.this, PERMISSIONS_STORAGE, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Starts as denied, so if the package lookup fails the call is still
                            // tried below with no check.
                            int permission1 = PackageManager.PERMISSION_DENIED;
                            try {
                                // Apps targeting M or later read the runtime grant; older targets
                                // use PermissionChecker, which also reflects app-op state.
                                if (getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                                    //"Check for permission the Marshmallow way";
                                    permission1 = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
                                    Logger.a("devtrace", "permission1=" + permission1 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
                                } else {
                                    //"Check for permission the pre-Marshmallow way";
                                    permission1 = PermissionChecker.checkSelfPermission(RosterEventActivity.this, Manifest.permission.CALL_PHONE);
                                    Logger.a("devtrace", "permission2=" + permission1 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
                                }

                                // Returns without calling; a granted request-code-1 result later
                                // dials mycallNumber.
                                if (permission1 != PackageManager.PERMISSION_GRANTED) {
                                    mycallNumber = url;
                                    return true;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            try {
                                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(RosterEventActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                        // All other URLs, http or not, load in this same WebView.
                        webView.loadUrl(url);
                        return true;
                    }

                });

        // Chrome client covering file choosers, geolocation and media permissions, and the
        // progress bar. The three openFileChooser overloads are not overrides, so they run only if
        // WebView calls them by name; each stores uploadMessage and opens a chooser for any type
        // under request code 1.
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg) {
                Logger.a("devtrace", "onShowFileChooser2");
                uploadMessage = uploadMsg;
                filePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, 1);
            }

            public void openFileChooser(android.webkit.ValueCallback uploadMsg, String acceptType) {
                Logger.a("devtrace", "onShowFileChooser3");
                uploadMessage = uploadMsg;
                filePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, 1);
            }

            public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Logger.a("devtrace", "onShowFileChooser4");
                uploadMessage = uploadMsg;
                filePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, 1);
            }


            // Fullscreen video is ignored: the custom view is neither shown nor hidden.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }

            @Override
            public void onHideCustomView() {
            }

            // An empty full-size frame is shown while video loads.
            @Override
            public View getVideoLoadingProgressView() {

                FrameLayout frameLayout = new FrameLayout(RosterEventActivity.this);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            // Holds the callback and origin, then answers at once if fine location is held, or
            // after onRequestPermissionsResult with REQUEST_LOCATION_PERMISSION; the answer is not
            // retained.
            @Override
            public void onGeolocationPermissionsShowPrompt(
                    String origin, GeolocationPermissions.Callback callback) {

                Logger.a("devtr", "onGeolocationPermissionsShowPrompt1 origin=" + origin);
                myCallback = callback;
                myGeolocationOrigin = origin;
                int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RosterEventActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                } else {
                    callback.invoke(origin, true, false);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // Stores the request, then asks for the Android permission behind each resource;
            // requestWebPermission grants the whole request once none is missing.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                myRequest = request;
                for (String s : request.getResources()) {
                    Logger.a("devtr", "setWebChromeClient onPermissionRequest=" + s);

                    switch (s) {
                        case android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                            requestWebPermission(request.getOrigin().toString(), Manifest.permission.CAMERA, REQUEST_MEDIA_PERMISSION);
                            break;
                        case android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                            requestWebPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, REQUEST_MEDIA_PERMISSION);
                            break;
                        // MIDI sysex and protected media ID resources trigger no permission
                        // request.
                        case android.webkit.PermissionRequest.RESOURCE_MIDI_SYSEX:
                            break;
                        case android.webkit.PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID:
                            break;
                    }
                }
            }

            // Turns script back on at each progress step and hides the bar only at 100; any other
            // value shows the bar with that percentage.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {


                WebSettings webSettings = view.getSettings();
                webSettings.setJavaScriptEnabled(true);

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


            // Stores the multi-file callback and opens a chooser for any type; returning true
            // tells WebView the callback will be answered later, in onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Logger.a("devtrace", "onShowFileChooser1");
                RosterEventActivity.this.filePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, 1);
                return true;
            }

        });
        DebugLog.a("devtrace", "RosterEventActivity url=" + url);
        webView.loadUrl(url);
    }


    /**
     * Layout params captured in onCreate and applied again by layoutHandler each second.
     */
    ViewGroup.LayoutParams webViewLayoutParams;
    Handler layoutHandler;

    /**
     * Finds the views, routes downloads to the system browser and reads the URL extra; it must run
     * before initWebView, which needs webView and url.
     */
    public void initViews() {
        errorView = (TextView) findViewById(R.id.tv_error);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        // Downloads are not saved in-app: the URL is handed to the system browser and any failure
        // is silently dropped.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    OpenIntentUtils.openSysBrowser(RosterEventActivity.this, uri);
                } catch (Exception e) {
                }
            }
        });

        // A missing extra becomes "", which initWebView treats as "no URL".
        url = getIntent().getStringExtra("url");
        if (url == null) {
            url = "";
        }
        Logger.a("devtrace", "rosterEventClick url=" + url);
    }

    /**
     * Delivers the chooser result for request code 1 to whichever callback is waiting, the
     * single-URI uploadMessage first, then filePathCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.a("devtrace", "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode + (data == null));
        if (requestCode == 1) {
            Uri result = null;
            // A cancelled pick or missing data gives null, which tells the page no file was
            // chosen.
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            } else if (filePathCallback != null) {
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
                    // A single data URI replaces any clip list, so a result carrying both yields
                    // one element.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        }


    }

    /**
     * After the page has asked for the navigation bar height or closed itself, back is passed to
     * the page's NativeGoBack script; otherwise the screen closes and shared state is cleared.
     */
    @Override
    public void onBackPressed() {

        // A page that lacks NativeGoBack will not react, and the screen then stays open.
        if (webView != null && nativeWinClosed) {
            webView.loadUrl("javascript:NativeGoBack()");
        } else {
            if (webView != null) {
                webView.clearHistory();
            }
            reloadHandler = null;
            ChatActivity.checkInPending = false;
            finish();
        }

    }

    /**
     * Order matters: initViews finds the views and URL, initWebView configures and loads, and
     * setupErrorRetry needs errorView. The layout params are read only after that setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roster_event);
        Constants.mContext = this;
        initViews();
        initWebView();
        setupErrorRetry();
        // Created on the main thread, so setLayoutParams runs on the UI thread even though
        // messages come from the background loop.
        webViewLayoutParams = webView.getLayoutParams();
        layoutHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (webView != null && webViewLayoutParams != null) {
                    webView.setLayoutParams(webViewLayoutParams);
                }
                super.handleMessage(msg);
            }
        };
        refreshing = true;
        // Re-applies the web view's layout params once a second while the activity is alive
        new Thread() {
            public void run() {
                // Runs until onDestroy clears refreshing; sendEmptyMessage(1) only queues work for
                // layoutHandler.
                while (refreshing) {
                    layoutHandler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                super.run();
            }

            ;
        }.start();

    }

    /**
     * Stops the layout loop first, then tears the WebView down before the base class finishes
     * destruction.
     */
    @Override
    protected void onDestroy() {
        refreshing = false;
        destoryWebView();
        super.onDestroy();
    }


    /**
     * Request code 1 with results is the call permission from a tel: link; every other code, or an
     * empty result, falls to the switch for web media and location prompts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Logger.a("devtrace", "onRequestPermissionsResult");
        // An empty result array (a cancelled prompt) skips the call branch even for code 1.
        if (grantResults.length > 0
                && requestCode == 1) {
            // The call is placed only if every requested permission was granted; a denial shows
            // call_no_permission.
            if (!mycallNumber.equals("")) {
                boolean getPermission = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        getPermission = false;
                    }
                }
                Logger.a("devtrace", "onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
                if (getPermission) {
                    Intent i = null;
                    try {
                        i = new Intent(Intent.ACTION_CALL, Uri.parse(mycallNumber));
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.call_no_permission,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            switch (requestCode) {
                // Media and extra-permission results share one branch.
                case REQUEST_MEDIA_PERMISSION:
                    // If request is cancelled, the result arrays are empty.
                case REQUEST_EXTRA_PERMISSION:
                    // Grants the whole page request only when the first result is granted and
                    // nothing else is missing; a denial denies it, and an empty result leaves it
                    // pending.
                    if (myRequest != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.missingMediaPermissions(getApplicationContext(), myRequest).isEmpty()) {
                        // Permission was granted.
                        Logger.a("WebView", "askForPermission 6");
                        myRequest.grant(myRequest.getResources());
                        myRequest = null;
                    } else if (myRequest != null && grantResults.length > 0) {
                        myRequest.deny();
                        myRequest = null;
                    }
                    break;
                // Answers the stored geolocation callback: granted only when the first result is
                // granted, never retained.
                case REQUEST_LOCATION_PERMISSION:
                    try {
                        if (myCallback != null) {
                            myCallback.invoke(myGeolocationOrigin, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Marks this screen as current, sends message 5 to NoticeSender after zeroing the background
     * unread count, resumes the WebView timers paused on teardown, and closes if the app is no
     * longer active.
     */
    @Override
    protected void onResume() {

        Constants.mContext = this;


        if (NoticeSender.handler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.handler.sendMessage(message);
        }


        try {
            if (webView != null) {
                webView.resumeTimers();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
        // The check comes after super.onResume because an activity must call super before it
        // returns from onResume.
        if (!Constants.isActive) {
            finish();
            return;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
