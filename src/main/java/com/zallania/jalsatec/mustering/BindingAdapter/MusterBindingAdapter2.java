/*
 * Static data-binding adapters that style the muster plan screen from a MusterPlan. The framework
 * calls each one with the view and the bound plan whenever its layout attribute is evaluated; they
 * share no state and need no call order. They gate the start button, show or hide views by empty
 * collections, load the description into a 500-character EmojiFilter field, and swap three
 * notification rows between a plain and a selected look by a zero test. None of them checks the
 * plan for null.
 */
package com.zallania.jalsatec.mustering.BindingAdapter;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.mustering.entity.MusterPlan;

public class MusterBindingAdapter2 {

    /**
     * Enabled and blue only with at least one muster point and a subject that is not blank after
     * trimming; for example, a subject of "  " with two points still gives gray and disabled. A
     * null subject would throw.
     */
    @BindingAdapter("initStartMusterBtn")
    public static void setStartMusterButtonState(TextView startMuster, MusterPlan entity) {
        if (entity.getMusterPoints().size() == 0 || entity.getSubject().trim().equals("")) {
            startMuster.setTextColor(startMuster.getResources().getColor(R.color.gray));
            startMuster.setEnabled(false);
        } else {
            startMuster.setEnabled(true);
            startMuster.setTextColor(startMuster.getResources().getColor(R.color.blue));
        }
    }

    @BindingAdapter("setMusterDepViewVisibility")
    public static void setMusterDepViewVisibility(View departmentSelectView, MusterPlan entity) {
        // Keyed on the recipients collection: an empty list hides the view, and a later re-bind
        // after recipients are added shows it again.
        if (entity.getRecipients().isEmpty())
            departmentSelectView.setVisibility(View.GONE);
        else
            departmentSelectView.setVisibility(View.VISIBLE);
    }

    @BindingAdapter("setMusterInformationMaxLength")
    public static void setMusterInformationMaxLength(EditText editText, MusterPlan entity) {
        // The description is set before the filter is installed, so the loaded text is not passed
        // through this EmojiFilter; only later edits are.
        editText.setText(entity.getDescription());
        EmojiFilter emojiFilter = new EmojiFilter();
        emojiFilter.setMaxCharacterLength(500);
        // setFilters replaces the whole filter array, so any maxLength given in XML no longer
        // applies.
        editText.setFilters(new InputFilter[]{emojiFilter});
        // Puts the cursor after the last character of the loaded text.
        editText.setSelection(editText.getText().length());
    }

    @BindingAdapter("setMusterTemplateDepCount")
    public static void setMusterTemplateDepCount(TextView depCountView, MusterPlan entity) {
        if (entity.getExtras().isEmpty()) {
            depCountView.setVisibility(View.GONE);
        } else {
            depCountView.setVisibility(View.VISIBLE);
            // The empty-string concatenation makes a String; passing the int directly would pick
            // the setText(int) overload and be read as a resource ID.
            depCountView.setText("" + entity.getExtras().size());
        }
    }

    /**
     * All three notification rows follow one rule: zero keeps the plain rounded background and
     * icon, and any nonzero value switches both to the selected drawables. This row and the next
     * key on pageNumber.
     */
    @BindingAdapter("setNotificationAppBg")
    public static void setNotificationAppBg(LinearLayout layout, MusterPlan entity) {
        if (entity.getPageNumber() == 0) {
            layout.setBackgroundResource(R.drawable.bg_all_corners_radius);
        } else {
            layout.setBackgroundResource(R.drawable.muster_notification_btn_selected_bg);
        }
    }

    @BindingAdapter("setNotificationAppIcon")
    public static void setNotificationAppIcon(ImageView appIcon, MusterPlan entity) {
        if (entity.getPageNumber() == 0) {
            appIcon.setImageResource(R.mipmap.notification_phone_icon);
        } else {
            appIcon.setImageResource(R.mipmap.muster_notification_app_icon2);
        }
    }

    /**
     * Keys on receivedCount, which keeps it in step with setNotificationEmailIcon.
     */
    @BindingAdapter("setNotificationEmailBg")
    public static void setNotificationEmailBg(LinearLayout layout, MusterPlan entity) {
        if (entity.getReceivedCount() == 0) {
            layout.setBackgroundResource(R.drawable.bg_all_corners_radius);
        } else {
            layout.setBackgroundResource(R.drawable.muster_notification_btn_selected_bg);
        }
    }

    @BindingAdapter("setNotificationEmailIcon")
    public static void setNotificationEmailIcon(ImageView emailIcon, MusterPlan entity) {
        if (entity.getReceivedCount() == 0) {
            emailIcon.setImageResource(R.mipmap.notification_email_icon);
        } else {
            emailIcon.setImageResource(R.mipmap.muster_notification_email_icon2);
        }
    }

    /**
     * Keys on confirmedCount, which keeps it in step with setNotificationSMSIcon.
     */
    @BindingAdapter("setNotificationSMSBg")
    public static void setNotificationSMSBg(LinearLayout layout, MusterPlan entity) {
        if (entity.getConfirmedCount() == 0) {
            layout.setBackgroundResource(R.drawable.bg_all_corners_radius);
        } else {
            layout.setBackgroundResource(R.drawable.muster_notification_btn_selected_bg);
        }
    }

    @BindingAdapter("setNotificationSMSIcon")
    public static void setNotificationSMSIcon(ImageView smsIcon, MusterPlan entity) {
        if (entity.getConfirmedCount() == 0) {
            smsIcon.setImageResource(R.mipmap.notification_sms_icon);
        } else {
            smsIcon.setImageResource(R.mipmap.muster_notification_sms_icon2);
        }
    }

}
