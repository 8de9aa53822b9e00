/*
 * Pages through a fixed list of already-built views in a ViewPager. Each page's object is the view
 * itself, which is why isViewFromObject can compare by identity.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class PagerViewAdapter extends PagerAdapter {

	
	private List<View> views;

	
	/**
	 * Detaches the page's view from the pager; the view stays in the list and can be added again.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(views.get(position));
		// Returning the view itself makes it the key that isViewFromObject matches.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	public PagerViewAdapter(List<View> views) {
        super();
        this.views = views;
	}

}
