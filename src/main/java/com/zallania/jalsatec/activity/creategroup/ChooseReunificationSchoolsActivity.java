/*
 * Shows the buildings a reunification can use and marks the ones the current chat already holds.
 * onCreate sets sameDomain, then initHandler installs the handler and sends the building-list
 * request. The reply arrives as message 2 on the handler and fills the list. The handler is public
 * and static so code outside the activity can post to it. When ChatActivity.buildingList is empty,
 * the loaded buildings are sorted and shown as they are. Otherwise both lists are merged by school
 * id, each entry gets a source type and checked state, and the result is sorted with a second
 * comparator.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.ChooseReunificationSchoolAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class ChooseReunificationSchoolsActivity extends BaseActivity implements View.OnClickListener {

    public static Handler handler;

    ImageView backBtn;
    TextView titleView;
    ListView listView;
    RelativeLayout loadingLayout;
    ImageView emptyImage;
    TextView emptyText;
    ProgressBar progressBar;
    ChooseReunificationSchoolAdapter adapter;

    boolean sameDomain = false;

    int schoolType = 0;
    List<SchoolContact> buildingList = new ArrayList<SchoolContact>();
    List<SchoolContact> schoolList = new ArrayList<SchoolContact>();
    List<SchoolContact> mergedList = new ArrayList<SchoolContact>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Constants.isChromeBook){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_choose_reunification_schools);
        sameDomain=false;

        if (BusinessMainActivity.isGroupLoading&&Constants.account.indexOf("@")>=0) {
            String account=Constants.account;
            int index=account.lastIndexOf("@");
            String domain=account.substring(index+1);
            if(domain.equals(""+CreateGroupMainActivity.chatTitle)){
                sameDomain=true;
            }
        }

        initViews();
        initHandler();
        bindListeners();
    }

    /**
     * finish() does not return, so the unread count is still reset and message 5 is still sent to
     * the main handler after an inactive session finishes the activity.
     */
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


    public void initViews() {
        // The type extra defaults to 0 and is only handed on to the adapter.
        schoolType = getIntent().getIntExtra("type", 0);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        titleView.setText(R.string.REUNIFY_ChoseReunificationSchoolsActivity_str1);

        listView = (ListView) findViewById(R.id.lv_schools);
    }

    public void bindListeners() {
        backBtn.setOnClickListener(ChooseReunificationSchoolsActivity.this);
    }
    

    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                    	// An empty reply shows an OK-only notice but does not stop the method: the
                    	// list below is still built, with no entries.
                    	if(JNIMsgProxy.buildinglist.size()==0){
                        	MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChooseReunificationSchoolsActivity.this);
                            builder.setMessageRes(R.string.REUNIFY_ReunificationSettingActivity_str12);
                            builder.setTitleRes(R.string.dialog_title);
                            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setNegativeHidden(true);
                            builder.buildAlertDialog().show();
                        }
                        // Appends without clearing, so each further message 2 adds the loaded
                        // buildings to buildingList again.
                        buildingList.addAll(JNIMsgProxy.buildinglist);

                        if(ChatActivity.buildingList.size() == 0){
                        	// With no chat buildings the loaded list is shown alone, in the order
                        	// of the first comparator.
                        	Collections.sort(buildingList,SortUtils.ReunificationSelectBuildComparator);
                            adapter = new ChooseReunificationSchoolAdapter(ChooseReunificationSchoolsActivity.this, buildingList,schoolType);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }else{
                            // merge the loaded buildings with the chat's buildings, one entry per id
                            mergedList.clear();
                        	List<SchoolContact> mergedListNoDistinct = new ArrayList<SchoolContact>();
                        	mergedListNoDistinct.addAll(buildingList);
                        	mergedListNoDistinct.addAll(ChatActivity.buildingList);
                        	// Keyed by school id. Chat buildings are added after the loaded ones,
                        	// so on a shared id the chat entry replaces the loaded one. HashMap
                        	// order is arbitrary; the sort below sets the final order.
                        	Map<String,SchoolContact> mergedMap = new HashMap<>();
                        	for(SchoolContact node:mergedListNoDistinct){            
                                mergedMap.put(node.getSchoolId(),node);
                            }
                       	 	for(Map.Entry<String, SchoolContact> entry:mergedMap.entrySet()){
                       	 		mergedList.add(entry.getValue());
                       	 	}
                       	 	
                       	 	Logger.log("baoxiaopeng","新集合数量"+mergedList.size());

                       	 	// contains uses SchoolContact.equals. An entry found in the chat list
                       	 	// but not in the loaded list is marked draft-only with source type 2.
                       	 	// Every other entry gets source type 1. For example, loaded {A}, chat
                       	 	// {C}: A gets 1, and C gets 2 and is draft-only.
                       	 	for(int i=0;i<mergedList.size();i++){
                       	 		if(ChatActivity.buildingList.contains(mergedList.get(i))&&!buildingList.contains(mergedList.get(i))){
                       	 			mergedList.get(i).setDraftOnly(true);
                       	 			mergedList.get(i).setSourceType(2);
                       	 		}else{
                       	 			mergedList.get(i).setSourceType(1);
                       	 		}
                       	 	}


                       	 	// Ids are compared as strings here, not with equals. Every merged
                       	 	// entry whose id appears in the chat list is checked.
                       	 	for(int i=0;i<mergedList.size();i++){
	                       	 	if(ChatActivity.buildingList.size()>0){
	                       	 		for(int j=0;j<ChatActivity.buildingList.size();j++){
	                       	 			if(ChatActivity.buildingList.get(j).getSchoolId().equals(mergedList.get(i).getSchoolId())){
	                       	 				mergedList.get(i).setChecked(true);
	                       	 				
	                       	 			}
	                       	 		}
	                       	 	}
                       	 	}


                            // The merged list uses a different comparator from the one used for
                            // the plain loaded list.
                            Collections.sort(mergedList,SortUtils.ReunificationSelectBuildComparator2);

                       	 	adapter = new ChooseReunificationSchoolAdapter(ChooseReunificationSchoolsActivity.this,mergedList,schoolType);
       	                    listView.setAdapter(adapter);
       	                    adapter.notifyDataSetChanged();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    	// Offline, no request is sent, so no what 2 arrives and the list stays unset. Sent once the
    	// handler is set: the answer may come before this method returns.
    	if(!Constants.isOffline){
    		// The request carries the user's short number; the reply is expected back as message 2
    		// on handler.
    		NoticeSender.requestBuildingList(Constants.shortNum);
    	}
    }
    

    @Override
    public void onClick(View view) {
        // Only the back button is handled; other ids fall through with no action.
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

}
