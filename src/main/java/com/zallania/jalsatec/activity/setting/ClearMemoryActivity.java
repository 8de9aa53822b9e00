/*
 * Shows free storage and the byte total under the JalsaTec folder, lists per-group media sizes,
 * and deletes the files of the groups the user checks. loadData fills the free-space text, creates
 * the handler and shows a loading dialog. It then starts a worker thread that measures folders and
 * posts message 1 with a name-sorted list, which the handler turns into the adapter. An item's
 * enabled flag marks it as checked. The delete button asks for confirmation, then a second thread
 * clears the files of each checked item and posts message 2 so the screen closes. Messages 3, 4
 * and 5 switch the delete button off and on and resync the select-all icon.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.adapter.ClearMemoryAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.ConfigItem;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import logging.Logger;

/**
 * Shows free space, total bytes under /JalsaTec and a per-group list of media sizes. Checked
 * groups can have their media folders emptied.
 */
public class ClearMemoryActivity extends BaseActivity {
    ImageView backButton;
    TextView freeSpaceView;
    TextView usedSpaceView;
    ListView groupList;
    EditText editText;
    RelativeLayout selectAllLayout;
    LinearLayout deleteLayout;
    ImageView selectAllIcon;
    List<ConfigItem> items = new ArrayList<>();
    ClearMemoryAdapter adapter;
    /**
     * The worker thread writes this before it posts message 1, and the UI thread reads it only
     * when handling that message.
     */
    float totalSize = 0;

    /**
     * Mirrors the select-all icon. The icon toggle flips it, and message 5 recomputes it from the
     * items.
     */
    boolean allSelected = false;

