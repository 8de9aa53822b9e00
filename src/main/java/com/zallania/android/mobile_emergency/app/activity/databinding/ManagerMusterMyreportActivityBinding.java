/*
 * Binds the muster_manager_myreport_activity layout to five typed view references and five
 * bindable variables: a handler, a group entity, a muster summary, a muster user and a Boolean
 * flag. Callers get an instance through inflate or bind, which pass the layout id to
 * ViewDataBinding and cast the result back to this type. A subclass supplies the setters that
 * store each variable and schedule view updates, while the getters here only return the stored
 * value.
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
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;

public abstract class ManagerMusterMyreportActivityBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView countText;

  /**
   * The five protected variables start null and stay null until the matching setter runs, so each
   * getter may return null, as its annotation says.
   */
  @Bindable
  protected ManagerMusterDetailsActivityHandler handler;

  @Bindable
  protected GroupEntity detail;

  @Bindable
  protected MusterSummary summary;

  @Bindable
  protected MusterUser record;

  @Bindable
  protected Boolean flag;

  /**
   * _localFieldCount goes straight to ViewDataBinding, which sizes its table of observed objects
   * from it; the five views must already be found in the inflated root, since the fields are final
   * and set only here.
   */
  protected ManagerMusterMyreportActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout headerLayout, LinearLayout listLayout, TextView titleText,
      TextView valueText, TextView countText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.listLayout = listLayout;
    this.titleText = titleText;
    this.valueText = valueText;
    this.countText = countText;
  }

  /**
   * Each setter is abstract, so the concrete subclass decides how storing a variable marks views
   * for rebinding.
   */
  public abstract void setHandler(@Nullable ManagerMusterDetailsActivityHandler handler);

  public abstract void setDetail(@Nullable GroupEntity detail);

  public abstract void setFlag(@Nullable Boolean flag);

  public abstract void setSummary(@Nullable MusterSummary summary);

  public abstract void setRecord(@Nullable MusterUser record);

  @Nullable
  public ManagerMusterDetailsActivityHandler getHandler() {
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
   * Uses DataBindingUtil's default component; with no parent given, the root is inflated detached.
   */
  @NonNull
  public static ManagerMusterMyreportActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ManagerMusterMyreportActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false means the root gets no layout parameters from a container and is
    // not attached to one.
    return (ManagerMusterMyreportActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.muster_manager_myreport_activity, null, false, component);
  }

  /**
   * Pass the container as parent so the root takes its layout parameters; true also adds it to
   * that container.
   */
  @NonNull
  public static ManagerMusterMyreportActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ManagerMusterMyreportActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return (ManagerMusterMyreportActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.muster_manager_myreport_activity, parent, attachToParent, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new tree.
   */
  public static ManagerMusterMyreportActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ManagerMusterMyreportActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ManagerMusterMyreportActivityBinding)bind(component, view, R.layout.muster_manager_myreport_activity);
  }
}
