/*
 * Binds SubTask entries into rows that show the parent task name as a header, the sub-task name,
 * an optional due time and a colored state label. The header appears only on the first row of each
 * run of equal task ids. Grouping comes from comparing each item's task id with its neighbours, so
 * the list order decides where headers and full-width separators appear. Long-pressing a header
 * opens a dialog with the full task name. When a due time is present, the state goes in the label
 * beside it. Otherwise the state goes in a second label and the due-time row is hidden.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logging.Logger;

public class ToDoListAdapter extends BaseAdapter{
    /**
     * The constructor replaces this with the caller's list by reference, so edits by the caller
     * appear after notifyDataSetChanged.
     */
    List<SubTask> items = new ArrayList<SubTask>();
    Context context;
    int splitLeft = 0;

    public ToDoListAdapter(List<SubTask> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
       return items.size();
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
            view = LayoutInflater.from(context).inflate(R.layout.to_do_list_adapter_item, null);
        }

        LinearLayout task_name_lay = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.task_name_lay);

        TextView tvTaskName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_task_name);
        TextView tvSubTaskName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_sub_task_name);
        TextView tvDueTime = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_due_time);
        TextView tvSubTaskState = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_sub_task_state);
        TextView tvSubTaskState2 = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_sub_task_state2);

        View split_view = ViewCacheUtils.findViewCached(view, R.id.split_view);
        final SubTask subTask = items.get(position);

        LinearLayout due_time_view = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.due_time_view);

        // Stored only while still 0, so a split view whose left is 0 is read again on the next
        // bind.
        if (splitLeft == 0) {
            splitLeft = split_view.getLeft();
        }
        // Separator height in pixels, rounded up: 1.5 gives 2, and any positive dimension gives at
        // least 1.
        float splitLineDp = context.getResources().getDimension(R.dimen.split_line_width);
        int splitLineWidth = (int) Math.ceil(splitLineDp);

        // A new LayoutParams object is made on every bind and replaces whatever the split view
        // had, including params left over from a recycled row.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, splitLineWidth);

        // If the next item has the same task id, the separator is inset on both sides by the left
        // item padding; the last item or a change of task gets a full-width separator. Example:
        // ids 5, 5, 7 give inset, full, full.
        if (position < items.size() - 1 && subTask.getTaskId() == items.get(position + 1).getTaskId()) {
            int splitLineMargin= (int) context.getResources().getDimension(R.dimen.item_left_padding);
            llp.setMargins(splitLineMargin, 0, splitLineMargin, 0);
            split_view.setLayoutParams(llp);
            Logger.log("", "setMargins postion=" + position);
        } else {
            llp.setMargins(0, 0, 0, 0);

            split_view.setLayoutParams(llp);
        }

        // Short-circuit keeps position 0 from reading index -1. With ids 5, 5, 7 the header shows
        // on rows 0 and 2 only.
        if (position == 0 || items.get(position - 1).getTaskId() != subTask.getTaskId()) {
            task_name_lay.setVisibility(View.VISIBLE);

            // Recycled rows get a fresh listener that captures this row's sub-task, so the dialog
            // always names the task now shown.
            task_name_lay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (subTask != null) {
                        // Built on Constants.mContext rather than the adapter's context, with an
                        // empty title and the task name as the message.
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                        builder.setTitle("");
                        builder.setMessage(subTask.getTaskName());

                        builder.setNegativeHidden(true);
                        // setNegativeHidden(true) is set before this, and the OK button only
                        // dismisses the dialog.
                        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.buildAlertDialog().show();
                    }
                    // Returning true consumes the long press, so no click event follows it.
                    return true;
                }
            });
            task_name_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } else {
            task_name_lay.setVisibility(View.GONE);
        }

        tvTaskName.setText(subTask.getTaskName());
        tvSubTaskName.setText(subTask.getName());

        // A due time of 0 counts as none. Both branches set the visibility of the due row and of
        // both state labels, so a recycled row shows the right pair.
        if (subTask.getDueTime() != 0) {
            due_time_view.setVisibility(View.VISIBLE);
            Date dueTimeDate = new Date(subTask.getDueTime());
            // The pattern is two resource strings joined by a space and uses the app's locale; the
            // formatter is built only for rows that have a due time.
            SimpleDateFormat dueTimeFormat = new SimpleDateFormat(context.getString(R.string.date_format1) + " " +
                    context.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());

            tvDueTime.setText(context.getString(R.string.TaskDetailsAdapter_str5) + ": " + dueTimeFormat.format(dueTimeDate));

            // An isExpire value of 1 shows the due time in red, and any other value uses the info
            // color.
            if (subTask.getIsExpire() == 1) {
                tvDueTime.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                tvDueTime.setTextColor(context.getResources().getColor(R.color.new_description_info_color));
            }

            tvDueTime.setVisibility(View.VISIBLE);
            tvSubTaskState.setVisibility(View.VISIBLE);
            tvSubTaskState2.setVisibility(View.GONE);

            //设置子任务状态
            if (subTask.getSubTaskState() == 0) {
                tvSubTaskState.setText(R.string.SubTaskToDoListAdapterStr1);
                tvSubTaskState.setTextColor(context.getResources().getColor(R.color.red));
            } else if (subTask.getSubTaskState() == 1) {
                tvSubTaskState.setText(R.string.SubTaskToDoListAdapterStr2);
                tvSubTaskState.setTextColor(context.getResources().getColor(R.color.blue));
            } else if (subTask.getSubTaskState() == 2){
                tvSubTaskState.setText(R.string.SubTaskToDoListAdapterStr3);
                tvSubTaskState.setTextColor(context.getResources().getColor(R.color.green));
            }
        } else {
            due_time_view.setVisibility(View.GONE);
            tvDueTime.setVisibility(View.GONE);
            tvSubTaskState.setVisibility(View.GONE);
            tvSubTaskState2.setVisibility(View.VISIBLE);

            //设置子任务状态
            if (subTask.getSubTaskState() == 0) {
                tvSubTaskState2.setText(R.string.SubTaskToDoListAdapterStr1);
                tvSubTaskState2.setTextColor(context.getResources().getColor(R.color.red));
            } else if (subTask.getSubTaskState() == 1) {
                tvSubTaskState2.setText(R.string.SubTaskToDoListAdapterStr2);
                tvSubTaskState2.setTextColor(context.getResources().getColor(R.color.blue));
            } else if (subTask.getSubTaskState() == 2){
                tvSubTaskState2.setText(R.string.SubTaskToDoListAdapterStr3);
                tvSubTaskState2.setTextColor(context.getResources().getColor(R.color.green));
            }
        }
        return view;
    }
}
