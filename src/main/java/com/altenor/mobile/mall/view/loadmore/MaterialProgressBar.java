/*
 * Draws a 270-degree red arc whose start angle turns once every ROUND_TIME milliseconds.
 * startProgress and stopProgress switch drawing on and off, and each frame while running asks for
 * the next one.
 */
package com.altenor.mobile.mall.view.loadmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.altenor.mobile.mall.R;

/**
 * 加载更多时转动的圆弧进度条
 */
public class MaterialProgressBar extends View {

    /** 转一圈的毫秒数 */
    private static final int ROUND_TIME = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every frame, so drawing allocates nothing.
     */
    private final RectF mOval = new RectF();
    private boolean mRunning;

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(getResources().getColor(R.color.red));
    }

    public void startProgress() {
        mRunning = true;
        invalidate();
    }

    public void stopProgress() {
        mRunning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRunning) {
            return;
        }
        float stroke = mPaint.getStrokeWidth();
        // Subtracting the stroke width keeps the arc's outer edge inside the view. A 40x30 view
        // with a 6px stroke gives size 24, left 8 and top 3.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mOval.set(left, top, left + size, top + size);
        // At 250ms into the cycle the start angle is 90 degrees.
        float start = 360f * (SystemClock.uptimeMillis() % ROUND_TIME) / ROUND_TIME;
        // The frame loop stops once stopProgress is called, because the next onDraw returns before
        // it asks for another frame.
        canvas.drawArc(mOval, start, 270, false, mPaint);
        // next frame
        postInvalidateOnAnimation();
    }
}
