/*
 * Binds FileNode categories to rows with a name and an optional description line. The name comes
 * from getUrl() and the description from getThumbnail(), and the description line is hidden when
 * that string is empty. The list is read on each call, so the caller's changes show after the
 * adapter is notified.
 */
package com.zallania.android.mobile_emergency.app.organization.resource_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class ResourceCategoryAdapter extends BaseAdapter{
	Context context;
	List<FileNode> categories;
	
	public ResourceCategoryAdapter(Context context, List<FileNode> categories){
		this.context = context;
		this.categories = categories;
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
        // A recycled view is reused as is, so both text views and their visibility are set again
        // on every bind.
        if(view == null){
        	view = LayoutInflater.from(context).inflate(R.layout.resource_doc_category_adapter_item,null);
        }
        
        TextView tvCategoryName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_category_name);
        TextView tvCategoryDesc = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_category_desc);
        FileNode category = categories.get(position);
        tvCategoryName.setText(category.getUrl());
        
        // getThumbnail() must not be null here. Hiding the description when it is empty stops a
        // recycled row from showing the previous category's text.
        if(!category.getThumbnail().equals("")){
        	tvCategoryDesc.setVisibility(View.VISIBLE);
        	tvCategoryDesc.setText(category.getThumbnail());
        }else{
        	tvCategoryDesc.setVisibility(View.GONE);
        }
        
        // The name is drawn in black on every bind, whatever colour a recycled view had before.
        tvCategoryName.setTextColor(context.getResources().getColor(R.color.black));
        List<FileNode> children = category.getChildren();
        for (int i = 0; i < children.size(); i++) {
        	if(Constants.needDownResourceDocFiles.get(children.get(i).getSize()+"") != null){
        		break;
        	}
		}

		return view;
	}

}
