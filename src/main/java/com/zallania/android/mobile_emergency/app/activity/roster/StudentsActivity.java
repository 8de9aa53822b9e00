/*
 * Shows the student roster of one section or grade, lets the user tick students, sort them by
 * first or last name and send the attendance to the server. The list is PeriodActivity.students,
 * shared with the adapter and the worker threads; a tick is the student's online flag, mirrored in
 * RosterDatabase. Sending builds a JSON document on a worker thread in sendRosterData and passes
 * it to RosterHandler as message 1, and the handler, reached through the static messageHandler,
 * runs every later step. The details flow for one student runs through messages 7 and 15 and uses
 * the dialog and contact fields kept here.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import api.HttpCallback;
import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.adapter.RosterAdapter;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.RosterStudentDetailsDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.sipjni.JniRequestSender;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static so that worker threads, callbacks and other screens can post here; initData replaces it
 * on each creation, so it points at the newest activity.
 */
public class StudentsActivity extends BaseActivity {
    public static Handler messageHandler;
    /**
     * Student whose details are being fetched; message 15 and ShowStudentDetailsTask compare its
     * email with the waiting dialog's text.
     */
    ContactInfo currentStudent;

    // Relation weight: mother=4, father=3, parent=2, others=1.
    private static final Comparator<Contact> relationComparator = new Comparator<Contact>() {
        // Relationships are read from nickname, compared with case and surrounding spaces ignored;
        // null or unknown relations weigh 1.
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Contact lhs, Contact rhs) {
            String lhsRelation = lhs.getNickname();
            int leftWeight;
            if (lhsRelation != null && lhsRelation.trim().toLowerCase().equals("mother")) {
                leftWeight = 4;
            } else if (lhsRelation != null && lhsRelation.trim().toLowerCase().equals("father")) {
                leftWeight = 3;
            } else if (lhsRelation != null && lhsRelation.trim().toLowerCase().equals("parent")) {
                leftWeight = 2;
            } else {
                leftWeight = 1;
            }
            String rhsRelation = rhs.getNickname();
            int rightWeight;
            if (rhsRelation != null && rhsRelation.trim().toLowerCase().equals("mother")) {
                rightWeight = 4;
            } else if (rhsRelation != null && rhsRelation.trim().toLowerCase().equals("father")) {
                rightWeight = 3;
            } else if (rhsRelation != null && rhsRelation.trim().toLowerCase().equals("parent")) {
                rightWeight = 2;
            } else {
                rightWeight = 1;
            }
            // Higher weight sorts first: father against mother gives 4 - 3 = 1, which returns 2,
            // so the father goes after the mother; only the sign matters to sorting.
            int weightDiff = rightWeight - leftWeight;
            if (weightDiff != 0) {
                return weightDiff > 0 ? 2 : -1;
            }
            // Equal weights fall back to trimmed, lower-cased names, so both names must be
            // non-null; "ann" against "Bob" is negative and returns -2, putting Ann first.
            int nameDiff = lhs.getName().trim().toLowerCase().compareTo(rhs.getName().trim().toLowerCase());
            if (nameDiff == 0) {
                return 0;
            }
            return nameDiff > 0 ? 1 : -2;
        }
    };

    /**
     * Returned as a raw Comparator so RosterHandler and ShowStudentDetailsTask sort their contact
     * lists in this same order.
     */
    static Comparator getContactComparator() {
        return relationComparator;
    }

    LinearLayout sortLayout;
    TextView sortTagText;
    TextView titleText;
    View activityView;
    LinearLayout selectAllLayout;
    ImageView backButton;
    ImageView selectAllImage;
    /**
     * Tracks the select-all image; message 13 and the select-all listener keep the two in step.
     */
    boolean allSelected = false;
    ListView studentListView;
    TextView sendText;
    /**
     * Absence records keyed by lower-cased name, email and student number, as AbsenceCheckThread
     * and sendRosterData build the key; the adapter gets the same map.
     */
    Map<String, ContactInfo> studentMap = new HashMap<>();
    boolean isByGrade = false;
    String schoolId = "";
    String gradeId = "";
    String staffId = "";
    String sectionId = "";
    String period = "";
    /**
     * False from the moment a send starts until message 2 arrives; message 3 acts only while it is
     * false.
     */
    boolean sendFinished = false;
    /**
     * Set by sendRosterData as soon as one student is written.
     */
    boolean hasStudentData = false;
    /**
     * Static flag the absence threads read before each student to stop early.
     */
    static boolean checkCancelled = false;
    ContentDialog loadingDialog;
    /**
     * Raised by the absence threads when their walk ends.
     */
    boolean absenceCheckDone = true;
    RosterAdapter rosterAdapter;
    boolean unusedFlag = false;
    boolean readyFlag = true;
    MyMessageDialog messageDialog;
    /**
     * 1 sorts by last name and 0 by first name; each tap on the sort control flips it.
     */
    int sortOrder = 1;
    /**
     * Section picked on the previous screen; supplies period, staff names and course fields to
     * sendRosterData and may be null.
     */
    SchoolContact selectedNode;
    String staffFirstName = "";
    String staffLastName = "";
    String subject = "";
    String courseNumber = "";
    String courseName = "";
    String grade = "";
    String room = "";
    /**
     * Waiting dialog shown during a send; messages 2, 3, 4 and 5 close it.
     */
    ContentDialog sendDialog;
    HttpAPIUtils httpUtils;
    /**
     * Waiting dialog for the details flow; its text holds the student's email as a request tag.
     */
    ContentDialog guardianDialog;
    /**
     * Size of the root view, updated on each layout pass by the listener added in onResume and
     * passed to the details dialog.
     */
    int viewWidth = 0, viewHeight = 0;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The open details dialog, kept so that a second reply does not open another one over it.
     */
    RosterStudentDetailsDialog detailsDialog;
    /**
     * Fallback contact from message 7, used when a student has no contact list.
     */
    String contactorName = "";
    String contactPhone = "";
    /**
     * Waiting dialog shown while going back; message 12 closes it.
     */
    ContentDialog backDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // isStop is cleared here and in onRestart and set in onStop.
        Constants.isStop = false;
        setContentView(R.layout.student_activity);

        // The screen tag lets message 3 close the sending dialog only while this screen is
        // current, and mContext lets messages 3 and 4 build their dialogs on this activity.
        JniRequestSender.sharedText = "StudentsActivity";
        Constants.mContext = this;
        // Order matters: initData creates the handler and dialogs, initViews finds the views, and
        // bindListeners attaches to those views, so moving it earlier would hit null views.
        initData();
        initViews();
        bindListeners();

        try {
            // Inserted at index 1 of PeriodActivity.activityStack, where messages 4 and 12 remove
            // it; an insert past the end throws and is ignored.
            PeriodActivity.activityStack.add(1, this);
        } catch (Exception e) {
        }

        try {
            // Cancels task -1052 if a previous send left it running.
            TaskHandler.cancelTask(-1052);
        } catch (Exception e) {
        }
    }

    public void initData() {
        // The extra must be a SchoolContact or absent; when absent, sendRosterData keeps its empty
        // defaults.
        selectedNode = (SchoolContact) getIntent().getSerializableExtra("selectedNode");

        guardianDialog = new ContentDialog(StudentsActivity.this, R.layout.view_tips_loading2);
        guardianDialog.setCancelable(true);
        guardianDialog.setCanceledOnTouchOutside(true);

        // The callback forwards the guardian and medical reply as message 15, with the raw text
        // under "data", once the handler exists.
        httpUtils = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getStudentGuardianMedialInfo_res(String resData) {
                if (messageHandler != null) {
                    Message message = new Message();
                    message.what = 15;
                    message.getData().putString("data", resData);
                    messageHandler.sendMessage(message);
                }
                super.getStudentGuardianMedialInfo_res(resData);
            }
        });

        // From here on every post to messageHandler reaches this activity.
        messageHandler = new RosterHandler(this);
    }

    public void bindListeners() {
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        // Each tap flips sortOrder, updates the label, shows the loading dialog and re-sorts a
        // copy of the shared list off the UI thread.
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortOrder == 0) {
                    sortOrder = 1;
                    sortTagText.setText(R.string.ReunificationOperateActivity_str38);
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    new AsyncTask<Void, Void, List<ContactInfo>>() {
                        @Override
                        protected java.util.List<ContactInfo> doInBackground(Void... params) {
                            // Sorting a copy leaves the adapter's list untouched while the
                            // background thread works; the result is copied back on the UI thread.
                            java.util.List<ContactInfo> tmpStudents = new ArrayList<>();
                            tmpStudents.addAll(PeriodActivity.students);

                            try {
                                // If the comparator throws, the copy keeps its old order.
                                Collections.sort(tmpStudents, SortUtils.studentLastNameComparator);
                            } catch (Exception e) {
                            }

                            return tmpStudents;
                        }

                        protected void onPostExecute(java.util.List<ContactInfo> result) {
                            // If the user tapped again before this finished, sortOrder has
                            // changed, so this result is dropped and the newer task closes the
                            // loading dialog.
                            if (sortOrder == 1) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                PeriodActivity.students.clear();
                                PeriodActivity.students.addAll(result);
                                if (rosterAdapter != null) {
                                    rosterAdapter.notifyDataSetChanged();
                                }
                            }
                            super.onPostExecute(result);
                        }
                    }.execute();

                } else {
                    sortOrder = 0;
                    sortTagText.setText(R.string.ReunificationOperateActivity_str37);
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    new AsyncTask<Void, Void, java.util.List<ContactInfo>>() {
                        @Override
                        protected List<ContactInfo> doInBackground(Void... params) {
                            java.util.List<ContactInfo> tmpStudents = new ArrayList<>();
                            tmpStudents.addAll(PeriodActivity.students);

                            try {
                                Collections.sort(tmpStudents, SortUtils.studentFirstNameComparator);
                            } catch (Exception e) {
                            }

                            return tmpStudents;
                        }

                        protected void onPostExecute(java.util.List<ContactInfo> result) {
                            // Same check as the last-name task, for sortOrder 0.
                            if (sortOrder == 0) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                PeriodActivity.students.clear();
                                PeriodActivity.students.addAll(result);
                                if (rosterAdapter != null) {
                                    rosterAdapter.notifyDataSetChanged();
                                }
                            }
                            super.onPostExecute(result);
                        }
                    }.execute();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Ticks or unticks every student in memory and stores the choice for this section and
        // period in RosterDatabase, both only while Constants.mContext is set; the list redraws
        // either way.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!allSelected) {
                    allSelected = true;
                    selectAllImage.setImageResource(R.mipmap.iv_checked);

                    if (Constants.mContext != null) {
                        for (int i = 0; i < PeriodActivity.students.size(); i++) {
                            PeriodActivity.students.get(i).setOnline(true);
                        }
                        RosterDatabase rosterDatabase = new RosterDatabase();
                        rosterDatabase.updateStudentSelectedBySection(Constants.account, schoolId, staffId, sectionId, period, true);
                    }
                } else {
                    allSelected = false;
                    selectAllImage.setImageResource(R.mipmap.iv_no_checked);
                    if (Constants.mContext != null) {
                        for (int i = 0; i < PeriodActivity.students.size(); i++) {
                            PeriodActivity.students.get(i).setOnline(false);
                        }
                        RosterDatabase rosterDatabase = new RosterDatabase();
                        rosterDatabase.updateStudentSelectedBySection(Constants.account, schoolId, staffId, sectionId, period, false);
                    }
                }
                if (rosterAdapter != null) {
                    rosterAdapter.notifyDataSetChanged();
                }
            }
        });

        studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Offline, only an error dialog shows; online, a comment dialog opens and the Send button
        // builds and posts the roster on a new thread.
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(StudentsActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }
                // Reset for this send, so that message 3 can act again until a reply arrives.
                hasStudentData = false;
                sendFinished = false;
                MyEditDialog.Builder builder = new MyEditDialog.Builder(StudentsActivity.this);
                builder.setTitle(R.string.ROSTER_emergency_str367);
                builder.setHint(getString(R.string.ROSTER_emergency_str368));
                builder.setPositiveButton(R.string.Send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The network is checked again when Send is pressed, since it may have
                        // dropped while the comment dialog was open.
                        if (Constants.isOffline) {
                            Toast.makeText(StudentsActivity.this, R.string.ORGNOTICE_net_error_info, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // An earlier sending dialog is closed before the field is replaced, so it
                        // does not stay on screen with no reference.
                        if (sendDialog != null && sendDialog.isShowing()) {
                            sendDialog.dismiss();
                        }
                        sendDialog = new ContentDialog(StudentsActivity.this, R.layout.view_tips_loading2);
                        sendDialog.setCancelable(true);
                        sendDialog.setCanceledOnTouchOutside(true);
                        sendDialog.show();

                        new Thread() {
                            public void run() {
                                // The comment is read from the static MyEditDialog.currentText
                                // after the dialog has been dismissed.
                                sendRosterData(MyEditDialog.currentText);

                                super.run();
                            }
                        }.start();
                    }
                });
                builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    public void initViews() {
        sortLayout = findViewById(R.id.sort_lay1);
        sortTagText = findViewById(R.id.tv_sort_tag);
        activityView = findViewById(R.id.activity_view);

        // sortOrder starts at 1, so the last-name label shows first.
        if (sortOrder == 0) {
            sortTagText.setText(R.string.ReunificationOperateActivity_str37);
        } else {
            sortTagText.setText(R.string.ReunificationOperateActivity_str38);
        }

        titleText = findViewById(R.id.tv_common_title);
        sendText = findViewById(R.id.tv_send);
        sendText.setVisibility(View.GONE);
        titleText.setText(R.string.ROSTER_emergency_str29);
        sendText.setText(R.string.emergency_str11);

        selectAllLayout = findViewById(R.id.select_all_lay);
        backButton = findViewById(R.id.back_btn);
        selectAllImage = findViewById(R.id.iv_select_all);
        studentListView = findViewById(R.id.student_list_view);

        String sectionName = getIntent().getStringExtra("sectionName");
        String roomId = getIntent().getStringExtra("roomId");
        String course = getIntent().getStringExtra("course");
        // Appending "" turns a missing extra into the text "null" instead of a null reference, so
        // later string use does not throw.
        gradeId = getIntent().getStringExtra("gradeId") + "";
        staffId = getIntent().getStringExtra("staffId") + "";
        schoolId = getIntent().getStringExtra("schoolId") + "";
        sectionId = getIntent().getStringExtra("sectionId") + "";
        period = getIntent().getStringExtra("period") + "";
        Logger.debug("lujingang", "mySchoolId=" + schoolId);
        // PeriodActivity.sortMode 0 means by section; any other value means by grade.
        if (PeriodActivity.sortMode == 0) {
            isByGrade = false;
        } else {
            isByGrade = true;
        }

        Logger.debug("lujingang", "isByGrade=" + isByGrade);

        // Both modes build the same adapter over the shared list and studentMap.
        if (isByGrade) {
            rosterAdapter = new RosterAdapter(StudentsActivity.this, PeriodActivity.students, studentMap, false);
            studentListView.setAdapter(rosterAdapter);
        } else {
            rosterAdapter = new RosterAdapter(StudentsActivity.this, PeriodActivity.students, studentMap, false);
            studentListView.setAdapter(rosterAdapter);
        }

        if (isByGrade) {
            selectAllLayout.setVisibility(View.GONE);
            sendText.setVisibility(View.GONE);
        } else {
            // With students present, the select-all state starts from RosterDatabase.allSelected.
            if (PeriodActivity.students.size() > 0) {
                selectAllLayout.setVisibility(View.GONE);
                if (RosterDatabase.allSelected) {
                    selectAllImage.setImageResource(R.mipmap.iv_checked);
                    allSelected = true;
                } else {
                    selectAllImage.setImageResource(R.mipmap.iv_no_checked);
                    allSelected = false;
                }
            } else {
                selectAllLayout.setVisibility(View.GONE);
            }
        }

        // The title is the course extra when given, else a grade label followed by gradeId.
        if (course != null) {
            titleText.setText(course);
        } else {
            titleText.setText(getString(R.string.ROSTER_emergency_str186) + " " + gradeId);
        }
    }

    /**
     * Builds the roster document on a worker thread and hands it to the handler as message 1.
     * Layout: Data holds Account, Date, Unit, CrisisType, Comment, Role and StaffList; one staff
     * entry holds Id, Unit, names and SectionList; one section holds Id, Period, course fields and
     * StudentList. Each put has its own try, so one failing key does not stop the others.
     */
    public void sendRosterData(String info) {
        JSONObject data = new JSONObject();
        try {
            data.put("Account", Constants.account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One Date feeds both the readable Date field and the compact timestamp, so the two agree
        // to the second.
        final Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// set date format
        final String sendDate = df.format(date);

        SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");
        final String timeStamp = df2.format(date);

        try {
            data.put("Date", sendDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put("Unit", Constants.main_building_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put("CrisisType", "Null");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put("Comment", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put("Role", AppSettings.separator);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray staffArray = new JSONArray();

        JSONObject staffData = new JSONObject();
        try {
            staffData.put("Id", staffId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            staffData.put("Unit", schoolId);
        } catch (Exception e) {
        }
        JSONArray sectionArray = new JSONArray();

        Logger.debug("lujingang", "students3");
        JSONObject sectionData = new JSONObject();
        try {
            // The section Id sent is the period extra, not sectionId.
            sectionData.put("Id", period);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String periodName = "";
        // Staff and course fields are refreshed from selectedNode; when it is null, the empty
        // defaults are sent and periodName stays "".
        if (selectedNode != null) {
            periodName = selectedNode.getPeriod();
            staffFirstName = selectedNode.getStaffFirstName();
            staffLastName = selectedNode.getStaffLastName();
            courseNumber = selectedNode.getCourseNumber();
            courseName = selectedNode.getCourseName();
            grade = selectedNode.getGrade();
            room = selectedNode.getRoom();
            subject = selectedNode.getSubject();

            Logger.debug("lujingang", "period=" + periodName + "staffFirstName=" + staffFirstName + "staffLastName=" + staffLastName
                    + "room=" + room + "subject=" + subject);
        }

        // Space-separated periods become a comma list: "1 2 3" becomes "1, 2, 3", and a single
        // word is left as it is.
        String[] periods = periodName.split(" ");
        if (periods != null && periods.length > 1) {
            periodName = "";
            for (int i = 0; i < periods.length; i++) {
                if (i == 0) {
                    periodName = periods[0];
                } else {
                    periodName = periodName + ", " + periods[i];
                }
            }
        }
        Logger.debug("lujingang", "period=" + periodName);

        try {
            sectionData.put("Period", periodName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            sectionData.put("Subject", subject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            sectionData.put("Grade", grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            sectionData.put("Room", room);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            sectionData.put("CourseNumber", courseNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            sectionData.put("CourseName", courseName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray studentArray = new JSONArray();

        if (PeriodActivity.students != null) {
            Logger.debug("lujingang", "students.size()=" + PeriodActivity.students.size());
            for (int j = 0; j < PeriodActivity.students.size(); j++) {
                boolean isOnline = PeriodActivity.students.get(j).isOnline();
                String studentNumber = "";
                try {
                    // Same number rule as AbsenceCheckThread: only the text before the first "("
                    // is kept.
                    studentNumber = "" + PeriodActivity.students.get(j).getExtraInfo();
                    if (studentNumber.indexOf("(") > 0) {
                        studentNumber = studentNumber.substring(0, studentNumber.indexOf("("));
                    }
                } catch (Exception e) {
                    studentNumber = "";
                }

                boolean isAbsence = false;
                try {
                    // A student counts as absent when studentMap has a record for this key whose
                    // department occurs in the student's extra info; any error leaves it not
                    // absent.
                    String studentKey = (PeriodActivity.students.get(j).getDisplayName().trim()
                            + PeriodActivity.students.get(j).getEmail().trim() +
                            studentNumber.trim()).toLowerCase();
                    if (studentMap.get(studentKey) != null
                            && PeriodActivity.students.get(j).getExtraInfo().contains(studentMap.get(studentKey).getDepartment())) {
                        isAbsence = true;
                    } else {
                        isAbsence = false;
                    }
                } catch (Exception e) {
                }
                Logger.debug("lujingang", "isAbsence=" + isAbsence);
                {
                    // Every student is written, so hasStudentData is true whenever the list is not
                    // empty.
                    hasStudentData = true;
                    JSONObject studentData = new JSONObject();
                    try {
                        studentData.put("Id", PeriodActivity.students.get(j).getEmail());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // ContactInfo fields are sent under these keys: level as first name, and
                        // below category as last name, avatar as emergency contact, address as
                        // emergency phone and remark as grade.
                        studentData.put("StudentFirstName", PeriodActivity.students.get(j).getLevel());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // These puts share one try, so if one throws the later ones in the block
                        // are skipped.
                        studentData.put("StudentLastName", PeriodActivity.students.get(j).getCategory());
                        studentData.put("EmergencyContact", PeriodActivity.students.get(j).getAvatar());
                        studentData.put("EmergencyPhone", PeriodActivity.students.get(j).getAddress());

                        studentData.put("Grade", PeriodActivity.students.get(j).getRemark());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Absence outranks the tick; otherwise ticked students are "Check" and the
                        // rest "Uncheck".
                        if (isAbsence) {
                            studentData.put("Status", "Absence");
                        } else if (isOnline) {
                            studentData.put("Status", "Check");
                        } else if (!isOnline) {
                            studentData.put("Status", "Uncheck");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    studentArray.put(studentData);
                }
            }
        }

        try {
            sectionData.put("StudentList", studentArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sectionArray.put(sectionData);
        try {
            staffData.put("StaffFirstName", staffFirstName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            staffData.put("StaffLastName", staffLastName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            staffData.put("SectionList", sectionArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        staffArray.put(staffData);
        try {
            data.put("StaffList", staffArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        {
            // The outer object pairs the document with the compact timestamp taken from the same
            // moment.
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("Data", data);
                jsonData.put("timestamp", timeStamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Task -1052 is restarted for each send; message 2 cancels it when a reply
                // arrives.
                TaskHandler.cancelTask(-1052);
                TaskHandler.startTask(-1052);
            } catch (Exception e) {
            }

            Logger.debug("lujingang", "data.len=" + jsonData.length() + " " + jsonData.toString() + "data=" + jsonData.toString());
            // URLEncoder.encode without a charset uses the platform default; the result becomes
            // the checkdata body value in message 1.
            String postDataString = URLEncoder.encode(jsonData.toString());
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("data", postDataString);
            message.setData(bundle);
            message.what = 1;
            // messageHandler is set by initData before any send can start.
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Shows a waiting dialog and, on a new thread, waits for any RosterDatabase update before
     * posting message 12, which closes the dialog and finishes; super is not called, so the screen
     * only closes through message 12.
     */
    @Override
    public void onBackPressed() {
        backDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        backDialog.setCancelable(true);
        backDialog.setCanceledOnTouchOutside(true);
        backDialog.show();

        new Thread() {
            public void run() {
                // The wait applies only in section mode with a student list; otherwise message 12
                // is posted at once.
                if (PeriodActivity.students != null && PeriodActivity.sortMode == 0) {
                    // Wait up to 10 seconds for a pending database update to finish
                    if (RosterDatabase.updating) {
                        // Polls every 500 ms for 20 rounds; after the last one, message 12 is
                        // posted even if the update is still running.
                        for (int i = 0; i < 20; i++) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!RosterDatabase.updating) {
                                break;
                            }
                        }
                    }

                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(12);
                    }

                    super.run();
                } else {
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(12);
                    }
                }

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Restores the stop flag, global context and screen tag, which another screen may have
        // changed while this one was stopped.
        Constants.isStop = false;

        Constants.mContext = this;
        JniRequestSender.sharedText = "StudentsActivity";
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        // Added only once; each layout pass refreshes viewWidth and viewHeight for the details
        // dialog.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewWidth = activityView.getWidth();
                    viewHeight = activityView.getHeight();
                }
            };
            activityView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        if (BackgroundViewModel.dialogHandler != null) {
            // Posts message 16 to BackgroundViewModel's dialog handler after one second.
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        }

        super.onResume();
        // If the app is no longer marked active, the activity finishes right after resuming.
        if (!Constants.isActive) {
            finish();
        }

        if (NoticeSender.senderHandler != null) {
            Message message = new Message();
            // The background unread count is reset to zero before message 5 goes to NoticeSender.
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.senderHandler.sendMessage(message);
        }
    }

    @Override
    protected void onStop() {
        // Marks the app stopped; onCreate and onRestart clear the flag again.
        Constants.isStop = true;
        super.onStop();
    }
}
