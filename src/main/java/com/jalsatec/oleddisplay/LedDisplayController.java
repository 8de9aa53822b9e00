/*
 * Drives an external LED display extension through reflection: nearly every operation loads the
 * LedDisplay class by name, gets its instance through a static getInstance, and calls a method on
 * it such as setDeviceOptions, setSettingsMenu, drawMsgText, displayInput or exit. Option screens
 * come either from JSON assets (channels and zones, device, PTT, zone and network tone options) or
 * from menu objects built in code from string resources. Zone and channel position are kept in
 * instance fields: initChannelAndZone2 loads the channel array of the current zone, and
 * onModeChanged steps through it with wraparound, drawing the chosen channel. onMenuAction sends
 * display menu selections to the matching handler by id. Most reflective and JSON failures are
 * printed and swallowed; the helpers ending in 2 declare their reflective exceptions and leave the
 * handling to callers.
 */
package com.jalsatec.oleddisplay;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the mode listener for the display contract. It holds the zone and channel cursor between
 * calls, so onModeChanged is synchronized to keep concurrent steps from interleaving.
 */
public class LedDisplayController implements OledDisplayContract.ModeListener {

    private static final String TAG = "LedDisplayController";

    /**
     * Values 1 and 2 match the modes that onModeChanged treats as next and previous channel.
     */
    public static final int ACTION_NEXT = 1;
    public static final int ACTION_PREVIOUS = 2;
    public static final int ACTION_REFRESH = 3;

    private final Context context;
    /**
     * Asset names read through readJsonAsset from the application's assets folder.
     */
    private String channelAndZonesFile = "channelandzones.json";
    private String deviceSettingsFile = "devicesettingsoptions.json";
    private String networkToneFile = "pttnetworktone.json";
    private String pttSettingsFile = "pttsettings.json";
    private String zoneOptionsFile = "zoneoptions.json";
    /**
     * Zero-based index into channelAndZones. It is set from the menu zone id and clamped down to
     * the last zone on load.
     */
    private int currentZonePosition = 0;
    private int maxChannelIndex = 0;
    /**
     * Starts at -1 so that the first next step (mode 1) increments it to 0 and shows the first
     * channel.
     */
    private int currentChannelIndex = -1;

    /**
     * Holds the whole zone array from the asset, while channels holds the current zone's "channel"
     * array. Both stay null if the first load fails.
     */
    private JSONArray channelAndZones = null;
    private JSONArray channels = null;
    // LedDisplay API version; 2 and above use getInstance(Context, String)
    public static int displayVersion=1;
    /**
     * setSettingsMenu method cached by showSettingsMenu after the first successful lookup and
     * reused for later menus.
     */
    private Method settingsMenuMethod;


    public LedDisplayController(Context context) {
        this.context = context;
        initChannelAndZone2();
    }

