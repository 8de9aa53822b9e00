/*
 * Shows alert shortcuts in up to three swipeable pages (critical, important and report) whose rows
 * come from the shared lists held in MainActivity, with a top tab bar and a sliding indicator kept
 * in step by refreshTopTabs and PageChangeListener. updateViewPages adds or removes each page by
 * whether its list is empty and rebuilds the pager; it runs on create and whenever a message with
 * code 3 reaches the static fastAlertHandler. Tapping an alert opens ConfirmSendAlertActivity, and
 * its result (or messages 4 and 5) decides which outcome dialog appears and whether a dial prompt
 * is offered. Tapping a report tip either opens a group list or fetches the tip file on a worker
 * thread, which hands the parsed URL back through the handler to open a browser or
 * TipTypeActivity. The handler must exist before the pager is first built, and onDestroy clears it
 * only if this instance still owns it.
 */
package com.zallania.jalsatec.activity.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.adapter.FastAlertAdapter2;
import com.zallania.jalsatec.adapter.FastAlertImportantAdapter;
import com.zallania.jalsatec.adapter.FastAlertImportantAdapter2;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.FastAlertInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.TipFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.LogWriter;
import logging.Logger;

import org.json.JSONObject;

/**
 * Screen activity whose view fields are filled by initViews, so any method that touches them must
 * run after onCreate has called setContentView and initViews.
 */
public class FastAlertActivity extends BaseActivity {
    /**
     * Static so other classes and this activity's worker thread can post to the live screen; each
     * onCreate replaces it, and it is null before one runs or after onDestroy, so posters check it
     * first. Codes handled: 1 opens a downloaded tip, 2 dismisses the tip spinner, 3 rebuilds the
     * pages, 4 and 5 report a send result, 6 refreshes the title, 7 queues a group list refresh, 9
     * refreshes the state strip.
     */
    public static Handler fastAlertHandler;
    TextView tv_common_title;
    ImageView back_btn;
    /**
     * Banner shown while offline; updateTitle toggles it only when the foreground context is not
     * NoticeGroupsActivity.
     */
    RelativeLayout error_lay;
    /**
     * Page holding the critical list; view2 holds the important list and view3 the report list.
     * Each is inflated once in initViews and moved in and out of pageViews by identity, so the
     * same view object must be reused.
     */
    View view;
    View view2;
    View view3;
    FastAlertImportantAdapter fastAlertImportantAdapter;
    /**
     * Strip shown only when online and Constants.onLineMute is 1; updateSinceState owns its
     * visibility.
     */
    LinearLayout lay_since_state;
    TextView tv_critical_tag;
    FastAlertAdapter2 fastAlertAdapter;
    TextView tv_important_tag;
    TextView tv_report_tag;
    ListView lv_critical;
    View top_menu_view;
    View critical_top_menu;
    View important_top_menu;
    View report_top_menu;
    View split_view;
    ListView lv_important;
    ListView lv_report;
    FastAlertImportantAdapter2 fastAlertImportantAdapter2;
    TextView tv_description;
    ImageView iv_critical_icon;
    ImageView iv_important_icon;
    ImageView iv_report_icon;
    /**
     * Spinner whose visibility gates messages 4 and 5: once it is cancelled or replaced, a late
     * send result for it is dropped.
     */
    ContentDialog loadingDialog;
    /**
     * Spinner for tip downloads; message 1 acts only while this is still showing, so cancelling it
     * abandons the tip.
     */
    ContentDialog tipLoadingDialog;
    /**
     * Group of the most recent tip request, read on the main thread when message 1 opens the tip
     * inside the app.
     */
    GroupEntity tipGroup;
    /**
     * Indicator under the selected tab; its width is set to one tab width and it is positioned by
     * translate animations with fillAfter, not by layout changes.
     */
    ImageView scrollbar;
    ViewPager fast_alert_viewpager;
    PagerAdapter pagerAdapter;
    /**
     * Alert last tapped; its lower-cased, trimmed title is looked up in
     * MainActivity.emergencyCallAlerts to decide whether result dialogs offer to dial.
     */
    FastAlertInfo currentAlert;
    /**
     * Pages currently in the pager, in tab order critical, important, report, with absent ones
     * skipped. The pager adapter reads this list directly, so it is changed on the main thread and
     * followed by a rebuild.
     */
    List<View> pageViews;
    ImageView iv_loading;
    final int PAGE_CRITICAL = 0;
    final int PAGE_IMPORTANT = 1;
    /**
     * Shared by both list click handlers, so a tap on either list blocks taps on both for one
     * second.
     */
    long lastClickTime = 0;
    /**
     * Messages 4 and 5 are honoured only when their sequence number equals this value.
     */
    int sendMsgSeq = 0;
    final int TAB_ONE = 1;
    final int TAB_ONE_ALT = 1;
    final int TAB_TWO = 2;
    final int TAB_ONE_EXTRA = 1;
    /**
     * Position of the selected page; updateViewPages and refreshTopTabs pull it back into
     * 0..topTabCount-1 when pages disappear.
     */
    int currIndex = 0;
    /**
     * Screen width divided by the tab count, in pixels; 1080 px over 3 tabs gives 360.
     */
    int tabWidth = 0;
    float scrollbarOffset = 0.0f;
    /**
     * While this stays 0, updateViewPages rebuilds the adapter on every call, even when no page
     * was added or removed.
     */
    int pagerState = 0;
    Map<String, Bitmap> mapThbBitmap = new HashMap();
    /**
     * Incremented before each tip download; the worker thread compares its own copy with this, so
     * only the newest request opens its tip.
     */
    int tipRequestSeq = 0;
    /**
     * While no group list response has arrived, onResume requests one only if this is true.
     */
    boolean needRequestGroupList = true;
    /**
     * The handler this instance placed in fastAlertHandler.
     */
    private Handler ownHandler;

