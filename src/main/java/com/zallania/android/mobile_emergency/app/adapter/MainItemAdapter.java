/*
 * Drives the main menu grid: it filters the given AttachmentInfo2 entries once in the constructor,
 * then getView picks each tile's icon and badge from its type code and from static flags on other
 * classes. Types without a built-in icon get a logo downloaded to local storage and cached in
 * memory by loadGroupLogo, with downloads kept to one per URL through the static pendingLogoUrls
 * map. Alert tiles show a ripple animation while messages are pending; stopAllRipples stops the
 * ripples tracked in rippleViews. Every bind and every notifyDataSetChanged posts a message to an
 * external handler.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.entity.AttachmentInfo2;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainItemAdapter extends BaseAdapter {

	Context context;
	List<AttachmentInfo2> menuItems;
	List<RippleBackground> rippleViews = new ArrayList<>();
	Handler refreshHandler;
	AnimationDrawable sirenAnimation;
	HashMap<String, Bitmap> logoCache;
	/**
	 * Static and shared by all adapters: a key means a download for that URL is in flight. Only
	 * the keys matter; the values are unused placeholders.
	 */
	public static Map<String,String> pendingLogoUrls = new HashMap<String,String>();

	public MainItemAdapter(Context context, List<AttachmentInfo2> menuItems) {
		this.context = context;
		// Drop menu entries that are unavailable on this device or configuration
		for(int i = 0; i < menuItems.size(); i++){
			if(Constants.isChromeBook){
				if(menuItems.get(i).getType() == 8){
					menuItems.remove(i);
					i--;
					continue;
				}
			}
			if (menuItems.get(i).getType() == 4  ){
				if (AppSettings.defaultIndex==0) {
					menuItems.remove(i);
					i--;
				}
			}			
			else if(menuItems.get(i).getType()==1){
				if(!BusinessConfig.isSupportAlert){
					menuItems.remove(i);
					i--;
				}
			}
		}
		this.menuItems = menuItems;
		// The handler binds to the looper of the thread that builds the adapter. A message with
		// what == 1 re-runs notifyDataSetChanged on that thread.
		refreshHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1)
				{
					notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * The local copy of a logo lives under the account's group_logo folder and is named after the
	 * last URL segment. If that file exists, the image is decoded once, cached by URL and shown
	 * with the spinner hidden. Otherwise, for a non-empty URL, the spinner is shown and a download
	 * starts. The ImageView itself is not updated when the download finishes; the file is picked
	 * up on a later bind.
	 */
	public void loadGroupLogo(final ImageView iv, final String logoUrl, View loadingView) {
    	if(logoCache == null) logoCache = new HashMap<String,Bitmap>();
    	
    	String fileName = "";
		try{
			// For a path such as a/b/logo.png this gives logo.png. A URL with no slash is used
			// whole, because lastIndexOf returns -1.
			fileName = logoUrl.substring(logoUrl.lastIndexOf("/") + 1);
    	}catch (Exception e){
		}
		
		final String desPath=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/group_logo/"+fileName;
        if(new File(desPath).exists())
        {
            Bitmap cacheBitmap = logoCache.get(logoUrl);
            // On a cache miss the file is decoded. If decoding returns null, nothing is cached and
            // the view keeps its current image, but it is still made visible below.
            if(cacheBitmap == null)
            {
                Bitmap bitmap = BitmapFactory.decodeFile(desPath);
                if (bitmap != null) {
                    logoCache.put(logoUrl, bitmap);
                    iv.setImageBitmap(bitmap);
                }
            }else
            {
                iv.setImageBitmap(cacheBitmap);
            }
            iv.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        else if (!logoUrl.equals("")){
            iv.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            // Skips starting a second download of a URL that is already pending. Both callbacks
            // remove the key, so a failed URL is retried on the next bind.
            if(pendingLogoUrls.get("" + logoUrl) == null)
            {
                pendingLogoUrls.put("" + logoUrl, "");
                new MyRetrofitUtils.Builder().setSrcUrl(logoUrl).setDesFilePath(desPath).create().asyncDownFileByGet(new MyRetrofitUtils.DownloadListener() {
                    @Override
                    public void downFailed() {
                        pendingLogoUrls.remove(""+logoUrl);
                    }

                    @Override
                    public void downSuccess() {
                        pendingLogoUrls.remove(logoUrl);
                        Handler handler = BusinessMainActivity.mainHandler;
                        if(handler != null)
                        {
                            // Signals the main activity with message 33 once the file is on disk.
                            // A later bind then finds the file through the exists() branch above.
                            handler.sendEmptyMessage(33);
                        }
                    }

                    @Override
                    public void downProgress(float progress) {

                    }
                });
            }
        }
    }
	
	private class MainItemHolder {
		TextView textView;
		TextView newIconView;
		ImageView iconView;
		TextView newMsgView;
		RippleBackground alertRipple;
		View loadingView;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Stops every ripple recorded during inflation and empties the list. Any exception while
	 * stopping is logged and the remaining ripples are skipped.
	 */
	public void stopAllRipples(){
		try{
			for(int a = 0; a < rippleViews.size(); a++){
				rippleViews.get(a).stopRippleAnimation();
				Logger.log("jdoe","recycle a="+a);
			}
			rippleViews.clear();
			System.gc();
		}catch(Exception e){
			Logger.log("jdoe","recycle error="+e.toString());
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MainItemHolder mih;

		// While messageList is empty, a new row is inflated on every call instead of reusing
		// convertView. A ripple is tracked in rippleViews only when inflated while messages exist,
		// since only then can it be started below.
		if (convertView == null || BusinessLoginActivity.messageList.size() == 0) {
			mih = new MainItemHolder();
			LayoutInflater flaterInflate = LayoutInflater.from(context);
			convertView = flaterInflate.inflate(R.layout.main_item, null);

			mih.textView = (TextView) convertView
					.findViewById(R.id.main_item_text);
			mih.newMsgView = (TextView) convertView.findViewById(R.id.new_msg_text);
			mih.iconView = (ImageView) convertView
					.findViewById(R.id.main_item_icon);
			mih.newIconView = (TextView) convertView.findViewById(R.id.tv_new_icon_view);
			mih.alertRipple = (RippleBackground)convertView.findViewById(R.id.alert_ripple);
			mih.loadingView = convertView.findViewById(R.id.loading_icon_view);
			if(BusinessLoginActivity.messageList.size() > 0){
				rippleViews.add(mih.alertRipple);
			}
			
			convertView.setTag(mih);
		} else{
			mih = (MainItemHolder) convertView.getTag();
		}
		// Resets badges, spinner, icon visibility and padding on each bind, because a recycled row
		// carries the previous tile's state.
		mih.newIconView.setVisibility(View.GONE);
		mih.newMsgView.setVisibility(View.GONE);
		mih.loadingView.setVisibility(View.GONE);
		mih.iconView.setVisibility(View.VISIBLE);
		mih.textView.setText(menuItems.get(position).getTitle());
		mih.iconView.setPadding(0, 0, 0, 0);
		
        // The ripple runs only on the alert tile (type 1), only while the app is in the foreground
        // and messages are pending. Every other case stops it, which also clears a ripple left on
        // a recycled view.
        if(menuItems.get(position).getType()==1&&!BusinessMainActivity.isInBackground){
        	Logger.log("jdoe","stopRippleAnimation size="+BusinessLoginActivity.messageList.size());
        	if(BusinessLoginActivity.messageList.size() > 0){
        		mih.alertRipple.startRippleAnimation();
    		}else{
    			mih.alertRipple.stopRippleAnimation();
    		}
		}else{
			Logger.log("jdoe","stopRippleAnimation "+String.valueOf(menuItems.get(position)));
			mih.alertRipple.stopRippleAnimation();
		}
  
		if (menuItems.get(position).getType() == 2) {			
			mih.iconView.setImageResource(R.mipmap.org_checklist_item);
			if (JNIMsgProxy.isEmergencyChanged) {
				BusinessMainActivity.isLoading = false;
				mih.newIconView.setVisibility(View.VISIBLE);
			}
		} else if (menuItems.get(position).getType() == 7) {			
			mih.iconView.setImageResource(R.mipmap.org_contact_item);
			// The contact badge shows when internal contacts changed and
			// internal_contact_permission2 is 1. It also shows when emergency contacts changed, a
			// re-read is needed and the external permission is not "0".
			if ((JNIMsgProxy.isContactChanged
					&& Constants.internal_contact_permission2 == 1)
					|| (EmergencyXmlManager.emergencyContactChanged
							&& EmergencyXmlManager.isNeedReadEmergency && !Constants.external_contact_permission
								.equals("0"))) {
				BusinessMainActivity.isLoading = false;
				mih.newIconView.setVisibility(View.VISIBLE);
			}
		} else if (menuItems.get(position).getType() == 5) {
			if(Constants.isSupportOrgMap){
				mih.iconView.setImageResource(R.mipmap.org_map_item);
				boolean isChanged = false;
				// Any roster unit that is not selected counts as a change and shows the map badge.
				// Evacuation changes or an ongoing download also show the badge.
				Iterator<Map.Entry<String, ItemInfo>> it = EmergencyXmlManager.mapRosterUnits
						.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, ItemInfo> entry = it.next();
					if (!entry.getValue().isSelected()) {
						isChanged = true;
						break;
					}
				}
				Logger.log("jdoe","mainActivityAdapter.notifyDataSetChanged isChanged="+isChanged+"EvacutionActivity.isChanged="+EvacutionActivity.isChanged);
				if (isChanged || EvacutionActivity.isChanged || EvacutionActivity.isDownloading) {
					BusinessMainActivity.isLoading = false;
					mih.newIconView.setVisibility(View.VISIBLE);
				} else {
					mih.newIconView.setVisibility(View.GONE);
				}
			}else{
				mih.iconView.setImageResource(R.mipmap.org_map_item);
				int margin = (context.getResources().getDimensionPixelOffset(R.dimen.org_main_adapter_item_padding));
				mih.iconView.setPadding(margin, margin, margin, margin);
				// Without org-map support, the badge instead reflects whether any resource map
				// files still need downloading, and the icon is inset by the item padding.
				if (Constants.needDownResourceMapFiles.size() > 0) {
					BusinessMainActivity.isLoading = false;
					mih.newIconView.setVisibility(View.VISIBLE);
				} else {
					mih.newIconView.setVisibility(View.GONE);
				}
			}
		} else if (menuItems.get(position).getType() == 6) {
			mih.iconView.setImageResource(R.mipmap.resource_doc_icon);
			int margin = (context.getResources().getDimensionPixelOffset(R.dimen.org_main_adapter_item_padding));
			mih.iconView.setPadding(margin, margin, margin, margin);
			if (Constants.needDownResourceDocFiles.size() > 0) {
				mih.newIconView.setVisibility(View.GONE);
			} else {
				mih.newIconView.setVisibility(View.GONE);
			}
		} else if (menuItems.get(position).getType() == 8) {
			if(BusinessMainActivity.isFlashOn)
				mih.iconView.setImageResource(R.mipmap.light_on);
			else {
				mih.iconView.setImageResource(R.mipmap.org_turn_flash_item);
			}
		} else if (menuItems.get(position).getType() == 9) {
			// The siren frames play while the sensor service runs. sirenAnimation keeps only the
			// last started drawable so it can be stopped once the service is no longer running.
			if(BusinessMainActivity.isSensorServiceRunning)
			{
				mih.iconView.setImageResource(R.drawable.siren_anim);
				sirenAnimation = (AnimationDrawable) mih.iconView.getDrawable();
				sirenAnimation.start();
			}else
			{
				if(sirenAnimation != null)
				{
					sirenAnimation.stop();
				}
				mih.iconView.setImageResource(R.mipmap.org_playalert_icon);
			}

		} else if (menuItems.get(position).getType() == 1) {
			mih.iconView.setImageResource(R.mipmap.orag_alert_item);
		}  
		else if (menuItems.get(position).getType() == 4) {
			mih.iconView.setImageResource(R.mipmap.org_roster_item);
			if (!EmergencyXmlManager.isEmgListChanged){
				mih.newIconView.setVisibility(View.GONE);
				}
			else {
				BusinessMainActivity.isLoading = false;
				mih.newIconView.setVisibility(View.VISIBLE);
			}
		}
		else if (menuItems.get(position).getType() == 3){
			SharedPreferences preferences = context.getSharedPreferences(
					"new_notice_count" + Constants.account, Context.MODE_PRIVATE);
			mih.iconView.setImageResource(R.mipmap.org_notice_item);
			
			int counter = 0;
			// Unread notices are summed across groups. Internal group keys are read directly and
			// with the syn_unread_count_ prefix; special groups use special_ and
			// syn_unread_count_special_. For example, counts 3 and 2 for one group plus 1 for a
			// special group give 6.
			Iterator<String> it = BackgroundViewModel.internalGroups.keySet()
					.iterator();
			while (it.hasNext()) {
				String key = it.next();
				counter+= preferences.getInt(key, 0 );
				counter+= preferences.getInt("syn_unread_count_"+key, 0);
			}
			Iterator<String> it1 = BackgroundViewModel.specialGroups.keySet().iterator();
			while(it1.hasNext()){
				String key1 = it1.next();
				counter += preferences.getInt("special_"+key1, 0);
				counter += preferences.getInt("syn_unread_count_special_"+key1, 0);
			}
			
			if (counter == 0) {
				mih.newMsgView.setVisibility(View.GONE);
			} else {
				BusinessMainActivity.isLoading = false;
				mih.newMsgView.setVisibility(View.VISIBLE);
				// Counts above 99 show as "99+" to fit the badge.
				if (counter > 99) {
					mih.newMsgView.setText("99+");
				} else {
					mih.newMsgView.setText("" + counter);
				}
			}
		}  else if (menuItems.get(position).getType() == 10){
			mih.iconView.setImageResource(R.mipmap.org_profile_item);
		} else{
			// Any unlisted type is treated as a feature tile: a loading background is set first,
			// then the logo from getPath() replaces it when available. Logo errors are printed and
			// do not stop the badge logic below.
			mih.iconView.setImageResource(R.drawable.org_item_loading_bg);
			try {
				final String logoUrl = menuItems.get(position).getPath();
				final ImageView iconView = mih.iconView;
				mih.textView.setText(menuItems.get(position).getTitle());
				View loadingView = mih.loadingView;
				loadGroupLogo(iconView,logoUrl,loadingView);
			} catch (Exception e){
				e.printStackTrace();
			}
			mih.newIconView.setVisibility(View.GONE);

			// The tile's createTime serves as the channel id that keys its badge count in the
			// account's config preferences.
			long channelId = menuItems.get(position).getCreateTime();
			SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("JalsatecConfigInfo" + Constants.account, Context.MODE_PRIVATE);
			int unRead = sharedPreferences.getInt("badge_count_" + channelId,0);
			Logger.log("MainActivityAdapter", "badge_count="+unRead + " featureId="+channelId);
			if(unRead == 0){
				mih.newMsgView.setVisibility(View.GONE);
			}else{
				BusinessMainActivity.isLoading = false;
				mih.newMsgView.setVisibility(View.VISIBLE);
				if (unRead > 99) {
					mih.newMsgView.setText("99+");
				}
				else {
					mih.newMsgView.setText("" + unRead);
				}
			}
		}
		// Message 28 goes to the dialog handler after every row bind, so it can fire many times in
		// one layout pass.
		if(BackgroundViewModel.dialogHandler != null)
		{
			BackgroundViewModel.dialogHandler.sendEmptyMessage(28);
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		
		Handler handler = BusinessMainActivity.mainHandler;
		if(handler != null)
		{
			handler.sendEmptyMessage(35);
		}
		super.notifyDataSetChanged();
	}
}
