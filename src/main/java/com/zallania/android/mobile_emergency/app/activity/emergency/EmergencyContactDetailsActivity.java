/*
 * Shows the details of one emergency contact: onCreate reads a serializable ReportInfo from the
 * intent extra "contact", initViews binds the layout's views and fills them from it, and
 * setupClickListeners wires the back button, four call buttons and an email button. Each call
 * button checks the CALL_PHONE permission before starting an ACTION_CALL intent with the text of
 * its view. The lifecycle methods keep the shared static fields in Constants current (mContext,
 * isStop) and notify other handlers on resume. A static messageHandler lets other code close the
 * screen by sending message 1 or 2.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.sipjni.JniRequestSender;
import logging.Logger;

/**
 * 紧急联系人详情页
 */
public class EmergencyContactDetailsActivity extends BaseActivity {
    /**
     * Button and text view fields are assigned in initViews and read by setupClickListeners and by
     * the copy listeners in this package, which reach them directly as package-private fields.
     */
    ImageView callCellButton;
    ImageView callHomeButton;
    ImageView callBusButton;
    ImageView callWorkPhoneButton;
    ImageView sendEmailButton;
    TextView commonTitleView;

    @SuppressLint("NewApi")
    ImageView backButton;

    /**
     * Taken from the launching intent in onCreate and read once by initViews to fill the text
     * views.
     */
    ReportInfo contact;
    TextView nameView;
    TextView cellPhoneView;
    TextView categoryView;
    TextView busPhoneView;
    TextView busPhoneExtView;
    TextView homePhoneView;
    /**
     * Assigned in onCreate and again in setupClickListeners; the copy listeners write to it
     * through their activity reference.
     */
    ClipboardManager clipboardManager;
    TextView emailView;
    TextView companyNameView;
    TextView descriptionView;
    TextView emergencyTitleView;
    TextView workPhoneView;
    TextView countryCodeView;
    /**
     * Static and replaced by every onCreate, so it refers to the handler of the most recently
     * created instance, not necessarily the visible one. Cleared when that instance is destroyed.
     */
    public static Handler messageHandler;
    /**
     * This instance's own handler, kept so that onDestroy can clear the pending messages of this
     * instance and tell whether the static messageHandler still points at it.
     */
    private Handler ownMessageHandler;


    /************************************************
     * facilities in ParentActivity
     ************************************************/

