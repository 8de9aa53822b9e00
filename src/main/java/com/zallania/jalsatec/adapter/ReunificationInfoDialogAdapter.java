/*
 * Builds the rows of a dialog list that shows details for AlertRecord entries. Each row uses one
 * of two layouts. When the record's repeat count is zero, it fills a contact section, where each
 * phone number becomes a tappable span that checks CALL_PHONE and starts a call. Otherwise it
 * fills an operation section whose labelled values and formatted timestamps depend on the type
 * given to the constructor. Every row first hides all of its text views and then shows only the
 * ones it fills. Labels and values are joined by CRLF, and SpannableUtil.initTextViewColor styles
 * the span from the end of the label to the end of the text.
 */
package com.zallania.jalsatec.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.utils.DateUtils;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

import logging.LogUtil;

/**
 * Adapter over the list passed in by the caller. The list reference is stored as it is, so later
 * changes to that list change what getCount and getView see.
 */
public class ReunificationInfoDialogAdapter extends BaseAdapter {

	Context context;
	/**
	 * Chooses which operation fields a row shows. Only 1, 2 and 3 are handled, so any other value
	 * leaves the operation section empty. A value of 2 or 3 also switches the contact label from
	 * str1 to str4.
	 */
	int type;
	List<AlertRecord> items;
	/**
	 * Type of the member found in ChatActivity.memberCache under the shortNum key, read once at
	 * construction.
	 */
	int shortNumType;
	public ReunificationInfoDialogAdapter(Context context, List<AlertRecord> items, int type) {
		this.context = context;
		this.items = items;
		this.type = type;
		// The key is the string form of Constants.shortNum. If the lookup yields null, getType
		// throws and the adapter cannot be built, so the cache must already hold that member.
		shortNumType = ChatActivity.memberCache.get(Constants.shortNum+"").getType();
	}

