/*
 * Renders ProfileInfo members as rows in group-member screens. The mode value picks the delete
 * label and whether edit markers show. The row whose bio equals BusinessLoginActivity.lastTime is
 * drawn red and gets no delete controls. Both delete controls first write a role or selection
 * change through GroupMemberDao2 or ContactDao. They then remove the profile from the shared
 * groups list, message a static handler of the hosting activity, and redraw.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberCreateActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class CreateNoticeGroupAdapter extends BaseAdapter {
    Context context;
    List<ProfileInfo> groups;
    /**
     * Mode 1 and 2 choose different delete labels and store codes; mode 2 also shows the edit icon
     * and text; mode 3 hides the edit icon.
     */
    int mode;

    /**
     * Picks the store that the delete controls write to: GroupMemberDao2 roles or ContactDao
     * selection codes for layDel, and different ContactDao codes for delView.
     */
    boolean isManaged;
    String groupId;

    public CreateNoticeGroupAdapter(Context context, List<ProfileInfo> groups, int mode, boolean isManaged, String groupId) {
        this.context = context;
        this.isManaged = isManaged;
        this.groupId = groupId;
        contactDao = new ContactDao();
        this.groups = groups;
        this.mode = mode;
    }

    /**
     * getView only checks this for null and builds a new ContactDao for each name lookup.
     */
    ContactDao contactDao;

    /**
     * Rounds to the nearest pixel for positive values. For example, 212 dp at density 2.0 gives
     * 424.0 + 0.5, which truncates to 424.
     */
    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // Shell sort by lower-cased title
    public void sortByName(List<SchoolContact> list, int n) {
        int gap = n / 2;
        while (gap > 0) {

            // Each of the gap interleaved subsequences starting at i is insertion-sorted on its
            // own.
            for (int i = 0; i < gap; i++) {
                for (int j = i + gap; j < n; j += gap) {
                    int k = j - gap;
                    if (list.get(j).getTitle().toLowerCase().compareTo(list.get(k).getTitle().toLowerCase()) < 0) {
                        SchoolContact x = list.get(j);

                        // Shifts larger titles forward by gap until the slot for x is found, then
                        // x is written into that slot.
                        while (k >= 0 && list.get(k).getTitle().toLowerCase().compareTo(x.getTitle().toLowerCase()) > 0) {
                            list.set(k + gap, list.get(k));
                            k -= gap;
                        }
                        list.set(k + gap, x);
                    }
                }
            }

            gap = gap / 2;
        }

    }

    @Override
    public int getCount() {
        return groups.size();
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
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.create_notice_activity_adapter, null);
        } else {
            view = convertView;
        }

        final LinearLayout root = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.lay_parent);
        final RelativeLayout layDel = (RelativeLayout) ViewCacheUtils.findViewCached(view, R.id.lay_slide1);
        final TextView delText = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_slide1);
        final ImageView delView = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_clear);
        TextView nameView = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_set_group_type);
        TextView editableDesText = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_editable_des);
        TextView creater = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_creater);
        ImageView editIcon = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_edit);
        CheckBox checkBox = (CheckBox) ViewCacheUtils.findViewCached(view, R.id.check_item);
        // Colour and the hidden delete controls are reset on every bind, because the view may be
        // recycled from a row that showed them.
        editableDesText.setTextColor(context.getResources().getColor(R.color.gray_1));
        delView.setVisibility(View.GONE);
        layDel.setVisibility(View.GONE);
        final ProfileInfo profile = groups.get(position);

        // An empty name is filled from the contact found by the bio value. The fetched title is
        // stored in the profile itself, so later binds of this row skip the lookup.
        if(profile.getName().equals("") && contactDao != null) {
            ContactDao cd = new ContactDao();
            SchoolContact sc = cd.findById(profile.getBio());
            if (sc != null) {
                profile.setName(sc.getTitle());
            }
        }

        // When no contact title was found, the bio value is shown in place of a name.
        if (profile.getName().equals("")) {
            nameView.setText("" + profile.getBio());
        } else {
            nameView.setText(profile.getName());
        }
        creater.setVisibility(View.GONE);

        // addTimes is 0 only when the bio equals the text form of BusinessLoginActivity.lastTime.
        // That row is red, has zero padding and keeps its delete controls hidden.
        int addTimes = profile.getBio().equals("" + BusinessLoginActivity.lastTime) ? 0 : 1;
        if (addTimes == 0) {
            nameView.setTextColor(context.getResources().getColor(R.color.red));
            root.setPadding(0, 0, 0, 0);
        } else {
            nameView.setTextColor(context.getResources().getColor(R.color.black));
            if (mode == 1) {
                delText.setText(R.string.notice_str201);
            } else if (mode == 2) {
                delText.setText(R.string.notice_str200);
            }
            layDel.setVisibility(View.VISIBLE);
            delView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the layDel slot's space while hiding it in these screens; delView
            // stays visible.
            if (context instanceof OrganizationGroupMemberCreateActivity && OrganizationGroupMemberCreateActivity.createType == 1) {
                layDel.setVisibility(View.INVISIBLE);
            } else if (context instanceof CreateNoticeGroupActivity) {
                layDel.setVisibility(View.INVISIBLE);
            }

            // The right padding is minus twice 106 dp, for example -424 px at density 2.0. The
            // zero padding set on the highlighted row undoes it when a view is recycled.
            root.setPadding(0, 0, -dp2px(context, 106 * 2), 0);
        }

        if (mode == 2) {
            if (profile.getBio().equals("" + BusinessLoginActivity.lastTime)) {
                editIcon.setVisibility(View.GONE);
            } else {
                editIcon.setVisibility(View.VISIBLE);
            }
            editableDesText.setVisibility(View.VISIBLE);
            // Gender 3 selects the uneditable icon and text; any other value selects the editable
            // ones.
            if (groups.get(position).getGender() == 3) {
                editIcon.setImageResource(R.drawable.iv_uneditable);
                editableDesText.setText(R.string.notice_str145);
            } else {
                editIcon.setImageResource(R.drawable.iv_editable);
                editableDesText.setText(R.string.notice_str144);
            }
        } else {
            editIcon.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            editableDesText.setVisibility(View.GONE);
        }

        // The store call runs before the profile leaves the list. Managed groups get role 3 in
        // mode 1 or role 0 in mode 2; other groups get selection code 4.
        layDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isManaged) {

                    SchoolContact sc = new SchoolContact(profile.getName());
                    sc.setId(profile.getBio());
                    GroupMemberDao2 gd = new GroupMemberDao2();

                    if (mode == 1) {
                        gd.updateModifyRole("" + groupId, profile.getBio(), 3);
                    } else if (mode == 2) {
                        gd.updateModifyRole("" + groupId, profile.getBio(), 0);
                    }
                } else {

                    SchoolContact sc = new SchoolContact(profile.getName());
                    sc.setId(profile.getBio());
                    ContactDao cd = new ContactDao();
                    cd.updateMemberSelection(sc, groupId, "" + profile.getBio(), 4, false);
                }

                // Removal is by object, so the right entry goes even if positions shifted since
                // binding. Message 1 goes to the organisation screen's handler whenever that
                // handler exists, whatever the hosting context.
                groups.remove(profile);
                if (OrganizationGroupMemberCreateActivity.messageHandler != null) {
                    OrganizationGroupMemberCreateActivity.messageHandler.sendEmptyMessage(1);
                }
                CreateNoticeGroupAdapter.this.notifyDataSetChanged();
            }
        });

        // Managed groups use selection code 5 in mode 1 or 6 in mode 2; other groups use code 4.
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isManaged) {
                    SchoolContact sc = new SchoolContact(profile.getName());
                    sc.setId(profile.getBio());
                    ContactDao cd = new ContactDao();
                    if (mode == 1) {
                        cd.updateMemberSelection(sc, groupId, "" + profile.getBio(), 5, false);
                    } else if (mode == 2) {
                        cd.updateMemberSelection(sc, groupId, "" + profile.getBio(), 6, false);
                    }
                } else {

                    SchoolContact sc = new SchoolContact(profile.getName());
                    sc.setId(profile.getBio());
                    ContactDao cd = new ContactDao();
                    cd.updateMemberSelection(sc, groupId, "" + profile.getBio(), 4, false);

                }
                groups.remove(profile);
                // The handler is chosen by the context type: message 1 for the organisation
                // screen, message 8 for the notice group screen.
                if (OrganizationGroupMemberCreateActivity.messageHandler != null && context instanceof OrganizationGroupMemberCreateActivity) {

                    OrganizationGroupMemberCreateActivity.messageHandler.sendEmptyMessage(1);

                } else if (CreateNoticeGroupActivity.resultHandler != null && context instanceof CreateNoticeGroupActivity) {
                    CreateNoticeGroupActivity.resultHandler.sendEmptyMessage(8);
                }
                CreateNoticeGroupAdapter.this.notifyDataSetChanged();

            }
        });

        if (mode == 3) {
            editIcon.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
        }

        return view;
    }

    private class GroupHolder {
        TextView textView;
        CheckBox checkBox;
        TextView subTextView;
    }

}
