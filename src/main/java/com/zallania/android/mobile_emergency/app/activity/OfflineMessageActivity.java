/*
 * Shows queued offline emergency messages in a transparent activity that hosts a non-cancelable
 * alert dialog, and raises a notification when the user may not see the screen. onCreate takes the
 * newest entry of MyMessagingService.emergancyOfflineInfos, shows it, builds the static
 * messageHandler and calls notifyOfflineMessage, in that order. The OK button pops the shown entry
 * and shows the next newest until the list is empty, then clears the offlineMsgCount preferences
 * and finishes. The isOnStop flag, kept by the lifecycle callbacks, decides whether a handler
 * message redraws the dialog in place or relaunches the activity.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zallania.jalsatec.handler.task.TaskHandler;
import badger.BadgeUtil;

import logging.DebugLog;
import logging.Logger;

import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.fcm.MyMessagingService;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.utils.Constants;

import java.util.Arrays;
import java.util.List;

public class OfflineMessageActivity extends Activity {
	AlertDialog dialog;
	AlertDialog.Builder dialogBuilder;
	/**
	 * True while the activity is stopped or closing; while set, messageHandler relaunches the
	 * activity instead of redrawing the dialog.
	 */
	boolean isOnStop=true;
	/**
	 * Static so other code can post to it without a reference to this instance; set to null
	 * whenever this activity finishes itself or back is pressed.
	 */
	public static Handler messageHandler;
	/**
	 * Set in onCreate and cleared at the end of the first onResume, so the dialog size check runs
	 * only on later resumes.
	 */
	boolean justCreated=false;
	boolean wasCreated=false;
	/**
	 * Cleared when onCreate finds no message, which makes onResume finish the activity at once.
	 */
	boolean hasPendingMessage=true;
    /**
     * Text of the latest dialog, kept so onResume can rebuild the dialog with the same message.
     */
    String dialogMessage="";
	/**
	 * Refreshes the screen-on and lock flags in Constants, then notifies only when the app is in
	 * the background with a logged-in user, the screen is off, or the keyguard is locked. Each
	 * system-service lookup has its own try, so if one fails its flag keeps its previous value and
	 * the other check still runs.
	 */
	@SuppressLint("NewApi")
	public void notifyOfflineMessage(String pg){
		try {
			PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
			boolean isScreenOn = powerManager.isScreenOn();
			Constants.isScreenOn=isScreenOn;
		} catch (Exception e) {
		}
		
		try  {
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

			if (km.inKeyguardRestrictedInputMode()) {
				Logger.log("devtrace", "ACTION_SCREEN has locked");
				Constants.isScreenLocaked=true;
			}else {
				Logger.log("devtrace", "ACTION_SCREEN no locked");
				Constants.isScreenLocaked=false;
			}

		}  catch (Exception e) {
		}
    
		// For example, with the app in front, the screen on and no lock nothing happens, while a
		// locked screen notifies even if the app is in front.
		if((BackgroundViewModel.isAppInBackground&&Constants.isLogin)||!Constants.isScreenOn||Constants.isScreenLocaked)
		{
			DebugLog.log("GCMOffline", "show notification getApplicationContext="+getApplicationContext().getPackageName());
			try {
				Message msg = new Message();
				msg.what = 7;
				msg.getData().putString("info", pg);
				msg.getData().putInt("type", 3);
				Handler notificationHandler = BackgroundViewModel.notificationHandler;
                // The app-wide notificationHandler is used first, with what 7, the text under
                // "info" and type 3; only when none is registered is the notification built here.
                if(notificationHandler!=null){
					notificationHandler.sendMessage(msg);
				}else {
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// With a fixed id of 1, each new offline notification replaces the previous
					// one instead of stacking.
					int notifyId =1;

					Intent intent = new Intent(this,OfflineMessageActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings back an existing instance of this activity
					// on tap instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("flag", 1);
					long when = System.currentTimeMillis();
					String appTitle = getResources().getString(R.string.app_name);
					String appContent = pg;
					PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifyId,
							intent, PendingIntent.FLAG_IMMUTABLE);
					Notification.Builder builder = new Notification.Builder(getApplicationContext());
					builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
					builder.setContentTitle(appTitle);
					builder.setContentText(appContent);
					builder.setTicker(appContent);
					builder.setWhen(when);
					Logger.log("devtrace", "Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
					builder.setVisibility(Notification.VISIBILITY_PUBLIC);
					builder.setPriority(Notification.PRIORITY_MAX);
					builder.setCategory(Notification.CATEGORY_MESSAGE);
					builder.setLights(Color.GREEN,800, 800);
					builder.setDefaults(Notification.DEFAULT_LIGHTS);
					builder.setContentIntent(pendingIntent);


					Intent abc = new Intent();
					PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 2, abc, PendingIntent.FLAG_IMMUTABLE);

					// Passing true marks the full-screen intent as high priority, so the system
					// may show the notification as a heads-up alert.
					builder.setFullScreenIntent(pIntent, true);

					Notification notification = builder.build();
					isMiuiLauncher();
					mNotificationManager.notify(notifyId, notification);
				}
				} catch (Exception e) {
				DebugLog.log("GCMOffline", "error="+e.toString());
			}
		}
	}
   
   
   /**
    * Any message posted to messageHandler means only "the offline list changed"; its contents are
    * ignored. If the activity is stopped or finishing, it finishes this instance and, when
    * MyMessagingService.gcmServiceContext is set, starts a fresh instance in a new task. Otherwise
    * it shows the newest list entry in place.
    */
   public void createMessageHandler(){
	   messageHandler=new Handler(){
		   @Override
		public void handleMessage(Message msg) {
			msg.getData();
			DebugLog.log("OfflineMessageActivity", "isOnStop="+isOnStop+"isfinishing="+isFinishing());
			if(isOnStop||isFinishing()){
				if(!isFinishing()){
					finish();
				}
				try {
					// Keeps this instance marked as stopped, so further messages also take the
					// relaunch path.
					isOnStop=true;
					if(MyMessagingService.gcmServiceContext!=null){
						DebugLog.log("OfflineMessageActivity", "startActivity ");
						Intent intent=new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(MyMessagingService.gcmServiceContext, OfflineMessageActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					DebugLog.log("OfflineMessageActivity", "error2="+e.toString());
				}
			}else {
				try {
					if(MyMessagingService.emergancyOfflineInfos.size()>0){
						// The list works as a stack: the last element is the newest and is the one
						// shown.
						showMessageDialog(MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size()-1));
						
					}
				} catch (Exception e) {
					DebugLog.log("OfflineMessageActivity", "error1="+e.toString());
				}
			}
			
			super.handleMessage(msg);
		}
	   };
   }
   
	/**
	 * Returns true only when BadgeUtil reports a non-empty launcher package name that matches one
	 * of the listed MIUI home packages.
	 */
	public boolean isMiuiLauncher() {
		BadgeUtil badgeUtil = new BadgeUtil();
		String launcherPackageName = badgeUtil.getLauncherName(getApplicationContext());
		List<String> miuiLauncherPackageNameList =  Arrays.asList(
				"com.miui.miuilite",
				"com.miui.home",
				"com.miui.miuihome",
				"com.miui.miuihome2",
				"com.miui.mihome",
				"com.miui.mihome2"
		);

		return !TextUtils.isEmpty(launcherPackageName) && miuiLauncherPackageNameList.contains(launcherPackageName);
	}
   
    /**
     * Replaces any visible dialog with a new non-cancelable one for the given text; null becomes
     * empty text. The dialog and its text are stored in fields so that onDestroy and onResume can
     * reach them.
     */
    public void showMessageDialog(String message){
		if(message==null){
			message="";
		}
		dialogMessage=message;
    	if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}

    	dialogBuilder=new AlertDialog.Builder(this);
    	dialogBuilder.setTitle(R.string.MySystemDialog_str1);
    	dialogBuilder.setMessage(message);
		dialogBuilder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
						 // Removes the last entry, which is the one on screen. With three queued
						 // messages, the first OK pops the third and shows the second.
						 if(MyMessagingService.emergancyOfflineInfos.size()>0){
							MyMessagingService.emergancyOfflineInfos.remove(MyMessagingService.emergancyOfflineInfos.size() - 1);;
						 }
						} catch (Exception e) {
						}
						com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
						com.zallania.jalsatec.service.VibrateManager.stop();

						if (PlayReleaseSoundService.releasing) {
							PlayReleaseSoundService.releasing = false;
							PlayReleaseSoundService.stopReleaseSound();
						}
						
						// Recursing through showMessageDialog walks the list from newest to
						// oldest. When the list runs empty, the stored count is cleared and the
						// activity closes.
						if(MyMessagingService.emergancyOfflineInfos.size()>0){
							try {
								showMessageDialog(MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size()-1));;
							} catch (Exception e) {
							}
						}else {
							SharedPreferences.Editor editor=getSharedPreferences("offlineMsgCount", Context.MODE_PRIVATE).edit();
							editor.clear();
							editor.commit();
							isOnStop=true;
							messageHandler=null;
							finish();
					    }
					}
				});
    	
        // The button that opens LoginActivity is added only when Constants records no active
        // screen, so a running app gets just the OK button.
        if (Constants.mContext != null && Constants.isActive) {

          
        } else {

			dialogBuilder.setPositiveButton(R.string.MySystemDialog_str2,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Drops every queued message at once, unlike OK, which removes one.
							MyMessagingService.emergancyOfflineInfos.clear();
							com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
							com.zallania.jalsatec.service.VibrateManager.stop();

							Intent intent=new Intent();
							intent.putExtra("isClickOfflineMsg",true);
							intent.setClass(OfflineMessageActivity.this,LoginActivity.class);
							startActivity(intent);
							if (PlayReleaseSoundService.releasing) {
								PlayReleaseSoundService.releasing = false;
								PlayReleaseSoundService.stopReleaseSound();
							}
							
							SharedPreferences.Editor editor=getSharedPreferences("offlineMsgCount", Context.MODE_PRIVATE).edit();
							editor.clear();
							editor.commit();
							messageHandler=null;
							isOnStop=true;
							finish();
						}
					});
		}
        // Non-cancelable, so back and outside taps do not close it; only the two buttons do.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
				int extraKey = event.getKeyCode();

				// volume up / volume down silence all alerts
				if(extraKey==KeyEvent.KEYCODE_VOLUME_UP||extraKey==KeyEvent.KEYCODE_VOLUME_DOWN){
					try {
						com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
						if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
							com.zallania.jalsatec.service.VibrateManager.stop();
							com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
						}


						TaskHandler.cancelTask(-1008);
						TaskHandler.cancelTask(-1007);
						PanicSound.stop();

						if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
							com.zallania.jalsatec.service.VibrateManager.stop();
							com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
						}

						PlayReleaseSoundService.releasing = false;
						PlayReleaseSoundService.stopReleaseSound();

						try {
							AlertSoundPlayer.alertActive = false;
							AlertSoundPlayer.stopAlertSound();
						} catch (Exception e) {

						}
						TaskHandler.cancelTask(-1039);



						if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
							com.zallania.jalsatec.service.VibrateManager.stop();
							com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					// Returning true consumes the volume keys so the system volume does not
					// change. Other keys return false and keep their default handling.
					return true;
				}

				return false;
			}
		});
        dialog.show();
       
    }


	/**
	 * Clears the alert flag and drops the static handler before the default back action closes the
	 * activity, so later posts find messageHandler null.
	 */
	@Override
	public void onBackPressed() {
		AlertSoundPlayer.alertActive=false;
		messageHandler=null;
		super.onBackPressed();
	}

	/**
	 * The window is made fully transparent and kept on, so only the dialog is visible. With an
	 * empty list no dialog or handler is created and onResume finishes the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		justCreated=true;
		isOnStop=false;
		wasCreated=true;
		super.onCreate(savedInstanceState);
		Constants.isStop = false;
		Window window = getWindow();  
		WindowManager.LayoutParams params = window.getAttributes();  
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;  
		params.alpha = 0.0f;
		window.setAttributes(params);  
		setTheme(R.style.Transparent);
		setContentView(R.layout.my_system_dialog);
		String msg="";
		try {
			if(MyMessagingService.emergancyOfflineInfos.size()>0){
				msg=MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size()-1);
			}
		} catch (Exception e) {
		}
		DebugLog.log("devtraec", "rev offline OfflineMessageActivity onCreate msg="+msg+"pid="+android.os.Process.myPid()+"processName=");
		// msg stays "" when the list is empty or reading it threw an exception.
		if(msg.equals("")){
			hasPendingMessage=false;
			return;
		}
		showMessageDialog(msg);
		createMessageHandler();
		notifyOfflineMessage(msg);
		
	}

	/**
	 * Dismisses a showing dialog before the activity's window goes away.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.log("OfflineMessageActivity", "onDestroy");
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		
		Constants.isStop = false;
		isOnStop=false;
		super.onRestart();
	}

	

	@Override
	protected void onResume() {
		DebugLog.log("OfflineMessageActivity", "onResume");
		Constants.isActivityOnStop = false;
		isOnStop=false;
		try {
			// Skipped on the first resume after onCreate, because the dialog was just built.
			if(!justCreated){
				if(dialog!=null&&dialog.isShowing()){
					if(dialogMessage!=null&&!dialogMessage.equals("")){
						// re-create the dialog if it came back without a measurable size
						View v= dialog.getWindow().getDecorView();
						// UNSPECIFIED specs measure the decor at its natural size, so a result of
						// 0 means the dialog has no content laid out and it is rebuilt from
						// dialogMessage.
						v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						int h=v.getMeasuredHeight();
						int w =v.getMeasuredWidth();
						DebugLog.log("devtrace", "dialog.width="+w+"dialog.height="+h);
						if(w==0||h==0){
							showMessageDialog(dialogMessage);
						}
					}
					
				}
			}
		} catch (Exception e) {
		}
		justCreated=false;
		super.onResume();
		// This check runs after super.onResume; an instance with no message never got a dialog or
		// handler, so it closes here.
		if(!hasPendingMessage){
			isOnStop=true;
			messageHandler=null;
			finish();
			
		}
		
	}

	/**
	 * Sets the shared stop flags and isOnStop, so a posted message relaunches the activity instead
	 * of drawing on a hidden window.
	 */
	@Override
	protected void onStop() {
		DebugLog.log("OfflineMessageActivity", "onStop");
		Constants.isActivityOnStop = true;
		Constants.isStop = true;
		isOnStop=true;
		super.onStop();

		
	}

}
