/*
 * A single-choice list of Assignee entries drawn with radio images. The selected entry is matched
 * by getUserId against selectedTemplate. Tapping a radio that is already selected replaces
 * selectedTemplate with a new empty Assignee and calls onTemplateDeselected. Tapping any other
 * radio selects that entry and calls onTemplateSelected. Either way the whole list is then
 * redrawn, so the previously selected row's radio clears.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.Assignee;

import java.util.List;

public class SelectSubTaskTemplateAdapter extends BaseAdapter {

    List<Assignee> templates;
    OnTemplateActionListener listener;
    Context context;

    /**
     * Null at first when nothing was passed in. After a deselect it holds a new Assignee rather
     * than null, so matching then compares against that object's user id.
     */
    Assignee selectedTemplate;

    public SelectSubTaskTemplateAdapter(Assignee selectedTemplate,Context context,List<Assignee> templates ,SelectSubTaskTemplateAdapter.OnTemplateActionListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.selectedTemplate = selectedTemplate;
        this.templates = templates;
    }

    @Override
    public int getCount() {
        return templates.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before inflation because it only depends on position; the click handlers below
        // capture this entry.
        final Assignee template = templates.get(position);
        if (null == convertView)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_subtask_template_adapter_item,null);
        }
        TextView tvSubTaskTplName = (TextView) convertView.findViewById(R.id.tv_sub_task_tpl_name);
        final ImageView ivCheck = (ImageView) convertView.findViewById(R.id.iv_check_file);
        LinearLayout layCheckFile = (LinearLayout) convertView.findViewById(R.id.lay_check_file);
        View viewReview = convertView.findViewById(R.id.view_review);

        tvSubTaskTplName.setText(template.getName());
        // Matched by user id rather than by object, so a selection built from another list can
        // still mark its row.
        if (selectedTemplate != null && selectedTemplate.getUserId() == template.getUserId())
        {
            ivCheck.setImageResource(R.mipmap.radio_btn_check);
        }
        else
        {
            ivCheck.setImageResource(R.mipmap.radio_btn_no_check);
        }

        // Only the radio image toggles selection; the rest of the row does not react.
        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTemplate != null && selectedTemplate.getUserId() == template.getUserId())
                {
                    // The image is set immediately for feedback, and the redraw at the end then
                    // reapplies it from selectedTemplate.
                    ivCheck.setImageResource(R.mipmap.radio_btn_no_check);
                    selectedTemplate = new Assignee();
                    listener.onTemplateDeselected(selectedTemplate);
                }
                else
                {
                    ivCheck.setImageResource(R.mipmap.radio_btn_check);
                    selectedTemplate = template;
                    listener.onTemplateSelected(selectedTemplate);
                }
                // Rebinds every row, which is how the radio of the previously selected row clears.
                SelectSubTaskTemplateAdapter.this.notifyDataSetChanged();
            }
        });

        // The review view and the check-file area both open the entry's details, without touching
        // the selection.
        viewReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTemplateDetailClick(template);
            }
        });

        layCheckFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTemplateDetailClick(template);
            }
        });

        return convertView;
    }

    public interface OnTemplateActionListener{
        void onTemplateSelected(Assignee template);
        void onTemplateDetailClick(Assignee template);
        void onTemplateDeselected(Assignee template);
    }
}
