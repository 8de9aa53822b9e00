/*
 * Feeds a list view with one selectable text row per NamedValue, showing the entry's name. The
 * constructor first drops entries with blank names. getView then inflates a row or reuses one, and
 * caches the row's TextView in a ViewHolder stored as the row's tag.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.NamedValue;

import java.util.List;

public class CommunicationAdapter extends BaseAdapter {

	// 填充数据的list
	Context context;
	List<NamedValue> items;

	// 构造器
	public CommunicationAdapter(Context context, List<NamedValue> items) {
		this.context = context;
		
		// Removes from the caller's own list every entry whose name is non-null but blank after
		// trimming; entries with null names stay. After each removal, i steps back so the element
		// that shifted into slot i is checked too. For names "a", " ", "", "b", both blank entries
		// go and "a", "b" remain.
		try {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getName() != null && items.get(i).getName().trim().equals("")) {
					items.remove(i);
					i--;
				}
			}
		} catch (Exception e) {
			
		}
		this.items = items;
	}

	@Override
	public int getCount() {
		if (items == null) {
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only a fresh row is inflated and given a holder; a recycled row already carries its
		// holder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.communication_item, null);
			holder.setContentView((TextView) convertView
					.findViewById(R.id.communication_item_content));
			convertView.setTag(holder);
		} else {
		   holder = (ViewHolder) convertView.getTag();
		}

		// 设置数据
		try {			
			// Concatenating with "" turns a null name into the text "null" instead of failing.
			String displayString = "" + items.get(position).getName();
			
			holder.getContentView().setText(displayString);
			holder.getContentView().setTextAppearance(context, R.style.content_normal_text);
			holder.getContentView().setTextIsSelectable(true);
		} catch (Exception e) {

		}
		return convertView;
	}
	
	public final class ViewHolder {
		private TextView textView;

		public TextView getContentView() {
			return textView;
		}

		public void setContentView(TextView textView) {
			this.textView = textView;
		}
	}
}
