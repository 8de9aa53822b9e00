/*
 * Shows the alert location layout and closes itself on resume unless the shared flags say the app
 * is active and in a group.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.utils.Constants;

public class AlertLocationActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_location);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onResume() {
        // Set before super.onResume, so the shared context already points here while the base
        // class resumes.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

}
