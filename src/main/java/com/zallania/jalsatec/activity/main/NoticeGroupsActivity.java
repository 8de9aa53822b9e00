/*
 * Shows the main list of notice groups, subscribed channels and the notification-center entry,
 * sorts them with a many-tier comparator and opens the matching screen when one is tapped. Other
 * components drive it by posting numbered messages to the static noticeHandler. Most refreshes end
 * in updateGroupList, a background rebuild that merges bursts of requests and swaps the sorted
 * result into groupList on the UI thread. The adapter, comparator and workers all read the same
 * static maps and lists on MainActivity, Constants and this class. While resumed it also receives
 * group and join-apply events, stores them through ApplyDao, and drives the camera torch for
 * flashlight messages.
 */
package com.zallania.jalsatec.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.SafetyChannelDao;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.android.mobile_emergency.app.db.SubscribedChannelDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.DisableLoadMoreSlideListView;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.NoticeGroupsAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.Notice;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.MuteCommandParser;
import com.zallania.zxing.CaptureActivity;
import api.ApplyActionListener;
import api.ApplyEventListener;
import logging.Logger;
import logging.DebugLog;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself with JNIMsgProxy's listener lists in onResume and removes itself
 * in onPause, so the apply and group callbacks at the end reach it only while it is in the
 * foreground. Each callback only posts a message, so the real work runs on the handler's thread or
 * the shared thread pool.
 */
public class NoticeGroupsActivity extends BaseActivity implements OnClickListener,ApplyActionListener,ApplyEventListener{
	ImageView loadingImage;
	
	private LinearLayout rightImageLayout;
	private ImageView addImage;
	
	public static boolean isLoaded = true;
	View scanView;
	View createGroupView;
	View subscribeView;
	View createCircleView;
	View scanSplitView;
	View createGroupSplitView;
	private View placeholderView;
	View menuView;
	BubbleLayout bubbleLayout;
	
	SurfaceView surfaceView;
	/**
	 * Holder of the hidden SurfaceView that the camera preview is attached to before the torch is
	 * switched on. It is static, so message 13 can only open the camera once this is non-null and
	 * isSurfaceCreated is true.
	 */
	public static SurfaceHolder surfaceHolder;
	/**
	 * Assigned in initData on the UI thread, so every case of handleMessage runs there. It stays
	 * null until the first onCreate, which is why most posters check it before sending.
	 */
	public static Handler noticeHandler;// 通信处理类
	/**
	 * Tracks whether the torch is meant to be lit. Each path that fails to open or configure the
	 * camera sets it back to false, so it should not be read as proof that a camera is open.
	 */
	static boolean isFlashOn = false;
	/**
	 * Private message codes that onGroupOperated and onMembersRemoved post so that their database
	 * work is scheduled from the handler.
	 */
	private static final int MSG_OPERATE_GROUP = 11;
	private static final int MSG_UPDATE_NUM = 12;
	LinearLayout sinceStateLayout;
	private ImageView backButton;
	TextView titleView;
	/**
	 * Channel entries built by message 23 from the subscribed_channels array. Each has isChannel
	 * set and the channel id as its group id. updateGroupList and message 23 strip the old channel
	 * entries from their lists and then append this list.
	 */
	public static List< GroupEntity > channelList = new ArrayList<GroupEntity>();
	/**
	 * Menu configuration for each subscribed channel, replaced as a whole by message 23. The
	 * comparator and the item-click handler scan it by channel id to find the menu JSON and
	 * channel type.
	 */
	public static List<MenuItemConfig> safetyChannelList = new ArrayList<MenuItemConfig>();

	/**
	 * Set to true by surfaceCreated. Nothing in this class sets it back, so after the first
	 * creation message 13 treats the surface as ready.
	 */
	public static boolean isSurfaceCreated = false;
	private DisableLoadMoreSlideListView groupListView ;
	public static boolean isDataLoaded = false;
	public static boolean isMessageSyncing = false;
	public static boolean isTitleUpdating = false;
	
	RelativeLayout searchGroupLayout;
	private PopupWindow popupWindow;

