/*
 * Lists Assignee entries as rows that show only each assignee's name. Each row is reused from
 * convertView when one is given, then refilled from the list entry at its position.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.Assignee;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class CreateOrEditTaskAdapter2 extends BaseAdapter {
    Context context;
    List<Assignee> subTasks;
    int selectedIndex = -1;


    public CreateOrEditTaskAdapter2(Context context, List<Assignee> subTasks) {
        this.context = context;
        // Kept by reference, so the caller's later edits to the list appear after
        // notifyDataSetChanged.
        this.subTasks = subTasks;
    }

    @Override
    public int getCount() {
        return subTasks.size();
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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.create_or_edit_task_adapter_item, null);
        }
        // The list view asks only for positions below getCount, so this index is within subTasks.
        final Assignee subTask = subTasks.get(position);
        TextView tvSubTaskName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_sub_task_name);

        tvSubTaskName.setText(subTask.getName());

        return view;
    }
}
