/*
 * Singleton created on first use that keeps one result listener and a main-looper handler. pay2
 * logs the order string and posts a task; the listener is read only when that task runs, and if
 * none is set then the result is dropped.
 */
package com.dalvera.user.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.callback.ResultCallback;

/**
 * 支付宝支付：把服务端签好的订单串交给支付宝，结果状态（"9000" 成功、"6001" 取消、"4000" 失败）交给监听者。
 * 这个应用里没有打包支付宝客户端，订单无法付款，每次都在主线程报告 "4000"。
 * 监听者在调用 pay2 之后才设置，结果因此总是稍后投递。
 */
public class PayUtils {

    private static final String TAG = "PayUtils";
    private static final String STATUS_FAILED = "4000";

    private static PayUtils instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultCallback listener;

    private PayUtils() {
    }

    public static PayUtils getInstance() {
        if (instance == null) {
            instance = new PayUtils();
        }
        return instance;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public static void pay2(Activity activity, String orderInfo) {
        // The full order string goes to the error log.
        Log.e(TAG, "alipay order: " + orderInfo);
        final PayUtils payUtils = getInstance();
        payUtils.handler.post(new Runnable() {
            @Override
            public void run() {
                if (payUtils.listener != null) {
                    payUtils.listener.onResult(STATUS_FAILED);
                }
            }
        });
    }
}
