/*
 * Lists grades and, on a tap, loads that grade's students on a background AsyncTask while a
 * cancelable loading dialog is up. When the load finishes, it opens StudentsActivity and hands the
 * students over through static fields on PeriodActivity. The static loadingKeys map, shared by
 * every instance, holds an entry for each school and grade whose load is running, so repeated taps
 * do not start a second task. loadingDialog and loadingDialogKey describe the dialog from the
 * latest tap. A finished task navigates only if that dialog is still showing and belongs to its
 * grade.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterByGradeAdapter extends BaseAdapter {
    Context context;
    List<SchoolContact> grades;
    /**
     * Both fields are overwritten on every tap, so they always refer to the newest dialog and the
     * grade it was opened for.
     */
    ContentDialog loadingDialog;
    String loadingDialogKey;
    public RosterByGradeAdapter(Context context,List<SchoolContact> gradeList){
        this.context = context;
        this.grades = gradeList;
    }
    @Override
    public int getCount() {
        return grades.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are read from grades inside getView. This method returns null, and getItemId
        // returns 0, for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        if(view == null)
            view = LayoutInflater.from(context).inflate(R.layout.by_grade_adapter_item,null);
        TextView gradeText = (TextView) ViewCacheUtils.findViewCached(view,R.id.tv_grade);
        final SchoolContact grade = grades.get(i);
        gradeText.setText(grade.getGradeName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown on every tap, even while a load for this grade is already
                // running. In that case no new task starts, the field points at the newest dialog,
                // and the running task dismisses that one if it was shown for the same grade.
                loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
                // The key is the school id and grade id concatenated; onPostExecute compares it
                // against its own grade before acting.
                loadingDialogKey = grade.getSchoolId()+grade.getGradeId();
                // Back or an outside tap closes the dialog, and a closed dialog makes the finished
                // task skip navigation.
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.show();

                // only one load per school/grade at a time
                if(loadingKeys.get(grade.getSchoolId()+grade.getGradeId()) == null) {
                    loadingKeys.put(grade.getSchoolId()+grade.getGradeId(), "");
                    // The grade passed to execute arrives as grades[0]. The database read and the
                    // key removal both run on the worker thread, before onPostExecute runs on the
                    // main thread.
                    new AsyncTask<SchoolContact, Void, List<ContactInfo>>() {
                        @Override
                        protected List<ContactInfo> doInBackground(SchoolContact... grades) {
                            SchoolContact grade = grades[0];
                            List<ContactInfo> students = new RosterDatabase().getGradeStudents(grade.getSchoolId(), grade.getGradeId(), Constants.account);
                            loadingKeys.remove(grade.getSchoolId()+grade.getGradeId());
                            return students;
                        }

                        @Override
                        protected void onPostExecute(List<ContactInfo> contactInfos) {
                            // Example: tap grade A and then grade B before A finishes.
                            // loadingDialogKey now holds B's key, so A's task does nothing and B's
                            // task dismisses the dialog and opens B.
                            if (loadingDialog != null && loadingDialog.isShowing()
                                    && (grade.getSchoolId()+grade.getGradeId()).equals(loadingDialogKey)) {
                                loadingDialog.dismiss();
                                // The student list and the sort mode travel through
                                // PeriodActivity's static fields; only gradeId is put in the
                                // Intent.
                                PeriodActivity.students = contactInfos;
                                String gradeId = grade.getGradeId();
                                Intent intent = new Intent();
                                intent.putExtra("gradeId",gradeId);
                                PeriodActivity.sortMode = 1;
                                intent.setClass(context, StudentsActivity.class);
                                context.startActivity(intent);
                            }
                            super.onPostExecute(contactInfos);
                        }
                    }.execute(grade);
                }
            }
        });
        return view;
    }
    /**
     * Wrapped in synchronizedMap because it is written on the main thread when a row is tapped and
     * on the worker thread in doInBackground. Only the presence of a key matters; every stored
     * value is an empty string.
     */
    public static Map<String,String> loadingKeys = Collections.synchronizedMap(new HashMap<String,String>());
}
