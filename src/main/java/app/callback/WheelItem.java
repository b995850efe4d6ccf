/*
 * Contract for wheel entries, each exposing three strings: getItemForIndex, getDisplayInfo and
 * getNumber.
 */
package app.callback;

public interface WheelItem {
    String getItemForIndex();

    String getDisplayInfo();

    String getNumber();
}
