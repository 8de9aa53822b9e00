/*
 * On device boot, reads the saved account and password from the private "mysettings" preferences
 * and moves a plain stored password under the encrypted key. It opens the login screen in a new
 * task when direct login is enabled, a password exists and the app is not logged in.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.utils.Constants;

import app.file.FileCrypto;

import logging.DebugLog;

public class ReBootReceiver extends BroadcastReceiver {
    /**
     * Compared with the intent action; other actions are only logged.
     */
    static final String bootCompletedAction = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
        if(Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.debug("Reboot","ReBootReceiver onReceive action="+intent.getAction());
        if (intent.getAction().equals(bootCompletedAction))
        {
            // Keys here must match exactly: plain under uid+"_pwd",
            // encrypted under uid+"encrypt_pwd" with no underscore.
            SharedPreferences settings=context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
            boolean isDirectLogin=settings.getBoolean("isDirectLogin",false);
            String uid=settings.getString("account","");
            String pwd=settings.getString(uid+"_pwd","");
            // Migrate a plain stored password to the encrypted key, or read the encrypted one
            if (!pwd.equals("")){
                String encriptyStr= FileCrypto.encryptString(pwd, Constants.getEncriptyKey());
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(uid+"_pwd");
                editor.putString(uid+"encrypt_pwd",encriptyStr+"");
                // commit writes synchronously, so the migrated key is stored before the activity
                // starts.
                editor.commit();
            }else{
                String encriptyStr= settings.getString(uid+"encrypt_pwd","");
                pwd=FileCrypto.decryptString(encriptyStr, Constants.getEncriptyKey());
            }
            DebugLog.debug("Reboot","onReceive isDirectLogin="+isDirectLogin+"Constants.isLogin="+Constants.isLogin);
            // Either branch above leaves pwd holding the plain password, either the one just
            // migrated or the decrypted stored one; the launch needs it non-empty, direct login
            // on, and Constants.isLogin false.
            if (isDirectLogin&&(!pwd.equals(""))&&!Constants.isLogin){
                Intent intentStartAPP = new Intent(context, LoginActivity.class);
                // A receiver context is not an Activity, so Android requires
                // FLAG_ACTIVITY_NEW_TASK to start one from it.
                intentStartAPP.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentStartAPP.putExtra("isAutoStart",true);
                context.startActivity(intentStartAPP);
            }
        }
	}
}
