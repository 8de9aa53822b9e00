/*
 * Runs one file download on its own thread and reports the outcome through DownloadCallback. Each
 * instance registers itself in the shared downloadTasks map under its source URL. It passes the
 * transfer to MyRetrofitUtils with the destination path and encryption flags. On success or
 * failure it removes its own map entry before it calls onSuccess or onFailed.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import com.zallania.jalsatec.utils.MyRetrofitUtils;
import logging.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 多线程下载的功能函数具体实现
 */
public class DownloadThread extends Thread
{
	public int status = 0;
	public int taskStatusFlag;
	int taskIndex;
	String destPath = "";
	String srcUrl;
	String fileName;
	String extra = "";
	boolean needAESEncrypt = false;
	boolean running = false;
	DownloadCallback callback;

	public interface DownloadCallback{
		public void onSuccess(int taskIndex, String filePath);
		public void onProgress(int progress);
		public void onFailed();
	}

	public DownloadThread(boolean needAESEncrypt, String srcUrl, String fileName, String version, String destPath,
						  int taskIndex, DownloadCallback callback) {

		this.taskIndex = taskIndex;
		// A second thread for the same URL replaces the first one in the map, and unregister
		// relies on this.
		downloadTasks.put(srcUrl, this);
		this.srcUrl = srcUrl;
		this.fileName = fileName;
		this.destPath = destPath;
		this.extra = version;
		this.callback = callback;
		this.needAESEncrypt = needAESEncrypt;
	}

	//进行中的下载任务，按下载地址索引
	public static Map<String, DownloadThread> downloadTasks = Collections.synchronizedMap(new HashMap<String, DownloadThread>());

	private void unregister() {
		synchronized (downloadTasks) {
			// The entry is removed only if it still points to this thread, so a newer task for the
			// same URL stays registered when an older one finishes.
			if (downloadTasks.get(srcUrl) == this) {
				downloadTasks.remove(srcUrl);
			}
		}
	}

	public void startDownload() {
		running = true;
		downloadTasks.put(srcUrl, this);
		new MyRetrofitUtils.Builder().setSrcUrl(srcUrl).setDesFilePath(destPath).setNeedAESEncrypt(needAESEncrypt)
			.setNeedAddEncryptHeader(true).create().syncDownFile(new MyRetrofitUtils.DownloadListener() {
			@Override
			public void downFailed() {
				unregister();
				callback.onFailed();
			}

			@Override
			public void downProgress(float progress) {
				// The float progress is truncated, so 99.9 is reported as 99.
				callback.onProgress((int) progress);
			}

			@Override
			public void downSuccess() {
				unregister();
				callback.onSuccess(taskIndex, destPath);
			}
		});
		Logger.log("appdebug", "down8");
	}

	public void run() {
		running = true;
		startDownload();
		running = false;
		super.run();
	}

}
