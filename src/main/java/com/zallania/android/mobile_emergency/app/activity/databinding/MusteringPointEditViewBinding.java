/*
 * Binds the mustering_point_edit_view layout, keeping typed references to a label, a content
 * layout and an icon, plus a single bindable MusterPoint variable. The static inflate and bind
 * methods pass this layout id to ViewDataBinding and cast the result. A subclass supplies
 * setDetail and decides how a new point updates the views.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

public abstract class MusteringPointEditViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView labelText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView iconView;

  /**
   * detail stays null until setDetail runs, so getDetail may return null.
   */
  @Bindable
  protected MusterPoint detail;

  /**
   * The three views are stored once in final fields and never reassigned; _localFieldCount goes
   * straight to ViewDataBinding.
   */
  protected MusteringPointEditViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView labelText, LinearLayout contentLayout, ImageView iconView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.labelText = labelText;
    this.contentLayout = contentLayout;
    this.iconView = iconView;
  }

  public abstract void setDetail(@Nullable MusterPoint detail);

  @Nullable
  public MusterPoint getDetail() {
    return detail;
  }

  /**
   * Uses the default binding component and inflates a root with no parent.
   */
  @NonNull
  public static MusteringPointEditViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MusteringPointEditViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (MusteringPointEditViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.mustering_point_edit_view, null, false, component);
  }

  /**
   * Give a parent so the root takes its layout parameters from it; attachToParent true also adds
   * the root there.
   */
  @NonNull
  public static MusteringPointEditViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MusteringPointEditViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return (MusteringPointEditViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.mustering_point_edit_view, parent, attachToParent, component);
  }

  public static MusteringPointEditViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id lets ViewDataBinding choose the binding for mustering_point_edit_view, and a
   * component passed here is used in place of the default one.
   */
  @Deprecated
  public static MusteringPointEditViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (MusteringPointEditViewBinding)bind(component, view, R.layout.mustering_point_edit_view);
  }
}
