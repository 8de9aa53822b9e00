/*
 * Shows option strings as a single-choice list whose chosen index lives in the static
 * MyVerificationCodeSendToDialog.Builder.pendingIndex, which the dialog and this adapter share.
 * Each bind draws a row as selected when its position equals that index. A tap writes the position
 * there and redraws, so exactly one row at most appears selected.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyVerificationCodeSendToDialog;
import com.zallania.support.ViewCacheUtils;

public class ChooseVerificationTypeAdapter extends BaseAdapter {

    Context context;
    String[] options;

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public ChooseVerificationTypeAdapter(Context context,
                                         String[] options){
        this.context = context;
        this.options = options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A layout is inflated only when no recycled view is given.
        if (null == convertView)
            convertView = LayoutInflater.from(context).inflate(R.layout.my_item_dialog_adapter_item, null);
        RelativeLayout radioButton = (RelativeLayout) ViewCacheUtils.findViewCached(convertView, R.id.redio_lay);
        TextView text = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_item);
        // The selection is read from the static field on every bind, so every row reflects the
        // latest tap after notifyDataSetChanged.
        radioButton.setSelected(MyVerificationCodeSendToDialog.Builder.pendingIndex == position);
        try {
            // A null option keeps whatever text the recycled view already showed.
            String str = options[position];
            if (null != str) {
                text.setText(str);
            }
        } catch (Exception e) {
        }

        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyVerificationCodeSendToDialog.Builder.pendingIndex = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
