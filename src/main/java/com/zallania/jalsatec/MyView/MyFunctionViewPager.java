package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The function pager of the share screen; pages change by swiping or setCurrentItem.
 */
public class MyFunctionViewPager extends MyViewPager {

	public MyFunctionViewPager(Context context) {
		super(context);
	}

	public MyFunctionViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
