/*
 * Stand-in for the SimpleArcLoader library (com.leo.simplearcloader), which is not served here: a
 * View that draws a spinning arc between start() and stop().
 */
package com.leo.simplearcloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * - A three-quarter arc in the theme's accent colour (dark grey without one) that turns while
 * running. Without a size from the layout it is 32dp square.
 */
public class SimpleArcLoader extends View {

    private static final int FRAME_DELAY = 16;
    private static final int DEGREES_PER_FRAME = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float angle = 0;
    private boolean running = false;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            angle = (angle + DEGREES_PER_FRAME) % 360;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public SimpleArcLoader(Context context) {
        super(context);
        init(context);
    }

    public SimpleArcLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout attributes go only to the base View, and the stub ignores them: the library
        // reads its own arc attributes (style, colours, speed, thickness) from these attrs, but
        // here the arc is always drawn from the theme's accent colour and a fixed stroke and
        // speed.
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
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Starts turning the arc.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        postDelayed(turn, FRAME_DELAY);
    }

    /**
     * Stops turning the arc.
     */
    public void stop() {
        running = false;
        removeCallbacks(turn);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
        arcBounds.set(left + inset, top + inset, left + side - inset, top + side - inset);
        canvas.drawArc(arcBounds, angle, 270, false, paint);
    }
}
