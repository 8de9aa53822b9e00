/*
 * Supplies list rows for AppUpdateInfo entries: each row shows the content as its title, the
 * remark as a second line that is hidden when blank, and an image loaded through GlideUtil or a
 * placeholder. Tapping the bottom area passes the entry's URL and title to the registered
 * OnWebBarClickListener. For forced entries, the user's short number and online token are appended
 * as query parameters first. No click is delivered until setListener has been called.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.AppUpdateInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class PrivateWebBarAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AppUpdateInfo> items;
	private Context context;
	private OnWebBarClickListener listener;

	public PrivateWebBarAdapter(Context context, List<AppUpdateInfo> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Null, blank and the literal text "null" load nothing, and the view keeps what it showed
	 * before.
	 */
	public void loadImage(String url, ImageView imageView) {
		if(null != url && !url.trim().equals("") && !url.trim().equals("null")){
			GlideUtil.displayImage(context, url, imageView);
		}
	}

	public void setListener(OnWebBarClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public interface OnWebBarClickListener {
		void openUrl(String url, String title);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given; child views are looked up through
		// ViewCacheUtils on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.private_web_item, null);
		}
		final AppUpdateInfo info = items.get(position);
		LinearLayout lay_bottom = ViewCacheUtils.findViewCached(convertView,R.id.lay_bottom);
		View view_divider = ViewCacheUtils.findViewCached(convertView,R.id.view_divider);
		TextView tv_news_title = ViewCacheUtils.findViewCached(convertView,R.id.tv_news_title);
		final ImageView iv_news_img = ViewCacheUtils.findViewCached(convertView,R.id.iv_news_img);
		TextView tv_information = ViewCacheUtils.findViewCached(convertView,R.id.tv_information);
		lay_bottom.setVisibility(View.VISIBLE);
		tv_news_title.setText(info.getContent());
		tv_information.setText(info.getRemark());

		// Visibility is set in both branches because a recycled row may carry the previous item's
		// state.
		if(null == info.getRemark() || info.getRemark().trim().equals("")){
			tv_information.setVisibility(View.GONE);
		}else{
			tv_information.setVisibility(View.VISIBLE);
		}

		// The listener field is read at click time, so a listener set after rows are built still
		// takes effect. The parameters are joined with '&', so a forced entry's URL is expected to
		// already carry a query, as in "a?b=1" becoming "a?b=1&user_id=...&token=...".
		lay_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					String url = info.getUrl();
					if(info.isForced()){
						url += "&user_id="+Constants.shortNum+"&token="+Constants.online_token;
					}
					listener.openUrl(url, info.getContent());
				}
			}
		});
		// Same blank or "null" test as loadImage, but here the placeholder is set so a recycled
		// row does not keep an old picture.
		if(info.getFileName() == null || "".equals(info.getFileName().trim()) || "null".equals(info.getFileName().trim())){
			iv_news_img.setImageResource(R.drawable.image_empty);
		}else{
			loadImage(info.getFileName(), iv_news_img);
		}
		return convertView;
	}
}
