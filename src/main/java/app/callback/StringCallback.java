/*
 * Callback contract reporting success with a path string, or an error string.
 */
package app.callback;

public interface StringCallback {
    void onSuccess(String path);
    void onError(String error);
}
