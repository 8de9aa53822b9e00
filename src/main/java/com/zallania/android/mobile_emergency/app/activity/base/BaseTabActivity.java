/*
 * Base class for tab-hosting screens: it keeps a process-wide activity list current, forces its
 * resources to the language stored in preferences, and on each resume re-posts the show messages
 * of popup queues whose dialog is missing, hidden or not yet laid out. It also drives a floating
 * panic-sound button whose visibility is tied to the shared flags ChatActivity.panicSoundPlaying
 * and PanicSound.panicActive. showPanicSoundBtn raises the playing flag and shows the button,
 * initOnResumePanicSoundBtn only restores it on resume, and dismissPanicSoundBtn or a tap on the
 * button clears the flag and hides it, fading it out when possible. Deep-link intents carrying a
 * groupid query parameter start a group subscription request.
 */
package com.zallania.android.mobile_emergency.app.activity.base;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import badger.BadgeUtil;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import logging.DebugLog;
import logging.Logger;

/**
 * Subclasses get lifecycle registration, the locale override and the resume-time popup and
 * panic-button work by calling through to these overrides.
 */
public class BaseTabActivity extends TabActivity {
    /**
     * Starts true, is set false in onResume and true again in onStop, so it is false only while
     * the activity is between resume and stop.
     */
    public boolean isActivityOnStop = true;
    /**
     * Bound lazily by the first call to showPanicSoundBtn or initOnResumePanicSoundBtn, and stays
     * null while the current layout has no view with that id.
     */
    ImageView iv_panic_sound;

    public BaseTabActivity() {
    }

