/*
 * Chooses one alert to show on the device display from the shared DeviceInfo alert lists and
 * passes it to the display manager as a JSON object. Active alerts win: the first entry is shown,
 * or the first type -5 entry while RecordAlertAudioViewModel.isCapturing is true. Types -6, -5 and
 * -4 are drawn, the last two with a one-item option list. With no active alerts, sent alerts and
 * then pending alerts are handed to RotaryKnobEventReceiver. The screen is woken first when
 * DeviceInfo.isRunning is false.
 */
package com.jalsatec.alarm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.WakeLockUtil2;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

import logging.DebugLog;
import model.AlertMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowLedMessageViewModel extends AndroidViewModel {
    public ShowLedMessageViewModel(@NonNull Application application) {
        super(application);
    }
    final String tag="ShowLedMessageViewModel";
    public void showLedMessages(){
        try {
            DebugLog.log(tag, "showLedMessages showLedMessages");
            // With all three lists empty nothing is woken or drawn.
            if(DeviceInfo.activeAlerts.size()==0&&DeviceInfo.sentAlerts.size()==0&&DeviceInfo.pendingAlerts.size()==0){
                DebugLog.log(tag, "showLedMessages return");
                return;
            }
            // The wake lock is taken only when DeviceInfo.isRunning is false, and it turns the
            // screen on.
            if(!DeviceInfo.isRunning){
                try {
                    WakeLockUtil2.wakeScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            AlertMessage am;

            if(DeviceInfo.activeAlerts.size()>0) {

                // The default choice; the capture check below may replace it.
                am = DeviceInfo.activeAlerts.get(0);

                // while capturing audio, prefer the recording message
                if (RecordAlertAudioViewModel.isCapturing && am.getType() != -5) {
                    // Takes the first type -5 entry; if none exists, am stays the first entry.
                    for (int i = 0; i < DeviceInfo.activeAlerts.size(); i++) {
                        AlertMessage amtemp = DeviceInfo.activeAlerts.get(i);
                        if (amtemp.getType() == -5) {
                            am = amtemp;
                            break;
                        }
                    }

                }

                DebugLog.log(tag, "showLedMessages type=" + am.getType());
                // Only types -6, -5 and -4 draw anything; any other type leaves the display as it
                // is, and the else-if chain keeps the sent and pending lists from being consulted.
                if (am.getType() == -6) {
                    // Each branch stops message audio before drawing.
                    RotaryKnobEventReceiver.stopPlayMessageAudio();
                    try {
                        JSONObject objLedMessage = new JSONObject();
                        JSONObject objtemp = new JSONObject();
                        // The id field holds a nested object serialized as text, for example
                        // {"id":7,"msgType":-6} as a string.
                        objtemp.put("id", am.getId());
                        objtemp.put("msgType", am.getType());
                        objLedMessage.put("id", objtemp.toString());
                        objLedMessage.put("line1", am.getText());
                        objLedMessage.put("fontsize", DeviceInfo.mode);
                        // The scroll keys are added only when sound is enabled, with the value
                        // from DeviceInfo.vibrateMode and a fixed 2000 timeout.
                        if (DeviceInfo.soundEnabled) {
                            objLedMessage.put("manualscroll", DeviceInfo.vibrateMode);
                            objLedMessage.put("manualscrolltimeout", 2000);
                        }

                        // line2 is set empty only when lastMessage equals this fixed string; a
                        // null lastMessage throws here, the inner catch prints it, and nothing is
                        // drawn.
                        if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                            objLedMessage.put("line2", "");
                        }
                        objLedMessage.put("timeout", false);
                        objLedMessage.put("eventallowed", 0);

                        AppBootstrap.getInstance().getDisplayManager().drawMsgText2(objLedMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (am.getType() == -5) {

                    RotaryKnobEventReceiver.stopPlayMessageAudio();

                    try {
                        JSONObject objLedMessage = new JSONObject();
                        JSONObject objTemp = new JSONObject();
                        objTemp.put("id", am.getId());
                        objTemp.put("msgType", am.getType());
                        objLedMessage.put("id", objTemp.toString());
                        objLedMessage.put("line1", am.getText());
                        objLedMessage.put("fontsize", DeviceInfo.mode);
                        if (DeviceInfo.soundEnabled) {
                            objLedMessage.put("manualscroll", DeviceInfo.vibrateMode);
                            objLedMessage.put("manualscrolltimeout", 2000);
                        }

                        if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                            objLedMessage.put("line2", "");
                        }
                        objLedMessage.put("timeout", false);
                        objLedMessage.put("eventallowed", 0);

                        JSONArray ja = new JSONArray();
                        ja.put(MyApplication.getInstance().getString(R.string.sd7_send_audio));
                        objLedMessage.put("optionlist", ja);

                        AppBootstrap.getInstance().getDisplayManager().drawMsgText2(objLedMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (am.getType() == -4) {
                    RotaryKnobEventReceiver.stopPlayMessageAudio();

                    try {
                        JSONObject objLedMessage = new JSONObject();
                        JSONObject objTemp = new JSONObject();
                        objTemp.put("id", am.getId());
                        objTemp.put("msgType", am.getType());
                        objLedMessage.put("id", objTemp.toString());
                        objLedMessage.put("line1", am.getText());
                        objLedMessage.put("fontsize", DeviceInfo.mode);
                        if (DeviceInfo.soundEnabled) {
                            objLedMessage.put("manualscroll", DeviceInfo.vibrateMode);
                            objLedMessage.put("manualscrolltimeout", 2000);
                        }

                        if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                            objLedMessage.put("line2", "");
                        }
                        objLedMessage.put("timeout", false);
                        objLedMessage.put("eventallowed", 0);

                        JSONArray ja = new JSONArray();
                        ja.put(MyApplication.getInstance().getString(R.string.sd7_close_dialog));
                        objLedMessage.put("optionlist", ja);
                        AppBootstrap.getInstance().getDisplayManager().drawMsgText2(objLedMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if(DeviceInfo.sentAlerts.size()>0)
            {
                // Reached only when activeAlerts is empty.
                RotaryKnobEventReceiver.showUnReadPages(null);
            }
            else if(DeviceInfo.pendingAlerts.size()>0)
            {
                // Reached only when both activeAlerts and sentAlerts are empty.
                RotaryKnobEventReceiver.refreshHistoryOnScreen();
            }
        } catch (Exception e) {
            // Any exception escaping the branches, such as from list access, is logged here and
            // the display is left as it was.
            DebugLog.log(tag, "showLedMessages error=" + e.toString());
            e.printStackTrace();
        }
    }
}
