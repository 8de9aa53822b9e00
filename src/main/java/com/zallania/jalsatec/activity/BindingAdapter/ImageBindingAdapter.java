/*
 * Data-binding adapter that shows a fallback drawable on an ImageView when its network image
 * string is empty or null.
 */
package com.zallania.jalsatec.activity.BindingAdapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

public class ImageBindingAdapter {
    /**
     * With requireAll false, either attribute can be set alone. An unset defaultImageResource
     * arrives as 0, and a non-empty networkImage leaves the view's drawable untouched.
     */
    @BindingAdapter(value = {"networkImage", "defaultImageResource"}, requireAll = false)
    public static void setNetworkImage(ImageView imageView, String networkImage, int defaultImageResource) {
        if (TextUtils.isEmpty(networkImage)) {
            imageView.setImageResource(defaultImageResource);
        }
    }
}
