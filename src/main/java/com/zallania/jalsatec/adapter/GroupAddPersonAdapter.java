/*
 * Backs an adapter view that lists UserInfo rows for managing group members. getView binds each
 * row and wires its slide, clear and checkbox taps. Slide and clear taps go through
 * changePersonRole or removePerson, which take the row out of persons via removeItem, drop the
 * same user id from selectedPersons and write the change through GroupMemberDao3. The storage
 * calls are keyed by CreateGroupMainActivity.groupInfo's group id. Selection lives in
 * GroupAddPersonActivity's static selectedIds and selectMode, and message codes 3, 4 and 6 go to
 * that activity's static handler whenever it is non-null.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAddPersonActivity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;
import logging.Logger;

import java.util.Iterator;
import java.util.List;

public class GroupAddPersonAdapter extends BaseAdapter {
	private LayoutInflater inflater;
    private Context context;
    private List<UserInfo> persons;
    /**
     * Only values 2 and 3 change behaviour below; any other value binds rows without the
     * mode-specific setup and uses the mode-2 slide label.
     */
    private int mode;
    /**
     * Kept by reference from the constructor, so the removals below edit the caller's own list.
     */
    List<UserInfo> selectedPersons;
    /**
     * Right padding read from the first bound row; -1 means it has not been read yet, and a read
     * value of 0 is later replaced by 330dp in pixels.
     */
    int savedPaddingRight=-1;

    public GroupAddPersonAdapter(Context context, List<UserInfo> persons, int mode,List<UserInfo> selectedPersons){
        this.context = context;
        this.persons = persons;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
        this.selectedPersons = selectedPersons;
    }

    /**
     * Sets role 0 in mode 2 or role 3 in mode 3, both on the removed UserInfo and in storage. Any
     * other mode only refreshes the list. position must index persons, or removeItem throws before
     * anything is stored.
     */
    private void changePersonRole(int position){
        if(mode==2){
            final UserInfo userInfo=removeItem(position);
            // Removing through the iterator avoids a ConcurrentModificationException; the break
            // stops at the first matching id.
            Iterator<UserInfo> iterator=selectedPersons.iterator();
            while(iterator.hasNext()){
                UserInfo info=iterator.next();
                if(userInfo.getUserId()==info.getUserId()){
                    iterator.remove();
                    break;
                }
            }
            userInfo.setRole((byte) 0);
            // The group id is passed as a string built by concatenation, the role as an int.
            new GroupMemberDao3().updateMemberRole(""+ CreateGroupMainActivity.groupInfo.getGroupId(),userInfo.getUserId(),0);
        }else if(mode==3){
            final UserInfo userInfo=removeItem(position);

            Iterator<UserInfo> iterator=selectedPersons.iterator();
            while(iterator.hasNext()){
                UserInfo info=iterator.next();
                if(userInfo.getUserId()==info.getUserId()){
                    iterator.remove();
                    break;
                }
            }
            userInfo.setRole((byte) 3);
            new GroupMemberDao3().updateMemberRole(""+ CreateGroupMainActivity.groupInfo.getGroupId(),userInfo.getUserId(),3);
        }
        notifyDataSetChanged();
    }
    /**
     * Linear scan by user id; returns true when selectedPersons is empty.
     */
    private boolean isNotInSelected(UserInfo userInfo){
        for(UserInfo info:selectedPersons){
            if(userInfo.getUserId()==info.getUserId()){
                return false;
            }
        }
        return true;
    }
    /**
     * Unlike changePersonRole, this marks the member deleted in storage before trimming
     * selectedPersons, and the list refresh comes only from removeItem.
     */
    private void removePerson(int position){
        if(mode==2){

            final UserInfo userInfo=removeItem(position);
            new GroupMemberDao3().setMemberDeleted(""+CreateGroupMainActivity.groupInfo.getGroupId(),""+userInfo.getUserId(),true);

            Iterator<UserInfo> iterator=selectedPersons.iterator();
            while(iterator.hasNext()){
                UserInfo info=iterator.next();
                if(userInfo.getUserId()==info.getUserId()){
                    iterator.remove();
                    break;
                }
            }
        }else if(mode==3){
            final UserInfo userInfo=removeItem(position);
            new GroupMemberDao3().setMemberDeleted(""+CreateGroupMainActivity.groupInfo.getGroupId(),""+userInfo.getUserId(),true);

            Iterator<UserInfo> iterator=selectedPersons.iterator();
            while(iterator.hasNext()){
             UserInfo info=iterator.next();
            if(userInfo.getUserId()==info.getUserId()){
               iterator.remove();
                break;
                }
            }
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 330dp at density
     * 2.75 gives 907.5 + 0.5 = 908.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density; // 获取设备像素密度
        return (int) (dp * density + 0.5f); // 四舍五入
    }
	@Override
	public int getCount() {
        return persons != null ? persons.size() : 0;
	}

	@Override
	public Object getItem(int position) {
        // Each call with a non-negative position also posts message 3 carrying the user id as a
        // string under key "id". A negative position returns null without posting.
        Logger.log("lujingang", "getItem position="+position);
        if(persons != null && position>=0) {
            if(GroupAddPersonActivity.handler != null && persons.get(position) != null) {
                Message msg = new Message();
                msg.what = 3;
                msg.getData().putString("id", "" + (persons.get(position).getUserId()));
                GroupAddPersonActivity.handler.sendMessage(msg);
            }
            return persons.get(position);
        }
		return null;
	}

	@Override
	public long getItemId(int position) {
        // The position itself serves as the id, so ids shift after any removal.
        return persons !=null ? position : 0;
	}

    /**
     * Static bridges that take the adapter explicitly; the checkbox listener reaches the context
     * through getContext.
     */
    static Context getContext(GroupAddPersonAdapter personAdapter){
        return personAdapter.context;
    }
    static void changePersonRoleAt(GroupAddPersonAdapter personAdapter, int position){
        personAdapter.changePersonRole(position);
    }
    static  void  removePersonAt(GroupAddPersonAdapter personAdapter, int position){
        personAdapter.removePerson(position);
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_type,null);
        }
        final TextView createTagView = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_create_tag);
        final LinearLayout itemLayout=(LinearLayout)ViewCacheUtils.findViewCached(convertView,R.id.lay_parent);
        final RelativeLayout slideLayout=(RelativeLayout)ViewCacheUtils.findViewCached(convertView,R.id.lay_slide1);
        final TextView slideTextView=(TextView)ViewCacheUtils.findViewCached(convertView,R.id.tv_slide1);
        final TextView clearTextView=(TextView)ViewCacheUtils.findViewCached(convertView,R.id.iv_clear);
        final TextView groupName = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_set_group_type);
        final TextView describeView = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_editable_des);
        final ImageView indicator = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_edit);
        final CheckBox checkBox=(CheckBox)ViewCacheUtils.findViewCached(convertView,R.id.check_item);

        // Reset on every bind because the upgrade branches paint this red, and a recycled row
        // would otherwise keep that colour.
        describeView.setTextColor(context.getResources().getColor(R.color.describe_info_color));

        final UserInfo person = persons.get(position);

        // Tag, clear and slide views are hidden first so a recycled row starts clean; the branches
        // below show them again as needed.
        createTagView.setVisibility(View.GONE);
        if (savedPaddingRight==-1){
            savedPaddingRight = itemLayout.getPaddingRight();
        }
        clearTextView.setVisibility(View.GONE);

        slideLayout.setVisibility(View.GONE);
        Logger.log("lujingang", "position="+position+"id="+person.getUserId()+"padingright=");
        // The user whose id equals Constants.shortNum and every role-2 person get zero padding,
        // which leaves the slide and clear actions hidden.
        if(person.getUserId()==Constants.shortNum||person.getRole()==2){
            itemLayout.setPadding(0,0,0,0);
        }else{
            if(person.getRole()==2){

            }else {
                // Mode 3 labels the slide action notice_str201; every other mode uses
                // notice_str200.
                if(mode==2) {
                    slideTextView.setText(R.string.notice_str200);
                }else if(mode==3){
                    slideTextView.setText(R.string.notice_str201);
                }else{
                    slideTextView.setText(R.string.notice_str200);
                }
                slideLayout.setVisibility(View.VISIBLE);
            }
            clearTextView.setVisibility(View.VISIBLE);

            int px=0;
            int  paddingrght= (int) TypedValue.applyDimension(
                    213,
                    1.0f,
                    context.getResources().getDisplayMetrics() // 获取DisplayMetrics
            );

            px = dpToPx(context, 330); // 将330dp转换为PX
            // With no right padding in the layout, 330dp is used instead; for example, at density
            // 3 that is 990 px.
            if (savedPaddingRight == 0){
                savedPaddingRight = px;
            }
            Logger.log("lujingang", "position="+position+"id="+person.getUserId()+"padingright="+paddingrght+"srcPading="+savedPaddingRight+"px="+px);
            // Negative right padding lets the row's children run past its right edge by
            // savedPaddingRight pixels.
            itemLayout.setPadding(0,0,-savedPaddingRight,0);
        }

        // These listeners capture person and position from this bind and are replaced on every
        // rebind of the view.
        slideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id leaves the shared selection set before the row is removed, so it is no
                // longer counted as checked.
                GroupAddPersonActivity.selectedIds.remove(""+person.getUserId());
                Logger.log("lujingang", "changePersonRole3");
                changePersonRole(position);
            }
        });

        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupAddPersonActivity.selectedIds.remove(""+person.getUserId());
                removePerson(position);
            }
        });

        // An empty name falls back to the numeric id; a null name would throw on equals.
        String name = person.getName();
        if (name.equals("")) {
            groupName.setText("" + person.getUserId());
        } else {
            groupName.setText(name.trim());
        }

        // Selection is stored as the decimal string of the user id, so the lookup uses the same
        // form.
        if(GroupAddPersonActivity.selectedIds.contains(""+person.getUserId())){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
        groupName.setTag(person.getUserId());
        final boolean isUpgrade = person.isUpgrade();
        // Roles 1 and 2 show notice_str144 and roles 3 and above show notice_str145, with
        // GroupAddPersionActivity_str5 appended for the Constants.shortNum user. An upgraded
        // person shows notice_str204 in red instead, whatever the role.
        if (mode == 2) {
            indicator.setVisibility(View.VISIBLE);
            describeView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);

            if (person.getUserId()==Constants.shortNum) {
                indicator.setVisibility(View.GONE);
            }

            switch (person.getRole()) {
                case 1:
                    if (isUpgrade) {
                        groupName.setTextColor(Color.RED);
                        describeView.setTextColor(Color.RED);
                        describeView.setText(R.string.notice_str204);
                    } else {
                        if (person.getUserId() == Constants.shortNum) {
                            describeView.setText(context.getString(R.string.notice_str144) + context.getString(R.string.GroupAddPersionActivity_str5));
                        } else {
                            describeView.setText(context.getString(R.string.notice_str144));
                        }

                        groupName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                    }
                    indicator.setImageResource(R.drawable.iv_editable);
                    break;
                case 2:
                    if (isUpgrade) {
                        groupName.setTextColor(Color.RED);
                        describeView.setTextColor(Color.RED);
                        describeView.setText(R.string.notice_str204);
                    } else {
                        if (person.getUserId() == Constants.shortNum) {
                            describeView.setText(context.getString(R.string.notice_str144) + context.getString(R.string.GroupAddPersionActivity_str5));
                        } else {
                            describeView.setText(context.getString(R.string.notice_str144));
                        }

                        // The tag shows only for a role-2 person who is not upgraded.
                        createTagView.setVisibility(View.VISIBLE);
                        groupName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                    }

                    indicator.setVisibility(View.GONE);
                    break;
                case 3:
                    if (isUpgrade) {
                        groupName.setTextColor(Color.RED);
                        describeView.setTextColor(Color.RED);
                        describeView.setText(R.string.notice_str204);
                    } else {
                        if (person.getUserId() == Constants.shortNum) {
                            describeView.setText(context.getString(R.string.notice_str145) + context.getString(R.string.GroupAddPersionActivity_str5));
                        } else {
                            describeView.setText(context.getString(R.string.notice_str145));
                        }
                        groupName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                    }
                    indicator.setImageResource(R.drawable.iv_uneditable);
                    break;
                default:
                    if (isUpgrade) {
                        groupName.setTextColor(Color.RED);
                        describeView.setTextColor(Color.RED);
                        describeView.setText(R.string.notice_str204);
                    } else {
                        if (person.getUserId() == Constants.shortNum) {
                            describeView.setText(context.getString(R.string.notice_str145) + context.getString(R.string.GroupAddPersionActivity_str5));
                        } else {
                            describeView.setText(context.getString(R.string.notice_str145));
                        }
                        groupName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                    }
                    indicator.setImageResource(R.drawable.iv_uneditable);
                    break;
            }

        }else if (mode == 3) {
            // In mode 3 the description line appears only for upgraded people.
            indicator.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            if (isUpgrade) {
                groupName.setTextColor(Color.RED);
                describeView.setVisibility(View.VISIBLE);
                describeView.setTextColor(Color.RED);

                describeView.setText(R.string.notice_str204);

            } else {
                groupName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                describeView.setVisibility(View.GONE);
            }
        }

        // This runs after the mode branches and overrides their checkbox visibility, so the
        // checkbox shows in every mode while selectMode is set.
        if(GroupAddPersonActivity.selectMode){
            checkBox.setVisibility(View.VISIBLE);
        }else{
            checkBox.setVisibility(View.GONE);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 6 is sent only when the adapter was built with a GroupAddPersonActivity
                // as its context.
                if(getContext(GroupAddPersonAdapter.this) instanceof GroupAddPersonActivity){
                    if(GroupAddPersonActivity.handler!=null)
                        GroupAddPersonActivity.handler.sendEmptyMessage(6);
                }
                // By the time onClick runs, CheckBox has already toggled, so isChecked gives the
                // new state.
                if(checkBox.isChecked()){
                    GroupAddPersonActivity.selectedIds.add(""+person.getUserId());
                }else{
                    GroupAddPersonActivity.selectedIds.remove(""+person.getUserId());
                }
            }
        });
        return convertView;
	}
   
    /**
     * Posts message 4, removes the person and refreshes. It returns the removed UserInfo so
     * callers can finish the role or deletion update.
     */
    public  UserInfo removeItem(int position) {
        if(GroupAddPersonActivity.handler!=null)
        GroupAddPersonActivity.handler.sendEmptyMessage(4);
        UserInfo info=persons.remove(position);
        notifyDataSetChanged();
        return info;
    }
        /**
         * Ids are compared as strings, so memberId must be the plain decimal form of the user id.
         */
        public  void removePersonById(String memberId) {
            if(GroupAddPersonActivity.handler!=null)
                GroupAddPersonActivity.handler.sendEmptyMessage(4);
            for (int i = 0; i < persons.size(); i++) {
                if ((persons.get(i).getUserId() + "").equals(memberId)) {
                    persons.remove(i);
                }
            }
            notifyDataSetChanged();
        }
    /**
     * For each id, this flags only the first person whose id matches; ids with no match are
     * ignored. It only sets the flag, never clears it, and leaves selectedIds untouched.
     */
    public void markChecked(List<Long> memberIds){
         for(Long id:memberIds){
             for(UserInfo info:persons){
                 if(id==info.getUserId()){
                    info.setChecked(true);
                    break;
                 }
             }
         }
         notifyDataSetChanged();
    }
    }
