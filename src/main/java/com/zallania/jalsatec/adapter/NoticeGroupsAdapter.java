package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rows of the groups tab: each group's name with its last message (MainActivity.lastMessageMap)
 * and that message's time.
 */
public class NoticeGroupsAdapter extends BaseAdapter {

	/** Group requests of the list by request seq; their reply (JNIMsgProxy) refreshes the groups screen. */
	public static Map<String, String> requestGroupIds = new ConcurrentHashMap<>();

	private final LayoutInflater inflater;
	private final List<GroupEntity> groups;

	public NoticeGroupsAdapter(Context context, List<GroupEntity> groups) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A group's new last message: its row shows it. */
	public void updateMessage(MessageEntity message) {
		if (message != null) {
			MainActivity.lastMessageMap.put("" + message.getGroupId(), message);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.notice_groups_item, parent, false);
		}
		GroupEntity group = groups.get(position);
		// the groups synced from the server carry their name as the notice group name
		((TextView) view.findViewById(R.id.group_name)).setText(android.text.TextUtils.isEmpty(group.getNoticeGroupName())
				? group.getGroupName() : group.getNoticeGroupName());
		MessageEntity last = MainActivity.lastMessageMap.get("" + group.getGroupId());
		TextView lastText = (TextView) view.findViewById(R.id.tv_last_message);
		TextView timeText = (TextView) view.findViewById(R.id.tv_time);
		if (last != null) {
			lastText.setText(last.getContent());
			timeText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(last.getTime() * 1000)));
		} else {
			lastText.setText("");
			timeText.setText("");
		}
		return view;
	}
}
