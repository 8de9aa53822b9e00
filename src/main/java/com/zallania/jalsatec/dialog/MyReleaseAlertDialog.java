/*
 * Builds the dialog shown when an alert is released, filling it from a SortableEntry, and lets the
 * volume keys stop all alert sound and vibration while it is up. Builder.createDialog inflates the
 * layout, keeps the text views in fields and fills them. updateDialog and its aliases rewrite
 * those views for another entry and do nothing until createDialog has run on that builder. The
 * builder's context lives in a static field shared by all Builders, which the key handler, the
 * label setters and date formatting read.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import java.util.List;

import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

public class MyReleaseAlertDialog extends Dialog {

	private Context context;
	public MyReleaseAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public MyReleaseAlertDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Volume up or down is consumed and runs the same stop sequence as the panic dialog; every
	 * other key takes the normal Dialog path.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.log("jdoe", "onKeyDown keyCode="+event.getKeyCode());
		int shortcutKeyCode = event.getKeyCode();
		// Volume keys silence every running alert sound and vibration
		if(shortcutKeyCode == KeyEvent.KEYCODE_VOLUME_UP || shortcutKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// An exception in any step skips the rest and is printed; the inner try still lets the
			// task cancel and final vibration check run if AlertSoundPlayer fails.
			try {
				context = Builder.getAppContext();
				com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
				if (VibrateManager.isVibrating)
				{
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
				
				TaskHandler.cancelTask(-1008);
				TaskHandler.cancelTask(-1007);
				
				PanicSound.stop();
				if (VibrateManager.isVibrating)
				{
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
				
				PlayReleaseSoundService.releasing = false;
                PlayReleaseSoundService.stopReleaseSound();

				try
				{
					AlertSoundPlayer.alertActive = false;
					AlertSoundPlayer.stopAlertSound();
				}
				catch(Exception e)
				{
					
				}
				
				TaskHandler.cancelTask(-1039);
				if (VibrateManager.isVibrating)
				{
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true; 
		}
		return super.dispatchKeyEvent(event);
	}

	public static class Builder {
		/**
		 * Static and overwritten by each Builder constructor; dialog creation, label lookup and
		 * the key handler all use the most recent value.
		 */
		private static Context appContext;

		private String detailLabel;
		private String titleLabel;
		private EditText inputField;
		private View customView;
		private String positiveLabel;
		private String negativeLabel;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		TextView titleText2;

		/**
		 * Filled by createDialog and reused by updateDialog to rewrite the same dialog.
		 */
		TextView sourceText, timeText, alertInfoText, senderTagText;
		LinearLayout actionLayout, unitLayout;
		TextView unitText;
		boolean cancelable = false;
		View contentView;
		public Builder(Context context) {
			appContext = context;
		}

		/**
		 * The entry must be non-null and have a non-null label, since the label is trimmed without
		 * a check.
		 */
		public MyReleaseAlertDialog createDialog( SortableEntry emergencyApp) {
			LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			MyReleaseAlertDialog dialog = new MyReleaseAlertDialog(appContext, R.style.MyDialogTheme);
			String unitLabel = "";
			
			contentView = inflater.inflate(R.layout.my_alert_released_dialog, null);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView title = (TextView) contentView.findViewById(R.id.tv_title);
			 sourceText = (TextView) contentView.findViewById(R.id.emergency_item_src);
			 timeText = (TextView) contentView.findViewById(R.id.emergency_item_time);
			 alertInfoText = (TextView) contentView.findViewById(R.id.alert_info);
			 actionLayout = (LinearLayout) contentView.findViewById(R.id.action_lay);

			senderTagText = (TextView) contentView.findViewById(R.id.tv_sender_tag);
			unitLayout= (LinearLayout) contentView.findViewById(R.id.unit_lay);
			unitText = (TextView) contentView.findViewById(R.id.emergency_item_unit);


			title.setText(R.string.organization_alert_release_title2);

			// Selected units are trimmed and joined with commas, e.g. [" A", "B "] gives "A,B".
			// The first-item test checks for an empty result, so a leading entry that trims to
			// empty gets no comma after it: [" ", "B"] gives "B". A null or empty list leaves the
			// unit text empty.
			List<String> unit_list = emergencyApp.getSelected();
			if(unit_list!=null && unit_list.size()>0){
				String unit_tag = "";
				for(int i=0;i<unit_list.size();i++){
					if(unit_tag.equals("")){
						unit_tag = unit_list.get(i).trim();
					}else{
						unit_tag += ","+unit_list.get(i).trim();
					}
				}
				unitLabel = unit_tag;
			}
			unitText.setText(unitLabel);


			String alertCode = emergencyApp.getCode();
			sourceText.setText(alertCode);
			 titleText2 = (TextView) contentView.findViewById(R.id.tv_title2);
			// A non-empty note is appended after a slash, e.g. label " Fire " and note "B2" give
			// "Fire/B2"; only the label is trimmed.
			if(emergencyApp.getNote() != null && !emergencyApp.getNote().equals("")) {
				titleText2.setText(emergencyApp.getLabel().trim()+"/"+emergencyApp.getNote());
			}else {
				titleText2.setText(emergencyApp.getLabel().trim());
			}

			// getFileSize() supplies the value passed to secondFormat; the formatted text is
			// trimmed and then given one leading space.
			timeText.setText(" "+DateFormatUtils.secondFormat(appContext,emergencyApp.getFileSize()).trim());
			alertInfoText.setText(emergencyApp.getSummary());


			// set the confirm button
			Button positiveButton = ((Button) contentView.findViewById(R.id.positive_btn));

			positiveButton.setText(positiveLabel);
			// The listener is read when the button is clicked, so a later setPositiveButton still
			// applies; any exception, including a missing listener, is silently dropped.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						getPositiveListener(Builder.this).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} catch (Exception e) {
					}
				}
			});

			dialog.setContentView(contentView);
			positiveButton.setFocusable(true);
			positiveButton.requestFocus();
			
			return dialog;
		}

		public String getDetailLabel() {
			return detailLabel;
		}

		public Builder setCustomView(View v) {
			customView = v;
			return this;
		}

		public Builder setNegativeButton(int negativeBtnText, DialogInterface.OnClickListener listener) {
			this.negativeLabel = (String) appContext.getText(negativeBtnText);
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeBtnText, DialogInterface.OnClickListener listener) {
			this.negativeLabel = negativeBtnText;
			negativeListener = listener;
			return this;
		}

		public void setCancelable(boolean _cancelable){
			this.cancelable = _cancelable;
		}
		
		public Builder setPositiveButton(int positiveBtnText, DialogInterface.OnClickListener listener) {
			this.positiveLabel = (String) appContext.getText(positiveBtnText);
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveBtnText, DialogInterface.OnClickListener listener) {
			this.positiveLabel = positiveBtnText;
			positiveListener = listener;
			return this;
		}

		public Builder setTitle(int title) {
			this.titleLabel = (String) appContext.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.titleLabel = title;
			return this;
		}

		/**
		 * True when Constants.mContext is null, the static context is null, the check throws, or
		 * the two classes differ by name; false only when both contexts are instances of the same
		 * class.
		 */
		public boolean isContextChanged() {
			try {
				if (appContext != null) {
					Context currentActivity = Constants.mContext;
					if (currentActivity != null) {
						return !currentActivity.getClass().getName().equals(appContext.getClass().getName());
					}
				}
			} catch (Exception e) {
				
			}
			return true;
		}

		/**
		 * needsReshow, shouldReshow and isStale each return isContextChanged unchanged.
		 */
		public boolean needsReshow() {
			return isContextChanged();
		}

		public boolean shouldReshow() {
			return isContextChanged();
		}

		public boolean isStale() {
			return isContextChanged();
		}

		/**
		 * create, update and setEmergency only forward to createDialog and updateDialog.
		 */
		public MyReleaseAlertDialog create(SortableEntry emergencyApp) {
			return createDialog(emergencyApp);
		}

		public void update(SortableEntry emergencyApp) {
			updateDialog(emergencyApp);
		}

		public void setEmergency(SortableEntry emergencyApp) {
			updateDialog(emergencyApp);
		}

		/**
		 * The cast needs the string resource to be plain text without styling.
		 */
		public void setDetailLabel(int detailLabel) {
			this.detailLabel = (String) appContext.getText(detailLabel);
		}
		
		public void setDetailLabel(String detailLabel) {
			this.detailLabel = detailLabel;
		}

		static Context getAppContext(){
			return appContext;
		}
		static DialogInterface.OnClickListener getPositiveListener(Builder builder){
			return builder.positiveListener;
		}

		public void updateDialog( SortableEntry emergencyApp){
			try {
				// contentView stays null until createDialog runs, so an earlier update does
				// nothing. An exception partway through, such as a null label, is swallowed, and
				// the views already set keep their new text.
				if(contentView != null){
					String unitLabel = "";
					List<String> unit_list = emergencyApp.getSelected();
					if(unit_list!=null && unit_list.size()>0){
						String unit_tag = "";
						for(int i=0;i<unit_list.size();i++){
							if(unit_tag.equals("")){
								unit_tag = unit_list.get(i).trim();
							}else{
								unit_tag += ","+unit_list.get(i).trim();
							}
						}
						unitLabel = unit_tag;
					}
					unitText.setText(unitLabel);


					String alertCode = emergencyApp.getCode();
					sourceText.setText(alertCode);

					if(emergencyApp.getNote() != null && !emergencyApp.getNote().equals("")) {
						titleText2.setText(emergencyApp.getLabel().trim()+"/"+emergencyApp.getNote());
					}else {
						titleText2.setText(emergencyApp.getLabel().trim());
					}

					timeText.setText(" "+DateFormatUtils.secondFormat(appContext,emergencyApp.getFileSize()).trim());
					alertInfoText.setText(emergencyApp.getSummary());
				}
			} catch (Exception e) {
			}
		}

	}
}
