/*
 * Application class that holds static app-wide state. At start it registers the activity stack
 * manager for lifecycle callbacks and sets up LitePal and Universal Image Loader. warmUp starts
 * the Getui push service, and tearDown does nothing.
 */
package com.dalvera.user.application;

import android.app.Application;
import android.content.Context;

import com.dalvera.user.utils.ActivityStackManager;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePal;

/**
 * 应用入口，保存全局状态
 */
public class App extends Application {

    /**
     * Set in onCreate. getInstance returns null if it is called before then.
     */
    private static App instance;

    /**
     * Null until onCreate runs. warmUp passes it to the push SDK, so warmUp must be called after
     * onCreate.
     */
    public static Context appContext;

    /**
     * 页面管理器，各页面在创建时加入、销毁时移除（生命周期回调）
     */
    public static ActivityStackManager helper = ActivityStackManager.getInstance();

    /**
     * 发起微信支付的页面编号，WXPayEntryActivity 按它决定发送哪个支付成功广播
     */
    public static int startCount;

    /**
     * 推送通知的编号，每条通知加一
     */
    public static int stateFlag;

    public static int payType;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // Registered here, so the helper receives callbacks for every activity created after the
        // application starts.
        registerActivityLifecycleCallbacks(helper);
        LitePal.initialize(this);
        // Universal Image Loader must be set up before any image is loaded through it. It is set
        // up here with its default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * 还没有个推 clientid 时启动推送服务，clientid 到达后由个推回调
     */
    public static void warmUp() {
        PushManager.getInstance().initialize(appContext);
    }

    /**
     * 已有 clientid：推送服务已注册过，这里无需再启动任何东西
     */
    public static void tearDown() {
    }
}
