/*
 * Lists candidate subtasks, each with a check image. The ticked ones are kept in a map keyed by
 * the subtask UUID as a string, so ticks survive scrolling and view recycling. Each tap on a row
 * toggles its entry, builds a new list from the map and passes it to the listener, then redraws
 * the list.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.support.ViewCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDependencyDialogAdapter extends BaseAdapter {

    List<SubTask> tasks = new ArrayList<>();
    Context context;
    OnSelectionChangedListener listener;

    /**
     * The key is getSubTaskUuid()+"". A null UUID therefore becomes the key "null", and subtasks
     * sharing a UUID share one entry.
     */
    Map<String,SubTask> selectedTasks = new HashMap<>();


    public AddDependencyDialogAdapter(List<SubTask> tasks, Context context, OnSelectionChangedListener listener)
    {
        this.tasks = tasks;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() 	{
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
    public View getView(int position,View convertView, ViewGroup parent) {
        if(null == convertView)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_dependency_dialog_adapter_item,null);
        }
        TextView tvGroupName = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_group_name);
        ImageView ivCheck = (ImageView) ViewCacheUtils.findViewCached(convertView,R.id.iv_check);

        SubTask task = tasks.get(position);
        tvGroupName.setText(task.getName());

        // The image is chosen from the map on every bind, because a recycled view still shows the
        // previous row's image.
        if(null != selectedTasks.get(task.getSubTaskUuid()+"")) {
            ivCheck.setImageResource(R.mipmap.iv_checked);
        } else {
            ivCheck.setImageResource(R.mipmap.iv_no_checked);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click re-reads the map rather than the bind-time state, so repeated taps
                // toggle correctly without a rebind in between.
                if(null != selectedTasks.get(task.getSubTaskUuid()+"")) {
                    ivCheck.setImageResource(R.mipmap.iv_no_checked);
                    selectedTasks.remove(task.getSubTaskUuid()+"");
                } else {
                    ivCheck.setImageResource(R.mipmap.iv_checked);
                    selectedTasks.put(task.getSubTaskUuid()+"",task);
                }
                // A fresh list is built on each click, so the listener never holds a view of the
                // map. Its order follows HashMap iteration, not the order of the rows.
                List<SubTask> tasks = new ArrayList<>();
                for (String key: selectedTasks.keySet()) {
                    tasks.add(selectedTasks.get(key));
                }
                // The listener is optional; with null, selection is still tracked in the map.
                if(listener != null) {
                    listener.onSelectionChanged(tasks);
                }
                // Rebinds every visible row from the map.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public interface OnSelectionChangedListener{
        void onSelectionChanged(List<SubTask> taskList);
    }
}
