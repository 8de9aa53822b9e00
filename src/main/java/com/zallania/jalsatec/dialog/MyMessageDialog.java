/*
 * Builds the app's themed message dialog from the my_message_dialog layout, with optional text
 * input, a normal/drill send-type picker with an E911 status banner, location entry and a single
 * confirm bar. Callers set options on Builder, then call create() or buildAlertDialog(), or
 * buildDismissingDialog() for a plain message whose buttons dismiss first. Building inflates the
 * layout and stores the view references back into Builder fields. Those references let later calls
 * such as bindPanicEntity, the updateMessage methods, getSendType and getMessageInput act on the
 * open dialog, so those calls need a build first. Each build also hooks a SurfaceView whose
 * lifecycle writes NoticeGroupsActivity's static surface state.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import logging.Logger;

/**
 * A Dialog that can report whether the foreground context recorded in Constants.mContext is of a
 * different class from the one it was created with.
 */
public class MyMessageDialog extends Dialog {
	/**
	 * Set only by the one-argument constructor; the themed constructor, which Builder uses, leaves
	 * it null.
	 */
	private Context host;
	public MyMessageDialog(Context context, int theme) {
		super(context, theme);
	}
	public MyMessageDialog(Context context) {
		super(context);
		host = context;
	}
	/**
	 * Returns false only when host and Constants.mContext are both non-null and their class names
	 * match. A null on either side, or any exception during the check, yields true, so dialogs
	 * made by Builder always get true.
	 */
	public boolean isDifferentContext() {
		boolean needDismiss = true;
		try {
			if (host != null && Constants.mContext != null && Constants.mContext.getClass().getName().equals(host.getClass().getName()))
				needDismiss = false;
		} catch (Exception ex) {
		}
		return needDismiss;
	}

	/**
	 * Holds dialog options until a build method runs, then also keeps the inflated views so the
	 * open dialog can be read and updated through the same instance. Reusing one Builder for
	 * several builds repoints those view fields at the newest dialog.
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private String positiveText;
		private String negativeText;
		private View customView;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		/**
		 * Shown as the input hint only when non-null and non-empty.
		 */
		String hint = "";
		private EditText inputEdit;
		boolean hasEditText = false;
		int maxLength = 0;
		/**
		 * 0 for a normal alert and 1 for a drill; the picker rows change it and getSendType reads
		 * it. It is never reset between builds.
		 */
		int sendType = 0;
		/**
		 * -1 means keep the layout's colour, and the same holds for titleColor. As an ARGB int, -1
		 * is opaque white, so white cannot be chosen through these fields.
		 */
		int positiveTextColor = -1;
		int titleColor =-1;
		boolean negativeHidden = false;
		boolean positiveRed = false;
		/**
		 * Turns on the send-type picker and the E911 banner in buildAlertDialog.
		 */
		boolean e911Enabled = false;
		/**
		 * Whether the chosen group supports E911; it picks between the supported and the
		 * not-supported banner texts.
		 */
		boolean is_e911 = false;
		/**
		 * True picks the red or blue alert-or-drill banner for an E911 group, false the yellow
		 * by-groups variants.
		 */
		boolean alertMode = true;
		boolean extraFlag = false;
		boolean showLocation = false;
		boolean linkify = false;
		boolean hasConfirmView = false;
		/**
		 * 1 gives the confirm bar the drill background; any other value gives it the red one.
		 */
		int confirmType = 0;
		String panicInfo = "";
		Spanned messageSpanned;
		ImageView alertSendCommIcon;
		View locationView;
		EditText locationDetails;
		ImageView alertCheckIcon;
		ImageView drillCheckIcon;
		LinearLayout sendTypeLay;
		LinearLayout normalTypeLay;
		LinearLayout drillTypeLay;
		LinearLayout editTextLay;
		TextView tipPanicInfo;
		EditText messageEdit;
		View splitLine;
		TextView msgView;
		TextView titleView;
		TextView panicTimeView;
		View e911Layout;
		TextView e911Info;
		ImageView e911Icon;
		/**
		 * Key into MainActivity.e911AlertTypes, looked up trimmed and lower-cased; setE911Alert
		 * sets it.
		 */
		String alertKey = "";
		/**
		 * Only create() applies this; neither build method reads it.
		 */
		boolean cancelable = true;
		public Builder(Context context) {
			this.context = context;
		}
		public void setPositiveTextColor(int color){
			this.positiveTextColor = color;
		}

