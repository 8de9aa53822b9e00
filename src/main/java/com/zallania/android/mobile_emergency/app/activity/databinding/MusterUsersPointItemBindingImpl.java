/*
 * Implements the point-item binding by tracking which bound variables changed in a bit mask and
 * applying only the view updates they affect. Setting record or detail registers the object for
 * change events, sets its dirty bit and requests a rebind. Later change events from either object
 * arrive in onFieldChange, which sets the same bit. executeBindings then takes and clears the mask
 * under a lock and calls MusterEventDetailsBindAdapter for the icon and the name text.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterUser;

public class MusterUsersPointItemBindingImpl extends MusterUsersPointItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Lists the views that have an id but no binding expression, each mapped to its slot in the
   * bindings array; slots 0 to 2 are filled by mapBindings without this table.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.option_lay, 3);
    sViewsWithIds.put(R.id.point_left_view, 4);
    sViewsWithIds.put(R.id.split_view, 5);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;

  // dirty bits: 0x1 record, 0x2 detail, 0x8 rebind everything
  private long mDirtyFlags = -1;

  /**
   * Six is the size of the bindings array: the root at slot 0, the two bound views at 1 and 2, and
   * the three id-only views at 3 to 5.
   */
  public MusterUsersPointItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private MusterUsersPointItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 2 is the local field count: slot 0 holds the observed record and slot 1 the observed
    // detail, matching the ids used by updateRegistration and onFieldChange.
    super(bindingComponent, root, 2
        , (android.widget.ImageView) bindings[1]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[4]
        , (android.view.View) bindings[5]
        , (android.widget.TextView) bindings[2]
        );
    // Clears the tags on the views mapBindings located, then setRootTag records this binding on
    // the root so a later bind on that view can find it.
    this.iconView.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.nameText.setTag(null);
    setRootTag(root);
    // Marks everything dirty, so the first binding pass calls both adapters even if no variable
    // has been set yet.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  // variable ids: 47 record, 26 detail, 8 eventHandler
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Any other id leaves variableSet false, so a caller setting variables generically can tell
    // that this layout does not use that id.
    boolean variableSet = true;
    if (47 == variableId) {
      setRecord((MusterUser) variable);
    }
    else if (26 == variableId) {
      setDetail((MusterPoint) variable);
    }
    else if (8 == variableId) {
      setEventHandler((MusterPointHolder) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setEventHandler(@Nullable MusterPointHolder EventHandler) {
    // Only stores the handler: no dirty bit is set and no rebind is requested, because
    // executeBindings reads only record and detail.
    this.eventHandler = EventHandler;
  }
  @Override
  public void setDetail(@Nullable MusterPoint Detail) {
    // updateRegistration stops listening to the previous detail and starts listening to the new
    // one in slot 1; setRecord does the same in slot 0.
    updateRegistration(1, Detail);
    this.detail = Detail;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(26);
    super.requestRebind();
  }
  @Override
  public void setRecord(@Nullable MusterUser Record) {
    updateRegistration(0, Record);
    this.record = Record;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(47);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeRecord((MusterUser) object, fieldId);
      case 1 :
        return onChangeDetail((MusterPoint) object, fieldId);
    }
    return false;
  }
  /**
   * Only field id 0, the whole-object change id, marks record dirty; a change to a single property
   * returns false and causes no rebind.
   */
  private boolean onChangeRecord(MusterUser Record, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDetail(MusterPoint Detail, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // The mask is copied and reset while the lock is held, so a setter running during the pass
    // adds its bit to the fresh mask and triggers its own rebind.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.zallania.jalsatec.mustering.entity.MusterUser record = this.record;
    com.zallania.jalsatec.mustering.entity.MusterPoint detail = this.detail;

    // 0xb covers record, detail and the rebind-everything bit, since the icon depends on both
    // variables; a setRecord call alone gives mask 0x1, and 0x1 & 0xb is non-zero.
    if ((dirtyFlags & 0xbL) != 0) {
            MusterEventDetailsBindAdapter.setUserPointSelectIcon(this.iconView, record, detail);
    }
    // 0xa covers only detail and the rebind-everything bit, so a record change alone (0x1 & 0xa =
    // 0) leaves the name text untouched.
    if ((dirtyFlags & 0xaL) != 0) {
            MusterEventDetailsBindAdapter.setPointNameText(this.nameText, detail);
    }
  }
}
