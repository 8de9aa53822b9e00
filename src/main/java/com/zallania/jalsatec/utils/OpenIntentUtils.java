/*
 * Opens a URI in an external app with ACTION_VIEW, falls back once to a fixed browser package, and
 * shows a short error toast if that also fails.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;

import logging.DebugLog;

/**
 * @Title: OpenIntentUtils
 * @Package com.zallania.jalsatec.utils
 */
public class OpenIntentUtils {
    //唤起外部浏览器
    public static void openSysBrowser(Context c, Uri uri) {
        try {
            DebugLog.log("OpenIntentUtils", "uri=" + uri.toString());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            c.startActivity(browserIntent);
        } catch (Exception e) {
            DebugLog.log("OpenIntentUtils", "error1=" + e.toString());
            // Any exception from the first attempt, including the case where no activity matches,
            // leads to this retry with the intent pinned to one named package.
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                browserIntent.setPackage("com.android.chrome");
                c.startActivity(browserIntent);
            } catch (Exception e2) {
                DebugLog.log("OpenIntentUtils", "error2=" + e2.toString());
                // The toast appears only when both attempts fail; the first exception's stack
                // trace is printed after this fallback has run.
                Toast.makeText(c, R.string.sso_error2, Toast.LENGTH_SHORT).show();
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
