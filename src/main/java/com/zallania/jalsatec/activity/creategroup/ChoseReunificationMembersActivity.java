/*
 * Builds a pickable list of the current group's members for a reunification role and lets the user
 * filter it by name. setupData reads the intent extras and loads managers and ordinary members
 * from GroupMemberDao3 for CreateGroupMainActivity.currentGroup. It flattens them into members,
 * with a hidden header row before each section, and gives that list to
 * ChooseReunificationMembersAdapter. Typing in the search box refills searchResults from members
 * and swaps which list is visible. A pick in the search list is passed to
 * membersAdapter.toggleMember. onCreate runs findViews and initSearchViews before setupData
 * because setupData uses the title, description, search field and both list views.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.adapter.ChooseReunificationMembersAdapter;
import com.zallania.jalsatec.adapter.ChooseReunificationRolesSearchAdapter;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ChoseReunificationMembersActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    ImageView backButton;
    ListView managersListView;
    /**
     * Title text from the "name" extra; setupData turns a missing extra into "" so it is never
     * null afterwards.
     */
    String name = "";
    /**
     * Flattened rows in order: manager header, managers, member header, ordinary members; only
     * header rows are hidden.
     */
    List<UserInfo> members = new ArrayList<>();
    /**
     * Read from the "type" extra with default 0 and passed unchanged to the members adapter.
     */
    int type;
    ChooseReunificationMembersAdapter membersAdapter;
    int reunificationRoleId = 0;
    EditText searchEditText;
    ListView searchListView;
    TextView errorInfoView;
    View descriptionView;
    ChooseReunificationRolesSearchAdapter searchAdapter;
    /**
     * Copied from type in setupData; the value 7 also makes descriptionView visible.
     */
    int searchType = 0;
    /**
     * The same list instance is handed to every search adapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    List<UserInfo> searchResults = new ArrayList<>();

    /**
     * Search results and the no-match message stay hidden until a non-empty query is typed.
     */
    private void initSearchViews() {
        searchListView = (ListView) findViewById(R.id.lv_search_contacts);
        searchListView.setVisibility(View.GONE);
        searchEditText = (EditText) findViewById(R.id.et_search_content);
        errorInfoView = (TextView) findViewById(R.id.tv_error_info);
        errorInfoView.setVisibility(View.GONE);
    }

    /**
     * Only the back button gets a listener here; row taps go through the adapters and their
     * callbacks.
     */
    public void setClickListeners() {
        backButton.setOnClickListener(this);
    }

    public void setupData() {
        // Clearing first keeps a repeated call from adding the header and member rows twice.
        members.clear();
        type = getIntent().getIntExtra("type", 0);
        reunificationRoleId = getIntent().getIntExtra("reunificationRoleId", 0);
        name = getIntent().getStringExtra("name");
        if (name == null) {
            name = "";
        }
        searchType = type;
        if (searchType == 7) {
            descriptionView.setVisibility(View.VISIBLE);
        }

        titleView.setText(name);
        // Title width is five sevenths of the display width in integer math, e.g. a 1080 px wide
        // screen gives 5400 / 7 = 771 px.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        titleView.getLayoutParams().width = screenWidth * 5 / 7;
        GroupMemberDao3 dao = new GroupMemberDao3();
        UserInfo tempMember1 = new UserInfo();
        UserInfo tempMember2 = new UserInfo();

        // Section header rows for the managers and the ordinary members
        tempMember1.setHidden(true);
        tempMember1.setUserName(getString(R.string.AddSubTaskActivity_str8));
        tempMember1.setActive(true);
        // Headers use type 0 and hidden true, member rows below get type 1 and hidden false; the
        // search loop relies on hidden to skip headers.
        tempMember1.setType(0);

        tempMember2.setHidden(true);
        tempMember2.setUserName(getString(R.string.AddSubTaskActivity_str9));
        tempMember2.setActive(true);
        tempMember2.setType(0);

        // The group id is turned into a String by concatenation before the DAO lookup.
        List<UserInfo> managerList = dao.getMemberList(Constants.account, CreateGroupMainActivity.currentGroup.getGroupId() + "", true);
        // With no managers stored, the logged-in user is added as the only manager row, so the
        // DAO's list must accept add.
        if (managerList.size() == 0) {
            UserInfo me = new UserInfo();
            me.setUserId(Constants.shortNum);
            me.setUserName(Constants.loginUser.getName());
            me.setGender((byte) 2);
            managerList.add(me);
        }

        for (int i = 0; i < managerList.size(); i++) {
            managerList.get(i).setHidden(false);
            managerList.get(i).setType(1);
        }

        List<UserInfo> noMangerList = dao.getOrdinaryMembers(Constants.account, CreateGroupMainActivity.currentGroup.getGroupId() + "", true);
        for (int i = 0; i < noMangerList.size(); i++) {
            noMangerList.get(i).setHidden(false);
            noMangerList.get(i).setType(1);
        }

        // Each header keeps its section's rows as children alongside the flattened copy in
        // members.
        tempMember1.setChildren(managerList);
        tempMember2.setChildren(noMangerList);

        // With 2 managers and 3 ordinary members the rows are: header at 0, managers at 1-2,
        // second header at managerList.size() + 1 = 3, members at 4-6, seven rows in all.
        members.add(0, tempMember1);
        members.addAll(1, managerList);
        members.add(managerList.size() + 1, tempMember2);
        members.addAll(noMangerList);

        membersAdapter = new ChooseReunificationMembersAdapter(this, members, type, reunificationRoleId);
        managersListView.setAdapter(membersAdapter);

        // The initial search adapter starts on the empty results list; its listener forwards each
        // pick to the members adapter, guarded against a null adapter.
        searchAdapter = new ChooseReunificationRolesSearchAdapter(this, searchResults, searchType, reunificationRoleId, searchEditText.getText().toString().trim(), new ChooseReunificationRolesSearchAdapter.OnSelectListener() {
            @Override
            public void onCheckedAt(int position) {
            }

            @Override
            public void onEntrySelected(UserInfo selected) {
                if (membersAdapter != null) {
                    membersAdapter.toggleMember(selected);
                }
            }
        });
        searchListView.setAdapter(searchAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchText = searchEditText.getText().toString().trim();
                // An empty or blank query restores the full list, empties the results and hides
                // the search list and no-match message.
                if (searchEditText.getText().toString().trim().equals("")) {
                    searchResults.clear();
                    searchAdapter.setKeyword("");
                    searchAdapter.notifyDataSetChanged();
                    searchListView.setVisibility(View.GONE);
                    managersListView.setVisibility(View.VISIBLE);
                    errorInfoView.setVisibility(View.GONE);
                    membersAdapter.notifyDataSetChanged();
                } else {
                    // Case-insensitive substring match on user names over non-hidden rows, e.g.
                    // query "Ab" matches "xabc" and "ABD" but never a header.
                    searchResults.clear();
                    for (int i = 0; i < members.size(); i++) {
                        if (!members.get(i).isHidden() && members.get(i).getUserName().toLowerCase().contains(searchText.toLowerCase())) {
                            searchResults.add(members.get(i));
                        }
                    }

                    if (!searchEditText.getText().toString().trim().equals("")) {
                        // The no-match message shows only when a non-empty query found nothing.
                        if (searchResults.size() == 0) {
                            errorInfoView.setVisibility(View.VISIBLE);
                        } else {
                            errorInfoView.setVisibility(View.GONE);
                        }
                    } else {
                        errorInfoView.setVisibility(View.GONE);
                    }
                    searchListView.setVisibility(View.VISIBLE);
                    managersListView.setVisibility(View.GONE);
                    // A new search adapter is built on every non-empty change, bound to the same
                    // results list with the current keyword and the same forwarding listener.
                    searchAdapter = new ChooseReunificationRolesSearchAdapter(ChoseReunificationMembersActivity.this, searchResults, searchType, reunificationRoleId, searchEditText.getText().toString().trim(), new ChooseReunificationRolesSearchAdapter.OnSelectListener() {
                        @Override
                        public void onCheckedAt(int position) {
                        }

                        @Override
                        public void onEntrySelected(UserInfo selected) {
                            if (membersAdapter != null) {
                                membersAdapter.toggleMember(selected);
                            }
                        }
                    });
                    searchListView.setAdapter(searchAdapter);

                    searchAdapter.setKeyword(searchText);
                    searchAdapter.notifyDataSetChanged();
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void findViews() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        backButton = (ImageView) findViewById(R.id.back_btn);
        managersListView = (ListView) findViewById(R.id.lv_managers);
        descriptionView = findViewById(R.id.description_view);

    }

    @Override
    public void onBackPressed() {
        // With a query present, back only clears the search and shows the full list again;
        // setText("") also triggers the empty-query branch of the text watcher.
        if (!searchEditText.getText().toString().trim().equals("")) {
            searchEditText.setText("");
            searchResults.clear();
            searchAdapter.setKeyword("");
            searchAdapter.notifyDataSetChanged();
            searchListView.setVisibility(View.GONE);
            managersListView.setVisibility(View.VISIBLE);
            membersAdapter.notifyDataSetChanged();
        } else {
            // With no query, back ends the screen with result code 1.
            setResult(1);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On ChromeBook the screen is kept on, and Constants.mContext points at this activity
        // while it is open.
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Constants.mContext = this;
        setContentView(R.layout.activity_choose_reunification_members);
        findViews();
        initSearchViews();
        setupData();
        setClickListeners();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // When Constants.isActive is false the activity finishes, but the rest of onResume still
        // runs.
        if (!Constants.isActive) {
            finish();
        }
        Message msgMain = null;
        // Message code 5 is sent only when NoticeSender.handler exists.
        if (NoticeSender.handler != null) {
            msgMain = new Message();
            Constants.backgroundUnReadCount = 0;//回到前台，清除未读count
            msgMain.what = 5;
            NoticeSender.handler.sendMessage(msgMain);
        }
    }
}
