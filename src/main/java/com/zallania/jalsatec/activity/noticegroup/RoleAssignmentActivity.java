package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * The reunification roles of the open group and who holds each (ChatActivity.memberRoleMap); opened
 * from a reunification message (extras "isShowDetails", "Rreunification") or when starting one.
 */
public class RoleAssignmentActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_assignment);
        ((TextView) findViewById(R.id.tv_common_title)).setText(R.string.role_assignment_title);
        findViewById(R.id.back_btn).setOnClickListener(this);
        ArrayList<String> rows = new ArrayList<>();
        for (Map.Entry<String, String> role : ChatActivity.memberRoleMap.entrySet()) {
            rows.add(role.getKey() + ": " + role.getValue());
        }
        ((ListView) findViewById(R.id.lv_roles)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }
}
