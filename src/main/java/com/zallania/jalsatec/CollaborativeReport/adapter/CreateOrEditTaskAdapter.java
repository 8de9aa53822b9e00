/*
 * Rows for the subtasks being created or edited. Each row shows the name, an assignee summary, a
 * dependency count, and up to three action areas on the right, which the existing comments name
 * edit, dependency and delete. The row gets a negative right padding sized to the areas shown, so
 * its content runs past the right edge by that much. Which areas show depends on position: the
 * first row has no first area, the last row has no second area, and a lone row has only the third.
 * Each area's tap goes to the listener with the subtask and its position.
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
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class CreateOrEditTaskAdapter extends BaseAdapter
{
    Context context;
    List<SubTask> tasks;
    OnTaskSlideClickListener listener;
    public CreateOrEditTaskAdapter(Context context, List<SubTask> tasks, OnTaskSlideClickListener listener)
    {
        this.listener = listener;
        this.context = context;
        this.tasks = tasks;
    }
    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The row layout's original right padding, read once from the first inflated row; -1 means not
     * yet read. The branches below shift by one third of it for each area shown.
     */
    int baseRightPadding = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.create_or_edit_task_adapter_item,null);
        }
        //子任务对象
        SubTask subTask = tasks.get(position);
        //子任务父布局
        LinearLayout layParent = (LinearLayout)ViewCacheUtils.findViewCached(convertView,R.id.lay_parent);
        //子任务名称
        TextView nameView = (TextView)ViewCacheUtils.findViewCached(convertView,R.id.tv_sub_task_name);
        //负责人信息
        TextView assingeeInfoTv = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_assignee_info);
        //依赖关系信息
        TextView dependencyInfoTv = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_dependency_info);
        //编辑 依赖 删除区域
        RelativeLayout slide1Layout = (RelativeLayout) ViewCacheUtils.findViewCached(convertView,R.id.lay_slide1);
        RelativeLayout slide2Layout = (RelativeLayout) ViewCacheUtils.findViewCached(convertView,R.id.lay_slide2);
        RelativeLayout slide3Layout = (RelativeLayout) ViewCacheUtils.findViewCached(convertView,R.id.lay_slide3);

        // No assignees hides the line and exactly one shows the full name. More than one is
        // handled below using short names.
        if (subTask.getAssignedUsers().size() == 0 )
        {
            assingeeInfoTv.setVisibility(View.GONE);
        }
        else if (subTask.getAssignedUsers().size() == 1) //一个负责人 直接显示名称
        {
            assingeeInfoTv.setVisibility(View.VISIBLE);
            assingeeInfoTv.setText(context.getString(R.string.CreateOrEditTaskAdapter_str4) + ": "+ subTask.getAssignedUsers().get(0).getName());
        }

        // Joins short names with ", " and stops once the text passes 250 characters, so the list
        // may end at whichever name crossed that limit. The count in parentheses is always the
        // full size. For example, users Al, Bo and Cy give " (3): Al, Bo, Cy".
        if (subTask.getAssignedUsers().size() > 1)  //多个 显示个数
        {
            List memberList = subTask.getAssignedUsers();
            String nameString = "";
            for (int i = 0;i<memberList.size();i++)
            {
                if (i == 0)
                {
                    nameString = ((SchoolContact) memberList.get(i)).getShortName();
                }
                else
                {
                    nameString = nameString +", "+ ((SchoolContact) memberList.get(i)).getShortName();
                }
                if (nameString.length() > 250)
                {
                    break;
                }
            }
            assingeeInfoTv.setVisibility(View.VISIBLE);
            assingeeInfoTv.setText(context.getString(R.string.CreateOrEditTaskAdapter_str4) +" (" + subTask.getAssignedUsers().size() + "): " + nameString);
        }

        // The sum of predecessor and successor subtasks; zero hides the line.
        int countCount =subTask.getPreSubtasks().size() +subTask.getNextSubtasks().size();
        if (countCount != 0)
        {
            dependencyInfoTv.setVisibility(View.VISIBLE);
            dependencyInfoTv.setText(context.getString(R.string.CreateOrEditTaskAdapter_str6) + " "+countCount);
        }
        else {
            dependencyInfoTv.setVisibility(View.GONE);
        }

        // Read only once, because the branches below change this row's padding and a recycled row
        // would report the shifted value.
        if (baseRightPadding == -1)
        {
            baseRightPadding = layParent.getPaddingRight();
        }

        // With an original padding of 90 px, the first of several rows gets -60, a lone row -30,
        // the last row -60 and a middle row -90. Integer division drops any fraction: 100*2/3
        // gives 66.
        if ( position == 0 && tasks.size()>1)
        {
            slide1Layout.setVisibility(View.GONE);
            slide2Layout.setVisibility(View.VISIBLE);
            slide3Layout.setVisibility(View.VISIBLE);
            layParent.setPadding(0, 0, -(baseRightPadding*2/3),0);
        }else if (position == 0 && tasks.size() == 1 )
        {
            slide1Layout.setVisibility(View.GONE);
            slide2Layout.setVisibility(View.GONE);
            slide3Layout.setVisibility(View.VISIBLE);
            layParent.setPadding(0, 0, -(baseRightPadding/3),0);
        }
        else if (position == tasks.size()-1)
        {

            slide1Layout.setVisibility(View.VISIBLE);
            slide2Layout.setVisibility(View.GONE);
            slide3Layout.setVisibility(View.VISIBLE);
            layParent.setPadding(0, 0, -(baseRightPadding*2/3),0);
        }
        else
        {
            slide1Layout.setVisibility(View.VISIBLE);
            slide2Layout.setVisibility(View.VISIBLE);
            slide3Layout.setVisibility(View.VISIBLE);
            layParent.setPadding(0, 0, -(baseRightPadding),0);
        }

        //编辑 点击事件
        slide1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time. It matches the list until the list changes
                // and is rebound with notifyDataSetChanged.
                listener.onFirstSlideClick(subTask, position);
            }
        });
        //依赖 点击事件
        slide2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSecondSlideClick(subTask, position);
            }
        });
        //删除 点击事件
        slide3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onThirdSlideClick(subTask, position);
            }
        });
        //子任务名称
        nameView.setText(subTask.getName());

        return convertView;
    }

    public interface OnTaskSlideClickListener{
        void onFirstSlideClick(SubTask task,int position);
        void onSecondSlideClick(SubTask task,int position);
        void onThirdSlideClick(SubTask task,int position);
    }
}
