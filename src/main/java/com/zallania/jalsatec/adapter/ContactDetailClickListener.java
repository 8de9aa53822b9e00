/*
 * Opens MyWebView when a contact is tapped, with type 11, the contact's getMobile value as url and
 * getTitle value as title.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.jalsatec.entity.ContactDetail;

class ContactDetailClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final ContactDetail contact;

    ContactDetailClickListener(ChatMessageAdapter ChatMessageAdapter,
                               ContactDetail contact) {
        // The parameter named ChatMessageAdapter hides the class name only here; onClick's static
        // calls still reach the class.
        adapter=ChatMessageAdapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(ChatMessageAdapter.getActivity(adapter), MyWebView.class);
        intent.putExtra("type", 11);
        intent.putExtra("url", contact.getMobile());
        intent.putExtra("title", contact.getTitle());
        // No event is reported for contact taps, unlike the calendar and file listeners.
        ChatMessageAdapter.getActivity(adapter).startActivity(intent);
    }
}
