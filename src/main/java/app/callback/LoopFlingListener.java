/*
 * Gesture listener that forwards only the vertical velocity of each fling to the given LoopView
 * and ignores the horizontal one; returning true marks every fling as consumed.
 */
package app.callback;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalvera.user.customizeview.LoopView;

public class LoopFlingListener extends GestureDetector.SimpleOnGestureListener {

    final LoopView loopView;

    public LoopFlingListener(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.loopView.fling(velocityY);
        return true;
    }
}
