/*
 * Lists the users recorded for one muster point and lets the user report more by scanning NFC tags
 * or typing through a key-event scanner. When the summary's start time is 0 the list comes from
 * the local MusterUsersDao; otherwise loadReportedUsers fetches it once from the server.
 * MusterEventListener callbacks keep it current, with refreshes throttled to one immediate refresh
 * per second through the static MyHandler. A scan travels from onNewIntent or the ScanKeyManager
 * listener into submitScanResult, which sets reportIndex to 2, sends the request and, on success,
 * a muster report notice; musterReportRes then matches lastScannedUserId to show the name and play
 * a cue. Failures set reportIndex 3 and start a countdown on MyHandler that returns it to 1, and
 * NFC foreground dispatch is switched on only for a status-1 reading session while the activity is
 * resumed.
 */
package com.zallania.jalsatec.mustering.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterReportedPointDetailsBinding;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.NFC.MifareUltralightReader;
import com.zallania.jalsatec.NFC.NdefParser;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.adapter.MusterUsersAdapter;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.ReportedPointDetailsActivityEventHandler;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.zxing.ScanKeyManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import listener.MusterEventListener;
import logging.DebugLog;
import logging.Logger;

public class MusterReportedPointDetailsActivity extends BaseAppCompatActivity implements MusterEventListener {
    /**
     * Log tag used by most log calls in this class and by MyHandler's message 3 through its
     * activity reference; some calls pass other tags directly.
     */
    private final String logTag = "MyNFCWebViewActivity";
    MusterUsersDao dataStore;
    /**
     * Read from the intent extras in onCreate and shared by the binding and the event handler; its
     * getSignTime() value is what the DAO query, the server list request and each report notice
     * pass for the point.
     */
    MusterPoint musteringPointEntity;
    /**
     * Read from the intent extras in onCreate. getStartTime() chooses between local and server
     * loading, getEndTime() is passed as the muster value in requests and notices, and eventEnd
     * compares the incoming muster_id with it.
     */
    MusterSummary musteringEntity;

    ListView listUsers;
    TextView tvUserCount;
    View nfcScanView;
    TextView tvUserName;
    View progressView;

    View noDataView;
    TextView tvListName;
    View reportByButtonsView;

    /**
     * Wall-clock milliseconds of the last immediate refresh made by musterReportInfo or
     * musterUserListUpdate; the one-second throttle is measured from it. It starts at 0, so the
     * first event after opening always refreshes at once.
     */
    long lastRefreshTime = 0;

    /**
     * Backing list of the list view. refreshList and the server load replace its contents in place
     * with clear and addAll. Apart from its declaration, the only place that assigns a new list is
     * setupMemberList, before the adapter is built.
     */
    List<MusterUser> musterUsers = new ArrayList<>();
    int progressState = 0;
    MusterUsersAdapter memberAdapter;

    TextView tvTryAgainScan;

    PendingIntent nfcPendingIntent;
    NfcAdapter nfcAdapter;

    TextView tvScanDescription;
    WeakReference<MusterReportedPointDetailsActivity> activityRef;

    NfcAdapter.ReaderCallback nfcReaderCallback;
    /**
     * Static, and replaced by each onCreate with a handler bound to that instance. MyHandler sends
     * its next countdown step through this field, and the throttle methods queue message 2 on it.
     */
    public static MyHandler uiHandler;
    /**
     * At most one cue player is kept: every cue path releases the current player before creating
     * the next, and onDestroy releases the last one.
     */
    MediaPlayer mediaPlayer;

    ScanKeyManager scanKeyManager;

    MusterReportedPointDetailsBinding binding;

    int readerTimeoutSeconds = 31;
    /**
     * Set true by startNfcReading and resumeNfcReading. onResume, the ScanKeyManager listener and
     * MyHandler's message 3 act only while it is true.
     */
    boolean isNfcReading = false;

    /**
     * Name and id of the last user in a successful scan response. musterReportRes compares report
     * entries with lastScannedUserId and shows this name when the report for that scan is
     * confirmed.
     */
    String lastScannedUserName = "";
    long lastScannedUserId = 0;
    /**
     * Set once a server list has been parsed, so loadReportedUsers makes its request at most once
     * per activity instance.
     */
    boolean reportedUsersLoaded = false;

