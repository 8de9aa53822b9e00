package com.zallania.jalsatec.MyView.BubbleLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout drawn as a rounded speech bubble with an arrow on one side.
 */
public class BubbleLayout extends FrameLayout {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private ArrowDirection arrowDirection = ArrowDirection.LEFT;
	private float cornersRadius = 20f;
	private float arrowWidth = 20f;
	private float arrowHeight = 20f;
	private float arrowPosition = 20f;
	private float strokeWidth = 0f;

	public BubbleLayout(Context context) {
		this(context, null);
	}

	public BubbleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.GRAY);
	}

	public void setArrowDirection(ArrowDirection arrowDirection) {
		this.arrowDirection = arrowDirection;
		invalidate();
	}

	public void setBubbleColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setCornersRadius(float cornersRadius) {
		this.cornersRadius = cornersRadius;
		invalidate();
	}

	public void setArrowPosition(float arrowPosition) {
		this.arrowPosition = arrowPosition;
		invalidate();
	}

	public void setArrowWidth(float arrowWidth) {
		this.arrowWidth = arrowWidth;
		invalidate();
	}

	public void setArrowHeight(float arrowHeight) {
		this.arrowHeight = arrowHeight;
		invalidate();
	}

	/** Draws the bubble without an arrow. */
	public void setNoneArrowWidth() {
		this.arrowWidth = 0;
		this.arrowHeight = 0;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), s = strokeWidth / 2;
		RectF body = new RectF(s, s, w - s, h - s);
		switch (arrowDirection) {
			case LEFT: body.left += arrowWidth; break;
			case RIGHT: body.right -= arrowWidth; break;
			case TOP: body.top += arrowHeight; break;
			case BOTTOM: body.bottom -= arrowHeight; break;
		}
		path.reset();
		path.addRoundRect(body, cornersRadius, cornersRadius, Path.Direction.CW);
		if (arrowWidth > 0 && arrowHeight > 0) {
			Path arrow = new Path();
			switch (arrowDirection) {
				case LEFT:
					arrow.moveTo(body.left, arrowPosition);
					arrow.lineTo(s, arrowPosition + arrowHeight / 2);
					arrow.lineTo(body.left, arrowPosition + arrowHeight);
					break;
				case RIGHT:
					arrow.moveTo(body.right, arrowPosition);
					arrow.lineTo(w - s, arrowPosition + arrowHeight / 2);
					arrow.lineTo(body.right, arrowPosition + arrowHeight);
					break;
				case TOP:
					arrow.moveTo(arrowPosition, body.top);
					arrow.lineTo(arrowPosition + arrowWidth / 2, s);
					arrow.lineTo(arrowPosition + arrowWidth, body.top);
					break;
				case BOTTOM:
					arrow.moveTo(arrowPosition, body.bottom);
					arrow.lineTo(arrowPosition + arrowWidth / 2, h - s);
					arrow.lineTo(arrowPosition + arrowWidth, body.bottom);
					break;
			}
			arrow.close();
			path.op(arrow, Path.Op.UNION);
		}
		canvas.drawPath(path, fillPaint);
		if (strokeWidth > 0) canvas.drawPath(path, strokePaint);
		super.dispatchDraw(canvas);
	}
}
