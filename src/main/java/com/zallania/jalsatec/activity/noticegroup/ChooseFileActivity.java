/*
 * An Android screen for picking video or picture files found through MediaStore, grouped by folder
 * under two tabs. onCreate reads the pick mode, the file limit and any attachments already chosen
 * from the intent, then requests media permissions and measures the screen to get a grid column
 * count. bindListeners opens the video tab, and loadFileList scans folders on a background
 * AsyncTask and builds a fresh adapter in onPostExecute. The choice lives in public static maps
 * and strings that the adapters also see, so each launch clears them first. The send button
 * returns result code 100, with the path as an extra in single mode.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.entity.ParamRecord;
import com.zallania.jalsatec.adapter.ChooseFileAdapter2;
import com.zallania.jalsatec.adapter.ChooseFilePicAdapter;
import com.zallania.jalsatec.adapter.ImageGridViewAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MenuNode;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tab 1 shows video folders and tab 2 picture folders. chooseType 0 picks one file through
 * selectedPath, and any other value picks many through selectedFiles. Each tab's folder scan is
 * cached in its own field after the first finished load.
 */
public class ChooseFileActivity extends BaseActivity {
    /**
     * Callback type for a chosen file or a cancel; this class only stores an instance through
     * setFileChooseListener.
     */
    public interface OnFileChosenListener {
        void onFileChosen(String filePath);
        void onCancel();
    }


    // 文件列表适配器
    ChooseFileAdapter2 fileAdapter;
    // 图片列表适配器
    ChooseFilePicAdapter picAdapter;
    /**
     * Video folder paths, newest first; stays null until a video scan finishes while tab 1 is
     * still showing, and a non-null value stops later rescans.
     */
    List<String> videoFolderPaths;
    /**
     * Picture folder tree built from picFolderFiles; a non-null value stops later rescans, like
     * videoFolderPaths.
     */
    List<MenuNode> picFolders;
    OnFileChosenListener listener;
    private static final String TAG = "ChooseFile";
    ImageView backButton;

    TextView sendButton;

    ListView fileListView;

    TextView titleView;

    public TextView picTab;

    public TextView videoTab;
    /**
     * typeAll is the type value handed to every ChooseFileAdapter2 built here.
     */
    final int typeNone = 0;
    final int typeAll = 1;
    /**
     * Matches the literal request code 1 passed when permissions are requested and checked in
     * onRequestPermissionsResult.
     */
    final int requestPermissionCode = 1;

    /**
     * Shared with each ChooseFileAdapter2 this screen builds; created empty in onCreate before any
     * adapter exists.
     */
    Map<String, ImageGridViewAdapter> imageAdapters;

    Handler handler;

    /**
     * Number of pictures per grid row, from screen width divided by item width in onCreate; the
     * picture tree splits each folder into rows of this size.
     */
    int columnCount = 0;

    /**
     * 0 means single-file mode and any other value multi-file mode; read from the "chooseType"
     * intent extra.
     */
    int chooseType = 0;

    /**
     * Upper limit on selectedFiles in multi mode; 0 or less turns the check off.
     */
    int maxFiles = 0;

    ContentDialog videoLoadingDialog;

    ContentDialog picLoadingDialog;

    /**
     * 1 for the video tab, 2 for the picture tab; background tasks check it again after scanning
     * so that results for a tab the user has left are thrown away.
     */
    int currentTab = 1;

    /**
     * Count of files that were already chosen when the screen opened in multi mode; once it is
     * non-zero, the send button stays visible even after every file is deselected.
     */
    int selectedCount = 0;
    public File baseDir;

    File sdCardDir;
    private static String rootPath;
    private static File rootDir;

    List<ParamRecord> paramRecords = new ArrayList<ParamRecord>();
    List<ParamRecord> extraParamRecords = new ArrayList<ParamRecord>();


    /**
     * Folder path to the absolute paths of its readable, non-empty pictures; rebuilt by each
     * picture scan, and only folders with a key here reach the returned list.
     */
    TreeMap<String,List<String>> picFolderFiles = new TreeMap<String,List<String>>();
    TreeMap<String,List<String>> videoFolderFiles = new TreeMap<String,List<String>>();

