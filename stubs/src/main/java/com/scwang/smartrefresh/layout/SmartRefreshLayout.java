// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout: wraps its content; a pull down or autoRefresh calls the OnRefreshListener.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int headerHeight;
    private final int touchSlop;
    /**
     * The header and footer are plain TextViews with fixed text, while the library lets a
     * RefreshHeader and RefreshFooter be set.
     */
    private final TextView headerView;
    private final TextView footerView;
    private OnRefreshListener refreshListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    private float downY;
    private float offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = addIndicator(Gravity.TOP);
        footerView = addIndicator(Gravity.BOTTOM);
    }

    private TextView addIndicator(int gravity) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setVisibility(INVISIBLE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, gravity));
        return view;
    }

    /** The wrapped view: the first child that is not the header or footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows the header and calls the listener, as a pull past the header would. */
    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        startRefresh();
        return true;
    }

    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            animateTo(0);
        }
    }

    public void finishLoadMore() {
        if (loading) {
            loading = false;
            animateTo(0);
        }
    }

    private void startRefresh() {
        refreshing = true;
        animateTo(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private boolean startsDrag(float y) {
        float dy = y - downY;
        if (dy > touchSlop && !content().canScrollVertically(-1)) {
            return true;
        }
        return enableLoadMore && dy < -touchSlop && !content().canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content() == null || refreshing || loading) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = startsDrag(ev.getY());
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content() == null || refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = startsDrag(ev.getY());
                }
                if (dragging) {
                    float dy = ev.getY() - downY;
                    moveTo(dy < 0 && !enableLoadMore ? 0 : dy / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                dragging = false;
                break;
        }
        return true;
    }

    private void release() {
        if (offset >= headerHeight) {
            startRefresh();
        } else if (offset <= -headerHeight) {
            // A pull up only shows the footer and calls no listener, unlike the library, which
            // calls its OnLoadMoreListener. The layout stays loading, blocking touches, until
            // finishLoadMore is called.
            loading = true;
            animateTo(-headerHeight);
        } else {
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> moveTo((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void moveTo(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        headerView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        headerView.setTranslationY(offset - headerHeight);
        headerView.setText(refreshing ? "正在刷新..." : offset >= headerHeight ? "释放立即刷新" : "下拉可以刷新");
        footerView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        footerView.setTranslationY(offset + headerHeight);
        footerView.setText(loading ? "正在加载..." : -offset >= headerHeight ? "释放立即加载" : "上拉加载更多");
    }
}
