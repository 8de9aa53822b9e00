/*
 * Shows a searchable list of ReportInfo entries by full name and colours the first
 * case-insensitive match of the keyword with a style through SpannableUtil. When contactMode is 0
 * and the internal contact permission is "0", names whose caption is neither the main building id
 * nor a key of other_buildings get the hint colour; every other row stays black. Rows reuse their
 * child views through a ViewHolder kept in the view's tag. A tap on the name or on the whole row
 * passes the row position to the OnPositionClickListener.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SpannableUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchContactAdapter extends BaseAdapter {
	
	/**
	 * Receives the row position from both click handlers set in getView.
	 */
	OnPositionClickListener listener;
	Context context;
	/**
	 * 0 enables the building-based greying in getView; any other value always gives black text.
	 */
	int contactMode = 0;
	String keyword = "";

	public interface OnPositionClickListener {
		void onItemClick(int position);
	}
	
	/**
	 * Only stores the word; rows on screen show it once the list calls getView again, for example
	 * after notifyDataSetChanged.
	 */
	public void setKeyword(String word) {
		this.keyword = word;
	}
	
	/**
	 * The contacts list is kept by reference, not copied, and keyword must not be null because
	 * getView calls toLowerCase on it.
	 */
	public SearchContactAdapter(Context context,List<ReportInfo> contacts, int contactMode,String keyword, OnPositionClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		this.context = context;
		this.contactMode = contactMode;
		this.keyword = keyword;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int index) {
		return contacts.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is simply the position.
		return index;
	}

	private LayoutInflater inflater;
	private List<ReportInfo> contacts = new ArrayList<ReportInfo>();

	private class ViewHolder {
		LinearLayout itemLayout;
		TextView nameText;		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;

		// Inflation and findViewById run only for a new view; a recycled view gets its holder back
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_contact_adapter_item,
					null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_lay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ReportInfo item = contacts.get(position);
		
		// String concatenation turns a null first or last name into the text "null", so name itself
		// is never null here.
		String name = contacts.get(position).getFirstName()+" "+contacts.get(position).getLastName();

		// Reset to black first, because a recycled view may still carry the hint colour of an
		// earlier row.
		holder.nameText.setTextColor(context.getResources().getColor(R.color.black));

		// Example: name "Ann Lee" and keyword "lee" give index 4 and length 3, so characters 4 to
		// 7 are styled. An empty keyword always matches, at index 0 with length 0, so every row
		// takes this branch with an empty styled range.
		if(name!=null&&name.toLowerCase().contains(keyword.toLowerCase())) {
			int index = name.toLowerCase().indexOf(keyword.toLowerCase());
			int length = keyword.length();
			if (contactMode == 0) {
				if (Constants.internal_contact_permission
						.equals("0")) {
					// A caption equal to the main building id, or present as a key in
					// other_buildings, keeps black text; any other caption gets the hint colour,
					// and the match is highlighted in both cases.
					if (Constants.main_building_id
							.equals(item.getCaption())
							|| Constants.other_buildings.get(item
									.getCaption()) != null) {
						holder.nameText.setTextColor(context.getResources()
								.getColor(R.color.black));

						SpannableUtil.initTextViewColor(name,holder.nameText,context,index,(index+length),R.style.blue_search_text_style);
					} else {
						holder.nameText.setTextColor(context.getResources()
								.getColor(R.color.hint_text_color));
						SpannableUtil.initTextViewColor(name,holder.nameText,context,index,(index+length),R.style.blue_search_text_style);						
					}
				} else {
					holder.nameText.setTextColor(context.getResources()
							.getColor(R.color.black));
					SpannableUtil.initTextViewColor(name,holder.nameText,context,index,(index+length),R.style.blue_search_text_style);
				}
			} else {
				holder.nameText.setTextColor(context.getResources()
						.getColor(R.color.black));
				SpannableUtil.initTextViewColor(name,holder.nameText,context,index,(index+length),R.style.blue_search_text_style);	
			}
			
		}  else {
			// No match: plain text, still black from the reset above.
			holder.nameText.setText(name);
		}
		
		// The final position is captured when the row is bound, so a recycled view reports
		// whichever row it was bound to last.
		holder.nameText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onItemClick(position);
			}
		});
		
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onItemClick(position);
			}
		});

		return convertView;
	}

}
