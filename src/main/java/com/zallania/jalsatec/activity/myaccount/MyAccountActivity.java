/*
 * Shows the logged-in user's account details and opens the screens that edit them. The screen has
 * two modes, chosen by whether Constants.organizationShortNum is positive, and a second split on
 * Constants.softClientType. onCreate picks the layout, then initViews finds and hides views,
 * refreshUserInfo fills them from Constants.loginUser and builds the static handler, and
 * setClickListeners wires only the rows allowed in the current mode. The handler logs the user out
 * on message 1 and redraws the phone and mailbox verification marks on message 2. onResume reads
 * the user again and reapplies those marks each time the screen returns.
 */
package com.zallania.jalsatec.activity.myaccount;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.service.BlobDataDao;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Public and static, so it can be reached without an instance of this activity;
	 * refreshUserInfo replaces it each time it runs, so it always belongs to the most recent
	 * instance.
	 */
	public static Handler handler;
	TextView tvAccount;
	TextView tvName;
	TextView tvMailbox;
	TextView tvPhonecode;
	TextView tvZipcode;
	LinearLayout layChangePwd;
	private Button btnDelAccount;
	ImageView btnBack;

	RelativeLayout layName;
	RelativeLayout layPhone;
	RelativeLayout layMailbox;
	LinearLayout layZipcode;
	LinearLayout layAccountAlias;
	TextView tvAlias;
	TextView tvGrade;
	TextView tvBuilding;
	LinearLayout layBuilding;
	LinearLayout layGrade;
	/**
	 * Time in milliseconds of the last accepted tap, used by onClick to drop taps that come less
	 * than 1000 ms apart.
	 */
	long lastClickTime = 0;
	View nameArrow;
	ImageView ivPhoneVerify;
	ImageView ivEmailVerify;
	TextView tvPhoneVerification;
	TextView tvMailboxVerification;

	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String BADGE_COUNT_EXTRA = "badge_count";
	private static final String BADGE_PACKAGE_EXTRA = "badge_count_package_name";
	private static final String BADGE_CLASS_EXTRA = "badge_count_class_name";
	private static final String TAG = "BadgeUtil";

	/**
	 * Finds the class name of this package's launcher activity for the badge broadcast.
	 */
	private static String getLauncherActivityName(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.setPackage(context.getPackageName());
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The first lookup only matches activities that also have the DEFAULT category; the retry
		// with flags 0 drops that requirement.
		ResolveInfo r = pm.resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (r == null) {
			r = pm.resolveActivity(mainIntent, 0);
		}
		return r.activityInfo.name;
	}

	/**
	 * Must run after initViews, because every listener target is a view that initViews looks up.
	 */
	private void setClickListeners() {
		btnBack.setOnClickListener(this);
		// In organization mode, the phone and mailbox rows accept taps only while they are
		// unverified (flag 0); the delete button is wired in both modes.
		if (Constants.organizationShortNum > 0) {
			btnDelAccount.setOnClickListener(this);
			layAccountAlias.setVisibility(View.GONE);
			if (Constants.loginUser.getPhoneVerified() == 0) {
				layPhone.setOnClickListener(this);
			}
			if (Constants.loginUser.getMailboxVerified() == 0) {
				layMailbox.setOnClickListener(this);
			}
		} else {
			btnDelAccount.setVisibility(View.VISIBLE);
			btnDelAccount.setOnClickListener(this);
			layChangePwd.setOnClickListener(this);
			if (Constants.softClientType == 1) {
				layName.setOnClickListener(this);
			}
			layMailbox.setOnClickListener(this);
			layPhone.setOnClickListener(this);
			layZipcode.setOnClickListener(this);
			layAccountAlias.setVisibility(View.VISIBLE);
			layAccountAlias.setOnClickListener(this);
		}
		// This runs last so that it overrides the VISIBLE set above: any client type other than 1
		// hides the alias row and the delete button in both modes.
		if (Constants.softClientType != 1) {
			layAccountAlias.setVisibility(View.GONE);
			btnDelAccount.setVisibility(View.GONE);
		}
	}

	private void refreshUserInfo() {
		tvAccount.setText(Constants.account);
		// In organization mode, fields from the business user are copied into loginUser first. The
		// status is firstName and status joined with no separator, for example "Ann" and "Away"
		// give "AnnAway".
		if (Constants.organizationShortNum > 0 && BackgroundViewModel.businessUser != null) {
			String name = BackgroundViewModel.businessUser.getNote();
			Constants.loginUser.setNote(name);
			name = BackgroundViewModel.businessUser.getFirstName() + BackgroundViewModel.businessUser.getStatus();
			Constants.loginUser.setStatus(name);
		}
		tvAlias.setText(Constants.loginUser.getAccountAlias());
		tvName.setText(Constants.loginUser.getName());
		tvMailbox.setText(Constants.loginUser.getMailbox());
		tvPhonecode.setText(Constants.loginUser.getPhone());
		ivEmailVerify.setVisibility(View.VISIBLE);
		ivPhoneVerify.setVisibility(View.VISIBLE);
		// The two layouts differ, and findViewById returns null for an id the current layout
		// lacks, so the grade and building views are null-checked.
		if (tvGrade != null) {
			tvGrade.setText(Constants.loginUser.getGrade());
		}
		// Organization mode hides every verification mark. Otherwise a verified flag of 0 shows
		// the unbound icon and its label, and any other value hides both.
		if (Constants.organizationShortNum > 0) {
			ivPhoneVerify.setVisibility(View.GONE);
			tvPhoneVerification.setVisibility(View.GONE);
			ivEmailVerify.setVisibility(View.GONE);
			tvMailboxVerification.setVisibility(View.GONE);
		} else {
			if (Constants.loginUser.getPhoneVerified() == 0) {
				ivPhoneVerify.setImageResource(R.mipmap.un_bind_icon);
				ivPhoneVerify.setVisibility(View.VISIBLE);
				tvPhoneVerification.setVisibility(View.VISIBLE);
				tvPhoneVerification.setText(R.string.MyAccountActivity_str3);

			} else {
				ivPhoneVerify.setImageResource(R.drawable.yes_icon);
				ivPhoneVerify.setVisibility(View.GONE);
				tvPhoneVerification.setVisibility(View.GONE);
			}
			if (Constants.loginUser.getMailboxVerified() == 0) {
				ivEmailVerify.setImageResource(R.mipmap.un_bind_icon);
				ivEmailVerify.setVisibility(View.VISIBLE);
				tvMailboxVerification.setVisibility(View.VISIBLE);
				tvMailboxVerification.setText(R.string.MyAccountActivity_str2);

			} else {
				ivEmailVerify.setImageResource(R.drawable.yes_icon);
				ivEmailVerify.setVisibility(View.GONE);
				tvMailboxVerification.setVisibility(View.GONE);
			}
		}

		tvZipcode.setText(Constants.loginUser.getZipcode());
		if (tvBuilding != null) {
			tvBuilding.setText(Constants.loginUser.getBuilding());
		}

		// The no-argument Handler binds to the looper of the calling thread, the UI thread during
		// onCreate, so handleMessage may safely touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) { // log out and close the user screens
					SharedPreferences settings = getSharedPreferences("mysettings", MODE_PRIVATE);
					// Sounds and vibration are stopped before any files or data are removed, so
					// alerts end even if a later step throws.
					if (VibrateManager.isVibrating) {
						VibrateManager.stop();
					}
					if (AlertSoundPlayer.alertActive) {
						AlertSoundPlayer.stopAlertSound();
					}

					// The folder path is built from Constants.account, so this must run while the
					// account is still set.
					try {
						// This deletes the per-account folder, for example SD path +
						// "/JalsaTec/abc" for account "abc".
						FileUtils.deleteFileDirSafelyDeleteDir(new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account));

					} catch (Exception e) {
						logging.Logger.log("jdoe", "delete account dir error: " + e.getMessage());
					}
					// 清空数据库
					try {
						logging.Logger.log("jdoe", "delete 384");
						NoticeDao noticeDao = new NoticeDao();
						noticeDao.deleteAllNotices();
						BlobDataDao blobDataDao = new BlobDataDao();
						blobDataDao.clearForLogin("");
						MessageDao messageDao = new MessageDao();
						messageDao.deleteAll();
					} catch (Exception e) {
						logging.Logger.log("jdoe", "clear database error: " + e.getMessage());
					}
					// 注销
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isDirectLogin", false);
					if (settings.getBoolean("isSSOLogin", false)) {
						editor.putString("account", "");
						editor.putString("account_alias", "");
					}
					editor.putString("account", "");
					editor.putString("pwd", "");
					editor.putLong("shortNum", 0);
					editor.commit();
					TaskHandler.cancelTask(-1003);
					try {
						// The static alert and notice lists in MainActivity are emptied, along
						// with the unread-count preferences file for this account, whose name is
						// the account followed by "unread_info".
						MainActivity.panicAlertList.clear();
						MainActivity.rollCallAlertList.clear();
						MainActivity.duressAlertList.clear();
						MainActivity.sosAlertList.clear();
						MainActivity.escortAlertList.clear();
						MainActivity.osaAlertList.clear();
						MainActivity.ackNoticeList.clear();
						MainActivity.unackSafetyBoardList.clear();
						MainActivity.intrusionAlertList.clear();
						SharedPreferences unReadPrefs = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
						SharedPreferences.Editor unReadEditor = unReadPrefs.edit();
						unReadEditor.clear();
						unReadEditor.commit();
					} catch (Exception e) {
						logging.Logger.log("asmith", "注销清空缓存数据异常 ：" + e.getMessage());
					}
					// A badge count of 0 is broadcast, so the launcher icon shows no count after
					// logout.
					sendBadgeCount(Constants.mContext, 0);
					// These flags mark the session as ended. Location tracking is stopped only if
					// MyApplication reports it as started.
					Constants.IS_DISTURB_MODEL = true;
					Constants.isLogin = false;
					logging.Logger.log("jdoe", "GPSService.isGPSServiceRunning=" + MyApplication.relTimeLocationStarted);
					if (MyApplication.relTimeLocationStarted) {
						MyApplication.getInstance().stopLocationService();
					}
					TaskHandler.cancelTask(-1008);
					if (com.zallania.jalsatec.service.AlertSoundPlayer.alertSoundPlaying) {
						com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
					}

					TaskHandler.cancelTask(-1007);
					if (PanicSound.panicActive) {
						PanicSound.stop();
					}
					if (VibrateManager.isVibrating) {
						VibrateManager.stop();
					}
					if (VibrateManager.isVibrating) {
						VibrateManager.stop();
					}
					if (AlertSoundPlayer.alertActive) {
						AlertSoundPlayer.stopAlertSound();
					}
					// Every notification this app has posted is removed.
					cancelNotifications();

					// isActive false also makes onResume of this screen and of MyQRCodeActivity
					// finish them if they come back to the front.
					Constants.isActive = false;
					SharedPreferences.Editor geditor = settings.edit();
					geditor.putBoolean("isDirectLogin", false);
					if (Constants.isSSOLogin) {
						editor.putString("account", "");
					}
					geditor.commit();
					TaskHandler.cancelTask(-1003);
					((Activity) Constants.mContext).finish();
					Constants.isOffline = true;
					NoticeSender.logout();
				} else if (msg.what == 2) {// 修改手机
					// 修改邮箱
					if (Constants.loginUser.getPhoneVerified() == 0) {
						ivPhoneVerify.setImageResource(R.mipmap.un_bind_icon);
						ivPhoneVerify.setVisibility(View.VISIBLE);
						tvPhoneVerification.setText(R.string.MyAccountActivity_str3);
						tvPhoneVerification.setVisibility(View.VISIBLE);
					} else {
						ivPhoneVerify.setImageResource(R.drawable.yes_icon);
						ivPhoneVerify.setVisibility(View.GONE);
						tvPhoneVerification.setVisibility(View.GONE);
					}
					if (Constants.loginUser.getMailboxVerified() == 0) {
						ivEmailVerify.setImageResource(R.mipmap.un_bind_icon);
						ivEmailVerify.setVisibility(View.VISIBLE);
						tvMailboxVerification.setText(R.string.MyAccountActivity_str2);
						tvMailboxVerification.setVisibility(View.VISIBLE);
					} else {
						ivEmailVerify.setImageResource(R.drawable.yes_icon);
						ivEmailVerify.setVisibility(View.GONE);
						tvMailboxVerification.setVisibility(View.GONE);
					}
				}

				super.handleMessage(msg);
			}
		};
	}

	/**
	 * The organization layout may lack the building, grade and name-arrow views, which is why
	 * those are null-checked before use.
	 */
	private void initViews() {
		layBuilding = findViewById(R.id.building_lay);
		tvBuilding = findViewById(R.id.tv_building);
		layGrade = findViewById(R.id.grade_lay);
		tvGrade = findViewById(R.id.tv_grade);
		nameArrow = findViewById(R.id.name_arrow);
		ivPhoneVerify = findViewById(R.id.iv_phone_verify_icon);
		ivEmailVerify = findViewById(R.id.iv_email_verify_icon);
		tvPhoneVerification = findViewById(R.id.tv_phone_verification_tag);
		tvMailboxVerification = findViewById(R.id.tv_mailbox_verification_tag);

		layAccountAlias = findViewById(R.id.lay_account_alias);
		tvAlias = findViewById(R.id.tv_alais);

		tvAccount = findViewById(R.id.tv_account);
		tvName = findViewById(R.id.tv_name);
		tvMailbox = findViewById(R.id.tv_mailbox);
		tvPhonecode = findViewById(R.id.tv_phonecode);
		tvZipcode = findViewById(R.id.tv_zipcode);
		layChangePwd = findViewById(R.id.lay_change_pwd);
		btnDelAccount = findViewById(R.id.btn_del_account);

		TextView title = findViewById(R.id.tv_common_title);
		title.setText(R.string.main_str42);
		btnBack = findViewById(R.id.back_btn);
		btnBack.setVisibility(View.VISIBLE);
		layName = findViewById(R.id.ly_name);
		layPhone = findViewById(R.id.ly_phone);
		layZipcode = findViewById(R.id.lay_zipcode);
		layMailbox = findViewById(R.id.ly_mailbox);

		// In organization mode the delete button is turned into a green profile button; its tap in
		// onClick opens PasswordChangeActivity.
		if (Constants.organizationShortNum > 0) {
			layZipcode.setVisibility(View.GONE);
			layChangePwd.setVisibility(View.GONE);
			btnDelAccount.setBackgroundColor(getResources().getColor(R.color.bottom_green_btn_color));
			btnDelAccount.setText(R.string.change_prodile);
		}

		// Client types other than 1 show building and grade instead of zipcode and alias. The name
		// arrow is made INVISIBLE rather than GONE, so it still takes up its space in the layout.
		if (Constants.softClientType != 1) {
			layZipcode.setVisibility(View.GONE);
			layBuilding.setVisibility(View.VISIBLE);
			layGrade.setVisibility(View.VISIBLE);
			layAccountAlias.setVisibility(View.GONE);
			if (nameArrow != null) {
				nameArrow.setVisibility(View.INVISIBLE);
			}
		} else {
			if (layBuilding != null) {
				layBuilding.setVisibility(View.GONE);
			}
			if (layGrade != null) {
				layGrade.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Broadcasts the badge action with the count, this package name and the launcher activity
	 * class. The logout path calls it with 0.
	 */
	public static void sendBadgeCount(Context context, int count) {
		Intent intent = new Intent(BADGE_COUNT_ACTION);
		intent.putExtra(BADGE_COUNT_EXTRA, count);
		intent.putExtra(BADGE_PACKAGE_EXTRA, context.getPackageName());
		intent.putExtra(BADGE_CLASS_EXTRA, getLauncherActivityName(context));
		context.sendBroadcast(intent);
	}

	public void cancelNotifications() {
		// Any exception is swallowed so that logout goes on to its later steps.
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are debounced: after an accepted tap at 5000 ms, a tap at 5600 ms is dropped (600 <
		// 1000) without moving lastClickTime, so a tap at 6100 ms is accepted.
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.btn_del_account:
			// Both branches open the password screen in organization mode. Otherwise an offline
			// user gets a dismiss-only error dialog, and an online user gets a confirm dialog
			// whose OK calls NoticeSender.reqSettings.
			if (Constants.isOffline) {
				if (Constants.organizationShortNum > 0) {
					startActivity(new Intent(MyAccountActivity.this, PasswordChangeActivity.class));
				} else {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyAccountActivity.this);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setCancelable(true);
					builder.create().show();
				}
			} else {
				if (Constants.organizationShortNum > 0) {
					startActivity(new Intent(MyAccountActivity.this, PasswordChangeActivity.class));
				} else {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyAccountActivity.this);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							NoticeSender.reqSettings();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setMessage(R.string.notice_str196);
					builder.setTitle(R.string.dialog_title);
					Dialog dialog = builder.create();
					// Cancelable is off, so the dialog closes only through OK or Cancel.
					dialog.setCancelable(false);
					dialog.show();
				}
			}
			break;
		case R.id.ly_name:
			// This intent variable is declared here and reused by the later cases, which each
			// assign it a new Intent before use. The type extra differs per row: 1 name, 4 zipcode
			// and 5 alias go to EditAccountActivity, and 2 mailbox and 3 phone go to
			// MyVerifyInfoActivity.
			Intent intent = new Intent();
			intent.setClass(MyAccountActivity.this, EditAccountActivity.class);
			intent.putExtra("name", Constants.loginUser.getName());
			intent.putExtra("firstName", Constants.loginUser.getFirstName());
			intent.putExtra("lastName", Constants.loginUser.getLastName());
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.ly_mailbox:
			// Organization mode returns here, though the tap has already updated lastClickTime.
			if (Constants.organizationShortNum > 0) {
				return;
			}
			intent = new Intent();
			intent.setClass(this, MyVerifyInfoActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("mailbox", Constants.loginUser.getBindMailbox());
			startActivity(intent);
			break;
		case R.id.ly_phone:
			if (Constants.organizationShortNum > 0) {
				return;
			}
			intent = new Intent();
			intent.setClass(this, MyVerifyInfoActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("phone", Constants.loginUser.getPhone());
			startActivity(intent);
			break;
		case R.id.lay_zipcode:
			intent = new Intent();
			intent.setClass(this, EditAccountActivity.class);
			intent.putExtra("zipcode", Constants.loginUser.getZipcode());
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		case R.id.lay_account_alias:
			intent = new Intent();
			intent.setClass(this, EditAccountActivity.class);
			intent.putExtra("accountalias", Constants.loginUser.getAccountAlias());
			intent.putExtra("type", 5);
			startActivity(intent);
			break;
		case R.id.lay_change_pwd:
			intent = new Intent();
			intent.setClass(this, ChangePwdActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a Chromebook the screen is kept on while this activity is shown.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (Constants.organizationShortNum > 0) {
			setContentView(R.layout.activity_my_organization_account);
		} else {
			setContentView(R.layout.activity_myaccount);
		}
		// The order matters: views must exist before refreshUserInfo fills them, and
		// setClickListeners may change visibility that initViews set.
		initViews();
		refreshUserInfo();
		setClickListeners();

		try {
			// Runs after setClickListeners, so an all-digit account hides the delete button even
			// where setClickListeners made it visible. Any exception leaves the button as it was.
			if (TextUtils.isDigitsOnly(Constants.account)) {
				btnDelAccount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		// Shared static flag; onResume clears it when any of these screens comes back.
		Constants.isStop = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// In organization mode the location is rebuilt as the business user's location, a space,
		// then their email.
		if (Constants.organizationShortNum > 0 && BackgroundViewModel.businessUser != null) {
			String name = BackgroundViewModel.businessUser.getNote();
			Constants.loginUser.setNote(name);
			name = BackgroundViewModel.businessUser.getFirstName() + BackgroundViewModel.businessUser.getStatus();
			Constants.loginUser.setStatus(name);
			if (Constants.loginUser != null && BackgroundViewModel.businessUser != null) {
				name = BackgroundViewModel.businessUser.getLocation() + " " + BackgroundViewModel.businessUser.getEmail();
				Constants.loginUser.setLocation(name);
			}
		}
		if (tvName != null) {
			// Client type 1 shows the single name field; other types join the first and last name
			// with a space, for example "Ann" and "Lee" give "Ann Lee".
			if (Constants.softClientType == 1) {
				tvName.setText(Constants.loginUser.getName());
			} else {
				tvName.setText(Constants.loginUser.getFirstName() + " " + Constants.loginUser.getLastName());
			}
			tvMailbox.setText(Constants.loginUser.getMailbox());
			tvPhonecode.setText(Constants.loginUser.getPhone());
			tvZipcode.setText(Constants.loginUser.getZipcode());
			tvAlias.setText(Constants.loginUser.getAccountAlias());
		}

		if (Constants.organizationShortNum > 0) {
			ivPhoneVerify.setVisibility(View.GONE);
			tvPhoneVerification.setVisibility(View.GONE);
			ivEmailVerify.setVisibility(View.GONE);
			tvMailboxVerification.setVisibility(View.GONE);
		} else {
			if (Constants.loginUser.getPhoneVerified() == 0) {
				ivPhoneVerify.setImageResource(R.mipmap.un_bind_icon);
				ivPhoneVerify.setVisibility(View.VISIBLE);
				tvPhoneVerification.setVisibility(View.VISIBLE);
				tvPhoneVerification.setText(R.string.MyAccountActivity_str3);

			} else {
				ivPhoneVerify.setImageResource(R.drawable.yes_icon);
				ivPhoneVerify.setVisibility(View.GONE);
				tvPhoneVerification.setVisibility(View.GONE);
			}
			if (Constants.loginUser.getMailboxVerified() == 0) {
				ivEmailVerify.setImageResource(R.mipmap.un_bind_icon);
				ivEmailVerify.setVisibility(View.VISIBLE);
				tvMailboxVerification.setVisibility(View.VISIBLE);
				tvMailboxVerification.setText(R.string.MyAccountActivity_str2);

			} else {
				ivEmailVerify.setImageResource(R.drawable.yes_icon);
				ivEmailVerify.setVisibility(View.GONE);
				tvMailboxVerification.setVisibility(View.GONE);
			}
		}
		// Registers this activity as the current context, which the logout handler later finishes.
		Constants.mContext = this;
		Constants.isStop = false;

		super.onResume();
		// If the session was ended while this screen was hidden, it closes itself on return.
		if (!Constants.isActive) {
			finish();
		}
		// Before message 5 is sent to the main handler, the background unread count is reset to 0.
		if (NoticeSender.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.mainHandler.sendMessage(msg);
		}
	}
}
