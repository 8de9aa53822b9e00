/*
 * Exposes the views of the activity_reunification_progress layout to code and carries a single
 * bindable variable, the AlertRecord whose progress the screen shows. Instances come from the
 * static inflate and bind methods, which pass the layout id to ViewDataBinding.
 * ReunificationProgressBindingImpl is the subclass that resolves the views, implements setStudent
 * and pushes the record's fields into the views on each rebind. The constructor stores nineteen
 * views in final fields, set once, and getStudent returns the protected field as last assigned.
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
import com.zallania.jalsatec.entity.AlertRecord;

public abstract class ReunificationProgressBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final View releaseSplitView;

  @NonNull
  public final LinearLayout releaseInfoLayout;

  @NonNull
  public final LinearLayout transferInfoLayout;

  @NonNull
  public final LinearLayout transferProgressLayout;

  @NonNull
  public final View transferSplitView;

  @NonNull
  public final LinearLayout kidholdInfoLayout;

  @NonNull
  public final LinearLayout kidholdProgressLayout;

  @NonNull
  public final LinearLayout missingProgressLayout;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final View kidholdSplitView;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView releaseTitleText;

  @NonNull
  public final TextView transferTitleText;

  @NonNull
  public final TextView kidholdTitleText;

  @NonNull
  public final TextView missingTitleText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView timeText;

  @Bindable
  protected AlertRecord student;

  /**
   * Views arrive in a fixed positional order that the implementing subclass must follow exactly.
   * The three split views are plain View and eleven of the arguments are LinearLayouts, so a
   * misplaced argument still compiles but binds the wrong view.
   */
  protected ReunificationProgressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, LinearLayout progressLayout, View releaseSplitView,
      LinearLayout releaseInfoLayout, LinearLayout transferInfoLayout,
      LinearLayout transferProgressLayout, View transferSplitView, LinearLayout kidholdInfoLayout,
      LinearLayout kidholdProgressLayout, LinearLayout missingProgressLayout,
      LinearLayout statusLayout, View kidholdSplitView, LinearLayout footerLayout,
      TextView releaseTitleText, TextView transferTitleText, TextView kidholdTitleText,
      TextView missingTitleText, TextView statusText, TextView timeText) {
    // ReunificationProgressBindingImpl passes 0 here, so no observable fields are tracked for this
    // layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.progressLayout = progressLayout;
    this.releaseSplitView = releaseSplitView;
    this.releaseInfoLayout = releaseInfoLayout;
    this.transferInfoLayout = transferInfoLayout;
    this.transferProgressLayout = transferProgressLayout;
    this.transferSplitView = transferSplitView;
    this.kidholdInfoLayout = kidholdInfoLayout;
    this.kidholdProgressLayout = kidholdProgressLayout;
    this.missingProgressLayout = missingProgressLayout;
    this.statusLayout = statusLayout;
    this.kidholdSplitView = kidholdSplitView;
    this.footerLayout = footerLayout;
    this.releaseTitleText = releaseTitleText;
    this.transferTitleText = transferTitleText;
    this.kidholdTitleText = kidholdTitleText;
    this.missingTitleText = missingTitleText;
    this.statusText = statusText;
    this.timeText = timeText;
  }

  /**
   * Abstract here; the implementation stores the record, sets a dirty bit and requests a rebind,
   * so the views update later rather than inside this call.
   */
  public abstract void setStudent(@Nullable AlertRecord student);

  @Nullable
  public AlertRecord getStudent() {
    return student;
  }

  /**
   * Supplies the default binding component; if attachToRoot is false, root is used only for layout
   * parameters.
   */
  @NonNull
  public static ReunificationProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReunificationProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_reunification_progress, and the library returns the binding built
    // for that layout.
    return ViewDataBinding.<ReunificationProgressBinding>inflateInternal(inflater, R.layout.activity_reunification_progress, root, attachToRoot, component);
  }

  /**
   * Shortest entry point: no parent and the default component.
   */
  @NonNull
  public static ReunificationProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReunificationProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root with attach false, so the caller must add the returned root view to a window or
    // container itself.
    return ViewDataBinding.<ReunificationProgressBinding>inflateInternal(inflater, R.layout.activity_reunification_progress, null, false, component);
  }

  /**
   * For a view tree already inflated from this layout; it delegates to the component overload with
   * the default component.
   */
  public static ReunificationProgressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReunificationProgressBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or builds the binding for the given view by the layout id; the cast relies on that
    // id mapping to this type.
    return (ReunificationProgressBinding)bind(component, view, R.layout.activity_reunification_progress);
  }
}
