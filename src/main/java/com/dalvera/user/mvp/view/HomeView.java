/*
 * Home screen contract filled with parsed beans rather than JSON: an update prompt, carousel
 * pictures, home data and a popup ad, or an error message.
 */
package com.dalvera.user.mvp.view;

import com.dalvera.user.bean.AddPicInfo;
import com.dalvera.user.bean.MainADBean;
import com.dalvera.user.bean.UserHomeBean;

import java.util.List;

/**
 * 首页：版本更新、轮播图、首页数据、弹窗广告
 */
public interface HomeView {
    /** update 为 0 时不需要更新 */
    void showUpdateDialog(int update, String title, String content, String url);

    void showCarousel(List<AddPicInfo> pics);

    void showHomeList(UserHomeBean home);

    void showPopupAd(MainADBean ad);

    void showError(String message);
}
