/*
 * Runs a screen for filing a risk report. It reads limits and a default location from a JSON
 * intent extra into one Task2 model, then shows that model through data binding, a three-column
 * attachment grid and a map view. The user can add audio, photos, videos, picked files and a
 * location. New attachments arrive through onActivityResult or the recorder callback, are checked
 * for size and duplicate paths, go in before the last list entry, and the list is then trimmed to
 * the file count limit. Submitting copies content-uri files to a temp folder on a pool thread,
 * uploads them with the model, and records the outcome as the submit status.
 */
package com.zallania.jalsatec.alert.riskReport.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.RiskReportBinding;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.alert.riskReport.adapter.RiskReportFilesAdapter;
import com.zallania.jalsatec.alert.riskReport.eventHandler.RiskReportEventHandler;
import com.zallania.jalsatec.alert.riskReport.myView.MyRecycleView;
import com.zallania.jalsatec.alert.riskReport.myView.RiskReportMapView;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AttachmentItem;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.entity.Task2;
import com.zallania.jalsatec.handler.task.TaskHandler;
import logging.DebugLog;
import logging.Logger;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.AnimationUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFilePathFromUri;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.RecordAudioView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler here reads and writes the single riskReport built in parseAlertJson. The
 * attachment list from riskReport.getFiles() is changed in place and then redrawn with
 * notifyDataSetChanged. New entries are inserted at size()-1, so the last entry always stays last.
 * The entry that resetReport seeds is marked selected, and submitReport skips selected entries.
 */
public class RiskReportActivity extends BaseAppCompatActivity {

    /**
     * MIME types offered to the system file picker through EXTRA_MIME_TYPES when it is opened from
     * onRequestPermissionsResult.
     */
    public static final String MIME_MP4 = "video/mp4";
    public static final String MIME_QUICKTIME = "video/quicktime";
    public static final String MIME_JPEG = "image/jpeg";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_AUDIO = "audio/*";
    /**
     * Request codes passed to startActivityForResult and checked in onActivityResult. Permission
     * request codes are checked separately in onRequestPermissionsResult.
     */
    public final int videoRequestCode = 1;          //录像返回值标识
    public final int picRequestCode = 2;            //拍照返回值标识
    public final int fileRequestCode = 3;           //选择文件返回值标识
    /**
     * Permission request codes checked in onRequestPermissionsResult. Some share numbers with the
     * activity request codes above, but the two callbacks never mix them.
     */
    public final int videoPermissionRequestCode = 1;       //录像权限返回值标识
    public final int picPermissionRequestCode = 2; //take picture permission request code
    public final int filePermissionRequestCode = 3;
    /**
     * Also used as the activity request code for the location result in onActivityResult, where it
     * is matched with resultCode 1.
     */
    public final int locationPermissionRequestCode = 4;
    /**
     * Passed to the RECORD_AUDIO permission check in startAudioRecording. It has the same value,
     * 4, as locationPermissionRequestCode.
     */
    public static final int AUDIO_PERMISSION_REQUEST_CODE = 4;    //audio permission request code
    final String logTag = "RiskReportActivity";

    /**
     * Kept up to date by the global layout listener added in onResume and read by hideKeyboard, so
     * the toggle call runs only when the keyboard is judged open.
     */
    boolean keyboardHidden = true;
    /**
     * Ensures the decor view gets only one layout listener even though onResume runs many times.
     */
    boolean layoutListenerAdded = false;

    /**
     * Wraps the same riskReport object. initListener needs its value to be non-null, so it must be
     * created in onCreate before initListener runs.
     */
    MutableLiveData<Task2> riskReportLiveData;
    RiskReportEventHandler eventHandler;
    RiskReportFilesAdapter filesAdapter;
    Task2 riskReport;
    /**
     * Map view for the report. onActivityResult and resetReport call showLocation,
     * updateTileOverlays and refreshMap on it.
     */
    RiskReportMapView riskReportPresenter;
    RiskReportBinding binding;

    TextView titleView;
    MyRecycleView fileRecyclerView;
    CardView mapParentView;
    /**
     * fileSelectView is the slide-in panel for choosing an attachment source. progressView is
     * shown while an upload is running, and its visibility is the gate for handling upload
     * outcomes.
     */
    View fileSelectView, progressView;

