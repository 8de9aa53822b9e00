package com.zallania.jalsatec.activity.noticegroup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.AdapterReunifyParentItemBinding;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyMissTypeDialog;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.reunification.activity.ChooseReunificationSiteActivity;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.OperateCallback;
import logging.Logger;

/**
 * Activity that holds one AlertRecord and its contact rows. Two static fields, finishOnResume and
 * messageHandler, let other screens close or refresh it without holding a reference to the
 * instance.
 */
public class ReunifyScanStuIdResultActivity extends BaseAppCompatActivity {
    /**
     * The record being shown. It is changed in place by the handler, the transfer callbacks and
     * onActivityResult, and every Contact built here points back to this same object through
     * setStudent.
     */
    AlertRecord student;
    /**
     * Static request flag read in onResume. When another screen sets it to true, this activity
     * closes at its next resume and sets the flag back to false, so a later instance does not
     * close at once.
     */
    public static boolean finishOnResume = false;
    /**
     * Static handler that is created in onCreate and set to null before every exit path shown
     * here. Callers must check it for null, because once the screen is leaving it no longer
     * accepts messages.
     */
    public static Handler messageHandler;
    ScrollView scrollView;
    ImageView backButton;
    /**
     * Kept as fields so that repeated level-change messages (what 3) check isShowing and do not
     * stack several identical dialogs on top of each other.
     */
    MyMessageDialog changeDialog, closeDialog;

    View moveToNextView;
    View moveBackView;

    LinearLayout parentsView;
    View stuInfoLayout;
    View commentView;

    View loadingView;

    /**
     * Parallel to contactBindings and to the children of parentsView: binding i displays
     * contactList element i, and its root view is child i. The sync loops rewrite rows by index,
     * so any add or remove must keep the three lists in step.
     */
    List<Contact> contactList = new ArrayList<Contact>();
    /**
     * One generated binding per inflated contact row. addContactView appends to it, and the sync
     * loops drop entries past the end of contactList.
     */
    List<AdapterReunifyParentItemBinding> contactBindings = new ArrayList<>();
    /**
     * Rebuilt on every refresh with the current studentLiveData and loadingView, and bound as
     * variable 34. The move buttons in initListener forward to it.
     */
    ReunifyTransferEventHandlerListener transferListener;

    /**
     * Placeholder contact with id -1 and empty fields that stands for an unnamed pickup person
     * whose details are typed in. It is rebuilt in each loadStudentData call and added to or
     * removed from contactList depending on state and tab.
     */
    Contact otherContact;
    // data binding variable ids: 5 contact, 34 event handlers, 42 student
    ViewDataBinding binding;
    /**
     * Starts true and is recomputed on every global layout pass. The exit paths only call
     * toggleSoftInput when it is false, because toggling while the keyboard is already hidden
     * would open it.
     */
    boolean keyboardHidden = true;
    /**
     * Kept so that onResume can remove the previous listener before adding a new one, leaving
     * exactly one listener per resume.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    /**
     * Created on the first loadStudentData call and reused after that. Setting a value here drives
     * the observer registered in loadStudentData, which re-syncs the whole screen.
     */
    MutableLiveData<AlertRecord> studentLiveData;
    MutableLiveData<AlertRecord> studentStateLiveData;

    boolean pendingFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so every resource resolved while the activity and its layout
        // are created already uses the chosen locale and the fixed font scale.
        applyLocale();
        super.onCreate(savedInstanceState);

