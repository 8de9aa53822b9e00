/*
 * Implements the muster point item: it maps the inflated views, tracks changed values as bits in
 * mDirtyFlags, and on rebind writes the point name, title and report count into three text views.
 * The title, point and count setters each store the value, set a bit, announce the change and
 * request a rebind. The point is also registered as an observable, so a change reported from
 * inside it sets its bit again through onFieldChange. executeBindings takes the bits under the
 * lock and updates each view only when its own bit or the full-refresh bit 0x20 is set. The
 * handler and muster summary setters only store their values, and no view here reads them.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;

public class MmanagePointItemBindingImpl extends MmanagePointItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Marks four views that get fields but no bound values. The numbers are their slots in the
        // array from mapBindings.
        sViewsWithIds.put(R.id.option_lay, 4);
        sViewsWithIds.put(R.id.point_left_view, 5);
        sViewsWithIds.put(R.id.point_right_view, 6);
        sViewsWithIds.put(R.id.split_view, 7);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public MmanagePointItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 8 slots, with slot 0 holding the root LinearLayout, before the private
        // constructor reads them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private MmanagePointItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves two observable slots: slot 0 for the point and slot 1 for the muster
        // summary, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.leftText.setTag(null);
        this.titleText.setTag(null);
        this.countText.setTag(null);
        // Stores this binding on the root, then sets the full-refresh bit so the first pass fills
        // all three text views.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 covers bits 0x1 to 0x8, so overwriting with it alone is enough.
                mDirtyFlags = 0x20L;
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
        boolean variableSet = true;
        // 37, 26 and 36 are the ids the title, point and count setters notify. 25 and 8 reach the
        // two setters that only store their values. Any other id returns false.
        if (37 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (26 == variableId) {
            setPointEntity((com.zallania.jalsatec.mustering.entity.MusterPoint) variable);
        }
        else if (25 == variableId) {
            setMusterEvent((com.zallania.jalsatec.mustering.entity.MusterSummary) variable);
        }
        else if (36 == variableId) {
            setCount((java.lang.Long) variable);
        }
        else if (8 == variableId) {
            setEventDetailsHandler((com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEventDetailsHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder EventDetailsHandler) {
        // Sets no bit, sends no notification and requests no rebind.
        this.mEventDetailsHandler = EventDetailsHandler;
    }
    @Override
    public void setMusterEvent(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary MusterEvent) {
        this.mMusterEvent = MusterEvent;
    }
    @Override
    public void setPointEntity(@Nullable com.zallania.jalsatec.mustering.entity.MusterPoint PointEntity) {
        // Moves the change listener in slot 0 to the new point before storing it. Later changes
        // inside that point then arrive through onFieldChange.
        updateRegistration(0, PointEntity);
        this.mPointEntity = PointEntity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    public void setCount(@Nullable Long Count) {
        this.mCount = Count;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change notification by the slot it was registered under. Returning true tells
        // ViewDataBinding to schedule a rebind, and false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangePointEntity((com.zallania.jalsatec.mustering.entity.MusterPoint) object, fieldId);
            case 1 :
                return onChangeMusterEvent((com.zallania.jalsatec.mustering.entity.MusterSummary) object, fieldId);
        }
        return false;
    }
    private boolean onChangePointEntity(com.zallania.jalsatec.mustering.entity.MusterPoint PointEntity, int fieldId) {
        // Only field id 0 marks the point dirty. Any other field id returns false and causes no
        // rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMusterEvent(com.zallania.jalsatec.mustering.entity.MusterSummary MusterEvent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and clears the bits together under the lock, so a setter running during this
            // pass sets new bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // title
        java.lang.String title = mTitle;
        // pointEntity
        com.zallania.jalsatec.mustering.entity.MusterPoint pointEntity = mPointEntity;
        // count
        java.lang.Long count = mCount;
        // count != null
        boolean countJavaLangObjectNull = false;
        // count
        long countLong = 0L;

        // For example, a null count gives countLong 0 and a count of 12 gives 12. The adapter
        // therefore always gets a primitive and never unboxes null.
        if ((dirtyFlags & 0x28L) != 0) {
                // read count != null
                countJavaLangObjectNull = (count) != (null);

                // read count != null ? count : 0
                countLong = ((countJavaLangObjectNull) ? (count) : 0L);
        }
        // 0x21 is the point bit or the full-refresh bit. A null point is still handed to the
        // adapter.
        if ((dirtyFlags & 0x21L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setPointNameText(this.leftText, pointEntity);
        }
        // 0x24 is the title bit or the full-refresh bit.
        if ((dirtyFlags & 0x24L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setPointReportCountText(this.countText, countLong);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pointEntity
        flag 1 (0x2L): musterEvent
        flag 2 (0x4L): title
        flag 3 (0x8L): count
        flag 5 (0x20L): invalidate all
    flag mapping end*/
}
