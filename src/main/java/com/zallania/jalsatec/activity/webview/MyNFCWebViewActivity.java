/*
 * Hosts a web page in a WebView and connects it to the device's NFC reader, sharing, file picking,
 * geolocation, camera and microphone. The page calls native code through JsBridge, registered
 * under the name "jalsatec". Native code answers by running global JavaScript functions such as
 * onNFCReading and onStartNFCReading via loadUrl. NFC tags arrive as intents at onNewIntent,
 * because of the single-top PendingIntent built in initNfc. Foreground dispatch stays on only
 * while the nfcReading flag is set, and it is re-armed in onResume after onPause turns it off. The
 * pending file, geolocation and media-permission callbacks are kept in fields and finished later
 * in onActivityResult and onRequestPermissionsResult.
 */
package com.zallania.jalsatec.activity.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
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

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.ShowPictureActivity;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.NFC.MifareUltralightReader;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import logging.DebugLog;

@SuppressWarnings("deprecation")
public class MyNFCWebViewActivity extends BaseActivity {
	/**
	 * Set by initViews and set to null by releaseWebView, so code that runs after onDestroy sees
	 * null here.
	 */
	WebView webview;
	ProgressBar progressBar;
	/**
	 * Start page from the "url" intent extra; initViews turns a missing extra into "" so the later
	 * equals checks cannot throw.
	 */
	String url;
	TextView tv_title, tv_error;
	ImageView iv_refresh, back_btn;
	/**
	 * Last failing page URL recorded by onReceivedError; the refresh button reloads it instead of
	 * the current URL while tv_error is showing.
	 */
	String errorUrl = "";
	/**
	 * Cleared by JsBridge.TitleDismiss; while false, the back key goes to the page's NativeGoBack
	 * instead of closing the activity.
	 */
	boolean titleVisible = true;
	/**
	 * Close code that the page passes to CloseNativeWin(int) to make this activity return it as
	 * its result.
	 */
	final int defaultCloseCode = 1;
	/**
	 * Origin saved with geoCallback so the location permission result can answer the same
	 * geolocation prompt later.
	 */
	String geoOrigin = "";
	View common_actionbar;
	Handler uiHandler;
	/**
	 * Single-Uri file callback; onActivityResult checks it before filePathCallbacks, and only one
	 * of the two is answered per result.
	 */
	ValueCallback<Uri> fileCallback;
	ValueCallback<Uri[]> filePathCallbacks;
	GeolocationPermissions.Callback geoCallback;
	private static final int REQUEST_MEDIA_PERMISSION = 101;
	private static final int REQUEST_PERMISSION_RETRY = 102;
	private static final int REQUEST_LOCATION_PERMISSION = 103;
	/**
	 * WebView media request kept between askForPermission and onRequestPermissionsResult; it is
	 * granted or denied once and then set to null.
	 */
	private PermissionRequest pendingPermissionRequest;
	private View customView;
	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	NfcAdapter nfcAdapter;
	NfcAdapter.ReaderCallback nfcReaderCallback;
	/**
	 * Built in initNfc and reused each time foreground dispatch is enabled in onResume and
	 * startNFCReading.
	 */
	PendingIntent nfcPendingIntent;
	int sdkLevel = 31;

	private final String TAG = "MyNFCWebViewActivity";

	public MyNFCWebViewActivity() {
	}

