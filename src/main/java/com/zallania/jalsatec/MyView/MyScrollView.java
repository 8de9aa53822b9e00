package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener each scroll, and whether the bottom has been reached (only
 * once pulling up is allowed with setCanPullUP).
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollListener {
		void scroll(boolean isBottom, int y);
	}

	private OnScrollListener onScrollListener;
	private boolean canPullUP = false;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setCanPullUP(boolean canPullUP) {
		this.canPullUP = canPullUP;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			boolean bottom = getChildCount() > 0
					&& t + getHeight() >= getChildAt(0).getMeasuredHeight();
			onScrollListener.scroll(canPullUP && bottom, t);
		}
	}
}
