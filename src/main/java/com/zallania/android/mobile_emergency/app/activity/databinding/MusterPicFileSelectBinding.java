/*
 * Connects the activity_muster_pic_file_select layout to Java code. The constructor keeps one
 * final reference for each named view, and a single bindable variable holds a
 * SelectPicActivityEventHandler. Callers get an instance from the static inflate or bind
 * factories, which pass the layout id and a binding component to ViewDataBinding. The
 * non-deprecated factories use DataBindingUtil's default component. The handler goes in through
 * the abstract setter, which a concrete subclass must implement, and comes back out through the
 * getter.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.SelectPicActivityEventHandler;

public abstract class MusterPicFileSelectBinding extends ViewDataBinding {
  /**
   * Backing field for the bindable handler variable. It stays null until a value is stored, and
   * getSelectPicEventHandler returns it unchanged.
   */
  @Bindable
  protected SelectPicActivityEventHandler mSelectPicEventHandler;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final GridView picGrid;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final RelativeLayout relativeLayout;

  /**
   * The parameters come in a different order from the field declarations and are assigned by name.
   * Callers must therefore follow this parameter order, not the field order, or views of the same
   * type, such as the two ImageViews, would be swapped without any compile error.
   */
  protected MusterPicFileSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, GridView picGrid, ImageView previewImage, FrameLayout frameLayout,
      RelativeLayout relativeLayout, LinearLayout linearLayout, TextView hintText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.imageView = imageView;
    this.hintText = hintText;
    this.linearLayout = linearLayout;
    this.picGrid = picGrid;
    this.previewImage = previewImage;
    this.relativeLayout = relativeLayout;
  }

  public abstract void setSelectPicEventHandler(
      @Nullable SelectPicActivityEventHandler selectPicEventHandler);

  @Nullable
  public SelectPicActivityEventHandler getSelectPicEventHandler() {
    return mSelectPicEventHandler;
  }

  /**
   * Delegates to the four-argument form with the default component. When attachToRoot is true,
   * LayoutInflater adds the inflated view to root.
   */
  @NonNull
  public static MusterPicFileSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MusterPicFileSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MusterPicFileSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MusterPicFileSelectBinding>inflateInternal(inflater, R.layout.activity_muster_pic_file_select, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MusterPicFileSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MusterPicFileSelectBinding>inflateInternal(inflater, R.layout.activity_muster_pic_file_select, null, false, component);
  }

  public static MusterPicFileSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MusterPicFileSelectBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding found for view belongs to this layout. A binding of any other
    // class raises ClassCastException.
    return (MusterPicFileSelectBinding)bind(component, view, R.layout.activity_muster_pic_file_select);
  }
}
