/*
 * Single-method callback that delivers an address, a probability and a title, all as strings.
 */
package app.callback;

public interface InfoCallback {
    void onInfo(String address, String probability, String title);
}
