/*
 * Reverse-geocodes a latitude/longitude through the Google Geocoding web service and returns the
 * matching addresses. It reads the API key from the app manifest's meta-data, builds the request
 * URL and hands it to MyRetrofitUtils.syncPostData. The listener parses the JSON reply and keeps
 * only addresses whose type list still holds something after the administrative and political
 * types are stripped out. The map is filled inside the listener, so the returned map holds results
 * only if syncPostData calls sendSuccess before it returns.
 */
package com.zallania.support;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.util.TreeMap;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleGeocoder {

    public TreeMap<String, String> locationAddress(double lati2,
                               double longtu2, String language) {
        String ApkKey = "";
        try {
            PackageManager packageManager = MyApplication.getInstance().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    MyApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            ApkKey = applicationInfo.metaData.getString("com.jalsatec.GOOGLE_PLACE_API_KEY");
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            // Without the package info the key stays empty and the request is still sent.
            ApkKey = "";
        }
        String path = "https://maps.google.com/maps/api/geocode/json?latlng=" + lati2 + "," + longtu2 + "&sensor=true"+"&key="+ApkKey;
        // The language parameter is added only when it is non-null and non-empty.
        if (language != null && !language.equals("")) {
            path += "&language=" + language;
        }
        DebugLog.log("tracelog", "initPostHttps path=" + path);

        // Final so the listener can fill it; the TreeMap sorts and deduplicates addresses, which
        // are the keys, while every value is "".
        final TreeMap<String, String> result = new TreeMap<>();

        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder()
                .setSrcUrl(path)
                .create();
        myRetrofitUtils.syncPostData(new MyRetrofitUtils.PostDataListener() {
            @Override
            public void sendSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String results = object.getString("status");
                    Logger.log("tracelog", "result=" + results + "line=" + response);
                    // Any status other than "ok", in any case, leaves the map empty.
                    if (results != null && results.toLowerCase().equals("ok")) {
                        JSONArray resultList = object.getJSONArray("results");
                        for (int i = 0; i < resultList.length(); i++) {
                            JSONObject jsonObject = resultList.getJSONObject(i);
                            String address = jsonObject.getString("formatted_address");
                            Logger.log("tracelog", "formatted_address=" + address);
                            JSONArray typesJsonArray = jsonObject.getJSONArray("types");
                            String typpesStr = typesJsonArray.toString();
                            typpesStr = typpesStr.toLowerCase();
                            Logger.log("tracelog", "typpesStr=" + typpesStr);
                            // The order of removal matters: the numbered level names go before
                            // "sublocality" and "locality". Removing "locality" first would turn
                            // "sublocality_level_1" into "sub_level_1", a non-empty type that
                            // would wrongly keep the address.
                            typpesStr = typpesStr.replace("country", "");
                            typpesStr = typpesStr.replace("administrative_area_level_1", "");
                            typpesStr = typpesStr.replace("administrative_area_level_2", "");
                            typpesStr = typpesStr.replace("administrative_area_level_3", "");
                            typpesStr = typpesStr.replace("administrative_area_level_4", "");
                            typpesStr = typpesStr.replace("administrative_area_level_5", "");
                            typpesStr = typpesStr.replace("sublocality_level_1", "");
                            typpesStr = typpesStr.replace("sublocality_level_2", "");
                            typpesStr = typpesStr.replace("sublocality_level_3", "");
                            typpesStr = typpesStr.replace("sublocality_level_4", "");
                            typpesStr = typpesStr.replace("sublocality_level_5", "");
                            typpesStr = typpesStr.replace("sublocality", "");
                            typpesStr = typpesStr.replace("locality", "");
                            typpesStr = typpesStr.replace("political", "");
                            try {
                                // Each removed type is now an empty string in the array. For
                                // example, ["locality","political"] becomes ["",""] and is
                                // dropped, while ["street_address"] is kept.
                                JSONArray tempJsonArray = new JSONArray(typpesStr);
                                boolean addOK = false;
                                for (int j = 0; j < tempJsonArray.length(); j++) {
                                    String item = tempJsonArray.getString(j);
                                    Logger.log("tracelog", "tempJsonArray item=" + item);
                                    if (!item.equals("")) {
                                        addOK = true;
                                        break;
                                    }
                                }
                                // The address is kept if at least one type is left.
                                if (addOK) {
                                    result.put(address, "");
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                } catch (Exception ex2) {
                }
            }

            @Override
            public void sendFailed() {

            }
        });

        DebugLog.log("tracelog", "initPostHttps finished");

        return result;
    }
}
