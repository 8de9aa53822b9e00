/*
 * Builds a drop-down selection dialog from a list of OrgNode options, with one inflated row per
 * option, inside a scroll view. Before the call to create, the Builder collects the title, button
 * texts, listeners and flags. create fills a selection map keyed by index strings, and clicks
 * toggle entries in that map through onItemClicked. The builder also keeps a running total of row
 * heights, used to clamp the scroll view to a maximum height. An "other option" row gets an
 * editable field whose ItemTextWatcher updates that total and the selection as the user types. The
 * positive button passes the live selection map to DropDownCallback.onSelect.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.activity.PreviewSubTemplateActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTemplateDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.MyView.TextViewFixTouchConsume;
import com.zallania.jalsatec.activity.creategroup.PreviewTipActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTipReportDropDownDialog extends Dialog {
	/**
	 * Set only by the one-argument constructor; the themed constructor that create uses leaves it
	 * null.
	 */
	private Context context;
	public MyTipReportDropDownDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyTipReportDropDownDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveText;
		private String negativeText;
		private View customView;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		boolean hideNegative=false;
		ScrollView scrollView;
		ActionCallback callback;
		TextView titleView;
		/**
		 * Sum of the measured row heights, in pixels. create adds to it, and the text watcher and
		 * its handler adjust it as the custom row grows or shrinks.
		 */
		float totalHeight=0;
		float maxHeight=0;
		/**
		 * True while the scroll view has a fixed height of maxHeight. Checking it first means
		 * layout params are only replaced when the state flips.
		 */
		boolean scrollLimited=false;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCustomView(View v) {
			this.customView = v;
			return this;
		}

		public void setHideNegative(boolean hideNegative) {
			this.hideNegative = hideNegative;
		}

		public void setCallback(ActionCallback callback) {
			this.callback = callback;
		}

		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public void scrollToTop(){
			logging.Logger.log("devlog","ScrollViewToEnd");
			if (scrollView!=null){
				scrollView.scrollTo(0,0);
			}
		}

		/**
		 * Sets the unchecked radio icon on every row except the given position. It expects each
		 * key in iconMap to map to a non-null ImageView.
		 */
		public void uncheckOthers(int position,Map<String,ImageView> iconMap){
			for (String index : iconMap.keySet()){
				if (index.equals(position+"")){
					continue;
				}
				iconMap.get(index).setImageResource(R.mipmap.radio_btn_no_check);
			}
		}

		/**
		 * Each option's address and name are read without a null check, so both must be set. The
		 * phone value marks the free-text "other" row.
		 */
		public MyTipReportDropDownDialog create(List<OrgNode> optionList, boolean multiSelect, DropDownCallback dropDownCallback) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyTipReportDropDownDialog dialog = new MyTipReportDropDownDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_dropdown_dialog_view, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout parentView = (LinearLayout) layout.findViewById(R.id.dropdown_parent_view);
			scrollView = (ScrollView) layout.findViewById(R.id.scroll_view);
			final Map<String,String> selected = new HashMap<>();
			final Map<String, ImageView> iconMap = new HashMap<>();
			for (int i = 0; i < optionList.size(); i++) {
				OrgNode option = optionList.get(i);
				// An option whose address is "1" starts out selected. In single-select mode,
				// several such options all stay in the map.
				if (option.getAddress().equals("1")) {
					selected.put(i + "", "");
				}
			}
			// Read as a dimension resource, so the value is already in pixels and can be compared
			// directly with the measured heights.
			maxHeight = context.getResources().getDimension(R.dimen.drop_down_dialog_max_scroll_height);
			// 加载进相应的dialog
			for (int i = 0; i < optionList.size(); i++) {
				final int index = i;
				final OrgNode option = optionList.get(index);

				View itemView = LayoutInflater.from(this.context).inflate(R.layout.tip_report_dropdown_adapter_item, null);
				final ImageView checkIcon = (ImageView) ViewCacheUtils.findViewCached(itemView, R.id.iv_check);
				iconMap.put(index + "", checkIcon);
				View splitView = ViewCacheUtils.findViewCached(itemView, R.id.split_view);
				// The last row hides its divider, so no line is drawn under the final option.
				if (index == optionList.size() - 1) {
					splitView.setVisibility(View.GONE);
				}
				final TextViewFixTouchConsume itemText = (TextViewFixTouchConsume) ViewCacheUtils.findViewCached(itemView, R.id.tv_option_name);
				final MaxByteLengthEditText customSituationEt = (MaxByteLengthEditText) ViewCacheUtils.findViewCached(itemView, R.id.et_info);
				itemText.setText(option.getName());
				itemText.setAutoLinkMask(Linkify.WEB_URLS);
				itemText.setMovementMethod(LinkMovementMethod.getInstance());
				// Row text can be selected only inside these three detail and preview activities.
				if (context != null && (context instanceof SubTaskDetailsActivity || context instanceof SubTemplateDetailsActivity || context instanceof PreviewSubTemplateActivity)) {
					itemText.setTextIsSelectable(true);
				}
				boolean isOtherOption = false;
				if (option.getPhone()!=null&&option.getPhone().equals("other option")){
					isOtherOption = true;
				}
				// The "other" row shows a fixed label and moves the option's current name into the
				// edit field, with the cursor placed after the text.
				if (isOtherOption) {
					itemText.setText(R.string.TipReportAdapter_str1);
					customSituationEt.setVisibility(View.VISIBLE);
					customSituationEt.setText(option.getName());
					customSituationEt.requestFocus();
					customSituationEt.setSelection(option.getName().length());
				} else {
					customSituationEt.setVisibility(View.GONE);
				}
				// 设置展示时是否已经选中
				if (selected.get(i + "") != null) {
					if (multiSelect) {
						checkIcon.setImageResource(R.mipmap.iv_checked);
					} else {
						checkIcon.setImageResource(R.mipmap.radio_btn_check);
					}
				} else {
					if (multiSelect) {
						checkIcon.setImageResource(R.mipmap.iv_no_checked);
					} else {
						checkIcon.setImageResource(R.mipmap.radio_btn_no_check);
					}
				}
				// The row and its text view each route clicks to onItemClicked; the text view
				// needs its own listener through TextViewFixTouchConsume's setOnClick.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onItemClicked(option, index, checkIcon, selected, multiSelect, iconMap);
					}
				});
				itemText.setOnClick(new TextViewFixTouchConsume.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClicked(option, index, checkIcon, selected, multiSelect, iconMap);
					}
				});
				// Measuring with UNSPECIFIED specs gives each row its natural height before it is
				// attached, so the heights can be summed up front.
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				itemView.measure(w, h);
				final int itemMeasuredHeight = itemView.getMeasuredHeight();
				totalHeight+=itemMeasuredHeight;
				// Only the editable row gets a watcher, and it starts from the height measured
				// above.
				if (isOtherOption) {
					customSituationEt.addTextChangedListener(new ItemTextWatcher(this,itemView,itemMeasuredHeight,
							option,selected,index,multiSelect,checkIcon,iconMap,customSituationEt));
				}
				parentView.addView(itemView);
			}
			// With maxHeight 300 and five rows of 80 (total 400), the scroll view is pinned at 300
			// and scrolls. At a total of 280 it keeps wrap_content.
			if (totalHeight>maxHeight){
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.height= (int) maxHeight;
				scrollView.setLayoutParams(params);
				scrollLimited=true;
			}else{
				scrollLimited=false;
			}
			scrollView.scrollTo(0,0);

			// Returning false leaves the touch unconsumed, so rows still get their clicks; the
			// listener only posts message 3 or 24 to the current activity's handler.
			parentView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (Constants.mContext!=null&&Constants.mContext instanceof PreviewTipActivity){
						if (PreviewTipActivity.updateHandler!=null){
							PreviewTipActivity.updateHandler.sendEmptyMessage(3);
						}
					}else if (Constants.mContext!=null&&Constants.mContext instanceof TipTypeActivity){
						if (TipTypeActivity.uiHandler!=null){
							TipTypeActivity.uiHandler.sendEmptyMessage(24);
						}
					}
					return false;
				}
			});

			// Runs after every layout pass, so each relayout, including one caused by typing,
			// scrolls the list back to the top.
			parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					logging.Logger.log("devlog","addOnGlobalLayoutListener");
					if (scrollView!=null){
						scrollView.scrollTo(0,0);
					}
				}
			});


			View split_botton_line = layout.findViewById(R.id.split_botton_line);
			Button postiveButton = (Button) layout
					.findViewById(R.id.positive_btn);
			Button negativeButton = (Button) layout
					.findViewById(R.id.negitive_btn);

			titleView = (TextView)layout
					.findViewById(R.id.tv_title);
			titleView.setText(title);

			if (hideNegative){
				negativeButton.setVisibility(View.GONE);
				split_botton_line.setVisibility(View.GONE);
			}

			postiveButton.setText(positiveText);
			postiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The selection is reported before the optional listener runs. An exception
					// thrown by that listener is logged and does not propagate.
					dropDownCallback.onSelect(selected);
					try {
						if (positiveListener != null) {
							positiveListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					} catch (Exception e) {
						logging.Logger.log("devlog","positive button listener failed: " + e);
					}
				}
			});

			negativeButton.setText(negativeText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// onCancel is called first, then the optional negative listener, whose
					// failures are only logged.
					dropDownCallback.onCancel();
					try {
						if (negativeListener != null) {
							negativeListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					} catch (Exception e) {
						logging.Logger.log("devlog","negative button listener failed: " + e);
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Clicks on the "other option" row skip the activity notification, but they still toggle
		 * selection like any other row.
		 */
		public void onItemClicked(final OrgNode option, int index, final ImageView checkIcon
				, Map<String,String> selected, boolean multiSelect, Map<String, ImageView> iconMap) {
			if (option != null && option.getPhone() != null && option.getPhone().equals("other option")) {

			} else {
				if (Constants.mContext!=null&&Constants.mContext instanceof PreviewTipActivity){
					if (PreviewTipActivity.updateHandler!=null){
						PreviewTipActivity.updateHandler.sendEmptyMessage(3);
					}
				}else if (Constants.mContext!=null&&Constants.mContext instanceof TipTypeActivity){
					if (TipTypeActivity.uiHandler!=null){
						TipTypeActivity.uiHandler.sendEmptyMessage(24);
					}
				}
			}
			// Unselected rows become selected. With rows 0 and 2 in single-select and 0 selected,
			// clicking 2 leaves the map holding only "2", and the icon for 0 is reset.
			if (selected.get(index + "") == null) {
				if (!multiSelect) {
					selected.clear();
				}
				selected.put(index + "", "");
				if (multiSelect) {
					checkIcon.setImageResource(R.mipmap.iv_checked);
				} else {
					checkIcon.setImageResource(R.mipmap.radio_btn_check);
					for (String indexStr : iconMap.keySet()) {
						if (indexStr.equals(index + "")) {
							continue;
						}
						iconMap.get(indexStr).setImageResource(R.mipmap.radio_btn_no_check);
					}
				}
			} else {
				// Clicking a selected row deselects it in both modes, so single-select can end up
				// with nothing selected.
				selected.remove(index + "");
				if (multiSelect) {
					checkIcon.setImageResource(R.mipmap.iv_no_checked);
				} else {
					checkIcon.setImageResource(R.mipmap.radio_btn_no_check);
				}
			}
		}
	}

	public interface ActionCallback{
		public void onAction();
	}

	/**
	 * onSelect receives the live map; its keys are row indices as strings and its values are empty
	 * strings.
	 */
	public interface DropDownCallback{
		public void onSelect(Map<String,String> selected);
		public void onCancel();
	}

}
