/*
 * Binds emergency contacts to list rows that show name, relationship and phone, and turns the
 * phone text into tap-to-call links. Each row hides a field when its value is null or empty, and
 * for relationship and phone it hides the label as well. The phone string is split on commas so
 * that each number gets its own clickable span. A tap requests CALL_PHONE through PermissionUtils,
 * checks the grant, and starts an ACTION_CALL intent for "tel:*67" followed by that number. The
 * contact list is held as passed, not copied, so changes the caller makes appear once the list is
 * redrawn.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import logging.Logger;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.util.List;

public class AllEmergencyContactDialogAdapter extends BaseAdapter {

	Context context;
	List<Contact> contacts;

	public AllEmergencyContactDialogAdapter(Context context,
			List<Contact> contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		// Requires a non-null list. getItem and getItemId return placeholders, so rows are read
		// only by position inside getView.
		return contacts.size();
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
	public View getView(int i, View view, ViewGroup viewGroup) {
		ContactViewHolder contactViewHolder = null;
		if (view == null) {
			contactViewHolder = new ContactViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.all_emergencycontact_adapter, null);
			contactViewHolder.nameView = (TextView) view
					.findViewById(R.id.tv_name);
			contactViewHolder.phoneView = (TextView) view
					.findViewById(R.id.tv_phone);
			contactViewHolder.relationshipTagView = (TextView) view.findViewById(R.id.relationship_tag);
			contactViewHolder.phoneTagView = (TextView) view.findViewById(R.id.phone_tag);
			contactViewHolder.relationshipView = (TextView) view.findViewById(R.id.tv_relationship);
			view.setTag(contactViewHolder);
		} else {
			contactViewHolder = (ContactViewHolder) view.getTag();
		}
		final Contact contact = contacts.get(i);
		// A null entry leaves the row's views untouched.
		if (contact != null) {
			try {
				// Each field is set in both directions, shown with text or hidden and emptied,
				// because a recycled row may still hold another contact's values.
				if (contact.getName() == null
						|| contact.getName().equals("")) {
					contactViewHolder.nameView.setVisibility(View.GONE);
					contactViewHolder.nameView.setText("");
				} else {
					contactViewHolder.nameView.setVisibility(View.VISIBLE);
					contactViewHolder.nameView.setText(contact.getName());
				}
				
				if (contact.getNickname() == null
						|| contact.getNickname().equals("")) {
					contactViewHolder.relationshipView.setText("");
					contactViewHolder.relationshipView.setVisibility(View.GONE);
					contactViewHolder.relationshipTagView.setVisibility(View.GONE);
				} else {
					contactViewHolder.relationshipView.setText(contact.getNickname());
					contactViewHolder.relationshipView.setVisibility(View.VISIBLE);
					contactViewHolder.relationshipTagView.setVisibility(View.VISIBLE);
				}
				if(contact.getShortNumber() == null || contact.getShortNumber().equals("")){
					contactViewHolder.phoneView.setVisibility(View.GONE);
					contactViewHolder.phoneTagView.setVisibility(View.GONE);
					contactViewHolder.phoneView.setText("");
				}else{
					contactViewHolder.phoneView.setVisibility(View.VISIBLE);
					contactViewHolder.phoneTagView.setVisibility(View.VISIBLE);
					contactViewHolder.phoneView.setText(contact.getShortNumber());
				}
				// The span text is the full shortNumber; a null number throws here, and the catch
				// below skips the link setup, leaving the phone view hidden as set above.
				SpannableString spanStr = new SpannableString(
						contact.getShortNumber());
				
				//号码可能是逗号分隔的多个电话
				if(!contact.getShortNumber().contains(",")){
					spanStr.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View textView) {
							String phoneNum = contact.getShortNumber();
							
							// Asks for CALL_PHONE first; a context that is not an Activity makes
							// the cast fail, and that failure is only printed. The grant check
							// that follows decides whether this tap places the call.
							try {
								String [] permission={Manifest.permission.CALL_PHONE};
								PermissionUtils.checkAndApplyfPermissionActivity((Activity)context,permission, 33);
							}catch (Exception ex){
								ex.printStackTrace();
							}
							try {
								PackageManager pm = context.getPackageManager();
								PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
								// Apps targeting API 23 or later check with
								// checkCallingOrSelfPermission, older targets with
								// PermissionChecker; in both cases a missing grant shows a toast
								// and ends the tap.
								if (pinfo.applicationInfo.targetSdkVersion >= 23){
									int permission1 = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
									Logger.log("tomhale", "permission1=" + permission1 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
									if (permission1 != PackageManager.PERMISSION_GRANTED){
										Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
										return;
									}
								}else{
									int permission2 = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
									Logger.log("tomhale", "permission2=" + permission2 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
									if (permission2 != PackageManager.PERMISSION_GRANTED){
										Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
										return;
									}
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							
							// The number is dialed with "*67" in front of it; a failure to start
							// the call, such as a SecurityException, is printed and ignored.
							if(phoneNum != null  && !phoneNum.equals("")){
								try{
									Intent i = new Intent(Intent.ACTION_CALL,
											Uri.parse("tel:*67" + phoneNum));
									context.startActivity(i);
								}catch(Exception ex){
									ex.printStackTrace();
								}
								
							}
						}
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(ds.linkColor);
							ds.setUnderlineText(false);
						}
					}, 0, contact.getShortNumber().length(),
	                        Spanned.SPAN_MARK_MARK);
	                // A text appearance from MyTermPrivacyDialog_text_style is layered over the
	                // same range.
	                spanStr.setSpan(
	                        new TextAppearanceSpan(context,
	                                R.style.MyTermPrivacyDialog_text_style), 0, contact.getShortNumber().length(),
	                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					// currentIndex tracks where each part starts in the original string and
					// advances by the part's length plus one for the comma. For "110,120" the
					// spans cover 0 to 3 and 4 to 7. A space after a comma stays in its part, so
					// it falls inside that span and inside the dialed text.
					String contactNums[] = contact.getShortNumber().split(",");
					int currentIndex = 0;
					for(int j=0;j<contactNums.length;j++){
						// Each span captures its own part, so tapping one part dials only that
						// number; the permission and call steps below follow the single-number
						// branch.
						final String phoneNum = contactNums[j];
						spanStr.setSpan(new ClickableSpan() {
							@Override
							public void onClick(View textView) {
								try {
									String [] permission={Manifest.permission.CALL_PHONE};
									PermissionUtils.checkAndApplyfPermissionActivity((Activity)context,permission, 33);
								}catch (Exception ex){
									ex.printStackTrace();
								}
								try {
									PackageManager pm = context.getPackageManager();
									PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
									if (pinfo.applicationInfo.targetSdkVersion >= 23){
										int permission1 = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
										Logger.log("tomhale", "permission1=" + permission1 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
										if (permission1 != PackageManager.PERMISSION_GRANTED){
											Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
											return;
										}
									}else{
										int permission2 = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
										Logger.log("tomhale", "permission2=" + permission2 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
										if (permission2 != PackageManager.PERMISSION_GRANTED){
											Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
											return;
										}
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								
								if(phoneNum != null  && !phoneNum.equals("")){
									try{
										Intent i = new Intent(Intent.ACTION_CALL,
												Uri.parse("tel:*67" + phoneNum));
										context.startActivity(i);
									}catch(Exception ex){
										ex.printStackTrace();
									}
									
								}
							}
							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(ds.linkColor);
								ds.setUnderlineText(false);
							}
						}, currentIndex, currentIndex+phoneNum.length(),
		                        Spanned.SPAN_MARK_MARK);
		                spanStr.setSpan(
		                        new TextAppearanceSpan(context,
		                                R.style.MyTermPrivacyDialog_text_style), currentIndex, currentIndex+phoneNum.length(),
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		                currentIndex += (phoneNum.length()+1);
					}
				}
				
				
				// Replaces the plain text set above. LinkMovementMethod is what sends taps on the
				// text to the ClickableSpans; without it the spans are drawn but never clicked.
				contactViewHolder.phoneView.setText(spanStr,
						TextView.BufferType.SPANNABLE);
				contactViewHolder.phoneView
						.setMovementMethod(LinkMovementMethod.getInstance());
				contactViewHolder.phoneView.setGravity(Gravity.LEFT);
				
			} catch (Exception ex) {
			}
		}
		
		// The empty listener makes the row clickable, so a tap on the row outside the links does
		// nothing.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});

		return view;
	}

	/**
	 * The views of one row, cached on the view's tag.
	 */
	private class ContactViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView relationshipView;
		TextView relationshipTagView;
		TextView phoneTagView;
	}
}
