/*
 * Shows the documents of one resource category, read from ResourceDocDao2 by the categoryId extra,
 * and lets the user open, re-fetch, save to the public Download folder, or upload a picked file. A
 * tap on a document follows one decision path: wait on a download already running, start a
 * download when the local copy is missing or a newer version is queued in
 * Constants.needDownResourceDocFiles, or copy the local file into a temp folder and hand it to a
 * viewer intent. Static state is shared with other screens and background callbacks: uiHandler
 * takes codes 1 to 3, listeners hear transfer outcomes, and downloadingDocs and uploadingDocs hold
 * in-flight transfers keyed by history-row id. onCreate must bind views before the list, transfer
 * icons and click handlers that use them are set up.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.DocHistoryDao;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao2;
import com.zallania.android.mobile_emergency.app.organization.resource_adapter.DocAdapter;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFilePathFromUri;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.utils.PermissionUtils;

import listener.DataChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

/**
 * Registers itself in the static listeners list in onCreate and leaves it in onDestroy, so
 * download callbacks started from any screen reach each live instance through the
 * DataChangeListener methods at the end of the class.
 */
public class ResourceDocFilesActivity extends BaseActivity implements DataChangeListener {
    static final String LOG_TAG = "ResourceDoc";
    // doc mime type
    public static final String MIME_VISIO_2013 = "application/vnd.visio2013";
    public static final String MIME_VISIO_CONNECTIONS = "application/vnd.ms-visio.connections+xml";
    public static final String MIME_CSV = "text/comma-separated-values";
    public static final String MIME_X_CSV = "text/x-csv";
    public static final String MIME_APP_X_CSV = "application/x-csv";
    public static final String MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String MIME_PPT = "application/vnd.ms-powerpoint";
    public static final String MIME_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static final String MIME_PDF = "application/pdf";
    public static final String MIME_JSON = "application/json";
    public static final String MIME_TEXT_JSON = "text/json";
    public static final String MIME_XML = "application/xml";
    public static final String MIME_TEXT_XML = "text/xml";
    public static final String MIME_TEXT_PLAIN = "text/plain";
    /**
     * A wildcard subtype, so the picker offers every audio format rather than a single one.
     */
    public static final String MIME_AUDIO = "audio/*";
    public static final String MIME_MP4 = "video/mp4";
    public static final String MIME_QUICKTIME = "video/quicktime";
    public static final String MIME_JPEG = "image/jpeg";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_GZIP = "application/x-gzip";
    public static final String MIME_ZIP = "application/zip";
    public static final String MIME_7Z = "application/x-7z-compressed";
    public static final String MIME_RAR = "application/rar";
    public static final String MIME_TAR = "application/x-tar";
    public static final String MIME_OCTET_STREAM = "application/octet-stream";
    public static final String MIME_DOC = "application/msword";
    public static final String MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String MIME_XLS = "application/vnd.ms-excel";
    public static final String MIME_XLS_LEGACY = "application/x-excel";
    public static final String MIME_CSV_ALT = "text/x-comma-separated-values";
    public static final String MIME_X_VISIO = "application/x-visio";
    public static final String MIME_VISIO = "application/vnd.visio";
    /**
     * Popup overlay views: onBackPressed and hidePopup test and toggle only popBgView, while
     * showFilePopup makes both popBgView and popView visible.
     */
    View popBgView;
    View popView;
    View cancelView;
    View downView;
    View openView;
    TextView popTitle;
    ImageView fileIcon;
    ListView docListView;
    View noDataView;
    ImageView backButton;
    TextView titleText;
    TextView categoryDescText;
    ImageView uploadIcon;
    /**
     * Backing list handed to docAdapter; refreshList clears and refills it in place and it is
     * never reassigned, so the adapter keeps seeing the same list object.
     */
    List<FileNode> docs = new ArrayList<>();
    DocAdapter docAdapter;
    ResourceDocDao2 docDao;
    /**
     * Static so the static upload and download helpers can post code 3 without an activity
     * instance; each initDocList call replaces it with a handler bound to the newest instance, and
     * it is null until the first instance runs initDocList.
     */
    public static MyHandler uiHandler;
    /**
     * Receives progress, success and failure of downloads started by downloadDocToDownloads;
     * entries are added in onCreate and removed in onDestroy, and the callbacks walk it by index.
     */
    public static List<DataChangeListener> listeners = new ArrayList<>();
    ImageView titleRightImage;
    ProgressBar progressBar;

    ImageView docFailedIcon;

    View updateFileView;
    TextView updateFileInfo;
    TextView openedFileName;
    ImageView openedFileIcon;
    TextView updateFileButton;
    TextView openFileButton;
    ProgressBar downProcessBar;
    /**
     * Id of the document whose download dialog is showing; set from getSize() just before
     * downloadingDialog.show() and reset to 0 by that dialog's dismiss listener.
     */
    public static long currentDocId = 0;
    ContentDialog downloadingDialog;
    ContentDialog openingDialog;
    ContentDialog tipsDialog;
    RelativeLayout updateEmergencyLayout;
    ImageView updateButton;
    TextView updateText;
    FileNode selectedDoc;
    /**
     * Transfers in progress keyed by the history-row id (getOwnerId) as a decimal string, e.g. row
     * 42 under "42"; a download callback that no longer finds its key does nothing, and
     * refreshTransferStatus checks both maps to pick the title icon.
     */
    public static ConcurrentHashMap<String, FileNode> downloadingDocs = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, FileNode> uploadingDocs = new ConcurrentHashMap<>();

    View filesView;
    View searchView;
    /**
     * Read from the categoryPermission extra with default 1; only the value 2 shows the upload
     * icon.
     */
    int categoryPermission = 1;
    /**
     * Replaced by the categoryId extra in initDocList; it feeds the DAO queries, the search and
     * long-press screens, and the history title of uploads and downloads started here.
     */
    String categoryId = "";
    String categoryName = "";
    String categoryDesc = "";
    boolean paused = false;

    /**
     * requestCodePick tags the picker result checked in onActivityResult; requestCodePermission
     * tags the permission answer checked in onRequestPermissionsResult.
     */
    final int requestCodePick = 1;
    final int requestCodePermission = 2;


    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed screen
     * reachable; what=1 redraws the adapter, 2 reloads the list from the database, 3 refreshes the
     * transfer icons, and any other code is ignored.
     */
    public static class MyHandler extends Handler {

        private WeakReference<ResourceDocFilesActivity> activityRef;

