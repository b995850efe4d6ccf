/*
 * The same progress contract, except that success also carries an apkurl string beside the data
 * and message.
 */
package app.callback;

/**
 * 带进度回调的接口
 */
public interface ProgressTripleCallback<T> {
    void onProgress(long currentSize, long totalSize);
    void onSuccess(T data, String msg, String apkurl);
    void onError(String msg);
}
