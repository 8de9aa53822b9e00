/*
 * Builds the detail dialog for one reunification record. The Builder collects a title, button
 * texts and listeners, hide flags and a SchoolContact, and createDialog fills labelled rows from
 * that contact into one of two layouts. Each row's text is a localized label, a CRLF and a value,
 * and SpannableUtil restyles everything from the end of the label. Staff rows turn stored user ids
 * into names through ContactDao, and the type argument together with empty ids decides which rows
 * stay visible. The phone row becomes tappable spans that check CALL_PHONE and then place a call,
 * and setContact must run before createDialog because every row reads the contact.
 */
package com.zallania.jalsatec.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SpannableUtil;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Outer dialog type that holds the Builder; the Builder's createDialog returns a MyMessageDialog
 * rather than an instance of this class.
 */
public class MyReunificationOperateDetailsDialog extends Dialog {

	private Context context;

	public MyReunificationOperateDetailsDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyReunificationOperateDetailsDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The text and listener setters return this so calls can be chained, while the hide-flag and
	 * contact setters return void and must be called as separate statements.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String positiveText;
		private String negativeText;
		private View customView;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		List<Contact> items = new ArrayList<Contact>();
		boolean negativeHidden = false;
		boolean positiveHidden = false;

		/**
		 * The record behind every row of the dialog; createDialog calls its getters without a null
		 * check.
		 */
		SchoolContact contact;

		/**
		 * context to check sdk
		 * 
		 * @param context
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置Dialog的标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			// getText returns a CharSequence, so the resource must be plain text for this cast to
			// succeed.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 设置Dialog的标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置Dialog的自定义显示样式
		 * 
		 * @param v
		 * @return
		 */
		public Builder setCustomView(View v) {
			this.customView = v;
			return this;
		}

		/**
		 * 设置Dialog的确定按钮文字
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * 设置Dialog的确定按钮文字
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Dialog的取消按钮文字
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Dialog的取消按钮文字
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * 设置Dialog的取消按钮是否隐藏
		 */
		public void setNegativeButtonHidden(boolean isHide) {
			this.negativeHidden = isHide;
		}

		public void setContact(SchoolContact obj) {
			this.contact = obj;
		}

		/**
		 * 设置Dialog的确定按钮是否隐藏
		 * 
		 * @param isHide
		 */
		public void setPositiveButtonHidden(boolean isHide) {
			this.positiveHidden = isHide;
		}

