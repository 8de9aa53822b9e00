/*
 * Binds muster summary and per-user entities to the visibility, text, icons and backgrounds of the
 * muster event detail views. Most adapters branch on the user's reply time, where zero means no
 * reply yet. Several pairs use the same test so they stay consistent: the report-by row and its
 * text, the status background and its text, and the badge time and its row. Group-dependent
 * adapters read the shared static MusterEventDetailsActivity.groupEntity. Description texts escape
 * a string resource, put the escaped user name or address in bold at its [%1] marker and pass the
 * result to Html.fromHtml.
 */
package com.zallania.jalsatec.mustering.BindingAdapter;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import logging.Logger;

/**
 * Static data-binding adapters for mustering views. Several decide from the static
 * MusterEventDetailsActivity.groupEntity or Constants.isOffline rather than the bound values, so
 * they change only when the binding is evaluated again.
 */
public class MusterBindingAdapter {

    /**
     * Runs only when the layout sets both attributes, because requireAll is true. musteringEntity
     * is read first and must not be null.
     */
    @BindingAdapter(requireAll = true, value = {"setPointsViewVisibilityMusteringEntity",
            "setPointsViewVisibilityMusterUserEntity"})
    public static void setPointsViewVisibility(View pointsView, MusterSummary musteringEntity, MusterUser entity){
        // A start time above zero hides the view before the group or the user is looked at.
        if (musteringEntity.getStartTime() > 0) {
            pointsView.setVisibility(View.GONE);
        } else {
            GroupEntity currentGroup = MusterEventDetailsActivity.groupEntity;

            // With no group set, this check is skipped and the reply time below decides. When all
            // three group conditions hold, only a user whose department id equals
            // Constants.shortNum can still see the view.
            if (currentGroup != null && currentGroup.getSortIndex() == 1
                    && currentGroup.getRevision() == 0
                    && currentGroup.getShareMode() != 0
                    && entity.getDepartmentId() != Constants.shortNum) {
                pointsView.setVisibility(View.GONE);
            } else {
                // Shows the view only while the user has no reply time. For example, reply time 0
                // gives VISIBLE and reply time 5 gives GONE.
                if (entity.getReplyTime() == 0) {
                    pointsView.setVisibility(View.VISIBLE);
                } else {
                    pointsView.setVisibility(View.GONE);
                }
            }

        }
    }


