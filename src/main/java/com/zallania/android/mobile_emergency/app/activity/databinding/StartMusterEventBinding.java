/*
 * Holds typed references to the views of the activity_start_muster_event layout, plus two bindable
 * values: a MusterPlan and a StartMusterActivityEventHandler. Callers create an instance with a
 * static inflate method, or wrap an existing view with bind. Both go through ViewDataBinding with
 * this layout's resource id, and ViewDataBinding supplies the concrete subclass. That subclass
 * implements the two abstract setters, and the getters return the last stored values.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.StartMusterActivityEventHandler;
import com.zallania.jalsatec.mustering.entity.MusterPlan;

public abstract class StartMusterEventBinding extends ViewDataBinding {
  /**
   * Written by the subclass implementation of setMusterEvent; null until a plan is set.
   */
  @Bindable
  protected MusterPlan mMusterEvent;

  /**
   * Set through the subclass setter; getEventHandler returns null until one is assigned.
   */
  @Bindable
  protected StartMusterActivityEventHandler mEventHandler;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout startLayout;

  @NonNull
  public final LinearLayout endLayout;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final EditText noteEdit;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final LinearLayout placeLayout;

  @NonNull
  public final LinearLayout optionLayout;

  @NonNull
  public final RelativeLayout buttonLayout;

  @NonNull
  public final TextView startText;

  @NonNull
  public final TextView endText;

  @NonNull
  public final TextView noteText;

  /**
   * The views come already resolved from the inflated layout and are fixed for the life of the
   * binding. _localFieldCount is the number of observable values ViewDataBinding will track.
   */
  protected StartMusterEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconView, LinearLayout startLayout, LinearLayout endLayout, EditText nameEdit,
      EditText noteEdit, LinearLayout timeLayout, LinearLayout placeLayout,
      LinearLayout optionLayout, RelativeLayout buttonLayout, TextView startText, TextView endText,
      TextView noteText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.startLayout = startLayout;
    this.endLayout = endLayout;
    this.nameEdit = nameEdit;
    this.noteEdit = noteEdit;
    this.timeLayout = timeLayout;
    this.placeLayout = placeLayout;
    this.optionLayout = optionLayout;
    this.buttonLayout = buttonLayout;
    this.startText = startText;
    this.endText = endText;
    this.noteText = noteText;
  }

  public abstract void setEventHandler(@Nullable StartMusterActivityEventHandler eventHandler);

  @Nullable
  public StartMusterActivityEventHandler getEventHandler() {
    return mEventHandler;
  }

  /**
   * Uses the default component and no parent, so the returned root is not attached to anything.
   */
  @NonNull
  public static StartMusterEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, the parent only supplies layout parameters; with true, the view is
   * added to it.
   */
  @NonNull
  public static StartMusterEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static StartMusterEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Resolves the layout by its resource id and returns the subclass that ViewDataBinding
    // registers for it.
    return ViewDataBinding.<StartMusterEventBinding>inflateInternal(inflater, R.layout.activity_start_muster_event, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static StartMusterEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<StartMusterEventBinding>inflateInternal(inflater, R.layout.activity_start_muster_event, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_start_muster_event, using the default binding
   * component.
   */
  public static StartMusterEventBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StartMusterEventBinding bind(@NonNull View view, @Nullable Object component) {
    return (StartMusterEventBinding)bind(component, view, R.layout.activity_start_muster_event);
  }

  /**
   * Declared after the factory methods but works the same way as setEventHandler: the subclass
   * stores the plan, and getMusterEvent returns it.
   */
  public abstract void setMusterEvent(@Nullable MusterPlan musterEvent);

  @Nullable
  public MusterPlan getMusterEvent() {
    return mMusterEvent;
  }
}
