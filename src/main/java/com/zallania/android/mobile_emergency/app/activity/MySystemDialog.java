/*
 * Shows queued offline emergency messages as a dialog over an invisible, screen-on activity, and
 * can raise a system notification for such a message. The shared static list
 * MyMessagingService.emergancyOfflineInfos is the queue: onCreate shows its last entry and then
 * installs the static handler, and each OK press removes the last entry and shows the next one
 * until the list is empty. Any message sent to the handler either re-shows the newest entry or,
 * when this activity is stopped or finishing, finishes it and starts a new instance. The flags
 * isOnStop, isJustCreated and needFinish tie that behaviour to the lifecycle callbacks.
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

import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.fcm.MyMessagingService;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;

import java.util.Arrays;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

public class MySystemDialog extends Activity {

	/**
	 * The dialog currently on screen; showOfflineDialog dismisses it before building a
	 * replacement, so at most one is visible.
	 */
	AlertDialog dialog;
	AlertDialog.Builder builder; 
	/**
	 * Static so other code can post to it; set by initMessageHandler and set to null on each path
	 * that finishes through a button, back press or needFinish.
	 */
	public static Handler handler;
	/**
	 * Starts true, becomes false in onCreate, onRestart and onResume, and true again in onStop and
	 * when finishing; the handler uses it to choose between relaunching and re-showing.
	 */
	boolean isOnStop = true;
	/**
	 * Keeps onResume from running its dialog size check on the first resume after onCreate.
	 */
	boolean isJustCreated = false;
	/**
	 * Set by onCreate when there is no message; onResume then finishes the activity after
	 * super.onResume.
	 */
	boolean needFinish = false;
	/**
	 * Kept so onResume can rebuild the dialog with the same text.
	 */
	String lastMessage = "";

	@SuppressLint("NewApi")
	public void showOfflineNotification(String message) {
		// Screen and lock state are copied into Constants first; if either lookup throws, the
		// matching Constants field keeps its earlier value.
		boolean isScreenOn =false;
		try {
			PowerManager powerManager = (PowerManager) getSystemService(
					Context.POWER_SERVICE);
			isScreenOn = powerManager.isScreenOn();
			if (isScreenOn) {
				Constants.isScreenOn=true;
			}else {
				Constants.isScreenOn=false;
			}
		} catch (Exception e) {
		} 
		try {
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);   
			if (km.inKeyguardRestrictedInputMode()){
				Logger.log("kimvale", "ACTION_SCREEN has locked");
				
				Constants.isScreenLocaked=true;
			}else{
				Logger.log("kimvale", "ACTION_SCREEN no locked");
				Constants.isScreenLocaked=false;
			}
		} catch (Exception e) {
		}
		// Notifies only when the app is in the background with a user logged in, or the screen is
		// off, or the keyguard is active; otherwise the method does nothing.
		if((BackgroundViewModel.isAppInBackground==true && Constants.isLogin==true )||Constants.isScreenOn==false||Constants.isScreenLocaked){
				
		DebugLog.log("GCMOffline","show notification "+"getApplicationContext="+this.getApplicationContext().getPackageName());
		try {
			
		// When notificationHandler exists, the text goes to it as message what 7 with "info" and
		// type 3; a system notification is built here only when it is null.
		Message msg = new Message();
		msg.what = 7;
	
		Bundle bundle7 = msg.getData();
		bundle7.putString("info", message);
		bundle7.putInt("type", 3);
		if (BackgroundViewModel.notificationHandler!=null) {
			BackgroundViewModel.notificationHandler.sendMessage(msg);
		}
		else{
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent offlineMsgIntent = new Intent(this,OfflineMessageActivity.class);
			offlineMsgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			offlineMsgIntent.putExtra("flag", 1);
			
			long when = System.currentTimeMillis();
			
			// Request code 1 is used for the tap intent and 2 for the full-screen intent.
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 1,
					offlineMsgIntent, PendingIntent.FLAG_IMMUTABLE);
			
			Notification.Builder mBuilder = new Notification.Builder(getApplicationContext())
			        .setSmallIcon(R.drawable.emergency_logo_notice_bar)// 设置图标
			        .setContentTitle(getResources().getString(R.string.app_name))
			        .setContentText(message)
			        .setTicker(message)
			        .setWhen(when);
			Logger.log("kimvale", "Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
			mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC); 
			mBuilder.setPriority(Notification.PRIORITY_MAX); 
			mBuilder.setCategory(Notification.CATEGORY_MESSAGE); 
			mBuilder.setLights(   0xff00ff00, 800, 800 );
			mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			mBuilder.setContentIntent(contentIntent); 
			
			mBuilder.setFullScreenIntent(PendingIntent.getActivity(getApplicationContext(), 2, new Intent(), PendingIntent.FLAG_IMMUTABLE),true);
			Notification notification=mBuilder.build();
			isMiuiLauncher();
			// Notification id 1 is fixed, so each new call replaces the previous notification
			// rather than adding one.
			nm.notify(1, notification);
		}
		
		} catch (Exception e) {
			DebugLog.log("GCMOffline","error="+e.toString());
		}
		}
	}
	public void initMessageHandler(){
		// The message contents are never read, so any message sent to this handler triggers the
		// same logic.
		MySystemDialog.handler=new Handler(){

			public void handleMessage(Message msg) {
				msg.getData();
				DebugLog.log("MySystemDialog", "isOnStop=" + isOnStop+ "isFinishing=" +isFinishing() );
				// Stopped or finishing: finish this instance if needed and start a fresh one
				// through the messaging service's context; NEW_TASK lets the start proceed even
				// though this instance is finishing.
				if (isOnStop||isFinishing()) {
					if(!isFinishing())
					{
						
					MySystemDialog.this.finish();
					}
					try {
					isOnStop = true;
					if (MyMessagingService.gcmServiceContext != null) {
						DebugLog.log("MySystemDialog", "startActivity ");
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(MyMessagingService.gcmServiceContext,
								MySystemDialog.class);
						startActivity(intent);
					}
					} catch (Exception e) {
						DebugLog.log("OfflineMessageActivity","error2="+e.toString());
					}
				} else {
					try {
						// Visible: re-show the newest entry, the last element of the list; an
						// empty list leaves the current dialog alone.
						if (MyMessagingService.emergancyOfflineInfos.size() > 0) {
							showOfflineDialog(MyMessagingService.emergancyOfflineInfos
									.get(MyMessagingService.emergancyOfflineInfos
											.size() - 1));
						}
					} catch (Exception e) {
						DebugLog.log("OfflineMessageActivity","error1="+e.toString());
					}
				}

				super.handleMessage(msg);
			}

		};
	}
	/**
	 * True only when BadgeUtil reports a non-empty launcher package name that is in the fixed list
	 * below; a null or empty name gives false.
	 */
	public boolean isMiuiLauncher()
	{
		BadgeUtil badgeUtil = new BadgeUtil();
		String currentLauncherName =badgeUtil.getLauncherName(getApplicationContext() );
		List<String> supportLauncher = Arrays.asList(
	            "com.miui.miuilite",
	            "com.miui.home",
	            "com.miui.miuihome",
	            "com.miui.miuihome2",
	            "com.miui.mihome",
	            "com.miui.mihome2");
		 if (!TextUtils.isEmpty(currentLauncherName)) {
	            if (supportLauncher.contains(currentLauncherName)) {
	            	return true;
	            } else {
	               	return false;
	            }
	        }
		return false;
	}

	
	public void showOfflineDialog(String msg) {
		// Null text becomes an empty dialog message; the text is stored in lastMessage before any
		// existing dialog is dismissed.
		if (msg == null) {
			msg = "";
		}
		lastMessage = msg;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.MySystemDialog_str1);
		builder.setMessage(msg);
		builder.setNegativeButton(
				R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						/**
						 * 去除相应数据.
						 */
						
						try {
							// Removes the last entry, the same position the dialog text was taken
							// from, then silences alert sound, vibration and the release sound.
							if(MyMessagingService.emergancyOfflineInfos.size()>0){
								MyMessagingService.emergancyOfflineInfos.remove(MyMessagingService.emergancyOfflineInfos.size()-1);
							}
						} catch (Exception e) {
						}
		
						com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
						VibrateManager.stop();
						
					if (PlayReleaseSoundService.releasing) {
						PlayReleaseSoundService.releasing=false;
						PlayReleaseSoundService.stopReleaseSound();
					}
					// Entries are shown newest first: each OK press recurses with the new last
					// element until the list is empty.
					if (MyMessagingService.emergancyOfflineInfos.size()>0) {
						try {
							
						String s=MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size()-1);
						showOfflineDialog(s);
						} catch (Exception e) {
						}
					}else{
						//归零
						SharedPreferences sPreferences=getSharedPreferences("offlineMsgCount", Context.MODE_PRIVATE);
						// With the queue empty, the stored offline message count is cleared and
						// the activity finishes.
						SharedPreferences.Editor editor = sPreferences.edit();
						editor.clear();
						editor.commit();
						
						isOnStop = true;
						handler=null;
						MySystemDialog.this.finish();
					}
						
					}
				});
		// The second button appears only when Constants.mContext is null or Constants.isActive is
		// false.
		if (Constants.mContext == null||!Constants.isActive) {
			builder.setPositiveButton(R.string.MySystemDialog_str2,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Unlike OK, this discards every queued message at once before opening
							// LoginActivity with isClickOfflineMsg set.
							MyMessagingService.emergancyOfflineInfos.clear();
							com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
							VibrateManager.stop();
							Intent intent = new Intent();
							intent.putExtra("isClickOfflineMsg", true);
							intent.setClass(MySystemDialog.this, LoginActivity.class);
							MySystemDialog.this.startActivity(intent);

							if (PlayReleaseSoundService.releasing) {
								PlayReleaseSoundService.releasing=false;
								PlayReleaseSoundService.stopReleaseSound();
							}
							SharedPreferences sPreferences=getSharedPreferences("offlineMsgCount", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sPreferences.edit();
							editor.clear();
							editor.commit();
							
							handler=null;
							isOnStop = true;
							MySystemDialog.this.finish();
						}
					});
		}
		// Back and outside touches cannot dismiss the dialog; only its buttons and the key
		// listener below act on it.
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				 // Volume keys silence every alert source and cancel three scheduled tasks;
				 // returning true consumes the key so volume is not changed, and all other keys
				 // return false for default handling.
				 switch (event.getKeyCode())  
			        {  
			        case KeyEvent.KEYCODE_VOLUME_UP:  
			        case KeyEvent.KEYCODE_VOLUME_DOWN:{
						try {
							com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
							if (VibrateManager.isVibrating) {
								VibrateManager.stop();
								VibrateManager.isVibrating = false;
							}

							TaskHandler.cancelTask(-1008);
							TaskHandler.cancelTask(-1007);
							PanicSound.stop();
							if (VibrateManager.isVibrating) {
								VibrateManager.stop();
								VibrateManager.isVibrating = false;
							}


							PlayReleaseSoundService.releasing=false;
							PlayReleaseSoundService.stopReleaseSound();
							
							try {
								// alertActive is cleared before stopping so the player's own
								// checks see the alert as over.
								AlertSoundPlayer.alertActive = false;
								AlertSoundPlayer.stopAlertSound();
								} catch (Exception e) {
								}
							TaskHandler.cancelTask(-1039);
							if (VibrateManager.isVibrating) {
								VibrateManager.stop();
								VibrateManager.isVibrating = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
			        	return true; 
			        } 
					}
				
				return false;
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Clears the alert flag and the static handler so no later message reaches this finishing
		// instance.
		AlertSoundPlayer.alertActive=false;
		handler=null;
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Marked as running before super.onCreate so a handler message during setup re-shows
		// rather than relaunches.
		isOnStop = false;
		isJustCreated = true;
		super.onCreate(savedInstanceState);
		Constants.isStop = false;
		Window window =getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
        // The flags are assigned, not OR-ed, leaving only keep-screen-on; alpha 0 hides the
        // activity window so just the dialog is seen.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.alpha = 0.00f;
		window.setAttributes(params);
		setTheme(R.style.Transparent);
		setContentView(R.layout.my_system_dialog);
		String msg = "";
		try {
			if (MyMessagingService.emergancyOfflineInfos!=null&&MyMessagingService.emergancyOfflineInfos.size()>0) {
				msg=MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size()-1);
			}else{
				msg="";
			}
			// An empty or missing entry defers finishing to onResume and returns before
			// initMessageHandler, so this instance installs no handler.
			if (msg.equals("")) {
				needFinish = true;
				return ;
			}
		} catch (Exception e) {
		}
		
		String addMsg="pid="+android.os.Process.myPid()+"processName=";
		
		
		
		DebugLog.log("kimvale","rev offline MySystemDialog onCreate msg="+msg+addMsg);
		
		// Repeats the check for the case where the try block threw before msg was set.
		if (msg.equals("")) {
			needFinish = true;
			return ;
		}
		// The dialog is shown before the handler exists, so a message cannot arrive while the
		// first dialog is being built.
		showOfflineDialog(msg);
		initMessageHandler();
	}

	@Override
	protected void onDestroy() {
		DebugLog.log("MySystemDialog", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Constants.isStop = false;
		isOnStop = false;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.isActivityOnStop = false;
		DebugLog.log("MySystemDialog", "onResume isNeedFinish="+needFinish);
		
		try {
			// On later resumes the showing dialog is measured with UNSPECIFIED specs to get its
			// natural size.
			if (!isJustCreated&&dialog!=null &&dialog.isShowing()) {
				if (lastMessage!=null&&!lastMessage.equals("")) {
					View dialogView = dialog.getWindow().getDecorView();  
					dialogView.measure(View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,  
									View.MeasureSpec.UNSPECIFIED));  
					int height = dialogView.getMeasuredHeight();  
					int width = dialogView.getMeasuredWidth(); 
					Logger.log("kimvale", "dialog.width="+width+"dialog.height="+height );
					// A dialog that measures to zero size was not laid out; show it again
					if (width==0||height==0) {
						showOfflineDialog(lastMessage);
					}
					
				}
			}
		} catch (Exception e) {
		}
		isJustCreated = false;
		isOnStop = false;
		super.onResume();
		// Finishing happens after super.onResume because onCreate returned early and could not
		// finish by itself.
		if (needFinish) {
			needFinish = false;
			isOnStop = true;
			handler = null;
			finish();
		}
	}

	@Override
	protected void onStop() {
		DebugLog.log("MySystemDialog", "onStop");
		// Marks this and the global state as stopped so the next handler message relaunches the
		// activity instead of drawing a dialog over a stopped window.
		Constants.isStop = true;
		Constants.isActivityOnStop = true;
		isOnStop = true;
		super.onStop();
	}

}
