/*
 * Builds a pop-up dialog at run time from JSON that a server sends, with a header, body text and
 * footer buttons. Builder.createDialog inflates the layout and reads data.popUpWindow from the
 * message body. It fills $key$ placeholders from popUpWindow.popUpData in the open-message body,
 * swaps in strings from an i18n table picked by language, and turns style objects into HTML for
 * Html.fromHtml. A button click may open MyGlobalWebView, then removes its StringPair from
 * BackgroundViewModel.popUpList and either dismisses the dialog or redraws it through updateView.
 * updateView needs the views that createDialog stores, so createDialog runs first.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.StringPair;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.webview.MyGlobalWebView;
import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that consumes both volume keys to stop alert sounds, vibration and a set of scheduled
 * tasks instead of changing the volume; all of its content is inflated and filled by the nested
 * Builder, which also supplies the application context that dispatchKeyEvent switches to.
 */
public class MyGlobalMessageDialog extends Dialog {
    /**
     * Log tag shared by the Builder's Logger calls; some branches log under "showPopUpDialog" or
     * "devuser" instead, so searching logs by this tag alone misses the language choice and key
     * events.
     */
    static final String TAG = "MyGlobalMessageDialog";
    /**
     * Context given at construction, later replaced by Builder's static context whenever a volume
     * key is pressed; isContextStale compares only its class name with Constants.mContext, so this
     * reassignment changes what that check returns afterwards.
     */
    private Context context;

