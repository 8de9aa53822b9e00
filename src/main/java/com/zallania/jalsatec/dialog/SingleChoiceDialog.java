package com.zallania.jalsatec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * Lets the user pick one item of a list (for example a group filter); the listener is told the
 * chosen index when the positive button is pressed.
 */
public class SingleChoiceDialog {

	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private int checkedIndex;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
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

		/** The dialog of these items with the selected one marked (the first when none matches). */
		public AlertDialog create(List<String> items, String selected, final OnItemSelectedListener listener) {
			checkedIndex = Math.max(0, items.indexOf(selected));
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle(title)
					.setSingleChoiceItems(items.toArray(new String[0]), checkedIndex, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkedIndex = which;
						}
					});
			if (positiveText != null) {
				builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onItemSelected(checkedIndex);
						}
						if (positiveListener != null) {
							positiveListener.onClick(dialog, which);
						}
					}
				});
			}
			if (negativeText != null) {
				builder.setNegativeButton(negativeText, negativeListener);
			}
			return builder.create();
		}
	}
}
