/*
 * Shows a details screen for a reunification group. onCreate inflates the layout, looks up the
 * action bar and row views, fills in placeholder group name and alias texts, and registers this
 * activity as the click listener for five rows. On each resume it records itself as
 * Constants.mContext, resets the background unread count and posts what 5 to NoticeSender's
 * handler when one exists. It finishes itself when Constants.isActive is false.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

public class ReunificationDetailsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout actionBarLayout;
    private ImageView backImage;
    private LinearLayout commonRightLayout;
    private TextView titleText;
    private RelativeLayout groupNameLayout, statusListLayout, muteNotificationsLayout, aliasLayout,
    clearHistoryLayout;
    private TextView groupNameText, aliasText;

    /**
     * Needs findViews to have run first; it shows the back arrow and hides the right side of the
     * action bar.
     */
    private void setDefaultValues() {
        titleText.setText(R.string.notice_str52);
        backImage.setVisibility(View.VISIBLE);
        commonRightLayout.setVisibility(View.GONE);

        groupNameText.setText("default group name");
        aliasText.setText("default alias");

    }

    private void setClickListeners() {
        groupNameLayout.setOnClickListener(this);
        statusListLayout.setOnClickListener(this);
        muteNotificationsLayout.setOnClickListener(this);
        aliasLayout.setOnClickListener(this);
        clearHistoryLayout.setOnClickListener(this);

    }



    /**
     * Must run after setContentView. The action bar children are looked up inside
     * common_actionbar, so the same ids elsewhere in the layout do not match.
     */
    private void findViews() {
        actionBarLayout = (RelativeLayout) findViewById(R.id.common_actionbar);
        backImage = actionBarLayout.findViewById(R.id.img_back);
        commonRightLayout = actionBarLayout.findViewById(R.id.lay_common_right);
        titleText = actionBarLayout.findViewById(R.id.tv_common_title);

        groupNameLayout = findViewById(R.id.lay_reunification_groupname);
        statusListLayout = findViewById(R.id.lay_reunification_status_list);
        muteNotificationsLayout = findViewById(R.id.lay_reunification_mute_notifications);
        aliasLayout = findViewById(R.id.lay_reunification_alias);
        clearHistoryLayout = findViewById(R.id.lay_reunification_clear_history);

        groupNameText = findViewById(R.id.tv_reunification_groupname);
        aliasText = findViewById(R.id.tv_reunification_alias);

    }

    /**
     * Order matters: the later steps use the fields filled by findViews, so calling them earlier
     * would dereference null views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_reunification);

        findViews();
        setDefaultValues();
        setClickListeners();


    }

    @Override
    public void onClick(View v) {
    }



    @Override
    protected void onResume() {

        Constants.mContext = this;

        // The unread count is reset only when a notice handler exists to receive the message.
        if (NoticeSender.noticeHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.noticeHandler.sendMessage(msg);
        }

        super.onResume();

        // Checked after the context and notice updates, so an inactive app still records this
        // screen and sends the message before it closes.
        if (!Constants.isActive) {
            this.finish();
        }
    }
}
