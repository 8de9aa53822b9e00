/*
 * A ViewPager whose swiping can be switched on and off with setPagingEnabled. While it is off,
 * onInterceptTouchEvent and onTouchEvent return false, so the pager neither takes touches from its
 * child views nor consumes them, and a swipe does not turn the page.
 */
package com.zallania.jalsatec.CollaborativeReport.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    // Swiping between pages is only handled while this is true.
    private boolean pagingEnabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        return super. dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * The flag is read on each later touch event, so a change takes effect from the next gesture.
     */
    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }
}
