/*
 * Binds the mustering manager details screen to a muster user, a muster summary, a group entity
 * and a click handler. Each setter stores its value, sets one bit in mDirtyFlags and asks for a
 * rebind. The user and the summary are also observed, so a change reported on them sets the same
 * bits through onFieldChange. executeBindings takes and clears the bits under the lock, then runs
 * only the adapter calls whose mask overlaps them, so a pass touches just the views fed by what
 * changed. Bit 0x20 marks a full refresh and is part of every mask, so invalidateAll redraws every
 * view.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallania.android.mobile_emergency.app.activity.R;

public class ActivityMusteringDetailsManagerBindingImpl extends MusteringDetailsManagerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludedLayouts = null;
    /**
     * Views found by id go in slots 13 to 19 of the array that mapBindings fills; slots 0 to 12
     * hold the root and the views that receive bound values or listeners.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(android.R.id.tabcontent, 13);
        sViewsWithIds.put(R.id.my_report_lay, 14);
        sViewsWithIds.put(R.id.tv_status_info2, 15);
        sViewsWithIds.put(R.id.my_report_muster_point_view, 16);
        sViewsWithIds.put(R.id.offline_msg_bottom_line, 17);
        sViewsWithIds.put(android.R.id.tabs, 18);
        sViewsWithIds.put(R.id.tab_top_select, 19);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView4;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;
    // OnClickListeners for methods
    private OnClickListenerImpl mBackListener;
    /**
     * Listener objects are created the first time executeBindings needs them and then reused; each
     * pass only swaps the handler they forward to.
     */
    private OnClickListenerImpl1 mSubmitListener;
    private OnClickListenerImpl2 mSubmitOrEndListener;
    /**
     * Starting with every bit set makes the first executeBindings run every branch. The bits are
     * 0x1 for the detail entity, 0x2 for the point entity, 0x4 for the muster entity, 0x8 for the
     * handler and 0x20 for a full refresh.
     */
    private long mDirtyFlags = -1L;
    public ActivityMusteringDetailsManagerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills a 20-slot array, which the private
        // constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludedLayouts, sViewsWithIds));
    }
    private ActivityMusteringDetailsManagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed slots, matching the localFieldId values 0 and 1 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[10]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[16]
            , (android.view.View) bindings[17]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.TabHost) bindings[1]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TabWidget) bindings[18]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[3]
            );
        // Each bound view's tag is cleared once the view is captured, so the tag is free again for
        // other use.
        this.actionButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.footerLayout.setTag(null);
        this.tabHost.setTag(null);
        this.tabLayout.setTag(null);
        this.stateText.setTag(null);
        this.countText.setTag(null);
        setRootTag(root);
        // Runs last, after every field is assigned, so the first pass sees all the views in place.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any pending bits, which loses nothing because 0x20 is in
                // every mask checked in executeBindings.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts as pending, including bits set through onFieldChange.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Dispatches on the layout's variable id, and returns false for an id this layout does not
        // use; for example, 16 routes to setEnabledFlag.
        if (28 == variableId) {
            setDetailEntity((com.zallania.jalsatec.mustering.entity.MusterUser) variable);
        }
        else if (11 == variableId) {
            setMusterEntity((com.zallania.jalsatec.entity.GroupEntity) variable);
        }
        else if (25 == variableId) {
            setPointEntity((com.zallania.jalsatec.mustering.entity.MusterSummary) variable);
        }
        else if (9 == variableId) {
            setManagerHandler((com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler) variable);
        }
        else if (16 == variableId) {
            setEnabledFlag((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDetailEntity(@Nullable com.zallania.jalsatec.mustering.entity.MusterUser DetailEntity) {
        // Moves observation in slot 0 to the new user, so its later change reports come back
        // through onFieldChange with localFieldId 0.
        updateRegistration(0, DetailEntity);
        this.mDetailEntity = DetailEntity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    @Override
    public void setMusterEntity(@Nullable com.zallania.jalsatec.entity.GroupEntity MusterEntity) {
        // The group entity is not registered for observation, so changes inside it only reach the
        // views when this setter is called again.
        this.mMusterEntity = MusterEntity;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setPointEntity(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary PointEntity) {
        updateRegistration(1, PointEntity);
        this.mPointEntity = PointEntity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setManagerHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler ManagerHandler) {
        this.mManagerHandler = ManagerHandler;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setEnabledFlag(@Nullable java.lang.Boolean EnabledFlag) {
        this.mEnabledFlag = EnabledFlag;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the detail user and slot 1 the summary. Returning true tells the caller a
        // dirty bit was set and a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeDetailEntity((com.zallania.jalsatec.mustering.entity.MusterUser) object, fieldId);
            case 1 :
                return onChangePointEntity((com.zallania.jalsatec.mustering.entity.MusterSummary) object, fieldId);
        }
        return false;
    }
    // field id 0 stands for a change of the whole observable
    private boolean onChangeDetailEntity(com.zallania.jalsatec.mustering.entity.MusterUser DetailEntity, int fieldId) {
        // Only a whole-object change counts; a report for a single property returns false and
        // leaves the views as they are.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePointEntity(com.zallania.jalsatec.mustering.entity.MusterSummary PointEntity, int fieldId) {
        // Same rule for the summary, which sets bit 0x2 instead.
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
        // Taking and clearing the bits under the lock means a change that arrives during this pass
        // sets fresh bits and triggers another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The pass works on these local copies, so every adapter call sees the same values.
        com.zallania.jalsatec.mustering.entity.MusterUser detailEntity = mDetailEntity;
        com.zallania.jalsatec.entity.GroupEntity musterEntity = mMusterEntity;
        com.zallania.jalsatec.mustering.entity.MusterSummary pointEntity = mPointEntity;
        com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler managerHandler = mManagerHandler;
        OnClickListenerImpl managerHandlerOnClickBack = null;
        OnClickListenerImpl1 managerHandlerOnClickSubmitMusterReport = null;
        OnClickListenerImpl2 managerHandlerOnClickSubmitOrEndBtnMusterReport = null;

        // Listeners are rebuilt when the handler bit or the full-refresh bit is set. If the
        // handler is null, all three locals stay null and the calls further down remove the click
        // listeners.
        if ((dirtyFlags & 0x28L) != 0 && managerHandler != null) {
            if (mBackListener == null) {
                mBackListener = new OnClickListenerImpl();
            }
            managerHandlerOnClickBack = mBackListener.setValue(managerHandler);
            if (mSubmitListener == null) {
                mSubmitListener = new OnClickListenerImpl1();
            }
            managerHandlerOnClickSubmitMusterReport = mSubmitListener.setValue(managerHandler);
            if (mSubmitOrEndListener == null) {
                mSubmitOrEndListener = new OnClickListenerImpl2();
            }
            managerHandlerOnClickSubmitOrEndBtnMusterReport = mSubmitOrEndListener.setValue(managerHandler);
        }
        // Example: setDetailEntity sets 0x1; 0x1 & 0x21 is nonzero, so the button text,
        // description background and text, and count text are recomputed, while 0x1 & 0x22 is zero
        // and the summary adapters are skipped.
        if ((dirtyFlags & 0x21L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setMySubmitText(this.actionButton, detailEntity);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMyReportedDescriptionBackground(this.mboundView4, detailEntity);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMyReportedDescriptionText(this.stateText, detailEntity);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setMySubmitOrEndBtnText(this.countText, detailEntity);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            // actionButton takes its visibility from the summary but its text from the user, so a
            // change to either one updates it.
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setMyBottomSubmitBtnVisibility(this.actionButton, pointEntity);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterSubjectText(this.mboundView6, pointEntity);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterInformationText(this.mboundView7, pointEntity);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterStartUserNameText(this.mboundView8, pointEntity);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterStartTimeText(this.mboundView9, pointEntity);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.onMusterEventDetailsTabChange(this.tabHost, pointEntity);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.actionButton.setOnClickListener(managerHandlerOnClickSubmitMusterReport);
            this.mboundView2.setOnClickListener(managerHandlerOnClickBack);
            this.countText.setOnClickListener(managerHandlerOnClickSubmitOrEndBtnMusterReport);
        }
        // Runs only on a full refresh: the first pass and any pass after invalidateAll.
        if ((dirtyFlags & 0x20L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.initProgressViewTouch(this.footerLayout, true);
        }
        // The adapter reads both the group and the summary, so mask 0x26 covers 0x4, 0x2 and the
        // refresh bit. Example: setMusterEntity sets only 0x4, and this is the only branch that
        // 0x4 reaches.
        if ((dirtyFlags & 0x26L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setGroupMusteringLayoutVisibility(this.tabLayout, musterEntity, pointEntity);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler value;
        /**
         * Returns null for a null handler, so the result can go straight to setOnClickListener and
         * removes the listener.
         */
        public OnClickListenerImpl setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this object is attached, because setValue returns null
            // rather than itself for a null handler.
            this.value.onClickBack(arg0);
        }
    }
    /**
     * Same pattern as the back listener, forwarding to the submit action.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler value;
        public OnClickListenerImpl1 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickSubmitMusterReport(arg0);
        }
    }
    /**
     * Same pattern, forwarding to the submit-or-end action.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler value;
        public OnClickListenerImpl2 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterDetailsActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickSubmitOrEndBtnMusterReport(arg0);
        }
    }
}
