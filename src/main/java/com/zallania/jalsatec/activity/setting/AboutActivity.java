/*
 * Shows the app's about screen: a version label, an optional update row, a features link and a
 * terms-and-privacy line with two tappable parts. onCreate runs initViews, then setupListeners,
 * then showVersion, and this order is needed because the last two use view fields that only
 * initViews assigns. Link taps open MyWebView with a numeric "type" extra and a "url" extra taken
 * from Constants, and do nothing when that URL is null or empty. The lifecycle callbacks update
 * shared static state in Constants and post a message to NoticeSender's handler.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class AboutActivity extends BaseActivity implements OnClickListener {
    View actionBar;
    ImageView backButton;
    TextView titleView;
    View featureLayout;
    LinearLayout updateLayout;
    TextView currentVersionName;
    TextView newVersionName;
    TextView termsView;
    /**
     * clickCount and lastClickTime are kept across taps on the version label, so the hidden
     * version toast can tell a run of quick taps from a single tap.
     */
    int clickCount = 0;
    long lastClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on flag is set only when Constants.isChromeBook is true, and it is set
        // before the layout is inflated.
        if (Constants.isChromeBook) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_about);
        initViews();
        setupListeners();
        showVersion();
    }

    /**
     * Joins the AboutVersion string with the package's versionName. If the package lookup throws,
     * it returns an empty string, so the label is left blank instead of failing.
     */
    private String getVersionText() {
        String currentVersionText = "";
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(this.getPackageName(), 0);
            currentVersionText = getString(R.string.AboutVersion) + info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionText;
    }

    public void setupListeners() {
        // Three quick taps on the version label show the full version and build code
        currentVersionName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // A tap within 1000 ms of the previous one adds to the count, and a slower tap
                // resets it to 0. Because lastClickTime starts at 0, the first tap always resets.
                // Taps at 0, 0.4, 0.8 and 1.2 s give counts 0, 1, 2 and 3, and the toast appears
                // on the last of them.
                if (currentTime - lastClickTime < 1000) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                if (clickCount == 3) {
                    PackageManager packageManager = getPackageManager();
                    PackageInfo info = null;
                    try {
                        info = packageManager.getPackageInfo(AboutActivity.this.getPackageName(), 16384);
                        String versionName = info.versionName;
                        int versionCode = info.versionCode;
                        // The toast text is versionName, a dot, then versionCode, followed by a
                        // fixed suffix.
                        Toast.makeText(AboutActivity.this, versionName + "." + versionCode+"(global_version)", Toast.LENGTH_LONG).show();
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The count is reset after the toast so that another toast needs a fresh run
                    // of quick taps.
                    clickCount = 0;
                }
                // The time is recorded on every tap, so each gap is measured from the tap just
                // before it, not from the first tap of the run.
                lastClickTime = System.currentTimeMillis();
            }
        });
        featureLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The label is str3, str4 and str5 joined with spaces and ending in a trailing space. The
        // two clickable ranges are cut from this string by position.
        String btnTextTermAndPrivate = this.getString(R.string.activity_about_xml_str3) + " " +
                this.getString(R.string.activity_about_xml_str4) + " " +
                this.getString(R.string.activity_about_xml_str5) + " ";
        // firstLinkStart is where str4 begins. With "Terms and Privacy " (18 chars), " and " is
        // found at 5, so firstLinkStart is 6.
        final int firstLinkStart = btnTextTermAndPrivate.indexOf(" " + this.getString(R.string.activity_about_xml_str4) + " ") + 1;
        // This is the index of the space just after str4. In the example it is 6 + 3 = 9.
        final int secondLinkStart = btnTextTermAndPrivate.indexOf(" " + this.getString(R.string.activity_about_xml_str4) + " ") + 1 + this.getString(R.string.activity_about_xml_str4).length();
        // The trailing space is left out, so in the example the second range is [9, 17), which
        // covers " Privacy". The first range is [0, 6), which covers "Terms ".
        final int secondLinkEnd = btnTextTermAndPrivate.length() - 1;
        SpannableString ss = new SpannableString(btnTextTermAndPrivate);
        ClickableSpan firstSpan = new ClickableSpan() {
            @Override
            public void onClick(View arg0) {
                // The terms page opens only when the URL is non-empty. Otherwise the tap is
                // ignored and no message is shown.
                if (Constants.URL_TERMS != null && !"".equals(Constants.URL_TERMS)) {
                    Intent intent = new Intent();
                    intent.setClass(AboutActivity.this, MyWebView.class);
                    intent.putExtra("type",3);
                    intent.putExtra("url", Constants.URL_TERMS);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link colour of the paint is kept, but the default underline of ClickableSpan
                // is removed.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan secondSpan = new ClickableSpan() {
            @Override
            public void onClick(View arg0) {
                if (Constants.URL_PRIVACY != null && !"".equals(Constants.URL_PRIVACY)) {
                    Intent intent = new Intent();
                    intent.setClass(AboutActivity.this, MyWebView.class);
                    intent.putExtra("type",4);
                    intent.putExtra("url", Constants.URL_PRIVACY);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // Both clickable ranges get matching TextAppearanceSpans below, so the two link texts are
        // styled the same and the middle word str4 keeps the plain style.
        ss.setSpan(firstSpan, 0, firstLinkStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(secondSpan, secondLinkStart, secondLinkEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextAppearanceSpan labelSpan = new TextAppearanceSpan(this, R.style.MyTermPrivacyDialog_text_style);
        ss.setSpan(labelSpan, 0, firstLinkStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextAppearanceSpan labelSpan2 = new TextAppearanceSpan(this, R.style.MyTermPrivacyDialog_text_style);
        ss.setSpan(labelSpan2, secondLinkStart, secondLinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsView.setText(ss, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setGravity(Gravity.LEFT);
    }

    public void showVersion() {
        String versionText = getVersionText();
        currentVersionName.setText(versionText + "");
    }

    public void initViews() {
        actionBar = findViewById(R.id.common_actionbar);
        // The title and back button are looked up inside the shared action bar view, not the whole
        // layout.
        titleView = (TextView) actionBar.findViewById(R.id.tv_common_title);
        titleView.setText(R.string.main_str21);

        featureLayout = findViewById(R.id.feature_lay);
        updateLayout = findViewById(R.id.update_lay);
        currentVersionName = findViewById(R.id.now_version_name);
        backButton = actionBar.findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        TextView sendBtn = findViewById(R.id.tv_send);
        // The send button that belongs to the shared action bar is hidden here but still takes up
        // its space.
        sendBtn.setVisibility(View.INVISIBLE);
        newVersionName = findViewById(R.id.new_version_name);
        Logger.debug("alexsmith", "Constants.newVersionName=" + Constants.newVersionName + "url=" + Constants.newVersionInfoUrl);
        // An empty Constants.newVersionName hides the update row. Otherwise the row is shown with
        // that version text.
        if (Constants.newVersionName.equals("")) {
            updateLayout.setVisibility(View.GONE);
        } else {
            updateLayout.setVisibility(View.VISIBLE);
            newVersionName.setText(Constants.newVersionName);
        }
        termsView = findViewById(R.id.tv_terms_and_privacy);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The back button, the features row and the update row share this handler, and it picks
        // the action by view id.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.feature_lay:
                if (Constants.URL_FEATURES != null && !"".equals(Constants.URL_FEATURES)) {
                    Intent intent = new Intent();
                    intent.setClass(this, MyWebView.class);
                    intent.putExtra("type",0);
                    intent.putExtra("url", Constants.URL_FEATURES);
                    startActivity(intent);
                }

                break;
            case R.id.update_lay:
                try {
                    // The app's store page is requested through an explicit package. Any
                    // exception, such as that app being absent, leads to the catch block.
                    Uri uri = Uri.parse("market://details?id=com.zallania.android.mobile_emergency.app.activity");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.android.vending");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    // Fall back to the in-app web page when the store cannot be opened
                    Intent intent = new Intent();
                    intent.setClass(this, MyWebView.class);
                    // The fallback opens Constants.newVersionInfoUrl in MyWebView with type 2.
                    // Unlike the other links, it does not check this URL first.
                    intent.putExtra("type",2);
                    intent.putExtra("url", Constants.newVersionInfoUrl);
                    startActivity(intent);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Sets the shared Constants.isStop flag before the superclass pause runs.
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Constants.mContext is pointed at this activity before super.onResume.
        Constants.mContext = this;
        super.onResume();
        // If the app is no longer marked active, the screen closes itself. The code below still
        // runs in that case.
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.handler != null) {
            // The background unread count is reset and message 5 is sent, but only when
            // NoticeSender's static handler exists.
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }
}
