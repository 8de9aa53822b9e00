/*
 * Builds the rows of a checklist list view, one per Article, and picks a layout from the article's
 * summary string: checkbox, header, textbox, multi-dropdown or dropdown. Saved answers are
 * DeviceInfo records that DisasterOperatedDao loads once into entityMap, keyed by the article
 * title followed by its position. A tap, a keystroke or a confirmed comment dialog edits the
 * record and copies the change onto an Article, either the adapter's own or the entry at the same
 * position in DisasterDetailsActivity.articles. It then writes the record back through
 * updateOrAddOperatedItem and calls OnDataChangedListener. Most paths also call
 * notifyDataSetChanged, so getView rebuilds the rows from the updated record.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisasterDetailsActivity;
import com.zallania.android.mobile_emergency.app.db.DisasterOperatedDao;
import com.zallania.android.mobile_emergency.app.entity.Article;
import com.zallania.android.mobile_emergency.app.entity.OptionItem;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyEditDialog.Builder;
import com.zallania.jalsatec.entity.DeviceInfo;
import com.zallania.jalsatec.utils.AppLanguageUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger;

import org.json.JSONArray;

/**
 * ListView adapter that builds every row fresh on each getView call. The rows hold no state of
 * their own, so what is shown is read back each time from entityMap and the articles.
 */
public class DisastrDetailsAdapter extends BaseAdapter {

    Context                      context;
    /**
     * The adapter's own list, indexed by the same position that getView and every click handler
     * receive.
     */
    List<Article>                items;
    OnDataChangedListener        listener;
    /**
     * Created in the constructor and used for the initial load and for every write of a changed
     * record.
     */
    DisasterOperatedDao          dbHelper;
    /**
     * Static, so it is shared by all instances, and each new adapter resets it to -1.
     */
    public static int                   lastSelected      = -1;
    /**
     * Maps keys built as title plus position to records. For example, title "Roof" at position 2
     * gives the key "Roof2". The constructor replaces this map with the one loaded from the DAO.
     */
    Map<String, DeviceInfo>      entityMap         = new HashMap<>();
    /**
     * reportId, pageId and userId go to the initial load and to every write. reportId also fills
     * the Ip field of each record made in getView.
     */
    String                       reportId          = "";
    String                       pageId            = "";
    String                       userId            = "";

    /**
     * The items list must not be null, because addAll would throw.
     */
    public DisastrDetailsAdapter(Context context, List<Article> items, OnDataChangedListener listener,
            String reportId, String pageId, String userId) {
        lastSelected = -1;
        // Copying into a new ArrayList keeps later adds or removals on the caller's list from
        // changing getCount. The Article objects themselves are the same references.
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.context = context;
        this.listener = listener;
        this.reportId = reportId;
        this.userId = userId;
        this.pageId = pageId;
        dbHelper = new DisasterOperatedDao();
        // Records are loaded only here. After this point changes live in this map and are written
        // one record at a time as the user acts.
        entityMap = dbHelper.queryOperatedMap(reportId, pageId, userId);
    }

