/*
 * Binds ongoing check-ins into list rows showing name, sender, send time and a reported or
 * unreported state label. When the adapter was built with showReportInfo, each row also shows a
 * reported-member count. It holds the caller's list by reference and hands the clicked row's
 * entity to the listener given at construction.
 */
package com.zallania.jalsatec.checkin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.support.ViewCacheUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.CheckInEntity;

public class CheckInOngoingAdapter extends BaseAdapter {
    /**
     * Fixed at construction; decides for every row whether the count line gets text.
     */
    boolean showReportInfo ;
    List<CheckInEntity> items = new ArrayList<>();
    Context context;
    public interface OngoingItemListener{
        void onItemClick(CheckInEntity entity);
    }
    OngoingItemListener listener;
    public CheckInOngoingAdapter(boolean showReportInfo , List<CheckInEntity>items, Context context ,OngoingItemListener listener) {
        this.showReportInfo = showReportInfo;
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
        // Ids equal positions, not entity identities.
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
        TextView tvReportedInfo = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_reported_info);
        CheckInEntity entity = items.get(position);
        tvCheckinName.setText(entity.getCheckInName());
        tvSenderName.setText(entity.getSenderName());
        Date date = new Date(entity.getSendTime());
        // The formatter is rebuilt on every bind from date_format1 and date_format3 joined by a
        // space, using the app's locale. getSendTime is read as epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.date_format1)+" "+context.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
        tvSendTime.setText(format.format(date));
        // Only a report state of exactly 1 counts as reported; every other value, including 0,
        // gets the unreported text and colour.
        if(entity.getReportState()==1){
            tvStateInfo.setText(R.string.CheckInOngoingAdapter_str1);
            tvStateInfo.setTextColor(context.getResources().getColor(R.color.task_report_state_color));
        }else{
            tvStateInfo.setText(R.string.CheckInOngoingAdapter_str2);
            tvStateInfo.setTextColor(context.getResources().getColor(R.color.task_unreport_state_color));
        }
        if(showReportInfo){
            // The "[%1]" placeholder in the template is replaced with the count, so a count of 3
            // puts "3" in its place.
            tvReportedInfo.setText(context.getString(R.string.CheckInOngoingAdapter_str3).replace("[%1]",""+entity.getReportedCount()));
        }else{
            // Cleared rather than hidden so a recycled row never shows another check-in's count.
            // Visibility is left as the layout sets it.
            tvReportedInfo.setText("");
        }
        // Rebound each time so a recycled row reports the entity at its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(entity);
            }
        });
        return convertView;
    }
}