	public static Map< String , Byte > groupTypeMap = new HashMap< String , Byte >();
	public static Map< String , Integer > groupCountMap = new HashMap< String , Integer >();
	/**
	 * Backing list of the adapter. Every change here is made in place (clear/addAll, remove,
	 * sort), so the adapter keeps a valid reference. Click positions index straight into it, so it
	 * must match what the list view shows.
	 */
	public static List< GroupEntity > groupList = new ArrayList<GroupEntity>();
	NoticeGroupsAdapter adapter;
	RelativeLayout errorLayout;
	boolean isLoading = false;
	/**
	 * True until the end of the first onResume. On that first resume it blocks the request made
	 * when no group-list response has arrived yet, and it enables the one-time message 58 check
	 * for accounts that contain "@".
	 */
	boolean isFirstLaunch = true;
	Camera camera;
	/**
	 * Opened when the activity object is built, using the account name at that moment. It holds
	 * per-group unread counts under the bare group id, system counts under sys_group_unread_ plus
	 * the id, and channel counts under channel_ plus the id, which message 23 writes.
	 */
	SharedPreferences unreadPreferences = MyApplication.getInstance().getSharedPreferences(  Constants.account+"unread_info" , Context.MODE_PRIVATE );
	
	
	/**
	 * Orders groups for display; a negative result puts obj1 first. Each tier is tried only when
	 * all earlier tiers tie: sticky order, warning state, warning time, unread state, unread time,
	 * channel rank, stored channel unread, special-entry rank, latest activity time, then name.
	 * The magnitude returned (10/-1 for the first tier, 9/-2 for the next, down to 1/-10 for
	 * names) records which tier decided, but Collections.sort only uses the sign.
	 */
	private final Comparator<GroupEntity> stickyComparator = new Comparator<GroupEntity>() {
	    @android.annotation.SuppressLint("DefaultLocale")
		@Override   // 负值说明 传进来的参数(obj1)比(obj2)小， 0 则相等，正值说明参数比(obj2)大
		public int compare(GroupEntity obj1, GroupEntity obj2) {
			
			// Sticky orders are read from account-scoped preferences on every comparison. The key
			// prefix depends on the kind: channel_ for channels, safety_network_ for the
			// notification center (id -3), and group_ for the rest. A missing key gives -1, which
			// is treated as 0, meaning not pinned.
			SharedPreferences sharedPreferences = NoticeGroupsActivity.this.getSharedPreferences(Constants.account+"_sticky_on_top", Context.MODE_PRIVATE);
			int stickyOnTop1 = 0;
			int stickyOnTop2 = 0;
			
			if(obj1.isChannel())
			{
				stickyOnTop1 = sharedPreferences.getInt( "channel_sticky_order_"+obj1.getGroupId() , -1);
				if(stickyOnTop1 == -1)
				{
					stickyOnTop1 = 0;
				}
			}
			else if(obj1.getGroupId() == -3) 
			{
				stickyOnTop1 = sharedPreferences.getInt( "safety_network_sticky_order_"+obj1.getGroupId() , -1);
				if(stickyOnTop1 == -1)
				{
					stickyOnTop1 = 0;
				}
			}
			else 
			{
				stickyOnTop1 = sharedPreferences.getInt( "group_sticky_order_"+obj1.getGroupId() , -1);
				if(stickyOnTop1 == -1)
				{
					stickyOnTop1 = 0;
				}
			}
			if(obj2.isChannel())
			{
				stickyOnTop2 = sharedPreferences.getInt( "channel_sticky_order_"+obj2.getGroupId() , -1);
				if(stickyOnTop2 == -1)
				{
					stickyOnTop2 = 0;
				}
			}
			else if(obj2.getGroupId() == -3) 
			{
				stickyOnTop2 = sharedPreferences.getInt( "safety_network_sticky_order_"+obj2.getGroupId() , -1);
				if(stickyOnTop2 == -1)
				{
					stickyOnTop2 = 0;
				}
			}
			else 
			{
				stickyOnTop2 = sharedPreferences.getInt( "group_sticky_order_"+obj2.getGroupId() , -1);
				if(stickyOnTop2 == -1)
				{
					stickyOnTop2 = 0;
				}
			}
		
			// A larger sticky value sorts earlier. Example: obj1 stored 0 and obj2 stored 3 give 3
			// - 0 = 3, which is positive, so the method returns 10 and obj2 is placed before obj1.
			int proity1 = stickyOnTop2 - stickyOnTop1;
			
			if(proity1 == 0)
			{
				// A group counts as warning when any of these hold for its id string: a positive
				// to-do task count, a non-empty location-report map, a non-empty alert map, a
				// flagged, marked or pending entry, or an ongoing muster list with entries.
				ConcurrentHashMap<String, LocationReport> mapDb = MainActivity.locationMap.get(obj1.getGroupId()+"");
				ConcurrentHashMap<String, Alert> cbDb = MainActivity.alertMap.get(obj1.getGroupId()+"");
				Long count1 = Constants.taskMToDoCount.get(obj1.getGroupId()+"");
				long taskCount1 = 0;
				if(count1 != null && count1 > 0)
				{
					taskCount1 = count1;
				}
				boolean zb1 = false;
				boolean wb1 = false;
				boolean muster1 = false;
				boolean assessment1 = false;
				if(MainActivity.flaggedGroups.get(obj1.getGroupId()+"") != null)
				{
					zb1 = true;
				}
				if(MainActivity.markedGroups.get(obj1.getGroupId()+"") != null)
				{
					wb1 = true;
				}
				if(Constants.ongoingMusterGroupIds.get(obj1.getGroupId()+"") != null && Constants.ongoingMusterGroupIds.get(obj1.getGroupId()+"").size() > 0)
				{
					muster1 = true;
				}
				if(MainActivity.pendingGroups.get(obj1.getGroupId()+"") != null)
				{
					assessment1 = true;
				}
				boolean isWarning1 = false;
				if((taskCount1 > 0 ) || ( (mapDb != null) && mapDb.size() > 0)  ||  ( (cbDb != null) && cbDb.size() > 0)   || zb1 || wb1 || muster1  || assessment1)
				{
					isWarning1 = true;
				}
				
				
				boolean zb2 = false;
				if(MainActivity.flaggedGroups.get(obj2.getGroupId()+"") != null)
				{
					zb2 = true;
				}
				// The obj1 locals (mapDb, cbDb, count1, taskCount1) are reused for obj2 from here
				// on. isWarning1 has already been settled from them, so only the assessment counts
				// below can still change it.
				mapDb = MainActivity.locationMap.get(obj2.getGroupId()+"");
				cbDb = MainActivity.alertMap.get(obj2.getGroupId()+"");
				boolean wb2 = false;
				if(MainActivity.markedGroups.get(obj2.getGroupId()+"") != null)
				{
					wb2 = true;
				}
				boolean muster2 = false;
				if(Constants.ongoingMusterGroupIds.get(obj2.getGroupId()+"") != null && Constants.ongoingMusterGroupIds.get(obj2.getGroupId()+"").size() > 0)
				{
					muster2 = true;
				}
				count1 = Constants.taskMToDoCount.get(obj2.getGroupId()+"");
				taskCount1 = 0;
				if(count1 != null && count1 > 0)
				{
					taskCount1 = count1;
				}
				boolean assessment2 = false;
				if(MainActivity.pendingGroups.get(obj2.getGroupId()+"") != null)
				{
					assessment2 = true;
				}
				boolean isWarning2 = false;
				
				// Site and threat assessment to-do counts are added together, and a positive total
				// also marks the group as warning. The empty catch keeps a failed lookup from
				// aborting the sort.
				try {
					long assessSite = 0l;
					if(Constants.assessSiteToDoCount.get(obj1.getGroupId()+"") != null)
					{
						assessSite = Constants.assessSiteToDoCount.get(obj1.getGroupId()+"");
					}
					if(Constants.assessThreatToDoCount.get(obj1.getGroupId()+"") != null)
					{
						assessSite += Constants.assessThreatToDoCount.get(obj1.getGroupId()+"");
					}
					if(assessSite >0)
					{
						isWarning1 = true;
					}
				}
				catch (Exception ex)
				{
					
				}
				
				try {
					long assessSite = 0l;
					if(Constants.assessSiteToDoCount.get(obj2.getGroupId()+"") != null)
					{
						assessSite = Constants.assessSiteToDoCount.get(obj2.getGroupId()+"");
					}
					if(Constants.assessThreatToDoCount.get(obj2.getGroupId()+"") != null)
					{
						assessSite += Constants.assessThreatToDoCount.get(obj2.getGroupId()+"");
					}
					
					if(assessSite > 0)
					{
						isWarning2 = true;
					}
				}
				catch (Exception ex)
				{
				}
				if(((taskCount1 > 0 ) || ( (mapDb != null) && mapDb.size() > 0)  ||  ( (cbDb != null) && cbDb.size() > 0)   || zb2 || wb2 || muster2 || assessment2) || isWarning2)
				{
					isWarning2 = true;
				}
				// Warning groups come first. If only obj2 warns, 1 - 0 = 1, so the method returns
				// 9 and obj2 is placed before obj1.
				proity1 = (isWarning2?1:0) - (isWarning1?1:0);
				if (proity1 == 0) {
					// Among groups with equal warning state, only non-channel warning groups get a
					// time: their last send time, or the receive time when the send time is 0. All
					// others use 0. Example: lastTime1 = 500 and lastTime2 = 800 give 300, so the
					// method returns 8 and the newer obj2 goes first.
					long lastTime1 = 0,lastTime2 = 0;
					if(!obj1.isChannel())
					{
						if(isWarning1)
						{
							lastTime1 = obj1.getLastMessageEntity().getSendTime();
							if(lastTime1 == 0)
							{
								lastTime1 = obj1.getLastMessageEntity().getReceiveTime();
							}
						}
					}
					if(!obj2.isChannel())
					{
						if(isWarning2)
						{
							lastTime2 = obj2.getLastMessageEntity().getSendTime();
							if(lastTime2 == 0)
							{
								lastTime2 = obj2.getLastMessageEntity().getReceiveTime();
							}
						}
					}
					proity1 = (int) (lastTime2 - lastTime1);			
					Logger.log("jdoe", "proity2="+proity1);
					if (proity1 == 0) {
						// A group's unread count is its plain count plus its system count. Groups
						// with any unread count come before groups with none.
						SharedPreferences unreadPreferences1 = NoticeGroupsActivity.this.unreadPreferences;
						int unReadCount1 = unreadPreferences1.getInt( obj1.getGroupId()+"" , 0 );
						int unReadCount2 = unreadPreferences1.getInt( obj2.getGroupId()+"" , 0 );
						try {
							unReadCount1 += unreadPreferences1.getInt( "sys_group_unread_"+obj1.getGroupId() , 0 );
							unReadCount2 += unreadPreferences1.getInt( "sys_group_unread_"+obj2.getGroupId() , 0 );
						}
						catch (Exception ex){
							
						}
						boolean unread1 = false;
						boolean unread2 = false;
						if (unReadCount1 > 0) {
							unread1 = true;
						}
						if (unReadCount2 > 0) {
							unread2 = true;
						}
						proity1 = (unread2?1:0) - (unread1?1:0);
						// Same time rule as the warning tier, but applied only to unread
						// non-channel groups, so newer unread conversations rise above older ones.
						if (proity1 == 0) {
							lastTime1 = 0;
							lastTime2 = 0;
							if(!obj1.isChannel())
							{
								if(unread1)
								{
									lastTime1 = obj1.getLastMessageEntity().getSendTime();
									if(lastTime1 == 0)
									{
										lastTime1 = obj1.getLastMessageEntity().getReceiveTime();
									}
								}
							}
							if(!obj2.isChannel())
							{
								if(unread2)
								{
									lastTime2 = obj2.getLastMessageEntity().getSendTime();
									if(lastTime2 == 0)
									{
										lastTime2 = obj2.getLastMessageEntity().getReceiveTime();
									}
								}
							}
							proity1 = (int) (lastTime2 - lastTime1);			
							Logger.log("jdoe", "proity2="+proity1);
							if (proity1 == 0) {
								boolean unreadChannel1 = false;
								boolean unreadChannel2 = false;
								
								// For a channel with no stored unread count, an update can be
								// derived from its menu JSON when safetyCenterUserType is 1 or 2.
								// Any item with has_new_update 1 counts, except items of menu_type
								// 4 for type 1 and of menu_type 2 for type 2. Parse failures leave
								// the channel marked as read.
								if(obj1.isChannel())
								{
									if(unreadPreferences1 != null)
									{
										int unreadChannel = unreadPreferences1.getInt( "channel_"+obj1.getGroupId() , 0 );
										if(unreadChannel == 0)
										{
											if(Constants.safetyCenterUserType != 0)
											{
												String menuItemJson = "";
												try {
													for(int k = 0; k < safetyChannelList.size(); k++)
													{
														if(safetyChannelList.get(k).getChannelId().equals(""+obj1.getGroupId()))
														{
															menuItemJson = safetyChannelList.get(k).getMenuItemJson();
															break;
														}
													}
												}
												catch (Exception ex)
												{
													
												}
												JSONArray jsonArray = null;
												if(menuItemJson != null && !menuItemJson.equals("") && Constants.safetyCenterUserType != 0)
												{
													try {
														jsonArray = new JSONArray(menuItemJson);
														for(int i = 0; i < jsonArray.length(); i++)
														{
															JSONObject menuSubItemObject = null;
															try {
																menuSubItemObject = jsonArray.getJSONObject(i);
																int menuType = menuSubItemObject.getInt("menu_type");
																int hasUpdate = menuSubItemObject.getInt("has_new_update");
																if(Constants.safetyCenterUserType == 1)
																{
																	if((hasUpdate == 1) && menuType !=4 )
																	{
																		unreadChannel = 1;
																	}
																}
																else if(Constants.safetyCenterUserType == 2)
																{
																	if(hasUpdate == 1 && menuType !=2)
																	{
																		unreadChannel = 1;
																	}
																}
															}
															catch (JSONException e) {
																e.printStackTrace();
															}
														}
														
													}
													catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}
										}
										if (unreadChannel > 0) {
											unreadChannel1 = true;
										}
										
									}
								}
								// the notification center always ranks as an unread channel
								int channelFlag1 = unreadChannel1 ? 1 : 0;
								if (obj1.getGroupId() == -3) {
									channelFlag1 = 2;
								}
								if(obj2.isChannel())
								{
									if(unreadPreferences1 != null)
									{
										int unreadChannel = unreadPreferences1.getInt( "channel_"+obj2.getGroupId() , 0 );
										if(unreadChannel == 0)
										{
											if(Constants.safetyCenterUserType != 0)
											{
												String menuItemJson = "";
												try {
													for(int k = 0; k < safetyChannelList.size(); k++)
													{
														if(safetyChannelList.get(k).getChannelId().equals(""+obj2.getGroupId()))
														{
															menuItemJson = safetyChannelList.get(k).getMenuItemJson();
															break;
														}
													}
												}
												catch (Exception ex)
												{
													
												}
												JSONArray jsonArray = null;
												if(menuItemJson != null && !menuItemJson.equals("") && Constants.safetyCenterUserType != 0)
												{
													try {
														jsonArray = new JSONArray(menuItemJson);
														for(int i = 0; i < jsonArray.length(); i++)
														{
															JSONObject menuSubItemObject = null;
															try {
																menuSubItemObject = jsonArray.getJSONObject(i);
																int menuType = menuSubItemObject.getInt("menu_type");
																int hasUpdate = menuSubItemObject.getInt("has_new_update");
																if(Constants.safetyCenterUserType == 1)
																{
																	if((hasUpdate == 1) && menuType !=4 )
																	{
																		unreadChannel = 1;
																	}
																}
																else if(Constants.safetyCenterUserType == 2)
																{
																	if(hasUpdate == 1 && menuType !=2)
																	{
																		unreadChannel = 1;
																	}
																}
															}
															catch (JSONException e) {
																e.printStackTrace();
															}
														}
													}
													catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}
										}
										if (unreadChannel > 0) {
											unreadChannel2 = true;
										}
										else {
											unreadChannel2 = false;
										}
									}
								}
								else
								{
									unreadChannel2 = false;
								}
								// Rank is 2 for the notification center, 1 for an unread channel
								// and 0 otherwise, and the higher rank goes first. Example: obj1
								// is -3 (rank 2) and obj2 is an unread channel (rank 1), so 1 - 2
								// = -1, the method returns -6 and obj1 goes first.
								proity1 = (obj2.getGroupId() == -3 ? 2 : (unreadChannel2?1:0)) - channelFlag1;
								if (proity1 == 0) {
									// This check reads only the stored channel_ counts and ignores
									// flags derived from the menu JSON. Non-channel groups stay
									// false, so they never win this tier.
									boolean hasUnread1 = false;
									boolean hasUnread2 = false;
									
									try {
										SharedPreferences unreadPreferences = getSharedPreferences( Constants.account+"unread_info" , Context.MODE_PRIVATE );
										if (obj1.isChannel()) {
											int unreadChannel = unreadPreferences.getInt( "channel_"+obj1.getGroupId() , 0 );
											if (unreadChannel > 0) {
												hasUnread1 = true;
											}else {
												hasUnread1 = false;
											}
										}
										if (obj2.isChannel()) {
											int unreadChannel = unreadPreferences.getInt( "channel_"+obj2.getGroupId() , 0 );
											if (unreadChannel > 0) {
												hasUnread2 = true;
											}else {
												hasUnread2 = false;
											}
										}
									}
									catch (Exception ex)
									{
										
									}
									proity1 = (hasUnread2?1:0) - (hasUnread1?1:0);
									if (proity1 == 0) {
										// Special entries rank by id: -3 ranks 2, -1 and -2 rank
										// 1, and regular groups rank 0, so these fixed entries sit
										// above ordinary groups once all earlier tiers tie.
										int as1 = 0;
										if (obj1.getGroupId() == -1 || obj1.getGroupId() == -2 || obj1.getGroupId() == -3) {
											as1 = obj1.getGroupId() == -3 ? 2 : 1;
										}
										int as2 = 0;
										if (obj2.getGroupId() == -1 || obj2.getGroupId() == -2 || obj2.getGroupId() == -3) {
											as2 = obj2.getGroupId() == -3 ? 2 : 1;
										}
										proity1 = (as2) - (as1);
										if (proity1 == 0) {
											// Channels use updateTime divided by 1000; message 23
											// fills updateTime from the channel's latest incident.
											// Groups use the send time, or the receive time when
											// the send time is 0. Example: gTime1 = 100 and gTime2
											// = 50 give -50, so the method returns -9 and obj1
											// goes first.
											long gTime2 = obj2.getLastMessageEntity().getSendTime();
											long gTime1 = obj1.getLastMessageEntity().getSendTime();
											if(obj1.isChannel())
											{
												gTime1 = obj1.getUpdateTime()/1000;
											}
											else
											{
												if(gTime1 == 0)
												{
													if(obj1.getLastMessageEntity().getReceiveTime() != 0)
													{
														gTime1 = obj1.getLastMessageEntity().getReceiveTime();
													}
												}
											} 
											if(obj2.isChannel())
											{
												gTime2 = obj2.getUpdateTime()/1000;
											}
											else 
											{
												if(gTime2 == 0)
												{
													if(obj2.getLastMessageEntity().getReceiveTime() != 0)
													{
														gTime2 = obj2.getLastMessageEntity().getReceiveTime();
													}
												}
											}
												
											proity1 = (int) (gTime2 - gTime1);
											Logger.log("jdoe", "proity2="+proity1);
											if (proity1 == 0) {
												Logger.log("jdoe", "proity3="+(   obj1.getGroupName() == null) +(   obj2.getGroupName() == null));
												// The last tie-break is ascending by lowercased,
												// trimmed pinyin of the name. A null name becomes
												// the text "null" through string concatenation, and
												// identical names return 0.
												String first = PinyinHelper.getPinyin(  obj1.getGroupName()+"") ;
												String last = PinyinHelper.getPinyin(  obj2.getGroupName()+"");
												proity1 = first.trim().toLowerCase().compareTo(last.trim().toLowerCase());
												if (proity1 != 0) {
													proity1 = proity1 > 0 ? 1 : -10;
												}
											}
											else if (proity1 > 0) {
												proity1 = 2;
											}
											else {
												proity1 = -9;
											}
										}
										else {
											if (proity1 > 0) {
												proity1 = 3;
											}
											else {
												proity1 = -8;
											}
										}
									}
									else if (proity1 > 0) {
										proity1 = 4;
									}
									else {
										proity1 = -7;
									}
								}
								else if (proity1 > 0) {
									proity1 = 5;
								}
								else {
									proity1 = -6;
								}
							}
							else if (proity1 > 0) {
								proity1 = 6;
							}
							else {
								proity1 = -5;
							}
						}
						else if (proity1 > 0) {
							proity1 = 7;
						}
						else {
							proity1 = -4;
						}
					}
					else if (proity1 > 0) {
						proity1 = 8;
					}
					else {
						proity1 = -3;
					}
				}
				else if (proity1 > 0) {
					proity1 = 9;
				}
				else {
					proity1 = -2;
				}
			}
			else if (proity1 > 0) {
				proity1 = 10;
			}
			else {
				proity1 = -1;
			}
			return proity1;
		}
	};

	
	/**
	 * These two fields let bursts of updateGroupList calls share one worker. Callers raise
	 * refreshRequests under the activity lock, and isUpdatingList stops a second worker from
	 * starting while one is running.
	 */
	int refreshRequests = 0;
	boolean isUpdatingList = false;
	/**
	 * Reused by isTouchInView so that each touch event does not allocate a new Rect.
	 */
	private Rect touchRect = null;

	/**
	 * The order of steps matters. The content view must exist before initView looks up views, and
	 * initData reads titleView, backButton, addImage and groupListView, which initView and
	 * initTitleBar fill in. The list-response time is stamped here, so the hourly request in
	 * onResume counts from creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log("NoticeGroupsActivity", "onCreate");

        // Keeps the screen on for the whole window when the ChromeBook flag is set.
        if(Constants.isChromeBook)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
		
		setContentView(R.layout.activity_notice_groups);
		JNIMsgProxy.notice_group_list_res_time = System.currentTimeMillis();
		initView();
		initData();
		addListener();
		refreshFastAlertButton();
		
		if(MainActivity.mainHandler != null)
		{
			MainActivity.mainHandler.sendEmptyMessageDelayed( 99 , 1000  );
		}
		
		checkNotificationPermission();
	}

	/**
	 * Reuses the title-bar back button as a shortcut icon. It is shown while any of the shown,
	 * running or waiting flags is set and the hidden flag is clear, and it is hidden otherwise. A
	 * tap posts 98 to the main handler. It is called from onCreate, onResume and message 26, and
	 * exceptions are swallowed so callers are never interrupted.
	 */
	public void refreshFastAlertButton()
	{
		try {
			if(backButton != null)
			{
	        	if ((MainActivity.isFastAlertShown||MainActivity.isFastAlertRunning||MainActivity.isFastAlertWaiting) && !MainActivity.isFastAlertHidden) {
					backButton.setVisibility(View.VISIBLE);
	        		backButton.setImageResource(R.mipmap.fast_alert_main_icon);
	        		// Uses half of the small padding on each side so the wider icon fits into the
	        		// button's slot.
	        		int padding = getResources().getDimensionPixelOffset(R.dimen.padding_small);
	        		backButton.setPadding(padding/2, 0, padding/2, 0);
	        		backButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if( MainActivity.mainHandler != null){    		
				        		MainActivity.mainHandler.sendEmptyMessage( 98 );
				        	}
							
						}
					});	        		
	        	}
	        	else {
	        		backButton.setVisibility(View.GONE);
	        	}
			}	
		}
		catch (Exception ex)
		{
			
		}
	}

	/**
	 * Finds and styles the pop-up menu bubble and puts its arrow at the menu width plus a quarter
	 * of the check-icon width. The scan entry is hidden when isArc is set, and create-group is
	 * hidden when organizationShortNum is 0. All four menu entries are handled in onClick.
	 */
	private void initView() {
		menuView = findViewById(R.id.menu_view);
		bubbleLayout = (BubbleLayout) findViewById(R.id.bubbleLay);
		bubbleLayout.setBubbleColor(Color.WHITE);
		bubbleLayout.setArrowDirection(ArrowDirection.TOP);
		bubbleLayout.setCornersRadius(20.0F);
		bubbleLayout.setStrokeColor(getResources().getColor(R.color.gray));
		bubbleLayout.setStrokeWidth(2.0F);
		bubbleLayout.setArrowPosition(getResources().getDimension(R.dimen.group_menu_width)
				+ getResources().getDimension(R.dimen.check_icon_width) / 4.0F);
		scanView = findViewById(R.id.scan_view);
		scanSplitView = findViewById(R.id.scan_split_view);
		if (Constants.isArc) {
			scanView.setVisibility(View.GONE);
			scanSplitView.setVisibility(View.GONE);
		}
		createGroupSplitView = findViewById(R.id.create_group_split_view);
		createGroupView = findViewById(R.id.create_group_view);
		if (Constants.organizationShortNum == 0) {
			createGroupView.setVisibility(View.GONE);
			createGroupSplitView.setVisibility(View.GONE);
		}
		else {
			createGroupView.setVisibility(View.VISIBLE);
			createGroupSplitView.setVisibility(View.VISIBLE);
		}
		createCircleView = findViewById(R.id.create_circle_view);
		subscribeView = findViewById(R.id.subscribe_view);
		createGroupView.setOnClickListener(this);
		createCircleView.setOnClickListener(this);
		subscribeView.setOnClickListener(this);
		scanView.setOnClickListener(this);
		searchGroupLayout = (RelativeLayout) findViewById(R.id.search_group_lay);
		initTitleBar();
		errorLayout = (RelativeLayout) findViewById(R.id.error_lay);
		groupListView = (DisableLoadMoreSlideListView) findViewById(R.id.lv_noticegroups);
		groupListView.initSlideMode(SlideListView2.MOD_BOTH);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		sinceStateLayout = (LinearLayout) findViewById(R.id.lay_since_state);
		surfaceHolder = surfaceView.getHolder();
		// The callback only records creation. Changes and destruction are just logged, so camera
		// code must not treat the holder as torn down here.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Logger.log("jdoe", "Noticegroups surfaceChanged");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Logger.log("jdoe", "Noticegroups surfaceCreated");
				isSurfaceCreated = true;
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Logger.log("jdoe", "Noticegroups surfaceDestroyed");
			}
		});
		// The push-buffers type is the one that camera preview on early platform versions needs
		// for this surface.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void initTitleBar() {
		loadingImage = (ImageView) this
				.findViewById(R.id.iv_loading);// 等待图片
		backButton = (ImageView) this.findViewById( R.id.back_btn);
        rightImageLayout = (LinearLayout) this.findViewById( R.id.lay_right_imageview);
        addImage = (ImageView) this.findViewById( R.id.iv_add );
    	titleView = (TextView) this.findViewById(R.id.tv_common_title);
	}

	/**
	 * Attaches the list and menu listeners. It must run after initView, because every view it uses
	 * is found there.
	 */
	private void addListener() {
		menuView.setOnClickListener( new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				menuView.setVisibility( View.GONE );				
			}
			
		} );
		
		searchGroupLayout.setOnClickListener( new OnClickListener() {		
		
			@Override
			public void onClick( View v )
			{				
				final Intent intent = new Intent( NoticeGroupsActivity.this ,
						NoticeGroupSearchActivity.class );
				startActivity( intent );					
			}
			
		} );
		
		// Hides the menu when a touch lands outside the bubble. Returning false leaves the event
		// to the list, so scrolling and clicks still work.
		groupListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (!isTouchInView(bubbleLayout, (int)event.getX(), (int)event.getY())) {
					menuView .setVisibility( View.GONE );
				}
				return false;
			}
		});
		
		groupListView .setOnItemClickListener( new OnItemClickListener()
		{
			public void onItemClick( AdapterView< ? > parent , View view ,
					final int position , long id )
			{
				try {
					GroupEntity g = groupList.get(position);
					try {
						DebugLog.log("NoticegroupsActivity", "setOnItemClickListener position="+position);
					}
					catch (Exception ex)
					{
						
					}
					// Channels open their own screen with the channel type and menu JSON taken
					// from safetyChannelList. If no entry matches, both extras are empty strings.
					if (g.isChannel()) {
						Intent intent = new Intent( NoticeGroupsActivity.this , SafetyChannelActivity.class );
						intent.putExtra( "channelId", ""+ g.getGroupId());
						intent.putExtra( "name",g.getGroupName());
						String channelType = "";
						String menuItemJson = "";
						try {
							for(int k = 0; k < safetyChannelList.size(); k++)
							{
								Logger.log("jd", "list getMenuItemJson="+safetyChannelList.get(k).getMenuItemJson());
								if(safetyChannelList.get(k).getChannelId().equals(""+g.getGroupId()))
								{
									channelType = safetyChannelList.get(k).getChannelType();
									menuItemJson = safetyChannelList.get(k).getMenuItemJson();
									break;
								}
							}
						}
						catch (Exception ex)
						{
							
						}
						intent.putExtra( "channel_type", channelType);
						intent.putExtra( "channel_menu_items", menuItemJson);
						startActivity( intent );
					}else if (g.getGroupId() == -1 || g.getGroupId() == -2){
						Intent intent = new Intent ( NoticeGroupsActivity.this , ExtendGroupActivity.class );
						intent.putExtra("group", g);
						startActivity(intent);
					}else if(g.getGroupId() == -3)
					{
						Intent intent = new Intent(NoticeGroupsActivity.this,NotificationCenterActivity.class);
						startActivity( intent );
					}else {
						Intent intent = new Intent();
						intent.setClass( NoticeGroupsActivity.this , ChatActivity.class );
						Bundle b = new Bundle();
						b.putSerializable( "groupEntity" , g );
						intent.putExtras( b );
						startActivity( intent );
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		} );
		
		// Long press shows the full group name in a dialog. Returning true consumes the gesture,
		// so no item click follows it.
		groupListView .setOnItemLongClickListener( new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					GroupEntity g = groupList.get(position);
					if(g != null)
					{
						// The dialog is built on Constants.mContext, which onResume sets to this
						// activity, so it appears on whichever screen was resumed last.
						MyMessageDialog.Builder b = new MyMessageDialog.Builder(
								Constants.mContext );
						b .setTitle( "" );						
						b .setMessage( g.getGroupName() );

						b .setCancelable( true );
						b .setPositiveButton( R.string.ok ,
										new android.content.DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialog ,
													int which )
											{
												dialog .dismiss();
											}
										} );
						b .create() .show();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				return true;
			}
		});
		
		addImage.setOnClickListener(this);
	}

	/**
	 * Creates noticeHandler, which dispatches on msg.what to refresh, sort, store and torch
	 * actions. It then sets the initial title, shows the add icon and binds the adapter to
	 * groupList. Because the adapter is built last, handler cases check adapter for null in case
	 * they run before it exists.
	 */
	private void initData() {
		noticeHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				// 接收消息
				super.handleMessage(msg);
				Logger.log("jdoe", "NoticeGroupsActivity handler msg.what="+msg.what);
				switch (msg.what) {
					
					// Queues the bundle for GroupListRefresher and starts it only if no refresh is
					// running. A running refresher is expected to drain pendingBundles itself.
					case 1:
					{
						Bundle bundle = msg.getData();
						GroupListRefresher.pendingBundles.add(bundle);
						if (!GroupListRefresher.refreshing) {
							new GroupListRefresher().startRefresh();
						}
						break;
					}
						
					case 2:
					{
						MessageEntity t = (MessageEntity) (msg.getData()
								.getSerializable( "message" ));
						if (adapter != null) {
							adapter.updateMessage( t );
						}
						break;
					}

					// Brings each ordinary group's preview up to date from three sources, in
					// order: the newest cached message, the newest alert, then the newest location
					// report. Each replaces the preview only when it is newer than both of the
					// current preview's times. The fixed entries -1, -2 and -3 are skipped.
					case 3:
					{
						Iterator it = MainActivity.groupMap.keySet().iterator();
						while (it.hasNext()) {
							String key =  it.next()+"";
							if(key.equals("-1") || key.equals("-2")|| "-3".equals(key)  )
							{
								continue;
							}
							try
							{
								MessageEntity last = MainActivity.lastMessageMap
										.get(key);
								
								if(last != null)
								{
									long msgSendTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getSendTime();
									long msgReceiveTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getReceiveTime();
									Logger
									.log(
											"jdoe",
											"setLastMessage groupname="+MainActivity.groupMap  .get(key).getGroupName()+"lasMessageEntity="+last.getSendTime()+"mesagetime="+last.getReceiveTime());										
									// Example: the preview has send time 1000 and receive time
									// 1200, and the cached message has send time 1100. 1100 is not
									// above 1200, so the receive-time branch decides instead.
									if(last.getSendTime() > 0 && last.getSendTime()>msgSendTime && last.getSendTime()>msgReceiveTime)
									{
										MainActivity.groupMap  .get(key)
										.setLastMessageEntity(last);
									}
									else if(last.getReceiveTime() > 0  && last.getReceiveTime()>msgSendTime && last.getReceiveTime()>msgReceiveTime)
									{
										MainActivity.groupMap .get(key)
										.setLastMessageEntity(last);
									}
								}
								
								ConcurrentHashMap< String , Alert > df = MainActivity.alertMap.get( key );
								LocationReport latestLocation = null;
								if (df != null && df.size() > 0) {
									Alert latestAlert = null;
									// The newest alert is the one with the largest alert id. That
									// id is compared against message times and stored as the
									// preview time, so alert ids act as timestamps here. The
									// synthetic preview carries the alert's end time in its
									// alertId field, with message type 3 and content type 15.
									for (Iterator iterator2 = df.keySet().iterator(); iterator2.hasNext();) {
										String uId = (String) iterator2.next();
										if(latestAlert == null)
										{
											latestAlert = df.get(uId);
										}
										else
										{
											if(df.get(uId).getAlertId() > latestAlert.getAlertId())
											{
												latestAlert = df.get(uId);
											}
										}									
									}
									if(latestAlert == null)
									{
										latestAlert  = new Alert();
									}
									long msgSendTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getSendTime();
									long msgReceiveTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getReceiveTime();
									if((msgSendTime == 0 && msgReceiveTime == 0) || (latestAlert.getAlertId() > msgSendTime &&latestAlert.getAlertId() > msgReceiveTime))
									{	
											MessageEntity messageEntity = new MessageEntity();
											messageEntity.setSenderName( latestAlert .getSenderName() );
											messageEntity.setTime(  latestAlert .getAlertId() );
											messageEntity .setContent( getString(R.string.ChatActivity_str4)
													+  " " + latestAlert .getAlertName() );
											messageEntity.setMessageType( (byte) 3 );
											messageEntity .setAlertId( latestAlert .getEndTime() );
											
											messageEntity .setAlertName( latestAlert .getAlertName() );
											messageEntity .setAlertLevel( latestAlert .getAlertLevel() );
											messageEntity .setContentType( (byte) 15 );
											// A sender id that is not numeric throws here. The
											// outer catch then skips the rest of this group,
											// including its location check.
											messageEntity.setSenderId(Long.parseLong(latestAlert .getSenderId()) );
											MainActivity.groupMap  .get(key).setLastMessageEntity(messageEntity);

									}
								}
								
								ConcurrentHashMap< String , LocationReport > dff = MainActivity.locationMap
										.get(key);
								if (dff != null && dff.size() > 0) {
									for (Iterator iterator2 = dff.keySet().iterator(); iterator2.hasNext();) {
										String uId = (String) iterator2.next();
										if(latestLocation == null)
										{
											latestLocation = dff.get(uId);
										}
										else
										{
											if(dff.get(uId).getTime() > latestLocation.getTime())
											{
												latestLocation = dff.get(uId);
											}
										}									
									}
									if(latestLocation == null)
									{
										latestLocation = new LocationReport();
									}
									long msgSendTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getSendTime();
									long msgReceiveTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getReceiveTime();
									if( (latestLocation.getTime() > msgSendTime && latestLocation.getTime() > msgReceiveTime))
									{	
										MessageEntity messageEntity = new MessageEntity();
										messageEntity .setSenderName( latestLocation .getUserName() );
										messageEntity.setTime(  latestLocation .getTime() );
										messageEntity .setSenderId(latestLocation .getUserId() );
										messageEntity .setContent( getString(R.string.ChatActivity_str5)
												+  " " + latestLocation .getUserName() );
										messageEntity.setMessageType( (byte) 1 );
										messageEntity.setContentType( (byte) 17 );
										MainActivity.groupMap  .get(key).setLastMessageEntity(messageEntity);
									}
								}
							} catch (Exception e) {
							}
						}
						// The pool task only posts back to the UI thread, so the sort and the
						// adapter refresh run on the main thread. This keeps them from racing
						// other changes to groupList.
						LoginActivity.threadPool.execute( new Runnable()
						{
							public void run()
							{
								runOnUiThread( new Runnable()
								{
									public void run()
									{
										try {
											Collections.sort(groupList ,  stickyComparator  ); 
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (adapter  != null) {
											adapter
											.notifyDataSetChanged();
										}
									}
								} );
							}
						} );
						break;
					}
					// Refreshes the mute banner and the title. When this activity is the current
					// context, only the title changes. Otherwise the error banner is updated as
					// well.
					case 5:
					{
						DebugLog.log("jdoe", "noticegroupsActivity1 what=6");
						refreshMuteLayout();
						Context ctxtt = Constants.mContext;
						if (ctxtt != null && ctxtt instanceof NoticeGroupsActivity && titleView != null) {
							if (Constants.isOffline) {
								if (MainActivity.isLoggingIn  ) {
									titleView.setText( getResources().getString( R.string.login_waiting_info ) );
									titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
									loadingImage.setVisibility( View.VISIBLE );
									// Starts the rotating loading icon with a linear interpolator.
									// When the animation ends, the layer type is set back to none.
									Animation animation = AnimationUtils.loadAnimation( NoticeGroupsActivity.this , R.anim.round_anim);  
									LinearInterpolator lin = new LinearInterpolator();  
									animation.setInterpolator(lin);
									animation.setAnimationListener( new AnimationListener() {
										
										@Override
										public void onAnimationStart( Animation animation )
										{
											
										}
										
										@Override
										public void onAnimationRepeat( Animation animation )
										{
											
										}
										
										@SuppressLint("NewApi")
										@Override
										public void onAnimationEnd( Animation animation )
										{
											try {
												if(loadingImage != null){
													loadingImage.setLayerType(View.LAYER_TYPE_NONE, null);
												}
											}
											catch (Exception ex)
											{
												
											}
										}
									} );
									if(loadingImage != null){
										loadingImage.clearAnimation();
										loadingImage.startAnimation( animation );
									}

								}
								else {
									titleView.setText(R.string.NoticeGroupsActivity_str2);
									titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
									loadingImage.setVisibility( View.GONE );
									loadingImage.clearAnimation();
								}
							}
							else {
								titleView.setText(R.string.app_name);
								titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
								loadingImage.setVisibility( View.GONE );
								loadingImage.clearAnimation();
							}
						}
						else {
							if (titleView != null) {
								if (Constants.isOffline) {
									if (MainActivity.isLoggingIn  ) {
										titleView.setText( getResources().getString( R.string.login_waiting_info ) );
										titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
										loadingImage.setVisibility( View.VISIBLE );
										Animation animation = AnimationUtils.loadAnimation( NoticeGroupsActivity.this , R.anim.round_anim);  
										LinearInterpolator lin = new LinearInterpolator();  
										animation.setInterpolator(lin);
										animation.setAnimationListener( new AnimationListener() {
											
											@Override
											public void onAnimationStart( Animation animation )
											{
												
											}
											
											@Override
											public void onAnimationRepeat( Animation animation )
											{
												
											}
											
											@SuppressLint("NewApi")
											@Override
											public void onAnimationEnd( Animation animation )
											{
												try {
													if(loadingImage != null){
														loadingImage.setLayerType(View.LAYER_TYPE_NONE, null);
													}
												}
												catch (Exception ex)
												{
													
												}
												
											}
										} );
										if(loadingImage != null){
											loadingImage.clearAnimation();
											loadingImage.startAnimation( animation );
										}

									}
									else {
										titleView.setText(R.string.NoticeGroupsActivity_str2);
										titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
										loadingImage.setVisibility( View.GONE );
										loadingImage.clearAnimation();																			
									}
								}
								else {
									titleView.setText(R.string.app_name);
									titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
									loadingImage.setVisibility( View.GONE );
									loadingImage.clearAnimation();																		
								}	
							}
							
							
							// The error banner shows while offline and hides while online. It also
							// hides while logging in, even when offline, because the title already
							// shows the waiting state.
							if (errorLayout != null) {
								if (Constants.isOffline) {
									if (errorLayout != null) {
										errorLayout.setVisibility( View.VISIBLE );
									}
								}
								else {
									if(errorLayout != null){
										errorLayout.setVisibility( View.GONE );
									}									
								}
								if (MainActivity.isLoggingIn) {
									errorLayout.setVisibility( View.GONE );
								}
							}
						}
						DebugLog.log("jdoe", "noticegroupsActivity2 what=6");
						break;
					}
					// Refreshes the adapter at once. A full rebuild follows only when this
					// activity is the current context and the app is in the foreground, which
					// avoids background work.
					case 6:
					{
						try {
							if( adapter  != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						catch (Exception ex)
						{
							
						}
						Context ctx = Constants.mContext;
						if (ctx != null && ctx instanceof NoticeGroupsActivity) {
							if (!MyApplication.isAppInBackground()) {
								updateGroupList();
							}
						}
						break;
					}
					// Stores a join application off the UI thread. An apply notice is saved with
					// state 0, while a cancel or reject deletes the matching record. The worker
					// then posts 27 to the main handler and message 9 with the sort flag.
					case 7:
					{
						try {
							final Notice addRequestNotice = (Notice) msg.obj;
							LoginActivity.threadPool.execute( new Runnable() {
								
								@Override
								public void run() {
									if (addRequestNotice.getFlag() == Constants.FLAG_JOIN_APPLY) {
										ApplyDao applyDao = new ApplyDao();
										addRequestNotice.setState( (byte)0 );
										applyDao.addApply( addRequestNotice );
									}
									else if (addRequestNotice.getFlag() == Constants.FLAG_JOIN_CANCEL || addRequestNotice.getFlag() == Constants.FLAG_JOIN_REJECTED) {
										ApplyDao applyDao = new ApplyDao();
										applyDao.deleteApply( addRequestNotice );
									}
									if (MainActivity.mainHandler != null) {
										MainActivity.mainHandler.sendEmptyMessage( 27 );
									}
									if (noticeHandler != null) {
										Message message = new Message();
										message.what = 9;
										message.getData().putBoolean( "isNeedSortData", true );
										noticeHandler.sendMessage( message );
									}
								}
							} );
						}
						catch (Exception ex)
						{
							
						}
						break;
					}
					// Marks every received application with state 1 before inserting them in one
					// batch. Messages 9 and 27 are sent at once, before the pool task has finished
					// writing.
					case 8:
					{
						try {
							final List< Notice > addRequestNotice = (List< Notice >) msg.obj;
							LoginActivity.threadPool.execute( new Runnable() {
								
								@Override
								public void run() {
									if (addRequestNotice != null && addRequestNotice.size() > 0) {
										for (Notice obj : addRequestNotice) {
											obj.setState( (byte)1 );
										}
										ApplyDao applyDao = new ApplyDao();
										applyDao.insertNew( addRequestNotice );
									}
								}
							} );
							
							if (noticeHandler != null) {
								Message message = new Message();
								message.what = 9;
								message.getData().putBoolean( "isNeedSortData", true );
								noticeHandler.sendMessage( message );
							}
							if (MainActivity.mainHandler != null) {
								MainActivity.mainHandler.sendEmptyMessage( 27 );
							}
						}
						catch (Exception ex)
						{
							
						}
						break;
					}
					// Asks for a rebuild through message 21 only when the app is in the
					// foreground, this activity is current and the sender set isNeedSortData. The
					// adapter is refreshed in every case.
					case 9:
					{
						if (!MyApplication.isAppInBackground()) {
							Context ctx = Constants.mContext;
							if (ctx != null && ctx instanceof NoticeGroupsActivity
									&& msg.getData().getBoolean( "isNeedSortData", false )) {
								noticeHandler.sendEmptyMessage( 21 );
							}
						}
						if (adapter  != null) {
							adapter.notifyDataSetChanged();
						}
						break;
					}
					// While offline, the title shows the waiting state or the offline text and the
					// case ends. Online, control falls through to the application name.
					case 10:
					{
						if (Constants.isOffline && titleView != null) {
							if (MainActivity.isLoggingIn  ) {
								titleView.setText( getResources().getString( R.string.login_waiting_info ) );
								titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
								loadingImage.setVisibility( View.VISIBLE );
								Animation animation = AnimationUtils.loadAnimation( NoticeGroupsActivity.this , R.anim.round_anim);  
								LinearInterpolator lin = new LinearInterpolator();  
								animation.setInterpolator(lin);
								animation.setAnimationListener( new AnimationListener() {
									
									@Override
									public void onAnimationStart( Animation animation )
									{
										
									}
									
									@Override
									public void onAnimationRepeat( Animation animation )
									{
										
									}
									
									@SuppressLint("NewApi")
									@Override
									public void onAnimationEnd( Animation animation )
									{
										try {
											if(loadingImage != null){
												loadingImage.setLayerType(View.LAYER_TYPE_NONE, null);
											}
										}
										catch(Exception ex)
										{
											
										}
										
									}
								} );
								if(loadingImage != null){
									loadingImage.clearAnimation();
									loadingImage.startAnimation( animation );		
								}
							}
							else {
								titleView.setText(R.string.NoticeGroupsActivity_str2);
								titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
								loadingImage.setVisibility( View.GONE );
								loadingImage.clearAnimation();
							}
							break;
						}
						titleView.setText(R.string.app_name);
						titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
						loadingImage.setVisibility( View.GONE );
						loadingImage.clearAnimation();
						break;
					}
					// A group operation of type 2 deletes every stored application for that group
					// off the UI thread. Every operation type then posts 27 to the main handler.
					case MSG_OPERATE_GROUP:
						final Bundle operateBundle = msg.getData();
						LoginActivity.threadPool.execute( new Runnable()
						{
							public void run()
							{
								try {
									Bundle bundle = operateBundle;
									if (bundle != null) {
										byte operateType = bundle.getByte( "operatetype" );
										long groupId = bundle.getLong( "groupid" );
										if (operateType == 2) {
											ApplyDao applyDao = new ApplyDao();
											applyDao.deleteByGroup( groupId );
										}
										if (MainActivity.mainHandler != null) {
											MainActivity.mainHandler.sendEmptyMessage( 27 );
										}
									}
								} catch (Exception e) {
								}
							}
						} );
						
						break;
					// Deletes the applications of the removed members for that group, then posts
					// the sort request and 27, all from the worker thread.
					case MSG_UPDATE_NUM:
						final Bundle updateBundle = msg.getData();
						LoginActivity.threadPool.execute( new Runnable() {
							
							public void run()
							{
								try {
									Bundle bundle = updateBundle;
									List< Long > list = (List< Long >) bundle.getSerializable( "list" );
									long groupId = bundle.getLong( "groupid" );
									Logger.log("asmith", "updateNum :"+new ApplyDao().deleteByUsers(list, groupId));
									if (noticeHandler != null) {
										Message message = new Message();
										message.what = 9;
										message.getData().putBoolean( "isNeedSortData", true );
										noticeHandler.sendMessage( message );
									}
									if (MainActivity.mainHandler != null) {
										MainActivity.mainHandler.sendEmptyMessage( 27 );
									}
								} catch (Exception e) {
								}
							}
						} );
						
						break;
					// The return leaves handleMessage at once on ChromeBook. Otherwise the camera
					// is opened and lit when none is held and the surface is ready; in all other
					// cases the torch on the held camera is toggled. With no camera and no ready
					// surface, toggleFlash only clears isFlashOn.
					case 13:
						DebugLog.log("jdoe", "isFlashOn="+isFlashOn+(camera == null)+(surfaceHolder == null)+"isSurfaceHolderCreate="+isSurfaceCreated+"isVibrateServiceRunning="+VibrateManager.isVibrating+"Constants.isChromeBook="+Constants.isChromeBook);
						if(Constants.isChromeBook)
						{
							return;
						}
						try {
							if (camera == null && surfaceHolder != null && isSurfaceCreated ) {
								openCamera();
							}else {
								toggleFlash();
							}
						}catch (Exception e) {
						}
						
						break;
					// Messages 14 and 15 both cancel task -1025 and then switch off and release
					// the camera.
					case 14:
					case 15:
						try {
							TaskHandler.cancelTask( -1025 ); 
							turnOffFlash();
						}
						catch (Exception e) {
						}
						break;
					// Passes one change on to every interested screen: a local rebuild (21), the
					// search screen, the share screen when it is current, and message 99 to the
					// main handler.
					case 16:
					{
						if (noticeHandler != null) {
							noticeHandler.sendEmptyMessage( 21 );
						}
						if (Constants.mContext != null) {
							if (NoticeGroupSearchActivity.searchHandler != null) {
								NoticeGroupSearchActivity.searchHandler.sendEmptyMessage( 1 );
							}
						}
						Context ctx = Constants.mContext;
						if (ctx != null && ctx instanceof ShareToJalsaTecActivity) {
							if (ShareToJalsaTecActivity.updateHandler != null) {
								ShareToJalsaTecActivity.updateHandler.sendEmptyMessage( 1 );
							}
						}
						if (MainActivity.mainHandler != null) {
							MainActivity.mainHandler.sendEmptyMessage( 99 );
						}
						break;
					}
					// Same title rules as message 10, but without the null check on titleView, so
					// it relies on initTitleBar having run.
					case 17:
					{
						if (Constants.isOffline) {
							if (MainActivity.isLoggingIn  ) {
								titleView.setText( getResources().getString( R.string.login_waiting_info ) );
								titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
								loadingImage.setVisibility( View.VISIBLE );
								Animation animation = AnimationUtils.loadAnimation( NoticeGroupsActivity.this , R.anim.round_anim);  
								LinearInterpolator lin = new LinearInterpolator();  
								animation.setInterpolator(lin);
								animation.setAnimationListener( new AnimationListener() {
									
									@Override
									public void onAnimationStart( Animation animation )
									{
										
									}
									
									@Override
									public void onAnimationRepeat( Animation animation )
									{
										
									}
									
									@SuppressLint("NewApi")
									@Override
									public void onAnimationEnd( Animation animation )
									{
										try {
											if(loadingImage != null){
												loadingImage.setLayerType(View.LAYER_TYPE_NONE, null);
											}
										}
										catch(Exception ex)
										{
											
										}
									}
								} );
								if(loadingImage != null){
									loadingImage.clearAnimation();
									loadingImage.startAnimation( animation );
								}
							}
							else {
								titleView.setText(R.string.NoticeGroupsActivity_str2);
								titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
								loadingImage.setVisibility( View.GONE );
								loadingImage.clearAnimation();
							}
						}
						else {
							NoticeGroupsActivity.this.titleView.setText(R.string.app_name);
							titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
							loadingImage.setVisibility( View.GONE );
							loadingImage.clearAnimation();
						}
						break;
					}
					case 19:
						if (adapter  != null) {
							adapter
							.notifyDataSetChanged();
						}
						break;
					case 20:
						refreshLastMessages();
						break;
					case 21:
						updateGroupList();
						break;
					case 22:
						refreshMuteLayout();
						break;
					// Rebuilds channel state from a JSON payload: subscribed channels, all
					// channels for the notification center, and three service URLs. Each section
					// has its own catch, so a failure in one does not block the others.
					case 23:
					{
						JSONObject jsonObject = null;
						try {
							// channelList is cleared before parsing. If the payload is not valid
							// JSON, the channels stay empty while groupList keeps its old entries
							// until the next rebuild.
							channelList.clear();
							String json = msg.getData().getString("jsonData");
							jsonObject = new JSONObject( json);
						}
						catch (Exception e) {
							DebugLog.log("safetyChannelsEntity", "subscribed_channels error2="+e.toString());
						}
						if (jsonObject != null) {
							try {
								JSONArray array = jsonObject .getJSONArray( "subscribed_channels" );
								SafetyNewsDao safeDao = new SafetyNewsDao();
								List<MenuItemConfig> sList = new ArrayList<MenuItemConfig>();
								SubscribedChannelDao subDao = new SubscribedChannelDao();
								Map<String, String> channelIds = new HashMap<String, String>();
								for (int i = 0; i < array.length(); i++) {
									try {
										JSONObject object = array. getJSONObject( i );
										DebugLog.log("safetyChannelsEntity", "subscribed_channels read1");
										String name = object.get( "channel_name" ) .toString();
										String channel_id = object .get( "channel_id" ) .toString();
										String icon = object .get( "channel_logo_url" ) .toString();
										String updatetime = object .get( "update_time" ) .toString();
										String unread = object .get( "unread_count" ) .toString();
										String channel_type = object .get( "channel_type" ) .toString();
										channelIds.put( ""+channel_id , ""+channel_id );
										
										MenuItemConfig m = new MenuItemConfig();
										m.setChannelId( channel_id );
										m.setChannelName( name );
										m.setLogoUrl( icon );
										m.setUpdateTime( updatetime );
										if( object .has( "channel_menu_items" ) )
										{
											m .setMenuItemJson( object. getJSONArray( "channel_menu_items" ).toString() );
										}
										// An empty unread count becomes "0". A non-numeric one
										// throws, and the per-item catch then drops that channel.
										if (unread != null && unread.equals("")) {
											unread = "0";
										}
										m .setUnreadCount( Integer.parseInt( unread ) );
										m .setChannelType( channel_type );
	
										GroupEntity g2 = new GroupEntity();
										g2.setChannel( true );
										g2.setGroupName( name );
										try {
											// A channel's sort time comes from its latest stored
											// incident, not from the payload's update_time. If no
											// incident exists, the time keeps the new entity's
											// default.
											IncidentDetail incident = safeDao .queryLatestByChannelId( channel_id );
											if (incident != null) {
												g2.setUpdateTime( Long .parseLong( incident .getUpdateTime() .trim() ) );
											}
										}
										catch (Exception ex)
										{
											
										}
										
										try {
											int unreadInt = Integer .parseInt( unread );
											// Stores the unread count under channel_ plus the id,
											// where the comparator and later checks read it.
											SharedPreferences unreadPreferences = getSharedPreferences( Constants.account+"unread_info" , Context.MODE_PRIVATE );
											Editor editor = unreadPreferences.edit();
											editor .putInt( "channel_"+channel_id , unreadInt );
											editor .commit();	
											DebugLog.log("safetyChannelsEntity", "unread="+unreadInt+"channel_id="+channel_id);
										} catch (Exception ex) {
	
										}
										
										g2.setGroupId( Long .parseLong( channel_id ) );
										g2.setIconUrl( icon );
										channelList .add( g2 );
										sList.add(m);
									}
									catch (Exception ex)
									{
										
									}
								}
								// Replaces the stored subscriptions as a whole, so a channel left
								// out of the payload disappears from storage.
								subDao.deleteAll();
								subDao.insertAll( sList );
								safetyChannelList.clear();
								safetyChannelList.addAll(sList);
								
								// Removes the old channel entries in place. k-- goes back one
								// index after each removal so that the entry shifted into that
								// slot is still checked.
								for(int k = 0; k < groupList.size(); k++)
								{
									try {
										if(groupList.get(k).isChannel())
										{
											groupList.remove(k);
											k--;
										}
									}
									catch (Exception ex)
									{
										
									}
								}
								if( groupList != null )
								{
									groupList .addAll( channelList );
								}
								
								if (adapter  != null) {
									adapter .notifyDataSetChanged();
								}
								if( noticeHandler != null )
								{
									noticeHandler.sendEmptyMessage( 6 );
								}
							}
							catch (Exception e) {
								DebugLog.log("safetyChannelsEntity", "subscribed_channels error="+e.toString());
							}
							
							try {
								// Each channel is inserted or updated by id. The optional preview,
								// content and video URLs are each guarded, so a missing key skips
								// only that field. Required keys have no per-item catch, so one
								// missing key stops the rest of the array and the
								// notification-center message.
								if (jsonObject .has( "channels" ) ) {
									JSONArray array = jsonObject .getJSONArray( "channels" );
									SafetyChannelDao safetyChannelDao = new SafetyChannelDao();
									List<MenuItemConfig> entities = new ArrayList<MenuItemConfig>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array. getJSONObject( i );
										String channel_id = object .get( "channel_id" )  .toString();
										String updatetime = object .get( "update_time" )  .toString();
										String subject = object .get( "subject" )  .toString();
										String script = object .get( "script" )  .toString();
										String is_delete = object .get( "is_delete" )  .toString();
										String is_enable_subscribe = object .get( "is_enable_subscribe" )  .toString();
										
										MenuItemConfig m = new MenuItemConfig();
										m.setChannelId( channel_id );
										m.setUpdateTime( updatetime );
										m.setSubject( subject );
										m.setScript( script );
										try {
											try {
												try {
													m .setImagePreviewUrl( object .get( "image_preview_url" )  .toString() );
												}catch (Exception e) {
												}
												m .setVideoPreviewUrl( object .get( "video_preview_url" )  .toString() );
											}catch (Exception e) {
											}
											m .setContentUrl( object .get( "content_url" )  .toString() );
										}catch (Exception e) {
										}
										m.setIsDelete( is_delete );
										m.setIsEnableSubscribe( is_enable_subscribe );
										try {
											m.setVideoUrl( object.get( "video_url" ) .toString() );
										}catch (Exception e) {
										}
										if (!safetyChannelDao .hasChannel( m ) ) {
											safetyChannelDao.insertChannel( m );
										}else {
											safetyChannelDao.updateChannel( m );
										}
										
										// Only channels whose is_delete is "0" are collected, and
										// the list is used only for the logged count.
										if (is_delete != null && is_delete.equals( "0" )) {
											entities.add( m );
										}
									}
									
									Logger.log("jdoe", "safetyChannelsEntities="+entities.size());
									if (NotificationCenterActivity.messageHandler != null) {
										NotificationCenterActivity.messageHandler.sendEmptyMessage( 9 );
									}
								}
							} catch (Exception e) {
							}
							// Each non-empty URL is kept in Constants and in the account-named
							// preferences. An empty value or a missing key leaves the earlier
							// value in place.
							try {
								String trainingCenterUrl = jsonObject.get("training_center") .toString();
								if (!trainingCenterUrl.equals( "" )) {
									Constants.trainingCenterUrl = trainingCenterUrl;
									SharedPreferences sharedPreferences = getSharedPreferences( Constants.account +"", Context.MODE_PRIVATE );
									Editor editor = sharedPreferences.edit();
									editor .putString( "trainingCenterUrl", trainingCenterUrl );
									editor .commit();
								}
							} catch (Exception e) {
							}
							
							try {
								String invitation_url = jsonObject.get("invitation_url") .toString();
								if (!invitation_url.equals( "" )) {
									Constants.invitation_url = invitation_url;
									DebugLog.log("invitation_url", ""+invitation_url);
									SharedPreferences sharedPreferences = getSharedPreferences( Constants.account +"", Context.MODE_PRIVATE );
									Editor editor = sharedPreferences.edit();
									editor .putString( "invitation_url", invitation_url );
									editor .commit();
								}
							} catch (Exception e) {
							}
							
							try {
								String statistic_url = jsonObject.get("statistic_url") .toString();
								if (!statistic_url.equals( "" )) {
									Constants.statistic_url = statistic_url;
									DebugLog.log("statistic_url", ""+statistic_url);
									SharedPreferences sharedPreferences = getSharedPreferences( Constants.account +"", Context.MODE_PRIVATE );
									Editor editor = sharedPreferences.edit();
									editor .putString( "statistic_url", statistic_url );
									editor .commit();
								}
							} catch (Exception e) {
							}
						}
						
						DebugLog.log("safetyChannelsEntity", "subscribed_channels read4 chann.size="+channelList.size());
						break;
					}
					case 24:
					{
						if (titleView != null) {
							if (Constants.isOffline) {
								if (MainActivity.isLoggingIn  ) {
									titleView.setText( getResources().getString( R.string.login_waiting_info ) );
									titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
									loadingImage.setVisibility( View.VISIBLE );
									Animation animation = AnimationUtils.loadAnimation( NoticeGroupsActivity.this , R.anim.round_anim);  
									LinearInterpolator lin = new LinearInterpolator();  
									animation.setInterpolator(lin);
									animation.setAnimationListener( new AnimationListener() {
										
										@Override
										public void onAnimationStart( Animation animation )
										{
											
										}
										
										@Override
										public void onAnimationRepeat( Animation animation )
										{
											
										}
										
										@SuppressLint("NewApi")
										@Override
										public void onAnimationEnd( Animation animation )
										{
											try {
												if(loadingImage != null){
													loadingImage.setLayerType(View.LAYER_TYPE_NONE, null);
												}
											}
											catch(Exception ex)
											{
												
											}
											
										}
									} );
									if(loadingImage != null){
										loadingImage.clearAnimation();
										loadingImage.startAnimation( animation );		
									}

								}
								else {
									titleView.setText(R.string.NoticeGroupsActivity_str2);
									titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
									loadingImage.setVisibility( View.GONE );
									loadingImage.clearAnimation();																		
								}
							}
							else {
								titleView.setText(R.string.app_name);
								titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
								loadingImage.setVisibility( View.GONE );
								loadingImage.clearAnimation();
							}
						}
						break;
					}
					// Slides any open list row back first. The list is re-sorted only when
					// is_remove_sticky is set, because clearing a pin changes the first comparator
					// tier.
					case 25:
					{
						if(groupListView != null)
						{
							groupListView.scrollBack();
						}
						Bundle b = msg.getData();
						final boolean removeSticky = b.getBoolean("is_remove_sticky" ,  false);
						LoginActivity.threadPool.execute( new Runnable()
						{
							public void run()
							{
								Logger.log("jd", "is_remove_sticky="+removeSticky);
								
								runOnUiThread( new Runnable()
								{
									public void run()
									{
										try {
											if(removeSticky)
											{
												Collections.sort(groupList ,  stickyComparator  ); 
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (adapter  != null) {
											adapter.notifyDataSetChanged();
										}
									}
								} );
							}
						} );
						break;
					}
					case 26:
						refreshFastAlertButton();
						break;
				}
			}
		};
		// Sets the starting title the same way the handler cases do: waiting with a spinner while
		// logging in offline, offline text otherwise, and the application name when online.
		if(Constants.isOffline && titleView != null)
		{
			if (MainActivity.isLoggingIn  ) {
				titleView.setText( getResources().getString( R.string.login_waiting_info ) );
				titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
				loadingImage.setVisibility( View.VISIBLE );
				Animation animation = AnimationUtils.loadAnimation( NoticeGroupsActivity.this , R.anim.round_anim);  
				LinearInterpolator lin = new LinearInterpolator();  
				animation.setInterpolator(lin);
				animation.setAnimationListener( new AnimationListener() {
					
					@Override
					public void onAnimationStart( Animation animation )
					{
						
					}
					
					@Override
					public void onAnimationRepeat( Animation animation )
					{
						
					}
					
					@SuppressLint("NewApi")
					@Override
					public void onAnimationEnd( Animation animation )
					{
						try {
							if(loadingImage != null){
								loadingImage.setLayerType(View.LAYER_TYPE_NONE, null);
							}
						}
						catch(Exception ex)
						{
							
						}
						
					}
				} );
				if(loadingImage != null){
					loadingImage.clearAnimation();
					loadingImage.startAnimation( animation );
				}
			}
			else {
				titleView.setText(R.string.NoticeGroupsActivity_str2);
				titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
				loadingImage.setVisibility( View.GONE );
				loadingImage.clearAnimation();
			}
		}
		else {
			if (titleView != null) {
				titleView.setText(R.string.app_name);
				titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
				loadingImage.setVisibility( View.GONE );
				loadingImage.clearAnimation();
			}			
		}
        backButton.setVisibility( View.GONE );
		rightImageLayout.setVisibility( View.VISIBLE );
		addImage .setImageResource(R.mipmap.add_icon);
		addImage .setVisibility( View.VISIBLE );
		
		// The adapter wraps the static groupList itself, so later in-place edits of that list show
		// after notifyDataSetChanged.
		adapter = new NoticeGroupsAdapter( NoticeGroupsActivity.this , groupList);

	 	groupListView.setAdapter(adapter);
        
	}

	/**
	 * Handles the add icon and the four pop-up menu entries. Each entry that opens a screen also
	 * hides the menu.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.create_circle_view:
			{
				// Clears the shared contact selection first, so the new circle editor starts with
				// no contacts picked.
				CircleEditActivity.selectedContacts.clear();
				Intent intent = new Intent();
				intent.setClass( this , CircleEditActivity.class );
				startActivity( intent );
				menuView .setVisibility( View.GONE );
				break;
			}
			case R.id.create_group_view:
			{
				Intent intent = new Intent();
				intent.putExtra( "operateType" , (byte)1 );
				// Operation type 1 and an emptied contactsByKey map start group creation from a
				// blank state.
				CreateGroupMainActivity.contactsByKey.clear();
				intent.setClass( this , CreateGroupMainActivity.class );
				startActivity( intent );
				menuView .setVisibility( View.GONE );
				break;
			}
			case R.id.iv_add:
			{
				// While offline, only an error dialog is shown and nothing opens. Client type 1
				// gets the pop-up menu, and other client types go straight to the subscribe
				// screen.
				if (Constants.isOffline) {
					MyMessageDialog.Builder b = new MyMessageDialog.Builder( this );
					b .setMessageRes( R.string.network_error );
					b .setTitleRes( R.string.dialog_title );
					b .setPositiveButton( R.string.ok ,
							new android.content.DialogInterface.OnClickListener()
							{
								public void onClick(
										DialogInterface dialog ,
										int which )
								{
									dialog .dismiss();
								}
							} );
					b .setCancelable( true );
					b .create() .show();
					return;
				}
				if (Constants.softClientType == 1) {
					menuView .setVisibility( View.VISIBLE );
					break;
				}
				Intent intent = new Intent();
				intent.setClass( this , SubscribeActivity.class );
				startActivity( intent );
				break;
			}
			case R.id.scan_view:
			{
				Intent intent = new Intent( this , CaptureActivity.class ); 
				intent.putExtra( "type" , 6 );
				startActivity( intent );
				break;
			}
			case R.id.subscribe_view:
			{
				Intent intent = new Intent();
				intent.setClass( this , SubscribeActivity.class );
				startActivity( intent );
				menuView .setVisibility( View.GONE );
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Switches off and releases the camera before the activity is destroyed, so the torch does not
	 * stay lit afterwards.
	 */
	@Override
	protected void onDestroy() {
		Logger.log("jdoe", "NoticeGroupsActivity onDestroy");
		DebugLog.log("NoticeGroupsActivity", "onDestroy");
		try {
			turnOffFlash();
		}
		catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Removes the listeners that onResume added, so the callbacks stop while the activity is not
	 * visible.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		JNIMsgProxy.SERVICE_LISTENERS .remove( this );
		JNIMsgProxy.ACCEPT_LISTENERS .remove( this );
	}

	/**
	 * Registers the listeners, becomes Constants.mContext, resets the menu, mute banner and title,
	 * and rebuilds the list. It then decides whether to ask the server for a fresh group list, and
	 * finishes the activity when the app is no longer active.
	 */
	@Override
	protected void onResume() {
		refreshFastAlertButton();
		DebugLog.log("onRresume", "NoticeGroupsActivity");
		JNIMsgProxy.SERVICE_LISTENERS .add( this );
		JNIMsgProxy.ACCEPT_LISTENERS .add( this );
		Constants.mContext = this;
		menuView .setVisibility( View.GONE );
		refreshMuteLayout();
		// Resets the background unread counter before posting 5 and 2 to NoticeSender.
		if (NoticeSender.handler != null) {
			Message message = new Message();
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			NoticeSender.handler.sendMessage( message );
		}
		if (NoticeSender.handler != null) {
			NoticeSender.handler.sendEmptyMessage(2);
		}
		if (MainActivity.mainHandler != null) {
			MainActivity.mainHandler.sendEmptyMessage( 27 );
		}
		
		if (titleView != null) {
			if (Constants.isOffline) {
				if (MainActivity.isLoggingIn  ) {
					titleView.setText( getResources().getString( R.string.login_waiting_info ) );
					titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
					loadingImage.setVisibility( View.VISIBLE );
					Animation animation = AnimationUtils.loadAnimation( NoticeGroupsActivity.this , R.anim.round_anim);  
					LinearInterpolator lin = new LinearInterpolator();  
					animation.setInterpolator(lin);
					animation.setAnimationListener( new AnimationListener() {
						
						@Override
						public void onAnimationStart( Animation animation )
						{
							
						}
						
						@Override
						public void onAnimationRepeat( Animation animation )
						{
							
						}
						
						@SuppressLint("NewApi")
						@Override
						public void onAnimationEnd( Animation animation )
						{
							try {
								if(loadingImage != null){
									loadingImage.setLayerType(View.LAYER_TYPE_NONE, null);
								}
							}catch (Exception e) {
							}
							
						}
					} );
					if(loadingImage != null){
						loadingImage.clearAnimation();
						loadingImage.startAnimation( animation );
					}

				}
				else {
					titleView.setText(R.string.NoticeGroupsActivity_str2);
					titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
					loadingImage.setVisibility( View.GONE );
					loadingImage.clearAnimation();
				}
			}
			else {
				titleView.setText(R.string.app_name);
				titleView.setMaxWidth( getResources().getDimensionPixelSize( R.dimen.title_max_width ) );
				loadingImage.setVisibility( View.GONE );
				loadingImage.clearAnimation();
			}
			
		}
		
		updateGroupList();
		// A request is sent when online and no list response has arrived (except on the first
		// resume), or when online and more than an hour (3,600,000 ms) has passed since the last
		// stamp. Example: a resume 70 minutes after onCreate, with a response already received,
		// takes the second branch and stamps the new time.
		if (!Constants.isOffline && !JNIMsgProxy.is_notice_group_list_res && !isFirstLaunch) {
			NoticeSender.requestGroupList();
		}
		else if (!Constants.isOffline && (System.currentTimeMillis()-JNIMsgProxy.notice_group_list_res_time > 3600*1000)) {
			JNIMsgProxy.notice_group_list_res_time = System.currentTimeMillis();
			NoticeSender.requestGroupList();
		}
		DebugLog.log("NoticeGroupsActivity", "onCreate");
		super.onResume();
		// This check runs after super.onResume, so an inactive session still resumes briefly
		// before finish closes it.
		if (!Constants.isActive) {
			finish();
		}
		if (isFirstLaunch) {
			isFirstLaunch = false;
			// On the first resume only, accounts containing "@" post message 58 to the main
			// handler.
			if (Constants.account.indexOf("@") >=0) {
				if (MainActivity.mainHandler != null) {
					MainActivity.mainHandler.sendEmptyMessage( 58 );
				}
			}
		}
	}
	
	/**
	 * The mute banner shows only while online with onLineMute equal to 1. Offline always hides it.
	 */
	public void refreshMuteLayout()
	{
		if (sinceStateLayout != null) {
			if(Constants.isOffline)
			{
				sinceStateLayout.setVisibility( View.GONE );
			}
			else {
				if (Constants.onLineMute == 1 ) {
					sinceStateLayout.setVisibility( View.VISIBLE );
				}
				else {
					sinceStateLayout.setVisibility( View.GONE );				
				}				
			}
		}
			
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		DebugLog.log("NoticeGroupsActivity", "onStart");
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		DebugLog.log("NoticeGroupsActivity", "onStop");
	}

	/**
	 * Returns the listed permissions that are not yet granted, in their original order. A null or
	 * empty input gives an empty array.
	 */
	public static String[] getUngrantedPermissions(final Context mContext, final String[] mPermissionList){
		if (mPermissionList == null || mPermissionList.length == 0 ) {
			return new String[0];
		}
		ArrayList < String > needRequestList = new ArrayList <String> ();
		for (String permission : mPermissionList) {
			needRequestList.add(permission);
		}
		//不能使用for循环判断，因为可能有多个权限同时拒绝，需要索引不会出问题
		for( int i=needRequestList.size()-1 ; i >=0 ;  i-- ) {	
			if( ContextCompat.checkSelfPermission( mContext, needRequestList.get(i) )
					== PackageManager.PERMISSION_GRANTED ) {
				//已经获得的权限从列表中移除
				needRequestList.remove(i);
			}
		}

		//申请除 已经授权的 权限
		String[] needRequestPermissionList = new String[needRequestList.size()];
		for(int i=0 ; i<needRequestList.size() ; i++){
			needRequestPermissionList[i] = needRequestList.get(i);
		}
		return needRequestPermissionList;
	}
	
	// Each field: 1 byte type, 2 bytes length, then the value
	private GroupEntity parseGroupDetails(short msgLength, byte[] bsGroupDetails) {
		// Reads a group from type-length-value fields that start at offset 2 and end before
		// msgLength. The 2-byte length is skipped and each type uses a fixed value size. A type
		// 0x01 field with value 1 must come first, because later fields call setters on the entity
		// it creates; a value of 2 returns null. An unknown type advances only past its type byte.
		if ( msgLength > 0) {
			int len = 2;
			int verifyFailure = 2;
			GroupEntity obj = null;
			while ( len < msgLength) {
				byte[] type = new byte[1];
				System.arraycopy(bsGroupDetails, len, type, 0, 1);
				len++;
				switch (type[0]) {
					// Example: a 0x01 field at offset 2 has its value at 5 to 8, and len moves
					// from 3 to 9. Only the first two of the four value bytes are read, as a
					// short.
					case 0x01:
						byte[] bsupdateRes = new byte[4];
						System.arraycopy(bsGroupDetails, len + 2, bsupdateRes, 0, 4);
						len = len + 6;
						verifyFailure = ByteUtil.bytesToShort(bsupdateRes, 0);
						if (verifyFailure == 1) {
							obj = new GroupEntity();
						}else if (verifyFailure == 2) {
							return null;
						}
						break;
					// Example: a 0x02 field at offset 9 reads its 8-byte id from 12 to 19, and len
					// moves from 10 to 20.
					case 0x02:
						byte[] bsArchiveGroup = new byte[8];
						System.arraycopy(bsGroupDetails, len + 2, bsArchiveGroup, 0, 8);
						len = len + 10;
						obj.setGroupId(ByteUtil.bytesToLong(bsArchiveGroup, 0));
						break;
					case 0x03:
						byte[] bsGroupType = new byte[1];
						System.arraycopy(bsGroupDetails, len + 2, bsGroupType, 0, 1);
	                    len = len + 3;
	                    obj.setGroupType(bsGroupType[0]);
						break;
					case 0x04:
						byte[] byteGroupOwnerType = new byte[1];
						System.arraycopy(bsGroupDetails, len + 2, byteGroupOwnerType, 0, 1);
						len = len + 3;
						obj.setOwnerType(byteGroupOwnerType[0]);
						break;
					case 0x05:
						byte[] byteGroupNickName = new byte[64];
						System.arraycopy(bsGroupDetails, len + 2, byteGroupNickName, 0, 64);
						len = len + 66;
						String groupName = ByteUtil.getStringFromByteArray(byteGroupNickName, 0, 64);
						obj.setGroupName(groupName);
						Logger.log("asmith", "getGroupDetails_groupName:"+groupName);
						break;
					case 0x06:
						byte[] bsRoleType = new byte[1];
						System.arraycopy(bsGroupDetails, len + 2, bsRoleType, 0, 1);
						len = len + 3;
						obj.setRoleType(bsRoleType[0]);
						Logger.log("asmith", "getGroupDetails_roleType:"+bsRoleType[0]);
						break;
					case 0x07:
						byte[] bsTimestamp = new byte[4];
						System.arraycopy(bsGroupDetails, len + 2, bsTimestamp, 0, 4);
						len = len + 6;
						verifyFailure = ByteUtil.bytesToInt(bsTimestamp, 0);
						Logger.log("asmith", "getGroupDetails_timeStamp:"+verifyFailure);
						break;
					case 0x08:
						byte[] byteAvatarSaved = new byte[128];
						System.arraycopy(bsGroupDetails, len + 2, byteAvatarSaved, 0, 128);
						len = len + 130;
						String memberXml = ByteUtil.getStringFromByteArray(byteAvatarSaved, 0, 128);
						obj.setMemberXmlUrl(memberXml);
						Logger.log("asmith", "getGroupDetails_memberXmlUrl:"+memberXml);
						break;
					case 0x09:
						byte[] ownerId = new byte[64];
						System.arraycopy(bsGroupDetails, len + 2, ownerId, 0, ownerId.length);
						obj.setOwnerId(ByteUtil.getStringFromByteArray(ownerId, 0, ownerId.length));
						// the owner id ends the parsing
						len = msgLength;
						break;
					case 0x0b:
					    byte[] ownerUserName = new byte[64];
						System.arraycopy(bsGroupDetails, len + 2, ownerUserName , 0, 64);
						len = len + 66;
						ByteUtil.getStringFromByteArray(ownerUserName, 0, ownerUserName.length);
						break;
					default:
						break;
				}

			}
			return obj;
		}
		return null;
	}
	
	// reads the status bar height from the internal dimen resources
	public int getStatusBarHeight(Context context) {
		// Looks up the status_bar_height resource by reflection on the internal dimen class. Any
		// failure is printed and 0 is returned, so callers then treat screen coordinates as
		// unshifted.
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Logger.log("jdoe", "statusBarHeight="+statusBarHeight);
		return statusBarHeight;
	}
	
	
	/**
	 * Client type 2 gets no notification-center entry. For other types the fixed -3 entry is put
	 * into groupMap under its id, and rebuilds pick it up there.
	 */
	public void addNotificationCenterGroup()
	{
		if( Constants.softClientType != 2 )
		{
			GroupEntity group = new GroupEntity();
			group.setOwnerType( (byte)-3 );
			group.setGroupName( getString( R.string.notification_center ) );
			group.setGroupId( -3 );

			MainActivity.groupMap.put(  group.getGroupId()+"", group);
		}
	}
	
	/**
	 * The preview must be attached to the holder and started before the torch mode is set. A
	 * failed attach is printed, and preview is still attempted.
	 */
	private void startPreview()
	{
		if( camera != null && surfaceHolder != null)
		{
			try {
				camera.setPreviewDisplay( surfaceHolder );
			}
			catch( IOException e1 )
			{
				e1.printStackTrace();
			}
			try {
				camera.startPreview();
			}
			catch (Exception ex)
			{
				
			}
		}
	}
	
	/**
	 * SDK type 1 uses the default camera; other types open BusinessConfig.BackCameraId. If opening
	 * fails, camera stays null and turnOnFlash clears isFlashOn. The flashlight delay is set to
	 * 220 here and back to 2000 when the torch is switched off.
	 */
	private void openCamera()
	{
		if(camera == null)
		{
			try {
				if(BusinessConfig.SDK_TYPE == 1)
				{
					camera = Camera.open();
				}
				else {
					camera = Camera.open( BusinessConfig.BackCameraId );
				}
			}
			catch (RuntimeException e) {
			}
			startPreview();
			turnOnFlash();
    		TaskHandler.flashlightDelay = 220;
		}
	}
	
	/**
	 * Switches the held camera between off and torch without releasing it. If the mode is not off
	 * and off is supported, it turns off; if the mode is off, it switches to torch. A camera with
	 * no flash modes is left unchanged.
	 */
	private void toggleFlash()
	{
		if(camera == null)
		{
			isFlashOn = false;
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters != null) {
			List< String > flashModes = parameters .getSupportedFlashModes();
			String flashMode = parameters .getFlashMode();
			DebugLog.log("turnLight", "flashModes="+flashModes);
			if (flashModes == null) {
				return;
			}
			if (!Camera.Parameters .FLASH_MODE_OFF .equals( flashMode )) {
				if (flashModes .contains( Camera.Parameters .FLASH_MODE_OFF )) {
					parameters .setFlashMode( Camera.Parameters .FLASH_MODE_OFF );
					isFlashOn = false;
					camera .setParameters( parameters );
				}
			}
			else if (!Camera.Parameters .FLASH_MODE_TORCH .equals( flashMode )) {
				isFlashOn = true;
				parameters .setFlashMode( Camera.Parameters .FLASH_MODE_TORCH );
				camera .setParameters( parameters );
			}
		}
	}
	
	/**
	 * Sets the mode to off when it is supported, then stops the preview and releases the camera.
	 * The camera is released even when the off mode cannot be set, and the next message 13 opens a
	 * new one.
	 */
	private void turnOffFlash()
	{
		TaskHandler.flashlightDelay = 2000;
		isFlashOn = false;
		if(camera == null)
		{
			return;
		}

		Camera.Parameters parameters = camera.getParameters();
		if (parameters == null) {
			return;
		}
		List< String > flashModes = parameters .getSupportedFlashModes();
		String flashMode = parameters .getFlashMode();

		if (flashModes == null) {
			return;
		}
		if (!Camera.Parameters .FLASH_MODE_OFF .equals( flashMode )) {
			if (flashModes .contains( Camera.Parameters .FLASH_MODE_OFF )) {
				parameters
						.setFlashMode( Camera.Parameters .FLASH_MODE_OFF );
				camera .setParameters( parameters );
			}
		}
		try {
			if (camera != null) {
				camera .setPreviewCallback( null );
				camera .stopPreview();
				camera .release();
				camera = null;
			}
			isFlashOn = false;
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Any step that fails (no parameters, no flash modes, torch not supported) releases the camera
	 * and clears isFlashOn, so no camera is held without a lit torch.
	 */
	private void turnOnFlash()
	{
		isFlashOn = true;
		if(camera == null)
		{
			isFlashOn = false;
		
			return;
		}
		Camera.Parameters parameters = null;
		try {
			parameters = camera.getParameters();
		}
		catch (Exception ex)
		{
			
		}

		if(parameters == null)
		{
			try {
				if (camera != null) {
					camera .setPreviewCallback( null );
					camera .stopPreview();
					camera .release();
					camera = null;
				}
				isFlashOn = false;
			}
			catch (Exception ex)
			{
				
			}
			return;
		}
		List< String > flashModes = parameters .getSupportedFlashModes();
		if (flashModes == null) {
			try {
				if (camera != null) {
					camera .setPreviewCallback( null );
					camera .stopPreview();
					camera .release();
					camera = null;
				}
				isFlashOn = false;
			}
			catch (Exception ex)
			{
				
			}
			return;
		}
		if (!Camera.Parameters .FLASH_MODE_TORCH .equals( parameters
				.getFlashMode() )) {
			if (flashModes .contains( Camera.Parameters .FLASH_MODE_TORCH )) {
				parameters
						.setFlashMode( Camera.Parameters .FLASH_MODE_TORCH );
				camera .setParameters( parameters );
			}
			else {
				try {
					if (camera != null) {
						camera .setPreviewCallback( null );
						camera .stopPreview();
						camera .release();
						camera = null;
					}
					isFlashOn = false;
				}
				catch (Exception ex)
				{
					
				}
			}

		}

	}
	
	/**
	 * Touches on the activity itself, outside the list, also close the pop-up menu when they miss
	 * the bubble.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouchInView(bubbleLayout, (int)event.getX(), (int)event.getY())) {
			menuView .setVisibility( View.GONE );
		}
		return false;
	}
	
	/**
	 * Cancels task -1003 and closes this screen before telling NoticeSender to log out.
	 */
	public void logout()
	{
		TaskHandler.cancelTask( -1003 );
		finish();  
		NoticeSender.logout();
	}
	
	/**
	 * Only on API 33 and later, and only when the intent asks for it, no request was recorded, or
	 * the last recorded request is more than 24 hours (86,400,000 ms) old. If notification posting
	 * is still denied, message 129 goes to the main handler. This method only reads the record.
	 */
	public void checkNotificationPermission()
	{
		boolean isNeedCheckPermission = getIntent().getBooleanExtra("isNeedCheckPermission", false);
		SharedPreferences permission = getSharedPreferences("permission",Context.MODE_PRIVATE);
		boolean requested = permission.getBoolean("notificationPermissionRequested",false);
		long requestedDate = permission.getLong("notificationPermissionRequestedDate",0);
		if ((isNeedCheckPermission
				|| !requested
				|| (System.currentTimeMillis()-requestedDate)> 24*3600*1000)
				&&( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
			String[] needRequestPermissionList = getUngrantedPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS });
			if (needRequestPermissionList != null && needRequestPermissionList.length > 0) {
				if (MainActivity.mainHandler != null) {
					MainActivity.mainHandler.sendEmptyMessage(129);
				}
			}
		}
	}
	
	/**
	 * Merges repeated calls into one background rebuild. A call made while a worker runs only
	 * raises refreshRequests, and the worker's loop or its final check picks that request up.
	 * Example: three calls within 1.5 seconds give one rebuild after the pause.
	 */
	public void updateGroupList()
	{
		synchronized (this) {
			refreshRequests++;
			if (isUpdatingList) {
				return;
			}
			isUpdatingList = true;
		}
		LoginActivity.threadPool.execute( new Runnable()
		{
			public void run()
			{
				try
				{
					// The new list is built apart from groupList and swapped in on the UI thread,
					// so the adapter never sees a half-built list.
					final List< GroupEntity > updated = new ArrayList<GroupEntity>();
					// requests arriving during the pause are merged into one rebuild
					while (refreshRequests >0) {
						Thread.sleep(1500);
						synchronized (NoticeGroupsActivity.this) {
							refreshRequests = 0;
						}
						updated.clear();
						Iterator iterator = MainActivity.groupMap.keySet() .iterator();
						while (iterator .hasNext()) {
							String key =  iterator.next()+"";
							// The fixed entries -1, -2 and -3 are copied as they are, without any
							// preview refresh.
							if(key.equals("-1") || key.equals("-2")|| "-3".equals(key) )
							{
								updated.add(MainActivity.groupMap  .get(key));
								continue;
							}
							try
							{
								MessageEntity last = MainActivity.lastMessageMap
										.get(key);
								
								if(last != null)
								{
									long msgSendTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getSendTime();
									long msgReceiveTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getReceiveTime();
									Logger
									.log(
											"jdoe",
											"setLastMessage groupname="+MainActivity.groupMap  .get(key).getGroupName()+"lasMessageEntity="+last.getSendTime()+"mesagetime="+last.getReceiveTime());										
									if(last.getSendTime() > 0 && last.getSendTime()>msgSendTime && last.getSendTime()>msgReceiveTime)
									{
										MainActivity.groupMap  .get(key)
										.setLastMessageEntity(last);
									}
									else if(last.getReceiveTime() > 0 && last.getReceiveTime()>msgSendTime && last.getReceiveTime()>msgReceiveTime)
									{
										MainActivity.groupMap .get(key)
										.setLastMessageEntity(last);
									}
								}
								ConcurrentHashMap< String , Alert > df = MainActivity.alertMap.get( key );
								LocationReport latestLocation = null;
								try
								{
									if (df != null && df.size() > 0) {
										Alert latestAlert = null;
										for (Iterator iterator2 = df.keySet().iterator(); iterator2.hasNext();) {
											String uId = (String) iterator2.next();
											if(latestAlert == null)
											{
												latestAlert = df.get(uId);
											}
											else
											{
												if(df.get(uId).getAlertId() > latestAlert.getAlertId())
												{
													latestAlert = df.get(uId);
												}
											}									
										}
										if(latestAlert == null)
										{
											latestAlert  = new Alert();
										}
										long msgSendTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getSendTime();
										long msgReceiveTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getReceiveTime();
										if((msgSendTime == 0 && msgReceiveTime == 0) || (latestAlert.getAlertId() > msgSendTime &&latestAlert.getAlertId() > msgReceiveTime))
										{	
												MessageEntity messageEntity = new MessageEntity();
												messageEntity.setSenderName( latestAlert .getSenderName() );
												messageEntity.setTime(  latestAlert .getAlertId() );
												messageEntity.setAlertId( latestAlert .getEndTime() );
												messageEntity.setAlertName( latestAlert .getAlertName() );
												messageEntity.setContentType( (byte) 15 );
												messageEntity.setMessageType( (byte) 3 );
												messageEntity .setContent( getString(R.string.ChatActivity_str4)
														+  " " + latestAlert .getAlertName() );
												messageEntity.setSenderId(Long.parseLong( latestAlert .getSenderId()) );
												MainActivity.groupMap  .get(key).setLastMessageEntity(messageEntity);
										}
									}
									
									ConcurrentHashMap< String , LocationReport > dff = MainActivity.locationMap
											.get(key);
									if (dff != null && dff.size() > 0) {
										for (Iterator iterator2 = dff.keySet().iterator(); iterator2.hasNext();) {
											String uId = (String) iterator2.next();
											if(latestLocation == null)
											{
												latestLocation = dff.get(uId);
											}
											else
											{
												if(dff.get(uId).getTime() > latestLocation.getTime())
												{
													latestLocation = dff.get(uId);
												}
											}									
										}
										if(latestLocation == null)
										{
											latestLocation = new LocationReport();
										}
										long msgSendTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getSendTime();
										long msgReceiveTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getReceiveTime();
										if( (latestLocation.getTime() > msgSendTime && latestLocation.getTime() > msgReceiveTime))
										{	
											MessageEntity messageEntity = new MessageEntity();
											messageEntity .setSenderName( latestLocation .getUserName() );
											messageEntity.setTime(  latestLocation .getTime() );
											messageEntity .setSenderId(latestLocation .getUserId() );
											messageEntity .setContent( getString(R.string.ChatActivity_str5)
													+  " " + latestLocation .getUserName() );
											MainActivity.groupMap  .get(key).setLastMessageEntity(messageEntity);
										}
									}
								} catch (Exception e) {
								}
							} catch (Exception e) {
							}
							
							try
							{
								updated.add(MainActivity.groupMap  .get(key));
							}
							catch (Exception ex)
							{
								// If adding a group fails, the scan of groupMap stops and the
								// entries already collected are kept.
								break;
							}
						}
					}
					
					// Old channel entries are removed and the current channelList is added, so
					// channels always come from the latest message 23.
					for(int i = 0;i < updated.size(); i++)
					{
						try {
							if (updated.get(i).isChannel()) {
								updated.remove(i);
								i--;
							}
						} catch (Exception ex) {
	
						}
					}
					updated.addAll(channelList);
					// Mute commands are applied to the new list before sorting, so changes they
					// make are reflected in the order.
					new MuteCommandParser().processMuteCommands(updated);
					
					if( stickyComparator  != null )
					{
						Collections.sort(updated ,  stickyComparator  ); 
						if(!isFinishing())
						{
							// List.equals compares element by element. When the sorted result
							// matches the current list, no UI post is made, which avoids needless
							// redraws.
							if (groupList == null || updated.equals(groupList)) {
								
							}
							else {
								Logger.log("jd", "NoticeGroupsActivity updateList update");
								runOnUiThread( new Runnable()
								{
									public void run()
									{
										groupList.clear();
										groupList.addAll(updated);
										if(adapter != null && groupListView != null && !isFinishing())
										{
											adapter.notifyDataSetChanged();
										}
									}
								} );
							}
						}
					}
				}
				catch (Exception ex)
				{
					
				}
				// Runs even when the rebuild threw. Clearing the flag and reading pending under
				// the same lock means a request that arrives now starts a new worker instead of
				// being lost.
				boolean pending;
				synchronized (NoticeGroupsActivity.this) {
					isUpdatingList = false;
					pending = refreshRequests > 0;
				}
				if (pending) {
					updateGroupList();
				}
			}
		} );
		
	}

	/**
	 * Reloads each group's newest stored message on a pool thread and then applies the alert and
	 * location rules used in message 3. The group's preview is reset to a fresh entity before the
	 * stored message is compared against it. Message 19 refreshes the adapter at the end.
	 */
	public void refreshLastMessages()
	{
		LoginActivity.threadPool.execute( new Runnable()
		{
			public void run()
			{
				Iterator<String> iterator = MainActivity.groupMap.keySet().iterator();
				MessageDao messageDao = new MessageDao();
				while (iterator.hasNext()) {
					try {
						String key = iterator.next();
						MessageEntity last = messageDao.getLastMessage(key);
						if (last != null) {
							GroupEntity group = MainActivity.groupMap.get(key);
							group.setLastMessageEntity(new MessageEntity());
							if (group.getLastMessageEntity() != null && group.getLastMessageEntity().getSendTime() < Math.max(last.getSendTime(), last.getReceiveTime())) {
								group.setLastMessageEntity(last);
							}
							else if (group.getLastMessageEntity() == null) {
								group.setLastMessageEntity(last);
							}
							ConcurrentHashMap< String , Alert > df = MainActivity.alertMap.get( key );
							LocationReport latestLocation = null;
							if (df != null && df.size() > 0) {
								Alert latestAlert = null;
								for (Iterator iterator2 = df.keySet().iterator(); iterator2.hasNext();) {
									String uId = (String) iterator2.next();
									if(latestAlert == null)
									{
										latestAlert = df.get(uId);
									}
									else
									{
										if(df.get(uId).getAlertId() > latestAlert.getAlertId())
										{
											latestAlert = df.get(uId);
										}
									}
								}
								if(latestAlert == null)
								{
									latestAlert  = new Alert();
								}
								long msgSendTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getSendTime();
								long msgReceiveTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getReceiveTime();
								if((msgSendTime == 0 && msgReceiveTime == 0) || (latestAlert.getAlertId() > msgSendTime &&latestAlert.getAlertId() > msgReceiveTime))
								{
									MessageEntity messageEntity = new MessageEntity();
									messageEntity.setSenderName( latestAlert .getSenderName() );
									messageEntity.setTime(  latestAlert .getAlertId() );
									messageEntity .setContent( getString(R.string.ChatActivity_str4)
											+  " " + latestAlert .getAlertName() );
									messageEntity.setAlertId( latestAlert .getEndTime() );
									messageEntity.setAlertName( latestAlert .getAlertName() );
									messageEntity.setContentType( (byte) 15 );
									messageEntity.setMessageType( (byte) 3 );
									messageEntity.setSenderId(Long.parseLong( latestAlert .getSenderId()) );
									MainActivity.groupMap  .get(key).setLastMessageEntity(messageEntity);
								}
							}
							ConcurrentHashMap< String , LocationReport > dff = MainActivity.locationMap
									.get(key);
							if (dff != null && dff.size() > 0) {
								for (Iterator iterator2 = dff.keySet().iterator(); iterator2.hasNext();) {
									String uId = (String) iterator2.next();
									if(latestLocation == null)
									{
										latestLocation = dff.get(uId);
									}
									else
									{
										if(dff.get(uId).getTime() > latestLocation.getTime())
										{
											latestLocation = dff.get(uId);
										}
									}
								}
								if(latestLocation == null)
								{
									latestLocation = new LocationReport();
								}
								long msgSendTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getSendTime();
								long msgReceiveTime = MainActivity.groupMap  .get(key).getLastMessageEntity().getReceiveTime();
								if( (latestLocation.getTime() > msgSendTime && latestLocation.getTime() > msgReceiveTime))
								{
									MessageEntity messageEntity = new MessageEntity();
									messageEntity .setSenderName( latestLocation .getUserName() );
									messageEntity.setTime(  latestLocation .getTime() );
									messageEntity .setSenderId(latestLocation .getUserId() );
									messageEntity .setContent( getString(R.string.ChatActivity_str5)
											+  " " + latestLocation .getUserName() );
									MainActivity.groupMap  .get(key).setLastMessageEntity(messageEntity);
								}
							}
						}
					}
					catch (Exception ex)
					{
						
					}
				}
				if (noticeHandler != null) {
					noticeHandler.sendEmptyMessage( 19 );
				}
			}
		} );
	}

	/**
	 * Moves the group operation onto the handler, which does the database work on the pool.
	 */
	@Override
	public void onGroupOperated( long groupId , byte operatetype )
	{
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putByte( "operatetype" , operatetype );
		bundle.putLong( "groupid", groupId );
		message.setData( bundle );
		message.what = MSG_OPERATE_GROUP;
		noticeHandler.sendMessage( message );
	}

	@Override
	public void onMembersRemoved( List< Long > list, long groupId )
	{
		Message message = Message.obtain();
		message.what = MSG_UPDATE_NUM;
		Bundle bundle = new Bundle();
		bundle.putSerializable( "list", (Serializable)list );
		bundle .putLong( "groupid", groupId );
		message.setData( bundle );
		noticeHandler.sendMessage( message );
	}

	/**
	 * Passes the notice to message 7, where it is stored or deleted according to its flag.
	 */
	@Override
	public void onJoinApplyReceived( Notice obj )
	{
		if (noticeHandler != null) {
			Message message = Message.obtain();
			message.obj = obj;
			message.what = 7;
			noticeHandler.sendMessage( message );
		}
	}

	@Override
	public void onAccept( Notice notice )
	{
	}

	@Override
	public void onReject( Notice notice )
	{
	}

	@Override
	public void onApplyListReceived( List< Notice > obj )
	{
		if (noticeHandler != null) {
			Message message = Message.obtain();
			message.what = 8;
			message.obj = obj;
			noticeHandler.sendMessage( message );
		}
	}
	
	/**
	 * Builds the view's rectangle in screen coordinates, moved up by the status bar height, and
	 * tests the touch point against it. Example: a 200x150 bubble at screen position (100, 300)
	 * with a 60 px status bar gives the rectangle (100, 240)–(300, 390).
	 */
	private boolean isTouchInView(View mBubbleLayout, int px, int py) {
		if (touchRect == null) {
			touchRect = new Rect();
		}
		mBubbleLayout.getDrawingRect(touchRect);
		int[] locations = new int[2];
		mBubbleLayout.getLocationOnScreen(locations);
		touchRect.left = locations[0];
		touchRect.top = locations[1]-getStatusBarHeight(this);
		touchRect.right = touchRect.right + locations[0];
		touchRect.bottom = touchRect.bottom + locations[1]-getStatusBarHeight(this);
		return touchRect.contains(px, py);		
	}
}
