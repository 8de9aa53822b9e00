/*
 * Shows an organisation tree of SchoolContact nodes as indented rows, with a group checkbox on
 * nodes that have children and a member checkbox on leaves. Checked members live in the
 * selectedMembers map, which is shared with the caller and keyed by contact code with a UserInfo
 * value. A group checkbox shows checked only when every leaf below it is in the map, and ticking
 * it adds or removes all those leaves recursively. Tapping a row expands or collapses it in the
 * shared items list, with children put in name order. getView builds a fresh view tree on every
 * call, so no state carries over from recycled rows.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.entity.UserInfo;

import java.util.HashMap;
import java.util.List;

public class SelectMembersByOrganizationAdapter extends BaseAdapter {

	private Context context;
	private List<SchoolContact> items;

	class ItemViewHolder {
		TextView nameText;
		ImageView iconView;
		CheckBox checkBox;
		CheckBox groupCheckBox;
	}

	/**
	 * Owned by the caller and changed in place by both checkbox types; keys are contact codes,
	 * values hold the parsed numeric id and the display name.
	 */
	HashMap<String,UserInfo> selectedMembers;

	public SelectMembersByOrganizationAdapter(Context context,
			 List<SchoolContact> items, HashMap<String,UserInfo> selectedMembers) {
		this.context = context;
		this.items = items;
		this.selectedMembers = selectedMembers;
	}

	/**
	 * Walks the subtree depth-first and adds every leaf; inner nodes are never added themselves.
	 */
	public void selectMembers(SchoolContact sc1) {
		for (int i = 0; i < sc1.getChildren().size(); i++) {
			SchoolContact sc2 = sc1.getChildren().get(i);
			if (sc2.hasChildren()) {
				selectMembers(sc2);
			} else {
				UserInfo user = new UserInfo();
				try {
					// The code is trimmed before parsing, so " 42 " gives id 42. If parsing fails
					// the id is left unset, but the entry is still stored under the untrimmed
					// code.
					user.setUserId(Long.parseLong(sc2.getCode().trim()));
				} catch (Exception ex) {

				}
				user.setUserName(sc2.getName());
				selectedMembers.put(sc2.getCode(),
						user);
			}
		}

	}

	/**
	 * This method can only uncheck: the caller checks the box first, and any leaf below that is
	 * missing from the map clears it. A group with no leaf descendants therefore stays checked.
	 */
	public void updateCheckState(SchoolContact sc1, CheckBox box) {

		for (int i = 0; i < sc1.getChildren().size(); i++) {
			SchoolContact sc2 = sc1.getChildren().get(i);
			if (sc2.hasChildren()) {
				updateCheckState(sc2, box);
			} else {
				// Concatenating with "" turns a null code into the key "null".
				if (selectedMembers.get(""+sc2.getCode()) == null) {					
					box.setChecked(false);
				}
			}
		}

	}

	/**
	 * Removes every leaf of the subtree, whether its rows are expanded or not.
	 */
	public void deselectMembers(SchoolContact sc1) {
		for (int i = 0; i < sc1.getChildren().size(); i++) {
			SchoolContact sc2 = sc1.getChildren().get(i);
			if (sc2.hasChildren()) {
				deselectMembers(sc2);
			} else {
				selectedMembers.remove(""+sc2.getCode());
			}
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the position itself, boxed, not the node.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new view tree every call; convertView is never used.
		ItemViewHolder verifyHolder = new ItemViewHolder();

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		linearLayout.setBackgroundColor(Color.WHITE);

		verifyHolder.nameText = new TextView(context);
		verifyHolder.iconView = new ImageView(context);
		verifyHolder.checkBox = new CheckBox(context);
		verifyHolder.groupCheckBox = new CheckBox(context);

		verifyHolder.checkBox.setTextColor(Color.BLACK);
		verifyHolder.checkBox.setEnabled(true);
		verifyHolder.nameText.setTextColor(Color.BLACK);
		verifyHolder.nameText.setTextSize(17);

		LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		verifyHolder.iconView.setLayoutParams(param1);
		final SchoolContact item = items.get(position);

		// Indents 40 pixels per level, so a level 2 row gets 80.
		linearLayout.setPadding(item.getLevel() * 40, 5, 5, 5);
		verifyHolder.nameText.setPadding(10, 12, 5, 12);
		verifyHolder.nameText.setText(item.getName());
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping a leaf row does nothing here; only its checkbox acts.
				if (item.hasChildren()) {
					
					// collapse children
					if (item.isExpanded()) {
						
						item.setExpanded(false);
						// remove all the items under this node.
						for (int i = position + 1; i < items.size()
								&& item.getLevel() < items.get(i).getLevel();) {
							
							
							items.get(i).setExpanded(false);
							items.remove(i);
						}
						
						SelectMembersByOrganizationAdapter.this
								.notifyDataSetChanged();
					} else {
						// expand the items
						item.setExpanded(true);
						// For each i, this swaps child i with any child j it sorts after, leaving
						// the list in descending name order. Example: A, B, C becomes B, A, C,
						// then C, A, B, then C, B, A. The child list itself is reordered, and
						// compareTo is case-sensitive.
						for (int i = 0; i < item.getChildren().size(); i++) {
							for (int j = 0; j < item.getChildren().size(); j++) {
								if (item.getChildren().get(i).getName()
										.compareTo(item.getChildren().get(j).getName()) > 0) {
									SchoolContact sc1 = item.getChildren().get(j);
									item.getChildren().set(j,
											item.getChildren().get(i));
									item.getChildren().set(i, sc1);
								}
							}
						}
						// Each add at the same index lands before the one added just before it, so
						// the descending list C, B, A shows as A, B, C.
						for (SchoolContact sc : item.getChildren()) {

							sc.setExpanded(false);
							
							items.add(position + 1, sc);
						}
						SelectMembersByOrganizationAdapter.this
								.notifyDataSetChanged();
					}
				}
			}
		});

		// Three row states: a collapsed group, an expanded group, and a leaf whose name moves into
		// the checkbox label.
		if (item.hasChildren() && !item.isExpanded()) {
			verifyHolder.checkBox.setVisibility(View.GONE);
			verifyHolder.iconView.setBackgroundResource(R.drawable.up_arraw);// close
			verifyHolder.iconView.setEnabled(false);
			verifyHolder.groupCheckBox.setVisibility(View.VISIBLE);
		} else if (item.hasChildren() && item.isExpanded()) {
			verifyHolder.iconView
					.setBackgroundResource(R.drawable.down_arraw);// open
			verifyHolder.iconView.setEnabled(false);
			verifyHolder.checkBox.setVisibility(View.GONE);
			verifyHolder.groupCheckBox.setVisibility(View.VISIBLE);
		} else if (!item.hasChildren()) {
			verifyHolder.iconView.setVisibility(View.INVISIBLE);
			verifyHolder.nameText.setVisibility(View.GONE);
			verifyHolder.checkBox.setVisibility(View.VISIBLE);
			verifyHolder.checkBox.setText(item.getName());
			
			verifyHolder.groupCheckBox.setVisibility(View.GONE);
		}
		verifyHolder.checkBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox box = (CheckBox) v;
				// A CheckBox has already toggled by the time its click listener runs, so isChecked
				// gives the new state.
				if (!box.isChecked()) {
					selectedMembers.remove(item.getCode());
				} else {
					UserInfo user = new UserInfo();
					try {
						user.setUserId(Long.parseLong(item.getCode().trim()));
					} catch (Exception ex) {

					}
					user.setUserName(item.getName());
					selectedMembers.put(item.getCode(),
							user);
				}
				// Redraws every row so parent group checkboxes recompute their state from the map.
				SelectMembersByOrganizationAdapter.this.notifyDataSetChanged();
			}
		});

		verifyHolder.groupCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox box = (CheckBox) v;
				// Applies to every leaf in the subtree, including collapsed ones not on screen.
				if (!box.isChecked()) {
					deselectMembers(item);
				} else {
					selectMembers(item);
				}
				SelectMembersByOrganizationAdapter.this.notifyDataSetChanged();
			}
		});

		verifyHolder.checkBox.setTextColor(Color.BLACK);
		verifyHolder.nameText.setTextColor(Color.BLACK);
		verifyHolder.groupCheckBox.setTextColor(Color.BLACK);
		verifyHolder.checkBox.setTextSize(14);
		verifyHolder.groupCheckBox.setTextSize(15);

		// Starts checked and lets updateCheckState clear it if any leaf below is unselected.
		if (item.hasChildren()) {
			verifyHolder.groupCheckBox.setChecked(true);
			updateCheckState(item, verifyHolder.groupCheckBox);
			LinearLayout itemLayout = new LinearLayout(context);
			itemLayout.setGravity(Gravity.CENTER_VERTICAL);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			itemLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// The name and the group checkbox share the row's width through layout weights 1 and
			// 4.
			verifyHolder.nameText.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			verifyHolder.groupCheckBox
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 4));
			itemLayout.addView(verifyHolder.nameText);
			itemLayout.addView(verifyHolder.groupCheckBox);
			linearLayout.addView(verifyHolder.iconView);// left arrow
			linearLayout.addView(itemLayout);
		} else {			
			
			// A new CheckBox starts unchecked, so only the selected case needs setting. Taps store
			// the code as it is; the caller seeds entries by user id, i.e. the trimmed code.
			if (selectedMembers.get("" + item.getCode()) != null || selectedMembers.get(("" + item.getCode()).trim()) != null) {
				verifyHolder.checkBox.setChecked(true);
			} 
			
			// no children
			linearLayout.addView(verifyHolder.iconView);// left arrow
			linearLayout.addView(verifyHolder.nameText);
			linearLayout.addView(verifyHolder.checkBox);
			linearLayout.addView(verifyHolder.groupCheckBox);
			
		}
		return linearLayout;
	}

}
