/*
 * Feeds a RecyclerView grid of report attachments. Each AttachmentItem becomes either a file tile
 * (a picture, video or audio preview with a delete icon) or, when its selected flag is true, an
 * add tile that opens the activity's file picker. An optional header and footer view take the
 * first and last adapter positions, so converting a position to a list index subtracts one when a
 * header exists, and a GridLayoutManager gets a span lookup that stretches both across the row.
 * Thumbnails are built during binding through ThumbnailHelper, kept per path in bitmapCache, and
 * paths that failed are recorded in loadFailures so they are not retried. Audio tiles share one
 * MediaPlayer, whose playingPath and isAudioPlaying fields drive the play icon; its completion
 * posts message 1 to uiHandler to redraw the list.
 */
package com.zallania.jalsatec.alert.riskReport.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.choosefile.ThumbnailHelper;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.alert.riskReport.activity.RiskReportActivity;
import com.zallania.jalsatec.entity.Task2;
import com.zallania.jalsatec.entity.AttachmentItem;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.OpenFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

public class RiskReportFilesAdapter extends RecyclerView.Adapter <RiskReportFilesAdapter.FileViewHolder> {
    Context context;
    /**
     * The caller's list itself, not a copy: the delete handler removes and appends entries in
     * place, and every position lookup reads it directly.
     */
    List<AttachmentItem> items;
    /**
     * Only config.getState() is read, in the delete handler, as the bound that decides whether a
     * trailing add tile is restored.
     */
    Task2 config;
    /**
     * Bound to the constructing thread's Looper; a message with what == 1 triggers a full
     * notifyDataSetChanged, letting playAudio's completion and error paths refresh the icons.
     */
    Handler uiHandler;

    public RiskReportFilesAdapter(Context context, Task2 config, List<AttachmentItem> items) {
        this.context = context;
        this.items = items;
        this.config = config;
        uiHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };

