/*
 * Shows a conversation's chat messages in a list, using one of three layouts per message: an
 * event-start card (released or ongoing, decided by asking EventDao), an event-release notice, or
 * a fallback for any other message type. getItemViewType and getView make the same type decision,
 * so a recycled row always matches the layout it is reused for. Row text comes from parsing the
 * message's JSON: missing keys become empty text, and parse errors are logged and swallowed. The
 * three tag_width fields are shared by every event-start row, so the information, location and
 * time labels in all of them are padded to one common width. Tapping the details link opens the
 * event's page in MyGlobalWebView, with language and session parameters appended.
 */
package com.zallania.jalsatec.conversation.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.EventDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.conversation.ConversationMessageType;
import com.zallania.jalsatec.entity.ChatMessage;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.webview.MyGlobalWebView;
import com.zallania.support.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.zallania.logging.AppLogger;

import org.json.JSONObject;

/**
 * Adapter over a list of ChatMessage whose rows are built entirely in getView; it keeps no per-row
 * holder objects, so each bind looks its views up again through ViewUtils.findView.
 */
public class ConversationMessageListAdapter extends BaseAdapter {
    final String tag = "ConversationMessageListAdapter";
    /**
     * Kept by reference rather than copied, so changes the caller makes to this list show up once
     * the list view is told the data changed.
     */
    List<ChatMessage> messages;
    Context context;
    /**
     * Widest label widths seen so far for the information, location and time tags, shared across
     * every event-start row and both start layouts. A value of 0 means not yet measured and is
     * never applied as a width.
     */
    int tag_width1 = 0;
    int tag_width2 = 0;
    int tag_width3 = 0;

    public ConversationMessageListAdapter(Context context, List<ChatMessage> msgs) {
        messages = msgs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must agree with the branch getView takes for the same position, because the list only passes
     * back a convertView inflated for the same type: 0 is a released start event, 1 an ongoing
     * start event, 2 a release notice and 3 anything else. The release state is read from EventDao
     * here and read again in getView, so both reads need to return the same answer.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage msg = messages.get(position);
        if (ConversationMessageType.START_EVENT.getValue().equals(msg.getMessageType())) {
            boolean isReleased = new EventDao()
                    .isReleased(msg.getGroupId(), msg.getEventId());
            if (isReleased) {
                return 0;
            } else {
                return 1;
            }
        } else if (ConversationMessageType.RELEASE_EVENT.getValue().equals(msg.getMessageType())) {
            return 2;
        }
        return 3;
    }

