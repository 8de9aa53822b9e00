/*
 * Shows a feedback web page in a WebView and, in parallel, zips the app's local log files and
 * uploads them on a background thread. onCreate builds the page URL from the stored account and
 * workspace values, loads it through initViewsAndLoad and configureWebView, and starts
 * uploadFeedbackFile at once. The page calls back through FeedbackJsBridge, exposed as "feedback".
 * On submit, the activity reports the upload result to the page's submitFeedback function via
 * messageHandler message 2. The static isUploading flag, downloadUrl and submitRequested
 * coordinate the upload thread with the page. Camera, microphone and location requests from the
 * page are mapped to Android runtime permissions.
 */
package com.zallania.jalsatec.activity.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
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
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.handler.NetworkStateDetector;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import logging.DebugLog;

/**
 * Holds the WebView, the state of any pending web permission or file chooser request, and the
 * upload result that the page asks for on submit.
 */
public class FeedbackWebActivity extends BaseActivity {

   /**
    * Set by the upload thread to "<account>-<timestamp>.zip", the same name as the zip it writes
    * into the log folder.
    */
   String zipFileName = "";
   /**
    * Flushed, closed and cleared on the final back press when it is non-null.
    */
   ZipOutputStream zipStream;
   /**
    * Origin of the last geolocation prompt, passed back with the user's answer in
    * onRequestPermissionsResult.
    */
   String geolocationOrigin = "";

   /**
    * Static, so it is shared by every instance. The upload thread sets it true when it starts and
    * false when it ends, on success or failure. onSubmitClick reads it so it does not start a
    * second upload while one is running, and onDestroy resets it.
    */
   public static boolean isUploading = false;

   WebView webView;
   /**
    * Static handler created in initViewsAndLoad. Message 1 reloads the page and message 2 sends
    * the upload result to the page. Because it is built on the main thread, messages posted from
    * the upload thread or the JS bridge run where WebView calls are allowed.
    */
   public static Handler messageHandler;

   TextView errorText;
   /**
    * Full-screen view supplied by the page, for example a video. It is placed in its own window on
    * top of the activity.
    */
   private View customView;
   private WebChromeClient.CustomViewCallback customViewCallback;
   /**
    * Single-URI callback stored by the older chooser hooks. onActivityResult answers it for
    * request code 1 and then clears it.
    */
   ValueCallback<Uri> uploadMessage;
   /**
    * Multi-URI callback from onShowFileChooser. It is answered for request code 1 and then cleared
    * so the page can open the chooser again.
    */
   ValueCallback<Uri[]> filePathCallback;
   final int webMode = 1;

   TextView retryButton;

   ProgressBar progressBar;

   TextView sendButton;

   /**
    * Set by the upload thread to ".<account>-<timestamp>.txt". It is only logged here.
    */
   String errorLogName = "";
   /**
    * Copy buffer size for zipFiles: 1024 * 1024 = 1,048,576 bytes per read.
    */
   private static final int BUFFER_SIZE = 1024 * 1024;

   RelativeLayout errorView;

   /**
    * Filled from the upload response when Result is 1. An empty value means there is no usable
    * upload yet, and messageHandler then reports result 2. onDestroy resets it.
    */
   String downloadUrl = "";

   /**
    * Set when the page presses submit. The upload thread checks it when it finishes to decide
    * whether to push the result to the page.
    */
   boolean submitRequested = false;

   /**
    * Only ever set to true, by onSubmitClick. From then on, back presses call the page's btnGoBack
    * instead of closing the activity.
    */
   private boolean webBackPending = false;

   /**
    * Callback of the last geolocation prompt. It is answered once the location permission result
    * arrives.
    */
   GeolocationPermissions.Callback geolocationCallback;
   /**
    * Last media request from the page. A newer request replaces it. It is granted or denied once
    * the matching Android permission is answered, and then cleared.
    */
   private PermissionRequest permissionRequest;
   /**
    * onPermissionRequest uses this code for both microphone and camera. AUDIO_PERMISSION shares
    * the same handling branch.
    */
   private static final int CAMERA_PERMISSION = 101;
   private static final int AUDIO_PERMISSION = 102;

   /**
    * Request code for the location permission asked on behalf of a page geolocation prompt.
    */
   private static final int GURCHROME_PERMISSION = 103;
   View actionBarView;
   ImageView backButton;
   
