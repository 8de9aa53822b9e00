/*
 * Shows each MediaMessage receiver as a checkbox labelled with its name, and uses the item's sent
 * flag as the selection state. The adapter keeps the caller's list reference, so the caller reads
 * the flags straight from it. A tap clears every flag, sets only the tapped item and redraws, so
 * after any click exactly one receiver is flagged.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;

import java.util.List;

public class ChooseNoticeReceiverAdapter extends BaseAdapter {
    /**
     * Used only to get a LayoutInflater when a row is first inflated.
     */
    Context context;
    List<MediaMessage> receivers;

    public ChooseNoticeReceiverAdapter(Context context, List<MediaMessage> receivers) {
        this.context = context;
        this.receivers = receivers;
    }

    @Override
    public int getCount() {
        return receivers.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReceiverHolder receiverHolder;
        // A new row is inflated only when there is no recycled view; recycled rows get their
        // holder back from the view tag and skip findViewById.
        if (convertView == null) {
            receiverHolder = new ReceiverHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.notice_group_choose_item, null);
            receiverHolder.checkBox = (CheckBox) convertView.findViewById(R.id.group_name);
            convertView.setTag(receiverHolder);
        } else {
            receiverHolder = (ReceiverHolder) convertView.getTag();
        }
        // Label and checked state are rebound on every call, because a recycled checkbox still
        // shows the previous row's state.
        receiverHolder.checkBox.setText(receivers.get(position).getName());
        if (receivers.get(position).isSent()) {
            receiverHolder.checkBox.setChecked(true);
        } else {
            receiverHolder.checkBox.setChecked(false);
        }
        // Only one receiver can be selected at a time
        receiverHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself before this runs. Tapping the checked
                // box unchecks it on screen, and the redraw below sets it checked again from the
                // flag.
                for (int i = 0; i < receivers.size(); i++) {
                    receivers.get(i).setSent(false);
                }
                receivers.get(position).setSent(true);
                // Redrawing every row is what unchecks the previously selected box, whose view
                // this listener cannot reach.
                ChooseNoticeReceiverAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ReceiverHolder {
        private CheckBox checkBox;
    }
}
