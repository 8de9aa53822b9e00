/*
 * Lists notice groups with a name, a receive time, a special-group tag, a send-failure mark and an
 * unread badge. getView reads per-group unread counts from the account's new_notice_count
 * preferences and failure state from InternalNoticeActiviy.receiverMap. It reuses rows through a
 * ReceiveNoticeHolder kept in the view's tag. A static comparator orders notices newest first,
 * with names as the tie-breaker.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import logging.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReceiveNoticeAdapter extends BaseAdapter {

	Context context;
	List<MediaMessage> notices;

	/**
	 * The list is kept by reference, so later changes to it show once the adapter is notified.
	 */
	public ReceiveNoticeAdapter(Context context, List<MediaMessage> notices,
			boolean isNeedSort) {
		this.context = context;
		List<MediaMessage> medias = new ArrayList<MediaMessage>();
		this.notices = notices;

	}

	/**
	 * Receive times of 10000 or less count as 0, so those notices sort after any real time. Only
	 * the sign of the result matters: 2 or 1 put n1 after n2, and -1 or -2 put it first. For
	 * example, times 5000 and 20000 become 0 and 20000, a is 20000, and n2 sorts first. Equal
	 * times fall back to the trimmed, lower-cased names.
	 */
	private static final Comparator<MediaMessage> NOTICE_ORDER = new Comparator<MediaMessage>() {

		@Override
		public int compare(MediaMessage n1, MediaMessage n2) {
			long time1=n1.getReceiveTime();
			long time2=n2.getReceiveTime();
			Logger.log("jdoe","time1="+time1+"time2="+time2);
			int a=0;
			if (time2<=10000) {
				time2=0;
			}
			if (time1<=10000) {
				time1=0;
			}
			a=(int)(time2-time1);
			
			if(a!=0){
				Logger.log("jdoe","a!=0"+a);
						return a>0?2:-1;
			}else{
				return n1.getName().toLowerCase().trim().compareTo(
						n2.getName().toLowerCase().trim())>0?1:-2;
			}
		}
	};

	@Override
	public int getCount() {
		return notices.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ReceiveNoticeHolder noticeHolder;
		if (convertView == null) {
			noticeHolder = new ReceiveNoticeHolder();
			LayoutInflater flater = LayoutInflater.from(context);
			convertView = flater.inflate(R.layout.receive_notice_adapter, null);
			noticeHolder.groupNameView = (TextView) convertView
					.findViewById(R.id.group_name);
			noticeHolder.unreadCountView = (TextView) convertView
					.findViewById(R.id.rev_num1);
			noticeHolder.timeView = (TextView) convertView
					.findViewById(R.id.group_time);
			noticeHolder.tagView = (ImageView) convertView
					.findViewById(R.id.group_tag);

			noticeHolder.failedView = (ImageView) convertView
					.findViewById(R.id.iv_failed);
			convertView.setTag(noticeHolder);
		} else {
			noticeHolder = (ReceiveNoticeHolder) convertView.getTag();
		}
		// Any exception thrown while binding is caught and ignored, and the row is returned with
		// whatever fields were already set.
		try{
			// The lookup key joins the boolean flag and the group id, for example "true42". A
			// level of 1 marks a failed notice.
			String key =""+
					notices.get(position).isDeleted()+notices.get(position).getSize();
			IncidentInfo info = InternalNoticeActiviy.receiverMap.get(key);
			if(info != null){
				if(info.getLevel() == 1){
					noticeHolder.failedView.setVisibility(View.VISIBLE);
				}
				else
				{
					noticeHolder.failedView.setVisibility(View.GONE);
				}
			}else{
				noticeHolder.failedView.setVisibility(View.GONE);
			}
			// isDeleted marks a special group here: it shows the tag icon and selects the special_
			// preference keys below.
			if(notices.get(position).isDeleted()){
				noticeHolder.tagView.setVisibility(View.VISIBLE);
			}else{
				noticeHolder.tagView.setVisibility(View.GONE);
			}
			Logger.log("jdoe","settime0="+notices.get(position).getReceiveTime());
			// Times of 100000 or less are treated as absent and hide the time view. Real times are
			// in seconds, hence the multiplication by 1000 for Date.
			if(notices.get(position).getReceiveTime()<=100000){
				Logger.log("jdoe", "settime1");
				noticeHolder.timeView.setText("");
				noticeHolder.timeView.setVisibility(View.GONE);
			}
			else{
				Date now=new Date();
				SimpleDateFormat formatterFormat =
						new SimpleDateFormat(context.getString(R.string.date_format1));
				String currentDate = ""+formatterFormat.format(now);
				String groupDate = ""+formatterFormat.format(new Date(notices.get(position).getReceiveTime()*1000));
				// The date part is compared as formatted strings. Notices from another day show
				// that date; today's notices use secondFormat instead.
				if(!groupDate.equals(currentDate))
				{
					noticeHolder.timeView.setText(groupDate);
				}else
				{
					Logger.log("jdoe","settime2="+notices.get(position).getReceiveTime());
					noticeHolder.timeView.setText(DateFormatUtils
							.secondFormat(context, notices.get(position).getReceiveTime()));
				}
				noticeHolder.timeView.setVisibility(View.VISIBLE);
			}
			noticeHolder.groupNameView.setText(notices.get(position).getName());
			
			int counter = 0;
			int unSyncCounter = 0;
			
			SharedPreferences preferences  = Constants.mContext.getSharedPreferences("new_notice_count"
					+ Constants.account, Context.MODE_PRIVATE);
			
			if(notices.get(position).isDeleted()){
				counter = preferences.getInt("special_"
						+ notices.get(position).getSize(), 0);
				unSyncCounter = preferences.getInt("syn_unread_count_special_" + notices.get(position).getSize(),
						0);
			}
			else{
				counter = preferences.getInt(""
						+ notices.get(position).getSize(), 0);
				
				unSyncCounter = preferences.getInt("syn_unread_count_" + notices.get(position).getSize(),
						0);
			}
			// Pending unsynced counts are added to stored counts, for example 120 + 5 shows "99+".
			// INVISIBLE rather than GONE keeps the badge's space so the row layout does not shift.
			counter = counter + unSyncCounter;
			if (counter <= 0) {
				noticeHolder.unreadCountView.setVisibility(View.INVISIBLE);
			} else {
				noticeHolder.unreadCountView.setVisibility(View.VISIBLE);
				if (counter > 99) {
					noticeHolder.unreadCountView.setText("99+");
				} else {
					noticeHolder.unreadCountView.setText("" + counter);
				}

			}
		}catch(Exception e){
			
		}
		return convertView;
	}

	class ReceiveNoticeHolder {

		TextView groupNameView;
		TextView unreadCountView;
		TextView timeView;
		ImageView tagView;
		ImageView failedView;
	}

}
