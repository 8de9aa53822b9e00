/*
 * Shows MediaItem entries as rows of up to five text lines. Some lines appear only when their
 * field has content, and an action line appears only for two thumbnail values. The row's views are
 * looked up through ViewCacheUtils on each bind rather than kept in a holder here.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.MediaItem;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class TipDetailsAdapter extends BaseAdapter {
	List<MediaItem> tips;
	Context context;

	public TipDetailsAdapter(List<MediaItem> tips,Context context){
		this.tips=tips;
		this.context=context;
	}
	
	
	@Override
	public int getCount() {
		// The tips list must not be null; there is no guard here.
		return tips.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.tip_details_adapter_item,null);
		}
		MediaItem tip=tips.get(i);
		TextView infoView=ViewCacheUtils.findViewCached(view, R.id.tv_info);
		TextView timeView=ViewCacheUtils.findViewCached(view, R.id.tv_time);
		TextView commentView=ViewCacheUtils.findViewCached(view, R.id.tv_comment_info);
		TextView actionView=ViewCacheUtils.findViewCached(view, R.id.tv_action_info);
		TextView senderView=ViewCacheUtils.findViewCached(view, R.id.tv_sender);
		
		// The mime type is shown in the time view and the url in the sender view.
		timeView.setText(tip.getMimeType());
		senderView.setText(tip.getUrl());
		// Trimming first means a path of only spaces counts as empty and hides the comment line.
		if(tip.getPath()!=null&&!tip.getPath().trim().equals("")){
			commentView.setVisibility(View.VISIBLE);
			commentView.setText(tip.getPath().trim());
		}else{
			commentView.setVisibility(View.GONE);
		}
		
		// The title is shown untrimmed, though a blank title hides the line.
		if(tip.getTitle()!=null&&!tip.getTitle().trim().equals("")){
			infoView.setText(tip.getTitle());
			infoView.setVisibility(View.VISIBLE);
		}else{
			infoView.setVisibility(View.GONE);
		}
		
		// getThumbnail must not be null, since equals is called on it. Only "3" and "5" produce an
		// action line, each with its own string; any other value hides it.
		if(tip.getThumbnail().equals("3")){
			actionView.setVisibility(View.VISIBLE);
			actionView.setText(context.getString(R.string.ShowTipAdapter_str4));
			
		}else if(tip.getThumbnail().equals("5")){
			actionView.setVisibility(View.VISIBLE);
			actionView.setText(context.getString(R.string.ShowTipAdapter_str5));
			
		}else{
			actionView.setVisibility(View.GONE);
		}
		
		
		return view;
 	}

}
