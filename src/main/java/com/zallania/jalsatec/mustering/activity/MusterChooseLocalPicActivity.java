/*
 * Lets the user pick images from the device gallery, grouped by folder, and returns the choice to
 * the caller with result code 1. onCreate reads chooseType and maxFiles from the intent, works out
 * how many images fit in a grid row, binds the views and starts refreshFileList. That method shows
 * a loading dialog and runs scanImageFiles on an AsyncTask worker. The scan queries MediaStore,
 * groups image paths by folder in dirFiles, and returns folder paths ordered newest first. The
 * result becomes a three-level MenuNode tree (folder, row, image) that ChooseFilePicAdapter
 * displays. Selection state lives in public static fields, which onCreate resets and the send
 * button reads.
 */
package com.zallania.jalsatec.mustering.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.adapter.ChooseFileAdapter2;
import com.zallania.jalsatec.adapter.ChooseFilePicAdapter;
import com.zallania.jalsatec.adapter.ImageGridViewAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MenuNode;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import logging.Logger;

public class MusterChooseLocalPicActivity extends BaseActivity{
    private static final String TAG = "MusterChooseLocalPicActivity";
    //local definitions for pick picture..........
    ContentDialog pickDialog;
    /**
     * Created again on every refreshFileList call. It is dismissed in onPostExecute whenever
     * loadMode is not 1.
     */
    ContentDialog loadingDialog;

    ListView fileListView;
    ImageView backButton;
    TextView sendButton;
    TextView titleView;
    ChooseFilePicAdapter picAdapter;
    ChooseFileActivity.OnFileChosenListener chooseFileListener;
    List<String> pathList;
    /**
     * Stays null until the first scan finishes. refreshFileList scans only while it is null, so
     * the permission callback sets it back to null to force a fresh scan.
     */
    List<MenuNode> groupList;
    File sdDir;
    /**
     * Number of images per grid row, set in onCreate from the screen width. doInBackground steps
     * by this value when it splits a folder into rows, so it must be positive before a scan
     * starts.
     */
    int columnCount = 0;
    /**
     * Read from the intent extra chooseType. 0 picks one file and returns its path as filePath. 1
     * is multi-pick, with the selection count shown on the send button.
     */
    int chooseType = 0;
    /**
     * Passed to the adapter as its selection limit. It defaults to 0 when the intent has no
     * maxFiles extra.
     */
    int maxFiles = 0;
    Map<String,ImageGridViewAdapter> gridAdapters = new HashMap<>();
    /**
     * These fields are static, so their contents outlive the activity. onCreate clears them along
     * with the selection fields, so each visit starts empty.
     */
    public static Map<String,String> pathCache = new HashMap<>();
    public static Map<String,String> nameCache = new HashMap<>();
    /**
     * The send button reads this in single-pick mode. A null or empty value means nothing is
     * selected, and the click does nothing.
     */
    public static String selectedFilePath = "";
    /**
     * In multi-pick mode, its size is the number shown on the send button, for example "(3)" after
     * three picks.
     */
    public static Map<String,String> selectedFiles = new HashMap<>();
    /**
     * Orders files by last-modified time, newest first. Ties are broken by the lower-cased
     * PinyinHelper form of the name, in ascending order. Any exception leaves flag at 0, which the
     * sort treats as equal.
     */
    private static final Comparator<File> fileTimeNameComparator = new Comparator<File>() {

        @Override
        @SuppressLint("DefaultLocale")
        public int compare(File o1, File o2) {

            int flag = 0;
            try {
                long time1 = o1.lastModified();
                long modified2 = o2.lastModified();
                // Times are compared as numbers: o1 at 1700000000100 and o2 at 1700000000500 give
                // a positive value, so the older o1 sorts after o2.
                int proity2 = Long.compare(modified2, time1);
                Logger.debug("jdoe", "proity2=" + proity2 + "time1=" + time1);
                // On equal times the names decide. For a.jpg against b.jpg, compareTo is negative,
                // so flag is -2 and a.jpg sorts first.
                if (proity2 == 0) {
                    String proStr1 = PinyinHelper
                            .toPinyin(o1.getName() + "").trim().toLowerCase();
                    String proStr2 = PinyinHelper
                            .toPinyin(o2.getName() + "").trim().toLowerCase();
                    int proity = proStr1.compareTo(proStr2);
                    if (proity > 0) {
                        flag = 1;
                    } else if (proity < 0) {
                        flag = -2;
                    }
                } else {
                    // Only the sign of flag matters to Collections.sort. 2 and -1 carry the time
                    // order, and 1 and -2 carry the name order.
                    if (proity2 > 0) {
                        flag = 2;
                    } else {
                        flag = -1;
                    }
                }
            } catch (Exception e) {
                Logger.debug("jdoe", "Comparator error=" + e.toString());
            }
            return flag;
        }
    };

