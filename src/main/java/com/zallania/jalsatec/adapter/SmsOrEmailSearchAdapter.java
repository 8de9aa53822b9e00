/*
 * Binds a list of UserInfo search results. Each row shows a name, a second info line, a check icon
 * and an optional right-side view, and a click toggles that user's selection. getView recycles
 * rows through a holder kept in the view's tag. It highlights the first case-insensitive match of
 * keyword in the name, resets the row to defaults, then lets selectType decide what the info line
 * shows. Selection lives in each user's index field (1 checked, anything else unchecked) inside
 * the caller's list, and changes are reported to the MemberCheckListener. Whether a row can be
 * toggled depends on the user's join or last-message value and is decided last.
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
import com.zallania.jalsatec.utils.SpannableUtil;

import java.util.List;

import listener.MemberCheckListener;

public class SmsOrEmailSearchAdapter extends BaseAdapter {
    /**
     * The caller's list itself is stored, so index changes made on click are visible to the caller
     * and getCount follows the list's current size.
     */
    List<UserInfo> items;
    Context context;
    MemberCheckListener listener;
    String keyword;
    /**
     * getView also handles -1 (info only, never selectable), 2 (like 0 but gated by the email
     * group flag) and any other value (like 1 but gated by the SMS group flag).
     */
    int selectType = 0;  //0 is email,1 is sms

    public SmsOrEmailSearchAdapter(Context activity, List<UserInfo> items, int selectType, String keyword,
                                   MemberCheckListener listener) {
        this.context = activity;
        this.items = items;
        this.selectType = selectType;
        this.keyword = keyword;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from items directly in getView, so this returns null for every position
        // and getItemId returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmsOrEmailSearchViewHolder viewHolder;
        View view = null;
        if (convertView == null) {
            viewHolder = new SmsOrEmailSearchViewHolder();
            // The holder is stored as the tag so a recycled convertView skips the findViewById
            // lookups. With a null root, the root layout params from the XML are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.ext_members_adapter_item, null);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_member_name);
            viewHolder.infoView = (TextView) view.findViewById(R.id.tv_member_info);
            viewHolder.infoView.setTextColor(context.getResources().getColor(R.color.describe_info_color));
            viewHolder.rightView = view.findViewById(R.id.right_view);
            viewHolder.checkIcon = (ImageView) view.findViewById(R.id.iv_check_icon);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SmsOrEmailSearchViewHolder) view.getTag();
        }
        final UserInfo user = items.get(position);
        String name = user.getUserName();
        viewHolder.nameView.setText(user.getUserName());
        viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.describe_info_color));
        // keyword must be non-null whenever name is non-null. Example: name "Anna Berg" with
        // keyword "BER" gives lowercase index 5 and lastindex 8, so characters 5 to 8 ("Ber")
        // receive the search style.
        if (name != null && name.toLowerCase().contains(this.keyword.toLowerCase())) {
            int startindex = name.toLowerCase().indexOf(this.keyword.toLowerCase());
            int lastindex = startindex + this.keyword.length();
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.describe_info_color));
            SpannableUtil.initTextViewColor(name, viewHolder.nameView, context, startindex, lastindex, R.style.blue_search_text_style);
        } else {
            viewHolder.nameView.setText(name);
        }
        // A recycled row keeps whatever the previous user left on it, so visibility, icon, enabled
        // state and colors are reset here, and the branches below set only what differs.
        viewHolder.rightView.setVisibility(View.GONE);
        viewHolder.checkIcon.setImageResource(R.drawable.ic_unselected_checkbox);
        view.setEnabled(false);
        view.setClickable(true);
        viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
        viewHolder.infoView.setTextColor(context.getResources().getColor(R.color.describe_info_color));

        // Copied to a final local so the click listener can update this row's icon.
        final SmsOrEmailSearchViewHolder capturedHolder = viewHolder;
        // Starts false, so a branch that never sets it, such as -1, ends with a disabled,
        // unchecked row.
        boolean isenabled = false;
        if (selectType == -1) {
            // all members: show both sms and email info, not selectable
            String avatar = user.getAvatar();
            // An empty string keeps trim() from throwing when the avatar is null.
            if (avatar == null) avatar = "";
            avatar = avatar.trim();
            // getLastMsgTime values 3 and 2 replace the trimmed avatar text with the fixed strings
            // str14 and str16; any other value keeps the avatar text.
            if (user.getLastMsgTime() == 2 || user.getLastMsgTime() == 3) {
                if (user.getLastMsgTime() == 3) {
                    avatar = context.getString(R.string.ExtMembersActivity_str14);
                } else {
                    avatar = context.getString(R.string.ExtMembersActivity_str16);
                }
            }
            String cover = user.getCover() == null ? "" : user.getCover();
            if (user.getJoinTime() == 2 || user.getJoinTime() == 3) {
                if (user.getJoinTime() == 3) {
                    cover = context.getString(R.string.ExtMembersActivity_str15);
                } else {
                    cover = context.getString(R.string.ExtMembersActivity_str17);
                }
            }
            // Example: avatar " X " trims to "X", and with cover "Y" the line becomes "X\nY". An
            // empty avatar leaves cover alone, an empty cover gives "X", and both empty show an
            // empty line.
            String body = "";
            if (!avatar.equals("")) {
                body = avatar;
            }
            if (!avatar.equals("") && !cover.equals("")) {
                cover = body + "\n" + cover;
            } else if (!avatar.equals("")) {
                cover = body;
            }
            viewHolder.infoView.setVisibility(View.VISIBLE);
            viewHolder.infoView.setText(cover);
            viewHolder.rightView.setVisibility(View.GONE);
        } else if (selectType == 0) {
            String cover = user.getCover();
            // For joinTime 2 or 3 a fixed string replaces the cover and the row stays
            // unselectable; otherwise the raw cover is shown and the row becomes selectable.
            if (user.getJoinTime() == 2 || user.getJoinTime() == 3) {
                isenabled = false;
                if (user.getJoinTime() == 3) {
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                    viewHolder.infoView.setText(R.string.ExtMembersActivity_str15);
                } else {
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                    viewHolder.infoView.setText(R.string.ExtMembersActivity_str17);
                }
            } else {
                isenabled = true;
                viewHolder.infoView.setVisibility(View.VISIBLE);
                viewHolder.infoView.setText(cover);
            }
            // A non-zero shared email member flag shows the right view. The setEnabled call here
            // is replaced by the isenabled check further down.
            if (Constants.selectedEmailMemberUserType != 0) {
                viewHolder.rightView.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            }

        } else if (selectType == 2) {
            String cover = user.getCover();
            // Same rule as selectType 0, gated on selectedEmailGroupUserType instead.
            if (user.getJoinTime() == 2 || user.getJoinTime() == 3) {
                isenabled = false;
                if (user.getJoinTime() == 3) {
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                    viewHolder.infoView.setText(R.string.ExtMembersActivity_str15);
                } else {
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                    viewHolder.infoView.setText(R.string.ExtMembersActivity_str17);
                }
            } else {
                isenabled = true;
                viewHolder.infoView.setVisibility(View.VISIBLE);
                viewHolder.infoView.setText(cover);
            }
            if (Constants.selectedEmailGroupUserType != 0) {
                viewHolder.rightView.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            }

        } else if (selectType == 1) {
            String avatar = user.getAvatar();
            if (avatar == null) avatar = "";
            avatar = avatar.trim();
            // Mirrors the email branch, using the trimmed avatar text and getLastMsgTime in place
            // of cover and getJoinTime.
            if (user.getLastMsgTime() == 2 || user.getLastMsgTime() == 3) {
                isenabled = false;
                if (user.getLastMsgTime() == 3) {
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                    viewHolder.infoView.setText(R.string.ExtMembersActivity_str14);
                } else {
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                    viewHolder.infoView.setText(R.string.ExtMembersActivity_str16);
                }
            } else {
                isenabled = true;
                viewHolder.infoView.setVisibility(View.VISIBLE);
                viewHolder.infoView.setText(avatar);
            }
            if (Constants.selectedSMSMemberUserType != 0) {
                viewHolder.rightView.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            }

        } else {
            // Any selectType other than -1, 0, 1 and 2 lands here and behaves like 1, gated on
            // selectedSMSGroupUserType.
            String sms = user.getAvatar();
            if (sms == null) sms = "";
            sms = sms.trim();
            if (user.getLastMsgTime() == 2 || user.getLastMsgTime() == 3) {
                isenabled = false;
                if (user.getLastMsgTime() == 3) {
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                    viewHolder.infoView.setText(R.string.ExtMembersActivity_str14);
                } else {
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                    viewHolder.infoView.setText(R.string.ExtMembersActivity_str16);
                }
            } else {
                isenabled = true;
                viewHolder.infoView.setVisibility(View.VISIBLE);
                viewHolder.infoView.setText(sms);
            }

            if (Constants.selectedSMSGroupUserType != 0) {
                viewHolder.rightView.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            }

        }

        if (user.getIndex() == 1) {
            viewHolder.checkIcon.setImageResource(R.drawable.ic_selected_checkbox);
        } else {
            viewHolder.checkIcon.setImageResource(R.drawable.ic_unselected_checkbox);
        }

        // The final enabled state comes from isenabled alone, replacing any setEnabled call made
        // in the branches. A non-selectable row always shows unchecked, even when its index is 1.
        if (isenabled) {
            view.setEnabled(true);
        } else {
            view.setEnabled(false);
            viewHolder.checkIcon.setImageResource(R.drawable.ic_unselected_checkbox);
        }

        // Every bind installs a new listener, replacing the one left by the row's previous user. A
        // click flips index between 1 and 0, updates the icon in place and notifies the listener.
        // A disabled view does not perform clicks from touch, so only rows left enabled above can
        // toggle.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getIndex() == 1) {
                    user.setIndex(0);
                    capturedHolder.checkIcon.setImageResource(R.drawable.ic_unselected_checkbox);
                    listener.onMemberUnchecked(user);
                } else {
                    user.setIndex(1);
                    capturedHolder.checkIcon.setImageResource(R.drawable.ic_selected_checkbox);
                    listener.onMemberChecked(user);
                }
            }
        });
        return view;
    }

    private class SmsOrEmailSearchViewHolder {
        TextView nameView;
        TextView infoView;
        View rightView;
        ImageView checkIcon;
    }
}
