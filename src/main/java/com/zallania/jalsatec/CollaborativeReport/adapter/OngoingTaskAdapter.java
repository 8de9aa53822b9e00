/*
 * Binds ReportDetail entries to rows that show the title, the raw report name, the formatted
 * creation time and an optional submit-time line. The submit line is shown only when the submit
 * time is nonzero, and it turns red when the task state is 1. After filling the labels, the code
 * measures the send-time label. It then caps the sender-name label to the screen width minus that
 * label, the padding and 20 pixels. The context must be an Activity for the display lookup.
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

public class OngoingTaskAdapter extends BaseAdapter {

    List<ReportDetail> tasks = new ArrayList<ReportDetail>();
    Context context;

    public OngoingTaskAdapter(List<ReportDetail> tasks, Context context) {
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
            view = LayoutInflater.from(context).inflate(R.layout.ongoing_task_adapter_item, null);
        }

        TextView tvTaskName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_task_name);
        TextView tvSenderName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_sender_name);
        TextView tvSendTime = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_send_time);
        TextView tvDueTime = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_due_time);

        ReportDetail task = tasks.get(position);
        tvTaskName.setText(task.getReportTitle());

        tvSenderName.setText(task.getReportName());

        Date updateTimeDate = new Date(task.getCreateTime());

        // The pattern is two resource strings joined by a space and uses the app's locale; it
        // formats both the creation time and the submit time.
        SimpleDateFormat dueTimeFormat = new SimpleDateFormat(context.getString(R.string.date_format1) + " " +
                context.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());

        tvSendTime.setText(dueTimeFormat.format(updateTimeDate));

        // A submit time of 0 counts as absent and hides the line. Both branches set visibility, so
        // a recycled row never keeps the previous item's state.
        if (task.getSubmitTime() != 0) {
            tvDueTime.setVisibility(View.VISIBLE);
            Date dueTimeDate = new Date(task.getSubmitTime());
            tvDueTime.setText(context.getString(R.string.TaskDetailsAdapter_str5) + ": " + dueTimeFormat.format(dueTimeDate));
            // Task state 1 is shown in red and any other value in the info color; the color is
            // reset on every bind because rows are recycled.
            if (task.getTaskState() == 1) {
                tvDueTime.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                tvDueTime.setTextColor(context.getResources().getColor(R.color.new_description_info_color));
            }
        } else {
            tvDueTime.setVisibility(View.GONE);
            tvDueTime.setText(dueTimeFormat.format(new Date(task.getSubmitTime())));
        }

        //当Themetime过长或者senderName过长时，需要重新设置他们的长度
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // The send-time label is measured with UNSPECIFIED specs after its text is set, so it
        // reports its natural width for the current time string.
        tvSendTime.measure(width, height);
        int measuredWidth = tvSendTime.getMeasuredWidth();

        Display d = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay();
        int screenWidth = d.getWidth();
        float item_padding = context.getResources().getDimension(R.dimen.item_bottom_padding) * 4;
        // Example: screen 720, send-time width 250 and padding 4 × 8 = 32 give 720 − 250 − 32 − 20
        // = 418 pixels for the sender name.
        tvSenderName.setMaxWidth((int) (screenWidth - measuredWidth - item_padding - 20));

        return view;
    }
}