        // Marks this screen as the current context. The handler's what 3 branch only shows dialogs
        // while Constants.mContext is an instance of this class, and onResume sets it again
        // whenever the screen returns to the front.
        Constants.mContext = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_reunify_scan_stu_id_result);

        // If the intent carries no record, an empty AlertRecord is used instead, so the later
        // calls on student have an object to work on.
        if (getIntent().getSerializableExtra("student") != null) {
            student = (AlertRecord) getIntent().getSerializableExtra("student");
            Logger.log("cg", "reunificationStuEntity not null");
        } else {
            student = new AlertRecord();
            Logger.log("cg", "reunificationStuEntity null");
        }

        // Must run before loadStudentData and initListener, because both use parentsView,
        // loadingView and the other views found here.
        initView();
        // JSON payload for the scanned student. It may be null, in which case loadStudentData
        // skips parsing and builds rows only from the otherContact rules.
        String mData = getIntent().getStringExtra("data");

        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread, so every case below may touch views directly.
        messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Three message codes are handled: 1 copies tracked fields from the local
                // database, 2 reloads a fresh JSON payload, and 3 reacts to a change in the user's
                // level.
                switch (msg.what) {
                    case 1:
                        // The message only applies when its stu_id equals the displayed student's
                        // id and the activity is not finishing; any other stu_id is ignored.
                        String cleverStudentId = msg.getData().getString("clever_stu_id");
                        String stuId = msg.getData().getString("stu_id");

                        if (!isFinishing() && (student != null && stuId.equals(student.getStuId()))) {

                            // Looks up the local row by student id, the current group id and
                            // ReunificationOperateActivity.endTime. When a row is found, its staff
                            // ids, names, times, comments and pickup data are copied onto the
                            // shared student object.
                            ReunificationStudentDb reunificationStudentDb = new ReunificationStudentDb(ReunifyScanStuIdResultActivity.this);
                            AlertRecord alertRecord = reunificationStudentDb.queryStudent(student.getStuId(), "" + ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime);
                            if (alertRecord != null) {
                                student.setState(alertRecord.getState());
                                student.setMissingComment(alertRecord.getMissingComment());
                                student.setReleaseStaffId(alertRecord.getReleaseStaffId());
                                student.setGuardianCheckerId(alertRecord.getGuardianCheckerId());
                                student.setGuardianGreeterId(alertRecord.getGuardianGreeterId());
                                student.setTransferStaffId(alertRecord.getTransferStaffId());
                                student.setGuardianGreeterName(alertRecord.getGuardianGreeterName());
                                student.setGuardianCheckerName(alertRecord.getGuardianCheckerName());
                                student.setReleaseStaffName(alertRecord.getReleaseStaffName());
                                student.setTransferTime(alertRecord.getTransferTime());
                                student.setPickUpContactName(alertRecord.getPickUpContactName());
                                student.setComment(alertRecord.getComment());
                                student.setTransferStaffName(alertRecord.getTransferStaffName());
                                student.setPickUpContactId(alertRecord.getPickUpContactId());
                                student.setPickUpTime(alertRecord.getPickUpTime());
                                student.setReleaseTime(alertRecord.getReleaseTime());
                                student.setOtherContactInfo(alertRecord.getOtherContactInfo());
                                student.setPickUpContactId(alertRecord.getPickUpContactId());

                                // A non-empty parentInfo string starts a request for parent
                                // details with the group id and current tab; an empty string sends
                                // nothing.
                                String parentsInfo = alertRecord.getParentInfo();
                                if (!parentsInfo.equals("")) {
                                    NoticeSender.requestReunificationParentInfo(parentsInfo, ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.currentTab);
                                }
                            }

                        }
                        break;
                    // Reloads from a new payload. loadStudentData clears contactList,
                    // contactBindings and parentsView first, so the rows are rebuilt rather than
                    // duplicated.
                    case 2:
                        String mData = msg.getData().getString("data");

                        if (!isFinishing()) {
                            loadStudentData(mData);
                        }
                        break;
                    // The level comes from ChatActivity.memberCache, keyed by Constants.shortNum
                    // as a string. It stays 0 when the entry is missing or the lookup throws.
                    case 3:
                        int level = 0;
                        try {
                            UserInfo info = ChatActivity.memberCache.get("" + Constants.shortNum);
                            if (info != null) {
                                level = info.getLevel();
                            }
                        } catch (Exception e) {
                        }

                        // A positive level that differs from currentTab shows the change dialog,
                        // and a level of 0 shows the close dialog; a level equal to the tab, or a
                        // negative one, shows nothing. For example, with currentTab 3, level 5
                        // gives the change dialog, level 0 the close dialog, and level 3 no
                        // dialog.
                        if (ReunificationOperateActivity.currentTab != level && level > 0) {
                            if (changeDialog == null || !changeDialog.isShowing()) {
                                // Constants.mContext may point at another activity that has since
                                // come forward; in that case no dialog is shown from this one.
                                if (Constants.mContext != null && Constants.mContext instanceof ReunifyScanStuIdResultActivity) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunifyScanStuIdResultActivity.this);
                                    builder.setMessage(R.string.REUNIFY_ReunificationOperateActivity_str31);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK goes back to ChatActivity. It clears
                                            // ChatActivity.checkInPending, starts ChatActivity,
                                            // sets result 2, hides the keyboard, finishes the
                                            // listed reunification screens, and finally closes
                                            // this one.
                                            dialog.dismiss();
                                            ChatActivity.checkInPending = false;
                                            Intent returnIntent = new Intent(ReunifyScanStuIdResultActivity.this, ChatActivity.class);
                                            Bundle extras = new Bundle();
                                            extras.putSerializable("isAlsoInGroup", true);
                                            returnIntent.putExtras(extras);
                                            // With FLAG_ACTIVITY_CLEAR_TOP, if a ChatActivity is
                                            // already in the task, every activity above it is
                                            // finished and that instance comes forward.
                                            returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            startActivity(returnIntent);

                                            setResult(2);

                                            // toggleSoftInput flips the keyboard's state, so it is
                                            // only called when the layout listener last saw the
                                            // keyboard open; otherwise it would show the keyboard.
                                            if (!keyboardHidden) {
                                                keyboardHidden = true;
                                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            }

                                            // Walks the shared Constants.activities list and
                                            // finishes each open release, operate, statics,
                                            // progress and site-choice screen, so the user does
                                            // not land back in the reunification flow.
                                            for (int i = 0; i < Constants.activities.size(); i++) {
                                                Activity a = Constants.activities.get(i);
                                                if (a instanceof ReunificationReleaseActivity) {
                                                    a.finish();
                                                } else if (a instanceof ReunificationOperateActivity) {
                                                    a.finish();
                                                } else if (a instanceof ReunificationStaticsActivity) {
                                                    a.finish();
                                                } else if (a instanceof ReunificationProgressActivity) {
                                                    a.finish();
                                                } else if (a instanceof ChooseReunificationSiteActivity) {
                                                    a.finish();
                                                }
                                            }

                                            // Cleared before finish so that no further messages
                                            // are delivered to a closing screen.
                                            messageHandler = null;
                                            finish();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    changeDialog = builder.create();
                                    // This runs after create, so the change dialog cannot be
                                    // dismissed by back or by tapping outside it; the user has to
                                    // press OK. The close dialog below gets no such call.
                                    changeDialog.setCancelable(false);
                                    changeDialog.show();
                                }
                            }
                        } else if (level == 0) {
                            if (closeDialog == null || !closeDialog.isShowing()) {
                                if (Constants.mContext != null && Constants.mContext instanceof ReunifyScanStuIdResultActivity) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunifyScanStuIdResultActivity.this);
                                    builder.setMessage(R.string.REUNIFY_ReunificationOperateActivity_str32);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ChatActivity.checkInPending = false;
                                            Intent returnIntent = new Intent(ReunifyScanStuIdResultActivity.this, ChatActivity.class);
                                            Bundle extras = new Bundle();
                                            extras.putSerializable("isAlsoInGroup", true);
                                            returnIntent.putExtras(extras);
                                            returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            startActivity(returnIntent);

                                            setResult(2);

                                            if (!keyboardHidden) {
                                                keyboardHidden = true;
                                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            }

                                            // The close path finishes a smaller set of screens:
                                            // instances of this class, and the operate and statics
                                            // screens.
                                            for (int i = 0; i < Constants.activities.size(); i++) {
                                                Activity a = Constants.activities.get(i);
                                                if (a instanceof ReunifyScanStuIdResultActivity) {
                                                    a.finish();
                                                } else if (a instanceof ReunificationOperateActivity) {
                                                    a.finish();
                                                } else if (a instanceof ReunificationStaticsActivity) {
                                                    a.finish();
                                                }
                                            }

                                            messageHandler = null;
                                            finish();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    closeDialog = builder.create();
                                    closeDialog.show();
                                }
                            }
                        }
                        break;

                }

                // Handler's own handleMessage is an empty method, so this call adds no behaviour.
                super.handleMessage(msg);

            }
        };
        // The first load happens only after messageHandler exists, so a message posted in response
        // to this load can already be handled.
        loadStudentData(mData);

        // Wires the buttons last, when transferListener has been created by loadStudentData.
        initListener();
    }

    /**
     * Rebuilds the whole screen from a JSON payload. It parses the fields into student and the
     * parents into contactList, then decides whether otherContact belongs, sorts, registers the
     * observer, binds, and inflates one row per contact.
     */
    public void loadStudentData(String mData) {

        // All three index-aligned structures are emptied together so a reload does not leave stale
        // rows or bindings.
        contactList.clear();
        parentsView.removeAllViews();
        contactBindings.clear();

        JSONObject json;
        if (mData != null) {
            try {
                json = new JSONObject(mData);
                // A resultCode of 3 only shows a dialog; parsing still continues below, so the
                // record is filled in behind the dialog.
                int code = json.getInt("resultCode");

                if (code == 3) {//3代表Close
                    try {
                        // OK hides the keyboard, clears messageHandler and finishes. Since finish
                        // only schedules the close, it then still posts 4 to
                        // ReunificationOperateActivity.uiHandler when that handler exists.
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunifyScanStuIdResultActivity.this);
                        builder.setMessage(R.string.REUNIFY_MESSAGE_CLOSE_INFO);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (!keyboardHidden) {
                                    keyboardHidden = true;
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                messageHandler = null;
                                finish();

                                if (ReunificationOperateActivity.uiHandler != null) {
                                    ReunificationOperateActivity.uiHandler.sendEmptyMessage(4);
                                }
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // data, name, cleverStudentId, stuId, stuNum, buildingId, grade, state, school and
                // reunificationSite are required. getString or getInt throws JSONException for a
                // missing key, which skips the rest of the parse and keeps whatever was already
                // set.
                JSONObject entity = json.getJSONObject("data");

                String sName = entity.getString("name");
                String cleverStudentId = entity.getString("cleverStudentId");
                String stuId = entity.getString("stuId");
                String stuGroup = entity.getString("stuNum");
                String buildingName = entity.getString("buildingId");
                String stuGrade = entity.getString("grade");
                int stuState = entity.getInt("state");
                String stuSchool = entity.getString("school");
                String reunification_site_name = entity.getString("reunificationSite");
                // The optional keys default when absent: missingComment and comment to an empty
                // string, and alertGuardian and alertMedial to 0.
                String missing_comment = "";
                if (entity.has("missingComment")) {
                    missing_comment = entity.getString("missingComment");
                }
                int mealFlag = 0;
                if (entity.has("alertGuardian")) {
                    mealFlag = entity.getInt("alertGuardian");
                }
                int giftFlag = 0;
                if (entity.has("alertMedial")) {
                    giftFlag = entity.getInt("alertMedial");
                }

                String comment = "";
                if (entity.has("comment")) {
                    comment = entity.getString("comment");
                }
                // The value from alertMedial is passed to setAlertMedial and the value from
                // alertGuardian to setAlertGuardian, whatever the local variable names say.
                student.setAlertMedial(giftFlag);
                student.setAlertGuardian(mealFlag);
                student.setName(sName);
                student.setDescription(sName);
                student.setBuildingId(buildingName);
                student.setGrade(stuGrade);
                student.setSchool(stuSchool);
                // The state is stored as a string, for example int 2 becomes "2", and every later
                // check compares it with equals against "1" to "4".
                student.setState("" + stuState);
                student.setReunificationSite(reunification_site_name);
                student.setUniqueReunificationId(stuId);
                student.setCleverStudentId(cleverStudentId);
                student.setStuNum(stuGroup);
                student.setComment(comment);
                student.setMissingComment(missing_comment);
                // Parents are optional. Each entry needs parentName, parentID, relationship, email
                // and phone. A bad entry throws into the inner catch, which ends the loop but
                // keeps the contacts already added.
                if (entity.has("parents")) {
                    try {
                        JSONArray parentArray = entity.getJSONArray("parents");
                        for (int i = 0; i < parentArray.length(); i++) {
                            JSONObject parentObj = parentArray.getJSONObject(i);
                            String parentName = parentObj.getString("parentName");
                            long parentID = parentObj.getLong("parentID");
                            String relationship = parentObj.getString("relationship");
                            String email = parentObj.getString("email");
                            String phone = parentObj.getString("phone");
                            Contact contact = new Contact();
                            contact.setRelationship(relationship);
                            contact.setEmail(email);
                            contact.setPhone(phone);
                            contact.setId(parentID);
                            contact.setName(parentName);

                            // Every contact shares the same student object, so the row bindings
                            // see later changes to it.
                            contact.setStudent(student);
                            contactList.add(contact);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Logger.log("cg", "contactList=" + contactList.size());

        // A new placeholder is made on each load. The id -1 is what the row layout rules test to
        // show the free-text field instead of the parent details.
        otherContact = new Contact();
        otherContact.setRelationship("");
        otherContact.setEmail("");
        otherContact.setPhone("");
        otherContact.setId(-1);
        otherContact.setName("");
        otherContact.setStudent(student);

        // The placeholder is added in three cases. State "2" with a tab in 3, 4, 7, 9–10, 12–13,
        // 15–19 or 21–31 appends it at the end. State "3" or "4" with pickUpContactId "-1" puts it
        // first. State "3" or "4" with pickUpContactId "0" and non-empty otherContactInfo also
        // puts it first. For example, state "2" on tab 16 appends it, while state "2" on tab 5
        // adds nothing.
        if (student.getState().equals("2") && (ReunificationOperateActivity.currentTab == 3 || ReunificationOperateActivity.currentTab == 4 || ReunificationOperateActivity.currentTab == 7
                || (ReunificationOperateActivity.currentTab >= 9 && ReunificationOperateActivity.currentTab <= 10) || (ReunificationOperateActivity.currentTab >= 12 && ReunificationOperateActivity.currentTab <= 13) || (ReunificationOperateActivity.currentTab >= 15 && ReunificationOperateActivity.currentTab <= 19)
                || (ReunificationOperateActivity.currentTab >= 21 && ReunificationOperateActivity.currentTab <= 31))) {
            contactList.add(otherContact);
        } else if ((student.getState().equals("3") || student.getState().equals("4")) && student.getPickUpContactId().equals("-1")) {
            contactList.add(0, otherContact);
        } else if ((student.getState().equals("3") || student.getState().equals("4")) && student.getPickUpContactId().equals("0") && !student.getOtherContactInfo().equals("")) {
            contactList.add(0, otherContact);
        }

        if (student.getState().equals("3") || student.getState().equals("4")) {
            Collections.sort(contactList, SortUtils.reunifyContactComparator);
        } else {
            Collections.sort(contactList, SortUtils.reunifyContactComparator);
        }

        // For state "3" or "4", the first contact marked as picker moves to the top. add(0, c)
        // shifts the old entry to index i+1, which remove then drops. For example, [A, B, P]
        // becomes [P, A, B, P] and then [P, A, B].
        if (student.getState().equals("3") || student.getState().equals("4")) {
            for (int i = 0; i < contactList.size(); i++) {
                if (contactList.get(i).isPicker()) {
                    Contact c = contactList.get(i);
                    contactList.add(0, c);
                    contactList.remove(i + 1);
                    break;
                }
            }
        }

        if (!contactList.isEmpty()) {
            Logger.log("cg", "firstContactName2=" + contactList.get(0).getName());
        }


        // The student is bound right away so the header shows before the observer's first
        // delivery.
        binding.setVariable(42, student);

        if (studentLiveData == null) {
            studentLiveData = new MutableLiveData<>();
        }

        // The value is set before observe. LiveData hands the current value to a new observer once
        // the lifecycle reaches STARTED, so the observer also runs once shortly after onCreate.
        studentLiveData.setValue(student);

        // On each change the observer rebinds the student and a new transferListener, adds or
        // removes otherContact by the same rules as above, re-sorts, rewrites every existing row
        // by index, removes surplus rows, and scrolls back to the top.
        studentLiveData.observe(this, new Observer<AlertRecord>() {
            @Override
            public void onChanged(AlertRecord movietoons) {
                Logger.log("cg", "onChanged comment=" + movietoons.getComment() + " state=" + movietoons.getState());
                binding.setVariable(42, movietoons);
                transferListener = new ReunifyTransferEventHandlerListener(ReunifyScanStuIdResultActivity.this, studentLiveData, loadingView);
                binding.setVariable(34, transferListener);
                if (student.getState().equals("2") && (ReunificationOperateActivity.currentTab == 3 || ReunificationOperateActivity.currentTab == 4 || ReunificationOperateActivity.currentTab == 7
                        || (ReunificationOperateActivity.currentTab >= 9 && ReunificationOperateActivity.currentTab <= 10) || (ReunificationOperateActivity.currentTab >= 12 && ReunificationOperateActivity.currentTab <= 13) || (ReunificationOperateActivity.currentTab >= 15 && ReunificationOperateActivity.currentTab <= 19)
                        || (ReunificationOperateActivity.currentTab >= 21 && ReunificationOperateActivity.currentTab <= 31))) {
                    // The contains check stops the placeholder from being added twice.
                    // addContactView always appends its view at the bottom even when the contact
                    // goes to index 0; the rewrite loop below then relabels rows by index, so the
                    // data order is what shows.
                    if (!contactList.contains(otherContact)) {
                        contactList.add(otherContact);
                        addContactView(otherContact);
                    }
                } else if ((student.getState().equals("3") || student.getState().equals("4")) && student.getPickUpContactId().equals("-1")) {
                    if (!contactList.contains(otherContact)) {
                        contactList.add(0, otherContact);
                        addContactView(otherContact);
                    }
                } else if ((student.getState().equals("3") || student.getState().equals("4")) && student.getPickUpContactId().equals("0") && !student.getOtherContactInfo().equals("")) {
                    if (!contactList.contains(otherContact)) {
                        contactList.add(0, otherContact);
                        addContactView(otherContact);
                    }
                } else {
                    // In every other case an existing placeholder is removed. Its row is taken to
                    // be the last binding and the last child of parentsView, and any exception is
                    // printed and ignored.
                    try {
                        if (contactList.contains(otherContact)) {
                            contactList.remove(otherContact);
                            contactBindings.remove(contactBindings.size() - 1);

                            if (parentsView.getChildCount() > 0) {
                                parentsView.removeViewAt(parentsView.getChildCount() - 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (student.getState().equals("3") || student.getState().equals("4")) {
                    Collections.sort(contactList, SortUtils.reunifyContactComparator);
                } else {
                    Collections.sort(contactList, SortUtils.reunifyContactComparator);
                }

                if (student.getState().equals("3") || student.getState().equals("4")) {
                    for (int i = 0; i < contactList.size(); i++) {
                        if (contactList.get(i).isPicker()) {
                            Contact c = contactList.get(i);
                            contactList.add(0, c);
                            contactList.remove(i + 1);
                            break;
                        }
                    }
                }

                if (!contactList.isEmpty()) {
                    Logger.log("cg", "firstContactName3-2=" + contactList.get(0).getName() + "state=" + student.getState());
                }

                // Rebinds row i to contact i. Once i passes the end of contactList, the children
                // from i onward and binding i are removed, and i is decremented so the loop checks
                // the shifted list again. For example, with 4 bindings and 3 contacts, at i=3
                // child 3 and binding 3 go, i becomes 2, the loop raises it to 3, and it stops.
                for (int i = 0; i < contactBindings.size(); i++) {
                    AdapterReunifyParentItemBinding ptem = contactBindings.get(i);
                    if (i < contactList.size()) {
                        Contact movietoonl = contactList.get(i);
                        View view = ptem.getRoot();
                        view.setTag(ptem);
                        TextView tvInfo = view.findViewById(R.id.tv_other_contact_info);
                        tvInfo.setText(movietoonl.getOtherContactInfo());
                        TextView tvName = view.findViewById(R.id.tv_parent_name);
                        tvName.setText(movietoonl.getName());
                        View kidPickerView = view.findViewById(R.id.other_picker_view);
                        View picker_lay = view.findViewById(R.id.other_picker_view);
                        View parent_info_lay = view.findViewById(R.id.parent_info_lay);
                        View other_info_lay = view.findViewById(R.id.other_info_lay);

                        // The free-text field is limited to 64 bytes by EmojiFilter, with Enter
                        // disabled in this loop.
                        EditText etInfo = view.findViewById(R.id.et_other_contact_info);
                        EmojiFilter filter = new EmojiFilter();
                        filter.setMaxByteLength(64);
                        filter.isEnableEnter(false);
                        etInfo.setFilters(new InputFilter[]{filter});
                        View transfer_other_contact = view.findViewById(R.id.other_contact_transfer);
                        View transfer_btn = view.findViewById(R.id.transfer_btn);
                        Logger.log("cg", "transferid getGuardian_checker_id=" + student.getGuardianCheckerId() + "" +
                                " getGuardian_greeter_id=" + student.getGuardianGreeterId());

                        // State "2": parent rows show the parent details, and the placeholder row
                        // shows the editable field with its own transfer button. State "3" or "4":
                        // the placeholder row shows the text view only, with no input listeners.
                        // Every other row shows the parent details.
                        if (student.getState().equals("2")) {
                            if (movietoonl.getId() != -1) {
                                parent_info_lay.setVisibility(View.VISIBLE);
                                other_info_lay.setVisibility(View.GONE);
                            } else {
                                parent_info_lay.setVisibility(View.GONE);
                                other_info_lay.setVisibility(View.VISIBLE);

                                // beforeTextChanged receives the text as it was before each edit,
                                // so the contact holds the previous value. The transfer click
                                // copies the current text from the field before sending.
                                etInfo.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                        if (s != null) {
                                            movietoonl.setOtherContactInfo(s.toString());
                                        } else {
                                            movietoonl.setOtherContactInfo("");
                                        }
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                transfer_other_contact.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An empty field stops the transfer and shows a toast. Any
                                        // other text is saved to the contact and sent through
                                        // transferOtherContact.
                                        if (!etInfo.getText().toString().equals("")) {
                                            Logger.log("cg", "onTransferOtherClick=" + etInfo.getText().toString());
                                            movietoonl.setOtherContactInfo(etInfo.getText().toString());
                                            transferOtherContact(v, movietoonl);
                                        } else {
                                            Toast.makeText(ReunifyScanStuIdResultActivity.this, R.string.REUNIFY_notice_str272, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                        } else if ((student.getState().equals("3") || student.getState().equals("4")) && movietoonl.getId() == -1) {
                            parent_info_lay.setVisibility(View.GONE);
                            other_info_lay.setVisibility(View.VISIBLE);
                        } else {
                            parent_info_lay.setVisibility(View.VISIBLE);
                            other_info_lay.setVisibility(View.GONE);
                        }

                        // Every row's main transfer button sends this row's contact as the pickup
                        // person through transferStudent.
                        transfer_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                transferStudent(v, movietoonl);
                            }
                        });

                        // Points the contact at the value delivered to the observer, so the row's
                        // binding shows the latest record.
                        contactList.get(i).setStudent(movietoons);

                        ptem.setVariable(5, contactList.get(i));
                        ptem.setVariable(42, movietoons);
                        MutableLiveData<AlertRecord> parentLiveData = new MutableLiveData<>();
                        parentLiveData.setValue(movietoons);
                    } else {
                        try {
                            while (i < parentsView.getChildCount()) {
                                View checkEvent = parentsView.getChildAt(i);
                                parentsView.removeView(checkEvent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        contactBindings.remove(i);
                        i--;

                    }
                }

                // Scrolls to the top after each refresh, since the row order may have changed.
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
            }
        });


        // The listener shares studentLiveData and loadingView with this screen, so actions taken
        // through it refresh this same view.
        transferListener = new ReunifyTransferEventHandlerListener(this, studentLiveData, loadingView);


        binding.setVariable(34, transferListener);

        // Rows are inflated in list order, which sets up the index alignment between contactList,
        // contactBindings and parentsView.
        for (int i = 0; i < contactList.size(); i++) {
            addContactView(contactList.get(i));

        }
    }

    /**
     * Inflates one contact row without attaching it, fills the name and other-info text, sets the
     * visibility and listeners by the same rules as the sync loops, binds contact and student,
     * then appends the binding and the view at the end. Callers must therefore add views in the
     * same order as contactList, or rely on a later re-sync.
     */
    public void addContactView(Contact mcontact) {

        AdapterReunifyParentItemBinding parent;
        parent = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.adapter_reunify_parent_item, null, false);
        View parentView = parent.getRoot();
        parentView.setTag(parent);
        TextView tvInfo = parentView.findViewById(R.id.tv_other_contact_info);
        tvInfo.setText(mcontact.getOtherContactInfo());
        TextView tvName = parentView.findViewById(R.id.tv_parent_name);
        tvName.setText(mcontact.getName());
        View kidPickerView = parentView.findViewById(R.id.other_picker_view);
        View pickerView = parentView.findViewById(R.id.other_picker_view);

        View parent_info_lay = parentView.findViewById(R.id.parent_info_lay);
        View other_info_lay = parentView.findViewById(R.id.other_info_lay);
        EditText etInfo = parentView.findViewById(R.id.et_other_contact_info);
        // Limits the free-text field to 64 bytes through EmojiFilter.
        EmojiFilter filter = new EmojiFilter();
        filter.setMaxByteLength(64);
        etInfo.setFilters(new InputFilter[]{filter});
        View transfer_other_contact = parentView.findViewById(R.id.other_contact_transfer);
        View transfer_btn = parentView.findViewById(R.id.transfer_btn);

        Logger.log("cg", "transferid getGuardian_checker_id=" + student.getGuardianCheckerId() + "" +
                " getGuardian_greeter_id=" + student.getGuardianGreeterId());

        if (student.getState().equals("2")) {
            if (mcontact.getId() != -1) {
                parent_info_lay.setVisibility(View.VISIBLE);
                other_info_lay.setVisibility(View.GONE);
            } else {
                parent_info_lay.setVisibility(View.GONE);
                other_info_lay.setVisibility(View.VISIBLE);
                // Because the old text is stored, the contact can lag one edit behind the field;
                // the transfer click below reads the field directly to cover that.
                etInfo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        if (s != null) {
                            mcontact.setOtherContactInfo(s.toString());
                        } else {
                            mcontact.setOtherContactInfo("");
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                transfer_other_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!etInfo.getText().toString().equals("")) {
                            Logger.log("cg", "onTransferOtherClick=" + etInfo.getText().toString());
                            mcontact.setOtherContactInfo(etInfo.getText().toString());
                            transferOtherContact(v, mcontact);
                        } else {
                            Toast.makeText(ReunifyScanStuIdResultActivity.this, R.string.REUNIFY_notice_str272, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if ((student.getState().equals("3") || student.getState().equals("4")) && mcontact.getId() == -1) {
            parent_info_lay.setVisibility(View.GONE);
            other_info_lay.setVisibility(View.VISIBLE);
        } else {
            parent_info_lay.setVisibility(View.VISIBLE);
            other_info_lay.setVisibility(View.GONE);
        }

        transfer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferStudent(v, mcontact);
            }
        });
        // Links the contact to the shared student so the row binding reflects it.
        mcontact.setStudent(student);

        parent.setVariable(5, mcontact);
        parent.setVariable(42, student);
        // The binding is added before the view so that the binding and the child at each index
        // belong together.
        contactBindings.add(parent);

        parentsView.addView(parentView);

    }

    /**
     * Hides the keyboard and stops with a dialog when offline. Otherwise it shows the loader,
     * registers a reply callback under the student id, records the chosen contact as pickup, and
     * posts the student to ChatActivity. If ChatActivity.messageHandler is null, it only hides the
     * loader again.
     */
    public void transferStudent(View v, Contact c) {
        if (!keyboardHidden) {
            keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunifyScanStuIdResultActivity.this);
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        // The key string is the student id. A second request for the same student replaces the
        // earlier pending callback under that key.
        if (ChatActivity.messageHandler != null) {
            ReunificationOperateActivity.nameIndexMap.put("" + student.getStuId(), "" + student.getStuId());
            ReunifyTransferEventHandlerListener.pendingCallbacks.put("" + student.getStuId(), new OperateCallback() {

                @Override
                public void onSuccess(String data) {
                    // On success the state becomes "3". Constants.shortNum is stored as greeter or
                    // checker id, chosen by the same tab lists as the message code below. setValue
                    // then triggers the observer, which re-syncs the rows.
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    Logger.log("cg", "setState1=");
                    student.setState("3");
                    if (ReunificationOperateActivity.currentTab == 3 || ReunificationOperateActivity.currentTab == 7 || ReunificationOperateActivity.currentTab == 9 || ReunificationOperateActivity.currentTab == 12
                            || ReunificationOperateActivity.currentTab == 15 || ReunificationOperateActivity.currentTab == 16 || ReunificationOperateActivity.currentTab == 18 || ReunificationOperateActivity.currentTab == 21
                            || ReunificationOperateActivity.currentTab == 22 || (ReunificationOperateActivity.currentTab >= 24 && ReunificationOperateActivity.currentTab <= 28) || (ReunificationOperateActivity.currentTab >= 30 && ReunificationOperateActivity.currentTab <= 31)) {
                        student.setGuardianGreeterId(Constants.shortNum + "");
                    } else if (ReunificationOperateActivity.currentTab == 4 || ReunificationOperateActivity.currentTab == 7 || ReunificationOperateActivity.currentTab == 10 || ReunificationOperateActivity.currentTab == 13
                            || ReunificationOperateActivity.currentTab == 15 || ReunificationOperateActivity.currentTab == 17 || ReunificationOperateActivity.currentTab == 19 || ReunificationOperateActivity.currentTab == 21
                            || ReunificationOperateActivity.currentTab == 23 || ReunificationOperateActivity.currentTab == 24 || (ReunificationOperateActivity.currentTab >= 26 && ReunificationOperateActivity.currentTab <= 27) || (ReunificationOperateActivity.currentTab >= 29 && ReunificationOperateActivity.currentTab <= 31)) {
                        student.setGuardianCheckerId(Constants.shortNum + "");
                    } else {
                        student.setGuardianGreeterId(Constants.shortNum + "");
                    }
                    studentLiveData.setValue(student);

                }

                @Override
                public void onFail(String data) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
            // With a null contact, the pickup fields keep their old values. For the placeholder,
            // id -1 is stored as "-1", which the state "3"/"4" rules later use to put it first.
            if (c != null) {
                student.setPickUpContactName(c.getName());
                student.setPickUpContactId(c.getId() + "");
                student.setTransferring(true);
                student.setContactName(c.getName());
            }
            // Message.getData creates the Bundle when none exists, so putSerializable needs no
            // setup.
            Message message = new Message();
            message.getData().putSerializable("node", student);
            // The first list is checked first, so tabs that appear in both lists (7, 15, 21, 24,
            // 26, 27, 30, 31) send 53. For example, tab 4 sends 52, tab 7 sends 53, and tab 5, in
            // neither list, falls back to 53.
            if (ReunificationOperateActivity.currentTab == 3 || ReunificationOperateActivity.currentTab == 7 || ReunificationOperateActivity.currentTab == 9 || ReunificationOperateActivity.currentTab == 12
                    || ReunificationOperateActivity.currentTab == 15 || ReunificationOperateActivity.currentTab == 16 || ReunificationOperateActivity.currentTab == 18 || ReunificationOperateActivity.currentTab == 21
                    || ReunificationOperateActivity.currentTab == 22 || (ReunificationOperateActivity.currentTab >= 24 && ReunificationOperateActivity.currentTab <= 28) || (ReunificationOperateActivity.currentTab >= 30 && ReunificationOperateActivity.currentTab <= 31)) {
                message.what = 53;
            } else if (ReunificationOperateActivity.currentTab == 4 || ReunificationOperateActivity.currentTab == 7 || ReunificationOperateActivity.currentTab == 10 || ReunificationOperateActivity.currentTab == 13
                    || ReunificationOperateActivity.currentTab == 15 || ReunificationOperateActivity.currentTab == 17 || ReunificationOperateActivity.currentTab == 19 || ReunificationOperateActivity.currentTab == 21
                    || ReunificationOperateActivity.currentTab == 23 || ReunificationOperateActivity.currentTab == 24 || (ReunificationOperateActivity.currentTab >= 26 && ReunificationOperateActivity.currentTab <= 27) || (ReunificationOperateActivity.currentTab >= 29 && ReunificationOperateActivity.currentTab <= 31)) {
                message.what = 52;
            } else {
                message.what = 53;
            }
            ChatActivity.messageHandler.sendMessage(message);
        } else if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * Same flow as transferStudent for the placeholder row. It copies the typed otherContactInfo
     * onto the student instead of setting a pickup id, and always sends message 61.
     */
    public void transferOtherContact(View v, Contact c) {

        if (!keyboardHidden) {
            keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunifyScanStuIdResultActivity.this);
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        Logger.log("cg", "onTransferOtherClick");
        if (ChatActivity.messageHandler != null) {
            ReunificationOperateActivity.nameIndexMap.put("" + student.getStuId(), "" + student.getStuId());
            ReunifyTransferEventHandlerListener.pendingCallbacks.put("" + student.getStuId(), new OperateCallback() {

                @Override
                public void onSuccess(String data) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    Logger.log("cg", "setState2=");
                    // On success the state becomes "3" and the greeter or checker id is set by the
                    // same tab lists used in transferStudent.
                    student.setState("3");
                    if (ReunificationOperateActivity.currentTab == 3 || ReunificationOperateActivity.currentTab == 7
                            || ReunificationOperateActivity.currentTab == 9 || ReunificationOperateActivity.currentTab == 12
                            || ReunificationOperateActivity.currentTab == 15 || ReunificationOperateActivity.currentTab == 16 || ReunificationOperateActivity.currentTab == 18
                            || ReunificationOperateActivity.currentTab == 21 || ReunificationOperateActivity.currentTab == 22
                            || (ReunificationOperateActivity.currentTab >= 24 && ReunificationOperateActivity.currentTab <= 28)
                            || (ReunificationOperateActivity.currentTab >= 30 && ReunificationOperateActivity.currentTab <= 31)) {
                        student.setGuardianGreeterId(Constants.shortNum + "");
                    } else if (ReunificationOperateActivity.currentTab == 4 || ReunificationOperateActivity.currentTab == 7 || ReunificationOperateActivity.currentTab == 10 || ReunificationOperateActivity.currentTab == 13
                            || ReunificationOperateActivity.currentTab == 15 || ReunificationOperateActivity.currentTab == 17 || ReunificationOperateActivity.currentTab == 19 || ReunificationOperateActivity.currentTab == 21
                            || ReunificationOperateActivity.currentTab == 23 || ReunificationOperateActivity.currentTab == 24 || (ReunificationOperateActivity.currentTab >= 26 && ReunificationOperateActivity.currentTab <= 27) || (ReunificationOperateActivity.currentTab >= 29 && ReunificationOperateActivity.currentTab <= 31)) {
                        student.setGuardianCheckerId(Constants.shortNum + "");
                    } else {
                        student.setGuardianGreeterId(Constants.shortNum + "");
                    }
                    studentLiveData.setValue(student);

                }

                @Override
                public void onFail(String data) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
            if (c != null) {
                student.setTransferring(true);
                student.setOtherContactInfo(c.getOtherContactInfo());
            }
            Logger.log("cg", "othercontact2 getOtherContactInfo=" + c.getOtherContactInfo());
            Message message = new Message();
            message.getData().putSerializable("node", student);
            // Code 61 is fixed and does not depend on the tab.
            message.what = 61;
            ChatActivity.messageHandler.sendMessage(message);
        } else if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the "name" key from the "language" preferences and maps it onto the app's resources
     * with font scale forced to 1.0. Indexes 0 and 7 of Constants.languageArrays give US English,
     * 1 gives UK English, 2 to 6 give es, fr, zh, ja and pt, an empty value uses
     * Constants.myLocalSystemLanguage, and any other value gives Locale.ENGLISH.
     */
    public void applyLocale() {
        Resources res = getApplication().getResources();
        SharedPreferences language_sp = getSharedPreferences("language", MODE_PRIVATE);
        String language = language_sp.getString("name", "");
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.fontScale = 1.0f;

        if (language.equals(Constants.languageArrays[0]) || language.equals(Constants.languageArrays[7])) {
            config.setLocale(Locale.US);
        } else if (language.equals(Constants.languageArrays[1])) {
            config.setLocale(Locale.UK);
        } else if (language.equals(Constants.languageArrays[2])) {
            config.setLocale(new Locale("es"));
        } else if (language.equals(Constants.languageArrays[3])) {
            config.setLocale(new Locale("fr"));
        } else if (language.equals(Constants.languageArrays[4])) {
            config.setLocale(new Locale("zh"));
        } else if (language.equals(Constants.languageArrays[5])) {
            config.setLocale(new Locale("ja"));
        } else if (language.equals(Constants.languageArrays[6])) {
            config.setLocale(new Locale("pt"));
        } else if (language.equals("")) {
            config.setLocale(new Locale(Constants.myLocalSystemLanguage));
        } else {
            config.setLocale(Locale.ENGLISH);
        }

        // Updates the application's shared Resources object, so the locale change is not limited
        // to this activity.
        res.updateConfiguration(config, dm);
    }

    /**
     * Wires the loader overlay, the comment area, the back button and the two move buttons. It
     * relies on the views from initView and on transferListener from loadStudentData.
     */
    public void initListener() {

        // A tap only hides the overlay. The entry in pendingCallbacks is left in place, so a later
        // reply still runs its callback.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.GONE);
            }
        });

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunifyScanStuIdResultActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }

                // The miss-type dialog opens for state "1" on tabs 1, 2, 7, 8–14, 18–25 or 27–31.
                // Any other case opens the free-text editor unless the tab is 6. For example, tab
                // 9 in state "1" opens the miss-type dialog, tab 9 in state "2" opens the editor,
                // and tab 6 in state "2" opens nothing.
                if ((ReunificationOperateActivity.currentTab == 2 || ReunificationOperateActivity.currentTab == 1 || ReunificationOperateActivity.currentTab == 7 || (ReunificationOperateActivity.currentTab >= 8 && ReunificationOperateActivity.currentTab <= 14) || (ReunificationOperateActivity.currentTab >= 18 && ReunificationOperateActivity.currentTab <= 25) || (ReunificationOperateActivity.currentTab >= 27 && ReunificationOperateActivity.currentTab <= 31)) && student.getState().equals("1")) {
                    MyMissTypeDialog.Builder builder = new MyMissTypeDialog.Builder(ReunifyScanStuIdResultActivity.this);
                    builder.setTitle("" + student.getName());
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The connection is checked again on confirm, since it may have
                            // dropped while the dialog was open.
                            if (Constants.isOffline) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunifyScanStuIdResultActivity.this);
                                builder.setMessage(R.string.network_error);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);
                                builder.create().show();
                                return;
                            }

                            // Without ChatActivity's handler the choice is dropped without any
                            // message.
                            if (ChatActivity.messageHandler == null) return;
                            // The choice is read from the static fields on MyMissTypeDialog. No
                            // selection, or empty text, sends an empty info string and clears both
                            // comments locally.
                            if (MyMissTypeDialog.selected && !MyMissTypeDialog.selectedText.equals("")) {
                                ReunificationOperateActivity.nameIndexMap.put("" + student.getStuId(), "" + student.getStuId());
                                Logger.log("devuser", "more");
                                Message message = new Message();
                                message.getData().putSerializable("node", student);
                                message.getData().putString("info", MyMissTypeDialog.selectedText.trim());
                                message.what = 57;
                                ChatActivity.messageHandler.sendMessage(message);

                                student.setMissingComment(MyMissTypeDialog.selectedText.trim());
                                student.setComment(MyMissTypeDialog.selectedText.trim());

                            } else {
                                ReunificationOperateActivity.nameIndexMap.put("" + student.getStuId(), "" + student.getStuId());
                                Logger.log("devuser", "more");
                                Message message = new Message();
                                message.getData().putSerializable("node", student);
                                message.getData().putString("info", "");
                                message.what = 57;
                                ChatActivity.messageHandler.sendMessage(message);

                                student.setMissingComment("");
                                student.setComment("");
                            }

                            // The binding is refreshed directly; studentLiveData is not updated,
                            // so the contact rows are not re-synced by this change.
                            binding.setVariable(42, student);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog only opens when missingComment is not null, and its current text
                    // is trimmed and passed in as the initial value.
                    if (student.getMissingComment() != null) {
                        builder.createDialog(student.getMissingComment().trim()).show();
                    }
                } else {
                    if (student != null && ReunificationOperateActivity.currentTab != 6) {
                        MyEditDialog.Builder builder = new MyEditDialog.Builder(ReunifyScanStuIdResultActivity.this);
                        builder.setTitle(student.getName());
                        builder.setText(student.getComment());
                        builder.setCancelable(true);
                        // The comment editor accepts at most 200 characters.
                        builder.setMaxLength(200);
                        builder.setHint(ReunifyScanStuIdResultActivity.this.getResources().getString(R.string.REUNIFY_Reunification_comment_hint_text));
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (Constants.isOffline) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunifyScanStuIdResultActivity.this);
                                    builder.setMessage(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                    return;
                                }

                                if (ChatActivity.messageHandler == null) return;
                                // The text is read from the static MyEditDialog.currentText and
                                // trimmed. It is set locally first, then sent with code 164
                                // together with the student.
                                String currentText = MyEditDialog.currentText.trim();
                                student.setComment(currentText);
                                Logger.log("cg", "Comment onChange setValue=" + currentText + " state=" + student.getState());
                                Message message = new Message();
                                message.getData().putString("info", currentText);
                                message.getData().putSerializable("node", student);
                                message.what = 164;
                                ChatActivity.messageHandler.sendMessage(message);

                                binding.setVariable(42, student);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                }
            }
        });

        // Clears messageHandler and hides the keyboard before closing, as the other exit paths do.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                messageHandler = null;
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                ReunifyScanStuIdResultActivity.this.finish();
            }
        });

        moveToNextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The forward action depends on state and tab. State "1" on its tab set calls
                // onKidholdClick. State "2" calls onTransferClick. State "3" opens
                // ReunificationReleaseActivity with request code 1, whose result is handled in
                // onActivityResult.
                if (student.getState().equals("1") && (ReunificationOperateActivity.currentTab == 2 || ReunificationOperateActivity.currentTab == 7 || ReunificationOperateActivity.currentTab == 8 || ReunificationOperateActivity.currentTab == 31 || (ReunificationOperateActivity.currentTab >= 12 && ReunificationOperateActivity.currentTab <= 14)
                        || (ReunificationOperateActivity.currentTab >= 18 && ReunificationOperateActivity.currentTab <= 20) || (ReunificationOperateActivity.currentTab >= 24 && ReunificationOperateActivity.currentTab <= 25) || (ReunificationOperateActivity.currentTab >= 27 && ReunificationOperateActivity.currentTab <= 29))) {

                    if (transferListener != null) {
                        transferListener.onKidholdClick(view);
                    }

                } else if (student.getState().equals("2") && (ReunificationOperateActivity.currentTab == 3 || ReunificationOperateActivity.currentTab == 4 || ReunificationOperateActivity.currentTab == 7
                        || (ReunificationOperateActivity.currentTab >= 9 && ReunificationOperateActivity.currentTab <= 10) || (ReunificationOperateActivity.currentTab >= 12 && ReunificationOperateActivity.currentTab <= 13) || (ReunificationOperateActivity.currentTab >= 15 && ReunificationOperateActivity.currentTab <= 19)
                        || (ReunificationOperateActivity.currentTab >= 21 && ReunificationOperateActivity.currentTab <= 31))) {

                    if (transferListener != null) {
                        transferListener.onTransferClick(view);
                    }
                } else if (student.getState().equals("3") && (ReunificationOperateActivity.currentTab == 5 || ReunificationOperateActivity.currentTab == 7 || ReunificationOperateActivity.currentTab == 11 || ReunificationOperateActivity.currentTab == 14
                        || ReunificationOperateActivity.currentTab == 16 || ReunificationOperateActivity.currentTab == 17 || ReunificationOperateActivity.currentTab == 20 || ReunificationOperateActivity.currentTab == 22
                        || ReunificationOperateActivity.currentTab == 23 || ReunificationOperateActivity.currentTab == 25 || ReunificationOperateActivity.currentTab == 26 || (ReunificationOperateActivity.currentTab >= 28 && ReunificationOperateActivity.currentTab <= 31))) {

                    Intent intent = new Intent(ReunifyScanStuIdResultActivity.this, ReunificationReleaseActivity.class);
                    intent.putExtra("student", student);
                    startActivityForResult(intent, 1);
                }

            }
        });

        moveBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The backward action mirrors the forward one: state "2" calls onMissingClick, "3"
                // calls onBackKidholdClick, and "4" calls onBackTransferClick, each only on its
                // tab set. Any other combination does nothing.
                if (student.getState().equals("2") && (ReunificationOperateActivity.currentTab == 2 || ReunificationOperateActivity.currentTab == 7 || ReunificationOperateActivity.currentTab == 8 || ReunificationOperateActivity.currentTab == 31 || (ReunificationOperateActivity.currentTab >= 12 && ReunificationOperateActivity.currentTab <= 14)
                        || (ReunificationOperateActivity.currentTab >= 18 && ReunificationOperateActivity.currentTab <= 20) || (ReunificationOperateActivity.currentTab >= 24 && ReunificationOperateActivity.currentTab <= 25) || (ReunificationOperateActivity.currentTab >= 27 && ReunificationOperateActivity.currentTab <= 29))) {

                    if (transferListener != null) {
                        transferListener.onMissingClick(view);
                    }

                } else if (student.getState().equals("3") && (ReunificationOperateActivity.currentTab == 3 || ReunificationOperateActivity.currentTab == 4 || ReunificationOperateActivity.currentTab == 7
                        || (ReunificationOperateActivity.currentTab >= 9 && ReunificationOperateActivity.currentTab <= 10) || (ReunificationOperateActivity.currentTab >= 12 && ReunificationOperateActivity.currentTab <= 13) || (ReunificationOperateActivity.currentTab >= 15 && ReunificationOperateActivity.currentTab <= 19)
                        || (ReunificationOperateActivity.currentTab >= 21 && ReunificationOperateActivity.currentTab <= 31))) {

                    if (transferListener != null) {
                        transferListener.onBackKidholdClick(view);
                    }
                } else if (student.getState().equals("4") && (ReunificationOperateActivity.currentTab == 5 || ReunificationOperateActivity.currentTab == 7 || ReunificationOperateActivity.currentTab == 11 || ReunificationOperateActivity.currentTab == 14
                        || ReunificationOperateActivity.currentTab == 16 || ReunificationOperateActivity.currentTab == 17 || ReunificationOperateActivity.currentTab == 20 || ReunificationOperateActivity.currentTab == 22
                        || ReunificationOperateActivity.currentTab == 23 || ReunificationOperateActivity.currentTab == 25 || ReunificationOperateActivity.currentTab == 26 || (ReunificationOperateActivity.currentTab >= 28 && ReunificationOperateActivity.currentTab <= 31))) {

                    if (transferListener != null) {
                        transferListener.onBackTransferClick(view);
                    }
                }
            }
        });
    }

    /**
     * Finds the views used by the rest of the class, and must run before loadStudentData and
     * initListener.
     */
    public void initView() {

        scrollView = findViewById(R.id.scroll_view);
        backButton = (ImageView) findViewById(R.id.back_btn);
        moveToNextView = findViewById(R.id.view_move_to_next);
        moveBackView = findViewById(R.id.view_move_back);
        parentsView = findViewById(R.id.parents_view);
        stuInfoLayout = findViewById(R.id.stu_info_lay);
        // Making the info block focusable and giving it focus means focus starts there rather than
        // in a contact row's text field.
        stuInfoLayout.setFocusable(true);
        stuInfoLayout.setFocusableInTouchMode(true);
        stuInfoLayout.requestFocus();

        commentView = findViewById(R.id.comment_view);

        loadingView = findViewById(R.id.loading_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles the result of the release screen (request 1) when it returns result 1 with
        // data. It copies releaseStaffId and state, then repeats the observer's placeholder, sort
        // and row-rewrite steps on the student field.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            Logger.log("cg", "onActivityResult");
            if (data.getSerializableExtra("student") != null) {

                AlertRecord stuData = (AlertRecord) data.getSerializableExtra("student");
                Logger.log("cg", "onActivityResult getRelease_staff_id=" + stuData.getReleaseStaffId() + " state=" + stuData.getState());
                student.setReleaseStaffId(stuData.getReleaseStaffId());
                Logger.log("cg", "setState5");
                student.setState(stuData.getState());
            }

            // The binding and a new listener are set directly here; studentLiveData is not given a
            // new value.
            binding.setVariable(42, student);
            transferListener = new ReunifyTransferEventHandlerListener(this, studentLiveData, loadingView);
            binding.setVariable(34, transferListener);
            if (student.getState().equals("2") && (ReunificationOperateActivity.currentTab == 3 || ReunificationOperateActivity.currentTab == 4 || ReunificationOperateActivity.currentTab == 7
                    || (ReunificationOperateActivity.currentTab >= 9 && ReunificationOperateActivity.currentTab <= 10) || (ReunificationOperateActivity.currentTab >= 12 && ReunificationOperateActivity.currentTab <= 13) || (ReunificationOperateActivity.currentTab >= 15 && ReunificationOperateActivity.currentTab <= 19)
                    || (ReunificationOperateActivity.currentTab >= 21 && ReunificationOperateActivity.currentTab <= 31))) {
                if (!contactList.contains(otherContact)) {
                    contactList.add(otherContact);
                    addContactView(otherContact);
                }
            } else if ((student.getState().equals("3") || student.getState().equals("4")) && student.getPickUpContactId().equals("-1")) {
                if (!contactList.contains(otherContact)) {
                    contactList.add(0, otherContact);
                    addContactView(otherContact);
                }
            } else if ((student.getState().equals("3") || student.getState().equals("4")) && student.getPickUpContactId().equals("0") && !student.getOtherContactInfo().equals("")) {
                if (!contactList.contains(otherContact)) {
                    contactList.add(0, otherContact);
                    addContactView(otherContact);
                }
            } else {
                try {
                    if (contactList.contains(otherContact)) {
                        contactList.remove(otherContact);
                        contactBindings.remove(contactBindings.size() - 1);

                        if (parentsView.getChildCount() > 0) {
                            parentsView.removeViewAt(parentsView.getChildCount() - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Every contact is pointed back at the updated student before sorting.
            for (int i = 0; i < contactList.size(); i++) {
                contactList.get(i).setStudent(student);
            }

            if (student.getState().equals("3") || student.getState().equals("4")) {
                Collections.sort(contactList, SortUtils.reunifyContactComparator);
            } else {
                Collections.sort(contactList, SortUtils.reunifyContactComparator);
            }

            if (student.getState().equals("3") || student.getState().equals("4")) {
                for (int i = 0; i < contactList.size(); i++) {
                    if (contactList.get(i).isPicker()) {
                        Contact c = contactList.get(i);
                        contactList.add(0, c);
                        contactList.remove(i + 1);
                        break;
                    }
                }
            }

            if (!contactList.isEmpty()) {
                Logger.log("cg", "firstContactName1=" + contactList.get(0).getName());
            }

            // Same index-based rewrite as in the observer: each row is rebound to the contact at
            // its index, and surplus rows and bindings are trimmed, with i-- so the shifted list
            // is checked again.
            for (int i = 0; i < contactBindings.size(); i++) {
                AdapterReunifyParentItemBinding ptem = contactBindings.get(i);
                if (i < contactList.size()) {
                    Contact movietoonl = contactList.get(i);
                    View view = ptem.getRoot();
                    view.setTag(ptem);
                    TextView tvInfo = view.findViewById(R.id.tv_other_contact_info);
                    tvInfo.setText(movietoonl.getOtherContactInfo());
                    TextView tvName = view.findViewById(R.id.tv_parent_name);
                    tvName.setText(movietoonl.getName());
                    View kidPickerView = view.findViewById(R.id.other_picker_view);
                    View picker_lay = view.findViewById(R.id.other_picker_view);
                    View parent_info_lay = view.findViewById(R.id.parent_info_lay);
                    View other_info_lay = view.findViewById(R.id.other_info_lay);

                    EditText etInfo = view.findViewById(R.id.et_other_contact_info);
                    EmojiFilter filter = new EmojiFilter();
                    filter.setMaxByteLength(64);
                    etInfo.setFilters(new InputFilter[]{filter});
                    View transfer_other_contact = view.findViewById(R.id.other_contact_transfer);
                    View transfer_btn = view.findViewById(R.id.transfer_btn);

                    Logger.log("cg", "transferid getGuardian_checker_id=" + student.getGuardianCheckerId() + "" +
                            " getGuardian_greeter_id=" + student.getGuardianGreeterId());

                    // Same visibility rules as addContactView: the editable placeholder in state
                    // "2", read-only other info in state "3" or "4", and parent details for
                    // everything else.
                    if (student.getState().equals("2")) {
                        if (movietoonl.getId() != -1) {
                            parent_info_lay.setVisibility(View.VISIBLE);
                            other_info_lay.setVisibility(View.GONE);
                        } else {
                            parent_info_lay.setVisibility(View.GONE);
                            other_info_lay.setVisibility(View.VISIBLE);

                            etInfo.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    if (s != null) {
                                        movietoonl.setOtherContactInfo(s.toString());
                                    } else {
                                        movietoonl.setOtherContactInfo("");
                                    }
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });

                            transfer_other_contact.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!etInfo.getText().toString().equals("")) {
                                        Logger.log("cg", "onTransferOtherClick=" + etInfo.getText().toString());
                                        movietoonl.setOtherContactInfo(etInfo.getText().toString());
                                        transferOtherContact(v, movietoonl);
                                    } else {
                                        Toast.makeText(ReunifyScanStuIdResultActivity.this, R.string.REUNIFY_notice_str272, Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                    } else {
                        if ((student.getState().equals("3") || student.getState().equals("4")) && movietoonl.getId() == -1) {
                            parent_info_lay.setVisibility(View.GONE);
                            other_info_lay.setVisibility(View.VISIBLE);
                        } else {
                            parent_info_lay.setVisibility(View.VISIBLE);
                            other_info_lay.setVisibility(View.GONE);
                        }
                    }

                    transfer_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            transferStudent(v, movietoonl);
                        }
                    });

                    contactList.get(i).setStudent(student);

                    ptem.setVariable(5, contactList.get(i));
                    ptem.setVariable(42, student);
                    MutableLiveData<AlertRecord> parentLiveData = new MutableLiveData<>();
                    parentLiveData.setValue(student);
                } else {
                    try {
                        // Removes every child from index i onward, so no view is left without a
                        // binding.
                        while (i < parentsView.getChildCount()) {
                            View checkEvent = parentsView.getChildAt(i);
                            parentsView.removeView(checkEvent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    contactBindings.remove(i);
                    i--;

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first back press while the loader is visible only hides it; the next one runs the normal
     * exit.
     */
    @Override
    public void onBackPressed() {

        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            return;
        }

        if (!keyboardHidden) {
            keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Cleared before leaving, as on the other exit paths, so no more messages reach this
        // screen.
        messageHandler = null;
        super.onBackPressed();
    }

    /**
     * Makes this screen current again, replaces the keyboard layout listener, and closes the
     * screen if another screen has set finishOnResume.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;

        final View decorView = getWindow().getDecorView();
        if (keyboardListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // The keyboard counts as hidden when the visible frame takes more than 80% of the
                // decor view's height. For example, with a decor height of 2000, a visible frame
                // of 1900 gives 0.95, hidden, and 1200 gives 0.6, shown.
                int heightDiff = r.bottom - r.top;
                int heightMax = decorView.getHeight();

                double scale = heightDiff / (double) heightMax;

                if (scale > 0.8) {
                    keyboardHidden = true;
                } else {
                    keyboardHidden = false;
                }
                Logger.log("devuser", "isHidden=" + keyboardHidden);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        // Honours a close request from another screen. The flag is static, so it is cleared after
        // use, or the next instance would close at once.
        if (finishOnResume) {
            if (!keyboardHidden) {
                keyboardHidden = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();
            messageHandler = null;
            finishOnResume = false;
        }

        super.onResume();
    }
}
