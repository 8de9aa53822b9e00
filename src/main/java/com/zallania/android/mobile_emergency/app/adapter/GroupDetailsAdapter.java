/*
 * Renders a numbered list of group members, each row showing a name (or the bio when the name is
 * empty), a colour and an optional creator tag. getView reuses inflated rows through a
 * GroupMemberHolder kept in the view's tag. Outside school mode it fills in missing names from
 * ContactDao before display, writing into the shared ProfileInfo objects. The two boolean flags
 * set in the constructor choose the colouring and creator-tag behaviour for every row.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;

import java.util.List;

public class GroupDetailsAdapter extends BaseAdapter{

	Context context;
	List<ProfileInfo> members;
	boolean schoolMode;
	boolean showCreatorTag;
	/**
	 * schoolMode turns on gender-based red colouring and turns off the contact lookup;
	 * showCreatorTag permits the creator label at all.
	 */
	public GroupDetailsAdapter(Context context, List<ProfileInfo> members, boolean schoolMode,boolean showCreatorTag) {
		this.showCreatorTag = showCreatorTag;
		this.context=context;
		this.members=members;
		this.schoolMode = schoolMode;
	}
	 
	@Override
	public int getCount() {
		return members.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMemberHolder memberHolder;
		if(convertView==null){
			memberHolder = new GroupMemberHolder();
			LayoutInflater flater = LayoutInflater.from(context);
			convertView=flater.inflate(R.layout.group_details_adapter, null);
			memberHolder.tagView=(TextView) convertView.findViewById(R.id.tag);
			memberHolder.nameView=(TextView) convertView.findViewById(R.id.member_name);
			memberHolder.creatorTagView=(TextView) convertView.findViewById(R.id.tv_creater_tag);
			convertView.setTag(memberHolder);
		}else {
			memberHolder=(GroupMemberHolder)convertView.getTag();
		}
		ProfileInfo member = members.get(position);
		// Row numbers are 1-based, so position 0 shows "1.".
		memberHolder.tagView.setText((position + 1) + ".");
		// A nameless member is filled from the contact whose key matches the bio. The setters
		// change the ProfileInfo held in the list, so later binds of the same row skip this
		// lookup.
		if(!schoolMode&& member != null && member.getName().equals(""))
		{
			SchoolContact contact = new ContactDao().findContact(member.getBio());
			if(contact != null)
			{
				member.setName(contact.getName());
				member.setCompany(contact.getCompany());
				member.setTitle(contact.getTitle());
			}
		}
		// Falls back to the bio when no name is available, even after the lookup.
		if(!members.get(position).getName().equals("")){
			memberHolder.nameView.setText(members.get(position).getName());
		}else{
			memberHolder.nameView.setText(members.get(position).getBio());
		}

		// Both colour branches must run because a recycled row would otherwise keep the previous
		// member's red text.
		if(schoolMode && members.get(position).getGender() != 0)
		{
			memberHolder.tagView.setTextColor(Color.RED);
			memberHolder.nameView.setTextColor(Color.RED);
		}else
		{
			memberHolder.tagView.setTextColor(Color.BLACK);
			memberHolder.nameView.setTextColor(Color.BLACK);
		}
		// The creator tag shows for the member whose bio equals
		// InternalNoticeSendActivity.lastActionTime as a string. Every other row sets it back to
		// GONE so recycled rows drop a stale tag.
		if(members.get(position).getBio().equals("" + InternalNoticeSendActivity.lastActionTime) && showCreatorTag){
            memberHolder.creatorTagView.setVisibility(View.VISIBLE);
        }else{
            memberHolder.creatorTagView.setVisibility(View.GONE);
        }
		return convertView;
	}
	
	/**
	 * Caches the three row views so findViewById runs only when a row is first inflated.
	 */
	class GroupMemberHolder{
		TextView tagView;
        TextView creatorTagView;
		TextView nameView;
	}
}
