/*
 * Fills a ListView with MediaMessage groups, one row per group, showing the group name and its
 * creator. Each row's creator label comes from the message's byte-encoded creator id, resolved
 * through a ContactDao lookup when possible. Views are recycled through a holder kept in each
 * row's tag.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.jalsatec.utils.ByteUtil;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	Context context;
	List<MediaMessage> groups;

	public GroupListAdapter(Context context, List<MediaMessage> groups){
		this.context = context;
		this.groups = groups;
	
	}
	@Override
	public int getCount() {
		
		// The groups list must be non-null, because its size is read directly.
		return groups.size();
	}

	@Override
	public Object getItem(int postion) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// The layout is inflated only for a new row, and its two TextViews are cached in a holder
		// stored as the view tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.notice_group_adapter, null);
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.creatorName = (TextView) convertView.findViewById(R.id.creater_name);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.groupName.setText(groups.get(position).getName());
		SchoolContact contact= null;
		// The creator id is stored as bytes and turned into a long by ByteUtil before it is
		// compared or looked up.
		long id = ByteUtil.byteToLong(groups.get(position).getCreatorId());

		// An id of 0 shows a fixed string resource instead of a lookup.
		if(id == 0){
			holder.creatorName.setText(R.string.emergency_str149);
		}else{

			// Any failure during the lookup is swallowed, which leaves contact null so the raw id
			// is shown below.
			try{
				ContactDao cd = new ContactDao();
				contact = cd.findContactById(id+"");
			}catch (Exception e){
			}

			// With no contact or an empty userId the decimal id is shown, so creator 1024 appears
			// as "1024"; otherwise the contact's title is used.
			if(contact == null || contact.getUserId().equals(""))
				holder.creatorName.setText(id+"");
			else{
				holder.creatorName.setText(contact.getTitle());

			}
		}
		return convertView;
	}
	
	class GroupViewHolder{

		TextView groupName;
		TextView creatorName;
	}

}
