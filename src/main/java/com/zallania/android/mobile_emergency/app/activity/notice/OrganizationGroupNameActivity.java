/*
 * initViews finds the action-bar views and attaches a length filter to the name field. initData
 * then loads the current name with the cursor at its end, or, when "isShowName" is set, shows the
 * "groupName" extra in a field that cannot take focus. The save view and the back button both
 * route to onBackPressed. As in the other notice screens, a global-layout listener tracks whether
 * the keyboard is shown, and onResume repeats the activity-state and unread-count checks.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import logging.Logger;

/**
 * Edits the group name kept in CreateNoticeGroupActivity.groupName; there is no separate save
 * step, leaving the screen stores the text.
 */
public class OrganizationGroupNameActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout actionBar;
    private LinearLayout rightLayout;
    private TextView titleView;
    private EditText nameEdit;
    private ImageView backButton;
    TextView saveView;
    LinearLayout otherLayout;
    /**
     * Kept current by the layout listener added in onResume, and read before the touch handler
     * toggles the keyboard.
     */
    boolean keyboardHidden = true;
    boolean layoutListenerAdded = false;

    /**
     * The "groupName" extra, used only in display mode; it may be null when the extra is absent.
     */
    String groupName = "";
    boolean showName = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on only when Constants.isChromeBook is set.
        if(Constants.isChromeBook)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_group_name);
        initViews();
        initData();
        bindListeners();
    }

    private void initActionBar() {
        actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
        backButton = (ImageView) actionBar.findViewById(R.id.img_back);
        rightLayout = (LinearLayout) actionBar.findViewById(R.id.lay_common_right);
        titleView = (TextView) actionBar.findViewById(R.id.tv_common_title);
        saveView = (TextView) actionBar.findViewById(R.id.tv_common_right);
    }

    private void bindListeners() {
        otherLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!keyboardHidden){
                    keyboardHidden = true;
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        saveView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        showName = getIntent().getBooleanExtra("isShowName",false);
        groupName = getIntent().getStringExtra("groupName");
        titleView.setText(R.string.notice_str60);
        backButton.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        nameEdit.setText(CreateNoticeGroupActivity.groupName);
        // Moves the cursor to the end of the loaded name; skipped when getText returns null.
        Editable etable = nameEdit.getText();
        if (etable != null)
            Selection.setSelection(etable, etable.length());

        saveView.setVisibility(View.GONE);
        saveView.setText(R.string.Save);

        // Display mode blocks focus on the field. A null or empty extra shows a single space
        // instead of the name.
        if (showName){
            saveView.setVisibility(View.GONE);
            nameEdit.setFocusable(false);

            if (groupName != null && !groupName.equals(""))
                nameEdit.setText(groupName);
            else
                nameEdit.setText(" ");
        }
    }

    private void initViews() {
        initActionBar();
        nameEdit = (EditText) findViewById(R.id.et_set_group_name);
        // Caps input at 30, as measured by CustomLengthFilter.
        nameEdit.setFilters(new InputFilter[]{new CustomLengthFilter(30)});
        otherLayout = (LinearLayout)this.findViewById(R.id.other_lay);
    }

    @Override
    public void onBackPressed(){
        // In display mode the shown name, or the single space, is also copied into groupName.
        CreateNoticeGroupActivity.groupName = "" + nameEdit.getText().toString();
        // Calls finish directly instead of super.onBackPressed, so the copy above always runs
        // before the screen closes.
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_right:
                onBackPressed();
                break;
            case R.id.img_back:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void onPause() {
        // Sets the shared stop flag while paused; onResume clears it again.
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        // A visible frame above 0.8 of the decor height counts as keyboard hidden;
                        // for example, 900 of 1600 pixels gives about 0.56, which marks the
                        // keyboard as shown.
                        double radio = (double) (rect.bottom - rect.top)
                                / (double) decorView.getHeight();
                        if (radio > 0.8) {
                            keyboardHidden = true;
                        } else {
                            keyboardHidden = false;
                        }
                        Logger.log("jsmith", "isHidden=" + keyboardHidden);
                    }
                });
        }
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        // The screen closes itself as soon as Constants.isActive is false.
        if(!Constants.isActive)
            this.finish();

        if(NoticeSender.sendHandler != null)
        {
            // Clears the background unread count and then posts what 5 to
            // NoticeSender.sendHandler, but only when that handler exists.
            Message look = new Message();
            Constants.backgroundUnReadCount = 0;
            look.what = 5;
            NoticeSender.sendHandler.sendMessage(look);
        }
    }
}
