/*
 * Binds a list of Notice objects to list rows and shows each notice's name in the row's
 * broadcast_text view. getView inflates a row only when no recycled view is given. It keeps the
 * row's TextView in an AlertGroupViewHolder stored as the row's tag, so reused rows skip the
 * layout search.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.Notice;

import java.util.List;

public class AlertGroupAdapter extends BaseAdapter {
	List<Notice> entries;
	Context context;

	public AlertGroupAdapter(Context context, List<Notice> entries) {
		this.context = context;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		// entries is the caller's list itself, not a copy, so changes made to it show up in this
		// count; a null list throws here.
		return this.entries.size();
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
		AlertGroupViewHolder holder;
		if (convertView == null) {
			holder = new AlertGroupViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.alert_grouplist_adapter_item, null);
			AlertGroupViewHolder.setLabel(holder, (TextView) convertView
					.findViewById(R.id.broadcast_text));
			// The tag carries the holder so the else branch can reuse the TextView without calling
			// findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (AlertGroupViewHolder) convertView.getTag();
		}
		// The text is set on every call, for new and recycled rows alike, so a reused row never
		// keeps the previous notice's name.
		AlertGroupViewHolder.getLabel(holder).setText(this.entries.get(position).getName());
		return convertView;
	}

	public static class AlertGroupViewHolder {
		private TextView label;

		static TextView getLabel(AlertGroupViewHolder obj) {
			return obj.label;
		}

		static void setLabel(AlertGroupViewHolder obj, TextView label) {
			obj.label = label;
		}
	}
}
