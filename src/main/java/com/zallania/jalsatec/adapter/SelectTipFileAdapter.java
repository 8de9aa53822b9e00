/*
 * Lists ContactInfo2 entries as tip files: getEmail gives the shown name, getPhone the path and
 * getName the timestamp. The single selection lives in the static
 * SelectTipFilesActivity.selectedTip and is matched by comparing email values, not object
 * identity. Tapping the radio icon toggles that selection and redraws the list. Tapping the check
 * layout or the review view opens PreviewTipActivity with the path, name and timestamp as extras.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.creategroup.PreviewTipActivity;
import com.zallania.jalsatec.activity.creategroup.SelectTipFilesActivity;
import com.zallania.jalsatec.entity.ContactInfo2;

import logging.Logger;

import java.util.List;

public class SelectTipFileAdapter extends BaseAdapter{
	
	Context context;
	/**
	 * Kept by reference; each row reads its file by position.
	 */
	List<ContactInfo2> files;
	
	public SelectTipFileAdapter(Context context, List<ContactInfo2> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View recycledView, ViewGroup parent) {
		
		final ViewHolder holder;
		View convertView = recycledView;
		final ContactInfo2 file = files.get(position);
		
		// A new view is inflated and its children cached in a ViewHolder tag; a recycled view
		// reuses them.
		if(recycledView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_tip_file_item, null);
			holder.fileNameView = (TextView)convertView.findViewById(R.id.tv_file_name);
			holder.checkIcon = (ImageView)convertView.findViewById(R.id.iv_check_file);
			holder.reviewView = convertView.findViewById(R.id.view_review);
			holder.checkLayout = (LinearLayout)convertView.findViewById(R.id.lay_check_file);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		holder.fileNameView.setText(file.getEmail());
		
		Logger.info("jdoe", "path="+file.getPhone());
		
		String hashName = file.getEmail();
		String hashName2 = "";
		// hashName2 stays empty when nothing is selected or the selected tip has no email.
		if(SelectTipFilesActivity.selectedTip!=null&&SelectTipFilesActivity.selectedTip.getEmail()!=null) {
			hashName2 = SelectTipFilesActivity.selectedTip.getEmail();
		}
		
		Logger.info("jdoe", "hashName="+hashName+"hashName2="+hashName2);
		
		// Matching is by email value, so any row whose email equals the selected tip's shows
		// checked. Example: selected "a.pdf" checks every row named "a.pdf".
		if(SelectTipFilesActivity.selectedTip!=null&&hashName.equals(hashName2)) {
			holder.checkIcon.setImageResource(R.mipmap.radio_btn_check);
		} else {
			holder.checkIcon.setImageResource(R.mipmap.radio_btn_no_check);
		}
		
		// The same match rule as above runs at tap time, since the selection may have changed
		// since this row was bound.
		holder.checkIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String hashName = file.getEmail();
				String hashName2 = "";
				if(SelectTipFilesActivity.selectedTip!=null&&SelectTipFilesActivity.selectedTip.getEmail()!=null) {
					hashName2 = SelectTipFilesActivity.selectedTip.getEmail();
				}
				
				if(SelectTipFilesActivity.selectedTip!=null&&hashName.equals(hashName2)) {					
					holder.checkIcon.setImageResource(R.mipmap.radio_btn_no_check);
					// Tapping the selected row clears the shared selection.
					SelectTipFilesActivity.selectedTip = null;
					notifyDataSetChanged();
				} else {
					holder.checkIcon.setImageResource(R.mipmap.radio_btn_check);
					// Tapping another row replaces the selection; notifyDataSetChanged then
					// redraws the previously checked row as unchecked.
					SelectTipFilesActivity.selectedTip = file;
					notifyDataSetChanged();
				}
				
			}
		});
		
		// The check layout and the review view both start the same preview with identical extras.
		holder.checkLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PreviewTipActivity.class);						
				intent.putExtra("path", file.getPhone());
				intent.putExtra("name", file.getEmail());
				intent.putExtra("timestamp", file.getName());
				context.startActivity(intent);
			}
		});
		
		holder.reviewView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PreviewTipActivity.class);						
				intent.putExtra("path", file.getPhone());
				intent.putExtra("name", file.getEmail());
				intent.putExtra("timestamp", file.getName());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the looked-up child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView fileNameView;
		ImageView checkIcon;
		View reviewView;
		LinearLayout checkLayout;
	}

}
