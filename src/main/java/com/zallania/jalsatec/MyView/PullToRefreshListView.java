package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose pull-down at the top asks its listener for older rows (onRefresh). The caller
 * ends the refresh with onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	/** A saved scroll position; -1/-1 means none (nothing saves one). */
	public static int scrollX = -1;
	public static int scrollY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** How far (px) a pull must go before it starts a refresh. */
	private static final int PULL_DISTANCE = 120;

	private OnRefreshListener onRefreshListener;
	private boolean refreshing = false;
	private boolean loadMoreEnable = true;
	private float downY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setLoadMoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/** Starts a refresh as if the list had been pulled down. */
	public void loadingMoreData() {
		if (refreshing || !loadMoreEnable) return;
		refreshing = true;
		if (onRefreshListener != null) onRefreshListener.onRefresh();
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY < 0 && atTop()) downY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && atTop()) {
					loadingMoreData();
				}
				downY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}
}
