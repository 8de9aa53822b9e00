/*
 * Fills a read-only result screen from an AlertRecord and routes two taps to a
 * ReunifyTransferEventHandlerListener. setListener and setInfo store the value, set a dirty bit
 * and request a rebind. executeBindings then reads the record's strings and hands them, or the
 * record itself, to ReunifyBindingAdapters and TextViewBindingAdapter. The bits are 0x1 for the
 * listener, 0x2 for the record and 0x4 for a full rebind. Neither variable is observed, so changes
 * made inside a record reach the views only when setInfo or invalidateAll runs again.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener;
import com.zallania.jalsatec.entity.AlertRecord;

public class ActivityReunifyScanStuIdResultBindingImpl extends ReunifyScanStuIdResultBinding  {

    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Gives id-only views slots 24 to 29, after the bound views in slots 0 to 23, so
        // mapBindings is asked for 30 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_view, 24);
        sViewsWithIds.put(R.id.back_btn, 25);
        sViewsWithIds.put(R.id.tv_common_title, 26);
        sViewsWithIds.put(R.id.scroll_view, 27);
        sViewsWithIds.put(R.id.parents_view, 28);
        sViewsWithIds.put(R.id.lv_parents, 29);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;
    /**
     * Shows the record name.
     */
    @NonNull
    private final TextView mboundView10;
    /**
     * Shows the receipt confirmations string.
     */
    @NonNull
    private final TextView mboundView11;
    /**
     * Its visibility is decided from the time string alone.
     */
    @NonNull
    private final LinearLayout mboundView12;
    /**
     * The receipt row; its visibility comes from the whole record.
     */
    @NonNull
    private final LinearLayout mboundView14;
    /**
     * Text produced by setRecordText from the record.
     */
    @NonNull
    private final TextView mboundView17;
    /**
     * A divider whose visibility setDividerVisibility decides from the record.
     */
    @NonNull
    private final View mboundView18;
    /**
     * Header divider, shown or hidden from the record.
     */
    @NonNull
    private final View mboundView2;
    /**
     * Text produced by setProcessText from the record.
     */
    @NonNull
    private final TextView mboundView20;
    /**
     * Info divider, shown or hidden from the record.
     */
    @NonNull
    private final View mboundView4;
    /**
     * Shows the icon chosen by setIconImage and forwards taps to onIconClick.
     */
    @NonNull
    private final ImageView mboundView6;
    /**
     * Shows the record id.
     */
    @NonNull
    private final TextView mboundView7;
    /**
     * Shows the record remark.
     */
    @NonNull
    private final TextView mboundView9;
    /**
     * Created on the first bind that has a non-null listener and reused afterwards, with only
     * their target swapped.
     */
    private OnClickListenerImpl mProcessClickListener;
    private OnClickListenerImpl1 mIconClickListener;
    // dirty flag
    private  long mDirtyFlags = -1L;
    public ActivityReunifyScanStuIdResultBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view tree and fills a 30-slot array, which the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private ActivityReunifyScanStuIdResultBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 passed to the base class means no observable slots. Nothing here calls
        // updateRegistration, which is why onFieldChange never has work.
        super(bindingComponent, root, 0
            , (ImageView) bindings[25]
            , (LinearLayout) bindings[21]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[23]
            , (ListView) bindings[29]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[28]
            , (LinearLayout) bindings[22]
            , (ScrollView) bindings[27]
            , (LinearLayout) bindings[5]
            , (RelativeLayout) bindings[24]
            , (TextView) bindings[26]
            , (TextView) bindings[15]
            , (TextView) bindings[13]
            , (TextView) bindings[8]
            , (LinearLayout) bindings[16]
            , (LinearLayout) bindings[19]
            );
        // Clears the binding markers mapBindings used to locate these views once they are
        // captured.
        this.statusLayout.setTag(null);
        this.infoLayout.setTag(null);
        this.footerLayout.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView14 = (LinearLayout) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView17 = (TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (View) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView2 = (View) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView20 = (TextView) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView4 = (View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView9 = (TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.headerLayout.setTag(null);
        this.processLayout.setTag(null);
        this.detailLayout.setTag(null);
        this.descriptionText.setTag(null);
        this.timeText.setTag(null);
        this.statusText.setTag(null);
        this.confirmLayout.setTag(null);
        this.processStateLayout.setTag(null);
        setRootTag(root);
        // Sets the flags to 0x4, so the first pass applies both the record and the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 passes both masks that executeBindings tests, 0x5 and 0x6, so it alone
                // forces every view to refresh.
                mDirtyFlags = 0x4L;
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
        // Variable ids 34 and 42 map to the listener and the record. Any other id returns false
        // and is ignored.
        if (34 == variableId) {
            setListener((ReunifyTransferEventHandlerListener) variable);
        }
        else if (42 == variableId) {
            setInfo((AlertRecord) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setListener(@Nullable ReunifyTransferEventHandlerListener Listener) {
        // Changing the listener marks only bit 0x1, so only the two click bindings are redone.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    @Override
    public void setInfo(@Nullable AlertRecord Info) {
        // The record is not registered for change notifications. After mutating the same
        // AlertRecord, the views stay stale until setInfo or invalidateAll is called again.
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable slots exist, so no field change ever requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock, so requests made during this pass start
        // a new rebind instead of being dropped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // listener
        ReunifyTransferEventHandlerListener Listener = mListener;
        // listener.onProcessClick
        View.OnClickListener androidViewViewOnClickListenerOnProcessClickAndroidViewViewOnClickListenerNullListenerOnProcessClick = null;
        // listener.onIconClick
        View.OnClickListener androidViewViewOnClickListenerOnIconClickAndroidViewViewOnClickListenerNullListenerOnIconClick = null;
        // info.receiptConfirmations
        String infoReceiptConfirmations = null;
        // info
        AlertRecord Info = mInfo;
        // info.name
        String infoName = null;
        // info.timeStr
        String infoTimeStr = null;
        // info.id
        String infoId = null;
        // info.remark
        String infoRemark = null;
        // info.status
        String infoStatus = null;

        // Mask 0x5 means the listener changed or a full rebind. A null listener leaves both click
        // listeners null.
        if ((dirtyFlags & 0x5L) != 0) {

                // read listener.onProcessClick
                androidViewViewOnClickListenerOnProcessClickAndroidViewViewOnClickListenerNullListenerOnProcessClick = (((Listener) != (null)) ? (((mProcessClickListener == null) ? (mProcessClickListener = new OnClickListenerImpl()) : mProcessClickListener).setValue(Listener)) : (null));
                // read listener.onIconClick
                androidViewViewOnClickListenerOnIconClickAndroidViewViewOnClickListenerNullListenerOnIconClick = (((Listener) != (null)) ? (((mIconClickListener == null) ? (mIconClickListener = new OnClickListenerImpl1()) : mIconClickListener).setValue(Listener)) : (null));
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // With a null record every string stays null. The adapters below still run and receive
            // null Info and null strings.
            if ((Info) != (null)) {
                // read info.receiptConfirmations
                infoReceiptConfirmations = Info.getReceiptConfirmations();
                // read info.name
                infoName = Info.getName();
                // read info.timeStr
                infoTimeStr = Info.getTimeStr();
                // read info.id
                infoId = Info.getId();
                // read info.remark
                infoRemark = Info.getRemark();
                // read info.status
                infoStatus = Info.getStatus();
            }
        }

        // Mask 0x6 means the record changed or a full rebind. The listener bit alone, 0x1, skips
        // this whole block.
        if ((dirtyFlags & 0x6L) != 0) {

            // Decides statusLayout visibility from the status string only, not from the whole
            // record.
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setStatusLayoutVisibility(this.statusLayout, infoStatus);
            // infoLayout gets both a background and a visibility from the record, in that order.
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setInfoLayoutBackground(this.infoLayout, Info);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setInfoLayoutVisibility(this.infoLayout, Info);
            TextViewBindingAdapter.setText(this.mboundView10, infoName);
            TextViewBindingAdapter.setText(this.mboundView11, infoReceiptConfirmations);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setTimeLayoutVisibility(this.mboundView12, infoTimeStr);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReceiptLayoutVisibility(this.mboundView14, Info);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setRecordText(this.mboundView17, Info);
            // setDividerVisibility runs on this divider and again on confirmLayout below.
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setDividerVisibility(this.mboundView18, Info);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setHeaderDividerVisibility(this.mboundView2, Info);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProcessText(this.mboundView20, Info);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setInfoDividerVisibility(this.mboundView4, Info);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setIconImage(this.mboundView6, Info);
            TextViewBindingAdapter.setText(this.mboundView7, infoId);
            TextViewBindingAdapter.setText(this.mboundView9, infoRemark);
            // headerLayout gets its background first and then its visibility, both from the
            // record.
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setHeaderBackground(this.headerLayout, Info);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setHeaderVisibility(this.headerLayout, Info);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setDetailLayoutVisibility(this.detailLayout, Info);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setDescriptionText(this.descriptionText, Info);
            TextViewBindingAdapter.setText(this.timeText, infoTimeStr);
            // The same status string drives both the text and its colour.
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setStatusText(this.statusText, infoStatus);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setStatusTextColor(this.statusText, infoStatus);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setConfirmLayoutVisibility(this.confirmLayout, Info);
            // confirmLayout passes through two adapters in this order. If both change its
            // visibility, the value from the second call is what remains.
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setDividerVisibility(this.confirmLayout, Info);
            // processStateLayout gets its background first and then its visibility.
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProcessStateBackground(this.processStateLayout, Info);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProcessStateVisibility(this.processStateLayout, Info);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The icon and the process row are wired last. They are redone only under mask 0x5, so
            // replacing the record keeps the existing listeners.
            this.mboundView6.setOnClickListener(androidViewViewOnClickListenerOnIconClickAndroidViewViewOnClickListenerNullListenerOnIconClick);
            this.processLayout.setOnClickListener(androidViewViewOnClickListenerOnProcessClickAndroidViewViewOnClickListenerNullListenerOnProcessClick);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener{
        private ReunifyTransferEventHandlerListener value;
        /**
         * Returns null for a null listener, so no click handler is installed. Otherwise it returns
         * itself for reuse across rebinds.
         */
        public OnClickListenerImpl setValue(ReunifyTransferEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Bound to processLayout, and forwards taps to onProcessClick.
            this.value.onProcessClick(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements View.OnClickListener{
        private ReunifyTransferEventHandlerListener value;
        public OnClickListenerImpl1 setValue(ReunifyTransferEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Bound to the icon view mboundView6.
            this.value.onIconClick(arg0);
        }
    }
}
