/*
 * Stand-in for the DilatingDotsProgressBar library (com.zl.reik.dilatingdotsprogressbar), which is
 * not served here: a View of three dots that grow and shrink in turn while shown.
 */
package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * - Three dots in the theme's accent colour (dark grey without one), each pulsing a third of a
 * period after the one before. showNow makes the view visible and starts them; hideNow hides it
 * (GONE) and stops them.
 */
public class DilatingDotsProgressBar extends View {

    private static final int DOTS = 3;
    private static final long PERIOD = 900;
    private static final int FRAME_DELAY = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float gap;
    private long startTime;
    private boolean running = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public DilatingDotsProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        TypedValue value = new TypedValue();
        int color = Color.DKGRAY;
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float density = getResources().getDisplayMetrics().density;
        radius = 5 * density;
        gap = 6 * density;
    }

    /**
     * Shows the view (VISIBLE) and starts the dots.
     */
    public void showNow() {
        setVisibility(VISIBLE);
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            postDelayed(frame, FRAME_DELAY);
        }
    }

    /**
     * Hides the view (GONE) and stops the dots.
     */
    public void hideNow() {
        running = false;
        removeCallbacks(frame);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(DOTS * 2 * radius + (DOTS - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        float rowWidth = DOTS * 2 * radius + (DOTS - 1) * gap;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < DOTS; i++) {
            double phase = 2 * Math.PI * ((elapsed + i * PERIOD / DOTS) % PERIOD) / PERIOD;
            // Between half and the full radius.
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.sin(phase));
            canvas.drawCircle(x, y, radius * scale, paint);
            x += 2 * radius + gap;
        }
    }
}
