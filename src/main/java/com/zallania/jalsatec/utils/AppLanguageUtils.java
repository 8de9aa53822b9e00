/*
 * Resolves the app's chosen display language from the "name" entry of the "language"
 * SharedPreferences and applies it to Android resources. The mAllLanguages map defines the
 * supported bare language codes. isSupportLanguage checks a code against that map after stripping
 * any region suffix; getLocaleByLanguage, getSupportLanguage and getMyLocal fall back to the
 * system language or English when the check fails. getEocAPIMyLanguage and getMyLanguage turn the
 * stored choice into a query-string fragment. changeAppLanguage and attachBaseContext push a
 * Locale into a Resources configuration or a new Context.
 */
package com.zallania.jalsatec.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.jalsatec.BaseApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import logging.DebugLog;
import logging.Logger;

public class AppLanguageUtils {
    /**
     * Keys are bare language codes with no region part, since lookups strip everything from the
     * first "-"; the initial capacity of five is only a sizing hint for the six entries.
     */
    public static HashMap<String, Locale> mAllLanguages = new HashMap<String, Locale>(5) {{
        put("en", new Locale("en"));
        put("es", new Locale("es"));
        put("fr", new Locale("fr"));
        put("zh", new Locale("zh"));
        put("ja", new Locale("ja"));
        put("pt", new Locale("pt"));
    }};

    /**
     * Returns a new Context carrying the locale; the caller has to use the returned Context for
     * the change to apply.
     */
    public static Context attachBaseContext(Context context, String language) {
        return updateResources(context, language);
    }

