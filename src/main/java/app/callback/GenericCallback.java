/*
 * Callback contract reporting either a typed result with a message, or an error message.
 */
package app.callback;

public interface GenericCallback<T> {
    void onSuccess(T data, String message);

    void onError(String message);
}
