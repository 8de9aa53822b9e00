/*
 * Shows a themed dialog that lists Address results through AddressAdapter, under a title, with up
 * to two buttons. The Builder collects the title, button labels and listeners, and whether to hide
 * the negative button. create inflates the layout, applies these settings and returns the dialog
 * without showing it.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.adapter.AddressAdapter;

import java.util.List;

/**
 * Only the one-argument constructor stores context. create uses the themed constructor, which
 * leaves the field null.
 */
public class MyPanicAddressDialog extends Dialog {
	public MyPanicAddressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyPanicAddressDialog(Context context, int theme) {
		super(context, theme);
	}
	private  Context context;

	/**
	 * 自定义弹窗
	 */
	public static class Builder {
		/**
		 * Used for resource strings, inflation, the adapter and the dialog itself.
		 */
		private Context context;
		private String negativeText;
		private String positiveText;
		private String title;
		private View customView;
		TextView titleText;
		boolean hideNegativeButton = false;
		private OnClickListener negativeListener;
		private OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set custom view
		 */
		public Builder setCustomView(View v) {
			customView = v;
			return this;
		}

		/**
		 * Set the Cancel button and resource ID
		 */
		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			// The resource must be plain text, because the CharSequence from getText is cast to
			// String.
			this.negativeText = (String) context
					.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Set the Cancel button and display the string
		 */
		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Set the OK button and resource ID
		 */
		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set the OK button and display the string
		 */
		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Takes effect only if called before create, and it hides the divider along with the
		 * negative button. It does not return the Builder, so it cannot be chained.
		 */
		public void setHideNegativeButton(boolean hide){
			this.hideNegativeButton = hide;
		}

		/**
		 * Set title
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set title
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Builds the dialog around the given addresses. The list goes straight to AddressAdapter,
		 * so any later changes to it reach the adapter.
		 */
		public MyPanicAddressDialog create(List<Address> list) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final MyPanicAddressDialog dialog = new MyPanicAddressDialog(context,
					R.style.MyDialogTheme);

			View layout = inflater.inflate(R.layout.my_item_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView lv_list=layout.findViewById(R.id.lv_list);
			View split_line = layout.findViewById(R.id.split_botton_line);
			lv_list.setAdapter(new AddressAdapter(context,list));
			Button positiveButton = layout.findViewById(R.id.positive_btn);
			Button negativeButton = layout.findViewById(R.id.negitive_btn);
			titleText = layout.findViewById(R.id.tv_title);
			// A null title leaves the title view empty.
			titleText.setText(title);

			if (hideNegativeButton) {
				negativeButton.setVisibility(View.GONE);
				split_line.setVisibility(View.GONE);
			}

			// A null label leaves the button blank. A click calls the listener only when one is
			// set.
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// A missing listener is skipped. Neither button dismisses
						// the dialog on its own.
						if (positiveListener != null) {
							positiveListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					} catch (Exception e) {
						logging.Logger.log("devlog","positive button listener failed: " + e);
					}

				}
			});
			negativeButton.setText(negativeText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (negativeListener != null) {
							negativeListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					} catch (Exception e) {
						logging.Logger.log("devlog","negative button listener failed: " + e);
					}
				}
			});
			// setContentView replaces the content added through addContentView with the same
			// layout.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
