/*
 * Implements the my_reported_point_item row binding by keeping a bit mask of changed inputs and
 * applying only the affected binding adapters on each rebind. Setters for the reported point,
 * member and index store the value, OR in their bit, notify listeners and request a rebind, while
 * observable objects registered in slots 0 to 2 report their own changes through onFieldChange.
 * executeBindings copies and clears the mask under the instance lock and then calls the icon,
 * title and distance adapters whose bits are set. The constructor starts with every bit pending so
 * the first pass sets every view.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;

public class MyReportedPointItemBindingImpl extends MyReportedPointItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to binding-array slots 4 to 7 for views that are referenced but receive no
        // bound values; slots 0 to 3 hold the root and the three bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.option_lay, 4);
        sViewsWithIds.put(R.id.point_left_view, 5);
        sViewsWithIds.put(R.id.point_right_view, 6);
        sViewsWithIds.put(R.id.split_view, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public MyReportedPointItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 8-element array, one slot per index 0 to 7 used by the private
        // constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private MyReportedPointItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 3 reserves observable slots 0 to 2, the ids that onFieldChange
        // handles; array slots 1 to 7 map to the superclass views in parameter order.
        super(bindingComponent, root, 3
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags that identified these views while they were being mapped.
        this.pointIcon.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.pointTitleText.setTag(null);
        this.pointCountText.setTag(null);
        // Records this binding on the root view so it can be found from that view again later.
        setRootTag(root);
        // Sets the invalidate-all bit so the first executeBindings runs every adapter even though
        // no setter has been called yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which drops individual bits; 0x20 is part of every mask
                // that executeBindings tests, so every branch still runs.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one from an observer callback not yet bound, counts as
            // pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The numeric ids match the ones each setter passes to notifyPropertyChanged, for example
        // 26 for setReportedPoint; an unknown id returns false, and a value of the wrong type
        // throws ClassCastException at the cast.
        boolean variableSet = true;
        if (26 == variableId) {
            setReportedPoint((com.zallania.jalsatec.mustering.entity.MusterPoint) variable);
        }
        else if (27 == variableId) {
            setMusterMember((com.zallania.jalsatec.mustering.entity.MusterUser) variable);
        }
        else if (6 == variableId) {
            setPointIndex((java.lang.Integer) variable);
        }
        else if (25 == variableId) {
            setMusterEvent((com.zallania.jalsatec.mustering.entity.MusterSummary) variable);
        }
        else if (8 == variableId) {
            setEventHandler((com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPointIndex(@Nullable java.lang.Integer PointIndex) {
        // No observer registration is needed for a plain Integer, so only the value, the 0x8 bit
        // and a rebind request are recorded.
        this.mPointIndex = PointIndex;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * Stores only: no bit is set and no rebind is requested, and executeBindings never reads
     * mEventHandler.
     */
    @Override
    public void setEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointHolder EventHandler) {
        this.mEventHandler = EventHandler;
    }
    @Override
    public void setMusterEvent(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary MusterEvent) {
        // Like the handler, stored without a dirty bit; executeBindings does not use the summary.
        this.mMusterEvent = MusterEvent;
    }
    @Override
    public void setReportedPoint(@Nullable com.zallania.jalsatec.mustering.entity.MusterPoint ReportedPoint) {
        // Attaches observable slot 0 to the new point and drops the registration on the previous
        // one, so only the current point's changes reach onFieldChange case 0.
        updateRegistration(0, ReportedPoint);
        this.mReportedPoint = ReportedPoint;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    public void setMusterMember(@Nullable com.zallania.jalsatec.mustering.entity.MusterUser MusterMember) {
        // Slot 1 listens to the member, whose changes set bit 0x2 through onChangeMusterMember.
        updateRegistration(1, MusterMember);
        this.mMusterMember = MusterMember;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeReportedPoint((com.zallania.jalsatec.mustering.entity.MusterPoint) object, fieldId);
            case 1 :
                return onChangeMusterMember((com.zallania.jalsatec.mustering.entity.MusterUser) object, fieldId);
            case 2 :
                return onChangeMusterEvent((com.zallania.jalsatec.mustering.entity.MusterSummary) object, fieldId);
        }
        return false;
    }
    private boolean onChangeReportedPoint(com.zallania.jalsatec.mustering.entity.MusterPoint ReportedPoint, int fieldId) {
        // fieldId 0 is the data binding id for a change to the whole object, so only that case
        // marks the point dirty; changes to single properties are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
            return false;
    }
    private boolean onChangeMusterMember(com.zallania.jalsatec.mustering.entity.MusterUser MusterMember, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
            return false;
    }
    private boolean onChangeMusterEvent(com.zallania.jalsatec.mustering.entity.MusterSummary MusterEvent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
            return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and then zeroing the mask under the lock means a change that arrives during
        // binding sets a fresh bit for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallania.jalsatec.mustering.entity.MusterPoint reportedPoint = this.mReportedPoint;
        int pointCountTextPointIndex = 0;
        com.zallania.jalsatec.mustering.entity.MusterUser musterMember = this.mMusterMember;
        java.lang.Integer pointIndex = this.mPointIndex;

        // 0x28 is the index bit 0x8 plus invalidate-all 0x20; for example, after setPointIndex
        // alone the mask is 0x8, so this runs and the index is unboxed.
        if ((dirtyFlags & 0x28L) != 0) {
            pointCountTextPointIndex = ViewDataBinding.safeUnbox(pointIndex);
        }
        // 0x23 covers point 0x1, member 0x2 and invalidate-all 0x20, the inputs the icon adapter
        // reads; a mask of only 0x8 skips it.
        if ((dirtyFlags & 0x23L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMyReportedPointIcon(this.pointIcon, musterMember, reportedPoint);
        }
        // 0x21 means the point changed or everything is invalid; both adapters read only the
        // point.
        if ((dirtyFlags & 0x21L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setPointNameText(this.pointTitleText, reportedPoint);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter.setPointDistanceInVisibility(this.pointCountText, reportedPoint);
        }
        // This runs after the visibility adapter, so on a full pass the distance text is written
        // after visibility has been applied to the same view.
        if ((dirtyFlags & 0x28L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter.setPointLocationDistanceTextView(this.pointCountText, pointCountTextPointIndex);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: reportedPoint
        0x2L: musterMember
        0x4L: musterEvent
        0x8L: pointIndex
        0x20L: invalidate all
    */
}
