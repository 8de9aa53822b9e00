package com.zallania.jalsatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row layout whose first child fills the row and whose other children (the menu buttons) sit to
 * its right; a drag to the left opens the menu and one to the right closes it. isExpand tells
 * whether a row is open; the state listener hears the row's id on each open and close.
 */
public class SwipeMenuLayout extends ViewGroup {

	public interface SwipeMenuStateListener {
		void swipeMenuOpen(String id);

		void swipeMenuCLose(String id);
	}

	public static boolean isExpand = false;

	private final int touchSlop;
	private boolean swipeEnable = true;
	private String id;
	private SwipeMenuStateListener stateListener;
	private float downX, downY;
	private int startScroll;
	private boolean dragging = false;
	private boolean expanded = false;

	public SwipeMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeEnable(boolean swipeEnable) {
		this.swipeEnable = swipeEnable;
	}

	public void setSwipeMenuStateListener(String id, SwipeMenuStateListener listener) {
		this.id = id;
		this.stateListener = listener;
	}

	private int menuWidth() {
		int w = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) w += getChildAt(i).getMeasuredWidth();
		}
		return w;
	}

	public void smoothExpand() {
		scrollTo(menuWidth(), 0);
		isExpand = true;
		expanded = true;
		if (stateListener != null) stateListener.swipeMenuOpen(id);
	}

	public void quickClose() {
		boolean wasOpen = getScrollX() != 0;
		scrollTo(0, 0);
		if (expanded) isExpand = false;
		expanded = false;
		if (wasOpen && stateListener != null) stateListener.swipeMenuCLose(id);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (getChildCount() > 0) {
			View content = getChildAt(0);
			measureChildWithMargins(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, heightMeasureSpec, 0);
			height = content.getMeasuredHeight();
		}
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int ws = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(ws, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0, h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = i == 0 ? r - l : child.getMeasuredWidth();
			child.layout(x, 0, x + w, h);
			x += w;
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnable) return false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				startScroll = getScrollX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					dragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnable) return super.onTouchEvent(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				startScroll = getScrollX();
				return true;
			case MotionEvent.ACTION_MOVE:
				int x = (int) (startScroll - (ev.getX() - downX));
				scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (getScrollX() > menuWidth() / 2) smoothExpand();
				else quickClose();
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