   /**
    * Hides the status and navigation bars for the custom view window. With immersive sticky, a
    * swipe shows the bars only briefly and they hide again.
    */
   private void setFullscreenFlags(View view) {
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
              View.SYSTEM_UI_FLAG_FULLSCREEN |
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
              View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | // 添加沉浸式模式
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE | // 添加稳定布局
              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION); // 尽可能扩展到隐藏导航栏
   }

   private static boolean isFeedbackPage(String url) {
      Uri target = Uri.parse(url);
      Uri home = Uri.parse(Constants.URL_FEEDBACK_WEB);
      return target.getScheme() != null && target.getHost() != null
              && target.getScheme().equalsIgnoreCase(home.getScheme())
              && target.getHost().equalsIgnoreCase(home.getHost());
   }

   /**
    * Does nothing when no custom view is shown, so the back press, onHideCustomView and onDestroy
    * can all call it. removeViewImmediate detaches the window synchronously. The field is cleared
    * before the callback runs, so any nested call stops at the null check. onCustomViewHidden
    * tells the WebView that full screen has ended.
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


   /**
    * Handles only request code 1 while a multi-URI callback is pending. A non-OK result or a null
    * intent yields null, which the WebView treats as a cancelled pick.
    */
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   private void handleActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
      Logger.log("webdev",  "onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);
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

            // When both are present, the data string wins. For example, three ClipData items plus
            // a data string give an array of length 1.
            if (dataString != null)
               results = new Uri[]{Uri.parse(dataString)};
         }
      }
      // The callback is answered even with null, so the page's file input is not left waiting.
      // Clearing it afterwards lets the next chooser store a fresh one.
      filePathCallback.onReceiveValue(results);
      filePathCallback = null;
   }

   /**
    * Adds the view as a separate application window over the activity. Default
    * WindowManager.LayoutParams are full width and height. The view and callback are stored so
    * removeCustomView can undo this.
    */
   private void addCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      final WindowManager.LayoutParams attrs = new WindowManager.LayoutParams(
              WindowManager.LayoutParams.TYPE_APPLICATION);

      getWindowManager().addView(view, attrs);
      setFullscreenFlags(view);
      customView = view;
      customViewCallback = callback;
   }



   /**
    * Writes each file as an entry named by its bare file name, with no folders, so two files with
    * the same name in different folders would collide. Existing non-empty files are copied in
    * chunks of up to 1 MiB. Other files still get an entry with no data, which the next
    * putNextEntry or close finishes. Finally the stream is closed, which writes the zip directory
    * and closes the underlying file stream.
    */
   public static void zipFiles(List<File> srcfile, ZipOutputStream zipout) throws FileNotFoundException, IOException {
      byte[] buf = new byte[BUFFER_SIZE];
      for (int i = 0; i < srcfile.size(); i++) {
         File file = srcfile.get(i);
         zipout.putNextEntry(new ZipEntry(file.getName()));
         if (file != null && file.exists() && file.length() > 0) {
            FileInputStream fileinput = new FileInputStream(file);
            try {
               int realLength = 0;
               // read returns the count actually filled. A 2.5 MiB file is typically copied as 1
               // MiB, 1 MiB, then 0.5 MiB, and -1 ends the loop.
               while ((realLength = fileinput.read(buf)) != -1) {
                  zipout.write(buf, 0, realLength);
                  Logger.log("webdev", "realLength=" + realLength);
               }
            } finally {
               fileinput.close();
            }
            // 数据刷出
            zipout.flush();
            zipout.closeEntry();
         }
      }
      zipout.close();
   }

   /**
    * Request code 1 is shared by every file chooser hook. The single-URI callback takes precedence
    * over the multi-URI one. For the single one, a cancel or a null intent sends null.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
      Logger.log("webdev", "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode + (intent == null));
      if (requestCode == 1) {
         Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                 : intent.getData();
         if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
         } else if (filePathCallback != null) {
            Uri[] results = null;
            if(resultCode == Activity.RESULT_OK){
               if(intent != null){
                  String dataString = intent.getDataString();
                  ClipData clipData = intent.getClipData();
                  if (clipData != null) {
                     results = new Uri[clipData.getItemCount()];
                     for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                     }
                  }

                  // As in the other result handler, a data string replaces any multi-select array
                  // with one URI.
                  if(dataString != null)
                     results = new Uri[]{Uri.parse(dataString)};
               }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
         }
      }
   }

   /**
    * origin is used only in the log line. Both rationale branches make the same single-permission
    * request, and the answer arrives in onRequestPermissionsResult under requestCode. If the
    * permission is already held, the stored web request is granted only when PermissionUtils
    * reports nothing missing for it. Otherwise the request stays pending.
    */
   public void askForPermission(String origin, String permission, int requestCode) {
      Logger.log("WebView", "askForPermission inside askForPermission for" + origin + "with" + permission);

      if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) !=
              PackageManager.PERMISSION_GRANTED) {
         if (ActivityCompat.shouldShowRequestPermissionRationale(FeedbackWebActivity.this, permission)) {
            // we've been denied before, but didn't say never again.
            Logger.log("WebView", "askForPermission 2");
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            permission
                    },
                    requestCode);
         } else {
            Logger.log("WebView", "askForPermission 3");
            // we haven't been denied or we've been denied with never again.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            permission
                    },
                    requestCode);
         }
      } else {
         Logger.log("WebView", "askForPermission 4");
         if (permissionRequest != null && PermissionUtils.missingMediaPermissions(getApplicationContext(), permissionRequest).isEmpty()) {
            permissionRequest.grant(permissionRequest.getResources());
            permissionRequest = null;
         }
      }
   }

   /**
    * Deletes each entry directly inside files/log. File.delete does not remove a non-empty
    * subfolder. Runs only after the page reports a successful submit, so failed submissions keep
    * their logs.
    */
   public void clearLogFiles() {
      try {
         File targetDir = new File(MyApplication.getInstance().getFilesDir() + "/log");

         File[] flist = targetDir.listFiles();
         for (File fOldLog : flist) {
            fOldLog.delete();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Back press priority: leave full-screen video first; after a submit, let the page handle back;
    * otherwise close any open zip stream and finish. The action bar's back button routes here too.
    */
   @Override
   public void onBackPressed() {
      if (customView != null) {
         removeCustomView();
      } else if (webBackPending) {
         callWebGoBack();
      } else {

         try {
            if (zipStream != null) {
               zipStream.flush();
               zipStream.close();
               zipStream = null;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         super.onBackPressed();
      }
   }
   // methods to load WebView
   @SuppressWarnings("deprecation")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The kiosk extra lets the screen follow the sensor in every orientation.
      if (getIntent().getBooleanExtra("isKiosk", false)) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
      }

      if (Constants.isChromeBook) {
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
      setContentView(R.layout.activity_web_feedback);
      // The upload thread checks that this static reference is a FeedbackWebActivity before
      // posting its result. onResume sets it again after other screens change it.
      Constants.mContext = this;

      // Preferences are stored per account in a file named "xml" + account.
      SharedPreferences sp = this.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
      String gId = sp.getString("bizGroupId", "");
      String dId = sp.getString("bizDomainId", "");
      String ws = gId + dId;
      // Empty values become two literal quote characters, so the URL carries ws="" rather than an
      // empty parameter. For example, group "12" and domain "34" give ws=1234, while neither gives
      // ws="".
      if (ws.equals("")) ws = "\"\"";
      String account = Constants.account;
      if (account.equals("")) account = "\"\"";
      String urlStr = Constants.URL_FEEDBACK_WEB;
      // clientType is cast to int, and the language string is appended right after that number
      // with no separator added here.
      String urlParam = "?account=" + account + "&ws=" + ws + "&resource_id=" + (int) Constants.clientType + AppLanguageUtils.getMyLanguage();
      urlStr = urlStr + urlParam;

      // initViewsAndLoad creates messageHandler before uploadFeedbackFile starts its thread, so
      // the thread can find the handler when it finishes.
      initViewsAndLoad(urlStr);

      initActionBar();
      // The upload starts as soon as the screen opens, so it may already be done by the time the
      // user presses submit.
      uploadFeedbackFile();

   }

   @Override
   protected void onDestroy() {
      // Clears the static flag so a later instance can start its own upload. A thread still
      // running will clear it again when it ends.
      isUploading = false;
      downloadUrl = "";


      // The custom view lives in its own window, so it is removed before the activity goes away.
      removeCustomView();
      destroyWebView();
      super.onDestroy();
   }

   /**
    * Blanks the page, drops history and pauses timers, then detaches the WebView from its parent
    * before destroy. The WebView must be out of the view tree when destroyed. pauseTimers affects
    * every WebView in the process, and onResume resumes them. Nulling the field makes the handler,
    * callWebGoBack and submitFeedbackToWeb skip it.
    */
   public void destroyWebView(){
      try {
         if(webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.pauseTimers();

            ViewGroup parentView = (ViewGroup) webView.getParent();
            parentView.removeView(webView);
            webView.destroy();
            webView = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   /**
    * Each request asks for one permission, so only the first result is read. For the media codes,
    * the stored request is granted when that permission is granted and nothing is missing. If any
    * result arrived otherwise, including a grant while another resource's permission is still
    * missing, the request is denied. An empty result array leaves the request pending.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode,
                                          String[] permissions, int[] grantResults) {
      Logger.log("wd", "onRequestPermissionsResult grantResults=" + grantResults);
      switch (requestCode) {
         case CAMERA_PERMISSION:
         case AUDIO_PERMISSION:
            if (permissionRequest != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.missingMediaPermissions(getApplicationContext(), permissionRequest).isEmpty()) {
               Logger.log("WebView", "askForPermission 6");
               // Grants every resource of the last stored request once all of their permissions are held.
               permissionRequest.grant(permissionRequest.getResources());
               permissionRequest = null;
            } else if (permissionRequest != null && grantResults.length > 0) {
               permissionRequest.deny();
               permissionRequest = null;
            }

            break;
         case GURCHROME_PERMISSION:
            try {
               if(geolocationCallback != null) {
                  // Allow follows the user's answer and retain is false, so the WebView does not store the decision
                  // and the page asks again next time.
                  geolocationCallback.invoke(geolocationOrigin,
                          grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
      }
   }

   /**
    * Runs the page's btnGoBack function. The null check covers calls after destroyWebView.
    */
   public void callWebGoBack() {
      if(webView != null) {
         webView.loadUrl("javascript:btnGoBack()");
      }
   }

   /**
    * Shows the back button, hides the send button and sets the title. Back shares the
    * onBackPressed logic, so it also respects full-screen video and the page's own back handling.
    */
   public void initActionBar() {
      actionBarView = this.findViewById(R.id.common_actionbar);
      TextView tvTitle = actionBarView.findViewById(R.id.tv_common_title);
      backButton = actionBarView.findViewById(R.id.back_btn);
      sendButton = actionBarView.findViewById(R.id.tv_send);
      backButton.setVisibility(View.VISIBLE);
      sendButton.setVisibility(View.GONE);
      tvTitle.setText(R.string.main_str20);

      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            onBackPressed();
         }
      });
   }

   /**
    * resumeTimers undoes the global pause done in destroyWebView. Setting mContext again marks
    * this activity as current for the upload thread.
    */
   @Override
   protected void onResume() {
      Constants.mContext = this;
      try {
         if (webView != null) webView.resumeTimers();
      } catch (Exception e) {
         e.printStackTrace();
      }
      super.onResume();
   }

   /**
    * An empty or null URL shows a dialog whose OK runs the back-press logic instead of loading
    * anything. The network check and handler setup run in both cases.
    */
   @SuppressLint("SetJavaScriptEnabled")
   public void initViewsAndLoad(String url) {
      errorText = findViewById(R.id.tv_error);
      errorView = findViewById(R.id.error_view);
      retryButton = findViewById(R.id.tv_retry);
      webView = findViewById(R.id.web_view);
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      progressBar = findViewById(R.id.myProgressBar);
      Logger.log("webdev", "rosterEventClick url=" + url);
      if (url == null || url.equals("")) {

         MyMessageDialog.Builder bd = new MyMessageDialog.Builder(FeedbackWebActivity.this);
         bd.setTitleRes(R.string.dialog_title);
         bd.setMessageRes(R.string.webview_loading_falied);
         bd.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

               onBackPressed();

            }
         });
         bd.setNegativeHidden(true);
         bd.buildAlertDialog().show();
      }else {
         configureWebView(url);
      }

      NetworkStateDetector mNetWorkDetector = new NetworkStateDetector();
      int netWorkType = mNetWorkDetector.detectNetworkType(this);
      // A network type of zero or below shows the offline message over the page.
      if (netWorkType <= 0) {
         errorView.setVisibility(View.VISIBLE);
         errorText.setText(R.string.feedback_web_str3);
      }

      // The no-argument Handler binds to the calling thread's looper, here the main thread from
      // onCreate.
      messageHandler = new Handler() {

         @Override
         public void handleMessage(Message msg) {
            int what = msg.what;
            // Message 1 reloads the URL this method received.
            if (what == 1) {
               try {
                  if(null!=webView) {
                     if (null != url) {
                        webView.loadUrl(url);
                     }
                  }
               } catch (Exception e) {
               }
            }else if(what == 2){
               if(downloadUrl != null && !downloadUrl.equals("")) {
                  submitFeedbackToWeb(downloadUrl, 1);
               }else {
                  submitFeedbackToWeb("", 2);
               }

            }

            super.handleMessage(msg);
         }
      };
   }


   /**
    * Enables JavaScript and DOM storage, turns off file access, fits wide pages to the screen,
    * disables the cache so the page is always fetched fresh, and fixes text zoom at 100 so the
    * system font scale does not change the layout. The bridge is registered as "feedback", so the
    * page reaches it as window.feedback.
    */
   @SuppressLint("SetJavaScriptEnabled")
   public void configureWebView(String urlStr){
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setAllowFileAccess(false);
      webSettings.setSupportZoom(false);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      webSettings.setDomStorageEnabled(true);
      webSettings.setLoadsImagesAutomatically(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setGeolocationEnabled(true);
      webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setPluginState(WebSettings.PluginState.ON);
      webView.getSettings().setTextZoom(100);
      webView.addJavascriptInterface(new FeedbackJsBridge(), "feedback");
      webView.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageFinished(WebView view, String url) {


            super.onPageFinished(view, url);
         }

         // Hides the failed page by stopping, clearing and loading about:blank. It then shows the
         // error panel with either the offline or the general failure text, chosen by a fresh
         // network check.
         @Override
         public void onReceivedError(WebView view, int errorCode,
                                     String description, String failingUrl) {
            try {
               view.stopLoading();
            } catch (Exception e) {
            }

            try {
               view.clearView();
            } catch (Exception e) {
            }

            view.loadUrl("about:blank");
            NetworkStateDetector mNetWorkDetector = new NetworkStateDetector();
            int netWorkType = mNetWorkDetector.detectNetworkType(FeedbackWebActivity.this);
            if (netWorkType <= 0) {
               errorView.setVisibility(View.VISIBLE);
               errorText.setText(R.string.feedback_web_str3);
            } else {
               errorView.setVisibility(View.VISIBLE);
               errorText.setText(R.string.feedback_web_str1);
            }
         }

         // Returns true on every path, so the WebView never navigates by itself. SMS and mailto
         // links go to other apps, other hosts open in the system browser, and feedback-host URLs
         // are loaded here explicitly.
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("webdev", "shouldOverrideUrlLoading url=" + url);
            // Matches "sms:" anywhere in the URL, in any letter case.
            if (url.toLowerCase().contains("sms:")) {
               int endIndex = url.indexOf("?");
               // a plain "sms:" link may carry no query part
               String phoneNumber = endIndex >= 0 ? url.substring(0, endIndex) : url;
               Uri uri = Uri.parse(phoneNumber);
               Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
               if (endIndex >= 0) {
                  try {
                     // Skips six characters after "?", which fits a "body=" key. For
                     // "sms:123?body=hi", "?" is at 7 and substring(13) is "hi". A shorter query
                     // such as "sms:1?a" throws, is caught, and the intent is sent without a body.
                     intent.putExtra("sms_body", url.substring(url.indexOf("?") + 6));
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
               try {
                  startActivity(intent);
               } catch (android.content.ActivityNotFoundException e) {
                  e.printStackTrace();
               }
               return true;
            } else if (url.toLowerCase().startsWith("mailto:")) {

               // substring(7) drops the "mailto:" prefix.
               String revEmailAddress = url.substring(7);
               // A query is split off only when "?" comes after index 7, that is, when the address
               // is not empty. For "mailto:?subject=x", the whole "?subject=x" becomes the
               // address.
               if (url.indexOf("?") > 7) {
                  revEmailAddress = url.substring(7, url.indexOf("?"));
               }
               String[] tos = null;
               tos = new String[]{revEmailAddress};

               Intent emailIntent = new Intent(Intent.ACTION_SEND);

               emailIntent.setType("plain/text");
               emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
               if (url.indexOf("?") > 7) {
                  String param = url.substring(url.indexOf("?") + 1);
                  if (param.contains("&")) {
                     List<String> revCcList = new ArrayList<String>();
                     String[] params = param.split("&");
                     for (int i = 0; i < params.length; i++) {
                        String value = params[i];
                        // Keys are matched case-insensitively as prefixes; values are URL-decoded
                        // first, and unknown keys are ignored.
                        if (value != null && !value.equals("") && value.toLowerCase().indexOf("cc=") == 0) {
                           String revCcEmail = Uri.decode(value.substring(3));
                           revCcList.add(revCcEmail);
                        } else if (value != null && !value.equals("") && value.toLowerCase().indexOf("subject=") == 0) {
                           String subject = Uri.decode(value.substring(8));
                           emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        } else if (value != null && !value.equals("") && value.toLowerCase().indexOf("body=") == 0) {
                           String body = Uri.decode(value.substring(5));
                           emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                        }
                     }
                     if (revCcList.size() > 0) {
                        String[] ccs = new String[revCcList.size()];
                        for (int i = 0; i < revCcList.size(); i++) {
                           String revEmail = revCcList.get(i);
                           ccs[i] = revEmail;
                        }

                        emailIntent.putExtra(Intent.EXTRA_CC, ccs);
                     }
                  } else {


                     // A single parameter is matched the same way as each part of a
                     // multi-parameter query.
                     List<String> revCcList = new ArrayList<String>();

                     if (!param.equals("") && param.toLowerCase().indexOf("cc=") == 0) {
                        String revCcEmail = Uri.decode(param.substring(3));
                        revCcList.add(revCcEmail);
                     } else if (!param.equals("") && param.toLowerCase().indexOf("subject=") == 0) {
                        String subject = Uri.decode(param.substring(8));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                     } else if (!param.equals("") && param.toLowerCase().indexOf("body=") == 0) {
                        String body = Uri.decode(param.substring(5));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                     }


                     if (revCcList.size() > 0) {
                        String[] ccs = new String[revCcList.size()];
                        for (int i = 0; i < revCcList.size(); i++) {
                           String revEmail = revCcList.get(i);
                           ccs[i] = revEmail;
                        }

                        emailIntent.putExtra(Intent.EXTRA_CC, ccs);
                     }
                  }
               }
               Logger.log("webdev", "shouldOverrideUrlLoading revEmailAddress=" + revEmailAddress + " indexOf=" + url.indexOf("mailto:"));
               startActivity(Intent.createChooser(emailIntent, ""));
               return true;
            }
            // Links to any other scheme or host open in the system browser and never replace the
            // feedback page.
            if (!isFeedbackPage(url)) {
               try {
                  OpenIntentUtils.openSysBrowser(FeedbackWebActivity.this, Uri.parse(url));
               } catch (Exception e) {
                  e.printStackTrace();
               }
               return true;
            }
            webView.loadUrl(url);
            return true;
         }
      });

      webView.setWebChromeClient(new WebChromeClient() {
         @Override
         public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

         }

         // Stores the request, replacing any earlier one, and asks once per resource. A request
         // for both audio and video makes two calls, both with CAMERA_PERMISSION. Other resource
         // types are neither granted nor denied here.
         @Override
         public void onPermissionRequest(PermissionRequest request) {
            permissionRequest = request;
            String[] requestedResources = request.getResources();
            for (String r : requestedResources) {
               Logger.log("wd", "setWebChromeClient onPermissionRequest=" + r);

               switch (r) {
                  case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                     askForPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, CAMERA_PERMISSION);
                     break;
                  case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                     askForPermission(request.getOrigin().toString(), Manifest.permission.CAMERA, CAMERA_PERMISSION);
                     break;
               }
            }
         }

         // Stores a single-URI callback and opens a picker for any openable file. onActivityResult
         // answers it under request code 1.
         public void onShowFileChooser2(ValueCallback<Uri> uploadMsg) {
            Logger.log("webdev", "onShowFileChooser2");
            uploadMessage = uploadMsg;
            filePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(i, 1);
         }

         // For Android 4.1
         public void onShowFileChooser3(ValueCallback uploadMsg, String acceptType) {
            Logger.log("webdev", "onShowFileChooser3");
            uploadMessage = uploadMsg;
            filePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(i, 1);

         }

         //For Android 5.0+
         @Override
         public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                          FileChooserParams fileChooserParams) {
            Logger.log("webdev", "onShowFileChooser1");
            FeedbackWebActivity.this.filePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(i, 1);
            return true;
         }

         // openFileChooser for Android 4.1+
         public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.log("webdev", "onShowFileChooser4");
            uploadMessage = uploadMsg;
            filePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(i, 1);
         }

         // The bar is hidden at 100 and otherwise shows the current value from 0 to 99.
         @Override
         public void onProgressChanged(WebView webView, int progress) {

            webView.getSettings().setJavaScriptEnabled(true);
            if (progress == 100) {
               progressBar.setVisibility(View.GONE);
            } else {
               progressBar.setVisibility(View.VISIBLE);
               progressBar.setProgress(progress);
            }

            super.onProgressChanged(webView, progress);
         }


         // Returns an empty full-size frame as the video loading view.
         @Override
         public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(FeedbackWebActivity.this);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
         }

         @Override
         public void onShowCustomView(View view, CustomViewCallback callback) {
            addCustomView(view, callback);
         }

         @Override
         public void onHideCustomView() {
            removeCustomView();
         }


         // Stores the callback and origin. If location is already held, the callback is answered
         // at once with retain false. Otherwise the location permission is requested and answered
         // in onRequestPermissionsResult.
         @Override
         public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Logger.log("wd", "onGeolocationPermissionsShowPrompt1 origin=" + origin);
            geolocationCallback = callback;
            geolocationOrigin = origin;

            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {

               ActivityCompat.requestPermissions(FeedbackWebActivity.this,
                       new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                       GURCHROME_PERMISSION);
            } else {
               // Permission has already been granted
               callback.invoke(origin, true, false);
            }

            super.onGeolocationPermissionsShowPrompt(origin, callback);

         }

      });

      // Downloads are not handled in the app. The URL is handed to the system browser, and the
      // progress bar is hidden because no page load will finish.
      webView.setDownloadListener(new DownloadListener() {
         @Override
         public void onDownloadStart(String url, String userAgent,
                                     String contentDisposition, String mimetype,
                                     long contentLength) {
            progressBar.setVisibility(View.GONE);
            DebugLog.log("webdev", "onDownloadStart=" + url + "contentDisposition=" + contentDisposition + "mimeType=" + mimetype);
            Uri uri = Uri.parse(url);
            OpenIntentUtils.openSysBrowser(FeedbackWebActivity.this, uri);
         }

      });

      webView.loadUrl(urlStr);

      // Retry hides the error panel, reloads the original URL, then checks the network again and
      // brings the offline message back if there is still none.
      retryButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            errorView.setVisibility(View.GONE);
            webView.loadUrl(urlStr);
            NetworkStateDetector mNetWorkDetector = new NetworkStateDetector();
            int netWorkType = mNetWorkDetector.detectNetworkType(FeedbackWebActivity.this);
            if (netWorkType <= 0) {
               errorView.setVisibility(View.VISIBLE);
               errorText.setText(R.string.feedback_web_str3);
            }
         }
      });
   }

   /**
    * Builds a JSON literal such as {"Result":2,"DownloadUrl":""} and passes it as the argument of
    * the page's submitFeedback function. JSONObject escapes the string values, so the URL stays a
    * valid JavaScript string. Called from messageHandler so loadUrl runs on the main thread.
    */
   public void submitFeedbackToWeb(String downloadUrl, int result) {
      try {
         JSONObject submitJson = new JSONObject();
         submitJson.put("Result", result);
         submitJson.put("DownloadUrl", downloadUrl);
         Logger.log("webdev", "submitFeedback json=" + submitJson.toString());
         if (null != webView) {
            webView.loadUrl("javascript:submitFeedback(" + submitJson.toString() + ")");
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public class FeedbackJsBridge {
      @JavascriptInterface
      public void closeNativeWin() {
         Logger.log("webdev", "closeNativeWin");
         FeedbackWebActivity.this.finish();
      }

      /**
       * Three outcomes. If a URL is ready and no upload is running, message 2 reports it at once.
       * If an upload is running, only the flags are set, and the thread posts message 2 when it
       * ends. If there is no URL and no upload, a new upload starts and reports when done because
       * submitRequested is now true. A null handler with a ready URL falls through to a new
       * upload.
       */
      @JavascriptInterface
      public void onSubmitClick() {
         Logger.log("webdev", "onSubmitClick isUploading=" + isUploading + " downloadUrl=" + downloadUrl);
         webBackPending = true;
         submitRequested = true;
         if(downloadUrl != null && !downloadUrl.equals("") && !isUploading) {
            if (messageHandler != null) {
               messageHandler.sendEmptyMessage(2);
               return;
            }
         }
         if(!isUploading) {
            uploadFeedbackFile();
         }
      }



      /**
       * Logs are deleted only on success, so a failed submit can be retried with the same files.
       */
      @JavascriptInterface
      public void submitState(boolean isSuccess) {
         Logger.log("webdev", "submitState isSuccess=" + isSuccess);
         if (isSuccess) {
            clearLogFiles();
         }
      }

      /**
       * Opens the given URL in MyWebView with type 16 and the given title.
       */
      @JavascriptInterface
      public void openNewWin(String title, String url) {
         Intent startWebintent1 = new Intent();
         startWebintent1.setClass(FeedbackWebActivity.this, MyWebView.class);
         startWebintent1.putExtra("type", 16);
         startWebintent1.putExtra("title", title);
         startWebintent1.putExtra("url", url);
         startActivity(startWebintent1);
      }

      /**
       * Shares the URL as plain text through a chooser titled with the page's title.
       */
      @JavascriptInterface
      public void ArticleShare(String title, String url) {

         DebugLog.log("webdev", "ArticleShare sharedUrl=" + url);

         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         intent.putExtra(Intent.EXTRA_TEXT, url);
         startActivity(Intent.createChooser(intent, title));

      }

      /**
       * Posts to the main thread, and failures in parsing or launching are caught and printed.
       */
      @JavascriptInterface
      public void openSysBrowser(final String url) {
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               try {
                  DebugLog.log("webdev", "assessment openSysBrowser url=" + url);
                  Uri uri = Uri.parse(url);
                  OpenIntentUtils.openSysBrowser(FeedbackWebActivity.this, uri);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   /**
    * Runs the whole upload on a new thread so the screen stays responsive. It collects the
    * existing log files, zips them into the log folder, uploads the zip with a blocking call,
    * stores any returned download URL and deletes the zip. If a submit is pending, it then tells
    * the page through messageHandler.
    */
   public void uploadFeedbackFile() {
      Thread thread = new Thread() {
         @Override
         public void run() {

            DebugLog.log("feedBack", "start1");
            List<File> list = new ArrayList<File>();

            isUploading = true;


            // Ensures log.txt exists in the log folder.
            File nomedia = new File(MyApplication.getInstance().getFilesDir() + "/log/log.txt");
            if (!nomedia.exists()) {
               try {
                  nomedia.createNewFile();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            // The pattern gives a 14-digit local timestamp, so for account u1 the zip is "u1-<14
            // digits>.zip".
            final String TIME_FORMAT_STRING = "yyyyMMddHHmmss";
            SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT_STRING);
            String tmpTime = df.format(new Date());
            FeedbackWebActivity.this.errorLogName = "." + Constants.account + "-" + tmpTime + ".txt";

            FeedbackWebActivity.this.zipFileName = Constants.account + "-" + tmpTime + ".zip";
            try {

               // devInfo joins the version name and code with a dot; for example, "2.3" and 45
               // give "2.3.45".
               PackageInfo packInfo = FeedbackWebActivity.this.getPackageManager().getPackageInfo(FeedbackWebActivity.this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
               String version = packInfo.versionName;
               int numVersion = packInfo.versionCode;
               String devInfo = version + "." + numVersion;

               DebugLog.log("feedback", "----------Android feedback info versioncode=" + Constants.versionCode + " BuildType=1versionName=" + devInfo + " devModel=" + Constants.devModel + "opSysVer=" + Constants.opSysVer + "manufacturer=" + Constants.manufacturer + " isSupportGooglePlayService=" + MyApplication.googlePlayAvailable + " isArc=" + Constants.isArc + "-------");
               DebugLog.log("feedback", "Content:" + "");
               DebugLog.log("feedback", "Account:" + Constants.account);
               DebugLog.log("feedback", "UserId:" + Constants.shortNum);

               File msgProxyOld = new File(MyApplication.getInstance().getFilesDir() + "/log/" + "msgProxy.txt.old");
               // The two msgProxy files are included only up to 5 * 1024 * 1024 = 5,242,880 bytes.
               // A larger file is skipped entirely, not truncated. The other files have no size
               // limit.
               if (msgProxyOld.exists() && msgProxyOld.length() <= 1024 * 1024 * 5) {
                  list.add(msgProxyOld);
               }

               File msgProxy = new File(MyApplication.getInstance().getFilesDir() + "/log/" + "msgProxy.txt");
               if (msgProxy.exists() && msgProxy.length() <= 1024 * 1024 * 5) {
                  list.add(msgProxy);
               }

               File mylogOld = new File(MyApplication.getInstance().getFilesDir() + "/log/" + "old_mylog.txt");
               if (null != mylogOld && mylogOld.exists()) {
                  list.add(mylogOld);
               }

               File mylog = new File(MyApplication.getInstance().getFilesDir() + "/log/" + "mylog.txt");
               if (null != mylog && mylog.exists()) {
                  list.add(mylog);
               }

               File error2_log = new File(MyApplication.getInstance().getFilesDir() + "/log/" + "error2_log.txt");
               if (null != error2_log && error2_log.exists()) {
                  list.add(error2_log);
               }

               File native_crash = new File(MyApplication.getInstance().getFilesDir() + "/log/" + "native_crash.dmp");
               if (null != native_crash && native_crash.exists()) {
                  list.add(native_crash);
               }

               File xmpp_client_core_log_bak = new File(MyApplication.getInstance().getFilesDir() + "/log/" + "xmpp_client_core.log.bak");
               if (null != xmpp_client_core_log_bak && xmpp_client_core_log_bak.exists()) {
                  list.add(xmpp_client_core_log_bak);
               }

               File xmpp_client_core_log = new File(MyApplication.getInstance().getFilesDir() + "/log/" + "xmpp_client_core.log");
               if (null != xmpp_client_core_log && xmpp_client_core_log.exists()) {
                  list.add(xmpp_client_core_log);
               }

               // Same name as zipFileName, written in the same log folder as the sources and
               // deleted after the upload.
               String zipFile = MyApplication.getInstance().getFilesDir() + "/log/" + Constants.account + "-" + tmpTime + ".zip";
               File zipOutFile = new File(zipFile);
               FileOutputStream outs = new FileOutputStream(zipFile);
               ZipOutputStream zipout = new ZipOutputStream(outs);
               DebugLog.log("feedBack", "start1-2");
               // The finally block closes both streams even when zipping throws, so the file
               // handle is released.
               try {
                  zipFiles(list, zipout);
               } finally {
                  try {
                     zipout.close();
                  } finally {
                     outs.close();
                  }
               }
               DebugLog.log("feedBack", "start2");
               String serverUrl = Constants.URL_FEEDBACK_ATTACHMENT;

               DebugLog.log("feedBackUrl", "urlString=" + serverUrl + "zipOutFile.len=" + zipOutFile.length() + "errorLogName=" + FeedbackWebActivity.this.errorLogName);
               // The blocking upload returns a string that is parsed as JSON below. The listener
               // methods are empty, so progress and status come only from that string.
               MyRetrofitUtils utils = new MyRetrofitUtils.Builder()
                       .setSrcUrl(serverUrl)
                       .setDesFilePath(zipFile)
                       .create();
               String resultData = utils.syncUploadFile(new MyRetrofitUtils.UploadListener() {

                  @Override
                  public void uploadProgress(float rate) {
                  }

                  @Override
                  public void uploadSuccess(String returnInfo) {
                  }

                  @Override
                  public void uploadFailed() {
                  }
               });
               // Only Result 1 with a DownloadUrl updates the field. For example,
               // {"Result":1,"DownloadUrl":"x"} sets "x", while {"Result":0} or a response that
               // does not parse leaves the previous value.
               try {
                  JSONObject uploadRes = new JSONObject(resultData);
                  if (uploadRes.getInt("Result") == 1 && uploadRes.has("DownloadUrl")) {
                     downloadUrl = uploadRes.getString("DownloadUrl");
                  }
               } catch (Exception e) {
               }
               Logger.log("cg", "uploadWebFeedbackFile downloadUrl=" + downloadUrl  + " resultData=" + resultData);
               // The flag is cleared before the result is posted, so a submit handled afterwards
               // sees the upload as finished. The zip is deleted whatever the outcome, and the
               // source logs remain until the page reports success.
               isUploading = false;
               zipOutFile.delete();
               // Without a pending submit, the result just waits in downloadUrl for onSubmitClick.
               // The mContext check skips the post when another type of screen is current.
               if (submitRequested) {
                  if (Constants.mContext != null && Constants.mContext instanceof FeedbackWebActivity) {
                     if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(2);
                     }
                  }
               }

            } catch (Exception e) {
               DebugLog.log("CG", "feedback error=" + e.toString());
               e.printStackTrace();
               isUploading = false;
               if (submitRequested) {
                  if (Constants.mContext != null && Constants.mContext instanceof FeedbackWebActivity) {
                     if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(2);
                     }
                  }
               }
            }

            super.run();
         }
      };
      thread.start();
   }



}
