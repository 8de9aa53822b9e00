/*
 * Connects the activity_muster_select_department layout to Java code. It keeps final references to
 * a back image, a search EditText inside its layout, a department ListView, an empty-state text, a
 * title and two linear layouts. Two bindable variables, the selected MusterPlan and a
 * MusterSelectDepHandlerListener, are each set through an abstract setter and read through a
 * getter. The static inflate and bind factories produce instances by giving the layout id and a
 * binding component to ViewDataBinding; the non-deprecated ones use DataBindingUtil's default
 * component.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterSelectDepHandlerListener;
import com.zallania.jalsatec.mustering.entity.MusterPlan;

public abstract class MusterSelectDepartmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backImage;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ListView departmentList;

  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Current selection; it is null until a MusterPlan is stored. Read it through
   * getSelectedDepartment, which returns it unchanged.
   */
  @Bindable
  protected MusterPlan mSelectedDepartment;

  /**
   * Listener variable; nothing here calls it, so it only acts once a setter implementation and the
   * layout use it.
   */
  @Bindable
  protected MusterSelectDepHandlerListener mDepartmentHandler;

  /**
   * Fields are assigned by parameter name, not by position. The parameter order, starting with
   * listLayout and ending with titleText, is the one callers must follow, and swapping the two
   * LinearLayouts or two TextViews would still compile.
   */
  protected MusterSelectDepartmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout listLayout, ImageView backImage, EditText searchEdit,
      ListView departmentList, LinearLayout rootLayout, RelativeLayout searchLayout,
      TextView emptyText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backImage = backImage;
    this.emptyText = emptyText;
    this.departmentList = departmentList;
    this.searchEdit = searchEdit;
    this.searchLayout = searchLayout;
    this.titleText = titleText;
    this.listLayout = listLayout;
    this.rootLayout = rootLayout;
  }

  /**
   * Abstract, so storing the value and refreshing views falls to the concrete subclass; passing
   * null clears the selection variable.
   */
  public abstract void setSelectedDepartment(@Nullable MusterPlan selectedDepartment);

  @Nullable
  public MusterPlan getSelectedDepartment() {
    return mSelectedDepartment;
  }

  public abstract void setDepartmentHandler(
      @Nullable MusterSelectDepHandlerListener departmentHandler);

  @Nullable
  public MusterSelectDepHandlerListener getDepartmentHandler() {
    return mDepartmentHandler;
  }

  @NonNull
  public static MusterSelectDepartmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MusterSelectDepartmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add or set the returned root
    // view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MusterSelectDepartmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MusterSelectDepartmentBinding>inflateInternal(inflater, R.layout.activity_muster_select_department, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MusterSelectDepartmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MusterSelectDepartmentBinding>inflateInternal(inflater, R.layout.activity_muster_select_department, null, false, component);
  }

  public static MusterSelectDepartmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MusterSelectDepartmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the binding found for view; a binding belonging to a different layout class raises
    // ClassCastException.
    return (MusterSelectDepartmentBinding)bind(component, view, R.layout.activity_muster_select_department);
  }
}
