/*
 * Holds the title, link, text and network image for one share and sends them through ShareSDK to a
 * platform looked up by name. Each call to share builds fresh ShareParams and registers a listener
 * that reports completion, failure or cancellation as a short toast, then starts the share.
 */
package com.dalvera.user.utils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 一次分享的内容（标题、链接、文字、图片），通过 ShareSDK 分享到指定平台。
 * 本地图片 imagePath 不用于网页分享，只用网络图片 imageUrl
 */
public class ShareContent {

    private final String title;
    private final String url;
    private final String text;
    private final String imageUrl;

    public ShareContent(String title, String url, String text, String imagePath, String imageUrl) {
        this.title = title;
        this.url = url;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    /**
     * 分享到 platformName（如 "Wechat"、"WechatMoments"、"QQ"）；asWebPage 为 true 时以网页链接形式分享
     */
    public void share(String platformName, boolean asWebPage) {
        Platform.ShareParams params = new Platform.ShareParams();
        // When asWebPage is false, no share type is set on the params at all.
        if (asWebPage) {
            params.setShareType(Platform.SHARE_WEBPAGE);
        }
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        params.setImageUrl(imageUrl);
        Platform platform = ShareSDK.getPlatform(platformName);
        // The callbacks toast through ContextHolder.getContext(), so the listener keeps no
        // Activity of its own.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                ToastUtils.showShortToast(ContextHolder.getContext(), "分享成功");
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ToastUtils.showShortToast(ContextHolder.getContext(), "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtils.showShortToast(ContextHolder.getContext(), "分享已取消");
            }
        });
        // The listener is registered before sharing starts, so no result can arrive before it is
        // in place.
        platform.share(params);
    }
}
