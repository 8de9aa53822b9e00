/*
 * Manages a fixed list of media attachment slots (OrgNode items typed Video, Audio or Picture) for
 * a notice. Each slot is either filled by an existing file or empty, and an empty slot shows a
 * record or take prompt. getView finds each slot's file and, for video and audio, reads its length
 * with a MediaPlayer, first decrypting to a temporary copy when FileCrypto reports the file as
 * encrypted. Tapping a filled slot plays or opens it. Tapping an empty one records audio in place
 * or posts message 2 to SubTaskDetailsActivity.handler with the slot in recordTipOption. Playback,
 * caching and the sound flags are shared through static fields of AudioPlayService,
 * SubTaskDetailsActivity and the sound classes.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.VideoPlayerActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.RecordAudioView;
import com.zallania.jalsatec.widget.Mydialog;
import com.zallania.support.CameraRecorder;

import app.file.FileCrypto;
import logging.Logger;

import java.io.File;
import java.util.List;

public class TeamXMultimediaAdapter extends BaseAdapter {
    /**
     * Must be an Activity: the constructor and recordAudioFor both cast it, and a plain Context
     * would throw ClassCastException.
     */
    Context context;
    /**
     * Slots are edited in place (name, path and size are cleared or set) and never removed, so the
     * row count stays fixed while slots fill and empty.
     */
    List<OrgNode> items;
    /**
     * Folder segment in every video and audio path, so a slot only finds files recorded for this
     * notice.
     */
    String noticeId;
    /**
     * When false, getView disables the icon and delete button of every row after binding it.
     */
    boolean canEdit;
    /**
     * These views come from the hosting activity's layout, not from the rows. They are handed to
     * RecordAudioView when an audio slot is recorded.
     */
    RippleBackground recordAnimView;
    View audioRecordLayout;
    FrameLayout bottomFrame;
    TextView recordInfoView;
    ImageView selectAudioView;
    ImageView deleteAudioView;
    ImageView audioRecordIcon;
    LinearLayout recordAudioLayout;
    ImageView cancelAudioView;

    RelativeLayout recordPanel;
    PopupWindow popupWindow;
    /**
     * Start of the countdown in handler message 1. The remaining time is 60 minus the whole
     * seconds elapsed since this moment.
     */
    long recordStartTime;
    RelativeLayout playbackLayout;
    /**
     * Every stop path below sets recorder to null after stopping it, so a later message finds
     * nothing left to stop twice.
     */
    Mydialog recordDialog;
    CameraRecorder recorder;
    /**
     * Set only when the countdown reaches zero, and read before stopAndEncrypt is called and the
     * recorder is dropped.
     */
    String recordedPath = "";
    // what: 1 = countdown tick, 2 = recording stopped, 3 = microphone error
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            if (msg.what == 1) {
                long nowTime = System.currentTimeMillis();
                // Integer division drops the fraction: 45.3 s elapsed gives 60 - 45 = 15 shown. At
                // 60 s or more the result is 0 or below and recording stops.
                long recordTime = 60 - (nowTime - recordStartTime) / 1000;
                if (recordTime <= 0) {
                    if (recordDialog != null) {
                        recordDialog.updateRecordTime("0");
                    }
                    if (recorder != null) {
                        recordedPath = recorder.getOutputPath();
                        recorder.stopAndEncrypt();
                        recorder = null;
                    }
                    if (recordDialog != null) {
                        recordDialog.initCompleteDialog();
                    }

                } else {
                    if (recordDialog != null) {
                        recordDialog.updateRecordTime("" + recordTime);
                    }
                }
            } else if (msg.what == 2) {
                // Unlike the countdown path, this stops without saving the output path. The empty
                // catch also absorbs a null recordDialog.
                if (recorder != null) {
                    recorder.stopAndEncrypt();
                    recorder = null;
                }
                try {
                    recordDialog.initCompleteDialog();
                } catch (Exception e) {
                }

            } else if (msg.what == 3) {
                // Acts only while the record dialog is still showing: it stops the recorder,
                // closes the dialog and shows a cancelable mic error dialog whose OK button just
                // closes it.
                if (recordDialog != null && recordDialog.isShowing()) {
                    if (context != null) {
                        if (recorder != null) {
                            recorder.stopAndEncrypt();
                            recorder = null;
                        }

                        try {
                            if (recordDialog.isShowing()) {
                                recordDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }

                        try {
                            MyMessageDialog.Builder b = new MyMessageDialog.Builder(context);
                            b.setMessage(R.string.mic_error);
                            b.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            b.setTitle(
                                    R.string.mic_error_title);
                            b.setCancelable(true);
                            b.create().show();
                        } catch (Exception e) {

                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Looks up the shared recording views once. The bottom frame starts hidden and is shown later
     * by RecordAudioView.
     */
    public TeamXMultimediaAdapter(Context context, List<OrgNode> items, String noticeId, boolean canEdit) {
        this.context = context;
        this.items = items;
        this.noticeId = noticeId;
        this.canEdit = canEdit;
        recordAnimView = (RippleBackground) ((Activity)context).findViewById(R.id.record_audio_anim);
        audioRecordLayout = ((Activity)context).findViewById(R.id.audio_record_lay);
        bottomFrame = (FrameLayout) ((Activity)context).findViewById(R.id.bottom_frame_lay);
        bottomFrame.setVisibility(View.GONE);
        recordInfoView = (TextView) ((Activity)context).findViewById(R.id.record_info);
        selectAudioView = (ImageView) ((Activity)context).findViewById(R.id.iv_select_audio);
        deleteAudioView = (ImageView) ((Activity)context).findViewById(R.id.iv_delete_audio);
        audioRecordIcon = (ImageView) ((Activity)context).findViewById(R.id.iv_audio_record_icon);
        recordAudioLayout = (LinearLayout) ((Activity)context).findViewById(R.id.lay_record_audio);

        cancelAudioView = (ImageView) ((Activity)context).findViewById(R.id.iv_record_audio_cancel);

    }

    @Override
    public int getCount() {
        // One row per slot, empty slots included.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are identified only by position: getItem gives null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Held final so the click listeners created below act on this slot even after the row is
        // recycled.
        final OrgNode item = items.get(position);
        FileUtils.getSDPath();
        ChatActivity.currentGroup2.getPermission();
        ViewHolder holder;
        View view;

        // A new row inflates the layout and stores its views in a ViewHolder tag. A recycled row
        // reuses that tag.
        if (convertView == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.multimedia_adapter_item, null);

            holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_delete_icon);
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.videoTag = (ImageView) view.findViewById(R.id.iv_video_tag);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Reset on every bind because a recycled row may still show the previous slot's video tag
        // or duration.
        holder.videoTag.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.GONE);

        if (item.getType().equals("Video")) {
            // Video files live at SD path +
            // /JalsaTec/<account>/notice/<noticeId>/recordVideo/<name>.
            File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
                    + noticeId +
                    "/recordVideo/" + item.getName());

            // With an empty name the path points at the recordVideo folder itself, which may
            // exist. The name check keeps that folder from counting as a recording.
            if (!item.getName().equals("") && file.exists()) {
                holder.videoTag.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.VISIBLE);

                File tempFile = null;
                MediaPlayer mp = new MediaPlayer();
                try {
                    boolean isEncryptd = FileCrypto.isEncryptedFile(file);

                    if (isEncryptd) {
                        // The decrypted copy goes to one fixed file under the account folder, the
                        // same path the audio branch uses. It is deleted once the duration has
                        // been read.
                        tempFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account  + "/.temp_audio_preview" );
                        FileCrypto.decryptFile(file, tempFile);

                        mp.setDataSource(tempFile.getAbsolutePath());
                        mp.prepare();
                    } else {
                        mp.setDataSource(file.getAbsolutePath());
                        mp.prepare();
                    }

                    int mCurrentDuration = mp.getDuration();
                    // Milliseconds are rounded to whole seconds: 2499 ms gives 2 and 2500 ms gives
                    // 3. Anything under 500 ms rounds to 0 and no label is shown.
                    float duration = (float) mCurrentDuration / 1000;
                    int intDuration = Math.round(duration);
                    mp.release();

                    if (intDuration > 0) {
                        holder.timeView.setVisibility(View.VISIBLE);
                        // Shows, for example, "3's".
                        holder.timeView.setText(intDuration + "'s");
                    }

                    if (tempFile != null) {
                        tempFile.delete();
                    }
                } catch (Exception es) {
                    // On any failure to decrypt or prepare, the player is released and the
                    // temporary copy removed. The duration label stays hidden from the reset
                    // above.
                    mp.release();
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                }
                // The cache is keyed by the stored file's absolute path, so an encrypted video and
                // its thumbnail share one key.
                Bitmap cacheBitmap = SubTaskDetailsActivity.bitmapCache.get(file.getAbsolutePath());
                if (cacheBitmap != null) {
                    holder.icon.setImageBitmap(cacheBitmap);
                } else {
                    holder.icon.setImageResource(R.mipmap.tip_video_default);
                    // On a miss the row shows a placeholder and the thumbnail is built off the
                    // main thread. onPostExecute never touches this holder. It only triggers a
                    // rebind that picks the bitmap up from the cache, which keeps a recycled
                    // holder from showing another slot's image.
                    new AsyncTask<Bitmap, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Bitmap... bitmaps) {
                            GetFileImageView getImg = new GetFileImageView();
                            Bitmap thumb = null;
                            if (FileCrypto.isEncryptedFile(file)) {
                                try {
                                    String tm = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
                                    File tmpFolder = new File(tm);
                                    if (!tmpFolder.exists()) tmpFolder.mkdirs();
                                    // The temporary name includes the video's file name, so tasks
                                    // for different videos do not overwrite one another's copies.
                                    String tmpFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_preview" + file.getName();
                                    File tmpFile = new File(tmpFilePath);
                                    FileCrypto.decryptFile(file, tmpFile);
                                    // Decrypted thumbnails are sized to 60 dp. Unencrypted ones
                                    // use the multimedia icon dimension resources.
                                    thumb = getImg.getVideoThumbnail(tmpFile.getAbsolutePath(), convertDpToPx(context, 60f), convertDpToPx(context, 60f), MediaStore.Video.Thumbnails.MICRO_KIND);
                                    tmpFile.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                thumb = getImg.getVideoThumbnail(file.getAbsolutePath(), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height), MediaStore.Video.Thumbnails.MICRO_KIND);
                            }
                            // If no thumbnail was made, toRoundedCorners throws on the null inside
                            // its own try and returns null.
                            Bitmap bb = toRoundedCorners(thumb);
                            SubTaskDetailsActivity.bitmapCache.put(file.getAbsolutePath(), bb);
                            return bb;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {

                            // The refresh runs only for a real bitmap. Otherwise each failed build
                            // would rebind, miss the cache again and start another task.
                            if (bitmap != null) {
                                try {
                                    if (context != null) {
                                        notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                }
                            }

                            super.onPostExecute(bitmap);
                        }


                    }.execute();
                }

            } else {
                // An empty video slot shows the record prompt and hides delete.
                holder.icon.setImageResource(R.mipmap.tip_video_record);
                holder.deleteIcon.setVisibility(View.GONE);
            }

        } else if (item.getType().equals("Audio")) {
            File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
                    + noticeId +
                    "/recordAudio/" + item.getName());

            if (!item.getName().equals("") && file.exists()) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.mipmap.tip_audio_default);

                // If this file is the one AudioPlayService is playing, the play animation moves to
                // this row's icon. The old icon is reset first, because after recycling it may
                // show a different slot.
                if (AudioPlayService.currentPath.equals(file.getAbsolutePath())) {
                    if (AudioPlayService.animationDrawable != null) {
                        AudioPlayService.animationDrawable.stop();
                        AudioPlayService.animationDrawable = null;
                    }
                    if (AudioPlayService.playIcon != null) {
                        AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_paly1);
                        AudioPlayService.playIcon = null;
                    }
                    AudioPlayService.playIcon = holder.icon;
                    AudioPlayService.showPlayAnimation();
                }

                File tempAudioFile = null;
                MediaPlayer mp = new MediaPlayer();
                try {
                    boolean isEncryptd = FileCrypto.isEncryptedFile(file);

                    if (isEncryptd) {
                        // Same fixed temporary path as the video branch, deleted right after the
                        // duration is read.
                        tempAudioFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account  + "/.temp_audio_preview" );
                        FileCrypto.decryptFile(file, tempAudioFile);

                        mp.setDataSource(tempAudioFile.getAbsolutePath());
                        mp.prepare();
                    } else {
                        mp.setDataSource(file.getAbsolutePath());
                        mp.prepare();
                    }

                    int mCurrentDuration = mp.getDuration();
                    float duration = (float) mCurrentDuration / 1000;
                    int intDuration = Math.round(duration);
                    mp.release();

                    if(tempAudioFile != null) {
                        tempAudioFile.delete();
                    }

                    if (intDuration > 0) {
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText(intDuration + "'s");
                    }
                } catch (Exception es) {
                    mp.release();
                    if (tempAudioFile != null) {
                        tempAudioFile.delete();
                    }
                }
            } else {
                holder.icon.setImageResource(R.mipmap.tip_audio_record);
                holder.deleteIcon.setVisibility(View.GONE);
            }

        } else if (item.getType().equals("Picture")) {
            // Pictures are located by their stored path, not by the notice folder and name.
            File file = new File(item.getPath());

            if (!item.getName().equals("") && file.exists()) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                Bitmap bitmap = null;
                GetFileImageView getFileImageView = new GetFileImageView();
                if (FileCrypto.isEncryptedFile(file)) {
                    try {
                        // Decrypted into the account temp folder under a name derived from the
                        // picture's file name. This runs synchronously during binding.
                        String tmpFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_small_preview" + file.getName();
                        File tmpFile = new File(tmpFilePath);
                        FileCrypto.decryptFile(file, tmpFile);
                        bitmap = getFileImageView.getImageThumbnail(tmpFile.getAbsolutePath(), convertDpToPx(context, 60), convertDpToPx(context, 60));
                        tmpFile.delete();
                    } catch (Exception e) {
                        Logger.i("devlog", "getImageThumbnailerror1=" + e.toString());
                        e.printStackTrace();
                    }
                } else {
                    bitmap = getFileImageView.getImageThumbnail(file.getAbsolutePath(), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
                }

                // A null thumbnail passes through toRoundedCorners unchanged, and the default
                // picture icon is shown instead.
                Bitmap bb = toRoundedCorners(bitmap);
                if (bb != null) {
                    holder.icon.setImageBitmap(bb);
                } else {
                    holder.icon.setImageResource(R.mipmap.tip_pic_default);
                }
            } else {
                holder.icon.setImageResource(R.mipmap.tip_pic_take);
                holder.deleteIcon.setVisibility(View.GONE);
            }
        }

        // Delete errors are swallowed, and the slot is cleared either way, so the row always goes
        // back to its empty prompt.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (item.getType().equals("Video")) {

                        File recordFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
                                + noticeId +
                                "/recordVideo/" + item.getName());
                        recordFile.delete();
                    } else if (item.getType().equals("Audio")) {
                        File recordFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
                                + noticeId +
                                "/recordAudio/" + item.getName());
                        recordFile.delete();
                    } else if (item.getType().equals("Picture")) {
                        File recordFile = new File(item.getPath());
                        recordFile.delete();
                    }
                } catch (Exception es) {

                }
                item.setName("");
                item.setPath("");
                item.setSize(0);

                // Stops the playback service and animation whichever file is playing, not only the
                // deleted one.
                if (item.getType().equals("Audio")) {
                    if (AudioPlayService.animationDrawable != null) {
                        AudioPlayService.animationDrawable.stop();
                        AudioPlayService.animationDrawable = null;
                    }

                    Intent intent = new Intent();
                    intent.setClass(context, AudioPlayService.class);
                    context.stopService(intent);
                }

                notifyDataSetChanged();
            }
        });

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (item.getType().equals("Video")) {

                    File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
                            + noticeId +
                            "/recordVideo/" + item.getName());
                    if (!item.getName().equals("") && file.exists()) {
                        Intent i = new Intent();
                        i.putExtra("path", file.getAbsolutePath());

                        i.setClass(context, VideoPlayerActivity.class);
                        context.startActivity(i);
                    } else {
                        // An empty video slot is stamped with the current time and handed to
                        // SubTaskDetailsActivity through the static recordTipOption, with arg1 =
                        // 1. The picture branch sends arg1 = 2.
                        long time = System.currentTimeMillis();
                        item.setTime(time);

                        // Without the activity's static handler the tap does nothing.
                        if (SubTaskDetailsActivity.handler != null) {
                            SubTaskDetailsActivity.recordTipOption = item;
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 1;
                            SubTaskDetailsActivity.handler.sendMessage(msg);
                        }

                    }
                } else if (item.getType().equals("Audio")) {
                    File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
                            + noticeId +
                            "/recordAudio/" + item.getName());
                    Logger.i("devlog", "audioName=" + item.getName());
                    if (!item.getName().equals("") && file.exists()) {

                        // The previous play animation is stopped and its icon reset before this
                        // row's icon becomes playIcon, so only one row ever shows as playing.
                        if (AudioPlayService.animationDrawable != null) {
                            AudioPlayService.animationDrawable.stop();
                            AudioPlayService.animationDrawable = null;
                        }
                        if (AudioPlayService.playIcon != null) {
                            AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_default);
                            AudioPlayService.playIcon = null;
                        }
                        AudioPlayService.playIcon = holder.icon;

                        Intent intent = new Intent();
                        intent.setClass(context, AudioPlayService.class);
                        intent.putExtra("path", file.getAbsolutePath());
                        // The service receives the file to play through the "path" extra.
                        context.startService(intent);

                    } else {
                        // An empty audio slot is recorded in place with the activity's record
                        // panel rather than through SubTaskDetailsActivity.
                        recordAudioFor(item);
                    }
                } else if (item.getType().equals("Picture")) {
                    File file = new File(item.getPath());
                    if (!item.getName().equals("") && file.exists()) {
                        Intent i = new OpenFile().open(file.getAbsolutePath());
                        // OpenFile may return no intent, and startActivity may find no app able to
                        // handle it. Both cases end with the same short toast.
                        if (i == null) {
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.notice_str184), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            try {
                                context.startActivity(i);
                            } catch (Exception e) {
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.notice_str184), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (SubTaskDetailsActivity.handler != null) {
                        // Picture slots are stamped and handed over only when the handler exists,
                        // with arg1 = 2 marking a picture.
                        long time = System.currentTimeMillis();
                        item.setTime(time);
                        SubTaskDetailsActivity.recordTipOption = item;
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = 2;
                        SubTaskDetailsActivity.handler.sendMessage(msg);
                    }

                }
            }
        });

        // The icon and the delete button are disabled, so a read-only list can neither open,
        // record nor remove.
        if (!canEdit) {
            holder.icon.setEnabled(false);
            holder.deleteIcon.setEnabled(false);
        }
        return view;
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView deleteIcon;
        ImageView icon;
        ImageView videoTag;
        TextView timeView;
    }

    /**
     * Checks the record permission, then shows RecordAudioView for the slot and silences
     * vibration, alert and panic sounds so they do not play during recording.
     */
    private void recordAudioFor(OrgNode item) {

        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        // Request code 4 is passed with the permission array. When the check returns false nothing
        // is shown and the slot stays empty.
        if (!PermissionUtils.checkAndApplyfPermissionActivity((Activity) context, permissions, 4)) {
            return;
        }

        RecordAudioView.RecordAudioListener listener = new RecordAudioView.RecordAudioListener() {
            @Override
            public void recordFinished(String path) {
                File file = new File(path);
                item.setName(file.getName());
                item.setPath(path);
                // File length is cast to int, so sizes past Integer.MAX_VALUE bytes wrap around.
                item.setSize((int) file.length());
                notifyDataSetChanged();
            }
        };
        // The noticeId is passed as a string so the recorder can place its file under this notice.
        RecordAudioView recordAudioView = new RecordAudioView(cancelAudioView, audioRecordIcon, "" + noticeId, bottomFrame, context, audioRecordLayout, recordAudioLayout, selectAudioView, deleteAudioView, recordAnimView, recordInfoView, listener);

        recordAudioView.showAudioRecord();

        // Silence any other playing sounds while recording
        if (VibrateManager.isVibrating) {
            VibrateManager.isVibrating = false;
            VibrateManager.stop();
        }

        // This fully qualified AlertSoundPlayer is a different class from the imported one checked
        // below, so both are stopped. Each flag is cleared before its stop call.
        if (com.zallania.jalsatec.service.AlertSoundPlayer.alertSoundPlaying) {
            com.zallania.jalsatec.service.AlertSoundPlayer.alertSoundPlaying = false;
            com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
        }
        TaskHandler.cancelTask(-1007);
        if (PanicSound.panicActive) {
            PanicSound.panicActive = false;
            PanicSound.stop();
        }
        if (AlertSoundPlayer.alertActive) {
            AlertSoundPlayer.alertActive = false;
            AlertSoundPlayer.stopAlertSound();
        }
    }

    /**
     * Draws a black rounded rectangle with a 15 px radius, then draws the source with SRC_IN so
     * pixels survive only inside it. A 120x120 thumbnail comes out 120x120 with transparent
     * corners, and the radius is the same at any size.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap) {
        try {
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint mPaint = new Paint();
            Rect mSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect mTargetRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            final RectF mRectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            final float roundPx = 15;
            mPaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);

            mPaint.setColor(Color.BLACK);
            canvas.drawRoundRect(mRectF, roundPx, roundPx, mPaint);
            // SRC_IN keeps the bitmap only where the rounded shape was painted, which cuts off the
            // corners.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, mSrcRect, mTargetRect, mPaint);
            return result;
        } catch (Exception e) {
            // Any failure, including a null input, returns the input unchanged.
            return bitmap;
        }
    }

    private static int convertDpToPx(Context context, float dp) {

        // Adding 0.5 before truncating rounds to the nearest pixel: 60 dp at density 2.0 gives
        // 120.5, so 120; at density 1.5 it gives 90.5, so 90.
        int pixel = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        return pixel;
    }
}
