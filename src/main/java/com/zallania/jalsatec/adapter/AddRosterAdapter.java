/*
 * Shows a list of UserProfile entries as editable rows, with each entry's name beside a field
 * holding its address. Typing in a field writes the text back through setAddress, so the caller's
 * list is changed in place. Rows are recycled through a holder kept as the view tag, and each bind
 * replaces the holder's text listener.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class AddRosterAdapter extends BaseAdapter {
    Context context;
    /**
     * The constructor replaces this empty list with its argument, which the adapter keeps and
     * changes directly.
     */
    List<UserProfile> items = new ArrayList<>();

    public AddRosterAdapter(List<UserProfile> items, Context context) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId always return null and 0, so callers read entries from the list
        // they passed in.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        EditRosterViewHolder holder;
        final UserProfile property = items.get(position);
        if (view == null) {
            holder = new EditRosterViewHolder();
            view = View.inflate(context, R.layout.add_roster_item, null);
            holder.valueEdit = view.findViewById(R.id.et_property_value);
            holder.nameText = view.findViewById(R.id.tv_property_name);
            view.setTag(holder);
        } else {
            holder = (EditRosterViewHolder) view.getTag();
        }
        // The old watcher must be removed before setText. Otherwise, setting a recycled row's text
        // would fire the previous row's listener and write this row's address into that other
        // entry.
        if (holder.watcher != null) {
            holder.valueEdit.removeTextChangedListener(holder.watcher);
        }
        holder.valueEdit.setText(property.getAddress());
        holder.nameText.setText(property.getName());
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The write goes to the position captured when the row was bound. If this
                    // throws, for example when the position is out of range, the exception is
                    // caught and the edit is dropped.
                    items.get(position).setAddress("" + s.toString());
                } catch (Exception e) {

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.valueEdit.addTextChangedListener(holder.watcher);
        return view;
    }

    private class EditRosterViewHolder {
        TextView nameText;
        EditText valueEdit;
        TextWatcher watcher;
    }
}
