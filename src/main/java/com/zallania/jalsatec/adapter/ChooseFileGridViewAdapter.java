/*
 * Shows a grid of File entries as preview tiles with a check mark, where the single selected path
 * is kept in the static ChooseFileActivity.selectedFilePath. For mp4 and 3gp files an
 * ImageLoadTask fills the preview, images go through GlideUtil, and other types show no loaded
 * preview. Tapping a tile toggles that static path, sends what 1 to the activity's and
 * ChooseAudioFileAdapter's static handlers when they exist, then refreshes this grid.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallania.android.mobile_emergency.app.activity.ChooseFileActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.choosefile.ThumbnailHelper;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.support.ImageLoadTask;

import java.io.File;
import java.util.List;

import logging.Logger;

public class ChooseFileGridViewAdapter extends BaseAdapter {

	Context context;
	List<File> files;


	ThumbnailHelper chooser;

	public ChooseFileGridViewAdapter(Context context, List<File> files) {
		this.context = context;
		this.files = files;
		
	}
	
	public void loadImage(String url, ImageView iamge) {
		if (url == null || url.trim().equals("") ||url.trim().equals("null")) {
			return;
		}
		GlideUtil.displayImage(context,url, iamge);
	}

	@Override
	public int getCount() {
		// files must be non-null; it is held by reference, so the caller's later changes show
		// after a refresh.
		return files.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final File file = files.get(position);
		GridViewHolder gridViewHolder;
		if (convertView == null) {
			gridViewHolder = new GridViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.choose_file_gridview_adapter_item, null);
			gridViewHolder.previewImage = (ImageView) convertView.findViewById(R.id.iv_preview);
			gridViewHolder.checkImage = (ImageView) convertView.findViewById(R.id.check_file);
			gridViewHolder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.icon_lay);
			convertView.setTag(gridViewHolder);
		} else {
			gridViewHolder = (GridViewHolder) convertView.getTag();

			// A reused tile is reset to a blank image before loading, so a non-media file or a
			// slow load does not show the previous file's preview.
			gridViewHolder.previewImage.setImageResource(R.drawable.white1);
		}
		
		// The extension is the text after the last dot, lowercased; a name without a dot yields
		// the whole name and loads nothing.
		String type = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
		if (type.equals("mp4") || type.equals("3gp")) {


			try {

				new ImageLoadTask(file.getAbsolutePath(), gridViewHolder.previewImage).execute();

			} catch (Exception e) {
			}

		} else if (type.equals("jpg") || type.equals("gif") || type.equals("png") || type.equals("jpeg")
				|| type.equals("bmp")) {

			Logger.log("lujingang","adapter w="+gridViewHolder.previewImage.getLayoutParams().width+"h="+gridViewHolder.previewImage.getLayoutParams().height);
			loadImage(file.getAbsolutePath(),gridViewHolder.previewImage);

		}

		// Both branches make the check view visible; only its image shows whether this path is the
		// selected one.
		if (ChooseFileActivity.selectedFilePath!=null&&ChooseFileActivity.selectedFilePath.equals(file.getAbsolutePath())) {
			gridViewHolder.checkImage.setVisibility(View.VISIBLE);
			gridViewHolder.checkImage.setImageResource(R.mipmap.iv_checked);
		} else {
			gridViewHolder.checkImage.setVisibility(View.VISIBLE);

			gridViewHolder.checkImage.setImageResource(R.mipmap.iv_no_checked);
		}
		
		gridViewHolder.iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the selected tile sets the path to an empty string, which matches no
				// file. Tapping another tile selects it, but only while selectedFilePath is
				// non-null.
				if (ChooseFileActivity.selectedFilePath!=null&&ChooseFileActivity.selectedFilePath.equals(file.getAbsolutePath())) {
					ChooseFileActivity.selectedFilePath="";
				} else {
					if (ChooseFileActivity.selectedFilePath!=null) {
						ChooseFileActivity.selectedFilePath = file.getAbsolutePath();
					}
				}

				// Each handler is static and may be null; a non-null one gets an empty message
				// with what 1.
				if (ChooseFileActivity.messageHandler!=null) {
					ChooseFileActivity.messageHandler.sendEmptyMessage(1);
				}

				if (ChooseAudioFileAdapter.handler!=null) {
					ChooseAudioFileAdapter.handler.sendEmptyMessage(1);
				}

				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	private class GridViewHolder {
		ImageView previewImage;
		ImageView checkImage;
		RelativeLayout iconLayout;
	}

}
