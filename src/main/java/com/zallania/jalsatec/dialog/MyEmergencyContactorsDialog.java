/*
 * Builds a themed dialog that lists emergency contacts and, when one is tapped, dials that
 * contact's short number. Callers fill a Builder with the contact list, title, button texts,
 * listeners and hide flags, then call create. create inflates the layout into a MyMessageDialog,
 * binds the list to MyEmergencyContactAdapter and wires every click. A tap first asks
 * PermissionUtils for CALL_PHONE on the hosting Activity, then checks the permission itself. It
 * starts an ACTION_CALL intent only when the permission is granted, and otherwise shows a toast.
 */
package com.zallania.jalsatec.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.adapter.MyEmergencyContactAdapter;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * A Dialog subclass whose only members are two constructors. The contact dialog itself comes from
 * the nested Builder.
 */
public class MyEmergencyContactorsDialog extends Dialog {

    /**
     * Assigned only by the one-argument constructor; the themed constructor does not set it.
     */
    private Context mContext;

    public MyEmergencyContactorsDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public MyEmergencyContactorsDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter only stores a value. create reads all of them at once, so they must be called
     * before create.
     */
    public static class Builder {
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflates my_emergency_contactors_dialog into a new MyMessageDialog and applies the
         * Builder's current title, buttons and flags. It returns the dialog without showing it.
         * Unlike the views set here, the item click reads the contactors field again at tap time.
         */
        public MyMessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final MyMessageDialog dialog = new MyMessageDialog(context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_emergency_contactors_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contactorsList = (ListView) layout.findViewById(R.id.lv_contactors);
            // The adapter gets the same list object that the click handler indexes, so a list
            // position maps directly to the entry in contactors.
            MyEmergencyContactAdapter adapter = new MyEmergencyContactAdapter(context, contactors);
            contactorsList.setAdapter(adapter);

            contactorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                        long arg3) {
                    // Casting context to Activity requires the Builder to have been made with an
                    // Activity. Any exception here, including a failed cast, is only printed, and
                    // the tap goes on to the permission check below.
                    try {
                        String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
                        PermissionUtils.checkAndApplyfPermissionActivity((Activity) context, permissions, 33);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Starts true, so if reading the package info throws NameNotFoundException,
                    // the check is skipped and the call is still attempted.
                    boolean permissionFlag = true;
                    try {
                        // targetSdkVersion comes from this app's own PackageInfo, so the branch
                        // depends on how the app is built, not on the device's Android version.
                        if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion
                                >= Build.VERSION_CODES.M) {
                            // targetSdkVersion >= 23, 使用Context#checkCallingOrSelfPermission()判断权限
                            int permission1 = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
                            Logger.log("jdoe", "permission1=" + permission1 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
                            // Any result other than PERMISSION_GRANTED leaves permissionFlag false
                            // and blocks the call.
                            if (permission1 != PackageManager.PERMISSION_GRANTED) {
                                permissionFlag = false;
                            }
                        } else {
                            // targetSdkVersion < 23, 使用PermissionChecker#checkSelfPermission() 判断权限
                            int permission2 = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                            Logger.log("jdoe", "permission2=" + permission2 + "PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
                            if (permission2 != PackageManager.PERMISSION_GRANTED) {
                                permissionFlag = false;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (permissionFlag) {
                        try {
                            // position indexes the current contactors list. A null or empty short
                            // number places no call, and any failure while starting the call is
                            // logged and shown in a toast.
                            String callphone = contactors.get(position).getShortNumber();
                            if( callphone != null && !callphone.equals("")){
                                // The URI is "tel:" then "*67" then the short number, with no
                                // encoding. For example, short number 110 gives tel:*67110.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"*67"+callphone));
                                context.startActivity(intent);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Reached only when the check above found CALL_PHONE not granted. No call
                        // is attempted.
                        Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button btn_positive = (Button) layout.findViewById(R.id.positive_btn);
            Button btn_negitive = (Button) layout.findViewById(R.id.negitive_btn);

            TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);

            tv_title.setText(title);

            // Hidden buttons still get their text and listeners below. GONE only removes them from
            // view and layout.
            if (negativeHidden) {
                btn_negitive.setVisibility(View.GONE);
            }

            if (positiveHidden) {
                btn_positive.setVisibility(View.GONE);
            }

            btn_positive.setText(positiveText);

            btn_positive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Forwards the click to the listener from setPositiveButton. The dialog is not
                    // dismissed here, so the listener must dismiss it if that is wanted.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            btn_negitive.setText(negativeText);

            btn_negitive.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            // Sets the same layout view again as the content, replacing what addContentView added,
            // so it remains the dialog's single content view.
            dialog.setContentView(layout);
            return dialog;
        }

        //------------------------------------------------------------
        //       用于传入、传出数据的变量
        //------------------------------------------------------------

        private Context context;

        private String title;

        ListView contactorsList;

        /**
         * Starts empty, so create without setContactors shows an empty list with nothing to tap.
         */
        List<Contact> contactors = new ArrayList<>();


        private DialogInterface.OnClickListener positiveListener;

        private DialogInterface.OnClickListener negativeListener;

        private String positiveText;

        private String negativeText;

        /**
         * Both hide flags default to false, so both buttons are shown.
         */
        boolean negativeHidden = false;

        boolean positiveHidden = false;


        View customView;

        /**
         * Stores the caller's list object itself, not a copy. The adapter and the click handler
         * built in create both read it.
         */
        public void setContactors(List<Contact> contactors) {
            this.contactors = contactors;
        }

        //------------------------------------------------------------------
        //             set 方法
        //------------------------------------------------------------------

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            // getText returns a CharSequence, so this cast holds only for string resources without
            // styled markup. The same applies to the other int overloads.
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(int titleId) {

            this.title = (String) context.getText(titleId);
            return this;

        }

        public Builder setTitle(String title) {

            this.title = title;
            return this;

        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Unlike the other setters, this returns nothing, so it cannot be chained.
         */
        public void setNegativeHidden(boolean hidden) {
            this.negativeHidden = hidden;
        }

        public void setPositiveHidden(boolean hidden) {
            this.positiveHidden = hidden;
        }
    }

}
