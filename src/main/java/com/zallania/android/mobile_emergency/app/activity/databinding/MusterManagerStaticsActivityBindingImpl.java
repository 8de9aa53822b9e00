/*
 * Connects the views of a muster statistics screen to five bound values: a MusterUser record, a
 * MusterSummary, a GroupEntity detail, a click handler and a Boolean flag. Each setter stores its
 * value, sets one bit in mDirtyFlags, notifies the property change and requests a rebind.
 * executeBindings later takes and clears those bits under the lock and runs only the view updates
 * whose mask overlaps them. The summary is registered as an observable at slot 1, so its
 * whole-object change notifications also set its bit through onFieldChange. Click listeners are
 * cached objects that are re-pointed at whichever handler is current.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallania.android.mobile_emergency.app.activity.R;

/**
 * Views that carry binding expressions but are not exposed by the base class are held here as
 * private final fields. The constructor looks each one up once from the bindings array.
 */
public class MusterManagerStaticsActivityBindingImpl extends ManagerMusterStaticsActivityBinding  {

    /**
     * Stays null because this layout binds no included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps resource IDs to slots 17 to 50 of the bindings array for views found by ID rather
        // than by a binding tag. Each slot must be unique and below the 51 passed to mapBindings,
        // or the lookup and the casts in the constructor would disagree.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.manage_lay, 17);
        sViewsWithIds.put(R.id.title_view, 18);
        sViewsWithIds.put(R.id.tv_common_title, 19);
        sViewsWithIds.put(R.id.map_content_view, 20);
        sViewsWithIds.put(R.id.bottom_lay, 21);
        sViewsWithIds.put(R.id.tv_location_info, 22);
        sViewsWithIds.put(R.id.iv_my_location, 23);
        sViewsWithIds.put(R.id.iv_auto_track_icon, 24);
        sViewsWithIds.put(R.id.floor_view, 25);
        sViewsWithIds.put(R.id.scroll_up_view, 26);
        sViewsWithIds.put(R.id.iv_scroll_up_icon, 27);
        sViewsWithIds.put(R.id.lv_floors_parent_view, 28);
        sViewsWithIds.put(R.id.lv_floors, 29);
        sViewsWithIds.put(R.id.scroll_down_view, 30);
        sViewsWithIds.put(R.id.iv_scroll_down_icon, 31);
        sViewsWithIds.put(R.id.map_type_view, 32);
        sViewsWithIds.put(R.id.iv_change_map_type, 33);
        sViewsWithIds.put(R.id.tips_view, 34);
        sViewsWithIds.put(R.id.iv_close_tips, 35);
        sViewsWithIds.put(R.id.collapse_view, 36);
        sViewsWithIds.put(R.id.iv_drawer_icon, 37);
        sViewsWithIds.put(R.id.expand_view, 38);
        sViewsWithIds.put(R.id.my_drawer_view, 39);
        sViewsWithIds.put(R.id.subject_view, 40);
        sViewsWithIds.put(R.id.statics_un_report_view, 41);
        sViewsWithIds.put(R.id.statics_reported_view, 42);
        sViewsWithIds.put(R.id.statics_muster_point_view, 43);
        sViewsWithIds.put(R.id.select_map_type_view, 44);
        sViewsWithIds.put(R.id.select_map_type_bg_view, 45);
        sViewsWithIds.put(R.id.iv_map_type_icon, 46);
        sViewsWithIds.put(R.id.tv_pop_selected_title, 47);
        sViewsWithIds.put(R.id.iv_close_map_type_pop, 48);
        sViewsWithIds.put(R.id.iv_map_default, 49);
        sViewsWithIds.put(R.id.iv_map_satellite, 50);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    /**
     * Together with rootLayout above, these fields hold tagged slots 0 and 3 to 15. Their updates
     * in executeBindings depend on the summary and flag bits.
     */
    @NonNull
    private final android.widget.TextView startTimeText;
    @NonNull
    private final android.widget.LinearLayout staticsLayout;
    @NonNull
    private final android.widget.TextView unreportedCountText;
    @NonNull
    private final android.widget.TextView reportedCountText;
    @NonNull
    private final android.widget.TextView submittingCountText;
    @NonNull
    private final android.widget.LinearLayout offlineMsgLayout;
    @NonNull
    private final android.widget.RelativeLayout pointLayout;
    @NonNull
    private final android.widget.TextView subjectText;
    @NonNull
    private final android.widget.TextView informationText;
    @NonNull
    private final android.widget.TextView startUserNameText;
    @NonNull
    private final android.widget.TextView endUserNameText;
    // cached click listeners
    private OnClickListenerImpl mHandlerOnClickStaticsViewAndroidViewViewOnClickListener;
    /**
     * Each listener object is created on the first bind with a non-null handler and then reused
     * through setValue. A handler change therefore allocates nothing after the first time.
     */
    private OnClickListenerImpl1 mHandlerOnClickMusterEndAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mHandlerOnClickBackAndroidViewViewOnClickListener;

