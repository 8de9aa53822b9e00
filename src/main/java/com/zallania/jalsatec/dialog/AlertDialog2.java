package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

/**
 * The confirmation dialog of sending an alert (and of other confirmations): title, message, and on
 * request the alert's name, a text box, a remark, the note that the location is sent, the
 * "respond" and E911 options, and up to two buttons. The Builder keeps what the user entered, so
 * the button listeners read it from the Builder.
 */
public class AlertDialog2 extends Dialog {

	public AlertDialog2(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private int messageColor = 0;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private int positiveColor = 0;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private boolean cancelable = true;
		private boolean showAlertName = false;
		private String alertName = "";
		private boolean showInput = false;
		private String inputHint;
		private int inputMaxLength = 0;
		private boolean showRemark = false;
		private boolean showLocation = false;
		private boolean hasTypeOneGroup = false;
		private boolean needResponse = false;
		private boolean allNeedResponse = false;
		private boolean multipleGroups = false;
		private boolean allGroupsE911 = false;
		private boolean showE911 = false;
		private boolean e911Checked = false;
		private EditText inputEdit;
		private EditText remarkEdit;
		private CheckBox needResponseBox;
		private CheckBox e911Box;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessageText(CharSequence message) {
			return setMessage(message);
		}

		public Builder setMessageColor(int color) {
			this.messageColor = color;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = context.getString(text);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = context.getString(text);
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButtonColor(int color) {
			this.positiveColor = color;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public void setShowAlertName(boolean show, String alertName) {
			this.showAlertName = show;
			this.alertName = alertName;
		}

		public void setShowInput(boolean show) {
			this.showInput = show;
		}

		/** Shows the text box with this hint, taking at most maxLength characters. */
		public void setInputHint(String hint, int maxLength) {
			this.showInput = true;
			this.inputHint = hint;
			this.inputMaxLength = maxLength;
		}

		public void setInputField(String hint, int maxLength) {
			setInputHint(hint, maxLength);
		}

		public String getInputText() {
			return inputEdit == null ? "" : inputEdit.getText().toString().trim();
		}

		public String getInputValue() {
			return getInputText();
		}

		public void setShowRemark(boolean show) {
			this.showRemark = show;
		}

		public String getRemark() {
			return remarkEdit == null ? "" : remarkEdit.getText().toString().trim();
		}

		public void setShowLocation(boolean show) {
			this.showLocation = show;
		}

		/** One of the recipient groups asks for responses: the "respond" option is offered. */
		public void setHasTypeOneGroup(boolean has) {
			this.hasTypeOneGroup = has;
		}

		public void setNeedResponse(boolean needResponse) {
			this.needResponse = needResponse;
		}

		public boolean isNeedResponse() {
			return needResponseBox != null && hasTypeOneGroup ? needResponseBox.isChecked() : needResponse;
		}

		public void setAllNeedResponse(boolean allNeedResponse) {
			this.allNeedResponse = allNeedResponse;
		}

		public boolean isAllNeedResponse() {
			return allNeedResponse;
		}

		public void setMultipleGroups(boolean multiple) {
			this.multipleGroups = multiple;
		}

		public void setAllGroupsE911(boolean all) {
			this.allGroupsE911 = all;
		}

		/** Offers the E911 option, checked or not. */
		public void setE911Checked(boolean checked) {
			this.showE911 = true;
			this.e911Checked = checked;
		}

		public boolean isE911Checked() {
			return e911Box != null ? e911Box.isChecked() : e911Checked;
		}

		public AlertDialog2 create() {
			final AlertDialog2 dialog = new AlertDialog2(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert2, null);

			TextView titleView = (TextView) view.findViewById(R.id.alert2_title);
			titleView.setText(title);
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
			TextView messageView = (TextView) view.findViewById(R.id.alert2_message);
			messageView.setText(message);
			if (messageColor != 0) {
				messageView.setTextColor(messageColor);
			}
			if (showAlertName) {
				TextView nameView = (TextView) view.findViewById(R.id.alert2_alert_name);
				nameView.setText(alertName);
				nameView.setVisibility(View.VISIBLE);
			}
			if (showLocation) {
				view.findViewById(R.id.alert2_location).setVisibility(View.VISIBLE);
			}
			inputEdit = (EditText) view.findViewById(R.id.alert2_input);
			if (showInput) {
				inputEdit.setVisibility(View.VISIBLE);
				inputEdit.setHint(inputHint);
				if (inputMaxLength > 0) {
					inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
				}
			}
			remarkEdit = (EditText) view.findViewById(R.id.alert2_remark);
			remarkEdit.setVisibility(showRemark ? View.VISIBLE : View.GONE);
			needResponseBox = (CheckBox) view.findViewById(R.id.alert2_need_response);
			if (hasTypeOneGroup) {
				needResponseBox.setVisibility(View.VISIBLE);
				needResponseBox.setChecked(needResponse);
			}
			e911Box = (CheckBox) view.findViewById(R.id.alert2_e911);
			if (showE911) {
				e911Box.setVisibility(View.VISIBLE);
				e911Box.setText(multipleGroups && allGroupsE911 ? R.string.alert2_e911_all_groups : R.string.alert2_e911);
				e911Box.setChecked(e911Checked);
			}

			Button positive = (Button) view.findViewById(R.id.alert2_positive);
			if (positiveText != null) {
				positive.setVisibility(View.VISIBLE);
				positive.setText(positiveText);
				if (positiveColor != 0) {
					positive.setTextColor(positiveColor);
				}
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveListener != null) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			}
			Button negative = (Button) view.findViewById(R.id.alert2_negative);
			if (negativeText != null) {
				negative.setVisibility(View.VISIBLE);
				negative.setText(negativeText);
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeListener != null) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			}
			dialog.setContentView(view);
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}
