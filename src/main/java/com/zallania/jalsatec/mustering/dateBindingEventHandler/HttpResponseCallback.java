/*
 * Handles the server reply to the template create-or-edit request sent by UploadThread. It logs
 * the reply and posts HideAndBackRunnable to the UI thread through the clicked view's activity, so
 * the screen closes whatever the reply contains. It then passes the reply on to the HttpCallback
 * base.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import com.zallania.jalsatec.mustering.activity.MusterTemplateCreateActivity;

import api.HttpCallback;
import logging.Logger;

class HttpResponseCallback extends HttpCallback {
    final UploadThread uploadThread;

    HttpResponseCallback(UploadThread uploadThread){
        this.uploadThread = uploadThread;
    }
    @Override
    public void http_send_res(String res) {
        Logger.log("musterdev", "musterTemplateCreateRes=" + res);
        ((MusterTemplateCreateActivity)uploadThread.view.getContext()).runOnUiThread(new HideAndBackRunnable(this));
        super.http_send_res(res);
    }
}