    /**
     * Unlike attachBaseContext, this updates the given context's own Resources configuration in
     * place rather than returning a new Context; any exception is only printed.
     */
    public static void changeAppLanguage(Context context, String language) {
        try {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale locale = getLocaleByLanguage(language);
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getEocAPIMyLanguage() {
        // Stays empty if anything below throws, so callers then get "" instead of a language
        // parameter.
        String myLanguage = "";
        try {
            SharedPreferences languageSP = BaseApplication.getAppContext().getSharedPreferences("language",
                    Context.MODE_PRIVATE); // 私有数据
            String language = languageSP.getString("name", "");
            Locale locale = null;
            // The stored name is compared with fixed Constants.languageArrays entries; indexes 0
            // and 1 are Locale.US and Locale.UK, which both end as "&language=en". A name matching
            // no case leaves locale null, and the exception from locale.getLanguage() below is
            // caught, returning "".
            if (language.equals(Constants.languageArrays[0])) {
                locale = Locale.US;
            } else if (language.equals(Constants.languageArrays[1])) {
                locale = Locale.UK;
            } else if (language.equals(Constants.languageArrays[2])) {
                locale = new Locale("es");
            } else if (language.equals(Constants.languageArrays[3])) {
                locale = new Locale("fr");
            } else if (language.equals(Constants.languageArrays[4])) {
                locale = new Locale("zh");
            } else if (language.equals(Constants.languageArrays[5])) {
                locale = new Locale("ja");
            } else if (language.equals(Constants.languageArrays[6])) {
                locale = new Locale("pt");
            } else if (language.equals("")) {
                locale = new Locale(Constants.myLocalSystemLanguage);
                Logger.log("jdoe", "Locale跟随系统 language=" + locale.getLanguage());
            }
            DebugLog.log("jd", "getMyLanguage1=" + locale.getLanguage());
            // Only the follow-system branch can yield an empty Locale language, so the raw system
            // language string is checked again instead.
            if (locale.getLanguage().equals("")) {
                if (isSupportLanguage(Constants.myLocalSystemLanguage)) {
                    myLanguage = "&language=" + Constants.myLocalSystemLanguage;
                } else {
                    myLanguage = "&language=en";
                }
            } else {
                // Example: a resolved language of "fr" gives "&language=fr", while "de" is not in
                // mAllLanguages and gives "&language=en".
                if (isSupportLanguage(locale.getLanguage())) {
                    myLanguage = "&language=" + locale.getLanguage();
                } else {
                    myLanguage = "&language=en";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("jd", "getMyLanguage2=" + myLanguage);
        return myLanguage;
    }

    /**
     * Precondition: language must be non-null, since isSupportLanguage calls contains on it. A
     * supported code returns the map's Locale for its bare prefix, e.g. "pt-BR" gives the "pt"
     * Locale. Otherwise the device default Locale is returned whole, region included, if its
     * language is one of the six; failing that, Locale.ENGLISH.
     */
    public static Locale getLocaleByLanguage(String language) {
        if(isSupportLanguage(language)) {
            return mAllLanguages.get(language.contains("-") ? language.substring(0, language.indexOf("-")) : language);
        }
        Locale sysLocale = Locale.getDefault();
        Set<String> keys = mAllLanguages.keySet();
        Iterator<String> it = keys.iterator();
        // Compares languages only, so this scan gives the same answer as a key lookup on the
        // default locale's language.
        while(it.hasNext()) {
            Locale lanLocale = mAllLanguages.get(it.next());
            if(TextUtils.equals(lanLocale.getLanguage(), sysLocale.getLanguage())) {
                return sysLocale;
            }
        }
        return Locale.ENGLISH;
    }

    /**
     * 获取用户app设置的语言（字符串）
     */
    public static String getMyLanguage() {
        // Same resolution as getEocAPIMyLanguage, but the fragment uses the language_code
        // parameter name, e.g. "&language_code=ja"; the result is "" on any exception.
        String myLanguage = "";
        try {
            SharedPreferences languageSP = BaseApplication.getAppContext().getSharedPreferences("language",
                    Context.MODE_PRIVATE); // 私有数据
            String language = languageSP.getString("name", "");
            Locale locale = null;
            if (language.equals(Constants.languageArrays[0])) {
                locale = Locale.US;
            } else if (language.equals(Constants.languageArrays[1])) {
                locale = Locale.UK;
            } else if (language.equals(Constants.languageArrays[2])) {
                locale = new Locale("es");
            } else if (language.equals(Constants.languageArrays[3])) {
                locale = new Locale("fr");
            } else if (language.equals(Constants.languageArrays[4])) {
                locale = new Locale("zh");
            } else if (language.equals(Constants.languageArrays[5])) {
                locale = new Locale("ja");
            }  else if (language.equals(Constants.languageArrays[6])) {
                locale = new Locale("pt");
            } else if (language.equals("")) {
                locale = new Locale(Constants.myLocalSystemLanguage);
                Logger.log("jdoe", "Locale跟随系统 language=" + locale.getLanguage());

            }
            DebugLog.log("jd", "getMyLanguage1=" + locale.getLanguage());
            if (locale.getLanguage().equals("")) {
                if (isSupportLanguage(Constants.myLocalSystemLanguage)) {
                    myLanguage = "&language_code=" + Constants.myLocalSystemLanguage;
                } else {
                    myLanguage = "&language_code=en";
                }
            } else {
                if (isSupportLanguage(locale.getLanguage())) {
                    myLanguage = "&language_code=" + locale.getLanguage();
                } else {
                    myLanguage = "&language_code=en";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("jd", "getMyLanguage2=" + myLanguage);
        return myLanguage;
    }

    /**
     * 获取用户app设置的语言转为 Locale
     */
    public static Locale getMyLocal() {
        // Returns a Locale and also maps languageArrays index 7 to Locale.US. Callers depend on
        // the stored name being empty or one of indexes 0 to 7: any other value leaves locale
        // null. With no try block here, the NullPointerException from the log call then reaches
        // the caller.
        SharedPreferences languageSP = BaseApplication.getAppContext().getSharedPreferences("language",
                Context.MODE_PRIVATE);
        String language = languageSP.getString("name", "");
        Locale locale = null;
        if (language.equals(Constants.languageArrays[0])) {
            locale = Locale.US;
        } else if (language.equals(Constants.languageArrays[7])) {
            locale = Locale.US;
        } else if (language.equals(Constants.languageArrays[1])) {
            locale = Locale.UK;
        } else if (language.equals(Constants.languageArrays[2])) {
            locale = new Locale("es");
        } else if (language.equals(Constants.languageArrays[3])) {
            locale = new Locale("fr");
        } else if (language.equals(Constants.languageArrays[4])) {
            locale = new Locale("zh");
        } else if (language.equals(Constants.languageArrays[5])) {
            locale = new Locale("ja");
        } else if (language.equals(Constants.languageArrays[6])) {
            locale = new Locale("pt");
        } else if (language.equals("")) {
            // Follow-system case: the system language is used only if supported, otherwise
            // English.
            if (isSupportLanguage(Constants.myLocalSystemLanguage)) {
                locale = new Locale(Constants.myLocalSystemLanguage);
            } else {
                locale = Locale.ENGLISH;
            }
        }
        Logger.log("jdoe", "getMyLocal language=" + locale.getLanguage());
        return locale;
    }

    /**
     * The match is case-sensitive and uses only the part before the first "-": "zh-TW" checks "zh"
     * and passes, "de-DE" checks "de" and fails, "EN" fails. A null input throws.
     */
    public static boolean isSupportLanguage(String language) {
        Logger.log("jd", "isSupportLanguage language=" + language);
        String tempLanguage = language;
        if (language.contains("-")) {
            tempLanguage = language.substring(0, language.indexOf("-"));
        }
        return mAllLanguages.containsKey(tempLanguage);
    }

    /**
     * Returns userLanguage unchanged when supported, keeping any region suffix ("pt-BR" stays
     * "pt-BR"). A null input takes the device default language if that is supported. Any other
     * unsupported input, or a null with an unsupported default, gives "en".
     */
    public static String getSupportLanguage(String userLanguage) {
        String language = "en";
        if (userLanguage != null && isSupportLanguage(userLanguage)) {
            language = userLanguage;
        } else {
            if(userLanguage == null) {
                Locale sysLocale = Locale.getDefault();
                Set<String> keys = mAllLanguages.keySet();
                Iterator<String> it = keys.iterator();
                while(it.hasNext()) {
                    Locale lanLocale = mAllLanguages.get(it.next());
                    if(TextUtils.equals(lanLocale.getLanguage(), sysLocale.getLanguage())) {
                        return sysLocale.getLanguage();
                    }
                }
            }
        }
        return language;
    }

    /**
     * LocaleList and setLocales need API level 24, which the annotation declares; setLocale sets
     * the primary locale and setLocales makes this locale the whole preference list.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Resources resources = context.getResources();
        Locale locale = getLocaleByLanguage(language);

        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));

        return context.createConfigurationContext(configuration);
    }

}
