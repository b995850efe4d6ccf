/*
 * Turns messages sent to it into calls on the LoopView given at construction: what 1000 redraws
 * the view, 2000 runs smoothScroll with the FLING state, 3000 calls notifyItemSelected, and any
 * other code is ignored.
 */
package com.dalvera.user.customizeview;

import android.os.Handler;
import android.os.Message;

public class LoopViewHandler extends Handler {
    final LoopView loopView;

    LoopViewHandler(LoopView loopview) {
        this.loopView = loopview;
    }
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                loopView.invalidate();
                break;

            /*handler惯性滑动Handler*/
            case 2000:
                loopView.smoothScroll(LoopView.ScrollState.FLING);
                break;

            case 3000:
                loopView.notifyItemSelected();
                break;
        }
    }
}
