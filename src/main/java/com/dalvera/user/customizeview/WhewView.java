/*
 * Draws a continuously growing ripple of filled circles centred in the view. Each circle keeps its
 * alpha and radius as decimal strings at the same index of two parallel lists. Every onDraw paints
 * each circle, then lowers its alpha and raises its radius by one. A new circle is added when the
 * newest one reaches a fifth of maxRadius, and the oldest is dropped once ten exist. onDraw ends
 * with invalidate, so the view keeps redrawing frame after frame.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WhewView extends View {

    private Paint         paint;
    private int           maxRadius     = 255;
    /**
     * When false, circles are still drawn but none change, get added or get removed.
     */
    private boolean       animating     = true;
    private List <String> alphas        = new ArrayList <>();
    private List <String> radii         = new ArrayList <>();

    public WhewView(Context context) {
        super(context);
        initPaint();
    }

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WhewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#4dbe65"));
        // Starts with one circle at alpha 200 and radius 0.
        alphas.add("200");
        radii.add("0");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(Color.TRANSPARENT);
        for (int i = 0; i < alphas.size(); i++) {
            int     alpha = Integer.parseInt(alphas.get(i));
            int     radius = Integer.parseInt(radii.get(i));

            paint.setAlpha(alpha);
            // The drawn radius is offset by 50, so a new circle appears 50 px in radius.
            canvas.drawCircle(getWidth() / 2,getHeight() / 2,radius + 50, paint);
            if (animating) {
                //超过最大长度了就停止执行
                if (alpha <= 0 || radius >= maxRadius) continue;
                alphas.set(i, "" + (alpha - 1));
                radii.set(i, "" + (radius + 1));
            }
        }
        if (animating) {
            // With maxRadius 255, a new circle starts each time the newest one reaches radius 51,
            // which is every 51 frames.
            if (Integer.parseInt(radii.get(radii.size() - 1)) == maxRadius / 5) {
                alphas.add("200");
                radii.add("0");
            }
        }
        // Removing the oldest entry as soon as a tenth appears caps the ripple at ten circles.
        if (animating && radii.size() == 10) {
            radii.remove(0);
            alphas.remove(0);
        }
        invalidate();
    }
}
