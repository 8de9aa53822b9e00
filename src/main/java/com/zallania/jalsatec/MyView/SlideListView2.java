package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * Slide list that, with footer loading on, asks its listener for more rows when the last row
 * comes into view.
 */
public class SlideListView2 extends DisableLoadMoreSlideListView {

	public interface OnRefreshListener {
		void onLoadingMore();
	}

	private OnRefreshListener onRefreshListener;
	private boolean supportFooterLoading = false;
	private int lastRequestedCount = -1;
	private boolean loading = false;

	public SlideListView2(Context context) {
		this(context, null);
	}

	public SlideListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (supportFooterLoading && onRefreshListener != null && total > 0
						&& first + visible >= total && total != lastRequestedCount && !loading) {
					lastRequestedCount = total;
					loading = true;
					onRefreshListener.onLoadingMore();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Ends a load of more rows. */
	public void completeRefresh() {
		loading = false;
	}

	public void setSupportFooterLoading(boolean supportFooterLoading) {
		this.supportFooterLoading = supportFooterLoading;
		lastRequestedCount = -1;
	}
}
