/*
 * Shows each UserProfile's user name as one list row and reuses row views through a
 * DisasterViewHolder kept in each row's tag.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.UserProfile;

import java.util.List;

public class DisasterAdapter extends BaseAdapter {

	List<UserProfile> disasters;// 所有用户信息数据
	Context context;// 环境

	public DisasterAdapter(Context context, List<UserProfile> disasters) {
		super();
		this.disasters = disasters;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
		if (disasters == null) {
			return 0;
		}
		return disasters.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		DisasterViewHolder holder;
		if (convertView == null) {
			holder = new DisasterViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.disaster_item, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.disaster_item);
			// Stores the holder so recycled rows skip the findViewById lookup in the else branch.
			convertView.setTag(holder);
		} else {
			holder = (DisasterViewHolder) convertView.getTag();
		}
		// The name is set on every call, so a recycled row never shows the name of the row it held
		// before.
		holder.nameText.setText(disasters.get(position).getUserName());
		return convertView;
	}

	final class DisasterViewHolder {
		public TextView nameText;
	}
}
