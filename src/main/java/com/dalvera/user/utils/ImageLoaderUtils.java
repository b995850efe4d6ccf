/*
 * Loads network images into views with Glide, tied to the given context's lifecycle, optionally
 * showing one drawable both while loading and when loading fails.
 */
package com.dalvera.user.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 网络图片加载（Glide）
 */
public final class ImageLoaderUtils {

    private ImageLoaderUtils() {
    }

    public static void displayImage(String url, ImageView imageView, Context context) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载中和加载失败时显示 placeholder
     */
    public static void displayImageWithPlaceholder(String url, ImageView imageView, Context context, int placeholder) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
