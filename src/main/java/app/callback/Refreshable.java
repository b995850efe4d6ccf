/*
 * Single-method contract for anything that can be told to refresh itself.
 */
package app.callback;

public interface Refreshable {
    void refresh();
}
