/*
 * Static data-binding adapters for the muster point edit views, driven by a MusterPlan, a
 * MusterPoint or both. Most plan-based adapters branch on the same test, a plan that is not null
 * with a nonzero templateId, and then on isChecked(). The two-argument adapters combine that test
 * with point data, such as information, coordinates or pictures, to decide whether a section
 * shows. Point arguments are dereferenced without a null check. The text adapters install a fresh
 * EmojiFilter each time they run.
 */
package com.zallania.jalsatec.mustering.BindingAdapter;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

public class MusterPointBindingAdapter2 {

    @BindingAdapter("initMusterTemplateTipsText")
    public static void setMusterTemplateTipsText(TextView textView, MusterPlan entity) {
        // Text is set only when a template exists and isChecked() is true; otherwise the view is
        // hidden. This adapter never makes the view visible.
        if (entity != null && entity.getTemplateId() != 0 && entity.isChecked()) {
            textView.setText(R.string.muster_str144);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @BindingAdapter("initMusterTemplateTipsVisibility")
    public static void setMusterTemplateTipsVisibility(View tipsView, MusterPlan entity) {
        // Visible only when templateId is nonzero and isChecked() is true; a null plan or a
        // templateId of 0 hides it.
        if (entity != null && entity.getTemplateId() != 0) {
            if (entity.isChecked()) {
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    @BindingAdapter("setPicCount")
    public static void setPicCount(TextView textView, MusterPoint entity) {
        // The count is written even when it is zero, so a hidden view still holds "0". The
        // concatenation keeps the int from being read as a resource ID.
        textView.setText("" + entity.getPictures().size());
        if (entity.getPictures().size() == 0)
            textView.setVisibility(View.GONE);
        else
            textView.setVisibility(View.VISIBLE);

    }

    @BindingAdapter("setPointAddress")
    public static void setPointAddress(TextView addressView, MusterPoint entity) {
        // Any exception is printed and swallowed, for example the NullPointerException raised when
        // getFloor() returns null, which leaves the previous text in place.
        try {
            if (entity.getFloor().equals("")) {
                addressView.setText(entity.getAddress());
            } else {
                // Floor "2" and address "A" give "2 | A". The floor is not trimmed, so a floor of
                // " " still adds the separator.
                addressView.setText(entity.getFloor() + " | " + entity.getAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @BindingAdapter("setPointAddressViewVisibility")
    public static void setPointAddressViewVisibility(View addressView, MusterPoint entity) {
        // The address is trimmed before the check, so an address made only of spaces hides the
        // view.
        if (entity.getAddress().trim().equals(""))
            addressView.setVisibility(View.GONE);
        else
            addressView.setVisibility(View.VISIBLE);
    }

    /**
     * With requireAll = true, the framework calls this only when the layout sets both attributes;
     * the point argument is not read. No plan or a templateId of 0 gives muster_str4; otherwise
     * isChecked() chooses muster_str142 over muster_str143.
     */
    @BindingAdapter(requireAll = true, value = {"setPointEditTitleTextMusteringTemplate",
            "setPointEditTitleTextMusterPoint"})
    public static void setPointEditTitleText(TextView textView, MusterPlan musterTemplateEntity,
                                             MusterPoint musterPointEntity) {
        if (musterTemplateEntity != null && musterTemplateEntity.getTemplateId() != 0) {
            if (musterTemplateEntity.isChecked()) {
                textView.setText(R.string.muster_str142);
            } else {
                textView.setText(R.string.muster_str143);
            }
        } else {
            textView.setText(R.string.muster_str4);
        }
    }

    /**
     * This is the complement of setPointInfoTextViewVisibility: for the same plan, exactly one of
     * the two views is visible. The edit field shows in every case except a nonzero templateId
     * with isChecked() true.
     */
    @BindingAdapter("setPointInfoEditTextVisibility")
    public static void setPointInfoEditTextVisibility(View infoView, MusterPlan entity) {
        if (entity != null && entity.getTemplateId() != 0) {
            if (entity.isChecked()) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.VISIBLE);
            }
        } else {
            infoView.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter("setPointInfoTextViewVisibility")
    public static void setPointInfoTextViewVisibility(View infoView, MusterPlan entity) {
        if (entity != null && entity.getTemplateId() != 0) {
            if (entity.isChecked()) {
                infoView.setVisibility(View.VISIBLE);
            } else {
                infoView.setVisibility(View.GONE);
            }
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    @BindingAdapter("setPointInformationMaxLength")
    public static void setPointInformationMaxLength(EditText editText, MusterPoint entity) {
        // The filter is installed before setText, so the loaded information goes through it,
        // because TextView.setText applies installed filters. setSelection(0) then puts the cursor
        // at the start.
        EmojiFilter emojiFilter = new EmojiFilter();
        emojiFilter.setMaxCharacterLength(500);
        editText.setFilters(new InputFilter[]{emojiFilter});
        editText.setText(entity.getInformation());
        editText.setSelection(0);
    }

    @BindingAdapter(requireAll = true, value = {"setPointInformationViewVisibilityTemplateEntity",
            "setPointInformationViewVisibilityPointEntity"})
    public static void setPointInformationViewVisibility(View pointInformationView, MusterPlan musterTemplateEntity,
                                                         MusterPoint musterPointEntity) {
        // Only a checked template can hide this section, and only when the information is null or
        // blank after trimming; every other case shows it.
        if (musterTemplateEntity != null && musterTemplateEntity.getTemplateId() != 0) {
            if (musterTemplateEntity.isChecked()) {
                if (musterPointEntity.getInformation() != null && !musterPointEntity.getInformation().trim().equals("")) {
                    pointInformationView.setVisibility(View.VISIBLE);
                } else {
                    pointInformationView.setVisibility(View.GONE);
                }
            } else {
                pointInformationView.setVisibility(View.VISIBLE);
            }
        } else {
            pointInformationView.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter(requireAll = true, value = {"setPointLocationViewVisibilityTemplateEntity",
            "setPointLocationViewVisibilityPointEntity"})
    public static void setPointLocationViewVisibility(View mapView, MusterPlan musterTemplateEntity,
                                                      MusterPoint musterPointEntity) {
        if (musterTemplateEntity != null && musterTemplateEntity.getTemplateId() != 0) {
            if (musterTemplateEntity.isChecked()) {
                // A location counts as missing only when both coordinates are exactly 0; latitude
                // 0 with longitude 12.5 still shows the map.
                if (musterPointEntity.getLatitude() == 0 && musterPointEntity.getLongitude() == 0) {
                    mapView.setVisibility(View.GONE);
                } else {
                    mapView.setVisibility(View.VISIBLE);
                }
            } else {
                mapView.setVisibility(View.VISIBLE);
            }
        } else {
            mapView.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter(requireAll = true, value = {"setPointPicViewVisibilityTemplateEntity",
            "setPointPicViewVisibilityPointEntity"})
    public static void setPointPicViewVisibility(View picView, MusterPlan musterTemplateEntity,
                                                 MusterPoint musterPointEntity) {
        if (musterTemplateEntity != null && musterTemplateEntity.getTemplateId() != 0) {
            if (musterTemplateEntity.isChecked()) {
                // Pictures follow the same rule as location: under a checked template, the view
                // shows only when at least one picture exists.
                if (musterPointEntity.getPictures().size() > 0) {
                    picView.setVisibility(View.VISIBLE);
                } else {
                    picView.setVisibility(View.GONE);
                }
            } else {
                picView.setVisibility(View.VISIBLE);
            }
        } else {
            picView.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter("setPointSaveTextViewEnable")
    public static void setPointSaveTextViewEnable(TextView textView, MusterPoint entity) {
        // The name is compared without trimming, so a name of only spaces still enables saving; a
        // null name would throw.
        if (entity.getName().equals("")) {
            textView.setEnabled(false);
            textView.setTextColor(textView.getResources().getColor(R.color.gray));
        } else {
            textView.setEnabled(true);
            textView.setTextColor(textView.getResources().getColor(R.color.blue_text_color));
        }
    }

    @BindingAdapter("setPointSaveVisibility")
    public static void setPointSaveVisibility(TextView saveView, MusterPlan entity) {
        // Save hides whenever isChecked() is true, whatever the templateId; a null plan shows it.
        if (entity != null && entity.isChecked()) {
            saveView.setVisibility(View.GONE);
        } else {
            saveView.setVisibility(View.VISIBLE);
        }
    }

    @BindingAdapter("setPointSubjectMaxLength")
    public static void setPointSubjectMaxLength(EditText editText, MusterPoint entity) {
        EmojiFilter emojiFilter = new EmojiFilter();
        emojiFilter.setMaxCharacterLength(200);
        editText.setFilters(new InputFilter[]{emojiFilter});
    }
}
