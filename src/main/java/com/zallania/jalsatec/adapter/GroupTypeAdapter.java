/*
 * Shows an array of group-type names as rows and highlights each row whose position, as a string,
 * is in a selection list shared with the caller. toggleSelection edits that list and redraws, and
 * getSelected returns the same list object.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class GroupTypeAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    private LayoutInflater inflater;
    private List<String> selected;

    public GroupTypeAdapter(Context context, String[] items, List<String> selected) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.selected = selected;
    }

    public List<String> getSelected() {
        return selected;
    }

    /**
     * Adds the value if absent or removes it if present, then redraws; with selected ["0","2"],
     * toggle("2") leaves ["0"]. It needs a non-null selected list, while getView accepts null.
     */
    public void toggleSelection(String item) {
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            selected.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Guards only the upper bound; a negative position still throws from the array access.
        return items != null && position < items.length ? items[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return items != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_type, null);
        }
        TextView tv_item_type = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_set_group_type);
        // Text and selected state are both set on every bind, so a reused row drops its earlier
        // state.
        tv_item_type.setText(items[position]);
        // The caller keys selections by row position as a string, as it toggles them.
        tv_item_type.setSelected(selected != null && selected.contains(position + ""));


        return convertView;
    }

}
