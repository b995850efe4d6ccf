/*
 * Builds the absolute path of a .jpg file in the app's own picture or files directory, creating
 * the directory first.
 */
package com.dalvera.user.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 本地文件位置
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * 应用目录下的图片文件 name.jpg 的路径：external 为 true 时在外部存储的应用图片目录，
     * 否则在内部 files 目录
     */
    public static String getFilePath(Context context, boolean external, String name) {
        File dir = external ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : context.getFilesDir();
        // getExternalFilesDir returns null when external storage is unavailable, so the path falls
        // back to internal storage.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // For example, name "avatar" gives ".../avatar.jpg"; the file itself is not created.
        return new File(dir, name + ".jpg").getAbsolutePath();
    }
}
