/*
 * Shows one parent's details and a row per child for reunification, built from a JSON payload
 * passed in the launching intent. initData parses that payload into a list of
 * MutableLiveData<AlertRecord>, inflates one data-bound row per record into students_lay, and
 * keeps the bindings in a list whose indexes match the data list. The static messageHandler and
 * onActivityResult update records in place, and refreshBindings then pushes them back into the
 * rows. onResume and onBackPressed close the screen and clear the static handler when the group
 * session has ended or the parent reunification screen is finishing.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.ReunificationStudentViewBinding;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.adapter.ReunificationStudentAdapter;
import com.zallania.jalsatec.dataBindingEventHandler.ReunifyReleaseEventHandlerListener;
import com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.ProfileInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReunificationStudentDetailsActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Tag used for the log lines written in onActivityResult.
     */
    final String logTag = "ReunificationStudentDetailsActivity";
    TextView tvTitle, btn_send;
    ImageView backBtn;

    TextView parent_name_tv, parent_email_tv, parent_phone_tv;
    LinearLayout students_lay;

    LinearLayout parent_info_lay;
    ProfileInfo parentinfo;

    ReunificationStudentAdapter studentAdapter;
    /**
     * One entry per child in payload order; index i here matches index i in studentBindingList,
     * which refreshBindings relies on.
     */
    List<MutableLiveData<AlertRecord>> studentDataList = new ArrayList<>();
    List<ReunificationStudentViewBinding> studentBindingList = new ArrayList<>();
    /**
     * Built once in initData with only the parent name set, and shared by every row's transfer
     * listener.
     */
    Contact transferData;

    /**
     * Set in initData and nulled before this screen finishes, so any code reaching the activity
     * through this static field sees null once the screen is gone, and the anonymous handler stops
     * holding the activity.
     */
    public static Handler messageHandler;
    public static com.zallania.jalsatec.entity.StudentInfo selectedStudent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the display awake for the lifetime of this window when running on a Chromebook.
        if(Constants.isChromeBook)
        {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_reunification_student_details);
        Constants.mContext = this;

        // initView must run first because initData writes into the parent TextViews and
        // students_lay, and initListener attaches to buttons found there.
        initView();
        initData();
        initListener();

    }

    @Override
    protected void onResume() {

        Constants.mContext = this;
        // Rows are re-bound before the lifecycle checks because records may have been changed in
        // place while the screen was in the background.
        refreshBindings();
        super.onResume();
        // The screen stays open only while the parent reunification screen is not finishing and
        // its isClearingData flag is set; otherwise it closes at once.
        if(!ReunificationOperateActivity.finishRequested && ReunificationOperateActivity.isClearingData){

            if (!Constants.isActive || !Constants.isInGroup) {
                messageHandler = null;
                finish();
            }
            // Resets the background unread count and sends message 5 to the shared NoticeSender
            // handler, as RevAlertScopeGroupListActivity also does on resume.
            if (NoticeSender.handler != null) {
                Message msg2 = new Message();
                Constants.backgroundUnReadCount = 0;
                msg2.what = 5;
                NoticeSender.handler.sendMessage(msg2);
            }
        }else{
            messageHandler = null;
            finish();
        }
    }

    public void initView() {

        tvTitle = findViewById(R.id.tv_common_title);
        backBtn = findViewById(R.id.back_btn);
        btn_send = findViewById(R.id.tv_send);
        // The send button is hidden here, so onClick never has to handle it.
        btn_send.setVisibility(View.GONE);
        students_lay = findViewById(R.id.students_view);
        tvTitle.setText(R.string.REUNIFY_notice_str246);
        parent_info_lay = findViewById(R.id.parent_info_lay);
        parent_name_tv = findViewById(R.id.tv_parent_name);
        parent_email_tv = findViewById(R.id.tv_parent_email);
        parent_phone_tv = findViewById(R.id.tv_parent_phone);
    }

    public void initData() {
        // Handles message 1, whose bundle carries "stu_id". Every row with the same contact id is
        // reloaded from ReunificationStudentDb, using the current group id and
        // ReunificationOperateActivity.endTime.
        messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1) {

                    for(int i = 0; i < studentDataList.size(); i++) {
                        MutableLiveData<AlertRecord> studentData = studentDataList.get(i);

                        final String clever_stu_id = msg.getData().getString("clever_stu_id");

                        // Matching uses the stuId that initData stored in the record's contact
                        // field.
                        if(msg.getData().getString("stu_id").equals(studentData.getValue().getContact())){
                            //update student data
                            ReunificationStudentDb db = new ReunificationStudentDb(ReunificationStudentDetailsActivity.this);
                            AlertRecord record = db.queryStudent(studentData.getValue().getContact(), ""+ ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime);
                            // The fresh values are copied onto the existing record object instead
                            // of replacing it, so the LiveData observers are not notified;
                            // refreshBindings below is what updates the rows.
                            if(record != null){
                                studentData.getValue().setCity(record.getCity());
                                studentData.getValue().setDetail(record.getDetail());
                                studentData.getValue().setSubType(record.getSubType());
                                studentData.getValue().setSource(record.getSource());
                                studentData.getValue().setSendState(record.getSendState());
                                studentData.getValue().setEndTime(record.getEndTime());
                                studentData.getValue().setSilent(record.getSilent());
                                studentData.getValue().setChannel(record.getChannel());
                                studentData.getValue().setLevel(record.getLevel());
                                studentData.getValue().setMode(record.getMode());
                                studentData.getValue().setReason(record.getReason());
                                studentData.getValue().setReporter(record.getReporter());
                                studentData.getValue().setCode(record.getCode());
                                studentData.getValue().setAddress(record.getAddress());
                                studentData.getValue().setDisplayName(record.getDisplayName());
                                studentData.getValue().setState(record.getState());
                                studentData.getValue().setTag(record.getTag());
                                studentData.getValue().setAddress(record.getAddress());
                            }
                        }
                    }

                    refreshBindings();
                }
                super.handleMessage(msg);
            }
        };

        parentinfo = new ProfileInfo();
        studentDataList.clear();

        try {
            // Expected shape: {"data": {parentName, email, phone, childs: [...]}}. A missing
            // required key throws JSONException and stops the parse, but children added before the
            // failure stay in the list.
            String data = getIntent().getStringExtra("data");
            JSONObject jO = new JSONObject(data);

            JSONObject data_obj = jO.getJSONObject("data");
            String parent_name = data_obj.getString("parentName");
            String email = data_obj.getString("email");
            String phone = data_obj.getString("phone");

            JSONArray childs = data_obj.getJSONArray("childs");

            // The parent fields are set only after every parent key and the childs array have been
            // read. If any of them is missing, the TextViews below show the empty ProfileInfo
            // values.
            parentinfo.setEmail(email);
            parentinfo.setName(parent_name);
            parentinfo.setPhone(phone);

            for (int i = 0; i < childs.length(); i++) {
                JSONObject childObj = childs.getJSONObject(i);

                String name = childObj.getString("name");
                String stuId = childObj.getString("stuId");
                String cleverStudentId = childObj.getString("cleverStudentId");
                String grade = childObj.getString("grade");
                String school = childObj.getString("school");
                int state = childObj.getInt("state");
                String buildingId = childObj.getString("buildingId");
                String reunificationSite = childObj.getString("reunificationSite");

                // stuNum, missingComment, comment, alertGuardian and alertMedial are optional and
                // default to "" or 0. The other child keys are required.
                String stuNum = "";
                if(childObj.has("stuNum")) {
                    stuNum = childObj.getString("stuNum");
                }
                String missingComment = "";
                if(childObj.has("missingComment")) {
                    missingComment = childObj.getString("missingComment");
                }
                String parentDisplay = "";
                if(childObj.has("comment")) {
                    parentDisplay = childObj.getString("comment");
                }

                int alertGuardian = 0;
                if(childObj.has("alertGuardian")) {
                    alertGuardian = childObj.getInt("alertGuardian");
                }
                int alertMedial = 0;
                if(childObj.has("alertMedial")) {
                    alertMedial = childObj.getInt("alertMedial");
                }

                MutableLiveData<AlertRecord> studentData;
                studentData = new MutableLiveData<>();
                // The child is stored in generic AlertRecord fields: cleverStudentId→category,
                // alertGuardian→priority, alertMedial→pageIndex, missingComment→detail,
                // comment→reporter, stuId→contact, grade→remark, state→city, name→description,
                // school→owner, reunificationSite→extras, buildingId→title, parentName→reason,
                // stuNum→signature.
                studentData.setValue(new AlertRecord());
                studentData.getValue().setCategory(cleverStudentId);
                studentData.getValue().setPriority(alertGuardian);
                studentData.getValue().setPageIndex(alertMedial);
                studentData.getValue().setDetail(missingComment);
                studentData.getValue().setReporter(parentDisplay);
                studentData.getValue().setContact(stuId);
                studentData.getValue().setRemark(grade);
                // The integer state is kept as text, for example 2 becomes "2", and
                // onActivityResult later writes a state string back into the same field.
                studentData.getValue().setCity("" + state);
                studentData.getValue().setDescription(name);
                studentData.getValue().setOwner(school);
                studentData.getValue().setExtras(reunificationSite);
                studentData.getValue().setTitle(buildingId);
                studentData.getValue().setPushed(true);
                studentData.getValue().setReason(parent_name);
                studentData.getValue().setSignature(stuNum);

                studentDataList.add(studentData);
            }

        }catch (JSONException js){
            Logger.log("cg","ReunifyStuDetails Error="+js.toString());
            js.printStackTrace();
        }

        parent_name_tv.setText(parentinfo.getName());
        parent_email_tv.setText(parentinfo.getEmail());
        parent_phone_tv.setText(parentinfo.getPhone());

        transferData = new Contact();
        transferData.setName(parentinfo.getName());

        // Clearing both the container and the binding list keeps them in step with the freshly
        // rebuilt data list.
        students_lay.removeAllViews();
        studentBindingList.clear();
        // binding variables: 42 = student data, 45 = transfer listener, 38 = release listener
        for(int i = 0; i < studentDataList.size(); i++) {

            MutableLiveData<AlertRecord> studentData = studentDataList.get(i);
            // The row is inflated without a parent and only attached by addView below, so layout
            // params come from students_lay at that point.
            ReunificationStudentViewBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.reunification_student_view, null, false);
            View bindingView = binding.getRoot();
            bindingView.setTag(binding);

            // The observer re-binds the row whenever setValue or postValue is called on this
            // record's LiveData. It is tied to this activity's lifecycle, so it stops when the
            // activity is destroyed.
            studentDataList.get(i).observe(this, new Observer<AlertRecord>() {
                @Override
                public void onChanged(AlertRecord data) {
                    binding.setVariable(42, studentData.getValue());
                    binding.setVariable(45, new ReunifyTransferEventHandlerListener(ReunificationStudentDetailsActivity.this, studentData, transferData));
                    binding.setVariable(38, new ReunifyReleaseEventHandlerListener(ReunificationStudentDetailsActivity.this, studentData));
                }
            });

            // The row is also bound immediately, because the observer's first callback only
            // arrives once the activity is started.
            binding.setVariable(42, studentDataList.get(i).getValue());
            binding.setVariable(45, new ReunifyTransferEventHandlerListener(ReunificationStudentDetailsActivity.this, studentData, transferData));
            binding.setVariable(38, new ReunifyReleaseEventHandlerListener(ReunificationStudentDetailsActivity.this, studentData));
            students_lay.addView(bindingView);
            studentBindingList.add(binding);
        }
    }

    /**
     * Rebinds every row from its record at the same index, creating new release and transfer
     * listeners each time. The index check skips any binding that has no matching record.
     */
    public void refreshBindings(){
        if(studentBindingList != null){
            for (int i = 0; i < studentBindingList.size(); i++) {
                ReunificationStudentViewBinding bindingView = studentBindingList.get(i);
                if(i < studentDataList.size()) {
                    MutableLiveData<AlertRecord> studentData = studentDataList.get(i);
                    bindingView.setVariable(42, studentDataList.get(i).getValue());
                    bindingView.setVariable(38, new ReunifyReleaseEventHandlerListener(ReunificationStudentDetailsActivity.this, studentData));
                    bindingView.setVariable(45, new ReunifyTransferEventHandlerListener(ReunificationStudentDetailsActivity.this, studentData, transferData));
                }
            }
        }
    }

    public void initListener() {

        btn_send.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result code 1 is handled. The returned "student" extra is an
        // AlertRecord whose contact is the student id, whose city is the new state and whose
        // subType is the releasing staff id.
        if(requestCode==1 && resultCode==1){
            if(data != null){
                Logger.log("ReunificationStudentDetailsActivity", "onActivityResult");
                if(data.getSerializableExtra("student")!=null)
                {

                    AlertRecord student = (AlertRecord) data.getSerializableExtra("student");
                    String student_id = student.getContact();
                    String state = student.getCity();
                    String release_staff_id = student.getSubType();
                    Logger.log("ReunificationStudentDetailsActivity", "onActivityResult getRelease_staff_id="+student.getSubType()+" state="+student.getCity()+" studentid="+student.getContact()+" clev="+student.getCategory());
                    for(int i = 0; i < studentDataList.size(); i++){
                        MutableLiveData<AlertRecord> studentdata = studentDataList.get(i);
                        Logger.log("ReunificationStudentDetailsActivity", "onActivityResult updating getStu_id="+studentdata.getValue().getContact()+" getClever_student_id="+studentdata.getValue().getCategory());

                        // Only the first row whose contact matches is updated. For example, a
                        // result with contact "S7", city "3" and subType "12" sets that row's city
                        // to "3" and its subType to "12", leaving its other fields as they were.
                        if(studentdata.getValue().getContact().equals(student_id)){

                            studentdata.getValue().setCity(state);
                            studentdata.getValue().setSubType(release_staff_id);
                            Logger.log("ReunificationStudentDetailsActivity", "onActivityResult update success");
                            break;
                        }
                    }
                    refreshBindings();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; the send button is hidden in initView.
        int id = v.getId();
        if(id == R.id.back_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed(){
        // The static handler is cleared before the default back handling finishes the activity.
        messageHandler = null;
        super.onBackPressed();
    }
}
