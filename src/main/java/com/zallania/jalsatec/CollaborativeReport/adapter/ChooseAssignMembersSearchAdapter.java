/*
 * Search results for picking members. Each row shows a contact's name with the first
 * case-insensitive keyword match highlighted, plus a check image showing whether the contact's
 * user id is a key in selectedMembers. The map comes from the caller and is changed in place on
 * each tap, so the caller sees the selections made here. The listener hears about each change
 * before the map is updated, and the whole list is redrawn afterwards.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.utils.SpannableUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseAssignMembersSearchAdapter extends BaseAdapter{

	String keyword = "";
	long groupId = 0;
	private LayoutInflater inflater;
	private List<SchoolContact> members =  new ArrayList<>();
	/**
	 * Shared with the caller, not copied. getView treats null as nothing selected.
	 */
	Map<String, SchoolContact> selectedMembers;
	Context context ;
	OnMemberCheckListener listener;

	public interface OnMemberListChangeListener
	{
		void onPositionChanged(int position);
		void onMemberClicked(SchoolContact member);
	}

	public interface OnMemberCheckListener{
		void onMemberSelected(SchoolContact member);
		void onMemberDeselected(SchoolContact member);
	}

	public ChooseAssignMembersSearchAdapter(Context context,
											List<SchoolContact> membersList,
											String keyword,
											long mygroupId,
											Map<String, SchoolContact> selectedMembers,
											OnMemberCheckListener listener)
	{
		inflater = LayoutInflater.from(context);
		this.members = membersList;
		this.selectedMembers = selectedMembers;
		this.context = context;
		this.keyword = keyword;
		this.listener = listener;
		groupId = mygroupId;
	}
	
	//设置关键字
	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}
	
	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// A ViewHolder is built once per inflated view and kept in its tag, so recycled views skip
		// the findViewById lookups.
		if (contentView == null){
			contentView = inflater.inflate(R.layout.choose_group_members_search_adapter_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) contentView.findViewById(R.id.tv_name);
			holder.itemLayout = (LinearLayout) contentView.findViewById(R.id.item_lay);
			holder.checkBox = (ImageView) contentView.findViewById(R.id.iv_child_checkbox);
			holder.departmentView = (TextView) contentView.findViewById(R.id.tv_depart_name);
			contentView.setTag(holder);
		}else {
			holder = (ViewHolder) contentView.getTag();
		}
		//成员对象
		SchoolContact member = members.get(position);
		//成员姓名
		String name = member.getName();
		// The user id is the key into selectedMembers, as the picking screen keeps it.
		final String email = member.getUserId() + "";
		// Resets state that a recycled view keeps from its previous row: hidden department label,
		// black name, enabled row.
		holder.departmentView.setVisibility(View.GONE);
		holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
		contentView.setEnabled(true);

		holder.checkBox.setVisibility(View.VISIBLE);
		holder.checkBox.setImageResource(R.mipmap.iv_no_checked);
		// The tag mirrors the drawn image resource id, so the checked state can be read back from
		// the view.
		holder.checkBox.setTag(R.mipmap.iv_no_checked);
		if(null != selectedMembers && selectedMembers.get(email) != null) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setImageResource(R.mipmap.iv_checked);
			holder.checkBox.setTag(R.mipmap.iv_checked);
		}else {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setImageResource(R.mipmap.iv_no_checked);
			holder.checkBox.setTag(R.mipmap.iv_no_checked);
		}
		final ViewHolder tmpHolder = holder;
		//Item点击事件
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener runs before the map changes, so it still sees the previous
				// selection.
				if(selectedMembers.get(email) == null )
				{
					if (null != listener) listener.onMemberSelected(member);

					try {
						selectedMembers.put(email,member);
					}catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}else {
					if (null != listener) listener.onMemberDeselected(member);
					selectedMembers.remove(email);
				}
				tmpHolder.checkBox.setVisibility(View.VISIBLE);
				tmpHolder.checkBox.setImageResource(R.mipmap.iv_checked);
				tmpHolder.checkBox.setTag(R.mipmap.iv_checked);
				// The redraw rebinds every visible row, and getView then picks each row's image
				// from selectedMembers.
				try {
					notifyDataSetChanged();
				} catch (Exception e) {}
			}
		});

		//显示名称，搜索关键字标色
		if(name == null ? false : name.toLowerCase().contains(keyword.toLowerCase())) {
			//关键字开始位置
			int keywordStart = name.toLowerCase().indexOf(keyword.toLowerCase());
			//关键字结束位置
			int keywordEnd = keywordStart + keyword.length();
			holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
			SpannableUtil.initTextViewColor(name, holder.nameView, context, keywordStart, keywordEnd, R.style.blue_search_text_style);
		} else {
			holder.nameView.setText(name);
		}

		return contentView;
	}

	/**
	 * Only delegates to BaseAdapter.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	
	private class ViewHolder{
		TextView nameView;
		TextView departmentView;
		LinearLayout itemLayout;
		ImageView checkBox;
	}	
}
