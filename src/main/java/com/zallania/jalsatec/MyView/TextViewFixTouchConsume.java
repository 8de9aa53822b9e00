package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * TextView with links that still lets a tap outside a link reach its own click listener
 * (setOnClick) and lets the row beneath get the touch.
 */
public class TextViewFixTouchConsume extends TextView {

	public interface OnClickListener {
		void onClick(View v);
	}

	private OnClickListener onClick;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClick(OnClickListener onClick) {
		this.onClick = onClick;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !onLink(event)) {
			if (onClick != null) {
				onClick.onClick(this);
				return true;
			}
		}
		boolean handled = super.onTouchEvent(event);
		return handled || onClick != null || onLink(event);
	}

	private boolean onLink(MotionEvent event) {
		if (!(getText() instanceof Spannable) || getLayout() == null) return false;
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = getLayout().getLineForVertical(y);
		int off = getLayout().getOffsetForHorizontal(line, x);
		return ((Spannable) getText()).getSpans(off, off, ClickableSpan.class).length > 0;
	}
}
