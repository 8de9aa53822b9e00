package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a circle (type 0) or to a rounded rectangle (type 1, roundRadius), with
 * an optional border; setLeftArrow/setRightArrow clip it to a chat bubble pointing that way.
 */
public class CircleImageView extends ImageView {

	private static final int ARROW_NONE = 0, ARROW_LEFT = 1, ARROW_RIGHT = 2;
	private static final float ARROW_SIZE = 16f;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private int type = 0;
	private int roundRadius = 10;
	private int borderWidth = 0;
	private int arrow = ARROW_NONE;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public void setRoundRadius(int roundRadius) {
		this.roundRadius = roundRadius;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	public void setLeftArrow() {
		type = 1;
		arrow = ARROW_LEFT;
		invalidate();
	}

	public void setRightArrow() {
		type = 1;
		arrow = ARROW_RIGHT;
		invalidate();
	}

	private void buildClip() {
		float w = getWidth(), h = getHeight();
		clip.reset();
		if (type == 0) {
			clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
			return;
		}
		RectF body = new RectF(0, 0, w, h);
		if (arrow == ARROW_LEFT) body.left += ARROW_SIZE;
		if (arrow == ARROW_RIGHT) body.right -= ARROW_SIZE;
		clip.addRoundRect(body, roundRadius, roundRadius, Path.Direction.CW);
		if (arrow != ARROW_NONE) {
			Path tip = new Path();
			float y = Math.min(2 * ARROW_SIZE, h / 2);
			float edge = arrow == ARROW_LEFT ? body.left : body.right;
			float point = arrow == ARROW_LEFT ? 0 : w;
			tip.moveTo(edge, y - ARROW_SIZE / 2);
			tip.lineTo(point, y);
			tip.lineTo(edge, y + ARROW_SIZE / 2);
			tip.close();
			clip.op(tip, Path.Op.UNION);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		buildClip();
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) canvas.drawPath(clip, borderPaint);
	}
}
