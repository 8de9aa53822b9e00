/*
 * Binds Contact entries to data-binding rows together with one shared AlertRecord, and picks per
 * row whether the parent-info or the other-info section is visible. Each bind wraps the record in
 * a new MutableLiveData and passes it to a ReunifyTransferEventHandlerListener. When that LiveData
 * changes, an observer replaces the adapter's shared record and rebinds the row with the new
 * value.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.AdapterReunifyParentItemBinding;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener;
import com.zallania.jalsatec.entity.AlertRecord;

import java.util.ArrayList;
import java.util.List;

public class ReunifyTransferAdapter extends BaseAdapter {
    List<Contact> items = new ArrayList<>();
    Context context;
    AlertRecord transferInfo;

    public ReunifyTransferAdapter(Context context, List<Contact> items, AlertRecord transferInfo) {
        this.context = context;
        this.items = items;
        this.transferInfo = transferInfo;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AdapterReunifyParentItemBinding adapterReunifyParentItemBinding;
        if (convertView == null) {

            adapterReunifyParentItemBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.adapter_reunify_parent_item, null, false);
            convertView = adapterReunifyParentItemBinding.getRoot();
            // The binding object is kept as the view tag, so a recycled row reuses its binding
            // instead of inflating the layout again.
            convertView.setTag(adapterReunifyParentItemBinding);
        } else {
            adapterReunifyParentItemBinding = (AdapterReunifyParentItemBinding) convertView.getTag();
        }

        View llParentInfo = convertView.findViewById(R.id.parent_info_lay);
        View llOtherInfo = convertView.findViewById(R.id.other_info_lay);

        // The row depends on the contact only when the record's city is "2". Then an empty name
        // shows other-info and hides parent-info, and a non-empty name does the reverse. Any other
        // city always shows parent-info. getCity and getName must be non-null here, since equals
        // is called on them.
        if (transferInfo.getCity().equals("2")) {
            if (items.get(position).getName().equals("")) {
                llParentInfo.setVisibility(View.GONE);
                llOtherInfo.setVisibility(View.VISIBLE);
            } else {
                llParentInfo.setVisibility(View.VISIBLE);
                llOtherInfo.setVisibility(View.GONE);
            }
        } else {
            llParentInfo.setVisibility(View.VISIBLE);
            llOtherInfo.setVisibility(View.GONE);
        }

        // Each id must name a variable declared by the layout's binding. setVariable ignores an id
        // the binding does not know and returns false.
        adapterReunifyParentItemBinding.setVariable(5, items.get(position));
        adapterReunifyParentItemBinding.setVariable(42, transferInfo);
        // A new LiveData is made on each bind and given to the handler. Any value set on it later
        // reaches the observer below.
        final MutableLiveData<AlertRecord> record = new MutableLiveData<>();
        record.setValue(transferInfo);
        adapterReunifyParentItemBinding.setVariable(45, new ReunifyTransferEventHandlerListener(context, record));

        // observeForever has no lifecycle owner, so this observer stays registered until it is
        // removed. Because the LiveData already holds a value, onChanged runs at once on
        // registration and repeats the three setVariable calls.
        record.observeForever(new Observer<AlertRecord>() {
            @Override
            public void onChanged(AlertRecord alertRecord) {
                // This writes the adapter-wide field, so the new record also drives the city test
                // and the binding of every row bound after it.
                transferInfo = alertRecord;
                adapterReunifyParentItemBinding.setVariable(5, items.get(position));
                adapterReunifyParentItemBinding.setVariable(42, alertRecord);
                adapterReunifyParentItemBinding.setVariable(45, new ReunifyTransferEventHandlerListener(context, record));
            }
        });
        return convertView;
    }
}
