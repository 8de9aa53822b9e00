/*
 * Screen listing contacts to pick for a circle, tracking picks against
 * CircleEditActivity.selectedContacts through the adapter. onCreate sets the shared
 * Constants.mContext, finds the views, builds the adapter and wires the save button, in that
 * order. Save and back both clear the static handler and close the screen. onResume finishes the
 * screen when Constants.isActive is false. Separately, whenever NoticeSender's handler exists, it
 * zeroes the background unread count and sends that handler message 5.
 */
package com.zallania.jalsatec.activity.circle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactTreeBuilder;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.adapter.ChooseGroupMemberAdapter;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseCircleMemberActivity extends BaseActivity {
    /**
     * Static and shared across the app; both exit paths, save and back, set it to null.
     */
    public static Handler handler;
    ListView listView;
    TextView titleView;
    TextView saveButton;
    int memberType;
    List<SchoolContact> members = new ArrayList<>();

    public void setListeners(){
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCircleMemberActivity.handler = null;
                finish();
            }

        });
    }

    public void setupAdapter() {
        // The "type" extra defaults to 0 when absent and is passed on to the adapter.
        memberType = getIntent().getIntExtra("type",0);
        new ContactTreeBuilder();
        // The list is emptied before being handed over, so the adapter starts with no members.
        if (members != null){
            members.clear();
        }

        // The fresh HashMap and empty string are the remaining constructor arguments; the true
        // flag and memberType come from this screen.
        ChooseGroupMemberAdapter adapter =
                new ChooseGroupMemberAdapter(this, members, CircleEditActivity.selectedContacts, memberType, true, new HashMap<>(),"");
        listView.setAdapter(adapter);
    }

    public void initViews() {

        titleView = findViewById(R.id.tv_common_title);
        saveButton = findViewById(R.id.tv_title_right);
        titleView.setText(R.string.ChooseGroupembersActivity_str1);
        saveButton.setText(R.string.save);
        saveButton.setVisibility(View.VISIBLE);

        listView = findViewById(R.id.members_listview);
    }
    @Override
    public void onBackPressed() {
        handler = null;
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_notice_member_activity);
        Constants.mContext = this;
        // initViews must run first, because setupAdapter uses listView and setListeners uses
        // saveButton, which would otherwise still be null.
        initViews();
        setupAdapter();
        setListeners();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // Closes the screen when the shared active flag is off, but the code below still runs in
        // that case.
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.handler != null) {
            Message message = new Message();
            // The unread count is zeroed before NoticeSender's handler is sent code 5.
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.handler.sendMessage(message);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

    }
}
