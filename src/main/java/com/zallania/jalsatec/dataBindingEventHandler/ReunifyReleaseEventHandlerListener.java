/*
 * Handles the release click by opening ReunificationReleaseActivity for result with request code
 * 1. It passes the LiveData's current AlertRecord as the "student" extra, and the context must be
 * an Activity.
 */
package com.zallania.jalsatec.dataBindingEventHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.zallania.jalsatec.activity.noticegroup.ReunificationReleaseActivity;
import com.zallania.jalsatec.entity.AlertRecord;

public class ReunifyReleaseEventHandlerListener {
    MutableLiveData<AlertRecord> releaseData;
    Context context;
    public ReunifyReleaseEventHandlerListener(Context context, MutableLiveData<AlertRecord> releaseData) {
        this.context = context;
        this.releaseData = releaseData;
    }
    public void onReleaseClick(View view) {
        Intent intent = new Intent(context, ReunificationReleaseActivity.class);
        // getValue() reads the record at click time, so it is null if nothing has been posted yet.
        intent.putExtra("student",releaseData.getValue());
        ((Activity) context).startActivityForResult(intent, 1);
    }

}
