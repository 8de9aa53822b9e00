/*
 * Shows a list of alert-sound choices, one row per name, where each row's icon previews that
 * sound's raw resource. The row names and the way a row maps to a sound type depend on whether
 * CreateGroupMainActivity.vipUserId is non-blank. One MediaPlayer and the playingFilename field
 * hold the playback state for all rows. A tap stops any current sound, then plays or toggles.
 * Every stop calls notifyDataSetChanged so that getView redraws each row's icon against
 * playingFilename.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import logging.Logger;

public class AlertSoundAdapter extends BaseAdapter {

	private Context context;
	private String[] soundTypeNames;
	public int selectedIndex = -1;
	private LayoutInflater inflater;
	String[] soundFileNames;
	private String[] soundTypeMappings;
	int defaultIndex =0;
	MediaPlayer mediaPlayer = null;
	/**
	 * Name of the file now playing, or empty when nothing plays. getView compares each row's file
	 * with it to choose the animated or gray icon.
	 */
	String playingFilename = "";
	
	/**
	 * Only the most recently started animation is kept, so stopIconAnimation can stop just that
	 * one.
	 */
	private AnimationDrawable iconAnimation = null;

	public AlertSoundAdapter(final Context context, String[] strings) {
		this.context = context;
		// The same vipUserId test is repeated in getView, so the row count and the per-row logic
		// come from the same branch.
		if (CreateGroupMainActivity.vipUserId != null && !CreateGroupMainActivity.vipUserId.trim().equals("")) {
			this.soundTypeNames = this.context.getResources().getStringArray(R.array.new_alert_sound_types);
		} else {
			this.soundTypeNames = this.context.getResources().getStringArray(R.array.no_vip_alert_sound);
		}
		this.selectedIndex = -1;
		inflater = LayoutInflater.from(this.context);
		// Indexed by sound type number: type n plays soundFileNames[n].
		soundFileNames = Constants.new_alert_sound_in_app_array;
		// Parallel to soundTypeNames, with each entry a decimal sound type. For example, entry "3"
		// at row 2 makes row 2 play soundFileNames[3].
		soundTypeMappings = this.context.getResources().getStringArray(R.array.new_alert_sound_types_mapping);
	}

	private void startIconAnimation(ImageView icon) {
		icon.setImageResource(R.drawable.anim_chat_audio);
		// The cast relies on anim_chat_audio being an animation-list drawable; any other drawable
		// throws ClassCastException here.
		iconAnimation = (AnimationDrawable) icon.getDrawable();
		iconAnimation.start();
	}

	private void stopIconAnimation(ImageView icon) {
		icon.setImageResource(R.mipmap.blue_alert_icon1);
		if (null != iconAnimation) {
			iconAnimation.stop();
		}
	}

	/**
	 * 播放选中的声音
	 * 
	 * @param alertSoundType
	 */
	public void playSound(final int alertSoundType, final ImageView view) {
		try {
			// An out-of-range type is caught and leaves an empty name instead of throwing.
			playingFilename = soundFileNames[alertSoundType];
		} catch (Exception e) {
			playingFilename = "";
		}

		Logger.debug("lujingang", "tempFilename=" + playingFilename + "alertSoundType=" + alertSoundType);
		int tempId = context.getResources()
				.getIdentifier(playingFilename, "raw", context.getPackageName());
		// getIdentifier returns 0 when no raw resource has that name, and then nothing is played
		// or animated.
		if (tempId == 0) {
			return;
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// A player is only created when none exists. The click handlers call stopSound first,
		// which nulls it, so each preview builds a fresh player for the requested file.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(context, tempId);
		}
		// On natural completion the player is released and the list is redrawn, so the icon
		// returns to its idle image.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				Logger.debug("zhujian", "onCompletion");
				playingFilename = "";
				stopSoundAndResetIcon(view);
			}
		});
		mediaPlayer.start();

		startIconAnimation(view);
	}

	/**
	 * 停止播放
	 */
	public void stopSound() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// Releasing and nulling frees the player and lets the next playSound create a new one.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playingFilename = "";
		// Redraws all rows, so the icon that was animating goes gray because playingFilename is
		// now empty.
		notifyDataSetChanged();
	}

	/**
	 * 停止播放(停止后把语音图标复原成蓝色)
	 */
	public void stopSoundAndResetIcon(ImageView view) {
		stopIconAnimation(view);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playingFilename = "";
		notifyDataSetChanged();
	}

	/**
	 * 获取数量
	 */
	@Override
	public int getCount() {
		if (soundTypeNames != null) {
			return soundTypeNames.length;
		} else {
			return 0;
		}
	}

	/**
	 * 获取item
	 */
	@Override
	public Object getItem(int position) {
		if (soundTypeNames != null) {
			return soundTypeNames[position];
		} else {
			return null;
		}
	}

	/**
	 * 获取item id
	 */
	@Override
	public long getItemId(int position) {
		if (soundTypeNames != null) {
			return position;
		} else {
			return 0;
		}

	}

	/**
	 * 获取View 直接操作view
	 */

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			// Inflates only when no recycled row is supplied; otherwise the recycled view's cached
			// children are reused.
			convertView = inflater.inflate(R.layout.item_alert_sound, null);
		}
		TextView tempName = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_alert_sound);
		final ImageView icon = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_alert_try);
		tempName.setText(soundTypeNames[position]);
		if (CreateGroupMainActivity.vipUserId != null && !CreateGroupMainActivity.vipUserId.trim().equals("")) {
			int tempType;
			try {
				// An unparsable mapping falls back to type 4 for choosing the icon.
				tempType = Integer.parseInt(soundTypeMappings[position]);
			} catch (NumberFormatException e) {
				tempType = 4;
				e.printStackTrace();
			}
			String tempFilename = soundFileNames[tempType];

			// Because rows are recycled, this check is what keeps the animation on the row whose
			// file is playing after each redraw.
			if (playingFilename != null && tempFilename != null && tempFilename.equals(playingFilename)) {
				icon.setImageResource(R.mipmap.blue_alert_icon1);
				startIconAnimation(icon);
			} else {
				icon.setImageResource(R.mipmap.gray_sound_icon);
			}

			// Type 0 rows get no preview icon.
			if (tempType == 0) {
				icon.setVisibility(View.INVISIBLE);
				icon.setClickable(false);

			} else {
				icon.setVisibility(View.VISIBLE);
				icon.setClickable(true);
				icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int soundType;
						try {
							soundType = Integer.parseInt(soundTypeMappings[position]);
						} catch (NumberFormatException e) {
							// Here a parse failure falls back to type 0.
							soundType = 0;
							e.printStackTrace();
						}

						String tempFilename = soundFileNames[soundType];

						Logger.debug("lujingang", "tempFilename=" + tempFilename + "alertSoundType=" + soundType + "position=" + position);

						// Tapping the playing row stops it. Tapping any other row stops the
						// current sound and starts this row's sound.
						if (playingFilename != null && tempFilename != null && tempFilename.equals(playingFilename)) {
							stopSoundAndResetIcon(icon);
						} else {
							stopSound();
							playSound(soundType, icon);
						}
					}
				});
			}
		} else {

			// Without a VIP id, only types 0 and 4 are used: 0 for a name equal to "no sound"
			// after trimming and lowercasing, 4 for any other name.
			int tempType = 0;
			if (soundTypeNames[position].trim().toLowerCase().equals("no sound")) {
				tempType = 0;
			} else {
				tempType = 4;
			}

			String tempFilename = soundFileNames[tempType];

			if (playingFilename != null && tempFilename != null && tempFilename.equals(playingFilename)) {
				icon.setImageResource(R.mipmap.blue_alert_icon1);
				startIconAnimation(icon);
			} else {
				icon.setImageResource(R.mipmap.gray_sound_icon);
			}

			// Position 1 hides the preview icon whatever its name.
			if (position == 1) {
				icon.setVisibility(View.INVISIBLE);
				icon.setClickable(false);

			} else {
				icon.setVisibility(View.VISIBLE);
				icon.setClickable(true);
				icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every clickable row in this branch previews type 4.
						String tempFilename = soundFileNames[4];

						if (playingFilename != null && tempFilename != null && tempFilename.equals(playingFilename)) {
							stopSoundAndResetIcon(icon);
						} else {
							stopSound();
							playSound(4, icon);
						}
					}
				});
			}

		}
		return convertView;
	}
}
