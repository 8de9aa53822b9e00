/*
 * Edits the alert types of a group that is being created, working directly on static lists held by
 * CreateGroupMainActivity: alertEntities holds the alert types, and msgTypeList holds the entry
 * with index 7 that the on/off switch adds or removes. onCreate finds the views, builds the sorted
 * display copy alertTypeList with its swipe-to-delete menu and message handler, and then binds the
 * listeners. onResume re-sorts and recopies the shared list so the screen shows changes made
 * elsewhere. A new entry combines the typed reason, a sound picked in a popup, the send type
 * picked in a second popup and the drill switch, and must pass a size limit for non-VIP groups and
 * a case-insensitive duplicate check. A third popup fills the text input from a collapsed,
 * deep-copied roster tree, and the soft keyboard's state is read from the window's visible frame.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.adapter.CustomAlertSoundAdapter;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.AlertSoundAdapter;
import com.zallania.jalsatec.adapter.GroupBasicAlertTypeAdapter;
import com.zallania.jalsatec.adapter.SelectAlertTypePopDialogAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.IndexScale;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortAlertTypeAsc;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import com.zallania.support.JNIMsgProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import api.OnNodeSelectListener;
import logging.DebugLog;
import logging.Logger;

/**
 * basic groups修改alert type类似的页面
 *
 */
