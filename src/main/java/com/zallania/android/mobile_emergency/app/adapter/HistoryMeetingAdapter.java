/*
 * Lists past meetings, showing each Packet's name and its expire time formatted by
 * DateFormatUtils.secondFormat. Rows are inflated once and then reused through a
 * HistoryMeetingHolder stored in the view's tag. A null meeting list is treated as an empty list.
 * A static field records the last position bound, and that value is shared by all instances.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.Packet;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.DateFormatUtils;

import java.util.List;

public class HistoryMeetingAdapter extends BaseAdapter {

	List<Packet> meetings;
	Context context;
	/**
	 * Static, so every HistoryMeetingAdapter writes the same value. It holds whichever row getView
	 * bound most recently, not a chosen row.
	 */
	static int selectedPosition = 0;

	public HistoryMeetingAdapter(List<Packet> meetings, Context context) {
		this.meetings = meetings;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for any position.
		if(meetings != null)
		{
			return meetings.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Updated on every bind, including scroll-driven rebinds, so after scrolling it reflects
		// render order rather than list order.
		selectedPosition = position;
		
		HistoryMeetingHolder mHolder;
		if (convertView == null) {
			LayoutInflater flaterinflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = flaterinflate.inflate(R.layout.history_meeting_adapter, null);
			
			mHolder = new HistoryMeetingHolder();
			mHolder.setNameView((TextView) convertView.findViewById(R.id.history_conference_name));
			mHolder.setTimeView((TextView) convertView.findViewById(R.id.time));
	
			convertView.setTag(mHolder);
		} else {
			mHolder = (HistoryMeetingHolder) convertView.getTag();
		}
		
		mHolder.getNameView().setText(meetings.get(position).getName());
		// The expire time is formatted with the application context rather than the adapter's
		// context.
		mHolder.getTimeView().setText(DateFormatUtils.secondFormat(MyApplication.getInstance(), meetings.get(position).getExpireTime()));
		
		return convertView;
	}
	
	/**
	 * The private accessors are still reachable from getView because the holder is nested inside
	 * the adapter.
	 */
	public final class HistoryMeetingHolder {
		private TextView nameView;
		private TextView timeView;
		
		private TextView getNameView() {
			return nameView;
		}
		
		private TextView getTimeView() {
			return timeView;
		}
		
		private void setNameView(TextView nameView) {
			this.nameView = nameView;
		}
		
		private void setTimeView(TextView timeView) {
			this.timeView = timeView;
		}
	}
}
