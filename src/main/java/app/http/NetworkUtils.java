/*
 * Reports whether an active network connection exists, through ConnectivityManager.
 */
package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvera.user.application.App;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** 当前是否有可用的网络连接；没有页面时用应用的 Context 查询 */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            // A null context falls back to the application context, so callers without an Activity
            // can ask.
            context = App.appContext;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // No connectivity service is treated as no network.
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
