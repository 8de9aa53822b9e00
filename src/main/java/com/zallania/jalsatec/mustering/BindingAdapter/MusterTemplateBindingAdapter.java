/*
 * Static data-binding adapters for the muster template create and edit screen, each deriving one
 * view's state from a bound MusterPlan or MusterPoint. Several hide editing controls whenever the
 * plan's isChecked() is true. The rest choose titles and labels from templateId, gate the create
 * button on points and subject, cap point additions, and reflect privateEditFlag in a switch image
 * and text. The adapters share no state.
 */
package com.zallania.jalsatec.mustering.BindingAdapter;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.utils.Constants;

public class MusterTemplateBindingAdapter {

    @BindingAdapter("initAddPointBtnVisible")
    public static void setAddPointBtnVisible(View addPointBtn, MusterPlan entity) {
        if(entity != null && entity.isChecked()) {
            addPointBtn.setVisibility(View.GONE);
        } else {
            // Points are capped at 30: with 29 points the button shows, and at 30 or more it
            // hides.
            if (entity.getMusterPoints().size() >= 30) {
                addPointBtn.setVisibility(View.GONE);
            } else {
                addPointBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Three independent settings on one view. The label reads save when templateId is nonzero and
     * create otherwise. The enable rule is the same as for the start-muster button. The view is
     * hidden while isChecked() is true.
     */
    @BindingAdapter("initCreateBtn")
    public static void setCreateBtnState(TextView createTextView, MusterPlan entity) {
        if (entity.getTemplateId() != 0) {
            createTextView.setText(R.string.save);
        } else {
            createTextView.setText(R.string.Create);
        }
        if (entity.getMusterPoints().size() == 0 || entity.getSubject().trim().equals("")) {
            createTextView.setTextColor(createTextView.getResources().getColor(R.color.gray));
            createTextView.setEnabled(false);
        } else {
            createTextView.setEnabled(true);
            createTextView.setTextColor(createTextView.getResources().getColor(R.color.blue));
        }
        if(entity.isChecked()) {
            createTextView.setVisibility(View.GONE);
        } else {
            createTextView.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter("initCreateMusterTempTitle")
    public static void setCreateMusterTempTitle(TextView textView, MusterPlan entity) {
        // Three titles: a null plan or a templateId of 0 gives muster_str11, a checked template
        // gives muster_str141, and an unchecked one gives CheckInTypeEditActivity_str8.
        if (entity != null && entity.getTemplateId() != 0) {
            if (entity.isChecked()) {
                textView.setText(R.string.muster_str141);
            } else {
                textView.setText(R.string.CheckInTypeEditActivity_str8);
            }
        } else {
            textView.setText(R.string.muster_str11);
        }
    }

    @BindingAdapter("initMusterTemplateEditTextEnable")
    public static void setMusterTemplateEditTextEnable(EditText editText, MusterPlan entity) {
        // A checked plan disables the field and makes it multi-line so long text wraps. Otherwise
        // it is set single-line and its enabled state is left untouched.
        if (entity != null && entity.isChecked()) {
            editText.setEnabled(false);
            editText.setSingleLine(false);
        } else {
            editText.setSingleLine(true);
        }
    }

    @BindingAdapter("initPrivateCheckBtnBg")
    public static void setPrivateCheckBtnBg(ImageView privateCheckBtn, MusterPlan entity) {
        // Only a flag of exactly 1 counts as on; 0 or any other value shows the off switch.
        if (entity.getPrivateEditFlag() == 1)
            privateCheckBtn.setImageResource(R.mipmap.switch_on_icon);
        else
            privateCheckBtn.setImageResource(R.mipmap.switch_off_icon);
    }

    @BindingAdapter("initPrivateCheckDescription")
    public static void setPrivateCheckDescription(TextView description, MusterPlan entity) {
        // Uses the same flag == 1 test as setPrivateCheckBtnBg, so the description always matches
        // the switch image.
        if (entity.getPrivateEditFlag() == 1)
            description.setText(R.string.muster_str15);
        else
            description.setText(R.string.CheckInTypeEditActivity_str15);
    }

    @BindingAdapter("setLocationIconVisibility")
    public static void setLocationIconVisibility(View locationView, MusterPlan entity) {
        if(entity != null && entity.isChecked()) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter("setMusterSubjectMaxLength")
    public static void setMusterSubjectMaxLength(EditText editText, MusterPlan entity) {
        EmojiFilter emojiFilter = new EmojiFilter();
        emojiFilter.setMaxCharacterLength(200);
        // setFilters replaces the whole filter array, and no text is set here.
        editText.setFilters(new InputFilter[]{emojiFilter});
    }

    @BindingAdapter("setPointViewName")
    public static void setPointViewName(TextView nameView, MusterPoint entity) {
        nameView.setText(entity.getName());
    }

    @BindingAdapter("setPrivateSetViewVisibility")
    public static void setPrivateSetViewVisibility(View privateSetView, MusterPlan entity) {
        // A checked plan hides the view before updateTime is looked at.
        if(entity != null && entity.isChecked()) {
            privateSetView.setVisibility(View.GONE);
        } else {
            // The view shows when updateTime is zero, negative or equal to Constants.shortNum, or
            // when there is no template (a point added outside a template's edit); it hides for
            // any other positive value.
            if (entity != null && entity.getUpdateTime() > 0 && entity.getUpdateTime() != Constants.shortNum)
                privateSetView.setVisibility(View.GONE);
            else
                privateSetView.setVisibility(View.VISIBLE);
        }
    }
}
