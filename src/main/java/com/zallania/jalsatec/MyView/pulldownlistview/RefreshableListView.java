/*
 * A ListView with a pull-down header that shows a progress bar while a refresh runs. The header is
 * added at construction and hidden by a top padding equal to minus its measured height.
 * onTouchEvent grows that padding as the finger drags down, and releasing past the header height
 * pins the header open, shows the progress bar and calls onRefreshing. The caller must then call
 * onRefreshComplete to hide it again. onScroll and onScrollStateChanged feed the position fields
 * that ACTION_DOWN checks before a drag may start a refresh.
 */
package com.zallania.jalsatec.MyView.pulldownlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zallania.android.mobile_emergency.app.activity.R;

import logging.Logger;

public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Shared by every instance and reset to -1 whenever one is constructed. It is updated only
     * when scrolling goes idle: scrollX holds the first visible position and scrollY its top
     * offset, as setSelectionFromTop takes them.
     */
    public static int scrollX= -1;
    public static int scrollY=-1;

    /**
     * These states only drive setCurrentState; PULLING and PREPARED change nothing visible and
     * only move rotateTime between 0 and 1.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_REFRESHING = 3;

    private View headerView;
    private ProgressBar headerProgress;

    private boolean isScrollIdle;
    private int firstItemTopPadding;
    private int firstItemIndex;
    private int totalItemCount;
    private int visibleItemCount;
    private int startY;
    private int offsetY;
    private int headerHeight;
    /**
     * Stays 0 or 1: set to 1 on PREPARED and back to 0 on PULLING or REFRESHING; nothing else in
     * this class reads it.
     */
    private int rotateTime;
    /**
     * Set on ACTION_DOWN only when the list sits at its top, and cleared on every ACTION_UP, so
     * each gesture is judged afresh.
     */
    private boolean isRefreshable;
    private boolean isLoadable;

    /**
     * Both flags start false, so neither pulling nor loading works until setEnables is called.
     */
    private boolean isRefreshEnabled;
    private boolean isLoadEnabled;

    private OnRefreshListener onRefreshListener;

    public RefreshableListView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
    	scrollX= -1;
        scrollY=-1;

        headerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        headerProgress = (ProgressBar)headerView.findViewById(R.id.pull_to_refresh_progress);

        // Deferred so the header has been measured; until the runnable runs, headerHeight is 0 and
        // the header is not hidden.
        post(new Runnable() {
            @Override
            public void run() {
            	headerHeight = headerView.getMeasuredHeight();
                // A negative top padding of exactly the header height pushes the header just above
                // the visible area.
                setViewPadding(-headerHeight, 0);
            }
        });

        addHeaderView(headerView);

        setOnScrollListener(this);
    }

    @SuppressLint("NewApi")
	private void setCurrentState(int state) {
        switch (state) {
            case STATE_NORMAL:
                headerProgress.setVisibility(View.GONE);
                break;
            case STATE_PULLING:
                if (isRefreshEnabled && isRefreshable) {
                    if (rotateTime == 1) {
                        rotateTime--;
                    }
                }
                break;
            case STATE_PREPARED:
                if (isRefreshEnabled && isRefreshable) {
                    if (rotateTime == 0) {
                        rotateTime++;
                    }
                }
                break;
            case STATE_REFRESHING:
                if (isRefreshEnabled && isRefreshable) {
                    headerProgress.setVisibility(View.VISIBLE);
                    if (rotateTime == 1) {
                        rotateTime--;
                    }
                } else if (isLoadEnabled && isLoadable) {
                    headerProgress.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void setViewPadding(int vTop, int vBottom) {
        // The left and right padding come from the header, but the padding is applied to the list
        // itself.
        setPadding(headerView.getPaddingLeft(), vTop, headerView.getPaddingRight(), vBottom);
    }

    /*刷新完成后调用*/
    public void onRefreshComplete() {
        setViewPadding(-headerHeight, 0);
        setCurrentState(STATE_NORMAL);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstItemIndex = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        // getChildAt takes a child index, not an adapter position, so this reads the first row
        // only when firstVisibleItem is 0, the case that ACTION_DOWN tests.
        final View itemView = getChildAt(firstVisibleItem);
        if (itemView != null) {
            firstItemTopPadding = itemView.getTop();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrollIdle = (scrollState == SCROLL_STATE_IDLE);
        if(scrollState == SCROLL_STATE_IDLE){
            scrollX = getFirstVisiblePosition();
            Logger.debug("devuser", "scrollX:" + scrollX);
        	// Measured from the padding edge, so it can be passed back to setSelectionFromTop
        	// together with scrollX; an empty list gives 0.
        	scrollY = getChildCount() == 0 ? 0 : getChildAt(0).getTop() - getPaddingTop();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRefreshable = false;
                //判断下拉处于可刷新状态
                if (isRefreshEnabled && firstItemIndex == 0 && firstItemTopPadding == -headerHeight) {
                    isRefreshable = true;
                //判断加载处于可加载状态
                } else if (isLoadEnabled && isScrollIdle  && firstItemIndex + visibleItemCount == totalItemCount) {
                    isLoadable = true;
                }
                startY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger has moved down since ACTION_DOWN.
                offsetY = (int) event.getY() - startY;
                if (isRefreshEnabled && isRefreshable && offsetY > 0) {
                    // With headerHeight 120 and a drag of 50, the padding becomes -70 and 50
                    // pixels of header show; a drag of 130 gives padding 10 and the PREPARED
                    // state.
                    setViewPadding(-headerHeight + offsetY, 0);
                    if (offsetY >= headerHeight) {
                        setCurrentState(STATE_PREPARED);
                    } else if (offsetY < headerHeight) {
                        setCurrentState(STATE_PULLING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isRefreshEnabled && isRefreshable) {
                    // A release at exactly headerHeight still snaps back, though the move showed
                    // PREPARED; only a drag past it, such as 150 with height 120, pins the header
                    // with padding 0.
                    if (offsetY > 0 && offsetY <= headerHeight) {
                        setViewPadding(-headerHeight, 0);
                        setCurrentState(STATE_NORMAL);
                    } else if (offsetY > headerHeight) {
                        setViewPadding(0, 0);
                        setCurrentState(STATE_REFRESHING);
                        onRefreshListener.onRefreshing();
                    }
                }
                isRefreshable = false;
                isLoadable = false;
                break;
        }

        // Every event still goes to the normal ListView handling, so scrolling and clicks go on
        // during a pull.
        return super.onTouchEvent(event);
    }
    /**
     * 设置两个方向打开和关闭状态
     */
    public void setEnables(boolean refreshEnabled, boolean loadEnabled) {
        isRefreshEnabled = refreshEnabled;
        isLoadEnabled = loadEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }
    @Override
    public void setSelection(int position) {
    	super.setSelection(position);
    }

    /**
     * Only onRefreshing is called here, and only on a release that passes the header height.
     */
    public interface OnRefreshListener {

        void onRefreshing();

        void onLoading();

    }
}
