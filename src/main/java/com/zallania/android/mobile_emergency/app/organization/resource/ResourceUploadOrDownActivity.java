/*
 * Shows the document upload and download history as one or two swipeable list pages, and lets the
 * user clear, cancel or retry each transfer from a popup. On create, initViews reads the
 * restricted-category flag and binds views, initPages loads both lists from DocHistoryDao and
 * builds the pager, and setListeners wires the buttons, in that order, because each step uses
 * fields set by the one before. The activity registers itself in
 * ResourceDocFilesActivity.listeners so that transfer events refresh the lists. It also publishes
 * a static handler whose message 1 reloads the lists. The popup reads the shared uploadingDocs and
 * downloadingDocs maps to decide which actions it offers for a file.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.DocHistoryDao;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao;
import com.zallania.android.mobile_emergency.app.organization.resource_adapter.ResourceDownAdapter;
import com.zallania.android.mobile_emergency.app.organization.resource_adapter.ResourceUploadAdapter;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;

import listener.DataChangeListener;
import logging.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that acts as a DataChangeListener. Insert and delete events reload both lists from the
 * database, while change events only redraw the adapters, throttled to one redraw per second.
 */
public class ResourceUploadOrDownActivity extends BaseActivity implements DataChangeListener {
    /**
     * Set in onCreate so that other code can post message 1 to reload the lists. It holds the
     * activity only weakly through MyHandler.
     */
    public static MyHandler handler;
    View topMenuView;
    View topMenu1;
    View topMenu2;
    View splitView;
    ViewPager viewPager;
    ImageView scrollBar;
    TextView tag1Text;
    TextView tag2Text;

    /**
     * Divides the screen width in initPages to size each tab and the sliding scroll bar.
     */
    int topTabCount = 2;//顶部菜单栏的个数

    PagerAdapter pagerAdapter;
    /**
     * Last selected pager index. It is the start point of the scroll-bar animation and is updated
     * after each animation is started.
     */
    int currentPage=0;//当前页码
    int tabWidth=0;//Tab宽度
    float tabOffset=0;//tab偏移量
    /**
     * Set from ResourceDocDao.hasRestrictedDocCategory(). When false, the upload page is never
     * added, so the pager holds only the download page and the top tabs stay hidden.
     */
    boolean topMenuEnabled=false;//顶部菜单是否显示

    View popBgView;
    View popView;
    TextView popTitle;
    ImageView fileIcon;
    View cancelTaskView;
    View clearTaskView;
    View redoView;
    View closeView;

    View cancelTaskSplitView;
    View clearTaskSplitView;
    View redoTaskSplitView;
    /**
     * One or two page views in pager order. The upload page comes first only when topMenuEnabled
     * is true.
     */
    List<View> pageViews=new ArrayList<>();

    View uploadNoDataView;
    ListView uploadListView;
    List<FileNode> uploadList=new ArrayList<>();
    View downNoDataView;
    ListView downListView;
    List<FileNode> downList=new ArrayList<>();

    ImageView backBtn;
    TextView titleText;
    TextView sendText;
    ResourceUploadAdapter uploadAdapter;
    ResourceDownAdapter downAdapter;

    View topMenuBottomView;

    /**
     * Closes the action popup by hiding its background view. The popup counts as open exactly when
     * popBgView is VISIBLE, which is what onBackPressed checks.
     */
    public void hidePop(){
        popBgView.setVisibility(View.GONE);
    }

