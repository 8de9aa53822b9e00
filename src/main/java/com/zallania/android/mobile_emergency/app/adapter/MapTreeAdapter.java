/*
 * Shows a tree of folders and map entries as a flat list, where opening a folder inserts its
 * children into the list right after it and closing removes the deeper rows that follow. Each row
 * checks whether its map file exists under the account's map folder on external storage and is
 * drawn red when it does not. Indentation comes from a node's level, and folders show an open or
 * closed icon. Tapping a map entry sends EvacutionActivity's handler a message 1 with the map name
 * and id. addChildRows is a separate, recursive way of nesting child rows inside a given layout
 * rather than in the list.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapTreeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is stored as is, so expanding and collapsing changes that same list.
     */
    private List<SchoolContact> nodes ;
    private List<String> pendingNames = new ArrayList<String>();

    public MapTreeAdapter(Context context,List<SchoolContact> nodes){
        this.context = context ;
        pendingNames.clear() ;
        try{
            // Message 4 is sent on construction only when no download is running and the handler
            // exists; any exception here is ignored.
            if(!EvacutionActivity.isDownloading&&EvacutionActivity.messageHandler!=null) {
                EvacutionActivity.messageHandler.sendEmptyMessage(4);
            }
        }catch (Exception e){

        }
        this.nodes = nodes;
    }
    /**
     * Shell sort of the first n items by lowercase name, in place: gaps halve from n/2 down to 1,
     * and each gap runs an insertion sort on every i-th chain. With n=5 the gaps are 2 then 1.
     */
    public void sortByName(List<SchoolContact> a, int n)
    {
        for (int gap = n / 2; gap > 0; gap /= 2)
        {
            for (int i = 0; i < gap; i++)
            {
                for (int j = i + gap; j < n; j += gap)
                {
                    // Only items smaller than their gap neighbour are moved; larger items are
                    // shifted forward by gap until the slot for t is found.
                    if (a.get(j).getName().toLowerCase().compareTo(a.get(j - gap).getName().toLowerCase()) < 0)
                    {
                        SchoolContact t = a.get(j);
                        int k = j - gap;
                        while (k >= 0 && a.get(k).getName().toLowerCase().compareTo(t.getName().toLowerCase()) > 0)
                        {
                            a.set(k + gap, a.get(k));
                            k = k - gap;
                        }
                        a.set(k+gap,t);

                    }
                }
            }
        }
    }
    /**
     * Does nothing for a closed contact; for an open one each child row is added to primaryLay and
     * its own open children are nested into that row by recursion.
     */
    public void addChildRows(final SchoolContact contact,LinearLayout primaryLay) {
        context.getResources().getDimension(R.dimen.item_left_padding) ;
        int paddingLeft = (int)context.getResources().getDimension(R.dimen.item_left_padding);
        int paddingRight = (int)context.getResources().getDimension(R.dimen.item_right_padding);
        int paddingBottom = (int)context.getResources().getDimension(R.dimen.item_right_padding);
        int space = (int)context.getResources().getDimension(R.dimen.check_icon_width);
        if (contact.isFoldOpen()) {
            for (int i = 0; i < contact.getChildren().size();i++) {
                final SchoolContact child = contact.getChildren().get(i);
                View customView = LayoutInflater.from(context).inflate(R.layout.roster_adapter_item_part1, null);/*绑定*/
                LinearLayout parent = (LinearLayout) customView.findViewById(R.id.roster_adapter_item_parent_lay);
                LinearLayout linearLayout = (LinearLayout) customView.findViewById(R.id.roster_adapter_item_lay) ;
                ImageView iconImageView = (ImageView) customView.findViewById(R.id.img_icon);
                TextView textView = (TextView) customView.findViewById(R.id.tv_name);

                if (child.getLevel() != 1 && child.getLevel() != 2) {
                    child.getLevel();
                }
                linearLayout.setPadding(space,paddingLeft, paddingRight, paddingBottom);
                // Detaches the inflated children so linearLayout can be added to primaryLay below;
                // a view that still has a parent cannot be added to another.
                parent.removeAllViews();
                textView.setText(child.getName());
                // The stored name has "%20" turned into "_" before the lookup, so "Floor%201.png"
                // is looked for as "Floor_1.png".
                String mapName = child.getMapName().replace("%20","_");
                File mapFile = new File(Constants.getSDPath()+"/JalsaTec/"+ Constants.account + "/organization/" + Constants.account + "/map/"+mapName);
                if(!mapFile.exists()){
                    textView.setTextColor(Color.RED);
                } else{
                    textView.setTextColor(Color.BLACK);
                }
                if (child.isFoldOpen()) {
                    iconImageView.setImageResource(R.mipmap.open_icon);
                } else
                    iconImageView.setImageResource(R.mipmap.close_icon);
                if (!child.isFolder()) {
                    iconImageView.setVisibility(View.GONE);
                } else {
                    iconImageView.setVisibility(View.VISIBLE);
                }
                // A folder row only flips its open flag and refreshes; a map row sends message 1
                // with the map name and id.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(child.isFolder()){ //folder and file is different
                            if(child.isFoldOpen()){//folder fold open
                                child.setFoldOpen(false);
                                notifyDataSetChanged();
                            }else{
                                child.setFoldOpen(true);
                                notifyDataSetChanged();
                            }
                        }else {
                            if(EvacutionActivity.messageHandler!=null){
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("mapName",child.getMapName());
                                bundle.putString("id",child.getId());
                                msg.setData(bundle);
                                msg.what = 1;
                                EvacutionActivity.messageHandler.sendMessage(msg);
                            }
                        }
                    }
                });
                primaryLay.addView(linearLayout);
                // An exception while nesting one child's rows is ignored so the loop goes on with
                // the next sibling.
                try {
                    addChildRows(child,linearLayout);
                }catch (Exception e){

                }
            }

        }
    }
    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the node.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            int finalPosition=position;
            View view;
            if(convertView == null){
                view = LayoutInflater.from(context).inflate(R.layout.report_organization_alert_adapter_item,null);
            }else{
                view = convertView;
            }
            ImageView imageView = (ImageView) ViewCacheUtils.findViewCached(view,R.id.iv_dir_icon) ;
            LinearLayout primaryLay = (LinearLayout) ViewCacheUtils.findViewCached(view,R.id.lay1_report_parent);
            RelativeLayout layout1=(RelativeLayout)ViewCacheUtils.findViewCached(view,R.id.lay_child);
            LinearLayout layout2=(LinearLayout)ViewCacheUtils.findViewCached(view,R.id.lay1_report);
            final TextView tv_disaster = (TextView) ViewCacheUtils.findViewCached(view,R.id.tv_disaster);
            TextView actionText = (TextView) ViewCacheUtils.findViewCached(view,R.id.tv_action) ;

            final SchoolContact contact = nodes.get(finalPosition);
            // Reset first so a recycled row does not keep the red of an earlier node.
            tv_disaster.setTextColor(context.getResources().getColor(R.color.normal_black_color));

            if (contact.isFolder()) {
                /*文件夹*/
                tv_disaster.setText(contact.getName());
                tv_disaster.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                layout1.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                if (contact.isFoldOpen()) {
                    imageView.setImageResource(R.mipmap.open_icon);
                } else {
                    imageView.setImageResource(R.mipmap.close_icon);
                }
                // Any child whose map file is missing turns the folder title red and is marked, so
                // hasMissingMap below can also report marks made on earlier passes.
                for (int i = contact.getChildren().size() - 1; i >= 0; i--) {
                    SchoolContact child = contact.getChildren().get(i);
                    String mapName = child.getMapName().replace("%20","_");
                    File mapFile = new File(Constants.getSDPath()+"/JalsaTec/"+ Constants.account + "/organization/" + Constants.account + "/map/"+mapName);
                    if(!mapFile.exists()){
                        tv_disaster.setTextColor(context.getResources().getColor(R.color.red));
                        child.markMapMissing();
                    }
                }
                if(contact.hasMissingMap()){
                    tv_disaster.setTextColor(Color.RED);
                }
            } else {/*文件*/
                // Map entries use the second layout and a grey name, switched to red when the file
                // is absent.
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                actionText.setText(contact.getName());
                actionText.setTextColor(context.getResources().getColor(R.color.describe_info_color));
                String mapName = contact.getMapName().replace("%20","_");
                File mapFile = new File(Constants.getSDPath()+"/JalsaTec/"+ Constants.account + "/organization/" + Constants.account + "/map/"+mapName);
                if(!mapFile.exists()){
                    actionText.setTextColor(context.getResources().getColor(R.color.red));
                }

            }
            int paddingLeft = (int)context.getResources().getDimension(R.dimen.item_left_padding);
            int paddingRight = (int)context.getResources().getDimension(R.dimen.item_right_padding);
            context.getResources().getDimension(R.dimen.item_left_padding);
            context.getResources().getDimension(R.dimen.item_right_padding);
            int space = (int)context.getResources().getDimension(R.dimen.check_icon_width);
            // Level 0 or less gets base padding only; a folder at level L adds L icon widths, a
            // map entry L-1. With a 16 px base and 40 px icon width, level 2 gives 96 for a folder
            // and 56 for a map.
            if(!(contact.getLevel() > 0)){
                primaryLay.setPadding(paddingLeft,0 , paddingRight, 0);
            }else{
                if(contact.isFolder()){
                    primaryLay.setPadding(paddingLeft+space*(contact.getLevel()),0 , paddingRight, 0);
                }else if(contact.getLevel() >=1){
                    primaryLay.setPadding(paddingLeft+space*(contact.getLevel()-1),0 , paddingRight, 0);
                }else {
                    primaryLay.setPadding(paddingLeft+space*(contact.getLevel()),0 , paddingRight, 0);

                }
            }
            if(contact.isFolder()&&contact.isFoldOpen()){
                // Auto-expands an open folder whose children are judged absent from nodes: either
                // the next row is a folder other than its first child, or this is the last row.
                // && binds tighter than ||, so each side carries its own children-count check.
                if((finalPosition+1)<=(nodes.size()-1)&&nodes.get(finalPosition + 1).isFolder()&&contact.getChildren().size()>0&&nodes.get(finalPosition + 1)!=contact.getChildren().get(0)||finalPosition==(nodes.size()-1)&&contact.getChildren().size()>0) {
                    try {

                        // Inserting children last to first at the same index leaves them in their
                        // original order right after the parent: [A,B,C] after position 4 lands at
                        // 5, 6, 7. Each is inserted closed.
                        for (int i2 = contact.getChildren().size() - 1; i2 >= 0; i2--) {
                            final SchoolContact child = contact.getChildren().get(i2);
                            child.setFoldOpen(false);
                            nodes.add(finalPosition + 1,child);
                        }
                        // Refreshing here makes the list draw the rows just added.
                        notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            }
            // The click position is captured now, so expanding or collapsing uses this row's index
            // as it was when the row was drawn.
            final int pos = position;
            primaryLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(contact.isFolder()){ //folder and file is different
                        if(contact.isFoldOpen()){//folder fold open
                            contact.setFoldOpen(false);
                            int b = pos+1;
                            // Removes every following node deeper than this folder, and since
                            // removal shifts the list, b stays put. A level-1 folder followed by
                            // levels 2, 3, 2 and then 1 loses those three rows.
                            while (b<nodes.size()&&(contact.getLevel() < nodes.get(b).getLevel())){
                                nodes.get(b).setFoldOpen(false);
                                nodes.remove(b);
                            }
                            notifyDataSetChanged();
                        }else{
                            contact.setFoldOpen(true);

                            try {
                                // Opening inserts only the direct children, all closed, in their
                                // original order.
                                for (int i = contact.getChildren().size() - 1; i >= 0; i--) {
                                    final SchoolContact child2 = contact.getChildren().get(i);
                                    child2.setFoldOpen(false);
                                    nodes.add(pos+1,child2);
                                }
                            }catch (Exception e){
                            }
                            notifyDataSetChanged();
                        }
                    }else {
                        // Map entries are not expanded; the click is passed to the handler only
                        // when it exists.
                        if(EvacutionActivity.messageHandler!=null){
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("mapName",contact.getMapName());
                            bundle.putString("id",contact.getId());
                            msg.setData(bundle);
                            msg.what = 1;
                            EvacutionActivity.messageHandler.sendMessage(msg);
                        }
                    }
                }
            });


            // The icon gets a matching background as well and is disabled, so clicks on the folder
            // row go through primaryLay.
            if(contact.isFolder()&&!contact.isFoldOpen()){
                imageView.setBackgroundResource(R.mipmap.close_icon);
                imageView.setEnabled(false);
            }else if(contact.isFolder()&&contact.isFoldOpen()){
                imageView.setBackgroundResource(R.mipmap.open_icon);
                imageView.setEnabled(false);
            }else if(!contact.isFolder()){
            }


            return view;
        }catch(Exception e){
            // Any failure while binding yields an empty LinearLayout for that position instead of
            // an exception.
            return  new LinearLayout(context);
        }
    }
}
