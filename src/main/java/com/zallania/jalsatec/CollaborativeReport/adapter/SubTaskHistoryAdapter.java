package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

/**
 * A subtask's history, one line per operation ("description, time"). The list is kept by
 * reference; changes to it show after notifyDataSetChanged().
 */
public class SubTaskHistoryAdapter extends BaseAdapter {
    List<String> history;
    Context context;

    public SubTaskHistoryAdapter(List<String> history, Context context) {
        this.history = history;
        this.context = context;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.task_history_adapter_item, null);
        }
        TextView tvHistoryInfo = ViewCacheUtils.findViewCached(convertView, R.id.tv_history_info);
        TextView tvHistoryTag = ViewCacheUtils.findViewCached(convertView, R.id.tv_history_tag);
        tvHistoryTag.setVisibility(View.GONE);
        tvHistoryInfo.setText(history.get(position));
        return convertView;
    }
}
