/*
 * Posted to the UI thread after the template request answers. It hides the owner's loading view
 * and then leaves the screen through onBackPressed, reaching both via callback.uploadThread.owner.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.view.View;

import com.zallania.jalsatec.mustering.activity.MusterTemplateCreateActivity;

class HideAndBackRunnable implements Runnable{
    final HttpResponseCallback callback;
    HideAndBackRunnable (HttpResponseCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.uploadThread.owner.loadingView.setVisibility(View.GONE);
        ((MusterTemplateCreateActivity)callback.uploadThread.owner.context).onBackPressed();
    }
}
