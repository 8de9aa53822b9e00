/*
 * Runs the organisation's main screen. It builds a grid of feature tiles from feature flags and a
 * string array, routes taps on those tiles to other screens, switches the torch on the shared
 * camera, and starts or stops a sensor service. One static Handler, mainHandler, takes numbered
 * messages from this class's own threads and from other classes, and uses them to refresh the
 * title, the grid, dialogs and an update banner. The handler also queues data downloads on
 * LoginActivity.threadPool. Each download is guarded by a static busy flag on another class, and
 * downloadAllData polls those flags until they all clear. onCreate wires the views first, then the
 * handler, then the click listener, and posts its messages last, so the handler code always finds
 * the views in place.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.flash_light.FlashLightService;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactDownloader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.android.mobile_emergency.app.adapter.MainItemAdapter;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao2;
import com.zallania.android.mobile_emergency.app.db.ResourceMapDao;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.AuthInfo;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.UserProfile;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceDocMainActivity;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceMapsActivity;
import com.zallania.android.mobile_emergency.app.service.BlobDataDao;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.android.mobile_emergency.app.service.NoticeListDao;
import com.zallania.android.mobile_emergency.app.service.XmlStore;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.android.mobile_emergency.app.utils.PacketParser;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.setting.AutoUpdateSettingActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AttachmentInfo2;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.webview.MyGlobalWebView;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import logging.DebugLog;
import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessMainActivity extends BaseActivity {
	public static ProgressDialog loadingDialog;
	/**
	 * When true, onStop calls BusinessLoginActivity.prepareContext. Each tap that opens another
	 * screen sets this to false so that stop is skipped, and onStop sets it back to true
	 * afterwards.
	 */
	private boolean shouldLogoutOnStop = true;
	/**
	 * Decides whether a tap on the type-9 tile starts or stops the Sensir service. The tap flips
	 * it before the adapter redraws, so the tile can show the new state.
	 */
	public static boolean isSensorServiceRunning;
	NetworkInfo networkInfo ;
	ConnectivityManager connectivityManager;
	TextView titleText;
	ImageView backButton;
	/**
	 * Static so background threads and other screens can post numbered messages to it. It is null
	 * until initMainHandler has run, which is why every sender checks it first.
	 */
	public static Handler mainHandler;
	
	ImageView alertIcon;
	public static boolean isActivityVisible;
	/**
	 * Passed to the next screen as the "emergency" extra. In onLoginInfoChanged the notice-group
	 * requests and the roster thread only run when this is false.
	 */
	public static boolean isEmergency = true;
	/**
	 * Rebuilt from scratch by initListView. The click listener indexes it by grid position, so it
	 * must stay the list that the current adapter shows.
	 */
	ArrayList<AttachmentInfo2> gridItems;
	private String[] mainActivityArray;
	private GridView gridView;
	public static boolean isLoading;
	SharedPreferences preferences;
	public static boolean isGroupLoading;
	ProgressDialog progressDialog;
	LinearLayout sinceStateLayout;
	RelativeLayout updateLayout;
	ImageView loadingIcon;
	ImageView updateButton;
	ProgressBar progressBar;
	TextView updateText;
	public static boolean isInitialized;
	public static boolean isDownloading;
	MainItemAdapter adapter;
	boolean startShowIpService;
	String[] itemNames;
	boolean skipRefresh = true;
	boolean isFirstLaunch = true;
	/**
	 * One static camera shared by the torch paths. openCamera reuses it while it is non-null. The
	 * off path and the failure paths release it and set it to null so the next toggle opens it
	 * again.
	 */
	public static Camera camera;
	SurfaceHolder surfaceHolder;
	SurfaceView surfaceView;
	/**
	 * Holds the torch state that the grid tile and the permission callback read to choose between
	 * switching on and switching off.
	 */
	public static boolean isFlashOn;
	static boolean isFlashServiceRunning;
	static boolean isSirenOn;
	static String cachedText;
	public static boolean isResumed = true;
	public static boolean isSupportedNumber, isMainShowing;
	public static boolean isPaused;
	public static boolean isInBackground;
	public static int pendingCount;
	public static boolean isOrgManageEntered;
	public static boolean keepService;
	List<UserProfile> contactList;
	/**
	 * Attaches the preview to the hidden surface and starts it. The torch paths call this just
	 * before turnOnFlash. If setPreviewDisplay throws an IOException, the trace is printed and the
	 * preview is still started. Any exception from startPreview is swallowed, so a failure only
	 * shows up later in turnOnFlash.
	 */
	private void startCameraPreview() {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				camera.startPreview();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Sets the state to off before the checks, so the flag reads off even when there is no camera
	 * or it has no flash. The mode is only written when it is not already off and the device lists
	 * FLASH_MODE_OFF. The camera stays open; callers release it afterwards.
	 */
	private void turnOffFlash() {
		isFlashOn = false;
		if (camera == null) 
		{
			return ;


		}
		Camera.Parameters parameters = camera.getParameters();

		if (parameters == null) {
			return;
		}
		List<String> flashModes = parameters.getSupportedFlashModes();

		String flashMode = parameters.getFlashMode();
		if (flashModes == null) 
		{
			return;
		}
		// This compare is written as constant.equals(flashMode), so a null current mode counts as
		// "not off" instead of throwing.
		if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) 
			{
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			} 
		}
	}

	/**
	 * Puts the flash into torch mode on the already-opened camera. If no camera is open, it posts
	 * message 7, which shows the emergency_str69 dialog. If the parameters cannot be read, no
	 * flash modes are listed, or torch is not supported, it releases the camera, clears the static
	 * and posts message 8 for the emergency_str70 dialog. isFlashOn ends up true only when torch
	 * was set or was already on.
	 */
	private void turnOnFlash() {
		isFlashOn = true;
		if (camera == null) 
		{
			if(mainHandler!=null)
			{
				mainHandler.sendEmptyMessage(7);
			}
			isFlashOn = false;
			return ;
		}
		Camera.Parameters parameters = null;
		try{
			parameters = camera.getParameters();
		}catch(Exception e)
		{

		}
		// Some devices throw from getParameters; the swallowed exception leaves parameters null,
		// and that is handled here the same way as a device without a flash.
		if(parameters==null)
		{
			try{
				if (camera != null) {
					camera.setPreviewCallback(null);
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				isFlashOn = false;
			}catch(Exception e)
			{

			}
			if(mainHandler!=null)
			{
				mainHandler.sendEmptyMessage(8);
			}
			return;
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes == null) 
		{
			try{
				if (camera != null) {
					camera.setPreviewCallback(null);
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				isFlashOn = false;
			}catch(Exception e)
			{

			}
			if(mainHandler!=null)
			{
				mainHandler.sendEmptyMessage(8);
			}
			return;
		}
		String flashMode = parameters.getFlashMode();

		// If the camera already reports torch mode, nothing is written and isFlashOn stays true.
		if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) 
		{
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
			} 
			else 
			{
				try{
					if (camera != null) {
						camera.setPreviewCallback(null);
						camera.stopPreview();
						camera.release();
						camera = null;
					}
					isFlashOn = false;
				}catch(Exception e)
				{

				}
				if(mainHandler!=null)
				{
					mainHandler.sendEmptyMessage(8);
				}
			}
		}
	}
	/**
	 * Deletes depth-first. Children are removed before their directory because File.delete does
	 * not remove a directory that still has entries. A path that does not exist is a no-op.
	 */
	public static void deleteRecursively(File f) {
		if(!f.exists())
		{
			return;
		}
		// recursively delete file or directory
		if(f.isFile()) 
		{
			f.delete();
			return;
		} 
		File[] items = f.listFiles();
		for(int i = 0; i < items.length; i++)
		{
			deleteRecursively(items[i]);
		}

		f.delete();
	}
	/**
	 * Only opens a camera when none is held, so repeated toggles reuse the same device. When
	 * BusinessConfig.SDK_TYPE is 1 it uses Camera.open(), which opens the first back-facing
	 * camera. Otherwise it opens BusinessConfig.BackCameraId. A RuntimeException, for example when
	 * the camera is busy, leaves camera null, and turnOnFlash then reports that with message 7.
	 */
	private void openCamera() {
		if (camera == null) {
			try {

				if(BusinessConfig.SDK_TYPE == 1)
				{
					camera = Camera.open();
				}else
				{
					camera = Camera.open(BusinessConfig.BackCameraId);
				}
			} catch (RuntimeException e) {


			}
		}
	}
	/**
	 * Dispatches each tap by the tile's type, not by its position. This keeps the routing right
	 * after initListView filters and sorts the tiles. Types 1 to 10 come from the string array in
	 * initListView, and higher types come from Constants.orgExtItems.
	 */
	private void setGridItemClickListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				DebugLog.log("gridView","setOnItemClickListener arg2="+arg2);
				String[] mainActivityArray = getResources().getStringArray(R.array.main_activity_array);
				try{
					DebugLog.log("gridView","setOnItemClickListener itemname="+gridItems.get(arg2).toString()+"flashstr="+getString(R.string.FlashLight).trim());
				}catch(Exception e)
				{

				}
				// Tiles of type 11 and above open a web page in MyGlobalWebView. They need a
				// connection, so offline they only show the network_error dialog.
				if(gridItems.get(arg2).getType()>=11)
				{
					if(Constants.isOffline)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(BusinessMainActivity.this);
						builder.setMessage(R.string.network_error);
						builder.setTitle((R.string.dialog_title));
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setCancelable(true);
						MyMessageDialog dialog = builder.create();
						dialog.show();
					}else
					{
						try{
							String url = gridItems.get(arg2).getUrl();
							String title = gridItems.get(arg2).getTitle();
							// The language chosen in the app is stored under "name" in the
							// "language" preferences.
							SharedPreferences sharedPreferences = getSharedPreferences("language", MODE_PRIVATE); 
							String locallLanguage = sharedPreferences.getString("name", "");
							Locale locale = null;
							try{
								String[] languageArrays = Constants.languageArrays;
								// Maps the stored language name to a Locale by its position in
								// Constants.languageArrays. Positions 0 and 7 both give Locale.US.
								// An empty name falls back to Constants.myLocalSystemLanguage, and
								// any other unknown name becomes English. Only getLanguage() goes
								// into the URL, so US and UK both send "en". For example, a name
								// equal to languageArrays[3] gives Locale("fr") and the parameter
								// language=fr.
								if(locallLanguage.equals(languageArrays[0]) || locallLanguage.equals(languageArrays[7])){
									locale = Locale.US;
								}else if(locallLanguage.equals(languageArrays[1])){
									locale = Locale.UK;
								}else if(locallLanguage.equals(languageArrays[2])){
									locale = new Locale("es");
								}else if(locallLanguage.equals(languageArrays[3])){
									locale =  new Locale("fr");
								}else if(locallLanguage.equals(languageArrays[4])){
									locale = new Locale("zh");
								}else if(locallLanguage.equals(languageArrays[5])){
									locale =  new Locale("ja");
								}else if(locallLanguage.equals(languageArrays[6])){
									locale =  new Locale("pt");
								}else if(locallLanguage.equals("")){
									locale = new Locale(Constants.myLocalSystemLanguage) ;
								}else{
									locale = Locale.ENGLISH;
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							String s = "";
							if(locale!=null){
								s = locale.getLanguage();
							}
							Intent intent = new Intent();
							intent.setClass(BusinessMainActivity.this,MyGlobalWebView.class);
							// The query is appended with no separator, so the tile's URL has to
							// end in "?" or "&" for these parameters to parse. The values are
							// appended without URL encoding.
							url =url+"userId="+Constants.shortNum +"&source="+(int)Constants.clientType +"&token="+Constants.online_token+"&language="+s;
							intent.putExtra("url", url );
							intent.putExtra("title", title);
							startActivity(intent);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}else
				{
					// Every branch that opens a local screen clears shouldLogoutOnStop, so leaving
					// for that screen does not run prepareContext in onStop.
					if(gridItems.get(arg2).getType()==2)
					{
						skipRefresh = false;
						shouldLogoutOnStop = false;
						Intent intent = new Intent();
						intent.setClass(BusinessMainActivity.this, DisastersActivity.class);
						intent.putExtra("emergency", isEmergency);
						startActivity(intent);
					}else if(gridItems.get(arg2).getType() == 7)
					{
						shouldLogoutOnStop = false;
						Intent intent = new Intent();
						intent.setClass(BusinessMainActivity.this, EmergencyContactsActivity.class);
						intent.putExtra("emergency", isEmergency);
						startActivity(intent);
					}else if(gridItems.get(arg2).getType()==5)
					{
						skipRefresh = false;
						shouldLogoutOnStop = false;
						if(Constants.isSupportOrgMap == true)
						{
							Intent intent = new Intent();
							intent.setClass(BusinessMainActivity.this, EvacutionActivity.class);
							intent.putExtra("emergency", isEmergency);
							startActivity(intent);
						}else
						{
							Intent intent = new Intent();
							intent.setClass(BusinessMainActivity.this, ResourceMapsActivity.class);
							startActivity(intent);
						}
					}else if(gridItems.get(arg2).getType()==6)
					{
						skipRefresh = false;
						shouldLogoutOnStop = false;
						Intent intent = new Intent();
						intent.setClass(BusinessMainActivity.this, ResourceDocMainActivity.class);
						startActivity(intent);								
					}else if(gridItems.get(arg2).getType()==8)
					{
						// Posts message 104 to the main activity's handler before the torch is
						// switched.
						if (MainActivity.uiHandler != null) {
							MainActivity.uiHandler
							.sendEmptyMessage(104);
						}
						// Runs the torch toggle on its own thread because opening the camera and
						// starting the preview can block. The results come back to the UI thread
						// as messages 9, 10 and 33.
						new Thread()
						{
							public void run()
							{
								if (!isFlashOn) 
								{
									// Request code 1 matches the branch in
									// onRequestPermissionsResult. When this check returns false,
									// that callback runs the same toggle once the user grants the
									// camera permission.
									String[] permissionStrArray = new String[] { Manifest.permission.CAMERA };
									boolean getPermission = PermissionUtils.checkAndApplyfPermissionActivity(
											BusinessMainActivity.this, permissionStrArray, 1);
									if (getPermission) 
									{

										if (mainHandler != null) 
										{
											// Message 9 shows a spinner. Message 10, sent 500 ms
											// after the attempt, dismisses it.
											mainHandler.sendEmptyMessage(9);
										}
										try 
										{
											openCamera();
											startCameraPreview();
											turnOnFlash();
										} catch (Exception e) {
										}
										if (mainHandler != null) 
										{
											mainHandler.sendEmptyMessageDelayed(10, 500);
										}
									}
								} else 
								{
									// The off path first clears the torch mode, then stops the
									// preview and releases the camera. Each step has its own try,
									// so a failure in turnOffFlash still lets the camera be
									// released.
									try {
										turnOffFlash();
									} catch (Exception e) {
									}
									try {
										if (camera != null) {
											camera.setPreviewCallback(null);
											camera.stopPreview();
											camera.release();
											camera = null;
										}
									} catch (Exception e) 
									{
									}
								}
								if (mainHandler != null) {
									// Message 33 redraws the grid so the torch tile shows the new
									// state, whichever path ran.
									mainHandler.sendEmptyMessage(33);
								}
								super.run();
							}						
						}.start();
					}else if(gridItems.get(arg2).getType()==9)
					{
						Intent intent = new Intent();
						intent.setClass(BusinessMainActivity.this, Sensir.class);
						// Toggles the Sensir service. When stopping, it also stops any running
						// vibration.
						if(isSensorServiceRunning)
						{
							if(VibrateManager.isVibrating)
							{
								VibrateManager.stop();
							}
							isSensorServiceRunning = false;
							stopService(intent);
						}else
						{
							isSensorServiceRunning = true;
							startService(intent);
						}
						if(adapter!=null)
						{
							adapter.notifyDataSetChanged();
						}
					}else if(gridItems.get(arg2).getType()==1)
					{							
						skipRefresh = false;
						Intent intent = new Intent();
						intent.setClass(BusinessMainActivity.this, ReportEmergencyActivity.class);
						intent.putExtra("isMainActivityStart",true);
						startActivity(intent);
						shouldLogoutOnStop = false;
					}
					else if(gridItems.get(arg2).getType()==4)
					{
						skipRefresh = false;
						// the organisation's roster, no group's: a student's details ask for group 0
						com.zallania.jalsatec.activity.noticegroup.ChatActivity.currentGroup2 = new com.zallania.jalsatec.entity.GroupEntity();
						Intent intent = new Intent();
						intent.putExtra("emergency", isEmergency);
						intent.setClass(BusinessMainActivity.this,
								PeriodActivity.class);
						startActivity(intent);
						shouldLogoutOnStop = false;
					}else if(gridItems.get(arg2).getType()==3)
					{
						skipRefresh = false;
						shouldLogoutOnStop = false;
						Intent intent = new Intent();
						intent.setClass(BusinessMainActivity.this, InternalNoticeActiviy.class);
						startActivity(intent);
					}else if(gridItems.get(arg2).getType()==10)
					{
						skipRefresh = false;
						shouldLogoutOnStop = false;
						Intent intent = new Intent();
						intent.setClass(BusinessMainActivity.this, PasswordChangeActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}
	/**
	 * Sets up the shared state the screen depends on and creates mainHandler. Because the Handler
	 * is built without an explicit Looper, it binds to the looper of the calling thread, which is
	 * the main thread when onCreate calls this. Offline, the alert feature flag is reloaded from
	 * the account's stored preferences, defaulting to true. Online, it finally sends the client
	 * init info request.
	 */
	private void initMainHandler()
	{

		isFlashOn = false;
		Constants.mContext = this;
		Constants.mContext = this;
		if(Constants.isOffline)
		{
			SharedPreferences sharedPreferences = getSharedPreferences("xml"+Constants.account,MODE_PRIVATE); 
			BusinessConfig.isSupportAlert = sharedPreferences.getBoolean("isSupportAlert",true); 
		}
		try {
			connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
		}
		mainHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1)
				{
					// Message 1 carries a record count and raw bytes. It parses them into contacts
					// and replaces the whole contact table, clearing it first and then inserting
					// each record, all on the main thread.
					int num = msg.getData().getInt("num");
					byte[] listBytes= msg.getData().getByteArray("listBytes");
					PacketParser packetParser = new PacketParser();
					List<Contact> contacts = new ArrayList<Contact>();
					contacts = packetParser.parseUserRecords(num, listBytes);
					ContactDao contactDao = new ContactDao();
					contactDao.clearContacts();
					for (Contact contact : contacts) {
						contactDao.insertContact(contact);
					}
				}else if(msg.what == 2)
				{	
				}else if(msg.what == 3)
				{

				}
				else if(msg.what == 4)
				{

				}
				else if(msg.what == 5)
				{

				}
				else if(msg.what == 6)
				{					
				}
				else if(msg.what == 7)
				{
					// Messages 7 and 8 show the torch error dialogs that turnOnFlash sends. They
					// are built on Constants.mContext, the context most recently set by this or
					// another screen.
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
					builder.setMessage(R.string.emergency_str69);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					MyMessageDialog  alertDialog = builder.create();
					alertDialog.show();
				}else if(msg.what == 8)
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
					builder.setMessage(R.string.emergency_str70);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					MyMessageDialog  alertDialog = builder.create();
					alertDialog.show();
				}else if(msg.what == 9)
				{
					// Any spinner still showing is dismissed before a new one is made, so repeated
					// toggles do not stack dialogs.
					if(progressDialog!=null&&progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					progressDialog = new ProgressDialog(BusinessMainActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getString(R.string.emergency_str166));
					progressDialog.show();
				}else if(msg.what == 10)
				{
					if(progressDialog!=null&&progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}else if(msg.what == 11)
				{
					try {
						// Message 11 re-checks the checklist versions in the background, then
						// stops the tile ripples and redraws the grid.
						checkEmergencyChanged();
						if (adapter != null) {
							Logger.log("appdev","mainActivityAdapter.notifyDataSetChanged");
							if(adapter!=null)
							{
								adapter.stopAllRipples();
							}
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) 
					{
					}
				}
				else if(msg.what == 12)
				{
					// Message 12 replaces the children of the role node named by "role". The role
					// name is matched case-insensitively after trimming. emergencyDistricts is a
					// flattened tree in which each node's descendants follow it with higher
					// levels.
					Logger.log("appdev","mainactivity handler12");
					String roleName = msg.getData().getString("role");
					List list = (List) msg.getData().getSerializable("list");
					for(int i=0;i<EmergencyXmlManager.emergencyDistricts.size();i++)
					{
						SchoolContact schoolContact = EmergencyXmlManager.emergencyDistricts.get(i);
						if(schoolContact.getRoleName().trim().toLowerCase().equals((roleName+"").trim().toLowerCase()))
						{
							Logger.log("appdev","add roleTreenode mainactivity handler12 list.size="+list.size());
							EmergencyXmlManager.emergencyDistricts.get(i).getChildren().clear();
							// If the node is expanded, it is collapsed by removing the deeper
							// nodes after it. Removing at index j shifts the next node into j, so
							// j never advances. Example: [A level 0 expanded, A1 level 1, A2 level
							// 1, B level 0] with i = 0 removes A1, then A2, and stops at B.
							if(EmergencyXmlManager.emergencyDistricts.get(i).isExpanded())
							{
								EmergencyXmlManager.emergencyDistricts.get(i).setExpanded(false);
								List<SchoolContact> mapSchoolContacts = new ArrayList<SchoolContact>();
								int j = i+1;
								// collapse: drop the deeper nodes that follow this one
								while(j>=0&&j<EmergencyXmlManager.emergencyDistricts.size())
								{
									if(EmergencyXmlManager.emergencyDistricts.get(i).getLevel()<EmergencyXmlManager.emergencyDistricts.get(j).getLevel())
									{
										EmergencyXmlManager.emergencyDistricts.get(j).setExpanded(false);
										EmergencyXmlManager.emergencyDistricts.remove(j);
									}else
									{
										break;
									}
								}			
							}
							// An empty child list removes the role node itself. Either way the
							// loop stops at the first matching role, and DisastersActivity is told
							// to refresh with message 3.
							if(list.size()>0)
							{
								EmergencyXmlManager.emergencyDistricts.get(i).addChildren(list);
							}else
							{
								try{
									Logger.log("appdev","checklistrole remove="+schoolContact.getRoleName()+" MainActivity role="+roleName);
								}catch(Exception e)
								{

								}
								EmergencyXmlManager.emergencyDistricts.remove(schoolContact);
							}
							break;
						}
					}
					if(DisastersActivity.messageHandler!=null)
					{
						DisastersActivity.messageHandler.sendEmptyMessage(3);
					}
				}else if(msg.what == 13)
				{

				}else if(msg.what == 14)
				{
					refreshGrid();
				}else if(msg.what == 15)
				{							
					// Sets loginResult from the fourth digit of lastTime: "0" or "2" gives 2,
					// anything else gives 1. For example, 1002345 gives substring "2" and so 2.
					// This needs lastTime to have at least four digits.
					if(BusinessLoginActivity.lastTime != 0)
					{							
						String substring = ("" + BusinessLoginActivity.lastTime).substring(3, 4);
						if (substring.equals("0")
								|| substring.equals("2")) {
							BusinessLoginActivity.loginResult = 2;
						} else 
						{
							BusinessLoginActivity.loginResult = 1;
						}
					}

					refreshGrid();
					int res = msg.getData().getInt("result");
					Logger.log("appdev","auther res="+res+" isemg="+isEmergency);
					// A result of 1, which onCreate posts when online, requests the internal and
					// special notice group lists if notices are supported.
					if(res==1)
					{
						if(BusinessConfig.isSupportNotice)
						{
							JniRequestSender.msgProxy.internal_notice_group_list_req();
							Logger.log("appdev","special_notice_group_list_req");
							JniRequestSender.msgProxy.special_notice_group_list_req();
						}	
					}else if(res==200)
					{
						// A result of 200 wipes the account's local organisation data. It resets
						// the stored role to "-1", clears the new-notice counters, empties the
						// notice, blob and notice-list stores, and shows a toast.
						SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("xml"+Constants.account,MODE_PRIVATE); 
						String shortNum = sharedPreferences.getString("shortNum", "");
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("role", "-1");
						editor.commit();
						SharedPreferences sharedPreferences2 = MyApplication.getInstance().getSharedPreferences("new_notice_count"+Constants.account,MODE_PRIVATE); 
						SharedPreferences.Editor editor2 = sharedPreferences2.edit();
						editor2.clear();
						editor2.commit();
						Logger.log("appdev","delete 384");  
						NoticeDao noticeDao = new NoticeDao();
						noticeDao.deleteAllNotices();
						BlobDataDao blobDataDao = new BlobDataDao();
						blobDataDao.clearForLogin("");
						NoticeListDao dao = new NoticeListDao();
						dao.deleteAll();
						Toast.makeText(BusinessMainActivity.this, R.string.emergency_str135, Toast.LENGTH_SHORT).show();
						// Deletes only the files directly inside each folder. The xml folder's
						// subfolders still hold entries, so their delete fails there, and their
						// contents are removed by the later blocks. The folders themselves remain.
						// listFiles returns null for a missing folder, and that case is skipped.
						File rootDir = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml");
						File[] files = rootDir.listFiles(); 
						if(files!=null)
						{
							List<String> fileNames = new ArrayList<String> ();
							for(int i=0;i<files.length;i++)
							{
								fileNames.add(files[i].getAbsolutePath());
							}
							for(int i=0;i<fileNames.size();i++)
							{
								File file = new File(fileNames.get(i))	;	
								file.delete();
							}
						}
						File rosterFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/roster");
						files = rosterFile.listFiles(); 
						if(files!=null)
						{
							List<String> fileNames = new ArrayList<String> ();
							for(int i=0;i<files.length;i++)
							{
								fileNames.add(files[i].getAbsolutePath());
							}
							for(int i=0;i<fileNames.size();i++)
							{
								File file = new File(fileNames.get(i));	
								file.delete();
							}
						}
						rootDir = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/map");
						files = rootDir.listFiles(); 
						if(files!=null)
						{
							List<String> fileNames = new ArrayList<String> ();
							for(int i=0;i<files.length;i++)
							{
								fileNames.add(files[i].getAbsolutePath());
							}
							for(int i=0;i<fileNames.size();i++)
							{
								File file = new File(fileNames.get(i))	;	
								file.delete();
							}
						}
						rootDir = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/map");
						files = rootDir.listFiles(); 
						if(files!=null)
						{
							List<String> fileNames = new ArrayList<String> ();
							for(int i=0;i<files.length;i++)
							{
								fileNames.add(files[i].getAbsolutePath());
							}
							for(int i=0;i<fileNames.size();i++)
							{
								File file = new File(fileNames.get(i))	;	
								file.delete();
							}
						}
						rosterFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/permission");
						files = rosterFile.listFiles(); 
						if(files!=null)
						{
							List<String> fileNames = new ArrayList<String> ();
							for(int i=0;i<files.length;i++)
							{
								fileNames.add(files[i].getAbsolutePath());
							}
							for(int i=0;i<fileNames.size();i++)
							{
								File file = new File(fileNames.get(i))	;	
								file.delete();
							}
						}
					}
				}
				else if(msg.what==16)
				{
					// Message 16 forwards a hint request to the notice composer screen if it is
					// open.
					if(InternalNoticeSendActivity.atHintHandler!=null)
					{
						InternalNoticeSendActivity.atHintHandler.sendEmptyMessage(1);
					}
				}else if(msg.what == 17)
				{
				}else if(msg.what==18)
				{
					BusinessMainActivity.this.onLoginInfoChanged();
				}else if(msg.what == 19)
				{
				}
				else if(msg.what == 20)
				{
					// Messages 20 and 25 run the same code. They update the mute banner, and while
					// offline they show the waiting text with a spinning icon when a network is
					// available, or the offline text when none is.
					updateOnlineMuteView();
					if(Constants.isOffline)
					{
						try {
							connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
							networkInfo = connectivityManager.getActiveNetworkInfo();
						} catch (Exception e) {
						}
						if(networkInfo!=null&&networkInfo.isAvailable())
						{
							titleText.setText(R.string.login_waiting_info);
							titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 								
							loadingIcon.setVisibility(View.VISIBLE);
							// The animation listener drops the icon's layer type when the spin
							// ends, whatever layer it had while animating.
							Animation loadAnimation = AnimationUtils.loadAnimation(BusinessMainActivity.this, R.anim.round_anim);  
							LinearInterpolator lin = new LinearInterpolator();    
							loadAnimation.setInterpolator(lin);   
							loadAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {								
								}
								@Override
								@SuppressLint("NewApi")
								public void onAnimationRepeat(Animation animation) {
								}								
								@Override
								@SuppressLint("NewApi")
								public void onAnimationEnd(Animation animation) {
									try{
										if(loadingIcon!=null)
										{
											loadingIcon.setLayerType(View.LAYER_TYPE_NONE, null);   
										}
									}catch (Exception e) {										
									}
								}
							});
							if(loadingIcon!=null)
							{
								loadingIcon.clearAnimation();  
								loadingIcon.startAnimation(loadAnimation); 
							}
						}else
						{
							titleText.setText(R.string.emergency_str386);                   
							titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 	                        
							loadingIcon.setVisibility(View.GONE);
							loadingIcon.clearAnimation(); 
						}
					}
				}else if(msg.what == 21)
				{
					// Message 21 stores the group name in the default preferences under the
					// account as key, but only while a context is registered. When online and the
					// name is non-empty, the title also shows it.
					String groupNameStr = msg.getData().getString("groupName");
					if(Constants.mContext!=null)
					{
						SharedPreferences sharedata = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
						SharedPreferences.Editor editor = sharedata.edit(); 
						editor.putString(Constants.account+"", groupNameStr); 
						editor.commit();
					}
					if(!Constants.isOffline)
					{
						if(groupNameStr!=null&&!groupNameStr.equals(""))
						{
							titleText.setText(groupNameStr);   
							titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 								
							loadingIcon.setVisibility(View.GONE);
							loadingIcon.clearAnimation();    
						}								
					}
				}else if(msg.what == 22)
				{
					// Message 22 shows a download spinner unless one is already showing, which
					// also keeps a second polling thread from starting. The spinner cannot be
					// cancelled by back, only by its cancel button.
					if(downloadDialog==null||!downloadDialog.isShowing())
					{
						downloadDialog = new ProgressDialog(BusinessMainActivity.this);
						downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						downloadDialog.setMessage(getString(R.string.emergency_str41));
						downloadDialog.setIndeterminate(true);
						downloadDialog.setCancelable(false);
						downloadDialog.setButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {                    
							@Override
							public void onClick(DialogInterface dialog, int which) { 
								dialog.dismiss();
							}
						});   
						downloadDialog.show();
						new Thread(){
							public void run(){
								// wait up to 20 seconds for the connection to come back
								for(int i=0;i<40;i++){
									if(Constants.isOffline){
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}else{
										break;
									}
								}
								// After the wait, message 23 (back online) dismisses the spinner.
								// Message 24 (still offline) does nothing, so the spinner stays
								// until the user cancels it.
								if(mainHandler!=null){
									if(Constants.isOffline){
										mainHandler.sendEmptyMessage(24);
									}else{
										mainHandler.sendEmptyMessage(23);
									}
								}
								super.run();
							};
						}.start();
					}
				}else if(msg.what == 23)
				{
					if(downloadDialog!=null&&downloadDialog.isShowing())
					{
						downloadDialog.dismiss();
					}
				}else if(msg.what == 24)
				{
				}else if(msg.what == 25)
				{
					updateOnlineMuteView();
					if(Constants.isOffline)
					{
						try {
							connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
							networkInfo = connectivityManager.getActiveNetworkInfo();
						} catch (Exception e) {
						}
						if(networkInfo!=null&&networkInfo.isAvailable())
						{
							titleText.setText(R.string.login_waiting_info);
							titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 								
							loadingIcon.setVisibility(View.VISIBLE);
							Animation loadAnimation = AnimationUtils.loadAnimation(BusinessMainActivity.this, R.anim.round_anim);  
							LinearInterpolator lin = new LinearInterpolator();    
							loadAnimation.setInterpolator(lin);   
							loadAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								@SuppressLint("NewApi")
								public void onAnimationRepeat(Animation animation) {
								}								
								@Override
								@SuppressLint("NewApi")
								public void onAnimationEnd(Animation animation) {
									try{
										if(loadingIcon!=null)
										{
											loadingIcon.setLayerType(View.LAYER_TYPE_NONE, null);   
										}
									}catch (Exception e) {										
									}
								}
							});
							if(loadingIcon!=null)
							{
								loadingIcon.clearAnimation();  
								loadingIcon.startAnimation(loadAnimation); 
							}
						}else
						{
							titleText.setText(R.string.emergency_str386);                   
							titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 	                        
							loadingIcon.setVisibility(View.GONE);
							loadingIcon.clearAnimation(); 
						}
					}
				}else if(msg.what == 26)
				{
					initListView();
				}else if(msg.what == 27)
				{
				}else if(msg.what == 28)
				{
					// Message 28 opens the internal notices for groupId, but only while the
					// download spinner is up and the grid has the tile titled with the ORGNOTICE
					// string.
					int groupId = msg.getData().getInt("groupId");
					if(downloadDialog!=null&&downloadDialog.isShowing()){
						downloadDialog.dismiss();
						for(int i=0;i<gridItems.size();i++){
							if(gridItems.get(i).getTitle().equals(getString(R.string.ORGNOTICE_emergency_str188)))
							{
								shouldLogoutOnStop = false;
								skipRefresh = false;
								Intent intent = new Intent();
								intent.putExtra("groupId", groupId);
								intent.setClass(BusinessMainActivity.this,
										InternalNoticeActiviy.class);
								startActivity(intent);
								break;
							}
						}								
					}
				}
				else if(msg.what == 29)
				{
					// Message 29 starts the organisation data request.
					requestOrgData();
				}else if(msg.what == 30)
				{

				}else if(msg.what == 31)
				{
					updateOnlineMuteView();
				}else if(msg.what == 32)
				{
					// Message 32 shows AppSettings.account as the title if set, otherwise
					// bizGroupId and bizDomainId joined together. When offline, the waiting or
					// offline text then replaces it.
					if(titleText!=null&&AppSettings.account!=null&&!AppSettings.account.equals(""))
					{
						titleText.setText(AppSettings.account);   
						titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 								
						loadingIcon.setVisibility(View.GONE);
						loadingIcon.clearAnimation();    
					}else
					{
						if(titleText!=null)
						{
							titleText.setText(Constants.bizGroupId+Constants.bizDomainId);
							titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
							loadingIcon.setVisibility(View.GONE);
							loadingIcon.clearAnimation();
						}
					}

					if(Constants.isOffline)
					{
						try {
							connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
							networkInfo = connectivityManager.getActiveNetworkInfo();
						} catch (Exception e) {
						}
						if(networkInfo!=null&&networkInfo.isAvailable())
						{
							titleText.setText(R.string.login_waiting_info);
							titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 								
							loadingIcon.setVisibility(View.VISIBLE);
							Animation loadAnimation = AnimationUtils.loadAnimation(BusinessMainActivity.this, R.anim.round_anim);  
							LinearInterpolator lin = new LinearInterpolator();    
							loadAnimation.setInterpolator(lin);   
							loadAnimation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}
								@Override
								@SuppressLint("NewApi")
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								@SuppressLint("NewApi")
								public void onAnimationEnd(Animation animation) {
									try{
										if(loadingIcon!=null)
										{
											loadingIcon.setLayerType(View.LAYER_TYPE_NONE, null);   
										}
									}catch (Exception e) {										
									}
								}
							});
							if(loadingIcon!=null)
							{
								loadingIcon.clearAnimation();  
								loadingIcon.startAnimation(loadAnimation); 
							}
						}else
						{
							titleText.setText(R.string.emergency_str386);                   
							titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 	                        
							loadingIcon.setVisibility(View.GONE);
							loadingIcon.clearAnimation(); 
						}
					}									
				}else if(msg.what == 33)
				{
					if(adapter!=null)
					{
						adapter.notifyDataSetChanged();
					}
				}else if(msg.what ==34)
				{
					updateFastAlertIcon();
				}else if(msg.what ==35)
				{
					updateUpdateButton();
				}else if(msg.what ==36)
				{
					// Message 36 starts one kind of download on demand. downType 1 is the
					// checklist, 2 the roster, 3 internal and external contacts, and 4 the
					// evacuation maps. Each starts only if its change flag is set, and runs on the
					// shared login thread pool.
					int downType = msg.getData().getInt("downType");
					Logger.log("appdev","downType="+downType);
					if(downType == 1)
					{
						if(JNIMsgProxy.isEmergencyChanged)
						{
							LoginActivity.threadPool.execute(new Runnable() {

								@Override
								public void run() {
									downloadCheckList();
								}
							});
						}
					}else if(downType == 2)
					{
						if(EmergencyXmlManager.isReadingContacts)
						{
							LoginActivity.threadPool.execute(new Runnable() {

								@Override
								public void run() {
									syncRoster();
								}
							});
						}
					}else if(downType == 3)
					{
						if(JNIMsgProxy.isContactChanged&&Constants.internal_contact_permission2==1)
						{
							LoginActivity.threadPool.execute(new Runnable() {

								@Override
								public void run() {
									syncContacts();
								}
							});
						}
						if(EmergencyXmlManager.emergencyContactChanged&&EmergencyXmlManager.isNeedReadEmergency&&!Constants.external_contact_permission.equals("0"))
						{
							LoginActivity.threadPool.execute(new Runnable() {

								@Override
								public void run() {
									downloadExternalContacts();
								}
							});
						}
					}else if(downType ==4)
					{
						if(EvacutionActivity.isChanged)
						{
							LoginActivity.threadPool.execute(new Runnable() {

								@Override
								public void run() {
									syncMaps();
								}
							});
						}
					}
				}else if(msg.what == 37)
				{
					// Message 37 starts every kind whose auto-download setting is on and whose
					// change flag is set. Resource maps and documents are always queued when their
					// setting is on, because those methods skip ids already downloading. Task
					// -1040 is then cancelled and started again.
					if(Constants.autoDownChecklist&&JNIMsgProxy.isEmergencyChanged)
					{
						LoginActivity.threadPool.execute(new Runnable() {

							@Override
							public void run() {
								downloadCheckList();
							}
						});
					}
					if(Constants.autoDownRoster&&EmergencyXmlManager.isReadingContacts)
					{
						LoginActivity.threadPool.execute(new Runnable() {

							@Override
							public void run() {
								syncRoster();
							}
						});
					}
					if(Constants.autoDownContact)
					{
						if(JNIMsgProxy.isContactChanged&&Constants.internal_contact_permission2==1)
						{
							LoginActivity.threadPool.execute(new Runnable() {

								@Override
								public void run() {
									syncContacts();
								}
							});
						}
						if(EmergencyXmlManager.emergencyContactChanged&&EmergencyXmlManager.isNeedReadEmergency&&!Constants.external_contact_permission.equals("0"))
						{
							LoginActivity.threadPool.execute(new Runnable() {

								@Override
								public void run() {
									downloadExternalContacts();
								}
							});
						}
					}
					if(Constants.autoDownMap&&EvacutionActivity.isChanged)
					{
						LoginActivity.threadPool.execute(new Runnable() {
							@Override
							public void run() {
								syncMaps();
							}
						});
					}
					if(Constants.autoDownResourceMap)
					{
						LoginActivity.threadPool.execute(new Runnable() {
							@Override
							public void run() {
								downloadResourceMaps();
							}
						});
					}
					if(Constants.autoDownResourceDoc)
					{
						LoginActivity.threadPool.execute(new Runnable() {
							@Override
							public void run() {
								downloadResourceDocs();
							}
						});
					}
					TaskHandler.cancelTask(-1040);
					TaskHandler.startTask(-1040);
				}else if(msg.what == 38)
				{
					refreshGrid();
				}
				super.handleMessage(msg);
			}
		};
		if(!Constants.isOffline)
		{
			JniRequestSender.sharedText ="MainActivity_info_req";
			JniRequestSender.msgProxy.client_init_info_req();
		}
	}
	/**
	 * Starts the internal contact download unless one is already running. The internalUpdating
	 * flag is set here and cleared elsewhere; downloadAllData and updateUpdateButton read it as
	 * this download's busy flag.
	 */
	public void syncContacts()
	{
		if(!EmergencyContactsActivity.internalUpdating)
		{
			ContactDownloader.contactsDownloaded = false;
			EmergencyContactsActivity.internalUpdating = true;
			ContactDownloader contactDownloader = new ContactDownloader();
			contactDownloader.downloadContacts();
		}
	}
	/**
	 * PeriodActivity.isEmergencyActive is the roster's busy flag. It is set before the async read,
	 * so a second call while it is running does nothing, and downloadAllData waits on it.
	 */
	public void syncRoster()
	{
		if(!PeriodActivity.isEmergencyActive)
		{
			EmergencyXmlManager.isContactLoading = false;
			PeriodActivity.isEmergencyActive = true;
			EmergencyXmlManager emergencyXmlManager = new EmergencyXmlManager();
			emergencyXmlManager.readRosterXmlAsync();
		}
	}
	/**
	 * Starts every pending download the account supports, then waits for all of them on a pool
	 * thread. While it waits, isDownloading makes the banner show progress; message 35 restores it
	 * afterwards. Offline, it only shows a toast. The coordinating task holds one pool thread for
	 * the whole wait.
	 */
	public void downloadAllData()
	{
		if(Constants.isOffline)
		{
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		isDownloading = true;
		updateUpdateButton();
		LoginActivity.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				if(Constants.needDownResourceMapFiles.size()>0&&Constants.isSupportResourceMap)
				{
					LoginActivity.threadPool.execute(new Runnable()
					{

						@Override
						public void run() {
							downloadResourceMaps();					
						}

					});
				}
				// Each End flag records whether that download was started, so the wait loop only
				// waits on busy flags that this call could have raised.
				boolean isCheckListEnd = false,isMapEnd = false,isRosterEnd = false,isContactEnd = false,isExtEnd = false;
				if(JNIMsgProxy.isEmergencyChanged&&Constants.isSupportOrgCheckList)
				{
					LoginActivity.threadPool.execute(new Runnable() {

						@Override
						public void run() {
							downloadCheckList();
						}
					});
					isCheckListEnd = true;
				}else
				{
					isCheckListEnd = false;
				}
				if(EvacutionActivity.isChanged&&Constants.isSupportOrgMap)
				{
					LoginActivity.threadPool.execute(new Runnable() {

						@Override
						public void run() {
							syncMaps();
						}
					});
					isMapEnd = true;
				}else
				{
					isMapEnd = false;
				}
				if(EmergencyXmlManager.isReadingContacts&&Constants.isSupportOrgRoster) 
				{
					LoginActivity.threadPool.execute(new Runnable() {

						@Override
						public void run() {
							syncRoster();
						}
					});
					isRosterEnd = true;
				}else
				{
					isRosterEnd = false;
				}
				if(JNIMsgProxy.isContactChanged&&Constants.internal_contact_permission2==1&&Constants.isSupportOrgContact)
				{
					LoginActivity.threadPool.execute(new Runnable() {

						@Override
						public void run() {
							syncContacts();
						}
					});
					isContactEnd = true;
				}else
				{
					isContactEnd = false;
				}
				if(EmergencyXmlManager.emergencyContactChanged&&EmergencyXmlManager.isNeedReadEmergency&&!Constants.external_contact_permission.equals("0")&&Constants.isSupportOrgContact)
				{
					LoginActivity.threadPool.execute(new Runnable() {

						@Override
						public void run() {
							downloadExternalContacts();
						}
					});
					isExtEnd = true;
				}else
				{
					isExtEnd = false;
				}
				try {
					// Gives the queued tasks a second to raise their busy flags. Without the
					// pause, the loop could see all flags still false and finish at once.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// wait until every started download has finished
				while(
						(isCheckListEnd&&DisastersActivity.isLoading&&Constants.isSupportOrgCheckList)||(isMapEnd&&EvacutionActivity.isDownloading&&Constants.isSupportOrgMap)
						||(isContactEnd&&EmergencyContactsActivity.internalUpdating&&Constants.isSupportOrgContact)
						||(isExtEnd&&EmergencyContactsActivity.externalUpdating&&Constants.isSupportOrgContact)
						||(isRosterEnd&&PeriodActivity.isEmergencyActive&&Constants.isSupportOrgRoster)
						||(Constants.downingResourceDocIds.size()>0&&Constants.isSupportResourceFiles)
						||(Constants.downingResourceMapIds.size()>0&&Constants.isSupportResourceMap)
						)
				{
					Logger.log("cg","emergencydata loading "+DisastersActivity.isLoading+EvacutionActivity.isDownloading+EmergencyContactsActivity.internalUpdating+EmergencyContactsActivity.externalUpdating+PeriodActivity.isEmergencyActive);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				isDownloading = false;
				if(mainHandler!=null)
				{
					mainHandler.sendEmptyMessage(35);
				}
			}
		});

	}
	/**
	 * Collects every evacuation map unit that is not yet downloaded into JNIMsgProxy.mapUrlList
	 * and starts the map reader thread. isDownloading guards against a second run and is what
	 * downloadAllData polls.
	 */
	public void syncMaps()
	{
		if(!EvacutionActivity.isDownloading)
		{
			JNIMsgProxy.mapUrlList = new ArrayList<AuthInfo>();
			Set<Map.Entry<String, ItemInfo>> mapSet = EmergencyXmlManager.mapRosterUnits.entrySet();
			for (Iterator it = mapSet.iterator(); it.hasNext();) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ItemInfo> entry = (Entry<String, ItemInfo>) it.next();
				ItemInfo mapUnit = entry.getValue();
				if(!mapUnit.isDownloaded())
				{
					AuthInfo authInfo = new AuthInfo();
					authInfo.setId(mapUnit.getId());
					authInfo.setVersion(mapUnit.getVersion());
					authInfo.setUrl(mapUnit.getUrl());
					JNIMsgProxy.mapUrlList.add(authInfo);
				}
			}
			EmergencyXmlManager.mapReadPending = false;
			EvacutionActivity.isDownloading = true;
			EmergencyXmlManager mapUpdateManager = new EmergencyXmlManager();
			mapUpdateManager.startMapReadThread();
		}
	}
	/**
	 * Downloads each pending resource document that is not already in progress. It iterates over a
	 * snapshot of needDownResourceDocFiles, so callbacks can remove entries from the live map
	 * during the loop. downingResourceDocIds is the in-progress set; an id is added before its
	 * request, so a later call skips it until a callback removes it.
	 */
	public void downloadResourceDocs()
	{
		final ConcurrentHashMap<String,String> cMap = new ConcurrentHashMap<String,String>();
		cMap.putAll(Constants.needDownResourceDocFiles);
		for (Iterator iterator = cMap.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if(Constants.downingResourceDocIds.get(key)==null)
			{
				Constants.downingResourceDocIds .put(key, key);// start down
				final String docJsonData = cMap.get(key);
				Logger.log("cg","loadingResourceDocData1="+docJsonData+"size="+Constants.needDownResourceDocFiles.size()+" key="+key);
				String docName = "";
				long timestamp = 0;
				long docId = 0;
				try {
					JSONObject jsonObject = new JSONObject(docJsonData);
					docName = jsonObject.getString("docName");
					timestamp = jsonObject.getLong("timestamp");
					docId = jsonObject.getLong("docId");
					if(jsonObject.has("fileSize")){
						long fileSize = jsonObject.getLong("fileSize");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The extension is taken from the last dot of docName. For example, "plan.v2.pdf"
				// with docId 42 is saved as 42.pdf in filesDir/doc/<shortNum>/. A name without a
				// dot gets no extension.
				String docStr = "";
				if(docName.indexOf(".")>=0){
					docStr = docName.substring(docName.lastIndexOf("."));
				}
				File docFile = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() +"/doc/"+ Constants.shortNum+ "/" +docId+docStr);
				JSONObject postsJson = new JSONObject();
				try {
					postsJson.put("id", docId);
					postsJson.put("token", Constants.online_token);
					postsJson.put("userId", Constants.shortNum);
					postsJson.put("source", Constants.clientType);
					postsJson.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = Constants.resource_doc_down_api+"?id="+docId+"&token="+Constants.online_token+"&userId="+Constants.shortNum+"&source="+(int)Constants.clientType;
				// The document's JSON is passed along with the request and comes back as objs[0]
				// in each callback, which parses it again to find which document finished.
				new MyRetrofitUtils.Builder()
				.setSrcUrl(url)
				.setDesFilePath(docFile.getAbsolutePath())
				.setNeedAESEncrypt(false)
				.setPostJson("")
				.create()
				.asyncDownFileByGetMethod(new MyRetrofitUtils.ObjectDownloadListener() {

					@Override
					public <T> void downFailed(T... objs) {
						// On failure only the in-progress mark is removed. The entry stays in
						// needDownResourceDocFiles, so the next run tries again. Removal is by
						// ""+docId, so the pending-map keys have to be the decimal document ids
						// for the mark to clear.
						String docData = (String) objs[0];
						Logger.log("cg","doc downFailed docJsonData="+docData);
						long docId  = 0; 
						try {
							JSONObject jsonObject = new JSONObject(docData);
							String docName  = jsonObject.getString("docName");
							long timestamp  = jsonObject.getLong("timestamp");
							docId  = jsonObject.getLong("docId");				
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Constants.downingResourceDocIds.remove(""+docId); 
						if(mainHandler!=null)
						{
							mainHandler.sendEmptyMessageDelayed(33,500);
						}
						if(MainActivity.uiHandler!=null)
						{
							MainActivity.uiHandler.sendEmptyMessage(77);
						}
						if(ResourceDocMainActivity.uiHandler!=null)
						{
							ResourceDocMainActivity.uiHandler.sendEmptyMessage(1);
						}
						if(mainHandler!=null)
						{
							mainHandler.sendEmptyMessageDelayed(35,500);
						}
					}

					@Override
					public <T> void downSuccess(T... objs) {
						String docData = (String) objs[0];
						Logger.log("cg","doc downSuccess docJsonData="+docData);
						String docName = "";
						long timestamp = 0;
						long docId = 0;
						try {
							JSONObject jsonObject = new JSONObject(docData);
							docName = jsonObject.getString("docName");
							timestamp = jsonObject.getLong("timestamp");
							docId = jsonObject.getLong("docId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// On success the stored timestamp is updated, then the grid, main screen,
						// document list and banner are all told to refresh.
						Constants.downingResourceDocIds.remove(""+docId);  
						ResourceDocDao2 dao = new ResourceDocDao2();
						dao.updateDocFileTimestamp(docId, timestamp);
						try {
							String string = cMap.get(""+docId);
							if(string !=null)
							{
								JSONObject jsonObject = new JSONObject(string);
								long timestamp2 = jsonObject.getLong("timestamp");
								// only drop the pending entry if no newer version was queued meanwhile
								if(timestamp2 ==timestamp)
								{
									Logger.log("cg","loadingResourceDocData2 remove docId="+docId);
									Constants.needDownResourceDocFiles .remove(""+docId);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						dao.close();
						if(MainActivity.uiHandler!=null)
						{
							MainActivity.uiHandler.sendEmptyMessage(77);
						}
						if(mainHandler!=null)
						{
							mainHandler.sendEmptyMessageDelayed(33,500);
						}
						if(ResourceDocMainActivity.uiHandler!=null)
						{
							ResourceDocMainActivity.uiHandler.sendEmptyMessage(1);
						}
						if(mainHandler!=null)
						{
							mainHandler.sendEmptyMessageDelayed(35,500);
						}
					}

					@Override
					public <T> void downProgress(float progress, T... objs) {
					}
				},docJsonData);
			}
		}
	}
	/**
	 * Works like downloadResourceDocs but for resource maps, using downingResourceMapIds and
	 * needDownResourceMapFiles. Maps of mapType 2 are saved under filesDir/mbtilesMap/ instead of
	 * filesDir/map/, named <mapId><extension> in both cases.
	 */
	public void downloadResourceMaps()
	{
		final ConcurrentHashMap<String,String> cMap = new ConcurrentHashMap<String,String>();
		cMap.putAll(Constants.needDownResourceMapFiles);
		for (Iterator iterator = cMap.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if(Constants.downingResourceMapIds.get(key)==null)
			{
				Constants.downingResourceMapIds .put(key, key);// start down
				final String docJsonData = cMap.get(key);
				String mapName = "";
				long timestamp = 0;
				long mapId = 0;
				int mapType = 0;
				try {
					JSONObject jsonObject = new JSONObject(docJsonData);
					mapName = jsonObject.getString("mapName");
					timestamp = jsonObject.getLong("timestamp");
					mapId = jsonObject.getLong("mapId");
					mapType = jsonObject.getInt("mapType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String docStr = "";
				if(mapName.indexOf(".")>=0){
					docStr = mapName.substring(mapName.lastIndexOf("."));
				}
				JSONObject postsJson = new JSONObject();
				try {
					postsJson.put("id", mapId);
					postsJson.put("token", Constants.online_token);
					postsJson.put("userId", Constants.shortNum);
					postsJson.put("source", Constants.clientType);
					postsJson.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String mapPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() +"/map/"+ Constants.shortNum+ "/" +mapId+docStr;
				//MBTILES_MAP
				if(mapType == 2){
					mapPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() +"/mbtilesMap/"+ Constants.shortNum+ "/" +mapId+docStr;
				}
				File mapFile = new File(mapPath);
				String url = Constants.resource_map_down_api+"?id="+mapId+"&token="+Constants.online_token+"&userId="+Constants.shortNum+"&source="+(int)Constants.clientType;
				new MyRetrofitUtils.Builder()
				.setSrcUrl(url)
				.setDesFilePath(mapFile.getAbsolutePath())
				.setNeedAESEncrypt(false)
				.setPostJson("")
				.create()
				.asyncDownFileByGetMethod(new MyRetrofitUtils.ObjectDownloadListener() {

					@Override
					public <T> void downFailed(T... objs) {
						String docData = (String) objs[0];
						String mapName = "";
						long timestamp = 0;
						long mapId = 0;
						try {
							JSONObject jsonObject = new JSONObject(docData);
							mapName  = jsonObject.getString("mapName");
							timestamp  = jsonObject.getLong("timestamp");
							mapId  = jsonObject.getLong("mapId");				
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A failed map keeps its pending entry for the next run; only the
						// in-progress mark is cleared, by ""+mapId.
						Constants.downingResourceMapIds.remove(""+mapId);  
						if(mainHandler!=null)
						{
							mainHandler.sendEmptyMessageDelayed(33,500);
						}
						if(MainActivity.uiHandler!=null)
						{
							MainActivity.uiHandler.sendEmptyMessage(77);
						}
						if(ResourceMapsActivity.handler!=null)
						{
							ResourceMapsActivity.handler.sendEmptyMessage(1);
						}
						if(mainHandler!=null)
						{
							mainHandler.sendEmptyMessageDelayed(35,500);
						}
					}

					@Override
					public <T> void downSuccess(T... objs) {
						String docData = (String) objs[0];
						String docName = "";
						long timestamp = 0;
						long mapId = 0;
						try {
							JSONObject jsonObject = new JSONObject(docData);
							docName = jsonObject.getString("mapName");
							timestamp = jsonObject.getLong("timestamp");
							mapId = jsonObject.getLong("mapId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Constants.downingResourceMapIds.remove(""+mapId);  
						ResourceMapDao dao = new ResourceMapDao();
						// As for docs, updateMapFileTimestamp records the map timestamp. The pending entry
						// is removed only if the snapshot holds the same timestamp.
						dao.updateMapFileTimestamp(mapId, timestamp);
						try {
							String string = cMap.get(""+mapId);
							if(string !=null)
							{
								JSONObject jsonObject = new JSONObject(string);
								long timestamp2 = jsonObject.getLong("timestamp");
								if(timestamp2 ==timestamp)
								{
									Constants.needDownResourceMapFiles .remove(""+mapId);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						dao.close();
						if(MainActivity.uiHandler!=null)
						{
							MainActivity.uiHandler.sendEmptyMessage(77);
						}
						if(mainHandler!=null)
						{
							mainHandler.sendEmptyMessageDelayed(35,500);
						}
						if(ResourceMapsActivity.handler!=null)
						{
							ResourceMapsActivity.handler.sendEmptyMessage(1);
						}
						if(mainHandler!=null)
						{
							mainHandler.sendEmptyMessageDelayed(33,500);
						}
					}

					@Override
					public <T> void downProgress(float progress, T... objs) {
					}
				},docJsonData);
			}
		}
	}
	/**
	 * Creates the account's folder tree under the storage path. mkdirs also creates missing
	 * parents. Any exception is swallowed, so a missing storage path just leaves the folders
	 * absent. The onResume and requestOrgData calls are cheap when the folders exist.
	 */
	public void createDirectories()
	{
		try{
			Logger.log("appdev","makDir1");
			File file = new File(Constants.getSDPath()+"/JalsaTec/log/");
			Logger.log("appdev","makDir2");
			File file2 = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/roster");
			File file3 = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/map/");
			File file4 = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/map");
			File fileRecordFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/notice/record/");
			File noticeDownloadFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/notice/download/");
			File absenceFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/absence/");
			File orgImageFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/sponsor_image/");
			File groupMembereFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/group_members/");
			if(!absenceFile.exists())
			{
				absenceFile.mkdirs();
			}
			if(!orgImageFile.exists())
			{
				orgImageFile.mkdirs();
			}
			if(!groupMembereFile.exists())
			{
				groupMembereFile.mkdirs();
			}
			if(!file.exists())
			{
				file.mkdirs();
			}
			if(!file2.exists())
			{
				file2.mkdirs();
			}
			if(!file3.exists())
			{
				file3.mkdirs();
			}
			if(!file4.exists())
			{
				file4.mkdirs();
			}
			if(!fileRecordFile.exists())
			{
				fileRecordFile.mkdirs();
			}
			if(!noticeDownloadFile.exists())
			{
				noticeDownloadFile.mkdirs();
			}
			File fileos = new File(Constants.getSDPath()+"/JalsaTec/log/offline_log.txt");
			// drop the offline log once it grows beyond 200 KB
			if(fileos.exists()){
				if(fileos.length()/1024>200){
					fileos.delete();
				}
			}
		}catch(Exception e)
		{

		}
	}
	/**
	 * Prepares folders and, when online, asks the server for the organisation data. It also loads
	 * the role group, roster permission and roster display setting. initListView later uses that
	 * display setting (AppSettings.defaultIndex) to decide whether the roster tile appears.
	 */
	public void requestOrgData()
	{
		Logger.log("appdev","dataReq1");
		createDirectories();
		BackgroundViewModel.isProfileLoaded = true;
		if (!Constants.isOffline) 
		{
			SharedPreferences sharedPreferences = getSharedPreferences("xml"+Constants.account,MODE_PRIVATE); 
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The current lastTime is stored as "loginShortNum" in the account's xml preferences.
			editor.putLong("loginShortNum", BusinessLoginActivity.lastTime);
			editor.commit();

			Logger.log("appdev","dataReq2");
			JNIMsgProxy.isReadContact = false;
			TaskHandler.startTask(-1032);
			String brand = Build.BRAND;
			String sysVersion = Build.VERSION.RELEASE;
			SharedPreferences sharedPreferences2 = getSharedPreferences("xml"+Constants.account,MODE_PRIVATE); 
			// Device strings are copied into fixed buffers: model 20 bytes, check-list URL 128,
			// XML version 24, brand 20, OS version 20. Longer values are cut at the limit and
			// shorter ones are zero-padded. getBytes uses the platform charset, so a cut can fall
			// inside a multibyte character.
			byte[] model = new byte[20];
			String modelStr = Build.MODEL;
			if(modelStr!=null)
			{
				if(modelStr.getBytes().length>20)
				{
					System.arraycopy(modelStr.getBytes(), 0, model, 0, 20);
				}else
				{
					System.arraycopy(modelStr.getBytes(), 0, model, 0, modelStr.getBytes().length);
				}
			}
			Logger.log("appdev","new_meg_info_get_req");
			String checkListUrl = sharedPreferences2.getString("checkListUrl", "");
			Logger.log("appdev","checkListUrl="+checkListUrl);
			byte[] localurl = new byte[128];
			if(checkListUrl.getBytes().length>128)
			{
				System.arraycopy(checkListUrl.getBytes(), 0, localurl, 0, 128);
			}else
			{
				System.arraycopy(checkListUrl.getBytes(), 0, localurl, 0, checkListUrl.getBytes().length);
			}
			byte[] localXmlVersion = new byte[24];
			String xmlVersion = sharedPreferences2.getString("xmlVersion", "");

			if (xmlVersion.getBytes().length > 24) {
				System.arraycopy(xmlVersion.getBytes(), 0, localXmlVersion, 0, 24);
			} else {
				System.arraycopy(xmlVersion.getBytes(), 0, localXmlVersion, 0,
						xmlVersion.getBytes().length);
			}
			JNIMsgProxy.isScopeRes = false;
			byte[] brandBuf = new byte[20];
			if (brand != null) 
			{
				if (brand.getBytes().length > 20) 
				{
					System.arraycopy(brand.getBytes(), 0, brandBuf, 0, 20);
				} else 
				{
					System.arraycopy(brand.getBytes(), 0, brandBuf, 0,brand.getBytes().length);
				}
			}
			byte[] sysVersionBuf = new byte[20];
			if (sysVersion != null) 
			{
				if (sysVersion.getBytes().length > 20) 
				{
					System.arraycopy(sysVersion.getBytes(), 0, sysVersionBuf, 0, 20);
				} else 
				{
					System.arraycopy(sysVersion.getBytes(), 0, sysVersionBuf, 0,sysVersion.getBytes().length);
				}
			}

			DebugLog.log("appdev","org_info_req bussinessMain1");
			JniRequestSender.msgProxy.org_info_req();
			try
			{
				AppSettings.separator = getSharedPreferences("business_user_info"+Constants.account,MODE_PRIVATE).getString("roleGroup", "");
			}catch(Exception e)
			{
			}
			// rosterPermission is read per account, with 0 as the default.
			JNIMsgProxy.rosterPermission = getSharedPreferences("jni"+Constants.account,MODE_PRIVATE).getInt("rosterPermission", 0);
			AppSettings.defaultIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("setRosterPermission", 0);
		}
	}
	/**
	 * On a background thread, checks each checklist item for the current role against the version
	 * stored in preferences and the file on storage, and marks the matching role node in
	 * emergencyDistricts as needing an update or not. It returns true only when the overall result
	 * differs from JNIMsgProxy.isEmergencyChanged, which it then updates. The grid and banner are
	 * redrawn only in that case.
	 */
	public void checkEmergencyChanged()
	{
		new AsyncTask<Boolean,Boolean,Boolean>(){
			@Override
			protected Boolean doInBackground(Boolean... params) {
				boolean permissionChanged = false;
				SharedPreferences sharedPreferences = BusinessMainActivity.this.getSharedPreferences("xml"+Constants.account,MODE_PRIVATE); 
				// The permission list is keyed by the lower-cased role group. No list means
				// nothing counts as changed, which can clear a previously set flag.
				List<ItemInfo> list = EmergencyXmlManager.permissionCheckList.get((AppSettings.separator+"").toLowerCase());
				if(list!=null)
				{
					Logger.log("appdev","deletefile7 myXmls.size="+list.size());
					for(int i=0;i<list.size();i++)
					{
						String permissionValue = "";
						try{
							permissionValue =sharedPreferences.getString(("permission_"+list.get(i).getRole()).toLowerCase(), "");
						}catch(Exception e)
						{
						}
						String listEmergency = list.get(i).getUrl()+"";
						String encodeText = "";
						try {
							// The role becomes a file name by URL encoding. For example, "Staff
							// Room" becomes "staff+room", because URLEncoder turns a space into
							// "+".
							encodeText = URLEncoder.encode((list.get(i).getRole().trim().toLowerCase()), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						File reporteFile = new File(Constants.getSDPath() + "/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/permission/"+encodeText);
						for(int j=0;j<EmergencyXmlManager.emergencyDistricts.size();j++)
						{
							try{
								if(EmergencyXmlManager.emergencyDistricts.get(j).isRoleNode())
								{
									if(EmergencyXmlManager.emergencyDistricts.get(j).getRoleName().trim().toLowerCase().equals((list.get(i).getRole()+"").trim().toLowerCase()))
									{
										// up to date only if the stored version matches and the file is present
										if(permissionValue.equals(list.get(i).getVersion()+"") && reporteFile.exists())
										{
											EmergencyXmlManager.emergencyDistricts.get(j).setNeedUpdate(false);
										}else
										{
											permissionChanged = true;
											EmergencyXmlManager.emergencyDistricts.get(j).setNeedUpdate(true);	
										}
										break;
									}
								}
							}catch(Exception e)
							{
								
							}
						}
					}
				}
				if(!(permissionChanged == JNIMsgProxy.isEmergencyChanged))
				{
					JNIMsgProxy.isEmergencyChanged = permissionChanged;	
					return true;
				}else
				{
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the UI thread, so the adapter can be created or redrawn
				// here. If no adapter exists yet but the items do, one is created and attached.
				if(result !=null&&result)
				{
					if(adapter != null)
					{
						if(adapter!=null)
						{
							adapter.stopAllRipples();
						}
						adapter.notifyDataSetChanged();
					}else 
					{
						if(gridItems!=null)
						{
							adapter = new MainItemAdapter(BusinessMainActivity.this, gridItems);
							if(gridView!=null)
							{
								gridView.setAdapter(adapter);	
							}						
						}
					}
					updateUpdateButton();							
				}
				super.onPostExecute(result);
			}

		}.execute(new Boolean[0]);
	}	
	/**
	 * Shows or hides the update banner. The banner appears when any supported kind has pending
	 * data: checklist, resource maps, evacuation maps, roster, internal contacts or external
	 * contacts. First it sets EvacutionActivity.isChanged if any map unit is not downloaded; this
	 * method only ever sets that flag, never clears it. updateLayout is dereferenced without a
	 * check, so initUpdateView must have run.
	 */
	public void updateUpdateButton()
	{
		if(!EvacutionActivity.isChanged&&Constants.isSupportOrgMap)
		{
			Set<Map.Entry<String, ItemInfo>> mapSet = EmergencyXmlManager.mapRosterUnits.entrySet();
			for (Iterator it = mapSet.iterator(); it.hasNext();) 
			{
				@SuppressWarnings("unchecked")
				Map.Entry<String, ItemInfo> entry = (Entry<String, ItemInfo>) it.next();
				ItemInfo mapUnit = entry.getValue();
				if(!mapUnit.isDownloaded())
				{
					EvacutionActivity.isChanged = true;
					break;
				}
			}
		}
		updateLayout.setVisibility(View.GONE);
		if((JNIMsgProxy.isEmergencyChanged&&Constants.isSupportOrgCheckList)||
				(Constants.isSupportResourceMap&&Constants.needDownResourceMapFiles.size()>0)||(EvacutionActivity.isChanged&&Constants.isSupportOrgMap)
				||(EmergencyXmlManager.isReadingContacts&&Constants.isSupportOrgRoster)||(JNIMsgProxy.isContactChanged&&Constants.internal_contact_permission2==1&&Constants.isSupportOrgContact)||(EmergencyXmlManager.emergencyContactChanged&&Constants.isSupportOrgContact
						&&EmergencyXmlManager.isNeedReadEmergency&&!Constants.external_contact_permission.equals("0")))
		{
			updateLayout.setVisibility(View.VISIBLE);
			// While downloadAllData runs, the banner shows progress text and a bar instead of the
			// button. Otherwise the text depends on whether any supported kind has auto-download
			// turned on.
			if(isDownloading)
			{
				updateText.setText(R.string.emergency_str282);	
				progressBar.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
			}else
			{
				if((Constants.autoDownRoster&&Constants.isSupportOrgRoster)||(Constants.autoDownMap&&Constants.isSupportOrgMap)||(Constants.autoDownContact&&Constants.isSupportOrgContact)||(Constants.autoDownChecklist&&Constants.isSupportOrgCheckList)||(Constants.autoDownResourceDoc&&Constants.isSupportResourceFiles)||(Constants.autoDownResourceMap&&Constants.isSupportResourceMap))
				{
					updateText.setText(R.string.BusinessMainActivity_str4);
				}else
				{
					updateText.setText(R.string.BusinessMainActivity_str3);
				}
				progressBar.setVisibility(View.GONE);
				updateButton.setVisibility(View.VISIBLE);
			}
		}else
		{
			updateLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Only rebuilds when the grid view exists, so a message that arrives before initViews has run
	 * is ignored.
	 */
	public void refreshGrid()
	{
		if(gridView!=null)
		{
			initListView();
		}
	}
	/**
	 * Waits, checking once a second with no upper limit, until the internal notice groups are
	 * known. It then requests each group's details one second apart.
	 */
	public void startRosterThread()
	{
		new Thread()
		{
			public void run()
			{
				while(BackgroundViewModel.internalGroups.size()<=0)
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				for (Iterator iterator = BackgroundViewModel.internalGroups.keySet().iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					try{
						MediaMessage mediaMessage = BackgroundViewModel.internalGroups.get(key);
						JniRequestSender.msgProxy.internal_notice_group_details_req(mediaMessage.getGroupId());
					}catch(Exception e)
					{

					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			};
		}.start();
	}
	/**
	 * Builds a fixed 208-byte packet: 68 header bytes plus 140 zero bytes, laid out as in the
	 * layout comment. Brand, model and OS version are cut at 20 bytes or zero-padded. A null model
	 * leaves its field all zeros.
	 */
	public byte[] buildLoginPacket()
	{
		byte[] cmdType = ByteUtil.int2byte(1);
		byte[] reserver1 = ByteUtil.int2byte(Constants.versionCode);
		byte[] phoneBrand = new byte[20];
		String brand = android.os.Build.BRAND;
		if(brand.getBytes().length>20)
		{
			System.arraycopy(brand.getBytes(), 0, phoneBrand, 0, 20);
		}else
		{
			System.arraycopy(brand.getBytes(), 0, phoneBrand, 0, brand.getBytes().length);
		}
		byte[] model = new byte[20];
		String modelStr = android.os.Build.MODEL;
		if(modelStr!=null)
		{
			if(modelStr.getBytes().length>20)
			{
				System.arraycopy(modelStr.getBytes(), 0, model, 0, 20);
			}else
			{
				System.arraycopy(modelStr.getBytes(), 0, model, 0, modelStr.getBytes().length);
			}
		}
		byte[] sysVersion = new byte[20];
		String version = android.os.Build.VERSION.RELEASE;
		if(version.getBytes().length>20)
		{
			System.arraycopy(version.getBytes(), 0, sysVersion, 0, 20);
		}else
		{
			System.arraycopy(version.getBytes(), 0, sysVersion, 0, version.getBytes().length);
		}
		XmlStore xmlStore = new XmlStore();
		byte[] reserveBuf1 = new byte[140];
		// layout: cmd(4) version(4) brand(20) model(20) os version(20) reserved
		byte[] content = new byte[68+reserveBuf1.length];
		System.arraycopy(cmdType, 0, content, 0, 4);
		System.arraycopy(reserver1, 0, content, 4, 4);
		System.arraycopy(phoneBrand, 0, content, 8, 20);
		System.arraycopy(model, 0, content, 28, 20);
		System.arraycopy(sysVersion, 0, content, 48, 20);
		System.arraycopy(reserveBuf1, 0, content, 68, reserveBuf1.length);
		return content;
	}

	/**
	 * A hook that onLoginInfoChanged calls once per process, guarded by the static isInitialized.
	 */
	public void onFirstLoad(){

	}
	/**
	 * Releases the shared camera, for when turning its flash off failed, so that the device can be
	 * opened again.
	 */
	public static void releaseCamera() {
		if (camera != null) {
			try {
				camera.release();
			} catch (Exception e) {
			}
			// Clearing the static lets openCamera open the device again on the next toggle.
			camera = null;
			isFlashOn = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The context registered here is the one other classes use for dialogs.
		super.onCreate(savedInstanceState);
		DebugLog.log("BusinessMainActivity","onCreate");
		Constants.mContext = this;
		skipRefresh = true;	
		Logger.log("appdev","mainactivity onCreate1");
		BusinessLoginActivity.showAuthHint = false;
		isMainShowing = true;

		setContentView(R.layout.business_main);
		JniRequestSender.sharedText="MainActivity";
		initViews();
		// initViews must come before initMainHandler. Handler branches touch titleText and
		// loadingIcon, and the tile click listener needs gridView.
		initMainHandler();
		setGridItemClickListener();
		if(mainHandler!=null)
		{
			// Message 18 runs onLoginInfoChanged half a second later. By then the message 15
			// posted just below has already been handled, so the grid is built once by refreshGrid
			// and then again by initListView.
			mainHandler.sendEmptyMessageDelayed(18, 500);		
		}
		if(!Constants.isOffline)
		{
			if(mainHandler!=null)
			{
				Message message = new Message();
				message.what = 15;
				message.getData().putInt("result", 1);
				// Posted rather than called directly, so it runs after onCreate returns. By then
				// initUpdateView has set the banner fields.
				mainHandler.sendMessage(message);
			}
		}
		initRosterAsync();
		updateFastAlertIcon();
		initUpdateView();
	}
	@Override
	protected void onDestroy() {
		Intent intent = new Intent();
		intent.setClass(this, FlashLightService.class);
		if (isFlashServiceRunning) 
		{
			isFlashServiceRunning = false;
			stopService(intent);
		}
		// Clears the shared context only if it still points to this instance, so a newer screen's
		// context is not wiped.
		if (Constants.mContext == this) 
		{
			Constants.mContext = null;
		}
		super.onDestroy();
		DebugLog.log("BusinessMainActivity","onDestroy");
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items 1 to 3 all keep the session from being cleared when the screen stops.
		if (item.getItemId() == 1) 
		{
			shouldLogoutOnStop = false;
		}else if (item.getItemId() == 2) 
		{
			shouldLogoutOnStop = false;
		} 
		else if (item.getItemId() == 3) 
		{
			shouldLogoutOnStop = false;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause() {
		Logger.log("appdev","BusinessMain onPause");
		try{
			// The background flag is only set when an adapter exists, that is, once the grid has
			// been built.
			if(adapter!=null)
			{
				if(adapter!=null)
				{
					adapter.stopAllRipples();
				}
				isInBackground = true;
			}
		}catch(Exception e)
		{

		}
		super.onPause();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		Logger.log("appdev","onRequestPermissionsResult grantResults.length="+grantResults.length);
		// An empty result array, as when the request is interrupted, is ignored. For request code
		// 1, every entry must be granted before the torch toggle runs.
		if(grantResults.length>0)
		{
			if(requestCode == 1)
			{
				boolean getPermission =true;
				for(int i=0;i<grantResults.length;i++)
				{
					if(!(grantResults[i]==PackageManager.PERMISSION_GRANTED))
					{
						getPermission = false;
					}
				}
				Logger.log("appdev","onRequestPermissionsResults.len="+grantResults.length+" getPermission="+getPermission);
				if(getPermission)
				{
					// The same toggle as the torch tile, repeated here because the tile's
					// permission check could not complete it.
					new Thread()
					{
						public void run()
						{
							if (!isFlashOn) 
							{
								if (mainHandler != null) {
									mainHandler.sendEmptyMessage(9);
								}
								try {
									openCamera();
									startCameraPreview();
									turnOnFlash();
								} catch (Exception e) 
								{
								}
								if (mainHandler != null) {
									mainHandler.sendEmptyMessageDelayed(10, 500);
								}
							} else 
							{
								try {
									turnOffFlash();
								} catch (Exception e) {
								}
								try {
									if (camera != null) {
										camera.setPreviewCallback(null);
										camera.stopPreview();
										camera.release();
										camera = null;
									}
								} catch (Exception e) {
								}
							}
							if (mainHandler != null) 
							{
								mainHandler.sendEmptyMessage(33);
							}
							super.run();
						}						
					}.start();
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestart() {
		skipRefresh = true;
		Constants.mContext = this;
		// Pending notifications are cleared each time the screen comes back from being stopped.
		if(BusinessLoginActivity.notificationManager!=null){
			BusinessLoginActivity.notificationManager.cancelAll();
		}
		super.onRestart();
	}
	@Override
	protected void onResume() {
		updateFastAlertIcon();

		// Returning to the foreground resets the background unread count and posts message 5 to
		// the notice sender.
		if(NoticeSender.sendHandler!=null)
		{
			Message sendMessage = new Message();
			Constants.backgroundUnReadCount = 0;
			sendMessage.what = 5;     
			NoticeSender.sendHandler.sendMessage(sendMessage); 
		}				
		isInBackground = false;
		Constants.mContext = this;
		updateOnlineMuteView();		
		// Re-checks checklist versions and the banner, and ensures folders exist, every time the
		// screen comes to the front.
		checkEmergencyChanged();
		updateUpdateButton();
		createDirectories();
		titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
		JniRequestSender.sharedText ="MainActivity";
		isPaused = false;
		pendingCount = 0;
		// Constants.isActive is checked both before and after super.onResume. If it is false, the
		// screen closes instead of showing.
		if (!Constants.isActive) 
		{
			finish();
		}
		isResumed = true;
		if(titleText!=null &&AppSettings.account!=null&& !AppSettings.account.equals(""))
		{
			titleText.setText(AppSettings.account);			
			titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 								
			loadingIcon.setVisibility(View.GONE);
			loadingIcon.clearAnimation();         		
		}else
		{
			if(titleText!=null)
			{
				titleText.setText(Constants.bizGroupId+Constants.bizDomainId);
				titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
				loadingIcon.setVisibility(View.GONE);
				loadingIcon.clearAnimation();
			}
		}									
		if(Constants.isOffline)
		{
			try {
				connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
			} catch (Exception e) {
			}
			if(networkInfo!=null&&networkInfo.isAvailable())
			{
				titleText.setText(R.string.login_waiting_info);
				titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 								
				loadingIcon.setVisibility(View.VISIBLE);
				Animation loadAnimation = AnimationUtils.loadAnimation(BusinessMainActivity.this, R.anim.round_anim);  
				LinearInterpolator lin = new LinearInterpolator();    
				loadAnimation.setInterpolator(lin);   
				loadAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					@SuppressLint("NewApi")
					public void onAnimationRepeat(Animation animation) {
					}	

					@Override
					@SuppressLint("NewApi")
					public void onAnimationEnd(Animation animation) {
						try{
							if(loadingIcon!=null)
							{
								loadingIcon.setLayerType(View.LAYER_TYPE_NONE, null);   
							}
						}catch (Exception e) {										
						}
					}
				});
				if(loadingIcon!=null)
				{
					loadingIcon.clearAnimation();  
					loadingIcon.startAnimation(loadAnimation); 
				}
			}else
			{
				titleText.setText(R.string.emergency_str386);                   
				titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 	                        
				loadingIcon.setVisibility(View.GONE);
				loadingIcon.clearAnimation(); 
			}
		}
		Constants.isStop = false;

		skipRefresh = true;	
		// Reuses the existing adapter if there is one. Otherwise it builds one from gridItems,
		// provided initListView has already produced them.
		if(adapter !=null)
		{
			if(adapter!=null)
			{
				adapter.stopAllRipples();
			}
			adapter.notifyDataSetChanged();
		}else if(gridItems!=null)
		{
			adapter = new MainItemAdapter(BusinessMainActivity.this,gridItems);
			if(gridView!=null)
			{
				gridView.setAdapter(adapter);
			}
		}
		super.onResume();
		DebugLog.log("BusinessMainActivity","onResume Constants.isActive="+Constants.isActive);
		if(!Constants.isActive)
		{
			finish();
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.log("BusinessMainActivity","onStart");
	}
	@Override
	protected void onStop() {
		// Ripples are stopped so they do not keep running while the screen is hidden.
		if(adapter!=null)
		{
			if(adapter!=null)
			{
				adapter.stopAllRipples();
			}
			isInBackground = true;
		}	
		if(shouldLogoutOnStop)
		{
			BusinessLoginActivity.prepareContext(this);
		}
		// Reset after use, so only the stop that directly follows a tile or menu navigation skips
		// prepareContext.
		shouldLogoutOnStop = true;
		super.onStop();
		DebugLog.log("BusinessMainActivity","onStop");
	}
	/**
	 * Stores the login number and account name when lastTime has changed, rebuilds the grid, and
	 * sets isSupportedNumber. In the non-emergency case, when started with the startShowIpSerice
	 * extra, it also clears old notice lists, requests notice groups and starts the roster thread.
	 */
	public void onLoginInfoChanged()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("xml"+Constants.account,MODE_PRIVATE); 
		String oldName = sharedPreferences.getString("name", "");
		String oldIp = sharedPreferences.getString("ip", "");
		String oldShortNum = sharedPreferences.getString("shortNum", "");
		// A lastTime of 0 means no number is known, so nothing is stored.
		if((!oldShortNum.equals(""+BusinessLoginActivity.lastTime))&&BusinessLoginActivity.lastTime!=0)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("name", Constants.account.trim());
			editor.putString("shortNum", BusinessLoginActivity.lastTime+"");
			editor.commit();
		}															
		initListView();
		try{									
			// isSupportedNumber is true when lastTime starts with "100"; for example, 1002345
			// gives "100". With fewer than three digits, such as 0, substring throws, the
			// exception is caught, and the flag keeps its old value.
			String text = BusinessLoginActivity.lastTime+"";
			String substring = text.substring(0, 3);
			Logger.log("appdev","isSupportNum="+substring);
			if(substring.equals("100"))
			{
				isSupportedNumber = true;	
			}else
			{
				isSupportedNumber = false;	
			}
		}catch(Exception e)
		{

		}
		startShowIpService = getIntent().getBooleanExtra("startShowIpSerice", false);
		if(!isEmergency)
		{
			if(startShowIpService)
			{
				try {
					NoticeListDao noticeListInfoDao = new NoticeListDao();
					noticeListInfoDao.deleteAll();
				} catch (Exception e1) {
				}
				if(BackgroundViewModel.dialogHandler != null)
				{
					if(VibrateManager.isVibrating)
					{
						BackgroundViewModel.dialogHandler.sendEmptyMessage(26);
					}
				}
				if(BusinessLoginActivity.showAuthHint)
				{
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(BusinessMainActivity.this);
					// Shown when BusinessLoginActivity.showAuthHint is set. onCreate clears that
					// flag before this can run.
					alertDlg.setMessage(R.string.emergency_str168);
					alertDlg.setPositiveButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					alertDlg.show();
				}
				BusinessLoginActivity.loginDone = true;
				if(!JNIMsgProxy.isReadContact)
				{
					// Checks JNIMsgProxy.isReadContact every three seconds, up to ten times (30 s
					// in all), and stops early once it is set.
					new Thread(){ 
						public void run() 
						{
							for(int i = 0; i <10; i++)
							{
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(JNIMsgProxy.isReadContact)
								{
									break;
								}
							}
							super.run();
						} 
					}.start();
				}
				if(BusinessConfig.isSupportNotice){
					JniRequestSender.msgProxy.internal_notice_group_list_req();
					Logger.log("appdev","special_notice_group_list_req");
					JniRequestSender.msgProxy.special_notice_group_list_req();
				}					
				startRosterThread();
			}
		}
		if(!isInitialized)
		{
			isInitialized = true;
			onFirstLoad();
		}
	}
	/**
	 * Finds the banner views, hides the banner and sets its text from the auto-download settings.
	 * Unlike updateUpdateButton, this first text ignores the feature-support flags. A tap starts
	 * downloadAllData.
	 */
	public void initUpdateView() {
		updateLayout = (RelativeLayout) findViewById(R.id.update_emergency_lay);
		updateLayout.setVisibility(View.GONE);

		updateButton = (ImageView) findViewById(R.id.update_btn);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		updateText = (TextView) findViewById(R.id.update_textview);
		if(Constants.autoDownRoster||Constants.autoDownMap||Constants.autoDownContact||Constants.autoDownChecklist||Constants.autoDownResourceDoc||Constants.autoDownResourceMap){
			updateText.setText(R.string.BusinessMainActivity_str4);
		}else{
			updateText.setText(R.string.BusinessMainActivity_str3);
		}
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = BusinessMainActivity.this.getSharedPreferences("auto_down_settings_"+Constants.account,
						Context.MODE_PRIVATE);
				// The advice dialog about auto-download settings appears only on the first tap per
				// account. Both of its buttons store the "don't show" flag. downloadAllData starts
				// right away without waiting for the dialog's answer.
				if(sharedPreferences.getBoolean("auto_down_settings_show", true)) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(BusinessMainActivity.this);
					builder.setMessage(R.string.activity_my_setting_xml_str26);
					builder.setTitle((R.string.dialog_title));
					builder.setPositiveButton(R.string.activity_my_setting_xml_str28,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							editor.putBoolean("auto_down_settings_show", false);
							editor.commit();
							dialog.dismiss();
							Intent intent = new Intent(BusinessMainActivity.this, AutoUpdateSettingActivity.class);
							BusinessMainActivity.this.startActivity(intent);
						}
					});
					builder.setNegativeButton(R.string.activity_my_setting_xml_str27, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							editor.putBoolean("auto_down_settings_show", false);
							editor.commit();
							dialog.dismiss();
						}
					});
					MyMessageDialog loadDialog = builder.create();
					loadDialog.setCancelable(false);
					loadDialog.show();
				}					
				downloadAllData();
			}
		});
	}

	/**
	 * Turns the back button into the fast alert icon while a volume-key or discovery alert is
	 * active and the icon is not hidden. Tapping it posts message 98 to the main activity's
	 * handler.
	 */
	public void updateFastAlertIcon() {		
		try {
			if(backButton!=null)
			{
				if ((MainActivity.isVolumeDown || MainActivity.isVolumeUp || MainActivity.isDiscoveryAlertRunning)&&!MainActivity.isFastAlertHidden) 
				{
					backButton.setVisibility(View.VISIBLE);
					backButton .setImageResource(R.mipmap.fast_alert_main_icon);
					int padding  = getResources().getDimensionPixelOffset(R.dimen.padding_small);
					backButton . setPadding(padding/2, 0, padding/2, 0);
					backButton .setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							if(MainActivity.uiHandler != null)
							{
								MainActivity.uiHandler.sendEmptyMessage(98);
							}
						}
					});						
				}
				else
				{
					backButton . setVisibility(View.GONE);
				}
			}
		} catch (Exception e)
		{
		}
	}
	/**
	 * Rebuilds the tile list and attaches a new adapter. It first refreshes the title the same way
	 * message 32 does. Tiles are only added when loginResult is 1, 2 or 3. Everything is inside
	 * one try, so any exception keeps the previous adapter and list on screen.
	 */
	public void initListView() {
		try{
			if(titleText!=null&&AppSettings.account!=null&&!AppSettings.account.equals(""))
			{
				titleText.setText(AppSettings.account);
				titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 								
				loadingIcon.setVisibility(View.GONE);
				loadingIcon.clearAnimation();    
			}else
			{
				if(titleText!=null)
				{
					titleText.setText(Constants.bizGroupId+Constants.bizDomainId);
					titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
					loadingIcon.setVisibility(View.GONE);
					loadingIcon.clearAnimation();
				}
			}
			if(Constants.isOffline)
			{
				try {
					connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					networkInfo = connectivityManager.getActiveNetworkInfo();
				} catch (Exception e) {
				}
				if(networkInfo!=null&&networkInfo.isAvailable())
				{
					titleText.setText(R.string.login_waiting_info);
					titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 								
					loadingIcon.setVisibility(View.VISIBLE);
					Animation loadAnimation = AnimationUtils.loadAnimation(BusinessMainActivity.this, R.anim.round_anim);  
					LinearInterpolator lin = new LinearInterpolator();    
					loadAnimation.setInterpolator(lin);   
					loadAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						@SuppressLint("NewApi")
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						@SuppressLint("NewApi")
						public void onAnimationEnd(Animation animation) {
							try{
								if(loadingIcon!=null)
								{
									loadingIcon.setLayerType(View.LAYER_TYPE_NONE, null);   
								}
							}catch (Exception e) {										
							}
						}
					});
					if(loadingIcon!=null)
					{
						loadingIcon.clearAnimation();  
						loadingIcon.startAnimation(loadAnimation); 
					}
				}else
				{
					titleText.setText(R.string.emergency_str386);                   
					titleText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width)); 	                        
					loadingIcon.setVisibility(View.GONE);
					loadingIcon.clearAnimation(); 
				}
			}
			gridItems = new ArrayList<AttachmentInfo2>();
			// The role loaded here, with "-1" as the default, is the key checkEmergencyChanged and
			// downloadCheckList use to look up the checklist items.
			AppSettings.separator = getSharedPreferences("xml"+Constants.account,MODE_PRIVATE).getString("role", "-1");
			if (BusinessLoginActivity.lastTime != 0) 
			{
				String substring = ("" + BusinessLoginActivity.lastTime).substring(3, 4);
				if (substring.equals("0")
						|| substring.equals("2")) {
					BusinessLoginActivity.loginResult = 2;
				} else 
				{
					BusinessLoginActivity.loginResult = 1;
				}
			}
			Logger.log("appdev","Main788 BusinessConstants.role="+AppSettings.separator+ "BusinessLoginActivity.tierType="+BusinessLoginActivity.loginResult+"BusinessLoginActivity.shorNum="+BusinessLoginActivity.lastTime+"BusinessConstants.rosterPermission="+AppSettings.defaultIndex);
			if (BusinessLoginActivity.loginResult == 1 ||BusinessLoginActivity.loginResult == 2||BusinessLoginActivity.loginResult == 3)
			{
				mainActivityArray = getResources().getStringArray(R.array.main_activity_array);

				// Each array entry is tested against fixed positions in the same array: 0 gives
				// type 1, 1 gives 2, 2 gives 3, 3 gives 4, 4 gives 5, 5 gives 6, 6 gives 7, 7
				// gives 8, 8 gives 9 and 9 gives 10. Each type needs its feature flag. An entry
				// takes only the first branch that matches. Duration starts as the array index and
				// serves as the sort key.
				for (int i = 0; i < mainActivityArray.length; i++) 
				{
					AttachmentInfo2 gridSelectAttachmentInfo = new AttachmentInfo2();
					gridSelectAttachmentInfo.setDuration(i);
					if(Constants.isSupportOrgAlert&&mainActivityArray[i].equals(mainActivityArray[0]))
					{
						gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
						gridSelectAttachmentInfo.setType(1);
						gridItems.add(gridSelectAttachmentInfo);
					}else if(Constants.isSupportOrgCheckList&&mainActivityArray[i].equals(mainActivityArray[1]))
					{
						gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
						gridSelectAttachmentInfo.setType(2);
						gridItems.add(gridSelectAttachmentInfo);
					}else if(Constants.isSupportOrgRoster&&mainActivityArray[i].equals(mainActivityArray[3]))
					{
						// The roster tile also needs a nonzero roster display setting, loaded in
						// requestOrgData.
						if(AppSettings.defaultIndex != 0)
						{
							gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
							gridSelectAttachmentInfo.setType(4);
							gridItems.add(gridSelectAttachmentInfo);
						}
					}else if(Constants.isSupportOrgContact&&mainActivityArray[i].equals(mainActivityArray[6]))
					{
						gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
						gridSelectAttachmentInfo.setType(7);
						gridItems.add(gridSelectAttachmentInfo);
					}else if(Constants.isSupportOrgLight&&mainActivityArray[i].equals(mainActivityArray[7]))
					{
						gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
						gridSelectAttachmentInfo.setType(8);
						gridItems.add(gridSelectAttachmentInfo);
					}else if(Constants.isSupportOrgSiren&&mainActivityArray[i].equals(mainActivityArray[8]))
					{
						gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
						gridSelectAttachmentInfo.setType(9);
						gridItems.add(gridSelectAttachmentInfo);
					}else if(Constants.isSupportOrgMap&&mainActivityArray[i].equals(mainActivityArray[4]))
					{
						gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
						gridSelectAttachmentInfo.setType(5);
						gridItems.add(gridSelectAttachmentInfo);
					}else if(Constants.isSupportResourceMap&&mainActivityArray[i].equals(mainActivityArray[4]))
					{
						gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
						gridSelectAttachmentInfo.setType(5);
						gridItems.add(gridSelectAttachmentInfo);
					}else if(Constants.isSupportResourceFiles&&mainActivityArray[i].equals(mainActivityArray[5]))
					{
						gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
						gridSelectAttachmentInfo.setType(6);
						gridItems.add(gridSelectAttachmentInfo);
					}else if(Constants.isSupportOrgProfiles&&mainActivityArray[i].equals(mainActivityArray[9]))
					{
						gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
						gridSelectAttachmentInfo.setType(10);
						gridItems.add(gridSelectAttachmentInfo);
					}
					else if(Constants.isSupportOrgNotice&&mainActivityArray[i].equals(mainActivityArray[2]))
					{
						gridSelectAttachmentInfo.setTitle(mainActivityArray[i]);
						gridSelectAttachmentInfo.setType(3);
						gridItems.add(gridSelectAttachmentInfo);
					}
				}
				// These removal passes drop the first tile of a given type. The array pass adds at
				// most one tile of each type.
				if(!BusinessConfig.isSupportAlert) {
					for(int i = 0; i < gridItems.size(); i++) {
						if(gridItems.get(i).getType() == 1) {
							gridItems.remove(i);
							break;
						}
					}
				}
			}
			if(!BusinessConfig.isSupportNotice) {
				for(int i = 0; i < gridItems.size(); i++) {
					if(gridItems.get(i).getType() == 3) {
						gridItems.remove(i);
						break;
					}
				}
			}
			try{
				if(Constants.isArc){
					for(int i = 0; i < gridItems.size(); i++) {
						if(gridItems.get(i).getType() == 8) {
							gridItems.remove(i);
							break;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// The contacts tile is removed when there is no internal contact permission and
			// external contacts are either not needed or not permitted.
			if(Constants.internal_contact_permission2==0&&(!EmergencyXmlManager.isNeedReadEmergency||Constants.external_contact_permission.equals("0")))
			{
				for(int i = 0; i < gridItems.size(); i++) 
				{
					if(gridItems.get(i).getType() == 7) 
					{
						gridItems.remove(i);
						break;
					}
				}
			}

			DebugLog.log("BusinessMainActivity","initListView tierType="+BusinessLoginActivity.loginResult+"BusinessConstants.rosterPermission="+AppSettings.defaultIndex+"isNeedShowExterna="+EmergencyXmlManager.isNeedReadEmergency+" isSupportOrgContact="+Constants.isSupportOrgContact);
			if(adapter!=null)
			{
				adapter.stopAllRipples();
			}
			// Extra organisation tiles go in front. Each position i in orgItemsSort becomes the
			// sort key of the first tile of that type. Example: sort types [3, 1] give the notice
			// tile key 0 and the alert tile key 1, while tiles not in the list keep their array
			// index and can tie with them. SortUtils.orgItemComparator then orders the list.
			if(Constants.orgExtItems.size()>0)
			{
				gridItems.addAll(0, Constants.orgExtItems);
				try{
					for(int i=0;i<Constants.orgItemsSort.size();i++)
					{
						int itemType = Constants.orgItemsSort.get(i).getType();
						for(int j=0;j<gridItems.size();j++)
						{
							if(gridItems.get(j).getType()==itemType)
							{
								gridItems.get(j).setDuration(i);
								break;
							}
						}
					}
					Collections.sort(gridItems, SortUtils.orgItemComparator);
				}catch(Exception e)
				{
					e.printStackTrace();
				}		
			}
			adapter = new MainItemAdapter(BusinessMainActivity.this, gridItems);
			if(gridView!=null)
			{
				gridView.setAdapter(adapter);
			}

		}catch(Exception e)
		{

		}
	}
	/**
	 * Loads the school nodes on a new thread while holding the RosterManager singleton's lock, so
	 * other code that locks the same instance cannot use it halfway through loading.
	 */
	public void initRosterAsync()
	{
		new Thread()
		{
			public void run()
			{
				RosterManager rosterManager = RosterManager.getInstance();
				synchronized (rosterManager) {
					rosterManager.loadSchoolNodes();
				}
				super.run();
			}
		}.start();
	}
	/**
	 * The mute banner is shown only when Constants.onLineMute is 1; any other value hides it.
	 */
	public void updateOnlineMuteView()
	{
		if(sinceStateLayout!=null) 
		{
			if(Constants.onLineMute == 1)
			{
				sinceStateLayout.setVisibility(View.VISIBLE);					
			}else
			{
				sinceStateLayout.setVisibility(View.GONE);
			}
		}		
	}
	/**
	 * Binds the title, grid, banner and back-button views. The surface view is the torch's preview
	 * target, and its callbacks do nothing.
	 */
	public void initViews()
	{
		titleText = (TextView) findViewById(R.id.tv_common_title);
		sinceStateLayout = (LinearLayout) findViewById(R.id.lay_since_state);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		gridView = (GridView) findViewById(R.id.gridview);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.GONE);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}
		});
		// Android 3.0 and later ignore this setting. Earlier versions need it for a surface used
		// as a camera preview.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	ProgressDialog downloadDialog;
	/**
	 * Refreshes the checklist files for the current role. Each item whose stored version differs
	 * has its permission file deleted, the tree collapsed and its loaded role node reset. The
	 * version is then stored for every item, and the list is handed to EmergencyXmlManager to save
	 * asynchronously. DisastersActivity.isLoading guards against a second run, but it is only set
	 * when the list is non-empty.
	 */
	public void downloadCheckList()
	{
		if(!DisastersActivity.isLoading)
		{
			try{
				Map<String,String> mainMap = new HashMap<String,String>();
				List<ItemInfo> list = null;
				list = EmergencyXmlManager.permissionCheckList.get((AppSettings.separator+"").toLowerCase());
				if(list!=null&&list.size()>0)
				{
					EmergencyXmlManager.isEmgListChanged = false;
					DisastersActivity.isLoading = true;
				}
				mainMap.clear();
				if(list!=null)
				{
					if(list.size()>0)
					{
						SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("xml"+Constants.account,MODE_PRIVATE); 
						for(int i=0;i<list.size();i++)
						{
							ItemInfo item = list.get(i);
							String permissionValue =sharedPreferences.getString(("permission_"+item.getRole()).toLowerCase(), "");
							String listEmergency = (item.getUrl()+"").trim();
							String encodeText = "";
							try {
								encodeText = URLEncoder.encode((item.getRole()+"").trim().toLowerCase(), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							File reporteFile = new File(Constants.getSDPath() + "/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/permission/"+encodeText);
							if(!permissionValue.equals(item.getVersion()))
							{
								mainMap.put(item.getRole().trim().toLowerCase(), "");
								reporteFile.delete();
								Logger.log("appdev","delete disasterRole="+item.getRole());
								// Collapses the whole tree: every node above level 0 is removed,
								// and j is stepped back after each removal so the node that shifts
								// into j is also checked.
								for(int j=0;j<EmergencyXmlManager.emergencyDistricts.size();j++)
								{
									if(EmergencyXmlManager.emergencyDistricts.get(j).getLevel()>0)
									{
										EmergencyXmlManager.emergencyDistricts.get(j).setExpanded(false);
										EmergencyXmlManager.emergencyDistricts.remove(j);
										j = j-1;
									}else
									{
										EmergencyXmlManager.emergencyDistricts.get(j).setExpanded(false);
									}
								}
								List<SchoolContact> mapSchoolContacts = new ArrayList<SchoolContact>();
								mapSchoolContacts.addAll(EmergencyXmlManager.emergencyDistricts);
								for(int j = 0;j<mapSchoolContacts.size();j++)
								{
									SchoolContact contact = mapSchoolContacts.get(j);
									if(contact.isRoleNode())
									{
										if(contact.isLoaded())
										{					
											if(contact.getRoleName().toLowerCase().trim().equals(item.getRole().toLowerCase().trim()))
											{
												contact.getChildren().clear();
												contact.setLoaded(false);
												contact.setExpanded(false);
												break;
											}
										}
									}
								}
							}
							ItemInfo pInfo2 =list.get(i);
							SharedPreferences.Editor edite=sharedPreferences.edit(); 
							// The version is written for every role in the list, changed or not.
							edite.putString(("permission_"+pInfo2.getRole()).toLowerCase(), pInfo2.getVersion()+"");
							edite.commit();
						}
						EmergencyXmlManager emergencyXmlManager = new EmergencyXmlManager();
						emergencyXmlManager.startAsyncSave(list);
					}
				}
			}catch(Exception e)
			{

			}

		}
	}
	/**
	 * Starts the external emergency contact download unless one is running. It uses the URL and
	 * version from EmergencyXmlManager.emergencyContactEntry, and externalUpdating serves as the
	 * busy flag that downloadAllData waits on.
	 */
	public void downloadExternalContacts()
	{
		if(!EmergencyContactsActivity.externalUpdating)
		{
			EmergencyXmlManager.isExternalXmlLoading = false;
			EmergencyContactsActivity.externalUpdating = true;
			new EmergencyXmlManager().downloadEmergencyContactXml(EmergencyXmlManager.emergencyContactEntry.getUrl(), EmergencyXmlManager.emergencyContactEntry.getVersion()+"");
		}
	}
}
