// Stand-in for SwipeBackLayout's Utils: makes the activity's window translucent while its page is swiped away.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class Utils {
    private Utils() {
    }

    public static void convertActivityToTranslucent(Activity activity) {
        // The public call exists from Android 11; older systems keep the window as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
