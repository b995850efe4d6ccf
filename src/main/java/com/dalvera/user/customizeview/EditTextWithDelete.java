package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText with a round delete mark at its right end. The mark shows while the field has focus
 * and text; a tap on it clears the text.
 */
public class EditTextWithDelete extends AppCompatEditText {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float markSize;
    private int basePaddingRight;

    public EditTextWithDelete(Context context) {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        markSize = 18 * density;
        circlePaint.setColor(Color.parseColor("#C8C8C8"));
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(1.5f * density);
        // The mark lives in extra right padding, so the text never runs under it.
        basePaddingRight = getPaddingRight();
        setPadding(getPaddingLeft(), getPaddingTop(), basePaddingRight + (int) (markSize + 8 * density), getPaddingBottom());
    }

    private boolean markShown() {
        return isFocused() && length() > 0;
    }

    private float markCenterX() {
        return getWidth() - basePaddingRight - markSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!markShown()) {
            return;
        }
        // The canvas follows the text scroll, so the mark is placed from the scroll position.
        float cx = getScrollX() + markCenterX();
        float cy = getScrollY() + getHeight() / 2f;
        float r = markSize / 2;
        canvas.drawCircle(cx, cy, r, circlePaint);
        float arm = r * 0.45f;
        canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, crossPaint);
        canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, crossPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && markShown()
                && Math.abs(event.getX() - markCenterX()) <= markSize) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