    public void setListeners(){
        // A tap on the dimmed background closes the popup.
        popBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePop();
            }
        });
        // A no-op listener makes popView clickable, so a tap inside the popup is consumed there
        // instead of acting as a click elsewhere.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every unfinished history row and then reloads both lists from the
                // database, so the pages and their empty views match what is left.
                DocHistoryDao historyDao = new DocHistoryDao();
                historyDao.deleteUnfinished();
                refreshLists();
                // The message is sent only when MyApplication.messageHandler is non-null.
                // Otherwise the deletion happens silently.
                if (MyApplication.messageHandler != null) {
                    // Message 1 with a "toastInfo" string is how this screen asks the
                    // application-level handler to show a toast.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putString("toastInfo", getString(R.string.resource_doc_str21));
                    MyApplication.messageHandler.sendMessage(msg);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        topMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the upload page only when topMenuEnabled is true. When it is false,
                // the top menu that holds these tabs is hidden.
                viewPager.setCurrentItem(0);
            }
        });

        topMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Must run before initPages and setListeners, which dereference the views found here and read
     * topMenuEnabled.
     */
    public void initViews(){
        // Queried once per activity instance. The result decides both whether the tabs show and
        // how many pages the pager gets.
        topMenuEnabled=new ResourceDocDao().hasRestrictedDocCategory();

        topMenuBottomView = findViewById(R.id.top_menu_bottom_view);

        popBgView=findViewById(R.id.pop_bg_view);
        popView=findViewById(R.id.pop_view);
        popTitle=(TextView)findViewById(R.id.tv_pop_title);
        fileIcon=(ImageView)findViewById(R.id.iv_file_icon);
        cancelTaskView=findViewById(R.id.cancel_task_view);
        cancelTaskSplitView=findViewById(R.id.cancel_task_split_view);
        clearTaskView=findViewById(R.id.clear_task_view);
        clearTaskSplitView=findViewById(R.id.clear_task_split_view);
        redoView=findViewById(R.id.redo_view);
        redoTaskSplitView=findViewById(R.id.redo_task_split_view);
        closeView=findViewById(R.id.close_view);

        backBtn=(ImageView)findViewById(R.id.back_btn);
        titleText=(TextView)findViewById(R.id.tv_common_title);
        titleText.setText(R.string.resource_doc_str6);
        sendText=(TextView)findViewById(R.id.tv_send);
        sendText.setText(R.string.resource_doc_str18);

        sendText.setVisibility(View.VISIBLE);

        topMenu1=findViewById(R.id.resource_top_menu1);
        topMenu2=findViewById(R.id.resource_top_menu2);
        topMenuView=findViewById(R.id.top_menu_view);
        splitView=findViewById(R.id.split_view);
        viewPager=(ViewPager)findViewById(R.id.doc_viewpager);
        scrollBar=(ImageView)findViewById(R.id.iv_scrollbar);
        tag1Text=(TextView)findViewById(R.id.tv_tag1);
        tag2Text=(TextView)findViewById(R.id.tv_tag2);

        // With no restricted category the tab bar and its bottom rule are removed from layout.
        // initPages then adds only the download page.
        if(!topMenuEnabled){
            topMenuBottomView.setVisibility(View.GONE);
            topMenuView.setVisibility(View.GONE);
        }
    }

    /**
     * Both pages inflate the same layout and are told apart only by which list and adapter they
     * hold. Each page shows its list when it has rows and its no-data view when it is empty.
     */
    public void initPages(){

        LayoutInflater inflater=getLayoutInflater();
        View viewPage1=inflater.inflate(R.layout.resource_doc_upload_view_page,null);
        uploadNoDataView=viewPage1.findViewById(R.id.no_data_view);
        uploadListView=(ListView)viewPage1.findViewById(R.id.doc_list_view1);
        //加载历史的上传内容
        DocHistoryDao historyDao=new DocHistoryDao();
        //将失败的任务重置为待读取状态
        historyDao.markFailedReadStatus();
        // The list fields keep one identity for the adapters' lifetime. Later reloads clear and
        // refill the same ArrayList instead of replacing it.
        List<FileNode> uploadList2=historyDao.queryHistoryTypeOne();
        uploadList.clear();
        uploadList.addAll(uploadList2);
        if(uploadList2.size()>0) {//有数据
            uploadNoDataView.setVisibility(View.GONE);
            uploadListView.setVisibility(View.VISIBLE);
        }else{//没有数据
            uploadNoDataView.setVisibility(View.VISIBLE);
            uploadListView.setVisibility(View.GONE);
        }
        // Tapping a row's action opens the shared popup for that FileNode, whether the row is in
        // the upload list or the download list.
        uploadAdapter=new ResourceUploadAdapter(ResourceUploadOrDownActivity.this, uploadList, new ResourceUploadAdapter.UploadActionListener() {
            @Override
            public void onFileAction(FileNode fileNode) {
                //弹出对应的操作框
                showPopup(fileNode);
            }
        });
        uploadListView.setAdapter(uploadAdapter);

        // The upload page is built and its adapter set even when it is not shown, so refreshLists
        // can update it without null checks.
        if(topMenuEnabled) {
            pageViews.add(viewPage1);
        }

        View viewPage2=inflater.inflate(R.layout.resource_doc_upload_view_page,null);
        downNoDataView=viewPage2.findViewById(R.id.no_data_view);
        downListView=(ListView)viewPage2.findViewById(R.id.doc_list_view1);

        List<FileNode> downList2=historyDao.queryHistoryTypeTwo();
        downList.clear();
        downList.addAll(downList2);
        if(downList2.size()>0) {//有数据
            downNoDataView.setVisibility(View.GONE);
            downListView.setVisibility(View.VISIBLE);
        }else{//没有数据
            downNoDataView.setVisibility(View.VISIBLE);
            downListView.setVisibility(View.GONE);
        }
        downAdapter=new ResourceDownAdapter(ResourceUploadOrDownActivity.this, downList, new ResourceDownAdapter.DownloadActionListener() {
            @Override
            public void onFileAction(FileNode fileNode) {
                //弹出对应的操作框
                showPopup(fileNode);
            }
        });
        downListView.setAdapter(downAdapter);
        pageViews.add(viewPage2);

        if(topMenuEnabled){
            topMenuView.setVisibility(View.VISIBLE);
        }
        // The split view is shown in every case, whether or not the top tabs are visible.
        splitView.setVisibility(View.VISIBLE);

        DisplayMetrics dm=new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW=dm.widthPixels;//屏幕的宽度

        // The scroll bar is exactly one tab wide. On a 1080-pixel screen with two tabs it is 540
        // pixels.
        tabWidth=screenW/topTabCount;
        scrollBar.getLayoutParams().width=tabWidth;

        // tabWidth is this same quotient, so the offset comes out as 0 (540 − 540 = 0). The bar
        // starts flush with the left edge.
        tabOffset=(screenW/topTabCount-tabWidth)/2;

        //设置初始偏移量
        Matrix matrix=new Matrix();
        matrix.postTranslate(tabOffset,0);
        scrollBar.setImageMatrix(matrix);

        // On a re-entry with a non-zero page, this zero-length animation (from equals to) parks
        // the bar under that tab. fillAfter keeps it there. The step is skipped when
        // Constants.isArc is set.
        if(currentPage!=0&&!Constants.isArc){//不是第一页，补一下偏移量
            float offsetMarginLeft=(tabOffset*1+tabWidth);
            float from=offsetMarginLeft*currentPage;
            float to=offsetMarginLeft*currentPage;
            //创建移动动画
            TranslateAnimation translateAnimation=new TranslateAnimation(from,to,0,0);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);//动画时间
            scrollBar.startAnimation(translateAnimation);
        }

        // Serves the pre-inflated views in pageViews instead of creating new ones. instantiateItem
        // returns the view itself, which is why isViewFromObject compares by identity.
        pagerAdapter=new PagerAdapter() {
            @Override
            public void destroyItem(View view, int position, Object object) {
                // Removal failures are only logged, so a stale page view cannot crash the pager.
                try {
                    ((ViewPager)view).removeView(pageViews.get(position));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(View view, int position) {
                ((ViewPager)view).addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view==object;
            }
        };

        viewPager.setAdapter(pagerAdapter);

        //给ViewPager添加切换事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Logger.log("zhangsan","MyOnPageChangeListener position="+i+" topTabCount="+topTabCount);

                // Slides the bar from the old tab to the new one. The step per page is tabOffset +
                // tabWidth, so on a 1080-pixel screen going from page 0 to page 1 animates x from
                // 0 to 540. fillAfter holds the end position.
                if(!Constants.isArc) {
                    //创建移动动画
                    float offsetMarginLeft = (tabOffset * 1 + tabWidth);
                    float from = offsetMarginLeft * currentPage;
                    float to = offsetMarginLeft * i;

                    TranslateAnimation translateAnimation = new TranslateAnimation(from, to, 0, 0);
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setDuration(500);//动画时间
                    scrollBar.startAnimation(translateAnimation);
                }
                // Updated even when the animation is skipped, so the next animation starts from
                // the right tab.
                currentPage=i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Fills the popup for one file and binds all of its action buttons to that node. The buttons
     * are shared views, so each call replaces the previous listeners, and only the most recently
     * shown file is acted on.
     */
    public void showPopup(FileNode fileNode){
        popBgView.setVisibility(View.VISIBLE);
        popTitle.setText(fileNode.getName());
        String filePath=fileNode.getName();
        // Picks the icon from the lower-cased name's suffix, and the first match wins. For
        // example, "Plan.PDF" becomes "plan.pdf" and gets the PDF icon. Any unmatched name gets
        // the unknown icon.
        if(filePath.toLowerCase().endsWith(".ppt")||filePath.toLowerCase().endsWith(".pptx")){
            fileIcon.setImageResource(R.mipmap.powerpoint_icon);
        }else if(filePath.toLowerCase().endsWith(".doc")||filePath.toLowerCase().endsWith(".docx")){
            fileIcon.setImageResource(R.mipmap.word_icon);
        }else if(filePath.toLowerCase().endsWith(".pdf")){
            fileIcon.setImageResource(R.mipmap.pdf_icon);
        }else if(filePath.toLowerCase().endsWith(".txt")){
            fileIcon.setImageResource(R.mipmap.text_icon);
        }else if(filePath.toLowerCase().endsWith(".xml")||filePath.toLowerCase().endsWith(".json")){
            fileIcon.setImageResource(R.mipmap.code_file_icon);
        }else if(filePath.toLowerCase().endsWith("jpg")||filePath.toLowerCase().endsWith("gif")
                ||filePath.toLowerCase().endsWith("png")||filePath.toLowerCase().endsWith("jpeg")
        ){//图片的格式
            fileIcon.setImageResource(R.mipmap.picture_icon);
        }else if(filePath.toLowerCase().endsWith(".mp3")||filePath.toLowerCase().endsWith(".wav")
                ||filePath.toLowerCase().endsWith(".wma")){//音频格式
            fileIcon.setImageResource(R.mipmap.music_icon);
        }else if(filePath.toLowerCase().endsWith(".mp4")||filePath.toLowerCase().endsWith(".mov")
                ||filePath.toLowerCase().endsWith(".wmv")||filePath.toLowerCase().endsWith(".avi")
                ||filePath.toLowerCase().endsWith(".mpg")||filePath.toLowerCase().endsWith(".mpeg")){//视频格式
            fileIcon.setImageResource(R.mipmap.video_file_icon);
        }else if(filePath.toLowerCase().endsWith(".xls")||filePath.toLowerCase().endsWith(".xlsx")){//Excel文档
            fileIcon.setImageResource(R.mipmap.excel_icon);
        }else if(filePath.toLowerCase().endsWith(".7z")||filePath.toLowerCase().endsWith(".zip")
                ||filePath.toLowerCase().endsWith(".rar")){//压缩格式
            fileIcon.setImageResource(R.mipmap.zip_icon);
        }else if(filePath.toLowerCase().endsWith(".vsd")||filePath.toLowerCase().endsWith(".vsdx")){//Visio画图
            fileIcon.setImageResource(R.mipmap.file_visio_icon);
        }else{//未知格式
            fileIcon.setImageResource(R.mipmap.unknown_icon);
        }

        //三种状态:上传中、待上传、已上传、下载中、待下载、已下载
        if(fileNode.getKind()==1){//上传
            // Row index 2, or any row index other than 1 with no in-progress entry, offers clear
            // and redo. Row index 1 offers only clear. Any other index that has an in-progress
            // entry offers only cancel.
            if(fileNode.getRowIndex()==2||(fileNode.getRowIndex()!=1&&ResourceDocFilesActivity.uploadingDocs.get(""+fileNode.getOwnerId())==null)){//待上传、已上传
                clearTaskView.setVisibility(View.VISIBLE);
                cancelTaskView.setVisibility(View.GONE);
                redoView.setVisibility(View.VISIBLE);
            }else{//上传中、上传失败
                if(fileNode.getRowIndex()==1){//上传中
                    clearTaskView.setVisibility(View.VISIBLE);
                    cancelTaskView.setVisibility(View.GONE);
                    redoView.setVisibility(View.GONE);
                }else{//上传失败
                    FileNode uploadingFileNode = ResourceDocFilesActivity.uploadingDocs.get("" + fileNode.getOwnerId());
                    if (uploadingFileNode != null) {//isUploading
                        clearTaskView.setVisibility(View.GONE);
                        cancelTaskView.setVisibility(View.VISIBLE);
                        redoView.setVisibility(View.GONE);
                    } else {//failedUpload
                        clearTaskView.setVisibility(View.VISIBLE);
                        cancelTaskView.setVisibility(View.GONE);
                        redoView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Deletes the history row, drops any in-progress entry and removes the first list item
            // with the same owner id. A failure is only logged, so the toast still shows and the
            // popup still closes.
            clearTaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DocHistoryDao historyDao = new DocHistoryDao();
                        historyDao.deleteDocHistory(fileNode.getOwnerId());
                        ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                        //从UploadList移除
                        for(int i=0;i<uploadList.size();i++){
                            if(uploadList.get(i).getOwnerId()==fileNode.getOwnerId()){
                                uploadList.remove(i);
                                break;
                            }
                        }
                        uploadAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An emptied list is reloaded from the database, which also swaps the page to
                    // its no-data view. Removing a single item in place does not change that
                    // visibility.
                    if(uploadList.size()==0){//空数据
                        refreshLists();
                    }
                    if (MyApplication.messageHandler != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.getData().putString("toastInfo", getString(R.string.resource_doc_str21));
                        MyApplication.messageHandler.sendMessage(msg);
                    }
                    hidePop();
                }
            });
            // Has the same effect as clear, but its toast uses a different string. A failure is
            // rethrown as a RuntimeException, so neither the toast nor hidePop runs after an
            // error.
            cancelTaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DocHistoryDao historyDao = new DocHistoryDao();
                        historyDao.deleteDocHistory(fileNode.getOwnerId());
                        ResourceDocFilesActivity.uploadingDocs.remove("" + fileNode.getOwnerId());
                        //从UploadList移除
                        for(int i=0;i<uploadList.size();i++){
                            if(uploadList.get(i).getOwnerId()==fileNode.getOwnerId()){
                                uploadList.remove(i);
                                break;
                            }
                        }
                        uploadAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    if(uploadList.size()==0){//空数据
                        refreshLists();
                    }
                    if (MyApplication.messageHandler != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.getData().putString("toastInfo", getString(R.string.resource_doc_str22));
                        MyApplication.messageHandler.sendMessage(msg);
                    }
                    hidePop();
                }
            });

            redoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //重新上传
                    Uri uri = Uri.parse(fileNode.getExtension());
                    try {
                        ResourceDocFilesActivity.uploadDocFile(uri, fileNode.getName(), fileNode, fileNode.getTitle(), fileNode.getOwnerId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshLists();
                    hidePop();
                }

            });

        }else{//下载
            if(fileNode.getRowIndex()==2||(fileNode.getRowIndex()!=1&&ResourceDocFilesActivity.downloadingDocs.get(""+fileNode.getOwnerId())==null)){//待下载、已下载
                clearTaskView.setVisibility(View.VISIBLE);
                cancelTaskView.setVisibility(View.GONE);
                redoView.setVisibility(View.VISIBLE);
            }else{//下载中、下载失败
                if(fileNode.getRowIndex()==1){//下载中
                    clearTaskView.setVisibility(View.VISIBLE);
                    cancelTaskView.setVisibility(View.GONE);
                    redoView.setVisibility(View.GONE);
                }else{//下载失败
                    FileNode downloadingFileNode=ResourceDocFilesActivity.downloadingDocs.get(""+fileNode.getOwnerId());
                    if(downloadingFileNode!=null){//isDownloading
                        clearTaskView.setVisibility(View.GONE);
                        cancelTaskView.setVisibility(View.VISIBLE);
                        redoView.setVisibility(View.GONE);
                    }else{//failedDownload
                        clearTaskView.setVisibility(View.VISIBLE);
                        cancelTaskView.setVisibility(View.GONE);
                        redoView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Mirrors the upload clear action against downloadingDocs and downList. Here the
            // adapter is notified after the try block, so it runs even when the deletion throws.
            clearTaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DocHistoryDao historyDao = new DocHistoryDao();
                        historyDao.deleteDocHistory(fileNode.getOwnerId());
                        ResourceDocFilesActivity.downloadingDocs.remove("" + fileNode.getOwnerId());
                        //从DownList移除
                        for(int i=0;i<downList.size();i++){
                            if(downList.get(i).getOwnerId()==fileNode.getOwnerId()){
                                downList.remove(i);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    downAdapter.notifyDataSetChanged();
                    if(downList.size()==0){//空数据
                        refreshLists();
                    }
                    if (MyApplication.messageHandler != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.getData().putString("toastInfo", getString(R.string.resource_doc_str21));
                        MyApplication.messageHandler.sendMessage(msg);
                    }
                    hidePop();
                }
            });
            // Mirrors the upload cancel action, except that a failure is logged instead of
            // rethrown, so the toast and hidePop still run.
            cancelTaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DocHistoryDao historyDao = new DocHistoryDao();
                        historyDao.deleteDocHistory(fileNode.getOwnerId());
                        ResourceDocFilesActivity.downloadingDocs.remove("" + fileNode.getOwnerId());
                        //从DownList移除
                        for(int i=0;i<downList.size();i++){
                            if(downList.get(i).getOwnerId()==fileNode.getOwnerId()){
                                downList.remove(i);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    downAdapter.notifyDataSetChanged();
                    if(downList.size()==0){//空数据
                        refreshLists();
                    }
                    if (MyApplication.messageHandler != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.getData().putString("toastInfo", getString(R.string.resource_doc_str22));
                        MyApplication.messageHandler.sendMessage(msg);
                    }
                    hidePop();
                }
            });

            redoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //重新下载
                    ResourceDocFilesActivity.downloadDocToDownloads(fileNode, fileNode.getTitle(), ResourceUploadOrDownActivity.this, true);
                    refreshLists();
                    hidePop();
                }
            });
        }

        // Close only hides the popup. The action listeners stay bound until the next showPopup
        // call replaces them.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePop();
            }
        });
    }

    /**
     * Reloads both lists from DocHistoryDao into the existing list objects and updates each page's
     * empty or non-empty visibility. It needs initPages to have run, because it uses both adapters
     * and all four page views without null checks.
     */
    public void refreshLists(){
        DocHistoryDao historyDao=new DocHistoryDao();
        List<FileNode> uploadList2=historyDao.queryHistoryTypeOne();
        uploadList.clear();
        uploadList.addAll(uploadList2);
        uploadAdapter.notifyDataSetChanged();

        List<FileNode> downList2=historyDao.queryHistoryTypeTwo();
        downList.clear();
        downList.addAll(downList2);
        downAdapter.notifyDataSetChanged();

        if(downList2.size()>0) {//有数据
            downNoDataView.setVisibility(View.GONE);
            downListView.setVisibility(View.VISIBLE);
        }else{//没有数据
            downNoDataView.setVisibility(View.VISIBLE);
            downListView.setVisibility(View.GONE);
        }

        if(uploadList2.size()>0) {//有数据
            uploadNoDataView.setVisibility(View.GONE);
            uploadListView.setVisibility(View.VISIBLE);
        }else{//没有数据
            uploadNoDataView.setVisibility(View.VISIBLE);
            uploadListView.setVisibility(View.GONE);
        }
    }

    /**
     * Written on the UI thread inside onDataChanged's runnable and read on the calling thread to
     * throttle redraws.
     */
    long lastRefreshTime=0;//最后一次刷新界面时间
    @Override
    public void onDataChanged(long recNumber) {
        if(!isFinishing()){
            if (Math.abs(System.currentTimeMillis() - lastRefreshTime) <= 1000) {//1秒之内不刷新
                return;
            }
            // The timestamp is set when the runnable runs, not when it is posted, so several calls
            // made before it runs can each post a redraw.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastRefreshTime = System.currentTimeMillis();
                    if(uploadAdapter!=null) {
                        uploadAdapter.notifyDataSetChanged();
                    }
                    if(downAdapter!=null) {
                        downAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onDataInserted(long id) {//刷新界面
        if(!isFinishing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLists();
                }
            });
        }
    }

    @Override
    public void onDataDeleted(long id) {//刷新界面
        if(!isFinishing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLists();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first. Only a second back press leaves the screen.
        if(popBgView!=null&&popBgView.getVisibility()==View.VISIBLE){
            hidePop();
        }else {
            try {
                // Resets failed tasks before leaving. A database error is logged and does not
                // block navigation.
                DocHistoryDao historyDao = new DocHistoryDao();
                //将失败的任务重置为待读取状态
                historyDao.markFailedReadStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before the views exist, so message 1 must not arrive before
        // onCreate finishes, or refreshLists would dereference null adapters.
        handler=new MyHandler(this);
        Constants.mContext = this;
        setContentView(R.layout.activity_resource_upload_or_down);
        initViews();
        initPages();
        setListeners();

        // Registered after initPages, so listener callbacks always find both adapters built.
        // onDestroy removes it again so the static list stops calling a dead activity.
        ResourceDocFilesActivity.listeners.add(this);
    }

    @Override
    protected void onDestroy() {
        ResourceDocFilesActivity.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        // If Constants.isActive is false the screen finishes at once. super.onResume is still
        // called, because Android requires it even when finishing.
        if (!Constants.isActive){
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A static nested class with a WeakReference, so a queued message does not keep the activity
     * alive. Message 1 reloads the lists only while the activity is still reachable.
     */
    public static class MyHandler extends Handler {
        private WeakReference<ResourceUploadOrDownActivity> activityRef;
        public MyHandler(ResourceUploadOrDownActivity activity) {
            activityRef=new WeakReference<ResourceUploadOrDownActivity>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                try {
                    // get() is called twice, so the activity could in principle be collected
                    // between the check and the use. Any exception from the reload is caught and
                    // logged.
                    if(activityRef!=null&&activityRef.get()!=null){
                        activityRef.get().refreshLists();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    }
}
