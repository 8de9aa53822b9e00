package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pad for a hand-written signature. It tells its listener when drawing starts and when it is
 * cleared, and gives the drawing as a bitmap or as a saved PNG file.
 */
public class SignatureDrawView extends View {

	public interface SignatureListener {
		void drawOnSignature();

		void clearSignature();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private SignatureListener signatureListener;
	private boolean drawn = false;

	public SignatureDrawView(Context context) {
		this(context, null);
	}

	public SignatureDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setSignatureListener(SignatureListener signatureListener) {
		this.signatureListener = signatureListener;
	}

	public void clearView() {
		path.reset();
		drawn = false;
		invalidate();
		if (signatureListener != null) signatureListener.clearSignature();
	}

	/** The drawing on a white background, or null when nothing is drawn. */
	public Bitmap getBitmap() {
		if (!drawn || getWidth() == 0 || getHeight() == 0) return null;
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		return bitmap;
	}

	/** Saves the drawing as a PNG in the app's files and gives its path, or "" when none. */
	public String saveBitmap() {
		Bitmap bitmap = getBitmap();
		if (bitmap == null) return "";
		File file = new File(getContext().getFilesDir(), "signature_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				if (!drawn) {
					drawn = true;
					if (signatureListener != null) signatureListener.drawOnSignature();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}
}
