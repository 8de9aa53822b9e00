/*
 * Login screen that prepares storage and shared static state read by other classes. onCreate
 * creates folders under the SD path and trims oversized logs. It loads sound and device settings
 * into Constants and AppSettings, restores the saved username and possibly the password, and then
 * starts a thread that polls the network type. The login button only derives BusinessConfig.domain
 * from the username. Static helpers compute bitmap sample sizes, open an HTTP stream and build a
 * 208-byte login packet, and parseClientXml copies ids into JNIMsgProxy.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.handler.NetworkStateDetector;
import com.zallania.android.mobile_emergency.app.handler.NetworkTypeHelper;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.service.XmlStore;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BusinessLoginActivity extends BaseActivity {
	/**
	 * Set to the current screen by initVariable on every create and restart, so static callers
	 * reach the latest instance.
	 */
	public static BusinessLoginActivity instance;
	public static String[] serverHosts;
	/**
	 * Each send in this class checks this handler for null first, because onDestroy clears it
	 * while background threads may still be running.
	 */
	public static Handler mainHandler;
    public static Intent startIntent;

	Intent launchIntent;
	/**
	 * Written by the polling thread in onCreate; it stays 0 until NetworkStateDetector reports a
	 * nonzero type.
	 */
	public static int loginState;
	
	ImageView logoImage;
	Button loginButton;
    Button emergencyButton;
	
	EmergencyXmlManager emergencyConn;
	
	boolean awaitingLogin;
	
	Button setButton;
	EditText usernameInput;
	EditText pwdInput;
	TextView usernameLabel;
	TextView pwdLabel;
	TextView forgotPwdText;
	
	CheckBox rememberCheck;
	CheckBox autoLoginCheck;
	
	boolean isAutoLogin;
	boolean isRemembered;
	
	public static int loginResult = -1;
	public ProgressDialog progressBar;
	public static ProgressDialog progressDialog;
	int[] sizes;
	float widthScale;
	float heightScale;
	byte loginMode;
	Handler handler;
	Bitmap bitmap;
	boolean isAlive;
	LinearLayout layoutContainer;
	
	boolean isLoading = false;
	boolean isFirstResume = true;
	boolean canClick = true;
	boolean isFirstStart = true;
	boolean isChecking = false;
	boolean isSending = false;
	boolean isPaused = false;
	boolean isKeyboardShown = false;
	boolean isDialogShown = false;

	public static void prepareContext(Context context) {

	}
	
	/**
	 * Rounds the initial factor up: values up to 8 go to the next power of two, and larger ones go
	 * to the next multiple of 8. For example, 5 becomes 8 through 1, 2, 4, 8, and 10 becomes (10 +
	 * 7) / 8 * 8 = 16.
	 */
	public static int computeSampleSize(int width, int height, int minSideLength,
            int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(width, height, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
	
	/**
	 * Passing -1 for either limit turns that limit off. lowerBound is the smallest factor that
	 * keeps w*h/factor² within maxNumOfPixels, and upperBound is the largest that keeps both sides
	 * at least minSideLength. Example: 4000x3000 with maxNumOfPixels 1,000,000 and minSideLength
	 * -1 gives ceil(sqrt(12)) = 4 against an upper bound of 128, so the result is 4.
	 */
	private static int computeInitialSampleSize(int w, int h, int minSideLength,
            int maxNumOfPixels) {
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt((double) w * h / maxNumOfPixels));

        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor((double) w / minSideLength),
                Math.floor((double) h / minSideLength));

        // When the bounds conflict, the pixel limit wins over the side-length limit.
        if (upperBound < lowerBound)
            return lowerBound;

        if (maxNumOfPixels == -1 && minSideLength == -1)
            return 1;
        else if (minSideLength == -1)
            return lowerBound;
        else
            return upperBound;
    }
	
	public static boolean micOn = false;
	public static boolean cameraOn = false;
	public static boolean speakerOn = false;
	public static boolean loginStarted = false;
	public static boolean loginDone = false;
	public static boolean isLoggingIn = false;
	public static boolean isReconnecting = false;
	public static boolean isKickedOut = false;
	public static boolean isUpdating = false;
	public static boolean updateDialogShown = false;
	public static String statusText = "";
	public static String errorText = "";
	public static boolean isNetworkDown = false;
	public static boolean isInBackground = false;
	public static boolean hasPendingAlert = false;
	public static boolean isExiting = false;
	public static boolean showAuthHint = false;
	
	static String savedUserName;
	static String savedPassword;
	static boolean rememberPassword;
	
	public void initLayoutHook() {
	}

	int attemptCount = 0;

	/**
	 * Resolves the host on a new thread so the lookup does not block the caller. Only failure is
	 * reported, as message 1007 to mainHandler; a successful lookup sends nothing.
	 */
	public void checkHostReachable(final String host) {
		Thread job = new Thread() {
			public void run() {
				try {
					InetAddress address = InetAddress.getByName(host);
					String ip = address.getHostAddress();
					if (ip.equals("")) {
						if (mainHandler != null) {
							mainHandler.sendEmptyMessage(1007);
						}
					}
				} catch (UnknownHostException un) {
					if (mainHandler != null) {
						mainHandler.sendEmptyMessage(1007);
					}
				}
			}
		};
		job.start();
	}

	/**
	 * Returns null when the URL is malformed or when connecting or reading the response fails, so
	 * callers must check for null. On success, the caller must close the stream.
	 */
	public static InputStream openUrlStream(String url) {
		InputStream is = null;
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return is;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.connect();
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return is;
		}

		return is;
	}

	private void bindListeners() {
		forgotPwdText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		emergencyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the domain to "0" before each attempt, so a username that yields no
				// domain does not keep the previous value.
				BusinessConfig.domain = "0";
				String domain = "" + usernameInput.getText().toString();

				try {
					// Takes the text starting four characters past the first @, skipping the @ and
					// the next three characters: "me@xyz123" gives "123". With no @, indexOf is
					// -1, so "alice" gives "ce". A string shorter than the start index throws, the
					// exception is swallowed, and the domain stays "0".
					domain = "" + domain.substring(domain.indexOf("@") + 4);
					if (domain != null && !domain.trim().equals("")) {
						BusinessConfig.domain = domain;
					}
				} catch (Exception e) {
				}
				Logger.log("lujingang", "doamin="+ BusinessConfig.domain);
				awaitingLogin = false;
			}
		});
	}

	/**
	 * Also finds the login views, so it must run before bindListeners. When the password is not
	 * remembered, the stored strPwd is overwritten with an empty string, not only left out of the
	 * field.
	 */
	private void loadSavedLogin() {
		forgotPwdText = (TextView) findViewById(R.id.forgot_pwd);
		SharedPreferences settings = getSharedPreferences("set", MODE_PRIVATE);
		loginButton = (Button) findViewById(R.id.button_login);
		setButton = (Button) findViewById(R.id.button_set);
		emergencyButton = (Button) findViewById(R.id.button_emwergency);
		pwdInput = (EditText) findViewById(R.id.pwd);
		usernameInput = (EditText) findViewById(R.id.username);
		usernameLabel = (TextView) findViewById(R.id.tv_username);
		pwdLabel = (TextView) findViewById(R.id.tv_pwd);

		usernameInput.setText(settings.getString("strUserName", ""));
		if(rememberPassword){
			pwdInput.setText(settings.getString("strPwd", ""));
		}else{
			pwdInput.setText("");
			
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("strPwd", "");
			edit.commit();
		}
	}
	
	/**
	 * Rotates by deletion: jalsaTecLog.txt and sipfeedback.data are removed once they grow past
	 * 100 * 1024 = 102,400 bytes. Then the shared logStream is opened in append mode if it is not
	 * already open.
	 */
	private void initLogFiles() {
		try {
			File log = new File(Constants.getSDPath() + "/JalsaTec/log");
			if (!log.exists()) {
				log.mkdirs();
			}
		} catch (Exception e) {
		}
		File f = new File(Constants.getSDPath() + "/JalsaTec/log/jalsaTecLog.txt");
		Logger.log("lujingang", "jalsaTecLog file.length="+f.length());
		if (f.exists() && f.length() > 100*1024) {
			// The stream is closed and cleared before the file is deleted, so the reopen below
			// starts a fresh file instead of writing to the deleted one.
			if (logStream != null) {
				try {
					logStream.close();
				} catch (IOException e) {
				}
				logStream = null;
			}
			f.delete();
		}
		
		File feedbackFile = new File(Constants.getSDPath() + "/JalsaTec/log/sipfeedback.data");
		Logger.log("lujingang", "jalsaTecLog sipfeedback.length="+feedbackFile.length());
		if (feedbackFile.exists() && feedbackFile.length() > 100*1024) {
			feedbackFile.delete();
		}
		
		if (logStream == null) {
			try {
				logStream = new FileOutputStream(new File(Constants.getSDPath() + "/JalsaTec/log/jalsaTecLog.txt"), true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads preference-backed settings into the static Constants and AppSettings fields; the three
	 * sound types default to 0, 1 and 0.
	 */
	private void initVariable() {
		Logger.log("lujingang", "initVariable1");
		getSharedPreferences("xml", MODE_PRIVATE);
		Logger.log("lujingang", "initVariable2");
		Logger.log("lujingang", "initVariable3");
		instance = this;
		SharedPreferences settingsPerference = PreferenceManager.getDefaultSharedPreferences(this);
		Constants.inAppAlertSoundType = settingsPerference.getInt("inAppAlertSoundType", 0);
        Constants.inAppMsgSoundType = settingsPerference.getInt("inAppMsgSoundType", 1);
        Constants.inAlertMsgSoundType = settingsPerference.getInt("inAlertMsgSoundType", 0);
			
        NetworkTypeHelper.getNetworkType(this);
        
		AppSettings.resolution = "";
		AppSettings.qualityLevel = "";
		// A stored pwd of 0 or 1, including the default 0 when the key is absent, means the
		// password is remembered; any other value, such as 2, means it is not. rememberPassword
		// copies this flag below.
		int pwdType = settingsPerference.getInt("pwd", 0);
		if(pwdType == 0 ||pwdType == 1){
			AppSettings.autoRotate = true;
		}else{
			AppSettings.autoRotate = false ;
		}
		
		// These four flags are always set to true here, so speakerOn, micOn and cameraOn are true
		// after this method.
		AppSettings.speakerEnabled = true;
		AppSettings.micEnabled = true;
		AppSettings.cameraEnabled = true;
		AppSettings.autoFocus = true;

		rememberPassword = AppSettings.autoRotate;
		speakerOn = AppSettings.speakerEnabled;
		micOn = AppSettings.micEnabled;
		cameraOn = AppSettings.cameraEnabled;
		
		launchIntent = getIntent();
		
	}
	
	public void makeDirs() {
		// 防止文件夹不在 文件没有创建成功的情况
		Logger.log("lujingang", "makDir1");
		File sdlogLog = new File(Constants.getSDPath() + "/JalsaTec/log/");
		Logger.log("lujingang", "makDir2");
		File sdlog = new File(Constants.getSDPath()	+ "/JalsaTec/xml/roster");
		File sdbackground_img = new File(Constants.getSDPath()	+ "/JalsaTec/background_img/");
		File sdMap = new File(Constants.getSDPath()	+ "/JalsaTec/map/");
		File sdMapXml = new File(Constants.getSDPath()	+ "/JalsaTec/xml/map");
		File sdAudio = new File(Constants.getSDPath()	+ "/JalsaTec/notice/record/");
		File sdAudioDownload = new File(Constants.getSDPath() + "/JalsaTec/notice/download/");
		File sdAbsenceImg = new File(Constants.getSDPath() + "/JalsaTec/xml/absence/");
	    File sdSponsorImg = new File(Constants.getSDPath() + "/JalsaTec/sponsor_image/");
	    File group_memberXml = new File(Constants.getSDPath() + "/JalsaTec/xml/group_members/");
		Logger.log("lujingang", "makDir3");
		// voe.txt is deleted on every call, so a file from before the call never survives it.
		File f = new File(Constants.getSDPath() + "/JalsaTec/log/voe.txt");
		if(f.exists()){
			f.delete();
		}
		
		Logger.log("lujingang", "makDir4");
		if (!sdAbsenceImg.exists()) {
			sdAbsenceImg.mkdirs();
		}
		
		if (!sdSponsorImg.exists()) {
			sdSponsorImg.mkdirs();
		}
		
		if (!group_memberXml.exists()) {
			group_memberXml.mkdirs();
		}
		
		if (!sdlogLog.exists()) {
			sdlogLog.mkdirs();
		}
		if (!sdlog.exists()) {
			sdlog.mkdirs();
		}
		if (!sdbackground_img.exists()) {
			sdbackground_img.mkdirs();
		}
		if (!sdMap.exists()) {
			sdMap.mkdirs();
		}
		if (!sdMapXml.exists()) {
			sdMapXml.mkdirs();
		}
		if (!sdAudio.exists()) {
			sdAudio.mkdirs();
		}
		if (!sdAudioDownload.exists()) {
			sdAudioDownload.mkdirs();
		}
		
		File fsLog = new File(Constants.getSDPath() + "/JalsaTec/log/offline_log.txt");
		// Integer division: the file is deleted only when length / 1024 exceeds 200, which means
		// 201 * 1024 = 205,824 bytes or more.
		if(fsLog.exists() && fsLog.length()/1024 > 200){
			fsLog.delete();
		}
	}

	/**
	 * Empty override: the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		Logger.log("lujingang", "oncreate1");
		Constants.isStop = false;
		makeDirs();
		JniRequestSender.sharedText = "LoginActivity";
		awaitingLogin = true;
		BusinessLoginActivity.loginDone = false;
		Constants.mContext = this;

		// Order matters: initVariable sets rememberPassword, which loadSavedLogin reads, and
		// loadSavedLogin finds the views that bindListeners attaches to.
		initLogFiles();
		initVariable();
		loadSavedLogin();
		initLayoutHook();
		bindListeners();
		if(AppSettings.lastMessage != ""){
			if (BusinessLoginActivity.mainHandler != null) {
				BusinessLoginActivity.mainHandler.sendEmptyMessage(3);
			}
		}
		
		new ContactDao().clearContacts();
		
		// Poll until a network type is detected or the screen is destroyed
		isAlive = true;
		Thread networkThread = new Thread(){
			public void run() {
				NetworkStateDetector networkDetector = new NetworkStateDetector();
				loginState = networkDetector.detectNetworkType(BusinessLoginActivity.this);
				// Checks every 500 ms, and the last value stays in the static loginState for other
				// classes. An interrupt only logs and the loop goes on.
				while (loginState == 0 && isAlive) {
					loginState = networkDetector.detectNetworkType(BusinessLoginActivity.this);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		};
		networkThread.start();

	}


	/**
	 * Clearing mainHandler stops posts from background threads, and setting isAlive to false ends
	 * the network polling loop after its current sleep.
	 */
	@Override
	protected void onDestroy() {

		JniRequestSender.sharedText = "";
		mainHandler = null;
		isAlive = false;
		super.onDestroy();
	}

	/**
	 * Reloads settings and reopens the log stream if it was closed. loadSavedLogin is not
	 * repeated, so the input fields keep what they showed before.
	 */
	@Override
	protected void onRestart() {
		JniRequestSender.sharedText = "LoginActivity";
		Constants.isStop = false;
		Constants.mContext = this;
		initLogFiles();
		initVariable();
		super.onRestart();
	}

	@Override
	protected void onStop() {

		Constants.isStop = true;
		super.onStop();
	}

	String channelName = "notification";
	public static String loginTip = "";
	public static String loginMessage2="";
	public static List<SortableEntry> messageList = new ArrayList<SortableEntry>();
	public static Thread loginThread;
	public static long lastTime;
	private String ipPattern = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";

	public static int retryCount;
	
	static Toast toast;

	/**
	 * Shared static stream; in this class it is opened by initLogFiles and closed only when the
	 * log file is rotated.
	 */
	public static FileOutputStream logStream;

	public static NotificationManager notificationManager;
	public static Notification notification = new Notification();

	public static String notifyText = "";
	
	// Layout: request kind, version code, brand, model, OS release, then the stored XML block
	public byte[] buildLoginPacket() {

		// Offsets: request 0–3, version 4–7, brand 8–27, model 28–47, release 48–67 and XML block
		// 68–207, so the packet is always 68 + 140 = 208 bytes.
		byte[] reqBytes = ByteUtil.int2byte(1);
		byte[] versionCode = ByteUtil.int2byte(Constants.versionCode);
		String b = "" + Build.BRAND;
		// Each text field is a fixed 20 bytes in the platform default charset. Longer text is cut
		// at 20 bytes and shorter text is zero padded, so "ABC" fills 3 bytes followed by 17
		// zeros.
		byte[] brand = new byte[20];
		if (b.getBytes().length > 20) {
			System.arraycopy(b.getBytes(), 0, brand, 0, 20);
		} else {
			System.arraycopy(b.getBytes(), 0, brand, 0, b.getBytes().length);
		}
		
		String m = android.os.Build.MODEL;
		byte[] model = new byte[20];
		if (m != null) {
			if (m.getBytes().length > 20) {
				System.arraycopy(m.getBytes(), 0, model, 0, 20);
			} else {
				System.arraycopy(m.getBytes(), 0, model, 0, m.getBytes().length);
			}
		}
		
		String v = "" + Build.VERSION.RELEASE;
		byte[] sdk = new byte[20];
		if (v.getBytes().length > 20) {
			System.arraycopy(v.getBytes(), 0, sdk, 0, 20);
		} else {
			System.arraycopy(v.getBytes(), 0, sdk, 0,  v.getBytes().length);
		}

		// Copies bytes 130–261 of the stored XML into the first 132 bytes of the block and zeroes
		// the last eight. If nothing is stored, or the stored data is shorter than 262 bytes so
		// arraycopy throws, the block is 140 zeros.
		byte[] bytes = new XmlStore().loadXml("1");
		byte[] xmlIen = null;
		if (bytes == null) {
			xmlIen = new byte[140];
		} else {
			try {
				xmlIen = new byte[140];
				System.arraycopy(bytes, 130, xmlIen, 0, 132);
				byte[] zeroBytes = ByteUtil.int2byte(0);
				System.arraycopy(zeroBytes, 0, xmlIen, 132, 4);
				System.arraycopy(zeroBytes, 0, xmlIen, 136, 4);
			} catch (Exception e) {
				xmlIen = new byte[140];
			}
		}
		
		byte[] sendData = new byte[xmlIen.length + 68];
		System.arraycopy(reqBytes, 0, sendData, 0, 4);
		System.arraycopy(versionCode, 0, sendData, 4, 4);
		System.arraycopy(brand, 0, sendData, 8, 20);
		System.arraycopy(model, 0, sendData, 28, 20);
		System.arraycopy(sdk, 0, sendData, 48, 20);
		System.arraycopy(xmlIen, 0, sendData, 68, xmlIen.length);

		return sendData;

	}


	/**
	 * Returns without changes when the stream cannot be parsed or has no root element.
	 */
	public void parseClientXml(InputStream isData) {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        try {
            // Turns off external general and parameter entities, so the parser does not expand
            // entities declared outside the document.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        Document document = null;
        try {
            db = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        try {
            document = db.parse(isData);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (document == null || document.getDocumentElement() == null) {
            return;
        }

        Element rootNode = document.getDocumentElement();
        NodeList schoolNodeList = rootNode.getElementsByTagName("school");
        NodeList staffNodeList = rootNode.getElementsByTagName("staff");
        NodeList clientNodeList = rootNode.getElementsByTagName("client");
        Element schoolNode = null;

        // Only the first school element counts; its id attribute becomes JNIMsgProxy.schoolName.
        if (schoolNodeList.getLength() > 0) {
            schoolNode = (Element) schoolNodeList.item(0);
            JNIMsgProxy.schoolName = schoolNode.getAttribute("id");
        }

        if (staffNodeList.getLength() > 0) {

        }

        // Any client element only gates the copy: clientStr and AppSettings.separator receive the
        // first school element's id, not an attribute of the client element.
        if (clientNodeList.getLength() > 0 && schoolNode != null) {
            schoolNode = (Element) schoolNodeList.item(0);
            JNIMsgProxy.clientStr = schoolNode.getAttribute("id");
            AppSettings.separator = JNIMsgProxy.clientStr;
        }

    }
}
