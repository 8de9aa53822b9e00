/*
 * Handles a long press on a list row. It shows a dialog built on the adapter's context, listing a
 * single menu entry. Picking that entry copies the current text of the holder's TextView to the
 * clipboard. Returning true marks the long click as consumed.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;

class CopyOnLongClickListener implements View.OnLongClickListener {
	final com.zallania.android.mobile_emergency.app.activity.emergency.CommunicationAdapter adapter;
	final ClipboardManager clipboard;
	final CommunicationAdapter.ViewHolder holder;

	CopyOnLongClickListener(CommunicationAdapter adapter, ClipboardManager clipboard, CommunicationAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.clipboard = clipboard;
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(View v) {
		String selectMenu[] = new String[] { this.adapter.context.getString(R.string.emergency_str121) };
		this.adapter.context.getString(R.string.emergency_str122);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.context);
		builder.setItems(selectMenu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				// The text is read when the entry is picked, so it is whatever the recycled row
				// shows at that moment.
				clipboard.setText(holder.getContentView().getText());
			}
		});
		builder.show();

		return true;
	}
}
