/*
 * A custom Android view that shows a background image stretched to its measured size and, while
 * loading, darkens it with a translucent overlay that sweeps clockwise around the border from the
 * top centre, with a percentage label. onMeasure turns the size into per-percent edge lengths and
 * cumulative thresholds. setProgress stores the value and flags loading, and onDraw uses the
 * thresholds to pick which border segment the sweep has reached. When onDraw sees 100, the view
 * switches to the finished state, where setLoadingResult's image, scaled to the current size,
 * replaces the background.
 */
package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import logging.Logger;

public class DownloadView extends View {

	private static final String TAG = "DownloadView";
	private Paint mPaint;
	private Paint mPaintProgress;

	private float mProgressTextSize = 12;
	private Paint mProgressPaint;
	private float mArcCenterX;
	private float mArcCenterY;
	private int mWidth;
	private int mHeight;
	
	private Path path1;
	private Path path2;
	private Path path3;
	private Path path4;
	private Path path5;
	private Path path6;
	private Path path7;
	private Path path8;
	private Path path9;
	private int progress;
	
	/**
	 * Percent counts: halfWidthCount, widthCount and heightCount are the spans of half the top, a
	 * full width and a full height. The other three are cumulative thresholds where the sweep
	 * reaches the top-right, bottom-right and bottom-left corners.
	 */
	private int halfWidthCount;
	private int widthCount;
	private int heightCount;
	private int secondLineCount;
	private int thirdLineCount;
	private int forthLineCount;
	/**
	 * Set only by setProgress while not finished; gates the overlay and the label in onDraw.
	 */
	private boolean isLoading;
	/**
	 * Length of the border covered by one percent of progress
	 */
	private float perWidth;
	/**
	 * Background scaled to the measured size; drawn only until loading finishes.
	 */
	private Bitmap newBitmap;
	private final Context context;
	private Bitmap backgroundBitmap;
	private int resTypeId;
	/**
	 * Left as an identity matrix, so bitmaps are drawn unchanged at the origin.
	 */
	private Matrix backgroundMatrix;
	private Bitmap finishBitmap;
	// whether loading has finished
	private boolean isLoadingFinish;
	private RectF backGroundF;
	private Bitmap finishBitmapTemp;

	public DownloadView(Context context) {
		this(context, null);
	}