	@Override
	public int getCount() {
		// The row count is the list size, so a null list throws here.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers that need a record must index items
		// themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is supplied. Because of this, the visibility resets
		// below are needed on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.miss_info_dialog_item, null);
		}
		final AlertRecord node = items.get(position);
		// Looks up every widget in the row, even those this record will leave hidden, because each
		// one is reset below.
		LinearLayout contact_info_lay = (LinearLayout)ViewCacheUtils.findViewCached(convertView, R.id.contact_info_lay);
		LinearLayout operate_info_lay = (LinearLayout)ViewCacheUtils.findViewCached(convertView, R.id.operate_info_lay);
		TextView tv_contact = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_contact);
		TextView tv_name = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_name);
		TextView tv_grade = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_grade);
		TextView tv_relationship = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_relationship);
		TextView tv_phone = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_phone);
		// Hides all contact fields first, so a recycled row cannot keep a field shown for a
		// previous record.
		tv_contact.setVisibility(View.GONE);
		tv_relationship.setVisibility(View.GONE);
		tv_phone.setVisibility(View.GONE);
		tv_name.setVisibility(View.GONE);
		tv_grade.setVisibility(View.GONE);
		TextView tv_picker = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_picker);
		TextView tv_kidhold = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_kidhold);
		TextView tv_checker = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_checker);
		TextView tv_greeter = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_greeter);
		TextView tv_released = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_released);
		TextView tv_picker_time = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_picker_time);
		TextView tv_kidhold_time = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_kidhold_time);
		TextView tv_checker_time = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_checker_time);
		TextView tv_greeter_time = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_greeter_time);
		TextView tv_released_time = (TextView)ViewCacheUtils.findViewCached(convertView, R.id.tv_released_time);
		// Applies the same reset to the operation fields and their time labels.
		tv_picker.setVisibility(View.GONE);
		tv_kidhold.setVisibility(View.GONE);
		tv_checker.setVisibility(View.GONE);
		tv_greeter.setVisibility(View.GONE);
		tv_released.setVisibility(View.GONE);
		tv_picker_time.setVisibility(View.GONE);
		tv_kidhold_time.setVisibility(View.GONE);
		tv_checker_time.setVisibility(View.GONE);
		tv_greeter_time.setVisibility(View.GONE);
		tv_released_time.setVisibility(View.GONE);
		LogUtil.log("janedoe","type="+type+"node.getLevel()="+node.getRepeatCount());
		
		// A repeat count of zero selects the contact section. Any other value selects the
		// operation section.
		if(node.getRepeatCount() == 0)
		{
			contact_info_lay.setVisibility(View.VISIBLE);
			operate_info_lay.setVisibility(View.GONE);
			String tx = "";
			// Types 2 and 3 share the str4 label. Every other type, including 1, uses str1.
			if(type == 3 || type == 2) {
				tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str4);
			} else {
				tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str1);
			}

			// A tag that is null, empty or only whitespace leads to three fields: priority label,
			// note and location type. Any other tag is shown alone under the same label.
			if(node.getTag()==null||node.getTag().trim().equals("")){
				// The styled range runs from tx.length() to text.length(), so it covers the CRLF
				// and the value but not the label. Example: a 5-character label and the value
				// "Ann" give text of length 10 and a styled range of 5 to 10.
				String text = tx + "\r\n" + node.getPriorityLabel();
				// The empty catch swallows any styling error, so the view still shows its plain
				// text and is made visible.
				try {
					tv_contact.setText(text);
					SpannableUtil.initTextViewColor(text, tv_contact, context, tx.length(), text.length(), R.style.describe_color_text_style);
				} catch (Exception e) {
				}
				tv_contact.setVisibility(View.VISIBLE);

				tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str2);
				text = tx + "\r\n" + node.getNote();
				try {
					tv_relationship.setText(text);
					SpannableUtil.initTextViewColor(text, tv_relationship, context, tx.length(), text.length(), R.style.describe_color_text_style);
				} catch (Exception e) {
				}
				tv_relationship.setVisibility(View.VISIBLE);

				// Here the CRLF is folded into the label, so t.length() already points at the
				// first character of the value. A 6-character label gives an offset of 8.
				tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str3)+"\r\n";
				final String t = tx;
				text = tx + node.getLocationType();
				try {
					// Plain text is set first. If the span work below throws, for example because
					// getLocationType returns null, the catch leaves this plain text in place.
					tv_phone.setText(text);

					// The spannable copy replaces the plain text once all spans are attached.
					SpannableString spanText = new SpannableString(text);
					// A value without commas becomes a single tappable span. A value with commas
					// gets one span per comma-separated piece.
					if(!node.getLocationType().contains(",")) {
						// On tap, the click asks PermissionUtils for CALL_PHONE with request code
						// 33, then checks the grant right away. If the permission is not held, it
						// shows a toast and returns, so the user must tap again after granting.
						spanText.setSpan(new ClickableSpan(){//在一个Span中设置ClickSpan，点击时执行onClick。
							public void onClick(View widget) {
								try {
									String[] perms = {Manifest.permission.CALL_PHONE};
									// Casts the context to Activity. If the context is not an
									// Activity, the ClassCastException is printed and the flow
									// goes on to the grant check.
									PermissionUtils.checkAndApplyfPermissionActivity((Activity)context, perms, 33);
								}catch (Exception e)
								{
									e.printStackTrace();
								}
								try {
									// The check method depends on targetSdkVersion: 23 or above
									// uses checkCallingOrSelfPermission, and lower versions use
									// PermissionChecker. If the package info lookup fails, the
									// exception is printed and dialling goes ahead without a
									// check.
									if(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion >= 23)
									{
										int permission1 = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
										LogUtil.log("janedoe","permission1="+permission1+"PERMISSION_GRANTED="+PackageManager.PERMISSION_GRANTED);
										if(permission1 != PackageManager.PERMISSION_GRANTED)
										{
											Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
											return;
										}
									}
									else
									{
										int permission2 = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
										LogUtil.log("janedoe","permission2="+permission2+"PERMISSION_GRANTED="+PackageManager.PERMISSION_GRANTED);
										if(permission2 != PackageManager.PERMISSION_GRANTED)
										{
											Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
											return;
										}
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								// The number is read from the record at tap time, not when the row
								// was built.
								String phoneNum = node.getLocationType();
								if (phoneNum != null && !phoneNum.equals(""))
								{
									try
									{
										// ACTION_CALL places the call directly, and "*67" is
										// prepended to the stored number. Any exception from
										// startActivity is printed and shown as a toast containing
										// its text.
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "*67" + phoneNum));
										context.startActivity(intent);
									} catch (Exception exception)
									{
										exception.printStackTrace();
										Toast.makeText(context, exception.toString(), Toast.LENGTH_SHORT).show();
									}
								}

							}
							// Draws the clickable range in the link colour with no underline.
							public void updateDrawState(TextPaint ds) {
								ds.setColor(ds.linkColor);//这里设置点击后字的颜色
								ds.setUnderlineText(false);//这里设置是否有下划线
							}
						}, t.length(), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						// Adds a text appearance style over the same range as the clickable span.
						spanText.setSpan(new TextAppearanceSpan(context, R.style.MyTermPrivacyDialog_text_style),t.length(), text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						// baseStart starts at the first character of the value and moves forward
						// by each piece's length plus 1 for the comma. Example: the value
						// "111,2222" after an 8-character prefix gives spans 8 to 11 and 12 to 16,
						// and 16 equals text.length().
						String[] numbers = node.getLocationType().split(",");
						int baseStart = t.length();
						for(int i = 0; i < numbers.length; i++) {
							// Copying the piece into a final local lets each span's click dial its
							// own number rather than the last one in the loop.
							final String number = numbers[i];
							// The click logic matches the single-number span, except that it dials
							// this piece. Spaces around commas stay part of the piece.
							spanText.setSpan(new ClickableSpan(){
								public void onClick(View widget) {
									try {
										String[] perms = {Manifest.permission.CALL_PHONE};
										PermissionUtils.checkAndApplyfPermissionActivity((Activity)context, perms, 33);
									}catch (Exception e)
									{
										e.printStackTrace();
									}
									try {
										if(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion >= 23)
										{
											int permission1 = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
											LogUtil.log("janedoe","permission1="+permission1+"PERMISSION_GRANTED="+PackageManager.PERMISSION_GRANTED);
											if(permission1 != PackageManager.PERMISSION_GRANTED)
											{
												Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
												return;
											}
										}
										else
										{
											int permission2 = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
											LogUtil.log("janedoe","permission2="+permission2+"PERMISSION_GRANTED="+PackageManager.PERMISSION_GRANTED);
											if(permission2 != PackageManager.PERMISSION_GRANTED)
											{
												Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
												return;
											}
										}
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									String phoneNum = number;
									if (phoneNum != null && !phoneNum.equals(""))
									{
										try
										{
											Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "*67" + number));
											context.startActivity(intent);
										} catch (Exception exception)
										{
											exception.printStackTrace();
											Toast.makeText(context, exception.toString(), Toast.LENGTH_SHORT).show();
										}
									}

								}
								public void updateDrawState(TextPaint ds) {
									ds.setColor(ds.linkColor);//这里设置点击后字的颜色
									ds.setUnderlineText(false);//这里设置是否有下划线
								}
							}, baseStart, baseStart + number.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							spanText.setSpan(new TextAppearanceSpan(context, R.style.MyTermPrivacyDialog_text_style),baseStart, baseStart+number.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							// skip the number and the comma that follows it
							baseStart = baseStart + number.length()+1;
						}
					}
					// BufferType.SPANNABLE together with LinkMovementMethod is what routes taps to
					// the ClickableSpans. Without the movement method the spans draw but do not
					// respond.
					tv_phone.setText(spanText, TextView.BufferType.SPANNABLE);
					tv_phone.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (Exception e) {
				}
				tv_phone.setVisibility(View.VISIBLE);
			} else {
				// In this branch tx has no trailing CRLF, so the separator is added here and the
				// styled range again starts right after the label.
				String text = tx + "\r\n" + node.getTag();
				try {
					tv_contact.setText(text);
					SpannableUtil.initTextViewColor(text, tv_contact, context, tx.length(), text.length(), R.style.describe_color_text_style);
				} catch (Exception e) {
				}
				tv_contact.setVisibility(View.VISIBLE);
			}

		}
		else
		{
			// Shows the operation section. Its fields are chosen by type, and every timestamp is
			// parsed with Long.parseLong outside the try blocks.
			contact_info_lay.setVisibility(View.GONE);
			operate_info_lay.setVisibility(View.VISIBLE);
			// Type 1 shows mode with the time from code under str5, and remark under str10 in
			// tv_grade.
			if(type == 1)
			{
				String tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str5);
				String tx1 = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str10);
				// The code field must hold a decimal long. Otherwise the NumberFormatException
				// escapes getView, because this parse is not inside the try.
				String kidhold_time = DateUtils.formatDate(context,Long.parseLong(node.getCode()));
				String text = tx + "\r\n" + node.getMode();
				try {
					tv_kidhold.setText(text);
					tv_kidhold_time.setText(kidhold_time);
					SpannableUtil.initTextViewColor(text, tv_kidhold, context, tx.length(), text.length(), R.style.describe_color_text_style);
					// The time text is styled in full, from 0 to its own length.
					SpannableUtil.initTextViewColor(kidhold_time, tv_kidhold_time, context, 0, kidhold_time.length(), R.style.describe_color_text_style);
				} catch (Exception e) {
				}
				tv_kidhold.setVisibility(View.VISIBLE);
				tv_kidhold_time.setVisibility(View.VISIBLE);

				text = tx1 + "\r\n" + node.getRemark();
				try {
					tv_grade.setText(text);
					SpannableUtil.initTextViewColor(text, tv_grade, context, tx1.length(), text.length(), R.style.describe_color_text_style);
				} catch (Exception e) {
				}
				tv_grade.setVisibility(View.VISIBLE);

			}
			else if(type == 2)
			{
				contact_info_lay.setVisibility(View.GONE);
				operate_info_lay.setVisibility(View.VISIBLE);
				String tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str4);
				String text = "";
				LogUtil.log("johnroe","getInfo_content"+node.getTag());
				// An address of "-1" shows the tag, and any other value shows the reason. A null
				// address would throw here.
				if(node.getAddress().equals("-1")) {
					text = tx + "\r\n" + node.getTag();
				} else {
					text = tx + "\r\n" + node.getReason();
				}
				try {
					tv_picker.setText(text);
					SpannableUtil.initTextViewColor(text, tv_picker, context, tx.length(), text.length(), R.style.describe_color_text_style);
				} catch (Exception e) {
				}
				tv_picker.setVisibility(View.VISIBLE);

				tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str5);
				String kidhold_time;
				// The mode line and its time appear only when code is non-empty, which avoids
				// parsing an empty string.
				if(!node.getCode().equals("") && !node.getCode().equals(""))
				{
					text = tx + "\r\n" + node.getMode();
					kidhold_time = DateUtils.formatDate(context, Long.parseLong(node.getCode()));
					try
					{
						tv_kidhold.setText(text);
						tv_kidhold_time.setText(kidhold_time);
						SpannableUtil.initTextViewColor(text, tv_kidhold, context, tx.length(), text.length(), R.style.describe_color_text_style);
						SpannableUtil.initTextViewColor(kidhold_time, tv_kidhold_time, context, 0, kidhold_time.length(), R.style.describe_color_text_style);
					} catch (Exception e)
					{
					}
					tv_kidhold.setVisibility(View.VISIBLE);
					tv_kidhold_time.setVisibility(View.VISIBLE);
				}

				LogUtil.log("johnroe","getGuardian_greeter_name"+node.getSilent()+"getGuardian_checker_name"+node.getChannel());

				// A non-empty silent value takes precedence and shows the greeter line. Channel is
				// used only when silent is null or empty. If both are empty, neither line appears.
				// Both lines take their time from displayName, which must then parse as a long.
				if (node.getSilent() != null && !node.getSilent().equals(""))
				{
					tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str7);
					text = tx + "\r\n" + node.getSilent();
					kidhold_time = DateUtils.formatDate(context, Long.parseLong(node.getDisplayName()));
					try
					{
						tv_greeter.setText(text);
						tv_greeter_time.setText(kidhold_time);
						SpannableUtil.initTextViewColor(kidhold_time, tv_greeter_time, context, 0, kidhold_time.length(), R.style.describe_color_text_style);
						SpannableUtil.initTextViewColor(text, tv_greeter, context, tx.length(), text.length(), R.style.describe_color_text_style);
					} catch (Exception e)
					{
					}
					tv_greeter.setVisibility(View.VISIBLE);
					tv_greeter_time.setVisibility(View.VISIBLE);
				} else if(node.getChannel() != null && !node.getChannel().equals("")) {
					tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str6);
					text = tx + "\r\n" + node.getChannel();
					kidhold_time = DateUtils.formatDate(context, Long.parseLong(node.getDisplayName()));
					try {
						tv_checker.setText(text);
						tv_checker_time.setText(kidhold_time);
						SpannableUtil.initTextViewColor(text, tv_checker, context, tx.length(), text.length(), R.style.describe_color_text_style);
						SpannableUtil.initTextViewColor(kidhold_time, tv_checker_time, context, 0, kidhold_time.length(), R.style.describe_color_text_style);
					} catch (Exception e) {
					}
					tv_checker.setVisibility(View.VISIBLE);
					tv_checker_time.setVisibility(View.VISIBLE);
				}
			}
			else if(type == 3)
			{
				// Type 3 repeats the picker line of type 2, then always shows the mode line and
				// adds a released line.
				String tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str4);
				String text = "";
				if(node.getAddress().equals("-1")) {
					text = tx + "\r\n" + node.getTag();
				} else {
					text = tx + "\r\n" + node.getReason();
				}
				try {
					tv_picker.setText(text);
					SpannableUtil.initTextViewColor(text, tv_picker, context, tx.length(), text.length(), R.style.describe_color_text_style);
				} catch (Exception e) {
				}
				tv_picker.setVisibility(View.VISIBLE);

				contact_info_lay.setVisibility(View.GONE);
				operate_info_lay.setVisibility(View.VISIBLE);
				tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str5);
				text = tx + "\r\n" + node.getMode();
				// Unlike type 2, code is parsed without an empty check, so type 3 records must
				// carry a numeric code.
				String kidhold_time = DateUtils.formatDate(context, Long.parseLong(node.getCode()));
				try {
					tv_kidhold.setText(text);
					tv_kidhold_time.setText(kidhold_time);
					SpannableUtil.initTextViewColor(text, tv_kidhold, context, tx.length(), text.length(), R.style.describe_color_text_style);
					SpannableUtil.initTextViewColor(kidhold_time, tv_kidhold_time, context, 0, kidhold_time.length(), R.style.describe_color_text_style);
				} catch (Exception e) {
				}
				tv_kidhold.setVisibility(View.VISIBLE);
				tv_kidhold_time.setVisibility(View.VISIBLE);
				if (node.getSilent() != null && !node.getSilent().equals(""))
				{
					tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str7);
					text = tx + "\r\n" + node.getSilent();
					kidhold_time = DateUtils.formatDate(context, Long.parseLong(node.getDisplayName()));
					try
					{
						tv_greeter.setText(text);
						tv_greeter_time.setText(kidhold_time);
						SpannableUtil.initTextViewColor(text, tv_greeter, context, tx.length(), text.length(), R.style.describe_color_text_style);
						SpannableUtil.initTextViewColor(kidhold_time, tv_greeter_time, context, 0, kidhold_time.length(), R.style.describe_color_text_style);
					} catch (Exception e) {
					}
					tv_greeter.setVisibility(View.VISIBLE);
					tv_greeter_time.setVisibility(View.VISIBLE);
				} else if(node.getChannel() != null && !node.getChannel().equals("")) {
					tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str6);
					text = tx + "\r\n" + node.getChannel();
					kidhold_time = DateUtils.formatDate(context, Long.parseLong(node.getDisplayName()));
					try {
						tv_checker.setText(text);
						tv_checker_time.setText(kidhold_time);
						SpannableUtil.initTextViewColor(text, tv_checker, context, tx.length(), text.length(), R.style.describe_color_text_style);
						SpannableUtil.initTextViewColor(kidhold_time, tv_checker_time, context, 0, kidhold_time.length(), R.style.describe_color_text_style);
					} catch (Exception e) {
					}
					tv_checker.setVisibility(View.VISIBLE);
					tv_checker_time.setVisibility(View.VISIBLE);
				}

				// The released line pairs level with a time parsed from state, which must be a
				// decimal long.
				tx = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str8);
				text = tx + "\r\n" + node.getLevel();
				kidhold_time = DateUtils.formatDate(context, Long.parseLong(node.getState()));
				try {
					tv_released.setText(text);
					tv_released_time.setText(kidhold_time);
					SpannableUtil.initTextViewColor(text, tv_released, context, tx.length(), text.length(), R.style.describe_color_text_style);
					SpannableUtil.initTextViewColor(kidhold_time, tv_released_time, context, 0, kidhold_time.length(), R.style.describe_color_text_style);
				} catch (Exception e) {
				}
				tv_released.setVisibility(View.VISIBLE);
				tv_released_time.setVisibility(View.VISIBLE);
			}
		}
		// The same view is returned whether it was recycled or newly inflated.
		return convertView;
	}

	/**
	 * Underline span that instead draws in the link colour with the underline turned off, like the
	 * inline clickable spans above.
	 */
	private class NoUnderlineSpan extends UnderlineSpan {
		@Override        public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);//这里设置点击后字的颜色
			ds.setUnderlineText(false);//这里设置是否有下划线
		}
	}
	/**
	 * StyleSpan that forces fake bold in both measuring and drawing, so the measured width matches
	 * the drawn text.
	 */
	public class MyStyleSpan extends StyleSpan
	{
		/**
		 * Creates a {@link android.text.style.StyleSpan} from a style.
		 * <p>
		 * This style can be {@link android.graphics.Typeface#NORMAL},
		 * {@link android.graphics.Typeface#BOLD},
		 * {@link android.graphics.Typeface#ITALIC} or
		 * {@link android.graphics.Typeface#BOLD_ITALIC}.
		 *
		 * @param style An integer constant describing the style for this span.
		 *              Examples caould be
		 *              {@link android.graphics.Typeface#NORMAL},
		 *              {@link android.graphics.Typeface#BOLD},
		 *              {@link android.graphics.Typeface#ITALIC} or
		 *              {@link android.graphics.Typeface#BOLD_ITALIC}.
		 */
		public MyStyleSpan(int style)
		{
			super(style);
		}

		/**
		 * This override and the ones below only delegate to StyleSpan, so the parcel form, span
		 * type id and style are the parent's.
		 */
		@Override
		public int describeContents()
		{
			return super.describeContents();
		}

		public void updateDrawState(TextPaint ds)
		{
			// These flags are set before delegating, and the parent's typeface style is then
			// applied on top of them.
			ds.setFakeBoldText(true);
			ds.setUnderlineText(false);
			super.updateDrawState(ds);
		}

		public void updateMeasureState(TextPaint ds)
		{
			// Setting fake bold here as well keeps measured widths consistent with the bold
			// drawing.
			ds.setFakeBoldText(true);
			super.updateMeasureState(ds);
		}

		@Override
		public int getSpanTypeId()
		{
			return super.getSpanTypeId();
		}

		@Override
		public int getStyle()
		{
			return super.getStyle();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
		}
	}
}
