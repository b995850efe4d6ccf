/*
 * Keeps an in-memory list of live Activities and offers app-wide navigation over it, so code
 * without an Activity of its own can close pages or open new ones. The list is the only shared
 * state. The finish and back helpers remove entries themselves before finishing a page, so the
 * later destroy callback finds nothing left to remove. startActivity opens screens from the top
 * page, and checkLogin reads the saved key from shared preferences.
 */
package com.dalvera.user.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.application.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面管理器：按打开顺序保存页面，最后一个是当前页面。
 * App 把它登记为生命周期回调，每个页面创建时加入、销毁时移出；页面自己调用 addActivity/removeActivity 也可以，不会重复。
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityStackManager instance;

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        // Created on the first request and then shared for the life of the process.
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    /**
     * 加入页面；已在栈中的页面不重复加入
     */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 移出页面，不结束它
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public boolean hasActivity(Class<?> cls) {
        for (Activity activity : activities) {
            // Matches the exact class only, so a subclass of cls does not count.
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 结束并移出该类的所有页面
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy so entries can be removed from the real list inside the loop
        // without a ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 回到该类最近打开的页面：结束它上面的所有页面
     */
    public void backTo(Class<?> cls) {
        // Walks down from the top and stops at the first match. For example, with [A, B, C, D],
        // backTo(B) finishes D, then C, and leaves [A, B]. If no page of cls exists, every page is
        // finished and the list ends empty.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().equals(cls)) {
                return;
            }
            activities.remove(i);
            activity.finish();
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 当前页面（最后加入的），没有时为 null
     */
    public Activity getSession() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 从当前页面打开指定页面，带上订单号 "orderid"
     */
    public void startActivity(Class<?> cls, String orderId) {
        Activity current = getSession();
        // With no tracked page, it falls back to the application context. Android requires
        // FLAG_ACTIVITY_NEW_TASK when an Activity is started from a non-Activity context.
        Context context = current != null ? current : App.appContext;
        Intent intent = new Intent(context, cls);
        intent.putExtra("orderid", orderId);
        if (current == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 已登录（保存了 key）时返回 true；否则提示并打开登录页
     */
    public boolean checkLogin(Activity activity) {
        // A missing or empty stored key counts as logged out.
        if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
            return true;
        }
        ToastUtils.showShortToast(activity, "请先登录！");
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }
}
