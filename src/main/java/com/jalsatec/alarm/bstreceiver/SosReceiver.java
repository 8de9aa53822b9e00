/*
 * Turns hardware key broadcasts into SOS service starts that carry a press count. Each counted
 * press (an SOS-up after an SOS-down, or the button action) updates the count in
 * DeviceInfo.statusCode, using DeviceInfo.expiresAt as the last press time. Each press also
 * replaces a shared 1500 ms timer. When no further press arrives in that window, the timer task
 * starts SOSServices with the count, restarting the service if it is running, and resets both
 * fields. PTT broadcasts record their time and stop AppBootstrap's upload task. Press counting and
 * the timer task run under the class lock.
 */
package com.jalsatec.alarm.bstreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.myservice.SOSServices;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.RetrofitUtils;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import logging.DebugLog;
import logging.Logger;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SosReceiver extends BroadcastReceiver {
    final String TAG = "SosReceiver";

    public static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
    public static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    public static final String ACTION_CHANNEL_PREV = "android.intent.action.CHANNEL.prev";
    public static final String ACTION_CHANNEL_NEXT = "android.intent.action.CHANNEL.next";
    public static final String ACTION_ROTARY_KNOB = "com.siyata.intent.action.ROTARY_KNOB";
    public static final String ACTION_PTT = "android.intent.action.PTT";
    public static final String ACTION_PTT_DOWN = "android.intent.action.PTT.down";
    public static final String ACTION_PTT_UP = "android.intent.action.PTT.up";
    /**
     * Down and up form the hardware key pair: down sets sosButtonState to 1, and an up counts as a
     * press only while it is 1.
     */
    public static final String ACTION_SOS_DOWN = "android.intent.action.SOS.down";
    public static final String ACTION_SOS_UP = "android.intent.action.SOS.up";

    public static final String ACTION_SOS_BUTTON = "android.intent.action.SOS_BUTTON";
    /**
     * This button action counts as a press by itself, without down/up pairing.
     */
    public static final String ACTION_JALSATEC_SOS_BUTTON = "com.jalsatec.sos_button";

    /**
     * The single shared timer and its pending task. Each counted press replaces both, and a task
     * only acts if it is still the current one.
     */
    public static Timer sosTimer = null;
    public static TimerTask sosTimerTask = null;
    /**
     * Press timestamps for the current burst; a press that starts a new burst clears its list
     * first.
     */
    public static List<Long> sosUpClickTimes = new ArrayList<>();
    public static List<Long> sosButtonClickTimes = new ArrayList<>();
    /**
     * 1 between an SOS-down and the next SOS-up, 0 otherwise.
     */
    public static int sosButtonState = 0;
    /**
     * Timestamps in ms of the last PTT broadcast, timer fire, SOS down and SOS up; each is 0 until
     * it first happens.
     */
    public static long pttPressTime = 0;
    public static long sosTimerFireTime = 0;
    public static long sosDownTime = 0;
    public static long sosUpTime = 0;


    /**
     * Posts the JSON from RetrofitUtils.buildReleaseJson to a fixed base URL through
     * RetrofitUtils.sosUplink and logs the reply. When result_code is 1, the reply must contain a
     * data object with ongoing_sos_type, ongoing_sos_id and location_update_interval. A missing
     * key, a null body or invalid JSON throws, and the exception is caught and logged. A transport
     * failure reaches onFailure, which does nothing.
     */
    public void postSosReleaseData() {
        String sosReleaseJson = RetrofitUtils.buildReleaseJson();
        String url = "https://api.sos-service.example/";
        RetrofitUtils.sosUplink(url, sosReleaseJson, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx responses, so those reach the catch
                    // block through the call to string().
                    ResponseBody body = response.body();
                    String resultJson = body.string();
                    JSONObject resultObj = new JSONObject(resultJson);
                    int resultCode = resultObj.getInt("result_code");
                    Logger.log("jsmith", "Retrofit postSosReleaseData resultJson=" + resultJson);
                    if (resultCode == 1) {
                        JSONObject dataObj = resultObj.getJSONObject("data");
                        int ongoingSosType = dataObj.getInt("ongoing_sos_type");
                        long ongoingSosId = dataObj.getLong("ongoing_sos_id");
                        long locationUpdateInterval = dataObj.getLong("location_update_interval");
                    }
                } catch (Exception e) {
                    Logger.log("jsmith", "Retrofit postSosReleaseData error=" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.log("cg","SosReceiver action=" + intent.getAction() + " mySOSBtnAction=" + sosButtonState+"isAppRunning="+(AppBootstrap.getInstance() != null)+" clickStartTime="+ DeviceInfo.expiresAt);

        // Same model/flag gate as the other receivers; the log line above is written even when the
        // gate drops the broadcast.
        if (MyApplication.getInstance() != null) {
            if (!Constants.isSiyataAlarm) {
                return;
            }
        } else {
            if (Build.MODEL!=null &&Build.MODEL.toLowerCase().equals("toronto_sd7")) {
                Constants.isSiyataAlarm =true;
            }
            if (!Constants.isSiyataAlarm) {
                return;
            }
        }

        // sosButtonState still holds the value set by the preceding down, because the state for
        // this up is only cleared at the end of the method.
        if( intent.getAction().equals(ACTION_SOS_UP) && sosButtonState == 1){
            // The class lock makes press counting and the timer swap atomic with respect to the
            // timer task, which runs on the Timer thread and resets the same fields.
            synchronized (SosReceiver.class) {
            // A press more than 1500 ms after the previous one starts a new burst with count 1;
            // otherwise the count goes up. For example, presses at t=0, 800 and 1900 give 1, 2 and
            // 3. The timer then fires at 3400 and sets expiresAt to 0, so a press at 4000 starts
            // again at 1.
            if(System.currentTimeMillis() - DeviceInfo.expiresAt > 1500 ){
                DeviceInfo.statusCode = 1;
                DeviceInfo.expiresAt = System.currentTimeMillis();
                DebugLog.log("cg","sosClickCount1=" + DeviceInfo.statusCode);
                sosUpClickTimes.clear();
                sosUpClickTimes.add(System.currentTimeMillis());
            } else{
                DeviceInfo.statusCode = DeviceInfo.statusCode + 1;
                DeviceInfo.expiresAt = System.currentTimeMillis();
                DebugLog.log("cg","sosClickCount2=" + DeviceInfo.statusCode);
                sosUpClickTimes.add(System.currentTimeMillis());
            }

            // Cancels the old Timer thread and its pending task so only the newest press can fire.
            // A cancelled Timer cannot be scheduled again, so a new one is made below.
            if(sosTimer != null) {
                try{
                    sosTimer.cancel();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                sosTimer = null;
                try{
                    sosTimerTask.cancel();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                sosTimerTask = null;
            }
            // Both are null at this point, so every press builds a fresh Timer and task; the task
            // captures this call's context.
            if (sosTimer == null || sosTimerTask == null) {
                sosTimer = new Timer();
                sosTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (SosReceiver.class) {
                        // A replaced task can still get here if it started running and waited on
                        // the lock while a newer press took over; this identity check makes it
                        // exit without acting.
                        if (sosTimerTask != this) {
                            return;
                        }
                        DebugLog.log("cg","sosClickCount3=" + DeviceInfo.statusCode);
                        sosTimerFireTime = System.currentTimeMillis();
                        // If the service is not running, it is started with the count. If it is
                        // running, it is stopped and started again with the new count. On API 26
                        // and later startForegroundService is used.
                        if(!SOSServices.running) {
                            Intent sosServiceIntent = new Intent(context,SOSServices.class);
                            sosServiceIntent.putExtra("sosClickCount", DeviceInfo.statusCode);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(sosServiceIntent);
                            } else {
                                context.startService(sosServiceIntent);
                            }
                            // Setting the count and last-press time to 0 makes the next press
                            // begin a new burst.
                            DeviceInfo.statusCode = 0;
                            DeviceInfo.expiresAt = 0;
                        }else{
                            Intent sosServiceIntent = new Intent(context,SOSServices.class);
                            context.stopService(sosServiceIntent);
                            sosServiceIntent = new Intent(context,SOSServices.class);
                            sosServiceIntent.putExtra("sosClickCount", DeviceInfo.statusCode);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(sosServiceIntent);
                            } else {
                                context.startService(sosServiceIntent);
                            }
                            DeviceInfo.statusCode = 0;
                            DeviceInfo.expiresAt = 0;
                        }
                        }
                    }
                };
            }
            // The task fires 1500 ms after the latest press, the same window used for counting, so
            // a burst ends just when another press would no longer add to it.
            sosTimer.schedule(sosTimerTask, 1500);
            }

        } else if (intent.getAction().equals(ACTION_JALSATEC_SOS_BUTTON)) {
            // Uses the same counting and timer logic as the SOS-up branch, but without down/up
            // state and with its own timestamp list. Both branches share statusCode, expiresAt and
            // the timer, so mixed presses within 1500 ms add to one count.
            synchronized (SosReceiver.class) {
            if(System.currentTimeMillis() - DeviceInfo.expiresAt > 1500) {
                DeviceInfo.statusCode = 1;
                DeviceInfo.expiresAt = System.currentTimeMillis();
                DebugLog.log("cg", "sosClickCount1=" + DeviceInfo.statusCode);
                sosButtonClickTimes.clear();
                sosButtonClickTimes.add(System.currentTimeMillis());
            }else{
                DeviceInfo.statusCode = DeviceInfo.statusCode + 1;
                DeviceInfo.expiresAt = System.currentTimeMillis();
                DebugLog.log("cg", "sosClickCount2=" + DeviceInfo.statusCode);
                sosButtonClickTimes.add(System.currentTimeMillis());
            }

            if (sosTimer != null) {
                try {
                    sosTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sosTimer = null;
                try {
                    sosTimerTask.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sosTimerTask = null;
            }
            if (sosTimer == null || sosTimerTask == null) {
                sosTimer = new Timer();
                sosTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (SosReceiver.class) {
                        if (sosTimerTask != this) {
                            return;
                        }
                        DebugLog.log("cg", "sosClickCount3=" + DeviceInfo.statusCode);
                        sosTimerFireTime = System.currentTimeMillis();
                        if (!SOSServices.running) {
                            Intent sosServiceIntent = new Intent(context, SOSServices.class);
                            sosServiceIntent.putExtra("sosClickCount", DeviceInfo.statusCode);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(sosServiceIntent);
                            } else {
                                context.startService(sosServiceIntent);
                            }
                            DeviceInfo.statusCode = 0;
                            DeviceInfo.expiresAt = 0;
                        } else {
                            Intent sosServiceIntent = new Intent(context, SOSServices.class);
                            context.stopService(sosServiceIntent);
                            sosServiceIntent = new Intent(context, SOSServices.class);
                            sosServiceIntent.putExtra("sosClickCount", DeviceInfo.statusCode);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(sosServiceIntent);
                            } else {
                                context.startService(sosServiceIntent);
                            }
                            DeviceInfo.statusCode = 0;
                            DeviceInfo.expiresAt = 0;
                        }
                        }
                    }
                };
            }
            sosTimer.schedule(sosTimerTask, 1500);
            }
        } else if (intent.getAction().equals(ACTION_PTT) || intent.getAction().equals(ACTION_PTT_DOWN)
                || intent.getAction().equals(ACTION_PTT_UP)){
            // Any PTT action, whether plain, down or up, records its time and asks AppBootstrap,
            // if it exists, to stop its upload task.
            pttPressTime = System.currentTimeMillis();
            if (AppBootstrap.getInstance() != null) {
                AppBootstrap.getInstance().stopUploadTask();
            }
        }

        // This state update runs after the branches above, so an up is counted against the state
        // left by the preceding down and only then cleared. An up without a prior down is
        // therefore never counted.
        if (intent.getAction().equals(ACTION_SOS_DOWN)) {
            sosDownTime = System.currentTimeMillis();
            sosButtonState = 1;

        } else if (intent.getAction().equals(ACTION_SOS_UP)) {
            sosUpTime = System.currentTimeMillis();
            sosButtonState = 0;

        }

    }
}