    /**
     * Tells whether an article has an answer, judged only from its summary type. A checkbox is
     * answered when its order is 1, and a textbox when its author text is non-blank. A dropdown of
     * either kind is answered when any entry's selected flag is set. The comment dialogs use this
     * to decide whether an empty comment also removes the item's time.
     */
    public boolean isAnswered(Article a) {
        // The summary must be non-null, because every branch calls equals on it.
        if (a.getSummary().equals("checkbox")) {
            if (a.getOrder() == 1) {
                return true;
            }
        } else if (a.getSummary().equals("header")) {

        } else if (a.getSummary().equals("textbox")) {
            if (a.getAuthor() != null && !a.getAuthor().trim().equals("")) {
                return true;
            }
        } else if (a.getSummary().equals("multi-dropdown")) {
            // A null entries list counts as unanswered here, although getView expects a non-null
            // list for these types.
            List<OptionItem> options = a.getEntries();
            if (options != null) {
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).isSelected()) {
                        return true;
                    }
                }
            }
        } else if (a.getSummary().equals("dropdown")) {
            List<OptionItem> options = a.getEntries();
            if (options != null) {
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).isSelected()) {
                        return true;
                    }
                }
            }
        }
        // Headers and unknown summary strings fall through to false, so a header never counts as
        // answered.
        return false;
    }

    /**
     * Set to false at the start of every getView call.
     */
    boolean dirty;

    /**
     * Called after each change to an answer or comment so the host screen can react, for example
     * by recounting answered items.
     */
    public interface OnDataChangedListener {
        public void onDataChanged();
    }

    /**
     * Turns an HTML title into text whose links can be tapped. It keeps the anchors written in the
     * HTML and also adds links for plain web addresses and phone numbers that Linkify finds.
     */
    public Spannable buildLinkedText(String content) {

        Spanned spanned = Html.fromHtml(content);
        // The anchors are collected from the parsed text before Linkify runs, because the loop
        // below needs them.
        URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);

        // Copies the parsed text and its spans into a mutable Spannable that Linkify can change.
        SpannableString spannableString = new SpannableString(spanned);

        // With a non-zero mask, Linkify first removes existing URLSpans from the text. Without the
        // loop below, the HTML anchors would be lost.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

        // Puts each HTML anchor back on its original range, read from the unmodified parsed text,
        // with flags 0.
        for (URLSpan url : urls) {
            int end = spanned.getSpanEnd(url);
            spannableString.setSpan(url, spanned.getSpanStart(url), end, 0);
        }

        return spannableString;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. The constructor always sets a list, so in practice this
        // returns its size.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound by position inside getView, so no Article is handed out here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout ll_item = new LinearLayout(context);
        ll_item.setOrientation(LinearLayout.VERTICAL);
        ll_item.setGravity(Gravity.CENTER_VERTICAL);
        ll_item.setPadding(10, 5, 5, 5);
        dirty = false;
        // Checkbox rows show a tick icon, a comment icon and a time label. The tick state lives in
        // the record's Brand field and the comment in its Name field.
        if (items.get(position).getSummary().equals("checkbox")) {
            View v = LayoutInflater.from(context).inflate(R.layout.check_list_check_item, null);
            LinearLayout ll_parent = (LinearLayout)v.findViewById(R.id.parent_lay);
            final LinearLayout itemTextLay = (LinearLayout)v.findViewById(R.id.child_lay);
            final TextView tvTitle = (TextView)v.findViewById(R.id.tv_text_title);
            final ImageView ivComment = (ImageView)v.findViewById(R.id.iv_comment);
            final ImageView ivChcek = (ImageView)v.findViewById(R.id.iv_check);
            final TextView tvTime = (TextView)v.findViewById(R.id.tv_time);
            // The time stays hidden unless the checks further down decide to show it.
            tvTime.setVisibility(View.GONE);

            ivComment.setVisibility(View.VISIBLE);

            // Empties parent_lay, and with it the view tree child_lay sits in, so child_lay can be
            // added to ll_item. Android refuses to add a view that still has a parent.
            ll_parent.removeAllViews();
            ll_item.addView(itemTextLay);

            tvTitle.setText(buildLinkedText(items.get(position).getTitle()));
            // Without LinkLifeMovementMethod the spans from buildLinkedText would be drawn but
            // would not react to taps.
            tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
            tvTitle.setVisibility(View.VISIBLE);

            // Makes sure a record exists for this row before any handler needs it. A new record
            // gets Ip set to reportId and Os set to the map key, but nothing writes it to the
            // database until the user acts.
            if (entityMap.get(items.get(position).getTitle() + position) == null) {
                DeviceInfo mDeviceInfo = new DeviceInfo();
                mDeviceInfo.setIp(reportId);
                mDeviceInfo.setOs(items.get(position).getTitle() + position);

                entityMap.put(items.get(position).getTitle() + position, mDeviceInfo);
            }

            final DeviceInfo mDeviceInfo = entityMap.get(items.get(position).getTitle() + position);

            // Opens the comment editor. Confirming it stores the text as the article's label and
            // the record's Name, then decides whether the item's timestamp is set, kept or
            // cleared.
            ivComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Article mArticle = items.get(position);
                    Builder builder = new Builder(context);
                    builder.setTitle(R.string.emergency_str53);
                    builder.setHasHint(true);
                    builder.setHint(context.getString(R.string.comment_dialog_str1));
                    // The dialog opens with the current comment, so editing replaces rather than
                    // appends.
                    if (mDeviceInfo != null) {
                        builder.setCurrentText(mDeviceInfo.getName());
                    } else {
                        builder.setCurrentText("");
                    }
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The confirmed text is read from MyEditDialog's static currentText
                            // field, not from the dialog argument.
                            mArticle.setLabel(MyEditDialog.currentText);

                            String unSetData = "";
                            if (mDeviceInfo != null) {
                                // setName runs before the read below, so unSetData holds the new
                                // comment, not the previous one.
                                mDeviceInfo.setName(MyEditDialog.currentText);
                                unSetData = mDeviceInfo.getName();
                            }
                            // An empty comment on an unanswered item removes its note and time.
                            // For example, on an article whose order is 0, confirming "" empties
                            // the note and sets the time to 0.
                            if (MyEditDialog.currentText.equals("") && !isAnswered(mArticle)) {
                                mArticle.setNote("");
                                if (mDeviceInfo != null) {
                                    mDeviceInfo.setUpdateTime(0);
                                }
                            } else {
                                // Reached only when the text is non-empty or the item is answered.
                                // While a record exists, this test holds only for an empty comment
                                // on an answered item, which keeps its existing time. A comment of
                                // spaces such as "  " is not equal to "", so it gets a fresh
                                // timestamp.
                                if (unSetData.equals("") && (MyEditDialog.currentText.trim().equals(""))) {

                                } else {
                                    Date date = new Date();
                                    DateFormat mLongDateFormat = new SimpleDateFormat(
                                            "yyyy/MM/dd HH:mm:ss", AppLanguageUtils.getMyLocal());
                                    // Notes always use the fixed yyyy/MM/dd HH:mm:ss pattern in
                                    // the app's locale, unlike the resource-based pattern used for
                                    // the time label.
                                    mArticle.setNote(mLongDateFormat.format(date));
                                    if (mDeviceInfo != null) {
                                        mDeviceInfo.setUpdateTime(date.getTime());
                                    }
                                }
                            }

                            // The record is changed in memory before it is written. The rebuild
                            // then redraws the comment icon and time from it.
                            dbHelper.updateOrAddOperatedItem(reportId, pageId, userId, mDeviceInfo);
                            notifyDataSetChanged();
                            listener.onDataChanged();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            if (mDeviceInfo != null) {

                String unSetData = mDeviceInfo.getName();
                if (unSetData != null && !unSetData.trim().equals("")) {
                    // A filled icon marks a non-blank comment, and the plain icon marks no
                    // comment.
                    ivComment.setImageResource(R.mipmap.comment_icon2);
                } else {
                    ivComment.setImageResource(R.mipmap.comment_icon1);
                }

                JSONArray adjson = null;
                boolean isChecked = false;
                try {
                    // Brand holds a JSON array when the item is ticked. Any parse failure leaves
                    // the row unticked, including the empty string stored on untick, which
                    // org.json rejects.
                    adjson = new JSONArray(mDeviceInfo.getBrand());
                    if (adjson.length() > 0 && adjson.get(0).toString() != null) {
                        isChecked = true;
                    }
                } catch (Exception e) {
                }

                if (isChecked) {
                    ivChcek.setImageResource(R.mipmap.iv_checked);
                } else {
                    ivChcek.setImageResource(R.mipmap.iv_no_checked);
                }

                long ld = mDeviceInfo.getUpdateTime();
                // A time is shown only when the item is ticked or has a non-blank comment, and its
                // stored time is not 0.
                if ((isChecked || unSetData != null && !unSetData.trim().equals("")) && ld != 0) {
                    try {

                        // The label pattern is two string resources joined by one space, in the
                        // locale from AppLanguageUtils. If the pattern is rejected, the catch
                        // blanks the text and the label stays hidden.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                context.getString(R.string.date_format1) + " "
                                        + context.getString(R.string.date_format3),
                                AppLanguageUtils.getMyLocal());

                        Date mDate = new Date(ld);

                        tvTime.setText(sdf.format(mDate));
                        tvTime.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        tvTime.setText("");
                    }
                }
            }

            // Toggles the tick on a tap anywhere on the row's text layout. It writes the record,
            // informs the activity's handler and calls the listener.
            itemTextLay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // Looks the record up again at tap time rather than using the one captured
                        // at bind time. If none exists, a new one is made with the same key, and
                        // the put on either path below stores it.
                        DeviceInfo mDeviceInfo = entityMap
                                .get(items.get(position).getTitle() + position);

                        if (mDeviceInfo == null) {
                            mDeviceInfo = new DeviceInfo();
                            mDeviceInfo.setIp(reportId);
                            mDeviceInfo.setOs(items.get(position).getTitle() + position);
                        }

                        boolean isChecked = false;
                        try {
                            JSONArray adjson = new JSONArray(mDeviceInfo.getBrand());
                            if (adjson.length() > 0 && adjson.get(0).toString() != null) {
                                isChecked = true;
                            }
                        } catch (Exception e) {

                        }

                        // Unticking sets Brand to "", which the bind-time parse treats as
                        // unticked, and sets order 0 on the activity's article. The time is zeroed
                        // only when there is no comment, so a commented item keeps showing its
                        // time.
                        if (isChecked) {
                            if (mDeviceInfo.getName() == null || mDeviceInfo.getName().trim().equals("")) {
                                mDeviceInfo.setUpdateTime(0);
                            }
                            mDeviceInfo.setBrand("");
                            entityMap.put(mDeviceInfo.getOs(), mDeviceInfo);
                            // The note is cleared only when the adapter's own article has a null
                            // or blank label, that is, when no non-blank comment was confirmed
                            // through the dialog.
                            if (items.get(position).getLabel() == null
                                    || items.get(position).getLabel().trim().equals("")) {
                                DisasterDetailsActivity.articles.get(position).setNote(null);
                            }

                            DisasterDetailsActivity.articles.get(position).setOrder(0);

                            notifyDataSetChanged();
                        } else {
                            // Ticking stores the one-element array ["0"], whose length of 1 passes
                            // the check at bind time. It stamps the record with the current time
                            // and gives the activity's article order 1 and a formatted note.
                            JSONArray adjsonOption = new JSONArray();
                            adjsonOption.put(0, "0");

                            mDeviceInfo.setBrand(adjsonOption.toString());

                            java.util.Date date = new java.util.Date();

                            mDeviceInfo.setUpdateTime(
                                    date.getTime());

                            entityMap.put(mDeviceInfo.getOs(), mDeviceInfo);

                            DisasterDetailsActivity.articles.get(position).setOrder(1);
                            date = new java.util.Date();
                            SimpleDateFormat mLongDateFormat = new SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss", AppLanguageUtils.getMyLocal());

                            DisasterDetailsActivity.articles.get(position).setNote(mLongDateFormat.format(date));
                            notifyDataSetChanged();
                        }
                        // Runs after either path, so both a tick and an untick are saved.
                        dbHelper.updateOrAddOperatedItem(reportId, pageId, userId, mDeviceInfo);

                        // Only when the activity has set its static result handler, it receives an
                        // empty message with the what value 4 after the write.
                        Handler mHandler = DisasterDetailsActivity.resultHandler;
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(4);
                        }
                    } catch (Exception ex) {
                        Logger.log("jdoe", "error=" + ex.toString());
                    }
                    // Sits outside the try, so the listener hears about the tap even when a step
                    // above threw and the record was not written.
                    listener.onDataChanged();
                }
            });
        } else if (items.get(position).getSummary().equals("header")) {
            // Header rows show the title, a comment icon and an optional time, with no tick.
            // isAnswered is always false for them.
            View v = LayoutInflater.from(context).inflate(R.layout.check_list_text_item, null);
            LinearLayout ll_parent = (LinearLayout)v.findViewById(R.id.parent_lay);
            LinearLayout itemTextLay = (LinearLayout)v.findViewById(R.id.child_lay);
            TextView tvTitle = (TextView)v.findViewById(R.id.tv_text_title);
            ImageView ivComment = (ImageView)v.findViewById(R.id.iv_comment);
            TextView tvTime = (TextView)v.findViewById(R.id.tv_time);
            tvTime.setVisibility(View.GONE);

            ll_parent.removeAllViews();

            tvTitle.setText(buildLinkedText(items.get(position).getTitle()));
            tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
            tvTitle.setVisibility(View.VISIBLE);

            ll_item.addView(itemTextLay);

            if (entityMap.get(items.get(position).getTitle() + position) == null) {
                DeviceInfo mDeviceInfo = new DeviceInfo();
                mDeviceInfo.setIp(reportId);
                mDeviceInfo.setOs(items.get(position).getTitle() + position);

                entityMap.put(items.get(position).getTitle() + position, mDeviceInfo);
            }

            final DeviceInfo mDeviceInfo = entityMap.get(items.get(position).getTitle() + position);

            if (mDeviceInfo != null) {
                String unSetData = mDeviceInfo.getName();
                // A header shows a time only with a non-blank comment and a non-zero stored time.
                // Without a comment it never shows one.
                if (unSetData != null && !unSetData.trim().equals("")) {
                    try {
                        if (mDeviceInfo.getUpdateTime() != 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    context.getString(R.string.date_format1) + " "
                                            + context.getString(R.string.date_format3),
                                    AppLanguageUtils.getMyLocal());

                            Date mDate = new Date(mDeviceInfo.getUpdateTime());

                            tvTime.setText(sdf.format(mDate));
                            tvTime.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception ex) {
                        tvTime.setText("");
                    }
                }

                if (unSetData != null && !unSetData.trim().equals("")) {
                    ivComment.setImageResource(R.mipmap.comment_icon2);
                } else {
                    ivComment.setImageResource(R.mipmap.comment_icon1);
                }
            }

            // Follows the checkbox comment rules. Because a header is never answered, confirming
            // an empty comment always takes the first branch and resets the note to "" and the
            // time to 0.
            ivComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Article mArticle = items.get(position);
                    Builder builder = new Builder(context);
                    builder.setTitle(R.string.emergency_str53);
                    builder.setHasHint(true);
                    builder.setHint(context.getString(R.string.comment_dialog_str1));
                    if (mDeviceInfo != null) {
                        builder.setCurrentText(mDeviceInfo.getName());
                    } else {
                        builder.setCurrentText("");
                    }
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mArticle.setLabel(MyEditDialog.currentText);

                            String unSetData = "";
                            if (mDeviceInfo != null) {
                                mDeviceInfo.setName(MyEditDialog.currentText);
                                unSetData = mDeviceInfo.getName();
                            }
                            if (MyEditDialog.currentText.equals("") && !isAnswered(mArticle)) {
                                mArticle.setNote("");
                                if (mDeviceInfo != null) {
                                    mDeviceInfo.setUpdateTime(0);
                                }
                            } else {
                                if (unSetData.equals("") && (MyEditDialog.currentText.trim().equals(""))) {

                                } else {
                                    Date date = new Date();
                                    DateFormat mLongDateFormat = new SimpleDateFormat(
                                            "yyyy/MM/dd HH:mm:ss", AppLanguageUtils.getMyLocal());
                                    mArticle.setNote(mLongDateFormat.format(date));
                                    if (mDeviceInfo != null) {
                                        mDeviceInfo.setUpdateTime(date.getTime());
                                    }
                                }
                            }

                            dbHelper.updateOrAddOperatedItem(reportId, pageId, userId, mDeviceInfo);
                            notifyDataSetChanged();
                            listener.onDataChanged();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        } else if (items.get(position).getSummary().equals("textbox")) {
            // Text-entry rows show an EditText whose content is kept in the record's Model field.
            // The comment goes in Name, as on the other rows.
            View v = LayoutInflater.from(context).inflate(R.layout.check_list_edit_item, null);
            LinearLayout ll_parent = (LinearLayout)v.findViewById(R.id.parent_lay);
            LinearLayout itemTextLay = (LinearLayout)v.findViewById(R.id.child_lay);
            TextView tvTitle = (TextView)v.findViewById(R.id.tv_text_title);
            final ImageView ivComment = (ImageView)v.findViewById(R.id.iv_comment);
            final TextView tvTime = (TextView)v.findViewById(R.id.tv_time);
            tvTime.setVisibility(View.GONE);
            final EditText et = (EditText)v.findViewById(R.id.et_text);

            ll_parent.removeAllViews();

            tvTitle.setText(buildLinkedText(items.get(position).getTitle()));
            tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
            tvTitle.setVisibility(View.VISIBLE);

            et.setVisibility(View.VISIBLE);

            // First filled from the article's author text, then overwritten below by the record's
            // Model when a record is found.
            et.setText(items.get(position).getAuthor());

            if (entityMap.get(items.get(position).getTitle() + position) == null) {
                DeviceInfo mDeviceInfo = new DeviceInfo();
                mDeviceInfo.setIp(reportId);
                mDeviceInfo.setOs(items.get(position).getTitle() + position);

                entityMap.put(items.get(position).getTitle() + position, mDeviceInfo);
            }

            final DeviceInfo mDeviceInfo = entityMap.get(items.get(position).getTitle() + position);

            if (mDeviceInfo != null) {
                // Filled before the TextWatcher is attached, so loading the saved text during
                // binding is not treated as an edit and neither stamps a time nor writes to the
                // database.
                et.setText(mDeviceInfo.getModel());

                String unSetData = mDeviceInfo.getModel();
                String unSetData2 = mDeviceInfo.getName();
                // A time is shown when either the typed text or the comment is non-blank and the
                // stored time is not 0. Otherwise the label stays hidden.
                if (unSetData != null && !unSetData.trim().equals("")
                        || unSetData2 != null && !unSetData2.trim().equals("")) {
                    try {
                        if (mDeviceInfo.getUpdateTime() != 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    context.getString(R.string.date_format1) + " "
                                            + context.getString(R.string.date_format3),
                                    AppLanguageUtils.getMyLocal());

                            Date mDate = new Date(mDeviceInfo.getUpdateTime());

                            tvTime.setText(sdf.format(mDate));
                            tvTime.setVisibility(View.VISIBLE);
                        } else {
                            tvTime.setVisibility(View.GONE);
                        }

                    } catch (Exception ex) {
                        tvTime.setText("");
                        tvTime.setVisibility(View.GONE);
                    }
                }

                // Each build makes a fresh EditText, so each watcher belongs to one built row. It
                // runs on every text change.
                et.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Handles non-blank text. For example, with "ab" saved as Model, typing
                        // "abc" differs, so the author, Model, note and time are all updated. A
                        // change that leaves the text equal to the saved Model only redraws the
                        // time label.
                        if (!s.toString().trim().equals("")) {

                            String savedText = mDeviceInfo.getModel();
                            String unSetData2 = mDeviceInfo.getName();
                            if (!s.toString().equals(savedText)) {
                                DisasterDetailsActivity.articles.get(position).setAuthor(s.toString());
                                java.util.Date date = new java.util.Date();
                                SimpleDateFormat mLongDateFormat = new SimpleDateFormat(
                                        "yyyy/MM/dd HH:mm:ss", AppLanguageUtils.getMyLocal());
                                DisasterDetailsActivity.articles.get(position).getNote();
                                DisasterDetailsActivity.articles.get(position)
                                        .setNote(mLongDateFormat.format(date));

                                mDeviceInfo.setModel(s.toString());

                                mDeviceInfo.setUpdateTime(
                                        new java.util.Date().getTime());
                            }

                            // Redraws the time label directly, because this handler does not
                            // itself call notifyDataSetChanged, and the row is not rebuilt while
                            // the user types.
                            try {
                                if (mDeviceInfo.getUpdateTime() != 0) {
                                    SimpleDateFormat sdf = new SimpleDateFormat(
                                            context.getString(R.string.date_format1) + " "
                                                    + context.getString(R.string.date_format3),
                                            AppLanguageUtils.getMyLocal());

                                    Date mDate = new Date(mDeviceInfo.getUpdateTime());

                                    tvTime.setText(sdf.format(mDate));
                                    tvTime.setVisibility(View.VISIBLE);
                                } else {
                                    tvTime.setVisibility(View.GONE);
                                }

                            } catch (Exception ex) {
                                tvTime.setText("");
                                tvTime.setVisibility(View.GONE);
                            }

                        } else {
                            // Handles blank or all-space text by emptying the author and Model
                            // first. The time then depends only on the comment. With a comment,
                            // the note and time are refreshed and the filled icon is shown.
                            // Without one, the note becomes "", the time 0, and the label is
                            // hidden.
                            DisasterDetailsActivity.articles.get(position).setAuthor("");
                            mDeviceInfo.setModel("");
                            try {

                                if (mDeviceInfo.getName() != null
                                        && !mDeviceInfo.getName().trim().equals("")) {
                                    // Overwrites the "" just set with the raw text, which on this
                                    // path is empty or only spaces.
                                    DisasterDetailsActivity.articles.get(position).setAuthor(s.toString());

                                    java.util.Date date = new java.util.Date();
                                    SimpleDateFormat mLongDateFormat = new SimpleDateFormat(
                                            "yyyy/MM/dd HH:mm:ss", AppLanguageUtils.getMyLocal());
                                    DisasterDetailsActivity.articles.get(position)
                                            .setNote(mLongDateFormat.format(date));

                                    // Shows the note's yyyy/MM/dd HH:mm:ss pattern here, not the
                                    // resource pattern used when binding. The next rebuild shows
                                    // the resource format.
                                    tvTime.setText(mLongDateFormat.format(date));

                                    mDeviceInfo.setUpdateTime(
                                            new java.util.Date().getTime());
                                    ivComment.setImageResource(R.mipmap.comment_icon2);

                                    tvTime.setVisibility(View.VISIBLE);
                                } else {
                                    ivComment.setImageResource(R.mipmap.comment_icon1);
                                    DisasterDetailsActivity.articles.get(position).setNote("");
                                    tvTime.setText("");
                                    tvTime.setVisibility(View.GONE);
                                    mDeviceInfo.setUpdateTime(0);
                                }

                            } catch (Exception ex) {

                            }

                        }

                        // The record is written on every text change, whichever branch ran, and
                        // the listener is called each time.
                        if (dbHelper != null) {
                            dbHelper.updateOrAddOperatedItem(reportId, pageId, userId, mDeviceInfo);
                        }
                        listener.onDataChanged();
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });

                // Follows the checkbox comment rules. Here isAnswered looks at the adapter
                // article's author text, so clearing the comment on a row with saved text keeps
                // its time.
                ivComment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Article mArticle = items.get(position);
                        Builder builder = new Builder(context);
                        builder.setTitle(R.string.emergency_str53);
                        builder.setHasHint(true);
                        builder.setHint(context.getString(R.string.comment_dialog_str1));
                        if (mDeviceInfo != null) {
                            builder.setCurrentText(mDeviceInfo.getName());
                        }
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mArticle.setLabel(MyEditDialog.currentText);
                                        String unSetData = "";
                                        if (mDeviceInfo != null) {
                                            mDeviceInfo.setName(MyEditDialog.currentText);
                                            unSetData = mDeviceInfo.getName();
                                        }
                                        if (MyEditDialog.currentText.equals("") && !isAnswered(mArticle)) {
                                            mArticle.setNote("");
                                            if (mDeviceInfo != null) {
                                                mDeviceInfo.setUpdateTime(0);
                                            }
                                        } else {
                                            if (unSetData.equals("")
                                                    && (MyEditDialog.currentText.trim().equals(""))) {

                                            } else {
                                                Date date = new Date();
                                                DateFormat mLongDateFormat = new SimpleDateFormat(
                                                        "yyyy/MM/dd HH:mm:ss",
                                                        AppLanguageUtils.getMyLocal());
                                                mArticle.setNote(mLongDateFormat.format(date));
                                                if (mDeviceInfo != null) {
                                                    mDeviceInfo.setUpdateTime(date.getTime());
                                                }
                                            }
                                        }
                                        dbHelper.updateOrAddOperatedItem(reportId, pageId, userId,
                                                mDeviceInfo);
                                        notifyDataSetChanged();
                                        listener.onDataChanged();
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                });

                String unSetData3 = mDeviceInfo.getName();
                if (unSetData3 != null && !unSetData3.trim().equals("")) {
                    ivComment.setImageResource(R.mipmap.comment_icon2);
                } else {
                    ivComment.setImageResource(R.mipmap.comment_icon1);
                }
            }
            // child_lay is added only after the record-dependent setup above, which is skipped
            // entirely if the map returned no record.
            ll_item.addView(itemTextLay);
        } else if (items.get(position).getSummary().equals("multi-dropdown")) {
            // Multiple-choice rows use the text item for the title and comment icon, then append
            // one check item per option below it in ll_item. Selected options are stored in Brand
            // as a JSON array of name-plus-value keys.
            View v = LayoutInflater.from(context).inflate(R.layout.check_list_text_item, null);
            LinearLayout ll_parent = (LinearLayout)v.findViewById(R.id.parent_lay);
            final LinearLayout itemTextLay = (LinearLayout)v.findViewById(R.id.child_lay);
            final TextView tvTitle = (TextView)v.findViewById(R.id.tv_text_title);
            ImageView ivComment = (ImageView)v.findViewById(R.id.iv_comment);
            TextView tvTimeGroup = (TextView)v.findViewById(R.id.tv_time);

            // tvTime keeps the title row's time view, which stays hidden. tvTimeGroup is repointed
            // in the loop below, so only with an empty options list does the group's time land on
            // the title row.
            final TextView tvTime = tvTimeGroup;
            tvTime.setVisibility(View.GONE);
            ll_parent.removeAllViews();
            ll_item.addView(itemTextLay);

            tvTitle.setText(buildLinkedText(items.get(position).getTitle()));
            tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
            tvTitle.setVisibility(View.VISIBLE);

            // The option loop calls size on this list, so the entries must not be null for this
            // type.
            final List<OptionItem> options = items.get(position).getEntries();

            if (entityMap.get(items.get(position).getTitle() + position) == null) {
                DeviceInfo mDeviceInfo = new DeviceInfo();
                mDeviceInfo.setIp(reportId);
                mDeviceInfo.setOs(items.get(position).getTitle() + position);

                entityMap.put(items.get(position).getTitle() + position, mDeviceInfo);
            }

            final DeviceInfo mDeviceInfo = entityMap.get(items.get(position).getTitle() + position);

            if (mDeviceInfo != null) {
                ivComment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Article mArticle = items.get(position);
                        Builder builder = new Builder(context);
                        builder.setTitle(R.string.emergency_str53);
                        builder.setHasHint(true);
                        builder.setHint(context.getString(R.string.comment_dialog_str1));
                        if (mDeviceInfo != null) {
                            builder.setCurrentText(mDeviceInfo.getName());
                        }
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mArticle.setLabel(MyEditDialog.currentText);
                                        String unSetData = "";
                                        if (mDeviceInfo != null) {
                                            mDeviceInfo.setName(MyEditDialog.currentText);
                                            unSetData = mDeviceInfo.getName();
                                        }
                                        if (MyEditDialog.currentText.equals("") && !isAnswered(mArticle)) {
                                            mArticle.setNote("");
                                            if (mDeviceInfo != null) {
                                                mDeviceInfo.setUpdateTime(0);
                                            }
                                        } else {
                                            if (unSetData.equals("")
                                                    && (MyEditDialog.currentText.trim().equals(""))) {

                                            } else {
                                                Date date = new Date();
                                                DateFormat mLongDateFormat = new SimpleDateFormat(
                                                        "yyyy/MM/dd HH:mm:ss",
                                                        AppLanguageUtils.getMyLocal());
                                                mArticle.setNote(mLongDateFormat.format(date));
                                                if (mDeviceInfo != null) {
                                                    mDeviceInfo.setUpdateTime(date.getTime());
                                                }
                                            }
                                        }
                                        dbHelper.updateOrAddOperatedItem(reportId, pageId, userId,
                                                mDeviceInfo);
                                        notifyDataSetChanged();
                                        listener.onDataChanged();
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                });

                String unSetData = mDeviceInfo.getName();
                if (unSetData != null && !unSetData.trim().equals("")) {
                    ivComment.setImageResource(R.mipmap.comment_icon2);
                } else {
                    ivComment.setImageResource(R.mipmap.comment_icon1);
                }
                // Rebuilt from Brand on every bind. For example, Brand ["Fire2","Flood3"] gives
                // the keys Fire2 and Flood3, so an option named Fire with value 2 shows as
                // checked. An empty or unparsable Brand gives an empty map.
                HashMap<String, String> selectedMap = new HashMap<String, String>();

                JSONArray adjson = null;
                try {
                    adjson = new JSONArray(mDeviceInfo.getBrand());

                    for (int j = 0; j < adjson.length(); j++) {
                        String value = adjson.get(j).toString();

                        if (value != null) {
                            selectedMap.put("" + value, "");
                        }

                    }
                } catch (Exception e) {

                }

                // Each option row reuses the check item layout, with its comment icon and time
                // hidden and its title drawn in a color resource.
                for (int i = 0; i < options.size(); i++) {
                    View v_option = LayoutInflater.from(context).inflate(
                            R.layout.check_list_check_item, null);
                    ll_parent = (LinearLayout)v_option.findViewById(R.id.parent_lay);
                    LinearLayout itemTextLayOption = (LinearLayout)v_option
                            .findViewById(R.id.child_lay);
                    TextView tvTitleOption = (TextView)v_option.findViewById(R.id.tv_text_title);
                    ImageView ivCommentOption = (ImageView)v_option.findViewById(R.id.iv_comment);
                    ImageView ivChcek = (ImageView)v_option.findViewById(R.id.iv_check);
                    TextView tvTimeOption = (TextView)v_option.findViewById(R.id.tv_time);
                    tvTimeOption.setVisibility(View.GONE);

                    ivCommentOption.setVisibility(View.GONE);

                    ll_parent.removeAllViews();
                    // Option rows are appended after the title's layout, in list order.
                    ll_item.addView(itemTextLayOption);

                    // the group's time is shown on the last option row
                    tvTimeGroup = options.size() - 1 == i ? tvTimeOption : tvTimeGroup;

                    tvTitleOption.setTextColor(context.getResources()
                            .getColor(R.color.describe_info_color));

                    final OptionItem option = items.get(position).getEntries().get(i);
                    // The checked icon is decided only by the record's keys, never by the option's
                    // own selected flag.
                    if (selectedMap.get(option.getName() + option.getValue()) != null) {
                        ivChcek.setImageResource(R.mipmap.iv_checked);
                    } else {
                        ivChcek.setImageResource(R.mipmap.iv_no_checked);
                    }

                    Logger.log("jdoe",
                            "options.get(i).getName()=" + options.get(i).getName());

                    tvTitleOption.setText(buildLinkedText(options.get(i).getName()));
                    tvTitleOption.setMovementMethod(LinkMovementMethod.getInstance());

                    // All option rows of one built row share this one map, so a second tap before
                    // the rebuild sees the change made by the first.
                    final Map<String, String> selectedMapTemp = selectedMap;
                    itemTextLayOption.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Logger.log("jdoe", "OnClickListener 1checkboxOption");
                            try {
                                // A key missing from the map means the option is being selected.
                                // Its flag is set, the activity's article gets order 1 and a fresh
                                // note, the key is added and the record's time is stamped.
                                if (selectedMapTemp.get(option.getName() + option.getValue()) == null) {
                                    option.setSelected(true);

                                    DisasterDetailsActivity.articles.get(position).setOrder(1);
                                    java.util.Date date = new java.util.Date();
                                    SimpleDateFormat mLongDateFormat = new SimpleDateFormat(
                                            "yyyy/MM/dd HH:mm:ss", AppLanguageUtils.getMyLocal());

                                    DisasterDetailsActivity.articles.get(position)
                                            .setNote(mLongDateFormat.format(date));

                                    selectedMapTemp.put(option.getName() + option.getValue(), "");
                                    mDeviceInfo.setUpdateTime(
                                            new java.util.Date().getTime());
                                } else {
                                    // Deselecting removes the key. If other options stay selected,
                                    // or a comment exists, the note and time are refreshed. Only
                                    // when nothing is selected and there is no comment do the note
                                    // become null, the order 0 and the time 0.
                                    option.setSelected(false);
                                    selectedMapTemp.remove(option.getName() + option.getValue());

                                    if (selectedMapTemp.size() > 0) {
                                        java.util.Date date = new java.util.Date();
                                        SimpleDateFormat mLongDateFormat = new SimpleDateFormat(
                                                "yyyy/MM/dd HH:mm:ss",
                                                AppLanguageUtils.getMyLocal());

                                        DisasterDetailsActivity.articles.get(position)
                                                .setNote(mLongDateFormat.format(date));

                                        mDeviceInfo.setUpdateTime(
                                                new java.util.Date().getTime());
                                    } else if (mDeviceInfo.getName() == null
                                            || mDeviceInfo.getName().trim().equals("")) {
                                        DisasterDetailsActivity.articles.get(position).setNote(null);
                                        DisasterDetailsActivity.articles.get(position).setOrder(0);
                                        mDeviceInfo.setUpdateTime(0);
                                    } else {
                                        java.util.Date date = new java.util.Date();
                                        SimpleDateFormat mLongDateFormat = new SimpleDateFormat(
                                                "yyyy/MM/dd HH:mm:ss",
                                                AppLanguageUtils.getMyLocal());

                                        DisasterDetailsActivity.articles.get(position)
                                                .setNote(mLongDateFormat.format(date));

                                        mDeviceInfo.setUpdateTime(
                                                new java.util.Date().getTime());
                                    }
                                }

                                // Brand is rewritten from all keys left in the map, in HashMap
                                // iteration order. An empty map stores "", so the next parse
                                // yields no selections.
                                if (selectedMapTemp.size() == 0) {
                                    mDeviceInfo.setBrand("");
                                } else {
                                    try {
                                        Iterator<String> it = selectedMapTemp.keySet().iterator();

                                        JSONArray adjsonOption = new JSONArray();

                                        while (it.hasNext()) {
                                            String value = it.next();
                                            adjsonOption.put(value);
                                        }

                                        mDeviceInfo.setBrand(adjsonOption.toString());

                                    } catch (Exception e) {

                                    }
                                }

                                dbHelper.updateOrAddOperatedItem(reportId, pageId, userId,
                                        mDeviceInfo);
                                // The rebuild after the write redraws every option's check from
                                // the updated Brand. The listener call below runs even if a step
                                // threw.
                                notifyDataSetChanged();

                            } catch (Exception ex) {

                            }
                            listener.onDataChanged();
                        }
                    });
                }

                // The group time is shown on the last option row, through tvTimeGroup. It appears
                // when something is selected or a comment exists, and only if the stored time is
                // not 0.
                if (selectedMap.size() > 0
                        || (mDeviceInfo.getName() != null && !mDeviceInfo.getName().trim()
                        .equals(""))) {
                    try {

                        if (mDeviceInfo.getUpdateTime() != 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    context.getString(R.string.date_format1) + " "
                                            + context.getString(R.string.date_format3),
                                    AppLanguageUtils.getMyLocal());

                            Date mDate = new Date(mDeviceInfo.getUpdateTime());
                            tvTimeGroup.setText(sdf.format(mDate));
                            tvTimeGroup.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        // A rejected pattern blanks the text, and the label's visibility is left
                        // as it was.
                        tvTimeGroup.setText("");
                    }
                }
            }

        } else if (items.get(position).getSummary().equals("dropdown")) {
            // Single-choice rows have the same structure as multi-dropdown, but use radio icons,
            // and a tap replaces Brand with at most one key.
            View v = LayoutInflater.from(context).inflate(R.layout.check_list_text_item, null);
            LinearLayout ll_parent = (LinearLayout)v.findViewById(R.id.parent_lay);
            LinearLayout itemTextLay = (LinearLayout)v.findViewById(R.id.child_lay);
            TextView tvTitle = (TextView)v.findViewById(R.id.tv_text_title);

            final ImageView ivComment = (ImageView)v.findViewById(R.id.iv_comment);

            TextView tvTime = (TextView)v.findViewById(R.id.tv_time);
            tvTime.setVisibility(View.GONE);

            ll_parent.removeAllViews();
            ll_item.addView(itemTextLay);

            tvTitle.setText(buildLinkedText(items.get(position).getTitle()));
            tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
            tvTitle.setVisibility(View.VISIBLE);

            if (entityMap.get(items.get(position).getTitle() + position) == null) {
                DeviceInfo mDeviceInfo = new DeviceInfo();
                mDeviceInfo.setIp(reportId);
                mDeviceInfo.setOs(items.get(position).getTitle() + position);

                entityMap.put(items.get(position).getTitle() + position, mDeviceInfo);
            }

            final DeviceInfo mDeviceInfo = entityMap.get(items.get(position).getTitle() + position);

            if (mDeviceInfo != null) {
                ivComment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Article mArticle = items.get(position);
                        Builder builder = new Builder(context);
                        builder.setTitle(R.string.emergency_str53);
                        builder.setHasHint(true);
                        builder.setHint(context.getString(R.string.comment_dialog_str1));
                        if (mDeviceInfo != null) {
                            builder.setCurrentText(mDeviceInfo.getName());
                        }
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mArticle.setLabel(MyEditDialog.currentText);
                                        String unSetData = "";
                                        if (mDeviceInfo != null) {
                                            mDeviceInfo.setName(MyEditDialog.currentText);
                                            unSetData = mDeviceInfo.getName();
                                        }
                                        if (MyEditDialog.currentText.equals("") && !isAnswered(mArticle)) {
                                            mArticle.setNote("");
                                            if (mDeviceInfo != null) {
                                                mDeviceInfo.setUpdateTime(0);
                                            }
                                        } else {
                                            if (unSetData.equals("")
                                                    && (MyEditDialog.currentText.trim().equals(""))) {

                                            } else {
                                                Date date = new Date();
                                                DateFormat mLongDateFormat = new SimpleDateFormat(
                                                        "yyyy/MM/dd HH:mm:ss",
                                                        AppLanguageUtils.getMyLocal());
                                                mArticle.setNote(mLongDateFormat.format(date));
                                                if (mDeviceInfo != null) {
                                                    mDeviceInfo.setUpdateTime(date.getTime());
                                                }
                                            }
                                        }
                                        dbHelper.updateOrAddOperatedItem(reportId, pageId, userId,
                                                mDeviceInfo);
                                        notifyDataSetChanged();
                                        listener.onDataChanged();
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                });

                String unSetData = mDeviceInfo.getName();
                if (unSetData != null && !unSetData.trim().equals("")) {
                    ivComment.setImageResource(R.mipmap.comment_icon2);
                } else {
                    ivComment.setImageResource(R.mipmap.comment_icon1);
                }
                // Parsed the same way as the multiple-choice Brand. After taps on this row it
                // holds at most one key.
                HashMap<String, String> selectedMap = new HashMap<String, String>();

                JSONArray adjson = null;
                try {
                    adjson = new JSONArray(mDeviceInfo.getBrand());

                    for (int j = 0; j < adjson.length(); j++) {
                        String value = adjson.get(j).toString();

                        if (value != null) {
                            selectedMap.put("" + value, "");
                        }

                    }
                } catch (Exception e) {

                }

                // Used without a null check, so entries must be non-null for this type as well.
                List<OptionItem> options = items.get(position).getEntries();
                for (int i = 0; i < options.size(); i++) {

                    View v_option = LayoutInflater.from(context).inflate(
                            R.layout.check_list_check_item, null);
                    ll_parent = (LinearLayout)v_option.findViewById(R.id.parent_lay);
                    LinearLayout itemTextLayOption = (LinearLayout)v_option
                            .findViewById(R.id.child_lay);
                    TextView tvTitleOption = (TextView)v_option.findViewById(R.id.tv_text_title);
                    ImageView ivCommentOption = (ImageView)v_option.findViewById(R.id.iv_comment);
                    final ImageView ivChcek = (ImageView)v_option.findViewById(R.id.iv_check);

                    TextView tvTimeOption = (TextView)v_option.findViewById(R.id.tv_time);
                    tvTimeOption.setVisibility(View.GONE);
                    ivCommentOption.setVisibility(View.GONE);

                    ll_parent.removeAllViews();
                    ll_item.addView(itemTextLayOption);

                    // the group's time is shown on the last option row
                    tvTime = options.size() - 1 == i ? tvTimeOption : tvTime;
                    tvTitleOption.setTextColor(context.getResources()
                            .getColor(R.color.describe_info_color));

                    final OptionItem option = items.get(position).getEntries().get(i);
                    if (selectedMap.get(option.getName() + option.getValue()) != null) {
                        // Radio icons mark the single stored key, taken from the record and not
                        // from the options' selected flags.
                        ivChcek.setImageResource(R.mipmap.radio_btn_check);
                    } else {
                        ivChcek.setImageResource(R.mipmap.radio_btn_no_check);
                    }

                    Logger.log("jdoe", "options.get(i).getName()=" + options.get(i).getName());
                    tvTitleOption.setText(buildLinkedText(options.get(i).getName()));
                    tvTitleOption.setMovementMethod(LinkMovementMethod.getInstance());

                    final Map<String, String> selectedMapTemp = selectedMap;
                    itemTextLayOption.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Logger.log("jdoe", "OnClickListener 1checkboxOption");
                            try {
                                // Tapping the option that is already selected clears the choice:
                                // its flag goes false, the order becomes 0 and Brand is emptied.
                                // The note and time then follow the comment rule below.
                                if (selectedMapTemp.get(option.getName() + option.getValue()) != null) {
                                    option.setSelected(false);
                                    ivChcek.setImageResource(R.mipmap.radio_btn_no_check);

                                    DisasterDetailsActivity.articles.get(position).setOrder(0);
                                    mDeviceInfo.setBrand("");
                                    // A null or blank comment removes the time. A non-blank
                                    // comment refreshes it.
                                    if (mDeviceInfo.getName() == null
                                            || mDeviceInfo.getName().trim().equals("")) {
                                        DisasterDetailsActivity.articles.get(position).setNote(null);
                                        mDeviceInfo.setUpdateTime(0);
                                    } else {
                                        java.util.Date date = new java.util.Date();
                                        SimpleDateFormat mLongDateFormat = new SimpleDateFormat(
                                                "yyyy/MM/dd HH:mm:ss", AppLanguageUtils.getMyLocal());

                                        DisasterDetailsActivity.articles.get(position)
                                                .setNote(mLongDateFormat.format(date));

                                        mDeviceInfo.setUpdateTime(
                                                new java.util.Date().getTime());
                                    }
                                } else {
                                    // Selecting first clears every option's flag and then marks
                                    // this one, so at most one entry stays selected. For example,
                                    // with options A/1 and B/2 and Brand ["A1"], tapping B stores
                                    // ["B2"], and the rebuild shows only B checked.
                                    for (OptionItem other : items.get(position).getEntries()) {
                                        other.setSelected(false);
                                    }
                                    option.setSelected(true);
                                    ivChcek.setImageResource(R.mipmap.radio_btn_check);
                                    DisasterDetailsActivity.articles.get(position).setOrder(1);
                                    java.util.Date date = new java.util.Date();
                                    SimpleDateFormat mLongDateFormat = new SimpleDateFormat(
                                            "yyyy/MM/dd HH:mm:ss", AppLanguageUtils.getMyLocal());

                                    DisasterDetailsActivity.articles.get(position)
                                            .setNote(mLongDateFormat.format(date));

                                    try {

                                        JSONArray adjsonOption = new JSONArray();

                                        adjsonOption.put(option.getName() + option.getValue());

                                        mDeviceInfo.setBrand(adjsonOption.toString());

                                        mDeviceInfo.setUpdateTime(
                                                new java.util.Date().getTime());
                                    } catch (Exception e) {

                                    }

                                }

                                // The rebuild is requested before the write. entityMap already
                                // holds this same changed record object, so the redrawn rows show
                                // the change either way.
                                notifyDataSetChanged();
                                dbHelper.updateOrAddOperatedItem(reportId, pageId, userId,
                                        mDeviceInfo);

                            } catch (Exception ex) {

                            }
                            listener.onDataChanged();
                        }
                    });
                }

                // Follows the same rule as the multiple-choice time: something selected or a
                // comment present, and a non-zero stored time. The text lands on the last option
                // row.
                if (selectedMap.size() > 0
                        || (mDeviceInfo.getName() != null && !mDeviceInfo.getName().trim()
                        .equals(""))) {
                    try {
                        if (mDeviceInfo.getUpdateTime() != 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    context.getString(R.string.date_format1) + " "
                                            + context.getString(R.string.date_format3),
                                    AppLanguageUtils.getMyLocal());

                            Date mDate = new Date(mDeviceInfo.getUpdateTime());
                            tvTime.setText(sdf.format(mDate));
                            tvTime.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {

                        // A rejected pattern here both blanks and hides the time label.
                        tvTime.setText("");
                        tvTime.setVisibility(View.GONE);

                    }
                }
            }
        }

        return ll_item;
    }

    /**
     * Clickable span that starts the MyWebView activity for its address. It holds no state other
     * than that address.
     */
    private class MyURLSpan extends ClickableSpan {

        private String url;

        MyURLSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {

            Logger.log("jdoe", "url=" + url);

            // The activity receives an int extra "type" set to 10 and the address as the string
            // extra "url".
            Intent intent = new Intent();
            intent.setClass(context, MyWebView.class);
            intent.putExtra("type", 10);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
