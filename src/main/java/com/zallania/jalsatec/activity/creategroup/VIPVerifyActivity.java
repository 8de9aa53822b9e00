/*
 * Lets the user pick one entry from the shared VIP map in Constants and type a password, then
 * hands both back to the calling screen when it closes. initViews fills the screen and may prefill
 * a name from the "vip_name" extra with a masked placeholder, and bindListeners sends taps on the
 * list row and back button to onClick. Picking an entry in the dialog stores it in selectedVip and
 * clears the password. onBackPressed first hides the keyboard if the layout listener added in
 * onResume saw it open, then sets a result only when an entry was picked, and finishes.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.SoundTypeDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

public class VIPVerifyActivity extends BaseActivity implements View.OnClickListener {

    TextView titleText;
    ImageView backButton;
    LinearLayout vipListLayout;
    TextView vipNameText;
    MaxByteLengthEditText pwdEdit;
    final int defaultMode = 1;
    SoundTypeDialog vipDialog;
    /**
     * Stays null until the user picks from the dialog, so a name prefilled from the intent on its
     * own never produces a result in onBackPressed.
     */
    UserInfo selectedVip;
    /**
     * Starts true and is rewritten on every global layout pass; onBackPressed reads it and sets it
     * back to true after hiding the keyboard.
     */
    boolean keyboardHidden = true;
    /**
     * Keeps repeated onResume calls from stacking one more layout listener on the decor view each
     * time.
     */
    boolean layoutListenerAdded = false;
    String vipName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this activity as the shared current context in Constants, which other screens
        // read, for example with an instanceof check.
        Constants.mContext = this;
        setContentView(R.layout.activity_vipverify);

        // initViews must run first because bindListeners dereferences the views it looks up.
        initViews();

        bindListeners();
    }

    @Override
    protected void onResume() {
        // Tracks whether the soft keyboard is showing, so onBackPressed knows whether it has to
        // hide it. The listener is added on the first resume only.
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                //r will be populated with the coordinates of your view that area still visible.
                                decorView.getWindowVisibleDisplayFrame(r);

                                // Ratio of the visible frame height to the full decor height: 1900
                                // of 2000 pixels gives 0.95, above 0.8, so hidden; 1000 of 2000
                                // gives 0.5, so the keyboard counts as shown.
                                double heightDiff = ((double) (r.bottom - r.top) / (double) decorView
                                        .getHeight());
                                if (heightDiff > 0.8) {
                                    keyboardHidden = true;
                                } else {
                                    keyboardHidden = false;
                                }
                                Logger.log("appdebug", "isHidden="+ keyboardHidden);
                            }
                        });
        }

        super.onResume();
    }

    public void bindListeners() {
        vipListLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void initViews() {
        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.activity_vip_verify_str1);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        vipListLayout = (LinearLayout) findViewById(R.id.lay_show_vip_list);
        vipNameText = (TextView) findViewById(R.id.tv_vip_name);
        pwdEdit = (MaxByteLengthEditText) findViewById(R.id.et_pwd);
        pwdEdit.setTypeface(Typeface.DEFAULT);
        pwdEdit.setTransformationMethod(new PasswordTransformationMethod());
        // Input is capped at 32 through MaxByteLengthEditText's own limit.
        pwdEdit.setMaxByteLength(32);
        vipName = getIntent().getStringExtra("vip_name");
        // The name is prefilled only when the extra is present, non-empty and not equal to the
        // CreateGroupMainActivity_str79 string resource; any other case leaves the label empty.
        if (vipName != null && !vipName.equals("") && !vipName.equals(getString(R.string.CreateGroupMainActivity_str79))) {
            vipNameText.setText(vipName);
            // Eight masked characters are shown as a placeholder, and the cursor goes to their
            // end, position 8.
            pwdEdit.setText("********");
            pwdEdit.setSelection(pwdEdit.getText().toString().length());
            pwdEdit.clearFocus();
        } else {
            vipNameText.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // toggleSoftInput flips the keyboard's state, so it is called only when the listener last
        // saw the keyboard open; otherwise it could open it instead.
        if(keyboardHidden == false){
            keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Without a picked entry no result is set, so the caller gets whatever result code it
        // would see by default.
        if (selectedVip != null) {
            Intent intent = new Intent();
            intent.putExtra("pwd", pwdEdit.getText().toString());
            intent.putExtra("vipId", selectedVip.getVipId());
            intent.putExtra("vipCode", selectedVip.getVipCode());
            intent.putExtra("vipName", selectedVip.getVipName());
            // Result code 1 carries the typed password and the picked entry's id, code and name
            // under "pwd", "vipId", "vipCode" and "vipName".
            setResult(1, intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.lay_show_vip_list:
                SoundTypeDialog.Builder dialogBuilder = new SoundTypeDialog.Builder(
                        this);
                dialogBuilder.setTitle(R.string.select_vip_title);
                List<UserInfo> vipList = new ArrayList<>();
                // Copies each value of the shared VIP map into a list; any exception is swallowed,
                // so the list may come out partial or empty.
                try {
                    for (String code : Constants.avaliableVipList.keySet()) {
                        UserInfo userInfo = Constants.avaliableVipList.get(code);
                        vipList.add(userInfo);
                    }
                } catch (Exception e) {
                }
                // The dialog lists entries in the order given by SortUtils.vipListComparator.
                Collections.sort(vipList, SortUtils.vipListComparator);

                vipDialog = dialogBuilder.create(vipList, new SoundTypeDialog.SoundTypeListener() {
                    @Override
                    public void onSelect(UserInfo type) {
                        // Picking an entry clears the password so text typed for an earlier
                        // choice, or the placeholder, is not sent with the new one.
                        selectedVip = type;
                        // Appending "" shows the text "null" when the entry has no name.
                        vipNameText.setText(type.getVipName() + "");
                        pwdEdit.setText("");
                        vipDialog.dismiss();
                    }
                });
                vipDialog.show();
                break;
        }
    }
}
