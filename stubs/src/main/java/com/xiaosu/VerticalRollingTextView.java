// Stand-in for VerticalRollingTextView: shows one text of its DataSetAdapter and, after run(), rolls up to the next every 3 s.
package com.xiaosu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class VerticalRollingTextView extends View {
    private static final long STAY_MILLIS = 3000;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private DataSetAdapter<?> adapter;
    private int index;
    private float progress;
    private boolean running;

    private final Runnable rollNext = new Runnable() {
        @Override
        public void run() {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(500);
            animator.addUpdateListener(a -> {
                progress = (Float) a.getAnimatedValue();
                if (progress >= 1f) {
                    progress = 0f;
                    index = (index + 1) % adapter.getCount();
                }
                invalidate();
            });
            animator.start();
            postDelayed(this, STAY_MILLIS);
        }
    };

    public VerticalRollingTextView(Context context) {
        this(context, null);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF333333);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setDataSetAdapter(DataSetAdapter<?> adapter) {
        this.adapter = adapter;
        index = 0;
        progress = 0f;
        invalidate();
    }

    /** Starts rolling through the adapter's texts. */
    public void run() {
        running = true;
        removeCallbacks(rollNext);
        if (adapter != null && adapter.getCount() > 1) {
            postDelayed(rollNext, STAY_MILLIS);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(rollNext);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (paint.getFontSpacing() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        int count = adapter.getCount();
        String current = adapter.getText(index % count);
        String next = adapter.getText((index + 1) % count);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.drawText(TextUtils.ellipsize(current, paint, width, TextUtils.TruncateAt.END).toString(),
                getPaddingLeft(), centerY - progress * getHeight(), paint);
        if (progress > 0f) {
            canvas.drawText(TextUtils.ellipsize(next, paint, width, TextUtils.TruncateAt.END).toString(),
                    getPaddingLeft(), centerY + (1 - progress) * getHeight(), paint);
        }
        canvas.restore();
    }
}