		/**
		 * Example of how type hides rows: 1 hides checker, release staff and greeter; 4 hides
		 * kidherd, checker, release staff and greeter; 2 hides release staff. With type 2 or 3 and
		 * a non-blank other contact, the other-contact row replaces the parent, relationship and
		 * phone rows.
		 */
		public MyMessageDialog createDialog(boolean is_relase, int type) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyMessageDialog dialog = new MyMessageDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(
					R.layout.reunification_operate_details_dialog_view, null);
			// The released layout replaces the default one, so every view id looked up below must
			// exist in both layouts.
			if (is_relase) {
				layout = inflater
						.inflate(
								R.layout.reunification_operate_details_dialog_view_released,
								null);
			}
			// The width fills the window and the height wraps the rows.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Button positiveBtn = (Button) layout.findViewById(R.id.positive_btn);
			Button negativeBtn = (Button) layout.findViewById(R.id.negitive_btn);
			TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
			titleView.setText(title);
			// 家长
			TextView tv_parent_name = (TextView) layout
					.findViewById(R.id.tv_parent_name);
			// Reused below to hold the other-contact text when that row is shown.
			String strParentName = "";
			TextView tv_relationship = (TextView) layout
					.findViewById(R.id.tv_relationship);
			/////////////////Kid herd user///////////////////////////////
			TextView tv_kidherd = (TextView) layout.findViewById(R.id.tv_kidherd);
			/////////////////3// Scanner///////////////////////////////////////
			TextView tv_checker = (TextView) layout.findViewById(R.id.tv_checker);
			TextView tv_greeter = (TextView) layout.findViewById(R.id.tv_greeter);
			TextView tv_contact = (TextView) layout.findViewById(R.id.tv_contact);
			TextView tv_release_staff = (TextView) layout.findViewById(R.id.tv_release_staff);
			RelativeLayout release_staff_lay = (RelativeLayout) layout
					.findViewById(R.id.release_staff_lay);
			RelativeLayout kidherd_lay = (RelativeLayout) layout.findViewById(R.id.kidherd_lay);
			RelativeLayout checker_lay = (RelativeLayout) layout.findViewById(R.id.checker_lay);
			RelativeLayout greeter_lay = (RelativeLayout) layout.findViewById(R.id.greeter_lay);
			TextView tv_other_contact = (TextView) layout
					.findViewById(R.id.tv_other_contact);
			// 家长
			String strParent = context
					.getString(R.string.REUNIFY_ReunificationStudentDetailsActivity_str1);
			// Example: with a 6-character label and the name "Ann", the text is the label, CRLF
			// and "Ann", and styling runs from index 6 to the end, covering the CRLF and the name.
			strParentName = strParent + "\r\n" + contact.getParentName();
			// If styling throws, the plain text set on the line before stays and the dialog is
			// still built.
			try {
				tv_parent_name.setText(strParentName);
				SpannableUtil.initTextViewColor(strParentName, tv_parent_name,
						context, strParent.length(), strParentName.length(),
						R.style.describe_color_text_style);
			} catch (Exception e) {
			}
			// True only in other-contact mode, and the phone block below also checks it to hide
			// the phone row.
			boolean is_stay = false;
			// A null, blank or whitespace-only other contact, or any type other than 2 and 3,
			// keeps the parent rows and hides this one.
			if (contact.getOtherContact() == null || contact.getOtherContact().trim().equals("")
					|| (type != 2 && type != 3)) {
				tv_other_contact.setVisibility(View.GONE);
				is_stay = false;
			} else {
				// This label comes from the same resource as strParent, so its length equals the
				// label length inside strParentName and the styled range starts right after the
				// label.
				String strOtherContact = context
						.getString(R.string.REUNIFY_ReunificationStudentDetailsActivity_str1);
				strParentName = strParent + "\r\n" + contact.getOtherContact().trim();
				try {
					tv_other_contact.setText(strParentName);
					SpannableUtil.initTextViewColor(strParentName,
							tv_other_contact, context, strOtherContact.length(),
							strParentName.length(),
							R.style.describe_color_text_style);
				} catch (Exception e) {
				}
				// In this mode the parent name and relationship rows are hidden, although the
				// relationship text below is still computed and set.
				tv_parent_name.setVisibility(View.GONE);
				tv_relationship.setVisibility(View.GONE);
				is_stay = true;
			}

