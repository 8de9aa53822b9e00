/*
 * Builds a vertical form inside a ScrollView, adding widgets for each OrgNode in items according
 * to its path: Result, Anonymous, Location, Time, Choice, Text, Textbox, Title, Attachment or
 * Multimedia. Edits are written straight back into the nodes, mostly into their address field
 * ("1"/"0" for checks, typed text for fields, a formatted time), so the caller reads the answers
 * from the same list it passed in. Checking a Choice option can splice nodes from sectionsByItem
 * into items right after the question, and unchecking takes them out again through
 * removeChildItems; every such change goes through refreshItems, which empties the container and
 * calls addItemView for each item again. setup or setupReadOnly must run before anything else,
 * because addItemView reads the context, items, sections and container they store. Attachment
 * downloads report progress through static maps keyed by the attachment address, and file picks
 * come back through the static messageHandler.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.TextViewFixTouchConsume;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimeListener;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimePicker;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.XMLReaderUtils;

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

import logging.Logger;

/**
 * Holds the state that the row builders and their listeners share: the ordered items being drawn,
 * the section lookup used to grow and shrink that list, and the editable and readOnly switches
 * that choose between input widgets and display widgets. Many listeners also read and write static
 * flags of SubTaskDetailsActivity, so the behaviour of a tap depends on state that lives outside
 * this object.
 */
public class SubTaskTemplateDetailsAdapter {

    private static final int DEFAULT_PADDING_DP = 9;
    /**
     * Passed to SlideDateTimePicker.Builder when the picker icon of a Time row is tapped, so it
     * must belong to the activity that shows this form.
     */
    FragmentManager fragmentManager;
    /**
     * Ordered list drawn top to bottom; Choice handlers insert section nodes into it and
     * removeChildItems takes them out, so a row's position index stays valid only until the next
     * redraw renumbers the rows.
     */
    List<OrgNode> items;
    /**
     * Must be an Activity: listeners cast it for runOnUiThread and startActivityForResult, and
     * several keyboard steps run only when it is a SubTaskDetailsActivity.
     */
    Context context;
    /**
     * Set only by setup; the scroll touch listener uses it to reach the input method service.
     */
    Activity activity;
    /**
     * Static and replaced by every setup call, so only the adapter set up last receives file-pick
     * results; setupReadOnly leaves it as it was.
     */
    public static Handler messageHandler;
    int tipMode;
    int displayMode = 1;
    /**
     * Two-level lookup of conditional sections. The outer key is a Choice node's name joined
     * directly to its icon, the inner key an option name. For a question named "Size" with icon
     * "3" and an option "Large", the nodes come from get("Size3").get("Large"); a missing outer
     * key is checked for null before the inner lookup in most callers.
     */
    Map<String, Map<String, List<OrgNode>>> sectionsByItem;
    /**
     * Each download callback writes the URL here, mapped to itself, on failure, and removes it
     * again on success.
     */
    Map<String, String> failedDownloads = new HashMap<>();
    /**
     * False turns input widgets into display widgets or disables them; setupReadOnly always sets
     * it to false.
     */
    boolean editable = false;
    /**
     * Handed to the multimedia grid adapter together with tipId.
     */
    String reportId = "";
    /**
     * 1 only after setupReadOnly. In that mode empty answers, unchecked options and empty
     * location, attachment or multimedia groups are skipped, and taps open or download content
     * instead of changing it.
     */
    int readOnly = 0;
    ChooseFile chooseFile;
    /**
     * Static map from an attachment's address to the circular spinner of its row. Each draw puts
     * the newly created view under the same key, so callbacks of a download still running reach
     * the row drawn last rather than the one that was tapped.
     */
    public static Map<String, ProgressBar> progressBarsByUrl = new HashMap<>();
    /**
     * Keyed by attachment address as well: in read-only rows it holds the download-or-open icon,
     * in editable rows the download icon. Download failure makes the registered icon visible
     * again, success hides it.
     */
    public static Map<String, ImageView> imageViewsByUrl = new HashMap<>();

    /**
     * Also keyed by address, but it holds the SeekBar used as a percent bar (max 100), typed here
     * as ProgressBar so the callbacks can call setProgress and setVisibility on it.
     */
    public static Map<String, ProgressBar> progressBarsByKey = new HashMap<>();

    /**
     * Its scroll offset is read before and restored after each refreshItems rebuild, and its touch
     * listener hides the keyboard.
     */
    ScrollView scrollView;
    /**
     * Receives every row at level 0; it is emptied before each full redraw.
     */
    LinearLayout itemContainer;
    /**
     * Index of the item whose EditText should take focus after a redraw; -1 means none, and
     * refreshAndScrollTop sets 1000 so ordinary lists match no row.
     */
    int selectedPosition = -1;
    /**
     * Caret position restored in that field. Every text watcher sets it to start + after in
     * beforeTextChanged; typing one character at index 3 gives 3 + 1 = 4, just behind the new
     * character.
     */
    int cursorPosition = 0;
    /**
     * The Attachment node whose add icon was tapped last; messageHandler matches its token against
     * items to decide which group receives the chosen files.
     */
    OrgNode pendingAttachItem = null;
    /**
     * Last folder segment of each attachment download path, and also passed to the multimedia
     * grid.
     */
    long tipId = 0;
    /**
     * EditTexts drawn so far; the scroll touch listener clears focus from each, and refreshItems
     * empties the list before redrawing so it holds only current fields.
     */
    List<EditText> editTexts = new ArrayList<>();
    /**
     * Static; receives the current time in milliseconds whenever an empty Time item is stamped
     * while being drawn.
     */
    public static long lastTimeMillis = 0;
    /**
     * Static switch for the Title error line; setup and setupReadOnly reset it to false, and a
     * visible Title shows the error only while it is true and the field is blank.
     */
    public static boolean showValidationError;

    /**
     * Stores the screen state, makes touching the scroll view drop focus and hide the keyboard,
     * draws every item, and then installs messageHandler. Because the handler is created after the
     * first draw, the file-pick result path exists only once setup has finished; calling
     * setupReadOnly instead leaves any earlier handler in place.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setup(final ScrollView scrollView, final LinearLayout itemContainer, String reportId, Context context, List<OrgNode> items, boolean editable, Map<String, Map<String, List<OrgNode>>> sectionsByItem, int tipMode, FragmentManager fragmentManager, long tipId) {
        this.tipId = tipId;
        this.fragmentManager = fragmentManager;
        showValidationError = false;
        this.tipMode = tipMode;
        this.context = context;
        this.items = items;
        this.editable = editable;
        this.activity = (Activity) context;
        this.sectionsByItem = sectionsByItem;
        this.reportId = reportId;
        this.itemContainer = itemContainer;
        this.scrollView = scrollView;

        // Returns false in every branch, so the ScrollView still receives and handles the gesture;
        // the listener works only through side effects.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.d("jdoe", "TipReportLineLayoutAdapter onScrollChange");
                // While SubTaskDetailsActivity.isKeyboardVisible is true a touch does nothing
                // else; the steps below set it to true after toggling, so later touches skip this
                // work while the flag stays true.
                if (SubTaskDetailsActivity.isKeyboardVisible) {
                    return false;
                }

                // Each tracked EditText loses focus before the keyboard is toggled; null entries
                // are skipped, and any exception is only logged so the keyboard step still runs.
                try {
                    for (int i = 0; i < editTexts.size(); i++) {
                        EditText editText = editTexts.get(i);
                        if (editText != null)
                            editText.clearFocus();
                    }
                } catch (Exception e) {
                    Logger.d("jdoe", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                    e.printStackTrace();
                }
                // 控制键盘隐藏
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                // toggleSoftInput switches the keyboard with HIDE_NOT_ALWAYS instead of hiding it
                // outright; the same toggle followed by setting the shared flag to true appears in
                // nearly every tap handler of this class.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                SubTaskDetailsActivity.isKeyboardVisible = true;
                return false;
            }
        });
        // Starting from an empty container means a second setup call does not leave the previous
        // rows in place.
        itemContainer.removeAllViews();

        // Each item is drawn at level 0 with its list index, which addItemView uses for the larger
        // first-row margin, for focus restore and as the insert point for sections.
        for (int i = 0; i < items.size(); i++) {
            addItemView(0, itemContainer, items.get(i), i);
        }

        // what 1 means the file chooser has finished; ChooseFileActivity.selectedFiles then holds
        // the chosen paths as its keys. Other message codes fall through to the default handling.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Map<String, String> files = ChooseFileActivity.selectedFiles;
                    if (files != null) {

                        Iterator<String> it = files.keySet().iterator();
                        OrgNode orgNode = null;
                        try {
                            // The attachment node is looked up again in items by token and not
                            // used directly, so the files go onto the instance that is actually in
                            // the list being drawn.
                            if (pendingAttachItem != null) {
                                for (int m = 0; m < items.size(); m++) {
                                    if (items.get(m).getToken().equals(pendingAttachItem.getToken())) {
                                        orgNode = items.get(m);
                                        break;
                                    }
                                }
                                // drop the attachments that are local files; they are re-added from the selection below
                                List<OrgNode> parents = orgNode.getParents();

                                // The index loop steps back with p-- after each removal, so the
                                // element that slides into slot p is checked too; children whose
                                // address is not an existing file, such as remote URLs, stay in
                                // the list.
                                for (int p = 0; p < parents.size(); p++) {
                                    File file = new File(parents.get(p).getAddress());
                                    if (file.exists()) {
                                        parents.remove(p);
                                        p--;
                                    }
                                }
                            }
                        } catch (Exception ex) {

                        }
                        // Each selected path that still exists becomes a child of path "File" with
                        // the file name, its length cast to int in the index field, and the full
                        // path as address. When no item matched the token, getParents above fails
                        // on a null orgNode, the empty catch absorbs it, orgNode stays null and
                        // this loop adds nothing.
                        while (it.hasNext()) {
                            String key = it.next();
                            File file = new File(key);
                            if (file.exists()) {
                                if (orgNode != null) {
                                    OrgNode orgNode1 = new OrgNode();
                                    orgNode1.setPath("File");
                                    orgNode1.setName("" + file.getName());
                                    orgNode1.setIndex((int) file.length());
                                    orgNode1.setAddress(key);
                                    orgNode.getParents().add(orgNode1);
                                }
                            }
                        }
                        // Redraws whether or not any file was added, so the attachment group
                        // reflects both the removed local files and the new selection.
                        refreshItems();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Reads the declared fields of the DatePicker through reflection.
     *
     * @param datePicker
     */
    public void inspectDatePicker(DatePicker datePicker) {

        if (datePicker != null) {
            try {
                Class<?> clazz = datePicker.getClass();
                clazz.getDeclaredFields();
            } catch (SecurityException e) {
                Logger.d("ERROR", e.getMessage());
            } catch (IllegalArgumentException e) {
                Logger.d("ERROR", e.getMessage());
            }
        }

    }

    /**
     * Walks orgNodes and, for each Choice with an option whose address is "1", splices that
     * option's section nodes in right after the Choice, returning true when anything was inserted.
     * The loop reads orgNodes.size() on every pass, so inserted nodes are visited too, and a
     * checked Choice inside a section opens its own section in the same call.
     * XMLReaderUtils.isSectionAddToList decides whether a section is already present, which keeps
     * repeated calls from inserting it twice. An exception in one option only skips that option;
     * one outside ends the walk but keeps what was already inserted.
     */
    public boolean expandSelectedItems(List<OrgNode> orgNodes) {

        boolean hasSelection = false;
        boolean isChanged = false;
        try {
            Logger.d("jdoe", "initSelectionItem" + " size=" + orgNodes.size());
            for (int i = 0; i < orgNodes.size(); i++) {
                OrgNode topOrgNode = orgNodes.get(i);
                Logger.d("jdoe", "initSelectionItem" + " tag=" + topOrgNode.getPath() + " getName=" + topOrgNode.getName() + " a=" + i);

                if (topOrgNode.getPath().equals("Choice")) {
                    List<OrgNode> option = topOrgNode.getParents();

                    for (int j = 0; j < option.size(); j++) {
                        OrgNode subOrgNode = option.get(j);

                        if (subOrgNode.getAddress().equals("1")) {
                            try {
                                // Key example: a Choice named "Area" with icon "1" and a checked
                                // option "North" reads sectionsByItem.get("Area1").get("North"). A
                                // missing outer key throws inside this try, which just skips the
                                // option.
                                List<OrgNode> orgNodes2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(subOrgNode.getName());

                                hasSelection = orgNodes2 != null;

                                Logger.d("jdoe", "initSelectionItem" + " hasSelection=" + hasSelection);

                                // 如果新list里还没包含小分组，则需要将小分组添加到新的list里

                                boolean isHave = XMLReaderUtils.isSectionAddToList(sectionsByItem, orgNodes, orgNodes2, new ArrayList<>());

                                if (!isHave) {
                                    if (orgNodes2 != null) {
                                        // Inserting at i + 1 places the section directly under its
                                        // question; for the last element, appending gives the same
                                        // place. With size 4 and i = 3 the new nodes start at
                                        // index 4 either way.
                                        if (i < orgNodes.size() - 1) {

                                            // When the caller passes a list taken from
                                            // sectionsByItem, as the Choice handlers do, these
                                            // inserts grow that stored list itself, because a Map
                                            // hands back the list object it holds.
                                            orgNodes.addAll((i + 1), orgNodes2);
                                        } else {
                                            orgNodes.addAll(orgNodes2);
                                        }
                                        isChanged = true;

                                    }
                                }

                            } catch (Exception ex) {

                            }
                        }
                    }

                }
            }

        } catch (Exception ex) {
            Logger.d("jdoe", "initSelectionItem" + " error=" + ex.toString());
        }
        Logger.d("jdoe", "initSelectionItem" + " isChanged=" + isChanged);
        return isChanged;
    }

