/*
 * Shows an array of status labels as rows, each with a colored dot chosen only by position: red
 * for the first, blue for the second, green for the third and none after that. A null array gives
 * an empty list.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.support.ViewCacheUtils;

public class SubTaskStatusAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    String[] statuses;

    public SubTaskStatusAdapter(Context context, String[] statuses) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.statuses = statuses;
    }

    @Override
    public int getCount() {
        return statuses != null ? statuses.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // When statuses is non-null, the position must be below its length.
        return statuses != null ? statuses[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return statuses != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.subtask_set_status_adapter_item, null);
        }

        // The list view asks only for positions below getCount, which is 0 when statuses is null,
        // so here the array is non-null.
        String status = statuses[position];
        TextView tvFilterName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_filter_name);
        tvFilterName.setText(status);

        View viewStatusIcon = ViewCacheUtils.findViewCached(view, R.id.view_status_icon);

        if (position == 0) {
            viewStatusIcon.setBackgroundResource(R.drawable.red_point_icon);
        } else if (position == 1) {
            viewStatusIcon.setBackgroundResource(R.drawable.blue_point_icon);
        } else if (position == 2) {
            viewStatusIcon.setBackgroundResource(R.drawable.green_point_icon);
        } else {
            // Resource id 0 clears the background, so a recycled row that showed a dot loses it.
            viewStatusIcon.setBackgroundResource(0);
        }

        return view;
    }
}
