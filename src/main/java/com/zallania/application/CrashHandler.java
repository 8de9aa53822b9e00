/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it shows the
 * message in a toast, clears notifications, records the app version and Build fields, and appends
 * the stack trace to a log file. It then finishes tracked activities and ends the process. init
 * must run first, since it stores the context and the previous handler that later steps use.
 */
package com.zallania.application;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import logging.DebugLog;
import logging.Logger;

import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";
	public static final boolean DEBUG = true;
	private static final String KEY_VERSION_NAME = "versionName";
	private static final String KEY_VERSION_CODE = "versionCode";
	private static final String KEY_STACK_TRACE = "STACK_TRACE";
	private static final String CRASH_FILE_SUFFIX = ".cr";
	private static CrashHandler instance;
	
	/**
	 * Holds the version, Build fields and last stack trace, keyed by name; entries stay and are
	 * overwritten across crashes.
	 */
	private Properties deviceInfo = new Properties();
	
	private Context appContext;
	
	/**
	 * The handler in place before init; after local handling, each crash is passed on to it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}
	
	/**
	 * Returns the names, not paths, of files in the app files directory that end with ".cr"; may
	 * be null if the directory can't be listed.
	 */
	private String[] listCrashFiles(Context ctx) {
		return ctx.getFilesDir().list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(CRASH_FILE_SUFFIX);
			}
		});
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}
	
	/**
	 * Always returns true. The toast and notification cancel are best-effort: any failure there is
	 * swallowed so that log writing still happens.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return true;
		}
		
		final String errInfo = ex.getLocalizedMessage();

		try {
			Toast.makeText(appContext, "Error:" + errInfo, Toast.LENGTH_LONG)
				.show();
			((NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancelAll();
		} catch (Exception e) {
		}

		collectDeviceInfo(appContext);
		writeErrorLog(ex);

		processCrashFiles(appContext);

		Date date = new Date();
		SimpleDateFormat forMatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = forMatter.format(date);
		dateString += " ";
		
		// The trailing space on the date yields one line "time:<date> error information:<message>"
		// framed by CRLF.
		String log = "\r\n" + "time:" + dateString
				+ "error information:" + errInfo + "\r\n";

		DebugLog.writeLog("errorInfo", log);
		
		File f = new File(MyApplication.getInstance().getFilesDir() + "/log");
		if (!f.exists()) {
			f.mkdirs();
		}
		
		return true;
	}
	
	private void deleteFile(File f) {
		
	}
	
	PrintWriter errorWriter;
	private String writeErrorLog(Throwable ex) {
		StringWriter stringWriter = new StringWriter();

		File log_f = new File(MyApplication.getInstance().getFilesDir() + "/log");
		if (!log_f.exists()) {
			log_f.mkdirs();
		}
		
		File error_f = new File(MyApplication.getInstance().getFilesDir() + "/log/error2_log.txt");
		
		// Start a fresh log once the file grows past 512 KB
		if (error_f.length() > 1024*512) {
			error_f.delete();
		}
		
		FileOutputStream fileWriter = null;
		try {
			// Opens in append mode, so each crash adds to the log until the size check above
			// starts it over.
			fileWriter = new FileOutputStream(error_f, true);
			errorWriter = new PrintWriter(fileWriter, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file can't be opened, output goes to a discarded buffer so the rest of the
			// method still runs.
			errorWriter = new PrintWriter(new StringWriter(), true);
		}

		ex.printStackTrace(errorWriter);
		for (Throwable cause = ex.getCause(); cause != null; cause = cause
				.getCause()) {
			cause.printStackTrace(errorWriter);
		}
		
		Date date = new Date();
		SimpleDateFormat forMatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = forMatter.format(date);
		dateString += ":";
		
		errorWriter.print(dateString);
		
		ex.printStackTrace(new PrintWriter(stringWriter, true));
		String result = stringWriter.toString();
		errorWriter.close();

		// Stores a second copy of the trace, without the causes loop, under STACK_TRACE.
		deviceInfo.put(KEY_STACK_TRACE, result);
		
		return null;
	}
	
	private void processCrashFiles(Context context) {
		String[] crFiles = listCrashFiles(context);
		if (crFiles != null && crFiles.length > 0) {
			// TreeSet sorts the names alphabetically and drops duplicates before each one is
			// handed to deleteFile.
			TreeSet<String> set = new TreeSet<String>();
			set.addAll(Arrays.asList(crFiles));
			
			for (String filePath : set) {
				deleteFile(new File(context.getFilesDir(), filePath));
			}
		}
	}
	
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				deviceInfo.put(KEY_VERSION_NAME,
						pi.versionName == null ? "not set" : pi.versionName);
				deviceInfo.put(KEY_VERSION_CODE, pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		Field[] reflectionFields = Build.class.getDeclaredFields();
		for (Field field : reflectionFields) {
			try {
				field.setAccessible(true);
				
				// get(null) reads static fields; a non-static field or a null value makes get or
				// put throw, and that field is skipped.
				deviceInfo.put(field.getName(), field.get(null));
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Must be called before any crash, since handleException uses the context stored here.
	 */
	public void init(Context cxt) {
		appContext = cxt;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Logger.log("cg", "CrashHandler init");
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void processPendingCrashFiles() {
		processCrashFiles(appContext);
	}
	

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.log("cg", "CrashHandler uncaughtException");
		handleException(ex);

		// Pass on to the previous handler unless this is a debug build
		if (defaultHandler != null && !"release".toLowerCase().equals("debug")) {
			defaultHandler.uncaughtException(thread, ex);
		}
		
		try{
			// Each pass removes the entry at index 0 and i-- brings i back to 0, so with three
			// activities the loop runs three passes and empties the list. If a step throws, i is
			// not decremented and the loop moves on to the next index.
			for(int i = 0; i < Constants.activities.size(); i++){
				try{
					if(!Constants.activities.get(i).isFinishing()){
						Constants.activities.get(i).finish();
						Constants.activities.remove(i);
					}
					else{
						Constants.activities.remove(i);
					}
					i--;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Exception e2){
			e2.printStackTrace();
		}
		// System.exit follows as a second way to end the process.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

}
