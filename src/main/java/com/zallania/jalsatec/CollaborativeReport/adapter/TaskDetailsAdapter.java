/*
 * A list adapter that shows two lists, the subtasks in tasks and then the entries in history, as
 * one list of rows: positions below tasks.size() read from tasks, and later positions read from
 * history shifted by tasks.size(). Each row picks one of two layouts by the item's isExpanded
 * flag. Expanded items show their extra info, and other items show name, status, assignees, due
 * time and dependency count. updateHistory refills the history list in place and refreshes the
 * view, and taps on a detail row go to the OnTaskClickListener.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.support.ViewCacheUtils;
import logging.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskDetailsAdapter extends BaseAdapter {
    List<SubTask> tasks;
    /**
     * Held by reference, so updateHistory clears and refills the same list object the caller
     * passed to the constructor.
     */
    List<SubTask> history;
    Context context;
    OnTaskClickListener listener;

    public TaskDetailsAdapter(Context context, List<SubTask> tasks, List<SubTask> history, OnTaskClickListener listener) {
        this.context = context;
        this.tasks = tasks;
        this.history = history;
        this.listener = listener;
    }

    public void updateHistory(List<SubTask> list) {
        // The list argument must not be this same history object, or clear() empties it before
        // addAll and no history remains.
        history.clear();
        history.addAll(list);
        Logger.log("devuser", "updateHistory size=" + history.size() + " " + list.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are the two lists back to back, so 3 tasks and 2 history entries give 5 rows.
        return tasks.size() + history.size();
    }

    @Override
    public Object getItem(int i) {
        // Same as i < tasks.size(): with 3 tasks, i = 4 maps to history.get(1).
        if (i <= tasks.size() - 1) {
            return tasks.get(i);
        } else {
            return history.get(i - tasks.size());
        }
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        if (tasks != null)
            return i;
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 and 1), one per layout inflated in
        // getView.
        return 2;
    }

    /**
     * 获取当前填充的view类型
     * 相同的layout属于同一种类型，可以进行复用，不同的需要重新创建
     */
    @Override
    public int getItemViewType(int position) {
        SubTask subTask;
        if (position <= tasks.size() - 1) {
            subTask = tasks.get(position);
        } else {
            subTask = history.get(position - tasks.size());
        }
        boolean history = subTask.isExpanded();
        // Type 0 is the history layout and type 1 the detail layout, mirroring the isExpanded test
        // in getView so a recycled convertView always has the views that branch looks up.
        return history ? 0 : 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        SubTask task;
        if (position <= tasks.size() - 1) {
            task = tasks.get(position);
        } else {
            task = history.get(position - tasks.size());
        }
        if (task.isExpanded()) {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.task_history_adapter_item, null);
            TextView tvHistoryInfo = ViewCacheUtils.findViewCached(convertView, R.id.tv_history_info);
            TextView tvHistoryTag = ViewCacheUtils.findViewCached(convertView, R.id.tv_history_tag);

            // Hidden first because a recycled view may still show the tag from an earlier row.
            tvHistoryTag.setVisibility(View.GONE);
            tvHistoryInfo.setText(task.getExtraInfo());
            // True for positions 1 through tasks.size(), so with 3 tasks rows 1 to 3 qualify; in
            // the history part only its first row, position 3, gets the tag.
            if (position > 0 && (position - 1) <= tasks.size() - 1) {
                tvHistoryTag.setVisibility(View.VISIBLE);
            }
        } else {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.task_details_adapter_item, null);
            View subTaskView = ViewCacheUtils.findViewCached(convertView, R.id.subtask_view);
            TextView tvName = ViewCacheUtils.findViewCached(convertView, R.id.tv_task_name);
            TextView tvAssigneeInfo = ViewCacheUtils.findViewCached(convertView, R.id.tv_assignee_info);
            TextView tvDueTime = ViewCacheUtils.findViewCached(convertView, R.id.tv_due_time);
            TextView tvDependency = ViewCacheUtils.findViewCached(convertView, R.id.tv_dependency_info);
            View historyView = ViewCacheUtils.findViewCached(convertView, R.id.history_view);

            TextView tvStatus1 = ViewCacheUtils.findViewCached(convertView, R.id.tv_status_info1);
            TextView tvStatus2 = ViewCacheUtils.findViewCached(convertView, R.id.tv_status_info2);
            TextView tvStatus3 = ViewCacheUtils.findViewCached(convertView, R.id.tv_status_info3);
            // Reset all three status labels, since a recycled view may have one left visible; the
            // sections below pick which one shows.
            tvStatus1.setVisibility(View.GONE);
            tvStatus2.setVisibility(View.GONE);
            tvStatus3.setVisibility(View.GONE);

            tvName.setText(task.getName());
            // The history marker appears only on the last task row, and only when there is no
            // history.
            if (history.size() == 0 && position == tasks.size() - 1)
                historyView.setVisibility(View.VISIBLE);
            else
                historyView.setVisibility(View.GONE);

            // State 0 gives str1 in red, 1 gives str2 in blue, and any other value gives str3 in
            // green. All three labels get the same text, so whichever label is made visible later
            // shows it.
            if (task.getSubTaskState() == 0) {
                tvStatus1.setText(R.string.TaskDetailsAdapter_str1);
                tvStatus2.setText(R.string.TaskDetailsAdapter_str1);
                tvStatus3.setText(R.string.TaskDetailsAdapter_str1);
                tvStatus1.setTextColor(context.getResources().getColor(R.color.red));
                tvStatus2.setTextColor(context.getResources().getColor(R.color.red));
                tvStatus3.setTextColor(context.getResources().getColor(R.color.red));
                } else if (task.getSubTaskState() == 1) {
                tvStatus1.setText(R.string.TaskDetailsAdapter_str2);
                tvStatus2.setText(R.string.TaskDetailsAdapter_str2);
                tvStatus3.setText(R.string.TaskDetailsAdapter_str2);
                tvStatus1.setTextColor(context.getResources().getColor(R.color.blue));
                tvStatus2.setTextColor(context.getResources().getColor(R.color.blue));
                tvStatus3.setTextColor(context.getResources().getColor(R.color.blue));
                } else {
                tvStatus1.setText(R.string.TaskDetailsAdapter_str3);
                tvStatus2.setText(R.string.TaskDetailsAdapter_str3);
                tvStatus3.setText(R.string.TaskDetailsAdapter_str3);

                tvStatus1.setTextColor(context.getResources().getColor(R.color.green));
                tvStatus2.setTextColor(context.getResources().getColor(R.color.green));
                tvStatus3.setTextColor(context.getResources().getColor(R.color.green));
                }

                // 参与人
                if (task.getAssignedUsers().size() > 0) {
                    List<SchoolContact> users = task.getAssignedUsers();
                    String userTag = "";
                    // Names are joined with ", ". The loop stops once the text passes 250
                    // characters, but the name that crossed the limit is kept, so the text can
                    // exceed 250.
                    for (int i = 0; i < users.size(); i++) {
                        if (i == 0) {
                        userTag = users.get(i).getDisplayName();
                    } else {
                        userTag = userTag + ", " + users.get(i).getDisplayName();
                    }
                    if (userTag.length() > 250) {
                        break;
                    }
                }
                tvAssigneeInfo.setVisibility(View.VISIBLE);
                tvAssigneeInfo.setText(context.getString(R.string.TaskDetailsAdapter_str4) + ": " + userTag);
                // The assignee count in parentheses appears only for two or more users. Either
                // branch replaces the text set just above.
                if (task.getAssignedUsers().size() > 1) {
                    tvAssigneeInfo.setText(context.getString(R.string.TaskDetailsAdapter_str4) + " " +"(" + task.getAssignedUsers().size() + ")" + ": " + userTag);
                    } else {
                        tvAssigneeInfo.setText(context.getString(R.string.TaskDetailsAdapter_str4) + ": " + userTag);
                    }
                // Each later section that applies (due time, then dependencies) hides this label
                // and shows another slot, so the last one that applies decides. With no assignees,
                // due time or dependencies, all three stay hidden.
                tvStatus1.setVisibility(View.VISIBLE);
                tvStatus2.setVisibility(View.GONE);
                tvStatus3.setVisibility(View.GONE);
                } else {
                tvAssigneeInfo.setVisibility(View.GONE);
                }

                // 到期时间
                if (task.getDueTime() != 0) {
                tvStatus1.setVisibility(View.GONE);
                tvStatus2.setVisibility(View.VISIBLE);
                tvStatus3.setVisibility(View.GONE);

                tvDueTime.setVisibility(View.VISIBLE);
                // The pattern joins two format resources with a space, and is formatted in the
                // locale from AppLanguageUtils.
                String dateformat = this.context.getString(R.string.date_format1) + " " + this.context.getString(R.string.date_format4);
                DateFormat format = new SimpleDateFormat(dateformat, AppLanguageUtils.getMyLocal());
                tvDueTime.setText(context.getString(R.string.TaskDetailsAdapter_str5) + ": " + format.format(new Date(task.getDueTime())));

                // An expiry flag of 1 shows the due time in red. Any other value uses the normal
                // description colour.
                if (task.getIsExpire() == 1) {
                    tvDueTime.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        tvDueTime.setTextColor(context.getResources().getColor(R.color.new_description_info_color));
                    }
                } else {
                tvDueTime.setVisibility(View.GONE);
                }

                // 前序依赖项
                if(task.getDependencyNum() > 0) {
                    tvStatus1.setVisibility(View.GONE);
                    tvStatus2.setVisibility(View.GONE);
                    tvStatus3.setVisibility(View.VISIBLE);
                    tvDependency.setVisibility(View.VISIBLE);
                    tvDependency.setText(context.getString(R.string.TaskDetailsAdapter_str6) + ": " + task.getDependencyNum());
                } else {
                    tvDependency.setVisibility(View.GONE);
                }
                // The click listener is set again on every bind, so a recycled view reports the
                // task of its current position, captured in task.
                subTaskView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onTaskClick(task);
                    }
                });
        }
        return convertView;
    }

    /**
     * Callback the owner supplies to react when a detail row's subtask area is tapped.
     */
    public interface OnTaskClickListener {
        void onTaskClick(SubTask task);
    }
}
