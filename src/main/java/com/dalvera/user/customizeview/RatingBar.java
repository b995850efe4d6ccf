/*
 * Draws five star paths, an empty one in each slot with a clipped filled copy over it, and turns
 * touch positions into a whole-star rating. star is the shared value: setStar clamps and stores
 * it, onDraw reads it to size each filled part, and onTouchEvent writes it through setStar before
 * calling the listener. Size and spacing start at 20 dp and 6 dp for measuring, then onSizeChanged
 * refits them to the real size, with the spacing at 0.3 of a star.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvera.user.R;

/**
 * Five stars drawn as shapes. setStar shows a rating, halves included. While clickable (the
 * default), touching or dragging over the stars picks a whole number of stars from 1 to 5 and
 * tells the listener.
 */
public class RatingBar extends View {

    private static final int STAR_COUNT = 5;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Whole stars are filled and the fractional part fills the next star partially.
     */
    private float star;
    private float starSize;
    private float spacing;
    private OnRatingChangeListener onRatingChangeListener;

    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        starSize = 20 * density;
        spacing = 6 * density;
        emptyPaint.setColor(getResources().getColor(R.color.line4));
        fullPaint.setColor(getResources().getColor(R.color.text_orange2));
        // While clickable, onTouchEvent takes touches; setClickable(false) makes the bar display
        // only.
        setClickable(true);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    /**
     * Shows the given number of stars, held to 0..5.
     */
    public void setStar(float star) {
        // 7 becomes 5, -1 becomes 0, and 3.5 is kept.
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural width is 5 * 20 + 4 * 6 = 124 dp plus padding; resolveSize lets the parent's
        // spec cap or override it.
        int width = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stars shrink to fit a smaller view.
        float room = w - getPaddingLeft() - getPaddingRight();
        // Five stars plus four gaps of 0.3 star span 6.2 star widths, so 310 px of room gives 50
        // px stars.
        float fit = room / (STAR_COUNT + (STAR_COUNT - 1) * 0.3f);
        float size = Math.min(h - getPaddingTop() - getPaddingBottom(), fit);
        // Zero or negative room, as before a real layout, keeps the earlier size.
        if (size > 0) {
            starSize = size;
            spacing = size * 0.3f;
        }
    }

    private void buildStar(float left, float top) {
        starPath.reset();
        float cx = left + starSize / 2;
        float cy = top + starSize / 2;
        float outer = starSize / 2;
        // The inner radius at 0.4 of the outer sets how deep the points are.
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart, starting straight up at -90 degrees; even indexes are
            // tips and odd ones inner corners.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the stars vertically in the area inside the padding.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + spacing);
            buildStar(left, top);
            canvas.drawPath(starPath, emptyPaint);
            // For star 3.5, i = 3 gives 0.5 (half filled), i = 4 gives -0.5 (no fill), and each
            // star below 3 is capped at 1.
            float filled = Math.min(1, star - i);
            if (filled > 0) {
                // A part star is the full star cut at the filled share of its width.
                canvas.save();
                canvas.clipRect(left, top, left + starSize * filled, top + starSize);
                canvas.drawPath(starPath, fullPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            // With 40 px stars and 12 px gaps each slot is 52 px, so x = 60 gives ceil(1.15) = 2,
            // and a touch in the gap after star 1 still gives 1.
            int picked = (int) Math.ceil(x / (starSize + spacing));
            // A touch left of the first star still gives 1, so touch can never set 0; one past the
            // end gives 5.
            picked = Math.max(1, Math.min(STAR_COUNT, picked));
            // The listener fires only when the value changes, so dragging within one star reports
            // once.
            if (picked != star) {
                setStar(picked);
                if (onRatingChangeListener != null) {
                    onRatingChangeListener.onRatingChange(picked);
                }
            }
            if (action == MotionEvent.ACTION_UP) {
                // Calling performClick on the finger lifting lets click listeners and
                // accessibility see the tap.
                performClick();
            }
            return true;
        }
        // Other actions, such as cancel, get View's default handling.
        return super.onTouchEvent(event);
    }
}
