/*
 * Shows a list of schools in one of two modes. In mode 0 each enabled school can be toggled on its
 * own: its checked flag changes and it is added to or removed from the static
 * ChatActivity.buildingList. In any other mode only one school can be chosen; the choice is stored
 * as the trimmed extra value and nims school name in static fields of CreateGroupMainActivity, and
 * each row's check mark is worked out by comparing against them. Disabled schools are drawn gray,
 * and tapping one only opens a notice dialog.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;

import java.util.List;

public class ChooseReunificationSchoolAdapter extends BaseAdapter {
    List<SchoolContact> schools;
    Context context;
    /**
     * 0 means several schools can be checked; any other value means a single choice.
     */
    int mode;

    public ChooseReunificationSchoolAdapter(Context context, List<SchoolContact> schools, int mode) {
        this.context = context;
        this.schools = schools;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is given back; rows are reached only through getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SchoolContact school = schools.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_reunification_school_adapter_item, null);
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.choose_reunification_school);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_schoolname);
            holder.checkView = (ImageView) convertView.findViewById(R.id.check_school);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility, color and text are reset on every bind, since a recycled row keeps the
        // values from its last school.
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        holder.nameView.setText(school.getName());
        if(mode == 0) {
            if (school.isChecked()) {
                holder.checkView.setImageResource(R.mipmap.iv_checked);
            } else {
                holder.checkView.setImageResource(R.mipmap.iv_no_checked);
            }
        } else {
            // Must not be null here, since equals is called on it. A school's extra value must not
            // be null either, because it is trimmed.
            String extraValue = CreateGroupMainActivity.extraValue;
            // In single mode a school counts as chosen if its trimmed extra value equals the
            // stored, non-empty one. When no extra value is stored, it counts as chosen if its nims school
            // name equals the stored one.
            if((!extraValue.equals("") && school.getExtraValue().trim().equals(extraValue)) || (extraValue.equals("") && school.getNimsSchoolName().equals(CreateGroupMainActivity.nimsSchoolName))) {
                CreateGroupMainActivity.extraValue = extraValue;
                holder.checkView.setImageResource(R.mipmap.iv_checked);
            } else {
                holder.checkView.setImageResource(R.mipmap.iv_no_checked);
            }
        }
        // Both branches set the background, so a recycled row never keeps the gray from a disabled
        // school.
        if (school.isDisabled()) {
            holder.rowLayout.setBackgroundResource(R.color.lightgray);
        } else {
            holder.rowLayout.setBackgroundResource(R.color.white);
        }
        final ViewHolder holder2 = holder;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A disabled school's selection is left as it is and the list is not redrawn; the
                // user only sees a message with one OK button.
                if (school.isDisabled()) {
                    holder2.rowLayout.setBackgroundResource(R.color.lightgray);
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                    builder.setMessageRes(R.string.REUNIFY_reunification_select_building_dialog);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Hides the second button so the dialog has OK only.
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                } else {
                    if(mode == 0) {
                        if (school.isChecked()) {
                            holder2.checkView.setImageResource(R.mipmap.iv_no_checked);
                            school.setChecked(false);
                            // Removes the first element of the shared building list that equals
                            // this school.
                            ChatActivity.buildingList.remove(school);
                        } else {
                            holder2.checkView.setImageResource(R.mipmap.iv_checked);
                            school.setChecked(true);
                            ChatActivity.buildingList.add(school);
                        }
                    } else {
                        String extraValue = CreateGroupMainActivity.extraValue;
                        // Tapping the chosen school clears both stored values, leaving nothing
                        // selected. Tapping another school replaces both values, so only one
                        // school stays selected. The name and the extra value are both stored
                        // trimmed.
                        if((!extraValue.equals("") && school.getExtraValue().trim().equals(extraValue)) || (extraValue.equals("") && school.getNimsSchoolName().equals(CreateGroupMainActivity.nimsSchoolName))) {
                            CreateGroupMainActivity.extraValue = "";
                            CreateGroupMainActivity.nimsSchoolName = "";
                        } else {
                            // Storing trimmed values is what lets the trimmed comparison in
                            // getView match this school on the next bind.
                            CreateGroupMainActivity.nimsSchoolName = school.getNimsSchoolName().trim();
                            CreateGroupMainActivity.extraValue = school.getExtraValue().trim() + "";
                        }
                    }
                    // Redraws all rows so that, in single mode, the school chosen before loses its
                    // check mark.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        ImageView checkView;
        LinearLayout rowLayout;
    }
}
