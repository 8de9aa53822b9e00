/*
 * Lists UserInfo entries by user name and shows a check icon on entries that are in a separate
 * selection list. toggleSelection adds or removes the entry at a position, then refreshes the
 * list. getSelectedSummary joins the selected entries into one semicolon-separated string and logs
 * it. Selection is tested with List.contains, so it depends on how UserInfo defines equals. Each
 * new adapter starts with nothing selected.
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
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.support.ViewCacheUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class CommonPersonAdapter extends BaseAdapter {

    private List<UserInfo> persons;
    /**
     * Holds the selected entries in the order they were toggled on. An entry appears at most once,
     * because toggleSelection removes it if it is already present.
     */
    private List<UserInfo> selected;
    private LayoutInflater inflater;
    private Context context;

    public CommonPersonAdapter(Context context, List<UserInfo> persons) {
        this.context = context;
        this.persons = persons;
        this.inflater = LayoutInflater.from(context);
        this.selected = new ArrayList<>();
    }

    public String getSelectedSummary(){
        String summary = "";
        if(selected != null){
            for(int i = 0;i<selected.size();i++){
                // Each entry is turned into text by string concatenation, which calls its toString
                // rather than getUserName. A semicolon follows each one: entries that print as "a"
                // and "b" build "a;b;".
                summary += selected.get(i) +";";
            }
        }
        if(!"".equals(summary)){
            // Cuts at the last semicolon, so "a;b;" becomes "a;b". With nothing selected, the
            // summary stays empty.
            summary = summary.substring(0,summary.lastIndexOf(";"));
        }
        Logger.log("jdoe",summary);
        return summary;
    }

    public void toggleSelection(int position){
        UserInfo person = persons.get(position);
        if (selected.contains(person)) {
            selected.remove(person);
        }else {
            selected.add(person);
        }
        // Makes the list rebind its rows so getView can show or hide the icon for the new
        // selection.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (persons != null)
            return persons.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (persons != null)
            return persons.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (persons != null)
            return position;
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_common_add_person, null);
        }
        TextView mPersonIdText = ViewCacheUtils.findViewCached(convertView, R.id.tv_common_person_id);
        ImageView mSelectedImIcon = ViewCacheUtils.findViewCached(convertView, R.id.iv_common_person_selected);

        UserInfo person = persons.get(position);
        mPersonIdText.setText(person.getUserName());
        // Visibility is set in both branches because a recycled row still carries the icon state
        // of the row it last showed.
        if (selected.contains(person)) {
            mSelectedImIcon.setVisibility(View.VISIBLE);
        } else {
            mSelectedImIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
