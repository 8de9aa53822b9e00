package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;

/**
 * Concrete binding of RiskReportBinding. Its views are found by their tags binding_1 to binding_15 in
 * constructor order, the controls that call the event handler by their ids; each variable setter stores the value and, for the variable ids the screens
 * pass to setVariable, notifies that id.
 */
public class ActivityRiskReportBindingImpl extends RiskReportBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public ActivityRiskReportBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ActivityRiskReportBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.EditText) bindings[5]
            , (com.zallania.jalsatec.alert.riskReport.myView.MyRecycleView) bindings[6]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (androidx.cardview.widget.CardView) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            );
        for (int i = 1; i < bindings.length; i++) {
            ((View) bindings[i]).setTag(null);
        }
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        this.takePicView = root.findViewById(R.id.tv_take_pic);
        this.recordVideoView = root.findViewById(R.id.tv_record_video);
        this.recordAudioView = root.findViewById(R.id.tv_record_audio);
        this.selectFilesView = root.findViewById(R.id.tv_select_files);
        this.cancelItemView = root.findViewById(R.id.tv_cancel_item);
        this.locationView = root.findViewById(R.id.tv_location);
        this.submitView = root.findViewById(R.id.tv_submit);
        this.tryAgainView = root.findViewById(R.id.tv_try_again);
        this.reportAgainView = root.findViewById(R.id.tv_report_again);
        this.closeView = root.findViewById(R.id.btn_close);
        // The report's text box is bound both ways to the report's description.
        this.searchEdit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (mRiskReport != null) {
                    mRiskReport.setDescription(s.toString());
                }
            }
        });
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
        if (39 == variableId) {
            setRiskReport((com.zallania.jalsatec.entity.Task2) variable);
        }
        else if (9 == variableId) {
            setEventHandler((com.zallania.jalsatec.alert.riskReport.eventHandler.RiskReportEventHandler) variable);
        }
        else if (40 == variableId) {
            setEventHandler((com.zallania.jalsatec.alert.riskReport.eventHandler.RiskReportEventHandler) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setRiskReport(@Nullable com.zallania.jalsatec.entity.Task2 riskReport) {
        this.mRiskReport = riskReport;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    public void setEventHandler(@Nullable com.zallania.jalsatec.alert.riskReport.eventHandler.RiskReportEventHandler eventHandler) {
        this.mEventHandler = eventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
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
        final com.zallania.jalsatec.alert.riskReport.eventHandler.RiskReportEventHandler handler = mEventHandler;
        if (mRiskReport != null && !mRiskReport.getUrl().equals(this.searchEdit.getText().toString())) {
            this.searchEdit.setText(mRiskReport.getUrl());
        }
        // The back image goes to the handler's back action; a null handler clears it.
        this.backImage.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickBack(v);
            }
        });
        // The file chooser's items, the location and the submit, retry, report-again and close
        // buttons go to the handler's actions; the report's submit status (0 editing, 2 sent,
        // 3 failed) shows the buttons of that state.
        this.takePicView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickTakePic(v);
            }
        });
        this.recordVideoView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickRecordVideo(v);
            }
        });
        this.recordAudioView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickRecordAudio(v);
            }
        });
        this.selectFilesView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickSelectFiles(v);
            }
        });
        this.cancelItemView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickCancelItem(v);
            }
        });
        this.locationView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickLocation(v);
            }
        });
        this.submitView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickSubmit(v);
            }
        });
        this.tryAgainView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickTryAgainSubmit(v);
            }
        });
        this.reportAgainView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickReportAgain(v);
            }
        });
        this.closeView.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickClose(v);
            }
        });
        int status = mRiskReport == null ? 0 : mRiskReport.getSubmitStatus();
        this.submitView.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        this.tryAgainView.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        this.reportAgainView.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        this.closeView.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
    }

    private final View takePicView, recordVideoView, recordAudioView, selectFilesView, cancelItemView,
            locationView, submitView, tryAgainView, reportAgainView, closeView;

    private long mDirtyFlags = 0xffffffffffffffffL;
}
