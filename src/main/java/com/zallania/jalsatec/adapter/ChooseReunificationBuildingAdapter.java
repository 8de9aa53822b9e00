/*
 * Shows contacts as building rows with check icons and flips a contact's checked flag when its row
 * is tapped. The flag lives on the SchoolContact objects in the caller's list, so the caller reads
 * the choices back from those same objects.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;

import java.util.List;

public class ChooseReunificationBuildingAdapter extends BaseAdapter {

    Context context;
    List<SchoolContact> contacts;
    int type;

    public ChooseReunificationBuildingAdapter(Context context, List<SchoolContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every row, so callers read choices from
        // the contacts list itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final SchoolContact contact = contacts.get(position);
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_reunification_building_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_buildingname);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.check_building);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(contact.getName());

        // The icon is derived from the flag on every bind, so a recycled row never shows another
        // contact's state.
        if (contact.isChecked()){
            holder.checkBox.setImageResource(R.mipmap.iv_checked);
        }else{
            holder.checkBox.setImageResource(R.mipmap.iv_no_checked);
        }

        final ViewHolder boundHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap sets the icon directly and then rebinds the list. The rebind reads the
                // flag just written, so both paths show the same state.
                if (contact.isChecked()){
                    boundHolder.checkBox.setImageResource(R.mipmap.iv_no_checked);
                    contact.setChecked(false);
                }else{
                    boundHolder.checkBox.setImageResource(R.mipmap.iv_checked);
                    contact.setChecked(true);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        ImageView checkBox;
    }
}
