/*
 * Shows the tip details held in the static tipList and refreshes them when other code posts to the
 * static handler. onCreate sets Constants.mContext and sets up the views. initContent then creates
 * the loading dialog, the adapter over tipList and the handler, in that order, because the handler
 * uses both. A what 1 message closes the loading dialog and redraws the list, and a what 2 message
 * shows a download-failure toast. Each resume sets Constants.mContext again and finishes the
 * screen when the app is not active or not in a group.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.TipDetailsAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.MediaItem;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class TipDetailsActivity extends BaseActivity {

    ListView reportListView;
    TipDetailsAdapter tipAdapter;
    ImageView backButton;
    TextView titleView, sendView;
    public static Handler handler;
    /**
     * Static list that the adapter is built over; a what 1 message makes the adapter redraw it.
     */
    public static List<MediaItem> tipList = new ArrayList<>();
    ScrollView reportScrollView;

    ContentDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_preview);
        Constants.mContext = this;

        initViews();
        initContent();
        initListeners();
    }

    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void initContent() {
        loadingDialog = new ContentDialog(TipDetailsActivity.this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        // The loading dialog appears only when online and a tip is marked as sending. It closes on
        // a what 1 message, or when the user presses back or touches outside it.
        if(!Constants.isOffline && TipTypeActivity.tipSending) {
            loadingDialog.show();
        }

        tipAdapter = new TipDetailsAdapter(tipList, TipDetailsActivity.this);
        reportListView.setAdapter(tipAdapter);
        reportListView.setVisibility(View.VISIBLE);

        // Replaced on each initContent and created on the thread running onCreate, so posted
        // messages are handled on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Checked first because a what 1 message can arrive when no dialog was shown
                    // or after it was cancelled.
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    try {
                        if(tipAdapter != null)
                            tipAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e) {
                    }
                }
                else if (msg.what == 2) {
                    Toast.makeText(TipDetailsActivity.this, R.string.file_download_failed, Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            }
        };
    }

    public void initViews() {
        titleView = this.findViewById(R.id.tv_common_title);
        titleView.setText(R.string.TipTypeActivity_str40);

        backButton = this.findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

        sendView = this.findViewById(R.id.tv_send);
        sendView.setVisibility(View.GONE);

        reportScrollView = findViewById(R.id.scroll_tip_report);
        reportScrollView.setVisibility(View.GONE);

        reportListView = findViewById(R.id.lv_report_preview);
    }

    @Override
    protected void onResume() {
        // Set before the check below, so the shared context points here even when the screen then
        // finishes.
        Constants.mContext = this;
        super.onResume();

        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
