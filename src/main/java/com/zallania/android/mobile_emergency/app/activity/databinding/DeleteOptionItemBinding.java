/*
 * Implements a binding whose label text follows one MusterPoint variable, filling its parent
 * class's view fields from a four-slot view array. Setting the detail, or a change notification
 * from it, sets a dirty bit and requests a rebind. executeBindings then takes and clears the bits
 * under the lock and, if any bit is set, renders the point's name into labelText through a binding
 * adapter.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;

// [注释] 该类作用说明：负责适配或渲染UI视图，协调用户交互与业务数据展示。
public class DeleteOptionItemBinding extends MusteringPointEditViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 2 and 3 of the objects array. Slots 0 and 1 are not listed here, and
     * their views get their tags cleared in the constructor.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    @NonNull
    private final LinearLayout rootLayout;
    // bit 0 (0x1L): detail changed, bit 1 (0x2L): full rebind
    private long dirtyFlags;

    static {
        sIncludes = null;
        viewIdMap.put(R.id.lay_delete_option, 2);
        viewIdMap.put(R.id.right_icon, 3);
    }
    public DeleteOptionItemBinding(@Nullable DataBindingComponent component,
            @NonNull View view) {
        // 4 is the size of the objects array: the root, the label, the delete option layout and
        // the right icon, in slots 0 to 3.
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, sIncludes, viewIdMap));
    }
    private DeleteOptionItemBinding(DataBindingComponent anyBindingComponent, View view, Object[] objects) {
        // 1 is the local field count, because only the detail variable is observed, at local id 0.
        super(anyBindingComponent, view, 1
            , (TextView) objects[1]
            , (LinearLayout) objects[2]
            , (ImageView) objects[3]
            );
        // -1 marks every bit dirty, and invalidateAll below then replaces the value with 0x2, so
        // the first pass always binds.
        this.dirtyFlags = -1;
        this.labelText.setTag(null);
        this.rootLayout = (LinearLayout) objects[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which leaves only the full-rebind bit. executeBindings
                // treats that bit the same as a detail change.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // This class accepts only variable id 26, for detail. Any other id returns false, which
        // tells the caller the variable does not belong here.
        if (26 == variableId) {
            setDetail((com.zallania.jalsatec.mustering.entity.MusterPoint) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDetail(@Nullable com.zallania.jalsatec.mustering.entity.MusterPoint Detail) {
        // Moves the local observer at id 0 onto the new point before storing it. Change
        // notifications from the new object then reach onFieldChange, and the old object no longer
        // triggers rebinds.
        updateRegistration(0, Detail);
        this.detail = Detail;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onEntityChanged((com.zallania.jalsatec.mustering.entity.MusterPoint) object, fieldId);
        }
        return false;
    }
    private boolean onEntityChanged(com.zallania.jalsatec.mustering.entity.MusterPoint Entity, int fieldId) {
        // Only field id 0, which means all properties, dirties the binding. A change to any other
        // single property returns false and causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a change that arrives while binding
        // runs is kept for the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.zallania.jalsatec.mustering.entity.MusterPoint detail = this.detail;
        // 0x3 covers both bits. After invalidateAll the flags are 0x2, and 0x2 & 0x3 = 2, which is
        // non-zero, so the label is set even when detail is null.
        if ((dirtyFlags & 0x3L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setPointViewName(this.labelText, detail);
        }
    }
}
