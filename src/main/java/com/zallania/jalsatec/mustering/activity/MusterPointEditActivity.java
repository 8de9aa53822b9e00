/*
 * Edits a muster point held in entityLive: either a new empty point or the one passed in the
 * intent, bound to the layout together with an optional muster template.
 * MusterPointEditActivityHandler receives the live data, the lock flag and the template id, and
 * handles the layout's actions. Results from child screens return through onActivityResult, where
 * request 1 supplies a location and request 2 a picture list; each is written into the same
 * entity, which is then bound again. A property-change callback on the entity enables the save
 * text only while the name is not blank, and Back leaves at once for a locked template or asks for
 * confirmation otherwise.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.MutableLiveData;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterPointEditBinding;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointEditActivityHandler;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.utils.Constants;

import java.lang.ref.WeakReference;

import logging.Logger;

public class MusterPointEditActivity extends BaseAppCompatActivity {
    MusterPointEditBinding binding;
    MutableLiveData<MusterPoint> entityLive = new MutableLiveData<>();
    MusterPoint pointEntity;
    EditHandler handler;
    WeakReference<MusterPointEditActivity> activityRef;
    EditText subjectEdit;
    TextView saveText;
    MusterPlan template;
    final String TAG = "MusterPointEditActivity";
    boolean templateLocked = false;
    /**
     * Holds the activity weakly, so the delayed message posted in onCreate does not keep a closed
     * activity alive. Message 1 moves the cursor to the start of the subject field. If the
     * activity is already gone, the resulting exception is caught and logged.
     */
    private static class EditHandler extends Handler {
        private WeakReference<MusterPointEditActivity> activityRef;

        public EditHandler(MusterPointEditActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    activityRef.get().subjectEdit.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Only result code 1 is acted on. Both branches change the entity held by entityLive in place
     * and bind it again to the variable used in onCreate, so the layout shows the new values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 1) {
                // Missing coordinates default to 0, and a missing floor or address becomes an
                // empty string.
                double longitude = data.getDoubleExtra("longitude", 0);
                double latitude = data.getDoubleExtra("latitude", 0);
                String location = data.getStringExtra("floor");
                if (location == null) {
                    location = "";
                }
                String address = data.getStringExtra("address");
                if (address == null) {
                    address = "";
                }
                entityLive.getValue().setFloor(location);
                entityLive.getValue().setLongitude(longitude);
                entityLive.getValue().setLatitude(latitude);
                entityLive.getValue().setAddress(address);
                binding.setVariable(19, entityLive.getValue());
            }
        } else if (requestCode == 2) {
            if (resultCode == 1) {
                if (data.hasExtra("musteringPointEntity")) {
                    MusterPoint pointEntity = (MusterPoint) data.getSerializableExtra("musteringPointEntity");
                    // Only the picture list is taken from the returned point; every field edited
                    // on this screen is kept.
                    entityLive.getValue().setPictures(pointEntity.getPictures());
                    binding.setVariable(19, entityLive.getValue());
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A locked template leaves without asking. Otherwise a dialog confirms before finish, and
        // cancel only closes the dialog.
        if (templateLocked) {
            finish();
            return;
        }
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
        builder.setMessage(R.string.muster_str57);
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MusterPointEditActivity.this.finish();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_musterpoint_edit);
        // Starts from an empty point, so a new point is created when no entity is passed.
        pointEntity = new MusterPoint();
        if (getIntent().hasExtra("musteringPointEntity")) {
            pointEntity = (MusterPoint) getIntent().getSerializableExtra("musteringPointEntity");
        }
        entityLive.setValue(pointEntity);
        if (getIntent().hasExtra("musterTemplateEntity")) {
            template = (MusterPlan) getIntent().getSerializableExtra("musterTemplateEntity");
            binding.setVariable(21, template);
        }
        // templateId stays 0 and templateLocked stays false unless a template with a nonzero id
        // was passed; the handler below receives both.
        long templateId = 0;
        if (template != null) {
            if (template.getTemplateId() != 0) {
                templateId = template.getTemplateId();
                templateLocked = template.isLocked();
            }
        }

        MusterPointEditActivityHandler activityHandler = new MusterPointEditActivityHandler(entityLive, this,templateLocked, templateId);
        subjectEdit = findViewById(R.id.et_muster_subject);
        saveText = findViewById(R.id.tv_save);
        // The callback reads pointEntity, the same object set into entityLive above, so name edits
        // made through the binding toggle the save text.
        entityLive.getValue().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                Logger.log(TAG, "entityMutableLiveData onPropertyChanged name=" + pointEntity.getName());
                if (saveText != null) {
                    if (pointEntity.getName().trim().equals("")) {
                        saveText.setTextColor(getResources().getColor(R.color.gray));
                        saveText.setEnabled(false);
                    } else {
                        saveText.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.blue));
                    }
                }
            }
        });
        binding.setVariable(19, entityLive.getValue());
        binding.setHandlerListener(activityHandler);
        handler = new EditHandler(this);
        // After 200 ms, EditHandler moves the subject field's cursor to position 0.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
	    // The screen closes itself whenever it resumes while Constants.isActive is false.
	    if(!Constants.isActive){
	       finish();
	    }
    }
}
