/*
 * Lists check-in members together with one select-all row, which is the entry whose isChecked() is
 * true, and gives each member a check icon, a report button and a chat button. Which views show
 * depends on role and status. In statuses 0 and 2 the check icons are hidden and the buttons may
 * appear. In statuses 1 and 3 the check icons show and a row click changes the selection. The
 * selection lives in the caller's selectedMembers map, keyed by the user id as a string, and
 * allSelected tracks the select-all toggle. The listener is called after each change. A report
 * click posts message 12 to ManagerCheckInActivity.checkInHandler. A chat click finishes the other
 * tracked activities and posts message 138 to ChatActivity.messageHandler.
 */
package com.zallania.jalsatec.checkin.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.activity.ManagerCheckInActivity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewCacheUtils;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CheckInUnReportedAdapter extends BaseAdapter {
    Context context;
    int role;
    List<UserInfo> members;
    /**
     * This map is shared with the caller by reference, so selections made here are visible to the
     * caller. Its keys are "" + userId, and the select-all row is never added to it.
     */
    LinkedHashMap<String, UserInfo> selectedMembers;
    int status;
    SelectionListener listener;
    String searchKeyword;
    Handler handler;

    public interface SelectionListener {
        void onItemSelected();

        void onItemDeselected();

        void onAllDeselected();

        void onAllSelected();
    }

    /**
     * Replaces both the filter keyword and the status, then redraws. setSearchKeyword below does
     * not redraw, so its value only takes effect on the next getView call.
     */
    public void updateFilter(String searchKeyword, int status) {
        this.searchKeyword = searchKeyword;
        this.status = status;
        notifyDataSetChanged();
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * 是否选中了全选
     */
    boolean allSelected = false;

    /**
     * When status is 2 or 3, getView calls equals on searchKeyword before any null check. The
     * keyword must therefore be non-null in those statuses.
     */
    public CheckInUnReportedAdapter(String searchKeyword, List<UserInfo> members, Context context, int role, int status, LinkedHashMap<String, UserInfo> selectedMembers, SelectionListener listener) {
        this.selectedMembers = selectedMembers;
        this.members = members;
        this.context = context;
        this.role = role;
        this.status = status;
        this.listener = listener;
        this.searchKeyword = searchKeyword;
    }

    @Override
    public int getCount() {
        // The count includes the select-all row, because that row is an entry of members.
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.check_in_unreport_member_adapter_item, null);
        } else {
            v = convertView;
        }
        final UserInfo member = members.get(position);
        ImageView iv_check_icon = (ImageView) ViewCacheUtils.findViewCached(v, R.id.iv_check_icon);
        TextView tv_name = (TextView) ViewCacheUtils.findViewCached(v, R.id.tv_name);
        TextView tv_count = (TextView) ViewCacheUtils.findViewCached(v, R.id.tv_count);
        tv_count.setVisibility(View.GONE);
        ImageView img_chat = (ImageView) ViewCacheUtils.findViewCached(v, R.id.img_chat);
        ImageView report_by = (ImageView) ViewCacheUtils.findViewCached(v, R.id.img_report_by);
        // In statuses 2 and 3 with a keyword, the first case-insensitive match in the name is
        // styled. For example, the name "Anna Lee" with keyword "lee" gives index 5 and length 3,
        // so characters 5 to 8 are styled.
        if ((status == 2 || status == 3) && !searchKeyword.equals("")) {
            String name = member.getUserName();
            if (searchKeyword != null && !searchKeyword.equals("")) {
                if (name != null && name.toLowerCase().contains(searchKeyword.toLowerCase())) {
                    int index = name.toLowerCase().indexOf(searchKeyword.toLowerCase());
                    int length = searchKeyword.length();
                    SpannableUtil.initTextViewColor(name, tv_name, context, index, index + length, R.style.blue_search_text_style);
                }
            }
        } else {
            tv_name.setText(member.getUserName());
        }
        // isAdmin1 becomes false only when the current group has a nonzero share mode and a
        // non-empty announcement. When it is false, the chat button stays hidden.
        boolean isAdmin1 = true;
        if (ChatActivity.currentGroup2 != null) {
            if (ChatActivity.currentGroup2.getShareMode() != 0) {
                if (ChatActivity.currentGroup2.getAnnouncement() != null && !ChatActivity.currentGroup2.getAnnouncement().equals("")) {
                    isAdmin1 = false;
                }
            }
        }
        // Both buttons are hidden first so that a recycled row starts clean. The report button
        // then shows only for roles other than 1 and 3, and only in status 0 or 2.
        img_chat.setVisibility(View.GONE);
        report_by.setVisibility(View.GONE);
        if (role == 1 || role == 3) {
            report_by.setVisibility(View.GONE);
        } else {
            if (status == 0 || status == 2) {
                report_by.setVisibility(View.VISIBLE);
            }
        }
        // The chat button shows only when all of these hold: the member is not Constants.shortNum,
        // isAdmin1 is true, role is not 1, the message count is 0, status is 0 or 2, and the
        // current group exists with a member total of 0.
        if (member.getUserId() == Constants.shortNum || !isAdmin1 || role == 1) {
            img_chat.setVisibility(View.GONE);
        } else {
            if (member.getMessageCount() == 0) {
                if (status == 0 || status == 2) {
                    if (ChatActivity.currentGroup2 != null) {
                        if (ChatActivity.currentGroup2.getMemberTotal() == 0) {
                            img_chat.setVisibility(View.VISIBLE);
                        } else {
                            img_chat.setVisibility(View.GONE);
                        }
                    } else {
                        img_chat.setVisibility(View.GONE);
                    }
                } else {
                    img_chat.setVisibility(View.GONE);
                }
            } else {
                img_chat.setVisibility(View.GONE);
            }
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                }
                super.handleMessage(msg);
            }
        };
        // This requires ManagerCheckInActivity.checkInHandler to be set, and the member travels
        // under the "userEntity" key.
        report_by.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 12;
                message.getData().putSerializable("userEntity", member);
                ManagerCheckInActivity.checkInHandler.sendMessage(message);
            }
        });
        img_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks Constants.activities and finishes and removes each activity whose class is
                // not one of the listed classes. i-- after a removal keeps the index on the
                // element that slid into place. For example, with [Main, X, Y] and i at 1, X is
                // removed, i goes back to 0, and the next pass checks Y at index 1.
                ChatActivity.checkInPending = false;
                for (int i = 0; i < Constants.activities.size(); i++) {
                    if (Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
                            || Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
                            || Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
                            || Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
                            || Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
                            || Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName())
                            || Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
                        // these screens stay open
                    } else {
                        logging.DebugLog.log("CheckInDebug", "remove getClassName()" + Constants.activities.get(i).getClass().getName());
                        if (!Constants.activities.get(i).isFinishing()) {
                            Constants.activities.get(i).finish();
                            Constants.activities.remove(i);
                            i--;
                        } else {
                            Constants.activities.remove(i);
                            i--;
                        }
                    }
                }
                // The chat message is sent only when ChatActivity.messageHandler exists. Otherwise
                // the click only closes activities.
                if (ChatActivity.messageHandler != null) {
                    Message message = new Message();
                    message.what = 138;
                    message.getData().putSerializable("userEntity", member);
                    ChatActivity.messageHandler.sendMessage(message);
                }
            }
        });
        // Statuses 1 and 3 show the check icon and override any button visibility that was set
        // earlier.
        if (status == 0 || status == 2) {
            iv_check_icon.setVisibility(View.GONE);
        } else {
            iv_check_icon.setVisibility(View.VISIBLE);
            report_by.setVisibility(View.GONE);
            img_chat.setVisibility(View.GONE);
        }
        // the select-all row
        if (member.isChecked()) {
            // The count badge appears only for a non-empty selection, since tv_count was reset to
            // GONE above. This row's icon follows allSelected, not the map.
            tv_name.setText(R.string.emergency_str299);
            if (selectedMembers.size() > 0) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText("" + selectedMembers.size());
            }
            report_by.setVisibility(View.GONE);
            img_chat.setVisibility(View.GONE);
            if (!allSelected)
                iv_check_icon.setImageResource(R.mipmap.iv_no_checked);
            else
                iv_check_icon.setImageResource(R.mipmap.iv_checked);
        } else {
            // An ordinary member is shown checked exactly when its id key is present in
            // selectedMembers.
            if (selectedMembers.get("" + member.getUserId()) == null) {
                iv_check_icon.setImageResource(R.mipmap.iv_no_checked);
            } else {
                iv_check_icon.setImageResource(R.mipmap.iv_checked);
            }
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks change the selection only in status 1 or 3. In other statuses a click
                // does nothing.
                if (status == 1 || status == 3) {
                    if (member.isChecked()) {

                        // Turning select-all off clears the whole map. Turning it on adds every
                        // member except the select-all row, and put simply replaces any entries
                        // that were already present.
                        if (allSelected) {
                            allSelected = false;
                            selectedMembers.clear();
                            listener.onAllDeselected();
                        } else {
                            allSelected = true;
                            for (int i = 0; i < members.size(); i++) {
                                if (members.get(i).isChecked())
                                    continue;

                                selectedMembers.put("" + members.get(i).getUserId(), members.get(i));

                            }
                            listener.onAllSelected();
                        }
                        notifyDataSetChanged();
                    } else {
                        // While select-all is on, clicking a selected member removes it and also
                        // clears allSelected. Clicking a member that is not selected only redraws.
                        if (allSelected) {
                            if (selectedMembers.get("" + member.getUserId()) != null) {
                                allSelected = false;
                                selectedMembers.remove("" + member.getUserId());
                                listener.onItemDeselected();
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetChanged();
                            }
                        } else {
                            if (selectedMembers.get("" + member.getUserId()) != null) {
                                selectedMembers.remove("" + member.getUserId());
                                // The icon is updated at once for immediate feedback, and
                                // notifyDataSetChanged below redraws the full list anyway.
                                iv_check_icon.setImageResource(R.mipmap.iv_no_checked);
                                listener.onItemDeselected();
                            } else {
                                // Collects the members that are already selected plus the clicked
                                // one, in list order, then adds them with putAll. The net effect
                                // is adding the clicked member. Keys that already existed keep
                                // their original place in the LinkedHashMap's order, so the new
                                // member goes last. For example, with members [all, A, B, C],
                                // selecting C and then A leaves the order C, A.
                                AbstractMap<String, UserInfo> map = new LinkedHashMap<>();
                                for (int i = 0; i < members.size(); i++) {
                                    if (members.get(i).isChecked())
                                        continue;
                                    UserInfo userInfo = members.get(i);
                                    if (selectedMembers.get("" + userInfo.getUserId()) == null && member.getUserId() != userInfo.getUserId())
                                        continue;

                                    map.put("" + userInfo.getUserId(), userInfo);
                                }
                                selectedMembers.putAll(map);
                                iv_check_icon.setImageResource(R.mipmap.iv_checked);
                                listener.onItemSelected();
                            }
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        return v;
    }
}
