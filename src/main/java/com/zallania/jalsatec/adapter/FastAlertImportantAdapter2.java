package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.jalsatec.entity.GroupInfo2;

import java.util.List;

/**
 * The rows of the report tips of the fast alert tab (MainActivity.reportTips), one row per tip title.
 */
public class FastAlertImportantAdapter2 extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<GroupInfo2> items;

    public FastAlertImportantAdapter2(Context context, List<GroupInfo2> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(position).getTitle());
        return view;
    }
}
