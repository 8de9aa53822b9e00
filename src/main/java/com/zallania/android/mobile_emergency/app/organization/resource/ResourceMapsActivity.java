/*
 * Lists downloaded resource maps in a paged view of up to two tabs: one for local map files and
 * one for tile-based (mbtiles) maps, each shown only when its Constants flag is on. onCreate finds
 * the views, then initPages loads both lists from ResourceMapDao, builds the pages and tab
 * indicator, and creates the static handler; bindListeners then wires the clicks to views made in
 * the earlier steps. Queued downloads live in the shared maps Constants.needDownResourceMapFiles
 * (key to JSON description) and Constants.downingResourceMapIds (keys in progress). Download
 * callbacks update both maps, store the new timestamp in the database and post message 1, which
 * redraws the lists and update bar. Opening a local map copies its file into a temp folder on a
 * background task, then hands the copy to a PDF viewer or MapActivity; onDestroy deletes that
 * folder.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.evacution.MapActivity;
import com.zallania.android.mobile_emergency.app.db.ResourceMapDao;
import com.zallania.android.mobile_emergency.app.organization.resource_adapter.LocalMapAdapter;
import com.zallania.android.mobile_emergency.app.organization.resource_adapter.ResourceListAdapter;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceMapsActivity extends BaseActivity {
    final String logTag = "ResourceMap";
    ListView localMapList;
    ListView smartMapList;
    View localMapDataView;
    TextView updateFileButton;
    TextView openFileButton;
    ProgressBar progressBar;
    ProgressBar downloadProgressBar;
    TextView updateText;
    View updateFileView;
    View filesView;
    ImageView backButton;
    TextView titleText;
    TextView updateFileInfoText;
    TextView openedFileNameText;
    ImageView openedFileIconView;
    ContentDialog loadingDialog;
    /**
     * Rows for the local tab, loaded in initPages and later cleared and refilled in place by
     * refreshLists.
     */
    List<CategoryNode> localMaps = new ArrayList<>();
    List<CategoryNode> smartMaps = new ArrayList<>();
    /**
     * Static so download callbacks, which may finish after the screen is rebuilt, post to
     * whichever instance ran initPages last; the handler holds that activity only weakly.
     */
    public static MyHandler handler;
    ImageView updateButton;
    RelativeLayout updateLayout;
    // 顶部导航菜单
    View resourceMenu1;
    View resourceMenu2;
    TextView tag1View;
    TextView tag2View;
    View splitView;
    View topMenuView;
    ImageView scrollbarView;
    TextView descriptionText;
    View noDataView;
    View noSmartDataView;
    /**
     * Number of pages added in initPages, from 0 to 2; it decides whether the tab header and
     * indicator show and how wide each tab is.
     */
    int tabCount = 0;
    /**
     * Index of the selected page, kept so the indicator animation starts from the old tab's
     * position.
     */
    int currentTab = 0;
    int tabWidth = 0;
    float tabOffset = 0;
    ViewPager mapViewPager;
    PagerAdapter pagerAdapter;
    /**
     * Pages in display order; the local page comes first when both are enabled, so the tile page's
     * index shifts to 0 when the local page is absent.
     */
    List<View> pageViews = new ArrayList<>();
    /**
     * Passed to LocalMapAdapter; nothing in this class adds entries to it.
     */
    Map<String, String> mapNames = new HashMap<>();
    /**
     * True from the update-bar click until the watcher thread sees no queued key still in
     * progress; the handler and initPages show the progress state only while this is true and
     * downingResourceMapIds is non-empty.
     */
    public static boolean downloading = false;
    LocalMapAdapter localMapAdapter;
    ResourceListAdapter smartMapAdapter;
    /**
     * Set in initPages and reused by refreshLists, which skips reloading while it is null.
     */
    ResourceMapDao resourceMapDb;
    CategoryNode pendingMap;
    CategoryNode selectedMap;
    boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_map);
        // Other code reads Constants.mContext as the current context; onResume sets it again
        // whenever this screen returns to the front.
        Constants.mContext = this;
        // findViews must run first, because initPages and bindListeners dereference the views it
        // looks up, such as topMenuView, scrollbarView and resourceMenu1.
        findViews();
        initPages();
        bindListeners();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the update-file overlay if it is showing and stays on this screen;
        // only a later press ends the activity.
        if (updateFileView.getVisibility() == View.VISIBLE) {
            updateFileView.setVisibility(View.GONE);
            return;
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removes the copies that openMap left in the temp folder once the screen is gone.
        clearTempFiles();
        super.onDestroy();
    }

    /**
     * Deletes the whole temp folder under the app files directory; it is static so it can be
     * called without an instance, and any failure is only printed so cleanup never stops the
     * caller.
     */
    public static void clearTempFiles() {
        try {
            String tempPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/temp";
            FileUtils.deleteFileDirSafelyDeleteDir(new File(tempPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void findViews() {
        updateFileInfoText = (TextView) findViewById(R.id.tv_update_file_info);
        openedFileNameText = (TextView) findViewById(R.id.tv_opened_file_name);
        updateFileButton = (TextView) findViewById(R.id.tv_update_file_btn);
        openFileButton = (TextView) findViewById(R.id.tv_open_file_btn);
        openedFileIconView = (ImageView) findViewById(R.id.iv_opened_file_icon);
        updateFileView = findViewById(R.id.update_file_view);
        // The empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the list behind it.
        updateFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        downloadProgressBar = (ProgressBar) findViewById(R.id.down_process_bar);
        filesView = findViewById(R.id.files_view);
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.evacuation_str3);
        resourceMenu1 = findViewById(R.id.resource_top_menu1);
        resourceMenu2 = findViewById(R.id.resource_top_menu2);
        topMenuView = findViewById(R.id.top_menu_view);
        splitView = findViewById(R.id.split_view);
        mapViewPager = (ViewPager) findViewById(R.id.map_viewpager);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        scrollbarView = (ImageView) findViewById(R.id.iv_scrollbar);
        tag1View = (TextView) findViewById(R.id.tv_tag1);
        tag2View = (TextView) findViewById(R.id.tv_tag2);
    }

    /**
     * 下载资源图
     */
    public void downloadResourceMap(String key) {
        // Starts one asynchronous download for the map queued under key, the map id as a decimal
        // string. It returns at once if the key is already in progress or has nothing queued, so
        // repeated calls never start a second transfer for the same map; otherwise the key is
        // marked before the request so later calls see it.
        try {
            final String downObject = Constants.needDownResourceMapFiles.get(key);
            if (Constants.downingResourceMapIds.get(key) != null || downObject == null) {
                return;
            }
            Constants.downingResourceMapIds.put(key, key);
            long mapId = 0;
            String mapName = "";
            int mapType = 0;
            try {
                // Reads the fields from the queued JSON; if parsing fails the defaults stay, so
                // the file becomes id 0 with no extension in the map folder.
                JSONObject jsonObject = new JSONObject(downObject);
                mapName = jsonObject.getString("mapName");
                jsonObject.getLong("timestamp");
                mapId = jsonObject.getLong("mapId");
                mapType = jsonObject.getInt("mapType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The name on disk is the map id plus the extension after the last dot of mapName; for
            // example mapId 42 with mapName floor.a.pdf gives 42.pdf, while a name without a dot
            // gives just 42.
            String fileName = mapId + (mapName.indexOf(".") >= 0 ? mapName.substring(mapName.lastIndexOf(".")) : "");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", mapId);
                jsonObject.put("token", Constants.online_token);
                jsonObject.put("userId", Constants.shortNum);
                jsonObject.put("source", Constants.clientType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Files are kept per user under the app files directory; mapType 2 goes to mbtilesMap
            // and every other type to map, the same rule openMap uses to find the file again.
            String filePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/map/" + Constants.shortNum + "/" + fileName;
            if (mapType == 2) {
                filePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/mbtilesMap/" + Constants.shortNum + "/" + fileName;
            }
            File file = new File(filePath);
            String map_url = Constants.resource_map_down_api;
            // Parameters travel in the query string of a GET; the token and user number come from
            // the current session values in Constants.
            String mobile_emergency_url = map_url + "?id=" + mapId
                    + "&token=" + Constants.online_token
                    + "&userId=" + Constants.shortNum
                    + "&source=" + (int) Constants.clientType;
            Logger.log("md", "MyRetrofitUtils test-1 url=" + map_url);
            MyRetrofitUtils requestUtility = new MyRetrofitUtils.Builder()
                    .setSrcUrl(mobile_emergency_url)
                    .setDesFilePath(file.getAbsolutePath())
                    .setNeedAESEncrypt(false)
                    .setPostJson("")
                    .create();
            Logger.log("md", "MyRetrofitUtils test-2");
            // The queued JSON string is passed as the listener argument, so each callback receives
            // its own map's description back as objects[0].
            requestUtility.asyncDownFileByGetMethod(new MyRetrofitUtils.ObjectDownloadListener() {
                @Override
                public <T> void downFailed(T... objects) {
                    // On failure only the in-progress mark is cleared and the entry stays queued,
                    // so a later attempt can fetch it; the key is rebuilt from mapId, so it
                    // matches only when the queue key is that id in decimal.
                    String downloadObj = (String) objects[0];
                    long rId = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(downloadObj);
                        jsonObject.getString("mapName");
                        jsonObject.getLong("timestamp");
                        rId = jsonObject.getLong("mapId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Constants.downingResourceMapIds.remove("" + rId);
                    // Message 1 makes this screen redraw its lists and update bar; the main
                    // screen's handler is notified as well.
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(77);
                    }
                }

                @Override
                public <T> void downSuccess(T... objects) {
                    String downloadObj = (String) objects[0];
                    long rId = 0;
                    long rTimestamp = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(downloadObj);
                        jsonObject.getString("mapName");
                        rTimestamp = jsonObject.getLong("timestamp");
                        rId = jsonObject.getLong("mapId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The downloaded timestamp is written to the database before the queue entry
                    // is checked, so the stored record matches the file just written.
                    Constants.downingResourceMapIds.remove("" + rId);
                    ResourceMapDao dao = new ResourceMapDao();
                    dao.updateMapFileTimestamp(rId, rTimestamp);
//                 判断 needDownResourceMapFiles 是否需要删除
                    try {
                        // The queue entry is dropped only if its timestamp still equals the one
                        // just downloaded. If a newer version was queued while this transfer ran,
                        // the entry stays for the next round; for example, downloaded 100 with 120
                        // now queued leaves the map pending.
                        final String needDownObj = Constants.needDownResourceMapFiles.get("" + rId);
                        if (needDownObj != null) {
                            JSONObject needDownJsonObj = new JSONObject(needDownObj);
                            long needDownTimestamp = needDownJsonObj.getLong("timestamp");
                            if (needDownTimestamp == rTimestamp) {
                                Constants.needDownResourceMapFiles.remove("" + rId);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dao.getAllUnDownMaps();
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(77);
                    }
                }

                @Override
                public <T> void downProgress(float percent, T... objects) {
                }
            }, new String[]{downObject});
        } catch (Exception e) {
            Logger.log("md", "MyRetrofitUtils test error2=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Starts a download for each node, using its sort key as the queue key; an exception for one
     * node is printed and the loop goes on with the rest.
     */
    public void downloadMaps(List<CategoryNode> maps) {
        for (int i = 0; i < maps.size(); i++) {
            try {
                String mapsId = "" + maps.get(i).getSortKey();
                downloadResourceMap(mapsId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the pages and tab indicator from the database. It must run after findViews and before
     * bindListeners, which reads smartMapList and updateLayout as set here.
     */
    public void initPages() {
        ResourceMapDao dao = new ResourceMapDao();
        resourceMapDb = dao;
        localMaps = dao.getAllMapsGroupedByBuilding();
        smartMaps = dao.getMbtilesMapsGroupedByBuilding();
        // Shown while openMap copies a file; it cannot be dismissed by back or outside taps while
        // the copy runs.
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Local page: adds a tab, shows either the list or the empty-state view depending on
        // whether any local maps were found, and opens a map when the adapter reports a selection.
        if (Constants.isSupportLocalMap) {
            tabCount++;
            View page1 = getLayoutInflater().inflate(R.layout.resource_map_view_page1, null);
            noDataView = page1.findViewById(R.id.no_data_view);
            localMapList = (ListView) page1.findViewById(R.id.map_list_view1);
            localMapDataView = page1.findViewById(R.id.map_data_view);
            if (localMaps.size() > 0) {
                noDataView.setVisibility(View.GONE);
                localMapList.setVisibility(View.VISIBLE);
                localMapDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                localMapList.setVisibility(View.GONE);
                localMapDataView.setVisibility(View.GONE);
            }
            localMapAdapter = new LocalMapAdapter(this, mapNames, localMaps, new LocalMapAdapter.MapItemListener() {
                @Override
                public void onMapSelected(CategoryNode resourceMapEntity) {
                    openMap(resourceMapEntity);
                }

                public void downloadAction(CategoryNode resourceMapEntity) {
                }
            });
            localMapList.setAdapter(localMapAdapter);
            pageViews.add(page1);
        }

        // These views belong to the activity layout rather than a page, so they exist whichever
        // pages are enabled.
        updateLayout = (RelativeLayout) findViewById(R.id.update_emergency_lay);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        updateButton = (ImageView) findViewById(R.id.update_btn);
        updateText = (TextView) findViewById(R.id.update_textview);
        //处理 downingResourceMapIds 的情况
        if (Constants.downingResourceMapIds.size() > 0 && downloading) {
            progressBar.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            updateText.setText(R.string.emergency_str282);
        }
        // The update bar appears only while some map is still queued for download.
        if (Constants.needDownResourceMapFiles.size() > 0) {
            updateLayout.setVisibility(View.VISIBLE);
        } else {
            updateLayout.setVisibility(View.GONE);
        }

        // Tile-map page: added after the local page, so it is index 1 when both are enabled and
        // index 0 otherwise.
        if (Constants.isSupportSmartMap) {
            View page2 = getLayoutInflater().inflate(R.layout.resource_map_view_page2, null);
            smartMapList = (ListView) page2.findViewById(R.id.map_list_view2);
            smartMapAdapter = new ResourceListAdapter(this, smartMaps);
            smartMapList.setAdapter(smartMapAdapter);
            pageViews.add(page2);
            tabCount++;
            noSmartDataView = page2.findViewById(R.id.no_data_view);
            if (smartMaps.size() > 0) {
                noSmartDataView.setVisibility(View.GONE);
                smartMapList.setVisibility(View.VISIBLE);
            } else {
                noSmartDataView.setVisibility(View.VISIBLE);
                smartMapList.setVisibility(View.GONE);
            }
        }

        // The tab header and indicator are only shown with two pages; with zero or one page they
        // are hidden.
        if (tabCount == 0 || tabCount == 1) {
            topMenuView.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            scrollbarView.setVisibility(View.GONE);
        } else {
            topMenuView.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Each tab gets an equal share of the screen width, and Math.max avoids dividing by zero
        // when no page is enabled; for a 1080-pixel screen and two tabs, tabWidth is 540.
        tabWidth = screenWidth / Math.max(tabCount, 1);
        //设置滚动条的宽度为屏幕的1/tabCount
        android.view.ViewGroup.LayoutParams lp = scrollbarView.getLayoutParams();
        lp.width = tabWidth;
        // Since tabWidth already equals the share, this integer expression is always 0, so the
        // indicator starts flush with the left edge of its tab.
        tabOffset = (screenWidth / Math.max(tabCount, 1) - tabWidth) / 2;

        //让滚动条初始化的时候偏移到第一个卡上面
        Matrix matrix = new Matrix();
        matrix.postTranslate(tabOffset, 0);
        scrollbarView.setImageMatrix(matrix);
        // An animation with equal start and end values places the indicator on tab currentTab at
        // once; for currentTab 1 and tabWidth 540 it sits 540 pixels to the right. Skipped when
        // Constants.isArc is set.
        if (currentTab != 0 && !Constants.isArc) {
            //如果是跳转到第二页，滚动条初始化的时候但偏移到第二个卡上面
            Animation animation = new TranslateAnimation(1.0f * currentTab * (1.0f * tabWidth + tabOffset),
                    1.0f * currentTab * (1.0f * tabWidth + tabOffset), 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(500);
            scrollbarView.startAnimation(animation);//开始动画
        }

        pagerAdapter = new MapPagerAdapter();
        mapViewPager.setAdapter(pagerAdapter);
        mapViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // Created last, once the adapters and update-bar views that handleMessage touches exist;
        // replacing the static field points later download callbacks at this instance.
        handler = new MyHandler(this);
    }

    /**
     * 滚动条滑动监听事件
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Slides the indicator from the old tab to the new one over 500 ms and keeps it there;
         * with tabWidth 540, going from page 0 to page 1 moves it from 0 to 540 pixels. currentTab
         * is updated even when isArc skips the animation, so the next move starts from the right
         * place.
         */
        public void onPageSelected(int position) {

            Logger.log("mapdebug", "MyOnPageChangeListener position=" + position + " topTabCount=" + tabCount);
            if (!Constants.isArc) {
                // 让滚动条移动到点击的卡号位置
                Animation animation = new TranslateAnimation(1.0f * currentTab * (1.0f * tabWidth + tabOffset), 1.0f * position * (1.0f * tabWidth + tabOffset), 0, 0);
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(500);
                scrollbarView.startAnimation(animation);//开始动画
            }
            currentTab = position;
        }
    }

    /**
     * PagerAdapter
     */
    private class MapPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count is the number of views built in initPages, from 0 to 2.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so matching is by identity.
            return view == object;
        }

        /**
         * Pages are built once in initPages and reused; they are attached here on demand and
         * detached in destroyItem, never inflated again.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removal errors are printed and ignored so paging can go on.
            try {
                ((ViewPager) container).removeView(pageViews.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the clicks; smartMapList is null when the tile-map page is disabled, so its item
     * listener is set only when that page exists.
     */
    public void bindListeners() {
        if (smartMapList != null) {
            smartMapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // The row position is used as an index into smartMaps, the list given to the
                    // adapter in initPages.
                    CategoryNode resourceMapEntity = smartMaps.get(position);
                    openSmartMap(resourceMapEntity);
                }
            });
        }

        // The header buttons select page 0 and page 1 by index.
        resourceMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapViewPager.setCurrentItem(0);
            }
        });
        resourceMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapViewPager.setCurrentItem(1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the update bar starts every queued download at once, with the same steps as
        // downloadResourceMap, then starts a watcher thread that clears downloading when none
        // remains in progress.
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before any request starts, so a handler message that arrives early already
                // shows the progress state.
                downloading = true;
                progressBar.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                updateText.setText(R.string.emergency_str282);
                for (String key : Constants.needDownResourceMapFiles.keySet()) {
                    final String downObject = Constants.needDownResourceMapFiles.get(key);
                    // Keys already in progress or without a description are skipped, so tapping
                    // again while downloads run starts nothing twice.
                    if (Constants.downingResourceMapIds.get(key) != null || downObject == null) {
                        continue;
                    }
                    Constants.downingResourceMapIds.put(key, key);
                    long mapId = 0;
                    String mapName = "";
                    int mapType = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(downObject);
                        mapName = jsonObject.getString("mapName");
                        jsonObject.getLong("timestamp");
                        mapId = jsonObject.getLong("mapId");
                        mapType = jsonObject.getInt("mapType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same naming and folder rule as downloadResourceMap; both must stay in step
                    // with the path openMap builds.
                    String fileName = mapId + (mapName.indexOf(".") >= 0 ? mapName.substring(mapName.lastIndexOf(".")) : "");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", mapId);
                        jsonObject.put("token", Constants.online_token);
                        jsonObject.put("userId", Constants.shortNum);
                        jsonObject.put("source", Constants.clientType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String filePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/map/" + Constants.shortNum + "/" + fileName;
                    if (mapType == 2) {
                        filePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/mbtilesMap/" + Constants.shortNum + "/" + fileName;
                    }
                    File file = new File(filePath);
                    String map_url = Constants.resource_map_down_api;
                    String mobile_emergency_url = map_url + "?id=" + mapId
                            + "&token=" + Constants.online_token
                            + "&userId=" + Constants.shortNum
                            + "&source=" + (int) Constants.clientType;
                    MyRetrofitUtils requestUtility = new MyRetrofitUtils.Builder()
                            .setSrcUrl(mobile_emergency_url)
                            .setDesFilePath(file.getAbsolutePath())
                            .setNeedAESEncrypt(false)
                            .setPostJson("")
                            .create();
                    requestUtility.asyncDownFileByGetMethod(new MyRetrofitUtils.ObjectDownloadListener() {
                        @Override
                        public <T> void downFailed(T... objects) {
                            String downloadObj = (String) objects[0];
                            long rId = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(downloadObj);
                                jsonObject.getString("mapName");
                                jsonObject.getLong("timestamp");
                                rId = jsonObject.getLong("mapId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Constants.downingResourceMapIds.remove("" + rId);
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                            if (MainActivity.mainHandler != null) {
                                MainActivity.mainHandler.sendEmptyMessage(77);
                            }
                        }

                        @Override
                        public <T> void downSuccess(T... objects) {
                            String downloadObj = (String) objects[0];
                            long rId = 0;
                            long rTimestamp = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(downloadObj);
                                jsonObject.getString("mapName");
                                rTimestamp = jsonObject.getLong("timestamp");
                                rId = jsonObject.getLong("mapId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Constants.downingResourceMapIds.remove("" + rId);
                            ResourceMapDao dao = new ResourceMapDao();
                            dao.updateMapFileTimestamp(rId, rTimestamp);
//                 判断 needDownResourceMapFiles 是否需要删除
                            try {
                                final String needDownObj = Constants.needDownResourceMapFiles.get("" + rId);
                                if (needDownObj != null) {
                                    JSONObject needDownJsonObj = new JSONObject(needDownObj);
                                    long needDownTimestamp = needDownJsonObj.getLong("timestamp");
                                    if (needDownTimestamp == rTimestamp) {
                                        Constants.needDownResourceMapFiles.remove("" + rId);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            dao.getAllUnDownMaps();
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                            if (MainActivity.mainHandler != null) {
                                MainActivity.mainHandler.sendEmptyMessage(77);
                            }
                        }

                        @Override
                        public <T> void downProgress(float percent, T... objects) {
                        }
                    }, new String[]{downObject});
                }
                // The watcher polls every 2 seconds until no queued key is still marked in
                // progress. A failed download clears its mark but stays queued, so it also ends
                // the wait. With an empty queue the loop stops after the first sleep.
                new Thread() {
                    @Override
                    public void run() {
                        boolean runThread = true;
                        while (runThread) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            boolean isDownloadOk = true;
                            for (String key : Constants.needDownResourceMapFiles.keySet()) {
                                if (Constants.downingResourceMapIds.get(key) != null) {
                                    isDownloadOk = false;
                                    break;
                                }
                            }
                            if (isDownloadOk) {
                                runThread = false;
                            }
                        }
                        // Cleared from this background thread; the handler reads the flag on its
                        // next message to pick the idle or progress display.
                        downloading = false;
                        super.run();
                    }
                }.start();
            }
        });
    }

    /**
     * Reloads both lists from the database in place and toggles each page's empty-state view. The
     * two halves sit in separate try blocks, so a failure in one, such as null views for a
     * disabled page, still lets the other run.
     */
    public void refreshLists() {
        try {
            if (localMaps != null && resourceMapDb != null) {
                // The list is cleared and refilled rather than replaced, keeping the same instance
                // that initPages handed to the adapter before notifying it.
                localMaps.clear();
                localMaps.addAll(resourceMapDb.getAllMapsGroupedByBuilding());
            }
            if (localMapAdapter != null)
                localMapAdapter.notifyDataSetChanged();

            if (localMaps.size() > 0) {
                noDataView.setVisibility(View.GONE);
                localMapList.setVisibility(View.VISIBLE);
                localMapDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                localMapList.setVisibility(View.GONE);
                localMapDataView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (smartMaps != null && resourceMapDb != null) {
                smartMaps.clear();
                smartMaps.addAll(resourceMapDb.getMbtilesMapsGroupedByBuilding());
            }
            if (smartMapAdapter != null)
                smartMapAdapter.notifyDataSetChanged();

            if (smartMaps.size() > 0) {
                noSmartDataView.setVisibility(View.GONE);
                smartMapList.setVisibility(View.VISIBLE);
            } else {
                noSmartDataView.setVisibility(View.VISIBLE);
                smartMapList.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the chosen local map to a fresh file in the temp folder on a background task, then
     * opens the copy. Type 1 goes to an external PDF viewer; any other type, or a PDF launch that
     * throws, goes to MapActivity with the copy's path.
     */
    public void openMap(CategoryNode resourceMapEntity) {
        String realName = resourceMapEntity.getName();

        // Same file-name rule as the download code: the sort key plus the extension from the name,
        // so sort key 42 and name site.v2.pdf give 42.pdf.
        String mapFileName = resourceMapEntity.getSortKey()
                + (realName.indexOf(".") >= 0 ? realName.substring(realName.lastIndexOf(".")) : "");
        String mapFilePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/map/" + Constants.shortNum + "/" + mapFileName;
        // getCount holds the map type here; 2 selects the mbtiles folder, matching where mapType 2
        // downloads are saved.
        if (resourceMapEntity.getCount() == 2) {
            mapFilePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/mbtilesMap/" + Constants.shortNum + "/" + mapFileName;
        }
        File file = new File(mapFilePath);
        Intent i = new Intent();
        i.setClass(this, MapActivity.class);
        // The intent is started here and completed in onPostExecute, which adds the file path.
        i.putExtra("realName", realName);
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        new AsyncTask<String, String, File>() {
            @Override
            protected File doInBackground(String... params) {
                // Recomputes the source path inside the task with the same rule as above.
                String realName = resourceMapEntity.getName();

                String mapFileName = resourceMapEntity.getSortKey()
                        + (realName.indexOf(".") >= 0 ? realName.substring(realName.lastIndexOf(".")) : "");
                String mapFilePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/map/" + Constants.shortNum + "/" + mapFileName;
                if (resourceMapEntity.getCount() == 2) {
                    mapFilePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/mbtilesMap/" + Constants.shortNum + "/" + mapFileName;
                }
                File file = new File(mapFilePath);
                // The destination name uses the current time in milliseconds plus the original
                // extension, so opening the same map twice yields two distinct copies;
                // clearTempFiles removes them all.
                String decryptFilePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/temp/" + System.currentTimeMillis() + (realName.indexOf(".") >= 0 ? realName.substring(realName.lastIndexOf(".")) : "");
                File decryptFile = new File(decryptFilePath);
                FileOutputStream decryptFileOut = null;
                InputStream fin = null;
                try {
                    File toTempDir = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/temp");
                    if (!toTempDir.exists()) {
                        toTempDir.mkdirs();
                    }
                    // The data is first written to a temp_ file and renamed to the final name only
                    // after the whole copy, so a partial copy never appears under that name.
                    String tmp = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/temp/" + "temp_" + System.currentTimeMillis() + (realName.indexOf(".") >= 0 ? realName.substring(realName.lastIndexOf(".")) : "");
                    File wrongDecryptFile = new File(tmp);
                    decryptFileOut = new FileOutputStream(wrongDecryptFile);
                    byte[] bytes = new byte[1024 * 512 + 16];
                    fin = new FileInputStream(file);
                    int dataCount = 0;
                    // Bytes are copied unchanged in chunks of up to the buffer size; read returns
                    // -1 at end of file.
                    while ((dataCount = fin.read(bytes)) != -1) {
                        decryptFileOut.write(bytes, 0, dataCount);
                        decryptFileOut.flush();
                    }
                    decryptFileOut.close();
                    fin.close();
                    Logger.log("mapdebug", "解密成功");
                    wrongDecryptFile.renameTo(decryptFile);
                } catch (Exception e) {
                    Logger.log("mapdebug", "解密失败=" + e.toString());
                    e.printStackTrace();
                } finally {
                    // Closes both streams again in case an exception skipped the explicit closes
                    // above.
                    FileUtils.closeQuietly(decryptFileOut);
                    FileUtils.closeQuietly(fin);
                }
                // The target file is returned whether or not the copy succeeded; onPostExecute
                // checks that it exists before trying the PDF viewer.
                return decryptFile;
            }


            @Override
            protected void onPostExecute(File file) {
                // Runs on the main thread; the loading dialog is dismissed first, since every
                // branch below either starts another activity or returns.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (file != null && file.exists()) {
                    String path = file.getAbsolutePath();
                    // Type 1 maps go to a PDF viewer and return here. If OpenFile yields no
                    // intent, nothing is started; if the launch throws, control falls through to
                    // MapActivity.
                    if (resourceMapEntity.getCount() == 1) {
                        try {
                            new OpenFile();
                            Intent pdfIntent = OpenFile.getPdfFileIntent(path);
                            if (pdfIntent != null) {
                                startActivity(pdfIntent);
                            }
                            Logger.log("mapdebug", "open pdf success");
                            super.onPostExecute(file);
                            return;
                        } catch (Exception e) {
                            Logger.log("mapdebug", "open pdf failed" + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
                // Every other case, including a copy that does not exist, passes the copy's path
                // to MapActivity.
                i.putExtra("filePath", file.getAbsolutePath());
                startActivity(i);
                super.onPostExecute(file);
            }
        }.execute(new String[0]);

    }

    /**
     * Tile maps are not copied; the node itself goes to ViewSmartMapActivity as an intent extra,
     * so CategoryNode must be a type an Intent can carry.
     */
    public void openSmartMap(CategoryNode resourceMapEntity) {
        Intent i = new Intent(this, ViewSmartMapActivity.class);
        i.putExtra("resourceMapEntity", resourceMapEntity);
        startActivity(i);
    }

    /**
     * Holds the activity through a weak reference, so queued messages do not keep a destroyed
     * screen alive; each message is dropped once the activity is collected or finishing.
     */
    public static class MyHandler extends Handler {
        private WeakReference<ResourceMapsActivity> activityRef;

        public MyHandler(ResourceMapsActivity alarmActivity) {
            activityRef = new WeakReference<ResourceMapsActivity>(alarmActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (activityRef.get() == null) {
                    return;
                }
                // Message 1 only redraws the adapters' current rows and the update bar; message 2
                // also reloads both lists from the database through refreshLists first.
                if (msg.what == 1) {
                    if (activityRef.get().isFinishing()) {
                        return;
                    }
                    if (activityRef.get().localMapAdapter != null)
                        activityRef.get().localMapAdapter.notifyDataSetChanged();
                    if (activityRef.get().smartMapAdapter != null)
                        activityRef.get().smartMapAdapter.notifyDataSetChanged();
                    // The progress state shows only while some download is marked and the
                    // downloading flag is set; otherwise the bar goes back to its idle text with
                    // the update button visible.
                    if (Constants.downingResourceMapIds.size() > 0 && downloading) {
                        if (activityRef.get().progressBar != null)
                            activityRef.get().progressBar.setVisibility(View.VISIBLE);
                        if (activityRef.get().updateButton != null)
                            activityRef.get().updateButton.setVisibility(View.GONE);
                        if (activityRef.get().updateText != null)
                            activityRef.get().updateText.setText(R.string.emergency_str282);
                    } else {
                        if (activityRef.get().progressBar != null)
                            activityRef.get().progressBar.setVisibility(View.GONE);
                        if (activityRef.get().updateText != null)
                            activityRef.get().updateText.setText(R.string.emergency_str281);
                        if (activityRef.get().updateButton != null)
                            activityRef.get().updateButton.setVisibility(View.VISIBLE);
                    }

                    // The bar hides once the queue is empty, which happens as successful downloads
                    // remove their entries.
                    if (Constants.needDownResourceMapFiles.size() > 0) {
                        activityRef.get().updateLayout.setVisibility(View.VISIBLE);
                    } else {
                        activityRef.get().updateLayout.setVisibility(View.GONE);
                    }
                } else if (msg.what == 2) {
                    if (activityRef.get().isFinishing()) {
                        return;
                    }
                    // Reloads the list contents before redrawing the bar, then applies the same
                    // display rules as message 1.
                    activityRef.get().refreshLists();
                    if (Constants.downingResourceMapIds.size() > 0 && downloading) {
                        if (activityRef.get().progressBar != null)
                            activityRef.get().progressBar.setVisibility(View.VISIBLE);
                        if (activityRef.get().updateButton != null)
                            activityRef.get().updateButton.setVisibility(View.GONE);
                        if (activityRef.get().updateText != null)
                            activityRef.get().updateText.setText(R.string.emergency_str282);
                    } else {
                        if (activityRef.get().progressBar != null)
                            activityRef.get().progressBar.setVisibility(View.GONE);
                        if (activityRef.get().updateText != null)
                            activityRef.get().updateText.setText(R.string.emergency_str281);
                        if (activityRef.get().updateButton != null)
                            activityRef.get().updateButton.setVisibility(View.VISIBLE);
                    }

                    if (Constants.needDownResourceMapFiles.size() > 0) {
                        activityRef.get().updateLayout.setVisibility(View.VISIBLE);
                    } else {
                        activityRef.get().updateLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        Log.i(logTag, "onPause");
        paused = true;
        super.onPause();
    }

    /**
     * Each return to the front registers this screen as Constants.mContext again and finishes it
     * when Constants.isActive is false; super.onResume still runs in that case.
     */
    @Override
    protected void onResume() {
        paused = false;
        Log.i(logTag, "onResume");
        Constants.mContext = this;
        if (!Constants.isActive) {
            finish();
        }
        super.onResume();
    }
}