    /**
     * Parses the "channelandzones" array, clamps the zone position down if it is too large (4
     * zones and position 5 gives 3), takes that zone's "channel" array and sets maxChannelIndex to
     * its length minus one. currentChannelIndex is not reset here. After a zone switch, the next
     * step wraps or clamps it into the new range. A negative position throws at getJSONObject,
     * which is printed, and the old channels stay in place.
     */
    private void initChannelAndZone2() {
        Logger.log(TAG, "initChannelAndZone()");
        try {
            channelAndZones = readJsonAsset(channelAndZonesFile).getJSONArray("channelandzones");
            if (currentZonePosition > channelAndZones.length() - 1) {
                currentZonePosition = channelAndZones.length() - 1;
            }
            channels = channelAndZones.getJSONObject(currentZonePosition).getJSONArray("channel");
            maxChannelIndex = channels.length() - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the PTT settings asset unchanged. If the asset cannot be read, readJsonAsset returns
     * null and null is passed on.
     */
    private void onPttOptions() {
        try {
            Logger.log(TAG, "onPTTOptions()");
            JSONObject optionsParams = readJsonAsset(pttSettingsFile);
            setDeviceOptions2(optionsParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the zone options and flags the entry at currentZonePosition with "current": true
     * before sending. If the position is past the end of the array, no entry is flagged.
     */
    private void onZoneOptions2() {
        try {
            Logger.log(TAG, "onZoneOptions() mCurrentZonePosition = " + currentZonePosition);
            JSONObject zoneOptionsParams = readJsonAsset(zoneOptionsFile);
            JSONArray values = zoneOptionsParams.getJSONArray("values");
            if (values.length() > 0) {
                for (int i = 0; i < values.length(); i++) {
                    if (i == currentZonePosition) {
                        values.getJSONObject(i).put("current", true);
                        break;
                    }
                }
            }
            // Stores the edited array back under "values", so the sent object carries the
            // "current" flag.
            zoneOptionsParams.put("values", values);

            setDeviceOptions2(zoneOptionsParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a zone pick from onMenuAction, which only passes ids Zone_1 to Zone_4 (matched
     * ignoring case).
     */
    private void onZoneSelected2(String action) {
        Logger.log(TAG, "onZoneSelected()");
        // Keeps the text after the first underscore. For example, "Zone_3" becomes "3".
        action = action.substring(action.indexOf("_") + 1);
        // Converts the one-based menu number to the zero-based index. For example, "3" becomes
        // position 2.
        currentZonePosition = Integer.parseInt(action) - 1;
        // the knob steps through the chosen zone's channels
        initChannelAndZone2();

        // Mode 4 closes the display view through exit2(1) after the new zone is loaded.
        onModeChanged(4);
    }

    @Override
    public synchronized void onModeChanged(int mode) {
        if (mode == 4) {
            try {
                exit2(1);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (mode == 1) {
            // Forward wraparound. With maxChannelIndex 2, index 2 becomes 3 and then 0.
            currentChannelIndex++;
            if (currentChannelIndex > maxChannelIndex) {
                currentChannelIndex = 0;
            }
            try {
                JSONObject channelObj = channels.getJSONObject(currentChannelIndex);
                String channelId = channelObj.getString("id");
                String line1 = channelObj.getString("group_name");
                // The second line shows the zone's name, taken from the zone entry and not from
                // the channel.
                String line2 = channelAndZones.getJSONObject(currentZonePosition).getString("name");

                drawMsgText2(buildMsgTextObject(channelId, line1, line2));
            } catch (JSONException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (mode == 2) {
            currentChannelIndex--;
            // Backward wraparound. Index 0 becomes -1 and then maxChannelIndex. An index above the
            // maximum is also pulled to the last channel, which happens after switching to a zone
            // with fewer channels.
            if (currentChannelIndex < 0 || currentChannelIndex > maxChannelIndex) {
                currentChannelIndex = maxChannelIndex;
            }
            try {
                JSONObject channelObj = channels.getJSONObject(currentChannelIndex);
                String channelId = channelObj.getString("id");
                String line1 = channelObj.getString("group_name");
                String line2 = channelAndZones.getJSONObject(currentZonePosition).getString("name");

                drawMsgText2(buildMsgTextObject(channelId, line1, line2));
            } catch (JSONException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public String getImei(int slotId) {
        String imei = null;
        Logger.log(TAG, "getImeiInternal() imei = " + imei);
        return imei;
    }

    /**
     * Returns a fresh display instance on every call, or null if the class, a method or the call
     * fails. displayVersion is static and only overwritten on a successful probe, so a value from
     * an earlier call carries over.
     */
    public Object getLedDisplayInstance() {
        try {
            Class<?> ledDisplayClass = Class.forName("com.siyata.pttExtensions.LedDisplay");
            Method getVersion;

            try {
                getVersion = ledDisplayClass.getDeclaredMethod("getVersion");
                // getVersion is called as a static method, so the class object passed as receiver
                // is ignored. The Integer result is unboxed into displayVersion.
                displayVersion= (Integer) getVersion.invoke(ledDisplayClass);
            } catch (Exception exception) {
                try {
                    // getDeclaredMethod throws when the method is absent, so reaching the
                    // assignment means the two-argument getInstance exists. Otherwise the inner
                    // catch prints the error and displayVersion stays as it was.
                    if (ledDisplayClass.getDeclaredMethod("getInstance", Context.class,String.class)!=null){
                        displayVersion=2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                exception.printStackTrace();
            }
            Method getLedDiaplayInstance;
            // Versions below 2 take only a Context. Version 2 and above also take the package name
            // "com.jalsatec.alarm".
            if (displayVersion<2){//老版本
                getLedDiaplayInstance = ledDisplayClass.getDeclaredMethod("getInstance", Context.class);
                return getLedDiaplayInstance.invoke(ledDisplayClass, context);
            }else {//新版本
                getLedDiaplayInstance = ledDisplayClass.getDeclaredMethod("getInstance", Context.class, String.class);
                return getLedDiaplayInstance.invoke(ledDisplayClass, context,"com.jalsatec.alarm");
            }

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the payload for drawMsgText. For a channel step, line1 is the channel's group name
     * and line2 is the zone name.
     */
    public JSONObject buildMsgTextObject(String channelId, String line1, String line2) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("id", channelId);
        params.put("line1", line1);
        params.put("line2", line2);
        Logger.log(TAG, "getdrawMsgText() msg = " + params.toString());
        return params;
    }

    /**
     * Pushes the device settings asset to the display as its option list.
     */
    public void initDeviceOptions() {
        try {
            Logger.log(TAG, "initDeviceOption()");
            JSONObject optionsParams = readJsonAsset(deviceSettingsFile);
            setDeviceOptions2(optionsParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-entry About menu whose item name is the version text and whose value is the
     * product flavor string. The menu object follows the same shape as the other builders: name,
     * type 1, showoptions true and a values array of items with name, id, type and priority.
     */
    public void insertAboutMenu() {
        Log.d(TAG, "getSubMenuParams()");
        try {
            String productFlavors = MyApplication.getInstance().getString(R.string.sd7_app_product_flavors_type1);
            String currentVersion = "V6.28.0.2425";
            JSONObject currentVersionParams = new JSONObject();
            currentVersionParams.put("name", currentVersion);
            currentVersionParams.put("id", "cg_menu_about_details");
            currentVersionParams.put("type", 1);
            currentVersionParams.put("priority", false);
            currentVersionParams.put("value", productFlavors);

            JSONArray aboutMenuValues = new JSONArray();
            aboutMenuValues.put(currentVersionParams);

            JSONObject aboutMenuParams = new JSONObject();
            aboutMenuParams.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_about));
            aboutMenuParams.put("type", 1);
            aboutMenuParams.put("showoptions", true);
            aboutMenuParams.put("values", aboutMenuValues);

            showSettingsMenu(aboutMenuParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a font size menu header with no "values" array. The font choices are sent separately
     * by insertFontSubMenu.
     */
    public void insertFontSizeMenu() {
        try {
            JSONObject fontSizeMenuParams = new JSONObject();
            fontSizeMenuParams.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_settings_font_size));
            fontSizeMenuParams.put("type", 1);
            fontSizeMenuParams.put("showoptions", true);

            showSettingsMenu(fontSizeMenuParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other reflective helpers, this gets a new instance and looks up the method with
     * getDeclaredMethod. That lookup only finds methods declared on the instance's own runtime
     * class, not inherited ones. A null instance means nothing is sent.
     */
    public void displayInput2(JSONObject params) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Logger.log(TAG, "displayInput()");
        Object instance = getLedDisplayInstance();
        if (instance != null) {
            Method method = instance.getClass().getDeclaredMethod("displayInput", JSONObject.class);
            if (method != null) {
                method.invoke(instance, params);
            }
        }
    }

    /**
     * Passes its argument to the display's exit(int). Every caller here passes 1.
     */
    public void exit2(int timeout) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        DebugLog.log(TAG, "exit() level=" + timeout);
        Object instance = getLedDisplayInstance();
        if (instance != null) {
            Method method = instance.getClass().getDeclaredMethod("exit", int.class);
            if (method != null) {
                method.invoke(instance, timeout);
            }
        }
    }

    /**
     * Calls exit on the display before drawMsgText, so each draw looks up the display instance
     * twice.
     */
    public void drawMsgText2(JSONObject params) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Logger.log(TAG, "drawMsgText()");
        exit2(1);
        Object instance = getLedDisplayInstance();
        if (instance != null) {
            Method method = instance.getClass().getDeclaredMethod("drawMsgText", JSONObject.class);
            if (method != null) {
                method.invoke(instance, params);
            }
        }
    }

    /**
     * Builds three font items but lists at most one. DeviceInfo.mode 0 gives the normal item, mode
     * 1 gives the large item, and any other value sends an empty values array.
     */
    public void insertFontSubMenu() {
        Log.d(TAG, "getSubMenuParams()");
        try {
            JSONObject fontNormal = new JSONObject();
            fontNormal.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_settings_font_normal));
            fontNormal.put("id", "cg_menu_settings_font_normal");
            fontNormal.put("type", 1);
            fontNormal.put("priority", false);
            fontNormal.put("value", MyApplication.getInstance().getString(R.string.sd7_menu_settings_font_click));

            JSONObject fontMedium = new JSONObject();
            fontMedium.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_settings_font_medium));
            fontMedium.put("id", "cg_menu_settings_sound_medium");
            fontMedium.put("type", 1);
            fontMedium.put("priority", false);
            fontMedium.put("value", MyApplication.getInstance().getString(R.string.sd7_menu_settings_font_click));

            JSONObject fontLarge = new JSONObject();
            fontLarge.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_settings_font_large));
            fontLarge.put("id", "cg_menu_settings_sound_large");
            fontLarge.put("type", 1);
            fontLarge.put("priority", false);
            fontLarge.put("value", MyApplication.getInstance().getString(R.string.sd7_menu_settings_font_click));

            JSONArray subMenuValues = new JSONArray();
            if (DeviceInfo.mode == 0) {
                subMenuValues.put(fontNormal);
            } else if (DeviceInfo.mode == 1) {
                subMenuValues.put(fontLarge);
            }

            JSONObject subMenuParams = new JSONObject();
            subMenuParams.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_settings_font_size));
            subMenuParams.put("type", 1);
            subMenuParams.put("showoptions", true);
            subMenuParams.put("values", subMenuValues);

            showSettingsMenu(subMenuParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the Settings menu with a single font size entry, id cg_menu_settings_font.
     */
    public void insertSettingsMenu() {
        Log.d(TAG, "getSubMenuParams()");
        try {
            JSONObject fontItem = new JSONObject();
            fontItem.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_settings_font_size));
            fontItem.put("id", "cg_menu_settings_font");
            fontItem.put("type", 1);
            fontItem.put("priority", false);

            JSONArray settingMenuValues = new JSONArray();
            settingMenuValues.put(fontItem);


            JSONObject settingParams = new JSONObject();
            settingParams.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_settings));
            settingParams.put("type", 1);
            settingParams.put("showoptions", true);
            settingParams.put("values", settingMenuValues);

            showSettingsMenu(settingParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the main menu. The history label carries the count from getHistoryMessagesCount(100)
     * in parentheses, so a count of 7 appends "(7)" to the resource text.
     */
    public void insertMainMenu() {
        Log.d(TAG, "getSubMenuParams()");
        try {
            JalsaTecMsgDao jalsaTecMsgDao = new JalsaTecMsgDao(MyApplication.getInstance());
            long count = jalsaTecMsgDao.getHistoryMessagesCount(100);
            JSONObject historyParams = new JSONObject();
            historyParams.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_history) + "(" + count + ")");
            historyParams.put("id", "cg_menu_history");
            historyParams.put("type", 1);
            historyParams.put("priority", false);


            JSONObject feedBackParams = new JSONObject();
            feedBackParams.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_feedback));
            feedBackParams.put("id", "cg_menu_feedback");
            feedBackParams.put("type", 1);
            feedBackParams.put("priority", false);


            JSONObject settingsParams = new JSONObject();
            settingsParams.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_settings));
            settingsParams.put("id", "cg_menu_settings");
            settingsParams.put("type", 1);
            settingsParams.put("priority", false);


            JSONObject aboutParams = new JSONObject();
            aboutParams.put("name", MyApplication.getInstance().getString(R.string.sd7_menu_about));
            aboutParams.put("id", "cg_menu_about");
            aboutParams.put("type", 1);
            aboutParams.put("priority", false);

            // Display order is history, settings, feedback, about, which differs from the order
            // the items are built above.
            JSONArray cgMenuValues = new JSONArray();
            cgMenuValues.put(historyParams);
            cgMenuValues.put(settingsParams);
            cgMenuValues.put(feedBackParams);
            cgMenuValues.put(aboutParams);

            JSONObject cgMenuParams = new JSONObject();
            cgMenuParams.put("name", MyApplication.getInstance().getString(R.string.sd7_cg_top_menu_name));
            cgMenuParams.put("type", 1);
            cgMenuParams.put("showoptions", true);
            cgMenuParams.put("values", cgMenuValues);

            showSettingsMenu(cgMenuParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the root "PTT App Options" menu with one child, id cg_menu. Its priority is true,
     * unlike every other menu item built here.
     */
    public void insertTopMenu() {
        Log.d(TAG, "insertTopMenuParams1");
        try {
            JSONObject topMenuParams = new JSONObject();
            topMenuParams.put("name", "PTT App Options");
            topMenuParams.put("type", 1);
            topMenuParams.put("showoptions", true);

            JSONObject childParams = new JSONObject();
            childParams.put("name", MyApplication.getInstance().getString(R.string.sd7_cg_top_menu_name));
            childParams.put("id", "cg_menu");
            childParams.put("type", 1);
            childParams.put("priority", true);

            JSONArray values = new JSONArray();
            values.put(childParams);

            topMenuParams.put("values", values);

            showSettingsMenu(topMenuParams);
            Log.d(TAG, "insertTopMenuParams2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole asset into a byte array sized by available(), decodes it as UTF-8 and parses
     * it as a JSON object. Any failure, such as a missing asset or bad JSON, is printed and
     * returns null. Callers then either pass null on or hit an exception that their own catch
     * prints.
     */
    public JSONObject readJsonAsset(String fileName) {
        String json = null;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The activation code is only logged. The call then closes the display view through mode 4.
     */
    public void onActivation2(String action) {
        Logger.log(TAG, "onActivation() activationCode = " + action);
        onModeChanged(4);
    }

    /**
     * Ids and actions are compared ignoring case, and every branch needs the action SELECT. Any
     * other id or action does nothing.
     */
    public void onMenuAction(String id, String action) {
        if (id.equalsIgnoreCase("ZONES_ID") && action.equalsIgnoreCase("SELECT")) {
            onZoneOptions2();
        } else if (id.equalsIgnoreCase("PTT_ID") && action.equalsIgnoreCase("SELECT")) {
            onPttOptions();
        } else if ((id.equalsIgnoreCase("Zone_1") || id.equalsIgnoreCase("Zone_2")
                || id.equalsIgnoreCase("Zone_3") || id.equalsIgnoreCase("Zone_4")) && action.equalsIgnoreCase("SELECT")) {
            onZoneSelected2(id);
        } else if (id.equalsIgnoreCase("ACT_ID") && action.equalsIgnoreCase("SELECT")) {
            try {
                // Opens text input on the display under id INPUT_ID, with keyboardType sent as the
                // string "0".
                JSONObject params = new JSONObject();
                params.put("id", "INPUT_ID");
                params.put("keyboardType", "0");
                displayInput2(params);
            } catch (JSONException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (id.equalsIgnoreCase("IMEI1_ID") && action.equalsIgnoreCase("SELECT")) {
            try {
                String imeiKey = getImei(0);
                // Without an IMEI, nothing is sent to the display.
                if (imeiKey == null) {
                    return;
                }
                // Wraps the IMEI as a single item of type 3 under the IMEI 1 entry, then sends it
                // as device options.
                JSONObject settings = new JSONObject();
                settings.put("id", "IMEI1");
                settings.put("name", "IMEI 1");
                settings.put("type", 1);

                JSONArray values = new JSONArray();
                JSONObject imei = new JSONObject();
                imei.put("id", "IMEI1_ID_S");
                imei.put("name", imeiKey);
                imei.put("type", 3);
                values.put(imei);
                settings.put("values", values);

                setDeviceOptions2(settings);
            } catch (JSONException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (id.equalsIgnoreCase("NT_ID") && action.equalsIgnoreCase("SELECT")) {
            try {
                Logger.log(TAG, "Network tones");
                // Sends the network tone asset unchanged. A read failure passes null on.
                JSONObject networkTone = readJsonAsset(networkToneFile);
                setDeviceOptions2(networkTone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets a new display instance and calls its setDeviceOptions. If no instance is available,
     * nothing happens.
     */
    public void setDeviceOptions2(JSONObject deviceOptions) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Logger.log(TAG, "setDeviceOptions()");
        Object instance = getLedDisplayInstance();
        if (instance != null) {
            Method method = instance.getClass().getDeclaredMethod("setDeviceOptions", JSONObject.class);
            if (method != null) {
                method.invoke(instance, deviceOptions);
            }
        }
    }


    /**
     * Returns -1 when setSettingsMenu cannot be resolved, for example because the class is missing
     * (Class.forName throws) or no instance exists yet. Otherwise it returns 0, including when the
     * invocation throws, since that exception is only printed. The method is resolved once and
     * then invoked on the instance fetched in each call.
     */
    public int showSettingsMenu(JSONObject params) {
        Object instance = getLedDisplayInstance();
        if (settingsMenuMethod == null) {
            try {
                Class.forName("com.siyata.pttExtensions.LedDisplay");
                if (instance != null) {
                    settingsMenuMethod = instance.getClass().getDeclaredMethod("setSettingsMenu", JSONObject.class);
                }
            } catch (Exception e) {
                Log.d(TAG, "setSettingsMenu error=" + e.toString());
                e.printStackTrace();
            }
        }
        if (settingsMenuMethod == null) return -1;
        try {
            settingsMenuMethod.invoke(instance, params);
        } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sends a settings menu through a LedDisplay class loaded under a different package name. It
     * always uses the two-argument getInstance and does not cache the method. It returns nothing,
     * and every failure is printed.
     */
    public void sendSettingsMenuViaKodiak(JSONObject params) {
        try {
            Class ledDisplayClass = Class.forName("com.kodiak.pttExtensions.LedDisplay");
            Method getLedDiaplayInstance = ledDisplayClass.getDeclaredMethod("getInstance", Context.class, String.class);
            Object instance = getLedDiaplayInstance.invoke(ledDisplayClass, context, "com.jalsatec.alarm");
            if (instance != null) {
                Method method = instance.getClass().getDeclaredMethod("setSettingsMenu", JSONObject.class);
                if (method != null) {
                    method.invoke(instance, params);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
