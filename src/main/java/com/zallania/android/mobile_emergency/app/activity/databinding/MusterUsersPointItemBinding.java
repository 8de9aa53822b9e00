/*
 * Binds the muster_users_point_item layout, giving typed access to five views and three bindable
 * variables: a MusterPointHolder event handler, a MusterPoint and a MusterUser.
 * MusterUsersPointItemBindingImpl supplies the setters and the binding pass. This class holds the
 * shared fields, the getters and the static inflate and bind entry points, each of which passes
 * the layout id to ViewDataBinding and casts the result.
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
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterUser;

public abstract class MusterUsersPointItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout optionLayout;

  @NonNull
  public final LinearLayout pointLeftLayout;

  /**
   * splitView is kept as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View splitView;

  @NonNull
  public final TextView nameText;

  @Bindable
  protected MusterPointHolder eventHandler;

  @Bindable
  protected MusterPoint detail;

  @Bindable
  protected MusterUser record;

  /**
   * MusterUsersPointItemBindingImpl passes 2 as the local field count, one slot each for the
   * observed record and detail, and takes the views from fixed positions of its mapped bindings
   * array.
   */
  protected MusterUsersPointItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView iconView, LinearLayout optionLayout,
      LinearLayout pointLeftLayout, View splitView, TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.optionLayout = optionLayout;
    this.pointLeftLayout = pointLeftLayout;
    this.splitView = splitView;
    this.nameText = nameText;
  }

  /**
   * The three setters are implemented in MusterUsersPointItemBindingImpl, where only detail and
   * record schedule a rebind.
   */
  public abstract void setEventHandler(@Nullable MusterPointHolder eventHandler);

  public abstract void setDetail(@Nullable MusterPoint detail);

  public abstract void setRecord(@Nullable MusterUser record);

  @Nullable
  public MusterPointHolder getEventHandler() {
    return eventHandler;
  }

  @Nullable
  public MusterPoint getDetail() {
    return detail;
  }

  @Nullable
  public MusterUser getRecord() {
    return record;
  }

  /**
   * Inflates a detached item with the default component and no parent.
   */
  @NonNull
  public static MusterUsersPointItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MusterUsersPointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (MusterUsersPointItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.muster_users_point_item, null, false, component);
  }

  /**
   * Passing the list or container as parent with attachToParent false lets the item take layout
   * parameters from it without being added to it.
   */
  @NonNull
  public static MusterUsersPointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MusterUsersPointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return (MusterUsersPointItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.muster_users_point_item, parent, attachToParent, component);
  }

  /**
   * Reuses a view already inflated from this layout instead of inflating a new one.
   */
  public static MusterUsersPointItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MusterUsersPointItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (MusterUsersPointItemBinding)bind(component, view, R.layout.muster_users_point_item);
  }
}
