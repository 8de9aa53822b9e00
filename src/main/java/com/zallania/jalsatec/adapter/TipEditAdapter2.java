/*
 * Supplies a list widget with one row per ProfileInfo, each showing the profile's name. Rows are
 * inflated once and then reused, with a ViewHolder kept in the view's tag. A row's text turns red
 * when the profile's bio equals the static BusinessLoginActivity.lastTime written as a string, and
 * black otherwise.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;

import java.util.List;

public class TipEditAdapter2 extends BaseAdapter {

    int index;
    /**
     * Kept as given, not copied, and must not be null, since getCount and getView read it
     * directly.
     */
    List<ProfileInfo> items;
    Context context;

    public TipEditAdapter2(Context context, List<ProfileInfo> list){
        this.context = context;
        items = list;
    }

    @Override
    public int getCount() {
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

    private class ViewHolder{
        TextView nameView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertview = view;
        ViewHolder holder;
        // With no recycled view, the row layout is inflated and its TextView lookup is cached in
        // the holder once.
        if (convertview == null){
            convertview = View.inflate(context, R.layout.item_tip_edit,null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertview.findViewById(R.id.tv_rev);
            convertview.setTag(holder);
        }else{
            // The cast holds only if each recycled view was made by this method.
            holder = (ViewHolder) convertview.getTag();
        }

        // Position i must lie between 0 and size minus 1, or get throws.
        ProfileInfo profile = items.get(i);
        // Both branches set the color, so a reused row never keeps its last profile's color;
        // lastTime 5 is compared as "5", and a null bio would throw.
        holder.nameView.setText(profile.getName());
        // entries whose value matches BusinessLoginActivity.lastTime are shown in red
        if (!profile.getBio().equals("" + BusinessLoginActivity.lastTime))
        holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        else
            holder.nameView.setTextColor(context.getResources().getColor(R.color.red));
        return convertview;
    }

}
