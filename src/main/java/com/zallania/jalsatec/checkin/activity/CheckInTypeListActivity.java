/*
 * Shows a group's check-in templates on one or two pager pages: a normal list that is always
 * present, and a safety list that is added only when a list reply contains safety entries.
 * onCreate builds the views, sets up the tab bar, creates both adapters and the shared static
 * messageHandler, sends the template-list request, and only then attaches the listeners. Every row
 * click, whether from a list view or an adapter callback, is posted as a what-4 message, so one
 * switch in messageHandler sends the detail request, matches replies by sequence number and opens
 * the details or edit screen. Server replies and other commands go through the same switch, which
 * rebuilds the lists, re-applies any active search and adds or removes the safety page. Static
 * flags shared with ChatActivity and Constants decide when the screen closes.
 */
package com.zallania.jalsatec.checkin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.jalsatec.MyView.DisableLoadMoreSlideListView;
import com.zallania.jalsatec.MyView.MyViewPager;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.adapter.CheckInTypeListAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.CheckInTypeEntity;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two pairs of lists: typeList with filteredTypeList for the normal page, and safetyTypeList
 * with filteredSafetyTypeList for the safety page. In each pair, the filtered list is only what
 * the page shows while that page's adapter carries a non-empty filter. Every click index is
 * resolved against one list of a pair, so the choice of list must always match the adapter the
 * page is showing. All changes happen on the main thread, inside listeners or inside
 * messageHandler.
 */
public class CheckInTypeListActivity extends BaseActivity {
    // 标题
    TextView titleText;
    // 返回按钮
    ImageView backButton;
    // 改变按钮
    TextView sendButton;
    /**
     * Loading indicator for the initial template list. It is shown just before the list request
     * and dismissed by the next what-1 message, even when that reply is later rejected or fails to
     * parse.
     */
    ContentDialog loadDialog;
    /**
     * Static, so it can be reached without a reference to this activity. It is replaced each time
     * loadCheckInTypes runs. It is set to null by onBackPressed, case 8, onActivityResult with
     * result 1, and onResume under forceExit. Every post in this class checks it for null first,
     * so clearing it stops those posts.
     */
    public static Handler messageHandler;
    // 签到类型listview
    DisableLoadMoreSlideListView listView;
    /**
     * Hint shown above a non-empty normal list. Cases 1, 2 and 7 toggle it against createInfoText
     * according to whether typeList has any entries.
     */
    TextView descText;
    TextView createInfoText;
    // 安全签到listview
    ListView safetyListView;
    /**
     * Looked up in initViews, but only the search edit text inside it is wired to behaviour in
     * this class.
     */
    RelativeLayout searchLayout;
    EditText searchEdit;
    ImageView searchIcon;
    /**
     * Set by case 9 when a different activity was in front and has been finished. This activity
     * then finishes itself in its next onResume. Because the field is static, onCreate resets it
     * so a flag left by an earlier instance cannot close a new one.
     */
    public static boolean forceExit;

    // 签到类型列表适配器
    CheckInTypeListAdapter adapter;
    /**
     * Full, sorted list of normal templates. Case 1 rebuilds it, case 2 removes entries by id, and
     * case 7 renames or appends one entry.
     */
    private List<CheckInTypeEntity> typeList = new ArrayList<>();
    /**
     * Subset of typeList whose names contain the current search text. filterTypeList clears and
     * refills it in place, so this field always refers to the same list object that the filtered
     * adapter was built around.
     */
    private List<CheckInTypeEntity> filteredTypeList = new ArrayList<>();
    // 标签切换相关变量
    // 常规签到标签页
    View normalTabView;
    //安全签到
    View safetyTabView;

    //标签切换布局
    View switchListView;
    /**
     * Tab labels above the pager. onPageSelected recolours them, and bindListeners makes a tap
     * move the pager to page 0 or 1.
     */
    TextView tabNormal;
    TextView tabSafety;

    // viewpager
    MyViewPager viewPager;
    /**
     * Replaced by an identical anonymous adapter in case 1 whenever the page count changes. Both
     * versions read pageViews live through getCount.
     */
    PagerAdapter pagerAdapter;

    // 标签滚动条
    ImageView scrollbar;
    // 当前页
    int currentPage;
    // tab宽度
    int lineWidth;
    // 滚动条偏移量
    float indicatorOffset;
    // viewpager承载页面
    List<View> pageViews;

    //安全签到标签对应的搜索框、搜索icon、描述信息、搜索布局
    EditText safetySearchEdit;
    ImageView safetySearchIcon;
    TextView safetyDescText;
    RelativeLayout safetySearchLayout;

    /**
     * Shown when a delete is sent from case 6's confirmation. Case 2 dismisses it only when the
     * reply's msgSeq equals deleteRequestSeq.
     */
    ContentDialog deleteDialog;
    /**
     * Shown by case 4. Case 3 checks whether it is still showing to decide that a matching reply
     * should open the details screen; if the user cancelled it first, that reply opens nothing.
     */
    ContentDialog detailsDialog;

    // 安全签到标签对应的适配器
    CheckInTypeListAdapter safetyAdapter;
    //删除签到类型操作的序列号
    int deleteRequestSeq = 0;

    //根据选定条目获取详情操作的序列号
    int requestSeq = 0;
    /**
     * Shown by case 5. While it is still showing, a matching what-3 reply opens the edit screen
     * instead of the details screen.
     */
    ContentDialog startDialog;
    //选定的条目是否自己创建
    boolean createdBySelf = false;

    /**
     * Keys are request sequence numbers written as decimal strings, for example "17". Case 4 adds
     * an entry only for safety items. Case 3 adds isStartSafetyCheckIn to the details intent when
     * the current requestSeq is present as a key.
     */
    Map<String, Boolean> startedSafetyMap = new HashMap<String, Boolean>();
    /**
     * Set by case 4 from the clicked item's isSafety flag and passed unchanged to the details
     * screen by case 3, so it always describes the most recent what-4 request.
     */
    boolean showSafetyCheckIn = false;
    private List<CheckInTypeEntity> safetyTypeList = new ArrayList<>();
    private List<CheckInTypeEntity> filteredSafetyTypeList = new ArrayList<>();
    private final int defaultTabIndex = 1;
    /**
     * True while safetyTabView is in pageViews. Case 1 compares it with whether the new safety
     * list is empty to decide whether the pager must be rebuilt.
     */
    boolean safetyTabAdded = false;
    /**
     * Updated from the window's visible frame by the layout listener added in onResume. The list
     * touch listener and onBackPressed read it because toggleSoftInput flips the keyboard's state
     * and would open it if it were already closed.
     */
    boolean keyboardHidden=true;
    /**
     * Guards onResume so that only one global-layout listener is ever added per activity instance,
     * however often the screen resumes.
     */
    boolean layoutListenerAdded=false;

