/*
 * Typed view holder for the my_reported_point_item list row: seven final view references and five
 * bindable variables, an event handler, a muster summary, a reported point, a muster user and a
 * position index. MyReportedPointItemBindingImpl extends it, implements the abstract setters and
 * drives the views from the stored values. Static factories inflate or bind my_reported_point_item
 * through the data binding base class and cast the result to this type, and the getters return the
 * protected fields as the subclass last wrote them.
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

public abstract class MyReportedPointItemBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder mEventHandler;
  @Bindable
  protected com.zallania.jalsatec.mustering.entity.MusterSummary mMusterEvent;
  @Bindable
  protected com.zallania.jalsatec.mustering.entity.MusterPoint mReportedPoint;
  @Bindable
  protected com.zallania.jalsatec.mustering.entity.MusterUser mMusterMember;
  @Bindable
  protected java.lang.Integer mPointIndex;
  // views
  @NonNull
  public final android.widget.ImageView pointIcon;
  @NonNull
  public final android.widget.LinearLayout optionLayout;
  @NonNull
  public final android.widget.LinearLayout pointLeftLayout;
  @NonNull
  public final android.widget.LinearLayout pointRightLayout;
  /**
   * A plain View rather than a widget subclass; no bound value is applied to it.
   */
  @NonNull
  public final android.view.View splitView;
  @NonNull
  public final android.widget.TextView pointTitleText;
  @NonNull
  public final android.widget.TextView pointCountText;
  /**
   * MyReportedPointItemBindingImpl fills these parameters from its mapped binding array and passes
   * 3 as the local field count.
   */
  protected MyReportedPointItemBinding(Object _bindingComponent, View _root, int _localFieldCount
      , android.widget.ImageView pointIcon, android.widget.LinearLayout optionLayout,
      android.widget.LinearLayout pointLeftLayout, android.widget.LinearLayout pointRightLayout,
      android.view.View splitView, android.widget.TextView pointTitleText,
      android.widget.TextView pointCountText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pointIcon = pointIcon;
    this.optionLayout = optionLayout;
    this.pointLeftLayout = pointLeftLayout;
    this.pointRightLayout = pointRightLayout;
    this.splitView = splitView;
    this.pointTitleText = pointTitleText;
    this.pointCountText = pointCountText;
  }
  /**
   * Takes a nullable handler; in the implementing class this only stores the reference.
   */
  public abstract void setEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder EventHandler);
  @Nullable
  public com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder getEventHandler() {
    return mEventHandler;
  }
  public abstract void setMusterEvent(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary MusterEvent);
  @Nullable
  public com.zallania.jalsatec.mustering.entity.MusterSummary getMusterEvent() {
    return mMusterEvent;
  }
  /**
   * The implementing class also registers this object for change notifications, so later property
   * changes on it mark the row dirty.
   */
  public abstract void setReportedPoint(@Nullable com.zallania.jalsatec.mustering.entity.MusterPoint ReportedPoint);
  @Nullable
  public com.zallania.jalsatec.mustering.entity.MusterPoint getReportedPoint() {
    return mReportedPoint;
  }
  public abstract void setMusterMember(@Nullable com.zallania.jalsatec.mustering.entity.MusterUser MusterMember);
  @Nullable
  public com.zallania.jalsatec.mustering.entity.MusterUser getMusterMember() {
    return mMusterMember;
  }
  /**
   * A null index is accepted and later shown as 0 through safeUnbox.
   */
  public abstract void setPointIndex(@Nullable java.lang.Integer PointIndex);
  @Nullable
  public java.lang.Integer getPointIndex() {
    return mPointIndex;
  }
  @NonNull
  public static MyReportedPointItemBinding inflateView(@NonNull LayoutInflater inflater) {
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static MyReportedPointItemBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return inflateViewWithParentAndComponent(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static MyReportedPointItemBinding inflateViewWithParentAndComponent(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object bindingComponent) {
    // The cast relies on the base class returning this binding type for my_reported_point_item.
    return (MyReportedPointItemBinding)inflateInternal(inflater, com.zallania.android.mobile_emergency.app.activity.R.layout.my_reported_point_item, parent, attachToParent, bindingComponent);
  }
  @Deprecated
  @NonNull
  public static MyReportedPointItemBinding inflateViewWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (MyReportedPointItemBinding)inflateInternal(inflater, com.zallania.android.mobile_emergency.app.activity.R.layout.my_reported_point_item, null, false, bindingComponent);
  }
  /**
   * Binds an already inflated row view instead of inflating a new one.
   */
  public static MyReportedPointItemBinding bindView(@NonNull View view) {
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static MyReportedPointItemBinding bindViewWithComponent(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view must have been inflated from my_reported_point_item, since the layout id selects
    // the binding class that is cast here.
    return (MyReportedPointItemBinding)bind(bindingComponent, view, com.zallania.android.mobile_emergency.app.activity.R.layout.my_reported_point_item);
  }
}
