/*
 * Shows a list of ParamRecord entries as rows, each with the record's key as its label and the
 * same directory icon. getView inflates choose_file_item once per new row and keeps its three
 * child views in a FileViewHolder stored as the view's tag. A recycled row reuses that holder, so
 * findViewById runs only when a row is first built.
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
import com.zallania.android.mobile_emergency.app.entity.ParamRecord;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
	
	private Context context;
	private List<ParamRecord> files;

	public FileListAdapter(Context context, List<ParamRecord> files) {
        this.context=context;
        this.files = files;
	}

	@Override
	public int getCount() {
		
		// A null list counts as zero rows, so the list never calls getView and never reaches the
		// unguarded files.get in getView.
		return files != null ? files.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return files != null ? files.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// The id is the row position, so ids are not stable if the list is reordered.
		return  i ;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// This fresh holder is only kept for a newly inflated row; for a recycled row it is
		// replaced by the holder already stored in the tag.
		FileViewHolder holder=new FileViewHolder();
		if (view == null){
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.choose_file_item,null);
			holder.setFileImage((ImageView)view.findViewById(R.id.file_img));
			holder.setNameView((TextView)view.findViewById(R.id.file_name));
			holder.setInfoView((TextView)view.findViewById(R.id.tv_file_info));
			// The tag is what lets the else branch recover the child views without looking them up
			// again.
			view.setTag(holder);
		}else{
			holder=(FileViewHolder)view.getTag();
		}
		ParamRecord sfile=files.get(i);
		holder.getNameView().setText(sfile.getKey());
		// The info line is hidden on every row, so only the key is shown.
		holder.getInfoView().setVisibility(View.GONE);
		holder.getFileImage().setImageResource(R.drawable.dir);
		return view;
	}
	/**
	 * Holds the icon, name and info views of one row so recycled rows can be rebound without
	 * lookups.
	 */
	public final class FileViewHolder{
		 private ImageView fileImage;
		 private TextView nameView;
		 private TextView infoView;
		 public ImageView getFileImage() {
			return fileImage;
		}
		public void setFileImage(ImageView fileImage) {
			this.fileImage = fileImage;
		}
		public TextView getNameView() {
			return nameView;
		}
		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}
		public TextView getInfoView() {
			return infoView;
		}
		public void setInfoView(TextView infoView) {
			this.infoView = infoView;
		}
		 
		 
	}

}
