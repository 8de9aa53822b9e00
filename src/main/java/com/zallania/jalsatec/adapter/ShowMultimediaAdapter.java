/*
 * Backs a list of tip attachments held as OrgNode items, showing for each a thumbnail or default
 * icon, a duration label and a round download-progress ring. getView resolves every item to a
 * local file: the node address if that file exists, otherwise a per-account, per-group, per-tip
 * attachment path. It then reads durations and thumbnails, decrypting encrypted files to temporary
 * copies first. Tapping an icon first stops any playing audio, then opens the file by type or
 * starts an encrypted download whose progress is kept in TipTypeActivity.tipCounts. Download
 * callbacks ask for a redraw through the static sHandler, which each new adapter replaces, so only
 * the latest instance gets those messages.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.RoundProgressBar;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.noticegroup.VideoPlayerActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;

import app.file.FileCrypto;
import logging.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowMultimediaAdapter extends BaseAdapter {
    /**
     * Static and shared across instances; within this class it is only cleared, on every icon tap,
     * before any audio is started.
     */
    public static Map<String, String> sPendingPaths = new HashMap<>();
    Map<String, String> paths = new HashMap<>();
    Map<String, RoundProgressBar> progressBars = new HashMap<>();
    List<OrgNode> items;
    String tipId;
    Context context;
    /**
     * Holds rounded video thumbnails keyed by the video file's absolute path. The background task
     * writes it while getView reads it on the UI thread, so both sides synchronize on the map
     * itself. Entries are only added here, so the cache lives as long as the adapter.
     */
    HashMap<String, Bitmap> thumbnailCache = new HashMap<>();

    /**
     * Records the address tag of each failed download, with key and value both the tag; a later
     * success for the same tag removes it.
     */
    Map<String, String> failedDownloads = new HashMap<>();

    /**
     * Static so that download callbacks, which outlive the tap that started them, can reach the
     * adapter; message 1 means redraw the list.
     */
    public static Handler sHandler;

    public ShowMultimediaAdapter(Context context, List<OrgNode> items, String tipId) {
        this.context = context;
        this.items = items;
        this.tipId = tipId;
        Logger.log("cg","MultimediaAdapter create");

        // The no-argument Handler binds to the looper of the constructing thread, so
        // notifyDataSetChanged runs there whichever thread sends the message.
        sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 1 triggers a redraw; any other code is passed on to the base
                // Handler.
                if (msg.what == 1) {
                    Logger.log("cg","MultimediaAdapter notify2");
                    notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Returns a same-size copy with corners rounded at a 15 px radius. It draws an opaque black
     * round rectangle, then draws the source with SRC_IN, so source pixels survive only inside
     * that shape. A 60x60 input gives a 60x60 output with transparent corner arcs. Any exception,
     * including the one from calling getWidth on a null input, returns the input unchanged, so
     * null comes back as null and callers must still check it.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff000000;
            final Paint paint = new Paint();
            final Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

            paint.setAntiAlias(true);

            // Sets every pixel to fully transparent, so the area outside the rounded rectangle
            // keeps alpha 0 in the output.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, 15.0f, 15.0f, paint);
            // With SRC_IN, the next draw keeps the source colour only where the black rectangle
            // already has alpha, which cuts the corners away.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, paint);
            return output;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Package-level entry point so the anonymous AsyncTask in getView can size thumbnails; it
     * gives the same result as convertDpToPx.
     */
    static int dpToPx(Context context, float dp) {
        return convertDpToPx(context, dp);
    }

    private static int convertDpToPx(Context context, float dp) {
        // Adds 0.5 before the int cast to round to the nearest pixel. For example, 10 dp at
        // density 1.75 gives 17.5 + 0.5 = 18.0, so 18; 60 dp at density 1.5 gives 90.5, truncated
        // to 90.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A null view is ignored. The resource must be an animation-list, because the drawable is cast
     * to AnimationDrawable before start is called.
     */
    public static void startAudioAnimation(ImageView iv) {
        if (iv == null)
            return;
        iv.setImageResource(R.drawable.anim_chat_audio);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.start();
    }

    /**
     * Swapping in the static image replaces the frame animation drawable; any view Animation set
     * on the view is also cancelled. A null view is ignored.
     */
    public void stopAudioAnimation(ImageView iv) {
        if (iv == null)
            return;
        iv.setImageResource(R.drawable.audio_play1);
        Animation animation = iv.getAnimation();
        if (animation != null)
            animation.cancel();
    }

    /**
     * The list is held by reference, so changes made to it elsewhere show up after the next
     * notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * No item object or stable id is exposed; getView reads rows straight from items by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final OrgNode node = items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.multimedia_adapter_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.videoTag = (ImageView) convertView.findViewById(R.id.iv_video_tag);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_icon);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.progressLayout = (FrameLayout) convertView.findViewById(R.id.process_fragment);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.round_progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep the previous item's visibility, so every optional view is hidden
        // first and shown again only when this item needs it.
        holder.timeText.setVisibility(View.GONE);
        holder.deleteIcon.setVisibility(View.GONE);
        holder.videoTag.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.GONE);
        int progress = 0;
        // tipCounts maps a node address to a download percentage; no entry means no download is
        // being tracked for that address.
        if (TipTypeActivity.tipCounts.get(node.getAddress()) != null) {
            progress = TipTypeActivity.tipCounts.get(node.getAddress());
        }
        // The ring shows when a progress entry exists, or when the node is selected without one,
        // in which case it shows 0. A negative stored value hides the ring.
        if (progress >= 0 && (TipTypeActivity.tipCounts.get(node.getAddress()) != null || node.isSelected())) {
            try {

                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);

            } catch (Exception e) {
            }

        }

        // The node's path field holds the media type ("Video", "Audio" or "Picture"), not a file
        // path.
        if (node.getPath().equals("Video")) {
            // The default location is SD/JalsaTec/account/group summary/tipAttachment/tip id/name.
            // When node.getAddress() already names an existing local file, that file is used
            // instead of the downloaded copy.
            String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getSummary() + "/tipAttachment/" + TipTypeActivity.tipEntity.getId();
            path = path + "/" + node.getName();
            File Filetime = new File(node.getAddress());
            Logger.log("tipmedia", "video path=" + path + "value=" + node.getAddress() + "valueFile.exits=" + Filetime.exists());
            if (Filetime.exists()) {
                path = node.getAddress();
            }
            final File videoFile = new File(path);
            File videoFileold = new File("" + node.getAddress());
            // A missing file keeps the placeholder, with no duration label and no video tag.
            if (!videoFile.exists()) {
                holder.icon.setImageResource(R.mipmap.tip_video_default);

            } else {
                MediaPlayer mp = new MediaPlayer();
                try {
                    // An encrypted file is decrypted to temp/.temp_<name>, and that copy is
                    // deleted once the player is prepared. The player runs synchronously on each
                    // getView call only to read the duration.
                    boolean is = FileCrypto.isEncryptedFile(videoFile);
                    if (is) {
                        // 加密文件：先解密到临时目录再播放
                        File temp = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_" + videoFile.getName());
                        // An existing decrypted copy is reused instead of being decrypted again.
                        if (!temp.exists()) {
                            FileCrypto.decryptFile(videoFile, temp);
                        }
                        mp.setDataSource(temp.getAbsolutePath());
                        mp.prepare();
                        temp.delete();
                    } else {
                        // 明文文件：直接播放
                        mp.setDataSource(videoFile.getAbsolutePath());
                        mp.prepare();
                    }
                    // Converts the millisecond duration to whole seconds, rounding to nearest:
                    // 1499 ms gives 1, 1500 ms gives 2, and anything under 500 ms gives 0, which
                    // leaves the label hidden.
                    int end = Math.round(mp.getDuration() / 1000f);
                    mp.release();
                    if (end > 0) {
                        holder.timeText.setVisibility(View.VISIBLE);
                        // Shows, for example, "12's" for a twelve-second clip.
                        holder.timeText.setText(end + "'s");
                    }
                } catch (Exception e) {
                    // Any failure, such as decryption or prepare throwing, still releases the
                    // player and leaves the label hidden.
                    mp.release();

                }
                // The tag shows whenever the file exists, whether or not the duration could be
                // read.
                holder.videoTag.setVisibility(View.VISIBLE);
                Bitmap bitmap;
                // The cache is read under the same lock that the background task writes under.
                synchronized (thumbnailCache) {
                    bitmap = thumbnailCache.get(videoFile.getAbsolutePath());
                }
                Logger.log("tipmedia", "video bitmap=" + (bitmap != null));
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                } else {
                    // The placeholder stays until the task finishes and triggers a redraw; that
                    // redraw then finds the bitmap in the cache.
                    holder.icon.setImageResource(R.mipmap.tip_video_default);

                    // Each cache miss starts one task; the thumbnail is built off the UI thread,
                    // and only onPostExecute touches the adapter.
                    new AsyncTask<Bitmap, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Bitmap... params) {
                            GetFileImageView video = new GetFileImageView();
                            Bitmap bitmap = null;
                            boolean isEncrypted = FileCrypto.isEncryptedFile(videoFile);
                            if (isEncrypted) {
                                // 加密文件：先解密到临时目录再生成缩略图
                                try {
                                    String basePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
                                    File dir = new File(basePath);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    // A name apart from the duration copy, so this task and getView()
                                    // never delete or write each other's copy.
                                    String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_preview" + videoFile.getName();
                                    File temp = new File(tempPath);
                                    if (!temp.exists()) {
                                        FileCrypto.decryptFile(videoFile, temp);
                                    }
                                    // Encrypted videos get a 60 dp square thumbnail from the
                                    // decrypted copy; plain ones use the width and height
                                    // dimension resources.
                                    bitmap = video.getVideoThumbnail(temp.getAbsolutePath(), dpToPx(context, 60), dpToPx(context, 60), MediaStore.Images.Thumbnails.MICRO_KIND);
                                    temp.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                bitmap = video.getVideoThumbnail(videoFile.getAbsolutePath(), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height), MediaStore.Images.Thumbnails.MICRO_KIND);
                            }
                            // A failed thumbnail stays null here. A cached null reads the same as
                            // a miss, so the next getView tries again.
                            bitmap = toRoundBitmap(bitmap);
                            synchronized (thumbnailCache) {
                                thumbnailCache.put(videoFile.getAbsolutePath(), bitmap);
                            }
                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            try {
                                // Redraws only when a thumbnail was made; a null result does not
                                // trigger another bind that would start a fresh task.
                                if (result != null && context != null) {
                                    Logger.log("cg","MultimediaAdapter notify1");
                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                            super.onPostExecute(result);
                        }
                    }.execute();
                }
            }

        } else if (node.getPath().equals("Audio")) {
            // Resolves the audio file the same way as the video branch.
            String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getSummary() + "/tipAttachment/" + TipTypeActivity.tipEntity.getId();
            path = path + "/" + node.getName();
            File Filetime = new File(node.getAddress());
            Logger.log("tipmedia", "audio path=" + path + "value=" + node.getAddress() + "valueFile.exits=" + Filetime.exists());
            if (Filetime.exists()) {
                path = node.getAddress();
            }

            final File audioFile = new File(path);
            File audioFileold = new File("" + node.getAddress());
            // Audio rows never get a thumbnail; the file only matters for the duration read and
            // the playing check below.
            if (!audioFile.exists()) {
                holder.icon.setImageResource(R.mipmap.tip_audio_default);
            } else {
                holder.icon.setImageResource(R.mipmap.tip_audio_default);
            }
            // If the service is playing this file, this row's icon becomes the service's playIcon.
            // The previous icon's animation is stopped and reset, and the animation restarts here,
            // so the playing indicator follows the row through recycling. currentPath is compared
            // with equals, so it must be non-null.
            if (AudioPlayService.currentPath.equals(audioFile.getAbsolutePath())) {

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
            // Reads the duration the same way as the video branch. This runs even when the file is
            // missing; any failure is caught and the label stays hidden.
            MediaPlayer mp = new MediaPlayer();
            try {
                boolean is = FileCrypto.isEncryptedFile(audioFile);
                if (is) {
                    // 加密文件：先解密到临时目录再播放
                    File temp = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_" + audioFile.getName());
                    if (!temp.exists()) {
                        FileCrypto.decryptFile(audioFile, temp);
                    }
                    mp.setDataSource(temp.getAbsolutePath());
                    mp.prepare();
                    temp.delete();
                } else {
                    // 明文文件：直接播放
                    mp.setDataSource(audioFile.getAbsolutePath());
                    mp.prepare();
                }
                int end = Math.round(mp.getDuration() / 1000f);
                mp.release();
                if (end > 0) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(end + "'s");
                }
            } catch (Exception e) {
                mp.release();

            }
        } else if (node.getPath().equals("Picture")) {
            // Resolves the picture file the same way as the other types.
            String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getSummary() + "/tipAttachment/" + TipTypeActivity.tipEntity.getId();
            path = path + "/" + node.getName();
            File Filetime = new File(node.getAddress());
            Logger.log("tipmedia", "Pic path=" + path + "value=" + node.getAddress() + "valueFile.exits=" + Filetime.exists());
            if (Filetime.exists()) {
                path = node.getAddress();
            }

            File imageFile = new File(path);
            File imageFileold = new File("" + node.getAddress());
            if (!imageFile.exists()) {
                holder.icon.setImageResource(R.mipmap.tip_pic_default);
            } else {
                // Picture thumbnails are not cached; one is decoded on every bind of this row, on
                // the UI thread.
                Bitmap bitmap = null;
                GetFileImageView image = new GetFileImageView();
                boolean is = FileCrypto.isEncryptedFile(imageFile);
                if (is) {
                    // 加密文件：先解密到临时目录再生成缩略图
                    try {
                        // The .temp_small_preview prefix keeps this copy apart from the video and
                        // audio copies made from a file with the same name.
                        File temp = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_small_preview" + imageFile.getName());
                        if (!temp.exists()) {
                            FileCrypto.decryptFile(imageFile, temp);
                        }

                        // Encrypted pictures are sized to 60 dp square; plain pictures use the
                        // dimension resources.
                        bitmap = image.getImageThumbnail(temp.getAbsolutePath(), convertDpToPx(context, 60), convertDpToPx(context, 60));
                        temp.delete();

                    } catch (Exception e) {
                        Logger.log("tipmedia", "getImageThumbnailerror1=" + e.toString());
                        e.printStackTrace();
                    }
                } else {
                    // 明文文件：直接生成缩略图
                    bitmap = image.getImageThumbnail(imageFile.getAbsolutePath(), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
                }
                bitmap = toRoundBitmap(bitmap);
                // toRoundBitmap passes null through, so a failed decode falls back to the
                // placeholder here.
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                } else {
                    holder.icon.setImageResource(R.mipmap.tip_pic_default);
                }
            }
        }
        // A new listener is set on each bind, capturing this row's node and holder, so a recycled
        // row always acts on its current item.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes the same default path as getView, at tap time, so it reflects the
                // group and tip current then.
                String dirPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getSummary() + "/tipAttachment/" + TipTypeActivity.tipEntity.getId();

                String path = dirPath + "/" + node.getName();
                File Filetime = new File(node.getAddress());
                Logger.log("tipmedia", "tipoption path=" + path + "value=" + node.getAddress() + "valueFile.exits=" + Filetime.exists());
                if (Filetime.exists()) {
                    path = node.getAddress();
                }
                File file = new File(path);
                try {
                    // Marks a tap on the audio file that is currently playing; such a tap only
                    // stops playback.
                    boolean flag = false;
                    if (file.exists() && node.getPath().equals("Audio")) {
                        if (AudioPlayService.currentPath.equals(path)) {
                            flag = true;
                        }
                    }
                    // Every tap stops audio first: it clears the current path, stops the service,
                    // clears pending paths and resets any playing icon. Only after that does the
                    // flag cause an early return.
                    AudioPlayService.currentPath = "";
                    context.stopService(new Intent(context, AudioPlayService.class));
                    sPendingPaths.clear();
                    if (AudioPlayService.animationDrawable != null) {
                        AudioPlayService.animationDrawable.stop();
                        AudioPlayService.animationDrawable = null;
                    }
                    if (AudioPlayService.playIcon != null) {
                        AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_default);
                        AudioPlayService.playIcon = null;
                    }
                    if (flag)
                        return;
                } catch (Exception e) {
                }
                // An existing file is opened by type: video in the player activity, audio through
                // the service, and pictures through an external viewer intent.
                if (file.exists()) {
                    try {
                        if (node.getPath().equals("Video")) {
                            Intent intent = new Intent();
                            intent.putExtra("path", file.getAbsolutePath());
                            intent.setClass(context, VideoPlayerActivity.class);
                            context.startActivity(intent);
                            // Redraws so that rows whose state changed during the tap are
                            // refreshed.
                            notifyDataSetChanged();
                        } else if (node.getPath().equals("Audio")) {
                            if (AudioPlayService.animationDrawable != null) {
                                AudioPlayService.animationDrawable.stop();
                                AudioPlayService.animationDrawable = null;
                            }
                            if (AudioPlayService.playIcon != null) {
                                AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_default);
                                AudioPlayService.playIcon = null;
                            }
                            // The service gets this row's icon through the static playIcon before
                            // it is started with the file path.
                            AudioPlayService.playIcon = holder.icon;
                            Intent intent = new Intent();
                            intent.setClass(context, AudioPlayService.class);
                            intent.putExtra("path", file.getAbsolutePath());
                            context.startService(intent);
                        } else if (node.getPath().equals("Picture")) {
                            OpenFile open = new OpenFile();
                            // OpenFile returns null when it cannot build an intent; the user then
                            // sees the same toast as for a launch failure.
                            Intent intent = open.open(file.getAbsolutePath());
                            if (intent == null) {
                                Toast.makeText(context, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                            }
                            notifyDataSetChanged();
                        }
                    } catch (final Exception e) {
                        Toast.makeText(context, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // tipOptionValues holds an empty-string entry for each address being
                    // downloaded, so an entry here blocks a second download of the same address.
                    if (!file.exists()&&TipTypeActivity.tipOptionValues.get(node.getAddress())==null) {

                        // Offline, the user gets a one-button error dialog and no download starts.
                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                            builder.setMessageRes(R.string.network_error);
                            builder.setTitleRes(R.string.dialog_title);
                            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            builder.setNegativeHidden(true);
                            MyMessageDialog dialog = builder.buildAlertDialog();
                            dialog.show();
                            return;
                        }
                        // Creates the attachment directory so the downloader can write the
                        // destination file.
                        File dir = new File(dirPath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        node.getName();

                        // The destination equals the default path that getView and the tap handler
                        // resolve, so a finished download is found there on the next redraw.
                        String sub = dirPath + "/" + node.getName();

                        // Start the download unless one is already in progress for this item
                        if (!node.isSelected() || TipTypeActivity.tipCounts.get(node.getAddress()) == null) {
                            node.setSelected(true);
                            // Storing 0 makes the progress ring appear at 0 on the immediate
                            // redraw.
                            TipTypeActivity.tipCounts.put("" + node.getAddress(), 0);
                            notifyDataSetChanged();
                            // The empty entry is the in-progress marker checked before starting a
                            // download.
                            TipTypeActivity.tipOptionValues.put(node.getAddress(), "");
                            // The file is written with encryption and an encrypt header, which is
                            // why getView passes every file through FileCrypto.isEncryptedFile.
                            // The address is used as the URL with a download parameter appended.
                            // The trailing address argument comes back as obj[0] in each callback
                            // and serves as the map key.
                            new MyRetrofitUtils.Builder().setDesFilePath(sub).setNeedAESEncrypt(true)
                                    .setNeedAddEncryptHeader(true)
                                    .setSrcUrl(node.getAddress() + "&c=download")
                                    .create().asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                                @Override
                                public <T> void downFailed(T... obj) {

                                    // obj[0] is the node address passed when the download started.
                                    String tag = (String) obj[0];
                                    // Failure clears the progress and in-progress entries and
                                    // unselects the node, so the ring disappears and a later tap
                                    // can try again.
                                    failedDownloads.put(""+tag,""+tag);
                                    TipTypeActivity.tipCounts.remove(tag);
                                    TipTypeActivity.tipOptionValues.remove(tag);
                                    node.setSelected(false);
                                    // Constants.mContext tells which screen is current.
                                    // TipTypeActivity gets an adapter redraw plus message 19;
                                    // TipDetailsActivity gets messages 1 and 2 on its own handler.
                                    if (context != null && Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
                                        try {
                                            if (ShowMultimediaAdapter.sHandler != null) {
                                                ShowMultimediaAdapter.sHandler.sendEmptyMessage(1);
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (TipTypeActivity.uiHandler != null) {
                                            TipTypeActivity.uiHandler.sendEmptyMessage(19);
                                        }
                                    } else if (context != null && Constants.mContext != null && Constants.mContext instanceof TipDetailsActivity) {
                                        if (TipDetailsActivity.handler != null) {
                                            TipDetailsActivity.handler.sendEmptyMessage(1);
                                        }
                                        if (TipDetailsActivity.handler != null) {
                                            TipDetailsActivity.handler.sendEmptyMessage(2);
                                        }
                                    }

                                }

                                @Override
                                public <T> void downProgress(float progress, T... obj) {

                                    String tag = (String) obj[0];
                                    // Progress is truncated to an int, so 42.9 is stored as 42;
                                    // getView reads it on the redraw requested below.
                                    TipTypeActivity.tipCounts.put(tag, (int) progress);

                                    if (context != null && Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
                                        try {

                                            if (ShowMultimediaAdapter.sHandler != null) {
                                                ShowMultimediaAdapter.sHandler.sendEmptyMessage(1);
                                            }
                                        } catch (Exception e) {
                                        }

                                    } else if (context != null && Constants.mContext != null && Constants.mContext instanceof TipDetailsActivity) {

                                        try {
                                            if (ShowMultimediaAdapter.sHandler != null) {
                                                ShowMultimediaAdapter.sHandler.sendEmptyMessage(1);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                @Override
                                public <T> void downSuccess(T... obj) {
                                    // Success clears the progress entry, the in-progress marker
                                    // and any earlier failure record. The redraw then finds the
                                    // file at the destination and shows its duration or thumbnail.
                                    String tag = (String) obj[0];
                                    node.setSelected(false);
                                    TipTypeActivity.tipCounts.remove(tag);
                                    TipTypeActivity.tipOptionValues.remove(tag);
                                    failedDownloads.remove(""+tag);
                                    if (context != null && Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
                                        try {

                                            if (ShowMultimediaAdapter.sHandler != null) {
                                                ShowMultimediaAdapter.sHandler.sendEmptyMessage(1);
                                            }
                                        } catch (Exception e) {
                                        }

                                    } else if (context != null && Constants.mContext != null && Constants.mContext instanceof TipDetailsActivity) {
                                        try {
                                            if (ShowMultimediaAdapter.sHandler != null) {
                                                ShowMultimediaAdapter.sHandler.sendEmptyMessage(1);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                }
                            }, node.getAddress());
                        }
                        // Redraws after every tap on a missing file, whether or not a new download
                        // was started.
                        notifyDataSetChanged();
                    }


                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        ImageView icon;
        ImageView videoTag;
        ImageView deleteIcon;
        TextView timeText;
        FrameLayout progressLayout;
        RoundProgressBar progressBar;
    }

}
