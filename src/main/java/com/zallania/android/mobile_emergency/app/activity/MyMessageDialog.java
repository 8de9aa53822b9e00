/*
 * Builds a themed dialog from the my_message_dialog layout. Callers set the title, message, button
 * texts and listeners on a Builder, then create inflates the layout, fills its views and wires
 * both buttons. Each button dismisses the dialog before calling its listener. Builder values are
 * read only inside create, so later changes do not reach a dialog already built.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MyMessageDialog extends Dialog {

	private Context context;

	public MyMessageDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyMessageDialog(Context context, int resourceId) {
		super(context, resourceId);

	}

	public static class Builder {

		private EditText editText;
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		/**
		 * Not the Dialog's own cancel behavior: when true, create hides the negative button and
		 * the split line next to it, leaving only the positive button.
		 */
		boolean cancelable = false;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		private View customView;

		public Builder(Context context) {
			this.context = context;
		}

		public MyMessageDialog create() {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final MyMessageDialog dialog = new MyMessageDialog(context, R.style.MyDialogTheme);

			// set the custom dialog content
			View layout = inflater.inflate(R.layout.my_message_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			View splitBottonLine = layout.findViewById(R.id.split_botton_line);
			Button btnPositive = (Button) layout.findViewById(R.id.positive_btn);
			Button btnNegative = (Button) layout.findViewById(R.id.negitive_btn);

			TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
			TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);

			tvMsg.setText(message);
			// A null or empty title becomes the dialog_title string, which is also written back to
			// the Builder's field.
			if (title == null || title.equals("")) {
				title = context.getString(R.string.dialog_title);
			}
			tvTitle.setText(title);

			if (cancelable) {
				btnNegative.setVisibility(View.GONE);
				splitBottonLine.setVisibility(View.GONE);
			}

			// 設定Positive Button
			btnPositive.setText(positiveText);
			// A positive listener must be set before create; with none, a click dismisses the
			// dialog and then throws NullPointerException.
			btnPositive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});

			// 設定Negative Button
			btnNegative.setText(negativeText);
			// The negative listener is needed only when this button is visible, that is, when
			// cancelable is false.
			btnNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});

			// set the content view
			dialog.setContentView(layout);
			return dialog;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Like the other int overloads, this needs a plain text resource: getText returns a styled
		 * string as a Spanned, and the cast to String then throws ClassCastException.
		 */
		public void setMessage(int message) {
			this.message = (String) context.getText(message);
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public Builder setCustomView(View view) {
			customView = view;

			return this;
		}

		public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;

			this.negativeListener = listener;

			return this;
		}

		/**
		 * Returns void, unlike the other setters, so it cannot be chained.
		 */
		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;

		}

		public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

	}
}
