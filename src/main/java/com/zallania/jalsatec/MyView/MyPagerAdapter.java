package com.zallania.jalsatec.MyView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * PagerAdapter whose pages are all rebuilt on notifyDataSetChanged.
 */
public abstract class MyPagerAdapter extends PagerAdapter {

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
