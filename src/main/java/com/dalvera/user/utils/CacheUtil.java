/*
 * Measures and empties the app's internal and external cache directories. Sizes are summed by a
 * recursive walk and turned into a readable string; clearing removes everything inside each
 * directory but keeps the directories themselves.
 */
package com.dalvera.user.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存（内部与外部缓存目录）
 */
public final class CacheUtil {

    private CacheUtil() {
    }

    /**
     * 缓存总大小，如 "1.25MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        // A null or missing entry adds nothing, so a missing external cache directory is allowed.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null when the directory can't be read; such a directory counts as zero.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            // Children of a directory are removed first, because File.delete fails on a directory
            // that is not empty.
            child.delete();
        }
    }

    /**
     * Converts by powers of 1024 and rounds half up to two decimals; 1310720 bytes is 1280 KB,
     * then 1.25 MB, so "1.25MB", while anything under 1024 bytes shows "0K".
     */
    private static String formatSize(long bytes) {
        double kb = bytes / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            return new BigDecimal(kb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return new BigDecimal(mb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(mb / 1024).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
    }
}
