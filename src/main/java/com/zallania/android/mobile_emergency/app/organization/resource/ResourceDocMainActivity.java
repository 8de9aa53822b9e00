/*
 * Shows the resource document categories read from ResourceDocDao and opens a category's file
 * list, the search screen or the upload/download screen. It can also download every document
 * queued in Constants.needDownResourceDocFiles. Shared static state drives the screen:
 * Constants.downingResourceDocIds holds downloads in flight, and ResourceDocFilesActivity's
 * uploadingDocs, downloadingDocs and listeners track transfers. Download callbacks report back
 * through the static uiHandler: message 1 redraws the list and update bar, and message 2 also
 * reloads categories from the database. bindViews must run before setupAdapter and setupListeners,
 * because both use the views it finds.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao;
import com.zallania.android.mobile_emergency.app.db.DocHistoryDao;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao2;
import com.zallania.android.mobile_emergency.app.organization.resource_adapter.ResourceCategoryAdapter;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import listener.DataChangeListener;

import logging.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers with ResourceDocFilesActivity.listeners as a DataChangeListener in onCreate and
 * unregisters in onDestroy, so document inserts and deletes refresh the title and failure icons.
 */
public class ResourceDocMainActivity extends BaseActivity implements DataChangeListener {

    ListView categoryListView;

    ResourceDocDao categoryDb;
    /**
     * The adapter is built on this same list instance, so reloadCategories refills it in place
     * rather than replacing it; the item click handler indexes it by list position.
     */
    List<FileNode> categories = new ArrayList<>();
    ResourceCategoryAdapter categoryAdapter;

    TextView titleText;

    ImageView backButton;
    ImageView titleRightIcon;
    ImageView docFailedIcon;
    View categoryDataView;
    View noDataView;
    View searchView;

    RelativeLayout updateLayout;
    ProgressBar progressBar;
    ImageView updateButton;
    TextView updateText;

    /**
     * Holds the activity only through a WeakReference, so a message still queued after the
     * activity is destroyed does not keep it alive; handled codes are 1 and 2, and any other code
     * is ignored.
     */
    public static class MyHandler extends Handler {
        private WeakReference<ResourceDocMainActivity> activityRef;