        // The context is cast to Activity to read the display size, so a non-Activity context
        // throws ClassCastException here.
        Activity activity = (Activity) context;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        int item_paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.item_left_padding);//item左右的padding
        // Example: a 1080 px wide screen with a 10 px padding gives 360 - 30 = 330 px; this square
        // size is used for the preview and upload layouts and as the requested thumbnail size.
        itemSize = screenWidth/3 -item_paddingLeft*3;//屏幕宽度的1/3-每个item的padding
    }

    View headerView;
    View footerView;
    private RecyclerView recyclerView;

    private boolean hasHeader() {
        return headerView != null;
    }

    public boolean hasFooter() {
        return footerView != null;
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    private boolean isFooterPosition(int position) {
        // The footer is always the last adapter position; for example, 3 items with both header
        // and footer give a count of 5 and a footer at position 4.
        return hasFooter() && position == getItemCount() - 1;
    }

    /**
     * Installs a lookup that gives the header and footer getSpanCount() spans (a full row) and
     * every attachment one span. It does nothing until onAttachedToRecyclerView has stored the
     * RecyclerView, or when the layout manager is not a grid.
     */
    private void updateSpanLookup() {
        if (recyclerView == null) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeaderPosition(position) || isFooterPosition(position) ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }
    }


    /**
     * Only one footer is allowed; a second call throws. The insert position is computed after the
     * field is set, so getItemCount() already includes the footer.
     */
    public void addFooterView(View footerView) {
        if (hasFooter()) {
            throw new IllegalStateException("footerView has already exists!");
        }
        //should wrap the usrs view using LayoutParams
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.footerView = footerView;
        updateSpanLookup();
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Only one header is allowed; inserting it at position 0 shifts every attachment down by one,
     * which the index arithmetic in binding accounts for.
     */
    public void addHeaderView(View headerView) {
        if (hasHeader()) {
            throw new IllegalStateException("hearview has already exists!");
        }
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.headerView = headerView;
        updateSpanLookup();
        notifyItemInserted(0);
    }

    @Override
    public int getItemCount() {
        // Example: 4 attachments with only a header give a count of 5.
        int count = items.size();
        if (footerView != null) {
            count++;
        }
        if (headerView != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer are checked first, so their positions never reach getDataViewType,
        // which indexes into items.
        if (isHeaderPosition(position)) {
            return headerViewType;
        }
        if (isFooterPosition(position)) {
            return footerViewType;
        }
        return getDataViewType(position);
    }

    /**
     * A selected item is the add tile (itemTypeUpload); any other item is a file tile. With a
     * header present, position 1 reads items.get(0).
     */
    public int getDataViewType(int position) {
        int index = position;
        if (hasHeader()) {
            index--;
        }
        if (items.get(index).isSelected() == false) {
            return itemTypeFile;
        }
        return itemTypeUpload;
    }

    /**
     * Header and footer types sit at 1000 and above, apart from the data types 0 and 1, so
     * onCreateViewHolder can tell all four apart.
     */
    private int defaultViewType = 1000;
    private int headerViewType = 1001;
    private int footerViewType = 1002;
    final int itemTypeUpload = 0;
    final int itemTypeFile = 1;

    ThumbnailHelper fileChooser;
    /**
     * Thumbnails keyed by file path, reused on later binds so scrolling does not decode the same
     * file again.
     */
    ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();

    /**
     * Paths whose thumbnail could not be built; only the presence of a key is checked, and the
     * stored value carries no meaning.
     */
    ConcurrentHashMap<String, String> loadFailures = new ConcurrentHashMap<>();

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer holders wrap the single stored View instances rather than inflating
        // new ones; every non-upload type inflates the file tile layout.
        if (viewType == footerViewType) {
            return new FileViewHolder(footerView, viewType);
        } else if (viewType == headerViewType) {
            return new FileViewHolder(headerView, viewType);
        } else if (viewType == itemTypeUpload) {
            final View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.risk_report_files_adapter_upload_item, parent, false);
            return new FileViewHolder(itemView, viewType);
        } else {
            final View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.risk_report_files_adapter_file_item, parent, false);
            return new FileViewHolder(itemView, viewType);
        }
    }

    /**
     * The one player shared by all audio tiles; playAudio replaces it, and the preview click stops
     * and releases it.
     */
    MediaPlayer mediaPlayer;

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        // Header and footer have no data to bind.
        if (isHeaderPosition(position)) {
            return;
        }

        if (isFooterPosition(position)) {
            return;
        }
        int index = position;
        if (hasHeader()) {
            index--;
        }
        AttachmentItem item = items.get(index);
        if (item.isSelected() == false) {
            View itemContainer = holder.itemContainer;
            ImageView videoTag = holder.videoTag;
            ImageView audioTag = holder.audioTag;
            TextView timeText = holder.timeText;
            ImageView previewImage = holder.previewImage;
            ImageView deleteIcon = holder.deleteIcon;
            ProgressBar progressBar = holder.progressBar;
            View previewLayout = holder.previewLayout;

            // Holders are recycled, so every indicator is reset first; otherwise a tile that last
            // showed audio would keep its audio tag and timer.
            videoTag.setVisibility(View.GONE);
            audioTag.setVisibility(View.GONE);
            previewLayout.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);

            previewLayout.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            // An item with an empty name skips type detection and thumbnails and keeps the reset
            // state, but the click listeners below are still attached.
            if (!item.getName().equals("")) {
                File file = new File(item.getName());
                // type 2: audio, 3: video, 1: picture
                if (file.getName().toLowerCase().endsWith(".mp3") || item.getType() == 2) {
                    timeText.setVisibility(View.VISIBLE);
                    // The duration is read fresh on every bind by preparing a temporary
                    // MediaPlayer; it is not cached.
                    formatDuration(timeText, getMediaDuration(item));
                    boolean isPlaying = false;
                    try {
                        // The play icon appears only while the shared player is playing this exact
                        // path; the catch covers isPlaying being called on a player that has
                        // already been released.
                        if (mediaPlayer != null && mediaPlayer.isPlaying() && this.playingPath.equals(item.getName())) {
                            isPlaying = true;
                            Glide.with(context).load(R.mipmap.risk_report_voice_play).into(audioTag);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (isPlaying == false) {
                        audioTag.setImageResource(R.mipmap.risk_report_audio_icon);
                    }

                    audioTag.setVisibility(View.VISIBLE);
                    itemContainer.setBackgroundColor(Color.parseColor("#94DA74"));
                } else if (file.getName().toLowerCase().endsWith(".mp4") || item.getType() == 3) {
                    timeText.setVisibility(View.VISIBLE);
                    formatDuration(timeText, getMediaDuration(item));
                    videoTag.setVisibility(View.VISIBLE);
                    videoTag.setImageResource(R.mipmap.video_tag_icon2);
                    itemContainer.setBackgroundColor(Color.parseColor("#000000"));
                } else if (file.getName().toLowerCase().endsWith(".jpg")
                        || file.getName().toLowerCase().endsWith(".png")
                        || file.getName().toLowerCase().endsWith(".jpeg")
                        || item.getType() == 1) {
                    timeText.setVisibility(View.GONE);
                    videoTag.setVisibility(View.GONE);
                    itemContainer.setBackgroundColor(Color.parseColor("#000000"));
                }

                // Any tile that is not audio requests a thumbnail; if the path is in loadFailures
                // afterwards, the image is cleared so no bitmap from a recycled holder remains.
                if (!file.getName().toLowerCase().endsWith(".mp3") && item.getType() != 2) {
                    previewImage.setVisibility(View.VISIBLE);
                    loadThumbnail(item, previewImage);
                    progressBar.setVisibility(View.GONE);
                    if (loadFailures.get(item.getName()) != null) {
                        previewImage.setImageBitmap(null);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    previewImage.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
            // After removal, if the list size minus one is below config.getState() and the last
            // entry is a file tile, a new selected item is appended as the add tile. Example:
            // state 9 with 9 files and no add tile; deleting one leaves 8, 7 < 9, so an add tile
            // is added. If the last entry is already an add tile, nothing is appended.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RiskReportActivity) context).hideKeyboard();
                    items.remove(item);
                    if (items.size() - 1 < config.getState()) {
                        if (items.get(items.size() - 1) != null) {
                            if (!items.get(items.size() - 1).isSelected()) {
                                AttachmentItem item = new AttachmentItem();
                                item.setSelected(true);
                                items.add(item);
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            // Audio tiles toggle playback in place; every other tile opens the file in an external
            // viewer through an Intent.
            previewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RiskReportActivity) context).hideKeyboard();
                    File file = new File(item.getName());
                    if (file.getName().toLowerCase().endsWith(".mp3") || item.getType() == 2) {

                        try {
                            // Tapping the tile that is playing stops and releases the player and
                            // clears playingPath, and the redraw restores the audio icon. Any
                            // other audio tile falls through to playAudio, which stops whatever
                            // was playing first.
                            if ((mediaPlayer != null && mediaPlayer.isPlaying()
                                    || isAudioPlaying ) && playingPath.equals(item.getName())) {
                                if (mediaPlayer != null) {
                                    isAudioPlaying = false;
                                    playingPath = "";
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                }
                                notifyDataSetChanged();
                                return;
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                        playAudio(item);
                        notifyDataSetChanged();
                    } else {
                        if (!item.getName().equals("")) {
                            new OpenFile();
                            if (item.getType() != 0) {
                                String filePath = item.getName();
                                Intent intent;
                                Uri uri;
                                if (Constants.mContext != null) {
                                    uri = FileUtils.getProviderFileUri(MyApplication.getInstance(), new File(filePath));
                                } else {
                                    uri = Uri.fromFile(new File(filePath));
                                }
                                if (item.getType() == 2 && uri != null) {
                                    intent = OpenFile.getAudioFileIntent(uri);
                                    context.startActivity(intent);
                                } else if (item.getType() == 1 && uri != null) {
                                    intent = OpenFile.getPicFileIntent(uri);
                                    context.startActivity(intent);
                                } else if (item.getType() == 3 && uri != null) {
                                    intent = OpenFile.getVideoFileIntent(uri);
                                    context.startActivity(intent);
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setDataAndType(item.getUri(), "*/*");
                                    context.startActivity(intent);
                                }
                            } else {
                                // Type 0 picks the viewer from the name's extension and always
                                // passes the item's own Uri.
                                String filePath = item.getName();
                                Intent intent;
                                if (filePath.toLowerCase().endsWith(".mp3")) {
                                    intent = OpenFile.getAudioFileIntent(item.getUri());
                                    context.startActivity(intent);
                                } else if (filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".png")
                                        || filePath.toLowerCase().endsWith(".jpeg")) {
                                    intent = OpenFile.getPicFileIntent(item.getUri());
                                    context.startActivity(intent);
                                } else if (filePath.toLowerCase().endsWith(".mp4")) {
                                    intent = OpenFile.getVideoFileIntent(item.getUri());
                                    context.startActivity(intent);
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setDataAndType(item.getUri(), "*/*");
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
        } else if (item.isSelected()) {
            // The add tile opens the activity's file chooser unless the list already holds 32 or
            // more entries, the add tile included, in which case a toast is shown.
            FrameLayout uploadLay = holder.uploadLayout;
            if (item.isSelected()) {
                uploadLay.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                uploadLay.setVisibility(View.VISIBLE);
                uploadLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RiskReportActivity riskReportActivity = (RiskReportActivity) context;
                        riskReportActivity.hideKeyboard();
                        if (items.size() >= 32) {
                            Toast.makeText(context, R.string.muster_str21, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        riskReportActivity.showFileSelectView();
                    }
                });
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Flipped or transposed orientations,
     * missing tags and unreadable files all give 0.
     */
    public int getExifRotation(String filePath) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int exif = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (exif) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Returns a rotated copy and recycles the input. If createBitmap runs out of memory, bmp is
     * still the input, so it is returned unrotated and not recycled.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap bmp = bitmap;
        try {
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        if (bitmap != bmp) {
            bitmap.recycle();
        }
        return bmp;
    }

    int screenWidth = 0;
    int screenHeight = 0;

    int itemSize = 0;

    /**
     * Chooses a thumbnail source by type. Audio is skipped, the cache is checked next, and a path
     * already in loadFailures is not retried. Type 3 uses a video thumbnail, and type 1 an image
     * thumbnail corrected by EXIF rotation. When an item of another type has a Uri, an image
     * thumbnail is tried, then a media-store video thumbnail, then a decoded frame. Anything else
     * tries a video thumbnail, then an image thumbnail.
     */
    public void loadThumbnail(AttachmentItem item, ImageView previewImage) {
        Bitmap bmp = null;
        // The helper is created lazily on the first thumbnail request and reused after that.
        if (fileChooser == null) {
            fileChooser = new ThumbnailHelper();
        }
        File f = new File(item.getName());
        String filePath = item.getName();
        int type = item.getType();

        if (type == 2 || (f.getName().toLowerCase().endsWith(".mp3")) || (f.getName().toLowerCase().endsWith(".aac"))) {
            return;
        }
        bmp = bitmapCache.get(filePath.trim());
        if (bmp == null && loadFailures.get(filePath) == null) {
            Logger.log("loadImage", " file=" + f.exists() + " path=" + filePath);
            if (type == 3) {
                bmp = fileChooser.getVideoFileThumbnail(filePath, itemSize, itemSize, MediaStore.Video.Thumbnails.MICRO_KIND);
                if (bmp != null) {
                    Logger.log("loadImage", "test1");
                    bitmapCache.put(filePath, bmp);
                    loadFailures.remove(filePath);
                } else {
                    Logger.log("loadImage", "test2");
                    loadFailures.put(filePath, "");
                }
            } else if (type == 1) {
                bmp = fileChooser.getImageFileThumbnail(filePath, itemSize, itemSize);
                if (bmp != null) {
                    Logger.log("loadImage", "test3");

                    int rotation = getExifRotation(filePath);
                    if (rotation == 90 || rotation == 270 || rotation == 180) {
                        bmp = rotateBitmap(bmp, rotation);
                    }
                    bitmapCache.put(filePath, bmp);
                    loadFailures.remove(filePath);
                } else {
                    Logger.log("loadImage", "test4");
                    loadFailures.put(filePath, "");
                }
            } else if (item.getUri() != null) {
                Logger.log("loadImage", "test5-1");
                bmp = fileChooser.getImageUriThumbnail(item.getUri(), itemSize, itemSize);
                if (bmp == null) {
                    Logger.log("loadImage", "test5-2");
                    bmp = ThumbnailHelper.getVideoMediaThumbnail(context, item.getUri(), itemSize, itemSize);
                    if (bmp == null) {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        try {
                            media.setDataSource(context, item.getUri());
                            // A negative time asks the retriever for any representative frame; if
                            // that yields nothing, the frame at time 0 is tried.
                            bmp = media.getFrameAtTime(-1L);
                            //the mediaMetadataRetriever returned null
                            if (bmp == null) {
                                Logger.log("loadImage", "test5-3");
                                bmp = media.getFrameAtTime(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                // The retriever is released in finally, whether or not a frame was
                                // decoded.
                                media.release();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                try {
                    bmp = fileChooser.getVideoFileThumbnail(filePath, itemSize, itemSize, MediaStore.Video.Thumbnails.MICRO_KIND);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (bmp != null) {
                    Logger.log("loadImage", "test5");
                    bitmapCache.put(filePath, bmp);
                    loadFailures.remove(filePath);
                } else {
                    try {
                        bmp = fileChooser.getImageFileThumbnail(filePath, itemSize, itemSize);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (bmp != null) {
                        Logger.log("loadImage", "test6");
                        int rotation = getExifRotation(filePath);
                        if (rotation == 90 || rotation == 270 || rotation == 180) {
                            bmp = rotateBitmap(bmp, rotation);
                        }
                        bitmapCache.put(filePath, bmp);
                        loadFailures.remove(filePath);
                    } else {
                        Logger.log("loadImage", "test7");
                        loadFailures.put(filePath, "");
                    }
                }
            }
        }
        // The image is always set, so a null result clears any bitmap left in a recycled holder.
        if (bmp != null) {
            previewImage.setImageBitmap(bmp);
        } else {
            previewImage.setImageBitmap(null);
        }
    }

    /**
     * Returns whole seconds, rounded: a 61500 ms clip gives 61.5, rounded to 62. Any failure
     * returns 0, and the temporary player is released in every case.
     */
    public long getMediaDuration(AttachmentItem item) {
        long time = 0;
        MediaPlayer mp = null;
        try {
            if (item.getUri() != null) {
                Uri uri = item.getUri();
                mp = new MediaPlayer();
                mp.setDataSource(context, uri);
                mp.prepare();
                time = Math.round(mp.getDuration() / (float) 1000);
            } else {
                String path = item.getName();
                mp = new MediaPlayer();
                mp.setDataSource(new File(path).getAbsolutePath());
                mp.prepare();
                time = Math.round(mp.getDuration() / (float) 1000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mp != null) {
                mp.release();
            }
        }
        return time;
    }

    /**
     * Examples: 7 gives "00:07" and 45 gives "00:45". 59 reaches the last branch and still prints
     * "00:59". 125 gives 2 min 5 s, "02:05". 3725 gives 62 min, which becomes hour 1 and min 2,
     * "01:02:05".
     */
    public void formatDuration(TextView textview, long recordSeconds) {
        Logger.log("initTime", "recordSeconds=" + recordSeconds);
        if (recordSeconds < 10) {
            textview.setText("00:0" + recordSeconds);
        } else if (recordSeconds < 59) {
            textview.setText("00:" + recordSeconds);
        } else {
            int min = (int) Math.floor((double) recordSeconds / 60);
            int sec = (int) ((double) recordSeconds % 60);
            String secString = "";
            if (sec < 10) {
                secString = "0" + sec;
            } else if (sec <= 59) {
                secString = sec + "";
            }
            String minString = "";
            if (min < 10) {
                minString = "0" + min;
            } else if (min <= 59) {
                minString = min + "";
            }
            if (min <= 59) {
                textview.setText(minString + ":" + secString);
            } else {
                int hour = (int) Math.floor((double) min / 60);
                String hourString = hour < 10 ? "0" + hour : "" + hour;
                min = (int) ((double) min % 60);
                if (min < 10) {
                    minString = "0" + min;
                } else if (min <= 59) {
                    minString = min + "";
                }
                textview.setText(hourString + ":" + minString + ":" + secString);
            }
        }
    }

    /**
     * State shared by binding and the preview click: which path is playing, and whether playback
     * was started and has not yet ended or failed.
     */
    public boolean isAudioPlaying = false;
    public String playingPath = "";

    /**
     * Stops and releases any previous player before creating a new one. playingPath and
     * isAudioPlaying are set before the synchronous prepare, so if setup fails, the catch resets
     * both and posts a redraw. Completion clears the same state and posts message 1 through
     * uiHandler.
     */
    public void playAudio(AttachmentItem item) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mediaPlayer.release();
        }
        try {
            playingPath = item.getName();
            isAudioPlaying = true;

            mediaPlayer = new MediaPlayer();
            String path = "";
            if (item.getUri() != null) {
                mediaPlayer.setDataSource(context, item.getUri());
            } else {
                path = item.getName();
                File file = new File(path);
                mediaPlayer.setDataSource(file.getAbsolutePath());
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Logger.log("playAudio", "onCompletion");
                    playingPath = "";
                    isAudioPlaying = false;
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            });

            mediaPlayer.start();

        } catch (Exception ex) {
            Logger.log("playAudio", "error=" + ex.toString());
            playingPath = "";
            isAudioPlaying = false;
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(1);
            }
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Keeps only the first RecyclerView it is attached to, then reapplies the span lookup so a
        // header or footer added before attachment still spans the full row.
        try {
            if (this.recyclerView == null) {
                if (this.recyclerView != recyclerView) {
                    this.recyclerView = recyclerView;
                }
            }
            updateSpanLookup();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Looks up only the views its type uses; the others stay null. Header and footer holders look
     * up none, which is safe because binding returns early for them.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        int viewType;

        FrameLayout uploadLayout;
        LinearLayout uploadContainer;
        ImageView uploadIcon;

        ImageView previewImage;
        ImageView deleteIcon;
        ProgressBar progressBar;
        View previewLayout;
        ImageView audioTag;
        ImageView videoTag;
        TextView timeText;

        View itemContainer;

        public FileViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == itemTypeUpload) {
                uploadLayout = itemView.findViewById(R.id.upload_lay);
                uploadContainer = itemView.findViewById(R.id.upload_view);
                uploadIcon = itemView.findViewById(R.id.iv_upload_icon);
            } else if (viewType == itemTypeFile) {
                previewImage = itemView.findViewById(R.id.iv_preview);
                deleteIcon = itemView.findViewById(R.id.iv_delete_icon);
                progressBar = itemView.findViewById(R.id.process_bar);
                previewLayout = itemView.findViewById(R.id.preview_lay);
                audioTag = itemView.findViewById(R.id.iv_audio_tag);
                videoTag = itemView.findViewById(R.id.iv_video_tag);

                timeText = itemView.findViewById(R.id.tv_time);
                itemContainer = itemView.findViewById(R.id.item_view);
            }
        }
    }
}
