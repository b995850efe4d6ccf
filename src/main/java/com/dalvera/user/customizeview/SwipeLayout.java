/*
 * Frame layout that reveals a menu by dragging horizontally: child 0 is the content and child 1 is
 * a menu laid out just past the content's right edge. A ViewDragHelper drags either child, its
 * clamp keeps the content between -menuWidth and 0, and each move shifts the other child by the
 * same delta. When the content reaches either end, the state flips and the layout registers itself
 * with, or clears itself from, the SwipeLayoutManager singleton. On release, or when open and
 * close are called, the content animates to a snap point, and computeScroll keeps the animation
 * going frame by frame. Both touch handlers first ask the manager whether this layout may open.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeLayout extends FrameLayout {
    private ViewDragHelper dragHelper;
    private View contentView;
    private View menuView;
    private int currentState = STATE_CLOSE;
    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;
    /**
     * Cached from the children's measured sizes in onSizeChanged and used by onLayout and the drag
     * callbacks.
     */
    private int contentWidth, contentHeight;
    private int menuWidth, menuHeight;
    private float lastX, lastY;
    /**
     * When false, move events are consumed before they reach the drag helper, so no drag can
     * start.
     */
    private boolean canOpen = true;

    /**
     * Instantiates a new Swipe layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the running slide one step and returns true while it is still
        // moving, so another frame is posted until the slide settles.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs at least two children, with the content first and the menu second.
        contentView = getChildAt(0);
        menuView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = dragHelper.shouldInterceptTouchEvent(ev);
        // When the manager refuses this layout, the open one is closed and the gesture is
        // intercepted here so no child receives it.
        if (!SwipeLayoutManager.getInstance().canOpen(this)) {
            SwipeLayoutManager.getInstance().closeCurrent();
            shouldIntercept = true;
        }
        // While open, ancestors such as a scrolling list are kept from stealing the rest of the
        // gesture.
        if (currentState == STATE_OPEN) {
            requestDisallowInterceptTouchEvent(true);
        }
        return shouldIntercept;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Ignores the bounds passed in, so each layout pass puts the content back at left 0 with
        // the menu directly to its right.
        contentView.layout(0, 0, contentWidth, contentHeight);
        menuView.layout(contentView.getRight(), 0, contentView.getRight() + menuWidth, menuHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();
        menuWidth = menuView.getMeasuredWidth();
        menuHeight = menuView.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A refused layout swallows the whole gesture and blocks parent interception.
        if (!SwipeLayoutManager.getInstance().canOpen(this)) {
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning before processTouchEvent keeps the drag helper from seeing these
                // moves.
                if (!canOpen)
                    return true;
                float deltaX = event.getX() - lastX;
                float deltaY = event.getY() - lastY;

                // 判断是否左右滑动
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // For example, a move of 12 px across and 4 px down keeps the parent from
                    // intercepting, so a surrounding list does not scroll while the row drags.
                    requestDisallowInterceptTouchEvent(true);
                }

                // The last position is updated on every move, so the deltas are per-event steps,
                // not distances from the down point.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Down and up events also reach the helper, which needs them to start and release a
        // capture.
        dragHelper.processTouchEvent(event);
        return true;

    }

    /**
     * Sets current state.
     *
     * @param currentState the current state
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    /**
     * Sets is can open.
     *
     * @param isCanOpen the is can open
     */
    public void setIsCanOpen(boolean isCanOpen) {
        this.canOpen = isCanOpen;
    }

    /**
     * Instantiates a new Swipe layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    /**
     * Instantiates a new Swipe layout.
     *
     * @param context the context
     */
    public SwipeLayout(Context context) {
        super(context);
        initDragHelper();
    }

    private void initDragHelper() {
        // dragCallback is a field initializer, and those run right after super() returns, so it is
        // already set when this runs from any constructor.
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal movement as a drag of this width.
            return menuWidth;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // The threshold uses integer division: with menuWidth 200, a release with the content
            // left below -100 opens the menu, and anything else closes it.
            if (contentView.getLeft() < -menuWidth / 2) {
                open();
            } else {
                close();
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content stays within [-menuWidth, 0] and the menu within [contentWidth -
            // menuWidth, contentWidth]. With content width 600 and menu width 200, the menu stays
            // between 400 and 600.
            if (child == contentView) {
                if (left > 0) {
                    left = 0;
                }
                if (left < -menuWidth) {
                    left = -menuWidth;
                }
            } else if (child == menuView) {
                if (left < (contentWidth - menuWidth)) {
                    left = contentWidth - menuWidth;
                }
                if (left > contentWidth) {
                    left = contentWidth;
                }
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            if (changedView == contentView) {
                // The undragged child is shifted by the same dx and dy, so the two children move
                // as one strip.
                menuView.layout(menuView.getLeft() + dx, menuView.getTop() + dy,
                        menuView.getRight() + dx, menuView.getBottom() + dy);
            } else if (changedView == menuView) {
                contentView.layout(contentView.getLeft() + dx, contentView.getTop() + dy,
                        contentView.getRight() + dx, contentView.getBottom() + dy);
            }
            // The state changes only at the exact ends of the range, and the state guard keeps
            // each change from reaching the manager twice.
            if (contentView.getLeft() == -menuWidth && currentState != STATE_OPEN) {
                setCurrentState(STATE_OPEN);
                SwipeLayoutManager.getInstance().setSwipeLayout(SwipeLayout.this);
            } else if (contentView.getLeft() == 0 && currentState != STATE_CLOSE) {
                setCurrentState(STATE_CLOSE);
                SwipeLayoutManager.getInstance().clearSwipeLayout();
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView || child == menuView;
        }
    };

    /**
     * 关闭
     */
    public void close() {
        // Only the content is slid, and the position callback drags the menu along with it.
        // Posting an invalidate starts the computeScroll loop that moves the animation forward.
        dragHelper.smoothSlideViewTo(contentView, 0, contentView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
    }

    /**
     * 打开
     */
    public void open() {
        // Sliding the content to -menuWidth leaves the menu fully visible at the right edge.
        dragHelper.smoothSlideViewTo(contentView, -menuWidth, contentView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
    }
}
