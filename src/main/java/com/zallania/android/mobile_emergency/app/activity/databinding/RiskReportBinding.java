/*
 * Holds typed references to the views of the activity_risk_report layout, plus two bindable
 * values: a Task2 and a RiskReportEventHandler. These views include a map frame, a search box, a
 * report list and an empty-state frame. Instances come from the static inflate methods, which
 * inflate that layout, or from bind on a view already inflated from it. Both routes go through
 * ViewDataBinding, which supplies the concrete subclass. The values are set through abstract
 * setters implemented there, and each getter returns what was last stored.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.alert.riskReport.eventHandler.RiskReportEventHandler;
import com.zallania.jalsatec.alert.riskReport.myView.MyRecycleView;
import com.zallania.jalsatec.entity.Task2;

public abstract class RiskReportBinding extends ViewDataBinding {
  /**
   * Written by the subclass setter; null until a report is set.
   */
  @Bindable
  protected Task2 mRiskReport;

  /**
   * Set through the subclass setter like the report. The getter returns null until a handler is
   * assigned.
   */
  @Bindable
  protected RiskReportEventHandler mEventHandler;

  @NonNull
  public final RelativeLayout riskRootLayout;

  @NonNull
  public final FrameLayout mapFrame;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final MyRecycleView reportList;

  @NonNull
  public final FrameLayout emptyFrame;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final RelativeLayout summaryLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final TextView titleText;

  /**
   * The views arrive already resolved from the inflated layout and stay fixed for the life of the
   * binding. _localFieldCount is the number of observable values ViewDataBinding tracks.
   */
  protected RiskReportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout riskRootLayout, FrameLayout mapFrame, LinearLayout contentLayout,
      ImageView backImage, EditText searchEdit, MyRecycleView reportList, FrameLayout emptyFrame,
      ImageView iconOne, ImageView iconTwo, CardView cardView, LinearLayout headerLayout,
      LinearLayout footerLayout, RelativeLayout summaryLayout, LinearLayout bottomLayout,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.riskRootLayout = riskRootLayout;
    this.mapFrame = mapFrame;
    this.contentLayout = contentLayout;
    this.backImage = backImage;
    this.searchEdit = searchEdit;
    this.reportList = reportList;
    this.emptyFrame = emptyFrame;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.cardView = cardView;
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.summaryLayout = summaryLayout;
    this.bottomLayout = bottomLayout;
    this.titleText = titleText;
  }

  public abstract void setRiskReport(@Nullable Task2 riskReport);

  @Nullable
  public Task2 getRiskReport() {
    return mRiskReport;
  }

  public abstract void setEventHandler(@Nullable RiskReportEventHandler eventHandler);

  @Nullable
  public RiskReportEventHandler getEventHandler() {
    return mEventHandler;
  }

  /**
   * Uses the default component and no parent, so the activity receives an unattached root to pass
   * to setContentView or a container.
   */
  @NonNull
  public static RiskReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true, the inflated view is added to root before it is returned.
   */
  @NonNull
  public static RiskReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RiskReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Looks the layout up by its resource id and returns the subclass that ViewDataBinding
    // registers for activity_risk_report.
    return ViewDataBinding.<RiskReportBinding>inflateInternal(inflater, R.layout.activity_risk_report, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static RiskReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Same as the overload above with no parent and no attachment.
    return ViewDataBinding.<RiskReportBinding>inflateInternal(inflater, R.layout.activity_risk_report, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_risk_report instead of inflating a new one.
   */
  public static RiskReportBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RiskReportBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the binding found for the view being of this type.
    return (RiskReportBinding)bind(component, view, R.layout.activity_risk_report);
  }
}
