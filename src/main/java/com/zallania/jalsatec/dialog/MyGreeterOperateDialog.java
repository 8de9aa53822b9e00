/*
 * Shows a titled dialog that lists a contact's emergency contacts, parsed from a JSON array and
 * sorted, followed by one entry holding the contact's own detail. Positive and negative buttons
 * are wired to listeners set on the Builder. The Builder only collects texts, listeners, hide
 * flags and the contact; create() does all inflation and wiring in one pass. The positive button
 * starts disabled, and code elsewhere can switch it through the static buttonHandler. The dialog
 * puts that handler back when it is attached to a window and clears it on detach, so the static
 * fields reflect the most recently created or attached dialog.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.adapter.GreeterOperateDialogAdapter;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds only window attach and detach hooks to Dialog; all content is built by Builder.create().
 */
public class MyGreeterOperateDialog extends Dialog {

	/**
	 * Shared by every instance; create() resets it to null before building, so a choice made in an
	 * earlier dialog does not carry into a new one.
	 */
	public static AlertRecord selectedContact;

	/**
	 * Enables or disables the positive button of whichever dialog last installed it; create()
	 * replaces it each time.
	 */
	public static Handler buttonHandler;

	private Context context;

	/**
	 * Kept per dialog so the static handler can be restored when this dialog is attached after
	 * another create() replaced it.
	 */
	private Handler ownHandler;

	public MyGreeterOperateDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyGreeterOperateDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check leaves the static slot alone for a dialog that was not built by Builder.
		if (ownHandler != null) {
			buttonHandler = ownHandler;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the slot only if it still holds this dialog's handler, so detaching an older
		// dialog does not drop the handler of a newer one.
		if (buttonHandler == ownHandler) {
			buttonHandler = null;
		}
	}

	/**
	 * setContact() must be called before create(), which reads the contact straight away.
	 */
	public static class Builder {
		private Context context;

		List<Contact> items = new ArrayList<Contact>();

		AlertRecord contact;

		boolean hideNegativeButton = false;
		boolean hidePositiveButton = false;

		EditText editText = null;

		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private String positiveText, negativeText;
		private String title;
		private View customView;
		/**
		 * Last root-minus-list height difference seen by the layout listener; it starts at 0, so a
		 * first pass with a non-negative difference only records it.
		 */
		private int lastHeight = 0;

		ListView listView;

		Button positiveButton;

		public Builder(Context context) {
			this.context = context;
		}

		public MyGreeterOperateDialog create() {

			// Reset before the adapter receives it, so the adapter is given null.
			selectedContact = null;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final MyGreeterOperateDialog dialog = new MyGreeterOperateDialog(context, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.checker_greeter_operate_dialog, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			listView = (ListView) layout.findViewById(R.id.lv_contactors);
			String allEmergencyContact = contact.getAllEmergencyContact();
			Logger.log("alexkim", "allEmergencyContact="+allEmergencyContact);
			List<AlertRecord> treeNodes = new ArrayList<AlertRecord>();
			AlertRecord alertRecord = null;
			// A null or empty string skips parsing, leaving only the trailing detail entry as a
			// single row.
			if (allEmergencyContact!=null && !allEmergencyContact.equals("")) {
				try {
					// Each element needs PHONE, NAME and RELATIONSHIP; a missing key throws
					// JSONException, which ends the loop, keeps the rows already added and skips
					// the sort.
					JSONArray array = new JSONArray(allEmergencyContact);
					for (int i = 0; i < array.length(); i++){
						JSONObject object = array.getJSONObject(i);
						String mobile = object.getString("PHONE");
						String name = object.getString("NAME");
						String relationship = object.getString("RELATIONSHIP");
						alertRecord = new AlertRecord();
						alertRecord.setType(0);
						alertRecord.setName(name);
						alertRecord.setPhone(mobile);
						alertRecord.setRelationship(relationship);
						treeNodes.add(alertRecord);
					}
					// Sorting runs once, after every parsed row is in, and before the detail entry
					// is appended, so that entry stays last.
					Collections.sort(treeNodes, SortUtils.emergencyContactComparator);
				} catch (JSONException e) {
					Logger.log("jordanreed", "error="+e.toString());
					e.printStackTrace();
				}

			}

			Logger.log("jordanreed", "treeNodes.size="+treeNodes.size());
			// Trailing entry with id "-1" carrying the contact's own detail
			AlertRecord alertRecord3 = new AlertRecord();
			alertRecord3.setId("-1");
			alertRecord3.setDetail(contact.getDetail());
			treeNodes.add(alertRecord3);

			GreeterOperateDialogAdapter greeterOperateDialogAdapter;
			greeterOperateDialogAdapter = new GreeterOperateDialogAdapter(treeNodes, context, selectedContact, editText);
			listView.setAdapter(greeterOperateDialogAdapter);
			listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// A shrinking height difference means the soft keyboard went away
					int heightDiff = listView.getRootView().getHeight() - listView.getHeight();
					// Example: root 1920 and list 800 give 1120; the keyboard shrinks the list to
					// 300, giving 1620; when it hides, 1120 is below 1620, so focus is cleared.
					if (heightDiff < lastHeight && editText != null
							) {
						editText.clearFocus();
					}
					// Updated on every pass, so each comparison is against the layout just before
					// it.
					lastHeight = heightDiff;
				}
			});
			// Starts disabled and gray until a message with what 2 reaches buttonHandler.
			positiveButton = (Button) layout.findViewById(R.id.positive_btn);
			if (positiveButton != null) {
				positiveButton.setEnabled(false);
				positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
			}

			Button negitiveButton = (Button) layout.findViewById(R.id.negitive_btn);

			// Message 1 disables the positive button, message 2 enables it
			buttonHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Any other what value is ignored.
					switch (msg.what) {
						case 1:
							if (positiveButton != null) {
								positiveButton.setEnabled(false);
								positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
							}
							break;
						case 2:
							if (positiveButton != null) {
								positiveButton.setEnabled(true);
								positiveButton.setTextColor(context.getResources().getColor(R.color.blue));
							}
							break;
					}
				}
			};
			// The no-argument Handler is bound to the looper of the thread running create(), so
			// messages are handled on that thread.
			dialog.ownHandler = buttonHandler;

			((TextView) layout.findViewById(R.id.tv_title)).setText(title);
			// Hidden buttons still get their text and click listener below.
			if (hideNegativeButton)
				negitiveButton.setVisibility(View.GONE);
			if (hidePositiveButton)
				positiveButton.setVisibility(View.GONE);

			positiveButton.setText(positiveText);
			// The click calls the stored listener directly, so setPositiveButton must be called
			// before the button can be tapped.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});

			negitiveButton.setText(negativeText);
			// Same as the positive button: setNegativeButton must be called before a tap.
			negitiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});

			dialog.setContentView(layout);

			return dialog;
		}

		/**
		 * Returns void, unlike most setters here, so it cannot be chained.
		 */
		public void setContact(AlertRecord contact){
			this.contact = contact;
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		/**
		 * Resolves a string resource id through the context and casts the result to String.
		 */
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

		public void setHidePositiveButton(boolean hidePositiveButton) {
			this.hidePositiveButton = hidePositiveButton;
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
