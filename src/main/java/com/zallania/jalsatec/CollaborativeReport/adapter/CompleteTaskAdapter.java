/*
 * Binds a list of ReportDetail entries to rows that show the title, a prefixed sender name, the
 * creation time, a prefixed report-user name and the deadline. Both times use one formatter built
 * from two resource patterns in the app's chosen locale. Each getView call fills the labels first.
 * It then measures the two time labels at their natural width and caps each name label so that the
 * name and its time fit across the screen after padding. The context must be an Activity, because
 * the row code casts it to reach the display.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.support.ViewCacheUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logging.Logger;

public class CompleteTaskAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list by reference, so the caller's later
     * changes to that list appear after notifyDataSetChanged.
     */
    List<ReportDetail> tasks = new ArrayList<ReportDetail>();
    int splitLeft = 0;
    /**
     * Must be an Activity: getView casts it to read the display width.
     */
    Context context;

    public CompleteTaskAdapter(List<ReportDetail> tasks, Context context) {
        this.tasks = tasks;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        //设置任务Item
        if (view == null) {
            // Inflated without a parent, so the XML root's layout attributes are not applied; a
            // recycled convertView skips inflation and is simply refilled.
            view = LayoutInflater.from(context).inflate(R.layout.complete_task_adapter_item, null);
        }

        TextView tvTaskName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_task_name);
        TextView tvSenderName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_sender_name);
        TextView tvSendTime = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_send_time);
        TextView tvCloseSenderName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_close_sender_name);
        TextView tvCloseTime = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_close_time);

        ReportDetail task = tasks.get(position);
        tvTaskName.setText(task.getReportTitle());

        tvSenderName.setText(context.getString(R.string.CompleteTaskAdapter_str1) + " " + task.getReportName());

        // Creation time and deadline are taken as epoch milliseconds and passed straight to Date.
        Date updateTimeDate = new Date(task.getCreateTime());

        Date dueTimeDate = new Date(task.getDeadline());
        // The pattern is two resource strings joined by a space and uses the app's locale; this
        // one formatter serves both the creation and deadline labels.
        SimpleDateFormat dueTimeFormat = new SimpleDateFormat(context.getString(R.string.date_format1) + " " +
                context.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());

        tvSendTime.setText(dueTimeFormat.format(updateTimeDate));

        tvCloseSenderName.setText(context.getString(R.string.CompleteTaskAdapter_str2) + " " + task.getReportUserName());
        tvCloseTime.setText(dueTimeFormat.format(dueTimeDate));

        //当Themetime过长或者senderName过长时，需要重新设置他们的长度
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // An UNSPECIFIED spec lets the label report its natural width for the text just set, so
        // this measuring must come after setText.
        tvSendTime.measure(width, height);
        int startTimeMeasuredWidth = tvSendTime.getMeasuredWidth();

        int width2 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height2 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tvCloseTime.measure(width2, height2);
        int closeTimeMeasuredWidth = tvCloseTime.getMeasuredWidth();

        // Display.getWidth gives the whole display width in pixels, not the width of the list
        // itself.
        Display d = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay();
        int screenWidth = d.getWidth();
        // Four times the item padding dimension, in pixels, stands for the row's horizontal
        // padding.
        float item_padding = context.getResources().getDimension(R.dimen.item_bottom_padding) * 4;

        // Example: screen 1080, close-time width 300 and padding 4 × 12 = 48 give 1080 − 300 − 48
        // − 20 = 712 pixels for the closer's name; the cast drops any fraction.
        tvCloseSenderName.setMaxWidth((int) (screenWidth - closeTimeMeasuredWidth - item_padding - 20));
        tvSenderName.setMaxWidth((int) (screenWidth - startTimeMeasuredWidth - item_padding - 20));

        // Logs the three inputs of the width calculation together with the screen width.
        Logger.log("devuser", "startTimeMeasuredWidth=" + startTimeMeasuredWidth
                + "closeTimeMeasuredWidth=" + closeTimeMeasuredWidth + "item_padding="
                + item_padding + "screenWidth=" + screenWidth);

        return view;
    }
}
