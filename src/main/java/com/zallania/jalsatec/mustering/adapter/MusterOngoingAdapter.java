/*
 * Lists musters still in progress. Each row shows the summary's name, status text and finish time,
 * then a reported or not-reported state line. For some group settings it also shows a count of
 * reported members. The reported data is read from local storage through MusterUsersDao for each
 * row on every bind. Taps go to the OnOngoingClickListener passed in.
 */
package com.zallania.jalsatec.mustering.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.support.ViewCacheUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MusterOngoingAdapter extends BaseAdapter {

    List<MusterSummary> items=new ArrayList<>();
    OnOngoingClickListener listener;

    Context context;

    /**
     * When false, the reported-count line stays empty whatever the current group is.
     */
    boolean showReport;

    public MusterOngoingAdapter(boolean showReport, List<MusterSummary> items, Context context, OnOngoingClickListener listener){
        this.showReport = showReport;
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
        if(itemView == null){
            itemView = LayoutInflater.from(context).inflate(R.layout.ongoing_muster_list_adapter_item, null);
        }

        TextView tv_check_name = (TextView) ViewCacheUtils.findViewCached(itemView, R.id.tv_muster_name);
        TextView tv_sender_name = (TextView) ViewCacheUtils.findViewCached(itemView, R.id.tv_sender_name);
        TextView tv_send_time = (TextView) ViewCacheUtils.findViewCached(itemView, R.id.tv_send_time);

        TextView tv_state_info = (TextView) ViewCacheUtils.findViewCached(itemView, R.id.tv_state_info);
        TextView tv_reported_info = (TextView) ViewCacheUtils.findViewCached(itemView, R.id.tv_reported_info);

        final MusterSummary cicn = items.get(position);
        tv_check_name.setText(cicn.getName());
        tv_sender_name.setText(cicn.getStatusText());

        Date dstart=new Date(cicn.getFinishTime());

        // The pattern joins two string resources with a space and uses the locale AppLanguageUtils
        // supplies; only the finish time is shown.
        SimpleDateFormat format1_1 = new SimpleDateFormat(context.getString(R.string.date_format1)+" "+context.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
        String start = format1_1.format(dstart);

        tv_send_time.setText(start);

        // A new MusterUsersDao is created on every bind, and both lookups are keyed by the
        // summary's end time.
        MusterUsersDao locationSnapshot=new MusterUsersDao();
        long reportedNum=locationSnapshot.getReportedCount(cicn.getEndTime());
        MusterUser musterUserHasReported=locationSnapshot.getReportedMember(cicn.getEndTime(),cicn);

        // fall back to the summary's own count when nothing is stored locally
        if(reportedNum==0) {
            reportedNum=cicn.getPendingCount();
        }

        // The first state string, in the color resource, appears when a stored report exists for
        // this summary or its expire time is positive. Otherwise the second string appears in red.
        if(musterUserHasReported != null || cicn.getExpireTime() > 0){

            tv_state_info.setText(R.string.CheckInOngoingAdapter_str1);
            tv_state_info.setTextColor(context.getResources().getColor(R.color.task_report_state_color));
        }else{
            tv_state_info.setText(R.string.CheckInOngoingAdapter_str2);
            tv_state_info.setTextColor(Color.parseColor("#FF2424"));
        }

        // The count line needs showReport and a current group in ChatActivity whose sort index or
        // revision is 1. Any other case sets empty text, which also blanks a recycled row.
        if(showReport && ChatActivity.currentGroup2 != null && (ChatActivity.currentGroup2.getSortIndex() == 1 || ChatActivity.currentGroup2.getRevision()==1)) {
            // The string resource holds a [%1] placeholder that is replaced by the count; for
            // example, a count of 3 puts "3" in its place.
            String reportStr = context.getString(R.string.CheckInOngoingAdapter_str3).replace("[%1]",reportedNum + "");
            tv_reported_info.setText(reportStr);
        }else{
            tv_reported_info.setText("");
        }

        // The listener is replaced on every bind, so a tap reports the summary this row now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEntryClicked(cicn);
            }
        });
        return itemView;
    }

    public interface OnOngoingClickListener{
        void onEntryClicked(MusterSummary muster);
    }
}
