/*
 * Lists GroupInfo2 entries by title. Removing one also drops the first entry with the same title
 * from the static memberItems list of CreateGroupMainActivity, so the two lists stay matched by
 * title.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.entity.GroupInfo2;

import java.util.List;

public class TipCreateAdapter extends BaseAdapter {

    Context context;
    List<GroupInfo2> items;

    public TipCreateAdapter(Context context, List<GroupInfo2> items) {
        this.context = context;
        this.items = items;
    }

    class ViewHolder {
        TextView nameView;
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position yields null and id 0, so rows are known only by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holer = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_tip_create, null);
            holer = new ViewHolder();
            holer.nameView = (TextView) convertView.findViewById(R.id.tv_tip_name);
            convertView.setTag(holer);
        } else {
            holer = (ViewHolder) convertView.getTag();
        }

        GroupInfo2 tip = items.get(position);
        holer.nameView.setText(tip.getTitle());

        return convertView;
    }

    public void removeItem(int position) {
        try {
            // items.get runs first, so a bad position throws before either list changes and the
            // catch skips every removal. Only the first title match in memberItems is removed; a
            // null title there throws from equals and leaves items unchanged.
            GroupInfo2 item = items.get(position);
            for (int i = 0; i < CreateGroupMainActivity.memberItems.size(); i++) {
                if (CreateGroupMainActivity.memberItems.get(i).getTitle().equals(item.getTitle())) {
                    CreateGroupMainActivity.memberItems.remove(i);
                    break;
                }
            }
            items.remove(position);

        } catch (Exception e) {

        }
        // Redraws even when the removal failed.
        notifyDataSetChanged();
    }

}