			// 关系
			String strRelationship = context
					.getString(R.string.REUNIFY_ReunificationStudentDetailsActivity_str2);
			String strStudentRelationship = "";
			// getRelationship() must not be null here; an empty value shows the str7 resource text
			// in place of a relationship.
			if (contact.getRelationship().equals("")) {
				strStudentRelationship = strRelationship
						+ "\r\n"
						+ context
								.getString(R.string.REUNIFY_ReunificationStudentDetailsActivity_str7);
				try {
					tv_relationship.setText(strStudentRelationship);
					SpannableUtil.initTextViewColor(strStudentRelationship,
							tv_relationship, context, strRelationship.length(),
							strStudentRelationship.length(),
							R.style.describe_color_text_style);
				} catch (Exception e) {
				}
			} else {
				strStudentRelationship = strRelationship + "\r\n"
						+ contact.getRelationship().trim();
				try {
					tv_relationship.setText(strStudentRelationship);
					SpannableUtil.initTextViewColor(strStudentRelationship,
							tv_relationship, context, strRelationship.length(),
							strStudentRelationship.length(),
							R.style.describe_color_text_style);
				} catch (Exception e) {
				}

			}
			// Holds the phone label plus CRLF; its length is the index where the first phone
			// number starts in the span text.
			String phoneStrTempStr = "";
			// 家长电话
			StringBuffer sb = new StringBuffer();
			// A null or empty phone hides this row, and is_stay hides it regardless of the phone.
			if (contact.getPhone() != null && !(sb.append(contact.getPhone()) + "")
					.equals("") && !is_stay) {
				String strContact = contact.getPhone();
				String phoneStr = context
						.getString(R.string.REUNIFY_ReunificationStudentDetailsActivity_str4)
						+ "\r\n";
				phoneStrTempStr = phoneStr;
				StringBuffer sb1 = new StringBuffer();

				sb1.append(phoneStr);
				sb1.append(strContact);
				phoneStr = sb1.toString();
				try {
					// Plain text is set first, so if building the spans throws, the number still
					// shows without links.
					tv_contact.setText(phoneStr);
					SpannableString spannableStringPhone = new SpannableString(
							phoneStr);
					// Without a comma one span covers the whole number; otherwise each
					// comma-separated number gets its own span.
					if (!contact.getPhone().contains(",")) {
						// Each tap asks PermissionUtils to request CALL_PHONE with request code
						// 33, which needs an Activity context; a failed cast or request is only
						// printed. Because Android grants permissions asynchronously, a tap made
						// before the user grants it stops at the toast, and the call goes through
						// on a later tap.
						spannableStringPhone.setSpan(new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								try {
									String[] permissions = new String[] { Manifest.permission.CALL_PHONE };
									PermissionUtils
											.checkAndApplyfPermissionActivity(
													(Activity) context,
													permissions,
													33);
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									// The check depends on the app's own target SDK: 23 or higher
									// uses the Context check, and lower targets use
									// PermissionChecker, which also considers app-ops on those
									// targets.
									if (context.getPackageManager()
											.getPackageInfo(
													context.getPackageName(), 0).applicationInfo.targetSdkVersion >= 23) {
										int permission1 = context
												.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
										Logger.debug("jdoe", "permission1="
												+ permission1
												+ "PERMISSION_GRANTED="
												+ PackageManager.PERMISSION_GRANTED);
										if (permission1 != PackageManager.PERMISSION_GRANTED) {
											Toast.makeText(context,
													R.string.call_no_permission,
													Toast.LENGTH_SHORT).show();
											return;
										}
									} else {
										int permission = PermissionChecker
												.checkSelfPermission(
														context,
														android.Manifest.permission.CALL_PHONE);
										Logger.debug("jdoe", "permission2="
												+ permission
												+ "PERMISSION_GRANTED="
												+ PackageManager.PERMISSION_GRANTED);
										if (permission != PackageManager.PERMISSION_GRANTED) {
											Toast.makeText(context,
													R.string.call_no_permission,
													Toast.LENGTH_SHORT).show();
											return;
										}
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								// The number is read from the contact when the user taps, not when
								// the dialog is built.
								String phoneNumber = contact.getPhone();
								if (phoneNumber != null
										&& !phoneNumber.equals("")) {
									try {
										// ACTION_CALL places the call without opening the dialer
										// for confirmation. The URI is "tel:*67" followed by the
										// raw number, and any failure, such as a missing
										// permission or no handler, is shown as a toast with the
										// exception text.
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:*67"
																+ phoneNumber));
										context.startActivity(intent);

									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
									}

								}

							}

							// Draws the link in the theme link color without an underline.
							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(ds.linkColor);
								ds.setUnderlineText(false);

							}
						}, phoneStrTempStr.length(), phoneStr.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// Example: a 7-character label plus CRLF and the number "5551234" give a
						// click span and a style span over the range from 7 to 14, which is the
						// number only.
						spannableStringPhone
								.setSpan(
										new TextAppearanceSpan(
												context,
												R.style.MyTermPrivacyDialog_text_style),
										phoneStrTempStr.length(),
										phoneStr.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					} else {
						// Example: with a label length of 7 and the phone "111,2222", the first
						// span covers 7 to 10, phoneIndex moves to 7+3+1=11, and the second span
						// covers 11 to 15, so the comma at index 10 stays plain. Numbers are not
						// trimmed, so a space after a comma is both styled and dialed.
						String[] phones = contact.getPhone()
								.split(",");
						int phoneIndex = phoneStrTempStr.length();
						ClickableSpan span;
						for (int m = 0; m < phones.length; m++) {
							// A final copy per loop pass, so each span dials its own number.
							final String number = phones[m];
							span = new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									try {
										String[] permissions = new String[] { Manifest.permission.CALL_PHONE };
										PermissionUtils
												.checkAndApplyfPermissionActivity(
														(Activity) context,
														permissions,
														33);
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										if (context.getPackageManager()
												.getPackageInfo(
														context.getPackageName(),
														0).applicationInfo.targetSdkVersion >= 23) {
											int permission1 = context
													.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
											Logger.debug(
													"jdoe",
													"permission1="
															+ permission1
															+ "PERMISSION_GRANTED="
															+ PackageManager.PERMISSION_GRANTED);
											if (permission1 != PackageManager.PERMISSION_GRANTED) {
												Toast.makeText(
														context,
														R.string.call_no_permission,
														Toast.LENGTH_SHORT)
														.show();
												return;
											}
										} else {
											int permission = PermissionChecker
													.checkSelfPermission(
															context,
															android.Manifest.permission.CALL_PHONE);
											Logger.debug(
													"jdoe",
													"permission2="
															+ permission
															+ "PERMISSION_GRANTED="
															+ PackageManager.PERMISSION_GRANTED);
											if (permission != PackageManager.PERMISSION_GRANTED) {
												Toast.makeText(
														context,
														R.string.call_no_permission,
														Toast.LENGTH_SHORT)
														.show();
												return;
											}
										}
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									if (number != null
											&& !number.equals("")) {
										try {
											Intent intent = new Intent(
													Intent.ACTION_CALL,
													Uri.parse("tel:*67"
															+ number));
											context.startActivity(intent);

										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
										}

									}

								}

								@Override
								public void updateDrawState(TextPaint ds) {
									ds.setColor(ds.linkColor);
									ds.setUnderlineText(false);

								}
							};
							spannableStringPhone.setSpan(span, phoneIndex,
									phoneIndex + number.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							spannableStringPhone
									.setSpan(
											new TextAppearanceSpan(
													context,
													R.style.MyTermPrivacyDialog_text_style),
											phoneIndex,
											phoneIndex + number.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							phoneIndex += number.length() + 1;
						}
					}

					// Replaces the plain text set earlier with the styled, clickable version.
					tv_contact.setText(spannableStringPhone,
							TextView.BufferType.SPANNABLE);

					// 下面的语句不能少，否则点击事件无效
					tv_contact.setMovementMethod(LinkMovementMethod
							.getInstance());
				} catch (Exception e) {
				}
				tv_contact.setVisibility(View.VISIBLE);
			} else {
				tv_contact.setVisibility(View.GONE);
			}

