/*
 * Edits the name of the group being created, or shows an existing group's name read-only. The text
 * field starts from the static CreateGroupMainActivity.groupName, and edits are written back to
 * that same field on Save or on back. With the intent flag isShowName set, the field becomes
 * unfocusable and shows the intent's groupName. Back then opens DetailsActivity instead of saving.
 * onCreate runs initViews, then initData, then setListeners, because each step uses the views the
 * step before it found.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;

public class GroupNameActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout actionBar;
    private TextView titleView;
    private ImageView backImage;
    private LinearLayout rightLayout;
    TextView rightButton;
    boolean showName = false;
    String groupName = "";
    private EditText nameEdit;

    private void initActionBarViews() {
        actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
        backImage = actionBar.findViewById(R.id.img_back);
        rightLayout = actionBar.findViewById(R.id.lay_common_right);
        titleView = actionBar.findViewById(R.id.tv_common_title);
        rightButton = actionBar.findViewById(R.id.tv_common_right);
    }

    private void setListeners() {
        rightButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    private void initData() {
        showName = getIntent().getBooleanExtra("isShowName", false);
        // This may be null when the extra is absent. The show branch below handles both null and
        // empty.
        groupName = getIntent().getStringExtra("groupName");
        titleView.setText(R.string.notice_str60);
        backImage.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);

        // The shared draft name is loaded first, so in show mode the branch below overwrites it
        // with the intent's name.
        nameEdit.setText(CreateGroupMainActivity.groupName);
        Editable etext = nameEdit.getText();
        // A null Editable gives position 0 and the selection call is skipped.
        int position = etext == null ? 0 : etext.length();
        if (etext != null)
            Selection.setSelection(etext, position);//将光标定位到文字最后
        rightButton.setVisibility(View.GONE);
        rightButton.setText(R.string.Save);

        // In show mode an empty or missing name is displayed as a single space, and the field
        // cannot take focus for editing.
        if (showName) {
            rightButton.setVisibility(View.GONE);
            nameEdit.setFocusable(false);
            if (groupName != null && !groupName.equals("")) {
                nameEdit.setText(groupName);
            } else {
                nameEdit.setText(" ");
            }
        }
    }

    private void initViews() {
        initActionBarViews();
        nameEdit = (EditText) findViewById(R.id.et_set_group_name);
        // Input is limited through CustomLengthFilter with a limit of 64.
        nameEdit.setFilters(new InputFilter[]{new CustomLengthFilter(64)});
    }

    @Override
    public void onBackPressed() {
        // Show mode never writes back, so the shared draft name stays as it was. Otherwise the
        // current text, which may be empty, replaces it.
        if (showName) {
            startActivity(new Intent(this, DetailsActivity.class));
        } else {
            CreateGroupMainActivity.groupName = "" + nameEdit.getText().toString();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.tv_common_right:
                // Save always writes the text back and finishes, with no show-mode check and no
                // DetailsActivity launch.
                CreateGroupMainActivity.groupName = "" + nameEdit.getText().toString();
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_group_name);
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();

        if (!Constants.isActive) {
            finish();
        }

        if (NoticeSender.handler != null) {// reset the background unread count and notify the handler
            Message msg_getData = new Message();
            Constants.backgroundUnReadCount = 0;
            msg_getData.what = 5;
            NoticeSender.handler.sendMessage(msg_getData);
        }
    }
}
