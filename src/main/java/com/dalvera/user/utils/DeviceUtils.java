/*
 * Static helpers for device and app information plus reporting failed API calls. uploadErrorLog
 * masks the token in the parameters, logs the call and sends it to Bugly wrapped in
 * RequestErrorException, so such reports share one exception type.
 */
package com.dalvera.user.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.dalvera.user.application.App;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * 设备与应用信息、接口错误上报
 */
public final class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    private DeviceUtils() {
    }

    /**
     * 上报接口异常：请求地址、参数和返回内容经 bugly 作为已捕获异常上报
     */
    public static void uploadErrorLog(String url, String params, String response) {
        // The session token is left out of the report.
        params = String.valueOf(params).replaceAll("access_token=[^,}]*", "access_token=");
        // The masking above stops at a comma or closing brace, so "{access_token=abc, page=1}"
        // becomes "{access_token=, page=1}"; a null params shows as "null".
        String message = "url: " + url + "\nparams: " + params + "\nresponse: " + response;
        Log.e(TAG, message);
        CrashReport.postCatchedException(new RequestErrorException(message));
    }

    /**
     * 当前页面（页面管理器中最后打开的）的完整类名，没有时为 ""
     */
    public static String getTopActivityClassName(Context context) {
        // The page comes from App.helper, not from the system, so it reflects only pages that
        // helper tracks.
        Activity top = App.helper.getSession();
        return top == null ? "" : top.getClass().getName();
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not running.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Process names must equal the package name exactly, so a process named with a
            // ":suffix" does not count.
            if (info.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields "" instead of an exception.
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 只保留字母、数字、汉字和空白
     */
    public static String removeSpecialChars(String text) {
        // Keeps ASCII letters and digits, CJK ideographs from U+4E00 to U+9FA5 and whitespace;
        // "a-b 中!" becomes "ab 中".
        return text.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5\\s]", "");
    }

    /**
     * Carries the request details into the crash report as a checked exception.
     */
    private static class RequestErrorException extends Exception {
        RequestErrorException(String message) {
            super(message);
        }
    }
}
