/*
 * Lets the user replace a locally stored emergency password after confirming the current one.
 * Tapping the title-bar control reads the three fields and checks, in order, that the old entry
 * matches the stored value, the new entry is non-empty, the confirmation matches, and the new
 * password fits in eight bytes. The first check that fails shows its own toast and nothing is
 * saved. The password is kept in the default SharedPreferences under a key suffixed with
 * BusinessLoginActivity.lastTime. Lifecycle callbacks set the shared Constants.isStop flag, reset
 * the background unread count on resume, and close the screen when Constants.isActive is false.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

public class ChangeEmergencyPwdActivity extends BaseActivity {
    TextView titleView;
    TextView rightView;
    EditText oldPwdEdit;
    EditText newPwdEdit;
    EditText rePwdEdit;

    /**
     * Must run after initViews, because it dereferences rightView at once and the three edit
     * fields on each tap.
     */
    public void setupSaveListener() {
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPwdString = oldPwdEdit.getText().toString();
                String newPwdString = newPwdEdit.getText().toString();
                String rePwdString = rePwdEdit.getText().toString();
                SharedPreferences shareInfo = PreferenceManager.getDefaultSharedPreferences(ChangeEmergencyPwdActivity.this);
                // The key joins a fixed prefix with BusinessLoginActivity.lastTime, so each
                // lastTime value reads and writes its own password; when nothing is stored yet,
                // the old entry must match the literal fallback.
                String emergencyPwd = shareInfo.getString("emergencyPwd" + BusinessLoginActivity.lastTime, "123");

                if (emergencyPwd.equals(oldPwdString)) {
                    if (!newPwdString.equals("")) {
                        if (newPwdString.equals(rePwdString)) {
                            // Length is counted in bytes of the platform charset, which is UTF-8
                            // on Android, not in characters: nine ASCII characters fail, and so do
                            // three characters that each encode to three bytes.
                            if (newPwdString.getBytes().length > 8) {
                                Toast.makeText(ChangeEmergencyPwdActivity.this, R.string.emergency_str257, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            SharedPreferences.Editor editor = shareInfo.edit();
                            editor.putString("emergencyPwd" + BusinessLoginActivity.lastTime, newPwdString);
                            // commit writes synchronously and reports success; on failure the
                            // fields keep their text and no toast is shown.
                            if (editor.commit()) {
                                oldPwdEdit.setText("");
                                newPwdEdit.setText("");
                                rePwdEdit.setText("");
                                Toast.makeText(ChangeEmergencyPwdActivity.this, R.string.passwordActivity_str5, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ChangeEmergencyPwdActivity.this, R.string.old_and_new_pwd_nomatch, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChangeEmergencyPwdActivity.this, R.string.passwordActivity_str3, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(ChangeEmergencyPwdActivity.this, R.string.passwordActivity_str4, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * super.onBackPressed also finishes by default, so the screen closes either way; finish just
     * runs first.
     */
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        rightView = (TextView) findViewById(R.id.tv_title_right);
        rightView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.emergency_str173);

        oldPwdEdit = (EditText) findViewById(R.id.change_pwd_oldpwd);
        newPwdEdit = (EditText) findViewById(R.id.change_pwd_newpwd);
        rePwdEdit = (EditText) findViewById(R.id.change_pwd_repwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen clears the shared flag on create and restart and sets it in onStop.
        Constants.isStop = false;
        setContentView(R.layout.change_emergency_pwd_activity);
        initViews();
        setupSaveListener();
    }

    @Override
    protected void onRestart() {
        Constants.isStop = false;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The unread count is zeroed and message code 5 is sent only when a handler is registered;
        // otherwise the count is left as it is.
        if (NoticeSender.handler != null) {//Clear the number of notifications
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.handler.sendMessage(message);
        }
        super.onResume();
        // Checked after super.onResume, so a screen resumed while the shared flag is false closes
        // at once.
        if (!Constants.isActive) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        Constants.isStop = true;
        super.onStop();
    }
}
