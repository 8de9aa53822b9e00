/*
 * Binds ReportDetail entries to rows whose layout depends on the sub-task count. A count of 0
 * inflates the task layout, and any other count inflates the empty-task layout. A task row shows
 * the title and the priority followed by a suffix string, and it makes both the slide area and the
 * clear button visible. Taps on the slide area and the clear button go to the TaskActionListener
 * with that row's task. The parent layout's right padding is read once, and its negative is then
 * applied as right padding to every task row.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class TeamXNewAdapter extends BaseAdapter {

    List<ReportDetail> tasks;
    Context context;
    /**
     * Receives the slide and clear taps; the click handlers call it directly, so it must be
     * non-null.
     */
    TaskActionListener listener;
    /**
     * -1 means the padding has not been read yet; once read from the first task row, the value is
     * shared by all later rows.
     */
    int cachedPaddingRight = -1;

    public interface TaskActionListener {
        void onSlide(ReportDetail task);
        void onClear(ReportDetail task);
    }

    public TeamXNewAdapter(List<ReportDetail> tasks, Context context, TaskActionListener listener) {
        this.tasks = tasks;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int i) {
        return tasks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The sub-task count is returned directly as the view type, so rows with different counts
        // are not handed each other's recycled views.
        return tasks.get(position).getSubTaskCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ReportDetail task = tasks.get(position);
        View view = convertView;
        // The layout choice here matches the view type, so a recycled convertView already has the
        // layout for this count.
        if (view == null) {
            if (task.getSubTaskCount() == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.teamx_new_adapter_task_item, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.teamx_new_adapter_emptytask_item, null);
            }
        }

        if (task.getSubTaskCount() == 0) {
            TextView tvTaskName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_task_name);
            TextView tvTaskCount = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_task_count);

            // 1.设置name 2.设置count信息
            tvTaskName.setText(task.getReportTitle());
            tvTaskCount.setText(task.getPriority() + " " + context.getString(R.string.TeamXNewAdapter_str1));

            RelativeLayout laySlide1 = (RelativeLayout) ViewCacheUtils.findViewCached(view, R.id.lay_slide1);
            TextView ivClear = (TextView) ViewCacheUtils.findViewCached(view, R.id.iv_clear);
            LinearLayout layParent = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.lay_parent);

            ivClear.setVisibility(View.VISIBLE);
            laySlide1.setVisibility(View.VISIBLE);
            // Read only on the first bind, before any negative padding is applied; reading again
            // from a recycled row would pick up the negative value already set there.
            if (cachedPaddingRight == -1) {
                cachedPaddingRight = layParent.getPaddingRight();
            }
            // Example: a right padding of 24 becomes setPadding(0, 0, -24, 0), which also sets the
            // left, top and bottom padding to 0.
            layParent.setPadding(0, 0, -cachedPaddingRight, 0);

            // Listeners are replaced on every bind so a recycled row reports its current task,
            // captured here as final.
            laySlide1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSlide(task);
                }
            });

            ivClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClear(task);
                }
            });

        } else if (task.getSubTaskCount() == 1){

        }

        return view;
    }
}
