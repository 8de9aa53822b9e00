package com.zallania.jalsatec.checkin.activity;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.SideBar;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.checkin.adapter.CheckInReportedOptionAdapter;
import com.zallania.jalsatec.checkin.adapter.CheckInUnReportedAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.GroupMemberInfo;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import logging.Logger;
import model.CheckInEntity;
import model.CheckInOption;

public class ManagerCheckInActivity extends BaseTabActivity {

    public static boolean keyboardHidden = true;
    public static boolean exiting = true;
    public static Handler checkInHandler;
    public static String cachedJson = "";

    RelativeLayout headerLayout;
    GroupMemberInfo reportEntity;
    ContentDialog confirmDialog;
    ContentDialog closeDialog;
    TextView searchingTextView;
    TextView backText;
    TextView submitButton;
    TextView closeButton;
    TextView alphaDialogText;
    TextView commentText;
    CustomRefreshListView refreshListView;
    ImageView backButton;
    SideBar sideBar;
    ImageView backImageView;
    EditText searchEditText;
    CheckInEntity checkInEntity;
    View loadingView;
    ImageView menuImageView;
    ImageView[] optionImages;
    TextView actionButton;
    TextView primaryButton;
    ListView contactListView;
    TextView tipText;
    ContentDialog loadingDialog;
    ContentDialog promptDialog;
    ContentDialog optionDialog;
    ContentDialog resultDialog;
    CheckInUnReportedAdapter unreportedAdapter;
    TabHost tabHost;
    CheckInReportedOptionAdapter reportedAdapter;
    TextView titleText;
    LinearLayout optionsLayout;
    TextView descriptionView;
    TextView statusText;
    MaxByteLengthEditText commentEdit;
    ScrollView scrollView;

    public List<ImageView> imageList = new ArrayList<>();

    int maxCount = 1000;
    int pageIndex = 0;
    int totalCount = 0;
    int loadedCount = 0;

    LinkedHashMap<String, GroupMemberInfo> memberMap = new LinkedHashMap<>();
    List<GroupMemberInfo> memberList = new ArrayList<>();
    boolean isLoading = false;
    int currentTab = 0;
    int reportState = 0;
    int sortState = 0;
    String checkInSubject = "";
    long checkInId = 0L;
    String checkInStatusJson = "";
    String checkInComment = "";
    boolean hasSelectedOption = false;

    List<CheckInOption> optionList = new ArrayList<>();
    Map<String, String> pinyinMap = new HashMap<>();
    Map<String, List<CheckInOption>> optionCache = new HashMap<>();
    long checkInStartTime = 0L;
    String pendingTag = "";
    long latestVersion = 0L;
    HashMap<String, CheckInOption> optionById = new HashMap<>();
    List<CheckInOption> selectedOptions = new ArrayList<>();
    int optionSeq = 0;
    int activeRequestId = 0;
    int closeRequestId = 0;
    boolean isRefreshing = false;
    int pageSize = 50;
    int completeStatus = 0;
    int alphaIndex = 0;
    String currentSection = "";
    List<GroupMemberInfo> searchResults = new ArrayList<>();
    long checkInTime = 0L;
    GroupMemberInfo currentPerson = null;
    ConcurrentHashMap<String, Integer> alphaPositions = new ConcurrentHashMap<>();
    LinkedHashMap<String, GroupMemberInfo> searchMemberMap = new LinkedHashMap<>();
    int listMode = 0;
    String searchKeyword = "";

    public View createTabView(String text, int img) {
        View view = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);
        LinearLayout tab_parent = view.findViewById(R.id.lay_tab_parent);
        RelativeLayout tab = view.findViewById(R.id.lay_tab);
        ImageView imageView = view.findViewById(R.id.tab_img);
        TextView contact_tab_tip = view.findViewById(R.id.tv_new);
        TextView textView = view.findViewById(R.id.tab_tv);
        // tab was already looked up, so clearing its container leaves the returned reference
        // usable. The inflated root is discarded.
        tab_parent.removeAllViews();
        imageView.setImageResource(img);
        // Each call adds one icon, so the indexes in imageList follow the order in which tabs are
        // created.
        imageList.add(imageView);
        textView.setText(text);
        return tab;
    }

    /**
     * Maps a name to its index section: one uppercase ASCII letter, or "#" for a null, blank or
     * non-Latin name.
     */
    private String getSectionLetter(String s) {
        if (s == null) {
            return "#";
        }
        if (s.trim().length() == 0) {
            return "#";
        }
        // Only the first character after lowercasing and trimming counts, so any name that starts
        // with a non-ASCII letter (for example a Chinese character) falls under "#".
        char c = s.toLowerCase().trim().substring(0, 1).charAt(0);//获取首字符
        Pattern pattern = Pattern.compile("^[A-Z a-z]{1}");
        Matcher matcher = pattern.matcher(c + "");
        if (matcher.matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * 获得索引列表
     */
    public ConcurrentHashMap<String, Integer> getPostions(List<GroupMemberInfo> entities) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<>();
        if (entities != null) {
            // The starting value " " never equals a section letter, so the first entry always
            // records its section.
            String slast = " ";
            for (int i = 0; i < entities.size(); i++) {
                String name = entities.get(i).getUserName();
                String snow = getSectionLetter(name);
                if (i - 1 >= 0) {
                    slast = getSectionLetter(entities.get(i - 1).getUserName());
                }
                // Only the first entry of each run of equal sections is recorded. If a section
                // letter shows up again later in the list, put overwrites it with the later
                // position, so the list should be sorted by section first.
                if (!slast.equals(snow)) {
                    Logger.d("lujingang", "alphaPostions.put=" + snow);
                    alphaPostions.put(snow.toLowerCase(), i + 1);
                }
            }
        }
        return alphaPostions;
    }

    /**
     * Sorts members by the trimmed, lowercased pinyin of their user names and returns a new map
     * that keeps that order. The input map is not changed.
     */
    public static LinkedHashMap<String, GroupMemberInfo> sortByName(Map<String, GroupMemberInfo> map) {
        List<Map.Entry<String, GroupMemberInfo>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, GroupMemberInfo>>() {
            @Override
            public int compare(Map.Entry<String, GroupMemberInfo> o1, Map.Entry<String, GroupMemberInfo> o2) {
                GroupMemberInfo grp1 = o1.getValue();
                GroupMemberInfo grp2 = o2.getValue();
                String name1 = PinyinHelper.getPinYin(grp1.getUserName()).trim().toLowerCase();
                String name2 = PinyinHelper.getPinYin(grp2.getUserName()).trim().toLowerCase();
                // Only the sign matters to Collections.sort, so -5 works the same as -1.
                int result = name1.compareTo(name2);

                if (result == 0) {
                    return 0; // 相等
                } else if (result > 0) {
                    return 1;
                } else {
                    return -5;
                }

            }
        });
        // A LinkedHashMap keeps the sorted order. Collections.sort is stable, so members with
        // equal pinyin keep the input map's iteration order.
        LinkedHashMap<String, GroupMemberInfo> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, GroupMemberInfo> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