    /**
     * Has to equal the number of distinct values getItemViewType can return, which is the four
     * listed above.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ChatMessage msg = messages.get(position);
        AppLogger.log(tag, "eventId=" + msg.getEventId() + " position=" + position + " getMessageCompleteJSON=" + msg.getMessageJson());
        // Event-start messages pick the released or ongoing layout from the stored event state;
        // the label-width handling differs between the two and between fresh and recycled rows.
        if (ConversationMessageType.START_EVENT.getValue().equals(msg.getMessageType())) {
            boolean isReleased = new EventDao()
                    .isReleased(msg.getGroupId(), msg.getEventId());
            if (isReleased) {
                // A freshly inflated row has not been laid out yet, so every label reports width
                // 0. The widths are read in one-shot global layout listeners instead, each of
                // which removes itself after its first call.
                if (itemView == null) {
                    itemView = View.inflate(context, R.layout.conversation_event_start_released_item, null);
                    TextView tv_event_information_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_information_tag);
                    TextView tv_event_location_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_location_tag);
                    TextView tv_event_time_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_time_tag);
                    // Align all three tag labels to the widest one once each has been laid out
                    tv_event_information_tag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Records this label's laid-out width. If it is at least the other two
                            // cached widths, it is copied onto the other two labels so all three
                            // line up.
                            tag_width1 = tv_event_information_tag.getWidth();
                            if (tag_width1 >= tag_width2 && tag_width1 >= tag_width3) {
                                tv_event_location_tag.setWidth(tag_width1);
                                tv_event_time_tag.setWidth(tag_width1);
                            }

                            AppLogger.log(tag, "Width:" + tag_width1);
                            tv_event_information_tag.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    tv_event_location_tag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            tag_width2 = tv_event_location_tag.getWidth();
                            if (tag_width2 >= tag_width1 && tag_width2 >= tag_width3) {
                                tv_event_information_tag.setWidth(tag_width2);
                                tv_event_time_tag.setWidth(tag_width2);
                            }
                            AppLogger.log(tag, "Width:" + tag_width2);
                            tv_event_location_tag.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    tv_event_time_tag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            tag_width3 = tv_event_time_tag.getWidth();
                            if (tag_width3 >= tag_width2 && tag_width3 >= tag_width1) {
                                tv_event_location_tag.setWidth(tag_width3);
                                tv_event_information_tag.setWidth(tag_width3);
                            }
                            AppLogger.log(tag, "Width:" + tag_width3);
                            tv_event_time_tag.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                } else {
                    TextView tv_event_information_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_information_tag);
                    TextView tv_event_location_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_location_tag);
                    TextView tv_event_time_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_time_tag);
                    // A recycled row has already been laid out, so its current widths can be read
                    // directly. Example: 80, 120 and 100 make only the second check pass, and the
                    // information and time labels are set to 120. With equal maxima, more than one
                    // check passes, but each sets the same width.
                    tag_width1 = tv_event_information_tag.getWidth();
                    tag_width2 = tv_event_location_tag.getWidth();
                    tag_width3 = tv_event_time_tag.getWidth();
                    if (tag_width1 != 0 && tag_width1 >= tag_width2 && tag_width1 >= tag_width3) {
                        tv_event_location_tag.setWidth(tag_width1);
                        tv_event_time_tag.setWidth(tag_width1);
                    }
                    if (tag_width2 != 0 && tag_width2 >= tag_width1 && tag_width2 >= tag_width3) {
                        tv_event_information_tag.setWidth(tag_width2);
                        tv_event_time_tag.setWidth(tag_width2);
                    }
                    if (tag_width3 != 0 && tag_width3 >= tag_width2 && tag_width3 >= tag_width1) {
                        tv_event_location_tag.setWidth(tag_width3);
                        tv_event_information_tag.setWidth(tag_width3);
                    }
                }
            } else {
                if (itemView == null) {
                    // Unlike the released layout, a new ongoing row first gets any widths already
                    // cached from earlier rows. The listeners below then refine them once this row
                    // is measured.
                    itemView = View.inflate(context, R.layout.conversation_event_start_ongoing_item, null);
                    TextView tv_event_information_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_information_tag);
                    TextView tv_event_location_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_location_tag);
                    TextView tv_event_time_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_time_tag);

                    AppLogger.log(tag, "test1 tag_width1=" + tag_width1 + "tag_width2=" + tag_width2 + "tag_width3=" + tag_width3);
                    if (tag_width1 != 0 && tag_width1 >= tag_width2 && tag_width1 >= tag_width3) {
                        tv_event_location_tag.setWidth(tag_width1);
                        tv_event_time_tag.setWidth(tag_width1);
                    }
                    if (tag_width2 != 0 && tag_width2 >= tag_width1 && tag_width2 >= tag_width3) {
                        tv_event_information_tag.setWidth(tag_width2);
                        tv_event_time_tag.setWidth(tag_width2);
                    }
                    if (tag_width3 != 0 && tag_width3 >= tag_width2 && tag_width3 >= tag_width1) {
                        tv_event_location_tag.setWidth(tag_width3);
                        tv_event_information_tag.setWidth(tag_width3);
                    }

                    tv_event_information_tag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            tag_width1 = tv_event_information_tag.getWidth();
                            if (tag_width1 >= tag_width2 && tag_width1 >= tag_width3) {
                                tv_event_location_tag.setWidth(tag_width1);
                                tv_event_time_tag.setWidth(tag_width1);
                            }

                            AppLogger.log(tag, "Width:" + tag_width1);
                            tv_event_information_tag.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    tv_event_location_tag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            tag_width2 = tv_event_location_tag.getWidth();
                            if (tag_width2 >= tag_width1 && tag_width2 >= tag_width3) {
                                tv_event_information_tag.setWidth(tag_width2);
                                tv_event_time_tag.setWidth(tag_width2);
                            }
                            AppLogger.log(tag, "Width:" + tag_width2);
                            tv_event_location_tag.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    tv_event_time_tag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            tag_width3 = tv_event_time_tag.getWidth();
                            if (tag_width3 >= tag_width2 && tag_width3 >= tag_width1) {
                                tv_event_location_tag.setWidth(tag_width3);
                                tv_event_information_tag.setWidth(tag_width3);
                            }
                            AppLogger.log(tag, "Width:" + tag_width3);
                            tv_event_time_tag.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                } else {
                    TextView tv_event_information_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_information_tag);
                    TextView tv_event_location_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_location_tag);
                    TextView tv_event_time_tag = (TextView) ViewUtils.findView(itemView, R.id.tv_event_time_tag);
                    // Only empty cache slots are filled from this recycled row. Once a width has
                    // been measured, it keeps being reused for later ongoing rows rather than read
                    // again.
                    if (tag_width1 == 0) {
                        tag_width1 = tv_event_information_tag.getWidth();
                    }
                    if (tag_width2 == 0) {
                        tag_width2 = tv_event_location_tag.getWidth();
                    }
                    if (tag_width3 == 0) {
                        tag_width3 = tv_event_time_tag.getWidth();
                    }
                    AppLogger.log(tag, "test2 tag_width1=" + tag_width1 + "tag_width2=" + tag_width2 + "tag_width3=" + tag_width3);
                    if (tag_width1 != 0 && tag_width1 >= tag_width2 && tag_width1 >= tag_width3) {
                        tv_event_location_tag.setWidth(tag_width1);
                        tv_event_time_tag.setWidth(tag_width1);
                    }
                    if (tag_width2 != 0 && tag_width2 >= tag_width1 && tag_width2 >= tag_width3) {
                        tv_event_information_tag.setWidth(tag_width2);
                        tv_event_time_tag.setWidth(tag_width2);
                    }
                    if (tag_width3 != 0 && tag_width3 >= tag_width2 && tag_width3 >= tag_width1) {
                        tv_event_location_tag.setWidth(tag_width3);
                        tv_event_information_tag.setWidth(tag_width3);
                    }
                }
            }
            // Every field is blanked and the click listener cleared before parsing. Otherwise a
            // recycled row would keep the previous message's text, or open the previous event's
            // link, when this JSON lacks a key or fails to parse.
            TextView tv_sender_name = (TextView) ViewUtils.findView(itemView, R.id.tv_sender_name);
            TextView tv_event_name = (TextView) ViewUtils.findView(itemView, R.id.tv_event_name);
            tv_event_name.setText("");
            TextView tv_event_title = (TextView) ViewUtils.findView(itemView, R.id.tv_event_title);
            tv_event_title.setText("");
            TextView tv_event_information = (TextView) ViewUtils.findView(itemView, R.id.tv_event_information);
            tv_event_information.setText("");
            TextView tv_event_location = (TextView) ViewUtils.findView(itemView, R.id.tv_event_location);
            tv_event_location.setText("");
            TextView tv_event_time = (TextView) ViewUtils.findView(itemView, R.id.tv_event_time);
            tv_event_time.setText("");
            TextView tv_view_details = (TextView) ViewUtils.findView(itemView, R.id.tv_view_details);
            tv_view_details.setOnClickListener(null);
            try {
                // Expected shape: a top-level message_sender_name plus
                // message_content.event_details, holding uuid, name, title, summary,
                // location.address, start_time and details.url. Absent keys fall back to "" or 0.
                JSONObject contactUserObject = new JSONObject(msg.getMessageJson());
                String message_sender_name = contactUserObject.has("message_sender_name") ? contactUserObject.getString("message_sender_name") : "";
                tv_sender_name.setText(message_sender_name);
                if (contactUserObject.has("message_content")) {
                    JSONObject message_content = contactUserObject.getJSONObject("message_content");
                    if (message_content.has("event_details")) {
                        JSONObject event_details = message_content.getJSONObject("event_details");
                        final String event_uuid = event_details.has("uuid") ? event_details.getString("uuid") : "";
                        final String event_name = event_details.has("name") ? event_details.getString("name") : "";
                        tv_event_name.setText(event_name);
                        final String event_name2 = event_details.has("title") ? event_details.getString("title") : "";
                        tv_event_title.setText(event_name2);
                        final String event_information = event_details.has("summary") ? event_details.getString("summary") : "";
                        tv_event_information.setText(event_information);
                        String event_location = "";
                        if (event_details.has("location")) {
                            JSONObject location = event_details.getJSONObject("location");
                            event_location = location.has("address") ? location.getString("address") : "";
                        }
                        tv_event_location.setText(event_location);
                        // start_time is used as epoch milliseconds. When it is missing, 0 is
                        // formatted, which shows the epoch start in the app locale rather than
                        // leaving the field blank.
                        long event_time = event_details.has("start_time") ? event_details.getLong("start_time") : 0;
                        Date dateTime = new Date(event_time);
                        // The pattern joins two string resources with a space and is formatted in
                        // the app's chosen locale, so the date order and month names follow the
                        // app language.
                        SimpleDateFormat format2 = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                        String timeStr = format2.format(dateTime);
                        tv_event_time.setText(timeStr);
                        // If details is present but has no url, getString throws. The outer catch
                        // then handles it, leaving the click listener null and keeping whatever
                        // fields were already filled.
                        JSONObject event_details_obj = event_details.has("details") ? event_details.getJSONObject("details") : null;
                        final String detailsurl = event_details_obj != null ? event_details_obj.getString("url") : "";
                        tv_view_details.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With no details URL the tap does nothing, so a row without
                                // details never starts the web view.
                                if (detailsurl.isEmpty()) {
                                    return;
                                }
                                Intent intent = new Intent(context, MyGlobalWebView.class);
                                SharedPreferences preferences = MyApplication
                                        .getInstance().getSharedPreferences(
                                                "language", Context.MODE_PRIVATE);
                                // The chosen language is stored under "name" in the "language"
                                // preferences. An empty value falls back to the system language in
                                // Constants, and any unrecognised non-empty value falls back to
                                // English.
                                String app_language = preferences.getString("name", "");
                                String language_code = "";
                                Locale loc = null;
                                try {
                                    if (app_language.equals(Constants.languageArrays[0])
                                            || app_language.equals(Constants.languageArrays[7])) {
                                        // English
                                        loc = Locale.US;
                                    } else if (app_language.equals(Constants.languageArrays[1])) {
                                        // English UK
                                        loc = Locale.UK;
                                    } else if (app_language.equals(Constants.languageArrays[2])) {
                                        // Spanish
                                        loc = new Locale("es");
                                    } else if (app_language.equals(Constants.languageArrays[3])) {
                                        // French
                                        loc = new Locale("fr");
                                    } else if (app_language.equals(Constants.languageArrays[4])) {
                                        // Chinese
                                        loc = new Locale("zh");
                                    } else if (app_language.equals(Constants.languageArrays[5])) {
                                        // Japanese
                                        loc = new Locale("ja");
                                    } else if (app_language.equals(Constants.languageArrays[6])) {
                                        // Portuguese
                                        loc = new Locale("pt");
                                    } else {
                                        if (app_language.equals("")) {
                                            loc = new Locale(Constants.myLocalSystemLanguage);
                                        } else {
                                            loc = Locale.ENGLISH;
                                        }
                                    }
                                    if (loc != null) {
                                        // Only the bare language code is sent, so Locale.US and
                                        // Locale.UK both give "en".
                                        language_code = loc.getLanguage();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The parameters are appended starting with "&", so detailsurl is
                                // expected to already carry a query string. The client type is
                                // cast to int before being concatenated.
                                intent.putExtra("url",
                                        detailsurl + "&event_uuid=" + event_uuid + "&language_code=" + language_code
                                                + "&user_id="
                                                + Constants.shortNum + "&resource_id=" + (int) Constants.clientType
                                                + "&token=" + Constants.online_token);
                                // The web view title is the event's name field, not its title
                                // field.
                                intent.putExtra("title", event_name);
                                context.startActivity(intent);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                AppLogger.log(tag, "error0=" + e.toString());
                e.printStackTrace();
            }
            // Message time is the message's own timestamp in epoch milliseconds, using the
            // date_format3 pattern rather than the date_format4 pattern used for the event start
            // time.
            TextView tv_msg_time = (TextView) ViewUtils.findView(itemView, R.id.tv_msg_time);
            Date dateTime = new Date(msg.getMessageTime());
            SimpleDateFormat format1 = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
            String timeStr = format1.format(dateTime);
            tv_msg_time.setText(timeStr);
            tv_msg_time.setTextColor(context.getResources().getColor(R.color.chat_item_time_text_color));
        } else if (ConversationMessageType.RELEASE_EVENT.getValue().equals(msg.getMessageType())) {
            // Release notices use a single layout with no label alignment, so a recycled row only
            // needs its text rebound.
            if (itemView == null) {
                itemView = View.inflate(context, R.layout.conversation_event_release_message_item, null);
            }
            TextView tv_sender_name = (TextView) ViewUtils.findView(itemView, R.id.tv_sender_name);
            TextView tv_event_title = (TextView) ViewUtils.findView(itemView, R.id.tv_event_title);
            TextView tv_release_information = (TextView) ViewUtils.findView(itemView, R.id.tv_release_information);
            try {
                JSONObject contactUserObject = new JSONObject(msg.getMessageJson());
                String message_sender_name = contactUserObject.has("message_sender_name") ? contactUserObject.getString("message_sender_name") : "";
                tv_sender_name.setText(message_sender_name);
                if (contactUserObject.has("message_content")) {
                    JSONObject message_content = contactUserObject.getJSONObject("message_content");
                    if (message_content.has("event_details")) {
                        JSONObject event_details = message_content.getJSONObject("event_details");
                        // Only the title and summary are shown on this layout; the name is read
                        // but not displayed.
                        String event_name = event_details.has("name") ? event_details.getString("name") : "";
                        String event_name2 = event_details.has("title") ? event_details.getString("title") : "";
                        tv_event_title.setText(event_name2);
                        String event_release_content = event_details.has("summary") ? event_details.getString("summary") : "";
                        tv_release_information.setText(event_release_content);
                    }
                }
            } catch (Exception e) {
                AppLogger.log(tag, "error1=" + e.toString());
                e.printStackTrace();
            }
            TextView tv_msg_time = (TextView) ViewUtils.findView(itemView, R.id.tv_msg_time);
            Date dateTime = new Date(msg.getMessageTime());
            SimpleDateFormat format1 = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
            String timeStr = format1.format(dateTime);
            tv_msg_time.setText(timeStr);
            tv_msg_time.setTextColor(context.getResources().getColor(R.color.chat_item_time_text_color));
        } else {
            // Fallback for every message type that is neither event start nor release. The sender
            // and tip text are cleared first so a failed parse leaves this row blank rather than
            // showing a previous message's text.
            if (itemView == null) {
                itemView = View.inflate(context, R.layout.conversation_unknown_message_item, null);
            }
            TextView tv_sender_name = (TextView) ViewUtils.findView(itemView, R.id.tv_sender_name);
            tv_sender_name.setText("");
            TextView tv_unknown_message_text = (TextView) ViewUtils.findView(itemView, R.id.tv_unknown_message_text);
            tv_unknown_message_text.setText("");
            try {
                JSONObject contactUserObject = new JSONObject(msg.getMessageJson());
                String message_sender_name = contactUserObject.has("message_sender_name") ? contactUserObject.getString("message_sender_name") : "";
                tv_sender_name.setText(message_sender_name);
                if (contactUserObject.has("message_content")) {
                    JSONObject message_content = contactUserObject.getJSONObject("message_content");
                    // The text shown comes from message_content.unknown_message_tips in the
                    // payload rather than from app resources.
                    String unknown_message_tips = message_content.has("unknown_message_tips") ? message_content.getString("unknown_message_tips") : "";
                    tv_unknown_message_text.setText(unknown_message_tips);
                }
            } catch (Exception e) {
                AppLogger.log(tag, "error2=" + e.toString());
                e.printStackTrace();
            }
            TextView tv_msg_time = (TextView) ViewUtils.findView(itemView, R.id.tv_msg_time);
            Date dateTime = new Date(msg.getMessageTime());
            SimpleDateFormat format1 = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
            String timeStr = format1.format(dateTime);
            tv_msg_time.setText(timeStr);
            tv_msg_time.setTextColor(context.getResources().getColor(R.color.chat_item_time_text_color));
        }
        // Returns either the recycled convertView or the newly inflated one; in both cases it has
        // been bound to this position's message.
        return itemView;
    }
}
