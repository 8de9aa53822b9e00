/*
 * Typed view holder for the activity_muster_member_details layout: seven final view references
 * plus three bindable variables, a muster user, a muster summary and an event handler. Every
 * static factory resolves to either inflateInternal or bind with this layout's id and casts the
 * returned binding to this class. The abstract setters are implemented by a subclass that fills
 * the protected fields, and each getter returns the matching field as last stored, or null before
 * any setter has run.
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

public abstract class MusterMemberDetailsBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.zallania.jalsatec.mustering.entity.MusterUser mMusterMember;
  /**
   * Holds the summary object last passed to setMusterEvent; the getter below reads it directly.
   */
  @Bindable
  protected com.zallania.jalsatec.mustering.entity.MusterSummary mMusterEvent;
  /**
   * Handler reference stored by the subclass; this class never calls it.
   */
  @Bindable
  protected com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler mEventHandler;
  // views
  @NonNull
  public final android.widget.ImageView avatarImage;
  @NonNull
  public final android.widget.LinearLayout detailsLayout;
  @NonNull
  public final android.widget.LinearLayout contactLayout;
  @NonNull
  public final android.widget.RelativeLayout statusLayout;
  @NonNull
  public final android.widget.TextView titleText;
  @NonNull
  public final android.widget.TextView valueText;
  @NonNull
  public final android.widget.TextView hintText;
  /**
   * Only assigns the views the caller supplies and hands the component, root and field count to
   * the base constructor; it does no lookup of its own.
   */
  protected MusterMemberDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount
      , android.widget.ImageView avatarImage, android.widget.LinearLayout detailsLayout,
      android.widget.LinearLayout contactLayout, android.widget.RelativeLayout statusLayout,
      android.widget.TextView titleText, android.widget.TextView valueText,
      android.widget.TextView hintText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImage = avatarImage;
    this.detailsLayout = detailsLayout;
    this.contactLayout = contactLayout;
    this.statusLayout = statusLayout;
    this.titleText = titleText;
    this.valueText = valueText;
    this.hintText = hintText;
  }
  /**
   * Implemented by the subclass; the nullable parameter means a binding can be cleared back to no
   * member.
   */
  public abstract void setMusterMember(@Nullable com.zallania.jalsatec.mustering.entity.MusterUser MusterMember);
  @Nullable
  public com.zallania.jalsatec.mustering.entity.MusterUser getMusterMember() {
    return mMusterMember;
  }
  /**
   * Same contract as setMusterMember, for the summary variable.
   */
  public abstract void setMusterEvent(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary MusterEvent);
  @Nullable
  public com.zallania.jalsatec.mustering.entity.MusterSummary getMusterEvent() {
    return mMusterEvent;
  }
  public abstract void setEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler EventHandler);
  @Nullable
  public com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler getEventHandler() {
    return mEventHandler;
  }
  @NonNull
  public static MusterMemberDetailsBinding inflateView(@NonNull LayoutInflater inflater) {
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static MusterMemberDetailsBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return inflateViewWithParentAndComponent(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static MusterMemberDetailsBinding inflateViewWithParentAndComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
    // The cast assumes the base class returns this binding type for
    // activity_muster_member_details; any other type fails here with ClassCastException.
    return (MusterMemberDetailsBinding)inflateInternal(inflater, com.zallania.android.mobile_emergency.app.activity.R.layout.activity_muster_member_details, parent, attachToParent, bindingComponent);
  }
  @Deprecated
  @NonNull
  public static MusterMemberDetailsBinding inflateViewWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (MusterMemberDetailsBinding)inflateInternal(inflater, com.zallania.android.mobile_emergency.app.activity.R.layout.activity_muster_member_details, null, false, bindingComponent);
  }
  /**
   * Binds an existing view hierarchy rather than inflating, using the default component.
   */
  public static MusterMemberDetailsBinding bindView(@NonNull View view) {
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static MusterMemberDetailsBinding bindViewWithComponent(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view passed in has to belong to activity_muster_member_details, because the layout id
    // chooses which binding class is produced before the cast.
    return (MusterMemberDetailsBinding)bind(bindingComponent, view, com.zallania.android.mobile_emergency.app.activity.R.layout.activity_muster_member_details);
  }
}
