/*
 * Edits the tip type name shared through TipEditActivity.typeName. The field is prefilled with the
 * current value and capped by CustomLengthFilter at 64. The text is written back whenever the
 * screen is left by back or by the right action button, which populateFields hides, so back is the
 * usual way out. A spell checker session is opened on each resume and closed on each pause, and
 * its result callbacks do nothing.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.View;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;

@SuppressLint("NewApi")
public class TipTypeNameEditActivity extends BaseActivity implements View.OnClickListener,
        SpellCheckerSession.SpellCheckerSessionListener {
    private RelativeLayout actionBar;
    private LinearLayout rightContainer;
    private ImageView backButton;
    private TextView titleView;
    TextView saveButton;
    private SpellCheckerSession spellSession;
    private EditText nameEdit;

    /**
     * All four views are looked up inside common_actionbar, so that layout must contain them.
     */
    private void initActionBar() {
        actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
        backButton = (ImageView) actionBar.findViewById(R.id.img_back);
        rightContainer = (LinearLayout) actionBar.findViewById(R.id.lay_common_right);
        titleView = (TextView) actionBar.findViewById(R.id.tv_common_title);
        saveButton = (TextView) actionBar.findViewById(R.id.tv_common_right);
    }

    private void bindListeners() {
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Needs initNameEdit to have run first so nameEdit exists. The cursor goes to the end so
     * typing extends the loaded name.
     */
    private void populateFields() {
        titleView.setText(R.string.TipTypenameEditActivity_title);
        backButton.setVisibility(View.VISIBLE);
        rightContainer.setVisibility(View.VISIBLE);
        nameEdit.setText(TipEditActivity.typeName);
        Editable tmp = nameEdit.getText();
        if (tmp != null) {
            Selection.setSelection(tmp, tmp.length());
        }
        saveButton.setVisibility(View.GONE);
        saveButton.setText(R.string.Save);
    }

    private void initNameEdit() {
        initActionBar();
        nameEdit = (EditText) findViewById(R.id.et_tip_type_name);
        InputFilter[] filters = new InputFilter[]{new CustomLengthFilter(64)};
        nameEdit.setFilters(filters);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_type_name_edit);
        Constants.mContext = this;
        // initNameEdit runs before populateFields, which fills nameEdit, and listeners are bound
        // last.
        initNameEdit();
        populateFields();
        bindListeners();
    }

    @Override
    protected void onPause() {
        if (spellSession != null) {
            spellSession.close();
        }
        Constants.isStop = true;
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        // A new session is requested on each resume; if the request throws, spellSession keeps its
        // previous value.
        try {
            TextServicesManager tsm =
                    (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            spellSession = tsm.newSpellCheckerSession(null, null, this, true);
        } catch (Exception ex) {

        }
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();

        if (!Constants.isActive) {
            finish();
        }

        if (NoticeSender.handler != null) {
            Message msg_d = new Message();
            Constants.backgroundUnReadCount = 0;
            msg_d.what = 5;
            NoticeSender.handler.sendMessage(msg_d);
        }
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
    }

    @Override
    public void onClick(View v) {
        // img_back goes through onBackPressed, which also saves the text, so both buttons store
        // the edit in TipEditActivity.typeName.
        switch (v.getId()) {
        case R.id.img_back:
            onBackPressed();
            break;
        case R.id.tv_common_right:
            TipEditActivity.typeName = "" + nameEdit.getText().toString();
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Back skips super and always keeps the edit: there is no way to leave by back without
     * overwriting TipEditActivity.typeName.
     */
    @Override
    public void onBackPressed() {
        TipEditActivity.typeName = "" + nameEdit.getText().toString();
        finish();
    }
}
