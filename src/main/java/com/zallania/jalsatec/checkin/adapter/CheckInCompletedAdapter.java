/*
 * Binds finished check-ins into list rows, using the same row layout as the ongoing list but
 * hiding its report widgets and showing a start-to-end time range. The caller's list is held by
 * reference, so getCount and getView read whatever it holds at call time, and the caller must call
 * notifyDataSetChanged after changing it. Each row click passes that row's entity to the listener
 * given at construction.
 */
package com.zallania.jalsatec.checkin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.support.ViewCacheUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.CheckInEntity;

public class CheckInCompletedAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's own list, not a copy.
     */
    List<CheckInEntity> items = new ArrayList<>();
    Context context;
    public interface CompletedItemListener{
        void onItemClick(CheckInEntity entity);
    }
    CompletedItemListener listener;
    public CheckInCompletedAdapter(List<CheckInEntity>items, Context context ,CompletedItemListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot and not the entity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.my_ongoing_checkin_list_adapter_item,null);
        }
        TextView tvCheckinName = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_checkin_name);
        TextView tvSenderName = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_sender_name);
        TextView tvSendTime = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_send_time);
        TextView tvStateInfo  = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_state_info);
        View rightView = ViewCacheUtils.findViewCached(convertView,R.id.right_view);
        LinearLayout layOngoingReportInfo = (LinearLayout) ViewCacheUtils.findViewCached(convertView,R.id.lay_check_in_ongoing_report_info);
        // Visibility is reset on every bind because a recycled convertView may come from any row:
        // the right-side view stays and the state, report-info and reported-count widgets are
        // dropped.
        rightView.setVisibility(View.VISIBLE);
        layOngoingReportInfo.setVisibility(View.GONE);
        tvStateInfo.setVisibility(View.GONE);
        TextView tvReportedInfo = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_reported_info);
        tvReportedInfo.setVisibility(View.GONE);
        CheckInEntity entity = items.get(position);
        tvCheckinName.setText(entity.getCheckInName());
        tvSenderName.setText(entity.getSenderName());
        // Send and end times are epoch milliseconds. Both go through one formatter whose pattern
        // joins date_format1 and date_format3 with a space, in the app's chosen locale, giving
        // text of the form "<start> - <end>".
        Date date = new Date(entity.getSendTime());
        String dateFormatStr = context.getString(R.string.date_format1)+" "+context.getString(R.string.date_format3);
        DateFormat format = new SimpleDateFormat(dateFormatStr,AppLanguageUtils.getMyLocal());
        String displayStr = format.format(date);
        Date end = new Date(entity.getEndTime());
        String endStr = format.format(end);
        displayStr += (" - "+endStr);
        tvSendTime.setText(displayStr);
        // A new listener is set on each bind so a recycled row always reports the entity now at
        // its position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(entity);
            }
        });
        return convertView;
    }
}
