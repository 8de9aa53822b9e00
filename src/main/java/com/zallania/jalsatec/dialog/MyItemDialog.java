/*
 * Shows a single-choice list dialog whose rows come from a string array, with positive and
 * negative buttons and an optional cancel flag. The Builder collects settings, and create()
 * inflates the layout, fills the list and wires the buttons. The chosen row lives in two static
 * Builder fields: checkedPosition, written at create() and on each tap, and selectedPosition,
 * which a positive click fills from checkedPosition before calling its listener. That ordering
 * lets a positive listener read Builder.selectedPosition to get the choice, and an optional
 * ItemSelectionListener is notified after each tap.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.adapter.DialogItemAdapter;

/**
 * Adds nothing to Dialog; all content comes from Builder.create().
 */
public class MyItemDialog extends Dialog {

	private Context context;

	public MyItemDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyItemDialog(Context context, int theme) {
		super(context, theme);

	}

	public static class Builder {
		private Context context;
		boolean hideNegativeButton = false;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private String positiveText, negativeText;
		private String title;
		private View customView;

		TextView titleView;

		ItemSelectionListener itemClickListener;

		/**
		 * Defaults to true and is applied inside create(), so setCancelable must be called before
		 * create().
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * list gives the row texts and checkedPosition the starting choice; each call builds a new
		 * dialog and overwrites the static checkedPosition, so only the latest dialog's choice is
		 * held.
		 */
		public MyItemDialog create(String[] list, final int checkedPosition) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final MyItemDialog dialog = new MyItemDialog(context, R.style.MyDialogTheme);
			dialog.setCancelable(cancelable);
			View layout = inflater.inflate(R.layout.my_item_dialog, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView listView = (ListView) layout.findViewById(R.id.lv_list);
			// With no tap, a positive click reports this value: create(items, 2) followed by OK
			// leaves selectedPosition at 2.
			Builder.checkedPosition = checkedPosition;
			listView.setAdapter(new DialogItemAdapter(context, list));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap records the position in both fields, so the later positive click, which
					// copies checkedPosition into selectedPosition, keeps the tapped row.
					selectedPosition = position;
					Builder.checkedPosition = position;
					// Called after both fields are updated, so the listener sees the tapped
					// position.
					if (itemClickListener != null) {
						itemClickListener.onItemSelected();
					}
				}
			});

			View splitBottonLine = layout.findViewById(R.id.split_botton_line);
			Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
			Button negitiveButton = (Button) layout.findViewById(R.id.negitive_btn);

			titleView = (TextView) layout.findViewById(R.id.tv_title);
			titleView.setText(title);
			// Hiding the negative button also hides the divider line next to it.
			if (hideNegativeButton){
				negitiveButton.setVisibility(View.GONE);
				splitBottonLine.setVisibility(View.GONE);
			}
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectedPosition = Builder.checkedPosition;
					try {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}catch (Exception e) {
						// Errors from the listener, or a missing one, are ignored
					}
				}
			});

			negitiveButton.setText(negativeText);
			negitiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}catch (Exception e) {
						// Errors from the listener, or a missing one, are ignored
					}
				}
			});
			dialog.setContentView(layout);

			return dialog;
		}

		/**
		 * Static and shared by every Builder. create() does not reset it, so until a tap or
		 * positive click it keeps the value from an earlier dialog, or 0 on first use.
		 */
		public static int selectedPosition;
		/**
		 * Current choice of the latest dialog, written by create() and by each row tap.
		 */
		public static int checkedPosition;

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}


		public Builder setNegativeButton(int negativeText, OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeText, OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Returns void, so it cannot be chained.
		 */
		public void setHideNegativeButton(boolean hideNegativeButton) {
			this.hideNegativeButton = hideNegativeButton;
		}

		public Builder setPositiveButton(int positiveText, OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveText, OnClickListener listener) {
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

		/**
		 * Optional; when unset, a tap only updates the two position fields.
		 */
		public void setItemClickListener(ItemSelectionListener listener) {
			this.itemClickListener = listener;
		}
	}

	/**
	 * Takes no arguments; the tapped index is read from Builder.selectedPosition or
	 * Builder.checkedPosition.
	 */
	public interface ItemSelectionListener {
		void onItemSelected();
	}
}
