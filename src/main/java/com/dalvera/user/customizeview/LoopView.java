package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.callback.LoopFlingListener;
import app.callback.WheelSelectListener;

/**
 * A wheel picker: the items stand in a column, the one in the middle slot between the two lines
 * is selected. Dragging or flinging scrolls the column; when it comes to rest it settles on an
 * item and tells the listener which one. A tap above or below the middle moves to that item.
 */
public class LoopView extends View {

    /**
     * Why the column is moving to rest: a tap on an item, a drag let go, or the end of a fling.
     */
    public enum ScrollState {
        CLICK, DRAG, FLING
    }

    private static final int VISIBLE_ITEMS = 7;
    private static final int FRAME_MILLIS = 16;

    private final LoopViewHandler handler = new LoopViewHandler(this);
    private final GestureDetector gestureDetector;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<String> items = new ArrayList<>();
    private WheelSelectListener listener;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private float itemHeight;
    /**
     * How far the column has moved up from item 0 being in the middle, in pixels.
     */
    private float scrollY;
    private float lastTouchY;
    private float downY;
    private boolean flinging;
    private float flingVelocity;
    private float clickTarget;
    private Runnable motion;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new LoopFlingListener(this));
        centerPaint.setColor(Color.parseColor("#323232"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(Color.parseColor("#AFAFAF"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#D8D8D8"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setTextSize(16);
    }

    /**
     * Shows the given items and selects the first.
     */
    public void setItems(List<String> items) {
        this.items = items;
        scrollY = 0;
        invalidate();
    }

    public void setListener(WheelSelectListener listener) {
        this.listener = listener;
    }

    public void setInitPosition(int position) {
        scrollY = position * itemHeight;
        invalidate();
    }

    /**
     * The text size in sp.
     */
    public void setTextSize(int sp) {
        float px = sp * getResources().getDisplayMetrics().scaledDensity;
        int selected = getSelectedIndex();
        centerPaint.setTextSize(px);
        outerPaint.setTextSize(px);
        updateItemHeight();
        scrollY = selected * itemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * The room around each item's text, in pixels; the text is centred between left and right.
     */
    public void setItemPadding(int left, int top, int right, int bottom) {
        int selected = getSelectedIndex();
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        updateItemHeight();
        scrollY = selected * itemHeight;
        requestLayout();
        invalidate();
    }

    private void updateItemHeight() {
        itemHeight = centerPaint.descent() - centerPaint.ascent() + paddingTop + paddingBottom;
    }

    private int getSelectedIndex() {
        int index = Math.round(scrollY / itemHeight);
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    private float maxScroll() {
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    /**
     * Stops any drag, fling or settling at once, where the column stands.
     */
    public void stopScroll() {
        if (motion != null) {
            removeCallbacks(motion);
            motion = null;
        }
        flinging = false;
        handler.removeMessages(2000);
        handler.removeMessages(3000);
    }

    /**
     * Starts a fling at the given speed (pixels per second, down positive) that slows to a stop,
     * then settles on the nearest item.
     */
    public void fling(float velocityY) {
        stopScroll();
        flinging = true;
        flingVelocity = velocityY;
        motion = new Runnable() {
            @Override
            public void run() {
                scrollY -= flingVelocity * FRAME_MILLIS / 1000f;
                flingVelocity *= 0.9f;
                boolean atEnd = scrollY < 0 || scrollY > maxScroll();
                scrollY = Math.max(0, Math.min(maxScroll(), scrollY));
                handler.sendEmptyMessage(1000);
                if (atEnd || Math.abs(flingVelocity) < 100) {
                    motion = null;
                    flinging = false;
                    handler.sendEmptyMessage(2000);
                } else {
                    postDelayed(this, FRAME_MILLIS);
                }
            }
        };
        post(motion);
    }

    /**
     * Moves the column smoothly to rest: to the tapped item for CLICK, else to the nearest item.
     * At rest the selected item is reported.
     */
    public void smoothScroll(ScrollState state) {
        if (motion != null) {
            removeCallbacks(motion);
        }
        final float target = state == ScrollState.CLICK
                ? clickTarget
                : getSelectedIndex() * itemHeight;
        motion = new Runnable() {
            @Override
            public void run() {
                float distance = target - scrollY;
                if (Math.abs(distance) <= 1) {
                    scrollY = target;
                    motion = null;
                    handler.sendEmptyMessage(1000);
                    handler.sendEmptyMessage(3000);
                } else {
                    scrollY += distance * 0.3f;
                    handler.sendEmptyMessage(1000);
                    postDelayed(this, FRAME_MILLIS);
                }
            }
        };
        post(motion);
    }

    /**
     * Tells the listener which item is selected now.
     */
    public void notifyItemSelected() {
        if (listener != null && !items.isEmpty()) {
            listener.onItemSelected(getSelectedIndex());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = (paddingLeft + getWidth() - paddingRight) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int selected = getSelectedIndex();
        int reach = VISIBLE_ITEMS / 2 + 1;
        for (int i = Math.max(0, selected - reach); i <= Math.min(items.size() - 1, selected + reach); i++) {
            float itemCenter = centerY + i * itemHeight - scrollY;
            Paint paint = i == selected ? centerPaint : outerPaint;
            float baseline = itemCenter - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(items.get(i), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchY = event.getY();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollY += lastTouchY - event.getY();
                // The column may be pulled half an item past either end.
                scrollY = Math.max(-itemHeight / 2, Math.min(maxScroll() + itemHeight / 2, scrollY));
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (flung || flinging) {
                    break;
                }
                float slop = itemHeight / 3;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < slop) {
                    // A tap: move by the number of slots between the middle and the tap.
                    int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    int index = Math.max(0, Math.min(items.size() - 1, getSelectedIndex() + steps));
                    clickTarget = index * itemHeight;
                    smoothScroll(ScrollState.CLICK);
                } else {
                    smoothScroll(ScrollState.DRAG);
                }
                break;
        }
        return true;
    }
}
