/*
 * Asks the user to pick a VIP entry and enter a password, then sends a verification request.
 * Builder.create inflates vip_verify_dialog into a themed MyMessageDialog. Its confirm button
 * stays disabled and gray until the chosen VIP has a non-empty real name and the password field is
 * non-empty, and this is rechecked on every selection and every keystroke. Tapping the VIP row
 * opens a SoundTypeDialog listing Constants.avaliableVipList, sorted by
 * SortUtils.vipListComparator. Confirm first calls the positive listener. It then shows a
 * network-error message if Constants.isOffline is set. Otherwise it opens a spinner in the static
 * progressDialog and stores the result of NoticeSender.verifyVip in the static verifyResult.
 */
package com.zallania.jalsatec.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VIPVerifyDialog extends Dialog {

    /**
     * Static, so code outside the dialog can reach the spinner opened on confirm; only the most
     * recent spinner is kept.
     */
    public static ProgressDialog progressDialog ;
    /**
     * Set on each online confirm to the trimmed province of the selected VIP. It is "" when
     * nothing is selected or the province is null.
     */
    public static String password = "";
    /**
     * Holds the int returned by NoticeSender.verifyVip on the latest online confirm; starts at 0.
     */
    public static int verifyResult;
    private Context context;

    public VIPVerifyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public VIPVerifyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        /**
         * The last entry picked in the selection list; null until the user picks one.
         */
        UserInfo selectedVip ;
        TextView nameView ;
        LinearLayout vipListLayout ;

        private String title;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private Context context;
        private View customView;
        private EditText editText;
        boolean hideNegative = false;
        /**
         * Kept as a field so the selection callback can dismiss the list that invoked it.
         */
        SoundTypeDialog  vipSelectDialog ;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns a MyMessageDialog built with MyDialogTheme, not a VIPVerifyDialog, and does not
         * show it.
         */
        @SuppressLint("ClickableViewAccessibility") public MyMessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog
            final MyMessageDialog dialog = new MyMessageDialog(context,
                    R.style.MyDialogTheme);
            // get the layout
            @SuppressLint("InflateParams") View layout = inflater
                    .inflate(R.layout.vip_verify_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // get the buttons
            final Button positiveButton = layout
                    .findViewById(R.id.positive_btn);
            final Button negativeButton = layout
                    .findViewById(R.id.negitive_btn);
            nameView = layout.findViewById(R.id.tv_vip_name);
            vipListLayout = layout.findViewById(R.id.lay_show_vip_list) ;
            final MaxByteLengthEditText pwdEdit = layout.findViewById(R.id.et_vip_pwd);
            // Caps the password input through MaxByteLengthEditText's byte limit of 32.
            pwdEdit.setMaxByteLength(32);
            // The default typeface plus a PasswordTransformationMethod mask the typed characters
            // while keeping the regular font.
            pwdEdit.setTypeface(Typeface.DEFAULT);
            pwdEdit.setTransformationMethod(new PasswordTransformationMethod());
            // set the dialog title
            ((TextView) layout.findViewById(R.id.tv_title))
                    .setText(title);

            // Starts disabled and gray; only the two checks below enable it and turn it blue.
            positiveButton.setEnabled(false);
            positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
            if (hideNegative) {
                negativeButton.setVisibility(View.GONE);
            }

            // Builds a new selection dialog on each tap, so the list reflects
            // Constants.avaliableVipList at that moment.
            vipListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundTypeDialog.Builder builder = new SoundTypeDialog.Builder(context) ;
                    builder.setTitle(R.string.select_vip_title) ;
                    List<UserInfo> infoList = new ArrayList<>() ;
                    // Any exception while copying, such as a null map, is swallowed. The list
                    // keeps whatever was copied before the exception, possibly nothing.
                    try{
                        for (String key: Constants.avaliableVipList.keySet()){
                            infoList.add(Constants.avaliableVipList.get(key)) ;
                        }
                    }catch (Exception e){
                    }
                    // Sorts in place with the shared comparator, so the rows appear in that
                    // comparator's order rather than the map's key order.
                    Collections.sort(infoList, SortUtils.vipListComparator);
                    vipSelectDialog = builder.create(infoList, new SoundTypeDialog.SoundTypeListener() {
                        @Override
                        public void onSelect(UserInfo info) {
                            // selectedVip is assigned even when info is null. In that case
                            // nameView keeps its previous text and name stays "", so the button is
                            // disabled.
                            selectedVip = info ;
                            String name = "" ;
                            if (info!= null){
                                nameView.setText(info.getRealName());
                                name = selectedVip.getRealName()  ;
                            }
                            String pwd = pwdEdit.getText().toString() ;

                            // Example: picking a VIP with a non-empty real name while the password
                            // is empty leaves the button gray. Typing one character then enables
                            // it through the text watcher.
                            if (name!= null && !name.equals("") && pwd!= null && !pwd.equals("")){
                                positiveButton.setEnabled(true);
                                positiveButton.setTextColor(context.getResources().getColor(R.color.blue));
                            }else {
                                positiveButton.setEnabled(false);
                                positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
                            }
                            // vipSelectDialog is the field set by builder.create just above, so
                            // this closes the list that was tapped.
                            vipSelectDialog.dismiss();
                        }
                    }) ;
                    vipSelectDialog.show();

                }
            });

            // onTextChanged fires after the edit is applied, so getText already holds the new
            // value.
            pwdEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String name = "" ;
                    // Same rule as the selection callback: both the real name and the password
                    // must be non-empty.
                    if (selectedVip!= null){
                        name = selectedVip.getRealName() ;
                    }
                    String pwd = pwdEdit.getText().toString() ;

                    if (name!= null && !name.equals("") && pwd!= null && !pwd.equals("")){
                        positiveButton.setEnabled(true);
                        positiveButton.setTextColor(context.getResources().getColor(R.color.blue));
                    }else {
                        positiveButton.setEnabled(false);
                        positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // set the confirm button
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The positive listener runs before the offline check, so it is called even
                    // when no request is sent. It must be set, or this throws
                    // NullPointerException.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

                    // When offline, a separate message dialog with an OK button reports the
                    // network error. The method then returns with no spinner and no request, and
                    // verifyResult is left unchanged.
                    if (Constants.isOffline) {

                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                context);
                        builder.setMessageRes(R.string.network_error);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);

                        // create the dialog and show it
                        MyMessageDialog dialog = builder.create();
                        dialog.show();
                        return;
                    }
                    String name = "" ;
                    if (selectedVip!= null){
                        // The value passed as the first argument is the selected entry's province,
                        // not its real name.
                        name = selectedVip.getProvince() ;
                    }
                    String pwd = pwdEdit.getText().toString() ;
                    // Example: a province of " 12 " is stored as "12", and no selection stores "".
                    VIPVerifyDialog.password = name == null ? "" : name.trim() ;
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    // Cancelable, so the back key can dismiss the spinner.
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage(context.getString(R.string.GroupAddPersionActivity_str1));
                    progressDialog.show();

                    // The spinner is already showing when this runs. The returned int is stored in
                    // the static field whatever its value, and the spinner is not dismissed here.
                    verifyResult =  NoticeSender.verifyVip(VIPVerifyDialog.password, pwd) ;

                }
            });

            // set the no button
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // negativeListener must be set through setNegativeButton before the button is
                    // tapped, or this throws NullPointerException.
                    negativeListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });

            // Installs the same view again as the window content after addContentView.
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Void rather than chainable. It must be called before create, because create reads the
         * flag only once.
         */
        public void setHideNegative(boolean hideNegative) {
            this.hideNegative = hideNegative;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * The resource text is cast to String, so the resource must be unstyled text. It must be
         * set before create, which copies it into tv_title.
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
