/*
 * Lazily created process-wide singleton that remembers at most one SwipeLayout, so callers can
 * check whether a layout may open and can close the remembered one; creation takes a class lock
 * between two null tests.
 */
package com.dalvera.user.customizeview;

/**
 * 描述：SwipeLayout管理者
 */

public class SwipeLayoutManager {
    private static SwipeLayoutManager instance;
    private SwipeLayoutManager() {
    }

    public static SwipeLayoutManager getInstance() {
        if (instance == null) {
            synchronized (SwipeLayoutManager.class) {
                if (instance == null) {
                    instance = new SwipeLayoutManager();
                }
            }
        }
        return instance;
    }

    private SwipeLayout swipeLayout;

    public void clearSwipeLayout() {
        swipeLayout = null;
    }

    public void setSwipeLayout(SwipeLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    /**
     * True when nothing is remembered, or when the argument is the remembered layout itself,
     * compared by reference rather than equals.
     */
    public boolean canOpen(SwipeLayout swipeLayout) {
        if (this.swipeLayout == null) return true;
        return this.swipeLayout == swipeLayout;
    }

    public void closeCurrent() {
        if (swipeLayout != null) swipeLayout.close();
    }
}
