/*
 * Lets the user pick one or more groups to receive a fast alert, which arrives in the launching
 * intent, and then either confirms and sends it or hands off to a location screen. onCreate loads
 * the groups, builds a selectable list that starts with a placeholder entry, and wires up search
 * filtering and the Next button. Both list adapters share the static selectedGroups map, and every
 * selection change turns Next on or off. A direct send calls NoticeSender.sendFastAlert and stores
 * the sequence number it returns, so that messageHandler can match the reply, close the loading
 * dialog and return the alert and its reply JSON with result code 1. While offline, every send
 * path stops at either an emergency-dial prompt or a network-error dialog.
 */
package com.zallania.jalsatec.activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.SendAlertLocationActivity;
import com.zallania.jalsatec.adapter.FastAlertToGroupsAdapter;
import com.zallania.jalsatec.entity.FastAlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.dialog.AlertDialog2;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastAlertToGroupsActivity extends BaseActivity {
    TextView titleView;
    TextView sendView;
    ImageView backButton;
    ListView groupListView;
    ListView searchListView;
    EditText searchInput;
    TextView errorInfoView;

    /**
     * Static selection keyed by string and handed to both adapters. The selection listeners
     * replace it with the map an adapter reports. It is cleared in onCreate and onDestroy, so each
     * new screen starts with nothing selected.
     */
    public static Map<String, GroupEntity> selectedGroups = new HashMap<String, GroupEntity>();
    FastAlertToGroupsAdapter groupAdapter;
    FastAlertToGroupsAdapter searchAdapter;

    FastAlertEntity alertEntity;

    /**
     * Static and reassigned in initData each time the activity is created. It is built with the
     * no-argument Handler constructor on the main thread, so it handles messages on the main
     * looper, the same thread as the button clicks.
     */
    public static Handler messageHandler;
    /**
     * Whether this dialog is showing decides if a send reply is acted on. If the dialog was
     * dismissed, the reply is dropped.
     */
    ContentDialog loadingDialog;

    final int noSelection = 0;
    final int hasSelection = 1;

    /**
     * Starts true and is flipped by the global layout listener registered in onResume.
     */
    boolean keyboardHidden = true;
    boolean layoutListenerAdded = false;

    /**
     * Stays an empty list when no alert entity arrives. Otherwise it holds the entity's groups,
     * sorted by name, with the placeholder group inserted at index 0.
     */
    List<GroupEntity> groups = new ArrayList<GroupEntity>();
    /**
     * Sequence number of the most recent send. A reply carrying any other number is ignored. It
     * stays 0 until the first send.
     */
    int pendingMsgSeq = 0;

    @Override
    protected void onResume() {
        // Set before anything else, because the confirmation and loading dialogs are built on
        // Constants.mContext and must attach to this activity.
        Constants.mContext = this;
        Constants.isStop = false;
        final View decorView = getWindow().getDecorView();
        // The listener is registered once and only updates keyboardHidden and logs it.
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // Example: a visible frame of 1200 px in a 1920 px view gives 0.625, which is not
                // above 0.8, so the keyboard counts as shown.
                int h = r.bottom - r.top;
                int screenH = decorView.getHeight();

                // the soft keyboard is considered hidden while the visible frame covers more than 80% of the view
                if ((double) h / (double) screenH > 0.8d) {
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                    }
                } else {
                    if (keyboardHidden) {
                        keyboardHidden = false;
                    }
                }

                Log.i("lujingang", "isHidden=" + keyboardHidden);
            }
        });
        }
        super.onResume();
        // Runs after super.onResume, so the activity fully resumes and then closes itself when the
        // app is flagged inactive.
        if (!Constants.isActive) {
            finish();
        }

        // Clears the background unread counter and signals the main handler with what 5. This is
        // skipped when that handler has not been set.
        if (NoticeSender.mainHandler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.mainHandler.sendMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_alert_to_groups);

        // The map is static, so it can still hold a previous instance's picks. It is cleared
        // before initData builds the adapter that receives it. initViews must run first because
        // initData attaches the adapter to groupListView. initListeners runs last because it reads
        // groups and sendView.
        selectedGroups.clear();
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void onBackPressed() {
        // When a search is active, back clears the query instead of leaving. The text watcher then
        // restores the full list, and Next is shown again.
        if (!searchInput.getText().toString().equals("")) {
            searchInput.setText("");
            sendView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.FastAlertToGroupsActivity_str1);

        // Next starts gray and disabled. The selection listeners enable it and turn it blue only
        // while at least one group is selected.
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setText(R.string.Next);
        sendView.setVisibility(View.VISIBLE);
        sendView.setTextColor(getResources().getColor(R.color.gray));
        sendView.setEnabled(false);

        errorInfoView = (TextView) findViewById(R.id.tv_error_info);
        searchInput = (EditText) findViewById(R.id.et_search_content);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

        groupListView = (ListView) findViewById(R.id.lv_groups);
        searchListView = (ListView) findViewById(R.id.lv_search_groups);
    }

    public void initData() {
        // May be null. In that case groups keeps its empty list and the screen lists only the
        // placeholder entry.
        alertEntity = (FastAlertEntity) getIntent().getSerializableExtra("alertEntity");

        if (alertEntity != null) {
            groups = alertEntity.getGroups();
        }
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // A reply message carries its send's sequence number under msgSeq and the
                        // server payload under jsonData.
                        int cmdSeq = msg.getData().getInt("msgSeq");
                        String msgJson = msg.getData().getString("jsonData");
                        // The result is produced only when the reply matches the latest send and
                        // the loading dialog is still up. If the user cancelled the loading
                        // dialog, the reply is ignored and the screen stays open.
                        if (cmdSeq == pendingMsgSeq) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();

                                Intent i = new Intent();
                                Bundle b = new Bundle();
                                b.putSerializable("alertEntity", alertEntity);
                                b.putString("jsonData", msgJson);
                                i.putExtras(b);
                                setResult(1, i);
                                finish();
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Sorting happens before the placeholder is inserted, so the placeholder stays first
        // regardless of its name.
        Collections.sort(groups, SortUtils.groupNameSort);
        GroupEntity group = new GroupEntity();
        // Id -1 marks the placeholder. The search filter skips it, so it appears only in the
        // unfiltered list.
        group.setGroupId(-1);
        group.setGroupName(getString(R.string.emergency_str299));
        groups.add(0, group);

        // The main-list adapter gets an empty search text. Its selection listener keeps Next in
        // step with the selection size, and its select-all callback does nothing.
        groupAdapter = new FastAlertToGroupsAdapter(selectedGroups, FastAlertToGroupsActivity.this, groups, "", new FastAlertToGroupsAdapter.SelectedGroupsListener() {

            @Override
            public void onSelectedGroupsChanged(Map<String, GroupEntity> map) {
                selectedGroups = map;
                if (selectedGroups.size() == 0) {
                    sendView.setTextColor(getResources().getColor(R.color.gray));
                    sendView.setEnabled(false);
                } else {
                    sendView.setTextColor(getResources().getColor(R.color.blue_text_color));
                    sendView.setEnabled(true);
                }
            }
        }, new FastAlertToGroupsAdapter.SelectionStateListener() {

            @Override
            public void onSelectionChanged(boolean isAllSelect) {
            }
        });
        groupListView.setAdapter(groupAdapter);
    }

    /**
     * Backing list of the search adapter. It is cleared and refilled in place on every text
     * change, so notifyDataSetChanged shows the new content without replacing the adapter.
     */
    List<GroupEntity> filteredGroups = new ArrayList<GroupEntity>();

    public void initListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Matching is a case-insensitive substring test on trimmed names. Example: the
                    // query "Lab" lowercases to "lab", which is found at index 5 of "chem lab", so
                    // that group is kept.
                    filteredGroups.clear();
                    String str = s.toString().trim();
                    if (!str.trim().equals("")) {
                        for (int i = 0; i < groups.size(); i++) {
                            if (groups.get(i).getGroupName().toLowerCase().trim().indexOf(str.toLowerCase().trim()) >= 0) {
                                if (groups.get(i).getGroupId() != -1) {
                                    filteredGroups.add(groups.get(i));
                                }
                            }
                        }
                        // A non-empty query swaps in the search list and hides Next, so nothing
                        // can be sent mid-search. The error text appears only when nothing
                        // matched.
                        groupListView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                        if (searchAdapter != null) {
                            searchAdapter.notifyDataSetChanged();
                        }
                        sendView.setVisibility(View.INVISIBLE);
                        if (filteredGroups.size() > 0) {
                            errorInfoView.setVisibility(View.GONE);
                        } else {
                            errorInfoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty query restores the main list and Next, and refills
                        // filteredGroups with every group, placeholder included.
                        errorInfoView.setVisibility(View.GONE);
                        filteredGroups.addAll(groups);
                        groupListView.setVisibility(View.VISIBLE);
                        searchListView.setVisibility(View.GONE);
                        if (groupAdapter != null) {
                            groupAdapter.notifyDataSetChanged();
                        }
                        sendView.setVisibility(View.VISIBLE);
                    }

                    // The search adapter is created lazily on the first text change and shares the
                    // current selectedGroups. Later changes only update its search text and
                    // refresh it.
                    if (searchAdapter != null) {
                        searchAdapter.setSearchText(str);
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        searchAdapter = new FastAlertToGroupsAdapter(selectedGroups, FastAlertToGroupsActivity.this, filteredGroups, str, new FastAlertToGroupsAdapter.SelectedGroupsListener() {

                            @Override
                            public void onSelectedGroupsChanged(Map<String, GroupEntity> map) {
                                selectedGroups = map;
                                if (selectedGroups.size() == 0) {
                                    sendView.setTextColor(getResources().getColor(R.color.gray));
                                    sendView.setEnabled(false);
                                } else {
                                    sendView.setTextColor(getResources().getColor(R.color.blue_text_color));
                                    sendView.setEnabled(true);
                                }
                            }
                        }, new FastAlertToGroupsAdapter.SelectionStateListener() {

                            @Override
                            public void onSelectionChanged(boolean isAllSelect) {
                            }
                        });
                        searchListView.setAdapter(searchAdapter);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline: if the trimmed, lowercased alert name is a key in
                // MainActivity.emergencyCallAlerts, the dialog offers to dial; otherwise a network
                // error is shown. Either way nothing is sent.
                if (Constants.isOffline) {
                    if (MainActivity.emergencyCallAlerts.get(alertEntity.getAlertName().toLowerCase().trim()) != null) {
                        AlertDialog2.Builder builder = new AlertDialog2.Builder(FastAlertToGroupsActivity.this);
                        builder.setMessage(R.string.fast_alert_str13);
                        builder.setTitle(R.string.dialog_title);
                        builder.setMessageColor(getResources().getColor(R.color.red));
                        builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialEmergency();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        AlertDialog2.Builder builder = new AlertDialog2.Builder(FastAlertToGroupsActivity.this);
                        builder.setMessage(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);

                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    }
                    return;
                }

                // This local list shadows the groups field. Its order follows the selection map's
                // key iteration, so groups.get(0) below means whichever entry the map yields
                // first.
                List<GroupEntity> groups = new ArrayList<GroupEntity>();

                for (String key : selectedGroups.keySet()) {
                    groups.add(selectedGroups.get(key));
                }

                // One selected group: type 2 goes to the location screen with that group's
                // building coordinates, and any other type gets a confirmation dialog with an
                // input box.
                if (groups.size() == 1) {
                    if (groups.get(0).getGroupType() == 2) {
                        Intent intent = new Intent(FastAlertToGroupsActivity.this, SendAlertLocationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("fastAlertEntity", alertEntity);
                        intent.putExtras(bundle);
                        intent.putExtra("isSendFastAlert", true);
                        intent.putExtra("isSelectMultiGroups", true);
                        intent.putExtra("building_latitude", groups.get(0).getBuildingLatitude());
                        intent.putExtra("building_longitude", groups.get(0).getBuildingLongitude());
                        startActivityForResult(intent, 0);
                    } else {
                        String name = groups.get(0).getGroupName();
                        AlertDialog2.Builder dialog = new AlertDialog2.Builder(Constants.mContext);
                        // Concatenating with "" turns a null name into the text "null", so message
                        // is never null. <, > and newlines are escaped because the text is
                        // inserted into HTML. Example: "Fire <B>" becomes "Fire &lt;B&gt;".
                        String message = "" + alertEntity.getAlertName();
                        if (message != null && !message.equals("")) {
                            message = message.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                        }
                        if (name != null && !name.equals("")) {
                            name = name.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                        }
                        // Notify type 1 selects template str24, any other type str23. In both,
                        // [%1] is replaced by the bold alert name and [%2] by the bold group name.
                        if (groups.get(0).getNotifyType() == 1) {
                            dialog.setMessageText(Html.fromHtml(getString(R.string.SendAlertActivity_str24).replace("[%1]", "<b>" + message + "</b>").replace("[%2]", "<b>" + name + "</b>")));
                        } else {
                            dialog.setMessageText(Html.fromHtml(getString(R.string.SendAlertActivity_str23).replace("[%1]", "<b>" + message + "</b>").replace("[%2]", "<b>" + name + "</b>")));
                        }
                        dialog.setTitle(R.string.organization_alert_dialog_title);

                        // Type 1 sets the dialog's type-one flag. The response requirement comes
                        // from the single group's own setting.
                        if (groups.get(0).getGroupType() == 1) {
                            dialog.setHasTypeOneGroup(true);
                        }
                        dialog.setNeedResponse(groups.get(0).isNeedResponse());
                        dialog.setShowInput(true);
                        dialog.setShowAlertName(true, alertEntity.getAlertName());

                        dialog.setInputHint(getString(R.string.alert_send_hint_information), 200);
                        dialog.setPositiveButton(R.string.emergency_str361, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                try {
                                    // Offline is checked again, because the connection state can
                                    // change while the confirmation dialog is open.
                                    if (alertEntity == null) return;

                                    if (Constants.isOffline) {
                                        if (MainActivity.emergencyCallAlerts.get(alertEntity.getAlertName().toLowerCase().trim()) != null) {
                                            AlertDialog2.Builder builder = new AlertDialog2.Builder(FastAlertToGroupsActivity.this);
                                            builder.setMessage(R.string.fast_alert_str13);
                                            builder.setTitle(R.string.dialog_title);
                                            builder.setMessageColor(getResources().getColor(R.color.red));
                                            builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    dialEmergency();
                                                }
                                            });
                                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                        } else {
                                            AlertDialog2.Builder builder = new AlertDialog2.Builder(FastAlertToGroupsActivity.this);
                                            builder.setMessage(R.string.network_error);
                                            builder.setTitle(R.string.dialog_title);

                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setCancelable(true);
                                            builder.create().show();
                                        }
                                        return;
                                    }

                                    // attaches falls back to an empty string if reading the input
                                    // throws. The loading dialog is shown before the send so that
                                    // the reply check finds it showing. Because this click and
                                    // messageHandler both run on the main thread, a reply cannot
                                    // be handled before pendingMsgSeq is assigned.
                                    String attaches = "";
                                    try {
                                        attaches = dialog.getInputText();
                                    } catch (Exception e) {
                                    }
                                    showLoading();
                                    pendingMsgSeq = NoticeSender.sendFastAlert(groups, alertEntity.getAlertName(), attaches, 0, "", 0, 0, "", 0, "");
                                } catch (Exception e) {
                                }
                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog2 alertDialog = dialog.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                } else if (groups.size() > 1) {
                    // One pass sets both flags. Example: types {2, 1} give hasLocationGroup true
                    // and onlyLocationGroup false, which shows the SendAlertLocation_str4 dialog.
                    // Types {2, 2} open the location screen with the first group's coordinates.
                    boolean hasLocationGroup = false;
                    boolean onlyLocationGroup = true;
                    for (int i = 0; i < groups.size(); i++) {
                        if (groups.get(i).getGroupType() != 2) {
                            onlyLocationGroup = false;
                        } else if (groups.get(i).getGroupType() == 2) {
                            hasLocationGroup = true;
                        }
                    }

                    if (hasLocationGroup) {
                        if (onlyLocationGroup) {
                            Intent intent = new Intent(FastAlertToGroupsActivity.this, SendAlertLocationActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("fastAlertEntity", alertEntity);
                            intent.putExtras(bundle);
                            intent.putExtra("isSendFastAlert", true);
                            intent.putExtra("isSelectMultiGroups", true);
                            intent.putExtra("building_latitude", groups.get(0).getBuildingLatitude());
                            intent.putExtra("building_longitude", groups.get(0).getBuildingLongitude());
                            startActivityForResult(intent, 0);
                        } else {
                            AlertDialog2.Builder builder = new AlertDialog2.Builder(FastAlertToGroupsActivity.this);
                            builder.setMessage(R.string.SendAlertLocation_str4);
                            builder.setTitle(R.string.dialog_title);

                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                    } else {
                        // Becomes false as soon as any type 1 group is found, and that sets the
                        // dialog's type-one flag.
                        boolean noLocationGroup = true;
                        for (int i = 0; i < groups.size(); i++) {
                            if (groups.get(i).getGroupType() == 1) {
                                noLocationGroup = false;
                                break;
                            }
                        }

                        boolean messageNeedResponse = false;
                        boolean messageAllNeedResponse = true;

                        // The response flags are computed only when the alert name is a key in
                        // MainActivity.responseAlerts; otherwise they stay false and true.
                        // Example: need-response values true, false, true give messageNeedResponse
                        // true and messageAllNeedResponse false.
                        if (MainActivity.responseAlerts.get(alertEntity.getAlertName().trim().toLowerCase()) != null) {
                            for (int i = 0; i < groups.size(); i++) {
                                if (groups.get(i).isNeedResponse()) {
                                    messageNeedResponse = true;
                                } else {
                                    messageAllNeedResponse = false;
                                }
                            }
                        }

                        AlertDialog2.Builder dialog = new AlertDialog2.Builder(Constants.mContext);
                        String message = "" + alertEntity.getAlertName();
                        if (message != null && !message.equals("")) {
                            message = message.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                        }
                        // For several groups the template str17 takes only the bold alert name. No
                        // group name is filled in.
                        dialog.setMessageText(Html.fromHtml(getString(R.string.fast_alert_str17).replace("[%1]", "<b>" + message + "</b>")));
                        dialog.setTitle(R.string.organization_alert_dialog_title);
                        dialog.setShowInput(true);
                        dialog.setShowAlertName(true, alertEntity.getAlertName());

                        dialog.setNeedResponse(messageNeedResponse);
                        dialog.setAllNeedResponse(messageAllNeedResponse);
                        dialog.setMultipleGroups(true);
                        if (!noLocationGroup) {
                            dialog.setHasTypeOneGroup(true);
                        }
                        dialog.setInputHint(getString(R.string.alert_send_hint_information), 200);
                        dialog.setPositiveButton(R.string.emergency_str361, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                try {
                                    if (alertEntity == null) return;
                                    // The same offline re-check as in the single-group dialog,
                                    // because the state may have changed while this dialog was
                                    // open.
                                    if (Constants.isOffline) {
                                        if (MainActivity.emergencyCallAlerts.get(alertEntity.getAlertName().toLowerCase().trim()) != null) {
                                            AlertDialog2.Builder builder = new AlertDialog2.Builder(FastAlertToGroupsActivity.this);
                                            builder.setMessage(R.string.fast_alert_str13);
                                            builder.setTitle(R.string.dialog_title);
                                            builder.setMessageColor(getResources().getColor(R.color.red));
                                            builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    dialEmergency();
                                                }
                                            });
                                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                        } else {
                                            AlertDialog2.Builder builder = new AlertDialog2.Builder(FastAlertToGroupsActivity.this);
                                            builder.setMessage(R.string.network_error);
                                            builder.setTitle(R.string.dialog_title);

                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setCancelable(true);
                                            builder.create().show();
                                        }
                                        return;
                                    }
                                    String attaches = "";
                                    try {
                                        attaches = dialog.getInputText();
                                    } catch (Exception e) {
                                    }
                                    // Same ordering as the single-group send: the loading dialog
                                    // first, then the send, whose sequence number becomes the one
                                    // replies must match.
                                    showLoading();
                                    pendingMsgSeq = NoticeSender.sendFastAlert(groups, alertEntity.getAlertName(), attaches, 0, "", 0, 0, "", 0, "");
                                } catch (Exception e) {
                                }
                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog2 alertDialog = dialog.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the location screen is handled. Its alert and JSON are
        // repackaged and passed up as this screen's result code 1 before it finishes, matching the
        // direct-send result. Other codes leave the screen open.
        if (resultCode == 1) {
            FastAlertEntity alertEntity = (FastAlertEntity) data.getSerializableExtra("alertEntity");
            String jsonData = data.getStringExtra("jsonData");

            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("alertEntity", alertEntity);
            b.putString("jsonData", jsonData);
            intent.putExtras(b);
            setResult(1, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showLoading() {
        // Any earlier loading dialog is closed first, so only one is ever shown. The new one can
        // be cancelled by back or an outside touch, and that causes a later reply to be ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new ContentDialog(Constants.mContext, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    public void dialEmergency() {
        try {
            // The DIAL action only opens the dialer with the number filled in; the user still
            // places the call. Failures such as a missing dialer are caught and printed.
            Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + "911"));
            startActivity(phoneIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static map so this screen's selection does not carry into the next instance.
        selectedGroups.clear();
        super.onDestroy();
    }
}
