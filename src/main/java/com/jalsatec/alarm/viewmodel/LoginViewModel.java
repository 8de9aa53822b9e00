/*
 * Drives login to the native message proxy. The constructor fills DeviceInfo with build values.
 * startLogin arms a login timer, checks for a network and, subject to a 30-second throttle, calls
 * checkAccount. checkAccount posts device details through RetrofitUtils and keeps the raw response
 * in DeviceInfo.userName when its omas_list is non-empty. Until DeviceInfo.isInitialized is set,
 * it then prepares the proxy with initMsgProxy and sends an auth request to the first and the
 * optional second server in that list. The static loggingIn and lastLoginTime, shared by all
 * instances, and the per-instance checking flag keep attempts from overlapping.
 */
package com.jalsatec.alarm.viewmodel;

import android.app.Application;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceIdUtil;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.IpAddressUtil;
import com.jalsatec.alarm.utils.NetworkChecker;
import com.jalsatec.alarm.utils.RetrofitUtils;
import com.zallania.application.MyApplication;
import com.zallania.sipjni.JniRequestSender;

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;
import model.ServerEntry;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginViewModel extends AndroidViewModel {
    final String tag="LoginViewModel";
    /**
     * Passed to sendProxyAuthIn narrowed to a byte.
     */
    public static int loginType = 1;

    /**
     * Static, so every instance shares it; cleared on no network, a non-200 response, a request
     * failure, an empty server list, or after the auth request is sent.
     */
    public static boolean loggingIn = false;

    public static String loginAccount = "";

    /// Time of the last login attempt, used to throttle attempts to one per 30 seconds
    public static long lastLoginTime = 0;

    /// Guards against concurrent checkAccount calls
    boolean checking=false;

    /**
     * Set false when a check starts and true once a 200 response has been handled, whether or not
     * its body parsed.
     */
    boolean loginDone=false;

    public LoginViewModel(@NonNull Application application) {
        super(application);
        initDevInfo();
    }

    /**
     * Logs out of the proxy only when DeviceInfo.isInitialized is set.
     */
    public void logoutIfNeeded(){
        if(DeviceInfo.isInitialized) {
            JniRequestSender.msgProxy.proxy_logout();
        }
    }

    public void resetLoginState(){
        loggingIn=false;
        checking=false;
        loginDone=false;
    }

    public void startLogin(){
        //start login timer
        AppBootstrap.getInstance().scheduleLoginTimer(40L);

        //get current network status.
        NetworkChecker networkChecker = new NetworkChecker();
        int status = networkChecker.getNetworkType(MyApplication.getInstance());
        // A status of 0 takes the offline branch, which resets the flags and cancels the timer.
        if(status!=0){

            DebugLog.log("devtrace", "LoginService startLogin");
            /// Start a new login unless one is in flight and started less than 30 seconds ago
            if (!loggingIn || System.currentTimeMillis() - lastLoginTime > 1000 * 30) {
                loggingIn = true;
                lastLoginTime = System.currentTimeMillis();
                // The non-zero network status is narrowed to a byte and sent to the account check
                // and later to proxy initialization.
                DeviceInfo.connectionStatus = (byte) status;
                checkAccount();
            }

        }else{
            loggingIn=false;
            resetLoginState();

            AppBootstrap.getInstance().cancelLoginTimer();
        }

    }


    /**
     * The checking flag drops repeat calls until the response or failure callback clears it.
     */
    public void checkAccount(){
        if(checking){
            return;
        }
        checking=true;
        loginDone=false;
        String uuid=DeviceIdUtil.getDeviceUuid(MyApplication.getInstance());
        // Sends the account, an empty string, the device UUID, two zeros and the DeviceInfo values
        // set up in initDevInfo and startLogin.
        RetrofitUtils.checkAccount(DeviceInfo.userAccount,"",uuid,0,0,DeviceInfo.deviceToken,DeviceInfo.sessionId,DeviceInfo.loginState,DeviceInfo.PROTOCOL_VERSION,DeviceInfo.connectionStatus,new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-200 status clears both flags without retrying; a later startLogin can try
                // again.
                if (response.code() != 200) {
                    DebugLog.log(tag, "initRetrofitRequest failed response_code=" + response.code());
                    Logger.log(tag, "checkAccountRes1");
                    loggingIn=false;
                    checking=false;
                } else {
                    Logger.log(tag, "checkAccountRes2");
                    String data=null;
                    //update device info
                    try {
                        data = response.body().string();
                        Logger.log(tag, "checkAccountRes3 data="+data);

                        // resultCode stays -1 if the body is not JSON or lacks result_code, which
                        // sets IpAddressUtil.lastStatus to 2; any parsed code, whatever its value,
                        // sets 1.
                        int resultCode=-1;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            resultCode=jsonObject.getInt("result_code");
                            // If data or omas_list is missing, the exception skips this check and
                            // userName keeps whatever an earlier response stored.
                            int size = jsonObject.getJSONObject("data").getJSONArray("omas_list").length();
                            if (size > 0) {
                                // The whole raw response body is kept and parsed again below to
                                // build the server list.
                                DeviceInfo.userName = data;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (resultCode != -1) {
                            IpAddressUtil.lastStatus = 1;
                        } else {
                            IpAddressUtil.lastStatus = 2;
                        }
                    }catch (Exception e){

                    }
                    // Reached even when reading the body failed, since that exception is swallowed
                    // above.
                    checking=false;
                    loginDone=true;

                    // Once DeviceInfo.isInitialized is set, this returns without clearing
                    // loggingIn, so later startLogin calls wait out the 30-second throttle.
                    if (DeviceInfo.userName != null) {
                        if (DeviceInfo.isInitialized) {
                            return;
                        }

                        initMsgProxy();
                        /// set temp path
                        byte [] tmpPath = new byte[64];
                        System.arraycopy(DeviceInfo.userAccount.getBytes(),0,tmpPath,0,DeviceInfo.userAccount.getBytes().length);

                        List<ServerEntry> serverList= new ArrayList();

                        JSONObject jo = null;
                        try {
                            jo = new JSONObject(DeviceInfo.userName);

                            JSONArray jsonArray = jo.getJSONObject("data").getJSONArray("omas_list");
                            // An entry missing any of the six fields is skipped on its own; the
                            // rest of the list is still read.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                                    String ip = jo_inside.getString("ip");
                                    String port = jo_inside.getString("port");
                                    String serv_domain = jo_inside.getString("serv_domain");
                                    String serv_resource = jo_inside.getString("serv_resource");
                                    String watchdog_timeout = jo_inside.getString("watchdog_timeout");
                                    String watchdog_delay = jo_inside.getString("watchdog_delay");
                                    ServerEntry serverEntry = new ServerEntry();
                                    serverEntry.setIp(ip);
                                    serverEntry.setPort(port);
                                    serverEntry.setServDomain(serv_domain);
                                    serverEntry.setServResource(serv_resource);
                                    /**
                                     * set watchdog timeout & delay
                                     */
                                    serverEntry.setWatchdogDelay(watchdog_delay);
                                    serverEntry.setWatchdogTimeout(watchdog_timeout);

                                    serverList.add(serverEntry);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // With no usable entry, the attempt ends with loggingIn cleared; checking
                        // was already cleared above.
                        if (serverList.isEmpty()) {
                            loggingIn=false;
                            return;
                        }

                        /// set server ip
                        byte [] ip1 = serverList.get(0).getIp().getBytes();

                        /// set server port
                        short port1=(short) Integer.parseInt(serverList.get(0).getPort());

                        /// set server domain
                        byte [] domain1 = serverList.get(0).getServDomain().getBytes();

                        /// set server resource
                        byte [] resource1 = serverList.get(0).getServResource().getBytes();

                        // Each watchdog value stays 0 when its text does not parse as a short,
                        // e.g. "" or "70000".
                        short timeout1=0;
                        short delay1=0;
                        try {
                            timeout1 = Short.parseShort(serverList.get(0).getWatchdogTimeout());
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                        try {
                            delay1 = Short.parseShort(serverList.get(0).getWatchdogDelay());
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }

                        /// set second server ip
                        byte [] ip2 = new byte[128];

                        /// set second server port
                        short port2=0;

                        // The second server is optional. Without it, ip2 stays a zeroed 128-byte
                        // buffer and port2 stays 0. Ports parse as ints and are narrowed to 16 bits,
                        // so a value above 32767 keeps its low 16 bits.
                        if(serverList.size()>1){

                            ip2 = serverList.get(1).getIp().getBytes();
                            port2=(short) Integer.parseInt(serverList.get(1).getPort());
                        }
                        JniRequestSender.sendProxyAuthIn(tmpPath,DeviceInfo.userPassword,DeviceInfo.heartbeatIntervalSec,DeviceInfo.PROTOCOL_VERSION,(byte)loginType,0,(byte)0, null,ip1,port1,ip2,port2,domain1,resource1,timeout1,delay1);

                        // Only set after the auth request has been handed to the native layer.
                        loggingIn=false;

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.log(tag,"checkAccountRes onFailure="+t.toString());
                loggingIn=false;
                checking=false;
            }
        });


    }

    /**
     * Always returns 2425 and, as a side effect, stores it in DeviceInfo.loginState; none of these
     * statements can throw, so the catch and the final return 0 are never reached.
     */
    public int getClientPort() {
        try {
            DeviceInfo.loginState= 2425;
            return 2425;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Runs on every construction, overwriting the DeviceInfo fields with Build.PRODUCT,
     * Build.MODEL and the SDK string, and setting heartbeatIntervalSec and loginState both to
     * getClientPort's value.
     */
    public void initDevInfo(){
        DeviceInfo.phoneNumber=Build.PRODUCT;
        DeviceInfo.deviceToken=Build.MODEL;
        DeviceInfo.sessionId=Build.VERSION.SDK;

        DeviceInfo.heartbeatIntervalSec = getClientPort();
        DeviceInfo.loginState=getClientPort();

        Logger.log("devtrace", "initDevInfo PRODUCT=" + DeviceInfo.phoneNumber + "MODEL=" + DeviceInfo.deviceToken + "SDK=" + DeviceInfo.sessionId);
    }

    /**
     * Logs out first on every call; creating and initializing the proxy happens only while
     * DeviceInfo.isLoggedIn is false, and the log level is set each time.
     */
    public void initMsgProxy(){
        Logger.log("devtrace", "Constants.clientType=" + DeviceInfo.PROTOCOL_VERSION +"ip1="+DeviceInfo.authToken + "ip2=" +DeviceInfo.accountId);
        JniRequestSender.msgProxy.proxy_logout();
        /// Create and initialize the proxy only once
        if(!DeviceInfo.isLoggedIn) {
            DeviceInfo.isLoggedIn=true;
            // Created with blank 128-byte address buffers, serverPort for both ports, and the
            // app's log directory as a byte path.
            JniRequestSender.msgProxy.proxy_create(DeviceInfo.PROTOCOL_VERSION, new byte[128], DeviceInfo.serverPort, new byte[128], DeviceInfo.serverPort, (MyApplication.getInstance().getFilesDir() + "/log").getBytes());

            // Each identifier is cut or zero-padded to exactly 20 bytes: a 25-byte value keeps its
            // first 20 bytes, a 7-byte value is followed by 13 zero bytes.
            byte[] phoneNumber = new byte[20];
            if (DeviceInfo.phoneNumber.getBytes().length > 20) {
                System.arraycopy(DeviceInfo.phoneNumber.getBytes(), 0, phoneNumber, 0, 20);
            } else {
                System.arraycopy(DeviceInfo.phoneNumber.getBytes(), 0, phoneNumber, 0, DeviceInfo.phoneNumber.getBytes().length);
            }
            byte[] deviceToken = new byte[20];
            if (DeviceInfo.deviceToken.getBytes().length > 20) {
                System.arraycopy(DeviceInfo.deviceToken.getBytes(), 0, deviceToken, 0, 20);
            } else {
                System.arraycopy(DeviceInfo.deviceToken.getBytes(), 0, deviceToken, 0, DeviceInfo.deviceToken.getBytes().length);
            }

            byte[] sessionId = new byte[20];
            if (DeviceInfo.sessionId.getBytes().length > 20) {
                System.arraycopy(DeviceInfo.sessionId.getBytes(), 0, sessionId, 0, 20);
            } else {
                System.arraycopy(DeviceInfo.sessionId.getBytes(), 0, sessionId, 0, DeviceInfo.sessionId.getBytes().length);
            }

            /// init
            JniRequestSender.msgProxy.proxy_initilize(phoneNumber, deviceToken, sessionId, DeviceInfo.heartbeatIntervalSec, DeviceInfo.connectionStatus, null);
        }
        JniRequestSender.msgProxy.set_xmpplog_level(6);

    }

}
