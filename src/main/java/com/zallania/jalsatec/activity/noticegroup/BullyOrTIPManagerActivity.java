/*
 * Shows a menu screen that routes to the tip and bully management screens, using the shared title
 * bar with a visible back button and a "Create" action. onCreate inflates the layout, then
 * initViews looks up the views, then setClickListeners wires them to onClick, in that order,
 * because the listeners need the looked-up views. onResume closes the screen whenever the shared
 * Constants flags report the user is not active or not in a group.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.utils.Constants;

public class BullyOrTIPManagerActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    ImageView backButton;
    TextView createButton;
    RelativeLayout bullyLayout;
    RelativeLayout tipLayout;
    TextView newCount1View;
    TextView allCount1View;

    TextView newCount2View;
    TextView allCount2View;

    /**
     * Must run after initViews, since every field it uses is still null until the views are looked
     * up.
     */
    public void setClickListeners() { // 设定单击事件监听器
        bullyLayout.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
        createButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void placeholder() {

    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        createButton = (TextView) findViewById(R.id.tv_send);
        backButton = (ImageView) findViewById(R.id.back_btn);
        // The title bar's back and send views start out hidden in the shared layout, so both are
        // made visible here and the send view is relabelled as "Create".
        backButton.setVisibility(View.VISIBLE);
        createButton.setVisibility(View.VISIBLE);
        createButton.setText(R.string.Create);
        bullyLayout = (RelativeLayout) findViewById(R.id.bully_lay);
        tipLayout = (RelativeLayout) findViewById(R.id.tip_lay);
        newCount1View = (TextView) findViewById(R.id.tv_new_count1);
        newCount2View = (TextView) findViewById(R.id.tv_new_count2);
        allCount1View = (TextView) findViewById(R.id.tv_all_count1);
        allCount2View = (TextView) findViewById(R.id.tv_all_count2);
    }

    @Override
    public void onBackPressed() { // 返回键事件处理函数
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) { // 单击事件处理函数
        // Both layouts open TipsManageActivity and differ only in the "listType" extra: the bully
        // row sends 1 and the tip row sends 0.
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_send:
                startActivity(new Intent(this, TipTypesListActivity.class));
                break;
            case R.id.bully_lay:
                Intent intent2 = new Intent(BullyOrTIPManagerActivity.this, TipsManageActivity.class);
                intent2.putExtra("listType", 1);
                startActivity(intent2);
                break;
            case R.id.tip_lay:
                Intent intent = new Intent(BullyOrTIPManagerActivity.this, TipsManageActivity.class);
                intent.putExtra("listType", 0);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { // 创建Activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bully_tip_manage);

        /**
         * 初始化对象
         */
        initViews();
        setClickListeners();

    }

    @Override
    protected void onResume() { // 恢复Activity
        super.onResume();
        // Checked on every resume, not just on creation, so coming back to this screen after the
        // user has left the group or gone inactive closes it right away.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }

    }

}
