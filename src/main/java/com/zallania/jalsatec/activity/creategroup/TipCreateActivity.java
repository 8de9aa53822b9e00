/*
 * Shows and edits the tip list of a group being created, working on static state shared with
 * CreateGroupMainActivity: memberItems holds the tips, and msgTypeList holds IndexScale entries,
 * where an entry with index 9 marks tips as switched on. onCreate runs initViews, initTipList and
 * setListeners in that order, because the list setup and the listeners need the views found first.
 * Each onResume sorts memberItems by lower-cased title and copies it into the local tips list that
 * the adapter shows. The tv_send case copies tips back into memberItems. Tapping a row or the add
 * button opens TipEditActivity.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.TipCreateAdapter;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.IndexScale;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class TipCreateActivity extends BaseActivity implements OnClickListener
{
	ImageView backButton;
	LinearLayout operateLayout;
	
	TextView describeView;
	TextView tagView;
	ImageView addTipButton;
	ImageView switchButton;		//Tip 开关
	View splitView;
    TextView titleView;
    
    SwipeMenuListView tipListView;
    TipCreateAdapter tipAdapter;

	/**
	 * Backing list of the adapter; it is cleared and refilled in place rather than replaced, so
	 * the adapter built in initTipList keeps showing the current contents.
	 */
	List<GroupInfo2> tips = new ArrayList<GroupInfo2>();
	
	/**
	 * position is the row index reported by the swipe menu, which matches the adapter's order
	 * because the adapter is built over tips.
	 */
	private void deleteTip(int position)
	{
		tipAdapter.removeItem(position);
	}
	
	public void setListeners()
	{
		backButton.setOnClickListener(this);
		addTipButton.setOnClickListener(this);
		tipListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				Intent intent = new Intent(TipCreateActivity.this, TipEditActivity.class);
				Logger.log("lujingang", "put postion=" + position);
				// The row index tells TipEditActivity which tip was chosen; the add button starts
				// the same activity without this extra.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		
		switchButton.setOnClickListener(this);
		operateLayout.setOnClickListener(this);
	}
	
	/**
	 * Scales dp by the display density; for example, 200 dp at a density of 2.0 gives 400 px, and
	 * the int cast drops any fraction.
	 */
	private int dpToPx(int dp) {
        int outcome = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return outcome;
    }
	
	public void initTipList()
	{
		// Sorting one item would do nothing anyway, since its first gap, 1 / 2, is 0.
		if(CreateGroupMainActivity.memberItems.size() > 1)
		{
			sortTips(CreateGroupMainActivity.memberItems, CreateGroupMainActivity.memberItems.size());
		}
		// onResume runs right after onCreate and clears tips before refilling, so this first fill
		// does not leave duplicates.
		tips.addAll(CreateGroupMainActivity.memberItems);
        tipAdapter = new TipCreateAdapter(TipCreateActivity.this, tips);
        tipListView.setAdapter(tipAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dpToPx(200));
                // set item title, sized like the tag text
                int fontSize = 14;
                // Uses the tag text's size, which getTextSize gives in pixels; if reading it
                // throws, the title keeps the fallback of 14.
                try
                {
                	fontSize = (int) tagView.getTextSize();
                	Logger.log("lujingang", "textSize=" + fontSize);
                }catch (Exception e)
                {
                	
                }
                deleteItem.setTitleSize(fontSize);
                deleteItem.setTitle(R.string.delete);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        tipListView.setMenuCreator(creator);
        
        tipListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The creator adds only one item, so index 0 is always the delete item.
                switch (index) {
                    case 0:
                        // delete
                    	deleteTip(position);
                        break;
                }
                return false;
            }
        });
	}
	
	public void initViews()
	{
		tagView = (TextView)findViewById(R.id.tv_tip_tag);
		titleView = (TextView)findViewById(R.id.tv_common_title);
        titleView.setText(R.string.TipCreateActivity_str3);
		switchButton = (ImageView) findViewById(R.id.iv_switch_tip);
		operateLayout = (LinearLayout)findViewById(R.id.tip_operate_lay);
		backButton = (ImageView)findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		
		tipListView = (SwipeMenuListView)findViewById(R.id.lv_tips);
		addTipButton = (ImageView)findViewById(R.id.iv_add_tip);
		
		splitView = findViewById(R.id.catagory_split_view1);
		describeView = (TextView)findViewById(R.id.tv_report_describe_info);
		describeView.setText(R.string.create_alert_str5);
		
		// Tips count as on when any entry in msgTypeList has index 9; the state picks the switch
		// image and shows either the description text or the operate layout with its split line.
		boolean isOn = false;
		for(int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); ++i)
		{
			if(CreateGroupMainActivity.msgTypeList.get(i).getIndex() == 9)
			{
				isOn = true;
			}
		}
		
		if(isOn)
		{
			switchButton.setImageResource(R.mipmap.switch_on_icon);
			describeView.setVisibility(View.GONE);
			operateLayout.setVisibility(View.VISIBLE);
			splitView.setVisibility(View.VISIBLE);
		}
		else
		{
			switchButton.setImageResource(R.mipmap.switch_off_icon);
			describeView.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.GONE);
			splitView.setVisibility(View.GONE);
		}
	}
	
	// Shell sort by lower-cased title
	public void sortTips(List<GroupInfo2> memList, int length)
    {
		// Shell sort: the gap starts at length / 2 and halves each pass, and elements one gap
		// apart are insertion-sorted. For example, length 5 gives gaps 2 and then 1. Titles are
		// compared lower-cased, so "apple" comes before "Banana". Any exception, such as a null
		// title, ends the sort and leaves the list in whatever order it has reached.
		try
		{
		int incrLen = length / 2;
        int i, j, k;
        while(incrLen > 0)
        {
            for(i = 0; i < incrLen; i++)
            {
                j = i + incrLen;
                while(j < length)
                {
                    k = j - incrLen;
                    String compS = memList.get(j).getTitle().toLowerCase();
                    String compO = memList.get(k).getTitle().toLowerCase();
                    if(compS.compareTo(compO) < 0)
                    {
                    	GroupInfo2 tempTipItem = memList.get(j);
                        // Shifts each larger element up by one gap until the held item fits; k >=
                        // 0 stops the walk at the front of this gap chain.
                        while(k >= 0 && memList.get(k).getTitle().toLowerCase().compareTo(tempTipItem.getTitle().toLowerCase()) > 0)
                        {
                            memList.set(k + incrLen, memList.get(k));
                            k -= incrLen;
                        }
                        // After the loop, k + incrLen is the slot freed by the last shift, or j
                        // itself if nothing moved.
                        memList.set(k + incrLen, tempTipItem);
                    } 
                    j += incrLen;
                }
            }
            incrLen /= 2;
        }
		}catch(Exception e)
		{
		}
    }
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back_btn://back
			onBackPressed();
			break;
		case R.id.iv_add_tip:
			Intent intent = new Intent(TipCreateActivity.this, TipEditActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_switch_tip:
			// Reads the current state from msgTypeList the same way initViews does, then flips
			// both the display and the list.
			boolean isOn = false;
			for(int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); ++i)
			{
				if(CreateGroupMainActivity.msgTypeList.get(i).getIndex() == 9)
				{
					isOn = true;
				}
			}
			
			if(isOn)
			{
				switchButton.setImageResource(R.mipmap.switch_off_icon);
				describeView.setVisibility(View.VISIBLE);
				operateLayout.setVisibility(View.GONE);
				splitView.setVisibility(View.GONE);
				// Removes only the first entry with index 9; the break also keeps the loop from
				// skipping the element that shifts into slot i.
				for(int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); ++i)
				{
					if(CreateGroupMainActivity.msgTypeList.get(i).getIndex() == 9)
					{
						CreateGroupMainActivity.msgTypeList.remove(i);
						break;
					}
				}
				
				
			}
			else
			{
				switchButton.setImageResource(R.mipmap.switch_on_icon);
				describeView.setVisibility(View.GONE);
				operateLayout.setVisibility(View.VISIBLE);
				splitView.setVisibility(View.VISIBLE);
				
				// Turning tips on adds a fresh entry with index 9 and scale 1.
				IndexScale indexScale = new IndexScale();
				indexScale.setIndex(9);
				indexScale.setScale(1);
				
				CreateGroupMainActivity.msgTypeList.add(indexScale);
			}
			break;			
		case R.id.tv_send://done
			// Clear then addAll replaces the shared list with this screen's edited copy before
			// closing.
			CreateGroupMainActivity.memberItems.clear();
			CreateGroupMainActivity.memberItems.addAll(tips);
			finish();
			break;
		default:			
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Keeps the screen awake while this activity is shown, but only when
		// Constants.isChromeBook is set.
		if(Constants.isChromeBook)	{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		setContentView(R.layout.activity_tip_create);
		
		initViews();
		initTipList();
		setListeners();
	}
	
	@Override
	protected void onPause()
	{
		// Constants.isStop stays true while the activity is paused, and onResume sets it back to
		// false.
		Constants.isStop = true;
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		Constants.mContext = this;
		Constants.isStop = false;
		// Re-sorts and recopies memberItems on every resume, so any change made to it while this
		// screen was away shows up in the list.
		if(CreateGroupMainActivity.memberItems.size() > 1)
		{
			sortTips(CreateGroupMainActivity.memberItems, CreateGroupMainActivity.memberItems.size());
		}
		tips.clear();
		tips.addAll(CreateGroupMainActivity.memberItems);
		// The adapter is null only if onResume runs before initTipList has built it.
		if(tipAdapter != null)
			tipAdapter.notifyDataSetChanged();
		super.onResume();
		
		// Checked after super.onResume, and it closes the screen whenever Constants.isActive is
		// false.
		if(!Constants.isActive)
		{
			finish();
		}
		
		// When NoticeSender has a handler, this resets Constants.backgroundUnReadCount to 0 and
		// sends it a message with what set to 5.
		if(NoticeSender.handler != null)
		{
			Message	msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.handler.sendMessage(msg);
		}
	}
}
