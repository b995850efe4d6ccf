/*
 * Single-method callback that hands back one result string.
 */
package app.callback;

public interface ResultCallback {
    void onResult(String result);
}