	/**
	 * Runs a script in the loaded page that sets the onclick of every current img element to call
	 * openImage on a JavaScript interface named imageListener, passing the image's src. Images
	 * added after the script runs get no handler.
	 */
	private void injectImageClickListener (WebView webView) {
		webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++) { objs[i].onclick=function()  {  window.imageListener.openImage(this.src);  } }})()");
	}

	/**
	 * Call order matters: initViews must run before initContent, because initContent reads url and
	 * webview that initViews fills in; bindClickListeners needs the views found by initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared static context; openImage builds its intent from this value, so it must point at
		// a live activity.
		Constants.mContext = this;
		this.setContentView(R.layout.my_webview_activity);
		initNfc();
		initViews();
		initContent();
		bindClickListeners();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * onPause always turns foreground dispatch off, so it is turned back on here, but only while
	 * the page has an NFC read in progress.
	 */
	@Override
	protected void onResume() {
		if(null != nfcAdapter && nfcReading && nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
		}

		Constants.mContext = this;
		// Resets the shared unread counter and notifies NoticeSender's handler, if one exists,
		// with message code 5.
		if(NoticeSender.handler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.handler.sendMessage(msg);
		}
		try{
			if(webview != null){
				// Undoes the global pauseTimers call that releaseWebView makes, which stops timers
				// in every WebView of the process.
				webview.resumeTimers();
			}
		}catch(Exception ef){
			ef.printStackTrace();
		}
		super.onResume();
		// A cleared global active flag closes this screen as soon as it comes to the foreground.
		if(Constants.isActive == false) {
			finish();
		}
	}

	/**
	 * Receives tag intents delivered to this instance through the single-top PendingIntent. Tech
	 * and tag discoveries report only the tag ID. NDEF discoveries report each message, or only
	 * the ID when the intent has no messages. Every report becomes one onNFCReading call in the
	 * page.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent action=" + intent.getAction());
		super.onNewIntent(intent);

		String nfcid = "";
		JSONObject ret = new JSONObject();
		if(intent.getAction() != null && (
				NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())
						|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))) {
			byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			if(id != null) {
				nfcid = bytesToHex(id);
				Log.i(TAG, "NFC ID = " + nfcid);
			}else {
				Log.i(TAG, "NFC ID = " + id);
			}

			byte[] data = intent.getByteArrayExtra(NfcAdapter.EXTRA_DATA);
			if(data != null) {
				Log.i(TAG, "onNewIntent data=" + data.length + " str=" + new String(data));
			}

			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if(tag != null) {
				String[] techList = tag.getTechList();
				for(int i = 0; i < techList.length; i++) {
					Log.i(TAG, "onNewIntent tag techList=" + techList[i]);
				}
			}
			// Builds an ID-only reading with every other record field empty, for example
			// {"message":[{"recordType":"","data":"","id":"04:A1","lang":"","encoding":""}]}. A
			// tag without an ID makes no call to the page.
			if(nfcid != null && !nfcid.equals("")) {
				try {
					JSONArray jsonArray = new JSONArray();
					JSONObject sub = new JSONObject();
					sub.put("recordType", "");
					sub.put("data", "");
					sub.put("id", nfcid);
					sub.put("lang", "");
					sub.put("encoding", "");
					jsonArray.put(sub);

					ret.put("message", jsonArray);
					DebugLog.log(TAG, "scan result1=" + ret.toString());
					webview.loadUrl("javascript:onNFCReading(" + ret.toString() + ")");
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(intent.getAction() != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

			if(id != null) {
				nfcid = bytesToHex(id);
				Log.i("BaseActivity", "ID = " + nfcid);
			}else {
				Log.i("BaseActivity", "ID = " + id);
			}

			// Each NDEF message gets its own onNFCReading call, built by NdefParser together with
			// the tag ID; a message that the parser returns as null is skipped.
			if(rawMsgs != null) {
				NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
				for(int i = 0; i < rawMsgs.length; i++) {
					JSONObject json = com.zallania.jalsatec.NFC.NdefParser.messageToJson(
							(NdefMessage)rawMsgs[i], nfcid);
					if(json != null) {
						DebugLog.log(TAG, "scan result2=" + json.toString());
						webview.loadUrl("javascript:onNFCReading(" + json.toString() + ")");
					}
				}
			}else if(nfcid != null && !nfcid.equals("")) {
				try {
					JSONArray jsonArray = new JSONArray();
					JSONObject sub = new JSONObject();
					sub.put("recordType", "");
					sub.put("data", "");
					sub.put("id", nfcid);
					sub.put("lang", "");
					sub.put("encoding", "");
					jsonArray.put(sub);

					ret.put("message", jsonArray);
					DebugLog.log(TAG, "scan result3=" + ret.toString());
					webview.loadUrl("javascript:onNFCReading(" + ret.toString() + ")");
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Example: bytes {0x04, (byte)0xA1} give 4, which is below 10 and becomes "04:"; then -95 plus
	 * 256 gives 161, which is the last byte and becomes "a1"; upper-casing returns "04:A1". An
	 * empty array returns "".
	 */
	private String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		// each byte as upper-case hex, separated by colons
		int digital;

		int index = 0;
		for(int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			// Java bytes are signed, so adding 256 maps -128..-1 to 128..255 before formatting as
			// hex.
			if(digital < 0) {
				digital += 256;
			}
			// Only values below 10 get a leading zero; the colon is added after every byte except
			// the last one.
			if(digital < 10) {
				if(index == (bytes.length - 1)) {
					md5str.append( "0" + Integer.toHexString(digital));
				}else {
					md5str.append( "0" + Integer.toHexString(digital) + ":");
				}
			}else {
				if(index == (bytes.length - 1)) {
					md5str.append( Integer.toHexString(digital));
				}else {
					md5str.append( Integer.toHexString(digital) + ":");
				}
			}
			index++;
		}
		return md5str.toString().toUpperCase();
	}

	/**
	 * Dispatch is turned off on every pause, whatever nfcReading holds; onResume turns it on again
	 * if a read is still active.
	 */
	@Override
	protected void onPause() {
		if(nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The full-screen view is removed first, because it lives in the window manager and not in
		// the layout that the WebView leaves.
		removeCustomView();
		releaseWebView();
		super.onDestroy();
	}

	public void releaseWebView(){
		try{
			if(null != webview){
				// Loads a blank document and clears history before pausing and detaching, so the
				// page stops its work before destroy is called.
				webview.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
				webview.clearHistory();
				// pauseTimers affects every WebView in the process, not just this one; onResume
				// calls resumeTimers to undo it.
				webview.pauseTimers();
				((ViewGroup) webview.getParent()).removeView(webview);
				webview.destroy();
				webview = null;
			}
		}catch(Exception ef){
			ef.printStackTrace();
		}
	}

	/**
	 * Binds the error text, back button and refresh icon; each handler uses webview directly, so
	 * it must not run before initViews.
	 */
	public void bindClickListeners(){
		tv_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_error.setVisibility(View.GONE);
				// Tapping the error text retries the original start URL, not the URL recorded in
				// errorUrl.
				webview.loadUrl(url);
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.clearHistory();
				webview.clearCache(true);
				finish();
			}
		});
		// While the error text is visible and a failing URL was recorded, refresh loads that URL;
		// otherwise it reloads the current page.
		iv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(null != webview) {
					Logger.log("qa_log", "errorUrl=" + errorUrl);
					if(!errorUrl.equals("") && tv_error.getVisibility() == View.VISIBLE) {
						tv_error.setVisibility(View.GONE);
						webview.loadUrl(errorUrl);
					}else {
						tv_error.setVisibility(View.GONE);
						webview.reload();
					}
				}
			}
		});
	}

	/**
	 * Methods exposed to the page as window.jalsatec. The WebView calls them on a background
	 * thread, so work that touches the NFC adapter or the WebView is posted to the UI thread.
	 */
	public class JsBridge {
		@JavascriptInterface
		public int CloseNativeWin() {
			DebugLog.log(TAG, "CloseNativeWin");
			finish();
			return 0;
		}
		@JavascriptInterface
		public void openNewWin(String titleName, String url) {
			Intent intent = new Intent();
			intent.setClass(MyNFCWebViewActivity.this, MyWebView.class);
			intent.putExtra("type", 16);
			intent.putExtra("title", titleName);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		/**
		 * Example: CloseNativeWin(1) sets result code 1 and then closes; any other value closes
		 * without setting a result.
		 */
		@JavascriptInterface
		public int CloseNativeWin(int isToMainTabWin) {
			DebugLog.log(TAG, "MyWebview CloseNativeWin1 closeType=" + isToMainTabWin);
			if(isToMainTabWin == defaultCloseCode) {
				MyNFCWebViewActivity.this.setResult(defaultCloseCode);
			}
			finish();
			return 0;
		}

		/**
		 * Opens the system share chooser with the URL as plain text and the page's title as the
		 * chooser's title.
		 */
		@JavascriptInterface
		public void ArticleShare(String title, String sharedUrl) {
			DebugLog.log(TAG, "ArticleShare sharedUrl=" + sharedUrl);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, sharedUrl);
			startActivity(Intent.createChooser(sendIntent, title));
		}

		/**
		 * Builds the intent from the shared Constants.mContext; FLAG_ACTIVITY_NEW_TASK lets the
		 * start work when that context is not an activity.
		 */
		@JavascriptInterface
		public void openImage (String img){
			System.out.println(img);
			Logger.log("qa_log", "openImage img=" + img);
			Intent intent = new Intent();
			intent.setClass(Constants.mContext, ShowPictureActivity.class);
			intent.putExtra("path", img);
			intent.putExtra("isWebImage", true);
			intent.putExtra("isShowPicture", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		/**
		 * Only records the flag and posts message 1; uiHandler hides the action bar on the UI
		 * thread, because this method runs on a background thread.
		 */
		@JavascriptInterface
		public void TitleDismiss() {
			DebugLog.log(TAG, "TitleDismiss");
			titleVisible = false;
			if(uiHandler != null) {
				uiHandler.sendEmptyMessage(1);
			}
		}

		/**
		 * The URL is parsed and handed to the system browser on the UI thread; an exception thrown
		 * while posting is only printed.
		 */
		@JavascriptInterface
		public void openSysBrowser(final String url) {
			try {
				DebugLog.log(TAG, "assessment openSysBrowser url=" + url);
				MyNFCWebViewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Uri uri = Uri.parse(url);
						OpenIntentUtils.openSysBrowser(MyNFCWebViewActivity.this, uri);
					}
				});
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Reports the result to the page through onStartNFCReading: 1 when the adapter exists and
		 * is enabled, 2 when it exists but is turned off, 3 when the device has no adapter.
		 * nfcReading is set even in case 3.
		 */
		@JavascriptInterface
		public void startNFCReading() {
			MyNFCWebViewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DebugLog.log(TAG, "startNFCReading");
					nfcReading = true;
					if(nfcAdapter != null) {
						nfcAdapter.enableForegroundDispatch(MyNFCWebViewActivity.this, nfcPendingIntent, null, null);
						if(nfcAdapter.isEnabled()) {
							webview.loadUrl("javascript:onStartNFCReading(1)");
						} else {
							webview.loadUrl("javascript:onStartNFCReading(2)");
						}
					} else {
						webview.loadUrl("javascript:onStartNFCReading(3)");
					}
				}
			});
		}

		/**
		 * Clears the flag so onResume no longer re-enables dispatch, then turns off both
		 * foreground dispatch and reader mode.
		 */
		@JavascriptInterface
		public void endNFCReading() {
			MyNFCWebViewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					nfcReading = false;
					DebugLog.log("qa_log", "endNFCReading");
					if(nfcAdapter != null) {
						nfcAdapter.disableForegroundDispatch(MyNFCWebViewActivity.this);
						nfcAdapter.disableReaderMode(MyNFCWebViewActivity.this);
					}
				}
			});
		}
	}

	/**
	 * True between the page's startNFCReading and endNFCReading calls; onResume reads it to decide
	 * whether to re-enable foreground dispatch.
	 */
	boolean nfcReading = false;

	/**
	 * getDefaultAdapter returns null on devices without NFC, and every later use checks for that.
	 */
	public void initNfc() {
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP sends tag intents to onNewIntent of the running instance. FLAG_MUTABLE is
		// needed so the system can add the tag extras to the intent.
		nfcPendingIntent = PendingIntent.getActivity(this, 1, new Intent(this, MyNFCWebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		// Reader-mode callback: only the first tech entry that matches MifareUltralight by class
		// name, ignoring case, is read. Its JSON goes to onNFCReading; tags without that tech are
		// only logged.
		nfcReaderCallback = new NfcAdapter.ReaderCallback() {
			@Override
			public void onTagDiscovered(Tag tag) {
				JSONObject result = null;
				String[] techlist = tag.getTechList();
				for(int i = 0; i < techlist.length; i++) {
					DebugLog.log(TAG, "nfc techList=" + techlist[i]);
					if(techlist[i].toLowerCase().equals(MifareUltralight.class.getName().toLowerCase())) {
						MifareUltralightReader reader = new MifareUltralightReader();
						result = reader.readTag(tag);
						if(result != null) {
							DebugLog.log("onTagDiscovered", "result=" + result.toString());
							webview.loadUrl("javascript:onNFCReading(" + result.toString() + ")");
						} else {
							DebugLog.log("onTagDiscovered", "result1=" + result);
						}
						return;
					}
				}
				DebugLog.log("onTagDiscovered", "result2=" + result);
			}
		};
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initContent(){
		// Handles message 1, sent by TitleDismiss, by hiding the action bar; other message codes
		// pass through unchanged.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1:
					try {
						if(common_actionbar != null) {
							common_actionbar.setVisibility(View.GONE);
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		// With no start URL, a one-button dialog is shown, its OK runs the back action, and
		// configureWebView is skipped, so the WebView gets no clients and no bridge.
		if(null == url || url.equals("")){
			MyMessageDialog.Builder build = new MyMessageDialog.Builder(this);
			build.setTitleRes(R.string.dialog_title);
			build.setMessageRes(R.string.webview_loading_falied);
			build.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			});
			build.setNegativeHidden(true);
			build.buildAlertDialog().show();
			return;
		}
		configureWebView(url);
	}

	/**
	 * Sets up the settings, the JavaScript bridge, the navigation, chrome and download handlers,
	 * and only then loads startUrl, so the first page already sees window.jalsatec.
	 */
	public void configureWebView(final String startUrl) {
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setAllowFileAccess(false);
		ws.setSupportZoom(true);
		ws.setLoadWithOverviewMode(true);
		// Pages always come from the network and never from the HTTP cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A fixed text zoom of 100 keeps page text at its designed size, whatever font scale the
		// system uses.
		webview.getSettings().setTextZoom(100);
		ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		ws.setDomStorageEnabled(true);
		ws.setLoadsImagesAutomatically(true);
		ws.setDatabaseEnabled(true);

		ws.setGeolocationEnabled(true);
		// Stores the geolocation database in an app-private directory called "database".
		ws.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		webview.addJavascriptInterface(new JsBridge(), "jalsatec");

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger.log("qa", "onReceivedError" + description);
				try {
					view.stopLoading();
				} catch(Exception ef) {
				}
				try {
					view.clearView();
				} catch(Exception ef) {
				}
				if(view != null && view.getUrl() != null) {
					if(!view.getUrl().trim().toLowerCase().equals("about:blank")) {
						errorUrl = view.getUrl();
					}
				}else if(view == null || view.getUrl() == null) {
					errorUrl = startUrl;
				}
				tv_error.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logger.log("qa", "onReceivedSslError" + error);
				// The default WebViewClient handling cancels the load when there is an SSL error.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog.log("qa_log", "shouldOverrideUrlLoading url=" + url);
				if(url.toLowerCase().contains("sms:")) {
					// Example: "sms:123?body=hi" has the "?" at index 7, so the URI becomes
					// "sms:123" and sms_body is the text from index 13, "hi". The 6 skipped
					// characters are "?body=".
					int query = url.indexOf("?");
					Uri uri = Uri.parse(query >= 0 ? url.substring(0, query) : url);
					Intent i = new Intent(Intent.ACTION_SENDTO, uri);
					try {
						if(query >= 0) {
							i.putExtra("sms_body", url.substring(query + 6));
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					try {
						startActivity(i);
					} catch (android.content.ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}else if(url.toLowerCase().startsWith("mailto:")){
					String revEmailAddress = url.substring(7);
					if(url.indexOf("?") > 7 ) {
						revEmailAddress = url.substring(7, url.indexOf("?"));
					}
					String[] receivers = {revEmailAddress};
					Intent intent = new Intent(Intent.ACTION_SEND);
					String mimeType = "plain/text";
					intent.setType(mimeType);
					intent.putExtra(Intent.EXTRA_EMAIL, receivers);
					if(url.indexOf("?") > 7){
						String last = url.substring(url.indexOf("?") + 1);
						// Each part split on "&" is matched by its cc=, subject= or body= prefix,
						// ignoring case, and then URI-decoded; a later subject or body overwrites
						// an earlier one.
						if(last.contains("&")){
							List<String> ccList = new ArrayList<String>();
							String[] tmp = last.split("&");
							for(int i = 0; i < tmp.length; i++){
								String string = tmp[i];
								if(string != null && !string.equals("") && string.toLowerCase().indexOf("cc=")==0){
									ccList.add(Uri.decode(string.substring(3)));
								}else if(string != null && !string.equals("") && string.toLowerCase().indexOf("subject=")==0){
									intent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(string.substring(8)));
								}else if(string != null && !string.equals("") && string.toLowerCase().indexOf("body=")==0){
									intent.putExtra(Intent.EXTRA_TEXT, Uri.decode(string.substring(5)));
								}
							}
							if(ccList.size() > 0){
								String[] ccArray=new String[ccList.size()];
								for(int i = 0; i < ccList.size(); i++){
									ccArray[i] = ccList.get(i);
								}
								intent.putExtra(Intent.EXTRA_CC, ccArray);
							}
						}else{
							// A query with a single parameter goes through the same prefix checks
							// without splitting.
							List<String> ccList = new ArrayList<String>();
							if(!last.equals("") && last.toLowerCase().indexOf("cc=")==0){
								ccList.add(Uri.decode(last.substring(3)));
							}else if(!last.equals("") && last.toLowerCase().indexOf("subject=")==0){
								intent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(last.substring(8)));
							}else if(!last.equals("") && last.toLowerCase().indexOf("body=")==0){
								intent.putExtra(Intent.EXTRA_TEXT, Uri.decode(last.substring(5)));
							}
							if(ccList.size() > 0){
								String[] ccArray=new String[ccList.size()];
								for(int i = 0; i < ccList.size(); i++){
									ccArray[i] = ccList.get(i);
								}
								intent.putExtra(Intent.EXTRA_CC, ccArray);
							}
						}
					}

					Logger.log("qa_log", "shouldOverrideUrlLoading revEmailAddress=" + revEmailAddress + " indexOf=" + url.indexOf("mailto:"));
					startActivity(Intent.createChooser(intent, ""));
					return true;
				}else {
					// Loading the URL by hand and returning true keeps all navigation inside this
					// WebView instead of letting the system open it.
					webview.loadUrl(url);
				}
				return true;
			}

		});
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				Logger.log("qa_log", "onShowFileChooser1");
				filePathCallbacks = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
				return true;
			}

			// Stores a single-Uri callback and opens the same picker with request code 1;
			// onActivityResult answers fileCallback before filePathCallbacks.
			public void pickFileWithAcceptType(ValueCallback<Uri> uploadMsgs, String acceptType) {
				Logger.log("qa_log", "onShowFileChooser3");
				fileCallback = uploadMsgs;
				filePathCallbacks = filePathCallbacks;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}

			public void pickFileLegacy(ValueCallback<Uri> uploadMsgs) {
				Logger.log("qa_log", "onShowFileChooser2");
				fileCallback = uploadMsgs;
				filePathCallbacks = filePathCallbacks;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}

			public void pickFileWithCaptureType(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
				Logger.log("qa_log", "onShowFileChooser4");
				fileCallback = uploadMsgs;
				filePathCallbacks = filePathCallbacks;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}

			@Override
			public View getVideoLoadingProgressView() {
				// Returns an empty full-size frame as the view shown while a video is loading.
				FrameLayout frameLayout = new FrameLayout(MyNFCWebViewActivity.this);
				frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				Logger.log("qa", "onGeolocationPermissionsShowPrompt1 origin=" + origin);
				geoCallback = callback;
				geoOrigin = origin;
				if (ContextCompat.checkSelfPermission(getApplicationContext(),
						Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(MyNFCWebViewActivity.this,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							REQUEST_LOCATION_PERMISSION);
				} else {
					callback.invoke(origin, true, false);

				}

				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				view.getSettings().setJavaScriptEnabled(true);
				// 100 marks a finished load and hides the bar; any other value shows the bar and
				// sets its progress.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);//加载完网页进度条消失
				}
				else {
					progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
					progressBar.setProgress(newProgress);//设置进度值
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				MyNFCWebViewActivity.this.attachCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				MyNFCWebViewActivity.this.removeCustomView();
			}

			@Override
			public void onPermissionRequest(PermissionRequest request) {
				MyNFCWebViewActivity.this.storePermissionRequest(request);

				for(String permissionType : request.getResources()) {
					Logger.log("qa", "setWebChromeClient onPermissionRequest=" + permissionType);
					switch(permissionType) {
					case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
						MyNFCWebViewActivity.this.askForPermission(request.getOrigin().toString(),
								Manifest.permission.CAMERA,
								REQUEST_MEDIA_PERMISSION);
						break;
					case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
						MyNFCWebViewActivity.this.askForPermission(request.getOrigin().toString(),
								Manifest.permission.RECORD_AUDIO,
								REQUEST_MEDIA_PERMISSION);
						break;
					}
				}
			}
		});
		// Downloads are not saved here: the progress bar is hidden and the URL is passed to the
		// system browser.
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {
				progressBar.setVisibility(View.GONE);
				DebugLog.log("qa_log", "onDownloadStart=" + url + "contentDisposition="
						+ contentDisposition + "mimeType=" + mimetype);
				Uri uri = Uri.parse(url);
				OpenIntentUtils.openSysBrowser(MyNFCWebViewActivity.this, uri);
			}
		});

		webview.loadUrl(startUrl);
	}


	public void initViews(){
		common_actionbar = findViewById(R.id.common_actionbar);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		iv_refresh = (ImageView) findViewById(R.id.iv_update);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		tv_error = (TextView) findViewById(R.id.tv_error);
		webview = (WebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		// A missing "url" or "title" extra becomes "", so initContent shows its failure dialog
		// instead of loading.
		url = getIntent().getStringExtra("url");
		Logger.log("qa_log", "url=" + url);
		if(null == url){
			url = "";
		}
		String title = getIntent().getStringExtra("title");
		if(null == title){
			title = "";
		}
		tv_title.setText(title);
		iv_refresh.setVisibility(View.VISIBLE);
		iv_refresh.setImageResource(R.mipmap.update_icon);
	}

	/**
	 * The context must be an Activity, because it is cast to one to set the transition animations.
	 */
	public void openVideo(Context context,String videoPath){
		Intent intent = new Intent(context, MyVideoViewActivity.class);
		intent.putExtra("videoPath", videoPath);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("qa_log", "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode + (data == null));
		// Request code 1 comes from every file-picker start in this class. Without data, or with a
		// result other than RESULT_OK, the callback gets null, which tells the page that the pick
		// was cancelled.
		if(requestCode == 1) {
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			if(null != fileCallback) {
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			}else if(filePathCallbacks != null) {
				Uri[] results = null;
				// Check that the response is a good one
				if(resultCode == Activity.RESULT_OK && data != null) {
					String dataString = data.getDataString();
					ClipData clipData = data.getClipData();
					// Multiple picks come as ClipData, one Uri per item. If the intent also has a
					// data URI, the single-element array replaces them. Example: two files in
					// ClipData and no data URI give an array of 2.
					if(clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for(int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
					if(dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}

				// The callback is cleared after answering, because a WebView file callback may be
				// used only once.
				filePathCallbacks.onReceiveValue(results);
				filePathCallbacks = null;
			}

		}
	}

	/**
	 * Gives the same multi-file result as the array branch of onActivityResult, but only for
	 * request code 1 with a pending filePathCallbacks.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResultAboveL(int requestCode, int resultCode, Intent data) {
		Logger.log("qa_log", "onActivityResultAboveL requestCode=" + requestCode + "resultCode=" + resultCode);
		if(requestCode == 1 && filePathCallbacks != null) {
			Uri[] results = null;
			// Check that the response is a good one
			if(resultCode == Activity.RESULT_OK && data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if(clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for(int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if(dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
			filePathCallbacks.onReceiveValue(results);
			filePathCallbacks = null;
		}
	}

	@Override
	public void onBackPressed() {
		if(webview != null && !titleVisible) {
			webview.loadUrl("javascript:NativeGoBack()");
		}else if(customView != null) {
			removeCustomView(); // 关闭自定义视图
		}else {
			webview.clearHistory();//清除历史记录
			this.finish();
		}
	}

	/**
	 * Removes the full-screen view from the window manager at once and then tells the WebView it
	 * was hidden; calling it with no custom view does nothing.
	 */
	private void removeCustomView() {
		if(customView == null) {
			return;
		}
		this.getWindowManager().removeViewImmediate(customView);
		this.customView = null;
		if(customViewCallback != null) {
			customViewCallback.onCustomViewHidden();
			customViewCallback = null;
		}
	}

	/**
	 * The view is added as its own application window on top of the activity, not into the layout,
	 * and is hidden from the system bars by setFullscreenFlags.
	 */
	private void attachCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_APPLICATION);
		this.getWindowManager().addView(view, layoutParams);
		setFullscreenFlags(view);
		this.customView = view;
		this.customViewCallback = callback;
	}

	private void setFullscreenFlags(View view) {
		// Sticky immersive mode hides the status and navigation bars, and they come back only for
		// a moment when the user swipes.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	private void storePermissionRequest(PermissionRequest request) {
		this.pendingPermissionRequest = request;
	}

	/**
	 * Prompts for the permission when it is missing; both branches send the same request. When it
	 * is already held, the stored WebView request is granted at once, but only if PermissionUtils
	 * finds no media permission missing for it.
	 */
	public void askForPermission(String origin, String permission, int requestCode) {
		Logger.log("WebView", "askForPermission inside askForPermission for" + origin + "with" + permission);
		if (ContextCompat.checkSelfPermission(getApplicationContext(), permission)
				!= PackageManager.PERMISSION_GRANTED) {//先检测自己的App是否拥有权限
			if(ActivityCompat.shouldShowRequestPermissionRationale(MyNFCWebViewActivity.this,
					permission)) {//如果用户曾经点过拒绝，返回true，否则返回false。
				Logger.log("WebView", "askForPermission 2");
				ActivityCompat.requestPermissions(MyNFCWebViewActivity.this,
						new String[]{permission},
						requestCode);
			}else {
				// 无权限，因此请求它们
				Logger.log("WebView", "askForPermission 3");
				ActivityCompat.requestPermissions(MyNFCWebViewActivity.this,
						new String[]{permission},
						requestCode);
			}
		}else {//已经拥有权限
			// 权限已授予，可以继续流程
			Logger.log("WebView", "askForPermission 4");
			if (pendingPermissionRequest != null && PermissionUtils.missingMediaPermissions(getApplicationContext(), pendingPermissionRequest).isEmpty()) {
				pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
				pendingPermissionRequest = null;
			}
		}
	}

	/**
	 * Media codes grant the stored WebView request only when the first result is granted and no
	 * media permission is still missing; otherwise the request is denied. Either way it is
	 * cleared. The location code answers the saved geolocation prompt with the result, without
	 * remembering it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		Logger.log("qa", "onRequestPermissionsResult grantResults=" + grantResults);
		switch(requestCode) {
		case REQUEST_MEDIA_PERMISSION:
		case REQUEST_PERMISSION_RETRY:
			// An empty result array, which Android can deliver when the prompt is interrupted,
			// leaves the pending request open.
			if (this.pendingPermissionRequest == null || grantResults.length == 0) {
				break;
			}
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.missingMediaPermissions(getApplicationContext(), pendingPermissionRequest).isEmpty()) {
				Logger.log("WebView", "askForPermission 6");
				this.pendingPermissionRequest.grant(this.pendingPermissionRequest.getResources());
			} else {
				this.pendingPermissionRequest.deny();
			}
			this.pendingPermissionRequest = null;
			break;
		case REQUEST_LOCATION_PERMISSION:
			try {
				if(geoCallback != null) {
					geoCallback.invoke(geoOrigin, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
	}

	// black layout that lets touch events pass through
	class TouchBlockingLayout extends FrameLayout {
		/**
		 * The black background comes from the platform colour resource.
		 */
		public TouchBlockingLayout(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return false;
		}
	}

}
