/*
 * Shows the subtasks picked as dependencies. Each row has the subtask's name, an optional due
 * time, a status label and a clear button, and the clear button hands that row's SubTask to the
 * listener through onItemCleared. The adapter reads the caller's list by position and never
 * changes it, so removing an entry has to happen on the caller's side. Rows with a due time put
 * the status in the second label and rows without one put it in the first. hideStatus hides both
 * labels.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.support.ViewCacheUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddDependencyAdapter extends BaseAdapter
{
    List<SubTask> tasks = new ArrayList<>();
    Context context;
    OnDependencyActionListener listener;
    /**
     * Holds the row layout's original right padding, not a list position. -1 means it has not been
     * read yet. The first getView stores the padding of the first inflated row here, and every
     * later row reuses it.
     */
    int selectedPosition = -1;
    /**
     * When true, getView hides both status labels on every row, with or without a due time.
     */
    boolean hideStatus;

    public AddDependencyAdapter(List<SubTask> tasks, Context context,boolean hide,OnDependencyActionListener listener)
    {
        this.tasks = tasks;
        this.context = context;
        this.hideStatus = hide;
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
    public View getView(int position,View convertView,ViewGroup parent) {
        if(null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dependency_adapter_item,null);
        }
        TextView tvNameView = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_sub_task_name);
        TextView tvTime = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_due_time);
        TextView tvState1 = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_status_info1);
        TextView tvState2 = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_status_info2);
        View vTime =  ViewCacheUtils.findViewCached(convertView,R.id.due_time_view);

        //子任务对象
        SubTask task = tasks.get(position);
        tvNameView.setText(task.getName());

        TextView ivClear = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.iv_clear);
        LinearLayout layParent = (LinearLayout) ViewCacheUtils.findViewCached(convertView,R.id.lay_parent);

        ivClear.setVisibility(View.VISIBLE);
        // The padding is read only once, because each bind sets a negative right padding on the
        // row. Reading it from a recycled row would return that shifted value instead of the
        // original.
        if (selectedPosition == -1)
        {
            selectedPosition = layParent.getPaddingRight();
        }
        // The row takes a negative right padding equal in size to the original one, so its content
        // runs that far past the right edge. For example, an original padding of 60 px becomes
        // -60.
        layParent.setPadding(0, 0, -selectedPosition ,0);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // task is captured at bind time, and each rebind replaces this listener. A click
                // therefore always reports the subtask the row currently shows.
                listener.onItemCleared(task);
            }
        });

        // A due time of 0 or less counts as unset and takes the else branch. A positive value is
        // read as epoch milliseconds by Date.
        if (task.getDueTime() > 0){
            vTime.setVisibility(View.VISIBLE);
            Date date = new Date(task.getDueTime());
            // The pattern is the two format strings joined by a space. It is formatted with the
            // app's chosen locale rather than the device default.
            String dateType =context.getString(R.string.date_format1)+" "+context.getString(R.string.date_format3);
            SimpleDateFormat sdf = new SimpleDateFormat(dateType, AppLanguageUtils.getMyLocal());
            String str = sdf.format(date);
            tvTime.setText(context.getString(R.string.TaskDetailsAdapter_str5)+": "+str);
            tvState1.setVisibility(View.GONE);
            tvState2.setVisibility(View.VISIBLE);
            // Only an expire flag of 1 turns the time red; any other value uses the normal
            // description colour.
            if (task.getIsExpire() == 1){
                tvTime.setTextColor(context.getResources().getColor(R.color.red));
            }else{
                tvTime.setTextColor(context.getResources().getColor(R.color.new_description_info_color));
            }
            // State 0 shows str1 in red and 1 shows str2 in blue. Any other value, including
            // unexpected ones, falls through to str3 in green.
            if (task.getSubTaskState() == 0){
                tvState2.setText(R.string.TaskDetailsAdapter_str1);
                tvState2.setTextColor(context.getResources().getColor(R.color.red));
            } else if (task.getSubTaskState() == 1){
                tvState2.setText(R.string.TaskDetailsAdapter_str2);
                tvState2.setTextColor(context.getResources().getColor(R.color.blue));
            }else{
                tvState2.setText(R.string.TaskDetailsAdapter_str3);
                tvState2.setTextColor(context.getResources().getColor(R.color.green));
            }

            // This runs after the label text is set, so hiding overrides the visibility chosen
            // above while the text is still refreshed.
            if (hideStatus){
                tvState2.setVisibility(View.GONE);
                tvState1.setVisibility(View.GONE);
            }
        }
        else
        {
            // Without a due time the whole time block is hidden and the status moves to the first
            // label. The same 0/1/other mapping applies.
            vTime.setVisibility(View.GONE);
            tvState2.setVisibility(View.GONE);
            tvState1.setVisibility(View.VISIBLE);

            if (task.getSubTaskState() == 0){
                tvState1.setText(R.string.TaskDetailsAdapter_str1);
                tvState1.setTextColor(context.getResources().getColor(R.color.red));
            } else if (task.getSubTaskState() == 1){
                tvState1.setText(R.string.TaskDetailsAdapter_str2);
                tvState1.setTextColor(context.getResources().getColor(R.color.blue));
            }else{
                tvState1.setText(R.string.TaskDetailsAdapter_str3);
                tvState1.setTextColor(context.getResources().getColor(R.color.green));
            }

            if (hideStatus){
                tvState2.setVisibility(View.GONE);
                tvState1.setVisibility(View.GONE);
            }
        }

        return convertView;

    }

    /**
     * getView only ever calls onItemCleared.
     */
    public interface OnDependencyActionListener{
        void onItemSelected(SubTask template);
        void onItemCleared(SubTask template);
    }

    public interface OnDependenciesChangedListener{
        void onDependenciesChanged(List<SubTask> tasks);
    }


}
