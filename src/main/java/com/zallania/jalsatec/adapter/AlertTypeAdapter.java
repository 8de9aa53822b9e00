package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

import java.util.List;

/**
 * One row per alert type name; the row at the selected position is shown activated.
 * The selection is kept here and read back by AlertActivity when the choice is confirmed.
 */
public class AlertTypeAdapter extends BaseAdapter {
	Context context;
	List<String> alertTypes;
	// -1: no type picked yet
	int selectedPosition = -1;

	public AlertTypeAdapter(Context context, List<String> alertTypes) {
		this.context = context;
		this.alertTypes = alertTypes;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return alertTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return alertTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.alert_grouplist_adapter_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.broadcast_text)).setText(alertTypes.get(position));
		convertView.setActivated(position == selectedPosition);
		return convertView;
	}
}
