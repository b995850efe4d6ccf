/*
 * Callback interface that delivers a single boolean result.
 */
package app.callback2;

public interface BooleanCallback {
    void onResult(boolean result);
}
