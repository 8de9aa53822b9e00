/*
 * Lists floor names and highlights the row whose text equals selectedFloor. Tapping a row only
 * passes its floor string to OnFloorSelectedListener and does not change the highlight; the caller
 * marks a floor by calling selectFloor, which stores it, rebinds and returns its position. Two
 * constructors differ only in whether floorEntities is also stored.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.support.ViewCacheUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class FloorAdapter extends BaseAdapter {
    Context context;
    List<String> floors=new ArrayList<>();
    List<EventInfo> floorEntities=new ArrayList<>();
    OnFloorSelectedListener listener;
    /**
     * Compared with equals against each row's text during binding.
     */
    String selectedFloor="";
    /**
     * Updated only when the highlighted row is bound, so it holds the position of the selected
     * floor seen in the most recent bind.
     */
    int selectedPosition = 0;

    public FloorAdapter(List<String> floors, Context context, OnFloorSelectedListener onFloorSelectedListener) {
        this.context = context;
        this.floors = floors;
        this.listener = onFloorSelectedListener;
    }


    public String getSelectedFloor() {
        return selectedFloor;
    }

    /**
     * Returns the index of the first equal entry, or 0 when none matches, so a result of 0 cannot
     * tell a match at the first row from no match. Example: floors ["B1","1F","2F"] with "2F"
     * returns 2. A null floor throws NullPointerException when the list is not empty.
     */
    public int selectFloor(String floor){
        int position = 0;
        this.selectedFloor = floor;
        for (int i = 0; i < floors.size(); i++) {
            String f = floors.get(i);
            if (floor.equals(f)){
                position  = i;
                break;
            }
        }
        notifyDataSetChanged();
        return position;
    }


    @Override
    public int getCount() {
        return floors.size();
    }

    @Override
    public Object getItem(int position) {
        return floors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.floor_item_view,null);
        }

        TextView tvName= (TextView) ViewCacheUtils.findViewCached(convertView,
                R.id.tv_floor_name);
        View floor_name_view=ViewCacheUtils.findViewCached(convertView,R.id.floor_name_view);


        tvName.setText(floors.get(position));

        // The unselected branch clears the background resource and then sets a white colour, so a
        // recycled view that was highlighted before shows plain again.
        if (selectedFloor.equals(floors.get(position))){
            floor_name_view.setBackgroundResource(R.drawable.floor_item_selected_bg);
            tvName.setTextColor(context.getResources().getColor(R.color.white));
            selectedPosition = position;
        }else {
            floor_name_view.setBackgroundResource(0);
            floor_name_view.setBackgroundColor(context.getColor(R.color.white));
            tvName.setTextColor(context.getResources().getColor(R.color.floor_item_color));
        }

        // The name and the whole row both report taps, so a tap on either reaches the listener;
        // neither one updates selectedFloor.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("cg","FloorAdapter click1");
                listener.onFloorSelected(floors.get(position));
            }
        });


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log("cg","FloorAdapter click2");
                listener.onFloorSelected(floors.get(position));
            }
        });


        return convertView;
    }

    public interface OnFloorSelectedListener{
        void onFloorSelected(String floor);
    }

    public FloorAdapter(List<String> floors, List<EventInfo> floorEntities, Context context, OnFloorSelectedListener onFloorSelectedListener) {
        this.context = context;
        this.floors = floors;
        this.listener = onFloorSelectedListener;
        this.floorEntities = floorEntities;
    }

}
