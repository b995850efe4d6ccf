// Stand-in for SwipeBackLayout's SwipeBackLayout: wraps the activity's content; swiping it off from an enabled edge finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Unlike SwipeBackLayout, this stub draws no shadow or scrim beside the page being swiped, and it
 * has no swipe listeners, edge size or scroll threshold to set.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;

    private static final float FINISH_FRACTION = 0.3f;

    private final ViewDragHelper dragHelper;
    private final float flingVelocity;
    private Activity activity;
    private View contentView;
    private int edges = EDGE_LEFT;
    private int trackingEdge;
    private boolean enableGesture = true;

    /** Moves the content on, frame by frame, until it has settled where it was sent. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true)) {
                postOnAnimation(this);
            }
        }
    };

    public SwipeBackLayout(Activity activity) {
        super(activity);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edges);
        flingVelocity = 400 * getResources().getDisplayMetrics().density;
        dragHelper.setMinVelocity(flingVelocity);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        edges = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Slides the content out to the right; the activity finishes when it is off screen. */
    public void scrollToFinishActivity() {
        if (contentView == null) {
            activity.finish();
            return;
        }
        trackingEdge = EDGE_LEFT;
        dragHelper.smoothSlideViewTo(contentView, getWidth(), 0);
        postOnAnimation(settle);
    }

    /** Moves the window's content into this layout, which takes its place in the decor view. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableGesture && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }


    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (child != contentView) {
                return false;
            }
            for (int edge : new int[]{EDGE_LEFT, EDGE_RIGHT, EDGE_BOTTOM}) {
                if ((edges & edge) != 0 && dragHelper.isEdgeTouched(edge, pointerId)) {
                    trackingEdge = edge;
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return (edges & (EDGE_LEFT | EDGE_RIGHT)) != 0 ? 1 : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return (edges & EDGE_BOTTOM) != 0 ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (trackingEdge == EDGE_LEFT) {
                return Math.max(0, Math.min(getWidth(), left));
            } else if (trackingEdge == EDGE_RIGHT) {
                return Math.max(-getWidth(), Math.min(0, left));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return trackingEdge == EDGE_BOTTOM ? Math.max(-getHeight(), Math.min(0, top)) : 0;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                Utils.convertActivityToTranslucent(activity);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            boolean gone = trackingEdge == EDGE_BOTTOM ? top <= -getHeight() : Math.abs(left) >= getWidth();
            if (gone && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int left = 0;
            int top = 0;
            if (trackingEdge == EDGE_LEFT
                    && (child.getLeft() > getWidth() * FINISH_FRACTION || xvel > flingVelocity)) {
                left = getWidth();
            } else if (trackingEdge == EDGE_RIGHT
                    && (-child.getLeft() > getWidth() * FINISH_FRACTION || xvel < -flingVelocity)) {
                left = -getWidth();
            } else if (trackingEdge == EDGE_BOTTOM
                    && (-child.getTop() > getHeight() * FINISH_FRACTION || yvel < -flingVelocity)) {
                top = -getHeight();
            }
            dragHelper.settleCapturedViewAt(left, top);
            postOnAnimation(settle);
        }
    }
}
