/*
 * Lists ContactEntity members by name and lets the caller remove a member by position. The adapter
 * keeps the list it was given, so removeItem changes that same list object for every holder of it.
 * Rows are built once and their views kept in a holder in the view's tag.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.ContactEntity;

import java.util.List;

public class InvitedMembersAdapter extends BaseAdapter {
	List<ContactEntity> members;
	Context context;

	public InvitedMembersAdapter(Context context, List<ContactEntity> members) {
		this.members = members;
		this.context = context;

	}

	/**
	 * Removes from the shared list and then redraws; position must be within 0 to size minus 1, or
	 * List.remove throws.
	 */
	public void removeItem(int position) {
		members.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// The list must not be null; there is no guard here.
		return members.size();
	}

	@Override
	public Object getItem(int i) {
		// No item object or id is exposed; rows are bound straight from the members list.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		InvitedMemberViewHolder holder = null;
		if (view == null) {
			holder = new InvitedMemberViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.invity_members_adapter_item, null);
			holder.idView = (TextView) view.findViewById(R.id.tv_member_id);
			holder.rightLayout=(LinearLayout)view.findViewById(R.id.right_lay);
			view.setTag(holder);
		} else {
			holder = (InvitedMemberViewHolder) view.getTag();
		}
		
		ContactEntity member = members.get(i);
		// Only the contact's name is bound into the row.
		holder.idView.setText(member.getName());
		return view;
	}

	private class InvitedMemberViewHolder {
		TextView idView;
		LinearLayout rightLayout;
	}

}
