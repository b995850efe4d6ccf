// Stand-in for Aliyun OSS's OSSLog: turns on the client's logging.
package com.alibaba.sdk.android.oss.common;

import android.util.Log;

public final class OSSLog {

    private static volatile boolean enabled;

    private OSSLog() {
    }

    public static void enableLog() {
        enabled = true;
    }

    public static void logDebug(String message) {
        if (enabled) {
            Log.d("OSS", message);
        }
    }
}
