/*
 * Draws a 270-degree arc gauge over a background bitmap, with a lightning bitmap above it. Under
 * the arc sit the progress number, a percent sign and a caption. The constructor reads the
 * CircleProgressBar attributes, builds the paints and decodes both bitmaps once. onMeasure stores
 * the spec sizes and the arc rectangle, and onDraw reads them. update() stores a new progress
 * value and asks for a redraw.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.base.R;

public class CustomeProgress extends View {

    private Paint mPaint;

    private float strokeWidth = 5;// 画笔宽度
    private int normalColor = Color.parseColor("#A5A5A5");
    private int progressColor = Color.parseColor("#FA9025");
    private int textColor = normalColor;
    private float textSize = 20;// 中间文字大小
    private float tipsTextSize = 14;// 提示文字大小
    private int progress = 0;// 进度
    /**
     * Taken straight from the measure specs and used by onDraw to centre the bitmaps and text.
     */
    private int width, height;// 控件的宽高
    private RectF rectF;// 弧形的矩形区域
    /**
     * Computed once as 18dp rounded to pixels, which is 36 at density 2.
     */
    private int innerWidth = dp2px(18);
    private String centerText = "100"; // 中间文字
    private String centerText2 = "%"; // 中间文字2
    private String centertips = "SOC";
    private Paint fontPaint = null; // 中间文字画笔
    private Paint imagePaint = null; //图片画笔
    private Paint tipsPaint = null; // 提示文字画笔
    private Bitmap backDrawable; //进度条弧形的背后背景图
    private Bitmap topImage; // 进度条上方图片(闪电)

    public CustomeProgress(Context context) {
        this(context, null);
    }

    public CustomeProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomeProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each attribute falls back to the field's default. Dimension attributes come back in
        // pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        textSize = typedArray.getDimension(R.styleable.CircleProgressBar_text_size, textSize);
        tipsTextSize = typedArray.getDimension(R.styleable.CircleProgressBar_text_tip_size, tipsTextSize);
        textColor = typedArray.getColor(R.styleable.CircleProgressBar_text_color, textColor);
        centerText = typedArray.getString(R.styleable.CircleProgressBar_text) == null ? centerText : typedArray.getString(R.styleable.CircleProgressBar_text);
        centertips = typedArray.getString(R.styleable.CircleProgressBar_tips) == null ? centertips : typedArray.getString(R.styleable.CircleProgressBar_tips);
        strokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_stroke_width, strokeWidth);
        normalColor = typedArray.getColor(R.styleable.CircleProgressBar_normal_color, normalColor);
        progressColor = typedArray.getColor(R.styleable.CircleProgressBar_progress_color, progressColor);
        progress = typedArray.getInt(R.styleable.CircleProgressBar_progress, progress);
        typedArray.recycle();

        // Must run after the attributes are read, because each paint copies the sizes and colours
        // when it is created. Changing those fields later does not reach the paints.
        initPaint();

        backDrawable = BitmapFactory.decodeResource(this.getResources(), R.drawable.details_image_soc_box);
        topImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.details_image_soc_lightning);
    }

    private void initPaint() {

        mPaint = new Paint();
        mPaint.setColor(normalColor);// 设置颜色
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);// 画笔的宽度

        fontPaint = new Paint();
        fontPaint.setTextSize(textSize);// 文字字体大小
        fontPaint.setAntiAlias(true);// 抗锯齿
        fontPaint.setColor(textColor);

        tipsPaint = new Paint();
        tipsPaint.setTextSize(tipsTextSize);
        tipsPaint.setAntiAlias(true);
        tipsPaint.setColor(textColor);

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);//抗锯齿
        imagePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // Builds a square of side height, centred horizontally and inset by stroke plus innerWidth.
        // Example: width 400, height 300, stroke 5, innerWidth 36 gives (91, 41, 309, 259), a
        // 218-pixel square.
        rectF = new RectF(
                (width / 2) - (height / 2) + strokeWidth + innerWidth,
                innerWidth + strokeWidth,
                (width / 2) + (height / 2) - strokeWidth - innerWidth,
                height - strokeWidth - innerWidth
        );
        // The measured size comes from the default measuring. The arc rectangle is rebuilt on
        // every measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制底部背景
        canvas.drawBitmap(backDrawable, 0, 0, imagePaint);

        //绘制顶部闪电图片
        canvas.drawBitmap(topImage, (width / 2) - (topImage.getWidth() / 2), (dp2px(60)), imagePaint);

        // 画进度条
        mPaint.setColor(normalColor);
        // Draws the grey track from the end of progress to the 405-degree end point. For progress
        // 40, it starts at 243 degrees and sweeps 162. From 101 up, no track is drawn.
        if (this.progress < 101) {
            canvas.drawArc(rectF, (float) (135.0 + this.progress * 2.7), (float) (270.0 - this.progress * 2.7), false, mPaint);
        }
        {
            // 画已完成的进度
            mPaint.setColor(progressColor);
            // 2.7 degrees per unit maps 0 to 100 onto the 270-degree sweep from 135 degrees.
            // Progress 40 sweeps 108 degrees.
            canvas.drawArc(rectF, 135.0f, (float) (this.progress * 2.7), false, mPaint);
            // The centre label is replaced with the current progress on every draw.
            this.centerText = "" + this.progress;
        }

        // 画中间的文字
        float textWidth = fontPaint.measureText(this.centerText);
        // The ascent is negative, so this sum is negative, and subtracting half of it moves the
        // baseline down to centre the glyphs. With ascent -15 and descent 4, the baseline sits 5.5
        // px below the middle.
        float textHeight = fontPaint.ascent() + fontPaint.descent();
        canvas.drawText(this.centerText,
                width / 2 - textWidth / 2,
                height / 2 - textHeight / 2,
                fontPaint);

        // 画数字下方的标签
        float tipsWidth = tipsPaint.measureText(centertips);
        float tipsHeight = tipsPaint.ascent() + tipsPaint.descent();
        // The caption uses the same centring, shifted 40dp lower.
        canvas.drawText(centertips,
                width / 2 - tipsWidth / 2,
                height / 2 - tipsHeight / 2 + dp2px(40),
                tipsPaint);

        // 画百分号
        float textWidth2 = tipsPaint.measureText(centerText2);
        // The percent sign is drawn just right of the number's right edge (less half its own
        // width, plus 6dp). It sits higher than the number's centred position.
        canvas.drawText(centerText2,
                (width / 2 + (textWidth / 2)) - (textWidth2 / 2) + dp2px(6),
                (height / 2 + (textHeight / 2)) - tipsHeight,
                tipsPaint);
    }

    public void update(int progress) {
        // postInvalidate lets this be called from a thread other than the UI thread.
        this.progress = progress;
        // 刷新调用onDraw
        postInvalidate();
    }

    private int dp2px(int dp) {
        // The 0.5 rounds to the nearest pixel. For example, 18dp at density 2.0 gives 36.5, which
        // truncates to 36.
        return (int) (this.getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

}
