/*
 * Shows a chat-style list of IncidentInfo notices. Each notice is drawn as an audio, video,
 * picture or text bubble, in send or receive style. The style depends on whether the notice's
 * description equals BusinessLoginActivity.lastTime. getView picks and inflates the layout for the
 * row's type and resets the recycled widgets. It then hands off to handleBubbleLayoutLayParams,
 * bindSenderInfo, bindSendProgress and the thumbnail or audio helpers. Playback, upload and member
 * state is read from and written to static fields of InternalNoticeSendActivity,
 * AudioPlayerService and DownloadThread, and user actions are posted as Handler messages. A long
 * press opens a popup menu whose delete action updates the DAOs, NoticeSender and the backing list
 * together.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.notice.DownloadThread;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.service.AudioPlayerService;
import com.zallania.android.mobile_emergency.app.service.BlobDataDao;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.MyView.RoundProgressBar;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLinkMovementMethod;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.support.ViewCacheUtils;

import app.file.FileCrypto;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * getView only inflates a layout when convertView is null. It relies on getItemViewType giving
 * each of the eight type and side combinations its own recycling pool, so a reused view always has
 * the widgets that branch looks up.
 */
public class ReceiveInternalNoticeAdapter extends BaseAdapter {
    Context context;
    List<IncidentInfo> notices;

    private LayoutInflater inflater;
    /**
     * Static, so every adapter instance shares the one map and it lives as long as the process.
     */
    public static Map<String, List<Long>> recordTimesByKey = new HashMap<>();
    /**
     * Holds the animation started by startAudioAnimation so stopAudioAnimation can stop it later.
     * Starting a second animation replaces this reference without stopping the first.
     */
    AnimationDrawable animationDrawable;

    /**
     * Holds the menu last built by showMessageMenu. The copy, delete and outside-touch handlers
     * dismiss through this field, so they act on whichever menu was shown most recently.
     */
    PopupWindow popupWindow;

    /**
     * Time of the last accepted resend tap, used by the resend button to ignore taps within 1000
     * ms.
     */
    long lastPlayClickTime = 0;
    /**
     * Time of the last accepted bubble tap, used to ignore repeat taps within 500 ms. It is per
     * adapter instance, not per row.
     */
    long lastItemClickTime = 0;

    /**
     * Chooses the receive-mode branch of the DAO and NoticeSender calls (mode 2 instead of 1) and
     * the receive-mode sender labelling in bindSenderInfo.
     */
    boolean isRevMode;

    /**
     * The list is stored by reference, so deleting from the popup menu also removes the notice
     * from the caller's list.
     */
    public ReceiveInternalNoticeAdapter(Context context, List<IncidentInfo> notices, boolean isRevMode) {
        this.isRevMode=isRevMode;
        this.context = context;
        this.notices = notices;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 60 dp at density
     * 2.75 gives 165 + 0.5 = 165.5, which truncates to 165.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


    /**
     * Picks the send or receive animation by comparing the description with lastTime. The chosen
     * drawable resource must be an animation list, otherwise the cast below throws.
     */
    private void startAudioAnimation(ImageView imageView, IncidentInfo inc) {
        if (imageView != null) {
            if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                imageView.setImageResource(R.drawable.send_audio_anim);
            } else {
                imageView.setImageResource(R.drawable.audio_rev_anim);
            }
            // The reference is kept so stopAudioAnimation can stop this exact instance.
            animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();

        }
    }

    /**
     * Resets the icon to the static audio_play1 image, then stops and clears the stored animation.
     * Any exception is swallowed, so a stale or detached view never breaks the caller.
     */
    private void stopAudioAnimation(ImageView imageView) {
        try {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.audio_play1);
            }
            if (animationDrawable != null) {
                animationDrawable.stop();
                animationDrawable = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on every audio row bind and does three things. It shows the unread dot for notices not
     * sent by this account, resets the play icon to its idle image, and re-attaches the playing
     * image view and its animation when this row is the one being played.
     */
    public void showAudioIcon(IncidentInfo inc, ImageView imageView, ImageView iv_audio_unread_icon) {

        long dd = 0;
        try {
            // A description that is not a number leaves dd at 0, so such rows take the unread
            // check unless lastTime is itself 0.
            dd = Long.parseLong(inc.getDescription());

        } catch (Exception e) {
        }
        // The unread dot is only decided for notices whose sender number differs from lastTime.
        // For the others the dot keeps the GONE state that getView set before this call.
        if (dd != BusinessLoginActivity.lastTime) {
            File file = null;
            {

                String fileName = inc.getPhotoPath();

                // The download location is built from the SD path, the account, the notice's
                // update time as a folder, and the photo path prefixed with lastTime and an
                // underscore. getView, the delete action and both thumbnail loaders rebuild the
                // same path.
                String photoPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                        + Constants.account + "/notice/download/" + (inc.getUpdateTime()) + "/"
                        + BusinessLoginActivity.lastTime + "_" + fileName;

                file = new File(photoPath);
            }
            // A zero-length file counts as not downloaded, so a partly created download still
            // shows the unread dot.
            if (file.exists() && file.length() > 0) {

                iv_audio_unread_icon.setVisibility(View.GONE);
            } else {

                iv_audio_unread_icon.setVisibility(View.VISIBLE);
            }
        }

        try {
            // The icon is reset before the playing check below, so a recycled view never keeps
            // another row's animation frame.
            if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                imageView.setImageResource(R.mipmap.audio_send1);
            } else {
                imageView.setImageResource(R.mipmap.audio_rev1);
            }
            Logger.log("zhangsan", "playaudio adapter 1 ");
            // When cachedText names the file being played and its file name matches this row's
            // download name, this row's icon becomes the service's target view. That keeps the
            // playing indicator on the right row after scrolling recycles views.
            if (inc.getReportCount() == 1) {
                if (!InternalNoticeSendActivity.cachedText.equals("")) {
                    File playingfile = new File(InternalNoticeSendActivity.cachedText);
                    String fileName = BusinessLoginActivity.lastTime + "_" + inc.getPhotoPath();
                    Logger.log("zhangsan", "playaudio adapter 1 fileName=" + fileName + "playingfile.getName()=" + playingfile.getName());

                    if (playingfile.getName().equals(fileName)) {
                        AudioPlayerService.currentImageView = imageView;
                    }
                }
            }
        } catch (Exception e) {
        }

        // lastSource holds the key of the playing item in the form latitude, underscore, title. A
        // visible icon whose key matches gets its animation restarted, because the reset above
        // replaced the drawable.
        if (imageView.getVisibility() == View.VISIBLE
                && (inc.getLatitude() + "_" + inc.getTitle()).equals(InternalNoticeSendActivity.lastSource + "")) {

            AudioPlayerService.currentImageView = imageView;
            startAudioAnimation(imageView, inc);
        }

    }

    /**
     * The first block sets the shape, and the switch then overrides the fill colour. Types 1
     * (audio) and 2 or 3 (video or picture) get their own colours, and types 2 and 3 also get a
     * 2-pixel stroke.
     */
    public void handleBubbleLayoutLayParams(IncidentInfo inc, BubbleLayout bubbleLay) {

        // Local rows point the arrow right and other rows point it left. Both use 30-pixel arrow
        // and corner sizes and arrow position 0.
        if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
            bubbleLay.setBubbleColor(context.getResources().getColor(R.color.chat_message_item_send_color));
            bubbleLay.setArrowDirection(ArrowDirection.RIGHT);
            bubbleLay.setArrowHeight(30);
            bubbleLay.setArrowWidth(30);
            bubbleLay.setCornersRadius(30);// 设置圆角弧度
            bubbleLay.setArrowPosition(0);

        } else {
            bubbleLay.setBubbleColor(context.getResources().getColor(R.color.chat_message_item_rev_color));
            bubbleLay.setArrowDirection(ArrowDirection.LEFT);
            bubbleLay.setCornersRadius(30);// 设置圆角弧度
            bubbleLay.setArrowPosition(0);
            bubbleLay.setArrowHeight(30);
            bubbleLay.setArrowWidth(30);

        }

