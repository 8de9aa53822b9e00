/*
 * Builds the row views for a tip report's media slots, where each OrgNode in the list is a video,
 * audio or picture slot. An empty slot shows a capture icon. Tapping it either asks
 * TipTypeActivity's handler to start a video or photo capture, or opens the in-activity audio
 * recorder. A filled slot shows a rounded thumbnail and a duration label, and tapping it opens
 * playback. Encrypted files are first decrypted to hidden temp copies so MediaPlayer and the
 * thumbnail helpers can read them. The delete icon removes the file, blanks the node and signals
 * TipReportAdapter's handler. Playback state is shared through AudioPlayService's static fields,
 * and video thumbnails through TipTypeActivity.bitmapCache.
 */
package com.zallania.jalsatec.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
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
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.noticegroup.VideoPlayerActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.service.PanicSound;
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
import java.io.IOException;
import java.util.List;

public class MultimediaAdapter extends BaseAdapter {
	/**
	 * Cast to Activity in the constructor and in startAudioRecord, so it must be an Activity whose
	 * layout holds the record views looked up below.
	 */
	Context context;
	/**
	 * One node per slot; getCount returns its size. Nodes are changed in place by the delete
	 * listener and by the audio record callback.
	 */
	List<OrgNode> mediaList;
	/**
	 * Path segment for recorded files, as in notice/<groupId>/recordVideo and
	 * notice/<groupId>/recordAudio. It is also handed to RecordAudioView.
	 */
	String groupId;
	/**
	 * Fixed for the adapter's life; when false, getView disables both the icon and the delete icon
	 * on every row.
	 */
	boolean clickable;
	/**
	 * The views from here to cancelAudioIcon come from the host activity, not from a row, and are
	 * passed unchanged to RecordAudioView.
	 */
	View recordLayout;
	RippleBackground recordAnimView;
	FrameLayout bottomFrame;
	TextView recordInfoText;
	ImageView selectAudioIcon;
	ImageView deleteAudioIcon;
	ImageView audioRecordIcon;
	LinearLayout recordAudioLayout;
	ImageView cancelAudioIcon;

	PopupWindow popupWindow;
	RelativeLayout audioLayout;
	RelativeLayout videoLayout;
	/**
	 * Set only when the countdown in handler reaches zero, from the recorder's output path.
	 */
	String recordedAudioPath = "";

	/**
	 * handler writes the countdown text into this dialog and switches it to its completion state;
	 * cases 1 and 3 null-check it first.
	 */
	Mydialog recordDialog;

	/**
	 * Wall-clock start of recording in milliseconds, against which handler's case 1 measures the
	 * 60-second limit.
	 */
	long recordStartTime;

	/**
	 * handler stops and encrypts this recorder and then nulls it, so each stop branch acts at most
	 * once per recorder.
	 */
	CameraRecorder recorder;
	Handler handler;

