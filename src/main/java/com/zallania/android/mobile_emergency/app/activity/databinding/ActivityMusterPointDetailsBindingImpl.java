package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Concrete binding of MusterPointDetailsBinding. Its views are found by their tags binding_1 to binding_5 in
 * constructor order; each variable setter stores the value and asks for a rebind. setVariable
 * takes no variable id.
 */
public class ActivityMusterPointDetailsBindingImpl extends MusterPointDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public ActivityMusterPointDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityMusterPointDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            );
        for (int i = 1; i < bindings.length; i++) {
            ((View) bindings[i]).setTag(null);
        }
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void setPointCount(@Nullable java.lang.Integer pointCount) {
        this.mPointCount = pointCount;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setPointDetailsEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.PointDetailsActivityEventHandler pointDetailsEventHandler) {
        this.mPointDetailsEventHandler = pointDetailsEventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setPointItem(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary pointItem) {
        this.mPointItem = pointItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setDetailsEntity(@Nullable com.zallania.jalsatec.mustering.entity.MusterPoint detailsEntity) {
        this.mDetailsEntity = detailsEntity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The point's name and address; a tap on its address opens the point's location on the map
        // (the handler's onClickSeeLocation).
        final com.zallania.jalsatec.mustering.entity.MusterPoint point = mDetailsEntity;
        this.nameText.setText(point == null ? null : point.getName());
        this.addressText.setText(point == null ? null : point.getAddress());
        final com.zallania.jalsatec.mustering.dateBindingEventHandler.PointDetailsActivityEventHandler handler = mPointDetailsEventHandler;
        this.addressText.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickSeeLocation(v);
            }
        });
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
