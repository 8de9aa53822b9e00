/*
 * Connects the reunification_student_view layout to Java code. It keeps final references to its
 * nested layouts, a photo image and the TextViews for name, grade, parent, school, state, time and
 * remark. Three bindable variables are written through abstract setters and read through getters:
 * an AlertRecord item and two listeners, one for release events and one for transfer events.
 * Instances are created through the static inflate and bind factories, which pass the layout id
 * and a binding component to ViewDataBinding; the non-deprecated ones use the default component.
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
import com.zallania.jalsatec.dataBindingEventHandler.ReunifyReleaseEventHandlerListener;
import com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener;
import com.zallania.jalsatec.entity.AlertRecord;

public abstract class ReunificationStudentViewBinding extends ViewDataBinding {
  /**
   * Release listener variable, kept apart from mTransferEventHandler. Each has its own setter, so
   * setting one leaves the other null until it is set too.
   */
  @Bindable
  protected ReunifyReleaseEventHandlerListener mReleaseEventHandler;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout detailLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final ImageView photoImage;

  @NonNull
  public final TextView remarkText;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView schoolText;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final TextView timeText;

  /**
   * Record shown by this view; it is null until setItem stores one, and getItem returns it
   * unchanged.
   */
  @Bindable
  protected AlertRecord mItem;

  /**
   * Transfer listener variable; it is set and read independently of the release listener.
   */
  @Bindable
  protected ReunifyTransferEventHandlerListener mTransferEventHandler;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView gradeText;

  @NonNull
  public final TextView parentText;

  /**
   * Fifteen view arguments come in an order that differs from the field order and are matched by
   * name. Seven TextViews and six LinearLayouts share types, so an argument out of place compiles
   * yet binds the wrong view.
   */
  protected ReunificationStudentViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout actionLayout, LinearLayout contentLayout,
      ImageView photoImage, LinearLayout detailLayout, LinearLayout footerLayout,
      LinearLayout infoLayout, TextView remarkText, TextView schoolText, TextView stateText,
      TextView timeText, TextView nameText, TextView gradeText, TextView parentText,
      LinearLayout rootLayout, LinearLayout statusLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionLayout = actionLayout;
    this.contentLayout = contentLayout;
    this.detailLayout = detailLayout;
    this.footerLayout = footerLayout;
    this.infoLayout = infoLayout;
    this.photoImage = photoImage;
    this.remarkText = remarkText;
    this.rootLayout = rootLayout;
    this.schoolText = schoolText;
    this.statusLayout = statusLayout;
    this.stateText = stateText;
    this.timeText = timeText;
    this.nameText = nameText;
    this.gradeText = gradeText;
    this.parentText = parentText;
  }

  public abstract void setReleaseEventHandler(
      @Nullable ReunifyReleaseEventHandlerListener releaseEventHandler);

  @Nullable
  public ReunifyReleaseEventHandlerListener getReleaseEventHandler() {
    return mReleaseEventHandler;
  }

  /**
   * Abstract, so the concrete subclass decides how storing the item refreshes the bound views;
   * null is accepted.
   */
  public abstract void setItem(@Nullable AlertRecord item);

  @Nullable
  public AlertRecord getItem() {
    return mItem;
  }

  public abstract void setTransferEventHandler(
      @Nullable ReunifyTransferEventHandlerListener transferEventHandler);

  @Nullable
  public ReunifyTransferEventHandlerListener getTransferEventHandler() {
    return mTransferEventHandler;
  }

  @NonNull
  public static ReunificationStudentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ReunificationStudentViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attachment, so the caller must attach the returned root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReunificationStudentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ReunificationStudentViewBinding>inflateInternal(inflater, R.layout.reunification_student_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ReunificationStudentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ReunificationStudentViewBinding>inflateInternal(inflater, R.layout.reunification_student_view, null, false, component);
  }

  public static ReunificationStudentViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReunificationStudentViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast expects the binding found for view to be this class; any other binding type throws
    // ClassCastException.
    return (ReunificationStudentViewBinding)bind(component, view, R.layout.reunification_student_view);
  }
}
