/*
 * Implements the reunify parent list item: it maps the inflated views to fields and keeps a set of
 * bits recording which bound values changed. On each rebind it copies the Contact's fields and the
 * AlertRecord's transfer status into the views. Each setter stores its value, sets its bit,
 * announces the change and requests a rebind; executeBindings later takes and clears the bits and
 * refreshes only views whose inputs changed. Bit 0x1 is the AlertRecord, 0x2 the Contact and 0x4 a
 * full refresh, so mask 0x5 fires for the record or a full refresh and 0x6 for the contact or a
 * full refresh. Neither object is observed, so changes made inside an already set object appear
 * only after its setter is called again or invalidateAll runs.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;

public class AdapterReunifyParentItemBindingImpl extends AdapterReunifyParentItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists views that are looked up by id rather than by a binding expression. The number
        // stored with each id is that view's slot in the array built by mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.parent_info_lay, 11);
        sViewsWithIds.put(R.id.other_info_lay, 12);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public AdapterReunifyParentItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills an array of 13 slots, with slot 0
        // holding the root LinearLayout. The private constructor then reads the views from that
        // array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private AdapterReunifyParentItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 declares no observable local fields, which matches onFieldChange always returning
        // false.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the markers that bound views carry in the inflated layout once they have been
        // found, leaving their tags free.
        this.nameEdit.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rootLayout.setTag(null);
        this.headerLayout.setTag(null);
        this.parentInfoLayout.setTag(null);
        this.otherInfoLayout.setTag(null);
        this.nameText.setTag(null);
        this.countText.setTag(null);
        this.dateText.setTag(null);
        this.statusText.setTag(null);
        this.noteText.setTag(null);
        // Stores this binding on the root view, so a later bind call on the same view can find it
        // instead of mapping the views again.
        setRootTag(root);
        // Sets the full-refresh bit, so the first rebind fills every view even if no setter has
        // run yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, because the full-refresh bit already covers every
                // value bit.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a value changed after the last executeBindings. That includes
            // the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 42 and 5 are the same ids the setters pass to notifyPropertyChanged. A value of the
        // wrong type for a matched id makes the cast throw ClassCastException. An unmatched id
        // returns false and changes nothing.
        if (42 == variableId) {
            setReunifyEntity((com.zallania.jalsatec.entity.AlertRecord) variable);
        }
        else if (5 == variableId) {
            setParentEntity((com.zallania.android.mobile_emergency.app.entity.Contact) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setParentEntity(@Nullable com.zallania.android.mobile_emergency.app.entity.Contact ParentEntity) {
        // Stores the value before setting the bit, so the rebind triggered by the bit reads the
        // new contact.
        this.mParentEntity = ParentEntity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setReunifyEntity(@Nullable com.zallania.jalsatec.entity.AlertRecord ReunifyEntity) {
        // Bit 0x1 makes the next executeBindings refresh only the views fed by the AlertRecord.
        this.mReunifyEntity = ReunifyEntity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the bits in one locked step. A setter that runs during binding then
            // sets fresh bits and causes another pass, instead of having its change lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // parentEntity
        com.zallania.android.mobile_emergency.app.entity.Contact parentEntity = mParentEntity;
        // reunifyEntity
        com.zallania.jalsatec.entity.AlertRecord reunifyEntity = mReunifyEntity;
        // reunifyEntity.transferStatus
        java.lang.String reunifyEntityTransferStatus = null;
        // parentEntity.name
        java.lang.String parentEntityName = null;
        // parentEntity.description
        java.lang.String parentEntityDescription = null;
        // parentEntity.email
        java.lang.String parentEntityEmail = null;
        // parentEntity.mobilePhone
        java.lang.String parentEntityMobilePhone = null;

        // For example, after setReunifyEntity alone the bits are 0x1: 0x1 & 0x5 is nonzero and 0x1
        // & 0x6 is zero, so only the AlertRecord views refresh.
        if ((dirtyFlags & 0x5L) != 0) {
                // With a null AlertRecord the status stays null, and null is still passed to the
                // adapters below.
                if (reunifyEntity != null) {
                    // read reunifyEntity.transferStatus
                    reunifyEntityTransferStatus = reunifyEntity.getTransferStatus();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
                // With a null contact all four strings stay null, so the four text views are set
                // to null.
                if (parentEntity != null) {
                    // read parentEntity.name
                    parentEntityName = parentEntity.getName();
                    // read parentEntity.description
                    parentEntityDescription = parentEntity.getDescription();
                    // read parentEntity.email
                    parentEntityEmail = parentEntity.getEmail();
                    // read parentEntity.mobilePhone
                    parentEntityMobilePhone = parentEntity.getMobilePhone();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // These adapters receive either the whole AlertRecord or only its transfer status.
            // Either may be null.
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunifyOtherContactEditViewVisibility(this.nameEdit, reunifyEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setTransferBtnVisibility(this.rootLayout, reunifyEntityTransferStatus);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setTransferBtnVisibility(this.otherInfoLayout, reunifyEntityTransferStatus);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunifyOtherContactPickText(this.nameText, reunifyEntity);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunifyContactPickViewVisibility(this.headerLayout, parentEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunifyOtherContactPickViewVisibility(this.parentInfoLayout, parentEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunifyContactPickViewVisibility(this.nameText, parentEntity);
            // The four text views receive, in order, the contact's email, description, mobile
            // phone and name.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countText, parentEntityEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, parentEntityDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, parentEntityMobilePhone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.noteText, parentEntityName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): reunifyEntity
        flag 1 (0x2L): parentEntity
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