        public MyHandler(ResourceDocFilesActivity activity) {

            activityRef = new WeakReference<ResourceDocFilesActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Work is skipped when the activity has been collected or is finishing, so a
                // message that arrives late does not touch a closing screen; any exception from
                // the refresh is caught and only printed.
                if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                    int code = msg.what;
                    if (code == 1) {
                        activityRef.get().docAdapter.notifyDataSetChanged();
                    } else if (code == 2) {
                        activityRef.get().refreshList();
                    }else if (code == 3) {
                        //传输更新
                        activityRef.get().refreshTransferStatus();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The base Handler step still runs for every message, including ones whose activity is
            // gone.
            super.handleMessage(msg);
        }
    }

    // 启动文档下载线程
    public static void startDownloadTask(FileNode selectedDoc, ContentDialog downloadDialog, ContentDialog openingDialog, Activity activity) {
        // Creates and starts a DownloadWaitThread holding both dialogs, the document and the
        // activity; the click paths show downloadingDialog and, where needed, call downloadDocById
        // before this, so the thread starts with the transfer already requested.
        DownloadWaitThread thread = new DownloadWaitThread(downloadDialog, selectedDoc, activity, openingDialog);
        thread.start();
    }

    /**
     * Records an upload in the history table and queues it: posts a start toast, fills fileNode
     * from the URI, inserts a new history row when destDocId is 0 (its generated id becomes
     * ownerId) or updates the row that destDocId names, adds the node to uploadingDocs, asks
     * uiHandler to refresh the icons, then submits a DocFileUploadTask to
     * LoginActivity.threadPool. The row exists before the task starts, so the transfer list can
     * show it at once.
     */
    public static void uploadDocFile(final Uri data, final String documentName, FileNode fileNode, String categoryId, long destDocId) {
        Logger.log(LOG_TAG, "uploadDocFile1");
        String info_str = MyApplication.getInstance().getString(R.string.resource_doc_str11);
        // The resource text carries a [%1] placeholder that is replaced by the document name, e.g.
        // report.pdf is inserted in that slot.
        info_str = info_str.replace("[%1]", documentName);

        // A messageHandler message with what=1 and a toastInfo string is the app-wide toast
        // request used throughout this class; it is skipped when no handler is registered.
        if (MyApplication.messageHandler != null) {
            Message message = new Message();
            message.what = 1;
            message.getData().putString("toastInfo", info_str);
            MyApplication.messageHandler.sendMessage(message);
        }

        // For the upload history row, description and extension hold the source URI string, title
        // holds the category id (the history row and the publish request read it as categoryId, the
        // name as docName), kind is 1, and rowIndex and colIndex start at 0.
        fileNode.setColIndex(0);
        fileNode.setDescription(data.toString());
        fileNode.setTitle(categoryId);
        fileNode.setCategoryId(categoryId);
        fileNode.setDocName(documentName);
        fileNode.setColIndex(0);
        fileNode.setKind(1);
        fileNode.setRowIndex(0);
        fileNode.setExtension(data.toString());
        // ownerId starts as destDocId; for a fresh upload it is overwritten below with the id of
        // the inserted row.
        fileNode.setOwnerId(destDocId);

        DocHistoryDao docHistoryDao = new DocHistoryDao();
        // destDocId 0 means a fresh upload: createTime is stamped and the insert returns the row
        // id; any other value reuses and rewrites that history row.
        if (destDocId == 0) {
            fileNode.setCreateTime(System.currentTimeMillis());
            long id = docHistoryDao.insertDocHistory(fileNode);

            fileNode.setOwnerId(id);
        } else {
            docHistoryDao.updateDocHistory(fileNode);
        }

        // 先加入上传列表
        uploadingDocs.put("" + fileNode.getOwnerId(), fileNode);
        //通知列表更新
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(3);
        }

        // 执行文件上传
        String uploadUrl = Constants.api_service_main_url + "/cloud-file/fileConfig/uploadFileByBreakPoint";
        // The endpoint is the main API base URL plus the breakpoint upload path; the task runs on
        // the shared thread pool, not on the calling thread.
        LoginActivity.threadPool.execute(new DocFileUploadTask(data, fileNode, uploadUrl, documentName));
    }

    /**
     * Opens a downloaded document without touching the stored copy: shows openingDialog, copies
     * doc/<shortNum>/<id><ext> under the app files dir into a fresh file in temp, then on the main
     * thread dismisses the dialog and starts the viewer intent from OpenFile. getSize() supplies
     * the id part of the name, matching how downloadDocById names its target.
     */
    public static void openDocFile(final FileNode selectedDoc, ContentDialog openingDialog, Activity activity) {
        // Shown only when not already visible; the dismiss in onPostExecute is guarded the same
        // way.
        if (openingDialog != null && !openingDialog.isShowing()) {
            openingDialog.show();
        }

        new AsyncTask<String, String, File>() {
            @Override
            protected File doInBackground(String... strings) {
                String fileName = selectedDoc.getName();
                String extension = "";
                // The extension is taken from the last dot: report.v2.pdf gives .pdf, and a name
                // without any dot gives an empty extension.
                if (fileName.indexOf(".") >= 0) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                }

                // Local copies are named by the getSize() value, so a document with getSize() 123
                // named report.pdf is read from doc/<shortNum>/123.pdf.
                fileName = selectedDoc.getSize() + "" + extension;
                File f = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);
                // The final temp name is the current time in milliseconds plus the extension, e.g.
                // temp/<millis>.pdf, so each open produces a new file.
                File destFile = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/temp/" + System.currentTimeMillis() + "" + extension);
                try {

                    // The temp folder is created on demand; clearTempDir deletes it again when the
                    // activity is destroyed.
                    File dirFile = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/temp");
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    // Bytes go first to a temp_ prefixed file and only the finished copy is
                    // renamed to destFile, so destFile appears only after the copy completes.
                    File file = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/temp/" + "temp_" + System.currentTimeMillis() + "" + extension);
                    // try-with-resources closes both streams even when a read or write throws,
                    // before the outer catch runs.
                    try (FileOutputStream fos = new FileOutputStream(file);
                         InputStream bis = new FileInputStream(f)) {
                        // Buffer of 512 * 1024 + 16 = 524304 bytes per read; each chunk is written
                        // and flushed before the next read.
                        byte[] keys = new byte[512 * 1024 + 16];
                        int len;
                        while ((len = bis.read(keys)) != -1) {
                            fos.write(keys, 0, len);
                            fos.flush();
                        }
                    }

                    Logger.log("janedoe", "解密成功");
                    // Whether the rename took effect is decided later by the exists test in
                    // onPostExecute.
                    file.renameTo(destFile);
                    return destFile;
                } catch (Exception e) {
                    Logger.log("janedoe", "解密失败=" + e.toString());
                    e.printStackTrace();
                }
                // On any copy failure destFile is still returned; it normally does not exist then,
                // so onPostExecute opens nothing and only dismisses the dialog.
                return destFile;
            }

