package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.Contact;

import java.util.List;

/**
 * Subgroups to alert: each Contact is a group row with its name, its members are the child rows.
 */
public class AlertGroupAdapter extends BaseExpandableListAdapter {
	Context context;
	List<Contact> subgroups;

	public AlertGroupAdapter(Context context, List<Contact> subgroups) {
		this.context = context;
		this.subgroups = subgroups;
	}

	@Override
	public int getGroupCount() {
		return subgroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return subgroups.get(groupPosition).getMembers().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return subgroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return subgroups.get(groupPosition).getMembers().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(convertView, parent, subgroups.get(groupPosition).getName());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(convertView, parent, subgroups.get(groupPosition).getMembers().get(childPosition));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View row(View convertView, ViewGroup parent, String text) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.alert_grouplist_adapter_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.broadcast_text)).setText(text);
		return convertView;
	}
}
