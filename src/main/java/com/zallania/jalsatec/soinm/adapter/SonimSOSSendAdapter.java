/*
 * Binds the alert rows of the SOS send dialog. Each Alert's status picks one of three row layouts:
 * 0 for an alert, 1 for a call and 2 for panic, with any other value falling back to the alert
 * layout. Buttons forward clicks to SosSendListener. A panicSent flag is computed by hasPanicSent
 * at construction and recomputed by refreshPanicState, which also redraws the list. That flag sets
 * the panic row's text, icon and button action. getItem returns null and getItemId returns 0, so
 * callers work from their own items list and the listener.
 */
package com.zallania.jalsatec.soinm.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SonimSOSSendAdapter extends BaseAdapter {
    Context context;
    List<Alert> items;
    SosSendListener listener;
    final int TYPE_ALERT = 0;
    final int TYPE_CALL = 1;
    final int TYPE_PANIC = 2;
    boolean panicSent = false;

    /**
     * Looks up the map that MainActivity.Db returns for the current group id and returns true once
     * any LocationReport there has a duration equal to Constants.shortNum. It returns false when
     * there is no group entity or no map. An exception ends the scan with whatever was found so
     * far.
     */
    public boolean hasPanicSent() {
        boolean exit = false;
        if (Constants.avalialeGroupEntity != null) {
            // Appending an empty string turns the id into the map's string key, so 42 becomes
            // "42".
            String groupId = Constants.avalialeGroupEntity.getGroupId() + "";
            ConcurrentHashMap<String, LocationReport> dbDb = MainActivity.Db.get(groupId);
            if (dbDb != null) {
                try {
                    if (dbDb != null && dbDb.size() > 0) {
                        Iterator<String> itt = dbDb.keySet().iterator();
                        while (itt.hasNext()) {
                            String key = itt.next();
                            LocationReport tmpLr = dbDb.get(key);
                            if (tmpLr.getDuration() == Constants.shortNum) {
                                exit = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return exit;
    }

    public void refreshPanicState() {
        try {
            panicSent = hasPanicSent();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SonimSOSSendAdapter(Context context, List<Alert> items, SosSendListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        logging.Logger.log("kpalmer", "dialog1");
        panicSent = hasPanicSent();
    }

    @Override
    public int getCount() {
        return items.size();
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
    public int getViewTypeCount() {
        // This must match the three distinct values getItemViewType returns. The ListView then
        // hands back only a convertView of the same type, which is why getView inflates only when
        // convertView is null.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).getStatus() == 0) {
            return TYPE_ALERT;
        } else if (items.get(position).getStatus() == 1) {
            return TYPE_CALL;
        } else if (items.get(position).getStatus() == 2) {
            return TYPE_PANIC;
        }
        // An unknown status is treated as an alert row, matching the alert layout that getView
        // inflates for it.
        return TYPE_ALERT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final Alert alert = items.get(position);
        if (convertView == null) {
            if (alert.getStatus() == 0) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.sonim_sos_send_adapter_item_alert, null);
            } else if (alert.getStatus() == 1) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.sonim_sos_send_adapter_item_call, null);
            } else if (alert.getStatus() == 2) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.sonim_sos_send_adapter_item_panic, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.sonim_sos_send_adapter_item_alert, null);
            }
        }
        if (items.get(position).getStatus() == 0) {
            TextView alertType = (TextView) ViewCacheUtils.findViewCached(convertView,
                    R.id.tv_alert_type);
            TextView groupName = (TextView) ViewCacheUtils.findViewCached(convertView,
                    R.id.tv_group_name);
            // The group name is first reset to the bare prefix, so a recycled row does not keep an
            // older group name when no group entity exists.
            groupName.setText(context.getString(R.string.sonim_str7) + " ");
            alertType.setText(alert.getReason());

            // The key is trimmed and lowercased, the same way SonimSendMsgActivity looks up a
            // failed send. A hit appends fast_alert_str8 in red after the reason.
            if (MainActivity.Wc.get(alert.getReason().trim().toLowerCase()) != null) {
                alertType.setText(Html.fromHtml(alert.getReason() + "<font color=\"#EB2123\"> "
                        + context.getString(R.string.fast_alert_str8) + "</font>"));
            }
            if (Constants.avalialeGroupEntity != null) {
                groupName.setText(context.getString(R.string.sonim_str7) + " "
                        + Constants.avalialeGroupEntity.getNoticeGroupName());
            }

            Button sendBtn = (Button) ViewCacheUtils.findViewCached(convertView, R.id.btn_send);
            // The listener is set again on every bind, so a recycled button sends the alert now in
            // this row rather than the one bound earlier.
            sendBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onAlertSend(alert);
                }
            });

        } else if (items.get(position).getStatus() == 1) {
            ImageView callIco = (ImageView) ViewCacheUtils
                    .findViewCached(convertView, R.id.iv_call);
            ImageView callIco2 = (ImageView) ViewCacheUtils.findViewCached(convertView,
                    R.id.iv_call2);
            final LinearLayout layCall = (LinearLayout) ViewCacheUtils.findViewCached(convertView,
                    R.id.lay_call1);
            final LinearLayout layCall2 = (LinearLayout) ViewCacheUtils.findViewCached(convertView,
                    R.id.lay_call2);
            // When the call entry is the only item, the lay_call2 variant is shown instead of
            // lay_call1. Both icons report the same onCallClick.
            if (items.size() == 1) {
                layCall.setVisibility(View.GONE);
                layCall2.setVisibility(View.VISIBLE);
            } else {
                layCall.setVisibility(View.VISIBLE);
                layCall2.setVisibility(View.GONE);
            }
            callIco.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onCallClick(alert);
                }
            });
            callIco2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onCallClick(alert);
                }
            });
        } else if (items.get(position).getStatus() == 2) {
            final ImageView iconImg = (ImageView) ViewCacheUtils.findViewCached(convertView,
                    R.id.iv_panic_icon);
            TextView panicTxt = (TextView) ViewCacheUtils
                    .findViewCached(convertView, R.id.tv_panic_tag);
            final TextView groupName = (TextView) ViewCacheUtils.findViewCached(convertView,
                    R.id.tv_group_name);
            final Button sendBtn = (Button) ViewCacheUtils.findViewCached(convertView,
                    R.id.btn_send);
            groupName.setText(context.getString(R.string.sonim_str7) + " ");
            // A sent panic shows the sonim_str8 text, the chat_bottom_panic icon and sonim_str4 on
            // the button. Otherwise the row shows sonim_str9, panic_red and sonim_str3.
            if (panicSent) {
                panicTxt.setText(R.string.sonim_str8);
                iconImg.setImageResource(R.mipmap.chat_bottom_panic);
                sendBtn.setText(R.string.sonim_str4);
            } else {
                panicTxt.setText(R.string.sonim_str9);
                iconImg.setImageResource(R.mipmap.panic_red);
                sendBtn.setText(R.string.sonim_str3);
            }

            if (Constants.avalialeGroupEntity != null) {
                groupName.setText(context.getString(R.string.sonim_str7) + " "
                        + Constants.avalialeGroupEntity.getNoticeGroupName());
            }

            sendBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The flag is read when the click happens, not at bind time. After
                    // refreshPanicState, a click therefore picks cancel or send from the current
                    // state even before the row is redrawn.
                    if (panicSent) {
                        listener.onPanicCancel(alert);
                    } else {
                        listener.onPanicSend(alert);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * These are the callbacks that the rows' buttons and icons raise, one per row action. Each
     * receives the Alert of the row that was clicked.
     */
    public interface SosSendListener {
        public void onAlertSend(Alert item);

        public void onCallClick(Alert item);

        public void onPanicSend(Alert item);

        public void onPanicCancel(Alert item);
    }
}