@SuppressLint("NewApi")
public class GroupBasicAlertTypeActivity extends BaseActivity implements
        View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener {
    private TextView titleText;
    private ImageView backButton;
    /**
     * Set in initAlertTypeList. The alert type popup and the sound popup both inflate through it,
     * so they rely on onCreate having run that method.
     */
    private LayoutInflater inflater;
    /**
     * A new session is opened on every onResume and closed on every onPause. Its suggestion
     * callbacks are empty.
     */
    private SpellCheckerSession spellCheckerSession;
    TextView senderDescText;

    LinearLayout alertSwitchLayout;
    ImageView alertSwitch;
    TextView describeText;

    LinearLayout alertSendTypeLayout;
    TextView alertSendTypeText;
    int sendTypeIndex = 0;//0=Click to comfirm send,1=Always Send

    LinearLayout basicAlertTypeLayout;
    LinearLayout selectFromListLayout;
    LinearLayout audioTypeLayout;
    /**
     * The tag of audioTypeText holds the chosen system sound code as a Byte. img_add unboxes it
     * with a cast, so every path keeps a Byte there: 1 by default, 4 when there is no VIP user, 0
     * for "no sound", or a value from the mapping array.
     */
    TextView audioTypeText;
    Button addButton;
    MaxByteLengthEditText alertTypeInput;
    SwipeMenuListView alertListView;
    /**
     * Kept in a field so a new opening can dismiss a popup that is still showing, and so the
     * node-select callback can close it.
     */
    PopupWindow alertTypePopup;
    /**
     * Display adapter over alertTypeList. Touches on the other controls clear its selection and
     * redraw it, so a highlighted row does not stay selected once the user moves to another
     * control.
     */
    GroupBasicAlertTypeAdapter adapter;

    /**
     * Names listed in the system sound tab. A position in this array also indexes
     * new_alert_sound_types_mapping. Without a vipUserId it is swapped for the no_vip_alert_sound
     * list.
     */
    String[] soundTypeNames;
    View splitView;
    /**
     * Written by the global layout listener from the visible-frame ratio, and set to true after a
     * toggle. It is read before each toggleSoftInput call, because toggling while the keyboard is
     * closed would open it.
     */
    boolean keyboardHidden = true;
    /**
     * onResume runs many times per instance. This flag makes sure the layout listener is
     * registered only once.
     */
    boolean layoutListenerAdded = false;
    /**
     * Display copy of CreateGroupMainActivity.alertEntities, sorted by NameComparator. List
     * positions from the swipe menu and the handler refer to this list, not to alertEntities. The
     * field is never reassigned, so the adapter keeps seeing the contents refreshed in place.
     */
    List<Alert> alertTypeList = new ArrayList<Alert>();
    /**
     * Static, so it can be reached from outside this class without a reference to the activity. A
     * newer instance's onCreate overwrites it.
     */
    public static Handler alertHandler;
    /**
     * Remembers the handler this instance created. onDestroy can then tell whether the static
     * field still points to it.
     */
    private Handler ownAlertHandler;
    TreeMap<String, Alert> alertTypeMap = new TreeMap<String, Alert>();
    /**
     * Set to false whenever a system or custom sound is picked. Nothing in this class sets it back
     * to true.
     */
    boolean soundNotChosen = true;
    //sound tab index
    int soundTabIndex = 0;
    /**
     * Looked up with the string form of vipUserId. It is null when the map has no entry for that
     * key.
     */
    UserInfo vipUser = null;
    /**
     * Filled from vipUser.getGroups() in initAlertTypeList. The custom tab of the sound popup is
     * shown only when this list is not empty.
     */
    List<Notification2> customSounds = new ArrayList<>();
    /**
     * Non-null only after a pick in the custom tab. The next add then stores this sound's name
     * instead of the tag code, and clears the field. Each new pick clears it first.
     */
    Notification2 selectedCustomSound;

    /**
     * Copies src through Java serialization into a byte array and reads it back. src and
     * everything it reaches must be Serializable, otherwise writeObject throws and the exception
     * goes to the caller.
     */
    private Object deepCopy(Object src) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(src);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    //drill group 权限控制代码
    //start
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Shown only after the "always send" choice (send type 1) in the send type popup, and hidden
     * again after choice 0.
     */
    View drillPermissionView;
    ImageView drillSendSwitch;
    int drillSendEnabled = 0;//0代表关闭（默认），1代表开启
    //end

    private void initTitleViews() {
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.tv_common_title);
    }

    /**
     * Dereferences views found by initViews without null checks, so onCreate must call initViews
     * first. The handlers also read the adapter created by initAlertTypeList.
     */
    private void bindListeners() {
        // Flips drillSendEnabled between 0 and 1 and swaps the icon to match. img_add copies the
        // current value into the new Alert.
        drillSendSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( drillSendEnabled == 0 ){
                    drillSendEnabled = 1;
                    drillSendSwitch.setImageResource(R.mipmap.switch_on_icon);
                }else {
                    drillSendEnabled = 0;
                    drillSendSwitch.setImageResource(R.mipmap.switch_off_icon);
                }
            }
        });

        // Each of these touch listeners returns false, so the touch is not consumed and the view's
        // own click handling still runs after the selection is cleared.
        alertSwitchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        basicAlertTypeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        alertTypeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        alertSendTypeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        audioTypeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        selectFromListLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        // Clears the row selection, closes the keyboard if it is open, and then opens the send
        // type chooser.
        alertSendTypeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }

                // keyboardHidden is not updated here. The global layout listener sets it again
                // after the keyboard closes.
                if (!keyboardHidden) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                showSendTypePopup();
            }
        });

        // Toggles the alert type section. If msgTypeList already has an index-7 entry, that entry
        // is removed and the section is hidden. Otherwise an entry is added and the section is
        // shown. The visible result matches what updateSwitchState shows for the new list state.
        alertSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }

                // The loop scans the whole list, so one or more matches sets the flag.
                boolean isHasAlert = false;
                for (int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); i++) {
                    if (CreateGroupMainActivity.msgTypeList.get(i).getIndex() == 7) {
                        isHasAlert = true;
                    }
                }

                if (isHasAlert) {
                    alertSwitch.setImageResource(R.mipmap.switch_off_icon);
                    describeText.setText(R.string.CreateGroupMainActivity_str67);
                    describeText.setVisibility(View.VISIBLE);
                    basicAlertTypeLayout.setVisibility(View.GONE);
                    splitView.setVisibility(View.GONE);

                    //检测是否已经选择
                    for (int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); i++) {
                        // Only the first index-7 entry is removed. The break is needed because
                        // remove shifts the later elements down, which would make the loop index
                        // skip one.
                        if (CreateGroupMainActivity.msgTypeList.get(i)
                                .getIndex() == 7) {
                            CreateGroupMainActivity.msgTypeList.remove(i);
                            break;
                        }
                    }
                } else {
                    alertSwitch.setImageResource(R.mipmap.switch_on_icon);
                    describeText.setText("");
                    describeText.setVisibility(View.GONE);
                    basicAlertTypeLayout.setVisibility(View.VISIBLE);
                    splitView.setVisibility(View.VISIBLE);

                    // The added entry has index 7 and scale 1. This is the entry that
                    // updateSwitchState and the check above look for.
                    IndexScale scale = new IndexScale();
                    scale.setIndex(7);
                    scale.setScale(1);
                    CreateGroupMainActivity.msgTypeList.add(scale);
                }
            }
        });

        // A hardware Enter key event is consumed by returning true, so Enter does nothing in this
        // field. IME action buttons send a null event and fall through with false.
        alertTypeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    } else {
                        return false;

                    }

                } else {
                    return false;
                }
            }

        });

        // Keeps the input on one line. If a change brings in a newline, for example by pasting
        // "a\nb", the text is put back to what it was before that change and the cursor moves to
        // the end.
        alertTypeInput.addTextChangedListener(new TextWatcher() {

            private String previousText = "";

            @Override
            public void afterTextChanged(Editable edit) {
                String newText = edit.toString();
                if (newText.indexOf('\n') >= 0) {
                    // Stop monitoring changed events so we can edit the text
                    // without recursing
                    alertTypeInput.removeTextChangedListener(this);
                    alertTypeInput.setText(previousText);
                    alertTypeInput.setSelection(previousText.length());
                    alertTypeInput.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Captured before every change, so afterTextChanged can restore the text as it was
                // right before the edit that added the newline.
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // These controls are handled in this activity's onClick switch, keyed by view id.
        backButton.setOnClickListener(this);
        audioTypeLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        selectFromListLayout.setOnClickListener(this);
    }

    /**
     * Loads the sound names and the custom sounds for the group's VIP user, sorts the shared alert
     * list, builds the display list and its adapter, sets up swipe-to-delete, creates the message
     * handler, and syncs the switch with msgTypeList.
     */
    private void initAlertTypeList() {
        soundTypeNames = getResources().getStringArray(
                R.array.new_alert_sound_types);
        // Concatenating with "" turns a null vipUserId into the key "null" instead of throwing.
        vipUser = JNIMsgProxy.vipUserMap.get("" + CreateGroupMainActivity.vipUserId);
        customSounds.clear();
        if (vipUser != null && vipUser.getGroups().size() > 0) {
            customSounds.addAll(vipUser.getGroups());
        }

        // Without a VIP user, the reduced sound list is used and the tag is overridden to 4,
        // replacing the default of 1 set by initViews.
        if (CreateGroupMainActivity.vipUserId == null
                || CreateGroupMainActivity.vipUserId.trim().equals("")) {
            soundTypeNames = getResources().getStringArray(
                    R.array.no_vip_alert_sound);
            audioTypeText.setTag((byte) 4);
        }

        inflater = LayoutInflater.from(this);
        titleText.setText(R.string.notice_str65);
        backButton.setVisibility(View.VISIBLE);

        Logger.log("lujingang",
                "alertEntities.size="
                        + CreateGroupMainActivity.alertEntities.size());
        // The shared list is kept in SortAlertTypeAsc order. The display list gets its own
        // NameComparator order in refreshAlertTypeList.
        Collections.sort(CreateGroupMainActivity.alertEntities,
                new SortAlertTypeAsc());
        refreshAlertTypeList();

        // The adapter is given the same list object that refreshAlertTypeList clears and refills,
        // so notifyDataSetChanged is enough to show new contents.
        adapter = new GroupBasicAlertTypeAdapter(this, alertTypeList,
                alertListView);
        alertListView.setAdapter(adapter);

        // Builds one red "delete" item for every row. The title size follows audioTypeText's text
        // size.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // If reading the text size throws, 14 is used as the fallback.
                int size = 14;
                try {
                    size = (int) audioTypeText.getTextSize();
                    Logger.log("lujingang", "textSize=" + size);
                } catch (Exception e) {

                }

                deleteItem.setTitleSize(size);
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        alertListView.setMenuCreator(creator);

        alertListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // Only one item is added to the menu, so index 0 is the delete item.
                switch (index) {
                    case 0:
                        if (alertHandler != null) {
                            Alert alert = alertTypeList.get(position);
                            try {
                                // The display list and the shared list are in different orders, so
                                // the entry is found in alertEntities by trimmed, lowercased
                                // reason instead of by position. Only the first match is removed.
                                for (int i = 0; i < CreateGroupMainActivity.alertEntities
                                        .size(); i++) {
                                    if (CreateGroupMainActivity.alertEntities
                                            .get(i)
                                            .getReason()
                                            .trim()
                                            .toLowerCase()
                                            .equals(alert.getReason().trim()
                                                    .toLowerCase())) {
                                        CreateGroupMainActivity.alertEntities.remove(i);
                                        break;
                                    }
                                }

                            } catch (Exception e) {

                            }

                            // Removed by position from the display list only after the shared list
                            // has been updated. A failure in the loop above still lets this
                            // removal happen.
                            alertTypeList.remove(position);

                            if (adapter != null) {
                                adapter.clearSelection();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // Returns false so the list still scrolls and swipes. The touch is only used to close an
        // open keyboard.
        alertListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return false;
            }
        });

        // Handles message 1 (remove the row at position arg1) and message 2 (close the keyboard).
        // Other values only reach the base handler.
        alertHandler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                // msg.arg1 is the position in alertTypeList, and the same Alert is removed from
                // alertEntities. An out-of-range position throws, the exception is swallowed, and
                // the rest of the case is skipped.
                switch (msg.what) {
                    case 1:
                        try {
                            // Removal from alertEntities is by object, not by reason. This works
                            // because refreshAlertTypeList copies the same Alert references into
                            // alertTypeList.
                            CreateGroupMainActivity.alertEntities.remove(alertTypeList.get(msg.arg1));
                            alertTypeList.remove(msg.arg1);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }

                        break;

                    case 2:
                        if (!keyboardHidden) {
                            keyboardHidden = true;
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                }

                super.handleMessage(msg);
            }
        };
        // Recorded so that onDestroy can later tell whether the static field still holds this
        // instance's handler.
        ownAlertHandler = alertHandler;

        // Runs last, after the views exist, so the switch image and visibility match msgTypeList
        // when the screen first shows.
        updateSwitchState();
    }

    /**
     * Finds the views, configures the input filter, sets the default sound tag, and decides
     * whether the "select from list" row is shown.
     */
    private void initViews() {
        // drillSendEnabled is reset to 0 here, matching the off state the switch is expected to
        // show at start.
        drillSendEnabled = 0;
        drillPermissionView = findViewById(R.id.drill_send_permission_edit_view );
        drillSendSwitch = findViewById(R.id.iv_switch_drill_send_permission );
        initTitleViews();
        senderDescText = findViewById(R.id.tv_alert_sender_description);

        alertSwitchLayout = findViewById(R.id.lay_switch_alert);
        splitView = findViewById(R.id.catagory_split_view1);
        alertSendTypeText = findViewById(R.id.tv_alert_send_type);
        alertSendTypeLayout = findViewById(R.id.lay_alert_send_type);

        basicAlertTypeLayout = findViewById(R.id.lay_basic_alert_type);
        alertSwitch = findViewById(R.id.iv_switch_alert);
        selectFromListLayout = findViewById(R.id.select_from_list_lay);
        alertListView = findViewById(R.id.lv_alerts);
        addButton = findViewById(R.id.img_add);
        alertTypeInput = findViewById(R.id.et_alertType);
        alertTypeInput.setIsSupportEmoji(false);
        EmojiFilter alertTypeEmojiFilter = new EmojiFilter();
        alertTypeEmojiFilter.setMaxByteLength(255);
        // setFilters replaces any filters the input already had with this single filter, whose
        // byte limit is 255.
        alertTypeInput.setFilters(new InputFilter[]{alertTypeEmojiFilter});
        audioTypeLayout = findViewById(R.id.lay_audio_type);
        audioTypeText = findViewById(R.id.tv_audio_type);
        // Default sound code. initAlertTypeList may override it to 4 when there is no VIP user.
        audioTypeText.setTag((byte) 1);
        describeText = findViewById(R.id.tv_alert_describe_info);

        // The row shows only while a group is loading and the joined ids match the chat title. For
        // example, bizGroupId "g1" and bizDomainId "d2" give "g1d2", which must equal the chat
        // title's string form. An empty join always hides the row.
        if (BusinessMainActivity.isGroupLoading
                && !(Constants.bizGroupId + Constants.bizDomainId).equals("")
                && (Constants.bizGroupId + Constants.bizDomainId).equals("" + CreateGroupMainActivity.chatTitle)) {
            selectFromListLayout.setVisibility(View.VISIBLE);
        } else {
            selectFromListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On ChromeBook builds, the screen is kept on while this window is visible.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_basicgroup_alert_type);
        // The order of these three calls matters. Views must exist before the list setup uses
        // them, and listeners are bound to views and an adapter that already exist.
        initViews();
        initAlertTypeList();
        bindListeners();
    }

    /**
     * Replaces the display list's contents with the current shared list and sorts it by the pinyin
     * of each entry's detail. The list object stays the same.
     */
    public void refreshAlertTypeList() {
        alertTypeList.clear();
        alertTypeList.addAll(CreateGroupMainActivity.alertEntities);

        try {
            // If the comparator throws, the exception is ignored. The list still holds every entry
            // copied from alertEntities, but the order is not guaranteed.
            Collections.sort(alertTypeList, new NameComparator());
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        // Pairs with the session opened in onResume.
        if (spellCheckerSession != null) {
            spellCheckerSession.close();
        }
        // Tells the global Constants state that this screen is no longer in the foreground.
        // onResume sets it back to false.
        Constants.isStop=true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so none are handled after destroy.
        if (ownAlertHandler != null) {
            ownAlertHandler.removeCallbacksAndMessages(null);
        }
        // Clears the static field only if it still points to this instance's handler. A newer
        // instance may have replaced it, and its handler must be left in place.
        if (alertHandler == ownAlertHandler) {
            alertHandler = null;
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        // Any failure to get the text service or open a session is ignored, and the session stays
        // null, which onPause checks.
        try {
            TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            spellCheckerSession = tsm.newSpellCheckerSession(null, null, this, true);
        } catch (Exception e) {

        }
        Constants.mContext = this;
        Constants.isStop=false;
        super.onResume();

        // finish() does not return early, so the rest of onResume still runs on a finishing
        // activity.
        if (!Constants.isActive) {
            finish();
        }

        // Resets the global background unread count and posts message 5 to NoticeSender's handler,
        // but only when that handler exists.
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }

        final View decorView = getWindow().getDecorView();
        // Registered once per instance, on the first resume. Later resumes reuse it.
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        // Ratio of the visible frame height to the decor height. For example, 1900
                        // / 2000 = 0.95 means hidden, while 1200 / 2000 = 0.6 means the keyboard
                        // is taken as shown.
                        double visiblePercent = (double) (r.bottom - r.top)
                                / decorView.getHeight();
                        if (visiblePercent > 0.8) {
                            keyboardHidden = true;
                        } else {
                            keyboardHidden = false;
                        }

                        Logger.log("lujingang", "isHidden=" + keyboardHidden);
                    }
                });
        }

        Logger.log("lujingang",
                "onResume size="
                        + CreateGroupMainActivity.alertEntities.size());

        // The shared list may have changed on another screen, so it is re-sorted and the display
        // list is rebuilt on every resume.
        try {
            Collections.sort(CreateGroupMainActivity.alertEntities,
                    new SortAlertTypeAsc());
        } catch (Exception e) {

        }

        refreshAlertTypeList();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the switch as on, with the alert type section visible, when msgTypeList has any entry
     * with index 7. Otherwise it shows the switch as off with the description text.
     */
    public void updateSwitchState() {
        boolean isHasAlert = false;
        for (int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); i++) {
            if (CreateGroupMainActivity.msgTypeList.get(i).getIndex() == 7) {
                isHasAlert = true;
            }
        }

        if (isHasAlert) {
            alertSwitch.setImageResource(R.mipmap.switch_on_icon);
            describeText.setText("");
            describeText.setVisibility(View.GONE);
            basicAlertTypeLayout
                    .setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
        } else {
            alertSwitch.setImageResource(R.mipmap.switch_off_icon);
            basicAlertTypeLayout.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            describeText.setText(R.string.CreateGroupMainActivity_str67);
            describeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a centered two-choice popup that sets sendTypeIndex, updates the label, and shows or
     * hides the drill permission row.
     */
    public void showSendTypePopup() {
        View view = LayoutInflater.from(GroupBasicAlertTypeActivity.this).inflate(
                R.layout.alert_send_type_pop_view, null);
        // The width is 4/5 of the display width. For example, a 1080 px display gives 864 px.
        int width = (getWindowManager().getDefaultDisplay().getWidth()) * 4 / 5;
        final PopupWindow popup = new PopupWindow(view, width,
                LayoutParams.WRAP_CONTENT);

        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // A background drawable is set so the popup handles outside touches and the back key.
        popup.setBackgroundDrawable(new BitmapDrawable());

        // A touch outside the popup dismisses it and is consumed.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    Logger.log("zhujian", "popupWindow——setTouchInterceptor");
                    return true;
                }
                return false;
            }
        });

        // Undoes the 0.5 window alpha set just before the popup is shown.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        TextView title=(TextView)view.findViewById(R.id.tv_title);
        title.setText(R.string.activity_basic_alert_type_str1);
        LinearLayout lay1 = (LinearLayout) view.findViewById(R.id.lay1);
        LinearLayout lay2 = (LinearLayout) view.findViewById(R.id.lay2);
        View splitView1 = view.findViewById(R.id.split_view);

        final ImageView check1 = (ImageView) view.findViewById(R.id.iv_check1);
        final ImageView check2 = (ImageView) view.findViewById(R.id.iv_check2);

        // Both radio images are reset first, then the current choice is checked, so exactly one
        // shows as checked.
        check1.setImageResource(R.mipmap.radio_btn_no_check);
        check2.setImageResource(R.mipmap.radio_btn_no_check);
        if (sendTypeIndex == 0) {
            check1.setImageResource(R.mipmap.radio_btn_check);
        } else {
            check2.setImageResource(R.mipmap.radio_btn_check);
        }

        // Choice 0 hides the drill row and resets drillSendEnabled to 0, so a later add stores 0.
        lay1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                sendTypeIndex = 0;
                check1.setImageResource(R.mipmap.radio_btn_no_check);
                check2.setImageResource(R.mipmap.radio_btn_no_check);
                if (sendTypeIndex == 0) {
                    check1.setImageResource(R.mipmap.radio_btn_check);
                } else {
                    check2.setImageResource(R.mipmap.radio_btn_check);
                }
                alertSendTypeText.setTextColor(getResources().getColor(
                        R.color.black));
                alertSendTypeText
                        .setText(R.string.alert_send_type_pop_view_str1);

                drillPermissionView.setVisibility( View.GONE);
                drillSendEnabled = 0;
            }
        });

        // Choice 1 shows the drill row and also resets drillSendEnabled to 0, so the drill value
        // starts off every time this choice is made.
        lay2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                sendTypeIndex = 1;
                alertSendTypeText
                        .setText(R.string.alert_send_type_pop_view_str2);

                check1.setImageResource(R.mipmap.radio_btn_no_check);
                check2.setImageResource(R.mipmap.radio_btn_no_check);
                if (sendTypeIndex == 0) {
                    check1.setImageResource(R.mipmap.radio_btn_check);
                } else {
                    check2.setImageResource(R.mipmap.radio_btn_check);
                }
                alertSendTypeText.setTextColor(getResources().getColor(
                        R.color.black));

                drillPermissionView.setVisibility( View.VISIBLE);
                drillSendEnabled = 0;
            }
        });

        // Sets the activity window's alpha to 0.5 while the popup is shown. The dismiss listener
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popup.showAtLocation(alertSendTypeLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens a roster tree chooser. Picking a node writes its text into alertTypeInput and closes
     * the popup.
     */
    public void showAlertTypePopup() {
        try {
            if (alertTypePopup != null && alertTypePopup.isShowing()) {
                alertTypePopup.dismiss();
            }
        } catch (Exception e) {

        }

        hideSoftInputView();
        View view = inflater.inflate(R.layout.pop_alert_type,
                null);
        // Sized to 4/5 of the display width and 2/3 of its height. For example, a 1080 x 1920
        // display gives 864 x 1280.
        int width = (getWindowManager().getDefaultDisplay().getWidth()) * 4 / 5;
        int height = (getWindowManager().getDefaultDisplay().getHeight()) * 2 / 3;
        alertTypePopup = new PopupWindow(view, width, height);
        alertTypePopup.setOutsideTouchable(true);
        alertTypePopup.setFocusable(true);
        alertTypePopup.setBackgroundDrawable(new BitmapDrawable());
        alertTypePopup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    alertTypePopup.dismiss();
                    Logger.log("zhujian", "popupWindow——setTouchInterceptor");
                    return true;
                }
                return false;
            }
        });

        alertTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        final ListView listView = (ListView) view.findViewById(R.id.lv_list);

        title.setText(R.string.activity_basic_alert_type_str4);

        // A fresh list for each opening. It stays empty if the deep copy below fails.
        treeNodes = new ArrayList<SchoolContact>();
        try {

            DebugLog.log("create alert1", "reportDisasterNodes size=" + EmergencyXmlManager.rosterNodes.size());

            // Collapses the shared roster in place. For example, node levels [0 expanded, 1, 1, 0]
            // become [0, 0]: the root is marked collapsed and both level-1 rows that follow it are
            // removed. Index m is not advanced because each remove shifts the next row into
            // position m.
            for (int i = 0; i < EmergencyXmlManager.rosterNodes.size(); i++) {
                SchoolContact temp = EmergencyXmlManager.rosterNodes.get(i);
                if (temp.isExpanded()) {
                    temp.setExpanded(false);
                    // drop the deeper nodes that directly follow the collapsed one
                    int m = i + 1;
                    while (m < EmergencyXmlManager.rosterNodes.size()
                            && temp.getLevel() < EmergencyXmlManager.rosterNodes.get(m).getLevel()) {
                        EmergencyXmlManager.rosterNodes.get(m).setExpanded(false);
                        EmergencyXmlManager.rosterNodes.remove(m);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log("create alert2", "error=" + e.toString());
        }

        try {

            DebugLog.log("create alert3", "reportDisasterNodes size=" + EmergencyXmlManager.rosterNodes.size());
            // The popup works on a serialized copy, so expand and collapse actions in the chooser
            // do not change EmergencyXmlManager.rosterNodes. A failed copy or a failed ArrayList
            // cast ends in the catch.
            treeNodes = (ArrayList<SchoolContact>) deepCopy(EmergencyXmlManager.rosterNodes);


        } catch (Exception e) {
            DebugLog.log("create alert4", "error=" + e.toString());
        }
        if (treeNodes == null) {
            treeNodes = new ArrayList<SchoolContact>();
        }
        DebugLog.log("create alert5", "treeNodes size" + treeNodes.size());


        listView.setAdapter(new SelectAlertTypePopDialogAdapter(this, treeNodes, new OnNodeSelectListener() {
            @Override
            public void onNodeSelect(SchoolContact node) {
                String resultText;
                // A category gives its description. Another node gives its code alone when code
                // and description are equal ignoring case ("FIRE" and "fire" give "FIRE"), and
                // otherwise gives "code:description" ("F1" and "Fire" give "F1:Fire").
                if (node.isCategory()) {
                    resultText = node.getDescription();
                } else {
                    String code = node.getCode();
                    String des = node.getDescription();
                    if (code.toLowerCase().equals(des.toLowerCase())) {
                        resultText = code;
                    } else {
                        resultText = code + ":" + des;
                    }
                }
                alertTypeInput.setText(resultText);
                if (alertTypePopup != null) {
                    alertTypePopup.dismiss();
                }

            }
        }));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        alertTypePopup.showAtLocation(selectFromListLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Handles the back button, the sound row, the add button and the "select from list" row, keyed
     * by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Closes an open keyboard before leaving the screen.
            case R.id.back_btn:
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
                break;
            // Opens the sound picker. Tab 0 lists soundTypeNames and tab 1 lists customSounds.
            case R.id.lay_audio_type:
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }

                hideSoftInputView();
                // 弹出alert sound坐在popupwindow
                final AlertSoundAdapter systemAdapter = new AlertSoundAdapter(
                        this, soundTypeNames);
                // The popup's callbacks hold these two adapters, so the dismiss listener can stop
                // any preview still playing in either one.
                final CustomAlertSoundAdapter customAdapter = new CustomAlertSoundAdapter(
                        this, customSounds);
                View view = inflater.inflate(R.layout.pop_alert_sound_type,
                        null);
                final PopupWindow popup = new PopupWindow(view,
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                popup.setOutsideTouchable(true);
                popup.setFocusable(true);
                popup.setBackgroundDrawable(new BitmapDrawable());

                popup.setTouchInterceptor(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            popup.dismiss();
                            Logger.log("zhujian", "popupWindow——setTouchInterceptor");
                            return true;
                        }
                        return false;
                    }
                });

                // Besides restoring the window alpha, dismissing stops playback in both adapters.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);

                        if (systemAdapter != null) {
                            systemAdapter.stopSound();
                        }

                        if (customAdapter != null) {
                            customAdapter.stopPlayback();
                        }
                    }
                });

                ListView listView = (ListView) view
                        .findViewById(R.id.lv_alert_sound_type);
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                final TextView systemSoundsTab = (TextView) view.findViewById(R.id.tv_system_sounds);
                final TextView customSoundsTab = (TextView) view.findViewById(R.id.tv_custom_sounds);
                LinearLayout switchLay = (LinearLayout) view.findViewById(R.id.sound_type_switch_lay);
                // The tab switch is shown only when the VIP user has custom sounds. Otherwise only
                // the system list can be reached.
                if (customSounds.size() > 0) {
                    switchLay.setVisibility(View.VISIBLE);
                } else {
                    switchLay.setVisibility(View.GONE);
                }

                // Every opening starts on the system tab with its adapter.
                soundTabIndex = 0;
                final ListView finalListView = listView;
                title.setText(R.string.activity_basic_alert_type_str5);
                listView.setAdapter(systemAdapter);
                // Acts only when switching from the custom tab. It stops custom playback, swaps
                // the tab styles, and shows the system list. Tapping the active tab does nothing.
                systemSoundsTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (soundTabIndex == 1 && systemAdapter != null && customAdapter != null) {
                            customAdapter.stopPlayback();
                            soundTabIndex = 0;
                            systemSoundsTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
                            systemSoundsTab.setTextColor(getResources().getColor(R.color.white));
                            customSoundsTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
                            customSoundsTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
                            finalListView.setAdapter(systemAdapter);
                        }
                    }
                });

                // Acts only when switching from the system tab. It stops system playback, swaps
                // the tab styles, and shows the custom list.
                customSoundsTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (soundTabIndex == 0 && customAdapter != null && systemAdapter != null) {
                            systemAdapter.stopSound();
                            soundTabIndex = 1;
                            customSoundsTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
                            customSoundsTab.setTextColor(getResources().getColor(R.color.white));
                            systemSoundsTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
                            systemSoundsTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
                            finalListView.setAdapter(customAdapter);
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // Cleared first, so a pick from the system tab cancels any earlier custom
                        // pick.
                        selectedCustomSound = null;
                        if (soundTabIndex == 0) {
                            String soundName = soundTypeNames[arg2];
                            audioTypeText.setText(soundName);
                            audioTypeText.setTextColor(getResources().getColor(
                                    R.color.black));
                            soundNotChosen = false;

                            // The sound code is chosen in this order: "no sound" (ignoring case
                            // and spaces) gives 0, no VIP user gives 4, and otherwise the mapping
                            // array entry at the same position, falling back to 4 if it is not a
                            // number.
                            if (soundName.trim().toLowerCase().equals("no sound")) {
                                audioTypeText.setTag((byte) 0);
                            } else {
                                if (CreateGroupMainActivity.vipUserId == null
                                        || CreateGroupMainActivity.vipUserId
                                        .trim().equals("")) {
                                    audioTypeText.setTag((byte) 4);
                                } else {
                                    // The mapping array must line up with new_alert_sound_types
                                    // position by position. For example, a pick at position 2
                                    // reads the mapping entry at index 2.
                                    int sortID = 4;
                                    try {
                                        String sortIDStr = getResources()
                                                .getStringArray(
                                                        R.array.new_alert_sound_types_mapping)[arg2];
                                        sortID = Integer.parseInt(sortIDStr);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    audioTypeText.setTag((byte) sortID);
                                }
                            }
                        } else {
                            // A custom pick sets the label and selectedCustomSound. The tag keeps
                            // its previous code, which is not used when the add stores a custom
                            // sound.
                            selectedCustomSound = customSounds.get(arg2);
                            audioTypeText.setText(selectedCustomSound.getName());
                            audioTypeText.setTextColor(getResources().getColor(
                                    R.color.black));
                            soundNotChosen = false;
                        }

                        popup.dismiss();
                    }
                });
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                popup.showAtLocation(audioTypeText, Gravity.CENTER, 0, 0);
                break;

            // Validates the typed reason, then adds a new Alert to the shared list, rebuilds the
            // display list, scrolls to the new row, and resets the inputs.
            case R.id.img_add:
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }

                String alertType = alertTypeInput.getText().toString().trim();
                // The cast and unboxing need a Byte tag. Every path in this class sets one.
                byte alertAudioType = (Byte) audioTypeText.getTag();
                Logger.log("lujingang", "168 GroupBasic alertAudioType=" + alertAudioType);
                String soundType = audioTypeText.getText().toString();
                // An empty or blank reason is ignored silently.
                if (alertType == null || alertType.trim().equals("")) {
                    return;
                }

                // Without a VIP user (null, "" or "NULL"), at most two entries can be added here.
                // For example, with two entries already present, the third is refused with a
                // dialog.
                if (CreateGroupMainActivity.alertEntities.size() >= 2
                        && (CreateGroupMainActivity.vipUserId == null || CreateGroupMainActivity.vipUserId.equals("") || CreateGroupMainActivity.vipUserId
                        .equals("NULL"))) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCloseable(true);
                    builder.setMessage(R.string.GroupBasicAlertTypeActivity_str1);
                    builder.setTitle(R.string.dialog_title);
                    Dialog noCancelAlert = builder.create();
                    noCancelAlert.setCancelable(false);
                    noCancelAlert.show();

                    return;
                }

                // Reasons are compared after trimming and lowercasing, so "Fire " and "fire" count
                // as duplicates.
                List<Alert> entities = CreateGroupMainActivity.alertEntities;
                if (entities != null) {
                    for (Alert alert : entities) {
                        if (alertType.trim().toLowerCase()
                                .equals(alert.getReason().trim().toLowerCase())) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCloseable(true);
                            builder.setMessage(R.string.CreateGroupMainActivity_str47);
                            builder.setTitle(R.string.dialog_title);
                            Dialog dialog = builder.create();
                            dialog.setCancelable(false);

                            dialog.show();
                            return;
                        }
                    }
                }

                // The stored sound type is the label text shown at the moment of the add, and the
                // send type is 0 or 1 from the send type popup.
                Alert alert = new Alert();
                alert.setReason(alertType);
                alert.setSoundType(soundType);
                alert.setSendType((byte) sendTypeIndex);

                alert.setControlDrillAlert( drillSendEnabled);//iscontrolDrillAlert
                // A custom sound stores its name and sets the custom flag. Otherwise the numeric
                // tag code is stored as a string. The custom pick is cleared so it is not reused
                // for the next add.
                if (selectedCustomSound != null) {
                    alert.setCustomSoundName(selectedCustomSound.getName());
                    alert.setCustomSound(true);
                    selectedCustomSound = null;
                } else {
                    alert.setAlertSoundType(alertAudioType + "");
                    alert.setCustomSound(false);
                }

                // The shared list is re-sorted after the add, and the display list is rebuilt from
                // it in NameComparator order.
                CreateGroupMainActivity.alertEntities.add(alert);

                try {
                    Collections.sort(CreateGroupMainActivity.alertEntities,
                            new SortAlertTypeAsc());
                } catch (Exception e) {

                }

                refreshAlertTypeList();

                adapter.clearSelection();
                adapter.notifyDataSetChanged();

                // position is the index in alertTypeList whose reason matches the new entry. The
                // duplicate check above allows at most one match.
                int position = -1;
                // The scan runs over the whole list, and the last matching index wins. Matching
                // uses the same trim and lowercase rule as the duplicate check.
                for (int i = 0; i < alertTypeList.size(); i++) {
                    if (alertTypeList.get(i).getReason()
                            .toLowerCase().trim()
                            .equals((alertType + "").toLowerCase().trim())) {
                        position = i;
                    }
                }

                if (alertListView != null && position != -1) {
                    alertListView.setSelection(position);
                }

                // Once any sound has been picked, the label is reset to the first name in
                // soundTypeNames after each add.
                if (!soundNotChosen) {
                    audioTypeText.setText(soundTypeNames[0]);
                }
                alertTypeInput.setText("");
                // The tag goes back to the default 1, or to 4 below when there is no VIP user,
                // where the reduced name list is also reloaded.
                audioTypeText.setTag((byte) 1);

                if (CreateGroupMainActivity.vipUserId == null
                        || CreateGroupMainActivity.vipUserId.trim().equals("")) {
                    soundTypeNames = getResources().getStringArray(
                            R.array.no_vip_alert_sound);
                    audioTypeText.setTag((byte) 4);
                }

                // keyboardHidden is left as it is here. The layout listener updates it after the
                // keyboard closes.
                if (!keyboardHidden) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            // With no roster loaded (null or empty), a dialog is shown instead of the chooser.
            case R.id.select_from_list_lay:
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }
                if (EmergencyXmlManager.rosterNodes == null || EmergencyXmlManager.rosterNodes.size() == 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setMessage(R.string.CreateGroupMainActivity_str53);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCloseable(true);
                    Dialog dialog = builder.create();
                    dialog.show();
                } else {
                    showAlertTypePopup();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Raw Comparator over Alert objects. It compares the pinyin of each trimmed, lowercased detail
     * string.
     */
    private class NameComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            Alert node1 = (Alert) arg0;
            Alert node2 = (Alert) arg1;

            // Equal keys give 0.
            int result = PinyinHelper
                    .getPinyin(node1.getDetail().trim().toLowerCase())
                    .compareTo(
                            PinyinHelper.getPinyin(node2

                                    .getDetail().toLowerCase().trim()));
            // Any positive difference becomes 1 and any negative difference becomes -1.
            if (result > 0) {
                return 1;
            }
            if (result == 0) {
                return 0;
            }
            return -1;

        }

    }

    /**
     * Raw Comparator over Alert objects, keyed by location. Arguments that are not Alerts throw
     * ClassCastException at the casts.
     */
    private class CodeComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            Alert node1 = (Alert) arg0;
            Alert node2 = (Alert) arg1;

            // This orders by the pinyin of getLocation(), lowercased and trimmed. Like
            // NameComparator, it orders by pinyin, but it never returns 0.
            if (PinyinHelper
                    .getPinyin(node1.getLocation().trim().toLowerCase())
                    .compareTo(
                            PinyinHelper.getPinyin(node2
                                    .getLocation().toLowerCase().trim())) >= 0) {
                return 1;
            }
            return -1;

        }

    }

    /**
     * Results from the spell checker session are not acted on.
     */
    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
    }

    /**
     * Results from the spell checker session are not acted on.
     */
    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
    }

    /**
     * Roster copy shown in the alert type popup. It is replaced each time the popup opens.
     */
    List<SchoolContact> treeNodes;
}
