/*
 * Custom view that draws a vertical level bar. Its colours, max and progress come from XML
 * attributes with defaults in code, and setProgress redraws it.
 */
package com.velrivik.bluetoothbattery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.bluetoothbattery.R;

/**
 * One cell's charge bar. The whole view is filled with the background colour, then a bar of the
 * progress colour rises from the bottom, its height in proportion to progress / max (millivolts).
 */
public class Battery extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int max = 4200;// 满格对应的电压(mV)
    private int progress = 0;// 当前电压(mV)

    public Battery(Context context) {
        this(context, null);
    }

    public Battery(Context context, AttributeSet attrs) {
        super(context, attrs);
        int backgroundColor = Color.parseColor("#E5E5E5");
        int progressColor = Color.parseColor("#4CD964");

        // Attributes missing from the XML keep the values set just above.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Battery);
        backgroundColor = typedArray.getColor(R.styleable.Battery_Batterybackground, backgroundColor);
        progressColor = typedArray.getColor(R.styleable.Battery_ProgressColor, progressColor);
        max = typedArray.getInt(R.styleable.Battery_Batterymax, max);
        progress = typedArray.getInt(R.styleable.Battery_Batteryprogress, progress);
        // Recycled at once, because every value has already been copied into locals and fields.
        typedArray.recycle();

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);
    }

    /**
     * 设置电压(mV). Values outside 0..max are drawn as empty or full.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        // A zero or negative max draws only the background, which also avoids dividing by a
        // non-positive max below.
        if (max <= 0) {
            return;
        }
        int value = Math.max(0, Math.min(progress, max));
        // Example: height 200 px, max 4200 and progress 2100 give 100, so the bar covers y 100 to
        // 200. Progress 5000 clamps to 4200 and fills all 200; -5 clamps to 0 and draws no bar.
        // The float cast keeps the fraction from being cut to an integer.
        float fillHeight = height * (float) value / max;
        if (fillHeight > 0) {
            canvas.drawRect(0, height - fillHeight, width, height, progressPaint);
        }
    }
}
