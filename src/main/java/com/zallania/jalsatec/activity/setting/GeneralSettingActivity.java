/*
 * Shows the general settings screen with entries for clearing memory and choosing a language, plus
 * a back button. The clear-memory entry is visible only while Constants.isLogin is true. The
 * language label is read from the "language" preferences on create and on every resume. A result
 * from the language chooser rebuilds the whole screen through onCreate.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.utils.Constants;

public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener {

    View clearMemoryLayout;

    TextView languageText;

    View languageLayout;

    ImageView backButton;
    TextView titleText;

    TextView sendText;

    /**
     * Time of the last accepted tap, shared by both entries, so a tap on either entry within 500
     * ms of the previous one is ignored.
     */
    long lastClickTime = 0;

    public void setClickListeners() {

        clearMemoryLayout.setOnClickListener(this);

        languageLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
    }

    public void initViews() {

        clearMemoryLayout = findViewById(R.id.lay_clear_memory);
        if(!Constants.isLogin){
            clearMemoryLayout.setVisibility(View.GONE);
        }else{
            clearMemoryLayout.setVisibility(View.VISIBLE);
        }

        languageText = (TextView) findViewById(R.id.tv_select_language);
        languageLayout = findViewById(R.id.lay_language_setting);

        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.activity_my_setting_xml_str29);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

        sendText = (TextView) findViewById(R.id.tv_send);
        sendText.setVisibility(View.INVISIBLE);

    }

    /**
     * Reads the stored language name; entries 0 and 7 of Constants.languageArrays are both shown
     * as entry 0. An empty or absent name shows the default label string instead.
     */
    public void updateLanguageText() {

        SharedPreferences adrsettings = getSharedPreferences("language",
                Context.MODE_PRIVATE);
        String language = adrsettings.getString("name", "");




        if(language.equals(Constants.languageArrays[0]) || language.equals(Constants.languageArrays[7])){
            language = Constants.languageArrays[0];
        }

        if (language.equals("")) {
            languageText.setText(R.string.activity_my_setting_xml_str31);
        } else {
            languageText.setText(language);
        }
    }

    /**
     * Calls onCreate with a null bundle, which re-runs super.onCreate, setContentView and all the
     * view setup, so the layout and its text resources are loaded again.
     */
    public void reload() {
        onCreate(null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result code 1 rebuilds the screen; the chooser below is started
        // with request code 1.
        if (requestCode == 1 && resultCode == 1) {
            reload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.lay_clear_memory:
                // For example, taps at 1000 ms and 1300 ms: the second is dropped because 300 <
                // 500, and lastClickTime stays at 1000.
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                Intent intent = new Intent();
                intent.setClass(GeneralSettingActivity.this, ClearMemoryActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_language_setting:
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                Intent i = new Intent();
                i.setClass(this, ChooseLanguageActivity.class);
                // Started for a result so that onActivityResult can rebuild the screen after the
                // chooser returns.
                startActivityForResult(i, 1);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Constants.mContext = this;
        setContentView(R.layout.activity_general_setting);
        initViews();
        setClickListeners();
        updateLanguageText();
    }

    @Override
    protected void onResume() {

        Constants.mContext = this;

        super.onResume();
        // The label is refreshed here as well, which covers returns from the chooser that do not
        // trigger a rebuild.
        if(!Constants.isActive){
            finish();
        }
        updateLanguageText();
    }

}