    /**
     * Converts density-independent pixels to screen pixels for this display, truncating the
     * result. For example, at a display density of 3.0, toPixels(90) returns 270.
     */
    private int toPixels(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    /**
     * 初始化标签和滚动条
     */
    private void initImageView(int numOfView) {
        Logger.log("jdoe","initImageView topTabCount="+numOfView);
        // Any count other than 0 or 1 is laid out as two tabs, with the indicator half the screen
        // wide; on a 1080-pixel-wide screen lineWidth is 540. params.width is set to lineWidth
        // just before the offset is computed, so indicatorOffset is (540 - 540) / 2 = 0 and the
        // matrix translation is zero.
        if(numOfView!=0&&numOfView!=1) {
            scrollbar.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenW = dm.widthPixels;
            lineWidth = screenW / 2;
            Logger.log("jdoe","initImageView lineWidth="+lineWidth+" screenW="+screenW);
            ViewGroup.LayoutParams params = scrollbar.getLayoutParams();
            params.width = lineWidth;
            indicatorOffset = (lineWidth - params.width) / 2;
            Matrix matrix = new Matrix();
            matrix.postTranslate(indicatorOffset, 0);
            scrollbar.setImageMatrix(matrix);
        }else {
            // 只有一个标签时隐藏标签栏和滚动条
            switchListView.setVisibility(View.GONE);
            scrollbar.setVisibility(View.GONE);
            // Clearing the animation drops any fill-after translation left by onPageSelected, so
            // the indicator starts again from its untranslated position when it is shown later.
            scrollbar.clearAnimation();
        }
    }

    /**
     * viewpager页面切换事件监听
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Moves the indicator from the old page's slot to the new one and stores pos in the outer
         * currentPage, which every listener instance shares. With lineWidth 540 and offset 0, one
         * slot is 540 pixels, so going from page 0 to page 1 animates x from 0 to 540 over 500 ms.
         */
        @Override
        public void onPageSelected(int pos) {
            // 每页对应的滚动距离
            float one = (float) lineWidth + (float) 1.0 * indicatorOffset;
            // 滚动条起止位置
            float fromX = one * currentPage;
            float toX = one * pos;
            Logger.log("jdoe","MyOnPageChangeListener currIndex="+currentPage+" position="+pos+" offset="+indicatorOffset+
                    "fromX="+fromX+" toX="+toX+" lineWidth="+lineWidth+" one="+one);
            Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
            // Fill-after keeps the indicator at toX once the animation ends. The next animation
            // starts from a fromX computed from currentPage, not from the view's drawn position,
            // so currentPage must stay in step with the pager.
            animation.setFillAfter(true);
            animation.setDuration(500);
            scrollbar.startAnimation(animation);

            // Updated only after fromX and toX are computed; doing it earlier would make both
            // positions equal and the indicator would not move.
            currentPage = pos;

            // 改变tab样式
            if (pos == 0) {
                // 显示发送按钮
                sendButton.setVisibility(View.VISIBLE);
                // Page 0 is the normal list, where the create button applies, and page 1 is the
                // safety list, which hides it. The selected tab takes the dark colour and the
                // other the description colour. Positions other than 0 and 1 change nothing.
                tabNormal.setTextColor(getResources().getColor(R.color.normal_black_color));
                tabSafety.setTextColor(getResources().getColor(R.color.describe_info_color));
            } else if (pos == 1) {
                // 隐藏发送按钮
                sendButton.setVisibility(View.GONE);
                tabNormal.setTextColor(getResources().getColor(R.color.describe_info_color));
                tabSafety.setTextColor(getResources().getColor(R.color.normal_black_color));
            }
        }

        public void reset() {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

    }

    /**
     * 绑定事件
     */
    public void bindListeners() {
        // viewpage切换事件
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Reads views that initViews creates, so it must run after initViews. The page-change
        // listener set just above is replaced by case 1 whenever the pager is rebuilt. Tapping a
        // tab only moves the pager; the indicator and the colours follow from onPageSelected.
        tabNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        tabSafety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch of the normal list when the flag says it is
                // open. The flag is set first so that a second touch before the next layout pass
                // does not toggle the keyboard back open. Returning false lets the list handle the
                // touch as usual.
                if(!keyboardHidden) {
                    keyboardHidden=true;
                    InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        // 列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Offline clicks show a network-error dialog and stop there; nothing is posted to
                // messageHandler.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            CheckInTypeListActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    return;
                                }
                            });

