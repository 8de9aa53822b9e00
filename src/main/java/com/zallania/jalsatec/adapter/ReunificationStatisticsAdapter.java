/*
 * Shows AlertRecord rows with the description as the name and an optional second line. The
 * translated flag chooses what that line holds: the detail with a leading status word replaced by
 * a localized string, or the reporter. Rows keep their two text views in a holder stored as the
 * view's tag.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.AlertRecord;

import java.util.List;

public class ReunificationStatisticsAdapter extends BaseAdapter {

	List<AlertRecord> records;
	Context context;
	/**
	 * True shows the detail line; false shows the reporter line.
	 */
	boolean translated;

	public ReunificationStatisticsAdapter(Context context,List<AlertRecord> records,boolean translated) {
		
		this.records = records;
		this.context = context;
		this.translated=translated;
	}

	@Override
	public int getCount() {

		
		// The records list must not be null; there is no guard here.
		return records.size();
	}

	@Override
	public Object getItem(int i) {

		
		return records.get(i);
	}

	@Override
	public long getItemId(int arg0) {

		
		return arg0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		StatisticsViewHolder holder = null;
		AlertRecord record = records.get(i);
		if (view == null) {
			holder = new StatisticsViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.reunification_stu_statistics_adapter_item, null);

			holder.nameView = (TextView) view.findViewById(R.id.stu_name);
			holder.infoView = (TextView) view.findViewById(R.id.info);
			view.setTag(holder);
		} else {
			holder = (StatisticsViewHolder) view.getTag();
		    view.setTag(holder);
		}
		holder.nameView.setText(record.getDescription());
		// The detail line is used only when the detail is non-empty and translated is true.
		if(record.getDetail()!=null&&!record.getDetail().equals("")&&translated){
			String infoStr=record.getDetail();
			
			// indexOf of 0 means the detail starts with that word; only the first matching word is
			// handled. String.replace swaps every occurrence of it, not just the prefix. For
			// "Hospital: ward 3", the result is the localized text followed by ": ward 3". A
			// detail with none of these prefixes is shown unchanged.
			if(infoStr.indexOf("Hospital")==0){
				infoStr=infoStr.replace("Hospital", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str10));
			}else if(infoStr.indexOf("Fatality")==0){
				infoStr=infoStr.replace("Fatality", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str11));
			}else if(infoStr.indexOf("Absent")==0){
				infoStr=infoStr.replace("Absent", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str12));
			}else if(infoStr.indexOf("Unknown")==0){
				infoStr=infoStr.replace("Unknown", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str13));
			}else if(infoStr.indexOf("Other")==0){
				infoStr=infoStr.replace("Other", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str14));
			}
			
			holder.infoView.setText(infoStr);
			holder.infoView.setVisibility(View.VISIBLE);
		}else if(record.getReporter()!=null&&!record.getReporter().equals("")&&!translated){
			holder.infoView.setVisibility(View.VISIBLE);
			holder.infoView.setText(record.getReporter());
		}else{
			// Hiding the line here keeps a recycled row from showing text left over from an
			// earlier record.
			holder.infoView.setVisibility(View.GONE);
		}
		
		return view;
	}

	class StatisticsViewHolder {
		TextView nameView;
		TextView infoView;
		
	}

}
