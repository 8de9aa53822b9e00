/*
 * Confirms and sends a single alert that arrives as the serializable "alertEntity" extra. The
 * screen shows the alert type, lets the user pick recipient groups, tracks or takes a picked
 * location shown on a Google Map, and sends once the slide control completes. There are two
 * picking modes: when alertEntity.isUrgent() the list comes from ChatActivity.currentGroup2's
 * subgroups, with optional tag filters, and when alertEntity.isDeleted() it comes from the alert
 * options' priority groups. Selections are edited in working maps and committed on save into
 * static maps that onSlideComplete reads. Replies reach the static uiHandler, which
 * initAlertTypeView sets and initMessageHandler or initFastAlertGroups then replaces, so which
 * handler answers depends on the mode chosen in onCreate.
 */
package com.zallania.jalsatec.activity.alert;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.jalsatec.slideview.SlideView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityConfirmSendAlertBinding;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;
import com.zallania.jalsatec.adapter.BroadcastAlertSendAdapter;
import com.zallania.jalsatec.adapter.BroadcastAlertSendGroupSearchAdapter;
import com.zallania.jalsatec.adapter.BroadcastSendAdapter;
import com.zallania.jalsatec.adapter.FastAlertToGroupsAdapter;
import com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener;
import com.zallania.jalsatec.dialog.CornerListDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.BgLocationNotificationService;
import com.zallania.jalsatec.utils.AnimationUtil;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.utils.SpannableUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ChatCallback;
import logging.Logger;

/**
 * Implements ChatCallback so that location code can call onLocationUpdate and onProviderStatus.
 * The activity adds itself to activeInstances only when a location is needed, and removes itself
 * on save when no group with joinLimit 2 or 3 is chosen, or in onDestroy. Public static fields
 * outlive any one instance, so onCreate resets them before the layout is built.
 */
public class ConfirmSendAlertActivity extends BaseAppCompatActivity implements ChatCallback {
    public static int sendStage = 0;
    /**
     * Sequence number returned by NoticeSender.sendFastAlert for the alert in flight. Both the
     * initAlertTypeView and initFastAlertGroups handlers act on a code 1 reply only when its
     * "msgSeq" equals this value. onCreate sets it back to 0, so a reply that was meant for an
     * earlier screen is not taken for a new send.
     */
    public static int alertMsgSeq = 0;
    /**
     * Created in onCreate. After save, it receives MSG_UPDATE when none of the committed fast
     * groups allows sending, and MyHandler then calls resetCheckState to put the channel back to
     * 0.
     */
    public static MyHandler activityHandler;
    public static final int MSG_UPDATE = 1;

    /**
     * Static handler for reply messages. Three init methods each assign a new Handler to it, and
     * the one assigned last wins, so the codes it understands depend on the mode: 1 to 6 after
     * initMessageHandler, 1 and 2 after initFastAlertGroups, and otherwise 1, 3 and 4 from
     * initAlertTypeView.
     */
    public static Handler uiHandler;
    /**
     * Holds instances that want location callbacks. onCreate adds this activity when
     * locationSupported, and the save handler adds it without duplicates when a group with
     * joinLimit 2 or 3 is selected. The save handler removes it when no such group is chosen, and
     * onDestroy always removes it.
     */
    public static List<ChatCallback> activeInstances = new ArrayList<>();
    /**
     * When false, onLocationUpdate and onProviderStatus return at once.
     */
    public static boolean locationEnabled = true;
    /**
     * Tracks the soft keyboard, and the global layout listener in onResume keeps it current.
     * toggleSoftInput flips the keyboard's state instead of just hiding it, so every caller checks
     * that this flag is false and sets it to true before toggling. Toggling while the keyboard is
     * already hidden would open it.
     */
    public static boolean keyboardHidden = true;
    /**
     * onResume runs on every return to the screen. This flag makes sure the keyboard layout
     * listener is added only once, not once for each resume.
     */
    boolean layoutListenerAdded = false;
    /**
     * Committed broadcast selection, keyed by the group id written as a string (groupId + "").
     * onChooseScopeGroups copies it into broadcastSelectedMap for editing. The save handler copies
     * the working map back and builds the recipients from it. onSlideComplete turns it into the
     * "alert_scope" JSON.
     */
    public static Map<String, GroupEntity> alertScopeGroups = new HashMap<>();
    /**
     * Committed fast-alert selection, keyed by the group id string. onCreate seeds it when the
     * options hold exactly one priority group. The save handler fills it from fastSelectedMap, and
     * onSlideStart refuses to start a send while it is empty.
     */
    public static Map<String, GroupEntity> fastAlertGroups = new HashMap<>();
    /**
     * Set to true by onSlideComplete once a send starts, and back to false by resetSendingState.
     * While it is true, the drill toggle and both group pickers only show a message and change
     * nothing.
     */
    public static boolean sending = false;
    View currentGroupContentView;
    TextView popGroupNameView;
    TextView popReceiveNameView;
    View selectAllView;
    ListView groupListView;
    EditText informationEdit;
    TextView cancelSearchView;
    BroadcastAlertSendAdapter broadcastAdapter;
    MyMessageDialog currentDialog;
    View filterView;
    LinearLayout filterLayout;
    View groupInfoView;
    TextView filterNameView;
    TextView selectedCountView;
    EditText locationDetailsEdit;
    TextView popTitleView;
    TextView popChooseTitleView;
    View drillView;
    EditText searchEdit;
    ImageView drillCheckIcon;
    ListView searchGroupListView;
    View filterSplitView;
    View editableSearchView;
    View clickableSearchView;
    ImageView e911Icon;
    TextView searchHintView;
    BroadcastAlertSendGroupSearchAdapter groupSearchAdapter;
    ImageView clearSearchIcon;
    View selectGroupContentView;
    FastAlertToGroupsAdapter fastGroupsAdapter;
    ImageView titleE911Icon;
    FastAlertToGroupsAdapter fastGroupsSearchAdapter;
    TextView e911InfoView;
    TextView titleE911InfoView;
    SlideView slideView;
    View slideParentView;
    GoogleMap googleMap;
    ActivityConfirmSendAlertBinding binding;
    SelectionCallback callbackListener;
    ScrollView scrollView;
    TextView selectedSaveView;
    ImageView closePopIcon;
    ImageView selectAllIcon;
    View popBgView;
    ImageView chooseBackBtn;
    View alertTypeView;
    View selectedView;
    View e911InfoLayout;
    View selectedPopBgView;
    View selectedPopView;
    View titleE911InfoLayout;
    TextView selectedTitleView;
    ImageView closeSelectedPopIcon;
    ListView selectedGroupsList;
    View selectedNoDataView;
    TextView commonTitleView;
    View searchNoDataView;
    TextView selectAllTextView;
    TextView alertTypeNameView;
    Alert alertEntity;
    ImageView backBtn;
    /**
     * Time in milliseconds of the last "no groups" toast in onSlideStart. A new toast appears only
     * when more than 2000 ms have passed since then. Two tries 1500 ms apart give a single toast.
     */
    long lastToastTime = 0;
    final int TYPE_BROADCAST = 0;
    final int TYPE_FAST = 1;
    boolean isSelectAllPage = false;
    /**
     * Set to true when the alert needs the device location. onCreate decides it from the mode and
     * locationType, and the fast-mode save handler updates it from the joinLimit of the chosen
     * groups. When it is true and address is not empty, onSlideComplete copies address into the
     * alert memo.
     */
    boolean locationSupported = false;
    /**
     * Rows shown by groupListView. In urgent mode it is cleared and refilled from currentGroup2's
     * subgroups, filtered by tag or by the current group's id. initFastAlertGroups instead points
     * it at the list returned by getOptions().getPriority().
     */
    List<GroupEntity> groupItems = new ArrayList<>();
    /**
     * Entry 0 is always the "all" label (send_alert_str27), followed by the sorted tag names. A
     * size above 1 means tags exist. That switches the urgent search bar into its tappable form
     * and shows the filter control. A size of exactly 1 shows the editable field straight away.
     */
    List<String> filterNames = new ArrayList<>();
    /**
     * Position in filterNames of the filter last chosen. handleBroadcastAlertJson shows
     * filterNames at this index only when it is in range, and closing or saving the picker resets
     * it to 0.
     */
    int filterIndex = 0;
    /**
     * Tag that groupItems is filtered by. An empty string means no filter, and it is also written
     * to the alert through setTag.
     */
    String selectedFilter = "";
    /**
     * Results of the current keyword search. It is cleared and refilled in place, not replaced,
     * and then notifyDataSetChanged is called on the search adapter that was built with this same
     * list.
     */
    List<GroupEntity> searchResults = new ArrayList<>();
    /**
     * Working copy of the broadcast selection while the picker is open, keyed by the group id
     * string. It becomes alertScopeGroups only when the user saves, so closing the picker without
     * saving leaves the committed selection as it was.
     */
    Map<String, GroupEntity> broadcastSelectedMap = new HashMap<>();
    /**
     * Working fast-alert selection. Both FastAlertToGroupsAdapter listeners may replace this field
     * with the map they hand back, so code should read the field each time rather than keep a
     * reference to it.
     */
    Map<String, GroupEntity> fastSelectedMap = new HashMap<>();
    /**
     * Becomes false once a location is picked in onActivityResult. From then on onLocationUpdate
     * ignores fixes, even if locationEnabled is later set to true again.
     */
    boolean allowLocationUpdate = true;

    /**
     * Builds a custom marker icon. It inflates alert_send_preview_marker with no parent, puts the
     * given image resource into its iv_marker_icon view, renders the layout to a bitmap with
     * viewToBitmap, and sets that bitmap as the marker's icon.
     */
    private void addMarkerWithIcon(MarkerOptions marker, int icon) {
        Context context = this;
        View customMarkerLayout = LayoutInflater.from(context).inflate(R.layout.alert_send_preview_marker, null);
        ImageView markerImageView = customMarkerLayout.findViewById(R.id.iv_marker_icon);
        markerImageView.setImageResource(icon);

        Bitmap b = viewToBitmap(this, customMarkerLayout);
        marker.icon(BitmapDescriptorFactory.fromBitmap(b));
    }

    final String SEND_ALERT_TAG = "SEND_ALERT";
    /**
     * Latest address text. It comes from onLocationUpdate or from the "send_address" extra of a
     * picked location, with null stored as "". onSlideComplete copies it into the memo only when
     * locationSupported is true and it is not empty.
     */
    public String address = "";
    /**
     * While true, onLocationUpdate also pushes the address into binding variable 1. The save
     * handler sets it back to true when location is re-enabled, and onActivityResult clears it and
     * blanks variable 1.
     */
    boolean firstLocation = true;


    /**
     * Returns the screen to its pre-send state after a failure or an offline attempt. It clears
     * sending, enables the slide again with its normal thumb text, shows the alert or drill idle
     * look that matches channel 0 or 1, and re-enables both text fields.
     */
    public void resetSendingState() {
        sending = false;
        slideView.setEnabled(true);
        slideView.setThumbText(getString(R.string.send_alert_str5));
        if (alertEntity.getChannel() == 0) {
            slideView.showAlertIdle();
        } else {
            slideView.showDrillIdle();
        }
        locationDetailsEdit.setEnabled(true);
        informationEdit.setEnabled(true);
    }

    /**
     * ACTION_DIAL only opens the dialer with 911 filled in; the user still has to place the call,
     * so no call permission is needed. An exception from startActivity, such as having no dialer
     * app, is printed and the screen stays open.
     */
    public void dialEmergency() {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "911"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres the map and, when a point is given, drops a marker on it. Callers pass
     * alertEntity.getAccuracy() first and getSpeed() second, and the two become the LatLng's first
     * and second arguments. It does nothing until initMap has stored googleMap. Each call clears
     * earlier markers, so at most one marker is shown.
     */
    public void moveCameraTo(double send_longtitude, double send_latitude) {
        Logger.log("tomreed", "animateLatLng");
        if (googleMap != null) {
            googleMap.clear();
            CameraUpdate update;
            CameraPosition cameraPosition;
            // Both values 0 means no point has been taken yet, so the camera falls back to stored
            // coordinates or to a fixed wide view.
            if (send_longtitude == 0 && send_latitude == 0) {
                // getLongitude() and getLatitude() go into LatLng in that order, and both must be
                // non-zero. In fast mode the save handler fills them from the first selected
                // group's getLatitude() and getLongitude() respectively.
                if (alertEntity.getLongitude() != 0 && alertEntity.getLatitude() != 0) {
                    LatLng latLng = new LatLng(alertEntity.getLongitude(), alertEntity.getLatitude());
                    cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17).bearing(1).tilt(0).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    // Neither a point nor stored coordinates exist, so the camera shows a fixed
                    // point at zoom 4 rather than its default view.
                    LatLng latLng = new LatLng(39.0, -100.0);
                    cameraPosition = new CameraPosition.Builder().target(latLng).zoom(4).bearing(1).tilt(0).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }

                // In fast mode, the camera then moves again to the first recipient, in name order,
                // whose latitude is not 0, at zoom 18. The later animation replaces the earlier
                // one. The sort works in place on the list returned by getRecipients().
                if (alertEntity.isDeleted()) {
                    List<GroupEntity> subgroups = alertEntity.getRecipients();
                    Collections.sort(subgroups, SortUtils.groupNameSort);
                    for (int j = 0; j < subgroups.size(); j++) {
                        if (subgroups.get(j).getLatitude() != 0) {
                            double Lat = subgroups.get(j).getLatitude();
                            double Lon = subgroups.get(j).getLongitude();
                            LatLng latLng = new LatLng(Lat, Lon);
                            cameraPosition = new CameraPosition.Builder().target(latLng).zoom(18).bearing(1).tilt(0).build();
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                            break;
                        }
                    }
                }

            } else {
                // A marker that cannot be dragged, with its anchor at (0.5, 1.0), so the bottom
                // centre of the icon (the pin tip) sits on the point. For example,
                // moveCameraTo(10.5, 20.25) places the pin at LatLng(10.5, 20.25) at zoom 18.
                MarkerOptions marker = new MarkerOptions();
                marker.draggable(false);

                LatLng center = new LatLng(send_longtitude, send_latitude);
                marker.position(center);

                addMarkerWithIcon(marker, R.mipmap.alert_location_selected_icon);
                marker.anchor(0.5f, 1.0f);
                googleMap.addMarker(marker);

                update = CameraUpdateFactory.newLatLngZoom(center, 18f);
                googleMap.animateCamera(update);
            }
        }
    }

