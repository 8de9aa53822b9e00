/*
 * Implements a whiteboard view that draws into an offscreen bitmap through its own Canvas and
 * copies that bitmap to the screen in onDraw. Local touches draw freehand strokes, ovals, lines or
 * rectangles according to the static drawMode, and each finished shape is encoded into a byte
 * packet with its coordinates, user id and color. The handler decodes incoming byte messages into
 * the same kinds of shapes, or into a clear request, and draws them on that bitmap. Clearing and
 * switching to a saved page are deferred: requestClear and loadBitmap set flags that the next
 * onDraw acts on. The paint, handler, saved-page list and clear flag are static and shared by
 * every instance.
 */
package com.zallania.android.mobile_emergency.app.activity.videoMeeting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.ByteUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class MyView extends View {
    /**
     * Shared by every instance and by the handler, and replaced by each constructor. A color from
     * an incoming message therefore also becomes the color of later local strokes.
     */
    public static Paint paint;
    /**
     * Assigned only by the AttributeSet constructor, so incoming shapes are drawn on the view that
     * constructor built most recently.
     */
    public static Handler handler;
    /**
     * 1 is freehand, 2 oval, 3 line and 5 rectangle; 4 and 6 draw nothing.
     */
    public static int drawMode = 1;
    static String label;
    /**
     * Saved pages, created once by the AttributeSet constructor and shared across instances.
     */
    public static List<Bitmap> bitmaps;
    /**
     * Static, so a clear requested on one instance is consumed by whichever instance draws next.
     */
    public static boolean clearPending = false;
    private float startX, startY, endX, endY;
    private int lastX, lastY;
    /**
     * The drawing target; canvas must always point at this bitmap, which is why both onDraw
     * branches rebuild canvas after replacing it.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    byte[] pointData;
    FileInputStream inputStream;
    /**
     * Coordinates of the current freehand stroke as alternating x and y values, restarted on each
     * ACTION_DOWN.
     */
    List<Float> points;
    /**
     * Counts finished local shapes and clears.
     */
    int drawCount;
    int userId;
    int color;
    float strokeWidth;
    Bitmap background;
    int index;
    private int tempIndex;
    /**
     * Set by loadBitmap so that onDraw rebinds canvas to the loaded bitmap.
     */
    boolean reloadPending;

    static Canvas getCanvas(MyView mv) {
        return mv.canvas;
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);


        paint = new Paint(Paint.DITHER_FLAG);
        // The decoded resource is copied into a mutable ARGB_8888 bitmap, which serves as the
        // blank page for drawing and for clears.
        background = BitmapFactory.decodeResource(getResources(), R.drawable.white);
        background = background.copy(Bitmap.Config.ARGB_8888, true);
        bitmap = Bitmap.createBitmap(background);
        if (bitmaps == null) {
            bitmaps = new ArrayList<Bitmap>();
        }
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Byte 31 holds the shape type; the shape payload starts at byte 32.
                byte[] data = msg.getData().getByteArray("data");
                // A message without data, or one shorter than its 32-byte prefix, is passed on
                // without drawing anything.
                if (data == null || data.length < 32) {
                    super.handleMessage(msg);
                    return;
                }
                int dataLength = data.length;
                byte[] type = new byte[1];
                // The offsets below are relative to this payload: for example, color at
                // fileData[28..31] is data[60..63].
                byte[] fileData = new byte[dataLength - 32];
                System.arraycopy(data, 31, type, 0, 1);
                System.arraycopy(data, 32, fileData, 0, dataLength - 32);

                // 6 is a freehand stroke, 7 a line, 8 a rectangle, 9 an oval and 11 a clear; any
                // other type is ignored.
                switch (type[0]) {
                    case 6: {
                        // The 84 bytes are the 32-byte prefix plus a 52-byte shape header, and the
                        // points start after them. For example, 100 bytes leaves 16 bytes, which
                        // is two points: one dot followed by one segment.
                        if (dataLength < 84) {
                            break;
                        }

                        byte[] colorData = new byte[4];
                        System.arraycopy(fileData, 28, colorData, 0, 4);
                        int color = ByteUtil.bytesToInt(colorData, 0);
                        paint.setColor(color);
                        int length = dataLength - 84;
                        byte[] pointData = new byte[length];
                        System.arraycopy(fileData, 52, pointData, 0, length);
                        int x0 = 0, y0 = 0, x1 = 0, y1 = 0;

                        // Each point is stored as two 4-byte ints (x, y).
                        for (int i = 0; i < length / 8; i++) {
                            byte[] x = new byte[4];
                            byte[] y = new byte[4];
                            if (i == 0) {
                                if (x0 == 0 && y0 == 0) {
                                    System.arraycopy(pointData, 0, x, 0, 4);
                                    System.arraycopy(pointData, 4, y, 0, 4);
                                    x0 = ByteUtil.bytesToInt(x, 0);
                                    y0 = ByteUtil.bytesToInt(y, 0);
                                }

                                // The first point is drawn as a dot, so a stroke with a single
                                // point is still visible.
                                getCanvas(MyView.this).drawPoint(x0, y0, paint);
                                invalidate();
                            } else {

                                System.arraycopy(pointData, 8 * i, x, 0, 4);
                                System.arraycopy(pointData, 8 * i + 4, y, 0, 4);

                                x1 = ByteUtil.bytesToInt(x, 0);
                                y1 = ByteUtil.bytesToInt(y, 0);
                                getCanvas(MyView.this).drawLine(x0, y0, x1, y1, paint);
                                invalidate();
                                // Each segment starts where the previous one ended, so the points
                                // form one connected polyline.
                                x0 = x1;
                                y0 = y1;
                            }
                        }
                        break;

                    }
                    case 7: {
                        // At least 32 payload bytes are needed to read the color at 28..31. The
                        // coordinates sit at 4..19 as start x, start y, end x, end y, the same
                        // layout used by types 8 and 9.
                        if (fileData.length < 32) {
                            break;
                        }
                        byte[] startXdata = new byte[4];
                        byte[] startYdata = new byte[4];
                        byte[] endXdata = new byte[4];
                        byte[] endYdata = new byte[4];
                        byte[] colorData = new byte[4];
                        System.arraycopy(fileData, 4, startXdata, 0, 4);
                        System.arraycopy(fileData, 8, startYdata, 0, 4);
                        System.arraycopy(fileData, 12, endXdata, 0, 4);
                        System.arraycopy(fileData, 16, endYdata, 0, 4);
                        System.arraycopy(fileData, 28, colorData, 0, 4);

                        int startX = ByteUtil.bytesToInt(startXdata, 0);
                        int startY = ByteUtil.bytesToInt(startYdata, 0);
                        int endX = ByteUtil.bytesToInt(endXdata, 0);
                        int endY = ByteUtil.bytesToInt(endYdata, 0);
                        int color = ByteUtil.bytesToInt(colorData, 0);
                        paint.setColor(color);
                        getCanvas(MyView.this).drawLine(startX, startY, endX, endY, paint);
                        invalidate();
                        break;
                    }
                    case 11: {
                        // The blanking itself happens in the next onDraw, not here.
                        requestClear();
                        break;

                    }
                    case 8: {
                        if (fileData.length < 32) {
                            break;
                        }
                        byte[] startXdata = new byte[4];
                        byte[] startYdata = new byte[4];
                        byte[] endXdata = new byte[4];
                        byte[] endYdata = new byte[4];
                        byte[] colorData = new byte[4];
                        System.arraycopy(fileData, 4, startXdata, 0, 4);
                        System.arraycopy(fileData, 8, startYdata, 0, 4);
                        System.arraycopy(fileData, 12, endXdata, 0, 4);
                        System.arraycopy(fileData, 16, endYdata, 0, 4);
                        System.arraycopy(fileData, 28, colorData, 0, 4);

                        int startX = ByteUtil.bytesToInt(startXdata, 0);
                        int startY = ByteUtil.bytesToInt(startYdata, 0);
                        int endX = ByteUtil.bytesToInt(endXdata, 0);
                        int endY = ByteUtil.bytesToInt(endYdata, 0);
                        int color = ByteUtil.bytesToInt(colorData, 0);
                        paint.setColor(color);
                        RectF rectF = new RectF(startX, startY, endX, endY);
                        getCanvas(MyView.this).drawRect(rectF, paint);
                        invalidate();

                        break;
                    }
                    case 9: {
                        if (fileData.length < 32) {
                            break;
                        }
                        byte[] startXdata = new byte[4];
                        byte[] startYdata = new byte[4];
                        byte[] endXdata = new byte[4];
                        byte[] endYdata = new byte[4];
                        byte[] colorData = new byte[4];
                        System.arraycopy(fileData, 4, startXdata, 0, 4);
                        System.arraycopy(fileData, 8, startYdata, 0, 4);
                        System.arraycopy(fileData, 12, endXdata, 0, 4);
                        System.arraycopy(fileData, 16, endYdata, 0, 4);
                        System.arraycopy(fileData, 28, colorData, 0, 4);
                        int startX = ByteUtil.bytesToInt(startXdata, 0);
                        int startY = ByteUtil.bytesToInt(startYdata, 0);
                        int endX = ByteUtil.bytesToInt(endXdata, 0);
                        int endY = ByteUtil.bytesToInt(endYdata, 0);
                        int color = ByteUtil.bytesToInt(colorData, 0);
                        paint.setColor(color);
                        RectF rectF = new RectF(startX, startY, endX, endY);
                        getCanvas(MyView.this).drawOval(rectF, paint);
                        invalidate();
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * Builds a transparent bitmap of the given size. It leaves background null, so a clear on this
     * view makes a new transparent bitmap of the same size, and it sets up neither the handler nor
     * the bitmaps list.
     */
    public MyView(Context context, int width, int height) {
        super(context);
        paint = new Paint(Paint.DITHER_FLAG);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);


    }

    /**
     * Stores the current bitmap object itself, so later drawing on this view goes into the saved
     * entry too, until onDraw or loadBitmap replaces bitmap.
     */
    public void saveBitmap() {

        bitmaps.add(bitmap);
    }

    /**
     * index must already exist in the list, because List.set does not append.
     */
    public void replaceBitmap(int index) {

        bitmaps.set(index, bitmap);
    }

    public void requestClear() {
        clearPending = true;
        invalidate();
    }

    /**
     * The canvas still targets the previous bitmap until the next onDraw rebinds it, so drawing
     * before that redraw lands on the old page.
     */
    public void loadBitmap(int index) {

        reloadPending = true;
        bitmap = bitmaps.get(index);
        invalidate();
    }

    /**
     * Draws the current page first, then handles any pending clear or reload. Each branch calls
     * invalidate again, so one more frame shows the new bitmap.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, 0, 0, null);
        if (clearPending) {
            drawCount++;
            // Uses a fresh blank page from background when one exists, otherwise a transparent
            // bitmap of the same size.
            bitmap = background != null ? Bitmap.createBitmap(background)
                    : Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas();
            this.canvas.setBitmap(bitmap);
            canvas.drawBitmap(this.bitmap, 0, 0, null);
            clearPending = false;
            invalidate();
        } else if (reloadPending) {
            this.canvas = new Canvas();
            this.canvas.setBitmap(bitmap);
            canvas.drawBitmap(this.bitmap, 0, 0, null);
            reloadPending = false;
            invalidate();

        }
    }

    public boolean onTouchEvent(MotionEvent event) {

        switch (drawMode) {
            case 1: {
                // Each move draws a segment from the previous position and records the point for
                // the packet.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    float endX = event.getX();
                    float endY = event.getY();
                    points.add(endX);
                    points.add(endY);
                    canvas.drawLine(lastX, lastY, endX, endY, paint);
                    invalidate();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    points = new ArrayList<Float>();

                    lastX = (int) (event.getX());
                    lastY = (int) (event.getY());

                    points.add(event.getX());
                    points.add(event.getY());

                    canvas.drawPoint(lastX, lastY, paint);
                    invalidate();
                }
                // Updating the last position after every action makes the next ACTION_MOVE start
                // its segment here.
                lastX = (int) event.getX();
                lastY = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Each float coordinate is truncated to an int and takes 4 bytes: three points
                    // give 6 values, which is 24 bytes.
                    pointData = new byte[points.size() * 4];
                    for (int i = 0; i < points.size(); i++) {
                        byte[] b = ByteUtil.int2byte(points.get(i).intValue());
                        System.arraycopy(b, 0, pointData, i * 4, 4);
                    }


                    // This layout matches what the handler reads for type 6 after its 32-byte
                    // prefix: user id at 20, stroke width as float bits at 24, color at 28 and
                    // points from 52. Bytes 0 to 19 stay zero.
                    byte[] data = new byte[52 + pointData.length];


                    color = paint.getColor();
                    strokeWidth = paint.getStrokeWidth();
                    byte[] userIdBytes = ByteUtil.int2byte(userId);
                    byte[] colorData = ByteUtil.int2byte(color);
                    byte[] widthData = ByteUtil.int2byte(Float.floatToIntBits(strokeWidth));
                    System.arraycopy(userIdBytes, 0, data, 20, 4);
                    System.arraycopy(widthData, 0, data, 24, 4);
                    System.arraycopy(colorData, 0, data, 28, colorData.length);
                    System.arraycopy(pointData, 0, data, 52, pointData.length);
                    drawCount++;
                }
                break;

            }
            case 2: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = (int) (event.getX());
                    startY = (int) (event.getY());
                }
                // On release, the oval is drawn in the box spanned by the press and release
                // points. The packet puts the coordinates at 4..19 and the color at 28, the field
                // layout the handler reads for types 7 to 9.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    endX = (int) (event.getX());
                    endY = (int) (event.getY());
                    RectF rectF = new RectF(startX, startY, endX, endY);
                    byte[] data = new byte[52];
                    byte[] startXdata = ByteUtil.int2byte((int) startX);
                    byte[] startYdata = ByteUtil.int2byte((int) startY);
                    byte[] endXdata = ByteUtil.int2byte((int) endX);
                    byte[] endYdata = ByteUtil.int2byte((int) endY);
                    byte[] typeData = ByteUtil.int2byte(2);
                    byte[] userIdBytes = ByteUtil.int2byte(userId);
                    color = paint.getColor();
                    strokeWidth = paint.getStrokeWidth();
                    byte[] colorData = ByteUtil.int2byte(color);
                    System.arraycopy(typeData, 0, data, 0, 4);
                    System.arraycopy(startXdata, 0, data, 4, 4);
                    System.arraycopy(startYdata, 0, data, 8, 4);
                    System.arraycopy(endXdata, 0, data, 12, 4);
                    System.arraycopy(endYdata, 0, data, 16, 4);
                    System.arraycopy(userIdBytes, 0, data, 20, 4);
                    System.arraycopy(colorData, 0, data, 28, colorData.length);


                    drawCount++;
                    canvas.drawOval(rectF, paint);
                    invalidate();


                }
                break;
            }
            case 3: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = (int) (event.getX());
                    startY = (int) (event.getY());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    endX = (int) (event.getX());
                    endY = (int) (event.getY());
                    // The line is drawn straight from the press point to the release point;
                    // nothing is drawn during the drag.
                    canvas.drawLine(startX, startY, endX, endY, paint);
                    invalidate();
                    byte[] data = new byte[52];
                    byte[] startXdata = ByteUtil.int2byte((int) startX);
                    byte[] startYdata = ByteUtil.int2byte((int) startY);
                    byte[] endXdata = ByteUtil.int2byte((int) endX);
                    byte[] endYdata = ByteUtil.int2byte((int) endY);
                    byte[] typeData = ByteUtil.int2byte(2);
                    byte[] userIdBytes = ByteUtil.int2byte(userId);
                    color = paint.getColor();
                    strokeWidth = paint.getStrokeWidth();
                    byte[] colorData = ByteUtil.int2byte(color);
                    System.arraycopy(typeData, 0, data, 0, 4);
                    System.arraycopy(startXdata, 0, data, 4, 4);
                    System.arraycopy(startYdata, 0, data, 8, 4);
                    System.arraycopy(endXdata, 0, data, 12, 4);
                    System.arraycopy(endYdata, 0, data, 16, 4);
                    System.arraycopy(userIdBytes, 0, data, 20, 4);
                    System.arraycopy(colorData, 0, data, 28, colorData.length);
                    drawCount++;

                }
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = (int) (event.getX());
                    startY = (int) (event.getY());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    endX = (int) (event.getX());
                    endY = (int) (event.getY());
                    RectF rectF = new RectF(startX, startY, endX, endY);
                    byte[] data = new byte[52];
                    byte[] startXdata = ByteUtil.int2byte((int) startX);
                    byte[] startYdata = ByteUtil.int2byte((int) startY);
                    byte[] endXdata = ByteUtil.int2byte((int) endX);
                    byte[] endYdata = ByteUtil.int2byte((int) endY);
                    byte[] typeData = ByteUtil.int2byte(2);
                    byte[] userIdBytes = ByteUtil.int2byte(userId);
                    color = paint.getColor();
                    strokeWidth = paint.getStrokeWidth();
                    byte[] colorData = ByteUtil.int2byte(color);
                    System.arraycopy(typeData, 0, data, 0, 4);
                    System.arraycopy(startXdata, 0, data, 4, 4);
                    System.arraycopy(startYdata, 0, data, 8, 4);
                    System.arraycopy(endXdata, 0, data, 12, 4);
                    System.arraycopy(endYdata, 0, data, 16, 4);
                    System.arraycopy(userIdBytes, 0, data, 20, 4);
                    System.arraycopy(colorData, 0, data, 28, colorData.length);
                    drawCount++;
                    // Cases 2, 3 and 5 differ only in the shape drawn; they build identical
                    // 52-byte packets.
                    canvas.drawRect(rectF, paint);
                    invalidate();
                }
                break;

            }
            case 6: {
                RectF rectF = new RectF(150, 20, 180, 40);
                break;
            }
        }
        // Always consuming the event keeps ACTION_MOVE and ACTION_UP coming, which each mode needs
        // to finish its shape.
        return true;
    }
}