    /**
     * Moves the indicator and recolours tab labels and icons when the user swipes or a tab click
     * sets the current item. A new instance is attached on each pager rebuild and keeps no state
     * of its own beyond the activity's fields.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void resetState() {
        }

        @Override
        public void onPageSelected(int i) {
            Logger.log("janedoe", "MyOnPageChangeListener position=" + i + " topTabCount=" + MainActivity.topTabCount);
            if (!Constants.isArc) {
                // Distance between the left edges of neighbouring tabs; with the offset at 0 it
                // equals tabWidth.
                float f1 = FastAlertActivity.this.scrollbarOffset * 1.0f + FastAlertActivity.this.tabWidth;
                Animation translateAnimation = new TranslateAnimation(FastAlertActivity.this.currIndex * f1, f1 * i, 0.0f, 0.0f);
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(500);
                FastAlertActivity.this.scrollbar.startAnimation(translateAnimation);
            }
            FastAlertActivity.this.currIndex = i;
            // Positions map to tabs by which tabs are shown: with three tabs position i is tab i;
            // with two, position 0 is the first shown tab and 1 the second, so critical plus
            // report gives 0 critical and 1 report. The selected tab gets blue text and a blue
            // icon, the others black text and gray icons.
            int i2 = MainActivity.topTabCount;
            if (i2 == 3) {
                if (i == 0) {
                    FastAlertActivity.this.tv_critical_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.blue_text_color));
                    FastAlertActivity.this.tv_important_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                    FastAlertActivity.this.tv_report_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                    FastAlertActivity.this.iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                    FastAlertActivity.this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                    FastAlertActivity.this.iv_report_icon.setImageResource(R.mipmap.report_gray);
                } else if (i == 1) {
                    FastAlertActivity.this.tv_critical_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                    FastAlertActivity.this.tv_important_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.blue_text_color));
                    FastAlertActivity.this.tv_report_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                    FastAlertActivity.this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    FastAlertActivity.this.iv_important_icon.setImageResource(R.mipmap.important_blue);
                    FastAlertActivity.this.iv_report_icon.setImageResource(R.mipmap.report_gray);
                } else if (i == 2) {
                    FastAlertActivity.this.tv_critical_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                    FastAlertActivity.this.tv_important_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                    FastAlertActivity.this.tv_report_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.blue_text_color));
                    FastAlertActivity.this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    FastAlertActivity.this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                    FastAlertActivity.this.iv_report_icon.setImageResource(R.mipmap.report_blue);
                }
            } else if (i2 == 2) {
                if (MainActivity.showCriticalTab && MainActivity.showImportantTab) {
                    if (i == 0) {
                        FastAlertActivity.this.tv_critical_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.blue_text_color));
                        FastAlertActivity.this.tv_important_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.tv_report_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                        FastAlertActivity.this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                        FastAlertActivity.this.iv_report_icon.setImageResource(R.mipmap.report_gray);
                    } else if (i == 1) {
                        FastAlertActivity.this.tv_critical_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.tv_important_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.blue_text_color));
                        FastAlertActivity.this.tv_report_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                        FastAlertActivity.this.iv_important_icon.setImageResource(R.mipmap.important_blue);
                        FastAlertActivity.this.iv_report_icon.setImageResource(R.mipmap.report_gray);
                    }
                } else if (MainActivity.showCriticalTab && MainActivity.showReportTab) {
                    if (i == 0) {
                        FastAlertActivity.this.tv_critical_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.blue_text_color));
                        FastAlertActivity.this.tv_important_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.tv_report_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                        FastAlertActivity.this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                        FastAlertActivity.this.iv_report_icon.setImageResource(R.mipmap.report_gray);
                    } else if (i == 1) {
                        FastAlertActivity.this.tv_critical_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.tv_important_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.tv_report_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.blue_text_color));
                        FastAlertActivity.this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                        FastAlertActivity.this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                        FastAlertActivity.this.iv_report_icon.setImageResource(R.mipmap.report_blue);
                    }
                } else if (MainActivity.showImportantTab && MainActivity.showReportTab) {
                    if (i == 0) {
                        FastAlertActivity.this.tv_critical_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.tv_important_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.blue_text_color));
                        FastAlertActivity.this.tv_report_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                        FastAlertActivity.this.iv_important_icon.setImageResource(R.mipmap.important_blue);
                        FastAlertActivity.this.iv_report_icon.setImageResource(R.mipmap.report_gray);
                    } else if (i == 1) {
                        FastAlertActivity.this.tv_critical_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.tv_important_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.normal_black_color));
                        FastAlertActivity.this.tv_report_tag.setTextColor(FastAlertActivity.this.getResources().getColor(R.color.blue_text_color));
                        FastAlertActivity.this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                        FastAlertActivity.this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                        FastAlertActivity.this.iv_report_icon.setImageResource(R.mipmap.report_blue);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int i, float f, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Brings the tab bar, highlight and indicator in line with MainActivity.topTabCount and the
     * show flags; both callers pass MainActivity.isInitFastData as z. With 0 or 1 tab the bar and
     * indicator are hidden and the method returns early, and the description text appears only
     * when there are no tabs and z is true.
     */
    private void refreshTopTabs(boolean z) {
        // Hidden first so that every path except the no-tab case with z set ends with it hidden.
        this.tv_description.setVisibility(View.GONE);
        int i = MainActivity.topTabCount;
        Logger.log("janedoe", "FastAlertActivity fast_alert_viewpager initImageView topTabCount=" + i + " currIndex=" + this.currIndex + " isInitFastData=" + z);
        if (i == 0 || i == 1) {
            this.top_menu_view.setVisibility(View.GONE);
            this.split_view.setVisibility(View.GONE);
            this.scrollbar.setVisibility(View.GONE);
            // Clearing the animation drops its fillAfter transform, so a later show does not start
            // from a stale position.
            this.scrollbar.clearAnimation();
            if (i == 0 && z) {
                this.tv_description.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        // Clamp after a page disappears: a currIndex of 2 with two tabs left becomes 1.
        if (i > 0) {
            int i2 = this.currIndex;
            int i3 = i - 1;
            if (i2 > i3) {
                this.currIndex = i3;
            }
        }
        // Same highlight mapping as onPageSelected, applied to the current index instead of a
        // newly selected one.
        if (i == 3) {
            int i4 = this.currIndex;
            if (i4 == 0) {
                this.tv_critical_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                this.tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                this.tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                this.iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                this.iv_report_icon.setImageResource(R.mipmap.report_gray);
            } else if (i4 == 1) {
                this.tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                this.tv_important_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                this.tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                this.iv_important_icon.setImageResource(R.mipmap.important_blue);
                this.iv_report_icon.setImageResource(R.mipmap.report_gray);
            } else if (i4 == 2) {
                this.tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                this.tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                this.tv_report_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                this.iv_report_icon.setImageResource(R.mipmap.report_blue);
            }
        } else if (i == 2) {
            if (MainActivity.showCriticalTab && MainActivity.showImportantTab) {
                int i5 = this.currIndex;
                if (i5 == 0) {
                    this.tv_critical_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    this.tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                    this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                    this.iv_report_icon.setImageResource(R.mipmap.report_gray);
                } else if (i5 == 1) {
                    this.tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.tv_important_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    this.tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    this.iv_important_icon.setImageResource(R.mipmap.important_blue);
                    this.iv_report_icon.setImageResource(R.mipmap.report_gray);
                }
            } else if (MainActivity.showCriticalTab && MainActivity.showReportTab) {
                int i6 = this.currIndex;
                if (i6 == 0) {
                    this.tv_critical_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    this.tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                    this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                    this.iv_report_icon.setImageResource(R.mipmap.report_gray);
                } else if (i6 == 1) {
                    this.tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.tv_report_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                    this.iv_report_icon.setImageResource(R.mipmap.report_blue);
                }
            } else if (MainActivity.showImportantTab && MainActivity.showReportTab) {
                int i7 = this.currIndex;
                if (i7 == 0) {
                    this.tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.tv_important_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    this.tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    this.iv_important_icon.setImageResource(R.mipmap.important_blue);
                    this.iv_report_icon.setImageResource(R.mipmap.report_gray);
                } else if (i7 == 1) {
                    this.tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    this.tv_report_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    this.iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    this.iv_important_icon.setImageResource(R.mipmap.important_gray);
                    this.iv_report_icon.setImageResource(R.mipmap.report_blue);
                }
            }
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division; topTabCount is at least 2 here because 0 and 1 returned above, so
        // there is no division by zero.
        this.tabWidth = displayMetrics.widthPixels / i;
        this.scrollbar.getLayoutParams().width = this.tabWidth;
        // The scrollbar is as wide as one tab, so this offset comes out as 0
        this.scrollbarOffset = (this.tabWidth - this.scrollbar.getLayoutParams().width) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(this.scrollbarOffset, 0.0f);
        this.scrollbar.setImageMatrix(matrix);
        int i10 = this.currIndex;
        // Start and end are equal, so the bar jumps straight to the selected tab and fillAfter
        // holds it there; index 2 with 360 px tabs puts it at 720 px. Index 0 needs no move
        // because the bar rests at the first tab, and with isArc set the bar is hidden anyway.
        if (i10 != 0 && !Constants.isArc) {
            float f1 = this.scrollbarOffset * 1.0f + this.tabWidth;
            Animation translateAnimation = new TranslateAnimation(i10 * f1, f1 * i10, 0.0f, 0.0f);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            this.scrollbar.startAnimation(translateAnimation);
        }
        if (i == 0 || i == 1) {
            this.top_menu_view.setVisibility(View.GONE);
            this.split_view.setVisibility(View.GONE);
            this.scrollbar.setVisibility(View.GONE);
            return;
        }
        // Each tab's menu item shows only if its flag is set, so the visible tabs line up with the
        // pages in pageViews when the flags agree with the list contents.
        this.top_menu_view.setVisibility(View.VISIBLE);
        this.split_view.setVisibility(View.VISIBLE);
        if (Constants.isArc) {
            this.scrollbar.setVisibility(View.GONE);
        } else {
            this.scrollbar.setVisibility(View.VISIBLE);
        }
        if (MainActivity.showCriticalTab) {
            this.critical_top_menu.setVisibility(View.VISIBLE);
        } else {
            this.critical_top_menu.setVisibility(View.GONE);
        }
        if (MainActivity.showImportantTab) {
            this.important_top_menu.setVisibility(View.VISIBLE);
        } else {
            this.important_top_menu.setVisibility(View.GONE);
        }
        if (MainActivity.showReportTab) {
            this.report_top_menu.setVisibility(View.VISIBLE);
        } else {
            this.report_top_menu.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the dialer with a fixed number prefilled; ACTION_DIAL does not place the call, the
     * user still has to press call. A failure such as no app handling the intent is printed and
     * ignored.
     */
    public void dialEmergencyNumber() {
        try {
            startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:911")));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reconciles pageViews with the three shared lists, refreshes the title and the adapters, then
     * rebuilds the pager when needed. z records whether any page was added or removed.
     */
    public void updateViewPages() {
        boolean z = false;
        // Adds or removes the critical, important and report pages to match their lists
        try {
            // Critical always leads, so it is inserted at position 0.
            if (MainActivity.criticalAlerts.size() > 0) {
                if (!this.pageViews.contains(this.view)) {
                    z = true;
                    this.pageViews.add(0, this.view);
                    Logger.log("janedoe", "FastAlertActivity fast_alert_viewpager addview1");
                }
            } else if (this.pageViews.contains(this.view)) {
                z = true;
                this.pageViews.remove(this.view);
                Logger.log("janedoe", "FastAlertActivity fast_alert_viewpager removeview1");
            }
            if (MainActivity.importantAlerts.size() > 0) {
                if (!this.pageViews.contains(this.view2)) {
                    z = true;
                    // Important goes after critical when the critical tab is shown: index 1 with
                    // it, 0 without. The index assumes the show flags match which pages are
                    // present; an index past the list end throws, the error is logged, and the
                    // remaining checks in this try are skipped for this call.
                    this.pageViews.add(MainActivity.showCriticalTab ? 1 : 0, this.view2);
                    Logger.log("janedoe", "FastAlertActivity fast_alert_viewpager addview2");
                }
            } else if (this.pageViews.contains(this.view2)) {
                z = true;
                this.pageViews.remove(this.view2);
                Logger.log("janedoe", "FastAlertActivity fast_alert_viewpager removeview2");
            }
            if (MainActivity.reportTips.size() > 0) {
                if (!this.pageViews.contains(this.view3)) {
                    z = true;
                    // Report goes after whichever of critical and important are shown: at 2 with
                    // both, 1 with one, 0 with neither.
                    this.pageViews.add((MainActivity.showCriticalTab ? 1 : 0) + (MainActivity.showImportantTab ? 1 : 0), this.view3);
                    Logger.log("janedoe", "FastAlertActivity fast_alert_viewpager addview3");
                }
            } else if (this.pageViews.contains(this.view3)) {
                z = true;
                this.pageViews.remove(this.view3);
                Logger.log("janedoe", "FastAlertActivity fast_alert_viewpager removeview3");
            }
        } catch (Exception e2) {
            Logger.log("janedoe", "update view page error=" + e2.toString());
            e2.printStackTrace();
        }
        // Title and state strip are refreshed on every call, whether or not the pages changed.
        updateTitle();
        // The adapters hold the shared lists themselves, so notifying them is enough to show new
        // or removed rows.
        FastAlertAdapter2 fastAlertAdapter2 = this.fastAlertAdapter;
        if (fastAlertAdapter2 != null) {
            fastAlertAdapter2.notifyDataSetChanged();
        }
        FastAlertImportantAdapter2 fastAlertImportantAdapter22 = this.fastAlertImportantAdapter2;
        if (fastAlertImportantAdapter22 != null) {
            fastAlertImportantAdapter22.notifyDataSetChanged();
        }
        FastAlertImportantAdapter fastAlertImportantAdapter2 = this.fastAlertImportantAdapter;
        if (fastAlertImportantAdapter2 != null) {
            fastAlertImportantAdapter2.notifyDataSetChanged();
        }
        Logger.log("janedoe", "FastAlertActivity fast_alert_viewpager isPageViewChanged=" + z);
        // The pager is rebuilt only when pages changed or pagerState is still 0; removing all
        // child views first clears pages added by the previous adapter.
        if (z || this.pagerState == 0) {
            this.fast_alert_viewpager.removeAllViews();
            this.pagerAdapter = new PagerAdapter() {

                public int getCount() {
                    return FastAlertActivity.this.pageViews.size();
                }

                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                public boolean isViewFromObject(View view, Object obj) {
                    return view == obj;
                }

                // Removes the page now at position i; if pageViews shrank in the meantime the
                // lookup can throw, which is printed and ignored.
                public void destroyItem(View view, int i, Object obj) {
                    try {
                        ((ViewPager) view).removeView(FastAlertActivity.this.pageViews.get(i));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                // Adds the page view to the pager and returns that same view as the key.
                public Object instantiateItem(View view, int i) {
                    ((ViewPager) view).addView(FastAlertActivity.this.pageViews.get(i));
                    return FastAlertActivity.this.pageViews.get(i);
                }
            };
            // A fresh adapter makes the pager ask again for the pages it needs from the current
            // pageViews.
            this.fast_alert_viewpager.setAdapter(this.pagerAdapter);
            this.fast_alert_viewpager.setOnPageChangeListener(new PageChangeListener());
            int i2 = MainActivity.topTabCount;
            int i3 = this.currIndex;
            // currIndex is clamped to the last tab, e.g. 2 becomes 1 when two tabs remain;
            // selecting a page only happens with two or more tabs.
            if (i2 > 0 && i3 > i2 - 1) {
                this.currIndex = i2 - 1;
            }
            if (i2 > 1) {
                this.fast_alert_viewpager.setCurrentItem(this.currIndex);
            }
            // Runs last so the highlight and indicator use the clamped index.
            refreshTopTabs(MainActivity.isInitFastData);
        }
    }

    /**
     * Loads str into imageView through GlideUtil unless it is null, blank or the literal text
     * null, in which case the view keeps whatever image it already had.
     */
    public void loadAlertImage(String str, ImageView imageView, FastAlertInfo fastAlertInfo) {
        if (str != null && !str.trim().equals("") && !str.trim().equals("null")) {
            GlideUtil.displayImage(this, str, imageView);
        }
    }

    /**
     * Dismisses any spinner still showing before creating a new one, so only one is tracked. It is
     * built on Constants.mContext, which onCreate and onResume set to this activity. Because it is
     * cancelable, backing out hides it and makes messages 4 and 5 ignore the result.
     */
    public void showLoadingDialog() {
        Dialog dialog = this.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = new ContentDialog(Constants.mContext, R.layout.view_tips_loading2);
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setCanceledOnTouchOutside(true);
        this.loadingDialog.show();
    }

    /**
     * Does nothing before initViews has found the strip. It is visible only when online with
     * onLineMute equal to 1; any other value, or being offline, hides it.
     */
    public void updateSinceState() {
        LinearLayout linearLayout = this.lay_since_state;
        if (linearLayout != null) {
            if (Constants.isOffline || Constants.onLineMute != 1) {
                this.lay_since_state.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a cancelable spinner, then on a new thread finds or downloads the tip file and posts
     * the outcome to fastAlertHandler. i is the request number taken from tipRequestSeq. The file
     * is downloaded under groupInfo2's keyword but read back under str2, and both callers pass the
     * owner's keyword for each. groupEntity supplies the group id for the path and is kept in
     * tipGroup for the main thread.
     */
    public void downloadTipAndOpen(final String str, final String str2, final GroupInfo2 groupInfo2, int i, final GroupEntity groupEntity) {
        Dialog dialog = this.tipLoadingDialog;
        if (dialog != null && dialog.isShowing()) {
            this.tipLoadingDialog.dismiss();
        }
        this.tipLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        this.tipLoadingDialog.setCancelable(true);
        this.tipLoadingDialog.setCanceledOnTouchOutside(true);
        this.tipLoadingDialog.show();
        // Stored before the thread starts, so a newer request overwrites it; message 1 opens
        // whichever group is stored when it arrives.
        this.tipGroup = groupEntity;
        final int i2 = i;
        new Thread() {

            public void run() {
                // Tip files live under <sd>/JalsaTec/<account>/<groupId>/default_tips/<keyword>.
                // str2 is the keyword the callers pass.
                String str3 = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupEntity.getGroupId() + "/default_tips";
                File file = new File(str3 + "/" + str2);
                String exploreUrl;
                // A file already on disk is parsed directly; otherwise the cover URL is downloaded
                // to the keyword path first.
                if (!file.exists()) {
                    final String coverUrl = groupInfo2.getCoverUrl();
                    File file2 = new File(str3);
                    if (!file2.exists()) {
                        // Creates the whole default_tips folder chain so the download has
                        // somewhere to write.
                        file2.mkdirs();
                    }
                    String keyword = groupInfo2.getKeyword();
                    long startTime = groupInfo2.getStartTime();
                    // Stays empty if the file is still absent after the download, which makes
                    // message 1 fall back to opening TipTypeActivity.
                    exploreUrl = "";
                    final String str4 = "" + startTime;
                    final long groupId = groupEntity.getGroupId();
                    LogWriter.log("janedoe", "downTipFile 1 groupId=" + groupId);
                    String str5 = str3 + "/" + keyword;
                    // The listener acts only on success; failures and progress are ignored, and
                    // the file check below decides what happens next.
                    new MyRetrofitUtils.Builder().setSrcUrl(coverUrl).setDesFilePath(str5).create().syncDownFile(new MyRetrofitUtils.DownloadListener() {

                        public void downFailed() {
                        }

                        public void downProgress(float f) {
                        }

                        public void downSuccess() {
                            // Records the tip's start time under its cover URL in a per-group
                            // preferences file, e.g. group 42 uses group_tip_timestamp_42, written
                            // with a blocking commit.
                            SharedPreferences.Editor edit = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" + groupId, Context.MODE_PRIVATE).edit();
                            edit.putString(coverUrl, str4);
                            edit.commit();
                        }
                    });
                    LogWriter.log("janedoe", "downTipFile 2 dstPath=" + str3);
                    // The file is checked again after syncDownFile returns instead of relying on
                    // the callback.
                    if (new File(str3 + "/" + keyword).exists()) {
                        exploreUrl = TipFileParser.readTipsUrl(file);
                    }
                } else {
                    exploreUrl = TipFileParser.readTipsUrl(file);
                }
                // Only the most recent request opens its tip
                Handler handler = FastAlertActivity.fastAlertHandler;
                // A stale request, or one finishing when no handler exists, only dismisses the
                // spinner via message 2. Example: with requests 1 and 2 outstanding, only the
                // worker holding 2 posts message 1.
                if (handler == null || i2 != FastAlertActivity.this.tipRequestSeq) {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    // exploreUrl and the tip entity travel in the message bundle; the entity goes
                    // in with putSerializable.
                    Message message = new Message();
                    message.what = 1;
                    message.getData().putString("exploreUrl", exploreUrl);
                    message.getData().putSerializable("tipTypeEntity", groupInfo2);
                    FastAlertActivity.fastAlertHandler.sendMessage(message);
                }
                super.run();
            }
        }.start();
    }

    /**
     * Sets the title text and loading spinner from the online and login state, and when the
     * foreground context is not NoticeGroupsActivity also toggles the offline banner. It is called
     * from updateViewPages and message 6, so it runs on the main thread.
     */
    public void updateTitle() {
        LogWriter.log("janedoe", "noticegroupsActivity1 what=6");
        updateSinceState();
        // When the foreground context is NoticeGroupsActivity only the title area is updated and
        // error_lay is left as it is.
        if (Constants.mContext != null && (Constants.mContext instanceof NoticeGroupsActivity) && this.tv_common_title != null) {
            if (Constants.isOffline) {
                // Offline with a login in progress shows the waiting text and a spinning icon;
                // offline otherwise shows the offline text with the spinner hidden.
                if (MainActivity.isLoggingIn) {
                    this.tv_common_title.setText(R.string.login_waiting_info);
                    this.tv_common_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                    this.iv_loading.setVisibility(View.VISIBLE);
                    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.round_anim);
                    loadAnimation.setInterpolator(new LinearInterpolator());
                    loadAnimation.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }

                        @SuppressLint({"NewApi"})
                        public void onAnimationEnd(Animation animation) {
                            try {
                                if (FastAlertActivity.this.iv_loading != null) {
                                    // When the spin ends the icon goes back to no hardware layer;
                                    // any error here is ignored.
                                    FastAlertActivity.this.iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
                                }
                            } catch (Exception unused) {
                            }
                        }
                    });
                    ImageView imageView = this.iv_loading;
                    if (imageView != null) {
                        // Clearing before starting restarts the spin from the beginning on
                        // repeated calls.
                        imageView.clearAnimation();
                        this.iv_loading.startAnimation(loadAnimation);
                    }
                } else {
                    this.tv_common_title.setText(R.string.NoticeGroupsActivity_str2);
                    this.tv_common_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                    this.iv_loading.setVisibility(View.GONE);
                    this.iv_loading.clearAnimation();
                }
            } else {
                // Online title: the report wording only when the report page is the sole tab, the
                // general wording in every other case.
                if (MainActivity.topTabCount != 1 || !MainActivity.showReportTab) {
                    this.tv_common_title.setText(R.string.ChatActivity_str75);
                } else {
                    this.tv_common_title.setText(R.string.ChatActivity_str112);
                }
                this.tv_common_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                this.iv_loading.setVisibility(View.GONE);
                this.iv_loading.clearAnimation();
            }
        } else {
            if (this.tv_common_title != null) {
                if (Constants.isOffline) {
                    if (MainActivity.isLoggingIn) {
                        this.tv_common_title.setText(R.string.login_waiting_info);
                        this.tv_common_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                        this.iv_loading.setVisibility(View.VISIBLE);
                        Animation loadAnimation2 = AnimationUtils.loadAnimation(this, R.anim.round_anim);
                        loadAnimation2.setInterpolator(new LinearInterpolator());
                        loadAnimation2.setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                            }

                            @SuppressLint({"NewApi"})
                            public void onAnimationEnd(Animation animation) {
                                try {
                                    if (FastAlertActivity.this.iv_loading != null) {
                                        FastAlertActivity.this.iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
                                    }
                                } catch (Exception unused) {
                                }
                            }
                        });
                        ImageView imageView2 = this.iv_loading;
                        if (imageView2 != null) {
                            imageView2.clearAnimation();
                            this.iv_loading.startAnimation(loadAnimation2);
                        }
                    } else {
                        this.tv_common_title.setText(R.string.NoticeGroupsActivity_str2);
                        this.tv_common_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                        this.iv_loading.setVisibility(View.GONE);
                        this.iv_loading.clearAnimation();
                    }
                } else {
                    if (MainActivity.topTabCount != 1 || !MainActivity.showReportTab) {
                        this.tv_common_title.setText(R.string.ChatActivity_str75);
                    } else {
                        this.tv_common_title.setText(R.string.ChatActivity_str112);
                    }
                    this.tv_common_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                    this.iv_loading.setVisibility(View.GONE);
                    this.iv_loading.clearAnimation();
                }
            }
            // The banner shows while offline and hides online, but a login in progress hides it
            // either way because that check runs last.
            RelativeLayout relativeLayout = this.error_lay;
            if (relativeLayout != null) {
                if (Constants.isOffline) {
                    if (relativeLayout != null) {
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                } else if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.GONE);
                }
                if (MainActivity.isLoggingIn) {
                    this.error_lay.setVisibility(View.GONE);
                }
            }
        }
        LogWriter.log("janedoe", "noticegroupsActivity2 what=6");
    }

    /**
     * Binds views from activity_fast_alert, inflates the three pages, and wires each list to its
     * MainActivity list and click handler. Must run after setContentView and before refreshTopTabs
     * or updateViewPages, which read these fields.
     */
    public void initViews() {
        this.tv_description = (TextView) findViewById(R.id.tv_description);
        this.tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        this.iv_loading = (ImageView) findViewById(R.id.iv_loading);
        this.error_lay = (RelativeLayout) findViewById(R.id.error_lay);
        this.lay_since_state = (LinearLayout) findViewById(R.id.lay_since_state);
        this.back_btn = (ImageView) findViewById(R.id.back_btn);
        this.back_btn.setVisibility(View.GONE);
        this.fast_alert_viewpager = (ViewPager) findViewById(R.id.fast_alert_viewpager);
        this.top_menu_view = findViewById(R.id.top_menu_view);
        this.split_view = findViewById(R.id.split_view);
        this.critical_top_menu = findViewById(R.id.critical_top_menu);
        this.important_top_menu = findViewById(R.id.important_top_menu);
        this.report_top_menu = findViewById(R.id.report_top_menu);
        this.tv_critical_tag = (TextView) findViewById(R.id.tv_critical_tag);
        this.tv_important_tag = (TextView) findViewById(R.id.tv_important_tag);
        this.tv_report_tag = (TextView) findViewById(R.id.tv_report_tag);
        this.iv_critical_icon = (ImageView) findViewById(R.id.iv_critical_icon);
        this.iv_important_icon = (ImageView) findViewById(R.id.iv_important_icon);
        this.iv_report_icon = (ImageView) findViewById(R.id.iv_report_icon);
        this.scrollbar = (ImageView) findViewById(R.id.scrollbar);
        // With isArc set the indicator stays hidden and onPageSelected and refreshTopTabs skip its
        // animation.
        if (Constants.isArc) {
            this.scrollbar.setVisibility(View.GONE);
        }
        // Starts empty; updateViewPages inserts pages as their lists fill.
        this.pageViews = new ArrayList();
        this.view = getLayoutInflater().inflate(R.layout.fast_alert_critical_view2, null);
        this.lv_critical = (ListView) this.view.findViewById(R.id.fast_alert_list_view);
        // The adapter gets the shared critical list and the screen width in pixels, so changes
        // made to MainActivity.criticalAlerts appear on the next notify.
        this.fastAlertAdapter = new FastAlertAdapter2(MainActivity.criticalAlerts, this, getWindowManager().getDefaultDisplay().getWidth(), new FastAlertAdapter2.FastAlert2ClickListener() {

            // fastType 0 sends an alert and fastType 1 opens tips; null entries and other types
            // are ignored.
            public void onAlertClick(FastAlertInfo fastAlertInfo) {
                if (fastAlertInfo != null && fastAlertInfo.getFastType() == 0) {
                    FastAlertActivity.this.currentAlert = fastAlertInfo;
                    // The Alert carries the tapped entry as options and its title as reason. With
                    // exactly one item, that item also becomes the contact and its quota the
                    // distance; with several, no contact is set.
                    Alert alert = new Alert();
                    alert.setDeleted(true);
                    alert.setReason(FastAlertActivity.this.currentAlert.getTitle());
                    alert.setOptions(FastAlertActivity.this.currentAlert);
                    if (fastAlertInfo.getItems().size() == 1) {
                        alert.setDistance(fastAlertInfo.getItems().get(0).getQuota());
                        alert.setContact(fastAlertInfo.getItems().get(0));
                    }
                    Intent intent = new Intent(FastAlertActivity.this, ConfirmSendAlertActivity.class);
                    intent.putExtra("alertEntity", alert);
                    intent.putExtra("isSendFastAlert", false);
                    // Request code 1 is what onActivityResult checks to show the send outcome.
                    FastAlertActivity.this.startActivityForResult(intent, 1);
                } else if (fastAlertInfo != null && fastAlertInfo.getFastType() == 1) {
                    final GroupInfo2 groupInfo2 = new GroupInfo2();
                    groupInfo2.setTitle(fastAlertInfo.getTitle());
                    groupInfo2.setMessages(fastAlertInfo.getItems());
                    // One message goes straight to its tip, but only if it has an owner; with no
                    // owner the tap does nothing. Zero or several messages open
                    // ReportToGroupListActivity with request code 2.
                    if (groupInfo2.getMessages().size() == 1) {
                        GroupEntity groupEntity = groupInfo2.getMessages().get(0);
                        GroupInfo2 owner = groupEntity.getOwner();
                        if (owner != null) {
                            FastAlertActivity fastAlertActivity = FastAlertActivity.this;
                            // Incrementing first gives this request the newest number, so any
                            // earlier download still running is ignored when it finishes.
                            fastAlertActivity.tipRequestSeq++;
                            fastAlertActivity.downloadTipAndOpen(owner.getTitle(), owner.getKeyword(), owner, FastAlertActivity.this.tipRequestSeq, groupEntity);
                            return;
                        }
                        return;
                    }
                    Intent intent2 = new Intent(FastAlertActivity.this, ReportToGroupListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tipTypeEntity", groupInfo2);
                    intent2.putExtras(bundle);
                    FastAlertActivity.this.startActivityForResult(intent2, 2);
                }
            }
        });
        this.lv_critical.setAdapter(this.fastAlertAdapter);
        this.view2 = getLayoutInflater().inflate(R.layout.fast_alert_important_view, null);
        this.lv_important = (ListView) this.view2.findViewById(R.id.lv_important);
        this.fastAlertImportantAdapter = new FastAlertImportantAdapter(this, MainActivity.importantAlerts);
        this.lv_important.setAdapter(this.fastAlertImportantAdapter);
        this.view3 = getLayoutInflater().inflate(R.layout.fast_alert_report_view, null);
        this.lv_report = (ListView) this.view3.findViewById(R.id.lv_report);
        this.fastAlertImportantAdapter2 = new FastAlertImportantAdapter2(this, MainActivity.reportTips);
        this.lv_report.setAdapter(this.fastAlertImportantAdapter2);
        // Reset to 0, so the refreshTopTabs call right after initViews in onCreate takes the
        // no-tab path and hides the bar.
        MainActivity.topTabCount = 0;
        this.critical_top_menu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Critical, when shown, is always first, so its tab maps to page 0.
                FastAlertActivity.this.fast_alert_viewpager.setCurrentItem(0);
            }
        });
        this.important_top_menu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Important is page 1 when critical precedes it and page 0 when it leads the
                // important and report pair; when critical and report are the pair its tab is
                // hidden, and the click does nothing.
                int i = MainActivity.topTabCount;
                if (i == 3) {
                    FastAlertActivity.this.fast_alert_viewpager.setCurrentItem(1);
                } else if (i == 2) {
                    if (MainActivity.showCriticalTab && MainActivity.showImportantTab) {
                        FastAlertActivity.this.fast_alert_viewpager.setCurrentItem(1);
                    } else if (MainActivity.showImportantTab && MainActivity.showReportTab) {
                        FastAlertActivity.this.fast_alert_viewpager.setCurrentItem(0);
                    }
                }
            }
        });
        this.report_top_menu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Report is page 2 with three tabs and page 1 in either pair that contains it;
                // with critical and important as the pair it is hidden and the click returns.
                int i = MainActivity.topTabCount;
                if (i == 3) {
                    FastAlertActivity.this.fast_alert_viewpager.setCurrentItem(2);
                } else if (i != 2) {
                } else {
                    if (MainActivity.showCriticalTab && MainActivity.showImportantTab) {
                        return;
                    }
                    if (MainActivity.showCriticalTab && MainActivity.showReportTab) {
                        FastAlertActivity.this.fast_alert_viewpager.setCurrentItem(1);
                    } else if (MainActivity.showImportantTab && MainActivity.showReportTab) {
                        FastAlertActivity.this.fast_alert_viewpager.setCurrentItem(1);
                    }
                }
            }
        });
        this.lv_important.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long j) {
                // A tap within 1000 ms of the last one on either list is dropped, and abs also
                // covers a clock set backwards. Example: taps at 5000 and 5600 ms keep only the
                // first.
                if (Math.abs(System.currentTimeMillis() - FastAlertActivity.this.lastClickTime) < 1000) {
                    return;
                }
                FastAlertActivity.this.lastClickTime = System.currentTimeMillis();
                new ArrayList();
                // The row position indexes MainActivity.importantAlerts directly, which matches
                // because the adapter shows that same list.
                final FastAlertInfo fastAlertInfo = MainActivity.importantAlerts.get(i);
                if (fastAlertInfo != null) {
                    FastAlertActivity.this.currentAlert = fastAlertInfo;
                    Alert alert = new Alert();
                    alert.setDeleted(true);
                    alert.setReason(FastAlertActivity.this.currentAlert.getTitle());
                    alert.setOptions(FastAlertActivity.this.currentAlert);
                    // Unlike the critical path, no distance is set even when there is a single
                    // item.
                    if (fastAlertInfo.getItems().size() == 1) {
                        alert.setContact(fastAlertInfo.getItems().get(0));
                    }
                    Intent intent = new Intent(FastAlertActivity.this, ConfirmSendAlertActivity.class);
                    intent.putExtra("alertEntity", alert);
                    intent.putExtra("isSendFastAlert", false);
                    FastAlertActivity.this.startActivityForResult(intent, 1);
                }
            }
        });
        this.lv_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                if (Math.abs(System.currentTimeMillis() - FastAlertActivity.this.lastClickTime) < 1000) {
                    return;
                }
                FastAlertActivity.this.lastClickTime = System.currentTimeMillis();
                // Offline taps show a network error dialog only; nothing is downloaded or opened.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(FastAlertActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }
                // Same routing as fastType 1 in the critical list: one owned message downloads its
                // tip, anything else opens the group list.
                GroupInfo2 groupInfo2 = MainActivity.reportTips.get(i);
                if (groupInfo2.getMessages().size() == 1) {
                    GroupEntity groupEntity = groupInfo2.getMessages().get(0);
                    GroupInfo2 owner = groupEntity.getOwner();
                    if (owner != null) {
                        FastAlertActivity.this.tipRequestSeq++;
                        FastAlertActivity.this.downloadTipAndOpen(owner.getTitle(), owner.getKeyword(), owner, FastAlertActivity.this.tipRequestSeq, groupEntity);
                        return;
                    }
                    return;
                }
                Intent intent = new Intent(FastAlertActivity.this, ReportToGroupListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tipTypeEntity", groupInfo2);
                intent.putExtras(bundle);
                FastAlertActivity.this.startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * The handler binds to the looper of the calling thread, the main thread when called from
     * onCreate, and is published in the static field. Work posted from worker threads therefore
     * runs its UI steps here.
     */
    public void initHandler() {
        fastAlertHandler = new Handler() {

            public void handleMessage(Message message) {
                Exception e2;
                int i = message.what;
                // Tip result, ignored once the spinner is gone, whether cancelled or dismissed by
                // message 2. A non-empty URL opens the system browser; otherwise the tip opens in
                // TipTypeActivity for tipGroup, after that group is marked as current in
                // ChatActivity and Constants.
                if (i == 1) {
                    Dialog tipDialog = FastAlertActivity.this.tipLoadingDialog;
                    if (tipDialog != null && tipDialog.isShowing()) {
                        FastAlertActivity.this.tipLoadingDialog.dismiss();
                        String string = message.getData().getString("exploreUrl");
                        final GroupInfo2 groupInfo2 = (GroupInfo2) message.getData().getSerializable("tipTypeEntity");
                        if (string != null && !string.equals("")) {
                            OpenIntentUtils.openSysBrowser(FastAlertActivity.this, Uri.parse(string));
                        } else if (groupInfo2 != null) {
                            GroupEntity groupEntity = FastAlertActivity.this.tipGroup;
                            if (groupEntity != null) {
                                ChatActivity.currentGroup2 = groupEntity;
                                Constants.inGroupId = groupEntity.getGroupId();
                                Constants.isInGroup = true;
                                Intent intent = new Intent(FastAlertActivity.this, TipTypeActivity.class);
                                intent.putExtra("tip", groupInfo2);
                                // getMode is narrowed to int for the listType extra.
                                intent.putExtra("listType", (int) groupInfo2.getMode());
                                intent.putExtra("isNeedShowGroupName", true);
                                FastAlertActivity.this.startActivityForResult(intent, 2);
                                Logger.log("janedoe", "StartTipActivity");
                            }
                        }
                    }
                } else if (i == 2) {
                    try {
                        // Dismisses the tip spinner; sent when a download finishes as a stale
                        // request or with no handler to open it.
                        Dialog tipDialog2 = FastAlertActivity.this.tipLoadingDialog;
                        if (tipDialog2 != null && tipDialog2.isShowing()) {
                            FastAlertActivity.this.tipLoadingDialog.dismiss();
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } else if (i == 3) {
                    FastAlertActivity.this.updateViewPages();
                } else if (i == 4) {
                    // msgSeq and jsonData come from the sender; the result is shown only when the
                    // sequence matches and the loading spinner is still up, and the spinner is
                    // dismissed before any dialog.
                    int i2 = message.getData().getInt("msgSeq");
                    String string2 = message.getData().getString("jsonData");
                    FastAlertActivity fastAlertActivity = FastAlertActivity.this;
                    if (i2 == fastAlertActivity.sendMsgSeq && fastAlertActivity.loadingDialog != null && FastAlertActivity.this.loadingDialog.isShowing()) {
                        FastAlertActivity.this.loadingDialog.dismiss();
                        try {
                            // With result 1 only emergency-call alerts get a dialog, offering to
                            // dial. Any other result gives emergency-call alerts a non-cancelable
                            // dial prompt and plain alerts a notice. A JSON parse error skips
                            // every dialog.
                            if (new JSONObject(string2).getInt("result") == 1) {
                                // Lookup key is the title lower-cased and trimmed, so " Fire " is
                                // looked up as fire.
                                if (FastAlertActivity.this.currentAlert != null && MainActivity.emergencyCallAlerts.get(FastAlertActivity.this.currentAlert.getTitle().toLowerCase().trim()) != null) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(FastAlertActivity.this);
                                    builder.setMessageRes(R.string.fast_alert_str9);
                                    builder.setTitleRes(R.string.fast_alert_str10);
                                    builder.setPositiveButtonRes(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            FastAlertActivity.this.dialEmergencyNumber();
                                        }
                                    });
                                    builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.setPositiveTextColor(FastAlertActivity.this.getResources().getColor(R.color.red));
                                    builder.buildAlertDialog().show();
                                }
                            } else if (FastAlertActivity.this.currentAlert != null && MainActivity.emergencyCallAlerts.get(FastAlertActivity.this.currentAlert.getTitle().toLowerCase().trim()) != null) {
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(FastAlertActivity.this);
                                builder2.setMessageRes(R.string.fast_alert_str12);
                                builder2.setTitleRes(R.string.fast_alert_str10);
                                builder2.setPositiveButtonRes(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        FastAlertActivity.this.dialEmergencyNumber();
                                    }
                                });
                                builder2.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder2.setPositiveTextColor(FastAlertActivity.this.getResources().getColor(R.color.red));
                                Dialog buildAlertDialog = builder2.buildAlertDialog();
                                buildAlertDialog.setCancelable(false);
                                buildAlertDialog.show();
                            } else {
                                // Built on Constants.mContext rather than this, so it appears over
                                // whichever activity last set that field.
                                MyMessageDialog.Builder builder3 = new MyMessageDialog.Builder(Constants.mContext);
                                builder3.setMessageRes(R.string.MyAlertDialog_str3);
                                builder3.setTitleRes(R.string.dialog_title);
                                builder3.setNegativeHidden(true);
                                builder3.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder3.buildAlertDialog().show();
                            }
                        } catch (Exception e4) {
                            e2 = e4;
                        }
                    }
                } else if (i == 5) {
                    // The sequence arrives in arg1 and there is no payload; the same
                    // emergency-or-plain choice as a result other than 1 is always made.
                    int i3 = message.arg1;
                    FastAlertActivity fastAlertActivity2 = FastAlertActivity.this;
                    if (i3 == fastAlertActivity2.sendMsgSeq && fastAlertActivity2.loadingDialog != null && FastAlertActivity.this.loadingDialog.isShowing()) {
                        FastAlertActivity.this.loadingDialog.dismiss();
                        try {
                            if (FastAlertActivity.this.currentAlert != null && MainActivity.emergencyCallAlerts.get(FastAlertActivity.this.currentAlert.getTitle().toLowerCase().trim()) != null) {
                                MyMessageDialog.Builder builder4 = new MyMessageDialog.Builder(FastAlertActivity.this);
                                builder4.setMessageRes(R.string.fast_alert_str12);
                                builder4.setTitleRes(R.string.fast_alert_str10);
                                builder4.setPositiveButtonRes(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        FastAlertActivity.this.dialEmergencyNumber();
                                    }
                                });
                                builder4.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder4.setPositiveTextColor(FastAlertActivity.this.getResources().getColor(R.color.red));
                                Dialog buildAlertDialog2 = builder4.buildAlertDialog();
                                buildAlertDialog2.setCancelable(false);
                                buildAlertDialog2.show();
                            } else {
                                MyMessageDialog.Builder builder5 = new MyMessageDialog.Builder(Constants.mContext);
                                builder5.setMessageRes(R.string.MyAlertDialog_str3);
                                builder5.setTitleRes(R.string.dialog_title);
                                builder5.setNegativeHidden(true);
                                builder5.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder5.buildAlertDialog().show();
                            }
                        } catch (Exception e5) {
                            e2 = e5;
                        }
                    }
                } else if (i == 6) {
                    FastAlertActivity.this.updateTitle();
                } else if (i == 7) {
                    // Queues the bundle for GroupListRefresher and starts a refresh only if none
                    // is running, so a running refresh is not duplicated.
                    Bundle data = message.getData();
                    GroupListRefresher.pendingBundles.add(data);
                    if (!GroupListRefresher.refreshing) {
                        new GroupListRefresher().startRefresh();
                    }
                } else if (i != 8 && i == 9) {
                    try {
                        FastAlertActivity.this.updateSinceState();
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                }
                // Runs after every code, including ones with no branch above.
                super.handleMessage(message);
            }
        };
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        if (i == 1 && 1 == i2) {
            // jsonData must be present and valid JSON; otherwise the parse throws inside the try
            // and the catch below drops it without any dialog.
            FastAlertInfo fastAlertInfo = (FastAlertInfo) intent.getSerializableExtra("alertEntity");
            String stringExtra = intent.getStringExtra("jsonData");
            try {
                if (new JSONObject(stringExtra).getInt("result") == 1) {
                    FastAlertInfo fastAlertInfo2 = this.currentAlert;
                    // With result 1 the dial dialog appears only for emergency-call alerts; other
                    // alerts get no dialog.
                    if (!(fastAlertInfo2 == null || MainActivity.emergencyCallAlerts.get(fastAlertInfo2.getTitle().toLowerCase().trim()) == null)) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setMessageRes(R.string.fast_alert_str9);
                        builder.setTitleRes(R.string.fast_alert_str10);
                        builder.setPositiveButtonRes(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                FastAlertActivity.this.dialEmergencyNumber();
                            }
                        });
                        builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setPositiveTextColor(getResources().getColor(R.color.red));
                        builder.buildAlertDialog().show();
                    }
                } else {
                    FastAlertInfo fastAlertInfo3 = this.currentAlert;
                    // For other results, plain alerts get a simple notice on Constants.mContext
                    // and emergency-call alerts a non-cancelable dial prompt.
                    if (fastAlertInfo3 == null || MainActivity.emergencyCallAlerts.get(fastAlertInfo3.getTitle().toLowerCase().trim()) == null) {
                        MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(Constants.mContext);
                        builder2.setMessageRes(R.string.MyAlertDialog_str3);
                        builder2.setTitleRes(R.string.dialog_title);
                        builder2.setNegativeHidden(true);
                        builder2.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder2.buildAlertDialog().show();
                    } else {
                        MyMessageDialog.Builder builder3 = new MyMessageDialog.Builder(this);
                        builder3.setMessageRes(R.string.fast_alert_str12);
                        builder3.setTitleRes(R.string.fast_alert_str10);
                        builder3.setPositiveButtonRes(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                FastAlertActivity.this.dialEmergencyNumber();
                            }
                        });
                        builder3.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder3.setPositiveTextColor(getResources().getColor(R.color.red));
                        Dialog buildAlertDialog = builder3.buildAlertDialog();
                        buildAlertDialog.setCancelable(false);
                        buildAlertDialog.show();
                    }
                }
            } catch (Exception unused) {
            }
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters: the layout before initViews, initViews before anything reads view fields,
        // and initHandler before updateViewPages so posters can reach this screen.
        super.onCreate(bundle);
        setContentView(R.layout.activity_fast_alert);
        // Other code reads Constants.mContext as the foreground context; showLoadingDialog, for
        // one, builds its spinner on it.
        Constants.mContext = this;
        initViews();
        initHandler();
        // Records which handler this instance published so onDestroy can tell it apart from one
        // created by a newer instance.
        this.ownHandler = fastAlertHandler;
        refreshTopTabs(MainActivity.isInitFastData);
        updateViewPages();
        Handler handler = fastAlertHandler;
        if (handler != null) {
            // If the activity is destroyed within those 800 ms, onDestroy removes the pending
            // message.
            handler.sendEmptyMessageDelayed(8, 800);
        }
    }

    @Override
    protected void onResume() {
        Handler handler = MainActivity.mainHandler;
        if (handler != null) {
            handler.sendEmptyMessage(27);
        }
        Constants.mContext = this;
        Handler handler2 = NoticeSender.noticeHandler;
        if (handler2 != null) {
            handler2.sendEmptyMessage(2);
        }
        // Online with no group list response yet and requests allowed: ask now. Otherwise, online
        // with the last response over 3600000 ms (one hour) old: stamp the time first so resumes
        // within the next hour do not ask again, then request.
        if (!Constants.isOffline && !JNIMsgProxy.is_notice_group_list_res && this.needRequestGroupList) {
            NoticeSender.requestGroupList();
        } else if (!Constants.isOffline && System.currentTimeMillis() - JNIMsgProxy.notice_group_list_res_time > 3600000) {
            JNIMsgProxy.notice_group_list_res_time = System.currentTimeMillis();
            NoticeSender.requestGroupList();
        }
        super.onResume();
        // finish only schedules the close, so the unread reset below still runs.
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.noticeHandler != null) {
            Message message = new Message();
            // Reset before message 5 is sent, so the receiver sees a count of 0.
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.noticeHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        Handler handler = fastAlertHandler;
        if (handler != null && handler == this.ownHandler) {
            handler.removeCallbacksAndMessages(null);
            fastAlertHandler = null;
        }
        super.onDestroy();
    }
}
