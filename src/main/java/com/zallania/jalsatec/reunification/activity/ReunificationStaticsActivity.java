/*
 * Shows reunification statistics for the current chat group on the first page of a pager, and a
 * site map on a second page when the group has site items. onCreate builds the pages, reads four
 * status counts from the local database and hands them to setCounts. setCounts starts a background
 * query for the missing-reason sub-counts, then fills the labels and the pie chart. The static
 * handler is how other code reaches this screen: it accepts new counts and marker and map
 * refreshes, and it drives a five-second site map poll while the second page is shown.
 */
package com.zallania.jalsatec.reunification.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.MyViewPager;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationStatisticsDetailsActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.reunification.myView.ReunificationAllSiteLocationDetailsView;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.PieChart.PieChartView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * The activity is its own OnClickListener, so all nine statistic rows share the one onClick
 * switch.
 */
public class ReunificationStaticsActivity extends BaseFragmentActivity implements OnClickListener {
    final String logTag = "ReunificationStaticsActivity";
    /**
     * Replaced by a new MyHandler in each onCreate and null before the first one, so code that
     * posts to it has to check for null first.
     */
    public static MyHandler handler;
    View topMenuView;
    View splitView;
    View topMenu;
    View siteTopMenu;
    TextView statisticsTag;
    TextView siteTag;
    ImageView scrollbar;
    MyViewPager staticsViewPager;
    RelativeLayout missingLayout, absentLayout, fatalityLayout, hospitalLayout, unknownLayout, otherLayout, kidholdLayout, transferLayout, releasedLayout;
    /**
     * missingCountView shows the whole missing total, while missCountView shows what remains of it
     * after the five reason counts are subtracted.
     */
    TextView missingCountView, missCountView, absentCountView, fatalityCountView, hospitalCountView, unknownCountView, otherCountView, kidholdCountView, transferCountView, releasedCountView;
    /**
     * Sub-counts of the missing total by reason, filled on a background thread in loadStatistics;
     * they stay 0 until that query finishes, so the first bindTabView1 shows zeros for them.
     */
    int hospitalTotal = 0, fatalityTotal = 0, absentTotal = 0, unknownTotal = 0, otherTotal = 0;
    /**
     * Set to the current time whenever message 2 refreshes the staff markers.
     */
    public static long lastShownTime = 0;
    long refreshTime = 0;
    ReunificationAllSiteLocationDetailsView allSiteLocationView;

    /**
     * Number of pages in the pager: 1 for the statistics page, 2 when the site page is added;
     * initScrollbar and onPageSelected branch on it.
     */
    int staticsMenuCount = 0;
    /**
     * True only between onResume and the next onPause or onStop.
     */
    boolean resumed = false;

    //统计数据
    int missingTotal = 0, kidholdTotal = 0, transferTotal = 0, releasedTotal = 0;
    //饼图部分
    PieChartView pieChart;

    /**
     * Four slices in a fixed order: missing, kid hold, transfer, released. The view is looked up
     * in the statistics page on the first refresh.
     */
    private void updatePieChart() {
        // Cached after the first lookup so later refreshes reuse the same chart view; tabView1
        // must already be inflated.
        if (pieChart == null) {
            pieChart = tabView1.findViewById(R.id.mPieChart);
        }
        // Cleared first so each refresh replaces the four slices instead of appending four more.
        pieChart.clear();
        pieChart.resetPaint();
        pieChart.addItemType(new PieChartView.ItemType("", missingTotal, 0xFFF5222D));
        pieChart.addItemType(new PieChartView.ItemType("", kidholdTotal, 0xFFFAAD14));
        pieChart.addItemType(new PieChartView.ItemType("", transferTotal, 0xFF1890FF));
        pieChart.addItemType(new PieChartView.ItemType("", releasedTotal, 0xFF52C41A));
        pieChart.setPieCell(10);// 分割的宽度
        pieChart.setCell(5);// 内圆和外圆的间隙
        pieChart.setInnerRadius(0.5f);
        pieChart.setItemTextSize(40);
        pieChart.setTextPadding(5);
        pieChart.invalidate();
    }

