package com.jalsatec.alarm.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalsatec.alarm.netty.NettyTcpClient;

import java.util.Locale;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one NettyTcpClient. createClient must run before connect or sendJson, which use
 * nettyClient without a null check.
 */
public class NettyClientViewModel extends AndroidViewModel {
    final String tag = "NettyClientViewModel";
    NettyTcpClient nettyClient;

    public NettyClientViewModel(@NonNull Application application) {
        super(application);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Sends only while connected. Otherwise the JSON is not sent and no result callback runs.
     */
    private void sendJson(String json) {
        if (nettyClient.isConnected()) {
            nettyClient.sendMessage(json, new NettyCallbacks.SendListener() {
                @Override
                public void onSendResult(boolean isSuccess) {

                }
            });
        }
    }


    public void connect() {
        nettyClient.connect();
        Logger.log("NettyClientViewModel", "nettyTcpClient.connect");

    }

    MutableLiveData<Integer> resultLiveData;

    public MutableLiveData<Integer> getResultLiveData() {
        return resultLiveData;
    }

    public void createClient(String ip, int port, TextToSpeech textToSpeech) {
        // Each createClient call replaces the LiveData, so observers must fetch it again
        // afterwards. The getter returns null before the first call.
        disconnect();
        resultLiveData = new MutableLiveData<>();
        // Heartbeat and reconnect interval are both 30, the heartbeat payload is empty, and at
        // most one reconnect is attempted.
        nettyClient = new NettyTcpClient.Builder().setHeartbeatInterval(30L).setHeartbeatData("").setHost(ip).setPort(port).setMaxReconnectTimes(1).setSendHeartbeat(true).setReconnectInterval(30L).build();
        nettyClient.setListener(new NettyCallbacks.ClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onMessageResponse(Object response, int delayMillis) {
                try {
                    // The cast assumes the client delivers payloads as String.
                    String resultJson = (String) response;
                    Logger.log(tag, "onMessageResponseClient resultJson=" + resultJson);

                    JSONObject jsonObject = new JSONObject(resultJson);
                    String cmd = jsonObject.getString("cmd");
                    if (cmd.equals("CG_RES_CHECK_TOKEN")) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        int code = content.getInt("code");
                        // The token check code is published as is. setValue requires the main
                        // thread.
                        resultLiveData.setValue(code);
                    } else if (cmd.equals("CG_REFRESH_PUSH_NOTIFICATION")) {
                        try {
                            JSONObject content = jsonObject.getJSONObject("content");
                            JSONObject data = content.getJSONObject("data");
                            long alertId = data.getLong("alertId");
                            String textToSpeech_message = data.getString("textToSpeech");
                            // The language is reset to English before every announcement.
                            // QUEUE_FLUSH cuts off anything still being spoken.
                            textToSpeech.setLanguage(Locale.ENGLISH);
                            textToSpeech.speak(textToSpeech_message, TextToSpeech.QUEUE_FLUSH, null, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStatusChanged(int event, int retryCount) {

            }

            @Override
            public void onStop() {

            }
        });
    }

    @Override
    protected void onCleared() {
        disconnect();
        super.onCleared();
    }

    public void disconnect() {
        // Does nothing before createClient or once the client reports closed.
        if (nettyClient != null) {
            if (!nettyClient.isClosed()) {
                nettyClient.disconnect();
            }
        }
    }

}
