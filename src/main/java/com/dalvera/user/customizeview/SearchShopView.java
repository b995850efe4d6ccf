/*
 * Draws three rings and a rotating gradient disc, and keeps the animation going by asking for
 * another frame from each onDraw. The sweep gradient is centred on the view and rebuilt in
 * onSizeChanged. The rotation angle comes from the uptime clock rather than a stored counter, so
 * the sweep's position depends only on the time of the frame.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dalvera.user.R;

/**
 * The "searching for a shop" radar: rings around the centre and a sweep that turns once every two
 * seconds while the view is shown.
 */
public class SearchShopView extends View {

    private static final long TURN_MILLIS = 2000;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public SearchShopView(Context context) {
        this(context, null);
    }

    public SearchShopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchShopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One colour feeds both paints: the rings at alpha 90, the sweep up to alpha 150.
        color = getResources().getColor(R.color.text_orange2);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        ringPaint.setColor(color);
        // setColor also sets alpha, so the alpha is applied after it.
        ringPaint.setAlpha(90);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs around the centre from transparent to the colour, giving a fading
        // tail; its centre matches cx and cy in onDraw.
        sweepPaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.TRANSPARENT, Color.argb(150, Color.red(color), Color.green(color), Color.blue(color))},
                null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the outer ring's stroke inside the view.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, ringPaint);
        }
        // At an uptime of 12500 ms the remainder is 500, so the angle is 500 / 2000 * 360 = 90
        // degrees.
        float angle = 360f * (SystemClock.uptimeMillis() % TURN_MILLIS) / TURN_MILLIS;
        canvas.save();
        canvas.rotate(angle, cx, cy);
        canvas.drawCircle(cx, cy, radius, sweepPaint);
        canvas.restore();
        // Each frame schedules the next; once the view is not VISIBLE it stops asking for frames.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
