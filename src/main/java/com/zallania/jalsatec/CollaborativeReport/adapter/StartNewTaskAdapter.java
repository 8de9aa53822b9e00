/*
 * Binds SubTask entries to rows that show the task name, its assignees, the due time and the
 * combined count of dependencies and dependents. When showSlide is true, a row shows up to three
 * action areas, chosen by whether the row is first, last, the only row or in the middle. Clicks on
 * those areas go to TaskSlideListener with the task and its position. Otherwise all three areas
 * are made visible and an extra indicator view is shown. How much of the action strip is revealed
 * is set by a negative right padding, which is worked out from the parent layout's original right
 * padding cached in slidePadding.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.ViewCacheUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StartNewTaskAdapter extends BaseAdapter {

    Context context;
    List<SubTask> tasks;
    boolean showSlide;
    TaskSlideListener slideListener;

    public interface TaskSlideListener {
        void onFirstSlide(SubTask task, int position);
        void onSecondSlide(SubTask task, int position);
        void onThirdSlide(SubTask task, int position);
    }

    public StartNewTaskAdapter(Context context, List<SubTask> tasks, boolean showSlide, TaskSlideListener slideListener) {
        this.context = context;
        this.tasks = tasks;
        this.showSlide = showSlide;
        this.slideListener = slideListener;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * -1 means the value has not been read yet. It is read once from the first bound row because
     * rows bound later carry the negative padding set below.
     */
    int slidePadding = -1;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SubTask task = tasks.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.start_new_task_adapter_item, null);
        }
        TextView tvDueTime = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_due_time);
        TextView tvTaskName = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_task_name);
        TextView tvAssigneeInfo = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_assignee_info);
        View autoDownRightView = ViewCacheUtils.findViewCached(convertView, R.id.auto_down_right_view);
        TextView tvDependencyInfo = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_dependency_info);

        //任务名
        tvTaskName.setText(task.getTaskName());
        //分配给
        if (task.getAssignees().size() > 0) {
            List<SchoolContact> assignees = task.getAssignedUsers();
            // Sorts the list returned by getAssignedUsers in place before the names are joined.
            Collections.sort(assignees, SortUtils.taskMAssigneesSort);
            String assigneesStr = "";
            for (int i = 0; i < assignees.size(); i++) {
                if (i == 0) {
                    assigneesStr = assignees.get(i).getDisplayName();
                } else {
                    assigneesStr += ", " + assignees.get(i).getDisplayName();
                }
                // The check runs after a name is appended, so the text can pass 250 characters by
                // the last name added. For example, if the third name brings it to 260, the fourth
                // and later names are skipped.
                if (assigneesStr.length() > 250) {
                    break;
                }
            }
            // The number of assignees is shown in brackets only when there is more than one.
            if (task.getAssignees().size() > 1) {
                tvAssigneeInfo.setText(context.getString(R.string.StartNewTaskAdapter_str2)+ " ("+task.getAssignees().size()+")" + ": " + assigneesStr);
            } else {
                tvAssigneeInfo.setText(context.getString(R.string.StartNewTaskAdapter_str2) + ": " + assigneesStr);
            }

        } else {
            // With no assignees, the second string is shown in red by building HTML and parsing it
            // with Html.fromHtml.
            tvAssigneeInfo.setText(Html.fromHtml(context.getString(R.string.StartNewTaskAdapter_str2) + ": <font color=\"#EB2123\">" + context.getString(R.string.StartNewTaskAdapter_str1)+ "</font>"));
        }
        //截止时间
        if (task.getDueTime() != 0) {
            tvDueTime.setVisibility(View.VISIBLE);

            DateFormat df = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
            tvDueTime.setText(context.getString(R.string.StartNewTaskAdapter_str3)+ ": " + df.format(new Date(task.getDueTime())));
        } else {
            tvDueTime.setVisibility(View.GONE);
        }
        //依赖前后任务
        int dependencyCount = task.getDependencies().size() + task.getDependents().size();
        if (dependencyCount > 0) {
            tvDependencyInfo.setVisibility(View.VISIBLE);
            tvDependencyInfo.setText(context.getString(R.string.StartNewTaskAdapter_str4)+ ": " +dependencyCount);
        } else {
            tvDependencyInfo.setVisibility(View.GONE);
        }

        if (showSlide) {
            autoDownRightView.setVisibility(View.GONE);

            final LinearLayout layParent = (LinearLayout) ViewCacheUtils.findViewCached(convertView, R.id.lay_parent);
            final RelativeLayout laySlide1 = (RelativeLayout) ViewCacheUtils.findViewCached(convertView, R.id.lay_slide1);
            final RelativeLayout laySlide2 = (RelativeLayout) ViewCacheUtils.findViewCached(convertView, R.id.lay_slide2);
            final RelativeLayout laySlide3 = (RelativeLayout) ViewCacheUtils.findViewCached(convertView, R.id.lay_slide3);
            if (slidePadding == -1) {
                slidePadding = layParent.getPaddingRight();
            }

            // Each visible area accounts for one third of the padding. With slidePadding 300: the
            // first of several rows shows areas 2 and 3 at -200, an only row shows area 3 at -100,
            // the last row shows areas 1 and 3 at -200, and a middle row shows all three at -300.
            // Position 0 is handled first, so the last-row branch applies only when position is
            // above zero.
            if (position == 0 && tasks.size() > 1) {
                laySlide1.setVisibility(View.GONE);
                laySlide2.setVisibility(View.VISIBLE);
                laySlide3.setVisibility(View.VISIBLE);
                layParent.setPadding(0, 0, -slidePadding * 2/3, 0);
            } else if (position == 0 && tasks.size() == 1) {
                laySlide1.setVisibility(View.GONE);
                laySlide2.setVisibility(View.GONE);
                laySlide3.setVisibility(View.VISIBLE);
                layParent.setPadding(0, 0, -slidePadding / 3, 0);
            } else if (position == tasks.size() - 1) {
                laySlide1.setVisibility(View.VISIBLE);
                laySlide2.setVisibility(View.GONE);
                laySlide3.setVisibility(View.VISIBLE);
                layParent.setPadding(0, 0, -slidePadding * 2/3, 0);
            } else {
                laySlide1.setVisibility(View.VISIBLE);
                laySlide2.setVisibility(View.VISIBLE);
                laySlide3.setVisibility(View.VISIBLE);
                layParent.setPadding(0, 0, -slidePadding, 0);
            }

            // Rebound on each bind so the click reports the task and position this view currently
            // shows.
            laySlide1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideListener.onFirstSlide(task, position);
                }
            });

            laySlide2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideListener.onSecondSlide(task, position);
                }
            });

            laySlide3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideListener.onThirdSlide(task, position);
                }
            });

        } else {
            // This branch also caches slidePadding, then resets all three areas and the full
            // negative padding, so the view's padding state matches the slide mode for every task.
            final LinearLayout layParent = (LinearLayout) ViewCacheUtils.findViewCached(convertView, R.id.lay_parent);
            if (slidePadding == -1) {
                slidePadding = layParent.getPaddingRight();
            }
            final RelativeLayout laySlide1 = (RelativeLayout) ViewCacheUtils.findViewCached(convertView, R.id.lay_slide1);
            final RelativeLayout laySlide2 = (RelativeLayout) ViewCacheUtils.findViewCached(convertView, R.id.lay_slide2);
            final RelativeLayout laySlide3 = (RelativeLayout) ViewCacheUtils.findViewCached(convertView, R.id.lay_slide3);
            laySlide1.setVisibility(View.VISIBLE);
            laySlide2.setVisibility(View.VISIBLE);
            laySlide3.setVisibility(View.VISIBLE);
            layParent.setPadding(0, 0, -slidePadding, 0);

            // The indicator is shown only in this mode; the slide branch hides it.
            autoDownRightView.setVisibility(View.VISIBLE);

        }

        return convertView;
    }
}
