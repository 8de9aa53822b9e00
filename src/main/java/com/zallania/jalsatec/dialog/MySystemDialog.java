/*
 * Shows an alert dialog over a fully transparent activity window, using the "msg" text from the
 * launching intent. It then publishes a static Handler through which other code can post more
 * messages, each shown as a further dialog over the same activity. Every button stops the alert
 * sound and vibration, and the release sound when its flag is set. When Constants.mContext is
 * null, an extra button also starts LoginActivity. The lifecycle callbacks keep the
 * Constants.isStop and Constants.isActivityOnStop flags up to date. onDestroy clears the shared
 * handler only if it still belongs to this instance.
 */
package com.zallania.jalsatec.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

@SuppressWarnings("deprecation")
public class MySystemDialog extends Activity {


    /**
     * Static so that code outside the activity can post to the instance now shown. It stays null
     * until initHandler runs, and the intent dialog's buttons, a back press and onDestroy set it
     * back to null, so senders must check it first.
     */
    public static Handler dialogHandler;


    /**
     * Holds only the intent dialog's builder; dialogs posted through the handler use their own
     * local builder.
     */
    AlertDialog.Builder builder;

    /**
     * Remembers the handler this instance created, so onDestroy can tell whether the static field
     * still refers to it or a newer instance has replaced it.
     */
    private Handler ownHandler;


    /**
     * Overwrites any handler published earlier by another instance; created from onCreate, the
     * handler runs on the main thread's looper.
     */
    public void initHandler() {
        dialogHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Logger.log("logtag", "rev offline8");

                // The text travels in the message's data Bundle under the key "msg"; a missing key
                // gives an empty message instead of null.
                String text = msg.getData().getString("msg");
                if (text == null)
                    text = "";

                AlertDialog.Builder builder = new AlertDialog.Builder(MySystemDialog.this);
                builder.setTitle(R.string.MySystemDialog_str1);
                builder.setMessage(text);
                // A null Constants.mContext selects two buttons, one of which opens the login
                // screen; otherwise a single button labelled ok only stops sound and vibration.
                if (Constants.mContext == null) {

                    builder.setPositiveButton(R.string.MySystemDialog_str2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AlertSoundPlayer.stopAlertSound();
                            VibrateManager.stop();

                            // Stops the release sound only while the flag marks it as playing, and
                            // resets the flag so a later click does not stop it again.
                            if (PlayReleaseSoundService.releasing) {
                                PlayReleaseSoundService.releasing = false;
                                PlayReleaseSoundService.stopReleaseSound();
                            }

                            // Unlike the intent dialog, these buttons neither finish the activity
                            // nor clear dialogHandler, so more messages can still arrive.
                            Intent intent = new Intent();
                            intent.setClass(MySystemDialog.this,
                                    LoginActivity.class);
                            MySystemDialog.this.startActivity(intent);

                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (PlayReleaseSoundService.releasing) {
                                PlayReleaseSoundService.releasing = false;
                                PlayReleaseSoundService.stopReleaseSound();
                            }

                            AlertSoundPlayer.stopAlertSound();
                            VibrateManager.stop();

                        }
                    });
                } else {
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AlertSoundPlayer.stopAlertSound();
                            VibrateManager.stop();
                        }
                    });
                }

                // Each message creates a new dialog, and earlier ones stay underneath until they
                // are dismissed.
                builder.create().show();
                Logger.log("logtag", "rev offline9");

                super.handleMessage(msg);
            }
        };
    }

    public void showIntentDialog() {

        String text = getIntent().getStringExtra("msg");
        if (text == null)
            text = "";

        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.MySystemDialog_str1);
        builder.setMessage(text);

        // Closing this first dialog ends the activity and unpublishes the handler, so later
        // messages are not sent to a finishing activity.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AlertSoundPlayer.stopAlertSound();
                VibrateManager.stop();

                if (PlayReleaseSoundService.releasing) {
                    PlayReleaseSoundService.releasing = false;
                    PlayReleaseSoundService.stopReleaseSound();
                }
                MySystemDialog.this.finish();
                dialogHandler = null;
            }
        });

        // The login button is offered only when Constants.mContext is null, the same rule as for
        // the dialogs posted through the handler.
        if (Constants.mContext == null) {

            builder.setPositiveButton(R.string.MySystemDialog_str2, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AlertSoundPlayer.stopAlertSound();
                    VibrateManager.stop();
                    Intent intent = new Intent();
                    intent.setClass(MySystemDialog.this,
                            LoginActivity.class);
                    MySystemDialog.this.startActivity(intent);
                    if (PlayReleaseSoundService.releasing) {
                        PlayReleaseSoundService.releasing = false;
                        PlayReleaseSoundService.stopReleaseSound();
                    }
                    MySystemDialog.this.finish();
                    dialogHandler = null;
                }
            });
        }

        // With cancel disabled, neither the back key nor a touch outside closes the dialog, so it
        // closes only through a button that stops the sounds.
        builder.setCancelable(false);

        builder.create().show();
        Logger.log("logtag", "rev offline7");

    }

    @Override
    public void onBackPressed() {
        // Clears the shared handler before the activity finishes, so no later message targets it.
        dialogHandler = null;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("logtag", "rev offline6");
        Constants.isStop = false;
        Window win = MySystemDialog.this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.alpha = 0.0f; // fully transparent window; only the dialog is visible
        win.setAttributes(params);
        setTheme(R.style.Transparent);
        setContentView(R.layout.activity_alpha);

        // The intent dialog is shown before the handler is published, so any posted dialog appears
        // on top of it.
        showIntentDialog();
        initHandler();
        ownHandler = dialogHandler;
    }


    @Override
    protected void onDestroy() {
        // Passing null drops every pending message and callback for this handler, so none runs
        // after destruction.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            // Compares references, so a handler published by a newer instance is left in place.
            if (dialogHandler == ownHandler)
                dialogHandler = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onRestart() {
        Constants.isStop = false;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Constants.isActivityOnStop = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Both flags turn true on stop; onRestart clears isStop and onResume clears
        // isActivityOnStop.
        Constants.isStop = true;
        Constants.isActivityOnStop = true;
        super.onStop();
    }
}
