/*
 * Shows a tree of SchoolContact nodes as a flat list, where the shared items list is both the data
 * and the on-screen order. Expanding a node inserts its children right after it, and collapsing
 * removes the rows that follow it at a deeper level. Leaves, and nodes flagged as having children
 * but holding an empty child list, are passed to the OnNodeSelectListener when tapped. Child views
 * are found through ViewCacheUtils.findViewCached on each bind, and convertView is reused when
 * given.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.support.ViewCacheUtils;

import api.OnNodeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class SelectAlertTypePopDialogAdapter extends BaseAdapter {
	
	OnNodeSelectListener listener;
	Context context;
	/**
	 * The expand and collapse handlers insert into and remove from this list in place, and it is
	 * the caller's list by reference.
	 */
	List<SchoolContact> items;
	int depth = 0;

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		if(items==null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public SelectAlertTypePopDialogAdapter(Context context, List<SchoolContact> items, OnNodeSelectListener listener) {
		this.listener = listener;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.report_organization_alert_adapter_item, null);
		}


		ImageView iconView = ViewCacheUtils.findViewCached(convertView, R.id.iv_dir_icon);
		LinearLayout layout2 = ViewCacheUtils.findViewCached(convertView, R.id.lay1_report_parent);
		RelativeLayout layout = ViewCacheUtils.findViewCached(convertView, R.id.lay_child);
		LinearLayout layout3 = ViewCacheUtils.findViewCached(convertView, R.id.lay1_report);
		View rightLay = ViewCacheUtils.findViewCached(convertView,R.id.right_lay);
		TextView tvDisaster = ViewCacheUtils.findViewCached(convertView,R.id.tv_disaster);
		TextView tvAction = ViewCacheUtils.findViewCached(convertView,R.id.tv_action);


		final SchoolContact item = items.get(position);
		
		// Parent rows show layout3 with the name in tvDisaster; leaf rows show the child layout
		// with the name in tvAction.
		if(item.hasChildren()) {
			tvDisaster.setText(item.getName());
			layout.setVisibility(View.GONE);
			iconView.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			// The icon follows the expanded flag, but it is hidden when the child list is null or
			// empty even though hasChildren is true.
			if(item.isExpanded()) {
				iconView.setImageResource(R.mipmap.open_icon);
			} else {
				iconView.setImageResource(R.mipmap.close_icon);
			}
			if(item.getChildren()==null||item.getChildren().size()==0) {
				iconView.setVisibility(View.GONE);
			}
		} else {
			layout.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
			rightLay.setVisibility(View.GONE);
			tvAction.setText(item.getName());
		}

		
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selection rule: a leaf, or a node with hasChildren true but zero children, is
				// reported to the listener.
				if(item.hasChildren()&&item.getChildren().size()==0) {
					listener.onNodeSelect(item);
				} else if (!item.hasChildren()) {
					listener.onNodeSelect(item);
				}
			}
		});

		layout3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.hasChildren()&&item.getChildren().size()==0) {
					listener.onNodeSelect(item);
				} else if (!item.hasChildren()) {
					listener.onNodeSelect(item);
				}

				// After the selection check, a node with children toggles between expanded and
				// collapsed.
				if(item.hasChildren()) {
					// collapse children
					if (item.isExpanded()) {
						item.setExpanded(false);
						iconView.setImageResource(R.mipmap.close_icon);
						// remove all the items under this node.
						List<SchoolContact> deleteList = new ArrayList<SchoolContact>();
						// i never increments, because remove shifts the next row into slot i; the
						// loop stops at the first row whose level is not deeper than the item's.
						// Example: item at position 2 with level 1, rows 3 and 4 at levels 2 and
						// 3, row 5 at level 1, so rows 3 and 4 are removed. Each removed row is
						// also marked collapsed, so it reopens closed.
						for (int i = position + 1; i < items.size()
								&& item.getLevel() < items.get(i).getLevel();) {
							items.get(i).setExpanded(false);
							items.remove(i);
						}

						SelectAlertTypePopDialogAdapter.this.notifyDataSetChanged();
					} else {
						// expand the items
						item.setExpanded(true);
						iconView.setImageResource(R.mipmap.open_icon);
						// Inserting backwards at position+1 keeps the child order: children A, B,
						// C insert C, then B before it, then A, giving A, B, C.
						for (int i = item.getChildren().size() - 1; i >= 0; i--) {
							SchoolContact sc = item.getChildren().get(i);
							sc.setExpanded(false);
							items.add(position + 1, sc);
						}
						// Redraws the list; the positions of all rows below the node shift by the
						// number inserted or removed.
						SelectAlertTypePopDialogAdapter.this.notifyDataSetChanged();
					}
				}
			}
		});
		
		return convertView;
	}

}
