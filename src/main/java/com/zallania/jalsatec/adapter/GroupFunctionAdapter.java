/*
 * Feeds a grid of group functions with one cell per PriceQuantity entry, sorted by ascending
 * price, where the quantity code picks the function a cell shows. getView sets each cell's icon,
 * label and count badge from static per-group maps on MainActivity and Constants, keyed by the
 * current chat group's id as a string. The panic cell also sends its on-screen bounds to
 * ChatActivity's handler when pressed. notifyDataSetChanged sorts again before it redraws, so the
 * order follows price changes made in the shared list.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.PriceQuantity;
import com.zallania.jalsatec.utils.Constants;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

public class GroupFunctionAdapter extends BaseAdapter {
    /**
     * The list given to the constructor, sorted in place; it is both the data source and the
     * object sorted again on each refresh.
     */
    List<PriceQuantity> functions;
    /**
     * Set by the assignment inside the constructor's sort call, so it is non-null in any
     * constructed adapter.
     */
    PriorityComparator comparator;
    Context context;

    public GroupFunctionAdapter(Context context, List<PriceQuantity> f1) {
        // Sorts the caller's list in place by ascending price before keeping it, so the caller
        // sees the new order too; prices 5, 1, 3 become 1, 3, 5. A null list throws here.
        Collections.sort(f1, comparator = new PriorityComparator());
        functions = f1;
        this.context = context;
    }

    /**
     * Holds the three child views found at inflation; it is stored as the cell's tag so that
     * reused cells skip findViewById.
     */
    private class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView newView;
    }

    @Override
    public int getCount() {
        return functions.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position yields null, so AdapterView.getItemAtPosition gives null for these cells.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_fuction_gride_view_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_function_name);
            holder.newView = (TextView) convertView.findViewById(R.id.tv_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled cells may come from any function, so the click flag, the panic touch listener
        // and the badge are reset before the branch for this cell sets its own state.
        convertView.setClickable(false);
        convertView.setOnTouchListener(null);
        holder.newView.setVisibility(View.GONE);
        final PriceQuantity price = functions.get(position);
        // The selector set first is replaced below, so the icon shown is the red or plain alert
        // image picked by hasNewAlert.
        if (price.getQuantity() == 1) {
            holder.icon.setImageResource(R.drawable.alert_message_selector);
            holder.nameView.setText(R.string.GroupFunctionAdapter_str1);
            if (hasNewAlert()) {
                holder.icon.setImageResource(R.mipmap.alert_chat_item_bottom_red);
            } else {
                holder.icon.setImageResource(R.mipmap.chat_bottom_alert);
            }
        } else if (price.getQuantity() == 2) {
            holder.icon.setImageResource(R.drawable.panic_message_selector);
            holder.nameView.setText(R.string.GroupFunctionAdapter_str2);

            if (hasPanicAlert()) {
                holder.icon.setImageResource(R.mipmap.panic_red);
            } else {
                holder.icon.setImageResource(R.mipmap.chat_bottom_panic);
            }
            // Installed only on the panic cell; the reset above removes it when this view is
            // reused for another function.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.log("devlog", "PanicBtn onTouchEvent action=" + event.getAction());
                    // Only a press acts; other actions are just logged.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Rect rect = new Rect();
                        // move the view's drawing rect to its on-screen position
                        v.getDrawingRect(rect);

                        int[] panic_location = new int[2];
                        v.getLocationOnScreen(panic_location);

                        int x = panic_location[0];
                        int y = panic_location[1];

                        // This sets left to x and top to y and shifts right and bottom by the same
                        // offsets. With a zero scroll, x=40, y=900 and a 120x150 view, the bounds
                        // become (40, 900, 160, 1050).
                        rect.left += (x - rect.left);
                        rect.top += (y - rect.top);
                        rect.right += x;
                        rect.bottom += y;


                        // Sends message code 130 to ChatActivity's static handler with the screen
                        // x and y in arg1 and arg2 and the bounds in obj; that handler must be
                        // non-null when the cell is pressed.
                        Message msg = new Message();
                        msg.arg1 = x;
                        msg.arg2 = y;
                        msg.obj = rect;
                        msg.what = 130;
                        ChatActivity.messageHandler.sendMessage(msg);
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs.
                    return false;
                }
            });

        } else if (price.getQuantity() == 3) {
            holder.icon.setImageResource(R.mipmap.chat_bottom_report);
            holder.nameView.setText(R.string.GroupFunctionAdapter_str3);

            // Any exception, such as a null current group, is swallowed and leaves the badge
            // hidden by the reset above.
            try {
                int count = 0;
                if (MainActivity.groupReportCountMap.get("" + ChatActivity.currentGroup2.getGroupId()) != null) {
                    count = MainActivity.groupReportCountMap.get("" + ChatActivity.currentGroup2.getGroupId()).intValue();
                }

                // Role 0 never gets a badge; for any other role the count stands only while the
                // group's report flag is the string "1". For example, role 2 with count 7 and flag
                // "1" shows 7, while flag "0" shows nothing.
                if (ChatActivity.currentGroup2.getMemberRole() == 0 && count > 0) {
                    count = 0;
                } else {
                    String temp = MainActivity.groupReportFlagMap.get("" + ChatActivity.currentGroup2.getGroupId());
                    if (temp == null || !temp.equals("1")) {
                        count = 0;
                    }
                }

                // The badge shows 1 to 99 as the number and 100 or more as "99+"; zero or a
                // negative count keeps it hidden.
                if (count > 0 && count < 100) {
                    holder.newView.setText(count + "");
                    holder.newView.setVisibility(View.VISIBLE);
                } else if (count > 0 && count >= 100) {
                    holder.newView.setText("99+");
                    holder.newView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        } else if (price.getQuantity() == 4) {
            holder.icon.setImageResource(R.mipmap.check_in_gray);
            holder.nameView.setText(R.string.GroupFunctionAdapter_str7);
            long group_count = 0l;
            // Checks the current group for null here and ends with an explicit hide when the count
            // is zero or below.
            if (ChatActivity.currentGroup2 != null && MainActivity.unreportedCheckInMap.get("" + ChatActivity.currentGroup2.getGroupId()) != null) {
                group_count = MainActivity.unreportedCheckInMap.get("" + ChatActivity.currentGroup2.getGroupId()).getCount();
            }
            if (group_count > 0 && group_count < 100) {
                holder.newView.setText(group_count + "");
                holder.newView.setVisibility(View.VISIBLE);
            } else if (group_count >= 100) {
                holder.newView.setText("99+");
                holder.newView.setVisibility(View.VISIBLE);
            } else {
                holder.newView.setVisibility(View.GONE);
            }
        } else if (price.getQuantity() == 5) {
            holder.icon.setImageResource(R.mipmap.chat_bottom_reunifcation);
            holder.nameView.setText(R.string.REUNIFY_GroupFunctionAdapter_str4);
            // The icon turns red whenever the group has any entry in the reunification map,
            // whatever its value.
            if (ChatActivity.currentGroup2 != null && MainActivity.groupReunificationMap.get("" + ChatActivity.currentGroup2.getGroupId()) != null) {
                holder.icon.setImageResource(R.mipmap.reunification_chat_bottom_red);
            } else {
                holder.icon.setImageResource(R.mipmap.chat_bottom_reunifcation);
            }
        } else if (price.getQuantity() == 7) {
            holder.icon.setImageResource(R.mipmap.chat_bottom_web);
            holder.nameView.setText(R.string.GroupFunctionAdapter_str6);
        } else if (price.getQuantity() == 8) {
            holder.icon.setImageResource(R.mipmap.chat_bottom_invation);
            holder.nameView.setText(R.string.InvityMembersActivity_str1);
        } else if (price.getQuantity() == 9) {
            // Red icon when the group has an entry in the roster event map, gray otherwise.
            if (MainActivity.groupRosterEventMap.get("" + ChatActivity.currentGroup2.getGroupId()) == null) {
                holder.icon.setImageResource(R.mipmap.roster_event_gray);
            } else {
                holder.icon.setImageResource(R.mipmap.roster_event_red);
            }
            holder.nameView.setText(R.string.GroupFunctionAdapter_str8
            );
        } else if (price.getQuantity() == 10) {
            holder.icon.setImageResource(R.drawable.ic_teamx_function_icon_png);
            holder.nameView.setText(R.string.GroupFunctionAdapter_str9);
            try {
                long taskCount = 0;
                // Only a stored positive count is used; a null or zero value leaves taskCount at 0
                // and the badge hidden.
                Long storedCount = Constants.taskMToDoCount.get("" + ChatActivity.currentGroup2.getGroupId());
                if (storedCount != null && storedCount > 0) {
                    taskCount = storedCount;
                }
                if (taskCount > 0 && taskCount < 100) {
                    holder.newView.setText(taskCount + "");
                    holder.newView.setVisibility(View.VISIBLE);
                } else if (taskCount > 0 && taskCount >= 100) {
                    holder.newView.setText("99+");
                    holder.newView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        } else if (price.getQuantity() == 11) {
            holder.icon.setImageResource(R.mipmap.map_share_adapter_icon);
            holder.nameView.setText(R.string.GroupFunctionAdapter_str10);
        } else if (price.getQuantity() == 12) {
            holder.icon.setImageResource(R.mipmap.assessment_function_adapter_icon);
            holder.nameView.setText(R.string.GroupFunctionAdapter_str11);

            try {
                // The map is read twice, once to test for null and once to unbox the value; a
                // group with no entry counts as 0.
                long todoCount = Constants.assessSiteToDoCount.get(ChatActivity.currentGroup2.getGroupId() + "") != null ? Constants.assessSiteToDoCount.get(ChatActivity.currentGroup2.getGroupId() + "") : 0;

                if (todoCount > 0 && todoCount < 100) {
                    holder.newView.setText(todoCount + "");
                    holder.newView.setVisibility(View.VISIBLE);
                } else if (todoCount > 0 && todoCount >= 100) {
                    holder.newView.setText("99+");
                    holder.newView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        } else if (price.getQuantity() == 13) {//Threat : 威胁评估
            holder.icon.setImageResource(R.mipmap.assess_threat_function_adapter_icon);
            holder.nameView.setText(R.string.GroupFunctionAdapter_str12);
            try {
                // Same lookup and "99+" cap as the site assessment branch, read from the threat
                // count map.
                long assessThreatNum = Constants.assessThreatToDoCount.get(ChatActivity.currentGroup2.getGroupId() + "") != null ? Constants.assessThreatToDoCount.get(ChatActivity.currentGroup2.getGroupId() + "") : 0;

                if (assessThreatNum > 0 && assessThreatNum < 100) {
                    holder.newView.setText(assessThreatNum + "");
                    holder.newView.setVisibility(View.VISIBLE);
                } else if (assessThreatNum > 0 && assessThreatNum >= 100) {
                    holder.newView.setText("99+");
                    holder.newView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        } else if (price.getQuantity() == 14) {
            // Muster 功能
            holder.icon.setImageResource(R.mipmap.muster_gray_icon);
            holder.nameView.setText(R.string.GroupFunctionAdapter_str13);
            holder.newView.setVisibility(View.GONE);
            // Red icon only when the group's entry exists and its size is above zero; an empty
            // entry keeps the gray icon.
            if (ChatActivity.currentGroup2 != null
                    && Constants.ongoingMusterGroupIds.get("" + ChatActivity.currentGroup2.getGroupId()) != null
                    && Constants.ongoingMusterGroupIds.get("" + ChatActivity.currentGroup2.getGroupId()).size() > 0) {
                holder.icon.setImageResource(R.mipmap.muster_red_icon);
            }
        }

        return convertView;
    }

    // Whether the current group holds an alert sent from this user's number
    public boolean hasNewAlert() {
        // ChatActivity.currentGroup2 is read outside the try, so it must be non-null. Every entry
        // is visited with no early exit, and the phone is compared as text against shortNum made
        // into a string. An exception inside the loop is swallowed and the flag found so far is
        // returned.
        boolean b = false;
        ConcurrentHashMap<String, Alert> list = MainActivity.groupAlertMap.get("" + ChatActivity.currentGroup2.getGroupId());
        if (list != null) {
            try {
                Iterator<String> iter = list.keySet().iterator();
                Alert a2 = null;
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (a2 == null) {
                        a2 = list.get(key);
                    } else {
                        Alert a1 = list.get(key);
                        if (a1.getAlertId() > a2.getAlertId()) {
                            a2 = list.get(key);
                        }
                    }
                    if (list.get(key).getPhone().equals("" + Constants.shortNum)) {
                        b = true;
                    }
                }
            } catch (Exception e) {
            }
        }

        return b;
    }


    /**
     * Reports whether any panic report in the current group has a duration equal to shortNum,
     * stopping at the first match. A missing or empty map gives false, and currentGroup2 must be
     * non-null because it is read outside the try.
     */
    public boolean hasPanicAlert() {
        boolean b = false;
        ConcurrentHashMap<String, LocationReport> list = MainActivity.groupPanicMap.get("" + ChatActivity.currentGroup2.getGroupId());
        if (list != null) {
            try {
                if (list.size() > 0) {
                    Iterator<String> iter = list.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (list.get(key).getDuration() == Constants.shortNum) {
                            b = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return b;
    }

    @Override
    public void notifyDataSetChanged() {
        if (functions != null) {
            if (comparator != null) {
                Collections.sort(functions, comparator);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Orders by ascending price: -1 when the first price is lower, 1 when higher, 0 when equal;
     * prices 2 and 9 give -1, so 2 comes first. Collections.sort keeps entries of equal price in
     * their existing order, and an argument that is not a PriceQuantity throws ClassCastException.
     */
    private class PriorityComparator implements Comparator<Object> {
        public int compare(Object item1, Object item2) {
            int result = -1;
            PriceQuantity item_1 = ((PriceQuantity) item1);
            PriceQuantity item_2 = (PriceQuantity) item2;
            if (item_1.getPrice() > item_2.getPrice()) {
                result = 1;
            } else if (!(item_1.getPrice() < item_2.getPrice())) {
                result = 0;
            }

            return result;
        }

    }

}
