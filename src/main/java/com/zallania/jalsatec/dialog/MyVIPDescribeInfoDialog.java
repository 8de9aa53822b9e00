/*
 * Shows a fixed informational dialog with four text rows. Each row joins a lead string and a body
 * string and styles only the lead part. The Builder stores texts and listeners; create inflates
 * the layout, fills the four rows from string resources and wires the positive button.
 * isContextChanged compares this dialog's context class with the one stored in Constants.mContext.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SpannableUtil;

public class MyVIPDescribeInfoDialog extends Dialog {
	private Context context;

	public MyVIPDescribeInfoDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Returns false only when both contexts are non-null and share the same class name. A null on
	 * either side, or any exception, yields true.
	 */
	public boolean isContextChanged() {
		boolean ret = true;
		try {
			if (context != null && Constants.mContext != null) {
				if (Constants.mContext.getClass().getName()
						.equals(context.getClass().getName())) {
					ret = false;
				} else {
					ret = true;
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Leaves context null, so isContextChanged always returns true for dialogs built this way.
	 */
	public MyVIPDescribeInfoDialog(Context context, int theme) {
		super(context, theme);
	}


	public static class Builder {
		private Context context;
		private String titleText;
		private String message;
		private String positiveText;
		private String negativeText;
		private View customView;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private EditText inputField;
		boolean hideNegative=false;

		TextView titleView;
		TextView firstInfoView;
		TextView secondInfoView;
		TextView thirdInfoView;
		TextView fourthInfoView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCustomView(View v) {
			this.customView = v;
			return this;
		}
		
		public void setHideNegative(boolean hideNegative) {
			this.hideNegative = hideNegative;
		}

		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setTitle(int title) {
			this.titleText = (String) context.getText(title);
			return this;
		}


		public String getMessage() {
			return message;
		}

		public void setMessage(int message) {
			this.message = (String) context.getText(message);
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * Returns a MyMessageDialog with the MyDialogTheme style, built from this builder's
		 * layout.
		 */
		public MyMessageDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final MyMessageDialog dialog = new MyMessageDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_vip_describe_info_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Button postiveButton = (Button) layout
					.findViewById(R.id.positive_btn);
			Button negativeButton = (Button) layout
					.findViewById(R.id.negitive_btn);

			firstInfoView = (TextView) layout.findViewById(R.id.tv_info2);
			secondInfoView = (TextView) layout.findViewById(R.id.tv_info3);
			thirdInfoView = (TextView) layout.findViewById(R.id.tv_info4);
			fourthInfoView = (TextView) layout.findViewById(R.id.tv_info5);

			String info_first1 = context.getString(R.string.vip_describe_info_str6);
			String info_first2 = context.getString(R.string.vip_describe_info_str2);
			// The lead and body are joined with a space, and the range 0 to the lead's length is
			// handed to SpannableUtil. For a lead "Gold" and the body text, the styled range is
			// 0–4, which covers only the lead.
			SpannableUtil.initTextViewColor(info_first1 + " " + info_first2, firstInfoView, context, 0, info_first1.length(),
					R.style.org_alert_item_text_style);
			String info_second1 = context.getString(R.string.vip_describe_info_str7);
			String info_second2 = context.getString(R.string.vip_describe_info_str3);
			SpannableUtil.initTextViewColor(info_second1 + " " + info_second2, secondInfoView, context,
					0, info_second1.length(),
					R.style.org_alert_item_text_style);
			String info_third1 = context.getString(R.string.vip_describe_info_str8);
			String info_third2 = context.getString(R.string.vip_describe_info_str4);
			SpannableUtil.initTextViewColor(info_third1 + " " + info_third2, thirdInfoView,
					context, 0, info_third1.length(),
					R.style.org_alert_item_text_style);
			String info_fourth1 = context.getString(R.string.vip_describe_info_str9);
			String info_fourth2 = context.getString(R.string.vip_describe_info_str5);
			SpannableUtil.initTextViewColor(info_fourth1 + " " + info_fourth2, fourthInfoView,
					context, 0, info_fourth1.length(),
					R.style.org_alert_item_text_style);
			// The button shows positiveText and passes clicks to positiveListener with
			// BUTTON_POSITIVE, so setPositiveButton must be called before a click can be handled.
			postiveButton.setText(positiveText);
			postiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			
			dialog.setContentView(layout);
			return dialog;
		}
	}

}
