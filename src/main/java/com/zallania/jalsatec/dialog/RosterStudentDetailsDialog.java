/*
 * Builds a dialog of one student's details: an avatar from a cached file refreshed from the
 * server, two badge icons, a list switching between the given contacts and the student's members,
 * and two buttons. create() wires all views; the Builder's fields (httpApi, handler,
 * loadingDialog, both avatar views, the photo flags) are the state shared by the click listeners,
 * the HTTP callback, the Handler and refreshAvatar. Each create() sends a photo request; the
 * callback moves the downloaded file onto the cache path and posts a code, and the Handler
 * dismisses the loading dialog, opens the file or swaps icons. ChatActivity.currentGroup2 must be
 * set first.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.ShowPictureActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.adapter.RosterCourseAdapter;
import com.zallania.android.mobile_emergency.app.adapter.AllEmergencyContactDialogAdapter;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.OpenFile;

import api.HttpCallback;
import logging.Logger;

import java.io.File;
import java.util.List;

public class RosterStudentDetailsDialog extends Dialog {

	private Context context;

	public RosterStudentDetailsDialog(Context context, int theme) {
		super(context, theme);
	}

	public RosterStudentDetailsDialog(Context context) {
		super(context);
		this.context = context;
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private View contentView;
		boolean negativeHidden = false;
		TextView titleView;
		View splitLine;

		/**
		 * Converts dp to pixels with the screen density, adding 0.5 so the cast rounds to nearest:
		 * at density 2.0, 60 dp gives 120.5 and returns 120; at 1.5 it gives 90.5 and returns 90.
		 */
		private int dpToPx(Context context, float dpValue) {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * contacts must be non-null because its size is read; w and h are pixel values written
		 * straight into dialog_view's layout params, so they size that inner view rather than the
		 * window.
		 */
		public RosterStudentDetailsDialog create(final List<Contact> contacts, final ContactInfo contactInfo, int w, int h) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final RosterStudentDetailsDialog dialog = new RosterStudentDetailsDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.roster_student_details_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Kept in fields, not locals, because the Handler and refreshAvatar toggle them later;
			// the code keeps exactly one of the two visible.
			defaultIcon = (ImageView) layout.findViewById(R.id.iv_default_icon1);
			avatarView = (CircleImageView) layout.findViewById(R.id.iv_default_icon2);
			ImageView guardianIcon = (ImageView) layout.findViewById(R.id.iv_guardian_icon);
			ImageView medicalIcon = (ImageView) layout.findViewById(R.id.iv_medical_icon);
			View no_data_view = layout.findViewById(R.id.no_data_view);
			View course_view = layout.findViewById(R.id.course_view);
			TextView tv_show_course = (TextView) layout.findViewById(R.id.tv_show_course);
			// Initial tab state: the course tab starts unhighlighted (#666B71, indicator
			// invisible) and the parent tab highlighted (#0599E9, indicator visible); the two tab
			// listeners below swap these same four values.
			tv_show_course.setTextColor(Color.parseColor("#666B71"));
			View show_course_selected_view = layout.findViewById(R.id.show_course_selected_view);
			show_course_selected_view.setVisibility(View.INVISIBLE);
			View dialog_view = layout.findViewById(R.id.dialog_view);
			ViewGroup.LayoutParams params = dialog_view.getLayoutParams();
			// 设置宽度、高度
			params.width = w;
			params.height = h;
			dialog_view.setLayoutParams(params);

			View parent_view = layout.findViewById(R.id.parent_view);

			Logger.log("RosterStudentDetailsDialog","w="+w+"h="+h);

			TextView tv_show_parent = (TextView) layout.findViewById(R.id.tv_show_parent);
			tv_show_parent.setTextColor(Color.parseColor("#0599E9"));
			View showParentSelectedView = layout.findViewById(R.id.show_parent_selected_view);
			showParentSelectedView.setVisibility(View.VISIBLE);

			// Made with the no-argument Handler constructor, so it binds to the Looper of the
			// thread calling create() and its messages run there. Code 1 means the photo was saved
			// to the cache path, 2 means no file came back, 3 means the server returned an empty
			// result.
			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							// The file is opened only while the loading dialog is showing, meaning
							// the user tapped the avatar when no cached file existed; a background
							// refresh just updates the avatar below.
							File file = new File(FileUtils.getSDPath()
									+ "/JalsaTec/cache/." + contactInfo.getDisplayName()+"_"+contactInfo.getEmail());
							Intent intent = new OpenFile().open(file
									.getAbsolutePath());
							// Without a viewer only a notice is shown, and the avatar still refreshes.
							if (intent == null) {
								Toast.makeText(context,
										R.string.notice_str184, Toast.LENGTH_SHORT).show();
							} else {
								context.startActivity(intent);
							}
						}
						// Runs for every code-1 message, whether or not the file was opened, so
						// the thumbnail reflects the new file.
						refreshAvatar(contactInfo);
					} else if (msg.what == 2) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} else if (msg.what == 3) {
						// Shows the default icon because the server has no photo for this student.
						avatarView.setVisibility(View.GONE);
						defaultIcon.setVisibility(View.VISIBLE);
					}
					super.handleMessage(msg);
				}

				;
			};
			httpApi = new HttpAPIUtils(new HttpCallback() {
				@Override
				public void getStudentPhotoInfo_res(String result) {
					// Cleared first so the next avatar tap may start a new request.
					photoRequesting = false;
					File oriFile = new File(result);
					File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + contactInfo.getDisplayName()+"_"+contactInfo.getEmail());
					// An empty result means the server has no photo, so any stale cached copy is
					// deleted. Traced: new File("") does not exist, so message 2 is sent, then the
					// second empty check sets photoAvailable to false and sends 3; the handler
					// receives 2, then 3.
					if (result.equals("")) {
						file.delete();
					}
					// A non-empty result is taken as the path of a downloaded file, which is moved
					// onto the cache path before message 1, so the handler and refreshAvatar find
					// it there.
					if (oriFile.exists()) {
						oriFile.renameTo(file);
						if (handler != null) {
							handler.sendEmptyMessage(1);
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(2);
						}
					}
					if (result.equals("")) {
						// Once false, taps without a cached file do nothing, so this builder makes
						// no further requests from taps.
						photoAvailable = false;
						file.delete();
						if (handler != null) {
							handler.sendEmptyMessage(3);
						}
					}

					super.getStudentPhotoInfo_res(result);
				}

				@Override
				public void requestFailed(long callbackObjectId) {
					// On failure the flag is reset and the loading dialog closed, so the user can
					// tap again to retry.
					photoRequesting = false;
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					super.requestFailed(callbackObjectId);
				}
			});

			// The medical badge shows only when rank order is exactly 1, and the guardian badge
			// only when sort weight is exactly 1.
			if (contactInfo.getRankOrder() == 1) {
				medicalIcon.setVisibility(View.VISIBLE);
			} else {
				medicalIcon.setVisibility(View.GONE);
			}
			if (contactInfo.getSortWeight() == 1) {
				guardianIcon.setVisibility(View.VISIBLE);
			} else {
				guardianIcon.setVisibility(View.GONE);
			}
			// The email is the last argument of every photo request this builder sends.
			photoKey = contactInfo.getEmail();
			guardianIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(context, R.string.REUNIFY_ReunificationInfoDialog_str1,
							Toast.LENGTH_SHORT).show();
				}
			});
			medicalIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(context, R.string.REUNIFY_ReunificationInfoDialog_str2,
							Toast.LENGTH_SHORT).show();
				}
			});
			userId = contactInfo.getDisplayName();
			// The cache path is SD path + "/JalsaTec/cache/." + displayName + "_" + email. It is
			// built the same way in the handler, the callback, here and in refreshAvatar, and all
			// four must stay identical.
			final File file = new File(FileUtils.getSDPath()
					+ "/JalsaTec/cache/." + contactInfo.getDisplayName()+"_"+contactInfo.getEmail());
			// A cached file is shown at once as a 60 dp thumbnail, yet a request is still sent in
			// both branches so the cache gets refreshed; an unreadable file is deleted so a later
			// tap fetches it again.
			if (file.exists()) {
				Bitmap bitmap = new GetFileImageView().getImageThumbnail(
						file.getAbsolutePath(),
						dpToPx(this.context, 60),
						dpToPx(this.context, 60));
				if (bitmap != null) {
					avatarView.setBorderColor(this.context.getResources().getColor(
							R.color.group_icon_circle_border_color));
					avatarView.setBorderWidth((int) this.context.getResources()
							.getDimension(R.dimen.split_line_width));
					avatarView.setType(0);
					avatarView.setImageBitmap(bitmap);
					avatarView.setVisibility(View.VISIBLE);
					defaultIcon.setVisibility(View.GONE);

				} else {
					avatarView.setVisibility(View.GONE);
					defaultIcon.setVisibility(View.VISIBLE);
					file.delete();
				}
				photoRequesting = true;
				httpApi.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(),
						Constants.shortNum, "", photoKey);
			} else {
				avatarView.setVisibility(View.GONE);
				defaultIcon.setVisibility(View.VISIBLE);
				photoRequesting = true;
				httpApi.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(),
						Constants.shortNum, "", photoKey);
			}
			// The Handler and the failure callback check this for null and isShowing before
			// dismissing it. It can be cancelled by back or an outside touch; a later code-1
			// message then finds it hidden and does not open the file.
			loadingDialog = new ContentDialog(this.context,
					R.layout.view_tips_loading2);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);

			// With a cached file, opens ShowPictureActivity on that path with NEW_TASK set.
			// Without one, it returns if the server has reported no photo; otherwise it shows the
			// loading dialog and sends a request only if none is in flight, and the code-1 reply
			// then opens the file.
			defaultIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (file.exists()) {
						Intent intent = new Intent();
						intent.setClass(Constants.mContext,
								ShowPictureActivity.class);
						intent.putExtra("path", file.getAbsolutePath());
						intent.putExtra("isShowSinglePic", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						if (!photoAvailable) {
							return;
						}
						loadingDialog.show();
						if (!photoRequesting) {
							photoRequesting = true;
							httpApi.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(),
									Constants.shortNum, "", photoKey);
						}
					}
				}
			});
			// Same behaviour as the default icon, so whichever of the two is visible responds to
			// taps alike.
			avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (file.exists()) {
						Intent intent = new Intent();
						intent.setClass(Constants.mContext,
								ShowPictureActivity.class);
						intent.putExtra("path", file.getAbsolutePath());
						intent.putExtra("isShowSinglePic", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						if (!photoAvailable) {
							return;
						}
						loadingDialog.show();
						if (!photoRequesting) {
							photoRequesting = true;
							httpApi.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(),
									Constants.shortNum, "", photoKey);
						}
					}
				}
			});

			final ListView listView = (ListView) layout.findViewById(R.id.lv_list);
			listView.setVisibility(View.VISIBLE);
			// The parent tab is selected first, so the list starts with the contacts.
			listView.setAdapter(new AllEmergencyContactDialogAdapter(this.context, contacts));
			listView.setCacheColorHint(this.context.getResources().getColor(R.color.white));

			// An empty list is replaced by no_data_view; both tab listeners repeat this check for
			// their own data.
			if (contacts.size() == 0) {
				no_data_view.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				no_data_view.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// Switches to the course tab: swaps the highlight colours and indicators and shows
			// contactInfo.getMembers() through a new adapter built on every tap.
			course_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {


					show_course_selected_view.setVisibility(View.VISIBLE);
					showParentSelectedView.setVisibility(View.INVISIBLE);
					tv_show_parent.setTextColor(Color.parseColor("#666B71"));
					tv_show_course.setTextColor(Color.parseColor("#0599E9"));
					RosterCourseAdapter rosterCourseAdapter = new RosterCourseAdapter(context, contactInfo.getMembers());

					listView.setAdapter(rosterCourseAdapter);

					if (contactInfo.getMembers().size() == 0) {
						no_data_view.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						no_data_view.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}

				}
			});

			// Restores the parent tab and rebuilds the contacts adapter on each tap, mirroring the
			// course listener.
			parent_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					show_course_selected_view.setVisibility(View.INVISIBLE);
					showParentSelectedView.setVisibility(View.VISIBLE);
					tv_show_parent.setTextColor(Color.parseColor("#0599E9"));
					tv_show_course.setTextColor(Color.parseColor("#666B71"));
					AllEmergencyContactDialogAdapter allEmergencyContactDialogAdapter = new AllEmergencyContactDialogAdapter(context, contacts);
					listView.setAdapter(allEmergencyContactDialogAdapter);

					if (contacts.size() == 0) {
						no_data_view.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						no_data_view.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}
			});


			// set the postive button
			Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
			Button negativeButton = (Button) layout.findViewById(R.id.negitive_btn);
			titleView = (TextView) layout.findViewById(R.id.tv_title);
			titleView.setText(this.title);
			splitLine = layout.findViewById(R.id.split_botton_line);
			// Hiding the negative button also hides the split line beside it.
			if(negativeHidden){
				negativeButton.setVisibility(View.GONE);
				splitLine.setVisibility(View.GONE);
			}
			positiveButton.setText(this.positiveText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A missing listener or any exception it throws is caught and ignored, and the
					// click never dismisses the dialog itself.
					try {
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					} catch(Exception ex) {

					}
				}
			});

			// set the cancel button
			negativeButton.setText(this.negativeText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					} catch(Exception ex) {

					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
		/**
		 * These fields are set by create() and read by its listeners, the Handler and
		 * refreshAvatar, so refreshAvatar needs create() to have run first.
		 */
		HttpAPIUtils httpApi;
		ImageView defaultIcon;
		CircleImageView avatarView;
		ContentDialog loadingDialog;
		/**
		 * True while a photo request is in flight; taps start one only when it is false, though
		 * create() sends its own request regardless.
		 */
		boolean photoRequesting = false;
		String userId = "";
		String photoKey = "";
		boolean photoAvailable = true;
		Handler handler;
		public Builder setCustomView(View v) {
			contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) this.context
					.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Returns void, so it cannot be chained; it must come before create().
		 */
		public void setNegativeHidden(boolean isHidden) {
			this.negativeHidden = isHidden;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = (String) this.context
					.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			// Resolved at once with the builder's context and cast to String.
			this.title = (String) this.context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		/**
		 * @param contact  刷新头像
		 */
		public void refreshAvatar(ContactInfo contact){
			// Repeats create()'s thumbnail logic for the given contact's cache path without
			// sending a request: a readable file becomes the bordered 60 dp avatar, an unreadable
			// one is deleted and the default icon shown, and a missing one also leaves the default
			// icon.
			File file = new File(FileUtils.getSDPath()
					+ "/JalsaTec/cache/." + contact.getDisplayName()+"_"+contact.getEmail());
			if (file.exists()) {
				Bitmap bitmap = new GetFileImageView().getImageThumbnail(
						file.getAbsolutePath(),
						dpToPx(this.context, 60),
						dpToPx(this.context, 60));
				if (bitmap != null) {
					avatarView.setBorderColor(this.context.getResources().getColor(
							R.color.group_icon_circle_border_color));
					avatarView.setBorderWidth((int) this.context.getResources()
							.getDimension(R.dimen.split_line_width));
					avatarView.setType(0);
					avatarView.setImageBitmap(bitmap);
					avatarView.setVisibility(View.VISIBLE);
					defaultIcon.setVisibility(View.GONE);

				} else {
					avatarView.setVisibility(View.GONE);
					defaultIcon.setVisibility(View.VISIBLE);
					file.delete();
				}

			} else {
				avatarView.setVisibility(View.GONE);
				defaultIcon.setVisibility(View.VISIBLE);
			}
		}
	}
}
