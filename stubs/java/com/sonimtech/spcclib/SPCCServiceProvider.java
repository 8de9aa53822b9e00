// Stand-in for the Sonim device SDK (com.sonimtech.spcclib, not served by any registry): hands out
// the device's services by number (7 control manager, 9 PTT utility). Off a Sonim device the
// services are plain stand-ins that hold no hardware.
package com.sonimtech.spcclib;

import android.content.Context;

import com.sonimtech.spcclib.control.SPCCControlManager;
import com.sonimtech.spcclib.spccpttutil.SPCCPTTUtil;

public class SPCCServiceProvider {
    public static final int SERVICE_CONTROL_MANAGER = 7;
    public static final int SERVICE_PTT_UTIL = 9;
    private static SPCCServiceProvider instance;
    private final SPCCControlManager controlManager;
    private final SPCCPTTUtil pttUtil;

    private SPCCServiceProvider(Context context) {
        controlManager = new SPCCControlManager(context);
        pttUtil = new SPCCPTTUtil(context);
    }

    public static synchronized SPCCServiceProvider get(Context context) {
        if (instance == null) {
            instance = new SPCCServiceProvider(context.getApplicationContext());
        }
        return instance;
    }

    /** The service with that number, or null for a number the device does not offer. */
    public Object getSpccService(int service) {
        switch (service) {
            case SERVICE_CONTROL_MANAGER:
                return controlManager;
            case SERVICE_PTT_UTIL:
                return pttUtil;
            default:
                return null;
        }
    }
}