    /**
     * Shows the button only when the static group is set and has sort index 0, revision 0, display
     * order 1 and a non-zero share mode. setMySubmitOrEndBtnText uses the same test, so the button
     * and its text stay in step.
     */
    @BindingAdapter("setMyBottomSubmitBtnVisibility")
    public static void setMyBottomSubmitBtnVisibility(View view, MusterSummary musteringEntity){
        GroupEntity currentGroup = MusterEventDetailsActivity.groupEntity;
        if (currentGroup != null && currentGroup.getSortIndex() == 0 && currentGroup.getRevision() == 0
                && currentGroup.getDisplayOrder() == 1 && currentGroup.getShareMode() != 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * When that group test holds, the text is muster_str32 whatever the reply time. Otherwise it
     * is Submit before a reply and muster_str46 after, as in setMySubmitText and setSubmitText.
     */
    @BindingAdapter("setMySubmitOrEndBtnText")
    public static void setMySubmitOrEndBtnText(TextView textView, MusterUser musteringEntity){
        GroupEntity currentGroup = MusterEventDetailsActivity.groupEntity;
        if (currentGroup != null && currentGroup.getSortIndex() == 0 && currentGroup.getRevision() == 0
            && currentGroup.getDisplayOrder() == 1 && currentGroup.getShareMode() != 0) {
            textView.setText(R.string.muster_str32);
        } else if (musteringEntity.getReplyTime() == 0) {
            textView.setText(R.string.Submit);
        } else {
            textView.setText(R.string.muster_str46);
        }
    }


    @BindingAdapter("setMySubmitText")
    public static void setMySubmitText(TextView textView, MusterUser musteringEntity){
        if (musteringEntity.getReplyTime() == 0) {
            textView.setText(R.string.Submit);
        } else {
            textView.setText(R.string.muster_str46);
        }
    }


    /**
     * Offline shows the disabled scanner icon. The NFC and scan adapters below swap their icons on
     * the same flag.
     */
    @BindingAdapter("setMusterExternalIcon")
    public static void setMusterExternalIcon(ImageView view, boolean isOffline){
        if (Constants.isOffline) {
            view.setImageResource(R.mipmap.external_scanner_disable_icon);
        } else {
            view.setImageResource(R.mipmap.external_scanner_icon);
        }
    }

    @BindingAdapter("setMusterNFCIcon")
    public static void setMusterNFCIcon(ImageView view, boolean isOffline){
        if (Constants.isOffline) {
            view.setImageResource(R.mipmap.offline_muster_nfc_icon);
        } else {
            view.setImageResource(R.mipmap.muster_nfc_icon);
        }
    }

    @BindingAdapter("setMusterScanIcon")
    public static void setMusterScanIcon(ImageView view, boolean isOffline){
        if (Constants.isOffline) {
            view.setImageResource(R.mipmap.offline_muster_scan_icon);
        } else {
            view.setImageResource(R.mipmap.muster_scan_icon);
        }
    }


    @BindingAdapter("setOfflineMsgViewVisibility")
    public static void setOfflineMsgViewVisibility(View view, boolean isOffline){
        if (Constants.isOffline) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }



    /**
     * Both the text and its colour are set on every call, so switching the flag fully replaces the
     * other state: muster_str87 while offline, muster_str68 otherwise.
     */
    @BindingAdapter("setReportByItemsDescription")
    public static void setReportByItemsDescription(TextView view, boolean isOffline){
        if (Constants.isOffline) {
            view.setText(view.getResources().getString(R.string.muster_str87));
            view.setTextColor(Color.parseColor("#FF2424"));
        } else {
            view.setText(view.getResources().getString(R.string.muster_str68));
            view.setTextColor(Color.parseColor("#666B71"));
        }
    }


    /**
     * The row shows only when the user's location time is non-zero and differs from the user's own
     * department id. setReportByTextView uses the same test, so the row never shows with its text
     * unfilled. Example: location time 7 with department id 3 shows the row; location time 3 with
     * department id 3 hides it.
     */
    @BindingAdapter("setReportByViewVisibility")
    public static void setReportByViewVisibility(LinearLayout reportByView, MusterUser entity){
        if (entity.getLocationTime() != 0 && entity.getLocationTime() != entity.getDepartmentId()) {
            reportByView.setVisibility(View.VISIBLE);
        } else {
            reportByView.setVisibility(View.GONE);
        }
    }


    @BindingAdapter("setReportByTextView")
    public static void setReportByTextView(TextView reportByTextView, MusterUser entity){
        // When the test fails, the text is left as it was, so a reused view keeps its earlier
        // address. The row itself is hidden in that case.
        if (entity.getLocationTime() != 0 && entity.getLocationTime() != entity.getDepartmentId()) {
            reportByTextView.setText(entity.getAddress());
        }
    }


    /**
     * The split view and the report details view show only after a reply. The reported description
     * row does the opposite.
     */
    @BindingAdapter("setReportedSplitViewVisibility")
    public static void setReportedSplitViewVisibility(View splitView, MusterUser entity){
        if (entity.getReplyTime() == 0) {
            splitView.setVisibility(View.GONE);
        } else {
            splitView.setVisibility(View.VISIBLE);
        }
    }


    @BindingAdapter("setReportedDescriptionVisibility")
    public static void setReportedDescriptionVisibility(LinearLayout view, MusterUser entity){
        if (entity.getReplyTime() == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @BindingAdapter("setReportDetailsVisibility")
    public static void setReportDetailsVisibility(View view, MusterUser entity){
        if (entity.getReplyTime() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The description background uses one colour before a reply and another once a reply time
     * exists.
     */
    @BindingAdapter("setReportedDescriptionBg")
    public static void setReportedDescriptionBg(LinearLayout view, MusterUser entity){
        if (entity.getReplyTime() == 0) {
            view.setBackgroundColor(Color.parseColor("#FFFBE6"));
        } else {
            view.setBackgroundColor(Color.parseColor("#F6FFED"));
        }
    }

    @BindingAdapter("setViewVisibility")
    public static void setViewVisibility(View view, MusterUser entity){
        if (entity.getReplyTime() == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the badge time from getMessageId, formatted by DateFormatUtils.timeMillisFormat with
     * the view's context. setUserBadgeTimeVisibility hides the row when that value is zero.
     */
    @BindingAdapter("setLastBadgeTimeText")
    public static void setLastBadgeTimeText(TextView view, MusterUser entity){
        view.setText(DateFormatUtils.timeMillisFormat(view.getContext(), entity.getMessageId()));
    }

    @BindingAdapter("setPointNameText")
    public static void setPointNameText(TextView view, MusterUser entity){
        view.setText(entity.getPointName());
    }

    @BindingAdapter("setSubmitText")
    public static void setSubmitText(TextView view, MusterUser entity){
        if (entity.getReplyTime() == 0) {
            view.setText(R.string.Submit);
        } else {
            view.setText(R.string.muster_str46);
        }
    }

    @BindingAdapter("setUserBadgeTimeVisibility")
    public static void setUserBadgeTimeVisibility(LinearLayout layout, MusterUser entity){
        if (entity.getMessageId() != 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the row when the device token is null, empty or only whitespace. The next three
     * adapters apply the same test to user code, status and extra info.
     */
    @BindingAdapter("setUserDepartmentVisibility")
    public static void setUserDepartmentVisibility(LinearLayout layout, MusterUser entity){
        if (entity.getDeviceToken() == null ||
                entity.getDeviceToken().trim().equals("")) {
            layout.setVisibility(View.GONE);
        }else{
            layout.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter("setUserCommentVisibility")
    public static void setUserCommentVisibility(LinearLayout layout, MusterUser entity){
        // Passes the user code to Logger.log on every binding, before the visibility is decided.
        Logger.log("setUserCommentVisibility","getComment="+entity.getUserCode());
        if (entity.getUserCode() == null ||
                entity.getUserCode().trim().equals("")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter("setUserEmailVisibility")
    public static void setUserEmailVisibility(LinearLayout layout, MusterUser entity){
        if (entity.getStatus() == null ||
                entity.getStatus().trim().equals("")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter("setUserStaffIDVisibility")
    public static void setUserStaffIDVisibility(LinearLayout layout, MusterUser entity){
        if (entity.getExtraInfo() == null ||
                entity.getExtraInfo().trim().equals("")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the block when any of status, extra info or device token is a non-empty string, or the
     * message id is non-zero. Unlike the per-row adapters above, these checks do not trim. A value
     * of only spaces therefore counts here, while its own row stays hidden.
     */
    @BindingAdapter("setUserDetailsVisibility")
    public static void setUserDetailsVisibility(View layout, MusterUser entity){
        if ((entity.getStatus() != null &&
                !entity.getStatus().equals("")) ||
                (entity.getExtraInfo() != null &&
                        !entity.getExtraInfo().equals("")) ||
                (entity.getDeviceToken() != null &&
                        !entity.getDeviceToken().equals("")) ||
                (entity.getMessageId() != 0)) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The bottom padding exists only before a reply.
     */
    @BindingAdapter("setUserDetailsBottomPaddingVisibility")
    public static void setUserDetailsBottomPaddingVisibility(View view, MusterUser entity){
        if (entity.getReplyTime() == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the send time, formatted by DateFormatUtils.timeMillisFormat with the view's context.
     */
    @BindingAdapter("setTimeText")
    public static void setTimeText(TextView view, MusterUser entity){
        view.setText(DateFormatUtils.timeMillisFormat(view.getContext(), entity.getSendTime()));
    }

    @BindingAdapter("setUserNameText")
    public static void setUserNameText(TextView view, MusterUser entity){
        view.setText(entity.getUserName());
    }

    /**
     * Three states are checked in a fixed order: no reply time first, then submit status 1, then
     * everything else. setUserStatusTextView uses the same order, so background, colour and text
     * agree. Example: reply time 0 with submit status 1 still counts as the first state.
     */
    @BindingAdapter("setUserStatusBg")
    public static void setUserStatusBg(TextView view, MusterUser entity){
        if (entity.getReplyTime() == 0) {
            view.setBackgroundResource(R.drawable.missing_rectangle_bg);
        } else if (entity.getSubmitStatus() == 1) {
            view.setBackgroundResource(R.drawable.submitting_textview_status_bg);
        } else {
            view.setBackgroundResource(R.drawable.release_rectangle_bg);
        }
    }

    @BindingAdapter("setUserStatusTextView")
    public static void setUserStatusTextView(TextView view, MusterUser entity){
        if (entity.getReplyTime() == 0) {
            view.setTextColor(view.getResources().getColor(R.color.missing_state_color));
            view.setText(R.string.muster_str59);
        } else if (entity.getSubmitStatus() == 1) {
            view.setTextColor(Color.parseColor("#FAAD14"));
            view.setText(R.string.muster_str122);
        } else {
            view.setTextColor(view.getResources().getColor(R.color.released_state_color));
            view.setText(R.string.muster_str58);
        }
    }

    @BindingAdapter("setReportedDescriptionText")
    public static void setReportedDescriptionText(TextView view, MusterUser entity){
        // Users whose department id equals Constants.shortNum get fixed strings. Everyone else
        // gets a template with their escaped name in bold.
        if (entity.getDepartmentId() == Constants.shortNum) {
            if (entity.getReplyTime() == 0) {
                view.setText(R.string.muster_str41);
            } else {
                // Inside this branch the department id equals Constants.shortNum, so this is the
                // same test setReportByViewVisibility makes.
                if (entity.getLocationTime() != 0 && entity.getLocationTime() != Constants.shortNum) {
                    // The template is escaped before the bold tags are added, so those tags are
                    // the only markup Html.fromHtml acts on. An address "A<B" shows as the literal
                    // A<B in bold.
                    String report = escapeHtml(view.getContext().getString(R.string.muster_str121));
                    report = report.replace("[%1]", "<b>"+escapeHtml(entity.getAddress())+"</b>");
                    view.setText(Html.fromHtml(report));
                } else {
                    view.setText(R.string.muster_str42);
                }
            }
        } else {
            // muster_str47 is used before a reply and muster_str48 after. Both take the escaped
            // name at [%1].
            String sendName = escapeHtml(entity.getUserName());
            if (entity.getReplyTime() == 0) {
                String report = escapeHtml(view.getContext().getString(R.string.muster_str47));
                report = report.replace("[%1]", "<b>"+sendName+"</b>");
                view.setText(Html.fromHtml(report));
            } else {
                String report = escapeHtml(view.getContext().getString(R.string.muster_str48));
                report = report.replace("[%1]", "<b>"+sendName+"</b>");
                view.setText(Html.fromHtml(report));
            }
        }
    }

    /**
     * Works like setReportedDescriptionText, but a summary start time above zero switches to
     * another set of strings, and there is no location-time case. For the Constants.shortNum
     * department, the text is muster_str117 or muster_str119 with a start time, and muster_str41
     * or muster_str42 without, chosen by reply time.
     */
    @BindingAdapter(value = {"setReportedDescriptionTextMusteringEntity",
            "setReportedDescriptionTextMusterUserEntity"},requireAll =  true)
    public static void setReportedDescriptionTextByEntity(TextView view, MusterSummary musteringEntity, MusterUser entity){
        if (entity.getDepartmentId() == Constants.shortNum) {
            if (musteringEntity.getStartTime() > 0) {
                if (entity.getReplyTime() == 0) {
                    view.setText(R.string.muster_str117);
                } else {
                    view.setText(R.string.muster_str119);
                }
            } else {
                if (entity.getReplyTime() == 0) {
                    view.setText(R.string.muster_str41);
                } else {
                    view.setText(R.string.muster_str42);
                }
            }
        } else {
            // Other users get the muster_str118 or muster_str120 templates when the summary has a
            // start time, or when the static group has a non-zero share mode, sort index 1 and
            // revision 0. Otherwise they get muster_str47 or muster_str48. Example: start time 0,
            // group share mode 2, sort index 1, revision 0 and reply time 0 give muster_str118.
            GroupEntity currentGroup = MusterEventDetailsActivity.groupEntity;
            if (musteringEntity.getStartTime() > 0 ||
                    (currentGroup != null && currentGroup.getShareMode() != 0
                            && currentGroup.getSortIndex() == 1
                            && currentGroup.getRevision() == 0)) {
                String sendName = escapeHtml(entity.getUserName());
                if (entity.getReplyTime() == 0) {
                    String report = escapeHtml(view.getContext().getString(R.string.muster_str118));
                    report = report.replace("[%1]", "<b>"+sendName+"</b>");
                    view.setText(Html.fromHtml(report));
                } else {
                    String report = escapeHtml(view.getContext().getString(R.string.muster_str120));
                    report = report.replace("[%1]", "<b>"+sendName+"</b>");
                    view.setText(Html.fromHtml(report));
                }
            } else {
                String sendName = escapeHtml(entity.getUserName());
                if (entity.getReplyTime() == 0) {
                    String report = escapeHtml(view.getContext().getString(R.string.muster_str47));
                    report = report.replace("[%1]", "<b>"+sendName+"</b>");
                    view.setText(Html.fromHtml(report));
                } else {
                    String report = escapeHtml(view.getContext().getString(R.string.muster_str48));
                    report = report.replace("[%1]", "<b>"+sendName+"</b>");
                    view.setText(Html.fromHtml(report));
                }
            }
        }
    }

    // Escapes angle brackets and turns line breaks into <br> before the text is read as HTML.
    private static String escapeHtml(String text){
        // Null and empty input come back unchanged. For example "a<b\nc" becomes "a&lt;b<br>c".
        if (text != null && !text.equals("")) {
            return text.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        }
        return text;
    }
}
