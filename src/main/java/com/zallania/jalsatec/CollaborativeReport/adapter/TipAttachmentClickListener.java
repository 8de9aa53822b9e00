/*
 * Handles a click on an attachment in a tip row. If a local copy exists it opens the file;
 * otherwise it downloads the file from the tip's URL into a folder per account, group and tip, and
 * AttachmentDownloadListener reports progress. The tip's selected flag marks a running download:
 * it is set here just before the download starts and cleared by the listener on success or
 * failure, and clicks while it is set do nothing. A per-URL entry in SubTaskDetailsActivity's
 * static string cache also stops a start.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.app.Dialog;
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

class TipAttachmentClickListener implements View.OnClickListener {
    final SubTaskTemplateDetailsAdapter adapter;
    final OrgNode tip;
    final File finalFile_local;
    final SeekBar seekBar;
    final ProgressBar progressBar;
    final File finalFile;
    final ImageView splayImageView;
    /**
     * This status image is shown again or hidden by the download UI tasks, but only when the
     * adapter is read-only.
     */
    final ImageView statusImageView1;

    TipAttachmentClickListener(SubTaskTemplateDetailsAdapter adapter, OrgNode tip, File finalFile_local, SeekBar seekBar, ProgressBar progressBar, File finalFile, ImageView splayImageView, ImageView statusImageView1) {
        this.adapter = adapter;
        this.tip = tip;
        this.finalFile_local = finalFile_local;
        this.seekBar = seekBar;
        this.progressBar = progressBar;
        this.finalFile = finalFile;
        this.splayImageView = splayImageView;
        this.statusImageView1 = statusImageView1;
    }

    public void onClick(View v) {
        // A download for this attachment is already running
        if (!this.tip.isSelected()) {
            // Unlike the keyboard check at the end of this method, this first one does not require
            // the adapter to be editable.
            if (!SubTaskDetailsActivity.isKeyboardVisible && this.adapter.context instanceof SubTaskDetailsActivity) {
                ((InputMethodManager)this.adapter.context.getSystemService("input_method")).toggleSoftInput(0, 2);
                SubTaskDetailsActivity.isKeyboardVisible = true;
            }

            // The copy at finalFile_local is preferred; finalFile is tried only when that one is
            // missing.
            if (this.finalFile_local.exists()) {
                OpenFile.openOrToast(this.adapter.context, this.finalFile_local);

                this.seekBar.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
            } else if (this.finalFile.exists()) {
                OpenFile.openOrToast(this.adapter.context, this.finalFile);
                this.seekBar.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
            } else if (!this.finalFile_local.exists() && this.tip.getAddress() != null && !this.tip.getAddress().equals("") && this.tip.getAddress().toLowerCase().contains("http")) {
                // A non-null cache entry for this URL makes the click do nothing; the download
                // listener removes the entry on success and on failure.
                if (SubTaskDetailsActivity.stringCache.get(this.tip.getAddress()) != null) {
                    return;
                }

                // When offline, the user gets a network-error dialog with only an OK button, and
                // no download starts.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this.adapter.context);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new OfflineDismissClickListener(this));
                    builder.setNegativeHidden(true);
                    Dialog dialog = builder.buildAlertDialog();
                    dialog.show();
                    return;
                }

                // Download target is <sd>/JalsaTec/<account>/<group
                // summary>/tipAttachment/<tip id>/<tip name>.
                String folderPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getSummary() + "/tipAttachment/" + this.adapter.tipId;
                File localFolder = new File(folderPath);
                if (!localFolder.exists()) {
                                       localFolder.mkdirs();
                }

                this.tip.getName();
                String localFilePath = folderPath + "/" + this.tip.getName();
                // The tip name comes from the data, so a name that resolves outside the folder,
                // such as one starting with "../", stops the click here.
                if (!isInsideFolder(localFolder, new File(localFilePath))) {
                    return;
                }

                // Marking the tip selected before the download starts blocks repeat clicks until
                // the listener clears the flag.
                this.tip.setSelected(true);
                this.seekBar.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
                this.splayImageView.setVisibility(View.GONE);
                // The request appends "&c=download" to the address, so the address is taken to
                // already carry a query string. The file is fetched with the AES and
                // encryption-header options on.
                MyRetrofitUtils retrofitUtils = (new MyRetrofitUtils.Builder()).setSrcUrl(this.tip.getAddress() + "&c=download").setDesFilePath(localFilePath).setNeedAESEncrypt(true).setNeedAddEncryptHeader(true).create();
                // The plain address, without the suffix, is passed as args[0]; it is the key the
                // listener and the UI tasks use for the caches and the views.
                retrofitUtils.asyncDownFile(new AttachmentDownloadListener(this), new String[]{this.tip.getAddress()});
            }

            if (!SubTaskDetailsActivity.isKeyboardVisible && this.adapter.context instanceof SubTaskDetailsActivity && this.adapter.editable) {
                ((InputMethodManager)this.adapter.context.getSystemService("input_method")).toggleSoftInput(0, 2);
                SubTaskDetailsActivity.isKeyboardVisible = true;
            }
        }

    }

    /**
     * Compares canonical paths with a trailing separator added, so a sibling such as ".../5x" does
     * not count as inside ".../5". An IOException gives false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
