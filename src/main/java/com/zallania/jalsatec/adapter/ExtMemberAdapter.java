/*
 * Binds a list of UserInfo entries to a selectable member list, showing each user's name, an info
 * line chosen by listMode, and a checkbox icon. getView reuses row views through a ViewHolder kept
 * in the view tag and resets every row setting on each bind. It then picks the info text and an
 * enabled flag from the mode and from the status codes returned by getLastMsgTime and getJoinTime.
 * The UserInfo index field holds the checked state: 1 means checked, anything else unchecked.
 * Clicking an enabled row flips that field on the shared list entry and reports the change to the
 * MemberCheckListener, so the selection survives scrolling and redraws.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

import listener.MemberCheckListener;

public class ExtMemberAdapter extends BaseAdapter {
    Context context;
    List<UserInfo> dataList;

    MemberCheckListener listener;
    /**
     * listMode picks the info branch in getView: -1 shows both values, 0 and 2 show the cover
     * value with joinTime codes, and 1 or any other value shows the trimmed avatar with
     * lastMsgTime codes.
     */
    int listMode;

    int displayMode;


    public ExtMemberAdapter(Context context, List<UserInfo> dataList, int listMode, int displayMode, MemberCheckListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listMode = listMode;
        this.listener = listener;
        this.displayMode = displayMode;
    }

    @Override
    public int getCount() {

        return dataList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // On a fresh view the subviews are looked up once and stored in the tag; a recycled view
        // hands them back from its tag.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ext_members_adapter_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.infoView = (TextView) convertView.findViewById(R.id.tv_member_info);
            holder.infoView.setTextColor(context.getResources().getColor(R.color.describe_info_color));
            holder.rightView = convertView.findViewById(R.id.right_view);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserInfo user = dataList.get(position);
        holder.nameView.setText(user.getUserName());
        // Every visual setting is reset here because a recycled view still carries the state of
        // the user it showed last; each branch below then turns on only what it needs.
        holder.rightView.setVisibility(View.GONE);
        holder.checkIcon.setImageResource(R.drawable.ic_unselected_checkbox);
        // The enabled state set here and inside the branches is overwritten by the isEnable check
        // after the branches, so isEnable alone decides it.
        convertView.setEnabled(false);
        convertView.setClickable(true);
        boolean isEnable = true;
        holder.nameView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
        holder.infoView.setTextColor(context.getResources().getColor(R.color.describe_info_color));
        // shows both infos, never selectable
        if (listMode == -1) {
            // A null getAvatar is taken as "", so trim() does not throw.
            String emailInfo = (user.getAvatar() == null ? "" : user.getAvatar()).trim();
            // lastMsgTime codes 2 and 3 replace the trimmed avatar text with a fixed string: 3
            // gives str14 and 2 gives str16. Any other code keeps the avatar text.
            if (user.getLastMsgTime() == 2 || user.getLastMsgTime() == 3) {
                if (user.getLastMsgTime() == 3) {
                    emailInfo = context.getString(R.string.ExtMembersActivity_str14);
                } else {
                    emailInfo = context.getString(R.string.ExtMembersActivity_str16);
                }
            }
            String emailBody = user.getCover() == null ? "" : user.getCover();
            // joinTime codes work the same way for the cover value: 3 gives str15 and 2 gives
            // str17.
            if (user.getJoinTime() == 2 || user.getJoinTime() == 3) {
                if (user.getJoinTime() == 3) {
                    emailBody = context.getString(R.string.ExtMembersActivity_str15);
                } else {
                    emailBody = context.getString(R.string.ExtMembersActivity_str17);
                }
            }
            String infoStr = "";
            if (!emailInfo.equals("")) {
                infoStr = emailInfo;
            }


            // Example: avatar " 555 " with lastMsgTime 1 becomes "555", and an empty cover with
            // joinTime 3 becomes str15. Both are non-empty, so infoStr is "555", a newline, then
            // str15. If both are empty, infoStr ends as the empty body.
            if (!emailInfo.equals("") && !emailBody.equals("")) {
                infoStr = infoStr + "\n" + emailBody;
            } else if (!emailInfo.equals("")) {
                infoStr = emailInfo;
            } else {
                infoStr = emailBody;
            }

            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(infoStr);
            holder.rightView.setVisibility(View.GONE);
            // This mode always leaves the row disabled, so the disabled checkbox icon is shown and
            // taps do not toggle the user.
            isEnable = false;
        } else if (listMode == 0) {// member email
            // The cover value is shown as is, with no trim or null default, unless joinTime is 2
            // or 3. Those codes show the fixed string and disable the row.
            String orgBody = user.getCover();
            if (user.getJoinTime() == 2 || user.getJoinTime() == 3) {
                if (user.getJoinTime() == 3) {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(R.string.ExtMembersActivity_str15);
                } else {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(R.string.ExtMembersActivity_str17);
                }
                isEnable = false;
            } else {
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(orgBody);
                isEnable = true;
            }
            // A non-zero shared Constants type reveals the right-hand view. The setEnabled(true)
            // call here does not decide the final state, because the isEnable check below
            // overrides it.
            if (Constants.selectedEmailMemberUserType != 0 ) {
                holder.rightView.setVisibility(View.VISIBLE);
                convertView.setEnabled(true);
            }
        } else if (listMode == 2) {// group email
            String groupBody = user.getCover();
            if (user.getJoinTime() == 2 || user.getJoinTime() == 3) {
                if (user.getJoinTime() == 3) {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(R.string.ExtMembersActivity_str15);
                } else {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(R.string.ExtMembersActivity_str17);
                }
                isEnable = false;
            } else {
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(groupBody);
                isEnable = true;
            }
            // Same rule as mode 0, but it reads the group email type from Constants.
            if (Constants.selectedEmailGroupUserType != 0 ) {
                holder.rightView.setVisibility(View.VISIBLE);
                convertView.setEnabled(true);
            }
        } else if (listMode == 1) {// member sms
            // Uses the same code mapping as the -1 branch: lastMsgTime 3 shows str14, 2 shows
            // str16, and either code disables the row. Otherwise the trimmed avatar is shown.
            String infoStr = (user.getAvatar() == null ? "" : user.getAvatar()).trim();
            if (user.getLastMsgTime() == 2 || user.getLastMsgTime() == 3) {
                if (user.getLastMsgTime() == 3) {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(R.string.ExtMembersActivity_str14);
                } else {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(R.string.ExtMembersActivity_str16);
                }
                isEnable = false;
            } else {
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(infoStr);
                isEnable = true;
            }
            if (Constants.selectedSMSMemberUserType != 0) {
                holder.rightView.setVisibility(View.VISIBLE);
                convertView.setEnabled(true);
            }
        } else {// group sms
            // Any listMode not matched above lands here and behaves like mode 1, except that it
            // reads selectedSMSGroupUserType.
            String infoStr = (user.getAvatar() == null ? "" : user.getAvatar()).trim();
            if (user.getLastMsgTime() == 2 || user.getLastMsgTime() == 3) {
                if (user.getLastMsgTime() == 3) {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(R.string.ExtMembersActivity_str14);
                } else {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(R.string.ExtMembersActivity_str16);
                }
                isEnable = false;
            } else {
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(infoStr);
                isEnable = true;
            }
            if (Constants.selectedSMSGroupUserType != 0) {
                holder.rightView.setVisibility(View.VISIBLE);
                convertView.setEnabled(true);

            }
        }
        // An index of 1 marks a checked user. The icon set here is replaced by the disabled icon
        // below when isEnable is false.
        if (user.getIndex() == 1) {
            holder.checkIcon.setImageResource(R.drawable.ic_selected_checkbox);
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_unselected_checkbox);
        }

        if (isEnable) {
            convertView.setEnabled(true);
        } else {
            convertView.setEnabled(false);
            holder.checkIcon.setImageResource(R.drawable.ic_disable_checkbox_icon);
        }
        // A new listener is attached on each bind so that it captures the current user and holder.
        // It changes the index on the list entry, swaps the icon at once without
        // notifyDataSetChanged, and then calls the listener, which must be non-null.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (user.getIndex() == 1) {
                    user.setIndex(0);
                    holder.checkIcon.setImageResource(R.drawable.ic_unselected_checkbox);
                    listener.onMemberUnchecked(user);
                } else {
                    user.setIndex(1);
                    holder.checkIcon.setImageResource(R.drawable.ic_selected_checkbox);
                    listener.onMemberChecked(user);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds a row's subviews so that binding a recycled view skips findViewById.
     */
    private class ViewHolder {
        TextView nameView;
        TextView infoView;
        View rightView;
        ImageView checkIcon;
    }

}