    //录音相关的声明
    FrameLayout audioFrameLayout;
    RippleBackground recordAudioAnim;
    TextView recordInfoView;
    LinearLayout recordAudioLayout;
    ImageView audioRecordIcon, cancelAudioView, selectAudioView, deleteAudioView;
    View audioRecordLayout;

    /**
     * Looks up the views from the layout that setContentView inflated in onCreate, so it has to
     * run after that call. The recycler gets a vertical grid of three columns; with seven
     * attachments that makes three rows of 3, 3 and 1.
     */
    public void initView(){
        titleView = findViewById(R.id.tv_common_title);
        titleView.setText(R.string.risk_report_str1);
        fileRecyclerView = findViewById(R.id.file_recycle_view);
        fileRecyclerView.setLayoutManager(new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false));
        mapParentView = findViewById(R.id.map_parent_view);
        fileSelectView = findViewById(R.id.file_select_item_view);
        progressView = findViewById(R.id.progress_view);
        //audio views
        recordAudioLayout = findViewById(R.id.lay_record_audio);
        recordAudioAnim=findViewById(R.id.record_audio_anim);
        audioFrameLayout=findViewById(R.id.audio_frame_lay);
        audioRecordLayout = findViewById(R.id.audio_record_lay);
        recordInfoView = findViewById(R.id.record_info);
        selectAudioView = findViewById(R.id.iv_select_audio);
        deleteAudioView = findViewById(R.id.iv_delete_audio);
        audioRecordIcon = findViewById(R.id.iv_audio_record_icon);
        cancelAudioView = findViewById(R.id.iv_record_audio_cancel);
    }

    /**
     * Needs riskReport, from parseAlertJson, and fileRecyclerView, from initView. onCreate calls
     * it after both. The adapter gets riskReport and its files list, and the map view gets the
     * saved state and the CardView that holds it.
     */
    public void setupAdapters(Bundle savedInstanceState){
        //显示文件列表
        filesAdapter = new RiskReportFilesAdapter(this,riskReport,riskReport.getFiles());
        fileRecyclerView.setAdapter(filesAdapter);
        riskReportPresenter = new RiskReportMapView(this,savedInstanceState,riskReport,mapParentView);
    }

    public void initListener(){
        // getValue() returns the riskReport passed to the MutableLiveData constructor in onCreate.
        // The callback is registered but its body does nothing.
        riskReportLiveData.getValue().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
            }
        });
    }

    /**
     * Always replaces riskReport with a new Task2 before parsing, so the model starts with Task2's
     * defaults. Each top-level key is applied only if present. Inside risk_additional_data all
     * four keys are required in order; a missing one throws JSONException, which is caught and
     * printed, and the limits read before it stay set. For example, if file_max_length is absent,
     * only maxFileCount is applied.
     */
    public void parseAlertJson(){
        String alertAdditionalJson = getIntent().getStringExtra("alertAdditionalJson");
        Logger.print(logTag,"alertAdditionalJson="+alertAdditionalJson);
        riskReport = new Task2();
        try {
            JSONObject jsonObject = new JSONObject(alertAdditionalJson);
            if (jsonObject.has("eoc_event_id")){
                long eocEventId = jsonObject.getLong("eoc_event_id");
                riskReport.setEocEventId(eocEventId);
            }
            if (jsonObject.has("group_default_latitude")){
                double defaultLatitude = jsonObject.getDouble("group_default_latitude");
                riskReport.setDefaultLatitude(defaultLatitude);
            }
            if (jsonObject.has("group_default_longitude")){
                double defaultLongitude = jsonObject.getDouble("group_default_longitude");
                riskReport.setDefaultLongitude(defaultLongitude);
            }
            //risk_additional_data
            if (jsonObject.has("risk_additional_data")){
                // getInt and getLong throw when the key is missing or cannot be coerced to a
                // number, and that ends parsing at this point.
                JSONObject dataObj = jsonObject.getJSONObject("risk_additional_data");
                int maxFileCount = dataObj.getInt("max_file_count");//最大文件数量
                riskReport.setMaxFileCount(maxFileCount);
                long maxFileSize = dataObj.getLong("file_max_length");//文件最大限制，长度为字节长度
                riskReport.setMaxFileSize(maxFileSize);
                int audio_record_duration = dataObj.getInt("audio_record_duration");//录音时长限制
                riskReport.setAudioRecordDuration(audio_record_duration);
                int video_record_duration = dataObj.getInt("video_record_duration");//录像时长限制
                riskReport.setVideoRecordDuration(video_record_duration);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_risk_report);
        parseAlertJson();
        riskReportLiveData = new MutableLiveData<>(riskReport);
        //抛给布局文件
        binding.setVariable(39,riskReport);
        eventHandler = new RiskReportEventHandler(this,riskReport);
        binding.setEventHandler(eventHandler);
        initView();
        setupAdapters(savedInstanceState);
        initListener();
    }

    public void showProgress(){
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the progress view was visible and has just been hidden. The upload
     * callbacks check visibility before acting, so only the first UI update after an upload gets
     * through.
     */
    public boolean hideProgress(){
        if (progressView.getVisibility() == View.VISIBLE){
            progressView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     *隐藏键盘
     */
    public void hideKeyboard(){
        // The flag is set before toggling because toggleSoftInput would open the keyboard if it
        // were already closed. The layout listener corrects the flag later if the guess was wrong.
        if (!keyboardHidden){
            keyboardHidden = true;
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns whether it actually hid the panel. onBackPressed checks visibility itself and
     * ignores the result.
     */
    public boolean hideFileSelectView(){
        if (fileSelectView.getVisibility() == View.VISIBLE){
            fileSelectView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void showFileSelectView(){
        // The slide-in animation is attached before the view becomes visible, so it plays when the
        // view is shown.
        TranslateAnimation animation = AnimationUtil.moveToViewLocation();
        fileSelectView.setAnimation(animation);
        fileSelectView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (audioFrameLayout.getVisibility()== View.VISIBLE){
            hideAudioLayout();
        }else if (fileSelectView.getVisibility()==View.VISIBLE){
            hideFileSelectView();
        }else{
            super.onBackPressed();
        }
    }

    public void hideAudioLayout(){
        audioFrameLayout.setVisibility(View.GONE);
    }

    /**
     *显示录音布局
     */
    public void showAudioRecorder(){
        // The file-source panel is hidden before the audio panel appears, so the two panels are
        // never shown together.
        hideFileSelectView();
        audioFrameLayout.setVisibility(View.VISIBLE);
        startAudioRecording();
    }

    /**
     * Returns early when RECORD_AUDIO is not yet granted. The helper receives request code 4, so
     * the grant result comes back through onRequestPermissionsResult and recording is not retried
     * here. When permission is granted, a RecordAudioView is built over the audio views and
     * limited to the report's recording duration.
     */
    private void startAudioRecording(){
        //判断权限
        if (!PermissionUtils.checkAndApplyfPermissionActivity(this,new String[]{
                Manifest.permission.RECORD_AUDIO},AUDIO_PERMISSION_REQUEST_CODE)){
            return;
        }
        RecordAudioView recordAudioView = new RecordAudioView(cancelAudioView,audioRecordIcon,"",audioFrameLayout,this,
                audioRecordLayout,recordAudioLayout,selectAudioView,deleteAudioView,recordAudioAnim,recordInfoView,
                new RecordAudioView.RecordAudioListener() {
                    @Override
                    public void recordFinished(String path) {
                        try{
                            File file = new File(path);
                            List<AttachmentItem> attachmentList = riskReport.getFiles();
                            AttachmentItem attachment = new AttachmentItem();
                            attachment.setName(file.getAbsolutePath());
                            attachment.setType(2);//audio
                            attachmentList.add(attachmentList.size()-1,attachment);
                            if (riskReport.getFiles().size()-1>=riskReport.getMaxFileCount()){
                                riskReport.getFiles().remove(riskReport.getFiles().size() -1);
                            }
                            filesAdapter.notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        recordAudioView.setRecordAudioDuration(riskReport.getAudioRecordDuration());
        recordAudioView.showAudioRecord();
        // After the recorder is shown, each vibration or sound flagged as active is silenced. Its
        // static flag is cleared before it is stopped, and the two AlertSoundPlayer classes from
        // different packages are handled separately.
        if (VibrateManager.isVibrating) {
            VibrateManager.isVibrating = false;
            VibrateManager.stop();
        }
        if (AlertSoundPlayer.alertSoundPlaying) {
            AlertSoundPlayer.alertSoundPlaying = false;
            AlertSoundPlayer.stopAlertSound();
        }
        TaskHandler.cancelTask(-1007);
        if (PanicSound.panicActive) {
            PanicSound.panicActive = false;
            PanicSound.stop();
        }
        if (com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive) {
            com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive = false;
            com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.stopAlertSound();
        }
    }


    /**
     * Reads the SIZE column of the first row the content resolver returns for the uri. If there is
     * no cursor or no row it returns 0, which then passes any size limit check. The cursor is
     * closed in finally on every path, including when getColumnIndex or getLong throws.
     */
    public long getFileSize(Context context, Uri uri){
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(uri, new String[]{
                    MediaStore.Images.ImageColumns.SIZE }, null, null, null );
            if( cursor != null && cursor.moveToFirst() ) {
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                return size;
            }
            return 0;
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,@Nullable  Intent data) {
        Logger.print(logTag,"requestCode="+requestCode+" resultCode="+resultCode);
        if (requestCode == fileRequestCode && data!=null){
            List<AttachmentItem> attachmentList = riskReport.getFiles();
            // ClipData is present when the picker returned several items; otherwise the single
            // item is read from getData() in the else branch.
            if (data.getClipData()!=null){
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    String filePath = GetFilePathFromUri.getFileAbsolutePath(this,uri);
                    Logger.print(logTag,"selected multi uri="+uri.toString()+" filePath="+filePath);
                    try {
                        long size = getFileSize(this,uri);
                        // An oversized item shows a dialog and returns from onActivityResult
                        // entirely. Items added in earlier loop passes stay in the list, but the
                        // trim, the refreshes and super.onActivityResult below are skipped for
                        // this result. The limit is shown in whole megabytes by integer division:
                        // 5000000 bytes becomes 5000000/1024/1024 = 4.
                        if (size>riskReport.getMaxFileSize()){
                            String msg = getString(R.string.risk_report_str15).replace("[%1]",""+riskReport.getMaxFileSize()/1024/1024);
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                            builder.setMessage(msg);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                            return;
                        }
                        File file = new File(filePath);
                        boolean isExit = false;
                        // Duplicates are found by absolute path alone, so choosing the same file
                        // twice adds it once. This assumes every entry's getName() is non-null; an
                        // exception here is caught by the per-item try.
                        for (int j=0;j<attachmentList.size();j++){
                            if (!attachmentList.get(j).getName().equals(file.getAbsolutePath())){
                                continue;
                            }
                            isExit = true;
                            break;
                        }
                        if (!isExit){//加入到文件列表
                            AttachmentItem attachment = new AttachmentItem();
                            attachment.setName(file.getAbsolutePath());
                            // Keeping the uri marks this as a content entry. submitReport copies
                            // its bytes from the uri instead of reading the path.
                            attachment.setUri(uri);
                            attachmentList.add(attachmentList.size()-1,attachment);
                        }
                        Logger.print(logTag,"selected multi file="+file.getAbsolutePath());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else{
                try {
                    Uri uri = data.getData();
                    DebugLog.print(logTag,"selected one uri="+uri.toString()+"start upload");
                    long size = getFileSize(this,uri);
                    if (size>riskReport.getMaxFileSize()){
                        String msg = getString(R.string.risk_report_str15).replace("[%1]",""+riskReport.getMaxFileSize()/1024/1024);
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setMessage(msg);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                    FileNode node = new FileNode();
                    // The single pick resolves its File through the FileNode variant of the helper
                    // instead of getFileAbsolutePath. Any exception, including a null uri, is
                    // logged through DebugLog and the item is skipped.
                    File file = GetFilePathFromUri.getFileAbsolutePathNotCopyFile(MyApplication.getInstance(),uri,node);
                    boolean isExit = false;
                    for (int j=0;j<attachmentList.size();j++){
                        if (!attachmentList.get(j).getName().equals(file.getAbsolutePath())){
                            continue;
                        }
                        isExit = true;
                        break;
                    }
                    if (!isExit){//加入到文件列表
                        AttachmentItem attachment = new AttachmentItem();
                        attachment.setName(file.getAbsolutePath());
                        attachment.setUri(uri);
                        attachmentList.add(attachmentList.size()-1,attachment);
                    }
                }catch (Exception e){
                    DebugLog.print(logTag,"selected one error="+e.toString());
                    e.printStackTrace();
                }
            }
            // The grid refresh for a picked file only happens if no oversized item made the method
            // return early.
            filesAdapter.notifyDataSetChanged();
        }else if(requestCode == picRequestCode && resultCode == RESULT_OK){
            // Photo and video results read the saved path from the "path" extra and are added only
            // if the file exists on disk. These branches have no try block, so the list must hold
            // at least one entry for add(size()-1, ...) to succeed.
            String path= data.getStringExtra("path");
            if (path==null) return;
            File file = new File(path);
            Logger.print(logTag,"onActivityResult takepic file.exists="+file.exists()+" path="+file.getAbsolutePath());
            if(file.exists()){
                long size = file.length();
                //查找文件列表是否有同样的文件
                boolean isExit = false;
                List<AttachmentItem> attachmentList = riskReport.getFiles();
                for (int j=0;j<attachmentList.size();j++){
                    if (!attachmentList.get(j).getName().equals(file.getAbsolutePath())){
                        continue;
                    }
                    isExit = true;
                    break;
                }
                Logger.print(logTag,"onActivityResult takepic isExit="+isExit);
                if (!isExit){//加入到文件列表
                    AttachmentItem attachment = new AttachmentItem();
                    attachment.setName(file.getAbsolutePath());
                    // Type codes used in this file: 1 for photos, 2 for audio, 3 for video. Picked
                    // files are left without a type.
                    attachment.setType(1);//图片
                    attachmentList.add(attachmentList.size()-1,attachment);
                }
                Logger.print(logTag,"selected multi file="+file.getAbsolutePath());
            }
        }else if (requestCode == videoRequestCode && resultCode == RESULT_OK){
            String path= data.getStringExtra("path");
            if (path==null) return;
            File file = new File(path);
            if(file.exists()){
                long size = file.length();
                //查找文件列表是否有同样的文件
                boolean isExit = false;
                List<AttachmentItem> attachmentList = riskReport.getFiles();
                for (int j=0;j<attachmentList.size();j++){
                    if (!attachmentList.get(j).getName().equals(file.getAbsolutePath())){
                        continue;
                    }
                    isExit = true;
                    break;
                }
                if (!isExit){//加入到文件列表
                    AttachmentItem attachment = new AttachmentItem();
                    attachment.setName(file.getAbsolutePath());
                    attachment.setType(3);//视频
                    attachmentList.add(attachmentList.size()-1,attachment);
                }
                Logger.print(logTag,"selected multi file="+file.getAbsolutePath());
            }
        }else if (requestCode==locationPermissionRequestCode && resultCode==1 && data!=null){
            double send_longtitude = data.getDoubleExtra("select_longitude",0);
            double send_latitude = data.getDoubleExtra("select_latitude",0);
            String send_floor = data.getStringExtra("send_floor");
            if (send_floor==null) send_floor="";
            Logger.print("cg","onActivityResult send_longtitude="+send_longtitude+" send_latitude="+send_latitude+" send_floor="+send_floor);
            riskReport.setLongitude(send_longtitude);
            riskReport.setLatitude(send_latitude);
            riskReport.setFloor(send_floor);
            if (binding!=null){
                // Rebinding the same object refreshes the layout's location fields, and
                // showLocation then moves the map to the new point.
                binding.setVariable(39,riskReport);
            }
            riskReportPresenter.showLocation(riskReport);
        }

        // Counts every entry except the last. With maxFileCount 2 and list [a, b, last], the count
        // is 2, 2 >= 2, and the last entry is removed, leaving [a, b]. The trim runs after every
        // result that does not return early, including the location result.
        if (riskReport.getFiles().size()-1>=riskReport.getMaxFileCount()){
            riskReport.getFiles().remove(riskReport.getFiles().size()-1);
        }
        if (filesAdapter!=null){
            filesAdapter.notifyDataSetChanged();
        }
        // The map view is refreshed after every handled result, including photo and video results
        // where the location did not change.
        if (riskReportPresenter!=null){
            riskReportPresenter.updateTileOverlays();
            riskReportPresenter.refreshMap();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length > 0 && requestCode == videoPermissionRequestCode) {
            boolean getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    getPermission = false;
                }
            }
            Logger.print("jsmith", "onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
            if (getPermission) {
                hideFileSelectView();
                Intent intent = new Intent();
                intent.putExtra("isNeedEncryptFile", false);
                // The recorder receives the report's video duration limit, taken from
                // risk_additional_data when that was parsed.
                intent.putExtra("videoDurationLimit", riskReport.getVideoRecordDuration()); // maximun duration
                intent.setClass(this, RecordVideoActivity.class);
                startActivityForResult(intent, videoRequestCode);
            } else {
                //判断是否需要 向用户解释，为什么要申请该权限
                if (PermissionUtils.isPermanentlyDenied(this, Manifest.permission.CAMERA)
                        || PermissionUtils.isPermanentlyDenied(this, Manifest.permission.RECORD_AUDIO)) {
                    // shouldShowRequestPermissionRationale is false after a permanent denial, so
                    // this dialog offers the app's settings page instead of asking again. If
                    // neither denied permission is permanently denied, nothing is shown.
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    // RECORD_AUDIO is checked first, so if both permissions are permanently
                    // denied, only the audio message is shown.
                    if (PermissionUtils.isPermanentlyDenied(this, Manifest.permission.RECORD_AUDIO)) {
                        builder.setMessage(R.string.permission_request_info1);
                    }else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        builder.setMessage(R.string.permission_request_info2);
                    }
                    builder.setTitle(R.string.dialog_title);
                    // Opens this app's details page in system settings so the user can grant the
                    // permission there. A failure to start it is logged and the dialog is still
                    // dismissed.
                    builder.setPositiveButton(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Logger.print("js", "startActivity 1");
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                Logger.print("js", "startActivity 2");
                            } catch (Exception e) {
                                Logger.print("js", "startActivity error=" + e.toString());
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    hideFileSelectView();
                }
            }
        }else if (grantResults.length > 0 && requestCode == fileRequestCode){
            boolean getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    getPermission = false;
                }
            }
            Logger.print("jsmith", "onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
            if (getPermission) {
                // Request code 3 opens the audio recorder panel, and startAudioRecording checks
                // RECORD_AUDIO again there.
                showAudioRecorder();
                hideFileSelectView();
            }else {
                //判断是否需要 向用户解释，为什么要申请该权限
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        builder.setMessage(R.string.permission_request_info1);
                    }
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Logger.print("js", "startActivity 1");
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                Logger.print("js", "startActivity 2");
                            } catch (Exception e) {
                                Logger.print("js", "startActivity error=" + e.toString());
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    hideFileSelectView();
                }
            }
        }else if (grantResults.length > 0 && requestCode == picPermissionRequestCode){
            boolean getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    getPermission = false;
                }
            }
            if (getPermission) {
                // Launches the photo screen without file encryption; its "path" extra is handled
                // in the picRequestCode branch of onActivityResult.
                Intent intent = new Intent(this, TakePicActivity.class);
                intent.putExtra("isNeedEncryptFile", false);
                startActivityForResult(intent, picRequestCode);
                hideFileSelectView();
            } else {
                //判断是否需要 向用户解释，为什么要申请该权限
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        builder.setMessage(R.string.permission_request_info2);
                    }
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Logger.print("js", "startActivity 1");
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                Logger.print("js", "startActivity 2");
                            } catch (Exception e) {
                                Logger.print("js", "startActivity error=" + e.toString());
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    hideFileSelectView();
                }
            }
        }else if (grantResults.length > 0 && requestCode == locationPermissionRequestCode){
            boolean getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    getPermission = false;
                }
            }
            if (getPermission) {
                Intent centerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                centerIntent.setType("*/*");
                centerIntent.putExtra(Intent.EXTRA_MIME_TYPES,new String[]{MIME_AUDIO,MIME_MP4,MIME_QUICKTIME,MIME_JPEG,MIME_PNG});
                centerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                centerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,false);
                startActivityForResult(centerIntent,fileRequestCode);
                hideFileSelectView();
            }
        }
    }

    /**
     * Returns the model to a blank report. The existing files list is cleared and refilled with
     * one selected entry, so the same list object stays in place rather than being replaced.
     * Status 0, an empty description and floor, and coordinates of 0 are then pushed to the
     * layout, the grid and the map.
     */
    public void resetReport(){
        riskReport.setSubmitStatus(0);
        List<AttachmentItem> list = riskReport.getFiles();
        list.clear();
        AttachmentItem attachment = new AttachmentItem();
        attachment.setSelected(true);
        list.add(attachment);
        riskReport.setFiles(list);
        riskReport.setDescription("");//risk report description
        riskReport.setLatitude(0);//latitude;
        riskReport.setLongitude(0);//longitude;
        riskReport.setFloor("");//floor;
        binding.setVariable(39,riskReport);
        filesAdapter.notifyDataSetChanged();
        if (riskReportPresenter!=null){
            riskReportPresenter.showLocation(riskReport);
        }
    }

    /**
     * Resets only the submit status to 0 and rebinds, leaving the files, text and location
     * untouched.
     */
    public void refreshBinding(){
        riskReport.setSubmitStatus(0);
        binding.setVariable(39,riskReport);
    }

    /**
     * When offline, only an error dialog is shown. Otherwise the user must confirm. Confirming
     * shows the progress view, builds the upload URL from the configured base, and does the file
     * work on LoginActivity's thread pool. The upload callbacks switch back to the UI thread to
     * update the status.
     */
    public void submitReport(){
        hideKeyboard();
        if (Constants.isOffline){
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
        builder.setMessage(R.string.risk_report_str20);
        builder.setTitle(R.string.risk_report_str19);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgress();
                //上传文件列表
                String url = Constants.api_service_main_url+"/uploadAppFile/icontrol/http/riskIntelligence/eoc/v1.0/submitRiskIntelligence";
                // Runs off the main thread because copying content-uri files and uploading can
                // block. The thread reads the shared riskReport list directly while the UI can
                // still change it.
                LoginActivity.threadPool.execute(new Runnable(){
                    @Override
                    public void run(){
                        List<File> files = new ArrayList<>();
                        List<AttachmentItem> attachments = riskReport.getFiles();
                        for (int i=0;i<attachments.size();i++){
                            // Selected entries are skipped. In the list that resetReport builds
                            // this is the end entry, which holds no file.
                            if (attachments.get(i).isSelected()){
                                continue;
                            }
                            if (attachments.get(i).getUri()==null){//本地文件
                                files.add(new File(attachments.get(i).getName()));
                            }else{//需要从content uri拷贝出文件
                                // A content-uri item is copied into its own folder in the temp dir
                                // under its file name, so items with the same name stay apart.
                                File file = new File(attachments.get(i).getName());
                                // Each content entry is copied into temp/<index>/<name>, so two
                                // picks with the same file name do not collide. For example, entry
                                // 2 named /x/photo.jpg becomes temp/2/photo.jpg. An IOException
                                // drops that entry from the upload and processing moves on to the
                                // next one.
                                File dir = new File(Constants.getSDPath()+"/JalsaTec/temp/"+i);
                                if (!dir.exists()){
                                    dir.mkdirs();
                                }
                                File tempFile = new File(dir, file.getName());
                                try(InputStream inputStream = GetFilePathFromUri.getFileInputStream(RiskReportActivity.this,attachments.get(i).getUri());
                                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile)){
                                    int bytesRead = 0;
                                    // Copies through a 5 MB buffer until read returns -1. The
                                    // try-with-resources closes both streams even when a read or
                                    // write fails.
                                    byte[] buffer = new byte[1024 * 1024 * 5];
                                    while (true) {
                                        bytesRead = inputStream.read(buffer);
                                        if (bytesRead == -1) {
                                            break;
                                        }
                                        fileOutputStream.write(buffer, 0, bytesRead);
                                    }
                                    fileOutputStream.flush();
                                    if (tempFile.exists()){
                                        files.add(tempFile);
                                    }
                                }catch (IOException ioException){
                                    ioException.printStackTrace();
                                }
                            }
                        }
                        Logger.print(logTag,"formUploadRiskReportFiles files.size="+files.size());
                        // Sends the report and the collected files in one form upload. Progress
                        // callbacks are ignored; only success or failure changes the status.
                        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(url)
                                .create();
                        myRetrofitUtils.formUploadRiskReportFiles(riskReport,files, new MyRetrofitUtils.RiskUploadListener() {

                            @Override
                            public void uploadedBytes(float fileSize, float totalSize) {

                            }

                            @Override
                            public void uploadSuccess(String data) {
                                Logger.print(logTag,"resData="+data);
                                // The temp folder is deleted on the worker thread before switching
                                // to the UI thread, so copies are removed in every outcome.
                                FileUtils.deleteFileSafely(new File(Constants.getSDPath()+"/JalsaTec/temp"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The status is written only if the activity is still
                                        // alive and the progress view is still showing.
                                        // hideProgress then hides it, so any later callback for
                                        // the same upload is ignored.
                                        if (!isFinishing()){
                                            if (progressView !=null && progressView.getVisibility()==View.VISIBLE){
                                                hideProgress();
                                                try{
                                                    JSONObject jsonObject = new JSONObject(data);
                                                    int resultCode = jsonObject.getInt("resultCode");
                                                    // A resultCode of 1 in the response JSON sets status
                                                    // 2, and any other value sets status 3; rebinding
                                                    // shows the new status.
                                                    if(resultCode == 1){//成功
                                                        riskReport.setSubmitStatus(2);
                                                    }else{
                                                        riskReport.setSubmitStatus(3);
                                                    }
                                                    binding.setVariable(39,riskReport);
                                                }catch (JSONException e){
                                                    // When the response is not JSON or has no
                                                    // resultCode, the temp folder is deleted again and
                                                    // another UI update is posted under the same
                                                    // isFinishing and progress-visibility checks.
                                                    FileUtils.deleteFileSafely(new File(Constants.getSDPath()+"/JalsaTec/temp"));
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!isFinishing()){
                                                                if (progressView !=null && progressView.getVisibility()==View.VISIBLE){
                                                                    hideProgress();
                                                                    riskReport.setSubmitStatus(3);
                                                                    binding.setVariable(39,riskReport);
                                                                }
                                                            }
                                                        }
                                                    });
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void uploadFailed() {
                                // A transport failure also deletes the temp folder and, if
                                // progress is still showing, sets status 3.
                                FileUtils.deleteFileSafely(new File(Constants.getSDPath()+"/JalsaTec/temp"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()){
                                            if (progressView !=null && progressView.getVisibility()==View.VISIBLE){
                                                hideProgress();
                                                riskReport.setSubmitStatus(3);
                                                binding.setVariable(39,riskReport);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }});
            }
        });
        builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        //键盘是否关闭
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // If the visible frame covers more than 80% of the decor height, the keyboard is
                // treated as closed. For example, 1900/2000 = 0.95 means closed and 1200/2000 =
                // 0.6 means open.
                double heightPercent = (rect.bottom - rect.top) / (double)decorView.getHeight();
                if (heightPercent > 0.8) {
                    // 键盘已被关闭
                    keyboardHidden = true;
                } else {
                    // 键盘已被打开
                    keyboardHidden = false;
                }
                Logger.print("jsmith","isHidden="+keyboardHidden);
            }
        });
        }
        // Stores this activity in the static Constants.mContext each time it resumes.
        Constants.mContext = RiskReportActivity.this;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
    }
}
