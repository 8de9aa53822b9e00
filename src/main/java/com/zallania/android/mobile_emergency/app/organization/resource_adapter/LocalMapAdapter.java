/*
 * Binds a flat list that acts as a two-level tree. Items whose isEnabled() is true draw as
 * building headers, and all others draw as map rows. The shared expandedIds map records which
 * headers are open, keyed by getLabel(). Tapping a header either splices its children into the
 * items list directly after it or removes them, then refreshes the list. A tap on a map row is
 * passed to the MapItemListener. The new badge and the progress bar come from the static maps
 * Constants.needDownResourceMapFiles and Constants.downingResourceMapIds, each keyed by a map's
 * sort key turned into a string.
 */
package com.zallania.android.mobile_emergency.app.organization.resource_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class LocalMapAdapter extends BaseAdapter {
	Context context;
	/**
	 * The click handler changes this list in place, so the caller's list changes too. A header's
	 * expanded children sit directly after it.
	 */
	List<CategoryNode> items;
	/**
	 * Only key presence matters: a header counts as expanded while its label is a key here. The
	 * stored value is the label itself.
	 */
	Map<String, String> expandedIds;
	MapItemListener listener;
	
	public LocalMapAdapter(Context context, Map<String, String> expandedIds, List<CategoryNode> items, MapItemListener listener){
		this.context = context;
		this.items = items;
		this.expandedIds = expandedIds;
		this.listener = listener;
	}
	
	/**
	 * Receives taps on map rows only, because header taps are handled inside the adapter.
	 */
	public interface MapItemListener {
		public void onMapSelected(CategoryNode map);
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
		// The row id is just the position, so ids shift whenever children are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled view keeps the visibility settings of its previous row. The badges, arrow
		// icon and progress bar are therefore reset first, and the branches below turn on only
		// what this item needs.
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.resource_local_map_adapter_item,null);
		}
		View buildingItem = ViewCacheUtils.findViewCached(view, R.id.building_item);
        View mapItem = ViewCacheUtils.findViewCached(view, R.id.map_item);

        TextView tvBuildingName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_building_name);
        final ImageView ivExpendIcon = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_expend_icon);
        TextView tvMapName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_map_name);
        TextView tvNewTag = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_new_tag);
        tvNewTag.setVisibility(View.GONE);
        TextView tvBuildingNewTag = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_building_new_tag);
        tvBuildingNewTag.setVisibility(View.GONE);
        ImageView ivRightLayIcon = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_right_lay_icon);
        ivRightLayIcon.setImageResource(R.mipmap.resource_map_icon_right);
        ivRightLayIcon.setVisibility(View.VISIBLE);
        ProgressBar myProgressBar = (ProgressBar) ViewCacheUtils.findViewCached(view, R.id.down_process_bar);
        myProgressBar.setVisibility(View.GONE);
        final CategoryNode item = items.get(position);
        if(item.isEnabled()){//building 
        	buildingItem.setVisibility(View.VISIBLE);
            mapItem.setVisibility(View.GONE);

            // The arrow is drawn from expandedIds and not from any view state, so a recycled
            // header shows the right icon after notifyDataSetChanged.
            if(expandedIds.get(item.getLabel()) != null){//当前展开上的节点
                ivExpendIcon.setImageResource(R.mipmap.open_icon);
            }else{
                ivExpendIcon.setImageResource(R.mipmap.close_icon);
            }
            
            tvBuildingName.setText(item.getCode());
            
            // Stops at the first child whose sort key is listed in needDownResourceMapFiles.
            // getChildren() must not return null here.
            List<CategoryNode> children = item.getChildren();
            boolean update = false;
            for (int i = 0; i < children.size(); i++) {
				CategoryNode child = children.get(i);
            	if(Constants.needDownResourceMapFiles.get(child.getSortKey()+"") != null){
            		update = true;
            		break;
            	}
			}
            
            tvBuildingName.setTextColor(context.getResources().getColor(R.color.resource_map_building_color1));
            // The header's new badge shows only while the header is collapsed; once it is
            // expanded, the children's own rows carry the badges.
            if(update && expandedIds.get(item.getLabel()) == null){
            	tvBuildingNewTag.setVisibility(View.VISIBLE);
            }
        }else{//map
            buildingItem.setVisibility(View.GONE);
            mapItem.setVisibility(View.VISIBLE);
            
            tvMapName.setText(item.getName());
            
            Logger.log("cg","Adapter mapId="+item.getSortKey());
            
            // Takes the extension from the last dot. For example, a name "plan.v2.pdf" with sort
            // key 42 gives "42.pdf". A name without a dot leaves the file name as the bare sort
            // key.
            String name = item.getName();
            String ext = "";
            if(name.indexOf(".") >= 0){
            	ext = name.substring(name.lastIndexOf("."));//file format
            }
            
            String localMapFilePath = item.getSortKey() + ext;
            
            // The local copy is expected under the app files dir, at
            // map/<Constants.shortNum>/<sortKey><ext>.
            String filePath = MyApplication.getInstance().getFilesDir().getAbsolutePath()+"/map/"+Constants.shortNum+"/"+localMapFilePath;
            File mapFile = new File(filePath);
            // Whether or not the file exists, the text is black, and a map id listed in
            // needDownResourceMapFiles shows the new badge in place of the arrow.
            if(mapFile.exists()){
            	tvMapName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
            	
            	if(Constants.needDownResourceMapFiles.get(item.getSortKey()+"") != null){
            		tvNewTag.setVisibility(View.VISIBLE);
            		ivRightLayIcon.setVisibility(View.GONE);
            	}
            }else{
            	tvMapName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
            	
            	if(Constants.needDownResourceMapFiles.get(item.getSortKey()+"") != null){
            		tvNewTag.setVisibility(View.VISIBLE);
            		ivRightLayIcon.setVisibility(View.GONE);
            	}
            }
            // This check runs last so that an active download overrides the badge and the arrow.
            // An id present in both maps ends with only the progress bar visible.
            if(Constants.downingResourceMapIds.get(item.getSortKey()+"") != null){
            	ivRightLayIcon.setVisibility(View.GONE);
            	tvNewTag.setVisibility(View.GONE);
            	myProgressBar.setVisibility(View.VISIBLE);
            }
        }
		// A new listener is set on every bind. It captures this bind's item, position and arrow
		// view.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(item.isEnabled()){
		                if(expandedIds.get(item.getLabel()) != null){//折叠已展开当前分类下的children
		                    ivExpendIcon.setImageResource(R.mipmap.close_icon);

		                    // Removes the run of entries right after the header that share its
		                    // label, and stops at the first entry that does not. For example, [A,
		                    // a1, a2, B] with a1 and a2 labelled A, tapped at position 0, becomes
		                    // [A, B].
		                    expandedIds.remove(item.getLabel());
		                    if(position + 1 < items.size()){//remove 已展开的map
		                    	// i is not advanced after a removal because the next entry shifts
		                    	// into index i.
		                    	for(int i = position + 1; i < items.size();){
		                    		CategoryNode categoryNode = items.get(i);
		                    		if(categoryNode.getLabel().equals(item.getLabel())){
		                    			items.remove(i);
		                    			continue;
		                    		}
		                    		break;
		                    	}
		                    	// When the header is the last row there is nothing to remove, so
		                    	// no refresh is requested. The arrow was already changed directly.
		                    	notifyDataSetChanged();
		                    }
		                }else{//展开当前分类下的children
		                    ivExpendIcon.setImageResource(R.mipmap.open_icon);
		                    expandedIds.put(item.getLabel(),item.getLabel());
		                    
		                    // Clears any child entries already present, so that expanding again
		                    // does not insert the children twice.
		                    if(position + 1 < items.size()){//remove 已展开的map
		                    	for(int i = position + 1; i < items.size();){
		                    		CategoryNode categoryNode = items.get(i);
		                    		if(categoryNode.getLabel().equals(item.getLabel())){
		                    			items.remove(i);
		                    			continue;
		                    		}
		                    		break;
		                    	}
		                    }
		                    // The child nodes themselves are inserted. A later collapse removes
		                    // only entries whose label equals the header's.
		                    items.addAll(position + 1,item.getChildren());
		                    
		                	notifyDataSetChanged();
		                }
					}else{
						listener.onMapSelected(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		return view;
	}

}
