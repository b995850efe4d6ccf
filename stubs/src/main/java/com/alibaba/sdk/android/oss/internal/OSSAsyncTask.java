// Stand-in for Aliyun OSS's OSSAsyncTask: a request running in the background.
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class OSSAsyncTask<T> {

    private final Future<T> future;

    public OSSAsyncTask(Future<T> future) {
        this.future = future;
    }

    public void waitUntilFinished() {
        try {
            future.get();
        } catch (ExecutionException ignored) {
            // The failure went to the completed callback.
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
