/*
 * Binds a manual add-member form to a MusterUser and a MusterManualAddEventHandler, in both
 * directions. setMusterMember registers the user as observed slot 0; property changes then arrive
 * through onFieldChange and onMusterMemberChanged, which map field ids to dirty bits.
 * executeBindings reads only the getters whose bits are set and writes them into three EditTexts:
 * userCode into nameEdit, status into phoneEdit and userName into emailEdit. It also installs
 * click listeners on photoImage and hintText from the handler. Three inverse listeners, attached
 * on the full pass, copy typed text back into the matching setter while a member is bound.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;

public class ActivityMusterManualAddMemberBindingImpl extends MusterManualAddBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the title views lack expressions here; they fill slots 6 and 7.
        sViewsWithIds.put(R.id.title_view, 6);
        sViewsWithIds.put(R.id.tv_common_title, 7);
    }


    /**
     * Bit meanings are listed in the flag mapping at the end. The constructor overwrites the -1L
     * through invalidateAll.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final android.widget.LinearLayout rootLayout;    // Inverse Binding Event Handlers



    private OnClickListenerImpl backClickListener;

    private OnClickListenerImpl1 submitClickListener;

    /**
     * Copies nameEdit's text into userCode. When no member is bound, the typed text is dropped.
     */
    private androidx.databinding.InverseBindingListener nameChangedListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of musterMember.userCode
            //         is musterMember.setUserCode((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameEdit);
            // localize variables for thread safety
            // musterMember != null
            boolean musterMemberJavaLangObjectNull = false;
            // musterMember
            com.zallania.jalsatec.mustering.entity.MusterUser musterMember = ActivityMusterManualAddMemberBindingImpl.this.mMusterMember;



            musterMemberJavaLangObjectNull = (musterMember) != (null);
            if (musterMemberJavaLangObjectNull) {




                // If setUserCode notifies field 3, bit 0x10 reruns setText on nameEdit with the
                // same string, which TextViewBindingAdapter.setText skips when the content is
                // unchanged, so no loop forms.
                musterMember.setUserCode(callbackArg_0);
            }
        }
    };
    /**
     * Copies phoneEdit's text into the member's status, the same property executeBindings writes
     * into phoneEdit.
     */
    private androidx.databinding.InverseBindingListener phoneChangedListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of musterMember.status
            //         is musterMember.setStatus((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phoneEdit);
            // localize variables for thread safety
            // musterMember != null
            boolean musterMemberJavaLangObjectNull = false;
            // musterMember
            com.zallania.jalsatec.mustering.entity.MusterUser musterMember = ActivityMusterManualAddMemberBindingImpl.this.mMusterMember;



            musterMemberJavaLangObjectNull = (musterMember) != (null);
            if (musterMemberJavaLangObjectNull) {




                musterMember.setStatus(callbackArg_0);
            }
        }
    };
    /**
     * Copies emailEdit's text into userName, the same property executeBindings writes into
     * emailEdit.
     */
    private androidx.databinding.InverseBindingListener emailChangedListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of musterMember.userName
            //         is musterMember.setUserName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(emailEdit);
            // localize variables for thread safety
            // musterMember
            com.zallania.jalsatec.mustering.entity.MusterUser musterMember = ActivityMusterManualAddMemberBindingImpl.this.mMusterMember;
            // musterMember != null
            boolean musterMemberJavaLangObjectNull = false;



            musterMemberJavaLangObjectNull = (musterMember) != (null);
            if (musterMemberJavaLangObjectNull) {




                musterMember.setUserName(callbackArg_0);
            }
        }
    };

    public ActivityMusterManualAddMemberBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array, covering slots 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityMusterManualAddMemberBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed local field, slot 0, used for the MusterUser.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            );
        this.photoImage.setTag(null);
        this.nameEdit.setTag(null);
        this.phoneEdit.setTag(null);
        this.emailEdit.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.hintText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is contained in every mask (0x3d, 0x29, 0x25, 0x31, 0x22 and 0x20), so a
                // full pass refreshes every view and attaches the text watchers.
                mDirtyFlags = 0x20L;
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

    /**
     * Field id 0 means the whole object changed and sets 0x1, which every member mask contains.
     * Ids 48, 7 and 3 set the userName, status and userCode bits. Returning true asks the base
     * class to rebind; other ids are ignored.
     */
    private boolean onMusterMemberChanged(com.zallania.jalsatec.mustering.entity.MusterUser MusterMember, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 48) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (22 == variableId) {
            setMusterMember((com.zallania.jalsatec.mustering.entity.MusterUser) variable);
        }
        else if (9 == variableId) {
            setEventHandler((com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMusterMember(@Nullable com.zallania.jalsatec.mustering.entity.MusterUser MusterMember) {
        // Moves observation in slot 0 from the previous member to this one, so later property
        // changes reach onFieldChange.
        updateRegistration(0, MusterMember);
        this.mMusterMember = MusterMember;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler EventHandler) {
        // The handler is not observed. Its bit 0x2 is matched by mask 0x22 to rebuild both click
        // listeners.
        this.mEventHandler = EventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered slot, so any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onMusterMemberChanged((com.zallania.jalsatec.mustering.entity.MusterUser) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallania.jalsatec.mustering.entity.MusterUser musterMember = this.mMusterMember;
        java.lang.String musterMemberStatus = null;
        OnClickListenerImpl backClickListener = null;
        OnClickListenerImpl1 submitClickListener = null;
        java.lang.String musterMemberUserName = null;
        java.lang.String musterMemberUserCode = null;
        com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler eventHandler = this.mEventHandler;

        // 0x3d is the union of 0x29, 0x25 and 0x31, so when none of the member bits is set, all
        // three getter reads are skipped.
        if ((dirtyFlags & 0x3dL) != 0) {
            if ((dirtyFlags & 0x29L) != 0) {
                // With a null member the strings stay null, and the setText calls below clear the
                // fields.
                if (musterMember != null) {
                    // read musterMember.status
                    musterMemberStatus = musterMember.getStatus();
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                if (musterMember != null) {
                    // read musterMember.userName
                    musterMemberUserName = musterMember.getUserName();
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (musterMember != null) {
                    // read musterMember.userCode
                    musterMemberUserCode = musterMember.getUserCode();
                }
            }
        }
        if ((dirtyFlags & 0x22L) != 0) {
                // With a null handler both listeners stay null, so the setOnClickListener calls
                // remove earlier ones.
                if (eventHandler != null) {
                    // read eventHandler::onClickBack
                    backClickListener = (((this.backClickListener == null) ? (this.backClickListener = new OnClickListenerImpl()) : this.backClickListener).setValue(eventHandler));
                    // read eventHandler::submitOnClick
                    submitClickListener = (((this.submitClickListener == null) ? (this.submitClickListener = new OnClickListenerImpl1()) : this.submitClickListener).setValue(eventHandler));
                }
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.photoImage.setOnClickListener(backClickListener);
            this.hintText.setOnClickListener(submitClickListener);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEdit, musterMemberUserCode);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Only the inverse listener is passed, so each edit triggers just the copy back into
            // the member, and the watchers are attached only on a full pass.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameChangedListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneChangedListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailChangedListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneEdit, musterMemberStatus);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailEdit, musterMemberUserName);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Forwards clicks on photoImage to the handler's onClickBack.
         */
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler value;
        public OnClickListenerImpl setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickBack(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        /**
         * Forwards clicks on hintText to the handler's submitOnClick; setValue returns null for a
         * null handler, so no listener is installed then.
         */
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler value;
        public OnClickListenerImpl1 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterManualAddEventHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.submitOnClick(arg0); 
        }
    }
    /* flag mapping
        flag 0 (0x1L): musterMember
        flag 1 (0x2L): eventHandler
        flag 2 (0x4L): musterMember.userName
        flag 3 (0x8L): musterMember.status
        flag 4 (0x10L): musterMember.userCode
        flag 5 (0x20L): null
    flag mapping end*/
}
