/*
 * Adapts a list of ContactInfo search results to rows showing a nickname and a school name. When
 * the current keyword occurs in the nickname, ignoring case, its first match is drawn in a
 * highlight style. The school name is fetched from RosterDatabase by display name and kept in a
 * per-adapter map. Tapping a row hands the contact to the owning StudentSearchActivity.
 */
package com.zallania.android.mobile_emergency.app.activity.roster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentSearchActivity;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewCacheUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterStudentSearchAdapter extends BaseAdapter {
	/**
	 * Maps display name to school name for the adapter's lifetime and is never cleared. A null
	 * lookup result is stored but reads back as a miss, so that name is looked up again on each
	 * bind.
	 */
	Map<String, String> nameCache = new HashMap<String, String>();
	StudentSearchActivity activity;
	List<ContactInfo> students;
	//高亮的关键字
	String keyword = "";
	
	public RosterStudentSearchAdapter(StudentSearchActivity activity, List<ContactInfo> students) {
		this.activity = activity;
		this.students = students;
	}
	
	/**
	 * The new keyword takes effect only when rows are bound again. It must not be null, because
	 * getView calls toLowerCase on it.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.roster_search_student_adapter_item, null);
		}
		
		TextView tv_school_name = ViewCacheUtils.findViewCached(convertView, R.id.tv_school_name);
		TextView tv_student_name = ViewCacheUtils.findViewCached(convertView, R.id.tv_student_name);
		
		final ContactInfo contact = students.get(position);
		String text = contact.getNickname();
		
		// Example: nickname "Alice" and keyword "LI" lowercase to "alice" and "li", giving start 1
		// and end 2, so characters 1 to 3, "li", are highlighted.
		if(text != null && text.toLowerCase().contains(keyword.toLowerCase())) {
			int start = text.toLowerCase().indexOf(keyword.toLowerCase());
			int end = keyword.length();
			// The base color is set here so the text outside the highlighted span shows in the
			// normal color.
			tv_student_name.setTextColor(activity.getResources().getColor(R.color.normal_black_color));
			SpannableUtil.initTextViewColor(text, tv_student_name, activity, start, start+end, R.style.blue_search_text_style);
		} else {
			tv_student_name.setText(text);
		}
		
		// A cache hit skips creating a RosterDatabase and querying it on every scroll.
		if(nameCache.get(contact.getDisplayName()) != null) {
			tv_school_name.setText(nameCache.get(contact.getDisplayName()));
		}else {
			RosterDatabase rosterDatabase = new RosterDatabase();
			String school_name = rosterDatabase.getSchoolName(contact.getDisplayName());
			tv_school_name.setText(school_name);
			nameCache.put(contact.getDisplayName(), school_name);
		}
		
		// A new listener is set on each bind, so a recycled row always opens the contact it
		// currently shows; contact is final so the listener can capture it.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.showStudentContacts(contact.getAvatar(), contact.getAddress(), contact);
			}
		});
		
		return convertView;
	}

}
