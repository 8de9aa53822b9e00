/*
 * Gives typed access to the views of the activity_mustering_template_create layout and to two
 * bindable variables: a CreateTempHandlerListener and the MusterPlan being edited. The static
 * inflate and bind methods are the entry points. Both hand the layout id to ViewDataBinding, which
 * builds or finds the view tree and returns the concrete binding. The constructor then stores
 * twenty views in final fields that never change afterwards. Setting a variable is left to the
 * abstract setters, and the getters simply return the protected fields, which are null until
 * assigned.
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
import com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener;
import com.zallania.jalsatec.mustering.entity.MusterPlan;

public abstract class MusteringTemplateCreateBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final LinearLayout addressLayout;

  @NonNull
  public final LinearLayout phoneLayout;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final ScrollView formScrollView;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final LinearLayout pointLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final View bottomDivider;

  @Bindable
  protected CreateTempHandlerListener handlerListener;

  /**
   * Holds the plan the form works on; it is null by Java default until setTemplate assigns it in a
   * subclass.
   */
  @Bindable
  protected MusterPlan template;

  /**
   * The view arguments are matched by position, not by name. There are two plain View parameters
   * and seven LinearLayouts among them. For example, passing bottomDivider where dividerView
   * belongs would compile yet attach each field to the other divider.
   */
  protected MusteringTemplateCreateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, EditText nameEditText, ImageView clearButton, LinearLayout topLayout,
      View dividerView, LinearLayout contentLayout, RelativeLayout headerLayout,
      LinearLayout addressLayout, LinearLayout phoneLayout, LinearLayout timeLayout,
      LinearLayout actionLayout, ScrollView formScrollView, RelativeLayout footerLayout,
      LinearLayout pointLayout, TextView titleText, TextView subtitleText, TextView hintText,
      TextView labelText, TextView valueText, View bottomDivider) {
    // The local field count decides how many observable slots ViewDataBinding reserves for this
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.nameEditText = nameEditText;
    this.clearButton = clearButton;
    this.topLayout = topLayout;
    this.dividerView = dividerView;
    this.contentLayout = contentLayout;
    this.headerLayout = headerLayout;
    this.addressLayout = addressLayout;
    this.phoneLayout = phoneLayout;
    this.timeLayout = timeLayout;
    this.actionLayout = actionLayout;
    this.formScrollView = formScrollView;
    this.footerLayout = footerLayout;
    this.pointLayout = pointLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.hintText = hintText;
    this.labelText = labelText;
    this.valueText = valueText;
    this.bottomDivider = bottomDivider;
  }

  /**
   * Abstract; a null listener is allowed by the annotation, and what it means for the views is
   * decided by the subclass.
   */
  public abstract void setHandlerListener(@Nullable CreateTempHandlerListener handlerListener);

  @Nullable
  public CreateTempHandlerListener getHandlerListener() {
    return handlerListener;
  }

  public abstract void setTemplate(@Nullable MusterPlan template);

  @Nullable
  public MusterPlan getTemplate() {
    return template;
  }

  /**
   * Convenience overload that supplies DataBindingUtil's default component; with attachToRoot true
   * the inflated tree is added to root at once.
   */
  @NonNull
  public static MusteringTemplateCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MusteringTemplateCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Creates the views of R.layout.activity_mustering_template_create and returns them wrapped in
    // this binding type.
    return ViewDataBinding.<MusteringTemplateCreateBinding>inflateInternal(inflater, R.layout.activity_mustering_template_create, root, attachToRoot, component);
  }

  @NonNull
  public static MusteringTemplateCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated like the other overload that takes a component; callers normally use the
   * one-argument version.
   */
  @NonNull
  @Deprecated
  public static MusteringTemplateCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent (null root, attach false), so layout parameters from a container
    // are not applied until the caller places the view.
    return ViewDataBinding.<MusteringTemplateCreateBinding>inflateInternal(inflater, R.layout.activity_mustering_template_create, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from this layout, reusing it rather than creating new
   * views.
   */
  public static MusteringTemplateCreateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MusteringTemplateCreateBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view tree came from activity_mustering_template_create; bind looks the
    // binding up by that layout id.
    return (MusteringTemplateCreateBinding)bind(component, view, R.layout.activity_mustering_template_create);
  }
}
