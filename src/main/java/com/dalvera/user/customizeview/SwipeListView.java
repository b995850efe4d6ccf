/*
 * List view whose rows reveal a right-hand menu rightViewWidth wide by scrolling the touched row's
 * own content horizontally. onInterceptTouchEvent records the down point and the touched row,
 * keeps the previously touched row, and takes over the gesture once the finger moves 5 px.
 * onTouchEvent settles the direction once per gesture through resolveDirection, scrolls the row
 * while a horizontal drag lasts, and on release opens the row if it was dragged more than half the
 * menu width, otherwise closing it. The open and close animations run in ScrollHandler, which
 * steps the row's scrollX every 10 ms. menuShown records whether a menu was last opened, so the
 * previous row can be closed when another row is touched.
 */
package com.dalvera.user.customizeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvera.user.R;

public class SwipeListView extends ListView {
    /**
     * Row views taken at each down event; previousView is the row touched before the current one.
     */
    private View currentView;
    private View previousView;
    private int rightViewWidth;
    private float downY;
    private float downX;
    /**
     * null means the direction of the current gesture is still undecided; true means horizontal
     * and false means vertical.
     */
    private Boolean horizontalSwipe;
    /**
     * Set on every open and cleared on every close, whichever row was involved.
     */
    private boolean menuShown;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
        // getDimension returns pixels; the fallback 200 is used as a raw pixel value.
        rightViewWidth = (int) ta.getDimension(R.styleable.swipelistviewstyle_right_width, 200);
        ta.recycle();
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                horizontalSwipe = null;
                this.downX = x;
                this.downY = y;
                // pointToPosition gives -1 when no row is under the finger, and then both row
                // fields keep their old values. Otherwise the adapter position is made relative to
                // the first visible row, so position 12 with first visible 10 gives child 2.
                int position = pointToPosition((int) x, (int) y);
                if (position >= 0) {
                    View view = getChildAt(position - getFirstVisiblePosition());
                    previousView = currentView;
                    currentView = view;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap on the row that is already open closes it only when the tap lands in the
                // content area; touching another row always closes the previous one.
                if (menuShown) {
                    if (previousView == currentView) {
                        if (isInContentArea(x)) {
                            closeView(previousView);
                        }
                    } else {
                        closeView(previousView);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                // Intercepts once either axis has moved at least 5 px; dx 40 with dy 3 is
                // intercepted.
                if (Math.abs(dx) < 5 && Math.abs(dy) < 5) {
                    break;
                } else {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    private boolean isInContentArea(float x) {
        // With a width of 1080 and a menu of 200, any x below 880 counts as content.
        return x < this.getWidth() - rightViewWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (currentView == null) {
            return super.onTouchEvent(event);
        }
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float dx = x - downX;
                    float dy = y - downY;
                    // Until resolveDirection decides, moves fall through to the list's own
                    // handling.
                    if (horizontalSwipe == null) {
                        boolean restult = resolveDirection(dx, dy);
                        if (!restult)
                            break;
                    }

                    if (horizontalSwipe) {
                        // With a menu open on the same row, dx is shifted by the menu width so the
                        // drag continues from the open position. With width 200, a drag of 50 to
                        // the right gives dx -150 and scrollTo(150). Only dx strictly between
                        // -width and 0 scrolls the row.
                        if (menuShown && previousView != currentView) {
                            closeView(previousView);
                        }
                        if (menuShown)
                            if (previousView == currentView)
                                dx = dx - rightViewWidth;
                        if (dx < 0 && dx > -rightViewWidth)
                            currentView.scrollTo((int) -dx, 0);
                        return true;
                    } else {
                        // A vertical drag closes any open menu and then lets the list scroll.
                        if (menuShown)
                            closeView(previousView);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    resetPressedState();
                    if (menuShown)
                        closeView(previousView);
                    if (horizontalSwipe != null && horizontalSwipe) {
                        // The row opens only if the finger ended more than half the menu width
                        // left of where it started: with width 200, downX - x must exceed 100.
                        if (downX - x > rightViewWidth / 2) {
                            openView(currentView);
                        } else {
                            closeView(currentView);
                        }
                        return true;
                    }
            }
        } catch (Exception ex) {
        }
        return super.onTouchEvent(event);
    }

    /**
     * Needs more than 30 px on one axis and over twice the movement on the other. dx 40 with dy 15
     * decides horizontal; dx 40 with dy 25 stays undecided and is retried on the next move.
     */
    private boolean resolveDirection(float dx, float dy) {
        if (Math.abs(dx) > 30 && (Math.abs(dx) > Math.abs(dy) * 2)) { // 检测水平滑动阀值
            horizontalSwipe = true;
            return true;
        } else if (Math.abs(dy) > 30 && (Math.abs(dy) > Math.abs(dx) * 2)) { // 检测垂直滑动阀值
            horizontalSwipe = false;
            return true;
        }
        return false;
    }

    public void setRightViewWidth(int rightViewWidth) {
        this.rightViewWidth = rightViewWidth;
    }

    @SuppressLint("HandlerLeak")
    class ScrollHandler extends Handler {
        /**
         * 0 marks an idle handler, so the next message is read as a new scroll request.
         */
        int speed = 0;
        private boolean isScrolling = false;
        View targetView;
        int startX;
        int targetX;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (speed == 0) {
                if (isScrolling)
                    return;
                isScrolling = true;
                targetView = (View) msg.obj;
                startX = msg.arg1;
                targetX = msg.arg2;
                // The step is a tenth of the distance, truncated: scrolling from 0 to 200 gives a
                // step of 20.
                speed = (int) (((double) ((targetX - startX) * 10)) * 1d / 100);

                if (speed < 0 && speed > -1) {
                    speed = -1;
                } else if (speed > 0 && speed < 1) {
                    speed = 1;
                }
                // Below 10 px the truncated step would be 0 and the scroll would never advance, so
                // the row jumps straight to the target.
                if (Math.abs(targetX - startX) < 10) { // 控制精度，当距离太小时，直接移动
                    targetView.scrollTo(targetX, 0);
                    reset();
                    return;
                }
            }

            // From 0 to 200 in steps of 20, the tenth step lands exactly on 200 but is not yet
            // past it, so one more message follows: the scroll moves to 220, is clamped back to
            // 200, and the handler resets.
            startX = startX + speed;
            boolean isOver = (speed > 0 && startX > targetX)
                    || (speed < 0 && startX < targetX);
            if (isOver) {
                startX = targetX;
            }
            targetView.scrollTo(startX, 0);
            // Redraws the list so the scrolled row is repainted.
            invalidate();
            if (!isOver) {
                sendEmptyMessageDelayed(0, 10);
            } else {
                reset();
            }
        }

        private void reset() {
            isScrolling = false;
            speed = 0;
        }
    }

    private void openView(View view) {
        // Each open and close makes a new ScrollHandler, so the following messages go to that
        // handler. menuShown is set before the animation starts.
        Message msg = new SwipeListView.ScrollHandler().obtainMessage();
        msg.obj = view;
        msg.arg1 = view.getScrollX();
        msg.arg2 = rightViewWidth;
        menuShown = true;
        msg.sendToTarget();
    }
    private void closeView(View view) {
        // Does nothing while no row has been touched, whichever view is passed.
        if (currentView == null){
            return;
        }
        Message msg = new SwipeListView.ScrollHandler().obtainMessage();
        msg.obj = view;
        msg.arg1 = view.getScrollX();
        msg.arg2 = 0;
        menuShown = false;
        msg.sendToTarget();
    }

    /**
     * Clears the pressed look on the row and the list once a gesture ends.
     */
    private void resetPressedState() {
        currentView.setPressed(false);
        setPressed(false);
        refreshDrawableState();
    }
}
