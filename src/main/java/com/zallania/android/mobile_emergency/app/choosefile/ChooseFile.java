/*
 * Shows a dialog that cannot be cancelled and lets the user pick one file, either by walking the
 * directory tree under Constants.getSDPath() or by browsing audio, video or image folders. show2
 * sets the mode, then sizes and shows the dialog. initData builds the Handler and shows either a
 * type menu or the first listing, and refreshList fills the ListView through ChooseFileAdapter. A
 * tap on an item either opens a folder or ends the dialog with onFileSelected, and the back button
 * climbs up a level or returns to the type menu. Without Constants.isChromeBook, media modes list
 * folders gathered from MediaStore into the three folder maps; with it they list the file system
 * filtered by extension, and every listing is sorted by timeComparator.
 */
package com.zallania.android.mobile_emergency.app.choosefile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.entity.ParamRecord;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.adapter.FileListAdapter;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ImageLoadTask;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

public class ChooseFile {
	private static final String TAG = "ChooseFile";
	private Context context;
	/**
	 * Static, so the current folder is shared by every ChooseFile instance; show2 resets it to
	 * sdCardDir through initData.
	 */
	private static File currentDir;
	/**
	 * Static like currentDir; holds the path text that pathView shows in all-files mode.
	 */
	private static String currentPath;
	Dialog dialog ;
	/**
	 * Storage root from Constants.getSDPath(). It stays null until show2 finds external storage
	 * mounted, and back navigation compares it with currentDir.
	 */
	File sdCardDir;
	TextView pathView;
	Button backButton ;
	Button closeButton ;
	/**
	 * Last tapped entry. In media modes with Constants.isChromeBook it also serves as the current
	 * folder that the back button climbs from, and while it is null back does nothing there.
	 */
	public File selectedFile;
	ListView listView ;
	// 0 = audio, 1 = video, 2 = picture, 3 = all files
	int fileType = 3;
	/**
	 * Mode passed to show2. Unlike fileType, the type menu does not change it, so back at the root
	 * still knows the dialog started in all-files mode.
	 */
	int initialFileType = 3;
	View contentView ;
	/**
	 * Array behind the current ChooseFileAdapter; taps index it by list position, so it is
	 * reassigned each time a new file adapter is set.
	 */
	File [] files;
	FileSelectListener listener;
	/**
	 * True while the ListView shows typeItems instead of files, which changes how a tap position
	 * is read.
	 */
	boolean inTypeMenu = false;
	/**
	 * The four choices of the type menu; each record's count holds the fileType value, 0 to 3,
	 * that a tap applies.
	 */
	List<ParamRecord> typeItems = new ArrayList<ParamRecord>();
	/**
	 * Created in initData; message 1 leaves the type menu and lists files, and message 2 shows the
	 * type menu.
	 */
	Handler handler;
	/**
	 * Time of the last item tap, whether accepted or dropped, used to ignore taps that come within
	 * 500 ms.
	 */
	long lastClickTime = 0;
	/**
	 * Maps each folder's absolute path to the image files MediaStore reported in it;
	 * loadImageFiles fills it and a folder tap reads it. The audio and video maps below work the
	 * same way.
	 */
	TreeMap<String,List<File>> imageFolders = new TreeMap<String,List<File>>();
	TreeMap<String,List<File>> audioFolders = new TreeMap<String,List<File>>();
	TreeMap<String,List<File>> videoFolders = new TreeMap<String,List<File>>();
	View splitLine;
	
	/**
	 * Callbacks to the owner: onFileSelected receives the absolute path of the tapped file, and
	 * onCancel runs only from the close button, since the dialog cannot be cancelled otherwise.
	 */
	public interface FileSelectListener{
		public void onFileSelected(String file);
		public void onCancel();
	}
	
	/**
	 * Builds the dialog and finds its views without showing anything; show2 must be called to fill
	 * and display it.
	 */
	public ChooseFile(Context context){
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An empty BitmapDrawable replaces the window's default background, so only the inflated
		// layout is drawn.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.choose_file_activity, null);
		dialog.setContentView(contentView);
		// The back key and taps outside do not close the dialog; only the close button or picking
		// a file dismisses it.
		dialog.setCancelable(false);
		
		pathView = (TextView) contentView.findViewById(R.id.current_path);
		listView =  (ListView) contentView.findViewById(R.id.choose_file_listview);
		backButton = (Button) contentView.findViewById(R.id.back_to_up);
		closeButton = (Button) contentView.findViewById(R.id.close_choose_file);
		splitLine = contentView.findViewById(R.id.split_line);
	}
	
