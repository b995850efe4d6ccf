/*
 * Inserts a bitmap into the device media store under a timestamped title with an empty
 * description; insertImage returns null on failure, which becomes false here.
 */
package com.dalvera.user.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * 保存图片到系统相册
 */
public final class BitmapSaver {

    private BitmapSaver() {
    }

    public static boolean saveToGallery(Context context, Bitmap bitmap) {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "img_" + System.currentTimeMillis(), "");
        return url != null;
    }
}
