/*
 * Lets the user view and change the server address kept under key "ip" in the "mysettings"
 * preferences. onCreate builds the views, loads the stored address into the field and keeps it in
 * oldAddress, then wires the back and save buttons. Saving writes the field, or the default
 * address string when the field is blank, to both the preferences and Constants.serverAddr. When
 * the address changed, it messages shared static handlers, then reloads the per-server URL set
 * into Constants and closes the screen. Lifecycle callbacks keep the shared Constants flags and
 * current context in step with this screen.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;
import logging.Logger;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener {

    // TitleBar
    TextView sendButton;
    ImageView backButton;
    View actionBarView;

    EditText ipEditText;

    /**
     * Opened in loadServerAddress and read again by the save path, so loadServerAddress must run
     * before any save click.
     */
    SharedPreferences settings;

    /**
     * Holds the address shown when the screen opened. Save compares the address it stores against it
     * to decide whether anything changed.
     */
    String oldAddress = "";

    public void setClickListeners() {

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

    }




    /**
     * Reads "ip", falling back to the default address string resource when the key is absent, and
     * shows it with the cursor after the last character. It also fills oldAddress, and it needs
     * ipEditText, so it must run after initViews.
     */
    public void loadServerAddress() {

        settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        String ip = settings.getString("ip", getString(R.string.EditAddressActivity_str2));
        oldAddress = ip;
        ipEditText.setText(ip);
        ipEditText.setSelection(ip.length());

    }


    /**
     * The title and back button are looked up inside common_actionbar, while tv_send is found in
     * the whole layout; both buttons are made visible and send is relabelled Save.
     */
    public void initViews() {
        // TitleBar
        actionBarView = findViewById(R.id.common_actionbar);
        ((TextView)actionBarView.findViewById(R.id.tv_common_title)).setText(R.string.EditAddressActivity_str1);
        sendButton = (TextView) findViewById(R.id.tv_send);
        backButton =  (ImageView)actionBarView.findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.Save);
        sendButton.setVisibility(View.VISIBLE);

        ipEditText = (EditText)findViewById(R.id.et_ip);


    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.back_btn: {

                onBackPressed();
                break;
            }
            case R.id.tv_send:{
                String newip = ipEditText.getText().toString();
                DebugLog.log("devuser","ipsave oldIP="+oldAddress+"newip="+newip+"Constants.isLogin="+Constants.isLogin+"isOffline="+Constants.isOffline);
                // Local alias of the field opened in loadServerAddress.
                SharedPreferences settings = EditAddressActivity.this.settings;
                SharedPreferences.Editor edit = settings.edit();
                // Whitespace-only input also counts as blank, so "  " becomes the default address;
                // non-blank input is stored exactly as typed, without trimming.
                if(newip == null || newip.trim().equals("")){
                    newip = getString(R.string.EditAddressActivity_str2);
                    Constants.serverAddr = getString(R.string.EditAddressActivity_str2);
                    edit.putString("ip", "" + getString(R.string.EditAddressActivity_str2));
                }else{
                    Constants.serverAddr = ""+ newip;
                    edit.putString("ip", "" + newip);
                }
                // commit writes synchronously, so the new address is on disk before the handlers
                // below are messaged and before finish.
                edit.commit();
                // This compares the stored value, so a blank field counts as a change only when
                // the saved address differs from the default. isOffline is set before
                // the handlers are messaged, so they already see the offline state.
                if(!oldAddress.equals(newip) && Constants.isLogin && !Constants.isOffline){
                    Logger.log("devuser","offline_info");
                    DebugLog.log("JNIMsgProxy","offline_info");
                    Constants.isOffline = true;
                    NoticeGroupsActivity.isMessageSyncing = false;
                    NoticeGroupsActivity.isTitleUpdating = false;
                    if(NoticeSender.handler != null){
                        NoticeSender.handler.sendEmptyMessage(2);
                    }
                    if(NoticeSender.handler != null){
                        NoticeSender.handler.sendEmptyMessage(1);
                    }
                    if(NoticeGroupsActivity.noticeHandler != null){
                        NoticeGroupsActivity.noticeHandler.sendEmptyMessage(5);
                    }
                    if(FastAlertActivity.fastAlertHandler != null){
                        FastAlertActivity.fastAlertHandler.sendEmptyMessage(6);
                    }
                }
                // When the branch above has just run, isOffline is now true, so this one fires as
                // well. For example, a changed address while logged in and online sends codes 2,
                // 1, 5 and 6, then 16 to loginHandler. An unchanged address skips both branches.
                if(!oldAddress.equals(newip) && (!Constants.isLogin || Constants.isOffline)){
                    if(LoginActivity.loginHandler != null){
                        LoginActivity.loginHandler.sendEmptyMessage(16);
                    }
                }
                try{
                    // URL settings are cached in a separate preferences file for each server
                    // address, named by appending Constants.serverAddr, so switching addresses
                    // switches the set. A file never written yields empty strings and 0 for the
                    // news frequency.
                    SharedPreferences register_url_res = getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
                    Constants.URL_REGISTER = register_url_res.getString("URL_REGISTER", "");
                    Constants.URL_FAQ = register_url_res.getString("URL_FAQ", "");
                    Constants.URL_USERS = register_url_res.getString("URL_USERS", "");
                    Constants.URL_FEEDBACK = register_url_res.getString("URL_FEEDBACK", "");
                    Constants.URL_FEATURES = register_url_res.getString("URL_FEATURES", "");
                    Constants.URL_TERMS = register_url_res.getString("URL_TERMS", "");
                    Constants.URL_PRIVACY = register_url_res.getString("URL_PRIVACY", "");
                    Constants.REQ_NEWS_FREQUENCY = register_url_res.getInt("REQ_NEWS_FREQUENCY", 0);
                    Constants.URL_FEEDBACK_ATTACHMENT = register_url_res.getString("URL_FEEDBACK_ATTACHMENT", "");
                    Logger.log("devuser","Constants.URL_REGISTER="+Constants.URL_REGISTER+"Constants.URL_FEATURES="+Constants.URL_FEATURES);
                    Constants.URL_FORGET_PWD = register_url_res.getString("URL_FORGET_PWD","");
                    Constants.URL_SSO_WEB = register_url_res.getString("URL_SSO_WEB", "");
                    Constants.OMAS_JSON_INFO = register_url_res.getString("OMAS_JSON_INFO", "");
                }catch (Exception ex){

                }
                // Reached on both the blank and non-blank paths, after the URL reload.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(Constants.isChromeBook) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Order matters: the views must exist before loadServerAddress fills the field and before
        // listeners are attached.
        setContentView(R.layout.activity_edit_ip);
        initViews();
        loadServerAddress();
        setClickListeners();


    }

    @Override
    protected void onPause() {
        Constants.isStop = true;

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registers this screen as the current context and clears the isStop flag that onPause
        // sets.
        Constants.mContext = this;
        Constants.isStop = false;

        super.onResume();
        // finish only schedules closing; the lines below still run, resetting the background
        // unread count and posting message 5 when NoticeSender.handler exists.
        if(!Constants.isActive){
            finish();
        }
        if (NoticeSender.handler != null) {
            Message m = new Message();
            Constants.backgroundUnReadCount = 0;
            m.what = 5;
            NoticeSender.handler.sendMessage(m);
        }
    }

}
