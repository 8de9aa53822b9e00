/*
 * Shows a sub-task's media slots as a list and handles their playback, opening, download, deletion
 * and capture. Each slot is an OrgNode: getPath() gives the kind (Video, Audio or Picture),
 * getName() the file name and getAddress() either a local path or a download address. getView
 * finds a local file for each slot, draws a thumbnail or placeholder with the duration and any
 * download progress, and attaches click handlers. In record mode, empty slots start capture and
 * filled slots get a delete button; otherwise slots are read-only and missing files are downloaded
 * on click. Download state is kept in SubTaskDetailsActivity's static caches, playback state in
 * AudioPlayService's static fields, and background callbacks redraw the list only by posting to
 * uiHandler.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.activity.PreviewSubTemplateActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.MyView.RoundProgressBar;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.VideoPlayerActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.RecordAudioView;

import listener.PendingTask;
import app.file.FileCrypto;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as a PendingTask so outside code can trigger refresh(). getView rebuilds every
 * visual state from the OrgNode and the shared caches. To change a slot, mutate its OrgNode and
 * then redraw the list.
 */
public class TeamXShowMultimediaAdapter extends BaseAdapter implements PendingTask {

    /**
     * Static, so one map is shared by every instance. Each icon click in either mode clears it
     * before anything is played or opened.
     */
    public static Map<String,String> tipValues=new HashMap<String,String>();

    Map<String,String> valueMap=new HashMap<String,String>();
    Map<String,RoundProgressBar> progressBars=new HashMap<String,RoundProgressBar>();

    /**
     * Video thumbnails, keyed by absolute file path. The map is synchronized because the AsyncTask
     * writes it from a worker thread while getView reads it on the UI thread. A stored null reads
     * the same as a miss, so a failed thumbnail is attempted again on a later getView.
     */
    Map<String,Bitmap> thumbnailCache=Collections.synchronizedMap(new HashMap<String,Bitmap>());

    /**
     * Addresses whose download failed, with each address stored as both key and value. A later
     * successful download of the same address removes its entry.
     */
    Map<String,String> failedDownloads=new HashMap<String,String>();

    Context context;
    List<OrgNode> mediaItems;
    /**
     * taskId names the TaskAttachment folder where downloads are saved and where capture is
     * pointed. noticeId locates the fallback picture folder and is passed to the audio recorder.
     */
    long taskId;
    String noticeId;

    /**
     * Fixed for the adapter's lifetime. When true, rows show delete buttons and empty slots start
     * capture on click. When false, rows only display, play, open or download what the slot refers
     * to.
     */
    boolean recordMode=false;

    /**
     * Views of the hosting activity's audio recorder. They are looked up once in the constructor
     * and handed to RecordAudioView by showAudioRecorder; this adapter does not inflate them.
     */
    RippleBackground recordAnimView;
    View audioRecordLayout;
    FrameLayout bottomFrame;
    TextView recordInfoView;
    ImageView selectAudioView;
    ImageView deleteAudioView;
    ImageView audioRecordIcon;
    LinearLayout recordAudioLayout;
    ImageView cancelRecordView;


