/*
 * Shows alert-group scopes as a single-choice list whose state lives in the caller-owned
 * selectedScopes list, matched by getIndex. Tapping an unchecked row makes it the only selection
 * and sets ReportEmergencyActivity.currentSelection to "2"; tapping the checked row clears the
 * selection and sets it to "0". In both cases ReportActivity.reportHandler, when present, gets
 * message 4, and the list is redrawn.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.entity.Notice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择报警组范围的适配器
 */
public class ChooseAlertGroupScopeAdapter extends BaseAdapter {

	Context context;
	List<Notice> scopes;
	List<Notice> selectedScopes;
	/**
	 * Set of checked scope indices stored as string keys, with the values unused; it is refreshed
	 * for each row as it is bound, and the click handler reads it to tell whether its row is
	 * checked.
	 */
	Map<String, String> checkedIds = new HashMap<String, String>();

	public ChooseAlertGroupScopeAdapter(Context context, List<Notice> alerts,
			List<Notice> selectedScopes) {
		this.context = context;
		this.scopes = alerts;
		this.selectedScopes = selectedScopes;
	}

	@Override
	public int getCount() {
		return scopes.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ScopeViewHolder holder = new ScopeViewHolder();

		if (convertView == null) {

			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.select_scope_item, null);

			holder = new ScopeViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_my_scope_item);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item_lay);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.iv_check_icon);
			convertView.setTag(holder);
		} else {
			holder = (ScopeViewHolder) convertView.getTag();
		}

		holder.nameView.setText(scopes.get(position).getName());
		final int scopeIndex = scopes.get(position).getIndex();
		// The row's key is removed and added back only if selectedScopes still holds its index, so
		// a row bound after a change reflects the current selection.
		checkedIds.remove("" + scopeIndex);
		boolean isChecked = false;
		for (int i = 0; i < selectedScopes.size(); i++) {
			if (selectedScopes.get(i).getIndex() == scopeIndex) {
				checkedIds.put("" + scopeIndex, "");
				isChecked = true;
				break;
			}
		}
		if (isChecked) {
			holder.checkIcon.setImageResource(R.mipmap.radio_btn_check);
		} else {
			holder.checkIcon.setImageResource(R.mipmap.radio_btn_no_check);
		}
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row with no key counts as unchecked. Because checkedIds changes only in
				// getView, the notifyDataSetChanged call below is needed to bring the keys and
				// icons in line with the new selection.
				if (checkedIds.get("" + scopeIndex) == null) {
					ReportEmergencyActivity.currentSelection = "2";
					selectedScopes.clear();
					selectedScopes.add(scopes.get(position));
				} else {
					ReportEmergencyActivity.currentSelection = "0";
					selectedScopes.clear();
				}
				if(ReportActivity.reportHandler != null){
					ReportActivity.reportHandler.sendEmptyMessage(4);
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	private class ScopeViewHolder {
		TextView nameView;
		LinearLayout itemLayout;
		ImageView checkIcon;
	}
}
