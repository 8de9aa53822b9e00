/*
 * Gives every activity built on it a touch debouncer, a forced app locale and font scale, a check
 * on resume that asks for pending dialogs again, and a panic-sound button. On each resume it walks
 * a fixed series of static queues held by MainActivity and BackgroundViewModel. For each queue
 * that is non-empty and whose dialog is missing, hidden, flagged for reshow or measured at zero
 * size, it posts that queue's message to the owning handler after 500 ms. Each check sits in its
 * own try block, so a failure in one does not stop the rest, and the panic button is refreshed
 * last. Activities join Constants.activities in onCreate and leave it in onDestroy. The static
 * ChatActivity.panicSoundPlaying flag decides whether the button stays visible across screens and
 * fades.
 */
package com.zallania.jalsatec.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import badger.BadgeUtil;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.StringPair;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import logging.DebugLog;
import logging.Logger;

/**
 * Only the four fields below are per instance; the dialogs, queues, handlers and playing flag it
 * reads or writes are all static on other classes, so every live instance of this type sees the
 * same ones.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Starts true. It becomes false at the start of onResume, before super.onResume runs, and true
     * again at the start of onStop, so it is false only between a resume and the next stop.
     */
    boolean isActivityOnStop = true;
    /**
     * Epoch milliseconds of the last touch-down that isFastDoubleClick accepted. It starts at
     * zero, so the first touch always passes, because its gap from zero is far above 300 ms.
     */
    private long lastClickTime = 0L;
    /**
     * Looked up lazily from R.id.iv_panic_sound by showPanicSoundBtn or initOnResumePanicSoundBtn,
     * then kept. It stays null while the layout has no such id, and each of the three methods that
     * use it tests for null first.
     */
    ImageView iv_panic_sound;

    /**
     * Assigned once in onCreate from this activity, so it is null for any caller that reads it
     * before onCreate has run.
     */
    protected LayoutInflater inflater;
    /**
     * Fades the button out only when it is visible and the current context is
     * a ChatActivity. Otherwise it is hidden at once. Both paths clear the shared playing flag.
     */
    public void dismissPanicSoundBtn() {
        // The fade path needs all four tests: a found button, a non-null shared context, a visible
        // button, and a ChatActivity as that context. Constants.mContext is static, so the
        // ChatActivity test looks at the shared context, not necessarily at this activity.
        if (this.iv_panic_sound != null && Constants.mContext != null
                && this.iv_panic_sound.getVisibility() == View.VISIBLE && Constants.mContext instanceof ChatActivity) {
            // Goes from fully opaque to transparent over 1500 ms. setFillAfter keeps the
            // transparent end state drawn until the animation is removed in onAnimationEnd.
            Animation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setDuration(1500L);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    DebugLog.log("lujingang", "7iv_panic_sound onAnimationEnd");
                    // Hides only if nothing set the playing flag back to true during the 1500 ms
                    // fade. A showPanicSoundBtn call in that window therefore leaves the button on
                    // screen, still carrying the finished animation.
                    if (BaseAppCompatActivity.this.iv_panic_sound != null && !ChatActivity.panicSoundPlaying) {
                        BaseAppCompatActivity.this.iv_panic_sound.setAnimation((Animation)null);
                        BaseAppCompatActivity.this.iv_panic_sound.setVisibility(View.GONE);
                    }

                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.iv_panic_sound.startAnimation(alphaAnimation);
            // Cleared right after the fade starts, not when it ends, so the end handler sees false
            // unless another call sets the flag true before the fade completes.
            ChatActivity.panicSoundPlaying = false;
        } else if (this.iv_panic_sound != null) {
            // Removing the animation before GONE drops any fill-after state left by an earlier
            // fade, so a later show starts from a clean view.
            this.iv_panic_sound.setAnimation((Animation)null);
            this.iv_panic_sound.setVisibility(View.GONE);
            ChatActivity.panicSoundPlaying = false;
        }
    }
    /**
     * Only ACTION_DOWN is filtered. Returning true consumes a too-early press so no child view
     * receives it, while the MOVE and UP events of the same gesture still go to super.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.isFastDoubleClick()) {
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }
    // True when this touch comes within 300 ms of the last accepted one.
    public boolean isFastDoubleClick() {
        // Example: the last accepted touch was at 10,000 and a new one arrives at 10,200. The gap
        // of 200 is inside 0..300, so this returns true and the base stays 10,000. A touch at
        // 10,350 gives 350, so it returns false and moves the base to 10,350.
        long time = System.currentTimeMillis();
        long timeD = time - this.lastClickTime;
        // A negative gap, as when the wall clock is set back, falls outside the range, so that
        // touch is accepted and becomes the new base instead of being blocked.
        if (0L <= timeD && timeD <= 300L) {
            return true;
        } else {
            // Only accepted touches move the base, so taps 200 ms apart pass every other one: 0 is
            // accepted, 200 is rejected (gap 200), 400 is accepted (gap 400), 600 is rejected.
            this.lastClickTime = time;
            return false;
        }
    }
    /**
     * Every resource lookup through this activity returns the application's Resources object after
     * forcing a locale and font scale onto it. The saved language preference is read again on each
     * call, so changing it affects the next lookup without a restart.
     */
    @Override
    public Resources getResources() {
        // Takes the application-wide Resources, not this activity's own. The configuration written
        // below therefore lands on that shared object and is seen through every reference to it.
        Resources resources = MyApplication.getInstance().getResources();
        SharedPreferences preferences = this.getSharedPreferences("language", MODE_PRIVATE);
        // A missing preference yields the empty string, which the chain below sends to
        // Constants.myLocalSystemLanguage rather than to a fixed locale.
        String currentLang = preferences.getString("name", "");
        Configuration config = resources.getConfiguration(); // 获得设置对象
        // Pinning fontScale to 1.0 on each call means text resolved through these resources
        // ignores the system font size setting.
        config.fontScale = 1.0f;
        Locale newLocale;
        // Entries 0 and 7 of Constants.languageArrays both give Locale.US. Entries 1 to 6 each
        // give one fixed locale, an empty value gives the device language from Constants, and
        // anything else gives Locale.ENGLISH.
        if (!currentLang.equals(Constants.languageArrays[0]) && !currentLang.equals(Constants.languageArrays[7])) {
            if (currentLang.equals(Constants.languageArrays[1])) {
                newLocale = Locale.UK;
            } else if (currentLang.equals(Constants.languageArrays[2])) {
                newLocale = new Locale("es");
            } else if (currentLang.equals(Constants.languageArrays[3])) {
                newLocale = new Locale("fr");
            } else if (currentLang.equals(Constants.languageArrays[4])) {
                newLocale = new Locale("zh");
            } else if (currentLang.equals(Constants.languageArrays[5])) {
                newLocale = new Locale("ja");
            } else if (currentLang.equals(Constants.languageArrays[6])) {
                newLocale = new Locale("pt");
            } else if(currentLang.equals("")){
                // The device language from Constants decides the locale only when no language has
                // been saved at all.
                newLocale = new Locale(Constants.myLocalSystemLanguage);
            }else{
                // An unrecognised saved value falls back to the generic English locale, not the US
                // variant used for entries 0 and 7.
                newLocale = Locale.ENGLISH;
            }
        } else {
            newLocale = Locale.US;
        }

        // Writes the chosen locale and the pinned font scale into the shared Resources, so strings
        // resolved afterwards, by this activity or another, come out in this language.
        config.setLocale(newLocale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * True only when the current launcher's package name is non-empty and exactly equals one of
     * the six listed names. A null or empty name from BadgeUtil.getLauncherName gives false.
     */
    public boolean isMIUI() {
        new BadgeUtil();
        String launcherPackageName = BadgeUtil.getLauncherName(this.getApplicationContext());
        List<String> launcherNames = Arrays.asList("com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2");
        return !TextUtils.isEmpty(launcherPackageName) && launcherNames.contains(launcherPackageName);
    }

    /**
     * Adds only a log line before the standard framework handling of the new intent.
     */
    protected void onNewIntent(Intent intent) {
        Logger.log("lujingang", "BaseActivity onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the keyboard for the focused view's
     * window. Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard shown with SHOW_FORCED
     * is left open.
     */
    public void hideSoftInputView() {
        // The string "input_method" is the value of Context.INPUT_METHOD_SERVICE, which is why the
        // cast to InputMethodManager holds.
        InputMethodManager manager = (InputMethodManager)this.getSystemService("input_method");
        if (this.getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
        }

    }

    public BaseAppCompatActivity() {
    }

    /**
     * super.onCreate runs first. The instance is added to Constants.activities here and removed in
     * onDestroy, so the list holds each created, not yet destroyed activity of this type.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is kept on only when running on a Chromebook.
        if (Constants.isChromeBook) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Constants.activities.add(this);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Created from this activity, so views it inflates use the activity's theme and context.
        this.inflater = LayoutInflater.from(this);
        //调整音量大小和旁边可视化大小
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    /**
     * isActivityOnStop is cleared before super.onResume. Every step after that only posts messages
     * to handlers and never builds dialog content itself. Each posted request is therefore handled
     * later on the handler's thread.
     */
    protected void onResume() {
        Logger.log("lujingang", "BaseActivity onResume1");
        this.isActivityOnStop = false;
        super.onResume();

        try {
            // While the forced re-login flag stays set, every resume forwards message 127 to the
            // main handler. Nothing is sent if MainActivity has no handler yet.
            if (JNIMsgProxy.isNeedForceLoginAgain) {
                Handler handler = MainActivity.mainHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(127);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For each pending queue: ask again for its dialog when it is missing, hidden or not laid out yet.
        check:
        try {
            List<StringPair> list = BackgroundViewModel.popUpList;
            if (list != null && list.size() > 0) {
                if (BackgroundViewModel.dialogHandler != null) {
                    Dialog dialog = BackgroundViewModel.globalMessageDialog;
                    // Re-requests when there is no dialog, when it is not showing, or when a
                    // reshow is flagged. The reshow flag read here is the one on
                    // MainActivity.sendCrisisCastBuilder, so a reshow flagged there also re-posts
                    // this queue's message 34.
                    if (dialog == null || !dialog.isShowing() || MainActivity.sendCrisisCastBuilder.needsReshow()) {
                        // Nothing removes an already pending message 34 first. Two resumes within
                        // 500 ms therefore leave two copies queued on the dialog handler.
                        BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(34, 500L);
                        break check;
                    }
                }

                // Reached only when the first test posted nothing. The dialog is then showing and
                // no reshow is flagged, or the handler is null, in which case nothing is posted
                // here either.
                if (BackgroundViewModel.dialogHandler != null) {
                    Dialog dialog = BackgroundViewModel.globalMessageDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = BackgroundViewModel.globalMessageDialog.getWindow().getDecorView();
                        // Measuring the decor view with UNSPECIFIED specs asks for its natural
                        // size. A dialog that reports showing but still measures zero is asked for
                        // again.
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        // For example, a measured 0 x 480 or 320 x 0 posts message 34 again, while
                        // 320 x 480 leaves the showing dialog alone.
                        if (width == 0 || height == 0)
                            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(34, 500L);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Same two-step check for the crisis-cast queue, posting message 126 to the main handler.
        // Here the reshow test is called on MainActivity.crisisCastDialog itself rather than on a
        // builder.
        check:
        try {
            List<MessageEntity> list = MainActivity.crisisCastList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.crisisCastDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.crisisCastDialog.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(126, 500L);
                        break check;
                    }
                }

                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.crisisCastDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.crisisCastDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(126, 500L);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Audio-reply queue: the first request and the zero-size retry both post message 103, so
        // the handler receives the same message on either path.
        check:
        try {
            List<MessageEntity> list = MainActivity.audioReplyList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.audioReplyDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.audioReplyBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(103, 500L);
                        break check;
                    }
                }

                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.audioReplyDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.audioReplyDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(103, 500L);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Audio-message queue with message 102, its reshow flag taken from
        // MainActivity.audioMessageBuilder.
        check:
        try {
            List<MessageEntity> list = MainActivity.audioMessageList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.audioMessageDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.audioMessageBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(102, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.audioMessageDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.audioMessageDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(102, 500L);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Alert queue of Alert entries, message 82. The reshow flag comes from
        // MainActivity.iosAlertBuilder, and a null dialog is re-requested the same way as a hidden
        // one.
        check:
        try {
            List<Alert> list = MainActivity.iosAlertList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.iosAlertDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.iosAlertBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(82, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.iosAlertDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.iosAlertDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(82, 500L);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Alert-message queue, also holding Alert entries, re-requested with message 1 on the main
        // handler.
        check:
        try {
            List<Alert> list = MainActivity.alertMessageList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.alertMessageDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.alertMessageBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(1, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.alertMessageDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.alertMessageDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(1, 500L);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Call-cast queue; its entries are SortableEntry rather than MessageEntity, and it posts
        // message 68.
        check:
        try {
            List<SortableEntry> list = MainActivity.callCastList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.callCastDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.callCastBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(68, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.callCastDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.callCastDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(68, 500L);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Location-report queue, message 81, with the reshow flag taken from
        // MainActivity.locationReportBuilder.
        check:
        try {
            List<LocationReport> list = MainActivity.locationReportList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.locationReportDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.locationReportBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(81, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.locationReportDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.locationReportDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(81, 500L);
                    }
                }
            }
        } catch (Exception e) {
        }
        // The audio-panic queue holds LocationReport entries, like the queue above, but it posts
        // message 48 and reads its own dialog and builder.
        check:
        try {
            List<LocationReport> list = MainActivity.audioPanicList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.audioPanicDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.audioPanicBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(48, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.audioPanicDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.audioPanicDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(48, 500L);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Outgoing crisis-cast queue, message 94. Its builder is the same one whose reshow flag
        // also drives the first check on BackgroundViewModel.popUpList.
        check:
        try {
            List<MessageEntity> list = MainActivity.sendCrisisCastList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.sendCrisisCastDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.sendCrisisCastBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(94, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.sendCrisisCastDialog;
                    if (dialog != null && dialog.isShowing()) {

                        View view2 = MainActivity.sendCrisisCastDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(94, 500L);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Outgoing audio-reply queue, message 125, checked against
        // MainActivity.sendAudioReplyDialog.
        check:
        try {
            List<MessageEntity> list = MainActivity.sendAudioReplyList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.sendAudioReplyDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.sendAudioReplyBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(125, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.sendAudioReplyDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.sendAudioReplyDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(125, 500L);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Outgoing audio-message queue, message 107, with the same missing, hidden, reshow or
        // zero-size triggers.
        check:
        try {
            List<MessageEntity> list = MainActivity.sendAudioMessageList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.sendAudioMessageDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.sendAudioMessageBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(107, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.sendAudioMessageDialog;
                    if (dialog != null && dialog.isShowing()) {

                        View view2 = MainActivity.sendAudioMessageDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(107, 500L);
                    }
                }

            }
        } catch (Exception ex) {
        }
        // Outgoing text-message queue, message 108; a null list or handler skips the check
        // silently.
        check:
        try {
            List<MessageEntity> list = MainActivity.sendTextMessageList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.sendTextMessageDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.sendTextMessageBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(108, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.sendTextMessageDialog;
                    if (dialog != null && dialog.isShowing()) {

                        View view2 = MainActivity.sendTextMessageDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(108, 500L);
                    }
                }

            }
        } catch (Exception ex) {
        }


        // Unlike the list checks, this one starts only when releaseAlertDialog already exists and
        // alertEmergencies is non-empty. Inside it the dialog is never null, so only a hidden or
        // stale dialog, as judged by releaseDialogBuilder.isStale, is re-requested as message 4 on
        // emergencyHandler.
        check:
        try {
            if (BackgroundViewModel.releaseAlertDialog != null && BackgroundViewModel.alertEmergencies.size() > 0) {
                if (BackgroundViewModel.emergencyHandler != null) {
                    Dialog dialog = BackgroundViewModel.releaseAlertDialog;
                    if (dialog == null || !dialog.isShowing() || BackgroundViewModel.releaseDialogBuilder.isStale()) {
                        BackgroundViewModel.emergencyHandler.sendEmptyMessageDelayed(4, 500L);
                        break check;
                    }
                }

                if (BackgroundViewModel.emergencyHandler != null) {
                    Dialog dialog = BackgroundViewModel.releaseAlertDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = BackgroundViewModel.releaseAlertDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            BackgroundViewModel.emergencyHandler.sendEmptyMessageDelayed(4, 500L);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Outgoing cap-text queue, message 113; a dialog measured at zero size posts the same
        // message again.
        check:
        try {
            List<MessageEntity> list = MainActivity.sendCapTextMessageList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.sendCapTextMessageDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.sendCapTextMessageBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(113, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.sendCapTextMessageDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.sendCapTextMessageDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(113, 500L);
                    }
                }

            }
        } catch (Exception ex) {
        }
        // Capture queue, message 114, the last of the list-based checks.
        check:
        try {
            List<MessageEntity> list = MainActivity.captureList;
            if (list != null && list.size() > 0) {
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.captureDialog;
                    if (dialog == null || !dialog.isShowing() || MainActivity.captureBuilder.needsReshow()) {
                        MainActivity.mainHandler.sendEmptyMessageDelayed(114, 500L);
                        break check;
                    }
                }
                if (MainActivity.mainHandler != null) {
                    Dialog dialog = MainActivity.captureDialog;
                    if (dialog != null && dialog.isShowing()) {
                        View view2 = MainActivity.captureDialog.getWindow().getDecorView();
                        view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int height = view2.getMeasuredHeight();
                        int width = view2.getMeasuredWidth();
                        DebugLog.log("lujingang", "dialog.width=" + width + "dialog.height=" + height);
                        if (width == 0 || height == 0)
                            MainActivity.mainHandler.sendEmptyMessageDelayed(114, 500L);
                    }
                }


            }
        } catch (Exception ex) {
        }
        // Kick-off runs only while JNIMsgProxy.isKickOff is set and its handler exists. It sends
        // message 3 at once, with no delay and no size check, when the dialog is missing, hidden
        // or reports isDifferentContext.
        try {
            if (JNIMsgProxy.isKickOff && NoticeSender.kickOffHandler != null) {
                Dialog dialog = NoticeSender.messageDialog;
                if (dialog == null || !dialog.isShowing() || NoticeSender.messageDialog.isDifferentContext())
                    NoticeSender.kickOffHandler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
        }
        // Any non-empty announcement list posts message 97 at once on every resume, whether or not
        // anything is already showing for it.
        try {
            List<Spanned> list = MainActivity.announcementList;
            if (list != null && list.size() > 0 && MainActivity.mainHandler != null)
                MainActivity.mainHandler.sendEmptyMessage(97);
        } catch (Exception e) {
        }
        // Runs after every request is queued, so the panic button reflects the shared playing flag
        // as it stands at the end of this resume.
        initOnResumePanicSoundBtn();
    }

    protected void onStop() {
        // Set before super.onStop, mirroring the order used in onResume.
        this.isActivityOnStop = true;
        super.onStop();
    }

    protected void onDestroy() {
        // Removed before super.onDestroy, so the shared list no longer holds this instance while
        // destruction proceeds.
        Constants.activities.remove(this);
        super.onDestroy();
    }

    public void showAlertMessage(int resId) {
        // Toast.makeText resolves resId through this context's getResources, which is overridden
        // above, so the text follows the forced locale.
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the given text as is, for the short toast duration.
     */
    public void showAlertMessage(String mssg) {
        Toast.makeText(this, mssg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the animated button and sets ChatActivity.panicSoundPlaying true whenever
     * PanicSound.panicActive is set; otherwise it hides the button and clears the flag. Unlike
     * initOnResumePanicSoundBtn, it does not need the flag to be set already.
     */
    public void showPanicSoundBtn() {
        // The lookup and the click listener run only while the field is still null, so the
        // listener is attached once per activity. A layout without the id returns here with
        // nothing changed.
        if (this.iv_panic_sound == null) {
            this.iv_panic_sound = ((ImageView)this.findViewById(R.id.iv_panic_sound));
            if (this.iv_panic_sound == null) {
                return;
            }

            this.iv_panic_sound.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cleared before the fade, so the end handler hides the button. If
                    // showPanicSoundBtn runs during the 1500 ms, it sets the flag true and the
                    // button stays.
                    ChatActivity.panicSoundPlaying = false;
                    if (PanicSound.panicActive) {
                        // Replaces the frame animation with the static stop icon before fading, so
                        // the fading image is the stop icon.
                        iv_panic_sound.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
                        Animation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                        alphaAnimation.setDuration(1500L);
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                DebugLog.log("lujingang", "6iv_panic_sound onAnimationEnd");
                                if (iv_panic_sound != null && !ChatActivity.panicSoundPlaying) {
                                    iv_panic_sound.setAnimation((Animation)null);
                                    iv_panic_sound.setVisibility(View.GONE);
                                }

                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        iv_panic_sound.startAnimation(alphaAnimation);
                    } else {
                        // With no active panic there is nothing to fade, so the button is hidden
                        // at once and any leftover animation is removed.
                        iv_panic_sound.setAnimation((Animation)null);
                        iv_panic_sound.setVisibility(View.GONE);
                    }

                    // Both branches end here, so every click cancels task -1007 through
                    // TaskHandler and calls PanicSound.stop, even when panicActive was already
                    // false.
                    TaskHandler.cancelTask(-1007);
                    PanicSound.stop();
                }
            });
        }
        if (iv_panic_sound != null) {
            if (PanicSound.panicActive) {
                // The shared flag is set before the button is shown, so a fade still running from
                // an earlier dismiss ends without hiding it.
                ChatActivity.panicSoundPlaying=true;
                iv_panic_sound.setImageResource(R.drawable.panic_sound_anim);
                iv_panic_sound.setVisibility(View.VISIBLE);
                // The drawable just set must inflate to an AnimationDrawable for the cast on the
                // next line to hold; start() then plays its frames.
                iv_panic_sound.setAlpha(1f);
                ((AnimationDrawable) iv_panic_sound.getDrawable()).start();
            } else {
                ChatActivity.panicSoundPlaying=false;
                iv_panic_sound.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Resume-time counterpart of showPanicSoundBtn. It keeps the button visible only when
     * ChatActivity.panicSoundPlaying is already true and PanicSound.panicActive is still set, and
     * it never turns the flag on itself.
     */
    public void initOnResumePanicSoundBtn() {
        Logger.log("lujingang","msg.what==128");
        if (this.iv_panic_sound == null) {
            this.iv_panic_sound = ((ImageView)this.findViewById(R.id.iv_panic_sound));
            if (this.iv_panic_sound == null) {
                return;
            }

            // Same click behaviour as the listener in showPanicSoundBtn. Whichever of the two
            // methods finds the view first attaches its listener, and the other then skips setup
            // because the field is already set.
            this.iv_panic_sound.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ChatActivity.panicSoundPlaying = false;
                    if (PanicSound.panicActive) {
                        iv_panic_sound.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
                        Animation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                        alphaAnimation.setDuration(1500L);
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                DebugLog.log("lujingang", "5iv_panic_sound onAnimationEnd");
                                if (iv_panic_sound != null && !ChatActivity.panicSoundPlaying) {
                                    iv_panic_sound.setAnimation((Animation)null);
                                    iv_panic_sound.setVisibility(View.GONE);
                                }

                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        iv_panic_sound.startAnimation(alphaAnimation);
                    } else {
                        iv_panic_sound.setAnimation((Animation)null);
                        iv_panic_sound.setVisibility(View.GONE);
                    }

                    TaskHandler.cancelTask(-1007);
                    PanicSound.stop();
                }
            });
        }
        // Flag true with an active panic shows the animation. Flag true with an inactive panic
        // clears the flag and hides. Flag false hides and writes false again. A null view skips
        // all three.
        if (this.iv_panic_sound != null && ChatActivity.panicSoundPlaying) {
            if (PanicSound.panicActive) {
                iv_panic_sound.setImageResource(R.drawable.panic_sound_anim);
                iv_panic_sound.setVisibility(View.VISIBLE);
                iv_panic_sound.setAlpha(1f);
                ((AnimationDrawable) iv_panic_sound.getDrawable()).start();
            } else {
                ChatActivity.panicSoundPlaying=false;
                iv_panic_sound.setVisibility(View.GONE);
            }
        } else if (iv_panic_sound != null) {
            ChatActivity.panicSoundPlaying=false;
            iv_panic_sound.setVisibility(View.GONE);
        }
    }
}
