/*
 * Lists key/value pairs as rows, with the key in the name text and the value in the time text, and
 * always shows the coating text view. Rows inflated here store a ViewHolder in their tag, so
 * recycled rows skip the findViewById lookups.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.KeyValuePair;

import java.util.List;

public class BullyReportAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /** 泛型：存入集合的数据类型 */
    List<KeyValuePair> items;

    /** 构造 */
    public BullyReportAdapter(Context context, List<KeyValuePair> items) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * A null list is treated as empty; in that case getItem returns null and getItemId returns 0.
     */
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        if (items != null) {
            return position;
        }
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only rows inflated here carry a ViewHolder tag, so convertView must come from this
        // adapter or the cast below fails.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_bully_report, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_bully_report_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_bully_report_time);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_bully_report_delete);
            holder.coatingText = (TextView) convertView.findViewById(R.id.tv_coating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Texts are written on every bind, so a recycled row never shows the previous pair.
        KeyValuePair item = items.get(position);

        holder.nameText.setText(item.getKey());
        holder.timeText.setText(item.getValue());
        // Visibility is set on each bind rather than once at inflation, so a recycled row whose
        // view was hidden shows it again.
        holder.coatingText.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Caches the four child views of one inflated row, found once per inflation.
     */
    class ViewHolder {
        TextView nameText;
        TextView timeText;
        Button deleteButton;
        TextView coatingText;
    }
}
