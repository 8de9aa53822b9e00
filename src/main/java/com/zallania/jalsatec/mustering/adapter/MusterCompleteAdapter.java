/*
 * Backs the list of finished musters. Each row shows a summary's name, its status text and two
 * formatted times. A tap hands that summary to the OnCompleteClickListener given at construction.
 * The list passed in is kept by reference, so changes the caller makes show after
 * notifyDataSetChanged.
 */
package com.zallania.jalsatec.mustering.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.support.ViewCacheUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MusterCompleteAdapter extends BaseAdapter {

    List<MusterSummary> items=new ArrayList<>();
    OnCompleteClickListener listener;

    Context context;

    public MusterCompleteAdapter(List<MusterSummary> items, Context context, OnCompleteClickListener listener){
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A row is inflated only when there is no recycled view; a recycled view is rebound by the
        // same steps below.
        if(itemView == null){
            itemView = LayoutInflater.from(context).inflate(R.layout.muster_complete_adapter_item, null);
        }

        TextView tv_check_name = (TextView) ViewCacheUtils.findViewCached(itemView, R.id.tv_checkin_name);
        TextView tv_sender_name = (TextView) ViewCacheUtils.findViewCached(itemView, R.id.tv_sender_name);
        TextView tv_send_time = (TextView) ViewCacheUtils.findViewCached(itemView, R.id.tv_send_time);

        View right_view=ViewCacheUtils.findViewCached(itemView,R.id.right_view);
        // Made visible on every bind, so recycled rows also show it.
        right_view.setVisibility(View.VISIBLE);

        final MusterSummary cicn = items.get(position);
        tv_check_name.setText(cicn.getName());
        tv_sender_name.setText(cicn.getStatusText());

        Date dstart=new Date(cicn.getFinishTime());

        // The pattern joins two string resources with a space and takes its locale from
        // AppLanguageUtils.
        DateFormat format1_1 =new SimpleDateFormat(context.getString(R.string.date_format1)+" "+context.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
        String start = format1_1.format(dstart);

        Date dstop=new Date(cicn.getStartTime());
        String stop = format1_1.format(dstop);

        // The text puts the finish time first and the start time second, joined by " - ".
        tv_send_time.setText(start+" - "+stop);

        // A new listener on each bind captures the current summary, so a recycled row never
        // reports the item it showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEntryClicked(cicn);
            }
        });

        return itemView;
    }

    public interface OnCompleteClickListener{
        void onEntryClicked(MusterSummary muster);
    }
}
