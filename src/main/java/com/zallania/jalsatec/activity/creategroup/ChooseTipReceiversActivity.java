/*
 * Lets the user pick receivers from the current group's members for TipEditActivity. The screen
 * works on its own copy of TipEditActivity.tips, handed to the adapter along with the group
 * members. Pressing back writes that copy back into tips. sortReceivers is a shell sort on
 * lowercased name plus id, applied in place to the first items entries of a list.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.adapter.ChooseTipReceiversAdapter;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseTipReceiversActivity extends BaseActivity{

	ListView listView;
    TextView titleView;
    ImageView backBtn;

    List<UserInfo> receivers = new ArrayList<>();
    /**
     * Receiver ids as strings, mapped to themselves, so a repeated id is stored once.
     */
    Map<String, String> receiverIds = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tip_receivers);

        initViews();
        loadReceivers();
        bindListeners();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if(!Constants.isActive){
            finish();
        }
        if (NoticeSender.mainHandler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.mainHandler.sendMessage(message);
        }
    }

    public void initViews(){
        backBtn = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        listView = (ListView) findViewById(R.id.lv_list);
        titleView.setText(R.string.ChooseTipReceiversAvtivity_str1);
    }

    public void loadReceivers(){
        // Reads members on the main thread. CreateGroupMainActivity.currentGroup must be set
        // before this screen opens.
        List<UserInfo> members = new GroupMemberDao3().getMembers(Constants.account, ""+CreateGroupMainActivity.currentGroup.getGroupId());
        receivers.addAll(TipEditActivity.tips);

        for(int i = 0; i < receivers.size(); i++){
            receiverIds.put("" + receivers.get(i).getUserId(), "" + receivers.get(i).getUserId());
        }

        // The adapter gets the receivers list itself, so any change it makes there is what
        // onBackPressed copies back into tips.
        ChooseTipReceiversAdapter adapter = new ChooseTipReceiversAdapter(this, members, receivers, true);
        listView.setAdapter(adapter);
    }

    public void bindListeners(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // receivers is a separate list, so clearing tips first does not empty it before the copy.
        TipEditActivity.tips.clear();
        TipEditActivity.tips.addAll(receivers);
        finish();
        super.onBackPressed();
    }

    // shell sort by name and id, ignoring case
    public void sortReceivers(List<UserInfo> groups, int items)
    {
        // Any exception is swallowed and the list is left partly sorted. For example, items larger
        // than the list size ends the sort with an index error.
        try{
            int step, i, j ;
            UserInfo temp;

            // The gap halves each round: items 10 gives gaps 5, 2 and 1. The final gap of 1 is a
            // plain insertion sort.
            for ( step = items / 2 ; step > 0 ; step /= 2 )
            {
                for ( i = 0 ; i < step ; i ++ )
                {
                    for ( j = i + step ; j < items ;j += step )
                    {
                        // The key is name and id, lowercased and compared as text. So "Ann"+10
                        // ("ann10") sorts before "Ann"+7 ("ann7").
                        String str1 = (groups.get(j).getUserName() + groups.get(j).getUserId()).toLowerCase();
                        String str2 = (groups.get(j - step).getUserName() + groups.get(j - step).getUserId()).toLowerCase();
                        if ( str1.compareTo(str2) < 0 )
                        {
                            temp = groups.get(j);
                            int k = j - step;
                            String str3 = (groups.get(k).getUserName() + groups.get(k).getUserId()).toLowerCase();
                            String str4 = (temp.getUserName() + temp.getUserId()).toLowerCase();
                            // Shifts larger entries in this gap chain one step up. The key is
                            // refreshed only while k is still in range.
                            while ( k >= 0 && str3.compareTo(str4) > 0 )
                            {
                                groups.set(k + step, groups.get(k));
                                k -= step;
                                if(k >= 0)
                                {
                                    str3 = (groups.get(k).getUserName() + groups.get(k).getUserId()).toLowerCase();
                                }
                            }
                            // k has gone one step past the insert point, so k + step is where temp
                            // belongs.
                            groups.set(k + step, temp);
                        }
                    }
                }
            }
        }catch(Exception e){

        }
    }

    
}
