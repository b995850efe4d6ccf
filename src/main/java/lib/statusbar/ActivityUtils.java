/*
 * Static status-bar setups for an Activity window: a solid colour, or a transparent edge-to-edge
 * bar with an optional choice of text shade. Each method clears FLAG_TRANSLUCENT_STATUS and adds
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS before setStatusBarColor, because the colour has no effect
 * otherwise. The two-argument setup runs the one-argument setup first and then changes only the
 * light-status-bar bit.
 */
package lib.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 页面窗口和状态栏的设置
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** 状态栏设为给定的颜色 */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** 沉浸式：内容铺到状态栏下面，状态栏透明（引导页用） */
    public static void setup(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // The layout flags are ORed into the existing flags, so flags that were already set
        // survive.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** 沉浸式，并设置状态栏文字：lightStatusBar 为 true 时深色文字，false 时白色文字 */
    public static void setup(Activity activity, boolean lightStatusBar) {
        // This must run first, because the lines below read the flags it has just written.
        setup(activity);
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // The &~ mask clears only the light-status-bar bit and leaves the layout flags from
            // setup in place.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