			// Kid Herd user

			String strKidherd = context
					.getString(R.string.REUNIFY_ReunificationOperateActivity_str23);
			String strKidherdUserName = "";

			// A single DAO serves all four staff lookups below.
			ContactDao contactDao = new ContactDao();
			SchoolContact kidherdUser = null;
			// Any exception from the lookup, including a null id failing on trim, leaves the user
			// null, so the row shows the label with an empty value.
			try {
				kidherdUser = contactDao
						.getContactByUserId(contact
								.getKidherdUserId().trim());
			} catch (Exception e) {
			}
			if (kidherdUser == null) {
				strKidherdUserName = "";
			} else {
				strKidherdUserName = kidherdUser.getUserName() + "";
			}
			strKidherdUserName = strKidherd + "\r\n" + strKidherdUserName;
			try {
				tv_kidherd.setText(strKidherdUserName);
				SpannableUtil.initTextViewColor(strKidherdUserName,
						tv_kidherd, context, strKidherd.length(),
						strKidherdUserName.length(),
						R.style.describe_color_text_style);
			} catch (Exception e) {
			}

			// Only the kidherd row also treats the id "0" as absent. These checks use the
			// untrimmed id, and a null id would throw here because this is outside any try.
			if (contact.getKidherdUserId().equals("")
					|| contact.getKidherdUserId().equals("0")
					|| type == 4) {
				kidherd_lay.setVisibility(View.GONE);
			}

