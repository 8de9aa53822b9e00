/*
 * Form for entering a member by hand. onCreate reads a MusterSummary and a MusterPoint from the
 * intent and creates an empty MusterUser. Both the user and a MusterManualAddEventHandler are
 * bound into the layout through data binding. A property callback keeps the submit button gray and
 * disabled until the user name is not blank. The activity sits in
 * MusterEventDetailsActivity.eventListeners from onCreate until onDestroy. Of its listener
 * callbacks, only eventEnd does anything: it closes the screen when the matching muster ends.
 */
package com.zallania.jalsatec.mustering.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.MutableLiveData;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterManualAddBinding;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;

import java.util.List;

import org.json.JSONObject;

import listener.MusterEventListener;
import logging.Logger;

public class MusterManualAddMemberActivity extends BaseAppCompatActivity implements MusterEventListener {
    final String tag = "MusterManualAddMemberActivity";
    MusterSummary musteringEntity;
    MusterPoint musteringPointEntity;
    MutableLiveData<MusterUser> memberLiveData = new MutableLiveData<>();
    MusterUser member;
    TextView submitButton;
    MusterManualAddBinding binding;
    MusterManualAddEventHandler eventHandler;
    @Override
    public void musterUserListUpdate() {

    }

    @Override
    public void musterReportInfo(String message) {

    }

    @Override
    public void musterReportRes(String message) {

    }

    @Override
    public void eventStart(String message) {

    }

    @Override
    public void offlineChanged() {

    }

    @Override
    public void offlineSubmit(MusterUser muster) {

    }

    @Override
    public void offlineSubmit(List<MusterUser> musters) {

    }

    /**
     * Parses the message as JSON. A bad message or a missing muster_id is logged and ignored. On a
     * match, finish is posted to the UI thread with runOnUiThread.
     */
    @Override
    public void eventEnd(String message) {
        try {
            JSONObject json = new JSONObject(new String(message).trim());
            long musterId = json.getLong("muster_id");
            // The incoming muster_id is compared with the summary's getEndTime value. Nothing
            // happens when no summary was passed in.
            if (musteringEntity!=null&&musterId==musteringEntity.getEndTime()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        musteringEntity = (MusterSummary) getIntent().getSerializableExtra("musteringEntity");
        musteringPointEntity = (MusterPoint) getIntent().getSerializableExtra("musteringPointEntity");
        member = new MusterUser();
        memberLiveData.setValue(member);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_muster_manual_add_member);
        // Binding variable 22 receives the member and 9 receives the event handler. These ids must
        // match the variables the generated binding class knows, or setVariable will not set them.
        binding.setVariable(22, member);

        eventHandler = new MusterManualAddEventHandler(this, musteringEntity, musteringPointEntity, member);
        binding.setVariable(9, eventHandler);
        submitButton = findViewById(R.id.tv_submit);
        submitButton.setTextColor(getResources().getColor(R.color.gray));
        submitButton.setEnabled(false);
        // Fires on any change to a bound property of the member and checks the name again. A name
        // made only of spaces counts as empty and keeps submit disabled.
        memberLiveData.getValue().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                Logger.debug(tag,"userMutableLiveData onPropertyChanged name="+member.getUserName());
                if (submitButton != null) {
                    if (member.getUserName().trim().equals("")) {
                        submitButton.setTextColor(getResources().getColor(R.color.gray));
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                        submitButton.setTextColor(getResources().getColor(R.color.blue));
                    }
                }
            }
        });
        // Registers this screen so it receives muster events. onDestroy removes it again, which
        // keeps the shared list from holding a finished activity.
        MusterEventDetailsActivity.eventListeners.add(MusterManualAddMemberActivity.this);
    }


    @Override
    protected void onDestroy() {
        MusterEventDetailsActivity.eventListeners.remove(MusterManualAddMemberActivity.this);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
