/*
 * Lets the user tick message types for a group and hands the choice back to the caller. Type codes
 * arrive in the launching intent as a byte list under "messageTypes" and are shifted down by one
 * into string ids for GroupTypeAdapter. The back icon shifts the adapter's selected ids back up by
 * one and returns them under the same key with RESULT_OK. onCreate must look up views before
 * initData, because initData fills them and creates the adapter that onClick later reads.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.GroupTypeAdapter;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageTypeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout actionBar;
    private TextView titleView;
    private ImageView backImage;
    private LinearLayout rightLayout;
    private ListView listView;
    GroupTypeAdapter adapter;
    List<Byte> messageTypes;

    private void initActionBarViews() {
        actionBar = findViewById(R.id.common_actionbar);
        backImage = actionBar.findViewById(R.id.img_back);
        rightLayout = actionBar.findViewById(R.id.lay_common_right);
        titleView = actionBar.findViewById(R.id.tv_common_title);
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
    }

    private void initData() {
        titleView.setText(R.string.notice_str64);
        backImage.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.GONE);

        String[] messageTypeNames = getResources().getStringArray(R.array.message_type);
        Bundle bundle = getIntent().getExtras();
        // The caller must supply a serializable List<Byte> under "messageTypes". Nothing falls
        // back when the extras or the list are missing, so the loop below needs a non-null list.
        messageTypes = (List<Byte>) bundle.getSerializable("messageTypes");

        List<String> messageTypeId = new ArrayList<>();
        for (Byte type : messageTypes) {
            // Type codes are one higher than adapter ids, and the subtraction is done in int: a
            // code of 3 becomes the id "2", which matches the third name in the message_type
            // array.
            messageTypeId.add(String.valueOf(type - (byte) 1));
        }

        adapter = new GroupTypeAdapter(this, messageTypeNames, messageTypeId);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position is passed as a string, which is the same form as the ids built
                // from "type - 1": tapping row 2 toggles id "2", which is type code 3.
                adapter.toggleSelection(position + "");
            }
        });
    }

    private void initViews() {
        initActionBarViews();
        listView = findViewById(R.id.lv_group_message_type);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_back:

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                List<String> messageTypeIds = adapter.getSelected();
                List<Byte> messageTypes = new ArrayList<>();

                // This reverses the mapping in initData: id "2" becomes (byte) 3. Byte.parseByte
                // throws NumberFormatException if an id is not a decimal number.
                for (final String id : messageTypeIds) {
                    messageTypes.add((byte) (Byte.parseByte(id) + 1));
                }

                bundle.putSerializable("messageTypes", (ArrayList<Byte>)messageTypes);
                intent.putExtras(bundle);

                // RESULT_OK is sent even when nothing is selected, and the caller then receives an
                // empty list.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_group_message_type);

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
        // This registers the activity as the shared current context, and onPause sets isStop
        // again, so the flag marks whether this screen is in the foreground.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();

        // finish() does not return early, so the handler notification below still runs for an
        // inactive app.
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
