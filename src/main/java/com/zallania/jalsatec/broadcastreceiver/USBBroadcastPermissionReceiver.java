/*
 * Handles the broadcast sent back after a USB permission request. When the action matches, it
 * reads a callback id, a printer JSON string and a print flag from the intent. It then takes the
 * first device in UsbManager's device list, asks UsbManager whether permission is held, and hands
 * the device to the printer callback stored on MyGlobalWebView. The callback either prints with
 * the device or only connects it. Other actions, no attached device, no permission or a null
 * callback all end without any call.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zallania.jalsatec.webview.MyGlobalWebView;

import java.util.HashMap;
import java.util.Iterator;

import printer.PrinterPermissionCallback;

import com.zallania.logging.AppLogger;
import logging.ErrorLog;

public class USBBroadcastPermissionReceiver extends BroadcastReceiver {
    /**
     * Action the permission intent must carry; onReceive ignores every other action.
     */
    public static final String USB_PERMISSION_ACTION = "com.zallania.android.mobile_emergency.app.activity.USB_PERMISSION";
    final String TAG = "USBBroadcastPermissionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log(TAG, "action=" + intent.getAction());
        if (intent.getAction() != null && intent.getAction().equals(USB_PERMISSION_ACTION)) {
            String callBackID = intent.getStringExtra("callBackID");
            String printerJson = intent.getStringExtra("printerJson");
            // Defaults to false, so an intent without this extra takes the connect path rather
            // than printing.
            boolean isPrint = intent.getBooleanExtra("isPrint", false);
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceHashMap = usbManager.getDeviceList();
            ErrorLog.log(TAG, "deviceHashMap.size=" + deviceHashMap.size() + "callBackID=" + callBackID);
            Iterator<UsbDevice> deviceIterator = deviceHashMap.values().iterator();
            // Only the first attached device is handled
            if (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                // Permission is read from UsbManager for the chosen device, not from any extra in
                // the intent.
                boolean hasPermission = usbManager.hasPermission(device);
                ErrorLog.log(TAG, "hasPermission=" + hasPermission);
                PrinterPermissionCallback printerCallback = MyGlobalWebView.printerCallback;
                if (printerCallback != null && hasPermission) {
                    if (isPrint) {
                        printerCallback.printWithDevice(callBackID, printerJson, device);
                    } else {
                        printerCallback.connectDevice(callBackID, device);
                    }
                }
            }
        }
    }
}
