/*
 * Holds typed references to the views of the mmanage_point_item layout, plus five bindable values:
 * a MusterPointHolder, a MusterSummary, a MusterPoint, a Long count and a String title. Instances
 * come from the static inflate or bind methods, which all go through ViewDataBinding with this
 * layout's resource id. Values are then set through the abstract setters. The subclass decides
 * which of those setters cause a view refresh.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

public abstract class MmanagePointItemBinding extends ViewDataBinding {
  @Bindable
  protected MusterPointHolder mEventDetailsHandler;

  @Bindable
  protected MusterSummary mMusterEvent;

  @Bindable
  protected MusterPoint mPointEntity;

  /**
   * Boxed so it can be null; the subclass shows a null count as 0.
   */
  @Bindable
  protected Long mCount;

  /**
   * Shown unchanged in the title text view once the subclass binds it. Null is passed through as
   * is.
   */
  @Bindable
  protected String mTitle;

  @NonNull
  public final LinearLayout optionLay;

  @NonNull
  public final LinearLayout pointLeftView;

  @NonNull
  public final LinearLayout pointRightView;

  @NonNull
  public final View splitView;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView countText;

  /**
   * The views come already resolved from the inflated layout and are fixed for the life of the
   * binding. _localFieldCount is the number of observable values ViewDataBinding will listen to.
   */
  protected MmanagePointItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout optionLay, LinearLayout pointLeftView, LinearLayout pointRightView,
      View splitView, TextView leftText, TextView titleText, TextView countText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.optionLay = optionLay;
    this.pointLeftView = pointLeftView;
    this.pointRightView = pointRightView;
    this.splitView = splitView;
    this.leftText = leftText;
    this.titleText = titleText;
    this.countText = countText;
  }

  public abstract void setEventDetailsHandler(@Nullable MusterPointHolder eventDetailsHandler);

  @Nullable
  public MusterPointHolder getEventDetailsHandler() {
    return mEventDetailsHandler;
  }

  public abstract void setMusterEvent(@Nullable MusterSummary musterEvent);

  @Nullable
  public MusterSummary getMusterEvent() {
    return mMusterEvent;
  }

  public abstract void setPointEntity(@Nullable MusterPoint pointEntity);

  @Nullable
  public MusterPoint getPointEntity() {
    return mPointEntity;
  }

  public abstract void setCount(@Nullable Long count);

  @Nullable
  public Long getCount() {
    return mCount;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  /**
   * Uses the default component and no parent, so the view is returned unattached. The caller must
   * place getRoot() in a container.
   */
  @NonNull
  public static MmanagePointItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A RecyclerView adapter typically passes its parent with attachToRoot false, so layout
   * parameters apply but the parent does not receive the view.
   */
  @NonNull
  public static MmanagePointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MmanagePointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Looks the layout up by resource id and returns the subclass that ViewDataBinding registers
    // for it.
    return ViewDataBinding.<MmanagePointItemBinding>inflateInternal(inflater, R.layout.mmanage_point_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MmanagePointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MmanagePointItemBinding>inflateInternal(inflater, R.layout.mmanage_point_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from mmanage_point_item, using the default binding component.
   */
  public static MmanagePointItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MmanagePointItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (MmanagePointItemBinding)bind(component, view, R.layout.mmanage_point_item);
  }
}
