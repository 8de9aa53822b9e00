/*
 * Previews a subtask report template, given as the "subtaskTplContent" string extra.
 * XMLReaderUtils parses that string into OrgNode tips and fills tplContentMap as it goes. Both are
 * then passed to SubTaskTemplateDetailsAdapter.setup, along with the scroll view, the tip layout,
 * the current group id and the screen width. A global layout listener added in onResume keeps
 * keyboardVisible up to date, and the back button reads that flag to decide whether to toggle the
 * soft keyboard before finishing. A permission result with request code 5 that includes a denial
 * offers to open this app's system settings page.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.adapter.SubTaskTemplateDetailsAdapter;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.XMLReaderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class PreviewSubTemplateActivity extends BaseFragmentActivity {
    TextView titleText;
    ImageView backButton;
    /**
     * Going by the code, this is true when the visible frame is more than 80% of the decor view's
     * height, which is the state commented as keyboard closed. It is false when the frame is
     * smaller. It starts as true.
     */
    boolean keyboardVisible = true;
    /**
     * This keeps onResume from adding another layout listener each time the activity resumes.
     */
    boolean layoutListenerAdded = false;
    LinearLayout tipLayout;
    ScrollView scrollView;
    /**
     * readDefaultTipXML fills this map as a side effect, and the same map is then passed to the
     * adapter.
     */
    Map<String, Map<String, List<OrgNode>>> tplContentMap = new HashMap<String, Map<String, List<OrgNode>>>();
    SubTaskTemplateDetailsAdapter tipAdapter;
    /**
     * This is the display width in pixels, read once in initView and passed to the adapter.
     */
    int screenWidth2 = 0;
    String tplContent = "";
    List<OrgNode> tips = new ArrayList<OrgNode>();

    /**
     * The empty ArrayList created first is replaced by whatever readDefaultTipXML returns for this
     * content, with its boolean argument false.
     */
    public List<OrgNode> loadTips(String s) {
        List<OrgNode> templateTips = new ArrayList<OrgNode>();
        templateTips = XMLReaderUtils.readDefaultTipXML(false, s, tplContentMap);
        return templateTips;
    }

    public void initView() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.SubTaskDetailsActivity_str22);
        scrollView = (ScrollView) findViewById(R.id.scroll_tip_report);
        tipLayout = (LinearLayout) findViewById(R.id.layout_tip_report);
        screenWidth2 = this.getWindowManager().getDefaultDisplay().getWidth();

        Intent intent = getIntent();
        this.tplContent = intent.getStringExtra("subtaskTplContent");
        // A missing or empty extra leaves tips empty and tipAdapter null, so nothing is added to
        // the tip layout.
        if (tplContent != null && !tplContent.equals("")) {
            tips = loadTips(tplContent);
            tipAdapter = new SubTaskTemplateDetailsAdapter();
            // The group id is turned into a String by appending "", so 42 becomes "42".
            // ChatActivity.currentGroup2 must already be set, or this call throws.
            tipAdapter.setup(scrollView, tipLayout, ChatActivity.currentGroup2.getGroupId() + "", this, tips, false, tplContentMap, screenWidth2, getSupportFragmentManager(), 0);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_sub_template);

        initView();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false flag means the last layout pass found the visible frame at 80% or less,
                // so the soft input is toggled before finishing and the flag is reset to true.
                if (keyboardVisible == false) {
                    keyboardVisible = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int allGranted = 0;
        // Only request code 5 is handled. An empty results array, which Android sends when the
        // request is interrupted, skips the dialog.
        if (grantResults.length > 0 && requestCode == 5) {
            allGranted = 1;
            // A single denied permission is enough to show the dialog. For example, results
            // {GRANTED, DENIED} leave allGranted at 0.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = 0;
                    break;
                }
            }
            if (allGranted == 0) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(PreviewSubTemplateActivity.this);
                builder.setMessageRes(R.string.permission_request_info3);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.open_gps_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If no activity can open the settings screen, the failure is only
                                // logged, and the dialog is still dismissed afterwards.
                                try {
                                    Logger.log("dev", "startActivity 1");
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // This action with a "package:" URI for this app opens the
                                    // system details page for this app, where the user can grant
                                    // the permission.
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    Logger.log("dev", "startActivity 2");
                                } catch (Exception e) {
                                    Logger.log("dev", "startActivity error=" + e.toString());
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButtonRes(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.buildAlertDialog().show();
            }
        }
        // The superclass is called for every result, whether or not the dialog was shown.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;

        // The decor view is declared final so the anonymous listener can capture it.
        final View decorView = getWindow().getDecorView();
        // The listener is added once and reclassifies the keyboard on every layout pass.
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect rect = new Rect();
                                decorView.getWindowVisibleDisplayFrame(rect);
                                int screenHeight = decorView.getHeight();
                                // The name aside, this is the fraction of the decor view's height
                                // that stays visible. For example, a 1900-pixel frame in a
                                // 2000-pixel view gives 0.95, so the flag becomes true. A
                                // 1000-pixel frame gives 0.5, so the flag becomes false.
                                double keyBoardHeight = (double) (rect.bottom - rect.top)
                                        / screenHeight;
                                if (keyBoardHeight > 0.8) {
                                    // 软键盘关闭
                                    if (keyboardVisible == false) {
                                        keyboardVisible = true;
                                    }
                                } else {
                                    // 软键盘打开
                                    if (keyboardVisible) {
                                        keyboardVisible = false;
                                    }
                                }
                            }
                        });
        }
        super.onResume();
        // As in the other activities, Constants.mContext is updated first, and the activity closes
        // at once when isActive is false.
        if (Constants.isActive == false) {
            finish();
        }
    }


}
