/*
 * Encodes a bitmap as PNG bytes and returns them as one Base64 string; NO_WRAP keeps the output
 * free of line breaks, and PNG ignores the quality value.
 */
package com.dalvera.user.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转 Base64（PNG）
 */
public final class BitmapEncoder {

    private BitmapEncoder() {
    }

    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
