/*
 * Binds the muster_manager_statics_activity layout, giving typed access to its 39 image, layout,
 * list, scroll and text views. It also carries the same five bindable variables as
 * ManagerMusterMyreportActivityBinding, except that the handler is a
 * ManagerMusterStaticsActivityHandler. Construction takes every view as an argument in a fixed
 * order and keeps it in a final field, so no view reference can be swapped later. The static
 * inflate and bind methods route through ViewDataBinding with this layout id and cast the result,
 * while the variable setters are left abstract for a subclass that tracks which views need
 * rebinding.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;

public abstract class ManagerMusterStaticsActivityBinding extends ViewDataBinding {
  /**
   * The view fields below are non-null because the constructor receives each one from the inflated
   * hierarchy; they are final and have no setter, so a reference never changes after construction.
   */
  @NonNull
  public final ImageView backImage;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final LinearLayout detailLayout;

  @NonNull
  public final LinearLayout summaryLayout;

  @NonNull
  public final LinearLayout flagLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final ImageView pointImage;

  @NonNull
  public final ImageView reportImage;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final ImageView exportImage;

  @NonNull
  public final ImageView refreshImage;

  @NonNull
  public final ImageView chartImage;

  @NonNull
  public final ImageView chartIcon;

  @NonNull
  public final ImageView chartBadge;

  /**
   * itemList is a plain ListView reference; nothing in this class fills it, so its rows come from
   * an adapter set elsewhere.
   */
  @NonNull
  public final ListView itemList;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final LinearLayout middleLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout chartLayout;

  @NonNull
  public final LinearLayout statisticLayout;

  @NonNull
  public final LinearLayout countLayout;

  @NonNull
  public final LinearLayout rateLayout;

  @NonNull
  public final FrameLayout chartFrame;

  @NonNull
  public final LinearLayout abnormalLayout;

  @NonNull
  public final LinearLayout pendingLayout;

  @NonNull
  public final LinearLayout doneLayout;

  @NonNull
  public final LinearLayout signedLayout;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final LinearLayout extraLayout;

  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView rateText;

  /**
   * The bindable variables are protected so the concrete subclass can read them during its own
   * binding pass; outside code goes through the getters and the abstract setters.
   */
  @Bindable
  protected ManagerMusterStaticsActivityHandler handler;

  @Bindable
  protected GroupEntity detail;

  @Bindable
  protected MusterSummary summary;

  @Bindable
  protected MusterUser record;

  @Bindable
  protected Boolean flag;

  /**
   * The parameter order must match the order in which the subclass passes the views found in the
   * root. Many arguments share a type, such as the ImageView and LinearLayout runs, so if that
   * order drifted two views would be swapped with no compile error.
   */
  protected ManagerMusterStaticsActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView backImage, RelativeLayout headerLayout,
      LinearLayout detailLayout, LinearLayout summaryLayout, LinearLayout flagLayout,
      ImageView iconImage, ImageView arrowImage, ImageView statusImage, ImageView pointImage,
      ImageView reportImage, ImageView shareImage, ImageView exportImage, ImageView refreshImage,
      ImageView chartImage, ImageView chartIcon, ImageView chartBadge, ListView itemList,
      LinearLayout topLayout, LinearLayout middleLayout, LinearLayout bottomLayout,
      LinearLayout contentLayout, ScrollView scrollView, LinearLayout chartLayout,
      LinearLayout statisticLayout, LinearLayout countLayout, LinearLayout rateLayout,
      FrameLayout chartFrame, LinearLayout abnormalLayout, LinearLayout pendingLayout,
      LinearLayout doneLayout, LinearLayout signedLayout, RelativeLayout footerLayout,
      LinearLayout extraLayout, RelativeLayout bottomBar, TextView titleText, TextView valueText,
      TextView hintText, TextView countText, TextView rateText) {
    // Java requires the super call before any field is assigned; _localFieldCount tells
    // ViewDataBinding how many observable variables the subclass may register.
    super(_bindingComponent, _root, _localFieldCount);
    this.backImage = backImage;
    this.headerLayout = headerLayout;
    this.detailLayout = detailLayout;
    this.summaryLayout = summaryLayout;
    this.flagLayout = flagLayout;
    this.iconImage = iconImage;
    this.arrowImage = arrowImage;
    this.statusImage = statusImage;
    this.pointImage = pointImage;
    this.reportImage = reportImage;
    this.shareImage = shareImage;
    this.exportImage = exportImage;
    this.refreshImage = refreshImage;
    this.chartImage = chartImage;
    this.chartIcon = chartIcon;
    this.chartBadge = chartBadge;
    this.itemList = itemList;
    this.topLayout = topLayout;
    this.middleLayout = middleLayout;
    this.bottomLayout = bottomLayout;
    this.contentLayout = contentLayout;
    this.scrollView = scrollView;
    this.chartLayout = chartLayout;
    this.statisticLayout = statisticLayout;
    this.countLayout = countLayout;
    this.rateLayout = rateLayout;
    this.chartFrame = chartFrame;
    this.abnormalLayout = abnormalLayout;
    this.pendingLayout = pendingLayout;
    this.doneLayout = doneLayout;
    this.signedLayout = signedLayout;
    this.footerLayout = footerLayout;
    this.extraLayout = extraLayout;
    this.bottomBar = bottomBar;
    this.titleText = titleText;
    this.valueText = valueText;
    this.hintText = hintText;
    this.countText = countText;
    this.rateText = rateText;
  }

  /**
   * Leaves it to the subclass whether a new value marks views dirty and schedules a rebind.
   */
  public abstract void setHandler(@Nullable ManagerMusterStaticsActivityHandler handler);

  public abstract void setDetail(@Nullable GroupEntity detail);

  public abstract void setFlag(@Nullable Boolean flag);

  public abstract void setSummary(@Nullable MusterSummary summary);

  public abstract void setRecord(@Nullable MusterUser record);

  /**
   * Each getter returns only what the last setter stored, or null if that setter never ran.
   */
  @Nullable
  public ManagerMusterStaticsActivityHandler getHandler() {
    return handler;
  }

  @Nullable
  public GroupEntity getDetail() {
    return detail;
  }

  @Nullable
  public Boolean getFlag() {
    return flag;
  }

  @Nullable
  public MusterSummary getSummary() {
    return summary;
  }

  @Nullable
  public MusterUser getRecord() {
    return record;
  }

  /**
   * Shorthand that supplies the default component and no parent.
   */
  @NonNull
  public static ManagerMusterStaticsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ManagerMusterStaticsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToParent false inflates a detached root, so its layout parameters
    // are not resolved against any container.
    return (ManagerMusterStaticsActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.muster_manager_statics_activity, null, false, component);
  }

  /**
   * Use this overload when the root should take its layout parameters from parent; passing true
   * also adds the root to parent.
   */
  @NonNull
  public static ManagerMusterStaticsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ManagerMusterStaticsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return (ManagerMusterStaticsActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.muster_manager_statics_activity, parent, attachToParent, component);
  }

  /**
   * Attaches a binding to a view already inflated from this layout instead of inflating a new
   * tree.
   */
  public static ManagerMusterStaticsActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ManagerMusterStaticsActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id is passed so ViewDataBinding can pick the binding class that belongs to
    // muster_manager_statics_activity.
    return (ManagerMusterStaticsActivityBinding)bind(component, view, R.layout.muster_manager_statics_activity);
  }
}
