/*
 * Lets the user build a list of alert-type rows by hand. The action bar's add button inflates an
 * include_alert_type row with a name field, a sound label and a delete icon, and appends it to
 * parentLayout. Each row's delete icon removes that same row. Back returns RESULT_OK with an empty
 * intent. onCreate runs initLayout, initViews and setClickListeners in that order, since the later
 * steps use views found by initActionBar.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

public class GroupAlertTypeActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backImage;
    private TextView titleView;
    private RelativeLayout actionBar;
    private LinearLayout rightLayout;
    private TextView rightTextView;
    private LayoutInflater inflater;
    private LinearLayout parentLayout;
    private ImageButton addButton;

    int alertType;


    /**
     * Back image, right layout and title are looked up inside the action bar, while the add button
     * and right text are found in the whole content view.
     */
    private void initActionBar() {
        actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
        backImage = (ImageView) actionBar.findViewById(R.id.img_back);
        rightLayout = (LinearLayout) actionBar.findViewById(R.id.lay_common_right);
        titleView = (TextView) actionBar.findViewById(R.id.tv_common_title);
        addButton = (ImageButton) findViewById(R.id.ib_common_right);
        rightTextView = (TextView) findViewById(R.id.tv_common_right);
    }

    private void setClickListeners() {
        backImage.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    private void initViews() {
        // onClick inflates rows with this inflater, so initViews must run before any click can
        // arrive.
        inflater = LayoutInflater.from(this);
        titleView.setText(R.string.notice_str65);
        backImage.setVisibility(View.VISIBLE);
        // The right-hand area shows only the add button; its text label stays hidden.
        rightLayout.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        addButton.setBackgroundResource(R.drawable.bg_add_selector);
    }

    private void initLayout() {
        initActionBar();
        parentLayout = (LinearLayout) findViewById(R.id.lay_parent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Back returns RESULT_OK with an empty intent to the caller.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.ib_common_right:
                // Rows are inflated with no parent and added explicitly; itemView is final so each
                // delete listener removes only the row it was created with.
                final View itemView = inflater.inflate(R.layout.include_alert_type, null);
                EditText name = (EditText) itemView.findViewById(R.id.et_set_alert_name);
                TextView sound = (TextView) itemView.findViewById(R.id.tv_set_alert_sound);
                ImageView delete = (ImageView) itemView.findViewById(R.id.iv_delete);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentLayout.removeView(itemView);
                    }
                });
                parentLayout.addView(itemView);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_group_alert_type);
        initLayout();
        initViews();
        setClickListeners();

    }

    @Override
    protected void onResume() {
        // Constants fields are updated before super.onResume, and isStop is set back to true in
        // onPause.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        Message msgMain = null;
        // Message code 5 goes out only when NoticeSender.handler exists.
        if (NoticeSender.handler != null) {
            msgMain = new Message();
            Constants.backgroundUnReadCount = 0;//回到前台，清除未读count
            msgMain.what = 5;
            NoticeSender.handler.sendMessage(msgMain);
        }
    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();
    }
}
