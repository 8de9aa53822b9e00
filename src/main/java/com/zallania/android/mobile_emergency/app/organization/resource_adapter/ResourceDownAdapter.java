/*
 * Draws download rows, each with a name, an icon chosen by file extension, a status line, a
 * progress bar and a size label. A tap on the right-hand area goes to the DownloadActionListener.
 * Live progress is read from the static map ResourceDocFilesActivity.downloadingDocs, keyed by the
 * owner id as a string. A matching entry's getColIndex() is copied onto the row's node and used as
 * a percent. getRowIndex() picks the state, and the size comes from getUpdateTime(), which is
 * treated as a byte count.
 */
package com.zallania.android.mobile_emergency.app.organization.resource_adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceDocFilesActivity;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.support.ViewCacheUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ResourceDownAdapter extends BaseAdapter{
	Context context;
    /**
     * The constructor replaces this default list with the caller's list.
     */
    List<FileNode> files = new ArrayList<FileNode>();
	DownloadActionListener listener;
	
	public interface DownloadActionListener{
		/**
		 * Called with the row's node when its right-hand area is tapped.
		 */
		void onFileAction(final FileNode file);
	}
	
	public ResourceDownAdapter(Context context, List<FileNode> files, DownloadActionListener listener){
		this.context = context;
		this.files = files;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
        if(view == null){
        	view = LayoutInflater.from(context).inflate(R.layout.resource_doc_upload_adapter_item,null);
        }
        
        TextView tvStatus = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_status);
        // Status and new badge are hidden first because the view may be recycled. The size label's
        // visibility is set further down on every path.
        tvStatus.setVisibility(View.GONE);
        TextView tvFileName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_file_name);
        TextView tvFileInfo = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_file_info);
        ImageView ivFileIcon = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_file_icon);
        TextView tvNewTag = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_new_tag);
        View rightLay = ViewCacheUtils.findViewCached(view, R.id.right_lay);
        tvNewTag.setVisibility(View.GONE);
        
        ProgressBar myProgressBar = (ProgressBar) ViewCacheUtils.findViewCached(view, R.id.myProgressBar);
        
        final FileNode file = files.get(position);
        // Copying the percent onto file means the node keeps the last percent it saw even after
        // its entry leaves the map.
        FileNode downDocNode = ResourceDocFilesActivity.downloadingDocs.get(file.getOwnerId()+"");
        if(downDocNode != null){//下载中
        	file.setColIndex(downDocNode.getColIndex());
        }
        // rowIndex 1 shows the grey status text. Any other value except 2, with a map entry
        // present, shows the bar: for example, rowIndex 0 at 40 percent draws the bar at 40.
        // rowIndex 2, or no entry, shows the red status text.
        if(file.getRowIndex() != 2 && (file.getRowIndex() == 1 || ResourceDocFilesActivity.downloadingDocs.get(file.getOwnerId()+"") != null)){
        	if(file.getRowIndex() == 1){
        		tvStatus.setText(R.string.resource_doc_str15);
            	tvStatus.setTextColor(Color.parseColor("#8C8C8C"));
            	tvStatus.setVisibility(View.VISIBLE);
            	myProgressBar.setVisibility(View.GONE);
        	}else if(downDocNode != null){//下载中
        		myProgressBar.setProgress(downDocNode.getColIndex());
            	myProgressBar.setVisibility(View.VISIBLE);
        	}else{
        		myProgressBar.setVisibility(View.GONE);	
        	}
        	
        }else{
        	tvStatus.setVisibility(View.VISIBLE);
        	tvStatus.setText(R.string.resource_doc_str17);
        	tvStatus.setTextColor(Color.parseColor("#F5222D"));
        	myProgressBar.setVisibility(View.GONE);
        }
        
        String fileNname = file.getName();
        tvFileName.setText(fileNname);
        
        // Matching ignores case, and the first matching branch wins. Image types are checked
        // without a leading dot, so any name ending in those letters gets the picture icon.
        if(fileNname.toLowerCase().endsWith(".ppt") || fileNname.toLowerCase().endsWith(".pptx")){
        	ivFileIcon.setImageResource(R.mipmap.powerpoint_icon);
        }else if(fileNname.toLowerCase().endsWith(".doc") || fileNname.toLowerCase().endsWith(".docx")){
        	ivFileIcon.setImageResource(R.mipmap.word_icon);
        }else if(fileNname.toLowerCase().endsWith(".pdf")){
        	ivFileIcon.setImageResource(R.mipmap.pdf_icon);
        }else if(fileNname.toLowerCase().endsWith(".txt")){
        	ivFileIcon.setImageResource(R.mipmap.text_icon);
        }else if(fileNname.toLowerCase().endsWith(".xml") || fileNname.toLowerCase().endsWith(".json")){
        	ivFileIcon.setImageResource(R.mipmap.code_file_icon);
        }else if(fileNname.toLowerCase().endsWith("jpg") || fileNname.toLowerCase().endsWith("gif") || 
        		fileNname.toLowerCase().endsWith("png") || fileNname.toLowerCase().endsWith("jpeg")){
        	ivFileIcon.setImageResource(R.mipmap.picture_icon);
        }else if(fileNname.toLowerCase().endsWith(".mp3") || fileNname.toLowerCase().endsWith(".wav") || fileNname.toLowerCase().endsWith(".wma")){
        	ivFileIcon.setImageResource(R.mipmap.music_icon);
        }else if(fileNname.toLowerCase().endsWith(".mp4") || fileNname.toLowerCase().endsWith(".mov") || fileNname.toLowerCase().endsWith(".wmv") ||
        		 fileNname.toLowerCase().endsWith(".avi") || fileNname.toLowerCase().endsWith(".mpg") || fileNname.toLowerCase().endsWith(".mpeg")){
        	ivFileIcon.setImageResource(R.mipmap.video_file_icon);
        }else if(fileNname.toLowerCase().endsWith(".xls") || fileNname.toLowerCase().endsWith(".xlsx") || fileNname.toLowerCase().endsWith(".csv")){
        	ivFileIcon.setImageResource(R.mipmap.excel_icon);
        }else if(fileNname.toLowerCase().endsWith(".7z") || fileNname.toLowerCase().endsWith(".zip") || fileNname.toLowerCase().endsWith(".rar")){
        	ivFileIcon.setImageResource(R.mipmap.zip_icon);
        }else if(fileNname.toLowerCase().endsWith(".vsd") || fileNname.toLowerCase().endsWith(".vsdx")){
        	ivFileIcon.setImageResource(R.mipmap.file_visio_icon);
        }else{
        	ivFileIcon.setImageResource(R.mipmap.unknown_icon);
        }
        
        DateFormatUtils.timeMillisFormat(context, file.getFileSize());
       
        String fileSize = "";
        // A zero or negative size leaves the string empty and hides the label. Values under 1024
        // print in B, values over 1024 K print in M, and the rest print in K. While a download
        // entry exists and rowIndex is not 1, the label reads done/total, where done is total
        // times percent / 100.
        if(file.getUpdateTime() > 0){
        	double kize = file.getUpdateTime() / 1024.0;
        	if(file.getUpdateTime() < 1024){
        		// For example, 512 bytes at 50 percent gives "256.00B/512.00B", and with no entry
        		// it gives "512.00B".
        		BigDecimal downVal = new BigDecimal(file.getUpdateTime()).setScale(2, BigDecimal.ROUND_HALF_UP);
        		BigDecimal fileVal = new BigDecimal(file.getUpdateTime()*file.getColIndex()/100).setScale(2, BigDecimal.ROUND_HALF_UP);
        		if(file.getRowIndex() == 1){
        			fileSize = downVal +"B";
        		}else if(downDocNode == null){
        			fileSize = downVal +"B";
        		}else{
            		fileSize = fileVal + "B/"+downVal+"B";
            	}
    		}else if(kize > 1024){
    			BigDecimal downVal = new BigDecimal(kize/1024.0).setScale(2, BigDecimal.ROUND_HALF_UP);
        		BigDecimal fileVal = new BigDecimal(kize*(file.getColIndex())/100.0/1024.0).setScale(2, BigDecimal.ROUND_HALF_UP);
        		if(file.getRowIndex() == 1){
        			fileSize = downVal +"M";
        		}else if(downDocNode == null){
        			fileSize = downVal +"M";
        		}else{
            		fileSize = fileVal + "M/"+downVal+"M";
            	}
    		}else if(kize > 0.00001){
    			BigDecimal downVal = new BigDecimal(kize).setScale(2, BigDecimal.ROUND_HALF_UP);
        		BigDecimal fileVal = new BigDecimal(kize*(file.getColIndex())/100.0).setScale(2, BigDecimal.ROUND_HALF_UP);
        		if(file.getRowIndex() == 1){
        			fileSize = downVal +"K";
        		}else if(downDocNode == null){
        			fileSize = downVal +"K";
        		}else{
            		fileSize = fileVal + "K/"+downVal+"K";
            	}
    		}else fileSize = "";
        	
        	if(fileSize.equals("")){
        	}
        }
        
        // The label's visibility is set on both paths, so a recycled row never keeps the previous
        // file's size.
        if(!fileSize.equals("")){
        	tvFileInfo.setText(fileSize);
        	tvFileInfo.setVisibility(View.VISIBLE);
        }else{
        	tvFileInfo.setVisibility(View.GONE);
        }
        
        rightLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener must not be null. It gets the node captured for this bind.
				listener.onFileAction(file);
			}
		});

		return view;
	}
	
}