        // Because getItemViewType separates the four kinds, a recycled bubble never carries the
        // stroke of another kind into a text or audio row.
        switch (inc.getReportCount()) {
            case 1:
                if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                    bubbleLay.setBubbleColor(context.getResources().getColor(R.color.send_audio_message_color));

                } else {
                    bubbleLay.setBubbleColor(context.getResources().getColor(R.color.rev_audio_message_color));

                }
                break;
            case 2:
                if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                    bubbleLay.setBubbleColor(context.getResources().getColor(R.color.send_normal_message_color));
                    bubbleLay.setStrokeColor(context.getResources().getColor(R.color.bubble_stroke_color));
                    bubbleLay.setStrokeWidth(2);
                } else {
                    bubbleLay.setBubbleColor(context.getResources().getColor(R.color.rev_normal_message_color));
                    bubbleLay.setStrokeColor(context.getResources().getColor(R.color.bubble_stroke_color));
                    bubbleLay.setStrokeWidth(2);
                }
                break;
            case 3:
                if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                    bubbleLay.setBubbleColor(context.getResources().getColor(R.color.send_normal_message_color));
                    bubbleLay.setStrokeColor(context.getResources().getColor(R.color.bubble_stroke_color));
                    bubbleLay.setStrokeWidth(2);
                } else {
                    bubbleLay.setBubbleColor(context.getResources().getColor(R.color.rev_normal_message_color));
                    bubbleLay.setStrokeColor(context.getResources().getColor(R.color.bubble_stroke_color));
                    bubbleLay.setStrokeWidth(2);
                }
                break;
            default:
                if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                    bubbleLay.setBubbleColor(context.getResources().getColor(R.color.send_normal_message_color));
                } else {
                    bubbleLay.setBubbleColor(context.getResources().getColor(R.color.rev_normal_message_color));
                }
                break;
        }
    }


    /**
     * The first view gets a click handler and the second gets a long-press handler that opens the
     * message menu. When the first view is null, only the long press is set, which is how getView
     * binds audio and text bubbles in one of its calls.
     */
    public void setOnItemClickListener(final IncidentInfo notice, View myzhezhaoView, View bubbleLay, final int position) {

        if (myzhezhaoView != null) {
            myzhezhaoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only audio, video and picture notices (report count 1 to 3) react to taps.
                    // Text bubbles do nothing on a plain click.
                    if (notice.getReportCount() == 1 || notice.getReportCount() == 2 || notice.getReportCount() == 3) {

                        // Message 23 goes to the send handler only while the soft keyboard is not
                        // shown. It is posted before the debounce check, so even repeated fast
                        // taps send it.
                        if (InternalNoticeSendActivity.sendHandler != null && InternalNoticeSendActivity.softInputShown == false) {
                            InternalNoticeSendActivity.sendHandler.sendEmptyMessage(23);
                        }
                        long viewDutyTime = System.currentTimeMillis();
                        // Taps within 500 ms of the last accepted one are dropped. For example,
                        // taps at 1000 ms and 1300 ms process only the first.
                        if (viewDutyTime - lastItemClickTime < 500) {
                            return;
                        }
                        lastItemClickTime = System.currentTimeMillis();

                        // Clearing cachedText makes showAudioIcon stop treating any row as the
                        // playing file on the next rebind.
                        InternalNoticeSendActivity.cachedText = "";

                        // Tapping an audio bubble stops any playback first. It clears lastSource,
                        // resets the current icon to its idle image, stops the shared animation,
                        // then stops AudioPlayerService.
                        if (notice.getReportCount() == 1) {
                            InternalNoticeSendActivity.lastSource = "";
                            if (AudioPlayerService.currentImageView != null) {
                                if (notice.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                                    AudioPlayerService.currentImageView
                                            .setImageResource(R.mipmap.audio_send1);
                                } else {
                                    AudioPlayerService.currentImageView
                                            .setImageResource(R.mipmap.audio_rev1);
                                }
                            }
                            if (AudioPlayerService.currentAnimation != null) {
                                AudioPlayerService.currentAnimation.stop();
                                AudioPlayerService.currentAnimation = null;
                            }
                            Intent intent = new Intent();
                            intent.setClass(context, AudioPlayerService.class);
                            context.stopService(intent);
                        }
                        Logger.log("zhangsan", "OnClickListener");
                        // The tapped row's position goes to atHintHandler as arg2 of message 9,
                        // and that handler acts on the item.
                        if (InternalNoticeSendActivity.atHintHandler != null) {
                            Message msg = new Message();
                            msg.what = 9;
                            msg.arg2 = position;
                            InternalNoticeSendActivity.atHintHandler.sendMessage(msg);
                        }
                        // Rebinding every row lets showAudioIcon clear the animation of the row
                        // that was playing.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        // Returning true consumes the long press, so the bubble's click handler does not also
        // fire.
        bubbleLay.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                Logger.log("zhangsan", "setOnLongClickListener");

                // The notice is read from the list at the moment of the press using the captured
                // position, not the instance bound when the view was made.
                showMessageMenu(v, notices.get(position));

                return true;
            }
        });
    }

    /**
     * Builds a popup with four rows that all start hidden. Copy is shown when the notice has
     * non-blank remark text, delete is always shown, and reply and receivers stay hidden. The
     * popup is placed near the pressed view.
     */
    public void showMessageMenu(View parentView, final IncidentInfo notice) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_organization_message_item, null);

        // Measuring with unspecified specs gives the content a measured width before it is shown,
        // which the horizontal offset at the end of this method needs.
        contentView.measure(0, 0);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout copy_tv = (LinearLayout) contentView.findViewById(R.id.lay_copy);

        LinearLayout delete_tv = (LinearLayout) contentView.findViewById(R.id.lay_delete);
        LinearLayout lay_replay = (LinearLayout) contentView.findViewById(R.id.lay_replay);
        LinearLayout lay_revs = (LinearLayout) contentView.findViewById(R.id.lay_revs);
        copy_tv.setVisibility(View.GONE);
        delete_tv.setVisibility(View.GONE);
        lay_replay.setVisibility(View.GONE);
        lay_revs.setVisibility(View.GONE);

        {
            // In receive mode, a notice without target ids gets them decoded from its thumbnail
            // bytes and stored on the notice, so later calls find the list already filled.
            if (isRevMode && (notice.getTargetIds() == null
                    || notice.getTargetIds().size() == 0)) {
                byte[] byteTargetIds = notice.getThumbnail();
                List<Long> lTargetIds = new ArrayList<>();
                if (byteTargetIds != null) {
                    // Each id takes 8 bytes and any trailing remainder is ignored. For example, 20
                    // bytes give len 2 (bytes 0 to 7 and 8 to 15), and the last 4 bytes are
                    // skipped.
                    int len = byteTargetIds.length / 8;
                    if (len > 0) {
                        for (int j = 0; j < len; j++) {
                            byte[] target = new byte[8];
                            System.arraycopy(byteTargetIds, j * 8, target, 0, 8);
                            if (byteTargetIds != null) {
                                lTargetIds.add(ByteUtil.byteToLong(target));
                            }
                        }
                    }
                }
                notice.setTargetIds(lTargetIds);
            }

            // A numeric description is compared with lastTime directly. A non-numeric one is
            // looked up by name in allMembers, and the first match decides isMe from that member's
            // bio.
            boolean isMe = false;
            long sendNum = 0;
            try {
                sendNum = Long.parseLong(notice.getDescription());
                if (sendNum == BusinessLoginActivity.lastTime) {
                    isMe = true;
                } else {
                    isMe = false;
                }
            } catch (Exception e) {
                if (InternalNoticeSendActivity.allMembers != null && InternalNoticeSendActivity.allMembers.size() > 0) {
                    for (int i = 0; i < InternalNoticeSendActivity.allMembers.size(); i++) {
                        if (InternalNoticeSendActivity.allMembers.get(i).getName()
                                .equals(notice.getDescription())) {
                            Logger.log("zhangsan", "aaaaaaa");
                            if (InternalNoticeSendActivity.allMembers.get(i).getBio()
                                    .equals(BusinessLoginActivity.lastTime + "")) {
                                isMe = true;
                                break;
                            } else {
                                isMe = false;
                                break;
                            }
                        }
                    }

                }
            }

            Logger.log("zhangsan", "sendNum=" + sendNum + "LoginActivity.shorNum=" + BusinessLoginActivity.lastTime);

            // Every branch below sets copyorno only when the remark is non-blank after trimming,
            // so copy appears exactly for notices that have remark text.
            boolean copyorno=false;
            if (InternalNoticeSendActivity.groupType == 1) {
                MediaMessage mm = BackgroundViewModel.specialGroups.get(
                        notice.getUpdateTime() + "");

                if (!BusinessMainActivity.isEmergency) {
                    if (notice.getRemark() != null && !notice.getRemark().trim().equals("")) {
                        copyorno=true;
                    }
                    if (!isMe) {
                        String groupRemark = "";
                        if (isRevMode && mm != null) {
                            groupRemark = mm.getRemark();
                        } else {
                            groupRemark = "";
                        }
                        if (!groupRemark.equals("")) {
                        }
                    }
                } else {
                    if (!isMe) {
                        if (notice.getRemark() != null && !notice.getRemark().trim().equals("")) {
                            copyorno=true;
                        }
                    } else {
                        if (notice.getRemark() != null && !notice.getRemark().trim().equals("")) {
                            copyorno=true;
                        }
                    }
                }
            }else{
                if (notice.getRemark() != null && !notice.getRemark().trim().equals("")) {
                    copyorno = true;
                }
            }

            if(copyorno) {
                copy_tv.setVisibility(View.VISIBLE);
                copy_tv.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        // The menu is dismissed before copying, so a failure while copying still
                        // closes it.
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                        }
                        try {
                            // The legacy android.text.ClipboardManager cast is tried first. If it
                            // throws, the android.content version is used instead. Both copy the
                            // trimmed remark.
                            ClipboardManager clipboard = (ClipboardManager) context
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(notice.getRemark().trim());
                        } catch (Exception e) {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(notice.getRemark().trim());
                        }

                    }
                });

            }

            delete_tv.setVisibility(View.VISIBLE);

            delete_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {
                    }
                    NoticeDao noticeDao = new NoticeDao();
                    // The newest notice id for this group is read before deleteNotice runs. Once
                    // the row is removed, this notice can no longer be found as the maximum.
                    long maxNoteId = noticeDao.getMaxNoticeId(notice.getUpdateTime() + "", isRevMode);
                    // Only deleting the group's newest message updates its read state, using mode
                    // 2 in receive mode and 1 otherwise, with the notice's own id.
                    if (maxNoteId == (long) notice.getLatitude()) {
                        if (isRevMode) {
                            NoticeSender.setMessageReadState(notice.getUpdateTime(),
                                    2, (long) notice.getLatitude());
                        } else {
                            NoticeSender.setMessageReadState(notice.getUpdateTime(),
                                    1, (long) notice.getLatitude());
                        }
                    }
                    // Local deletion comes first, then NoticeSender.deleteNoticeMessages gets a
                    // one-element id list with the same mode number and true.
                    noticeDao.deleteNotice(notice, isRevMode);
                    List<Long> ll = new ArrayList<>();
                    ll.add((long) notice.getLatitude());
                    if (isRevMode){
                        NoticeSender.deleteNoticeMessages(
                                notice.getUpdateTime(),ll,2,true );
                    }else{
                        NoticeSender.deleteNoticeMessages(
                                notice.getUpdateTime(),ll,1,true );
                    }

                    // Receive-mode notices also keep a blob stored under the key notice_revs_
                    // followed by the id, which is removed here.
                    if (isRevMode) {
                        BlobDataDao blobDataDao = new BlobDataDao();
                        String key="notice_revs_"+notice.getLatitude();
                        blobDataDao.deleteById(key);
                    }

                    // The notice is removed from the shared list before the file cleanup, so the
                    // row disappears even if the file step fails.
                    notices.remove(notice);
                    notifyDataSetChanged();

                    // For a notice not marked uploaded, the downloaded media file at the standard
                    // download path is deleted if present.
                    if (!notice.isUploaded()) {
                        String fileName = notice.getPhotoPath();
                        String photoPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                                + Constants.account + "/notice/download/" + (notice.getUpdateTime()) + "/"
                                + BusinessLoginActivity.lastTime + "_" + fileName;

                        File file = new File(photoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                }

            });

        }

        // Outside touches and focus are enabled so the popup can be dismissed by tapping elsewhere
        // or pressing back.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//不设置该属性无法对Menu外的区域点击进行响应。

        // 点击弹窗外部时关闭弹窗
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches close the menu and are consumed. Touches inside return false, so
                // the menu rows still get their clicks.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }
        });

        Logger.log("zhangsan", "parentView.getHeight()=" + parentView.getHeight());
        // The x offset is half of displayWidth minus half the menu's measured width, and y moves up
        // by half the anchor's height. For example, displayWidth 1080 and a 300 px menu give x = 540
        // - 150 = 390.
        int margin = InternalNoticeSendActivity.displayWidth / 2;

        // The negative y offset moves the menu up from the anchor's bottom edge, so it overlaps
        // the pressed bubble.
        popupWindow.showAsDropDown(parentView,
                (margin) - popupWindow.getContentView().getMeasuredWidth() / 2,
                -parentView.getHeight() / 2);

    }

    /**
     * The count comes straight from the backing list. A null list would throw here, unlike getItem
     * and getItemId.
     */
    @Override
    public int getCount() {
        Logger.log("zhangsan", "getCount=" + notices.size());
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the live IncidentInfo, or null when no list is set.
        if (notices != null) {
            return notices.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay tied to a notice once rows are removed.
        if (notices != null) {
            return position;
        } else {
            return 0;
        }
    }

    /**
     * Four kinds (audio, video, picture, text) times two sides (local, other) make eight types.
     * This must match the range returned by getItemViewType, 0 to 7.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public int getItemViewType(int position) {

        // The type is 2 × kind + side. Kinds are audio 0, video 1, picture 2 and text 3, and side
        // is 0 for local, 1 otherwise. For example, a local video (report count 2) gives 2 and a
        // received picture gives 5.
        IncidentInfo inc = notices.get(position);
        if (notices.get(position).getReportCount() == 1) {
            if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                return 0;
            } else {
                return 1;
            }
        } else if (notices.get(position).getReportCount() == 2) {
            if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                return 2;
            } else {
                return 3;
            }
        } else if (notices.get(position).getReportCount() == 3) {
            if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                return 4;
            } else {
                return 5;
            }
        } else {
            if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                return 6;
            } else {
                return 7;
            }
        }

    }

    /**
     * Every branch looks up widgets in the recycled view through ViewCacheUtils and resets them to
     * a neutral state. It then applies bubble styling, sender and time text, send progress and
     * click handlers, and finally loads that kind's media preview.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final IncidentInfo inc = notices.get(position);
        if (notices.get(position).getReportCount() == 1) {

            // A layout is inflated only for a new view. The side chosen here matches the type
            // recycled for this position, so a reused convertView already has the right layout.
            if (convertView == null) {
                if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                    convertView = inflater.inflate(R.layout.chat_message_send_audio_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.chat_message_rev_audio_item, null);
                }
            }

            ImageView iv_chat_icon = null;
            ImageView iv_panic_state = null;
            // Avatar and panic widgets exist only in receive layouts, so they are looked up and
            // the panic marker hidden only for other senders.
            if (!inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                iv_chat_icon = ViewCacheUtils.findViewCached(convertView, R.id.iv_chat_icon);
                iv_panic_state = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_panic_state);
                if (iv_panic_state != null) {
                    iv_panic_state.setVisibility(View.GONE);
                }
            }

            TextView tv_sender = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_sender);
            TextView tv_rev = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_rev);
            TextView tv_time = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_time);
            ImageView iv_delete = ViewCacheUtils.findViewCached(convertView, R.id.cb_delete);
            TextView tv_failed_tag = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_failed_tag);
            ImageView btn_resend = ViewCacheUtils.findViewCached(convertView, R.id.btn_resend);
            ProgressBar pb_sending = ViewCacheUtils.findViewCached(convertView, R.id.processbar_sending_icon);
            BubbleLayout bubbleLay = (BubbleLayout) ViewCacheUtils.findViewCached(convertView, R.id.bubbleLay);
            TextView tv_audio_rev_time = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_audio_length);
            ImageView iv_audio_icon = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_audio_icon);
            ImageView iv_audio_unread_icon = ViewCacheUtils.findViewCached(convertView, R.id.iv_audio_unread_icon);

            // These resets are needed because convertView may still hold another notice's
            // checkbox, failure tag, resend button, spinner and text.
            iv_delete.setVisibility(View.GONE);
            iv_delete.setImageResource(R.mipmap.iv_no_checked);

            tv_failed_tag.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);
            iv_audio_unread_icon.setVisibility(View.GONE);

            pb_sending.setVisibility(View.GONE);
            tv_time.setText("");
            tv_rev.setText("");

            tv_rev.setVisibility(View.GONE);
            tv_sender.setText("");



            // Styling is applied before binding text so that bindSenderInfo's text colours sit on
            // the final bubble colour.
            handleBubbleLayoutLayParams(inc, bubbleLay);

            bindSenderInfo(tv_sender, isRevMode, inc, tv_time, tv_rev);
            bindSendProgress(null, null, inc, pb_sending, null, btn_resend);

            // This first call sets only the long-press menu. The second call with bubbleLay as the
            // click target adds the tap behaviour.
            setOnItemClickListener(inc, null, bubbleLay, position);
            showAudioIcon(inc, iv_audio_icon, iv_audio_unread_icon);

            setOnItemClickListener(inc, bubbleLay, bubbleLay, position);
            int len = 0;
            try {


                // The media file is looked for at the download path by default. Notices from the
                // local sender whose photo path is itself an existing file use that path instead.
                String fileName = inc.getTitle();
                fileName = inc.getPhotoPath();
                String photoPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                        + Constants.account + "/notice/download/" + (inc.getUpdateTime()) + "/"
                        + BusinessLoginActivity.lastTime + "_" + fileName;

                long dd = 0;
                try {
                    dd = Long.parseLong(inc.getDescription());

                } catch (Exception e) {
                }
                if (dd == BusinessLoginActivity.lastTime && new File(inc.getPhotoPath().trim()).exists()) {
                    photoPath = inc.getPhotoPath().trim();
                }
                File file = new File(photoPath);


                // Encrypted audio is decrypted to a single fixed preview file so MediaPlayer can
                // read it. The finally block releases the player and deletes that file whether or
                // not prepare succeeds.
                boolean isEncrypted = FileCrypto.isEncryptedFile(file);
                File decryptedFile = null;
                MediaPlayer mediaPlayer = new MediaPlayer();

                try {
                    if (isEncrypted) {
                        decryptedFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/.temp_audio_preview");
                        FileCrypto.decryptFile(file, decryptedFile);

                        mediaPlayer.setDataSource(decryptedFile.getAbsolutePath());
                        mediaPlayer.prepare();
                    } else {
                        mediaPlayer.setDataSource(photoPath);
                        mediaPlayer.prepare();
                    }

                    // Duration in milliseconds is rounded to whole seconds. For example, 2600 ms
                    // becomes 2.6 and rounds to 3, showing 3's, while 400 ms rounds to 0 and
                    // leaves the label empty.
                    len = Math.round(1f * mediaPlayer.getDuration() / 1000);
                } finally {
                    mediaPlayer.release();
                    if (decryptedFile != null && decryptedFile.exists()) {
                        decryptedFile.delete();
                    }
                }

            } catch (Exception e) {
                // Any failure, including a missing file or an unreadable source, results in a
                // blank duration rather than an error.
                len = 0;
            }
            if (len == 0) {
                tv_audio_rev_time.setText("");
            } else {
                tv_audio_rev_time.setText(len + "'s");
            }
            if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                tv_audio_rev_time.setTextColor(context.getResources().getColor(R.color.send_audio_message_text_color));
            } else {
                tv_audio_rev_time.setTextColor(context.getResources().getColor(R.color.rev_audio_message_text_color));
            }

            return convertView;
        } else if (notices.get(position).getReportCount() == 2) {

            // Video rows inflate a send or receive video layout, with the same recycling rule as
            // the audio branch.
            if (convertView == null) {
                if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                    convertView = inflater.inflate(R.layout.chat_messsge_send_video_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.chat_message_rev_video_item, null);
                }
            }

            ImageView iv_chat_icon = null;
            ImageView iv_panic_state = null;
            BubbleLayout bubbleLay = null;
            if (!inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                iv_chat_icon = ViewCacheUtils.findViewCached(convertView, R.id.iv_chat_icon);
                iv_panic_state = ViewCacheUtils.findViewCached(convertView, R.id.iv_panic_state);
                if (iv_panic_state != null) {
                    iv_panic_state.setVisibility(View.GONE);
                }
            }

            FrameLayout process_fragment = ViewCacheUtils.findViewCached(convertView, R.id.process_fragment);
            RoundProgressBar round_progress_bar = ViewCacheUtils.findViewCached(convertView, R.id.round_progress_bar);
            ImageView iv_video_default = ViewCacheUtils.findViewCached(convertView, R.id.iv_video_default);
            TextView tv_sender = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_sender);
            TextView tv_time = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_time);
            ImageView iv_delete = ViewCacheUtils.findViewCached(convertView, R.id.cb_delete);
            TextView tv_failed_tag = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_failed_tag);
            ImageView btn_resend = ViewCacheUtils.findViewCached(convertView, R.id.btn_resend);
            CircleImageView iv_video = ViewCacheUtils.findViewCached(convertView, R.id.iv_video);
            ImageView iv_video_default2 = ViewCacheUtils.findViewCached(convertView, R.id.iv_video_default2);

            // The thumbnail's arrow side is set here and again in loadVideoThumbnail once a bitmap
            // is found.
            if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                iv_video.setRightArrow();
            } else {
                iv_video.setLeftArrow();
            }

            ProgressBar pb_sending = (ProgressBar) ViewCacheUtils.findViewCached(convertView, R.id.processbar_sending_icon);
            bubbleLay = (BubbleLayout) ViewCacheUtils.findViewCached(convertView, R.id.bubbleLay);
            TextView tv_rev = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_rev);
            tv_rev.setVisibility(View.GONE);

            iv_delete.setVisibility(View.GONE);
            iv_delete.setImageResource(R.mipmap.iv_no_checked);

            tv_failed_tag.setVisibility(View.GONE);

            iv_video_default2.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);

            pb_sending.setVisibility(View.GONE);
            tv_time.setText("");
            tv_sender.setText("");

            handleBubbleLayoutLayParams(inc, bubbleLay);
            handleBubbleLayoutLayParams(inc, bubbleLay);
            bindSenderInfo(tv_sender, isRevMode, inc, tv_time, tv_rev);
            // Video rows pass the round progress widgets and no spinner, so bindSendProgress shows
            // a percentage ring instead of the indeterminate bar.
            bindSendProgress(process_fragment, round_progress_bar, inc, null, null, btn_resend);

            bubbleLay.setClickable(true);
            bubbleLay.setLongClickable(true);

            // The bubble, the thumbnail and the placeholder image all get the same tap and
            // long-press handling. Whichever of them loadVideoThumbnail leaves visible responds.
            setOnItemClickListener(inc, bubbleLay, bubbleLay, position);
            setOnItemClickListener(inc, iv_video, iv_video, position);
            setOnItemClickListener(inc, iv_video_default, iv_video_default, position);

            // This runs last because it decides which of the bubble, thumbnail and placeholder
            // stay visible, overriding the visibility set above.
            loadVideoThumbnail(inc, iv_video, iv_video_default, bubbleLay, iv_video_default2);

            return convertView;
        } else if (notices.get(position).getReportCount() == 3) {

            if (convertView == null) {
                if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                    convertView = inflater.inflate(R.layout.chat_message_send_pic_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.chat_message_rev_pic_item, null);
                }
            }

            ImageView iv_chat_icon = null;
            ImageView iv_panic_state = null;
            if (!inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                iv_chat_icon = ViewCacheUtils.findViewCached(convertView, R.id.iv_chat_icon);
                iv_panic_state = ViewCacheUtils.findViewCached(convertView, R.id.iv_panic_state);
                if (iv_panic_state != null) {
                    iv_panic_state.setVisibility(View.GONE);
                }
            }

            // Picture rows mirror the video branch. They use the same progress ring, and the
            // thumbnail comes from loadPictureThumbnail.
            FrameLayout process_fragment = ViewCacheUtils.findViewCached(convertView, R.id.process_fragment);
            RoundProgressBar round_progress_bar = ViewCacheUtils.findViewCached(convertView, R.id.round_progress_bar);

            ImageView iv_picture_default = ViewCacheUtils.findViewCached(convertView, R.id.iv_picture_default);
            TextView tv_sender = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_sender);
            TextView tv_time = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_time);
            ImageView iv_delete = ViewCacheUtils.findViewCached(convertView, R.id.cb_delete);
            TextView tv_failed_tag = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_failed_tag);
            ImageView btn_resend = ViewCacheUtils.findViewCached(convertView, R.id.btn_resend);
            CircleImageView iv_picture = ViewCacheUtils.findViewCached(convertView, R.id.iv_picture);
            // Here the arrow side is set before loading, and loadPictureThumbnail sets it again
            // when a bitmap is present.
            if (!inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                iv_picture.setRightArrow();
            } else {
                iv_picture.setLeftArrow();
            }
            ProgressBar pb_sending = (ProgressBar) ViewCacheUtils.findViewCached(convertView, R.id.processbar_sending_icon);
            BubbleLayout bubbleLay = (BubbleLayout) ViewCacheUtils.findViewCached(convertView, R.id.bubbleLay);
            TextView tv_rev = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_rev);
            tv_rev.setVisibility(View.GONE);

            iv_delete.setVisibility(View.GONE);
            iv_delete.setImageResource(R.mipmap.iv_no_checked);

            tv_failed_tag.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);

            pb_sending.setVisibility(View.GONE);
            tv_time.setText("");
            tv_sender.setText("");

            handleBubbleLayoutLayParams(inc, bubbleLay);


            bindSenderInfo(tv_sender, isRevMode, inc, tv_time, tv_rev);
            bindSendProgress(process_fragment, round_progress_bar, inc, null, null, btn_resend);

            bubbleLay.setClickable(true);
            bubbleLay.setLongClickable(true);

            setOnItemClickListener(inc, bubbleLay, bubbleLay, position);
            setOnItemClickListener(inc, iv_picture, iv_picture, position);
            setOnItemClickListener(inc, iv_picture_default, iv_picture_default, position);

            // Decides whether the picture thumbnail or the gray placeholder inside the bubble is
            // shown.
            loadPictureThumbnail(inc, iv_picture, iv_picture_default, bubbleLay);

            return convertView;
        } else {

            // Text and any unknown report count fall through to here and use the text layouts.
            if (convertView == null) {
                if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                    convertView = inflater.inflate(R.layout.chat_message_send_text_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.chat_message_rev_text_item, null);

                }
            }

            TextView tv_sender = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_sender);
            TextView tv_time = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_time);
            TextView msgTextView = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_msg_text_content);
            // A custom movement method is set so spans in the message text, such as MyURLSpan, can
            // receive clicks.
            msgTextView.setMovementMethod(CustomLinkMovementMethod.getInstance());

            ImageView iv_delete = ViewCacheUtils.findViewCached(convertView, R.id.cb_delete);
            TextView tv_failed_tag = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_failed_tag);
            ImageView btn_resend = ViewCacheUtils.findViewCached(convertView, R.id.btn_resend);
            ProgressBar pb_sending = ViewCacheUtils.findViewCached(convertView, R.id.processbar_sending_icon);
            BubbleLayout bubbleLay = (BubbleLayout) ViewCacheUtils.findViewCached(convertView, R.id.bubbleLay);

            if (!inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                ImageView iv_chat_icon = ViewCacheUtils.findViewCached(convertView, R.id.iv_chat_icon);
                ImageView iv_panic_state = ViewCacheUtils.findViewCached(convertView, R.id.iv_panic_state);
                if (iv_panic_state != null) {
                    iv_panic_state.setVisibility(View.GONE);
                }
            }

            iv_delete.setVisibility(View.GONE);
            iv_delete.setImageResource(R.mipmap.iv_no_checked);

            tv_failed_tag.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);

            pb_sending.setVisibility(View.GONE);
            tv_time.setText("");
            msgTextView.setText("");
            tv_sender.setText("");

            handleBubbleLayoutLayParams(inc, bubbleLay);

            // The message view is passed in the tv_rev slot, so the notice's remark, and any
            // mention prefix, is written into the text bubble itself.
            bindSenderInfo(tv_sender, isRevMode, inc, tv_time, msgTextView);
            bindSendProgress(null, null, inc, pb_sending, null, btn_resend);

            // Text bubbles get only the long-press menu on the bubble, with no tap action.
            setOnItemClickListener(inc, null, bubbleLay, position);


            // A second long-press route on the text view opens the same menu. It returns false, so
            // the long press is not reported as consumed.
            msgTextView.setLongClickable(true);
            msgTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(v, notices.get(position));
                    return false;
                }
            });
            return convertView;
        }
    }

    /**
     * Writes the trimmed remark and shows the view only when that remark is non-blank. A null
     * remark sets null text and hides the view.
     */
    public void bindTextContent(IncidentInfo inc, TextView msgTextView) {
        String text = inc.getRemark();
        if (text != null) {
            text = text.trim();
        }
        msgTextView.setText(text);

        if (inc.getRemark() != null && !inc.getRemark().trim().equals("")) {
            msgTextView.setVisibility(View.VISIBLE);
        }else {
            msgTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows transfer state in three steps. A live download thread takes priority, otherwise a
     * stored percentage in extraInfo keyed by the notice id is used. Then the notice's level
     * decides between the resend button and the sending spinner. Any widget argument except
     * btn_resend may be null.
     */
    public void bindSendProgress(FrameLayout process_fragment, RoundProgressBar round_progress_bar, final IncidentInfo inc,
                                 ProgressBar pb_sending, TextView tv_failed_tag, ImageView btn_resend) {

        if (process_fragment != null) {
            process_fragment.setVisibility(View.GONE);
        }

        // Running downloads are found by the notice's title in the static task map.
        DownloadThread thread = DownloadThread.downloadTasks.get(inc.getTitle());
        if (thread != null) {
            try {
                long percent = thread.status;
                // The thread's status is clamped to 100 before use. For example, a status of 130
                // shows 100.
                if (percent > 100) {
                    percent = 100;
                }
                // Level 1 notices never show progress here, because the resend button takes that
                // place below.
                if (inc.getLevel() != 1) {
                    if (round_progress_bar != null && process_fragment != null) {
                        process_fragment.setVisibility(View.VISIBLE);
                        round_progress_bar.setProgress((int) percent);
                    }

                    if (pb_sending != null) {
                        pb_sending.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {

            }
        } else {

            // Without a live thread, extraInfo holds progress strings keyed by the notice id
            // turned into a string. A null or empty entry hides both progress widgets.
            String mmids = inc.getLatitude() + "";
            Logger.log("zhangsan", "adapter mmid=" + mmids);
            String status = InternalNoticeSendActivity.extraInfo.get(mmids);
            if (status == null || status.equals("")) {

                if (process_fragment != null) {
                    process_fragment.setVisibility(View.GONE);
                }

                if (pb_sending != null) {
                    pb_sending.setVisibility(View.GONE);
                }
            } else if (inc.getLevel() != 1) {
                // A stored status that is not an integer throws inside the try, and the widgets
                // keep their earlier state.
                try {
                    if (round_progress_bar != null && process_fragment != null) {
                        round_progress_bar.setProgress(Integer.parseInt(status));
                        process_fragment.setVisibility(View.VISIBLE);
                    }

                    if (pb_sending != null) {
                        pb_sending.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            } else {

                if (process_fragment != null) {
                    process_fragment.setVisibility(View.GONE);
                }

                if (pb_sending != null) {
                    pb_sending.setVisibility(View.GONE);
                }
            }
        }


        try {
            // Applies only to notices from this account that are still at level 2. If memberMap
            // has no entry with the same id the loop reaches its end and sets level 1; an empty
            // map does so at once.
            if (inc.getDescription() != null && inc.getDescription().equals(BusinessLoginActivity.lastTime + "")
                    && inc.getLevel() == 2) {
                Iterator<String> ite = InternalNoticeSendActivity.memberMap.keySet().iterator();
                // a sending notice that is no longer in the pending map is marked as failed
                while (true) {
                    if (!ite.hasNext()) {
                        // The level is changed on the notice itself, so the resend button stays on
                        // every later rebind without checking the map again.
                        inc.setLevel(1);
                        break;
                    }
                    String key = ite.next();
                    IncidentInfo pending = InternalNoticeSendActivity.memberMap.get(key);
                    if (pending != null && pending.getLatitude() == inc.getLatitude()) {
                        break;
                    }
                }

            }
        } catch (Exception e) {
        }

        // Level 1 shows the resend button and hides the spinner, level 2 shows the spinner, and
        // other levels hide the resend button.
        if (inc.getLevel() == 1) {
            btn_resend.setVisibility(View.VISIBLE);

            if (pb_sending != null) {
                pb_sending.setVisibility(View.GONE);
            }
        } else if (inc.getLevel() == 2) {

            if (pb_sending != null) {
                pb_sending.setVisibility(View.VISIBLE);
            }
            btn_resend.setVisibility(View.GONE);
        } else {
            btn_resend.setVisibility(View.GONE);
        }

        // The handler is set on every bind, whether or not the button is visible, so a recycled
        // row always resends its current notice.
        btn_resend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The absolute difference drops taps within 1000 ms even if the system clock moved
                // backwards.
                if (Math.abs(System.currentTimeMillis() - lastPlayClickTime) < 1000) {
                    return;
                }
                lastPlayClickTime = System.currentTimeMillis();

                if (InternalNoticeSendActivity.sendHandler != null && InternalNoticeSendActivity.softInputShown == false) {
                    InternalNoticeSendActivity.sendHandler.sendEmptyMessage(23);
                }

                // Resend is refused with the same toast in emergency mode and while offline,
                // before any message is built.
                if (BusinessMainActivity.isEmergency) {
                    Toast.makeText(MyApplication.getInstance(), R.string.ORGNOTICE_net_error_info, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (Constants.isOffline) {
                    Toast.makeText(MyApplication.getInstance(), R.string.ORGNOTICE_net_error_info, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Message 3 carries everything needed to resend: path, id, report count as the
                // send type, the resend flag, remark, title as url, and the notice itself.
                Message msg = new Message();
                msg.what = 3;
                Bundle b = new Bundle();
                b.putString("path", inc.getPhotoPath());
                b.putDouble("mmId", inc.getLatitude());// mmId
                b.putByte("sendType", (byte) inc.getReportCount());
                b.putBoolean("isReSend", true);
                b.putString("info", inc.getRemark());
                b.putString("url", inc.getTitle());
                b.putSerializable("InternalNotice", inc);
                msg.setData(b);

                // Posted with a 500 ms delay, so message 23 sent just above reaches the handler
                // first.
                if (InternalNoticeSendActivity.sendHandler != null) {
                    InternalNoticeSendActivity.sendHandler.sendMessageDelayed(msg, 500);
                }

            }
        });

    }

    /**
     * Sets the remark text colour by side, fills tv_rev with the trimmed remark, and picks the
     * sender label. The label rules depend on isRevMode and groupType. In receive mode with a
     * special group it also adds a coloured @ prefix, then sets the time. tv_rev is only made
     * visible here, never hidden, except in the mention block.
     */
    public void bindSenderInfo(TextView tv_sender, boolean isRevMode, final IncidentInfo inc,
                               TextView tv_time, TextView tv_rev) {

        int send_text_color = 0, rev_text_color = 0;

        send_text_color = context.getResources().getColor(R.color.send_message_text_color);// 发送方字体颜色
        rev_text_color = context.getResources().getColor(R.color.rev_message_text_color);

        // Prefixing with an empty string turns a null description into the text null, so this
        // comparison cannot throw.
        if (("" + inc.getDescription()).trim().equals(BusinessLoginActivity.lastTime + "")) {
            tv_rev.setTextColor(send_text_color);
        } else {
            tv_rev.setTextColor(rev_text_color);
        }
        String text = inc.getRemark();
        if (text != null && !text.trim().equals("")) {
            text = text.trim();
            tv_rev.setVisibility(View.VISIBLE);
            tv_rev.setText(text);
        }
        if (isRevMode) {
            Logger.log("zhangsan", "InternalNoticeSendActivity.groupType=" + InternalNoticeSendActivity.groupType);

            // In group type 1, the local sender and sender 0 get fixed strings and anyone else
            // gets the notice's note. The note is replaced by memberAlias when that alias is set
            // and the member profile for this group and sender has gender 0.
            if (InternalNoticeSendActivity.groupType == 1) {
                {
                    if (("" + inc.getDescription()).trim().equals(BusinessLoginActivity.lastTime + "")) {
                        tv_sender.setText(context.getString(R.string.emergency_str262));
                    } else if (("" + inc.getDescription()).trim().equals("0")) {

                        tv_sender.setText(R.string.emergency_str149);
                    } else {
                        tv_sender.setText(inc.getNote() + "");

                        try {
                            String memberAlianName = InternalNoticeSendActivity.memberAlias;
                            Logger.log("zhangsan", "memberAlianName1=" + memberAlianName);
                            if (!memberAlianName.equals("")) {
                                Logger.log("zhangsan", "memberAlianName2=" + memberAlianName);
                                if (!inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                                    Logger.log("zhangsan", "memberAlianName3=" + memberAlianName);
                                    if (InternalNoticeSendActivity.allMembers != null && InternalNoticeSendActivity.allMembers.size() > 0) {
                                        Logger.log("zhangsan", "memberAlianName4=" + memberAlianName);
                                        // The profile is looked up by account, group (the update
                                        // time) and sender id on every bind of such a row.
                                        GroupMemberDao2 groupMemberDao = new GroupMemberDao2();
                                        ProfileInfo memberProfile = groupMemberDao.getMember(Constants.account, inc.getUpdateTime() + "", inc.getDescription() + "");
                                        if (memberProfile != null) {
                                            if (memberProfile.getGender() == 0) {
                                                Logger.log("zhangsan", "memberAlianName5=" + memberAlianName);
                                                tv_sender.setText(memberAlianName);
                                            }
                                        }

                                    }


                                }
                            }
                        } catch (Exception e) {

                        }


                    }

                }
            } else {
                // Outside group type 1, a non-blank ownerAlias labels every non-local sender,
                // including sender 0. Without it, sender 0 gets the fixed string and others get
                // the note.
                if (("" + inc.getDescription()).trim().equals(BusinessLoginActivity.lastTime + "")) {
                    tv_sender.setText(context.getString(R.string.emergency_str262));
                } else if (("" + inc.getDescription()).trim().equals("0")) {
                    String i = InternalNoticeSendActivity.ownerAlias;
                    if (i != null && !i.trim().equals("")) {
                        tv_sender.setText(InternalNoticeSendActivity.ownerAlias + "");
                    } else {
                        tv_sender.setText(context.getString(R.string.emergency_str149));
                    }

                } else {
                    String alian = InternalNoticeSendActivity.ownerAlias;
                    if (alian != null && !alian.trim().equals("")) {
                        tv_sender.setText(InternalNoticeSendActivity.ownerAlias + "");
                    } else {
                        tv_sender.setText(inc.getNote() + "");
                    }

                }
            }

            // Tapping a non-local sender's name posts message 26 with the sender id under the key
            // rev, only while Constants.mContext is an InternalNoticeSendActivity.
            tv_sender.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Constants.mContext != null && Constants.mContext instanceof
                            InternalNoticeSendActivity) {
                        String sender = inc.getDescription();

                        if (InternalNoticeSendActivity.atHintHandler != null && !sender.equals(BusinessLoginActivity.lastTime + "")) {
                            Message msg = new Message();
                            msg.what = 26;
                            msg.getData().putString("rev", inc.getDescription());
                            InternalNoticeSendActivity.atHintHandler.sendMessage(msg);
                            return;
                        }
                    }

                }
            });
            {
                // The mention prefix is built only when the group has a special-group entry with
                // an empty remark and groupType is 1.
                MediaMessage mm = BackgroundViewModel.specialGroups.get(inc.getUpdateTime() + "");
                if (mm != null && mm.getRemark().equals("") && InternalNoticeSendActivity.groupType == 1) {
                    String at = inc.getContent();
                    if (at != null && !at.equals("")) {
                        at = "@" + at;
                    } else {
                        // With no cached mention text, target ids are decoded from the thumbnail
                        // in 8-byte steps, as in showMessageMenu, and each id is turned into a
                        // member name.
                        if (inc.getThumbnail() != null && inc.getThumbnail().length > 0) {
                            try {
                                int len = inc.getThumbnail().length / 8;
                                List<Long> lTargetIds = new ArrayList<>();

                                for (int j = 0; j < len; j++) {
                                    byte[] target = new byte[8];
                                    System.arraycopy(inc.getThumbnail(), j * 8, target, 0, 8);
                                    if (inc.getThumbnail() != null) {
                                        lTargetIds.add(ByteUtil.byteToLong(target));
                                    }
                                }
                                inc.setTargetIds(lTargetIds);
                            } catch (Exception e) {

                            }
                            // Names are joined with commas, and an id without a profile is shown
                            // as the number. For example, ids 7 and 9, where only 7 has a profile
                            // named A, give A,9 and the prefix @A,9.
                            String names = "";
                            for (int i = 0; i < inc.getTargetIds().size(); i++) {
                                long targetId = inc.getTargetIds().get(i);
                                GroupMemberDao2 groupMemberDao2 = new GroupMemberDao2();
                                ProfileInfo profileInfo = groupMemberDao2.getMember(Constants.account,
                                        inc.getUpdateTime() + "", targetId + "");
                                if (profileInfo != null) {
                                    if (names.equals("")) {
                                        names = profileInfo.getName();
                                    } else {
                                        names = names + "," + profileInfo.getName();
                                    }
                                } else {
                                    if (names.equals("")) {
                                        names = targetId + "";
                                    } else {
                                        names = names + "," + targetId + "";
                                    }
                                }
                            }
                            // Caching the names in the notice's content means later binds take the
                            // first branch and skip the decoding and lookups.
                            inc.setContent(names);
                            at = "@" + names;
                        }
                    }
                    {

                        if ((text != null && !text.trim().equals("")) ||
                                (at != null && !at.equals(""))) {
                            tv_rev.setVisibility(View.VISIBLE);
                            if (at != null && !at.equals("")) {
                                tv_rev.setText(at + " " + (text != null ? text : ""));
                                // The span colours only the first at.length() characters, which is
                                // the mention, leaving the remark after the space uncoloured.
                                SpannableStringBuilder style = new SpannableStringBuilder(tv_rev.getText().toString());
                                style.setSpan(new ForegroundColorSpan(Color.argb(0xff, 0x2, 0x9a, 0xe4)), 0, at.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_rev.setText(style);
                            }

                        } else {
                            tv_rev.setVisibility(View.GONE);
                        }
                    }

                }

            }
        } else {
            // Outside receive mode, non-local senders are looked up in the contacts. The display
            // name is used only when the contact has a non-empty alias. Otherwise the raw sender
            // id is shown, or the fixed string for sender 0.
            if (("" + inc.getDescription()).trim().equals(BusinessLoginActivity.lastTime + "")) {
                tv_sender.setText(context.getString(R.string.emergency_str262));
            } else if (("" + inc.getDescription()).trim().equals("0")) {
                tv_sender.setText(context.getString(R.string.emergency_str149));
            } else {
                SchoolContact sc = null;
                try {
                    ContactDao contactDao = new ContactDao();
                    sc = contactDao.findContact(inc.getDescription() + "");

                } catch (Exception e) {
                }
                String alian = "";
                // A contact with a null alias would throw here, since no try block covers this
                // line.
                if (sc != null && !sc.getAlias().equals("")) {
                    alian = sc.getDisplayName();
                }
                if (sc == null) {
                    Logger.log("zhangsan", "");
                    if ((("" + inc.getDescription()).trim().equals("0"))) {
                        tv_sender.setText(context.getString(R.string.emergency_str149));
                    } else {
                        tv_sender.setText(inc.getDescription() + "");
                    }

                } else if (alian != null && !alian.equals("")) {
                    tv_sender.setText(alian);
                } else {
                    tv_sender.setText(inc.getDescription() + "");
                }
            }
        }
        // Local notices show their creation time, falling back to the timestamp when the creation
        // time is 0. Other notices always show the timestamp.
        if (inc.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
            if (inc.getCreateTime() == 0) {
                tv_time.setText(DateFormatUtils.secondFormat(context, inc.getTimestamp()));
            } else {
                tv_time.setText(DateFormatUtils.secondFormat(context, inc.getCreateTime()));
            }
        } else {
            tv_time.setText(DateFormatUtils.secondFormat(context, inc.getTimestamp()));
        }
    }

    /**
     * Finds the video file, builds a 60 dp square thumbnail (decrypting to a temporary file first
     * if needed) and switches the row between the thumbnail and a gray placeholder inside the
     * bubble.
     */
    public void loadVideoThumbnail(IncidentInfo notice, CircleImageView iv_video, ImageView iv_video_default, BubbleLayout bubbleLay, ImageView iv_video_default2) {
        File file = null;

        // Local notices first try the photo path as an absolute file and fall back to the download
        // path. Other notices only use the download path.
        if (notice.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
            file = new File(notice.getPhotoPath().trim());
            if (!file.exists()) {
                String fileName = notice.getPhotoPath();
                String photoPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                        + Constants.account + "/notice/download/" + (notice.getUpdateTime()) + "/"
                        + BusinessLoginActivity.lastTime + "_" + fileName;
                file = new File(photoPath);
            }
        } else {

            String fileName = notice.getPhotoPath();
            String photoPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/download/" + (notice.getUpdateTime()) + "/"
                    + BusinessLoginActivity.lastTime + "_" + fileName;

            file = new File(photoPath);
        }

        if (file.exists()) {
            GetFileImageView fileImageView = new GetFileImageView();
            Bitmap bitmap = null;

            boolean isEncrypted = FileCrypto.isEncryptedFile(file);

            // The temp folder is created if missing, and the decrypted copy is named after the
            // source file so different videos do not share a name. The copy is deleted right after
            // the thumbnail is made.
            if (isEncrypted) {
                try {
                    String tempPath = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/temp";
                    File tempFileDir = new File(tempPath);
                    if (!tempFileDir.exists()) {
                        tempFileDir.mkdirs();
                    }
                    tempPath = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/temp/" + ".temp_preview" + file.getName();
                    File decryptedFile = new File(tempPath);
                    FileCrypto.decryptFile(file, decryptedFile);

                    bitmap = fileImageView.getVideoThumbnail(decryptedFile.getAbsolutePath(),
                            dpToPx(context, 60), dpToPx(context, 60), 3);
                    decryptedFile.delete();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                bitmap = fileImageView.getVideoThumbnail(file.getAbsolutePath(),
                        dpToPx(context, 60), dpToPx(context, 60), 3);
            }
            // With a thumbnail, the bubble is hidden so the image shows on its own, with the
            // overlay view iv_video_default2 made visible.
            if (bitmap != null) {
                bubbleLay.setVisibility(View.GONE);
                iv_video.setImageBitmap(bitmap);
                iv_video.setVisibility(View.VISIBLE);
                if (iv_video_default2 != null) {
                    iv_video_default2.setVisibility(View.VISIBLE);
                }

                if (notice.getDescription().equals(BusinessLoginActivity.lastTime + "")) {

                    iv_video.setRightArrow();
                } else {
                    iv_video.setLeftArrow();
                }

                iv_video_default.setVisibility(View.GONE);
            } else {
                // No bitmap means the gray video placeholder is shown inside the visible bubble
                // and the thumbnail view is hidden.
                iv_video_default.setVisibility(View.VISIBLE);
                iv_video_default.setImageResource(R.mipmap.video_gray);
                iv_video.setVisibility(View.GONE);

                bubbleLay.setVisibility(View.VISIBLE);
            }
        } else {

            // A missing file always shows the gray placeholder in the bubble. Both sides set the
            // same widget state.
            bubbleLay.setVisibility(View.VISIBLE);

            if (notice.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                iv_video_default.setVisibility(View.VISIBLE);
                iv_video_default.setImageResource(R.mipmap.video_gray);
                iv_video.setVisibility(View.GONE);
            } else {
                iv_video_default.setVisibility(View.VISIBLE);
                iv_video_default.setImageResource(R.mipmap.video_gray);
                iv_video.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same flow as loadVideoThumbnail but for images, using getImageThumbnail at 60 dp square and
     * the picture_gray placeholder.
     */
    public void loadPictureThumbnail(IncidentInfo notice, CircleImageView iv_picture, ImageView iv_picture_default, BubbleLayout bubbleLay) {
        File file = null;

        // File lookup mirrors the video loader: the absolute photo path first for local notices,
        // then the download path.
        if (notice.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
            file = new File(notice.getPhotoPath().trim());
            if (!file.exists()) {
                String fileName = notice.getPhotoPath();
                String photoPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                        + Constants.account + "/notice/download/" + (notice.getUpdateTime()) + "/"
                        + BusinessLoginActivity.lastTime + "_" + fileName;
                file = new File(photoPath);
            }
        } else {
            String fileName = notice.getPhotoPath();
            String photoPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/download/" + (notice.getUpdateTime()) + "/"
                    + BusinessLoginActivity.lastTime + "_" + fileName;
            file = new File(photoPath);
        }

        if (file.exists()) {
            GetFileImageView fileImageView = new GetFileImageView();
            Bitmap bitmap = null;

            boolean isEncrypted = FileCrypto.isEncryptedFile(file);

            // The decrypted copy goes to the temp folder under a name based on the source file and
            // is deleted once the thumbnail is made. Any exception is printed and leaves bitmap
            // null.
            if (isEncrypted) {

                try {
                    String tempPath = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/temp/" + ".temp_small_preview" + file.getName();
                    File decryptedFile = new File(tempPath);

                    // 解密文件
                    FileCrypto.decryptFile(file, decryptedFile);

                    // 使用解密后的文件路径加载缩略图
                    bitmap = fileImageView.getImageThumbnail(decryptedFile.getAbsolutePath(),
                            dpToPx(context, 60), dpToPx(context, 60));


                    // 删除临时解密文件
                    decryptedFile.delete();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 未加密图片直接加载
                bitmap = fileImageView.getImageThumbnail(file.getAbsolutePath(),
                        dpToPx(context, 60), dpToPx(context, 60));
            }


            // A bitmap hides the bubble and shows the picture with its arrow on the side of the
            // sender. Otherwise the gray placeholder is shown inside the bubble.
            if (bitmap != null) {
                bubbleLay.setVisibility(View.GONE);

                iv_picture.setImageBitmap(bitmap);

                iv_picture.setVisibility(View.VISIBLE);
                if (notice.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                    iv_picture.setRightArrow();
                } else {
                    iv_picture.setLeftArrow();
                }
                iv_picture_default.setVisibility(View.GONE);
            } else {
                iv_picture_default.setVisibility(View.VISIBLE);
                iv_picture_default.setImageResource(R.mipmap.picture_gray);
                iv_picture.setVisibility(View.GONE);
                bubbleLay.setVisibility(View.VISIBLE);
            }

        } else {

            // For a missing file the picture view is first made visible and then hidden again by
            // both branches below, so the placeholder ends up shown.
            iv_picture.setVisibility(View.VISIBLE);
            bubbleLay.setVisibility(View.VISIBLE);

            if (notice.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                iv_picture_default.setVisibility(View.VISIBLE);
                iv_picture_default.setImageResource(R.mipmap.picture_gray);
                iv_picture.setVisibility(View.GONE);
            } else {
                iv_picture_default.setVisibility(View.VISIBLE);
                iv_picture_default.setImageResource(R.mipmap.picture_gray);
                iv_picture.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Groups the views of one text row under named fields.
     */
    private class ItemViewHolder {
        TextView senderText;
        TextView timeText;
        TextView tvMsgTextContent;
        TextView rev_text;
        RelativeLayout contentLayout;
        ImageView userHeadIcon;
        ImageView notice_icon;
        ImageView btnResend;
        ImageView iv_delete;
        RelativeLayout audio_lay;
        ProgressBar sendingPgsBar;
        TextView tv_failed_tag;
    }

    /**
     * A clickable span that opens the stored url in MyWebView when its text is tapped.
     */
    private class MyURLSpan extends ClickableSpan {
        private String url;

        MyURLSpan(String url) {
            this.url = url;
        }

        /**
         * Starts MyWebView with type 10 and the url as extras, using the adapter's context.
         */
        @Override
        public void onClick(View widget) {
            Logger.log("zhangsan", "url=" + url);
            Intent intent = new Intent();
            intent.setClass(context, MyWebView.class);
            intent.putExtra("type", 10);
            intent.putExtra("url", url);
            context.startActivity(intent);

        }

    }
}
