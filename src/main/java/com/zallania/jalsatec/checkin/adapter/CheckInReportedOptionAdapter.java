/*
 * Renders a list of check-in options where each row is either a check-in summary or a single
 * option with its selection count. The summary shows the subject, the sender and the start time,
 * and once the check-in has ended it also shows end info and a start–end time range. An option row
 * shows its name, its count, and an arrow only when the count is above zero. Rows are recycled, so
 * both branches of getView reset the two layouts and the title before filling them.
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
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

import model.CheckInOption;

/**
 * Each row is either a check-in summary (isHeader) or an option showing how many members
 * chose it.
 */
public class CheckInReportedOptionAdapter extends BaseAdapter {
    Context context;
    List<CheckInOption> options;

    /**
     * The list is kept by reference, not copied, and getCount and getView read it directly on
     * every call. Later changes to the caller's list therefore appear on the next redraw.
     */
    public CheckInReportedOptionAdapter(List<CheckInOption> options, Context context) {
        this.options = options;
        this.context = context;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    /**
     * Every position returns null and id 0, so callers must index the options list themselves
     * rather than use the adapter's items.
     */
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
        // A recycled row may still hold the other row kind's visibility state, which is why each
        // branch below sets the visibility of the views it depends on.
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.check_in_reported_option_item, null);
        }
        CheckInOption option = options.get(position);
        TextView tv_report_tab_check_in_title = (TextView) ViewCacheUtils.findViewCached(v, R.id.reported_tab_tv_check_in_title);
        TextView tv_check_in_option_name = (TextView) ViewCacheUtils.findViewCached(v, R.id.tv_check_in_option_name);
        TextView tv_selected_count = (TextView) ViewCacheUtils.findViewCached(v, R.id.tv_selected_count);
        View option_layout = (LinearLayout) ViewCacheUtils.findViewCached(v, R.id.check_in_option_lay);
        View option_layout2 = (LinearLayout) ViewCacheUtils.findViewCached(v, R.id.lay_check_in_info);
        TextView sender = (TextView) ViewCacheUtils.findViewCached(v, R.id.tv_sender);
        TextView end_info = (TextView) ViewCacheUtils.findViewCached(v, R.id.tv_end_info);
        TextView time = (TextView) ViewCacheUtils.findViewCached(v, R.id.tv_time);
        View right_arrow_view = ViewCacheUtils.findViewCached(v, R.id.check_in_right_arrow_view);
        if (option.isHeader()) {
            option_layout2.setVisibility((View.VISIBLE));
            option_layout.setVisibility(View.GONE);
            tv_report_tab_check_in_title.setVisibility(View.VISIBLE);
            tv_report_tab_check_in_title.setText(option.getSubject());
            sender.setText(context.getResources().getString(R.string.CheckIn_str7) + " " + option.getSender());
            time.setText(DateFormatUtils.timeMillisFormat(context, option.getStartTime()));
            // end_info is hidden first so a reused row from an ended check-in does not keep it.
            // When the check-in has ended, the plain start time is overwritten with a "start -
            // end" range built from the same formatter.
            end_info.setVisibility(View.GONE);
            if (option.isEnded()) {
                end_info.setVisibility(View.VISIBLE);
                end_info.setText(context.getResources().getString(R.string.CheckIn_str22) + " " + option.getEndInfo());
                time.setText(DateFormatUtils.timeMillisFormat(context, option.getStartTime()) + " - " + DateFormatUtils.timeMillisFormat(context, option.getEndTime()));
            }
        } else {
            // Option rows hide every header part, including end_info, so that a header row
            // recycled into an option row shows none of its summary.
            end_info.setVisibility(View.GONE);
            option_layout2.setVisibility(View.GONE);
            option_layout.setVisibility(View.VISIBLE);
            tv_report_tab_check_in_title.setVisibility(View.GONE);
            tv_check_in_option_name.setText(option.getOptionName());
            tv_selected_count.setText("" + option.getSelectedCount());
            // INVISIBLE keeps the arrow's space, so rows with zero selections stay aligned with
            // the others. For example, a count of 3 shows the arrow and a count of 0 hides it but
            // leaves the gap.
            if (option.getSelectedCount() > 0) {
                right_arrow_view.setVisibility(View.VISIBLE);
            } else {
                right_arrow_view.setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }
}
