/*
 * Binds a list of ContactGroup entries to rows that show each entry's name, last time and count of
 * new items. Rows are reused through a ViewHolder stored as the view's tag, and a null list gives
 * an empty adapter.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.ContactGroup;

import java.util.List;

public class BullyReportTypeAdapter extends BaseAdapter {
    private Context context;
    private List<ContactGroup> items;
    private LayoutInflater inflater;

    public BullyReportTypeAdapter(Context context, List<ContactGroup> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns null; with a list, a position outside it throws
        // IndexOutOfBoundsException from List.get.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return items != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_bully_report_type, null);
            viewHolder.typeView = (TextView) view.findViewById(R.id.tv_bully_type);
            viewHolder.lastTimeView = (TextView) view.findViewById(R.id.tv_bully_last_time);
            viewHolder.newNumsView = (TextView) view.findViewById(R.id.tv_bully_new_nums);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Reads items without a null check; with a null list getCount is 0, so the list view asks
        // for no rows.
        ContactGroup type = items.get(position);
        viewHolder.typeView.setText(type.getName());
        viewHolder.lastTimeView.setText(type.getLastTime());
        int num = type.getNewCount();
        // Visibility is set in both branches because a reused row may still carry the badge of its
        // earlier item; a count of 3 shows "3", and a count of 0 hides the badge.
        if(num==0){
            viewHolder.newNumsView.setVisibility(View.GONE);
        }else {
            viewHolder.newNumsView.setText(num+"");
            viewHolder.newNumsView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class ViewHolder {
        TextView typeView;
        TextView lastTimeView;
        TextView newNumsView;
    }
}
