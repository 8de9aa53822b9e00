/*
 * Lists the ongoing alerts and panics of the group held in ChatActivity.currentGroup2 and lets the
 * user pick one and send a release notice for it. initData and refreshList copy the entries for
 * the current group id out of the shared MainActivity.groupAlerts and groupPanics maps, sort them
 * newest first, and give one of three item lists to an OngoingAertAdapter according to selectType.
 * Tapping send checks that the picked item is still in the shared maps, confirms it in a dialog
 * and calls sendMessage, which sends the notice through NoticeSender and keeps its sequence number
 * in lastSendSeq. The static messageHandler later receives the result as a byte record; on success
 * it removes the released entry from the shared maps, refreshes the list and closes the screen,
 * while its other codes only reload or redraw.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.OngoingAertAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import logging.DebugLog;
import logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ChatCallback;

/**
 * Implements ChatCallback so that provider status changes can redraw the list; onCreate registers
 * the instance in activeInstance and onDestroy clears it again.
 */
public class OngoingAlertActivity extends BaseActivity implements View.OnClickListener, ChatCallback
{
    /**
     * Created in initData and set to null in onDestroy, so it is null before the screen has loaded
     * and after it closes, and any code posting to it has to check for null. Codes 1 to 7 are
     * handled: 1 carries a release result, 2 and 3 reload the lists, 4 and 7 redraw, 5 sets
     * needPrivateChat and 6 dismisses the loading dialog.
     */
    public static Handler messageHandler;
    /**
     * Replaced by each showLoading call and dismissed when a release result (code 1) or code 6
     * reaches messageHandler.
     */
    ContentDialog loadingDialog;

    /**
     * Set to this instance in onCreate and cleared in onDestroy; onDestroy also compares against
     * it to decide whether the static messageHandler belongs to this instance.
     */
    public static ChatCallback activeInstance;

    /**
     * Starts as an empty GroupEntity but initData replaces it with ChatActivity.currentGroup2,
     * which may be null; the list-building code checks for null before reading the group id, type
     * or share mode.
     */
    public static GroupEntity currentSession = new GroupEntity();
    /**
     * The panic picked for release. The send path reads selectedAlert first, so when both are set
     * the alert is used. Both selections are cleared in onCreate, at the start of initData and on
     * every tab switch.
     */
    public static LocationReport selectedPanic;
    public static Alert selectedAlert;
    public static List<UserInfo> panicRecipients;

    /**
     * Sequence number returned by NoticeSender.sendNotice for the latest release. The result
     * handler accepts a result whose msgSeq equals it as belonging to the active alert or panic
     * even when the id in the record does not match.
     */
    public static int lastSendSeq = 0;
    TextView titleView;
    ImageView backButton;
    TextView sendButton;
    ListView listView;
    LinearLayout ongoingLayout;
    TextView allTab;
    TextView alertTab;
    TextView panicTab;
    View splitView;

    /**
     * Scratch values for the notice being built. sendMessage overwrites most of them on each call:
     * an alert release gets level 4 and zero flags, a panic release level 2 or 5.
     */
    private String alertName;
    private String sendDetail;
    private byte sendType;
    private byte alertLevel;
    private int sendFlag;
    private String sendTag;
    /**
     * customContent is reset to null at the start of each sendMessage; only a panic release that
     * is not a panic of its own short number fills it, and then it becomes the stored message
     * content instead of sendContent.
     */
    private String sendContent="";
    private String customContent = "";
    private int sendStatus;
    private byte[] extraBytes;
    private short sendMode;
    private byte[] attachmentBytes;

    /**
     * alertEntities and panicEntities are the typed, sorted copies of the shared maps; alertItems,
     * panicItems and allItems are the Serializable lists handed to adapters. The three item lists
     * are created once in onCreate and afterwards only cleared and refilled, so an adapter built
     * on one of them keeps working on the same list object.
     */
    List<Alert> alertEntities;
    /**
     * Made from selectedAlert when the user confirms a release; the result handler compares its
     * end time with the returned id and sets it back to null once the alert is removed.
     */
    Alert activeAlert;
    List<LocationReport> panicEntities;
    /**
     * The same object as selectedPanic at confirmation time; the result handler matches it by
     * update time or sequence and sets it back to null after removal.
     */
    LocationReport activePanic;
    List<Serializable> allItems;
    List<Serializable> alertItems;
    List<Serializable> panicItems;
    OngoingAertAdapter adapter;
    private List<UserInfo> targetList;

    /**
     * Which list feeds the adapter: 0 uses allItems, 1 alertItems and 2 panicItems, as chosen in
     * updateTabs and refreshList. It is static, so onCreate resets it to 0; a group of type 8
     * forces it to 2.
     */
    public static int selectType = 0;
    /**
     * True when panics are listed next to alerts, that is for group type 8 or share modes 1 to 3.
     * It is passed to every adapter and makes updateSendButton count listed panics.
     */
    boolean isMixedList = false;
    /**
     * Kept current by the global layout listener installed in onResume. The release dialog's
     * buttons toggle the soft keyboard only while this is false, since toggleSoftInput would
     * otherwise open a hidden keyboard.
     */
    boolean keyboardHidden = true;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Both flags are passed into each new adapter by value, so a later change reaches the list
     * only once an adapter is built again.
     */
    boolean needPrivateChat = true;
    boolean circleMode = false;

