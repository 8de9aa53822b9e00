/*
 * Offers three entries: the user's own entry badge, self-certification, and badge scanning. The
 * first two, when online, open MyWebView with a type code and a URL from Constants, and when
 * offline show a network error dialog. The scan entry is visible only when
 * Constants.myEntryBadgeUserPermission is 1 and opens CaptureActivity with type 5 once camera
 * permission holds, either at once from onClick or later from onRequestPermissionsResult under
 * request code 1. onResume finishes the screen when Constants.isActive is false.
 */
package com.zallania.jalsatec.activity.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.zxing.CaptureActivity;

import logging.Logger;

public class EntryBadgeActivity extends BaseActivity implements View.OnClickListener {
    View myEntryBadgeLayout;
    View selfCertificationLayout;
    View scanBadgeLayout;
    /**
     * Its handleMessage only passes messages to super, so messages sent to it change nothing.
     */
    Handler handler;
    TextView titleText;
    ImageView backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_badge);
        initViews();
        bindListeners();
        // Views are looked up first because bindListeners and the visibility check dereference
        // them.
        initHandler();
    }

    @Override
    protected void onResume() {
        // Registers this screen as the shared current context before resuming.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) finish();

    }

    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
            }
        };
    }

    public void bindListeners() {
        selfCertificationLayout.setOnClickListener(this);
        myEntryBadgeLayout.setOnClickListener(this);
        scanBadgeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void initViews() {
        myEntryBadgeLayout = findViewById(R.id.my_entry_badge_lay);
        selfCertificationLayout = findViewById(R.id.my_self_certification_lay);
        scanBadgeLayout = findViewById(R.id.scan_badge_lay);
        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.entry_badge_str10);
        backButton = (ImageView) findViewById(R.id.back_btn);
        // Only the value 1 shows the scan entry; any other value hides it and frees its layout
        // space.
        if (Constants.myEntryBadgeUserPermission == 1) {
            scanBadgeLayout.setVisibility(View.VISIBLE);
        } else {
            scanBadgeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_entry_badge_lay:
                // Offline, a dialog with a single OK button is shown and no page is opened.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                } else {
                    Intent intent1 = new Intent();
                    intent1.setClass(EntryBadgeActivity.this, MyWebView.class);
                    // Type 14 goes with the personal QR code URL; the self-certification entry
                    // below uses type 15 with its own URL.
                    intent1.putExtra("type", 14);
                    intent1.putExtra("url", Constants.myQrCodeUrl);
                    startActivity(intent1);
                }
                break;
            case R.id.my_self_certification_lay:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                } else {
                    Intent intent1 = new Intent();
                    intent1.setClass(EntryBadgeActivity.this, MyWebView.class);
                    intent1.putExtra("type", 15);
                    intent1.putExtra("url", Constants.preSelfCertificationUrl);
                    startActivity(intent1);
                }
                break;
            case R.id.scan_badge_lay:
                String[] permissions = {Manifest.permission.CAMERA};
                // When the check returns true the scanner opens here; otherwise it opens only from
                // onRequestPermissionsResult, so request code 1 here and there must stay the same.
                if (PermissionUtils.checkAndApplyfPermissionActivity(this, permissions, 1)) {
                    Intent intent = new Intent();
                    intent.setClass(EntryBadgeActivity.this,
                            CaptureActivity.class);
                    // Type 5 is passed the same way from both places that open the scanner.
                    intent.putExtra("type", 5);
                    startActivity(intent);
                }
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        Logger.log("appdebug", "onRequestPermissionsResult requestCode=" + requestCode);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 1:
                    // The scanner opens only when PermissionUtils reports the grant results as
                    // granted; a denial does nothing further.
                    if (PermissionUtils.checkPermission(grantResults)) {
                        Intent intentone = new Intent();
                        intentone.setClass(EntryBadgeActivity.this,
                                CaptureActivity.class);
                        intentone.putExtra("type", 5);
                        startActivity(intentone);
                    }
                    break;
            }
        }

        // Other request codes, and empty results, fall through to the default handling only.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

}
