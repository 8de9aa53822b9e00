/*
 * Shows a single sign-on web page in a WebView, reads the login result out of that page's HTML and
 * passes the account and token to the login screen. onCreate calls loadSsoPage, which wipes web
 * storage, cache and cookies, adds device parameters to the address and calls loadPage. loadPage
 * records the page host, registers two JavaScript bridges and the web clients, and starts loading.
 * When a page on that host finishes, injected script hands its HTML to
 * SourceResultBridge.showSource, which parses embedded JSON and either posts message 15 to
 * LoginActivity.loginHandler or finishes with a toast. The static messageHandler shows the loading
 * dialog (3) or the error view (1, or 2 when offline).
 */
package com.zallania.jalsatec.activity.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.handler.NetworkStateDetector;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;

import logging.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOLoginActivity extends BaseActivity {
    WebView webView;
    ProgressBar progressBar;
    RelativeLayout errorView;
    TextView retryText;
    View actionBarView;
    ImageView backButton;
    TextView sendText;
    ValueCallback<Uri> uploadCallback;
    ValueCallback<Uri[]> filePathCallback;
    ContentDialog loadingDialog;
    /**
     * Replaced by initMessageHandler on each onCreate; showSource uses it to reach the main thread
     * from the bridge thread.
     */
    public static Handler messageHandler;
    /**
     * account and token stay empty until showSource parses a result; the retry handler only
     * resends when both are non-empty.
     */
    String account = "";
    String token = "";
    /**
     * Set true only after a result with error_code 1, which turns the retry button into a resend
     * of the login message instead of a page reload.
     */
    boolean ssoLoginReady = false;
    private boolean closeRequested = false;
    /**
     * Host of the first address passed to loadPage; null until then, so isSsoPage rejects every
     * page before loading starts.
     */
    private String ssoHost = null;
    /**
     * Written by WebViewClient callbacks on the main thread and read by showSource on the bridge
     * thread, hence volatile.
     */
    private volatile String loadedPageUrl = null;

    private boolean isSsoPage(String pageUrl) {
        if (pageUrl == null || ssoHost == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        return host != null && host.equalsIgnoreCase(ssoHost);
    }
    /**
     * Blanks the page and pauses timers before detaching, because a WebView must be removed from
     * its parent before destroy. pauseTimers is process-wide; onResume resumes them. Nulling
     * webView makes later calls skip the view, and any exception is only printed so onDestroy
     * still proceeds.
     */
    public void releaseWebView()
    {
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
    public void initActionBar(){
        actionBarView = findViewById(R.id.common_actionbar);
        TextView titleText;
        titleText= actionBarView.findViewById(R.id.tv_common_title);
        backButton = actionBarView.findViewById(R.id.back_btn);
        sendText =(TextView) actionBarView.findViewById(R.id.tv_send);
        backButton.setVisibility(View.VISIBLE);
        sendText.setVisibility(View.GONE);
        titleText.setText(R.string.sso_sigin_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Also marks Constants.loginType as 1. The Handler is built without a Looper argument, so it
     * binds to the calling thread, the main thread when called from onCreate.
     */
    public void initMessageHandler() {
        loadingDialog = new ContentDialog(SSOLoginActivity.this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        Constants.loginType = 1;

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                // Code 1 always hides the loading dialog and shows the error view.
                if (what == 1) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (errorView != null)
                        errorView.setVisibility(View.VISIBLE);
                }else if (what == 2) {
                    NetworkStateDetector networkStateDetector=new NetworkStateDetector();
                    // A detectNetworkType result of zero or below is treated as no network; code 2
                    // changes the UI only in that case.
                    if(networkStateDetector.detectNetworkType(SSOLoginActivity.this) <= 0) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        errorView.setVisibility(View.VISIBLE);
                    }
                }else if (what == 3) {
                    try {
                        // Code 3 only shows the dialog; exceptions from show are printed and
                        // ignored.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(message);
            }
        };
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void loadSsoPage(String url){
        errorView = findViewById(R.id.error_view);
        retryText = findViewById(R.id.tv_retry);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebStorage.getInstance().deleteAllData();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeSessionCookies(null);
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().flush();
        progressBar = findViewById(R.id.myProgressBar);
        logging.Logger.log("sso_debug","rosterEventClick url="+url);
        if (url != null && !url.equals(""))
        {
            url += "?device_uuid=" + UUIDUtils.getDeviceUUID(SSOLoginActivity.this);
            url = url + "&device_type=" + Constants.clientType;
            loadPage(url);
        }
        else
        {
            // An empty or null address never loads anything; the user only sees the error view.
            if (errorView != null)
                errorView.setVisibility(View.VISIBLE);
        }
        // Runs whether or not loading started, so being offline shows the error view over the
        // loading page.
        NetworkStateDetector networkStateDetector=new NetworkStateDetector();
        if(networkStateDetector.detectNetworkType(SSOLoginActivity.this) <= 0) {
            errorView.setVisibility(View.VISIBLE);
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage(String url){
        // Taken from the full address including the appended query; only the host part is kept for
        // isSsoPage.
        ssoHost = Uri.parse(url).getHost();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setTextZoom(100);
        // Pages reach these objects as window.java_obj and window.jalsatec; the injected script in
        // onPageFinished relies on the java_obj name.
        webView.addJavascriptInterface(new SourceResultBridge(), "java_obj");
        webView.addJavascriptInterface(new NativeWinBridge(), "jalsatec");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated on both start and finish so showSource checks the address of the page
                // that is actually loading or shown.
                loadedPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
            public void onPageFinished(WebView view, String url) {
                loadedPageUrl = url;
                // Only pages on the SSO host have their HTML passed to native code.
                if (isSsoPage(url)) {
                    view.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                }
                super.onPageFinished(view, url);
            }
            // 监听页面错误
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                logging.Logger.log("sso_debug","onReceivedError failingUrl="+failingUrl+"description="+description);
                try {
                    view.stopLoading();
                } catch (Exception e) {
                }
                try {
                    view.clearView();
                } catch (Exception e) {
                }
                // about:blank has no host, so isSsoPage rejects it and no extraction runs on the
                // blank page.
                view.loadUrl("about:blank");
                errorView.setVisibility(View.VISIBLE);
            }
            // Every navigation is loaded again in this same WebView and true is returned, so links
            // stay inside it rather than opening another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logging.Logger.log("sso_debug","shouldOverrideUrlLoading url="+url);
                webView.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() { }
            @Override
            public void onShowCustomView(View view,CustomViewCallback callback) { }
            @Override
            public View getVideoLoadingProgressView()
            {
                FrameLayout frameLayout = new FrameLayout(SSOLoginActivity.this);frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                view.getSettings().setJavaScriptEnabled(true);
                // The bar is hidden only at 100; any lower value shows it with that progress.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(url);
        // The url captured here is the address with device parameters, so a retry reloads the same
        // address that loadPage started with.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorView != null)
                    errorView.setVisibility(View.GONE);
                if(ssoLoginReady) {
                    // After a successful result, retry resends the stored account and token with
                    // code 15 instead of reloading.
                    if(account!=null&&!account.equals("")&&token!=null&&!token.equals(""))
                    {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        DebugLog.log("sso_debug","account="+account);
                        if (LoginActivity.loginHandler != null) {
                            Message msgTologin = new Message();
                            msgTologin.getData().putString("account", account);
                            // The token travels under the key "pwd", with isSSOLogin true, so the
                            // login screen can tell this apart from a password login.
                            msgTologin.getData().putString("pwd", token);
                            msgTologin.getData().putBoolean("isSSOLogin",true);
                            msgTologin.what = 15;
                            LoginActivity.loginHandler.sendMessage(msgTologin);
                        }
                        NetworkStateDetector networkStateDetector=new NetworkStateDetector();
                        if(networkStateDetector.detectNetworkType(SSOLoginActivity.this) <= 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                }
                // Reached when no usable result exists yet: reload the address, then show the
                // error view again if still offline.
                webView.loadUrl(url);
                NetworkStateDetector networkStateDetector=new NetworkStateDetector();
                if(networkStateDetector.detectNetworkType(SSOLoginActivity.this) <= 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a Chromebook the window keeps the screen on while this screen is open.
        if (Constants.isChromeBook) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_sso_login);
        Constants.mContext = this;
        // loadSsoPage runs before initMessageHandler, so loadingDialog is still null while the
        // first page loads; the null checks elsewhere cover that window.
        loadSsoPage(Constants.URL_SSO_WEB);
        initActionBar();
        initMessageHandler();
    }

    /**
     * Methods here are called by page script on the WebView's bridge thread, not the main thread.
     */
    public class NativeWinBridge {
        @JavascriptInterface
        public int CloseNativeWin(){
            closeRequested = true;
            logging.Logger.log("sso_debug","CloseNativeWin");
            // finish may be called from any thread; it closes the screen and onDestroy then
            // releases the WebView.
            SSOLoginActivity.this.finish();
            return 0;
        }
        @JavascriptInterface
        public int GetDevType() {
            logging.Logger.log("sso_debug","GetDevType");
            // Same value as the device_type query parameter added in loadSsoPage.
            return Constants.clientType;
        }
    }
    public final class SourceResultBridge
    {
        // 此处的注解不能丢
        @JavascriptInterface
        public void showSource(String html){
            DebugLog.log("sso_debug","showSource length="+html.length());
            try {
                // Both checks must pass: the page title marker and that the current address is on
                // the SSO host.
                if(html.contains("<title>Print Env Variables</title>") && isSsoPage(loadedPageUrl)) {
                    String resultJson = html.substring(html.indexOf("retAdfsDesc:"));
                    // Skips the 12 characters of "retAdfsDesc:" and stops at the next "</p>", so
                    // retAdfsDesc:{"account":"a","token":"t","result_code":"0","error_code":1}</p>
                    // yields just the JSON object.
                    String resultJson1 = resultJson.substring(12, resultJson.indexOf("</p>"));
                    JSONObject object = new JSONObject(resultJson1);
                    // account and token are stored before error_code is checked, so they hold the
                    // parsed values even on the failure branch.
                    account = object.getString("account");
                    token = object.getString("token");
                    String result_code = object.getString("result_code");
                    int error_code = object.getInt("error_code");
                    // This runs on the WebView's bridge thread, so the view and the toast go through the UI thread.
                    if(error_code == 1)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errorView != null)
                                    errorView.setVisibility(View.GONE);
                            }
                        });
                        // Set after scheduling the error-view hide, so the retry button becomes a
                        // resend for later taps.
                        ssoLoginReady = true;
                        DebugLog.log("sso_debug","account="+account);
                        if (LoginActivity.loginHandler != null) {
                            Message msgTologin = new Message();
                            msgTologin.getData().putString("account", account);
                            msgTologin.getData().putString("pwd", token);
                            msgTologin.getData().putBoolean("isSSOLogin",true);
                            msgTologin.what = 15;
                            LoginActivity.loginHandler.sendMessage(msgTologin);
                        }


                        if (messageHandler != null) {
                            // Code 3 shows the loading dialog on the main thread while the login
                            // screen processes message 15.
                            messageHandler.sendEmptyMessage(3);
                        }
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SSOLoginActivity.this, R.string.SSOLoginActivity_str2,Toast.LENGTH_SHORT).show();
                            }
                        });
                        // A failed result shows the toast on the main thread and closes the
                        // screen.
                        SSOLoginActivity.this.finish();
                    }
                }
            }catch (JSONException e){
                // Only JSONException is caught; a bad object or missing key is logged and leaves
                // the screen as it is.
                DebugLog.log("sso_debug","showSource="+e.toString());
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void showDescription(String str) {
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the superclass teardown.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Constants.mContext is reset on every resume, so it points at this screen again after
        // returning from another one.
        Constants.mContext = this;
        try {
            if (webView != null) {
                // Undoes the process-wide pauseTimers call while the WebView still exists.
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}
