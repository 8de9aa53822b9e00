package com.zallania.jalsatec.checkin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.support.TextFileReader;
import logging.DebugLog;
import survey.SurveyItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManagerCheckInActivity extends BaseTabActivity {
	TextView tvSubmit;
	TabHost tabHost;
	public List<ImageView> imageViews = new ArrayList<ImageView>();
	int currentTab = 0;
	public static Handler handler = null;
	ContentDialog dialog = null;
	ContentDialog exploreDialog = null;

	List<SurveyItem> surveyItems = new ArrayList<SurveyItem>();
	
	// The submit button is enabled only while at least one item is selected.
	public void updateSubmitState() {
		for (int i = 0; i < surveyItems.size(); i++) {
			if (surveyItems.get(i).isSelected()) {
				tvSubmit.setEnabled(true);
				tvSubmit.setTextColor(getResources().getColor(R.color.blue_text_color));
				return;
			}
		}
		
		tvSubmit.setEnabled(false);
		tvSubmit.setTextColor(getResources().getColor(R.color.gray));
	}
	
	public void updateTabTextColors() {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			// Tabs without a tab_tv view are skipped silently.
			try {
				if (i == currentTab) {
					((TextView) tabHost.getTabWidget().getChildAt(currentTab)
							.findViewById(R.id.tab_tv))
							.setTextColor(Color.argb(255, 2, 154, 228));
				} else {
					((TextView) tabHost.getTabWidget().getChildAt(i)
							.findViewById(R.id.tab_tv))
							.setTextColor(getResources().getColor(
									R.color.tab_text_color));
				}
			} catch (Exception e) {
			}
		}
	}

	// Loads the tip file from the local cache, downloading it again when missing or outdated,
	// and passes its content to the handler while the explore dialog is showing.
	public void loadTipFile(String exploreName, String tipName, TipTypeEntity tipEntity) {
		new Thread() {
			@Override
			public void run() {
				String exploreUrl = "";

				// Tips are cached per account and group; the directory is created so the download
				// has somewhere to write.
				String exploreFilePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup.getGroupId() + "/sci_tips";
				File file = new File(exploreFilePath);
				if (!file.exists()) {
					file.mkdirs();
				}

				File exploreFile = new File(exploreFilePath + "/" + tipName);
				String oldTimeStamp = "";
				try {
					if (Constants.mContext != null) {
						SharedPreferences timePreferences = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" + ChatActivity.currentGroup.getGroupId(), Context.MODE_PRIVATE);
						// The preference key is the tip URL, not a group id.
						String _groupId = tipEntity.getUrl() + "";
						oldTimeStamp = timePreferences.getString(_groupId, "");
					}
				} catch (Exception e) {
				}

				DebugLog.print("wangxiaoming", "initTipFiles oldTimeStamp=" + oldTimeStamp + " newTimestamp=" + tipEntity.getTimestamp());
				// Re-download when the cached file is missing or its stored timestamp differs from
				// the entity's; otherwise the cached copy is read as is.
				if (!exploreFile.exists() || !oldTimeStamp.equals(tipEntity.getTimestamp())) {
					String groupId = tipEntity.getUrl();
					String timeStamp = tipEntity.getTimestamp()+"";
					String localPath = exploreFilePath + "/" + tipName;
					long contactId = ChatActivity.currentGroup.getGroupId();
					new MyRetrofitUtils.Builder().setSrcUrl(groupId).setDesFilePath(localPath)
							.create().syncDownFile(new MyRetrofitUtils.DownloadListener() {
						@Override
						public void downSuccess() {
							// The timestamp is saved only after a successful download, so a failed
							// attempt is retried on the next call. The file name and key match the
							// ones read above.
							SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" + contactId, Context.MODE_PRIVATE).edit();
							editor.putString(groupId, timeStamp);
							editor.commit();
						}

						@Override
						public void downFailed() {

						}

						@Override
						public void downProgress(float progress) {

						}
					});

					// Read the file only if it exists after the download attempt; otherwise
					// exploreUrl keeps its initial value.
					if(new File(exploreFilePath + "/" + tipName).exists()){
						exploreUrl = TextFileReader.readAll(exploreFile);
					}
				} else {
					exploreUrl = TextFileReader.readAll(exploreFile);
				}

				// The content is delivered only while this activity is the current context, a
				// handler is set and the explore dialog is still showing; otherwise it is dropped.
				if (Constants.mContext != null && Constants.mContext instanceof ManagerCheckInActivity && null != handler) {
					Dialog shownDialog = exploreDialog;
					if (null != shownDialog && shownDialog.isShowing()) {
						Message msg1 = new Message();
						// The handler dispatches on this what value, so both sides must stay in
						// sync.
						msg1.what = 0x11;
						msg1.getData().putString("exploreUrl", exploreUrl);
						msg1.getData().putSerializable("tipTypeEntity", tipEntity);
						handler.sendMessage(msg1);
					}
				}

				super.run();
			}

		}.start();

	}

}