            @Override
            protected void onPostExecute(File file) {
                // AsyncTask runs this completion step on the main thread, so dialog and activity
                // calls are allowed here; the dialog is dismissed whether or not the copy
                // succeeded.
                if (openingDialog != null && openingDialog.isShowing()) {
                    openingDialog.dismiss();
                }
                String localPath = "";
                if (file != null && file.exists()) {
                    localPath = file.getAbsolutePath();

                    try {
                        OpenFile openFile = new OpenFile();
                        // openDescriptFile maps the path to a viewing intent; a null intent, or an
                        // exception while starting the activity, ends with no viewer and only a
                        // printed stack trace.
                        Intent intent = openFile.openDescriptFile(localPath);
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.onPostExecute(file);
            }
        }.execute();
    }

    /**
     * Back closes one layer at a time, in this order: the tips dialog, the file popup, the
     * update-file view; only when none of them is showing does the activity handle back normally.
     * The title back button routes through here too.
     */
    @Override
    public void onBackPressed() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
            return;
        }
        if (popBgView != null && popBgView.getVisibility() == View.VISIBLE) {
            hidePopup();
            return;
        }
        if(updateFileView.getVisibility() == View.VISIBLE) {
            updateFileView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Order matters: initViews binds the views that refreshTransferStatus, initDocList and
     * setClickListeners all use, and initDocList creates docAdapter and the new uiHandler before
     * setClickListeners wires the actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_doc);
        // Constants.mContext is pointed at this screen here and again in onResume, so it follows
        // whichever instance was shown last.
        Constants.mContext = this;

        initViews();

        refreshTransferStatus();

        initDocList();
        setClickListeners();

        // Registration lets downloads started from anywhere update this screen's transfer icons;
        // onDestroy removes it.
        listeners.add(this);
    }

    /**
     * Hides only the background view; onBackPressed tests only popBgView, and showFilePopup makes
     * popView visible again on the next show.
     */
    public void hidePopup() {
        popBgView.setVisibility(View.GONE);
    }

    /**
     * Starts a background download of a document queued in Constants.needDownResourceDocFiles into
     * doc/<shortNum>/<docId><ext> under the app files dir. The key is recorded in
     * Constants.downingResourceDocIds while it runs, which blocks a second start and lets the
     * click paths detect an active download; the callbacks clear it, update the stored timestamp
     * on success, and notify the main, search and local handlers.
     */
    public void downloadDocById(String downloadOrUploadId) {
        String docJsonData = Constants.needDownResourceDocFiles.get(downloadOrUploadId);

        // Returns without work when the key is already marked as downloading or has no queued
        // JSON.
        if (Constants.downingResourceDocIds.get("" + downloadOrUploadId) != null || docJsonData == null) {
            return;
        }
        // Marked before the request is made, so a second tap while this transfer is running stops
        // at the guard above.
        Constants.downingResourceDocIds.put(downloadOrUploadId, downloadOrUploadId);
        String docName = "";
        long timestamp = 0;
        long docId = 0;
        try {
            // The queued JSON must carry docName, timestamp and docId; fileSize is optional. A
            // parse failure leaves docName empty and docId 0, so the target becomes
            // doc/<shortNum>/0.
            JSONObject jsonObject = new JSONObject(docJsonData);
            docName = jsonObject.getString("docName");
            timestamp = jsonObject.getLong("timestamp");
            docId = jsonObject.getLong("docId");
            long fileSize = 0;
            if(jsonObject.has("fileSize")) {
                fileSize = jsonObject.getLong("fileSize");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String fileName = docId + "";
        String extension = "";
        if (docName.indexOf(".") >= 0) {
            extension = docName.substring(docName.lastIndexOf("."));
        }

        // The local name is the id plus the docName extension, e.g. docId 77 and docName plan.xlsx
        // give 77.xlsx; every reader of local copies in this class rebuilds the same scheme from
        // getSize().
        fileName  = docId + "" + extension;

        File f = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", docId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("userId", Constants.shortNum);
            jsonObject.put("source", Constants.clientType);
            String sdSt = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Constants.resource_doc_down_api;

        // The GET query carries id, token, userId and source, appended as raw text after the
        // download API base.
        url = url + "?id=" + docId+"&token="+Constants.online_token+"&userId="+Constants.shortNum+"&source="+Constants.clientType;
        // The queued JSON string is passed as the final argument and comes back as t[0] in each
        // callback, which is how the callbacks recover docId and timestamp.
        new MyRetrofitUtils.Builder().setSrcUrl(url).setDesFilePath(f.getAbsolutePath())
                .setNeedAESEncrypt(false)
                .setPostJson("").create().asyncDownFileByGetMethod(new MyRetrofitUtils.ObjectDownloadListener() {
            @Override
            public <T> void downProgress(float progrss, T... t) {
            }

            @Override
            public <T> void downSuccess(T... t) {
                String docJsonData = (String)t[0];
                Logger.log("cg", "doc downSuccess docJsonData="+docJsonData);

                long docId = 0;
                long timestamp = 0;
                try {
                    JSONObject jsonObject = new JSONObject(docJsonData);
                    String docName = jsonObject.getString("docName");
                    timestamp = jsonObject.getLong("timestamp");
                    docId = jsonObject.getLong("docId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Clears the in-progress mark by the docId read back from the JSON, which matches
                // the key stored above when that key was the id's decimal string.
                Constants.downingResourceDocIds.remove("" + docId);
                ResourceDocDao2 resourceDocDao = new ResourceDocDao2();
                // Stores the downloaded version's timestamp against the document in the database.
                resourceDocDao.updateDocFileTimestamp(docId, timestamp);

                try {
                    // The queue entry is dropped only when its timestamp equals the one just
                    // downloaded; if a newer version was queued meanwhile, e.g. queued 200 against
                    // downloaded 100, it stays queued and the next tap downloads again.
                    String resourceDocJson = Constants.needDownResourceDocFiles.get(docId +"");
                    if(resourceDocJson != null) {
                        JSONObject jsonObject = new JSONObject(resourceDocJson);
                        long psTimestamp = jsonObject.getLong("timestamp");
                        if(psTimestamp == timestamp) {
                            Constants.needDownResourceDocFiles.remove(docId +"");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resourceDocDao.getAllUnDownDocs();

                // Each receiver gets the code it understands: 1 for the main resource screen, 77
                // for MainActivity, 1 for the search screen, and 1 here to redraw the adapter;
                // every handler is null-checked because those screens may not exist.
                if (ResourceDocMainActivity.uiHandler != null) {
                    ResourceDocMainActivity.uiHandler.sendEmptyMessage(1);
                }
                if (MainActivity.uiHandler != null) {
                    MainActivity.uiHandler.sendEmptyMessage(77);
                }

                if (DocFilesSearchActivity.searchHandler != null) {
                    DocFilesSearchActivity.searchHandler.sendEmptyMessage(1);
                }

                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(1);
                }

            }

            @Override
            public <T> void downFailed(T... t) {
                // Failure only clears the in-progress mark and notifies the same handlers; the
                // queue entry and stored timestamp are left unchanged, so the next tap tries
                // again.
                String docJsonData = (String)t[0];
                Logger.log("cg", "doc downFailed docJsonData="+docJsonData);
                long docId = 0;
                try {
                    JSONObject jsonObject = new JSONObject(docJsonData);
                    String docName = jsonObject.getString("docName");
                    long timestamp = jsonObject.getLong("timestamp");
                    docId = jsonObject.getLong("docId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Constants.downingResourceDocIds.remove("" + docId);

                if (ResourceDocMainActivity.uiHandler != null) {
                    ResourceDocMainActivity.uiHandler.sendEmptyMessage(1);
                }

                if (MainActivity.uiHandler != null) {
                    MainActivity.uiHandler.sendEmptyMessage(77);
                }

                if (DocFilesSearchActivity.searchHandler != null) {
                    DocFilesSearchActivity.searchHandler.sendEmptyMessage(1);
                }

                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(1);
                }

            }
        }, new String[]{docJsonData});
    }

    /**
     * Binds this instance to a fresh uiHandler, reads the category extras, loads that category's
     * documents and attaches a DocAdapter whose callbacks drive the popup, open or download, and
     * long-press flows. Must run after initViews, since it writes to the title, description,
     * upload icon and list views.
     */
    public void initDocList() {
        uiHandler = new MyHandler(this);

        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        categoryName = intent.getStringExtra("categoryName");
        categoryDesc = intent.getStringExtra("categoryDes");
        categoryPermission = intent.getIntExtra("categoryPermission", 1);

        titleRightImage.setVisibility(View.VISIBLE);
        //权限为2时显示上传按钮
        if(categoryPermission == 2) {
            uploadIcon.setVisibility(View.VISIBLE);
        } else {
            uploadIcon.setVisibility(View.GONE);
        }
        titleText.setText(categoryName);

        // A null or empty description hides its text view; otherwise the text is shown.
        if(categoryDesc == null || categoryDesc.equals("")) {
            categoryDescText.setVisibility(View.GONE);
        } else {
            categoryDescText.setVisibility(View.VISIBLE);
            categoryDescText.setText(categoryDesc);
        }

        docDao = new ResourceDocDao2();
        List<FileNode> docList = docDao.getDocsByCategoryId(categoryId);
        docs.addAll(docList);

        // Exactly one of the empty view and the list is visible; refreshList repeats this test
        // after each reload.
        if (docs.size() > 0) {
            noDataView.setVisibility(View.GONE);
            docListView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            docListView.setVisibility(View.GONE);
        }

        docAdapter = new DocAdapter(ResourceDocFilesActivity.this, docs, new DocAdapter.OnDocItemListener() {
            @Override
            public void onRightLayClick(FileNode fileNode) {
                // Remembers the node as selectedDoc and opens the action popup for it; an
                // exception while reading the name, such as a null name, is caught and the popup
                // is not shown.
                try {
                    String fileName = fileNode.getName();
                    String extension = "";
                    if (fileName.indexOf(".") >= 0) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }

                    fileName = fileNode.getSize() + "" + extension;
                    File f = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);
                    selectedDoc = fileNode;
                    showFilePopup(fileNode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemClick(FileNode fileNode) {
                // Picks one action by checking, in order: a local copy exists but a newer version
                // is queued and not yet downloading; a download is already running; no local copy
                // exists; otherwise the copy is opened directly. The order matters because an
                // existing file alone does not mean it is current.
                String fileName = fileNode.getName();
                String extension = "";
                if (fileName.indexOf(".") >= 0) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                }

                fileName = fileNode.getSize() + "" + extension;
                File f = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);

                // Case one refreshes a stale copy: downloadDocById starts the transfer and
                // startDownloadTask waits on it, e.g. id 123 with 123.pdf present and a queue
                // entry under "123".
                if (f.exists() && Constants.needDownResourceDocFiles.get(""+fileNode.getSize()) != null && Constants.downingResourceDocIds.get(""+fileNode.getSize()) == null) {
                    currentDocId = fileNode.getSize();
                    downloadingDialog.show();
                    downloadDocById(fileNode.getSize() + "");

                    startDownloadTask(fileNode, downloadingDialog, openingDialog, ResourceDocFilesActivity.this);
                    return;
                }

                // Case two reuses the running download and only starts waiting; downloadDocById
                // would return at its guard anyway.
                if (Constants.downingResourceDocIds.get(""+fileNode.getSize()) != null) {
                    currentDocId = fileNode.getSize();

                    downloadingDialog.show();

                    startDownloadTask(fileNode, downloadingDialog, openingDialog, ResourceDocFilesActivity.this);
                    return;
                }

                //文件不存在则下载，否则直接打开
                if (!f.exists() ) {
                    //未联网,提示网络不可用
                    if (Constants.isOffline) {
                        // Offline with no local copy: a single-button network error dialog is
                        // shown and nothing else happens.
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ResourceDocFilesActivity.this);
                        builder.setMessageRes(R.string.network_error);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeHidden(true);

                        Dialog dialog = builder.buildAlertDialog();
                        dialog.show();
                        return;
                    }

                    // Online with no local copy: the same download-and-wait sequence as case one.
                    currentDocId = fileNode.getSize();
                    downloadingDialog.show();
                    downloadDocById(fileNode.getSize() + "");

                    startDownloadTask(fileNode, downloadingDialog, openingDialog, ResourceDocFilesActivity.this);
                    return;
                }
                // A current local copy is opened through a fresh temp copy.
                openDocFile(fileNode, openingDialog, ResourceDocFilesActivity.this);
            }

            @Override
            public void onItemLongClick(FileNode fileNode) {
                // Long press opens ResourceDocLongClickActivity with the category and the
                // getSize() id of the pressed document.
                Intent intent = new Intent(ResourceDocFilesActivity.this, ResourceDocLongClickActivity.class);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("docId", fileNode.getSize());
                startActivity(intent);
            }
        });
        docListView.setAdapter(docAdapter);
    }

    /**
     * Maps a name's lowercase ending to an icon, first match wins; the image check compares jpg,
     * gif, png and jpeg without a leading dot, so a name such as photo_png matches too, and
     * anything unmatched gets the unknown icon. showFilePopup repeats the same table for the popup
     * icon, so both change together.
     */
    public void setFileIcon(String docName, ImageView imageView) {
        if (docName.toLowerCase().endsWith(".ppt") || docName.toLowerCase().endsWith(".pptx")) {
            //ppt
            imageView.setImageResource(R.mipmap.powerpoint_icon);
        } else if (docName.toLowerCase().endsWith(".doc") || docName.toLowerCase().endsWith(".docx")) {
            //word
            imageView.setImageResource(R.mipmap.word_icon);
        } else if (docName.toLowerCase().endsWith(".pdf")) {
            //pdf
            imageView.setImageResource(R.mipmap.pdf_icon);
        } else if (docName.toLowerCase().endsWith(".txt")) {
            //text
            imageView.setImageResource(R.mipmap.text_icon);
        } else if (docName.toLowerCase().endsWith(".xml") || docName.toLowerCase().endsWith(".json")) {
            imageView.setImageResource(R.mipmap.code_file_icon);
        } else if (docName.toLowerCase().endsWith("jpg") || docName.toLowerCase().endsWith("gif") || docName.toLowerCase().endsWith("png") || docName.toLowerCase().endsWith("jpeg")) {
            imageView.setImageResource(R.mipmap.picture_icon);
        } else if (docName.toLowerCase().endsWith(".mp3") || docName.toLowerCase().endsWith(".wav") || docName.toLowerCase().endsWith(".wma")) {
            imageView.setImageResource(R.mipmap.music_icon);
        } else if (docName.toLowerCase().endsWith(".mp4") || docName.toLowerCase().endsWith(".mov") || docName.toLowerCase().endsWith(".wmv") ||
                docName.toLowerCase().endsWith(".avi") || docName.toLowerCase().endsWith(".mpg") || docName.toLowerCase().endsWith(".mpeg")) {
            imageView.setImageResource(R.mipmap.video_file_icon);
        } else if (docName.toLowerCase().endsWith(".xls") || docName.toLowerCase().endsWith(".xlsx")) {
            imageView.setImageResource(R.mipmap.excel_icon);
        } else if (docName.toLowerCase().endsWith(".7z") || docName.toLowerCase().endsWith(".zip") || docName.toLowerCase().endsWith(".rar")) {
            imageView.setImageResource(R.mipmap.zip_icon);
        } else if (docName.toLowerCase().endsWith(".vsd") || docName.toLowerCase().endsWith(".vsdx")) {
            imageView.setImageResource(R.mipmap.file_visio_icon);
        } else {
            imageView.setImageResource(R.mipmap.unknown_icon);
        }
    }

    public void setClickListeners() {
        // Needs WRITE_EXTERNAL_STORAGE, or on TIRAMISU and above the three READ_MEDIA permissions,
        // before the picker opens; when the check returns false, the answer to a request made with
        // requestCodePermission reaches onRequestPermissionsResult, which opens the same picker.
        uploadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] mPermissionList = new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mPermissionList = new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO,
                    };
                }

                boolean hasPermission1 = PermissionUtils.checkAndApplyfPermissionActivity(ResourceDocFilesActivity.this, mPermissionList, requestCodePermission);

                if(hasPermission1) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{MIME_CSV_ALT, MIME_CSV, MIME_X_CSV, MIME_APP_X_CSV,
                            MIME_TEXT_PLAIN, MIME_DOC, MIME_DOCX, MIME_PDF, MIME_PPT, MIME_PPTX, MIME_XLS, MIME_XLS_LEGACY,
                            MIME_XLSX, MIME_AUDIO, MIME_MP4, MIME_QUICKTIME, MIME_JPEG, MIME_PNG, MIME_TEXT_JSON, MIME_JSON,
                            MIME_XML, MIME_TEXT_XML, MIME_ZIP, MIME_7Z, MIME_RAR, MIME_X_VISIO, MIME_VISIO, MIME_VISIO_2013,
                            MIME_VISIO_CONNECTIONS
                    });

                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    startActivityForResult(intent, requestCodePick);
                }
            }
        });

        //上传下载列表
        titleRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the upload and download transfer list screen.
                Intent intent = new Intent(ResourceDocFilesActivity.this, ResourceUploadOrDownActivity.class);
                startActivity(intent);
            }
        });


        // openingDialog cannot be closed by back or an outside tap, so it stays until
        // openDocFile's completion step dismisses it.
        openingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        openingDialog.setCancelable(false);
        openingDialog.setCanceledOnTouchOutside(false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so the layered close order applies to the on-screen
                // button too.
                onBackPressed();
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen is limited to this category by the categoryId extra.
                Intent intent = new Intent(ResourceDocFilesActivity.this, DocFilesSearchActivity.class);
                intent.putExtra("categoryId",categoryId);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds views by id, creates the tips and downloading dialogs, and sets starting visibility:
     * the title right image, failed icon and update layout begin hidden. Must run first in
     * onCreate.
     */
    public void initViews() {
        // tipsDialog closes on back or an outside tap; onBackPressed also dismisses it before any
        // other layer.
        tipsDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        tipsDialog.setCancelable(true);
        tipsDialog.setCanceledOnTouchOutside(true);

        popBgView = findViewById(R.id.pop_bg_view);
        popView = findViewById(R.id.pop_view);
        cancelView = findViewById(R.id.cancel_view);
        downView = findViewById(R.id.down_view);
        openView = findViewById(R.id.open_view);
        popTitle = (TextView) findViewById(R.id.tv_pop_title);
        fileIcon = (ImageView) findViewById(R.id.iv_file_icon);

        uploadIcon = (ImageView) findViewById(R.id.iv_upload_icon);
        int rightWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int rightHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        // downloadingDialog can be closed by back or an outside tap; its dismiss listener resets
        // currentDocId to 0 however it closes, so a cancelled wait leaves no current document.
        downloadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        downloadingDialog.setCancelable(true);
        downloadingDialog.setCanceledOnTouchOutside(true);
        downloadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                currentDocId = 0;
            }
        });

        titleRightImage = (ImageView) findViewById(R.id.title_right_imageview);
        // Hidden here and made visible again by initDocList.
        titleRightImage.setVisibility(View.GONE);

        docFailedIcon = (ImageView) findViewById(R.id.iv_doc_failed_icon);
        docFailedIcon.setVisibility(View.GONE);

        updateFileInfo = (TextView) findViewById(R.id.tv_update_file_info);
        openedFileName = (TextView) findViewById(R.id.tv_opened_file_name);
        updateFileButton = (TextView) findViewById(R.id.tv_update_file_btn);
        openFileButton = (TextView) findViewById(R.id.tv_open_file_btn);
        openedFileIcon = (ImageView) findViewById(R.id.iv_opened_file_icon);
        updateFileView = findViewById(R.id.update_file_view);
        // An empty click listener makes the update-file view consume taps on itself.
        updateFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        downProcessBar = (ProgressBar) findViewById(R.id.down_process_bar);
        filesView = findViewById(R.id.files_view);
        searchView = findViewById(R.id.search_view);
        categoryDescText = (TextView) findViewById(R.id.tv_category_desc);
        updateEmergencyLayout = (RelativeLayout) findViewById(R.id.update_emergency_lay);
        updateEmergencyLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        updateButton = (ImageView) findViewById(R.id.update_btn);
        updateText = (TextView) findViewById(R.id.update_textview);
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.tv_common_title);
        noDataView = findViewById(R.id.no_data_view);
        docListView = (ListView) findViewById(R.id.lv_docs);

    }

    @Override
    protected void onResume() {
        paused = false;
        Constants.mContext = this;
        refreshTransferStatus();
        if(!Constants.isActive) {
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(LOG_TAG, "onPause");
        paused = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Saves a document to Download on external storage and tracks it as a history row of kind 2:
     * creates or updates the row, registers it in downloadingDocs, then streams the file. Progress
     * is written into the tracked node's colIndex and the outcome into rowIndex (1 success, 2
     * failure), and listeners hear onDataChanged, onDataInserted or onDataDeleted accordingly.
     * title becomes the row's title; this screen passes categoryId.
     */
    public static void downloadDocToDownloads(FileNode selectedDoc, String title, Activity activity, boolean needToast) {
        String info_str = MyApplication.getInstance().getString(R.string.resource_doc_str9);
        // The start toast is sent before the null check below, so a null selectedDoc still
        // produces it when needToast is true.
        if (MyApplication.messageHandler != null && needToast) {
            Message message = new Message();
            message.what = 1;
            message.getData().putString("toastInfo", info_str);
            MyApplication.messageHandler.sendMessage(message);
        }

        if (selectedDoc == null) {
            return;
        }

        String fileName = selectedDoc.getName();
        long size = selectedDoc.getSize();
        long fileSize = selectedDoc.getFileSize();
        long timestamp = selectedDoc.getUpdateTime();
        String extension = "";
        if (fileName.indexOf(".") >= 0) {
            extension = fileName.substring(fileName.lastIndexOf("."));
        }

        // Removes the characters / * ? : < > from the name before building the path, e.g. a:b?.pdf
        // becomes ab.pdf; other characters, backslash included, are kept.
        String illegal = "[\\/*?:<>]";
        fileName = fileName.replaceAll(illegal, "");

        Logger.log("downDocFileToPath", "down fileName=" + fileName);

        // The target is <external storage>/Download/<cleaned name>, so a second download of the
        // same name writes to the same path.
        File destFile = new File(Environment.getExternalStorageDirectory() + "/Download/" + fileName);

        FileNode fileNode = new FileNode();
        try {
            fileNode.setName(selectedDoc.getName());
            fileNode.setUpdateTime(selectedDoc.getUpdateTime());
            fileNode.setFileSize(selectedDoc.getFileSize());

            fileNode.setTitle(title);

            fileNode.setSize(selectedDoc.getSize());
            fileNode.setUrl(selectedDoc.getUrl());
            fileNode.setColIndex(0);
            fileNode.setKind(2);
            fileNode.setRowIndex(0);

            // extension holds the destination path here, as uploads store their source URI in the
            // same field.
            fileNode.setExtension(destFile.getAbsolutePath());
            fileNode.setOwnerId(selectedDoc.getOwnerId());
            DocHistoryDao docHistoryDao = new DocHistoryDao();

            // ownerId 0 creates a new history row whose id becomes the tracking key; a non-zero
            // ownerId reuses and updates that row. An exception in this block is only printed and
            // the download is still requested, but a node that never reached downloadingDocs makes
            // the callbacks below return at their lookup.
            if (fileNode.getOwnerId() == 0) {
                fileNode.setCreateTime(System.currentTimeMillis());
                long id = docHistoryDao.insertDocHistory(fileNode);

                fileNode.setOwnerId(id);
            } else {
                docHistoryDao.updateDocHistory(fileNode);
            }

            downloadingDocs.put("" + fileNode.getOwnerId(), fileNode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //通知列表更新
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(3);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", size);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("userId", Constants.shortNum);
            jsonObject.put("source", Constants.clientType);
            String sdSt = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String finalUrl = Constants.resource_doc_down_api ;
        // Same query shape as downloadDocById, with getSize() as the id.
        finalUrl = finalUrl + "?id=" + size+"&token="+Constants.online_token+ "&userId="+Constants.shortNum+ "&source="+Constants.clientType;

        // downloadingDocs and the tracking node are passed in; each callback receives a FileNode
        // as t[0] and uses its ownerId to find the tracked entry.
        new MyRetrofitUtils.Builder().setSrcUrl(finalUrl).setDesFilePath(destFile.getAbsolutePath())
                .setNeedAESEncrypt(false)
                .setPostJson("").create().asyncDownResourceFileByGetMethod(new MyRetrofitUtils.ObjectDownloadListener() {

            @Override
            public <T> void downProgress(float progrss, T... t) {
                FileNode fileNode2 = (FileNode) t[0];
                long docId = fileNode2.getSize();

                FileNode fileNode = downloadingDocs.get("" + fileNode2.getOwnerId());
                if (fileNode != null) {
                    // Progress is stored truncated to an int in colIndex, e.g. 42.7 becomes 42,
                    // and only while the node is still tracked.
                    fileNode.setColIndex((int)progrss);

                    //需要刷新当前列表显示，刷新接口
                    try {
                        //通知所有监听者
                        for (int i = 0; i < listeners.size(); i++) {
                            // The try wraps the whole loop, so an exception from one listener
                            // skips the remaining listeners for this tick.
                            DataChangeListener listener = listeners.get(i);
                            listener.onDataChanged(fileNode2.getOwnerId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public <T> void downSuccess(T... t) {
                FileNode fileNode = (FileNode) t[0];
                if (downloadingDocs.get("" + fileNode.getOwnerId()) == null) {
                    //已经删除了
                    return;
                }

                Logger.log("downDocFileToPath", "downSuccess getDownOrUploadId="+fileNode.getOwnerId());

                String fileName = fileNode.getName();
                long docId = fileNode.getSize();
                long fileSize = fileNode.getFileSize();
                long timestamp = fileNode.getUpdateTime();

                // rowIndex 1 marks a finished download in the history row, and
                // resetSuccessReadStatus is applied to the same row.
                fileNode.setRowIndex(1);
                DocHistoryDao docHistoryDao = new DocHistoryDao();
                docHistoryDao.updateDocHistory(fileNode);
                docHistoryDao.resetSuccessReadStatus(fileNode.getOwnerId());

                // Dropping the key ends tracking; refreshTransferStatus shows the idle icon once
                // both transfer maps are empty.
                downloadingDocs.remove("" + fileNode.getOwnerId());

                String info_str = MyApplication.getInstance().getString(R.string.resource_doc_str13);
                info_str = info_str.replace("[%1]", fileNode.getName());

                //主线程刷话
                if (MyApplication.messageHandler != null) {
                    Message message = new Message();
                    message.what = 1;
                    message.getData().putString("toastInfo", info_str);
                    MyApplication.messageHandler.sendMessage(message);
                }

                //需要刷新当前列表显示，刷新接口
                try {
                    //通知所有监听者
                    for (int i = 0; i < listeners.size(); i++) {
                        DataChangeListener listener = listeners.get(i);
                        // Success is reported as onDataInserted; this activity answers by
                        // refreshing its transfer icons.
                        listener.onDataInserted(fileNode.getOwnerId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public <T> void downFailed(T... t) {
                Logger.log("downDocFileToPath", "doc downFailed");
                FileNode fileNode = (FileNode) t[0];

                if (downloadingDocs.get("" + fileNode.getOwnerId()) == null) {
                    //已经删除了
                    return;
                }
                String fileName = fileNode.getName();
                long docId = fileNode.getSize();
                long fileSize = fileNode.getFileSize();
                long timestamp = fileNode.getUpdateTime();

                // rowIndex 2 marks failure; refreshTransferStatus shows docFailedIcon while
                // countFailed returns more than zero.
                fileNode.setRowIndex(2);
                DocHistoryDao docHistoryDao = new DocHistoryDao();

                docHistoryDao.updateDocHistory(fileNode);
                docHistoryDao.resetFailedReadStatus(fileNode.getOwnerId());

                downloadingDocs.remove("" + fileNode.getOwnerId());

                try {
                    //通知所有监听者
                    for (int i = 0; i < listeners.size(); i++) {
                        DataChangeListener listener = listeners.get(i);
                        // Failure is reported as onDataDeleted, which this activity also answers
                        // with an icon refresh.
                        listener.onDataDeleted(fileNode.getOwnerId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //主线程刷话
                if (MyApplication.messageHandler != null) {

                    String info_str = MyApplication.getInstance().getString(R.string.resource_doc_str20);

                    Message message = new Message();
                    message.what = 1;
                    message.getData().putString("toastInfo", info_str);
                    MyApplication.messageHandler.sendMessage(message);
                }

            }
        }, downloadingDocs, fileNode);
    }

    /**
     * Deletes the temp folder that openDocFile copies into; a failure is printed and ignored.
     * Called from onDestroy, so copies handed to a viewer are removed when this screen is
     * destroyed.
     */
    public static void clearTempDir() {
        try {
            String path = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/temp";
            File file = new File(path);
            FileUtils.deleteFileDirSafelyDeleteDir(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the popup's title and icon for the node and rebinds the download, open and cancel
     * actions each time, so they act on the last document shown. The icon table duplicates
     * setFileIcon.
     */
    public void showFilePopup(FileNode fileNode) {
        popTitle.setText(fileNode.getName());

        String fileName = fileNode.getName();
        if (fileName.toLowerCase().endsWith(".ppt") || fileName.toLowerCase().endsWith(".pptx")) {
            //ppt
            fileIcon.setImageResource(R.mipmap.powerpoint_icon);
        } else if (fileName.toLowerCase().endsWith(".doc") || fileName.toLowerCase().endsWith(".docx")) {
            //word
            fileIcon.setImageResource(R.mipmap.word_icon);
        } else if (fileName.toLowerCase().endsWith(".pdf")) {
            //pdf
            fileIcon.setImageResource(R.mipmap.pdf_icon);
        } else if (fileName.toLowerCase().endsWith(".txt")) {
            //text
            fileIcon.setImageResource(R.mipmap.text_icon);
        } else if (fileName.toLowerCase().endsWith(".xml") || fileName.toLowerCase().endsWith(".json")) {
            fileIcon.setImageResource(R.mipmap.code_file_icon);
        } else if (fileName.toLowerCase().endsWith("jpg") || fileName.toLowerCase().endsWith("gif") || fileName.toLowerCase().endsWith("png") || fileName.toLowerCase().endsWith("jpeg")) {
            fileIcon.setImageResource(R.mipmap.picture_icon);
        } else if (fileName.toLowerCase().endsWith(".mp3") || fileName.toLowerCase().endsWith(".wav") || fileName.toLowerCase().endsWith(".wma")) {
            fileIcon.setImageResource(R.mipmap.music_icon);
        } else if (fileName.toLowerCase().endsWith(".mp4") || fileName.toLowerCase().endsWith(".mov") || fileName.toLowerCase().endsWith(".wmv") ||
                fileName.toLowerCase().endsWith(".avi") || fileName.toLowerCase().endsWith(".mpg") || fileName.toLowerCase().endsWith(".mpeg")) {
            fileIcon.setImageResource(R.mipmap.video_file_icon);
        } else if (fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx")) {
            fileIcon.setImageResource(R.mipmap.excel_icon);
        } else if (fileName.toLowerCase().endsWith(".7z") || fileName.toLowerCase().endsWith(".zip") || fileName.toLowerCase().endsWith(".rar")) {
            fileIcon.setImageResource(R.mipmap.zip_icon);
        } else if (fileName.toLowerCase().endsWith(".vsd") || fileName.toLowerCase().endsWith(".vsdx")) {
            fileIcon.setImageResource(R.mipmap.file_visio_icon);
        } else {
            fileIcon.setImageResource(R.mipmap.unknown_icon);
        }


        popView.setVisibility(View.VISIBLE);
        popBgView.setVisibility(View.VISIBLE);

        // Download saves to the public Download folder with categoryId as the history title and a
        // start toast; offline it shows the network error dialog instead.
        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
                if(Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ResourceDocFilesActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeHidden(true);

                    Dialog dialog = builder.buildAlertDialog();
                    dialog.show();

                    return;
                }else{
                    downloadDocToDownloads(fileNode, categoryId, ResourceDocFilesActivity.this, true);
                }
            }
        });

        // Open follows the same four-case decision as a list tap in initDocList, so a change to
        // one belongs in the other too.
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
                String fileName = fileNode.getName();
                String extension = "";
                if (fileName.indexOf(".") >= 0) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                }

                fileName = fileNode.getSize() + "" + extension;
                File f = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);

                if (f.exists() && Constants.needDownResourceDocFiles.get("" + fileNode.getSize()) != null && Constants.downingResourceDocIds.get("" + fileNode.getSize()) == null) {
                    currentDocId = fileNode.getSize();
                    downloadingDialog.show();

                    downloadDocById(fileNode.getSize() + "");

                    startDownloadTask(fileNode, downloadingDialog, openingDialog, ResourceDocFilesActivity.this);
                    return;
                }

                if (Constants.downingResourceDocIds.get("" + fileNode.getSize()) != null) {
                    currentDocId = fileNode.getSize();
                    downloadingDialog.show();
                    startDownloadTask(fileNode, downloadingDialog, openingDialog, ResourceDocFilesActivity.this);
                    return;
                }

                if (!f.exists()) {
                    //未联网,提示网络不可用
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ResourceDocFilesActivity.this);
                        builder.setMessageRes(R.string.network_error);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeHidden(true);

                        Dialog dialog = builder.buildAlertDialog();
                        dialog.show();

                        return;
                    }

                    currentDocId = fileNode.getSize();
                    downloadingDialog.show();

                    downloadDocById(fileNode.getSize() + "");

                    startDownloadTask(fileNode, downloadingDialog, openingDialog, ResourceDocFilesActivity.this);
                    return;
                }
                openDocFile(fileNode, openingDialog, ResourceDocFilesActivity.this);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
            }
        });

        // A tap on the background view closes the popup.
        popBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
            }
        });

        // An empty listener makes popView consume its own taps.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Reloads the category's documents into the same list object and redraws; reached through
     * handler code 2. An exception, such as from the DAO read, is printed and the remaining view
     * updates are skipped.
     */
    public void refreshList() {
        try {
            docs.clear();
            docs.addAll(docDao.getDocsByCategoryId(categoryId));

            if (docs.size() > 0) {
                noDataView.setVisibility(View.GONE);
                docListView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                docListView.setVisibility(View.GONE);
            }
            docAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title-right icon from the in-memory transfer maps: Glide loads the busy icon while
     * either map has entries, bound to this activity's lifecycle, otherwise the idle icon is set
     * directly. The failed icon follows the history table's failed count, so it stays until those
     * rows change.
     */
    public void refreshTransferStatus() {

        if (uploadingDocs.size() > 0 || downloadingDocs.size() > 0) {
            Glide.with(ResourceDocFilesActivity.this).load(R.mipmap.doc_top_down_upload_icon).into(titleRightImage);
        } else {
            titleRightImage.setImageResource(R.mipmap.doc_upload_down_icon);
        }

        DocHistoryDao docHistoryDao = new DocHistoryDao();

        //有失败记录则显示图标
        if(docHistoryDao.countFailed()>0){
            docFailedIcon.setVisibility(View.VISIBLE);
        }else{
            docFailedIcon.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        clearTempDir();
        listeners.remove(this);
        super.onDestroy();
    }

    /**
     * Progress ticks are ignored here; only the completion callbacks refresh the icons.
     */
    @Override
    public void onDataChanged(long id) {
    }

    @Override
    public void onDataDeleted(long id) {
        // runOnUiThread puts the view update on the main thread whichever thread calls this.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTransferStatus();
                }
            });
        }
    }

    @Override
    public void onDataInserted(long id) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTransferStatus();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == requestCodePermission) {
            boolean hasAllPermission = true;
            for(int a=0; a<grantResults.length; a++) {
                Logger.log("ResourceDoc", "onRequestPermissionsResult a="+a+","+grantResults[a]);
                if(grantResults[a] != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermission = false;
                }
            }
            if(hasAllPermission) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{MIME_CSV_ALT, MIME_CSV, MIME_X_CSV, MIME_APP_X_CSV,
                        MIME_TEXT_PLAIN, MIME_DOC, MIME_DOCX, MIME_PDF, MIME_PPT, MIME_PPTX, MIME_XLS, MIME_XLS_LEGACY,
                        MIME_XLSX, MIME_AUDIO, MIME_MP4, MIME_QUICKTIME, MIME_JPEG, MIME_PNG, MIME_TEXT_JSON, MIME_JSON,
                        MIME_XML, MIME_TEXT_XML, MIME_ZIP, MIME_7Z, MIME_RAR, MIME_X_VISIO, MIME_VISIO, MIME_VISIO_2013,
                        MIME_VISIO_CONNECTIONS
                });

                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(intent, requestCodePick);
            } else {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ResourceDocFilesActivity.this);
                builder.setMessageRes(R.string.permission_request_info3);
                builder.setTitleRes(R.string.dialog_title);
                // The positive button reuses the open_gps_button label and opens the application
                // details settings for this package with FLAG_ACTIVITY_NEW_TASK; a failure to
                // start it is logged and the dialog still closes.
                builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Logger.log("doe", "startActivity 1");
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // 将用户引导到系统设置页面
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                            // 将用户引导到自己的应用权限界面
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            Logger.log("doe", "startActivity 2");

                        } catch (Exception e) {
                            Logger.log("doe", "startActivity error="+e.toString());
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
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
     * 功能：选择文档回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not examined, and null data does nothing. With more than one clip item
        // each URI is only resolved to a path and logged, with no upload; a single item, from
        // getData or else the first clip item, is resolved into a fresh FileNode and uploaded as a
        // new history row (destDocId 0).
        if (requestCode == requestCodePick) {
            if (data != null) {
                if(data.getClipData() != null && data.getClipData().getItemCount() > 1) {
                    for(int a=0; a<data.getClipData().getItemCount(); a++) {
                        Uri uri = data.getClipData().getItemAt(a).getUri();
                        String destFilePath = GetFilePathFromUri.getFileAbsolutePath(ResourceDocFilesActivity.this, uri);

                        Logger.log(LOG_TAG, "selected multi uri=" + uri.toString() + " filePath="+destFilePath);

                        try {
                            File destFile = new File(destFilePath);
                            if (destFile.exists()) {
                                Logger.log(LOG_TAG, "selected multi file=" + destFile.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {

                    try {
                        Uri uri = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();

                        DebugLog.log(LOG_TAG, "selected one uri=" + uri.toString() + "start upload");
                        FileNode fileNode = new FileNode();

                        // getFileAbsolutePathNotCopyFile fills fileNode and returns a File whose
                        // name becomes the document name; any exception on this path, including a
                        // null URI or result, is logged and nothing is uploaded.
                        File destFile = GetFilePathFromUri.getFileAbsolutePathNotCopyFile(MyApplication.getInstance(), uri, fileNode);
                        String documentName = destFile.getName();
                        uploadDocFile(uri, documentName, fileNode, categoryId, 0);
                    } catch (Exception e) {
                        DebugLog.log(LOG_TAG, "selected one error="+e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
