/*
 * Connects the activity_muster_point_details layout to Java code. It keeps final references to the
 * name and address texts, the point image and two linear layouts. Four bindable variables are each
 * written through an abstract setter that a subclass implements and read through a plain getter: a
 * point count, an event handler, a MusterSummary item and a MusterPoint entity. Instances come
 * from the static inflate and bind factories, which hand the layout id and a binding component to
 * ViewDataBinding.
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
import com.zallania.jalsatec.mustering.dateBindingEventHandler.PointDetailsActivityEventHandler;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

public abstract class MusterPointDetailsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * Boxed Integer, so null stands for "not set yet" and is distinct from a count of zero.
   */
  @Bindable
  protected Integer mPointCount;

  @Bindable
  protected PointDetailsActivityEventHandler mPointDetailsEventHandler;

  @Bindable
  protected MusterSummary mPointItem;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView pointImage;

  @NonNull
  public final TextView addressText;

  /**
   * Holds a MusterPoint, while mPointItem holds a MusterSummary. The two variables have separate
   * setters and getters, so filling one leaves the other untouched in this class.
   */
  @Bindable
  protected MusterPoint mDetailsEntity;

  /**
   * Assignment is by parameter name and the parameter order differs from the field order. The two
   * TextViews and the two LinearLayouts are same-typed neighbours, so swapping their arguments
   * would still compile but bind the wrong views.
   */
  protected MusterPointDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nameText, TextView addressText, ImageView pointImage, LinearLayout actionLayout,
      LinearLayout infoLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionLayout = actionLayout;
    this.infoLayout = infoLayout;
    this.nameText = nameText;
    this.pointImage = pointImage;
    this.addressText = addressText;
  }

  public abstract void setPointCount(@Nullable Integer pointCount);

  @Nullable
  public Integer getPointCount() {
    return mPointCount;
  }

  public abstract void setPointDetailsEventHandler(
      @Nullable PointDetailsActivityEventHandler pointDetailsEventHandler);

  @Nullable
  public PointDetailsActivityEventHandler getPointDetailsEventHandler() {
    return mPointDetailsEventHandler;
  }

  public abstract void setPointItem(@Nullable MusterSummary pointItem);

  @Nullable
  public MusterSummary getPointItem() {
    return mPointItem;
  }

  public abstract void setDetailsEntity(@Nullable MusterPoint detailsEntity);

  @Nullable
  public MusterPoint getDetailsEntity() {
    return mDetailsEntity;
  }

  @NonNull
  public static MusterPointDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component; pass attachToRoot true only when root should receive the
    // inflated view as a child.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MusterPointDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null root and false for attachment, so the caller must place the returned root view
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MusterPointDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MusterPointDetailsBinding>inflateInternal(inflater, R.layout.activity_muster_point_details, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MusterPointDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MusterPointDetailsBinding>inflateInternal(inflater, R.layout.activity_muster_point_details, null, false, component);
  }

  public static MusterPointDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MusterPointDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast fails with ClassCastException if the binding found for view is of another type.
    return (MusterPointDetailsBinding)bind(component, view, R.layout.activity_muster_point_details);
  }
}
