/*
 * Gives typed access to the views of the activity_musterpoint_edit layout and to the three
 * bindable variables its expressions read: a handler, a MusterPoint and a MusterPlan. Callers get
 * an instance only through the static inflate or bind factories, which pass the layout id to
 * ViewDataBinding so it can create or find the views and return the concrete binding. The
 * constructor stores each view once in a final field. Pushing a new variable into the views is
 * left to the abstract setters, while the getters return whatever the protected fields hold, null
 * included.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointEditActivityHandler;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

public abstract class MusterPointEditBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final EditText addressEditText;

  @NonNull
  public final ImageView clearNameButton;

  @NonNull
  public final ImageView clearAddressButton;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ScrollView formScrollView;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView addressLabel;

  @NonNull
  public final TextView saveText;

  @Bindable
  protected MusterPointEditActivityHandler handlerListener;

  @Bindable
  protected MusterPoint muster;

  @Bindable
  protected MusterPlan template;

  /**
   * _localFieldCount goes straight to ViewDataBinding, which sizes its table of watched fields
   * from it. The views are matched by position, so callers must keep this parameter order.
   * nameEditText and addressEditText share a type, so swapping them would still compile but would
   * wire each field to the other box.
   */
  protected MusterPointEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, EditText nameEditText, EditText addressEditText,
      ImageView clearNameButton, ImageView clearAddressButton, LinearLayout topLayout,
      LinearLayout contentLayout, LinearLayout footerLayout, ScrollView formScrollView,
      RelativeLayout titleLayout, TextView titleText, TextView nameLabel, TextView addressLabel,
      TextView saveText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.nameEditText = nameEditText;
    this.addressEditText = addressEditText;
    this.clearNameButton = clearNameButton;
    this.clearAddressButton = clearAddressButton;
    this.topLayout = topLayout;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
    this.formScrollView = formScrollView;
    this.titleLayout = titleLayout;
    this.titleText = titleText;
    this.nameLabel = nameLabel;
    this.addressLabel = addressLabel;
    this.saveText = saveText;
  }

  /**
   * Abstract, so how a new handler reaches the views is up to the subclass; the annotation allows
   * null.
   */
  public abstract void setHandlerListener(@Nullable MusterPointEditActivityHandler handlerListener);

  @Nullable
  public MusterPointEditActivityHandler getHandlerListener() {
    return handlerListener;
  }

  public abstract void setMuster(@Nullable MusterPoint muster);

  @Nullable
  public MusterPoint getMuster() {
    return muster;
  }

  public abstract void setTemplate(@Nullable MusterPlan template);

  @Nullable
  public MusterPlan getTemplate() {
    return template;
  }

  /**
   * Uses the library's default binding component. With attachToRoot false, root only supplies
   * layout parameters and the caller adds the view itself.
   */
  @NonNull
  public static MusterPointEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MusterPointEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_musterpoint_edit; the explicit type argument fixes the return
    // type to this binding.
    return ViewDataBinding.<MusterPointEditBinding>inflateInternal(inflater, R.layout.activity_musterpoint_edit, root, attachToRoot, component);
  }

  @NonNull
  public static MusterPointEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MusterPointEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent: root is null and attach is false, so the returned root view gets no parent layout
    // parameters and must be placed by the caller, for example through setContentView.
    return ViewDataBinding.<MusterPointEditBinding>inflateInternal(inflater, R.layout.activity_musterpoint_edit, null, false, component);
  }

  public static MusterPointEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MusterPointEditBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view tree already inflated from activity_musterpoint_edit instead of inflating a new
    // one; the cast relies on that layout id resolving to this binding type.
    return (MusterPointEditBinding)bind(component, view, R.layout.activity_musterpoint_edit);
  }
}
