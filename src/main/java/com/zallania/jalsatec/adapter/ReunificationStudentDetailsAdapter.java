/*
 * Shows a list of StudentInfo rows (name, id and grade, each after a bold label from string
 * resources) and, when more than one student is listed, a checkbox per row that works as a single
 * choice. The choice is not kept in the adapter but in the static
 * ReunificationStudentDetailsActivity.selectedStudent. A checkbox click sets or clears that field
 * and calls notifyDataSetChanged, so every row is rebound from it. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ReunificationStudentDetailsActivity;
import com.zallania.jalsatec.entity.StudentInfo;

import java.util.List;

public class ReunificationStudentDetailsAdapter extends BaseAdapter {

    List<StudentInfo> students;
    Context context;
    // 1 when the list has more than one student and a choice has to be made
    int checkVisible = 0;

    /**
     * checkVisible is fixed here from the list size, so adding or removing students later does not
     * show or hide the checkboxes. For example, 3 students give 1, while 1 student or an empty
     * list gives 0.
     */
    public ReunificationStudentDetailsAdapter(List<StudentInfo> students, Context context) {
        this.students = students;
        this.context = context;
        if (students.size() > 1) {
            checkVisible = 1;
        } else {
            checkVisible = 0;
        }
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder finalHolder;
        View view = convertView;
        // A row is inflated and its child views are looked up only when there is no recycled view.
        // A recycled view brings back its holder from the tag.
        if (view == null) {
            finalHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.reunification_student_details_adapter_item, null);

            finalHolder.checkBox = (CheckBox) view.findViewById(R.id.student_check);
            finalHolder.gradeView = (TextView) view.findViewById(R.id.tv_student_garde);
            finalHolder.nameView = (TextView) view.findViewById(R.id.tv_student_name);
            finalHolder.idView = (TextView) view.findViewById(R.id.tv_student_id);

            view.setTag(finalHolder);

        } else {
            finalHolder = (ViewHolder) view.getTag();
        }

        final StudentInfo student = students.get(position);

        // Both checked branches are set on every bind, because a recycled checkbox would otherwise
        // keep the state of the row it last showed.
        if (checkVisible == 0) {
            finalHolder.checkBox.setVisibility(View.GONE);
        } else {
            finalHolder.checkBox.setVisibility(View.VISIBLE);
            // A row counts as selected when its student id equals the selected student's id, so a
            // different StudentInfo object with the same id is also checked.
            if (ReunificationStudentDetailsActivity.selectedStudent != null
                    && ReunificationStudentDetailsActivity.selectedStudent.getStudentId().equals(student.getStudentId())) {
                finalHolder.checkBox.setChecked(true);
            } else {
                finalHolder.checkBox.setChecked(false);
            }
        }

        String str = context.getString(R.string.REUNIFY_ReunificationStudentDetailsActivity_str3);
        String studentName = str + " " + student.getStudentName();
        SpannableStringBuilder style = new SpannableStringBuilder(studentName);
        // The bold span covers only the label. For a 5-character label, characters 0 to 4 are
        // bold, and the space and the value after them stay normal.
        style.setSpan(new MyStyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalHolder.nameView.setText(style);

        str = context.getString(R.string.REUNIFY_ReunificationStudentDetailsActivity_str4);
        String studentID = str + " " + student.getStudentId();
        style = new SpannableStringBuilder(studentID);
        style.setSpan(new MyStyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalHolder.idView.setText(style);

        str = context.getString(R.string.REUNIFY_ReunificationStudentDetailsActivity_str5);
        String studentGrade = str + " " + student.getGrade();
        style = new SpannableStringBuilder(studentGrade);
        style.setSpan(new MyStyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalHolder.gradeView.setText(style);

        // The listener is set again on every bind, so a recycled checkbox refers to this row's
        // student and holder, not to the ones it was first built for.
        finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already shows the state after the click. For example, with A selected,
                // clicking B's box sets selectedStudent to B, and the rebind unchecks A's row.
                if (finalHolder.checkBox.isChecked()) {
                    ReunificationStudentDetailsActivity.selectedStudent = student;
                } else {
                    ReunificationStudentDetailsActivity.selectedStudent = null;
                }
                notifyDataSetChanged();
            }
        });

        return view;
    }

    private class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView idView;
        TextView gradeView;
    }

    /**
     * A StyleSpan that also turns on fake bold on the paint, both when measuring and when drawing,
     * so text widths match what is drawn and the label looks bold even if the font has no bold
     * face. Its other overrides only call the superclass.
     */
    private class MyStyleSpan extends StyleSpan {

        public MyStyleSpan(int style) {
            super(style);
        }

        @Override
        public int describeContents() {
            return super.describeContents();
        }

        @Override
        public int getSpanTypeId() {
            return super.getSpanTypeId();
        }

        @Override
        public int getStyle() {
            return super.getStyle();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setFakeBoldText(true);
            super.updateDrawState(ds);
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setFakeBoldText(true);
            super.updateMeasureState(p);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }
    }
}
