/*
 * Shows one contact's details in text views filled from a SchoolContact or a ReportInfo passed as
 * intent extras, and offers buttons to email or phone that contact. onCreate inflates the layout,
 * then runs bindViews, loadContactDetails and setupListeners in that order, since the later two
 * dereference the views the first one finds. The button handlers read contactNode and
 * emergencyContact at tap time and pass numbers to callPhone, which checks CALL_PHONE before
 * dialing. The lifecycle methods update static state shared with other code: Constants.mContext
 * and isStop, JniRequestSender.sharedText and messageHandler.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.sipjni.JniRequestSender;
import logging.Logger;

public class InternalDetailsActivity extends BaseActivity{
    TextView titleView;//标题

    /**
     * Set from the emergencyContact extra and null when that extra is absent; the buttons consult
     * it only when contactNode is null.
     */
    ReportInfo emergencyContact;
    /**
     * Set from the contactNode extra. Every button handler checks it first, so when both extras
     * are present a button uses SchoolContact data even though the views show the ReportInfo
     * values written later.
     */
    SchoolContact contactNode;
    /**
     * Each view shows a different getter depending on the source: for example field5View holds the
     * home phone of a SchoolContact but the status of a ReportInfo, and call5Button follows the
     * same pairing.
     */
    TextView field13View, firstNameView, lastNameView, emailView, field3View, field4View, field5View, field6View, field7View, field8View, field9View,
            field10View, field11View, field12View;
    ImageView backButton, emailButton, call8Button, call9Button;
    Intent intent;
    /**
     * Must run after setContentView, because findViewById searches the inflated layout;
     * loadContactDetails and setupListeners rely on these fields being bound.
     */
    public void bindViews() {
        titleView = findViewById(R.id.tv_common_title);
        titleView.setText(R.string.emergency_str417);
        backButton = findViewById(R.id.back_btn);
        firstNameView = findViewById(R.id.firstname);
        lastNameView = findViewById(R.id.lastname);
        emailView = findViewById(R.id.edit2);
        field3View = findViewById(R.id.edit3);
        field4View = findViewById(R.id.edit4);
        field5View = findViewById(R.id.edit5);
        field6View = findViewById(R.id.edit6);
        field7View = findViewById(R.id.edit7);
        field8View = findViewById(R.id.edit8);
        field9View = findViewById(R.id.edit9);
        field10View = findViewById(R.id.edit10);
        field11View = findViewById(R.id.edit11);
        field12View = findViewById(R.id.edit12);
        field13View = findViewById(R.id.edit13);
        emailButton = findViewById(R.id.btn_send_email);
        // The call buttons assigned here are declared further down in the class; call buttons are
        // looked up for fields 5, 6, 8 and 13.
        call5Button = findViewById(R.id.edit5_call);
        call6Button = findViewById(R.id.edit6_call);
        call8Button = findViewById(R.id.edit8_call);
        call13Button = findViewById(R.id.edit13_call);
    }

    /**
     * Suppresses lint's warning about calls above the minimum API level inside this method.
     */
    @SuppressLint("NewApi")
    public void loadContactDetails() {
        // Static and replaced on every load, then cleared in onDestroy. Its messages only reach
        // the base Handler.
        messageHandler = new Handler() {

            public void handleMessage(Message msg) {
                int notifyID = msg.what;
                super.handleMessage(msg);
            }

        };
        intent = getIntent();
        // getSerializableExtra returns null when the extra is missing, so each source is applied
        // only if it was sent.
        contactNode = (SchoolContact)intent.getSerializableExtra("contactNode");
        if (contactNode != null ) {
            // Concatenating with an empty string passes a String to setText; a null name is shown
            // as the text null.
            firstNameView.setText("" + contactNode.getFirstName());
            lastNameView.setText("" + contactNode.getLastName());
            emailView.setText(contactNode.getEmail());
            field3View.setText(contactNode.getField3());
            field4View.setText(contactNode.getField4());
            field5View.setText(contactNode.getHomePhone());
            field6View.setText(contactNode.getMobilePhone());
            field7View.setText(contactNode.getField7());
            field8View.setText(contactNode.getFaxPhone());
            field9View.setText(contactNode.getField9());
            field10View.setText(contactNode.getField10());
            field11View.setText(contactNode.getField11());
            field12View.setText(contactNode.getField12());
            field13View.setText(contactNode.getOtherPhone());
        }
        // Applied after the SchoolContact block, so if both extras arrive these values overwrite
        // the ones written above.
        emergencyContact = (ReportInfo)intent.getSerializableExtra("emergencyContact");
        if (emergencyContact != null) {
            firstNameView.setText("" + emergencyContact.getLocation());
            lastNameView.setText("" + emergencyContact.getEmail());
            emailView.setText(emergencyContact.getNote());
            field3View.setText(emergencyContact.getBrief());
            field4View.setText(emergencyContact.getFirstName());
            field5View.setText(emergencyContact.getStatus());
            field6View.setText(emergencyContact.getNickname());
            field7View.setText(emergencyContact.getRegion());
            field8View.setText(emergencyContact.getReason());
            field9View.setText(emergencyContact.getZone());
            field10View.setText(emergencyContact.getLastName());
            field11View.setText(emergencyContact.getMode());
            field12View.setText(emergencyContact.getDetail());
            field13View.setText(emergencyContact.getContent());
        }
        // An exception from any of these calls stops the remaining ones and is swallowed, so
        // loading still completes.
        try {
            firstNameView.setTextIsSelectable(true);
            lastNameView.setTextIsSelectable(true);
            emailView.setTextIsSelectable(true);
            field3View.setTextIsSelectable(true);
            field4View.setTextIsSelectable(true);
            field5View.setTextIsSelectable(true);
            field6View.setTextIsSelectable(true);
            field7View.setTextIsSelectable(true);
            field8View.setTextIsSelectable(true);
            field9View.setTextIsSelectable(true);
            field10View.setTextIsSelectable(true);
            field11View.setTextIsSelectable(true);
            field12View.setTextIsSelectable(true);
            field13View.setTextIsSelectable(true);
        } catch (Exception e) {
        }
    }
    /**
     * Set in setupListeners; the copy listeners read it when their dialog item is tapped.
     */
    ClipboardManager clipboardManager;
    public static Handler messageHandler;
    public void setupListeners() {
        // Fetched before any button listener is attached, so it is set by the time a copy item can
        // be tapped.
        clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        int apiVersion = Build.VERSION.SDK_INT;
        Logger.log("devuser", "apiVersion=" + apiVersion);
        // Hiding the button on ChromeBook changes only its visibility; the click listener is
        // attached regardless.
        if (Constants.isChromeBook)
            emailButton.setVisibility(View.GONE);
        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                String strEmail;
                // The address follows emailView's source: SchoolContact email, else ReportInfo
                // note, else an empty string when neither extra was passed.
                if (contactNode != null)
                    strEmail = contactNode.getEmail();
                else if (emergencyContact != null)
                    strEmail = emergencyContact.getNote();
                else
                    strEmail = "";
                String[] tos = { strEmail };
                // The CC list holds one entry made of a single space.
                String[] ccs = { " " };
                Intent transE = new Intent(Intent.ACTION_SEND);
                transE.setType("plain/text");
                transE.putExtra(Intent.EXTRA_EMAIL, tos);
                transE.putExtra(Intent.EXTRA_CC, ccs);
                transE.putExtra(Intent.EXTRA_SUBJECT, "");
                transE.putExtra(Intent.EXTRA_TEXT, "");
                // Wrapping the intent in createChooser, here with an empty title, makes the system
                // show its app picker each time.
                startActivity(Intent.createChooser(transE, ""));

            }
        });
        if (Constants.isChromeBook)
            call5Button.setVisibility(View.GONE);
        call5Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Picks the number shown in field5View: home phone, else ReportInfo status, else
                // empty, which callPhone turns into the bare URI tel:.
                String phone_home;
                if (contactNode != null)
                    phone_home = contactNode.getHomePhone();
                else if (emergencyContact != null)
                    phone_home = emergencyContact.getStatus();
                else
                    phone_home = "";
                callPhone(phone_home);
            }
        });
        if (Constants.isChromeBook)
            call6Button.setVisibility(View.GONE);
        call6Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Same fallback order for field6View's number: mobile phone, then ReportInfo
                // nickname, then empty.
                String phone_mobile;
                if (contactNode != null)
                    phone_mobile = contactNode.getMobilePhone();
                else if (emergencyContact != null)
                    phone_mobile = emergencyContact.getNickname();
                else
                    phone_mobile = "";
                callPhone(phone_mobile);
            }
        });
        if (Constants.isChromeBook)
            call8Button.setVisibility(View.GONE);
        call8Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Field8View's number: fax phone, then ReportInfo reason, then empty.
                String phone_fax;
                if (contactNode != null)
                    phone_fax = contactNode.getFaxPhone();
                else if (emergencyContact != null)
                    phone_fax = emergencyContact.getReason();
                else
                    phone_fax = "";
                callPhone(phone_fax);
            }
        });
        // This button is hidden on ChromeBook but still gets its listener.
        if (Constants.isChromeBook)
            call13Button.setVisibility(View.GONE);
        call13Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Calls the number in field13View's source: other phone, or ReportInfo content.
                String phone_other;
                if (contactNode != null)
                    phone_other = contactNode.getOtherPhone();
                else if (emergencyContact != null)
                    phone_other = emergencyContact.getContent();
                else
                    phone_other = "";
                callPhone(phone_other);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Routes through onBackPressed so the on-screen back button and the system back
                // key close the activity the same way.
                InternalDetailsActivity.this.onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed(){
        // finish is requested before the base class handles the back press; both lead to the
        // activity closing.
        InternalDetailsActivity.this.finish();
        super.onBackPressed();
    }

    ImageView call5Button, call6Button, call13Button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.isStop = false;
        JniRequestSender.sharedText = "InternalDetailsActivity";
        // The layout must be inflated before bindViews looks up its views.
        setContentView(R.layout.internal_details_activity);
        // Publishes this activity as the shared context in Constants; onRestart and onResume
        // assign it again when the activity returns.
        Constants.mContext = this;
        // Views first, then their contents, then listeners; setupListeners dereferences the
        // buttons bound here.
        bindViews();
        loadContactDetails();
        setupListeners();
    }

    /** Dials the number after the call permission check that every call button shares. */
    private void callPhone(String phone) {
        try {
            String[] permissions = {
                    Manifest.permission.CALL_PHONE
            };
            // Passes the CALL_PHONE permission to the helper with request code 33; any exception
            // from it is printed and the checks below still run.
            PermissionUtils.checkAndApplyfPermissionActivity(InternalDetailsActivity.this, permissions, 33);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PackageManager pm2 = null;
        try {
            pm2 = getPackageManager();
            PackageInfo packageinfo = pm2.getPackageInfo(getPackageName(), 0);
            int targetSdkVersion = packageinfo.applicationInfo.targetSdkVersion;
            // Apps targeting Android 6.0 (M) or later check the grant directly; older targets use
            // PermissionChecker, which can also report a denial through app ops. Any result other
            // than PERMISSION_GRANTED shows a toast and returns without dialing.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                int permission1 = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
                Logger.log("devuser", "permission1=" + permission1 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
                if (permission1 != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(InternalDetailsActivity.this, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                int permission2 = PermissionChecker.checkSelfPermission(InternalDetailsActivity.this, Manifest.permission.CALL_PHONE);
                Logger.log("devuser", "permission2=" + permission2 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
                if (permission2 != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(InternalDetailsActivity.this, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the failure is printed and the method goes
            // on to dial without a permission result.
            e.printStackTrace();
        }
        try {
            // ACTION_CALL places the call directly instead of opening the dialer; an empty phone
            // string gives the URI tel: with no number.
            final Intent intent = new Intent(
                    Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception ex) {
            // Exceptions from starting the call are only printed; the user sees no message.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy(){
        // Cleared before the base teardown so the static field no longer holds this instance's
        // handler.
        messageHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Returning from the stopped state makes this activity the shared context again and clears
        // the stop flag set in onStop.
        Constants.mContext = InternalDetailsActivity.this;
        Constants.isStop = false;
        super.onRestart();
    }
    @Override
    protected void onResume() {
        JniRequestSender.sharedText = "InternalDetailsActivity";
        Constants.mContext = InternalDetailsActivity.this;
        // When the background dialog handler exists, asks it for message 16 after a 1000 ms delay.
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        }
        super.onResume();
        // Checked after super.onResume; finish only schedules closing, so the notice code below
        // still runs.
        if (!Constants.isActive) {
            InternalDetailsActivity.this.finish();
        }
        if (NoticeSender.handler != null) {
            Message msg5 = new Message();
            // The background unread counter is zeroed before message 5 is sent to NoticeSender's
            // handler.
            Constants.backgroundUnReadCount = 0;
            msg5.what = 5;
            NoticeSender.handler.sendMessage(msg5);
        }

    }
    @Override
    protected void onStop() {
        // Marks the app as stopped; onCreate and onRestart set the flag back to false.
        Constants.isStop = true;
        super.onStop();
    }
}
