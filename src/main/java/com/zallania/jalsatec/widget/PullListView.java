/*
 * Lets the list over-scroll vertically by up to 100 density-independent pixels, converted to
 * pixels once when the view is constructed. All other scrolling works as in ListView.
 */
package com.zallania.jalsatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class PullListView extends ListView{

	private Context mContext;
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;

	// 定义最大高度
	private int mMaxYOverscrollDistance;

	public PullListView(Context context) {
		super(context);

		mContext = context;
		initPullListView();

	}

	/**
	 * Scales by screen density, so a density of 2.0 gives 200 pixels.
	 */
	private void initPullListView() {
		// 获取屏幕分辨率相关数据
		final DisplayMetrics metrics = mContext.getResources()
				.getDisplayMetrics();
		// 设置移动的高度
		mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * metrics.density);
	}

	// 复写该方法
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		// Only the vertical limit is replaced; the passed maxOverScrollY is ignored and every
		// other argument passes through.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX,
				mMaxYOverscrollDistance, isTouchEvent);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initPullListView();
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initPullListView();
	}
}
