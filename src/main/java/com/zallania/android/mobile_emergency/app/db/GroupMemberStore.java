package com.zallania.android.mobile_emergency.app.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

/**
 * The signed-in account's special notice groups (with their member lists) as last sent by the
 * server, one JSON entry per group id in the account's own preferences file. A sync clears the
 * file and saves the new list.
 */
public class GroupMemberStore {
	private final SharedPreferences prefs;

	public GroupMemberStore(Context context) {
		prefs = context.getSharedPreferences("special_notice_groups" + Constants.account, Context.MODE_PRIVATE);
	}

	public void clear() {
		prefs.edit().clear().commit();
	}

	public void saveAll(List<NoticeReceiver> groups) {
		Gson gson = new Gson();
		SharedPreferences.Editor editor = prefs.edit();
		for (NoticeReceiver group : groups) {
			editor.putString("" + group.getId(), gson.toJson(group));
		}
		editor.commit();
	}
}
