/*
 * Lazily created singleton that caches the splash ad list as one fastjson array string under
 * "splash_ads" in AppUtils.PrefsHelper. saveAll replaces the whole list and loadAll parses it
 * back. A never-written key reads as "[]" and so gives an empty list, and clearAll writes "[]" to
 * get the same result.
 */
package com.dalvera.user.utils;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.bean.SplashAdBean;

import java.util.List;

/**
 * 启动页广告缓存，以 JSON 存在本地存储的 "splash_ads" 中
 */
public class SplashAdManager {

    private static final String KEY = "splash_ads";

    private static SplashAdManager instance;

    private SplashAdManager() {
    }

    public static SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    public void saveAll(List<SplashAdBean> ads) {
        AppUtils.PrefsHelper.putString(KEY, JSON.toJSONString(ads));
    }

    public List<SplashAdBean> loadAll() {
        return JSON.parseArray(AppUtils.PrefsHelper.getString(KEY, "[]"), SplashAdBean.class);
    }

    public void clearAll() {
        AppUtils.PrefsHelper.putString(KEY, "[]");
    }
}