	public DownloadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DownloadView);
		// The first styleable attribute is the background drawable; it falls back to a launcher
		// mipmap when unset.
		resTypeId = a.getResourceId(0, com.binioter.guideview.R.mipmap.ic_launcher);
		a.recycle();
		backgroundBitmap = BitmapFactory.decodeResource(getResources(),resTypeId);
		init();
	}

	private float dp2px(Resources resource, float dp) {
		final float scale = resource.getDisplayMetrics().density;
		// Adding 0.5 rounds once the caller truncates; 10dp at density 2 gives 20.5.
		return dp * scale + 0.5f;
	}


	// Running percentage
	private void drawRunText(Canvas canvas) {
		String progress = this.progress+"%";
		// Subtracting half of descent plus ascent centres the glyphs vertically on mArcCenterY;
		// the text is then raised 10 px more.
		canvas.drawText(progress, mArcCenterX - mProgressPaint.measureText(progress)
				/ 2, mArcCenterY
				- (mProgressPaint.descent() + mProgressPaint.ascent()) / 2-10,
				mProgressPaint);
	}

	/**
	 * init
	 */
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mPaintProgress = new Paint();
		mPaintProgress.setAntiAlias(true);
		mPaintProgress.setStyle(Paint.Style.FILL);
		// Black at alpha 0x55, so the image stays visible beneath the overlay.
		mPaintProgress.setColor(Color.parseColor("#55000000"));

		path1 = new Path();
		path2 = new Path();
		path3= new Path();
		path4 = new Path();
		path5 = new Path();
		path6 = new Path();
		path7 = new Path();
		path8= new Path();
		path9 = new Path();


		mProgressPaint = new Paint();
		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setColor(Color.parseColor("#ffffff"));
		mProgressPaint.setTextSize(getResources().getDimension(R.dimen.process_text_size));
	}

	/**
	 * Measure width and height
	 */
	private int measureSize(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// wrap_content inside 500 px (AT_MOST) yields 300; UNSPECIFIED always yields 300.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(300, specSize);
		} else {
			result = 300;
		}

		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = measureSize(widthMeasureSpec);
		int measureHeight = measureSize(heightMeasureSpec);

		setMeasuredDimension(measureWidth, measureHeight);
		mHeight = getMeasuredHeight();
		mWidth = getMeasuredWidth();
		backGroundF = new RectF(0,0,mWidth,mHeight);
		backgroundMatrix = new Matrix();
		backgroundMatrix.mapRect(backGroundF);

		// The bitmap is scaled only once both sides are nonzero.
		if (mHeight > 0 && mWidth > 0) {
			newBitmap = zoomImg(backgroundBitmap, mWidth, mHeight);
		}
		// perWidth is the perimeter over 100. For 300x200: perimeter 1000, perWidth 10,
		// halfWidthCount 15, widthCount 30, heightCount 20, thresholds 35, 65 and 85. The last
		// segment then covers 86 to 100.
		perWidth = (mHeight+mWidth)*2/100f;
		halfWidthCount = Math.round(mWidth/(perWidth*2));
		widthCount = Math.round(mWidth/perWidth);
		heightCount = Math.round(mHeight/perWidth);
		secondLineCount = halfWidthCount+heightCount;
		thirdLineCount = halfWidthCount+heightCount+widthCount;
		forthLineCount = halfWidthCount+heightCount*2+widthCount;


		// The label sits horizontally centred, a quarter of the way down.
		mArcCenterX = (int) (mWidth / 2f);// centerX
		mArcCenterY = (int) (mHeight / 4f);// centerY
		Logger.d(TAG, "halfWidthCount--"+halfWidthCount+"widthCount"+widthCount+"heightCount"+heightCount);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(!isLoadingFinish){
			if(newBitmap!=null){
				canvas.drawBitmap(newBitmap,backgroundMatrix,mPaint);
			}
		}
		Logger.d(TAG, progress+
				"--"
				+secondLineCount+"secondLineCountthirdLineCount"+
				thirdLineCount+"forthLineCount"+
				forthLineCount);
		if(isLoading){
			drawRunText(canvas);

			// Segment one is a triangle from the centre along the top edge rightward. At progress
			// 10 in the 300x200 case, the edge point is x = 150 + 100 = 250.
			if(progress<=halfWidthCount){
				path1.moveTo(mWidth/2,mHeight/2);
				path1.lineTo(mWidth/2,0);
				path1.lineTo(mWidth/2+perWidth*progress,0);
				path1.close();
				canvas.drawPath(path1,mPaintProgress);
			}

			// This fills the covered top-right triangle, then a wedge down the right edge. At
			// progress 20, y = 10 * (20 - 15) = 50.
			if(progress>halfWidthCount&&progress<=secondLineCount){
				path3.moveTo(mWidth/2,mHeight/2);//center
				path3.lineTo(mWidth/2,0);//upper
				path3.lineTo(mWidth,0);//top
				path3.close();
				canvas.drawPath(path3,mPaintProgress);

				path2.moveTo(mWidth/2,mHeight/2);//center
				path2.lineTo(mWidth,0);//top
				path2.lineTo(mWidth,perWidth*(progress-halfWidthCount));
				path2.close();
				canvas.drawPath(path2,mPaintProgress);
			}

			// The shape covers centre to top-middle, top-right and bottom-right, then a wedge
			// grows leftward along the bottom.
			if(progress>secondLineCount&&progress<=thirdLineCount){
				path4.moveTo(mWidth/2,mHeight/2);//center
				path4.lineTo(mWidth/2,0);//upper
				path4.lineTo(mWidth,0);//top
				path4.lineTo(mWidth,mHeight);//bottom
				path4.close();
				canvas.drawPath(path4,mPaintProgress);

				path5.moveTo(mWidth/2,mHeight/2);//center
				path5.lineTo(mWidth,mHeight);//bottom
				path5.lineTo(mWidth-perWidth*(progress-secondLineCount),mHeight);
				path5.close();//close
				canvas.drawPath(path5,mPaintProgress);

			}

			// Adds the bottom-left corner to the covered area; the wedge climbs the left edge.
			if(progress>thirdLineCount&&progress<=forthLineCount){
				path6.moveTo(mWidth/2,mHeight/2);//center
				path6.lineTo(mWidth/2,0);//upper
				path6.lineTo(mWidth,0);//top
				path6.lineTo(mWidth,mHeight);//bottom
				path6.lineTo(0,mHeight);//lower
				path6.close();
				canvas.drawPath(path6,mPaintProgress);

				path7.moveTo(mWidth/2,mHeight/2);//center
				path7.lineTo(0,mHeight);//leftbottom
				path7.lineTo(0,mHeight-perWidth*(progress-thirdLineCount));
				path7.close();
				canvas.drawPath(path7,mPaintProgress);
			}

			// The final segment runs along the top edge from the left corner back toward the
			// middle.
			if(progress>forthLineCount&&progress<=100){
				path8.moveTo(mWidth/2,mHeight/2);//center
				path8.lineTo(mWidth/2,0);//upper
				path8.lineTo(mWidth,0);//top
				path8.lineTo(mWidth,mHeight);//bottom
				path8.lineTo(0,mHeight);//lower
				path8.lineTo(0,0);//leftupper
				path8.close();
				canvas.drawPath(path8,mPaintProgress);

				path9.moveTo(mWidth/2,mHeight/2);//center
				path9.lineTo(0,0);//leftupper
				path9.lineTo(perWidth*(progress-forthLineCount),0);
				path9.close();
				canvas.drawPath(path9,mPaintProgress);

				// Reaching 100 here ends loading and zeroes progress, so later draws show only the
				// finish image.
				if(progress==100){
					isLoadingFinish = true;
					isLoading = false;
					this.progress=0;
				}
			}

		}
		if(isLoadingFinish){
			if(finishBitmap!=null){
				canvas.drawBitmap(finishBitmap,backgroundMatrix,mPaint);
			}
		}
	}

	/**
	 * Width and height are scaled independently, so aspect ratio is not kept. For example, 100x50
	 * to 300x200 scales by 3 and 4, with filtering.
	 */
	private Bitmap zoomImg(Bitmap bm, int newWidth , int newHeight){
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

		return newbm;
	}

	// Shows the given drawable as the finished state
	public void setLoadingResult(int resId){
		isLoading = false;
		isLoadingFinish = true;
		// If the view has no size yet, finishBitmap is not updated and the decoded image is not
		// applied later. postInvalidate lets callers use this off the UI thread.
		finishBitmapTemp =  BitmapFactory.decodeResource(getResources(),resId);
		if(getWidth()>0&&getHeight()>0){
			finishBitmap = zoomImg(finishBitmapTemp,getWidth(),getHeight());
		}
		postInvalidate();
	}

	public void setLoadingResult(Bitmap bitmap){
		isLoading = false;
		isLoadingFinish = true;
		if(getWidth()>0&&getHeight()>0){
			finishBitmap = zoomImg(bitmap,getWidth(),getHeight());
		}
		postInvalidate();
	}
	
	/**
	 * The value is always stored, but loading resumes only while not finished. Once a result is
	 * shown, progress updates redraw without the overlay. At 100 all paths are cleared before the
	 * final draw.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		if(isLoadingFinish==false){
			isLoading=true;
			if(progress == 100){
				path1.reset();
				path2.reset();
				path3.reset();
				path4.reset();
				path5.reset();
				path6.reset();
				path7.reset();
				path8.reset();
				path9.reset();
			}
		}
		postInvalidate();
	}
	
}
