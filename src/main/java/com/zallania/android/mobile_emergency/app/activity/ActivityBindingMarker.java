/*
 * Declares an empty class that carries the data binding build-info annotation.
 */
package com.zallania.android.mobile_emergency.app.activity;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class ActivityBindingMarker {
}
