/*
 * Draws a map marker label: an open two-segment pointer line, an outlined rounded box with an
 * inner box that has a white edge and a fill, and a block of wrapped text. Callers set positions
 * and sizes in dp and colors as hex strings through the set_ methods, and onDraw converts each dp
 * value to pixels through dpToPx on every draw. The two boxes are the exception: they are held in
 * pixels and are rebuilt only by updateRects or setRects. Position and size setters therefore have
 * no effect on the boxes until updateRects runs. Colors in #RRGGBBAA form are reordered by
 * convertColor before they are stored.
 */
package com.zallania.jalsatec.reunification.myView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.zallania.application.MyApplication;

import logging.Logger;

public class MyMapInfoView extends View {
    /**
     * Pointer vertices as x1,y1,x2,y2,x3,y3 in dp. onDraw reads indices 0 to 5, so any replacement
     * array needs at least six values.
     */
    float[] xy1 = new float[6];
    private Paint paint;
    /**
     * Outer box in pixels, stroked with the border color. borderRect is the inner box, stroked
     * white and then filled with the background color.
     */
    RectF labelRect;
    RectF borderRect;
    final String TAG = "MyMapInfoView";
    /**
     * Width in dp that the marker text wraps within. onDraw converts it to pixels.
     */
    float textViewWidth = 0;

