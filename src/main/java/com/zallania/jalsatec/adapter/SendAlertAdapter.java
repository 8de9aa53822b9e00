/*
 * Shows a list of alerts as single-choice rows, each with a title, a sound or group label and a
 * radio icon. The current choice lives in the static SendAlertActivity.fastAlert, which the
 * adapter and that activity share. Tapping a row sets or clears that choice, redraws the list and,
 * if the activity's static handler is set, sends it message 2. Titles that have an entry in
 * MainActivity's fastAlertMap or trackedFastAlertMap, looked up by trimmed lower-case title, get a
 * red suffix. Recycled rows reuse their child views through a holder stored as the view's tag.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;
import com.zallania.jalsatec.entity.Alert;

import java.util.List;

import logging.Logger;

public class SendAlertAdapter extends BaseAdapter {
	Context context;
	/**
	 * Kept by reference as passed in; getCount and getView read it directly, so the caller's
	 * changes show after notifyDataSetChanged.
	 */
	List<Alert> alerts;

	public SendAlertAdapter(Context context, List<Alert> alerts) {
		this.context = context;
		this.alerts = alerts;
	}

	@Override
	public int getCount() {
		return alerts.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows never go through getItem or getItemId; getView reads alerts by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.send_alert_adapter_item, null);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_alert);
			holder.alertType = (TextView) convertView.findViewById(R.id.tv_alert_type);
			holder.soundType = (TextView) convertView.findViewById(R.id.tv_sound_type);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.lay_adapter_item);

			// The holder rides on the view so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is logged and the row is cleared, so it never keeps what it
		// showed before.
		try {
			final Alert alert = alerts.get(position);
			String soundType = alert.getExtra();
			// The plain title is set first so a reused row drops any suffix it showed for another
			// alert.
			holder.alertType.setText(alert.getTitle());
			if(MainActivity.fastAlertMap.get(alert.getTitle().trim().toLowerCase())!=null){
				String str = alert.getTitle() + "<font color=\"#EB2123\"> " + context.getString(R.string.fast_alert_str8) + "</font>";
				holder.alertType.setText(Html.fromHtml(str));
			}else{
				// Checked only when fastAlertMap has no entry, so a title in both maps gets just
				// the fast_alert_str8 suffix.
				if(MainActivity.trackedFastAlertMap.get(alert.getTitle().trim().toLowerCase())!=null) {
					String str = alert.getTitle() + "<font color=\"#EB2123\"> " + context.getString(R.string.fast_alert_str18) + "</font>";
					holder.alertType.setText(Html.fromHtml(str));
				}
			}
			holder.soundType.setVisibility(View.VISIBLE);
			holder.checkIcon.setVisibility(View.VISIBLE);
			try {
				// The extra must parse as an index into the sound-name array: extra "2" gives
				// notice_str197, a space and the third name. A non-number or an out-of-range index
				// throws and falls back to notice_str177. A locked alert shows its group name
				// instead, but it still needs a parseable extra, because the parse runs first.
				int soundIndex = Integer.parseInt(soundType);
				String[] soundNamesArray = context.getResources().getStringArray(R.array.get_sound_name_by_sound_type);
				if(alert.isLocked()){
					soundType=context.getString(R.string.notice_str197)+" "+alert.getGroupName();
				}else{
					soundType = context.getString(R.string.notice_str197) + " " + soundNamesArray[soundIndex];
				}
			} catch (Exception e) {
				Logger.log("jsmith","error="+e.toString()+"soundType="+soundType+";");
				soundType = context.getString(R.string.notice_str177);
			}
			holder.soundType.setText(soundType);
			// Selection is matched by title, ignoring case and surrounding spaces, so every row
			// with the same title shows as checked.
			if (SendAlertActivity.fastAlert != null && alert.getTitle().toLowerCase().trim().equals(SendAlertActivity.fastAlert.getTitle().toLowerCase().trim())) {
				holder.checkIcon.setImageResource(R.mipmap.radio_btn_check);
			} else {
				holder.checkIcon.setImageResource(R.mipmap.radio_btn_no_check);
			}
			// A new listener on each bind replaces the one left from the row's previous position
			// and captures this row's alert.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected alert clears the selection; otherwise a copy of this alert becomes the selection
					if (SendAlertActivity.fastAlert != null && SendAlertActivity.fastAlert.getTitle().toLowerCase().trim().equals(alert.getTitle().toLowerCase().trim())) {
						SendAlertActivity.fastAlert = null;
					} else {
						// A fresh Alert gets the fields copied one by one, so the selection is a
						// separate object, not the list entry.
						SendAlertActivity.fastAlert = new Alert();
						SendAlertActivity.fastAlert.setReason(alert.getTitle());
						SendAlertActivity.fastAlert.setExtra(alert.getExtra());
						SendAlertActivity.fastAlert.setDelay(alert.getDelay());
						SendAlertActivity.fastAlert.setRepeatCount(alert.getRepeatCount());
						SendAlertActivity.fastAlert.setReference(alert.getReference());
						SendAlertActivity.fastAlert.setAreaName(alert.getAreaName());
						SendAlertActivity.fastAlert.setDistance(alert.getDistance());
						SendAlertActivity.fastAlert.setNote(alert.getNote());
						SendAlertActivity.fastAlert.setMaxRetry(alert.getMaxRetry());
						SendAlertActivity.fastAlert.setStartIndex(alert.getStartIndex());
						SendAlertActivity.fastAlert.setLocationType(alert.getLocationType());
						SendAlertActivity.fastAlert.setLatitude(alert.getLatitude());
						SendAlertActivity.fastAlert.setLongitude(alert.getLongitude());
						SendAlertActivity.fastAlert.setStateCode(alert.getStateCode());
						Logger.log("smith", "getAlert_location_type=" + alert.getLocationType());
					}
					// Redrawing moves the checked icon to the new selection.
					notifyDataSetChanged();
					Handler handler = SendAlertActivity.handler;
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
				}
			});
		} catch (Exception e) {
			Logger.log("SendAlertAdapter", "bind error=" + e.toString() + ";");
			holder.alertType.setText("");
			holder.soundType.setText("");
			holder.checkIcon.setImageResource(R.mipmap.radio_btn_no_check);
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView checkIcon;
		TextView alertType;
		TextView soundType;
		RelativeLayout itemLayout;
	}
}
