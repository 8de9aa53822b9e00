/*
 * Binds the activity_muster_event_list layout to fifteen final view fields: list views, a TabHost
 * with its TabWidget and content frame, and header, search, empty and loading layouts. It also
 * holds four bindable variables: an event handler, a GroupEntity, and a page index and page size.
 * Instances come from the static inflate overloads or from bind on an existing view. The shorter
 * overloads add the default component and delegate to the deprecated ones, and the variables
 * change only through abstract setters a subclass implements.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterEventListActivityHandler;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;

// [注释] 该类作用说明：负责适配或渲染UI视图，协调用户交互与业务数据展示。
public abstract class ActivityMusterEventListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backImage;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * eventListView is typed as CustomRefreshListView while listView is a plain ListView. Code that
   * needs the custom list type's methods must go through eventListView.
   */
  @NonNull
  public final CustomRefreshListView eventListView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final ImageView filterImage;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final TabHost tabHost;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final TabWidget tabWidget;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView countText;

  @Bindable
  protected MusterEventListActivityHandler eventHandler;

  @Bindable
  protected GroupEntity eventEntity;

  /**
   * The paging values are boxed Integers and stay null until set. Arithmetic on them unboxes, so
   * it throws NullPointerException unless null is checked first.
   */
  @Bindable
  protected Integer pageIndex;

  @Bindable
  protected Integer pageSize;

  /**
   * Views arrive positionally in field order. Several share a type (ImageView, LinearLayout,
   * RelativeLayout, TextView), so swapped arguments would compile and attach the wrong view to a
   * field.
   */
  protected ActivityMusterEventListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView backImage, LinearLayout titleLayout,
      CustomRefreshListView eventListView, ListView listView, View divider,
      LinearLayout emptyLayout, LinearLayout loadingLayout, ImageView filterImage,
      FrameLayout contentFrame, TabHost tabHost, RelativeLayout searchLayout, TabWidget tabWidget,
      RelativeLayout headerLayout, TextView titleText, TextView countText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backImage = backImage;
    this.titleLayout = titleLayout;
    this.eventListView = eventListView;
    this.listView = listView;
    this.divider = divider;
    this.emptyLayout = emptyLayout;
    this.loadingLayout = loadingLayout;
    this.filterImage = filterImage;
    this.contentFrame = contentFrame;
    this.tabHost = tabHost;
    this.searchLayout = searchLayout;
    this.tabWidget = tabWidget;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.countText = countText;
  }

  /**
   * Reads the last stored handler; no binding work happens here.
   */
  @Nullable
  public MusterEventListActivityHandler getEventHandler() {
    return eventHandler;
  }

  /**
   * Abstract: the subclass stores the handler and refreshes the views. The annotation allows null.
   */
  public abstract void setEventHandler(@Nullable MusterEventListActivityHandler eventHandler);

  @Nullable
  public GroupEntity getEventEntity() {
    return eventEntity;
  }

  public abstract void setEventEntity(@Nullable GroupEntity eventEntity);

  @Nullable
  public Integer getPageIndex() {
    return pageIndex;
  }

  public abstract void setPageIndex(@Nullable Integer pageIndex);

  @Nullable
  public Integer getPageSize() {
    return pageSize;
  }

  public abstract void setPageSize(@Nullable Integer pageSize);

  /**
   * Inflates without a parent through the component overload. That overload passes a null root, so
   * the root element's layout parameters are not resolved.
   */
  @NonNull
  public static ActivityMusterEventListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMusterEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMusterEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends in inflateInternal with the activity_muster_event_list resource id,
    // either here or in the overload below.
    return ViewDataBinding.<ActivityMusterEventListBinding>inflateInternal(inflater, R.layout.activity_muster_event_list, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityMusterEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMusterEventListBinding>inflateInternal(inflater, R.layout.activity_muster_event_list, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_muster_event_list. The cast in the next overload
   * assumes the view came from that layout.
   */
  public static ActivityMusterEventListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMusterEventListBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityMusterEventListBinding)bind(component, view, R.layout.activity_muster_event_list);
  }
}
