/*
 * Receives an Android share of either text or files, checks it against size and count limits,
 * previews accepted files as pages in a ViewPager, and lists the groups the share may go to. Once
 * the user picks a group and confirms, it starts ChatActivity with the text or the file paths and
 * finishes. onCreate sends users who are not logged in to LoginActivity with the share data copied
 * over; otherwise it calls initViews, loadGroups, bindListeners and handleShareIntent in that
 * order, because each step uses views or state set by the one before. filteredGroups is the single
 * list behind the group adapter and is rebuilt in place by the search watcher and by message 1 on
 * the public static updateHandler. Message 2 finishes a share that was held back while
 * Constants.isOffline was set.
 */
package com.zallania.jalsatec.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.jalsatec.MyView.MyFunctionViewPager;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.FileAdapter;
import com.zallania.jalsatec.adapter.NoticeGroupSearchAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.NetworkTypeHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

public class ShareToJalsaTecActivity extends BaseActivity {
    TextView titleView;
    TextView cancelView;
    TextView shareInfoView;
    ImageView backButton;
    ListView groupListView;
    NoticeGroupSearchAdapter searchAdapter;
    EditText searchEditText;
    ImageView searchIcon;
    TextView sendView;
    /**
     * Public and static so the handler can be reached from outside this class; assigned in
     * initViews and cleared in onDestroy only while it still belongs to this instance.
     */
    public static Handler updateHandler;
    /**
     * Copy of the handler this instance created, so onDestroy can tell whether the static field
     * was since replaced by another instance.
     */
    private Handler ownUpdateHandler;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    MyFunctionViewPager functionViewPager;
    /**
     * One view per preview page, built by handleShareIntent and served by GuidePageAdapter; it
     * stays null when nothing was shared as files.
     */
    List<View> pageViews;
    /**
     * One dot per entry of pageViews, in the same order; onPageSelected indexes it by page
     * position.
     */
    ImageView[] indicators;
    private ImageView currentIndicator;
    LinearLayout gridLayout;
    GuidePageAdapter pagerAdapter;
    /**
     * Validation flags set by handleShareIntent; at its end only the first false one in the order
     * filesValid, fileCountOk, fileSizeOk, textSizeOk is reported to the user.
     */
    boolean fileCountOk = true;
    boolean fileSizeOk = true;
    boolean filesValid = true;
    boolean textSizeOk = true;
    /**
     * Starts true and is kept up to date by the layout listener added in onResume; onBackPressed
     * reads it to decide whether the soft keyboard must be toggled away first.
     */
    boolean isHidden = true;
    /**
     * Non-empty shared text takes precedence over shareFiles when the chat intent is built, so at
     * most one of the two is forwarded.
     */
    String shareText = "";
    List<File> shareFiles = new ArrayList<>();
    /**
     * Backing list handed to the search adapter; every refresh clears and refills this same
     * instance rather than replacing it, so the adapter only needs notifyDataSetChanged.
     */
    List<GroupEntity> filteredGroups = new ArrayList<>();
    String intentAction = "";
    String intentType = "";
    Bundle intentExtras;
    /**
     * Group chosen while Constants.isOffline was set; message 2 on updateHandler uses it to open
     * the chat once the loading dialog is still showing.
     */
    GroupEntity pendingGroup;
    /**
     * Built in loadGroups; while it is showing, a held share is still waiting, and because it can
     * be cancelled by a touch outside it, cancelling it stops message 2 from opening the chat.
     */
    ContentDialog loadingDialog;
    /**
     * Orders groups by a chain of tiers, each only consulted when all earlier ones tie: sticky
     * order, pending activity, the special ids -1, -2 and -3, unread channels, latest time, tip
     * flag, unread channels again, then name. Each tier returns a different magnitude, but
     * Collections.sort only uses the sign; a positive result puts chat1 after chat2. Both
     * SharedPreferences files are fetched on every comparison.
     */
    private final Comparator<GroupEntity> stickyOrderComparator = new Comparator<GroupEntity>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(GroupEntity chat1, GroupEntity chat2) {
            // Both preference files are named after the current account, so each account keeps its
            // own unread counts and sticky order.
            SharedPreferences unreadInfo = getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
            SharedPreferences stickyOrderPrefs = getSharedPreferences(Constants.account + "_sticky_on_top", Context.MODE_PRIVATE);

            int order1;
            int order2;

            // Channel、Safety Network 或普通群组的置顶顺序
            if (chat1.isForbidden()) {
                // Forbidden groups read a channel key, group id -3 a safety network key, and all
                // others a group key; a missing key gives -1, which is then treated the same as an
                // explicit 0.
                order1 = stickyOrderPrefs.getInt("channel_sticky_order_" + chat1.getGroupId(), -1);
                order1 = (order1 == -1) ? 0 : order1;
            } else if (chat1.getGroupId() == -3L) {
                order1 = stickyOrderPrefs.getInt("safety_network_sticky_order_" + chat1.getGroupId(), -1);
                order1 = (order1 == -1) ? 0 : order1;
            } else {
                order1 = stickyOrderPrefs.getInt("group_sticky_order_" + chat1.getGroupId(), -1);
                order1 = (order1 == -1) ? 0 : order1;
            }

            if (chat2.isForbidden()) {
                order2 = stickyOrderPrefs.getInt("channel_sticky_order_" + chat2.getGroupId(), -1);
                order2 = (order2 == -1) ? 0 : order2;
            } else if (chat2.getGroupId() == -3L) {
                order2 = stickyOrderPrefs.getInt("safety_network_sticky_order_" + chat2.getGroupId(), -1);
                order2 = (order2 == -1) ? 0 : order2;
            } else {
                order2 = stickyOrderPrefs.getInt("group_sticky_order_" + chat2.getGroupId(), -1);
                order2 = (order2 == -1) ? 0 : order2;
            }

            // 置顶优先级最高
            int proity = order2 - order1;
            // Higher sticky order sorts first. Example: chat1 has order 0 and chat2 has order 3,
            // so proity is 3, the method returns 8 and chat2 is placed before chat1.
            if (proity != 0) return proity > 0 ? 8 : -1;

            // Every shared map here is keyed by the group id turned into a decimal string, so a
            // group id of 12 is looked up as "12".
            ConcurrentHashMap draftMessages = MainActivity.draftMessageMap.get(chat1.getGroupId() + "");
            ConcurrentHashMap draftMessages2 = MainActivity.pendingMessageMap.get(chat1.getGroupId() + "");
            Long MToDoCount = Constants.taskMToDoCount.get(chat1.getGroupId() + "");
            if (MToDoCount == null || MToDoCount <= 0) {
                MToDoCount = 0L;
            }
            boolean isTyping = MainActivity.typingStateMap.get(chat1.getGroupId() + "") != null;
            boolean isTyping1 = MainActivity.pendingNoticeMap.get(chat1.getGroupId() + "") != null;
            boolean isTyping2 = MainActivity.pendingAlertMap.get(chat1.getGroupId() + "") != null;

            // proity1 is 1 when chat1 shows any pending activity: a typing entry, a positive task
            // count, a non-empty pending or draft message map, or a pending notice or alert entry.
            int proity1 = (((isTyping) || (MToDoCount > 0) || (draftMessages2 != null && draftMessages2.size() > 0) || (isTyping1) || (isTyping2) || (draftMessages != null && draftMessages.size() > 0)) ? 1 : 0);

            boolean isTyping0 = MainActivity.typingStateMap.get(chat2.getGroupId() + "") != null;
            ConcurrentHashMap draftMessages0 = MainActivity.draftMessageMap.get(chat2.getGroupId() + "");
            ConcurrentHashMap draftMessages20 = MainActivity.pendingMessageMap.get(chat2.getGroupId() + "");

            boolean isTyping10 = MainActivity.pendingNoticeMap.get(chat2.getGroupId() + "") != null;

            Long MToDoCount0 = Constants.taskMToDoCount.get(chat2.getGroupId() + "");
            if (MToDoCount0 == null || MToDoCount0 <= 0) {
                MToDoCount0 = 0L;
            }

            boolean isTyping20 = MainActivity.pendingAlertMap.get(chat2.getGroupId() + "") != null;

            int proity10 = (((isTyping0) || (MToDoCount0 > 0) || (draftMessages20 != null && draftMessages20.size() > 0) || (isTyping10) || (isTyping20) || (draftMessages0 != null && draftMessages0.size() > 0)) ? 1 : 0);

            // Site and threat assessment to-do counts are summed, and a positive total also marks
            // the group as active; any exception from these lookups leaves the flag as computed
            // above.
            try {
                long count1 = 0L;
                if (Constants.assessSiteToDoCount.get(chat1.getGroupId() + "") != null) {
                    count1 += Constants.assessSiteToDoCount.get(chat1.getGroupId() + "");
                }
                if (Constants.assessThreatToDoCount.get(chat1.getGroupId() + "") != null) {
                    count1 += Constants.assessThreatToDoCount.get(chat1.getGroupId() + "");
                }

                if (count1 > 0) {
                    proity1 = 1;
                }
            } catch (Exception ignored) {
            }

            try {
                long count0 = 0L;
                if (Constants.assessSiteToDoCount.get(chat2.getGroupId() + "") != null) {
                    count0 += Constants.assessSiteToDoCount.get(chat2.getGroupId() + "");
                }
                if (Constants.assessThreatToDoCount.get(chat2.getGroupId() + "") != null) {
                    count0 += Constants.assessThreatToDoCount.get(chat2.getGroupId() + "");
                }

                if (count0 > 0) {
                    proity10 = 1;
                }
            } catch (Exception ignored) {
            }

            proity = proity10 - proity1;
            // A group with pending activity sorts before one without; for example proity1 0 and
            // proity10 1 gives 7, so chat2 comes first.
            if (proity != 0) return proity > 0 ? 7 : -2;

            // Ids -1, -2 and -3 are pinned above ordinary groups once the earlier tiers tie.
            int proity0 = (chat1.getGroupId() == -1 || chat1.getGroupId() == -2 || chat1.getGroupId() == -3) ? 1 : 0;
            int proity20 = (chat2.getGroupId() == -1 || chat2.getGroupId() == -2 || chat2.getGroupId() == -3) ? 1 : 0;
            proity = proity20 - proity0;
            if (proity != 0) return proity > 0 ? 6 : -3;

            // 未读优先（Channel）
            proity0 = (chat1.isForbidden() && unreadInfo != null
                    && unreadInfo.getInt("channel_" + chat1.getGroupId(), 0) > 0) ? 1 : 0;

            proity20 = (chat2.isForbidden() && unreadInfo != null
                    && unreadInfo.getInt("channel_" + chat2.getGroupId(), 0) > 0) ? 1 : 0;

            proity = proity20 - proity0;
            if (proity != 0) return proity > 0 ? 5 : -4;

            // 时间优先（最后消息时间或设置时间）
            long proity1x = chat2.getSettings().getLastUpdateTime();
            long proity2x = chat1.getSettings().getLastUpdateTime();
            // Forbidden groups use getLastMessageTime divided by 1000; other groups use the
            // settings update time, or the creation time when the update time is 0 and the
            // creation time is not.
            proity2x = chat1.isForbidden() ? chat1.getLastMessageTime() / 1000 :
                    (proity2x == 0 && chat1.getSettings().getCreateTime() != 0 ? chat1.getSettings().getCreateTime() : proity2x);

            proity1x = chat2.isForbidden() ? chat2.getLastMessageTime() / 1000 :
                    (proity1x == 0 && chat2.getSettings().getCreateTime() != 0 ? chat2.getSettings().getCreateTime() : proity1x);

            // Later time sorts first. Example: chat1 at 100 and chat2 at 250 give proity 150, so 4
            // is returned and chat2 precedes chat1. The long difference is narrowed to int before
            // the sign test.
            proity = (int) (proity1x - proity2x);

            Logger.log("jdoe", "proity2=" + proity);

            if (proity != 0) return proity > 0 ? 4 : -5;

            // 是否有新提示
            // The unread tip count per group is kept by countUnreadTips in unreadTipCountMap.
            Integer proity1xxCount = MainActivity.unreadTipCountMap.get(String.valueOf(chat1.getGroupId()));
            // A group without an entry counts as 0 tips.
            int proity1xx = proity1xxCount == null ? 0 : proity1xxCount;

            String mDc = MainActivity.tipFlagMap.get(String.valueOf(chat1.getGroupId()));

            // proity1x is reused here as a 0 or 1 flag: set only when the group has a positive tip
            // count and its tip flag equals "1".
            proity1x = proity1xx > 0 && (mDc != null && mDc.equals("1")) ? 1 : 0;

            // The unread tip count per group is kept by countUnreadTips in unreadTipCountMap.
            Integer proity2xxCount = MainActivity.unreadTipCountMap.get(String.valueOf(chat2.getGroupId()));
            int proity2xx = proity2xxCount == null ? 0 : proity2xxCount;

            String mDc1 = MainActivity.tipFlagMap.get(String.valueOf(chat2.getGroupId()));

            proity2x = proity2xx > 0 && (mDc1 != null && mDc1.equals("1")) ? 1 : 0;

            proity = (int) (proity2x - proity1x);
            // Note the subtraction order differs from the earlier tiers, but the result is the
            // same: the flagged group goes first, so proity1x 0 and proity2x 1 return 3.
            if (proity != 0) return proity > 0 ? 3 : -6;

            //未读状态（数值型）；第一个群组出错时两者都按 0 处理
            int proity2xxx = 0;
            int proity1xxx = 0;
            // The inner try lets chat1's flag survive when only chat2's lookup throws; chat2's
            // flag then stays 0.
            try {
                // Logging only; a null name makes equals throw, which the enclosing catch turns
                // into both flags staying 0.
                if (chat1.getNoticeGroupName().equals("Preview News")) {
                    Logger.log("jdoe", "unread=" + unreadInfo.getInt("channel_" + chat1.getGroupId(), 0));
                }
                proity1xxx = (chat1.isForbidden()
                        && unreadInfo.getInt("channel_" + chat1.getGroupId(), 0) > 0) ? 1 : 0;

                try {
                    if (chat2.getNoticeGroupName().equals("Preview News")) {
                        Logger.log("jdoe", "unread=" + unreadInfo.getInt("channel_" + chat2.getGroupId(), 0));
                    }
                    proity2xxx = (chat2.isForbidden()
                            && unreadInfo.getInt("channel_" + chat2.getGroupId(), 0) > 0) ? 1 : 0;
                } catch (Exception ignored) {
                }
            } catch (Exception ignored) {
            }

            proity = proity2xxx - proity1xxx;
            if (proity != 0) return proity > 0 ? 2 : -7;

            //名字排序
            Logger.log("jdoe", "proity3=" + (chat1.getNoticeGroupName() == null) + "" + (chat2.getNoticeGroupName() == null));


            // The last tie-breaker compares trimmed lower-case sort keys from PinyinHelper; the ""
            // + prefix turns a null name into the text "null" instead of throwing. Ascending
            // order, so "alpha" precedes "beta".
            proity = PinyinHelper.toSortKey("" + chat1.getNoticeGroupName())
                    .trim().toLowerCase()
                    .compareTo(
                            PinyinHelper.toSortKey("" + chat2.getNoticeGroupName())
                                    .trim().toLowerCase()
                    );
            if (proity != 0) return proity > 0 ? 1 : -8;

            // Only reached when every tier ties, so the sort keeps such groups in their existing
            // relative order.
            return 0;
        }
    };


    /**
     * Turns a shared Uri into a file system path: a Uri with no scheme or the file scheme yields
     * its own path, and a content Uri is looked up through the MediaStore DATA column. Any other
     * scheme, a failed query, an empty cursor or a missing column gives null. Paths that resolve
     * inside the app's own data directory are also returned as null, so callers treat them as
     * unusable.
     */
    public String getPathFromUri(Activity context, Uri uri) {
        String uriString = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {        //判断协议
                uriString = uri.getPath();   //直接把uri路径作为图片路径(不好)
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {   //判断是不是文件格式
                uriString = uri.getPath();  //直接把uri路径作为图片路径
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {  //判断是不是Uri格式
                Cursor cursor = null;
                try {
                    // If the query throws, cursor stays null and the result stays null as well.
                    cursor = getContentResolver().query(uri,
                            new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            //根据uri返回图片路径
                            uriString = cursor.getString(index);

                        }
                    }
                    // The cursor is closed once it was obtained, whether or not a row or column
                    // was found.
                    cursor.close();
                }
            }
        }
        // Final check applied to every scheme, so a file Uri pointing into this app's data
        // directory is rejected the same way as a content Uri resolving there.
        if (uriString != null && isInAppDataDir(uriString)) {
            return null;
        }
        return uriString;
    }

    /**
     * Canonical paths resolve "." and ".." parts and symbolic links before comparing, so a path
     * such as the data directory followed by "/files/../files/a.jpg" still counts as inside.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling such as "/data/appx" from matching a data
            // directory of "/data/app"; the directory itself also matches.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // When either path cannot be resolved the method answers true, so getPathFromUri
            // returns null for that file.
            return true;
        }
    }

    /**
     * Wires the cancel text, the live search and the Enter key; it must run after initViews, which
     * looks up these views, and after loadGroups, which sets the first adapter.
     */
    public void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilt on every keystroke from NoticeGroupsActivity.groupList, or from
                // MainActivity.groupMap when that list is empty, using the same filter as
                // loadGroups. Matching is a case-insensitive substring test on trimmed text, and
                // an empty query lists every eligible group. Exceptions are swallowed, and the
                // adapter is told of whatever the list then holds.
                try {
                    // The list is cleared first so a failure part way through leaves a partial
                    // list, which the catch below still reports to the adapter.
                    filteredGroups.clear();

                    String searchText = s.toString().trim();
                    List<GroupEntity> sourceGroups = NoticeGroupsActivity.groupList;
                    if (sourceGroups.size() == 0) {
                        sourceGroups = new ArrayList<>(MainActivity.groupMap.values());
                    }
                    if (!s.toString().trim().equals("")) {
                        for (int i = 0; i < sourceGroups.size(); i++) {
                            GroupEntity item = sourceGroups.get(i);

                            if (item != null && item.getGroupId() > 0 && !item.isForbidden()) {
                                if (item.getNoticeGroupName() != null && item.getNoticeGroupName().toLowerCase().trim().indexOf(s.toString().toLowerCase().trim()) >= 0) {
                                    // Groups with group type 9 and share mode 0 are never offered
                                    // as targets.
                                    if (!(item.getGroupType() == 9 && item.getShareMode() == 0)) {
                                        filteredGroups.add(item);
                                    }
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < sourceGroups.size(); i++) {
                            GroupEntity item = sourceGroups.get(i);

                            if (item != null && item.getGroupId() > 0 && !item.isForbidden()) {
                                    if (!(item.getGroupType() == 9 && item.getShareMode() == 0)) {
                                        filteredGroups.add(item);
                                    }
                            }
                        }
                    }
                    // A list taken straight from NoticeGroupsActivity.groupList keeps that list's
                    // order; only the copy made from MainActivity.groupMap, which has no given
                    // order, is sorted with stickyOrderComparator.
                    if (sourceGroups != NoticeGroupsActivity.groupList) {
                        Collections.sort(filteredGroups, stickyOrderComparator);
                    }


                    // Normally an adapter already exists from loadGroups, so only the keyword
                    // changes and the refilled list is redrawn.
                    if (searchAdapter != null) {
                        //如果adapter不为空，则刷新数据
                        searchAdapter.setKeyword(searchText);
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        //初始化adapter并设置数据
                        searchAdapter = new NoticeGroupSearchAdapter(ShareToJalsaTecActivity.this, filteredGroups, searchText, new NoticeGroupSearchAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // A network type of 0 only shows an error dialog; nothing is
                                // selected or sent.
                                if (new NetworkTypeHelper().getNetType(ShareToJalsaTecActivity.this) == 0) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShareToJalsaTecActivity.this);
                                    builder.setMessageRes(R.string.network_error);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeHidden(true);
                                    Dialog dialog = builder.buildAlertDialog();
                                    dialog.show();
                                    return;
                                }

                                // position indexes filteredGroups, so the list must not change
                                // between the adapter drawing it and this click.
                                final GroupEntity group = filteredGroups.get(position);

                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShareToJalsaTecActivity.this);
                                builder.setMessage("" + group.getNoticeGroupName());
                                builder.setTitleRes(R.string.ShareToJalsaTecActivity_str6);
                                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // While offline the share is not started: the loading
                                        // dialog is shown and the group kept in pendingGroup until
                                        // message 2 arrives on updateHandler.
                                        if (Constants.isOffline) {
                                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                                loadingDialog.show();
                                            }
                                            pendingGroup = group;
                                            return;
                                        }

                                        Intent intent = new Intent();
                                        intent.setClass(ShareToJalsaTecActivity.this, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", group);

                                        intent.putExtras(mBundle);
                                        // Text wins over files; files are passed as absolute path
                                        // strings under "files".
                                        if (shareText != null && !shareText.equals("")) {
                                            intent.putExtra("shareInfo", shareText);
                                        } else if (shareFiles.size() > 0) {
                                            ArrayList<String> shareFilesPath = new ArrayList<>();

                                            for (int i = 0; i < shareFiles.size(); i++) {
                                                shareFilesPath.add(shareFiles.get(i).getAbsolutePath());
                                            }
                                            intent.putStringArrayListExtra("files", shareFilesPath);
                                        }
                                        startActivity(intent);
                                        // The share screen closes once the chat is started.
                                        finish();
                                    }
                                });
                                builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                Dialog contactDialog = builder.buildAlertDialog();
                                contactDialog.show();

                            }
                        });
                        groupListView.setAdapter(searchAdapter); // ListView绑定adapter
                    }
                } catch (Exception e) {
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter hides the keyboard; returning false leaves the event to
                // the default handling as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }

    /**
     * Keeps the indicator dots in step with the preview page the user lands on.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            try {
                for (int i = 0; i < indicators.length; i++) {
                    // Each pass marks the chosen dot, then every other dot is reset; an index
                    // outside the array throws and is swallowed, leaving the dots as they were.
                    indicators[arg0].setImageResource(R.drawable.view_pager_selected_icon);

                    if (arg0 != i) {
                        indicators[i].setImageResource(R.drawable.view_pager_no_selected_icon);
                    }
                }

            } catch (Exception e) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Serves the page views in pageViews through the View-based PagerAdapter methods; each page
     * object is the view itself.
     */
    class GuidePageAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View view, int arg1, Object arg2) {
            try {
                ((ViewPager) view).removeView(pageViews.get(arg1));
            } catch (Exception e) {
            }
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            try {
                // pageViews is null until handleShareIntent builds it, in which case the exception
                // path reports 0 pages.
                return pageViews.size();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View view, int position) {
            try {
                ((ViewPager) view).addView(pageViews.get(position));
                // The page view is returned as the page key, which isViewFromObject then matches
                // by identity.
                return pageViews.get(position);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {


        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so restoreState has nothing to read back.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }

    /**
     * Reads the launching intent: ACTION_SEND carries either text/plain with EXTRA_TEXT or one
     * EXTRA_STREAM Uri, ACTION_SEND_MULTIPLE carries text or a list of Uris. Accepted files go to
     * shareFiles and preview pages to pageViews, and the validation flags are set along the way.
     * The file count label and at most one warning or blocking dialog are shown at the end. It
     * uses views from initViews, so it runs last in onCreate.
     */
    public void handleShareIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Logger.log("jdoe", "Share action=" + intent.getAction());

            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                // Only the exact type "text/plain" with non-null text goes down the text path; any
                // other type is treated as a file share.
                if (intent.getType().equals("text/plain") && extras.get(Intent.EXTRA_TEXT) != null) {
                    shareText = extras.get(Intent.EXTRA_TEXT).toString();
                    // The limit is on encoded bytes in the platform default charset, not
                    // characters: 200 characters that take 3 bytes each are 600 bytes and fail.
                    // Text over the limit is still kept in shareText but is not previewed.
                    if (shareText.getBytes().length <= 500) {
                        shareInfoView.setVisibility(View.VISIBLE);
                        shareInfoView.setText(shareText);
                    } else {
                        textSizeOk = false;
                    }
                } else {
                    // The single-item path handles one Uri, so shareFiles holds at most one file
                    // here.
                    shareFiles.clear();
                    Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                    boolean isMp4 = false;
                    if (uri != null) {
                        String path = getPathFromUri(ShareToJalsaTecActivity.this, uri);
                        Logger.log("jdoe", "Share path2=" + path);
                        if (path != null) {
                            File file = new File(path);
                            File imageFile = file;
                            // The extension is the text after the last dot, lower-cased; a name
                            // without a dot yields the whole name, so "clip.MP4" gives "mp4" and
                            // "README" gives "readme".
                            String fileType = imageFile.getName().substring(imageFile.getName().lastIndexOf(".") + 1).toLowerCase();
                            // isMp4 ends up false for the listed image and video extensions and
                            // true for any other extension; it then picks the adapter mode 1 or 0
                            // below.
                            if (fileType.equals("mp4") || fileType.equals("3gp") || fileType.equals("mpg") || fileType.equals("3gp") || fileType.equals("jpg") || fileType.equals("gif") || fileType.equals("png") || fileType.equals("jpeg") || fileType.equals("bmp")) {
                                isMp4 = false;
                            } else {
                                isMp4 = true;
                            }
                            // A file is kept only while fewer than 9 are held and it is at most 8
                            // * 1024 * 1024 = 8,388,608 bytes; a file of 8,388,609 bytes is
                            // dropped and clears fileSizeOk.
                            if (shareFiles.size() < 9 && file.length() <= 8 * 1024 * 1024) {
                                shareFiles.add(file);
                            }
                            if (shareFiles.size() > 9) {
                                fileCountOk = false;
                            }
                            if (file.length() > 8 * 1024 * 1024) {
                                fileSizeOk = false;
                            }
                        }
                    }

                    // filesValid only fails when an oversized file was seen and no file was kept
                    // at all, which leads to the blocking dialog at the end.
                    if (!fileSizeOk && shareFiles.size() == 0) {
                        filesValid = false;
                    }

                    View view1;
                    pageViews = new ArrayList<View>();

                    // One file gives one page and the dot row is hidden because there is nothing
                    // to page through.
                    if (shareFiles.size() == 1) {
                        if (!isMp4) {
                            view1 = inflater.inflate(R.layout.share_to_jalsatec_gridview2, null);

                            GridView functionGridView = (GridView) view1.findViewById(R.id.function_grideview);
                            FileAdapter adapter = new FileAdapter(shareFiles, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                            functionGridView.setAdapter(adapter);
                            pageViews.add(view1);
                        } else {
                            view1 = inflater.inflate(R.layout.share_to_jalsatec_gridview2, null);

                            GridView functionGridView = (GridView) view1.findViewById(R.id.function_grideview);
                            FileAdapter adapter = new FileAdapter(shareFiles, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                            functionGridView.setAdapter(adapter);
                            pageViews.add(view1);
                        }
                        gridLayout.setVisibility(View.GONE);
                    } else if (shareFiles.size() == 0) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShareToJalsaTecActivity.this);
                        builder.setMessageRes(R.string.ShareToJalsaTecActivity_str9);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeHidden(true);
                        Dialog contactDialog = builder.buildAlertDialog();
                        contactDialog.setCancelable(false);
                        contactDialog.show();
                    }

                    // One dot per page, each twice the configured icon width wide, with the first
                    // dot marked as selected.
                    indicators = new ImageView[pageViews.size()];

                    int width = (int) (getResources().getDimension(R.dimen.view_pager_selected_icon_witdth));
                    for (int i = 0; i < pageViews.size(); i++) {
                        currentIndicator = new ImageView(ShareToJalsaTecActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        currentIndicator.setLayoutParams(params);
                        currentIndicator.setPadding(5, 5, 5, 5);
                        indicators[i] = currentIndicator;
                        if (i == 0) {
                            indicators[i].setImageResource(R.drawable.view_pager_selected_icon);
                        } else {
                            indicators[i].setImageResource(R.drawable.view_pager_no_selected_icon);
                        }
                        gridLayout.addView(indicators[i]);
                    }

                    // The adapter is attached only after pageViews is complete, because getCount
                    // reads its size.
                    pagerAdapter = new GuidePageAdapter();

                    functionViewPager.setAdapter(pagerAdapter);

                    functionViewPager.setOnPageChangeListener(new PageChangeListener());

                }

            } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                if (intent.getType().equals("text/plain") && extras.get(Intent.EXTRA_TEXT) != null) {
                    shareText = extras.get(Intent.EXTRA_TEXT).toString();
                } else {
                    shareFiles.clear();
                    //获取多张图像
                    ArrayList<Uri> uri_arrayList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    boolean isMp4 = false;
                    if (uri_arrayList != null) {
                        for (int i = 0; i < uri_arrayList.size(); i++) {
                            String path = getPathFromUri(ShareToJalsaTecActivity.this, uri_arrayList.get(i));
                            Logger.log("jdoe", "Share path2=" + path);
                            if (path != null) {
                                File file = new File(path);
                                File imageFile = file;
                                String fileType = imageFile.getName().substring(imageFile.getName().lastIndexOf(".") + 1).toLowerCase();
                                // isMp4 is set once any file has an extension outside the list and
                                // is never reset, so one such file switches the layout for all
                                // files in the share.
                                if (!fileType.equals("mp4") && !fileType.equals("3gp") && !fileType.equals("mpg") && !fileType.equals("3gp") && !fileType.equals("jpg") && !fileType.equals("gif") && !fileType.equals("png") && !fileType.equals("jpeg") && !fileType.equals("bmp")) {
                                    isMp4 = true;
                                }

                                // The first 9 files within the size limit are kept. Example: 11
                                // small files keep the first 9 and clear fileCountOk; an oversized
                                // file clears only fileSizeOk, whatever the count.
                                if (shareFiles.size() < 9 && file.length() <= 8 * 1024 * 1024) {
                                    shareFiles.add(file);
                                } else if (shareFiles.size() >= 9 && file.length() <= 8 * 1024 * 1024) {
                                    fileCountOk = false;
                                }
                                if (file.length() > 8 * 1024 * 1024) {
                                    fileSizeOk = false;
                                }
                            }
                        }
                    }

                    // As in the single-item path, a share is invalid only when oversized files
                    // left nothing to send.
                    if (!fileSizeOk && shareFiles.size() == 0) {
                        filesValid = false;
                    }

                    pageViews = new ArrayList<View>();

                    View view1;
                    View view2;
                    View view3;

                    // Pages are laid out by count: 1 file gives one page with the dots hidden; 2
                    // to 9 files give pages of up to three files each, unless isMp4 is set, in
                    // which case every file gets its own page and the dots are shown.
                    if (shareFiles.size() != 0) {
                        if (shareFiles.size() == 1) {
                            if (!isMp4) {
                                view1 = inflater.inflate(R.layout.share_to_jalsatec_gridview2, null);

                                GridView functionGridView1 = (GridView) view1.findViewById(R.id.function_grideview);
                                FileAdapter adapter = new FileAdapter(shareFiles, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                functionGridView1.setAdapter(adapter);
                                pageViews.add(view1);
                            } else {
                                view1 = inflater.inflate(R.layout.share_to_jalsatec_gridview2, null);

                                GridView functionGridView2 = (GridView) view1.findViewById(R.id.function_grideview);
                                FileAdapter adapter = new FileAdapter(shareFiles, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                functionGridView2.setAdapter(adapter);
                                pageViews.add(view1);
                            }
                            gridLayout.setVisibility(View.GONE);
                        } else if (shareFiles.size() > 1 && shareFiles.size() <= 3) {
                            GridView functionGridView;
                            FileAdapter adapter;
                            if (!isMp4) {
                                view1 = inflater.inflate(R.layout.share_to_jalsatec_gridview1, null);

                                functionGridView = (GridView) view1.findViewById(R.id.function_grideview);
                                adapter = new FileAdapter(shareFiles, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                functionGridView.setAdapter(adapter);
                                pageViews.add(view1);
                                gridLayout.setVisibility(View.GONE);
                            } else {
                                for (int i = 0; i < shareFiles.size(); i++) {
                                    List<File> shareFiles2 = new ArrayList<>();
                                    shareFiles2.add(shareFiles.get(i));
                                    view1 = inflater.inflate(R.layout.share_to_jalsatec_gridview2, null);

                                    functionGridView = (GridView) view1.findViewById(R.id.function_grideview);
                                    adapter = new FileAdapter(shareFiles2, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                    functionGridView.setAdapter(adapter);
                                    pageViews.add(view1);
                                }
                                gridLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (shareFiles.size() > 3 && shareFiles.size() <= 6) {
                            List<File> shareFiles1 = new ArrayList<>();
                            List<File> shareFiles2 = new ArrayList<>();
                            GridView functionGridView;
                            FileAdapter adapter;
                            // The first three files go to the first page and the rest to the
                            // second; 5 files split as 3 and 2.
                            for (int i = 0; i < shareFiles.size(); i++) {
                                if (shareFiles1.size() < 3) {
                                    shareFiles1.add(shareFiles.get(i));
                                } else {
                                    shareFiles2.add(shareFiles.get(i));
                                }
                            }

                            if (!isMp4) {
                                view1 = inflater.inflate(R.layout.share_to_jalsatec_gridview1, null);

                                functionGridView = (GridView) view1.findViewById(R.id.function_grideview);
                                adapter = new FileAdapter(shareFiles1, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                functionGridView.setAdapter(adapter);
                                pageViews.add(view1);

                                if (!isMp4) {
                                    view2 = inflater.inflate(R.layout.share_to_jalsatec_gridview1, null);
                                } else {
                                    view2 = inflater.inflate(R.layout.share_to_jalsatec_gridview2, null);
                                }
                                functionGridView = (GridView) view2.findViewById(R.id.function_grideview);
                                adapter = new FileAdapter(shareFiles2, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                functionGridView.setAdapter(adapter);
                                pageViews.add(view2);

                                gridLayout.setVisibility(View.VISIBLE);
                            } else {
                                for (int i = 0; i < shareFiles.size(); i++) {
                                    List<File> shareFiles3 = new ArrayList<>();
                                    shareFiles3.add(shareFiles.get(i));
                                    view1 = inflater.inflate(R.layout.share_to_jalsatec_gridview2, null);

                                    functionGridView = (GridView) view1.findViewById(R.id.function_grideview);
                                    adapter = new FileAdapter(shareFiles3, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                    functionGridView.setAdapter(adapter);
                                    pageViews.add(view1);
                                }
                                gridLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (shareFiles.size() > 6 && shareFiles.size() <= 9) {
                            List<File> shareFiles1 = new ArrayList<>();
                            List<File> shareFiles2 = new ArrayList<>();
                            List<File> shareFiles3 = new ArrayList<>();
                            GridView functionGridView;
                            FileAdapter adapter;
                            // Files are dealt three per page in order; 7 files split as 3, 3 and
                            // 1, and the size cap of 9 means every file finds a page.
                            for (int i = 0; i < shareFiles.size(); i++) {
                                if (shareFiles1.size() < 3) {
                                    shareFiles1.add(shareFiles.get(i));
                                } else if (shareFiles2.size() < 3) {
                                    shareFiles2.add(shareFiles.get(i));
                                } else if (shareFiles3.size() < 3) {
                                    shareFiles3.add(shareFiles.get(i));
                                }
                            }
                            if (!isMp4) {
                                view1 = inflater.inflate(R.layout.share_to_jalsatec_gridview1, null);

                                functionGridView = (GridView) view1.findViewById(R.id.function_grideview);
                                adapter = new FileAdapter(shareFiles1, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                functionGridView.setAdapter(adapter);
                                pageViews.add(view1);

                                if (!isMp4) {
                                    view2 = inflater.inflate(R.layout.share_to_jalsatec_gridview1, null);
                                } else {
                                    view2 = inflater.inflate(R.layout.share_to_jalsatec_gridview2, null);
                                }
                                functionGridView = (GridView) view2.findViewById(R.id.function_grideview);
                                adapter = new FileAdapter(shareFiles2, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                functionGridView.setAdapter(adapter);
                                pageViews.add(view2);

                                if (!isMp4) {
                                    view3 = inflater.inflate(R.layout.share_to_jalsatec_gridview1, null);
                                } else {
                                    view3 = inflater.inflate(R.layout.share_to_jalsatec_gridview2, null);
                                }
                                functionGridView = (GridView) view3.findViewById(R.id.function_grideview);
                                adapter = new FileAdapter(shareFiles3, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                functionGridView.setAdapter(adapter);
                                pageViews.add(view3);

                                gridLayout.setVisibility(View.VISIBLE);
                            } else {
                                for (int i = 0; i < shareFiles.size(); i++) {
                                    List<File> shareFiles4 = new ArrayList<>();
                                    shareFiles4.add(shareFiles.get(i));
                                    view1 = inflater.inflate(R.layout.share_to_jalsatec_gridview2, null);

                                    functionGridView = (GridView) view1.findViewById(R.id.function_grideview);
                                    adapter = new FileAdapter(shareFiles4, ShareToJalsaTecActivity.this, isMp4 ? 1 : 0);
                                    functionGridView.setAdapter(adapter);
                                    pageViews.add(view1);
                                }
                                gridLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Built from pageViews after all pages exist; with no kept files the list is
                    // empty and no dot is added.
                    indicators = new ImageView[pageViews.size()];

                    int width = (int) (getResources().getDimension(R.dimen.view_pager_selected_icon_witdth));
                    for (int i = 0; i < pageViews.size(); i++) {
                        currentIndicator = new ImageView(ShareToJalsaTecActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        currentIndicator.setLayoutParams(params);
                        currentIndicator.setPadding(5, 5, 5, 5);
                        indicators[i] = currentIndicator;
                        if (i == 0) {
                            indicators[i].setImageResource(R.drawable.view_pager_selected_icon);
                        } else {
                            indicators[i].setImageResource(R.drawable.view_pager_no_selected_icon);
                        }

                        gridLayout.addView(indicators[i]);
                    }

                    pagerAdapter = new GuidePageAdapter();

                    functionViewPager.setAdapter(pagerAdapter);

                    functionViewPager.setOnPageChangeListener(new PageChangeListener());

                }
            }
            // The label shows the count followed by str7 for exactly one file and str8 for more,
            // and stays hidden for text shares.
            if (shareFiles.size() > 0) {
                sendView.setVisibility(View.VISIBLE);

                if (shareFiles.size() == 1) {
                    sendView.setText(shareFiles.size() + " " + getString(R.string.ShareToJalsaTecActivity_str7));
                } else {
                    sendView.setText(shareFiles.size() + " " + getString(R.string.ShareToJalsaTecActivity_str8));
                }
            }
            // Only the first failing check in this order is shown. An invalid file set and
            // oversized text are blocking dialogs that leave the screen on OK; a count or size
            // problem is only a note, and the kept files can still be sent.
            if (!filesValid) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShareToJalsaTecActivity.this);
                builder.setMessageRes(R.string.ShareToJalsaTecActivity_str3);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeHidden(true);
                Dialog contactDialog = builder.buildAlertDialog();
                contactDialog.setCancelable(false);
                contactDialog.show();
            } else if (!fileCountOk) {
                shareInfoView.setVisibility(View.VISIBLE);
                shareInfoView.setText(R.string.ShareToJalsaTecActivity_str5);
            } else if (!fileSizeOk) {
                shareInfoView.setVisibility(View.VISIBLE);
                shareInfoView.setText(R.string.ShareToJalsaTecActivity_str2);
            } else if (!textSizeOk) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShareToJalsaTecActivity.this);
                builder.setMessageRes(R.string.ShareToJalsaTecActivity_str4);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeHidden(true);
                Dialog contactDialog = builder.buildAlertDialog();
                contactDialog.setCancelable(false);
                contactDialog.show();
            }
        }
    }

    /**
     * Builds the first group list and its adapter, and creates the loading dialog used by offline
     * sends. The dialog is built on Constants.mContext, which onCreate sets to this activity
     * before calling this method.
     */
    public void loadGroups() {
        loadingDialog = new ContentDialog(Constants.mContext, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        filteredGroups.clear();

        // NoticeGroupsActivity.groupList is used in its own order when it has entries; otherwise
        // every group in MainActivity.groupMap is taken and sorted, as that map has no order of
        // its own.
        if (NoticeGroupsActivity.groupList.size() == 0) {
            Iterator<String> iterator = MainActivity.groupMap.keySet().iterator();
            while (iterator.hasNext()) {
                // Each entry is guarded on its own, so one bad entry such as a null value is
                // skipped without stopping the rest.
                try {
                    String gid = iterator.next();
                    GroupEntity item = MainActivity.groupMap.get(gid);

                    // Eligible targets have a positive group id, are not forbidden, and are not of
                    // group type 9 with share mode 0; the same test is used by every refresh.
                    if (item.getGroupId() > 0 && !item.isForbidden()) {
                        if (!(item.getGroupType() == 9 && item.getShareMode() == 0)) {
                            filteredGroups.add(item);
                        }
                    }
                } catch (Exception e) {

                }
            }

            Collections.sort(filteredGroups, stickyOrderComparator);
        } else {
            for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                GroupEntity item = NoticeGroupsActivity.groupList.get(i);

                if (item != null && item.getGroupId() > 0 && !item.isForbidden()) {
                    if (!(item.getGroupType() == 9 && item.getShareMode() == 0)) {
                        filteredGroups.add(item);
                    }
                }
            }
        }

        // Starts with an empty keyword, and replaces any earlier adapter, so the later refreshes
        // only need notifyDataSetChanged.
        searchAdapter = new NoticeGroupSearchAdapter(ShareToJalsaTecActivity.this, filteredGroups, "", new NoticeGroupSearchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A network type of 0 only shows an error dialog and returns without opening the
                // confirmation.
                if (new NetworkTypeHelper().getNetType(ShareToJalsaTecActivity.this) == 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShareToJalsaTecActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    Dialog dialog = builder.buildAlertDialog();
                    dialog.show();
                    return;
                }

                // The group is read from filteredGroups at click time, so a refresh that changed
                // the list between drawing and clicking changes which group the position refers
                // to.
                final GroupEntity group = filteredGroups.get(position);

                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShareToJalsaTecActivity.this);
                builder.setMessage("" + group.getNoticeGroupName());
                builder.setTitleRes(R.string.ShareToJalsaTecActivity_str6);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Offline, the confirmed group is kept and the loading dialog shown;
                        // message 2 on updateHandler later opens the chat for it.
                        if (Constants.isOffline) {
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                            pendingGroup = group;
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setClass(ShareToJalsaTecActivity.this, ChatActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("groupEntity", group);

                        intent.putExtras(mBundle);
                        // Text takes precedence; files are only attached when there is no text.
                        if (shareText != null && !shareText.equals("")) {
                            intent.putExtra("shareInfo", shareText);
                        } else if (shareFiles.size() > 0) {
                            ArrayList<String> shareFilesPath = new ArrayList<>();

                            for (int i = 0; i < shareFiles.size(); i++) {
                                shareFilesPath.add(shareFiles.get(i).getAbsolutePath());
                            }
                            intent.putStringArrayListExtra("files", shareFilesPath);
                        }
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog contactDialog = builder.buildAlertDialog();
                contactDialog.show();
            }
        });
        groupListView.setAdapter(searchAdapter); // ListView绑定adapter
    }

    /**
     * Looks up every view used by the later steps and installs the shared updateHandler; the views
     * must exist before loadGroups and bindListeners attach to them.
     */
    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.ShareToJalsaTecActivity_str1);

        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setTextColor(getResources().getColor(R.color.describe_info_color));
        sendView.setVisibility(View.GONE);

        shareInfoView = (TextView) findViewById(R.id.tv_share_info);
        functionViewPager = (MyFunctionViewPager) findViewById(R.id.function_viewpager);
        gridLayout = (LinearLayout) findViewById(R.id.function_grideview_layout);
        cancelView = (TextView) findViewById(R.id.tv_common_left);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setText(R.string.cancel);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.GONE);
        groupListView = (ListView) findViewById(R.id.lv_search_groups);
        searchEditText = (EditText) findViewById(R.id.et_search_content);
        searchIcon = (ImageView) findViewById(R.id.iv_search);

        // Created during onCreate, so the handler runs on the main thread and may touch views.
        // Message 1 rebuilds the list for the current search text; message 2 completes a held
        // offline share. Any other value only reaches the default handling.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        Logger.log("jdoe", "updatelist1");

                        filteredGroups.clear();

                        // Read once so the filter and the adapter keyword use the same trimmed
                        // text.
                        final String searchText = searchEditText.getText().toString().trim();
                        // Same source and filter as loadGroups, plus a case-insensitive substring
                        // match on the trimmed name when search text is present. Only a list
                        // taken from MainActivity.groupMap is sorted.
                        List<GroupEntity> sourceGroups = NoticeGroupsActivity.groupList;
                        if (sourceGroups.size() == 0) {
                            sourceGroups = new ArrayList<>(MainActivity.groupMap.values());
                        }
                        if (!searchEditText.getText().toString().trim().equals("")) {
                            for (int i = 0; i < sourceGroups.size(); i++) {
                                GroupEntity item = sourceGroups.get(i);

                                if (item != null && item.getGroupId() > 0 && !item.isForbidden()) {
                                    if (item.getNoticeGroupName() != null && item.getNoticeGroupName().toLowerCase().trim().indexOf(searchText.toLowerCase().trim()) >= 0) {
                                        if (!(item.getGroupType() == 9 && item.getShareMode() == 0)) {
                                            filteredGroups.add(item);
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < sourceGroups.size(); i++) {
                                GroupEntity item = sourceGroups.get(i);

                                if (item != null && item.getGroupId() > 0 && !item.isForbidden()) {
                                    if (!(item.getGroupType() == 9 && item.getShareMode() == 0)) {
                                        filteredGroups.add(item);
                                    }
                                }
                            }
                        }
                        // Only the copy taken from MainActivity.groupMap is sorted, keeping
                        // groupList in its own order.
                        if (sourceGroups != NoticeGroupsActivity.groupList) {
                            Collections.sort(filteredGroups, stickyOrderComparator);
                        }


                        Logger.log("jdoe", "updatelist2 size=" + filteredGroups.size() + " " + NoticeGroupsActivity.groupList.size());
                        // In the normal case the adapter from loadGroups is reused and only
                        // redrawn with the new keyword.
                        if (searchAdapter != null) {
                            //如果adapter不为空，则刷新数据
                            searchAdapter.setKeyword(searchText);
                            searchAdapter.notifyDataSetChanged();
                        } else {
                            //初始化adapter并设置数据
                            searchAdapter = new NoticeGroupSearchAdapter(ShareToJalsaTecActivity.this, filteredGroups, searchText, new NoticeGroupSearchAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    if (new NetworkTypeHelper().getNetType(ShareToJalsaTecActivity.this) == 0) {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShareToJalsaTecActivity.this);
                                        builder.setMessageRes(R.string.network_error);
                                        builder.setTitleRes(R.string.dialog_title);
                                        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setNegativeHidden(true);
                                        Dialog dialog = builder.buildAlertDialog();
                                        dialog.show();
                                        return;
                                    }

                                    final GroupEntity group = filteredGroups.get(position);

                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShareToJalsaTecActivity.this);
                                    builder.setMessage("" + group.getNoticeGroupName());
                                    builder.setTitleRes(R.string.ShareToJalsaTecActivity_str6);
                                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            if (Constants.isOffline) {
                                                if (loadingDialog != null && !loadingDialog.isShowing()) {
                                                    loadingDialog.show();
                                                }
                                                pendingGroup = group;
                                                return;
                                            }

                                            Intent intent = new Intent();
                                            intent.setClass(ShareToJalsaTecActivity.this, ChatActivity.class);
                                            Bundle mBundle = new Bundle();
                                            mBundle.putSerializable("groupEntity", group);

                                            intent.putExtras(mBundle);
                                            if (shareText != null && !shareText.equals("")) {
                                                intent.putExtra("shareInfo", shareText);
                                            } else if (shareFiles.size() > 0) {
                                                ArrayList<String> shareFilesPath = new ArrayList<>();

                                                for (int i = 0; i < shareFiles.size(); i++) {
                                                    shareFilesPath.add(shareFiles.get(i).getAbsolutePath());
                                                }
                                                intent.putStringArrayListExtra("files", shareFilesPath);
                                            }
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    Dialog contactDialog = builder.buildAlertDialog();
                                    contactDialog.show();
                                }
                            });
                            groupListView.setAdapter(searchAdapter); // ListView绑定adapter
                        }
                    } catch (Exception e) {
                        // Errors are logged and whatever filteredGroups holds at that moment is
                        // still shown.
                        Logger.log("jdoe", "updatelist3 error=" + e.toString());
                        if (searchAdapter != null) {
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (msg.what == 2) {
                    // The held share only goes ahead while the loading dialog is still showing and
                    // a group is stored; if the user dismissed the dialog, the message does
                    // nothing.
                    if (loadingDialog != null && loadingDialog.isShowing() && pendingGroup != null) {
                        Intent intent = new Intent();
                        intent.setClass(ShareToJalsaTecActivity.this, ChatActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("groupEntity", pendingGroup);

                        intent.putExtras(mBundle);
                        if (shareText != null && !shareText.equals("")) {
                            intent.putExtra("shareInfo", shareText);
                        } else if (shareFiles.size() > 0) {
                            ArrayList<String> shareFilesPath = new ArrayList<>();

                            for (int i = 0; i < shareFiles.size(); i++) {
                                shareFilesPath.add(shareFiles.get(i).getAbsolutePath());
                            }
                            intent.putStringArrayListExtra("files", shareFilesPath);
                        }
                        startActivity(intent);
                        finish();
                    }
                }

                super.handleMessage(msg);
            }
        };
        // Remembered so onDestroy clears the static handler only if no other instance has replaced
        // it since.
        ownUpdateHandler = updateHandler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-down leaves at once by moving the task to the back and finishing; returning
        // false without calling super keeps the default handling from seeing this key-down.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(true);
            finish();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // isHidden false means the last layout pass found the keyboard open, so it is toggled away
        // before leaving; the flag is set right away so a second call does not toggle it back.
        if (!isHidden) {
            isHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        moveTaskToBack(true);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("jdoe", "onCreate ShareToJalsaTecActivity");

        // Without a login the share is handed to LoginActivity and this screen closes. The action
        // and type are added into the copied extras as "action" and "type" and also set on the new
        // intent; when the share has no extras, only the intent action and type carry them.
        if (!Constants.isLogin) {
            Intent intent = new Intent(ShareToJalsaTecActivity.this, LoginActivity.class);

            final Intent toIntent = getIntent();
            if (toIntent != null) {
                intentExtras = getIntent().getExtras();
                if (getIntent().getAction() != null) {
                    if (intentExtras != null) {
                        intentExtras.putString("action", getIntent().getAction());
                    }
                }

                if (getIntent().getType() != null) {
                    if (intentExtras != null) {
                        intentExtras.putString("type", getIntent().getType());
                    }
                }

                intentAction = toIntent.getAction();
                intentType = toIntent.getType();

                if (intentExtras != null) {
                    intent.putExtras(intentExtras);
                }
                // An empty action is not set, so the login intent keeps no action in that case.
                if (intentAction != null && !intentAction.equals("")) {
                    intent.setAction(intentAction);
                }
                if (intentType != null) {
                    intent.setType(intentType);
                }
            }
            startActivity(intent);
            finish();
            return;
        }
        // Set before initViews and loadGroups, because the loading dialog is built on
        // Constants.mContext.
        Constants.mContext = this;
        setContentView(R.layout.activity_share_to_jalsatec);
        initViews();
        loadGroups();
        bindListeners();
        // Runs last because it fills views found by initViews, and its text and files feed the
        // click handlers set up by loadGroups and bindListeners.
        handleShareIntent();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        // 监听键盘高度
        final View decorView = getWindow().getDecorView();
        // A new listener is added on every resume and removed in onPause, so only one is
        // registered at a time.
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                //获取根视图的高度
                double screenHeight = decorView.getHeight();
                // Visible share of the window height. Example: a 2000 pixel decor view with a 1200
                // pixel visible frame gives 0.6, so the keyboard is treated as open.
                double rate = ((double) rect.bottom - (double) rect.top) / screenHeight;

                //可见区域占比超过0.8时视为键盘已隐藏
                if (rate > 0.8) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }
                Logger.log("jdoe", "isHidden=" + isHidden);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        super.onResume();

        // When Constants.isActive is false the screen finishes right after resuming.
        if (!Constants.isActive) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (keyboardListener != null) {
            // Removing the listener here matches the one added in onResume, so a listener is never
            // left on the window after pause.
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped and the static handler cleared only if it is still this
        // instance's, so a newer instance's handler is left untouched.
        if (updateHandler != null && updateHandler == ownUpdateHandler) {
            updateHandler.removeCallbacksAndMessages(null);
            updateHandler = null;
        }
        ownUpdateHandler = null;
        super.onDestroy();
    }
}
