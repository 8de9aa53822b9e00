/*
 * A list adapter that mixes two kinds of rows in one list: Notice join applications, bound to the
 * item_apply layout, and MenuItemConfig channel entries, bound to safety_channel_item.
 * getItemViewType and getView both try to cast the element to Notice and switch to the channel
 * path when that cast throws, so recycled views match the layout of the row they are reused for.
 * Accept and reject taps go to the ApplyActionListener given through setListener, while join taps
 * are posted to NotificationCenterActivity.messageHandler. Channel images are read from a
 * per-account download folder or fetched once per URL, and the static downloadingUrls map stops
 * the same URL from being fetched twice at once. Finished downloads come back through
 * RefreshHandler, which calls notifyDataSetChanged so the rows bind again and find the saved file.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.entity.Notice;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.support.ViewCacheUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.ApplyActionListener;
import logging.DebugLog;
import logging.Logger;

public class ApplyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list object passed to the constructor is held directly, not copied, so every add, remove
	 * and replace below also changes the caller's list; it may hold Notice and MenuItemConfig
	 * elements side by side.
	 */
	private List<Object> items;
	private LayoutInflater inflater;
	private ApplyActionListener listener;
	/**
	 * Told on every Notice bind whether the row being bound is position 0; channel rows always
	 * report false, so it reflects the most recently bound row.
	 */
	ApplyFirstListener firstCallback;
	Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	/**
	 * Static, so shared by every adapter instance: keys are source URLs with a download in
	 * progress, and the value is always an empty string because only presence of the key is
	 * checked.
	 */
	public static Map<String, String> downloadingUrls = new HashMap<String, String>();
	RefreshHandler refreshHandler;
	
	public ApplyAdapter(Context context, List<Object> items,
			ApplyFirstListener firstCallback) {
		this.context = context;
		this.items = items;
		this.firstCallback = firstCallback;
		this.inflater = LayoutInflater.from(context);
		// Handler's no-argument constructor binds to the Looper of the calling thread, so the
		// adapter must be built on a Looper thread; refreshes sent from the download callbacks
		// then run there.
		refreshHandler = new RefreshHandler(this);
	}
	
	/**
	 * Static nested class holding a strong reference to its adapter; it only turns message code 1
	 * into notifyDataSetChanged.
	 */
	static class RefreshHandler extends Handler {
		private final ApplyAdapter adapter;
		RefreshHandler(ApplyAdapter adapter) {
			this.adapter = adapter;
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 is sent only by loadTopImage after a successful download; other codes are
			// ignored.
			switch (msg.what) {
			case 1:
				try {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}catch(Exception ex) {			
				}
				break;
			}
			
		}
	}
	
	/**
	 * Adds the notice only if no element has the same group id and user id, e.g. with a Notice for
	 * group 5 and user 7 already listed, adding another for group 5 and user 7 leaves the list
	 * unchanged; channel elements fail the cast and are skipped.
	 */
	public void addItem(Notice item) {
		boolean isExist = false;
		for (int i = 0; i < items.size(); i++) {
			try {
				Notice notice = (Notice) items.get(i);
				if (notice.getGroupId() == item.getGroupId()
						&& notice.getUserId() == item.getUserId()) {
					isExist = true;
					break;
				}
			} catch (Exception e) {
			}
		}
		if (!isExist) {
			items.add(item);
		}
		// Runs even when the item was a duplicate, so the list is redrawn in both cases.
		this.notifyDataSetChanged();
	}
	
	/**
	 * clear runs before addAll, so the argument has to be a different list object from the one
	 * held; passing the same list empties it first and leaves nothing to add.
	 */
	public void replaceItems(List<Object> items) {
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Removes only the first element with the same group id and user id; elements that are not
	 * Notice are skipped by the inner catch.
	 */
	public void removeItem(Notice item) {
		try {
			for (int i = 0; i < items.size(); i++) {
				try {
					Notice notice = (Notice) items.get(i);
					if (item.getGroupId() == notice.getGroupId()
							&& item.getUserId() == notice.getUserId()) {
						// List.remove(Object) takes out the first element equal to notice, and the
						// break stops the index loop right after the list shrinks.
						items.remove(notice);
						break;
					}
				} catch (Exception e) {
				}
			}
		}catch(Exception ex) {			
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * For each user id, removes at most one matching Notice in the given group.
	 */
	public void removeItemsByIds(List<Long> uids, long groupId) {
		try{
			
			for (Long uid : uids) {
				for (Object object : items) {
					try {
					Notice notice = (Notice) object;
					if (groupId == notice.getGroupId()
							&& uid == notice.getUserId()) {
						items.remove(object);
						// Leaving the for-each right after remove stops the iterator from being
						// advanced over a changed list, which for standard lists throws
						// ConcurrentModificationException; the outer catch would swallow that and
						// stop the remaining ids from being processed.
						break;
					}
					} catch (Exception e) {
					}
				}
			}
		}catch(Exception ex) {			
		}
		notifyDataSetChanged();
	}
	
	public interface ApplyFirstListener {
		void setFirst(boolean isFirst);
	}

	/**
	 * A null list is shown as empty.
	 */
	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);
		} else {
			return null;
		}
	}

	/**
	 * The row id is just its position, so ids move when elements are added or removed.
	 */
	@Override
	public long getItemId(int position) {
		if (items != null) {
			return (long) position;
		} else {
			return 0;
		}
	}
	
	@Override
    public int getViewTypeCount() {
         return 2;
    }

	/**
	 * Type 0 for Notice and type 1 for anything else, including an index that throws; getView
	 * takes the same branch, so a convertView handed back for type 0 is always an item_apply view.
	 */
	@Override
	public int getItemViewType(int position) {
		int VIEW_1 = 0;
		int VIEW_2 = 1;
		try {
			Notice item = (Notice) this.items.get(position);

			return VIEW_1;
		} catch (Exception e) {
			return VIEW_2;
		}
	}

	/**
	 * Binds a Notice row in the try block; when the cast fails, or any step of that binding
	 * throws, the catch block binds the element as a channel row instead.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			final Notice item = (Notice) this.items.get(position);
			// A non-null convertView is reused as is, because the view type already guarantees it
			// was inflated from item_apply.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_apply, null);
			}
			if (position == 0) {
				firstCallback.setFirst(true);
			} else {
				firstCallback.setFirst(false);
			}

			LinearLayout topLay = (LinearLayout) ViewCacheUtils.findViewCached(view,
					R.id.top_lay);
			TextView tvApplyInfo = (TextView) ViewCacheUtils.findViewCached(view,
					R.id.tv_apply_info);
			Button btnAccept = (Button) ViewCacheUtils.findViewCached(view,
					R.id.btn_accept);
			ImageView btnCancel = (ImageView) ViewCacheUtils.findViewCached(view,
					R.id.iv_cancel_appply);
			TextView stateInfo = (TextView) ViewCacheUtils.findViewCached(view,
					R.id.tv_state_info);
			TextView tvDesc = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_apply_sender);
			
			// Group data comes from the static MainActivity.groupMap, keyed by the group id as a
			// string; when there is no entry the label falls back to the raw id and the buttons
			// are replaced by the notice_str206 text.
			GroupEntity notice = MainActivity.groupMap.get(""+item.getGroupId());
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setText(item.getSenderName());
			String groupName = "";
			if(notice ==null) {
				groupName = ""+item.getGroupId();
			}else {
				// TextUtils.isEmpty is true for both null and "", so either one falls back to the
				// plain group name.
				groupName = android.text.TextUtils.isEmpty(notice.getNoticeGroupName()) ? notice.getGroupName() : notice.getNoticeGroupName();
			}
			// The string resource carries a "[%1]" placeholder that is replaced by the group name
			// before the text is parsed as HTML.
			tvApplyInfo.setText(Html.fromHtml(context.getString(R.string.notice_str187).replace("[%1]", groupName)));
			item.getTime();

			if (null == notice) {
				btnAccept.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				stateInfo.setVisibility(View.VISIBLE);
				stateInfo.setTextColor(Color.RED);
				stateInfo.setText(R.string.notice_str206);
			} else {
				int role = notice.getGroupRoleType();
				
				Logger.log("jsmith","applyadapter role="+role+"name="+notice.getName());
				// Only group role values 1 and 2 get accept and reject controls; other roles see
				// the red notice_str206 state text.
				if (role == 2 || role == 1) {
					Logger.log("jsmith","applyadapter2");
					if (item.getType() == Constants.FLAG_JOIN_APPLY) {
						btnCancel.setVisibility(View.VISIBLE);
						btnAccept.setVisibility(View.VISIBLE);
						btnCancel.setVisibility(View.VISIBLE);
						stateInfo.setVisibility(View.GONE);
						// Listeners are set again on every bind so a recycled row always acts on
						// its current item.
						btnAccept.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
					// While offline the tap only shows a one-button network error dialog and
					// nothing is sent; when online with no listener set, the tap does nothing.
					if(Constants.isOffline){
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
						builder.setMessageRes(R.string.network_error);
						builder.setTitleRes(R.string.dialog_title);
						builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeHidden(true);
						builder.buildAlertDialog().show();
					}else{
								if (null != listener) {
									listener.onAccept(item);
								}
					}
							}
						});
						// Mirrors the accept handler, but calls onReject.
						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
					if(Constants.isOffline){
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
						builder.setMessageRes(R.string.network_error);
						builder.setTitleRes(R.string.dialog_title);
						builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeHidden(true);
						builder.buildAlertDialog().show();
					}else{
								if (null != listener) {
									listener.onReject(item);
								}
					}
							}
						});

					} else {
						// Clearing both listeners keeps a recycled row from acting on a notice it
						// used to show.
						btnAccept.setVisibility(View.GONE);
						btnAccept.setOnClickListener(null);
						btnCancel.setOnClickListener(null);
					}
				} else {
					btnAccept.setVisibility(View.GONE);
					btnCancel.setVisibility(View.GONE);
					stateInfo.setTextColor(Color.RED);
					stateInfo.setText(R.string.notice_str206);
					stateInfo.setVisibility(View.VISIBLE);
				}
			}
			// Whatever the branches above decided, the cancel image ends up hidden, so only the
			// accept button can stay visible in an application row.
			btnCancel.setVisibility(View.GONE);
		} catch (Exception e) {
			// Channel row path; its own catch returns whatever view exists if any binding step
			// throws.
			try{
			// view is null only when convertView was null and the cast failed before anything was
			// inflated; a recycled view here is of type 1 and so already a channel layout.
			if (view == null) {
				view = inflater.inflate(R.layout.safety_channel_item, null);
			}

			TextView tv_suject;
			ImageView iv_logo;
			TextView tv_describe, tv_join;
			ImageView iv_goin_channel;

			tv_suject = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_suject);
			iv_logo = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_logo);
			tv_describe = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_describe);
			iv_goin_channel = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_goin_channel);
			tv_join = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_join);
			
			ImageView iv_video_icon = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_video_icon);
			iv_video_icon.setVisibility(View.GONE);
			
			LinearLayout topView = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.top_view);
			topView.setVisibility(View.GONE);
			
			firstCallback.setFirst(false);
			
			// the header is shown when the next item is an application
			if(position>0) {
				try {
					// Only the cast matters: e.g. for elements [Notice, Channel, Channel, Notice],
					// position 2 shows the header because element 3 is a Notice, while position 1
					// does not; running past the end throws and leaves the header hidden.
					Notice preItem = (Notice) this.items.get(position+1);
					topView.setVisibility(View.VISIBLE);
				}catch(Exception ex) {
					
				}
			}
			
			// A failing cast here leaves the row unbound, and the outer catch returns the view.
			final MenuItemConfig item = (MenuItemConfig) this.items.get(position);
			// A video path takes priority: the logo plays the video, and only when the path is
			// empty can a non-empty top image URL make the logo open the downloaded image file.
			if(!item.getVideoPath().equals("")) {
				iv_video_icon.setVisibility(View.VISIBLE);
				iv_logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideo(context,item.getVideoPath());
						try{
						// The statistics URL is read once from the preferences file named after
						// the account and then kept in the static Constants field for later taps.
						if(Constants.statistic_url.equals("")){
							Constants.statistic_url = context.getSharedPreferences(Constants.account+"",
									Activity.MODE_PRIVATE).getString("statistic_url", "");
						}
							// put failures are swallowed, so a partly filled body is still sent.
							JSONObject mJsonObject = new JSONObject();
						   try {
						    mJsonObject.put("user_id", Constants.shortNum+"");
						    mJsonObject.put("msg_type", "3");
						    mJsonObject.put("id", item.getId()+"");
						    mJsonObject.put("group_id", "0");
						    mJsonObject.put("online_token", Constants.online_token);
						   } catch (Exception e1) {
						   }
						   
						   String dataString = mJsonObject.toString();
						   Logger.log("jsmith", "Constants.invitation_url="+Constants.invitation_url);
						   // Fire-and-forget report: the reply is only logged, and a failure is
						   // ignored.
						   new MyRetrofitUtils.Builder().setSrcUrl(Constants.statistic_url).setPostJson(dataString).create().postData(new MyRetrofitUtils.PostDataListener() {
									@Override
									public void sendSuccess(String result) {
								    	DebugLog.log("statisticRes", "result="+result);
									}

									@Override
									public void sendFailed() {
									}
								});
						}catch(Exception ex) {
							
						}
					}
				});
			}else {
				if(!item.getTopImageUrl().equals("")) {
					iv_logo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Rebuilds the same local path that loadTopImage writes to, so only an
							// image that has already been downloaded can be opened.
							String end = "";
							String te = item.getTopImageUrl();
							try {
								// The part from the last "/" onward plus ".data": "img/a.png"
								// gives "/a.png.data"; a URL with no "/" makes substring(-1)
								// throw, and end stays "".
								end = te.substring(te.lastIndexOf("/"))+".data";
							}catch(Exception ex) {
								
							}
							try {
								String fileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account +"/Channel/download/" + item.getId()+ "/top_" + end;
								// OpenFile.open may return null, and then nothing is started.
								OpenFile openFile = new OpenFile();
								Intent intent = openFile.open(fileName);
								if(null!=intent) {
									intent.putExtra("isNeedAnim", true);
									// The transition call casts context to Activity; with any
									// other context it throws after the activity has already
									// started, and the catch swallows that.
									context.startActivity(intent);
									((Activity) context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
								}
							}catch(Exception ex) {
								
							}
							
							try{
							if(Constants.statistic_url.equals("")){
								Constants.statistic_url = context.getSharedPreferences(Constants.account+"",
										Activity.MODE_PRIVATE).getString("statistic_url", "");
							}
								JSONObject mJsonObject = new JSONObject();
							   try {
							    mJsonObject.put("user_id", Constants.shortNum+"");
							    mJsonObject.put("msg_type", "3");
							    mJsonObject.put("id", item.getId()+"");
							    mJsonObject.put("group_id", "0");
							    mJsonObject.put("online_token", Constants.online_token);
							   } catch (Exception e1) {
							   }
							   
							   String dataString = mJsonObject.toString();
							   Logger.log("jsmith", "Constants.invitation_url="+Constants.invitation_url);
							   new MyRetrofitUtils.Builder().setSrcUrl(Constants.statistic_url).setPostJson(dataString).create().postData(new MyRetrofitUtils.PostDataListener() {
										@Override
										public void sendSuccess(String result) {
									    	DebugLog.log("statisticRes", "result="+result);
										}

										@Override
										public void sendFailed() {
										}
									});
							}catch(Exception ex) {
								
							}
						}
					});
					
				}
			}
			
			// channels the user already joined hide the join button
			boolean isSubItem = false;
			try {
			// The channel counts as joined when its id, turned into a string, equals one in the
			// static NoticeGroupsActivity.safetyChannelList; if that list is null the catch leaves
			// isSubItem false.
			for(int i =0;i<NoticeGroupsActivity.safetyChannelList.size();i++) {
				MenuItemConfig menuItem = NoticeGroupsActivity.safetyChannelList.get(i);
				if((""+menuItem.getId()).equals(item.getId())) {
					
					isSubItem = true;
					break;
				}
			}}catch(Exception ex) {
				
			}
			// A join flag of "1" shows the join label, but a joined channel hides it again below,
			// so the label shows only for flag "1" and not joined.
			if(item.getJoinFlag().equals("1")) {
				
				tv_join.setVisibility(View.VISIBLE);
			}else {
				
				tv_join.setVisibility(View.GONE);
			}
			
			// The label text chosen here is what the join click handler compares against to pick
			// its message code.
			if(isSubItem) {
				
				tv_join.setText(R.string.apply_adapter_item_str3);
				tv_join.setVisibility(View.GONE);
			}else {
				
				tv_join.setText(R.string.apply_adapter_item_str2);
			}
			
			try {
				// Both image URLs load into the same logo; the second call runs after this one, so
				// when its file exists it replaces this image.
				if(item.getTopImageUrl()!=null) {
					loadTopImage(item,iv_logo,item.getTopImageUrl());
				}
			} catch (Exception ex) {
				
			}
			
			try {
				if(item.getImageUrl()!=null) {
					loadTopImage(item,iv_logo,item.getImageUrl());
				}
			} catch (Exception ex) {
				
			}
			
			tv_suject.setText(item.getSubject());
			tv_describe.setText(item.getDescription());
			// Set on every bind; the handler reads the label at tap time instead of capturing the
			// joined state.
			tv_join.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(Constants.isOffline){
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
						builder.setMessageRes(R.string.network_error);
						builder.setTitleRes(R.string.dialog_title);
						builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeHidden(true);
						builder.buildAlertDialog().show();
						return;
					}
					// Code 10 is posted when the label reads apply_adapter_item_str2 and code 11
					// otherwise, each with the channel id under "channelID"; if the static handler
					// is null no message is sent.
					String apply = tv_join.getText().toString();
					
					if (apply.equals(context.getResources().getString(R.string.apply_adapter_item_str2))) {
						if (null != NotificationCenterActivity.messageHandler) {
							Message msgMessage = new Message();
							msgMessage.what = 10;
							msgMessage.getData().putString("channelID", item.getId());
							NotificationCenterActivity.messageHandler
									.sendMessage(msgMessage);
						}
					} else {
						if (null != NotificationCenterActivity.messageHandler) {
							Message msgMessage = new Message();
							msgMessage.what = 11;
							msgMessage.getData().putString("channelID", item.getId());
							NotificationCenterActivity.messageHandler
									.sendMessage(msgMessage);
						}
					}
				}
			});
			
			// Opens the channel page in MyWebView and then sends the same statistics report as the
			// logo taps.
			tv_describe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MyWebView.class);
					intent.putExtra("type", 11);
					// The short number is appended straight to the channel URL, so the stored URL
					// must end where that value belongs.
					intent.putExtra("url", item.getUrl()+Constants.shortNum);
					intent.putExtra("title", item.getTitle());
					context.startActivity(intent);
					
					try{
					if(Constants.statistic_url.equals("")){
						Constants.statistic_url = context.getSharedPreferences(Constants.account+"",
								Activity.MODE_PRIVATE).getString("statistic_url", "");
					}
						JSONObject mJsonObject = new JSONObject();
					   try {
					    mJsonObject.put("user_id", Constants.shortNum+"");
					    mJsonObject.put("msg_type", "3");
					    mJsonObject.put("id", item.getId()+"");
					    mJsonObject.put("group_id", "0");
					    mJsonObject.put("online_token", Constants.online_token);
					   } catch (Exception e1) {
					   }
					   
					   String dataString = mJsonObject.toString();
					   Logger.log("jsmith", "Constants.invitation_url="+Constants.invitation_url);
					   new MyRetrofitUtils.Builder().setSrcUrl(Constants.statistic_url).setPostJson(dataString).create().postData(new MyRetrofitUtils.PostDataListener() {
								@Override
								public void sendSuccess(String result) {
							    	DebugLog.log("statisticRes", "result="+result);
								}

								@Override
								public void sendFailed() {
								}
							});
					}catch(Exception ex) {
						
					}
				}
			});

			// Does the same as the description tap, for the enter-channel icon.
			iv_goin_channel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MyWebView.class);
					intent.putExtra("type", 11);
					intent.putExtra("url", item.getUrl()+Constants.shortNum);
					intent.putExtra("title", item.getTitle());
					context.startActivity(intent);
					
					try{
					if(Constants.statistic_url.equals("")){
						Constants.statistic_url = context.getSharedPreferences(Constants.account+"",
								Activity.MODE_PRIVATE).getString("statistic_url", "");
					}
						JSONObject mJsonObject = new JSONObject();
					   try {
					    mJsonObject.put("user_id", Constants.shortNum+"");
					    mJsonObject.put("msg_type", "3");
					    mJsonObject.put("id", item.getId()+"");
					    mJsonObject.put("group_id", "0");
					    mJsonObject.put("online_token", Constants.online_token);
					   } catch (Exception e1) {
					   }
					   
					   String dataString = mJsonObject.toString();
					   Logger.log("jsmith", "Constants.invitation_url="+Constants.invitation_url);
					   new MyRetrofitUtils.Builder().setSrcUrl(Constants.statistic_url).setPostJson(dataString).create().postData(new MyRetrofitUtils.PostDataListener() {
								@Override
								public void sendSuccess(String result) {
							    	DebugLog.log("statisticRes", "result="+result);
								}

								@Override
								public void sendFailed() {
								}
							});
					}catch(Exception ex) {

					}
				}
			});
			}catch(Exception ex) {
				
			}
			
			// The channel view is returned from inside the catch, so the return below is reached
			// only on the Notice path.
			return view;
		}

		return view;
	}

	/**
	 * Until this is called, accept and reject taps while online do nothing.
	 */
	public void setListener(ApplyActionListener listener) {
		this.listener = listener;
	}

	// Shows the video in a full-screen popup
	public void showVideoPopup(Context context, String videoPath, View icon_play) {

		// Shows a video in a full-screen popup; context must be an Activity because of the cast
		// used to get its window manager.
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View popupView = layoutInflater.inflate(R.layout.pop_video_view, null);

		WindowManager windowManager = ((Activity) context).getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		// A touch outside the popup dismisses it, and returning true consumes that event; all
		// other touches pass through.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					try{
						
						popupWindow.dismiss();
					}catch(Exception ex) {
						
					}
					return true;
				}
				return false;
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		VideoView videoView = (VideoView) popupView.findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(context));
		// Playback starts before the popup is shown, anchored on the given view's window.
		videoView.setVideoPath(videoPath);
		videoView.start();
		popupWindow.showAtLocation(icon_play, Gravity.CENTER_VERTICAL, 0, 0);
	}

	// 播放视频
	public void playVideo(Context ctx, String path) {

		// Launches the full-screen video activity with the path under "videoPath"; ctx must be an
		// Activity, since the cast for the transition comes after startActivity.
		Intent intent = new Intent(ctx, MyVideoViewActivity.class);
		intent.putExtra("videoPath", path);
		ctx.startActivity(intent);
		((Activity) ctx).overridePendingTransition(R.anim.my_scale_action,R.anim.my_alpha_action);
	}

	@Override
	public void notifyDataSetChanged() {
		// Delegates unchanged; refreshes from RefreshHandler and from the list methods all come
		// through here.
		super.notifyDataSetChanged();
	}
	
	/**
	 * Shows the saved image when it exists; otherwise starts one download per URL, and a finished
	 * download triggers a refresh so this method runs again and finds the file.
	 */
	public void loadTopImage(final MenuItemConfig item, final ImageView iv,String srcUrl) {
		// The map is only re-created here when null; nothing below reads it.
		if(bitmapCache==null) {
			bitmapCache = new HashMap<String, Bitmap>();
		}
		String end = "";
		try {
			// Same naming as the logo click handler: "img/a.png" with id 42 maps to
			// download/42/top_/a.png.data under the account folder.
			end = srcUrl.substring(srcUrl.lastIndexOf("/"))+".data";
		}catch(Exception ex) {
			
		}
		String desPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account+"/Channel/download/" + item.getId() + "/top_" +end;
		File logo = new File(desPath);
		// A file that fails to decode gives a null bitmap and leaves the logo as it was.
		if(logo.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(desPath);
			if(null!=bmp) {
				iv.setImageBitmap(bmp);
			}
			
		}else {
			// An empty URL never starts a download.
			if(!srcUrl.equals("")) {
				// A URL already being fetched, by this or any other adapter, is not requested
				// again.
				if(downloadingUrls.get(""+srcUrl)==null) {
					downloadingUrls.put(""+srcUrl,"");
					new MyRetrofitUtils.Builder().setSrcUrl(srcUrl).setDesFilePath(desPath).create().asyncDownFileByGetMethod(new MyRetrofitUtils.ObjectDownloadListener(){

						@Override
						public <T> void downFailed(T... msg) {
							// The entry is cleared with the first callback argument, so the same
							// URL can be fetched again only once that value matches the key stored
							// here.
							String str = (String)msg[0];
							downloadingUrls.remove(str);
						}

						@Override
						public <T> void downSuccess(T... msg) {
							String url = (String)msg[0];
							downloadingUrls.remove(url);
							// Rows are rebound through the handler rather than from this callback,
							// so notifyDataSetChanged runs on the handler's thread.
							Handler rHandler = refreshHandler;
							if(null!=rHandler) {
								rHandler.sendEmptyMessage(1);
							}
						}

						@Override
						public <T> void downProgress(float progress, T... msg) {
							
						}
						
					}, srcUrl);
				}
			}
		}
	}
}