    /**
     * The context must be an Activity, since it is cast and searched for the recorder views. Its
     * layout must contain bottom_frame_lay, or the setVisibility call below throws a
     * NullPointerException. Registration in pendingTasks happens first, so the adapter is in that
     * collection even if a later step throws.
     */
    public TeamXShowMultimediaAdapter(Context context, List<OrgNode> mediaItems,String noticeId,long taskId,boolean recordMode){
        SubTaskDetailsActivity.pendingTasks.add(this);

        Activity act=(Activity)context;
        this.recordMode=recordMode;

        recordAnimView=act.findViewById(R.id.record_audio_anim);
        audioRecordLayout=act.findViewById(R.id.audio_record_lay);
        bottomFrame = act.findViewById(R.id.bottom_frame_lay);
        // The recorder's bottom panel is hidden every time an adapter is constructed, whatever
        // state it was left in.
        bottomFrame.setVisibility(View.GONE);
        recordInfoView=act.findViewById(R.id.record_info);

        selectAudioView=act.findViewById(R.id.iv_select_audio);
        deleteAudioView=act.findViewById(R.id.iv_delete_audio);
        audioRecordIcon=act.findViewById(R.id.iv_audio_record_icon);
        recordAudioLayout=act.findViewById(R.id.lay_record_audio);
        cancelRecordView=act.findViewById(R.id.iv_record_audio_cancel);

        this.context=context;
        this.mediaItems=mediaItems;
        this.taskId=taskId;
        this.noticeId=noticeId;
        // The no-argument Handler binds to the looper of the thread running the constructor. The
        // adapter must therefore be built on the UI thread so that message 1 runs
        // notifyDataSetChanged there. Download callbacks and refresh() post message 1 instead of
        // touching the list directly.
        uiHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1){
                    try{
                        notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                super.handleMessage(msg);
            }
        };
    }
    Handler uiHandler;

    @Override
    public void refresh() {

        if(uiHandler!=null){
            uiHandler.sendEmptyMessage(1);
        }
    }
    @Override
    public int getCount() {
        // One row per OrgNode. The list is stored by reference in the constructor, so whoever
        // changes mediaItems must call notifyDataSetChanged afterwards.
        return mediaItems.size();
    }
    @Override
    public Object getItem(int position) {
        // No item objects or stable ids are exposed: rows are identified by position only, and
        // each listener holds its OrgNode directly.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every listener below captures tip, so a click acts on the OrgNode bound when this row
        // was last drawn. Rebinding a recycled view replaces all of its listeners.
        OrgNode tip=mediaItems.get(position);

        if(recordMode){
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with a null parent, so the layout params of the item root are not
                // applied. Recycled views are reused as they are, which is why every optional part
                // is reset below.
                view = inflater.inflate(R.layout.multimedia_adapter_item, null);
            }

            ImageView iv_icon = view.findViewById(R.id.iv_icon);
            ImageView iv_video_tag = view.findViewById(R.id.iv_video_tag);
            ImageView iv_delete_icon = view.findViewById(R.id.iv_delete_icon);
            TextView duration=view.findViewById(R.id.tv_time);

            FrameLayout process_fragment=view.findViewById(R.id.process_fragment);
            RoundProgressBar roundProgressBar=view.findViewById(R.id.round_progress_bar);

            // All optional parts start hidden because convertView may still show the state of
            // another slot.
            duration.setVisibility(View.GONE);
            iv_delete_icon.setVisibility(View.GONE);
            iv_video_tag.setVisibility(View.GONE);
            process_fragment.setVisibility(View.GONE);

            int myProcess=0;

            // intCache maps a slot's address to its download progress while a download runs. For
            // example, an entry of 40 shows the overlay at 40, and a selected tip with no entry
            // shows it at 0.
            if(SubTaskDetailsActivity.intCache.get(tip.getAddress())!=null){
                myProcess=SubTaskDetailsActivity.intCache.get(tip.getAddress());
            }

            // A negative stored value keeps the overlay hidden even though an entry exists.
            if(myProcess>=0){
                if(SubTaskDetailsActivity.intCache.get(tip.getAddress())!=null||tip.isSelected()){
                    try{
                        process_fragment.setVisibility(View.VISIBLE);
                        roundProgressBar.setProgress(myProcess);
                    }catch(Exception e){
                    }


                }
            }

            // Kinds are matched by exact, case-sensitive string. Any other value gets only the
            // reset state and the listeners.
            if(tip.getPath().equals("Video")){

                File videoFile=null;

                // The default location is TaskAttachment/taskId inside a folder named by the
                // current group's summary, so ChatActivity.currentGroup2 must be set or this line
                // throws. An address that already exists on disk takes precedence; otherwise the
                // file is expected at file_dir/name, where downloads are saved.
                String file_dir=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ ChatActivity.currentGroup2.getSummary()+"/TaskAttachment/"+taskId;
                String filePath=file_dir+"/"+tip.getName();

                File file2=new File(tip.getAddress());

                if(file2.exists()){
                    filePath=tip.getAddress();
                }

                videoFile=new File(filePath);

                Logger.log("jdoe", "Show Video1 file="+videoFile.exists()+" path="+videoFile.getAbsolutePath()+" value="+tip.getAddress()+" "+file2.exists());

                // An empty name marks an empty slot, which shows the capture icon with no video
                // tag and no delete button.
                if(!tip.getName().equals("")){
                    iv_video_tag.setVisibility(View.VISIBLE);
                    iv_delete_icon.setVisibility(View.VISIBLE);
                }

                if(tip.getName().equals("")){
                    iv_icon.setImageResource(R.mipmap.tip_video_record);
                    iv_delete_icon.setVisibility(View.GONE);
                    iv_video_tag.setVisibility(View.GONE);

                }else{

                    // Duration is read synchronously on the UI thread by preparing a MediaPlayer.
                    // An encrypted file is first decrypted into a single fixed preview file,
                    // shared with the audio branch and overwritten for each row. Any failure
                    // releases the player and leaves the duration label hidden.
                    MediaPlayer player = null;
                    File preFile=null;
                    try
                    {
                        boolean isEncrypted=FileCrypto.isEncryptedFile(videoFile);
                        player = new MediaPlayer();
                        int duration2 = 0;
                        if(isEncrypted){
                            preFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/.temp_audio_preview");
                            FileCrypto.decryptFile(videoFile,preFile);
                            player.setDataSource(preFile.getAbsolutePath());
                            player.prepare();
                        }else{
                            player.setDataSource(videoFile.getAbsolutePath());
                            player.prepare();
                        }
                        duration2 = player.getDuration();
                        // Milliseconds become whole seconds, rounded half up. For example, 12,499
                        // ms gives 12.499 and shows 12's; 500 ms rounds to 1; 499 ms rounds to 0,
                        // which keeps the label hidden.
                        float time_f=duration2/1000f;
                        int time_i=Math.round(time_f);
                        player.release();

                        // The decrypted copy is removed here on success, and by the catch below
                        // if prepare throws.
                        if(preFile!=null){
                            preFile.delete();
                        }
                        if(time_i>0){
                            duration.setVisibility(View.VISIBLE);
                            duration.setText(time_i+"'s");
                        }

                    }
                    catch (Exception e){
                        if(player!=null){
                            player.release();
                        }
                        if(preFile!=null){
                            preFile.delete();
                        }
                    }

                    iv_video_tag.setVisibility(View.VISIBLE);
                    //获取缓存
                    Bitmap bitmap=thumbnailCache.get(videoFile.getAbsolutePath());
                    Logger.log("jdoe", "video bitmap="+(bitmap!=null));
                    if(bitmap!=null){
                        iv_icon.setImageBitmap(bitmap);
                    }else{
                        iv_icon.setImageResource(R.mipmap.tip_video_default);

                        File finalVideoFile = videoFile;
                        new AsyncTask<Bitmap, Void, Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(Bitmap... bitmaps) {

                                GetFileImageView imgTest = new GetFileImageView();
                                Bitmap bitmapTemp=null;

                                // In the background, an encrypted video is decrypted into a
                                // per-file copy under temp/, and a 60 dp thumbnail is taken from
                                // that copy before it is deleted. A plain file is read in place at
                                // the size given by the dimension resources. A failed decrypt
                                // leaves bitmapTemp null.
                                if(FileCrypto.isEncryptedFile(finalVideoFile)){
                                    try{
                                        String outPutPath=Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
                                        File dir=new File(outPutPath);
                                        if(!dir.exists()){
                                            dir.mkdirs();
                                        }
                                        outPutPath=Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_preview"+finalVideoFile.getName();

                                        File destFile=new File(outPutPath);

                                        FileCrypto.decryptFile(finalVideoFile,destFile);

                                        bitmapTemp=imgTest.getVideoThumbnail(destFile.getAbsolutePath(),dpToPx(context,60), dpToPx(context,60), MediaStore.Images.Thumbnails.MICRO_KIND);

                                        destFile.delete();

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }else{
                                    bitmapTemp=imgTest.getVideoThumbnail(finalVideoFile.getAbsolutePath(), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height),
                                            MediaStore.Images.Thumbnails.MICRO_KIND);
                                }
                                // toRoundedBitmap returns null for a null input, so a failed
                                // extraction is stored in the cache as null.
                                bitmapTemp=toRoundedBitmap(bitmapTemp);
                                thumbnailCache.put(finalVideoFile.getAbsolutePath(),bitmapTemp);
                                return bitmapTemp;
                            }

                            // Only a non-null thumbnail triggers a redraw. That redraw calls
                            // getView again, which now finds the cached bitmap and starts no new
                            // task. A null result leaves the default icon until the list is
                            // redrawn for another reason.
                            @Override
                            protected void onPostExecute(final Bitmap bitmapTemp) {
                                if(bitmapTemp!=null){
                                    try{
                                        if(context!=null){
                                            notifyDataSetChanged();
                                        }
                                    }catch (Exception e){}
                                }
                                super.onPostExecute(bitmapTemp);
                            }
                        }.execute();

                    }

                }
            }
            else if(tip.getPath().equals("Audio")){
                File audioFile=null;

                String file_dir=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ ChatActivity.currentGroup2.getSummary()+"/TaskAttachment/"+taskId;
                String filePath=file_dir+"/"+tip.getName();

                File file2=new File(tip.getAddress());
                File file3=new File(filePath);

                // The address is used only when it names an existing regular file. Otherwise
                // file_dir/name is used, whether or not it exists.
                if(file2.exists()&&file2.isFile()){
                    filePath=tip.getAddress();
                }else if(file3.exists()&&file3.isFile()){
                    filePath=file3.getAbsolutePath();
                }

                audioFile=new File(filePath);

                if(!tip.getName().equals("")){
                    iv_delete_icon.setVisibility(View.VISIBLE);
                }

                if(tip.getName().equals("")){
                    iv_icon.setImageResource(R.mipmap.tip_audio_record);
                    iv_delete_icon.setVisibility(View.GONE);
                }else{
                    iv_icon.setImageResource(R.mipmap.tip_audio_default);
                }

                //音频
                if(AudioPlayService.currentPath.equals(audioFile.getAbsolutePath())){
                    //如果当前播放的音频正好是该 则停止
                    if(AudioPlayService.animationDrawable!=null){
                        AudioPlayService.animationDrawable.stop();
                        AudioPlayService.animationDrawable=null;
                    }

                    if(AudioPlayService.playIcon!=null){
                        AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_paly1);
                        AudioPlayService.playIcon=null;
                    }
                    AudioPlayService.playIcon=iv_icon;
                    AudioPlayService.showPlayAnimation();
                }

                // Same duration probe as the video branch, using the same shared preview file. It
                // runs for every audio row, including empty slots, where any exception only leaves
                // the label hidden.
                MediaPlayer player = null;
                File preFile=null;
                try
                {
                    boolean isEncrypted=FileCrypto.isEncryptedFile(audioFile);
                    player = new MediaPlayer();
                    int duration2 = 0;
                    if(isEncrypted){
                        preFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/.temp_audio_preview");
                        FileCrypto.decryptFile(audioFile,preFile);
                        player.setDataSource(preFile.getAbsolutePath());
                        player.prepare();
                    }else{
                        player.setDataSource(audioFile.getAbsolutePath());
                        player.prepare();
                    }
                    duration2 = player.getDuration();
                    float time_f=duration2/1000f;
                    int time_i=Math.round(time_f);
                    player.release();

                    if(preFile!=null){
                        preFile.delete();
                    }
                    if(time_i>0){
                        duration.setVisibility(View.VISIBLE);
                        duration.setText(time_i+"'s");
                    }

                }
                catch (Exception e){
                    if(player!=null){
                        player.release();
                    }
                    if(preFile!=null){
                        preFile.delete();
                    }
                }
            }
            else if(tip.getPath().equals("Picture")){
                // Pictures are looked for in three places, in order: the address if it is an
                // existing regular file, then the notice image folder for noticeId, then
                // file_dir/name, which is where downloads are saved.
                File imgFile=new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+noticeId+"/image/"+tip.getName());

                String file_dir=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ ChatActivity.currentGroup2.getSummary()+"/TaskAttachment/"+taskId;
                String filePath=file_dir+"/"+tip.getName();

                File file2=new File(tip.getAddress());

                if(file2.exists()&&file2.isFile()){
                    filePath=tip.getAddress();
                }else if(imgFile.exists()&&imgFile.isFile()){
                    filePath=imgFile.getAbsolutePath();
                }

                imgFile=new File(filePath);

                if(!tip.getName().equals("")){
                    iv_delete_icon.setVisibility(View.VISIBLE);
                }

                if(tip.getName().equals("")){
                    iv_icon.setImageResource(R.mipmap.tip_pic_take);
                    iv_delete_icon.setVisibility(View.GONE);
                }else{
                    // Unlike video thumbnails, picture thumbnails are decoded synchronously on the
                    // UI thread at each bind and are not cached. An encrypted image is decrypted
                    // into temp/ under a name derived from the file, thumbnailed at 60 dp, and the
                    // copy deleted. A failure leaves the default picture icon.
                    GetFileImageView imgGet = new GetFileImageView();
                    Bitmap bitmapTemp=null;
                    if(FileCrypto.isEncryptedFile(imgFile)){
                        try{
                            String outPutPath=Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_small_preview"+imgFile.getName();
                            File destFile=new File(outPutPath);
                            FileCrypto.decryptFile(imgFile,destFile);

                            bitmapTemp=imgGet.getImageThumbnail(destFile.getAbsolutePath(),convertDpToPx(context,60), convertDpToPx(context,60));
                            destFile.delete();
                        }catch (Exception e){
                            Logger.log("jdoe", "getImageThumbnailerror1="+e.toString());
                            e.printStackTrace();
                        }

                    }else{
                        bitmapTemp=imgGet.getImageThumbnail(imgFile.getAbsolutePath(), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
                    }
                    bitmapTemp=toRoundedBitmap(bitmapTemp);
                    if(bitmapTemp!=null){
                        iv_icon.setImageBitmap(bitmapTemp);
                    }else{
                        iv_icon.setImageResource(R.mipmap.tip_pic_default);
                    }
                }
            }

            // The file is deleted only when it is the slot's own address or its canonical path
            // lies strictly inside file_dir, so a name such as ../x deletes nothing. Errors are
            // ignored, and the slot is cleared either way.
            iv_delete_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try{
                        String file_dir=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ ChatActivity.currentGroup2.getSummary()+"/TaskAttachment/"+taskId;
                        String filePath=file_dir+"/"+tip.getName();

                        File file2=new File(tip.getAddress());

                        if(file2.exists()){
                            filePath=tip.getAddress();
                        }

                        file2=new File(filePath);
                        if(file2.exists()&&(filePath.equals(tip.getAddress())||isInsideDir(file_dir,filePath))){
                            file2.delete();
                        }

                    }catch (Exception e){

                    }

                    // Clearing the name, address and index turns the slot back into an empty one,
                    // which the next getView draws with the capture icon.
                    tip.setName("");
                    tip.setAddress("");
                    tip.setIndex(0);

                    // For audio, the play animation is stopped and AudioPlayService is stopped
                    // outright, whichever file it was playing.
                    if(tip.getPath().equals("Audio")){
                        if(AudioPlayService.animationDrawable!=null){
                            AudioPlayService.animationDrawable.stop();
                            AudioPlayService.animationDrawable=null;
                        }
                        Intent intent = new Intent();
                        intent.setClass(context, AudioPlayService.class);
                        context.stopService(intent);
                    }

                    notifyDataSetChanged();

                }
            });

            // This one handler covers stopping playback, opening, downloading and capture. Which
            // of these runs depends on whether the file exists, whether the name and address are
            // set, and the slot's kind.
            iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicks do nothing at all while the host is a PreviewSubTemplateActivity.
                    if(context!=null&&context instanceof PreviewSubTemplateActivity) {
                        return;
                    }

                    String file_dir=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ ChatActivity.currentGroup2.getSummary()+"/TaskAttachment/"+taskId;
                    String filePath=file_dir+"/"+tip.getName();

                    File file2=new File(tip.getAddress());

                    if(file2.exists()){
                        filePath=tip.getAddress();
                    }

                    file2=new File(filePath);

                    Logger.log("jdoe", "iv_icon.setOnClickListen myTipOption.getValue="+tip.getAddress()+" name="+tip.getName()+"file="+file2.exists()+" filePath="+filePath);

                    try {
                        // Any running playback is stopped on every click, and tipValues is
                        // cleared. isStop records whether the playing audio was this row's own
                        // file; if so, the click only stops it and returns, otherwise the code
                        // goes on to open or play.
                        boolean isStop=false;
                        if(file2.exists()){
                            if(tip.getPath().equals("Audio")){
                                if(AudioPlayService.currentPath.equals(filePath)) {
                                    isStop=true;
                                }
                            }
                        }

                        AudioPlayService.currentPath="";

                        context.stopService(new Intent(context,
                                AudioPlayService.class));
                        tipValues.clear();

                        if(AudioPlayService.animationDrawable!=null){
                            AudioPlayService.animationDrawable.stop();
                            AudioPlayService.animationDrawable=null;
                        }

                        if(AudioPlayService.playIcon!=null){
                            AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_default);
                            AudioPlayService.playIcon=null;
                        }
                        if(isStop) return;

                    } catch (Exception e) {

                    }

                    // A local file with a non-empty name is opened according to its kind, and the
                    // handler returns. Any exception while launching shows the notice_str184
                    // toast.
                    if (file2.exists() && !tip.getName().equals("")) {
                        try{
                            if(tip.getPath().equals("Video")){
                                //视频
                                Intent intent = new Intent();
                                intent.putExtra("path",file2.getAbsolutePath());
                                intent.setClass(context, VideoPlayerActivity.class);
                                context.startActivity(intent);
                                notifyDataSetChanged();
                            }else if(tip.getPath().equals("Audio")){
                                //音频
                                if(AudioPlayService.animationDrawable!=null){
                                    AudioPlayService.animationDrawable.stop();
                                    AudioPlayService.animationDrawable=null;
                                }

                                if(AudioPlayService.playIcon!=null){
                                    AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_default);
                                    AudioPlayService.playIcon=null;
                                }
                                // This row's icon is handed to AudioPlayService before the service
                                // is started with the file path in the "path" extra.
                                AudioPlayService.playIcon=iv_icon;
                                Intent intent = new Intent();
                                intent.setClass(context, AudioPlayService.class);
                                intent.putExtra("path", file2.getAbsolutePath());
                                context.startService(intent);
                            }else if(tip.getPath().equals("Picture")){
                                OpenFile openFile=new OpenFile();
                                Intent intent = openFile.open(file2.getAbsolutePath());
                                if(intent==null){
                                    Toast.makeText(context,R.string.notice_str184,Toast.LENGTH_SHORT).show();
                                    return;
                                }else{
                                    try{
                                        context.startActivity(intent);
                                    }catch (Exception e){
                                        Toast.makeText(context,R.string.notice_str184,Toast.LENGTH_SHORT).show();
                                    }

                                }
                                notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            Toast.makeText(context,R.string.notice_str184,Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // A missing file with a non-blank address is downloaded into file_dir/name. A
                    // stringCache entry for the address marks a download already in flight, so a
                    // repeated click returns here.
                    if ((!file2.exists()) && tip.getAddress() != null && !tip.getAddress().trim().equals("")) {
                        if (SubTaskDetailsActivity.stringCache.get(tip.getAddress()) != null) {
                            return;
                        }

                        // The name must resolve strictly inside file_dir. For example, a.jpg
                        // passes; ../a.jpg escapes the folder, and an empty name resolves to
                        // file_dir itself, so both of those return without downloading.
                        if (!isInsideDir(file_dir, file_dir + "/" + tip.getName())) {
                            return;
                        }

                        // While Constants.isOffline is set, a cancellable dialog reports the
                        // network error and no download is queued.
                        if (Constants.isOffline) {

                            MyMessageDialog.Builder builder=new MyMessageDialog.Builder(context);
                            builder.setMessage(R.string.network_error);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try{
                                                dialog.dismiss();
                                            }catch (Exception e){

                                            }
                                        }
                                    });
                            builder.setCancelable(true);
                            builder.create().show();
                            return;
                        }

                        File file = new File(file_dir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        String file_name = tip.getName();
                        String downloadPath = file_dir + "/" + tip.getName();

                        // A selected tip that already has a progress entry is downloading, so the
                        // click only redraws to show its progress.
                        if (tip.isSelected()&&SubTaskDetailsActivity.intCache.get(tip.getAddress())!=null) {//显示进度
                            notifyDataSetChanged();
                            return;
                        }

                        // Order matters here. Setting selected and a progress of 0 before the
                        // request lets the next draw show the overlay. The empty stringCache
                        // marker blocks repeat clicks until a callback removes it.
                        tip.setSelected(true);

                        SubTaskDetailsActivity.intCache.put("" + tip.getAddress(),0);
                        notifyDataSetChanged();


                        SubTaskDetailsActivity.stringCache.put(tip.getAddress(), "");
                        MyRetrofitUtils.Builder builder=new MyRetrofitUtils.Builder();
                        // The source URL is the address with &c=download appended, and both
                        // encryption options are turned on. The address is also passed as the
                        // extra argument, which every callback reads back as t[0] and uses as its
                        // cache key.
                        builder.setDesFilePath(downloadPath).setNeedAESEncrypt(true).setNeedAddEncryptHeader(true)
                                .setSrcUrl(tip.getAddress() + "&c=download").create().asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                                            @Override
                                            public <T> void downFailed(T... t) {
                                                // On failure, the address is recorded, both cache
                                                // entries and the selection are dropped so a later
                                                // click can try again, and a redraw is posted only
                                                // while Constants.mContext is a
                                                // SubTaskDetailsActivity.
                                                String value= (String) t[0];
                                                failedDownloads.put(value+"",value+"");
                                                SubTaskDetailsActivity.intCache.remove(value);
                                                SubTaskDetailsActivity.stringCache.remove(value);
                                                tip.setSelected(false);
                                                if (context != null && Constants.mContext!=null&& Constants.mContext instanceof SubTaskDetailsActivity) {
                                                    try{
                                                        if(uiHandler!=null){
                                                            uiHandler.sendEmptyMessage(1);
                                                        }

                                                    }catch (Exception e){
                                                    }
                                                }
                                            }

                                            @Override
                                            public <T> void downProgress(float progress, T... t) {
                                                // The float progress is truncated to an int, so 42.9
                                                // is stored as 42. The redraw goes through
                                                // uiHandler, so it runs on the handler's thread
                                                // whichever thread delivers this callback.
                                                String value= (String) t[0];
                                                SubTaskDetailsActivity.intCache.put(value,(int) progress);

                                                if(context!=null&&Constants.mContext!=null&& Constants.mContext instanceof SubTaskDetailsActivity){
                                                    try{
                                                        //更新指定的progress
                                                        if(uiHandler!=null){
                                                            uiHandler.sendEmptyMessage(1);
                                                        }
                                                    }catch (Exception e){

                                                    }
                                                } else {
                                                    if(context!=null&&Constants.mContext!=null&& Constants.mContext instanceof SubTaskDetailsActivity) {
                                                        try{
                                                            if(uiHandler!=null){
                                                                uiHandler.sendEmptyMessage(1);
                                                            }

                                                        }catch (Exception e){
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public <T> void downSuccess(T... t) {
                                                // On success, the selection and both cache entries
                                                // are cleared and any earlier failure for this
                                                // address is forgotten. The next getView then finds
                                                // the file at file_dir/name and draws it.
                                                String value= (String) t[0];

                                                tip.setSelected(false);

                                                SubTaskDetailsActivity.intCache.remove(value);
                                                SubTaskDetailsActivity.stringCache.remove(value);

                                                failedDownloads.remove(value+"");

                                                if (context != null&& Constants.mContext!=null&& Constants.mContext instanceof SubTaskDetailsActivity) {
                                                    try{
                                                        if(uiHandler!=null){
                                                            uiHandler.sendEmptyMessage(1);
                                                        }

                                                    }catch (Exception e){
                                                    }
                                                } else {
                                                    if(context!=null&& Constants.mContext!=null&& Constants.mContext instanceof SubTaskDetailsActivity) {
                                                        try{
                                                            if(uiHandler!=null){
                                                                uiHandler.sendEmptyMessage(1);
                                                            }

                                                        }catch (Exception e){
                                                        }
                                                    }
                                                }
                                            }
                                        }, new String[]{tip.getAddress()}

                                );
                            notifyDataSetChanged();
                    } else if (tip.getPath().equals("Video")) {
                        // With no address, the slot is filled by capture. For video, the tip is
                        // parked in SubTaskDetailsActivity.recordTipOption, and message 2 with
                        // arg1 1 and file_dir is sent to that activity's handler. The timestamp is
                        // set even when the handler is null.
                        tip.setTimestamp(System.currentTimeMillis());
                        if (SubTaskDetailsActivity.handler != null) {
                            SubTaskDetailsActivity.recordTipOption = tip;
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 1;
                            msg.getData().putString("file_dir", file_dir);
                            SubTaskDetailsActivity.handler.sendMessage(msg);
                        }
                    } else if (tip.getPath().equals("Audio")) {
                        // Audio is captured within this screen by showAudioRecorder, which fills
                        // the tip when recording finishes.
                        showAudioRecorder(tip);
                    } else if (tip.getPath().equals("Picture")) {
                        // Pictures use the same message with arg1 2. Here the timestamp is set
                        // only when the handler exists.
                        if (SubTaskDetailsActivity.handler != null) {
                            tip.setTimestamp(System.currentTimeMillis());
                            SubTaskDetailsActivity.recordTipOption = tip;
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 2;
                            msg.getData().putString("file_dir", file_dir);
                            SubTaskDetailsActivity.handler.sendMessage(msg);
                        }
                    }
                }
            });

            return view;
        }else{
            // Read-only mode keeps the same layout and progress overlay but has no delete button,
            // no capture for empty slots and no name checks. A slot only shows what is on disk or
            // what can be downloaded.
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.multimedia_adapter_item, null);
            }

            ImageView iv_icon = view.findViewById(R.id.iv_icon);
            ImageView iv_video_tag = view.findViewById(R.id.iv_video_tag);
            ImageView iv_delete_icon = view.findViewById(R.id.iv_delete_icon);
            TextView duration=view.findViewById(R.id.tv_time);

            FrameLayout process_fragment=view.findViewById(R.id.process_fragment);
            RoundProgressBar roundProgressBar=view.findViewById(R.id.round_progress_bar);

            duration.setVisibility(View.GONE);
            iv_delete_icon.setVisibility(View.GONE);
            iv_video_tag.setVisibility(View.GONE);
            process_fragment.setVisibility(View.GONE);

            int myProcess=0;

            if(SubTaskDetailsActivity.intCache.get(tip.getAddress())!=null){
                myProcess=SubTaskDetailsActivity.intCache.get(tip.getAddress());
            }

            if(myProcess>=0){
                if(SubTaskDetailsActivity.intCache.get(tip.getAddress())!=null||tip.isSelected()){
                    try{
                        process_fragment.setVisibility(View.VISIBLE);
                        roundProgressBar.setProgress(myProcess);
                    }catch(Exception e){
                    }


                }
            }

            if(tip.getPath().equals("Video")){

                File videoFile=null;
                String file_dir=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ ChatActivity.currentGroup2.getSummary()+"/TaskAttachment/"+taskId;
                String filePath=file_dir+"/"+tip.getName();

                File file2=new File(tip.getAddress());

                if(file2.exists()){
                    filePath=tip.getAddress();
                }

                videoFile=new File(filePath);

                Logger.log("jdoe", "Show Video2 file="+videoFile.exists()+" path="+videoFile.getAbsolutePath()+" value="+tip.getAddress());

                File videoFile2=new File(""+tip.getAddress());

                // A missing file shows the default video icon, with no duration, no tag and no
                // thumbnail task.
                if(videoFile==null||!videoFile.exists()){
                    iv_icon.setImageResource(R.mipmap.tip_video_default);

                }else{

                    MediaPlayer player = null;
                    File preFile=null;
                    try
                    {
                        boolean isEncrypted=FileCrypto.isEncryptedFile(videoFile);
                        player = new MediaPlayer();
                        int duration2 = 0;
                        if(isEncrypted){
                            preFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/.temp_audio_preview");
                            FileCrypto.decryptFile(videoFile,preFile);
                            player.setDataSource(preFile.getAbsolutePath());
                            player.prepare();
                        }else{
                            player.setDataSource(videoFile.getAbsolutePath());
                            player.prepare();
                        }
                        duration2 = player.getDuration();
                        float time_f=duration2/1000f;
                        int time_i=Math.round(time_f);
                        player.release();

                        if(preFile!=null){
                            preFile.delete();
                        }
                        if(time_i>0){
                            duration.setVisibility(View.VISIBLE);
                            duration.setText(time_i+"'s");
                        }

                    }
                    catch (Exception e){
                        if(player!=null){
                            player.release();
                        }
                        if(preFile!=null){
                            preFile.delete();
                        }
                    }

                    iv_video_tag.setVisibility(View.VISIBLE);

                    Bitmap bitmap=thumbnailCache.get(videoFile.getAbsolutePath());
                    Logger.log("jdoe", "video bitmap="+(bitmap!=null));
                    if(bitmap!=null){
                        iv_icon.setImageBitmap(bitmap);
                    }else{
                        iv_icon.setImageResource(R.mipmap.tip_video_default);


                        File finalVideoFile = videoFile;
                        // Same background thumbnail task as in record mode, storing its result in
                        // the same path-keyed cache and redrawing only for a non-null bitmap.
                        new AsyncTask<Bitmap, Void, Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(Bitmap... bitmaps) {

                                GetFileImageView imgTest = new GetFileImageView();
                                Bitmap bitmapTemp=null;

                                if(FileCrypto.isEncryptedFile(finalVideoFile)){
                                    try{
                                        String outPutPath=Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
                                        File dir=new File(outPutPath);
                                        if(!dir.exists()){
                                            dir.mkdirs();
                                        }
                                        outPutPath=Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_preview"+finalVideoFile.getName();

                                        File destFile=new File(outPutPath);

                                        FileCrypto.decryptFile(finalVideoFile,destFile);

                                        bitmapTemp=imgTest.getVideoThumbnail(destFile.getAbsolutePath(), dpToPx(context,60), dpToPx(context,60), MediaStore.Images.Thumbnails.MICRO_KIND);

                                        destFile.delete();

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }else{
                                    bitmapTemp=imgTest.getVideoThumbnail(finalVideoFile.getAbsolutePath(), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height),
                                            MediaStore.Images.Thumbnails.MICRO_KIND);
                                }
                                bitmapTemp=toRoundedBitmap(bitmapTemp);

                                thumbnailCache.put(finalVideoFile.getAbsolutePath(),bitmapTemp);
                                return bitmapTemp;
                            }

                            @Override
                            protected void onPostExecute(final Bitmap bitmapTemp) {
                                if(bitmapTemp!=null){
                                    try{
                                        if(context!=null){
                                            notifyDataSetChanged();
                                        }
                                    }catch (Exception e){}
                                }
                                super.onPostExecute(bitmapTemp);
                            }
                        }.execute();

                    }
                }
            }
            else if(tip.getPath().equals("Audio")){
                File audioFile=null;
                String file_dir=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ ChatActivity.currentGroup2.getSummary()+"/TaskAttachment/"+taskId;
                String filePath=file_dir+"/"+tip.getName();

                File file2=new File(tip.getAddress());

                // Here the address is used whenever it exists, without record mode's regular-file
                // check. The icon is the default audio one whether or not the file is present.
                if(file2.exists()){
                    filePath=tip.getAddress();
                }

                audioFile=new File(filePath);

                if(audioFile==null||!audioFile.exists()){
                    iv_icon.setImageResource(R.mipmap.tip_audio_default);
                }else{
                    iv_icon.setImageResource(R.mipmap.tip_audio_default);
                }

                //音频
                if(AudioPlayService.currentPath.equals(audioFile.getAbsolutePath())){
                    //如果当前播放的音频正好是该 则停止
                    if(AudioPlayService.animationDrawable!=null){
                        AudioPlayService.animationDrawable.stop();
                        AudioPlayService.animationDrawable=null;
                    }

                    if(AudioPlayService.playIcon!=null){
                        AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_paly1);
                        AudioPlayService.playIcon=null;
                    }
                    AudioPlayService.playIcon=iv_icon;
                    AudioPlayService.showPlayAnimation();
                }

                MediaPlayer player = null;
                File preFile=null;
                try
                {
                    boolean isEncrypted=FileCrypto.isEncryptedFile(audioFile);
                    player = new MediaPlayer();
                    int duration2 = 0;
                    if(isEncrypted){
                        preFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/.temp_audio_preview");
                        FileCrypto.decryptFile(audioFile,preFile);
                        player.setDataSource(preFile.getAbsolutePath());
                        player.prepare();
                    }else{
                        player.setDataSource(audioFile.getAbsolutePath());
                        player.prepare();
                    }
                    duration2 = player.getDuration();
                    float time_f=duration2/1000f;
                    int time_i=Math.round(time_f);
                    player.release();

                    if(preFile!=null){
                        preFile.delete();
                    }
                    if(time_i>0){
                        duration.setVisibility(View.VISIBLE);
                        duration.setText(time_i+"'s");
                    }

                }
                catch (Exception e){
                    if(player!=null){
                        player.release();
                    }
                    if(preFile!=null){
                        preFile.delete();
                    }
                }

            }
            else if(tip.getPath().equals("Picture")){

                // Only the address and file_dir/name are tried; the notice image folder used in
                // record mode is not consulted.
                String file_dir=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ ChatActivity.currentGroup2.getSummary()+"/TaskAttachment/"+taskId;
                String filePath=file_dir+"/"+tip.getName();

                File file2=new File(tip.getAddress());

                if(file2.exists()){
                    filePath=tip.getAddress();
                }

                File imgFile=new File(filePath);

                if(!imgFile.exists()){
                    iv_icon.setImageResource(R.mipmap.tip_pic_default);
                }else{
                    // As in record mode, thumbnails are decoded on the UI thread and not cached.
                    // dpToPx gives the same 60 dp size that convertDpToPx gives there.
                    GetFileImageView imgUtils = new GetFileImageView();
                    Bitmap bitmapTemp=null;
                    if(FileCrypto.isEncryptedFile(imgFile)){
                        try{
                            String outPutPath=Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/.temp_small_preview"+imgFile.getName();

                            File destFile=new File(outPutPath);
                            FileCrypto.decryptFile(imgFile,destFile);

                            bitmapTemp=imgUtils.getImageThumbnail(destFile.getAbsolutePath(),dpToPx(context,60), dpToPx(context,60));
                            destFile.delete();
                        }catch (Exception e){
                            Logger.log("jdoe", "getImageThumbnailerror1="+e.toString());
                            e.printStackTrace();
                        }
                    }else{
                        bitmapTemp=imgUtils.getImageThumbnail(imgFile.getAbsolutePath(), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width), context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
                    }
                    bitmapTemp=toRoundedBitmap(bitmapTemp);

                    if(bitmapTemp!=null){
                        iv_icon.setImageBitmap(bitmapTemp);

                    }else {

                        iv_icon.setImageResource(R.mipmap.tip_pic_default);
                    }
                }
            }
            // Same stop-then-open sequence as in record mode, except that a local file opens even
            // when the slot's name is empty, and there is no capture fallback.
            iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(context!=null&&context instanceof PreviewSubTemplateActivity) {
                        return;
                    }

                    String file_dir=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ ChatActivity.currentGroup2.getSummary()+"/TaskAttachment/"+taskId;
                    String filePath=file_dir+"/"+tip.getName();

                    File file2=new File(tip.getAddress());

                    if(file2.exists()){
                        filePath=tip.getAddress();
                    }

                    file2=new File(filePath);

                    try {
                        boolean isStop=false;
                        if(file2.exists()){
                            if(tip.getPath().equals("Audio")){
                                if(AudioPlayService.currentPath.equals(filePath)) {
                                    isStop=true;
                                }
                            }
                        }

                        AudioPlayService.currentPath="";

                        context.stopService(new Intent(context,
                                AudioPlayService.class));
                        tipValues.clear();

                        if(AudioPlayService.animationDrawable!=null){
                            AudioPlayService.animationDrawable.stop();
                            AudioPlayService.animationDrawable=null;
                        }

                        if(AudioPlayService.playIcon!=null){
                            AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_default);
                            AudioPlayService.playIcon=null;
                        }
                        if(isStop) return;

                    } catch (Exception e) {

                    }

                    if (file2.exists()) {
                        try{
                            if(tip.getPath().equals("Video")){
                                //视频
                                Intent intent = new Intent();
                                intent.putExtra("path",file2.getAbsolutePath());
                                intent.setClass(context, VideoPlayerActivity.class);
                                context.startActivity(intent);
                                notifyDataSetChanged();
                            }else if(tip.getPath().equals("Audio")){
                                //音频
                                if(AudioPlayService.animationDrawable!=null){
                                    AudioPlayService.animationDrawable.stop();
                                    AudioPlayService.animationDrawable=null;
                                }

                                if(AudioPlayService.playIcon!=null){
                                    AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_default);
                                    AudioPlayService.playIcon=null;
                                }
                                AudioPlayService.playIcon=iv_icon;
                                Intent intent = new Intent();
                                intent.setClass(context, AudioPlayService.class);
                                intent.putExtra("path", file2.getAbsolutePath());
                                context.startService(intent);
                            }else if(tip.getPath().equals("Picture")){
                                OpenFile openFile=new OpenFile();
                                Intent intent = openFile.open(file2.getAbsolutePath());
                                if(intent==null){
                                    Toast.makeText(context,R.string.notice_str184,Toast.LENGTH_SHORT).show();
                                    return;
                                }else{
                                    try{
                                        context.startActivity(intent);
                                    }catch (Exception e){
                                        Toast.makeText(context,R.string.notice_str184,Toast.LENGTH_SHORT).show();
                                    }

                                }
                                notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            Toast.makeText(context,R.string.notice_str184,Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // A download starts whenever the file is missing and no download is marked in
                    // stringCache. The containment, offline and duplicate checks then follow as in
                    // record mode.
                    if ((!file2.exists()) && SubTaskDetailsActivity.stringCache.get(tip.getAddress()) == null) {

                        if (!isInsideDir(file_dir, file_dir + "/" + tip.getName())) {
                            return;
                        }

                        if (Constants.isOffline) {

                            MyMessageDialog.Builder builder=new MyMessageDialog.Builder(context);
                            builder.setMessage(R.string.network_error);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try{
                                                dialog.dismiss();
                                            }catch (Exception e){

                                            }
                                        }
                                    });
                            builder.setCancelable(true);
                            builder.create().show();
                            return;
                        }

                        File file = new File(file_dir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        String file_name = tip.getName();
                        String downloadPath = file_dir + "/" + tip.getName();

                        if (tip.isSelected()&&SubTaskDetailsActivity.intCache.get(tip.getAddress())!=null) {//显示进度
                            notifyDataSetChanged();
                            return;
                        }

                        tip.setSelected(true);

                        SubTaskDetailsActivity.intCache.put("" + tip.getAddress(),0);
                        notifyDataSetChanged();


                        SubTaskDetailsActivity.stringCache.put(tip.getAddress(), "");
                        MyRetrofitUtils.Builder builder=new MyRetrofitUtils.Builder();
                        builder.setDesFilePath(downloadPath).setNeedAESEncrypt(true).setNeedAddEncryptHeader(true)
                                .setSrcUrl(tip.getAddress() + "&c=download").create().asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                                    // The three callbacks behave exactly as in record mode, keyed
                                    // by the address passed as the extra argument.
                                    @Override
                                    public <T> void downFailed(T... t) {
                                        String value= (String) t[0];
                                        failedDownloads.put(value+"",value+"");
                                        SubTaskDetailsActivity.intCache.remove(value);
                                        SubTaskDetailsActivity.stringCache.remove(value);
                                        tip.setSelected(false);
                                        if (context != null && Constants.mContext!=null&& Constants.mContext instanceof SubTaskDetailsActivity) {
                                            try{
                                                if(uiHandler!=null){
                                                    uiHandler.sendEmptyMessage(1);
                                                }

                                            }catch (Exception e){
                                            }
                                        }
                                    }

                                    @Override
                                    public <T> void downProgress(float progress, T... t) {
                                        String value= (String) t[0];
                                        SubTaskDetailsActivity.intCache.put(value,(int) progress);

                                        if(context!=null&&Constants.mContext!=null&& Constants.mContext instanceof SubTaskDetailsActivity){
                                            try{
                                                //更新指定的progress
                                                if(uiHandler!=null){
                                                    uiHandler.sendEmptyMessage(1);
                                                }
                                            }catch (Exception e){

                                            }
                                        } else {
                                            if(context!=null&&Constants.mContext!=null&& Constants.mContext instanceof SubTaskDetailsActivity) {
                                                try{
                                                    if(uiHandler!=null){
                                                        uiHandler.sendEmptyMessage(1);
                                                    }

                                                }catch (Exception e){
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public <T> void downSuccess(T... t) {
                                        String value= (String) t[0];

                                        tip.setSelected(false);

                                        SubTaskDetailsActivity.intCache.remove(value);
                                        SubTaskDetailsActivity.stringCache.remove(value);

                                        failedDownloads.remove(value+"");

                                        if (context != null&& Constants.mContext!=null&& Constants.mContext instanceof SubTaskDetailsActivity) {
                                            try{
                                                if(uiHandler!=null){
                                                    uiHandler.sendEmptyMessage(1);
                                                }

                                            }catch (Exception e){
                                            }
                                        } else {
                                            if(context!=null&& Constants.mContext!=null&& Constants.mContext instanceof SubTaskDetailsActivity) {
                                                try{
                                                    if(uiHandler!=null){
                                                        uiHandler.sendEmptyMessage(1);
                                                    }

                                                }catch (Exception e){
                                                }
                                            }
                                        }
                                    }
                                }, new String[]{tip.getAddress()}

                        );

                        // This final redraw shows the progress overlay at 0, read from intCache.
                        notifyDataSetChanged();
                    }
                }
            });

            return view;
        }

    }
    // 将Bitmap裁剪为圆角
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        // 剪切图
        try{
            // Builds an ARGB_8888 bitmap of the same size and draws the source into it through a
            // rounded-rectangle mask, so the four corners end up transparent. A null input throws
            // on getWidth, and the catch then returns that null unchanged.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap
                    .getHeight()));
            // The radius is in pixels, not dp, so the corners look smaller on denser screens.
            final float round = 15;
            paint.setAntiAlias(true);
            // The canvas starts fully transparent, so the corners left undrawn stay see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, round, round, paint);
            // With SRC_IN, source pixels are kept only where the black rectangle was painted and
            // take that pixel's alpha. The rectangle's color is therefore irrelevant; only its
            // coverage counts.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        }catch (Exception e){

        }
        // Reached only when an exception was caught; the input is then returned unchanged.
        return bitmap;
    }
    /**
     * Package-level entry to the same conversion, used by the anonymous thumbnail tasks and the
     * read-only picture branch.
     */
    static int dpToPx(Context context, float dpValue) {
        return convertDpToPx(context,dpValue);
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds half up for
     * positive values. For example, 60 dp at density 1.5 gives 90.5, so 90; at density 1.33 it
     * gives 80.3, so 80.
     */
    private static int convertDpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp*density + 0.5f);
    }

    /**
     * Compares canonical paths, so ".." segments are resolved before the check. Requiring the base
     * plus a separator as prefix means the directory itself is not inside it, and
     * TaskAttachment/12 does not contain TaskAttachment/123/a. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Requires RECORD_AUDIO. When PermissionUtils reports it missing, the method returns after
     * handing over request code 4, and the user must tap the slot again after granting.
     */
    private void showAudioRecorder(OrgNode myTipOption){
        String permissions[]=new String[1];

        permissions[0]=Manifest.permission.RECORD_AUDIO;
        boolean enableSend=PermissionUtils.checkAndApplyfPermissionActivity((Activity) context,permissions,4);
        if(!enableSend){
            return;
        }

        // recordFinished fills the slot: the name is the file name, the address its full path, and
        // the index its size in bytes cast to int, which wraps for files over 2 GiB. The redraw
        // then shows it as a filled audio slot.
        RecordAudioView recordAudio=new RecordAudioView(cancelRecordView,audioRecordIcon,""+noticeId,bottomFrame,context,audioRecordLayout,recordAudioLayout,selectAudioView,deleteAudioView,recordAnimView,recordInfoView, new RecordAudioView.RecordAudioListener() {
            @Override
            public void recordFinished(String filePath) {
                File file=new File(filePath);
                myTipOption.setName(file.getName());
                myTipOption.setAddress(filePath);
                myTipOption.setIndex((int) file.length());
                notifyDataSetChanged();
            }
        });

        // The recorder is given the same TaskAttachment folder that getView and the delete handler
        // use.
        File file=new File(FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ ChatActivity.currentGroup2.getSummary()+"/TaskAttachment/"+taskId);

        recordAudio.showAudioRecord(new File[]{file});

        // Once the recorder is shown, vibration, the alert sound, task -1007 and the panic sound
        // are stopped, each with its flag cleared before its stop call.
        if(VibrateManager.isVibrating) {//停止震动
            VibrateManager.isVibrating = false;
            VibrateManager.stop();
        }

        if(AlertSoundPlayer.alertSoundPlaying) {
            AlertSoundPlayer.alertSoundPlaying = false;
            AlertSoundPlayer.stopAlertSound();
        }
        TaskHandler.cancelTask(-1007);

        if(PanicSound.panicActive) {
            PanicSound.panicActive = false;
            PanicSound.stop();
        }

        // This second AlertSoundPlayer has its own flag and is stopped in the same way.
        if(com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive) {
            com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive = false;
            com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.stopAlertSound();
        }

    }

    /**
     * Sets the animated drawable and starts it. The cast requires that resource to be an
     * AnimationDrawable; a null view is ignored.
     */
    public static void startChatAudioAnim(ImageView imageView){
        if(imageView!=null) {
            imageView.setImageResource(R.drawable.anim_chat_audio);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        }
    }
    /**
     * 停止动画
     * @param imageView
     */
    public void resetAudioIcon(ImageView imageView){
        // Only a view Animation is cancelled here. An AnimationDrawable started by
        // startChatAudioAnim is replaced by the still image rather than stopped.
        if(imageView!=null) {
            imageView.setImageResource(R.drawable.audio_play1);
            Animation anim = imageView.getAnimation();
            if (null != anim) {
                //万一以前动画没有停止是吧。结束掉
                anim.cancel();
            }
        }
    }
}
