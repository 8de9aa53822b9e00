/*
 * Shows the recipients of a muster plan passed in by intent as a selectable list and filters it as
 * the user types in the search field. onCreate binds the plan and a MusterSelectDepHandlerListener
 * to the layout, then calls refreshDepartmentList to fill the full list and bindSearchListener to
 * attach the filter. An empty query rebuilds the full list, with an extra first entry. Any other
 * query builds a list of matching recipients only and swaps the list view for the empty-state view
 * when nothing matches. The save button pair keeps the button's enabled state and text colour in
 * step.
 */
package com.zallania.jalsatec.mustering.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterSelectDepartmentBinding;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.entity.BindableOption;
import com.zallania.jalsatec.mustering.adapter.MusterTempDepartmentSelectAdapter;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterSelectDepHandlerListener;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class MusterSelectDepartmentActivity extends BaseActivity {
    MusterPlan template;
    /**
     * Reused for every non-empty query: cleared, refilled with the matches, then handed to a newly
     * built adapter.
     */
    List<BindableOption> filteredDepartments = new ArrayList<>();
    MusterSelectDepartmentBinding binding;
    MusterSelectDepHandlerListener handlerListener;

    TextView saveView;
    EditText searchEdit;
    ListView departmentListView;
    View noDataView;

    /**
     * Builds a new list each call so the synthetic entry below is never added to the plan's own
     * recipient list.
     */
    public void refreshDepartmentList(){
        List<BindableOption> departments = new ArrayList<>();
        departments.addAll(template.getRecipients());
        BindableOption bindableOption = new BindableOption();
        bindableOption.setTitle(this.getString(R.string.emergency_str299));
        bindableOption.setSummary(this.getString(R.string.emergency_str299));
        // The extra entry uses the same string resource for title and summary and sits at index 0
        // only in the unfiltered list, never in search results.
        departments.add(0, bindableOption);
        MusterTempDepartmentSelectAdapter chooseEntityAdapter = new MusterTempDepartmentSelectAdapter(
                this,
                departments,
                template.getExtras(),
                "");
        departmentListView.setAdapter(chooseEntityAdapter);
        // noDataView is first looked up here, and onCreate calls this method before
        // bindSearchListener, so the watcher never sees it unassigned.
        noDataView = findViewById(R.id.no_data_view);
        noDataView.setVisibility(View.GONE);

    }

    public void bindSearchListener(){
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed span, so each keystroke re-filters
                // from the complete recipient list.
                String toSearch = searchEdit.getText().toString().trim();
                if(toSearch.isEmpty()){
                    refreshDepartmentList();
                    noDataView.setVisibility(View.GONE);
                    departmentListView.setVisibility(View.VISIBLE);
                }else {
                    filteredDepartments.clear();
                    List<BindableOption> departments = template.getRecipients();
                    for(int i = 0; i <departments.size(); i++ ){
                        BindableOption department = departments.get(i);
                        // Case-insensitive substring match on the trimmed title: typing " fin "
                        // becomes "fin" and matches a title "Finance Dept".
                        if(department.getTitle().trim().toLowerCase().contains(toSearch.toLowerCase())){
                            filteredDepartments.add(department);
                        }
                    }
                    MusterTempDepartmentSelectAdapter chooseEntityAdapter = new MusterTempDepartmentSelectAdapter(
                            MusterSelectDepartmentActivity.this,
                            filteredDepartments,
                            template.getExtras(),
                            toSearch);
                    departmentListView.setAdapter(chooseEntityAdapter);
                    // Only one of the list and the empty-state view is shown at a time.
                    if(filteredDepartments.isEmpty()){
                        departmentListView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }else{
                        noDataView.setVisibility(View.GONE);
                        departmentListView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Greys the text as well as disabling it, so the look matches the clickable state.
     */
    public void disableSaveButton(){
        saveView.setEnabled(false);
        saveView.setTextColor(getResources().getColor(R.color.gray));
    }

    public void enableSaveButton(){
        saveView.setEnabled(true);
        saveView.setTextColor(getResources().getColor(R.color.blue));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared static context is set again in onResume, so it points at this screen whenever
        // it returns to the foreground.
        Constants.mContext = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_muster_select_department);
        // The plan comes only from this intent extra; refreshDepartmentList and the handler both
        // read it.
        template = (MusterPlan) getIntent().getSerializableExtra("musterTemplateEntity");

        handlerListener = new MusterSelectDepHandlerListener(this, template);
        binding.setVariable(20, template);
        binding.setDepartmentHandler(handlerListener);

        saveView = findViewById(R.id.tv_save);
        searchEdit = findViewById(R.id.et_search_content);
        departmentListView = findViewById(R.id.lv_department);
        refreshDepartmentList();
        bindSearchListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
