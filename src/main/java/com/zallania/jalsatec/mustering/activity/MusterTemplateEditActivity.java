/*
 * Shows the muster template edit layout; onCreate only sets that layout, with no data or listeners
 * attached.
 */
package com.zallania.jalsatec.mustering.activity;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;

public class MusterTemplateEditActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mustering_temaplte_edit);
    }
}