	/**
	 * Called from show2 each time the dialog is shown; setting the listeners again replaces the
	 * earlier ones rather than adding to them.
	 */
	private void bindListeners(){
		backButton.setOnClickListener(new ClickListener());
		closeButton.setOnClickListener(new ClickListener());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				long curentTime = System.currentTimeMillis();
				
				// The window slides: after a tap at 1000 ms, taps at 1300 and 1700 ms are both
				// dropped, because each is under 500 ms after the previous one and each resets
				// lastClickTime; a tap at 2300 ms is accepted.
				if(curentTime - lastClickTime < 500){
					lastClickTime = System.currentTimeMillis();
					return;
				}
				lastClickTime = curentTime;
				// In the type menu the position indexes typeItems, so the chosen mode comes from
				// the record's count, and message 1 lists that mode starting from the current
				// folder.
				if(inTypeMenu){
					ParamRecord pc = typeItems.get(position);
					fileType = pc.getCount();
					if(handler != null){
						handler.sendEmptyMessage(1);
					}
					return;
				}
				// Every mode reads the same array. Only in all-files mode is an out-of-range
				// position caught, and then selectedFile keeps its previous value.
				if(fileType == 0){
					selectedFile = files[position];
				}else if(fileType == 1){
					selectedFile = files[position];
				}else if(fileType == 2){
					selectedFile = files[position];
				}else{
					try{
						selectedFile = files[position];
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// A folder opens in place and the dialog stays up; currentDir follows it so that
				// back can tell whether the user is at the root.
				if(selectedFile.isDirectory()){
					currentDir = selectedFile;
					if(fileType == 0){
						// With the flag set, the folder is read from the file system. A file
						// counts only if its lowercase name contains one of the listed extensions
						// anywhere, and every subfolder is kept so the user can go deeper.
						if(Constants.isChromeBook){
							File[] files2 = selectedFile.listFiles();
							List<File> fileList = new ArrayList<File>();
							if(files2 != null){
								for(int a=0;a<files2.length;a++){
									if(files2[a].isFile() && (files2[a].getName().toLowerCase().contains(".mp3")
											|| files2[a].getName().toLowerCase().contains(".wma")
											|| files2[a].getName().toLowerCase().contains(".wav")
											|| files2[a].getName().toLowerCase().contains(".asf")
											|| files2[a].getName().toLowerCase().contains(".aac")
											|| files2[a].getName().toLowerCase().contains(".mp4"))){
										fileList.add(files2[a]);
									}else if(!files2[a].isFile()){
										fileList.add(files2[a]);
									}
								}
							}
							
							// A failure while sorting is swallowed and the list is still shown.
							try{
								Collections.sort(fileList,timeComparator);
							}catch(Exception error){
								
							}
							files = new File[fileList.size()];
							for(int a=0;a<fileList.size();a++){
								files[a] = fileList.get(a);
							}
							
							ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
							listView.setAdapter(cfAdapter);
						}else{
							// Without the flag the folder came from loadAudioFiles, so its entries
							// are the files MediaStore listed there, and a tap on one of them
							// selects it.
							List<File> fileList = audioFolders.get(selectedFile.getAbsolutePath());
							try{
								Collections.sort(fileList,timeComparator);
							}catch(Exception error){
								
							}
							files = new File[fileList.size()];
							for(int a=0;a<fileList.size();a++){
								files[a] = fileList.get(a);
							}
							
							ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
							listView.setAdapter(cfAdapter);
						}
					}else if(fileType == 1){
						// Same steps as the audio branch but with video extensions; the ".rm" test
						// also matches any name containing ".rmvb".
						if(Constants.isChromeBook){
							File[] files2 = selectedFile.listFiles();
							List<File> fileList = new ArrayList<File>();
							if(files2 != null){
								for(int a=0;a<files2.length;a++){
									if(files2[a].isFile() && (files2[a].getName().toLowerCase().contains(".mp4")
											|| files2[a].getName().toLowerCase().contains(".3gp")
											|| files2[a].getName().toLowerCase().contains(".rmvb")
											|| files2[a].getName().toLowerCase().contains(".amv")
											|| files2[a].getName().toLowerCase().contains(".avi")
											|| files2[a].getName().toLowerCase().contains(".wma")
											|| files2[a].getName().toLowerCase().contains(".rm"))){
										fileList.add(files2[a]);
									}else if(!files2[a].isFile()){
										fileList.add(files2[a]);
									}
								}
								
							}
							
							try{
								Collections.sort(fileList,timeComparator);
							}catch(Exception error){
								
							}
							files = new File[fileList.size()];
							for(int a=0;a<fileList.size();a++){
								files[a] = fileList.get(a);
							}
							
							ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
							listView.setAdapter(cfAdapter);
						}else{
							// Entries come from the videoFolders map that loadVideoFiles fills, so
							// only .3gp and .mp4 files appear here.
							List<File> fileList = videoFolders.get(selectedFile.getAbsolutePath());
							try{
								Collections.sort(fileList,timeComparator);
							}catch(Exception error){
								
							}
							files = new File[fileList.size()];
							for(int a=0;a<fileList.size();a++){
								files[a] = fileList.get(a);
							}
							
							ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
							listView.setAdapter(cfAdapter);
						}

					}else if(fileType == 2){
						// Same steps as the audio branch with image extensions.
						if(Constants.isChromeBook){
							File[] files2 = selectedFile.listFiles();
							List<File> fileList = new ArrayList<File>();
							if(files2 != null){
								for(int a=0;a<files2.length;a++){
									if(files2[a].isFile() && (files2[a].getName().toLowerCase().contains(".jpg")
											|| files2[a].getName().toLowerCase().contains(".png")
											|| files2[a].getName().toLowerCase().contains(".bmp")
											|| files2[a].getName().toLowerCase().contains(".jpeg")
											|| files2[a].getName().toLowerCase().contains(".gif"))){
										fileList.add(files2[a]);
									}else if(!files2[a].isFile()){
										fileList.add(files2[a]);
									}
								}
							}
							
							try{
								Collections.sort(fileList,timeComparator);
							}catch(Exception error){
								
							}
							files = new File[fileList.size()];
							for(int a=0;a<fileList.size();a++){
								files[a] = fileList.get(a);
							}
							
							ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
							listView.setAdapter(cfAdapter);
						}else{
							// Entries come from imageFolders, filled by loadImageFiles.
							List<File> fileList = imageFolders.get(selectedFile.getAbsolutePath());
							
							try{
								Collections.sort(fileList,timeComparator);
							}catch(Exception error){
								
							}
							files = new File[fileList.size()];
							for(int a=0;a<fileList.size();a++){
								Logger.log("jdoe","file.time="+fileList.get(a).lastModified()+fileList.get(a).getName());
								files[a] = fileList.get(a);
							}
							
							ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
							listView.setAdapter(cfAdapter);
						}

					}else {
						// In all-files mode the path line is updated too, with the "[%1]"
						// placeholder of emergency_str403 replaced by the new path, and every
						// entry of the folder is listed without filtering.
						currentDir = selectedFile;
						currentPath = currentDir.getPath();
						pathView.setText(context.getResources().getString(R.string.emergency_str403).replace("[%1]",currentPath));
						File[] files2 = currentDir.listFiles();
						List<File> fileList = new ArrayList<File>();
						if(files2 != null){
							for(int a=0;a<files2.length;a++){
								fileList.add(files2[a]);
								
							}
						}

						try{
							Collections.sort(fileList,timeComparator);
						}catch(Exception error){
							
						}
						files = new File[fileList.size()];
						for(int a=0;a<fileList.size();a++){
							Logger.log("jdoe","file.time="+fileList.get(a).lastModified()+fileList.get(a).getName());
							files[a] = fileList.get(a);
						}
						
						ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
						listView.setAdapter(cfAdapter);
					}
					
				}else if(selectedFile.isFile()){
					// Picking a file ends the dialog. The shared ImageLoadTask.imageCache is
					// cleared and the dialog dismissed before the listener is told, and a missing
					// listener only skips the callback.
					if(dialog != null){
						ImageLoadTask.imageCache.clear();
						dialog.dismiss();
					}
					if(listener != null){
						Logger.log(TAG, selectedFile.getAbsolutePath());
						listener.onFileSelected(selectedFile.getAbsolutePath());
					}
				}
			}
		});
	}
	
	/**
	 * Sorts newest first by last-modified time, then by lowercase pinyin of the name when the
	 * times match. Only the sign of the result matters. Example: file1 at 1000 and file2 at 2000
	 * gives Long.compare(2000, 1000) > 0, so 2 is returned and file2 goes first. Any exception is
	 * logged, and proity2 is returned as it stood at that point, which is 0 if it failed before
	 * the first comparison.
	 */
	private static final Comparator<File> timeComparator = new Comparator<File>(){
		@Override
		@SuppressLint("DefaultLocale")
		public int compare(File file1, File file2) {
			// proity2 starts at 0, so equal times with equal names, or an exception before the
			// first comparison, give 0.
			int proity2 = 0;
			try{
				long time1 = file1.lastModified();
				long time2 = file2.lastModified();
				proity2 = Long.compare(time2, time1);
				Logger.log("jdoe", "proity2="+proity2+"time1="+time1);
				if(proity2 != 0){            
					return (proity2 > 0) ? 2 : -1;    
				}else{          

					// Names are compared by their pinyin, trimmed and lowercased. If n1 sorts
					// before n2, compareTo is negative, -2 is returned and file1 goes first, so
					// files with equal times are ordered by ascending name.
					String n1 = PinyinHelper.getPinyin(""+file1.getName()).trim().toLowerCase();
					String n2 = PinyinHelper.getPinyin(""+file2.getName()).trim().toLowerCase();
					proity2 = n1.compareTo(n2);
					if (proity2 != 0) {
						return proity2 > 0 ? 1 : -2;
					}
				}
			} catch (Exception error) {
				Logger.log("jdoe", "Comparator error="+error.toString());
			}
			return proity2;
		}
	};
	
	/**
	 * One instance is attached to each button, and onClick tells them apart by view id.
	 */
	class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Back moves up one level in the current mode; close ends the dialog through onCancel.
			if(v.getId() == R.id.back_to_up){
				// When opened from TipTypeActivity in all-files mode, back at the SD root (in a
				// media mode, at its top list) returns to the type menu instead of leaving the
				// directory tree.
				if(initialFileType == 3 && currentDir.equals(sdCardDir)
						&&	context instanceof TipTypeActivity	){
					if(handler != null){
						handler.sendEmptyMessage(2);
					}
					return;
				}
				// At the root in all-files mode, back shows the emergency_str406 toast and stays
				// where it is.
				if(currentDir.equals(sdCardDir) 
						&&	fileType == 3){
					Toast.makeText(context, context.getResources().getString(R.string.emergency_str406), Toast.LENGTH_LONG).show();
					return;
				}
				// In media modes on Chromebook, step selectedFile (and currentDir) up one folder
				// unless it already is the SD root or has no existing parent. Otherwise reload the
				// top-level folder list from MediaStore, since that mode has only one folder level,
				// and currentDir goes back to the SD root.
				if(fileType == 0){
					if(Constants.isChromeBook){
						// The root is rebuilt from Constants.getSDPath() and matched by absolute
						// path, so reaching the storage root stops further climbing with the same
						// toast.
						File sdCardDir2 = new File(Constants.getSDPath());
						if(selectedFile != null && selectedFile.getAbsolutePath().equals(sdCardDir2.getAbsolutePath())){
							Toast.makeText(context, context.getResources().getString(R.string.emergency_str406), Toast.LENGTH_LONG).show();
							return;
						}
						
						// Nothing happens when no folder has been opened yet or when the parent is
						// missing.
						if(selectedFile == null || selectedFile.getParentFile() == null || !selectedFile.getParentFile().exists()){
							return;
						}
						selectedFile = selectedFile.getParentFile();
						currentDir = selectedFile;
						File[] files2 = selectedFile.listFiles();
						List<File> fileList = new ArrayList<File>();
						if(files2 != null){
							for(int a=0;a<files2.length;a++){
								if(files2[a].isFile() && (files2[a].getName().toLowerCase().contains(".mp3")
										|| files2[a].getName().toLowerCase().contains(".wma")
										|| files2[a].getName().toLowerCase().contains(".wav")
										|| files2[a].getName().toLowerCase().contains(".asf")
										|| files2[a].getName().toLowerCase().contains(".aac")
										|| files2[a].getName().toLowerCase().contains(".mp4"))){
									fileList.add(files2[a]);
								}else if(!files2[a].isFile()){
									fileList.add(files2[a]);
								}
							}
							
						}
						
						try{
							Collections.sort(fileList,timeComparator);
						}catch(Exception error){
							
						}
						files = new File[fileList.size()];
						for(int a=0;a<fileList.size();a++){
							files[a] = fileList.get(a);
						}
						
						ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
						listView.setAdapter(cfAdapter);
					}else{
						// The folder list is rescanned from MediaStore, which also refills
						// audioFolders. currentDir returns to sdCardDir, so the next back press
						// reaches the root checks above.
						files = loadAudioFiles();
						currentDir = sdCardDir;
						List<File> fileList = new ArrayList<File>();
						if(files != null){
							for(int a=0;a<files.length;a++){
								fileList.add(files[a]);
							}
						}
						
						try{
							Collections.sort(fileList,timeComparator);
						}catch(Exception error){
							
						}
						files = new File[fileList.size()];
						for(int a=0;a<fileList.size();a++){
							files[a] = fileList.get(a);
						}
						
						ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
						listView.setAdapter(cfAdapter);
					}

					return;
				}else if(fileType == 1){
					// Same steps as the audio branch, with video extensions and loadVideoFiles.
					if(Constants.isChromeBook){
						File sdCardDir2 = new File(Constants.getSDPath());
						if(selectedFile != null && selectedFile.getAbsolutePath().equals(sdCardDir2.getAbsolutePath())){
							Toast.makeText(context, context.getResources().getString(R.string.emergency_str406), Toast.LENGTH_LONG).show();
							return;
						}
						
						if(selectedFile == null || selectedFile.getParentFile() == null || !selectedFile.getParentFile().exists()){
							return;
						}
						selectedFile = selectedFile.getParentFile();
						currentDir = selectedFile;
						File[] files2 = selectedFile.listFiles();
						List<File> fileList = new ArrayList<File>();
						if(files2 != null){
							for(int a=0;a<files2.length;a++){
								if(files2[a].isFile() && (files2[a].getName().toLowerCase().contains(".mp4")
										|| files2[a].getName().toLowerCase().contains(".3gp")
										|| files2[a].getName().toLowerCase().contains(".rmvb")
										|| files2[a].getName().toLowerCase().contains(".amv")
										|| files2[a].getName().toLowerCase().contains(".avi")
										|| files2[a].getName().toLowerCase().contains(".wma")
										|| files2[a].getName().toLowerCase().contains(".rm"))){
									fileList.add(files2[a]);
								}else if(!files2[a].isFile()){
									fileList.add(files2[a]);
								}
							}
						}
						
						try{
							Collections.sort(fileList,timeComparator);
						}catch(Exception error){
							
						}
						files = new File[fileList.size()];
						for(int a=0;a<fileList.size();a++){
							files[a] = fileList.get(a);
						}
						
						ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
						listView.setAdapter(cfAdapter);
					}else{
						files = loadVideoFiles();
						currentDir = sdCardDir;
						List<File> fileList = new ArrayList<File>();
						if(files != null){
							for(int a=0;a<files.length;a++){
								fileList.add(files[a]);
							}
						}
						
						try{
							Collections.sort(fileList,timeComparator);
						}catch(Exception error){
							
						}
						files = new File[fileList.size()];
						for(int a=0;a<fileList.size();a++){
							files[a] = fileList.get(a);
						}
						
						ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
						listView.setAdapter(cfAdapter);
					}

					return;
				}else if(fileType == 2){
					// Same steps as the audio branch, with image extensions and loadImageFiles.
					if(Constants.isChromeBook){
						File sdCardDir2 = new File(Constants.getSDPath());
						if(selectedFile != null && selectedFile.getAbsolutePath().equals(sdCardDir2.getAbsolutePath())){
							Toast.makeText(context, context.getResources().getString(R.string.emergency_str406), Toast.LENGTH_LONG).show();
							return;
						}
						
						if(selectedFile == null || selectedFile.getParentFile() == null || !selectedFile.getParentFile().exists()){
							return;
						}
						selectedFile = selectedFile.getParentFile();
						currentDir = selectedFile;
						File[] files2 = selectedFile.listFiles();
						List<File> fileList = new ArrayList<File>();
						if(files2 != null){
							for(int a=0;a<files2.length;a++){
								if(files2[a].isFile() && (files2[a].getName().toLowerCase().contains(".jpg")
										|| files2[a].getName().toLowerCase().contains(".png")
										|| files2[a].getName().toLowerCase().contains(".bmp")
										|| files2[a].getName().toLowerCase().contains(".jpeg")
										|| files2[a].getName().toLowerCase().contains(".gif"))){
									fileList.add(files2[a]);
								}else if(!files2[a].isFile()){
									fileList.add(files2[a]);
								}
							}
						}
						
						try{
							Collections.sort(fileList,timeComparator);
						}catch(Exception error){
							
						}
						files = new File[fileList.size()];
						for(int a=0;a<fileList.size();a++){
							files[a] = fileList.get(a);
						}
						
						ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
						listView.setAdapter(cfAdapter);
					}else{
						files = loadImageFiles();
						currentDir = sdCardDir;
						List<File> fileList = new ArrayList<File>();
						if(files != null){
							for(int a=0;a<files.length;a++){
								fileList.add(files[a]);
							}
						}
						try{
							Collections.sort(fileList,timeComparator);
						}catch(Exception error){
							
						}
						files = new File[fileList.size()];
						for(int a=0;a<fileList.size();a++){
							files[a] = fileList.get(a);
						}
						
						ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
						listView.setAdapter(cfAdapter);
					}

					return;
				}else{
					// Climbs one folder; the root check above keeps this from going above
					// sdCardDir as long as navigation began there.
					currentDir = currentDir.getParentFile();
					currentPath = currentDir.getPath();
					pathView.setText(context.getResources().getString(R.string.emergency_str403).replace("[%1]",currentPath));
					File[] files2 = currentDir.listFiles();
					List<File> fileList = new ArrayList<File>();
					if(files2 != null){
						for(int a=0;a<files2.length;a++){
							fileList.add(files2[a]);
						}
					}
					
					try{
						Collections.sort(fileList,timeComparator);
					}catch(Exception error){
						
					}
					files = new File[fileList.size()];
					for(int a=0;a<fileList.size();a++){
						files[a] = fileList.get(a);
					}
					
					ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
					listView.setAdapter(cfAdapter);
				}
			}else if(v.getId() == R.id.close_choose_file){
				ImageLoadTask.imageCache.clear();
				dialog.dismiss();
				if(listener != null){
					listener.onCancel();
				}
			}
		}
		
	}
	
	/**
	 * Entry point: sets both mode fields, then builds and shows the dialog only when external
	 * storage reports MEDIA_MOUNTED. Otherwise it shows the emergency_str399 toast, and the dialog
	 * stays hidden with its listeners unbound. width and height are scaled for the window, so 1080
	 * by 1920 gives 972 by 1536.
	 */
	public void show2(int fileType,int width,int height){
		this.fileType = fileType;
		this.initialFileType = fileType;
		sdCardDir = null;
		String sdCardRoot = Environment.getExternalStorageState();
		
	    // initData must follow the sdCardDir assignment, because it reads that field for the
	    // starting path.
	    if (sdCardRoot.equals(Environment.MEDIA_MOUNTED)){   
	    	
	        sdCardDir = new File(Constants.getSDPath());
	        initData();
	        bindListeners();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Logger.log(TAG, " lp.width:"+lp.width+"; lp.height:"+lp.height);
		    // The int cast truncates, so a width of 1001 gives 900.9, stored as 900.
		    lp.width = (int) (width * 0.9);
		    lp.height = (int) (height * 0.8);
		    window.setAttributes(lp);
			dialog.show();
	    }else {
	    	Toast.makeText(context, context.getResources().getString(R.string.emergency_str399)
	    			, Toast.LENGTH_SHORT).show();
	    }
		
	}
	
	/**
	 * Resets navigation to the root, creates the Handler, then shows either the type menu or the
	 * first listing. pathView stays hidden until refreshList lists all files.
	 */
	private void initData(){
		currentPath = sdCardDir.getPath();
		currentDir = sdCardDir;
		pathView.setText(context.getResources().getString(R.string.emergency_str403).replace("[%1]",currentPath));
		pathView.setVisibility(View.GONE);
		// The no-argument Handler binds to the calling thread's Looper, so show2 has to be called
		// on a thread that has one, such as the main thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Message 1 comes from a menu tap and message 2 from back at the root; the back
				// button and its divider are hidden only while the menu is shown.
				if(msg.what == 1){
					backButton.setVisibility(View.VISIBLE);
					splitLine.setVisibility(View.VISIBLE);
					inTypeMenu = false;
					refreshList();
				}else if(msg.what == 2){
					backButton.setVisibility(View.GONE);
					splitLine.setVisibility(View.GONE);
					inTypeMenu = true;
					// files keeps its old contents while the menu shows; inTypeMenu makes taps
					// read typeItems instead.
					FileListAdapter madapter = new FileListAdapter(context,typeItems);
					listView.setAdapter(madapter);
				}

				super.handleMessage(msg);
			}
			
		};
		// The type menu appears only for fileType 3, or any other value outside 0 to 2, and only
		// when the context is a TipTypeActivity; other callers go straight to refreshList.
		if(fileType != 2 &&
				fileType != 1 &&
				fileType != 0 &&
				context instanceof TipTypeActivity){
			// Cleared first so that showing the dialog again does not append a second set of four
			// entries.
			typeItems.clear();
			inTypeMenu = true;
			ParamRecord pr1 = new ParamRecord();
			pr1.setKey(context.getString(R.string.chooseFile_str1));
			pr1.setCount(0);
			typeItems.add(pr1);

			ParamRecord pr2 = new ParamRecord();
			pr2.setKey(context.getString(R.string.chooseFile_str2));
			pr2.setCount(1);
			typeItems.add(pr2);
			
			ParamRecord pr3 = new ParamRecord();
			pr3.setKey(context.getString(R.string.chooseFile_str3));
			pr3.setCount(2);
			typeItems.add(pr3);
			
			ParamRecord pr4 = new ParamRecord();
			pr4.setKey(context.getString(R.string.chooseFile_str4));
			pr4.setCount(3);
			typeItems.add(pr4);
			
			FileListAdapter madapter = new FileListAdapter(context,typeItems);
			listView.setAdapter(madapter);
			
			// The menu has no level above it, so the back button and its divider stay hidden until
			// a mode is chosen.
			backButton.setVisibility(View.GONE);
			splitLine.setVisibility(View.GONE);
		}else{
			inTypeMenu = false;
			refreshList();
		}
	}
	
	/**
	 * Builds the image folder list: each MediaStore image path is grouped under its parent folder
	 * in imageFolders, and the distinct folders are returned sorted by timeComparator, newest
	 * first. The map and the returned array must be rebuilt together, because a later folder tap
	 * looks up its files by the folder's absolute path.
	 */
	public File[] loadImageFiles(){
		
		imageFolders.clear();
		
		List<String> pathList = new ArrayList<String>();
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
		ContentResolver mContentResolver = context.getContentResolver();
		String[] columns = {
		           MediaStore.Images.Media.DATA
		          };
		
		Cursor cursor = null;
		// A failing query is only printed; cursor stays null and the next block handles that.
		try{
			cursor = mContentResolver.query(mImageUri,   
		                columns,   
		                null,   
		                null,   
		                null);
		}catch(Exception e){
			e.printStackTrace();
		}
		 
		try{  

		    // With a null cursor this call throws, and the catch below turns that into an empty
		    // result. Any exception during the scan also ends the loop, keeping the folders
		    // gathered so far.
		    cursor.moveToFirst();
		    while(!cursor.isAfterLast()){
		        String path = cursor.getString(cursor.getColumnIndexOrThrow( 
	                    MediaStore.Images.Media.DATA));
		        // Rows without a DATA path are skipped.
		        if(path == null){
		        	cursor.moveToNext();
		        	continue;
		        }
		          
		        File file = new File(path);
		        String dir = file.getParentFile().getAbsolutePath();
		        if(imageFolders.get(dir) != null){
		        	imageFolders.get(dir).add(file);
		        }else{
		        	imageFolders.put(dir, new ArrayList<File>());
		        	imageFolders.get(dir).add(file);
		        }

				// Added once per file, so duplicates are expected; the HashSet below removes them
				// and drops their order before the sort.
				pathList.add(dir);
		        
		        cursor.moveToNext();
		    }
		}catch(Exception e){
			e.printStackTrace();
		}finally{  
		    if(cursor != null)
		    	cursor.close();
		}
		
		HashSet<String> pathSet = new HashSet<String>(pathList);
		pathList = new ArrayList<String>(pathSet);
		File[] pathFiles = new File[pathList.size()];
		for(int a=0;a<pathList.size();a++){
			pathFiles[a] = new File(pathList.get(a));
		}
		
		List<File> sortFiles = new ArrayList<File>();
		for(int a=0;a<pathFiles.length;a++){
			sortFiles.add(pathFiles[a]);
		}
		
		// Folders are ordered by their own last-modified time, not by the newest file inside them.
		try{
			Collections.sort(sortFiles,timeComparator);
		}catch(Exception error){
			
		}
		File[] allFiles = new File[sortFiles.size()];
		for(int a=0;a<sortFiles.size();a++){
			allFiles[a] = sortFiles.get(a);
		}
		
		return allFiles;
	}
	
	
	
	/**
	 * Same steps as loadImageFiles for MediaStore video rows. Only files whose extension is .3gp
	 * or .mp4 are grouped, so folders without such a file are left out.
	 */
	public File[] loadVideoFiles(){
		
		videoFolders.clear();
		
		List<String> pathList = new ArrayList<String>();
		
		Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;  
		ContentResolver mContentResolver = context.getContentResolver();
		String[] columns = {
		           MediaStore.Video.Media.DATA
		          };
		
		Cursor cursor = null;
		try{
			cursor = mContentResolver.query(mImageUri,   
			           columns,   
			                null,   
			                null,   
			                null);
		}catch(Exception error){
			error.printStackTrace();
		}
		
		try{  

		    cursor.moveToFirst();
		    while(!cursor.isAfterLast()){
		        String path = cursor.getString(cursor.getColumnIndexOrThrow( 
	                    MediaStore.Video.Media.DATA));
		        if(path == null){
		        	cursor.moveToNext();
		        	continue;
		        }
		          
		        File file = new File(path);
		        String fileName = file.getName().toLowerCase();
		        
	            // Takes the lowercased text from the last dot onward: "Trip.MP4" gives ".mp4" and
	            // is kept, "clip.mkv" gives ".mkv" and is skipped, and a name without a dot gives
	            // "" and is skipped.
	            String ex = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
		        if(ex == null || ex.equals(".3gp") || ex.equals(".mp4")){
		        	String dir = file.getParentFile().getAbsolutePath();
			        if(videoFolders.get(dir) != null){
			        	videoFolders.get(dir).add(file);
			        }else{
			        	videoFolders.put(dir, new ArrayList<File>());
			        	videoFolders.get(dir).add(file);
			        }
			        pathList.add(dir);
		        }
		        cursor.moveToNext();  
		    }
		}catch(Exception error){
			error.printStackTrace();
		}finally{  
		    if(cursor != null)
		    	cursor.close();
		}
		
		HashSet<String> pathSet = new HashSet<String>(pathList);
		pathList = new ArrayList<String>(pathSet);
		File[] pathFiles = new File[pathList.size()];
		for(int a=0;a<pathList.size();a++){
			pathFiles[a] = new File(pathList.get(a));
		}
		
		List<File> sortFiles = new ArrayList<File>();
		for(int a=0;a<pathFiles.length;a++){
			sortFiles.add(pathFiles[a]);
		}
		
		try{
			Collections.sort(sortFiles,timeComparator);
		}catch(Exception error){
			
		}
		File[] allFiles = new File[sortFiles.size()];
		for(int a=0;a<sortFiles.size();a++){
			allFiles[a] = sortFiles.get(a);
		}
		
		return allFiles;
	}
	
	
	/**
	 * Same steps as loadImageFiles for MediaStore audio rows, with no extension filter, filling
	 * audioFolders.
	 */
	public File[] loadAudioFiles(){
		audioFolders.clear();
		
		List<String> pathList = new ArrayList<String>();
		Uri mImageUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;  
		ContentResolver mContentResolver = context.getContentResolver();
		String[] columns = {
		           MediaStore.Audio.Media.DATA
		          };
		
		Cursor cursor = null;
		try{
			cursor = mContentResolver.query(mImageUri,   
		                columns,   
		                null,   
		                null,   
		                null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{  

		    cursor.moveToFirst();
		    while(!cursor.isAfterLast()){
		        String path = cursor.getString(cursor.getColumnIndexOrThrow( 
	                    MediaStore.Audio.Media.DATA));
		        if(path == null){
		        	cursor.moveToNext();
		        	continue;
		        }
		          
		        File file = new File(path);
		          
		        String dir = file.getParentFile().getAbsolutePath();
		        if(audioFolders.get(dir) != null){
		        	audioFolders.get(dir).add(file);
		        }else{
		        	audioFolders.put(dir, new ArrayList<File>());
		        	audioFolders.get(dir).add(file);
		        }
		        pathList.add(dir);
		        cursor.moveToNext();  
		    }
		}catch(Exception e){
			e.printStackTrace();
		}finally{  
		    if(cursor != null)
		    	cursor.close();
		}
		
		HashSet<String> pathSet = new HashSet<String>(pathList);
		pathList = new ArrayList<String>(pathSet);
		File[] pathFiles = new File[pathList.size()];
		for(int a=0;a<pathList.size();a++){
			pathFiles[a] = new File(pathList.get(a));
		}
		
		List<File> sortFiles = new ArrayList<File>();
		for(int a=0;a<pathFiles.length;a++){
			sortFiles.add(pathFiles[a]);
		}
		
		try{
			Collections.sort(sortFiles,timeComparator);
		}catch(Exception error){
			
		}
		File[] allFiles = new File[sortFiles.size()];
		for(int a=0;a<sortFiles.size();a++){
			allFiles[a] = sortFiles.get(a);
		}
		
		return allFiles;
	}

	/**
	 * Redraws the list for fileType. With Constants.isChromeBook, media modes list currentDir
	 * filtered by extension; without it they show the MediaStore folder list whatever currentDir
	 * is. All-files mode lists currentDir unfiltered and makes the path line visible.
	 */
	public void refreshList(){
		if(fileType == 0){
			if(Constants.isChromeBook){
				File[] files2 = currentDir.listFiles();
				List<File> fileList = new ArrayList<File>();
				// A null listFiles result, as for an unreadable folder, leaves the list empty.
				for(int a=0;files2 != null && a<files2.length;a++){
					if(files2[a].isFile() && (files2[a].getName().toLowerCase().contains(".mp3")
							|| files2[a].getName().toLowerCase().contains(".wma")
							|| files2[a].getName().toLowerCase().contains(".wav")
							|| files2[a].getName().toLowerCase().contains(".asf")
							|| files2[a].getName().toLowerCase().contains(".aac"))
							|| files2[a].getName().toLowerCase().contains(".mp4")){
						fileList.add(files2[a]);
					}else if(!files2[a].isFile()){
						fileList.add(files2[a]);
					}
				}
				
				try{
					Collections.sort(fileList,timeComparator);
				}catch(Exception error){
					
				}
				files = new File[fileList.size()];
				for(int a=0;a<fileList.size();a++){
					files[a] = fileList.get(a);
				}
				
				ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
				listView.setAdapter(cfAdapter);
			}else{
				// This shows only the top level, a list of folders; a tap opens each one through
				// the audioFolders map.
				files = loadAudioFiles();
				ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
				listView.setAdapter(cfAdapter);
			}
		}else if(fileType == 1){
			if(Constants.isChromeBook){
				File[] files2 = currentDir.listFiles();
				List<File> fileList = new ArrayList<File>();
				for(int a=0;files2 != null && a<files2.length;a++){
					if(files2[a].isFile() && (files2[a].getName().toLowerCase().contains(".mp4")
							|| files2[a].getName().toLowerCase().contains(".3gp")
							|| files2[a].getName().toLowerCase().contains(".rmvb")
							|| files2[a].getName().toLowerCase().contains(".amv")
							|| files2[a].getName().toLowerCase().contains(".avi")
							|| files2[a].getName().toLowerCase().contains(".wma")
							|| files2[a].getName().toLowerCase().contains(".rm"))){
						fileList.add(files2[a]);
					}else if(!files2[a].isFile()){
						fileList.add(files2[a]);
					}
				}
				
				try{
					Collections.sort(fileList,timeComparator);
				}catch(Exception error){
					
				}
				files = new File[fileList.size()];
				for(int a=0;a<fileList.size();a++){
					files[a] = fileList.get(a);
				}
				
				ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
				listView.setAdapter(cfAdapter);
			}else{
				files = loadVideoFiles();
				ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
				listView.setAdapter(cfAdapter);
			}
		}else if(fileType == 2){
			if(Constants.isChromeBook){
				File[] files2 = currentDir.listFiles();
				List<File> fileList = new ArrayList<File>();
				for(int a=0;files2 != null && a<files2.length;a++){
					if(files2[a].isFile() && (files2[a].getName().toLowerCase().contains(".jpg")
							|| files2[a].getName().toLowerCase().contains(".png")
							|| files2[a].getName().toLowerCase().contains(".bmp")
							|| files2[a].getName().toLowerCase().contains(".jpeg")
							|| files2[a].getName().toLowerCase().contains(".gif"))){
						fileList.add(files2[a]);
					}else if(!files2[a].isFile()){
						fileList.add(files2[a]);
					}
				}
				
				try{
					Collections.sort(fileList,timeComparator);
				}catch(Exception error){
					
				}
				files = new File[fileList.size()];
				for(int a=0;a<fileList.size();a++){
					files[a] = fileList.get(a);
				}
				
				ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
				listView.setAdapter(cfAdapter);
			}else{
				files = loadImageFiles();
				ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
				listView.setAdapter(cfAdapter);
			}
		}else{
			// All-files mode lists every entry of currentDir, files and folders alike, with no
			// extension filter.
			File[] files2 = currentDir.listFiles();
			List<File> fileList = new ArrayList<File>();
			if(files2 != null){
				for(int a=0;a<files2.length;a++){
					fileList.add(files2[a]);
				}
			}
			try{
				Collections.sort(fileList,timeComparator);
			}catch(Exception error){
				
			}
			files = new File[fileList.size()];
			for(int a=0;a<fileList.size();a++){
				files[a] = fileList.get(a);
			}
			
			ChooseFileAdapter cfAdapter = new ChooseFileAdapter(context,files,fileType);
			listView.setAdapter(cfAdapter);
			// The path line is shown only in all-files mode; media modes keep it hidden as
			// initData left it.
			pathView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The listener is read when a tap happens, so it can be set before or after show2; null skips
	 * both callbacks.
	 */
	public void setFileSelectListener(FileSelectListener l){
		listener = l;
	}


}
