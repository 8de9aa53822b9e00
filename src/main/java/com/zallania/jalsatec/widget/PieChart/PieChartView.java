package com.zallania.jalsatec.widget.PieChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring (pie with a hole) chart: one slice per item, sized by its count, with the count written
 * on slices that are large enough.
 */
public class PieChartView extends View {

	public static class ItemType {
		final String name;
		final int count;
		final int color;

		public ItemType(String name, int count, int color) {
			this.name = name;
			this.count = count;
			this.color = color;
		}
	}

	private final List<ItemType> items = new ArrayList<>();
	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Gap in degrees between slices. */
	private int pieCell = 0;
	/** Gap in px around the ring. */
	private int cell = 0;
	/** Hole radius as a share of the outer radius. */
	private float innerRadius = 0.5f;
	private int textPadding = 0;

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetPaint();
	}

	public void addItemType(ItemType item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	public void resetPaint() {
		slicePaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setPieCell(int pieCell) {
		this.pieCell = pieCell;
	}

	public void setCell(int cell) {
		this.cell = cell;
	}

	public void setInnerRadius(float innerRadius) {
		this.innerRadius = innerRadius;
	}

	public void setItemTextSize(int size) {
		textPaint.setTextSize(size);
	}

	public void setTextPadding(int textPadding) {
		this.textPadding = textPadding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int total = 0;
		for (ItemType item : items) total += Math.max(0, item.count);
		if (total == 0) return;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) - cell;
		float hole = r * innerRadius;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		float start = -90;
		int shown = 0;
		for (ItemType item : items) if (item.count > 0) shown++;
		float gap = shown > 1 ? pieCell : 0;
		for (ItemType item : items) {
			if (item.count <= 0) continue;
			float sweep = 360f * item.count / total;
			slicePaint.setColor(item.color);
			canvas.drawArc(oval, start + gap / 2, Math.max(0, sweep - gap), true, slicePaint);
			if (sweep >= 20) {
				double mid = Math.toRadians(start + sweep / 2);
				float tr = (r + hole) / 2 + textPadding;
				canvas.drawText(String.valueOf(item.count), cx + (float) (tr * Math.cos(mid)),
						cy + (float) (tr * Math.sin(mid)) + textPaint.getTextSize() / 3, textPaint);
			}
			start += sweep;
		}
		slicePaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, hole, slicePaint);
	}
}
