/*
 * Typed view holder for the activity_muster_manual_add_member layout: it keeps one final reference
 * per named view and two bindable variables, a muster user and an event handler. Callers get an
 * instance from the static inflate or bind methods, which all pass this layout's resource id to
 * the data binding base class and cast the result to this type. Concrete subclasses implement the
 * abstract setters and store values in the protected fields, and the getters here return those
 * fields unchanged.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class MusterManualAddBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.zallania.jalsatec.mustering.entity.MusterUser mMusterMember;
  @Bindable
  protected com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler mEventHandler;
  // views
  @NonNull
  public final android.widget.ImageView photoImage;
  @NonNull
  public final android.widget.EditText nameEdit;
  @NonNull
  public final android.widget.EditText phoneEdit;
  @NonNull
  public final android.widget.EditText emailEdit;
  @NonNull
  public final android.widget.RelativeLayout inputLayout;
  @NonNull
  public final android.widget.TextView titleText;
  @NonNull
  public final android.widget.TextView hintText;
  /**
   * Forwards the component, root and local field count to the base class, then keeps the views it
   * is given; the caller decides which inflated view fills each slot, and the final fields cannot
   * be reassigned later.
   */
  protected MusterManualAddBinding(Object _bindingComponent, View _root, int _localFieldCount
      , android.widget.ImageView photoImage, android.widget.EditText nameEdit,
      android.widget.EditText phoneEdit, android.widget.EditText emailEdit,
      android.widget.RelativeLayout inputLayout, android.widget.TextView titleText,
      android.widget.TextView hintText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoImage = photoImage;
    this.nameEdit = nameEdit;
    this.phoneEdit = phoneEdit;
    this.emailEdit = emailEdit;
    this.inputLayout = inputLayout;
    this.titleText = titleText;
    this.hintText = hintText;
  }
  /**
   * Abstract so the implementing class can record a change and schedule a rebind along with
   * storing the value; null is accepted.
   */
  public abstract void setMusterMember(@Nullable com.zallania.jalsatec.mustering.entity.MusterUser MusterMember);
  @Nullable
  public com.zallania.jalsatec.mustering.entity.MusterUser getMusterMember() {
    return mMusterMember;
  }
  public abstract void setEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler EventHandler);
  @Nullable
  public com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler getEventHandler() {
    return mEventHandler;
  }
  @NonNull
  public static MusterManualAddBinding inflateView(@NonNull LayoutInflater inflater) {
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static MusterManualAddBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return inflateViewWithParentAndComponent(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static MusterManualAddBinding inflateViewWithParentAndComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent, @Nullable Object bindingComponent) {
    // The cast holds only if the base class builds a binding of this type for this layout id;
    // otherwise a ClassCastException is thrown here.
    return (MusterManualAddBinding)inflateInternal(inflater, com.zallania.android.mobile_emergency.app.activity.R.layout.activity_muster_manual_add_member, parent, attachToParent, bindingComponent);
  }
  @Deprecated
  @NonNull
  public static MusterManualAddBinding inflateViewWithComponent(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    return (MusterManualAddBinding)inflateInternal(inflater, com.zallania.android.mobile_emergency.app.activity.R.layout.activity_muster_manual_add_member, null, false, bindingComponent);
  }
  /**
   * Wraps a view that was already inflated instead of creating a new one.
   */
  public static MusterManualAddBinding bindView(@NonNull View view) {
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static MusterManualAddBinding bindViewWithComponent(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The lookup is keyed on this layout id, so the view must come from
    // activity_muster_manual_add_member for the cast to succeed.
    return (MusterManualAddBinding)bind(bindingComponent, view, com.zallania.android.mobile_emergency.app.activity.R.layout.activity_muster_manual_add_member);
  }
}
