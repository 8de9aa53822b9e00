/*
 * Lists ContactInfo roster entries, one row each, with a numbered name, a check icon and an
 * absence tag. For each row, getView builds a lookup key from the contact's fields and looks it up
 * in studentMap. The row counts as absent when the matched entry's stored date equals today in one
 * of three formats. Absent rows hide the check icon and show the tag. Tapping the icon flips the
 * contact's online flag, saves it through RosterDatabase and may message StudentsActivity; tapping
 * the row sends the contact to StudentsActivity.messageHandler.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.jalsatec.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterAdapter extends BaseAdapter
{
	List<ContactInfo> students;//安危名单
	Context context;//上下文
	boolean showCheckbox;//是否可勾选
	/**
	 * A single field for the whole adapter: it is reset and recomputed in each getView call, so it
	 * holds the result for the row bound most recently.
	 */
	boolean absent;//是否请假
    Map<String,ContactInfo> studentMap;//请假名单
    
    
	public RosterAdapter(Context context, List<ContactInfo> students,Map<String,ContactInfo> studentMap, boolean showCheckbox)
	{
		super();
		this.showCheckbox = showCheckbox;
		this.students = students;
		this.context = context;
        this.studentMap = studentMap;
        // A null map is swapped for an empty one so the lookup in getView needs no null check.
        if(studentMap==null){
        	this.studentMap=new HashMap<String, ContactInfo>();
        }
	}

	@Override
	public int getCount()
	{
		if (students == null)
		{
			return 0;
		}
		else
			return this.students.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2)
	{
		RosterViewHolder holder;
		// A new row view gets student_item inflated and its seven child views saved in a
		// RosterViewHolder tag; recycled views read that holder back.
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.student_item, null);
			holder = new RosterViewHolder();
			RosterViewHolder.setCheckIcon(holder, (ImageView) convertView
					.findViewById(R.id.iv_check));
			RosterViewHolder.setContactorText(holder, (TextView) convertView
					.findViewById(R.id.emergency_contactor));
			RosterViewHolder.setPhoneText(holder, (TextView) convertView
					.findViewById(R.id.emergency_phone));
			RosterViewHolder.setCallIcon(holder, (ImageView) convertView
					.findViewById(R.id.call_emergency));
			RosterViewHolder.setAbsenceTag(holder, (TextView) convertView
					.findViewById(R.id.absence_tag));
			RosterViewHolder.setNameText(holder, (TextView) convertView
					.findViewById(R.id.student_name_text));
			RosterViewHolder.setRowLayout(holder, (RelativeLayout) convertView
					.findViewById(R.id.relay));
			convertView.setTag(holder);
		}
		else 
		{
			holder = (RosterViewHolder) convertView.getTag();
		}
		
		final ContactInfo contact = students.get(position);
		absent=false;
		try 
		{
            // Concatenating with "" turns a null extra info into the text "null" instead of
            // throwing. The part before the first "(" is kept only when "(" comes after index 0;
            // for example, "Grade 3(A)" becomes "Grade 3".
            String email=""+contact.getExtraInfo();
            try {
            	if(email.indexOf("(")>0){
                	email=email.substring(0,email.indexOf("("));
                }
			} catch (Exception e) {}
			// The key joins title, email and the cut extra info, trims only the ends and
			// lowercases, so the map's keys must be built the same way. Example: title "T1", email
			// "E1" and extra "Grade 3" give "t1e1grade 3".
			String key=(contact.getTitle()+contact.getEmail()+email).trim().toLowerCase();
			
			ContactInfo temp = studentMap.get(key);
			if(temp!=null){
				// A match counts only when the contact's full extra info contains the entry's
				// department. The entry's getFullName is then read as the absence date.
				if(contact.getExtraInfo().contains(temp.getDepartment())){
					String date=temp.getFullName();
					
					java.util.Date dt = new java.util.Date();
					// Today is formatted in the default time zone as yyyy/MM/dd, yyyy-MM-dd and
					// yyyyMMdd, and the stored date must equal one of these exactly. Any other
					// format, or stray spaces, leaves the row marked as not absent.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
					String curDate = sdf.format(dt);
					String curDate2 = sdf2.format(dt);
					String curDate3 = sdf3.format(dt);
					logging.Logger.log("devuser", "absenceDate="+date);
					if(date.equals(curDate)||date.equals(curDate2)||date.equals(curDate3)){
						logging.Logger.log("devuser", "absenceDate="+date+"isAbsence="+absent);
						absent=true;
					}
				}
			}
			
			RosterViewHolder.getNameText(holder).setText((position + 1) + "."
					+ contact.getNickname());
			// The contactor and phone texts come from getAvatar and getAddress but are hidden in
			// both branches below; the row click sends the same two values.
			RosterViewHolder.getContactorText(holder).setText(context.getString(R.string.ROSTER_emergency_str181) + " " + students.get(position).getAvatar());
			RosterViewHolder.getPhoneText(holder).setText(context.getString(R.string.ROSTER_emergency_str182) + " " + students.get(position).getAddress());
			if(absent){//请假人
				RosterViewHolder.getCheckIcon(holder).setVisibility(View.GONE);
				RosterViewHolder.getNameText(holder).setVisibility(View.VISIBLE);
				RosterViewHolder.getAbsenceTag(holder).setVisibility(View.VISIBLE);
				RosterViewHolder.getContactorText(holder).setVisibility(View.GONE);
				RosterViewHolder.getPhoneText(holder).setVisibility(View.GONE);
				RosterViewHolder.getCallIcon(holder).setVisibility(View.GONE);
			}else{
				RosterViewHolder.getCheckIcon(holder).setVisibility(View.VISIBLE);
				RosterViewHolder.getNameText(holder).setVisibility(View.VISIBLE);
				RosterViewHolder.getAbsenceTag(holder).setVisibility(View.GONE);
				RosterViewHolder.getContactorText(holder).setVisibility(View.GONE);
				RosterViewHolder.getPhoneText(holder).setVisibility(View.GONE);
				RosterViewHolder.getCallIcon(holder).setVisibility(View.GONE);
			}
			//顯示選中圖標設置
			if(!absent){
				//请假图标不设置
				if (!contact.isOnline())//未勾选
				{
					RosterViewHolder.getCheckIcon(holder).setImageResource(R.mipmap.iv_no_checked);
				} else {//已勾选
					RosterViewHolder.getCheckIcon(holder).setImageResource(R.mipmap.iv_checked);
				}
				
			}
		} 
		catch (final Exception e)
		{
		}
		
		
		// This runs even if the block above threw, and it overrides the visibility set there:
		// without showCheckbox the icon is hidden on every row.
		if (!showCheckbox) //不显示checkbox
		{
			RosterViewHolder.getCheckIcon(holder).setVisibility(View.GONE);
		}
		final RosterViewHolder clickHolder = holder;
		RosterViewHolder.getCheckIcon(holder).setOnClickListener(new View.OnClickListener() //checkbox点击监听
			{
				@Override
				public void onClick(View arg0)
				{
					if(!absent){
						//先判断显示check
						if(showCheckbox){
							// Both branches save through a new RosterDatabase, passing
							// Constants.account, the contact's display name, position, note and
							// extra info, and the contact with its new online flag.
							RosterDatabase roster_db = new RosterDatabase();
							if (!contact.isOnline())//未勾选
							{
								contact.setOnline(true);
								RosterViewHolder.getCheckIcon(clickHolder).setImageResource(R.mipmap.iv_checked);
								roster_db.updateOneStudentSelected(Constants.account, contact.getDisplayName(), contact.getPosition(), contact.getNote(),contact.getExtraInfo(), contact);
							} else {//已勾选
								contact.setOnline(false);
								RosterViewHolder.getCheckIcon(clickHolder).setImageResource(R.mipmap.iv_no_checked);
								roster_db.updateOneStudentSelected(Constants.account, contact.getDisplayName(), contact.getPosition(), contact.getNote(),contact.getExtraInfo(), contact);
								// Message 13 is sent only when a contact is unchecked and only
								// while the handler is set; checking a contact sends nothing.
								if (StudentsActivity.messageHandler != null) {
									
									StudentsActivity.messageHandler.sendEmptyMessage(13);
								}
							}
						}
					}
				}
			});
		RosterViewHolder.getRowLayout(holder).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Message 7 carries the avatar as "contactor", the address as "phone" and the
					// contact as "student". It reads students.get(position) at click time, so it
					// relies on the list still holding the same row at that index.
					Message message = new Message();
					message.what = 7;
					Bundle bundle = new Bundle();
					bundle.putString("contactor", students.get(position).getAvatar());
					bundle.putString("phone", students.get(position).getAddress());
					bundle.putSerializable("student", students.get(position));
					message.setData(bundle);
					if (StudentsActivity.messageHandler != null)
					{
						StudentsActivity.messageHandler.sendMessage(message);
					}
				}
			});
		return convertView;
	}

	/**
	 * Holds the seven child views of one student_item row; the static setters fill it once at
	 * inflation and the static getters read it on each bind.
	 */
	private static final class RosterViewHolder
	{
		private ImageView checkIcon;
		private RelativeLayout rowLayout;
		private TextView nameText;
		private ImageView callIcon;
		private TextView contactorText;
		private TextView phoneText;
		private TextView absenceTag;
		public RosterViewHolder()
		{
		}

		static RelativeLayout getRowLayout(RosterViewHolder obj)
		{
			return obj.rowLayout;
		}

		static void setRowLayout(RosterViewHolder obj,
				RelativeLayout rowLayout)
		{
			obj.rowLayout = rowLayout;
		}

		static ImageView getCheckIcon(RosterViewHolder obj)
		{
			return obj.checkIcon;
		}

		static void setCheckIcon(RosterViewHolder obj, ImageView checkIcon)
		{
			obj.checkIcon = checkIcon;
		}

		static TextView getNameText(RosterViewHolder obj)
		{
			return obj.nameText;
		}

		static void setNameText(RosterViewHolder obj, TextView nameText)
		{
			obj.nameText = nameText;
		}

		static ImageView getCallIcon(RosterViewHolder obj)
		{
			return obj.callIcon;
		}

		static void setCallIcon(RosterViewHolder obj, ImageView callIcon)
		{
			obj.callIcon = callIcon;
		}

		static TextView getContactorText(RosterViewHolder obj)
		{
			return obj.contactorText;
		}

		static void setContactorText(RosterViewHolder obj, TextView contactorText)
		{
			obj.contactorText = contactorText;
		}

		static TextView getPhoneText(RosterViewHolder obj)
		{
			return obj.phoneText;
		}

		static void setPhoneText(RosterViewHolder obj, TextView phoneText)
		{
			obj.phoneText = phoneText;
		}

		static void setAbsenceTag(RosterViewHolder obj,	TextView absenceTag) {
			obj.absenceTag = absenceTag;
		}
		static TextView getAbsenceTag(RosterViewHolder obj) {
			return obj.absenceTag;
		}
		
	}
}