    /**
     * Sets defaults so a view drawn before any setter call still shows something. Unlike
     * updateRects, it gives the two rectangles directly in pixels, with the inner one inset 10 px
     * on each side of the outer one.
     */
    private void initPaints() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);

        // 初始化画布或其他必要的设置
        xy1 = new float[]{0,0,100,100,300,100};
        labelRadius = 20;

        labelRect = new RectF(300,50,1000,400);
        borderRect = new RectF(310,60,990,390);
        strokeWidth = 10;
        strokeColor = "#000000";
        labelContainer_style_border_strokeWidth = 10;
        labelContainer_style_border_strokeColor = "#ff0000";
        labelContainer_style_backgroundColor = "#00ff00";
        fontColor = "#ffffff";
        fontSize = 40;
    }

    /**
     * dp值转换为像素值
     */
    public float dpToPx(float dpValue){
        // 获取应用程序的上下文
        MyApplication context = MyApplication.getInstance();
        // 获取设备的显示度量
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Logger.log(TAG, "onDraw displayMetrics.density="+displayMetrics.density+" dp="+dpValue+" result="+(dpValue/displayMetrics.density));
        // 计算以像素为单位的值
        return dpValue * displayMetrics.density;
    }

    public MyMapInfoView(Context context) {
        super(context);
        initPaints();
    }

    public MyMapInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyMapInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public MyMapInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Reorders a nine-character color from #RRGGBBAA to the #AARRGGBB form that Color.parseColor
     * reads, so "#11223344" becomes "#44112233". Values of any other length pass through
     * unchanged.
     */
    public String convertColor(String value){
        if(value.length()==9){
            value = "#"+value.substring(7) + value.substring(1,7);
        }
        return value;
    }

    float translateX = 0;
    float translateY = 0;
    /**
     * Offset in dp for the text block. onDraw converts it to pixels and applies it only around the
     * text draw.
     */
    public void setTranslate(float x, float y){
        translateX = x;
        translateY = y;
    }

    /**
     * Rebuilds both boxes in pixels from the current dp start point and size, so it must be called
     * after the position and size setters. The inner box is inset by a fixed 10 px, not 10 dp.
     * Start 20,10 and size 100x50 at density 2.0 give labelRect (40,20,240,120) and borderRect
     * (50,30,230,110).
     */
    public void updateRects(){
        labelRect = new RectF(dpToPx(labelContainer_start_point_x),
                dpToPx(labelContainer_start_point_y),
                dpToPx(labelContainer_start_point_x+labelContainer_size_width),
                dpToPx(labelContainer_start_point_y+labelContainer_size_height));
        borderRect = new RectF(
                dpToPx(labelContainer_start_point_x)+10,
                dpToPx(labelContainer_start_point_y)+10,
                dpToPx(labelContainer_start_point_x+labelContainer_size_width)-10,
                dpToPx(labelContainer_start_point_y+labelContainer_size_height)-10);
        requestLayout();
    }

    /**
     * Takes both boxes already in pixels and stores the objects as given, so later changes the
     * caller makes to them are read by the next onDraw.
     */
    public void setRects(RectF rect, RectF rectF){
        labelRect = rect;
        borderRect = rectF;
        requestLayout();
    }

    //填充区域的起点像素位置
    float labelContainer_start_point_x = 0;
    float labelContainer_start_point_y = 0;
    /**
     * Corner radius in dp for both boxes, set through set_labelContainer_style_border_radius.
     */
    float labelRadius = 0;
    String markerName = "";
    float strokeWidth = 0;
    String strokeColor = "#ffffff";
    String fillColor = "#ffffff";
    float fontSize = 0;
    String fontColor = "#ffffff";
    float labelContainer_style_border_strokeWidth = 0;
    String labelContainer_style_border_strokeColor = "";
    float labelContainer_size_width = 0;
    float labelContainer_size_height = 0;
    String labelContainer_style_backgroundColor = "#ffffff";

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dp field is converted into a px local of the same name before drawing.
        float labelContainer_start_point_x = dpToPx(this.labelContainer_start_point_x);
        float labelContainer_start_point_y = dpToPx(this.labelContainer_start_point_y);
        float strokeWidth = dpToPx(this.strokeWidth);
        float labelContainer_style_border_strokeWidth = dpToPx(this.labelContainer_style_border_strokeWidth);
        float labelRadius = dpToPx(this.labelRadius);
        float translateX = dpToPx(this.translateX);
        float translateY = dpToPx(this.translateY);
        float fontSize = dpToPx(this.fontSize);
        float textViewWidth = dpToPx(this.textViewWidth);
        Logger.log(TAG, "onDraw x1="+xy1[0]+" y1="+xy1[1]+"x2="+xy1[2]+" y2="+xy1[3]+" x3="+xy1[4]+" y3="+xy1[5]);

        // 绘制三角形
        paint.setColor(Color.parseColor(strokeColor));
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE); // 只描边，不填充
        // 创建一个Path对象用于定义三角形
        Path path = new Path();
        // 移动到三角形的第一个点
        path.moveTo(dpToPx(xy1[0]), dpToPx(xy1[1])+strokeWidth);
        // 连接到三角形的第二个点
        path.lineTo(dpToPx(xy1[2]), dpToPx(xy1[3])+strokeWidth);
        // 连接到三角形的第三个点
        path.lineTo(dpToPx(xy1[4]), dpToPx(xy1[5]));
        // 绘制三角形
        canvas.drawPath(path, paint);

        // 绘制圆角矩形
        Logger.log(TAG, "onDraw labelContainer_start_point_x="+labelContainer_start_point_x+" labelContainer_start_point_y="+labelContainer_start_point_y);
        // 绘制矩形框
        paint.setColor(Color.parseColor(labelContainer_style_border_strokeColor));
        // One Paint is shared by every shape here, so its color, style and width are set again
        // before each shape.
        paint.setStyle(Paint.Style.STROKE); // 设置为描边模式
        paint.setStrokeWidth(labelContainer_style_border_strokeWidth); // 设置描边宽度
        // The stroke is centred on labelRect's edge, so half of its width lies outside the
        // rectangle.
        canvas.drawRoundRect(labelRect, labelRadius, labelRadius, paint);
        Logger.log(TAG, "onDraw labelContainer_style_backgroundColor="+labelContainer_style_backgroundColor+" labelContainer_style_border_strokeWidth="+labelContainer_style_border_strokeWidth);

        // 绘制矩形边框
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE); // 设置为描边模式
        canvas.drawRoundRect(borderRect, labelRadius, labelRadius, paint);
        // 绘制矩形
        paint.setColor(Color.parseColor(labelContainer_style_backgroundColor)); // 设置绘制颜色(背景色)
        paint.setStrokeWidth(labelContainer_style_border_strokeWidth); // 设置描边宽度
        paint.setStyle(Paint.Style.FILL); // 设置为填充模式
        // The fill is drawn after the white stroke and covers the inner half of it, so only the
        // outer half stays visible as a white edge.
        canvas.drawRoundRect(borderRect, labelRadius, labelRadius, paint);

        // A new TextPaint and StaticLayout are built on every draw. The text wraps at
        // textViewWidth pixels with 1.3 line spacing.
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.parseColor(fontColor));
        textPaint.setTextSize(fontSize);
        StaticLayout staticLayout = new StaticLayout(markerName, textPaint, ((int) textViewWidth), Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
        // save and restore keep the translation from affecting anything drawn after the text.
        canvas.save();
        canvas.translate(translateX, translateY);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Stores the caller's array itself, not a copy.
     */
    public void setPoints(float[] xy){
        xy1 = xy;
    }

    public void setTextViewWidth(float value){
        textViewWidth = value;
    }

    public void set_fillColor(String fillColor) {
        this.fillColor = convertColor(fillColor);
    }

    public void set_fontColor(String fontColor) {
        this.fontColor = convertColor(fontColor);
    }

    public void set_fontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void set_labelContainer_size_height(float labelContainer_size_height) {
        this.labelContainer_size_height = labelContainer_size_height;
    }

    public void set_labelContainer_size_width(float labelContainer_size_width) {
        this.labelContainer_size_width = labelContainer_size_width;
    }

    public void set_labelContainer_start_point_x(float labelContainer_start_point_x) {
        this.labelContainer_start_point_x = labelContainer_start_point_x;
    }

    public void set_labelContainer_start_point_y(float labelContainer_start_point_y) {
        this.labelContainer_start_point_y = labelContainer_start_point_y;
    }

    public void set_labelContainer_style_backgroundColor(String labelContainer_style_backgroundColor) {
        this.labelContainer_style_backgroundColor = convertColor(labelContainer_style_backgroundColor);
    }

    /**
     * Stored in labelRadius, the corner radius used for both boxes.
     */
    public void set_labelContainer_style_border_radius(float labelContainer_style_border_radius) {
        this.labelRadius = labelContainer_style_border_radius;
    }

    public void set_labelContainer_style_border_strokeColor(String labelContainer_style_border_strokeColor) {
        this.labelContainer_style_border_strokeColor = convertColor(labelContainer_style_border_strokeColor);
    }

    public void set_labelContainer_style_border_strokeWidth(float labelContainer_style_border_strokeWidth) {
        this.labelContainer_style_border_strokeWidth = labelContainer_style_border_strokeWidth;
    }

    public void set_markerName(String markerName) {
        this.markerName = markerName;
    }

    public void set_strokeColor(String strokeColor) {
        this.strokeColor = convertColor(strokeColor);
    }

    public void set_strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
