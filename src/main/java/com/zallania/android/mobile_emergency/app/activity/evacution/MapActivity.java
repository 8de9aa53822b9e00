/*
 * Displays a map file, either as an image in a zoomable view or, for PDFs and images that fail to
 * load, as a file-info panel with a text action that hands the file to another app. onCreate reads
 * the intent extras and resolves mapFile. That file is the explicit filePath, or a path under the
 * account's organization map folder built from realName. onCreate then calls loadFile, which
 * prefers a decrypted copy named by the map_decrypt_file extra. The lifecycle methods keep the
 * shared Constants state (current context, stopped flag) in step with this screen, and onDestroy
 * deletes the temporary files it was given.
 */
package com.zallania.android.mobile_emergency.app.activity.evacution;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.ZoomImageView;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.sipjni.JniRequestSender;
import logging.Logger;

import java.io.File;

public class MapActivity extends BaseActivity{
	ZoomImageView zoomImageView;
	LinearLayout picView;
	TextView titleView;
	ImageView backButton;
	ImageView openButton;
	String id = "";
	String filePath;
    /**
     * True unless the user left with Back; onStop sets Constants.isStop only while it is true, and
     * onCreate, onRestart and onResume set it back to true.
     */
    boolean notBackNavigated = true;
    File mapFile;
	String realName = "";
	/**
	 * Requested screen rotation in degrees, one of 0, 90, 180 or 270, advanced by the orientation
	 * button.
	 */
	int rotation = 0;
	ImageView orientationButton;
	/**
	 * Last file shown successfully in the zoom view, redrawn by onConfigurationChanged.
	 */
	File currentFile = null;
	/**
	 * Optional decrypted copy named by the map_decrypt_file extra; preferred over mapFile when it
	 * exists, and deleted in onDestroy.
	 */
	File decryptedFile;
	ContentDialog loadingDialog;
	/**
	 * Rounds the factor from calculSampleSize up to a power of two while it is at most 8, and to a
	 * multiple of 8 above that: n = 3 gives 4, n = 5 gives 8, n = 10 gives 16, n = 17 gives 24; a
	 * factor below 1 gives 1.
	 */
	public static int calculPowerOfTwoSampleSize(float srcWidth, float srcHeight, int dstWidth,int dstHeight) {
		int n = calculSampleSize(srcWidth, srcHeight, dstWidth, dstHeight);
		int sampleSize = 1;
		if (n <= 8) {
			while (sampleSize < n) {
				sampleSize <<= 1;
			}
		} else {
			sampleSize = (n + 7) / 8 * 8;
		}
		return sampleSize;
	}

