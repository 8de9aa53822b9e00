package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the photo screen: darkens the preview outside a centred frame (card or square, by
 * the view's own shape) that the picture should be lined up in.
 */
public class TakePicViewfinder extends View {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TakePicViewfinder(Context context) {
		this(context, null);
	}

	public TakePicViewfinder(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0x99000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float fw = w * 0.85f, fh = Math.min(h * 0.85f, fw * h / Math.max(w, 1));
		RectF frame = new RectF((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
		Path mask = new Path();
		mask.setFillType(Path.FillType.EVEN_ODD);
		mask.addRect(0, 0, w, h, Path.Direction.CW);
		mask.addRoundRect(frame, 16, 16, Path.Direction.CW);
		canvas.drawPath(mask, maskPaint);
		canvas.drawRoundRect(frame, 16, 16, framePaint);
	}
}
