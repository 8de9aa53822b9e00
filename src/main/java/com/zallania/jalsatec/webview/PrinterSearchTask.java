/*
 * Finds a label printer for one print request and starts the print, trying USB, then the network,
 * then Bluetooth, and stopping at the first printer taken. It runs on the shared pool and records
 * the chosen channel in foundChannel. ChannelFoundCallback fills foundChannel during the network
 * search, and PrinterNotFoundTask checks it before reporting PrinterNotFound to the page. A USB
 * printer that still needs the user's consent is handed over through
 * MyGlobalWebView.printerCallback and resumes in printWithDevice. MyGlobalWebView.printWithChannel
 * does the printing itself.
 */
package com.zallania.jalsatec.webview;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvovan.sdk.lmprinter.Channel;
import com.obvovan.sdk.lmprinter.NetworkSearchOption;
import com.obvovan.sdk.lmprinter.PrinterSearcher;
import com.zallania.jalsatec.broadcastreceiver.USBBroadcastPermissionReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;

class PrinterSearchTask implements Runnable
{
    /**
     * Print settings JSON from the page; it is also read here for timeout and printerName, and
     * passed on unchanged.
     */
    final String json;

    final String callbackId;

    /**
     * Channel this request has committed to, or null; set here and by ChannelFoundCallback, and
     * read by PrinterNotFoundTask on the UI thread.
     */
    Channel foundChannel;

    final MyGlobalWebView activity;

    PrinterSearchTask(MyGlobalWebView activity, String json, String callbackId)
    {
        this.activity = activity;
        this.json = json;
        this.callbackId = callbackId;
        this.foundChannel = null;
    }

    @Override
    public void run()
    {
        // The defaults are a timeout of 5 and no preferred name;
        // {"timeout":10,"printerName":"abc"} gives 10 and "abc", and malformed JSON keeps both
        // defaults.
        int timeout = 5;
        String printerName = "";

        try {
            JSONObject brotherLabelObject = new JSONObject(json);

            if (brotherLabelObject.has("timeout")) {
                timeout = brotherLabelObject.getInt("timeout");
            }

            if (brotherLabelObject.has("printerName")) {
                printerName = brotherLabelObject.getString("printerName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // USB
        var usbSearchResult = PrinterSearcher.startUSBSearch(activity);
        List<Channel> usbChannels = usbSearchResult.getChannels();
        DebugLog.log("BrotherPrinter", "startUSBSearch channel.size=" + usbChannels.size() + " error=" + usbSearchResult.getError().getCode());
        // Any USB printer wins, and only the first one found is used.
        if (usbChannels.size() > 0) {
            var channel = usbChannels.get(0);
            DebugLog.log("BrotherPrinter", "startUSBSearch channel.info=" + usbChannels.get(0).getChannelInfo() + " getExtraInfo=" + channel.getExtraInfo().toString());
            channel.getExtraInfo();
            foundChannel = channel;
            // A USB printer is used once the user allows it: the answer (USBBroadcastPermissionReceiver) carries the print on.
            UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
            // The channel info is used as the key into UsbManager's device list.
            UsbDevice device = usbManager.getDeviceList().get(channel.getChannelInfo());
            // Without consent the print waits. This activity is registered as the static callback,
            // and a permission request is sent whose answer broadcast carries the callback id, the
            // JSON and isPrint. From here, this task sends the page nothing more.
            if (device != null && !usbManager.hasPermission(device)) {
                MyGlobalWebView.printerCallback = activity;
                Intent answer = new Intent(USBBroadcastPermissionReceiver.USB_PERMISSION_ACTION).setPackage(activity.getPackageName())
                        .putExtra("callBackID", callbackId).putExtra("printerJson", json).putExtra("isPrint", true);
                // setPackage confines the broadcast to this app. FLAG_MUTABLE lets the system add
                // the device and the result to it, and FLAG_UPDATE_CURRENT replaces an earlier
                // pending answer's extras with this request's.
                usbManager.requestPermission(device, PendingIntent.getBroadcast(activity, 0, answer,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return;
            }
            // With consent already held, or no device under that key, the print starts at once.
            activity.printWithChannel(channel, json, callbackId);
            return;
        }

        // Network
        var timeoutSec = timeout;
        var isWSD = false;

        // WSD is off, and the timeout comes from the JSON (10 in the example above).
        var searchSetting =  new NetworkSearchOption(timeoutSec, isWSD);
        // Each printer found calls ChannelFoundCallback, which prints to the first one and ignores
        // the rest.
        var networkSearchResult = PrinterSearcher.startNetworkSearch(activity, searchSetting, new ChannelFoundCallback(this));

        DebugLog.log("MyGlobalWebView", "netPrinterSearchResult=" + networkSearchResult.getError().getCode().toString());

        // A network printer has already taken the job, so Bluetooth is not tried.
        if (foundChannel != null) {
            return;
        }

        // Bluetooth
        boolean hasPermission = true;
        // From Android 12, Bluetooth search needs the runtime BLUETOOTH_CONNECT and BLUETOOTH_SCAN
        // permissions. When either is missing, both are requested under the activity's
        // PERMISSION_BLUETOOTH_REQUEST code and this search skips Bluetooth, ending in
        // PrinterNotFound.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 105);
            }
        }

        if (hasPermission == true) {
            var bluetoothSearchResult = PrinterSearcher.startBluetoothSearch(activity);
            List<Channel> bluetoothChannels = bluetoothSearchResult.getChannels();
            DebugLog.log("BrotherPrinter", "startBluetoothSearch channel.size=" + bluetoothChannels.size() +
                    " error=" + bluetoothSearchResult.getError().getCode() + "hasPermission=" + hasPermission + " printerName=" +printerName);

            Channel channel;
            for (int i = 0; i < bluetoothChannels.size(); i++) {
                channel = bluetoothChannels.get(i);
                var model = channel.getExtraInfo();
                // Channels without extra info or a model name cannot match here, but they remain
                // candidates for the first-channel fallback.
                if (model == null) {
                    continue;
                }
                if (model.get(Channel.ExtraInfoKey.ModelName) == null) {
                    continue;
                }

                // A channel matches when its model name contains a fixed model fragment, or
                // contains the non-blank printerName, both compared in lower case; printerName
                // "abc" matches a model named "ABC-2".
                if (model.get(Channel.ExtraInfoKey.ModelName).toLowerCase().contains("ql-820nwb") || (!printerName.trim().isEmpty() && model.get(Channel.ExtraInfoKey.ModelName).toLowerCase().contains(printerName.toLowerCase()))) {
                    foundChannel = channel;
                    activity.printWithChannel(channel, json, callbackId);
                    DebugLog.log("BrotherPrinter", "startBluetoothSearch1 channel.info=" + bluetoothChannels.get(i).getChannelInfo() + " position=" + i + " getChannelType=" + channel.getChannelType() + channel.getExtraInfo().toString());

                    return;
                }
            }

            // With no match, the first Bluetooth printer found is used.
            if (! bluetoothChannels.isEmpty()) {
                Channel channel2 = bluetoothChannels.get(0);
                foundChannel = channel2;
                activity.printWithChannel(foundChannel, json, callbackId);
                DebugLog.log("BrotherPrinter", "startBluetoothSearch2 channel.info=" + foundChannel.getChannelInfo() + " getChannelType=" + foundChannel.getChannelType() + foundChannel.getExtraInfo().toString());
                return;
            }
        }

        // No usable printer was found anywhere; the report runs on the UI thread because it calls
        // into the WebView.
        activity.runOnUiThread(new PrinterNotFoundTask(this));
    }
}
