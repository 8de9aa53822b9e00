/*
 * Connects one reunification list row to an AlertRecord item and two handler objects, one for
 * transfer actions and one for release. Each setter stores its value, sets its dirty bit, notifies
 * the property and requests a rebind. executeBindings takes and clears the bits, reads the item's
 * strings once, and then updates only the views whose masks match. No field is registered as
 * observable, so changes inside an item already set are not seen. Showing new item data takes
 * another setItem call or invalidateAll. Four click listeners share the transfer handler, and a
 * fifth uses the release handler.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Views with binding expressions that the base class does not expose are kept here: the row root
 * and the site, extra and divider views.
 */
public class ReunificationStudentViewBindingImpl extends ReunificationStudentViewBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Stays null because every view this row binds carries a binding tag, so no view is found
        // by ID.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout3;
    /**
     * Like rootLayout3 above, these are filled from tagged slots 12, 14, 2 and 4 and updated only
     * in the item block.
     */
    @NonNull
    private final android.widget.LinearLayout reunificationSiteLayout;
    @NonNull
    private final android.widget.LinearLayout extraLayout;
    @NonNull
    private final android.view.View bottomDivider;
    @NonNull
    private final android.view.View topDivider;
    // cached click listeners
    private OnClickListenerImpl mTransferEventHandlerOnProcessClickAndroidViewViewOnClickListener;
    /**
     * Each listener is created on the first bind with its handler non-null and then reused through
     * setValue.
     */
    private OnClickListenerImpl1 mTransferEventHandlerOnIconClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mTransferEventHandlerOnCommentAndroidViewViewOnClickListener;
    private OnClickListenerImpl3 mReleaseEventHandlerOnReleaseClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl4 mTransferEventHandlerOnTransferClickAndroidViewViewOnClickListener;

    public ReunificationStudentViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 20-slot array from the tagged views under root. Slots 0 to 19 are
        // all read in the constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ReunificationStudentViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means this binding observes no local fields, which matches the empty switch in
        // onFieldChange. The array slots follow the base constructor's parameter order and must
        // stay aligned with it.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[16]
            );
        // Clears the binding tags placed in the layout once their views are held in fields.
        this.rootLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.photoImage.setTag(null);
        this.rootLayout3 = (android.widget.LinearLayout) bindings[0];
        this.rootLayout3.setTag(null);
        this.reunificationSiteLayout = (android.widget.LinearLayout) bindings[12];
        this.reunificationSiteLayout.setTag(null);
        this.extraLayout = (android.widget.LinearLayout) bindings[14];
        this.extraLayout.setTag(null);
        this.bottomDivider = (android.view.View) bindings[2];
        this.bottomDivider.setTag(null);
        this.topDivider = (android.view.View) bindings[4];
        this.topDivider.setTag(null);
        this.detailLayout.setTag(null);
        this.actionLayout.setTag(null);
        this.statusLayout.setTag(null);
        this.nameText.setTag(null);
        this.gradeText.setTag(null);
        this.schoolText.setTag(null);
        this.parentText.setTag(null);
        this.timeText.setTag(null);
        this.stateText.setTag(null);
        this.remarkText.setTag(null);
        this.infoLayout.setTag(null);
        this.footerLayout.setTag(null);
        setRootTag(root);
        // Sets only the invalidate-all bit 0x8, which each mask in executeBindings includes, so
        // the first pass applies everything.
        invalidateAll();
    }
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Has no cases because nothing is registered through updateRegistration, so it always
        // returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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
        // Routes variable IDs 45, 42 and 38 to their setters; any other ID returns false. A value
        // of the wrong type fails its cast.
        if (45 == variableId) {
            setTransferEventHandler((com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener) variable);
        }
        else if (42 == variableId) {
            setItem((com.zallania.jalsatec.entity.AlertRecord) variable);
        }
        else if (38 == variableId) {
            setReleaseEventHandler((com.zallania.jalsatec.dataBindingEventHandler.ReunifyReleaseEventHandlerListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTransferEventHandler(@Nullable com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener TransferEventHandler) {
        // This field and the others are stored without a lock. executeBindings reads them after it
        // takes the dirty bits.
        this.mTransferEventHandler = TransferEventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable com.zallania.jalsatec.entity.AlertRecord Item) {
        // Sets bit 0x2, which enables the item block (mask 0xa) only. The listener blocks are not
        // rerun when only the item changes.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }
    @Override
    public void setReleaseEventHandler(@Nullable com.zallania.jalsatec.dataBindingEventHandler.ReunifyReleaseEventHandlerListener ReleaseEventHandler) {
        this.mReleaseEventHandler = ReleaseEventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and zeroed under one lock, so a setter racing with this pass sets a
        // bit for the next pass instead of having it cleared.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener transferEventHandler = mTransferEventHandler;
        com.zallania.jalsatec.entity.AlertRecord item = mItem;
        com.zallania.jalsatec.dataBindingEventHandler.ReunifyReleaseEventHandlerListener releaseEventHandler = mReleaseEventHandler;
        // These locals stay null when the item is null or its bit is clear. The text setters below
        // then receive null.
        java.lang.String itemParentName = null;
        java.lang.String itemGrade = null;
        java.lang.String itemTime = null;
        java.lang.String itemReunificationSite = null;
        java.lang.String itemSchoolName = null;
        java.lang.String itemReunifyState = null;
        OnClickListenerImpl transferEventHandlerOnProcessClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 transferEventHandlerOnIconClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 transferEventHandlerOnCommentAndroidViewViewOnClickListener = null;
        OnClickListenerImpl3 releaseEventHandlerOnReleaseClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl4 transferEventHandlerOnTransferClickAndroidViewViewOnClickListener = null;

        // 0x9 is the transfer handler bit 0x1 plus invalidate-all 0x8. For example, after
        // setTransferEventHandler alone the dirty value is 0x1, which passes, so all four transfer
        // listeners are rebuilt.
        long dirtyFlags_0x9L = dirtyFlags & 0x9L;
        if (dirtyFlags_0x9L != 0) {
            // A null transfer handler leaves the four locals null, so the click setters further
            // down remove any listeners attached before.
            if (transferEventHandler != null) {
                // reuse the cached listener objects, pointing them at the current handler
                if (mTransferEventHandlerOnProcessClickAndroidViewViewOnClickListener == null) {
                    mTransferEventHandlerOnProcessClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                }
                transferEventHandlerOnProcessClickAndroidViewViewOnClickListener = mTransferEventHandlerOnProcessClickAndroidViewViewOnClickListener.setValue(transferEventHandler);
                if (mTransferEventHandlerOnIconClickAndroidViewViewOnClickListener == null) {
                    mTransferEventHandlerOnIconClickAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                }
                transferEventHandlerOnIconClickAndroidViewViewOnClickListener = mTransferEventHandlerOnIconClickAndroidViewViewOnClickListener.setValue(transferEventHandler);
                if (mTransferEventHandlerOnCommentAndroidViewViewOnClickListener == null) {
                    mTransferEventHandlerOnCommentAndroidViewViewOnClickListener = new OnClickListenerImpl2();
                }
                transferEventHandlerOnCommentAndroidViewViewOnClickListener = mTransferEventHandlerOnCommentAndroidViewViewOnClickListener.setValue(transferEventHandler);
                if (mTransferEventHandlerOnTransferClickAndroidViewViewOnClickListener == null) {
                    mTransferEventHandlerOnTransferClickAndroidViewViewOnClickListener = new OnClickListenerImpl4();
                }
                transferEventHandlerOnTransferClickAndroidViewViewOnClickListener = mTransferEventHandlerOnTransferClickAndroidViewViewOnClickListener.setValue(transferEventHandler);
            }
        }
        // 0xa is the item bit 0x2 plus 0x8. For example, after setItem alone the dirty value is
        // 0x2, which passes, while 0x2 & 0x9 = 0 skips the transfer listeners.
        if ((dirtyFlags & 0xaL) != 0) {
            // The getters are read once here and reused below, so each item property is fetched a
            // single time per pass.
            if (item != null) {
                itemParentName = item.getParentName();
                itemGrade = item.getGrade();
                itemTime = item.getTime();
                itemReunificationSite = item.getReunificationSite();
                itemSchoolName = item.getSchoolName();
                itemReunifyState = item.getReunifyState();
            }
        }
        // 0xc is the release bit 0x4 plus 0x8. The release listener is rebuilt independently of
        // the transfer handler.
        if ((dirtyFlags & 0xcL) != 0) {
            if (releaseEventHandler != null) {
                if (mReleaseEventHandlerOnReleaseClickAndroidViewViewOnClickListener == null) {
                    mReleaseEventHandlerOnReleaseClickAndroidViewViewOnClickListener = new OnClickListenerImpl3();
                }
                releaseEventHandlerOnReleaseClickAndroidViewViewOnClickListener = mReleaseEventHandlerOnReleaseClickAndroidViewViewOnClickListener.setValue(releaseEventHandler);
            }
        }

        // Every adapter in this block takes either the whole item or one of its strings. A null
        // item reaches them as null values rather than skipping the block.
        if ((dirtyFlags & 0xaL) != 0) {
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setCommentBtnVisibility(this.rootLayout, itemReunifyState);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setGuardianViewVisibility(this.contentLayout, item);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setGuardianViewBg(this.contentLayout, item);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setStudentImage(this.photoImage, item);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunificationSiteVisibility(this.reunificationSiteLayout, itemReunificationSite);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunificationCommentVisibility(this.extraLayout, item);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunifyMediaSplitViewVisibility(this.bottomDivider, item);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunifyGuardianSplitViewVisibility(this.topDivider, item);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setMedicalViewVisibility(this.detailLayout, item);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setMedicalViewBg(this.detailLayout, item);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setStuViewBg(this.statusLayout, item);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setNameTextStyle(this.nameText, item);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gradeText, itemGrade);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.schoolText, itemSchoolName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.parentText, itemParentName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, itemTime);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stateText, itemReunificationSite);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunifyStateInfo(this.remarkText, itemReunifyState);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReunifyStateTextBackground(this.remarkText, itemReunifyState);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReleaseBtnVisibility(this.infoLayout, itemReunifyState);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setTransferBtnVisibility(this.footerLayout, itemReunifyState);
        }
        // Attaches the four transfer listeners. Each is either the cached object pointing at the
        // current handler or null, which clears the view's listener.
        if ((dirtyFlags & 0x9L) != 0) {
            this.rootLayout.setOnClickListener(transferEventHandlerOnCommentAndroidViewViewOnClickListener);
            this.photoImage.setOnClickListener(transferEventHandlerOnIconClickAndroidViewViewOnClickListener);
            this.actionLayout.setOnClickListener(transferEventHandlerOnProcessClickAndroidViewViewOnClickListener);
            this.footerLayout.setOnClickListener(transferEventHandlerOnTransferClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // infoLayout gets both a visibility adapter above and this click listener, so it is
            // rebound from both the item bit and the release bit.
            this.infoLayout.setOnClickListener(releaseEventHandlerOnReleaseClickAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener value;
        /**
         * Returns null when given null, so the caller attaches no listener. onClick relies on
         * this, because it calls value without a null check.
         */
        public OnClickListenerImpl setValue(com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view straight to the handler's process-click callback. This
            // listener is attached to actionLayout.
            this.value.onProcessClick(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener value;
        /**
         * Works like OnClickListenerImpl.setValue. This listener is attached to photoImage and
         * forwards to onIconClick.
         */
        public OnClickListenerImpl1 setValue(com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onIconClick(arg0); 
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener value;
        /**
         * Works like OnClickListenerImpl.setValue. This listener is attached to rootLayout and
         * forwards to onComment.
         */
        public OnClickListenerImpl2 setValue(com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onComment(arg0); 
        }
    }
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ReunifyReleaseEventHandlerListener value;
        /**
         * The only listener typed to the release handler. It is attached to infoLayout and
         * forwards to onReleaseClick.
         */
        public OnClickListenerImpl3 setValue(com.zallania.jalsatec.dataBindingEventHandler.ReunifyReleaseEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onReleaseClick(arg0); 
        }
    }
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener value;
        /**
         * Works like OnClickListenerImpl.setValue. This listener is attached to footerLayout and
         * forwards to onTransferClick.
         */
        public OnClickListenerImpl4 setValue(com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onTransferClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): transferEventHandler
        flag 1 (0x2L): item
        flag 2 (0x4L): releaseEventHandler
        flag 3 (0x8L): invalidate all
    flag mapping end*/
}