    /**
     * Hides the panic button, fading it out when it is visible and the shared context is a
     * ChatActivity and hiding it at once otherwise; in both cases it clears the playing flag.
     */
    public void dismissPanicSoundBtn() {
        if (iv_panic_sound != null && Constants.mContext != null
                && iv_panic_sound.getVisibility() == View.VISIBLE && Constants.mContext instanceof ChatActivity) {
            // Fades from fully opaque to fully transparent over 1500 ms; fill-after keeps the view
            // at alpha 0 once the fade ends instead of snapping back.
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(1500);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.log("devlog", "iv_panic_sound onAnimationEnd");
                    if (iv_panic_sound != null) {
                        if (!ChatActivity.panicSoundPlaying) {
                            iv_panic_sound.setAnimation(null);
                            iv_panic_sound.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            iv_panic_sound.startAnimation(anim);
            // Cleared just after the fade starts, so onAnimationEnd hides the view unless
            // something sets the flag again before the fade finishes.
            ChatActivity.panicSoundPlaying = false;
        } else if (iv_panic_sound != null) {
            iv_panic_sound.setAnimation(null);
            iv_panic_sound.setVisibility(View.GONE);
            ChatActivity.panicSoundPlaying = false;
        }

    }

    /**
     * Every resource lookup goes through this, so the locale picked from the "language" preference
     * and a font scale of 1 apply to all text this activity loads.
     */
    @Override
    public Resources getResources() {
        // Works on the application's Resources and Configuration rather than the activity's own,
        // so the update below also changes what other users of the application resources see.
        Resources res = MyApplication.getInstance().getResources();
        Configuration config = res.getConfiguration();
        // The "name" entry defaults to the empty string when never saved, which selects the system
        // language branch below.
        SharedPreferences sharedPre = getSharedPreferences("language",
                MODE_PRIVATE);
        String language = sharedPre.getString("name", "");
        // Forces a font scale of 1 regardless of the device's font-size setting.
        config.fontScale = 1f;
        // Both the first and the eighth language entries map to US English; for example a stored
        // name equal to languageArrays[3] selects new Locale("fr").
        if (language.equals(Constants.languageArrays[0])
                || language.equals(Constants.languageArrays[7])) {
            config.setLocale(Locale.US);
        } else if (language.equals(Constants.languageArrays[1])) {
            config.setLocale(Locale.UK);
        } else if (language.equals(Constants.languageArrays[2])) {
            config.setLocale(new Locale("es"));
        } else if (language.equals(Constants.languageArrays[3])) {
            config.setLocale(new Locale("fr"));
        } else if (language.equals(Constants.languageArrays[4])) {
            config.setLocale(new Locale("zh"));
        } else if (language.equals(Constants.languageArrays[5])) {
            config.setLocale(new Locale("ja"));
        } else if (language.equals(Constants.languageArrays[6])) {
            config.setLocale(new Locale("pt"));
        } else if (language.equals("")) {
            config.setLocale(new Locale(Constants.myLocalSystemLanguage));
        } else {
            config.setLocale(Locale.ENGLISH);
        }
        // Applied on every call, so each resource lookup re-reads the preference and reapplies the
        // configuration.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Restores the panic button on resume: it shows and animates it only if the playing flag is
     * already set and panic is still active, and otherwise clears the flag and hides it.
     */
    public void initOnResumePanicSoundBtn() {
        Logger.log("devlog", "msg.what==128");
        // Binds the view and its click listener once; later calls reuse the cached view and skip
        // this block.
        if (iv_panic_sound == null) {
            iv_panic_sound = (ImageView) this
                    .findViewById(R.id.iv_panic_sound);
            // The layout has no panic button, so nothing more is done; the next call tries the
            // lookup again.
            if (iv_panic_sound == null) {
                return;
            }
            iv_panic_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before anything else so that the fade's end callback sees false and
                    // hides the view.
                    ChatActivity.panicSoundPlaying = false;
                    // While panic is still active, swap to the stop icon and fade it out over 1500
                    // ms instead of hiding it at once.
                    if (PanicSound.panicActive) {
                        iv_panic_sound.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
                        AlphaAnimation anim = new AlphaAnimation(1, 0);
                        anim.setDuration(1500);
                        anim.setFillAfter(true);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Logger.log("devlog", "iv_panic_sound onAnimationEnd");
                                if (iv_panic_sound != null) {
                                    if (!ChatActivity.panicSoundPlaying) {
                                        iv_panic_sound.setAnimation(null);
                                        iv_panic_sound.setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The fade only changes what is drawn; the sound itself is stopped by the
                        // two calls after this branch.
                        iv_panic_sound.startAnimation(anim);
                    } else {
                        iv_panic_sound.setAnimation(null);
                        iv_panic_sound.setVisibility(View.GONE);
                    }
                    // Cancels the scheduled task registered under id -1007 and stops the panic
                    // sound, whichever branch above ran.
                    TaskHandler.cancelTask(-1007);
                    PanicSound.stop();
                }
            });
        }

        // Only a flag that is already set is honoured here; this method never sets it, unlike
        // showPanicSoundBtn.
        if (iv_panic_sound != null && ChatActivity.panicSoundPlaying) {
            if (PanicSound.panicActive) {
                iv_panic_sound.setImageResource(R.drawable.panic_sound_anim);
                iv_panic_sound.setVisibility(View.VISIBLE);
                // Resets the alpha in case an earlier fade left the view transparent.
                iv_panic_sound.setAlpha(1f);
                // The cast requires panic_sound_anim to be a frame-animation drawable; start()
                // begins cycling its frames.
                AnimationDrawable animationDrawable = (AnimationDrawable) iv_panic_sound.getDrawable();
                animationDrawable.start();
            } else {
                ChatActivity.panicSoundPlaying = false;
                iv_panic_sound.setVisibility(View.GONE);
            }
        } else if (iv_panic_sound != null) {
            ChatActivity.panicSoundPlaying = false;
            iv_panic_sound.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the default launcher's package name exactly matches one of the listed
     * MIUI launcher packages.
     */
    public boolean isMIUI() {
        boolean b = false;
        BadgeUtil badgeUtil = new BadgeUtil();
        // A null or empty launcher name leaves the result false.
        String currentLauncherName = BadgeUtil.getLauncherName(this.getApplicationContext());
        String[] miuiLauncherNames = {
                "com.miui.miuilite",
                "com.miui.home",
                "com.miui.miuihome",
                "com.miui.miuihome2",
                "com.miui.mihome",
                "com.miui.mihome2"
        };
        List<String> strings = Arrays.asList(miuiLauncherNames);
        if (!TextUtils.isEmpty(currentLauncherName)) {
            if (strings.contains(currentLauncherName)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Adds this activity to the shared list before the framework's onCreate runs, so the list
     * already contains it during the rest of creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Constants.activities.add(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes the entry added in onCreate so the shared list does not keep a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        Constants.activities.remove(this);
        super.onDestroy();
    }

    /**
     * Reads a groupid query parameter from a deep-link URI and, when online and the id is
     * positive, sends a subscription request for that group.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.log("devlog", "BaseTab onNewIntent");
        try {
            // Intents without a data URI skip straight to the superclass call.
            Uri mUri = intent.getData();
            if (mUri != null) {
                String groupId = mUri
                        .getQueryParameter("groupid");
                // A missing or non-numeric groupid makes parseLong throw; the catch below absorbs
                // it and subscribeGroupId keeps its previous value.
                LoginActivity.subscribeGroupId = Long.parseLong(groupId);
                DebugLog.log("devlog", "subscribeGroupId=" + LoginActivity.subscribeGroupId);
                // The id is stored even when offline or zero; the request is sent only when online
                // with a positive id, for example groupid=42 while online.
                if (!Constants.isOffline && LoginActivity.subscribeGroupId > 0) {
                    // The id is sent as the byte form produced by ByteUtil.longToByte, with null
                    // as the second argument.
                    int seq = NoticeSender
                            .requestOptionalTlv(ByteUtil.longToByte(LoginActivity.subscribeGroupId), null);
                    // Records the returned sequence number against the group id, both as strings;
                    // for groupid=42 and a returned seq of 7 the entry is "7" mapped to "42".
                    SubscribeActivity.sSeqToGroupId.put("" + seq,
                            "" + LoginActivity.subscribeGroupId);
                }

            }
        } catch (Exception e) {
        }
        // Runs after the try block whether or not parsing succeeded.
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Marks the activity as running, then wakes each pending UI task: forced re-login, every popup
     * queue, kick-off and pending texts, and finally the panic button.
     */
    @Override
    protected void onResume() {
        Logger.log("devlog", "BaseTabActivity onResume1");
        // Set before super.onResume so the flag already reads false while the rest of the resume
        // work runs.
        isActivityOnStop = false;
        super.onResume();
        try {
            // When a forced re-login is pending and the main handler exists, message 127 is sent
            // to it immediately.
            if (JNIMsgProxy.isNeedForceLoginAgain
                    && MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(127);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For every pending popup queue: re-post its show message when the dialog is gone,
        // or when it is showing but has not been laid out yet.
        try {
            // A non-empty popUpList with a handler present leads to message 34 after 500 ms when
            // the global dialog is absent, hidden or reports it needs reshowing.
            if (BackgroundViewModel.popUpList != null && BackgroundViewModel.popUpList.size() > 0) {
                if ((BackgroundViewModel.dialogHandler != null && (BackgroundViewModel.globalMessageDialog == null || (!BackgroundViewModel.globalMessageDialog.isShowing() || MainActivity.popupControllerMsg94
                        .needsReshow())))) {
                    BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(34, 500);
                } else if (BackgroundViewModel.dialogHandler != null && BackgroundViewModel.globalMessageDialog != null
                        && BackgroundViewModel.globalMessageDialog.isShowing()) {
                    // Dialog reported as showing: measure its decor view with unspecified size
                    // specs to find whether it has any real size.
                    View decorView = BackgroundViewModel.globalMessageDialog.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    // A zero width or height means the dialog is treated as not laid out, so its
                    // show message is posted again after 500 ms.
                    if (width == 0 || height == 0) {
                        BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(34, 500);
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            // Same check for the queue served by message 126; here needsReshow is asked of the
            // dialog itself rather than of a separate controller.
            if (MainActivity.pendingPopupsMsg126 != null && MainActivity.pendingPopupsMsg126.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg126 == null || (!MainActivity.popupDialogMsg126.isShowing() || MainActivity.popupDialogMsg126.needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(126, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg126 != null
                        && MainActivity.popupDialogMsg126.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg126.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(126, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 103, with needsReshow taken from
            // its controller.
            if (MainActivity.pendingPopupsMsg103 != null && MainActivity.pendingPopupsMsg103.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg103 == null || (!MainActivity.popupDialogMsg103.isShowing() || MainActivity.popupControllerMsg103
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(103, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg103 != null
                        && MainActivity.popupDialogMsg103.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg103.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(103, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 102.
            if (MainActivity.pendingPopupsMsg102 != null && MainActivity.pendingPopupsMsg102.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg102 == null || (!MainActivity.popupDialogMsg102.isShowing() || MainActivity.popupControllerMsg102
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(102, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg102 != null
                        && MainActivity.popupDialogMsg102.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg102.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(102, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 82.
            if (MainActivity.pendingPopupsMsg82 != null && MainActivity.pendingPopupsMsg82.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg82 == null || (!MainActivity.popupDialogMsg82.isShowing() || MainActivity.popupControllerMsg82
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(82, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg82 != null
                        && MainActivity.popupDialogMsg82.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg82.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(82, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 1.
            if (MainActivity.pendingPopupsMsg1 != null && MainActivity.pendingPopupsMsg1.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg1 == null || (!MainActivity.popupDialogMsg1.isShowing() || MainActivity.popupControllerMsg1
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(1, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg1 != null
                        && MainActivity.popupDialogMsg1.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg1.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(1, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 68.
            if (MainActivity.pendingPopupsMsg68 != null && MainActivity.pendingPopupsMsg68.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg68 == null || (!MainActivity.popupDialogMsg68.isShowing() || MainActivity.popupControllerMsg68
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(68, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg68 != null
                        && MainActivity.popupDialogMsg68.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg68.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(68, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 81.
            if (MainActivity.pendingPopupsMsg81 != null && MainActivity.pendingPopupsMsg81.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg81 == null || (!MainActivity.popupDialogMsg81.isShowing() || MainActivity.popupControllerMsg81
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(81, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg81 != null
                        && MainActivity.popupDialogMsg81.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg81.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(81, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 48.
            if (MainActivity.pendingPopupsMsg48 != null && MainActivity.pendingPopupsMsg48.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg48 == null || (!MainActivity.popupDialogMsg48.isShowing() || MainActivity.popupControllerMsg48
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(48, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg48 != null
                        && MainActivity.popupDialogMsg48.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg48.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(48, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 107.
            if (MainActivity.pendingPopupsMsg107 != null && MainActivity.pendingPopupsMsg107.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg107 == null || (!MainActivity.popupDialogMsg107.isShowing() || MainActivity.popupControllerMsg107.needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(107, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg107 != null
                        && MainActivity.popupDialogMsg107.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg107.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(107, 500);
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            // Same re-post check for the queue served by message 108.
            if (MainActivity.pendingPopupsMsg108 != null && MainActivity.pendingPopupsMsg108.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg108 == null || (!MainActivity.popupDialogMsg108.isShowing() || MainActivity.popupControllerMsg108.needsReshow())) )) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(108, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg108 != null
                        && MainActivity.popupDialogMsg108.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg108.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(108, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 94.
            if (MainActivity.pendingPopupsMsg94 != null && MainActivity.pendingPopupsMsg94.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg94 == null || (!MainActivity.popupDialogMsg94.isShowing() || MainActivity.popupControllerMsg94
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(94, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg94 != null
                        && MainActivity.popupDialogMsg94.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg94.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(94, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 125.
            if (MainActivity.pendingPopupsMsg125 != null && MainActivity.pendingPopupsMsg125.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg125 == null || (!MainActivity.popupDialogMsg125.isShowing() || MainActivity.popupControllerMsg125
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(125, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg125 != null
                        && MainActivity.popupDialogMsg125.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg125.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(125, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // For release alerts the outer test needs releaseAlertDialog to exist already, so a
            // non-empty alertEmergencies list with no dialog yet posts nothing; otherwise message
            // 4 goes to emergencyHandler after 500 ms.
            if (BackgroundViewModel.releaseAlertDialog != null && BackgroundViewModel.alertEmergencies.size() > 0) {
                if ((BackgroundViewModel.emergencyHandler != null && (BackgroundViewModel.releaseAlertDialog == null || (!BackgroundViewModel.releaseAlertDialog.isShowing() || BackgroundViewModel.releaseDialogBuilder
                        .needsReshow())))) {
                    BackgroundViewModel.emergencyHandler.sendEmptyMessageDelayed(4, 500);
                } else if (BackgroundViewModel.emergencyHandler != null && BackgroundViewModel.releaseAlertDialog != null
                        && BackgroundViewModel.releaseAlertDialog.isShowing()) {
                    View decorView = BackgroundViewModel.releaseAlertDialog.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        BackgroundViewModel.emergencyHandler.sendEmptyMessageDelayed(4, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 113.
            if (MainActivity.pendingPopupsMsg113 != null && MainActivity.pendingPopupsMsg113.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg113 == null || (!MainActivity.popupDialogMsg113.isShowing() || MainActivity.popupControllerMsg113
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(113, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg113 != null
                        && MainActivity.popupDialogMsg113.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg113.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(113, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same re-post check for the queue served by message 114.
            if (MainActivity.pendingPopupsMsg114 != null && MainActivity.pendingPopupsMsg114.size() > 0) {
                if ((MainActivity.mainHandler != null && (MainActivity.popupDialogMsg114 == null || (!MainActivity.popupDialogMsg114.isShowing() || MainActivity.popupControllerMsg114
                        .needsReshow())))) {
                    MainActivity.mainHandler.sendEmptyMessageDelayed(114, 500);
                } else if (MainActivity.mainHandler != null && MainActivity.popupDialogMsg114 != null
                        && MainActivity.popupDialogMsg114.isShowing()) {
                    View decorView = MainActivity.popupDialogMsg114.getWindow().getDecorView();
                    decorView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    DebugLog.log("devlog", "dialog.width=" + width + "dialog.height=" + height);
                    if (width == 0 || height == 0) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(114, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // When kicked off, message 3 is sent to kickOffHandler with no delay if its dialog is
            // missing, hidden or bound to a different context.
            if (JNIMsgProxy.isKickOff
                    && NoticeSender.kickOffHandler != null
                    && (NoticeSender.messageDialog == null || (!NoticeSender.messageDialog
                    .isShowing() || NoticeSender.messageDialog.isDifferentContext()))) {
                NoticeSender.kickOffHandler
                        .sendEmptyMessage(3);
            }
        } catch (Exception e) {
        }
        try {
            // Any pending spanned texts send message 97 to the main handler immediately, with no
            // delay and no dialog check.
            if (MainActivity.pendingSpannedTexts != null && MainActivity.pendingSpannedTexts.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(97);
                }
            }
        } catch (Exception e) {
        }
        // Runs last, after all popup messages have been posted.
        initOnResumePanicSoundBtn();
    }

    @Override
    protected void onStop() {
        // Set before super.onStop so code that reads the flag during the stop sees the activity as
        // stopped.
        isActivityOnStop = true;
        Logger.log("devlog", "basicTabactivity on Stop");
        super.onStop();
    }

    /**
     * Shows the panic button whenever panic is active, setting the shared playing flag itself, and
     * hides it with the flag cleared otherwise; the view and its click listener are bound lazily
     * as in initOnResumePanicSoundBtn.
     */
    public void showPanicSoundBtn() {
        if (iv_panic_sound == null) {
            iv_panic_sound = (ImageView) this
                    .findViewById(R.id.iv_panic_sound);
            // The layout has no panic button, so nothing is shown and the flag is left unchanged.
            if (iv_panic_sound == null) {
                return;
            }
            iv_panic_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared first so the fade started below ends by hiding the view.
                    ChatActivity.panicSoundPlaying = false;
                    if (PanicSound.panicActive) {
                        iv_panic_sound.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
                        AlphaAnimation anim = new AlphaAnimation(1, 0);
                        anim.setDuration(1500);
                        anim.setFillAfter(true);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Logger.log("devlog", "iv_panic_sound onAnimationEnd");
                                if (iv_panic_sound != null) {
                                    if (!ChatActivity.panicSoundPlaying) {
                                        iv_panic_sound.setAnimation(null);
                                        iv_panic_sound.setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        iv_panic_sound.startAnimation(anim);
                    } else {
                        iv_panic_sound.setAnimation(null);
                        iv_panic_sound.setVisibility(View.GONE);
                    }
                    // The scheduled task and the sound are stopped whether the button faded out or
                    // was hidden at once.
                    TaskHandler.cancelTask(-1007);
                    PanicSound.stop();
                }
            });
        }

        if (iv_panic_sound != null) {
            // Unlike initOnResumePanicSoundBtn, no prior flag is needed: an active panic alone
            // shows the button.
            if (PanicSound.panicActive) {
                // Setting the flag here makes a later resume restore the button and keeps a fade
                // already in progress from hiding it.
                ChatActivity.panicSoundPlaying = true;
                iv_panic_sound.setImageResource(R.drawable.panic_sound_anim);
                iv_panic_sound.setVisibility(View.VISIBLE);
                // Restores full opacity in case an earlier fade left the view at alpha 0.
                iv_panic_sound.setAlpha(1f);
                AnimationDrawable animationDrawable = (AnimationDrawable) iv_panic_sound.getDrawable();
                animationDrawable.start();
            } else {
                // Panic not active: clear the flag and hide the button so the flag never stays set
                // without a running panic.
                ChatActivity.panicSoundPlaying = false;
                iv_panic_sound.setVisibility(View.GONE);
            }
        }
    }
}
