/*
 * Keeps the muster point edit screen in step with three bound variables: a MusterPlan template, a
 * MusterPoint and a MusterPointEditActivityHandler. The setters and the observable-field callbacks
 * record what changed as bits in mDirtyFlags and ask for a rebind. executeBindings then takes and
 * clears those bits under the lock, and pushes only the affected texts, visibility rules and click
 * listeners to the views. Text typed into the two edit texts and into addressLabel flows back into
 * the bound MusterPoint through three InverseBindingListeners. The bits are 0x1 template, 0x2
 * point, 0x4 handler, 0x8 and 0x10 for point fields 35 and 13, and 0x20 for a full rebind.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterPointEditActivityHandler;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

public class ActivityMusterpointEditBindingImpl extends MusterPointEditBinding  {

    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Gives views that have ids but no binding expressions their slots in the bindings array.
        // Slots 17 to 21 follow the bound views in slots 0 to 16, which is why the constructor
        // asks mapBindings for 22 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_view, 17);
        sViewsWithIds.put(R.id.scrollView, 18);
        sViewsWithIds.put(R.id.scroll_content_view, 19);
        sViewsWithIds.put(R.id.pic_right_view, 20);
        sViewsWithIds.put(R.id.iv_pic_right_icon, 21);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Tapping this row or mboundView8 runs handler.onClickLocation. Its visibility follows the
     * bound point.
     */
    @NonNull
    private final LinearLayout mboundView10;
    /**
     * Shows the point address through setPointAddress, refreshed only when the point object is
     * replaced or on a full rebind.
     */
    @NonNull
    private final TextView mboundView11;
    /**
     * Its visibility depends on both the template and the point, so it refreshes under mask 0x23.
     */
    @NonNull
    private final LinearLayout mboundView12;
    /**
     * Receives the picture click listener, while its visibility comes from
     * setPointLocationViewVisibility.
     */
    @NonNull
    private final RelativeLayout mboundView15;
    /**
     * Shows the picture count of the bound point.
     */
    @NonNull
    private final TextView mboundView16;
    /**
     * The information row; its visibility depends on both the template and the point.
     */
    @NonNull
    private final LinearLayout mboundView7;
    @NonNull
    private final RelativeLayout mboundView8;
    /**
     * Each holder is created on the first bind that has a non-null handler. Later rebinds reuse it
     * and only swap its target handler through setValue.
     */
    private OnClickListenerImpl mSaveClickListener;
    private OnClickListenerImpl1 mBackClickListener;
    private OnClickListenerImpl2 mPictureClickListener;
    private OnClickListenerImpl3 mLocationClickListener;
    // listeners
    private InverseBindingListener mNameChangedListener = new InverseBindingListener() {
        // Runs when addressEditText changes. It copies that text into the point's information, and
        // does nothing while no point is bound.
        @Override
        public void onChange() {
            String handlerMusterPointName = TextViewBindingAdapter.getTextString(addressEditText);
            // Reads muster at the moment of the change, so the text goes to whichever point is
            // bound at that moment.
            MusterPoint handlerMusterPoint = muster;
            boolean handlerMusterPointJavaLangObjectNull = (handlerMusterPoint) != (null);
            if (handlerMusterPointJavaLangObjectNull) {
                handlerMusterPoint.setInformation(handlerMusterPointName);
            }
        }
    };
    private InverseBindingListener mAddressChangedListener = new InverseBindingListener() {
        // Runs when nameEditText changes and writes the text into the point's name.
        @Override
        public void onChange() {
            String handlerMusterPointAddress = TextViewBindingAdapter.getTextString(nameEditText);
            MusterPoint handlerMusterPoint = muster;
            boolean handlerMusterPointJavaLangObjectNull = (handlerMusterPoint) != (null);
            if (handlerMusterPointJavaLangObjectNull) {
                handlerMusterPoint.setName(handlerMusterPointAddress);
            }
        }
    };
    /**
     * Also writes the point's information, this time from addressLabel, so whichever of the two
     * views reports last sets the value.
     */
    private InverseBindingListener mSecondNameChangedListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String handlerMusterPointName = TextViewBindingAdapter.getTextString(addressLabel);
            MusterPoint handlerMusterPoint = muster;
            boolean handlerMusterPointJavaLangObjectNull = (handlerMusterPoint) != (null);
            if (handlerMusterPointJavaLangObjectNull) {
                handlerMusterPoint.setInformation(handlerMusterPointName);
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = -1L;
    /**
     * mapBindings walks the root view tree and returns a 22-slot array of views. The private
     * constructor then unpacks it.
     */
    public ActivityMusterpointEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    /**
     * The 2 passed to the base class is the number of observable slots; the setters use slot 0 for
     * the template and slot 1 for the point. Views that have fields on the base class are passed
     * up, and the rest are cast here into the mboundView fields.
     */
    private ActivityMusterpointEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (ImageView) bindings[1]
            , (EditText) bindings[13]
            , (EditText) bindings[6]
            , (ImageView) bindings[9]
            , (ImageView) bindings[21]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[20]
            , (LinearLayout) bindings[19]
            , (ScrollView) bindings[18]
            , (RelativeLayout) bindings[17]
            , (TextView) bindings[2]
            , (TextView) bindings[14]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            );
        // The tags on bound views held the markers mapBindings used to find them. They are cleared
        // once the views are captured.
        this.backButton.setTag(null);
        this.addressEditText.setTag(null);
        this.nameEditText.setTag(null);
        this.clearNameButton.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (LinearLayout) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView15 = (RelativeLayout) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView7 = (LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (RelativeLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.topLayout.setTag(null);
        this.titleText.setTag(null);
        this.addressLabel.setTag(null);
        this.nameLabel.setTag(null);
        this.saveText.setTag(null);
        // Links the root view to this binding so it can be found from the view.
        setRootTag(root);
        // Replaces the initial -1 flags with 0x20, so the first executeBindings does the full
        // pass, including attaching the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing because 0x20 alone passes every mask that
                // executeBindings tests, so the other bits add nothing.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means work is still queued. executeBindings zeroes the flags when it
            // starts.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable ids 21, 18 and 19 map to the template, the handler and the point. Any other id
        // returns false and changes nothing. A variable of the wrong type throws
        // ClassCastException at the cast.
        if (21 == variableId) {
            setTemplate((MusterPlan) variable);
        }
        else if (18 == variableId) {
            setHandlerListener((MusterPointEditActivityHandler) variable);
        }
        else if (19 == variableId) {
            setMuster((MusterPoint) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTemplate(@Nullable MusterPlan Status) {
        // Moves observable slot 0 to the new plan, so its change notifications reach
        // onFieldChange. Null is accepted, and the adapters then receive null.
        updateRegistration(0, Status);
        this.template = Status;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setHandlerListener(@Nullable MusterPointEditActivityHandler Handler) {
        // The handler is not observed. Only the field and bit 0x4 change, and the new listeners
        // are wired on the next rebind.
        this.handlerListener = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setMuster(@Nullable MusterPoint MusterPoint) {
        // Moves observable slot 1 to the new point, so its field notifications arrive as
        // localFieldId 1.
        updateRegistration(1, MusterPoint);
        this.muster = MusterPoint;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches on the slot given to updateRegistration. Returning true tells the base class
        // a rebind is needed, and unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeStatus((MusterPlan) object, fieldId);
            case 1 :
                return onChangeMusterPoint((MusterPoint) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStatus(MusterPlan Status, int fieldId) {
        // Only field id 0 of the plan is handled. It sets the same bit as setTemplate, so every
        // template-dependent block runs again.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMusterPoint(MusterPoint MusterPoint, int fieldId) {
        // Field id 0 sets the same bit as setMuster, so a change to it refreshes everything that
        // depends on the point.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Any other field id causes no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock. A change that arrives during the pass
        // therefore sets fresh bits for the next rebind instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // status
        MusterPlan Status = template;
        // handler
        MusterPointEditActivityHandler Handler = handlerListener;
        // musterPoint
        MusterPoint MusterPoint = muster;
        // handler.saveClick
        View.OnClickListener androidViewViewOnClickListenerSaveClickAndroidViewViewOnClickListenerNullHandlerSaveClick = null;
        // handler.backClick
        View.OnClickListener androidViewViewOnClickListenerBackClickAndroidViewViewOnClickListenerNullHandlerBackClick = null;
        // musterPoint.name
        String musterPointName = null;
        // musterPoint.information
        String musterPointInformation = null;
        // handler.clickPictue
        View.OnClickListener androidViewViewOnClickListenerClickPictueAndroidViewViewOnClickListenerNullHandlerClickPictue = null;
        // handler.clickLocation
        View.OnClickListener androidViewViewOnClickListenerClickLocationAndroidViewViewOnClickListenerNullHandlerClickLocation = null;
        // musterPoint != null
        boolean musterPointJavaLangObjectNull = false;

        // Mask 0x24 means the handler changed or a full rebind. With a null handler every listener
        // stays null, and the five clickable views lose their click handling.
        if ((dirtyFlags & 0x24L) != 0) {

                // read handler.saveClick
                androidViewViewOnClickListenerSaveClickAndroidViewViewOnClickListenerNullHandlerSaveClick = (((Handler) != (null)) ? (((mSaveClickListener == null) ? (mSaveClickListener = new OnClickListenerImpl()) : mSaveClickListener).setValue(Handler)) : (null));
                // read handler.backClick
                androidViewViewOnClickListenerBackClickAndroidViewViewOnClickListenerNullHandlerBackClick = (((Handler) != (null)) ? (((mBackClickListener == null) ? (mBackClickListener = new OnClickListenerImpl1()) : mBackClickListener).setValue(Handler)) : (null));
                // read handler.clickPictue
                androidViewViewOnClickListenerClickPictueAndroidViewViewOnClickListenerNullHandlerClickPictue = (((Handler) != (null)) ? (((mPictureClickListener == null) ? (mPictureClickListener = new OnClickListenerImpl2()) : mPictureClickListener).setValue(Handler)) : (null));
                // read handler.clickLocation
                androidViewViewOnClickListenerClickLocationAndroidViewViewOnClickListenerNullHandlerClickLocation = (((Handler) != (null)) ? (((mLocationClickListener == null) ? (mLocationClickListener = new OnClickListenerImpl3()) : mLocationClickListener).setValue(Handler)) : (null));
        }
        // Mask 0x3b covers every bit except the handler bit. When only the template bit 0x1 is
        // set, the null check runs but neither inner read does, because 0x1 & 0x2a and 0x1 & 0x32
        // are both 0.
        if ((dirtyFlags & 0x3bL) != 0) {

                // read musterPoint != null
                musterPointJavaLangObjectNull = (MusterPoint) != (null);
            // The name is re-read when the point is replaced, on a full rebind, or when field 35
            // changes.
            if ((dirtyFlags & 0x2aL) != 0) {

                    // read musterPoint.name
                    musterPointName = ((musterPointJavaLangObjectNull) ? (MusterPoint.getName()) : (null));
            }
            // The information is re-read when the point is replaced, on a full rebind, or when
            // field 13 changes.
            if ((dirtyFlags & 0x32L) != 0) {

                    // read musterPoint.information
                    musterPointInformation = ((musterPointJavaLangObjectNull) ? (MusterPoint.getInformation()) : (null));
            }
        }

        if ((dirtyFlags & 0x24L) != 0) {

            // mboundView10 and mboundView8 share the same location listener.
            this.backButton.setOnClickListener(androidViewViewOnClickListenerBackClickAndroidViewViewOnClickListenerNullHandlerBackClick);
            this.mboundView10.setOnClickListener(androidViewViewOnClickListenerClickLocationAndroidViewViewOnClickListenerNullHandlerClickLocation);
            this.mboundView15.setOnClickListener(androidViewViewOnClickListenerClickPictueAndroidViewViewOnClickListenerNullHandlerClickPictue);
            this.mboundView8.setOnClickListener(androidViewViewOnClickListenerClickLocationAndroidViewViewOnClickListenerNullHandlerClickLocation);
            this.saveText.setOnClickListener(androidViewViewOnClickListenerSaveClickAndroidViewViewOnClickListenerNullHandlerSaveClick);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            // One information value feeds both addressEditText and addressLabel, and both also
            // write it back through their watchers.
            TextViewBindingAdapter.setText(this.addressEditText, musterPointInformation);
            TextViewBindingAdapter.setText(this.addressLabel, musterPointInformation);
        }
        // Mask 0x22 fires only when the point object is replaced or on a full rebind. Changes to
        // fields 35 or 13 do not refresh max lengths, the picture count or the save state.
        if ((dirtyFlags & 0x22L) != 0) {

            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointInformationMaxLength(this.addressEditText, MusterPoint);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointSubjectMaxLength(this.nameEditText, MusterPoint);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointAddressViewVisibility(this.mboundView10, MusterPoint);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointAddress(this.mboundView11, MusterPoint);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPicCount(this.mboundView16, MusterPoint);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointSaveTextViewEnable(this.saveText, MusterPoint);
        }
        // nameEditText max length is set here from the template and above from the point. When
        // both are dirty, the template call runs second, so its value is applied last.
        if ((dirtyFlags & 0x21L) != 0) {

            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointInfoEditTextVisibility(this.addressEditText, Status);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setMusterSubjectMaxLength(this.nameEditText, Status);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setPrivateSetViewVisibility(this.clearNameButton, Status);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setMusterTemplateTipsVisibility(this.topLayout, Status);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointInfoTextViewVisibility(this.addressLabel, Status);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setMusterTemplateTipsText(this.nameLabel, Status);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointSaveVisibility(this.saveText, Status);
        }
        // Only bit 0x20 reaches this block, so the watchers are attached during full rebinds, such
        // as the first one after construction.
        if ((dirtyFlags & 0x20L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.addressEditText, null, null, null, mNameChangedListener);
            TextViewBindingAdapter.setTextWatcher(this.nameEditText, null, null, null, mAddressChangedListener);
            TextViewBindingAdapter.setTextWatcher(this.addressLabel, null, null, null, mSecondNameChangedListener);
        }
        if ((dirtyFlags & 0x2aL) != 0) {

            // Uses musterPointName, which stays null when the point is null.
            TextViewBindingAdapter.setText(this.nameEditText, musterPointName);
        }
        // These adapters take both the template and the point, so a change to either one, or a
        // full rebind, reruns them.
        if ((dirtyFlags & 0x23L) != 0) {

            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointPicViewVisibility(this.mboundView12, Status, MusterPoint);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointLocationViewVisibility(this.mboundView15, Status, MusterPoint);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointInformationViewVisibility(this.mboundView7, Status, MusterPoint);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setPointEditTitleText(this.titleText, Status, MusterPoint);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener{
        private MusterPointEditActivityHandler value;
        /**
         * Returns null for a null handler, so the caller installs no listener. Otherwise it
         * returns itself, so one instance serves every rebind.
         */
        public OnClickListenerImpl setValue(MusterPointEditActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Bound to saveText, and forwards taps to onClickSavePoint.
            this.value.onClickSavePoint(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements View.OnClickListener{
        private MusterPointEditActivityHandler value;
        public OnClickListenerImpl1 setValue(MusterPointEditActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Bound to backButton.
            this.value.onBackClick(arg0);
        }
    }
    public static class OnClickListenerImpl2 implements View.OnClickListener{
        private MusterPointEditActivityHandler value;
        public OnClickListenerImpl2 setValue(MusterPointEditActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Bound to mboundView15.
            this.value.onClickPictue(arg0);
        }
    }
    public static class OnClickListenerImpl3 implements View.OnClickListener{
        private MusterPointEditActivityHandler value;
        public OnClickListenerImpl3 setValue(MusterPointEditActivityHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Bound to both mboundView10 and mboundView8.
            this.value.onClickLocation(arg0);
        }
    }
}
