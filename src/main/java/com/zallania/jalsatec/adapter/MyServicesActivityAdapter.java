/*
 * Lists the user's services with apply and cancel buttons and forwards button presses, by
 * position, to a ServiceActionListener. getView reuses rows through a view holder kept in the view
 * tag. It then picks the buttons by Constants.softClientType: type 1 offers only cancel, and any
 * other type shows apply, or state and cancel, according to the item's state. Each button first
 * checks Constants.isOffline and, when offline, shows a one-button network error dialog instead of
 * calling the listener. With no listener set, presses do nothing past the offline check.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.TimestampedItem;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

/**
 * 我的服务界面的适配器
 */
public class MyServicesActivityAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference, not copied, so the caller's changes to this list show after
     * notifyDataSetChanged.
     */
    List<TimestampedItem> services;
    private ServiceActionListener listener;

    public MyServicesActivityAdapter(Context context, List<TimestampedItem> services) {
        this.context = context;
        this.services = services;
    }

    public void setListener(ServiceActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder holder;
        View view;
        // On first use the row is inflated and its four views are looked up once into a holder
        // stored as the tag. A recycled row gets the same holder back from its tag.
        if (convertView == null) {
            holder = new ServiceViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.my_service_adapter, null);
            holder.nameView = view.findViewById(R.id.tv_service_name);
            holder.cancelButton = view.findViewById(R.id.btn_cancel);
            holder.stateView = view.findViewById(R.id.tv_state);
            holder.applyButton = view.findViewById(R.id.img_apply);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ServiceViewHolder) view.getTag();
        }

        TimestampedItem timestampedItem = services.get(position);
        String productName = timestampedItem.getServiceName();
        int productSoft = timestampedItem.getState();
        // This branch sets only the cancel button's visibility. The state text and the apply
        // button keep whatever visibility the inflated or recycled row already has.
        if (Constants.softClientType == 1) {
            holder.nameView.setText(productName);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, the press ends at a dialog whose only OK button just dismisses
                    // it, and the listener is not told.
                    if(Constants.isOffline) {
                        MyMessageDialog.Builder myMessageDialog = new MyMessageDialog.Builder(context);
                        myMessageDialog.setMessageRes(R.string.network_error);
                        myMessageDialog.setTitleRes(R.string.dialog_title);
                        myMessageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        myMessageDialog.setNegativeHidden(true);
                        myMessageDialog.buildAlertDialog().show();
                        return;
                    }
                    if (MyServicesActivityAdapter.this.listener != null) {
                        // The position is the one captured when this row was bound. Binding the
                        // row again replaces this listener with one for its new position.
                        MyServicesActivityAdapter.this.listener.onCancel(position);
                    }
                }
            });
        } else {
            holder.nameView.setText(productName);
            // State 0 shows only the apply button. Any other state, such as 1, shows the state
            // text and the cancel button and hides apply.
            if (productSoft == 0) {
                holder.stateView.setVisibility(View.GONE);
                holder.applyButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);
            } else {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.applyButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.VISIBLE);
            }

            // Listeners are attached again on each bind, so a recycled row reports its current
            // position.
            holder.applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Constants.isOffline) {
                        MyMessageDialog.Builder myMessageDialog = new MyMessageDialog.Builder(context);
                        myMessageDialog.setMessageRes(R.string.network_error);
                        myMessageDialog.setTitleRes(R.string.dialog_title);
                        myMessageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        myMessageDialog.setNegativeHidden(true);
                        myMessageDialog.buildAlertDialog().show();
                        return;
                    }
                    if (MyServicesActivityAdapter.this.listener != null) {
                        MyServicesActivityAdapter.this.listener.onApply(position);
                    }
                }
            });

            // Same offline guard as apply, then onCancel with the bound position.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Constants.isOffline) {
                        MyMessageDialog.Builder myMessageDialog = new MyMessageDialog.Builder(context);
                        myMessageDialog.setMessageRes(R.string.network_error);
                        myMessageDialog.setTitleRes(R.string.dialog_title);
                        myMessageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        myMessageDialog.setNegativeHidden(true);
                        myMessageDialog.buildAlertDialog().show();
                        return;
                    }
                    if (MyServicesActivityAdapter.this.listener != null) {
                        MyServicesActivityAdapter.this.listener.onCancel(position);
                    }
                }
            });
        }
        return view;
    }

    public interface ServiceActionListener {
        void onApply(int position);

        void onCancel(int position);
    }

    /**
     * Caches the row's views. nameView and cancelButton are set in both client-type branches,
     * while stateView and applyButton change only in the second.
     */
    private class ServiceViewHolder {
        TextView nameView;
        TextView stateView;
        Button applyButton;
        Button cancelButton;
    }
}
