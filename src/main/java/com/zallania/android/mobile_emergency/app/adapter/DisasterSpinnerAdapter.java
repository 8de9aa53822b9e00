/*
 * Shows the user names from a list of UserProfile entries as rows for a spinner. Tapping a row's
 * text copies that name into the static ReportEmergencyActivity.pendingText, where the report
 * screen can read it.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.entity.UserProfile;

import java.util.List;

public class DisasterSpinnerAdapter extends BaseAdapter {
    Context context;
    List<UserProfile> disasters;

    public DisasterSpinnerAdapter(Context context, List<UserProfile> disasters) {
        this.context = context;
        this.disasters = disasters;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows rather than throwing.
        if (disasters != null) {
            return disasters.size();
        }
        return 0;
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
        DisasterHolder tempdisaster;
        // A new row is inflated only without a recycled view; recycled rows reuse the TextView
        // kept in their tag.
        if (convertView == null) {
            tempdisaster = new DisasterHolder();
            LayoutInflater inflctr = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflctr.inflate(R.layout.disaster_spinner_item, null);
            tempdisaster.nameView = (TextView) convertView.findViewById(R.id.disaster_name);
            convertView.setTag(tempdisaster);
        } else {
            tempdisaster = (DisasterHolder) convertView.getTag();
        }
        tempdisaster.nameView.setText(this.disasters.get(position).getUserName());
        // The listener is set again on every bind, so a recycled TextView drops the listener for
        // its previous position.
        tempdisaster.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read again at tap time by position, so a list changed after binding
                // gives whatever entry is now at that position.
                ReportEmergencyActivity.pendingText = DisasterSpinnerAdapter.this.disasters.get(position).getUserName();
            }
        });
        return convertView;
    }

    public final class DisasterHolder {
        TextView nameView;
    }
}
