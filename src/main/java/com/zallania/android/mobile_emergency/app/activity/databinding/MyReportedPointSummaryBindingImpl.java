/*
 * Binding implementation for a point row driven by an item, a position and a status, using the
 * same eight-slot view mapping as the reported point item. Setters store values, set bits in a
 * dirty mask, notify listeners and request a rebind; the item and status are also registered in
 * observable slots 0 and 1 so their own changes feed back through onFieldChange. executeBindings
 * takes and clears the mask under the lock, then calls only the select-icon, title and distance
 * adapters whose inputs changed. The constructor invalidates everything, so the first pass updates
 * every bound view.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;

/**
 * Invalidate-all here is 0x10, not 0x20, because only three input bits, 0x1 to 0x4, are defined.
 */
public class MyReportedPointSummaryBindingImpl extends MyReportPointItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 4 to 7 receive the referenced views that have ids but no bound values; slots 0 to
        // 3 are the root and the three bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.option_lay, 4);
        sViewsWithIds.put(R.id.point_left_view, 5);
        sViewsWithIds.put(R.id.point_right_view, 6);
        sViewsWithIds.put(R.id.split_view, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout4;

    public MyReportedPointSummaryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Sizes the mapped array at 8, matching the highest slot index of 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private MyReportedPointSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2 matches the two observable slots, item and status, handled in
        // onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags that were used to find these views during mapping.
        this.iconImage.setTag(null);
        this.rootLayout4 = (android.widget.LinearLayout) bindings[0];
        this.rootLayout4.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        // Marks every input dirty so the first executeBindings applies all adapters.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites pending bits, but 0x10 appears in every mask tested in
                // executeBindings, so every adapter still runs.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 26, 6, 25 and 8 match the setters' notifyPropertyChanged calls; id 27 has no branch
        // here, so it returns false like any other unknown id.
        boolean variableSet = true;
        if (26 == variableId) {
            setItem((com.zallania.jalsatec.mustering.entity.MusterPoint) variable);
        }
        else if (6 == variableId) {
            setPosition((java.lang.Integer) variable);
        }
        else if (25 == variableId) {
            setStatus((com.zallania.jalsatec.mustering.entity.MusterSummary) variable);
        }
        else if (8 == variableId) {
            setHandler((com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.zallania.jalsatec.mustering.entity.MusterPoint Item) {
        // Moves observable slot 0 to the new item so that its whole-object changes set bit 0x1.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    public void setPosition(@Nullable java.lang.Integer Position) {
        // A plain Integer is not observed; only the 0x4 bit and a rebind request are recorded.
        this.position = Position;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setStatus(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary Status) {
        // Slot 1 observes the status, and its changes reach onChangeStatus and set bit 0x2.
        updateRegistration(1, Status);
        this.status = Status;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder Handler) {
        // Stored without a dirty bit or rebind request; executeBindings does not read the handler.
        this.handler = Handler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slots 0 and 1 exist here, so any other id returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((com.zallania.jalsatec.mustering.entity.MusterPoint) object, fieldId);
            case 1 :
                return onChangeStatus((com.zallania.jalsatec.mustering.entity.MusterSummary) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(com.zallania.jalsatec.mustering.entity.MusterPoint Item, int fieldId) {
        // Only fieldId 0, a change to the whole object, marks the item dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
            return false;
    }
    private boolean onChangeStatus(com.zallania.jalsatec.mustering.entity.MusterSummary Status, int fieldId) {
        // Same rule for the status: a change to a single property returns false and leaves the
        // mask unchanged.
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
        long dirtyFlags = 0;
        // Swapping the mask to zero under the lock keeps changes made during binding for the next
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallania.jalsatec.mustering.entity.MusterPoint item = this.item;
        int itemRelyDistance = 0;
        java.lang.Integer position = this.position;
        com.zallania.jalsatec.mustering.entity.MusterSummary status = this.status;

        // 0x14 is position 0x4 plus invalidate-all 0x10; safeUnbox turns a null position into 0
        // before it reaches the distance adapter.
        if ((dirtyFlags & 0x14L) != 0) {
            itemRelyDistance = ViewDataBinding.safeUnbox(position);
        }
        // 0x13 covers item 0x1, status 0x2 and invalidate-all; for example, after setStatus alone
        // the mask is 0x2, so only the select icon updates.
        if ((dirtyFlags & 0x13L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterPointSelectIcon(this.iconImage, status, item);
        }
        // 0x11 limits this to item changes or a full pass, since both adapters read only the item.
        if ((dirtyFlags & 0x11L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setPointNameText(this.titleText, item);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter.setPointDistanceInVisibility(this.subtitleText, item);
        }
        // A mask of 0x4, from setPosition alone, reaches this branch but not the visibility call
        // above.
        if ((dirtyFlags & 0x14L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter.setPointLocationDistanceTextView(this.subtitleText, itemRelyDistance);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: item
        0x2L: status
        0x4L: position
        0x10L: invalidate all
    */
}
