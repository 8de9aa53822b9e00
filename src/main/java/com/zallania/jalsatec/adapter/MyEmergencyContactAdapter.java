/*
 * Binds Contact entries to rows showing name, nickname and short number. Each text view whose
 * value is null or empty is hidden. Rows are recycled through a holder kept as the view tag, so
 * visibility is set on every bind to clear the previous row's state.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;

import java.util.List;

public class MyEmergencyContactAdapter extends BaseAdapter {

    Context context;
    List<Contact> contacts;

    public MyEmergencyContactAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // contacts must be non-null. getItem and getItemId always return null and 0.
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ContactViewHolder holder;

        if (view == null) {
            holder = new ContactViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.my_emergency_dialog_adapter, null);

            holder.nameText = view.findViewById(R.id.tv_name);
            holder.phoneText = view.findViewById(R.id.tv_phone);
            holder.relationshipText = view.findViewById(R.id.tv_relationship);

            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }

        Contact contact = contacts.get(i);
        // For a null contact no binding happens at all, so the recycled row keeps whatever it last
        // showed.
        if (contact != null) {
            try {
                holder.nameText.setText(contact.getName());
                // The name text is set before its visibility is decided, so a null or empty name
                // is still written to the view and the view is then hidden.
                if (contact.getName() != null && !contact.getName().equals("")) {
                    holder.nameText.setVisibility(View.VISIBLE);
                } else {
                    holder.nameText.setVisibility(View.GONE);
                }
                if (contact.getNickname() != null && !contact.getNickname().equals("")) {
                    // The nickname goes into the relationship view. Unlike name and number, its
                    // text is set only when it is non-empty, so a hidden relationship view keeps
                    // its old text.
                    holder.relationshipText.setText(contact.getNickname());
                    holder.relationshipText.setVisibility(View.VISIBLE);
                } else {
                    holder.relationshipText.setVisibility(View.GONE);
                }
                holder.phoneText.setText(contact.getShortNumber());
                // Example: a shortNumber of "" writes empty text and hides the view, so the row
                // shows only the name and relationship.
                if (contact.getShortNumber() != null && !contact.getShortNumber().equals("")) {
                    holder.phoneText.setVisibility(View.VISIBLE);
                } else {
                    holder.phoneText.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }

        return view;
    }

    private class ContactViewHolder {
        TextView nameText;
        TextView relationshipText;
        TextView phoneText;
    }
}