        public MyHandler(ResourceDocMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Once the activity has been collected, get() returns null and the message is
                // dropped.
                if (activityRef.get() != null) {
                    if (msg.what == 1) {
                        // Until setupAdapter has created the adapter, message 1 has no effect.
                        if (activityRef.get().categoryAdapter != null) {
                            activityRef.get().categoryAdapter.notifyDataSetChanged();

                            // A non-empty in-flight map means at least one download is running:
                            // show the progress bar, hide the button and show emergency_str282;
                            // otherwise reverse all three and show emergency_str281.
                            if (Constants.downingResourceDocIds.size() > 0) {

                                if (activityRef.get().progressBar != null) {
                                    activityRef.get().progressBar.setVisibility(View.VISIBLE);
                                }
                                if (activityRef.get().updateButton != null) {
                                    activityRef.get().updateButton.setVisibility(View.GONE);
                                }
                                if (activityRef.get().updateText != null) {
                                    activityRef.get().updateText.setText(R.string.emergency_str282);
                                }

                            } else {

                                if (activityRef.get().progressBar != null) {
                                    activityRef.get().progressBar.setVisibility(View.GONE);
                                }
                                if (activityRef.get().updateText != null) {
                                    activityRef.get().updateText.setText(R.string.emergency_str281);
                                }
                                if (activityRef.get().updateButton != null) {
                                    activityRef.get().updateButton.setVisibility(View.VISIBLE);
                                }

                            }
                            if (Constants.needDownResourceDocFiles.size() > 0) {

                                activityRef.get().updateLayout.setVisibility(View.GONE);

                            } else {
                                activityRef.get().updateLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if (msg.what == 2) {
                        if (activityRef.get().categoryAdapter != null) {
                            // reloadCategories re-reads the database and notifies the adapter
                            // itself, so message 2 also picks up categories that were added or
                            // removed.
                            activityRef.get().reloadCategories();

                            if (Constants.downingResourceDocIds.size() > 0) {

                                if (activityRef.get().progressBar != null) {
                                    activityRef.get().progressBar.setVisibility(View.VISIBLE);
                                }
                                if (activityRef.get().updateButton != null) {
                                    activityRef.get().updateButton.setVisibility(View.GONE);
                                }
                                if (activityRef.get().updateText != null) {
                                    activityRef.get().updateText.setText(R.string.emergency_str282);
                                }

                            } else {

                                if (activityRef.get().progressBar != null) {
                                    activityRef.get().progressBar.setVisibility(View.GONE);
                                }
                                if (activityRef.get().updateText != null) {
                                    activityRef.get().updateText.setText(R.string.emergency_str281);
                                }
                                if (activityRef.get().updateButton != null) {
                                    activityRef.get().updateButton.setVisibility(View.VISIBLE);
                                }

                            }
                            if (Constants.needDownResourceDocFiles.size() > 0) {

                                activityRef.get().updateLayout.setVisibility(View.GONE);

                            } else {
                                activityRef.get().updateLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while updating views is printed and swallowed, so a failed update
                // never crashes the main thread.
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Static so download callbacks and other screens can post to it; it stays null until the first
     * setupAdapter call and is replaced by each new activity instance.
     */
    public static MyHandler uiHandler;

    /**
     * Also creates uiHandler and categoryDb, so reloadCategories and handler messages depend on
     * this having run first; addAll appends to the field list, which is still empty on the first
     * call.
     */
    public void setupAdapter() {

        uiHandler = new MyHandler(ResourceDocMainActivity.this);

        categoryDb = new ResourceDocDao();
        categories.addAll(categoryDb.getDocCategories());

        categoryAdapter = new ResourceCategoryAdapter(ResourceDocMainActivity.this, categories);
        categoryListView.setAdapter(categoryAdapter);

        // An empty category list shows noDataView in place of the list area; reloadCategories
        // repeats this toggle.
        if (categories.size() > 0) {

            noDataView.setVisibility(View.GONE);
            categoryDataView.setVisibility(View.VISIBLE);

        } else {

            noDataView.setVisibility(View.VISIBLE);
            categoryDataView.setVisibility(View.GONE);
        }

    }

    /**
     * Wires the title icon, back button, category rows, search box and update bar; it needs every
     * view found by bindViews.
     */
    public void setupListeners() {

        titleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ResourceDocMainActivity.this, ResourceUploadOrDownActivity.class);
                startActivity(intent);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ResourceDocMainActivity.this.onBackPressed();
            }
        });

        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Valid because the adapter shows this exact list, so the row position matches the
                // list index.
                FileNode node = categories.get(position);
                String categoryId = node.getId();

                Intent intent = new Intent(ResourceDocMainActivity.this, ResourceDocFilesActivity.class);
                // Passes the category's id, permission, name and description as extras under these
                // keys.
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("categoryPermission", node.getCategoryPermission());
                intent.putExtra("categoryName", node.getName());
                intent.putExtra("categoryDes", node.getDescription());
                startActivity(intent);
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ResourceDocMainActivity.this, DocFilesSearchActivity.class);
                startActivity(intent);

            }
        });

        // Starts a download for every queued document that is not already in flight; the downloads
        // run asynchronously and report back through the callbacks below.
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switches the bar to the in-progress state at once, before any request has
                // started.
                progressBar.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                updateText.setText(R.string.emergency_str282);

                Map<String, String> downMap = Constants.needDownResourceDocFiles;
                Set<String> keySet = downMap.keySet();
                // Keys of the pending map are used as document ids; the callbacks remove in-flight
                // entries by docId + "", so a key must be the plain decimal id for that removal to
                // match.
                for (String key : keySet) {
                    // downingResourceDocIds works as a set (key mapped to itself); a second tap
                    // skips documents already downloading, so no duplicate request starts.
                    if (Constants.downingResourceDocIds.get(key) == null) {
                        Constants.downingResourceDocIds.put(key, key);

                        String docJson = Constants.needDownResourceDocFiles.get(key);

                        // If parsing fails, these defaults remain, so docId stays 0 and docName
                        // stays empty.
                        long docId = 0;
                        String docName = "";
                        try {
                            JSONObject jsonObject = new JSONObject(docJson);
                            docName = jsonObject.getString("docName");
                            // The value is discarded, but getLong throws when timestamp is missing
                            // or not numeric, which skips the docId read and leaves docId at 0.
                            jsonObject.getLong("timestamp");
                            docId = jsonObject.getLong("docId");
                            if (jsonObject.has("fileSize")) {
                                jsonObject.getLong("fileSize");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The suffix keeps the last dot and everything after it: docName
                        // "plan.v2.pdf" with docId 42 gives ".pdf" and fileName "42.pdf", and a
                        // name without a dot gives "42".
                        String suffix = "";
                        if (docName.indexOf(".") >= 0) {
                            suffix = docName.substring(docName.lastIndexOf("."));
                        }
                        String fileName = docId + suffix;

                        // Target path is <filesDir>/doc/<shortNum>/<fileName>, so each user's
                        // downloads are kept in a separate folder.
                        File docFile = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", docId);
                            jsonObject.put("token", Constants.online_token);
                            jsonObject.put("userId", Constants.shortNum);
                            jsonObject.put("source", Constants.clientType);

                            jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The request goes out as a GET query string; for example, id 42 gives
                        // ?id=42&token=...&userId=...&source=N, where N is clientType cast to int.
                        String url = Constants.resource_doc_down_api + "?id=" + docId + "&token=" + Constants.online_token
                                + "&userId=" + Constants.shortNum + "&source=" + (int) Constants.clientType;

                        // Plain download with no AES step and an empty post body, since parameters
                        // travel in the URL.
                        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder()
                                .setSrcUrl(url)
                                .setDesFilePath(docFile.getAbsolutePath())
                                .setNeedAESEncrypt(false)
                                .setPostJson("")
                                .create();

                        // Each callback parses data[0] as a document JSON with docName, timestamp
                        // and docId, the same fields as the docJson passed as the last argument.
                        myRetrofitUtils.asyncDownFileByGetMethod(new MyRetrofitUtils.ObjectDownloadListener() {
                            @Override
                            public <T> void downFailed(T... data) {

                                String jsonStr = (String) data[0];

                                Logger.log("cg", "doc downFailed docJsonData=" + jsonStr);

                                long docId = 0;
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    jsonObject.getString("docName");
                                    jsonObject.getLong("timestamp");
                                    docId = jsonObject.getLong("docId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Clears the in-flight mark so a later tap can retry this
                                // document; a parse failure leaves docId 0, and then the key "0"
                                // is removed.
                                Constants.downingResourceDocIds.remove(docId + "");

                                // Each receiver is null-checked, because the screens that own
                                // these handlers may not exist at this point.
                                if (uiHandler != null) {
                                    uiHandler.sendEmptyMessage(1);
                                }

                                if (MainActivity.ic != null) {
                                    MainActivity.ic.sendEmptyMessage(77);
                                }

                            }

                            // Progress is ignored; the screen only shows whether any download is
                            // still running.
                            @Override
                            public <T> void downProgress(float progress, T... data) {

                            }

                            @Override
                            public <T> void downSuccess(T... data) {

                                String jsonStr = (String) data[0];
                                Logger.log("cg", "doc downSuccess docJsonData=" + jsonStr);

                                long docId = 0;
                                long timestamp = 0;
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    jsonObject.getString("docName");
                                    timestamp = jsonObject.getLong("timestamp");
                                    docId = jsonObject.getLong("docId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Constants.downingResourceDocIds.remove(docId + "");

                                ResourceDocDao2 resourceDocDao = new ResourceDocDao2();
                                // Records the downloaded version's timestamp for this document in
                                // ResourceDocDao2.
                                resourceDocDao.updateDocFileTimestamp(docId, timestamp);

                                try {

                                    // The pending entry is dropped only when its timestamp equals
                                    // the one just downloaded; if a newer version was queued
                                    // meanwhile, for example pending 120 against downloaded 100,
                                    // the entry stays for the next update.
                                    String docJsonStr = Constants.needDownResourceDocFiles.get(docId + "");
                                    if (docJsonStr != null) {
                                        JSONObject downDocJsonData = new JSONObject(docJsonStr);
                                        long downTime = downDocJsonData.getLong("timestamp");
                                        if (downTime == timestamp) {
                                            Constants.needDownResourceDocFiles.remove(docId + "");
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Closed after both the timestamp write and the pending-map check.
                                resourceDocDao.close();

                                if (uiHandler != null) {
                                    uiHandler.sendEmptyMessage(1);
                                }

                                if (MainActivity.ic != null) {
                                    MainActivity.ic.sendEmptyMessage(77);
                                }

                                // The search and category file screens are also told to refresh,
                                // so they see the new file and timestamp.
                                if (DocFilesSearchActivity.searchHandler != null) {
                                    DocFilesSearchActivity.searchHandler.sendEmptyMessage(1);
                                }

                                if (ResourceDocFilesActivity.uiHandler != null) {
                                    ResourceDocFilesActivity.uiHandler.sendEmptyMessage(1);
                                }
                            }
                        }, new String[]{docJson});
                    }
                }

            }
        });

    }

    /**
     * Besides finding views, sets the initial update-bar state from downingResourceDocIds in the
     * same way as the handler and onResume, so reopening the screen during a download shows it as
     * running.
     */
    public void bindViews() {

        titleRightIcon = findViewById(R.id.title_right_imageview);
        // The title icon is made visible and becomes the entry to the upload/download screen in
        // setupListeners.
        titleRightIcon.setVisibility(View.VISIBLE);

        docFailedIcon = findViewById(R.id.iv_doc_failed_icon);
        docFailedIcon.setVisibility(View.GONE);
        searchView = findViewById(R.id.search_view);

        categoryDataView = findViewById(R.id.category_data_view);
        updateLayout = findViewById(R.id.update_emergency_lay);
        progressBar = findViewById(R.id.progress_bar);
        updateButton = findViewById(R.id.update_btn);
        updateText = findViewById(R.id.update_textview);

        if (Constants.downingResourceDocIds.size() > 0) {

            progressBar.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            updateText.setText(R.string.emergency_str282);

        } else {

            progressBar.setVisibility(View.GONE);
            updateText.setText(R.string.emergency_str281);
            updateButton.setVisibility(View.VISIBLE);

        }
        if (Constants.needDownResourceDocFiles.size() > 0) {

            updateLayout.setVisibility(View.GONE);

        } else {
            updateLayout.setVisibility(View.GONE);
        }

        backButton = findViewById(R.id.back_btn);

        titleText = findViewById(R.id.tv_common_title);
        titleText.setText(R.string.resources_str1);

        noDataView = findViewById(R.id.no_data_view);
        categoryListView = findViewById(R.id.lv_categorys);

    }

    /**
     * Refills the existing list rather than assigning a new one, so the adapter sees the change;
     * categoryDb must already be set by setupAdapter, and any exception is printed and swallowed.
     */
    public void reloadCategories() {

        try {
            categories.clear();
            categories.addAll(categoryDb.getDocCategories());
            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }

            if (categories.size() > 0) {

                noDataView.setVisibility(View.GONE);
                categoryDataView.setVisibility(View.VISIBLE);

            } else {

                noDataView.setVisibility(View.VISIBLE);
                categoryDataView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the title icon from whether any upload or download is tracked in
     * ResourceDocFilesActivity, and shows docFailedIcon only when DocHistoryDao counts at least
     * one failed transfer.
     */
    public void refreshStatusIcons() {

        if (ResourceDocFilesActivity.uploadingDocs.size() > 0 || ResourceDocFilesActivity.downloadingDocs.size() > 0) {
            // Glide loads the transfer-in-progress image; with no transfers the plain icon is set
            // directly.
            Glide.with(ResourceDocMainActivity.this).load(R.mipmap.doc_top_down_upload_icon).into(titleRightIcon);
        } else {
            titleRightIcon.setImageResource(R.mipmap.doc_upload_down_icon);
        }

        // 显示传送失败图标
        DocHistoryDao docHistoryDao = new DocHistoryDao();
        int num = docHistoryDao.countFailed();
        if (num > 0) {
            docFailedIcon.setVisibility(View.VISIBLE);
        } else {
            docFailedIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Document changes need no refresh here; only inserts and deletes update the icons.
     */
    @Override
    public void onDataChanged(long docId) {
    }

    @Override
    public void onDataInserted(long docId) {
        // The notification may arrive on a non-UI thread, so the refresh is posted to the UI
        // thread and skipped once the activity is finishing.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshStatusIcons();
                }
            });
        }
    }

    @Override
    public void onDataDeleted(long docId) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshStatusIcons();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Order matters: bindViews supplies the views that refreshStatusIcons, setupAdapter and
     * setupListeners use, and setupAdapter creates uiHandler before any download can be started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_doc_main);
        Constants.mContext = ResourceDocMainActivity.this;

        bindViews();
        refreshStatusIcons();
        setupAdapter();
        setupListeners();

        // Unfinished history rows are deleted only when no upload or download is tracked, so
        // entries for live transfers are kept.
        if (ResourceDocFilesActivity.downloadingDocs.size() == 0 && ResourceDocFilesActivity.uploadingDocs.size() == 0) {
            DocHistoryDao docHistoryDao = new DocHistoryDao();
            docHistoryDao.deleteUnfinished();
        }

        ResourceDocFilesActivity.listeners.add(this);
    }

    @Override
    protected void onDestroy() {

        // Empties the app's temp folder each time this screen is destroyed.
        clearTempFiles();

        ResourceDocFilesActivity.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // Points the shared context back at this activity after returning from another screen.
        Constants.mContext = ResourceDocMainActivity.this;

        if (Constants.downingResourceDocIds.size() > 0) {

            progressBar.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            updateText.setText(R.string.emergency_str282);

        } else {

            progressBar.setVisibility(View.GONE);
            updateText.setText(R.string.emergency_str281);
            updateButton.setVisibility(View.VISIBLE);

        }
        if (Constants.needDownResourceDocFiles.size() > 0) {

            updateLayout.setVisibility(View.GONE);

        } else {
            updateLayout.setVisibility(View.GONE);
        }

        // When Constants.isActive is false the activity finishes, but the rest of onResume still
        // runs.
        if (!Constants.isActive) {
            this.finish();
        }
        refreshStatusIcons();
        super.onResume();
    }

    // 清除Temp文件夹
    public static void clearTempFiles() {

        // Deletes <filesDir>/temp through FileUtils; any failure is printed and swallowed so
        // onDestroy can go on.
        try {
            String tempDirPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/temp";
            FileUtils.deleteFileDirSafelyDeleteDir(new File(tempDirPath));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
