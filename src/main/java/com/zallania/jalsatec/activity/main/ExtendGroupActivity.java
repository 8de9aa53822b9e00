/*
 * Shows news bundles from NewsDao in an expandable list whose groups stay open. onCreate finds the
 * views, wires the clicks and calls initData, which installs an empty adapter and a Handler.
 * onResume registers the activity in JNIMsgProxy.NEWS_LISTENERS, clears the unread count and
 * reloads from the database, and onPause unregisters it. News passed to onNewsReceived is posted
 * to the Handler, which writes it through NewsDao and reloads when rows were inserted. Each
 * bundle's author string is parsed as JSON, and its items become ReportEntry objects sorted by
 * priority.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.NewsDao;
import com.zallania.jalsatec.activity.setting.FeedbackWebActivity;
import com.zallania.jalsatec.adapter.NewDetailAdapter;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.ReportBundle;
import com.zallania.jalsatec.entity.ReportEntry;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import listener.NewsListener;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtendGroupActivity extends BaseActivity implements View.OnClickListener,
        NewsListener{
	TextView titleText;
	TextView sendText;
	TextView usersText;
	TextView faqText;
	TextView feedbackText;
	ImageView backButton;
	ExpandableListView newsList;
	NewDetailAdapter adapter;
	/**
	 * Only the first loadNews that runs with a list present scrolls to the bottom, because it then
	 * clears this flag.
	 */
	boolean autoScroll=true;
    private static final int MSG_NEWS_UPDATE = 1;
    /**
     * Stays null until initData runs, and onNewsReceived drops any news that arrives before then.
     */
    private Handler messageHandler;

    /**
     * Reads every bundle from the database and turns the JSON "items" array in each bundle's
     * author field into sorted entries. A bundle that fails to parse is removed, so the adapter
     * only gets bundles with parsed entries.
     */
    private  void loadNews(){
		NewsDao newsDao=new NewsDao();
		List<ReportBundle> datas=newsDao.findAll();
		if(datas!=null){
			try {
				for(int i=0;i<datas.size();i++){
					try{
						ReportBundle reportBundle=datas.get(i);
						String newsContent = reportBundle.getAuthor();
						Logger.log("zhujian", "newsContent:"+newsContent);
						JSONArray jsonArray=new JSONObject(newsContent).getJSONArray("items");
						Logger.log("lujingang", "initRefresh1");
						if (jsonArray != null) {
							List<ReportEntry> entries=new ArrayList<ReportEntry>();
							Logger.log("lujingang", "initRefresh2");

							for (int j = 0; j < jsonArray.length(); j++) {
								Logger.log("lujingang", "initRefresh3");
								JSONObject jo = jsonArray.getJSONObject(j);//拿到具体的新闻内容
								String id = jo.getString("id");
								String title = jo.getString("title");
								int priority = jo.getInt("priority");
								Logger.log("zhujian", "ExtendGroupActivity priority :" + priority);
								String image_url = jo.getString("image_url");
								String html_url = jo.getString("html_url");
								long date =0;
								try {
									date = jo.getLong("date");
								} catch (Exception e) {
									// the date is optional
								}
								// The JSON keys are stored in other fields: id goes to title,
								// title to author, priority to score, image_url to category,
								// html_url to status and date to createTime.
								ReportEntry entry=new ReportEntry();
								entry.setTitle(id);
								entry.setAuthor(title);
								entry.setScore(priority);
								entry.setCategory(image_url);
								entry.setStatus(html_url);
								entry.setCreateTime(date);
								entries.add(entry);
							}
							// Sorts by ascending priority, so items with priorities 3, 1, 2 end up
							// in the order 1, 2, 3.
							Collections.sort(entries, new PriorityComparator());
							for (ReportEntry entry : entries) {
								Logger.log("zhujian", "ExtendGroupActivity2 priority :" + entry.getScore());
							}
							reportBundle.setEntries(entries);
						}
						Logger.log("zhujian", "ExtendGroupActivity over");
					}catch(Exception e){
						// drop news that cannot be parsed
						datas.remove(i);
						// The removal shifts later bundles down one index, so stepping back makes
						// the loop look at the same index again. For example, removing index 2 of
						// 5 moves the old index 3 to index 2. A missing id, title, priority,
						// image_url or html_url key throws and drops the whole bundle.
						i--;
					}
					
				}
			} catch (Exception e) {
				// An error that gets out of the per-bundle handling stops parsing the remaining
				// bundles, but the list as processed so far is still shown below.
				Logger.log("lujingang", "initRefresh  error="+e.toString());
			}
		}
		// datas can be null here if findAll returned null, and that null is passed on to the
		// adapter.
		if(adapter==null){
			adapter=new NewDetailAdapter(this, datas);
			adapter.setListener(new NewDetailAdapter.NewsActionListener() {

				@Override
				public void onNewsClick(String item) {
					Intent it = new Intent();
	                it.setClass(ExtendGroupActivity.this, MyWebView.class);
	                it.putExtra("type", 6);
	                it.putExtra("url", item);
	                startActivity(it);
				}

				@Override
				public void onDataSetChanged() {
					// Expands every group after each data change, so together with the consumed
					// group clicks all entries stay visible.
					int gCount = adapter.getGroupCount();
					for (int i = 0; i < gCount; i++) {
						newsList.expandGroup(i);
					}
				}
			});
			newsList.setAdapter(adapter);
		}else{
			adapter.updateData(datas);
		}
    	if(autoScroll&&newsList!=null){
			autoScroll=false;
			// Scrolls only when the list holds more than one row. With a single row, getCount()-1
			// is 0 and no selection is made.
			if(newsList.getCount()-1>0){
				newsList.setSelection(newsList.getCount()-1);
			}
		}
	}

	public void setClickListeners() {
		backButton.setOnClickListener(this);
		usersText.setOnClickListener(this);
		faqText.setOnClickListener(this);
		feedbackText.setOnClickListener(this);
		// groups stay expanded, so group clicks are consumed
		newsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true marks the click as handled, so the list does not toggle the
				// group's expanded state.
				return true;
			}
		});
	}

	/**
	 * A group id of -2 switches the title. The same -2 is the unread-count key that onResume
	 * resets.
	 */
	public void initData() {
		GroupEntity entity = (GroupEntity) getIntent().getSerializableExtra(
                "group");
		if (entity != null && entity.getGroupId() == -2) {
			titleText.setText(R.string.teams);
		}
		// The adapter starts empty, and loadNews in onResume fills it.
		List<ReportBundle> datas=new ArrayList<ReportBundle>();
		adapter=new NewDetailAdapter(this, datas);
		adapter.setListener(new NewDetailAdapter.NewsActionListener() {

			@Override
			public void onNewsClick(String item) {
				Intent it = new Intent();
                it.setClass(ExtendGroupActivity.this, MyWebView.class);
                it.putExtra("type", 6);
                it.putExtra("url", item);
                startActivity(it);
			}

			@Override
			public void onDataSetChanged() {
				int gCount = adapter.getGroupCount();
				for (int i = 0; i < gCount; i++) {
					newsList.expandGroup(i);
				}
			}
		});
		newsList.setAdapter(adapter);
        // The Handler binds to the looper of the thread that runs onCreate, so the database writes
        // and the refresh run on that thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_NEWS_UPDATE) {
                    Bundle data = msg.getData();
                    // These casts rely on the payload types that onNewsReceived puts in the
                    // Bundle.
                    List<ReportBundle> news = (List<ReportBundle>) data.getSerializable("news");
                    List<String> deleteids = (List<String>) data.getSerializable("deleteids");

                    NewsDao newsDao = new NewsDao();
                    // Inserts first and then deletes. A reload happens only when at least one row
                    // was inserted, so a message that carries only deletions does not reload the
                    // list.
                    int num = newsDao.insertNews(news);
                    newsDao.deleteByIds(deleteids);

                    if (num > 0) {
                    	refreshFromHandler(ExtendGroupActivity.this);
                    }
                }
            }
        };
	}

    static void refreshFromHandler(ExtendGroupActivity view) {
        view.loadNews();
    }

	/**
	 * Must run before setClickListeners and initData, because both of them use these view fields.
	 */
	public void findViews() {
		titleText=(TextView) findViewById(R.id.tv_common_title);
		backButton=(ImageView) findViewById(R.id.back_btn);
		sendText=(TextView) findViewById(R.id.tv_send);
		sendText.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		usersText=(TextView) findViewById(R.id.tv_users);
		faqText=(TextView) findViewById(R.id.tv_faq);
		feedbackText=(TextView) findViewById(R.id.tv_feedback);
		newsList=(ExpandableListView) findViewById(R.id.lv_news);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.tv_faq:
        	// The FAQ page opens only when the URL is neither null nor empty. Otherwise the click
        	// does nothing.
        	if(Constants.URL_FAQ!=null&&!"".equals(Constants.URL_FAQ)){
                Intent intent3 = new Intent();
                intent3.setClass(ExtendGroupActivity.this, MyWebView.class);
                intent3.putExtra("type", 1);
                intent3.putExtra("url", Constants.URL_FAQ);
                startActivity(intent3);
        	}
			break;
		case R.id.tv_feedback:
			Intent intent = new Intent();
            intent.setClass(ExtendGroupActivity.this,
                    FeedbackWebActivity.class);
            startActivity(intent);
			break;
		case R.id.tv_users:
        	// The same null-or-empty guard as the FAQ case, applied to the users URL.
        	if(Constants.URL_USERS!=null&&!"".equals(Constants.URL_USERS)){
                Intent intent2 = new Intent();
                intent2.setClass(ExtendGroupActivity.this, MyWebView.class);
                intent2.putExtra("type", 5);
                intent2.putExtra("url", Constants.URL_USERS);
                startActivity(intent2);
        	}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The layout has to be set before findViews, because findViewById searches this content
		// view.
		setContentView(R.layout.activity_extendgroup);
		findViews();
		setClickListeners();
		initData();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the add in onResume, so news is not delivered to this activity while it is
        // paused.
        JNIMsgProxy.NEWS_LISTENERS.remove(this);
    }

	@Override
	protected void onResume() {
		Constants.mContext = this;
		Constants.isStop = false;

        JNIMsgProxy.NEWS_LISTENERS.add(this);

		SharedPreferences ktSharedPreferences = Constants.mContext
				.getSharedPreferences(Constants.account + "unread_info",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ktSharedPreferences.edit();
		// Resets the unread count stored under key "-2" in the per-account preferences file.
		// commit writes it synchronously before the reload.
		editor.putInt(String.valueOf(-2), 0);
		editor.commit();
        loadNews();

		super.onResume();
		// The activity closes itself right after resuming when the app is flagged as inactive.
		if (!Constants.isActive) {
			finish();
		}
		Message msg;
		// Zeroes the background unread count and then sends message code 5 to NoticeSender's
		// handler, but only when that handler exists.
		if (NoticeSender.handler != null) {
			msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.handler.sendMessage(msg);
		}
	}

	@Override
	protected void onStop() {
		Constants.isStop = true;
		super.onStop();
	}

	/**
	 * A raw Comparator that casts both arguments to ReportEntry and orders them by ascending
	 * score. Collections.sort is stable, so entries with equal scores keep their JSON order.
	 */
	public class PriorityComparator implements Comparator{

		@Override
		public int compare(Object obj1, Object obj2) {
			ReportEntry entry1 = (ReportEntry)obj1;
			ReportEntry entry2 = (ReportEntry)obj2;
			
			return entry1.getScore() > entry2.getScore() ? 1 : (entry1.getScore() < entry2.getScore() ? -1 : 0);
		}
		
	}

    @Override
    public void onNewsReceived(List<ReportBundle> news, List<String> deleteids) {
        if (messageHandler != null) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = MSG_NEWS_UPDATE;
            Bundle data = new Bundle();
            // These casts succeed only when the lists are Serializable implementations, such as
            // ArrayList. Any other list type throws ClassCastException here.
            data.putSerializable("news", (Serializable) news);
            data.putSerializable("deleteids", (Serializable) deleteids);
            msg.setData(data);
            messageHandler.sendMessage(msg);
        }
    }

}
