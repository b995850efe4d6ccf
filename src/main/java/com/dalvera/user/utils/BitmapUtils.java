/*
 * Helpers for picked or captured images. decodeSampledBitmap reads a downscaled bitmap from a
 * path, saveBitmapToFile writes one out as a JPEG in the app cache, and getPathFromUri turns a
 * gallery Uri into a filesystem path, copying the content into the cache when no path is
 * available. Files written here get millisecond timestamp names.
 */
package com.dalvera.user.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片读取、压缩与保存
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 按目标宽高缩小采样读取图片，避免原图过大
     */
    public static Bitmap decodeSampledBitmap(Context context, String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the power-of-two sample size while halving once more would still reach a limit;
        // for 4000x3000 with limits 1000x1000, 2000 and then 1000 still reach the limit, 8 would
        // give 500 and 375, so 4 is used and the result is about 1000x750.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 以 JPEG（质量 80）保存到应用缓存目录，返回文件路径；失败时为 null
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream on both paths; a write failure returns null, so
        // callers must check for it.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 相册返回的 Uri 转本地文件路径：file 直接取路径，content 先查媒体库，查不到时复制到缓存目录
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // Asks the media store for the DATA column; a null cursor, an empty result, a null value
        // or a RuntimeException from the provider all fall through to copying the stream.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The fallback copies the content in 8 KB chunks to a new cache file and returns its path,
        // or null if reading or writing fails.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
