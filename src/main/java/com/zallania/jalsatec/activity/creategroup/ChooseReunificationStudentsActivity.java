/*
 * Loads the grade and student tree for the schools pending in CreateGroupMainActivity and shows it
 * for selection. loadData copies the pending schools and opens a spinner dialog that can only be
 * closed by its cancel button. It also links each school key to a shared map in
 * CreateGroupMainActivity.contactsByKey. A background thread may first parse the roster XML for
 * the school passed in the intent. It then rebuilds every pending school's children from
 * RosterDatabase and posts message 1, or message 2 if anything throws. The adapter receives the
 * schools and those shared maps, so any change to the maps also shows in contactsByKey.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.jalsatec.adapter.ChooseRunificationStudentAdapter;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class ChooseReunificationStudentsActivity extends BaseActivity implements View.OnClickListener {

    ImageView backBtn;
    TextView titleView;

    ListView studentList;
    ChooseRunificationStudentAdapter adapter;

    Handler handler;

    /**
     * Set to true when the dialog's cancel button is pressed.
     */
    boolean cancelled = false;

    List<SchoolContact> students = new ArrayList<>();

    SchoolContact school = null;

    LinearLayout sortLayout;
    TextView sortTagView;
    
    ProgressDialog progressDialog;

    HashMap<String, SchoolContact> selectedStudents;

    /**
     * Toggled between 0 and 1 by the sort bar, which also swaps its label.
     */
    int sortMode = 0;

    List<SchoolContact> schools=new ArrayList<SchoolContact>();
    Map<String,HashMap<String,SchoolContact>> studentsBySchool=new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Constants.isChromeBook){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_choose_reunification_students);
        Constants.mContext = this;

        initViews();
        loadData();
        bindListeners();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if(!Constants.isActive){
            finish();
        }
        if (NoticeSender.mainHandler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.mainHandler.sendMessage(message);
        }
    }


    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        titleView.setText(R.string.REUNIFY_ChoseReunificationStudentsActivity_str1);

        studentList = (ListView) findViewById(R.id.lv_students);
        sortLayout = (LinearLayout) findViewById(R.id.sort_lay1);
        sortTagView = (TextView) findViewById(R.id.tv_sort_tag);
    }

    public void loadData() {
    	// The caller must pass a "schoolNode" extra. Without it, school is null and the log call
    	// below throws.
    	school = (SchoolContact) getIntent().getSerializableExtra("schoolNode");
    	
        // The list is new but holds the same SchoolContact objects, so clearing and refilling
        // their children on the loader thread changes the contacts in pendingContacts too.
        schools.addAll(CreateGroupMainActivity.pendingContacts);
        Logger.log("baoxiaopeng","schoolnode"+school.getNodeKey());
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The back key cannot close the dialog. Only message 1, message 2 or the cancel button
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.REUNIFY_ChoseReunificationStudentsActivity_str2));
        // Cancel sets cancelled and leaves the screen. The loader thread keeps running and can
        // still post to the handler afterwards.
        progressDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                    cancelled = true;
                    onBackPressed();
            }
        });
        progressDialog.show();

        for(int i=0;i<schools.size();i++){
        	// Creates an empty map for a school key that has none yet, then reads it back. The
        	// same map object is then stored in both contactsByKey and studentsBySchool.
        	HashMap<String, SchoolContact> map=CreateGroupMainActivity.contactsByKey.get(schools.get(i).getNodeKey());
        	if(map==null){
        		CreateGroupMainActivity.contactsByKey.put(schools.get(i).getNodeKey(), new HashMap<String, SchoolContact>());
        		map=CreateGroupMainActivity.contactsByKey.get(schools.get(i).getNodeKey());
        	}
			studentsBySchool.put(schools.get(i).getNodeKey(), map);
		}
        
        // Created on the main thread in onCreate, so messages from the loader thread run on it.
        // Message 1 shows the list and message 2 closes the dialog and tells the user loading failed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        progressDialog.dismiss();
                        adapter = new ChooseRunificationStudentAdapter(ChooseReunificationStudentsActivity.this, schools,studentsBySchool);
                        studentList.setAdapter(adapter);
                        
                        break;
                    case 2:
                        progressDialog.dismiss();
                        Toast.makeText(ChooseReunificationStudentsActivity.this, R.string.load_data_failed, Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Database reads and XML parsing run off the main thread. Results reach the UI only
        // through handler messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    // For account "u1" and school id "42", this is
                    // <sd>/JalsaTec/u1/organization/u1/xml/roster/42.xml.
                    File xmlFile = new File(Constants.getSDPath() + "/JalsaTec/"
                            + Constants.account + "/organization/" + Constants.account + "/xml/roster/" + school.getSchoolId() + ".xml");
                    // The parse branch is taken when the school has no local version and no
                    // children, or when the local version differs from the server version, the
                    // file exists, and the server version matches the file version. For example,
                    // local "3", server "4", file "4" with the file present goes this way. Both
                    // branches then rebuild from the database in the same way.
                    if((school.getLocalVersion().equals("") && school.getChildren().size() == 0)
                        || (!school.getLocalVersion().equals(school.getServerVersion()) && xmlFile.exists() && school.getServerVersion().equals(school.getFileVersion()) )){

                        // parse the roster file once if no one is reading it yet
                        if(RosterReader.readingSchools.get(school.getSchoolId()) == null && xmlFile.exists()){
                            Logger.log("lujingang","loading3");
                            // The school id is put in readingSchools before parsing, and this
                            // method never removes it. A later load of the same school skips
                            // parsing while the entry remains.
                            RosterReader.readingSchools.put(school.getSchoolId(),school.getSchoolId());
                            RosterReader reader = new RosterReader();
                            reader.readRosterByPull(school.getOrgId(),school.getSchoolId(),true,xmlFile);
                        }
                        RosterDatabase rosterDatabase = new RosterDatabase();

                        // Runs for every pending school, not only the one passed in the intent.
                        // Each grade is flagged as a grade node and gets its students as children.
                        // The grades then replace the school's children.
                        for(int i=0;i<schools.size();i++){
                        	List<SchoolContact> grades=rosterDatabase.getGrades(Constants.account, schools.get(i).getSchoolId());
                            
                            for(int j=0;j<grades.size();j++){
                            	grades.get(j).setGradeNode(true);
                            	List<SchoolContact> list=rosterDatabase.getGradeStudentNodes( schools.get(i).getSchoolId(), grades.get(j).getGradeId(), Constants.account);
                                grades.get(j).getChildren().addAll(list);
                            }
                            
                        	schools.get(i).getChildren().clear();
                            schools.get(i).getChildren().addAll(grades);
                        }
                        
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    }else {
                    	// No parsing here; the tree is rebuilt from whatever the database already
                    	// holds.
                    	RosterDatabase rosterDatabase = new RosterDatabase();

                        for(int i=0;i<schools.size();i++){
                        	List<SchoolContact> grades=rosterDatabase.getGrades(Constants.account, schools.get(i).getSchoolId());
                            
                            for(int j=0;j<grades.size();j++){
                            	grades.get(j).setGradeNode(true);
                            	List<SchoolContact> list=rosterDatabase.getGradeStudentNodes( schools.get(i).getSchoolId(), grades.get(j).getGradeId(), Constants.account);
                                grades.get(j).getChildren().addAll(list);
                            }
                            
                        	schools.get(i).getChildren().clear();
                            schools.get(i).getChildren().addAll(grades);
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    }

                } catch (Exception e) {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
                super.run();
            }
        }.start();
    }

    public void bindListeners() {
        backBtn.setOnClickListener(ChooseReunificationStudentsActivity.this);
        // Only the mode value and label change here; the list is not re-sorted by this click.
        sortLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sortMode == 0) {
                    sortMode = 1;
                    sortTagView.setText(R.string.ReunificationOperateActivity_str38);
                } else {
                    sortMode = 0;
                    sortTagView.setText(R.string.ReunificationOperateActivity_str37);
                }

            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }
}
