/*
 * Typed view holder for the activity_muster_member_submit layout: three final view references and
 * four bindable variables, namely a muster summary, an event handler, a muster user and a boxed
 * submit flag. The static inflate and bind methods all reach the data binding base class with this
 * layout's id and cast the result. A subclass implements the abstract setters and fills the
 * protected fields; each getter returns its field as last stored.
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

public abstract class MusterMemberSubmitBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.zallania.jalsatec.mustering.entity.MusterSummary mMusterEvent;
  /**
   * Handler stored by the subclass setter; nothing in this class invokes it.
   */
  @Bindable
  protected com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler mEventHandler;
  @Bindable
  protected com.zallania.jalsatec.mustering.entity.MusterUser mMusterMember;
  /**
   * A boxed Boolean, so it can be null as well as true or false; how null is shown is left to the
   * implementing subclass.
   */
  @Bindable
  protected java.lang.Boolean mSubmitEnabled;
  // views
  @NonNull
  public final android.widget.LinearLayout buttonLayout;
  @NonNull
  public final android.widget.LinearLayout contentLayout;
  @NonNull
  public final android.widget.TextView submitText;
  /**
   * Stores the three views handed in by the caller after passing the component, root and local
   * field count to the base constructor.
   */
  protected MusterMemberSubmitBinding(Object _bindingComponent, View _root, int _localFieldCount
      , android.widget.LinearLayout buttonLayout, android.widget.LinearLayout contentLayout,
      android.widget.TextView submitText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonLayout = buttonLayout;
    this.contentLayout = contentLayout;
    this.submitText = submitText;
  }
  public abstract void setMusterEvent(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary MusterEvent);
  @Nullable
  public com.zallania.jalsatec.mustering.entity.MusterSummary getMusterEvent() {
    return mMusterEvent;
  }
  public abstract void setEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler EventHandler);
  @Nullable
  public com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler getEventHandler() {
    return mEventHandler;
  }
  public abstract void setMusterMember(@Nullable com.zallania.jalsatec.mustering.entity.MusterUser MusterMember);
  @Nullable
  public com.zallania.jalsatec.mustering.entity.MusterUser getMusterMember() {
    return mMusterMember;
  }
  /**
   * Implemented by the subclass; accepting null lets the flag be cleared back to unset.
   */
  public abstract void setSubmitEnabled(@Nullable java.lang.Boolean SubmitEnabled);
  @Nullable
  public java.lang.Boolean getSubmitEnabled() {
    return mSubmitEnabled;
  }
  @NonNull
  public static MusterMemberSubmitBinding inflateView(@NonNull LayoutInflater inflater) {
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static MusterMemberSubmitBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return inflateViewWithParentAndComponent(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static MusterMemberSubmitBinding inflateViewWithParentAndComponent(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object bindingComponent) {
    // Casts the base-class result, so the binding created for activity_muster_member_submit must
    // be of this type or a ClassCastException follows.
    return (MusterMemberSubmitBinding)inflateInternal(inflater, com.zallania.android.mobile_emergency.app.activity.R.layout.activity_muster_member_submit, parent, attachToParent, bindingComponent);
  }
  @Deprecated
  @NonNull
  public static MusterMemberSubmitBinding inflateViewWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (MusterMemberSubmitBinding)inflateInternal(inflater, com.zallania.android.mobile_emergency.app.activity.R.layout.activity_muster_member_submit, null, false, bindingComponent);
  }
  /**
   * Attaches a binding to a view that already exists instead of inflating, with the default
   * component.
   */
  public static MusterMemberSubmitBinding bindView(@NonNull View view) {
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static MusterMemberSubmitBinding bindViewWithComponent(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id decides which binding class bind produces, so the view must come from
    // activity_muster_member_submit.
    return (MusterMemberSubmitBinding)bind(bindingComponent, view, com.zallania.android.mobile_emergency.app.activity.R.layout.activity_muster_member_submit);
  }
}