    /**
     * Formats a tag ID as colon-separated upper-case hex pairs. Each signed byte is first lifted
     * into 0..255. For bytes {4, -85}: 4 is below 10, so it gives "04:"; -85 becomes 171 and,
     * being the last byte, gives "ab" with no colon; upper-casing returns "04:AB".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        int i = 0;
        for (byte b : bytes) {
            int value = (int) b;
            if (value < 0) {
                value += 256;
            }
            if (value < 10) {
                if (i == bytes.length - 1) {
                    result.append("0" + Integer.toHexString(value));
                } else {
                    result.append("0" + Integer.toHexString(value) + ":");
                }
            } else {
                if (i == bytes.length - 1) {
                    result.append(Integer.toHexString(value));
                } else {
                    result.append(Integer.toHexString(value) + ":");
                }
            }
            i++;
        }
        return result.toString().toUpperCase();
    }

    /**
     * Returns whether it actually hid the overlay, so onBackPressed can consume one Back press per
     * visible overlay.
     */
    public boolean hideNfcScanView() {
        if (nfcScanView.getVisibility() == View.VISIBLE) {
            nfcScanView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Every key except Back goes to ScanKeyManager and is consumed, so the keystrokes of a
     * key-event badge scanner never reach the focused views. Back takes the normal path into
     * onBackPressed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            scanKeyManager.analysisKeyEvent(event);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Used from HTTP callbacks, which post view changes through runOnUiThread so that they run on
     * the main thread.
     */
    private void hideProgressOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressView();
            }
        });
    }

    /**
     * Returns true only if the overlay was visible, which lets onBackPressed stop after hiding it.
     */
    public boolean hideProgressView() {
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Holds the activity only through a weak reference, so a queued delayed message does not keep
     * a destroyed activity reachable. Each branch checks get() for null before touching the
     * activity.
     */
    public static class MyHandler extends Handler {
        private WeakReference<MusterReportedPointDetailsActivity> activityRef;

        public MyHandler(MusterReportedPointDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 drives the retry countdown that a failed scan starts with arg1 = 2. An
            // arg1 of 2 or 1 writes that number into the muster_str99 text and schedules the next
            // message one second later with arg1 one lower. Any other arg1, which is 0 at the end
            // of the chain, sets reportIndex back to 1. Trace: the failure shows 3 at once, 2
            // after one second, 1 after two, and reportIndex returns to 1 after three.
            if (msg.what == 1) {
                if (activityRef.get() == null) {
                    return;
                }
                int count = msg.arg1;
                if (count == 2 || count == 1) {
                    String msgText = activityRef.get().getString(R.string.muster_str99);
                    msgText = msgText.replace("[%1]", count + "");
                    activityRef.get().tvTryAgainScan.setText(msgText);
                    if (count == 2) {
                        Message timerMsg = new Message();
                        timerMsg.arg1 = 1;
                        timerMsg.what = 1;
                        // Sent through the static uiHandler, which onCreate points at the current
                        // instance's handler.
                        uiHandler.sendMessageDelayed(timerMsg, 1 * 1000);
                    } else {
                        Message timerMsg = new Message();
                        timerMsg.arg1 = 0;
                        timerMsg.what = 1;
                        uiHandler.sendMessageDelayed(timerMsg, 1 * 1000);
                    }
                } else {
                    activityRef.get().binding.setReportIndex(1);
                }
            } else if (msg.what == 2) {
                if (activityRef.get() != null) {
                    activityRef.get().refreshList();
                }
            } else if (msg.what == 3) {
                if (activityRef.get() != null) {
                    ScanKeyManager scanKeyManager = activityRef.get().scanKeyManager;
                    if (activityRef.get().isNfcReading && scanKeyManager != null) {
                        String result = scanKeyManager.getScanResult();
                        Logger.log(activityRef.get().logTag, "ScanKeyManager Timer ScanValue=" + result);
                        // Encoded the same way as in the ScanKeyManager listener in onCreate: the
                        // default-charset bytes of the text, in Base64.
                        String utf8StringBase64 = Base64.encodeToString(result.getBytes(), Base64.DEFAULT);
                        activityRef.get().submitScanResult(utf8StringBase64, 1);
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Called once from onCreate, after initView. With a start time of 0 the list is read from the
     * local DAO. Otherwise it stays empty here and loadReportedUsers, called at the end, fills it
     * from the server. The empty-state toggle below matches the one in refreshList.
     */
    public void setupMemberList() {
        if (musteringEntity.getStartTime() == 0) {
            musterUsers = dataStore.getReportedListByPoint(musteringEntity.getEndTime(), musteringPointEntity.getSignTime(), musteringEntity);
        }
        memberAdapter = new MusterUsersAdapter(4, this, musterUsers);
        listUsers.setAdapter(memberAdapter);
        // Tapping a row opens MusterMemberDetailsActivity with the tapped user and the muster
        // summary as serializable extras; position is used directly as an index into musterUsers.
        listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MusterReportedPointDetailsActivity.this, MusterMemberDetailsActivity.class);
                intent.putExtra("musterUserEntity", musterUsers.get(position));
                intent.putExtra("musteringEntity", musteringEntity);
                startActivity(intent);
            }
        });

        // The count shows the list size as plain text, so it reads 0 while a server load is still
        // pending.
        tvUserCount.setText(musterUsers.size() + "");

        if (musterUsers.size() == 0) {
            listUsers.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            listUsers.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }

        // Called last so that memberAdapter already exists when the server response calls
        // refreshList.
        loadReportedUsers();
    }

    /**
     * Looks up the default NFC adapter, which is null on a device without NFC (isNfcAvailable
     * reports this), and prepares the PendingIntent that foreground dispatch fires.
     */
    public void initNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        Intent intent = new Intent(this, MusterReportedPointDetailsActivity.class);
        // SINGLE_TOP makes a dispatched tag come back to this running instance through onNewIntent
        // instead of starting a second copy of the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_MUTABLE lets the NFC service add the tag extras, such as EXTRA_TAG and EXTRA_ID, to
        // the intent when it fires.
        nfcPendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_MUTABLE);

        // Reader-mode callback. It walks the tag's tech list, and on the first entry equal to the
        // MifareUltralight class name, ignoring case, it reads the tag with MifareUltralightReader
        // and logs the JSON before returning. The result is only logged, and a tag without that
        // tech logs a null result.
        nfcReaderCallback = new NfcAdapter.ReaderCallback() {
            @Override
            public void onTagDiscovered(Tag tag) {
                String[] techList = tag.getTechList();

                for (int i = 0; i < techList.length; i++) {
                    DebugLog.log(logTag, "nfc techList=" + techList[i]);
                    if (techList[i].toLowerCase().equals("android.nfc.tech.MifareUltralight".toLowerCase())) {
                        MifareUltralightReader mifareUltralightReader = new MifareUltralightReader();
                        JSONObject result = mifareUltralightReader.readTag(tag);
                        if (result != null) {
                            DebugLog.log("onTagDiscovered", "result=" + result.toString());
                        } else {
                            DebugLog.log("onTagDiscovered", "result1=" + null);
                        }
                        return;
                    }
                }
                DebugLog.log("onTagDiscovered", "result2=" + null);
            }
        };
    }

    /**
     * Installs the same row-click behaviour as setupMemberList; whichever of the two runs last
     * owns the list's click listener.
     */
    public void initListener() {
        listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MusterUser musterUserEntity = musterUsers.get(position);
                Intent intent = new Intent(MusterReportedPointDetailsActivity.this, MusterMemberDetailsActivity.class);
                intent.putExtra("musterUserEntity", musterUserEntity);
                intent.putExtra("musteringEntity", musteringEntity);
                startActivity(intent);
            }
        });
    }

    /**
     * Must run after the layout is set in onCreate, because every lookup here depends on it, and
     * before setupMemberList, which uses listUsers, tvUserCount and noDataView.
     */
    public void initView() {
        tvTryAgainScan = findViewById(R.id.tv_try_again_scan);

        //list users
        listUsers = findViewById(R.id.lv_users);
        tvUserCount = findViewById(R.id.tv_user_count);
        tvListName = findViewById(R.id.tv_list_name);

        noDataView = findViewById(R.id.no_data_view);

        //progress view
        progressView = findViewById(R.id.progress_view);

        //report by buttons view
        reportByButtonsView = findViewById(R.id.report_by_buttons_view);

        //nfc scan view
        nfcScanView = findViewById(R.id.nfc_scan_view);
        tvUserName = findViewById(R.id.tv_user_name);
        tvScanDescription = findViewById(R.id.tv_scan_description);

    }

    /**
     * False until initNfc has run, and also on devices that have no NFC adapter.
     */
    public boolean isNfcAvailable() {
        return nfcAdapter != null;
    }

    /**
     * Fetches the point's reported users from the server at most once per instance. The progress
     * overlay stays up until a response arrives.
     */
    public void loadReportedUsers() {
        // Runs only if nothing has been loaded yet, the summary has pending users, and the start
        // time is above 0. A start time above 0 is also what makes setupMemberList and refreshList
        // skip the local DAO, so the two sources never fill the list in the same instance.
        if (!reportedUsersLoaded && musteringEntity.getPendingCount() > 0 && musteringEntity.getStartTime() > 0) {
            showProgress(0);
            // The request is keyed by the summary's create and end times and the point's sign
            // time; the final 0 is passed as is.
            HttpAPIUtils.musterReportedUsersByPointReq(musteringEntity.getCreateTime(), musteringEntity.getEndTime(), musteringPointEntity.getSignTime(), 0, new HttpCallback() {
                @Override
                public void http_send_res(String data) {
                    try {
                        Logger.log(logTag, "musterReportedUsersRes=" + data);
                        JSONObject dataJson = new JSONObject(data);
                        int resultCode = dataJson.getInt("result_code");
                        // Any result_code other than 1 only hides the progress overlay, and the
                        // list keeps its previous contents.
                        if (resultCode == 1) {
                            dataJson = dataJson.getJSONObject("data");
                            long muster_event_version = dataJson.getLong("muster_event_version");
                            long muster_event_id = dataJson.getLong("muster_event_id");
                            // The event version and id apply to the whole response and are copied
                            // onto every user item.
                            JSONArray usersJson = dataJson.getJSONArray("users");
                            List<MusterUser> musterUsers = new ArrayList<>();
                            for (int i = 0; i < usersJson.length(); i++) {
                                dataJson = usersJson.getJSONObject(i);

                                long user_id = dataJson.getLong("user_id");
                                long point_id = dataJson.getLong("point_id");
                                long op_time = dataJson.getLong("op_time");
                                long op_user_id = dataJson.getLong("op_user_id");
                                String op_user_name = dataJson.getString("op_user_name");
                                String first_name = dataJson.getString("first_name");
                                String last_name = dataJson.getString("last_name");
                                // staff_id, email, comment and last_badge_in_time are optional and
                                // default to an empty string or 0. The remaining user fields are
                                // required: a missing one throws JSONException, which discards the
                                // whole response and hides the progress overlay.
                                String staff_id = "";
                                if (dataJson.has("staff_id")) {
                                    staff_id = dataJson.getString("staff_id");
                                }
                                String email = "";
                                if (dataJson.has("email")) {
                                    email = dataJson.getString("email");
                                }
                                String role = "";
                                if (dataJson.has("comment")) {
                                    role = dataJson.getString("comment");
                                }
                                long created_at_badge = 0;
                                if (dataJson.has("last_badge_in_time")) {
                                    created_at_badge = dataJson.getLong("last_badge_in_time");
                                }

                                MusterUser item = new MusterUser();

                                // The department has its own try, so a malformed department object
                                // loses only the department name and uuid, not the user.
                                if (dataJson.has("department")) {
                                    try {
                                        JSONObject departmentJson = dataJson.getJSONObject("department");
                                        String department_name = departmentJson.getString("name");
                                        String department_uuid = departmentJson.getString("uuid");
                                        item.setDeviceToken(department_name);
                                        item.setAvatar(department_uuid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // JSON values go into MusterUser setters whose names differ from
                                // the keys: user_id into setDepartmentId, email into setStatus,
                                // op_user_name into setAddress, and so on. Code that reads these
                                // users back has to use the matching getters.
                                item.setStatus(email);
                                item.setExtraInfo(staff_id);
                                item.setMessageId(created_at_badge);
                                item.setUserCode(role);
                                item.setDepartmentId(user_id);
                                item.setReplyTime(point_id);
                                item.setSendTime(op_time);
                                item.setLocationTime(op_user_id);
                                item.setAddress(op_user_name);
                                item.setReadTime(muster_event_id);
                                // setConfirmTime takes the summary's create time, not a value from
                                // the response.
                                item.setConfirmTime(musteringEntity.getCreateTime());
                                item.setCreateTime(muster_event_version);
                                item.setFirstName(first_name);
                                item.setLastName(last_name);
                                musterUsers.add(item);
                            }

                            // Sorted with SortUtils.musterUserComparator, so the order shown comes
                            // from that comparator rather than from the response.
                            Collections.sort(musterUsers, SortUtils.musterUserComparator);
                            // Set before the UI post, so any later call to loadReportedUsers skips
                            // the request even if this list is never shown because the activity is
                            // finishing.
                            reportedUsersLoaded = true;
                            // The view is updated only while the activity is not finishing. The
                            // local list declared above hides the field, which is why the field is
                            // reached as MusterReportedPointDetailsActivity.this.musterUsers.
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressView();
                                        // The contents are swapped in place, so the list object
                                        // handed to the adapter in setupMemberList is the one that
                                        // changes.
                                        MusterReportedPointDetailsActivity.this.musterUsers.clear();
                                        MusterReportedPointDetailsActivity.this.musterUsers.addAll(musterUsers);
                                        refreshList();
                                    }
                                });
                            }
                        } else {
                            hideProgressOnUiThread();
                        }
                    } catch (JSONException e) {
                        // A parse error also clears the progress overlay so it does not stay on
                        // screen.
                        e.printStackTrace();
                        hideProgressOnUiThread();
                    }
                    super.http_send_res(data);
                }
            });
        }
    }

    @Override
    public void eventStart(String data) {
    }

    /**
     * Closes this screen when the ended muster is the one shown, by comparing the event's
     * muster_id with the summary's getEndTime(). Malformed data, or a summary that is still null,
     * leaves the screen open, and any exception is only printed.
     */
    @Override
    public void eventEnd(String data) {
        try {
            JSONObject eventJson = new JSONObject(new String(data).trim());
            long endTime = eventJson.getLong("muster_id");
            MusterSummary musteringEntity = this.musteringEntity;
            if (musteringEntity != null && endTime == musteringEntity.getEndTime()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MusterReportedPointDetailsActivity.this.finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a report-info event into MusterUser items and then refreshes the list under the
     * one-second throttle. Parse errors are swallowed by the empty catch, so the throttled refresh
     * after the try runs on every call.
     */
    @Override
    public void musterReportInfo(String data) {
        try {
            JSONObject eventJson = new JSONObject(new String(data));
            long group_id = eventJson.getLong("group_id");
            long reported_member_num = eventJson.getLong("reported_member_num");
            long version = eventJson.getLong("version");

            JSONObject reportJson = eventJson.getJSONObject("report");
            long report_muster_id = reportJson.getLong("muster_id");
            long report_muster_point_id = reportJson.getLong("muster_point_id");
            String report_muster_point_name = reportJson.getString("muster_point_name");
            long report_report_time = reportJson.getLong("report_time");

            // Items are built only when the event carries a member object; group, muster, point,
            // time and version come from the event and report parts.
            if (eventJson.has("member")) {
                MusterUser reportedUser = new MusterUser();
                MusterUser item = new MusterUser();
                item.setConfirmTime(group_id);
                item.setReadTime(report_muster_id);
                item.setMobile(report_muster_point_name);
                item.setReplyTime(report_muster_point_id);
                item.setSendTime(report_report_time);
                item.setCreateTime(version);

                JSONObject memberJson = eventJson.getJSONObject("member");
                if (memberJson.has("member_id")) {
                    long member_id = memberJson.getLong("member_id");
                    item.setDepartmentId(member_id);
                }

                if (memberJson.has("member_name")) {
                    String member_name = memberJson.getString("member_name");
                }

                long report_by_member_id = 0;
                if (memberJson.has("report_by_member_id")) {
                    report_by_member_id = memberJson.getLong("report_by_member_id");
                    item.setLocationTime(report_by_member_id);
                }
                String report_by_member_name = "";
                if (memberJson.has("report_by_member_name")) {
                    report_by_member_name = memberJson.getString("report_by_member_name");
                    item.setAddress(report_by_member_name);
                }
                // When report_users is present, each entry becomes its own item. Each item carries
                // that entry's id and member_type plus the shared event values and the reporting
                // member's id and name.
                if (memberJson.has("report_users")) {
                    List<MusterUser> musterUsers = new ArrayList<>();
                    JSONArray reportUsersJson = memberJson.getJSONArray("report_users");
                    for (int i = 0; i < reportUsersJson.length(); i++) {
                        memberJson = reportUsersJson.getJSONObject(i);
                        String member_name = memberJson.getString("name");
                        long member_id = memberJson.getLong("id");
                        int member_type = memberJson.getInt("member_type");
                        MusterUser reportedUsersItem = new MusterUser();
                        reportedUsersItem.setType(member_type);
                        reportedUsersItem.setDepartmentId(member_id);
                        reportedUsersItem.setConfirmTime(group_id);
                        reportedUsersItem.setReadTime(report_muster_id);
                        reportedUsersItem.setMobile(report_muster_point_name);
                        reportedUsersItem.setReplyTime(report_muster_point_id);
                        reportedUsersItem.setSendTime(report_report_time);
                        reportedUsersItem.setCreateTime(version);
                        reportedUsersItem.setLocationTime(report_by_member_id);
                        reportedUsersItem.setAddress(report_by_member_name);
                        musterUsers.add(reportedUsersItem);

                        member_id = reportedUsersItem.getDepartmentId();
                        long shortNum = Constants.shortNum;
                    }
                } else {
                    long member_id = item.getDepartmentId();
                    long shortNum = Constants.shortNum;
                }
            }
        } catch (Exception e) {

        }

        // Throttle: if a second or more has passed since the last immediate refresh, refresh now
        // and drop any queued message 2; otherwise queue message 2 for the rest of that second.
        // Example: last refresh at t=10000 ms. An event at 10400 with nothing queued queues a
        // refresh for 11400. Another event at 10700 finds one queued and re-queues it 1000 - 700 =
        // 300 ms later, at 11000.
        if (System.currentTimeMillis() - lastRefreshTime >= 1 * 1000) {
            lastRefreshTime = System.currentTimeMillis();
            // Dropping the queued message stops a delayed refresh from repeating this immediate
            // one shortly afterwards.
            uiHandler.removeMessages(2);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        } else if (uiHandler != null) {
            // Only one message 2 is ever pending, because any existing one is removed before a new
            // one is sent.
            if (uiHandler.hasMessages(2)) {
                uiHandler.removeMessages(2);
                uiHandler.sendEmptyMessageDelayed(2, 1 * 1000 - (System.currentTimeMillis() - lastRefreshTime));
            } else {
                uiHandler.sendEmptyMessageDelayed(2, 1 * 1000);
            }
        }
    }

    /**
     * Handles the server's answer to a report. With result 1 it looks through report_users for the
     * user from the last scan. If the activity is still waiting on a scan (reportIndex 2), it
     * shows that user's name, returns reportIndex to 1, shows the muster_str103 toast and plays
     * the green cue. The list is refreshed afterwards whatever the outcome, including parse
     * failures.
     */
    @Override
    public void musterReportRes(String data) {
        try {
            JSONObject jsonObject = new JSONObject(new String(data));
            int result = jsonObject.getInt("result");
            // result_desc is optional, and its absence is ignored.
            try {
                String result_desc = jsonObject.getString("result_desc");
            } catch (Exception e) {

            }
            long group_id = jsonObject.getLong("group_id");
            long report_id = jsonObject.getLong("report_id");
            // Only a result of 1 is searched for the scanned user; group_id and report_id are
            // still required above, and a missing one skips straight to the refresh.
            if (result == 1) {
                JSONObject reportJson = jsonObject.getJSONObject("report");
                long muster_id = reportJson.getLong("muster_id");
                long report_time = jsonObject.getLong("report_time");
                long muster_point_id = reportJson.getLong("muster_point_id");
                long report_by_user_id = reportJson.getLong("report_by_user_id");
                String report_by_user_name = reportJson.getString("report_by_user_name");

                JSONArray reportUsers = reportJson.getJSONArray("report_users");
                List<MusterUser> reportedUsers = new ArrayList<>();
                for (int i = 0; i < reportUsers.length(); i++) {
                    JSONObject member = reportUsers.getJSONObject(i);
                    long userId = member.getLong("id");
                    int member_type = member.getInt("member_type");
                    String member_name = member.getString("name");

                    MusterUser reportedPoint = new MusterUser();
                    reportedPoint.setDepartmentId(userId);

                    reportedPoint.setType(member_type);
                    reportedPoint.setConfirmTime(group_id);
                    reportedPoint.setReadTime(muster_id);

                    reportedUsers.add(reportedPoint);

                    // This match joins the two halves of a scan: submitScanResult stored
                    // lastScannedUserId from the scan response and sent the report notice, and
                    // this reply confirms it.
                    if (lastScannedUserId == userId) {
                        if (isFinishing()) {
                            break;
                        }

                        // A reply that arrives after the countdown or anything else has moved
                        // reportIndex away from 2 is not announced. The loop stops at the first
                        // matching entry in every case.
                        if (binding == null || binding.getReportIndex().intValue() != 2) {
                            break;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MusterReportedPointDetailsActivity.this.tvUserName.setText(lastScannedUserName);
                                MusterReportedPointDetailsActivity.this.binding.setReportIndex(1);
                                Toast.makeText(MyApplication.getInstance(), R.string.muster_str103, Toast.LENGTH_SHORT).show();
                                //播放声音
                                try {
                                    // The previous player is released before the next one is
                                    // created, so the cues do not overlap.
                                    if (mediaPlayer != null) {
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // MediaPlayer.create returns null when the resource cannot be
                                    // prepared; the exception from start is then caught and
                                    // logged, and no cue plays.
                                    mediaPlayer = MediaPlayer.create(MusterReportedPointDetailsActivity.this, R.raw.scan_badge_green);
                                    mediaPlayer.start();
                                } catch (Exception e) {
                                    DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                }
                            }
                        });
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        // Runs even when result is not 1 or parsing failed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    /**
     * Same throttle as the end of musterReportInfo: an immediate refresh at most once per second
     * since lastRefreshTime, with events in between folded into a single queued message 2.
     */
    @Override
    public void musterUserListUpdate() {
        if (System.currentTimeMillis() - lastRefreshTime >= 1 * 1000) {
            lastRefreshTime = System.currentTimeMillis();
            uiHandler.removeMessages(2);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        } else if (uiHandler != null) {
            if (uiHandler.hasMessages(2)) {
                uiHandler.removeMessages(2);
                uiHandler.sendEmptyMessageDelayed(2, 1 * 1000 - (System.currentTimeMillis() - lastRefreshTime));
            } else {
                uiHandler.sendEmptyMessageDelayed(2, 1 * 1000);
            }
        }
    }

    /**
     * Opens the scan overlay and starts a reading session with reportIndex 1. reportFlag is stored
     * as the binding's reportStatus: 1 turns on NFC foreground dispatch here, while the
     * ScanKeyManager listener in onCreate submits only when the status is 2.
     */
    public void startNfcReading(int reportFlag) {
        binding.setReportStatus(reportFlag);
        binding.setReportIndex(1);
        nfcScanView.setVisibility(View.VISIBLE);

        DebugLog.log(logTag, "startNFCReading");
        isNfcReading = true;

        if (reportFlag == 1) {
            // Null filters and tech lists make foreground dispatch deliver every tag to this
            // activity as ACTION_TAG_DISCOVERED, which onNewIntent handles. Without an NFC adapter
            // the session still starts but only logs.
            if (nfcAdapter != null) {
                //前台触发
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);

                // Dispatch is registered even when the NFC radio is off; in that case only the
                // muster_str113 toast is shown.
                if (nfcAdapter.isEnabled()) {
                    DebugLog.log(logTag, "startNFC success");
                } else {
                    DebugLog.log(logTag, "startNFC failed1");
                    Toast.makeText(this, R.string.muster_str113, Toast.LENGTH_SHORT).show();
                }
            } else {
                // 如果nfcAdapter为null表示没有nfc功能
                DebugLog.log(logTag, "startNFC failed2");

            }
        }
    }

    /**
     * Copies the global Constants.isOffline flag into the binding's reportFlag on the main thread,
     * provided the binding exists.
     */
    @Override
    public void offlineChanged() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (binding != null) {
                        if (binding.getReportIndex() == 1) {
                            binding.setReportIndex(1);
                        }
                        binding.setReportFlag(Constants.isOffline);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An offline submission only triggers a list refresh on the main thread; the submitted entity
     * is not read here.
     */
    @Override
    public void offlineSubmit(MusterUser musterUserEntity) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusterReportedPointDetailsActivity.this.refreshList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * List form of the same callback, handled the same way.
     */
    @Override
    public void offlineSubmit(List<MusterUser> musterUserEntity) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusterReportedPointDetailsActivity.this.refreshList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Back closes one overlay per press, in the order scan view, buttons view, progress view, and
     * leaves the screen only when none of them is visible.
     */
    @Override
    public void onBackPressed() {
        if (hideNfcScanView()) {
            return;
        } else if (hideButtonsView()) {
            return;
        } else if (hideProgressView()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Order matters here: the binding must exist before initView looks up views, and dataStore and
     * the views must exist before setupMemberList uses them. initNfc runs last, which is still
     * before onResume can read nfcAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Constants.mContext points at this activity before super.onCreate, and onResume sets it
        // again.
        Constants.mContext = this;
        super.onCreate(savedInstanceState);
        // The listener receives complete values that ScanKeyManager assembles from the key events
        // passed on by dispatchKeyEvent.
        scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {
            @Override
            public void onScanValue(String value) {
                Logger.log(logTag, "ScanKeyManager ScanValue=" + value + " isNFCReading=" + isNfcReading);
                // Scanner text is submitted only during a reading session, only when it is
                // non-empty, and only when reportStatus is 2. It is sent as Base64 of its
                // default-charset bytes, as type 1.
                if (isNfcReading && value != null && !value.equals("")) {
                    if (binding.getReportStatus() != null && binding.getReportStatus().intValue() == 2) {
                        String utf8StringBase64 = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
                        submitScanResult(utf8StringBase64, 1);
                    }
                }
            }
        });

        // Registers for muster events; onDestroy removes it, so the two calls must stay paired.
        MusterEventDetailsActivity.eventListeners.add(this);
        musteringEntity = (MusterSummary) getIntent().getSerializableExtra("musteringEntity");
        musteringPointEntity = (MusterPoint) getIntent().getSerializableExtra("musteringPointEntity");
        // Replaces the static uiHandler with one bound to this instance, so countdown and refresh
        // messages reach the current screen.
        uiHandler = new MyHandler(this);

        // The layout is inflated through data binding, and the bound summary, point and event
        // handler drive the screen's bound views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_muster_reported_point_details);
        binding.setPointItem(musteringEntity);
        binding.setReportEntity(musteringPointEntity);
        ReportedPointDetailsActivityEventHandler eventHandler = new ReportedPointDetailsActivityEventHandler
                (this,
                        musteringEntity,
                        musteringPointEntity);
        binding.setReportedPointEventHandler(eventHandler);
        // Every reading session and countdown returns reportIndex to this starting value of 1.
        binding.setReportIndex(1);

        // Created before setupMemberList, which queries it when the start time is 0.
        dataStore = new MusterUsersDao();
        initView();
        setupMemberList();
        initNfc();
    }

    /**
     * Unregisters from muster events and releases any cue player before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        MusterEventDetailsActivity.eventListeners.remove(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Receives tags from foreground dispatch. Tech and tag intents become a JSON object holding
     * the hex ID as a message record, EXTRA_DATA in Base64 and, for MIFARE Classic tags, four
     * blocks per sector in Base64. NDEF intents become one JSON object per message through
     * NdefParser. Every result goes to submitScanResult as type 0, which drops it unless the scan
     * overlay is visible.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(logTag, "onNewIntent action=" + intent.getAction());
        super.onNewIntent(intent);

        try {
            // Both tech and tag actions are handled alike; with null dispatch filters the tag
            // action is the one normally delivered.
            if (intent.getAction() != null && (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) ||
                    NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))) {
                // The hex string from bytesToHex is what ends up in the message record's id field.
                byte[] myNFCID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                String str = "NFC ID = ";
                String ID = "";
                if (null != myNFCID) {
                    str += bytesToHex(myNFCID);
                    Log.i(logTag, str);
                    ID = bytesToHex(myNFCID);
                } else {
                    Log.i(logTag, str + null);
                }

                // EXTRA_DATA is logged here and, if present, attached below as NfcExtraDataBase64.
                byte[] data = intent.getByteArrayExtra(NfcAdapter.EXTRA_DATA);
                if (null != data) {
                    Log.i(logTag, "onNewIntent data=" + data.length + " str=" + new String(data));
                }

                JSONObject result = new JSONObject();
                JSONArray sectorArray = new JSONArray();
                // A tag extra is needed for the block dump; without one the result carries only
                // the ID record and extra data.
                Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                if (tag != null) {
                    String[] techList = tag.getTechList();
                    for (int i = 0; i < techList.length; i++) {
                        Log.i(logTag, "onNewIntent tag techList=" + techList[i]);
                    }
                    MifareClassic mifareClassic = null;
                    try {
                        // If the tag is not MIFARE Classic, get returns null and the next call
                        // throws into the error2 catch. The result then has no blockDataArray, but
                        // it is still submitted below.
                        mifareClassic = MifareClassic.get(tag);
                        int sectorCount = mifareClassic.getSectorCount();
                        int tagSize = mifareClassic.getSize();
                        // Each sector is tried with the library's default key A.
                        byte[] defaultKeyA = MifareClassic.KEY_DEFAULT;
                        mifareClassic.connect();
                        JSONArray jsonArray = new JSONArray();
                        // a failure to authenticate or read the first block of a sector stops reading further sectors
                        try {
                            for (int j = 0; j < sectorCount; j++) {
                                // The authentication result is only logged; the read goes ahead
                                // either way, and a block the tag refuses to return throws.
                                boolean authSuccess = mifareClassic.authenticateSectorWithKeyA(j, defaultKeyA);
                                Log.i(logTag, "Data in sector: " + j + " auth=" + authSuccess);
                                // sectorToBlock gives the sector's first block, and the next three
                                // are read after it, so sector 2 of a 16-sector tag yields blocks
                                // 8, 9, 10 and 11. Only four blocks per sector are read.
                                int blockIndex = mifareClassic.sectorToBlock(j);
                                //读取第一个块
                                byte[] data0 = mifareClassic.readBlock(blockIndex);
                                // Blocks after the first are inside this inner try, so a failure
                                // there skips the rest of this sector and moves on to the next
                                // one.
                                try {
                                    String blockBase64String = Base64.encodeToString(data0, Base64.DEFAULT);
                                    JSONObject blockDataJson = new JSONObject();
                                    // The first block's entry has only blockData and sectorIndex;
                                    // the other three also carry blockIndex.
                                    blockDataJson.put("blockData", blockBase64String);
                                    blockDataJson.put("sectorIndex", j);
                                    jsonArray.put(blockDataJson);
                                    Log.i(logTag, "Data in sector: " + j + " blockIndex=" + blockIndex + " data=" + Arrays.toString(data0) +
                                            " sectorCount=" + sectorCount + " tagSize=" + tagSize);
                                    //读取第2个块
                                    blockIndex += 1;
                                    byte[] data1 = mifareClassic.readBlock(blockIndex);
                                    blockBase64String = Base64.encodeToString(data1, Base64.DEFAULT);
                                    blockDataJson = new JSONObject();
                                    blockDataJson.put("blockData", blockBase64String);
                                    blockDataJson.put("sectorIndex", j);
                                    blockDataJson.put("blockIndex", blockIndex);
                                    jsonArray.put(blockDataJson);
                                    Log.i(logTag, "Data in sector: " + j + " blockIndex=" + blockIndex + " data=" + Arrays.toString(data1) +
                                            " sectorCount=" + sectorCount + " tagSize=" + tagSize);
                                    //读取第3个块
                                    blockIndex += 1;
                                    byte[] data2 = mifareClassic.readBlock(blockIndex);
                                    blockBase64String = Base64.encodeToString(data2, Base64.DEFAULT);
                                    blockDataJson = new JSONObject();
                                    blockDataJson.put("blockData", blockBase64String);
                                    blockDataJson.put("sectorIndex", j);
                                    blockDataJson.put("blockIndex", blockIndex);
                                    jsonArray.put(blockDataJson);
                                    Log.i(logTag, "Data in sector: " + j + " blockIndex=" + blockIndex + " data=" + Arrays.toString(data2) +
                                            " sectorCount=" + sectorCount + " tagSize=" + tagSize);
                                    //读取第4个块
                                    blockIndex += 1;
                                    byte[] data3 = mifareClassic.readBlock(blockIndex);
                                    blockBase64String = Base64.encodeToString(data3, Base64.DEFAULT);
                                    blockDataJson = new JSONObject();
                                    blockDataJson.put("blockData", blockBase64String);
                                    blockDataJson.put("sectorIndex", j);
                                    blockDataJson.put("blockIndex", blockIndex);
                                    jsonArray.put(blockDataJson);
                                    Log.i(logTag, "Data in sector: " + j + " blockIndex=" + blockIndex + " data=" + Arrays.toString(data3) +
                                            " sectorCount=" + sectorCount + " tagSize=" + tagSize);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            Log.i(logTag, "Data in sector error1=" + e.toString() + " sectorCount=" + sectorCount + " tagSize=" + tagSize);
                            e.printStackTrace();
                        }

                        try {
                            // Reached only when the tag opened as MIFARE Classic. Whatever blocks
                            // were read, even none, are stored before the tag is closed.
                            result.put("blockDataArray", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A failure in close also lands in the error2 catch, after blockDataArray
                        // has already been stored.
                        mifareClassic.close();
                    } catch (Exception e) {
                        DebugLog.log(logTag, "Data in sector error2=" + e.toString() + " ID=" + ID);
                        e.printStackTrace();
                    }
                }

                // With an ID, the result gets a one-record message whose id is the hex ID and
                // whose other fields are empty strings. If building it fails, the scan is dropped
                // without a request.
                if (!ID.equals("")) {
                    try {
                        JSONArray recordArray = new JSONArray();
                        JSONObject recordJson = new JSONObject();
                        recordJson.put("recordType", "");
                        recordJson.put("data", "");
                        recordJson.put("id", ID);
                        recordJson.put("lang", "");
                        recordJson.put("encoding", "");
                        recordArray.put(recordJson);
                        result.put("message", recordArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // EXTRA_DATA, when present, is added next to the message record.
                    if (data != null) {
                        try {
                            result.put("NfcExtraDataBase64", Base64.encodeToString(data, Base64.DEFAULT));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        if (sectorArray.length() > 0) {
                            result.put("sectorArray", sectorArray);
                        }
                        submitScanResult(result.toString(), 0);
                        DebugLog.log(logTag, "scan result1=" + result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without an ID the result is still submitted: with NfcExtraDataBase64 when
                    // EXTRA_DATA exists, and with blockDataArray if the MIFARE read got that far,
                    // otherwise as it stands.
                    if (data != null) {
                        try {
                            result.put("NfcExtraDataBase64", Base64.encodeToString(data, Base64.DEFAULT));

                            if (sectorArray.length() > 0) {
                                result.put("sectorArray", sectorArray);
                            }

                            submitScanResult(result.toString(), 0);
                            DebugLog.log(logTag, "scan result1-1=" + result.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (sectorArray.length() > 0) {
                                result.put("sectorArray", sectorArray);
                            }

                            submitScanResult(result.toString(), 0);
                            DebugLog.log(logTag, "scan result1-2=" + result.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (intent.getAction() != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                // NDEF branch: the same hex ID is computed here and handed to NdefParser for each
                // message.
                JSONObject ndefResultJSON = new JSONObject();
                Parcelable[] rawArray = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                byte[] myNFCID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                String str = "ID = ";
                String ID = "";
                if (null != myNFCID) {
                    str += bytesToHex(myNFCID);
                    Log.i("BaseActivity", str);
                    ID = bytesToHex(myNFCID);
                } else {
                    Log.i("BaseActivity", str + null);
                }
                // Each NDEF message is converted with the tag ID and sent as its own scan request,
                // with the raw message bytes added as ndefDataBase64. A null conversion is
                // skipped, so a tag with several messages can produce several requests.
                if (null != rawArray) {
                    NdefMessage[] ndefMsgs = new NdefMessage[rawArray.length];
                    for (int i = 0; i < rawArray.length; i++) {
                        NdefMessage msg = (NdefMessage) rawArray[i];
                        byte[] messageByte = msg.toByteArray();
                        ndefResultJSON = NdefParser.messageToJson(msg, ID);
                        if (ndefResultJSON != null) {
                            try {
                                ndefResultJSON.put("ndefDataBase64", Base64.encodeToString(messageByte
                                        , Base64.DEFAULT));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DebugLog.log(logTag, "scan result2=" + ndefResultJSON.toString());
                            submitScanResult(ndefResultJSON.toString(), 0);
                        }
                    }
                } else {
                    String ndefResultJSONString;
                    // With no NDEF messages, a tag with an ID still gets the same one-record
                    // message used in the tech branch; without an ID nothing is sent.
                    if (!ID.equals("")) {
                        try {
                            JSONArray recordArray = new JSONArray();
                            JSONObject recordJson = new JSONObject();
                            recordJson.put("recordType", "");
                            recordJson.put("data", "");
                            recordJson.put("id", ID);
                            recordJson.put("lang", "");
                            recordJson.put("encoding", "");
                            recordArray.put(recordJson);
                            ndefResultJSON.put("message", recordArray);
                            ndefResultJSONString = ndefResultJSON.toString();
                            submitScanResult(ndefResultJSONString, 0);
                            DebugLog.log(logTag, "scan result3=" + ndefResultJSONString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure in this method is printed and logged, and the intent is dropped.
            e.printStackTrace();
            DebugLog.log(logTag, "error=" + e.toString());
        }
    }

    @Override
    protected void onPause() {
        try {
            // Foreground dispatch may stay on only while the activity is resumed, so it is
            // switched off on every pause. onResume turns it back on for an active status-1
            // session.
            if (nfcAdapter != null) {
                //前台禁用
                nfcAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume because other screens may have replaced the shared context.
        Constants.mContext = this;

        // Dispatch comes back only for a reading session with status 1 on a device that has an
        // adapter, which matches what startNfcReading switched on.
        if (binding.getReportStatus() != null && binding.getReportStatus().intValue() == 1) {
            if (nfcAdapter != null && isNfcReading) {
                //前台触发
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
            }
        }

        super.onResume();
        // Leaves the screen when the global Constants.isActive flag is false, checked after the
        // superclass has resumed.
        if (!Constants.isActive) {
            finish();
        }
    }

    public void showProgress(int state) {
        // The state is recorded before the overlay is shown. The overlay is hidden again by
        // hideProgressView, from Back or from a finished server load.
        progressState = state;
        progressView.setVisibility(View.VISIBLE);

    }

    public void showButtonsView() {
        reportByButtonsView.setVisibility(View.VISIBLE);

    }

    public boolean hideButtonsView() {
        // Returns whether it hid anything, for onBackPressed's chain.
        if (reportByButtonsView.getVisibility() == View.VISIBLE) {
            reportByButtonsView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Restarts a session without touching the overlay or reportStatus: it resets reportIndex to 1
     * and, for status 1, re-enables foreground dispatch. Unlike startNfcReading, a switched-off
     * NFC radio is only logged and shows no toast.
     */
    public void resumeNfcReading() {
        binding.setReportIndex(1);
        isNfcReading = true;
        if (binding.getReportStatus() != null && binding.getReportStatus().intValue() == 1) {
            if (nfcAdapter != null) {
                //前台触发
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);

                if (nfcAdapter.isEnabled()) {
                    DebugLog.log(logTag, "startNFC success");
                } else {
                    DebugLog.log(logTag, "startNFC failed1");
                }
            } else {
                // 如果nfcAdapter为null表示没有nfc功能
                DebugLog.log(logTag, "startNFC failed2");

            }
        }

    }

    public void refreshList() {
        // Reloads from the DAO only in local mode (start time 0). In server mode it redisplays the
        // list as loadReportedUsers left it, since nothing else refills it. It touches views, so
        // callers post it through runOnUiThread or MyHandler.
        if (musteringEntity.getStartTime() == 0) {
            musterUsers.clear();
            musterUsers.addAll(dataStore.getReportedListByPoint(musteringEntity.getEndTime(), musteringPointEntity.getSignTime(), musteringEntity));
        }
        // Notifies the adapter instead of rebuilding it, which relies on musterUsers being the
        // same list object handed over in setupMemberList.
        memberAdapter.notifyDataSetChanged();
        tvUserCount.setText(musterUsers.size() + "");

        // The empty state swaps the list view for noDataView, as setupMemberList does.
        if (musterUsers.size() == 0) {
            listUsers.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            listUsers.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one scan to the server and drives reportIndex: 2 while the request is out, then 3 with
     * the countdown and the yellow-red cue on any failure. It returns to 1 only through
     * musterReportRes or the end of the countdown. Any failure before the request is sent is only
     * printed.
     */
    public void submitScanResult(String data, int type) {
        try {
            // Scans are dropped while the scan overlay is hidden, so tags or keystrokes outside an
            // open session send nothing.
            if (nfcScanView.getVisibility() != View.VISIBLE) {
                return;
            }

            // Setting 2 before the request lets the callbacks tell whether this scan is still the
            // current one.
            binding.setReportIndex(2);
            // Type 0 sends NFC JSON through musterScanReq with the current group's id and the
            // value 2; any other type takes the keyboard request below.
            if (type == 0) {
                //nfc
                HttpAPIUtils.musterScanReq(ChatActivity.currentGroup2.getGroupId(), 2, data, new HttpCallback() {
                    @Override
                    public void http_send_res(String data) {
                        Logger.log(logTag, "musterScanRes data=" + data);
                        try {
                            // A response is acted on only if the activity is still open and
                            // reportIndex is still 2, so a scan that was already answered or reset
                            // is left alone.
                            if (!isFinishing()) {
                                if (binding != null && binding.getReportIndex().intValue() == 2) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject dataJSON = new JSONObject(data);
                                                int code = dataJSON.getInt("result_code");
                                                // Any result_code other than 1 takes the failure
                                                // path: reportIndex 3, the text showing 3, message 1
                                                // with arg1 = 2 one second later to continue the
                                                // countdown, and the yellow-red cue.
                                                if (code != 1) {
                                                    binding.setReportIndex(3);
                                                    String msgText = getString(R.string.muster_str99);
                                                    msgText = msgText.replace("[%1]", "3");
                                                    tvTryAgainScan.setText(msgText);
                                                    if (uiHandler != null) {
                                                        // Any pending countdown step is removed first, so an
                                                        // older countdown does not run alongside the new
                                                        // one.
                                                        uiHandler.removeMessages(1);
                                                        Message message = new Message();
                                                        message.arg1 = 2;
                                                        message.what = 1;
                                                        uiHandler.sendMessageDelayed(message, 1 * 1000);
                                                    }

                                                    try {
                                                        if (mediaPlayer != null) {
                                                            mediaPlayer.release();
                                                            mediaPlayer = null;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        mediaPlayer = MediaPlayer.create(MusterReportedPointDetailsActivity.this, R.raw.scan_badge_yellow_red);
                                                        mediaPlayer.start();
                                                    } catch (Exception e) {
                                                        DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                                    }
                                                    return;
                                                }
                                                // On success, each returned user becomes the last
                                                // scanned user and has a muster report sent through
                                                // NoticeSender, using the group, the summary's end
                                                // time and the point's sign time.
                                                JSONArray usersJSON = dataJSON.getJSONObject("data").getJSONArray("users");
                                                for (int i = 0; i < usersJSON.length(); i++) {
                                                    JSONObject itemJSON = usersJSON.getJSONObject(i);
                                                    long user_id = itemJSON.getLong("user_id");
                                                    String user_name = itemJSON.getString("user_name");
                                                    String email = itemJSON.getString("email");
                                                    int group_member_type = itemJSON.getInt("group_member_type");
                                                    String role = itemJSON.getString("role");
                                                    String userCode = itemJSON.getString("staff_id");
                                                    // With several users the last one wins, and that is
                                                    // the id musterReportRes waits for. reportIndex
                                                    // stays 2 until that reply arrives or the screen
                                                    // changes state.
                                                    lastScannedUserName = user_name;
                                                    lastScannedUserId = user_id;
                                                    NoticeSender.sendMusterReport(ChatActivity.currentGroup2.getGroupId(), musteringEntity.getEndTime(), musteringPointEntity.getSignTime(), user_id, user_name, group_member_type);
                                                }

                                                // An empty users array takes the same failure path
                                                // as a bad result_code.
                                                if (usersJSON.length() == 0) {
                                                    binding.setReportIndex(3);
                                                    String msgText = getString(R.string.muster_str99);
                                                    msgText = msgText.replace("[%1]", "3");
                                                    tvTryAgainScan.setText(msgText);
                                                    if (uiHandler != null) {
                                                        uiHandler.removeMessages(1);
                                                        Message message = new Message();
                                                        message.arg1 = 2;
                                                        message.what = 1;
                                                        uiHandler.sendMessageDelayed(message, 1 * 1000);
                                                    }
                                                    try {
                                                        if (mediaPlayer != null) {
                                                            mediaPlayer.release();
                                                            mediaPlayer = null;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        mediaPlayer = MediaPlayer.create(MusterReportedPointDetailsActivity.this, R.raw.scan_badge_yellow_red);
                                                        mediaPlayer.start();
                                                    } catch (Exception e) {
                                                        DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                                    }
                                                }
                                            } catch (JSONException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.http_send_res(data);
                    }

                    // A request that fails at the network level takes the same failure path,
                    // posted to the main thread.
                    @Override
                    public void requestFailed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Skipped if reportIndex has already left 2, for example
                                    // because a reply or a countdown has moved it.
                                    if (binding == null || binding.getReportIndex().intValue() != 2) {
                                        return;
                                    }

                                    binding.setReportIndex(3);
                                    String msgText = getString(R.string.muster_str99);
                                    msgText = msgText.replace("[%1]", "3");
                                    tvTryAgainScan.setText(msgText);
                                    if (uiHandler != null) {
                                        uiHandler.removeMessages(1);
                                        Message message = new Message();
                                        message.arg1 = 2;
                                        message.what = 1;
                                        uiHandler.sendMessageDelayed(message, 1 * 1000);
                                    }

                                    try {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        mediaPlayer = MediaPlayer.create(MusterReportedPointDetailsActivity.this, R.raw.scan_badge_yellow_red);
                                        mediaPlayer.start();
                                    } catch (Exception e) {
                                        DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        super.requestFailed();
                    }
                });
            } else {
                //keyboard
                HttpAPIUtils.musterKeyboardScanReq(ChatActivity.currentGroup2.getGroupId(), data, new HttpCallback() {
                    // Keyboard scans go through musterKeyboardScanReq with the Base64 text and the
                    // current group's id. Their responses and failures are handled exactly as in
                    // the NFC branch above.
                    @Override
                    public void http_send_res(String data) {
                        Logger.log(logTag, "musterScanRes data=" + data);
                        try {
                            if (!isFinishing()) {
                                // Same guard as the NFC branch: the response is acted on only
                                // while the screen is open and still waiting with reportIndex 2.
                                if (binding != null && binding.getReportIndex().intValue() == 2) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject dataJSON = new JSONObject(data);
                                                int code = dataJSON.getInt("result_code");
                                                // A result_code other than 1 shows 3, starts the
                                                // countdown one second later with arg1 = 2, and
                                                // plays the yellow-red cue.
                                                if (code != 1) {
                                                    binding.setReportIndex(3);
                                                    String msgText = getString(R.string.muster_str99);
                                                    msgText = msgText.replace("[%1]", "3");
                                                    tvTryAgainScan.setText(msgText);
                                                    if (uiHandler != null) {
                                                        uiHandler.removeMessages(1);
                                                        Message message = new Message();
                                                        message.arg1 = 2;
                                                        message.what = 1;
                                                        uiHandler.sendMessageDelayed(message, 1 * 1000);
                                                    }

                                                    try {
                                                        if (mediaPlayer != null) {
                                                            mediaPlayer.release();
                                                            mediaPlayer = null;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        mediaPlayer = MediaPlayer.create(MusterReportedPointDetailsActivity.this, R.raw.scan_badge_yellow_red);
                                                        mediaPlayer.start();
                                                    } catch (Exception e) {
                                                        DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                                    }
                                                    return;
                                                }
                                                // Each returned user is stored as the last scanned
                                                // user and reported through NoticeSender, so
                                                // musterReportRes can confirm the last one.
                                                JSONArray usersJSON = dataJSON.getJSONObject("data").getJSONArray("users");
                                                for (int i = 0; i < usersJSON.length(); i++) {
                                                    JSONObject itemJSON = usersJSON.getJSONObject(i);
                                                    long user_id = itemJSON.getLong("user_id");
                                                    String user_name = itemJSON.getString("user_name");
                                                    String email = itemJSON.getString("email");
                                                    int group_member_type = itemJSON.getInt("group_member_type");
                                                    String role = itemJSON.getString("role");
                                                    String userCode = itemJSON.getString("staff_id");
                                                    lastScannedUserName = user_name;
                                                    lastScannedUserId = user_id;
                                                    NoticeSender.sendMusterReport(ChatActivity.currentGroup2.getGroupId(), musteringEntity.getEndTime(), musteringPointEntity.getSignTime(), user_id, user_name, group_member_type);
                                                }

                                                // An empty users array fails the same way, so an
                                                // unknown badge ends in the countdown rather than
                                                // leaving reportIndex at 2.
                                                if (usersJSON.length() == 0) {
                                                    binding.setReportIndex(3);
                                                    String msgText = getString(R.string.muster_str99);
                                                    msgText = msgText.replace("[%1]", "3");
                                                    tvTryAgainScan.setText(msgText);
                                                    if (uiHandler != null) {
                                                        uiHandler.removeMessages(1);
                                                        Message message = new Message();
                                                        message.arg1 = 2;
                                                        message.what = 1;
                                                        uiHandler.sendMessageDelayed(message, 1 * 1000);
                                                    }
                                                    try {
                                                        if (mediaPlayer != null) {
                                                            mediaPlayer.release();
                                                            mediaPlayer = null;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        mediaPlayer = MediaPlayer.create(MusterReportedPointDetailsActivity.this, R.raw.scan_badge_yellow_red);
                                                        mediaPlayer.start();
                                                    } catch (Exception e) {
                                                        DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.http_send_res(data);
                    }

                    // A network failure shows the same countdown and cue, but only if reportIndex
                    // is still 2 when it runs.
                    @Override
                    public void requestFailed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (binding == null || binding.getReportIndex().intValue() != 2) {
                                        return;
                                    }

                                    binding.setReportIndex(3);
                                    String msgText = getString(R.string.muster_str99);
                                    msgText = msgText.replace("[%1]", "3");
                                    tvTryAgainScan.setText(msgText);
                                    if (uiHandler != null) {
                                        uiHandler.removeMessages(1);
                                        Message message = new Message();
                                        message.arg1 = 2;
                                        message.what = 1;
                                        uiHandler.sendMessageDelayed(message, 1 * 1000);
                                    }

                                    try {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        mediaPlayer = MediaPlayer.create(MusterReportedPointDetailsActivity.this, R.raw.scan_badge_yellow_red);
                                        mediaPlayer.start();
                                    } catch (Exception e) {
                                        DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        super.requestFailed();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
