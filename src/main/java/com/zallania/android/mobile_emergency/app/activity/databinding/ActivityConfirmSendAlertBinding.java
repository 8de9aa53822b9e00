/*
 * Declares the typed binding for the activity_confirm_send_alert layout. It holds one final field
 * for each view it exposes and five bindable variables: a message, an Alert, an event listener, a
 * send flag and an alert id. Storing those variables and refreshing the views are left to a
 * concrete subclass through the abstract setters. Callers get an instance from a static inflate
 * overload, which inflates the layout resource, or from bind, which wraps a view already inflated
 * from it. The non-deprecated overloads supply the default binding component and then delegate to
 * the deprecated overloads that take an explicit one.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalsatec.slideview.SlideView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener;
import com.zallania.jalsatec.entity.Alert;

// [注释] 该类作用说明：负责适配或渲染UI视图，协调用户交互与业务数据展示。
public abstract class ActivityConfirmSendAlertBinding extends ViewDataBinding {
  /**
   * Every view field is final and annotated non-null. Each is assigned exactly once, from the
   * constructor argument of the same name, so code holding the binding reads these views without
   * null checks or findViewById.
   */
  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final LinearLayout sendLayout;

  @NonNull
  public final RelativeLayout topBarLayout;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final RelativeLayout bottomBarLayout;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final LinearLayout phoneLayout;

  @NonNull
  public final RelativeLayout statusLayout;

  @NonNull
  public final LinearLayout cancelLayout;

  @NonNull
  public final LinearLayout confirmLayout;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final EditText contentEdit;

  @NonNull
  public final EditText remarkEdit;

  @NonNull
  public final LinearLayout locationLayout;

  /**
   * Typed as a plain View, so only View methods are reachable without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final LinearLayout timerLayout;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final RelativeLayout pickerLayout;

  /**
   * arrowImage1 to arrowImage5 are five separate ImageView fields, each set from its own
   * positional constructor argument.
   */
  @NonNull
  public final ImageView arrowImage1;

  @NonNull
  public final ImageView arrowImage2;

  @NonNull
  public final ImageView arrowImage3;

  @NonNull
  public final ImageView arrowImage4;

  @NonNull
  public final ImageView arrowImage5;

  @NonNull
  public final ImageView iconImage2;

  @NonNull
  public final ImageView iconImage3;

  @NonNull
  public final ImageView iconImage4;

  @NonNull
  public final ImageView iconImage5;

  @NonNull
  public final LinearLayout photoLayout;

  @NonNull
  public final ListView receiverList;

  @NonNull
  public final ListView groupList;

  @NonNull
  public final ListView memberList;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout mediaLayout;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final FrameLayout mapFrame;

  @NonNull
  public final FrameLayout videoFrame;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final LinearLayout scrollContentLayout;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ScrollView mainScroll;

  @NonNull
  public final LinearLayout optionLayout;

  @NonNull
  public final LinearLayout detailLayout;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final LinearLayout groupLayout;

  @NonNull
  public final LinearLayout sectionLayout;

  @NonNull
  public final LinearLayout extraLayout1;

  @NonNull
  public final LinearLayout extraLayout2;

  /**
   * A widget from the com.jalsatec.slideview library rather than a platform view, so its API comes
   * from that library.
   */
  @NonNull
  public final SlideView slideView;

  @NonNull
  public final LinearLayout slideLayout;

  @NonNull
  public final ImageView slideIcon;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final RelativeLayout footerBarLayout;

  @NonNull
  public final LinearLayout summaryLayout;

  /**
   * detailText1 to detailText18 are eighteen TextView fields that arrive in numbered order.
   * Because they all share one type, passing the arguments in the wrong order would still compile
   * but give a name the wrong view.
   */
  @NonNull
  public final TextView detailText1;

  @NonNull
  public final TextView detailText2;

  @NonNull
  public final TextView detailText3;

  @NonNull
  public final TextView detailText4;

  @NonNull
  public final TextView detailText5;

  @NonNull
  public final TextView detailText6;

  @NonNull
  public final TextView detailText7;

  @NonNull
  public final TextView detailText8;

  @NonNull
  public final TextView detailText9;

  @NonNull
  public final TextView detailText10;

  @NonNull
  public final TextView detailText11;

  @NonNull
  public final TextView detailText12;

  @NonNull
  public final TextView detailText13;

  @NonNull
  public final TextView detailText14;

  @NonNull
  public final TextView detailText15;

  @NonNull
  public final TextView detailText16;

  @NonNull
  public final TextView detailText17;

  @NonNull
  public final TextView detailText18;

  @Bindable
  protected String message;

  @Bindable
  protected Alert alertEntity;

  @Bindable
  protected ConfirmSendAlertEventHandlerListener listener;

  /**
   * A boxed Boolean, so it is null until set. Any caller that unboxes the getter's result must
   * check for null first, or it throws NullPointerException.
   */
  @Bindable
  protected Boolean sendEnabled;

  /**
   * A boxed Long with the same null rule as sendEnabled: it stays null until a value is set.
   */
  @Bindable
  protected Long alertId;

  /**
   * Parameters follow field order and the subclass passes the views by position. Adding or
   * reordering a parameter must be matched at that call site, or neighbouring views of the same
   * type swap without any error.
   */
  protected ActivityConfirmSendAlertBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout actionLayout, RelativeLayout contentLayout,
      ImageView iconImage, LinearLayout footerLayout, LinearLayout sendLayout,
      RelativeLayout topBarLayout, ImageView closeImage, RelativeLayout bottomBarLayout,
      LinearLayout timeLayout, LinearLayout phoneLayout, RelativeLayout statusLayout,
      LinearLayout cancelLayout, LinearLayout confirmLayout, EditText nameEdit,
      EditText contentEdit, EditText remarkEdit, LinearLayout locationLayout, View divider,
      LinearLayout dateLayout, LinearLayout timerLayout, LinearLayout listLayout,
      RelativeLayout pickerLayout, ImageView arrowImage1, ImageView arrowImage2,
      ImageView arrowImage3, ImageView arrowImage4, ImageView arrowImage5, ImageView iconImage2,
      ImageView iconImage3, ImageView iconImage4, ImageView iconImage5, LinearLayout photoLayout,
      ListView receiverList, ListView groupList, ListView memberList, CardView cardView,
      LinearLayout mediaLayout, LinearLayout bodyLayout, FrameLayout mapFrame,
      FrameLayout videoFrame, RelativeLayout progressLayout, ProgressBar loadingBar,
      LinearLayout scrollContentLayout, RelativeLayout headerLayout, ScrollView mainScroll,
      LinearLayout optionLayout, LinearLayout detailLayout, LinearLayout buttonLayout,
      LinearLayout rowLayout, LinearLayout itemLayout, LinearLayout groupLayout,
      LinearLayout sectionLayout, LinearLayout extraLayout1, LinearLayout extraLayout2,
      SlideView slideView, LinearLayout slideLayout, ImageView slideIcon, TextView hintText,
      RelativeLayout footerBarLayout, LinearLayout summaryLayout, TextView detailText1,
      TextView detailText2, TextView detailText3, TextView detailText4, TextView detailText5,
      TextView detailText6, TextView detailText7, TextView detailText8, TextView detailText9,
      TextView detailText10, TextView detailText11, TextView detailText12, TextView detailText13,
      TextView detailText14, TextView detailText15, TextView detailText16, TextView detailText17,
      TextView detailText18) {
    // Passes the binding component, the root view and the count of locally observed fields to
    // ViewDataBinding, which uses the count to size its tracking of observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    // The views are stored only after super returns. Nothing in the base constructor can read
    // these fields, because they are still unset at that point.
    this.actionLayout = actionLayout;
    this.contentLayout = contentLayout;
    this.iconImage = iconImage;
    this.footerLayout = footerLayout;
    this.sendLayout = sendLayout;
    this.topBarLayout = topBarLayout;
    this.closeImage = closeImage;
    this.bottomBarLayout = bottomBarLayout;
    this.timeLayout = timeLayout;
    this.phoneLayout = phoneLayout;
    this.statusLayout = statusLayout;
    this.cancelLayout = cancelLayout;
    this.confirmLayout = confirmLayout;
    this.nameEdit = nameEdit;
    this.contentEdit = contentEdit;
    this.remarkEdit = remarkEdit;
    this.locationLayout = locationLayout;
    this.divider = divider;
    this.dateLayout = dateLayout;
    this.timerLayout = timerLayout;
    this.listLayout = listLayout;
    this.pickerLayout = pickerLayout;
    this.arrowImage1 = arrowImage1;
    this.arrowImage2 = arrowImage2;
    this.arrowImage3 = arrowImage3;
    this.arrowImage4 = arrowImage4;
    this.arrowImage5 = arrowImage5;
    this.iconImage2 = iconImage2;
    this.iconImage3 = iconImage3;
    this.iconImage4 = iconImage4;
    this.iconImage5 = iconImage5;
    this.photoLayout = photoLayout;
    this.receiverList = receiverList;
    this.groupList = groupList;
    this.memberList = memberList;
    this.cardView = cardView;
    this.mediaLayout = mediaLayout;
    this.bodyLayout = bodyLayout;
    this.mapFrame = mapFrame;
    this.videoFrame = videoFrame;
    this.progressLayout = progressLayout;
    this.loadingBar = loadingBar;
    this.scrollContentLayout = scrollContentLayout;
    this.headerLayout = headerLayout;
    this.mainScroll = mainScroll;
    this.optionLayout = optionLayout;
    this.detailLayout = detailLayout;
    this.buttonLayout = buttonLayout;
    this.rowLayout = rowLayout;
    this.itemLayout = itemLayout;
    this.groupLayout = groupLayout;
    this.sectionLayout = sectionLayout;
    this.extraLayout1 = extraLayout1;
    this.extraLayout2 = extraLayout2;
    this.slideView = slideView;
    this.slideLayout = slideLayout;
    this.slideIcon = slideIcon;
    this.hintText = hintText;
    this.footerBarLayout = footerBarLayout;
    this.summaryLayout = summaryLayout;
    this.detailText1 = detailText1;
    this.detailText2 = detailText2;
    this.detailText3 = detailText3;
    this.detailText4 = detailText4;
    this.detailText5 = detailText5;
    this.detailText6 = detailText6;
    this.detailText7 = detailText7;
    this.detailText8 = detailText8;
    this.detailText9 = detailText9;
    this.detailText10 = detailText10;
    this.detailText11 = detailText11;
    this.detailText12 = detailText12;
    this.detailText13 = detailText13;
    this.detailText14 = detailText14;
    this.detailText15 = detailText15;
    this.detailText16 = detailText16;
    this.detailText17 = detailText17;
    this.detailText18 = detailText18;
  }

  /**
   * Returns the stored value only and runs no binding work. Right after a setter call, the views
   * can still show the old value until pending bindings execute.
   */
  @Nullable
  public String getMessage() {
    return message;
  }

  /**
   * Abstract: the subclass stores the value and schedules the view update. The annotation allows
   * null.
   */
  public abstract void setMessage(@Nullable String message);

  @Nullable
  public Alert getAlertEntity() {
    return alertEntity;
  }

  public abstract void setAlertEntity(@Nullable Alert alertEntity);

  @Nullable
  public ConfirmSendAlertEventHandlerListener getListener() {
    return listener;
  }

  public abstract void setListener(@Nullable ConfirmSendAlertEventHandlerListener listener);

  @Nullable
  public Boolean getSendEnabled() {
    return sendEnabled;
  }

  public abstract void setSendEnabled(@Nullable Boolean sendEnabled);

  @Nullable
  public Long getAlertId() {
    return alertId;
  }

  public abstract void setAlertId(@Nullable Long alertId);

  /**
   * Shortest form: it adds the default component and calls the two-argument overload. That
   * overload inflates with a null parent and attachToRoot false, so the layout root's own layout
   * parameters are not resolved against any parent.
   */
  @NonNull
  public static ActivityConfirmSendAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Use this form when a parent is known. A non-null root lets LayoutInflater build layout
   * parameters for it, and attachToRoot true also adds the inflated view to root.
   */
  @NonNull
  public static ActivityConfirmSendAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Explicit-component form. The three-argument inflate ends here, and inflateInternal inflates
   * activity_confirm_send_alert and returns the binding tied to it.
   */
  @Deprecated
  @NonNull
  public static ActivityConfirmSendAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityConfirmSendAlertBinding>inflateInternal(inflater, R.layout.activity_confirm_send_alert, root, attachToRoot, component);
  }

  /**
   * Explicit-component form with no parent. inflate(inflater) ends here, passing a null root and
   * attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static ActivityConfirmSendAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityConfirmSendAlertBinding>inflateInternal(inflater, R.layout.activity_confirm_send_alert, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from activity_confirm_send_alert instead of inflating a
   * new one. The default component is filled in.
   */
  public static ActivityConfirmSendAlertBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityConfirmSendAlertBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Resolves the binding through ViewDataBinding.bind with this layout id and casts the result.
    // The cast only fits when the view came from this layout.
    return (ActivityConfirmSendAlertBinding)bind(component, view, R.layout.activity_confirm_send_alert);
  }
}
