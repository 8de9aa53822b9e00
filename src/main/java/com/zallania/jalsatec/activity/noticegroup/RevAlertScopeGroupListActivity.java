/*
 * Shows a read-only list of scope group names received in the "scopeGroups" intent extra, with
 * their count in the title bar. bindViews must run before loadScopeGroups because loadScopeGroups
 * fills the list view and count label that bindViews looks up. The shared layout's filter,
 * alert-to and search sections are hidden, so only the list and back button are usable. On resume
 * the screen closes if the app is no longer active or in a group, and it notifies NoticeSender.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.BusinessAlertToAdapter;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;

public class RevAlertScopeGroupListActivity extends BaseActivity {

    TextView titleView, sendView;
    ImageView backBtn;
    View filterView, alertToView, relaySearchView;
    ListView groupListView;

    ArrayList<String> scopeGroups = new ArrayList<>();
    BusinessAlertToAdapter scopeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_alert_group_list);

        bindViews();
        loadScopeGroups();

        setBackListener();

    }

    public void setBackListener() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void loadScopeGroups() {

        // A missing extra gives null, which is replaced by an empty list so the adapter and count
        // still work; the count then shows "(0)".
        scopeGroups = getIntent().getStringArrayListExtra("scopeGroups");
        if(scopeGroups == null){
            scopeGroups = new ArrayList<>();
        }
        scopeAdapter = new BusinessAlertToAdapter(scopeGroups, RevAlertScopeGroupListActivity.this);
        groupListView.setAdapter(scopeAdapter);

        // The send view is used only as a count label, for example three groups shows "(3)"; no
        // click listener is set on it.
        sendView.setText("("+scopeGroups.size()+")");
    }

    public void bindViews() {

        titleView = findViewById(R.id.tv_common_title);
        titleView.setText(R.string.BroadcastAlertSendActivity_str2);

        filterView = findViewById(R.id.filter_view);
        filterView.setVisibility(View.GONE);
        alertToView = findViewById(R.id.alert_to_view);
        alertToView.setVisibility(View.GONE);
        relaySearchView = findViewById(R.id.relay_search1);
        relaySearchView.setVisibility(View.GONE);

        sendView = findViewById(R.id.tv_send);
        sendView.setText("");
        sendView.setVisibility(View.VISIBLE);
        sendView.setTextColor(getResources().getColor(R.color.sms_email_member_title_right_color));
        backBtn = findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        groupListView = findViewById(R.id.lv_groups);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {

        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();

        // Leaves the screen when the app is no longer active or no longer in a group.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }
        // Resets the background unread count and sends message 5 to NoticeSender's shared handler
        // whenever one exists, even when the screen is finishing.
        if (NoticeSender.handler != null) {
            Message msg2 = new Message();
            Constants.backgroundUnReadCount = 0;
            msg2.what = 5;
            NoticeSender.handler.sendMessage(msg2);
        }
    }
}
