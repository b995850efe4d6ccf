/*
 * Single-method listener that is given the index of the item a wheel has selected.
 */
package app.callback;

public interface WheelSelectListener {
    void onItemSelected(int index);
}
