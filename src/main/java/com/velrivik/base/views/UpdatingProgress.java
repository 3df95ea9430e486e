/*
 * Draws a circular progress ring with a percentage label above the centre and a tips line below
 * it. The constructor reads colours, sizes, texts, stroke width and a starting progress from the
 * CircleProgressBar styleable and builds the paints once. onMeasure fits a square arc rectangle
 * into the view, and onDraw paints the remaining and completed arcs from the top, then both texts.
 * update converts a percentage into degrees and relabels the view; it and setCentertips trigger a
 * redraw through postInvalidate.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.base.R;

public class UpdatingProgress extends View {
    /**
     * 画笔对象
     */
    private Paint mPaint;
    private RectF rectF;
    private int width, height;
    private int strokeWidth = 5;
    /**
     * 圆环默认颜色
     */
    private int normalColor = Color.parseColor("#A5A5A5");
    /**
     * 进度颜色
     */
    private int progressColor = Color.parseColor("#FA9025");
    /**
     * 字体
     */
    private int textColor = normalColor;
    private float textSize = 20;
    private float tipsTextSize = 14;
    /**
     * 当前进度
     */
    private int progress = 0;
    /**
     * 中间需要填入的文字
     */
    private String centerText = "100%";
    private String centertips = "升级中...";
    /**
     * 定义的画字的画笔对象
     */
    private Paint fontPaint = null;
    private Paint tipsPaint = null;

    private Paint.Style progress_style = Paint.Style.STROKE;

    Paint.FontMetrics fontMetrics = null;
    Paint.FontMetrics tipsfontMetrics = null;

    public UpdatingProgress(Context context) {
        this(context, null);
    }

    public UpdatingProgress(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UpdatingProgress(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.CircleProgressBar);
        textSize = array.getDimension(R.styleable.CircleProgressBar_text_size, textSize);
        tipsTextSize = array.getDimension(R.styleable.CircleProgressBar_text_tip_size, tipsTextSize);
        textColor = array.getColor(R.styleable.CircleProgressBar_text_color, textColor);
        centerText = array.getString(R.styleable.CircleProgressBar_text) == null ? centerText : array.getString(R.styleable.CircleProgressBar_text);
        centertips = array.getString(R.styleable.CircleProgressBar_tips) == null ? centertips : array.getString(R.styleable.CircleProgressBar_tips);
        strokeWidth = array.getInteger(R.styleable.CircleProgressBar_stroke_width_update, strokeWidth);
        normalColor = array.getColor(R.styleable.CircleProgressBar_normal_color, normalColor);
        progressColor = array.getColor(R.styleable.CircleProgressBar_progress_color, progressColor);
        // Read straight into degrees, so an XML value of 50 draws a 50 degree arc, whereas
        // update(50) draws 180.
        progress = array.getInt(R.styleable.CircleProgressBar_progress, progress);

        array.recycle();
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();

        mPaint.setColor(normalColor);  //颜色
        mPaint.setAntiAlias(true);   //抗锯齿
        mPaint.setStyle(progress_style);  //空心
        mPaint.setStrokeWidth(strokeWidth); //画笔粗细

        //创建画文字的画笔对象并设置相关属性
        fontPaint = new Paint();
        fontPaint.setTextSize(textSize); //设置文字大小
        fontPaint.setAntiAlias(true);
        fontPaint.setColor(textColor); //设置文字颜色

        //创建画文字的画笔对象并设置相关属性
        tipsPaint = new Paint();
        tipsPaint.setTextSize(tipsTextSize); //设置文字大小
        tipsPaint.setAntiAlias(true);
        tipsPaint.setColor(textColor); //设置文字颜色

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        if (height > width) {
            // Fits the largest square centred in the view and insets it by strokeWidth. For
            // example, a 300x200 view takes the width branch and gets left 150 - 100 + 5 = 55, top
            // 5, right 245 and bottom 195.
            rectF = new RectF(strokeWidth, height / 2 - width / 2 + strokeWidth, width - strokeWidth, height / 2 + width / 2 - strokeWidth);
        } else if (width > height) {
            rectF = new RectF(width / 2 - height / 2 + strokeWidth, strokeWidth, width / 2 + height / 2 - strokeWidth, height - strokeWidth);
        } else {
            rectF = new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        mPaint.setColor(normalColor);  //颜色

        // The grey arc covers the part not yet done, starting where the progress arc ends. It is
        // skipped at a full 360 degrees. Angle 270 is the top of the circle, and with the stroke
        // style useCenter is false, so the arcs stay open rather than closing to the centre.
        if (progress < 360)
            canvas.drawArc(rectF, 270 + progress, 360 - progress, progress_style == Paint.Style.FILL, mPaint);

        mPaint.setColor(progressColor);
        canvas.drawArc(rectF, 270f, progress, progress_style == Paint.Style.FILL, mPaint);

        //获取画笔的FontMetrics
        fontMetrics = fontPaint.getFontMetrics();
        //获取的centerText的宽度
        float text_width = fontPaint.measureText(centerText);
        float text_hight = fontPaint.ascent() + fontPaint.descent();
        canvas.drawText(centerText, width / 2 - text_width / 2f, height / 2 - text_hight / 2f - 40, fontPaint);

        //获取画笔的FontMetrics
        tipsfontMetrics = tipsPaint.getFontMetrics();
        //获取的centertips的宽度
        float tips_text_width = tipsPaint.measureText(centertips);
        float tips_text_hight = tipsPaint.ascent() + tipsPaint.descent();
        canvas.drawText(centertips, width / 2 - tips_text_width / 2f, height / 2 - tips_text_hight / 2f + 40, tipsPaint);

    }

    public void update(int progressUpdate) {

        // For example, 50 percent becomes 180 degrees, and 33 becomes 118.8, which is truncated to
        // 118. postInvalidate may be called from any thread.
        this.progress = (int) (progressUpdate * 3.6);
        this.centerText = progressUpdate + "%";
        postInvalidate();//调用这个函数在主线程中刷新View
    }

    public void setCentertips(String centertips) {

        this.centertips = centertips;
        postInvalidate();//调用这个函数在主线程中刷新View
    }
}
