/*
 * Gives typed access to the views of the activity_reunify_scan_stu_id_result layout, including a
 * ListView, and to two bindable variables: a ReunifyTransferEventHandlerListener and the
 * AlertRecord being shown. The static inflate and bind methods pass the layout id to
 * ViewDataBinding, which creates or finds the view tree and returns the concrete binding. The
 * constructor keeps seventeen views in final fields that are fixed from then on. The setters are
 * abstract, so a subclass decides how a new listener or record reaches the views, and the getters
 * return the m-prefixed protected fields as last assigned.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener;
import com.zallania.jalsatec.entity.AlertRecord;

public abstract class ReunifyScanStuIdResultBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout detailLayout;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final LinearLayout processStateLayout;

  @NonNull
  public final ListView stuList;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout confirmLayout;

  @NonNull
  public final LinearLayout processLayout;

  /**
   * The m prefix differs from the getter name, getListener, so code that reads the field directly
   * must use mListener. It stays null until assigned.
   */
  @Bindable
  protected ReunifyTransferEventHandlerListener mListener;

  @Bindable
  protected AlertRecord mInfo;

  /**
   * Arguments are bound by position. nameText, descriptionText, timeText and statusText are all
   * TextViews, so reordering them would still compile but show each value in the wrong place.
   */
  protected ReunifyScanStuIdResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, LinearLayout detailLayout, LinearLayout statusLayout,
      LinearLayout processStateLayout, ListView stuList, LinearLayout headerLayout,
      LinearLayout actionLayout, LinearLayout footerLayout, ScrollView contentScrollView,
      LinearLayout infoLayout, RelativeLayout bottomLayout, TextView nameText, TextView descriptionText,
      TextView timeText, TextView statusText, LinearLayout confirmLayout,
      LinearLayout processLayout) {
    // The local field count reserves slots in ViewDataBinding for any observable objects the
    // implementation chooses to watch.
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.detailLayout = detailLayout;
    this.statusLayout = statusLayout;
    this.processStateLayout = processStateLayout;
    this.stuList = stuList;
    this.headerLayout = headerLayout;
    this.actionLayout = actionLayout;
    this.footerLayout = footerLayout;
    this.contentScrollView = contentScrollView;
    this.infoLayout = infoLayout;
    this.bottomLayout = bottomLayout;
    this.nameText = nameText;
    this.descriptionText = descriptionText;
    this.timeText = timeText;
    this.statusText = statusText;
    this.confirmLayout = confirmLayout;
    this.processLayout = processLayout;
  }

  /**
   * Abstract; a null listener is allowed, and what that means for click handling is decided by the
   * implementation.
   */
  public abstract void setListener(@Nullable ReunifyTransferEventHandlerListener listener);

  @Nullable
  public ReunifyTransferEventHandlerListener getListener() {
    return mListener;
  }

  /**
   * Abstract; a null record is accepted by the annotation, and the implementing setter decides how
   * the views react to it.
   */
  public abstract void setInfo(@Nullable AlertRecord info);

  @Nullable
  public AlertRecord getInfo() {
    return mInfo;
  }

  /**
   * Uses DataBindingUtil's default component; with attachToRoot false, root only supplies layout
   * parameters.
   */
  @NonNull
  public static ReunifyScanStuIdResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReunifyScanStuIdResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_reunify_scan_stu_id_result and returns the binding the library
    // maps to that layout.
    return ViewDataBinding.<ReunifyScanStuIdResultBinding>inflateInternal(inflater, R.layout.activity_reunify_scan_stu_id_result, root, attachToRoot, component);
  }

  @NonNull
  public static ReunifyScanStuIdResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated like the other overload taking a component; the one-argument form passes the
   * default instead.
   */
  @NonNull
  @Deprecated
  public static ReunifyScanStuIdResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent (null root, attach false), so the caller must attach the returned
    // root view itself.
    return ViewDataBinding.<ReunifyScanStuIdResultBinding>inflateInternal(inflater, R.layout.activity_reunify_scan_stu_id_result, null, false, component);
  }

  /**
   * Wraps a tree already inflated from this layout instead of creating new views.
   */
  public static ReunifyScanStuIdResultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReunifyScanStuIdResultBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the view having come from activity_reunify_scan_stu_id_result, because
    // bind resolves the binding by that id.
    return (ReunifyScanStuIdResultBinding)bind(component, view, R.layout.activity_reunify_scan_stu_id_result);
  }
}
