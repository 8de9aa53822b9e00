/*
 * Binds one mustering member's record and its muster summary to a details screen, and routes the
 * screen's back and submit taps to an event handler. Each setter stores its value, sets a bit in
 * mDirtyFlags and requests a rebind. Observed property changes on the member or the summary reach
 * onFieldChange and set bits as well. executeBindings then takes and clears the flags under the
 * lock, and it updates only the views whose mask meets a set bit. Bit 0x20 forces a full pass, so
 * the constructor must end with invalidateAll for the first pass to fill the views and run the
 * one-time touch setup on contactLayout.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallania.android.mobile_emergency.app.activity.R;

/**
 * Views handed to the superclass constructor are reached through inherited fields such as
 * avatarImage, contactLayout and hintText; the remaining bound views are captured as the final
 * fields below.
 */
public class ActivityMusterMemberDetailsBindingImpl extends MusterMemberDetailsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only views that have an id but no binding expression are listed here. They take slots 30
        // to 32, after the bound views, in the 33-slot array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_view, 30);
        sViewsWithIds.put(R.id.tv_common_title, 31);
        sViewsWithIds.put(R.id.muster_point_view, 32);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    @NonNull
    private final android.widget.TextView nameText;
    @NonNull
    private final android.widget.LinearLayout nameRow;
    @NonNull
    private final android.widget.TextView valueText2;
    @NonNull
    private final android.widget.LinearLayout valueRow;
    @NonNull
    private final android.widget.TextView secondText;
    @NonNull
    private final android.widget.LinearLayout secondRow;
    @NonNull
    private final android.widget.TextView badgeText;
    @NonNull
    private final android.widget.LinearLayout badgeRow;
    @NonNull
    private final android.view.View divider;
    @NonNull
    private final android.view.View divider2;
    @NonNull
    private final android.widget.LinearLayout statusRow;
    @NonNull
    private final android.widget.TextView statusText;
    @NonNull
    private final android.widget.TextView roleText;
    @NonNull
    private final android.widget.LinearLayout roleRow;
    @NonNull
    private final android.widget.TextView flagText;
    @NonNull
    private final android.widget.LinearLayout flagRow;
    @NonNull
    private final android.widget.TextView titleText4;
    @NonNull
    private final android.widget.LinearLayout actionRow;
    @NonNull
    private final android.widget.LinearLayout eventRow;
    @NonNull
    private final android.view.View separatorView;
    @NonNull
    private final android.widget.LinearLayout infoRow;
    @NonNull
    private final android.widget.TextView infoText;
    @NonNull
    private final android.widget.TextView noteText;
    @NonNull
    private final android.widget.LinearLayout footerRow;
    @NonNull
    private final android.widget.LinearLayout footerRow2;
    /**
     * Created the first time a non-null handler is bound, then reused; each later rebind only
     * swaps the handler inside it through setValue.
     */
    private OnClickListenerImpl backListener;
    private OnClickListenerImpl1 submitListener;

    public ActivityMusterMemberDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 33 is the size of the bindings array, so every index read below, up to 32, must stay
        // under it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private ActivityMusterMemberDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots this binding can register, matching local ids 0
        // (member) and 1 (event) used with updateRegistration. The casts tie fixed array indices
        // to view types, so any change to the layout's view order must be matched here.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        // Each bound view carries a marker tag so mapBindings can place it in its slot; setting
        // the tag to null removes the marker once the view has been captured.
        this.avatarImage.setTag(null);
        this.contactLayout.setTag(null);
        this.hintText.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[10];
        this.nameText.setTag(null);
        this.nameRow = (android.widget.LinearLayout) bindings[11];
        this.nameRow.setTag(null);
        this.valueText.setTag(null);
        this.valueText2 = (android.widget.TextView) bindings[12];
        this.valueText2.setTag(null);
        this.valueRow = (android.widget.LinearLayout) bindings[13];
        this.valueRow.setTag(null);
        this.secondText = (android.widget.TextView) bindings[14];
        this.secondText.setTag(null);
        this.secondRow = (android.widget.LinearLayout) bindings[15];
        this.secondRow.setTag(null);
        this.badgeText = (android.widget.TextView) bindings[16];
        this.badgeText.setTag(null);
        this.badgeRow = (android.widget.LinearLayout) bindings[29];
        this.badgeRow.setTag(null);
        this.divider = (android.view.View) bindings[17];
        this.divider.setTag(null);
        this.divider2 = (android.view.View) bindings[18];
        this.divider2.setTag(null);
        this.statusRow = (android.widget.LinearLayout) bindings[19];
        this.statusRow.setTag(null);
        this.statusText = (android.widget.TextView) bindings[20];
        this.statusText.setTag(null);
        this.roleText = (android.widget.TextView) bindings[21];
        this.roleText.setTag(null);
        this.roleRow = (android.widget.LinearLayout) bindings[22];
        this.roleRow.setTag(null);
        this.flagText = (android.widget.TextView) bindings[23];
        this.flagText.setTag(null);
        this.flagRow = (android.widget.LinearLayout) bindings[24];
        this.flagRow.setTag(null);
        this.titleText4 = (android.widget.TextView) bindings[25];
        this.titleText4.setTag(null);
        this.actionRow = (android.widget.LinearLayout) bindings[26];
        this.actionRow.setTag(null);
        this.eventRow = (android.widget.LinearLayout) bindings[27];
        this.eventRow.setTag(null);
        this.separatorView = (android.view.View) bindings[3];
        this.separatorView.setTag(null);
        this.infoRow = (android.widget.LinearLayout) bindings[4];
        this.infoRow.setTag(null);
        this.infoText = (android.widget.TextView) bindings[6];
        this.infoText.setTag(null);
        this.noteText = (android.widget.TextView) bindings[7];
        this.noteText.setTag(null);
        this.footerRow = (android.widget.LinearLayout) bindings[8];
        this.footerRow.setTag(null);
        this.footerRow2 = (android.widget.LinearLayout) bindings[9];
        this.footerRow2.setTag(null);
        // Attaches this binding to the root so it can later be looked up from the view.
        setRootTag(root);
        // Replaces the all-ones starting flags with the full-refresh bit and schedules the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the full-refresh bit: every mask tested in executeBindings includes it,
                // and the contactLayout touch setup runs only under this bit.
                mDirtyFlags = 0x20L;
        }
        // Schedules executeBindings instead of running it at once, so several setter calls made in
        // a row fold into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means at least one view still waits for a pass; the read takes the same
            // lock that the setters and executeBindings use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a variable id to its typed setter. An id this layout does not declare returns
        // false so the caller can tell it was ignored, and a value of the wrong type fails at the
        // cast with ClassCastException.
        boolean variableSet = true;
        if (22 == variableId) {
            setMusterMember((com.zallania.jalsatec.mustering.entity.MusterUser) variable);
        }
        else if (12 == variableId) {
            setEventHandler((com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler) variable);
        }
        else if (25 == variableId) {
            setMusterEvent((com.zallania.jalsatec.mustering.entity.MusterSummary) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMusterMember(@Nullable com.zallania.jalsatec.mustering.entity.MusterUser MusterMember) {
        // Registers the new member as observable under local id 0, so its later property changes
        // arrive at onFieldChange case 0.
        updateRegistration(0, MusterMember);
        this.mMusterMember = MusterMember;
        synchronized(this) {
            // Bit 0x1 is part of masks 0x21, 0x23, 0x29, 0x31 and 0x3b, so a new member refreshes
            // each view that reads it.
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id that setVariable maps to this setter.
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler EventHandler) {
        // The handler is not registered for observation, so only this setter sets bit 0x4, which
        // rebinds just the two click listeners under mask 0x24.
        this.mEventHandler = EventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setMusterEvent(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary MusterEvent) {
        // Local id 1 ties the summary's change notifications to onFieldChange case 1.
        updateRegistration(1, MusterEvent);
        this.mMusterEvent = MusterEvent;
        synchronized(this) {
            // Bit 0x2 leads to the 0x23 block, the three adapters that take both the event and the
            // member; inside the 0x3b block it reads no member values, because none of the inner
            // masks contain 0x2.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the member and 1 for the
        // event. Any other slot reports no change and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeMusterMember((com.zallania.jalsatec.mustering.entity.MusterUser) object, fieldId);
            case 1 :
                return onChangeMusterEvent((com.zallania.jalsatec.mustering.entity.MusterSummary) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMusterMember(com.zallania.jalsatec.mustering.entity.MusterUser MusterMember, int fieldId) {
        // fieldId 0 means any property may have changed, so it sets the same bit as replacing the
        // member. Ids 7 and 3 set narrower bits: 0x8 rewrites only nameText, under mask 0x29, and
        // 0x10 rewrites only titleText4, under mask 0x31. Other ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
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
        // Flags are copied and cleared under the lock, so a change that lands during the pass sets
        // fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The bound fields are read once into locals, so the whole pass works from one set of
        // values.
        com.zallania.jalsatec.mustering.entity.MusterUser musterMember = mMusterMember;
        java.lang.String musterMemberRecStatus = null;
        java.lang.String musterMemberStaffId = null;
        java.lang.String musterMemberComment = null;
        com.zallania.jalsatec.mustering.entity.MusterSummary musterEvent = mMusterEvent;
        java.lang.String musterEventPointName = null;
        android.view.View.OnClickListener eventHandlerClickBackAndroidViewViewOnClickListener = null;
        com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler eventHandler = mEventHandler;
        android.view.View.OnClickListener eventHandlerClickSubmitAndroidViewViewOnClickListener = null;

        // Example: after a fieldId 7 change the flags are 0x8. 0x8 & 0x3b is nonzero and 0x8 &
        // 0x29 is nonzero, so getRecStatus is read. The 0x31 and 0x21 blocks are skipped, so only
        // nameText is rewritten.
        if ((dirtyFlags & 0x3bL) != 0) {
            if ((dirtyFlags & 0x29L) != 0) {
                // With a null member the string locals stay null and are passed to setText as
                // null.
                if (musterMember != null) {
                    musterMemberRecStatus = musterMember.getRecStatus();
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (musterMember != null) {
                    // The point name comes from the member, not the summary, and is shown in
                    // titleText4 under mask 0x31.
                    musterEventPointName = musterMember.getPointName();
                }
            }
            if ((dirtyFlags & 0x21L) != 0) {
                if (musterMember != null) {
                    musterMemberStaffId = musterMember.getStaffId();
                    musterMemberComment = musterMember.getComment();
                }
            }
        }
        if ((dirtyFlags & 0x24L) != 0) {

            // With no handler, both listener locals stay null and the block below clears the
            // clicks on both views.
            if (eventHandler != null) {
                eventHandlerClickBackAndroidViewViewOnClickListener = (((backListener == null) ? (backListener = new OnClickListenerImpl()) : backListener).setValue(eventHandler));
                eventHandlerClickSubmitAndroidViewViewOnClickListener = (((submitListener == null) ? (submitListener = new OnClickListenerImpl1()) : submitListener).setValue(eventHandler));
            }
        }
        if ((dirtyFlags & 0x24L) != 0) {

            // The back tap is wired to avatarImage and the submit tap to hintText.
            this.avatarImage.setOnClickListener(eventHandlerClickBackAndroidViewViewOnClickListener);
            this.hintText.setOnClickListener(eventHandlerClickSubmitAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, musterMemberRecStatus);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            // These adapters take the whole member rather than one property, so they rerun on bit
            // 0x1 or 0x20 but not on the narrower 0x8 or 0x10 bits. A null member is handed to
            // them unchanged.
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserStaffIDVisibility(this.nameRow, musterMember);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.valueText2, musterMemberStaffId);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserDepartmentVisibility(this.valueRow, musterMember);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondText, musterMemberComment);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserCommentVisibility(this.secondRow, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setLastBadgeTimeText(this.badgeText, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserBadgeTimeVisibility(this.badgeRow, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserDetailsBottomPaddingVisibility(this.divider, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setReportDetailsVisibility(this.divider2, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setReportDetailsVisibility(this.statusRow, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setTimeText(this.statusText, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setPointNameText(this.roleText, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setReportByViewVisibility(this.roleRow, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setReportByTextView(this.flagText, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserCommentVisibility(this.flagRow, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterSubmittingDescriptionVisibility(this.actionRow, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setReportedSplitViewVisibility(this.separatorView, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setReportedDescriptionVisibility(this.infoRow, musterMember);
            // infoRow receives both a visibility and a background from the member; noteText
            // likewise receives a background and a text.
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setReportedDescriptionBg(this.infoRow, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserNameText(this.infoText, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserStatusBg(this.noteText, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserStatusTextView(this.noteText, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserDetailsVisibility(this.footerRow, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setUserEmailVisibility(this.footerRow2, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setSubmitText(this.hintText, musterMember);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            // These three adapters need both objects, so they rerun when either the member (0x1)
            // or the event (0x2) changes. hintText also gets setSubmitText in the block above, and
            // when both blocks run this visibility call comes second.
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setPointsViewVisibility(this.eventRow, musterEvent, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setReportedDescriptionTextByEntity(this.valueText, musterEvent, musterMember);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setSubmitButtonVisibility(this.hintText, musterEvent, musterMember);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText4, musterEventPointName);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // Runs only on a full refresh, so contactLayout's touch setup is applied once per
            // invalidateAll and not on each data change.
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.initProgressViewTouch(this.contactLayout, true);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler value;
        /**
         * Returns itself for a non-null handler and null otherwise, so the result can go straight
         * into setOnClickListener and clear the click when there is no handler.
         */
        public OnClickListenerImpl setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the tapped view to the handler stored by the latest setValue.
            this.value.onClickBack(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler value;
        public OnClickListenerImpl1 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterMemberDetailsActivityEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Submit taps go to onClickSubmit on the same handler.
            this.value.onClickSubmit(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
