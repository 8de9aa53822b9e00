package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose rows slide sideways to show the menu at their ends: a drag to the left shows the
 * row's last child, a drag to the right (MOD_BOTH) its first child. Only one row is open at a
 * time; slideBack/scrollBack close it.
 */
public class DisableLoadMoreSlideListView extends ListView {

	public static final int MOD_FORBID = 0;
	public static final int MOD_LEFT = 1;
	public static final int MOD_RIGHT = 2;
	public static final int MOD_BOTH = 3;

	private int mode = MOD_FORBID;
	private boolean superMeasure = false;
	private final int touchSlop;
	private float downX, downY;
	private boolean sliding = false;
	private View touchedItem;
	private View openItem;

	public DisableLoadMoreSlideListView(Context context) {
		this(context, null);
	}

	public DisableLoadMoreSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void initSlideMode(int mode) {
		this.mode = mode;
	}

	/** Measures every row (for use inside a scrolling parent). */
	public void setSuperMeasure(boolean superMeasure) {
		this.superMeasure = superMeasure;
		requestLayout();
	}

	public void slideBack() {
		if (openItem != null) openItem.scrollTo(0, 0);
		openItem = null;
	}

	public void scrollBack() {
		slideBack();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (superMeasure) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int menuWidth(boolean leftDrag) {
		if (!(touchedItem instanceof ViewGroup) || ((ViewGroup) touchedItem).getChildCount() < 2) return 0;
		ViewGroup row = (ViewGroup) touchedItem;
		if (leftDrag) {
			return mode != MOD_FORBID ? row.getChildAt(row.getChildCount() - 1).getWidth() : 0;
		}
		return mode == MOD_BOTH ? row.getChildAt(0).getWidth() : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == MOD_FORBID) return super.onTouchEvent(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				sliding = false;
				int pos = pointToPosition((int) downX, (int) downY);
				touchedItem = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
				if (openItem != null && openItem != touchedItem) slideBack();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (!sliding && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					sliding = touchedItem != null;
				}
				if (sliding) {
					int limit = menuWidth(dx < 0);
					int x = (int) Math.max(-limit, Math.min(limit, -dx));
					touchedItem.scrollTo(dx < 0 ? Math.max(0, x) : Math.min(0, x), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (sliding) {
					int sx = touchedItem.getScrollX();
					int limit = menuWidth(sx > 0);
					if (limit > 0 && Math.abs(sx) > limit / 2) {
						touchedItem.scrollTo(sx > 0 ? limit : -limit, 0);
						openItem = touchedItem;
					} else {
						touchedItem.scrollTo(0, 0);
					}
					sliding = false;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}
