/*
 * Shows a read-only member list of a notice group. The group id comes from
 * InternalNoticeSendActivity.groupId and the special flag from
 * GrroupDetailsActivity.isSpecialNotice. Special groups load at once from GroupMemberDao2. Other
 * groups load on an AsyncTask from GroupMemberDB, get profiles filled by ContactDao and are sorted
 * by name, after which a new adapter is swapped in. A static Handler lets other code reload the
 * list (what 1) or close the screen (what 2). onResume repeats the activity-state, unread-count
 * and deleted-group checks.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.adapter.GroupDetailsAdapter;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.NoticeCleanupTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrganizationGroupMemberListActivity extends BaseActivity {

    ImageView backButton;
    TextView titleView;

    ListView listView;

    List<ProfileInfo> members = new ArrayList<ProfileInfo>();
    GroupDetailsAdapter adapter;

    ProgressDialog progressDialog;
    ContentDialog loadingDialog;
    /**
     * The intent's group id is used only for the deletedIds check in onResume; every member query
     * uses InternalNoticeSendActivity.groupId instead.
     */
    int groupId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notice_group_details_activity);

        // Handler case 1 reloads only while Constants.mContext is non-null.
        Constants.mContext = this;

        groupId = getIntent().getIntExtra("groupId",0);

        initViews();

        initHandler();
    }

    /**
     * Static and replaced by each instance's initHandler, so messages reach the most recently
     * created screen.
     */
    public static Handler handler;
    public void initHandler()
    {
        handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case 1:
                    {
                        if(adapter != null && Constants.mContext != null)
                        {
                            if(GrroupDetailsActivity.isSpecialNotice)
                            {
                                members.clear();
                                GroupMemberDao2 grp2db = new GroupMemberDao2();
                                // The special reload is left unsorted. The non-special reload
                                // fills profiles and sorts on the main thread, unlike the first
                                // load, which does this work in the background.
                                members.addAll(grp2db.getMembers(Constants.account, "" + InternalNoticeSendActivity.groupId));
                            }else{
                                members.clear();
                                GroupMemberDB grpdb = new GroupMemberDB();
                                members.addAll(grpdb.getMembersByAccount(InternalNoticeSendActivity.groupId+"",false));

                                ContactDao contactDao = new ContactDao();
                                contactDao.fillProfiles(members);
                                Collections.sort(members, SortUtils.memberNameComparator);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    case 2:
                        Toast.makeText(MyApplication.getInstance(),R.string.ORGNOTICE_emergency_str254,Toast.LENGTH_SHORT).show();
                        OrganizationGroupMemberListActivity.this.finish();
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    public void initViews()
    {
        loadingDialog = new ContentDialog(this,R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        backButton = (ImageView)this.findViewById(R.id.back_btn);
        titleView = (TextView)this.findViewById(R.id.tv_common_title);
        titleView.setText(R.string.MemberListActivity_str1);
        listView = (ListView)this.findViewById(R.id.group_members_listView);

        // The delete button from the shared layout is hidden because this screen only lists
        // members.
        Button quitBtn = (Button)this.findViewById(R.id.delete_group_btn);
        quitBtn.setVisibility(View.GONE);

        if(GrroupDetailsActivity.isSpecialNotice)
        {
            members.clear();
            GroupMemberDao2 grp2db = new GroupMemberDao2();
            members.addAll(grp2db.getMembers(Constants.account, "" + InternalNoticeSendActivity.groupId));
        }else{
            // The dialog stays up until onPostExecute dismisses it; the user can also cancel it by
            // touching outside.
            loadingDialog.show();

            AsyncTask<Void,Void,List<ProfileInfo>> asyncTask = new AsyncTask<Void, Void, List<ProfileInfo>>() {
                @Override
                protected List<ProfileInfo> doInBackground(Void... params) {
                    // Builds a separate list in the background so the list the adapter shows is
                    // never changed off the main thread; the swap into members happens in
                    // onPostExecute.
                    List<ProfileInfo> temp = new ArrayList<ProfileInfo>();
                    GroupMemberDB grpdb = new GroupMemberDB();
                    temp.addAll(grpdb.getMembersByAccount(InternalNoticeSendActivity.groupId+"",false));

                    ContactDao contactDao = new ContactDao();
                    contactDao.fillProfiles(temp);
                    Collections.sort(temp, SortUtils.memberNameComparator);
                    return temp;
                }

                @Override
                protected void onPostExecute(List<ProfileInfo> result) {

                    try {
                        if(loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();

                        // Replaces the adapter set below with one over the loaded rows. Exceptions
                        // here are swallowed, so a failure leaves the list empty.
                        if(listView != null){
                            members.clear();
                            members.addAll(result);
                            adapter = new GroupDetailsAdapter(OrganizationGroupMemberListActivity.this,members, GrroupDetailsActivity.isSpecialNotice,true);
                            listView.setAdapter(adapter);
                        }

                    }catch (Exception e){}
                    super.onPostExecute(result);
                }
            };
            asyncTask.execute();
        }

        // Set immediately so the list shows something before the background load finishes, and so
        // handler case 1 has a non-null adapter to refresh.
        adapter = new GroupDetailsAdapter(this,members, GrroupDetailsActivity.isSpecialNotice,true);
        listView.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if(!Constants.isActive)
            this.finish();

        if(NoticeSender.sendHandler != null)
        {
            Message look = new Message();
            Constants.backgroundUnReadCount = 0;
            look.what = 5;
            NoticeSender.sendHandler.sendMessage(look);
        }

        // Closes the screen if the intent's group id, as a string, is in
        // NoticeCleanupTask.deletedIds.
        if(NoticeCleanupTask.deletedIds.get(""+groupId) != null)
            finish();
    }
}
