package com.zallania.android.mobile_emergency.app.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.jalsatec.utils.Constants;

import java.util.Map;

/**
 * The signed-in account's internal notice groups as last sent by the server, one JSON entry per
 * group id in the account's own preferences file. A sync clears the file and saves the new list.
 */
public class NoticeCache {
	private final SharedPreferences prefs;

	public NoticeCache(Context context) {
		prefs = context.getSharedPreferences("internal_notice_groups" + Constants.account, Context.MODE_PRIVATE);
	}

	public void clear() {
		prefs.edit().clear().commit();
	}

	public void saveAll(Map<String, NoticeReceiver> groups) {
		Gson gson = new Gson();
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, NoticeReceiver> entry : groups.entrySet()) {
			editor.putString(entry.getKey(), gson.toJson(entry.getValue()));
		}
		editor.commit();
	}
}