	/**
	 * n is the ceiling of the square root of srcWidth*srcHeight/dstHeight, and m is the smaller of
	 * the two source sides each divided by dstWidth, or 128 when dstWidth is -1. The larger of n
	 * and m wins, except that -1 for both gives 1 and -1 for dstWidth alone gives n. Example:
	 * 4000x3000 with dstHeight 1200000 gives n = ceil(sqrt(10)) = 4, and dstWidth 1000 gives m =
	 * min(4, 3) = 3, so 4 is returned.
	 */
	private static int calculSampleSize(float srcWidth, float srcHeight, int dstWidth, int dstHeight) {
		int n = 1;
		if (dstHeight != -1) {
			n = (int) Math.ceil(Math.sqrt((double) srcWidth * srcHeight / dstHeight));
		}
		int m;
		if (dstWidth == -1) {
			m = 128;
		} else {
			m = (int) Math.min(Math.floor((double) srcWidth / dstWidth),Math.floor((double) srcHeight / dstWidth));
		}
		if (m < n) {
			return n;
		}
		if ((dstHeight == -1) && (dstWidth == -1)) {
			return 1;
		}
		if (dstWidth == -1) {
			return n;
		}
		return m;
	}
	/**
	 * Switches to the info panel, hiding the image area and the toolbar open button, shows the
	 * display name (realName when set) and the file size, and wires the tv_login text as an open
	 * action.
	 */
	public void showFileInfo(File file) {
		RelativeLayout fileView = (RelativeLayout) findViewById(R.id.file_view);
		RelativeLayout errorView = (RelativeLayout) findViewById(R.id.error_view);
		final TextView fileNameView = (TextView) findViewById(R.id.tv_file_name);
		final TextView fileLengthView = (TextView) findViewById(R.id.tv_file_length);
		final TextView tvOpenFile = (TextView) findViewById(R.id.tv_login);
		errorView.setVisibility(View.VISIBLE);
		fileView.setVisibility(View.GONE);
		openButton.setVisibility(View.GONE);
		if (realName == null || realName.equals("")) {
			fileNameView.setText(file.getName());
		} else {
			fileNameView.setText(realName);
		}
		fileLengthView.setText(FileUtils.getFileSize(file.length()));
		tvOpenFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = null;
				File target = null;
				String filePath = null;
				String suffix;
				// Opens the decrypted copy when it still exists, else the given file, through a
				// provider URI; any failure, such as no app able to handle it, is caught and only
				// printed.
				try {
					if (decryptedFile != null && decryptedFile.exists()) {
						target = decryptedFile;
						filePath = target.getAbsolutePath();
						// Replaces the VM policy with one that has no checks before the URI and
						// intent are built.
						StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
						uri = FileUtils.getProviderFileUri(MyApplication.getInstance(), target);
						// The suffix is the text after the last dot, lower-cased; a name without a
						// dot yields the whole name.
						suffix = decryptedFile.getName().substring(decryptedFile.getName().lastIndexOf(".") + 1, decryptedFile.getName().length()).toLowerCase();
					} else {
						target = file;
						filePath = target.getAbsolutePath();
						StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
						uri = FileUtils.getProviderFileUri(MyApplication.getInstance(), target);
						suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
					}
					Intent intentMessage = new Intent(Intent.ACTION_VIEW);
					intentMessage.addCategory(Intent.CATEGORY_DEFAULT);
					intentMessage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intentMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (suffix.equals("pdf")) {
						try{
							OpenFile openFile = new OpenFile();
							Intent newIntent = openFile.getPdfFileIntent(filePath);
							if(newIntent != null){
								startActivity(newIntent);
							}
							Logger.log("lujingang", "open pdf success");
						}catch (Exception e) {
							Logger.log("lujingang", "open pdf failed" + e.toString());
							intentMessage.setDataAndType(uri, "*/*");
							startActivity(intentMessage);
							e.printStackTrace();
						}
					} else {
						intentMessage.setDataAndType(uri, "*/*");
						startActivity(intentMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Each call discards the previous ZoomImageView and adds a fresh one, so repeated calls such
	 * as on rotation never stack views in picView. currentFile is set only after the view is
	 * added; if anything throws, the info panel is shown instead.
	 */
	public void showImage(File file) {
		if (picView == null) {
			picView = (LinearLayout) findViewById(R.id.pic_view);
		}
		try {
			if (zoomImageView != null) {
				picView.removeView(zoomImageView);
				zoomImageView = null;
			}
			zoomImageView = new ZoomImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			zoomImageView.setLayoutParams(lp);
			// The URI is the bare absolute path, with no scheme.
			zoomImageView.setImageURI(Uri.parse(file.getAbsolutePath()));
			picView.addView(zoomImageView);
			currentFile = file;
		} catch (Exception e) {
			showFileInfo(file);
			e.printStackTrace();
		}
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.tv_common_title);
		titleView.setText(R.string.map_activity_str2);
		backButton = (ImageView) findViewById(R.id.back_btn);
		openButton = (ImageView) findViewById(R.id.iv_update);
		openButton.setVisibility(View.VISIBLE);
		openButton.setImageResource(R.mipmap.open_map_file_icon);
		openButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					File file = null;
					if (decryptedFile != null && decryptedFile.exists()) {
						file = decryptedFile;
					}else {
						file = mapFile;
					}

						Uri apkUri = null;

						StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
						apkUri = FileUtils.getProviderFileUri(MyApplication.getInstance(), file);

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.setDataAndType(apkUri, "image/*");
						startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Without a filePath extra, a map_decrypt_file extra takes priority: its name becomes
	 * realName, a .pdf goes to the info panel and anything else is shown as an image, and mapFile
	 * is used only when that copy does not exist. With a filePath, mapFile is shown as an image if
	 * it exists.
	 */
	public void loadFile() {
		if (filePath == null||filePath.equals("")) {

			String decryptedPath = getIntent().getStringExtra("map_decrypt_file");
			if(decryptedPath!=null&&!decryptedPath.equals("")){
				decryptedFile = new File(decryptedPath);
				realName = decryptedFile.getName();
			}
			if (decryptedFile!=null&&decryptedFile.exists()) {
				if (decryptedFile.getName().substring(decryptedFile.getName().lastIndexOf(".") + 1, decryptedFile.getName().length()).toLowerCase().equals("pdf")) {
					showFileInfo(decryptedFile);
				} else {
					showImage(decryptedFile);
				}
			} else if (mapFile.exists()) {
				showImage(mapFile);
			}
		} else {
			if (mapFile.exists()) {
				showImage(mapFile);
			}
		}
	}


	@Override
	public void onBackPressed() {
		// Marks the exit as a back navigation so onStop leaves Constants.isStop unchanged.
		notBackNavigated = false;
		super.onBackPressed();

	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		Logger.log("TAG", "onConfigurationChanged");
		// Rebuilds the zoom view for the new configuration, only if a file was shown and still
		// exists.
		if (currentFile != null && currentFile.exists()) {
			showImage(currentFile);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.map_activity);
		// Publishes this activity as the shared current context and clears the stopped flag;
		// onRestart and onResume repeat this.
		Constants.mContext = this;
		Constants.isStop = false;
		JniRequestSender.sharedText = "MapActivity";
		notBackNavigated = true;
		realName = getIntent().getStringExtra("realName");
		filePath = getIntent().getStringExtra("filePath");
		initViews();
		id = getIntent().getStringExtra("id");
		loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		// Without an explicit path, the map is looked up in the account's organization map folder
		// under realName.
		if (filePath == null|| filePath.equals("")) {
			mapFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/" + realName);

		} else {
			mapFile = new File(filePath);
		}
		// A missing or empty file only shows a toast, and no map view is built.
		if (mapFile.exists() && mapFile.length() > 0) {
			loadFile();
		} else {
			Toast.makeText(MapActivity.this, R.string.emergency_str58, Toast.LENGTH_SHORT).show();
		}
		orientationButton = (ImageView) findViewById(R.id.iv_change_orientation);
		orientationButton.setOnClickListener(new OnClickListener() {
			@Override
			 public void onClick(android.view.View v) {
			    // Cycles 0, 90, 180, 270 and back to 0: from 270 the sum is 360, which is reset to
			    // 0. Each value maps in order to portrait, landscape, reverse portrait and reverse
			    // landscape.
			    if (rotation <= 270) {
				    rotation = rotation + 90;
				} else {
					rotation = 90;
				}
				if (rotation == 360) {
					rotation = 0;
				}
			    if (rotation == 0) {
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (rotation == 90) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (rotation == 180) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else if (rotation == 270) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
		});
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		try {
			// The decrypted copy is always deleted, but mapFile only when it came from the
			// filePath extra, so the stored organization map file is kept.
			if (decryptedFile != null) {
				decryptedFile.delete();
			}

			if (filePath != null && !filePath.equals("")) {
				if (mapFile != null) {
					mapFile.delete();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		notBackNavigated = true;
		Constants.mContext = this;
		Constants.isStop = false;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.isStop = false;
		Constants.mContext = this;
    	notBackNavigated = true;
		// Sends message 16 to the shared dialog handler after one second.
		if (BackgroundViewModel.dialogHandler != null) {
			BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
		}
		super.onResume();
		
        // Closes the screen right after resuming when Constants.isActive is false.
        if (!Constants.isActive) {
            finish();
        }
		if (NoticeSender.handler != null){
			// Resets the background unread count and notifies the notice handler with message 5.
			Message backMsg = new Message();
			Constants.backgroundUnReadCount = 0;
			backMsg.what = 5;
			NoticeSender.handler.sendMessage(backMsg);
		}
	}

	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// isStop is set only when the activity leaves by some route other than Back.
		if (notBackNavigated){
			Constants.isStop = true;
		}
		super.onStop();
	}

}
