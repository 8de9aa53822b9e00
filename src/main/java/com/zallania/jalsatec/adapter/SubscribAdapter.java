/*
 * Lists GroupEntity rows, each with the group's notice name and an apply button. A button click
 * reads the shared Constants.isOffline flag at click time. When it is set, a message dialog
 * appears; otherwise the row's group id goes to the listener given through setListener, if any.
 * getItem and getItemId return fixed placeholders, so rows are read straight from items by
 * position.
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
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

import logging.Logger;

public class SubscribAdapter extends BaseAdapter
{
    List<GroupEntity> items;
    Context context;
    /**
     * Read when the button is clicked, not when the row is bound, so a listener set after the list
     * is shown still receives clicks. With none set, an online click does nothing.
     */
    private OnSubscribeListener listener;

    public void setListener(OnSubscribeListener l)
    {
        listener = l;
    }

    public SubscribAdapter(Context activity, List<GroupEntity> items)
    {
        this.context = activity;
        this.items = items;
    }

    @Override
    public int getCount()
    {

        return items.size();
    }

    @Override
    public Object getItem(int position)
    {

        return null;
    }

    @Override
    public long getItemId(int position)
    {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        SubscribViewHolder viewHolder;

        View view = null;
        if (convertView == null)
        {
            viewHolder = new SubscribViewHolder();
            // The holder is kept in the view's tag so a reused convertView skips the lookups.
            view = LayoutInflater.from(context).inflate(
                    R.layout.activity_subscrib_adapter, null);
            viewHolder.nameView = (TextView) view
                    .findViewById(R.id.tv_subscribe_name);

            viewHolder.applyButton = (Button) view.findViewById(R.id.img_apply);
            view.setTag(viewHolder);
        }
        else
        {
            view = convertView;
            viewHolder = (SubscribViewHolder) view.getTag();
        }

        // Any exception while binding is swallowed, and the row is returned as it stands.
        try
        {
            final GroupEntity entity = items.get(position);
            viewHolder.nameView.setText(entity.getNoticeGroupName());
            // Reassigned on every bind because a recycled row must subscribe to its current
            // entity, not the one it was first created for.
            viewHolder.applyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Logger.log("testuser", "SERVICE_SUBSCRIBE_REQ");
                    if (Constants.isOffline)
                    {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                context);
                        builder.setMessageRes(R.string.network_error);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(
                                            DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                        // Hides the negative button, so the dialog offers only OK.
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }
                    else
                    {
                        if (listener != null)
                        {
                            listener.onSubscribe(entity.getGroupId());
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
        }
        return view;
    }

    private class SubscribViewHolder {
        TextView nameView;
        Button applyButton;
    }

    public interface OnSubscribeListener
    {
        void onSubscribe(long groupId);
    }
}
