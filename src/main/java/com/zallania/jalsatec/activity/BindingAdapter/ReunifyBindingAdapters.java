/*
 * Binds the reunification screens' views to record data through data-binding adapters. Each static
 * method is named by a layout attribute and sets one view's visibility, text, colour, typeface or
 * background from a reunify state string ("1" to "4") or from an AlertRecord. Several decisions
 * also read static state kept elsewhere: the operate screen's current tab, the progress screen's
 * handler, the chat screen's current group and the short number in Constants. The operate-button
 * adapters repeat the same tab-and-state tests so that each button's label and rounded corners
 * agree with which buttons are visible. The helpers at the end serve the scan-result screen, where
 * each part shows only when the record holds its data.
 */
package com.zallania.jalsatec.activity.BindingAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationProgressActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunifyScanStuIdResultActivity;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.BitmapUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;

import api.HttpCallback;
import logging.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Data binding calls an adapter again whenever its bound value changes, and list rows reuse views.
 * So when an adapter leaves a property untouched in some branch, the value set for an earlier
 * record stays on the view.
 */
public class ReunifyBindingAdapters {

    /**
     * Shows the view only for state "4". The state is dereferenced, so a null state throws
     * NullPointerException.
     */
    @BindingAdapter("reunifyProgressReleaseViewVisibility")
    public static void setReleaseProgressViewVisibility(View view, final String state) {
        if (state.equals("4")) {
            view.setVisibility(View.VISIBLE);
        } else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Formats an epoch-milliseconds string as a date and time. A null or empty value leaves the
     * text as it was.
     */
    @BindingAdapter("reunifyProgressTimeText")
    public static void setProgressTimeText(TextView view, final String timeText) {
        if (timeText != null && !timeText.equals("")) {
            // The pattern is two format resources joined by a space. The locale comes from
            // AppLanguageUtils, so the output follows whatever locale that utility returns.
            SimpleDateFormat formatter = new SimpleDateFormat(view.getContext().getString(R.string.date_format1) + " " + view.getContext().getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
            // Long.parseLong throws NumberFormatException for non-numeric text such as "12:30",
            // and nothing here catches it.
            Date curDate = new Date(Long.parseLong(timeText));
            String dataTime = formatter.format(curDate);
            view.setText(dataTime);
        }
    }

    @BindingAdapter("reunifyProgressTitleText")
    public static void setProgressTitleText(TextView view, final AlertRecord alertRecord) {
        view.setText(alertRecord.getTitle());
    }

    /** The student card's name: the student's name, as the student list keeps it (description). */
    @BindingAdapter("reunifyNameTextStyle")
    public static void setNameTextStyle(TextView view, final AlertRecord alertRecord) {
        view.setText(alertRecord.getStudentName());
    }


    /**
     * Dark text (alpha85) only while the record is in state "3", dimmed (alpha45) otherwise.
     * reunifyProgressTransferTextStyle makes the same state bold.
     */
    @BindingAdapter("reunifyProgressTransferInfoTextColor")
    public static void setProgressTransferInfoTextColor(TextView view, final String state) {
        if (state.equals("3")) {
            view.setTextColor(view.getResources().getColor(R.color.alpha85_black));
        } else{
            view.setTextColor(view.getResources().getColor(R.color.alpha45_black));
        }
    }

    /**
     * Fills the [%1] and [%2] placeholders of the transfer template. [%1] is the transfer full
     * name when present, otherwise the transfer user name. [%2] uses the guardian rule shared with
     * the picked-up and release texts: guardian id "-1" takes the tag, id "0" with a non-empty tag
     * takes the tag, and anything else takes the guardian name. For example, id "0" with tag ""
     * falls through to the guardian name.
     */
    @BindingAdapter("reunifyProgressTransferTextInfo")
    public static void setProgressTransferText(TextView view, final AlertRecord alertRecord) {
        String infoStr = view.getResources().getString(R.string.REUNIFY_notice_str269);
        // An empty full name counts as missing, so "" falls back to the user name just as null
        // does.
        if (alertRecord.getTransferFullName() != null && !alertRecord.getTransferFullName().equals("")) {
            String fullname = alertRecord.getTransferFullName();
            infoStr = infoStr.replace("[%1]", fullname);
            // String.replace throws NullPointerException when the replacement is null, so
            // whichever of tag or guardian name is chosen here must be set.
            if (alertRecord.getGuardianId().equals("-1")) {
                infoStr = infoStr.replace("[%2]", alertRecord.getTag());
            } else if (alertRecord.getGuardianId().equals("0") && !alertRecord.getTag().equals("")) {
                infoStr = infoStr.replace("[%2]", alertRecord.getTag());
            } else {
                infoStr = infoStr.replace("[%2]", alertRecord.getGuardianName());
            }
        } else {
            String fullname = alertRecord.getTransferUserName();
            infoStr = infoStr.replace("[%1]", fullname);
            if (alertRecord.getGuardianId().equals("-1")) {
                infoStr = infoStr.replace("[%2]", alertRecord.getTag());
            } else if (alertRecord.getGuardianId().equals("0") && !alertRecord.getTag().equals("")) {
                infoStr = infoStr.replace("[%2]", alertRecord.getTag());
            } else {
                infoStr = infoStr.replace("[%2]", alertRecord.getGuardianName());
            }
        }
        view.setText(infoStr);
        // After the text changes, the progress screen's handler, when one is set, receives message
        // 1 after 100 ms. The null check lets this adapter run while no progress screen has set
        // its handler.
        if(ReunificationProgressActivity.progressHandler != null){
            ReunificationProgressActivity.progressHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Bold only for state "3"; every other state gets the normal typeface, so a reused view loses
     * an earlier bold.
     */
    @BindingAdapter("reunifyProgressTransferTextStyle")
    public static void setProgressTransferTextStyle(TextView view, final String state) {
        if (state.equals("3")) {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else{
            view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * Shown for states "3" and "4"; states "1" and "2" hide it.
     */
    @BindingAdapter("reunifyProgressTransferViewVisibility")
    public static void setProgressTransferViewVisibility(View view, final String state) {
        if (state.equals("3") || state.equals("4")) {
            view.setVisibility(View.VISIBLE);
        } else{
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Package-level alias of convertDpToPx, used inside the photo callback.
     */
    static int dp2px(Context mContext, float dp) {
        return convertDpToPx(mContext, dp);
    }

    /**
     * For flag values 0 and 1, the rounded top goes to one of three views. The medical view gets
     * it when its flag is 1; otherwise the guardian view gets it when its flag is 1 (see
     * medicalViewBg and guardianViewBg); otherwise this student view gets it. When either flag is
     * 1, the student view takes the plain background instead.
     */
    @BindingAdapter("reunifyStuViewBg")
    public static void setStuViewBg(View view, final AlertRecord alertRecord) {
        if (alertRecord.getMedicalFlag() == 1 || alertRecord.getGuardianFlag() == 1) {
            view.setBackgroundResource(R.drawable.reunify_stu_view_normal_bg);
        } else{
            view.setBackgroundResource(R.drawable.reunify_stu_view_top_radius_bg);
        }
    }

    /**
     * Shows a student's round photo, decoded at 60 dp square. Any cached file is decoded and shown
     * at once, and then a fresh photo is always requested for the current chat group. The reply
     * replaces the cached file and the view is redrawn from it. ChatActivity.currentGroup2 must be
     * set before this runs; reunifyIconImage checks it.
     */
    @BindingAdapter("image")
    public static void setStudentImage(final ImageView imageView, final AlertRecord alertRecord) {
        // The cached photo is a hidden file (leading dot) named schoolId_studentId under
        // JalsaTec/cache. Two students share a file only if both ids match.
        String id1 = alertRecord.getSchoolId();
        String id2 = alertRecord.getStudentId();
        // The tag marks which student the view currently shows. A recycled view gets a new tag, so
        // a late reply for the earlier student fails the check in the callback and is dropped.
        imageView.setTag(alertRecord.getStudentId());
        final String cacheImgPath = FileUtils.getSDPath() + "/JalsaTec/cache/." + id1 + "_" + id2;
        final File cacheImg = new File(cacheImgPath);
        // A new HttpAPIUtils is made per bind with its own callback. The callback captures this
        // bind's view, record and cache path.
        HttpAPIUtils api = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getStudentPhotoInfo_res(String res) {
                try {
                    // An empty reply means no new photo, so the image already shown stays.
                    if (!res.equals("")) {
                        if (alertRecord != null && imageView != null) {
                            // The file move and the redraw happen only while the view's tag still
                            // equals this record's student id.
                            if (imageView.getTag() != null && imageView.getTag().equals(alertRecord.getStudentId())) {
                                File fromPath = new File(res);
                                File toPath = new File(cacheImgPath);
                                if (fromPath.exists()) {
                                    // Moves the downloaded file named in the reply onto the cache
                                    // path, replacing the previous cache for this school and
                                    // student. If the move does not happen, the redraw below uses
                                    // whatever file already sits at the cache path.
                                    fromPath.renameTo(toPath);
                                }
                                ((Activity) imageView.getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (cacheImg.exists()) {
                                            GetFileImageView imageViewFile = new GetFileImageView();
                                            Bitmap bt = imageViewFile.getImageThumbnail(cacheImg.getAbsolutePath(), dp2px(imageView.getContext(), 60), dp2px(imageView.getContext(), 60));
                                            if (bt != null) {
                                                bt = BitmapUtils.toRoundBitmap(bt);
                                            }
                                            // A file that cannot be decoded is replaced by the
                                            // default icon and deleted, so the next bind does not
                                            // try it again before a new download.
                                            if (bt == null) {
                                                imageView.setImageResource(R.mipmap.student_default_icon);
                                                cacheImg.delete();
                                            } else {
                                                imageView.setImageBitmap(bt);
                                            }
                                        } else {
                                            imageView.setImageResource(R.mipmap.student_default_icon);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception thrown before the redraw is posted, including a failed cast of
                    // the context, is printed, and the view keeps its current image.
                    e.printStackTrace();
                }
                // Passes the reply on to the base HttpCallback after the local handling.
                super.getStudentPhotoInfo_res(res);
            }

            @Override
            public void requestFailed(long requestCode) {
                // A failed request only reaches the base callback, so the cached or default image
                // stays on the view.
                super.requestFailed(requestCode);
            }
        });
        // The cached thumbnail, rounded, is shown before any network reply. It uses the same
        // decode-or-delete step as the callback.
        if (cacheImg.exists()) {
            GetFileImageView imageViewFile = new GetFileImageView();
            Bitmap bt = imageViewFile.getImageThumbnail(cacheImg.getAbsolutePath(), convertDpToPx(imageView.getContext(), 60), convertDpToPx(imageView.getContext(), 60));
            if (bt != null) {
                bt = BitmapUtils.toRoundBitmap(bt);
            }
            if (bt == null) {
                imageView.setImageResource(R.mipmap.student_default_icon);
                cacheImg.delete();
            } else {
                imageView.setImageBitmap(bt);
            }
            // The photo is requested whether or not a cache exists, so a cached image is refreshed
            // on every bind.
            api.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, id1, id2);
        } else {
            // With no cache yet, the default icon shows until a reply arrives.
            imageView.setImageResource(R.mipmap.student_default_icon);
            api.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, id1, id2);
        }
    }

    /**
     * Maps each of states "1" to "4" to one status string resource. Any other value leaves the
     * text empty, and a null state throws inside the switch.
     */
    @BindingAdapter("initReunifyStateInfo")
    public static void setReunifyStateInfo(TextView view, final String state) {
        String resInfo = "";
        switch (state) {
            case "1":
                resInfo = MyApplication.getInstance().getResources().getString(R.string.REUNIFY_notice_str241);
                break;
            case "2":
                resInfo = MyApplication.getInstance().getResources().getString(R.string.REUNIFY_notice_str239);
                break;
            case "3":
                resInfo = MyApplication.getInstance().getResources().getString(R.string.REUNIFY_notice_str240);
                break;
            case "4":
                resInfo = MyApplication.getInstance().getResources().getString(R.string.REUNIFY_notice_str242);
                break;
        }
        view.setText(resInfo);
    }

    /**
     * Sets text colour and background together for each state. A state outside "1" to "4" changes
     * neither, so a reused view keeps its earlier look; a null state throws.
     */
    @BindingAdapter("reunifyStateTextViewBg")
    public static void setReunifyStateTextBackground(TextView view, final String state) {
        if (state.equals("1")) {
            view.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.missing_state_color));
            view.setBackgroundResource(R.drawable.missing_rectangle_bg);
        } else if (state.equals("2")) {
            view.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.kidhold_state_color));
            view.setBackgroundResource(R.drawable.kidhold_rectangle_bg);
        } else if (state.equals("3")) {
            view.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.transfer_state_color));
            view.setBackgroundResource(R.drawable.transfer_rectangle_bg);
        } else if (state.equals("4")) {
            view.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.released_state_color));
            view.setBackgroundResource(R.drawable.release_rectangle_bg);
        }
    }

    /**
     * When both flags are 1 this view gets the plain background, because the medical view takes
     * the rounded top. A guardian flag of 1 alone gets the rounded top. With guardian flag 0
     * nothing is set, and guardianViewVisibility hides the view.
     */
    @BindingAdapter("guardianViewBg")
    public static void setGuardianViewBg(View view, final AlertRecord alertRecord) {
        if (alertRecord.getMedicalFlag() == 1 && alertRecord.getGuardianFlag() == 1) {
            view.setBackgroundResource(R.drawable.normal_medical_guardian_bg);
        } else if (alertRecord.getMedicalFlag() == 0 && alertRecord.getGuardianFlag() == 1) {
            view.setBackgroundResource(R.drawable.top_radius_medical_guardian_bg);
        }
    }

    /**
     * Visible only for guardian flag 1; any other value, 0 included, hides it.
     */
    @BindingAdapter("guardianViewVisibility")
    public static void setGuardianViewVisibility(View view, final AlertRecord alertRecord) {
        if (alertRecord.getGuardianFlag() == 1) {
            view.setVisibility(View.VISIBLE);
        } else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The medical view takes the rounded top whenever its flag is 1, with or without a guardian.
     * With flag 0 nothing is set, and medicalViewVisibility hides the view.
     */
    @BindingAdapter("medicalViewBg")
    public static void setMedicalViewBg(View view, final AlertRecord alertRecord) {
        if (alertRecord.getMedicalFlag() == 1 && alertRecord.getGuardianFlag() == 1) {
            view.setBackgroundResource(R.drawable.top_radius_medical_guardian_bg);
        } else if (alertRecord.getMedicalFlag() == 1 && alertRecord.getGuardianFlag() == 0) {
            view.setBackgroundResource(R.drawable.top_radius_medical_guardian_bg);
        }
    }

    @BindingAdapter("medicalViewVisibility")
    public static void setMedicalViewVisibility(View view, final AlertRecord alertRecord) {
        if (alertRecord.getMedicalFlag() == 1) {
            view.setVisibility(View.VISIBLE);
        } else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * State "1" shows the record's detail; any other state shows its comment, trimmed in both
     * cases. When the chosen field is null or empty the text is left as it was, and
     * reunificationCommentVisibility hides the layout under the same condition.
     */
    @BindingAdapter("reunificationCommentText")
    public static void setReunificationCommentText(TextView view, final AlertRecord alertRecord) {
        if (alertRecord.getComment() != null && !alertRecord.getComment().equals("") && !alertRecord.getReunifyState().equals("1")) {
            view.setText(alertRecord.getComment().trim());
        } else if(alertRecord.getReunifyState().equals("1") && alertRecord.getDetail() != null && !alertRecord.getDetail().equals("")){
            view.setText(alertRecord.getDetail().trim());
        }
    }

    /**
     * Uses the same field choice as reunificationCommentText: detail for state "1", comment
     * otherwise. The check is on the untrimmed value, so a comment of " " still shows the layout,
     * with an empty text after trimming.
     */
    @BindingAdapter("reunificationCommentVisibility")
    public static void setReunificationCommentVisibility(LinearLayout view, final AlertRecord alertRecord) {
        if(alertRecord.getReunifyState().equals("1")){
            if (alertRecord.getDetail() != null && !alertRecord.getDetail().equals("")) {
                view.setVisibility(View.VISIBLE);
            } else{
                view.setVisibility(View.GONE);
            }
        }else{
            if (alertRecord.getComment() != null && !alertRecord.getComment().equals("")) {
                view.setVisibility(View.VISIBLE);
            } else{
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the transfer button only for state "2" and only on the listed tabs. On any other tab
     * it is hidden whatever the state. The state is logged on every bind.
     */
    @BindingAdapter("transferBtnVisibility")
    public static void setTransferBtnVisibility(LinearLayout view, final String reunifyState) {
        Logger.log("cg", "setTransferBtnVisibility reunifyState=" + reunifyState);
        int currentTab = ReunificationOperateActivity.currentTab;
        // This tab list is the one setReunifyOperateBtnVisibility pairs with state "2" and
        // setReunifyOperateBackBtnVisibility pairs with state "3": tabs 3, 4, 7, 9 to 10, 12 to
        // 13, 15 to 19 and 21 to 31. For example, tab 20 is not in it, so the button stays hidden
        // even in state "2".
        if (currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) {
            if (reunifyState != null && reunifyState.equals("2")) {
                view.setVisibility(View.VISIBLE);
            } else{
                view.setVisibility(View.GONE);
            }
        } else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the other-contact pick mark for a guardian record in state "3" or "4" whose guardian
     * is given by the tag. That means guardian id "-1", or id "0" with a non-empty tag, the same
     * rule the progress texts use to print the tag.
     */
    @BindingAdapter("reunifyOtherContactPickViewVisibility")
    public static void setReunifyOtherContactPickViewVisibility(View view, final Contact contact) {
        // Starting from GONE keeps a reused view from holding an earlier VISIBLE.
        view.setVisibility(View.GONE);
        AlertRecord alertRecord = contact.getGuardian();
        if(alertRecord != null){
            Logger.log("cg", "reunifyOtherContactPickViewVisibility  getGuardian_id=" + alertRecord.getGuardianId() + " getGuardian_name=" + alertRecord.getGuardianName());
        }
        // A contact without a guardian record leaves the view hidden.
        if (alertRecord != null && (alertRecord.getReunifyState().equals("3") || alertRecord.getReunifyState().equals("4"))) {
            if(alertRecord.getGuardianId().equals("-1")){
                view.setVisibility(View.VISIBLE);
            }else if(alertRecord.getGuardianId().equals("0") && !alertRecord.getTag().equals("")){
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the pick mark on the contact that the guardian record points to, for states "3" and
     * "4". A contact matches by id compared as text. When the record's guardian id is "" or "0",
     * it matches by name instead, ignoring case and surrounding spaces.
     */
    @BindingAdapter("reunifyContactPickViewVisibility")
    public static void setReunifyContactPickViewVisibility(View view, final Contact contact) {
        view.setVisibility(View.GONE);
        AlertRecord alertRecord = contact.getGuardian();
        if (alertRecord != null && (alertRecord.getReunifyState().equals("3") || alertRecord.getReunifyState().equals("4"))) {
            Logger.log("cg", "reunifyContactPickViewVisibility contactid=" + contact.getContactId() + " getGuardian_id=" + alertRecord.getGuardianId());
            // Prepending "" turns the contact id into text, so contact id 42 matches guardian id
            // "42".
            if(alertRecord.getGuardianId().equals("" + contact.getContactId())){
                view.setVisibility(View.VISIBLE);
            }else if((alertRecord.getGuardianId().equals("") || alertRecord.getGuardianId().equals("0")) && alertRecord.getGuardianName().toLowerCase().trim().equals("" + contact.getName().toLowerCase().trim())){
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the record's tag with surrounding spaces removed.
     */
    @BindingAdapter("reunifyOtherContactPickText")
    public static void setReunifyOtherContactPickText(TextView view, final AlertRecord alertRecord) {
        view.setText(alertRecord.getTag().trim());
        Handler handler = ReunifyScanStuIdResultActivity.messageHandler;
    }

    /**
     * The edit control is hidden once the record reaches state "3" or "4" and shown for every
     * other state.
     */
    @BindingAdapter("reunifyOtherContactEditViewVisibility")
    public static void setReunifyOtherContactEditViewVisibility(View view, final AlertRecord alertRecord) {
        if(alertRecord.getReunifyState().equals("3") || alertRecord.getReunifyState().equals("4")){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same test as medicalViewVisibility, so this split view shows and hides together
     * with the medical view.
     */
    @BindingAdapter("reunifyMediaSplitViewVisibility")
    public static void setReunifyMediaSplitViewVisibility(View view, final AlertRecord alertRecord) {
        if (alertRecord.getMedicalFlag() == 1) {
            view.setVisibility(View.VISIBLE);
        } else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden for a null or empty site text.
     */
    @BindingAdapter("reunificationSiteVisibility")
    public static void setReunificationSiteVisibility(LinearLayout view, final String reunificationSite) {
        if(reunificationSite != null && !reunificationSite.equals("")){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same test as guardianViewVisibility, so this split view follows the guardian view.
     */
    @BindingAdapter("reunifyGuardianSplitViewVisibility")
    public static void setReunifyGuardianSplitViewVisibility(View view, final AlertRecord alertRecord) {
        if (alertRecord.getGuardianFlag() == 1) {
            view.setVisibility(View.VISIBLE);
        } else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shown for every non-null state except "1", so the kid-hold row appears from state "2" on. A
     * null state hides it.
     */
    @BindingAdapter("reunifyProgressKidholdViewVisibility")
    public static void setProgressKidHoldViewVisibility(View view, final String state) {
        if(state != null && !state.equals("1")){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Dark text only in state "2". A null state is handled and gets the dimmed colour.
     */
    @BindingAdapter("reunifyProgressKidHoldInfoTextColor")
    public static void setProgressKidHoldInfoTextColor(TextView view, final String state) {
        if (state != null && state.equals("2")) {
            view.setTextColor(view.getResources().getColor(R.color.alpha85_black));
        } else{
            view.setTextColor(view.getResources().getColor(R.color.alpha45_black));
        }
    }

    /**
     * Fills [%1] of the kid-hold template with the kid-hold name. Like the transfer and release
     * texts, it then asks the progress handler for message 1 after 100 ms.
     */
    @BindingAdapter("reunifyProgressKidHoldTextInfo")
    public static void setProgressKidHoldText(TextView view, final AlertRecord alertRecord) {
        String infoStr = view.getResources().getString(R.string.REUNIFY_notice_str270);
        String fullname = alertRecord.getKidholdName();
        infoStr = infoStr.replace("[%1]", fullname);
        view.setText(infoStr);
        if(ReunificationProgressActivity.progressHandler != null){
            ReunificationProgressActivity.progressHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Bold only for state "2". Unlike the colour adapter, this one needs a non-null state.
     */
    @BindingAdapter("reunifyProgressKidholdTextStyle")
    public static void setProgressKidHoldTextStyle(TextView view, final String state) {
        if (state.equals("2")) {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else{
            view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * For state "1", the button shows only on the listed tabs and is hidden on all others. For any
     * other state it shows on every tab except 6. Example: state "1" on tab 3 is hidden because 3
     * is not listed, while state "2" on tab 3 is shown.
     */
    @BindingAdapter("commentBtnVisibility")
    public static void setCommentBtnVisibility(LinearLayout view, final String reunifyState) {
        Logger.log("cg", "commentBtnVisibility reunifyState=" + reunifyState);
        // reunifyState must not be null, because equals is called on it.
        if(reunifyState.equals("1")){
            int currentTab = ReunificationOperateActivity.currentTab;
            if(currentTab == 1 || currentTab == 2 || currentTab == 7 || (currentTab >= 8 && currentTab <= 14) || (currentTab >= 18 && currentTab <= 25) || (currentTab >= 27 && currentTab <= 31)){
                view.setVisibility(View.VISIBLE);
                return;
            }
        }
        if(reunifyState.equals("1") || ReunificationOperateActivity.currentTab == 6){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the release button only for state "3" on tabs 5, 7, 11, 14, 16 to 17, 20, 22 to 23, 25
     * to 26 and 28 to 31. The same list pairs with state "3" in setReunifyOperateBtnVisibility and
     * with state "4" in the back-button adapters.
     */
    @BindingAdapter("releaseBtnVisibility")
    public static void setReleaseBtnVisibility(LinearLayout view, final String reunifyState) {
        Logger.log("cg", "setReleaseBtnVisibility reunifyState=" + reunifyState);
        int currentTab = ReunificationOperateActivity.currentTab;
        if(currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)){
            if (reunifyState != null && reunifyState.equals("3")) {
                view.setVisibility(View.VISIBLE);
            } else{
                view.setVisibility(View.GONE);
            }
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Controls the forward operate button, where each of three tab lists unlocks one state. The
     * first list (2, 7, 8, 12 to 14, 18 to 20, 24 to 25, 27 to 29, 31) pairs with state "1", the
     * transfer list with "2" and the release list with "3". The view starts hidden and shows if
     * any pair matches, so state "4" never shows it.
     */
    @BindingAdapter("setReunifyOperateBtnVisibility")
    public static void setReunifyOperateBtnVisibility(View view, final AlertRecord alertRecord) {
        view.setVisibility(View.GONE);
        int currentTab = ReunificationOperateActivity.currentTab;
        // Tab 7 is in all three lists, so on that tab the button shows for states "1", "2" and
        // "3".
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("1")){
            view.setVisibility(View.VISIBLE);
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("2")){
            view.setVisibility(View.VISIBLE);
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            view.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter("setReunifyOperateBtnIconVisibility")
    public static void setReunifyOperateBtnIconVisibility(ImageView view, final AlertRecord alertRecord) {

    }

    /**
     * Picks the forward button's label. TWO_INFO counts the buttons shown for this record. The
     * first block repeats the back-button test of setReunifyOperateBackBtnVisibility and the
     * second the forward test of setReunifyOperateBtnVisibility. So it ends at 1 when only this
     * button shows and at 2 when both do.
     */
    @BindingAdapter("setReunifyOperateBtnText")
    public static void setReunifyOperateBtnText(TextView view, final AlertRecord alertRecord) {
        // Worked case: tab 7, state "3". The back test matches the transfer list with "3" and the
        // forward test matches the release list with "3", so TWO_INFO is 2 and the label is
        // str276. On tab 5, state "3", only the forward test matches, so TWO_INFO is 1 and the
        // label is str259.
        int TWO_INFO = 0;
        int currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("2")){
            TWO_INFO ++;
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            TWO_INFO ++;
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab == 16) || (currentTab == 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("4")){
            TWO_INFO ++;
        }

        currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("1")){
            TWO_INFO ++;
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("2")){
            TWO_INFO ++;
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab == 16) || (currentTab == 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            TWO_INFO ++;
        }

        // Runs the forward test again, this time to choose the label. State "2" has a single label
        // whether or not the back button shows.
        currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("1")){
            if(TWO_INFO == 1){
                view.setText(R.string.REUNIFY_notice_str257);
            }else{
                view.setText(R.string.REUNIFY_notice_str274);
            }
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("2")){
            view.setText(R.string.REUNIFY_notice_str258);
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            if(TWO_INFO == 1){
                view.setText(R.string.REUNIFY_notice_str259);
            }else{
                view.setText(R.string.REUNIFY_notice_str276);
            }
        }
    }

    /**
     * Sets the forward button's background, with TWO_INFO counted as in setReunifyOperateBtnText.
     * When it is the only button, it gets the all-corners-rounded shape for its state. When both
     * buttons show, it takes the right-rounded shape.
     */
    @BindingAdapter("setReunifyOperateBtnBg")
    public static void setReunifyOperateBtnBg(View view, final AlertRecord alertRecord) {
        int TWO_INFO = 0;
        int currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("2")){
            TWO_INFO ++;
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            TWO_INFO ++;
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("4")){
            TWO_INFO ++;
        }

        currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("1")){
            TWO_INFO ++;
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("2")){
            TWO_INFO ++;
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            TWO_INFO ++;
        }
        // State "1" can only reach 1, because the back-button test never matches state "1"; that
        // is why the TWO_INFO 2 branch has no state "1" case.
        if(TWO_INFO == 1){
            if (alertRecord.getReunifyState().equals("1")) {
                view.setBackgroundResource(R.drawable.reunify_kidhold_all_radius_bg);
            } else if (alertRecord.getReunifyState().equals("2")) {
                view.setBackgroundResource(R.drawable.reunify_transfer_all_radius_bg);
            } else if (alertRecord.getReunifyState().equals("3")) {
                view.setBackgroundResource(R.drawable.reunify_release_all_radius_bg);
            }
        }else if(TWO_INFO == 2){
            if (alertRecord.getReunifyState().equals("2")) {
                view.setBackgroundResource(R.drawable.reunify_transfer_right_radius_bg);
            } else if (alertRecord.getReunifyState().equals("3")) {
                view.setBackgroundResource(R.drawable.reunify_release_right_raduis_bg);
            }
        }
    }

    /**
     * Controls the back button. It shows for state "2" on the first list, "3" on the transfer list
     * and "4" on the release list, each one state after the forward button's pairing for that
     * list. It starts hidden. Each bind logs the kid-herd id and the short number.
     */
    @BindingAdapter("setReunifyOperateBackBtnVisibility")
    public static void setReunifyOperateBackBtnVisibility(View view, final AlertRecord alertRecord) {
        view.setVisibility(View.GONE);
        Logger.log("cg", "setReunifyOperateBackBtnVisibility getKidherd_id=" + alertRecord.getKidherdId() + " shortNum=" + Constants.shortNum);
        int currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("2")){
            view.setVisibility(View.VISIBLE);
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            view.setVisibility(View.VISIBLE);
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("4")){
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the back button's label, with TWO_INFO counted as in setReunifyOperateBtnText. Each
     * state has one label for a lone button and another for when both show. State "2" gives str256
     * or str273, "3" gives str257 or str274 (the pair the forward button uses for state "1"), and
     * "4" gives str260 or str275. Example: tab 7, state "2" matches both tests, so TWO_INFO is 2
     * and the label is str273.
     */
    @BindingAdapter("setReunifyOperateBackBtnText")
    public static void setReunifyOperateBackBtnText(TextView view, final AlertRecord alertRecord) {
        int TWO_INFO = 0;
        int currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("2")){
            TWO_INFO ++;
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            TWO_INFO ++;
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("4")){
            TWO_INFO ++;
        }

        currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("1")){
            TWO_INFO ++;
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("2")){
            TWO_INFO ++;
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            TWO_INFO ++;
        }

        currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("2")){
            if(TWO_INFO == 1){
                view.setText(R.string.REUNIFY_notice_str256);
            }else{
                view.setText(R.string.REUNIFY_notice_str273);
            }
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            if(TWO_INFO == 1){
                view.setText(R.string.REUNIFY_notice_str257);
            }else{
                view.setText(R.string.REUNIFY_notice_str274);
            }
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("4")){
            if(TWO_INFO == 1){
                view.setText(R.string.REUNIFY_notice_str260);
            }else{
                view.setText(R.string.REUNIFY_notice_str275);
            }
        }
    }

    /**
     * Sets the back button's background. It is rounded on all corners when it is the only button
     * and left-rounded when both buttons show. The drawable follows the state: the missing set for
     * "2", the kid-hold set for "3" and the transfer set for "4".
     */
    @BindingAdapter("setReunifyOperateBackBtnBg")
    public static void setReunifyOperateBackBtnBg(View view, final AlertRecord alertRecord) {
        int TWO_INFO = 0;
        int currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("2")){
            TWO_INFO ++;
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            TWO_INFO ++;
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("4")){
            TWO_INFO ++;
        }

        currentTab = ReunificationOperateActivity.currentTab;
        if((currentTab == 2 || currentTab == 7 || currentTab == 8 || (currentTab >= 12 && currentTab <= 14)|| (currentTab >= 18 && currentTab <= 20)|| (currentTab >= 24 && currentTab <= 25)|| (currentTab >= 27 && currentTab <= 29)|| currentTab == 31) && alertRecord.getReunifyState().equals("1")){
            TWO_INFO ++;
        }else if((currentTab == 3 || currentTab == 4 || currentTab == 7 || (currentTab >= 9 && currentTab <= 10) || (currentTab >= 12 && currentTab <= 13) || (currentTab >= 15 && currentTab <= 19) || (currentTab >= 21 && currentTab <= 31)) && alertRecord.getReunifyState().equals("2")){
            TWO_INFO ++;
        }else if((currentTab == 5 || currentTab == 7 || currentTab == 11 || currentTab == 14 || (currentTab >= 16 && currentTab <= 17) || (currentTab == 20) || (currentTab >= 22 && currentTab <= 23) || (currentTab >= 25 && currentTab <= 26) || (currentTab >= 28 && currentTab <= 31)) && alertRecord.getReunifyState().equals("3")){
            TWO_INFO ++;
        }
        if(TWO_INFO == 1){
            if (alertRecord.getReunifyState().equals("2")) {
                view.setBackgroundResource(R.drawable.reunify_missing_all_radius_bg);
            } else if (alertRecord.getReunifyState().equals("3")) {
                view.setBackgroundResource(R.drawable.reunify_kidhold_all_radius_bg);
            } else if (alertRecord.getReunifyState().equals("4")) {
                view.setBackgroundResource(R.drawable.reunify_transfer_all_radius_bg);
            }
        }else if(TWO_INFO == 2){
            if (alertRecord.getReunifyState().equals("2")) {
                view.setBackgroundResource(R.drawable.reunify_missing_left_radius_bg);
            } else if (alertRecord.getReunifyState().equals("3")) {
                view.setBackgroundResource(R.drawable.reunify_kidhold_left_radius_bg);
            } else if (alertRecord.getReunifyState().equals("4")) {
                view.setBackgroundResource(R.drawable.reunify_transfer_left_radius_bg);
            }
        }
    }

    /**
     * Dark text only for state "1". A null state gets the dimmed colour.
     */
    @BindingAdapter("reunifyProgressMissingInfoTextColor")
    public static void setProgressMissingInfoTextColor(TextView view, final String state) {
        if (state != null && state.equals("1")) {
            view.setTextColor(view.getResources().getColor(R.color.alpha85_black));
        } else{
            view.setTextColor(view.getResources().getColor(R.color.alpha45_black));
        }
    }

    /**
     * Bold only for state "1". This adapter needs a non-null state.
     */
    @BindingAdapter("reunifyProgressMissingTextStyle")
    public static void setProgressMissingTextStyle(TextView view, final String state) {
        if (state.equals("1")) {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else{
            view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * Fills [%1] of the picked-up template with the guardian's display name. The tag replaces the
     * guardian name for guardian id "-1", or for id "0" with a non-empty tag. Example: id "0" with
     * tag "Neighbour" prints the tag, while id "0" with tag "" keeps the guardian name.
     */
    @BindingAdapter("reunifyProgressPickedTitleText")
    public static void setProgressPickedTitleText(TextView view, final AlertRecord alertRecord) {
        String infoStr = view.getResources().getString(R.string.REUNIFY_notice_str267);
        String fullname = alertRecord.getGuardianName();
        if(alertRecord.getGuardianId().equals("-1")){
            fullname = alertRecord.getTag();
        }else if(alertRecord.getGuardianId().equals("0") && !alertRecord.getTag().equals("")){
            fullname = alertRecord.getTag();
        }
        infoStr = infoStr.replace("[%1]", fullname);
        view.setText(infoStr);
    }

    /**
     * Dark text only for state "4", dimmed otherwise.
     */
    @BindingAdapter("reunifyProgressReleaseInfoTextColor")
    public static void setProgressReleaseInfoTextColor(TextView view, final String state) {
        if (state.equals("4")) {
            view.setTextColor(view.getResources().getColor(R.color.alpha85_black));
        } else{
            view.setTextColor(view.getResources().getColor(R.color.alpha45_black));
        }
    }

    /**
     * [%1] gets the release name, and [%2] gets the guardian display name by the same tag rule.
     * The progress handler then receives message 1 after 100 ms, as for the transfer and kid-hold
     * texts.
     */
    @BindingAdapter("reunifyProgressReleaseTextInfo")
    public static void setProgressReleaseText(TextView view, final AlertRecord alertRecord) {
        String infoStr = view.getResources().getString(R.string.REUNIFY_notice_str268);
        String fullname = alertRecord.getTag();
        String userId = alertRecord.getReleaseName();
        infoStr = infoStr.replace("[%1]", userId);
        if(alertRecord.getGuardianId().equals("-1")){
            infoStr = infoStr.replace("[%2]", fullname);
        }else if(alertRecord.getGuardianId().equals("0") && !alertRecord.getTag().equals("")){
            infoStr = infoStr.replace("[%2]", fullname);
        }else{
            fullname = alertRecord.getGuardianName();
            infoStr = infoStr.replace("[%2]", fullname);
        }
        view.setText(infoStr);
        if(ReunificationProgressActivity.progressHandler != null){
            ReunificationProgressActivity.progressHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Bold only for state "4". This adapter needs a non-null state.
     */
    @BindingAdapter("reunifyProgressReleaseTextStyle")
    public static void setProgressReleaseTextStyle(TextView view, final String state) {
        if (state.equals("4")) {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else{
            view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    // Adapters of the scan-result screen. A part shows only when the record holds its data.
    private static boolean has(String value) {
        // Null and "" both count as absent; a blank string such as " " counts as present.
        return value != null && !value.equals("");
    }

    /**
     * Hidden parts use GONE rather than INVISIBLE, so they take no layout space.
     */
    private static int visibleIf(boolean shown) {
        return shown ? View.VISIBLE : View.GONE;
    }

    /**
     * The status row shows for any non-empty status, even one outside "1" to "4".
     */
    @BindingAdapter("reunifyStatusLayoutVisibility")
    public static void setStatusLayoutVisibility(LinearLayout view, final String status) {
        view.setVisibility(visibleIf(has(status)));
    }

    /**
     * Reuses setReunifyStateInfo for the label. The has guard makes a null status clear the text
     * instead of throwing in the switch, and an unknown status still yields an empty label.
     */
    @BindingAdapter("reunifyStatusText")
    public static void setStatusText(TextView view, final String status) {
        if (has(status)) {
            setReunifyStateInfo(view, status);
        } else {
            view.setText("");
        }
    }

    /**
     * Sets the colour only, with no background. Comparing with "1".equals(status) lets a null
     * status fall to the dimmed default instead of throwing.
     */
    @BindingAdapter("reunifyStatusTextColor")
    public static void setStatusTextColor(TextView view, final String status) {
        if ("1".equals(status)) {
            view.setTextColor(view.getResources().getColor(R.color.missing_state_color));
        } else if ("2".equals(status)) {
            view.setTextColor(view.getResources().getColor(R.color.kidhold_state_color));
        } else if ("3".equals(status)) {
            view.setTextColor(view.getResources().getColor(R.color.transfer_state_color));
        } else if ("4".equals(status)) {
            view.setTextColor(view.getResources().getColor(R.color.released_state_color));
        } else {
            view.setTextColor(view.getResources().getColor(R.color.alpha45_black));
        }
    }

    /**
     * The header shows only when the record has a title.
     */
    @BindingAdapter("reunifyHeaderVisibility")
    public static void setHeaderVisibility(LinearLayout view, final AlertRecord alertRecord) {
        view.setVisibility(visibleIf(alertRecord != null && has(alertRecord.getTitle())));
    }

    /**
     * Without a title the background is left unchanged; reunifyHeaderVisibility hides the header
     * then.
     */
    @BindingAdapter("reunifyHeaderBackground")
    public static void setHeaderBackground(LinearLayout view, final AlertRecord alertRecord) {
        if (alertRecord != null && has(alertRecord.getTitle())) {
            view.setBackgroundResource(R.drawable.reunify_stu_view_top_radius_bg);
        }
    }

    /**
     * Shows and hides with the header, by the same title test.
     */
    @BindingAdapter("reunifyHeaderDividerVisibility")
    public static void setHeaderDividerVisibility(View view, final AlertRecord alertRecord) {
        view.setVisibility(visibleIf(alertRecord != null && has(alertRecord.getTitle())));
    }

    /**
     * The info part shows for any non-null record, even one with no fields set.
     */
    @BindingAdapter("reunifyInfoLayoutVisibility")
    public static void setInfoLayoutVisibility(LinearLayout view, final AlertRecord alertRecord) {
        view.setVisibility(visibleIf(alertRecord != null));
    }

    @BindingAdapter("reunifyInfoLayoutBackground")
    public static void setInfoLayoutBackground(LinearLayout view, final AlertRecord alertRecord) {
        // Under a header the info part joins it; alone it takes the rounded top corners.
        if (alertRecord != null && has(alertRecord.getTitle())) {
            view.setBackgroundResource(R.drawable.reunify_stu_view_normal_bg);
        } else {
            view.setBackgroundResource(R.drawable.reunify_stu_view_top_radius_bg);
        }
    }

    /**
     * The divider under the info part shows only when a remark exists.
     */
    @BindingAdapter("reunifyInfoDividerVisibility")
    public static void setInfoDividerVisibility(View view, final AlertRecord alertRecord) {
        view.setVisibility(visibleIf(alertRecord != null && has(alertRecord.getRemark())));
    }

    /**
     * Loads the student photo only when there is a student id and a current chat group, because
     * setStudentImage reads the group id from ChatActivity.currentGroup2. Otherwise the default
     * icon shows and no request is made.
     */
    @BindingAdapter("reunifyIconImage")
    public static void setIconImage(ImageView view, final AlertRecord alertRecord) {
        if (alertRecord != null && has(alertRecord.getStudentId()) && ChatActivity.currentGroup2 != null) {
            setStudentImage(view, alertRecord);
        } else {
            view.setImageResource(R.mipmap.student_default_icon);
        }
    }

    /**
     * Hidden for a null or empty time string.
     */
    @BindingAdapter("reunifyTimeLayoutVisibility")
    public static void setTimeLayoutVisibility(LinearLayout view, final String timeStr) {
        view.setVisibility(visibleIf(has(timeStr)));
    }

    /**
     * Shown only when the record has receipt confirmations text.
     */
    @BindingAdapter("reunifyReceiptLayoutVisibility")
    public static void setReceiptLayoutVisibility(LinearLayout view, final AlertRecord alertRecord) {
        view.setVisibility(visibleIf(alertRecord != null && has(alertRecord.getReceiptConfirmations())));
    }

    /**
     * A null record clears the text rather than leaving an earlier record's id.
     */
    @BindingAdapter("reunifyRecordText")
    public static void setRecordText(TextView view, final AlertRecord alertRecord) {
        view.setText(alertRecord == null ? "" : alertRecord.getRecordId());
    }

    /**
     * This layout and reunifyDescriptionText both use the description; the layout hides when it is
     * empty.
     */
    @BindingAdapter("reunifyDetailLayoutVisibility")
    public static void setDetailLayoutVisibility(LinearLayout view, final AlertRecord alertRecord) {
        view.setVisibility(visibleIf(alertRecord != null && has(alertRecord.getDescription())));
    }

    @BindingAdapter("reunifyDescriptionText")
    public static void setDescriptionText(TextView view, final AlertRecord alertRecord) {
        view.setText(alertRecord == null ? "" : alertRecord.getDescription());
    }

    /**
     * The confirm part shows only when a pick-up contact name exists.
     */
    @BindingAdapter("reunifyConfirmLayoutVisibility")
    public static void setConfirmLayoutVisibility(LinearLayout view, final AlertRecord alertRecord) {
        view.setVisibility(visibleIf(alertRecord != null && has(alertRecord.getPickUpContactName())));
    }

    /**
     * On a plain View, this overload shows or hides the view by the transfer status.
     */
    @BindingAdapter("reunifyDividerVisibility")
    public static void setDividerVisibility(View view, final AlertRecord alertRecord) {
        view.setVisibility(visibleIf(alertRecord != null && has(alertRecord.getTransferStatus())));
    }

    /**
     * Data binding picks the overload whose parameter type fits the view most closely. So a
     * LinearLayout bound with reunifyDividerVisibility gets this overload, which changes its
     * dividers rather than its visibility.
     */
    @BindingAdapter("reunifyDividerVisibility")
    public static void setDividerVisibility(LinearLayout view, final AlertRecord alertRecord) {
        // A layout shows dividers between its rows only while a process row follows.
        view.setShowDividers(alertRecord != null && has(alertRecord.getTransferStatus())
                ? LinearLayout.SHOW_DIVIDER_MIDDLE : LinearLayout.SHOW_DIVIDER_NONE);
    }

    /**
     * Shows the transfer status text; a null record gives an empty text.
     */
    @BindingAdapter("reunifyProcessText")
    public static void setProcessText(TextView view, final AlertRecord alertRecord) {
        view.setText(alertRecord == null ? "" : alertRecord.getTransferStatus());
    }

    /**
     * The state badge shows whenever the record has any non-empty reunify state.
     */
    @BindingAdapter("reunifyProcessStateVisibility")
    public static void setProcessStateVisibility(LinearLayout view, final AlertRecord alertRecord) {
        view.setVisibility(visibleIf(alertRecord != null && has(alertRecord.getReunifyState())));
    }

    /**
     * Uses the same per-state backgrounds as reunifyStateTextViewBg but is null-safe. A null
     * record or any other state leaves the background unchanged.
     */
    @BindingAdapter("reunifyProcessStateBackground")
    public static void setProcessStateBackground(LinearLayout view, final AlertRecord alertRecord) {
        String state = alertRecord == null ? "" : alertRecord.getReunifyState();
        if ("1".equals(state)) {
            view.setBackgroundResource(R.drawable.missing_rectangle_bg);
        } else if ("2".equals(state)) {
            view.setBackgroundResource(R.drawable.kidhold_rectangle_bg);
        } else if ("3".equals(state)) {
            view.setBackgroundResource(R.drawable.transfer_rectangle_bg);
        } else if ("4".equals(state)) {
            view.setBackgroundResource(R.drawable.release_rectangle_bg);
        }
    }

    /**
     * Converts dp to whole pixels using the display density, rounding to the nearest pixel.
     */
    private static int convertDpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds instead of truncating. At density 2.625, 60 dp is
        // 157.5; plus 0.5 gives 158.0, which casts to 158, where a plain cast would give 157.
        return (int) (dp * density + 0.5f);
    }
}
