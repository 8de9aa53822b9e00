/*
 * Declares the binding for the my_report_point_item layout. It holds seven final view fields and
 * four bindable variables: a row position, a MusterPointHolder handler, a MusterSummary status and
 * a MusterPoint item. The setters are abstract, so a subclass stores the values and refreshes the
 * views. Static inflate overloads create a new view tree, bind wraps an existing one, and the
 * shorter forms of each add the default binding component before delegating.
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
import com.zallania.jalsatec.mustering.entity.MusterSummary;

// [注释] 该类作用说明：负责适配或渲染UI视图，协调用户交互与业务数据展示。
public abstract class MyReportPointItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * A boxed Integer, so it is null until set. Unboxing it as a position without a null check
   * throws NullPointerException.
   */
  @Bindable
  protected Integer position;

  @Bindable
  protected MusterPointHolder handler;

  @Bindable
  protected MusterSummary status;

  @Bindable
  protected MusterPoint item;

  /**
   * Three LinearLayout parameters sit side by side, and so do the two TextViews. Reordering any of
   * them still compiles but attaches the wrong view to a field.
   */
  protected MyReportPointItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconImage, LinearLayout leftLayout, LinearLayout rightLayout,
      LinearLayout rootLayout, View divider, TextView titleText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconImage = iconImage;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
    this.rootLayout = rootLayout;
    this.divider = divider;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  /**
   * Returns the stored value only; views are not refreshed here.
   */
  @Nullable
  public Integer getPosition() {
    return position;
  }

  public abstract void setPosition(@Nullable Integer position);

  @Nullable
  public MusterPointHolder getHandler() {
    return handler;
  }

  public abstract void setHandler(@Nullable MusterPointHolder handler);

  @Nullable
  public MusterSummary getStatus() {
    return status;
  }

  public abstract void setStatus(@Nullable MusterSummary status);

  @Nullable
  public MusterPoint getItem() {
    return item;
  }

  /**
   * Abstract: the subclass stores the item and updates the views, and the annotation allows null.
   * The other three variables follow the same pattern.
   */
  public abstract void setItem(@Nullable MusterPoint item);

  /**
   * Inflates with no parent through the component overload, which passes a null root and
   * attachToRoot false.
   */
  @NonNull
  public static MyReportPointItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A non-null root lets layout parameters be built for that parent, and attachToRoot true also
   * adds the row view to it.
   */
  @NonNull
  public static MyReportPointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MyReportPointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both inflate paths end in inflateInternal with the my_report_point_item resource id, either
    // here or in the overload below.
    return ViewDataBinding.<MyReportPointItemBinding>inflateInternal(inflater, R.layout.my_report_point_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MyReportPointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MyReportPointItemBinding>inflateInternal(inflater, R.layout.my_report_point_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from my_report_point_item rather than inflating a new one.
   */
  public static MyReportPointItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MyReportPointItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is only valid when the view came from my_report_point_item.
    return (MyReportPointItemBinding)bind(component, view, R.layout.my_report_point_item);
  }
}
