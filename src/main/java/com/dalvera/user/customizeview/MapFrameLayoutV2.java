package com.dalvera.user.customizeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a map inside a scrolling parent: while a finger is on the map, no parent takes the
 * gesture, so the map can be dragged.
 */
public class MapFrameLayoutV2 extends FrameLayout {

    public MapFrameLayoutV2(Context context) {
        super(context);
    }

    public MapFrameLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapFrameLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (getParent() != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