    @Override
    public void onProviderStatus(int msg_type)
    {
        // The adapter is notified through runOnUiThread because Android only lets list views be
        // changed on the main thread; msg_type is not read.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Location updates are ignored on this screen.
     */
    @Override
    public void onLocationUpdate(double lat, double lon, double accuracy, String userName, String userShortnum)
    {

    }

    @Override
    public void onBackPressed()
    {
        // Clears ChatActivity.checkInPending before finishing. The release-success path in
        // messageHandler also closes the screen through this method, so the flag is cleared there
        // as well.
        ChatActivity.checkInPending = false;
        finish();
    }

    /**
     * Initialize the different controls in the activity.
     */
    public void findViews()
    {
        // Has to run before initData and refreshList, which write to titleView, the tabs,
        // ongoingLayout and splitView through these fields.
        allTab = findViewById(R.id.tv_all);
        alertTab = findViewById(R.id.tv_alert);
        panicTab = findViewById(R.id.tv_panic);
        ongoingLayout = findViewById(R.id.ongoing_lay);

        this.titleView = findViewById(R.id.tv_common_title);
        titleView.setText(R.string.OngoingAlertActivity_str1);
        this.backButton = findViewById(R.id.back_btn);

        // The send button starts gray; the adapter selection callbacks and tab handlers later
        // switch its colour and enabled state, and updateSendButton its visibility.
        this.sendButton = findViewById(R.id.tv_send);
        this.sendButton.setText(R.string.OngoingAlertActivity_str2);
        this.sendButton.setTextColor(getResources().getColor(R.color.gray));
        this.splitView = findViewById(R.id.split_view);

        this.listView = findViewById(R.id.lv_alerts);

        // The title gets two thirds of the screen width less 30 pixels: on a display 1080 pixels
        // wide that is 1080*2/3-30 = 690. getWidth here reports pixels of the default display.
        int width = getWindowManager().getDefaultDisplay().getWidth();

        titleView.getLayoutParams().width = (width*2)/3-30;
    }

    /**
     * Initialize OnClickListeners for all controls.
     */
    public void setClickListeners()
    {
        // All five views share onClick, which tells them apart by view id; this runs after
        // initData in onCreate.
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        allTab.setOnClickListener(this);
        alertTab.setOnClickListener(this);
        panicTab.setOnClickListener(this);
    }

    /**
     * Initialize the data displayed in the activity.
     */
    @SuppressWarnings("unchecked")
    public void initData()
    {
        // Clears both selections, builds the lists and an adapter for one of three kinds of group,
        // then installs messageHandler. It relies on findViews having run and on onCreate having
        // created panicItems, alertItems and allItems, since the branches write into them.
        selectedPanic = null;
        selectedAlert = null;

        // When no group is set, only an empty alertEntities list is made and no adapter is
        // created; refreshList, called next from onCreate, then builds an adapter over the empty
        // allItems.
        currentSession = ChatActivity.currentGroup2;
        if (currentSession != null)
        {
            // Only a group with a non-zero share mode changes needPrivateChat: a missing or empty
            // announcement makes it true, any other text false. With share mode 0 it keeps its
            // earlier value, which starts as true.
            if (currentSession.getShareMode() != 0)
            {
                if (currentSession.getAnnouncement() == null || currentSession.getAnnouncement().equals(""))
                {
                    needPrivateChat = true;
                }
                else
                {
                    needPrivateChat = false;
                }
            }
            String title2 = "";
            Logger.log("devlog", "null");
            circleMode = false;
            // Type 8 groups list panics only: the tab bar and split line are hidden, selectType is
            // forced to 2 and the adapter gets panicItems. Alerts are still copied and sorted into
            // alertEntities, which updateSendButton reads.
            if (currentSession.getGroupType() == 8)
            {
                circleMode = true;
                selectType = 2;
                title2 = getString(R.string.OngoingAlertActivity_str4);
                titleView.setText(title2);
                ongoingLayout.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);

                this.isMixedList = true;
                long groupId = currentSession.getGroupId();

                if (alertEntities == null)
                {
                    alertEntities = new ArrayList<Alert>();
                }
                // The shared maps are keyed by the group id as a decimal string, so group 42 is
                // looked up as "42". When no map exists for the group the local list is simply
                // emptied.
                ConcurrentHashMap<String, Alert> tempAlertEntities = MainActivity.groupAlerts.get("" + groupId);
                if (tempAlertEntities != null)
                {
                    alertEntities.clear();

                    // The loop copies whatever entries the ConcurrentHashMap holds while it is
                    // walked; iterating its key set does not throw if another thread changes the
                    // map meanwhile.
                    Set<String> akeys = tempAlertEntities.keySet();
                    Iterator<String> keyIterator;
                    keyIterator = akeys.iterator();

                    while (keyIterator.hasNext())
                    {
                        String ids = keyIterator.next();
                        alertEntities.add(tempAlertEntities.get(ids));
                    }
                }
                else
                {
                    alertEntities.clear();
                }
                ConcurrentHashMap<String, LocationReport> tempLocation = MainActivity.groupPanics.get("" + groupId);
                if (panicEntities == null)
                {
                    panicEntities = new ArrayList<LocationReport>();
                }
                if (tempLocation != null)
                {
                    panicEntities.clear();
                    Set<String> alkeys = tempLocation.keySet();
                    for (String ids : alkeys)
                    {
                        panicEntities.add(tempLocation.get(ids));
                    }
                }
                else
                {
                    panicEntities.clear();
                }
                //sort alerts and panic
                sortAlerts(alertEntities, alertEntities.size());
                sortPanics(panicEntities, panicEntities.size());

                // panicItems is cleared before refilling so entries from an earlier load are not
                // listed twice.
                panicItems.clear();
                panicItems.addAll(panicEntities);

                // The selection listener only drives the send button: enabled and blue once an
                // alert or panic is picked, disabled and gray when the pick is cleared. Every
                // adapter built in this class gets the same behaviour.
                adapter = new OngoingAertAdapter(OngoingAlertActivity.this, panicItems, isMixedList, circleMode, needPrivateChat, new OngoingAertAdapter.SelectionListener()
                {
                    @Override
                    public void onAlertSelected(Alert alert)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void onSelectionCleared()
                    {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }

                    @Override
                    public void onPanicSelected(LocationReport panic)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }
                });
                listView.setAdapter(adapter);
            }
            else if (currentSession.getShareMode() == 1 || currentSession.getShareMode() == 2 || currentSession.getShareMode() == 3)
            {
                title2 = getString(R.string.OngoingAlertActivity_str6);
                String title3 = getString(R.string.OngoingAlertActivity_str4);
                titleView.setText(title2 + "&" + title3);
                ongoingLayout.setVisibility(View.VISIBLE);
                this.isMixedList = true;
                long groupId = currentSession.getGroupId();

                if (alertEntities == null)
                {
                    alertEntities = new ArrayList<Alert>();
                }
                ConcurrentHashMap<String, Alert> tempAlertEntities = MainActivity.groupAlerts.get("" + groupId);
                if (tempAlertEntities != null)
                {
                    alertEntities.clear();

                    Set<String> akeys = tempAlertEntities.keySet();
                    Iterator<String> keyIterator;
                    keyIterator = akeys.iterator();

                    while (keyIterator.hasNext())
                    {
                        String ids = keyIterator.next();
                        alertEntities.add(tempAlertEntities.get(ids));
                    }
                }
                else
                {
                    alertEntities.clear();
                }
                ConcurrentHashMap<String, LocationReport> tempLocation = MainActivity.groupPanics.get("" + groupId);
                if (panicEntities == null)
                {
                    panicEntities = new ArrayList<LocationReport>();
                }
                if (tempLocation != null)
                {
                    panicEntities.clear();
                    Set<String> alkeys = tempLocation.keySet();
                    for (String ids : alkeys)
                    {
                        panicEntities.add(tempLocation.get(ids));
                    }
                }
                else
                {
                    panicEntities.clear();
                }
                sortAlerts(alertEntities, alertEntities.size());
                sortPanics(panicEntities, panicEntities.size());

                // These adds do not clear the item lists first; on this path refreshList, which
                // onCreate calls next, clears and rebuilds all three.
                alertItems.addAll(alertEntities);
                panicItems.addAll(panicEntities);

                allItems.addAll(alertItems);
                allItems.addAll(panicItems);

                adapter = new OngoingAertAdapter(OngoingAlertActivity.this, allItems, isMixedList, circleMode, needPrivateChat, new OngoingAertAdapter.SelectionListener()
                {
                    @Override
                    public void onAlertSelected(Alert alert)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void onSelectionCleared()
                    {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }

                    @Override
                    public void onPanicSelected(LocationReport panic)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }
                });
                listView.setAdapter(adapter);
            }
            else
            {
                // Any other group lists alerts only: both the tab bar and the split line are
                // hidden, and allItems holds just the sorted alerts.
                this.isMixedList = false;
                splitView.setVisibility(View.GONE);
                ongoingLayout.setVisibility(View.GONE);

                long groupId = currentSession.getGroupId();

                if (alertEntities == null)
                {
                    alertEntities = new ArrayList<Alert>();
                }
                ConcurrentHashMap<String, Alert> tempAlertEntities = MainActivity.groupAlerts.get("" + groupId);
                if (tempAlertEntities != null)
                {
                    alertEntities.clear();

                    Set<String> akeys = tempAlertEntities.keySet();
                    Iterator<String> keyIterator;
                    keyIterator = akeys.iterator();

                    while (keyIterator.hasNext())
                    {
                        String ids = keyIterator.next();
                        alertEntities.add(tempAlertEntities.get(ids));
                    }
                }
                else
                {
                    alertEntities.clear();
                }
                sortAlerts(alertEntities, alertEntities.size());

                allItems.addAll(alertEntities);

                adapter = new OngoingAertAdapter(OngoingAlertActivity.this, allItems, isMixedList, circleMode, needPrivateChat, new OngoingAertAdapter.SelectionListener()
                {
                    @Override
                    public void onAlertSelected(Alert alert)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void onSelectionCleared()
                    {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }

                    @Override
                    public void onPanicSelected(LocationReport panic)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }
                });
                listView.setAdapter(adapter);
            }
        }
        else
        {
            alertEntities = new ArrayList<Alert>();
        }
        // Sets the send button's visibility from the lists just loaded, before any result or
        // reload message can arrive.
        updateSendButton();
        // Handles release results and list refresh requests.
        messageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {
                    // release result: item count followed by type/length/value records
                    byte[] data = msg.getData().getByteArray("data");
                    // With no data, or fewer than two bytes, seq stays 0 and no record is read, so
                    // resultExt stays 0 and the failure branch runs.
                    int seq = 0;
                    if (data != null && data.length >= 2)
                    {
                        byte[] seqBytes = new byte[2];
                        System.arraycopy(data, 0, seqBytes, 0, 2);
                        seq = ByteUtil.bytesToShort(seqBytes, 0);
                    }

                    int resultExt = 0;
                    // msgSeq identifies the request this result answers and is compared with
                    // lastSendSeq below.
                    int msgSeq = msg.getData().getInt("msgSeq");
                    long alertId = 0;
                    long groupId = 0;
                    if (seq > 0)
                    {
                        // Records begin right after the count. Each is one type byte, a two-byte
                        // length and that many value bytes, so the next record starts len + 3
                        // bytes further on: a first record at offset 2 with length 4 ends at 8 and
                        // the next begins at 9.
                        int offset = 2;
                        for (int i = 0; i < seq; i++)
                        {
                            // Parsing stops at the first record whose header or value would run
                            // past the end of the array; fields read before it are kept.
                            if (offset + 3 > data.length)
                            {
                                break;
                            }
                            byte[] ty = new byte[1];
                            System.arraycopy(data, offset, ty, 0, 1);
                            byte[] lengthBytes = new byte[2];
                            System.arraycopy(data, offset + 1, lengthBytes, 0, 2);
                            int len = ByteUtil.bytesToShort(lengthBytes, 0);
                            if (len < 0 || len > data.length - offset - 3)
                            {
                                break;
                            }
                            byte[] value = new byte[len];
                            System.arraycopy(data, offset + 3, value, 0, len);
                            Logger.log("devlog", "seq[0]=" + ty[0]);

                            offset = offset + len + 3;
                            // Type 1 carries the result code, 5 the group id used for the map
                            // lookups, 8 the id compared with the active item; 2 and 6 are only
                            // logged and any other type is skipped. A value shorter than the
                            // expected width leaves the default of 0.
                            switch (ty[0])
                            {
                                case 1:
                                    if (value.length >= 4)
                                    {
                                        resultExt = ByteUtil.bytesToInt(value, 0);
                                    }
                                    Logger.log("devlog", "result=" + resultExt);
                                    break;
                                case 5:
                                    if (value.length >= 8)
                                    {
                                        groupId = ByteUtil.bytesToLong(value, 0);
                                    }
                                    Logger.log("devlog", "groupId=" + groupId);
                                    break;
                                case 2:
                                    if (value.length >= 8)
                                    {
                                        long noticeId = ByteUtil.bytesToLong(value, 0);
                                        Logger.log("devlog", "noticeId=" + noticeId);
                                    }
                                    break;
                                case 8:
                                    if (value.length >= 8)
                                    {
                                        long temp = ByteUtil.bytesToLong(value, 0);
                                        alertId = temp;
                                    }
                                    Logger.log("devlog", "alertId=" + alertId);
                                    break;
                                case 6:
                                    if (value.length >= 1)
                                    {
                                        Logger.log("devlog", "noticeType=" + value[0]);
                                    }
                                    break;
                            }
                        }
                    }
                    Logger.log("devlog", "released result=" + resultExt);
                    // The loading dialog is closed whatever the result; an exception from
                    // dismissing it is ignored.
                    try
                    {
                        if (loadingDialog != null && loadingDialog.isShowing())
                        {
                            loadingDialog.dismiss();
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    // Only a result code of 1 counts as success; any other value, including 0 when
                    // no type-1 record was present, takes the failure branch.
                    if (resultExt == 1)
                    {
                        try
                        {
                            if (activeAlert != null)
                            {
                                Logger.log("devlog", "alertEntity.getAlertId()=" + activeAlert.getEndTime() + "alertId=" + alertId + "groupId=" + groupId);
                                // The active alert is recognised by its end time, which
                                // sendMessage sent as the alert's id, or by the sequence matching
                                // the last send. alertId is then set to that end time so the map
                                // keys below use it even when only the sequence matched.
                                if (activeAlert.getEndTime() == alertId || lastSendSeq == msgSeq)
                                {
                                    alertId = activeAlert.getEndTime();
                                    // groupId comes from the type-5 record; without one it stays 0
                                    // and the lookup uses the key "0".
                                    ConcurrentHashMap<String, Alert> tempAlertEntities = MainActivity.groupAlerts.get("" + groupId);
                                    if (tempAlertEntities != null)
                                    {
                                        try
                                        {
                                            Alert item = tempAlertEntities.get("" + alertId);
                                            // When the alert's remark holds JSON, alert_group_id
                                            // names one more group map and alert_scope lists
                                            // objects whose group_id fields name further maps; the
                                            // alert is removed from each that exists. A parse
                                            // error, or a missing entry leaving item null, is
                                            // swallowed and skips only this extra cleanup.
                                            if (item.getRemark() != null && !item.getRemark().equals(""))
                                            {
                                                JSONObject obj = new JSONObject(item.getRemark());
                                                long idscope = obj.getLong("alert_group_id");

                                                ConcurrentHashMap<String, Alert> scopeAlerts = MainActivity.groupAlerts.get("" + idscope);
                                                if (scopeAlerts != null)
                                                {
                                                    scopeAlerts.remove("" + alertId);
                                                }
                                                Logger.log("devlog", "scope ID=" + idscope);

                                                JSONArray alertScopeArray = obj.getJSONArray("alert_scope");
                                                for (int i = 0; i < alertScopeArray.length(); i++)
                                                {
                                                    JSONObject tempObj = alertScopeArray.getJSONObject(i);
                                                    long tempId = tempObj.getLong("group_id");
                                                    ConcurrentHashMap<String, Alert> memberAlerts = MainActivity.groupAlerts.get("" + tempId);
                                                    if (memberAlerts != null)
                                                    {
                                                        memberAlerts.remove("" + alertId);
                                                    }
                                                }
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                        }
                                        // Removal from this group's map, the refresh and the
                                        // button reset run whether or not the scope cleanup
                                        // succeeded; onBackPressed then closes the screen.
                                        tempAlertEntities.remove("" + alertId);
                                        refreshList();
                                        activeAlert = null;
                                        sendButton.setEnabled(false);
                                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                                        onBackPressed();
                                    }
                                    else
                                    {
                                        Logger.log("devlog", "tempAlertEntities==null=" + (tempAlertEntities == null));
                                        // With no map for the group the handler returns at once,
                                        // skipping the panic check below and super.handleMessage.
                                        return;
                                    }
                                }
                            }
                            if (activePanic != null)
                            {
                                // Panics are identified by update time here. sendMessage uses it
                                // as the message id; the map key removed below is the panic id,
                                // under which NoticeGroupPanicReceiver stores the panic.
                                if (activePanic.getUpdateTime() == alertId || lastSendSeq == msgSeq)
                                {
                                    ConcurrentHashMap<String, LocationReport> tempPanics = MainActivity.groupPanics.get("" + groupId);
                                    if (tempPanics != null)
                                    {
                                        tempPanics.remove("" + activePanic.getPanicId());
                                        refreshList();
                                        activePanic = null;
                                        sendButton.setEnabled(false);
                                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                                        onBackPressed();
                                    }
                                    else
                                    {
                                        Logger.log("devlog", "tempPanics==null=" + (tempPanics == null));
                                        return;
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                    {
                        // A failure dialog is shown only for an alert whose end time equals the
                        // returned id; failures for panics, or results without a matching id, only
                        // close the loading dialog. The dialog is built on Constants.mContext,
                        // which onCreate and onResume point at this activity.
                        if (activeAlert != null && activeAlert.getEndTime() == alertId)
                        {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            builder.setMessageRes(R.string.OngoingAlertActivity_str3);
                            builder.setTitleRes(R.string.dialog_title);
                            builder.setNegativeHidden(true);
                            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                            builder.buildAlertDialog().show();
                        }
                    }

                }
                else if (msg.what == 2)
                {// reload the lists of the current group
                    // Code 2 reloads the local lists for the current group and notifies the
                    // existing adapter without building a new one, so the list the adapter was
                    // given stays the same. Type 8 groups also get selectType 2 and the panic
                    // title again.
                    if (currentSession != null)
                    {
                        if (currentSession.getGroupType() == 8)
                        {
                            String title2 = "";
                            OngoingAlertActivity.selectType = 2;
                            title2 = getString(R.string.OngoingAlertActivity_str4);
                            titleView.setText(title2);

                            ongoingLayout.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);

                            isMixedList = true;
                            long groupId = currentSession.getGroupId();

                            if (alertEntities == null)
                            {
                                alertEntities = new ArrayList<Alert>();
                            }
                            ConcurrentHashMap<String, Alert> tempAlertEntities = MainActivity.groupAlerts.get("" + groupId);
                            if (tempAlertEntities != null)
                            {
                                alertEntities.clear();

                                Set<String> akeys = tempAlertEntities.keySet();
                                Iterator<String> keyIterator;
                                keyIterator = akeys.iterator();

                                while (keyIterator.hasNext())
                                {
                                    String ids = keyIterator.next();
                                    alertEntities.add(tempAlertEntities.get(ids));
                                }
                            }
                            else
                            {
                                alertEntities.clear();
                            }
                            ConcurrentHashMap<String, LocationReport> tempLocation = MainActivity.groupPanics.get("" + groupId);
                            if (panicEntities == null)
                            {
                                panicEntities = new ArrayList<LocationReport>();
                            }
                            if (tempLocation != null)
                            {
                                panicEntities.clear();
                                Set<String> alkeys = tempLocation.keySet();
                                for (String ids : alkeys)
                                {
                                    panicEntities.add(tempLocation.get(ids));
                                }
                            }
                            else
                            {
                                panicEntities.clear();
                            }
                            // Only panics are sorted on this path, as type 8 groups show only
                            // panicItems.
                            sortPanics(panicEntities, panicEntities.size());

                            panicItems.clear();
                            panicItems.addAll(panicEntities);
                            allItems.addAll(panicItems);

                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else if (currentSession.getShareMode() == 1 || currentSession.getShareMode() == 2 || currentSession.getShareMode() == 3)
                        {
                            long groupId = currentSession.getGroupId();

                            if (alertEntities == null)
                            {
                                alertEntities = new ArrayList<Alert>();
                            }
                            ConcurrentHashMap<String, Alert> tempAlertEntities = MainActivity.groupAlerts.get("" + groupId);
                            if (tempAlertEntities != null)
                            {
                                alertEntities.clear();

                                Set<String> akeys = tempAlertEntities.keySet();
                                Iterator<String> keyIterator;
                                keyIterator = akeys.iterator();

                                while (keyIterator.hasNext())
                                {
                                    String ids = keyIterator.next();
                                    alertEntities.add(tempAlertEntities.get(ids));
                                }
                            }
                            else
                            {
                                alertEntities.clear();
                            }
                            ConcurrentHashMap<String, LocationReport> tempLocation = MainActivity.groupPanics.get("" + groupId);
                            if (panicEntities == null)
                            {
                                panicEntities = new ArrayList<LocationReport>();
                            }
                            if (tempLocation != null)
                            {
                                panicEntities.clear();
                                Set<String> alkeys = tempLocation.keySet();
                                for (String ids : alkeys)
                                {
                                    panicEntities.add(tempLocation.get(ids));
                                }
                            }
                            else
                            {
                                panicEntities.clear();
                            }

                            // Both lists are sorted before the three item lists are cleared and
                            // refilled, with all alerts placed ahead of all panics in allItems.
                            sortAlerts(alertEntities, alertEntities.size());
                            sortPanics(panicEntities, panicEntities.size());
                            alertItems.clear();
                            panicItems.clear();
                            allItems.clear();
                            alertItems.addAll(alertEntities);
                            panicItems.addAll(panicEntities);
                            allItems.addAll(alertItems);
                            allItems.addAll(panicItems);

                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            // For alerts-only groups allItems is cleared and refilled from
                            // alertEntities, which here keeps the map's iteration order.
                            long groupId = currentSession.getGroupId();

                            if (alertEntities == null)
                            {
                                alertEntities = new ArrayList<Alert>();
                            }
                            ConcurrentHashMap<String, Alert> tempAlertEntities = MainActivity.groupAlerts.get("" + groupId);
                            if (tempAlertEntities != null)
                            {

                                alertEntities.clear();

                                Set<String> akeys = tempAlertEntities.keySet();
                                Iterator<String> keyIterator;
                                keyIterator = akeys.iterator();

                                while (keyIterator.hasNext())
                                {
                                    String ids = keyIterator.next();
                                    alertEntities.add(tempAlertEntities.get(ids));
                                }
                            }
                            else
                            {
                                alertEntities.clear();
                            }


                            allItems.clear();

                            allItems.addAll(alertEntities);
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Visibility of the send button is recomputed because the reload may have
                    // added or removed priority-1 alerts or panics.
                    updateSendButton();

                }
                else if (msg.what == 3)
                {
                    // Code 3 runs the full refreshList, which also restyles the tabs and creates
                    // an adapter if none exists.
                    refreshList();
                }
                else if (msg.what == 4)
                {//update activity UI
                    // Code 4 only redraws rows from the lists as they are.
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if (msg.what == 5)
                {
                    // Code 5 takes needPrivateChat from the bundle key isNeedPrivateChat, which
                    // reads as false when absent. The current adapter was given the old value by
                    // value and is only redrawn; adapters built later get the new one.
                    needPrivateChat = msg.getData().getBoolean("isNeedPrivateChat");
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if (msg.what == 6)
                {
                    // Code 6 closes the loading dialog without touching the lists.
                    try
                    {
                        if (loadingDialog != null && loadingDialog.isShowing())
                        {
                            loadingDialog.dismiss();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (msg.what == 7)
                {
                    // Code 7 redraws and recomputes the send button; an exception is printed and
                    // the handler carries on.
                    try
                    {
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                        updateSendButton();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Shows the loading dialog.
     */
    public void showLoading()
    {
        // A dialog already showing is dismissed before a new one replaces it, so this method never
        // stacks two loading dialogs. Back or a touch outside closes it; that only hides the
        // dialog, and the handler still processes the later result.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        loadingDialog = new ContentDialog(OngoingAlertActivity.this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    /**
     * Sort alerts by time.
     */
    public void sortAlerts(List<Alert> alerts, int N)
    {
        // Shell sort in place, newest end time first: the gap starts at N/2 and halves down to 1,
        // each pass doing an insertion sort over elements one gap apart. For end times [10, 30,
        // 20], N is 3 so the only gap is 1: 30 moves ahead of 10 giving [30, 10, 20], then 20
        // moves ahead of 10 giving [30, 20, 10]. N is expected to equal the list size; any
        // exception stops the sort silently, leaving the list partly ordered.
        try
        {
            for (int d = N / 2; d > 0; d = d / 2)
            {
                for (int i = 0; i < d; i++)
                {
                    for (int j = i + d; j < N; j = j + d)
                    {
                        // Elements that are not newer than their neighbour one gap back are left
                        // where they are, so a list already in order is never changed, and equal
                        // end times never swap.
                        if (alerts.get(j).getEndTime() > alerts.get(j - d).getEndTime())
                        {
                            Alert temp = alerts.get(j);

                            int k = j - d;
                            // Older entries are shifted one gap towards the end until an entry at
                            // least as new as temp is reached, and temp goes into the freed slot.
                            while (k >= 0 && ((alerts.get(k).getEndTime() - temp.getEndTime()) < 0))
                            {
                                alerts.set(k + d, alerts.get(k));
                                k = k - d;

                            }
                            alerts.set(k + d, temp);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sort panics by time.
     */
    public void sortPanics(List<LocationReport> panics, int N)
    {
        // Same gapped insertion sort as sortAlerts, keyed on getStartTime and newest first; with N
        // of 0 or 1 the first gap is 0 and the list is left untouched.
        try
        {
            for (int d = N / 2; d > 0; d = d / 2)
            {
                for (int i = 0; i < d; i++)
                {
                    for (int j = i + d; j < N; j = j + d)
                    {
                        if (panics.get(j).getStartTime() > panics.get(j - d).getStartTime())
                        {
                            LocationReport temp = panics.get(j);

                            int k = j - d;
                            while (k >= 0 && ((panics.get(k).getStartTime() - temp.getStartTime()) < 0))
                            {
                                panics.set(k + d, panics.get(k));
                                k = k - d;
                            }
                            panics.set(k + d, temp);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sort mixed alerts and panics by time; items of other types count as time 0.
     */
    public void sortItems(List<Serializable> items, int N)
    {
        // Orders a mixed list newest first with the same shell sort. Each element's time comes
        // from trying a LocationReport cast first (its start time), then an Alert cast (its end
        // time); any other element counts as 0, and since only strictly newer times move forward
        // such elements drift to the end.
        try
        {
            for (int d = N / 2; d > 0; d = d / 2)
            {
                for (int i = 0; i < d; i++)
                {
                    for (int j = i + d; j < N; j = j + d)
                    {
                        long timeJ = 0;
                        try
                        {
                            timeJ = ((LocationReport) items.get(j)).getStartTime();
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                timeJ = ((Alert) items.get(j)).getEndTime();
                            }
                            catch (Exception e2)
                            {
                                timeJ = 0;
                            }
                        }

                        long timeJd = 0;
                        try
                        {
                            timeJd = ((LocationReport) items.get(j - d)).getStartTime();
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                timeJd = ((Alert) items.get(j - d)).getEndTime();
                            }
                            catch (Exception e2)
                            {
                                timeJd = 0;
                            }
                        }

                        if (timeJ > timeJd)
                        {
                            Serializable temp = items.get(j);

                            int k = j - d;
                            while (k >= 0)
                            {
                                long timeK = 0;

                                try
                                {
                                    timeK = ((LocationReport) items.get(k)).getStartTime();
                                }
                                catch (Exception e)
                                {
                                    try
                                    {
                                        timeK = ((Alert) items.get(k)).getEndTime();
                                    }
                                    catch (Exception e2)
                                    {
                                        timeK = 0;
                                    }
                                }

                                long timeTemp = 0;

                                try
                                {
                                    timeTemp = ((LocationReport) temp).getStartTime();
                                }
                                catch (Exception e)
                                {
                                    try
                                    {
                                        timeTemp = ((Alert) temp).getEndTime();
                                    }
                                    catch (Exception e2)
                                    {
                                        timeTemp = 0;
                                    }
                                }

                                // The shift loop stops at the first element whose time is equal to
                                // or newer than temp, which keeps tied items in their order along
                                // a gap chain.
                                if ((timeK - timeTemp) < 0)
                                {

                                    items.set(k + d, items.get(k));
                                    k = k - d;
                                }
                                else
                                {
                                    break;
                                }
                            }
                            items.set(k + d, temp);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * The two wrappers release an alert or a panic through the common sendMessage, which tells
     * them apart by which argument is non-null.
     */
    private void sendAlert(Alert item)
    {
        sendMessage(null, item);
    }

    private void sendPanic(LocationReport item)
    {
        sendMessage(item, null);
    }

    /**
     * Builds a MessageEntity describing the release, sends the notice through
     * NoticeSender.sendNotice and records it as pending: the returned sequence becomes
     * lastSendSeq, starts a TaskHandler task and keys ChatActivity.sendingMessages, so the result
     * arriving at messageHandler can be matched. With both arguments null nothing happens, and any
     * exception ends the method without further steps.
     */
    private void sendMessage(LocationReport items, Alert item)
    {// send message
        if (items == null && item == null)
        {
            return;
        }
        try
        {
            customContent = null;
            int mMessageType = 0;
            // When a panic is given it decides the type, 17; otherwise the alert gives type 15.
            if (items != null)
            {
                mMessageType = 17;//types of panic
            }
            else
            {
                mMessageType = 15;
            }
            Logger.log("devlog", "mMessageType=" + mMessageType);
            // An alert release always uses level 4, zero flags and empty byte arrays for the extra
            // and attachment fields.
            if (mMessageType == 15)
            {
                sendDetail = null;
                sendFlag = 0;
                alertLevel = 4;
                sendType = 0;
                sendMode = 0;
                sendStatus = 0;
                attachmentBytes = new byte[0];
                extraBytes = new byte[0];

                if (item != null)
                {

                    alertName = item.getReason();
                    // The group name shown in the text is the invite code unless a replacement is
                    // set: with a non-zero share mode a non-blank avatar URL is used, with share
                    // mode 0 a non-blank announcement, each trimmed.
                    String groupName = currentSession.getInviteCode();
                    if (currentSession.getShareMode() != 0)
                    {
                        if (currentSession.getAvatarUrl() != null && !currentSession.getAvatarUrl().trim().equals(""))
                        {
                            groupName = currentSession.getAvatarUrl().trim();
                        }
                    }
                    else
                    {
                        if (currentSession.getAnnouncement() != null && !currentSession.getAnnouncement().trim().equals(""))
                        {
                            groupName = currentSession.getAnnouncement().trim();
                        }
                    }

                    // The template from Constants.mContext has [%1] replaced by that group name
                    // and [%2] by the alert's reason.
                    sendContent = Constants.mContext.getString(R.string.OngoingAlertActivity_str8);
                    sendContent = sendContent.replace("[%1]", groupName);
                    sendContent = sendContent.replace("[%2]", alertName);
                }
            }
            else if (mMessageType == 17)
            {//types of panic
                sendType = 0;
                sendFlag = 0;
                sendStatus = 0;
                // A panic whose duration equals Constants.shortNum gets level 2 and the str13
                // text; any other gets level 5 and the str11 text with [%1] replaced by the
                // panic's address, and that text is also kept as customContent for the entity.
                if (items.getDuration() == Constants.shortNum)
                {
                    alertLevel = 2;
                }
                else
                {
                    alertLevel = 5;
                }

                String groupName = currentSession.getInviteCode();

                if (items.getDuration() == Constants.shortNum)
                {//panic
                    sendContent = getString(R.string.OngoingAlertActivity_str13);
                }
                else
                {//released
                    sendContent = getString(R.string.OngoingAlertActivity_str11);
                    sendContent = sendContent.replace("[%1]", items.getAddress());
                    customContent = sendContent;
                }
                Logger.log("devlog", "releasedPanic=" + items.getUpdateTime());
            }
            // The entity mirrors the notice and is stored as the pending message and as the
            // group's latest message. Message and send times are in whole seconds since the epoch,
            // and message state 1 is set for every release.
            MessageEntity media_entry = new MessageEntity();
            media_entry.setGroupId(currentSession.getGroupId());
            media_entry.setMessageType((byte) mMessageType);
            // The entity's content is customContent when a panic release filled it, otherwise
            // sendContent.
            if(customContent != null){
                media_entry.setMessageContent(customContent);
            }else{
                media_entry.setMessageContent(sendContent);
            }
            media_entry.setSenderName(currentSession.getInviteCode());
            media_entry.setSenderShortNum(Constants.shortNum);

            media_entry.setMessageTime(System.currentTimeMillis() / 1000);
            media_entry.setSendTime(System.currentTimeMillis() / 1000);
            media_entry.setFileName(sendDetail);
            media_entry.setFileUrl(sendTag);
            media_entry.setFileSize(sendFlag);
            media_entry.setFileLastTime(sendStatus);
            media_entry.setMessageState(1);
            media_entry.setStateCode(alertLevel);
            media_entry.setAlertName(alertName);
            media_entry.setPriority(sendType);
            media_entry.setFileFlags(sendMode);
            // A panic release uses the panic's update time as the message id, the same value the
            // send path checks the shared panic map against.
            if (items != null)
            {
                media_entry.setMessageId(items.getUpdateTime());
            }
            // buffer holds Constants.shortNum narrowed to an int. recipient is a fixed 64-byte
            // field holding the invite code's bytes in the platform default charset, zero-filled
            // after them and cut at 64 bytes when longer, so a 70-byte name keeps only its first
            // 64 bytes.
            byte[] buffer = ByteUtil.int2byte((int) Constants.shortNum);
            byte[] recipient = new byte[64];
            String recipientName = currentSession.getInviteCode();

            boolean private_group = false;
            // Only an alert release in a group with a non-zero share mode and a non-blank avatar
            // URL counts as private, which makes the avatar URL go along as an extra sendNotice
            // argument.
            if (currentSession.getAvatarUrl() != null && !currentSession.getAvatarUrl().trim().equals(""))
            {
                if (currentSession.getShareMode() != 0)
                {
                    if (mMessageType == 15)
                    {
                        private_group = true;
                    }
                }
            }

            if (recipientName == null)
            {
                recipientName = "";
            }
            if (recipientName.getBytes().length <= 64)
            {
                System.arraycopy(recipientName.getBytes(), 0, recipient, 0, recipientName.getBytes().length);
            }
            else
            {
                System.arraycopy(recipientName.getBytes(), 0, recipient, 0, 64);
            }
            int seq = 0;
            // A panic release goes to one recipient, a UserInfo whose user id is the panic's
            // duration, which is also passed as an int argument; sendType and sendMode are set to
            // 1 for this call.
            if (mMessageType == 17)
            {
                sendType = 1;

                sendMode = 1;
                List<UserInfo> sRecipients = new ArrayList<UserInfo>();
                UserInfo entry = new UserInfo();
                entry.setUserId(items.getDuration());
                sRecipients.add(entry);

                seq = NoticeSender.sendNotice(currentSession.getGroupId(), (byte) mMessageType, sendContent, alertLevel, currentSession.getShareMode(), sendType, sendMode, sRecipients, null, 0, (int) items.getDuration(), recipient, buffer, null, null);
                targetList = sRecipients;
            }
            else
            {
                // An alert release passes no recipient list; the alert's end time is sent as its
                // id, the value the result handler later compares, with its tip message type as
                // text. The entity also records tip type, type as sync flag and end time as create
                // time.
                targetList = null;
                if (private_group)
                {
                    seq = NoticeSender.sendNotice(currentSession.getGroupId(), (byte) mMessageType, sendContent, alertLevel, currentSession.getShareMode(), sendType, sendMode, targetList, alertName, item.getEndTime(), 0, recipient, buffer, currentSession.getAvatarUrl(), "" + item.getTipMessageType());
                }
                else
                {
                    seq = NoticeSender.sendNotice(currentSession.getGroupId(), (byte) mMessageType, sendContent, alertLevel, currentSession.getShareMode(), sendType, sendMode, targetList, alertName, item.getEndTime(), 0, recipient, buffer, null, "" + item.getTipMessageType());
                }

                media_entry.setTipMessageType(item.getTipMessageType());
                media_entry.setSyncFlag(item.getType());
                media_entry.setCreateTime(item.getEndTime());
            }
            // The sequence returned by sendNotice links the request to its result: it is kept for
            // the handler's msgSeq test and is the key of the pending entry in sendingMessages.
            lastSendSeq = seq;

            TaskHandler.startTask(seq);
            Logger.log("JNIMsgProxy", "send req  before " + "");
            Logger.log("JNIMsgProxy", "sendingMessageList.put a seq:" + seq);
            ChatActivity.sendingMessages.put("" + seq, media_entry);
            Logger.log("JNIMsgProxy", "sendingMessageList.put b");
            long sendTime = System.currentTimeMillis();
            DebugLog.log("SendMsg", "sendTime=" + sendTime + "mMessageType=" + mMessageType + "seq=" + seq);
            // The entity also becomes the group's last message, and the group's settings entity is
            // replaced when none is stored or the stored one is older by send time; both are in
            // seconds, so one sent in the same second as the stored message leaves it in place.
            MainActivity.lastGroupMessages.put("" + media_entry.getGroupId(), media_entry);
            GroupEntity tempEntity = MainActivity.groupMap.get("" + media_entry.getGroupId());
            if (tempEntity != null)
            {
                boolean refresh_group = false;
                MessageEntity tempMessage = tempEntity.getSettings();

                if (tempMessage == null)
                {// update group info
                    refresh_group = true;
                }
                else
                {
                    if (tempMessage.getSendTime() < media_entry.getSendTime())
                    {// for tracking newest message
                        refresh_group = true;
                    }
                }
                if (refresh_group)
                {
                    tempEntity.setSettings(media_entry);
                }

            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sends a request for each listed alert whose priority is -1.
     */
    public void cancelPendingAlerts()
    {
        // Each request uses the current group id and the alert's end time as its id. An exception,
        // for example from a null entry, is printed and ends the loop for the remaining alerts.
        try
        {
            if (alertEntities != null && currentSession != null)
            {
                for (int i = 0; i < alertEntities.size(); i++)
                {
                    Alert entity = alertEntities.get(i);
                    if (entity.getPriority() == -1)
                    {
                        long groupId = currentSession.getGroupId();
                        NoticeSender.requestAlertExtendedData(groupId, entity.getEndTime());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Refresh tabs.
     */
    public void updateTabs()
    {
        // The old adapter's audio animation and media player are stopped first because a new
        // adapter replaces it. Each branch colours the chosen tab white on its highlighted
        // background and builds a fresh adapter on the matching list; a selectType outside 0 to 2
        // leaves tabs and adapter unchanged after the audio is stopped.
        if (adapter != null)
        {
            adapter.stopAlertAudioAnim();
            adapter.releaseMediaPlayer();
        }
        if (selectType == 0)
        {
            allTab.setTextColor(Color.WHITE);
            allTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
            alertTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            alertTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg2);
            panicTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            panicTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
            this.adapter = new OngoingAertAdapter(OngoingAlertActivity.this, allItems, isMixedList, circleMode, needPrivateChat, new OngoingAertAdapter.SelectionListener()
            {
                @Override
                public void onAlertSelected(Alert alert)
                {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void onSelectionCleared()
                {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.gray));
                }

                @Override
                public void onPanicSelected(LocationReport panic)
                {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                }
            });
            listView.setAdapter(adapter);
        }
        else if (selectType == 1)
        {
            OngoingAlertActivity.selectType = 1;
            allTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            allTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
            panicTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            panicTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
            alertTab.setTextColor(Color.WHITE);
            alertTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg2);
            this.adapter = new OngoingAertAdapter(OngoingAlertActivity.this, alertItems, isMixedList, circleMode, needPrivateChat, new OngoingAertAdapter.SelectionListener()
            {
                @Override
                public void onAlertSelected(Alert alert)
                {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void onSelectionCleared()
                {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.gray));
                }

                @Override
                public void onPanicSelected(LocationReport panic)
                {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                }
            });
            listView.setAdapter(adapter);
        }
        else if (selectType == 2)
        {
            allTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            allTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
            alertTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            alertTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg2);
            panicTab.setTextColor(Color.WHITE);
            panicTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
            this.adapter = new OngoingAertAdapter(OngoingAlertActivity.this, panicItems, isMixedList, circleMode, needPrivateChat, new OngoingAertAdapter.SelectionListener()
            {
                @Override
                public void onAlertSelected(Alert alert)
                {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void onSelectionCleared()
                {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.gray));
                }

                @Override
                public void onPanicSelected(LocationReport panic)
                {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                }
            });
            listView.setAdapter(adapter);
        }
    }

    /**
     * Get the latest list data for alert and panic, and refresh them.
     */
    public void refreshList()
    {
        // Rebuilds the local lists from the shared maps for the current group, restyles the tabs
        // for selectType, then either creates the adapter when none exists or notifies the
        // existing one. With currentSession null the lists keep their contents and only the tab
        // and adapter step runs.
        String title2 = "";
        if (currentSession != null)
        {
            Logger.log("devlog", "null");
            circleMode = false;
            if (currentSession.getGroupType() == 8)
            {
                OngoingAlertActivity.selectType = 2;
                title2 = getString(R.string.OngoingAlertActivity_str4);
                titleView.setText(title2);

                ongoingLayout.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);

                // A type 8 group also sets circleMode to true here; every call first resets it to
                // false, so other group kinds always see false.
                isMixedList = true;
                circleMode = true;
                long groupId = currentSession.getGroupId();

                if (alertEntities == null)
                {
                    alertEntities = new ArrayList<Alert>();
                }
                ConcurrentHashMap<String, Alert> tempAlertEntities = MainActivity.groupAlerts.get("" + groupId);
                if (tempAlertEntities != null)
                {
                    alertEntities.clear();

                    Set<String> akeys = tempAlertEntities.keySet();
                    Iterator<String> keyIterator;
                    keyIterator = akeys.iterator();

                    while (keyIterator.hasNext())
                    {
                        String ids = keyIterator.next();
                        alertEntities.add(tempAlertEntities.get(ids));
                    }
                }
                else
                {
                    alertEntities.clear();
                }
                ConcurrentHashMap<String, LocationReport> tempLocation = MainActivity.groupPanics.get("" + groupId);
                if (panicEntities == null)
                {
                    panicEntities = new ArrayList<LocationReport>();
                }
                if (tempLocation != null)
                {
                    panicEntities.clear();
                    Set<String> alkeys = tempLocation.keySet();
                    for (String ids : alkeys)
                    {
                        panicEntities.add(tempLocation.get(ids));
                    }
                }
                else
                {
                    panicEntities.clear();
                }
                sortPanics(panicEntities, panicEntities.size());

                panicItems.clear();
                panicItems.addAll(panicEntities);
            }
            else if (currentSession.getShareMode() == 1 || currentSession.getShareMode() == 2 || currentSession.getShareMode() == 3)
            {
                // All three item lists are cleared before refilling, so this path can run
                // repeatedly without duplicating entries; allItems again gets alerts ahead of
                // panics.
                isMixedList = true;
                alertItems.clear();
                panicItems.clear();
                allItems.clear();

                long groupId = currentSession.getGroupId();

                if (alertEntities == null)
                {
                    alertEntities = new ArrayList<Alert>();
                }
                ConcurrentHashMap<String, Alert> tempAlertEntities = MainActivity.groupAlerts.get("" + groupId);
                if (tempAlertEntities != null)
                {
                    alertEntities.clear();

                    Set<String> akeys = tempAlertEntities.keySet();
                    Iterator<String> keyIterator;
                    keyIterator = akeys.iterator();

                    while (keyIterator.hasNext())
                    {
                        String ids = keyIterator.next();
                        alertEntities.add(tempAlertEntities.get(ids));
                    }
                }
                else
                {
                    alertEntities.clear();
                }
                ConcurrentHashMap<String, LocationReport> tempLocation = MainActivity.groupPanics.get("" + groupId);
                if (panicEntities == null)
                {
                    panicEntities = new ArrayList<LocationReport>();
                }
                if (tempLocation != null)
                {
                    panicEntities.clear();
                    Set<String> alkeys = tempLocation.keySet();
                    for (String ids : alkeys)
                    {
                        panicEntities.add(tempLocation.get(ids));
                    }
                }
                else
                {
                    panicEntities.clear();
                }
                sortAlerts(alertEntities, alertEntities.size());
                sortPanics(panicEntities, panicEntities.size());

                alertItems.addAll(alertEntities);
                panicItems.addAll(panicEntities);

                allItems.addAll(alertItems);
                allItems.addAll(panicItems);
            }
            else
            {
                // Alerts-only groups refill allItems with the sorted alerts; alertItems and
                // panicItems are left as they were.
                isMixedList = false;
                allItems.clear();

                long groupId = currentSession.getGroupId();

                if (alertEntities == null)
                {
                    alertEntities = new ArrayList<Alert>();
                }
                ConcurrentHashMap<String, Alert> tempAlertEntities = MainActivity.groupAlerts.get("" + groupId);
                if (tempAlertEntities != null)
                {
                    alertEntities.clear();

                    Set<String> akeys = tempAlertEntities.keySet();
                    Iterator<String> keyIterator;
                    keyIterator = akeys.iterator();

                    while (keyIterator.hasNext())
                    {
                        String ids = keyIterator.next();
                        alertEntities.add(tempAlertEntities.get(ids));
                    }
                }
                else
                {
                    alertEntities.clear();
                }
                sortAlerts(alertEntities, alertEntities.size());

                allItems.addAll(alertEntities);
                Logger.log("devlog", "alertEntities.szie=" + alertEntities.size());
            }
        }
        Logger.log("devlog", "allSerializables.szie=" + allItems.size() + "selectType=" + selectType + "isCircle=" + circleMode);
        if (selectType == 0)
        {
            allTab.setTextColor(Color.WHITE);
            allTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
            alertTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            alertTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg2);
            panicTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            panicTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
            // An adapter is created here only when none exists; an existing one, whatever list it
            // was built on, is just notified, so switching which list is shown is left to
            // updateTabs.
            if (adapter == null)
            {
                this.adapter = new OngoingAertAdapter(OngoingAlertActivity.this, allItems, isMixedList, circleMode, needPrivateChat, new OngoingAertAdapter.SelectionListener()
                {
                    @Override
                    public void onAlertSelected(Alert alert)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void onSelectionCleared()
                    {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }

                    @Override
                    public void onPanicSelected(LocationReport panic)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }
                });
                listView.setAdapter(adapter);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        }
        else if (selectType == 1)
        {
            OngoingAlertActivity.selectType = 1;
            allTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            allTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
            panicTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            panicTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
            alertTab.setTextColor(Color.WHITE);
            alertTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg2);
            if (adapter == null)
            {
                this.adapter = new OngoingAertAdapter(OngoingAlertActivity.this, alertItems, isMixedList, circleMode, needPrivateChat, new OngoingAertAdapter.SelectionListener()
                {
                    @Override
                    public void onAlertSelected(Alert alert)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void onSelectionCleared()
                    {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }

                    @Override
                    public void onPanicSelected(LocationReport panic)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }
                });
                listView.setAdapter(adapter);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        }
        else if (selectType == 2)
        {
            allTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            allTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
            alertTab.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            alertTab.setBackgroundResource(R.drawable.ongoing_activity_top_bg2);
            panicTab.setTextColor(Color.WHITE);
            panicTab.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
            if (adapter == null)
            {
                this.adapter = new OngoingAertAdapter(OngoingAlertActivity.this, panicItems, isMixedList, circleMode, needPrivateChat, new OngoingAertAdapter.SelectionListener()
                {
                    @Override
                    public void onAlertSelected(Alert alert)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void onSelectionCleared()
                    {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }

                    @Override
                    public void onPanicSelected(LocationReport panic)
                    {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }
                });
                listView.setAdapter(adapter);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        }
        updateSendButton();
    }

    /**
     * Shows the send button when an alert with priority 1 is listed,
     * or when panics are listed in a mixed list.
     */
    public void updateSendButton()
    {
        // Only visibility is set here; whether the button is enabled follows the adapter's
        // selection callbacks and the tab handlers. An alerts-only group with one priority-1 alert
        // shows the button, while listed panics show it only in a mixed list.
        boolean isAlertFinished = false;
        for (int i = 0; alertEntities != null && i < alertEntities.size(); i++)
        {
            if (alertEntities.get(i).getPriority() == 1)
            {
                isAlertFinished = true;
                break;
            }
        }
        if (panicEntities != null && panicEntities.size() > 0)
        {//panic
            if (isMixedList)
            {
                isAlertFinished = true;
            }
        }
        if (isAlertFinished)
        {
            sendButton.setVisibility(View.VISIBLE);
        }
        else
        {
            sendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Back closes the screen, the three tabs switch lists, and send runs the release flow for
        // the picked alert or panic.
        switch (v.getId())
        {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_send:
                // The offline check comes first, so no release is attempted and only the network
                // error dialog appears while Constants.isOffline is set.
                if (Constants.isOffline)
                {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(OngoingAlertActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }

                DebugLog.log("OngoingAlertActivity", "release alert_panic1");
                // Before confirming, the pick must still be in the shared map for the current
                // group: an alert is matched by end time, a panic by update time. A missing map,
                // no match, or nothing picked ends the tap without a message. When currentSession
                // is null this check is skipped.
                if (currentSession != null)
                {
                    ConcurrentHashMap<String, Alert> tempAlerts = MainActivity.groupAlerts.get("" + currentSession.getGroupId());
                    DebugLog.log("OngoingAlertActivity", "release alert_panic2" + (selectedAlert != null) + (selectedPanic != null));
                    if (selectedAlert != null)
                    {
                        DebugLog.log("OngoingAlertActivity", "release alert_panic alertid=" + selectedAlert.getEndTime());
                        if (tempAlerts == null)
                        {
                            return;
                        }
                        Set<String> alkeys = tempAlerts.keySet();
                        boolean isNotExisted = true;
                        for (String ids : alkeys)
                        {
                            if (selectedAlert.getEndTime() == tempAlerts.get(ids).getEndTime())
                            {
                                isNotExisted = false;
                                break;
                            }
                        }
                        if (isNotExisted)
                        {//the alert is no longer listed
                            return;
                        }
                    }
                    else
                    {
                        if (selectedPanic == null)
                        {
                            return;
                        }
                        DebugLog.log("OngoingAlertActivity", "release alert_panic panicid=" + selectedPanic.getUpdateTime());
                        ConcurrentHashMap<String, LocationReport> tempPanics = MainActivity.groupPanics.get("" + currentSession.getGroupId());
                        if (tempPanics == null)
                        {
                            return;
                        }
                        Set<String> alkeys = tempPanics.keySet();
                        boolean isNotExisted = true;
                        for (String ids : alkeys)
                        {
                            if (selectedPanic.getUpdateTime() == tempPanics.get(ids).getUpdateTime())
                            {
                                isNotExisted = false;
                                break;
                            }
                        }
                        if (isNotExisted)
                        {//the panic is no longer listed
                            return;
                        }
                    }

                }
                DebugLog.log("OngoingAlertActivity", "release alert_panic operateReleaseAlert");
                // The confirmation shows the alert's reason in bold through Html.fromHtml, picks
                // one of two titles by whether the alert's type is 0, and offers a text field of
                // up to 500 characters whose contents become the release message.
                if (selectedAlert != null)
                {
                    final MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(OngoingAlertActivity.this);

                    String s = getString(R.string.ChatActivity_str39);

                    s = s.replace("[%1]", "<b>" + selectedAlert.getReason() + "</b>");
                    dialogBuilder.setMessageSpanned(Html.fromHtml(s));
                    if (selectedAlert.getType() == 0)
                    {
                        dialogBuilder.setTitleRes(R.string.ChatActivity_str76);
                    }
                    else
                    {
                        dialogBuilder.setTitleRes(R.string.ChatActivity_str90);
                    }

                    int maxLenght = 500;
                    String hint = getString(R.string.alert_release_hint_information);
                    dialogBuilder.setEditHint(hint, maxLenght);

                    dialogBuilder.setPositiveButtonRes(R.string.ChatActivity_str82, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The soft keyboard is closed only if the layout listener saw it open,
                            // since toggling a closed keyboard would open it.
                            if (!keyboardHidden)
                            {
                                keyboardHidden = true;
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            dialog.dismiss();
                            // The offline state is checked again because it can change while the
                            // dialog is open; a release is never sent while Constants.isOffline is
                            // set.
                            if (Constants.isOffline)
                            {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(OngoingAlertActivity.this);
                                builder.setMessageRes(R.string.network_error);
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeHidden(true);
                                builder.buildAlertDialog().show();
                                return;
                            }
                            if (selectedAlert != null)
                            {
                                // activeAlert is taken from selectedAlert.clone() and then gets
                                // the typed text; an error reading the input leaves the message
                                // unset but still sends.
                                activeAlert = (Alert) selectedAlert.clone();

                                try
                                {
                                    String s = dialogBuilder.getMessageInput();
                                    activeAlert.setMessage(s);
                                }
                                catch (Exception e)
                                {
                                }
                                // The loading dialog is shown before sending, so the result
                                // handler or code 6 can close it.
                                showLoading();
                                sendAlert(activeAlert);

                            }
                        }
                    });
                    dialogBuilder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (!keyboardHidden)
                            {
                                keyboardHidden = true;
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialog = dialogBuilder.buildAlertDialog();
                    // The dialog cannot be cancelled by back or an outside touch, so only its two
                    // buttons close it and reset the keyboard.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                else if (selectedPanic != null)
                {
                    // A panic release has a fixed confirmation text and no message field.
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(OngoingAlertActivity.this);
                    builder.setMessageRes(R.string.ChatActivity_str35);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            if (Constants.isOffline)
                            {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(OngoingAlertActivity.this);
                                builder.setMessageRes(R.string.network_error);
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeHidden(true);
                                builder.buildAlertDialog().show();
                                return;
                            }
                            if (selectedPanic != null)
                            {
                                showLoading();
                                // activePanic is the same object as selectedPanic, and the result
                                // handler matches it by update time or by the last send sequence.
                                activePanic = selectedPanic;
                                sendPanic(activePanic);
                            }
                        }
                    });
                    builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.buildAlertDialog().show();
                }
                break;
            case R.id.tv_all:
                // Tapping the tab already shown does nothing. Switching drops both picks and
                // disables send, so a pick from the previous list cannot be released from the new
                // one.
                if (selectType != 0)
                {
                    selectedAlert = null;
                    selectedPanic = null;
                    selectType = 0;
                    updateTabs();
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.gray));
                }
                break;
            case R.id.tv_alert:
                if (selectType != 1)
                {
                    selectedAlert = null;
                    selectedPanic = null;
                    selectType = 1;
                    updateTabs();
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.gray));
                }
                break;
            case R.id.tv_panic:
                if (selectType != 2)
                {
                    selectedAlert = null;
                    selectedPanic = null;
                    selectType = 2;
                    updateTabs();
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.gray));
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(Constants.isChromeBook)
        {
            // On a ChromeBook the screen is kept on while this window is visible.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        activeInstance = this;
        // Constants.mContext is pointed at this activity before any dialog or the result handler
        // uses it.
        Constants.mContext = this;
        setContentView(R.layout.activity_ongoing_alert);

        // The item lists must exist before initData, which writes into them; findViews then
        // precedes initData, refreshList rebuilds the lists and styles the tabs, and
        // cancelPendingAlerts finally sends a request for each listed alert with priority -1.
        this.panicEntities = new ArrayList<LocationReport>();
        this.allItems = new ArrayList<Serializable>();
        this.alertItems = new ArrayList<Serializable>();
        this.panicItems = new ArrayList<Serializable>();

        selectedAlert = null;
        selectedPanic = null;
        OngoingAlertActivity.selectType = 0;

        findViews();
        initData();
        setClickListeners();

        refreshList();
        cancelPendingAlerts();
    }

    @Override
    protected void onDestroy()
    {
        // messageHandler is static, so it is only cleared while this instance is still the
        // registered one; its pending messages are removed so none reach a closing screen.
        if (activeInstance == this && messageHandler != null)
        {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        activeInstance = null;
        super.onDestroy();

    }

    @Override
    protected void onPause()
    {
        // The layout listener is removed here because onResume installs a new one each time;
        // without this pairing listeners would pile up on the decor view.
        Constants.isStop = true;
        if (layoutListener != null)
        {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        Constants.mContext = this;
        Constants.isStop = false;
        final View decorView = getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // the keyboard counts as hidden while the visible frame covers more than 80% of the window
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // The ratio compares the visible frame with the full window: for a window 2000
                // pixels tall with a visible frame of 1200 it is 0.6, so the keyboard counts as
                // shown; at 1900 it is 0.95 and counts as hidden.
                double tempReal = (double)(r.bottom - r.top) / decorView.getHeight();
                if (tempReal > 0.8)
                {
                    if (!keyboardHidden)
                    {
                        keyboardHidden = true;
                    }
                }
                else
                {
                    if (keyboardHidden)
                    {
                        keyboardHidden = false;
                    }
                }
                Logger.log("devlog","isHidden="+keyboardHidden);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        super.onResume();

        // When the app is not active or not in a group the screen finishes; finish does not return
        // early, so the rest of onResume still runs.
        if (!Constants.isActive || !Constants.isInGroup)
        {
            finish();
        }

        // The background unread count is reset before code 5 is posted to NoticeSender.uiHandler,
        // and only when that handler exists.
        if (NoticeSender.uiHandler != null)
        {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.uiHandler.sendMessage(msg);
        }

        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }

        updateSendButton();
    }

    @Override
    protected void onStop()
    {
        // Audio is stopped only when Constants.mContext no longer refers to an
        // OngoingAlertActivity; this activity sets that context in onCreate and onResume.
        if (adapter != null && !(Constants.mContext instanceof OngoingAlertActivity))
        {
            adapter.stopAlertAudioAnim();
            adapter.releaseMediaPlayer();
        }
        super.onStop();
    }

}
