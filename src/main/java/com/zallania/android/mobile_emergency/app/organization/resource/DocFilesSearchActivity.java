/*
 * Lets the user search stored resource documents by keyword, then download, refresh or open any
 * result. Each edit of the search box runs ResourceDocDao2.searchDocs in a background task. The
 * results are applied only if the box still holds the same text, and each applied search gets a
 * new DocSearchAdapter over the shared searchResults list. Tapping a result either opens the
 * stored copy through ResourceDocFilesActivity or starts downloadDoc. downloadDoc tracks its work
 * in the shared Constants maps, keyed by the document id string, and when it ends it messages the
 * static searchHandler and other screens' handlers. onCreate must read categoryId and then call
 * initViews before setListeners, because the listeners use the views that initViews finds.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao2;
import com.zallania.android.mobile_emergency.app.organization.dialog.ResourceFileItemClickDialog;
import com.zallania.android.mobile_emergency.app.organization.resource_adapter.DocSearchAdapter;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;

import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocFilesSearchActivity extends BaseActivity {

    /**
     * Category filter taken from the "categoryId" intent extra. It is an empty string when none
     * was passed, which also picks the broader search hint in initViews.
     */
    String categoryId = "";

    TextView searchResultText;
    EditText searchEdit;
    ImageView clearSearchView, backButton;
    TextView titleText;
    ListView resultList;
    ResourceDocDao2 docDao;
    /**
     * Backing list shared with every DocSearchAdapter the search task builds. It is cleared and
     * refilled in place rather than replaced.
     */
    List<FileNode> searchResults = new ArrayList<>();
    DocSearchAdapter resultAdapter;

    /**
     * Progress dialog shown while a document downloads. Any dismissal resets
     * ResourceDocFilesActivity.currentDocId to 0.
     */
    ContentDialog popupDialog;
    /**
     * In-layout action popup for one document. The visibility of popBgView is what onBackPressed
     * and hidePopup treat as the popup's open state.
     */
    View popBgView, popView;
    View cancelView, downView, openView;
    TextView popTitle;
    ImageView fileIcon;

    TextView updateFileInfo, openedFileName, updateFileButton, openFileButton;
    ImageView openedFileIcon;
    View updateFileView;
    ProgressBar downProgressBar;
    /**
     * Loading dialog that back and outside taps cannot dismiss. It is created in setListeners and
     * passed to openDocFile and startDownloadTask.
     */
    ContentDialog loadingDialog;

    ResourceFileItemClickDialog itemClickDialog;

    View filesView;
    /**
     * Document whose action popup was last opened from the right-hand area of a result row.
     */
    FileNode selectedDoc;

    /**
     * Soft keyboard state. The global layout listener installed in onResume updates it, and it is
     * forced to true whenever this class hides the keyboard itself, so toggleSoftInput is not
     * called again on a closed keyboard.
     */
    boolean keyboardHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this activity as the shared context before any view or dialog is built.
        // onResume sets it again when the user returns from another screen.
        Constants.mContext = this;
        // Created before the layout so download callbacks can already post refresh messages. The
        // handler keeps only a weak reference to this activity.
        searchHandler = new MyHandler(this);
        setContentView(R.layout.activity_doc_files_search);

        // A missing extra becomes an empty string, so the later equals check and the searchDocs
        // filter never receive null.
        categoryId = getIntent().getStringExtra("categoryId");
        if (categoryId == null) {
            categoryId = "";
        }

        // initViews must run first, because setListeners attaches listeners to the views it looks
        // up, and it reads categoryId, which was set just above.
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Deletes the temp copies openDoc made before the activity is torn down.
        clearTempDir();
        super.onDestroy();
    }

    final String logTag = "ResourceDoc";
    /**
     * True from onPause until the next onResume.
     */
    boolean paused = false;
    /**
     * Created once and kept in a field, so later onResume calls do not add more listeners to the
     * decor view.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    @Override
    protected void onPause() {
        Log.i(logTag, "onPause");
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;

        Constants.mContext = this;

        final View decorView = getWindow().getDecorView();

        // Only the first resume registers the listener, and the same listener keeps running for
        // every later resume.
        if (keyboardLayoutListener == null) {
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                //r will be populated with the coordinates of your view that area still visible.
                decorView.getWindowVisibleDisplayFrame(r);

                // Share of the window height still visible; the keyboard covers the rest. For a
                // 2000-pixel window whose visible frame runs from 0 to 1200 the ratio is 0.6, so
                // the keyboard counts as shown. A frame of 1900 gives 0.95, which counts as
                // hidden.
                double heightRatio = (double)(r.bottom - r.top)/decorView.getHeight();

                // the soft keyboard counts as hidden while most of the window stays visible
                if (heightRatio > 0.8) {
                    keyboardHidden = true;
                } else {
                    keyboardHidden = false;
                }

                Logger.log("devuser", "isHidden=" + keyboardHidden);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }

        // When the shared isActive flag is false, this screen closes itself as soon as it resumes.
        if (!Constants.isActive) {
            finish();
        }

        super.onResume();
    }

    /**
     * Handler that refreshes the result list when it receives message 1. The weak reference lets
     * the activity be collected while messages are still queued, and an activity that is finishing
     * is skipped.
     */
    public static class MyHandler extends Handler {

        WeakReference<DocFilesSearchActivity> activityRef;

        public MyHandler(DocFilesSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                // Message 1 is the refresh signal that downloadDoc's callbacks send, and other
                // codes are ignored. The adapter stays null until the first search result is
                // applied.
                if (msg.what == 1 && activityRef.get().resultAdapter != null) {
                    activityRef.get().resultAdapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Static so that downloadDoc's callbacks reach the instance that last ran onCreate.
     */
    public static MyHandler searchHandler;

    ////////////////////////////////////////////////////////////////
    //////////////////////  method //////////////////////////////
    //////////////////////////////////////////////////////////////

    public void showPopup(final FileNode doc) {

        // Fills the popup for one document and shows it. Each call rebinds the download, open,
        // cancel and backdrop listeners to this document, so the buttons always act on the last
        // document shown.
        popTitle.setText(doc.getName());
        String fileName = doc.getName();
        // Picks the icon by lowercased suffix and the first match wins, so "Plan.PDF" gets the PDF
        // icon. This chain matches setFileIcon branch for branch.
        if (fileName.toLowerCase().endsWith(".ppt")
                || fileName.toLowerCase().endsWith(".pptx")) {
            fileIcon.setImageResource(R.mipmap.powerpoint_icon);
        } else if (fileName.toLowerCase().endsWith(".doc")
                || fileName.toLowerCase().endsWith(".docx")) {
            fileIcon.setImageResource(R.mipmap.word_icon);
        } else if (fileName.toLowerCase().endsWith(".pdf")) {
            fileIcon.setImageResource(R.mipmap.pdf_icon);
        } else if (fileName.toLowerCase().endsWith(".txt")) {
            fileIcon.setImageResource(R.mipmap.text_icon);
        } else if (fileName.toLowerCase().endsWith(".xml")
                || fileName.toLowerCase().endsWith(".json")) {
            fileIcon.setImageResource(R.mipmap.code_file_icon);
        } else if (fileName.toLowerCase().endsWith("jpg")
                || fileName.toLowerCase().endsWith("gif")
                || fileName.toLowerCase().endsWith("png")
                || fileName.toLowerCase().endsWith("jpeg")) {
            fileIcon.setImageResource(R.mipmap.picture_icon);
        } else if (fileName.toLowerCase().endsWith(".mp3")
                || fileName.toLowerCase().endsWith(".wav")
                || fileName.toLowerCase().endsWith(".wma")) {
            fileIcon.setImageResource(R.mipmap.music_icon);
        } else if (fileName.toLowerCase().endsWith(".mp4")
                || fileName.toLowerCase().endsWith(".mov")
                || fileName.toLowerCase().endsWith(".wmv")
                || fileName.toLowerCase().endsWith(".avi")
                || fileName.toLowerCase().endsWith(".mpg")
                || fileName.toLowerCase().endsWith(".mpeg")) {
            fileIcon.setImageResource(R.mipmap.video_file_icon);
        } else if (fileName.toLowerCase().endsWith(".xls")
                || fileName.toLowerCase().endsWith(".xlsx")) {
            fileIcon.setImageResource(R.mipmap.excel_icon);
        } else if (fileName.toLowerCase().endsWith(".7z")
                || fileName.toLowerCase().endsWith(".zip")
                || fileName.toLowerCase().endsWith(".rar")) {
            fileIcon.setImageResource(R.mipmap.zip_icon);
        } else if (fileName.toLowerCase().endsWith(".vsd")
                || fileName.toLowerCase().endsWith(".vsdx")) {
            fileIcon.setImageResource(R.mipmap.file_visio_icon);
        } else {
            fileIcon.setImageResource(R.mipmap.unknown_icon);
        }

        // The panel and its backdrop become visible together.
        popView.setVisibility(View.VISIBLE);
        popBgView.setVisibility(View.VISIBLE);

        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is hidden first, so any dialog or download that follows runs without
                // it on screen.
                hidePopup();

                // Offline, only a one-button network error dialog appears and nothing is
                // downloaded. Online, the document and categoryId go to
                // ResourceDocFilesActivity.downloadDocToDownloads.
                if(Constants.isOffline){
                    MyMessageDialog.Builder ab = new MyMessageDialog.Builder(DocFilesSearchActivity.this);
                    ab.setMessageRes(R.string.network_error);
                    ab.setTitleRes(R.string.dialog_title);
                    ab.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ab.setNegativeHidden(true);
                    ab.buildAlertDialog().show();
                }else {
                    ResourceDocFilesActivity.downloadDocToDownloads(doc, categoryId, DocFilesSearchActivity.this, true);
                }
            }
        });

        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open
                hidePopup();

                // Stored copies are named by the document id (the getSize value) plus the
                // extension from the last dot. For example, id 42 with "plan.v2.pdf" gives
                // "42.pdf", and a name without a dot gives just "42".
                String name = doc.getName();
                String ext = "";
                if (name.indexOf(".") >= 0) {
                    ext = name.substring(name.lastIndexOf("."));
                }
                String fileName = doc.getSize() + ext;

                File fileSrc = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath()
                        + "/doc/" + Constants.shortNum + "/" + fileName);

                // Case 1: a stored copy exists, but the pending map still lists this id and no
                // download is running. A newer version is fetched instead of opening the old one,
                // and currentDocId plus the progress dialog let startDownloadTask follow it.
                if (fileSrc.exists() && Constants.needDownResourceDocFiles.get("" + doc.getSize()) != null
                        && Constants.downingResourceDocIds.get("" + doc.getSize()) == null) {
                    ResourceDocFilesActivity.currentDocId = doc.getSize();
                    popupDialog.show();
                    downloadDoc("" + doc.getSize());
                    ResourceDocFilesActivity.startDownloadTask(doc, popupDialog, loadingDialog, DocFilesSearchActivity.this);
                    return;
                }

                // Case 2: a download for this id is already running. Only the progress dialog and
                // tracking task start, so no second download is requested.
                if (Constants.downingResourceDocIds.get("" + doc.getSize()) != null) {
                    ResourceDocFilesActivity.currentDocId = doc.getSize();
                    popupDialog.show();
                    ResourceDocFilesActivity.startDownloadTask(doc, popupDialog, loadingDialog, DocFilesSearchActivity.this);
                    return;
                }

                // Case 3: nothing is stored yet. Offline, the network error dialog is shown.
                // Online, a fresh download starts with progress tracking. Only when none of the
                // three cases applies does the stored copy open.
                if (!fileSrc.exists()) {
                    if(Constants.isOffline){
                        MyMessageDialog.Builder ab = new MyMessageDialog.Builder(DocFilesSearchActivity.this);
                        ab.setMessageRes(R.string.network_error);
                        ab.setTitleRes(R.string.dialog_title);
                        ab.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        ab.setNegativeHidden(true);
                        ab.buildAlertDialog().show();
                    }else {
                        ResourceDocFilesActivity.currentDocId = doc.getSize();
                        popupDialog.show();
                        downloadDoc(doc.getSize() + "");
                        ResourceDocFilesActivity.startDownloadTask(doc, popupDialog, loadingDialog, DocFilesSearchActivity.this);
                    }
                    return;
                }

                // open file
                ResourceDocFilesActivity.openDocFile(doc, loadingDialog, DocFilesSearchActivity.this);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel
                hidePopup();
            }
        });
        // Tapping the dimmed backdrop closes the popup, just like the cancel button.
        popBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
            }
        });
        // An empty listener makes taps on the panel itself do nothing.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Hides only the backdrop view, whose visibility onBackPressed uses to decide whether the
     * popup is open.
     */
    public void hidePopup() {
        popBgView.setVisibility(View.GONE);
    }

    /**
     * Starts a background download for the id string docJsonData. That string is the key into
     * Constants.needDownResourceDocFiles, whose value is the document's JSON record with docName,
     * timestamp and docId.
     */
    public void downloadDoc(final String docJsonData) {
        String docJson = Constants.needDownResourceDocFiles.get(docJsonData);
        // Returns without doing anything when this id is already downloading or has no pending
        // record, so repeated taps never start a second download of the same id.
        if (Constants.downingResourceDocIds.get(docJsonData + "") != null || docJson == null) {
            return;
        }
        // The id is marked as downloading before the request starts. Both callbacks remove the
        // mark, so a failed download can be retried.
        Constants.downingResourceDocIds.put(docJsonData, docJsonData);
        String docName = "";
        long docId = 0;
        // If parsing fails, docName stays empty and docId stays 0, so the target file is named
        // just "0".
        try {
            JSONObject jobj = new JSONObject(docJson);
            docName = jobj.getString("docName");
            jobj.getLong("timestamp");
            docId = jobj.getLong("docId");
            if (jobj.has("fileSize")) {
                jobj.getLong("fileSize");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String extenName = "";
        if (docName.indexOf(".") >= 0) {
            extenName = docName.substring(docName.lastIndexOf("."));
        }

        // The target path is filesDir/doc/<shortNum>/<docId><ext>, the same path the open button
        // and result taps check. For example, docId 42 with docName "plan.pdf" becomes
        // doc/<shortNum>/42.pdf.
        String fileName = docId + extenName;
        File desFile = new File(MyApplication.getInstance().getFilesDir()
                .getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);
        JSONObject jsonbj = null;
        try {
            jsonbj = new JSONObject();
            jsonbj.put("id", docId);
            jsonbj.put("token", Constants.online_token);
            jsonbj.put("userId", Constants.shortNum);
            jsonbj.put("source", Constants.clientType);
            jsonbj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All request parameters travel in the query string of a GET request: id, token, userId
        // and source.
        String srcUrl = Constants.resource_doc_down_api + "?id=" + docId + "&" + "token=" + Constants.online_token +
                "&" + "userId=" + Constants.shortNum + "&" + "source=" + (int) Constants.clientType;
        // AES encryption is off and the post body is empty, because the file is fetched by GET
        // straight into desFile. docJson is passed as the extra argument, and both callbacks parse
        // object[0] as that record.
        MyRetrofitUtils retrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(srcUrl).setDesFilePath(desFile.getAbsolutePath())
                .setNeedAESEncrypt(false).setPostJson("").create();
        retrofitUtils.asyncDownFileByGetMethod(new MyRetrofitUtils.ObjectDownloadListener() {
            @Override
            public <T> void downProgress(float percent, T... object) {

            }

            @Override
            public <T> void downSuccess(T... object) {
                // Reads the downloaded version's timestamp and docId from the record. If parsing
                // fails, both stay 0.
                String docJsonData = (String) object[0];
                Logger.log("cg", "doc downSuccess docJsonData=" + docJsonData);
                long time = 0;
                long docId = 0;
                try {
                    JSONObject jobj = new JSONObject(docJsonData);
                    jobj.getString("docName");
                    time = jobj.getLong("timestamp");
                    docId = jobj.getLong("docId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clears the running mark so a later tap can start another download, then stores
                // the downloaded version's timestamp in the database.
                Constants.downingResourceDocIds.remove(docId + "");
                ResourceDocDao2 dao = new ResourceDocDao2();
                dao.updateDocFileTimestamp(docId, time);

                // The pending entry is dropped only if its timestamp still equals the one just
                // downloaded. If a newer version was queued meanwhile (say pending 1700 against
                // 1600 fetched), it stays pending and a later tap fetches it.
                try {
                    String needTagJson = Constants.needDownResourceDocFiles.get(docId + "");
                    if (needTagJson != null) {
                        JSONObject njobj = new JSONObject(needTagJson);
                        long latestFileId = njobj.getLong("timestamp");
                        if (latestFileId == time) {
                            Constants.needDownResourceDocFiles.remove(docId + "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dao.getAllUnDownDocs();

                // update ui
                if (ResourceDocMainActivity.uiHandler != null) {
                    // Every document screen is told to refresh: message 1 goes to the doc list
                    // screens and this search screen, and 77 goes to the main screen. Each handler
                    // is static and null-checked, because its screen may not exist at the moment.
                    ResourceDocMainActivity.uiHandler.sendEmptyMessage(1);
                }
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(77);
                }
                if (searchHandler != null) {
                    searchHandler.sendEmptyMessage(1);
                }
                if (ResourceDocFilesActivity.uiHandler != null) {
                    ResourceDocFilesActivity.uiHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public <T> void downFailed(T... object) {
                // On failure only the running mark is removed, so the pending entry remains and
                // the document is still offered for download. If the record cannot be parsed,
                // docId stays 0 and the key "0" is removed instead.
                String docJsonData = (String) object[0];
                Logger.log("cg", "doc downFailed docJsonData=" + docJsonData);
                long docId = 0;
                try {
                    JSONObject jobj = new JSONObject(docJsonData);
                    jobj.getString("docName");
                    jobj.getLong("timestamp");
                    docId = jobj.getLong("docId");
                } catch (JSONException e) {
                    e.printStackTrace();
                    docId = 0;
                }
                Constants.downingResourceDocIds.remove(docId + "");
                // Sends the same refresh messages as on success, so screens stop showing this
                // document as in progress.
                if (ResourceDocMainActivity.uiHandler != null) {
                    ResourceDocMainActivity.uiHandler.sendEmptyMessage(1);
                }
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(77);
                }
                if (searchHandler != null) {
                    searchHandler.sendEmptyMessage(1);
                }
                if (ResourceDocFilesActivity.uiHandler != null) {
                    ResourceDocFilesActivity.uiHandler.sendEmptyMessage(1);
                }
            }
        }, docJson);
    }

    /**
     * Sets the icon on any given ImageView using the same suffix chain as showPopup. Matching uses
     * the lowercased name and stops at the first hit, and a name with no known suffix gets the
     * unknown icon.
     */
    public void setFileIcon(String fileName, ImageView fileIcon) {
        if (fileName.toLowerCase().endsWith(".ppt")
                || fileName.toLowerCase().endsWith(".pptx")) {
            fileIcon.setImageResource(R.mipmap.powerpoint_icon);
        } else if (fileName.toLowerCase().endsWith(".doc")
                || fileName.toLowerCase().endsWith(".docx")) {
            fileIcon.setImageResource(R.mipmap.word_icon);
        } else if (fileName.toLowerCase().endsWith(".pdf")) {
            fileIcon.setImageResource(R.mipmap.pdf_icon);
        } else if (fileName.toLowerCase().endsWith(".txt")) {
            fileIcon.setImageResource(R.mipmap.text_icon);
        } else if (fileName.toLowerCase().endsWith(".xml")
                || fileName.toLowerCase().endsWith(".json")) {
            fileIcon.setImageResource(R.mipmap.code_file_icon);
        } else if (fileName.toLowerCase().endsWith("jpg")
                || fileName.toLowerCase().endsWith("gif")
                || fileName.toLowerCase().endsWith("png")
                || fileName.toLowerCase().endsWith("jpeg")) {
            fileIcon.setImageResource(R.mipmap.picture_icon);
        } else if (fileName.toLowerCase().endsWith(".mp3")
                || fileName.toLowerCase().endsWith(".wav")
                || fileName.toLowerCase().endsWith(".wma")) {
            fileIcon.setImageResource(R.mipmap.music_icon);
        } else if (fileName.toLowerCase().endsWith(".mp4")
                || fileName.toLowerCase().endsWith(".mov")
                || fileName.toLowerCase().endsWith(".wmv")
                || fileName.toLowerCase().endsWith(".avi")
                || fileName.toLowerCase().endsWith(".mpg")
                || fileName.toLowerCase().endsWith(".mpeg")) {
            fileIcon.setImageResource(R.mipmap.video_file_icon);
        } else if (fileName.toLowerCase().endsWith(".xls")
                || fileName.toLowerCase().endsWith(".xlsx")) {
            fileIcon.setImageResource(R.mipmap.excel_icon);
        } else if (fileName.toLowerCase().endsWith(".7z")
                || fileName.toLowerCase().endsWith(".zip")
                || fileName.toLowerCase().endsWith(".rar")) {
            fileIcon.setImageResource(R.mipmap.zip_icon);
        } else if (fileName.toLowerCase().endsWith(".vsd")
                || fileName.toLowerCase().endsWith(".vsdx")) {
            fileIcon.setImageResource(R.mipmap.file_visio_icon);
        } else {
            fileIcon.setImageResource(R.mipmap.unknown_icon);
        }
    }

    ////////////////////////////////////////////////////////////////
    //////////////////////  method  ////////////////////////////
    //////////////////////////////////////////////////////////////

    public void openDoc(final FileNode doc) {
        // Copies the stored document into a timestamped temp file on a background thread, then
        // opens the copy through OpenFile. The loading dialog covers the copy and is shown only if
        // it is not already showing.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        AsyncTask<String, String, File> task = new AsyncTask<String, String, File>() {
            @Override
            protected File doInBackground(String... str) {

                String name = doc.getName();
                String extenName = "";
                if (name.indexOf(".") >= 0) {
                    extenName = name.substring(name.lastIndexOf("."));
                }

                // Same naming rule as the open paths: document id plus the extension from the last
                // dot.
                String fileName = doc.getSize() + extenName;
                File fileSrc = new File(MyApplication.getInstance().getFilesDir()
                        .getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);
                // Both the final name and the working name use currentTimeMillis, so every open
                // creates new files. clearTempDir in onDestroy removes them.
                File finalFile = new File(MyApplication.getInstance().getFilesDir()
                        .getAbsolutePath() + "/temp/" + System.currentTimeMillis() + extenName);
                try {
                    File tempFileDir = new File(MyApplication.getInstance().getFilesDir()
                            .getAbsolutePath() + "/temp");
                    if (!tempFileDir.exists()) {
                        tempFileDir.mkdirs();
                    }

                    // The copy is written under a temp_ name and renamed to finalFile only after
                    // the whole stream has been copied. finalFile therefore appears only once the
                    // copy has finished, and an exception skips the rename.
                    File tempFile = new File(MyApplication.getInstance().getFilesDir()
                            .getAbsolutePath() + "/temp/temp_" + System.currentTimeMillis() + extenName);

                    try (FileOutputStream fos = new FileOutputStream(tempFile);
                         InputStream ips = new FileInputStream(fileSrc)) {
                        int len = -1;
                        // The buffer is 512 KiB plus 16 bytes. Each write uses the length len that
                        // the read returned, so a short last chunk writes only the bytes actually
                        // read.
                        byte[] b = new byte[512 * 1024 + 16];
                        while ((len = ips.read(b)) != -1) {
                            fos.write(b, 0, len);
                            fos.flush();
                        }
                    }

                    Logger.log("devuser", "\u89e3\u5bc6\u6210\u529f");

                    tempFile.renameTo(finalFile);
                } catch (Exception e) {
                    Logger.log("devuser", "\u89e3\u5bc6\u5931\u8d25=" + e.toString());
                    e.printStackTrace();
                }
                // finalFile is returned even when copying failed, so onPostExecute checks exists()
                // before opening it.
                return finalFile;
            }

            @Override
            protected void onPostExecute(File result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // 打开
                if (result != null && result.exists()) {
                    String filePath = result.getAbsolutePath();

                    try {
                        // OpenFile builds a viewer intent for the path. A null intent or a failed
                        // start leaves the user on this screen with only a printed stack trace.
                        Intent intent = new OpenFile().openDescriptFile(filePath);
                        if (intent != null) startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                super.onPostExecute(result);
            }
        };
        task.execute();
    }

    /**
     * Deletes the whole filesDir/temp folder that openDoc fills. It is static, so no instance is
     * needed, and any exception is only printed.
     */
    public static void clearTempDir() {
        try {
            String tempFileDir = MyApplication.getInstance().getFilesDir()
                    .getAbsolutePath() + "/temp";
            File dirPath = new File(tempFileDir);
            FileUtils.deleteFileDirSafelyDeleteDir(dirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////
    //////////////////////  init method //////////////////////////
    //////////////////////////////////////////////////////////////

    public void setListeners() {
        // Built here rather than in initViews, so it exists only after setListeners has run. Back
        // presses and outside taps cannot dismiss it.
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Swaps the search box background between the focused (bg2) and unfocused (bg1) drawables.
        // initViews starts the box on bg2 because it requests focus.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchEdit.setBackgroundResource(R.drawable.resource_file_search_bg2);
                } else {
                    searchEdit.setBackgroundResource(R.drawable.resource_file_search_bg1);
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter on key-down hides the keyboard. Returning false lets the EditText still
                // handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The clear icon calls onBackPressed, so it closes the popup or keyboard or update panel
        // first and otherwise leaves the screen. It does not empty the text.
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        docDao = new ResourceDocDao2();
        // Runs a new search on every edit. docDao is created just above so it exists before the
        // first edit arrives.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                final String keyword = s.toString();
                // Empty text clears the list and hides the count and the clear icon at once, with
                // no database query.
                if (keyword.equals("")) {
                    clearSearchView.setVisibility(View.GONE);
                    searchResults.clear();
                    searchResultText.setVisibility(View.GONE);
                    if (resultAdapter != null) {
                        resultAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Runs one background query per edit. Results for text that has since changed
                    // are discarded in onPostExecute.
                    AsyncTask<String, Void, List<FileNode>> task = new AsyncTask<String, Void, List<FileNode>>() {

                        // The keyword this task searched for, compared with the box's current text
                        // when the results arrive.
                        String lastKeyword = "";

                        @Override
                        protected List<FileNode> doInBackground(String... params) {
                            lastKeyword = params[0];
                            List<FileNode> list = docDao.searchDocs(params[0], categoryId);

                            return list;
                        }

                        @Override
                        protected void onPostExecute(List<FileNode> docs) {

                            // Results apply only if the activity is alive and the box still holds
                            // this task's keyword. For example, if the user types "ab" and then
                            // "abc" quickly, the "ab" results are dropped when they arrive after
                            // "abc" was entered.
                            if (!isFinishing() && searchEdit != null
                                    && lastKeyword.equals(searchEdit.getText().toString())) {
                                clearSearchView.setVisibility(View.VISIBLE);
                                searchResultText.setVisibility(View.VISIBLE);
                                String text = getString(R.string.resources_str9);
                                // The result count replaces the [%1] token in resources_str9, so 3
                                // results put "3" there.
                                text = text.replace("[%1]", docs.size() + "");
                                searchResultText.setText(text);
                                searchResults.clear();
                                searchResults.addAll(docs);
                                // A new adapter is built for each applied result set over the
                                // shared searchResults list, so its click callbacks and keyword
                                // always belong to the latest search.
                                resultAdapter = new DocSearchAdapter(DocFilesSearchActivity.this,
                                        searchResults, new DocSearchAdapter.OnDocSearchItemListener() {
                                    @Override
                                    public void onItemClick(FileNode doc) {

                                        // If the layout listener saw the keyboard open, the flag
                                        // is set first and toggleSoftInput then closes the
                                        // keyboard. toggleSoftInput flips the current state, which
                                        // is why it runs only when the keyboard is open.
                                        if (!keyboardHidden) {
                                            keyboardHidden = true;
                                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        }

                                        String name = doc.getName();
                                        String extenName = "";
                                        if (name.indexOf(".") >= 0) {
                                            extenName = name.substring(name.lastIndexOf("."));
                                        }

                                        String fileName = doc.getSize() + extenName;
                                        File fileSrc = new File(MyApplication.getInstance().getFilesDir()
                                                .getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);
                                        // Same decision as the popup's open button. The first
                                        // branch refreshes a stored copy that still has a newer
                                        // version pending and no running download. Later branches
                                        // follow a running download, or download a missing file
                                        // (or show the offline error). If none applies, the stored
                                        // copy opens.
                                        if (fileSrc.exists() && Constants.needDownResourceDocFiles.get(doc.getSize() + "") != null
                                                && Constants.downingResourceDocIds.get(doc.getSize() + "") == null) {
                                            // 下载
                                            ResourceDocFilesActivity.currentDocId = doc.getSize();
                                            popupDialog.show();
                                            downloadDoc(doc.getSize() + "");
                                            ResourceDocFilesActivity.startDownloadTask(doc, popupDialog, loadingDialog, DocFilesSearchActivity.this);
                                            return;
                                        }

                                        if (Constants.downingResourceDocIds.get(doc.getSize() + "") != null) {
                                            ResourceDocFilesActivity.currentDocId = doc.getSize();
                                            popupDialog.show();
                                            ResourceDocFilesActivity.startDownloadTask(doc, popupDialog, loadingDialog, DocFilesSearchActivity.this);
                                            return;
                                        }

                                        if (!fileSrc.exists()) {
                                            if(Constants.isOffline){
                                                MyMessageDialog.Builder ab = new MyMessageDialog.Builder(DocFilesSearchActivity.this);
                                                ab.setMessageRes(R.string.network_error);
                                                ab.setTitleRes(R.string.dialog_title);
                                                ab.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                ab.setNegativeHidden(true);
                                                ab.buildAlertDialog().show();
                                            }else {
                                                // 下载
                                                ResourceDocFilesActivity.currentDocId = doc.getSize();
                                                popupDialog.show();
                                                downloadDoc("" + doc.getSize());
                                                ResourceDocFilesActivity.startDownloadTask(doc, popupDialog, loadingDialog, DocFilesSearchActivity.this);
                                            }
                                            return;
                                        }

                                        // 打开文件
                                        ResourceDocFilesActivity.openDocFile(doc, loadingDialog, DocFilesSearchActivity.this);
                                    }

                                    @Override
                                    public void onItemLongClick() {

                                    }

                                    @Override
                                    public void onRightLayClick(FileNode doc) {
                                        try{
                                            // Hides the keyboard before the popup appears, with
                                            // the same flag guard as a row tap.
                                            if (!keyboardHidden) {
                                                keyboardHidden = true;
                                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            }

                                            String name = doc.getName();
                                            String extenName = "";
                                            if (name.indexOf(".") >= 0) {
                                                extenName = name.substring(name.lastIndexOf("."));
                                            }

                                            String fileName = doc.getSize() + extenName;
                                            File fileSrc = new File(MyApplication.getInstance().getFilesDir()
                                                    .getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);
                                            // Remembers the document and opens its action popup.
                                            // Any exception on this path is only printed.
                                            selectedDoc = doc;
                                            showPopup(doc);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                });
                                // The keyword is set before the adapter is attached, so the first
                                // drawn rows already have it.
                                resultAdapter.setKeyword(keyword);
                                resultList.setAdapter(resultAdapter);
                            }
                            super.onPostExecute(docs);
                        }
                    };
                    task.execute(keyword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Looks up the views, builds popupDialog and sets the hint from categoryId, so categoryId must
     * already be set when this runs.
     */
    public void initViews() {
        popBgView = findViewById(R.id.pop_bg_view);
        popView = findViewById(R.id.pop_view);
        cancelView = findViewById(R.id.cancel_view);
        downView = findViewById(R.id.down_view);
        openView = findViewById(R.id.open_view);
        popTitle = findViewById(R.id.tv_pop_title);
        fileIcon = findViewById(R.id.iv_file_icon);

        // The progress dialog reuses the loading layout but, unlike loadingDialog, back or an
        // outside tap can cancel it. Every dismissal resets currentDocId to 0.
        popupDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ResourceDocFilesActivity.currentDocId = 0;
            }
        });

        updateFileInfo = findViewById(R.id.tv_update_file_info);
        openedFileName = findViewById(R.id.tv_opened_file_name);
        updateFileButton = findViewById(R.id.tv_update_file_btn);
        openFileButton = findViewById(R.id.tv_open_file_btn);
        openedFileIcon = findViewById(R.id.iv_opened_file_icon);
        updateFileView = findViewById(R.id.update_file_view);
        // An empty listener makes taps on the update panel do nothing.
        updateFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        downProgressBar = findViewById(R.id.down_process_bar);

        filesView = findViewById(R.id.files_view);

        searchResultText = findViewById(R.id.tv_search_result);
        searchResultText.setVisibility(View.GONE);

        searchEdit = findViewById(R.id.et_search_content);
        // An empty categoryId selects the hint for searching without a category filter, and any
        // other value selects the category hint.
        if (categoryId.equals("")) {
            searchEdit.setHint(getString(R.string.resources_str11));
        } else {
            searchEdit.setHint(getString(R.string.resources_str12));
        }
        searchEdit.setBackgroundResource(R.drawable.resource_file_search_bg2);
        // Focus starts in the search box, matching the focused background set just above.
        searchEdit.requestFocus();
        clearSearchView = findViewById(R.id.iv_clear_et_search);
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.tv_common_title);
        titleText.setText(R.string.resources_str1);

        resultList = findViewById(R.id.search_list_view);
    }

    @Override
    public void onBackPressed() {
        // Handles back in order. An open popup is hidden and the method returns. An open keyboard
        // is hidden and handling continues. A visible update panel is hidden and the method
        // returns. Otherwise the default back closes the screen.
        if (popBgView != null && popBgView.getVisibility() == View.VISIBLE) {
            hidePopup();
            return;
        }
        if (!keyboardHidden) {
            keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // updateFileView is looked up in initViews, which onCreate runs before any back press can
        // arrive.
        if (updateFileView.getVisibility() == View.VISIBLE) {
            updateFileView.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }
}
