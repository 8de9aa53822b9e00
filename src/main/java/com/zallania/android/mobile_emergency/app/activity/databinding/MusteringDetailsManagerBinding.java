/*
 * Connects the activity_mustering_details_manager layout to Java code. It holds final references
 * to a button, header, body and footer layouts, an icon, three TextViews, a divider and a tab area
 * made of a TabHost, its TabWidget and a FrameLayout for content. Five bindable variables are each
 * written through an abstract setter and read through a getter: a handler, a GroupEntity, a
 * MusterSummary, a MusterUser and an enabled flag. The static inflate and bind factories create
 * instances by passing the layout id and a binding component to ViewDataBinding.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;

public abstract class MusteringDetailsManagerBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final FrameLayout contentLayout;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final RelativeLayout tabLayout;

  @Bindable
  protected ManagerMusterDetailsActivityHandler mManagerHandler;

  @NonNull
  public final TextView countText;

  /**
   * GroupEntity variable. It is separate from mPointEntity, a MusterSummary, and from
   * mDetailEntity, a MusterUser, and each has its own setter.
   */
  @Bindable
  protected GroupEntity mMusterEntity;

  @Bindable
  protected MusterSummary mPointEntity;

  @Bindable
  protected MusterUser mDetailEntity;

  @NonNull
  public final TextView titleText;

  /**
   * Boxed flag that may be null when unset. Unboxing it to boolean without a check throws
   * NullPointerException.
   */
  @Bindable
  protected Boolean mEnabledFlag;

  /**
   * A TabHost used outside a TabActivity needs setup() before tabs are added; this binding only
   * holds the reference.
   */
  @NonNull
  public final TabHost tabHost;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final TabWidget tabWidget;

  /**
   * Thirteen views arrive in an order unlike the field order and are assigned by name. Several
   * share a type (three LinearLayouts, three TextViews), so callers must keep this exact parameter
   * order or views will be swapped silently.
   */
  protected MusteringDetailsManagerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button actionButton, LinearLayout bodyLayout,
      LinearLayout footerLayout, View dividerView, LinearLayout headerLayout, ImageView iconImage,
      FrameLayout contentLayout, TabHost tabHost, RelativeLayout tabLayout, TabWidget tabWidget,
      TextView countText, TextView titleText, TextView stateText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.bodyLayout = bodyLayout;
    this.contentLayout = contentLayout;
    this.dividerView = dividerView;
    this.footerLayout = footerLayout;
    this.headerLayout = headerLayout;
    this.iconImage = iconImage;
    this.countText = countText;
    this.tabHost = tabHost;
    this.tabWidget = tabWidget;
    this.titleText = titleText;
    this.tabLayout = tabLayout;
    this.stateText = stateText;
  }

  public abstract void setManagerHandler(
      @Nullable ManagerMusterDetailsActivityHandler managerHandler);

  @Nullable
  public ManagerMusterDetailsActivityHandler getManagerHandler() {
    return mManagerHandler;
  }

  public abstract void setMusterEntity(@Nullable GroupEntity musterEntity);

  @Nullable
  public GroupEntity getMusterEntity() {
    return mMusterEntity;
  }

  public abstract void setPointEntity(@Nullable MusterSummary pointEntity);

  @Nullable
  public MusterSummary getPointEntity() {
    return mPointEntity;
  }

  public abstract void setDetailEntity(@Nullable MusterUser detailEntity);

  @Nullable
  public MusterUser getDetailEntity() {
    return mDetailEntity;
  }

  /**
   * Accepts null as well as true and false; any reader of getEnabledFlag must handle all three.
   */
  public abstract void setEnabledFlag(@Nullable Boolean enabledFlag);

  @Nullable
  public Boolean getEnabledFlag() {
    return mEnabledFlag;
  }

  @NonNull
  public static MusteringDetailsManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component; attachToRoot true adds the inflated view to root when root is
    // not null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MusteringDetailsManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MusteringDetailsManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MusteringDetailsManagerBinding>inflateInternal(inflater, R.layout.activity_mustering_details_manager, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MusteringDetailsManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and no attachment, so the caller places the returned root view itself.
    return ViewDataBinding.<MusteringDetailsManagerBinding>inflateInternal(inflater, R.layout.activity_mustering_details_manager, null, false, component);
  }

  public static MusteringDetailsManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MusteringDetailsManagerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // A binding of another class found for view raises ClassCastException at this cast.
    return (MusteringDetailsManagerBinding)bind(component, view, R.layout.activity_mustering_details_manager);
  }
}
