/*
 * Adapts a list of LocationInfo2 items to list rows, each showing four text values with a label
 * beside the last three. getView reuses a recycled row when one is given and otherwise inflates
 * roster_course_adapter_item, then looks up the row's TextViews through ViewCacheUtils. A blank
 * value hides its text, and for the last three values its label too.
 */
package com.zallania.android.mobile_emergency.app.activity.roster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.LocationInfo2;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class RosterCourseAdapter extends BaseAdapter {
	Context context;
	/**
	 * The list is kept by reference, not copied, so getCount and getItem always read its current
	 * contents.
	 */
	List<LocationInfo2> courses;
	
	public RosterCourseAdapter(Context context, List<LocationInfo2> courses) {
		this.context = context;
		this.courses = courses;
	}
	
	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row ID, so IDs change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflation happens only when no recycled row is passed in, so every later step must reset
		// any state a previous item may have left on the row.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.roster_course_adapter_item, null);
		}
		
		LocationInfo2 course = courses.get(position);
		TextView tv_course_name = ViewCacheUtils.findViewCached(convertView, R.id.tv_course_name);
		TextView lb_period = ViewCacheUtils.findViewCached(convertView, R.id.period_tag);
		TextView tv_period = ViewCacheUtils.findViewCached(convertView, R.id.tv_period);
		TextView lb_class_room = ViewCacheUtils.findViewCached(convertView, R.id.room_tag);
		TextView tv_class_room = ViewCacheUtils.findViewCached(convertView, R.id.tv_class_room);
		TextView lb_teacher = ViewCacheUtils.findViewCached(convertView, R.id.teacher_tag);
		TextView tv_teacher = ViewCacheUtils.findViewCached(convertView, R.id.tv_teacher);
		
		// Both branches set visibility explicitly because a recycled row may still be GONE from an
		// earlier blank item. Trim makes a whitespace-only value count as blank, and a null value
		// would throw at trim, so these getters must return non-null.
		tv_course_name.setText(course.getCity());
		if(course.getCity().trim().equals("")) {
			tv_course_name.setVisibility(View.GONE);
		}else {
			tv_course_name.setVisibility(View.VISIBLE);
		}
		// The value and its label are hidden or shown together, so no label appears without a
		// value.
		tv_period.setText(course.getProvince());
		if(course.getProvince().trim().equals("")) {
			tv_period.setVisibility(View.GONE);
			lb_period.setVisibility(View.GONE);
		} else {
			tv_period.setVisibility(View.VISIBLE);
			lb_period.setVisibility(View.VISIBLE);
		}
		tv_class_room.setText(course.getDistrict());
		if(course.getDistrict().trim().equals("")) {
			tv_class_room.setVisibility(View.GONE);
			lb_class_room.setVisibility(View.GONE);
		} else {
			tv_class_room.setVisibility(View.VISIBLE);
			lb_class_room.setVisibility(View.VISIBLE);
		}
		tv_teacher.setText(course.getStreet());
		if(course.getStreet().trim().equals("")) {
			tv_teacher.setVisibility(View.GONE);
			lb_teacher.setVisibility(View.GONE);
		}else {
			tv_teacher.setVisibility(View.VISIBLE);
			lb_teacher.setVisibility(View.VISIBLE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}

}
