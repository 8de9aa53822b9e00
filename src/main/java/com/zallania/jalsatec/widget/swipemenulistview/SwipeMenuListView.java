package com.zallania.jalsatec.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zallania.jalsatec.MyView.DisableLoadMoreSlideListView;

/**
 * ListView whose rows slide to the left to show the buttons that the menu creator puts in their
 * menu; a tap on a button calls the menu item listener, and a false answer closes the row.
 */
public class SwipeMenuListView extends DisableLoadMoreSlideListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSlideMode(MOD_LEFT);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** A row: the adapter's view at full width, its menu to the right, out of sight. */
	static class MenuRow extends ViewGroup {
		View content;
		final LinearLayout menuView;

		MenuRow(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
		}

		void setContent(View view) {
			if (content == view) return;
			if (content != null) removeView(content);
			content = view;
			addView(view, 0);
			if (menuView.getParent() == null) addView(menuView);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l, h = b - t;
			content.layout(0, 0, w, h);
			menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
		}
	}

	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.scrollTo(0, 0);
			row.setContent(inner.getView(position, row.content, row));
			row.menuView.removeAllViews();
			final SwipeMenu menu = new SwipeMenu(getContext(), inner.getItemViewType(position));
			if (menuCreator != null) menuCreator.create(menu);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
				if (item.getBackground() != null) button.setBackground(item.getBackground());
				final int index = i;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = onMenuItemClickListener != null
								&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
						if (!keepOpen) slideBack();
					}
				});
				row.menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			return row;
		}
	}
}
