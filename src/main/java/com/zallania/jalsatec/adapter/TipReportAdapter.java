/*
 * Builds one list row per OrgNode of a report form, picking the widgets by the node's path string:
 * Result, Anonymous, Location, Time, Choice, Text, Textbox, Title, Attachment or Multimedia.
 * getView makes a fresh vertical LinearLayout on every call, and addItemView fills it. User edits
 * go straight back into the nodes: the address holds the value or the selected flag, the name
 * holds a label or typed text, and the parents list holds options or files. Choosing a Choice
 * option inserts or removes dependent rows in the shared items list through childItemsMap, then
 * notifyDataSetChanged rebuilds every row. Static fields on TipTypeActivity carry the keyboard
 * state, the title and the alternate-type flag, and the static handler lets other code ask for a
 * refresh.
 */
package com.zallania.jalsatec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class TipReportAdapter extends BaseAdapter {

    /**
     * Rows behind the list. Choice handlers and removeChildItems insert into and remove from this
     * same list in place, so getCount always reports its current size and a refresh shows the new
     * rows.
     */
    List<OrgNode> items;
    Context context;
    /**
     * Static, so it always belongs to the most recently constructed adapter, because each
     * constructor replaces it. A message sent to it refreshes only that adapter.
     */
    public static Handler handler;
    /**
     * When false, the inputs built in addItemView are disabled and the keyboard-hiding code in the
     * click handlers is skipped.
     */
    boolean editable = false;
    /**
     * Static and reset to 0 by each constructor. A Time row whose node has no stored value sets it
     * to the current time in milliseconds.
     */
    public static long lastTimeMillis = 0;
    /**
     * Lookups join the choice node's name and icon into one string key, then use the option's name
     * as the inner key. Two choices with the same name and icon therefore share one inner map.
     */
    Map<String, Map<String, List<OrgNode>>> childItemsMap;// <choice name + icon, <option name, child items>>
    /**
     * Replaced with a new ChooseFile on every attachment tap that passes the 32-file cap.
     */
    ChooseFile chooseFile;
    /**
     * Row position of the last text field the user touched, or -1 if none. Each refresh rebuilds
     * every widget, so the field whose row matches this value asks for focus again and gets its
     * caret back.
     */
    int selectedIndex = -1;
    /**
     * Caret offset to restore after a rebuild. Touch handlers set it, and beforeTextChanged sets
     * it to start + after. For example, typing one character at offset 3 gives 4, which puts the
     * caret just past the new character.
     */
    int cursorPosition = 0;
    String reportType;

    /**
     * Width base for the picker-resizing helpers, which give each number picker 17% of it. For
     * example, 600 becomes (int) 102.0 = 102 pixels.
     */
    int itemWidth;

    /**
     * Stores the form state. Also takes over the static handler and resets the static
     * lastTimeMillis, so only the newest adapter reacts to handler messages.
     */
    public TipReportAdapter(String reportType, Context context, List<OrgNode> items, boolean editable, Map<String, Map<String, List<OrgNode>>> childItemsMap, int itemWidth) {
        this.itemWidth = itemWidth;
        this.context = context;
        this.items = items;
        this.editable = editable;
        this.childItemsMap = childItemsMap;
        this.reportType = reportType;
        lastTimeMillis = 0;

        // Handler() with no Looper binds to the looper of the thread running the constructor, so
        // handleMessage runs on that thread. That is the thread where notifyDataSetChanged must
        // run for the list to update.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 causes a refresh. Any other message falls through to the
                // superclass unchanged.
                if (msg.what == 1) {
                    notifyDataSetChanged();

                }
                super.handleMessage(msg);
            }

        };

    }

    @SuppressLint("NewApi")
    private EditText findPickerEditText(NumberPicker picker) {
        if (picker == null) {
            return null;
        }
        try {
            for (int i = 0; i < picker.getChildCount(); ++i) {
                View child = picker.getChildAt(i);
                if (child instanceof EditText) {
                    return (EditText) child;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Collects the direct NumberPicker children. If a LinearLayout child's subtree holds any
     * pickers, that nested list is returned on its own. For children [NP1, LinearLayout(NP2, NP3),
     * NP4], the result is [NP2, NP3]. Gives an empty list for null input or when an exception
     * stops the loop.
     */
    private List<NumberPicker> findNumberPickers(ViewGroup picker) {
        List<NumberPicker> pickers = new ArrayList<NumberPicker>();
        if (picker == null) {
            return pickers;
        }
        try {
            for (int i = 0; i < picker.getChildCount(); ++i) {
                View child = picker.getChildAt(i);
                if (child instanceof NumberPicker) {
                    pickers.add((NumberPicker) child);
                    continue;
                }
                if (child instanceof LinearLayout) {
                    List<NumberPicker> childPickers = findNumberPickers((ViewGroup) child);
                    if (childPickers.size() > 0) {
                        return childPickers;
                    }
                }

            }
        } catch (Exception e) {
        }
        return pickers;
    }

    /**
     * The returned list holds only the ImageButtons that are direct children of picker. Nested
     * LinearLayout and NumberPicker children are walked by the recursive calls, and every
     * non-button child has its class name logged.
     */
    private List<ImageButton> findTimePickerButtons(ViewGroup picker) {
        List<ImageButton> pickers = new ArrayList<ImageButton>();
        if (picker == null) {
            return pickers;
        }
        try {
            for (int i = 0; i < picker.getChildCount(); ++i) {
                View child = picker.getChildAt(i);
                if (child instanceof ImageButton) {
                    pickers.add((ImageButton) child);
                    continue;
                }
                if (child instanceof LinearLayout) {
                    findTimePickerButtons((LinearLayout) child);
                    Logger.log("TipReport", "findTimePickerButton" + child.getClass().getName());
                    continue;
                }
                if (child instanceof NumberPicker) {
                    findTimePickerButtons((NumberPicker) child);
                    Logger.log("TipReport", "findTimePickerButton" + child.getClass().getName());
                    continue;
                }
                Logger.log("TipReport", "findTimePickerButton" + child.getClass().getName());


            }
        } catch (Exception e) {
        }
        return pickers;
    }

    @SuppressLint("NewApi")
    private void resizeDatePicker(DatePicker dp, int itemWidth, long timeInMillis) {
        try {
            List<NumberPicker> pickers = findNumberPickers(dp);
            for (int i = 0; i < pickers.size(); i++) {
                // Truncating cast: for itemWidth 500, 500 * 0.17 = 85.0 becomes 85 pixels.
                int w = (int) (itemWidth * 0.17);
                Logger.log("TipReport", "resizeDatePicker w=" + w);
                LinearLayout.LayoutParams timepickerPramater = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                timepickerPramater.setMargins(5, 0, 5, 0);
                pickers.get(i).setLayoutParams(timepickerPramater);
            }
        } catch (Exception e) {
        }


    }

    @SuppressLint("NewApi")
    private void resizeTimePicker(TimePicker picker, int itemWidth) {
        try {
            List<NumberPicker> pickers = findNumberPickers(picker);
            for (NumberPicker numberPicker : pickers) {
                int w = (int) (itemWidth * 0.17);
                Logger.log("TipReport", "resizeTimerPicker w=" + w);
                LinearLayout.LayoutParams timepickerPramater = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                timepickerPramater.setMargins(2, 0, 2, 0);
                numberPicker.setLayoutParams(timepickerPramater);
            }
        } catch (Exception e) {
        }


    }

    /**
     * For each NumberPicker, the inner EditText is made unfocusable and centred, and its text size
     * is set to size. If a picker has no direct EditText, findPickerEditText returns null, the
     * call on it throws, and the catch ends the loop for the remaining pickers.
     */
    private void stylePickerTexts(ViewGroup layout, int size) {
        try {
            List<NumberPicker> pickers = findNumberPickers(layout);
            if (pickers != null) {

                for (NumberPicker picker : pickers) {
                    EditText editText = findPickerEditText(picker);
                    editText.setFocusable(false);
                    editText.setGravity(Gravity.CENTER);
                    editText.setTextSize(size);
                }
            }
        } catch (Exception e) {
        }

    }

    @SuppressLint("NewApi")
    private void disablePickerFocus(final ViewGroup layout) {
        if (layout == null)
            return;
        try {
            for (int i = 0; i < layout.getChildCount(); ++i) {
                View child = layout.getChildAt(i);
                if (child instanceof NumberPicker) {
                    ((NumberPicker) child)
                            .setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
                    ((NumberPicker) child).setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            layout.requestFocus();
                            return false;
                        }
                    });
                    continue;
                }
                if (child instanceof LinearLayout) {
                    ((LinearLayout) child)
                            .setDescendantFocusability(LinearLayout.FOCUS_BEFORE_DESCENDANTS);
                    ((LinearLayout) child).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layout.requestFocus();
                        }
                    });
                    List<NumberPicker> pickers = findNumberPickers((ViewGroup) child);
                    if (pickers.size() > 0) {
                        for (int j = 0; j < pickers.size(); j++) {
                            NumberPicker picker = pickers.get(j);
                            picker.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
                            picker.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    layout.requestFocus();
                                    return false;
                                }
                            });
                        }

                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void inspectDatePicker(final DatePicker datePicker) {
        try {
            if (datePicker != null) {
                // reflective probe of the picker's fields; the result is not used
                datePicker.getClass().getDeclaredFields();
            }
        } catch (SecurityException e) {
            // Only SecurityException and IllegalArgumentException are caught here. Any other
            // runtime exception propagates to the caller.
            Logger.log("ERROR", e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.log("ERROR", e.getMessage());
        }
    }

    /**
     * Appends the widgets for one node to layout. index is the row position in items: it is the
     * insertion point for a Choice's child rows and the key for restoring focus. depth is read
     * only by the Result check.
     */
    public void addItemView(int depth, LinearLayout layout, OrgNode node, int index) {

        // The Result layout is used only when the list holds exactly this one node at depth 0.
        // Otherwise a Result node matches none of the later branches and adds nothing.
        if (items.size() == 1 && node.getPath().equals("Result") && depth == 0) {
            TextView tv = new TextView(context);
            tv.setTextColor(Color.BLACK);
            tv.setText(node.getName());
            tv.setAutoLinkMask(1);
            tv.setTextAppearance(context, R.style.content_normal_text);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT;
            lp.setMargins(5, 10, 5, 10);
            tv.setLayoutParams(lp);
            layout.addView(tv);
            // Each entry in the node's parents list adds one more line showing that entry's
            // address.
            List<OrgNode> parents = node.getParents();
            if (parents.size() > 0) {

                for (int i = 0; i < parents.size(); i++) {
                    TextView tv2 = new TextView(context);
                    tv2.setTextColor(Color.BLACK);
                    tv2.setText(parents.get(i).getAddress());
                    tv2.setAutoLinkMask(1);
                    tv2.setTextAppearance(context, R.style.content_normal_text);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp2.gravity = Gravity.LEFT;
                    lp2.setMargins(5, 10, 5, 15);
                    tv2.setLayoutParams(lp2);
                    layout.addView(tv2);
                }
            }
        } else
        if (node.getPath().equals("Anonymous")) {
            CheckBox cb = new CheckBox(context);
            cb.setTextColor(Color.BLACK);
            cb.setText(node.getName());
            cb.setTextAppearance(context, R.style.content_normal_text);
            cb.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(5, 10, 5, 10);
            cb.setLayoutParams(lp);

            // The checkbox and useAlternateType are inverse: checked ("1") means the report is not
            // special.
            if (node.getAddress().equals("1")) {
                cb.setChecked(true);
                TipTypeActivity.useAlternateType = false;
            } else {
                cb.setChecked(false);
                TipTypeActivity.useAlternateType = true;
            }
            // Final copy so the anonymous listener below can read the checkbox state.
            final CheckBox checkBox = cb;
            cb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggleSoftInput flips the keyboard rather than only hiding it. The
                    // isKeyboardHidden flag keeps a click from reopening a keyboard that is
                    // already closed. The same guard appears before every click action in this
                    // class.
                    if (!TipTypeActivity.isKeyboardHidden && (context instanceof TipTypeActivity) && editable) {
                        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        TipTypeActivity.isKeyboardHidden = true;
                    }

                    // isChecked already reflects the new state when onClick runs, so the node's
                    // address and the static flag follow what the user now sees.
                    if (checkBox.isChecked()) {
                        node.setAddress("1");
                        TipTypeActivity.useAlternateType = false;
                    } else {
                        node.setAddress("0");
                        TipTypeActivity.useAlternateType = true;
                    }
                }
            });

            // The checkbox is still built and gets its listener, but a disabled checkbox ignores
            // taps, so the node cannot change.
            if (!editable) {
                cb.setEnabled(false);
            }
            layout.addView(cb);
        } else if (node.getPath().trim().equals("Location")) {

            TextView tv_tag = new TextView(context);
            tv_tag.setTextColor(Color.BLACK);
            tv_tag.setText(node.getName());
            tv_tag.setTextAppearance(context, R.style.content_normal_text);
            tv_tag.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(5, 10, 5, 10);
            tv_tag.setLayoutParams(lp);
            layout.addView(tv_tag);

            final LinearLayout parentLayout;
            final LinearLayout itemLayout;

            LayoutInflater mInflater = LayoutInflater.from(context);
            View view = mInflater.inflate(
                    R.layout.tipreport_adapter_location_items, null);

            parentLayout = (LinearLayout) view
                    .findViewById(R.id.showtip_location_adapter_item_parent);

            itemLayout = (LinearLayout) view
                    .findViewById(R.id.showtip_location_adapter_item_linelayout);
            final ImageView iv_location_icon = (ImageView) view.findViewById(R.id.iv_location_icon);
            final LinearLayout loc_left_lay = (LinearLayout) view.findViewById(R.id.left_lay);
            final TextView tv_location_address = (TextView) view.findViewById(R.id.tv_location_address);
            // Clearing the inflated parent detaches itemLayout. Without it, layout.addView would
            // throw IllegalStateException, because a view can have only one parent. The same step
            // comes before each inflated row in this class.
            parentLayout.removeAllViews();

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.gravity = Gravity.CENTER_VERTICAL;
            lp2.setMargins(25, 10, 5, 10);
            itemLayout.setLayoutParams(lp2);

            layout.addView(itemLayout);

            iv_location_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TipTypeActivity.isKeyboardHidden
                            && (context instanceof TipTypeActivity)
                            && editable) {
                        InputMethodManager inputMgr = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        TipTypeActivity.isKeyboardHidden = true;
                    }
                    // uiHandler may be null when no TipTypeActivity has set it. The null check
                    // turns the tap into a log line alone.
                    if (TipTypeActivity.uiHandler != null)
                        TipTypeActivity.uiHandler.sendEmptyMessage(5);
                    Logger.log("TipReport", "onclick choiceItemTextView");
                }
            });

            tv_location_address.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TipTypeActivity.isKeyboardHidden
                            && (context instanceof TipTypeActivity)
                            && editable) {
                        InputMethodManager inputMgr = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        TipTypeActivity.isKeyboardHidden = true;
                    }
                    if (TipTypeActivity.uiHandler != null)
                        TipTypeActivity.uiHandler.sendEmptyMessage(5);
                    Logger.log("TipReport", "onclick choiceItemTextView");

                }
            });


        } else if (node.getPath().trim().equals("Time")) {

            long timeInMillis;

            // The address holds the time as text. An empty address becomes the current time, which
            // is also written back into the node. Otherwise the text is parsed, and a
            // ParseException falls back to 0 milliseconds.
            String timeStr = node.getAddress();

            if (timeStr.equals("")) {
                timeInMillis = System.currentTimeMillis();
                lastTimeMillis = timeInMillis;
                // The pattern joins the date_format1 and date_format4 resources with a space, and
                // the parse below uses the same pattern, so a time written here parses back to the
                // same minute or second that the format keeps.
                SimpleDateFormat df = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());

                node.setAddress(df.format(new Date(timeInMillis)));

            } else {

                SimpleDateFormat df = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                try {
                    java.util.Date result = df.parse(timeStr);
                    timeInMillis = result.getTime();

                } catch (ParseException e) {
                    e.printStackTrace();
                    timeInMillis = 0;
                }

            }


            final LinearLayout parentLayout;
            final LinearLayout itemLayout;
            final EditText tv_time;
            final LinearLayout time_choose_lay;
            final TextView tv_time_tag;

            LayoutInflater mInflater = LayoutInflater.from(context);
            View view = mInflater.inflate(R.layout.tip_report_adapter_part5, null);

            parentLayout = (LinearLayout) view
                    .findViewById(R.id.tip_tip_report_parent_part5);

            itemLayout = (LinearLayout) view
                    .findViewById(R.id.tip_tip_report_part5);

            time_choose_lay = (LinearLayout) view
                    .findViewById(R.id.lay_choose_time);

            tv_time = (EditText) view
                    .findViewById(R.id.et_time);

            tv_time_tag = (TextView) view
                    .findViewById(R.id.tv_time_tag);

            // Detaches itemLayout from its inflated parent so it can be added to layout at the end
            // of this branch.
            parentLayout.removeAllViews();

            Calendar mcalendar = Calendar.getInstance();
            mcalendar.setTimeInMillis(timeInMillis);

            tv_time_tag.setText(node.getName());
            tv_time_tag.setTextAppearance(context, R.style.content_normal_text);
            tv_time_tag.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(2, 10, 2, 10);
            tv_time_tag.setLayoutParams(lp);

            // Indents the time input 35 pixels from the left so it sits under its label.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.gravity = Gravity.CENTER_VERTICAL;
            lp2.setMargins(35, 10, 0, 10);
            time_choose_lay.setLayoutParams(lp2);

            // The field shows the node's stored time and writes each edit back to it.
            tv_time.setText(node.getAddress());
            tv_time.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    node.setAddress(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Only itemLayout is added. The tag, the field and the choose-time container reach the
            // screen only if the inflated layout nests them inside itemLayout.
            layout.addView(itemLayout);
        } else if (node.getPath().equals("Choice")) {

            TextView tv_tag = new TextView(context);
            tv_tag.setTextColor(Color.BLACK);
            tv_tag.setText(node.getName());
            tv_tag.setAutoLinkMask(1);
            tv_tag.setTextAppearance(context, R.style.content_normal_text);
            tv_tag.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(5, 10, 5, 10);
            tv_tag.setLayoutParams(lp);
            layout.addView(tv_tag);

            List<OrgNode> options = node.getParents();

            for (int i = 0; i < options.size(); i++) {
                // Every option of this Choice shares the Choice's own row index, so child rows are
                // inserted directly after the Choice row. For a Choice at row 2 of 5, children go
                // in at row 3. For a Choice in the last row, children are appended.
                final int position = index;

                final OrgNode option = options.get(i);


                // An option whose phone field is "other option" gets a free-text field, and its
                // typed text becomes the option's name. Every other option is a tappable text
                // label.
                if (option != null && option.getPhone() != null && option.getPhone().equals("other option")) {


                    final LinearLayout parentLayout;
                    final LinearLayout itemLayout;
                    final TextView tagView;
                    final TextView infoTextView;
                    final MaxByteLengthEditText et_info;

                    LayoutInflater mInflater = LayoutInflater.from(context);
                    View view = mInflater.inflate(
                            R.layout.showtip_adapter_other_item, null);

                    parentLayout = (LinearLayout) view
                            .findViewById(R.id.other_item_lay_parent);

                    itemLayout = (LinearLayout) view
                            .findViewById(R.id.other_item_lay);
                    et_info = (MaxByteLengthEditText) view
                            .findViewById(R.id.et_info);
                    et_info.setVisibility(View.VISIBLE);

                    tagView = (TextView) view.findViewById(R.id.tv_other_tag);
                    infoTextView = (TextView) view.findViewById(R.id.tv_other_info);

                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp2.gravity = Gravity.CENTER_VERTICAL;

                    lp2.setMargins(25, 10, 5, 10);
                    itemLayout.setLayoutParams(lp2);
                    tagView.setText(R.string.TipReportAdapter_str1);
                    tagView.setTextAppearance(context, R.style.content_small_text);

                    // The pressed-button background is the selected marker. Unselected options
                    // keep the default background.
                    if (option.getAddress().equals("1"))
                        tagView.setBackgroundResource(R.drawable.btn_chat_recordaudio_pressed);

                    tagView.setPadding(10, 10, 10, 10);

                    infoTextView.setVisibility(View.GONE);

                    tagView.setTextAppearance(context, R.style.content_small_text);
                    parentLayout.removeAllViews();

                    LinearLayout.LayoutParams timepickerPramater = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    timepickerPramater.setMargins(10, 5, 5, 5);
                    et_info.setLayoutParams(timepickerPramater);

                    // A positive sortOrder on the option is used as the field's byte limit. Zero
                    // or a negative value leaves the field's default limit.
                    if(option.getSortOrder()>0){
                        et_info.setMaxByteLength(option.getSortOrder());
                    }
                    et_info.setTextAppearance(context, R.style.content_small_text);
                    // An empty or null name leaves the field blank instead of showing "null" from
                    // the string concatenation.
                    if (option.getName() != null && !option.getName().equals(""))
                        et_info.setText("" + option.getName());
                    if (!editable) {
                        et_info.setEnabled(false);
                        et_info.setAutoLinkMask(1);
                    }

                    // Passes the touch to the field first so the caret moves, then records this
                    // row and the caret for restoring after a rebuild. A selection end of 0 is
                    // treated as "put the caret at the end": for the text "abc" that gives 3.
                    et_info.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            v.onTouchEvent(event);
                            selectedIndex = position;
                            if (et_info.getSelectionEnd() > 0) {
                                cursorPosition = et_info.getSelectionEnd();
                                Logger.log("TipReport", "setOnTouchListener" + cursorPosition);
                            } else
                                cursorPosition = et_info.getText().toString().length();
                            return false;
                        }
                    });


                    // After notifyDataSetChanged rebuilds the rows, only the field on the
                    // last-touched row asks for focus again. setSelection throws if cursorPosition
                    // is past the text length, and that exception is swallowed, leaving the caret
                    // where the field puts it.
                    if (selectedIndex != -1 && selectedIndex == position) {

                        et_info.requestFocus();
                        try {
                            et_info.setSelection(cursorPosition);
                        } catch (Exception e) {

                        }


                    }

                    et_info.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Non-empty text: the typed text becomes the option's name. The branch
                            // below runs if the option was not selected yet ("" or "0") or if the
                            // text differs from the previous name, so each new keystroke selects
                            // the option and re-keys its child rows.
                            if (s != null && !s.toString().equals("")) {
                                String previousName = option.getName();
                                option.setName(s.toString());
                                Logger.log("TipReport", "value=" + option.getAddress());
                                if (option.getAddress().equals("") || option.getAddress().equals("0") || !option.getName().equals(previousName)) {

                                    // For single choice, other options are cleared by name
                                    // comparison, so an option whose name matches the typed text
                                    // stays untouched. The option is then forced to "1" without
                                    // toggling, so typing never deselects it.
                                    if (node.getPhone().equals("single")) {
                                        for (int i = 0; i < node.getParents().size(); i++) {
                                                if (!node.getParents().get(i).getName().equals("" + option.getName()))
                                                    node.getParents().get(i).setAddress("0");
                                        }
                                        option.setAddress("1");
                                    } else
                                        option.setAddress("1");

                                    if (option.getAddress().equals("1"))
                                        tagView.setBackgroundResource(R.drawable.btn_chat_recordaudio_pressed);

                                    // childItemsMap is keyed by choice name + icon, then by option
                                    // name. For the "other option" the option name is the text
                                    // typed so far, so the lookup follows each keystroke: the
                                    // previous text's child rows go and the new text's come.
                                    if (childItemsMap.get(node.getName() + node.getIcon()) != null) {
                                        // isRemvce serves as a change flag: any entry means items
                                        // changed and the list needs a refresh. removeChildItems
                                        // adds one entry for each removal that changed items.
                                        List<String> isRemvce = new ArrayList<String>();
                                        removeChildItems(childItemsMap.get(node.getName() + node.getIcon()).get(previousName), isRemvce);
                                        List<OrgNode> childItems = childItemsMap.get(node.getName() + node.getIcon()).get(option.getName());
                                        if (childItems != null) {
                                            // Inserts the child rows for the new text, if the map
                                            // has any, directly after the Choice row. When
                                            // position is the last index, addAll(position + 1)
                                            // would equal size, and plain addAll gives the same
                                            // result.
                                            if (position < items.size() - 1)
                                                items.addAll(position + 1, childItems);
                                            else
                                                items.addAll(childItems);
                                            isRemvce.add("");
                                        }
                                        if (isRemvce.size() > 0)
                                            notifyDataSetChanged();
                                    }

                                }

                            } else {
                                // Empty text: the name becomes "". If the option was selected, it
                                // is deselected, its highlight is cleared and the child rows keyed
                                // by the old text are removed.
                                String previousName = option.getName();
                                option.setName("");
                                if (option.getAddress().equals("1")) {
                                    option.setAddress("0");
                                    tagView.setBackgroundResource(0);

                                    if (childItemsMap.get(node.getName() + node.getIcon()) != null) {
                                        List<OrgNode> childItems = childItemsMap.get(node.getName() + node.getIcon()).get(previousName);
                                        if (childItems != null) {
                                            List<String> isRemvce = new ArrayList<String>();
                                            removeChildItems(childItems, isRemvce);
                                            if (isRemvce.size() > 0)
                                                notifyDataSetChanged();
                                        }
                                    }
                                }

                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            // Records where the caret will sit after the pending change. For
                            // example, replacing nothing at offset 5 with 2 characters gives 7,
                            // which is restored when the rebuild refocuses the field.
                            cursorPosition = start + after;
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    tagView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TipTypeActivity.isKeyboardHidden && (context instanceof TipTypeActivity) && editable) {
                                InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                TipTypeActivity.isKeyboardHidden = true;
                            }

                            // The insert-or-remove choice is made from the state before the toggle
                            // below. Any value other than "1", including "", means the option is
                            // about to become selected, so its child rows are added. "1" takes the
                            // remove branch.
                            if (!option.getAddress().equals("1")) {


                                // Inserts the child rows keyed by the option's current name, or by
                                // the text typed so far for an "other option", directly after the
                                // Choice row. If the name has no map entry, nothing is inserted.
                                if (childItemsMap.get(node.getName() + node.getIcon()) != null) {
                                    List<OrgNode> childItems = childItemsMap.get(node.getName() + node.getIcon()).get(option.getName());
                                    if (childItems != null) {

                                        if (position < items.size() - 1)
                                            items.addAll(position + 1, childItems);
                                        else
                                            items.addAll(childItems);

                                    }
                                }
                            } else {

                                // Deselecting removes this option's child rows and, through
                                // removeChildItems, the rows of any nested choices under them, and
                                // resets those nodes' addresses.
                                if (childItemsMap.get(node.getName() + node.getIcon()) != null) {
                                    List<OrgNode> childItems = childItemsMap.get(node.getName() + node.getIcon()).get(option.getName());
                                    if (childItems != null) {
                                        removeChildItems(childItems, new ArrayList<String>());
                                    }
                                }


                            }


                            // Single choice: all other options are set to "0", then the tapped one
                            // toggles. With A at "1" and B at "0", tapping B gives A "0" and B
                            // "1". Tapping B again leaves nothing selected. A's child rows are not
                            // removed here: the "0" check at the end of each option's build
                            // removes them on the rebuild.
                            if (node.getPhone().equals("single")) {

                                for (int i = 0; i < node.getParents().size(); i++) {
                                    if (!node.getParents().get(i).getName().equals("" + option.getName()))
                                        node.getParents().get(i).setAddress("0");
                                }
                                if (option.getAddress().equals("1"))
                                    option.setAddress("0");
                                else
                                    option.setAddress("1");

                            } else {
                                if (option.getAddress().equals("1"))
                                    option.setAddress("0");
                                else
                                    option.setAddress("1");

                            }


                            Logger.log("TipReport", "onclick choiceItemTextView");
                            // Always refreshes, which rebuilds every row from the changed items
                            // list and option addresses.
                            notifyDataSetChanged();
                        }
                    });
                    layout.addView(itemLayout);


                    // Runs on every build. Any option stored as "0" has its child rows removed,
                    // which drops rows left behind when another option's tap cleared it. An
                    // address of "" does not match, so an option that was never set keeps whatever
                    // rows are present.
                    if (option.getAddress().equals("0")) {

                        if (childItemsMap.get(node.getName() + node.getIcon()) != null) {
                            List<OrgNode> childItems = childItemsMap.get(node.getName() + node.getIcon()).get(option.getName());
                            if (childItems != null) {
                                List<String> isRemvce = new ArrayList<String>();
                                // Removing rows during a build and then calling
                                // notifyDataSetChanged makes the list build again. The second pass
                                // finds nothing to remove, so isRemvce stays empty and the cycle
                                // stops.
                                removeChildItems(childItems, isRemvce);
                                Logger.log("TipReport", "isRemvce000=" + isRemvce.size());
                                if (isRemvce.size() > 0)
                                    notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // An ordinary option is a padded text label with the same selected background
                    // and the same toggle rules as the "other option" tag.
                    TextView tv = new TextView(context);
                    tv.setTextColor(Color.BLACK);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp2.gravity = Gravity.CENTER_VERTICAL;
                    lp2.setMargins(25, 10, 5, 10);
                    tv.setLayoutParams(lp2);
                    tv.setAutoLinkMask(1);
                    tv.setText(option.getName());
                    tv.setTextAppearance(context, R.style.content_small_text);
                    if (option.getAddress().equals("1"))
                        tv.setBackgroundResource(R.drawable.btn_chat_recordaudio_pressed);
                    tv.setPadding(10, 10, 10, 10);
                    layout.addView(tv);

                    // The add-or-remove choice is made from the state before the toggle below. An
                    // option at "" or "0" gets its child rows, and an option at "1" loses them.
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TipTypeActivity.isKeyboardHidden && (context instanceof TipTypeActivity) && editable) {
                                InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                TipTypeActivity.isKeyboardHidden = true;
                            }

                            if (!option.getAddress().equals("1")) {

                                if (childItemsMap.get(node.getName() + node.getIcon()) != null) {
                                    List<OrgNode> childItems = childItemsMap.get(node.getName() + node.getIcon()).get(option.getName());
                                    if (childItems != null) {
                                        if (position < items.size() - 1)
                                            items.addAll(position + 1, childItems);
                                        else
                                            items.addAll(childItems);

                                    }
                                }
                            } else {

                                if (childItemsMap.get(node.getName() + node.getIcon()) != null) {
                                    List<OrgNode> childItems = childItemsMap.get(node.getName() + node.getIcon()).get(option.getName());
                                    if (childItems != null) {
                                        // The removal result is not used for a refresh here. The
                                        // unconditional notifyDataSetChanged at the end of this
                                        // handler covers it.
                                        List<String> isRemvce = new ArrayList<String>();
                                        removeChildItems(childItems, isRemvce);
                                    }
                                }
                            }

                            if (node.getPhone().equals("single")) {

                                for (int i = 0; i < node.getParents().size(); i++) {
                                    if (!node.getParents().get(i).getName().equals("" + option.getName()))
                                        node.getParents().get(i).setAddress("0");
                                }
                                if (option.getAddress().equals("1"))
                                    option.setAddress("0");
                                else
                                    option.setAddress("1");

                            } else {
                                if (option.getAddress().equals("1"))
                                    option.setAddress("0");
                                else
                                    option.setAddress("1");

                            }


                            Logger.log("TipReport", "onclick choiceItemTextView");
                            notifyDataSetChanged();
                        }
                    });


                    // Same rebuild-time cleanup as for the "other option": an option at "0" loses
                    // its child rows, with a second refresh only if items actually changed.
                    if (option.getAddress().equals("0")) {

                        if (childItemsMap.get(node.getName() + node.getIcon()) != null) {
                            List<OrgNode> childItems = childItemsMap.get(node.getName() + node.getIcon()).get(option.getName());
                            if (childItems != null) {
                                List<String> isRemvce = new ArrayList<String>();
                                removeChildItems(childItems, isRemvce);
                                Logger.log("TipReport", "isRemvce000=" + isRemvce.size());
                                if (isRemvce.size() > 0)
                                    notifyDataSetChanged();
                            }
                        }
                    }

                }
            }

        } else if (node.getPath().equals("Text")) {

            if (node.getPhone().equals("radio")) {
                CheckBox cb = new CheckBox(context);
                cb.setTextColor(Color.BLACK);
                cb.setText(node.getName());
                cb.setAutoLinkMask(1);
                cb.setTextAppearance(context, R.style.content_normal_text);
                cb.getPaint().setFakeBoldText(true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.setMargins(5, 10, 5, 10);
                cb.setLayoutParams(lp);
                layout.addView(cb);
                final CheckBox checkBox = cb;
                if (node.getAddress().equals("1"))
                    cb.setChecked(true);
                else
                    cb.setChecked(false);


                cb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TipTypeActivity.isKeyboardHidden && (context instanceof TipTypeActivity) && editable) {
                            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            TipTypeActivity.isKeyboardHidden = true;
                        }

                        // Unlike the Anonymous checkbox, this one does not disable itself when
                        // editable is false, and it touches no static flag.
                        if (checkBox.isChecked())
                            node.setAddress("1");
                        else
                            node.setAddress("0");
                    }
                });

            } else {
                TextView tv_tag = new TextView(context);
                tv_tag.setTextColor(Color.BLACK);
                tv_tag.setText(node.getName());
                tv_tag.setAutoLinkMask(1);
                tv_tag.setTextAppearance(context, R.style.content_normal_text);
                tv_tag.getPaint().setFakeBoldText(true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.setMargins(5, 10, 5, 10);
                tv_tag.setLayoutParams(lp);
                layout.addView(tv_tag);
            }


        } else if (node.getPath().equals("Textbox")) {

            TextView tv_tag = new TextView(context);
            tv_tag.setTextColor(Color.BLACK);
            tv_tag.setText(node.getName());
            tv_tag.setAutoLinkMask(1);
            tv_tag.setTextAppearance(context, R.style.content_normal_text);
            tv_tag.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(5, 10, 5, 10);
            tv_tag.setLayoutParams(lp);


            final LinearLayout parentLayout;
            final LinearLayout itemLayout;
            final TextView tagView;
            final TextView infoTextView;
            final MaxByteLengthEditText et_info;


            LayoutInflater mInflater = LayoutInflater.from(context);
            View view = mInflater.inflate(
                    R.layout.showtip_adapter_other_item, null);

            parentLayout = (LinearLayout) view
                    .findViewById(R.id.other_item_lay_parent);

            itemLayout = (LinearLayout) view
                    .findViewById(R.id.other_item_lay);
            et_info = (MaxByteLengthEditText) view
                    .findViewById(R.id.et_info);

            et_info.setVisibility(View.VISIBLE);
            tagView = (TextView) view.findViewById(R.id.tv_other_tag);
            infoTextView = (TextView) view.findViewById(R.id.tv_other_info);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.gravity = Gravity.CENTER_VERTICAL;
            lp2.setMargins(25, 10, 5, 10);
            itemLayout.setLayoutParams(lp2);
            tagView.setVisibility(View.GONE);
            infoTextView.setVisibility(View.GONE);
            parentLayout.removeAllViews();
            // A positive sortOrder on the node becomes the field's byte limit.
            if(node.getSortOrder()>0){
                et_info.setMaxByteLength(node.getSortOrder());
            }
            LinearLayout.LayoutParams timepickerPramater = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            timepickerPramater.setMargins(10, 5, 5, 5);
            et_info.setLayoutParams(timepickerPramater);
            layout.addView(tv_tag);
            layout.addView(itemLayout);
            if (!editable)
                et_info.setEnabled(false);

            // Records this row as selected, plus the caret: the selection end, or the text length
            // when the end is 0, so the field gets focus and caret back after the next rebuild.
            et_info.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.onTouchEvent(event);
                    selectedIndex = index;
                    if (et_info.getSelectionEnd() > 0) {
                        cursorPosition = et_info.getSelectionEnd();
                        Logger.log("TipReport", "setOnTouchListener" + cursorPosition);
                    } else
                        cursorPosition = et_info.getText().toString().length();


                    return false;
                }
            });
            // The text is set before the watcher is attached below, so filling in the stored value
            // does not write back to the node or move cursorPosition.
            if (node.getAddress() != null)
                et_info.setText("" + node.getAddress());
            // Refocuses only the row last touched. A cursorPosition past the text length throws in
            // setSelection, and that exception is swallowed.
            if (selectedIndex != -1 && selectedIndex == index) {

                et_info.requestFocus();
                try {
                    et_info.setSelection(cursorPosition);
                } catch (Exception e) {

                }


            }
            // Every change, including deleting all text, writes the whole current text to the
            // address, so the node always matches the field.
            et_info.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null && s.toString() != null) {
                        node.setAddress(s.toString());
                    } else
                        node.setAddress("");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    cursorPosition = start + after;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


        } else if (node.getPath().equals("Title")) {

            TextView tv_tag = new TextView(context);
            tv_tag.setTextColor(Color.BLACK);
            tv_tag.setText(node.getName());
            tv_tag.setTextAppearance(context, R.style.content_normal_text);
            tv_tag.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(5, 10, 5, 10);
            tv_tag.setLayoutParams(lp);

            if (node.isVisible()) {
                TipTypeActivity.hasTitle = true;
                final LinearLayout parentLayout;
                final LinearLayout itemLayout;
                final TextView tagView;
                final TextView infoTextView;
                final MaxByteLengthEditText et_info;


                LayoutInflater mInflater = LayoutInflater.from(context);
                View view = mInflater.inflate(
                        R.layout.showtip_adapter_other_item, null);

                parentLayout = (LinearLayout) view
                        .findViewById(R.id.other_item_lay_parent);

                itemLayout = (LinearLayout) view
                        .findViewById(R.id.other_item_lay);
                et_info = (MaxByteLengthEditText) view
                        .findViewById(R.id.et_info);

                et_info.setVisibility(View.VISIBLE);
                tagView = (TextView) view.findViewById(R.id.tv_other_tag);
                infoTextView = (TextView) view.findViewById(R.id.tv_other_info);

                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp2.gravity = Gravity.CENTER_VERTICAL;
                lp2.setMargins(25, 10, 5, 10);
                itemLayout.setLayoutParams(lp2);
                tagView.setPadding(10, 10, 10, 10);
                tagView.setVisibility(View.GONE);
                infoTextView.setVisibility(View.GONE);
                parentLayout.removeAllViews();
                if(node.getSortOrder()>0){
                    et_info.setMaxByteLength(node.getSortOrder());
                }

                LinearLayout.LayoutParams timepickerPramater = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                timepickerPramater.setMargins(10, 5, 5, 5);
                et_info.setLayoutParams(timepickerPramater);
                layout.addView(tv_tag);
                layout.addView(itemLayout);

                et_info.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.onTouchEvent(event);
                        selectedIndex = index;

                        Logger.log("TipReport", "Title setOnTouchListener=" + et_info.getSelectionStart() + "end=" + et_info.getSelectionEnd() + "selectedIndex=" + selectedIndex);
                        // Uses the selection start where the other fields use the end. A start of
                        // 0 puts the caret at the end of the text instead.
                        if (et_info.getSelectionStart() > 0) {
                            cursorPosition = et_info.getSelectionStart();
                        } else
                            cursorPosition = et_info.getText().toString().length();


                        return false;
                    }
                });
                if (!editable)
                    et_info.setEnabled(false);

                try {
                    // An empty title defaults to the current tip's sortOrder as text, but only
                    // when Constants.mContext is a TipTypeActivity and currentTip is set. A null
                    // address throws here, and the catch skips the default.
                    if (node.getAddress().equals("") && TipTypeActivity.currentTip != null && Constants.mContext != null && (Constants.mContext instanceof TipTypeActivity)) {
                        node.setAddress(TipTypeActivity.currentTip.getSortOrder() + "");
                    }
                } catch (Exception e) {
                }


                if (node.getAddress() != null) {
                    et_info.setText("" + node.getAddress());
                    // tipTitle is refreshed from the node on every build as well as on every edit
                    // below, so the activity sees the latest title even if no typing happened.
                    TipTypeActivity.tipTitle = node.getAddress() + "";
                }
                Logger.log("TipReport", "Title selectedIndex=" + selectedIndex + "position=" + index);
                // Restores focus and caret to the title field only if it was the last one touched.
                if (selectedIndex != -1 && selectedIndex == index) {

                    et_info.requestFocus();
                    try {
                        et_info.setSelection(cursorPosition);
                    } catch (Exception e) {

                    }


                }
                // Attached after setText so the initial fill does not fire it. Every edit updates
                // both the node and the static title.
                et_info.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Logger.log("TipReport", "addTextChangedListener onTextChanged start=" + start + "before=" + before);
                        if (s != null && s.toString() != null) {
                            node.setAddress(s.toString());
                            TipTypeActivity.tipTitle = s.toString();
                        } else {
                            node.setAddress("");
                            TipTypeActivity.tipTitle = "";
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        Logger.log("TipReport", "addTextChangedListener beforeTextChanged start=" + start + "after=" + after);

                        cursorPosition = start + after;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {


                    }
                });

            } else {
                // Read-only title: the address is shown as plain text, and tipTitle is still set
                // from it.
                TextView tv_info = new TextView(context);
                LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpl.setMargins(25, 10, 5, 10);
                tv_info.setLayoutParams(lpl);
                tv_info.setText(node.getAddress());
                tv_info.setAutoLinkMask(1);
                tv_info.setTextColor(Color.BLACK);
                tv_info.setTextAppearance(context, R.style.content_small_text);
                TipTypeActivity.tipTitle = node.getAddress() + "";
                layout.addView(tv_tag);
                layout.addView(tv_info);

            }
        } else if (node.getPath().equals("Attachment")) {

            final LinearLayout parentLayout;
            final RelativeLayout itemLayout;
            final ImageView imageAdd;
            final TextView tv;

            LayoutInflater mInflater = LayoutInflater.from(context);
            View view = mInflater.inflate(
                    R.layout.tip_report_adapter_part2, null);

            parentLayout = (LinearLayout) view
                    .findViewById(R.id.tip_report_adapter_part2_parent);

            itemLayout = (RelativeLayout) view
                    .findViewById(R.id.tip_report_adapter_part2);
            tv = (TextView) view
                    .findViewById(R.id.tv_attachment);
            imageAdd = (ImageView) view
                    .findViewById(R.id.img_attach_add);
            // The header shows the node's path, which is always "Attachment" in this branch, not
            // its name.
            tv.setText(node.getPath());
            tv.setTextAppearance(context, R.style.content_normal_text);
            tv.getPaint().setFakeBoldText(true);

            // Disabling the add button blocks its taps. The delete icons below are not disabled.
            if (!editable)
                imageAdd.setEnabled(false);

            imageAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TipTypeActivity.isKeyboardHidden && (context instanceof TipTypeActivity) && editable) {
                        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        TipTypeActivity.isKeyboardHidden = true;
                    }

                    // Caps the list at 32 files: at 32 or more, a message dialog appears and no
                    // file chooser opens.
                    if (node.getParents().size() >= 32) {
                        MyMessageDialog.Builder bc = new MyMessageDialog.Builder(context);
                        bc.setMessageRes(R.string.TipReportAdapter_str3);
                        bc.setTitleRes(R.string.dialog_title);
                        bc.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        bc.setNegativeHidden(true);
                        MyMessageDialog myMessageDialog = bc.buildAlertDialog();
                        myMessageDialog.show();

                    } else {
                        chooseFile = new ChooseFile(context);

                        chooseFile.setFileSelectListener(new ChooseFile.FileSelectListener() {

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFileSelected(String path) {
                                File file = new File(path);
                                // The limit is 8 * 1024 * 1024 = 8,388,608 bytes, so a file of
                                // exactly that size is accepted. File.length() also returns 0 for
                                // a path that does not exist, so a missing file gets the
                                // empty-file message.
                                if (file.length() > 8 * 1024 * 1024) {//>8M
                                    MyMessageDialog.Builder bc = new MyMessageDialog.Builder(context);
                                    bc.setMessageRes(R.string.TipReportAdapter_str4);
                                    bc.setTitleRes(R.string.dialog_title);
                                    bc.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                                    bc.setNegativeHidden(true);
                                    MyMessageDialog myMessageDialog = bc.buildAlertDialog();
                                    myMessageDialog.show();

                                } else if (file.length() == 0) {// empty file
                                    MyMessageDialog.Builder bc = new MyMessageDialog.Builder(context);
                                    bc.setMessageRes(R.string.TipReportAdapter_str6);
                                    bc.setTitleRes(R.string.dialog_title);
                                    bc.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                                    bc.setNegativeHidden(true);
                                    MyMessageDialog myMessageDialog = bc.buildAlertDialog();
                                    myMessageDialog.show();

                                } else {

                                    // A path that is already attached returns silently, so picking
                                    // the same file twice adds it once.
                                    List<OrgNode> parents = node.getParents();

                                    if (parents != null) {

                                        for (int j = 0; j < parents.size(); j++) {
                                            if (parents.get(j).getAddress().equals(path))
                                                return;
                                        }
                                    }

                                    // A file entry stores the path "File", the file name as its
                                    // name, the byte size in index (it fits in an int under the 8
                                    // MiB limit) and the full path in its address.
                                    OrgNode fileNode = new OrgNode();
                                    fileNode.setPath("File");
                                    fileNode.setName("" + file.getName());
                                    fileNode.setIndex((int) file.length());
                                    fileNode.setAddress(path);

                                    node.getParents().add(fileNode);

                                    notifyDataSetChanged();

                                }

                            }

                        });

                        // Opens the chooser with mode 3 and dimensions read from static fields on
                        // TipTypeActivity.
                        chooseFile.show2(3, TipTypeActivity.screenWidth7, TipTypeActivity.screenHeight3);
                    }

                }
            });

            parentLayout.removeAllViews();
            layout.addView(itemLayout);
            // One inflated row per attached file, showing its name and its size formatted from the
            // stored byte count.
            for (int i = 0; i < node.getParents().size(); i++) {
                final OrgNode attachment=node.getParents().get(i);
                final TextView tv_name;
                final TextView tv_info;
                final ImageView img_delete;

                LayoutInflater mInflater2 = LayoutInflater.from(context);
                View view2 = mInflater2.inflate(
                        R.layout.tip_report_adapter_part3, null);

                final LinearLayout parentLayout2 = (LinearLayout) view2
                        .findViewById(R.id.tip_report_adapter_part3_parent);

                final RelativeLayout itemLayout2 = (RelativeLayout) view2
                        .findViewById(R.id.tip_report_adapter_part3);
                tv_name = (TextView) view2
                        .findViewById(R.id.tv_file_name);
                tv_info = (TextView) view2
                        .findViewById(R.id.tv_file_info);
                img_delete = (ImageView) view2.findViewById(R.id.img_file_delete_icon);

                parentLayout2.removeAllViews();
                tv_name.setTextAppearance(context, R.style.content_small_text);
                tv_info.setTextAppearance(context, R.style.content_small_text);
                tv_name.setText(attachment.getName());
                tv_info.setText(FileUtils.getFileSize(attachment.getIndex()));

                img_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TipTypeActivity.isKeyboardHidden && (context instanceof TipTypeActivity) && editable) {
                            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            TipTypeActivity.isKeyboardHidden = true;
                        }
                        // Removes this exact file node object from the list, then refreshes so its
                        // row goes away.
                        node.getParents().remove(attachment);
                        notifyDataSetChanged();
                    }
                });

                layout.addView(itemLayout2);


            }
        } else if (node.getPath().equals("Multimedia")) {

            if (node.getName() != null && !node.getName().equals("")) {
                TextView tv = new TextView(context);
                tv.setTextColor(Color.BLACK);
                tv.setText("" + node.getName());
                tv.setTextAppearance(context, R.style.content_normal_text);
                tv.getPaint().setFakeBoldText(true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.setMargins(5, 10, 5, 10);
                tv.setLayoutParams(lp);
                layout.addView(tv);
            }

            final LinearLayout lay_tip_report_adapter_part6_parent;
            final LinearLayout lay_tip_report_adapter_part6;
            final GridView gridview;

            LayoutInflater mInflater = LayoutInflater.from(context);
            View view = mInflater.inflate(
                    R.layout.tip_report_adapter_part6, null);

            lay_tip_report_adapter_part6_parent = (LinearLayout) view
                    .findViewById(R.id.lay_tip_report_adapter_part6_parent);

            lay_tip_report_adapter_part6 = (LinearLayout) view
                    .findViewById(R.id.lay_tip_report_adapter_part6);
            gridview = (GridView) view
                    .findViewById(R.id.gridview);

            lay_tip_report_adapter_part6_parent.removeAllViews();

            final List<OrgNode> multimediaOptions = node.getParents();

            // The grid adapter gets the same parents list, so changes it makes land in this node
            // without copying.
            MultimediaAdapter adapter = new MultimediaAdapter(context, multimediaOptions, reportType, editable);
            gridview.setAdapter(adapter);
            Logger.log("TipReport", "tipreportadapter Multimedia multimediaOptions=" + multimediaOptions.size());

            layout.addView(lay_tip_report_adapter_part6);
        }

    }

    /**
     * Removes the given rows from items and resets each removed node's address to its color value,
     * which clears selections and typed values. For each nested Choice among them, every option's
     * address is reset the same way, and that option's own child rows are removed recursively. An
     * entry is added to isRemvce for each removeAll call that changed items, so callers refresh
     * only when something moved.
     */
    public void removeChildItems(List<OrgNode> childItems, List<String> isRemvce) {
        if (childItems != null) {
            boolean isrev0 = items.removeAll(childItems);
            Logger.log("TipReport", "removeChild isrev0=" + isrev0);
            if (isrev0)
                isRemvce.add("");
            for (int k = 0; k < childItems.size(); k++) {
                String color = childItems.get(k).getColor();
                // The color field is used as the reset value for the address, so a node's color
                // must hold its default answer, for example "0" for an option.
                childItems.get(k).setAddress(color);
                if (childItems.get(k).getPath().equals("Choice")) {
                    List<OrgNode> childChoices = childItems.get(k).getParents();
                    if (childChoices != null) {
                        for (int s = 0; s < childChoices.size(); s++) {// a nested Choice also drops its options' child items
                            OrgNode child = childChoices.get(s);
                            String colorT = child.getColor();
                            // Any exception while clearing a nested option is swallowed, and the
                            // loop goes on to the next option.
                            try {
                                child.setAddress(colorT);
                                if (childItemsMap.get(childItems.get(k).getName() + childItems.get(k).getIcon()) != null) {
                                    List<OrgNode> childItems1 = childItemsMap.get(childItems.get(k).getName() + childItems.get(k).getIcon()).get(child.getName());
                                    if (childItems1 != null) {
                                        boolean isrev = items.removeAll(childItems1);
                                        if (isrev)
                                            isRemvce.add("");
                                        Logger.log("TipReport", "removeChild isrev=" + isrev);
                                        // This recursive call runs removeAll again, which finds
                                        // nothing left, but it still resets the addresses and
                                        // descends into choices nested one level deeper.
                                        removeChildItems(childItems1, isRemvce);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Follows the live items list, so rows inserted or removed by Choice handlers change the count
     * as soon as the list refreshes.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns null for every position, and getItemId below returns 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(5, 5, 5, 5);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addItemView(0, linearLayout, items.get(index), index);

        return linearLayout;
    }

    private class ViewHolder {
        private LinearLayout parentLayout;
        private LinearLayout itemLayout;
        private LinearLayout infoLayout;
        private TextView tagView;

    }

}
