package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Concrete binding of MusterReportedPointDetailsBinding. Its views are found by their tags binding_1 to binding_11 in
 * constructor order; each variable setter stores the value and asks for a rebind. setVariable
 * takes no variable id.
 */
public class ActivityMusterReportedPointDetailsBindingImpl extends MusterReportedPointDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public ActivityMusterReportedPointDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ActivityMusterReportedPointDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            );
        for (int i = 1; i < bindings.length; i++) {
            ((View) bindings[i]).setTag(null);
        }
        ((View) bindings[0]).setTag(null);
        reportByView = root.findViewById(com.zallania.android.mobile_emergency.app.activity.R.id.report_by_view);
        scanView = root.findViewById(com.zallania.android.mobile_emergency.app.activity.R.id.scan_view);
        searchView = root.findViewById(com.zallania.android.mobile_emergency.app.activity.R.id.search_view);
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
    public void setReportEntity(@Nullable com.zallania.jalsatec.mustering.entity.MusterPoint reportEntity) {
        this.mReportEntity = reportEntity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setReportIndex(@Nullable java.lang.Integer reportIndex) {
        this.mReportIndex = reportIndex;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setReportFlag(@Nullable java.lang.Boolean reportFlag) {
        this.mReportFlag = reportFlag;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setReportStatus(@Nullable java.lang.Integer reportStatus) {
        this.mReportStatus = reportStatus;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setReportedPointEventHandler(@Nullable com.zallania.jalsatec.mustering.dateBindingEventHandler.ReportedPointDetailsActivityEventHandler reportedPointEventHandler) {
        this.mReportedPointEventHandler = reportedPointEventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setPointItem(@Nullable com.zallania.jalsatec.mustering.entity.MusterSummary pointItem) {
        this.mPointItem = pointItem;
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
        // The report-by button shows its buttons (the member's QR scan, the search of unreported
        // members), which go to the handler's actions; a null handler clears them.
        final com.zallania.jalsatec.mustering.dateBindingEventHandler.ReportedPointDetailsActivityEventHandler handler = mReportedPointEventHandler;
        this.reportByView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickReportByButton(v);
            }
        });
        this.scanView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickScanButton(v);
            }
        });
        this.searchView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickSearchButton(v);
            }
        });
    }

    private final View reportByView, scanView, searchView;

    private long mDirtyFlags = 0xffffffffffffffffL;
}
