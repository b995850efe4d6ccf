/*
 * Downloads one installer file to app storage on a background thread and reports start, progress,
 * completion or failure to a listener. Every callback except onStart is delivered through a
 * main-thread Handler. The volatile cancelled flag is the only state the two threads share: cancel
 * sets it and clears pending posts, and the download loop checks it before each read. installApk
 * is a separate static method that takes the path given to onComplete and opens the system
 * installer through a FileProvider URI.
 */
package com.dalvera.user.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本安装包并调起安装
 */
public class ApkDownloader {

    public interface DownloadListener {
        void onStart();

        void onProgress(long total, long current);

        void onComplete(String filePath);

        void onError(Exception e);
    }

    public interface InstallCallback {
        void onSuccess();

        void onError(Exception e);
    }

    private final Activity activity;
    private final String url;
    private final String fileName;
    private final DownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel on the caller's thread and read by the download thread, which is why it is
     * volatile.
     */
    private volatile boolean cancelled;

    /**
     * fileName 为保存的文件名（不含 .apk）
     */
    public ApkDownloader(Activity activity, String url, String fileName, DownloadListener listener) {
        this.activity = activity;
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
    }

    /**
     * 在子线程下载到应用的外部下载目录，回调都在主线程
     */
    public void startDownload() {
        // Runs synchronously on the calling thread, before the worker thread starts.
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
                // getExternalFilesDir returns null when shared storage is unavailable; the
                // internal files directory is used in that case.
                if (dir == null) {
                    dir = activity.getFilesDir();
                }
                // FileOutputStream truncates any existing file of this name, so each download
                // starts from an empty file.
                final File file = new File(dir, fileName + ".apk");
                Request request = new Request.Builder().url(url).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException, so it reaches onError through
                        // the same catch block as network failures.
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    // contentLength is -1 when the server sends no length; in that case no
                    // progress is posted at all.
                    final long total = body.contentLength();
                    long current = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while (!cancelled && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            // The running count is copied into a final local so the posted
                            // Runnable reports this chunk's value and not a later one.
                            final long done = current;
                            // Each read returns at most 8192 bytes and triggers one post. A
                            // 10485760-byte file therefore produces at least 1280 progress
                            // callbacks.
                            if (total > 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(total, done);
                                    }
                                });
                            }
                        }
                    }
                    // After a cancel, the loop ends early and onComplete is skipped, with no error
                    // reported.
                    if (cancelled) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(file.getAbsolutePath());
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 停止下载：不再写文件，尚未送出的回调也不再送出
     */
    public void cancel() {
        cancelled = true;
        // The Handler belongs to this instance, so clearing it drops only this downloader's queued
        // progress, completion and error posts.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 通过 FileProvider（authority）调起系统安装界面
     */
    public static void installApk(Activity activity, String filePath, String authority, InstallCallback callback) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, authority, new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI, and NEW_TASK starts the
            // installer in its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            callback.onSuccess();
        } catch (RuntimeException e) {
            callback.onError(e);
        }
    }
}