	/**
	 * in this constructor to initalize some data
	 */
	@SuppressLint("HandlerLeak")
	public MultimediaAdapter(Context context, List<OrgNode> mediaList, String groupId, final boolean clickable) {
		// Everything here runs once per adapter. The lookups below throw if the host layout lacks
		// any of these ids, because bottomFrame is used at once.
		this.context = context;
		this.mediaList = mediaList;
		this.groupId = groupId;
		this.clickable = clickable;
		Logger.log("cg", "MultimediaAdapter create");
		Activity activity = (Activity) context;
		recordAnimView = (RippleBackground) activity.findViewById(R.id.record_audio_anim);
		recordLayout = activity.findViewById(R.id.audio_record_lay);
		bottomFrame = (FrameLayout) activity.findViewById(R.id.bottom_frame_lay);
		// The recording panel starts hidden; RecordAudioView receives this frame and takes over
		// its visibility.
		bottomFrame.setVisibility(View.GONE);

		recordInfoText = (TextView) activity.findViewById(R.id.record_info);
		selectAudioIcon = (ImageView) activity.findViewById(R.id.iv_select_audio);
		deleteAudioIcon = (ImageView) activity.findViewById(R.id.iv_delete_audio);
		audioRecordIcon = (ImageView) activity.findViewById(R.id.iv_audio_record_icon);
		recordAudioLayout = (LinearLayout)activity.findViewById(R.id.lay_record_audio);
		cancelAudioIcon = (ImageView)activity.findViewById(R.id.iv_record_audio_cancel);

		// 1: 录制倒计时；2: 录制结束；3: 麦克风出错
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each branch null-checks or catches around the dialog, so a message that arrives
				// after the dialog is gone does not crash.
				switch (msg.what) {
					case 1:
						long systemTime = System.currentTimeMillis();
						// Whole seconds left of a 60-second limit, using integer division. For
						// example, 45,300 ms elapsed gives 45,300 / 1000 = 45, so 15 is shown.
						long remindTime = 60 - (systemTime - recordStartTime) / 1000;
						// At 60 or more elapsed seconds the value is zero or negative. The
						// countdown then shows "0", the recording stops and the dialog moves to
						// its completion state.
						if (remindTime <= 0) {
							if(recordDialog!=null){
								recordDialog.updateRecordTime("0");
							}
							if (recorder != null) {
								// The path must be read before stopAndEncrypt() and before the field
								// is cleared, or the finished file's location is lost.
								recordedAudioPath = recorder.getOutputPath();
								recorder.stopAndEncrypt();
								recorder = null;
							}
							if (recordDialog != null) {
								recordDialog.initCompleteDialog();
							}
						}else{
							if(recordDialog!=null){
								recordDialog.updateRecordTime(""+remindTime);
							}
						}
						break;

					// Stops at once, without the time check of case 1; recordDialog is not
					// null-checked here, and the try swallows any failure.
					case 2:
						if (recorder != null) {
							recorder.stopAndEncrypt();
							recorder = null;
						}
						try {
							recordDialog.initCompleteDialog();
						} catch (Exception e) {
						}
						break;
					case 3:
						// Acts only while the dialog is still on screen, so an error arriving
						// after dismissal is ignored.
						if (recordDialog == null || !recordDialog.isShowing()
								|| context == null) {
							break;
						}
						if (recorder != null) {
							recorder.stopAndEncrypt();
							recorder = null;
						}
						try {
							if(recordDialog !=null && recordDialog.isShowing() ){
								recordDialog.dismiss();
							}
						} catch (Exception e) {
						}

						// The error dialog is built after the recording dialog is dismissed, so
						// the two never show together.
						try {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
							builder.setMessage(R.string.mic_error);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setTitle(R.string.mic_error_title);
							builder.setCancelable(true);
							builder.create().show();
						} catch (Exception e) {
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; callers read mediaList directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrgNode node = mediaList.get(position);
		String rootPath = FileUtils.getSDPath();
		String userId = Constants.account;
		ChatActivity.currentGroup2.getTipId();
		ViewHolder holder = null;
		// ViewHolder pattern: a new row is inflated only when no recycled view is offered, and the
		// holder is stored as the row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.multimedia_adapter_item, null);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_icon);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.videoTag = (ImageView) convertView.findViewById(R.id.iv_video_tag);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder mHolder = holder;
		// The label and video tag are hidden first because a recycled row may still show them from
		// another slot; the branches below turn them back on as needed.
		mHolder.videoTag.setVisibility(View.GONE);
		mHolder.timeText.setVisibility(View.GONE);
		// Types are matched by exact string. A node of any other type leaves the icon and delete
		// icon as the recycled row last had them.
		if (node.getType().equals("Video")) {// 如果当前是视频
			File videoFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
					+ groupId + "/recordVideo/" + node.getName());
			// An empty name or a missing file both count as an empty slot: it gets the capture
			// icon and no delete icon.
			if (node.getName().equals("") || !videoFile.exists()) {

				mHolder.icon.setImageResource(R.mipmap.tip_video_record);
				mHolder.deleteIcon.setVisibility(View.GONE);
			} else {
				mHolder.videoTag.setVisibility(View.VISIBLE);
				mHolder.deleteIcon.setVisibility(View.VISIBLE);
				// prepare() runs on the calling thread, so the duration is read during binding,
				// each time the row is bound.
				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					boolean isEncrypted = FileCrypto.isEncryptedFile(videoFile);

					if (isEncrypted) {
						// Encrypted media cannot be read by MediaPlayer directly, so a decrypted
						// copy is written to a hidden "."-prefixed file in the temp folder and
						// deleted once the player is prepared.
						File tmpFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/" + "." + "temp_" + videoFile.getName());
						// An existing temp copy is reused rather than decrypted again; it is
						// deleted after prepare() so the next bind decrypts afresh.
						if(!tmpFile.exists())
							FileCrypto.decryptFile(videoFile, tmpFile);
						mediaPlayer.setDataSource(tmpFile.getAbsolutePath());
						mediaPlayer.prepare();
						tmpFile.delete();
					} else {
						mediaPlayer.setDataSource(videoFile.getAbsolutePath());
						mediaPlayer.prepare();
					}

					// Milliseconds to whole seconds: 12,600 ms gives 12.6, which rounds to 13 and
					// shows "13's". A 400 ms clip rounds to 0, so the label stays hidden.
					float duration = (mediaPlayer.getDuration() / 1000.0f);
					duration = Math.round(duration);
					mediaPlayer.release();
					if (duration > 0) {
						mHolder.timeText.setVisibility(View.VISIBLE);
						mHolder.timeText.setText((int) duration + "'s");
					}

				} catch (Exception e) {
					mediaPlayer.release();
					// The content is a corrupt video
				}

				// Thumbnails are cached by the video's absolute path. On a miss the row shows a
				// default image while a background task builds one, and onPostExecute refreshes
				// the list so the next getView takes the cached bitmap.
				Bitmap bitmap = TipTypeActivity.bitmapCache.get(videoFile.getAbsolutePath());
				if (bitmap != null) {
					mHolder.icon.setImageBitmap(bitmap);
				} else {
					mHolder.icon.setImageResource(R.mipmap.tip_video_default);
					AsyncTask<Bitmap, Void, Bitmap> task = new AsyncTask<Bitmap, Void, Bitmap>() {

						@Override
						protected Bitmap doInBackground(Bitmap... params) {
							Bitmap p = null;
							GetFileImageView getFileImageView = new GetFileImageView();
							boolean isEncrypted = FileCrypto.isEncryptedFile(videoFile);
							if(isEncrypted){
								try {
									String tempDirPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
									// make sure the temp directory exists
									File tempDir = new File(tempDirPath);
									if (!tempDir.exists()) tempDir.mkdirs();

									// The "temp_preview" prefix keeps this background copy apart
									// from the "temp_" copy used for the duration on the UI
									// thread, so one thread's delete does not remove the other's
									// file.
									String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/" + "." + "temp_preview" + videoFile.getName();

									File tmpFile = new File(tempPath);
									if(!tmpFile.exists())
										FileCrypto.decryptFile(videoFile, tmpFile);

									// Encrypted videos get a 60 dp square thumbnail; plain ones,
									// below, use the dimension resources.
									p = getFileImageView.getVideoThumbnail(tmpFile.getAbsolutePath(),
											dpToPx(context, 60), dpToPx(context, 60),
											MediaStore.Images.Thumbnails.MICRO_KIND);
									tmpFile.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								p = getFileImageView.getVideoThumbnail(videoFile.getAbsolutePath(),
										context.getResources()
												.getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
										context.getResources()
												.getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height),
										MediaStore.Images.Thumbnails.MICRO_KIND);
							}
							// If no thumbnail was made, p is null; toRoundedBitmap then fails
							// inside its try and hands the null back.
							Bitmap roundBitmap = toRoundedBitmap(p);
							TipTypeActivity.bitmapCache.put(videoFile.getAbsolutePath(), roundBitmap);
							return roundBitmap;
						}

						@Override
						protected void onPostExecute(Bitmap result) {
							// The list is refreshed only when a bitmap was produced, so a failed
							// thumbnail leaves the default image on the row.
							if (result != null) {
								try {
									if (context == null) {
									} else {
										notifyDataSetChanged();
									}
								} catch (Exception e) {
								}
							}

							super.onPostExecute(result);
						}

					};
					task.execute();
				}
			}
		} else if (node.getType().equals("Audio")) {// 如果当前是音频
			File audioFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account
					+ "/notice/" + groupId + "/recordAudio/" + node.getName());
			if (node.getName().equals("") || !audioFile.exists()) {
				mHolder.icon.setImageResource(R.mipmap.tip_audio_record);
				mHolder.deleteIcon.setVisibility(View.GONE);
			} else {
				mHolder.deleteIcon.setVisibility(View.VISIBLE);
				mHolder.icon.setImageResource(R.mipmap.tip_audio_default);
				// If this file is the one AudioPlayService is playing, the play animation moves to
				// this row's icon. A recycled row may now show the slot, so the old icon is reset
				// first.
				if (AudioPlayService.currentPath.equals(audioFile.getAbsolutePath())) {
					if (AudioPlayService.animationDrawable != null) {
						AudioPlayService.animationDrawable.stop();
						AudioPlayService.animationDrawable = null;
					}
					if (AudioPlayService.playIcon != null) {
						AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_paly1);
						AudioPlayService.playIcon = null;
					}
					AudioPlayService.playIcon = mHolder.icon;
					AudioPlayService.showPlayAnimation();
				}
				// 下面判断获取音频的播放时长

				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					boolean isEncrypted = FileCrypto.isEncryptedFile(audioFile);
					if (isEncrypted) {
						File tmpFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/" + "." + "temp_" + audioFile.getName());
						if(!tmpFile.exists())
							FileCrypto.decryptFile(audioFile, tmpFile);

						mediaPlayer.setDataSource(tmpFile.getAbsolutePath());
						mediaPlayer.prepare();
						tmpFile.delete();
					} else {
						mediaPlayer.setDataSource(audioFile.getAbsolutePath());
						mediaPlayer.prepare();
					}
					float duration = (mediaPlayer.getDuration() / 1000.0f);
					duration = Math.round(duration);
					mediaPlayer.release();
					if (duration > 0) {
						mHolder.timeText.setVisibility(View.VISIBLE);
						mHolder.timeText.setText((int) duration + "'s");
					}
				} catch (Exception e) {
					mediaPlayer.release();
					// The content is a corrupt audio
				}

			}
		} else if (node.getType().equals("Picture")) {
			// Pictures are located by the node's own file path, not by the groupId folder used for
			// audio and video.
			File pictureFile = new File(node.getFilePath());
			if (node.getName().equals("") || !pictureFile.exists()) {
				mHolder.icon.setImageResource(R.mipmap.tip_pic_take);
				mHolder.deleteIcon.setVisibility(View.GONE);
			} else {
				mHolder.deleteIcon.setVisibility(View.VISIBLE);
				GetFileImageView getFileImageView = new GetFileImageView();
				Bitmap bitmap = null;
				boolean isEncrypted = FileCrypto.isEncryptedFile(pictureFile);
				if(isEncrypted){
					try {
						// "temp_small_preview" keeps this copy apart from the other temp names; it
						// is deleted once the thumbnail is read.
						String previewPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/" + "." + "temp_small_preview" + pictureFile.getName();
						File tmpFile = new File(previewPath);
						if (!tmpFile.exists())
							FileCrypto.decryptFile(pictureFile, tmpFile);

						bitmap = getFileImageView.getImageThumbnail(tmpFile.getAbsolutePath(), dpToPx(context, 60), dpToPx(context, 60));
						tmpFile.delete();
					} catch (Exception e) {
						Logger.log("jsmith", "getImageThumbnailerror1=" + e.toString());
						e.printStackTrace();
					}
				} else {
					bitmap = getFileImageView.getImageThumbnail(pictureFile.getAbsolutePath(),
							context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
							context.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
				}
				// Rounding comes before rotation, so the rounded corners turn with the image. A 90
				// or 270 degree turn swaps the thumbnail's width and height.
				Bitmap roundBitmap = toRoundedBitmap(bitmap);
				if (roundBitmap != null) {
					Bitmap rotateBitmap = roundBitmap;
					int exifRotation = getExifRotation(pictureFile.getAbsolutePath());
					if (exifRotation != 0) {
						rotateBitmap = rotateBitmap(roundBitmap, exifRotation);
					}
					mHolder.icon.setImageBitmap(rotateBitmap);
				} else {
					mHolder.icon.setImageResource(R.mipmap.tip_pic_default);
				}
			}
		}
		// Deleting blanks the node rather than removing it from the list, so the slot stays and
		// its next bind shows the capture icon.
		mHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (node.getType().equals("Video")) {
						File videoFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account
								+ "/notice/" + groupId + "/recordVideo/" + node.getName());
						videoFile.delete();
					} else if (node.getType().equals("Audio")) {
						File audioFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account
								+ "/notice/" + groupId + "/recordAudio/" + node.getName());
						audioFile.delete();

					} else if (node.getType().equals("Picture")) {
						File pictureFile = new File(node.getFilePath());
						pictureFile.delete();
					}
				} catch (Exception e) {
				}
				node.setName("");
				node.setAddress("");
				// Index holds the file size in bytes (see recordFinished), so it is reset together
				// with name and address.
				node.setIndex(0);

				// For audio, the play animation is stopped and AudioPlayService is shut down,
				// whether or not it was playing this file.
				if (node.getType().equals("Audio")) {
					// 将音频的播放进行停止
					if (AudioPlayService.animationDrawable != null) {
						AudioPlayService.animationDrawable.stop();
						AudioPlayService.animationDrawable = null;
					}
					Intent serviceIntent = new Intent();
					serviceIntent.setClass(context, AudioPlayService.class);
					context.stopService(serviceIntent);
				}
				Logger.log("cg", "Multi media adapter notifyDataSetChanged2");
				notifyDataSetChanged();
				// Tells the enclosing report adapter that a slot changed; the same message is sent
				// after a recording finishes.
				if (TipReportAdapter.handler != null) {
					TipReportAdapter.handler.sendEmptyMessage(1);
				}
			}

		});
		// Empty slots start a capture; filled slots open the existing media.
		mHolder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (node.getType().equals("Video")) {// 如果当前是视频
					File videoFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account
							+ "/notice/" + groupId + "/recordVideo/" + node.getName());
					Logger.log("jsmith", "videoname=" + node.getName()
							+ "groupId=" + (groupId) + "id=" + (node.getId()));
					if (TipTypeActivity.recordTipOption != null) {
						Logger.log("jsmith", "videoname2=" + TipTypeActivity.recordTipOption.getName()
								+ "TipTypeActivity.recordTipOption.id=" + (TipTypeActivity.recordTipOption.getId()));

					}
					if (node.getName().equals("") || !videoFile.exists()) {
						long systemTime = System.currentTimeMillis();
						// The timestamp and recordTipOption are set before the message is sent, so
						// the receiving handler finds the node ready. If uiHandler is null, the
						// tap only stamps the time.
						node.setTimestamp(systemTime);
						// 将当前point 保存为recordTipOption
						if (TipTypeActivity.uiHandler != null) {
							TipTypeActivity.recordTipOption = node;
							Message m = new Message();
							m.what = 16;
							m.arg1 = 1;// 表示视频
							TipTypeActivity.uiHandler.sendMessage(m);
						}
					} else {
						// VideoPlayerActivity gets the file's absolute path as its "path" extra.
						Intent videoIntent = new Intent();
						videoIntent.putExtra("path", videoFile.getAbsolutePath());
						videoIntent.setClass(context, VideoPlayerActivity.class);
						context.startActivity(videoIntent);
					}

				} else if (node.getType().equals("Audio")) {// 如果当前是音频
					File audioFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account
							+ "/notice/" + groupId + "/recordAudio/" + node.getName());
					Logger.log("jsmith", "audioName=" + node.getName());
					if (node.getName().equals("") || !audioFile.exists()) {// 音频不存在，现录一个
						startAudioRecord(node);
					} else {// 开始播放
						// Ends any running animation, resets the previous icon and hands this
						// row's icon to the service before it starts, so only one row animates.
						if (AudioPlayService.animationDrawable != null) {
							AudioPlayService.animationDrawable.stop();
							AudioPlayService.animationDrawable = null;
						}

						if (AudioPlayService.playIcon != null) {
							AudioPlayService.playIcon.setImageResource(R.mipmap.tip_audio_default);
							AudioPlayService.playIcon = null;
						}
						AudioPlayService.playIcon = mHolder.icon;

						Intent serviceIntent = new Intent();
						serviceIntent.setClass(context, AudioPlayService.class);
						serviceIntent.putExtra("path", audioFile.getAbsolutePath());
						context.startService(serviceIntent);

					}

				} else if (node.getType().equals("Picture")) {
					File pictureFile = new File(node.getFilePath());
					if (node.getName().equals("") || !pictureFile.exists()) {

						if (TipTypeActivity.uiHandler != null) {
							long systemTime = System.currentTimeMillis();
							node.setTimestamp(systemTime);
							TipTypeActivity.recordTipOption = node;
							Message m = new Message();
							m.what = 16;
							m.arg1 = 2;// 表示拍照
							TipTypeActivity.uiHandler.sendMessage(m);
						}
					} else {
						// OpenFile returns null when it cannot build an intent for the file; that
						// case, and a failure to start an activity, both show the same toast.
						OpenFile openFile = new OpenFile();
						Intent intent = openFile.open(pictureFile.getAbsolutePath());
						if(intent == null) {
							Toast.makeText(context, R.string.notice_str184, Toast.LENGTH_SHORT).show();
							return;
						}

						try {
							context.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(context, R.string.notice_str184, Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
		});
		// clickable never changes for an adapter, so rows bound with it true never need
		// re-enabling.
		if (!clickable) {
			mHolder.icon.setEnabled(false);
			mHolder.deleteIcon.setEnabled(false);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView deleteIcon;
		ImageView icon;
		ImageView videoTag;
		TextView timeText;
	}



	/**
	 * Returns at once if RECORD_AUDIO is not yet granted; the user must tap the slot again once
	 * the permission request (code 4) is answered.
	 */
	private void startAudioRecord(OrgNode node) {
		String[] perms = {"android.permission.RECORD_AUDIO"};
		//先进行权限检查
		if(!PermissionUtils.checkAndApplyfPermissionActivity((Activity)context,perms,4)){
			return;
		}

		// The callback below fills the node when recording ends, which in turn refreshes this list
		// and signals TipReportAdapter.
		RecordAudioView recordAudioView = new RecordAudioView(cancelAudioIcon,audioRecordIcon,""+groupId,bottomFrame,context, recordLayout,
				recordAudioLayout,
				selectAudioIcon, deleteAudioIcon, recordAnimView, recordInfoText, new RecordAudioView.RecordAudioListener() {
			@Override
			public void recordFinished(String filePath) {
				File f = new File(filePath);
				node.setName(f.getName());
				node.setAddress(filePath);
				// Index takes the recorded file's length in bytes; for example, a 48,000-byte file
				// stores 48000.
				node.setIndex((int)f.length());
				Logger.log("cg", "Multi media adapter notifyDataSetChanged3");
				notifyDataSetChanged();
				if (TipReportAdapter.handler != null) {
					TipReportAdapter.handler.sendEmptyMessage(1);
				}
			}
		});
		recordAudioView.showAudioRecord();
		// 停止振动
		if (VibrateManager.isVibrating) {
			VibrateManager.isVibrating = false;
			VibrateManager.stop();
		}
		// 停止警报
		if (AlertSoundPlayer.alertSoundPlaying) {
			AlertSoundPlayer.alertSoundPlaying = false;
			AlertSoundPlayer.stopAlertSound();
		}

		TaskHandler.cancelTask(-1007);
		if (PanicSound.panicActive) {
			PanicSound.panicActive = false; // 取消正在进行的警示
			PanicSound.stop();
		}
		if (com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive) {
			com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive = false;
			com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.stopAlertSound();
		}
	}


	private static int convertDpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the cast rounds to nearest: 60 dp at density 1.33 is 79.8, plus 0.5
		// gives 80.3, which truncates to 80 px.
		int px = (int) (dp * metrics.density + 0.5f);
		return px;
	}

	static int dpToPx(Context context, float dp) {
		return convertDpToPx(context, dp);
	}

	/**
	 * Draws a black rounded rectangle with a 15 px corner radius, then draws the source with
	 * SRC_IN so its pixels survive only inside that shape. The result is a new ARGB_8888 bitmap
	 * the same size as the input. On any exception, including a null input, the input is returned
	 * as it came.
	 */
	public static Bitmap toRoundedBitmap(Bitmap bitmap) {
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			final float roundPx = 15;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);


			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
			return output;
		} catch (Exception e) {
			return bitmap;
		}
	}

	public static int getExifRotation(String path) {
		int rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// Only the three pure rotation tags map to a non-zero angle. Normal, mirrored or
			// transposed orientations, and unreadable files, all give 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rotation;
	}

	/**
	 * When createBitmap yields a new bitmap, the source is recycled, so callers must use only the
	 * returned bitmap. If memory runs out, the source comes back unrotated and is kept.
	 */
	private static Bitmap rotateBitmap(Bitmap src, int rotate) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);

		Bitmap dst = null;
		try {
			dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			dst = src;
		}
		if (src != dst) {
			src.recycle();
		}

		return dst;
	}
}