    /**
     * Orders items by name, ignoring case and surrounding spaces. The list being sorted must hold
     * only ConfigItem objects, because each element is cast.
     */
    private static final Comparator nameComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            ConfigItem group1 = (ConfigItem) o1;
            ConfigItem group2 = (ConfigItem) o2;
            return group1.getName().toLowerCase().trim().compareTo(group2.getName().toLowerCase().trim());
        }
    };
    ContentDialog loadingDialog, deletingDialog;
    /**
     * This handler is public static and shared by all instances of this screen. It is set in
     * loadData and cleared in onDestroy.
     */
    public static Handler uiHandler;
    /**
     * Remembers which handler this instance created, so onDestroy clears uiHandler only when it
     * still belongs to this instance.
     */
    private Handler createdHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        setContentView(R.layout.activity_clear_memory);
        initViews();
        loadData();
        setListeners();
    }


    public void setListeners() {
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle sets every item's enabled flag to the same value, then redraws the
                // list through the adapter once the adapter exists.
                if (allSelected) {
                    allSelected = false;
                    selectAllIcon.setImageResource(R.mipmap.iv_no_checked);
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setEnabled(false);
                    }
                    deleteLayout.setEnabled(false);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    allSelected = true;
                    selectAllIcon.setImageResource(R.mipmap.iv_checked);
                    try {
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setEnabled(true);
                        }
                    } catch (Exception e) {

                    }
                    // With an empty list, for example when no group holds any bytes, select-all
                    // turns the icon on but leaves delete disabled.
                    if (items.size() > 0) {
                        deleteLayout.setEnabled(true);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ClearMemoryActivity.this);
                builder.setMessage(R.string.ClearMemory_str4);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The deleting dialog exists only after loadData has run. It stays up
                        // while the delete thread works, and message 2 closes it.
                        if (deletingDialog != null && !deletingDialog.isShowing()) {
                            deletingDialog.show();
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                MessageDao messageDao = new MessageDao();
                                // The thread walks the items list that message 1 installed and
                                // skips any item whose enabled flag is off.
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).isEnabled()) {
                                        String groupId = items.get(i).getHint();
                                        // Priority 3 marks the internal and special groups, whose
                                        // hint is the value used as their folder name. Other items
                                        // hold the group id as the hint. Each branch clears the
                                        // same folders that loadData measured for that kind of
                                        // item.
                                        if (items.get(i).getPriority() != 3) {
                                            File downloadFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/download");
                                            File imageFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/image");
                                            File audioFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/recordAudio");
                                            File videoFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/recordVideo");
                                            File tipsFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/tips");
                                            File sendTipsFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/sendTip");
                                            String tipAttachmentFolderPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/tipAttachment";
                                            File tipAttachmentFolder = new File(tipAttachmentFolderPath);
                                            String calendarFolderPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/download/calendar";
                                            File calendarFolder = new File(calendarFolderPath);
                                            String newsFolderPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/download/news";
                                            File newsFolder = new File(newsFolderPath);

                                            // calendar and news sit under the
                                            // account/group/download folder. This is separate from
                                            // the notice download folder cleared next.
                                            deleteFileTree(ClearMemoryActivity.this, calendarFolder);
                                            deleteFileTree(ClearMemoryActivity.this, newsFolder);
                                            deleteFileTree(ClearMemoryActivity.this, downloadFolder);
                                            deleteFileTree(ClearMemoryActivity.this, imageFolder);
                                            deleteFileTree(ClearMemoryActivity.this, audioFolder);
                                            deleteFileTree(ClearMemoryActivity.this, videoFolder);
                                            deleteFileTree(ClearMemoryActivity.this, tipsFolder);
                                            deleteFileTree(ClearMemoryActivity.this, sendTipsFolder);
                                            deleteFileTree(ClearMemoryActivity.this, tipAttachmentFolder);
                                        } else {
                                            File downloadFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + groupId);
                                            File audioFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/" + groupId);
                                            deleteFileTree(ClearMemoryActivity.this, downloadFolder);
                                            deleteFileTree(ClearMemoryActivity.this, audioFolder);
                                        }
                                    }
                                }
                                // Message 2 is sent only while a handler is registered. If
                                // onDestroy has already cleared it, no message is sent.
                                if (uiHandler != null) {
                                    uiHandler.sendEmptyMessage(2);
                                }
                                // The Thread was built without a Runnable, so this call does
                                // nothing.
                                super.run();
                            }
                        }.start();
                    }
                });

                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * This static entry point lets the anonymous delete thread reach the private deleteRecursive
     * through an explicit instance.
     */
    static void deleteFileTree(ClearMemoryActivity clearMemoryActivity, File folder) {
        clearMemoryActivity.deleteRecursive(folder);
    }

    public void loadData() {
        long totalSpace;
        File sdCanPath = new File(Constants.getSDPath());
        // Despite the variable's name, this is the free space of the storage root, formatted by
        // FileUtils.getFileSize.
        totalSpace = sdCanPath.getFreeSpace();
        freeSpaceView.setText(FileUtils.getFileSize(totalSpace));
        // The same handler goes to the static field, which other code can post to, and to the
        // instance field, which onDestroy compares against.
        uiHandler = createdHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int msgId = msg.what;
                if (msgId == 1) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The loaded list replaces items, so select-all and delete act on what is
                    // displayed. totalSize is cast to long, which drops any fraction.
                    items = (List<ConfigItem>) msg.obj;
                    usedSpaceView.setText(FileUtils.getFileSize((long) totalSize));
                    adapter = new ClearMemoryAdapter(ClearMemoryActivity.this, items);
                    groupList.setAdapter(adapter);
                } else if (msgId == 2) {
                    // The screen finishes only if the deleting dialog is still showing. The dialog
                    // is cancelable, so if the user dismissed it first, the screen stays open
                    // after deletion ends.
                    if (deletingDialog != null && deletingDialog.isShowing()) {
                        deletingDialog.dismiss();
                        finish();
                    }
                } else if (msgId == 3) {
                    deleteLayout.setEnabled(false);
                } else if (msgId == 4) {
                    deleteLayout.setEnabled(true);
                } else if (msgId == 5) {
                    // Select-all is shown as on only when the list is non-empty and every item is
                    // enabled. For example, with three items where the second is off, the loop
                    // stops at the second item and the icon shows off. An empty list also shows
                    // off.
                    boolean flag = false;
                    try {
                        flag = items.size() != 0;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).isEnabled()) {
                                flag = true;
                            } else {
                                flag = false;
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }
                    if (flag) {
                        allSelected = true;
                        selectAllIcon.setImageResource(R.mipmap.iv_checked);
                    } else {
                        allSelected = false;
                        selectAllIcon.setImageResource(R.mipmap.iv_no_checked);
                    }
                }
                super.handleMessage(msg);
            }
        };
        // This dialog is cancelable. Cancelling it does not stop the worker thread, and message 1
        // still installs the list when the thread finishes.
        loadingDialog = new ContentDialog(ClearMemoryActivity.this,
                R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();

        deletingDialog = new ContentDialog(ClearMemoryActivity.this,
                R.layout.view_tips_loading2);
        deletingDialog.setCancelable(true);
        deletingDialog.setCanceledOnTouchOutside(true);

        new Thread() {
            MessageDao messageDao = new MessageDao();
            NoticeDao noticeDao = new NoticeDao();
            // Field initializers run when the Thread object is built on the UI thread. The result
            // therefore goes to the handler created just above, even if a later instance replaces
            // uiHandler.
            Handler handler = uiHandler;

            @Override
            public void run() {
                // Counts everything under /JalsaTec, including files outside the listed groups, so
                // it can exceed the sum of the items. A float holds whole byte counts exactly only
                // up to 2^24 (16,777,216). Larger sums are rounded, e.g. 16,777,216 + 1 stays
                // 16,777,216.
                totalSize = 0;
                final List<ConfigItem> found = new ArrayList<>();
                File jalsatecFolder = new File(Constants.getSDPath() + "/JalsaTec");
                accumulateSize(jalsatecFolder);
                // The static group list held by NoticeGroupsActivity is read here on the worker
                // thread.
                for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                    GroupEntity groupEntity = NoticeGroupsActivity.groupList.get(i);
                    long groupId = groupEntity.getGroupId();

                    File downloadFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/download");
                    File imageFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/image");
                    File audioFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/recordAudio");
                    File videoFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/recordVideo");
                    File tipsFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/tips");
                    File sendTipsFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/sendTip");
                    String tipAttachmentFolderPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/tipAttachment";
                    File tipAttachmentFolder = new File(tipAttachmentFolderPath);
                    String calendarFolderPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/download/calendar";
                    File calendarFolder = new File(calendarFolderPath);
                    String newsFolderPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/download/news";
                    File newsFolder = new File(newsFolderPath);
                    float groupSize = 0;
                    long calendarSize = 0;
                    long newsSize = 0;
                    long downloadSize = 0;
                    long imageSize = 0;
                    long audioSize = 0;
                    long videoSize = 0;
                    long tipSize = 0;
                    long sendTipSize = 0;
                    long tipAttachmentSize = 0;
                    calendarSize = getFolderSize(calendarFolder);
                    newsSize = getFolderSize(newsFolder);
                    downloadSize = getFolderSize(downloadFolder);
                    imageSize = getFolderSize(imageFolder);
                    audioSize = getFolderSize(audioFolder);
                    videoSize = getFolderSize(videoFolder);
                    tipSize = getFolderSize(tipsFolder);
                    sendTipSize = getFolderSize(sendTipsFolder);
                    tipAttachmentSize = getFolderSize(tipAttachmentFolder);
                    // The sum is computed in long and only then widened to float. Whole byte
                    // values above 2^24 can lose precision at that step.
                    groupSize = calendarSize + newsSize + downloadSize + imageSize + audioSize + videoSize + tipSize + sendTipSize + tipAttachmentSize;
                    float dateBaseSize = 0;
                    ConfigItem item = new ConfigItem();
                    item.setName(groupEntity.getNoticeGroupName());
                    item.setLabel(groupEntity.getGroupLabel());
                    item.setHint(groupId + "");
                    // Group type 1 gives priority 1 and type 8 gives priority 2. Other types keep
                    // whatever priority a new ConfigItem starts with. Deletion separates only
                    // priority 3 from the rest.
                    if (groupEntity.getGroupType() == 1) {
                        item.setPriority(1);
                    } else if (groupEntity.getGroupType() == 8) {
                        item.setPriority(2);
                    }

                    item.setSize(groupSize + dateBaseSize);
                    // Groups holding no bytes, or with an id of 0 or less, are left out of the
                    // list.
                    if (groupSize + dateBaseSize > 0 && groupId > 0) {
                        found.add(item);
                    }
                }

                // Each internal group becomes a priority-3 item. Its media.getSize() value serves
                // as both the hint and the folder name under organization/<account>/notice.
                Iterator<String> it = BackgroundViewModel.internalGroups.keySet().iterator();
                while (it.hasNext()) {
                    String obj = it.next();
                    MediaMessage media = BackgroundViewModel.internalGroups.get(obj);
                    ConfigItem item = new ConfigItem();
                    item.setName(media.getName());
                    item.setLabel("");
                    item.setPriority(3);
                    item.setHint(media.getSize() + "");
                    File downloadFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + media.getSize());
                    File audioFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/" + media.getSize());
                    float groupSize = getFolderSize(downloadFolder) + getFolderSize(audioFolder);
                    float dateBaseSize = 0;
                    item.setSize(groupSize + dateBaseSize);
                    // The second part of the log text is fixed and is not read from dateBaseSize.
                    Logger.log("devlog", "size=" + groupSize + "dateBaseSize=0");
                    if (groupSize + dateBaseSize > 0) {
                        found.add(item);
                    }
                }
                // Special groups follow exactly the same rules as internal groups. Both go into
                // the same list.
                it = BackgroundViewModel.specialGroups.keySet().iterator();
                while (it.hasNext()) {
                    String obj = it.next();
                    MediaMessage media = BackgroundViewModel.specialGroups.get(obj);
                    ConfigItem item = new ConfigItem();
                    item.setName(media.getName());
                    item.setLabel("");
                    item.setPriority(3);
                    item.setHint(media.getSize() + "");
                    File downloadFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + media.getSize());
                    File audioFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/" + media.getSize());
                    float groupSize = getFolderSize(downloadFolder) + getFolderSize(audioFolder);
                    float dateBaseSize = 0;
                    item.setSize(groupSize + dateBaseSize);
                    Logger.log("devlog", "size=" + groupSize + "dateBaseSize=0");
                    if (groupSize + dateBaseSize > 0) {
                        found.add(item);
                    }
                }
                // Sorting happens once, after all three sources are merged, so notice, internal
                // and special groups are mixed together by name.
                Collections.sort(found, nameComparator);

                if (handler != null)
                    handler.obtainMessage(1, found).sendToTarget();
                super.run();
            }
        }.start();
    }

    /**
     * Returns the total bytes of the files below a folder, recursing into subfolders. listFiles
     * returns null for a missing path or a plain file, so such a path counts as 0.
     */
    public long getFolderSize(File folder) {
        long size = 0;
        File flist[] = folder.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isFile()) {
                    size = size + flist[i].length();
                } else if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);

                }
            }
        }
        return size;
    }

    /**
     * Adds into the totalSize field rather than returning a value, so the caller must reset
     * totalSize first, as run does. A plain file passed as the root is counted as well.
     */
    public void accumulateSize(File folder) {
        File flist[];
        if (folder.isDirectory()) {
            flist = folder.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isFile()) {
                        totalSize = totalSize + flist[i].length();
                    } else {
                        accumulateSize(flist[i]);
                    }
                }
            }
        } else if (folder.isFile()) {
            totalSize = totalSize + folder.length();
        }
    }

    /**
     * Deletes files only and leaves every directory in place. For example, image/a/b.jpg loses
     * b.jpg while image and image/a remain. An empty or unlistable directory returns at once.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            deleteFileQuietly(fileOrDirectory);
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursive(files[i]);
            }
        }
    }

    // Renames the file to a timestamped name before deleting it.
    public static boolean deleteFileQuietly(File file) {
        if (file != null) {
            // The temporary name is the current time in milliseconds, in the same parent folder.
            // The result of renameTo is ignored, and the method returns only whether deleting the
            // temporary path succeeded.
            String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
            File tmp = new File(tmpPath);
            file.renameTo(tmp);
            return tmp.delete();
        }
        return false;
    }

    public void initViews() {
        TextView titleTextView = (TextView) findViewById(R.id.tv_common_title);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.ClearMemory_str1);
        selectAllIcon = (ImageView) findViewById(R.id.iv_select_all_icon);
        groupList = (ListView) findViewById(R.id.lv_groups);
        usedSpaceView = (TextView) findViewById(R.id.tv_jalsatec_memory);
        freeSpaceView = (TextView) findViewById(R.id.tv_surplus_memory);
        selectAllLayout = (RelativeLayout) findViewById(R.id.select_all_lay);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_lay);
        // Delete stays disabled until select-all turns it on for a non-empty list, or until
        // message 4 arrives.
        deleteLayout.setEnabled(false);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        // Each resume resets Constants.backgroundUnReadCount to 0 and sends message 5 to
        // NoticeSender.handler when that handler exists.
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may have replaced uiHandler already. It is cleared only when it is
        // still this instance's handler, so the live screen keeps receiving messages.
        if (uiHandler == createdHandler) {
            uiHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Exposes the same static name comparator used to sort the loaded list.
     */
    static Comparator getNameComparator() {
        return nameComparator;
    }


}
