package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Concrete binding of MusterPicFileSelectBinding. Its views are found by their tags binding_1 to binding_7 in
 * constructor order; each variable setter stores the value and asks for a rebind. setVariable
 * takes no variable id.
 */
public class ActivityMusterPicFileSelectBindingImpl extends MusterPicFileSelectBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public ActivityMusterPicFileSelectBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ActivityMusterPicFileSelectBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.GridView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        for (int i = 1; i < bindings.length; i++) {
            ((View) bindings[i]).setTag(null);
        }
        ((View) bindings[0]).setTag(null);
        takePicView = root.findViewById(com.zallania.android.mobile_emergency.app.activity.R.id.tv_take_pic);
        chooseLocalView = root.findViewById(com.zallania.android.mobile_emergency.app.activity.R.id.tv_select_files);
        cancelItemView = root.findViewById(com.zallania.android.mobile_emergency.app.activity.R.id.tv_cancel_item);
        setRootTag(root);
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
        return false;
    }

    @Override
    public void setSelectPicEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.SelectPicActivityEventHandler selectPicEventHandler) {
        this.mSelectPicEventHandler = selectPicEventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The back image and the picture chooser's items (camera, pictures on the device, cancel)
        // go to the handler's actions; a null handler clears them.
        final com.zallania.jalsatec.mustering.dateBindingEventHandler.SelectPicActivityEventHandler handler = mSelectPicEventHandler;
        this.imageView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickBack(v);
            }
        });
        this.takePicView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickTakePic(v);
            }
        });
        this.chooseLocalView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickChooseLocalUpload(v);
            }
        });
        this.cancelItemView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickCancelItem(v);
            }
        });
    }

    private final View takePicView, chooseLocalView, cancelItemView;

    private long mDirtyFlags = 0xffffffffffffffffL;
}
