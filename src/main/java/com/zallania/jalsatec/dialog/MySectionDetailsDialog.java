/*
 * Shows the details of one SchoolContact section in a dialog whose ten text views receive the
 * section, course, start and end dates, term, classroom, period, teacher, roles and note. Both
 * dates are parsed as yyyy-MM-dd and reformatted with the date_format1 pattern in the app's chosen
 * locale. Space-separated role names are joined with commas. Title, button texts and listeners
 * come from the builder setters and are read once when create runs. The positive button copies the
 * static selectedIndex into MyItemDialog.Builder.selectedPosition before calling its listener, so
 * the two builders share selection state through static fields.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.utils.AppLanguageUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MySectionDetailsDialog extends Dialog {

    /**
     * Set only by the one-argument constructor; create uses the themed constructor, so it stays
     * null in dialogs built there.
     */
    private Context context;

    public MySectionDetailsDialog(Context context){
        super(context);
        this.context = context;
    }

    public MySectionDetailsDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private View customView;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener,negativeListener;
        TextView titleView;
        /**
         * Static, so every Builder of this class shares it.
         */
        public static int sectionType=0;
        /**
         * Static and shared; the value it holds when the positive button is clicked, not when
         * create ran, is what gets copied into MyItemDialog.Builder.selectedPosition.
         */
        public static int selectedIndex=0;

        public Builder(Context context){
            this.context =  context;
        }

        /**
         * Read once in create, where true hides the negative button and its split line, so it must
         * be set before create is called.
         */
        boolean hideNegativeButton=false;
        public void setHideNegativeButton(boolean visible){
            hideNegativeButton = visible;
        }

        static OnClickListener getNegativeListener(Builder builder){
            return builder.negativeListener;
        }

        static OnClickListener getPositiveListener(Builder builder){
            return builder.positiveListener;
        }


        /**
         * Builds a new dialog on each call; every text comes from schoolContact, which therefore
         * must not be null.
         */
        public MySectionDetailsDialog create(SchoolContact schoolContact){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final MySectionDetailsDialog dialog = new MySectionDetailsDialog(context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_section_details_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View splitLine = layout.findViewById(R.id.split_botton_line);

            TextView text1 = (TextView) layout.findViewById(R.id.text1);
            TextView text2 = (TextView) layout.findViewById(R.id.text2);
            TextView text3 = (TextView) layout.findViewById(R.id.text3);
            TextView text4 = (TextView) layout.findViewById(R.id.text4);
            TextView text5 = (TextView) layout.findViewById(R.id.text5);
            TextView text6 = (TextView) layout.findViewById(R.id.text6);
            TextView text7 = (TextView) layout.findViewById(R.id.text7);
            TextView text8 = (TextView) layout.findViewById(R.id.text8);
            TextView text9 = (TextView) layout.findViewById(R.id.text9);
            TextView text10 = (TextView) layout.findViewById(R.id.text10);

            text1.setText(schoolContact.getSectionName());
            text2.setText(schoolContact.getCourseName());
            String myEffectiveTime = schoolContact.getEffectiveTime();
            String myInvalidTime = schoolContact.getInvalidTime();
            // One parser per date, both in the default locale; the output format uses the
            // AppLanguageUtils locale instead.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // If a date does not parse as yyyy-MM-dd, such as a value with slashes, the exception
            // is ignored and the raw string is shown. parse reads only a leading match, so a date
            // followed by a time still parses and the time is dropped.
            try {
                Date d = sdf.parse(myEffectiveTime);
                String dtFormat = context.getString(R.string.date_format1);
                SimpleDateFormat sDate = new SimpleDateFormat(dtFormat, AppLanguageUtils.getMyLocal());
                myEffectiveTime = sDate.format(d);
            }catch (Exception ex){

            }
            try {
                Date d2 = sdf1.parse(myInvalidTime);
                String dtFormat = context.getString(R.string.date_format1);
                SimpleDateFormat sDate = new SimpleDateFormat(dtFormat, AppLanguageUtils.getMyLocal());
                myInvalidTime = sDate.format(d2);
            }catch (Exception ex){

            }
            text3.setText(myEffectiveTime);
            text4.setText(myInvalidTime);
            text5.setText(schoolContact.getTermName());
            text6.setText(schoolContact.getClassroom());
            text7.setText(schoolContact.getClassPeriod());
            text8.setText(schoolContact.getTeacherName());
            // The raw role text is set first and stays if the joined form below comes out empty.
            text9.setText(schoolContact.getUserRoleName());

            // Role names come space-separated; show them comma-separated
            String tempUserRoleName = schoolContact.getUserRoleName();
            // For example, "Teacher Admin" splits into two names and becomes "Teacher, Admin"; a
            // single name gives one entry and is kept as it is.
            String[] name = tempUserRoleName.split(" ");
            if(name != null && name.length >1){
                tempUserRoleName = "";
                for(int i=0; i< name.length; i++){
                    if(i==0){
                        tempUserRoleName = name[0];
                    }else{
                        tempUserRoleName = tempUserRoleName + ", " + name[i];
                    }
                }
            }
            if(tempUserRoleName!=null&&!tempUserRoleName.equals("")){
                text9.setText(tempUserRoleName);
            }
            text10.setText(schoolContact.getNote());

            Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            Button negativeButton = (Button) layout.findViewById(R.id.negitive_btn);

            titleView = (TextView)layout.findViewById(R.id.tv_title);

            titleView.setText(title);

            // The split line is hidden together with the negative button; the positive button
            // stays visible in both cases.
            if(hideNegativeButton){
                negativeButton.setVisibility(View.GONE);
                splitLine.setVisibility(View.GONE);
            }

            // Null when no positive text was set, which the button shows as empty.
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // selectedIndex is copied before the listener runs, so the listener can
                    // already read the updated selectedPosition.
                    MyItemDialog.Builder.selectedPosition = selectedIndex;
                    getPositiveListener(Builder.this).onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                }
            });

            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getNegativeListener(Builder.this).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            dialog.setContentView(layout);

            return dialog;
        }






        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            // The resource must be plain text, because the CharSequence from getText is cast to
            // String.
            this.negativeText = (String)context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveText = (String)context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * create reads the title once into the title view, so setting it afterwards does not
         * change a dialog that is already built.
         */
        public Builder setTitle(int title) {
            this.title = (String)context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