    /**
     * Returns the path comparator as a raw Comparator, so callers receive it without its String
     * type.
     */
    static Comparator getPathComparator() {
        return pathComparator;
    }

    /**
     * Same ordering as fileTimeNameComparator, but it takes path strings and builds a File from
     * each to read the time. It orders the images inside each folder.
     */
    private static final Comparator<String> pathComparator = new Comparator<String>() {

        @Override
        @SuppressLint("DefaultLocale")
        public int compare(String o1, String o2) {
            int flag = 0;
            try {
                File f1 = new File(o1);
                File f2 = new File(o2);
                long time1 = f1.lastModified();
                long modified2 = f2.lastModified();

                int proity2 = Long.compare(modified2, time1);

                Logger.debug("jdoe", "proity2=" + proity2 + "time1=" + time1);
                if (proity2 == 0) {
                    String proStr1 = PinyinHelper
                            .toPinyin(f1.getName() + "").trim().toLowerCase();
                    String proStr2 = PinyinHelper
                            .toPinyin(f2.getName() + "").trim().toLowerCase();
                    int proity = proStr1.compareTo(proStr2);
                    if (proity > 0) {
                        flag = 1;
                    } else if (proity < 0) {
                        flag = -2;
                    }
                } else {
                    if (proity2 > 0) {
                        flag = 2;
                    } else {
                        flag = -1;
                    }
                }
            } catch (Exception e) {
                Logger.debug("jdoe", "Comparator error=" + e.toString());
            }
            return flag;
        }
    };