    /**
     * Lays out the tab indicator under the two top menus; it must run after initViews has counted
     * the pages, because the indicator width is the screen width divided by staticsMenuCount.
     */
    private void initScrollbar() {
        Logger.log("jdoe", "FastAlertActivity fast_alert_viewpager initImageView staticsMenuCount=" + staticsMenuCount + " currIndex=" + currIndex);
        // With one page there is nothing to switch to, so the menu bar, split line and indicator
        // are hidden and any running indicator animation is stopped.
        if (staticsMenuCount == 0 || staticsMenuCount == 1) {
            topMenuView.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            scrollbar.setVisibility(View.GONE);
            scrollbar.clearAnimation();
            return;
        }
        currIndex = 0;
        // The statistics tab starts highlighted because page 0 is shown first.
        if (staticsMenuCount == 2) {
            statisticsTag.setTextColor(getResources().getColor(R.color.blue_text_color));
            siteTag.setTextColor(getResources().getColor(R.color.normal_black_color));
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //屏幕宽度
        int screenW = displayMetrics.widthPixels;
        // For example, a 1080 pixel wide screen with two pages gives a 540 pixel indicator, one
        // tab wide.
        tabWidth = screenW / staticsMenuCount;
        scrollbar.getLayoutParams().width = tabWidth;

        //居中
        indicatorOffset = (screenW / staticsMenuCount - tabWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(indicatorOffset, 0);
        scrollbar.setImageMatrix(matrix);//设置图片偏移量，这里主要用来移动图片到指定位置

        if (currIndex != 0 && !Constants.isArc) {
            //偏移动画
            float toX = (tabWidth + indicatorOffset * 1) * currIndex;
            float fromX = (tabWidth + indicatorOffset * 1) * currIndex;
            Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(500);
            scrollbar.startAnimation(animation);
        }

        if (staticsMenuCount == 0 || staticsMenuCount == 1) {
            topMenuView.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            scrollbar.setVisibility(View.GONE);
        } else {
            // Reached only with two or more pages, so both menus and the indicator are shown.
            topMenuView.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            scrollbar.setVisibility(View.VISIBLE);
            topMenu.setVisibility(View.VISIBLE);
            siteTopMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every row routes to this activity's onClick; the rows must already have been found by
     * bindTabView1.
     */
    private void bindClickListeners() {
        missingLayout.setOnClickListener(this);
        absentLayout.setOnClickListener(this);
        fatalityLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        unknownLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        kidholdLayout.setOnClickListener(this);
        transferLayout.setOnClickListener(this);
        releasedLayout.setOnClickListener(this);
    }

    /**
     * Page views in pager order: the statistics page first, then the site page when it exists; the
     * adapter reads positions straight from this list.
     */
    List<View> tabViews;
    View tabView1;
    View tabView2;

    PagerAdapter pagerAdapter;

    /**
     * Builds the pages and the pager, then loads the four counts; the order matters because
     * initScrollbar needs the final page count and setCounts writes to views found in
     * bindTabView1.
     */
    private void initViews(Bundle savedInstanceState) {
        staticsViewPager = findViewById(R.id.statics_viewpager);
        staticsViewPager.setNoScroll(true);
        topMenuView = findViewById(R.id.top_menu_view);
        splitView = findViewById(R.id.statics_split_view);
        topMenu = findViewById(R.id.statics_top_menu);
        siteTopMenu = findViewById(R.id.site_top_menu);
        statisticsTag = findViewById(R.id.tv_statics_tag);
        siteTag = findViewById(R.id.tv_site_tag);
        scrollbar = findViewById(R.id.scrollbar);
        tabViews = new ArrayList<View>();
        tabView1 = getLayoutInflater().inflate(R.layout.reunification_statics_tab_view1, null);
        tabViews.add(tabView1);
        staticsMenuCount++;

        // The site page is added only when the site map for the current group id, keyed as a
        // string, exists and has items; otherwise the pager has one page and tabView2 stays null.
        if (MainActivity.groupSiteMap.get("" + ChatActivity.currentGroup.getGroupId()) != null && MainActivity.groupSiteMap.get("" + ChatActivity.currentGroup.getGroupId()).getItems().size() > 0) {
            tabView2 = getLayoutInflater().inflate(R.layout.reunification_statics_tab_view2, null);
            tabViews.add(tabView2);
            staticsMenuCount++;
        }
        topMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                staticsViewPager.setCurrentItem(0);
            }
        });
        // Page 1 exists only when tabView2 was added; with one page this menu is hidden by
        // initScrollbar.
        siteTopMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                staticsViewPager.setCurrentItem(1);
            }
        });

        // The views stay in tabViews for the life of the activity, so destroying an item only
        // detaches it from the pager, and instantiating it reattaches the same view.
        pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(View container, int position, Object object) {
                try {
                    ((ViewPager) container).removeView(tabViews.get(position));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public int getCount() {
                return tabViews.size();
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(tabViews.get(position));
                return tabViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison matches a page to its key.
                return arg0 == arg1;
            }
        };

        staticsViewPager.setAdapter(pagerAdapter);
        staticsViewPager.setOnPageChangeListener(new PageChangeListener());
        staticsViewPager.setCurrentItem(0);

        initScrollbar();
        bindTabView1();
        initAllSiteView(savedInstanceState);
        ReunificationStudentDb reunificationStudentDb = new ReunificationStudentDb(this);
        // Status codes 1 to 4 fill the missing, kid hold, transfer and released totals, each
        // counted for the current group up to ReunificationOperateActivity.endTime.
        missingTotal = reunificationStudentDb.getReunificationCount("1", String.valueOf(ChatActivity.currentGroup.getGroupId()), ReunificationOperateActivity.endTime);
        kidholdTotal = reunificationStudentDb.getReunificationCount("2", String.valueOf(ChatActivity.currentGroup.getGroupId()), ReunificationOperateActivity.endTime);
        transferTotal = reunificationStudentDb.getReunificationCount("3", String.valueOf(ChatActivity.currentGroup.getGroupId()), ReunificationOperateActivity.endTime);
        releasedTotal = reunificationStudentDb.getReunificationCount("4", String.valueOf(ChatActivity.currentGroup.getGroupId()), ReunificationOperateActivity.endTime);
        setCounts(missingTotal, kidholdTotal, transferTotal, releasedTotal);
    }


    /**
     * Finds the rows and labels of the statistics page and writes the current totals;
     * missCountView gets the missing total minus the five reason counts.
     */
    public void bindTabView1() {
        missingLayout = tabView1.findViewById(R.id.rel_missing);
        hospitalLayout = tabView1.findViewById(R.id.rel_hospital);
        fatalityLayout = tabView1.findViewById(R.id.rel_fatality);
        absentLayout = tabView1.findViewById(R.id.rel_absent);
        unknownLayout = tabView1.findViewById(R.id.rel_unknown);
        otherLayout = tabView1.findViewById(R.id.rel_other);
        kidholdLayout = tabView1.findViewById(R.id.rel_kidhold);
        transferLayout = tabView1.findViewById(R.id.rel_transfer);
        releasedLayout = tabView1.findViewById(R.id.rel_released);
        missingCountView = tabView1.findViewById(R.id.tv_missing_count);
        missCountView = tabView1.findViewById(R.id.tv_miss_count);
        hospitalCountView = tabView1.findViewById(R.id.tv_hospital_count);
        fatalityCountView = tabView1.findViewById(R.id.tv_Fatality_count);
        absentCountView = tabView1.findViewById(R.id.tv_Absent_count);
        unknownCountView = tabView1.findViewById(R.id.tv_Unknown_count);
        otherCountView = tabView1.findViewById(R.id.tv_other_count);
        kidholdCountView = tabView1.findViewById(R.id.tv_Kidhold_count);
        transferCountView = tabView1.findViewById(R.id.tv_Transfer_count);
        releasedCountView = tabView1.findViewById(R.id.tv_Released_count);

        missingCountView.setText(missingTotal + "");
        kidholdCountView.setText(kidholdTotal + "");
        transferCountView.setText(transferTotal + "");
        releasedCountView.setText(releasedTotal + "");
        hospitalCountView.setText(hospitalTotal + "");
        fatalityCountView.setText(fatalityTotal + "");
        absentCountView.setText(absentTotal + "");
        unknownCountView.setText(unknownTotal + "");
        otherCountView.setText(otherTotal + "");
        missCountView.setText((missingTotal - hospitalTotal - fatalityTotal - absentTotal - unknownTotal - otherTotal) + "");
    }

    /**
     * Creates the site map view only when the site page exists, passing the saved state and
     * ReunificationOperateActivity.currentInfo; handler messages 2 to 5 check it for null before
     * using it.
     */
    public void initAllSiteView(Bundle savedInstanceState) {
        if (tabView2 != null) {
            allSiteLocationView = new ReunificationAllSiteLocationDetailsView(this, savedInstanceState, tabView2, ReunificationOperateActivity.currentInfo);
        }
    }


    //初始化数量
    public void setCounts(int count1, int count2, int count3, int count4) {
        // Stores the four totals so the label refresh and the pie chart use them, then reloads the
        // reason counts, which repaints every label.
        missingTotal = count1;
        kidholdTotal = count2;
        transferTotal = count3;
        releasedTotal = count4;
        loadStatistics();
        Logger.log("rsmith", "count" + count1 + "," + count2 + "," + count3 + "," + count4);
    }


    /**
     * Runs the five reason-count queries off the UI thread and stores the results in the fields.
     * AsyncTask runs onPostExecute on the UI thread after doInBackground completes, so it sees
     * those values when it updates the labels and the chart.
     */
    public void loadStatistics() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... lists) {
                ReunificationStudentDb reunificationStudentDb = new ReunificationStudentDb(ReunificationStaticsActivity.this);
                // Hospital, Fatality, Absent and Unknown are counted by their comment value; every
                // other reason goes through getOtherMissingCount.
                hospitalTotal = reunificationStudentDb.getCountByMissingComment("Hospital", String.valueOf(ChatActivity.currentGroup.getGroupId()), ReunificationOperateActivity.endTime);
                fatalityTotal = reunificationStudentDb.getCountByMissingComment("Fatality", String.valueOf(ChatActivity.currentGroup.getGroupId()), ReunificationOperateActivity.endTime);
                absentTotal = reunificationStudentDb.getCountByMissingComment("Absent", String.valueOf(ChatActivity.currentGroup.getGroupId()), ReunificationOperateActivity.endTime);
                unknownTotal = reunificationStudentDb.getCountByMissingComment("Unknown", String.valueOf(ChatActivity.currentGroup.getGroupId()), ReunificationOperateActivity.endTime);
                otherTotal = reunificationStudentDb.getOtherMissingCount(ChatActivity.currentGroup.getGroupId() + "", ReunificationOperateActivity.endTime);
                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                Logger.log("updateStatisticsView", "count1=" + missingTotal);
                // An exception from a view update is logged and swallowed, so the labels after the
                // failing one keep their old text.
                try {
                    missingCountView.setText(missingTotal + "");
                    kidholdCountView.setText(kidholdTotal + "");
                    transferCountView.setText(transferTotal + "");
                    releasedCountView.setText(releasedTotal + "");
                    hospitalCountView.setText(hospitalTotal + "");
                    fatalityCountView.setText(fatalityTotal + "");
                    absentCountView.setText(absentTotal + "");
                    unknownCountView.setText(unknownTotal + "");
                    otherCountView.setText(otherTotal + "");
                    // Worked example: missing 10, hospital 2, fatality 1, absent 3, unknown 0 and
                    // other 1 give 10 - 2 - 1 - 3 - 0 - 1 = 3.
                    missCountView.setText((missingTotal - hospitalTotal - fatalityTotal - absentTotal - unknownTotal - otherTotal) + "");
                    updatePieChart();
                } catch (Exception e) {
                    Logger.log("updateStatisticsView", "error" + e.toString());
                    e.printStackTrace();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close this activity here; it only posts message 9
        // to ReunificationOperateActivity.uiHandler when that handler exists.
        if (ReunificationOperateActivity.uiHandler != null) {
            ReunificationOperateActivity.uiHandler.sendEmptyMessage(9);
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Logger.log("jdoe", "MyOnPageChangeListener position=" + arg0);
            // Slides the indicator from the old page's x to the new page's x. For example, with
            // tabWidth 540 and offset 0, moving from page 0 to page 1 animates from 0 to 540.
            // Skipped when Constants.isArc is set.
            if (!Constants.isArc) {
                float toX = (tabWidth + indicatorOffset * 1) * arg0;
                float fromX = (tabWidth + indicatorOffset * 1) * currIndex;
                Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(500);
                scrollbar.startAnimation(animation);
            }
            // Updated only after the animation, because fromX needs the previous page.
            currIndex = arg0;

            if (staticsMenuCount == 2) {
                if (arg0 == 0) {
                    statisticsTag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    siteTag.setTextColor(getResources().getColor(R.color.normal_black_color));
                } else if (arg0 == 1) {
                    statisticsTag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    siteTag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    // Opening the site page requests a fresh site map at once and starts the
                    // polling chain: any pending message 5 is removed first so only one poll is
                    // queued, then the next one fires in 5 seconds.
                    NoticeSender.requestReunificationSiteMap(ReunificationOperateActivity.endTime);
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, 5 * 1000);
                }
            }
            // Message 2 refreshes the staff markers, and it acts only when the new page is 1.
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }

        public void onPageReset() {
        }
    }

    /**
     * Index of the page shown; the site map messages in MyHandler act only when it is 1.
     */
    int currIndex = 0;
    int tabWidth = 0;
    float indicatorOffset = 0;

    /**
     * Each statistic row opens the same details activity, and only the title extra, taken from
     * string resources, differs. Ids not in the switch are ignored.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rel_missing:
                intent = new Intent(this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str7));
                startActivity(intent);
                break;
            case R.id.rel_absent:
                intent = new Intent(this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str4));
                startActivity(intent);
                break;
            case R.id.rel_fatality:
                intent = new Intent(this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str5));
                startActivity(intent);
                break;
            case R.id.rel_hospital:
                intent = new Intent(this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str6));
                startActivity(intent);
                break;
            case R.id.rel_unknown:
                intent = new Intent(this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str3));
                startActivity(intent);
                break;
            case R.id.rel_other:
                intent = new Intent(this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str2));
                startActivity(intent);
                break;
            case R.id.rel_kidhold:
                intent = new Intent(this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_ReunificationOperateActivity_str2));
                startActivity(intent);
                break;
            case R.id.rel_released:
                intent = new Intent(this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_ReunificationOperateActivity_str4));
                startActivity(intent);
                break;
            case R.id.rel_transfer:
                intent = new Intent(this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_ReunificationOperateActivity_str3));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews looks up views, and the static
        // handler is pointed at this instance only after the views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reunification_statics);
        initViews(savedInstanceState);
        bindClickListeners();
        handler = new MyHandler(this);
    }

    @Override
    protected void onPause() {
        resumed = false;
        Logger.log(logTag, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Posts message 2 so the staff markers are refreshed on return when the site page is
        // shown.
        resumed = true;
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }

        Logger.log(logTag, "onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        resumed = false;
        Logger.log(logTag, "onStop");
        super.onStop();
    }

    /**
     * Static, with a weak reference, so that queued or delayed messages such as the five-second
     * poll do not keep a closed activity in memory; each message is dropped once the activity is
     * gone or finishing.
     */
    public static class MyHandler extends Handler {
        WeakReference<ReunificationStaticsActivity> activityRef = null;

        public MyHandler(ReunificationStaticsActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            // Message 1 carries the four totals in its data bundle under count1 to count4, in
            // setCounts order; Bundle.getInt reads a missing key as 0.
            if (msg.what == 1) {
                int count1 = msg.getData().getInt("count1");
                int count2 = msg.getData().getInt("count2");
                int count3 = msg.getData().getInt("count3");
                int count4 = msg.getData().getInt("count4");
                activityRef.get().setCounts(count1, count2, count3, count4);

            } else if (msg.what == 2) {
                // Message 2 refreshes the staff markers and records the time in lastShownTime, but
                // only while the site view exists and page 1 is shown.
                if (activityRef.get().allSiteLocationView != null && activityRef.get().currIndex == 1) {
                    ReunificationStaticsActivity.lastShownTime = System.currentTimeMillis();
                    activityRef.get().allSiteLocationView.refreshStaffMarkers();
                }
            } else if (msg.what == 3) {
                // Message 3 reloads the site details, floor maps and tile overlays for
                // ReunificationOperateActivity.currentInfo.
                if (activityRef.get().allSiteLocationView != null && activityRef.get().currIndex == 1) {
                    activityRef.get().allSiteLocationView.showSiteDetails(ReunificationOperateActivity.currentInfo);
                    activityRef.get().allSiteLocationView.loadFloorMaps();
                    activityRef.get().allSiteLocationView.refreshTileOverlays();
                    // The camera is refreshed only when the building latitude and longitude are
                    // both 0.
                    if (activityRef.get().allSiteLocationView.buildingLatitude == 0 && activityRef.get().allSiteLocationView.buildingLongitude == 0) {
                        activityRef.get().allSiteLocationView.refreshCamera();
                    }
                }
            } else if (msg.what == 4) {
                if (activityRef.get().allSiteLocationView != null && activityRef.get().currIndex == 1) {
                    // Message 4 draws the map from the string under the data key, passing false as
                    // drawMap's second argument.
                    String data = msg.getData().getString("data");
                    activityRef.get().allSiteLocationView.drawMap(data, false);
                }
            } else if (msg.what == 5) {
                // Message 5 is the poll started in onPageSelected: each run requests the site map
                // and queues the next run 5 seconds later. The chain ends once page 1 is left,
                // because this condition then fails and no new message is queued.
                if (activityRef.get().allSiteLocationView != null && activityRef.get().currIndex == 1) {
                    NoticeSender.requestReunificationSiteMap(ReunificationOperateActivity.endTime);
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, 5 * 1000);
                }
            }
            super.handleMessage(msg);
        }
    }

}
