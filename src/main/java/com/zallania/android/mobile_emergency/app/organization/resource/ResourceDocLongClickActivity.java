/*
 * Lets the user pick several documents of one category and download them together. onCreate must
 * run initViews, initData and bindListeners in that order: initData sets up and selects through
 * views found by initViews, and the handlers rely on the adapter made in initData. The category id
 * and an optional preselected doc id come from the intent, and docs load through ResourceDocDao2
 * into the list behind a DocLongClickAdapter. Selection lives in the adapter's map, keyed by each
 * doc's getSize value as a string. Each change refreshes the select-all icon, the count text and
 * the download button's look.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao2;
import com.zallania.android.mobile_emergency.app.organization.resource_adapter.DocLongClickAdapter;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResourceDocLongClickActivity extends BaseActivity{

    ListView docList;
    DocLongClickAdapter adapter;
    ResourceDocDao2 docDao;
    List<FileNode> docs = new ArrayList<>();
    View downloadView;

    /**
     * Read from the intent in initData; selects which docs load and is passed to every download.
     */
    String categoryId = "";
    /**
     * Zero means no preselection; otherwise the doc whose getSize equals this value starts
     * selected.
     */
    long docId = 0;
    final String tag = "ResourceDocLongClickActivity";
    ImageView closeIcon;
    TextView selectedInfoView;
    View selectAllView;

    ImageView selectAllIcon;
    ImageView downIcon;
    TextView downText;

    /**
     * Shows str in the custom toast layout, centered and with long duration, built on the
     * application context.
     */
    private void showToast(String str) {
        View toastView = LayoutInflater.from(MyApplication.getInstance())
                .inflate(R.layout.my_toast_view, null);
        TextView toastInfo = toastView.findViewById(R.id.tv_toast);
        toastInfo.setText(str);

        final Toast toast = new Toast(MyApplication.getInstance());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);

        toast.show();
    }

    /**
     * Does nothing when the adapter's map is null or empty; otherwise each selected file goes to
     * ResourceDocFilesActivity.downloadDocToDownloads with this category id. The toast appears
     * only when Constants.isOffline is false, and the map's iteration order sets the download
     * order.
     */
    public void downloadSelected(){
        Map<String, FileNode> selectedItems = adapter.getSelectedItems();
        if(selectedItems!=null&&selectedItems.size()>0){
            if (!Constants.isOffline) {
                showToast(MyApplication.getInstance().getString(R.string.resource_doc_str9));
            }
             Iterator<String> iterator = selectedItems.keySet().iterator();
             while(iterator.hasNext()){
                 FileNode file = selectedItems.get(iterator.next());
                 ResourceDocFilesActivity.downloadDocToDownloads(file,categoryId,this,false);
             }
        }
    }

    public void bindListeners(){
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection makes the click a no-op; otherwise downloads start and the
                // screen closes through onBackPressed.
                if(adapter!=null&&adapter.getSelectedItems().size()==0){
                    return;
                }
                downloadSelected();
                onBackPressed();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles select-all: if every doc's key is already in the map, the map is
                // cleared; otherwise all docs are added. Example: with docs keyed 7 and 9 and only
                // 7 selected, the check misses 9, so both are put and the count becomes 2; a
                // second click finds both and clears the count to 0. Docs that share a key take
                // one map entry, so the count can be below docs.size().
                Map<String, FileNode> selectedItems = adapter.getSelectedItems();
                if(selectedItems.size()!=0){
                    boolean isAllSelected = true;
                    for(int i=0; i< docs.size(); i++){
                        FileNode file = docs.get(i);
                        FileNode selectedFile = selectedItems.get(""+file.getSize());
                        if(selectedFile==null){
                            isAllSelected = false;
                            break;
                        }
                    }

                    if(isAllSelected){
                        selectedItems.clear();
                        selectAllIcon.setImageResource(R.mipmap.iv_no_checked);
                    }else{
                        for(int i=0; i< docs.size(); i++) {
                            FileNode file = docs.get(i);
                            selectedItems.put(""+file.getSize(),file);
                        }
                        selectAllIcon.setImageResource(R.mipmap.iv_checked);
                    }

                }else{
                    for(int i=0; i< docs.size(); i++) {
                        FileNode file = docs.get(i);
                        selectedItems.put(""+file.getSize(),file);
                    }
                    selectAllIcon.setImageResource(R.mipmap.iv_checked);
                }


                // The [%1] placeholder in the string resource is replaced with the current
                // selection count.
                String selectedInfoStr = getString(R.string.resource_doc_str5).
                        replace("[%1]", ""+selectedItems.size());
                selectedInfoView.setText(selectedInfoStr);
                // Redraws the rows so their checked state follows the map, which was edited
                // directly above.
                adapter.notifyDataSetChanged();

                if(selectedItems.size()==0){
                    downIcon.setImageResource(R.mipmap.doc_gray_down_icon);
                    downText.setTextColor(Color.parseColor("#C0C4C7"));
                }else{
                    downIcon.setImageResource(R.mipmap.doc_download_icon);
                    downText.setTextColor(Color.parseColor("#0599E9"));
                }
            }
        });
    }

    /**
     * Looks up the views and sets the starting state of zero selected with the gray download icon.
     * docList must be found here before initData sets its adapter.
     */
    public void initViews(){

        downIcon = findViewById(R.id.iv_down_icon);
        downText = findViewById(R.id.tv_down_text);
        selectAllView = findViewById(R.id.selected_all_view);
        closeIcon = findViewById(R.id.iv_close_activity);
        selectedInfoView = findViewById(R.id.tv_selected_info);
        String selectedInfoStr = getString(R.string.resource_doc_str5).
        replace("[%1]", "0");
        selectedInfoView.setText(selectedInfoStr);

        downIcon.setImageResource(R.mipmap.doc_gray_down_icon);
        downText.setTextColor(Color.parseColor("#C0C4C7"));

        selectAllIcon = findViewById(R.id.iv_selected_all);
        downloadView = findViewById(R.id.download_view);
        docList = findViewById(R.id.lv_docs);
    }

    public void initData(){
        categoryId= getIntent().getStringExtra("categoryId");
        docId = getIntent().getLongExtra("docId",0);
        docDao = new ResourceDocDao2();
        docs.addAll(docDao.getDocsByCategoryId(categoryId));
        // Called by the adapter after the user changes a row's selection. It repeats the
        // select-all check, the count text and the download look so they match the map; an empty
        // map leaves the select-all icon unchecked.
        adapter = new DocLongClickAdapter(this, docs, new DocLongClickAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(FileNode file, Map<String, FileNode> selectedItems) {
                boolean isAllSelected = true;
                if(selectedItems.size()!=0){
                    for(int i=0; i< docs.size(); i++){
                        FileNode file2 = docs.get(i);
                        FileNode selectedFile = selectedItems.get(""+file2.getSize());
                        if(selectedFile==null){
                            isAllSelected = false;
                            break;
                        }else{
                            isAllSelected = true;
                        }
                    }

                    if(isAllSelected){
                        selectAllIcon.setImageResource(R.mipmap.iv_checked);
                    }else{
                        selectAllIcon.setImageResource(R.mipmap.iv_no_checked);
                    }

                }else{
                    selectAllIcon.setImageResource(R.mipmap.iv_no_checked);
                }


                String selectedInfoStr = getString(R.string.resource_doc_str5).
                        replace("[%1]", ""+selectedItems.size());
                selectedInfoView.setText(selectedInfoStr);

                if(selectedItems.size()==0){
                    downIcon.setImageResource(R.mipmap.doc_gray_down_icon);
                    downText.setTextColor(Color.parseColor("#C0C4C7"));
                }else{
                    downIcon.setImageResource(R.mipmap.doc_download_icon);
                    downText.setTextColor(Color.parseColor("#0599E9"));
                }
            }
        });
        docList.setAdapter(adapter);
        // Preselects the doc whose key equals docId, then derives the same select-all state.
        // Example: with docs keyed 7 and 9 and docId 9, the map gets 9; the scan misses 7, so
        // select-all stays unchecked, the text shows 1 and the download button takes its active
        // look. If no doc matches, nothing is added.
        if(docId!=0){
            Map<String, FileNode> selectedItems = adapter.getSelectedItems();
            for(int i=0; i< docs.size(); i++) {
                FileNode file = docs.get(i);
                if(file.getSize()==docId){
                    selectedItems.put(""+file.getSize(),file);
                }
            }
            adapter.notifyDataSetChanged();

            boolean isAllSelected = false;
            if(selectedItems.size()!=0){
                for(int i=0; i< docs.size(); i++){
                    FileNode file2 = docs.get(i);
                    FileNode selectedFile = selectedItems.get(""+file2.getSize());
                    if(selectedFile==null){
                        isAllSelected = false;
                        break;
                    }else{
                        isAllSelected = true;
                    }
                }

                if(isAllSelected){
                    selectAllIcon.setImageResource(R.mipmap.iv_checked);
                }else{
                    selectAllIcon.setImageResource(R.mipmap.iv_no_checked);
                }

            }else{
                selectAllIcon.setImageResource(R.mipmap.iv_no_checked);
            }


            String selectedInfoStr = getString(R.string.resource_doc_str5).
                    replace("[%1]", ""+selectedItems.size());
            selectedInfoView.setText(selectedInfoStr);

            if(selectedItems.size()==0){
                downIcon.setImageResource(R.mipmap.doc_gray_down_icon);
                downText.setTextColor(Color.parseColor("#C0C4C7"));
            }else{
                downIcon.setImageResource(R.mipmap.doc_download_icon);
                downText.setTextColor(Color.parseColor("#0599E9"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants.mContext is pointed at this activity here and again in onResume, so it refers
        // to this screen whenever the screen comes to the front.
        Constants.mContext = this;
        setContentView(R.layout.activity_resource_doc_long_click);
        initViews();
        initData();
        bindListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        // When Constants.isActive is false, the screen finishes on resume instead of staying open.
        if(!Constants.isActive) {
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