    /**
     * Orders File objects for folder lists: the later lastModified, compared as a number,
     * sorts first (returns 2 or -1). Equal times fall back to the ascending, lower-cased pinyin
     * sort key of the name (1 or -2). Any exception returns 0, so that pair counts as equal.
     */
    private static final Comparator<File> fileByTimeComparator = new Comparator<File>() {

        @SuppressLint("DefaultLocale")
        @Override
        public int compare(File file1, File file2) {
            int proity = 0;
            try {
                long t1 = file1.lastModified();
                long t2 = file2.lastModified();
                int proity2 = Long.compare(t2, t1);

                Logger.log("lujingang", "proity2=" + proity2 + "time1="
                        + t1);
                if (proity2 != 0) {
                    if (proity2 > 0) {
                        proity = 2;
                    } else {
                        proity = -1;
                    }
                } else {
                    String str1 = PinyinHelper.toSortKey("" + file1.getName())
                            .trim().toLowerCase();
                    String str2 = PinyinHelper.toSortKey("" + file2.getName())
                            .trim().toLowerCase();
                    proity = str1.compareTo(str2);

                    if (proity != 0) {
                        if (proity > 0) {
                            proity = 1;
                        } else {
                            proity = -2;
                        }
                    }
                }

            } catch (Exception e) {
                Logger.log("lujingang", "Comparator error=" + e.toString());
            }
            return proity;
        }

    };
    /**
     * Same ordering as fileByTimeComparator, newest first with a pinyin name tie-break, but for
     * path strings; used to sort pictures inside a folder.
     */
    private static final Comparator<String> pathComparator = new Comparator<String>() {

        @SuppressLint("DefaultLocale")
        @Override
        public int compare(String path1, String path2) {
            int proity = 0;
            try {
                File file1 = new File(path1);
                File file2 = new File(path2);
                long t1 = file1.lastModified();
                long t2 = file2.lastModified();
                int proity2 = Long.compare(t2, t1);

                Logger.log("lujingang", "proity2=" + proity2 + "time1="
                        + t1);
                if (proity2 != 0) {
                    if (proity2 > 0) {
                        proity = 2;
                    } else {
                        proity = -1;
                    }
                } else {
                    String str1 = PinyinHelper.toSortKey("" + file1.getName())
                            .trim().toLowerCase();
                    String str2 = PinyinHelper.toSortKey("" + file2.getName())
                            .trim().toLowerCase();
                    proity = str1.compareTo(str2);

                    if (proity != 0) {
                        if (proity > 0) {
                            proity = 1;
                        } else {
                            proity = -2;
                        }
                    }
                }

            } catch (Exception e) {
                Logger.log("lujingang", "Comparator error=" + e.toString());
            }
            return proity;
        }

    };


    /**
     * Raw-typed getter for pathComparator, used when sorting each folder's picture paths.
     */
    static Comparator getPathComparator() {
        return pathComparator;
    }

    /**
     * Static selection state shared with the adapters; these maps outlive the activity, so
     * onCreate clears them on each launch. checkedPaths is passed to the video adapter.
     */
    public static Map<String,String> checkedPaths = new HashMap<String, String>();
    public static Map<String,String> tempPaths = new HashMap<String, String>();
    /**
     * Path chosen in single mode; the send button acts only when it is non-empty and names an
     * existing file.
     */
    public static String selectedPath = "";
    /**
     * Paths chosen in multi mode, with each path as both key and value; its size drives the send
     * button label, for example a label ending in "(3)" for three files.
     */
    public static Map<String,String> selectedFiles = new HashMap<String, String>();

