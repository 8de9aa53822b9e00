/*
 * Downloads the contact XML on a background thread and tells the open screens when the attempt
 * ends. The thread makes sure the account's xml folder exists and then starts an asynchronous
 * download to new_contact.xml with AES enabled. On success the file is parsed with
 * ContactXmlLoader before the notices go out. Success and failure both set the same static flags:
 * contactsDownloaded, EmergencyXmlManager.localReadInProgress and
 * EmergencyContactsActivity.internalUpdating. They then send the same messages to every static
 * handler that is non-null. Only failure also messages EmergencyContactsActivity.
 */
package com.zallania.android.mobile_emergency.app.activity.school_contact;

import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.CreateAlertGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.sipjni.JniRequestSender;

import java.io.File;

import logging.DebugLog;
import logging.Logger;

public class ContactDownloader {

	/**
	 * The static flag is shared by all instances. It is false from construction until either
	 * download callback runs, and it becomes true even when the download fails.
	 */
	public static boolean contactsDownloaded = false;
	
	public ContactDownloader() {
		contactsDownloaded = false;
	}
	
	public void downloadContacts() {
		DebugLog.log("devtag", "readContact1");
		// The thread only prepares the folder and starts the download. Because asyncDownFile is
		// asynchronous, run returns before the file arrives and the listener does the rest.
		new Thread() {  
			  
	        @Override  
	        public void run() {  
	        	 DebugLog.log("devtag","readContact2");
	        	// Set to false when the attempt starts and back to true in both callbacks, so
	        	// other code can read false as a download still pending.
	        	EmergencyXmlManager.localReadInProgress = false;
	        	
	        	DebugLog.log("readContactByThreads","start1");
	    		
				// Any exception from mkdirs is ignored and the download is still started. If the
				// folder cannot be made, the download's own failure path is what ends the attempt.
				try
	    		{
	    			File _folder_organization = 
	        				new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization"+"/"+Constants.account+"/xml"); 
	    			if(!_folder_organization.exists())
	    				_folder_organization.mkdirs();
	    		}
	    		catch(Exception ex)
	    		{
	    			
	    		}
				
				// The target lies in the directory made above: SD path, JalsaTec, account,
				// organization, account again, then xml.
				final File file_contact = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization"+"/"+Constants.account+"/xml/new_contact.xml");

				// 下载通讯录 xml
				new MyRetrofitUtils.Builder()
				.setSrcUrl(Constants.internal_contact_url)
				.setDesFilePath(file_contact.getAbsolutePath())
				.setNeedAESEncrypt(true)
				.create().asyncDownFile(new MyRetrofitUtils.DownloadListener() {

					@Override
					public void downProgress(float percent) {
					}

					@Override
					public void downSuccess() {
						// The file is parsed before any flag or handler is updated, so screens
						// that react to the messages read contacts that are already loaded.
						new ContactXmlLoader().readLocalContacts(file_contact, 1, 1);
						
						EmergencyContactsActivity.internalUpdating = false;
						contactsDownloaded = true;
						EmergencyXmlManager.localReadInProgress = true;
						
						// Each static handler is null-checked because it stays null until its
						// screen has created it.
						if(CreateGroupMainActivity.uiHandler != null) {
							CreateGroupMainActivity.uiHandler.sendEmptyMessage(15);
						}
						if(CreateAlertGroupActivity.messageHandler != null) {
							CreateAlertGroupActivity.messageHandler.sendEmptyMessage(4);
						}
						if(CreateNoticeGroupActivity.resultHandler != null) {
							CreateNoticeGroupActivity.resultHandler.sendEmptyMessage(9);
						}
						
						// These three screens are notified only when Constants.mContext is that
						// screen's activity. The notice and report messages are delayed by 1000
						// ms.
						if(Constants.mContext != null && Constants.mContext instanceof ChooseNoticeMembersActivity) {
							if(ChooseNoticeMembersActivity.noticeHandler != null) {
								ChooseNoticeMembersActivity.noticeHandler.sendEmptyMessageDelayed(3, 1000);
							}
						}
						if(Constants.mContext != null && Constants.mContext instanceof ReportActivity) {
							if(ReportActivity.reportHandler != null) {
								ReportActivity.reportHandler.sendEmptyMessageDelayed(6, 1000);
							}
						}
						if(Constants.mContext != null && Constants.mContext instanceof BusinessMainActivity) {
							if(BusinessMainActivity.mainHandler != null) {
								BusinessMainActivity.mainHandler.sendEmptyMessage(11);
							}
						}
					}

					@Override
					public void downFailed() {
						
						// The flags match the success path, so contactsDownloaded and
						// localReadInProgress mark that the attempt ended, not that it succeeded.
						EmergencyContactsActivity.internalUpdating = false;
						contactsDownloaded = true;
						EmergencyXmlManager.localReadInProgress = true;
						// This message goes out only when JniRequestSender.sharedText names
						// EmergencyContactsActivity and its handler exists. It carries what 4 and
						// arg1 1.
						if(JniRequestSender.sharedText.equals("EmergencyContactsActivity") && EmergencyContactsActivity.updateHandler != null) {
							Logger.log("devtag","contact finished2");
							Message message=new Message();
	                        message.arg1=1;
	                        message.what=4;
							EmergencyContactsActivity.updateHandler.sendMessage(message);
						}
						
						if(CreateGroupMainActivity.uiHandler != null) {
							CreateGroupMainActivity.uiHandler.sendEmptyMessage(15);
						}
						
						if(CreateAlertGroupActivity.messageHandler != null) {
							CreateAlertGroupActivity.messageHandler.sendEmptyMessage(4);
						}
						if(CreateNoticeGroupActivity.resultHandler != null) {
							CreateNoticeGroupActivity.resultHandler.sendEmptyMessage(9);
						}
						
						if(Constants.mContext != null && Constants.mContext instanceof ChooseNoticeMembersActivity) {
							if(ChooseNoticeMembersActivity.noticeHandler != null) {
								ChooseNoticeMembersActivity.noticeHandler.sendEmptyMessageDelayed(3, 1000);
							}
						}
						if(Constants.mContext != null && Constants.mContext instanceof ReportActivity) {
							if(ReportActivity.reportHandler != null) {
								ReportActivity.reportHandler.sendEmptyMessageDelayed(6, 1000);
							}
						}
						if(Constants.mContext != null && Constants.mContext instanceof BusinessMainActivity) {
							if(BusinessMainActivity.mainHandler != null) {
								BusinessMainActivity.mainHandler.sendEmptyMessage(11);
							}
						}
					}
				});
				
	        	
	            super.run();  
	        }  
		}.start();
	}
}
