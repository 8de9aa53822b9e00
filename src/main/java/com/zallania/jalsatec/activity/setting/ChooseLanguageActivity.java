/*
 * Lets the user pick an app language from a list, then applies it as the locale and saves it
 * before restarting the main screen. onCreate finds the views, then loadLanguages reads the stored
 * choice from the "language" preferences and builds the adapter, and only then are the click
 * listeners bound. The adapter's callback keeps selectedLanguage current as the user taps rows.
 * Save maps that value to a Locale through setAppLocale and writes it back under "name". It then
 * finishes the other tracked activities and opens MainActivity.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.ChooseLanguageAdapter;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChooseLanguageActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleView;
    /**
     * Both buttons share this timestamp. A back tap therefore also blocks save for 1500 ms, and a
     * save tap blocks back for 500 ms.
     */
    long lastClickTime = 0;
    ListView languageList;
    List<String> languageNames = new ArrayList<>();
    TextView sendView, saveView;
    ChooseLanguageAdapter languageAdapter;
    /**
     * Starts as the stored preference, or empty when nothing is stored. The adapter callback later
     * replaces it with the tapped row's value.
     */
    String selectedLanguage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);
        initViews();
        loadLanguages();
        bindListeners();
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    public void initViews() {
        languageList = (ListView) findViewById(R.id.lv_language);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.activity_my_setting_xml_str30);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setVisibility(View.GONE);
        saveView = (TextView) findViewById(R.id.tv_send_has_bg);
        saveView.setText(R.string.save);
        saveView.setVisibility(View.VISIBLE);
    }

    public void loadLanguages() {
        SharedPreferences sharedReferences = getSharedPreferences("language", Context.MODE_PRIVATE);
        String languageString = sharedReferences.getString("name", "");
        selectedLanguage = languageString;
        // A stored entry 7 is shown as entry 0 in the list. onClick maps both entries to Locale.US
        // anyway.
        if (languageString.equals(Constants.languageArrays[7])) {
            selectedLanguage = Constants.languageArrays[0];
        }
        String systemNotifyStr = getString(R.string.activity_my_setting_xml_str31);
        for (int i = 0; i < Constants.showLanguageArrays.length; i++) {
            languageNames.add(Constants.showLanguageArrays[i]);
        }
        Collections.sort(languageNames, SortUtils.stringNameSort);

        // The system entry is inserted after sorting so it always stays first. For example, sorted
        // names [A, B] become [system, A, B].
        languageNames.add(0, systemNotifyStr);
        languageAdapter = new ChooseLanguageAdapter(languageNames, selectedLanguage, this, new ChooseLanguageAdapter.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(String selectedLanguage) {
                ChooseLanguageActivity.this.selectedLanguage = selectedLanguage;
            }
        });
        languageList.setAdapter(languageAdapter);
    }

    public void setAppLocale(Locale l) {
        Resources res = getApplication().getResources();

        // Change locale settings in the application's resource.
        DisplayMetrics dm = res.getDisplayMetrics();
        // The configuration is read from the activity's resources but applied to the application's
        // resources, using the application's display metrics.
        Configuration configuration = getResources().getConfiguration();
        LocaleList localeList = new LocaleList(l);
        // This replaces the process-wide default, so later Locale.getDefault calls anywhere in the
        // app see the new locale.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        res.updateConfiguration(configuration, dm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                onBackPressed();
                break;
            case R.id.tv_send_has_bg:
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Only exact string matches against Constants.languageArrays select a locale.
                // Entries 0 and 7 both give Locale.US.
                if (selectedLanguage.equals(Constants.languageArrays[0]) || selectedLanguage.equals(Constants.languageArrays[7])) {
                    setAppLocale(Locale.US);
                } else if (selectedLanguage.equals(Constants.languageArrays[1])) {
                    setAppLocale(Locale.UK);
                } else if (selectedLanguage.equals(Constants.languageArrays[2])) {
                    setAppLocale(new Locale("es"));
                } else if (selectedLanguage.equals(Constants.languageArrays[3])) {
                    setAppLocale(new Locale("fr"));
                } else if (selectedLanguage.equals(Constants.languageArrays[4])) {
                    setAppLocale(new Locale("zh"));
                } else if (selectedLanguage.equals(Constants.languageArrays[5])) {
                    setAppLocale(new Locale("ja"));
                } else if (selectedLanguage.equals(Constants.languageArrays[6])) {
                    setAppLocale(new Locale("pt"));
                } else {
                    // An empty value, meaning nothing was ever stored or chosen, follows
                    // Constants.myLocalSystemLanguage. Any other unmatched string falls back to
                    // Locale.ENGLISH.
                    if (selectedLanguage.equals("")) {
                        setAppLocale(new Locale(Constants.myLocalSystemLanguage));
                    } else {
                        setAppLocale(Locale.ENGLISH);
                    }
                }
                SharedPreferences.Editor editor = getSharedPreferences("language", Context.MODE_PRIVATE).edit();
                editor.putString("name", selectedLanguage);
                // commit writes synchronously, so the new choice is stored before any activity is
                // finished or restarted.
                editor.commit();
                try {
                    // Every tracked activity except instances of this class is finished and
                    // dropped from Constants.activities. Null entries are skipped and stay in the
                    // list.
                    for (int i = 0; i < Constants.activities.size(); i++) {
                        if (Constants.activities.get(i) != null) {
                            if (!(Constants.activities.get(i) instanceof ChooseLanguageActivity)) {
                                Constants.activities.get(i).finish();
                                // Removing shifts the next element into index i, so stepping back
                                // keeps it from being skipped.
                                Constants.activities.remove(i);
                                i--;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setResult(1);
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // The shared context is pointed at this screen before super.onResume. The screen then
        // closes itself if the app is flagged inactive.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
    }

}
