/*
 * Fills a ListView with plain period strings, one TextView row each, and recycles inflated rows
 * through a holder kept in the view tag. Whether rows get a running number depends on the static
 * JniRequestSender.sharedText when each row is drawn. A null list is treated as empty.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.sipjni.JniRequestSender;

import java.util.List;

public class PeriodListAdapter extends BaseAdapter {

	Context context;
	List<String> periods;

	public PeriodListAdapter(Context context, List<String> periods) {
		this.context = context;
		this.periods = periods;
	}

	@Override
	public int getCount() {

		// A null periods list gives an empty list view instead of an exception.
		if (periods == null)
			return 0;
		return periods.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		PeriodViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.peroid_item, null);
			viewHolder = new PeriodViewHolder();
			viewHolder.setPeriodText((TextView) convertView.findViewById(R.id.period_item));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PeriodViewHolder) convertView.getTag();
		}
		
		boolean isFromStudent = false;
		
		// The mode is read again for every row, so a change to sharedText affects rows drawn
		// afterwards.
		if(JniRequestSender.sharedText.equals("StudentsActivity"))
			isFromStudent = true;
		
		try {
			// In student mode the label gets a 1-based number, so position 0 with "Math" shows "1.
			// Math". Any exception is ignored, which leaves a recycled row's old text in place.
			if(isFromStudent)
				viewHolder.getPeriodText().setText((position+1) + ". " + periods.get(position));
			else
				viewHolder.getPeriodText().setText(periods.get(position));
		} catch (Exception e) {

		}

		return convertView;
	}

	/**
	 * Holds the row's single TextView, so getView finds it only once per inflated row.
	 */
	private final class PeriodViewHolder {
		private TextView periodText;

		public TextView getPeriodText() {

			return periodText;
		}

		public void setPeriodText(TextView periodText) {

			this.periodText = periodText;
		}
	}

}
