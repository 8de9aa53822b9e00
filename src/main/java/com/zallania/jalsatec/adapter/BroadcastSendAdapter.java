package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.jalsatec.entity.GroupEntity;

import java.util.List;

/** One row per group an alert is about to be sent to, by group name; the channel is the alert's own. */
public class BroadcastSendAdapter extends BaseAdapter {
    private final Context context;
    private final List<GroupEntity> groups;

    public BroadcastSendAdapter(Context context, List<GroupEntity> groups, byte channel) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).getGroupId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(groups.get(position).getNoticeGroupName());
        return convertView;
    }
}