    /**
     * rootPath and rootDir are static, so every instance overwrites them with the current SD path.
     */
    private void initPaths() {
        sdCardDir = new File(Constants.getSDPath());
        rootPath = sdCardDir.getPath();
        rootDir = sdCardDir;

        // The handler only reads msg.what and passes the message to the base class.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                super.handleMessage(msg);
            }

        };
    }

    /**
     * Must run after chooseType and selectedFiles are filled in onCreate, because it reads both to
     * decide how the send button starts.
     */
    private void initViews() {
        sendButton = (TextView) findViewById(R.id.tv_send);

        // In multi mode the button is hidden when nothing was preselected; otherwise it shows the
        // preselected count, and selectedCount keeps that number for the deselect rules below.
        if (chooseType == 1) {
            sendButton.setText(R.string.emergency_str197);
            if (selectedFiles.size() == 0) {
                sendButton.setVisibility(View.GONE);
            } else {
                selectedCount = selectedFiles.size();
                sendButton.setVisibility(View.VISIBLE);

                sendButton.setText(getString(R.string.emergency_str197) + "(" + selectedFiles.size() + ")");
            }
        }

        backButton = (ImageView) findViewById(R.id.back_btn);

        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.ChooseFileActiivty_str4);

        fileListView = (ListView) findViewById(R.id.lv_files);

        videoTab = (TextView) findViewById(R.id.tv_by_type1);
        picTab = (TextView) findViewById(R.id.tv_by_type2);
    }




    /**
     * Each touch that reaches the screen can refresh both adapters. An adapter sets refreshPending
     * when its rows need redrawing, and this method carries out the redraw here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        // On release the adapter's touchActive flag is cleared.
        if (MotionEvent.ACTION_UP == ev.getAction()) {
            Logger.log("lujingang", "main onTouchEvent" + ev.getAction());
            ChooseFileAdapter2.touchActive = false;
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.log("lujingang", "main onTouchEvent" + ev.getAction());
        }

            // This check runs for every touch action, not only down and up; refreshPending is read
            // but not reset here.
            Logger.log("lujingang", "main onTouchEvent isNeedUpdateList" + ChooseFileAdapter2.refreshPending);
            if (ChooseFileAdapter2.refreshPending) {
                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }

                if (picAdapter != null) {
                    picAdapter.notifyDataSetChanged();
                }
            }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * 获取所有包含图片的文件夹
     */
    public List<String> loadPictureDirs() {
        // Scans MediaStore images and groups readable files by parent folder in picFolderFiles. It
        // returns the folders that exist, are readable and hold at least one kept file, newest
        // first. A failed query or a failure partway through the cursor returns whatever was
        // grouped so far.
        picFolderFiles.clear();
        List<String> result = new ArrayList<String>();

        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[] {MediaStore.Images.Media.DATA};

        Cursor cursor = null;
        // 扫描图片
        try {
            // A null cursor or a thrown query leaves cursor null, so the loop below is skipped and
            // the method returns an empty list.
            cursor = this.getContentResolver().query(mImageUri, projection, null, null, null);
        }  catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (cursor != null) {
                // moveToFirst on an empty cursor leaves it after the last row, so the while loop
                // does not run.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String path =
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (path == null) {
                        cursor.moveToNext();
                        continue;
                    }

                    File file = new File(path);

                        // Integer division in whole mebibytes: a file of 9,437,184 bytes gives 9
                        // and is skipped, while 9,000,000 bytes gives 8 and is kept, so only files
                        // of 9 MiB or more are dropped.
                        if ((file.length() / (1024 * 1024)) > 8) {
                            cursor.moveToNext();
                            continue;
                        }

                    // Files are grouped under the absolute path of their parent folder, except for
                    // the JalsaTec rule below.
                    String dir = file.getParentFile().getAbsolutePath();
                    // Every file whose path contains "JalsaTec" is grouped under the single
                    // SD-card JalsaTec folder, so its subfolders collapse into one entry.
                    if (file.getAbsolutePath().contains("JalsaTec")) {
                        dir = Constants.getSDPath() + "/JalsaTec";
                    }

                    // Only real, visible, non-empty, readable files are stored, but the folder is
                    // still added to result below; the final pass drops folders that have no
                    // stored files.
                    if (file.isFile() && !file.isHidden() && file.length() > 0 && file.canRead()) {
                        if (picFolderFiles.get(dir) != null) {
                            picFolderFiles.get(dir).add(file.getAbsolutePath());
                        } else {
                            picFolderFiles.put(dir, new ArrayList<String>());
                            picFolderFiles.get(dir).add(file.getAbsolutePath());
                        }
                    }

                    result.add(dir);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any failure in the loop ends the scan early; the finally block still closes the
            // cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        // 删除重复元素
        HashSet<String> h = new HashSet<String>(result);
        // The HashSet removes duplicate folder entries, one per image row, and loses their order;
        // ordering comes back from the sort below.
        result.clear();
        List<String> paths = new ArrayList<String>(h);
        File[] dirFiles = new File[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            dirFiles[i] = new File(paths.get(i));
        }
        // 过滤掉隐藏、空或不可读的路径
        List<File> fileArray = new ArrayList<File>();
        for (int i = 0; i < dirFiles.length; i++) {
            // A folder is kept only if it exists, is visible, reports a length above zero and can
            // be read.
            if ((dirFiles[i].isDirectory() || dirFiles[i].isFile()) && !dirFiles[i].isHidden() && dirFiles[i].length() > 0 && dirFiles[i].canRead()) {
                fileArray.add(dirFiles[i]);
            }
        }



        try {
            // Sorts folders newest first by lastModified; a thrown exception leaves the list in
            // whatever order it is in.
            Collections.sort(fileArray, fileByTimeComparator);
        } catch (Exception e) {
        }

        // Keeps only folders whose absolute path is a key in picFolderFiles, so folders whose
        // files all failed the checks are dropped.
        for (int i = 0; i < fileArray.size(); i++) {
            if (picFolderFiles.get(fileArray.get(i).getAbsolutePath()) != null) {
                result.add(fileArray.get(i).getAbsolutePath());
            }
        }

        return result;
    }

    /**
     * 获取所有包含视频的文件夹
     */
    public List<String> loadVideoDirs() {
        // Same scan as loadPictureDirs, but over MediaStore video rows into videoFolderFiles, with
        // the same size limit and JalsaTec grouping.
        videoFolderFiles.clear();
        List<String> result = new ArrayList<String>();

        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // The images DATA constant comes from MediaStore.MediaColumns, which video rows share, so
        // it names the same path column here.
        String[] projection = new String[] {MediaStore.Images.Media.DATA};

        Cursor cursor = null;
        // 扫描视频
        try {
            cursor = this.getContentResolver().query(mImageUri, projection, null, null, null);
        }  catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String path =
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (path == null) {
                        cursor.moveToNext();
                        continue;
                    }

                    File file = new File(path);

                    // As for pictures, videos of 9 MiB or more, counted in whole mebibytes, are
                    // skipped.
                    if ((file.length() / (1024 * 1024)) > 8) {
                        cursor.moveToNext();
                        continue;
                    }

                    String dir = file.getParentFile().getAbsolutePath();
                    // Videos under any "JalsaTec" path are grouped into one folder, as for
                    // pictures.
                    if (file.getAbsolutePath().contains("JalsaTec")) {
                        dir = Constants.getSDPath() + "/JalsaTec";
                    }

                    // Only real, visible, non-empty, readable videos are stored per folder;
                    // folders added to result without any stored file are dropped after sorting.
                    if (file.isFile() && !file.isHidden() && file.length() > 0 && file.canRead()) {
                        if (videoFolderFiles.get(dir) != null) {
                            videoFolderFiles.get(dir).add(file.getAbsolutePath());
                        } else {
                            videoFolderFiles.put(dir, new ArrayList<String>());
                            videoFolderFiles.get(dir).add(file.getAbsolutePath());
                        }
                    }

                    result.add(dir);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        // 删除重复元素
        HashSet<String> h = new HashSet<String>(result);
        result.clear();
        List<String> paths = new ArrayList<String>(h);
        File[] dirFiles = new File[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            dirFiles[i] = new File(paths.get(i));
        }
        // 过滤掉隐藏、空或不可读的路径
        List<File> fileArray = new ArrayList<File>();
        for (int i = 0; i < dirFiles.length; i++) {
            if ((dirFiles[i].isDirectory() || dirFiles[i].isFile()) && !dirFiles[i].isHidden() && dirFiles[i].length() > 0 && dirFiles[i].canRead()) {
                fileArray.add(dirFiles[i]);
            }
        }



        try {
            Collections.sort(fileArray, fileByTimeComparator);
        } catch (Exception e) {
        }

        // The returned list keeps the newest-first folder order and only folders that have videos
        // in videoFolderFiles.
        for (int i = 0; i < fileArray.size(); i++) {
            if (videoFolderFiles.get(fileArray.get(i).getAbsolutePath()) != null) {
                result.add(fileArray.get(i).getAbsolutePath());
            }
        }

        return result;
    }

    /**
     * Shows the tab chosen by currentTab. A loading dialog opens at once, an existing adapter (or
     * a new one on the cached or empty list) is attached, and an AsyncTask scans only if that tab
     * has no cached result. onPostExecute closes the dialog and builds a new adapter from the
     * cache. The folder scans run off the main thread, and views are touched only in
     * onPostExecute.
     */
    public void loadFileList() {


        if (currentTab == 1) {
            videoLoadingDialog = new ContentDialog(ChooseFileActivity.this,R.layout.view_tips_loading2) ;
            videoLoadingDialog.setCancelable(true);
            videoLoadingDialog.setCanceledOnTouchOutside(true);
            videoLoadingDialog.show();

            // Reusing the adapter keeps the old list visible while the task below runs; the first
            // time, the adapter starts on videoFolderPaths, which may still be null.
            if (fileAdapter != null) {
                fileListView.setAdapter(fileAdapter);
            } else {
                // Multi-mode deselect: with nothing left chosen, the button hides only if no files
                // were preselected; otherwise it shows the bare label, so an emptied preselection
                // can still be sent.
                fileAdapter = new ChooseFileAdapter2(imageAdapters, typeAll, ChooseFileActivity.this, videoFolderPaths, this.chooseType, videoFolderFiles, checkedPaths,
                        new ChooseFileAdapter2.OnFileSelectListener() {
                            @Override
                            public void onFileSelected(String filePath) {
                                // 用户选择了某个文件
                                if (sendButton != null) {
                                    sendButton.setVisibility(View.VISIBLE);

                                    if (chooseType == 1) {
                                        sendButton.setText(getString(R.string.emergency_str197) + "(" + selectedFiles.size() + ")");
                                    }
                                }



                            }

                            @Override
                            public void onFileDeselected(String filePath) {
                                // 用户取消选择某个文件
                                if (chooseType == 0) {
                                    if (sendButton != null)
                                        sendButton.setVisibility(View.GONE);
                                } else {
                                    // Example: two files were preselected (selectedCount 2) and
                                    // the user clears both, so the button stays with the plain
                                    // label; with selectedCount 0 it would hide.
                                    if (selectedFiles.size() == 0) {
                                        if (selectedCount == 0) {
                                            sendButton.setVisibility(View.GONE);
                                        } else {
                                            sendButton.setText(getString(R.string.emergency_str197));
                                        }
                                    } else {
                                        sendButton.setVisibility(View.VISIBLE);
                                        sendButton.setText(getString(R.string.emergency_str197) + "(" + selectedFiles.size() + ")");
                                    }
                                }
                            }
                        }
                );
                fileListView.setAdapter(fileAdapter);
            }

            // Scans only while the video tab is showing and no cached list exists; otherwise it
            // returns an empty list and onPostExecute rebuilds the adapter from the cache.
            new AsyncTask<List<String>, Void, List<String> >(){

                @Override
                protected List<String> doInBackground(List<String>... params) {
                    //开始执行线程,我们可以把费时逻辑放在这里
                    if (currentTab == 1) {
                        // videoFolderPaths is read on the background thread; once it is set, later
                        // visits skip the MediaStore query.
                        if (videoFolderPaths == null) {
                            List<String> tempResult = loadVideoDirs();

                            // If the user switched to the picture tab during the scan, the result
                            // is discarded, videoFolderPaths stays null and the next visit scans
                            // again.
                            if (currentTab == 1) {
                                return tempResult;
                            }
                        }
                    }


                    // An empty list also reaches onPostExecute when the cache already exists; that
                    // empty list is never stored because the cache is not null.
                    return new ArrayList<String>();
                }

                @Override
                protected void onPostExecute(List<String> resultList) {
                    // Closes the dialog of whichever tab is showing now, which may not be the tab
                    // that started this task.
                    if (currentTab == 1) {
                        if (videoLoadingDialog != null && videoLoadingDialog.isShowing()){
                            videoLoadingDialog.dismiss();
                        }
                    } else {
                        if (picLoadingDialog != null && picLoadingDialog.isShowing()){
                            picLoadingDialog.dismiss();
                        }
                    }

                    if (currentTab == 1) {
                        if (resultList != null) {
                            // Only the first result fills the cache, and each later pass builds
                            // the adapter from the cached list.
                            if (videoFolderPaths == null) {
                                videoFolderPaths = new ArrayList<String>();
                                videoFolderPaths.addAll(resultList);
                            }
                            // A new adapter is built on every finished pass, even a cached one,
                            // and replaces the one attached before the task ran.
                            fileAdapter = new ChooseFileAdapter2(imageAdapters, typeAll, ChooseFileActivity.this, videoFolderPaths, chooseType, videoFolderFiles, checkedPaths,
                                    new ChooseFileAdapter2.OnFileSelectListener() {
                                        @Override
                                        public void onFileSelected(String filePath) {
                                            // 用户选择了某个文件
                                            if (sendButton != null) {
                                                sendButton.setVisibility(View.VISIBLE);

                                                if (chooseType == 1) {
                                                    sendButton.setText(getString(R.string.emergency_str197) + "(" + selectedFiles.size() + ")");
                                                }
                                            }



                                        }

                                        @Override
                                        public void onFileDeselected(String filePath) {
                                            // 用户取消选择某个文件
                                            if (chooseType == 0) {
                                                if (sendButton != null)
                                                    sendButton.setVisibility(View.GONE);
                                            } else {
                                                if (selectedFiles.size() == 0) {
                                                    if (selectedCount == 0) {
                                                        sendButton.setVisibility(View.GONE);
                                                    } else {
                                                        sendButton.setText(getString(R.string.emergency_str197));
                                                    }
                                                } else {
                                                    sendButton.setVisibility(View.VISIBLE);
                                                    sendButton.setText(getString(R.string.emergency_str197) + "(" + selectedFiles.size() + ")");
                                                }
                                            }
                                        }
                                    }
                            );
                            fileListView.setAdapter(fileAdapter);
                        }
                    }

                    super.onPostExecute(resultList);
                }
            }.execute();
        } else {
            picLoadingDialog = new ContentDialog(ChooseFileActivity.this,R.layout.view_tips_loading2) ;
            picLoadingDialog.setCancelable(true);
            picLoadingDialog.setCanceledOnTouchOutside(true);
            picLoadingDialog.show();

            if (picAdapter != null) {
                fileListView.setAdapter(picAdapter);
            } else {
                // The first picture adapter starts on an empty tree, so the list stays blank until
                // the background build finishes.
                List<MenuNode> arrays = new ArrayList<MenuNode>();
                picAdapter = new ChooseFilePicAdapter(ChooseFileActivity.this, arrays, chooseType,
                        new ChooseFilePicAdapter.FileSelectionListener() {
                            @Override
                            public void onFileSelected(String filePath) {
                                if (sendButton != null) {
                                    sendButton.setVisibility(View.VISIBLE);

                                    if (chooseType == 1) {
                                        sendButton.setText(getString(R.string.emergency_str197) + "(" + selectedFiles.size() + ")");
                                    }
                                }
                            }

                            @Override
                            public void onFileUnselected(String filePath) {
                                if (chooseType == 0) {
                                    if (sendButton != null)
                                        sendButton.setVisibility(View.GONE);
                                } else {
                                    if (selectedFiles.size() == 0) {
                                        if (selectedCount == 0) {
                                            sendButton.setVisibility(View.GONE);
                                        } else {
                                            sendButton.setText(getString(R.string.emergency_str197));
                                        }
                                    } else {
                                        sendButton.setVisibility(View.VISIBLE);
                                        sendButton.setText(getString(R.string.emergency_str197) + "(" + selectedFiles.size() + ")");
                                    }
                                }
                            }
                        }
                );
                fileListView.setAdapter(picAdapter);
            }

            // Runs the picture scan and turns each folder into a tree for the grid: a folder node
            // holds row nodes, and each row node holds up to columnCount file nodes.
            new AsyncTask<List<MenuNode>, Void, List<MenuNode> >(){

                @Override
                protected List<MenuNode> doInBackground(List<MenuNode>... params) {
                    //开始执行线程,我们可以把费时逻辑放在这里
                    if (currentTab == 2) {
                        // As with videos, the picture tree is built only once; later visits return
                        // an empty list and reuse picFolders.
                        if (picFolders == null) {
                           List<String> tempFolders = loadPictureDirs();
                            // The result is discarded if the user left the picture tab during the
                            // scan, so picFolders stays null and a later visit rescans.
                            if (currentTab == 2) {
                                List<MenuNode> result = new ArrayList<MenuNode>();
                                for (int j = 0; j < tempFolders.size(); j++) {
                                    File file = new File(tempFolders.get(j));
                                    // Each folder returned by loadPictureDirs has a key in
                                    // picFolderFiles, so this list is present.
                                    List<String> paths = picFolderFiles.get(file.getAbsolutePath());

                                    try {
                                        // Pictures inside the folder are put newest first, with a
                                        // pinyin name tie-break; a failed sort leaves them in scan
                                        // order.
                                        Collections.sort(paths, getPathComparator());
                                    } catch (Exception e) {
                                    }

                                    // Folder nodes start expanded, so each folder's grid shows at
                                    // once.
                                    MenuNode subNode = new MenuNode();
                                    subNode.setName(file.getName());
                                    subNode.setExpanded(true);

                                    //绑定子节点的子节点及文件信息
                                    int i = 0;
                                    // Splits the folder into rows of columnCount: with 7 pictures
                                    // and columnCount 3 the rows hold 3, 3 and 1 pictures.
                                    while (i < paths.size()) {
                                        MenuNode nodeFolder = new MenuNode();
                                        nodeFolder.setExpanded(false);

                                        int k=0;
                                        // The shared index i moves on across rows, while k counts
                                        // only the pictures in the current row and resets for each
                                        // new row.
                                        while (i < paths.size() && k < columnCount) {
                                            File file2= new File(paths.get(i));

                                            MenuNode node = new MenuNode();
                                            node.setName(file2.getName());
                                            node.setExpanded(false);
                                            node.setUrl(file2.getAbsolutePath());

                                            nodeFolder.getChildren().add(node);
                                            i++;
                                            k++;
                                        }
                                        // Rows are stored in order, so the grid keeps the
                                        // newest-first order from the sort.
                                        subNode.getChildren().add(nodeFolder);
                                    }

                                    result.add(subNode);
                                }
                                return result;
                            }
                        }
                    }


                    return new ArrayList<MenuNode>();
                }

                @Override
                protected void onPostExecute(List<MenuNode>resultList) {
                    if (currentTab == 1) {
                        if (videoLoadingDialog != null && videoLoadingDialog.isShowing()){
                            videoLoadingDialog.dismiss();
                        }
                    } else {
                        if (picLoadingDialog != null && picLoadingDialog.isShowing()){
                            picLoadingDialog.dismiss();
                        }
                    }

                    if (currentTab == 2) {
                        if (resultList != null) {
                            // As with videos, only the first finished tree is cached, and a new
                            // adapter is built on every pass.
                            if (picFolders == null) {
                                picFolders = new ArrayList<MenuNode>();
                                picFolders.addAll(resultList);
                            }

                            // The picture adapter uses the same selection rules for the send
                            // button as the video adapter above.
                            picAdapter = new ChooseFilePicAdapter(ChooseFileActivity.this, picFolders, chooseType,
                                    new ChooseFilePicAdapter.FileSelectionListener() {
                                        @Override
                                        public void onFileSelected(String filePath) {
                                            if (sendButton != null) {
                                                sendButton.setVisibility(View.VISIBLE);

                                                if (chooseType == 1) {
                                                    sendButton.setText(getString(R.string.emergency_str197) + "(" + selectedFiles.size() + ")");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFileUnselected(String filePath) {
                                            if (chooseType == 0) {
                                                if (sendButton != null)
                                                    sendButton.setVisibility(View.GONE);
                                            } else {
                                                if (selectedFiles.size() == 0) {
                                                    if (selectedCount == 0) {
                                                        sendButton.setVisibility(View.GONE);
                                                    } else {
                                                        sendButton.setText(getString(R.string.emergency_str197));
                                                    }
                                                } else {
                                                    sendButton.setVisibility(View.VISIBLE);
                                                    sendButton.setText(getString(R.string.emergency_str197) + "(" + selectedFiles.size() + ")");
                                                }
                                            }
                                        }
                                    }
                            );
                            fileListView.setAdapter(picAdapter);
                        }
                    }

                    super.onPostExecute(resultList);
                }
            }.execute();
        }


    }

    /**
     * Wires the back, send and tab buttons and opens the video tab. It needs the views from
     * initViews and the handler from initPaths, so onCreate calls it last.
     */
    public void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single mode returns the chosen file's absolute path as the "filePath" extra; the
                // send does nothing if no file is chosen or the file no longer exists.
                if (chooseType == 0) {
                    if (selectedPath != null && !selectedPath.equals("")) {
                        File path = new File(selectedPath);
                        if (!path.exists()) {
                            return;
                        }

                        Intent intent = new Intent();

                        if (chooseType == 0) {
                            intent.putExtra("filePath", path.getAbsolutePath());
                        }

                        // Result code 100 is used for both single and multi mode. Adapters are
                        // released before finish, as in onBackPressed.
                        setResult(100, intent);
                        ChatActivity.checkInPending = false;
                        fileAdapter = null;
                        picAdapter = null;
                        finish();
                    }

                } else {
                    // Example: with maxFiles 5 and 6 files chosen, a message dialog is shown and
                    // the screen stays open; 5 or fewer files are sent.
                    if (maxFiles > 0 && selectedFiles.size() > maxFiles) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChooseFileActivity.this);
                        builder.setMessageRes(R.string.TipReportAdapter_str3);
                        builder.setTitleRes( R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    } else {
                        // In multi mode the intent carries no extras; the chosen paths stay in the
                        // static selectedFiles map.
                        Intent intent = new Intent();


                        setResult(100, intent);
                        ChatActivity.checkInPending = false;
                        fileAdapter = null;
                        picAdapter = null;
                        finish();
                    }
                }
            }
        });

        // 默认显示视频文件列表
        currentTab = 1;
        // The video tab is the default, so the first scan is for videos; the tab listeners below
        // are set after that load starts.
        loadFileList();



        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换视频文件列表的显示
                videoTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
                videoTab.setTextColor(getResources().getColor(R.color.white));
                picTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
                picTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));

                // Switching tabs reloads that tab, which uses its cached folder list and adapter
                // when they exist.
                currentTab = 1;
                loadFileList();

            }
        });
        picTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换图片文件列表的显示
                picTab.setTextColor(getResources().getColor(R.color.white));
                videoTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
                videoTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
                picTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);

                // The picture tab is number 2, the value the picture AsyncTask checks before and
                // after its scan.
                currentTab = 2;
                loadFileList();
            }
        });
    }

    /**
     * Only stores the listener; nothing shown here calls it.
     */
    public void setFileChooseListener(OnFileChosenListener listener) {
        this.listener = listener;
    }

    /**
     * Clears ChatActivity.checkInPending and drops both adapters before leaving, just as a send
     * does, then asks for a garbage collection.
     */
    @Override
    public void onBackPressed() {
        ChatActivity.checkInPending = false;
        fileAdapter = null;
        picAdapter = null;
        System.gc();
        super.onBackPressed();
    }

    /**
     * Order matters here: the static selection is cleared and refilled from the intent, and the
     * column count is set, before the views, handler and listeners that read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file2);
        imageAdapters = new HashMap<String, ImageGridViewAdapter>();

        // Android 13 and later use the media read permissions; earlier versions ask for external
        // storage write access.
        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[] { Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO,Manifest.permission.READ_MEDIA_AUDIO
            };
        }

        // The request code 1 passed here is the only code onRequestPermissionsResult acts on; a
        // grant there clears the video cache and reloads.
        hasPermission = PermissionUtils.checkAndApplyfPermissionActivity(ChooseFileActivity.this,
                permissions,
                1);


        // These static fields keep the last launch's choice, so they are reset before the
        // preselected files are added back.
        checkedPaths.clear();
        tempPaths.clear();
        selectedFiles.clear();
        selectedPath = "";

        // Both extras default to 0, so a caller that sets neither gets single mode with no file
        // limit.
        chooseType = getIntent().getIntExtra("chooseType",0);
        maxFiles = getIntent().getIntExtra("maxFiles",0);
        // Each parent of the attach option holds the address of a file already chosen; files that
        // no longer exist are not preselected.
        OrgNode attachOption = (OrgNode) getIntent().getSerializableExtra("attachOption");

        if(attachOption!=null){

            for (int i = 0; i < attachOption.getParents().size(); i++) {


                OrgNode record = attachOption.getParents().get(i);
                File file = new File(record.getAddress());
                if (file.exists()) {
                    selectedFiles.put(record.getAddress(), record.getAddress());
                }
            }

        }

        // Integer division gives the column count: a 1080-pixel screen with 200-pixel items gives
        // 5 columns.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.grid_item_icon_width_with_padding);
        int colCount = screenWidth / imageWidth;
        Logger.log("cg", "setNumColumns" + colCount + "imagewidth=" + imageWidth + "imagewidth=" + imageWidth+ " hasReadMediaPermission="+hasPermission);
        columnCount = colCount;

        // initViews reads chooseType and selectedFiles, which must already be set above.
        initViews();
        initPaths();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * Result of the permission check in onCreate; here it is only written to the log.
     */
    boolean hasPermission =false;




    /**
     * Handles the reply to request code 1. With every permission granted, the video cache is
     * cleared and the current tab reloads; otherwise a dialog offers to open the app's settings
     * page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Starts true, so a null or empty result array counts as granted; any single denied
        // permission makes it false.
        boolean getPermission = true;
        if (1 == requestCode) {
            if (grantResults != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        getPermission = false;
                    }
                }
            }
            Logger.log("cg", "onRequestPermissionsResult getPermission=" + getPermission);

            if (getPermission) {
                // Only the video cache is cleared, so the video tab scans again while a cached
                // picture tree is kept.
                videoFolderPaths = null;
                loadFileList();
            } else {
                // The positive button opens the system app-details screen for this package so the
                // user can grant access there; a failed start is only logged.
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                builder.setMessageRes(R.string.permission_request_info3);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 打开应用详情设置页面
                        try {
                            Logger.log("lu", "startActivity 1");
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", ChooseFileActivity.this.getPackageName(), null));
                            startActivity(intent);
                            Logger.log("lu", "startActivity 2");
                        } catch (Exception e) {
                            Logger.log("lu", "startActivity error=" + e.toString());
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButtonRes(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.buildAlertDialog().show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Registers this screen as Constants.mContext and finishes it when Constants.isActive is
     * false.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        // When NoticeSender has a handler, the background unread count is reset to zero and a
        // message with what 5 is sent to that handler.
        if (NoticeSender.handler != null){
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.handler.sendMessage(message);
        }
    }



}
