/*
 * Lists the recipient names of one emergency, which arrives as a SortableEntry in the intent extra
 * "emergency". onCreate binds the views, then loadEmergency fills the list from the entry's names,
 * then the back listener is set. The views must be found before loadEmergency runs, because it
 * sets the adapter on listView. onResume finishes the screen when the app is flagged inactive.
 */
package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.BusinessAlertToAdapter;
import com.zallania.jalsatec.utils.Constants;

public class BusinessAlertToDetailsActivity extends BaseActivity {

    TextView titleView;
    ImageView backButton;

    ListView listView;
    SortableEntry emergency;
    BusinessAlertToAdapter adapter;

    int limit = 50;
    int offset = 0;

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    public void loadEmergency(){
        emergency = (SortableEntry) getIntent().
                getSerializableExtra("emergency");
        // With no extra, no adapter is set and the list stays empty.
        if (emergency==null) return;
        adapter = new BusinessAlertToAdapter(emergency.getNames(),this);
        listView.setAdapter(adapter);
    }
    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.BusinessAlertToDetailsActivity_str1);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        // The shared title bar also contains a send view, which this screen hides.
        TextView send = (TextView)findViewById(R.id.tv_send);
        send.setVisibility(View.GONE);
        listView = (ListView)findViewById(R.id.lv_alert_to_info);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_alert_to_details);
        initViews();
        loadEmergency();
        setListeners();
    }


    @Override
    protected void onResume() {
        // The shared context is pointed at this screen before the inactive check, which may close
        // it.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            BusinessAlertToDetailsActivity.this.finish();
        }
    }
}