    @Override
    public void onBackPressed() {
        // The back button's click listener also routes here, so the hardware back key and the
        // on-screen button end the screen the same way.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there searches it.
        setContentView(R.layout.emergency_details_activity);

        // Marks this activity as the current, running context in shared static state; onRestart
        // and onResume set it again, and onStop sets isStop back to true.
        Constants.isStop = false;
        Constants.mContext = this;
        // getSerializableExtra returns null when the extra is missing, and initViews then throws a
        // NullPointerException at its first contact getter, so callers must always pass "contact".
        contact = (ReportInfo) getIntent().getSerializableExtra("contact");

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Writes this screen's name into a shared static field of JniRequestSender.
        JniRequestSender.sharedText = "EmergencyContactDetailsActivity";
        // Order matters: initViews assigns the buttons, including callWorkPhoneButton and the ones
        // found at its end, that setupClickListeners dereferences, so calling it later would fail
        // with a NullPointerException.
        initViews();
        setupClickListeners();
        // The no-argument Handler binds to the Looper of the thread running onCreate, the main
        // thread, so finish() in handleMessage runs on the UI thread.
        messageHandler = ownMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes 1 and 2 both close the screen; any other code only reaches
                // super.handleMessage. For example, another component calling
                // messageHandler.sendEmptyMessage(2) finishes the newest instance.
                switch (msg.what) {
                    case 1:
                        finish();
                        break;
                    case 2:
                        finish();
                        break;

                }
                super.handleMessage(msg);
            }
        };


    }

    @Override
    protected void onDestroy() {
        if (ownMessageHandler != null) {
            // Passing null removes every queued message and callback of this handler, so a pending
            // finish request is not delivered after destruction.
            ownMessageHandler.removeCallbacksAndMessages(null);
        }
        // The static is cleared only when it still holds this instance's handler: if instance A is
        // created, then B, and A is destroyed, messageHandler keeps pointing at B's handler.
        if (messageHandler == ownMessageHandler) {
            messageHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Coming back from the stopped state makes this activity the shared context again and
        // undoes the isStop flag set in onStop.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        // Queues message 16 to the background dialog handler with a one-second delay (1000 ms),
        // and only when that handler exists.
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        }

        super.onResume();
        // finish() only requests the close; the rest of onResume, including the notice message
        // below, still runs.
        if (Constants.isActive == false) {
            finish();
        }

        // Resets the shared background unread count to 0 before sending message 5 to the notice
        // sender, and skips both when that handler is null.
        if (NoticeSender.senderHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.senderHandler.sendMessage(msg);

        }

    }

    @Override
    protected void onStop() {
        // Paired with onRestart, which sets the flag back to false.
        Constants.isStop = true;
        super.onStop();
    }

    /************************************************
     * facilities in current Activity
     ****************************************************/

    public void setupClickListeners() {
        // Delegates to onBackPressed, which calls finish() and then the base class.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // on a Chromebook there is no phone function, so the call buttons are hidden
        Logger.debug("jdoe", "apiVersion=" + android.os.Build.VERSION.SDK_INT);
        // Setting a view to GONE removes it from the layout, so its click listener, which is still
        // attached, cannot be triggered; the same applies to the other call buttons and the email
        // button.
        if (Constants.isChromeBook) {
            callWorkPhoneButton.setVisibility(View.GONE);
        }
        callWorkPhoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Asks PermissionUtils to check or request CALL_PHONE with request code 33;
                    // any exception is printed and the click still continues to the check below.
                    String[] Permission = new String[]{Manifest.permission.CALL_PHONE};
                    PermissionUtils.checkAndApplyfPermissionActivity(EmergencyContactDetailsActivity.this, Permission,
                            33);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // check the call permission according to the target SDK version
                    PackageInfo packageInfo = null;
                    // Flags 0 are enough because only applicationInfo.targetSdkVersion is read; if
                    // the lookup throws NameNotFoundException, the whole permission check is
                    // skipped and the call is still tried.
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                            0);
                    int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
                    // Apps that target M (API 23) or later use checkCallingOrSelfPermission; older
                    // targets use PermissionChecker.checkSelfPermission. Both results are compared
                    // with PERMISSION_GRANTED.
                    if (targetSdkVersion >= Build.VERSION_CODES.M) {
                        int permission1 = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
                        Logger.debug("jdoe", "permission1=" + permission1
                                + "PERMISSION_GRANTED="
                                + PackageManager.PERMISSION_GRANTED);
                        // The check runs in the same click right after the request above, so it
                        // reflects the permission state at the moment of the tap; if it is not
                        // granted, a toast is shown and no call is started.
                        if (permission1 != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(EmergencyContactDetailsActivity.this,
                                    R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        int permission2 = PermissionChecker.checkSelfPermission(EmergencyContactDetailsActivity.this,
                                Manifest.permission.CALL_PHONE);
                        Logger.debug("jdoe", "permission2=" + permission2
                                + "PERMISSION_GRANTED="
                                + PackageManager.PERMISSION_GRANTED);
                        if (permission2 != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(EmergencyContactDetailsActivity.this,
                                    R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    // Dials the text of workPhoneView, which initViews fills from
                    // contact.getNickname(); a text of "5551234" gives the URI "tel:5551234".
                    // Failures of startActivity are printed and not rethrown.
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + workPhoneView.getText()));
                    EmergencyContactDetailsActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (Constants.isChromeBook) {
            callBusButton.setVisibility(View.GONE);
        }

        // Same three steps as the work phone button: request the permission, check it against the
        // target SDK, then call.
        callBusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    String[] Permission = new String[]{Manifest.permission.CALL_PHONE};
                    PermissionUtils.checkAndApplyfPermissionActivity(EmergencyContactDetailsActivity.this, Permission,
                            33);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // check the call permission according to the target SDK version
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                            0);
                    int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
                    if (targetSdkVersion >= Build.VERSION_CODES.M) {
                        int permission1 = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
                        Logger.debug("jdoe", "permission1=" + permission1
                                + "PERMISSION_GRANTED="
                                + PackageManager.PERMISSION_GRANTED);
                        if (permission1 != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(EmergencyContactDetailsActivity.this,
                                    R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        int permission2 = PermissionChecker.checkSelfPermission(EmergencyContactDetailsActivity.this,
                                Manifest.permission.CALL_PHONE);
                        Logger.debug("jdoe", "permission2=" + permission2
                                + "PERMISSION_GRANTED="
                                + PackageManager.PERMISSION_GRANTED);
                        if (permission2 != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(EmergencyContactDetailsActivity.this,
                                    R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    // Dials busPhoneView, which initViews fills from contact.getOwner().
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + busPhoneView.getText()));
                    EmergencyContactDetailsActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (Constants.isChromeBook) {
            callCellButton.setVisibility(View.GONE);
        }

        // Same permission request, check and call sequence as the other call buttons, applied to
        // the cell phone view.
        callCellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    String[] Permission = new String[]{Manifest.permission.CALL_PHONE};
                    PermissionUtils.checkAndApplyfPermissionActivity(EmergencyContactDetailsActivity.this, Permission,
                            33);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // check the call permission according to the target SDK version
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                            0);
                    int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
                    if (targetSdkVersion >= Build.VERSION_CODES.M) {
                        int permission1 = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
                        Logger.debug("jdoe", "permission1=" + permission1
                                + "PERMISSION_GRANTED="
                                + PackageManager.PERMISSION_GRANTED);
                        if (permission1 != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(EmergencyContactDetailsActivity.this,
                                    R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        int permission2 = PermissionChecker.checkSelfPermission(EmergencyContactDetailsActivity.this,
                                Manifest.permission.CALL_PHONE);
                        Logger.debug("jdoe", "permission2=" + permission2
                                + "PERMISSION_GRANTED="
                                + PackageManager.PERMISSION_GRANTED);
                        if (permission2 != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(EmergencyContactDetailsActivity.this,
                                    R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    // Dials cellPhoneView, which initViews fills from contact.getStatus().
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + cellPhoneView.getText()));
                    EmergencyContactDetailsActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (Constants.isChromeBook) {
            callHomeButton.setVisibility(View.GONE);
        }

        // Same permission request, check and call sequence as the other call buttons, applied to
        // the home phone view.
        callHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] Permission = new String[]{Manifest.permission.CALL_PHONE};
                    PermissionUtils.checkAndApplyfPermissionActivity(EmergencyContactDetailsActivity.this, Permission,
                            33);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // check the call permission according to the target SDK version
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                            0);
                    int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
                    if (targetSdkVersion >= Build.VERSION_CODES.M) {
                        int permission1 = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
                        Logger.debug("jdoe", "permission1=" + permission1
                                + "PERMISSION_GRANTED="
                                + PackageManager.PERMISSION_GRANTED);
                        if (permission1 != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(EmergencyContactDetailsActivity.this,
                                    R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        int permission2 = PermissionChecker.checkSelfPermission(EmergencyContactDetailsActivity.this,
                                Manifest.permission.CALL_PHONE);
                        Logger.debug("jdoe", "permission2=" + permission2
                                + "PERMISSION_GRANTED="
                                + PackageManager.PERMISSION_GRANTED);
                        if (permission2 != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(EmergencyContactDetailsActivity.this,
                                    R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    // Dials homePhoneView, which initViews fills from contact.getReason().
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + homePhoneView.getText()));
                    EmergencyContactDetailsActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (Constants.isChromeBook) {
            sendEmailButton.setVisibility(View.GONE);
        }

        // Builds an ACTION_SEND intent and lets the user pick the app that sends it; this button
        // has no permission check.
        sendEmailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The single recipient is the text of emailView, which initViews fills from
                // contact.getNote().
                String[] tos = {emailView.getText().toString()};
                // The CC list holds one entry, a single space; subject and body are set to empty
                // strings below.
                String[] ccs = {" "};
                Intent intent = new Intent(
                        android.content.Intent.ACTION_SEND);

                intent.setType("plain/text");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
                intent.putExtra(android.content.Intent.EXTRA_CC, ccs);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                // createChooser always shows an app picker, with an empty title here, instead of
                // using a default handler.
                startActivity(Intent.createChooser(intent, ""));
            }
        });
    }

    public void initViews() {
        // The shared title bar gets string emergency_str417.
        commonTitleView = (TextView) findViewById(R.id.tv_common_title);
        commonTitleView.setText(R.string.emergency_str417);

        nameView = (TextView) findViewById(R.id.emergecy_name);
        backButton = (ImageView) findViewById(R.id.back_btn);
        categoryView = (TextView) findViewById(R.id.emergency_Category);
        cellPhoneView = (TextView) findViewById(R.id.cellphone);
        busPhoneExtView = (TextView) findViewById(R.id.busphoneext);
        busPhoneView = (TextView) findViewById(R.id.busphone);
        homePhoneView = (TextView) findViewById(R.id.homephone);
        emailView = (TextView) findViewById(R.id.email);
        companyNameView = (TextView) findViewById(R.id.company_name);
        descriptionView = (TextView) findViewById(R.id.description_box);
        emergencyTitleView = (TextView) findViewById(R.id.emergency_title);
        countryCodeView = (TextView) findViewById(R.id.emergency_country_code);
        workPhoneView = (TextView) findViewById(R.id.emergency_work_phone);

        // Each setTextIsSelectable call is in its own try block that ignores exceptions, so one
        // failure does not stop the remaining views from being set up.
        try {
            nameView.setTextIsSelectable(true);
        } catch (Exception e) {
        }

        try {
            categoryView.setTextIsSelectable(true);
        } catch (Exception e) {
        }

        try {
            cellPhoneView.setTextIsSelectable(true);
        } catch (Exception e) {
        }


        try {
            busPhoneExtView.setTextIsSelectable(true);
        } catch (Exception e) {
        }

        try {
            busPhoneView.setTextIsSelectable(true);
        } catch (Exception e) {
        }

        try {
            homePhoneView.setTextIsSelectable(true);
        } catch (Exception e) {
        }

        try {
            emailView.setTextIsSelectable(true);
        } catch (Exception e) {
        }

        try {
            companyNameView.setTextIsSelectable(true);
        } catch (Exception e) {
        }

        try {
            descriptionView.setTextIsSelectable(true);
        } catch (Exception e) {
        }

        try {
            emergencyTitleView.setTextIsSelectable(true);
        } catch (Exception e) {
        }

        try {
            countryCodeView.setTextIsSelectable(true);
        } catch (Exception e) {
        }


        try {
            workPhoneView.setTextIsSelectable(true);
        } catch (Exception e) {
        }

        // Found here, before the contact fields are filled, while the other three call buttons and
        // the email button are found at the end of this method; all must exist before
        // setupClickListeners runs.
        callWorkPhoneButton = (ImageView) findViewById(R.id.btn_call_work_phone);

        // Prefixing "" turns each value into a String whatever its type, so a null becomes the
        // visible text "null".
        emergencyTitleView.setText("" + contact.getPhone());
        countryCodeView.setText("" + contact.getFirstName());
        workPhoneView.setText("" + contact.getNickname());

        // Joins two contact values with one space: "A" and "B" give "A B", and a null location
        // shows as "null B".
        nameView.setText(contact.getLocation() + " " + contact.getEmail());
        categoryView.setText(contact.getBrief());
        cellPhoneView.setText(contact.getStatus());
        busPhoneExtView.setText(contact.getCode());
        busPhoneView.setText(contact.getOwner());
        homePhoneView.setText(contact.getReason());
        emailView.setText(contact.getNote());
        companyNameView.setText(contact.getCreatedAt());
        descriptionView.setText(contact.getUpdatedAt());
        // Found after the text fields are filled; onCreate calls setupClickListeners only after
        // this method returns, so these are set by the time they get listeners.
        callBusButton = (ImageView) findViewById(R.id.btn_call_bus);
        callCellButton = (ImageView) findViewById(R.id.btn_call_cell);
        callHomeButton = (ImageView) findViewById(R.id.btn_call_home);
        sendEmailButton = (ImageView) findViewById(R.id.btn_send_email);
    }
}
