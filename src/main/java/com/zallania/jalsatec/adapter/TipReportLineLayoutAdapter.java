/*
 * Builds a report form as Android views inside a LinearLayout held in a ScrollView, one group of
 * views per OrgNode item chosen by the item's path string, and writes user input straight back
 * into those OrgNode objects, with selection kept as the text "1" or "0" in a node's address. Each
 * constructor clears the container and runs addItemViews for every item. Listeners later change
 * the shared item list, inserting or removing dependent items found in subItemsMap, then call
 * refreshLayout to rebuild everything at the same scroll offset. Static fields here and in
 * TipTypeActivity carry keyboard state, title text, download progress and row views across
 * rebuilds and callbacks.
 */
package com.zallania.jalsatec.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.TextViewFixTouchConsume;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimeListener;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimePicker;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.utils.PermissionUtils;
import logging.Logger;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TipReportLineLayoutAdapter {
    /**
     * Static and replaced by every run of the editable constructor, so only the most recently
     * built form receives picked files. Its what-1 branch reads ChooseFileActivity.selectedFiles
     * and merges the files into the Attachment item; any other message code only reaches
     * super.handleMessage.
     */
    public static Handler chooseFileHandler;
    /**
     * Request code passed to startActivityForResult when the attachment button opens
     * ChooseFileActivity; the hosting activity gets the same number back in its result callback
     * and must compare against it.
     */
    private static final int chooseFileRequestCode = 9;
    /**
     * Keyed by an attachment node's address, these three static maps hold the progress ring,
     * download icon and progress bar of the row last built for that address. Each rebuild of an
     * Attachment row overwrites the entries, so download callbacks that began on an older row can
     * still reach the views that are now on screen.
     */
    public static Map<String, ProgressBar> circleProgressBars = new HashMap<>();
    public static Map<String, ImageView> deleteIcons = new HashMap<>();
    public static Map<String, ProgressBar> seekBars = new HashMap<>();
    /**
     * Used only to show the SlideDateTimePicker for Time items.
     */
    FragmentManager fragmentManager;
    int inputMode;
    Activity activity;
    Context context;
    ChooseFile chooseFile;
    LinearLayout container;
    /**
     * Gets an address-to-address entry when a download fails; a later successful download of the
     * same address removes it again.
     */
    Map<String, String> pendingDownloads = new HashMap<>();
    /**
     * When false, inputs are disabled or replaced by plain text and most click handlers skip their
     * keyboard hiding. The view-mode constructor always stores false, whatever it is given.
     */
    boolean editable = false;
    /**
     * Caret offset recorded by the text watchers as start plus after in beforeTextChanged, so
     * typing one character at offset 3 stores 4. After a rebuild the field at position
     * focusedIndex restores its caret here, and a setSelection failure from an out-of-range value
     * is swallowed.
     */
    int cursorPosition = 0;
    /**
     * Every EditText created since the last rebuild began; the click and touch handlers walk it to
     * clear focus before hiding the keyboard. refreshLayout and reloadAndScrollToTop empty it
     * before rebuilding, so it holds only fields of the current views.
     */
    List<EditText> editTexts = new ArrayList<>();
    /**
     * Static switch for required-title hints: while it is true, a visible Title item whose text is
     * blank shows its error line. Both constructors reset it to false, so a newly built form
     * starts without error lines.
     */
    public static boolean showEmptyHint = false;
    /**
     * Position of the item whose EditText takes focus and the saved caret during a build; -1 turns
     * this off. reloadAndScrollToTop sets 1000, which matches only an item at that position.
     */
    int focusedIndex = -1;
    /**
     * Passed through unchanged to the multimedia grid adapters.
     */
    String reportKey = "";
    /**
     * 1 selects the display-only layout: pickers and switches are hidden, unselected options and
     * empty sections are skipped, and attachment rows open or download files instead of deleting
     * them. Only the second constructor sets it; otherwise it stays 0.
     */
    int viewMode = 0;
    ScrollView scrollView;
    /**
     * The caller's list itself, not a copy, so inserting and removing dependent items here changes
     * the caller's data as well as the order in which refreshLayout draws items.
     */
    List<OrgNode> items;
    /**
     * Dependent items per choice: the outer key is a Choice item's name followed by its icon, the
     * inner key an option name. An item named "Kind" with icon "k" and option "Fire" reads
     * subItemsMap.get("Kindk").get("Fire"), and that list is inserted right after the item when
     * "Fire" becomes selected.
     */
    Map<String, Map<String, List<OrgNode>>> subItemsMap;
    /**
     * Static; set to the current time whenever a Time item with an empty value is filled in during
     * a build.
     */
    public static long selectedTimeMillis = 0;

    /**
     * Builds the editable report form into the container.
     *
     * @param container
     * @param items
     * @param editable
     */
    public TipReportLineLayoutAdapter(ScrollView scrollView, final LinearLayout container, String reportKey, Context context,
                                      List<OrgNode> items, boolean editable,
                                      Map<String, Map<String, List<OrgNode>>> subItemsMap, int inputMode, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        // Reset before anything is built so hint state left by an earlier form does not mark this
        // form's empty title.
        TipReportLineLayoutAdapter.showEmptyHint = false;
        this.inputMode = inputMode;
        this.context = context;
        // The context must be an Activity; any other Context makes this cast throw before anything
        // is built.
        activity = (Activity) context;
        this.items = items;
        this.editable = editable;
        this.subItemsMap = subItemsMap;
        this.reportKey = reportKey;
        this.container = container;
        this.scrollView = scrollView;

        // Any touch on the scroll view closes the keyboard while TipTypeActivity.isKeyboardHidden
        // says it is open: every tracked EditText loses focus, the soft input is toggled and the
        // flag is set, so further touches skip this block while the flag stays true.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange");
                if (!TipTypeActivity.isKeyboardHidden) {
                    try {
                        // An exception while clearing focus is logged and the keyboard is still
                        // hidden afterwards, because the hiding steps sit outside the try.
                        for (int i = 0; i < editTexts.size(); i++) {
                            EditText editText = editTexts.get(i);
                            if (editText != null) {
                                editText.clearFocus();
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                        e.printStackTrace();
                    }
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard rather than only hiding it, so this path
                    // relies on the shared flag being false only while the keyboard is actually
                    // shown.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    TipTypeActivity.isKeyboardHidden = true;
                }

                // Returning false leaves the event unconsumed, so the ScrollView still scrolls on
                // the same touch.
                return false;
            }
        });

        // Cleared so a reused container does not keep views from an earlier form under the new
        // ones.
        container.removeAllViews();
        // The index lets addItemViews double the top margin of the first item and compare the row
        // with focusedIndex.
        for (int i = 0; i < items.size(); i++) {
            addItemViews(0, container, items.get(i), i);
        }

        // The no-argument Handler binds to the looper of the thread running the constructor, so
        // handleMessage runs on that thread.
        chooseFileHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 1 is the only code handled; the picked files come from the static
                // ChooseFileActivity.selectedFiles map, whose keys are file paths. A null map does
                // nothing and skips the rebuild.
                if (msg.what == 1) {
                    Map<String, String> selectedFiles = ChooseFileActivity.selectedFiles;
                    if (selectedFiles != null) {
                        Iterator<String> iter = selectedFiles.keySet().iterator();
                        OrgNode attachOption = null;
                        // Every Attachment item has its file list emptied, so the picked set
                        // replaces earlier attachments instead of adding to them. If several items
                        // have that path, all are emptied but only the last one found receives the
                        // files; an exception from any item ends the scan early.
                        for (int i = 0; i < items.size(); i++) {
                            try {
                                OrgNode item = items.get(i);
                                if (item.getPath().equals("Attachment")) {
                                    attachOption = items.get(i);
                                    List<OrgNode> fileNodes = attachOption.getParents();
                                    fileNodes.clear();
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                        // Each picked path that still exists becomes a child node with path
                        // "File", name from the file name, index holding the length in bytes, and
                        // address holding the full path. A 2048-byte file at /sdcard/a.pdf gives
                        // name "a.pdf" and index 2048; the int cast keeps only the low 32 bits of
                        // lengths of 2 GiB or more. Paths that no longer exist are dropped.
                        while (iter.hasNext()) {
                            String key = iter.next();
                            File file = new File(key);
                            if (!file.exists()) {
                                continue;
                            }
                            if (attachOption != null) {
                                if (file.length() <= 8388608L) {
                                    file.length();
                                }
                                OrgNode insertNode = new OrgNode();
                                insertNode.setPath("File");

                                insertNode.setName(file.getName() + "");
                                insertNode.setIndex((int) (file.length()));

                                insertNode.setAddress(key);
                                attachOption.getParents().add(insertNode);
                            }
                        }
                        // Attachment rows are drawn from the item's children, so the whole form is
                        // rebuilt to show the new list.
                        refreshLayout();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Returns at once on null; otherwise calls getDeclaredFields on the picker's class and logs a
     * SecurityException or IllegalArgumentException under the ERROR tag.
     */
    public void reflectDatePicker(DatePicker datePicker) {
        if (datePicker == null)
            return;
        try {
            datePicker.getClass().getDeclaredFields();
        } catch (SecurityException e) {
            Logger.log("ERROR", e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.log("ERROR", e.getMessage());
        }
    }

    /**
     * Add the views of one report item to the layout.
     *
     * @param marginTop margin top
     * @param container Layout container
     * @param item
     * @param position  location
     */
    @SuppressLint("NewApi")
    public void addItemViews(int marginTop, LinearLayout container, OrgNode item, int position) {
        // Runs exactly once and serves as a block that each item branch can leave early with
        // break, so one call adds at most one item's views, for most paths followed by a divider.
        for (int pass = 0; pass < 1; pass++) {
            // Both margins come from the same dimension, rounded up to whole pixels, so 7.5 px
            // becomes 8. Most labels of the first item then get twice the top margin, 16 px in
            // that example.
            int topPadding = (int) Math.ceil(context.getResources().getDimension(R.dimen.list_item_top_small_padding));
            int bottomPadding = (int) Math.ceil(context.getResources().getDimension(R.dimen.list_item_top_small_padding));
            // The Result layout applies only when the whole form is this one item; every caller in
            // this class passes marginTop 0. It shows the item name, then each child's address as
            // a smaller linked line, and ends without a divider.
            if (items.size() == 1 && item.getPath().equals("Result") && marginTop == 0) {
                TextView choiceItemTextView = new TextView(context);
                choiceItemTextView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                choiceItemTextView.setText(item.getName());
                choiceItemTextView.setTextAppearance(context, R.style.content_normal_text);
                choiceItemTextView.setAutoLinkMask(Linkify.WEB_URLS);
                choiceItemTextView.setMovementMethod(LinkMovementMethod.getInstance());
                LinearLayout.LayoutParams params_choiceItemTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_choiceItemTextView.gravity = Gravity.LEFT;
                if (position == 0) {
                    params_choiceItemTextView.setMargins(0, topPadding + topPadding, 0, bottomPadding);
                } else {
                    params_choiceItemTextView.setMargins(0, topPadding, 0, bottomPadding);
                }
                choiceItemTextView.setLayoutParams(params_choiceItemTextView);
                container.addView(choiceItemTextView);
                List<OrgNode> subItems = item.getParents();
                if (subItems.size() > 0) {
                    for (int k = 0; k < subItems.size(); k++) {
                        TextView textView = new TextView(context);
                        textView.setTextColor(context.getResources().getColor(R.color.describe_info_color));
                        textView.setText(subItems.get(k).getAddress());
                        textView.setAutoLinkMask(Linkify.WEB_URLS);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setTextAppearance(context, R.style.content_normal_little_small_text);
                        LinearLayout.LayoutParams params_textView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params_textView.gravity = Gravity.LEFT;
                        // These margins are raw pixels, not scaled by screen density like the
                        // padding values above.
                        params_textView.setMargins(0, 10, 0, 15);
                        textView.setLayoutParams(params_textView);
                        container.addView(textView);
                    }
                }
                break;
            }
            // Anonymous is a single check row; in view mode nothing at all is drawn for it.
            if (item.getPath().equals("Anonymous")) {
                if (viewMode == 1) {
                    break;
                }
                View partSkillView = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);
                LinearLayout partSkillParent = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay_parent);
                LinearLayout partSkillLayout = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay);
                TextView choiceItemTextView1 = (TextView) partSkillView.findViewById(R.id.tv_other_tag);
                TextView otherInfoText = (TextView) partSkillView.findViewById(R.id.tv_other_info);
                EditText infoEdit = (EditText) partSkillView.findViewById(R.id.et_info);
                ImageView checkFlagValue = (ImageView) partSkillView.findViewById(R.id.iv_check);
                checkFlagValue.setVisibility(View.VISIBLE);
                infoEdit.setVisibility(View.GONE);

                // Emptying the inflated parent detaches the row, because a view that still has a
                // parent cannot be added to the container; the same step appears in every inflated
                // branch below.
                partSkillParent.removeAllViews();
                choiceItemTextView1.setTextColor(context.getResources().getColor(R.color.describe_info_color));
                choiceItemTextView1.setText(item.getName());
                choiceItemTextView1.setAutoLinkMask(Linkify.WEB_URLS);
                choiceItemTextView1.setMovementMethod(LinkMovementMethod.getInstance());
                choiceItemTextView1.setTextAppearance(context, R.style.content_normal_text);
                TextPaint textPaint = choiceItemTextView1.getPaint();
                // Address "1" means the box is ticked. TipTypeActivity.useAlternateType is set to
                // the opposite, so it is true exactly when the report is not marked. The click
                // handler below toggles from this static flag, not from the item, so the two must
                // stay in step.
                if (item.getAddress().equals("1")) {
                    checkFlagValue.setImageResource(R.mipmap.iv_checked);
                    TipTypeActivity.useAlternateType = false;
                } else {
                    checkFlagValue.setImageResource(R.mipmap.iv_no_checked);
                    TipTypeActivity.useAlternateType = true;
                }
                // A tap flips the item's address between "1" and "0" from the static flag and
                // swaps the icon; the keyboard is hidden first only for an editable form inside
                // TipTypeActivity.
                partSkillLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TipTypeActivity.isKeyboardHidden) {

                            if (context instanceof TipTypeActivity) {
                                if (editable) {
                                    try {
                                        for (int i = 0; i < editTexts.size(); i++) {
                                            EditText editText = editTexts.get(i);
                                            if (editText != null) {
                                                editText.clearFocus();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                        e.printStackTrace();
                                    }
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    TipTypeActivity.isKeyboardHidden = true;
                                }
                            }
                        }
                        if (TipTypeActivity.useAlternateType) {
                            item.setAddress("1");
                            TipTypeActivity.useAlternateType = false;
                            checkFlagValue.setImageResource(R.mipmap.iv_checked);
                        } else {
                            item.setAddress("0");
                            TipTypeActivity.useAlternateType = true;
                            checkFlagValue.setImageResource(R.mipmap.iv_no_checked);
                        }
                    }
                });

                // A disabled row gets no clicks, so a read-only form cannot change the mark.
                if (!editable) {
                    partSkillLayout.setEnabled(false);
                }

                // The row is added, then a divider view, the same pattern the other branches
                // follow.
                container.addView(partSkillLayout);
                View splitView = LayoutInflater.from(context).inflate(R.layout.tip_split_view, null);
                container.addView(splitView);
                break;
            }

            // Location is skipped only in view mode when both coordinates are 0; in edit mode it
            // is always drawn so a location can be added.
            if (item.getPath().trim().equals("Location")) {
                if ((item.getLatitude() != 0 || item.getLongitude() != 0) || viewMode != 1) {
                    View partSkillView = LayoutInflater.from(context).inflate(R.layout.tipreport_adapter_location_items, null);

                    LinearLayout partSkillParent = (LinearLayout) partSkillView.findViewById(R.id.showtip_location_adapter_item_parent);
                    BubbleLayout partSkillLayout = (BubbleLayout) partSkillView.findViewById(R.id.showtip_location_adapter_item);

                    RelativeLayout infoLay = (RelativeLayout) partSkillView.findViewById(R.id.location_info_lay);
                    TextView choiceItemTextView1 = (TextView) partSkillView.findViewById(R.id.tv_location_tag);
                    ImageView showLocationChoice = (ImageView) partSkillView.findViewById(R.id.iv_switch_location);
                    TextView hint_content = (TextView) partSkillView.findViewById(R.id.tv_address);
                    CircleImageView userHeaderImg_icon = (CircleImageView) partSkillView.findViewById(R.id.iv_location_default_icon);
                    userHeaderImg_icon.setType(1);
                    userHeaderImg_icon.setRoundRadius(20);

                    partSkillParent.removeAllViews();
                    choiceItemTextView1.setText(item.getName());
                    choiceItemTextView1.setAutoLinkMask(Linkify.WEB_URLS);
                    choiceItemTextView1.setMovementMethod(LinkMovementMethod.getInstance());
                    TextPaint textPaint = choiceItemTextView1.getPaint();

                    partSkillLayout.setNoneArrowWidth();
                    partSkillLayout.setCornersRadius(10);
                    // Both coordinates 0 means no location: the switch shows off and the info area
                    // is hidden. With only one coordinate 0, for example latitude 0 and longitude
                    // 12.5, the switch shows on and the info area is visible, but the address text
                    // stays empty.
                    if (item.getLatitude() == 0 && item.getLongitude() == 0) {
                        hint_content.setText("");
                        showLocationChoice.setImageResource(R.mipmap.switch_off_icon_nopadding);
                        infoLay.setVisibility(View.GONE);
                    } else {
                        if (item.getLatitude() == 0 || item.getLongitude() == 0) {
                            hint_content.setText("");
                        } else {
                            hint_content.setText(item.getDescription());
                        }
                        showLocationChoice.setImageResource(R.mipmap.switch_on_icon_nopadding);
                        infoLay.setVisibility(View.VISIBLE);
                    }
                    container.addView(partSkillLayout);
                    // In view mode a tap on the info area sends message what 6 to
                    // TipTypeActivity.uiHandler with latitude, longitude and address, or, when
                    // Constants.isChromeBook is true, shows the notice_str138 dialog instead. The
                    // switch is hidden, so the location cannot be removed.
                    if (viewMode == 1) {
                        infoLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike the edit-mode handlers, this one hides the keyboard
                                // without checking editable.
                                if (!TipTypeActivity.isKeyboardHidden) {

                                    if (context instanceof TipTypeActivity) {
                                        try {
                                            for (int i = 0; i < editTexts.size(); i++) {
                                                EditText editText = editTexts.get(i);
                                                if (editText != null) {
                                                    editText.clearFocus();
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                            e.printStackTrace();
                                        }
                                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        TipTypeActivity.isKeyboardHidden = true;
                                    }
                                }

                                if (Constants.isChromeBook) {
                                    MyMessageDialog.Builder tip_category_only_xml_dialog = new MyMessageDialog.Builder(context);
                                    tip_category_only_xml_dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // The builder is marked cancelable, but setCancelable(false)
                                    // on the created dialog is the last setting applied to it, so
                                    // the back key does not close it and the OK button dismisses
                                    // it.
                                    tip_category_only_xml_dialog.setCancelable(true);
                                    tip_category_only_xml_dialog.setMessage(R.string.notice_str138);
                                    tip_category_only_xml_dialog.setTitle(R.string.dialog_title);
                                    Dialog dialog = tip_category_only_xml_dialog.create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else {
                                    // Without a handler the tap does nothing.
                                    if (TipTypeActivity.uiHandler != null) {
                                        Message rptMsg = new Message();
                                        rptMsg.what = 6;
                                        rptMsg.getData().putDouble("latitude", item.getLatitude());
                                        rptMsg.getData().putDouble("longitude", item.getLongitude());
                                        rptMsg.getData().putString("address", item.getDescription());
                                        TipTypeActivity.uiHandler.sendMessage(rptMsg);
                                    }
                                }
                            }
                        });
                        showLocationChoice.setVisibility(View.GONE);
                    } else {
                        // In edit mode a tap on the info area sends message what 5 carrying the
                        // current coordinates and description, which are zeros when no location is
                        // set.
                        infoLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TipTypeActivity.isKeyboardHidden) {

                                    if (context instanceof TipTypeActivity) {
                                        if (editable) {
                                            try {
                                                for (int i = 0; i < editTexts.size(); i++) {
                                                    EditText editText = editTexts.get(i);
                                                    if (editText != null) {
                                                        editText.clearFocus();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                                e.printStackTrace();
                                            }
                                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            TipTypeActivity.isKeyboardHidden = true;
                                        }
                                    }
                                }

                                if (TipTypeActivity.uiHandler != null) {
                                    Message rptMsg = new Message();
                                    rptMsg.what = 5;
                                    rptMsg.getData().putDouble("latitude", item.getLatitude());
                                    rptMsg.getData().putDouble("longitude", item.getLongitude());
                                    rptMsg.getData().putString("address", item.getDescription());
                                    TipTypeActivity.uiHandler.sendMessage(rptMsg);
                                }

                                Logger.log("TipReport", "onclick choiceItemTextView");
                            }
                        });

                        // The switch works from the stored coordinates: at 0, 0 it sends an empty
                        // what 5 message; otherwise it clears latitude, longitude and description
                        // and rebuilds, which redraws the row switched off with the info area
                        // hidden.
                        showLocationChoice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TipTypeActivity.isKeyboardHidden) {

                                    if (context instanceof TipTypeActivity) {
                                        if (editable) {
                                            try {
                                                for (int i = 0; i < editTexts.size(); i++) {
                                                    EditText editText = editTexts.get(i);
                                                    if (editText != null) {
                                                        editText.clearFocus();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                                e.printStackTrace();
                                            }
                                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            TipTypeActivity.isKeyboardHidden = true;
                                        }
                                    }
                                }

                                if (item.getLatitude() == 0 && item.getLongitude() == 0) {
                                    if (TipTypeActivity.uiHandler != null) {
                                        TipTypeActivity.uiHandler.sendEmptyMessage(5);
                                    }
                                } else {
                                    showLocationChoice.setImageResource(R.mipmap.switch_off_icon_nopadding);
                                    item.setLatitude(0);
                                    item.setLongitude(0);
                                    item.setDescription("");
                                    refreshLayout();
                                }

                                Logger.log("TipReport", "onclick choiceItemTextView");
                            }
                        });
                    }
                    View splitView = LayoutInflater.from(context).inflate(R.layout.tip_split_view, null);
                    container.addView(splitView);
                }
            } else if (item.getPath().trim().equals("Time")) {
                String timeString = item.getAddress();
                View partSkillView = LayoutInflater.from(context).inflate(R.layout.tip_report_adapter_part5, null);
                LinearLayout partSkillParent = (LinearLayout) partSkillView.findViewById(R.id.tip_tip_report_parent_part5);
                LinearLayout partSkillLayout = (LinearLayout) partSkillView.findViewById(R.id.tip_tip_report_part5);
                LinearLayout btn_chooseTime = (LinearLayout) partSkillView.findViewById(R.id.lay_choose_time);

                ImageView choiceItemTextView1 = (ImageView) partSkillView.findViewById(R.id.iv_choose_time);
                EditText timeEdit = (EditText) partSkillView.findViewById(R.id.et_time);
                timeEdit.setBackground(null);
                TextView tagViewValue = (TextView) partSkillView.findViewById(R.id.tv_time_tag);
                partSkillParent.removeAllViews();
                tagViewValue.setText(item.getName());
                tagViewValue.setAutoLinkMask(Linkify.WEB_URLS);
                tagViewValue.setMovementMethod(LinkMovementMethod.getInstance());
                LinearLayout.LayoutParams params_tagViewValue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_tagViewValue.gravity = Gravity.CENTER_VERTICAL;
                if (position == 0) {
                    params_tagViewValue.setMargins(0, topPadding + topPadding, 0, bottomPadding);
                } else {
                    params_tagViewValue.setMargins(0, topPadding, 0, bottomPadding);
                }
                tagViewValue.setLayoutParams(params_tagViewValue);

                LinearLayout.LayoutParams params_btn_chooseTime = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_btn_chooseTime.gravity = Gravity.CENTER_VERTICAL;
                params_btn_chooseTime.setMargins(0, topPadding, 0, bottomPadding);
                btn_chooseTime.setLayoutParams(params_btn_chooseTime);
                container.addView(partSkillLayout);

                // An empty address is filled with the current time during the build itself, so
                // merely drawing the form gives the item a value; the static selectedTimeMillis
                // gets the same milliseconds.
                if (timeString.equals("")) {
                    DateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                    DateFormat simpleDateFormat_for_sever = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), Locale.ENGLISH);
                    selectedTimeMillis = System.currentTimeMillis();
                    java.util.Date curDate = new Date(selectedTimeMillis);
                    String timestr = simpleDateFormat.format(curDate);
                    String timestr_for_server = simpleDateFormat_for_sever.format(curDate);
                    item.setAddress(timestr_for_server);
                    item.setExtra(selectedTimeMillis + "");
                    // If the app-locale text comes out empty, the field is filled by formatting a
                    // fresh current date with the same pattern.
                    if (timestr == null || timestr.equals("")) {
                        timeEdit.setText(simpleDateFormat.format(new java.util.Date()));
                    } else
                        timeEdit.setText(timestr);
                } else {
                    // With milliseconds stored, the display is re-formatted in the current app
                    // locale. The extra must be decimal digits; other text makes parseLong throw
                    // here, and a null extra fails on equals. An address without an extra is shown
                    // as stored.
                    if (!item.getExtra().equals("")) {
                        DateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                        long time = Long.parseLong(item.getExtra());
                        String dt = simpleDateFormat.format(new Date(time));
                        timeEdit.setText(dt);
                    } else {
                        try {
                            timeEdit.setText(timeString);
                        } catch (Exception e) {
                            timeEdit.setText(timeString);
                            e.printStackTrace();
                        }
                    }
                }
                // View mode hides the picker icon, so the time cannot be changed.
                if (viewMode == 1) {
                    choiceItemTextView1.setVisibility(View.GONE);
                }
                // The picker always opens at the current time, not at the stored value. Choosing a
                // time writes both the English-locale text and the milliseconds to the item and
                // shows the app-locale text; cancelling changes nothing.
                choiceItemTextView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SlideDateTimePicker.Builder(fragmentManager)
                                .setListener(new SlideDateTimeListener() {
                                    @Override
                                    public void onDateTimeSet(java.util.Date date) {
                                        DateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                                        DateFormat simpleDateFormat_for_sever = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), Locale.ENGLISH);
                                        String timestr_for_server = simpleDateFormat_for_sever.format(date);
                                        item.setAddress(timestr_for_server);
                                        item.setExtra(date.getTime() + "");
                                        timeEdit.setText(simpleDateFormat.format(date));
                                    }

                                    @Override
                                    public void onDateTimeCancel() {
                                    }
                                })
                                .setInitialDate(new java.util.Date())
                                .build()
                                .show();
                    }
                });

                // A read-only form disables the icon, so the picker never opens.
                if (!editable) {
                    choiceItemTextView1.setEnabled(false);
                }
                View splitView = LayoutInflater.from(context).inflate(R.layout.tip_split_view, null);
                container.addView(splitView);
            } else if (item.getPath().equals("Choice")) {
                TextView choiceItemTextView = new TextView(context);
                choiceItemTextView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                choiceItemTextView.setText(item.getName());
                choiceItemTextView.setAutoLinkMask(Linkify.WEB_URLS);
                choiceItemTextView.setMovementMethod(LinkMovementMethod.getInstance());

                TextPaint textPaint = choiceItemTextView.getPaint();
                choiceItemTextView.setTextAppearance(context, R.style.content_normal_text);
                LinearLayout.LayoutParams params_choiceItemTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_choiceItemTextView.gravity = Gravity.CENTER_VERTICAL;
                if (position == 0) {
                    params_choiceItemTextView.setMargins(0, topPadding + topPadding, 0, bottomPadding);
                } else {
                    params_choiceItemTextView.setMargins(0, topPadding, 0, bottomPadding);
                }
                choiceItemTextView.setLayoutParams(params_choiceItemTextView);
                container.addView(choiceItemTextView);
                // The dropdown layout needs code "dropdown" and edit mode; a dropdown in view mode
                // falls through to the row list, which there shows only selected options.
                if (item.getCode().equals("dropdown") && viewMode != 1) {
                    List<OrgNode> itemOptions = item.getParents();
                    View view = LayoutInflater.from(context).inflate(R.layout.tip_report_show_dropdown_item, null);
                    final RelativeLayout dropdownView = (RelativeLayout) view.findViewById(R.id.drop_down_lay);

                    LinearLayout drop_down_parent_lay = (LinearLayout) view.findViewById(R.id.drop_down_parent_lay);
                    TextView tv_drop_down = (TextView) view.findViewById(R.id.tv_drop_down);
                    drop_down_parent_lay.removeAllViews();
                    // The summary joins the names of options whose address is "1" with ", " in
                    // option order, so A="1", B="0", C="1" gives "A, C". An "other option" with an
                    // empty name appears as the TipReportAdapter_str1 label.
                    String showValue = "";
                    for (int j = 0; j < itemOptions.size(); j++) {
                        if (itemOptions.get(j).getAddress().equals("1")) {
                            if (showValue.equals("")) {
                                if (itemOptions.get(j)!=null&&itemOptions.get(j).getPhone()!=null&&itemOptions.get(j).getPhone().equals("other option") && itemOptions.get(j).getName().equals("")) {
                                    showValue = context.getString(R.string.TipReportAdapter_str1);
                                }else {
                                    showValue = itemOptions.get(j).getName();
                                }
                            } else {
                                if (itemOptions.get(j)!=null&&itemOptions.get(j).getPhone()!=null&&itemOptions.get(j).getPhone().equals("other option") && itemOptions.get(j).getName().equals("")) {
                                    showValue += ", " + context.getString(R.string.TipReportAdapter_str1);
                                }else {
                                    showValue += ", " + itemOptions.get(j).getName();
                                }
                            }
                        }
                    }
                    tv_drop_down.setText(showValue);
                    dropdownView.setOnClickListener(new View.OnClickListener() {
                        // index of the value currently chosen in the picker
                        int direction = 0;

                        @Override
                        public void onClick(View v) {
                            // The content view is set after show(), once the dialog's window
                            // exists, and it replaces the default alert layout.
                            AlertDialog dialog = new AlertDialog.Builder(context).create();
                            Window window = dialog.getWindow();

                            dialog.show();
                            window.setContentView(R.layout.tip_report_dropdown_view);
                            Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
                            Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
                            NumberPicker numberPicker = (NumberPicker) window.findViewById(R.id.number_picker);
                            // Picker entries are the first selected option, if any, then every
                            // unselected option in order; other selected options are left out.
                            // A="0", B="1", C="1", D="0" gives B, A, D, and pressing OK without
                            // scrolling keeps B selected and turns C off.
                            List<String> items = new ArrayList<>();
                            for (int j = 0; j < itemOptions.size(); j++) {
                                if (itemOptions.get(j).getAddress().equals("1")) {
                                    if (itemOptions.get(j)!=null&&itemOptions.get(j).getPhone()!=null&&itemOptions.get(j).getPhone().equals("other option") && itemOptions.get(j).getName().equals("")) {
                                        items.add(context.getString(R.string.TipReportAdapter_str1));
                                    }else {
                                        items.add(itemOptions.get(j).getName());
                                    }
                                    break;
                                }
                            }
                            for (int j = 0; j < itemOptions.size(); j++) {
                                if (itemOptions.get(j)!=null&&!itemOptions.get(j).getAddress().equals("1")) {
                                    if (itemOptions.get(j)!=null&&itemOptions.get(j).getPhone()!=null&&itemOptions.get(j).getPhone().equals("other option") && itemOptions.get(j).getName().equals("")) {
                                        items.add(context.getString(R.string.TipReportAdapter_str1));
                                    }else {
                                        items.add(itemOptions.get(j).getName());
                                    }
                                }
                            }

                            // Displayed values are set before the range so their length covers max
                            // minus min plus one. At least one entry is needed: with no options
                            // setMaxValue gets -1 and NumberPicker throws.
                            numberPicker.setDisplayedValues(items.toArray(new String[items.size()]));
                            numberPicker.setMaxValue(items.size() - 1);
                            numberPicker.setMinValue(0);
                            numberPicker.setWrapSelectorWheel(false);
                            numberPicker.setValue(0);
                            // The index is reset on every opening, because the field lives on the
                            // click listener and would otherwise keep the last opening's choice
                            // while the picker starts at 0.
                            direction = 0;
                            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                    direction = newVal;
                                }
                            });

                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TipTypeActivity.isKeyboardHidden) {

                                        if (context instanceof TipTypeActivity) {
                                            if (editable) {
                                                try {
                                                    for (int i = 0; i < editTexts.size(); i++) {
                                                        EditText editText = editTexts.get(i);
                                                        if (editText != null) {
                                                            editText.clearFocus();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                                    e.printStackTrace();
                                                }
                                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                TipTypeActivity.isKeyboardHidden = true;
                                            }
                                        }
                                    }

                                    // direction indexes the same list that fed the picker. An
                                    // empty label, from an option with a blank name that is not an
                                    // "other option", clears the Choice item's own address and
                                    // leaves every option unchanged.
                                    String showValue1 = items.get(direction);
                                    if (showValue1.equals("")) {
                                        item.setAddress("");
                                    } else {
                                        // Options are matched by name, and every option with the
                                        // chosen name is set to "1". The TipReportAdapter_str1
                                        // label selects every "other option". Options selected
                                        // earlier are cleared first, so the summary rebuilt
                                        // below lists only the chosen value.
                                        for (OrgNode option : itemOptions) {
                                            option.setAddress("0");
                                            if (showValue1.equals(option.getName())) {
                                                option.setAddress("1");
                                            }
                                            if ((option!=null&&option.getPhone()!=null&&option.getPhone().equals("other option")) &&(showValue1.equals(context.getString(R.string.TipReportAdapter_str1)))) {
                                                option.setAddress("1");
                                            }
                                        }
                                    }
                                    // Rebuilt from the options exactly as when the row was drawn,
                                    // so the summary reflects what was just stored.
                                    String showValue = "";
                                    for (int j = 0; j < itemOptions.size(); j++) {
                                        if (itemOptions.get(j).getAddress().equals("1")) {
                                            if (showValue.equals("")) {
                                                if (itemOptions.get(j)!=null&&itemOptions.get(j).getPhone()!=null&&itemOptions.get(j).getPhone().equals("other option") && itemOptions.get(j).getName().equals("")) {
                                                    showValue = context.getString(R.string.TipReportAdapter_str1);
                                                }else {
                                                    showValue = itemOptions.get(j).getName();
                                                }
                                            } else {
                                                if (itemOptions.get(j)!=null&&itemOptions.get(j).getPhone()!=null&&itemOptions.get(j).getPhone().equals("other option") && itemOptions.get(j).getName().equals("")) {
                                                    showValue += ", " + context.getString(R.string.TipReportAdapter_str1);
                                                }else {
                                                    showValue += ", " + itemOptions.get(j).getName();
                                                }
                                            }
                                        }
                                    }
                                    tv_drop_down.setText(showValue);
                                    dialog.dismiss();
                                }
                            });
                            // Cancel closes the dialog without touching any option.
                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }

                    });
                    // The dropdown box fills the width and sits under the label with the usual
                    // margins.
                    LinearLayout.LayoutParams params_dropdownView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_dropdownView.gravity = Gravity.CENTER_VERTICAL;
                    params_dropdownView.setMargins(0, topPadding, 0, bottomPadding);
                    dropdownView.setLayoutParams(params_dropdownView);
                    container.addView(dropdownView);
                } else {
                    // Row list. imageViews receives each option's icon before any view-mode skip,
                    // so index j in it is always option j, which the single-choice handlers rely
                    // on when they clear every other icon.
                    List<OrgNode> itemOptions = item.getParents();
                    List<ImageView> imageViews = new ArrayList<>();
                    for (int j = 0; j < itemOptions.size(); j++) {
                        final OrgNode option = itemOptions.get(j);
                        final int currentIndex = j;
                        final List<ImageView> finalImageViews = imageViews;
                        // A phone value of "other option" marks the free-text option: its name
                        // holds whatever the user typed, and that text is also the key used to
                        // look up its dependent items.
                        if (option!=null &&option.getPhone()!=null && option.getPhone().equals("other option")) {
                            final View partSkillView = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);

                            LinearLayout partSkillParent = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay_parent);
                            LinearLayout partSkillLayout = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay);
                            TextView choiceItemTextView1 = (TextView) partSkillView.findViewById(R.id.tv_other_tag);
                            TextView otherInfoText = (TextView) partSkillView.findViewById(R.id.tv_other_info);
                            final EditText infoEdit = (EditText) partSkillView.findViewById(R.id.et_info);
                            // Added to editTexts so the click and touch handlers can take focus
                            // away from it before hiding the keyboard.
                            infoEdit.setFocusableInTouchMode(true);
                            editTexts.add(infoEdit);
                            TextView infoText = (TextView) partSkillView.findViewById(R.id.tv_info);
                            final ImageView checkFlagValue = (ImageView) partSkillView.findViewById(R.id.iv_check);
                            checkFlagValue.setVisibility(View.VISIBLE);
                            infoEdit.setVisibility(View.VISIBLE);

                            choiceItemTextView1.setText(R.string.TipReportAdapter_str1);
                            // A Choice whose phone is "single" draws radio icons; any other value
                            // draws check boxes.
                            if (option.getAddress().equals("1")) {
                                if (item.getPhone().equals("single")) {
                                    checkFlagValue.setImageResource(R.mipmap.radio_btn_check);
                                } else {
                                    checkFlagValue.setImageResource(R.mipmap.iv_checked);
                                }
                            } else {
                                if (item.getPhone().equals("single")) {
                                    checkFlagValue.setImageResource(R.mipmap.radio_btn_no_check);
                                } else {
                                    checkFlagValue.setImageResource(R.mipmap.iv_no_checked);
                                }
                            }
                            imageViews.add(checkFlagValue);
                            // In view mode the icon is hidden and an option whose address is empty
                            // or "0" is not drawn at all.
                            if (viewMode == 1) {
                                checkFlagValue.setVisibility(View.GONE);
                                if (option.getAddress().equals("") || option.getAddress().equals("0")) {
                                    continue;
                                }
                            }
                            otherInfoText.setVisibility(View.GONE);
                            partSkillParent.removeAllViews();
                            // A positive sortOrder becomes the filter's byte limit, so sortOrder
                            // 50 allows at most 50 bytes; zero or less keeps EmojiFilter's own
                            // settings.
                            if (option.getSortOrder() > 0) {
                                EmojiFilter emojiFilter = new EmojiFilter();
                                emojiFilter.setMaxByteLength(option.getSortOrder());
                                infoEdit.setFilters(new InputFilter[]{emojiFilter});
                            } else {
                                infoEdit.setFilters(new InputFilter[]{new EmojiFilter()});
                            }
                            // Text typed before an earlier rebuild is restored and the caret put
                            // after it; a setSelection failure is ignored.
                            if (option.getName() != null) {
                                if (!option.getName().equals("")) {
                                    infoEdit.setText(option.getName());
                                    infoText.setText(option.getName());
                                    try {
                                        infoEdit.setSelection(option.getName().length());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // Read-only forms show the text in a linked TextView instead of the
                            // disabled EditText.
                            if (!editable) {
                                infoEdit.setEnabled(false);
                                infoEdit.setVisibility(View.GONE);
                                infoText.setVisibility(View.VISIBLE);
                                infoText.setAutoLinkMask(Linkify.WEB_URLS);
                                infoText.setMovementMethod(LinkMovementMethod.getInstance());
                            } else {
                                // The item's color field carries hint text, applied only when it
                                // is non-empty.
                                if (item.getColor() != null && !item.getColor().equals("")) {
                                    infoEdit.setHintTextColor(context.getResources().getColor(R.color.hint_text_color));
                                    infoEdit.setHint(item.getColor());
                                }
                            }
                            // After a rebuild the row whose position equals focusedIndex takes
                            // focus back and restores the saved caret, so typing can continue in
                            // the new field.
                            if (focusedIndex != -1) {
                                if (focusedIndex == position) {
                                    infoEdit.requestFocus();
                                    try {
                                        infoEdit.setSelection(cursorPosition);
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            TextWatcher textWatcher;
                            textWatcher = new TextWatcher() {

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count,
                                                              int after) {

                                    // start + after is where the caret lands after the edit;
                                    // inserting 2 characters at offset 5 stores 7.
                                    cursorPosition = start + after;

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {

                                    // Non-empty text becomes the option's name and, if the option
                                    // was not selected yet, selects it: dependents found under the
                                    // new name are inserted right after this Choice item, and in
                                    // single mode every option with another name is set to "0"
                                    // with its dependents removed. hasRemoved marks any change to
                                    // the item list, insertion included, and forces a rebuild.
                                    if (s != null && !s.toString().equals("")) {
                                        option.setName(s.toString());
                                        if (!option.getAddress().equals("1")) {
                                            boolean hasRemoved = false;
                                            // The lookup key is the Choice item's name followed by
                                            // its icon, as in every subItemsMap access in this
                                            // class.
                                            if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                                List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(option.getName());
                                                if (subItems != null) {
                                                    // With 5 items and this Choice at position 2 the
                                                    // dependents go in at index 3; at the last position
                                                    // they are appended.
                                                    if (position < items.size() - 1) {
                                                        items.addAll(position + 1, subItems);
                                                    } else {
                                                        items.addAll(subItems);
                                                    }
                                                    hasRemoved = true;
                                                }
                                            }

                                            if (item.getPhone().equals("single")) {
                                                for (int i = 0; i < item.getParents().size(); i++) {
                                                    // Options are compared by name, so another option
                                                    // that shares the typed text keeps its state.
                                                    if (!item.getParents().get(i).getName().equals("" + option.getName())) {
                                                        OrgNode removeOption = item.getParents().get(i);
                                                        removeOption.setAddress("0");
                                                        if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                                            List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(removeOption.getName());
                                                            if (subItems != null) {
                                                                List<String> isRemvce = new ArrayList<String>();
                                                                removeChildItems(subItems, isRemvce);
                                                                hasRemoved = true;
                                                            }
                                                        }
                                                    }
                                                }
                                                // In both modes the typed option ends up selected.
                                                option.setAddress("1");
                                            } else {
                                                option.setAddress("1");
                                            }

                                            // When the item list did not change, only icons are
                                            // redrawn in place: in single mode every other icon
                                            // becomes an empty radio by its index.
                                            if (!hasRemoved) {
                                                if (item.getPhone().equals("single")) {
                                                    for (int m = 0; m < finalImageViews.size(); m++) {
                                                        if (m != currentIndex) {
                                                            finalImageViews.get(m).setImageResource(R.mipmap.radio_btn_no_check);
                                                        }
                                                    }
                                                    if (option.getAddress().equals("1")) {
                                                        checkFlagValue.setImageResource(R.mipmap.radio_btn_check);
                                                    } else {
                                                        checkFlagValue.setImageResource(R.mipmap.radio_btn_no_check);
                                                    }
                                                } else {
                                                    if (option.getAddress().equals("1")) {
                                                        checkFlagValue.setImageResource(R.mipmap.iv_checked);
                                                    } else {
                                                        checkFlagValue.setImageResource(R.mipmap.iv_no_checked);
                                                    }
                                                }
                                            } else {
                                                // The rebuild recreates this EditText; the new one
                                                // regains focus only if focusedIndex matches this
                                                // position.
                                                refreshLayout();
                                            }
                                        }
                                    } else {
                                        // Clearing the text empties the name and, if the option
                                        // was selected, deselects it and removes the dependents
                                        // stored under the previous name; the form is rebuilt only
                                        // when removeChildItems took something out of the list.
                                        String previousName = option.getName();
                                        option.setName("");
                                        if (option.getAddress().equals("1")) {
                                            option.setAddress("0");
                                            choiceItemTextView1.setBackgroundResource(0);
                                            if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                                List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(previousName);
                                                if (subItems != null) {
                                                    List<String> isRemvce = new ArrayList<String>();
                                                    removeChildItems(subItems, isRemvce);
                                                    if (isRemvce.size() > 0) {
                                                        refreshLayout();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            };
                            infoEdit.addTextChangedListener(textWatcher);


                            // A tap on the row toggles the option: address "0" inserts its
                            // dependents, any other value, an empty one included, removes them.
                            partSkillLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TipTypeActivity.isKeyboardHidden) {

                                        if (context instanceof TipTypeActivity) {
                                            if (editable) {
                                                try {
                                                    for (int i = 0; i < editTexts.size(); i++) {
                                                        EditText editText = editTexts.get(i);
                                                        if (editText != null) {
                                                            editText.clearFocus();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                                    e.printStackTrace();
                                                }
                                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                TipTypeActivity.isKeyboardHidden = true;
                                            }
                                        }
                                    }
                                    boolean hasRemoved = false;
                                    if (option.getAddress().equals("0")) {
                                        if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                            List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(option.getName());
                                            if (subItems != null) {
                                                if (position < items.size() - 1) {
                                                    items.addAll(position + 1, subItems);
                                                } else {
                                                    items.addAll(subItems);
                                                }
                                                hasRemoved = true;
                                            }
                                        }
                                    } else {
                                        if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                            List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(option.getName());
                                            if (subItems != null) {
                                                List<String> isRemvce = new ArrayList<String>();
                                                removeChildItems(subItems, isRemvce);
                                                hasRemoved = true;
                                            }
                                        }
                                    }

                                    // In single mode the other options are cleared and their
                                    // dependents removed before the toggle, so tapping the
                                    // selected option leaves none selected.
                                    if (item.getPhone().equals("single")) {
                                        for (int i = 0; i < item.getParents().size(); i++) {
                                            if (!item.getParents().get(i).getName().equals("" + option.getName())) {
                                                OrgNode removeOption = item.getParents().get(i);
                                                removeOption.setAddress("0");
                                                if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                                    List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(removeOption.getName());
                                                    if (subItems != null) {
                                                        List<String> isRemvce = new ArrayList<String>();
                                                        removeChildItems(subItems, isRemvce);
                                                        hasRemoved = true;
                                                    }
                                                }
                                            }
                                        }
                                        if (option.getAddress().equals("1")) {
                                            option.setAddress("0");
                                        } else {
                                            option.setAddress("1");
                                        }
                                    } else {
                                        if (option.getAddress().equals("1")) {
                                            option.setAddress("0");
                                        } else {
                                            option.setAddress("1");
                                        }
                                    }

                                    // Icons are updated in place unless the item list changed, in
                                    // which case the whole form is rebuilt.
                                    if (!hasRemoved) {
                                        if (item.getPhone().equals("single")) {
                                            for (int m = 0; m < finalImageViews.size(); m++) {
                                                if (m != currentIndex) {
                                                    finalImageViews.get(m).setImageResource(R.mipmap.radio_btn_no_check);
                                                }
                                            }
                                            if (option.getAddress().equals("1")) {
                                                checkFlagValue.setImageResource(R.mipmap.radio_btn_check);
                                            } else {
                                                checkFlagValue.setImageResource(R.mipmap.radio_btn_no_check);
                                            }
                                        } else {
                                            if (option.getAddress().equals("1")) {
                                                checkFlagValue.setImageResource(R.mipmap.iv_checked);
                                            } else {
                                                checkFlagValue.setImageResource(R.mipmap.iv_no_checked);
                                            }
                                        }
                                    } else {
                                        Logger.log("TipReport", "onclick choiceItemTextView");
                                        refreshLayout();
                                    }
                                    Logger.log("TipReport", "onclick choiceItemTextView");
                                }
                            });

                            LinearLayout.LayoutParams params_partSkillLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params_partSkillLayout.gravity = Gravity.CENTER_VERTICAL;
                            params_partSkillLayout.setMargins(0, 0, 0, bottomPadding);
                            partSkillLayout.setLayoutParams(params_partSkillLayout);
                            container.addView(partSkillLayout);

                            // During the build, the dependents of an option whose address is
                            // exactly "0" are taken out of the list, and the form is rebuilt when
                            // that removed anything; an empty address does not trigger this.
                            if (option.getAddress().equals("0")) {
                                if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                    List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(option.getName());
                                    if (subItems != null) {
                                        List<String> isRemvce = new ArrayList<String>();
                                        removeChildItems(subItems, isRemvce);
                                        Logger.log("TipReport", "isRemvce000=" + isRemvce.size());
                                        if (isRemvce.size() > 0) {
                                            refreshLayout();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Ordinary options show their name as the label and hide the text box.
                            final View partSkillView = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);

                            LinearLayout partSkillParent = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay_parent);
                            LinearLayout partSkillLayout = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay);
                            TextViewFixTouchConsume choiceItemTextView1 = (TextViewFixTouchConsume) partSkillView.findViewById(R.id.tv_other_tag);
                            TextView otherInfoText = (TextView) partSkillView.findViewById(R.id.tv_other_info);
                            EditText infoEdit = (EditText) partSkillView.findViewById(R.id.et_info);
                            ImageView checkFlagValue = (ImageView) partSkillView.findViewById(R.id.iv_check);
                            checkFlagValue.setVisibility(View.VISIBLE);
                            infoEdit.setVisibility(View.GONE);

                            partSkillParent.removeAllViews();
                            // Added before the view-mode skip so the index in imageViews stays
                            // equal to the option index.
                            imageViews.add(checkFlagValue);
                            if (viewMode == 1) {
                                checkFlagValue.setVisibility(View.GONE);
                                if (option.getAddress().equals("") || option.getAddress().equals("0")) {
                                    continue;
                                }
                            }
                            choiceItemTextView1.setTextColor(context.getResources().getColor(R.color.describe_info_color));
                            choiceItemTextView1.setText(option.getName());
                            choiceItemTextView1.setTextAppearance(context, R.style.content_normal_little_small_text);
                            choiceItemTextView1.setAutoLinkMask(Linkify.WEB_URLS);
                            choiceItemTextView1.setMovementMethod(LinkMovementMethod.getInstance());

                            if (option.getAddress().equals("1")) {
                                if (item.getPhone().equals("single")) {
                                    checkFlagValue.setImageResource(R.mipmap.radio_btn_check);
                                } else {
                                    checkFlagValue.setImageResource(R.mipmap.iv_checked);
                                }
                            } else {
                                if (item.getPhone().equals("single")) {
                                    checkFlagValue.setImageResource(R.mipmap.radio_btn_no_check);
                                } else {
                                    checkFlagValue.setImageResource(R.mipmap.iv_no_checked);
                                }
                            }

                            container.addView(partSkillLayout);
                            // The label has its own click handler, which runs the same toggle as
                            // the row.
                            choiceItemTextView1.setOnClick(new TextViewFixTouchConsume.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TipTypeActivity.isKeyboardHidden) {

                                        if (context instanceof TipTypeActivity) {
                                            if (editable) {
                                                try {
                                                    for (int i = 0; i < editTexts.size(); i++) {
                                                        EditText editText = editTexts.get(i);
                                                        if (editText != null) {
                                                            editText.clearFocus();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                                    e.printStackTrace();
                                                }
                                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                TipTypeActivity.isKeyboardHidden = true;
                                            }
                                        }
                                    }
                                    // Same toggle rules as the free-text row: "0" inserts
                                    // dependents, any other value removes them.
                                    boolean hasRemoved = false;
                                    if (option.getAddress().equals("0")) {
                                        if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                            List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(option.getName());
                                            if (subItems != null) {
                                                if (position < items.size() - 1) {
                                                    items.addAll(position + 1, subItems);
                                                } else {
                                                    items.addAll(subItems);
                                                }
                                                hasRemoved = true;
                                            }
                                        }
                                    } else {
                                        if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                            List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(option.getName());
                                            if (subItems != null) {
                                                List<String> isRemvce = new ArrayList<String>();
                                                removeChildItems(subItems, isRemvce);
                                                hasRemoved = true;
                                            }
                                        }
                                    }

                                    if (item.getPhone().equals("single")) {
                                        for (int i = 0; i < item.getParents().size(); i++) {
                                            if (!item.getParents().get(i).getName().equals("" + option.getName())) {
                                                OrgNode removeOption = item.getParents().get(i);
                                                removeOption.setAddress("0");
                                                if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                                    List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(removeOption.getName());
                                                    if (subItems != null) {
                                                        List<String> isRemvce = new ArrayList<String>();
                                                        removeChildItems(subItems, isRemvce);
                                                        hasRemoved = true;
                                                    }
                                                }
                                            }
                                        }
                                        if (option.getAddress().equals("1")) {
                                            option.setAddress("0");
                                        } else {
                                            option.setAddress("1");
                                        }
                                    } else {
                                        if (option.getAddress().equals("1")) {
                                            option.setAddress("0");
                                        } else {
                                            option.setAddress("1");
                                        }
                                    }


                                    if (!hasRemoved) {
                                        if (item.getPhone().equals("single")) {
                                            for (int m = 0; m < finalImageViews.size(); m++) {
                                                if (m != currentIndex) {
                                                    finalImageViews.get(m).setImageResource(R.mipmap.radio_btn_no_check);
                                                }
                                            }
                                            if (option.getAddress().equals("1")) {
                                                checkFlagValue.setImageResource(R.mipmap.radio_btn_check);
                                            } else {
                                                checkFlagValue.setImageResource(R.mipmap.radio_btn_no_check);
                                            }
                                        } else {
                                            if (option.getAddress().equals("1")) {
                                                checkFlagValue.setImageResource(R.mipmap.iv_checked);
                                            } else {
                                                checkFlagValue.setImageResource(R.mipmap.iv_no_checked);
                                            }
                                        }
                                    } else {
                                        // The icon is set to the new state before refreshLayout
                                        // redraws the whole form.
                                        Logger.log("TipReport", "onclick choiceItemTextView");
                                        if (option.getAddress().equals("1")) {
                                            if (item.getPhone().equals("single")) {
                                                checkFlagValue.setImageResource(R.mipmap.radio_btn_check);
                                            } else {
                                                checkFlagValue.setImageResource(R.mipmap.iv_checked);
                                            }
                                        } else {
                                            if (item.getPhone().equals("single")) {
                                                checkFlagValue.setImageResource(R.mipmap.radio_btn_no_check);
                                            } else {
                                                checkFlagValue.setImageResource(R.mipmap.iv_no_checked);
                                            }
                                        }
                                        refreshLayout();
                                    }
                                }
                            });
                            // Taps elsewhere on the row run the same toggle as the label.
                            partSkillLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (!TipTypeActivity.isKeyboardHidden) {

                                        if (context instanceof TipTypeActivity) {
                                            if (editable) {
                                                try {
                                                    for (int i = 0; i < editTexts.size(); i++) {
                                                        EditText editText = editTexts.get(i);
                                                        if (editText != null) {
                                                            editText.clearFocus();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                                    e.printStackTrace();
                                                }
                                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                TipTypeActivity.isKeyboardHidden = true;
                                            }
                                        }
                                    }
                                    boolean hasRemoved = false;
                                    if (option.getAddress().equals("0")) {
                                        if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                            List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(option.getName());
                                            if (subItems != null) {
                                                if (position < items.size() - 1) {
                                                    items.addAll(position + 1, subItems);
                                                } else {
                                                    items.addAll(subItems);
                                                }
                                                hasRemoved = true;
                                            }
                                        }
                                    } else {
                                        if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                            List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(option.getName());
                                            if (subItems != null) {
                                                List<String> isRemvce = new ArrayList<String>();
                                                removeChildItems(subItems, isRemvce);
                                                hasRemoved = true;
                                            }
                                        }
                                    }

                                    if (item.getPhone().equals("single")) {
                                        for (int i = 0; i < item.getParents().size(); i++) {
                                            if (!item.getParents().get(i).getName().equals("" + option.getName())) {
                                                OrgNode removeOption = item.getParents().get(i);
                                                removeOption.setAddress("0");
                                                if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                                    List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(removeOption.getName());
                                                    if (subItems != null) {
                                                        List<String> isRemvce = new ArrayList<String>();
                                                        removeChildItems(subItems, isRemvce);
                                                        hasRemoved = true;
                                                    }
                                                }
                                            }
                                        }
                                        if (option.getAddress().equals("1")) {
                                            option.setAddress("0");
                                        } else {
                                            option.setAddress("1");
                                        }
                                    } else {
                                        if (option.getAddress().equals("1")) {
                                            option.setAddress("0");
                                        } else {
                                            option.setAddress("1");
                                        }
                                    }


                                    if (!hasRemoved) {
                                        if (item.getPhone().equals("single")) {
                                            for (int m = 0; m < finalImageViews.size(); m++) {
                                                if (m != currentIndex) {
                                                    finalImageViews.get(m).setImageResource(R.mipmap.radio_btn_no_check);
                                                }
                                            }
                                            if (option.getAddress().equals("1")) {
                                                checkFlagValue.setImageResource(R.mipmap.radio_btn_check);
                                            } else {
                                                checkFlagValue.setImageResource(R.mipmap.radio_btn_no_check);
                                            }
                                        } else {
                                            if (option.getAddress().equals("1")) {
                                                checkFlagValue.setImageResource(R.mipmap.iv_checked);
                                            } else {
                                                checkFlagValue.setImageResource(R.mipmap.iv_no_checked);
                                            }
                                        }
                                    } else {
                                        Logger.log("TipReport", "onclick choiceItemTextView");
                                        if (option.getAddress().equals("1")) {
                                            if (item.getPhone().equals("single")) {
                                                checkFlagValue.setImageResource(R.mipmap.radio_btn_check);
                                            } else {
                                                checkFlagValue.setImageResource(R.mipmap.iv_checked);
                                            }
                                        } else {
                                            if (item.getPhone().equals("single")) {
                                                checkFlagValue.setImageResource(R.mipmap.radio_btn_no_check);
                                            } else {
                                                checkFlagValue.setImageResource(R.mipmap.iv_no_checked);
                                            }
                                        }
                                        refreshLayout();
                                    }
                                }
                            });
                            // Same build-time pruning as for the free-text option.
                            if (option.getAddress().equals("0")) {
                                if (subItemsMap.get(item.getName() + item.getIcon()) != null) {
                                    List<OrgNode> subItems = subItemsMap.get(item.getName() + item.getIcon()).get(option.getName());
                                    if (subItems != null) {
                                        List<String> isRemvce = new ArrayList<String>();
                                        removeChildItems(subItems, isRemvce);
                                        Logger.log("TipReport", "isRemvce000=" + isRemvce.size());
                                        if (isRemvce.size() > 0) {
                                            refreshLayout();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // One divider follows the whole Choice block.
                View splitView = LayoutInflater.from(context).inflate(R.layout.tip_split_view, null);
                container.addView(splitView);
            } else if (item.getPath().equals("Text")) {
                // A Text item whose phone is "radio" becomes a CheckBox bound to its address as
                // "1" or "0"; any other Text item is a plain label.
                if (item.getPhone().equals("radio")) {
                    CheckBox choiceItemTextView = new CheckBox(context);
                    choiceItemTextView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                    choiceItemTextView.setText(item.getName());
                    choiceItemTextView.setAutoLinkMask(Linkify.WEB_URLS);
                    choiceItemTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    TextPaint textPaint = choiceItemTextView.getPaint();
                    choiceItemTextView.setTextAppearance(context, R.style.content_normal_text);
                    LinearLayout.LayoutParams params_choiceItemTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_choiceItemTextView.gravity = Gravity.CENTER_VERTICAL;
                    params_choiceItemTextView.setMargins(0, topPadding, 0, bottomPadding);
                    choiceItemTextView.setLayoutParams(params_choiceItemTextView);
                    container.addView(choiceItemTextView);
                    if (item.getAddress().equals("1")) {
                        choiceItemTextView.setChecked(true);
                    } else {
                        choiceItemTextView.setChecked(false);
                    }
                    choiceItemTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TipTypeActivity.isKeyboardHidden) {

                                if (context instanceof TipTypeActivity) {
                                    if (editable) {
                                        try {
                                            for (int i = 0; i < editTexts.size(); i++) {
                                                EditText editText = editTexts.get(i);
                                                if (editText != null) {
                                                    editText.clearFocus();
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                            e.printStackTrace();
                                        }
                                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        TipTypeActivity.isKeyboardHidden = true;
                                    }
                                }
                            }
                            // CheckBox has already flipped its state when the click listener runs,
                            // so isChecked is the new value.
                            if (choiceItemTextView.isChecked())
                                item.setAddress("1");
                            else
                                item.setAddress("0");
                        }
                    });
                } else {
                    TextView choiceItemTextView = new TextView(context);
                    choiceItemTextView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                    choiceItemTextView.setText(item.getName());
                    choiceItemTextView.setAutoLinkMask(Linkify.WEB_URLS);
                    choiceItemTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    choiceItemTextView.setTextAppearance(context, R.style.content_normal_text);
                    LinearLayout.LayoutParams params_choiceItemTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_choiceItemTextView.gravity = Gravity.CENTER_VERTICAL;
                    params_choiceItemTextView.setMargins(0, topPadding, 0, bottomPadding);
                    choiceItemTextView.setLayoutParams(params_choiceItemTextView);
                    container.addView(choiceItemTextView);
                }

                View splitView = LayoutInflater.from(context).inflate(R.layout.tip_split_view, null);
                container.addView(splitView);
            } else if (item.getPath().equals("Textbox")) {
                // Textbox shows the item name as a label and an edit box whose text is the item's
                // address.
                TextView choiceItemTextView = new TextView(context);
                choiceItemTextView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                choiceItemTextView.setText(item.getName());
                choiceItemTextView.setAutoLinkMask(Linkify.WEB_URLS);
                choiceItemTextView.setTextAppearance(context, R.style.content_normal_text);
                choiceItemTextView.setMovementMethod(LinkMovementMethod.getInstance());

                LinearLayout.LayoutParams params_choiceItemTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_choiceItemTextView.gravity = Gravity.CENTER_VERTICAL;
                if (position == 0)
                    params_choiceItemTextView.setMargins(0, topPadding + topPadding, 0, bottomPadding);
                else
                    params_choiceItemTextView.setMargins(0, topPadding, 0, bottomPadding);

                choiceItemTextView.setLayoutParams(params_choiceItemTextView);
                View partSkillView = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);
                LinearLayout partSkillParent = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay_parent);
                LinearLayout partSkillLayout = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay);
                LinearLayout partSkillLayout1 = (LinearLayout) partSkillView.findViewById(R.id.text_lay);
                TextView infoText = (TextView) partSkillView.findViewById(R.id.tv_info);
                TextView choiceItemTextView1 = (TextView) partSkillView.findViewById(R.id.tv_other_tag);
                TextView otherInfoText = (TextView) partSkillView.findViewById(R.id.tv_other_info);
                EditText infoEdit = (EditText) partSkillView.findViewById(R.id.et_info);
                infoEdit.setVisibility(View.VISIBLE);
                infoEdit.setFocusableInTouchMode(true);
                editTexts.add(infoEdit);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.setMargins(0, topPadding, 0, bottomPadding);
                partSkillLayout.setLayoutParams(params);

                // The shared row layout is cut down to its edit box and text view.
                choiceItemTextView1.setVisibility(View.GONE);
                otherInfoText.setVisibility(View.GONE);
                partSkillLayout1.setVisibility(View.GONE);
                partSkillParent.removeAllViews();
                // One params object serves both views; only one of them is visible at a time.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(0, 0, 0, bottomPadding);
                infoEdit.setLayoutParams(params1);
                infoText.setLayoutParams(params1);
                container.addView(choiceItemTextView);
                container.addView(partSkillLayout);

                if (!editable) {
                    infoEdit.setEnabled(false);
                    infoEdit.setVisibility(View.GONE);
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setAutoLinkMask(Linkify.WEB_URLS);
                    infoText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    if (item.getColor() != null && !item.getColor().equals("")) {
                        infoEdit.setHintTextColor(context.getResources().getColor(R.color.hint_text_color));
                        infoEdit.setHint(item.getColor());
                    }
                }
                // The emoji filter is always set; a positive sortOrder also caps the byte length.
                EmojiFilter emojiFilter = new EmojiFilter();
                if (item.getSortOrder() > 0) {
                    emojiFilter.setMaxByteLength(item.getSortOrder());
                }
                infoEdit.setFilters(new InputFilter[]{emojiFilter});
                // A null address leaves the box empty.
                if (item.getAddress() != null) {
                    infoEdit.setText(item.getAddress());
                    infoText.setText(item.getAddress());
                    try {
                        infoEdit.setSelection(item.getAddress().length());
                    } catch (Exception e) {
                    }
                }
                if (focusedIndex != -1) {
                    if (focusedIndex == position) {
                        infoEdit.requestFocus();
                        try {
                            infoEdit.setSelection(cursorPosition);
                        } catch (Exception e) {

                        }
                    }
                }
                TextWatcher textWatcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                        cursorPosition = start + after;

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        // toString on a non-null CharSequence is never null, so the else branch
                        // runs only for a null sequence. Every change, including deleting all
                        // text, is written to the address.
                        if (s != null && s.toString() != null) {
                            item.setAddress(s.toString());
                        } else {
                            item.setAddress("");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                infoEdit.addTextChangedListener(textWatcher);

                View splitView = LayoutInflater.from(context).inflate(R.layout.tip_split_view, null);
                container.addView(splitView);
            } else if (item.getPath().equals("Title")) {
                TextView choiceItemTextView = new TextView(context);
                choiceItemTextView.setTextColor(context.getResources().getColor(R.color.normal_black_color));

                choiceItemTextView.setText(item.getName());
                choiceItemTextView.setAutoLinkMask(Linkify.WEB_URLS);
                choiceItemTextView.setMovementMethod(LinkMovementMethod.getInstance());
                choiceItemTextView.setTextAppearance(context, R.style.content_normal_text);

                LinearLayout.LayoutParams params_choiceItemTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_choiceItemTextView.gravity = Gravity.CENTER_VERTICAL;
                if (position == 0)
                    params_choiceItemTextView.setMargins(0, topPadding + topPadding, 0, bottomPadding);
                else
                    params_choiceItemTextView.setMargins(0, topPadding, 0, bottomPadding);

                choiceItemTextView.setLayoutParams(params_choiceItemTextView);
                // A visible Title is editable and sets TipTypeActivity.hasTitle; when isVisible is
                // false it is shown read-only. Either way its text feeds TipTypeActivity.tipTitle.
                if (item.isVisible()) {
                    TipTypeActivity.hasTitle = true;
                    View partSkillView = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);
                    LinearLayout partSkillParent = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay_parent);
                    LinearLayout partSkillLayout = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay);
                    LinearLayout partSkillLayout1 = (LinearLayout) partSkillView.findViewById(R.id.text_lay);
                    TextView choiceItemTextView1 = (TextView) partSkillView.findViewById(R.id.tv_other_tag);
                    TextView otherInfoText = (TextView) partSkillView.findViewById(R.id.tv_other_info);
                    TextView hit_textView = (TextView) partSkillView.findViewById(R.id.tv_error_info);
                    EditText infoEdit = (EditText) partSkillView.findViewById(R.id.et_info);
                    TextView infoText = (TextView) partSkillView.findViewById(R.id.tv_info);
                    infoEdit.setVisibility(View.VISIBLE);
                    infoEdit.setFocusableInTouchMode(true);
                    editTexts.add(infoEdit);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(0, topPadding, 0, bottomPadding);
                    partSkillLayout.setLayoutParams(params);

                    choiceItemTextView1.setVisibility(View.GONE);
                    otherInfoText.setVisibility(View.GONE);
                    partSkillLayout1.setVisibility(View.GONE);
                    partSkillParent.removeAllViews();

                    if (item.getSortOrder() > 0) {
                        EmojiFilter emojiFilter = new EmojiFilter();
                        emojiFilter.setMaxByteLength(item.getSortOrder());
                        infoEdit.setFilters(new InputFilter[]{(emojiFilter)});
                    } else {
                        infoEdit.setFilters(new InputFilter[]{new EmojiFilter()});
                    }

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params2.setMargins(0, 5, 0, 0);
                    hit_textView.setLayoutParams(params2);
                    container.addView(choiceItemTextView);
                    container.addView(partSkillLayout);

                    if (!editable) {
                        infoEdit.setVisibility(View.GONE);
                        infoText.setVisibility(View.VISIBLE);
                        infoText.setAutoLinkMask(Linkify.WEB_URLS);
                        infoText.setMovementMethod(LinkMovementMethod.getInstance());
                        infoEdit.setEnabled(false);
                    }

                    // Only text that is non-blank after trimming is shown and copied to tipTitle.
                    if (item.getAddress() != null) {
                        if (!item.getAddress().trim().equals("")) {
                            infoEdit.setText(item.getAddress());
                            infoText.setText(item.getAddress());
                            try {
                                infoEdit.setSelection(item.getAddress().length());
                            } catch (Exception e) {
                            }
                            TipTypeActivity.tipTitle = (item.getAddress() + "");
                        }
                    }
                    // The color field supplies the hint for both the edit box and the read-only
                    // text.
                    if (item.getColor() != null) {
                        if (!item.getColor().trim().equals("")) {
                            infoEdit.setHintTextColor(context.getResources().getColor(R.color.hint_text_color));
                            infoEdit.setHint(item.getColor());
                            infoText.setHintTextColor(context.getResources().getColor(R.color.hint_text_color));
                            infoText.setHint(item.getColor());
                        }
                    }
                    Logger.log("TipReport", "Title selectedIndex=" + focusedIndex + "position=" + position);
                    if (focusedIndex != -1) {
                        if (focusedIndex == position) {
                            infoEdit.requestFocus();
                            try {
                                infoEdit.setSelection(cursorPosition);
                            } catch (Exception e) {

                            }
                        }
                    }

                    // The error line shows only while showEmptyHint is true and the box is blank
                    // after trimming.
                    if (showEmptyHint) {
                        if (infoEdit.getText().toString().trim().equals("")) {
                            hit_textView.setVisibility(View.VISIBLE);
                        } else {
                            hit_textView.setVisibility(View.GONE);
                        }
                    } else {
                        hit_textView.setVisibility(View.GONE);
                    }
                    TextWatcher textWatcher = new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                            Logger.log("TipReport", "addTextChangedListener beforeTextChanged start=" + start + "after=" + after);
                            cursorPosition = start + after;

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            Logger.log("TipReport", "addTextChangedListener onTextChanged start=" + start + "before=" + before);
                            // Text that is blank after trimming is stored as an empty string, so "
                            // " counts as no title; non-blank text is stored untrimmed and hides
                            // the error line at once.
                            if (s != null && s.toString() != null && !s.toString().trim().equals("")) {
                                item.setAddress(s.toString());
                                TipTypeActivity.tipTitle = (s.toString());
                                hit_textView.setVisibility(View.GONE);
                            } else {
                                item.setAddress("");
                                TipTypeActivity.tipTitle = ("");
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    };
                    infoEdit.addTextChangedListener(textWatcher);
                    // Read-only forms never show the error line.
                    if (!editable) {
                        hit_textView.setVisibility(View.GONE);
                    }
                } else {
                    // A Title with isVisible false is always read-only: the edit box is hidden and
                    // the text view shows the address.
                    View partSkillView = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);
                    LinearLayout partSkillParent = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay_parent);
                    LinearLayout partSkillLayout = (LinearLayout) partSkillView.findViewById(R.id.other_item_lay);
                    LinearLayout partSkillLayout1 = (LinearLayout) partSkillView.findViewById(R.id.text_lay);
                    TextView choiceItemTextView1 = (TextView) partSkillView.findViewById(R.id.tv_other_tag);
                    TextView otherInfoText = (TextView) partSkillView.findViewById(R.id.tv_other_info);
                    TextView hit_textView = (TextView) partSkillView.findViewById(R.id.tv_error_info);
                    EditText infoEdit = (EditText) partSkillView.findViewById(R.id.et_info);
                    TextView infoText = (TextView) partSkillView.findViewById(R.id.tv_info);
                    infoEdit.setVisibility(View.VISIBLE);
                    infoEdit.setFocusableInTouchMode(true);
                    editTexts.add(infoEdit);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(0, topPadding, 0, bottomPadding);
                    partSkillLayout.setLayoutParams(params);

                    choiceItemTextView1.setVisibility(View.GONE);
                    otherInfoText.setVisibility(View.GONE);
                    partSkillLayout1.setVisibility(View.GONE);
                    partSkillParent.removeAllViews();
                    if (item.getSortOrder() > 0) {
                        EmojiFilter emojiFilter = new EmojiFilter();
                        emojiFilter.setMaxByteLength(item.getSortOrder());
                        infoEdit.setFilters(new InputFilter[]{emojiFilter});
                    } else {
                        infoEdit.setFilters(new InputFilter[]{new EmojiFilter()});
                    }

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params2.setMargins(0, 5, 0, 0);
                    hit_textView.setLayoutParams(params2);
                    container.addView(choiceItemTextView);
                    container.addView(partSkillLayout);

                    infoEdit.setVisibility(View.GONE);
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setAutoLinkMask(Linkify.WEB_URLS);
                    infoText.setMovementMethod(LinkMovementMethod.getInstance());
                    infoEdit.setEnabled(false);

                    if (item.getAddress() != null) {
                        if (!item.getAddress().trim().equals("")) {
                            infoEdit.setText(item.getAddress());
                            infoText.setText(item.getAddress());
                        }
                    }
                    // Concatenation turns a null address into the text "null" here.
                    TipTypeActivity.tipTitle = ("" + item.getAddress());
                    hit_textView.setVisibility(View.GONE);
                }
                View splitView = LayoutInflater.from(context).inflate(R.layout.tip_split_view, null);
                container.addView(splitView);
            } else if (item.getPath().equals("Attachment")) {
                // In view mode an Attachment with no files draws nothing.
                if (item.getParents().size() == 0 && viewMode == 1) {
                    break;
                }
                View partSkillView = LayoutInflater.from(context).inflate(R.layout.tip_report_adapter_part2, null);

                LinearLayout partSkillParent = (LinearLayout) partSkillView.findViewById(R.id.tip_report_adapter_part2_parent);
                RelativeLayout partSkillLayout = (RelativeLayout) partSkillView.findViewById(R.id.tip_report_adapter_part2);

                LinearLayout.LayoutParams params_partSkillLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                params_partSkillLayout.setMargins(0, topPadding, 0, bottomPadding);
                partSkillLayout.setLayoutParams(params_partSkillLayout);
                TextView attachment = (TextView) partSkillView.findViewById(R.id.tv_attachment);
                ImageView img_add_attach = (ImageView) partSkillView.findViewById(R.id.img_attach_add);
                attachment.setText(item.getName());
                attachment.setAutoLinkMask(Linkify.WEB_URLS);
                attachment.setMovementMethod(LinkMovementMethod.getInstance());

                // View mode hides the add button, and a read-only form disables it.
                if (viewMode == 1) {
                    img_add_attach.setVisibility(View.GONE);
                }
                if (!editable) {
                    img_add_attach.setEnabled(false);
                }

                img_add_attach.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TipTypeActivity.isKeyboardHidden) {

                            if (context instanceof TipTypeActivity) {
                                if (editable) {
                                    try {
                                        for (int i = 0; i < editTexts.size(); i++) {
                                            EditText editText = editTexts.get(i);
                                            if (editText != null) {
                                                editText.clearFocus();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                        e.printStackTrace();
                                    }
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    TipTypeActivity.isKeyboardHidden = true;
                                }
                            }
                        }
                        // Below API 33 the picker opens only when checkAndApplyfPermissionActivity
                        // returns true for the write-storage permission, with request code 5; from
                        // API 33 on it opens directly. Both paths pass chooseType 1, the
                        // Attachment item and maxFiles 32.
                        Activity activity = (Activity) context;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            if (PermissionUtils.checkAndApplyfPermissionActivity(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5)) {
                                Intent attachIntent = new Intent();
                                attachIntent.putExtra("chooseType", 1);
                                attachIntent.putExtra("attachOption", item);
                                attachIntent.putExtra("maxFiles", 32);
                                attachIntent.setClass(context, ChooseFileActivity.class);
                                activity.startActivityForResult(attachIntent, chooseFileRequestCode);
                            }
                        } else {
                            Intent attachIntent = new Intent();
                            attachIntent.putExtra("chooseType", 1);
                            attachIntent.putExtra("attachOption", item);
                            attachIntent.putExtra("maxFiles", 32);
                            attachIntent.setClass(context, ChooseFileActivity.class);
                            activity.startActivityForResult(attachIntent, chooseFileRequestCode);
                        }


                    }
                });
                partSkillParent.removeAllViews();
                container.addView(partSkillLayout);
                // One row per child node shows the name, the size from the index field, and a
                // delete or download icon. In edit mode the address is the file's path; in view
                // mode it is also the download source.
                for (int j = 0; j < item.getParents().size(); j++) {

                    final OrgNode option = item.getParents().get(j);

                    final View partSkillValue = LayoutInflater.from(context).inflate(R.layout.tip_report_adapter_part3, null);

                    LinearLayout partSkillParent2 = (LinearLayout) partSkillValue.findViewById(R.id.tip_report_adapter_part3_parent);
                    RelativeLayout partSkillLayout2 = (RelativeLayout) partSkillValue.findViewById(R.id.tip_report_adapter_part3);
                    TextView choiceItemTextView1 = (TextView) partSkillValue.findViewById(R.id.tv_file_name);
                    TextView fileSizeText = (TextView) partSkillValue.findViewById(R.id.tv_file_info);
                    ImageView file_delete_icon = (ImageView) partSkillValue.findViewById(R.id.img_file_delete_icon);
                    final SeekBar seekBar = (SeekBar) partSkillValue.findViewById(R.id.seek_bar);
                    // Progress values are read against this maximum of 100.
                    seekBar.setMax(100);
                    final ProgressBar circleProcessBar = (ProgressBar) partSkillValue.findViewById(R.id.circle_processbar_icon);

                    partSkillParent2.removeAllViews();
                    choiceItemTextView1.setText(option.getName());

                    // getFileSize turns the byte count kept in index into display text.
                    fileSizeText.setText(FileUtils.getFileSize(option.getIndex()));
                    // These static entries let download callbacks find this row's views after
                    // later rebuilds.
                    seekBars.put(option.getAddress(), seekBar);
                    circleProgressBars.put(option.getAddress(), circleProcessBar);
                    deleteIcons.put(option.getAddress(), file_delete_icon);
                    if (viewMode == 1) {
                        // The downloaded copy lives at SD path/JalsaTec/account/group
                        // summary/tipAttachment/tip id/file name. For example, account "u1",
                        // summary "g", tip id 7 and name "docs/report.pdf" give
                        // .../JalsaTec/u1/g/tipAttachment/7/report.pdf.
                        String filePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getSummary()
                                + "/tipAttachment/" + TipTypeActivity.tipEntity.getId() + "/" + attachmentFileName(option.getName());
                        // file is where a download is saved; file2 treats the address itself as a
                        // local path, as for a file attached on this device whose address is its
                        // path.
                        final File file = new File(filePath);
                        final File file2 = new File(option.getAddress() + "");
                        // The download icon is hidden when the saved copy already exists.
                        if (file.exists()) {
                            file_delete_icon.setVisibility(View.GONE);
                        } else {
                            file_delete_icon.setVisibility(View.VISIBLE);
                        }
                        file_delete_icon.setImageResource(R.mipmap.tip_attach_down);

                        // tipCounts has an entry while a download for this URL runs. A row
                        // rebuilt during a download shows the progress instead of the icon.
                        if (TipTypeActivity.tipCounts.get(option.getAddress()) != null) {
                            seekBar.setVisibility(View.VISIBLE);
                            circleProcessBar.setVisibility(View.VISIBLE);
                            file_delete_icon.setVisibility(View.GONE);
                            seekBar.setProgress(TipTypeActivity.tipCounts.get(option.getAddress()));
                        } else {
                            seekBar.setVisibility(View.GONE);
                            circleProcessBar.setVisibility(View.GONE);
                        }

                        // opens the attachment, downloading it first when it is not on the device
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isSelected serves as an in-progress flag: it is set when a
                                // download starts and cleared on success or failure, so taps
                                // during a download are ignored.
                                if (option.isSelected()) {
                                    return;
                                }
                                // This keyboard hiding does not check editable, which is always
                                // false in view mode.
                                if (!TipTypeActivity.isKeyboardHidden) {

                                    if (context instanceof TipTypeActivity) {
                                        try {
                                            for (int i = 0; i < editTexts.size(); i++) {
                                                EditText editText = editTexts.get(i);
                                                if (editText != null) {
                                                    editText.clearFocus();
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                            e.printStackTrace();
                                        }
                                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        TipTypeActivity.isKeyboardHidden = true;
                                    }
                                }
                                // Opening order is the saved copy, then the address as a local
                                // path, then a download, which starts only if
                                // TipTypeActivity.tipOptionValues has no entry for the address.
                                if (file.exists()) {
                                    OpenFile.openOrToast(context, file);

                                    seekBar.setVisibility(View.GONE);
                                    circleProcessBar.setVisibility(View.GONE);
                                } else if (file2.exists()) {
                                    OpenFile.openOrToast(context, file2);
                                    seekBar.setVisibility(View.GONE);
                                    circleProcessBar.setVisibility(View.GONE);
                                } else if (!file.exists() && TipTypeActivity.tipOptionValues.get(option.getAddress()) == null) {
                                    // While offline, a network-error dialog is shown and no
                                    // download starts.
                                    if (Constants.isOffline) {
                                        MyMessageDialog.Builder tip_category_only_xml_dialog = new MyMessageDialog.Builder(context);
                                        tip_category_only_xml_dialog.setMessage(R.string.network_error);
                                        tip_category_only_xml_dialog.setTitle(R.string.dialog_title);
                                        tip_category_only_xml_dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                        tip_category_only_xml_dialog.setCancelable(true);
                                        Dialog dialog = tip_category_only_xml_dialog.create();
                                        dialog.show();
                                        return;
                                    }
                                    // The tip's attachment folder is created when absent, under
                                    // the same path used for the saved copy above.
                                    String tip_atch_path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
                                            + ChatActivity.currentGroup2.getSummary() + "/tipAttachment/" + TipTypeActivity.tipEntity.getId();
                                    File tip_atch_dir = new File(tip_atch_path);
                                    if (!tip_atch_dir.exists()) {
                                        tip_atch_dir.mkdirs();
                                    }
                                    option.getName();
                                    // Only the last segment of the option name is used, so names
                                    // with directory parts still land in this folder.
                                    String downTipPath = tip_atch_path + "/" + attachmentFileName(option.getName());

                                    // Concatenation turns a null address into the text "null".
                                    final String urlStr = option.getAddress() + "";
                                    // Progress appears and the icon hides before the request
                                    // starts, matching what a rebuilt row shows while tipCounts
                                    // has an entry.
                                    option.setSelected(true);
                                    seekBar.setVisibility(View.VISIBLE);
                                    circleProcessBar.setVisibility(View.VISIBLE);
                                    file_delete_icon.setVisibility(View.GONE);
                                    // The source adds "&c=download" to the stored address, so an
                                    // address ending in ?id=3 is fetched as ?id=3&c=download;
                                    // setNeedAESEncrypt and setNeedAddEncryptHeader are both true
                                    // for this request.
                                    new MyRetrofitUtils.Builder()
                                            .setSrcUrl(urlStr + "&c=download")
                                            .setDesFilePath(downTipPath)
                                            .setNeedAESEncrypt(true)
                                            .setNeedAddEncryptHeader(true)
                                            .create()
                                            .asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                                                               @Override
                                                               public <T> void downFailed(T... u) {
                                                                   // u[0] is the URL passed in the trailing String[]
                                                                   // argument below, that is option.getAddress(). The
                                                                   // same string keys tipCounts, tipOptionValues
                                                                   // and the static view maps, so these keys must match
                                                                   // exactly.
                                                                   final String url = (String) u[0];
                                                                   // On failure the address is kept in
                                                                   // pendingDownloads, its progress entries are dropped
                                                                   // and the in-progress flag is cleared so a new tap
                                                                   // can retry.
                                                                   pendingDownloads.put(url + "", url + "");
                                                                   TipTypeActivity.tipCounts.remove(url);
                                                                   TipTypeActivity.tipOptionValues.remove(url);
                                                                   option.setSelected(false);
                                                                   try {
                                                                       // A context that is not an Activity throws here; the
                                                                       // catch absorbs it and no view changes.
                                                                       Activity uiActivity = (Activity) context;
                                                                       if (uiActivity != null) {
                                                                           // Views are changed on the UI thread. Both the views
                                                                           // captured for this row and the ones last registered
                                                                           // for the address are updated, since the form may
                                                                           // have been rebuilt during the download; the
                                                                           // download icon becomes visible again.
                                                                           uiActivity.runOnUiThread(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   if (seekBars != null) {
                                                                                       ProgressBar seekBarV1 = seekBars.get(url + "");
                                                                                       if (seekBarV1 != null) {
                                                                                           seekBarV1.setVisibility(View.GONE);
                                                                                       }
                                                                                   }
                                                                                   if (seekBar != null) {
                                                                                       seekBar.setVisibility(View.GONE);
                                                                                   }
                                                                                   if (circleProgressBars != null) {
                                                                                       ProgressBar circleProcessBarV1 = circleProgressBars.get(url + "");
                                                                                       if (circleProcessBarV1 != null) {
                                                                                           circleProcessBarV1.setVisibility(View.GONE);
                                                                                       }
                                                                                   }
                                                                                   if (circleProcessBar != null) {
                                                                                       circleProcessBar.setVisibility(View.GONE);
                                                                                   }
                                                                                   if (deleteIcons != null) {
                                                                                       ImageView seekBarV1 = deleteIcons.get(url + "");
                                                                                       if (seekBarV1 != null) {
                                                                                           seekBarV1.setVisibility(View.VISIBLE);
                                                                                       }
                                                                                   }
                                                                                   if (file_delete_icon != null) {
                                                                                       file_delete_icon.setVisibility(View.VISIBLE);
                                                                                   }
                                                                               }
                                                                           });
                                                                       }
                                                                   } catch (Exception e) {
                                                                   }
                                                               }

                                                               @Override
                                                               public <T> void downProgress(float v, T... u) {
                                                                   String url = (String) u[0];
                                                                   // Progress is cast to int, so 42.9 is stored as 42;
                                                                   // keeping it in tipCounts lets a rebuilt row show
                                                                   // the current value.
                                                                   TipTypeActivity.tipCounts.put(url, (int) v);
                                                                   try {
                                                                       Logger.log("TipReport", "onUpdateProgress1 progress=" + v + "url=" + url);
                                                                       Activity uiActivity = (Activity) context;
                                                                       if (uiActivity != null) {
                                                                           uiActivity.runOnUiThread(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   Logger.log("TipReport", "onUpdateProgress2");
                                                                                   if (seekBars != null) {
                                                                                       Logger.log("TipReport", "onUpdateProgress3 size=" + seekBars.size());

                                                                                       ProgressBar seekBarV1 = seekBars.get(url + "");
                                                                                       if (seekBarV1 != null) {
                                                                                           Logger.log("TipReport", "onUpdateProgress4");
                                                                                           seekBarV1.setProgress((int) v);
                                                                                       }
                                                                                   }
                                                                                   if (seekBar != null) {
                                                                                       Logger.log("TipReport", "onUpdateProgress4");
                                                                                       seekBar.setProgress((int) v);
                                                                                   }
                                                                               }
                                                                           });
                                                                       }
                                                                   } catch (Exception e) {
                                                                   }
                                                               }

                                                               @Override
                                                               public <T> void downSuccess(T... u) {
                                                                   // Success clears the flag and all progress state for
                                                                   // the address, then hides progress and the download
                                                                   // icon on both the captured and the registered
                                                                   // views; the next tap opens the saved file.
                                                                   String url = (String) u[0];
                                                                   option.setSelected(false);
                                                                   TipTypeActivity.tipCounts.remove(url);
                                                                   TipTypeActivity.tipOptionValues.remove(url);
                                                                   pendingDownloads.remove(url + "");
                                                                   try {
                                                                       Activity uiActivity = (Activity) context;
                                                                       if (uiActivity != null) {
                                                                           uiActivity.runOnUiThread(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   if (seekBars != null) {
                                                                                       ProgressBar seekBarV1 = seekBars.get(url + "");
                                                                                       if (seekBarV1 != null) {
                                                                                           seekBarV1.setVisibility(View.GONE);
                                                                                       }
                                                                                   }
                                                                                   if (seekBar != null) {
                                                                                       seekBar.setVisibility(View.GONE);
                                                                                   }
                                                                                   if (circleProgressBars != null) {
                                                                                       ProgressBar circleProcessBarV1 = circleProgressBars.get(url + "");
                                                                                       if (circleProcessBarV1 != null) {
                                                                                           circleProcessBarV1.setVisibility(View.GONE);
                                                                                       }
                                                                                   }
                                                                                   if (circleProcessBar != null) {
                                                                                       circleProcessBar.setVisibility(View.GONE);
                                                                                   }
                                                                                   if (deleteIcons != null) {
                                                                                       ImageView seekBarV1 = deleteIcons.get(url + "");
                                                                                       if (seekBarV1 != null) {
                                                                                           seekBarV1.setVisibility(View.GONE);
                                                                                       }
                                                                                   }
                                                                                   if (file_delete_icon != null) {
                                                                                       file_delete_icon.setVisibility(View.GONE);
                                                                                   }
                                                                               }
                                                                           });
                                                                       }
                                                                   } catch (Exception e) {
                                                                       Logger.log("TipReport", "e" + e.toString());
                                                                   }

                                                               }
                                                           },
                                                    new String[]{option.getAddress()});
                                }
                                if (!TipTypeActivity.isKeyboardHidden) {

                                    if (context instanceof TipTypeActivity) {
                                        if (editable) {
                                            try {
                                                for (int i = 0; i < editTexts.size(); i++) {
                                                    EditText editText = editTexts.get(i);
                                                    if (editText != null) {
                                                        editText.clearFocus();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                                e.printStackTrace();
                                            }
                                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            TipTypeActivity.isKeyboardHidden = true;
                                        }
                                    }
                                }
                            }
                        };
                        // The row and its icon share one listener, so tapping either opens or
                        // downloads the file.
                        partSkillLayout2.setOnClickListener(clickListener);

                        file_delete_icon.setOnClickListener(clickListener);

                    } else {
                        // In edit mode the icon removes this file node from the Attachment item,
                        // matched by equals, and rebuilds the form.
                        file_delete_icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TipTypeActivity.isKeyboardHidden) {

                                    if (context instanceof TipTypeActivity) {
                                        if (editable) {
                                            try {
                                                for (int i = 0; i < editTexts.size(); i++) {
                                                    EditText editText = editTexts.get(i);
                                                    if (editText != null) {
                                                        editText.clearFocus();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Logger.log("TipReport", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                                                e.printStackTrace();
                                            }
                                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            TipTypeActivity.isKeyboardHidden = true;
                                        }
                                    }
                                }
                                item.getParents().remove(option);
                                refreshLayout();
                            }
                        });

                    }
                    container.addView(partSkillLayout2);
                }


                // The divider closes the Attachment block after all file rows.
                View partSkillLayout3 = LayoutInflater.from(context).inflate(R.layout.tip_split_view, null);

                LinearLayout container1 = container;
                container1.addView(partSkillLayout3);
            } else if (item.getPath().equals("Multimedia")) {
                if (viewMode == 1) {
                    List<OrgNode> items1 = item.getParents();
                    for (int j = 0; j < items1.size(); j++) {
                        if ((items1.get(j).getName() == null || items1.get(j).getName().equals("")) || (items1.get(j).getAddress().trim().equals(""))) {
                            items1.remove(j);
                            j--;
                        }
                    }
                    if (items1.size() == 0) {
                        break;
                    }
                }
                // The label is added only for a non-empty name.
                if (item.getName() != null) {
                    if (!item.getName().equals("")) {
                        TextView partSkillName = new TextView(context);
                        partSkillName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                        partSkillName.setText(item.getName());
                        partSkillName.setAutoLinkMask(Linkify.WEB_URLS);
                        partSkillName.setMovementMethod(LinkMovementMethod.getInstance());
                        partSkillName.setTextAppearance(context, R.style.content_normal_text);
                        TextPaint textPaint = partSkillName.getPaint();
                        LinearLayout.LayoutParams params_partSkillName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params_partSkillName.gravity = Gravity.CENTER_VERTICAL;
                        if (position == 0)
                            params_partSkillName.setMargins(0, topPadding + topPadding, 0, bottomPadding);
                        else
                            params_partSkillName.setMargins(0, topPadding, 0, bottomPadding);
                        partSkillName.setLayoutParams(params_partSkillName);
                        container.addView(partSkillName);


                    }
                }
                View partSkillView = LayoutInflater.from(context).inflate(R.layout.tip_report_adapter_part6, null);

                LinearLayout partSkillParent = (LinearLayout) partSkillView.findViewById(R.id.lay_tip_report_adapter_part6_parent);
                LinearLayout partSkillLayout = (LinearLayout) partSkillView.findViewById(R.id.lay_tip_report_adapter_part6);

                GridView gridView = (GridView) partSkillView.findViewById(R.id.gridview);
                partSkillParent.removeAllViews();
                List<OrgNode> values = item.getParents();
                // View mode trims nameless entries again and uses ShowMultimediaAdapter; otherwise
                // MultimediaAdapter gets the list and the editable flag. Both adapters receive the
                // item's own list.
                if (viewMode == 1) {
                    for (int m = 0; m < values.size(); m++) {
                        if (values.get(m).getName() == null || values.get(m).getName().equals("")) {
                            values.remove(m);
                            m--;
                        }
                    }
                    ShowMultimediaAdapter fileAdapter = new ShowMultimediaAdapter(context, values, reportKey);
                    gridView.setAdapter(fileAdapter);
                } else {
                    MultimediaAdapter fileAdapter = new MultimediaAdapter(context, values, reportKey, editable);
                    gridView.setAdapter(fileAdapter);
                }
                Logger.log("TipReport", "tipreportadapter Multimedia multimediaOptions=" + values.size());
                LinearLayout container1 = container;
                container1.addView(partSkillLayout);

                View partSkillLayout3 = LayoutInflater.from(context).inflate(R.layout.tip_split_view, null);

                container1.addView(partSkillLayout3);

            }

            // Ends the pass for every path handled above; an unknown path reaches here without
            // adding any view.
            break;
        }
    }

    /**
     * Rebuilds the whole form from items and returns to the same vertical scroll offset. editTexts
     * is emptied first so it tracks only the new fields. Any exception during the rebuild is
     * caught and dropped, which can leave the container partly built.
     */
    @SuppressLint("NewApi")
    public void refreshLayout() {
        try {
            int y = scrollView.getScrollY();
            Logger.log("TipReport", "y=" + y);
            editTexts.clear();
            container.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                OrgNode item = items.get(i);
                int marginTop = 0;

                addItemViews(marginTop, this.container, item, i);
            }
            // smoothScrollTo animates back to the offset saved before the views were removed.
            scrollView.smoothScrollTo(0, y);
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the form and scrolls to the top both before and after the rebuild. focusedIndex
     * becomes 1000, so only an item at that position would take focus; on shorter forms no field
     * regains focus. Exceptions are swallowed as in refreshLayout.
     */
    @SuppressLint("NewApi")
    public void reloadAndScrollToTop() {
        try {
            scrollView.smoothScrollTo(0, 0);
            focusedIndex = 1000;
            editTexts.clear();
            container.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                OrgNode item = items.get(i);
                int marginTop = 0;

                addItemViews(marginTop, this.container, item, i);
            }
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception e) {

        }
    }

    /**
     * Keeps only the last path segment of a name, so "a/b/c.png" gives "c.png"; appending "" turns
     * a null name into "null".
     */
    private static String attachmentFileName(String name) {
        return new File(name + "").getName();
    }

    /**
     * Takes dependent items off the list and returns them to their defaults; callers test
     * isRemvce.size() > 0 to know whether a rebuild is needed. If Q1 is a Choice whose option X
     * maps to [Q2], removing [Q1] drops Q1 and Q2 and adds two entries.
     */
    public void removeChildItems(List<OrgNode> subItems, List<String> isRemvce) {
        if (subItems != null) {
            // removeAll drops every list element equal to any sub-item, wherever it sits.
            boolean isrev = items.removeAll(subItems);
            Logger.log("TipReport", "removeChild isrev0=" + isrev);
            if (isrev)
                isRemvce.add("");
            for (int k = 0; k < subItems.size(); k++) {
                String color = subItems.get(k).getColor();
                // Items other than Textbox get their color value back as address; a Textbox keeps
                // its typed text, so the text reappears if the item is inserted again.
                if (!subItems.get(k).getPath().equals("Textbox")) {
                    subItems.get(k).setAddress(color);
                }
                // For a Choice sub-item each option's address is also reset to its color, and that
                // option's own dependents are removed and recursed into, so a chain of nested
                // choices leaves the list with its root.
                if (subItems.get(k).getPath().equals("Choice")) {
                    List<OrgNode> itemOptions = subItems.get(k).getParents();
                    if (itemOptions == null) {
                        continue;
                    }
                    for (int m = 0; m < itemOptions.size(); m++) {
                        OrgNode subOrgNode = itemOptions.get(m);
                        color = subOrgNode.getColor();
                        try {
                            subOrgNode.setAddress(color);
                            if (subItemsMap.get(subItems.get(k).getName() + subItems.get(k).getIcon()) != null) {
                                List<OrgNode> subItems1 = subItemsMap.get(subItems.get(k).getName() + subItems.get(k).getIcon()).get(subOrgNode.getName());
                                if (subItems1 != null) {
                                    boolean isrev2 = items.removeAll(subItems1);
                                    if (isrev2)
                                        isRemvce.add("");
                                    Logger.log("TipReport", "removeChild isrev=" + isrev2);

                                    // The recursive call finds these items already gone, so it
                                    // adds no marker for them and only descends to their
                                    // dependents.
                                    removeChildItems(subItems1, isRemvce);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                }
            }
        }
    }

    /**
     * Builds the report form in read-only mode with the given view mode.
     */
    public TipReportLineLayoutAdapter(ScrollView scrollView, LinearLayout container, String reportKey, Context context,
                                      List<OrgNode> items, boolean editable,
                                      Map<String, Map<String, List<OrgNode>>> subItemsMap, int inputMode, FragmentManager fragmentManager, int viewMode) {
        // Same setup as the editable constructor, except that editable is always false whatever is
        // passed, no touch listener or chooseFileHandler is installed, and the activity field is
        // not set.
        TipReportLineLayoutAdapter.showEmptyHint = false;
        this.fragmentManager = fragmentManager;
        this.inputMode = inputMode;
        this.context = context;
        this.items = items;
        this.editable = false;
        this.subItemsMap = subItemsMap;
        this.reportKey = reportKey;
        this.container = container;
        this.scrollView = scrollView;
        // viewMode is stored before the items are built, because addItemViews reads it for every
        // item.
        this.viewMode = viewMode;
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addItemViews(0, container, items.get(i), i);
        }
    }
}
