/*
 * Binds a muster event list screen to four variables: a group entity, a page index, a page size
 * and a click handler. Each setter records one bit in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits under the lock, and pushes only the values
 * whose bits are set into views through static adapter methods. Page index drives eventListView
 * and emptySizeText, page size drives listView and emptyIndexText, and the entity drives the tab
 * listener and the visibility of searchLayout and countText. Bit 0x10 is set by invalidateAll,
 * which the constructor calls, so the first pass runs every branch.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;

public class ActivityMusterEventListBindingImpl extends ActivityMusterEventListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that have no binding expression to their slots in the bindings
        // array, so mapBindings fills slots 10 to 17 and the constructor can cast them.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_view, 10);
        sViewsWithIds.put(R.id.tv_common_title, 11);
        sViewsWithIds.put(android.R.id.tabcontent, 12);
        sViewsWithIds.put(R.id.ongoing_lay, 13);
        sViewsWithIds.put(R.id.completed_lay, 14);
        sViewsWithIds.put(R.id.offline_msg_bottom_line, 15);
        sViewsWithIds.put(android.R.id.tabs, 16);
        sViewsWithIds.put(R.id.tab_top_select, 17);
    }


    /**
     * Holds one bit per variable, as listed in the flag mapping at the end. The initial -1L is
     * replaced in the constructor by invalidateAll.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final android.widget.LinearLayout rootLayout;

    @NonNull
    private final android.widget.TextView emptyIndexText;

    @NonNull
    private final android.widget.TextView emptySizeText;



    /**
     * The listener objects are cached across passes; setValue only swaps in the current handler.
     */
    private OnClickListenerImpl createClickListener;

    private OnClickListenerImpl1 backClickListener;

    public ActivityMusterEventListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the size of the bindings array, so slots 0 to 17 are valid indexes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityMusterEventListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are watched, which is why onFieldChange has nothing to
        // handle.
        super(bindingComponent, root, 0

            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[14]
            , (com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView) bindings[7]
            , (android.widget.ListView) bindings[5]
            , (android.view.View) bindings[15]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.TabHost) bindings[1]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TabWidget) bindings[16]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[3]
            );
        // Tags are cleared once mapBindings has used them to locate the views.
        this.backImage.setTag(null);
        this.eventListView.setTag(null);
        this.listView.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.emptyIndexText = (android.widget.TextView) bindings[4];
        this.emptyIndexText.setTag(null);
        this.emptySizeText = (android.widget.TextView) bindings[6];
        this.emptySizeText.setTag(null);
        this.loadingLayout.setTag(null);
        this.tabHost.setTag(null);
        this.searchLayout.setTag(null);
        this.countText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, but 0x10 is part of every mask in executeBindings
                // (0x18, 0x14, 0x12, 0x10 and 0x11), so no earlier pending bit is lost.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any setter until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids are binding variable ids. An unknown id returns false so the caller can tell the
        // variable was not accepted.
        if (11 == variableId) {
            setEventEntity((com.zallania.jalsatec.entity.GroupEntity) variable);
        }
        else if (4 == variableId) {
            setPageIndex((java.lang.Integer) variable);
        }
        else if (9 == variableId) {
            setEventHandler((com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterEventListActivityHandler) variable);
        }
        else if (33 == variableId) {
            setPageSize((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEventEntity(@Nullable com.zallania.jalsatec.entity.GroupEntity EventEntity) {
        // Sets bit 0x1, which mask 0x11 matches to the tab listener and the two visibility
        // adapters.
        this.eventEntity = EventEntity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setPageIndex(@Nullable java.lang.Integer PageIndex) {
        // Stores into the pageIndex field and sets bit 0x2, so this value drives eventListView and
        // emptySizeText through mask 0x12.
        this.pageIndex = PageIndex;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterEventListActivityHandler EventHandler) {
        // Sets bit 0x4, which mask 0x14 matches, so both click listeners are rebuilt on the next
        // pass.
        this.eventHandler = EventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setPageSize(@Nullable java.lang.Integer PageSize) {
        // Stores into the pageSize field and sets bit 0x8, so this value drives listView and
        // emptyIndexText through mask 0x18.
        this.pageSize = PageSize;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered for observation, so changes made inside the bound objects do not
        // refresh views; only the setters or invalidateAll do.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are snapshotted and cleared under the lock, so a setter that runs during
            // this pass sets fresh bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallania.jalsatec.entity.GroupEntity eventEntity = this.eventEntity;
        java.lang.Integer pageSize = this.pageSize;
        com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterEventListActivityHandler eventHandler = this.eventHandler;
        java.lang.Integer pageIndex = this.pageIndex;
        int safeUnboxPageSize = 0;
        OnClickListenerImpl createClickListener = null;
        int safeUnboxPageIndex = 0;
        OnClickListenerImpl1 backClickListener = null;

        // safeUnbox turns a null Integer into 0, so a null page size reaches the adapters as 0.
        if ((dirtyFlags & 0x18L) != 0) {
            // read androidx.databinding.ViewDataBinding.safeUnbox(pageSize)
            safeUnboxPageSize = androidx.databinding.ViewDataBinding.safeUnbox(pageSize);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // With a null handler both listeners stay null, and the setOnClickListener calls below
            // then remove any earlier listener.
            if (eventHandler != null) {
                // read eventHandler::clickCreateNewEventBtn
                createClickListener = (((this.createClickListener == null) ? (this.createClickListener = new OnClickListenerImpl()) : this.createClickListener).setValue(eventHandler));
                // read eventHandler::onBackClick
                backClickListener = (((this.backClickListener == null) ? (this.backClickListener = new OnClickListenerImpl1()) : this.backClickListener).setValue(eventHandler));
            }
        }
        if ((dirtyFlags & 0x12L) != 0) {
            // read androidx.databinding.ViewDataBinding.safeUnbox(pageIndex)
            safeUnboxPageIndex = androidx.databinding.ViewDataBinding.safeUnbox(pageIndex);
        }
        // Example: after only setEventHandler, dirtyFlags is 0x4. 0x4 & 0x14 is nonzero, so the
        // listeners are rebound, while 0x4 & 0x12 and 0x4 & 0x18 are 0, so list visibility is left
        // alone.
        if ((dirtyFlags & 0x14L) != 0) {
            this.backImage.setOnClickListener(backClickListener);
            this.countText.setOnClickListener(createClickListener);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventListBindingAdapter.initListViewVisibility(this.eventListView, safeUnboxPageIndex);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventListBindingAdapter.initNoDateViewVisibility(this.emptySizeText, safeUnboxPageIndex);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventListBindingAdapter.initListViewVisibility(this.listView, safeUnboxPageSize);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventListBindingAdapter.initNoDateViewVisibility(this.emptyIndexText, safeUnboxPageSize);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Runs only on a full pass, so loadingLayout is configured once after construction or
            // invalidateAll.
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.initProgressViewTouch(this.loadingLayout, true);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventListBindingAdapter.initTabChangeListener(this.tabHost, eventEntity);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventListBindingAdapter.initTabBtnVisibility(this.searchLayout, eventEntity);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventListBindingAdapter.initCreateEventVisibility(this.countText, eventEntity);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * setValue returns null for a null handler, so the view would receive no listener rather
         * than one that fails on click.
         */
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterEventListActivityHandler value;
        public OnClickListenerImpl setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterEventListActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards clicks on countText to the handler's create-event method.
            this.value.clickCreateNewEventBtn(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterEventListActivityHandler value;
        public OnClickListenerImpl1 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterEventListActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards clicks on backImage to the handler's back method.
            this.value.onBackClick(arg0); 
        }
    }
    /* flag mapping
        flag 0 (0x1L): eventEntity
        flag 1 (0x2L): pageIndex
        flag 2 (0x4L): eventHandler
        flag 3 (0x8L): pageSize
        flag 4 (0x10L): null
    flag mapping end*/
}
