package com.jalsatec.alarm.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalsatec.alarm.MainActivity;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.myservice.SOSServices;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.RetrofitUtils;
import com.zallania.application.MyApplication;

import logging.DebugLog;
import logging.Logger;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//负责初始化APP使用的数据以及检测与服务器的连接状态
public class DeviceInitViewModel extends AndroidViewModel {
    final String tag = "MyDeviceInitViewModel";

    public DeviceInitViewModel(@NonNull Application application) {
        super(application);
    }

    MutableLiveData<Boolean> initState = new MutableLiveData<>();
    final int retryDelayMs = 30_000; // 失败后重试间隔

    public MutableLiveData<Boolean> getInitState() {
        return initState;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this ViewModel, so it
     * must be created on a Looper thread (normally the main one). what 1 is a retry and what 2
     * starts SOSServices.
     */
    Handler retryHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what==1) {
                // A retry that arrives after initialization has already succeeded is dropped, so a
                // late message cannot start a second check.
                if(!DeviceInfo.isInitialized)
                    requestStateCheck(); // 重试
            }else if(msg.what==2){
                Logger.log("MyDeviceInitViewModel", "start SOSServices1");

                // If SOSServices is already running, nothing is started, so repeated status checks
                // do not start it twice.
                if(SOSServices.running){

                }else {
                    long id = msg.getData().getLong("ongoing_sos_id");;
                    int type = msg.getData().getInt("ongoing_sos_type");;
                    Intent serviceIntent = new Intent(getApplication(), SOSServices.class);
                    serviceIntent.putExtra("isNeedRecordAudio", false);
                    serviceIntent.putExtra("ongoing_sos_id", id);
                    serviceIntent.putExtra("ongoing_sos_type", type);

                    // From API 26 the service must be started with startForegroundService, and it
                    // then has to call startForeground promptly or the system stops it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getApplication().startForegroundService(serviceIntent);
                    } else {
                        getApplication().startService(serviceIntent);
                    }
                    Logger.log("MyDeviceInitViewModel", "start SOSServices2");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each call sends one status check. Every failure path calls removeMessages(1) before
     * re-posting, so at most one retry is pending and the gap stays 30 s rather than stacking.
     */
    public synchronized void requestStateCheck() {
        String apiUrl = "https://alarm.example/";
        String json=  RetrofitUtils.buildStatusCheckJson();
        DebugLog.log("MyDeviceInitViewModel", "getStateCheckJson="+json);
        RetrofitUtils.sosUplink(apiUrl, json, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only HTTP 200 is parsed and any other code retries. A 200 whose result_code
                    // is not 1 changes nothing and schedules no retry.
                    if(response.code() == 200){
                        String res = response.body().string();
                        JSONObject jsonObject = new JSONObject(res);
                        int result_code = jsonObject.getInt("result_code");
                        // A missing required key (ongoing_sos_type, ongoing_sos_id,
                        // location_update_interval, user_account, user_password, capi_url,
                        // wss_url) throws into the catch below and schedules a retry. Fields
                        // assigned before that key keep their new values.
                        try{
                            DebugLog.log("MyDeviceInitViewModel", "Retrofit result_code="+result_code+" response_code="+response.code());

                            if (result_code==1)
                            {
                                JSONObject data=jsonObject.getJSONObject("data");
                                DeviceInfo.ongoingSosType=data.getInt("ongoing_sos_type");
                                long id=data.getLong("ongoing_sos_id");
                                // An id of 0 means no SOS is in progress, and
                                // DeviceInfo.totalBytes keeps its previous value.
                                if(id!=0){
                                    DeviceInfo.totalBytes = id;
                                }

                                //室内定位开关：wifi与beacon
                                if(data.has("indoor_location_switch")){
                                    // When this object is present, both wifi and beacon are
                                    // required. A value of 1 turns a flag on and any other value
                                    // turns it off.
                                    JSONObject indoorLocationSwitch=data.getJSONObject("indoor_location_switch");
                                    int keep_wifi=indoorLocationSwitch.getInt("wifi");
                                    int keep_beacon=indoorLocationSwitch.getInt("beacon");
                                    if (keep_wifi==1)
                                    {
                                        DeviceInfo.keepAlive =true;
                                    }
                                    else
                                    {
                                        DeviceInfo.keepAlive =false;
                                    }
                                    if (keep_beacon==1)
                                    {
                                        DeviceInfo.autoReconnect =true;
                                    }
                                    else
                                    {
                                        DeviceInfo.autoReconnect =false;
                                    }
                                }

                                //默认关闭状态
                                DeviceInfo.lastDelay=data.getLong("location_update_interval");
                                // Defaults to false when the key is absent. A true value stops the
                                // ongoing SOS from restarting SOSServices below.
                                boolean app_sos_status=false;
                                if(data.has("location_update_stop")) {
                                    app_sos_status = data.getBoolean("location_update_stop");
                                }
                                if(data.has("soscheck_length_at_login")){
                                    DeviceInfo.sosCheckLengthAtLogin=data.getLong("soscheck_length_at_login");
                                }
                                String user_account=data.getString("user_account");
                                // This must run before userAccount is overwritten at the next
                                // assignment, or an account change would go unnoticed. An empty
                                // userAccount, as on the first check, never triggers reLogin.
                                if(!DeviceInfo.userAccount.equals("") && !user_account.equals(DeviceInfo.userAccount)){
                                    AppBootstrap.getInstance().reLogin();
                                }
                                DeviceInfo.userAccount =user_account;
                                DeviceInfo.userPassword =data.getString("user_password");
                                DeviceInfo.capiUrl =data.getString("capi_url");
                                DeviceInfo.wssUrl =data.getString("wss_url");
                                if(data.has("auto_feedback")){
                                    if(data.getInt("auto_feedback")==1){
                                        DeviceInfo.isPaused = true;
                                    }else{
                                        DeviceInfo.isPaused = false;
                                    }
                                }
                                if(data.has("display_template")) {
                                    JSONObject jsonDisplayTemplate = data.getJSONObject("display_template");
                                    if(jsonDisplayTemplate.has("alert")){
                                        DeviceInfo.ALERT_TEXT_TEMPLATE = jsonDisplayTemplate.getString("alert");
                                    }
                                    if(jsonDisplayTemplate.has("checkin")) {
                                        DeviceInfo.CHECKIN_TITLE_TEMPLATE = jsonDisplayTemplate.getString("checkin");
                                    }
                                    if(jsonDisplayTemplate.has("message")){
                                        JSONObject jsonMessage = jsonDisplayTemplate.getJSONObject("message");
                                        // When "message" is present, both text and audio are
                                        // required.
                                        DeviceInfo.MESSAGE_TEMPLATE =jsonMessage.getString("text");
                                        DeviceInfo.VOICE_RECORD_TEMPLATE =jsonMessage.getString("audio");
                                    }
                                    // All four values are written even when only some keys came
                                    // back. Absent keys persist whatever DeviceInfo already held.
                                    // commit() writes synchronously on the calling thread.
                                    SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("display_template",Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("alert", DeviceInfo.ALERT_TEXT_TEMPLATE);
                                    editor.putString("checkin", DeviceInfo.CHECKIN_TITLE_TEMPLATE);
                                    editor.putString("text", DeviceInfo.MESSAGE_TEMPLATE);
                                    editor.putString("audio", DeviceInfo.VOICE_RECORD_TEMPLATE);
                                    editor.commit();
                                }
                                if(data.has("voice_template")) {
                                    JSONObject jsonVoiceTemplate = data.getJSONObject("voice_template");
                                    if (jsonVoiceTemplate.has("alert")) {
                                        DeviceInfo.ALERT_ACTIONS_JSON = jsonVoiceTemplate.getJSONArray("alert").toString();
                                    }
                                    if (jsonVoiceTemplate.has("checkin")) {
                                        DeviceInfo.CHECKIN_SOUND_JSON = jsonVoiceTemplate.getJSONArray("checkin").toString();
                                    }
                                    if (jsonVoiceTemplate.has("message")) {
                                        DeviceInfo.MESSAGE_SOUND_JSON = jsonVoiceTemplate.getJSONArray("message").toString();
                                    }
                                    // Same rule as the display templates: all three entries are
                                    // rewritten, and absent keys keep their earlier values.
                                    SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("voice_template",Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("alert", DeviceInfo.ALERT_ACTIONS_JSON);
                                    editor.putString("checkin", DeviceInfo.CHECKIN_SOUND_JSON);
                                    editor.putString("message", DeviceInfo.MESSAGE_SOUND_JSON);
                                    editor.commit();
                                }
                                SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("Account",Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("userAccount", DeviceInfo.userAccount);
                                editor.commit();

                                if(data.has("tts_repeat_times")){
                                    DeviceInfo.ttsRepeatTimes=data.getInt("tts_repeat_times");
                                }
                                if(data.has("sos_volume_type")){
                                    DeviceInfo.sosVolumeType=data.getInt("sos_volume_type");
                                }
                                if(data.has("sos_volume_level")){
                                    DeviceInfo.sosVolumeLevel=data.getDouble("sos_volume_level");
                                }
                                if(data.has("msg_volume_type")){
                                    DeviceInfo.msgVolumeType=data.getInt("msg_volume_type");
                                }
                                if(data.has("msg_volume_level")){
                                    DeviceInfo.msgVolumeLevel=data.getDouble("msg_volume_level");
                                }
                                if(data.has("timer_interval")){
                                    // When timer_interval is present, all three intervals are
                                    // required.
                                    JSONObject timerInterval=data.getJSONObject("timer_interval");
                                    DeviceInfo.pingIntervalSec=timerInterval.getInt("okhttp_ping");
                                    DeviceInfo.reconnectDelaySec=timerInterval.getInt("app_ping");
                                    DeviceInfo.timeoutSec=timerInterval.getInt("statuscheck");
                                }
                                if(data.has("vibrate")){
                                    JSONObject vibrate=data.getJSONObject("vibrate");
                                    DeviceInfo.silenceAlertSeconds=vibrate.getInt("silence_alert");

                                }
                                //初始化完成
                                initState.setValue(true);
                                //通知MainActivity
                                Handler handler= MainActivity.handler;
                                if (handler != null) {
                                    // Message 6 is sent only if MainActivity has set its static
                                    // handler, otherwise the notice is skipped.
                                    handler.sendEmptyMessage(6);
                                }
                                //处于一个sos则启动SOSServices
                                if(id!=0 && !app_sos_status  && retryHandler !=null) {
                                    Message message = new Message();
                                    message.what = 2;
                                    message.getData().putLong("ongoing_sos_id", id);
                                    message.getData().putInt("ongoing_sos_type", DeviceInfo.ongoingSosType);
                                    retryHandler.sendMessage(message);
                               }
                                DebugLog.log("MyDeviceInitViewModel", "Retrofit userAccount="+user_account+"ongoing_sos_id="+id+" location_update_interval="+DeviceInfo.lastDelay);
                            }
                        }catch (Exception e){
                            // Reached by any failure while reading data, including a missing
                            // required key.
                            DebugLog.log("MyDeviceInitViewModel", "Retrofit onResponse error="+e.toString());
                            if(retryHandler!=null) {
                                retryHandler.removeMessages(1);
                                retryHandler.sendEmptyMessageDelayed(1, retryDelayMs); // 延迟30秒后重试
                            }
                            e.printStackTrace();
                        }
                    }else{
                        if(retryHandler!=null) {
                            retryHandler.removeMessages(1);
                            retryHandler.sendEmptyMessageDelayed(1, retryDelayMs); // 延迟30秒后重试
                        }
                    }
                }catch (Exception e){
                    // Covers reading the body, parsing it and a missing result_code.
                    DebugLog.log("MyDeviceInitViewModel", "Retrofit onResponse error="+e.toString());
                    if(retryHandler!=null) {
                        retryHandler.removeMessages(1);
                        retryHandler.sendEmptyMessageDelayed(1, retryDelayMs); // 延迟30秒后重试
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try{
                    // Logs only when a message exists. A retry is scheduled either way.
                    if(t!=null && t.getMessage()!=null){
                        DebugLog.log("MyDeviceInitViewModel", "Retrofit failed apiUrl="+apiUrl+" error="+t.getMessage());
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                if(retryHandler!=null) {
                    retryHandler.removeMessages(1);
                    retryHandler.sendEmptyMessageDelayed(1, retryDelayMs); // 延迟30秒后重试
                }
            }
        });
    }
}