    /**
     * Appends the widgets for one node to parentLayout, picked by topOrgNode's path; a path that
     * matches none of the branches adds nothing. Listeners write answers back into topOrgNode or
     * its option children and, when the shape of items changes, call refreshItems, which comes
     * back here for every item. position is the node's index in items, used for the first-row
     * margin, for focus restore and as the insert point for sections; level matters only for the
     * Result case.
     */
    @SuppressLint("NewApi")
    public void addItemView(int level, LinearLayout parentLayout, OrgNode topOrgNode, int position) {

        // Both paddings read the same dimension, rounded up to whole pixels, so 7.2 px becomes 8;
        // rows at position 0 use twice the top value to leave room above the first row.
        int big_padding_top = (int) Math.ceil(context.getResources().getDimension(R.dimen.list_item_top_small_padding));
        int big_padding_bottom = (int) Math.ceil(context.getResources().getDimension(R.dimen.list_item_top_small_padding));

        // The Result layout applies only when it is the single item at the top level; a Result
        // node in a longer list matches no branch and draws nothing.
        if (items.size() == 1 && topOrgNode.getPath().equals("Result") && level == 0) {
            TextView resultTextView = new TextView(context);
            resultTextView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
            resultTextView.setText(topOrgNode.getName());
            resultTextView.setTextAppearance(context, R.style.content_normal_text);
            resultTextView.setAutoLinkMask(Linkify.WEB_URLS);
            resultTextView.setMovementMethod(LinkMovementMethod.getInstance());
            resultTextView.setTextIsSelectable(true);
            LinearLayout.LayoutParams tvParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams1.gravity = Gravity.LEFT;
            tvParams1.setMargins(0, big_padding_top, 0, big_padding_bottom);
            resultTextView.setLayoutParams(tvParams1);
            parentLayout.addView(resultTextView);

            // Each child of the Result node adds one smaller, grey, selectable line showing that
            // child's address, with fixed pixel margins of 10 above and 15 below.
            List<OrgNode> lastList = topOrgNode.getParents();
            if (lastList.size() > 0) {
                for (int i = 0; i < lastList.size(); i++) {

                    TextView textView = new TextView(context);
                    textView.setTextColor(context.getResources().getColor(R.color.describe_info_color));
                    textView.setText(lastList.get(i).getAddress());
                    textView.setTextAppearance(context, R.style.content_normal_little_small_text);
                    textView.setTextIsSelectable(true);
                    LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvParams.gravity = Gravity.LEFT;
                    tvParams.setMargins(0, 10, 0, 15);
                    textView.setLayoutParams(tvParams);
                    parentLayout.addView(textView);
                }
            }

        } else if (topOrgNode.getPath().equals("Anonymous")) {
            // In read-only mode the Anonymous option is not drawn at all, divider included.
            if (readOnly == 1) {
                return;
            }

            // The shared option-row layout is reused with its text field hidden, so the row shows
            // only the label and the check icon.
            View view = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);
            LinearLayout linearLayout = view.findViewById(R.id.other_item_lay_parent);
            LinearLayout linearLay = view.findViewById(R.id.other_item_lay);
            TextView tvTag = view.findViewById(R.id.tv_other_tag);
            TextView textView = view.findViewById(R.id.tv_other_info);
            EditText etInfo = view.findViewById(R.id.et_info);
            ImageView imageView = view.findViewById(R.id.iv_check);

            imageView.setVisibility(View.VISIBLE);
            etInfo.setVisibility(View.GONE);
            // Emptying the inflated parent frees the child views it holds, so linearLay can be
            // attached to parentLayout below; Android refuses to add a view that still has a
            // parent.
            linearLayout.removeAllViews();

            tvTag.setTextColor(context.getResources().getColor(R.color.describe_info_color));
            tvTag.setText(topOrgNode.getName());
            tvTag.setAutoLinkMask(Linkify.WEB_URLS);
            tvTag.setMovementMethod(LinkMovementMethod.getInstance());
            tvTag.setTextAppearance(context, R.style.content_normal_text);
            TextPaint paint = tvTag.getPaint();

            // Address "1" means checked. SubTaskDetailsActivity.isCameraBusy is kept as the
            // opposite of that: false when checked, true when not. The tap handlers below decide
            // the new state from the node and keep this flag in step. When more than one
            // Anonymous item is drawn, the last one drawn sets it.
            if (topOrgNode.getAddress().equals("1")) {
                imageView.setImageResource(R.mipmap.iv_checked);
                SubTaskDetailsActivity.isCameraBusy = false;
            } else {
                imageView.setImageResource(R.mipmap.iv_no_checked);
                SubTaskDetailsActivity.isCameraBusy = true;
            }
            tvTag.setTextIsSelectable(true);

            // a tap shorter than 200 ms toggles the option
            tvTag.setOnTouchListener(new View.OnTouchListener() {
                // Time of the last ACTION_DOWN. A tap counts only when ACTION_UP follows within
                // 200 ms, so a longer press, which this selectable label can use for choosing
                // text, leaves the state alone.
                long t;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        t = System.currentTimeMillis();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (System.currentTimeMillis() - t < 200) {
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity && editable) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }
                            // Flips by the node's address and keeps the static flag its opposite,
                            // matching the state set when the row was drawn.
                            if (!topOrgNode.getAddress().equals("1")) {
                                topOrgNode.setAddress("1");
                                SubTaskDetailsActivity.isCameraBusy = false;
                                imageView.setImageResource(R.mipmap.iv_checked);
                            } else {
                                topOrgNode.setAddress("0");
                                SubTaskDetailsActivity.isCameraBusy = true;
                                imageView.setImageResource(R.mipmap.iv_no_checked);
                            }
                        }
                        // Returning false lets the TextView process the event as well, so link
                        // clicks and text selection on the label keep working.
                        return false;
                    }
                    return false;
                }
            });

            // A tap anywhere else on the row toggles through a plain click listener, with no
            // timing check, and follows the same state rules as the label.
            linearLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!SubTaskDetailsActivity.isKeyboardVisible) {
                        if (context instanceof SubTaskDetailsActivity && editable) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            SubTaskDetailsActivity.isKeyboardVisible = true;
                        }
                    }
                    if (!topOrgNode.getAddress().equals("1")) {
                        topOrgNode.setAddress("1");
                        SubTaskDetailsActivity.isCameraBusy = false;
                        imageView.setImageResource(R.mipmap.iv_checked);
                    } else {
                        topOrgNode.setAddress("0");
                        SubTaskDetailsActivity.isCameraBusy = true;
                        imageView.setImageResource(R.mipmap.iv_no_checked);
                    }

                }
            });
            // Disabling the row stops its click listener when the form is not editable; the label
            // keeps its touch listener.
            if (!editable) {
                linearLay.setEnabled(false);
            }
            // Each row group ends with the same inflated divider view, which also separates the
            // groups of every other branch.
            parentLayout.addView(linearLay);
            parentLayout.addView(LayoutInflater.from(context).inflate(R.layout.tip_split_view, null));
        } else if (topOrgNode.getPath().trim().equals("Location")) {

            // With no coordinates (both 0) a read-only form leaves out the whole row; an editable
            // form still shows it so a location can be added.
            if (topOrgNode.getLatitude() == 0 && topOrgNode.getLongitude() == 0 && readOnly == 1) {
                return;
            }

            View view = LayoutInflater.from(context).inflate(R.layout.tipreport_adapter_location_items, null);

            LinearLayout linearLayout = view.findViewById(R.id.showtip_location_adapter_item_parent);
            BubbleLayout bubbleLayout = view.findViewById(R.id.showtip_location_adapter_item);
            RelativeLayout relativeLayout = view.findViewById(R.id.location_info_lay);
            TextView tvTag = view.findViewById(R.id.tv_location_tag);
            ImageView imageView = view.findViewById(R.id.iv_switch_location);
            TextView textView = view.findViewById(R.id.tv_address);
            textView.setTextIsSelectable(true);
            CircleImageView tvDefaultIcon = view.findViewById(R.id.iv_location_default_icon);
            tvDefaultIcon.setType(1);
            tvDefaultIcon.setRoundRadius(20);
            linearLayout.removeAllViews();
            tvTag.setText(topOrgNode.getName());
            tvTag.setAutoLinkMask(Linkify.WEB_URLS);
            tvTag.setMovementMethod(LinkMovementMethod.getInstance());
            tvTag.setTextIsSelectable(true);
            TextPaint paint = tvTag.getPaint();

            bubbleLayout.setNoneArrowWidth();
            bubbleLayout.setCornersRadius(10.0f);

            // Both coordinates 0 is the no-location state: empty text, switch off, info area
            // hidden. If only one is 0 the switch shows on and the area is visible, but the
            // address text is left empty, for example latitude 0 with longitude 12.5.
            if (topOrgNode.getLatitude() == 0 && topOrgNode.getLongitude() == 0) {
                textView.setText("");
                imageView.setImageResource(R.mipmap.switch_off_icon_nopadding);
                relativeLayout.setVisibility(View.GONE);
            } else {
                if (topOrgNode.getLatitude() == 0 || topOrgNode.getLongitude() == 0) {
                    textView.setText("");
                } else {
                    textView.setText(topOrgNode.getDescription());
                }
                imageView.setImageResource(R.mipmap.switch_on_icon_nopadding);
                relativeLayout.setVisibility(View.VISIBLE);
            }

            // bubbleLayout is the part of the inflated view that gets attached; the info area,
            // address text and switch are reached through it.
            parentLayout.addView(bubbleLayout);
            // Read-only taps ask SubTaskDetailsActivity to show the stored point through message
            // what 8, carrying latitude, longitude and the description under the key "address".
            // While Constants.isChromeBook is set a notice dialog appears instead and no message
            // is sent.
            if (readOnly == 1) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!SubTaskDetailsActivity.isKeyboardVisible) {
                            if (context instanceof SubTaskDetailsActivity) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                SubTaskDetailsActivity.isKeyboardVisible = true;
                            }
                        }
                        if (Constants.isChromeBook) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.setMessage(R.string.notice_str138);
                            builder.setTitle(R.string.dialog_title);
                            Dialog dlg = builder.create();
                            // The builder was marked cancelable but the created dialog is then set
                            // not cancelable, so only the OK button closes it.
                            dlg.setCancelable(false);
                            dlg.show();
                            return;
                        } else {
                            // A null SubTaskDetailsActivity.handler makes the tap do nothing
                            // beyond the keyboard step.
                            if (SubTaskDetailsActivity.handler != null) {
                                Message msg = new Message();
                                msg.what = 8;
                                msg.getData().putDouble("latitude", topOrgNode.getLatitude());
                                msg.getData().putDouble("longitude", topOrgNode.getLongitude());
                                msg.getData().putString("address", topOrgNode.getDescription());
                                SubTaskDetailsActivity.handler.sendMessage(msg);
                            }

                        }

                    }
                });
                // The info area gives the same read-only behaviour as the address text, so a tap
                // anywhere on the location block shows the point or the notice.
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!SubTaskDetailsActivity.isKeyboardVisible) {
                            if (context instanceof SubTaskDetailsActivity) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                SubTaskDetailsActivity.isKeyboardVisible = true;
                            }
                        }
                        if (Constants.isChromeBook) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.setMessage(R.string.notice_str138);
                            builder.setTitle(R.string.dialog_title);
                            Dialog dlg = builder.create();
                            dlg.setCancelable(false);
                            dlg.show();
                            return;
                        } else {
                            if (SubTaskDetailsActivity.handler != null) {
                                Message msg = new Message();
                                msg.what = 8;
                                msg.getData().putDouble("latitude", topOrgNode.getLatitude());
                                msg.getData().putDouble("longitude", topOrgNode.getLongitude());
                                msg.getData().putString("address", topOrgNode.getDescription());
                                SubTaskDetailsActivity.handler.sendMessage(msg);
                            }

                        }
                    }

                });
                // The on/off switch is hidden in read-only mode, so the location there can be
                // viewed but not cleared.
                imageView.setVisibility(View.GONE);

            } else {
                // Editable taps send what 7 with the current latitude, longitude and description,
                // so the receiver can start from the stored point; with no point set both
                // coordinates go out as 0.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!SubTaskDetailsActivity.isKeyboardVisible) {
                            if (context instanceof SubTaskDetailsActivity && editable) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                SubTaskDetailsActivity.isKeyboardVisible = true;
                            }
                        }

                        if (SubTaskDetailsActivity.handler != null) {
                            Message msg = new Message();
                            msg.what = 7;
                            msg.getData().putDouble("latitude", topOrgNode.getLatitude());
                            msg.getData().putDouble("longitude", topOrgNode.getLongitude());
                            msg.getData().putString("address", topOrgNode.getDescription());
                            SubTaskDetailsActivity.handler.sendMessage(msg);
                        }
                        Logger.d("jdoe", "onclick choiceItemTextView");
                    }
                });

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!SubTaskDetailsActivity.isKeyboardVisible) {
                            if (context instanceof SubTaskDetailsActivity && editable) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                SubTaskDetailsActivity.isKeyboardVisible = true;
                            }
                        }

                        if (SubTaskDetailsActivity.handler != null) {
                            Message msg = new Message();
                            msg.what = 7;
                            msg.getData().putDouble("latitude", topOrgNode.getLatitude());
                            msg.getData().putDouble("longitude", topOrgNode.getLongitude());
                            msg.getData().putString("address", topOrgNode.getDescription());
                            SubTaskDetailsActivity.handler.sendMessage(msg);
                        }
                        Logger.d("jdoe", "onclick choiceItemTextView");
                    }

                });

                // The switch asks for a location with an empty what 7 message when none is set,
                // and otherwise clears it: coordinates to 0, description to empty, then a full
                // redraw so the row comes back in its off state.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!SubTaskDetailsActivity.isKeyboardVisible) {
                            if (context instanceof SubTaskDetailsActivity && editable) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                SubTaskDetailsActivity.isKeyboardVisible = true;
                            }
                        }
                        if (topOrgNode.getLatitude() == 0 && topOrgNode.getLongitude() == 0) {
                            if (SubTaskDetailsActivity.handler != null) {
                                SubTaskDetailsActivity.handler.sendEmptyMessage(7);
                            }
                        } else {
                            // The icon changes at once, though refreshItems below rebuilds the row
                            // from the cleared node anyway.
                            imageView.setImageResource(R.mipmap.switch_off_icon_nopadding);
                            topOrgNode.setLatitude(0);
                            topOrgNode.setLongitude(0);
                            topOrgNode.setDescription("");
                            refreshItems();

                        }

                        Logger.d("jdoe", "onclick choiceItemTextView");
                    }
                });
            }
            parentLayout.addView(LayoutInflater.from(context).inflate(R.layout.tip_split_view, null));

        } else if (topOrgNode.getPath().trim().equals("Time")) {
            // For a Time node the address holds the value formatted in Locale.ENGLISH and extra
            // holds epoch milliseconds as text; the field shows a string rebuilt from extra in the
            // app's locale.
            String address = topOrgNode.getAddress();
            View view = LayoutInflater.from(context).inflate(R.layout.tip_report_adapter_part5, null);
            LinearLayout linearLayout = view.findViewById(R.id.tip_tip_report_parent_part5);
            LinearLayout timeLinearLayout = view.findViewById(R.id.tip_tip_report_part5);
            View linearLayout2 = view.findViewById(R.id.lay_choose_time);
            ImageView timepicker = (ImageView) view.findViewById(R.id.iv_choose_time);
            EditText textView = view.findViewById(R.id.et_time);
            textView.setBackground(null);
            textView.setTextIsSelectable(true);
            TextView tvTag = view.findViewById(R.id.tv_time_tag);

            linearLayout.removeAllViews();
            tvTag.setText(topOrgNode.getName());
            tvTag.setAutoLinkMask(Linkify.WEB_URLS);
            tvTag.setMovementMethod(LinkMovementMethod.getInstance());
            tvTag.setTextIsSelectable(true);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.gravity = Gravity.CENTER_VERTICAL;
            // The first row of the form gets double top margin here, as in the other label
            // branches.
            if (position == 0) {
                tvParams.setMargins(0, big_padding_top + big_padding_top, 0, big_padding_bottom);
            } else {
                tvParams.setMargins(0, big_padding_top, 0, big_padding_bottom);
            }
            tvTag.setLayoutParams(tvParams);

            LinearLayout.LayoutParams choiceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            choiceParams.gravity = Gravity.CENTER_VERTICAL;
            choiceParams.setMargins(0, big_padding_top, 0, big_padding_bottom);
            linearLayout2.setLayoutParams(choiceParams);

            // timeLinearLayout is the part attached; lay_choose_time only receives new margins and
            // stays inside it.
            parentLayout.addView(timeLinearLayout);

            // An empty Time answer is filled with the current moment as soon as it is drawn, so
            // drawing alone changes the node and the static lastTimeMillis. Both formats join the
            // date_format1 and date_format4 patterns with a space; only the locale differs between
            // the stored and the shown text.
            if (address.equals("")) {
                long millisecond = System.currentTimeMillis();
                lastTimeMillis = millisecond;

                Date date = new Date(millisecond);
                SimpleDateFormat sdf1 = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                DateFormat d1 = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), Locale.ENGLISH);
                topOrgNode.setAddress(d1.format(date));
                topOrgNode.setExtra("" + millisecond);

                String my_str = sdf1.format(date);
                // The fallback formats a fresh Date only when the first result is empty.
                if (my_str != null && !my_str.equals("")) {
                    textView.setText(my_str);
                } else {
                    textView.setText(sdf1.format(new java.util.Date()));
                }
            } else {
                try {
                    // A non-empty extra must parse as a long; if it does not, the catch shows the
                    // raw address instead, so extra "abc" displays whatever address holds. An
                    // empty extra also shows the address.
                    if (!topOrgNode.getExtra().equals("")) {
                        SimpleDateFormat sdf1 = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());

                        String my_str = sdf1.format(new Date(Long.parseLong(topOrgNode.getExtra())));
                        textView.setText(my_str);
                    } else {
                        textView.setText(address);
                    }
                } catch (Exception ex) {
                    textView.setText(address);
                    ex.printStackTrace();
                }
            }

            // Hiding the picker icon makes the time fixed in read-only mode.
            if (readOnly == 1) {
                timepicker.setVisibility(View.GONE);
            }

            // The picker always opens at the current time, not at the stored value. Confirming
            // replaces both address (English text) and extra (milliseconds) and shows the
            // app-locale text; cancelling changes nothing.
            timepicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SlideDateTimePicker.Builder(fragmentManager).setListener(new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(java.util.Date date) {

                            SimpleDateFormat sdf1 = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                            DateFormat d1 = new SimpleDateFormat(context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format4), Locale.ENGLISH);

                            String my_str = d1.format(date);

                            topOrgNode.setAddress(my_str);
                            topOrgNode.setExtra("" + date.getTime());
                            textView.setText(sdf1.format(date));
                        }

                        @Override
                        public void onDateTimeCancel() {

                        }
                    }).setInitialDate(new java.util.Date()).build().show();
                }
            });

            // When not editable the icon stays visible but disabled, so it cannot open the picker.
            if (!editable) {
                timepicker.setEnabled(false);
            }

            parentLayout.addView(LayoutInflater.from(context).inflate(R.layout.tip_split_view, null));
        } else if (topOrgNode.getPath().equals("Choice")) {
            // Draws the question label, then either a drop-down summary or one row per option.
            // Option state lives in each child's address, "1" meaning checked;
            // topOrgNode.getPhone() equal to "single" switches to radio behaviour, where checking
            // one option unchecks every other one.
            TextView choiceItemTextView = new TextView(context);
            choiceItemTextView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
            choiceItemTextView.setText(topOrgNode.getName());
            choiceItemTextView.setAutoLinkMask(Linkify.WEB_URLS);
            choiceItemTextView.setMovementMethod(LinkMovementMethod.getInstance());
            choiceItemTextView.setTextIsSelectable(true);
            choiceItemTextView.setTextAppearance(context, R.style.content_normal_text);
            TextPaint tvPaint = choiceItemTextView.getPaint();
            LinearLayout.LayoutParams tvParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams1.gravity = Gravity.CENTER_VERTICAL;
            if (position == 0) {
                tvParams1.setMargins(0, big_padding_top + big_padding_top, 0, big_padding_bottom);
            } else {
                tvParams1.setMargins(0, big_padding_top, 0, big_padding_bottom);
            }
            choiceItemTextView.setLayoutParams(tvParams1);
            parentLayout.addView(choiceItemTextView);

            // The drop-down form is used only outside read-only mode; a read-only drop-down
            // question falls into the row list below, which skips unchecked options.
            if (topOrgNode.getShowType().equals("dropdown") && readOnly != 1) {

                List<OrgNode> parents = topOrgNode.getParents();

                View view = LayoutInflater.from(context).inflate(R.layout.tip_report_show_dropdown_item, null);
                View drop_down_lay = view.findViewById(R.id.drop_down_lay);
                LinearLayout linearLayout = view.findViewById(R.id.drop_down_parent_lay);
                TextView tvDropDown = view.findViewById(R.id.tv_drop_down);
                linearLayout.removeAllViews();

                String addressText = "";
                // Builds a comma list of the checked option names; an "other option" child with an
                // empty name shows the TipReportAdapter_str1 text instead. Options A "1", B "0", C
                // "1" give "A, C".
                for (int i = 0; i < parents.size(); i++) {
                    if (parents.get(i).getAddress().equals("1")) {
                        if (addressText.equals("")) {
                            if (parents.get(i) != null && parents.get(i).getPhone() != null && parents.get(i).getPhone().equals("other option") && parents.get(i).getName().equals("")) {
                                addressText = context.getString(R.string.TipReportAdapter_str1);
                            } else {
                                addressText = parents.get(i).getName();
                            }
                        } else {
                            if (parents.get(i) != null && parents.get(i).getPhone() != null && parents.get(i).getPhone().equals("other option") && parents.get(i).getName().equals("")) {
                                addressText += ", " + context.getString(R.string.TipReportAdapter_str1);
                            } else {
                                addressText += ", " + parents.get(i).getName();
                            }
                        }
                    }

                }
                tvDropDown.setText(addressText);
                tvDropDown.setTextIsSelectable(true);

                // Touch on the summary text and click on the whole block both go to the drop-down
                // listener classes with this node, its position and the summary view to update.
                tvDropDown.setOnTouchListener(new DropDownTouchListener(SubTaskTemplateDetailsAdapter.this, topOrgNode, position, tvDropDown));

                drop_down_lay.setOnClickListener(new OptionDropDownClickListener(SubTaskTemplateDetailsAdapter.this, topOrgNode, position, tvDropDown));

                LinearLayout.LayoutParams dropDownParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dropDownParams.gravity = Gravity.CENTER_VERTICAL;
                dropDownParams.setMargins(0, big_padding_top, 0, big_padding_bottom);
                drop_down_lay.setLayoutParams(dropDownParams);
                parentLayout.addView(drop_down_lay);
            } else {

                List<OrgNode> parents = topOrgNode.getParents();
                // Each option's icon is added here before any continue, so index x in this list
                // always equals option index i, which the single-choice loops rely on when they
                // reset every icon except optionIndex.
                List<ImageView> checkBoxes = new ArrayList<>();

                for (int i = 0; i < parents.size(); i++) {
                    OrgNode orgNode = parents.get(i);
                    // optionIndex copies i because the listeners below need a value that does not
                    // change after this pass.
                    int optionIndex = i;

                    // An option whose phone field is "other option" gets a free-text field; its
                    // name is the typed text, and that same text is the inner key used for the
                    // section lookup.
                    if (orgNode != null && orgNode.getPhone() != null && orgNode.getPhone().equals("other option")) {
                        View view = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);
                        LinearLayout linearLayout = view.findViewById(R.id.other_item_lay_parent);
                        LinearLayout linearLay = view.findViewById(R.id.other_item_lay);
                        TextView tvTag = view.findViewById(R.id.tv_other_tag);
                        TextView textView = view.findViewById(R.id.tv_other_info);
                        TextView tvInfo = view.findViewById(R.id.tv_info);
                        EditText etInfo = view.findViewById(R.id.et_info);
                        ImageView imageView = view.findViewById(R.id.iv_check);

                        imageView.setVisibility(View.VISIBLE);
                        etInfo.setVisibility(View.VISIBLE);
                        // Registered in editTexts so a scroll touch clears its focus and
                        // refreshItems can drop it on the next rebuild.
                        editTexts.add(etInfo);
                        tvTag.setText(R.string.TipReportAdapter_str1);

                        // Radio icons are used when the question is single-choice, check-box icons
                        // otherwise; the same choice repeats wherever an icon is updated below.
                        if (orgNode.getAddress().equals("1")) {
                            if (topOrgNode.getPhone().equals("single")) {
                                imageView.setImageResource(R.mipmap.radio_btn_check);
                            } else {
                                imageView.setImageResource(R.mipmap.iv_checked);
                            }
                        } else {
                            if (topOrgNode.getPhone().equals("single")) {
                                imageView.setImageResource(R.mipmap.radio_btn_no_check);
                            } else {
                                imageView.setImageResource(R.mipmap.iv_no_checked);
                            }

                        }

                        checkBoxes.add(imageView);

                        // Read-only hides the icon and skips unchecked options, counting an empty
                        // address as unchecked; the continue also skips the row, but the icon is
                        // already in checkBoxes, so indexes stay aligned.
                        if (readOnly == 1) {
                            imageView.setVisibility(View.GONE);

                            if (orgNode.getAddress().equals("") || orgNode.getAddress().equals("0")) {
                                continue;
                            }
                        }

                        textView.setVisibility(View.GONE);
                        linearLayout.removeAllViews();

                        // sortOrder doubles as the input limit: a positive value goes to
                        // EmojiFilter.setMaxByteLength, while 0 or less keeps the filter's default
                        // limit.
                        if (orgNode.getSortOrder() > 0) {
                            EmojiFilter emojiFilter = new EmojiFilter();
                            emojiFilter.setMaxByteLength(orgNode.getSortOrder());

                            etInfo.setFilters(new InputFilter[]{emojiFilter});
                        } else {
                            etInfo.setFilters(new InputFilter[]{new EmojiFilter()});
                        }

                        // The text is set before the watcher is attached further down, so filling
                        // the field while drawing does not run the change logic; the caret goes to
                        // the end, e.g. to 5 for "Other".
                        if (orgNode.getName() != null && !orgNode.getName().equals("")) {
                            etInfo.setText(orgNode.getName());
                            tvInfo.setText(orgNode.getName());
                            try {
                                etInfo.setSelection(orgNode.getName().length());
                            } catch (Exception ex) {

                            }
                        }

                        // When not editable the field is hidden and the same text shows in tvInfo
                        // with web links made clickable.
                        if (!editable) {
                            etInfo.setTextIsSelectable(true);
                            etInfo.setKeyListener(null);
                            etInfo.setVisibility(View.GONE);
                            tvInfo.setVisibility(View.VISIBLE);
                            tvInfo.setAutoLinkMask(Linkify.WEB_URLS);
                            tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            if (topOrgNode.getColor() != null && !topOrgNode.getColor().equals("")) {
                                etInfo.setHintTextColor(context.getResources().getColor(R.color.hint_text_color));
                                etInfo.setHint(topOrgNode.getColor());
                            }
                        }

                        // Restores focus and caret after a redraw when this row's position is the
                        // remembered one; setSelection throws when cursorPosition is past the
                        // text, and the empty catch then keeps the default caret.
                        if (selectedPosition != -1 && selectedPosition == position) {
                            etInfo.requestFocus();
                            try {
                                etInfo.setSelection(cursorPosition);
                            } catch (Exception ex) {

                            }
                        }

                        // Typing drives the option. Non-empty text renames it and, if it was not
                        // yet checked, checks it and opens the section stored under the new name;
                        // clearing the text unchecks it and removes the section stored under the
                        // old name.
                        etInfo.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // Saved on every keystroke so a redraw triggered by this edit can
                                // put the caret back where the next character will go.
                                cursorPosition = i + i2;
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                if (charSequence != null && !charSequence.toString().equals("")) {
                                    orgNode.setName(charSequence.toString());
                                    // Once the option is checked, further keystrokes only rename
                                    // it. The section lookup therefore uses the text at the
                                    // keystroke that checks it: typing "Oth" one letter at a time
                                    // looks up "O".
                                    if (orgNode.getAddress().equals("1")) {
                                    } else {

                                        List<OrgNode> orgNode2 = null;
                                        boolean hasSelection = false;
                                        if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                            orgNode2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode.getName());

                                            if (orgNode2 != null) {
                                                // expandSelectedItems first opens checked choices
                                                // inside the section list itself, then the whole
                                                // section goes in right after this question.
                                                expandSelectedItems(orgNode2);
                                                if (position < items.size() - 1) {
                                                    items.addAll((position + 1), orgNode2);
                                                } else {
                                                    items.addAll(orgNode2);
                                                }
                                                hasSelection = true;
                                            }

                                        }

                                        // In single mode every option whose name differs from the
                                        // typed text is set to "0" and its section removed; any
                                        // such removal counts as a structural change and forces a
                                        // redraw.
                                        if (topOrgNode.getPhone().equals("single")) {
                                            for (int s = 0; s < topOrgNode.getParents().size(); s++) {
                                                if (!topOrgNode.getParents().get(s).getName().equals("" + orgNode.getName())) {
                                                    OrgNode orgNode3 = topOrgNode.getParents().get(s);
                                                    orgNode3.setAddress("0");

                                                    if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                                        List<OrgNode> orgNodes2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode3.getName());
                                                        if (orgNodes2 != null) {
                                                            List<String> isRemvce = new ArrayList<>();
                                                            removeChildItems(orgNodes2, isRemvce);
                                                            hasSelection = true;
                                                        }
                                                    }
                                                }
                                            }
                                            orgNode.setAddress("1");
                                        } else {
                                            orgNode.setAddress("1");
                                        }

                                        // Without a structural change only the icons are updated
                                        // in place, which leaves the field being typed in
                                        // untouched; a change calls refreshItems, which recreates
                                        // every row.
                                        if (!hasSelection) {
                                            if (topOrgNode.getPhone().equals("single")) {
                                                for (int x = 0; x < checkBoxes.size(); x++) {
                                                    if (x != optionIndex) {
                                                        checkBoxes.get(x).setImageResource(R.mipmap.radio_btn_no_check);
                                                    }

                                                }

                                                if (orgNode.getAddress().equals("1")) {
                                                    imageView.setImageResource(R.mipmap.radio_btn_check);
                                                } else {
                                                    imageView.setImageResource(R.mipmap.radio_btn_no_check);
                                                }

                                            } else {

                                                if (orgNode.getAddress().equals("1")) {
                                                    imageView.setImageResource(R.mipmap.iv_checked);
                                                } else {
                                                    imageView.setImageResource(R.mipmap.iv_no_checked);
                                                }
                                            }
                                        } else {
                                            refreshItems();
                                        }

                                    }

                                } else {
                                    // previousName is kept before clearing because the section to
                                    // remove is keyed by the old text.
                                    String previousName = orgNode.getName();
                                    orgNode.setName("");
                                    if (orgNode.getAddress().equals("1")) {
                                        orgNode.setAddress("0");
                                        tvTag.setBackgroundResource(0);
                                        if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                            List<OrgNode> orgNodes2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(previousName);
                                            if (orgNodes2 != null) {
                                                List<String> isRemvceList = new ArrayList<>();
                                                removeChildItems(orgNodes2, isRemvceList);
                                            }
                                        }
                                    }

                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        // Tapping the row toggles the option just as for plain options; the text
                        // in the field stays as it is.
                        linearLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                    if (context instanceof SubTaskDetailsActivity && editable) {
                                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        SubTaskDetailsActivity.isKeyboardVisible = true;
                                    }
                                }
                                boolean hasSelection = false;

                                // Only an address of exactly "0" opens the section; any other
                                // value, including "1" or an empty string, takes the removal
                                // branch first and is then flipped below.
                                if (orgNode.getAddress().equals("0")) {

                                    List<OrgNode> orgNode2 = null;
                                    if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                        orgNode2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode.getName());

                                        if (orgNode2 != null) {

                                            expandSelectedItems(orgNode2);

                                            if (position < items.size() - 1) {

                                                items.addAll((position + 1), orgNode2);
                                            } else {
                                                items.addAll(orgNode2);
                                            }
                                            hasSelection = true;
                                        }

                                    }
                                } else {
                                    List<OrgNode> orgNode2 = null;
                                    if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                        orgNode2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode.getName());

                                        if (orgNode2 != null) {
                                            List<String> isRemvce = new ArrayList<>();
                                            removeChildItems(orgNode2, isRemvce);
                                            hasSelection = true;
                                        }

                                    }
                                }

                                // Radio behaviour: every other option whose name differs is set to
                                // "0" and its section removed, then this option flips. Tapping a
                                // checked radio therefore unchecks it and leaves no option
                                // selected.
                                if (topOrgNode.getPhone().equals("single")) {
                                    for (int s = 0; s < topOrgNode.getParents().size(); s++) {

                                        if (!topOrgNode.getParents().get(s).getName().equals("" + orgNode.getName())) {
                                            OrgNode orgNode3 = topOrgNode.getParents().get(s);
                                            orgNode3.setAddress("0");

                                            if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                                List<OrgNode> orgNodes2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode3.getName());
                                                if (orgNodes2 != null) {
                                                    List<String> isRemvce = new ArrayList<>();
                                                    removeChildItems(orgNodes2, isRemvce);
                                                    hasSelection = true;
                                                }
                                            }
                                        }
                                    }
                                    if (orgNode.getAddress().equals("1")) {
                                        orgNode.setAddress("0");
                                    } else {
                                        orgNode.setAddress("1");
                                    }

                                } else {
                                    if (orgNode.getAddress().equals("1")) {
                                        orgNode.setAddress("0");
                                    } else {
                                        orgNode.setAddress("1");
                                    }
                                }

                                // hasSelection is true whenever a section was added or removed;
                                // only then is the whole form rebuilt, otherwise the icons change
                                // in place.
                                if (!hasSelection) {
                                    if (topOrgNode.getPhone().equals("single")) {
                                        for (int x = 0; x < checkBoxes.size(); x++) {
                                            if (x != optionIndex) {
                                                checkBoxes.get(x).setImageResource(R.mipmap.radio_btn_no_check);
                                            }

                                        }

                                        if (orgNode.getAddress().equals("1")) {
                                            imageView.setImageResource(R.mipmap.radio_btn_check);
                                        } else {
                                            imageView.setImageResource(R.mipmap.radio_btn_no_check);
                                        }

                                    } else {

                                        if (orgNode.getAddress().equals("1")) {
                                            imageView.setImageResource(R.mipmap.iv_checked);
                                        } else {
                                            imageView.setImageResource(R.mipmap.iv_no_checked);
                                        }
                                    }
                                } else {
                                    Logger.d("jdoe", "onclick choiceItemTextView");
                                    refreshItems();
                                }

                                Logger.d("jdoe", "onclick choiceItemTextView");
                            }
                        });

                        // The option row sits flush under the previous one, with only a bottom
                        // margin.
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.gravity = Gravity.CENTER_VERTICAL;
                        linearParams.setMargins(0, 0, 0, big_padding_bottom);
                        linearLay.setLayoutParams(linearParams);
                        parentLayout.addView(linearLay);
                        // Drawing enforces that an unchecked option has no section nodes in items,
                        // clearing any that remain from an earlier state.
                        if (orgNode.getAddress().equals("0") && sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                            List<OrgNode> orgNodes = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode.getName());
                            // 代表是下拉框选中状态，当prant节点是未选中状态的时候，所有的child都需要重置
                            if (orgNodes != null) {

                                List<String> isRemvce = new ArrayList<>();
                                removeChildItems(orgNodes, isRemvce);

                                Logger.d("jdoe", "isRemvce000=" + isRemvce.size());
                                // isRemvce gains an element only when something actually left
                                // items, so the redraw happens only then; resetting answers alone
                                // does not trigger it.
                                if (isRemvce.size() > 0) {
                                    refreshItems();
                                }

                            }
                        }
                        // The free-text row is complete, so the plain option row below is skipped
                        // for this option.
                        continue;

                    }

                    // A plain option reuses the row layout with the text field hidden; its label
                    // is a TextViewFixTouchConsume, whose setOnClick listener runs the same toggle
                    // as the row click.
                    View view = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);
                    LinearLayout linearLayout = view.findViewById(R.id.other_item_lay_parent);
                    LinearLayout linearLay = view.findViewById(R.id.other_item_lay);
                    TextViewFixTouchConsume tvTag = view.findViewById(R.id.tv_other_tag);
                    TextView textView = view.findViewById(R.id.tv_other_info);
                    EditText etInfo = view.findViewById(R.id.et_info);
                    ImageView imageView = view.findViewById(R.id.iv_check);

                    imageView.setVisibility(View.VISIBLE);
                    etInfo.setVisibility(View.GONE);
                    linearLayout.removeAllViews();

                    // Added before the read-only continue, like the free-text row, so checkBoxes
                    // index and option index stay equal.
                    checkBoxes.add(imageView);

                    if (readOnly == 1) {
                        imageView.setVisibility(View.GONE);
                        if (orgNode.getAddress().equals("") || orgNode.getAddress().equals("0")) {
                            continue;
                        }
                    }

                    tvTag.setTextColor(context.getResources().getColor(R.color.describe_info_color));
                    tvTag.setText(orgNode.getName());
                    tvTag.setTextAppearance(context, R.style.content_normal_little_small_text);
                    tvTag.setAutoLinkMask(Linkify.WEB_URLS);
                    tvTag.setMovementMethod(LinkMovementMethod.getInstance());

                    // The initial icon reflects the stored address: "1" checked, any other value
                    // unchecked.
                    if (orgNode.getAddress().equals("1")) {
                        if (topOrgNode.getPhone().equals("single")) {
                            imageView.setImageResource(R.mipmap.radio_btn_check);
                        } else {
                            imageView.setImageResource(R.mipmap.iv_checked);
                        }
                    } else {
                        if (topOrgNode.getPhone().equals("single")) {
                            imageView.setImageResource(R.mipmap.radio_btn_no_check);
                        } else {
                            imageView.setImageResource(R.mipmap.iv_no_checked);
                        }

                    }

                    parentLayout.addView(linearLay);
                    tvTag.setTextIsSelectable(true);

                    // The label and the row carry the same logic; when sections change, the icon
                    // is also set before the redraw, so the new state shows even if the rebuild
                    // stops part way.
                    tvTag.setOnClick(new TextViewFixTouchConsume.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Logger.d("jdoe", "setTextIsSelectable setOnClickListener");
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity && editable) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }

                            // hasSelection tracks whether items changed shape in this tap, which
                            // decides between an in-place icon update and a full redraw.
                            boolean hasSelection = false;

                            if (orgNode.getAddress().equals("0")) {

                                List<OrgNode> orgNode2 = null;
                                if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                    orgNode2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode.getName());

                                    if (orgNode2 != null) {

                                        expandSelectedItems(orgNode2);

                                        if (position < items.size() - 1) {

                                            items.addAll((position + 1), orgNode2);
                                        } else {
                                            items.addAll(orgNode2);
                                        }
                                        hasSelection = true;
                                    }

                                }
                            } else {
                                List<OrgNode> orgNode2 = null;
                                if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                    orgNode2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode.getName());

                                    if (orgNode2 != null) {
                                        List<String> isRemvce = new ArrayList<>();
                                        removeChildItems(orgNode2, isRemvce);
                                        hasSelection = true;
                                    }

                                }
                            }

                            if (topOrgNode.getPhone().equals("single")) {
                                for (int s = 0; s < topOrgNode.getParents().size(); s++) {

                                    if (!topOrgNode.getParents().get(s).getName().equals("" + orgNode.getName())) {
                                        OrgNode orgNode3 = topOrgNode.getParents().get(s);
                                        orgNode3.setAddress("0");

                                        if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                            List<OrgNode> orgNodes2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode3.getName());
                                            if (orgNodes2 != null) {
                                                List<String> isRemvce = new ArrayList<>();
                                                removeChildItems(orgNodes2, isRemvce);
                                                hasSelection = true;
                                            }
                                        }
                                    }
                                }
                                if (orgNode.getAddress().equals("1")) {
                                    orgNode.setAddress("0");
                                } else {
                                    orgNode.setAddress("1");
                                }

                            } else {
                                if (orgNode.getAddress().equals("1")) {
                                    orgNode.setAddress("0");
                                } else {
                                    orgNode.setAddress("1");
                                }
                            }

                            // Example in single mode with three options where option 1 is checked
                            // and option 2 is tapped, no sections involved: option 1 becomes "0",
                            // option 2 "1", icons 0 and 1 show unchecked radios and icon 2 shows a
                            // checked one.
                            if (!hasSelection) {
                                if (topOrgNode.getPhone().equals("single")) {
                                    for (int x = 0; x < checkBoxes.size(); x++) {
                                        if (x != optionIndex) {
                                            checkBoxes.get(x).setImageResource(R.mipmap.radio_btn_no_check);
                                        }

                                    }

                                    if (orgNode.getAddress().equals("1")) {
                                        imageView.setImageResource(R.mipmap.radio_btn_check);
                                    } else {
                                        imageView.setImageResource(R.mipmap.radio_btn_no_check);
                                    }

                                } else {

                                    if (orgNode.getAddress().equals("1")) {
                                        imageView.setImageResource(R.mipmap.iv_checked);
                                    } else {
                                        imageView.setImageResource(R.mipmap.iv_no_checked);
                                    }
                                }
                            } else {
                                Logger.d("jdoe", "onclick choiceItemTextView");
                                if (orgNode.getAddress().equals("1")) {
                                    if (topOrgNode.getPhone().equals("single")) {
                                        imageView.setImageResource(R.mipmap.radio_btn_check);
                                    } else {
                                        imageView.setImageResource(R.mipmap.iv_checked);
                                    }
                                } else {
                                    if (topOrgNode.getPhone().equals("single")) {
                                        imageView.setImageResource(R.mipmap.radio_btn_no_check);
                                    } else {
                                        imageView.setImageResource(R.mipmap.iv_no_checked);
                                    }

                                }

                                refreshItems();
                            }
                        }
                    });

                    // The row click mirrors the label handler so the whole row, not only its text,
                    // toggles the option.
                    linearLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity && editable) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }
                            boolean hasSelection = false;
                            // As for the label, only "0" opens the section; after this step the
                            // address flips, so an option starting at "" ends up checked without
                            // its section being inserted.
                            if (orgNode.getAddress().equals("0")) {

                                List<OrgNode> orgNode2 = null;
                                if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                    orgNode2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode.getName());

                                    if (orgNode2 != null) {

                                        expandSelectedItems(orgNode2);

                                        if (position < items.size() - 1) {

                                            items.addAll((position + 1), orgNode2);
                                        } else {
                                            items.addAll(orgNode2);
                                        }
                                        hasSelection = true;
                                    }

                                }
                            } else {
                                List<OrgNode> orgNode2 = null;
                                if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                    orgNode2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode.getName());

                                    if (orgNode2 != null) {
                                        List<String> isRemvce = new ArrayList<>();
                                        removeChildItems(orgNode2, isRemvce);
                                        hasSelection = true;
                                    }

                                }
                            }

                            // The other options are reset by name, so two options sharing the same
                            // name are treated as one and stay together.
                            if (topOrgNode.getPhone().equals("single")) {
                                for (int s = 0; s < topOrgNode.getParents().size(); s++) {

                                    if (!topOrgNode.getParents().get(s).getName().equals("" + orgNode.getName())) {
                                        OrgNode orgNode3 = topOrgNode.getParents().get(s);
                                        orgNode3.setAddress("0");

                                        if (sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                                            List<OrgNode> orgNodes2 = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode3.getName());
                                            if (orgNodes2 != null) {
                                                List<String> isRemvce = new ArrayList<>();
                                                removeChildItems(orgNodes2, isRemvce);
                                                hasSelection = true;
                                            }
                                        }
                                    }
                                }
                                if (orgNode.getAddress().equals("1")) {
                                    orgNode.setAddress("0");
                                } else {
                                    orgNode.setAddress("1");
                                }

                            } else {
                                if (orgNode.getAddress().equals("1")) {
                                    orgNode.setAddress("0");
                                } else {
                                    orgNode.setAddress("1");
                                }
                            }

                            // Icons are updated in place only when items kept their shape;
                            // otherwise the full redraw below draws them from the node state.
                            if (!hasSelection) {
                                if (topOrgNode.getPhone().equals("single")) {
                                    for (int x = 0; x < checkBoxes.size(); x++) {
                                        if (x != optionIndex) {
                                            checkBoxes.get(x).setImageResource(R.mipmap.radio_btn_no_check);
                                        }

                                    }

                                    if (orgNode.getAddress().equals("1")) {
                                        imageView.setImageResource(R.mipmap.radio_btn_check);
                                    } else {
                                        imageView.setImageResource(R.mipmap.radio_btn_no_check);
                                    }

                                } else {

                                    if (orgNode.getAddress().equals("1")) {
                                        imageView.setImageResource(R.mipmap.iv_checked);
                                    } else {
                                        imageView.setImageResource(R.mipmap.iv_no_checked);
                                    }
                                }
                            } else {
                                Logger.d("jdoe", "onclick choiceItemTextView");
                                if (orgNode.getAddress().equals("1")) {
                                    if (topOrgNode.getPhone().equals("single")) {
                                        imageView.setImageResource(R.mipmap.radio_btn_check);
                                    } else {
                                        imageView.setImageResource(R.mipmap.iv_checked);
                                    }
                                } else {
                                    if (topOrgNode.getPhone().equals("single")) {
                                        imageView.setImageResource(R.mipmap.radio_btn_no_check);
                                    } else {
                                        imageView.setImageResource(R.mipmap.iv_no_checked);
                                    }

                                }

                                refreshItems();
                            }
                        }

                    });

                    // As for free-text rows, an unchecked option's section is taken out of items
                    // while drawing, with a redraw only if something was removed.
                    if (orgNode.getAddress().equals("0") && sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()) != null) {
                        List<OrgNode> orgNodes = sectionsByItem.get(topOrgNode.getName() + topOrgNode.getIcon()).get(orgNode.getName());
                        // 代表是下拉框选中状态，当prant节点是未选中状态的时候，所有的child都需要重置
                        if (orgNodes != null) {
                            List<String> isRemvce = new ArrayList<>();
                            removeChildItems(orgNodes, isRemvce);

                            Logger.d("jdoe", "isRemvce000=" + isRemvce.size());
                            if (isRemvce.size() > 0) {
                                refreshItems();
                            }
                        }
                    }
                }
            }

            // One divider follows the whole question, not each option.
            parentLayout.addView(LayoutInflater.from(context).inflate(R.layout.tip_split_view, null));
        } else if (topOrgNode.getPath().equals("Text")) {
            // phone "radio" makes a Text node one CheckBox bound to address: "1" draws it checked,
            // anything else unchecked, and each click stores the new state.
            if (topOrgNode.getPhone().equals("radio")) {

                CheckBox checkBox = new CheckBox(context);
                checkBox.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                checkBox.setText(topOrgNode.getName());
                checkBox.setAutoLinkMask(Linkify.WEB_URLS);
                checkBox.setMovementMethod(LinkMovementMethod.getInstance());
                checkBox.setTextIsSelectable(true);
                checkBox.setTextAppearance(context, R.style.content_normal_text);
                TextPaint tvPaint = checkBox.getPaint();
                LinearLayout.LayoutParams tvParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams2.gravity = Gravity.CENTER_VERTICAL;
                tvParams2.setMargins(0, big_padding_top, 0, big_padding_bottom);
                checkBox.setLayoutParams(tvParams2);
                parentLayout.addView(checkBox);

                if (topOrgNode.getAddress().equals("1")) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!SubTaskDetailsActivity.isKeyboardVisible) {
                            if (context instanceof SubTaskDetailsActivity && editable) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                SubTaskDetailsActivity.isKeyboardVisible = true;
                            }
                        }
                        // isChecked already holds the new state, because a CheckBox toggles itself
                        // before its click listener runs.
                        if (checkBox.isChecked()) {
                            topOrgNode.setAddress("1");
                        } else {
                            topOrgNode.setAddress("0");
                        }
                    }
                });
            } else {

                // Any other Text node is a static, selectable label with clickable web links.
                TextView textView = new TextView(context);
                textView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                textView.setText(topOrgNode.getName());
                textView.setAutoLinkMask(Linkify.WEB_URLS);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setTextIsSelectable(true);
                textView.setTextAppearance(context, R.style.content_normal_text);
                LinearLayout.LayoutParams tvParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams6.gravity = Gravity.CENTER_VERTICAL;

                if (position == 0) {
                    tvParams6.setMargins(0, big_padding_top + big_padding_top, 0, big_padding_bottom);
                } else {
                    tvParams6.setMargins(0, big_padding_top, 0, big_padding_bottom);
                }
                textView.setLayoutParams(tvParams6);
                parentLayout.addView(textView);

            }
            parentLayout.addView(LayoutInflater.from(context).inflate(R.layout.tip_split_view, null));
        } else if (topOrgNode.getPath().equals("Textbox")) {

            // A Textbox shows its name as a label and its answer from address; every edit is
            // written to address at once, so there is no separate save step.
            TextView textView = new TextView(context);
            textView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
            textView.setText(topOrgNode.getName());
            textView.setAutoLinkMask(Linkify.WEB_URLS);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTextIsSelectable(true);
            textView.setTextAppearance(context, R.style.content_normal_text);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.gravity = Gravity.CENTER_VERTICAL;
            if (position == 0) {
                tvParams.setMargins(0, big_padding_top + big_padding_top, 0, big_padding_bottom);
            } else {
                tvParams.setMargins(0, big_padding_top, 0, big_padding_bottom);
            }
            textView.setLayoutParams(tvParams);

            View view = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);
            LinearLayout linearLayout = view.findViewById(R.id.other_item_lay_parent);
            LinearLayout linearLay = view.findViewById(R.id.other_item_lay);
            LinearLayout textLay = view.findViewById(R.id.text_lay);
            TextView tvTag = view.findViewById(R.id.tv_other_tag);
            TextView textView2 = view.findViewById(R.id.tv_other_info);
            EditText etInfo = view.findViewById(R.id.et_info);
            TextView tvInfo = view.findViewById(R.id.tv_info);

            // Registered so the scroll listener can clear its focus like the other fields.
            etInfo.setVisibility(View.VISIBLE);
            editTexts.add(etInfo);

            LinearLayout.LayoutParams linearParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParamsTop.gravity = Gravity.CENTER_VERTICAL;
            linearParamsTop.setMargins(0, big_padding_top, 0, big_padding_bottom);
            linearLay.setLayoutParams(linearParamsTop);

            // Label, info text and text area of the shared layout are hidden, leaving only the
            // input field and its display copy.
            tvTag.setVisibility(View.GONE);
            textView2.setVisibility(View.GONE);
            textLay.setVisibility(View.GONE);

            linearLayout.removeAllViews();

            LinearLayout.LayoutParams tvParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams5.setMargins(0, 0, 0, big_padding_bottom);
            etInfo.setLayoutParams(tvParams5);

            tvInfo.setLayoutParams(tvParams5);

            parentLayout.addView(textView);
            parentLayout.addView(linearLay);
            // Not editable swaps the field for tvInfo with clickable links; the EditText also
            // loses its key listener.
            if (!editable) {
                etInfo.setTextIsSelectable(true);
                etInfo.setKeyListener(null);
                etInfo.setVisibility(View.GONE);
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setAutoLinkMask(Linkify.WEB_URLS);
                tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                if (topOrgNode.getColor() != null && !topOrgNode.getColor().equals("")) {
                    etInfo.setHintTextColor(context.getResources().getColor(R.color.hint_text_color));
                    etInfo.setHint(topOrgNode.getColor());
                }
            }

            // The filter always applies; a positive sortOrder sets its byte limit, otherwise the
            // filter keeps its default.
            EmojiFilter emojiFilter = new EmojiFilter();
            if (topOrgNode.getSortOrder() > 0) {
                emojiFilter.setMaxByteLength(topOrgNode.getSortOrder());
            }
            etInfo.setFilters(new InputFilter[]{emojiFilter});

            // Any non-null address, including an empty one, is put into the field before the
            // watcher is attached; the caret goes to the end, so "abc" puts it at 3.
            if (topOrgNode.getAddress() != null) {
                etInfo.setText(topOrgNode.getAddress());
                tvInfo.setText(topOrgNode.getAddress());
                try {
                    etInfo.setSelection(topOrgNode.getAddress().length());
                } catch (Exception ex) {

                }
            }
            if (selectedPosition != -1 && selectedPosition == position) {
                etInfo.requestFocus();
                try {
                    etInfo.setSelection(cursorPosition);
                } catch (Exception ex) {

                }
            }

            // Stores the raw text including spaces; unlike the Title field, whitespace-only input
            // is kept as typed.
            etInfo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    cursorPosition = i + i2;
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence != null && charSequence.toString() != null) {
                        topOrgNode.setAddress(charSequence.toString());
                    } else {
                        topOrgNode.setAddress("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            parentLayout.addView(LayoutInflater.from(context).inflate(R.layout.tip_split_view, null));
        } else if (topOrgNode.getPath().equals("Title")) {
            // A Title is a labelled answer field when isVisible() is true and a display-only line
            // when it is false.
            TextView textView1 = new TextView(context);
            textView1.setTextColor(context.getResources().getColor(R.color.normal_black_color));
            textView1.setText(topOrgNode.getName());
            textView1.setTextAppearance(context, R.style.content_normal_text);
            textView1.setAutoLinkMask(Linkify.WEB_URLS);
            textView1.setMovementMethod(LinkMovementMethod.getInstance());
            textView1.setTextIsSelectable(true);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.gravity = Gravity.CENTER_VERTICAL;
            if (position == 0) {
                tvParams.setMargins(0, big_padding_top + big_padding_top, 0, big_padding_bottom);
            } else {
                tvParams.setMargins(0, big_padding_top, 0, big_padding_bottom);
            }
            textView1.setLayoutParams(tvParams);

            if (topOrgNode.isVisible()) {
                // Drawing a visible Title sets SubTaskDetailsActivity.isPermissionPending to true
                // on every draw.
                SubTaskDetailsActivity.isPermissionPending = true;
                View view = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);
                LinearLayout linearLayout = view.findViewById(R.id.other_item_lay_parent);
                LinearLayout linearLay = view.findViewById(R.id.other_item_lay);
                LinearLayout textLay = view.findViewById(R.id.text_lay);
                TextView tvTag = view.findViewById(R.id.tv_other_tag);
                TextView textView2 = view.findViewById(R.id.tv_other_info);
                TextView tvError = view.findViewById(R.id.tv_error_info);
                EditText etInfo = view.findViewById(R.id.et_info);
                TextView tvInfo = view.findViewById(R.id.tv_info);

                etInfo.setVisibility(View.VISIBLE);
                editTexts.add(etInfo);

                LinearLayout.LayoutParams linearParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParamsTop.gravity = Gravity.CENTER_VERTICAL;
                linearParamsTop.setMargins(0, big_padding_top, 0, big_padding_bottom);
                linearLay.setLayoutParams(linearParamsTop);

                tvTag.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textLay.setVisibility(View.GONE);

                linearLayout.removeAllViews();

                // Same length rule as the other fields: a positive sortOrder limits input bytes,
                // otherwise the filter's default applies.
                if (topOrgNode.getSortOrder() > 0) {
                    EmojiFilter emojiFilter = new EmojiFilter();
                    emojiFilter.setMaxByteLength(topOrgNode.getSortOrder());

                    etInfo.setFilters(new InputFilter[]{emojiFilter});
                } else {
                    etInfo.setFilters(new InputFilter[]{new EmojiFilter()});
                }

                LinearLayout.LayoutParams tvParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams5.setMargins(0, 0, 0, 0);
                tvError.setLayoutParams(tvParams5);

                parentLayout.addView(textView1);
                parentLayout.addView(linearLay);
                if (!editable) {
                    etInfo.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.VISIBLE);
                    tvInfo.setAutoLinkMask(Linkify.WEB_URLS);
                    tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
                    etInfo.setTextIsSelectable(true);
                    etInfo.setKeyListener(null);
                }

                // Unlike Textbox, a blank or whitespace-only address leaves the field empty, so
                // the hint taken from the color field shows instead.
                if (topOrgNode.getAddress() != null && !topOrgNode.getAddress().trim().equals("")) {
                    etInfo.setText(topOrgNode.getAddress());
                    tvInfo.setText(topOrgNode.getAddress());
                    try {
                        etInfo.setSelection(topOrgNode.getAddress().length());
                    } catch (Exception ex) {

                    }
                }

                // The hint goes on both the field and its display copy, so read-only forms also
                // show the hint for a blank answer.
                if (topOrgNode.getColor() != null && !topOrgNode.getColor().trim().equals("")) {
                    etInfo.setHintTextColor(context.getResources().getColor(R.color.hint_text_color));
                    etInfo.setHint(topOrgNode.getColor());
                    tvInfo.setHintTextColor(context.getResources().getColor(R.color.hint_text_color));
                    tvInfo.setHint(topOrgNode.getColor());
                }

                Logger.d("jdoe", "Title selectedIndex=" + selectedPosition + "position=" + position);
                if (selectedPosition != -1 && selectedPosition == position) {
                    etInfo.requestFocus();
                    try {
                        etInfo.setSelection(cursorPosition);
                    } catch (Exception ex) {

                    }
                }

                // The error line shows only while validation display is on and the field is blank
                // after trimming; "  " counts as blank.
                if (showValidationError) {
                    if (etInfo.getText().toString().trim().equals("")) {
                        tvError.setVisibility(View.VISIBLE);
                    } else {
                        tvError.setVisibility(View.GONE);
                    }
                } else {
                    tvError.setVisibility(View.GONE);
                }
                etInfo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        Logger.d("jdoe", "addTextChangedListener beforeTextChanged start=" + i + "after=" + i2);
                        cursorPosition = i + i2;
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        Logger.d("jdoe", "addTextChangedListener onTextChanged start=" + i + "before=" + i1);
                        // Whitespace-only input is stored as an empty string, and only non-blank
                        // input hides the error; clearing the field does not bring the error back
                        // until the next draw.
                        if (charSequence != null && charSequence.toString() != null && !charSequence.toString().trim().equals("")) {
                            topOrgNode.setAddress(charSequence.toString());
                            tvError.setVisibility(View.GONE);
                        } else {
                            topOrgNode.setAddress("");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                // Display-only forms never show the error, whatever showValidationError holds.
                if (!editable) {
                    tvError.setVisibility(View.GONE);
                }
            } else {
                // An invisible Title shows its address as selectable text; the EditText is still
                // created, disabled, hidden and added to editTexts.
                View view = LayoutInflater.from(context).inflate(R.layout.showtip_adapter_other_item, null);
                LinearLayout linearLayout = view.findViewById(R.id.other_item_lay_parent);
                LinearLayout linearLay = view.findViewById(R.id.other_item_lay);
                LinearLayout textLay = view.findViewById(R.id.text_lay);
                TextView tvTag = view.findViewById(R.id.tv_other_tag);
                TextView textView2 = view.findViewById(R.id.tv_other_info);
                TextView tvError = view.findViewById(R.id.tv_error_info);
                EditText etInfo = view.findViewById(R.id.et_info);
                TextView tvInfo = view.findViewById(R.id.tv_info);

                etInfo.setVisibility(View.VISIBLE);
                etInfo.setFocusableInTouchMode(true);
                editTexts.add(etInfo);

                LinearLayout.LayoutParams linearParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParamsTop.gravity = Gravity.CENTER_VERTICAL;
                linearParamsTop.setMargins(0, big_padding_top, 0, big_padding_bottom);
                linearLay.setLayoutParams(linearParamsTop);

                tvTag.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textLay.setVisibility(View.GONE);

                linearLayout.removeAllViews();

                if (topOrgNode.getSortOrder() > 0) {
                    EmojiFilter emojiFilter = new EmojiFilter();
                    emojiFilter.setMaxByteLength(topOrgNode.getSortOrder());

                    etInfo.setFilters(new InputFilter[]{emojiFilter});
                } else {
                    etInfo.setFilters(new InputFilter[]{new EmojiFilter()});
                }

                LinearLayout.LayoutParams tvParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams5.setMargins(0, 5, 0, 0);
                tvError.setLayoutParams(tvParams5);

                parentLayout.addView(textView1);
                parentLayout.addView(linearLay);

                etInfo.setVisibility(View.GONE);
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setAutoLinkMask(Linkify.WEB_URLS);
                tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
                tvInfo.setTextIsSelectable(true);
                etInfo.setEnabled(false);

                if (topOrgNode.getAddress() != null && !topOrgNode.getAddress().trim().equals("")) {
                    etInfo.setText(topOrgNode.getAddress());
                    tvInfo.setText(topOrgNode.getAddress());
                }
                tvError.setVisibility(View.GONE);
            }
            parentLayout.addView(LayoutInflater.from(context).inflate(R.layout.tip_split_view, null));
        } else if (topOrgNode.getPath().equals("Attachment")) {
            // A read-only group with no files is left out entirely.
            if (topOrgNode.getParents().size() == 0 && readOnly == 1) {
                return;
            }
            View view2 = LayoutInflater.from(context).inflate(R.layout.tip_report_adapter_part2, null);
            LinearLayout linearLayout2 = view2.findViewById(R.id.tip_report_adapter_part2_parent);
            RelativeLayout relativeLayout = view2.findViewById(R.id.tip_report_adapter_part2);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(0, big_padding_top, 0, big_padding_bottom);
            relativeLayout.setLayoutParams(linearParams);

            TextView textView = view2.findViewById(R.id.tv_attachment);
            ImageView imageView = view2.findViewById(R.id.img_attach_add);
            textView.setText(topOrgNode.getName());
            textView.setAutoLinkMask(Linkify.WEB_URLS);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            if (readOnly == 1) {
                imageView.setVisibility(View.GONE);
            }

            if (!editable) {
                imageView.setEnabled(false);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pendingAttachItem is set first, before any permission prompt, so
                    // messageHandler knows which group the chosen files belong to.
                    pendingAttachItem = topOrgNode;
                    if (!SubTaskDetailsActivity.isKeyboardVisible) {
                        if (context instanceof SubTaskDetailsActivity && editable) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            SubTaskDetailsActivity.isKeyboardVisible = true;
                        }
                    }

                    Activity activity = (Activity) context;
                    // Below API 33 the chooser opens only when checkAndApplyfPermissionActivity
                    // returns true for WRITE_EXTERNAL_STORAGE, using request code 5; a false
                    // result opens nothing on this tap. From API 33 on the chooser opens directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        boolean readStorage = PermissionUtils
                                .checkAndApplyfPermissionActivity(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        5);

                        if (readStorage) {
                            // The chooser is started for result with request code 9, chooseType 1,
                            // the node itself as attachOption and a limit of 32 files.
                            Intent i = new Intent();
                            i.putExtra("chooseType", 1);
                            i.putExtra("attachOption", topOrgNode);
                            i.putExtra("maxFiles", 32);
                            i.setClass(context, ChooseFileActivity.class);
                            activity.startActivityForResult(i, 9);
                        }
                    } else {
                        Intent i = new Intent();
                        i.putExtra("chooseType", 1);
                        i.putExtra("attachOption", topOrgNode);
                        i.putExtra("maxFiles", 32);
                        i.setClass(context, ChooseFileActivity.class);
                        activity.startActivityForResult(i, 9);
                    }

                }
            });

            // Freeing the inflated parent's children allows relativeLayout to be attached to
            // parentLayout below.
            linearLayout2.removeAllViews();

            parentLayout.addView(relativeLayout);
            // One row per child. The child's address is either a local path or a remote URL, and
            // it is the key for all three static view maps and both download caches.
            for (int orgIndex = 0; orgIndex < topOrgNode.getParents().size(); orgIndex++) {
                OrgNode orgNode = topOrgNode.getParents().get(orgIndex);

                View view3 = LayoutInflater.from(context).inflate(R.layout.tip_report_adapter_part3, null);
                LinearLayout linearLayout3 = view3.findViewById(R.id.tip_report_adapter_part3_parent);
                RelativeLayout relativeLayout2 = view3.findViewById(R.id.tip_report_adapter_part3);
                TextView textView2 = view3.findViewById(R.id.tv_file_name);
                TextView infoView = view3.findViewById(R.id.tv_file_info);
                ImageView imageView2 = view3.findViewById(R.id.img_file_delete_icon);
                ImageView imageView3 = view3.findViewById(R.id.img_file_down_icon);
                // The seek bar serves as a percent display: max 100, fed with the whole-number
                // part of each progress value.
                SeekBar progressBar = (SeekBar) view3.findViewById(R.id.seek_bar);
                progressBar.setMax(100);
                ProgressBar progressBar2 = (ProgressBar) view3.findViewById(R.id.circle_processbar_icon);

                linearLayout3.removeAllViews();

                textView2.setText(orgNode.getName());

                // The size text comes from the child's file length through FileUtils.getFileSize.
                String result = FileUtils.getFileSize(orgNode.getFileLength());
                infoView.setText(result);

                // Registering this row's bars under the address lets a download that began before
                // a redraw keep updating the new row.
                progressBarsByKey.put(orgNode.getAddress(), progressBar);
                progressBarsByUrl.put(orgNode.getAddress(), progressBar2);

                // Read-only rows can only open or download; editable rows below also offer
                // removal.
                if (readOnly == 1) {
                    imageViewsByUrl.put(orgNode.getAddress(), imageView2);
                    // Download target: the SD path, the app folder, the account, the current group
                    // id, tipAttachment, tipId and the bare file name, so name "docs/a.pdf" with
                    // tipId 42 ends in tipAttachment/42/a.pdf.
                    String filePath = FileUtils.getSDPath() + "/SafeNotify/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + tipId + "/" + attachmentFileName(orgNode.getName());

                    File file = new File(filePath);
                    // file2 treats the address itself as a local path, covering files attached
                    // from this device.
                    File file2 = new File("" + orgNode.getAddress());

                    // The download icon shows only while the copy under the download target is
                    // missing.
                    if (file.exists()) {
                        imageView2.setVisibility(View.GONE);
                    } else {
                        imageView2.setVisibility(View.VISIBLE);
                    }
                    imageView3.setVisibility(View.GONE);
                    imageView2.setImageResource(R.mipmap.tip_attach_down);

                    // intCache holds the last percent of a download in progress per address; with
                    // an entry the row is drawn mid-download, bars visible and icon hidden.
                    if (SubTaskDetailsActivity.intCache.get(orgNode.getAddress()) != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar2.setVisibility(View.VISIBLE);
                        imageView2.setVisibility(View.GONE);
                        progressBar.setProgress(SubTaskDetailsActivity.intCache.get(orgNode.getAddress()));
                    } else {
                        progressBar.setVisibility(View.GONE);
                        progressBar2.setVisibility(View.GONE);
                    }

                    View.OnTouchListener onTouchListener = null;
                    // The file name reacts only to quick taps under 200 ms, and returns false in
                    // every branch so the text keeps its own touch handling.
                    textView2.setOnTouchListener(onTouchListener = new View.OnTouchListener() {
                        long t;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                t = System.currentTimeMillis();
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (System.currentTimeMillis() - t < 200) {
                                    // isSelected marks a download in progress for this child. It
                                    // is set before the request and cleared in both the success
                                    // and failure callbacks, so a second tap during a download
                                    // does nothing.
                                    if (orgNode.isSelected()) {
                                        return false;
                                    }
                                    if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                        if (context instanceof SubTaskDetailsActivity) {
                                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            SubTaskDetailsActivity.isKeyboardVisible = true;
                                        }
                                    }

                                    // Order of checks: the downloaded copy first, then the address
                                    // as a local path, and only then a download, which also needs
                                    // no stringCache entry for the address.
                                    if (file.exists()) {

                                        OpenFile.openOrToast(context, file);
                                        progressBar.setVisibility(View.GONE);
                                        progressBar2.setVisibility(View.GONE);
                                    } else if (file2.exists()) {

                                        OpenFile.openOrToast(context, file2);
                                        progressBar.setVisibility(View.GONE);
                                        progressBar2.setVisibility(View.GONE);
                                    } else if (!file.exists() && SubTaskDetailsActivity.stringCache.get(orgNode.getAddress()) == null) {

                                        // Offline mode shows a network error dialog and starts no
                                        // download.
                                        if (Constants.isOffline) {
                                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                                            builder.setMessage(R.string.network_error);
                                            builder.setTitle(R.string.dialog_title);
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception ex) {

                                                    }
                                                }
                                            });
                                            builder.setCancelable(true);
                                            builder.create().show();
                                            return false;
                                        }
                                        // The target folder is created on demand; mkdirs builds
                                        // every missing level up to the tipId folder.
                                        String filePath1 = FileUtils.getSDPath() + "/SafeNotify/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + tipId;

                                        File newfile = new File(filePath1);
                                        if (!newfile.exists()) {//如果文件夹不存在
                                            newfile.mkdirs();//创建文件夹
                                        }
                                        String fileName = orgNode.getName();

                                        String desFilePath = filePath1 + "/" + attachmentFileName(orgNode.getName());
                                        // The busy flag and the visible bars are set before the
                                        // request so the row shows activity at once and repeated
                                        // taps stop early.
                                        orgNode.setSelected(true);
                                        progressBar.setVisibility(View.VISIBLE);
                                        progressBar2.setVisibility(View.VISIBLE);
                                        imageView2.setVisibility(View.GONE);

                                        // This request uses the address as given, while the click
                                        // handlers append "&c=download"; both ask for AES handling
                                        // and the extra header, and pass the address as the last
                                        // argument, which the callbacks receive as t[0].
                                        MyRetrofitUtils instance = new MyRetrofitUtils.Builder().setSrcUrl(orgNode.getAddress()).setDesFilePath(desFilePath).setNeedAESEncrypt(true).setNeedAddEncryptHeader(true).create();
                                        instance.asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                                            @Override
                                            public <T> void downFailed(T... t) {
                                                // t[0] is the address given to asyncDownFile, so url
                                                // matches the keys of the view maps and caches.
                                                final String url = (String) t[0];

                                                // Failure records the URL, drops its cached progress
                                                // so a redraw shows the row idle again, and clears
                                                // the busy flag so the next tap can retry.
                                                failedDownloads.put(url + "", url + "");
                                                SubTaskDetailsActivity.intCache.remove(url);
                                                SubTaskDetailsActivity.stringCache.remove(url);
                                                orgNode.setSelected(false);
                                                try {

                                                    Context context1 = context;
                                                    if (context1 != null) {
                                                        ((Activity) context1).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Both the map entries and the views captured when
                                                                // this row was drawn are updated, so the result
                                                                // shows on the redrawn row and on the original one.
                                                                if (progressBarsByKey != null) {
                                                                    ProgressBar progressBar = progressBarsByKey.get("" + url);
                                                                    if (progressBar != null) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                }

                                                                // progressBar here is the row's SeekBar captured at
                                                                // draw time; the local ProgressBar declared above
                                                                // only shadows it inside its own if block.
                                                                if (progressBar != null) {
                                                                    progressBar.setVisibility(View.GONE);
                                                                }
                                                                if (progressBarsByUrl != null) {
                                                                    ProgressBar progressBar = progressBarsByUrl.get("" + url);
                                                                    if (progressBar != null) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                                if (progressBar2 != null) {
                                                                    progressBar2.setVisibility(View.GONE);
                                                                }
                                                                if (imageViewsByUrl != null) {
                                                                    ImageView imageView2 = imageViewsByUrl.get("" + url);
                                                                    if (imageView2 != null) {
                                                                        imageView2.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                                // The captured icon reappears so the user can try
                                                                // the download again.
                                                                if (imageView2 != null) {
                                                                    imageView2.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (Exception ex) {

                                                }
                                            }

                                            @Override
                                            public <T> void downProgress(float progress, T... t) {
                                                final String url = (String) t[0];
                                                // Progress is cached first so a redraw during the
                                                // download restores the bar, then applied on the UI
                                                // thread; the float is cut to an int, so 37.9 shows
                                                // as 37.
                                                SubTaskDetailsActivity.intCache.put(url, (int) progress);
                                                try {
                                                    Logger.d("jdoe", "onUpdateProgress1 progress=" + progress + "url=" + url);
                                                    Context context1 = context;
                                                    if (context1 != null) {
                                                        ((Activity) context1).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                Logger.d("jdoe", "onUpdateProgress2");
                                                                if (progressBarsByKey != null) {
                                                                    Logger.d("jdoe", "onUpdateProgress3 size=" + progressBarsByKey.size());
                                                                    ProgressBar progressBar = progressBarsByKey.get(url + "");
                                                                    if (progressBar != null) {
                                                                        Logger.d("jdoe", "onUpdateProgress4");
                                                                        progressBar.setProgress((int) progress);
                                                                    }
                                                                }

                                                                if (progressBar != null) {
                                                                    Logger.d("jdoe", "onUpdateProgress4");
                                                                    progressBar.setProgress((int) progress);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (Exception ex) {

                                                }
                                            }

                                            @Override
                                            public <T> void downSuccess(T... t) {

                                                final String url = (String) t[0];

                                                // Success clears the busy flag and both caches and
                                                // forgets any earlier failure; the icons stay hidden
                                                // because the file now exists at the target path.
                                                orgNode.setSelected(false);
                                                SubTaskDetailsActivity.intCache.remove(url);
                                                SubTaskDetailsActivity.stringCache.remove(url);
                                                failedDownloads.remove(url + "");
                                                try {
                                                    Context context1 = context;
                                                    if (context1 != null) {
                                                        ((Activity) context1).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (progressBarsByKey != null) {
                                                                    ProgressBar progressBar = progressBarsByKey.get("" + url);
                                                                    if (progressBar != null) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                }

                                                                if (progressBar != null) {
                                                                    progressBar.setVisibility(View.GONE);
                                                                }

                                                                if (progressBarsByUrl != null) {
                                                                    ProgressBar progressBar = progressBarsByUrl.get("" + url);
                                                                    if (progressBar != null) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                                if (progressBar2 != null) {
                                                                    progressBar2.setVisibility(View.GONE);
                                                                }
                                                                if (imageViewsByUrl != null) {
                                                                    ImageView imageView2 = imageViewsByUrl.get("" + url);
                                                                    if (imageView2 != null) {
                                                                        imageView2.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                                if (imageView2 != null) {
                                                                    imageView2.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (Exception ex) {
                                                    Logger.d("jdoe", "e" + ex.toString());
                                                }
                                            }
                                        }, orgNode.getAddress());

                                    }

                                    // After the tap has been handled the keyboard toggle runs once
                                    // more, here only for editable forms.
                                    if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                        if (context instanceof SubTaskDetailsActivity && editable) {
                                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            SubTaskDetailsActivity.isKeyboardVisible = true;
                                        }
                                    }

                                }

                            }
                            return false;
                        }
                    });

                    // The row repeats the file-name logic as a plain click with no timing check,
                    // and returns early while a download is running.
                    relativeLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (orgNode.isSelected()) {
                                return;
                            }
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }

                            if (file.exists()) {

                                OpenFile.openOrToast(context, file);
                                progressBar.setVisibility(View.GONE);
                                progressBar2.setVisibility(View.GONE);
                            } else if (file2.exists()) {
                                OpenFile.openOrToast(context, file2);
                                progressBar.setVisibility(View.GONE);
                                progressBar2.setVisibility(View.GONE);
                            } else if (!file.exists() && SubTaskDetailsActivity.stringCache.get(orgNode.getAddress()) == null) {

                                if (Constants.isOffline) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                                    builder.setMessage(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {

                                            }
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                    return;
                                }
                                String filePath1 = FileUtils.getSDPath() + "/SafeNotify/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + tipId;

                                File newfile = new File(filePath1);
                                if (!newfile.exists()) {//如果文件夹不存在
                                    newfile.mkdirs();//创建文件夹
                                }
                                String fileName = orgNode.getName();

                                String desFilePath = filePath1 + "/" + attachmentFileName(orgNode.getName());
                                // Same start sequence as the file-name handler: busy flag, visible
                                // bars, hidden icon, then the request.
                                orgNode.setSelected(true);
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar2.setVisibility(View.VISIBLE);
                                imageView2.setVisibility(View.GONE);

                                // The click handlers request the address with "&c=download"
                                // appended; the callbacks still receive the bare address, which is
                                // what the maps and caches are keyed by.
                                MyRetrofitUtils instance = new MyRetrofitUtils.Builder().setSrcUrl(orgNode.getAddress() + "&c=download").setDesFilePath(desFilePath).setNeedAESEncrypt(true).setNeedAddEncryptHeader(true).create();
                                instance.asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                                    @Override
                                    public <T> void downFailed(T... t) {
                                        // As in every failure callback, the URL is recorded,
                                        // caches are cleared and the busy flag released before any
                                        // view is touched.
                                        final String url = (String) t[0];

                                        failedDownloads.put(url + "", url + "");
                                        SubTaskDetailsActivity.intCache.remove(url);
                                        SubTaskDetailsActivity.stringCache.remove(url);
                                        orgNode.setSelected(false);
                                        try {

                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressBarsByKey != null) {
                                                            ProgressBar progressBar = progressBarsByKey.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (progressBar != null) {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                        if (progressBarsByUrl != null) {
                                                            ProgressBar progressBar = progressBarsByUrl.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (progressBar2 != null) {
                                                            progressBar2.setVisibility(View.GONE);
                                                        }
                                                        if (imageViewsByUrl != null) {
                                                            ImageView imageView2 = imageViewsByUrl.get("" + url);
                                                            if (imageView2 != null) {
                                                                imageView2.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        if (imageView2 != null) {
                                                            imageView2.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }

                                    @Override
                                    public <T> void downProgress(float progress, T... t) {
                                        final String url = (String) t[0];
                                        // Cached under url so that refreshItems, which recreates
                                        // the row, can restore the percentage from intCache.
                                        SubTaskDetailsActivity.intCache.put(url, (int) progress);
                                        try {
                                            Logger.d("jdoe", "onUpdateProgress1 progress=" + progress + "url=" + url);
                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Logger.d("jdoe", "onUpdateProgress2");
                                                        if (progressBarsByKey != null) {
                                                            Logger.d("jdoe", "onUpdateProgress3 size=" + progressBarsByKey.size());
                                                            ProgressBar progressBar = progressBarsByKey.get(url + "");
                                                            if (progressBar != null) {
                                                                Logger.d("jdoe", "onUpdateProgress4");
                                                                progressBar.setProgress((int) progress);
                                                            }
                                                        }
                                                        if (progressBar != null) {
                                                            Logger.d("jdoe", "onUpdateProgress4");
                                                            progressBar.setProgress((int) progress);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }

                                    @Override
                                    public <T> void downSuccess(T... t) {

                                        final String url = (String) t[0];
                                        // The busy flag is released on the callback thread before
                                        // the UI update is posted.
                                        orgNode.setSelected(false);
                                        SubTaskDetailsActivity.intCache.remove(url);
                                        SubTaskDetailsActivity.stringCache.remove(url);
                                        failedDownloads.remove(url + "");
                                        try {
                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressBarsByKey != null) {

                                                            ProgressBar progressBar = progressBarsByKey.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (progressBar != null) {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                        if (progressBarsByUrl != null) {
                                                            ProgressBar progressBar = progressBarsByUrl.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (progressBar2 != null) {
                                                            progressBar2.setVisibility(View.GONE);
                                                        }
                                                        if (imageViewsByUrl != null) {
                                                            ImageView imageView2 = imageViewsByUrl.get("" + url);
                                                            if (imageView2 != null) {
                                                                imageView2.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (imageView2 != null) {
                                                            imageView2.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {
                                            Logger.d("jdoe", "e" + ex.toString());
                                        }
                                    }
                                }, orgNode.getAddress());

                            }
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity && editable) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }
                        }
                    });

                    // In read-only rows imageView2 is the download icon; tapping it opens the file
                    // if present, or downloads it.
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (orgNode.isSelected()) {
                                return;
                            }
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }

                            if (file.exists()) {

                                OpenFile.openOrToast(context, file);
                                progressBar.setVisibility(View.GONE);
                                progressBar2.setVisibility(View.GONE);
                            } else if (file2.exists()) {
                                OpenFile.openOrToast(context, file2);
                                progressBar.setVisibility(View.GONE);
                                progressBar2.setVisibility(View.GONE);
                            } else if (!file.exists() && SubTaskDetailsActivity.stringCache.get(orgNode.getAddress()) == null) {

                                if (Constants.isOffline) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                                    builder.setMessage(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {

                                            }
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                    return;
                                }
                                String filePath1 = FileUtils.getSDPath() + "/SafeNotify/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + tipId;

                                File newfile = new File(filePath1);
                                if (!newfile.exists()) {//如果文件夹不存在
                                    newfile.mkdirs();//创建文件夹
                                }
                                String fileName = orgNode.getName();

                                String desFilePath = filePath1 + "/" + attachmentFileName(orgNode.getName());
                                orgNode.setSelected(true);
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar2.setVisibility(View.VISIBLE);
                                imageView2.setVisibility(View.GONE);

                                // Requested with "&c=download" appended, like the row click, and
                                // saved under the same target path.
                                MyRetrofitUtils instance = new MyRetrofitUtils.Builder().setSrcUrl(orgNode.getAddress() + "&c=download").setDesFilePath(desFilePath).setNeedAESEncrypt(true).setNeedAddEncryptHeader(true).create();
                                instance.asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                                    @Override
                                    public <T> void downFailed(T... t) {
                                        // url is the bare address, the key used for the view maps
                                        // and caches.
                                        final String url = (String) t[0];

                                        failedDownloads.put(url + "", url + "");
                                        SubTaskDetailsActivity.intCache.remove(url);
                                        SubTaskDetailsActivity.stringCache.remove(url);
                                        orgNode.setSelected(false);
                                        try {

                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressBarsByKey != null) {
                                                            ProgressBar progressBar = progressBarsByKey.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (progressBar != null) {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                        if (progressBarsByUrl != null) {
                                                            ProgressBar progressBar = progressBarsByUrl.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (progressBar2 != null) {
                                                            progressBar2.setVisibility(View.GONE);
                                                        }
                                                        if (imageViewsByUrl != null) {
                                                            ImageView imageView2 = imageViewsByUrl.get("" + url);
                                                            if (imageView2 != null) {
                                                                imageView2.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        if (imageView2 != null) {
                                                            imageView2.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }

                                    @Override
                                    public <T> void downProgress(float progress, T... t) {
                                        final String url = (String) t[0];
                                        // This progress callback caches the value and updates the
                                        // registered bar and the captured SeekBar.
                                        SubTaskDetailsActivity.intCache.put(url, (int) progress);
                                        try {
                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressBarsByKey != null) {
                                                            Logger.d("jdoe", "onUpdateProgress3");
                                                            ProgressBar progressBar = progressBarsByKey.get(url + "");
                                                            if (progressBar != null) {
                                                                Logger.d("jdoe", "onUpdateProgress4");
                                                                progressBar.setProgress((int) progress);
                                                            }
                                                        }
                                                        if (progressBar != null) {
                                                            Logger.d("jdoe", "onUpdateProgress4");
                                                            progressBar.setProgress((int) progress);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }

                                    @Override
                                    public <T> void downSuccess(T... t) {

                                        final String url = (String) t[0];
                                        // Success makes the file exist at the target path, so the
                                        // next tap on this row opens it instead of downloading.
                                        orgNode.setSelected(false);
                                        SubTaskDetailsActivity.intCache.remove(url);
                                        SubTaskDetailsActivity.stringCache.remove(url);
                                        failedDownloads.remove(url + "");
                                        try {
                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressBarsByKey != null) {

                                                            ProgressBar progressBar = progressBarsByKey.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (progressBar != null) {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                        if (progressBarsByUrl != null) {
                                                            ProgressBar progressBar = progressBarsByUrl.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (progressBar2 != null) {
                                                            progressBar2.setVisibility(View.GONE);
                                                        }
                                                        if (imageViewsByUrl != null) {
                                                            ImageView imageView2 = imageViewsByUrl.get("" + url);
                                                            if (imageView2 != null) {
                                                                imageView2.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (imageView2 != null) {
                                                            imageView2.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {
                                            Logger.d("jdoe", "e" + ex.toString());
                                        }
                                    }
                                }, orgNode.getAddress());

                            }
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity && editable) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }
                        }
                    });

                } else {
                    // Editable rows: imageView3 is the download icon and imageView2 removes the
                    // child; the copies below are the views the local listener class reads.
                    ProgressBar finalProgressBar = progressBar2;
                    SeekBar finalSeekBar = progressBar;
                    TextView finalTextView2 = textView2;
                    // Here the download icon, not the delete icon, is registered under the
                    // address, so download callbacks show or hide it.
                    imageViewsByUrl.put(orgNode.getAddress(), imageView3);
                    String filePath = FileUtils.getSDPath() + "/SafeNotify/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + tipId + "/" + attachmentFileName(orgNode.getName());
                    File file = new File(filePath);
                    // A newly picked file has its local path as address, so file2 exists and
                    // tapping opens it straight away.
                    final File file2 = new File("" + orgNode.getAddress());

                    // the download icon is only shown for remote files that are not on the device yet
                    if (!file.exists() && !file2.exists() && orgNode.getAddress() != null && !orgNode.getAddress().equals("") && orgNode.getAddress().toLowerCase().contains("http")) {
                        imageView3.setVisibility(View.VISIBLE);
                    } else {
                        imageView3.setVisibility(View.GONE);
                    }

                    // The download icon follows the same order as the read-only handlers, but only
                    // addresses containing "http" in any letter case can be downloaded.
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (orgNode.isSelected()) {
                                return;
                            }
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }

                            if (file.exists()) {

                                OpenFile.openOrToast(context, file);
                                finalSeekBar.setVisibility(View.GONE);
                                finalProgressBar.setVisibility(View.GONE);
                            } else if (file2.exists()) {

                                OpenFile.openOrToast(context, file2);
                                finalSeekBar.setVisibility(View.GONE);
                                finalProgressBar.setVisibility(View.GONE);
                            } else if (!file.exists() && orgNode.getAddress() != null && !orgNode.getAddress().equals("") && orgNode.getAddress().toLowerCase().contains("http")) {

                                // A stringCache entry for the address stops the tap, as does a
                                // download already marked by isSelected.
                                if (SubTaskDetailsActivity.stringCache.get(orgNode.getAddress()) != null) {
                                    return;
                                }

                                if (Constants.isOffline) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                                    builder.setMessage(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {

                                            }
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                    return;
                                }
                                String filePath1 = FileUtils.getSDPath() + "/SafeNotify/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + tipId;

                                File newfile = new File(filePath1);
                                if (!newfile.exists()) {//如果文件夹不存在
                                    newfile.mkdirs();//创建文件夹
                                }
                                String fileName = orgNode.getName();

                                String desFilePath = filePath1 + "/" + attachmentFileName(orgNode.getName());
                                // The busy flag, the visible bars and the hidden icon mark the
                                // download as started before the request goes out.
                                orgNode.setSelected(true);
                                finalSeekBar.setVisibility(View.VISIBLE);
                                finalProgressBar.setVisibility(View.VISIBLE);
                                imageView3.setVisibility(View.GONE);

                                // Requested with "&c=download" appended and saved under the
                                // tipAttachment folder of this tipId.
                                MyRetrofitUtils instance = new MyRetrofitUtils.Builder().setSrcUrl(orgNode.getAddress() + "&c=download").setDesFilePath(desFilePath).setNeedAESEncrypt(true).setNeedAddEncryptHeader(true).create();
                                instance.asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                                    @Override
                                    public <T> void downFailed(T... t) {
                                        // Failure also releases the busy flag and drops the cached
                                        // progress, so the row can be tapped again.
                                        final String url = (String) t[0];

                                        failedDownloads.put(url + "", url + "");
                                        SubTaskDetailsActivity.intCache.remove(url);
                                        SubTaskDetailsActivity.stringCache.remove(url);
                                        orgNode.setSelected(false);
                                        try {

                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressBarsByKey != null) {
                                                            ProgressBar progressBar = progressBarsByKey.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (finalSeekBar != null) {
                                                            finalSeekBar.setVisibility(View.GONE);
                                                        }
                                                        if (progressBarsByUrl != null) {
                                                            ProgressBar progressBar = progressBarsByUrl.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (finalProgressBar != null) {
                                                            finalProgressBar.setVisibility(View.GONE);
                                                        }
                                                        if (imageViewsByUrl != null) {
                                                            ImageView imageView4 = imageViewsByUrl.get("" + url);
                                                            if (imageView4 != null) {
                                                                imageView4.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        // The captured download icon reappears, matching the
                                                        // map entry updated just above.
                                                        if (imageView3 != null) {
                                                            imageView3.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }

                                    @Override
                                    public <T> void downProgress(float progress, T... t) {
                                        final String url = (String) t[0];
                                        // Cached before the UI update so a redraw mid-download
                                        // starts the new bar at the last known percent.
                                        SubTaskDetailsActivity.intCache.put(url, (int) progress);
                                        try {
                                            Logger.d("jdoe", "onUpdateProgress1 progress=" + progress + "url=" + url);
                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Logger.d("jdoe", "onUpdateProgress2");
                                                        if (progressBarsByKey != null) {
                                                            Logger.d("jdoe", "onUpdateProgress3 size=" + progressBarsByKey.size());
                                                            ProgressBar progressBar = progressBarsByKey.get(url + "");
                                                            if (progressBar != null) {
                                                                Logger.d("jdoe", "onUpdateProgress4");
                                                                progressBar.setProgress((int) progress);
                                                            }
                                                        }
                                                        if (finalSeekBar != null) {
                                                            Logger.d("jdoe", "onUpdateProgress4");
                                                            finalSeekBar.setProgress((int) progress);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }

                                    @Override
                                    public <T> void downSuccess(T... t) {

                                        final String url = (String) t[0];
                                        // Busy flag, caches and failure record are cleared on the
                                        // callback thread first; only the view changes are posted
                                        // to the UI thread.
                                        orgNode.setSelected(false);
                                        SubTaskDetailsActivity.intCache.remove(url);
                                        SubTaskDetailsActivity.stringCache.remove(url);
                                        failedDownloads.remove(url + "");
                                        try {
                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressBarsByKey != null) {

                                                            ProgressBar progressBar = progressBarsByKey.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (finalSeekBar != null) {
                                                            finalSeekBar.setVisibility(View.GONE);
                                                        }
                                                        if (progressBarsByUrl != null) {
                                                            ProgressBar progressBar = progressBarsByUrl.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (finalProgressBar != null) {
                                                            finalProgressBar.setVisibility(View.GONE);
                                                        }
                                                        if (imageViewsByUrl != null) {
                                                            ImageView imageView4 = imageViewsByUrl.get("" + url);
                                                            if (imageView4 != null) {
                                                                imageView4.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        // The download icon stays hidden after success
                                                        // because the file now exists at the target path.
                                                        if (imageView3 != null) {
                                                            imageView3.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {
                                            Logger.d("jdoe", "e" + ex.toString());
                                        }
                                    }
                                }, orgNode.getAddress());

                            }
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity && editable) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }
                        }
                    });

                    // opens the attachment, or downloads it first when it is only on the server
                    class AttachmentClickListener implements View.OnClickListener {

                        /**
                         * Same rules as the download icon: a busy child ignores the tap, and only
                         * non-empty "http" addresses are fetched.
                         */
                        @Override
                        public void onClick(View view) {
                            if (orgNode.isSelected()) {
                                return;
                            }
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }

                            // A downloaded copy wins over a local path; both open through
                            // OpenFile.openOrToast and hide the bars.
                            if (file.exists()) {

                                OpenFile.openOrToast(context, file);
                                finalSeekBar.setVisibility(View.GONE);
                                finalProgressBar.setVisibility(View.GONE);
                            } else if (file2.exists()) {
                                OpenFile.openOrToast(context, file2);
                                finalSeekBar.setVisibility(View.GONE);
                                finalProgressBar.setVisibility(View.GONE);
                            } else if (!file.exists() && orgNode.getAddress() != null && !orgNode.getAddress().equals("") && orgNode.getAddress().toLowerCase().contains("http")) {

                                // A stringCache entry for the address ends the tap before any
                                // dialog or download.
                                if (SubTaskDetailsActivity.stringCache.get(orgNode.getAddress()) != null) {
                                    return;
                                }

                                if (Constants.isOffline) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                                    builder.setMessage(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {

                                            }
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                    return;
                                }
                                String filePath1 = FileUtils.getSDPath() + "/SafeNotify/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + tipId;

                                File newfile = new File(filePath1);
                                if (!newfile.exists()) {//如果文件夹不存在
                                    newfile.mkdirs();//创建文件夹
                                }
                                String fileName = orgNode.getName();

                                String desFilePath = filePath1 + "/" + attachmentFileName(orgNode.getName());
                                // The same views are used whether the row or the file name was
                                // tapped, since both listener instances read the same captured
                                // variables.
                                orgNode.setSelected(true);
                                finalSeekBar.setVisibility(View.VISIBLE);
                                finalProgressBar.setVisibility(View.VISIBLE);
                                imageView3.setVisibility(View.GONE);

                                MyRetrofitUtils instance = new MyRetrofitUtils.Builder().setSrcUrl(orgNode.getAddress() + "&c=download").setDesFilePath(desFilePath).setNeedAESEncrypt(true).setNeedAddEncryptHeader(true).create();
                                instance.asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                                    @Override
                                    public <T> void downFailed(T... t) {
                                        final String url = (String) t[0];

                                        failedDownloads.put(url + "", url + "");
                                        SubTaskDetailsActivity.intCache.remove(url);
                                        SubTaskDetailsActivity.stringCache.remove(url);
                                        orgNode.setSelected(false);
                                        try {

                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressBarsByKey != null) {
                                                            ProgressBar progressBar = progressBarsByKey.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (finalSeekBar != null) {
                                                            finalSeekBar.setVisibility(View.GONE);
                                                        }
                                                        if (progressBarsByUrl != null) {
                                                            ProgressBar progressBar = progressBarsByUrl.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (finalProgressBar != null) {
                                                            finalProgressBar.setVisibility(View.GONE);
                                                        }
                                                        if (imageViewsByUrl != null) {
                                                            ImageView imageView4 = imageViewsByUrl.get("" + url);
                                                            if (imageView4 != null) {
                                                                imageView4.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        if (imageView3 != null) {
                                                            imageView3.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }

                                    @Override
                                    public <T> void downProgress(float progress, T... t) {
                                        final String url = (String) t[0];
                                        SubTaskDetailsActivity.intCache.put(url, (int) progress);
                                        try {
                                            Logger.d("jdoe", "onUpdateProgress1 progress=" + progress + "url=" + url);
                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Logger.d("jdoe", "onUpdateProgress2");
                                                        if (progressBarsByKey != null) {
                                                            Logger.d("jdoe", "onUpdateProgress3 size=" + progressBarsByKey.size());
                                                            ProgressBar progressBar = progressBarsByKey.get(url + "");
                                                            if (progressBar != null) {
                                                                Logger.d("jdoe", "onUpdateProgress4");
                                                                progressBar.setProgress((int) progress);
                                                            }
                                                        }
                                                        if (finalSeekBar != null) {
                                                            Logger.d("jdoe", "onUpdateProgress4");
                                                            finalSeekBar.setProgress((int) progress);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }

                                    @Override
                                    public <T> void downSuccess(T... t) {

                                        final String url = (String) t[0];
                                        orgNode.setSelected(false);
                                        SubTaskDetailsActivity.intCache.remove(url);
                                        SubTaskDetailsActivity.stringCache.remove(url);
                                        failedDownloads.remove(url + "");
                                        try {
                                            Context context1 = context;
                                            if (context1 != null) {
                                                ((Activity) context1).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressBarsByKey != null) {

                                                            ProgressBar progressBar = progressBarsByKey.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (finalSeekBar != null) {
                                                            finalSeekBar.setVisibility(View.GONE);
                                                        }
                                                        if (progressBarsByUrl != null) {
                                                            ProgressBar progressBar = progressBarsByUrl.get("" + url);
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (finalProgressBar != null) {
                                                            finalProgressBar.setVisibility(View.GONE);
                                                        }
                                                        if (imageViewsByUrl != null) {
                                                            ImageView imageView4 = imageViewsByUrl.get("" + url);
                                                            if (imageView4 != null) {
                                                                imageView4.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        if (imageView3 != null) {
                                                            imageView3.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {
                                            Logger.d("jdoe", "e" + ex.toString());
                                        }
                                    }
                                }, orgNode.getAddress());

                            }
                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity && editable) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }
                        }
                    }

                    // One listener class serves both the row and the file name; each receives its
                    // own instance.
                    relativeLayout2.setOnClickListener(new AttachmentClickListener());

                    finalTextView2.setOnClickListener(new AttachmentClickListener());

                    // The delete icon takes the child out of the group and redraws; the file
                    // itself, local or downloaded, stays on disk.
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!SubTaskDetailsActivity.isKeyboardVisible) {
                                if (context instanceof SubTaskDetailsActivity && editable) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    SubTaskDetailsActivity.isKeyboardVisible = true;
                                }
                            }
                            // List.remove(Object) drops the first child equal to this one, matched
                            // through OrgNode.equals.
                            topOrgNode.getParents().remove(orgNode);
                            refreshItems();
                        }
                    });
                }

                // The file row is attached after its listeners are set, followed by the next
                // child's row.
                parentLayout.addView(relativeLayout2);
            }
            parentLayout.addView(LayoutInflater.from(context).inflate(R.layout.tip_split_view, null));
        } else if (topOrgNode.getPath().equals("Multimedia")) {
            // Read-only drops children with an empty name or a blank address, which changes the
            // node's own list; with nothing left the group is not drawn.
            if (readOnly == 1) {
                List<OrgNode> tempOrgNodes = topOrgNode.getParents();
                for (int n = 0; n < tempOrgNodes.size(); n++) {
                    if (tempOrgNodes.get(n).getName() == null || tempOrgNodes.get(n).getName().equals("") || tempOrgNodes.get(n).getAddress().trim().equals("")) {
                        tempOrgNodes.remove(n);
                        n--;
                    }
                }
                if (tempOrgNodes.size() == 0) {
                    return;
                }
            }
            // The label is drawn only for a non-empty name, so an unnamed group shows just its
            // grid.
            if (topOrgNode.getName() != null && !topOrgNode.getName().equals("")) {

                TextView descView = new TextView(context);
                descView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                descView.setText(topOrgNode.getName());
                descView.setAutoLinkMask(Linkify.WEB_URLS);
                descView.setMovementMethod(LinkMovementMethod.getInstance());
                descView.setTextAppearance(context, R.style.content_normal_text);
                descView.setTextIsSelectable(true);
                TextPaint tvPaint = descView.getPaint();
                LinearLayout.LayoutParams tvParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams1.gravity = Gravity.CENTER_VERTICAL;
                if (position == 0) {
                    tvParams1.setMargins(0, big_padding_top + big_padding_top, 0, big_padding_bottom);
                } else {
                    tvParams1.setMargins(0, big_padding_top, 0, big_padding_bottom);
                }
                descView.setLayoutParams(tvParams1);
                parentLayout.addView(descView);
            }

            // The grid layout is inflated whether or not any children remain in editable mode.
            View linearLayout4 = LayoutInflater.from(context).inflate(R.layout.tip_report_adapter_part6, null);
            LinearLayout linearLayout5 = linearLayout4.findViewById(R.id.lay_tip_report_adapter_part6_parent);
            LinearLayout linearLayout6 = linearLayout4.findViewById(R.id.lay_tip_report_adapter_part6);
            GridView gridView = linearLayout4.findViewById(R.id.gridview);

            // Freeing the inflated parent's children allows linearLayout6 to be attached to
            // parentLayout below.
            linearLayout5.removeAllViews();
            List<OrgNode> multimediaOptions = topOrgNode.getParents();
            // In read-only mode unnamed children are removed from the node's list before the grid
            // gets it.
            if (readOnly == 1) {
                for (int n = 0; n < multimediaOptions.size(); n++) {
                    if (multimediaOptions.get(n).getName() == null || multimediaOptions.get(n).getName().equals("")) {
                        multimediaOptions.remove(n);
                        n--;
                    }
                }
                // The grid adapter gets the same child list; its last argument is false in
                // read-only mode and true otherwise.
                gridView.setAdapter(new TeamXShowMultimediaAdapter(context, multimediaOptions, reportId, tipId, false));
            } else {
                gridView.setAdapter(new TeamXShowMultimediaAdapter(context, multimediaOptions, reportId, tipId, true));
            }
            Logger.d("jdoe", "tipreportadapter Multimedia" + " multimediaOptions=" + multimediaOptions.size());
            // linearLayout6 holds the grid and is attached whole, followed by the divider.
            parentLayout.addView(linearLayout6);

            parentLayout.addView(LayoutInflater.from(context).inflate(R.layout.tip_split_view, null));
        }

    }

    /**
     * Rebuilds the whole form from items and keeps the reader's place. The scroll offset is read
     * first, the container emptied, each item redrawn with its current index, then the scroll view
     * glides back to the old offset. Any exception ends the rebuild silently, which can leave the
     * form partly drawn.
     */
    @SuppressLint("NewApi")
    public void refreshItems() {
        try {
            // Read before the views are removed, because emptying the container shortens the
            // content and resets the offset.
            int y = scrollView.getScrollY();
            Logger.d("jdoe", "y=" + y);

            // Cleared first so editTexts holds only the fields of the rows about to be drawn.
            editTexts.clear();
            itemContainer.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                OrgNode orgNode = items.get(i);
                addItemView(0, itemContainer, orgNode, i);
            }

            // smoothScrollTo animates back; if the new content is shorter than the old offset, the
            // scroll view stops at its last position.
            scrollView.smoothScrollTo(0, y);
        } catch (Exception ex) {

        }
    }

    /**
     * Redraws like refreshItems but ends at the top and sets selectedPosition to 1000, so focus is
     * restored only to a row at index 1000.
     */
    @SuppressLint("NewApi")
    public void refreshAndScrollTop() {
        try {
            // Set before drawing so the focus check in each row sees the new value during this
            // pass.
            this.selectedPosition = 1000;

            itemContainer.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                OrgNode orgNode = items.get(i);
                addItemView(0, itemContainer, orgNode, i);
            }
            // Scrolling to 0 shows the first row after the rebuild.
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception ex) {

        }

    }

    // 删除选中标签中含有层结构的数据
    public void removeChildItems(List<OrgNode> orgNodes, List<String> isRemvce1) {
        // Takes a section's nodes out of items and resets their answers, recursing into the
        // sections of Choice options inside it. Each node removes at most the first item with an
        // equal token. isRemvce1 is a flag list: an element is appended whenever some pass removed
        // something, so callers test size() > 0. Example: a section [Q1, T1], Q1 a Choice whose
        // option "Yes" opens [T2]: Q1 and T1 leave items by token, T2 by removeAll, and Q1 and its
        // options take their color values as address.
        if (orgNodes != null) {

            boolean isRemvce = false;
            try {
                for (int i = 0; i < orgNodes.size(); i++) {
                    OrgNode orgNode = orgNodes.get(i);
                    // Token comparison finds the node even when items holds a different object
                    // with the same token; the break stops after the first match.
                    for (int j = 0; j < items.size(); j++) {
                        if (orgNode != null && items.get(j).getToken().equals(orgNode.getToken())) {
                            items.remove(j);
                            isRemvce = true;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.d("jdoe", "removeChild removed error=" + ex.toString());
                ex.printStackTrace();
            }
            Logger.d("jdoe", "removeChild isrev0=" + isRemvce);
            // One element is added per pass that removed something; callers only check whether the
            // list is empty.
            if (isRemvce) {
                isRemvce1.add("");
            }

            // The reset pass runs over every node of the list, whether or not it was found in
            // items.
            for (int i = 0; i < orgNodes.size(); i++) {
                String color = orgNodes.get(i).getColor();

                // Textbox answers keep their text; every other node takes its color value as the
                // new address.
                if (!orgNodes.get(i).getPath().equals("Textbox")) {
                    orgNodes.get(i).setAddress(color);
                }

                // Choice options are reset to their color values too, and their sections are
                // cleared the same way.
                if (orgNodes.get(i).getPath().equals("Choice")) {
                    List<OrgNode> parents = orgNodes.get(i).getParents();

                    if (parents != null) {
                        for (int j = 0; j < parents.size(); j++) {
                            OrgNode subOrgNode = parents.get(j);
                            String colorString1 = subOrgNode.getColor();

                            try {
                                subOrgNode.setAddress(colorString1);

                                // The section key joins the Choice's name and icon, as everywhere
                                // else in this class.
                                if (sectionsByItem.get(orgNodes.get(i).getName() + orgNodes.get(i).getIcon()) != null) {
                                    List<OrgNode> orgNodes2 = sectionsByItem.get(orgNodes.get(i).getName() + orgNodes.get(i).getIcon()).get(subOrgNode.getName());

                                    if (orgNodes2 != null) {
                                        // Nested sections are removed with removeAll, which
                                        // compares by equals, while the first pass above compares
                                        // tokens.
                                        isRemvce = items.removeAll(orgNodes2);
                                        if (isRemvce) {
                                            isRemvce1.add("");
                                        }
                                        Logger.d("jdoe", "removeChild isrev=" + isRemvce);

                                        // Recursing resets the nested section's answers and clears
                                        // any deeper sections it opened.
                                        removeChildItems(orgNodes2, isRemvce1);
                                    }
                                }

                            } catch (Exception ex) {

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Display-only variant of setup: editable false, readOnly 1, then every item is drawn. It adds
     * no scroll touch listener, creates no messageHandler and leaves activity unset, so nothing
     * set up here reacts to file picks.
     */
    public void setupReadOnly(ScrollView scrollView, LinearLayout itemContainer, String reportId, Context context, List<OrgNode> items, Map<String, Map<String, List<OrgNode>>> sectionsByItem, int tipMode, FragmentManager fragmentManager, long tipId) {
        showValidationError = false;
        this.fragmentManager = fragmentManager;

        this.tipMode = tipMode;
        this.context = context;
        this.items = items;
        this.editable = false;
        this.tipId = tipId;
        this.sectionsByItem = sectionsByItem;
        this.reportId = reportId;
        this.itemContainer = itemContainer;
        this.scrollView = scrollView;
        this.readOnly = 1;
        // Emptied first so repeated calls do not stack rows.
        itemContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addItemView(0, itemContainer, items.get(i), i);
        }
    }

    // keeps only the last name segment so the attachment lands in its tipAttachment folder
    private static String attachmentFileName(String name) {
        // "photos/2/a.jpg" gives "a.jpg", "a.jpg" stays as it is, and a null name becomes the text
        // "null" through the string concatenation.
        return new File("" + name).getName();
    }

    /**
     * A URLSpan whose click parses the span's URL and passes it to OpenIntentUtils.openSysBrowser
     * with the clicked widget's context.
     */
    private class AutolinkSpan extends URLSpan {

        public AutolinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // 调用系统浏览器访问网址
            Uri uri = Uri.parse(getURL());
            // The widget's own context is used, so the span works in whatever view it is attached
            // to.
            OpenIntentUtils.openSysBrowser(widget.getContext(), uri);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drawing is left to URLSpan, so links keep the standard link colour and underline.
            super.updateDrawState(ds);
        }
    }
}
