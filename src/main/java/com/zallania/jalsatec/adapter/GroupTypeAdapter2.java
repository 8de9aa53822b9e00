/*
 * Shows a fixed array of labels and marks one position as selected. The selected row is chosen at
 * construction and can be moved with setSelectedIndex, which redraws the list. getView sets the
 * label and the selected state on each row it binds.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.support.ViewCacheUtils;

public class GroupTypeAdapter2 extends BaseAdapter {
	private Context context;
	private String[] items;
	private LayoutInflater inflater;
	/**
	 * Position of the highlighted row; a value outside the array's range leaves no row selected.
	 */
	private int selectedIndex = 0;
	
	public GroupTypeAdapter2(Context context, String[] items, int selectedIndex) {
        this.context=context;
        this.items=items;
        inflater=LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// Forces the visible rows to rebind, so the old row is cleared and the new one
		// highlighted.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns null for an index past the end instead of throwing; negative indexes are not
		// guarded.
		return items != null && i < items.length ? items[i] : null;
	}

	@Override
	public long getItemId(int i) {
		return items != null ? i : 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null)
            view = inflater.inflate(R.layout.item_group_type, null);
		TextView label = ViewCacheUtils.findViewCached(view, R.id.tv_set_group_type);
		label.setText(items[i]);
		// Setting selected on every row, true or false, clears any highlight a recycled view
		// carried. With selectedIndex 2, row 2 is selected and rows 0, 1 and 3 are not.
		view.setSelected(i == selectedIndex);
		return view;
	}
}
