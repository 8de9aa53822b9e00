/*
 * Shows a list of alerts to send in a dialog, hosted by an activity whose own window is made fully
 * transparent, so only the dialog is seen. showSendDialog builds the alert list from
 * Constants.avalialeGroupEntity and opens it through SosSendDialog.Builder.show3. The dialog's
 * callback switches between loading, error and follow-up message dialogs, and closes the activity
 * on success or cancel. The dialog field is shared across the lifecycle. onStop may dismiss it,
 * and onResume then treats a dialog that is not showing as a reason to open MainActivity and
 * finish.
 */
package com.zallania.jalsatec.soinm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.soinm.Dialog.SosSendDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortAlertTypeAsc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SonimSendMsgActivity extends Activity {
	public static final int REQUEST_ALERT = 1;
	SosSendDialog.Builder builder;
	SosSendDialog dialog;
	int messageType = 0;
	boolean stopped = false;

	public void initView() {

	}

	/**
	 * Sort failures are swallowed, so an unsortable list is still used in its original order. The
	 * filtering below edits the list that getAttachments returned, not a local copy.
	 */
	public void showSendDialog() {
		List<Alert> alerts = new ArrayList<Alert>();
		if (Constants.avalialeGroupEntity != null) {
			List<Alert> tmpAlerts = Constants.avalialeGroupEntity.getAttachments();
			try {
				Collections.sort(tmpAlerts, new SortAlertTypeAsc());
			} catch (Exception e) {
			}
			if (Constants.avalialeGroupEntity.getShareMode() == 0) {
				for (int n = 0; n < tmpAlerts.size(); n++) {
					if (tmpAlerts.get(n).getLevel() == 0) {
						tmpAlerts.remove(n);
						// Stepping back keeps the index on the element that shifted into the
						// removed slot. For levels [0,0,1], removing index 0 returns n to 0, so
						// the second 0 is also checked and removed, leaving [1].
						n--;
					}

				}
			}

			try {
				for (int n = 0; n < tmpAlerts.size(); n++) {
					alerts.add(tmpAlerts.get(n));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Dismissing the old dialog first stops a rerun from onNewIntent from stacking a second
		// dialog over the first.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		builder = new SosSendDialog.Builder(SonimSendMsgActivity.this);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		dialog = builder.show3(alerts, width, new SosSendDialog.DialogCallback() {
			@Override
			public void onSendCancelled() {
				if (builder != null) {
					builder.showNetworkError();
				}
			}

			@Override
			public void setSendingState(boolean isSending) {
				if (Constants.isOffline) {
					builder.showNetworkError();
				} else {
					if (builder != null) {
						builder.showLoading();
					}
				}
			}

			@Override
			public void onEntitySelected(Alert alert) {
				if (Constants.isOffline) {
					builder.showError(alert);
				} else {
					if (builder != null) {
						builder.showLoading();
					}
				}

			}

			@Override
			public void onSendFailed(Alert alert) {
				if (builder != null){
					builder.hideLoading();
				}

				// This is true only when the alert is non-null and the lookup keyed by its
				// trimmed, lowercased reason returns non-null. That case gets the dial prompt;
				// every other failure gets a plain OK dialog.
				Boolean returnValue = false;
				if (alert != null) {
					if (MainActivity.Wc.get(alert.getReason().toLowerCase().trim()) != null) {
						returnValue = true;
					}
				}
				if (returnValue) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SonimSendMsgActivity.this);
					builder.setMessageRes(R.string.fast_alert_str12);
					builder.setTitleRes(R.string.fast_alert_str10);
					builder.setPositiveButtonRes(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialEmergency();
						}
					});

					builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.setPositiveTextColor(getResources().getColor(R.color.red));

					Dialog diagg = builder.buildAlertDialog();
					// It cannot be cancelled, so the user must pick either dial or cancel.
					diagg.setCancelable(false);
					diagg.show();
				} else {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SonimSendMsgActivity.this);
					builder.setMessageRes(R.string.MyAlertDialog_str3);
					builder.setTitleRes(R.string.dialog_title);
					builder.setNegativeHidden(true);
					builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.buildAlertDialog().show();
				}
			}

			@Override
			public void onSendSucceeded(Alert alert) {
				onBackPressed();

			}

			@Override
			public void onSendResult(boolean result) {
				if (builder != null) {
					builder.hideLoading();
				}
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SonimSendMsgActivity.this);
				// A false result shows ChatActivity_str58 and a true result shows
				// panic_send_failed.
				if (!result) {
					builder.setMessageRes(R.string.ChatActivity_str58);
				} else {
					builder.setMessageRes(R.string.panic_send_failed);
				}
				builder.setTitleRes(R.string.dialog_title);
				builder.setNegativeHidden(true);
				builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.buildAlertDialog().show();
			}

			@Override
			public void onCancelSucceeded() {
				onBackPressed();
			}

			@Override
			public void onBackPressed() {
				SonimSendMsgActivity.this.onBackPressed();
			}
		});
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in and places no call. Failures,
	 * such as having no dialer app, are printed and ignored.
	 */
	public void dialEmergency() {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "911"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		logging.Logger.log("kpalmer", "AlphaActivity onBackPressed");
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// With no other tracked activities and a logged-in user, MainActivity is started with
		// isNeedMoveToBack before finishing, so the app is not left without a screen.
		if (Constants.activities.size() == 0) {
			if (Constants.isLogin) {
				Intent i = new Intent();
				i.setClass(this, MainActivity.class);
				i.putExtra("isNeedMoveToBack", true);
				startActivity(i);
			}
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logging.Logger.log("kpalmer", "KEY_SOS_UP AlphaActivity onCreate");
		super.onCreate(savedInstanceState);
		Constants.mContext = this;

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0 hides the activity's own window, leaving the dialog as the only visible
		// part.
		lp.alpha = 0f;
		window.setAttributes(lp);

		setTheme(R.style.Transparent);
		setContentView(R.layout.activity_alpha);

		initView();
		// A new intent reaching a running instance goes through onNewIntent instead, which reads
		// the same extra with the same default of 0.
		messageType = getIntent().getIntExtra("messageType", 0);
		logging.Logger.log("kpalmer", "AlphaActivity messageType=" + messageType);
		showSendDialog();

	}

	@Override
	protected void onDestroy() {
		logging.Logger.log("kpalmer", "AlphaActivity onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		logging.Logger.log("kpalmer", "MainActivity onNewIntent");
		if (intent != null) {
			messageType = intent.getIntExtra("messageType", 0);
			logging.Logger.log("kpalmer", "AlphaActivity messageType=" + messageType);
			showSendDialog();
		}

		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		logging.Logger.log("kpalmer", "KEY_SOS_UP AlphaActivity onResume");
		stopped = false;

		// If no dialog is showing, for example after onStop dismissed it, the activity has nothing
		// to show, so it redirects to MainActivity and closes.
		if (dialog == null || !dialog.isShowing()) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
			finish();
		} else {
			Constants.mContext = this;
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		stopped = true;
		if (dialog != null && dialog.isShowing()) {
			// The dialog is dismissed only while the screen is on and unlocked. After a screen-off
			// or lock it survives, so onResume finds it showing and keeps the activity.
			if (Constants.isScreenOn) {
				if (!Constants.isScreenLocaked) {
					dialog.dismiss();
				}
			}
		}
		super.onStop();
	}

}
