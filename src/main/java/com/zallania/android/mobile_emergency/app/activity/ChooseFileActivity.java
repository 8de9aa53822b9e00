/*
 * Lets the user pick one audio, video or image file, or any file on external storage, and returns
 * its absolute path to the caller as result code 100 with the extra "filePath". The "chooseType"
 * intent extra picks the mode: 0 audio, 1 video, 2 image, and anything else browses the file
 * system from the SD root. The media modes query MediaStore, group the results by parent folder
 * into static maps and show the folders as a list. Opening a folder goes through the handler's
 * message 2, which shows its files in a list (audio and browse modes) or in a grid sorted newest
 * first (image and video modes). depth counts the levels opened, so back moves up a level or, at
 * depth 0, leaves and clears the shared static state.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.ChooseAudioFileAdapter;
import com.zallania.jalsatec.adapter.ChooseFileGridViewAdapter;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ImageLoadTask;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The handler below is an anonymous inner class of the activity, and this annotation silences the
 * lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class ChooseFileActivity extends BaseActivity {
	ListView listview;
	GridView gridview;
	ChooseFileGridViewAdapter gridViewAdapter;
	ImageView backBtn;
	TextView sendBtn;
	TextView tv_common_title;
	/**
	 * 0 audio, 1 video, 2 image, any other value is the file browser; it is read from the intent
	 * in initViews and must be set before initHandlerAndLoad runs.
	 */
	public int chooseType = 0;
	/**
	 * Public and static so that code outside this class can post messages 1, 2 and 3 to the
	 * current picker; onDestroy sets it to null only while it still points at this instance's
	 * handler.
	 */
	public static Handler messageHandler;
	private Handler ownHandler;
	/**
	 * Number of levels opened below the top folder list; onBackPressed uses it to decide between
	 * going up a level and leaving, and it is the key for scrollStates.
	 */
	int depth = 0;
	String currentPath = "";
	List<File> chooseFiel = new ArrayList<File>();
	/**
	 * Empty string means nothing is selected, and the send button stays disabled while it is
	 * empty.
	 */
	public static String selectedFilePath = "";
	/**
	 * These folder paths are static, so they outlive the activity; if one is non-empty when the
	 * picker opens again, initHandlerAndLoad reopens that folder straight away, and back at depth
	 * 0 resets them.
	 */
	public static String imageFolderPath = "";
	public static String audioFolderPath = "";
	public static String videoFolderPath = "";
	/**
	 * Browse-mode equivalents of the folder paths, so the browser can resume at the last directory
	 * and level.
	 */
	public static String browsePath = "";
	public static int browseDepth = 0;
	/**
	 * Folder paths in the order MediaStore first returned a file from them; these lists give the
	 * order of the top-level folder list.
	 */
	List<String> imageFolder = new ArrayList<String>();
	List<String> audioFolder = new ArrayList<String>();
	List<String> videoFolder = new ArrayList<String>();
	/**
	 * key:Folder, value: images
	 */
	public static TreeMap<String,List<File>> imagesArrayMap = new TreeMap<String,List<File>>();
	/**
	 * Folder path to the files MediaStore returned in it, filled by the load methods and read when
	 * a folder is opened.
	 */
	public static TreeMap<String,List<File>> audioArrayMap = new TreeMap<String,List<File>>();
	public static TreeMap<String,List<File>> videoArrayMap = new TreeMap<String,List<File>>();

	/**
	 * Folder path to the file with the latest lastModified among that folder's images or videos.
	 */
	public static Map<String,File> latestImageMap = new HashMap<String,File>();
	public static Map<String,File> latestVideoMap = new HashMap<String,File>();

	/**
	 * First visible row per level, keyed by depth written as a string, so that back can scroll the
	 * list to where the user left it.
	 */
	Map<String,ScrollState> scrollStates = new HashMap<String,ScrollState>();

	/**
	 * Sets the layout and asks for a media scan of the app's folder on external storage, then runs
	 * initViews, initHandlerAndLoad and setListeners in that order, since the handler and the
	 * loaders use views and chooseType set up by initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.mContext = this;
		setContentView(R.layout.activity_choose_file);
		// The broadcast only asks for a scan; the MediaStore queries below run right after it and
		// do not wait for it.
		Intent mediaIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
		Uri uri = Uri.fromFile(new File(Constants.getSDPath()+"/JalsaTec"));
		mediaIntent.setData(uri);
		sendBroadcast(mediaIntent);
		initViews();
		initHandlerAndLoad();
		setListeners();
	}

	/**
	 * Reads chooseType, finds the views, sets the title for the mode and clears the static maps,
	 * so each picker starts with fresh MediaStore groupings.
	 */
	public void initViews() {
		audioArrayMap.clear();
		chooseType = getIntent().getIntExtra("chooseType", 0);
		listview = (ListView) findViewById(R.id.choose_file_listview);
		gridview = (GridView) findViewById(R.id.gridview);
		backBtn = (ImageView) findViewById(R.id.back_btn);
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		if (chooseType == 0) {
			tv_common_title.setText(R.string.ChooseFileActiivty_str2);
		} else if (chooseType == 1) {
			tv_common_title.setText(R.string.ChooseFileActiivty_str3);
		} else if (chooseType == 2) {
			tv_common_title.setText(R.string.ChooseFileActiivty_str1);
		} else {
			tv_common_title.setText(R.string.ChooseFileActiivty_str4);
		}
		// The selection is reset on each start, but the static folder paths are kept so the last
		// folder can be reopened.
		selectedFilePath = "";
		imagesArrayMap.clear();
		videoArrayMap.clear();
		audioArrayMap.clear();
		
		latestImageMap.clear();
		latestVideoMap.clear();
		
		sendBtn = (TextView) findViewById(R.id.tv_send);
		sendBtn.setText(R.string.Send);
		// The send button stays disabled and grey until a non-empty path arrives through message 1
		// or 3.
		sendBtn.setEnabled(false);
		sendBtn.setVisibility(View.VISIBLE);
		sendBtn.setTextColor(getResources().getColor(R.color.gray));

	}

	/**
	 * Creates the handler, then fills the top-level list for the mode, or posts message 2 to
	 * reopen the folder saved in the static path from an earlier visit.
	 */
	public void initHandlerAndLoad() {
		// The same handler goes into the static field that other code posts to and into the
		// private field onDestroy uses to remove pending messages.
		messageHandler = ownHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Message 1 only refreshes the send button from the current selectedFilePath.
				if (msg.what == 1) {
					if (selectedFilePath.equals("")) {
						sendBtn.setEnabled(false);
						sendBtn.setTextColor(getResources().getColor(R.color.gray));
					} else {
						sendBtn.setEnabled(true);
						sendBtn.setTextColor(getResources().getColor(R.color.blue));
					}
				} else if (msg.what == 2) {
					selectedFilePath = "";
					sendBtn.setEnabled(false);
					sendBtn.setTextColor(getResources().getColor(R.color.gray));
					// Audio files are listed in the order the MediaStore query returned them, with
					// no time sort, and a folder missing from the map shows an empty list.
					if (chooseType == 0) {
						try {
							String folderPath = msg.getData().getString("path");
							audioFolderPath = folderPath;
							List<File> audioChooseList = audioArrayMap.get(folderPath);
							if (audioChooseList == null) {
								audioChooseList = new ArrayList<File>();
							}
							ChooseAudioFileAdapter audioFileChooseAdapter = new ChooseAudioFileAdapter(
									ChooseFileActivity.this, audioChooseList,
									chooseType);
							listview.setAdapter(audioFileChooseAdapter);
							listview.setVisibility(View.VISIBLE);
							depth++;
						} catch (Exception e) {
						}
					}
					// This chain is separate from the audio branch above; the last test,
					// chooseType != 0, keeps audio mode from also running the browse code.
					if (chooseType == 1) {
						String folderPath = msg.getData().getString("path");
						videoFolderPath = folderPath;
						List<File> videoChooseList = videoArrayMap.get(folderPath);
						if (videoChooseList == null) {
							videoChooseList = new ArrayList<File>();
						}
						gridview.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						try {
							// Sorts in place the list held in the static map, so the map keeps the
							// newest-first order too.
							sortFilesByModifiedTime(videoChooseList, videoChooseList.size());
						} catch (Exception e) {}
						gridViewAdapter = new ChooseFileGridViewAdapter(
								ChooseFileActivity.this, videoChooseList);
						gridview.setAdapter(gridViewAdapter);
						depth++;
					} else if (chooseType == 2) {
						gridview.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						String folderPath = msg.getData().getString("path");
						imageFolderPath = folderPath;
						List<File> imageChooseList = imagesArrayMap.get(folderPath);
						if (imageChooseList == null) {
							imageChooseList = new ArrayList<File>();
						}
						try {
							sortFilesByModifiedTime(imageChooseList, imageChooseList.size());
						} catch (Exception e) {}
						 gridViewAdapter = new ChooseFileGridViewAdapter(
						 ChooseFileActivity.this, imageChooseList);
						 gridview.setAdapter(gridViewAdapter);
						 depth++;
					} else if (chooseType != 0) {
						try {
							String CurrentPath = msg.getData().getString("path");
							currentPath = CurrentPath;
							browsePath = CurrentPath;
							browseDepth++;
							File file = new File(CurrentPath);
							List<File> browseList = new ArrayList<File>();
							try {
								// listFiles returns null for an unreadable path, and the
								// NullPointerException from the loop is caught, so the list is
								// then empty.
								File[] fileList = file.listFiles();
								for (int i = 0; i < fileList.length; i++) {
									String name = fileList[i].getName();
									// hidden entries (leading dot) are skipped
									boolean begin_dot = false;
									try {
										if (name.indexOf(".") == 0) {
											begin_dot = true;
										}
									} catch (Exception ee) {
									}
									// A directory is listed only if it has entries. An unreadable
									// directory is skipped and the remaining entries are still
									// listed.
									if (fileList[i].isDirectory() && hasEntries(fileList[i])
											&& !begin_dot) {
										browseList.add(fileList[i]);
									}else if (fileList[i].isFile()) {
										if (!begin_dot) {
											browseList.add(fileList[i]);
										}
									}
								}
							} catch (Exception e) {
							}
							try {
								sortFilesByModifiedTime(browseList, browseList.size());
							} catch (Exception e) {}
							ChooseAudioFileAdapter browseChooseAdapter = new ChooseAudioFileAdapter(
									ChooseFileActivity.this, browseList,
									chooseType);
							listview.setAdapter(browseChooseAdapter);
							listview.setVisibility(View.VISIBLE);
							depth++;
						} catch (Exception e) {
						}
					}
				} else if (msg.what == 3) {
					// Message 3 carries the chosen file; a missing "path" extra is treated as no
					// selection.
					selectedFilePath = msg.getData().getString("path");
					Logger.log("devuser", "chooseFilePath3="+selectedFilePath);
					if (selectedFilePath == null) {
						selectedFilePath = "";
					}
					if (selectedFilePath.equals("")) {
						sendBtn.setEnabled(false);
						sendBtn.setTextColor(getResources().getColor(R.color.gray));
					} else {
						sendBtn.setEnabled(true);
						sendBtn.setTextColor(getResources().getColor(R.color.blue));
					}
				}
				super.handleMessage(msg);
			};
		};
		// The first visit shows the folder list; if a folder path is still saved from an earlier
		// picker, message 2 is posted instead, and the handler swaps in that folder's contents and
		// raises depth to 1.
		if (chooseType == 2) {		//IMAGE
			gridview.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			loadImageFolders();
			List<File> imageFolderList = new ArrayList<File>();
			for (int i = 0; i < imageFolder.size(); i++) {
				imageFolderList.add(new File(imageFolder.get(i)));
			}
			String folderPath = imageFolderPath;
			if (folderPath != null && !folderPath.equals("")) {
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putString("path", imageFolderPath);
				if (messageHandler != null) {
					messageHandler.sendMessage(msg);
				}
			} else {
				ChooseAudioFileAdapter imageFolderAdapter = new ChooseAudioFileAdapter(
						ChooseFileActivity.this, imageFolderList, chooseType);
				listview.setAdapter(imageFolderAdapter);
			}
			listview.setVisibility(View.VISIBLE);
		} else if (chooseType == 1) {	//VIDEO
			gridview.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			loadVideoFolders();
			List<File> videoFolderList = new ArrayList<File>();
			for (int i = 0; i < videoFolder.size(); i++) {
				videoFolderList.add(new File(videoFolder.get(i)));
			}
			String folderPath = videoFolderPath;
			if (folderPath != null && !folderPath.equals("")) {
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putString("path", videoFolderPath);
				if (messageHandler != null) {
					messageHandler.sendMessage(msg);
				}
			} else {
				ChooseAudioFileAdapter audioFolderAdapter = new ChooseAudioFileAdapter(
						ChooseFileActivity.this, videoFolderList, chooseType);
				listview.setAdapter(audioFolderAdapter);
			}
			listview.setVisibility(View.VISIBLE);
		} else if (chooseType == 0) {	//AUDIO
			gridview.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			loadAudioFolders();
			List<File> audioFolderList = new ArrayList<File>();
			for (int i = 0; i < audioFolder.size(); i++) {
				audioFolderList.add(new File(audioFolder.get(i)));
			}
			String folderPath = audioFolderPath;
			if (folderPath != null && !folderPath.equals("")) {
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putString("path", audioFolderPath);
				if (messageHandler != null) {
					messageHandler.sendMessage(msg);
				}
			} else {
				ChooseAudioFileAdapter audioFolderAdapter = new ChooseAudioFileAdapter(
						ChooseFileActivity.this, audioFolderList, chooseType);
				listview.setAdapter(audioFolderAdapter);
			}
			listview.setVisibility(View.VISIBLE);
		} else {
			// Browse mode starts from the SD root, with the same filtering as the handler: hidden
			// names are left out, and directories only appear if they have entries.
			gridview.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			File file = new File(Constants.getSDPath());
			List<File> browseList = new ArrayList<File>();

			try {
				File[] fileList = file.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					String name = fileList[i].getName();
					// hidden entries (leading dot) are skipped
					boolean begin_dot = false;
					try {
						if (name.indexOf(".") == 0) {
							begin_dot = true;
						}
					} catch (Exception ee) {
					}
					if (fileList[i].isDirectory() && hasEntries(fileList[i]) && !begin_dot) {
						browseList.add(fileList[i]);
					}else if (fileList[i].isFile()) {
						if (!begin_dot) {
							browseList.add(fileList[i]);
						}
					}
				}
			} catch (Exception e1) {
			}
			String folderPath = browsePath;
			if (folderPath != null && !folderPath.equals("")) {
				// the handler increments both depths again when it reopens the folder
				depth = --browseDepth;
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putString("path", browsePath);
				if (messageHandler != null) {
					messageHandler.sendMessage(msg);
				}
			} else {
				ChooseAudioFileAdapter browseAdapter = new ChooseAudioFileAdapter(
						ChooseFileActivity.this, browseList, chooseType);
				listview.setAdapter(browseAdapter);
			}
			listview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wires list scroll tracking, the back arrow and the send button.
	 */
	public void setListeners() {
		
		listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView parent, int scrollState) {
				// State 0 is the idle state, so one position is stored each time scrolling stops,
				// overwriting the earlier value for the same level.
				if(scrollState == 0) {
					ScrollState state = new ScrollState();
					int firstVisible = listview.getFirstVisiblePosition();
					state.setFirstVisiblePosition(firstVisible);
					scrollStates.put(""+depth, state);
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow goes through onBackPressed, so it steps up a level just like the
				// system back key.
				ChatActivity.checkInPending = false;
				onBackPressed();
			}
		});
		
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens if the selected path no longer exists; otherwise the path is
				// returned with result code 100 and the shared maps are cleared before finishing.
				File selectedFile = new File(selectedFilePath);
				if (selectedFile.exists()) {
					Intent data = new Intent();
					data.putExtra("filePath", selectedFile.getAbsolutePath());
					setResult(100, data);
					imagesArrayMap.clear();
					videoArrayMap.clear();
					audioArrayMap.clear();
					latestImageMap.clear();
					latestVideoMap.clear();
					ChatActivity.checkInPending = false;
					finish();
				}
			}
		});
	}
	
	/**
	 * Estimates the pixel offset of a list. Example: top 0, first visible position 3 and list
	 * height 800 give 0 + 3 × 800 = 2400; a null view gives 0.
	 */
	public int getListScrollOffset(AbsListView absListView) {
	    if(absListView == null)
	        return 0;
	    return -absListView.getTop() + (absListView.getFirstVisiblePosition() * absListView.getHeight());
	}

	/**
	 * 根据文件最后修改时间 倒序排序(时间越晚越排在最前面)
	 */
	public void sortFilesByModifiedTime(List<File> files, int arrLength) {
		// Shell sort, newest first, over the first arrLength items, with gaps halving from
		// arrLength/2 to 1. Example: times [1,3,2,4] go to [2,4,1,3] with gap 2 and to [4,3,2,1]
		// with gap 1. Any exception stops the sort and leaves the list partly sorted.
		try {
			for (int incre = arrLength / 2; incre > 0; incre /= 2) {
				for (int i = 0; i < incre; i++) {
					for (int j = i + incre; j < arrLength; j += incre) {
						if (files.get(j).lastModified() > (files.get(j - incre)).lastModified()) {
							File buf = files.get(j);
							int dex = 0;
							// Shifts older items one gap to the right until it finds an item at
							// least as new as buf, which is then placed in the gap left open.
							for (dex = j - incre; dex >= 0 && (files.get(dex)).lastModified() < buf.lastModified(); dex -= incre) {
								files.set((dex + incre), files.get(dex));
							}
							files.set((dex + incre), buf);
						}
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Groups every external audio file by its parent folder into audioFolder and audioArrayMap;
	 * the cursor is always closed, and an exception partway through keeps the rows read so far.
	 */
	public void loadAudioFolders() {
		audioFolder.clear();
		Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] audioProjection = {MediaStore.Audio.Media.DATA};
		String sortOrder = MediaStore.Audio.Media.DEFAULT_SORT_ORDER;
		
		Cursor cursor = null;
		try {
			cursor = this.getContentResolver().query(audioUri, audioProjection, null, null, sortOrder);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					// A row whose path has no parent folder throws here and ends the loop, and
					// only the rows read before it stay.
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					String path = cursor.getString(columnIndex);
					File file = new File(path);
					String audioFolderPath = file.getParentFile().getAbsolutePath();
					if (!audioFolder.contains(audioFolderPath)) {
						audioFolder.add(audioFolderPath);
					}
					// The first file seen in a folder creates that folder's list; later files add
					// to it in cursor order.
					if (audioArrayMap.get(audioFolderPath) != null) {
						audioArrayMap.get(audioFolderPath).add(file);
					} else {
						audioArrayMap.put(audioFolderPath, new ArrayList<File>());
						audioArrayMap.get(audioFolderPath).add(file);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Same grouping for images, and it also keeps the newest image per folder in latestImageMap;
	 * ordering by bucket display name sets the order of the folder list.
	 */
	public void loadImageFolders() {
		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] imageProjection = {MediaStore.Images.Media.DATA};
		String sortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		
		Cursor cursor = null;
		try {
			cursor = this.getContentResolver().query(imageUri, imageProjection, null, null, sortOrder);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					String path = cursor.getString(columnIndex);
					File file = new File(path);
					String imageFolderPath = file.getParentFile().getAbsolutePath();
					
					// keep the most recently modified image of each folder
					File fileLatest = latestImageMap.get(imageFolderPath);
					if(fileLatest != null) {
						long lastModift = fileLatest.lastModified();
						// A later file replaces the stored one only if it is strictly newer, so
						// when times are equal the first file the cursor returned is kept.
						if(lastModift < file.lastModified()) {
							fileLatest = file;
							latestImageMap.put(imageFolderPath, fileLatest);
						}
					} else {
						fileLatest = file;
						latestImageMap.put(imageFolderPath, fileLatest);
					}
					if (!imageFolder.contains(imageFolderPath)) {
						imageFolder.add(imageFolderPath);
					}
					if (imagesArrayMap.get(imageFolderPath) != null) {
						imagesArrayMap.get(imageFolderPath).add(file);
					} else {
						imagesArrayMap.put(imageFolderPath, new ArrayList<File>());
						imagesArrayMap.get(imageFolderPath).add(file);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Same grouping for videos ordered by title, but only files whose extension is .3gp or .mp4
	 * are kept.
	 */
	public void loadVideoFolders() {
		List<File> videos = new ArrayList<File>();
		Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] videoProjection = {MediaStore.Video.Media.DATA};
		String sortOrder = MediaStore.Video.Media.TITLE;
		
		Cursor cursor = null;
		try {
			cursor = this.getContentResolver().query(videoUri, videoProjection, null, null, sortOrder);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					String path = cursor.getString(columnIndex);
					File file = new File(path);
					Logger.log("devuser", "getVideoFileName="+file.getName());
					String fileUrl = file.getName().toLowerCase();
					// The extension is taken after the last dot of the lower-cased name, so
					// "Clip.MP4" gives ".mp4" and a name with no dot gives "", which is not kept.
					String suffix = fileUrl.lastIndexOf(".") < 0 ? "" : fileUrl.substring(fileUrl.lastIndexOf("."));
					if(suffix == null || suffix.equals(".3gp") || suffix.equals(".mp4")) {
						String videoFolderPath = file.getParentFile().getAbsolutePath();
						if (!videoFolder.contains(videoFolderPath)) {
							videoFolder.add(videoFolderPath);
						}
						File fileLatest = latestVideoMap.get(videoFolderPath);
						if(fileLatest != null) {
							long lastModift = fileLatest.lastModified();
							if(lastModift < file.lastModified()) {
								fileLatest = file;
								latestVideoMap.put(videoFolderPath, fileLatest);
							}
						} else {
							fileLatest = file;
							latestVideoMap.put(videoFolderPath, fileLatest);
						}
						if (videoArrayMap.get(videoFolderPath) != null) {
							videoArrayMap.get(videoFolderPath).add(file);
						} else {
							videoArrayMap.put(videoFolderPath, new ArrayList<File>());
							videoArrayMap.get(videoFolderPath).add(file);
						}
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Above the top level, back shows the parent: the folder list in media modes, the parent
	 * directory in browse mode. At the top level it resets all static paths, maps and the image
	 * cache, then leaves.
	 */
	@Override
	public void onBackPressed() {
		if (depth > 0) {

			if (this.chooseType == 1) {
				gridview.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				
				List<File> videoFolderList = new ArrayList<File>();
				for (int i = 0; i < videoFolder.size(); i++) {
					videoFolderList.add(new File(videoFolder.get(i)));
				}
				ChooseAudioFileAdapter videoFolderAdapter = new ChooseAudioFileAdapter(
						ChooseFileActivity.this, videoFolderList, chooseType);
				listview.setAdapter(videoFolderAdapter);
				listview.setVisibility(View.VISIBLE);
				// Clearing the saved folder path means a picker opened later starts at the folder
				// list instead of this folder.
				depth--;
				videoFolderPath = "";
			} else if (this.chooseType == 2) {
				gridview.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				
				List<File> imageFolderList = new ArrayList<File>();
				for (int i = 0; i < imageFolder.size(); i++) {
					imageFolderList.add(new File(imageFolder.get(i)));
				}
				
				ChooseAudioFileAdapter imageFolderAdapter = new ChooseAudioFileAdapter(
						ChooseFileActivity.this, imageFolderList, chooseType);
				listview.setAdapter(imageFolderAdapter);
				listview.setVisibility(View.VISIBLE);
				depth--;
				imageFolderPath = "";
			} else if (this.chooseType == 0) {
				gridview.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				
				List<File> audioFolderList = new ArrayList<File>();
				for (int i = 0; i < audioFolder.size(); i++) {
					audioFolderList.add(new File(audioFolder.get(i)));
				}
				
				ChooseAudioFileAdapter audioFolderAdapter = new ChooseAudioFileAdapter(
						ChooseFileActivity.this, audioFolderList, chooseType);
				listview.setAdapter(audioFolderAdapter);
				listview.setVisibility(View.VISIBLE);
				depth--;
				audioFolderPath = "";
			} else {
				gridview.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// Browse mode rebuilds the parent listing from disk, without the time sort that
				// message 2 applies.
				currentPath = new File(currentPath).getParentFile()
						.getAbsolutePath();
				browsePath = currentPath;

				File file = new File(currentPath);
				List<File> browseList = new ArrayList<File>();

				try {
					File[] fileList = file.listFiles();

					for (int i = 0; i < fileList.length; i++) {
						String name = fileList[i].getName();
						// hidden entries (leading dot) are skipped
						boolean begin_dot = false;
						try {
							if (name.indexOf(".") == 0) {
								begin_dot = true;
							}
						} catch (Exception ee) {
						}
						if (fileList[i].isDirectory() && hasEntries(fileList[i]) && !begin_dot) {
							browseList.add(fileList[i]);
						}else if (fileList[i].isFile()) {
							if (!begin_dot) {
								browseList.add(fileList[i]);
							}
						}
					}
				} catch (Exception e) {
				}
				ChooseAudioFileAdapter browseAdapter = new ChooseAudioFileAdapter(
						ChooseFileActivity.this, browseList, chooseType);
				listview.setAdapter(browseAdapter);
				listview.setVisibility(View.VISIBLE);
				depth--;
				// browseDepth follows depth, so a reopened picker resumes at the level shown now.
				browseDepth = depth;
			}
			
			/**
			 * ListView滚动回去的位置
			 */
			ScrollState state = scrollStates.get(""+depth);
			// The restored position is the one stored for the level just returned to; a level the
			// user never scrolled keeps the adapter's default position.
			if(state != null) {
				listview.setSelection(state.getFirstVisiblePosition());
			}
		} else {
			// Leaving from the top level clears everything static, so the next picker starts fresh
			// instead of reopening a folder.
			browsePath = "";
			browseDepth = 0;
			audioFolderPath = "";
			imageFolderPath = "";
			videoFolderPath = "";
			imagesArrayMap.clear();
			videoArrayMap.clear();
			audioArrayMap.clear();
			scrollStates.clear();
			ChatActivity.checkInPending = false;
			latestImageMap.clear();
			latestVideoMap.clear();
			
			ImageLoadTask.imageCache.clear();
	        System.gc();
			
			super.onBackPressed();
		}
	}

	/**
	 * Finishes the activity when Constants.isActive is false; otherwise it resets the background
	 * unread count and sends message 5 to NoticeSender's handler, if there is one.
	 */
	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
		if(NoticeSender.handler != null) {
	       Message message = new Message();
	       Constants.backgroundUnReadCount = 0;
	       message.what = 5;
	       NoticeSender.handler.sendMessage(message);
		}
	}

	/**
	 * Drops pending messages so that none reach views that are being destroyed, and clears the
	 * static handler only if it still belongs to this instance, so a newer picker's handler stays
	 * in place.
	 */
	@Override
	protected void onDestroy() {
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
			if (messageHandler == ownHandler) {
				messageHandler = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * True only for a readable directory with at least one entry; listFiles returns null for an
	 * unreadable or non-directory path, and that counts as empty.
	 */
	private static boolean hasEntries(File dir) {
		File[] children = dir.listFiles();
		return children != null && children.length > 0;
	}
	/**
	 * Holds the scroll data stored per level; the shown code only sets and reads
	 * firstVisiblePosition.
	 */
	private class ScrollState {
		private int topOffset = 0;
		private int bottomOffset = 0;
		private int firstVisiblePosition = 0;
		
		public int getFirstVisiblePosition() {
			return firstVisiblePosition;
		}
		public int getTopOffset() {
			return topOffset;
		}
		public int getBottomOffset() {
			return bottomOffset;
		}
		public void setFirstVisiblePosition(int firstVisiblePosition) {
			this.firstVisiblePosition = firstVisiblePosition;
		}
		public void setTopOffset(int topOffset) {
			this.topOffset = topOffset;
		}
		public void setBottomOffset(int bottomOffset) {
			this.bottomOffset = bottomOffset;
		}
	}
}
