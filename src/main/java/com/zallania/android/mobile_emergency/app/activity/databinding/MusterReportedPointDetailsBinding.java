/*
 * Connects the activity_muster_reported_point_details layout to Java code. It keeps final
 * references to its header, name, address, content and footer layouts, to five TextViews and to a
 * ListView of reports. Six bindable variables are written through abstract setters that a subclass
 * implements and read back through getters: a MusterPoint, an index, a flag, a status code, an
 * event handler and a MusterSummary item. All three Integer and Boolean values are boxed and may
 * be null. Instances are built by the static inflate and bind factories, which pass the layout id
 * and a binding component to ViewDataBinding.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.ReportedPointDetailsActivityEventHandler;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

public abstract class MusterReportedPointDetailsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout addressLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView statusText;

  /**
   * Report entity variable; it is separate from mPointItem, which holds a MusterSummary rather
   * than a MusterPoint.
   */
  @Bindable
  protected MusterPoint mReportEntity;

  /**
   * Boxed index that is null until set, so it can be told apart from index zero.
   */
  @Bindable
  protected Integer mReportIndex;

  @NonNull
  public final TextView timeText;

  /**
   * Boxed flag with three states: true, false and null for unset. Unboxing it directly to boolean
   * throws NullPointerException when it is null.
   */
  @Bindable
  protected Boolean mReportFlag;

  /**
   * Status code kept as a nullable Integer. Callers comparing it with == against another Integer
   * compare references, so use equals or unbox after a null check.
   */
  @Bindable
  protected Integer mReportStatus;

  @Bindable
  protected ReportedPointDetailsActivityEventHandler mReportedPointEventHandler;

  @NonNull
  public final ListView reportList;

  @Bindable
  protected MusterSummary mPointItem;

  /**
   * reportList comes first among the parameters but is assigned last, and five TextViews follow
   * one another. Callers must match this exact parameter order, because swapped TextView arguments
   * compile without complaint.
   */
  protected MusterReportedPointDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ListView reportList, LinearLayout addressLayout,
      LinearLayout contentLayout, LinearLayout footerLayout, LinearLayout headerLayout,
      LinearLayout nameLayout, TextView addressText, TextView countText, TextView nameText,
      TextView statusText, TextView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressLayout = addressLayout;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
    this.headerLayout = headerLayout;
    this.nameLayout = nameLayout;
    this.addressText = addressText;
    this.countText = countText;
    this.nameText = nameText;
    this.statusText = statusText;
    this.timeText = timeText;
    this.reportList = reportList;
  }

  public abstract void setReportEntity(@Nullable MusterPoint reportEntity);

  @Nullable
  public MusterPoint getReportEntity() {
    return mReportEntity;
  }

  public abstract void setReportIndex(@Nullable Integer reportIndex);

  @Nullable
  public Integer getReportIndex() {
    return mReportIndex;
  }

  /**
   * Accepts null. Implementations and readers of getReportFlag must treat null as a distinct third
   * state.
   */
  public abstract void setReportFlag(@Nullable Boolean reportFlag);

  @Nullable
  public Boolean getReportFlag() {
    return mReportFlag;
  }

  public abstract void setReportStatus(@Nullable Integer reportStatus);

  @Nullable
  public Integer getReportStatus() {
    return mReportStatus;
  }

  public abstract void setReportedPointEventHandler(
      @Nullable ReportedPointDetailsActivityEventHandler reportedPointEventHandler);

  @Nullable
  public ReportedPointDetailsActivityEventHandler getReportedPointEventHandler() {
    return mReportedPointEventHandler;
  }

  public abstract void setPointItem(@Nullable MusterSummary pointItem);

  @Nullable
  public MusterSummary getPointItem() {
    return mPointItem;
  }

  @NonNull
  public static MusterReportedPointDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; root may be null, in which case nothing is attached
    // whatever attachToRoot says.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MusterReportedPointDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MusterReportedPointDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MusterReportedPointDetailsBinding>inflateInternal(inflater, R.layout.activity_muster_reported_point_details, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MusterReportedPointDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attachment, leaving placement of the root view to the
    // caller.
    return ViewDataBinding.<MusterReportedPointDetailsBinding>inflateInternal(inflater, R.layout.activity_muster_reported_point_details, null, false, component);
  }

  public static MusterReportedPointDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MusterReportedPointDetailsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the looked-up binding to this type, so a view from another layout leads to
    // ClassCastException.
    return (MusterReportedPointDetailsBinding)bind(component, view, R.layout.activity_muster_reported_point_details);
  }
}
