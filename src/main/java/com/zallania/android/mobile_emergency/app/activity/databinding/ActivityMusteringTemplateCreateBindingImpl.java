/*
 * Binds the mustering template creation screen to a muster plan and a click handler, and binds the
 * subject edit text both ways. Setting the plan or the handler sets a dirty bit and requests a
 * rebind. The plan is also observed, so a whole-object change sets bit 0x1 and a subject change
 * sets bit 0x4. executeBindings snapshots the bits and runs only the matching groups: subject
 * text, click listeners, plan-driven adapters, and a setup step done on full refresh. Text typed
 * into the edit text flows back through an inverse listener that writes the subject into the
 * current plan.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallania.android.mobile_emergency.app.activity.R;

public class ActivityMusteringTemplateCreateBindingImpl extends MusteringTemplateCreateBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludedLayouts = null;
    /**
     * Slots 14 to 20 hold views found by id; slots 0 to 13 hold the root and the views that
     * receive bound values or listeners.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.top_view, 14);
        sViewsWithIds.put(R.id.title_view, 15);
        sViewsWithIds.put(R.id.scrollView, 16);
        sViewsWithIds.put(R.id.scroll_content_view, 17);
        sViewsWithIds.put(R.id.pointLinearLayout, 18);
        sViewsWithIds.put(R.id.tv_check_in_add_option, 19);
        sViewsWithIds.put(R.id.lay_private_template, 20);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mRootLayout;
    /**
     * Fires on each text change once the full-refresh pass attaches it as a watcher. If no plan is
     * bound, the typed text is read but stored nowhere.
     */
    private androidx.databinding.InverseBindingListener nameEditTextandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of template.subject
            //         is template.setSubject((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameEditText);
            // template != null
            boolean templateJavaLangObjectNull = false;
            // template
            com.zallania.jalsatec.mustering.entity.MusterPlan template = ActivityMusteringTemplateCreateBindingImpl.this.template;

            templateJavaLangObjectNull = (template) != (null);
            if (templateJavaLangObjectNull) {




                template.setSubject(callbackArg_0);
            }
        }
    };
    /**
     * Created the first time executeBindings needs them and then reused; each pass only swaps the
     * handler they forward to.
     */
    private OnClickListenerImpl mPrivateListener;
    private OnClickListenerImpl1 mSendListener;
    private OnClickListenerImpl2 mAddPointListener;
    private OnClickListenerImpl3 mBackListener;
    /**
     * All bits start set, so the first pass runs every branch. The bits are 0x1 for the plan, 0x2
     * for the handler, 0x4 for the subject and 0x8 for a full refresh.
     */
    private long mDirtyFlags = -1L;
    public ActivityMusteringTemplateCreateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 21-slot array, which the private constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludedLayouts, sViewsWithIds));
    }
    private ActivityMusteringTemplateCreateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the single observed slot: the plan, at localFieldId 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.EditText) bindings[6]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ScrollView) bindings[16]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.view.View) bindings[12]
            );
        this.backButton.setTag(null);
        this.nameEditText.setTag(null);
        this.clearButton.setTag(null);
        this.pointLayout.setTag(null);
        this.addressLayout.setTag(null);
        this.topLayout.setTag(null);
        this.mRootLayout = (android.widget.RelativeLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.timeLayout.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.hintText.setTag(null);
        this.labelText.setTag(null);
        this.valueText.setTag(null);
        setRootTag(root);
        // Runs after every view field is assigned, so the first pass finds them all.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x8 is part of every mask checked in
                // executeBindings.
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
        // Dispatches on the layout's variable id, and returns false for an id this layout does not
        // use.
        if (20 == variableId) {
            setTemplate((com.zallania.jalsatec.mustering.entity.MusterPlan) variable);
        }
        else if (24 == variableId) {
            setHandlerListener((com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTemplate(@Nullable com.zallania.jalsatec.mustering.entity.MusterPlan Template) {
        // Moves observation in slot 0 to the new plan, so its change reports come back through
        // onFieldChange.
        updateRegistration(0, Template);
        this.template = Template;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void setHandlerListener(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener HandlerListener) {
        // The handler is not observed; only calling this setter again rewires the click listeners.
        this.handlerListener = HandlerListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTemplate((com.zallania.jalsatec.mustering.entity.MusterPlan) object, fieldId);
        }
        return false;
    }
    // field id 0 stands for a change of the whole template, 44 for its subject
    private boolean onChangeTemplate(com.zallania.jalsatec.mustering.entity.MusterPlan Template, int fieldId) {
        // Any other field id returns false, so changes to other plan properties leave the views
        // unchanged until the plan is reported or set again.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock keeps a change made during this pass for the
        // next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallania.jalsatec.mustering.entity.MusterPlan template = this.template;
        com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener handlerListener = this.handlerListener;
        java.lang.String templateSubject = null;
        OnClickListenerImpl handlerListenerOnPrivateBtnClick = null;
        OnClickListenerImpl1 handlerListenerSendCreateReq = null;
        OnClickListenerImpl2 handlerListenerAddPoint = null;
        OnClickListenerImpl3 handlerListenerOnBackClick = null;

        // Mask 0xd covers the plan, the subject and the refresh bit. With a null plan the subject
        // stays null, which clears the edit text further down.
        if ((dirtyFlags & 0xdL) != 0) {



                if (template != null) {
                    // read template.subject
                    templateSubject = template.getSubject();
                }
        }
        // Mask 0xa covers the handler and the refresh bit. A null handler leaves all four locals
        // null, so the next block removes every click listener.
        if ((dirtyFlags & 0xaL) != 0 && handlerListener != null) {
            if (mPrivateListener == null) {
                mPrivateListener = new OnClickListenerImpl();
            }
            handlerListenerOnPrivateBtnClick = mPrivateListener.setValue(handlerListener);
            if (mSendListener == null) {
                mSendListener = new OnClickListenerImpl1();
            }
            handlerListenerSendCreateReq = mSendListener.setValue(handlerListener);
            if (mAddPointListener == null) {
                mAddPointListener = new OnClickListenerImpl2();
            }
            handlerListenerAddPoint = mAddPointListener.setValue(handlerListener);
            if (mBackListener == null) {
                mBackListener = new OnClickListenerImpl3();
            }
            handlerListenerOnBackClick = mBackListener.setValue(handlerListener);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.backButton.setOnClickListener(handlerListenerOnBackClick);
            this.clearButton.setOnClickListener(handlerListenerOnPrivateBtnClick);
            this.pointLayout.setOnClickListener(handlerListenerAddPoint);
            this.subtitleText.setOnClickListener(handlerListenerSendCreateReq);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Example: a subject-only change sets 0x4; 0x4 & 0xd is nonzero, so only this text is
            // rewritten, while 0x4 & 0x9 is zero and the other plan adapters are skipped. The
            // androidx setText leaves the view alone when its text already matches.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEditText, templateSubject);
        }
        // Mask 0x9 covers a new plan or a full refresh. Every adapter here receives the same plan,
        // and three views share one visibility rule.
        if ((dirtyFlags & 0x9L) != 0) {
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setMusterSubjectMaxLength(this.nameEditText, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setMusterTemplateEditTextEnable(this.nameEditText, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setPrivateCheckBtnBg(this.clearButton, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setAddPointBtnVisible(this.pointLayout, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setPrivateSetViewVisibility(this.addressLayout, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setPrivateSetViewVisibility(this.topLayout, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setMusterTemplateTipsVisibility(this.contentLayout, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setCreateMusterTempTitle(this.titleText, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setCreateBtnState(this.subtitleText, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterPointBindingAdapter2.setMusterTemplateTipsText(this.hintText, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setPrivateCheckDescription(this.labelText, template);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterTemplateBindingAdapter.setPrivateSetViewVisibility(this.valueText, template);
        }
        // Only a full refresh attaches the inverse listener, so the edit text writes back into the
        // plan from the first pass on.
        if ((dirtyFlags & 0x8L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEditText, null, null, null, nameEditTextandroidTextAttrChanged);
            com.zallania.jalsatec.mustering.BindingAdapter.MusterEventDetailsBindAdapter.initProgressViewTouch(this.timeLayout, true);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener value;
        public OnClickListenerImpl setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener value) {
            this.value = value;
            // A null handler yields null, so setOnClickListener removes the listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this object is attached, because setValue returns null
            // rather than itself for a null handler.
            this.value.onPrivateBtnClick(arg0);
        }
    }
    /**
     * Same pattern, forwarding to the create-request action.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener value;
        public OnClickListenerImpl1 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.sendCreateReq(arg0);
        }
    }
    /**
     * Same pattern, forwarding to the add-point action.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener value;
        public OnClickListenerImpl2 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.addPoint(arg0);
        }
    }
    /**
     * Same pattern, forwarding to the back action.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener value;
        public OnClickListenerImpl3 setValue(com.zallania.jalsatec.mustering.dateBindingEventHandler.CreateTempHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onBackClick(arg0);
        }
    }
}