			// Scanner

			String strChecker = context
					.getString(R.string.REUNIFY_ReunificationOperateActivity_str24);
			String strCheckerUserName = "";

			SchoolContact checkerUser = null;
			try {
				checkerUser = contactDao.getContactByUserId(contact
						.getCheckerUserId().trim());
			} catch (Exception e) {
			}
			if (checkerUser == null) {
				strCheckerUserName = "";
			} else {
				strCheckerUserName = checkerUser.getUserName() + "";
			}
			strCheckerUserName = strChecker + "\r\n" + strCheckerUserName;
			try {
				tv_checker.setText(strCheckerUserName);
				SpannableUtil.initTextViewColor(strCheckerUserName,
						tv_checker, context, strChecker.length(),
						strCheckerUserName.length(),
						R.style.describe_color_text_style);
			} catch (Exception e) {
			}

			// The checker row is hidden for an empty id or for type 1 or 4.
			if (contact
					.getCheckerUserId().equals("")
					|| type == 1
					|| type == 4) {
				checker_lay.setVisibility(View.GONE);
			}

			// Release staff

			String strStaff = context
					.getString(R.string.REUNIFY_ReunificationOperateActivity_str26);
			String strStaffName = "";

			SchoolContact staffStaff = null;
			try {
				staffStaff = contactDao
						.getContactByUserId(contact
								.getReleaseStaffId().trim());
			} catch (Exception e) {
			}
			if (staffStaff == null) {
				strStaffName = "";
			} else {
				strStaffName = staffStaff.getUserName() + "";
			}
			strStaffName = strStaff + "\r\n" + strStaffName;
			try {
				tv_release_staff.setText(strStaffName);
				SpannableUtil.initTextViewColor(strStaffName, tv_release_staff,
						context, strStaff.length(), strStaffName.length(),
						R.style.describe_color_text_style);
			} catch (Exception e) {
			}

			// The release staff row is hidden for an empty id or for types 1, 2 and 4, so of types
			// 1 to 4 only type 3 can show it.
			if (contact
					.getReleaseStaffId().equals("") || type == 1 || type == 4 || type == 2) {
				release_staff_lay.setVisibility(View.GONE);
			}

			// Greeter

			String strGreeter = context
					.getString(R.string.REUNIFY_ReunificationOperateActivity_str25);
			String strGreeterUserName = "";

			SchoolContact kidherdGreeter = null;
			try {
				kidherdGreeter = contactDao
						.getContactByUserId(contact
								.getGreeterUserId().trim());
			} catch (Exception e) {
			}
			if (kidherdGreeter == null) {
				strGreeterUserName = "";
			} else {
				strGreeterUserName = kidherdGreeter.getUserName() + "";
			}
			strGreeterUserName = strGreeter + "\r\n" + strGreeterUserName;
			try {
				tv_greeter.setText(strGreeterUserName);
				SpannableUtil.initTextViewColor(strGreeterUserName, tv_greeter,
						context, strGreeter.length(), strGreeterUserName.length(),
						R.style.describe_color_text_style);
			} catch (Exception e) {
			}

			if (contact.getGreeterUserId()
					.equals("") || type == 1
					|| type == 4) {
				// The greeter row follows the same rule as the checker row: an empty id or type 1
				// or 4 hides it.
				greeter_lay.setVisibility(View.GONE);
			}

			// Hiding a button does not skip its text or listener setup below.
			if (negativeHidden) {
				negativeBtn.setVisibility(View.GONE);
			}
			if (positiveHidden) {
				positiveBtn.setVisibility(View.GONE);
			}
			positiveBtn.setText(positiveText);
			// The matching listener must have been set through setPositiveButton, because the
			// click calls it directly, passing the dialog and BUTTON_POSITIVE.
			positiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			negativeBtn.setText(negativeText);
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeListener
							.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}

			});
			// The dialog is returned without being shown, so the caller must call show().
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