    /**
     * mapBindings walks the root view once and fills a 51-slot array, indexed by binding tag or by
     * the sViewsWithIds table. The private constructor then consumes that array.
     */
    public MusterManagerStaticsActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }
    private MusterManagerStaticsActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observable local fields, matching slots 0 and 1 in onFieldChange.
        // The array entries follow the base constructor's parameter order, so moving one would
        // hand a view to the wrong field or fail its cast.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[48]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[49]
            , (android.widget.ImageView) bindings[50]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ListView) bindings[29]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.ScrollView) bindings[39]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.FrameLayout) bindings[44]
            , (android.widget.LinearLayout) bindings[43]
            , (android.widget.LinearLayout) bindings[42]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.RelativeLayout) bindings[40]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[6]
            );
        // Clears the placeholder tag that mapBindings used to find the view, so that tag is not
        // left on the view afterwards.
        this.backImage.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.startTimeText = (android.widget.TextView) bindings[10];
        this.startTimeText.setTag(null);
        this.staticsLayout = (android.widget.LinearLayout) bindings[11];
        this.staticsLayout.setTag(null);
        this.unreportedCountText = (android.widget.TextView) bindings[12];
        this.unreportedCountText.setTag(null);
        this.reportedCountText = (android.widget.TextView) bindings[13];
        this.reportedCountText.setTag(null);
        this.submittingCountText = (android.widget.TextView) bindings[15];
        this.submittingCountText.setTag(null);
        this.offlineMsgLayout = (android.widget.LinearLayout) bindings[3];
        this.offlineMsgLayout.setTag(null);
        this.pointLayout = (android.widget.RelativeLayout) bindings[4];
        this.pointLayout.setTag(null);
        this.subjectText = (android.widget.TextView) bindings[5];
        this.subjectText.setTag(null);
        this.informationText = (android.widget.TextView) bindings[7];
        this.informationText.setTag(null);
        this.startUserNameText = (android.widget.TextView) bindings[8];
        this.startUserNameText.setTag(null);
        this.endUserNameText = (android.widget.TextView) bindings[9];
        this.endUserNameText.setTag(null);
        this.doneLayout.setTag(null);
        this.chartLayout.setTag(null);
        this.valueText.setTag(null);
        this.rateText.setTag(null);
        // Links the root view to this binding, so the binding can later be found from the view.
        setRootTag(root);
        // Marks the invalidate-all bit, so the first executeBindings runs every block, including
        // the one-time touch setup.
        invalidateAll();
    }
    /**
     * localFieldId is the slot given to updateRegistration: 0 is the record and 1 is the summary.
     * Returning true asks the base class to schedule a rebind, and an unknown slot returns false.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRecord((com.zallania.jalsatec.mustering.entity.MusterUser) object, fieldId);
            case 1 :
                return onChangeSummary((com.zallania.jalsatec.mustering.entity.MusterSummary) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRecord(com.zallania.jalsatec.mustering.entity.MusterUser Record, int fieldId) {
        // Only fieldId 0, the whole-object notification, marks the record dirty. A change to a
        // single property returns false and triggers no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummary(com.zallania.jalsatec.mustering.entity.MusterSummary Summary, int fieldId) {
        // Works the same way as onChangeRecord, but sets the summary bit 0x2. That bit drives the
        // summary text block and the end-button visibility in executeBindings.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which drops the other bits. This is harmless because
                // every mask in executeBindings includes 0x20.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the invalidate-all bit, means executeBindings still has work
            // to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Routes a variable ID to its typed setter. The cast throws ClassCastException if the
        // value has the wrong type, and an unknown ID returns false without changing anything.
        if (28 == variableId) {
            setRecord((com.zallania.jalsatec.mustering.entity.MusterUser) variable);
        }
        else if (11 == variableId) {
            setDetail((com.zallania.jalsatec.entity.GroupEntity) variable);
        }
        else if (25 == variableId) {
            setSummary((com.zallania.jalsatec.mustering.entity.MusterSummary) variable);
        }
        else if (9 == variableId) {
            setHandler((com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler) variable);
        }
        else if (16 == variableId) {
            setFlag((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRecord(@Nullable com.zallania.jalsatec.mustering.entity.MusterUser Record) {
        // Only stores the reference; unlike the other setters, it sets no dirty bit and requests
        // no rebind.
        this.record = Record;
    }
    @Override
    public void setDetail(@Nullable com.zallania.jalsatec.entity.GroupEntity Detail) {
        this.detail = Detail;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Tells observers of this binding that the detail property changed, before the rebind is
        // queued.
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setSummary(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary Summary) {
        // Re-registers slot 1 before the field is assigned. This stops listening to the previous
        // summary and starts listening to the new one, so its later notifications reach
        // onChangeSummary.
        updateRegistration(1, Summary);
        this.summary = Summary;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler Handler) {
        this.handler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setFlag(@Nullable java.lang.Boolean Flag) {
        this.flag = Flag;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared together inside the lock. A setter that runs during the
        // pass then sets bits for the next pass instead of losing them.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallania.jalsatec.entity.GroupEntity detail = this.detail;
        com.zallania.jalsatec.mustering.entity.MusterSummary summary = this.summary;
        com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler handler = this.handler;
        java.lang.Boolean flag = this.flag;
        OnClickListenerImpl handlerOnClickStaticsViewAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 handlerOnClickMusterEndAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 handlerOnClickBackAndroidViewViewOnClickListener = null;

        // Keeps the flag and invalidate-all bits (0x10 | 0x20), so the Boolean is unboxed only
        // when one of them is set.
        long flagDirtyFlags = dirtyFlags & 0x30L;
        boolean flagUnboxed = false;
        // 0x28 is the handler bit 0x8 plus invalidate-all 0x20. For example, after setHandler
        // alone the dirty value is 0x8, this test passes, and the listener block below also runs.
        if ((dirtyFlags & 0x28L) != 0) {
            // With a null handler all three locals stay null, and the later setOnClickListener
            // calls remove any listeners attached earlier.
            if (handler != null) {
                // reuse the cached listener objects, pointing them at the current handler
                if (mHandlerOnClickStaticsViewAndroidViewViewOnClickListener == null) {
                    mHandlerOnClickStaticsViewAndroidViewViewOnClickListener = new OnClickListenerImpl();
                }
                handlerOnClickStaticsViewAndroidViewViewOnClickListener = mHandlerOnClickStaticsViewAndroidViewViewOnClickListener.setValue(handler);
                if (mHandlerOnClickMusterEndAndroidViewViewOnClickListener == null) {
                    mHandlerOnClickMusterEndAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                }
                handlerOnClickMusterEndAndroidViewViewOnClickListener = mHandlerOnClickMusterEndAndroidViewViewOnClickListener.setValue(handler);
                if (mHandlerOnClickBackAndroidViewViewOnClickListener == null) {
                    mHandlerOnClickBackAndroidViewViewOnClickListener = new OnClickListenerImpl2();
                }
                handlerOnClickBackAndroidViewViewOnClickListener = mHandlerOnClickBackAndroidViewViewOnClickListener.setValue(handler);
            }
        }
        if (flagDirtyFlags != 0) {
            // safeUnbox turns a null flag into false, so a cleared flag is passed to the
            // visibility adapter as false.
            flagUnboxed = safeUnbox(flag);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.backImage.setOnClickListener(handlerOnClickBackAndroidViewViewOnClickListener);
            this.staticsLayout.setOnClickListener(handlerOnClickStaticsViewAndroidViewViewOnClickListener);
            this.valueText.setOnClickListener(handlerOnClickMusterEndAndroidViewViewOnClickListener);
        }
        // 0x22 runs all summary adapters when the summary or invalidate-all bit is set. For
        // example, setFlag alone gives 0x10, and 0x10 & 0x22 = 0, so the summary views are left
        // untouched.
        if ((dirtyFlags & 0x22L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterStartTimeText(this.startTimeText, summary);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterUnreportedCountText(this.unreportedCountText, summary);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterReportedCountText(this.reportedCountText, summary);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterSubmittingCountText(this.submittingCountText, summary);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterSubjectText(this.subjectText, summary);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterInformationText(this.informationText, summary);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterStartUserNameText(this.startUserNameText, summary);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterEndUserNameText(this.endUserNameText, summary);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterSubmittingViewVisibility(this.chartLayout, summary);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setMusterStatusText(this.rateText, summary);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter.setOfflineMsgViewVisibility(this.offlineMsgLayout, flagUnboxed);
        }
        // Only the invalidate-all bit reaches this block, so the touch setup on doneLayout runs on
        // the first bind and after each invalidateAll, never on an ordinary setter.
        if ((dirtyFlags & 0x20L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.initProgressViewTouch(this.doneLayout, true);
        }
        // This adapter reads both detail and summary, so either bit triggers it. For example,
        // setDetail alone gives 0x4, and 0x4 & 0x26 = 0x4, so only this block runs.
        if ((dirtyFlags & 0x26L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.setEndButtonVisibility(this.valueText, detail, summary);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler value;
        /**
         * Returns null for a null handler, so the caller's local stays null and no listener is
         * attached. onClick relies on this, because it dereferences value without a check.
         */
        public OnClickListenerImpl setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view unchanged to the handler's statics-view callback.
            this.value.onClickStaticsView(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler value;
        /**
         * Works like OnClickListenerImpl.setValue. This listener is attached to valueText and
         * forwards to the muster-end callback.
         */
        public OnClickListenerImpl1 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickMusterEnd(arg0); 
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler value;
        /**
         * Works like OnClickListenerImpl.setValue. This listener is attached to backImage and
         * forwards to the back callback.
         */
        public OnClickListenerImpl2 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.ManagerMusterStaticsActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickBack(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): record
        flag 1 (0x2L): summary
        flag 2 (0x4L): detail
        flag 3 (0x8L): handler
        flag 4 (0x10L): flag
        flag 5 (0x20L): invalidate all
    flag mapping end*/
}
