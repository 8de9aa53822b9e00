package com.zallania.jalsatec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallania.android.mobile_emergency.app.entity.SortableEntry;

/**
 * Tells the user that an organisation alert was released: its type, source and time, and an OK
 * button. setEmergency shows the next released alert in the same dialog.
 */
public class ReleaseDialog extends AlertDialog {

	public ReleaseDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private ReleaseDialog dialog;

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

		public ReleaseDialog create(SortableEntry emergency) {
			dialog = new ReleaseDialog(context);
			dialog.setTitle(title);
			if (positiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (DialogInterface.OnClickListener) null);
				// The button stays open for the next released alert: the listener decides when to dismiss.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface d) {
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(android.view.View v) {
								if (positiveListener != null) {
									positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								} else {
									dialog.dismiss();
								}
							}
						});
					}
				});
			}
			setEmergency(emergency);
			return dialog;
		}

		/** Shows this released alert in the dialog. */
		public void setEmergency(SortableEntry emergency) {
			if (dialog != null && emergency != null) {
				dialog.setMessage(emergency.getType() + "\n" + emergency.getSource() + "\n" + emergency.getTime());
			}
		}
	}
}
