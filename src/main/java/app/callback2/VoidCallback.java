/*
 * Callback invoked with no arguments to signal completion.
 */
package app.callback2;

public interface VoidCallback {
    void onComplete();
}
