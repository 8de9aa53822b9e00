/*
 * Installs a singleton as the default uncaught-exception handler. On a crash it shows a toast,
 * deletes older .cr files, gathers the app version, Build fields and stack trace into one
 * Properties set and writes it to a new private file. It then waits three seconds, finishes and
 * removes the activities in Constants.activities, and kills the process. init must run with a
 * context before any crash, because every step uses it.
 */
package com.zallania.android.mobile_emergency.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

import logging.DebugLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	public static final boolean DEBUG = true;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;
	private Context context;
	/**
	 * Shared across calls, so each crash overwrites the same keys rather than starting a new set.
	 */
	private Properties crashInfo = new Properties();
	private static final String KEY_VERSION_NAME = "versionName";
	private static final String KEY_VERSION_CODE = "versionCode";
	private static final String KEY_STACK_TRACE = "STACK_TRACE";
	private static final String CRASH_FILE_SUFFIX = ".cr";

	private CrashHandler() {
	}

	private String[] listCrashFiles(Context context) {
		File dir = context.getFilesDir();
		String[] ls = dir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(CRASH_FILE_SUFFIX);
			}
		});
		return ls;
	}

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	private boolean handleException(Throwable ex) {
		if (ex == null)
			return true;
		final String message = ex.getLocalizedMessage();
		// Toast needs a thread with a Looper, so a fresh thread prepares and runs its own.
		new Thread() {
			public void run() {
				Looper.prepare();
				Toast.makeText(context, "程序出错啦:" + message, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		// Older crash files are deleted before the new one is written, leaving only the latest
		// crash on disk when the deletes succeed.
		deleteCrashFiles(context);
		collectDeviceInfo(context);
		saveCrashLog(ex);
		return true;
	}

	private void deleteCrashFile(File file) {

	}

	private String saveCrashLog(Throwable ex) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// After the full trace of ex, prints the trace of each cause in the chain in turn.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String error = stringWriter.toString();
		printWriter.close();
		crashInfo.put(KEY_STACK_TRACE, error);
		try {
			long timestamp = System.currentTimeMillis();
			// Named crash-<millis>.cr so the suffix filter finds it and the names sort by time
			// while the millisecond count keeps its digit count.
			String fileName = "crash-" + timestamp + CRASH_FILE_SUFFIX;
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			crashInfo.store(fos, "");
			fos.flush();
			fos.close();
			return fileName;
		} catch (Exception e) {

		}
		// null tells a caller the file could not be written.
		return null;
	}

	private void deleteCrashFiles(Context context) {
		String[] crFiles = listCrashFiles(context);
		if (crFiles != null && crFiles.length > 0) {
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));
			for (String fileName : sortedFiles) {
				File cr = new File(context.getFilesDir(), fileName);
				deleteCrashFile(cr);
				cr.delete();
			}
		}
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				crashInfo.put(KEY_VERSION_NAME, pi.versionName == null ? "not set" : pi.versionName);
				crashInfo.put(KEY_VERSION_CODE, String.valueOf(pi.versionCode));
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		// Reads each static field of Build by reflection, where get(null) needs no instance; a
		// field that cannot be read is skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				crashInfo.put(field.getName(), String.valueOf(field.get(null)));
			} catch (Exception e) {

			}
		}
	}

	public void init(Context context) {
		this.context = context;
		// The previous handler is kept so uncaughtException can hand over to it when
		// handleException returns false.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void clearCrashFiles() {
		deleteCrashFiles(context);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {

			try {
				// Gives the toast thread three seconds to show before the process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e1) {

			}
			try {
				for (int i = 0; i < Constants.activities.size(); i++) {
					DebugLog.log("devuser", "remove getClassName()" + Constants.activities.get(i).getClass().getName());
					try {
						if (!Constants.activities.get(i).isFinishing()) {
							Constants.activities.get(i).finish();
							Constants.activities.remove(i);
						} else {
							Constants.activities.remove(i);
						}

						// remove(i) shifts the next activity into slot i, so stepping back keeps
						// the loop from skipping it. If finish throws, the entry stays and the
						// loop moves on.
						i--;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);

		}

	}
}