    /**
     * Constructor used by Builder.createDialog with R.style.MyDialogTheme; the theme id is passed
     * straight to Dialog, and the context is kept for the staleness check.
     */
    public MyGlobalMessageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Constructor with the default dialog theme; it keeps the context just like the themed
     * constructor, so isContextStale behaves the same for both.
     */
    public MyGlobalMessageDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Turns a base64 string into a Bitmap by decoding with flag 0, the default alphabet with line
     * breaks allowed, then letting BitmapFactory parse the bytes. BitmapFactory returns null when
     * the bytes are not a supported image, and Base64.decode throws IllegalArgumentException on
     * malformed input, so both callers test for null and wrap the call in a catch so the title
     * text still shows.
     */
    public static Bitmap decodeBase64Bitmap(String base64Data) {
        byte[] decodedByte = Base64.decode(base64Data, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Reports true unless both this dialog's context and Constants.mContext are non-null and their
     * runtime classes have the same fully qualified name. Two different instances of one activity
     * class therefore count as not stale, while a null on either side counts as stale. Any
     * exception is swallowed and leaves the result true.
     */
    public boolean isContextStale() {
        boolean isDifferent = true;
        try {
            if (context != null && Constants.mContext != null) {
                // Example: if Constants.mContext is an instance of class A and this dialog was
                // built with another instance of A, the names match and the result is false; with
                // an application context versus an activity, the names differ and the result is
                // true.
                isDifferent = !Constants.mContext.getClass().getName().equals(context.getClass().getName());
            }
        } catch (Exception e) {
        }
        return isDifferent;
    }

    /**
     * Runs for both the key-down and key-up events of a press, so one press of a volume key runs
     * the whole stop sequence twice; consuming both events keeps the system from changing the
     * volume while the dialog is focused. Every other key goes to Dialog's own handling, so back
     * and similar keys work normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.log("devuser", "onKeyDown keyCode=" + event.getKeyCode());
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                try {
                    // Switches this dialog's context to the Builder's static one before stopping
                    // anything; the same static field is overwritten whenever a new Builder is
                    // constructed, so it reflects the most recent Builder, not necessarily the one
                    // that built this dialog.
                    context = Builder.getAppContext();
                    // This AlertSoundPlayer is the class from the jalsatec service package, named
                    // in full; the imported AlertSoundPlayer used further down is a different
                    // class from another package, so both are stopped on each volume key.
                    com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
                    // The vibration check appears three times in this sequence. Each one clears
                    // isVibrating after stopping, so a later check stops vibration again only if
                    // one of the calls in between has set the flag back to true.
                    if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
                        com.zallania.jalsatec.service.VibrateManager.stop();
                        com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
                    }
                    // Cancels the TaskHandler tasks registered under these fixed negative ids; the
                    // ids must match the ones used where those tasks are scheduled, or the cancel
                    // calls have no effect.
                    com.zallania.jalsatec.handler.task.TaskHandler.cancelTask(-1008);
                    com.zallania.jalsatec.handler.task.TaskHandler.cancelTask(-1007);
                    com.zallania.jalsatec.service.PanicSound.stop();
                    if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
                        com.zallania.jalsatec.service.VibrateManager.stop();
                        com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
                    }
                    // Clears the releasing flag before stopping the release sound, so code that
                    // reads PlayReleaseSoundService.releasing sees the release as over even if
                    // stopReleaseSound throws and the outer catch ends the sequence.
                    PlayReleaseSoundService.releasing = false;
                    PlayReleaseSoundService.stopReleaseSound();
                    // Its own try so that a failure in the imported AlertSoundPlayer does not skip
                    // the task cancel and the last vibration check after it; the alertActive flag
                    // is cleared before the stop call for the same reason.
                    try {
                        AlertSoundPlayer.alertActive = false;
                        AlertSoundPlayer.stopAlertSound();
                    } catch (Exception e) {
                    }
                    TaskHandler.cancelTask(-1039);
                    if (com.zallania.jalsatec.service.VibrateManager.isVibrating) {
                        com.zallania.jalsatec.service.VibrateManager.stop();
                        com.zallania.jalsatec.service.VibrateManager.isVibrating = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Holds the dialog, its view references and the click listeners from createDialog so that
     * later updateView calls can clear and refill the same views. appContext is static, so it is
     * shared by every Builder instance and by MyGlobalMessageDialog.dispatchKeyEvent; constructing
     * any new Builder replaces it for all of them.
     */
    public static class Builder {
        private static Context appContext;
        /**
         * Set by createDialog and used by every footer button to dismiss the dialog when popUpList
         * empties; updateView never creates a new dialog, so one dialog instance shows each queued
         * message in turn.
         */
        MyGlobalMessageDialog dialog;
        /**
         * View references found in createDialog. updateView dereferences them first thing, so
         * calling it on a Builder whose createDialog never ran throws NullPointerException, which
         * updateView's outer catch only logs.
         */
        LinearLayout footerView;
        LinearLayout elementView;
        ImageView titleIconView;
        TextView titleView;
        TextView subTitleView;
        MessageEntity currentMessage;
        /**
         * Called with BUTTON_POSITIVE after the last queued pop-up is closed; the call sits in a
         * try that ignores every exception, so a null listener or a throwing one does not block
         * the dismissal that already happened.
         */
        private DialogInterface.OnClickListener positiveClickListener;
        private DialogInterface.OnClickListener negativeClickListener;

        /**
         * Stores the given context in the static appContext, which is used to inflate views, read
         * resources, build the web-view Intent and start that activity, so it has to stay valid
         * for as long as the dialog is shown.
         */
        public Builder(Context context) {
            appContext = context;
        }

        static Context getAppContext() {
            return appContext;
        }

        /**
         * Builds and returns a new dialog for one pop-up. openMessageDataBody supplies
         * openMessageId and the popUpData values for placeholders, messageBody supplies data with
         * the popUpWindow layout and i18n tables, and message is the popUpList entry that a button
         * click removes. Title, subtitle, elements and footer each have their own catch, so a bad
         * section leaves the others drawn; a failure while parsing the two bodies, data or header
         * skips every section, yet the dialog is still returned.
         */
        public MyGlobalMessageDialog createDialog(String openMessageDataBody,String messageBody, StringPair message) {
            // create the dialog
            LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Kept in the field so the button listeners and updateView act on this same instance;
            // the context passed is the static appContext, not any context given to this call.
            this.dialog = new MyGlobalMessageDialog(appContext, R.style.MyDialogTheme);

            // create the dialog layout
            View layout = inflater.inflate(R.layout.my_global_message_dialog, null);

            // Attaches the inflated layout with full width and wrapped height; the same layout
            // object is given to setContentView at the end of this method, after all of its child
            // views have been filled.
            this.dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            footerView = (LinearLayout) layout.findViewById(R.id.footer_view);
            elementView = (LinearLayout) layout.findViewById(R.id.element_view);
            titleIconView = (ImageView) layout.findViewById(R.id.iv_title_icon);
            titleView = (TextView) layout.findViewById(R.id.tv_title);
            subTitleView = (TextView) layout.findViewById(R.id.tv_sub_title);

            // Starts hidden and becomes visible only when the subtitle loop produces non-empty
            // text, so a pop-up with no subTitle, or with only non-text subtitle entries, takes no
            // vertical space for it.
            subTitleView.setVisibility(View.GONE);

            Logger.log(TAG, "start");
            try {
                // JSONException from parsing messageBody or from a missing data object goes
                // straight to the outer catch, which skips all rendering and leaves the bare
                // inflated layout.
                JSONObject obj = new JSONObject(messageBody);
                JSONObject dataObj = obj.getJSONObject("data");
                JSONObject i18nObj = null;
                try {
                    // pick the i18n table for the app language, or for the system language when none is chosen
                    if (dataObj.has("i18n")) {
                        JSONObject language_i18n_Obj = dataObj.getJSONObject("i18n");

                        // The saved language is read from the "language" preferences under "name";
                        // the default empty string stands for no language chosen, which sends the
                        // choice to the system-language branch below.
                        String language = MyApplication.getInstance().getSharedPreferences("language", Context.MODE_PRIVATE).getString("name", "");

                        // Index 7 of Constants.languageArrays is rewritten to index 0 before the
                        // comparisons, so both pick the en_US table.
                        if (language.equals(Constants.languageArrays[7])) {
                            language = Constants.languageArrays[0];
                        }

                        // Each saved language maps to exactly one locale key. If the i18n object
                        // lacks that key, i18nObj stays null and every textKey is ignored, so the
                        // raw or placeholder text is shown; there is no fallback to en_US in that
                        // case.
                        if (language.equals(Constants.languageArrays[0]) || language.equals(Constants.languageArrays[7])) {
                            if (language_i18n_Obj.has("en_US")) {
                                i18nObj = language_i18n_Obj.getJSONObject("en_US");
                                Logger.log("showPopUpDialog", "en_US");
                            }
                        } else if (language.equals(Constants.languageArrays[1])) {
                            if (language_i18n_Obj.has("en_GB")) {
                                i18nObj = language_i18n_Obj.getJSONObject("en_GB");
                                Logger.log("showPopUpDialog", "en_GB");
                            }
                        } else if (language.equals(Constants.languageArrays[2])) {
                            if (language_i18n_Obj.has("es_MX")) {
                                i18nObj = language_i18n_Obj.getJSONObject("es_MX");
                                Logger.log("showPopUpDialog", "es_MX");
                            }
                        } else if (language.equals(Constants.languageArrays[3])) {
                            if (language_i18n_Obj.has("fr_FR")) {
                                i18nObj = language_i18n_Obj.getJSONObject("fr_FR");
                                Logger.log("showPopUpDialog", "fr_FR");
                            }
                        } else if (language.equals(Constants.languageArrays[4])) {
                            if (language_i18n_Obj.has("zh_CN")) {
                                i18nObj = language_i18n_Obj.getJSONObject("zh_CN");
                                Logger.log("showPopUpDialog", "zh_CN");
                            }
                        } else if (language.equals(Constants.languageArrays[5])) {
                            if (language_i18n_Obj.has("ja_JP")) {
                                i18nObj = language_i18n_Obj.getJSONObject("ja_JP");
                                Logger.log("showPopUpDialog", "ja_JP");
                            }
                        } else if (language.equals(Constants.languageArrays[6])) {
                            if (language_i18n_Obj.has("pt_BR")) {
                                i18nObj = language_i18n_Obj.getJSONObject("pt_BR");
                                Logger.log("showPopUpDialog", "pt_BR");
                            }
                        } else if (language.equals("")) {
                            if (Constants.myLocalSystemLanguage.toLowerCase().equals("en") || Constants.myLocalSystemLanguage.toLowerCase().equals("en_us") || Constants.myLocalSystemLanguage.toLowerCase().equals("en-us") || Constants.myLocalSystemLanguage.toLowerCase().equals("en-rus") || Constants.myLocalSystemLanguage.toLowerCase().equals("en_rus")) {
                                if (language_i18n_Obj.has("en_US")) {
                                    i18nObj = language_i18n_Obj.getJSONObject("en_US");
                                    Logger.log("showPopUpDialog", "en_US");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("en_gb") || Constants.myLocalSystemLanguage.toLowerCase().equals("en-gb") || Constants.myLocalSystemLanguage.toLowerCase().equals("en_rgb") || Constants.myLocalSystemLanguage.toLowerCase().equals("en-rgb")) {
                                if (language_i18n_Obj.has("en_GB")) {
                                    i18nObj = language_i18n_Obj.getJSONObject("en_GB");
                                    Logger.log("showPopUpDialog", "en_GB");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("zh") || Constants.myLocalSystemLanguage.toLowerCase().contains("zh_") || Constants.myLocalSystemLanguage.toLowerCase().contains("zh-")) {
                                if (language_i18n_Obj.has("zh_CN")) {
                                    i18nObj = language_i18n_Obj.getJSONObject("zh_CN");
                                    Logger.log("showPopUpDialog", "zh_CN");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("ja") || Constants.myLocalSystemLanguage.toLowerCase().contains("ja") || Constants.myLocalSystemLanguage.toLowerCase().contains("ja-")) {
                                if (language_i18n_Obj.has("ja_JP")) {
                                    i18nObj = language_i18n_Obj.getJSONObject("ja_JP");
                                    Logger.log("showPopUpDialog", "ja_JP");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("pt") || Constants.myLocalSystemLanguage.toLowerCase().contains("pt") || Constants.myLocalSystemLanguage.toLowerCase().contains("pt-")) {
                                if (language_i18n_Obj.has("pt_BR")) {
                                    i18nObj = language_i18n_Obj.getJSONObject("pt_BR");
                                    Logger.log("showPopUpDialog", "pt_BR");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("fr") || Constants.myLocalSystemLanguage.toLowerCase().contains("fr") || Constants.myLocalSystemLanguage.toLowerCase().contains("fr-")) {
                                if (language_i18n_Obj.has("fr_FR")) {
                                    i18nObj = language_i18n_Obj.getJSONObject("fr_FR");
                                    Logger.log("showPopUpDialog", "fr_FR");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("es") || Constants.myLocalSystemLanguage.toLowerCase().contains("es_") || Constants.myLocalSystemLanguage.toLowerCase().contains("es-")) {
                                if (language_i18n_Obj.has("es_MX")) {
                                    i18nObj = language_i18n_Obj.getJSONObject("es_MX");
                                    Logger.log("showPopUpDialog", "es_MX");
                                }
                            } else {
                                if (language_i18n_Obj.has("en_US")) {
                                    i18nObj = language_i18n_Obj.getJSONObject("en_US");
                                    Logger.log("showPopUpDialog", "en_US");
                                }
                            }
                        } else {
                            if (language_i18n_Obj.has("en_US")) {
                                i18nObj = language_i18n_Obj.getJSONObject("en_US");
                                Logger.log("showPopUpDialog", "en_US");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Without popUpWindow, nothing is drawn and the dialog keeps only the inflated
                // layout with its default title and icon.
                if (dataObj.has("popUpWindow")) {
                    JSONObject msgObj = new JSONObject(openMessageDataBody);
                    // Read once here and captured by every button's click listener for the
                    // web-view URL; a missing or non-numeric openMessageId throws into the outer
                    // catch, which skips all of the sections.
                    long openMessageId = msgObj.getLong("openMessageId");

                    // popUpData supplies values for $key$ placeholders and for time elements
                    // through valueKey; it comes from openMessageDataBody, while the layout comes
                    // from messageBody, so the two bodies must describe the same pop-up.
                    JSONObject popUpDataObj = msgObj.getJSONObject("popUpWindow").getJSONObject("popUpData");
                    JSONObject popUpWindowObj = dataObj.getJSONObject("popUpWindow");
                    JSONObject headerObj = popUpWindowObj.getJSONObject("header");

                    try {
                        // The title is built by joining the HTML of each text entry in array order
                        // into one string, so all of its parts share one TextView and one maxLines
                        // value.
                        if (headerObj.has("title")) {
                            JSONArray titles = headerObj.getJSONArray("title");
                            String text = "";
                            String titleIconBase64 = "";
                            // maxLines is overwritten by each styled title entry that sets it, so
                            // the last one in the array wins; zero means no limit is applied.
                            int maxLines = 0;
                            for (int i = 0; i < titles.length(); i++) {
                                JSONObject titleObj = titles.getJSONObject(i);
                                String tag = titleObj.getString("tag");
                                // An icon entry only records its base64 data; if several appear,
                                // the last one is the one decoded after the loop.
                                if (tag.equals("icon")) {
                                    titleIconBase64 = titleObj.getString("fileBase64");
                                } else if (tag.equals("text")) {
                                    String _text = titleObj.getString("text");
                                    // Placeholder rule: the text must start with $ and contain
                                    // another $ later; the key is the text with every $ removed.
                                    // Example: "$userName$" looks up userName, "$a$b$" looks up
                                    // ab, and "$x" stays literal because its only $ is at index 0.
                                    // When popUpData lacks the key, the literal text including the
                                    // dollar signs is displayed.
                                    if (_text.indexOf("$") == 0) {
                                        if (_text.lastIndexOf("$") > 0) {
                                            String key = _text.replaceAll("\\$", "");
                                            Logger.log(TAG, "data key=" + key);
                                            if (popUpDataObj.has(key)) {
                                                _text = popUpDataObj.getString(key);
                                            }
                                        }
                                    }

                                    // textKey is applied after the placeholder step, so a
                                    // translated string found in i18nObj replaces whatever the
                                    // placeholder produced; a missing key keeps the earlier text.
                                    if (titleObj.has("textKey")) {
                                        String key = titleObj.getString("textKey");
                                        if (i18nObj != null && i18nObj.has(key)) {
                                            _text = i18nObj.getString(key);
                                        }
                                    }

                                    // Style becomes nested HTML: font color first, then bold,
                                    // underline and italic in that order, then font color again
                                    // around the result. Example with color "#F00" and textStyle
                                    // ["Bold","italic"] on "Hi": textStyle values are lowercased,
                                    // giving <font color="#F00"><i><b><font
                                    // color="#F00">Hi</font></b></i></font>. Text values are
                                    // inserted as they are, so any markup inside them is also read
                                    // by Html.fromHtml.
                                    if (titleObj.has("style")) {
                                        JSONObject styleObj = titleObj.getJSONObject("style");
                                        List<String> styleList = new ArrayList<>();

                                        if (styleObj.has("textStyle")) {
                                            JSONArray textStyles = styleObj.getJSONArray("textStyle");
                                            for (int j = 0; j < textStyles.length(); j++) {
                                                String textStyle = textStyles.getString(j);
                                                styleList.add(textStyle.toLowerCase());
                                            }
                                        }

                                        if (styleObj.has("maxLines")) {
                                            maxLines = styleObj.getInt("maxLines");
                                        }

                                        if (styleObj.has("color")) {
                                            String color = styleObj.getString("color");
                                            _text = "<font color=\"" + color + "\">" + _text + "</font>";

                                            if (styleList.size() > 0) {
                                                if (styleList.contains("bold")) {
                                                    _text = "<b>" + _text + "</b>";
                                                }

                                                if (styleList.contains("underline")) {
                                                    _text = "<u>" + _text + "</u>";
                                                }

                                                if (styleList.contains("italic")) {
                                                    _text = "<i>" + _text + "</i>";
                                                }
                                            }

                                            _text = "<font color=\"" + color + "\">" + _text + "</font>";
                                        } else {
                                            if (styleList.size() > 0) {
                                                if (styleList.contains("bold")) {
                                                    _text = "<b>" + _text + "</b>";
                                                }

                                                if (styleList.contains("underline")) {
                                                    _text = "<u>" + _text + "</u>";
                                                }

                                                if (styleList.contains("italic")) {
                                                    _text = "<i>" + _text + "</i>";
                                                }
                                            }
                                        }
                                    }

                                    text += _text;
                                }
                            }

                            // Own try so that invalid base64 or an undecodable image only logs;
                            // the title text below is still set. With no icon entry, createDialog
                            // leaves whatever image the layout defines.
                            try {
                                if (!titleIconBase64.equals("")) {
                                    Bitmap bm = decodeBase64Bitmap(titleIconBase64);
                                    if (bm != null) {
                                        titleIconView.setImageBitmap(bm);
                                    }
                                }

                            } catch (Exception e) {
                                Logger.log(TAG, "titleIconBase64 error=" + e.toString());
                                e.printStackTrace();
                            }

                            Spanned spanned = Html.fromHtml(text);
                            titleView.setText(spanned);
                            // The limit and end ellipsis are set only for a positive value; a new
                            // view from createDialog has no earlier limit to clear.
                            if (maxLines > 0) {
                                titleView.setMaxLines(maxLines);
                                titleView.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.log(TAG, "title error=" + e.toString());
                        e.printStackTrace();
                    }

                    try {
                        // Subtitle entries follow the same placeholder, textKey and style steps as
                        // the title, but only "text" tags count; an icon entry here is ignored.
                        if (headerObj.has("subTitle")) {
                            JSONArray subtitles = headerObj.getJSONArray("subTitle");
                            String subText = "";
                            int subViewMaxLines = 0;
                            for (int i = 0; i < subtitles.length(); i++) {
                                JSONObject titleObj = subtitles.getJSONObject(i);
                                String tag = titleObj.getString("tag");
                                if (tag.equals("text")) {
                                    String _text = titleObj.getString("text");
                                    // Logs the first and last positions of $ in the raw subtitle
                                    // text, which shows why a placeholder did or did not match the
                                    // rule above.
                                    Logger.log(TAG, "data key index=" + _text.indexOf("$") + "," + _text.lastIndexOf("$"));

                                    if (_text.indexOf("$") == 0) {
                                        if (_text.lastIndexOf("$") > 0) {
                                            String key = _text.replaceAll("\\$", "");
                                            Logger.log(TAG, "data key=" + key);
                                            if (popUpDataObj.has(key)) {
                                                _text = popUpDataObj.getString(key);
                                            }
                                        }
                                    }

                                    if (titleObj.has("textKey")) {
                                        String key = titleObj.getString("textKey");
                                        if (i18nObj != null && i18nObj.has(key)) {
                                            _text = i18nObj.getString(key);
                                        }
                                    }

                                    if (titleObj.has("style")) {
                                        JSONObject styleObj = titleObj.getJSONObject("style");
                                        List<String> styleList = new ArrayList<>();

                                        if (styleObj.has("textStyle")) {
                                            JSONArray textStyles = styleObj.getJSONArray("textStyle");
                                            for (int j = 0; j < textStyles.length(); j++) {
                                                String textStyle = textStyles.getString(j);
                                                styleList.add(textStyle.toLowerCase());
                                            }
                                        }

                                        if (styleObj.has("maxLines")) {
                                            subViewMaxLines = styleObj.getInt("maxLines");
                                        }

                                        if (styleObj.has("color")) {
                                            String color = styleObj.getString("color");
                                            _text = "<font color=\"" + color + "\">" + _text + "</font>";

                                            if (styleList.size() > 0) {
                                                if (styleList.contains("bold")) {
                                                    _text = "<b>" + _text + "</b>";
                                                }

                                                if (styleList.contains("underline")) {
                                                    _text = "<u>" + _text + "</u>";
                                                }

                                                if (styleList.contains("italic")) {
                                                    _text = "<i>" + _text + "</i>";
                                                }
                                            }

                                            _text = "<font color=\"" + color + "\">" + _text + "</font>";
                                        } else {
                                            if (styleList.size() > 0) {
                                                if (styleList.contains("bold")) {
                                                    _text = "<b>" + _text + "</b>";
                                                }

                                                if (styleList.contains("underline")) {
                                                    _text = "<u>" + _text + "</u>";
                                                }

                                                if (styleList.contains("italic")) {
                                                    _text = "<i>" + _text + "</i>";
                                                }
                                            }
                                        }
                                    }

                                    subText += _text;
                                }
                            }
                            // The view is revealed only for non-empty text, while the maxLines
                            // limit below is applied even when the view stays hidden.
                            if (!subText.equals("")) {
                                Spanned spanned = Html.fromHtml(subText);
                                subTitleView.setVisibility(View.VISIBLE);
                                subTitleView.setText(spanned);
                            }

                            if (subViewMaxLines > 0) {
                                subTitleView.setMaxLines(subViewMaxLines);
                                subTitleView.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.log(TAG, "header error=" + e.toString());
                        e.printStackTrace();
                    }

                    // The body becomes a sequence of TextViews in elementView. A missing elements
                    // array throws here and is caught, so the header stays drawn and the footer
                    // section still runs.
                    try {
                        JSONArray elements = popUpWindowObj.getJSONArray("elements");
                        String text = "";
                        // text collects HTML across elements until a flush adds a TextView;
                        // maxLines carries over too and is reset to zero only after a flush that
                        // applied it.
                        int maxLines = 0;
                        for (int i = 0; i < elements.length(); i++) {
                            JSONObject elementObj = elements.getJSONObject(i);
                            String tag = elementObj.getString("tag");
                            if (tag.equals("text")) {
                                String _text = elementObj.getString("text");

                                if (_text.indexOf("$") == 0) {
                                    if (_text.lastIndexOf("$") > 0) {
                                        String key = _text.replaceAll("\\$", "");
                                        Logger.log(TAG, "data key=" + key);
                                        if (popUpDataObj.has(key)) {
                                            _text = popUpDataObj.getString(key);
                                        }
                                    }
                                }

                                if (elementObj.has("textKey")) {
                                    String key = elementObj.getString("textKey");
                                    if (i18nObj != null && i18nObj.has(key)) {
                                        _text = i18nObj.getString(key);
                                    }
                                }

                                if (elementObj.has("style")) {
                                    JSONObject styleObj = elementObj.getJSONObject("style");
                                    List<String> styleList = new ArrayList<>();

                                    if (styleObj.has("textStyle")) {
                                        JSONArray textStyles = styleObj.getJSONArray("textStyle");
                                        for (int j = 0; j < textStyles.length(); j++) {
                                            String textStyle = textStyles.getString(j);
                                            styleList.add(textStyle.toLowerCase());
                                        }
                                    }

                                    if (styleObj.has("maxLines")) {
                                        maxLines = styleObj.getInt("maxLines");
                                    }

                                    if (styleObj.has("color")) {
                                        String color = styleObj.getString("color");
                                        _text = "<font color=\"" + color + "\">" + _text + "</font>";

                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                _text = "<b>" + _text + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                _text = "<u>" + _text + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                _text = "<i>" + _text + "</i>";
                                            }
                                        }

                                        _text = "<font color=\"" + color + "\">" + _text + "</font>";
                                    } else {
                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                _text = "<b>" + _text + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                _text = "<u>" + _text + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                _text = "<i>" + _text + "</i>";
                                            }
                                        }
                                    }
                                }

                                text += _text;
                            } else if (tag.equals("time")) {
                                long time = 0;
                                String timeStr = "";
                                try {
                                    if (elementObj.has("value")) {
                                        time = elementObj.getLong("value");
                                    }

                                    if (elementObj.has("valueKey")) {
                                        String valueKey = elementObj.getString("valueKey");
                                        if (popUpDataObj != null) {
                                            if (popUpDataObj.has(valueKey)) {
                                                time = popUpDataObj.getLong(valueKey);
                                            }
                                        }
                                    }

                                    if (time != 0) {
                                        timeStr = DateFormatUtils.timeMillisFormat(MyApplication.getInstance(), time);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (elementObj.has("style")) {
                                    JSONObject styleObj = elementObj.getJSONObject("style");
                                    List<String> styleList = new ArrayList<>();

                                    if (styleObj.has("textStyle")) {
                                        JSONArray textStyles = styleObj.getJSONArray("textStyle");
                                        for (int j = 0; j < textStyles.length(); j++) {
                                            String textStyle = textStyles.getString(j);
                                            styleList.add(textStyle.toLowerCase());
                                        }
                                    }

                                    if (styleObj.has("maxLines")) {
                                        maxLines = styleObj.getInt("maxLines");
                                    }

                                    // Style is applied even when timeStr is empty, which adds only
                                    // empty tags and no visible text to the line.
                                    if (styleObj.has("color")) {
                                        String color = styleObj.getString("color");
                                        timeStr = "<font color=\"" + color + "\">" + timeStr + "</font>";

                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                timeStr = "<b>" + timeStr + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                timeStr = "<u>" + timeStr + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                timeStr = "<i>" + timeStr + "</i>";
                                            }
                                        }

                                        timeStr = "<font color=\"" + color + "\">" + timeStr + "</font>";
                                    } else {
                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                timeStr = "<b>" + timeStr + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                timeStr = "<u>" + timeStr + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                timeStr = "<i>" + timeStr + "</i>";
                                            }
                                        }
                                    }
                                }

                                text += timeStr;
                            } else if (tag.equals("br")) {
                                if (elementObj.has("style")) {
                                    elementObj.getString("style").equals("paragraph");
                                }
                            }

                            // a "br" element or the last element puts the collected text into its own view
                            if (i + 1 != elements.length()) {
                                // Before the last element, only a br flushes. The last element
                                // always flushes, whatever its tag. Example: [text A, br, text B,
                                // time T] gives one view showing A and one showing B followed by
                                // T. A trailing br flushes an empty string and adds an empty
                                // TextView.
                                if (tag.equals("br")) {
                                    View layoutView = LayoutInflater.from(appContext).inflate(R.layout.my_global_message_dialog_element_view, null);
                                    TextView textView = (TextView) layoutView.findViewById(R.id.tv_text);

                                    Spanned spanned = Html.fromHtml(text);
                                    textView.setText(spanned);

                                    if (maxLines > 0) {
                                        textView.setMaxLines(maxLines);
                                        textView.setEllipsize(TextUtils.TruncateAt.END);
                                        maxLines = 0;
                                    }

                                    // A br whose style is "paragraph" gets the item_bottom_padding
                                    // dimension under its view, which separates paragraphs; other
                                    // br elements add views with no extra padding.
                                    if (elementObj.has("style") && elementObj.getString("style").equals("paragraph") && i < elements.length() - 1) {
                                        int bottomPadding = appContext.getResources().getDimensionPixelSize(R.dimen.item_bottom_padding);
                                        layoutView.setPadding(0, 0, 0, bottomPadding);
                                    }
                                    elementView.addView(layoutView);
                                    text = "";
                                }
                            } else {
                                View layoutView = LayoutInflater.from(appContext).inflate(R.layout.my_global_message_dialog_element_view, null);
                                TextView textView = (TextView) layoutView.findViewById(R.id.tv_text);

                                Spanned spanned = Html.fromHtml(text);
                                textView.setText(spanned);

                                if (maxLines > 0) {
                                    textView.setMaxLines(maxLines);
                                    textView.setEllipsize(TextUtils.TruncateAt.END);
                                    maxLines = 0;
                                }
                                elementView.addView(layoutView);
                                text = "";
                            }
                        }
                    } catch (JSONException e) {
                        Logger.log(TAG, "elements error=" + e.toString());
                        e.printStackTrace();
                    }

                    // Each "button" entry becomes one footer button; any other tag is skipped, and
                    // an empty array leaves the footer with no buttons.
                    try {
                        JSONArray footer = popUpWindowObj.getJSONArray("footer");

                        for (int i = 0; i < footer.length(); i++) {
                            JSONObject objBtn = footer.getJSONObject(i);
                            String tag = objBtn.getString("tag");
                            if (tag.equals("button")) {
                                String clickAction = "";
                                if (objBtn.has("clickAction")) {
                                    clickAction = objBtn.getString("clickAction");
                                }

                                // Button text defaults to empty; $key$ replacement runs only when
                                // a text field is present, while textKey can still supply a
                                // translation without it.
                                String _text = "";
                                if (objBtn.has("text")) {
                                    _text = objBtn.getString("text");
                                    if (_text.indexOf("$") == 0) {
                                        if (_text.lastIndexOf("$") > 0) {
                                            String key = _text.replaceAll("\\$", "");
                                            Logger.log(TAG, "data key=" + key);
                                            if (popUpDataObj.has(key)) {
                                                _text = popUpDataObj.getString(key);
                                            }
                                        }
                                    }
                                }

                                if (objBtn.has("textKey")) {
                                    String key = objBtn.getString("textKey");
                                    if (i18nObj != null && i18nObj.has(key)) {
                                        _text = i18nObj.getString(key);
                                    }
                                }

                                View btnLayout = LayoutInflater.from(appContext).inflate(R.layout.my_global_message_dialog_btn_view, null);
                                View leftSplitView = btnLayout.findViewById(R.id.left_split_view);
                                Button btn = (Button) btnLayout.findViewById(R.id.footer_btn);

                                // Every button gets weight 1 with the same base size, so the
                                // LinearLayout gives equal shares to all buttons along its
                                // orientation.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.weight = 1;
                                btnLayout.setLayoutParams(params);

                                // The divider is hidden for footer index 0, not for the first
                                // button; if entry 0 is not a button, the first button drawn still
                                // shows its left divider.
                                if (i == 0) {
                                    leftSplitView.setVisibility(View.GONE);
                                } else {
                                    leftSplitView.setVisibility(View.VISIBLE);
                                }

                                // Only a styled button goes through Html.fromHtml; without style
                                // the text is set as plain characters, so markup in it is shown
                                // literally.
                                if (objBtn.has("style")) {
                                    JSONObject styleObj = objBtn.getJSONObject("style");
                                    List<String> styleList = new ArrayList<>();

                                    if (styleObj.has("textStyle")) {
                                        JSONArray textStyles = styleObj.getJSONArray("textStyle");
                                        for (int j = 0; j < textStyles.length(); j++) {
                                            String textStyle = textStyles.getString(j);
                                            styleList.add(textStyle.toLowerCase());
                                        }
                                    }

                                    if (styleObj.has("color")) {
                                        String color = styleObj.getString("color");
                                        _text = "<font color=\"" + color + "\">" + _text + "</font>";

                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                _text = "<b>" + _text + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                _text = "<u>" + _text + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                _text = "<i>" + _text + "</i>";
                                            }
                                        }

                                        _text = "<font color=\"" + color + "\">" + _text + "</font>";
                                    } else {
                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                _text = "<b>" + _text + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                _text = "<u>" + _text + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                _text = "<i>" + _text + "</i>";
                                            }
                                        }
                                    }

                                    Spanned spanned = Html.fromHtml(_text);
                                    btn.setText(spanned);
                                } else {
                                    btn.setText(_text);
                                }

                                // An effectively final copy is needed for capture by the anonymous
                                // click listener; openMessageId and message are captured the same
                                // way.
                                String finalClickAction = clickAction;
                                Logger.log(TAG, "clickAction=" + clickAction);

                                footerView.addView(btnLayout);
                                // A click opens the web view when a clickAction exists, stops the
                                // message sound, removes this pop-up from popUpList, and then
                                // either dismisses the dialog or redraws it with the last
                                // remaining entry.
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Logger.log(TAG, "setOnClickListener clickAction=" + finalClickAction);
                                        if (!finalClickAction.equals("")) {
                                            Intent intent = new Intent();
                                            intent.setClass(Builder.appContext, MyGlobalWebView.class);
                                            // Query values are joined to clickAction with & and no
                                            // encoding, so clickAction must already contain a
                                            // query part. Example: "page?a=1" with openMessageId
                                            // 42 becomes
                                            // "page?a=1&userId=…&source=…&token=…&openMessageId=42",
                                            // where source is clientType cast to int.
                                            intent.putExtra("url", finalClickAction + "&userId=" + Constants.shortNum + "&source=" + (int) Constants.clientType + "&token=" + Constants.online_token + "&openMessageId=" + openMessageId);
                                            intent.putExtra("title", "");
                                            appContext.startActivity(intent);
                                        }

                                        // The message sound stops on every button click, whether
                                        // or not a web page is opened and whether or not more
                                        // pop-ups remain.
                                        com.zallania.jalsatec.service.MessageSoundPlayer.stopSound();
                                        try {
                                            // Removal goes through StringPair equality; if the
                                            // entry is absent the list is unchanged and the queue
                                            // is still checked below.
                                            BackgroundViewModel.popUpList.remove(message);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // An empty queue closes the dialog and then notifies the
                                        // positive listener; otherwise the same dialog is reused
                                        // for the newest remaining pop-up, so queued pop-ups are
                                        // shown last-in first-out.
                                        if (BackgroundViewModel.popUpList.size() == 0) {
                                            dialog.dismiss();
                                            try {
                                                positiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            // A StringPair holds the open-message body first and
                                            // the message body second, matching updateView's
                                            // argument order.
                                            StringPair newMessage = BackgroundViewModel.popUpList.get(BackgroundViewModel.popUpList.size() - 1);
                                            String msg = newMessage.getFirst();
                                            String popUpData = newMessage.getSecond();
                                            updateView(msg, popUpData, newMessage);
                                        }

                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        Logger.log(TAG, "footer error=" + e.toString());
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Logger.log(TAG, "error=" + e.toString());
                e.printStackTrace();
            }

            // Sets the filled layout as the dialog's content, after all sections are built.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Same as createDialog; it builds a new dialog every time it is called.
         */
        public MyGlobalMessageDialog create(String openMessageDataBody, String messageBody, StringPair message) {
            return createDialog(openMessageDataBody, messageBody, message);
        }

        /**
         * Refills the existing dialog; it needs the views from an earlier createDialog on this
         * Builder.
         */
        public void update(String openMessageDataBody, String messageBody, StringPair message) {
            updateView(openMessageDataBody, messageBody, message);
        }

        /**
         * Returns the static context shared by all Builders, which is the one most recently passed
         * to any Builder constructor.
         */
        public Context getContext() {
            return appContext;
        }

        public MessageEntity getCurrentMessage() {
            return currentMessage;
        }

        /**
         * Redraws the dialog from createDialog for another pop-up. The footer and body are cleared
         * and the subtitle hidden before parsing, so a parse failure leaves an empty body and no
         * buttons. The title is not cleared: if the new pop-up has no title array, or no
         * popUpWindow at all, the previous title text and limits stay on screen.
         */
        public void updateView(String openMessageDataBody,String messageBody, StringPair message) {
            try {
                footerView.removeAllViews();
                elementView.removeAllViews();
                subTitleView.setVisibility(View.GONE);

                Logger.log(TAG, "updateView start");
                JSONObject obj = new JSONObject(messageBody);
                JSONObject dataObj = obj.getJSONObject("data");
                JSONObject i18nObj = null;
                try {
                    // pick the i18n table for the app language, or for the system language when none is chosen
                    if(dataObj.has("i18n")) {
                        JSONObject language_i18n_Obj = dataObj.getJSONObject("i18n");

                        // The saved language is read again on each update, so a language change
                        // takes effect on the next queued pop-up, even while the same dialog stays
                        // open.
                        String language = MyApplication.getInstance().getSharedPreferences("language", Context.MODE_PRIVATE).getString("name", "");

                        if(language.equals(Constants.languageArrays[7])){
                            language = Constants.languageArrays[0];
                        }

                        if (language.equals(Constants.languageArrays[0]) || language.equals(Constants.languageArrays[7])) {
                            if(language_i18n_Obj.has("en_US")){
                                i18nObj = language_i18n_Obj.getJSONObject("en_US");
                                Logger.log("showPopUpDialog", "en_US");
                            }
                        } else if (language.equals(Constants.languageArrays[1])) {
                            if(language_i18n_Obj.has("en_GB")){
                                i18nObj = language_i18n_Obj.getJSONObject("en_GB");
                                Logger.log("showPopUpDialog", "en_GB");
                            }
                        } else if (language.equals(Constants.languageArrays[2])) {
                            if(language_i18n_Obj.has("es_MX")){
                                i18nObj = language_i18n_Obj.getJSONObject("es_MX");
                                Logger.log("showPopUpDialog", "es_MX");
                            }
                        } else if (language.equals(Constants.languageArrays[3])) {
                            if(language_i18n_Obj.has("fr_FR")){
                                i18nObj = language_i18n_Obj.getJSONObject("fr_FR");
                                Logger.log("showPopUpDialog", "fr_FR");
                            }
                        } else if (language.equals(Constants.languageArrays[4])) {
                            if(language_i18n_Obj.has("zh_CN")){
                                i18nObj = language_i18n_Obj.getJSONObject("zh_CN");
                                Logger.log("showPopUpDialog", "zh_CN");
                            }
                        } else if (language.equals(Constants.languageArrays[5])) {
                            if(language_i18n_Obj.has("ja_JP")){
                                i18nObj = language_i18n_Obj.getJSONObject("ja_JP");
                                Logger.log("showPopUpDialog", "ja_JP");
                            }
                        } else if (language.equals(Constants.languageArrays[6])) {
                            if(language_i18n_Obj.has("pt_BR")){
                                i18nObj = language_i18n_Obj.getJSONObject("pt_BR");
                                Logger.log("showPopUpDialog", "pt_BR");
                            }
                        } else if (language.equals("")) {
                            // Same ordered system-language tests as in createDialog, split across
                            // lines; keep the two copies in step when adding a locale, or the
                            // first pop-up and later queued ones may pick different tables.
                            if (Constants.myLocalSystemLanguage.toLowerCase().equals("en") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().equals("en_us") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().equals("en-us") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().equals("en-rus") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().equals("en_rus")) {
                                if(language_i18n_Obj.has("en_US")){
                                    i18nObj = language_i18n_Obj.getJSONObject("en_US");
                                    Logger.log("showPopUpDialog", "en_US");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("en_gb") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().equals("en-gb") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().equals("en_rgb") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().equals("en-rgb")) {
                                if(language_i18n_Obj.has("en_GB")){
                                    i18nObj = language_i18n_Obj.getJSONObject("en_GB");
                                    Logger.log("showPopUpDialog", "en_GB");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("zh") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().contains("zh_") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().contains("zh-")) {
                                if(language_i18n_Obj.has("zh_CN")){
                                    i18nObj = language_i18n_Obj.getJSONObject("zh_CN");
                                    Logger.log("showPopUpDialog", "zh_CN");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("ja") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().contains("ja") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().contains("ja-")) {
                                if(language_i18n_Obj.has("ja_JP")){
                                    i18nObj = language_i18n_Obj.getJSONObject("ja_JP");
                                    Logger.log("showPopUpDialog", "ja_JP");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("pt") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().contains("pt") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().contains("pt-")) {
                                if(language_i18n_Obj.has("pt_BR")){
                                    i18nObj = language_i18n_Obj.getJSONObject("pt_BR");
                                    Logger.log("showPopUpDialog", "pt_BR");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("fr") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().contains("fr") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().contains("fr-")) {
                                if(language_i18n_Obj.has("fr_FR")){
                                    i18nObj = language_i18n_Obj.getJSONObject("fr_FR");
                                    Logger.log("showPopUpDialog", "fr_FR");
                                }
                            } else if (Constants.myLocalSystemLanguage.toLowerCase().equals("es") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().contains("es_") ||
                                    Constants.myLocalSystemLanguage.toLowerCase().contains("es-")) {
                                if(language_i18n_Obj.has("es_MX")){
                                    i18nObj = language_i18n_Obj.getJSONObject("es_MX");
                                    Logger.log("showPopUpDialog", "es_MX");
                                }
                            } else {
                                if(language_i18n_Obj.has("en_US")){
                                    i18nObj = language_i18n_Obj.getJSONObject("en_US");
                                    Logger.log("showPopUpDialog", "en_US");
                                }
                            }
                        } else {
                            if(language_i18n_Obj.has("en_US")){
                                i18nObj = language_i18n_Obj.getJSONObject("en_US");
                                Logger.log("showPopUpDialog", "en_US");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (dataObj.has("popUpWindow")) {
                    JSONObject msgObj = new JSONObject(openMessageDataBody);
                    long openMessageId = msgObj.getLong("openMessageId");

                    JSONObject popUpDataObj = msgObj.getJSONObject("popUpWindow").getJSONObject("popUpData");
                    JSONObject popUpWindowObj = dataObj.getJSONObject("popUpWindow");
                    JSONObject headerObj = popUpWindowObj.getJSONObject("header");

                    try {
                        if (headerObj.has("title")) {
                            JSONArray titles = headerObj.getJSONArray("title");
                            String text = "";
                            String titleIconBase64 = "";
                            int maxLines = 0;
                            for (int i = 0; i < titles.length(); i++) {
                                JSONObject titleObj = titles.getJSONObject(i);
                                String tag = titleObj.getString("tag");
                                if (tag.equals("icon")) {
                                    titleIconBase64 = titleObj.getString("fileBase64");
                                } else if (tag.equals("text")) {
                                    String _text = titleObj.getString("text");
                                    if (_text.indexOf("$") == 0) {
                                        if (_text.lastIndexOf("$") > 0) {
                                            String key = _text.replaceAll("\\$", "");
                                            Logger.log(TAG, "data key=" + key);
                                            if (popUpDataObj.has(key)) {
                                                _text = popUpDataObj.getString(key);
                                            }
                                        }
                                    }

                                    if (titleObj.has("textKey")) {
                                        String key = titleObj.getString("textKey");
                                        if (i18nObj != null && i18nObj.has(key)) {
                                            _text = i18nObj.getString(key);
                                        }
                                    }

                                    if (titleObj.has("style")) {
                                        JSONObject styleObj = titleObj.getJSONObject("style");
                                        List<String> styleList = new ArrayList<>();

                                        if (styleObj.has("textStyle")) {
                                            JSONArray textStyles = styleObj.getJSONArray("textStyle");
                                            for (int j = 0; j < textStyles.length(); j++) {
                                                String textStyle = textStyles.getString(j);
                                                styleList.add(textStyle.toLowerCase());
                                            }
                                        }

                                        if (styleObj.has("maxLines")) {
                                            maxLines = styleObj.getInt("maxLines");
                                        }

                                        if (styleObj.has("color")) {
                                            String color = styleObj.getString("color");
                                            _text = "<font color=\"" + color + "\">" + _text + "</font>";

                                            if (styleList.size() > 0) {
                                                if (styleList.contains("bold")) {
                                                    _text = "<b>" + _text + "</b>";
                                                }

                                                if (styleList.contains("underline")) {
                                                    _text = "<u>" + _text + "</u>";
                                                }

                                                if (styleList.contains("italic")) {
                                                    _text = "<i>" + _text + "</i>";
                                                }
                                            }

                                            _text = "<font color=\"" + color + "\">" + _text + "</font>";
                                        } else {
                                            if (styleList.size() > 0) {
                                                if (styleList.contains("bold")) {
                                                    _text = "<b>" + _text + "</b>";
                                                }

                                                if (styleList.contains("underline")) {
                                                    _text = "<u>" + _text + "</u>";
                                                }

                                                if (styleList.contains("italic")) {
                                                    _text = "<i>" + _text + "</i>";
                                                }
                                            }
                                        }
                                    }

                                    text += _text;
                                }
                            }

                            // Unlike createDialog, an absent icon clears the image, so the
                            // previous pop-up's icon does not remain over the new title.
                            try {
                                if (!titleIconBase64.equals("")) {
                                    Bitmap bm = decodeBase64Bitmap(titleIconBase64);
                                    if (bm != null) {
                                        titleIconView.setImageBitmap(bm);
                                    }
                                } else {
                                    titleIconView.setImageDrawable(null);
                                }

                            } catch (Exception e) {
                                Logger.log(TAG, "titleIconBase64 error=" + e.toString());
                                e.printStackTrace();
                            }

                            Spanned spanned = Html.fromHtml(text);
                            titleView.setText(spanned);
                            // The title limit is only set, never reset, so a limit from an earlier
                            // pop-up stays in force when the new title has no maxLines.
                            if (maxLines > 0) {
                                titleView.setMaxLines(maxLines);
                                titleView.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.log(TAG, "title error=" + e.toString());
                        e.printStackTrace();
                    }

                    try {
                        if (headerObj.has("subTitle")) {
                            JSONArray subtitles = headerObj.getJSONArray("subTitle");
                            String subText = "";
                            int subViewMaxLines = 0;
                            for (int i = 0; i < subtitles.length(); i++) {
                                JSONObject titleObj = subtitles.getJSONObject(i);
                                String tag = titleObj.getString("tag");
                                if (tag.equals("text")) {
                                    String _text = titleObj.getString("text");
                                    Logger.log(TAG, "data key index=" + _text.indexOf("$") + "," + _text.lastIndexOf("$"));

                                    if (_text.indexOf("$") == 0) {
                                        if (_text.lastIndexOf("$") > 0) {
                                            String key = _text.replaceAll("\\$", "");
                                            Logger.log(TAG, "data key=" + key);
                                            if (popUpDataObj.has(key)) {
                                                _text = popUpDataObj.getString(key);
                                            }
                                        }
                                    }

                                    if (titleObj.has("textKey")) {
                                        String key = titleObj.getString("textKey");
                                        if (i18nObj != null && i18nObj.has(key)) {
                                            _text = i18nObj.getString(key);
                                        }
                                    }

                                    if (titleObj.has("style")) {
                                        JSONObject styleObj = titleObj.getJSONObject("style");
                                        List<String> styleList = new ArrayList<>();

                                        if (styleObj.has("textStyle")) {
                                            JSONArray textStyles = styleObj.getJSONArray("textStyle");
                                            for (int j = 0; j < textStyles.length(); j++) {
                                                String textStyle = textStyles.getString(j);
                                                styleList.add(textStyle.toLowerCase());
                                            }
                                        }

                                        if (styleObj.has("maxLines")) {
                                            subViewMaxLines = styleObj.getInt("maxLines");
                                        }

                                        if (styleObj.has("color")) {
                                            String color = styleObj.getString("color");
                                            _text = "<font color=\"" + color + "\">" + _text + "</font>";

                                            if (styleList.size() > 0) {
                                                if (styleList.contains("bold")) {
                                                    _text = "<b>" + _text + "</b>";
                                                }

                                                if (styleList.contains("underline")) {
                                                    _text = "<u>" + _text + "</u>";
                                                }

                                                if (styleList.contains("italic")) {
                                                    _text = "<i>" + _text + "</i>";
                                                }
                                            }

                                            _text = "<font color=\"" + color + "\">" + _text + "</font>";
                                        } else {
                                            if (styleList.size() > 0) {
                                                if (styleList.contains("bold")) {
                                                    _text = "<b>" + _text + "</b>";
                                                }

                                                if (styleList.contains("underline")) {
                                                    _text = "<u>" + _text + "</u>";
                                                }

                                                if (styleList.contains("italic")) {
                                                    _text = "<i>" + _text + "</i>";
                                                }
                                            }
                                        }
                                    }

                                    subText += _text;
                                }
                            }
                            // The subtitle was hidden at the start of updateView, so it shows
                            // again only for new non-empty text; a limit from an earlier pop-up
                            // remains when the new one sets none.
                            if (!subText.equals("")) {
                                Spanned spanned = Html.fromHtml(subText);
                                subTitleView.setVisibility(View.VISIBLE);
                                subTitleView.setText(spanned);
                            }

                            if (subViewMaxLines > 0) {
                                subTitleView.setMaxLines(subViewMaxLines);
                                subTitleView.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.log(TAG, "header error=" + e.toString());
                        e.printStackTrace();
                    }

                    try {
                        // elementView was emptied at the start of updateView, so the views added
                        // here replace the previous pop-up's body completely.
                        JSONArray elements = popUpWindowObj.getJSONArray("elements");
                        String text = "";
                        int maxLines = 0;
                        for (int i = 0; i < elements.length(); i++) {
                            JSONObject elementObj = elements.getJSONObject(i);
                            String tag = elementObj.getString("tag");
                            if (tag.equals("text")) {
                                String _text = elementObj.getString("text");

                                if (_text.indexOf("$") == 0) {
                                    if (_text.lastIndexOf("$") > 0) {
                                        String key = _text.replaceAll("\\$", "");
                                        Logger.log(TAG, "data key=" + key);
                                        if (popUpDataObj.has(key)) {
                                            _text = popUpDataObj.getString(key);
                                        }
                                    }
                                }

                                if (elementObj.has("textKey")) {
                                    String key = elementObj.getString("textKey");
                                    if (i18nObj != null && i18nObj.has(key)) {
                                        _text = i18nObj.getString(key);
                                    }
                                }

                                if (elementObj.has("style")) {
                                    JSONObject styleObj = elementObj.getJSONObject("style");
                                    List<String> styleList = new ArrayList<>();

                                    if (styleObj.has("textStyle")) {
                                        JSONArray textStyles = styleObj.getJSONArray("textStyle");
                                        for (int j = 0; j < textStyles.length(); j++) {
                                            String textStyle = textStyles.getString(j);
                                            styleList.add(textStyle.toLowerCase());
                                        }
                                    }

                                    if (styleObj.has("maxLines")) {
                                        maxLines = styleObj.getInt("maxLines");
                                    }

                                    if (styleObj.has("color")) {
                                        String color = styleObj.getString("color");
                                        _text = "<font color=\"" + color + "\">" + _text + "</font>";

                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                _text = "<b>" + _text + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                _text = "<u>" + _text + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                _text = "<i>" + _text + "</i>";
                                            }
                                        }

                                        _text = "<font color=\"" + color + "\">" + _text + "</font>";
                                    } else {
                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                _text = "<b>" + _text + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                _text = "<u>" + _text + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                _text = "<i>" + _text + "</i>";
                                            }
                                        }
                                    }
                                }

                                text += _text;
                            } else if (tag.equals("time")) {
                                long time = 0;
                                String timeStr = "";
                                try {
                                    if(elementObj.has("value")){
                                        time = elementObj.getLong("value");
                                    }
                                    if(elementObj.has("valueKey")){
                                        String valueKey = elementObj.getString("valueKey");
                                        // Logs the key used for the time lookup, which helps trace
                                        // a time element that came out empty.
                                        Logger.log(TAG, "text valueKey=" + valueKey);
                                        if (popUpDataObj != null && popUpDataObj.has(valueKey)) {
                                            time = popUpDataObj.getLong(valueKey);
                                        }
                                    }

                                    if(time != 0){
                                        timeStr = DateFormatUtils.timeMillisFormat(MyApplication.getInstance(), time);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (elementObj.has("style")) {
                                    JSONObject styleObj = elementObj.getJSONObject("style");
                                    List<String> styleList = new ArrayList<>();

                                    if (styleObj.has("textStyle")) {
                                        JSONArray textStyles = styleObj.getJSONArray("textStyle");
                                        for (int j = 0; j < textStyles.length(); j++) {
                                            String textStyle = textStyles.getString(j);
                                            styleList.add(textStyle.toLowerCase());
                                        }
                                    }

                                    if (styleObj.has("maxLines")) {
                                        maxLines = styleObj.getInt("maxLines");
                                    }

                                    if (styleObj.has("color")) {
                                        String color = styleObj.getString("color");
                                        timeStr = "<font color=\"" + color + "\">" + timeStr + "</font>";

                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                timeStr = "<b>" + timeStr + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                timeStr = "<u>" + timeStr + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                timeStr = "<i>" + timeStr + "</i>";
                                            }
                                        }

                                        timeStr = "<font color=\"" + color + "\">" + timeStr + "</font>";
                                    } else {
                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                timeStr = "<b>" + timeStr + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                timeStr = "<u>" + timeStr + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                timeStr = "<i>" + timeStr + "</i>";
                                            }
                                        }
                                    }
                                }

                                text += timeStr;
                            } else if (tag.equals("br")) {
                                if (elementObj.has("style")) {
                                    elementObj.getString("style").equals("paragraph");
                                }
                            }

                            // a "br" element or the last element puts the collected text into its own view
                            if (i + 1 != elements.length()) {
                                if (tag.equals("br")) {
                                    View layout = LayoutInflater.from(appContext).inflate(R.layout.my_global_message_dialog_element_view, null);
                                    TextView textView = (TextView) layout.findViewById(R.id.tv_text);

                                    Spanned spanned = Html.fromHtml(text);
                                    textView.setText(spanned);

                                    if (maxLines > 0) {
                                        textView.setMaxLines(maxLines);
                                        textView.setEllipsize(TextUtils.TruncateAt.END);
                                        maxLines = 0;
                                    }

                                    if (elementObj.has("style") && elementObj.getString("style").equals("paragraph") && i < elements.length() - 1) {
                                        int bottomPadding = appContext.getResources().getDimensionPixelSize(R.dimen.item_bottom_padding);
                                        layout.setPadding(0, 0, 0, bottomPadding);
                                    }
                                    elementView.addView(layout);
                                    text = "";
                                }
                            } else {
                                View layout = LayoutInflater.from(appContext).inflate(R.layout.my_global_message_dialog_element_view, null);
                                TextView textView = (TextView) layout.findViewById(R.id.tv_text);

                                Spanned spanned = Html.fromHtml(text);
                                textView.setText(spanned);

                                if (maxLines > 0) {
                                    textView.setMaxLines(maxLines);
                                    textView.setEllipsize(TextUtils.TruncateAt.END);
                                    maxLines = 0;
                                }
                                elementView.addView(layout);
                                text = "";
                            }
                        }
                    } catch (JSONException e) {
                        Logger.log(TAG, "elements error=" + e.toString());
                        e.printStackTrace();
                    }

                    try {
                        // footerView was emptied at the start, so only this pop-up's buttons
                        // remain, each with a listener that captures this call's message and
                        // openMessageId.
                        JSONArray footer = popUpWindowObj.getJSONArray("footer");

                        for (int i = 0; i < footer.length(); i++) {
                            JSONObject objBtn = footer.getJSONObject(i);
                            String tag = objBtn.getString("tag");
                            if (tag.equals("button")) {
                                String clickAction = "";
                                if (objBtn.has("clickAction")) {
                                    clickAction = objBtn.getString("clickAction");
                                }

                                String _text = "";
                                if (objBtn.has("text")) {
                                    _text = objBtn.getString("text");
                                    if (_text.indexOf("$") == 0) {
                                        if (_text.lastIndexOf("$") > 0) {
                                            String key = _text.replaceAll("\\$", "");
                                            Logger.log(TAG, "data key=" + key);
                                            if (popUpDataObj.has(key)) {
                                                _text = popUpDataObj.getString(key);
                                            }
                                        }
                                    }
                                }

                                if (objBtn.has("textKey")) {
                                    String key = objBtn.getString("textKey");
                                    if (i18nObj != null && i18nObj.has(key)) {
                                        _text = i18nObj.getString(key);
                                    }
                                }

                                View layout = LayoutInflater.from(appContext).inflate(R.layout.my_global_message_dialog_btn_view, null);
                                View leftSplitView = layout.findViewById(R.id.left_split_view);
                                Button btn = (Button) layout.findViewById(R.id.footer_btn);

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.weight = 1;
                                layout.setLayoutParams(params);

                                if (i == 0) {
                                    leftSplitView.setVisibility(View.GONE);
                                } else {
                                    leftSplitView.setVisibility(View.VISIBLE);
                                }

                                if (objBtn.has("style")) {
                                    JSONObject styleObj = objBtn.getJSONObject("style");
                                    List<String> styleList = new ArrayList<>();

                                    if (styleObj.has("textStyle")) {
                                        JSONArray textStyles = styleObj.getJSONArray("textStyle");
                                        for (int j = 0; j < textStyles.length(); j++) {
                                            String textStyle = textStyles.getString(j);
                                            styleList.add(textStyle.toLowerCase());
                                        }
                                    }

                                    if (styleObj.has("color")) {
                                        String color = styleObj.getString("color");
                                        _text = "<font color=\"" + color + "\">" + _text + "</font>";

                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                _text = "<b>" + _text + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                _text = "<u>" + _text + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                _text = "<i>" + _text + "</i>";
                                            }
                                        }

                                        _text = "<font color=\"" + color + "\">" + _text + "</font>";
                                    } else {
                                        if (styleList.size() > 0) {
                                            if (styleList.contains("bold")) {
                                                _text = "<b>" + _text + "</b>";
                                            }

                                            if (styleList.contains("underline")) {
                                                _text = "<u>" + _text + "</u>";
                                            }

                                            if (styleList.contains("italic")) {
                                                _text = "<i>" + _text + "</i>";
                                            }
                                        }
                                    }

                                    Spanned spanned = Html.fromHtml(_text);
                                    btn.setText(spanned);
                                } else {
                                    btn.setText(_text);
                                }

                                String finalClickAction = clickAction;
                                Logger.log(TAG, "clickAction=" + clickAction);

                                footerView.addView(layout);
                                // Same click flow as in createDialog; the message removed is this
                                // updateView call's message, so each redraw moves the queue
                                // forward by one entry.
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Logger.log(TAG, "setOnClickListener clickAction=" + finalClickAction);
                                        if (!finalClickAction.equals("")) {
                                            Intent intent = new Intent();
                                            intent.setClass(Builder.appContext, MyGlobalWebView.class);
                                            intent.putExtra("url", finalClickAction + "&userId=" + Constants.shortNum + "&source=" + (int) Constants.clientType + "&token=" + Constants.online_token + "&openMessageId=" + openMessageId);
                                            intent.putExtra("title", "");
                                            appContext.startActivity(intent);
                                        }

                                        com.zallania.jalsatec.service.MessageSoundPlayer.stopSound();
                                        try {
                                            BackgroundViewModel.popUpList.remove(message);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (BackgroundViewModel.popUpList.size() == 0) {
                                            dialog.dismiss();
                                            try {
                                                positiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            // Takes the newest remaining entry and passes its two
                                            // halves in the same order this method received its
                                            // own arguments.
                                            StringPair newMessage = BackgroundViewModel.popUpList.get(BackgroundViewModel.popUpList.size() - 1);
                                            String msg = newMessage.getFirst();
                                            String popUpData = newMessage.getSecond();
                                            updateView(msg, popUpData, newMessage);
                                        }

                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        Logger.log(TAG, "footer error=" + e.toString());
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Logger.log(TAG, "updateView error=" + e.toString());
                e.printStackTrace();
            }
        }
    }
}
