package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

/**
 * A subtask's assignees, one name per row. The list is kept by reference; changes to it show
 * after notifyDataSetChanged().
 */
public class AssigneeAdapter extends BaseAdapter {
    Context context;
    List<SchoolContact> assignees;

    public AssigneeAdapter(Context context, List<SchoolContact> assignees) {
        this.context = context;
        this.assignees = assignees;
    }

    @Override
    public int getCount() {
        return assignees.size();
    }

    @Override
    public Object getItem(int position) {
        return assignees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.create_or_edit_task_adapter_item, null);
        }
        TextView tvName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_sub_task_name);
        tvName.setText(assignees.get(position).getDisplayName());
        return view;
    }
}
