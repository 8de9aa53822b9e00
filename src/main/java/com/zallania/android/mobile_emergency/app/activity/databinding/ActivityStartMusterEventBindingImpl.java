package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Concrete binding of StartMusterEventBinding. Its views are found by their tags binding_1 to binding_12 in
 * constructor order; each variable setter stores the value and, for the variable ids the screens
 * pass to setVariable, notifies that id. The handler's taps: the icon goes back, the place row picks
 * departments (the end text counts them), the option row adds a point, the start text starts; the
 * start, end and time rows are the app, SMS and e-mail notification buttons. The name and note edits show and keep
 * what is typed as the plan's subject and description.
 */
public class ActivityStartMusterEventBindingImpl extends StartMusterEventBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public ActivityStartMusterEventBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private ActivityStartMusterEventBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            );
        for (int i = 1; i < bindings.length; i++) {
            ((View) bindings[i]).setTag(null);
        }
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // the typed information is the plan's description, which the start sends
        this.noteEdit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (mMusterEvent != null) {
                    mMusterEvent.setDescription(s.toString());
                }
            }
        });
        // the typed subject is the plan's subject, which the start sends
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEdit, null, null,
                s -> { if (mMusterEvent != null) mMusterEvent.setSubject(s.toString()); }, null);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (9 == variableId) {
            setEventHandler((com.zallania.jalsatec.mustering.dateBindingEventHandler.StartMusterActivityEventHandler) variable);
        }
        else if (20 == variableId) {
            setMusterEvent((com.zallania.jalsatec.mustering.entity.MusterPlan) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.StartMusterActivityEventHandler eventHandler) {
        this.mEventHandler = eventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setMusterEvent(@Nullable com.zallania.jalsatec.mustering.entity.MusterPlan musterEvent) {
        this.mMusterEvent = musterEvent;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallania.jalsatec.mustering.entity.MusterPlan musterEvent = mMusterEvent;
        final com.zallania.jalsatec.mustering.dateBindingEventHandler.StartMusterActivityEventHandler eventHandler = mEventHandler;
        if ((dirtyFlags & 0x1L) != 0) {
            // The start button is enabled only for a plan with points and a subject; the name edit
            // shows the plan's subject, the note edit its description (at most 500 characters).
            if (musterEvent != null) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEdit, musterEvent.getSubject());
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.noteEdit, musterEvent.getDescription());
                com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter2.setStartMusterButtonState(this.startText, musterEvent);
                com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter2.setMusterInformationMaxLength(this.noteEdit, musterEvent);
            }
            if (musterEvent != null) {
                // the department row shows for a template with departments, with how many are picked; the
                // notification buttons show which ways besides the app are on
                com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter2.setMusterDepViewVisibility(this.placeLayout, musterEvent);
                com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter2.setMusterTemplateDepCount(this.endText, musterEvent);
                com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter2.setNotificationAppBg(this.startLayout, musterEvent);
                com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter2.setNotificationSMSBg(this.endLayout, musterEvent);
                com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter2.setNotificationEmailBg(this.timeLayout, musterEvent);
            }
            this.startText.setOnClickListener(eventHandler == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventHandler.onClickStart(v);
                }
            });
            this.iconView.setOnClickListener(eventHandler == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventHandler.onClickBack(v);
                }
            });
            this.placeLayout.setOnClickListener(eventHandler == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventHandler.onClickDepartment(v);
                }
            });
            this.optionLayout.setOnClickListener(eventHandler == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventHandler.addPoint(v);
                }
            });
            this.endLayout.setOnClickListener(eventHandler == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventHandler.onClickNotificationSMS(v);
                }
            });
            this.timeLayout.setOnClickListener(eventHandler == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventHandler.onClickNotificationEmail(v);
                }
            });
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