    /**
     * Closes both group panels and the dimmed background, hides the keyboard, and resets the
     * search bar. Setting the search text to "" fires the active TextWatcher, which refills the
     * main list and the select-all state.
     */
    public void resetSearchUi() {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        filterIndex = 0;
        if (currentGroupContentView.getVisibility() == View.VISIBLE) {
            currentGroupContentView.setVisibility(View.GONE);
            currentGroupContentView.setAnimation(AnimationUtil.moveToViewBottom());
        }
        if (selectGroupContentView.getVisibility() == View.VISIBLE) {
            selectGroupContentView.setVisibility(View.GONE);
        }
        popBgView.setVisibility(View.GONE);
        if (!keyboardHidden) {
            keyboardHidden = true;
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Layout rule for urgent mode, repeated in several handlers. With tags (filterNames size
        // above 1) the search bar shows as a tappable view beside the filter and cancel controls.
        // Without tags the editable field shows directly and the filter and cancel controls are
        // hidden.
        if (alertEntity.isUrgent()) {
            if (filterNames.size() > 1) {
                filterView.setVisibility(View.VISIBLE);
                filterSplitView.setVisibility(View.VISIBLE);
                clickableSearchView.setVisibility(View.VISIBLE);
                editableSearchView.setVisibility(View.GONE);
                cancelSearchView.setVisibility(View.VISIBLE);

            } else {
                filterView.setVisibility(View.GONE);
                filterSplitView.setVisibility(View.GONE);
                clickableSearchView.setVisibility(View.GONE);
                editableSearchView.setVisibility(View.VISIBLE);
                cancelSearchView.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Renders a detached view into a bitmap of its natural size. A freshly inflated view still has
     * a measured size of 0, so measure gets 0 for both specs. As a MeasureSpec, 0 means
     * UNSPECIFIED, so the view measures to its content. The bitmap then takes the width and height
     * that layout produced.
     */
    public Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设置 view 的 layoutParams
        view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
        //完整的测量该 view
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        //在窗口上显示该 view 或为该 view 显示缓存都需要设置该 view 的尺寸和位置，invoke 该方法就能设置好
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        //初始化 view 的缓存
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //将 view 绘制到缓存中，也就是该 bitmap 中
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Logger.log("samhale", "bitmap=" + view.getMeasuredWidth() + "h=" + view.getMeasuredHeight());
        return bitmap;
    }

    /**
     * Handler that holds the activity only through a WeakReference, so that the static
     * activityHandler field does not by itself keep a finished activity in memory.
     */
    public class MyHandler extends Handler {

        private WeakReference<ConfirmSendAlertActivity> activityRef;


        public MyHandler(ConfirmSendAlertActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                switch (msg.what) {
                    case MSG_UPDATE:
                        // Reacts only while the activity still exists and is not finishing. Any
                        // exception inside the switch is printed, and the message is still passed
                        // to super.
                        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                            activityRef.get().resetCheckState();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Part of ChatCallback. It is ignored while locationEnabled is false. Whatever the value of
     * modifyT, it sets binding variable 46 to the current time on the UI thread, if the binding
     * exists.
     */
    @Override
    public void onProviderStatus(int modifyT) {
        if (!locationEnabled)
            return;
        if (modifyT == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (binding != null)
                        binding.setVariable(46, System.currentTimeMillis());
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (binding != null)
                        binding.setVariable(46, System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * Applies a broadcast-alert group list, from the SharedPreferences cache (save false) or from
     * a uiHandler code 6 message (save true). The JSON's "group_list" becomes currentGroup2's
     * subgroups and the rows of groupItems, and "all_filters" becomes filterNames. With save true
     * the raw JSON is also cached under a key that onCreate reads back.
     */
    public void handleBroadcastAlertJson(String json, boolean save) {
        if (json == null || json.equals("")) {
            return;
        }
        // A missing required key (group_id, group_list, or group_name, group_id or is_group_e911
        // inside an entry) or another runtime error throws. The empty catch swallows it, so the
        // steps after the failing one are skipped and earlier changes stay.
        try {
            JSONObject jsonObject = new JSONObject(json);
            long groupId = jsonObject.getLong("group_id");
            String str = "";
            if (jsonObject.has("alert_type")) {
                str = jsonObject.getString("alert_type");
            }

            Logger.log("samhale", "Broadcast Alert=" + json);

            JSONArray jarr_group = jsonObject.getJSONArray("group_list");

            List<GroupEntity> groupEntities = new ArrayList<>();
            // When a current group exists with a different id than the JSON's group_id, the JSON
            // is dropped if its non-empty alert_type equals the alert reason. If the type differs,
            // processing continues, but the subgroup update further down still needs the ids to
            // match.
            if ((ChatActivity.currentGroup2 != null) && (ChatActivity.currentGroup2.getGroupId() != groupId)) {
                if ((!str.equals("")) && (str.equals(alertEntity.getReason())))
                    return;
            }

            // Every entry except the one whose id equals the top-level group_id becomes a
            // GroupEntity. alert_receive_type (0 when absent) is stored with setQuota,
            // is_group_e911 == 1 turns on setEncrypted, and a non-empty group_filter_tags array
            // becomes its tags.
            for (int k = 0; k < jarr_group.length(); k++) {
                JSONObject group = jarr_group.getJSONObject(k);
                String group_name = group.getString("group_name");
                long group_id = group.getLong("group_id");
                int is_group_e911 = group.getInt("is_group_e911");
                int alert_receive_type = 0;
                if (group.has("alert_receive_type")) {
                    alert_receive_type = group.getInt("alert_receive_type");
                }

                if (group_id != groupId) {
                    GroupEntity g = new GroupEntity();
                    g.setGroupId(group_id);
                    g.setQuota(alert_receive_type);

                    if (is_group_e911 == 1) {
                        g.setEncrypted(true);
                    }

                    g.setNoticeGroupName(group_name);

                    if (group.has("group_filter_tags")) {
                        JSONArray tagJArr = group.getJSONArray("group_filter_tags");
                        if (tagJArr.length() > 0) {
                            List<String> tags = new ArrayList<>();
                            for (int j = 0; j < tagJArr.length(); j++) {
                                tags.add(tagJArr.getString(j));
                            }
                            g.setTags(tags);
                        }
                    }
                    groupEntities.add(g);
                }
            }

            // Rebuilds filterNames only when there is a current group and a non-empty
            // "all_filters" array. The tags are sorted in place, the "all" label goes first, and
            // the sorted list is stored with setBlacklist, which initSearchViews reads on the next
            // start. For example, ["b","a"] gives filterNames [all, a, b], size 3, so the filter
            // is shown.
            if (jsonObject.has("all_filters")) {
                if (ChatActivity.currentGroup2 != null) {
                    JSONArray filtersJArr = jsonObject.getJSONArray("all_filters");
                    if (filtersJArr.length() > 0) {
                        List<String> filters = new ArrayList<>();
                        for (int i = 0; i < filtersJArr.length(); i++) {
                            filters.add(filtersJArr.getString(i));
                        }
                        filterNames.clear();
                        filterNames.add(getString(R.string.send_alert_str27));
                        Collections.sort(filters, SortUtils.stringNameSort);
                        filterNames.addAll(filters);
                        if (filterNames.size() > 1) {
                            filterView.setVisibility(View.VISIBLE);
                            if (filterIndex >= 0 && filterIndex <= (filterNames.size() - 1)) {
                                filterNameView.setText(filterNames.get(filterIndex));
                            }
                            cancelSearchView.setVisibility(View.VISIBLE);
                        } else {
                            filterView.setVisibility(View.GONE);
                            cancelSearchView.setVisibility(View.GONE);
                        }
                        ChatActivity.currentGroup2.setBlacklist(filters);
                    }
                }
            }

            Collections.sort(groupEntities, SortUtils.broadcastAlertGroupSort);

            // Subgroups and the visible rows are replaced only when the JSON belongs to the
            // current group. With a filter chosen, groupItems keeps only the subgroups whose tags
            // contain it. With no filter it takes all subgroups, including one that may have the
            // current group's own id.
            if ((ChatActivity.currentGroup2 != null) && (ChatActivity.currentGroup2.getGroupId() == groupId)) {
                ChatActivity.currentGroup2.setSubGroups(groupEntities);
                if (broadcastAdapter != null) {
                    if (selectedFilter != null && (!selectedFilter.equals(""))) {
                        groupItems.clear();
                        List<GroupEntity> subgrousps = ChatActivity.currentGroup2.getSubGroups();
                        for (int i = 0; i < subgrousps.size(); i++) {
                            if (subgrousps.get(i).getTags().contains(selectedFilter)) {
                                groupItems.add(subgrousps.get(i));
                            }
                        }
                        broadcastAdapter.notifyDataSetChanged();
                    } else {
                        groupItems.clear();
                        groupItems.addAll(ChatActivity.currentGroup2.getSubGroups());
                        broadcastAdapter.notifyDataSetChanged();
                    }
                }
            }
            // The cache key is groupId + "_" + Constants.account + "_" + alert_type. onCreate
            // builds the same key from the alert reason, so a cached entry is found only when
            // alert_type equals the reason. commit() writes synchronously.
            if (save) {
                SharedPreferences shared = getSharedPreferences("broadcastAlert", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putString(groupId + "_" + Constants.account + "_" + str, json);
                editor.commit();
            }

            if (alertEntity.isUrgent()) {
                if (filterNames.size() > 1) {
                    filterView.setVisibility(View.VISIBLE);
                    filterSplitView.setVisibility(View.VISIBLE);
                    clickableSearchView.setVisibility(View.VISIBLE);
                    editableSearchView.setVisibility(View.GONE);
                    cancelSearchView.setVisibility(View.VISIBLE);

                } else {
                    filterView.setVisibility(View.GONE);
                    filterSplitView.setVisibility(View.GONE);
                    clickableSearchView.setVisibility(View.GONE);
                    editableSearchView.setVisibility(View.VISIBLE);
                    cancelSearchView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wires the urgent-mode search bar and filter dialog. It must run after initSearchViews and
     * initMessageHandler, because it uses their views and broadcastAdapter.
     */
    public void setupListeners() {
        // Tapping the tappable search bar swaps in the editable field, gives it focus and opens
        // the keyboard. The filter control and its divider are hidden while the user types.
        clickableSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editableSearchView.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                clickableSearchView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                filterSplitView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 0);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEdit.getText().toString().equals("")) {
                    clearSearchIcon.setVisibility(View.GONE);
                } else {
                    clearSearchIcon.setVisibility(View.VISIBLE);
                }
                try {
                    searchResults.clear();
                    String keyword = s.toString().trim();
                    // With an empty keyword, the results come from all of currentGroup2's
                    // subgroups, ignoring any tag filter. Ids of -1 and the current group's own id
                    // are left out. The main list and select-all row return, and the select-all
                    // icon and counts are recomputed.
                    if (keyword.trim().equals("")) {
                        List<GroupEntity> groupEntities = ChatActivity.currentGroup2.getSubGroups();

                        for (int i = 0; i < groupEntities.size(); i++) {
                            if (groupEntities.get(i).getGroupId() != -1) {
                                if (groupEntities.get(i).getGroupId() != ChatActivity.currentGroup2.getGroupId()) {
                                    searchResults.add(groupEntities.get(i));
                                }
                            }
                        }
                        groupListView.setVisibility(View.VISIBLE);
                        selectAllView.setVisibility(View.VISIBLE);
                        refreshSelectionState();
                        searchGroupListView.setVisibility(View.GONE);
                        if (broadcastAdapter != null) {
                            groupListView.setAdapter(broadcastAdapter);
                        }
                    } else {
                        // A non-empty keyword matches group names in groupItems (the filtered
                        // rows) by case-insensitive substring. For example, keyword "Nor" matches
                        // "North Wing", since "north wing".indexOf("nor") is 0. Ids of -1 and the
                        // current group's id are left out.
                        for (int i = 0; i < groupItems.size(); i++) {
                            String name = groupItems.get(i).getNoticeGroupName();
                            if (name.toLowerCase().trim().indexOf(keyword.toLowerCase().trim()) >= 0) {
                                if (groupItems.get(i).getGroupId() != -1) {
                                    if (groupItems.get(i).getGroupId() != ChatActivity.currentGroup2.getGroupId()) {
                                        searchResults.add(groupItems.get(i));
                                    }
                                }
                            }
                        }
                        groupListView.setVisibility(View.GONE);
                        selectAllView.setVisibility(View.GONE);
                        if (searchResults.size() == 0) {
                            searchNoDataView.setVisibility(View.VISIBLE);
                            searchGroupListView.setVisibility(View.GONE);
                        } else {
                            searchNoDataView.setVisibility(View.GONE);
                            searchGroupListView.setVisibility(View.VISIBLE);
                        }
                        if (groupSearchAdapter != null) {
                            searchGroupListView.setAdapter(groupSearchAdapter);
                        }
                    }
                    // The search adapter is built lazily on the first keystroke with
                    // searchResults, the working map and the keyword. Later keystrokes only update
                    // its keyword and notify it. Its listener keeps the select-all icon and both
                    // count labels in step with broadcastSelectedMap.
                    if (groupSearchAdapter != null) {
                        groupSearchAdapter.setKeyword(keyword);
                        groupSearchAdapter.notifyDataSetChanged();
                    } else {
                        groupSearchAdapter = new BroadcastAlertSendGroupSearchAdapter(ConfirmSendAlertActivity.this, searchResults, broadcastSelectedMap, keyword, new BroadcastAlertSendGroupSearchAdapter.OnSelectionChangeListener() {
                            @Override
                            public void onSelectionChanged(boolean allSelected) {
                                if (allSelected) {
                                    if (alertEntity.getChannel() == 0) {
                                        selectAllIcon.setImageResource(R.mipmap.red_check_icon);
                                    } else if (alertEntity.getChannel() == 1) {
                                        selectAllIcon.setImageResource(R.mipmap.blue_check_icon);
                                    }
                                } else {
                                    selectAllIcon.setImageResource(R.mipmap.radio_btn_no_check);
                                }
                                if (broadcastSelectedMap.size() > 0) {
                                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (" + broadcastSelectedMap.size() + ")");
                                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (" + broadcastSelectedMap.size() + ")");
                                } else {
                                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (0)");
                                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (0)");
                                }

                            }
                        });
                        groupSearchAdapter.setCheckStyle(alertEntity.getChannel());
                        searchGroupListView.setAdapter(groupSearchAdapter);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Opens a CornerListDialog that lists filterNames with selectedFilter marked. Both buttons
        // only dismiss it, and a choice is applied through onItemSelected.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CornerListDialog.Builder builder = new CornerListDialog.Builder(ConfirmSendAlertActivity.this);
                builder.setTitle(R.string.BroadcastAlertSendActivity_str5);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create(filterNames, selectedFilter, alertEntity.getChannel(), new CornerListDialog.ItemClickListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Position 0 is the "all" entry and clears the filter. Any higher position
                        // picks that tag. The chosen tag is written to the alert with setTag and
                        // pushed to binding variable 2.
                        filterIndex = position;
                        if (position >= 1) {
                            selectedFilter = filterNames.get(position);
                            filterNameView.setText(selectedFilter);
                        } else {
                            selectedFilter = "";
                            filterNameView.setText(getString(R.string.send_alert_str27));
                        }
                        alertEntity.setTag(selectedFilter);
                        binding.setVariable(2, alertEntity);

                        if (selectedFilter != null && (!selectedFilter.equals(""))) {
                            selectAllTextView.setText(R.string.ExtMembersActivity_str18);
                            searchEdit.setHint(R.string.send_alert_str26);
                            searchHintView.setHint(R.string.send_alert_str26);

                            // Rows become the subgroups carrying the tag, leaving out the current
                            // group's own id.
                            groupItems.clear();

                            List<GroupEntity> subgrousps = ChatActivity.currentGroup2.getSubGroups();
                            for (int i = 0; i < subgrousps.size(); i++) {
                                if (subgrousps.get(i).getTags().contains(selectedFilter) && subgrousps.get(i).getGroupId() != ChatActivity.currentGroup2.getGroupId()) {
                                    groupItems.add(subgrousps.get(i));
                                }
                            }

                            // When any row with a positive id is not yet selected, the adapter's
                            // refresh(false) is called once, and the loop then stops at the first
                            // such row.
                            for (int i = 0; i < groupItems.size(); i++) {
                                if (groupItems.get(i).getGroupId() > 0) {
                                    if (broadcastSelectedMap.get(groupItems.get(i).getGroupId() + "") == null) {
                                        if (broadcastAdapter != null) {
                                            broadcastAdapter.refresh(false);
                                        }
                                        break;
                                    }

                                }
                            }
                            // The adapter gets the filter as its keyword and is set on the list
                            // again, so the list rebinds to the rebuilt groupItems.
                            if (broadcastAdapter != null) {
                                broadcastAdapter.setKeyword(selectedFilter);
                                groupListView.setAdapter(broadcastAdapter);
                            }

                        } else {
                            selectAllTextView.setText(R.string.emergency_str299);
                            searchEdit.setHint(R.string.send_alert_str26);
                            searchHintView.setHint(R.string.send_alert_str26);

                            // No filter: rows become all subgroups except the one with the current
                            // group's id.
                            groupItems.clear();

                            List<GroupEntity> subgrousps = ChatActivity.currentGroup2.getSubGroups();
                            for (int i = 0; i < subgrousps.size(); i++) {
                                if (subgrousps.get(i).getGroupId() != ChatActivity.currentGroup2.getGroupId()) {
                                    groupItems.add(subgrousps.get(i));
                                }
                            }

                            for (int i = 0; i < groupItems.size(); i++) {
                                if (groupItems.get(i).getGroupId() > 0) {
                                    if (broadcastSelectedMap.get(groupItems.get(i).getGroupId() + "") == null) {
                                        if (broadcastAdapter != null) {
                                            broadcastAdapter.refresh(false);
                                        }
                                        break;
                                    }

                                }
                            }
                            if (broadcastAdapter != null) {
                                broadcastAdapter.setKeyword(selectedFilter);
                                groupListView.setAdapter(broadcastAdapter);
                            }

                        }


                        // Recomputes the select-all icon for the new rows. Ids of -1 and the
                        // contact's group id (0 when there is no contact) are skipped. One
                        // unselected row shows the empty radio. Otherwise the icon is red for
                        // channel 0 or blue for channel 1. With rows 5, 7, 9, contact 7 and
                        // selection {5, 9}, every row counts as selected, so the icon is checked.
                        boolean shouldBeSelectAll = true;
                        long alertScopeGroupId = 0;
                        if (alertEntity.getContact() != null) {
                            alertScopeGroupId = alertEntity.getContact().getGroupId();
                        }
                        for (int j = 0; j < groupItems.size(); j++) {
                            if (groupItems.get(j).getGroupId() != -1 && groupItems.get(j).getGroupId() != alertScopeGroupId) {
                                if (broadcastSelectedMap.get(groupItems.get(j).getGroupId() + "") == null) {
                                    selectAllIcon.setImageResource(R.mipmap.radio_btn_no_check);
                                    shouldBeSelectAll = false;
                                    break;
                                }
                            }
                        }
                        if (shouldBeSelectAll) {
                            if (alertEntity.getChannel() == 0) {
                                selectAllIcon.setImageResource(R.mipmap.red_check_icon);
                            } else if (alertEntity.getChannel() == 1) {
                                selectAllIcon.setImageResource(R.mipmap.blue_check_icon);
                            }
                        }

                    }
                }).show();
            }
        });
    }


    /**
     * Wires listeners used in both modes: the selected-groups popup, select-all, search cancel and
     * clear, panel close, save, the drill toggle, back, header scrolling and the slide control. It
     * must run after initView, because every listener captures fields set there.
     */
    public void initListener() {
        selectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists the working selection for the current mode: broadcastSelectedMap when
                // isUrgent, fastSelectedMap when isDeleted. A group that is in neither mode gives
                // an empty list. The list is sorted by name for display.
                List<GroupEntity> selectedGroups = new ArrayList<>();
                if (alertEntity.isUrgent()) {
                    for (String s : broadcastSelectedMap.keySet()) {
                        selectedGroups.add(broadcastSelectedMap.get(s));
                    }
                } else if (alertEntity.isDeleted()) {
                    for (String s : fastSelectedMap.keySet()) {
                        selectedGroups.add(fastSelectedMap.get(s));
                    }
                }


                if (selectedGroups.size() > 0) {
                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (" + selectedGroups.size() + ")");
                } else {
                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (0)");
                }

                Collections.sort(selectedGroups, SortUtils.groupNameSort);

                BroadcastSendAdapter broadcastSendAdapter = new BroadcastSendAdapter(ConfirmSendAlertActivity.this, selectedGroups, alertEntity.getChannel());
                selectedGroupsList.setAdapter(broadcastSendAdapter);

                Adapter mAdapter = selectedGroupsList.getAdapter();

                // Sums the natural height of each row, measured with measure(0, 0), which means
                // unspecified. If the total exceeds alert_send_pop_win_height, the list height is
                // fixed at that value and the list scrolls. Eight 60 px rows give 480, so against
                // a 400 px cap the list becomes 400 px. The height is set only here, so it stays
                // at the cap for later openings.
                int totalHeight = 0;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    View listItem = mAdapter.getView(i, null, selectedGroupsList);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }

                Logger.log("cg", "totalHeight=" + totalHeight + " alert_send_pop_win_height=" + getResources().getDimensionPixelOffset(R.dimen.alert_send_pop_win_height));
                if (totalHeight > getResources().getDimensionPixelOffset(R.dimen.alert_send_pop_win_height)) {
                    ViewGroup.LayoutParams params = selectedGroupsList.getLayoutParams();
                    params.height = getResources().getDimensionPixelOffset(R.dimen.alert_send_pop_win_height);
                    selectedGroupsList.setLayoutParams(params);
                    selectedGroupsList.requestLayout();
                }

                if (selectedGroups.size() > 0) {
                    selectedNoDataView.setVisibility(View.GONE);
                    selectedGroupsList.setVisibility(View.VISIBLE);
                } else {
                    selectedNoDataView.setVisibility(View.VISIBLE);
                    selectedGroupsList.setVisibility(View.GONE);
                }

                selectedPopBgView.setVisibility(View.VISIBLE);
                selectedPopView.setVisibility(View.VISIBLE);

                selectedPopView.setAnimation(AnimationUtil.moveToViewLocation());
            }
        });

        // Closes the selected-groups popup and slides it downward.
        closeSelectedPopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPopBgView.setVisibility(View.GONE);
                selectedPopView.setVisibility(View.GONE);
                selectedPopView.setAnimation(AnimationUtil.moveToViewBottom());
            }
        });

        // A tap on the dimmed background closes the popup in the same way as its close icon.
        selectedPopBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPopBgView.setVisibility(View.GONE);
                selectedPopView.setVisibility(View.GONE);
                selectedPopView.setAnimation(AnimationUtil.moveToViewBottom());
            }
        });

        // Toggles select-all in the current mode. If any eligible row is unselected, every
        // eligible row is added and the icon is checked. Otherwise the rows are deselected and the
        // icon is cleared. Both adapters are then notified, and the count labels are refreshed
        // from the map.
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertEntity.isDeleted()) {
                    // In fast mode, eligible means any id other than -1. Deselecting clears the
                    // whole map, not just the visible rows.
                    boolean unSelected = false;
                    for (int i = 0; i < groupItems.size(); i++) {
                        if (groupItems.get(i).getGroupId() != -1) {
                            if (fastSelectedMap.get(groupItems.get(i).getGroupId() + "") == null) {
                                unSelected = true;
                                break;
                            }
                        }
                    }

                    if (unSelected) {
                        if (alertEntity.getChannel() == 0) {
                            selectAllIcon.setImageResource(R.mipmap.red_check_icon);
                        } else if (alertEntity.getChannel() == 1) {
                            selectAllIcon.setImageResource(R.mipmap.blue_check_icon);
                        }
                        for (int i = 0; i < groupItems.size(); i++) {
                            GroupEntity g = groupItems.get(i);
                            if (g.getGroupId() != -1)
                                fastSelectedMap.put(g.getGroupId() + "", g);
                        }
                        if (fastGroupsAdapter != null) {
                            fastGroupsAdapter.notifyDataSetChanged();
                        }
                        if (fastGroupsSearchAdapter != null) {
                            fastGroupsSearchAdapter.notifyDataSetChanged();
                        }
                    } else {
                        selectAllIcon.setImageResource(R.mipmap.radio_btn_no_check);
                        fastSelectedMap.clear();
                        if (fastGroupsAdapter != null) {
                            fastGroupsAdapter.notifyDataSetChanged();
                        }

                        if (fastGroupsSearchAdapter != null) {
                            fastGroupsSearchAdapter.notifyDataSetChanged();
                        }
                    }
                    if (fastSelectedMap.size() > 0) {
                        selectedTitleView.setText(getString(R.string.send_alert_str25) + " (" + fastSelectedMap.size() + ")");
                        selectedCountView.setText(getString(R.string.send_alert_str12) + " (" + fastSelectedMap.size() + ")");
                    } else {
                        selectedCountView.setText(getString(R.string.send_alert_str12) + " (0)");
                        selectedTitleView.setText(getString(R.string.send_alert_str25) + " (0)");
                    }
                } else if (alertEntity.isUrgent()) {
                    // In urgent mode the contact's group is excluded, and adding or removing also
                    // needs a positive id. With ids 5, 7, -1, 9, contact 7 and selection {5}, row
                    // 9 is unselected. Adding then puts 5 and 9, skipping 7 and -1, and the count
                    // shows "(2)".
                    long alertScopeGroupId = 0;
                    if (alertEntity.getContact() != null) {
                        alertScopeGroupId = alertEntity.getContact().getGroupId();
                    }
                    boolean unSelected = false;
                    for (int i = 0; i < groupItems.size(); i++) {
                        if (groupItems.get(i).getGroupId() != -1) {
                            if (groupItems.get(i).getGroupId() != alertScopeGroupId) {
                                if (broadcastSelectedMap.get(groupItems.get(i).getGroupId() + "") == null) {
                                    unSelected = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (unSelected) {
                        if (alertEntity.getChannel() == 0) {
                            selectAllIcon.setImageResource(R.mipmap.red_check_icon);
                        } else if (alertEntity.getChannel() == 1) {
                            selectAllIcon.setImageResource(R.mipmap.blue_check_icon);
                        }
                        for (int i = 0; i < groupItems.size(); i++) {
                            if (groupItems.get(i).getGroupId() > 0 && groupItems.get(i).getGroupId() != alertScopeGroupId) {
                                if (groupItems.get(i).getGroupId() != -1)
                                    broadcastSelectedMap.put(groupItems.get(i).getGroupId() + "", groupItems.get(i));
                            }
                        }
                        if (broadcastAdapter != null) {
                            broadcastAdapter.notifyDataSetChanged();
                        }
                        if (groupSearchAdapter != null) {
                            groupSearchAdapter.notifyDataSetChanged();
                        }
                    } else {
                        selectAllIcon.setImageResource(R.mipmap.radio_btn_no_check);
                        for (int i = 0; i < groupItems.size(); i++) {
                            if (groupItems.get(i).getGroupId() > 0 && groupItems.get(i).getGroupId() != alertScopeGroupId) {
                                if (groupItems.get(i).getGroupId() != -1)
                                    broadcastSelectedMap.remove(groupItems.get(i).getGroupId() + "");
                            }
                        }
                        if (broadcastAdapter != null) {
                            broadcastAdapter.notifyDataSetChanged();
                        }
                        if (groupSearchAdapter != null) {
                            groupSearchAdapter.notifyDataSetChanged();
                        }
                    }

                    if (broadcastSelectedMap.size() > 0) {
                        selectedTitleView.setText(getString(R.string.send_alert_str25) + " (" + broadcastSelectedMap.size() + ")");
                        selectedCountView.setText(getString(R.string.send_alert_str12) + " (" + broadcastSelectedMap.size() + ")");
                    } else {
                        selectedCountView.setText(getString(R.string.send_alert_str12) + " (0)");
                        selectedTitleView.setText(getString(R.string.send_alert_str25) + " (0)");
                    }
                }

            }
        });

        // Leaves search: it hides the keyboard, clears the text (which fires the watcher and
        // restores the full list), and in urgent mode returns the search bar to its tag-dependent
        // layout.
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                searchEdit.setText("");
                if (alertEntity.isUrgent()) {
                    if (filterNames.size() > 1) {
                        filterView.setVisibility(View.VISIBLE);
                        filterSplitView.setVisibility(View.VISIBLE);
                        clickableSearchView.setVisibility(View.VISIBLE);
                        editableSearchView.setVisibility(View.GONE);
                        cancelSearchView.setVisibility(View.VISIBLE);

                    } else {
                        filterView.setVisibility(View.GONE);
                        filterSplitView.setVisibility(View.GONE);
                        clickableSearchView.setVisibility(View.GONE);
                        editableSearchView.setVisibility(View.VISIBLE);
                        cancelSearchView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Clearing the text fires the watcher, which would hide this icon anyway. Hiding it here
        // makes the change visible at once.
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchEdit != null) {
                    searchEdit.setText("");
                }
                clearSearchIcon.setVisibility(View.GONE);
            }
        });

        // The back arrow and the close icon of the picker both discard the working selection view
        // through resetSearchUi. Neither one commits the selection.
        chooseBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSearchUi();
            }
        });

        closePopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSearchUi();
            }
        });

        // Commits the picker. In fast mode it first decides whether location is needed from the
        // chosen groups, then copies the working map into the static committed map, rebuilds the
        // alert recipients sorted by name, updates the E911 info row and the binding, and
        // recentres the map.
        selectedSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (alertEntity.isDeleted()) {
                    List<GroupEntity> selectedGroups = new ArrayList<>();
                    for (String key : fastSelectedMap.keySet())
                        selectedGroups.add(fastSelectedMap.get(key));
                    // A chosen group with joinLimit 2 or 3 turns location on. The activity is
                    // registered for callbacks, permissions are requested with request code 1, and
                    // the location service is restarted only if
                    // MyApplication.relTimeLocationStarted was false. That flag keeps a second
                    // restart from happening.
                    boolean hasE911Group = false;
                    for (int i = 0; i < selectedGroups.size(); i++) {
                        GroupEntity g = selectedGroups.get(i);
                        if (g.getJoinLimit() == 2 || g.getJoinLimit() == 3) {
                            hasE911Group = true;
                        }
                    }
                    if (hasE911Group) {
                        locationSupported = true;
                        if (!activeInstances.contains(ConfirmSendAlertActivity.this)) {
                            activeInstances.add(ConfirmSendAlertActivity.this);
                        }
                        locationEnabled = true;
                        firstLocation = true;

                        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

                        // On Android 12 (API level S) and later, when
                        // Constants.isSupportBLELocation is set, the Bluetooth connect and scan
                        // permissions are requested along with the location ones.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Constants.isSupportBLELocation) {
                            permissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        }
                        if (PermissionUtils.checkAndApplyfPermissionActivity(ConfirmSendAlertActivity.this, permissions, 1)) {
                            try {
                                if (!MyApplication.relTimeLocationStarted) {
                                    MyApplication.relTimeLocationStarted = true;
                                    MyApplication.getInstance().restartLocationService();
                                }
                            } catch (Exception e) {
                            }

                        }

                        // The first selected group is taken in the map's iteration order. Its
                        // getLatitude() goes into setLongitude, its getLongitude() into
                        // setLatitude, and its remark into setProvince. moveCameraTo falls back to
                        // these fields when no point has been taken yet.
                        if (selectedGroups.size() > 0) {
                            GroupEntity ge = selectedGroups.get(0);
                            Logger.log("cg", "send fast alert grouplocation=" + ge.getLatitude() + " group_vip_code=" + ge.getRemark());
                            alertEntity.setLongitude(ge.getLatitude());
                            alertEntity.setLatitude(ge.getLongitude());
                            alertEntity.setProvince(ge.getRemark());
                        }
                    } else {
                        // No group needs location: the activity is unregistered and location is
                        // turned off. The location service stops only when intervalLocationAlerts
                        // holds no report for this shortNum and clientType while
                        // relTimeLocationStarted is false, and hasRelTimeLocationAlert() is false.
                        // An exception during the scan is printed, and the service keeps running.
                        if (activeInstances.contains(ConfirmSendAlertActivity.this)) {
                            activeInstances.remove(ConfirmSendAlertActivity.this);
                            locationEnabled = false;
                        }
                        locationSupported = false;

                        boolean clientTypeExists = false;
                        try {
                            for (String devToken : MainActivity.intervalLocationAlerts.keySet()) {
                                Map<String, LocationReport> devProfile = MainActivity.intervalLocationAlerts.get(devToken);

                                for (String key : devProfile.keySet()) {
                                    LocationReport r = devProfile.get(key);
                                    if (r.getShortNum() == Constants.shortNum && r.getClientType() == Constants.clientType && (!MyApplication.relTimeLocationStarted)) {
                                        clientTypeExists = true;
                                        break;
                                    }
                                }
                            }
                            if (!clientTypeExists && (!MyApplication.hasRelTimeLocationAlert())) {
                                MyApplication.getInstance().stopLocationService();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Setting the search text to "" fires the watcher, so the main list is rebuilt
                // before the panel is shown again.
                selectGroupContentView.setVisibility(View.GONE);

                searchEdit.setText("");
                filterIndex = 0;
                if (alertEntity.isDeleted()) {
                    fastAlertGroups.clear();
                    fastAlertGroups.putAll(fastSelectedMap);
                    List<GroupEntity> subgroups = new ArrayList<>();
                    for (String key : fastAlertGroups.keySet())
                        subgroups.add(fastAlertGroups.get(key));

                    Collections.sort(subgroups, SortUtils.groupNameSort);
                    alertEntity.setRecipients(subgroups);
                    // A group allows the send when its sendPermission is 0, or when it is 1 and
                    // ChatActivity.isManager(type) is true for its type. The loop stops at the
                    // first such group. For example, with groups of permission 2 and permission 1
                    // where the user is not a manager, has stays false.
                    if (alertEntity.getRecipients().size() > 0) {
                        List<GroupEntity> groups = alertEntity.getRecipients();
                        boolean has = false;
                        for (int i = 0; i < groups.size(); i++) {
                            GroupEntity g = groups.get(i);
                            if (g.getSendPermission() == 0) {
                                has = true;
                                break;
                            }
                            if (g.getSendPermission() == 1 && ChatActivity.isManager(g.getType())) {
                                has = true;
                                break;
                            }
                        }
                        // no selected group allows sending this alert: reset the drill option
                        if (!has && activityHandler != null) {
                            activityHandler.sendEmptyMessage(MSG_UPDATE);
                        }
                    }
                } else {
                    // Every mode other than isDeleted commits the broadcast map. The recipients
                    // are the contact group, if there is one, plus the selected groups, all sorted
                    // by name.
                    alertScopeGroups.clear();
                    alertScopeGroups.putAll(broadcastSelectedMap);
                    List<GroupEntity> subgroups = new ArrayList<>();
                    if (alertEntity.getContact() != null) {
                        subgroups.add(alertEntity.getContact());
                    }
                    for (String key : alertScopeGroups.keySet())
                        subgroups.add(alertScopeGroups.get(key));

                    Collections.sort(subgroups, SortUtils.groupNameSort);

                    alertEntity.setRecipients(subgroups);
                }
                // In fast mode with options present, the E911 info row appears when the reason is
                // listed in MainActivity.e911AlertTypes and recipients exist. It is switched on
                // only while both the body row and the title row are hidden, so a title-bar state
                // set by scrolling is kept. Otherwise both rows are hidden.
                if (alertEntity.isDeleted()) {
                    if (alertEntity.getOptions() != null) {
                        if (MainActivity.e911AlertTypes.get(alertEntity.getReason().trim().toLowerCase()) != null && alertEntity.getRecipients().size() > 0) {
                            if (e911InfoLayout.getVisibility() == View.GONE && titleE911InfoLayout.getVisibility() == View.GONE) {
                                e911InfoLayout.setVisibility(View.VISIBLE);
                                titleE911InfoLayout.setVisibility(View.GONE);
                            }
                        } else {
                            e911InfoLayout.setVisibility(View.GONE);
                            titleE911InfoLayout.setVisibility(View.GONE);
                        }
                    }
                }
                binding.setVariable(2, alertEntity);


                if (alertEntity.isUrgent()) {
                    if (filterNames.size() > 1) {
                        filterView.setVisibility(View.VISIBLE);
                        filterSplitView.setVisibility(View.VISIBLE);
                        clickableSearchView.setVisibility(View.VISIBLE);
                        editableSearchView.setVisibility(View.GONE);
                        cancelSearchView.setVisibility(View.VISIBLE);

                    } else {
                        filterView.setVisibility(View.GONE);
                        filterSplitView.setVisibility(View.GONE);
                        clickableSearchView.setVisibility(View.GONE);
                        editableSearchView.setVisibility(View.VISIBLE);
                        cancelSearchView.setVisibility(View.GONE);
                    }
                }
                // getAccuracy() and getSpeed() hold the taken point, as stored by onLocationUpdate
                // or onActivityResult. Both 0 makes moveCameraTo use its fallback view.
                double send_longtitude = alertEntity.getAccuracy();
                double send_latitude = alertEntity.getSpeed();
                moveCameraTo(send_longtitude, send_latitude);

            }
        });

        // Switches between channel 0 and channel 1 (drill, with the blue check icon). During a
        // send it only shows send_alert_str29. Otherwise it flips the channel, sets the check
        // style of the adapters for the current mode, changes the header title and pushes the
        // alert to binding variable 2.
        drillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sending) {
                    MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                    b.setMessage(R.string.send_alert_str29);
                    b.setTitle(R.string.dialog_title);
                    b.setStyle(alertEntity.getChannel());
                    b.setOneButton(true);
                    b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                    return;
                }
                if (alertEntity.getChannel() == 1) {
                    drillCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
                    alertEntity.setChannel((byte) 0);

                    if (alertEntity.isUrgent()) {
                        if (broadcastAdapter != null) {
                            broadcastAdapter.setCheckStyle(0);
                            broadcastAdapter.notifyDataSetChanged();
                        }
                        if (groupSearchAdapter != null) {
                            groupSearchAdapter.setCheckStyle(0);
                            groupSearchAdapter.notifyDataSetChanged();
                        }
                    } else if (alertEntity.isDeleted()) {
                        if (fastGroupsSearchAdapter != null) {
                            fastGroupsSearchAdapter.setAlertType(0);
                            fastGroupsSearchAdapter.notifyDataSetChanged();
                        }
                        if (fastGroupsAdapter != null) {
                            fastGroupsAdapter.setAlertType(0);
                            fastGroupsAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    drillCheckIcon.setImageResource(R.mipmap.blue_check_icon);
                    alertEntity.setChannel((byte) 1);

                    if (alertEntity.isUrgent()) {
                        if (broadcastAdapter != null) {
                            broadcastAdapter.setCheckStyle(1);
                            broadcastAdapter.notifyDataSetChanged();
                        }
                        if (groupSearchAdapter != null) {
                            groupSearchAdapter.setCheckStyle(1);
                            groupSearchAdapter.notifyDataSetChanged();
                        }
                    } else if (alertEntity.isDeleted()) {
                        if (fastGroupsSearchAdapter != null) {
                            fastGroupsSearchAdapter.setAlertType(1);
                            fastGroupsSearchAdapter.notifyDataSetChanged();
                        }
                        if (fastGroupsAdapter != null) {
                            fastGroupsAdapter.setAlertType(1);
                            fastGroupsAdapter.notifyDataSetChanged();
                        }
                    }
                }
                if (alertEntity.getChannel() == 0) {
                    commonTitleView.setText(R.string.organization_alert_dialog_title);
                } else {
                    commonTitleView.setText(R.string.MyAlertDialog_str8);
                }
                binding.setVariable(2, alertEntity);

            }
        });


        // Hides the keyboard before finishing. Unlike onBackPressed, this path never closes the
        // popups first and never stops the location service.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        });

        // Swaps the header while the page scrolls. While the alert type row is inside the
        // ScrollView's hit rectangle, the title is generic and the E911 info stays in the body.
        // Once that row scrolls out, the title shows the reason, and the title-bar E911 row shows
        // whenever the body row is VISIBLE.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Rect r = new Rect();
                scrollView.getHitRect(r);
                if (alertTypeView.getLocalVisibleRect(r)) {
                    if (alertEntity.getChannel() == 0) {
                        commonTitleView.setText(R.string.organization_alert_dialog_title);
                    } else {
                        commonTitleView.setText(R.string.MyAlertDialog_str8);
                    }
                    if (titleE911InfoLayout.getVisibility() == View.VISIBLE) {
                        e911InfoLayout.setVisibility(View.VISIBLE);
                        titleE911InfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (e911InfoLayout.getVisibility() == View.VISIBLE && titleE911InfoLayout.getVisibility() == View.VISIBLE) {
                        if (e911InfoLayout.getLocalVisibleRect(r)) {
                            titleE911InfoLayout.setVisibility(View.GONE);
                        }
                    }
                    commonTitleView.setText(alertEntity.getReason());
                    if (e911InfoLayout.getVisibility() == View.VISIBLE) {
                        titleE911InfoLayout.setVisibility(View.VISIBLE);
                    }
                }
                Logger.log("cg", "oldScrollY=" + oldScrollY + "scrollY=" + scrollY);
                // When scrolling upward with the body E911 row back in view and the title-bar copy
                // showing, the generic title returns and the info moves back into the body.
                if (oldScrollY > scrollY) {
                    if (e911InfoLayout.getLocalVisibleRect(r)) {
                        if (titleE911InfoLayout.getVisibility() == View.VISIBLE) {
                            if (alertEntity.getChannel() == 0) {
                                commonTitleView.setText(R.string.organization_alert_dialog_title);
                            } else {
                                commonTitleView.setText(R.string.MyAlertDialog_str8);
                            }
                            if (titleE911InfoLayout.getVisibility() == View.VISIBLE) {
                                e911InfoLayout.setVisibility(View.VISIBLE);
                                titleE911InfoLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        slideView.getSeekBar().setOnSlideTouchListener(new SlideView.SlideTouchListener() {
            @Override
            public void onSlideRelease() {
                if (slideView.isSlideEnable()) {
                    if (slideView.getSeekBar().getProgress() < 50) {
                        if (alertEntity.getChannel() == 0) {
                            slideView.showAlertIdle();
                        } else {
                            slideView.showDrillIdle();
                        }
                    }
                }
            }

            @Override
            public void onSlideStart() {
                // canStartSlide() is a gate checked before anything else. In fast mode, an empty
                // committed selection disables the slide and shows the throttled send_alert_str15
                // toast.
                if (!slideView.canStartSlide()) {
                    return;
                }
                if (alertEntity.isDeleted()) {
                    List<GroupEntity> selectedGroups = new ArrayList<>();
                    for (String key : fastAlertGroups.keySet())
                        selectedGroups.add(fastAlertGroups.get(key));
                    if (selectedGroups.size() == 0) {
                        long curTime = System.currentTimeMillis();
                        if (curTime - lastToastTime > 2000) {
                            lastToastTime = System.currentTimeMillis();
                            Toast.makeText(ConfirmSendAlertActivity.this, R.string.send_alert_str15, Toast.LENGTH_LONG).show();
                        }
                        slideView.setSlideEnable(false);
                        return;
                    }
                }
                // Offline (Constants.isOffline) disables the slide and shows a network error.
                // Online, the slide is enabled and shows the sliding look for channel 0 or 1.
                if (Constants.isOffline) {
                    slideView.setSlideEnable(false);
                    MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                    b.setMessage(R.string.network_error);
                    b.setTitle(R.string.dialog_title);
                    b.setStyle(alertEntity.getChannel());
                    b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.setOneButton(true);
                    b.create().show();

                } else {
                    slideView.setSlideEnable(true);
                    if (alertEntity.getChannel() == 0) {
                        slideView.showAlertSliding();
                    } else {
                        slideView.showDrillSliding();
                    }

                }
            }


        });
        slideView.setOnSlideCompleteListener(new SlideView.SlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideView slideView) {
                // Offline at completion: reasons listed in MainActivity.dial911AlertTypes get a
                // red dialog whose positive button opens the 911 dialer and finishes the screen.
                // Any other reason gets a plain network error. In both cases resetSendingState
                // unlocks the screen, and nothing is sent.
                if (Constants.isOffline) {

                    if (MainActivity.dial911AlertTypes.get(alertEntity.getReason().toLowerCase().trim()) != null) {

                        MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                        b.setMessage(R.string.fast_alert_str13);
                        b.setTitle(R.string.dialog_title);
                        b.setThemeColor(getResources().getColor(R.color.red));
                        b.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialEmergency();
                                finish();
                            }
                        });
                        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        b.create().show();

                    } else {
                        MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                        b.setMessage(R.string.network_error);
                        b.setTitle(R.string.dialog_title);
                        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        b.setOneButton(true);
                        b.create().show();
                    }

                    resetSendingState();
                    return;
                }
                // Locks the slide and both text fields and sets sending, so the pickers and the
                // drill toggle are blocked until a reply handler calls resetSendingState.
                slideView.setEnabled(false);
                slideView.setCompleteThumb(getString(R.string.send_alert_str6));
                locationDetailsEdit.setEnabled(false);
                informationEdit.setEnabled(false);
                sending = true;

                // The location details text is sent only in two cases. In fast mode, some
                // recipient must have joinLimit 1 and none may have 2 or 3. Otherwise,
                // locationType must be 1. In every other case an empty string is sent. For
                // example, recipients with joinLimit 1 and 3 send "".
                boolean locationLabelEnabled = false;
                String informationStr = informationEdit.getText().toString();
                String locationDetailsStr = "";
                if (alertEntity.isDeleted()) {
                    List<GroupEntity> sbSelected = alertEntity.getRecipients();
                    boolean hasDissInDel = false;
                    for (int i = 0; i < sbSelected.size(); i++) {
                        if (sbSelected.get(i).getJoinLimit() == 1) {
                            hasDissInDel = true;
                            break;
                        }
                    }
                    boolean hasE911InDel = false;
                    for (int i = 0; i < sbSelected.size(); i++) {
                        if (sbSelected.get(i).getJoinLimit() == 2
                                || sbSelected.get(i).getJoinLimit() == 3) {
                            hasE911InDel = true;
                            break;
                        }
                    }
                    if (hasDissInDel && !hasE911InDel) {
                        locationLabelEnabled = true;
                    }
                } else if (alertEntity.getLocationType() == 1) {
                    locationLabelEnabled = true;
                }
                if (locationLabelEnabled) {
                    locationDetailsStr = locationDetailsEdit.getText().toString();
                }
                if (locationSupported && !address.equals("")) {
                    if (alertEntity != null) {
                        alertEntity.setMemo(address);
                    }
                }
                // The fast send takes its groups from the committed fastAlertGroups, not from the
                // recipients list. It passes getSpeed() and getAccuracy() as the point, along with
                // city, radius and memo.
                if (alertEntity.isDeleted()) {
                    List<GroupEntity> list = new ArrayList<>();
                    for (String key : fastAlertGroups.keySet()) {
                        list.add(fastAlertGroups.get(key));
                    }
                    try {
                        if (alertEntity != null) {
                            // The returned sequence is kept in the static alertMsgSeq so the code
                            // 1 handler in initFastAlertGroups can match the reply. The same
                            // number is handed to TaskHandler.startTask.
                            alertMsgSeq = NoticeSender.sendFastAlert(list, alertEntity.getReason(), informationStr, alertEntity.getChannel(), locationDetailsStr, alertEntity.getSpeed(), alertEntity.getAccuracy(), alertEntity.getCity(), alertEntity.getRadius(), alertEntity.getMemo());
                            TaskHandler.startTask(alertMsgSeq);
                        }
                    } catch (Exception e) {
                    }
                } else if (alertEntity.isUrgent()) {
                    // Broadcast send: it fills in the sender phone, the current group's invite
                    // code and id, the type (the channel) and the location details. The alert id
                    // is the current time in whole seconds, cast to int, so 12,345,678 ms gives
                    // 12,345.
                    try {
                        if (alertEntity != null) {
                            alertEntity.setPhone(Constants.shortNum + "");

                            if (ChatActivity.currentGroup2 != null) {
                                alertEntity.setRecipient(ChatActivity.currentGroup2.getInviteCode());
                            }

                            alertEntity.setAlertId((int) (System.currentTimeMillis() / 1000));
                            alertEntity.setGroupId(ChatActivity.currentGroup2.getGroupId() + "");
                            alertEntity.setType(alertEntity.getChannel());
                            alertEntity.setAreaCode(locationDetailsStr);

                            // alert_scope becomes
                            // {"alert_scope":[{"group_id":5,"group_name":"A"},…]}, built from the
                            // committed alertScopeGroups and skipping null entries. With no groups
                            // selected the remark is null instead. A JSON error leaves it as "".
                            String alertScope = "";
                            if (alertScopeGroups != null && alertScopeGroups.size() != 0) {
                                try {
                                    Iterator<String> iter = alertScopeGroups.keySet().iterator();
                                    JSONObject jsonObject = new JSONObject();
                                    JSONArray jsonArray = new JSONArray();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        GroupEntity n = alertScopeGroups.get(key);
                                        if (n != null) {
                                            JSONObject j = new JSONObject();
                                            j.put("group_id", n.getGroupId());
                                            j.put("group_name", n.getNoticeGroupName());
                                            jsonArray.put(j);
                                        }

                                    }
                                    jsonObject.put("alert_scope", jsonArray);
                                    alertScope = jsonObject.toString();
                                    Logger.log("samhale", "broadcastAlertScope=" + alertScope);
                                } catch (Exception e) {
                                }
                            } else {
                                alertScope = null;
                            }
                            try {
                                alertEntity.setMessage(informationStr);
                            } catch (Exception e) {
                            }
                            alertEntity.setRemark(alertScope);
                            // The alert goes to ChatActivity.messageHandler as message code 43
                            // with the alert under "alertEntity". When that handler is null,
                            // nothing is posted.
                            Message m = new Message();
                            m.what = 43;
                            m.getData().putSerializable("alertEntity", alertEntity);

                            if (ChatActivity.messageHandler != null) {
                                ChatActivity.messageHandler.sendMessage(m);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // For the other alert modes the group id comes from the contact group, not
                    // from currentGroup2, and no scope JSON is attached.
                    try {
                        if (alertEntity != null) {
                            alertEntity.setPhone(Constants.shortNum + "");

                            if (ChatActivity.currentGroup2 != null) {
                                alertEntity.setRecipient(ChatActivity.currentGroup2.getInviteCode());
                            }
                            alertEntity.setAlertId((int) (System.currentTimeMillis() / 1000));
                            alertEntity.setGroupId(alertEntity.getContact().getGroupId() + "");
                            alertEntity.setMessage(informationStr);
                            alertEntity.setAreaCode(locationDetailsStr);
                            alertEntity.setType(alertEntity.getChannel());
                            Message m = new Message();
                            m.what = 43;
                            m.getData().putSerializable("alertEntity", alertEntity);

                            if (ChatActivity.messageHandler != null) {
                                ChatActivity.messageHandler.sendMessage(m);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Finds the views that both modes share and sets their starting visibility. It reads
     * alertEntity.isDeleted(), so alertEntity must already be loaded. initAlertTypeView,
     * initListener and both search setups all use these fields, so they must run after it.
     */
    public void initView() {
        selectAllTextView = findViewById(R.id.tv_select_all);
        selectAllTextView.setText(R.string.emergency_str299);
        searchNoDataView = findViewById(R.id.search_no_data_view);
        searchNoDataView.setVisibility(View.GONE);
        selectedNoDataView = findViewById(R.id.selected_no_data_view);
        selectedNoDataView.setVisibility(View.GONE);
        selectedPopBgView = findViewById(R.id.selected_pop_bg_view);

        selectedPopView = findViewById(R.id.selected_pop_view);
        selectedPopView.setVisibility(View.GONE);
        selectedTitleView = findViewById(R.id.tv_pop_selected_title);
        closeSelectedPopIcon = findViewById(R.id.iv_close_selected_pop);
        selectedGroupsList = findViewById(R.id.lv_selected_groups);
        selectedView = findViewById(R.id.selected_view);
        selectedCountView = findViewById(R.id.tv_selected);
        chooseBackBtn = findViewById(R.id.choose_back_btn);
        popBgView = findViewById(R.id.pop_bg_view);
        popBgView.setVisibility(View.GONE);
        selectAllView = findViewById(R.id.select_all_view);
        selectAllView.setVisibility(View.VISIBLE);
        selectAllIcon = findViewById(R.id.iv_select_all);
        popChooseTitleView = findViewById(R.id.tv_pop_choose_title);
        popTitleView = findViewById(R.id.tv_pop_title);
        currentGroupContentView = findViewById(R.id.current_group_content_view);
        currentGroupContentView.setVisibility(View.GONE);
        popGroupNameView = findViewById(R.id.tv_pop_group_name);
        popReceiveNameView = findViewById(R.id.tv_pop_receive_name);
        selectGroupContentView = findViewById(R.id.select_group_content_view);
        selectGroupContentView.setVisibility(View.GONE);
        clearSearchIcon = findViewById(R.id.iv_clear_et_search);
        cancelSearchView = findViewById(R.id.tv_cancel_search);
        // Fast mode has no cancel control beside its always-editable search field.
        if (alertEntity.isDeleted()) {
            cancelSearchView.setVisibility(View.GONE);
        }
        informationEdit = findViewById(R.id.et_information);
        locationDetailsEdit = findViewById(R.id.et_alert_location_details);
        locationDetailsEdit.setHint(R.string.SendAlertNextStepActivity_str7);
        e911Icon = findViewById(R.id.iv_e911);
        titleE911Icon = findViewById(R.id.title_iv_e911);
        e911InfoView = findViewById(R.id.tv_e911_info);
        titleE911InfoView = findViewById(R.id.title_tv_e911_info);
        drillView = findViewById(R.id.drill_view);
        drillCheckIcon = findViewById(R.id.iv_drill_check_icon);
        slideParentView = findViewById(R.id.slide_view);
        slideView = findViewById(R.id.slider_send);
        slideView.setParentViewOnTouch(slideParentView);
        scrollView = findViewById(R.id.scroll_view);
        alertTypeView = findViewById(R.id.alert_type_view);
        e911InfoLayout = findViewById(R.id.e911_info);
        titleE911InfoLayout = findViewById(R.id.title_e911_info);
        commonTitleView = findViewById(R.id.tv_common_title);
        alertTypeNameView = findViewById(R.id.tv_alert_type_name);
        backBtn = findViewById(R.id.back_btn);
        groupInfoView = findViewById(R.id.group_info_view);
        selectedSaveView = findViewById(R.id.tv_selected_save);
        closePopIcon = findViewById(R.id.iv_close_pop);
    }

    /**
     * Urgent mode: replaces uiHandler with one that handles codes 1 to 6, then builds
     * broadcastAdapter over groupItems. groupListView comes from initSearchViews, which therefore
     * has to run first.
     */
    public void initMessageHandler() {

        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 1 reloads the rows from all of currentGroup2's subgroups, ignoring any
                    // filter.
                    case 1: {
                        if (groupItems != null) {
                            groupItems.clear();
                            groupItems.addAll(ChatActivity.currentGroup2.getSubGroups());
                            if (broadcastAdapter != null) {
                                broadcastAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    }
                    // Code 2 parses a binary reply in "data". The first 2 bytes hold the entry
                    // count. Each entry is a 1-byte tag, a 2-byte length and that many value
                    // bytes. Tag 1 is the result, tag 2 a long noticeId and tag 6 a noticeType
                    // byte, and other tags are skipped.
                    case 2: {
                        byte[] result = new byte[1];
                        long noticeId = 0;
                        byte noticeType = 0;
                        byte[] datas = msg.getData().getByteArray("data");
                        byte[] seq = new byte[2];
                        System.arraycopy(datas, 0, seq, 0, 2);
                        int size = ByteUtil.bytesToShort(seq, 0);
                        int start = 2;
                        if (size > 0) {
                            // start moves by 3 plus the value length for each entry. For data
                            // [count=1][tag 1][len 1][value 1], start goes from 2 to 6 and
                            // result[0] becomes 1.
                            for (int i = 0; i < size; i++) {
                                byte[] seq0 = new byte[1];
                                System.arraycopy(datas, start, seq0, 0, 1);
                                byte[] seq2 = new byte[2];
                                System.arraycopy(datas, start + 1, seq2, 0, 2);
                                int len = ByteUtil.bytesToShort(seq2, 0);
                                byte[] value = new byte[len];
                                System.arraycopy(datas, start + 3, value, 0, value.length);
                                Logger.log("samhale", "seq[0]=" + seq0[0]);
                                start += 3 + len;
                                switch (seq0[0]) {
                                    case 1:
                                        result = value;
                                        Logger.log("samhale", "result=" + result[0]);
                                        break;
                                    case 2:
                                        noticeId = ByteUtil.bytesToLong(value, 0);
                                        Logger.log("samhale", "noticeId=" + noticeId);
                                        break;
                                    case 6:
                                        noticeType = value[0];
                                        Logger.log("samhale", "noticeType=" + noticeType);
                                        break;
                                }
                            }
                        }
                        // Success stores noticeId with setEndTime. A reply with no tag 1 entry
                        // keeps the default result byte 0, so it takes the failure path.
                        if (result[0] == 1) {
                            if (alertEntity != null)
                                alertEntity.setEndTime(noticeId);
                        } else {
                            resetSendingState();
                            // The 911 choice is made from SendAlertActivity.fastAlert's reason,
                            // not from alertEntity. Any dialog already showing is dismissed first,
                            // so only one non-cancelable dialog stays up.
                            if (SendAlertActivity.fastAlert != null && MainActivity.dial911AlertTypes.get(SendAlertActivity.fastAlert.getReason().toLowerCase().trim()) != null) {
                                MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                                b.setMessage(R.string.fast_alert_str12);
                                b.setTitle(R.string.fast_alert_str10);
                                b.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialEmergency();
                                        finish();
                                    }
                                });
                                b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                b.setThemeColor(getResources().getColor(R.color.red));
                                if (currentDialog != null && currentDialog.isShowing()) {
                                    currentDialog.dismiss();
                                }
                                currentDialog = b.create();
                                currentDialog.setCancelable(false);
                                currentDialog.show();
                            } else {
                                MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                                b.setMessage(R.string.MyAlertDialog_str3);
                                b.setTitle(R.string.dialog_title);
                                b.setStyle(alertEntity.getChannel());
                                b.setOneButton(true);
                                b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                b.create().show();
                            }
                        }
                        break;
                    }
                    // Code 3 means success and always finishes with result 1. For reasons in
                    // dial911AlertTypes, it offers the dialer first, and either button finishes.
                    // Otherwise it shows send_alert_str28 as a toast.
                    case 3: {
                        try {
                            if (SendAlertActivity.fastAlert != null && MainActivity.dial911AlertTypes.get(SendAlertActivity.fastAlert.getReason().toLowerCase().trim()) != null) {
                                MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                                b.setMessage(R.string.fast_alert_str9);
                                b.setTitle(R.string.fast_alert_str10);
                                b.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialEmergency();
                                        setResult(1);
                                        finish();
                                    }
                                });
                                b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(1);
                                        finish();
                                    }
                                });
                                b.setThemeColor(getResources().getColor(R.color.red));
                                if (currentDialog != null && currentDialog.isShowing()) {
                                    currentDialog.dismiss();
                                }
                                currentDialog = b.create();
                                currentDialog.setCancelable(false);
                                currentDialog.show();
                            } else {
                                Toast.makeText(ConfirmSendAlertActivity.this, R.string.send_alert_str28, Toast.LENGTH_SHORT).show();
                                setResult(1);
                                finish();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                    // Code 4 means failure. It unlocks the screen and stays on it, showing either
                    // the red 911 offer or send_alert_str3 with a single OK.
                    case 4: {
                        resetSendingState();
                        if (SendAlertActivity.fastAlert != null && MainActivity.dial911AlertTypes.get(SendAlertActivity.fastAlert.getReason().toLowerCase().trim()) != null) {
                            MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                            b.setMessage(R.string.fast_alert_str12);
                            b.setTitle(R.string.fast_alert_str10);
                            b.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialEmergency();
                                }
                            });
                            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            b.setThemeColor(getResources().getColor(R.color.red));
                            if (currentDialog != null && currentDialog.isShowing()) {
                                currentDialog.dismiss();
                            }
                            currentDialog = b.create();
                            currentDialog.setCancelable(false);
                            currentDialog.show();
                        } else {
                            MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                            b.setMessage(R.string.MyAlertDialog_str3);
                            b.setTitle(R.string.dialog_title);
                            b.setStyle(alertEntity.getChannel());
                            b.setOneButton(true);
                            b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            b.create().show();
                        }
                        break;
                    }
                    case 5: {

                        break;
                    }
                    // Code 6 carries group-list JSON under "json". It is applied and cached
                    // through handleBroadcastAlertJson with save true.
                    case 6: {
                        String alertStatisticsJson = msg.getData().getString("json");
                        handleBroadcastAlertJson(alertStatisticsJson, true);
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        // The adapter starts with all of currentGroup2's subgroups and that group's id. Its
        // checked-change listener keeps the select-all icon and both count labels in step with
        // broadcastSelectedMap.
        groupItems.addAll(ChatActivity.currentGroup2.getSubGroups());
        broadcastAdapter = new BroadcastAlertSendAdapter(this, groupItems, broadcastSelectedMap, ChatActivity.currentGroup2.getGroupId(), new BroadcastAlertSendAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean allSelected) {
                if (allSelected) {
                    if (alertEntity.getChannel() == 0) {
                        selectAllIcon.setImageResource(R.mipmap.red_check_icon);
                    } else if (alertEntity.getChannel() == 1) {
                        selectAllIcon.setImageResource(R.mipmap.blue_check_icon);
                    }
                } else {
                    selectAllIcon.setImageResource(R.mipmap.radio_btn_no_check);
                }
                if (broadcastSelectedMap.size() > 0) {
                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (" + broadcastSelectedMap.size() + ")");
                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (" + broadcastSelectedMap.size() + ")");
                } else {
                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (0)");
                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (0)");
                }
            }
        });
        broadcastAdapter.setCheckStyle(alertEntity.getChannel());
        groupListView.setAdapter(broadcastAdapter);
    }

    /**
     * Urgent mode: finds the search and filter views and rebuilds filterNames from
     * currentGroup2.getBlacklist(). It must run after initView, because it sets cancelSearchView's
     * visibility.
     */
    public void initSearchViews() {
        searchHintView = findViewById(R.id.tv_search_hint);
        searchHintView.setHint(R.string.send_alert_str26);
        filterSplitView = findViewById(R.id.filter_search_split_view);
        editableSearchView = findViewById(R.id.editable_search_view);
        editableSearchView.setVisibility(View.GONE);
        clickableSearchView = findViewById(R.id.clickable_search_view);
        clickableSearchView.setVisibility(View.VISIBLE);
        filterSplitView.setVisibility(View.VISIBLE);

        searchEdit = findViewById(R.id.et_search_content);
        searchEdit.setHint(R.string.send_alert_str26);
        filterView = findViewById(R.id.filter_view);
        filterLayout = findViewById(R.id.filter_lay);
        filterNameView = findViewById(R.id.tv_filter_name);
        filterNameView.setText(getString(R.string.send_alert_str27));

        filterNames.clear();
        filterNames.add(getString(R.string.send_alert_str27));
        // The blacklist is sorted in place on the list the group returns, and then appended after
        // the "all" label.
        if (ChatActivity.currentGroup2.getBlacklist().size() > 0) {
            Collections.sort(ChatActivity.currentGroup2.getBlacklist(), SortUtils.stringNameSort);
            filterNames.addAll(ChatActivity.currentGroup2.getBlacklist());
        }

        groupListView = findViewById(R.id.lv_groups);

        searchGroupListView = findViewById(R.id.lv_search_groups);

        if (filterNames.size() > 1) {
            filterView.setVisibility(View.VISIBLE);
            filterSplitView.setVisibility(View.VISIBLE);
            clickableSearchView.setVisibility(View.VISIBLE);
            editableSearchView.setVisibility(View.GONE);
            cancelSearchView.setVisibility(View.VISIBLE);
        } else {
            filterView.setVisibility(View.GONE);
            filterSplitView.setVisibility(View.GONE);
            clickableSearchView.setVisibility(View.GONE);
            editableSearchView.setVisibility(View.VISIBLE);
            cancelSearchView.setVisibility(View.GONE);
        }
    }

    /**
     * Part of ChatCallback. It is dropped while locationEnabled is false, and on the UI thread it
     * is also dropped when accuracy is 0 or a point has been picked by hand. The accuracy argument
     * is later passed to moveCameraTo as its first value and speed as its second, so a call with
     * accuracy 10.5 and speed 20.25 places the pin at LatLng(10.5, 20.25).
     */
    @Override
    public void onLocationUpdate(double accuracy, double speed, double radius, String city, String address) {
        Logger.log(SEND_ALERT_TAG, "locationChanged");
        if (!locationEnabled)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (allowLocationUpdate && accuracy != 0) {
                    if (alertEntity != null) {
                        alertEntity.setSpeed(speed);
                        alertEntity.setAccuracy(accuracy);
                        alertEntity.setRadius(radius);
                        alertEntity.setCity(city);
                        // The field stores "" for a null address, but inside run() the name
                        // address refers to the method parameter. Binding variable 1 therefore
                        // receives the raw value, which may be null.
                        if (address != null) {
                            ConfirmSendAlertActivity.this.address = address;
                        } else {
                            ConfirmSendAlertActivity.this.address = "";
                        }

                        if (binding != null) {
                            binding.setVariable(2, alertEntity);
                            if (firstLocation)
                                binding.setVariable(1, address);
                        }

                        double send_longtitude = alertEntity.getAccuracy();
                        double send_latitude = alertEntity.getSpeed();
                        moveCameraTo(send_longtitude, send_latitude);

                    }

                }
            }
        });
    }

    /**
     * The fast-mode search, similar to the urgent watcher. An empty keyword copies groupItems as
     * it is, including any -1 ids. A keyword matches names by case-insensitive substring and
     * leaves out only id -1. The search adapter is built lazily over searchResults.
     */
    public void setupFastSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEdit.getText().toString().equals("")) {
                    clearSearchIcon.setVisibility(View.GONE);
                } else {
                    clearSearchIcon.setVisibility(View.VISIBLE);
                }
                try {
                    searchResults.clear();
                    String keyword = s.toString().trim();
                    if (keyword.trim().equals("")) {
                        searchResults.addAll(groupItems);
                        groupListView.setVisibility(View.VISIBLE);
                        selectAllView.setVisibility(View.VISIBLE);
                        refreshSelectionState();
                        searchGroupListView.setVisibility(View.GONE);
                        if (fastGroupsAdapter != null) {
                            groupListView.setAdapter(fastGroupsAdapter);
                        }
                    } else {
                        for (int i = 0; i < groupItems.size(); i++) {
                            String name = groupItems.get(i).getNoticeGroupName();
                            if (name.toLowerCase().trim().indexOf(keyword.toLowerCase().trim()) >= 0) {
                                if (groupItems.get(i).getGroupId() != -1) {
                                    searchResults.add(groupItems.get(i));
                                }
                            }
                        }
                        groupListView.setVisibility(View.GONE);
                        selectAllView.setVisibility(View.GONE);
                        if (searchResults.size() == 0) {
                            searchNoDataView.setVisibility(View.VISIBLE);
                            searchGroupListView.setVisibility(View.GONE);
                        } else {
                            searchNoDataView.setVisibility(View.GONE);
                            searchGroupListView.setVisibility(View.VISIBLE);
                        }
                        if (fastGroupsSearchAdapter != null) {
                            searchGroupListView.setAdapter(fastGroupsSearchAdapter);
                        }
                    }
                    if (fastGroupsSearchAdapter != null) {
                        fastGroupsSearchAdapter.setSearchText(keyword);
                        fastGroupsSearchAdapter.notifyDataSetChanged();
                    } else {
                        // Its first listener may swap fastSelectedMap for the map the adapter
                        // hands back. Its second gets a flag: true shows the checked icon for the
                        // channel, false the empty radio. The counts are then re-read from the
                        // field.
                        fastGroupsSearchAdapter = new FastAlertToGroupsAdapter(fastSelectedMap, ConfirmSendAlertActivity.this, searchResults, keyword, new FastAlertToGroupsAdapter.SelectedGroupsListener() {
                            @Override
                            public void onSelectedGroupsChanged(Map<String, GroupEntity> selectedGroups) {
                                fastSelectedMap = selectedGroups;
                            }
                        }, new FastAlertToGroupsAdapter.SelectionStateListener() {
                            @Override
                            public void onSelectionChanged(boolean unSelected) {
                                if (unSelected) {
                                    if (alertEntity.getChannel() == 0) {
                                        selectAllIcon.setImageResource(R.mipmap.red_check_icon);
                                    } else if (alertEntity.getChannel() == 1) {
                                        selectAllIcon.setImageResource(R.mipmap.blue_check_icon);
                                    }
                                } else {
                                    selectAllIcon.setImageResource(R.mipmap.radio_btn_no_check);
                                }
                                if (fastSelectedMap.size() > 0) {
                                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (" + fastSelectedMap.size() + ")");
                                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (" + fastSelectedMap.size() + ")");
                                } else {
                                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (0)");
                                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (0)");
                                }
                            }
                        });
                        fastGroupsSearchAdapter.setAlertType(alertEntity.getChannel());
                        searchGroupListView.setAdapter(fastGroupsSearchAdapter);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Handles a picked location: both the request code and the result code must be 1, and data
     * must be present. Missing doubles default to 0 and missing strings to "". send_longtitude
     * goes into speed, send_latitude into accuracy, send_accuracy into radius and send_floor into
     * city.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("cg", "onActivityResult resultCode=" + resultCode + " requestCode=" + requestCode);
        if (resultCode == 1 && requestCode == 1) {
            if (data != null) {

                double longtitude = data.getDoubleExtra("send_longtitude", 0);
                double latitude = data.getDoubleExtra("send_latitude", 0);
                double accuracy = data.getDoubleExtra("send_accuracy", 0);
                String floor = data.getStringExtra("send_floor");
                if (floor == null) {
                    floor = "";
                }

                String addr = data.getStringExtra("send_address");
                if (addr != null) {
                    address = addr;
                } else {
                    address = "";
                }

                // With locationEnabled and allowLocationUpdate both false, later fixes from
                // onLocationUpdate cannot overwrite the chosen point.
                locationEnabled = false;
                firstLocation = false;
                // Blanks the automatic address in binding variable 1, while address keeps the
                // picked "send_address".
                binding.setVariable(1, "");

                allowLocationUpdate = false;
                Logger.log("cg", "onActivityResult send_longtitude=" + longtitude + " send_latitude=" + latitude + " send_floor=" + floor + "send_accuracy=" + accuracy);

                alertEntity.setSpeed(longtitude);
                alertEntity.setAccuracy(latitude);
                alertEntity.setRadius(accuracy);
                alertEntity.setCity(floor);
                if (binding != null) {
                    binding.setVariable(14, false);
                    binding.setVariable(2, alertEntity);
                }
                // Because of where the extras were stored, moveCameraTo gets send_latitude first
                // and send_longtitude second. Picking latitude 10.5 and longitude 20.25 therefore
                // places the pin at LatLng(10.5, 20.25).
                double send_longtitude = alertEntity.getAccuracy();
                double send_latitude = alertEntity.getSpeed();
                moveCameraTo(send_longtitude, send_latitude);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes layers one at a time: the keyboard, then the selected-groups popup, then an open
     * picker panel. Only when none is open does it leave. Before leaving, it stops the location
     * service under the same checks the save handler uses.
     */
    @Override
    public void onBackPressed() {
        if (!keyboardHidden) {
            keyboardHidden = true;
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (selectedPopView.getVisibility() == View.VISIBLE) {
            selectedPopBgView.setVisibility(View.GONE);
            selectedPopView.setVisibility(View.GONE);
            selectedPopView.setAnimation(AnimationUtil.moveToViewBottom());
            return;
        }

        Logger.log("cg", "onBackPressed v1=" + currentGroupContentView.getVisibility() + " v2=" + selectGroupContentView.getVisibility());
        if (currentGroupContentView.getVisibility() == View.VISIBLE || selectGroupContentView.getVisibility() == View.VISIBLE) {
            resetSearchUi();
            return;
        }
        boolean clientTypeExists = false;
        try {
            for (String devToken : MainActivity.intervalLocationAlerts.keySet()) {
                Map<String, LocationReport> devProfile = MainActivity.intervalLocationAlerts.get(devToken);

                for (String key : devProfile.keySet()) {
                    LocationReport r = devProfile.get(key);
                    if (r.getShortNum() == Constants.shortNum && r.getClientType() == Constants.clientType && (!MyApplication.relTimeLocationStarted)) {
                        clientTypeExists = true;
                        break;
                    }
                }
            }
            if (!clientTypeExists && (!MyApplication.hasRelTimeLocationAlert())) {
                MyApplication.getInstance().stopLocationService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * applyLocale runs before super.onCreate and before inflation, so the layout and strings use
     * the saved language. The shared static state is then reset, because an earlier instance may
     * have left it changed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyLocale();
        super.onCreate(savedInstanceState);

        activityHandler = new MyHandler(this);

        alertEntity = (Alert) getIntent().getSerializableExtra("alertEntity");

        sendStage = 0;
        sending = false;
        alertMsgSeq = 0;
        fastAlertGroups.clear();
        alertScopeGroups.clear();
        keyboardHidden = true;
        // Set to 1000 while this screen is open, and onDestroy puts it back to 5000.
        BgLocationNotificationService.scanIntervalMs = 1000;

        // Every visit starts on channel 0, and any earlier drill choice stored in the passed alert
        // is discarded.
        alertEntity.setChannel((byte) 0);
        if (alertEntity.getContact() != null) {
            alertEntity.getContact().setQuota(alertEntity.getDistance());
        }
        // A fast alert with exactly one priority group needs no picking. That group is committed,
        // becomes the only recipient and also becomes the contact.
        if (alertEntity.isDeleted()) {
            if (alertEntity.getOptions() != null) {
                List<GroupEntity> priorityGroups = alertEntity.getOptions().getPriority();
                if (priorityGroups.size() == 1) {
                    fastAlertGroups.clear();
                    fastAlertGroups.put(priorityGroups.get(0).getGroupId() + "", priorityGroups.get(0));
                    List<GroupEntity> groupEntities = new ArrayList<>();
                    groupEntities.add(priorityGroups.get(0));
                    alertEntity.setRecipients(groupEntities);
                    alertEntity.setContact(priorityGroups.get(0));
                }
            }
        }

        address = "";
        firstLocation = true;
        // Binding variable 2 carries the alert, and most handlers push it again after changing it.
        // Variables 1 and 14 start as "" and true; onActivityResult later sets 14 to false.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_confirm_send_alert);
        binding.setVariable(2, alertEntity);
        binding.setVariable(1, "");
        binding.setVariable(14, true);

        initView();
        // Callbacks reached through ConfirmSendAlertEventHandlerListener. onChooseScopeGroups
        // opens the broadcast picker with the committed selection copied into the working map and
        // the filter reset. It rebuilds the rows without the current group and sets the select-all
        // icon.
        callbackListener = new SelectionCallback() {
            @Override
            public void onChooseScopeGroups() {
                if (sending) {
                    MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                    b.setMessage(R.string.send_alert_str29);
                    b.setTitle(R.string.dialog_title);
                    b.setStyle(alertEntity.getChannel());
                    b.setOneButton(true);
                    b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                    return;
                }

                if (!keyboardHidden) {
                    keyboardHidden = true;
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                isSelectAllPage = false;
                broadcastSelectedMap.clear();
                broadcastSelectedMap.putAll(alertScopeGroups);
                refreshSelectionState();
                filterIndex = 0;
                selectedFilter = "";
                selectAllTextView.setText(R.string.emergency_str299);
                filterNameView.setText(getString(R.string.send_alert_str27));
                popChooseTitleView.setText(R.string.send_alert_str17);
                currentGroupContentView.setVisibility(View.GONE);
                selectGroupContentView.setVisibility(View.VISIBLE);
                alertEntity.setTag(selectedFilter);
                binding.setVariable(2, alertEntity);
                groupItems.clear();
                List<GroupEntity> subgrousps = ChatActivity.currentGroup2.getSubGroups();
                for (int i = 0; i < subgrousps.size(); i++) {
                    if (subgrousps.get(i).getGroupId() != ChatActivity.currentGroup2.getGroupId()) {
                        groupItems.add(subgrousps.get(i));
                    }
                }
                if (broadcastAdapter != null) {
                    broadcastAdapter.setKeyword("");
                    groupListView.setAdapter(broadcastAdapter);
                }

                boolean shouldBeSelectAll = true;
                long alertScopeGroupId = 0;
                if (alertEntity.getContact() != null) {
                    alertScopeGroupId = alertEntity.getContact().getGroupId();
                }
                for (int i = 0; i < groupItems.size(); i++) {
                    if (groupItems.get(i).getGroupId() != -1) {
                        if (groupItems.get(i).getGroupId() != alertScopeGroupId) {
                            if (broadcastSelectedMap.get(groupItems.get(i).getGroupId() + "") == null) {
                                selectAllIcon.setImageResource(R.mipmap.radio_btn_no_check);
                                shouldBeSelectAll = false;
                                break;
                            }
                        }
                    }
                }
                if (shouldBeSelectAll) {
                    if (alertEntity.getChannel() == 0) {
                        selectAllIcon.setImageResource(R.mipmap.red_check_icon);
                    } else if (alertEntity.getChannel() == 1) {
                        selectAllIcon.setImageResource(R.mipmap.blue_check_icon);
                    }
                }
            }

            // When a send is not in progress: a fast alert with more than one priority group opens
            // the fast picker, seeded from fastAlertGroups. Every other alert opens a read-only
            // panel showing the contact group and how it receives, chosen by its quota. In fast
            // mode getOptions() must not be null here.
            @Override
            public void onShowAlertGroups() {
                if (sending) {
                    MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                    b.setMessage(R.string.send_alert_str29);
                    b.setTitle(R.string.dialog_title);
                    b.setStyle(alertEntity.getChannel());
                    b.setOneButton(true);
                    b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                    return;
                }
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (alertEntity.isDeleted() && alertEntity.getOptions().getPriority().size() > 1) {
                    isSelectAllPage = false;
                    popTitleView.setText(R.string.send_alert_str22);
                    fastSelectedMap.clear();
                    fastSelectedMap.putAll(fastAlertGroups);
                    refreshSelectionState();
                    popChooseTitleView.setText(R.string.send_alert_str22);
                    selectGroupContentView.setVisibility(View.VISIBLE);
                    currentGroupContentView.setVisibility(View.GONE);
                    if (fastGroupsAdapter != null) {
                        fastGroupsAdapter.notifyDataSetChanged();
                    }
                } else {
                    isSelectAllPage = true;
                    if (alertEntity.isUrgent()) {
                        popTitleView.setText(R.string.send_alert_str21);
                    } else {
                        popTitleView.setText(R.string.send_alert_str22);
                    }
                    popGroupNameView.setText(alertEntity.getContact().getNoticeGroupName());
                    // Quota 0 styles the text from the end of send_alert_str18 to the end of the
                    // whole string. If the first string has 8 characters and the second 5, allText
                    // has 14 and the span covers 8 to 14, including the joining space. Quota 1
                    // shows plain text, and any other quota leaves the view as it was.
                    if (alertEntity.getContact().getQuota() == 0) {
                        String rName = getString(R.string.send_alert_str18);
                        String allText = rName + " " + getString(R.string.send_alert_str19);
                        int startIndex = rName.length();
                        int endIndex = allText.length();

                        int textStyle = R.style.alert_search_text_style;
                        if (alertEntity.getChannel() == 0) {
                            textStyle = R.style.alert_search_text_style;
                        } else if (alertEntity.getChannel() == 1) {
                            textStyle = R.style.drill_search_text_style;
                        }

                        SpannableUtil.initTextViewColor(allText, popReceiveNameView, ConfirmSendAlertActivity.this, startIndex, endIndex, textStyle);
                    } else if (alertEntity.getContact().getQuota() == 1) {
                        String rName = getString(R.string.send_alert_str18);
                        String allText = rName + " " + getString(R.string.send_alert_str20);
                        popReceiveNameView.setText(allText);
                    }

                    popBgView.setVisibility(View.VISIBLE);
                    currentGroupContentView.setVisibility(View.VISIBLE);
                    currentGroupContentView.setAnimation(AnimationUtil.moveToViewLocation());

                }
            }

        };
        binding.setListener(new ConfirmSendAlertEventHandlerListener(this, alertEntity, currentGroupContentView, callbackListener));

        // Order matters: initAlertTypeView sets uiHandler first. In urgent mode initMessageHandler
        // replaces it, and in fast mode initFastAlertGroups does. The search views are found
        // before the adapters that need groupListView are built.
        initAlertTypeView();

        initListener();
        if (alertEntity.isUrgent()) {
            initSearchViews();
            initMessageHandler();
            setupListeners();
            // The cached list is shown at once with save false, so it is not written again. A
            // fresh request goes out only while online. An exception while building the request is
            // swallowed.
            SharedPreferences shared = getSharedPreferences("broadcastAlert", MODE_PRIVATE);
            String json = shared.getString(ChatActivity.currentGroup2.getGroupId() + "_" + Constants.account + "_" + alertEntity.getReason(), "");
            handleBroadcastAlertJson(json, false);
            try {
                if (!Constants.isOffline) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                    jsonObj.put("alert_type", alertEntity.getReason());
                    NoticeSender.requestBroadcastAlertGroups(jsonObj.toString());
                }
            } catch (Exception e) {
            }

        } else if (alertEntity.isDeleted()) {
            initEditSearchViews();
            initFastAlertGroups();
            setupFastSearchWatcher();
        }

        // Location is needed for urgent and other alerts when locationType is 2 or 3. For fast
        // alerts it is needed when some recipient has joinLimit 2 or 3.
        if (alertEntity.isUrgent()) {
            if (alertEntity.getLocationType() == 2
                    || alertEntity.getLocationType() == 3) {
                locationSupported = true;
            }
        } else if (alertEntity.isDeleted()) {
            List<GroupEntity> groupList = alertEntity.getRecipients();
            boolean hasE911Group = false;
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).getJoinLimit() == 2 || groupList.get(i).getJoinLimit() == 3) {
                    hasE911Group = true;
                    break;
                }
            }
            if ((groupList.size() > 0) && hasE911Group) {
                locationSupported = true;
            }
        } else {
            if (alertEntity.getLocationType() == 2
                    || alertEntity.getLocationType() == 3) {
                locationSupported = true;
            }
        }

        Logger.log(SEND_ALERT_TAG, "isSupportLocation=" + locationSupported);
        // A needed location registers the activity for callbacks and requests the permissions with
        // request code 1. The location service restarts only when the check passes and
        // relTimeLocationStarted was false. Without that need, locationEnabled is cleared, so the
        // callbacks return early.
        if (locationSupported) {
            activeInstances.add(this);
            locationEnabled = true;

            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Constants.isSupportBLELocation) {
                permissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            }
            if (PermissionUtils.checkAndApplyfPermissionActivity(this, permissions, 1)) {
                try {
                    if (!MyApplication.relTimeLocationStarted) {
                        MyApplication.relTimeLocationStarted = true;
                        MyApplication.getInstance().restartLocationService();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            locationEnabled = false;
        }


        // Called last, so the first camera move in onMapReady sees the alert data already prepared
        // above.
        initMap();
    }

    /**
     * Unregisters from location callbacks and restores the scan interval of 5000 that onCreate
     * lowered.
     */
    @Override
    protected void onDestroy() {
        activeInstances.remove(this);
        BgLocationNotificationService.scanIntervalMs = 5000;
        super.onDestroy();
    }

    /**
     * For request code 1, the location service restarts only when every permission was granted and
     * it was not started yet. Binding variable 46 is set to the current time whether or not the
     * permissions were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.log("samhale", "onRequestPermissionsResult");
        if ((grantResults.length > 0) && (requestCode == 1)) {
            boolean granted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            try {
                if (granted) {
                    if (!MyApplication.relTimeLocationStarted) {
                        MyApplication.relTimeLocationStarted = true;
                        MyApplication.getInstance().restartLocationService();
                    }
                }
            } catch (Exception e) {
            }
            if (binding != null)
                binding.setVariable(46, System.currentTimeMillis());
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Publishes this activity as Constants.mContext and adds, once, a global layout listener that
     * keeps keyboardHidden in step with the keyboard.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();

        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        // The keyboard counts as hidden when the visible frame is more than 80% of
                        // the decor view's height. A 2000 px window with a 1200 px visible frame
                        // gives 0.6, so the keyboard counts as shown.
                        double visibleHeight = (r.bottom - r.top) / (double) decorView.getHeight();
                        if (visibleHeight > 0.80) {
                            if (!keyboardHidden) {
                                keyboardHidden = true;
                            }
                        } else {
                            if (keyboardHidden) {
                                keyboardHidden = false;
                            }
                        }
                        Logger.log("samhale", "isHidden=" + keyboardHidden);
                    }
                });
        }
        super.onResume();
    }

    /**
     * A touch-down that reaches the activity, meaning no child consumed it, hides the keyboard
     * when it is open.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!keyboardHidden) {
                keyboardHidden = true;
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
        return super.onTouchEvent(event);
    }

    /**
     * Fast mode: the rows become the options' priority groups, sorted by name, and uiHandler is
     * replaced. Code 1 with a matching msgSeq always finishes with result 1, returning the options
     * and the raw JSON. It shows a toast only when result is 1, and a JSON error still finishes.
     * Code 2 unlocks the screen and shows a failure dialog.
     */
    public void initFastAlertGroups() {
        if (alertEntity != null) {
            groupItems = alertEntity.getOptions().getPriority();
        }
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        int msgSeq = msg.getData().getInt("msgSeq");
                        String jsonData = msg.getData().getString("jsonData");
                        if (msgSeq == alertMsgSeq) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonData);
                                int result = jsonObject.getInt("result");
                                if (result == 1) {
                                    Toast.makeText(ConfirmSendAlertActivity.this, R.string.send_alert_str28, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("alertEntity", alertEntity.getOptions());
                            bundle.putString("jsonData", jsonData);
                            intent.putExtras(bundle);
                            setResult(1, intent);
                            finish();
                        }
                        break;
                    }
                    case 2: {
                        resetSendingState();
                        if (SendAlertActivity.fastAlert != null && MainActivity.dial911AlertTypes.get(SendAlertActivity.fastAlert.getReason().toLowerCase().trim()) != null) {
                            MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                            b.setMessage(R.string.fast_alert_str12);
                            b.setTitle(R.string.fast_alert_str10);
                            b.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialEmergency();
                                }
                            });
                            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            b.setThemeColor(getResources().getColor(R.color.red));
                            if (currentDialog != null && currentDialog.isShowing()) {
                                currentDialog.dismiss();
                            }
                            currentDialog = b.create();
                            currentDialog.setCancelable(false);
                            currentDialog.show();
                        } else {
                            MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                            b.setMessage(R.string.MyAlertDialog_str3);
                            b.setTitle(R.string.dialog_title);
                            b.setStyle(alertEntity.getChannel());
                            b.setOneButton(true);
                            b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            b.create().show();
                        }
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        Collections.sort(groupItems, SortUtils.groupNameSort);
        fastGroupsAdapter = new FastAlertToGroupsAdapter(fastSelectedMap, this, groupItems, "", new FastAlertToGroupsAdapter.SelectedGroupsListener() {
            @Override
            public void onSelectedGroupsChanged(Map<String, GroupEntity> selectedGroups) {
                fastSelectedMap = selectedGroups;
            }
        }, new FastAlertToGroupsAdapter.SelectionStateListener() {
            @Override
            public void onSelectionChanged(boolean unSelected) {
                if (unSelected) {
                    if (alertEntity.getChannel() == 0) {
                        selectAllIcon.setImageResource(R.mipmap.red_check_icon);
                    } else if (alertEntity.getChannel() == 1) {
                        selectAllIcon.setImageResource(R.mipmap.blue_check_icon);
                    }
                } else {
                    selectAllIcon.setImageResource(R.mipmap.radio_btn_no_check);
                }
                if (fastSelectedMap.size() > 0) {
                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (" + fastSelectedMap.size() + ")");
                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (" + fastSelectedMap.size() + ")");
                } else {
                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (0)");
                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (0)");
                }
            }
        });
        fastGroupsAdapter.setAlertType(alertEntity.getChannel());
        groupListView.setAdapter(fastGroupsAdapter);
    }

    /**
     * Fast mode: the search field is always the editable one, and the filter, divider and tappable
     * search bar stay hidden.
     */
    public void initEditSearchViews() {
        searchEdit = findViewById(R.id.et_search_content);
        filterView = findViewById(R.id.filter_view);
        filterView.setVisibility(View.GONE);

        groupListView = findViewById(R.id.lv_groups);

        searchGroupListView = findViewById(R.id.lv_search_groups);

        filterView.setVisibility(View.GONE);
        filterSplitView = findViewById(R.id.filter_search_split_view);
        editableSearchView = findViewById(R.id.editable_search_view);
        editableSearchView.setVisibility(View.VISIBLE);
        clickableSearchView = findViewById(R.id.clickable_search_view);
        clickableSearchView.setVisibility(View.GONE);
        filterSplitView.setVisibility(View.GONE);

    }

    /**
     * Does nothing when MyApplication.googlePlayAvailable is false. googleMap then stays null, and
     * every moveCameraTo call does nothing. Once the map is ready, it turns off tilt, the compass,
     * the my-location button and my-location, and centres on the alert's current point.
     */
    public void initMap() {
        if (!MyApplication.googlePlayAvailable) {
            return;
        }

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        if (supportMapFragment != null) {

            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull GoogleMap googleMap) {
                    ConfirmSendAlertActivity.this.googleMap = googleMap;

                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        UiSettings uiSettings = googleMap.getUiSettings();
                        uiSettings.setTiltGesturesEnabled(false);
                        uiSettings.setCompassEnabled(false);
                        uiSettings.setMyLocationButtonEnabled(false);
                        try {
                            // Any exception from setMyLocationEnabled is rethrown unchecked, so it
                            // is not swallowed in the map callback.
                            googleMap.setMyLocationEnabled(false);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }

                        double send_longtitude = alertEntity.getAccuracy();
                        double send_latitude = alertEntity.getSpeed();
                        moveCameraTo(send_longtitude, send_latitude);
                    }
                }
            });
        }
    }

    /**
     * Recomputes the select-all icon and both count labels for the current mode. In urgent mode,
     * ids of -1 and the contact's group id are skipped. In fast mode only -1 is skipped. A single
     * unselected eligible row shows the empty radio; otherwise the icon is red for channel 0 or
     * blue for channel 1. Other modes change nothing.
     */
    public void refreshSelectionState() {
        if (alertEntity != null) {
            if (alertEntity.isUrgent()) {
                boolean shouldBeSelectAll = true;
                long alertScopeGroupId = 0;
                if (alertEntity.getContact() != null) {
                    alertScopeGroupId = alertEntity.getContact().getGroupId();
                }
                for (int i = 0; i < groupItems.size(); i++) {
                    if (groupItems.get(i).getGroupId() != -1) {
                        if (groupItems.get(i).getGroupId() != alertScopeGroupId) {
                            if (broadcastSelectedMap.get(groupItems.get(i).getGroupId() + "") == null) {
                                selectAllIcon.setImageResource(R.mipmap.radio_btn_no_check);
                                shouldBeSelectAll = false;
                                break;
                            }
                        }
                    }
                }
                if (shouldBeSelectAll) {
                    if (alertEntity.getChannel() == 0) {
                        selectAllIcon.setImageResource(R.mipmap.red_check_icon);
                    } else if (alertEntity.getChannel() == 1) {
                        selectAllIcon.setImageResource(R.mipmap.blue_check_icon);
                    }
                }

                if (broadcastSelectedMap.size() > 0) {
                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (" + broadcastSelectedMap.size() + ")");
                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (" + broadcastSelectedMap.size() + ")");
                } else {
                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (0)");
                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (0)");
                }
                return;
            } else if (alertEntity.isDeleted()) {
                boolean shouldBeSelectAll = true;
                for (int i = 0; i < groupItems.size(); i++) {
                    if (groupItems.get(i).getGroupId() != -1) {
                        if (fastSelectedMap.get(groupItems.get(i).getGroupId() + "") == null) {
                            selectAllIcon.setImageResource(R.mipmap.radio_btn_no_check);
                            shouldBeSelectAll = false;
                            break;
                        }
                    }

                }
                if (shouldBeSelectAll) {
                    if (alertEntity.getChannel() == 0) {
                        selectAllIcon.setImageResource(R.mipmap.red_check_icon);
                    } else if (alertEntity.getChannel() == 1) {
                        selectAllIcon.setImageResource(R.mipmap.blue_check_icon);
                    }
                }

                if (fastSelectedMap.size() > 0) {
                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (" + fastSelectedMap.size() + ")");
                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (" + fastSelectedMap.size() + ")");
                } else {
                    selectedCountView.setText(getString(R.string.send_alert_str12) + " (0)");
                    selectedTitleView.setText(getString(R.string.send_alert_str25) + " (0)");
                }
                return;
            }
        }
    }

    /**
     * Sets the header, puts focus on the alert type name so that no input field holds the first
     * focus, and decides whether the E911 info row shows. It then installs the default uiHandler,
     * which initMessageHandler or initFastAlertGroups may later replace.
     */
    public void initAlertTypeView() {
        commonTitleView.setText(R.string.organization_alert_dialog_title);
        alertTypeNameView.setText(alertEntity.getReason());
        alertTypeNameView.setFocusable(true);
        alertTypeNameView.setFocusableInTouchMode(true);
        alertTypeNameView.requestFocus();
        drillCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
        // A fast alert with options shows the E911 row only when its reason is listed in
        // MainActivity.e911AlertTypes and it already has recipients. Every other alert needs only
        // the listed reason.
        if (alertEntity.isDeleted() && alertEntity.getOptions() != null) {
            if (MainActivity.e911AlertTypes.get(alertEntity.getReason().trim().toLowerCase()) != null
                    && alertEntity.getRecipients().size() > 0) {
                e911InfoLayout.setVisibility(View.VISIBLE);
                titleE911InfoLayout.setVisibility(View.GONE);
            } else {
                e911InfoLayout.setVisibility(View.GONE);
                titleE911InfoLayout.setVisibility(View.GONE);
            }
        } else {
            if (MainActivity.e911AlertTypes.get(alertEntity.getReason().trim().toLowerCase()) != null) {
                e911InfoLayout.setVisibility(View.VISIBLE);
                titleE911InfoLayout.setVisibility(View.GONE);
            } else {
                e911InfoLayout.setVisibility(View.GONE);
                titleE911InfoLayout.setVisibility(View.GONE);
            }
        }

        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Replies for other sequences are ignored. A matching reply becomes code 3
                    // when its result is 1 and code 4 otherwise, and JSON that cannot be read also
                    // becomes code 4.
                    case 1: {
                        // The answer to the fast alert the chat sent for this screen (alertMsgSeq)
                        // ends as a sent (3) or failed (4) alert.
                        if (msg.getData().getInt("msgSeq") == alertMsgSeq) {
                            try {
                                sendEmptyMessage(new JSONObject(msg.getData().getString("jsonData")).getInt("result") == 1 ? 3 : 4);
                            } catch (JSONException e) {
                                sendEmptyMessage(4);
                            }
                        }
                        break;
                    }
                    case 3: {
                        try {
                            if (SendAlertActivity.fastAlert != null && MainActivity.dial911AlertTypes.get(SendAlertActivity.fastAlert.getReason().toLowerCase().trim()) != null) {
                                MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                                b.setMessage(R.string.fast_alert_str9);
                                b.setTitle(R.string.fast_alert_str10);
                                b.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialEmergency();
                                        setResult(1);
                                        finish();
                                    }
                                });
                                b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(1);
                                        finish();
                                    }
                                });
                                b.setThemeColor(getResources().getColor(R.color.red));
                                if (currentDialog != null && currentDialog.isShowing()) {
                                    currentDialog.dismiss();
                                }
                                currentDialog = b.create();
                                currentDialog.setCancelable(false);
                                currentDialog.show();
                            } else {
                                Toast.makeText(ConfirmSendAlertActivity.this, R.string.send_alert_str28, Toast.LENGTH_SHORT).show();
                                setResult(1);
                                finish();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 4: {
                        resetSendingState();
                        if (SendAlertActivity.fastAlert != null && MainActivity.dial911AlertTypes.get(SendAlertActivity.fastAlert.getReason().toLowerCase().trim()) != null) {
                            MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                            b.setMessage(R.string.fast_alert_str12);
                            b.setTitle(R.string.fast_alert_str10);
                            b.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialEmergency();
                                }
                            });
                            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            b.setThemeColor(getResources().getColor(R.color.red));
                            if (currentDialog != null && currentDialog.isShowing()) {
                                currentDialog.dismiss();
                            }
                            currentDialog = b.create();
                            currentDialog.setCancelable(false);
                            currentDialog.show();
                        } else {
                            MyMessageDialog.Builder b = new MyMessageDialog.Builder(ConfirmSendAlertActivity.this);
                            b.setMessage(R.string.MyAlertDialog_str3);
                            b.setTitle(R.string.dialog_title);
                            b.setStyle(alertEntity.getChannel());
                            b.setOneButton(true);
                            b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            b.create().show();
                        }
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Puts the drill choice back to channel 0. It clears the drill check, sets the mode's adapters
     * to style 0, restores the generic title and pushes the alert to binding variable 2. MyHandler
     * calls it on MSG_UPDATE.
     */
    public void resetCheckState() {
        drillCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
        alertEntity.setChannel((byte) 0);
        if (alertEntity.isUrgent()) {
            if (broadcastAdapter != null) {
                broadcastAdapter.setCheckStyle(0);
                broadcastAdapter.notifyDataSetChanged();
            }
            if (groupSearchAdapter != null) {
                groupSearchAdapter.setCheckStyle(0);
                groupSearchAdapter.notifyDataSetChanged();
            }
        } else if (alertEntity.isDeleted()) {
            if (fastGroupsSearchAdapter != null) {
                fastGroupsSearchAdapter.setAlertType(0);
                fastGroupsSearchAdapter.notifyDataSetChanged();
            }
            if (fastGroupsAdapter != null) {
                fastGroupsAdapter.setAlertType(0);
                fastGroupsAdapter.notifyDataSetChanged();
            }
        }

        commonTitleView.setText(R.string.organization_alert_dialog_title);
        binding.setVariable(2, alertEntity);
    }

    /**
     * Applies the saved "language" preference to the application's resources before the layout is
     * built. Entries 0 and 7 of Constants.languageArrays map to US English and 1 to UK English,
     * then es, fr, zh, ja and pt. A missing preference uses Constants.myLocalSystemLanguage, and
     * any other value uses English. fontScale is forced to 1, so the system font size is ignored.
     */
    public void applyLocale() {
        Resources resources = getApplication().getResources();// 获得res资源对象
        SharedPreferences shared = getSharedPreferences("language", MODE_PRIVATE);
        String language = shared.getString("name", "");
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        config.fontScale = 1;//font normal
        if (language.equals(Constants.languageArrays[0]) || language.equals(Constants.languageArrays[7])) {
            config.setLocale(Locale.US);
        } else if (language.equals(Constants.languageArrays[1])) {
            config.setLocale(Locale.UK);
        } else if (language.equals(Constants.languageArrays[2])) {
            config.setLocale(new Locale("es"));
        } else if (language.equals(Constants.languageArrays[3])) {
            config.setLocale(new Locale("fr"));

        } else if (language.equals(Constants.languageArrays[4])) {
            config.setLocale(new Locale("zh"));
        } else if (language.equals(Constants.languageArrays[5])) {
            config.setLocale(new Locale("ja"));

        } else if (language.equals(Constants.languageArrays[6])) {
            config.setLocale(new Locale("pt"));

        } else {
            if (language.equals("")) {
                Locale locale = new Locale(Constants.myLocalSystemLanguage);
                config.setLocale(locale);

            } else {
                config.setLocale(Locale.ENGLISH);
            }
        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * Passed to ConfirmSendAlertEventHandlerListener. Its two methods open the broadcast scope
     * picker and the alert-groups view that are defined in onCreate.
     */
    public interface SelectionCallback {
        void onChooseScopeGroups();

        void onShowAlertGroups();
    }
}