		public void setConfirmType(int confirmType){
			// Also switches on the confirm bar, which replaces the two-button row.
			hasConfirmView = true;
			this.confirmType = confirmType;
		}
		public void setMessageSpanned(Spanned spanned){
			messageSpanned = spanned;
		}
		public Builder setCustomView(View custom){
			this.customView = custom;
			return this;
		}
		public Builder setPositiveButton(String text,
										 OnClickListener listener){
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}
		public Builder setPositiveButtonRes(int resTextId,
																	 OnClickListener listener) {
			// getText returns a CharSequence. The cast succeeds for plain string resources, but
			// styled resources come back as a spanned type and throw ClassCastException; the same
			// applies to the other resource setters.
			this.positiveText = (String) context.getText(resTextId);
			this.positiveListener = listener;
			return this;
		}
		public Builder setTitleRes(int resTitleId){
			this.title = (String) context.getText(resTitleId);
			return this;
		}
		public Builder setTitle(String title){
			this.title = title;
			return this;
		}
		public void setTitleColor(int color){
			this.titleColor = color;
		}
		/**
		 * Fills an already built dialog from a report. The message comes from the panic_start
		 * template with "[%1]" replaced by the address, or by the location's string form when the
		 * address is null or blank. The title comes from the group's name and the time line from
		 * the formatted report time. A null report does nothing. Any exception is swallowed after
		 * the earlier updates have been applied, including the one from panicTimeView being null
		 * when buildAlertDialog has not run.
		 */
		public void bindPanicEntity(LocationReport lr) {
			if (lr != null) {
				try {
					String address = lr.getAddress();
					if (address == null || address.trim().equals("")) {
						address = "" + lr.getLocation();
					}
					String format = context.getString(R.string.panic_start);
					String contectText = format.replace("[%1]", address);
					if (msgView != null){
						msgView.setText(contectText);
						msgView.setGravity(Gravity.LEFT);
					}
					if(titleView != null){
						// The concatenation gives the string form of the id, which is the key
						// MainActivity.groupMap is read with; when no group matches, the title is
						// left unchanged.
						String groupId = "" + lr.getGroupId();
						GroupEntity ge = MainActivity.groupMap.get(groupId);
						if (ge != null) {
							String gn = ge.getGroupName();
							titleView.setText("" + gn);
						}
					}
					panicTimeView.setVisibility(View.VISIBLE);
					String secondFormat = DateFormatUtils.secondFormat(context, lr.getTime());
					panicTimeView.setText(""+secondFormat);
				} catch (Exception ex) {
				}
			}
		}
		/**
		 * Replaces the message on a built dialog; a null content or an unbuilt dialog leaves it
		 * unchanged.
		 */
		public void updateMessageText(String content){
			if(content != null){
				try {
					if (msgView != null)
						msgView.setText(content);
				} catch (Exception ex) {
				}
			}
		}
		/**
		 * Behaves exactly like updateMessageText.
		 */
		public void updateMessageString(String content){
			if(content != null){
				try {
					if (msgView != null)
						msgView.setText(content);
				} catch (Exception ex) {
				}
			}
		}
		/**
		 * Spanned variant, so any styling in the text is kept on screen.
		 */
		public void updateMessageSpanned(Spanned spanned){
			if(spanned != null){
				try {
					if (msgView != null)
						msgView.setText(spanned);
				} catch (Exception ex) {
				}
			}
		}
		/**
		 * Inflates my_message_dialog into a new themed dialog and applies the stored options in a
		 * fixed order: panic tip, send-type picker and E911 banner, surface hook, text input,
		 * message, title, colours, buttons, then the optional confirm bar. It does not show the
		 * dialog and does not apply cancelable; create() adds the latter.
		 */
		public MyMessageDialog buildAlertDialog() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyMessageDialog dialog = new MyMessageDialog(context, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_message_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			tipPanicInfo = (TextView) layout.findViewById(R.id.tv_tip_panic_info);
			// The tip row keeps its layout visibility unless panicInfo is non-empty.
			if (panicInfo != null && !panicInfo.equals("")) {
				tipPanicInfo.setVisibility(View.VISIBLE);
				tipPanicInfo.setText(panicInfo);
			}

			locationView = layout.findViewById(R.id.location_view);
			alertSendCommIcon = layout.findViewById(R.id.iv_alert_send_comm_icon);
			locationDetails = layout.findViewById(R.id.et_alert_location_details);
			e911Layout = layout.findViewById(R.id.e911_info);
			e911Icon = layout.findViewById(R.id.iv_e911);
			e911Info = layout.findViewById(R.id.tv_e911_info);

			sendTypeLay = layout.findViewById(R.id.alert_send_type_lay);
			normalTypeLay = layout.findViewById(R.id.lay_normal_alert_type);
			drillTypeLay =layout.findViewById(R.id.lay_drill_alert_type);
			alertCheckIcon =layout.findViewById(R.id.iv_alert_check_icon);
			drillCheckIcon = layout.findViewById(R.id.iv_drill_check_icon);
			// Picking the normal row checks it, sets sendType to 0 and redraws the banner by the
			// same rules as the build-time block below. With sendType at 0, an E911 group gets the
			// red alert banner when alertMode is set and the yellow by-groups alert banner
			// otherwise.
			normalTypeLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alertCheckIcon.setImageResource(R.mipmap.radio_btn_check);
					drillCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
					sendType = 0;
					// The banner shows only when alertKey is listed in
					// MainActivity.e911AlertTypes; otherwise it is hidden.
					if (MainActivity.e911AlertTypes.get(alertKey.trim().toLowerCase()) != null) {
						if (is_e911) {
							e911Layout.setVisibility(View.VISIBLE);
							if (alertMode && sendType == 0) {
								e911Icon.setImageResource(R.mipmap.e911_red);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_red_color));
								e911Info.setText(R.string.send_e911_alert_info);
							} else if (alertMode) {
								e911Icon.setImageResource(R.mipmap.e911_blue);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
								e911Info.setText(R.string.send_e911_drill_info);
							} else if (!alertMode && sendType == 0) {
								e911Icon.setImageResource(R.mipmap.e911_yellow);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
								e911Info.setText(R.string.send_some_e911_alert_by_groups_info);
							} else {
								e911Icon.setImageResource(R.mipmap.e911_yellow);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
								e911Info.setText(R.string.send_some_e911_drill_by_groups_info);
							}
						} else {
							e911Layout.setVisibility(View.VISIBLE);
							if (sendType == 0) {
								e911Icon.setImageResource(R.mipmap.e911_yellow);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
								e911Info.setText(R.string.send_e911_alert_group_not_support_info);
							} else {
								e911Icon.setImageResource(R.mipmap.e911_yellow);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
								e911Info.setText(R.string.send_e911_drill_group_not_support_info);
							}
						}
					} else {
						e911Layout.setVisibility(View.GONE);
					}
				}
			});
			// Mirror of the normal row: sendType becomes 1, so an E911 group gets the blue drill
			// banner in alert mode or the yellow by-groups drill banner otherwise, and a non-E911
			// group gets the drill not-supported text.
			drillTypeLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alertCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
					drillCheckIcon.setImageResource(R.mipmap.radio_btn_check);
					sendType = 1;
					if (MainActivity.e911AlertTypes.get(alertKey.trim().toLowerCase()) != null) {
						if (is_e911) {
							e911Layout.setVisibility(View.VISIBLE);
							if (alertMode && sendType == 0) {
								e911Icon.setImageResource(R.mipmap.e911_red);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_red_color));
								e911Info.setText(R.string.send_e911_alert_info);
							} else if (alertMode) {
								e911Icon.setImageResource(R.mipmap.e911_blue);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
								e911Info.setText(R.string.send_e911_drill_info);
							} else if (!alertMode && sendType == 0) {
								e911Icon.setImageResource(R.mipmap.e911_yellow);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
								e911Info.setText(R.string.send_some_e911_alert_by_groups_info);
							} else {
								e911Icon.setImageResource(R.mipmap.e911_yellow);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
								e911Info.setText(R.string.send_some_e911_drill_by_groups_info);
							}
						} else {
							e911Layout.setVisibility(View.VISIBLE);
							if (sendType == 0) {
								e911Icon.setImageResource(R.mipmap.e911_yellow);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
								e911Info.setText(R.string.send_e911_alert_group_not_support_info);
							} else {
								e911Icon.setImageResource(R.mipmap.e911_yellow);
								e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
								e911Info.setText(R.string.send_e911_drill_group_not_support_info);
							}
						}
					} else {
						e911Layout.setVisibility(View.GONE);
					}
				}
			});

			Logger.log("tester", "is_e911=" + is_e911);
			// With E911 off, the picker is hidden and the banner keeps its layout visibility. With
			// E911 on, the banner starts from the current sendType, which is 0 on a fresh Builder,
			// so the red alert or the yellow by-groups alert case shows first.
			if (e911Enabled) {
				Logger.log("tester", "e911AlertTypes=" + (MainActivity.e911AlertTypes.get(alertKey.trim().toLowerCase()) != null));
				// For supported groups there are four cases: alert mode with sendType 0 gives the
				// red alert banner, alert mode with 1 the blue drill banner, by-groups mode with 0
				// the yellow alert banner and with 1 the yellow drill banner. Unsupported groups
				// get a yellow not-supported message for the current type.
				if (MainActivity.e911AlertTypes.get(alertKey.trim().toLowerCase()) != null) {
					if (is_e911) {
						e911Layout.setVisibility(View.VISIBLE);
						if (alertMode && sendType == 0) {
							e911Icon.setImageResource(R.mipmap.e911_red);
							e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_red_color));
							e911Info.setText(R.string.send_e911_alert_info);
						} else if (alertMode) {
							e911Icon.setImageResource(R.mipmap.e911_blue);
							e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
							e911Info.setText(R.string.send_e911_drill_info);
						} else if (!alertMode && sendType == 0) {
							e911Icon.setImageResource(R.mipmap.e911_yellow);
							e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
							e911Info.setText(R.string.send_some_e911_alert_by_groups_info);
						} else {
							e911Icon.setImageResource(R.mipmap.e911_yellow);
							e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
							e911Info.setText(R.string.send_some_e911_drill_by_groups_info);
						}
					} else {
						e911Layout.setVisibility(View.VISIBLE);
						if (sendType == 0) {
							e911Icon.setImageResource(R.mipmap.e911_yellow);
							e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
							e911Info.setText(R.string.send_e911_alert_group_not_support_info);
						} else {
							e911Icon.setImageResource(R.mipmap.e911_yellow);
							e911Layout.setBackgroundColor(context.getResources().getColor(R.color.e911_send_bg_gray_color));
							e911Info.setText(R.string.send_e911_drill_group_not_support_info);
						}
					}
				} else {
					e911Layout.setVisibility(View.GONE);
				}
				sendTypeLay.setVisibility(View.VISIBLE);
				alertSendCommIcon.setVisibility(View.VISIBLE);
				// Location entry appears only when E911 is enabled and showLocation is set.
				if (showLocation) {
					locationView.setVisibility(View.VISIBLE);
				}
			} else {
				sendTypeLay.setVisibility(View.GONE);
			}

			// Each dialog's surface publishes its holder and a created flag into
			// NoticeGroupsActivity's static fields. The most recently created surface is the one
			// those fields point at, and destroying any such surface clears the flag.
			SurfaceView surfaceview = (SurfaceView) layout
					.findViewById(R.id.surfaceview);
			SurfaceHolder mHolder = surfaceview.getHolder();
			mHolder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					NoticeGroupsActivity.isSurfaceCreated = false;

				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					NoticeGroupsActivity.surfaceHolder = holder;
					NoticeGroupsActivity.isSurfaceCreated = true;
					// Restart the flash task unless a camera screen is in front
					if (VibrateManager.isVibrating
							&& Constants.sound_flash_type == 1) {
						// A null Constants.mContext counts as not being on a camera screen, so the
						// task is still restarted.
						if (Constants.mContext == null
								|| !(Constants.mContext instanceof TakePicActivity
								|| Constants.mContext instanceof RecordVideoActivity)) {
							TaskHandler
									.cancelTask(-1025);
							TaskHandler
									.startTask(-1025);
							// Message 13 is sent only when noticeHandler exists; the task restart
							// above happens either way.
							if (NoticeGroupsActivity.noticeHandler != null) {
								NoticeGroupsActivity.noticeHandler
										.sendEmptyMessage(13);
							}
						}
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
										   int width, int height) {
				}
			});
			// SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on Android 3.0 and later, where
			// the type is set automatically.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			Button positiveButton = (Button) layout
					.findViewById(R.id.positive_btn);
			Button negitiveButton = (Button) layout
					.findViewById(R.id.negitive_btn);
			msgView = (TextView) layout
					.findViewById(R.id.tv_msg);
			titleView = (TextView) layout
					.findViewById(R.id.tv_title);
			panicTimeView = layout.findViewById(R.id.tv_panic_time);
			splitLine = layout.findViewById(R.id.split_botton_line);
			editTextLay = layout.findViewById(R.id.edit_text_lay);

			messageEdit = layout.findViewById(R.id.et_message);
			// Consumes the action when it comes from an Enter key event, so a hardware Enter does
			// not run the default editor action. Soft-keyboard actions, whose event is null, fall
			// through.
			messageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					if(keyEvent!=null && keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER){
						return true;
					}
					return false;
				}
			});

			if(hasEditText){
				editTextLay.setVisibility(View.VISIBLE);
				// setFilters replaces any filters from the layout, so the EmojiFilter is the only
				// input filter. A positive maxLength also caps the length; zero or less leaves it
				// uncapped by this filter.
				if(maxLength>0){
					EmojiFilter emojiFilter = new EmojiFilter();
					emojiFilter.setMaxCharacterLength(maxLength);
					messageEdit.setFilters(new InputFilter[]{emojiFilter});
				}else{
					EmojiFilter emojiFilter = new EmojiFilter();
					messageEdit.setFilters(new InputFilter[]{emojiFilter});
				}
				if(hint != null && !hint.equals("")){
					messageEdit.setHint(hint);
				}
			}
			// A spanned message takes priority over the plain one; with neither set, the view
			// shows empty text.
			if(messageSpanned != null){
				msgView.setText(messageSpanned);
			}else{
				msgView.setText(message);
			}
			// Linkified messages are left-aligned, web URLs are auto-linked, and
			// LinkMovementMethod makes the links tappable; otherwise the text is centred.
			if(linkify){
				msgView.setGravity(Gravity.LEFT);
				msgView.setAutoLinkMask(Linkify.WEB_URLS);
				msgView.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				msgView.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			// The default is written back into title, so later builds with this Builder reuse it.
			if(title == null || title.equals("")) title = context.getString(R.string.dialog_title);
			titleView.setText(title);
			if(hideTitle){
				titleView.setVisibility(View.GONE);
			}
			// The try covers only the two optional colour calls, so a failure there does not stop
			// the later steps.
			try{
				if(positiveTextColor != -1){
					positiveButton.setTextColor(positiveTextColor);
				}
				if(titleColor != -1){
					titleView.setTextColor(titleColor);
				}
			}catch (Exception ex){}
			if (negativeHidden) {
				negitiveButton.setVisibility(View.GONE);
				splitLine.setVisibility(View.GONE);
			}
			// This runs after positiveTextColor, so a red request overrides any custom colour.
			if(positiveRed){
				positiveButton.setTextColor(context.getResources().getColor(R.color.red));
			}

			positiveButton.setText(positiveText);
			// These buttons do not dismiss the dialog; each listener must do that if needed. The
			// listeners are called without a null check, so they must be set before a button can
			// be tapped.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});

			negitiveButton.setText(negativeText);
			negitiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});

			// The confirm bar hides the split line and the two-button row. Its single tap target
			// calls the positive listener with BUTTON_POSITIVE.
			if(hasConfirmView){
                View bottom = layout.findViewById(R.id.bottom_confirm_view);
                TextView tv = layout.findViewById(R.id.tv_confirm_rev);
                layout.findViewById(R.id.split_line).setVisibility(View.GONE);
                layout.findViewById(R.id.bottom_lay).setVisibility(View.GONE);
				bottom.setVisibility(View.VISIBLE);
				if(confirmType == 1){
					tv.setBackgroundResource(R.drawable.drill_radius_bg);
				}else{
					tv.setBackgroundResource(R.drawable.red_radius_bg);
				}
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			dialog.setContentView(layout);
			// Focus starts on the positive button, so key navigation begins there.
			positiveButton.setFocusable(true);
			positiveButton.requestFocus();
			return dialog;
		}
		/**
		 * Lighter variant on the same layout that sets only the message, the button texts,
		 * negativeHidden and the same surface hook. panicTimeView, messageEdit and the other
		 * picker fields are not reassigned, so readers such as getMessageInput still see the views
		 * of any earlier alert build.
		 */
		public MyMessageDialog buildDismissingDialog(final String phoneNumbers[]) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyMessageDialog dialog = new MyMessageDialog(context, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_message_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			SurfaceView surfaceview = (SurfaceView) layout
					.findViewById(R.id.surfaceview);
			SurfaceHolder mHolder = surfaceview.getHolder();
			mHolder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					NoticeGroupsActivity.isSurfaceCreated = false;

				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					NoticeGroupsActivity.surfaceHolder = holder;
					NoticeGroupsActivity.isSurfaceCreated = true;
					// Restart the flash task unless a camera screen is in front
					if (VibrateManager.isVibrating
							&& Constants.sound_flash_type == 1) {
						if (Constants.mContext == null
								|| !(Constants.mContext instanceof TakePicActivity
								|| Constants.mContext instanceof RecordVideoActivity)) {
							TaskHandler
									.cancelTask(-1025);
							TaskHandler
									.startTask(-1025);
							if (NoticeGroupsActivity.noticeHandler != null) {
								NoticeGroupsActivity.noticeHandler
										.sendEmptyMessage(13);
							}
						}
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
										   int width, int height) {
				}
			});
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			Button positiveButton = (Button) layout
					.findViewById(R.id.positive_btn);
			Button negitiveButton = (Button) layout
					.findViewById(R.id.negitive_btn);
			msgView = (TextView) layout
					.findViewById(R.id.tv_msg);
			titleView = (TextView) layout
					.findViewById(R.id.tv_title);
			View splitLine = layout.findViewById(R.id.split_botton_line);
			// set the message
			msgView.setText(message);
			if (negativeHidden) {
				negitiveButton.setVisibility(View.GONE);
				splitLine.setVisibility(View.GONE);
			}
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				// The dismiss runs first, so the listener receives an already dismissed dialog and
				// can open another.
				public void onClick(View v) {
					dialog.dismiss();
					positiveListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}

			});
			negitiveButton.setText(negativeText);
			negitiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					negativeListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

		public Builder setNegativeButtonRes(int resTextId,
																 OnClickListener listener) {
			this.negativeText = (String) context.getText(resTextId);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text,OnClickListener listener){
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}
		/**
		 * Hiding the negative button also hides the split line next to it at build time.
		 */
		public void setNegativeHidden(boolean flag) {
			this.negativeHidden = flag;
		}
		/**
		 * Alias of setNegativeHidden.
		 */
		public void setSingleButton(boolean flag) {
			setNegativeHidden(flag);
		}
		/**
		 * Alias of setNegativeHidden.
		 */
		public void setOneButton(boolean flag) {
			setNegativeHidden(flag);
		}
		/**
		 * int overload that forwards to setPositiveButtonRes.
		 */
		public Builder setPositiveButton(int resTextId, OnClickListener listener) {
			return setPositiveButtonRes(resTextId, listener);
		}
		public Builder setNegativeButton(int resTextId, OnClickListener listener) {
			return setNegativeButtonRes(resTextId, listener);
		}
		public Builder setTitle(int resTitleId) {
			return setTitleRes(resTitleId);
		}
		/**
		 * Resource overload; the text is read immediately, so it follows the context's current
		 * locale.
		 */
		public void setMessage(int resTextId) {
			setMessageRes(resTextId);
		}
		public void setMessageText(String message) {
			setMessage(message);
		}
		/**
		 * Stored only; create() is what applies it.
		 */
		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}
		/**
		 * Alias of setCancelable.
		 */
		public void setCloseable(boolean closeable) {
			setCancelable(closeable);
		}
		/**
		 * Both this and setAccentColor only set the positive button's text colour.
		 */
		public void setThemeColor(int color) {
			setPositiveTextColor(color);
		}
		public void setAccentColor(int color) {
			setPositiveTextColor(color);
		}
		/** Colours the positive button for the alert's channel: 0 alert (red), else drill. */
		public void setStyle(byte channel) {
			// Either branch only records a colour for the next build, where positiveRed wins over
			// positiveTextColor.
			if (channel == 0) {
				setPositiveRed(true);
			} else {
				setPositiveTextColor(context.getResources().getColor(R.color.alert_send_drill_color));
			}
		}
		/**
		 * Hides the title row after its text is set; the empty-title default is still written.
		 */
		boolean hideTitle = false;
		public Builder setTitleText(String title) {
			return setTitle(title);
		}
		public void setHideTitle(boolean hideTitle) {
			this.hideTitle = hideTitle;
		}
		/**
		 * The only build path that applies cancelable.
		 */
		public MyMessageDialog create() {
			MyMessageDialog dialog = buildAlertDialog();
			dialog.setCancelable(cancelable);
			return dialog;
		}
		public void setPanicInfo(String panicInfo){
			this.panicInfo = panicInfo;
		}
		/**
		 * Returns 0 for normal or 1 for drill, as last picked in the dialog; it stays 0 until the
		 * drill row is tapped.
		 */
		public int getSendType(){
			return sendType;
		}
		public String getMessage(){
			return message;
		}

		/**
		 * Returns the trimmed input text, or "" before any build or on error.
		 */
		public String getMessageInput(){
			try {
				if(messageEdit!=null){
					String msg = messageEdit.getText().toString().trim();
					return msg;
				}
			} catch (Exception ex) {
			}
			return "";
		}

		/**
		 * Returns the trimmed location text, or "" before any build or on error.
		 */
		public String getLocationDetails(){
			try {
				if(locationDetails!=null){
					String msg = locationDetails.getText().toString().trim();
					return msg;
				}
			} catch (Exception ex) {
			}
			return "";
		}
		public void setAlertMode(boolean alertMode) {
			this.alertMode = alertMode;
		}
		public void setExtraFlag(boolean extraFlag) {
			this.extraFlag = extraFlag;
		}
		public void setPositiveRed(boolean r) {
			this.positiveRed = r;
		}
		/**
		 * groupId becomes alertKey; it must be non-null, since every lookup calls trim() on it.
		 */
		public void setE911Alert(boolean e911Alert,String groupId){
			this.e911Enabled = e911Alert;
			this.alertKey = groupId;
		}

		public void setShowLocation(boolean loc){
			this.showLocation = loc;
		}
		public void setE911Group(boolean is_e911){
			this.is_e911 = is_e911;
		}
		public void setMessageRes(int resTextId){
			this.message = (String) context.getText(resTextId);
		}
		public void setMessage(String message){
			this.message = message;
		}
		/**
		 * Turns on the text input; a len of zero or less means no length cap from the filter.
		 */
		public void setEditHint(String hint,int len){
			this.hint = hint;
			this.maxLength = len;
			hasEditText = true;
		}

		/**
		 * On a built dialog only the gravity changes now; link detection and clickability are
		 * applied at the next buildAlertDialog.
		 */
		public void enableLinkify(){
			linkify = true;
			if(msgView != null){
				msgView.setGravity(Gravity.LEFT);
			}
		}
		/**
		 * Like bindPanicEntity but without the message template and without exception handling: it
		 * sets the title from the group map, left-aligns the message and shows the formatted time.
		 * It needs a non-null report and does anything only after a build has set titleView;
		 * panicTimeView is assigned only by buildAlertDialog.
		 */
		public void bindPanicTime(LocationReport lr) {
			if (titleView != null) {
				String groupId = "" + lr.getGroupId();
				GroupEntity ge = MainActivity.groupMap.get(groupId);
				if (ge != null) {
					String gn = ge.getGroupName();
					titleView.setText("" + gn);
				}
				msgView.setGravity(Gravity.LEFT);
				panicTimeView.setVisibility(View.VISIBLE);
				String secondFormat = DateFormatUtils.secondFormat(context, lr.getTime());
				panicTimeView.setText(""+secondFormat);
			}
		}
	}
}
