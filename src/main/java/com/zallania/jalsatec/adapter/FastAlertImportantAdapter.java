package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.jalsatec.entity.FastAlertInfo;

import java.util.List;

/**
 * The rows of the important fast alerts (MainActivity.importantAlerts), one row per alert title.
 */
public class FastAlertImportantAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<FastAlertInfo> items;

    public FastAlertImportantAdapter(Context context, List<FastAlertInfo> items) {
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