                    builder.setCancelable(true);
                    Dialog d = builder.create();
                    d.show();
                    return;
                }
                // position indexes whatever the adapter shows: filteredTypeList while it has a
                // filter, typeList otherwise. An index outside that list throws inside the try,
                // and the click is ignored without any message.
                boolean hasFilter = adapter.hasFilter();
                try {

                    if (hasFilter) {
                        CheckInTypeEntity entity = filteredTypeList.get(position);
                        if (null != messageHandler) {
                            // The click is not handled here but posted as what 4, so list-row
                            // clicks and adapter callbacks all reach the same detail-request code
                            // in messageHandler.
                            Message msg = new Message();
                            msg.what = 4;
                            msg.getData().putSerializable("checkInTypeEntity", entity);
                            messageHandler.sendMessage(msg);
                        }

                    } else {
                        CheckInTypeEntity entity = typeList.get(position);
                        if (null != messageHandler) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.getData().putSerializable("checkInTypeEntity", entity);
                            messageHandler.sendMessage(msg);
                        }
                    }

                } catch (Exception e) {
                }

            }

        });
        // 输入框文本改变监听
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

                // Each text change builds a new adapter. Blank or whitespace-only text shows the
                // full typeList with an empty filter. Any other text first rebuilds
                // filteredTypeList, then shows that list with the trimmed text as the filter. The
                // click handlers ask the installed adapter's hasFilter to choose between the two
                // lists.
                if (searchEdit.getText().toString().trim().equals("")) {
                    adapter = new CheckInTypeListAdapter(typeList, CheckInTypeListActivity.this,
                            new CheckInTypeListAdapter.TypeClickListener() {

                                @Override
                                public void onTypeClick(int position) {
                                    if (Constants.isOffline) {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                                CheckInTypeListActivity.this);
                                        builder.setMessage(R.string.network_error);
                                        builder.setTitle(R.string.dialog_title);
                                        builder.setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();

                                                        return;
                                                    }
                                                });
                                        builder.setCancelable(true);
                                        Dialog d = builder.create();
                                        d.show();
                                        return;
                                    }
                                    // adapter is read when the callback fires, not when it was
                                    // created, so it refers to whichever adapter the latest text
                                    // change installed.
                                    boolean hasFilter = adapter.hasFilter();
                                    try {

                                        if (hasFilter) {
                                            CheckInTypeEntity entity = filteredTypeList.get(position);
                                            if (null != messageHandler) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.getData().putSerializable("checkInTypeEntity", entity);
                                                messageHandler.sendMessage(msg);
                                            }

                                        } else {
                                            CheckInTypeEntity entity = typeList.get(position);
                                            if (null != messageHandler) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.getData().putSerializable("checkInTypeEntity", entity);
                                                messageHandler.sendMessage(msg);
                                            }
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            });
                    adapter.setFilter("");
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);

                } else {
                    // Runs before the adapter is built so the new adapter starts with only the
                    // matching rows. For example, typing "Fire" keeps "fire drill" and "Bonfire"
                    // but drops "Evacuation", because matching is a case-insensitive substring
                    // test.
                    filterTypeList(searchEdit.getText().toString().trim());
                    adapter = new CheckInTypeListAdapter(filteredTypeList,
                            CheckInTypeListActivity.this,
                            new CheckInTypeListAdapter.TypeClickListener() {

                                @Override
                                public void onTypeClick(int position) {
                                    if (Constants.isOffline) {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                                CheckInTypeListActivity.this);
                                        builder.setMessage(R.string.network_error);
                                        builder.setTitle(R.string.dialog_title);
                                        builder.setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();

                                                        return;
                                                    }
                                                });

                                        builder.setCancelable(true);
                                        Dialog d = builder.create();
                                        d.show();
                                        return;
                                    }
                                    boolean hasFilter = adapter.hasFilter();
                                    try {

                                        if (hasFilter) {
                                            CheckInTypeEntity entity = filteredTypeList
                                                    .get(position);
                                            if (null != messageHandler) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.getData().putSerializable("checkInTypeEntity", entity);
                                                messageHandler.sendMessage(msg);
                                            }

                                        } else {
                                            CheckInTypeEntity entity = typeList.get(position);
                                            if (null != messageHandler) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.getData().putSerializable("checkInTypeEntity", entity);
                                                messageHandler.sendMessage(msg);
                                            }
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            });
                    adapter.setFilter(searchEdit.getText().toString().trim());
                    listView.setAdapter(adapter);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }

        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On an Enter key-down, the keyboard is hidden through the window of whichever
                // view currently has focus. Returning false lets the edit text handle the key as
                // well.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return false;
            }
        });
        safetyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            CheckInTypeListActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    return;
                                }
                            });

                    builder.setCancelable(true);
                    Dialog d = builder.create();
                    d.show();
                    return;
                }
                // Same flow as the normal list, but position indexes filteredSafetyTypeList or
                // safetyTypeList according to safetyAdapter's filter. Entities in these lists are
                // created with setSafety(true) in case 1, so case 4 asks for them by
                // safety_check_in_id.
                boolean hasFilter = safetyAdapter.hasFilter();
                try {

                    if (hasFilter) {
                        CheckInTypeEntity entity = filteredSafetyTypeList.get(position);
                        if (null != messageHandler) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.getData().putSerializable("checkInTypeEntity", entity);
                            messageHandler.sendMessage(msg);
                        }

                    } else {
                        CheckInTypeEntity entity = safetyTypeList.get(position);
                        if (null != messageHandler) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.getData().putSerializable("checkInTypeEntity", entity);
                            messageHandler.sendMessage(msg);
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
        safetySearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

                // Mirrors the normal search watcher, using the safety lists and safetyAdapter, and
                // installs a new safety adapter on every text change.
                if (safetySearchEdit.getText().toString().trim().equals("")) {
                    safetyAdapter = new CheckInTypeListAdapter(safetyTypeList, CheckInTypeListActivity.this,
                            new CheckInTypeListAdapter.TypeClickListener() {

                                @Override
                                public void onTypeClick(int position) {
                                    if (Constants.isOffline) {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                                CheckInTypeListActivity.this);
                                        builder.setMessage(R.string.network_error);
                                        builder.setTitle(R.string.dialog_title);
                                        builder.setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();

                                                        return;
                                                    }
                                                });
                                        builder.setCancelable(true);
                                        Dialog d = builder.create();
                                        d.show();
                                        return;
                                    }
                                    boolean hasFilter = safetyAdapter.hasFilter();
                                    try {

                                        if (hasFilter) {
                                            CheckInTypeEntity entity = filteredSafetyTypeList.get(position);
                                            if (null != messageHandler) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.getData().putSerializable("checkInTypeEntity", entity);
                                                messageHandler.sendMessage(msg);
                                            }

                                        } else {
                                            CheckInTypeEntity entity = safetyTypeList.get(position);
                                            if (null != messageHandler) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.getData().putSerializable("checkInTypeEntity", entity);
                                                messageHandler.sendMessage(msg);
                                            }
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            });
                    safetyAdapter.setFilter("");
                    safetyAdapter.notifyDataSetChanged();
                    safetyListView.setAdapter(safetyAdapter);

                } else {
                    // Rebuilds filteredSafetyTypeList before the adapter is created around it, so
                    // the first draw shows only the matches.
                    filterSafetyTypeList(safetySearchEdit.getText().toString().trim());
                    safetyAdapter = new CheckInTypeListAdapter(filteredSafetyTypeList,
                            CheckInTypeListActivity.this,
                            new CheckInTypeListAdapter.TypeClickListener() {

                                @Override
                                public void onTypeClick(int position) {
                                    if (Constants.isOffline) {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                                CheckInTypeListActivity.this);
                                        builder.setMessage(R.string.network_error);
                                        builder.setTitle(R.string.dialog_title);
                                        builder.setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();

                                                        return;
                                                    }
                                                });

                                        builder.setCancelable(true);
                                        Dialog d = builder.create();
                                        d.show();
                                        return;
                                    }
                                    boolean hasFilter = safetyAdapter.hasFilter();
                                    try {

                                        if (hasFilter) {
                                            CheckInTypeEntity entity = filteredSafetyTypeList
                                                    .get(position);
                                            if (null != messageHandler) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.getData().putSerializable("checkInTypeEntity", entity);
                                                messageHandler.sendMessage(msg);
                                            }

                                        } else {
                                            CheckInTypeEntity entity = safetyTypeList.get(position);
                                            if (null != messageHandler) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.getData().putSerializable("checkInTypeEntity", entity);
                                                messageHandler.sendMessage(msg);
                                            }
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            });
                    safetyAdapter.setFilter(safetySearchEdit.getText().toString().trim());
                    safetyListView.setAdapter(safetyAdapter);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }

        });

        safetySearchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return false;
            }
        });

        // 返回按钮事件
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Goes through onBackPressed so that the static state and the keyboard are cleared
                // exactly as with the system back key.
                onBackPressed();

            }
        });
        // 新建签到类型点击事件
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the edit screen without the modifyCheckInTypeJson extra that case 3 adds
                // when an existing template is edited.
                Intent intent = new Intent(CheckInTypeListActivity.this, CheckInTypeEditActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Case-insensitive substring match on trimmed names; matches keep typeList's sorted order. An
     * empty query matches every name, because indexOf("") is 0. If reading a name throws, for
     * example when the name is null, the loop stops and filteredTypeList keeps only the matches
     * found before it.
     */
    public void filterTypeList(String query) {
        try {
            filteredTypeList.clear();
            for (int i = 0; i < typeList.size(); i++) {
                String name = typeList.get(i).getName().toLowerCase().trim();
                int rs = name.indexOf(query.toLowerCase().trim());
                if (rs >= 0) {
                    filteredTypeList.add(typeList.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same matching as filterTypeList, applied to safetyTypeList and filling
     * filteredSafetyTypeList.
     */
    public void filterSafetyTypeList(String query) {
        try {
            filteredSafetyTypeList.clear();
            for (int i = 0; i < safetyTypeList.size(); i++) {
                String name = safetyTypeList.get(i).getName().toLowerCase().trim();
                int rs = name.indexOf(query.toLowerCase().trim());
                if (rs >= 0) {
                    filteredSafetyTypeList.add(safetyTypeList.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 加载签到模板列表
     */
    public void loadCheckInTypes()
    {
        // 初始化弹窗
        loadDialog = new ContentDialog(this,
                R.layout.view_tips_loading2);
        // All four loading dialogs use the same layout and can be dismissed with back or an
        // outside touch. Cases 1 and 2 still process a late reply after such a dismissal. Case 3
        // acts only while its dialog is showing, so cancelling the details or edit wait means a
        // later reply opens nothing.
        loadDialog.setCancelable(true);
        loadDialog.setCanceledOnTouchOutside(true);

        //删除签到类型加载框
        deleteDialog = new ContentDialog(this,
                R.layout.view_tips_loading2);
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);

        //获取详情加载框
        detailsDialog= new ContentDialog(this,
                R.layout.view_tips_loading2);
        detailsDialog.setCancelable(true);
        detailsDialog.setCanceledOnTouchOutside(true);

        //修改签到类型加载框
        startDialog = new ContentDialog(this,
                R.layout.view_tips_loading2);
        startDialog.setCancelable(true);
        startDialog.setCanceledOnTouchOutside(true);


        // Initial normal-page adapter over the full typeList. The search watcher replaces it on
        // every text change, which is why the callbacks read the adapter field rather than a
        // captured local.
        adapter = new CheckInTypeListAdapter(typeList, CheckInTypeListActivity.this,
                new CheckInTypeListAdapter.TypeClickListener() {

                    @Override
                    public void onTypeClick(int position) {
                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    CheckInTypeListActivity.this);
                            builder.setMessage(R.string.network_error);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                            return;
                                        }
                                    });
                            builder.setCancelable(true);
                            Dialog d = builder.create();
                            d.show();
                            return;
                        }
                        boolean hasFilter = adapter.hasFilter();
                        try {

                            if (hasFilter) {
                                CheckInTypeEntity entity = filteredTypeList.get(position);
                                if (null != messageHandler) {
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.getData().putSerializable("checkInTypeEntity", entity);
                                    messageHandler.sendMessage(msg);
                                }

                            } else {
                                CheckInTypeEntity entity = typeList.get(position);
                                if (null != messageHandler) {
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.getData().putSerializable("checkInTypeEntity", entity);
                                    messageHandler.sendMessage(msg);
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                });
        listView.setAdapter(adapter);

        // 设置侧滑菜单对象
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem chatItem = new SwipeMenuItem(getApplicationContext());
                // set item title
                chatItem.setTitle(R.string.CheckInTypeListActivity_str2);
                // set item background
                chatItem.setBackground(new ColorDrawable(Color.rgb(3, 155, 229)));
                // set item width
                chatItem.setWidth(toPixels(90));
                // set item title fontsize
                int textSize = 14;
                try
                {
                    textSize = (int) sendButton.getTextSize();
                    Logger.log("jdoe","textSize="+textSize);
                }
                catch(Exception e)
                {

                }
                chatItem.setTitleSize(textSize);
                // set item title font color
                chatItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(chatItem);
                //删除签到类型
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item title
                deleteItem.setTitle(R.string.CheckInTypeListActivity_str3);
                deleteItem.setBackground(new ColorDrawable(Color
                        .rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(toPixels(90));
                deleteItem.setTitleSize(textSize);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };

        //获取安全签到列表的适配器
        safetyAdapter = new CheckInTypeListAdapter(safetyTypeList, CheckInTypeListActivity.this,
                new CheckInTypeListAdapter.TypeClickListener() {

                    @Override
                    public void onTypeClick(int position) {
                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    CheckInTypeListActivity.this);
                            builder.setMessage(R.string.network_error);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                            return;
                                        }
                                    });
                            builder.setCancelable(true);
                            Dialog d = builder.create();
                            d.show();
                            return;
                        }
                        boolean hasFilter = safetyAdapter.hasFilter();
                        try {

                            if (hasFilter) {
                                CheckInTypeEntity entity = filteredSafetyTypeList.get(position);
                                if (null != messageHandler) {
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.getData().putSerializable("checkInTypeEntity", entity);
                                    messageHandler.sendMessage(msg);
                                }

                            } else {
                                CheckInTypeEntity entity = safetyTypeList.get(position);
                                if (null != messageHandler) {
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.getData().putSerializable("checkInTypeEntity", entity);
                                    messageHandler.sendMessage(msg);
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                });
        // Attached even while safetyTypeList is empty; the safety page itself only enters the
        // pager once case 1 finds safety entries.
        safetyListView.setAdapter(safetyAdapter);

        // Built with the no-argument Handler constructor, so it is bound to the looper of the
        // thread running onCreate, the main thread, and every case below runs there. Each new
        // instance of this activity overwrites the static field.
        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Codes 1 to 3 carry a JSON reply string under jsonData and a request sequence
                // under msgSeq. Codes 4 to 7 carry a CheckInTypeEntity under checkInTypeEntity.
                // Codes 8 and 9 need no data. Codes outside 1 to 9 fall through to
                // super.handleMessage.
                switch (msg.what) {
                    case 1:
                        // 隐藏加载中
                        if (loadDialog != null && loadDialog.isShowing()) {
                            // Dismissed before parsing, so the indicator goes away even when the
                            // reply is for another group, reports failure or is malformed.
                            loadDialog.dismiss();
                        }
                        try {
                            String jsonData = msg.getData().getString(
                                    "jsonData");
                            JSONObject mObject = new JSONObject(jsonData);
                            int msgSeq = msg.getData().getInt("msgSeq");
                            int result = mObject.getInt("result");
                            long groupId = mObject.getLong("group_id");
                            // The reply is applied only when a group is open, the reply's group_id
                            // is that group's id, and result is 1; otherwise both lists stay as
                            // they were. When it is applied, both lists are cleared first, so the
                            // reply fully replaces them.
                            if (Constants.isInGroup
                                    && ChatActivity.currentGroup2 != null
                                    && ChatActivity.currentGroup2.getGroupId() == groupId
                                    && result == 1) {
                                if (typeList != null) {
                                    typeList.clear();
                                }
                                if (safetyTypeList != null) safetyTypeList.clear();
                                JSONArray mArray = mObject
                                        .getJSONArray("check_in_tpl_list");
                                JSONObject jObject = null;
                                for (int i = 0; i < mArray.length(); i++) {

                                    jObject = mArray.getJSONObject(i);
                                    long tplId = jObject
                                            .getLong("check_in_tpl_id");
                                    String tplSubject = jObject
                                            .getString("check_in_tpl_subject");
                                    // check_in_creator_id is optional and defaults to 0. A missing
                                    // private_tpl_state only prints a stack trace, leaving the
                                    // entity's default private state in place; cases 5 and 6 later
                                    // read that state.
                                    long creatorId = 0;
                                    if (jObject
                                            .has("check_in_creator_id")) {
                                        creatorId = jObject
                                                .getLong("check_in_creator_id");
                                    }
                                    CheckInTypeEntity typeEntity = new CheckInTypeEntity();
                                    typeEntity.setName(tplSubject);
                                    typeEntity.setId(tplId);
                                    typeEntity.setCreatorId(creatorId);
                                    try {
                                        typeEntity.setPrivateState(jObject.getInt("private_tpl_state"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if(typeList != null) typeList.add(typeEntity);
                                }
                                //获取安全签到模板
                                if (mObject.has("safety_check_in_list")) {
                                    JSONArray safetyArray = mObject.getJSONArray("safety_check_in_list");
                                    for (int i = 0; i < safetyArray.length(); i++) {

                                        jObject = safetyArray.getJSONObject(i);
                                        long tplId = jObject.getLong("safety_check_in_id");
                                        String tplSubject = jObject
                                                .getString("safety_check_in_name");
                                        CheckInTypeEntity typeEntity = new CheckInTypeEntity();
                                        typeEntity.setName(tplSubject);
                                        typeEntity.setId(tplId);
                                        typeEntity.setSafety(true);
                                        if (safetyTypeList != null) safetyTypeList.add(typeEntity);
                                    }
                                }
                                // Both lists are sorted before the adapters are notified and
                                // before any re-filtering, so the filtered lists inherit the
                                // sorted order.
                                Collections.sort(safetyTypeList, nameComparator);
                                Collections.sort(typeList, nameComparator);


                                if (adapter != null) {
                                    // 判断是否是过滤状态
                                    if (adapter.hasFilter()) {
                                        filterTypeList(searchEdit.getText().toString().trim());
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                // 判断是否有签到类型
                                if (typeList.size() == 0) {
                                    createInfoText.setVisibility(View.VISIBLE);
                                    descText.setVisibility(View.GONE);
                                } else {
                                    createInfoText.setVisibility(View.GONE);
                                    descText.setVisibility(View.VISIBLE);
                                }

                                if (safetyAdapter != null) {
                                    if (safetyAdapter.hasFilter()) {
                                        filterSafetyTypeList(safetySearchEdit.getText().toString().trim());
                                    }
                                    safetyAdapter.notifyDataSetChanged();
                                }

                                // displayType records how the safety page changed. For example, a
                                // previous reply with safety entries followed by one with none
                                // gives 2; two replies that both contain safety entries give 0,
                                // and the pager is left alone.
                                int displayType = 0;//未改变，原由为之前有，现在没有则为2；之前没有，现在有则为1
                                if (safetyTypeList.size() > 0) {
                                    if (!safetyTabAdded) {
                                        // Appended after the normal page, so the safety page is
                                        // always index 1, which matches the fixed tab indexes used
                                        // by the tab clicks and onPageSelected.
                                        pageViews.add(safetyTabView);
                                        displayType = 1;
                                    }
                                    safetyTabAdded = true;
                                } else {
                                    if (safetyTabAdded) {
                                        pageViews.remove(safetyTabView);
                                        displayType = 2;
                                    }
                                    safetyTabAdded = false;
                                }
                                if (displayType != 0) {
                                    // The pager is rebuilt only when the page count changed. Its
                                    // children are removed, a fresh adapter is installed so that
                                    // getCount is read again, and the view returns to page 0.
                                    // currentPage is reset so that the next indicator animation
                                    // starts from slot 0.
                                    viewPager.removeAllViews();
                                    pagerAdapter = new PagerAdapter() {

                                        @Override
                                        public boolean isViewFromObject(View arg0, Object arg1) {
                                            return arg0 == arg1;
                                        }

                                        @Override
                                        public int getCount() {
                                            return pageViews.size();
                                        }

                                        @Override
                                        public void destroyItem(View container, int position, Object object) {
                                            // Any exception raised while removing the page view is
                                            // printed instead of being passed to the pager.
                                            try {
                                                ((ViewPager) container).removeView(pageViews.get(position));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public Object instantiateItem(View container, int position) {
                                            ((ViewPager) container).addView(pageViews.get(position));

                                            return pageViews.get(position);
                                        }
                                    };
                                    viewPager.setAdapter(pagerAdapter);
                                    // Replaces the listener from bindListeners. It reads the same
                                    // outer fields, so no indicator state is lost by the swap.
                                    viewPager.setOnPageChangeListener(new PageChangeListener());
                                    currentPage = 0;
                                    viewPager.setCurrentItem(0);
                                    // One page hides the tab bar and the indicator. Two pages size
                                    // the indicator to half the screen width and show the bar.
                                    if (pageViews.size() == 1) {
                                        initImageView(1);
                                        switchListView.setVisibility(View.GONE);
                                    } else if (pageViews.size() > 1) {
                                        initImageView(2);
                                        switchListView.setVisibility(View.VISIBLE);
                                    }
                                }

                            }



                        } catch (Exception e) {

                            Logger.log("jdoe","checkintypelistactivity error="+e.toString());
                        }
                        break;
                    // Delete reply. Dismissing deleteDialog needs the sequence to match
                    // deleteRequestSeq. Removing the entry needs only a matching open group and
                    // result 1: the entry whose id equals the reply's check_in_tpl_id is removed
                    // from typeList.
                    case 2:
                        try {
                            String jsonData = msg.getData().getString("jsonData");
                            JSONObject mObject = new JSONObject(jsonData);
                            int msgSeq = msg.getData().getInt("msgSeq");
                            int result = mObject.getInt("result");
                            long groupId = mObject.getLong("group_id");
                            long checkInId = mObject.getLong("check_in_tpl_id");
                            if (Constants.isInGroup
                                    && ChatActivity.currentGroup2 != null
                                    && ChatActivity.currentGroup2.getGroupId() == groupId) {
                                if (msgSeq == deleteRequestSeq) {
                                    //隐藏加载中
                                    if (deleteDialog != null && deleteDialog.isShowing()) {
                                        deleteDialog.dismiss();
                                    }
                                }
                                if (result == 1) {
                                    //删除成功
                                    if (typeList != null) {
                                        try {
                                            for (int i = 0; i < typeList.size(); i++) {
                                                if (typeList.get(i).getId() == checkInId) {
                                                    typeList.remove(i);
                                                }
                                            }
                                            // As in case 1, an active search is re-applied so that
                                            // the deleted template also leaves filteredTypeList
                                            // before the refresh.
                                            if (adapter != null) {
                                                if (adapter.hasFilter()) {
                                                    filterTypeList(searchEdit.getText().toString().trim());
                                                }
                                                adapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (typeList.size() == 0) {
                                            createInfoText.setVisibility(View.VISIBLE);
                                            descText.setVisibility(View.GONE);
                                        } else {
                                            createInfoText.setVisibility(View.GONE);
                                            descText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // Any result other than 1 for the open group shows a failure
                                    // dialog, and the list is left unchanged.
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                            CheckInTypeListActivity.this);
                                    builder.setMessage(R.string.CheckInTypeListActivity_str4);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setCancelable(true);
                                    Dialog d = builder.create();
                                    d.show();
                                }
                            }
                        } catch (Exception e) {

                        }
                        break;
                    // Detail reply. Only a reply whose msgSeq equals the latest requestSeq is
                    // acted on; replies to older requests are dropped. Which dialog is still
                    // showing decides the target: startDialog, from case 5, leads to the edit
                    // screen, and detailsDialog, from case 4, leads to the details screen. A
                    // result other than 1 shows a timeout dialog instead.
                    case 3:
                        try {
                            String jsonData = msg.getData().getString("jsonData");
                            JSONObject mObject = new JSONObject(jsonData);
                            int msgSeq = msg.getData().getInt("msgSeq");
                            int result = mObject.getInt("result");
                            long groupId = mObject.getLong("group_id");
                            if(msgSeq == requestSeq) {
                                if (startDialog != null && startDialog.isShowing()) {
                                    startDialog.dismiss();
                                    if (result == 1) {
                                        Intent intent;
                                        // The raw reply string is passed as modifyCheckInTypeJson,
                                        // so the edit screen receives the template exactly as it
                                        // arrived, along with whether the current user created it.
                                        intent = new Intent(CheckInTypeListActivity.this, CheckInTypeEditActivity.class);
                                        intent.putExtra("modifyCheckInTypeJson", jsonData);
                                        intent.putExtra("isSelectedCheckInCreateMySelf", createdBySelf);
                                        startActivity(intent);
                                    } else {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                                CheckInTypeListActivity.this);
                                        builder.setMessage(R.string.timeout_info);
                                        builder.setTitle(R.string.dialog_title);
                                        builder.setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.setCancelable(true);
                                        Dialog d = builder.create();
                                        d.show();
                                    }
                                }
                            }

                            if(msgSeq == requestSeq) {
                                //隐藏加载中
                                if (detailsDialog != null && detailsDialog.isShowing()) {
                                    detailsDialog.dismiss();
                                    if (result == 1) {
                                        Intent intent;
                                        intent = new Intent(CheckInTypeListActivity.this, CheckInTypeDetailsActivity.class);
                                        intent.putExtra("modifyCheckInTypeJson", jsonData);
                                        // Looks up the same decimal-string form of the sequence
                                        // that case 4 stored, so only replies to safety requests
                                        // get the extra.
                                        if(startedSafetyMap.get(""+requestSeq)!=null) {
                                            intent.putExtra("isStartSafetyCheckIn",true);
                                        }
                                        intent.putExtra("isShowSafetyCheckIn",showSafetyCheckIn);
                                        // Started with request code 0. onActivityResult closes
                                        // this list when the details screen returns result code 1.
                                        startActivityForResult(intent, 0);
                                    } else {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                                CheckInTypeListActivity.this);
                                        builder.setMessage(R.string.timeout_info);
                                        builder.setTitle(R.string.dialog_title);
                                        builder.setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.setCancelable(true);
                                        Dialog d = builder.create();
                                        d.show();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            Logger.log("jdoe","check in type details res error="+e.toString());
                        }
                        break;
                    // Starts the details flow. It shows detailsDialog, then sends the delta
                    // request keyed by safety_check_in_id or check_in_tpl_id. The returned
                    // sequence is kept in requestSeq so that case 3 can match the reply. A later
                    // what-4 or what-5 overwrites requestSeq, so only the newest request's reply
                    // is acted on.
                    case 4://查看详情
                        CheckInTypeEntity item = (CheckInTypeEntity) msg
                                .getData().getSerializable("checkInTypeEntity");
                        if (null != item) {
                            if (detailsDialog != null) {
                                detailsDialog.show();
                            }
                            try {
                                JSONObject mObject = new JSONObject();
                                mObject.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                if(item.isSafety()) {
                                    showSafetyCheckIn = true;
                                    mObject.put("safety_check_in_id", item.getId());
                                }else {
                                    showSafetyCheckIn = false;
                                    mObject.put("check_in_tpl_id", item.getId());
                                }
                                requestSeq = NoticeSender.sendCheckInTplDelta(mObject
                                        .toString());
                                if(item.isSafety()) {
                                    startedSafetyMap.put(""+requestSeq,true);//记录安全签到请求的序列号
                                }
                                // createdBySelf is true only when the template's creator id equals
                                // Constants.shortNum. A template parsed without
                                // check_in_creator_id has creator 0.
                                if(item.getCreatorId() != Constants.shortNum) {
                                    createdBySelf = false;
                                } else {
                                    createdBySelf = true;
                                }

                            } catch (Exception e) {
                            }

                        }

                        break;
                    case 5://修改签到类型
                        // scrollBack runs before any check, so it happens even when the device is
                        // offline or editing is refused.
                        if (listView != null)
                            listView.scrollBack();

                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    CheckInTypeListActivity.this);
                            builder.setMessage(R.string.network_error);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                            return;
                                        }
                                    });
                            builder.setCancelable(true);
                            Dialog d = builder.create();
                            d.show();
                            // Returning here leaves handleMessage without reaching the
                            // super.handleMessage call at the end.
                            return;
                        }

                        CheckInTypeEntity entity5 = (CheckInTypeEntity) msg
                                .getData().getSerializable("checkInTypeEntity");
                        if (null != entity5) {
                            // Editing is allowed only when the private state is 0, or when it is 1
                            // and the current user created the template. For example, state 1 with
                            // creator 0 and a shortNum of 1234 is refused, and so is any state
                            // such as 2. A refusal shows the str8 notice and sends nothing.
                            if(entity5.getPrivateState() != 0 && (entity5.getPrivateState() != 1 || entity5.getCreatorId() != Constants.shortNum)) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                        CheckInTypeListActivity.this);
                                builder.setMessage(R.string.CheckInTypeListActivity_str8);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();

                                                return;
                                            }
                                        });
                                builder.setCancelable(true);
                                Dialog d = builder.create();
                                d.show();
                            } else {
                                if (startDialog != null) {
                                    startDialog.show();
                                }
                                try {
                                    JSONObject mObject = new JSONObject();
                                    mObject.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                    mObject.put("check_in_tpl_id", entity5.getId());
                                    // Shares requestSeq with case 4, so a pending details request
                                    // is superseded. No safety flag is recorded, because only
                                    // check_in_tpl_id is sent.
                                    requestSeq = NoticeSender.sendCheckInTplDelta(mObject
                                            .toString());
                                    if(entity5.getCreatorId() != Constants.shortNum) {
                                        createdBySelf = false;
                                    } else {
                                        createdBySelf = true;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        break;
                    // Delete request. It uses the same offline check and the same private-state
                    // rule as case 5. It then shows a confirmation dialog that back cannot
                    // dismiss, and the delete is sent only from its OK button.
                    case 6:
                        if (listView != null)
                            listView.scrollBack();

                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    CheckInTypeListActivity.this);
                            builder.setMessage(R.string.network_error);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                            return;
                                        }
                                    });
                            builder.setCancelable(true);
                            Dialog d = builder.create();
                            d.show();
                            return;
                        }

                        CheckInTypeEntity entity6 = (CheckInTypeEntity) msg
                                .getData().getSerializable("checkInTypeEntity");
                        if(entity6.getPrivateState() != 0 && (entity6.getPrivateState() != 1 || entity6.getCreatorId() != Constants.shortNum)) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    CheckInTypeListActivity.this);
                            builder.setMessage(R.string.CheckInTypeListActivity_str8);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                            return;
                                        }
                                    });
                            builder.setCancelable(true);
                            Dialog d = builder.create();
                            d.show();
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    CheckInTypeListActivity.this);
                            builder.setMessage(R.string.CheckInTypeListActivity_str5);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                            // The offline state is checked again on OK, because
                                            // the connection can change while the confirmation is
                                            // open.
                                            if (Constants.isOffline) {
                                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                                        CheckInTypeListActivity.this);
                                                builder.setMessage(R.string.network_error);
                                                builder.setTitle(R.string.dialog_title);
                                                builder.setPositiveButton(R.string.ok,
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                dialog.dismiss();

                                                                return;
                                                            }
                                                        });
                                                builder.setCancelable(true);
                                                Dialog d = builder.create();
                                                d.show();
                                                return;
                                            }


                                            if (null != entity6) {

                                                //显示加载中
                                                if (deleteDialog != null) {
                                                    deleteDialog.show();
                                                }
                                                try {

                                                    //发送删除签到消息
                                                    JSONObject mObject = new JSONObject();
                                                    mObject.put(
                                                            "group_id",
                                                            ChatActivity.currentGroup2.getGroupId());
                                                    mObject.put("check_in_tpl_id", entity6.getId());
                                                    // The delete goes through sendStringRequest. Its
                                                    // sequence is kept in deleteRequestSeq so that case
                                                    // 2 can match it when dismissing deleteDialog.
                                                    deleteRequestSeq = NoticeSender
                                                            .sendStringRequest(mObject
                                                                    .toString());
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            Dialog d = builder.create();
                            d.setCancelable(false);
                            d.show();
                        }
                        break;
                    // Inserts or updates one normal template. An entry with the same id only has
                    // its name replaced; otherwise the entity is appended. The list is then
                    // re-sorted, the search re-applied and the empty-state texts updated. A null
                    // entity changes nothing.
                    case 7:
                        CheckInTypeEntity entity7 = (CheckInTypeEntity) msg
                                .getData().getSerializable("checkInTypeEntity");
                        int contain = 0;
                        if(entity7 != null) {
                            for (int i = 0; i < typeList.size(); i++) {
                                if (typeList.get(i).getId() == entity7.getId()) {
                                    typeList.get(i).setName(entity7.getName());
                                    contain = 1;
                                    break;
                                }
                            }
                            if(contain == 0) typeList.add(entity7);
                            Collections.sort(typeList, nameComparator);
                            if (adapter != null) {
                                if (adapter.hasFilter()) {
                                    filterTypeList(searchEdit.getText().toString().trim());
                                }
                                adapter.notifyDataSetChanged();
                            }
                            if (typeList.size() == 0) {
                                createInfoText.setVisibility(View.VISIBLE);
                                descText.setVisibility(View.GONE);
                            } else {
                                createInfoText.setVisibility(View.GONE);
                                descText.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                    case 8:
                        // Clears ChatActivity.checkInPending and the static handler before
                        // finishing, so later posts from this class are skipped.
                        ChatActivity.checkInPending = false;
                        messageHandler = null;
                        CheckInTypeListActivity.this.finish();
                        break;
                    case 9:
                        // Builds the notice on Constants.mContext, the activity that last ran
                        // onResume, so it appears even when another screen is in front. Nothing is
                        // shown if this activity is already finishing.
                        if(!CheckInTypeListActivity.this.isFinishing()) {
                            MyMessageDialog.Builder b2 = new MyMessageDialog.Builder(Constants.mContext);//创建对话框创造器
                            b2.setMessage(R.string.CheckIn_str1);//设置内容
                            b2.setTitle(R.string.dialog_title);
                            b2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // If another activity is in front, that activity is finished,
                                    // and forceExit makes this one finish in its next onResume.
                                    // Otherwise this activity leaves through onBackPressed, which
                                    // also clears the static state.
                                    if (Constants.mContext != null
                                            && !(Constants.mContext instanceof CheckInTypeListActivity)) {
                                        forceExit = true;
                                        ((Activity) Constants.mContext).finish();
                                    } else {
                                        CheckInTypeListActivity.this.onBackPressed();
                                    }
                                }
                            });
                            b2.setCancelable(true);
                            Dialog d2 = b2.create();//生成dialog
                            d2.setCancelable(false);
                            d2.show();//显示dialog
                        }
                        break;
                }
                // Reached by every case except the early returns in cases 5 and 6.
                super.handleMessage(msg);
            }

        };

        // 获取模板列表
        if (!Constants.isOffline) {
            // The template request is sent only when online. When offline, loadDialog is never
            // shown and both lists stay empty until a message fills them.
            if (loadDialog != null) {
                loadDialog.show();
            }
            try {
                JSONObject mObject = new JSONObject();
                mObject.put("group_id", ChatActivity.currentGroup2.getGroupId());
                NoticeSender.requestCheckInTplList(mObject.toString());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Must run first in onCreate, because it looks up every view the other setup methods use. The
     * two page views are inflated without a parent and share child ids such as relay_search, so
     * each lookup is made on its own page view rather than on the activity.
     */
    public void initViews()
    {

        // 设置标题
        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.CheckInTypeListActivity_str1);

        // 返回按钮
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

        // 改变按钮
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setText(R.string.CheckInTypeListActivity_str7);
        sendButton.setVisibility(View.VISIBLE);
        switchListView = findViewById(R.id.switch_list_view);
        switchListView.setVisibility(View.VISIBLE);

        //初始化常规标签对应的view
        normalTabView = inflater
                .inflate(R.layout.check_in_type_list_item, null);

        // 搜索布局
        searchLayout = (RelativeLayout) normalTabView
                .findViewById(R.id.relay_search);
        // 签到类型列表
        listView = (DisableLoadMoreSlideListView) normalTabView
                .findViewById(R.id.lv_check_in_type);
        listView.initSlideMode(DisableLoadMoreSlideListView.MOD_BOTH);

        // 搜索内容输入框
        searchEdit = (EditText) normalTabView
                .findViewById(R.id.et_search_content);

        // 搜索icon
        searchIcon = (ImageView) normalTabView.findViewById(R.id.iv_search);

        // 描述信息
        descText = (TextView) normalTabView.findViewById(R.id.tv_descriftion);
        descText.setText(R.string.CheckInTypeListActivity_str6);
        // Starts hidden; the list handlers show either this text or the create hint, according to
        // whether typeList is empty.
        descText.setVisibility(View.GONE);

        // 创建签到提示信息
        createInfoText = (TextView) normalTabView
                .findViewById(R.id.tv_create_info);
        // The hint resource is parsed as HTML, so markup in the string is shown as styled text.
        Spanned stringInfo = Html.fromHtml(getString(R.string.CheckIn_str14));
        createInfoText.setText(stringInfo);

        //初始化安全签到对应的view
        safetyTabView = inflater.inflate(
                R.layout.check_in_type_safety_list_item, null);

        // 安全签到列表
        safetyListView = (ListView) safetyTabView
                .findViewById(R.id.lv_safety_check_in_type);

        // 搜索布局
        safetySearchLayout = (RelativeLayout) safetyTabView
                .findViewById(R.id.relay_search);

        // 搜索内容输入框
        safetySearchEdit = (EditText) safetyTabView
                .findViewById(R.id.et_search_content);

        // 搜索icon
        safetySearchIcon = (ImageView) safetyTabView.findViewById(R.id.iv_search);

        // 描述信息
        safetyDescText = (TextView) safetyTabView.findViewById(R.id.tv_descriftion);
        safetyDescText.setText(R.string.CheckInTypeListActivity_str11);

        // 标签
        tabNormal = (TextView) findViewById(R.id.tv_check_in_list);
        tabSafety = (TextView) findViewById(R.id.tv_safety_check_in_list);

        // 滚动条
        scrollbar = (ImageView) findViewById(R.id.scrollbar);

        // viewpage页面
        pageViews = new ArrayList<View>();
        // The pager starts with only the normal page; case 1 appends safetyTabView when safety
        // templates arrive.
        pageViews.add(normalTabView);
        // viewpage控件
        viewPager = (MyViewPager) findViewById(R.id.check_in_list_viewpager);
        viewPager.setNoScroll(true);
        // viewpage承载器
        pagerAdapter = new PagerAdapter() {

            // Each page's key object is its view from pageViews, so isViewFromObject is an
            // identity check, and instantiating or destroying a page just adds or removes that
            // view.
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageViews.get(position));

                return pageViews.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("jdoe","onActivityResult resultCode="+resultCode);
        // Result code 1 from the details screen closes this list too, clearing the same state as
        // case 8; any other code leaves the list open.
        if (resultCode == 1) {
            ChatActivity.checkInPending = false;
            messageHandler = null;
            CheckInTypeListActivity.this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Clears the static state before leaving: the pending flag shared with ChatActivity,
        // forceExit, and messageHandler, so posts from this class stop. The keyboard is closed
        // only when the flag says it is open, because toggleSoftInput would otherwise open it.
        ChatActivity.checkInPending = false;
        forceExit = false;
        messageHandler = null;
        if(!keyboardHidden) {
            keyboardHidden=true;
            InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_int_type_list);

        // initViews creates the views; initImageView(1) hides the tab bar, since only the normal
        // page exists yet; loadCheckInTypes builds the adapters and messageHandler and sends the
        // request; bindListeners then wires up the input.
        forceExit = false;

        // 初始化
        initViews();
        // 初始化标签和滚动条
        initImageView(1);
        // 初始化数据
        loadCheckInTypes();
        bindListeners();
    }

    @Override
    protected void onResume() {
        // Registers this activity as Constants.mContext. Case 9 uses it as the dialog's context
        // and to tell whether another activity is in front.
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // The keyboard counts as hidden when more than 80% of the window's height is
                // visible. For example, with a decor height of 2000, a visible frame of 1900 gives
                // 0.95, which means hidden, and 1200 gives 0.6, which means shown.
                if(1.0*(r.bottom-r.top)/decorView.getHeight()>0.80)
                {
                    keyboardHidden = true;
                }
                else
                {
                    keyboardHidden = false;
                }
                Logger.log("jdoe","isHidden="+keyboardHidden);
            }
        });
        }
        super.onResume();
        // Both forceExit and a false Constants.isActive finish the activity as soon as it resumes;
        // only the forceExit path also clears messageHandler.
        if (forceExit) {
            messageHandler = null;
            CheckInTypeListActivity.this.finish();
        }
        if(!Constants.isActive) {
            CheckInTypeListActivity.this.finish();
        }
    }

    /**
     * Orders templates by the string that PinyinHelper.toPinyin returns for each name, trimmed and
     * lower-cased. Only the sign matters to Collections.sort: 0 for equal strings, 1 when the
     * first is greater, and -5 when it is smaller. For example, "apple" against "banana" gives -5.
     */
    private Comparator<CheckInTypeEntity> nameComparator = new Comparator<CheckInTypeEntity>() {

        @SuppressLint("DefaultLocale")
        @Override
        public int compare(CheckInTypeEntity o1, CheckInTypeEntity o2) {
            String s1 = PinyinHelper.toPinyin(o1.getName()).trim()
                    .toLowerCase();
            String s2 = PinyinHelper.toPinyin(o2.getName()).trim()
                    .toLowerCase();
            int result = s1.compareTo(s2);
            if (result == 0) {
                return 0;
            } else if (result > 0) {
                return 1;
            } else {
                return -5;
            }
        }
    };
}
