/*
 * Handles a tap on an attachment row by opening a local copy when one exists, first the target
 * file and then tempFile, or otherwise by downloading the attachment's http address into a
 * per-account, per-group, per-tip folder. The item's selected flag marks a download in progress:
 * it is set just before the download starts, and DownloadCallback clears it on success or failure.
 * That callback reads this listener's item, seek bar, progress bar and icon views to update the
 * row. Around the action, the shared static SubTaskDetailsActivity.isKeyboardVisible flag decides
 * whether the soft keyboard is toggled.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;

import java.io.File;
import java.io.IOException;

import logging.Logger;

class AttachmentClickListener implements View.OnClickListener
{
    final SubTaskTemplateDetailsAdapter adapter;
    final OrgNode item;
    final File file;
    final SeekBar seekBar;
    final ProgressBar progressBar;
    /**
     * Second local copy, opened only when file does not exist; a download starts only if neither
     * file is present.
     */
    final File tempFile;
    final ImageView iconView;
    final ImageView fileIconView;

    AttachmentClickListener(SubTaskTemplateDetailsAdapter adapter,
                            OrgNode item,
                            File file,
                            SeekBar seekBar,
                            ProgressBar progressBar,
                            File tempFile,
                            ImageView iconView,
                            ImageView fileIconView)
    {
        this.adapter = adapter;
        this.item = item;
        this.file = file;
        this.seekBar = seekBar;
        this.progressBar = progressBar;
        this.tempFile = tempFile;
        this.iconView = iconView;
        this.fileIconView = fileIconView;
    }

    @Override
    public void onClick(View view)
    {
        // The attachment is already being downloaded
        if (item.isSelected())
        {
            return;
        }
        // Toggles the soft input only while the shared flag says it is hidden, then records it as
        // shown; this block, unlike the one at the end, does not require adapter.editable.
        if(!SubTaskDetailsActivity.isKeyboardVisible) {
            Context context = adapter.context;
            if (context != null && context instanceof SubTaskDetailsActivity) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                SubTaskDetailsActivity.isKeyboardVisible = true;
            }
        }

        // Order of preference: the final file, then tempFile, then the remote address. The
        // progress views are hidden after opening either local copy.
        if (file.exists())
        {
            OpenFile.openOrToast(adapter.context, file);

            this.seekBar.setVisibility(android.view.View.GONE);
            this.progressBar.setVisibility(View.GONE);
        }
        else if (tempFile.exists())
        {
            OpenFile.openOrToast(adapter.context, tempFile);
            this.seekBar.setVisibility(android.view.View.GONE);
            this.progressBar.setVisibility(View.GONE);
        }
        else if (!file.exists() && item.getAddress() != null && !item.getAddress().equals("") && item.getAddress().toLowerCase().contains("http"))
        {
            // A non-null stringCache entry for this url stops the tap here; DownloadCallback
            // removes the entry on success and on failure.
            if (SubTaskDetailsActivity.stringCache.get(item.getAddress()) != null)
            {
                return;
            }
            // When offline, shows a single-button error dialog and returns before the item or any
            // view is changed.
            if(Constants.isOffline)
            {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(adapter.context);
                builder.setMessageRes(R.string.network_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Dismisses only while the hosting activity is neither finishing nor
                        // destroyed; any exception from dismissing is swallowed.
                        try {
                            if (adapter.context instanceof Activity) {
                                Activity activity = (Activity) adapter.context;
                                if (activity != null && !activity.isFinishing()
                                        && !activity.isDestroyed()) {
                                    dialog.dismiss();
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }catch (Exception e){

                        }

                    }
                });
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
                return;
            }
            // Example: account a1, group 7, tip 42, name r.pdf gives
            // .../JalsaTec/a1/7/tipAttachment/42/r.pdf.
            String path1 = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId();
            String des_file_path = path1 + "/tipAttachment/" + adapter.tipId;
            File folder = new File(des_file_path);
            // Creates the tip folder and any missing parent folders before the target path is
            // checked against it.
            if (!folder.exists())
            {
                folder.mkdirs();
            }
            String name = item.getName();
            des_file_path += "/" + name;
            // Rejects a name whose resolved path leaves the tip folder; for example, "../x.pdf"
            // resolves to a path outside tipAttachment/42, so nothing is downloaded.
            if (!isInsideFolder(folder, new File(des_file_path)))
            {
                return;
            }

            // Marked before the request starts, so a second tap returns at the top until the
            // callback clears the flag.
            item.setSelected(true);
            this.seekBar.setVisibility(android.view.View.VISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.iconView.setVisibility(View.GONE);

            // The request appends "&c=download" to the address and writes the result to
            // des_file_path, with AES encryption and the encrypt header enabled.
            MyRetrofitUtils file_down_fetch = new MyRetrofitUtils.Builder()
                .setSrcUrl(item.getAddress() + "&c=download")
                .setDesFilePath(des_file_path)
                .setNeedAESEncrypt(true)
                .setNeedAddEncryptHeader(true)
                .create();

            // The attachment url is passed back to the callback to identify the download
            file_down_fetch.asyncDownFile(new DownloadCallback(this), item.getAddress());
            Logger.debug("jdoe", "test down6");
        }

        // Runs after every branch that did not return early, and toggles the keyboard only when
        // the adapter is editable.
        if(!SubTaskDetailsActivity.isKeyboardVisible) {
            Context context = adapter.context;
            if (context != null && context instanceof SubTaskDetailsActivity && adapter.editable) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                SubTaskDetailsActivity.isKeyboardVisible = true;
            }
        }
    }

    /**
     * Compares canonical paths with a trailing separator appended to the base, so a sibling such
     * as ".../42b/x" does not count as inside ".../42". Any IOException returns false, which
     * cancels the download.
     */
    private static boolean isInsideFolder(File folder, File target)
    {
        try
        {
            String base = folder.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
