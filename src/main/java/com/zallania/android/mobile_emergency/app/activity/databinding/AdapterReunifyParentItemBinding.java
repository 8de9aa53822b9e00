/*
 * Holds typed references to the views of the adapter_reunify_parent_item layout, plus two bindable
 * values: a Contact and an AlertRecord. Callers get an instance from a static inflate method, or
 * from bind on a view already inflated from that layout. Every route ends in ViewDataBinding,
 * which supplies the concrete subclass for the layout. Callers then assign both values through the
 * abstract setters, and the subclass copies them into the views when its bindings run.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.entity.AlertRecord;

public abstract class AdapterReunifyParentItemBinding extends ViewDataBinding {
  /**
   * Written by the subclass setter, which also marks it dirty and requests a rebind. It stays null
   * until a contact is set, and getParentEntity returns it unchanged.
   */
  @Bindable
  protected Contact mParentEntity;

  /**
   * Like the contact, set through the subclass setter so the change reaches the views. It may be
   * null, and the view adapters receive null in that case.
   */
  @Bindable
  protected AlertRecord mReunifyEntity;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout detailLayout;

  @NonNull
  public final LinearLayout parentInfoLayout;

  @NonNull
  public final LinearLayout otherInfoLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView noteText;

  /**
   * The views arrive already resolved from the inflated layout and are kept in final fields, so
   * they stay the same for the life of the binding. _localFieldCount is the number of observable
   * values ViewDataBinding tracks for this binding.
   */
  protected AdapterReunifyParentItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText nameEdit, LinearLayout rootLayout, LinearLayout infoLayout,
      LinearLayout headerLayout, LinearLayout detailLayout, LinearLayout parentInfoLayout,
      LinearLayout otherInfoLayout, TextView nameText, TextView countText, TextView dateText,
      TextView statusText, TextView noteText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameEdit = nameEdit;
    this.rootLayout = rootLayout;
    this.infoLayout = infoLayout;
    this.headerLayout = headerLayout;
    this.detailLayout = detailLayout;
    this.parentInfoLayout = parentInfoLayout;
    this.otherInfoLayout = otherInfoLayout;
    this.nameText = nameText;
    this.countText = countText;
    this.dateText = dateText;
    this.statusText = statusText;
    this.noteText = noteText;
  }

  public abstract void setParentEntity(@Nullable Contact parentEntity);

  @Nullable
  public Contact getParentEntity() {
    return mParentEntity;
  }

  public abstract void setReunifyEntity(@Nullable AlertRecord reunifyEntity);

  @Nullable
  public AlertRecord getReunifyEntity() {
    return mReunifyEntity;
  }

  /**
   * Uses the default binding component and no parent, so the new view is not attached to anything.
   * The caller must add getRoot() to a container itself.
   */
  @NonNull
  public static AdapterReunifyParentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passing a parent with attachToRoot false lets the parent's layout parameters apply without
   * adding the view. A RecyclerView adapter needs that when it creates item views.
   */
  @NonNull
  public static AdapterReunifyParentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AdapterReunifyParentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Looks the layout up by its resource id. The result is the subclass that ViewDataBinding
    // registers for that layout, which is why it can be returned as this type.
    return ViewDataBinding.<AdapterReunifyParentItemBinding>inflateInternal(inflater, R.layout.adapter_reunify_parent_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static AdapterReunifyParentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AdapterReunifyParentItemBinding>inflateInternal(inflater, R.layout.adapter_reunify_parent_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from adapter_reunify_parent_item instead of inflating a new one.
   * It uses the default binding component.
   */
  public static AdapterReunifyParentItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterReunifyParentItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (AdapterReunifyParentItemBinding)bind(component, view, R.layout.adapter_reunify_parent_item);
  }
}
