/*
 * Shows UserProfile entries as read-only rows: the name followed by a colon, and the address as
 * the value. Rows are recycled through a holder kept as the view tag.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class RosterDetailsAdapter extends BaseAdapter {
    List<UserProfile> items = new ArrayList<>();
    Context context;

    public RosterDetailsAdapter(List<UserProfile> items, Context context) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null. getItem and getItemId always return null and 0, so row data
        // comes only from the list given to the constructor.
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        final UserProfile property = items.get(i);

        PropertyViewHolder holder;
        if(view == null){
            holder = new PropertyViewHolder();

            view = View.inflate(context, R.layout.roster_details_dialog_item, null);

            holder.valueText = view.findViewById(R.id.tv_property_value);

            holder.nameText = view.findViewById(R.id.tv_property_name);

            view.setTag(holder);
        }else{
            holder = (PropertyViewHolder) view.getTag();
        }

        holder.valueText.setText(property.getAddress());
        // Example: the name "Phone" shows as "Phone:". A null name shows as "null:", because
        // string concatenation writes null as that text.
        holder.nameText.setText(property.getName()+":");

        return view;
    }

   private class PropertyViewHolder{
        TextView nameText;
        TextView valueText;
    }
}
