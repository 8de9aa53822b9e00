/*
 * Builds a dialog that lists user profiles from the shared static roster through
 * RosterDetailsAdapter, under a title and with up to two buttons. The nested Builder collects the
 * title, button texts, listeners and visibility flags, and create() inflates the layout, applies
 * them and returns the dialog. The list is static and is read only inside create(), so callers
 * fill roster before calling create().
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
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.adapter.RosterDetailsAdapter;
import com.zallania.jalsatec.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class RosterDetailsDialog extends Dialog{
	
	private Context context;
	
	/**
	 * Shared by every dialog and builder in the process; create() passes this same list object to
	 * the adapter rather than a copy of its own.
	 */
	public static List<UserProfile> roster = new ArrayList<UserProfile>();
	public RosterDetailsDialog(Context context, int theme) {
		super(context, theme);
	}

	public RosterDetailsDialog(Context context) {
		super(context);
		this.context = context;
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private View contentView;
		private EditText editText;
		boolean positiveVisible = true, negativeVisible = true;

		public Builder(Context context) {
			this.context = context;
		}
		/**
		 * Reads the builder's fields as they stand at this moment, so every setter and hide call
		 * must come first; the dialog is built with R.style.MyDialogTheme through the two-argument
		 * constructor.
		 */
		public RosterDetailsDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final RosterDetailsDialog dialog = new RosterDetailsDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.roster_details_dialog, null);
			// The layout is attached here and set again as the content at the end of create(),
			// leaving it as the dialog's only content view.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Button positiveButton = (Button) layout.findViewById(R.id.postiveBtn);
			Button negativeButton = (Button) layout.findViewById(R.id.negtiveBtn);
			ListView lv_roster_details = (ListView) layout.findViewById(R.id.lv_roster_details);
			
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// Both flags start true; GONE also removes the button's space from the layout.
			if(!positiveVisible){
				positiveButton.setVisibility(View.GONE);
			}
			if(!negativeVisible){
				negativeButton.setVisibility(View.GONE);
			}
			
			RosterDetailsAdapter rosterDetailsAdapter = new RosterDetailsAdapter(roster, context);
			
			lv_roster_details.setAdapter(rosterDetailsAdapter);
			

			// set the postive button
			positiveButton.setText(positiveText);
			// The click only forwards to the listener with this dialog and BUTTON_POSITIVE;
			// nothing here dismisses the dialog, so the listener must do that when wanted.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});

			// set the cancel button
			negativeButton.setText(negativeText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			// The resource is resolved right away with the builder's context and cast to String.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCustomView(View v) {
			contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context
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
		 * Returns void, so it cannot be chained, and it has effect only if called before create().
		 */
		public void hideNegativeButton() {
			this.negativeVisible = false;
		}

		public void hidePositiveButton() {
			this.positiveVisible = false;
		}
		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context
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


	}
}