    private void initSdDir(){
        String filePath = Constants.getSDPath();
        sdDir = new File(filePath);
    }
    /**
     * Must run after setContentView and after chooseType is read. In multi-pick mode it relabels
     * the send button and hides it from the start.
     */
    private void initViews(){
        sendButton = findViewById(R.id.tv_send);

        if (chooseType==1){
            sendButton.setText(R.string.emergency_str197);
            sendButton.setVisibility(View.GONE);
        }
        backButton = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.tv_common_title);
        titleView.setText(R.string.ChooseFileActiivty_str4);
        fileListView = findViewById(R.id.lv_files);
    }

    public interface PathPickListener{
        void onPathSelected(String path);
        void onCancel();
    }

    /**
     * Controls refreshFileList. Only the value 2 triggers a scan and an adapter rebuild. The value
     * 1 makes onPostExecute dismiss pickDialog instead of loadingDialog. initListeners sets it to
     * 2 before the first load.
     */
    int loadMode = 2;
    /**
     * While this is 0, unselecting the last file in multi-pick hides the send button. Any other
     * value keeps the button visible with its plain label.
     */
    int showCountFlag = 0;



    /**
     * Sees every touch before any child view does. Finger-up clears
     * ChooseFileAdapter2.touchActive. Any touch refreshes picAdapter while
     * ChooseFileAdapter2.refreshPending is set. This method does not clear that flag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        if(MotionEvent.ACTION_UP==event.getAction()){
            Logger.debug("jdoe", "main onTouchEvent" + event.getAction());
            ChooseFileAdapter2.touchActive = false;
        }
        else if(event.getAction()==MotionEvent.ACTION_DOWN){
            Logger.debug("jdoe", "main onTouchEvent" + event.getAction());
        }
        Logger.debug("jdoe", "main onTouchEvent isNeedUpdateList" + ChooseFileAdapter2.refreshPending);
        if(ChooseFileAdapter2.refreshPending&&picAdapter!=null){
            picAdapter.notifyDataSetChanged();
        }
        return super.dispatchTouchEvent(event);
    }


    final int initialMode = 1;
    /**
     * Maps each folder key to the accepted image paths inside it. scanImageFiles rebuilds it, and
     * doInBackground reads it to build rows. The order of the returned folders comes from the
     * sort, not from the TreeMap.
     */
    TreeMap<String, List<String>> dirFiles = new TreeMap<>();
    TreeMap<String, List<String>> pendingDirFiles = new TreeMap<>();
    /**
     * Runs on the AsyncTask worker thread. It returns only folder keys that pass the disk checks
     * and hold at least one accepted image, newest folder first.
     */
    public List<String> scanImageFiles() {
        dirFiles.clear();
        List<String> directories = new ArrayList();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // A failed query leaves cursor null, and the method then returns an empty list instead
            // of throwing.
            cursor = getContentResolver().query(uri, projection, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cursor != null) {
                // On an empty result, isAfterLast is already true here, so the loop body never
                // runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // Rows with no DATA path are skipped. The cursor must still advance, or the
                    // loop would read the same row forever.
                    if (imagePath == null) {
                        cursor.moveToNext();
                        continue;
                    }
                    File file = new File(imagePath);
                    // Integer division truncates to whole megabytes. A 9,400,000-byte file gives
                    // 9,400,000 / 1,048,576 = 8 and is kept.
                    long fileSizeNew = file.length() / (1024 * 1024);
                    // images larger than 8 MB are skipped
                    if(fileSizeNew<=8){
                        String directoryPath = file.getParentFile().getAbsolutePath();
                        // Every image whose path mentions JalsaTec, in any subfolder, is grouped
                        // under one key at the SD root. That key is listed only if it exists on
                        // disk as a readable, non-empty entry.
                        if(file.getAbsolutePath().contains("JalsaTec")){
                            directoryPath = Constants.getSDPath()+"/JalsaTec";
                        }
                        // A folder's list gets only visible, readable, non-empty regular files.
                        // The folder key is still recorded below even when this file fails.
                        // Folders left with no list are dropped after sorting.
                        if(file.isFile()&&!file.isHidden()&&file.length()>0&&file.canRead()){
                            if(dirFiles.get(directoryPath)!=null){
                                dirFiles.get(directoryPath).add(file.getAbsolutePath());
                            }else {
                                dirFiles.put(directoryPath,new ArrayList<>());
                                dirFiles.get(directoryPath).add(file.getAbsolutePath());
                            }
                        }
                        directories.add(directoryPath);
                    }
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

        // 去重
        Set<String> set = new HashSet<>(directories);
        // One key is recorded per image, so the set removes duplicates. This loses the order,
        // which the sort below then sets.
        List<String> uniqueDirectories = new ArrayList<>(set);

        int n = uniqueDirectories.size();
        File[] files = new File[n];
        for (int i = 0; i < uniqueDirectories.size(); i++) {
            files[i] = new File(uniqueDirectories.get(i));
        }

        List<File> fileList = new ArrayList<File>();
        for (int i = 0; i < n; i++) {
            if ((files[i].isDirectory() || files[i].isFile())&&!files[i].isHidden()&&files[i].length()>0&&files[i].canRead()) {
                fileList.add(files[i]);
            }
        }

        try {
            // If sorting fails, the error is ignored and the set's order is kept.
            Collections.sort(fileList, fileTimeNameComparator);
        } catch (Exception e) {

        }
        List<String> sortedPathList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            // Keeps only folders that have a dirFiles entry. Every returned path therefore has a
            // non-null image list, which doInBackground relies on.
            if(dirFiles.get(fileList.get(i).getAbsolutePath())!=null){
                sortedPathList.add(fileList.get(i).getAbsolutePath());
            }
        }
        return sortedPathList;
    }

    /**
     * Must run on the main thread, because it creates the dialog, sets the adapter and starts the
     * AsyncTask. It attaches an adapter right away, builds the tree in the background, then
     * installs a new adapter in onPostExecute.
     */
    public void refreshFileList(){
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
        if(picAdapter!=null){
            fileListView.setAdapter(picAdapter);
        }else {
            // On the first call this adapter has an empty list. onPostExecute replaces it once the
            // scan ends.
            picAdapter = new ChooseFilePicAdapter(this, new ArrayList<MenuNode>(), this.chooseType, new ChooseFilePicAdapter.FileSelectionListener() {
                @Override
                public void onFileSelected(String filePath) {
                    if (sendButton != null) {
                        sendButton.setVisibility(View.VISIBLE);
                        if(chooseType==1){
                            sendButton.setText(getString(R.string.emergency_str197)+"("+selectedFiles.size()+")");
                        }
                    }
                }
                @Override
                public void onFileUnselected(String filePath) {
                    // In single-pick mode, unselecting always hides the button. In multi-pick mode
                    // the remaining count decides. Going from 3 selected to 2 shows the label with
                    // "(2)", and reaching 0 hides the button or resets the label, depending on
                    // showCountFlag.
                    if (chooseType == 0) {
                        if (sendButton != null) {
                            sendButton.setVisibility(View.GONE);
                        }
                    } else if (selectedFiles.size() == 0) {
                        if(showCountFlag ==0){
                            sendButton.setVisibility(View.GONE);
                        }else {
                            sendButton.setText(getString(R.string.emergency_str197));
                        }
                    } else {
                        sendButton.setVisibility(View.VISIBLE);
                        sendButton.setText(getString(R.string.emergency_str197)+"("+selectedFiles.size()+")");
                    }
                }
            });
            picAdapter.setMaxSelectCount(maxFiles);
            fileListView.setAdapter(picAdapter);
        }

        new AsyncTask<List<MenuNode>, Void, List<MenuNode>>() {
            @Override
            protected List<MenuNode> doInBackground(List<MenuNode>... lists) {
                // Scans only while no tree exists. Otherwise it returns an empty list, and
                // onPostExecute rebuilds the adapter over the existing groupList.
                if(loadMode ==2&&groupList == null){
                    List<String> pathList = scanImageFiles();
                    if(loadMode ==2) {
                        List<MenuNode> groupList = new ArrayList<>();
                        for (int i = 0; i < pathList.size(); i++) {
                            File f = new File(pathList.get(i));
                            List<String> filePathList = dirFiles.get(f.getAbsolutePath());
                            try {
                                // Orders a folder's images newest first. If sorting fails, the
                                // MediaStore order is kept.
                                Collections.sort(filePathList, pathComparator);
                            } catch (Exception e) {

                            }
                            MenuNode node = new MenuNode();
                            node.setName(f.getName());
                            // Folder nodes start expanded, while row and image nodes start
                            // collapsed.
                            node.setExpanded(true);
                            // each child node holds one grid row of columnCount images
                            for (int j = 0; j < filePathList.size(); j += columnCount) {
                                MenuNode childNode = new MenuNode();
                                childNode.setExpanded(false);
                                int gridcount = 0;
                                // Fills one row with at most columnCount images. With 7 images and
                                // columnCount 3, the rows hold indices 0–2, 3–5 and 6, so the last
                                // row is short.
                                for (int k = j; k < filePathList.size() && gridcount < columnCount; k++) {
                                    MenuNode grandchild = new MenuNode();
                                    File file = new File(filePathList.get(k));
                                    grandchild.setName(file.getName());
                                    grandchild.setExpanded(false);
                                    // Each leaf stores the image's file name as its name and the
                                    // absolute path as its URL.
                                    grandchild.setUrl(file.getAbsolutePath());
                                    childNode.getChildren().add(grandchild);
                                    gridcount++;
                                }
                                node.getChildren().add(childNode);
                            }
                            groupList.add(node);
                        }
                        return groupList;
                    }
                }
                return new ArrayList<>();
            }

            @Override
            protected void onPostExecute(List<MenuNode> groupList) {
                // Which dialog is closed depends on loadMode: 1 closes pickDialog, and any other
                // value closes loadingDialog.
                if (loadMode ==1) {
                    if (pickDialog != null && pickDialog.isShowing()) {
                        pickDialog.dismiss();
                    }
                }else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                if (loadMode ==2&&groupList != null) {
                    // The first tree is kept. A later run while groupList is set only creates a
                    // fresh adapter over the same tree.
                    if (MusterChooseLocalPicActivity.this.groupList == null) {
                        MusterChooseLocalPicActivity.this.groupList = new ArrayList<>();
                        MusterChooseLocalPicActivity.this.groupList.addAll(groupList);
                    }
                    picAdapter = new ChooseFilePicAdapter(MusterChooseLocalPicActivity.this, MusterChooseLocalPicActivity.this.groupList, MusterChooseLocalPicActivity.this.chooseType, new ChooseFilePicAdapter.FileSelectionListener() {
                        @Override
                        public void onFileSelected(String filePath) {
                            if (sendButton != null) {
                                sendButton.setVisibility(View.VISIBLE);
                                if(chooseType==1){
                                    sendButton.setText(getString(R.string.emergency_str197)+"("+selectedFiles.size()+")");
                                }
                            }
                        }
                        @Override
                        public void onFileUnselected(String filePath) {
                            if (chooseType == 0) {
                                if (sendButton != null) {
                                    sendButton.setVisibility(View.GONE);
                                }
                            } else if (selectedFiles.size() == 0) {
                                if(showCountFlag ==0){
                                    sendButton.setVisibility(View.GONE);
                                }else {
                                    sendButton.setText(getString(R.string.emergency_str197));
                                }
                            } else {
                                sendButton.setVisibility(View.VISIBLE);
                                sendButton.setText(getString(R.string.emergency_str197)+"("+selectedFiles.size()+")");
                            }
                        }
                    });
                    // A fresh adapter is built each time, so the selection limit has to be applied
                    // again.
                    picAdapter.setMaxSelectCount(maxFiles);
                    fileListView.setAdapter(picAdapter);
                }
                super.onPostExecute(groupList);
            }
        }.execute();
    }

    /**
     * Binds both buttons, then forces loadMode to 2 and starts the first load. initViews must run
     * first, because the listeners are set on views it looks up.
     */
    public void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-pick returns the path as the extra filePath with result code 1, but only
                // if the file still exists. Multi-pick returns code 1 with no extras, and
                // selectedFiles keeps its contents after finish.
                if(chooseType==0) {
                    if (selectedFilePath == null || selectedFilePath.equals("")) {
                        return;
                    }
                    File choosedFile = new File(selectedFilePath);
                    if (choosedFile.exists()) {
                        Intent dataIntent = new Intent();
                        if (chooseType == 0) {
                            dataIntent.putExtra("filePath", choosedFile.getAbsolutePath());
                        }
                        setResult(1, dataIntent);
                        // The adapter reference is dropped before the activity finishes.
                        picAdapter = null;
                        finish();
                    }
                }else {
                    Intent dataIntent = new Intent();
                    setResult(1, dataIntent);
                    picAdapter = null;
                    finish();
                }
            }
        });


        loadMode = 2;
        refreshFileList();
    }

    public void setChooseFileListener (ChooseFileActivity.OnFileChosenListener listener){
        this.chooseFileListener = listener;
    }

    /**
     * Leaves without calling setResult, so the caller receives the default canceled result. It
     * also clears ChatActivity.checkInPending.
     */
    @Override
    public void onBackPressed() {
        ChatActivity.checkInPending = false;
        picAdapter = null;
        System.gc();
        super.onBackPressed();
    }

    boolean hasPermission = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        setContentView(R.layout.activity_muster_choose_local_file);
        hasPermission = PermissionUtils.checkAndApplyfPermissionActivity(MusterChooseLocalPicActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO
        } : new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        pathCache.clear();
        nameCache.clear();
        selectedFiles.clear();
        selectedFilePath = "";
        chooseType = getIntent().getIntExtra("chooseType", 0);
        maxFiles = getIntent().getIntExtra("maxFiles", 0);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int imagewidth = getResources().getDimensionPixelSize(R.dimen.grid_item_icon_width_with_padding);
        // Integer division of screen width by item width. For example, 1080 px / 200 px gives 5
        // columns.
        int columns = screenWidth / imagewidth;
        Logger.debug("jdoe", "setNumColumns"+columns + "imagewidth="+imagewidth + "imagewidth="+imagewidth+"maxFiles="+maxFiles);
        columnCount = columns;
        initViews();
        initSdDir();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the request made in onCreate. Any result other than 0 (granted)
        // counts as a denial. A null or empty results array counts as granted.
        if (requestCode == 1) {
            boolean getPermission = true;
            if (grantResults != null) {
                for (int grantResult : grantResults) {
                    if (grantResult != 0) {
                        getPermission = false;
                    }
                }
            }
            Logger.debug("cg", "onRequestPermissionsResult getPermission=" + getPermission);
            if (getPermission) {
                // Clearing the tree makes the next background run rescan instead of returning an
                // empty list.
                groupList = null;
                refreshFileList();
            } else {
                // On denial, a dialog offers to open this app's system details screen, where the
                // permission can be granted.
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MusterChooseLocalPicActivity.this);
                builder.setMessageRes(R.string.permission_request_info3);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            Logger.debug("jd", "startActivity 1");
                            Intent intent = new Intent();
                            // The settings screen is started with FLAG_ACTIVITY_NEW_TASK. Any
                            // failure to start it is logged and the dialog still closes.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            MusterChooseLocalPicActivity.this.startActivity(intent);
                            Logger.debug("jd", "startActivity 2");
                        } catch (Exception ex) {
                            Logger.debug("jd", "startActivity error=" + ex.toString());
                            ex.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.buildAlertDialog().show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Finishes when Constants.isActive is false. The unread count is still reset and message 5
        // is still sent to NoticeSender.handler, even after finish is requested.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.handler != null){
            Message msg2 = new Message();
            Constants.backgroundUnReadCount = 0;
            msg2.what = 5;
            NoticeSender.handler.sendMessage(msg2);
        }
    }
}
