/*
 * Binds a member's reported description and a submit-enabled flag to the muster submit screen, and
 * routes the back and submit taps to a submit event handler. The member, the flag and the handler
 * each set their own dirty bit (0x1, 0x4 and 0x8) and request a rebind. A full refresh uses 0x10,
 * which the constructor sets through invalidateAll. executeBindings clears the flags under the
 * lock and runs only the blocks whose mask meets a set bit.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallania.android.mobile_emergency.app.activity.R;

public class ActivityMusterMemberSubmitBindingImpl extends MusterMemberSubmitBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only muster_point_view is mapped by id without a binding expression; it takes the last
        // slot, 7, of the 8-slot array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.muster_point_view, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final android.widget.ImageView backIcon;
    @NonNull
    private final android.widget.TextView statusText;
    @NonNull
    private final android.widget.TextView submitText2;
    @NonNull
    private final android.widget.LinearLayout footerRow;
    private OnClickListenerImpl backListener;
    private OnClickListenerImpl1 submitListener;

    public ActivityMusterMemberSubmitBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array, so each index read in the constructor, up to 7,
        // must stay below it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityMusterMemberSubmitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots: 0 for the member and 1 for the event.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        // Removes the marker tag that mapBindings used to place the view in its slot.
        this.contentLayout.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.backIcon = (android.widget.ImageView) bindings[1];
        this.backIcon.setTag(null);
        this.statusText = (android.widget.TextView) bindings[2];
        this.statusText.setTag(null);
        this.submitText.setTag(null);
        this.submitText2 = (android.widget.TextView) bindings[3];
        this.submitText2.setTag(null);
        this.footerRow = (android.widget.LinearLayout) bindings[4];
        this.footerRow.setTag(null);
        // Attaches this binding to the root view, then schedules the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-refresh bit: masks 0x14, 0x18, 0x11 and 0x10 in executeBindings
                // all contain it.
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
        boolean variableSet = true;
        // The ids differ from those of the details screen binding, so each layout must be given
        // its own ids.
        if (23 == variableId) {
            setMusterMember((com.zallania.jalsatec.mustering.entity.MusterUser) variable);
        }
        else if (25 == variableId) {
            setMusterEvent((com.zallania.jalsatec.mustering.entity.MusterSummary) variable);
        }
        else if (15 == variableId) {
            setSubmitEnabled((java.lang.Boolean) variable);
        }
        else if (9 == variableId) {
            setEventHandler((com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMusterMember(@Nullable com.zallania.jalsatec.mustering.entity.MusterUser MusterMember) {
        // Registers the member under local id 0 so its change notifications reach onFieldChange
        // case 0.
        updateRegistration(0, MusterMember);
        this.mMusterMember = MusterMember;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    // Only stored; this layout does not observe or rebind on the event.
    @Override
    public void setMusterEvent(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary MusterEvent) {
        this.mMusterEvent = MusterEvent;
    }
    @Override
    public void setSubmitEnabled(@Nullable java.lang.Boolean SubmitEnabled) {
        // Stored as a nullable Boolean; executeBindings unboxes it only when bit 0x4 or 0x10 is
        // set.
        this.mSubmitEnabled = SubmitEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler EventHandler) {
        // Bit 0x8 rebinds only the two click listeners, under mask 0x18.
        this.mEventHandler = EventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the member and slot 1 the event; other slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeMusterMember((com.zallania.jalsatec.mustering.entity.MusterUser) object, fieldId);
            case 1 :
                return onChangeMusterEvent((com.zallania.jalsatec.mustering.entity.MusterSummary) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMusterMember(com.zallania.jalsatec.mustering.entity.MusterUser MusterMember, int fieldId) {
        // Only fieldId 0 on the member leads to a rebind here; a change to a single property
        // returns false and leaves the views as they are.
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock, so a change that arrives mid-pass sets new bits for a
        // later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallania.jalsatec.mustering.entity.MusterUser musterMember = mMusterMember;
        java.lang.Boolean submitEnabled = mSubmitEnabled;
        boolean submitEnabledValue = false;
        android.view.View.OnClickListener eventHandlerClickBackAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener eventHandlerClickSubmitMusterReportAndroidViewViewOnClickListener = null;
        com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler eventHandler = mEventHandler;

        if ((dirtyFlags & 0x14L) != 0) {
                // safeUnbox turns a null Boolean into false, so an unset flag passes false to the
                // title adapter.
                submitEnabledValue = androidx.databinding.ViewDataBinding.safeUnbox(submitEnabled);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            // With no handler, both listener locals stay null and the clicks on both views are
            // cleared below.
            if (eventHandler != null) {
                eventHandlerClickBackAndroidViewViewOnClickListener = (((backListener == null) ? (backListener = new OnClickListenerImpl()) : backListener).setValue(eventHandler));
                eventHandlerClickSubmitMusterReportAndroidViewViewOnClickListener = (((submitListener == null) ? (submitListener = new OnClickListenerImpl1()) : submitListener).setValue(eventHandler));
            }
        }
        if ((dirtyFlags & 0x18L) != 0) {

            // The back tap is wired to backIcon and the submit tap to submitText2.
            this.backIcon.setOnClickListener(eventHandlerClickBackAndroidViewViewOnClickListener);
            this.submitText2.setOnClickListener(eventHandlerClickSubmitMusterReportAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            // The title text depends only on the submit flag, not on the member.
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterSubmitTitleText(this.statusText, submitEnabledValue);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // Reruns when the member is replaced or its fieldId 0 change arrives (0x1), or on a
            // full refresh.
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setReportedDescriptionBg(this.footerRow, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setReportedDescriptionText(this.submitText, musterMember);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Runs only on a full refresh, so contentLayout's touch setup is applied once per
            // invalidateAll.
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.initProgressViewTouch(this.contentLayout, true);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler value;
        /**
         * Returns null for a null handler so the caller can pass the result to setOnClickListener
         * and clear the click.
         */
        public OnClickListenerImpl setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickBack(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler value;
        public OnClickListenerImpl1 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.SubmitActivityEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Submit taps call onClickSubmitMusterReport on the stored handler.
            this.value.onClickSubmitMusterReport(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
