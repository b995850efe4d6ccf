package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The city list: with fast scroll on, a SectionIndexBar of letters is drawn over the right edge
 * and jumps to a letter's rows when touched. In search mode the bar is neither drawn nor touched.
 */
public class ContactListViewImpl extends ListView {

    private SectionIndexBar indexBar;
    private boolean inSearchMode;

    public ContactListViewImpl(Context context) {
        super(context);
        init();
    }

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactListViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (indexBar != null) {
                    indexBar.onScroll();
                }
            }
        });
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        if (enabled) {
            if (indexBar == null) {
                indexBar = new SectionIndexBar(getContext(), this);
                indexBar.setIndexEnabled(true);
                // Already laid out: onSizeChanged will not come again, so pass the size now.
                if (getWidth() > 0) {
                    indexBar.onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
            }
        } else if (indexBar != null) {
            indexBar.hideIfVisible();
            indexBar = null;
        }
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (indexBar != null) {
            indexBar.setAdapter(adapter);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (indexBar != null && !inSearchMode) {
            indexBar.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (indexBar != null && !inSearchMode && indexBar.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indexBar != null) {
            indexBar.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
