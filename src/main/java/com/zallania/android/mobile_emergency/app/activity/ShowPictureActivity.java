/*
 * Shows images full-screen in a swipeable ViewPager in one of three modes chosen from intent
 * extras: every picture in the folder of a given local file, that one local file alone, or one web
 * image downloaded into a per-account temp cache. The first window-focus change picks the mode and
 * builds the pager; encrypted files are first decrypted to a hidden preview copy in the temp
 * folder and that copy is displayed. A ScreenOrientationListener follows the device sensor when
 * system auto-rotate is on, requesting the matching orientation and refreshing the adapter, but it
 * holds still while certain MainActivity or BackgroundViewModel dialogs are showing. The static
 * messageHandler lets messages be posted from outside this class: what 1 rebuilds the pager and
 * what 2 forces portrait. Tapping the pager closes the screen.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.file.FileCrypto;
import logging.Logger;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.MyView.MyPagerAdapter;
import com.zallania.jalsatec.MyView.MyTouchImageView;
import com.zallania.jalsatec.MyView.MyViewPager;
import com.zallania.jalsatec.MyView.ZoomImageView;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowPictureActivity extends BaseActivity {
	private MyViewPager viewPager;
	/**
	 * Read from the "isNeedAnim" extra in onCreate; when true, onBackPressed plays the scale/alpha
	 * close transition.
	 */
	boolean needAnim = false;
	MyPagerAdapter pagerAdapter;
	List<View> views = new ArrayList<>();
	/**
	 * Read once in onCreate from the system ACCELEROMETER_ROTATION setting; while false, the
	 * orientation listener returns at once, so the screen never rotates here.
	 */
	boolean autoRotate = false;
	/**
	 * Set by the first onWindowFocusChanged so the pager is built only once from focus events;
	 * later rebuilds come only from handler message 1.
	 */
	boolean pictureShown = false;
	boolean isWebImage = false;
	/**
	 * Backing list for the folder and single-picture adapters; their getCount reads its size live,
	 * so it must be refilled before the adapter is set.
	 */
	List<File> pictureFiles = new ArrayList<>();
	/**
	 * Page the pager opens on. loadPicturesFromFolder sets it to the opened file's position, and
	 * onPageScrolled keeps it equal to the page being dragged.
	 */
	int currentIndex = 0;
	ScreenOrientationListener orientationListener;
	/**
	 * Last orientation this screen applied: -1 before any, then 0 portrait, 1 landscape, 2 reverse
	 * landscape, 3 reverse portrait, as assigned in the listener and in handler message 2.
	 */
	int lastOrientation = -1;
	private int unusedIndex = 0;
	boolean isSinglePicture = false;
	/**
	 * Static alias of ownHandler so outside code can post messages; onDestroy nulls it only while
	 * it still points at this instance's handler.
	 */
	public static Handler messageHandler;
	private Handler ownHandler;
	ContentDialog loadingDialog;

	/**
	 * Fills pictureFiles with the image files in the same directory as path, without sorting them,
	 * and points currentIndex at path's own entry. When path does not exist, the list stays empty
	 * and currentIndex keeps its old value.
	 */
	public void loadPicturesFromFolder(String path) {
		pictureFiles = new ArrayList<File>();
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.getParentFile().listFiles();
			for (int i = 0; i < files.length; i++) {
				File item = files[i];
				// The text after the last dot, lowercased; a name with no dot yields the whole
				// name, e.g. "README" gives "readme", which then fails both checks.
				String fileNameOfLowcase = item.getName().substring(item.getName().lastIndexOf(".") + 1, item.getName().length()).toLowerCase();
				// String.replace removes every occurrence of the suffix, not just the last one.
				// Example: "photo.JPG.tmp" gives suffix "tmp" and base "photo.JPG", whose own
				// suffix "jpg" then passes the second check.
				String fileName = item.getName().replace("." + fileNameOfLowcase, "");
				if (fileNameOfLowcase.equals("jpg") || fileNameOfLowcase.equals("gif") || fileNameOfLowcase.equals("png") || fileNameOfLowcase.equals("jpeg") || fileNameOfLowcase.equals("bmp")) {
					pictureFiles.add(item);
				}else {
					// the image extension may be followed by one more suffix
					if (fileName.indexOf(".") >= 0) {
						String fileNameOfRealLowcase = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
						if (fileNameOfRealLowcase.equals("jpg") || fileNameOfRealLowcase.equals("gif") || fileNameOfRealLowcase.equals("png") || fileNameOfRealLowcase.equals("jpeg") || fileNameOfRealLowcase.equals("bmp")) {
							pictureFiles.add(item);
						}
					}
				}
			}
		}
		// Matched by absolute path; if no entry matches, currentIndex is left unchanged.
		for (int i = 0; i < pictureFiles.size(); i++) {
			if (pictureFiles.get(i).getAbsolutePath().equals(file.getAbsolutePath())) {
				currentIndex = i;
				break;
			}
		}
	}


	/**
	 * Builds the folder-browsing pager. The folder is rescanned on every call, so each rebuild
	 * from handler message 1 reopens on the file named in the intent, not on the page last viewed.
	 */
	public void showPictureList() {
		loadPicturesFromFolder(getIntent().getStringExtra("path"));
		viewPager = findViewById(R.id.viewpager1);
		LinearLayout tipsBox = findViewById(R.id.tipsBox);
		// Pages are created on demand. An encrypted file is decrypted once into ".temp_preview"
		// plus its name in the account temp folder and reused on later visits; if decryption
		// throws, the empty view is still added as the page.
		pagerAdapter = new MyPagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removal errors are only logged, so a failed removal does not stop paging.
				Logger.log("devlog", "destroyItem position=" + position + "count=" + container.getChildCount());
				try {
					container.removeView((MyTouchImageView) object);
				} catch (Exception e) {
					Logger.log("devlog", "destroyItem error=" + e.toString() + "  false");
				}

			}

			@Override
			public int getCount() {
				return pictureFiles.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Logger.log("devlog", "instantiateItem=" + position);
				ImageView imageView = new ZoomImageView(ShowPictureActivity.this);
				File tempFile = new File(pictureFiles.get(position).getAbsolutePath());
				if (FileCrypto.isEncryptedFile(tempFile)) {
					String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
					File dir = new File(tempPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					try {
						tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_preview" + tempFile.getName();
						File temp = new File(tempPath);
						if (!temp.exists()) {
							FileCrypto.decryptFile(tempFile, temp);
						}
						imageView.setImageURI(Uri.parse(temp.getAbsolutePath()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					imageView.setImageURI(Uri.parse(pictureFiles.get(position).getAbsolutePath()));
				}
				container.addView(imageView);
				return imageView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page key returned by instantiateItem is the view itself, so identity
				// comparison is enough.
				return view == object;
			}

		};
		// A tap anywhere on the pager behaves like the back key.
		viewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Fires continuously while dragging, so currentIndex follows the visible page
				// before onPageSelected would report it.
				currentIndex = position;
			}

			@Override
			public void onPageSelected(int position) {

			}
		});
		// Called after setAdapter so the requested page is within the adapter's count.
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Same pager as the folder view, but pictureFiles holds only the intent's path, so there is
	 * exactly one page.
	 */
	public void showSinglePicture() {
		String path = getIntent().getStringExtra("path");
		// Clearing first keeps repeated rebuilds from adding the same file again.
		pictureFiles.clear();
		pictureFiles.add(new File(path));
		viewPager = findViewById(R.id.viewpager1);
		LinearLayout tipsBox = findViewById(R.id.tipsBox);
		pagerAdapter = new MyPagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				Logger.log("devlog", "destroyItem position=" + position + "count=" + container.getChildCount());
				try {
					container.removeView((MyTouchImageView) object);
				} catch (Exception e) {
					Logger.log("devlog", "destroyItem error=" + e.toString() + "  false");
				}

			}

			@Override
			public int getCount() {
				return pictureFiles.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Logger.log("devlog", "instantiateItem=" + position);
				ImageView imageView = new ZoomImageView(ShowPictureActivity.this);
				File tempFile = new File(pictureFiles.get(position).getAbsolutePath());
				if (FileCrypto.isEncryptedFile(tempFile)) {
					String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
					File dir = new File(tempPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					try {
						tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_preview" + tempFile.getName();
						File temp = new File(tempPath);
						if (!temp.exists()) {
							FileCrypto.decryptFile(tempFile, temp);
						}
						imageView.setImageURI(Uri.parse(temp.getAbsolutePath()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					imageView.setImageURI(Uri.parse(pictureFiles.get(position).getAbsolutePath()));
				}
				container.addView(imageView);
				return imageView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

		};
		viewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentIndex = position;
			}

			@Override
			public void onPageSelected(int position) {

			}
		});
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Shows one remote image. It is downloaded to a cache file named from the URL's last path
	 * segment, and the download is skipped when that file already exists. Example: ".../img/a.png"
	 * gives tempPath "a.png.data", so savePath ends in "/temp/a.png.data.data".
	 */
	public void showWebImage() {
		String path = getIntent().getStringExtra("path");
		Logger.log("devlog", "initWebViewImage path" + path);
		String tempPath = "";
		try {
            tempPath = path.substring(path.lastIndexOf("/") + 1) + ".data";
        } catch (Exception e) {
        }
        String savePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/" + tempPath + ".data";
		File tempFile = new File(savePath);
		// download the image first unless it is already cached
		if (!tempFile.exists()) {
			// Cancelling the dialog only hides it; the AsyncTask keeps running and onPostExecute
			// still builds the pager.
			loadingDialog = new ContentDialog(ShowPictureActivity.this, R.layout.view_tips_loading2);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.show();
			new AsyncTask<Bitmap, Bitmap, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Bitmap... params) {
					// The download runs inside doInBackground, off the main thread. The listener
					// callbacks are empty, so success is judged afterwards only by whether
					// savePath exists.
					new MyRetrofitUtils.Builder().setSrcUrl(path).setDesFilePath(savePath).create().syncDownFile(new MyRetrofitUtils.DownloadListener() {
						@Override
						public void downProgress(float f) {

						}

						@Override
						public void downFailed() {

						}

						@Override
						public void downSuccess() {

						}
					});
					return null;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					// Dismissed before the existence check so the spinner goes away on failure
					// too.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// With no file at savePath, no adapter is set and the screen stays blank.
					if (!new File(savePath).exists()) {
						return;
					}
					viewPager = findViewById(R.id.viewpager1);
					LinearLayout tipsBox = findViewById(R.id.tipsBox);
					// Single-page adapter over the downloaded file, using the same
					// decrypt-to-preview step as the local modes, with the preview named after the
					// cache file. If building the page throws, a bare ZoomImageView is returned
					// without being added to the container.
					pagerAdapter = new MyPagerAdapter() {

						@Override
						public void destroyItem(ViewGroup container, int position, Object object) {
							Logger.log("devlog", "destroyItem position=" + position + "count=" + container.getChildCount());

						}

						@Override
						public int getCount() {
							return 1;
						}

						@Override
						public Object instantiateItem(ViewGroup container, int position) {
							Logger.log("devlog", "instantiateItem=" + position + "path=" + path);
							try {
								ImageView imageView = new ZoomImageView(ShowPictureActivity.this);
								File tempFile = new File(savePath);
								if (FileCrypto.isEncryptedFile(tempFile)) {
									String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
									File dir = new File(tempPath);
									if (!dir.exists()) {
										dir.mkdirs();
									}
									try {
										tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_preview" + tempFile.getName();
										File temp = new File(tempPath);
										if (!temp.exists()) {
											FileCrypto.decryptFile(tempFile, temp);
										}
										imageView.setImageURI(Uri.parse(temp.getAbsolutePath()));
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									imageView.setImageURI(Uri.parse(savePath));
								}
								container.addView(imageView);
								return imageView;
							} catch (Exception e) {
								Logger.log("devlog", "instantiateItem=" + position + "path=" + path + "e=" + e.toString());
								return new ZoomImageView(ShowPictureActivity.this);
							}
						}

						@Override
						public boolean isViewFromObject(View view, Object object) {
							return view == object;
						}

					};
					viewPager.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();

						}
					});
					viewPager.setAdapter(pagerAdapter);
					viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int position) {

						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {

						}
					});
					// Always page 0, since this adapter reports exactly one page.
					viewPager.setCurrentItem(0);
					super.onPostExecute(result);
				}
			}.execute();
		} else {
			// The cache file already exists, so the pager is built at once on the main thread,
			// with no dialog and no network call.
			viewPager = findViewById(R.id.viewpager1);
			LinearLayout tipsBox = findViewById(R.id.tipsBox);
			pagerAdapter = new MyPagerAdapter() {

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					Logger.log("devlog", "destroyItem position=" + position + "count=" + container.getChildCount());

				}

				@Override
				public int getCount() {
					return 1;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					Logger.log("devlog", "instantiateItem=" + position + "path=" + path);
					try {
						ImageView imageView = new ZoomImageView(ShowPictureActivity.this);
						File tempFile = new File(savePath);
						if (FileCrypto.isEncryptedFile(tempFile)) {
							String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
							File dir = new File(tempPath);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							try {
								tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_preview" + tempFile.getName();
								File temp = new File(tempPath);
								if (!temp.exists()) {
									FileCrypto.decryptFile(tempFile, temp);
								}
								imageView.setImageURI(Uri.parse(temp.getAbsolutePath()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							imageView.setImageURI(Uri.parse(savePath));
						}
						container.addView(imageView);
						return imageView;
					} catch (Exception e) {
						Logger.log("devlog", "instantiateItem=" + position + "path=" + path + "e=" + e.toString());
						return new ZoomImageView(ShowPictureActivity.this);
					}
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

			};
			viewPager.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();

				}
			});
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int position) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {

				}
			});
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onBackPressed() {
		ChatActivity.checkInPending = false;
		System.gc();
		super.onBackPressed();
		if (needAnim) {
			overridePendingTransition(R.anim.my_scale_close_action, R.anim.my_alpha_action);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.mContext = this;
		needAnim = getIntent().getBooleanExtra("isNeedAnim", false);
		setContentView(R.layout.activity_myviewpager_1);
		Logger.log("devlog", "ShowPictureActivity onCreate");
		orientationListener = new ScreenOrientationListener(ShowPictureActivity.this);
		// Read once, so a change to the system auto-rotate setting while this screen is open is
		// not picked up.
		autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		Logger.log("devlog", "autoRotateOn=" + autoRotate);
		if (orientationListener != null) {
			orientationListener.enable();
		}
		// Created in onCreate, so it runs on the main thread's looper. Message 1 rebuilds the
		// pager for the current mode flags and makes it visible again. Message 2 forces portrait
		// when the configuration is not portrait, and hides the pager and queues message 1 after
		// 500 ms if the last applied orientation was not portrait.
		messageHandler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// These flags are set in onWindowFocusChanged; until that first runs they are
					// false, and message 1 takes the folder-list path.
					if (isWebImage) {
						showWebImage();
					} else {
						if (isSinglePicture) {
							showSinglePicture();
						} else {
							showPictureList();
						}
					}
					viewPager.setVisibility(View.VISIBLE);
				} else if (msg.what == 2) {
					int screenOrientation = getResources().getConfiguration().orientation;
					if ((screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						if (lastOrientation != 0 && viewPager != null) {
							Logger.log("devlog2", "SCREEN_ORIENTATION \u7ad6\u5c4f");
							viewPager.setVisibility(View.GONE);
							if (messageHandler != null) {
								messageHandler.sendEmptyMessageDelayed(1, 500);
							}
						}
						// Recorded as portrait even when the pager was null and no rebuild was
						// queued.
						lastOrientation = 0;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onDestroy() {
		if (orientationListener != null) {
			orientationListener.disable();
		}
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
			if (messageHandler == ownHandler) {
				messageHandler = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive) {
			ShowPictureActivity.this.finish();
		}
		if (NoticeSender.noticeHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.noticeHandler.sendMessage(msg);
		}
	}

	/**
	 * Maps raw sensor angles to requested screen orientations and records each change in
	 * lastOrientation.
	 */
	class ScreenOrientationListener extends OrientationEventListener {

		public ScreenOrientationListener(Context context, int rate) {
			super(context, rate);
		}

		public ScreenOrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (!autoRotate) {
				return;
			}
			// do not rotate while one of the main screen's dialogs is showing
			try{
				if (MainActivity.pendingAlerts != null && MainActivity.pendingAlerts.size() > 0 && MainActivity.mainReady != null) {
					if (MainActivity.pendingDialog != null && MainActivity.pendingDialog.isShowing()) {
						return;
					}
				}
			}catch (Exception ex){
			}
			try{
				if (MainActivity.activeAlerts != null && MainActivity.activeAlerts.size() > 0 && MainActivity.mainReady != null) {
					if (MainActivity.activeDialog != null && MainActivity.activeDialog.isShowing()) {
						return;
					}
				}
			}catch (Exception ex){
			}
			try {
				if (MainActivity.pendingReports != null && MainActivity.pendingReports.size() > 0 && MainActivity.mainReady != null) {
					if (MainActivity.pendingReportDialog != null && MainActivity.pendingReportDialog.isShowing()) {
						return;
					}
				}
			} catch (Exception ex) {
			}
			try {
				if (MainActivity.activeReports != null && MainActivity.activeReports.size() > 0 && MainActivity.mainReady != null) {
					if (MainActivity.activeReportDialog != null && MainActivity.activeReportDialog.isShowing()) {
						return;
					}
				}
			} catch (Exception ex) {
			}
			try {
				if (MainActivity.sortableEntries != null && MainActivity.sortableEntries.size() > 0 && MainActivity.mainReady != null) {
					if (MainActivity.sortableEntryDialog != null && MainActivity.sortableEntryDialog.isShowing()) {
						return;
					}
				}
			} catch (Exception ex) {
			}
			try {
				if (BackgroundViewModel.releaseAlertDialog != null && BackgroundViewModel.releaseAlertDialog.isShowing()) {
					return;
				}
			} catch (Exception ex) {
			}
			// The orientation this activity last requested, not the sensor reading; a branch acts
			// only when the sensor range maps to a different one.
			int screenOrientation = getRequestedOrientation();
			Logger.log("devlog2", "SCREEN_ORIENTATION screenOrientation=" + screenOrientation);
			// Example: an angle of 300 skips this branch and enters the landscape branch, requests
			// LANDSCAPE, refreshes the adapter if lastOrientation was not 1, and sets it to 1; a
			// later reading of 290 then does nothing.
			if (((orientation >= 0) && (orientation < 45)) || (orientation > 315)) { // 设置竖屏
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// The adapter is refreshed only when the recorded orientation actually changes
					// and a pager exists, so web-image mode before its download finishes just
					// rotates.
					if (lastOrientation != 0 && viewPager != null) {
						Logger.log("devlog2", "SCREEN_ORIENTATION \u7ad6\u5c4f");
						try {
							if (autoRotate) {
								if (viewPager != null) {
									if (pagerAdapter != null) {
										pagerAdapter.notifyDataSetChanged();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					lastOrientation = 0;
				}
			} else if (((orientation > 225) && (orientation < 315))) { // 设置横屏
				// Angles 226–314.
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					if (lastOrientation != 1 && viewPager != null) {
						Logger.log("devlog2", "SCREEN_ORIENTATION \u6a2a\u5c4f");
						try {
							if (autoRotate) {
								if (viewPager != null) {
									if (pagerAdapter != null) {
										pagerAdapter.notifyDataSetChanged();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					lastOrientation = 1;
				}
			} else if (((orientation > 45) && (orientation < 135))) { // 设置反向横屏
				// Angles 46–134.
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					if (lastOrientation != 2 && viewPager != null) {
						Logger.log("devlog2", "SCREEN_ORIENTATION \u53cd\u5411\u6a2a\u5c4f");
						try {
							if (autoRotate) {
								if (viewPager != null) {
									if (pagerAdapter != null) {
										pagerAdapter.notifyDataSetChanged();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					lastOrientation = 2;
				}
			} else if (((orientation > 135) && (orientation < 225))) { // 设置反向竖屏
				// Angles 136–224.
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					if (lastOrientation != 3 && viewPager != null) {
						Logger.log("devlog2", "SCREEN_ORIENTATION \u53cd\u5411\u7ad6\u5c4f");
						try {
							if (autoRotate) {
								if (viewPager != null) {
									if (pagerAdapter != null) {
										pagerAdapter.notifyDataSetChanged();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					lastOrientation = 3;
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.log("devlog", "onWindowFocusChanged");
		isWebImage = getIntent().getBooleanExtra("isWebImage", false);
		isSinglePicture = getIntent().getBooleanExtra("isShowSinglePic", false);
		if (isWebImage) {
			if (!pictureShown) {
				pictureShown = true;
				showWebImage();
			}
		} else {
			if (isSinglePicture) {
				if (!pictureShown) {
					pictureShown = true;
					showSinglePicture();
				}
			} else {
				if (!pictureShown) {
					pictureShown = true;
					showPictureList();
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
