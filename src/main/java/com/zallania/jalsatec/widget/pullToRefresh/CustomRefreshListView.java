package com.zallania.jalsatec.widget.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with pull-down refresh (onPullRefresh) at the top and, when load-more is enabled,
 * loading of more rows (onLoadingMore) when the last row comes into view. The caller ends either
 * with completeRefresh.
 */
public class CustomRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onPullRefresh();

		void onLoadingMore();
	}

	private static final int PULL_DISTANCE = 120;

	private OnRefreshListener onRefreshListener;
	private boolean loadMoreEnable = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean superMeasure = false;
	private float downY = -1;

	public CustomRefreshListView(Context context) {
		this(context, null);
	}

	public CustomRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
						&& getLastVisiblePosition() == getCount() - 1) {
					loadMorewData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setLoadMoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
	}

	/** Measures every row (for use inside a scrolling parent). */
	public void setSuperMeasure(boolean superMeasure) {
		this.superMeasure = superMeasure;
		requestLayout();
	}

	/** Asks for more rows, if load-more is on and no load is under way. */
	public void loadMorewData() {
		if (loadMoreEnable && !loadingMore && !refreshing && onRefreshListener != null) {
			loadingMore = true;
			onRefreshListener.onLoadingMore();
		}
	}

	/** Ends a pull refresh or a load of more rows. */
	public void completeRefresh() {
		refreshing = false;
		loadingMore = false;
	}

	/** True when every row of the adapter is on screen (the list does not fill the view). */
	public boolean isUnReportListViewShowAllItem() {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		if (count == 0) return true;
		if (getChildCount() == 0) return false;
		return getFirstVisiblePosition() == 0 && getLastVisiblePosition() >= count - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (superMeasure) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
				if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && atTop()
						&& !refreshing && onRefreshListener != null) {
					refreshing = true;
					onRefreshListener.onPullRefresh();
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
