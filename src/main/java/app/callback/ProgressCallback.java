/*
 * Reports transfer progress as current and total sizes, then success with data and a message, or
 * an error.
 */
package app.callback;

/**
 * 带进度回调的接口
 */
public interface ProgressCallback<T> {
    void onProgress(long currentSize, long totalSize);
    void onSuccess(T data, String msg);
    void onError(String msg);
}
