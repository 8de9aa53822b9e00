package com.zallania.jalsatec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog listing names (for example the groups an alert goes to), one of them marked, with a
 * title and an OK button.
 */
public class ListDialog {

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = context.getString(text);
			this.positiveListener = listener;
			return this;
		}

		/** The dialog of these items with the item at checkedIndex marked. */
		public AlertDialog create(String[] items, int checkedIndex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle(title)
					.setCancelable(cancelable)
					.setSingleChoiceItems(items, checkedIndex, null);
			if (positiveText != null) {
				builder.setPositiveButton(positiveText, positiveListener);
			}
			return builder.create();
		}
	}
}
